/*
 * Forwards the app's log calls to android.util.Log at verbose, debug, info and error level under
 * the given tag.
 */
package com.hikvision.automobile.utils;

import android.util.Log;

/**
 * The app's log calls, on top of android.util.Log.
 */
public class Logger {

    public static void log(String tag, String msg) {
        // String.valueOf logs a null message as the text "null".
        Log.v(tag, String.valueOf(msg));
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
