/*
 * Builds an ACTION_SEND intent from the values given to create and opens the system chooser with
 * it. With isUrl the path travels as plain text; otherwise the file at path is attached as a file
 * Uri, typed as picture or video.
 */
package com.hikvision.automobile.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.haizhen.automobile.R;

import java.io.File;

/**
 * Shares through the system chooser (ACTION_SEND): an address as text, or a local picture (type 1)
 * or video (type 2) as a stream. imagePath is not used by the system chooser.
 */
public class ShareUtil {

    private final Activity activity;
    private final int type;
    private final String path;
    private final String title;
    private final String text;
    private final boolean isUrl;

    private ShareUtil(Activity activity, int type, String path, String title, String text,
                      boolean isUrl) {
        this.activity = activity;
        this.type = type;
        this.path = path;
        this.title = title;
        this.text = text;
        this.isUrl = isUrl;
    }

    public static ShareUtil create(Activity activity, int type, String path, String title,
                                   String text, String imagePath, boolean isUrl) {
        // imagePath is dropped here, so nothing after this point can read it.
        return new ShareUtil(activity, type, path, title, text, isUrl);
    }

    public void share() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        if (title != null) {
            intent.putExtra(Intent.EXTRA_SUBJECT, title);
        }
        if (isUrl) {
            intent.setType("text/plain");
            // Without text the path is sent alone; text "Watch" and path P give "Watch P".
            intent.putExtra(Intent.EXTRA_TEXT, text == null ? path : text + " " + path);
        } else {
            intent.setType(type == 1 ? "image/*" : "video/*");
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
        }
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share)));
    }
}
