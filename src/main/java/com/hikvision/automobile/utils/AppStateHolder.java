package com.hikvision.automobile.utils;

/** Shared state of the app (MainActivity.sharedHelper). */
public class AppStateHolder {
}
