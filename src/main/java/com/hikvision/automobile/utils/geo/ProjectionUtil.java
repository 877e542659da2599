package com.hikvision.automobile.utils.geo;

import android.graphics.Point;

/** Web-Mercator pixels and 256-pixel tiles. */
public class ProjectionUtil {

    public static final int TILE_SIZE = 256;

    /** The pixel of a place at a zoom level (the world is 256 * 2^zoom pixels wide). */
    public static Point latLngToPixel(double latitude, double longitude, int zoom, Point reuse) {
        Point pixel = reuse == null ? new Point() : reuse;
        double size = (double) TILE_SIZE * (1L << zoom);
        double sinLat = Math.sin(Math.toRadians(Math.max(-85.05112878, Math.min(85.05112878, latitude))));
        pixel.x = (int) Math.floor((longitude + 180) / 360 * size);
        pixel.y = (int) Math.floor((0.5 - Math.log((1 + sinLat) / (1 - sinLat)) / (4 * Math.PI)) * size);
        return pixel;
    }

    public static Point pixelToTile(int x, int y, Point reuse) {
        Point tile = reuse == null ? new Point() : reuse;
        tile.x = x / TILE_SIZE;
        tile.y = y / TILE_SIZE;
        return tile;
    }
}
