package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/* Stand-in for the Baidu map SDK (a renderer, not served by any registry): keeps the state the app sets; draws no map. */
public class MapStatusUpdateFactory {

    public static MapStatusUpdate newLatLng(LatLng target) {
        return new MapStatusUpdate(target, Float.NaN);
    }

    public static MapStatusUpdate newLatLngZoom(LatLng target, float zoom) {
        return new MapStatusUpdate(target, zoom);
    }
}
