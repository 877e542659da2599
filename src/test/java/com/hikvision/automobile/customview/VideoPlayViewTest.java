/*
 * Plays, pauses and zooms a VideoPlayView placed in a bare Activity, using Robolectric's
 * MediaPlayer shadow. knowVideo registers a URL's duration and gives each new player a frame size,
 * because the shadow decodes nothing. It also collects players in creation order, so the tests can
 * see when a new one is made. The view's controls are driven by clicks, and the main looper is
 * idled wherever a prepare has to finish.
 */
package com.hikvision.automobile.customview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.haizhen.automobile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayViewTest {

    /**
     * One URL shared by both tests and registered by each through knowVideo.
     */
    static final String URL = "http://127.0.0.1/video.mp4";

    /** Robolectric's player knows the URL (61 s); it decodes no frames, so the size is given. */
    public static List<MediaPlayer> knowVideo(String url) {
        final List<MediaPlayer> players = new ArrayList<>();
        // MediaInfo takes a duration of 61000 ms and a preparation delay of 0, so prepare
        // completes on the next looper idle.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(61000, 0));
        // Setting the listener replaces any earlier one, so only the list returned by the latest
        // call keeps growing.
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            @Override
            public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
                // The shadow's video size fields are set by reflection, since there is no public
                // setter for them.
                ReflectionHelpers.setField(shadow, "videoWidth", 640);
                ReflectionHelpers.setField(shadow, "videoHeight", 360);
                players.add(player);
            }
        });
        // The list is empty at return and fills as the view creates players.
        return players;
    }

    @Test
    public void playsPausesAndZooms() {
        List<MediaPlayer> players = knowVideo(URL);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A null attribute set builds the view from code with its defaults.
        VideoPlayView view = new VideoPlayView(activity, null);
        activity.setContentView(view);
        final List<Boolean> zooms = new ArrayList<>();
        view.setCallBack(new VideoPlayView.ZoomCallback() {
            @Override
            public void onZoomChanged(boolean enterFullScreen) {
                zooms.add(enterFullScreen);
            }
        });
        view.setLocalVideo(URL, null, false);

        view.findViewById(R.id.iv_play).performClick();
        // The progress bar shows until the player has prepared, which happens on the idle below.
        assertEquals(View.VISIBLE, view.findViewById(R.id.progressBar).getVisibility());
        shadowOf(Looper.getMainLooper()).idle();
        MediaPlayer player = players.get(0);
        assertTrue(player.isPlaying());
        assertEquals(View.GONE, view.findViewById(R.id.progressBar).getVisibility());
        // 61000 ms is 61 s, shown as 01:01.
        assertEquals("01:01", ((TextView) view.findViewById(R.id.tv_total_time)).getText().toString());

        // A tap on the surface during playback pauses it and brings the play button back.
        view.findViewById(R.id.surfaceView).performClick();
        assertFalse(player.isPlaying());
        assertEquals(View.VISIBLE, view.findViewById(R.id.iv_play).getVisibility());

        // The first zoom click enters full screen and the second leaves it, so the callback
        // records true and then false.
        view.findViewById(R.id.ib_zoom).performClick();
        assertEquals(View.VISIBLE, view.findViewById(R.id.rl_time_land).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.rl_time).getVisibility());
        view.findViewById(R.id.ib_zoom).performClick();
        assertEquals(View.VISIBLE, view.findViewById(R.id.rl_time).getVisibility());
        assertEquals(2, zooms.size());
        assertTrue(zooms.get(0));
        assertFalse(zooms.get(1));
        view.release();

        // made again after release: a new player plays
        view.initPlayer();
        view.findViewById(R.id.iv_play).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, players.size());
        assertTrue(players.get(1).isPlaying());
        view.release();
    }

    @Test
    public void aSourceThatCannotBeOpenedLeavesPlayToTryAgain() {
        List<MediaPlayer> players = knowVideo(URL);
        String gone = "http://127.0.0.1/gone.mp4";
        // Opening this URL throws an IOException, so the play attempt fails.
        ShadowMediaPlayer.addException(DataSource.toDataSource(gone), new IOException("not found"));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        VideoPlayView view = new VideoPlayView(activity, null);
        activity.setContentView(view);
        view.setLocalVideo(gone, null, false);
        view.findViewById(R.id.iv_play).performClick();
        // After the failure the play button is back and the progress bar is hidden, ready for
        // another attempt.
        assertEquals(View.VISIBLE, view.findViewById(R.id.iv_play).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.progressBar).getVisibility());

        // A known URL set on the same view plays normally afterwards.
        view.setLocalVideo(URL, null, false);
        view.findViewById(R.id.iv_play).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(players.get(0).isPlaying());
        view.release();
    }
}
