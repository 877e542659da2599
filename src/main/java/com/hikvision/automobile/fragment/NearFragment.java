/*
 * Shows a Baidu map around the device's position and marks nearby car logs on it, either shared
 * logs or violation logs depending on the selected mode. Location fixes arrive through
 * LocationManager: the first fix draws the position indicator and pans the map, and every fix
 * stores the location and reloads logs for the current mode. Logs are fetched on a background
 * thread, then drawn on the UI thread as markers that a MarkerManager pairs with their logs, and
 * tapping a marker opens the log's video. When a map gesture ends at zoom 10 or more, the visible
 * corners become zoom-12 tile keys, and a tile pass is scheduled 200 ms later on the handler, so
 * rapid moves collapse into one pass.
 */
package com.hikvision.automobile.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ZoomControls;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.TextureMapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.haizhen.automobile.R;
import com.hikvision.automobile.MyApplication;
import com.hikvision.automobile.activity.NetVideoPlayActivity;
import com.hikvision.automobile.base.BaseFragment;
import com.hikvision.automobile.map.MarkerManager;
import com.hikvision.automobile.http.HttpClient;
import com.hikvision.automobile.http.bean.CarLog;
import com.hikvision.automobile.utils.PasswordValidator;
import com.hikvision.automobile.utils.LocationManager;
import com.hikvision.automobile.utils.Logger;
import com.hikvision.automobile.utils.ThreadHelper;
import com.hikvision.automobile.utils.geo.CoordConverter;
import com.hikvision.automobile.utils.geo.ProjectionUtil;
import com.hikvision.automobile.utils.geo.TileKey;
import com.hikvision.automobile.utils.geo.TileMap;

import java.util.List;

