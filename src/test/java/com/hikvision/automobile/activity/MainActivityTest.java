/*
 * Drives MainActivity under Robolectric against a local CameraServer and the HTTP side of
 * ServerRule, covering the startup tabs, the privacy dialog, the camera session, reconnecting
 * after a refused connect, resending an unanswered 257 message, logging in at start, and the main
 * menu. The camera's port reaches the app through the "camera.port" system property, so each test
 * sets it before building an activity. DeviceConnector is a singleton shared by every test, so
 * stopCamera releases it after each one. Replies arrive on other threads, so the checks wait on
 * conditions with await instead of asserting at once.
 */
package com.hikvision.automobile.activity;

import static com.hikvision.automobile.ServerRule.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.haizhen.automobile.R;
import com.hikvision.automobile.MyApplication;
import com.hikvision.automobile.ServerRule;
import com.hikvision.automobile.http.HttpClient;
import com.hikvision.automobile.http.callback.ModifyPwdCallback;
import com.hikvision.automobile.http.request.ModifyPwdRequest;
import com.hikvision.automobile.model.FragmentEvent;
import com.hikvision.automobile.share.AlbumActivity;
import com.hikvision.automobile.utils.DeviceConnector;
import com.hikvision.automobile.utils.EncryptUtil;
import com.hikvision.automobile.utils.PrivacyUtils;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import de.greenrobot.event.EventBus;
import stub.CameraServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Rule
    public ServerRule serverRule = new ServerRule();
    /**
     * Set by startCamera, or directly in a test that must control when the server starts. It stays
     * null in tests that never make one, which is why stopCamera checks it.
     */
    private CameraServer camera;

    /** The camera's stand-in on a free port of 127.0.0.1, where the app looks for it. */
    private CameraServer startCamera(int port, long free, long total, String notification) throws Exception {
        camera = new CameraServer(port, free, total, notification);
        camera.start();
        // Read back after start, so the property holds the port actually in use rather than the 0
        // passed in.
        System.setProperty("camera.port", String.valueOf(camera.getPort()));
        return camera;
    }

    @After
    public void stopCamera() throws Exception {
        // The connector is released before the server stops, so one test's camera session cannot
        // leak into the next.
        DeviceConnector.getInstance().release();
        if (camera != null) {
            camera.stop();
        }
    }

    static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns "" while the newest dialog is closed, so a polling await gets a plain mismatch
        // instead of text from a dialog that is no longer on screen.
        return dialog.isShowing() ? ((TextView) dialog.findViewById(R.id.confirm_content)).getText().toString() : "";
    }

    @Test
    public void startsWithTabsPrivacyAndTheCameraSession() throws Exception {
        // The free and total of -1 and the notification given here are what lead to the two SD
        // card messages awaited below.
        startCamera(0, -1, -1, "SD_rm");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(3, MainActivity.tabLayout.getTabCount());
        assertTrue(MainActivity.tabLayout.getTabAt(0).isSelected());

        await(() -> "No SD card in the camera".equals(dialogText()));
        await(() -> "The SD card was removed".equals(ShadowToast.getTextOfLatestToast()));
        // The first dialog shown is the privacy one. It was shown before the SD card dialog, so it
        // is not the latest one.
        ShadowDialog.getShownDialogs().get(0).findViewById(R.id.btn_accept).performClick();
        assertTrue(PrivacyUtils.isAccepted(activity));
        // received is in arrival order: first the 257 request, then a message carrying the token
        // the camera handed back.
        assertEquals(257, camera.received.get(0).getIntValue("msg_id"));
        assertEquals(CameraServer.TOKEN, camera.received.get(1).getIntValue("token"));
        assertEquals("/tmp/SD0/NORMAL", DeviceConnector.getInstance().getNormalPath());
        assertEquals("HZ-C1", activity.getSharedPreferences("deviceInfo", 0).getString("firmName", ""));

        // Event 1 selects the tab at index 2, so the event number is not the tab index.
        EventBus.getDefault().post(new FragmentEvent(1));
        assertTrue(MainActivity.tabLayout.getTabAt(2).isSelected());
        // A single back press leaves the activity open; only a second press finishes it.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void declinedPrivacyClosesAndAFailedConnectOffersAReconnect() throws Exception {
        // Binding port 0 and closing it right away gives a known port with nothing listening, so
        // the app's first connect is refused.
        ServerSocket closed = new ServerSocket(0);
        int port = closed.getLocalPort();
        closed.close();
        System.setProperty("camera.port", String.valueOf(port));
        // Privacy is accepted beforehand, so the only dialog that comes up is the failed-connect
        // one.
        PrivacyUtils.setAccepted(RuntimeEnvironment.getApplication(), true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        await(() -> "Cannot connect to the camera. Try again?".equals(dialogText()));

        camera = new CameraServer(port, 100, 200, null); // it takes the connection, and answers once started
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm).performClick();
        // The server starts only after "try again" is clicked, so the reconnect must wait for the
        // camera's answers rather than expect them at once.
        camera.start();
        await(() -> DeviceConnector.getInstance().isConnected());
        await(() -> !ShadowDialog.getLatestDialog().isShowing()); // the "Connecting" tip is closed

        // Clearing acceptance makes the second activity show the privacy dialog again, and
        // declining it there finishes that activity.
        PrivacyUtils.setAccepted(activity, false);
        MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.ib_not_agree).performClick();
        assertTrue(second.isFinishing());
    }

    @Test
    public void aCameraThatAnswersStartSessionLateIsAskedAgain() throws Exception {
        PrivacyUtils.setAccepted(RuntimeEnvironment.getApplication(), true);
        ServerSocket late = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
        System.setProperty("camera.port", String.valueOf(late.getLocalPort()));
        // A thread-safe list, because the reader thread fills it while the test thread polls its
        // size.
        List<JSONObject> received = new CopyOnWriteArrayList<>();
        new Thread(() -> {
            try (Socket session = late.accept()) {
                Reader in = new InputStreamReader(session.getInputStream(), StandardCharsets.UTF_8);
                while (true) {
                    // Each call reads one message. The loop ends only when the app closes the
                    // socket and a read throws.
                    received.add(JSON.parseObject(DeviceConnector.readMessage(in)));
                    if (received.size() == 2) { // silent on the first 257, the resent one is answered
                        // Param 77 in this reply is the token the app must send next. The third
                        // message is therefore expected as msg_id 1 carrying token 77.
                        session.getOutputStream().write("{\"rval\": 0, \"msg_id\": 257, \"param\": 77}".getBytes());
                    }
                }
            } catch (IOException e) {
                // the app closed the session
            }
        }).start();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.onMessageReceived(100, DeviceConnector.SEND_FAILED); // a failed send of 100 is passed over

        // the reply time (10 s) runs out, the resend follows 2 s later: the clock goes on as time does
        long end = System.currentTimeMillis() + 20000;
        // Each round advances the main looper by 100 ms and also sleeps 100 ms, so both the
        // looper's delayed resend and the real socket traffic move on. The loop stops at three
        // messages or after 20 s.
        while (received.size() < 3 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        // Index 0 is the first 257 message, which gets no answer, and index 1 is its resend, which
        // gets answered.
        assertEquals(257, received.get(1).getIntValue("msg_id"));
        assertEquals(1, received.get(2).getIntValue("msg_id"));
        assertEquals(77, received.get(2).getIntValue("token"));
        late.close();
    }

    private static Intent menuItem(MainActivity activity, int position) {
        // Opens the main menu popup and clicks the item at the given position. It returns the next
        // started intent, or null when the item starts nothing.
        activity.findViewById(R.id.btn_main_menu).performClick();
        ViewGroup items = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        items.getChildAt(position).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void logsInAtStartAndTheMenuOpensWhatTheUserMay() {
        PrivacyUtils.setAccepted(RuntimeEnvironment.getApplication(), true);
        // An account and an encrypted password are stored before the activity is built, so
        // MainActivity logs in on its own at start. The user id "1001" is what the server answers.
        RuntimeEnvironment.getApplication().getSharedPreferences("userInfo", 0).edit()
                .putString("account", "13800000001").putString("password", EncryptUtil.encrypt("secret01")).apply();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        await(() -> "1001".equals(MyApplication.getInstance().getUserId()));

        Intent album = menuItem(activity, 3);
        assertEquals(AlbumActivity.class.getName(), album.getComponent().getClassName());
        // Item 3 opens the album with share_type 2.
        assertEquals(2, album.getIntExtra("share_type", 0));
        // Item 1 starts nothing while no camera is connected and shows a toast instead.
        assertEquals(null, menuItem(activity, 1));
        assertEquals("The camera is not connected", ShadowToast.getTextOfLatestToast());

        // the server no longer knows the user: the session is invalid, the account is cleared
        ModifyPwdRequest request = new ModifyPwdRequest(new ModifyPwdCallback() {
            public void onSuccess(String code, String msg) {
            }

            public void onFailure(String code) {
            }
        });
        request.setAccount("13800000001");
        // No user with id 9999 exists on the server, so the request is refused.
        request.setUserId("9999");
        HttpClient.getInstance().execute(request);
        await(() -> "Your session has expired, please log in again".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", MyApplication.getInstance().getAccount());
        // Once the account is cleared, item 4 leads to LoginActivity.
        Intent login = menuItem(activity, 4);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
    }
}
