/*
 * Shows a short toast from a string resource or from text.
 */
package com.hikvision.automobile.utils;

import android.content.Context;
import android.widget.Toast;

import com.hikvision.automobile.MyApplication;

public class ToastUtil {

    public static void show(int resId) {
        // Uses the application as context, so callers need no activity.
        show(MyApplication.getInstance(), resId);
    }

    public static void show(Context context, int resId) {
        show(context, context.getString(resId));
    }

    public static void show(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
