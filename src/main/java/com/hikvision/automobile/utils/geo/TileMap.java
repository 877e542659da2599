package com.hikvision.automobile.utils.geo;

import java.util.HashMap;

/** Tiles already loaded, by key. */
public class TileMap<K, V> extends HashMap<K, V> {
}
