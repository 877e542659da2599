package com.hikvision.automobile.utils;

import android.content.Context;

/** Whether the user accepted the privacy notice (asked once at the first start). */
public class PrivacyUtils {

    private static final String FILE = "privacy";

    public static boolean isAccepted(Context context) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE).getBoolean("accepted", false);
    }

    public static void setAccepted(Context context, boolean accepted) {
        context.getSharedPreferences(FILE, Context.MODE_PRIVATE).edit().putBoolean("accepted", accepted).apply();
    }
}
