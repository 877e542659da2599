package com.hikvision.automobile.utils.geo;

/** A tile's column and row (at a zoom level); key names it in a TileMap. */
public class TileKey {

    public final int x;
    public final int y;
    public final String key;

    public TileKey(int x, int y) {
        this.x = x;
        this.y = y;
        this.key = x + "_" + y;
    }

    public TileKey(int x, int y, int zoom) {
        this.x = x;
        this.y = y;
        this.key = zoom + "_" + x + "_" + y;
    }
}
