package com.hikvision.automobile.model;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

/** One entry of an ActionPopup: a title and its icon. */
public class ActionItem {

    public final String title;
    public final Drawable drawable;

    public ActionItem(Context context, String title, int drawableId) {
        this.title = title;
        this.drawable = ContextCompat.getDrawable(context, drawableId);
    }
}
