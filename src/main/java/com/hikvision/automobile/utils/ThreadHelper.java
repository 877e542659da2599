/*
 * Gives one shared place to post work to the main thread or to run it on a background pool.
 */
package com.hikvision.automobile.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadHelper {

    private static final ThreadHelper instance = new ThreadHelper();

    private final Handler uiHandler = new Handler(Looper.getMainLooper());
    /**
     * The cached pool starts a thread whenever none is idle, so background tasks don't wait for
     * each other.
     */
    private final ExecutorService background = Executors.newCachedThreadPool();

    public static ThreadHelper getInstance() {
        return instance;
    }

    public void runOnUiThread(Runnable runnable) {
        uiHandler.post(runnable);
    }

    public void runInBackground(Runnable runnable) {
        background.execute(runnable);
    }
}
