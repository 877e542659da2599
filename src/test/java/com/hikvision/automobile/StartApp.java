/*
 * Starts the app once against local sharing and camera servers, then reports what the user would
 * see. Both servers bind to free ports, which reach the app through system properties before
 * MainActivity is built, so these steps must run in this order. After the camera exchange it
 * prints open dialogs, the last toast, the connection state and every visible text. It then writes
 * a PNG of the screen and shuts the connector and both servers down.
 */
package com.hikvision.automobile;

import static com.hikvision.automobile.ServerRule.await;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.hikvision.automobile.activity.MainActivity;
import com.hikvision.automobile.utils.DeviceConnector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import stub.CameraServer;
import stub.SharingServer;

/**
 * The app's start: both stand-ins on 127.0.0.1, then MainActivity as Android starts it; writes a
 * screenshot (property start.screenshot) and prints the screen's texts. See the README.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        // Port 0 lets the server take any free port, which getPort reads back; the server's data
        // comes from stubs/data/server.json.
        SharingServer server = new SharingServer(0, JSON.parseObject(new String(
                Files.readAllBytes(Paths.get("stubs/data/server.json")), "UTF-8")));
        server.start();
        System.setProperty("server.url", "http://127.0.0.1:" + server.getPort());
        // Free and total space default to 16000000 and 32000000 and can be set with the properties
        // camera.free and camera.total.
        CameraServer camera = new CameraServer(0, Long.getLong("camera.free", 16000000),
                Long.getLong("camera.total", 32000000), System.getProperty("camera.notification"));
        camera.start();
        System.setProperty("camera.port", String.valueOf(camera.getPort()));

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the main looper until the camera server has received at least five messages, or
        // fails after ten seconds.
        await(() -> camera.received.size() >= 5);
        Thread.sleep(500);
        await(() -> true);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                System.out.println("dialog:");
                print(dialog.getWindow().getDecorView());
            }
        }
        System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        System.out.println("camera connected: " + DeviceConnector.getInstance().isConnected());
        System.out.println("screen:");
        View screen = activity.getWindow().getDecorView();
        print(screen);
        // Native graphics mode makes draw fill the bitmap with real pixels at the decor view's
        // size.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        String file = System.getProperty("start.screenshot", "target/start.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file);
        DeviceConnector.getInstance().release();
        camera.stop();
        server.stop();
    }

    /**
     * Walks the tree depth first and prints only TextViews that are shown, including subclasses
     * such as buttons.
     */
    private static void print(View view) {
        if (view instanceof TextView && view.isShown()) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
