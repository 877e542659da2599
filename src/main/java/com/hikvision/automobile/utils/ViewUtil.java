/*
 * Sets or clears an ImageView's picture, doing nothing when the view is null.
 */
package com.hikvision.automobile.utils;

import android.widget.ImageView;

public class ViewUtil {

    public static void setImage(ImageView view, int resId) {
        if (view != null) {
            view.setImageResource(resId);
        }
    }

    public static void releaseImage(ImageView view) {
        if (view != null) {
            // Dropping the drawable ends the view's hold on the picture.
            view.setImageDrawable(null);
        }
    }
}
