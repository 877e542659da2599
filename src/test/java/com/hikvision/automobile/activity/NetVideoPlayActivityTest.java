/*
 * Opens NetVideoPlayActivity with a CarLog whose media URL Robolectric's player knows. It plays
 * the video, switches to full screen and back through a real configuration change, and checks the
 * share chooser. The players list from VideoPlayViewTest.knowVideo records every MediaPlayer
 * created, which is how the test shows that the turn keeps the one player. The assertSame after
 * configurationChange shows that the activity handles the change itself instead of being
 * recreated.
 */
package com.hikvision.automobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.haizhen.automobile.R;
import com.hikvision.automobile.customview.VideoPlayViewTest;
import com.hikvision.automobile.http.bean.CarLog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NetVideoPlayActivityTest {

    @Test
    public void playsFullScreenAndShares() {
        // The video URL must be registered before the activity is built, so the player it creates
        // can prepare.
        List<MediaPlayer> players = VideoPlayViewTest.knowVideo("http://127.0.0.1/logs/7.mp4");
        CarLog log = new CarLog();
        log.setUrl("http://127.0.0.1/share/7");
        log.setMediaUrl("http://127.0.0.1/logs/7.mp4");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NetVideoPlayActivity.class);
        intent.putExtra("carlog_data", log);
        // The title "7.mp4" expected below is the file name found both in this path and in the
        // media URL.
        intent.putExtra("videoPath", "/logs/7.mp4");
        ActivityController<NetVideoPlayActivity> controller = Robolectric.buildActivity(NetVideoPlayActivity.class, intent).setup();
        NetVideoPlayActivity activity = controller.get();
        assertEquals("7.mp4", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());

        activity.findViewById(R.id.surfaceView).performClick();
        // Idling the main looper runs the prepare and start callbacks before playback is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(players.get(0).isPlaying());

        activity.findViewById(R.id.ib_zoom).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        assertEquals(View.GONE, activity.findViewById(R.id.top_title).getVisibility());
        ViewGroup.LayoutParams video = activity.findViewById(R.id.rl_main_view).getLayoutParams();
        // Right after the zoom click the video box is already wider than tall, before the
        // configuration change arrives.
        assertTrue(video.width + "x" + video.height, video.width > video.height); // landscape before the turn lands
        // The qualifier makes the next configuration change a real landscape one.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange(); // the same screen and player go on through the turn
        assertSame(activity, controller.get());
        // Still one player, so the turn neither rebuilt the view's player nor restarted it.
        assertEquals(1, players.size());
        assertTrue(players.get(0).isPlaying());
        activity.findViewById(R.id.iv_back_land).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.top_title).getVisibility());
        video = activity.findViewById(R.id.rl_main_view).getLayoutParams();
        // For example, a layout height of 378 allows a width just under 1080.
        assertTrue(video.width + "x" + video.height, video.width < video.height / 0.35); // portrait: 0.35 of the long side
        assertTrue(activity.findViewById(R.id.tv_current_time).isShown());
        assertTrue(activity.findViewById(R.id.sb_video_progress).isShown());
        assertTrue(activity.findViewById(R.id.ib_zoom).isShown());

        activity.findViewById(R.id.iv_share).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The share text is the log's page URL, not its media URL.
        assertEquals("http://127.0.0.1/share/7", send.getStringExtra(Intent.EXTRA_TEXT));
    }
}
