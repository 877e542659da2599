package com.hikvision.automobile.utils;

import android.util.Log;

/**
 * The app's log calls, on top of android.util.Log.
 */
public class Logger {

    public static void log(String tag, String msg) {
        Log.v(tag, String.valueOf(msg));
    }
}
