/*
 * Keeps the centre, zoom and markers and turns each marker's position into view offsets with a
 * plain degrees-per-pixel scale, unlike the Baidu SDK, which draws map tiles on a Mercator
 * projection.
 */
package com.baidu.mapapi.map;

import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/* Stand-in for the Baidu map SDK (a renderer, not served by any registry): keeps the state the app sets; draws no map. */
public class BaiduMap {

    public interface OnMapStatusChangeListener {
        void onMapStatusChangeStart(MapStatus status);

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    private final TextureMapView mapView;
    private final List<Marker> placed = new CopyOnWriteArrayList<>();
    private LatLng centre = new LatLng(39.915, 116.404);
    private float zoom = 12;
    private float maxZoom = 21;
    private float minZoom = 3;
    private boolean myLocationEnabled;
    private MyLocationData myLocationData;
    private Marker myLocationMarker;
    private OnMapStatusChangeListener statusListener;
    private OnMarkerClickListener markerClickListener;

    BaiduMap(TextureMapView mapView) {
        this.mapView = mapView;
    }

    public void setMaxAndMinZoomLevel(float max, float min) {
        maxZoom = max;
        minZoom = min;
    }

    public float getMaxZoomLevel() {
        return maxZoom;
    }

    public float getMinZoomLevel() {
        return minZoom;
    }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        statusListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    private MapStatus status() {
        // degrees per pixel of a 256-pixel world at this zoom
        double degrees = 360 / (256 * Math.pow(2, zoom));
        double halfWidth = mapView.getWidth() / 2.0 * degrees;
        double halfHeight = mapView.getHeight() / 2.0 * degrees;
        return new MapStatus(centre, zoom, new LatLngBounds(
                new LatLng(centre.latitude + halfHeight, centre.longitude + halfWidth),
                new LatLng(centre.latitude - halfHeight, centre.longitude - halfWidth)));
    }

    /** Moves at once: the listener hears the start, then the finish. */
    public void animateMapStatus(MapStatusUpdate update) {
        // Unlike the SDK, which calls onMapStatusChange while the map moves, this stub calls only
        // the start and finish callbacks.
        if (statusListener != null) {
            statusListener.onMapStatusChangeStart(status());
        }
        centre = update.target;
        if (!Float.isNaN(update.zoom)) {
            zoom = Math.max(minZoom, Math.min(maxZoom, update.zoom));
        }
        for (Marker marker : placed) {
            if (marker.removed) {
                placed.remove(marker);
            } else {
                place(marker);
            }
        }
        if (statusListener != null) {
            statusListener.onMapStatusChangeFinish(status());
        }
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public void setMyLocationData(MyLocationData data) {
        myLocationData = data;
    }

    /** Shows the user's position with the configuration's icon. */
    public void setMyLocationConfigeration(MyLocationConfiguration configuration) {
        if (myLocationMarker != null) {
            myLocationMarker.remove();
        }
        // Unlike the SDK, setMyLocationData alone shows nothing here; the position appears only
        // when this method runs with location enabled.
        if (myLocationEnabled && myLocationData != null) {
            myLocationMarker = show(new LatLng(myLocationData.latitude, myLocationData.longitude),
                    configuration.customMarker);
        }
    }

    /** A marker: a small view of its icon; a tap on it goes to the marker click listener. */
    public Marker addOverlay(MarkerOptions options) {
        final Marker marker = show(options.position, options.icon);
        marker.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (markerClickListener != null) {
                    markerClickListener.onMarkerClick(marker);
                }
            }
        });
        return marker;
    }

    private Marker show(LatLng position, BitmapDescriptor icon) {
        final ImageView view = new ImageView(mapView.getContext());
        view.setImageResource(icon.resourceId);
        final Marker marker = new Marker(position, view);
        placed.add(marker);
        // like the SDK, callable from any thread: the view joins the map on the UI thread
        onUiThread(new Runnable() {
            @Override
            public void run() {
                if (marker.removed) {
                    return; // removed before its view was added: it gets none
                }
                mapView.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT));
                place(marker);
            }
        });
        return marker;
    }

    static void onUiThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new android.os.Handler(Looper.getMainLooper()).post(runnable);
        }
    }

    private void place(Marker marker) {
        double degrees = 360 / (256 * Math.pow(2, zoom));
        marker.view.setTranslationX((float) ((marker.position.longitude - centre.longitude) / degrees + mapView.getWidth() / 2.0));
        marker.view.setTranslationY((float) ((centre.latitude - marker.position.latitude) / degrees + mapView.getHeight() / 2.0));
    }
}
