package com.hikvision.automobile.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.haizhen.automobile.R;

/**
 * VideoPlayView as the network player's screens use it: its views handed out, full screen reported
 * through PlayerCallback. Play, pause, seek and zoom stay VideoPlayView's.
 */
public class MediaPlayerView extends VideoPlayView {

    public RelativeLayout videoLayout;
    private String title = "";
    private boolean pausedWhilePlaying = false;

    public interface PlayerCallback {
        void onPlayMessage(String str);

        void onPlayError(String msg);

        void onFullScreenChanged(boolean show);
    }

    public MediaPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        videoLayout = (RelativeLayout) findViewById(R.id.rl_main_view);
    }

    public void setCallBack(final PlayerCallback playerCallback) {
        setCallBack(new ZoomCallback() {
            @Override
            public void onZoomChanged(boolean enterFullScreen) {
                playerCallback.onFullScreenChanged(enterFullScreen);
            }
        });
    }

    public void setVideoUrl(String url, String coverUrl, String title, boolean isLocal) {
        this.title = title;
        setVideoUrl(url, coverUrl, isLocal);
        refreshControlView();
    }

    public void setRlVideoHight(int height) {
        setVideoHeightPX(height);
    }

    /** A tap on the video: the first loads and plays, later ones pause or resume. */
    public void onPlayViewClick() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            pause();
        } else {
            togglePlayback();
        }
    }

    @Override
    public void pause() {
        pausedWhilePlaying = mediaPlayer != null && mediaPlayer.isPlaying();
        super.pause();
    }

    /** Plays on where pause stopped a playing video. */
    public void resume() {
        if (pausedWhilePlaying) {
            pausedWhilePlaying = false;
            togglePlayback();
        }
    }

    public boolean isFullScreen() {
        return fullScreen;
    }

    /** The landscape title shows the video's title. */
    public void refreshControlView() {
        ((TextView) findViewById(R.id.tv_title_land)).setText(title);
    }

    /** The play button shows while nothing plays. */
    public void refreshButtonView() {
        boolean playing = mediaPlayer != null && mediaPlayer.isPlaying();
        findViewById(R.id.iv_play).setVisibility(playing ? GONE : VISIBLE);
    }

    /** The landscape control bar (rl_time_land); the portrait time bar, seek bar and zoom button stay. */
    public void showControlBar() {
        findViewById(R.id.rl_time_land).setVisibility(VISIBLE);
    }

    public void hideControlBar() {
        findViewById(R.id.rl_time_land).setVisibility(GONE);
    }

    public LinearLayout getLl_control() {
        return (LinearLayout) findViewById(R.id.ll_control);
    }

    public RelativeLayout getRl_top_bar_landscape() {
        return (RelativeLayout) findViewById(R.id.top_land);
    }

    public ProgressBar getProgressBar() {
        return (ProgressBar) findViewById(R.id.progressBar);
    }

    public SurfaceView getSvPlay() {
        return (SurfaceView) findViewById(R.id.surfaceView);
    }

    /** Shown in full screen: the landscape back button leaves it. */
    public View getBtnZoomIn() {
        return findViewById(R.id.iv_back_land);
    }

    public View getBtnZoomOut() {
        return findViewById(R.id.ib_zoom);
    }

    public ImageButton getBtnNext() {
        return (ImageButton) findViewById(R.id.btn_next);
    }

    public ImageButton getBtnNextLand() {
        return (ImageButton) findViewById(R.id.btn_next_land);
    }

    public ImageButton getBtnPrevious() {
        return (ImageButton) findViewById(R.id.btn_previous);
    }

    public ImageButton getBtnPreviousLand() {
        return (ImageButton) findViewById(R.id.btn_previous_land);
    }

    public ImageButton getBtnDownload() {
        return (ImageButton) findViewById(R.id.btn_download);
    }

    public ImageButton getBtnDownloadLand() {
        return (ImageButton) findViewById(R.id.btn_download_land);
    }
}
