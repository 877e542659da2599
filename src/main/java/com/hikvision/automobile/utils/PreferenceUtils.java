package com.hikvision.automobile.utils;

import android.content.Context;

/**
 * Values kept in the "userInfo" preferences, beside the account that MainActivity reads there.
 */
public class PreferenceUtils {

    public static final String FILE = "userInfo";

    public static String getString(Context context, String key, String defaultValue) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE).getString(key, defaultValue);
    }

    public static void putString(Context context, String key, String value) {
        context.getSharedPreferences(FILE, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
