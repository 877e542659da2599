/*
 * Spreads the session-invalid signal to registered listeners. HttpClient.execute calls
 * notifySessionInvalid on the UI thread whenever an answer carries code "1004", and each
 * registered listener then hears it.
 */
package com.hikvision.automobile.http;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Tells its listeners when the sharing server answers that the session is invalid. */
public class SessionManager {

    public interface SessionListener {
        void onSessionInvalid();
    }

    private static final SessionManager instance = new SessionManager();

    /**
     * Copy-on-write, so a listener may add or remove listeners while it is being notified without
     * a ConcurrentModificationException.
     */
    private final List<SessionListener> listeners = new CopyOnWriteArrayList<>();

    public static SessionManager getInstance() {
        return instance;
    }

    public void addListener(SessionListener listener) {
        listeners.add(listener);
    }

    public void removeListener(SessionListener listener) {
        listeners.remove(listener);
    }

    void notifySessionInvalid() {
        for (SessionListener listener : listeners) {
            listener.onSessionInvalid();
        }
    }
}
