/*
 * Tracks map markers for nearby logs. put links a marker to its CarLog and records the log's msg
 * id. getLog resolves a tapped marker back to its log, and contains lets callers skip logs that
 * are already drawn. Removing markers and forgetting msg ids are separate steps, so after
 * removeMarkers alone, contains still reports the old logs.
 */
package com.hikvision.automobile.map;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Marker;
import com.hikvision.automobile.http.bean.CarLog;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/** The markers on the map and the logs they stand for. */
public class MarkerManager {

    private final BaiduMap map;
    private final Map<Marker, CarLog> markers = new ConcurrentHashMap<>();
    private final Set<Integer> shownLogs = ConcurrentHashMap.newKeySet();

    public MarkerManager(BaiduMap map) {
        this.map = map;
    }

    public void put(Marker marker, CarLog log) {
        markers.put(marker, log);
        shownLogs.add(log.getMsgId());
    }

    public CarLog getLog(Marker marker) {
        return markers.get(marker);
    }

    /** Whether a log with the same msg id is shown. */
    public boolean contains(CarLog log) {
        return shownLogs.contains(log.getMsgId());
    }

    public void removeMarkers() {
        for (Marker marker : markers.keySet()) {
            marker.remove();
            // Removing keys from a ConcurrentHashMap while iterating over it is allowed and does
            // not throw.
            markers.remove(marker);
        }
    }

    public void clearLogs() {
        shownLogs.clear();
    }

    public void destroy() {
        removeMarkers();
        clearLogs();
    }
}
