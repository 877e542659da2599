/*
 * Plays one car log's network video in a MediaPlayerView, with a portrait title bar and a
 * full-screen landscape mode. onCreate reads the car log and a video path from the intent; the
 * path only sets the title, while playback uses the log's media and cover URLs. The player
 * callback switches orientation, control visibility and the size of the video area. The lifecycle
 * methods pause, resume and release the player along with the activity, and a tap on the share
 * view shares the log's URL.
 */
package com.hikvision.automobile.activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RelativeLayout;

import com.haizhen.automobile.R;
import com.hikvision.automobile.base.BaseActivity;
import com.hikvision.automobile.customview.MediaPlayerView;
import com.hikvision.automobile.http.bean.CarLog;
import com.hikvision.automobile.utils.Logger;
import com.hikvision.automobile.utils.PathUtil;
import com.hikvision.automobile.utils.ShareUtil;

/**
 * @Description: 网络视频播放
 */
public class NetVideoPlayActivity extends BaseActivity {

	public static final String TAG = NetVideoPlayActivity.class.getSimpleName();

	private MediaPlayerView mediaPlayerView;

	private CarLog carLog;

	private RelativeLayout topTitleLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_net_video_play);
		topTitleLayout = (RelativeLayout) findViewById(R.id.top_title);
		mediaPlayerView = (MediaPlayerView) findViewById(R.id.net_media_view);
		// The "carlog_data" extra must be present, because initPlayer and shareVideo read it
		// without a null check.
		carLog = getIntent().getParcelableExtra("carlog_data");
		String videoPath = getIntent().getStringExtra("videoPath");
		Logger.log(TAG, videoPath);

		// The title is the file name taken from the "videoPath" extra.
		setTopTitle(PathUtil.getFileName(videoPath));
		initPlayer();
	}

	private void shareVideo() {
		// Shares the car log's URL with share type 1; the remaining arguments are null or true.
		ShareUtil.create(this, 1, carLog.getUrl(),
				null, null, null, true).share();

	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mediaPlayerView != null) {
			mediaPlayerView.pause();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mediaPlayerView != null) {
			mediaPlayerView.resume();
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mediaPlayerView != null) {
			mediaPlayerView.release();
		}
	}

	/**
	 * 初始化播放器
	 */
	private void initPlayer() {
		mediaPlayerView.refreshControlView();
		mediaPlayerView.refreshButtonView();
		// Next, previous and download are hidden in both orientations, because only this one video
		// is played.
		mediaPlayerView.getBtnNext().setVisibility(View.GONE);
		mediaPlayerView.getBtnNextLand().setVisibility(View.GONE);
		mediaPlayerView.getBtnPrevious().setVisibility(View.GONE);
		mediaPlayerView.getBtnPreviousLand().setVisibility(View.GONE);
		mediaPlayerView.getBtnDownload().setVisibility(View.GONE);
		mediaPlayerView.getBtnDownloadLand().setVisibility(View.GONE);

		mediaPlayerView.getLl_control().setFocusable(false);
		mediaPlayerView.getProgressBar().setFocusable(false);
		// In full screen a tap shows or hides the landscape top bar and the control bar together,
		// based on the top bar's visibility. Outside full screen only onPlayViewClick runs.
		mediaPlayerView.getSvPlay().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mediaPlayerView.onPlayViewClick();
				if (mediaPlayerView.isFullScreen()) {
					if(mediaPlayerView.getRl_top_bar_landscape().getVisibility() == View.VISIBLE){
						mediaPlayerView.getRl_top_bar_landscape().setVisibility(View.GONE);
						mediaPlayerView.hideControlBar();
					}else{
						mediaPlayerView.getRl_top_bar_landscape().setVisibility(View.VISIBLE);
						mediaPlayerView.showControlBar();
					}

				}
			}
		});
		mediaPlayerView.setCallBack(new MediaPlayerView.PlayerCallback() {

			@Override
			public void onPlayMessage(String str) {

			}

			@Override
			public void onPlayError(String msg) {

			}

			/**
			 * 切换横屏全屏和竖屏显示
			 * 
			 * @param show
			 */
			@Override
			public void onFullScreenChanged(boolean show) {
				if (show) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					
					mediaPlayerView.refreshControlView();
					mediaPlayerView.refreshButtonView();
					mediaPlayerView.showControlBar();
					mediaPlayerView.getBtnZoomIn().setVisibility(View.VISIBLE);
					mediaPlayerView.getBtnZoomOut().setVisibility(View.GONE);
					topTitleLayout.setVisibility(View.GONE);
					
					DisplayMetrics dm = new DisplayMetrics();
					getWindowManager().getDefaultDisplay().getMetrics(dm);
					// The turn asked for above has not reached the display yet, so the longer
					// side is the landscape width.
					int screenWidth = Math.max(dm.widthPixels, dm.heightPixels);
					int screenHeight = Math.min(dm.widthPixels, dm.heightPixels);
					RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
						     screenWidth, screenHeight);
					// For example, a 1080x1920 display gives a 1920x1080 video area.
					mediaPlayerView.videoLayout.setLayoutParams(layoutParams);
					// The play surface takes taps only in full screen; the portrait branch
					// disables it again.
					mediaPlayerView.getSvPlay().setEnabled(true);
				}else{

					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					mediaPlayerView.refreshButtonView();
					mediaPlayerView.refreshControlView();
					mediaPlayerView.hideControlBar();
					mediaPlayerView.getBtnZoomIn().setVisibility(View.GONE);
					mediaPlayerView.getBtnZoomOut().setVisibility(View.VISIBLE);
					topTitleLayout.setVisibility(View.VISIBLE);
					
					DisplayMetrics dm2 = new DisplayMetrics();
					getWindowManager().getDefaultDisplay().getMetrics(dm2);
					// Portrait uses the short side as width and 35% of the long side as height: a
					// 1080x1920 display gives 1080 x 672.
					int screenWidth = Math.min(dm2.widthPixels, dm2.heightPixels);
					int screenHeight = Math.max(dm2.widthPixels, dm2.heightPixels);
					RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
						     screenWidth, (int)(0.35 * screenHeight));
					mediaPlayerView.videoLayout.setLayoutParams(layoutParams);
					mediaPlayerView.getSvPlay().setEnabled(false);
				}
			}

		});
		// The first height is 35% of the display height, the same ratio the portrait branch uses.
		mediaPlayerView.setRlVideoHight((int) (0.35 * getWindowManager()
				.getDefaultDisplay().getHeight()));
		mediaPlayerView.setVisibility(View.VISIBLE);
		// 初始化播放地址
		mediaPlayerView.setVideoUrl(carLog.getMediaUrl(), carLog.getMediaCoverUrl(), "", false );
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Only the share view is handled here, after the base class has seen the click.
		switch (v.getId()) {
		case R.id.iv_share:
			shareVideo();
			break;
		}
	}

}
