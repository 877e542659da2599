package com.baidu.mapapi.map;

import android.view.View;

import com.baidu.mapapi.model.LatLng;

/* Stand-in for the Baidu map SDK (a renderer, not served by any registry): keeps the state the app sets; draws no map. */
public class Marker {

    final LatLng position;
    final View view;

    Marker(LatLng position, View view) {
        this.position = position;
        this.view = view;
    }

    public LatLng getPosition() {
        return position;
    }

    volatile boolean removed;

    public void remove() {
        removed = true;
        BaiduMap.onUiThread(new Runnable() {
            @Override
            public void run() {
                if (view.getParent() != null) {
                    ((android.view.ViewGroup) view.getParent()).removeView(view);
                }
            }
        });
    }
}
