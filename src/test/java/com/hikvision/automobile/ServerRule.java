package com.hikvision.automobile;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.junit.rules.ExternalResource;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.function.BooleanSupplier;

import stub.SharingServer;

/** Runs the sharing server's stand-in on 127.0.0.1 for one test, and points the app at it. */
public class ServerRule extends ExternalResource {

    public final JSONObject data = JSON.parseObject("{\"accounts\": [{\"account\": \"13800000001\","
            + " \"userId\": \"1001\", \"nickname\": \"Driver\", \"password\": \"secret01\"}],"
            + " \"logs\": [], \"ads\": []}");
    public SharingServer server;

    @Override
    protected void before() throws Throwable {
        server = new SharingServer(0, data);
        server.start();
        up();
    }

    @Override
    protected void after() {
        server.stop();
    }

    /** Points the app at a port where nothing listens, so its requests fail; up() undoes it. */
    public void down() throws IOException {
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("server.url", "http://127.0.0.1:" + closed.getLocalPort());
        }
    }

    public void up() {
        System.setProperty("server.url", "http://127.0.0.1:" + server.getPort());
    }

    public void login() {
        MyApplication.getInstance().setAccount("13800000001");
        MyApplication.getInstance().setUserId("1001");
    }

    /** Runs the main looper until the condition holds (the server answers on other threads). */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** A finger drags the list by dy pixels. */
    public static void drag(View view, float dy) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 400, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 100, 400 + dy / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 100, 400 + dy, 0));
    }

}
