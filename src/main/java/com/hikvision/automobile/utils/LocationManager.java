/*
 * Wraps Android's location service in one shared instance that passes position updates on to
 * registered listeners. start() picks the best enabled provider, registers this object for updates
 * on the main looper, and then tells each current listener it is connected. Each later fix reaches
 * the listeners through onLocationChanged as one BDLocation. Removing the last listener
 * unregisters this object from the service, so start() must be called again to get fixes.
 */
package com.hikvision.automobile.utils;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Looper;

import com.baidu.location.BDLocation;
import com.hikvision.automobile.MyApplication;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The phone's position from Android's location service (its best provider), handed to listeners as
 * BDLocation with the coordinates the service gives.
 */
public class LocationManager implements LocationListener {

    public interface LocationListener {
        void onLocationReceived(BDLocation location);

        void onLocationConnected();
    }

    private static final String TAG = "LocationManager";
    private static final LocationManager instance = new LocationManager();

    /**
     * A copy-on-write list lets listeners add or remove themselves from inside a callback without
     * breaking the loops that notify them.
     */
    private final List<LocationListener> listeners = new CopyOnWriteArrayList<>();

    public static LocationManager getInstance() {
        return instance;
    }

    /** False when the listener is already there. */
    public boolean addListener(LocationListener listener) {
        // contains compares with equals, so the same listener is never held, or notified, twice.
        if (listeners.contains(listener)) {
            return false;
        }
        return listeners.add(listener);
    }

    /** The last listener's leaving stops the updates; start asks for them again. */
    public void removeListener(LocationListener listener) {
        listeners.remove(listener);
        if (listeners.isEmpty()) {
            ((android.location.LocationManager) MyApplication.getInstance()
                    .getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);
        }
    }

    public void start() {
        android.location.LocationManager service = (android.location.LocationManager)
                MyApplication.getInstance().getSystemService(Context.LOCATION_SERVICE);
        try {
            // true limits the choice to enabled providers, so null means none is switched on.
            String provider = service.getBestProvider(new Criteria(), true);
            if (provider == null) {
                Logger.error(TAG, "no location provider");
                return;
            }
            // Fixes come at most every 10000 ms or 10 m of movement and are delivered on the main
            // thread.
            service.requestLocationUpdates(provider, 10000, 10, this, Looper.getMainLooper());
        } catch (SecurityException e) {
            Logger.error(TAG, "no location permission: " + e);
            return;
        }
        for (LocationListener listener : listeners) {
            listener.onLocationConnected();
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // One BDLocation is built per fix, and the same object goes to every listener.
        BDLocation fix = new BDLocation(location.getLatitude(), location.getLongitude(), location.getAccuracy());
        for (LocationListener listener : listeners) {
            listener.onLocationReceived(fix);
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
