/*
 * Opens the Near page in MainActivity and checks that shared logs near a simulated GPS location
 * become map markers, with icons chosen by type and car number, and that tapping a marker opens
 * its video. The violation button switches the page to type-2 logs. Leaving the page while a load
 * is still out, then reopening it at a far location, must show only the new location's log without
 * crashing. Any crash from a late callback would land in the default uncaught-exception handler,
 * so the test swaps that handler for a list and checks that the list stays empty.
 */
package com.hikvision.automobile.fragment;

import static com.hikvision.automobile.ServerRule.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONObject;
import com.haizhen.automobile.R;
import com.hikvision.automobile.ServerRule;
import com.hikvision.automobile.activity.MainActivity;
import com.hikvision.automobile.activity.NetVideoPlayActivity;
import com.hikvision.automobile.http.bean.CarLog;
import com.hikvision.automobile.utils.DeviceConnector;
import com.hikvision.automobile.utils.PrivacyUtils;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class NearFragmentTest {

    @Rule
    public ServerRule serverRule = new ServerRule();

    @After
    public void release() {
        DeviceConnector.getInstance().release();
    }

    /**
     * Adds a log for user 1002. The coordinates are stored as strings, and the media URL is named
     * after msgId.
     */
    private void addLog(int msgId, int type, String carNum, double latitude, double longitude) {
        JSONObject log = new JSONObject();
        log.put("msgId", msgId);
        log.put("userId", "1002");
        log.put("type", type);
        log.put("carNum", carNum);
        log.put("latitude", String.valueOf(latitude));
        log.put("longitude", String.valueOf(longitude));
        log.put("mediaUrl", "http://127.0.0.1/media/" + msgId + ".mp4");
        serverRule.data.getJSONArray("logs").add(log);
    }

    /** The icons of the map's markers, by resource id. */
    private static List<Integer> markers(ViewGroup map) {
        List<Integer> icons = new ArrayList<>();
        // Child 0 of the map is skipped, so index 0 of the result is the map's child 1.
        for (int i = 1; i < map.getChildCount(); i++) {
            icons.add(shadowOf(((ImageView) map.getChildAt(i)).getDrawable()).getCreatedFromResId());
        }
        return icons;
    }

    @Test
    public void showsNearLogsAsMarkersAndOpensTheirVideo() {
        // Logs 1 and 2 are type 1 and lie near the first location, log 3 is far away, and log 4 is
        // near but of type 2.
        addLog(1, 1, "A12345", 31.231, 121.474);
        addLog(2, 1, "B?", 31.235, 121.470);
        addLog(3, 1, "C67890", 39.904, 116.407);
        addLog(4, 2, "D24680", 31.229, 121.476);
        PrivacyUtils.setAccepted(RuntimeEnvironment.getApplication(), true);
        // Granting location permission lets the Near page ask for location updates.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tv_near).performClick();
        await(() -> main.findViewById(R.id.map_view) != null);
        ViewGroup map = (ViewGroup) main.findViewById(R.id.map_view);

        // Only the near type-1 logs, 1 and 2, can appear around this location.
        simulateFix(main, 31.2304, 121.4737);
        // me, then the two near shared logs: a valid car number and one that is not
        await(() -> markers(map).size() >= 3);
        assertEquals(String.valueOf(markers(map)), 3, markers(map).size());
        assertEquals(R.drawable.position_indicator, (int) markers(map).get(0));
        // Marker index 1 is map child 2, which is log 1 with the valid car number, shown with the
        // share icon. Log 2's "B?" gets the violate icon.
        assertEquals(R.drawable.near_share_pos_default, (int) markers(map).get(1));
        assertEquals(R.drawable.near_violate_pos_default, (int) markers(map).get(2));

        map.getChildAt(2).performClick();
        Intent video = shadowOf(main).getNextStartedActivity();
        assertEquals(NetVideoPlayActivity.class.getName(), video.getComponent().getClassName());
        assertEquals(1, ((CarLog) video.getParcelableExtra("carlog_data")).getMsgId());

        // The violation view shows only type-2 logs, so the markers are the user and log 4.
        main.findViewById(R.id.btn_violation).performClick();
        await(() -> markers(map).size() == 2);
        assertEquals(R.drawable.near_share_pos_default, (int) markers(map).get(1));
        map.getChildAt(2).performClick();
        CarLog violation = shadowOf(main).getNextStartedActivity().getParcelableExtra("carlog_data");
        assertEquals(4, violation.getMsgId());

        // Near again, then a fix in Beijing: the first Near hears nothing more, the new one shows the fix's log
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // Crashes from callbacks that arrive after the page is left are collected here, and the
        // earlier handler is restored in finally.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            // leaving while a load is out: its late answer finds the markers released
            main.findViewById(R.id.btn_share).performClick();
            main.findViewById(R.id.tv_square).performClick();
            LocationManager service = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
            // An empty listener list shows the old page has stopped listening for location.
            await(() -> shadowOf(service).getLocationUpdateListeners().isEmpty());
            main.findViewById(R.id.tv_near).performClick();
            // The new map must be a different view from the one used before.
            await(() -> main.findViewById(R.id.map_view) != null && main.findViewById(R.id.map_view) != map);
            ViewGroup again = (ViewGroup) main.findViewById(R.id.map_view);
            // Only log 3 lies near this location.
            simulateFix(main, 39.9042, 116.4074);
            await(() -> markers(again).size() >= 2);
            assertEquals(R.drawable.near_share_pos_default, (int) markers(again).get(1));
            again.getChildAt(2).performClick();
            assertEquals(3, ((CarLog) shadowOf(main).getNextStartedActivity().getParcelableExtra("carlog_data")).getMsgId());
            // An empty list prints as "[]", so the failure message names any crash that did occur.
            assertEquals("[]", String.valueOf(crashes));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    private static void simulateFix(MainActivity main, double latitude, double longitude) {
        // A GPS location with 20 m accuracy is delivered to the listeners registered with the
        // shadow LocationManager.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setAccuracy(20);
        shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
    }
}
