/*
 * Turns connectivity broadcasts into a "network is back" event. The singleton registers itself
 * with the application on first use and remembers the last state it saw. Only a change from
 * disconnected to connected fires the listener and connection.ConnectionManager.notifyNetworkBack.
 */
package com.hikvision.automobile.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.hikvision.automobile.MyApplication;

/**
 * Watches the network: when it comes back after it was lost, the listener hears onConnected and
 * connection.ConnectionManager's listeners refreshData.
 */
public class ConnectionManager extends BroadcastReceiver {

    public interface ConnectionListener {
        void onConnected();
    }

    private static ConnectionManager instance;

    private ConnectionListener listener;
    /**
     * Null until the first broadcast, so that broadcast can never count as a return, even if it
     * reports a connection.
     */
    private Boolean connected;

    public static synchronized ConnectionManager getInstance() {
        if (instance == null) {
            instance = new ConnectionManager();
            MyApplication.getInstance().registerReceiver(instance,
                    new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
        return instance;
    }

    public void setListener(ConnectionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        boolean now = info != null && info.isConnected();
        // Example: a run of broadcasts reporting no network, no network, then connected fires
        // once, on the third. Connected followed by connected fires nothing.
        boolean back = now && Boolean.FALSE.equals(connected);
        connected = now;
        if (back) {
            if (listener != null) {
                listener.onConnected();
            }
            com.hikvision.automobile.connection.ConnectionManager.getInstance().notifyNetworkBack();
        }
    }

    /**
     * Only drops the listener. The receiver stays registered and still notifies
     * connection.ConnectionManager when the network returns.
     */
    public void release() {
        listener = null;
    }
}
