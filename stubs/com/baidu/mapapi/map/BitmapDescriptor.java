package com.baidu.mapapi.map;

/* Stand-in for the Baidu map SDK (a renderer, not served by any registry): keeps the state the app sets; draws no map. */
public class BitmapDescriptor {

    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
