/*
 * Opens MyShareListActivity the way a user gets there, from MainActivity's Me page, after adding
 * 25 of the user's logs to ServerRule's data. It checks paging, edit mode, deleting several rows,
 * and the server refusing a delete. The list is read through CustomPTRListView's inner ListView,
 * and drag pulls the list up to load more or down to refresh. The connector singleton is released
 * after each test because MainActivity is built during setup.
 */
package com.hikvision.automobile.activity;

import static com.hikvision.automobile.ServerRule.await;
import static com.hikvision.automobile.ServerRule.drag;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.haizhen.automobile.R;
import com.hikvision.automobile.ServerRule;
import com.hikvision.automobile.customview.CustomPTRListView;
import com.hikvision.automobile.utils.DeviceConnector;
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

@RunWith(RobolectricTestRunner.class)
public class MyShareListActivityTest {

    @Rule
    public ServerRule serverRule = new ServerRule();

    @After
    public void release() {
        DeviceConnector.getInstance().release();
    }

    /** From MainActivity's Me page, as the user gets there. */
    private MyShareListActivity open() {
        // Adds logs with msgIds 1 to 25 for user 1001, each with a media file named after its id.
        for (int i = 1; i <= 25; i++) {
            JSONObject log = new JSONObject();
            log.put("msgId", i);
            log.put("userId", "1001");
            log.put("type", 1);
            log.put("mediaUrl", "http://127.0.0.1/media/" + i + ".mp4");
            serverRule.data.getJSONArray("logs").add(log);
        }
        PrivacyUtils.setAccepted(RuntimeEnvironment.getApplication(), true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The login comes after MainActivity is built, so the share list is opened by a logged-in
        // user.
        serverRule.login();
        main.findViewById(R.id.tv_my_share).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(MyShareListActivity.class, intent).setup().get();
    }

    @Test
    public void pagesEditsAndDeletes() throws Exception {
        MyShareListActivity activity = open();
        CustomPTRListView pull = (CustomPTRListView) activity.findViewById(R.id.pullListView);
        ListView list = pull.getRefreshableView();
        // A first page holds 20 rows, with the newest first, so row 0 is log 25.
        await(() -> list.getCount() == 20);
        assertEquals("25.mp4", ((TextView) list.getChildAt(0).findViewById(R.id.tv_log_name)).getText().toString());
        // Scrolling to the last loaded row sets up the pull-up that asks for the next page.
        list.setSelection(19);
        await(() -> list.getLastVisiblePosition() == 19);
        serverRule.down(); // a failed pull-up: the next one asks for that page again
        drag(pull, -400);
        await(() -> !pull.isRefreshing());
        serverRule.up();
        drag(pull, -400);
        // 20 rows plus the last 5 logs make 25.
        await(() -> list.getCount() == 25);

        list.setSelection(0);
        await(() -> list.getFirstVisiblePosition() == 0);
        // tv_oper switches the list to edit mode. The await waits until rows take clicks for
        // selection.
        activity.findViewById(R.id.tv_oper).performClick();
        await(() -> list.getChildAt(0).hasOnClickListeners());
        // Rows 0 and 1 are logs 25 and 24.
        list.getChildAt(0).performClick();
        list.getChildAt(1).performClick();
        assertEquals("2 selected", ((TextView) activity.findViewById(R.id.tv_myshare_number_selected)).getText().toString());
        activity.findViewById(R.id.tv_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm).performClick();
        // Two rows are deleted, so 25 becomes 23. The server no longer has either log, and the
        // bottom bar hides once edit mode ends.
        await(() -> list.getCount() == 23);
        assertNull(serverRule.server.findLog(25));
        assertNull(serverRule.server.findLog(24));
        assertEquals(View.GONE, activity.findViewById(R.id.rl_bottom_tv).getVisibility());

        // the server refuses a delete (the log is gone there): the list keeps it and says why
        serverRule.data.getJSONArray("logs").remove(serverRule.server.findLog(23));
        activity.findViewById(R.id.tv_oper).performClick();
        await(() -> list.getChildAt(0).hasOnClickListeners());
        list.getChildAt(0).performClick();
        activity.findViewById(R.id.tv_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm).performClick();
        await(() -> "The log no longer exists".equals(ShadowToast.getTextOfLatestToast()));
        // Row 0, log 23, is still listed, and log 22 is untouched on the server.
        assertEquals(23, list.getCount());
        assertNotNull(serverRule.server.findLog(22));

        // A pull-down refresh reloads only the first page, so the count goes back to 20.
        drag(pull, 400);
        await(() -> list.getCount() == 20);
    }
}
