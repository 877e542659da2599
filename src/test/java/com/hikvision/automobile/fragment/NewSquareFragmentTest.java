/*
 * Drives MainActivity's square screen under Robolectric against a local server whose data
 * ServerRule holds, filled before the activity is built. The test checks the ad banner and its
 * dots, then pages the latest logs with upward drags, one of which fails while the server is down.
 * It then follows an ad tap to a VIEW intent and checks how pull-down refreshes bring back or
 * replace the banner.
 */
package com.hikvision.automobile.fragment;

import static com.hikvision.automobile.ServerRule.await;
import static com.hikvision.automobile.ServerRule.drag;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.haizhen.automobile.R;
import com.hikvision.automobile.ServerRule;
import com.hikvision.automobile.activity.MainActivity;
import com.hikvision.automobile.utils.DeviceConnector;
import com.hikvision.automobile.utils.PrivacyUtils;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NewSquareFragmentTest {

    @Rule
    public ServerRule serverRule = new ServerRule();

    @After
    public void release() {
        // DeviceConnector is reached through getInstance(), which is shared by every test in the
        // run, so it is released after each one.
        DeviceConnector.getInstance().release();
    }

    @Test
    public void showsTheBannerAndPagesTheLatestLogs() throws Exception {
        // With three ads the test expects a banner adapter count of 5 and three dots.
        for (int i = 1; i <= 3; i++) {
            JSONObject ad = new JSONObject();
            ad.put("imageUrl", "http://127.0.0.1:1/ad" + i + ".png");
            ad.put("hrefUrl", "http://127.0.0.1:1/ad" + i + ".html");
            serverRule.data.getJSONArray("ads").add(ad);
        }
        // Fifteen logs with msgIds 1 to 15 and userIds 1001, 1002, 1000 in turn (i % 3). The first
        // page shows ten, the next the other five, and a third brings none.
        for (int i = 1; i <= 15; i++) {
            JSONObject log = new JSONObject();
            log.put("msgId", i);
            log.put("userId", "100" + i % 3);
            log.put("type", 1);
            log.put("mediaUrl", "http://127.0.0.1/media/" + i + ".mp4");
            serverRule.data.getJSONArray("logs").add(log);
        }
        PrivacyUtils.setAccepted(RuntimeEnvironment.getApplication(), true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tv_square).performClick();
        // The square views appear only after the tab click has been handled, so the test polls
        // with await instead of looking them up at once.
        await(() -> main.findViewById(R.id.lv_latest) != null);
        ListView list = (ListView) main.findViewById(R.id.lv_latest);
        ViewPager banner = (ViewPager) main.findViewById(R.id.viewPager_ad);
        ViewGroup dots = (ViewGroup) main.findViewById(R.id.dotlayout);

        await(() -> banner.getAdapter() != null && list.getCount() == 10);
        assertEquals(5, banner.getAdapter().getCount());
        assertEquals(3, dots.getChildCount());
        // An XOR of three booleans is true when one or three dots are selected, so exactly one
        // selected dot passes.
        assertTrue(dots.getChildAt(0).isSelected() ^ dots.getChildAt(1).isSelected() ^ dots.getChildAt(2).isSelected());

        // Row 9 is the tenth and last row, so the list is at its end and a drag can pull up to
        // load more.
        list.setSelection(9);
        await(() -> list.getLastVisiblePosition() == 9);
        serverRule.down(); // a failed pull-up: the next one asks for that page again
        drag(main.findViewById(R.id.refresh_square), -400);
        // The failed load is seen through the default ad image turning visible.
        await(() -> main.findViewById(R.id.iv_default_ad).getVisibility() == View.VISIBLE);
        serverRule.up();
        drag(main.findViewById(R.id.refresh_square), -400);
        // The repeated request for page two adds its five logs: 10 + 5 = 15.
        await(() -> list.getCount() == 15);
        list.setSelection(14);
        await(() -> list.getLastVisiblePosition() == 14);
        drag(main.findViewById(R.id.refresh_square), -400);
        // A pull-up past the last log gets an empty page, shown by this toast, and the count stays
        // at 15.
        await(() -> "No more data".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(15, list.getCount());

        // Banner pages are found by tag, and tag 0 holds the first ad, whose click must start a
        // VIEW intent for its hrefUrl.
        View firstAd = banner.findViewWithTag(0);
        firstAd.performClick();
        Intent link = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("http://127.0.0.1:1/ad1.html", link.getDataString());

        // a refresh brings the banner back; with the server down, it shows the default image
        list.setSelection(0);
        await(() -> list.getFirstVisiblePosition() == 0);
        // A positive drag with the list at the top pulls down to refresh, which hides the default
        // image while the server answers.
        drag(main.findViewById(R.id.refresh_square), 400);
        await(() -> main.findViewById(R.id.iv_default_ad).getVisibility() == View.GONE);
        // With the server stopped, the next refresh fails and the default image shows again.
        serverRule.server.stop();
        drag(main.findViewById(R.id.refresh_square), 400);
        await(() -> main.findViewById(R.id.iv_default_ad).getVisibility() == View.VISIBLE);
    }
}
