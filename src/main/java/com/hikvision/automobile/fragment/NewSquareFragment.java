/*
 * Drives a screen made of an auto-scrolling ad banner above a paged list of recent car logs,
 * refreshed by pulling down and extended by pulling up. Ads and log pages are requested through
 * HttpClient with callbacks, and results are posted to the UI thread before views are touched. The
 * page field holds the next page number: each load passes its current value and then increments
 * it, a failure restores the failed page, and an empty page steps it back. The banner adds a copy
 * of the last ad before the first and a copy of the first after the last, and page selection jumps
 * from these copies to the matching real page so scrolling appears to wrap.
 */
package com.hikvision.automobile.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.haizhen.automobile.R;
import com.hikvision.automobile.MyApplication;
import com.hikvision.automobile.adapter.GridAdapter;
import com.hikvision.automobile.adapter.ImagePagerAdapter;
import com.hikvision.automobile.base.BaseFragment;
import com.hikvision.automobile.customview.PullableListView;
import com.hikvision.automobile.connection.ConnectionManager;
import com.hikvision.automobile.http.HttpClient;
import com.hikvision.automobile.http.request.AdRequest;
import com.hikvision.automobile.http.request.LogRequest;
import com.hikvision.automobile.http.callback.AdCallback;
import com.hikvision.automobile.http.callback.LogCallback;
import com.hikvision.automobile.http.bean.AdLog;
import com.hikvision.automobile.http.bean.CarLog;
import com.hikvision.automobile.http.bean.Page;
import com.hikvision.automobile.utils.ThreadHelper;
import com.hikvision.automobile.utils.ToastUtil;
import com.hikvision.automobile.utils.Logger;
import com.tonicartos.widget.stickygridheaders.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class NewSquareFragment extends 
	BaseFragment implements ViewPager.OnPageChangeListener, ConnectionManager.ConnectionListener {
	
	private final String tag = getClass().getSimpleName(); 
	private Context context = null;
	
	// 广告滚动区域
	private ViewPager adPager = null;
	private ImageView defaultAdView = null; // 默认广告
	
	// 显示广告的个数指示视图
	private LinearLayout dotLayout = null;
	private ImageView[] dotViews;
	private PullToRefreshLayout refreshLayout = null; 
	private PullableListView listView = null;
	
	private GridAdapter adapter;
	
	/**
	 * Index of the selected dot, 0 to adCount - 1.
	 */
	private int currentAdIndex = 0;
	/**
	 * Loop flag for AutoScrollThread; clearing it ends the loop after its current sleep.
	 */
	private boolean autoScrolling = false;
	private AutoScrollThread scrollThread = null;
	private int adCount; // 广告个数
	
	// 将要播放的广告, 播放到前或到后
	private int pendingIndex = 1;
	
	private List<AdLog> ads = null;
	/**
	 * Next log page to request, starting at 1.
	 */
	private int page = 1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		context = getContext();
		return super.inflateContentView(inflater, container, 
				savedInstanceState, R.layout.fragment_square_new);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		ConnectionManager.getInstance().addListener(this);
		
		page = 1;
		loadAds();
		// Requests page 1 and leaves page at 2 for the next pull-up.
		loadCarLogs(1, page++);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
		ads = null;
		// Clearing the flag stops the scroll loop; ads and page are reset for a later view.
		autoScrolling = false;
		page = 1;
		if (scrollThread != null) {
			scrollThread = null;
		}
		
		ConnectionManager.getInstance().removeListener(this);
	}

	@Override
	public void initViews(View view) {
		adPager = (ViewPager) view.findViewById(R.id.viewPager_ad);
    	dotLayout = (LinearLayout) view.findViewById(R.id.dotlayout);
    	defaultAdView = (ImageView) view.findViewById(R.id.iv_default_ad);
    	refreshLayout = (PullToRefreshLayout) 
    			view.findViewById(R.id.refresh_square);
    	if (refreshLayout != null) {
    		listView = (PullableListView) refreshLayout.findViewById(R.id.lv_latest);
    	}
	}

	@Override
	public void setupViews(View view) {
		adPager.addOnPageChangeListener(this);
		
		adapter = new GridAdapter(context, 0);
		if (listView != null) {
			listView.setAdapter(adapter);
		}
		
		refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				// Passes the current page, then advances it: with page at 2, page 2 is requested
				// and page becomes 3.
				loadCarLogs(1, page++);
			}

			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				// Back to page 1, so appendLogs clears the adapter when that page returns.
				page = 1;
				loadAds();
				loadCarLogs(1, page++);
			}
		});
	}
	
	// 加载最新日志
	private void loadCarLogs(final int dateMode, final int page) {
		LogRequest request = new LogRequest(new LogCallback() {

			@Override
			public void onFailure() {
				// The failed page is the next one asked for again.
				NewSquareFragment.this.page = page;
				// Shares onRequestFailed with ad loading, which also shows the default ad image.
				onRequestFailed();
			}

			@Override
			public void onSuccess(Page info, List<CarLog> logs) {
				onLogsLoaded(info, logs);
			}
		});
		
		String accessToken = MyApplication.getInstance().getAccessToken();
		String userVehicleId = MyApplication.getInstance().getUserVehicleId();
		request.setDateMode(dateMode);
		// Ten logs per page; every caller here passes date mode 1.
		request.setPageSize(10);
		request.setPageNo(page);
		// A missing token or vehicle id is sent as an empty string.
		request.setAccessToken(TextUtils.isEmpty(accessToken) ? "" : accessToken);
		request.setUserVehicleId(TextUtils.isEmpty(userVehicleId) ? "" : userVehicleId);
		HttpClient.getInstance().execute(request);
	}
	
	private void onLogsLoaded(final Page info, final List<CarLog> logs) {
		// Posted to the UI thread before the adapter and the refresh layout are touched.
		ThreadHelper.getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				appendLogs(info, logs);
			}
		});
	}
	
	private void appendLogs(Page info, List<CarLog> logs) {
		try {
			// Both pull indicators are finished whichever load this was; a first page replaces the
			// list, later pages append to it.
			refreshLayout.refreshFinish(0);
			refreshLayout.loadmoreFinish(0);
			if (info.getPage() == 1) {
				adapter.clear();
			}
			// Pull-up stays off until a later non-empty page, such as one from a refresh, turns it
			// back on.
			if (logs.size() <= 0) {
				ToastUtil.show(context, R.string.no_more_data);
				// An empty page undoes the earlier page++, so the next pull asks for the same page
				// again.
				page--;
				if (listView != null) {
					listView.setCanPullUp(false);
				}
			} else {
				if (listView != null) {
					listView.setCanPullUp(true);
				}
				if (adapter != null) {
					adapter.addAll(logs);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	// 自动播放广告的线程
	class AutoScrollThread extends Thread {
		/**
		 * Sends message 0 to scrollHandler and then sleeps 2000 ms, for as long as autoScrolling
		 * is true; an interrupt only cuts one sleep short.
		 */
		@Override
		public void run() {
			super.run();
			while (autoScrolling) {
				Message msg = new Message();
				msg.what = 0;
				try {
					scrollHandler.sendMessage(msg);
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		try {
			// Positions 0 and adCount + 1 are the wrap copies and map to the real last and first
			// pages: with 3 ads, position 0 becomes 3 and position 4 becomes 1. The dot index is
			// one less than the page.
			if (1 > position) {
				pendingIndex = adCount;
			} else if (position > adCount) {
				pendingIndex = 1;
			} else {
				pendingIndex = position;
			}
			selectDot(pendingIndex - 1);
			// Setting the real page moves the pager off a wrap copy.
			setAdPage(pendingIndex);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void selectDot(int index) {
		// Out-of-range indices and the already selected dot are ignored, so views change only when
		// the dot changes.
		if (index >= 0 && index <= adCount - 1) {
			if (currentAdIndex != index) {
				dotViews[index].setSelected(true);
				dotViews[currentAdIndex].setSelected(false);
				currentAdIndex = index;
			}
		}
	}

	private void setAdPage(int index) {
		// Accepts 0 to adCount, so the trailing copy at adCount + 1 is never set from here.
		if (index >= 0 && index <= adCount) {
			adPager.setCurrentItem(index);
		}
	}

	public void showAds(final int count, final List<AdLog> ads) {
		ThreadHelper.getInstance().runOnUiThread(new Runnable(){

			@Override
			public void run() {
				try {
					refreshLayout.refreshFinish(0);
					// With no ads the default image stays.
					if (count < 1) {
						defaultAdView.setVisibility(View.VISIBLE);
						return;
					}
					defaultAdView.setVisibility(View.GONE);
					NewSquareFragment.this.ads = ads;
					adCount = count;
					List<View> pageViews = new ArrayList<>();
					// Two extra pages wrap the real ones: with 3 ads, pages 0 to 4 show images 2,
					// 0, 1, 2, 0.
					int pageCount = adCount + 2;
					int imageIndex = 0;
					for (int i = 0; i < pageCount; i++) {
						if (i == 0) { // 循环处理第一个广告
							imageIndex = count - 1; // 第一个元素要展示序列表中的最后一个广告
						} else if (pageCount - 1== i) {
							imageIndex = 0; // 最后一个元素要展示序列表中的第一个广告
						} else { // 其他元素展示正常的顺序
							imageIndex = i - 1; 
						}
						Logger.debug(tag, ads.get(imageIndex).getImageUrl());
						ImageView adView = new ImageView(getParentFragment().getActivity());
						adView.setOnClickListener(adClickListener);
						adView.setScaleType(ImageView.ScaleType.FIT_XY);
						Glide.with(getParentFragment().getActivity()).load(ads.get(imageIndex).getImageUrl())
							.placeholder(R.drawable.img_default_image)
							.error(R.drawable.img_default_image)
							.into(adView);
						pageViews.add(adView);
						// The tag is the ad's list index, which adClickListener uses to find its
						// link.
						adView.setTag(imageIndex);
					}
					
					ImagePagerAdapter pagerAdapter = new ImagePagerAdapter(pageViews);
					adPager.setAdapter(pagerAdapter);
					adPager.setOffscreenPageLimit(pageCount);
					// Page 1 is the first real ad.
					adPager.setCurrentItem(1);
					
					
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
			                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					params.setMargins(5, 5, 5, 5);
					dotLayout.removeAllViews();
					// One dot per ad, each tagged with its index for dotClickListener.
					dotViews = new ImageView[count];
					for (int i = 0; i < count; i++) {
			            dotViews[i] = new ImageView(getParentFragment().getActivity());
			            dotViews[i].setImageResource(R.drawable.point_background);
			            dotViews[i].setLayoutParams(params);
			            dotViews[i].setSelected(false);
			            dotViews[i].setOnClickListener(dotClickListener);
			            dotViews[i].setTag(i);
			            dotLayout.addView(dotViews[i]); 
			        }
					if (currentAdIndex == 0) {
				        dotViews[currentAdIndex].setSelected(true);
					}
					if (dotLayout.getChildCount() > 0) {
						dotLayout.setVisibility(View.VISIBLE);
					} else {
						dotLayout.setVisibility(View.GONE);
					}
					// The scroll thread is started only once; later ad loads reuse it.
					if (scrollThread == null) {
						autoScrolling = true;
						scrollThread = new AutoScrollThread();
						scrollThread.start();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		});
	}
	
	private View.OnClickListener dotClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Object tag = v.getTag();
			if (tag != null && tag instanceof Integer) {
				int pos = (Integer) tag;
				// Dot i maps to page i + 1 because page 0 is the wrap copy.
				setAdPage(pos + 1);
				selectDot(pos);
			}
		}
	};
	
	private View.OnClickListener adClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			Object tag = view.getTag();
			if (tag != null && tag instanceof Integer) {
				int index = (Integer) tag;
				Intent intent = new Intent(Intent.ACTION_VIEW);
				// Opens the ad's link with an ACTION_VIEW intent for whichever app handles it.
				intent.setData(Uri.parse(ads.get(index).getHrefUrl()));
				startActivity(intent);
			}
		}
	};
	
	private Handler scrollHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Advanced here on the UI thread, where onPageSelected also sets it.
				int nextPage = pendingIndex++;
				// Past the last real page the banner wraps to page 1: with 3 ads, a pending 4
				// becomes 1; onPageSelected then resets pendingIndex to the page it lands on.
				if (nextPage > adCount) {
					nextPage = 1;
					pendingIndex = 1;
				}
				adPager.setCurrentItem(nextPage);
				break;
			default: break;
			}
		}
	};

	@Override
	public void refreshData() {
		// Reloads only while visible to the user, and restarts the list from page 1.
		if (getUserVisibleHint()) {
			loadAds();
			page = 1;
			loadCarLogs(1, page++);
		}
	}
	
	// 加载广告
	private void loadAds() {
		AdRequest request = new AdRequest(new AdCallback() {
			@Override
			public void onFailure() {
				onRequestFailed();
			}

			@Override
			public void onSuccess(int count, List<AdLog> ads) {
				// showAds posts its work to the UI thread itself.
				showAds(count, ads);
			}
		});
		HttpClient.getInstance().execute(request);
	}
	
	private void onRequestFailed() {
		ThreadHelper.getInstance().runOnUiThread(new Runnable(){

			@Override
			public void run() {
				Logger.error(tag, "request failed");
				// Finishes both pull indicators and shows the default ad image; the dot row stays
				// visible only if dots already exist.
				refreshLayout.refreshFinish(0);
				refreshLayout.loadmoreFinish(0);
				defaultAdView.setVisibility(View.VISIBLE);
				if (dotLayout.getChildCount() > 0) {
					dotLayout.setVisibility(View.VISIBLE);
				} else {
					dotLayout.setVisibility(View.GONE);
				}
			}
		});
	}
}