public class NearFragment extends BaseFragment implements View.OnClickListener,
		LocationManager.LocationListener {

	/**
	 * Type codes passed to getNearbyLogs; mode holds the one in use.
	 */
	private static final int MODE_SHOW_SHARE = 1;

	private static final int MODE_SHOW_VIOLATION = 2;

	/**
	 * What codes for handler; MSG_LOAD_TILES is debounced by removing any pending copy before each
	 * send.
	 */
	private static final int MSG_LOAD_TILES = 0;

	private static final int MSG_MV_STARTED = 1;

	/**
	 * Zoom at which tile keys are computed; map changes trigger tile work only from two levels
	 * below it, zoom 10.
	 */
	private static final int ZOOM_LEVEL = 12;

	private TextureMapView mapView;

	private ImageButton locationButton;

	private Button shareButton;

	private Button violationButton;

	private BaiduMap baiduMap;

	private Handler handler;

	/**
	 * Tile corners of the last qualifying visible bounds, written by loadTilesForBounds and read
	 * when MSG_LOAD_TILES fires; both stay null until the first such move, which fetchTiles
	 * checks.
	 */
	private TileKey neTile;

	private TileKey swTile;

	/**
	 * Keyed by the tile key string and emptied in onDestroy.
	 */
	private TileMap<String, TileKey> tileCache = new TileMap<>();

	private float maxZoomLevel;

	private float minZoomLevel;

	/**
	 * Latest fix; null until the first onLocationReceived, and loadLogs and moveToLocation do
	 * nothing while it is null.
	 */
	private BDLocation location;

	private MarkerManager markerManager;

	private int mode;

	/**
	 * Logs seen so far, keyed by message id, so a log whose id is already present replaces the
	 * older entry.
	 */
	private SparseArray<CarLog> logs = new SparseArray<CarLog>();

	public NearFragment() {
		super();
		// Loads made before any button press ask for shared logs.
		mode = MODE_SHOW_SHARE;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		return super.inflateContentView(inflater, container, savedInstanceState,
				R.layout.fragment_near);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The my-location layer is enabled and location started only when the listener
		// registration reports success; baiduMap here is the one assigned in setupViews.
		if (LocationManager.getInstance().addListener(this)) {
			baiduMap.setMyLocationEnabled(true);
			LocationManager.getInstance().start();
		}
		// Loads nothing if no fix has arrived yet, since loadLogs checks location; the first fix
		// then triggers the load.
		loadLogs(mode);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The listener is removed first so no fix arrives while the map is torn down, and the
		// pending handler messages are dropped so no tile pass runs after destroy.
		LocationManager.getInstance().removeListener(this);
		mapView.onDestroy();
		tileCache.clear();
		handler.removeMessages(MSG_LOAD_TILES);
		handler.removeMessages(MSG_MV_STARTED);
		baiduMap.setMyLocationEnabled(false);
		releaseMarkerManager();
	}

	@Override
	public void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	public void initViews(View contentView) {
		mapView = (TextureMapView) contentView.findViewById(R.id.map_view);
		locationButton = (ImageButton) contentView.findViewById(R.id.btn_location);
		shareButton = (Button) contentView.findViewById(R.id.btn_share);
		violationButton = (Button) contentView.findViewById(R.id.btn_violation);

		locationButton.setOnClickListener(this);
		shareButton.setOnClickListener(this);
		violationButton.setOnClickListener(this);
	}

	@Override
	public void setupViews(View parentView) {
		removeZoomControls();
		baiduMap = mapView.getMap();
		// Zoom is limited to the range 7 through 20, and the limits are then read back from the
		// map.
		baiduMap.setMaxAndMinZoomLevel(20f, 7f);
		maxZoomLevel = baiduMap.getMaxZoomLevel();
		minZoomLevel = baiduMap.getMinZoomLevel();

		baiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {

			@Override
			public void onMapStatusChangeStart(MapStatus status) {
				// A new gesture cancels a tile pass still waiting from the previous one.
				handler.removeMessages(MSG_LOAD_TILES);
			}

			@Override
			public void onMapStatusChangeFinish(MapStatus status) {
				// The float zoom is truncated, so 10.7 counts as 10 and qualifies, while 9.9
				// counts as 9 and does not.
				if ((int) status.zoom >= ZOOM_LEVEL - 2) {
					loadTilesForBounds(status);
				}
			}

			@Override
			public void onMapStatusChange(MapStatus status) {

			}
		});

		// Bound to the main looper, so tile passes run on the UI thread.
		handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case MSG_LOAD_TILES:
					// Reads the corner fields when the message fires, so only the latest bounds
					// are used.
					fetchTiles(neTile, swTile);
					break;

				case MSG_MV_STARTED:
					MapStatusUpdate mapUpdate = MapStatusUpdateFactory
							.newLatLngZoom(new LatLng(location.getLatitude(),
									location.getLongitude()), 14);
					baiduMap.animateMapStatus(mapUpdate);
					break;
				}
			}
		};
		// initMarkerManager must run before refreshMarkers, which skips a null markerManager.
		setMarkerClickListener();
		initMarkerManager();
		refreshMarkers();
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_share:
			showShareLogs();
			break;
		case R.id.btn_location:
			moveToLocation();
			break;
		case R.id.btn_violation:
			showViolationLogs();
			break;
		}
	}

	@Override
	public void onLocationReceived(BDLocation location) {
		// Fixes arriving while the parent's activity is gone or finishing are dropped without
		// updating location.
		FragmentActivity activity = getParentFragment().getActivity();
		if (activity == null || activity.isFinishing()) {
			return;
		}
		// 第一次来获得位置
		if (this.location == null) {
			// 显示自己的位置
			showMyLocation(location);
			// 去我的位置
			animateTo(location.getLatitude(), location.getLongitude());
		}
		// Stored after the first-fix check, so the indicator and the pan happen once; every fix,
		// the first included, reloads logs for the current mode.
		this.location = location;
		// 获取日志
		loadLogs(mode);
	}

	@Override
	public void onLocationConnected() {
		Logger.debug("http near", "-----connected----");
		// loadLogs does nothing until a fix has been stored, so a connection before the first fix
		// loads nothing.
		loadLogs(mode);
	}

	public void showLogDetail(Marker marker) {
		// The CarLog comes from the marker's pairing in markerManager, and its media URL is also
		// passed on its own as the video path.
		CarLog carLog = markerManager.getLog(marker);
		Intent intent = new Intent(getParentFragment().getActivity(),
				NetVideoPlayActivity.class);
		intent.putExtra("carlog_data", carLog);
		intent.putExtra("videoPath", carLog.getMediaUrl());
		startActivity(intent);
	}

	private void initMarkerManager() {
		markerManager = new MarkerManager(baiduMap);
	}

	// 地图移动
	private void animateTo(double latitude, double longitude) {
		MapStatusUpdate mapUpdate = MapStatusUpdateFactory
				.newLatLng(new LatLng(latitude, longitude));
		baiduMap.animateMapStatus(mapUpdate);
	}

	// 获取位置附近的日志
	private void loadLogs(final int type) {
		// The location field is read again inside the background task, so a fix stored in the
		// meantime is the one queried.
		if (location != null) {
			ThreadHelper.getInstance().runInBackground(new Runnable(){

				@Override
				public void run() {
					String accessToken = MyApplication.getInstance().getAccessToken();
					String userVehicleId = MyApplication.getInstance().getUserVehicleId();
					// type is the mode value at call time, so switching mode during a request does
					// not change what that request asks for.
					final List<CarLog> carLogs = HttpClient.getInstance().getNearbyLogs(accessToken, 
							userVehicleId, location.getLatitude(), 
							location.getLongitude(), type);
					// The map and the markers are the UI thread's.
					ThreadHelper.getInstance().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							showLogs(carLogs);
						}
					});
				}
				
			});
		}	
	}

	// 把可视范围的两个角换算成瓦片坐标, 延时加载
	private void loadTilesForBounds(MapStatus status) {
		LatLngBounds bounds = status.bound;
		LatLng ne = bounds.northeast;
		LatLng sw = bounds.southwest;
		// Both corners pass through CoordConverter before being projected to pixels at zoom 12 and
		// then to tile indices.
		ne = CoordConverter.convert(ne);
		sw = CoordConverter.convert(sw);
		Point nePixel = ProjectionUtil.latLngToPixel(ne.latitude, ne.longitude,
				ZOOM_LEVEL, null);
		Point swPixel = ProjectionUtil.latLngToPixel(sw.latitude, sw.longitude,
				ZOOM_LEVEL, null);
		Point neTilePoint = ProjectionUtil.pixelToTile(nePixel.x, nePixel.y, null);
		Point swTilePoint = ProjectionUtil.pixelToTile(swPixel.x, swPixel.y, null);
		neTile = new TileKey(neTilePoint.x, neTilePoint.y, ZOOM_LEVEL);
		swTile = new TileKey(swTilePoint.x, swTilePoint.y, ZOOM_LEVEL);
		// A pending pass is replaced, so several gesture ends within 200 ms produce one pass for
		// the last bounds.
		handler.removeMessages(MSG_LOAD_TILES);
		handler.sendEmptyMessageDelayed(MSG_LOAD_TILES, 200);
	}

	private void fetchTiles(TileKey neTile, TileKey swTile) {
		if (neTile == null || swTile == null) {
			return;
		}
		// x runs from the southwest tile to the northeast tile and y from the northeast tile to
		// the southwest tile, so tile y is taken to grow southward; for ne (105, 48) and sw (103,
		// 50) the loops visit x 103 to 105 and y 48 to 50, nine tiles.
		int xMax = neTile.x;
		int yMax = swTile.y;
		int xMin = swTile.x;
		int yMin = neTile.y;

		for (int i = xMin; i <= xMax; i++) {
			for (int j = yMin; j <= yMax; j++) {

				TileKey tileKey = new TileKey(i, j);
				if (!tileCache.containsKey(tileKey.key)) {
					// 未缓存的瓦片目前不做处理
				}
			}
		}
	}

	// 日志展示
	private void showLogs(List<CarLog> logList) {
		// A null or empty answer leaves the current markers in place; otherwise the old markers
		// are cleared before the new ones are added.
		if (logList != null && !logList.isEmpty()) {
			// 清除先前标记
			refreshMarkers();

			for (CarLog carLog : logList) {
				logs.put(carLog.getMsgId(), carLog);
				addMarker(carLog);
			}
		}

	}

	// 展示自己的位置
	private void showMyLocation(BDLocation location) {
		// Accuracy comes from the fix radius and the direction is fixed at 100; the layer uses the
		// custom indicator icon in NORMAL mode.
		float accuracy = location.getRadius();
		double latitude = location.getLatitude();
		double longitude = location.getLongitude();
		MyLocationData locationData = new MyLocationData.Builder()
				.accuracy(accuracy).direction(100).latitude(latitude)
				.longitude(longitude).build();
		baiduMap.setMyLocationData(locationData);
		BitmapDescriptor iconDescriptor = BitmapDescriptorFactory
				.fromResource(R.drawable.position_indicator);
		MyLocationConfiguration configuration = new MyLocationConfiguration(
				MyLocationConfiguration.LocationMode.NORMAL, true,
				iconDescriptor);
		baiduMap.setMyLocationConfigeration(configuration);
	}

	protected void addMarker(CarLog carLog) {
		// Markers default to the share icon; a car number that PasswordValidator rejects switches
		// to the violation icon, and an exception from that check keeps the share icon.
		int locationIcon = R.drawable.near_share_pos_default;
		// Skipped after release, or when the log already has a marker, so repeated loads do not
		// stack duplicate markers.
		if (markerManager != null && !markerManager.contains(carLog)) {
			try {
				double latitude = carLog.getLatitude();
				double longitude = carLog.getLongitude();
				LatLng latLng = new LatLng(latitude, longitude);
				try {
					boolean isChecked = PasswordValidator.isValid(carLog
							.getCarNum());
					if (!isChecked) {
						locationIcon = R.drawable.near_violate_pos_default;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				BitmapDescriptor descriptor = BitmapDescriptorFactory
						.fromResource(locationIcon);
				MarkerOptions markerOption = new MarkerOptions()
						.position(latLng).icon(descriptor);
				Marker marker = (Marker) baiduMap.addOverlay(markerOption);
				// This marker-to-log pair is what showLogDetail later looks up.
				markerManager.put(marker, carLog);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}

	}

	private void onMarkerClicked(Marker marker) {
		showLogDetail(marker);
	}

	private void releaseMarkerManager() {
		if (markerManager != null) {
			// Nulled after destroy so that refreshMarkers and addMarker skip any later call.
			markerManager.destroy();
			markerManager = null;
		}
	}

	// 移动到我的位置
	private void moveToLocation() {
		if (location != null) {
			animateTo(location.getLatitude(), location.getLongitude());
		}
	}

	// 显示分享
	private void showShareLogs() {
		// The mode is kept so later location fixes reload the same kind. The markers are cleared
		// right away, before the asynchronous load, so a fast answer's markers are not cleared
		// with them; showLogs clears them again when results arrive.
		mode = MODE_SHOW_SHARE;
		refreshMarkers();
		loadLogs(mode);
	}

	// 显示违章
	private void showViolationLogs() {
		// Same steps as showShareLogs, with the violation code.
		mode = MODE_SHOW_VIOLATION;
		refreshMarkers();
		loadLogs(mode);
	}

	private void setMarkerClickListener() {
		baiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(Marker marker) {
				onMarkerClicked(marker);
				// Returning false leaves the click unconsumed by this listener.
				return false;
			}
		});
	}

	// Does nothing once onDestroy has released markerManager, when a late answer arrives.
	private void refreshMarkers() {
		if (markerManager != null) {
			// Clears both the map markers and the marker-to-log pairs.
			markerManager.removeMarkers();
			markerManager.clearLogs();
		}
	}

	private void removeZoomControls() {
		// Hides the first ZoomControls among the map view's direct children, then removes the
		// child at index 1, whichever child was hidden.
		int child = mapView.getChildCount();
		View zoomView;
		for (int i = 0; i < child; i++) {
			zoomView = mapView.getChildAt(i);
			if (zoomView instanceof ZoomControls) {
				zoomView.setVisibility(View.GONE);
				break;
			}
		}
		mapView.removeViewAt(1);
	}
}
