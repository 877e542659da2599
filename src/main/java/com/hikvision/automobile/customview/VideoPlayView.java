/*
 * Plays one video URL inside a custom layout with a cover image, a play button, a loading spinner
 * and two sets of time labels and seek bars, one for the normal layout and one for full screen. A
 * play tap goes through togglePlayback: the first tap resets the MediaPlayer, sets the source and
 * prepares it asynchronously. onPrepared then starts playback, fills in the total time and starts
 * a one-second Timer whose task posts to progressHandler, so the labels and bars update on the
 * handler's thread. The needsLoad flag chooses between loading and resuming, and completion or a
 * failed source sets it back. A seek-bar drag pauses playback and seeks, and onSeekComplete
 * restarts it.
 */
package com.hikvision.automobile.customview;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.haizhen.automobile.R;
import com.hikvision.automobile.utils.PasswordValidator;
import com.hikvision.automobile.utils.Logger;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The view is its own listener for player callbacks, clicks and both seek bars; onClick dispatches
 * by view id.
 */
public class VideoPlayView extends RelativeLayout implements MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener, View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    private final String tag = getClass().getSimpleName();
    private Context context = null;

    protected MediaPlayer mediaPlayer = null;
    private View layoutView = null;
    private RelativeLayout mainView = null;
    private SurfaceView surfaceView = null;
    private ImageView coverImage = null;
    private ImageView playButton = null;
    private ImageButton zoomButton = null;
    private ProgressBar loadingBar = null;
    private RelativeLayout timeBar = null;
    private TextView currentTimeText = null;
    private TextView totalTimeText = null;
    private SeekBar progressSeekBar = null;

    private RelativeLayout landTopBar = null;
    private ImageView backLandButton = null;
    private TextView landTitleText = null;
    private RelativeLayout landTimeBar = null;
    private TextView landCurrentTimeText = null;
    private TextView landTotalTimeText = null;
    private SeekBar landProgressSeekBar = null;

    /**
     * True when the next play tap must load the source from scratch rather than resume; set by
     * initPlayer, onCompletion and prepareSource failures, cleared by togglePlayback.
     */
    private boolean needsLoad = true;
    /**
     * Chooses which bar set loading and surface taps show or hide; inside this class it changes
     * through enterFullScreen, exitFullScreen and initPlayer.
     */
    public boolean fullScreen = false;

    /**
     * False after release, so an onPrepared that arrives later neither starts playback nor touches
     * the UI.
     */
    private boolean active = false;
    private String videoUrl = null;
    /**
     * Length in milliseconds from the last onPrepared that saw a nonzero video size; it stays 0
     * until then, which skips the progress math.
     */
    private long duration = 0;
    /**
     * Created once in onPrepared, cancelled and cleared only in release.
     */
    private Timer progressTimer = null;
    /**
     * Told about full-screen changes; it must be set before the zoom or back button is tapped,
     * since both full-screen methods call it directly.
     */
    public ZoomCallback callback = null;

    /**
     * Seek-bar scale, so progress is a percentage of duration: at position 30000 ms of a 120000 ms
     * video the bars show 100 * 30000 / 120000 = 25.
     */
    private int maxProgress = 100;
    // what 0: refresh progress and time labels, what 1: hide landscape bars while playing
    Handler progressHandler = new Handler() {
        // Created with the no-argument constructor, the handler runs on the looper of the thread
        // that constructs the view.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // The catch also absorbs a message handled after release has set mediaPlayer
                    // to null.
                    try {
                        // Only a playing player updates the UI, so while paused the labels keep
                        // their last values. Hiding the play button and spinner here clears the
                        // spinner shown by onStopTrackingTouch once playback resumes.
                        if (mediaPlayer.isPlaying()) {
                            int pos = mediaPlayer.getCurrentPosition();
                            if (duration > 0) {
                                long postion = maxProgress * pos / duration;
                                progressSeekBar.setProgress((int) postion);
                                landProgressSeekBar.setProgress((int) postion);
                            }
                            // Position is in milliseconds, so pos / 1000 passes whole seconds to
                            // the formatter.
                            currentTimeText.setText(PasswordValidator.formatTime(Long.valueOf(pos / 1000)));
                            landCurrentTimeText.setText(PasswordValidator.formatTime(Long.valueOf(pos / 1000)));
                            playButton.setVisibility(View.GONE);
                            loadingBar.setVisibility(View.GONE);
                            Logger.log("MediaTag", "------media position: " + String.valueOf(pos));
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                case 1:
                    if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                        hideLandTopBar();
                        hideLandTimeBar();
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Inflates the layout into this view and binds the views before initPlayer, which needs
     * surfaceView to attach its surface callback.
     */
    public VideoPlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        layoutView = LayoutInflater.from(context).inflate(R.layout.media_play_layout, this);
        bindViews(layoutView);
        initPlayer();
    }

    /**
     * Inflates nothing and creates no player, so the view fields and mediaPlayer stay null on this
     * path.
     */
    public VideoPlayView(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Runs on the Timer's background thread, so it only posts message 0 and lets progressHandler
     * touch the views.
     */
    class ProgressTask extends TimerTask {
        public void run() {
            Message message = new Message();
            message.what = 0;
            progressHandler.sendMessage(message);
        }
    }

    /**
     * reset returns the player to its idle state, the only state that accepts setDataSource, so
     * this serves both a first load and a replay after completion. Preparation is asynchronous and
     * ends in onPrepared or onError.
     */
    private void prepareSource(String url) {
        try {
            mediaPlayer.reset();
            mediaPlayer.setDataSource(url);
            mediaPlayer.prepareAsync();

        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            // Calls onError directly so the UI shows play again, since the player itself reports
            // nothing for this failure.
            onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            needsLoad = true;
        } catch (Exception e) {
            e.printStackTrace();
            // The source could not be set: play shows again, and its next tap loads anew.
            onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            needsLoad = true;
        }
    }

    /**
     * Does nothing for a null or empty url; togglePlayback has already cleared needsLoad by then,
     * so the next tap goes to resumePlayback.
     */
    private void loadVideo() {
        if (!TextUtils.isEmpty(videoUrl)) {
            coverImage.setVisibility(View.GONE);
            playButton.setVisibility(View.GONE);
            loadingBar.setVisibility(View.VISIBLE);
            // While loading in full screen the landscape bars are hidden; a surface tap that
            // pauses playback shows them again.
            if (fullScreen) {
                hideLandTimeBar();
                hideLandTopBar();
            }
            try {
                Log.d(tag, "media player url: " + videoUrl);
                prepareSource(videoUrl);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Starts the already prepared player without reloading, and makes the surface tappable so a
     * tap can pause it.
     */
    private void resumePlayback() {
        if (mediaPlayer != null) {
            mediaPlayer.start();
            playButton.setVisibility(GONE);
            surfaceView.setClickable(true);
            if (fullScreen) {
            }
        }
    }

    private void showTimeBar() {
        timeBar.setVisibility(VISIBLE);
    }

    private void hideTimeBar() {
        timeBar.setVisibility(GONE);
    }

    private void showLandTimeBar() {
        landTimeBar.setVisibility(VISIBLE);
    }

    private void hideLandTimeBar() {
        landTimeBar.setVisibility(GONE);
    }

    private void showLandTopBar() {
        landTopBar.setVisibility(VISIBLE);
    }

    private void hideLandTopBar() {
        landTopBar.setVisibility(GONE);
    }

    /**
     * Resets the state flags on every call but builds and wires a player only when none exists, so
     * a second call keeps the same player. It must run after bindViews because it uses
     * surfaceView.
     */
    public void initPlayer() {
        needsLoad = true;
        fullScreen = false;
        active = true;
        if (mediaPlayer == null) {

            mediaPlayer = new MediaPlayer();

            // Routes audio through the media volume stream.
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnBufferingUpdateListener(this);
            mediaPlayer.setOnSeekCompleteListener(this);
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.setOnInfoListener(this);

            // Push-buffer type is what older Android versions need for a surface fed by
            // MediaPlayer; newer versions set it automatically.
            surfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
            // The display is attached whenever the surface is created or changes, so video output
            // follows the surface each time it is recreated.
            surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {

                public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                    try {
                        mediaPlayer.setDisplay(holder);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                public void surfaceCreated(SurfaceHolder holder) {
                    try {
                        mediaPlayer.setDisplay(holder);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Pausing here leaves the player paused rather than playing once its surface is
                // gone.
                public void surfaceDestroyed(SurfaceHolder holder) {
                    if (mediaPlayer != null) {
                        try {
                            mediaPlayer.setDisplay(holder);

                            if (mediaPlayer.isPlaying()) {
                                mediaPlayer.pause();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });

        }
    }

    /**
     * Looks up each child of media_play_layout and routes clicks and seek changes to this view.
     * Both seek bars start disabled until onPrepared enables them.
     */
    public void bindViews(View layoutView) {
        mainView = (RelativeLayout) layoutView.findViewById(R.id.rl_main_view);
        surfaceView = (SurfaceView) layoutView.findViewById(R.id.surfaceView);
        coverImage = (ImageView) layoutView.findViewById(R.id.iv_videoCover);
        playButton = (ImageView) layoutView.findViewById(R.id.iv_play);
        zoomButton = (ImageButton) layoutView.findViewById(R.id.ib_zoom);
        loadingBar = (ProgressBar) layoutView.findViewById(R.id.progressBar);
        timeBar = (RelativeLayout) layoutView.findViewById(R.id.rl_time);
        currentTimeText = (TextView) layoutView.findViewById(R.id.tv_current_time);
        totalTimeText = (TextView) layoutView.findViewById(R.id.tv_total_time);
        progressSeekBar = (SeekBar) layoutView.findViewById(R.id.sb_video_progress);

        landTopBar = (RelativeLayout) layoutView.findViewById(R.id.top_land);
        backLandButton = (ImageView) layoutView.findViewById(R.id.iv_back_land);
        landTitleText = (TextView) layoutView.findViewById(R.id.tv_title_land);
        landTimeBar = (RelativeLayout) layoutView.findViewById(R.id.rl_time_land);
        landCurrentTimeText = (TextView) layoutView.findViewById(R.id.tv_current_time_land);
        landTotalTimeText = (TextView) layoutView.findViewById(R.id.tv_total_time_land);
        landProgressSeekBar = (SeekBar) layoutView.findViewById(R.id.sb_video_progress_land);

        playButton.setOnClickListener(this);
        zoomButton.setOnClickListener(this);
        backLandButton.setOnClickListener(this);
        surfaceView.setOnClickListener(this);

        progressSeekBar.setOnSeekBarChangeListener(this);
        landProgressSeekBar.setOnSeekBarChangeListener(this);
        progressSeekBar.setEnabled(false);
        landProgressSeekBar.setEnabled(false);

        // setOnClickListener above makes the surface clickable, so this must come after it;
        // surface taps stay off until onPrepared or resumePlayback turns them on.
        surfaceView.setClickable(false);
    }

    /**
     * The first tap after init, completion or a failed source loads the video; any other tap
     * resumes the prepared player.
     */
    public void togglePlayback() {
        if (needsLoad) {
            needsLoad = false;
            loadVideo();
        } else {
            resumePlayback();
        }
    }

    /**
     * Acts only while playing, so the play button and spinner stay as they are when playback is
     * already paused.
     */
    public void pause() {
        if (mediaPlayer != null) {
            try {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    playButton.setVisibility(VISIBLE);
                    loadingBar.setVisibility(GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Pauses, stops and releases the player, cancels the progress timer and clears active. Errors
     * from the player calls are logged and the cleanup below still runs.
     */
    public void release() {
        if (mediaPlayer != null) {
            try {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                }
                mediaPlayer.stop();
                mediaPlayer.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // initPlayer makes a new player; until then the surface takes no taps.
            mediaPlayer = null;
            surfaceView.setClickable(false);
        }

        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }

        active = false;

        System.gc();
    }

    /**
     * Brings back the normal time bar and hides both landscape bars.
     */
    public void exitFullScreen() {
        fullScreen = false;
        zoomButton.setImageResource(R.drawable.btn_play_zoomout_bg);
        callback.onZoomChanged(false);

        showTimeBar();
        hideLandTimeBar();
        hideLandTopBar();
    }

    /**
     * Switches to the landscape bar set and reports true to callback.
     */
    public void enterFullScreen() {
        fullScreen = true;
        zoomButton.setImageResource(R.drawable.btn_play_zoomin_bg);
        callback.onZoomChanged(true);

        showLandTimeBar();
        showLandTopBar();
        hideTimeBar();
    }

    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        Logger.log(tag, "percent: " + percent);
    }

    /**
     * A play tap loads or resumes; a surface tap toggles between pause and play and, in full
     * screen, shows the landscape bars while paused and hides them while playing.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_play:
                togglePlayback();
                break;

            case R.id.surfaceView:
                // Surface taps reach here only after onPrepared or resumePlayback made the surface
                // clickable, and release turns that off when it clears the player.
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    playButton.setVisibility(VISIBLE);
                    if (fullScreen) {
                        showLandTimeBar();
                        showLandTopBar();
                    }
                } else {
                    mediaPlayer.start();
                    playButton.setVisibility(GONE);
                    if (fullScreen) {
                        hideLandTimeBar();
                        hideLandTopBar();
                    }
                }
                break;

            case R.id.ib_zoom:
                if (fullScreen) {
                    exitFullScreen();
                } else {
                    enterFullScreen();
                }
                break;

            case R.id.iv_back_land:
                exitFullScreen();
                break;
        }
    }

    /**
     * Sets needsLoad so the next play tap resets and prepares the source again, and blocks surface
     * taps until then.
     */
    public void onCompletion(MediaPlayer mp) {
        if (mp != null) {
            needsLoad = true;
            progressSeekBar.setEnabled(true);
            landProgressSeekBar.setEnabled(true);
            surfaceView.setClickable(false);
            playButton.setVisibility(VISIBLE);
            loadingBar.setVisibility(GONE);
            // When mp.getDuration() equals the stored duration this gives 100 * 120000 / 120000 =
            // 100, filling both bars, and the current time label shows the full length.
            if (duration > 0) {
                long postion = maxProgress * mp.getDuration() / duration;
                progressSeekBar.setProgress((int) postion);
                landProgressSeekBar.setProgress((int) postion);
                currentTimeText.setText(PasswordValidator.formatTime(Long.valueOf(duration / 1000)));
                landCurrentTimeText.setText(PasswordValidator.formatTime(Long.valueOf(duration / 1000)));
            }
        }
    }

    /**
     * Returning false tells MediaPlayer the error is not handled, so the player then calls
     * onCompletion, which sets needsLoad for a fresh load. prepareSource also calls this method
     * directly when the source fails.
     */
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Log.d(tag, "media player error: what: " + String.valueOf(what) + " / extra :" + String.valueOf(extra));
        playButton.setVisibility(VISIBLE);
        loadingBar.setVisibility(GONE);
        progressSeekBar.setEnabled(false);
        landProgressSeekBar.setEnabled(false);
        return false;
    }

    /**
     * Only logs; returning false means the info is not consumed.
     */
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        Log.d(tag, "media player info: what: " + String.valueOf(what) + " / extra :" + String.valueOf(extra));
        return false;
    }

    /**
     * Runs once prepareAsync finishes. Playback starts and duration is read only when the video
     * has a nonzero width and height; otherwise duration keeps its earlier value and the total
     * label shows that. Nothing happens once release has cleared active.
     */
    public void onPrepared(MediaPlayer mp) {
        Log.d(tag, "media player prepared");
        if (mp != null && active) {
            progressSeekBar.setProgress(0);
            landProgressSeekBar.setProgress(0);
            progressSeekBar.setMax(maxProgress);
            landProgressSeekBar.setMax(maxProgress);

            int videoWidth = mp.getVideoWidth();
            int videoHeight = mp.getVideoHeight();
            if (videoWidth != 0 && videoHeight != 0) {
                mp.start();
                duration = mp.getDuration();
            }

            // One timer per player lifetime: the task fires at once and then every 1000 ms, and
            // later prepares reuse it.
            if (progressTimer == null) {
                progressTimer = new Timer();
                progressTimer.schedule(new ProgressTask(), 0, 1 * 1000);
            }

            currentTimeText.setText(PasswordValidator.formatTime(Long.valueOf(0)));
            landCurrentTimeText.setText(PasswordValidator.formatTime(Long.valueOf(0)));
            totalTimeText.setText(PasswordValidator.formatTime(Long.valueOf(duration / 1000)));
            landTotalTimeText.setText(PasswordValidator.formatTime(Long.valueOf(duration / 1000)));

            loadingBar.setVisibility(GONE);
            progressSeekBar.setEnabled(true);
            landProgressSeekBar.setEnabled(true);
            surfaceView.setClickable(true);

        }
    }

    /**
     * Nothing seeks while dragging; the seek happens when the drag ends, in onStopTrackingTouch.
     */
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    /**
     * Restarts playback after any seek, even one made while paused, and turns back on the surface
     * taps that onStartTrackingTouch turned off.
     */
    public void onSeekComplete(MediaPlayer mp) {
        loadingBar.setVisibility(GONE);
        surfaceView.setClickable(true);
        if (mp != null) {
            mp.start();
            Logger.log(tag, "----seek completed: " + mp.getCurrentPosition());
        }
    }

    /**
     * Pauses for the drag and blocks surface taps, so a tap cannot restart playback mid-seek.
     */
    public void onStartTrackingTouch(SeekBar seekBar) {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
            playButton.setVisibility(VISIBLE);
            loadingBar.setVisibility(GONE);
            surfaceView.setClickable(false);
        }
    }

    /**
     * Maps bar progress to milliseconds and seeks; the spinner stays until onSeekComplete restarts
     * playback and the next progress tick hides it.
     */
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (mediaPlayer != null) {
            playButton.setVisibility(GONE);
            loadingBar.setVisibility(VISIBLE);

            // Progress 40 of max 100 on a 120000 ms video gives 40 * 120000 / 100 = 48000 ms,
            // shown as 48 seconds; multiplying before dividing keeps integer precision.
            int seekTo = seekBar.getProgress() * mediaPlayer.getDuration() / seekBar.getMax();
            landCurrentTimeText.setText(PasswordValidator.formatTime(Long.valueOf(seekTo / 1000)));
            currentTimeText.setText(PasswordValidator.formatTime(Long.valueOf(seekTo / 1000)));
            mediaPlayer.seekTo(seekTo);
            Logger.log(tag, "----track: " + seekTo);
        }
    }

    /**
     * Receives true on entering full screen and false on leaving it.
     */
    public interface ZoomCallback {
        void onZoomChanged(boolean enterFullScreen);
    }

    public void setCallBack(ZoomCallback callback) {
        this.callback = callback;
    }

    /**
     * Stores the url that the next load will play; no cover image is loaded here.
     */
    public void setLocalVideo(String url, String coverImagePath, boolean isLocal) {
        videoUrl = url;
    }

    /**
     * Converts dp to pixels with rounding: 200 dp at density 1.5 gives 300 + 0.5 = 300.5, cut to
     * 300, while 201 dp gives 301.5 + 0.5 = 302.
     */
    public void setVideoHeight(int height_dp) {
        LayoutParams contentParams = new LayoutParams(LayoutParams.MATCH_PARENT, (int) (height_dp * getResources().getDisplayMetrics().density + 0.5f));
        mainView.setLayoutParams(contentParams);
    }

    /**
     * Takes pixels directly; like setVideoHeight it replaces mainView's layout params with full
     * width and the given height.
     */
    public void setVideoHeightPX(int height_px) {
        LayoutParams contentParams = new LayoutParams(LayoutParams.MATCH_PARENT, height_px);
        mainView.setLayoutParams(contentParams);
    }

    /**
     * Stores the url and loads the cover through Glide: with isLocal set, coverImageUrl is read as
     * a file path, otherwise the string goes to Glide as is.
     */
    public void setVideoUrl(String url, String coverImageUrl, boolean isLocal) {
        videoUrl = url;
        if (isLocal) {
            Glide.with(context).load(new File(coverImageUrl)).into(coverImage);
        } else {
            Glide.with(context).load(coverImageUrl).into(coverImage);
        }
    }
}
