/*
 * Keeps a list of pages to reload and calls refreshData on each one when notifyNetworkBack runs.
 */
package com.hikvision.automobile.connection;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Pages that reload when the network comes back (manager.ConnectionManager watches it). */
public class ConnectionManager {

    public interface ConnectionListener {
        void refreshData();
    }

    private static final ConnectionManager instance = new ConnectionManager();

    /**
     * Copy-on-write, so a listener may add or remove itself during notifyNetworkBack without
     * breaking the loop.
     */
    private final List<ConnectionListener> listeners = new CopyOnWriteArrayList<>();

    public static ConnectionManager getInstance() {
        // Calls the manager package's getInstance first, each time this one is asked for. Its
        // result is not kept.
        com.hikvision.automobile.manager.ConnectionManager.getInstance();
        return instance;
    }

    public void addListener(ConnectionListener listener) {
        listeners.add(listener);
    }

    public void removeListener(ConnectionListener listener) {
        listeners.remove(listener);
    }

    public void notifyNetworkBack() {
        for (ConnectionListener listener : listeners) {
            listener.refreshData();
        }
    }
}
