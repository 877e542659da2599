package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/* Stand-in for the Baidu map SDK (a renderer, not served by any registry): keeps the state the app sets; draws no map. */
public class MapStatusUpdate {

    final LatLng target;
    /** NaN keeps the zoom. */
    final float zoom;

    MapStatusUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
