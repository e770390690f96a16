/*
 * Shows a map of the places where a user, or another user when an otherid extra is passed, has
 * photos. onCreate reads the ids from the intent extras, sets up a help layer that stays hidden
 * once a per-user preference flag is set, and starts a background thread. That thread posts the
 * request through HttpFormUtil, parses the JSON with Gson and builds a bounding box in
 * microdegrees, then messages the main-thread handler. The handler builds the pin layer, zooms to
 * fit the box and wires up the timeline link and the pop-up bubble. FootMarkMapItemizedOverlay
 * shares the public mapView, mapController and popView fields with this activity.
 */
package com.pelrotix.apps.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ZoomControls;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;
import com.google.gson.Gson;
import com.pelrotix.apps.base.Global;
import com.pelrotix.apps.bean.MyFootMarkPageVO;
import com.pelrotix.apps.bean.photoVO;
import com.pelrotix.apps.utils.GlobalUtil;
import com.pelrotix.apps.utils.HttpFormUtil;
import com.pelrotix.apps.utils.LayoutParamUtils;
import com.pelrotix.apps.utils.MapUtil;
import com.pelrotix.apps.utils.NetworkUtil;
import com.pelrotix.apps.utils.PreferenceUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class FootMarkActivity extends MapActivity {
	private MyFootMarkPageVO myfootmarkpageVO;
	private String userid = null;
	private String nickname = null;
	private String other_nickname;
	private String otherid = null;
	private TextView footmarklineTxt;
	private LinearLayout footlineLayout;
	private FootMarkActivity context = FootMarkActivity.this;
	private TextView titleTxt;
	private Button previousBtn;
	FrameLayout help_frame,help_bottom_frame,map_mengceng,help_frame2;
	Button close_btn;
	private boolean ishelpclose = false;
	/**
	 * Zoom level seen at the first finger lift; -1 means nothing has been recorded yet.
	 */
	private int oldZoomLevel = -1;
	private boolean isRequestOver = false;
	int index = -1;

	/**
	 * Starts a search with an app-data bundle attached, and returns false.
	 */
	public boolean onSearchRequested() {
		Bundle appData = new Bundle();
		appData.putString("key", "your words");
		startSearch(null, true, appData, false);
		return false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.footmark_map_layout);

		// Only warns the user; the request thread below is still started without a connection.
		if (!NetworkUtil.isNetworkAvailable(FootMarkActivity.this)) {
			GlobalUtil.shortToast(FootMarkActivity.this, "网络连接错误,请检查是否联网");
		}
		// Without extras all four ids stay null, and a null userid makes the preference key below
		// "null-isclose".
		if (getIntent().getExtras() != null) {
			userid = getIntent().getExtras().getString("userid");
			nickname = getIntent().getExtras().getString("nickname");
			otherid = getIntent().getExtras().getString("otherid");
			other_nickname = getIntent().getExtras().getString("other_nickname");
		}

		LayoutParamUtils.getBackBtnParmas(this);
		Animation alphaIn = AnimationUtils.loadAnimation(FootMarkActivity.this, R.anim.alpha_in);
		
		map_mengceng = (FrameLayout)findViewById(R.id.map_mengceng);
		// Setting a listener, even an empty one, makes the layer clickable, so it takes touches
		// itself instead of passing them to the views beneath.
		map_mengceng.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {		
			}});
		
		help_frame = (FrameLayout)findViewById(R.id.map_to_fake);
		help_frame.getLayoutParams().height = LayoutParamUtils.getViewHeight(1225);
		help_frame.getLayoutParams().width = LayoutParamUtils.getViewWidth(640);
		help_frame.invalidate();
		
		help_bottom_frame = (FrameLayout)findViewById(R.id.bottom_frame);
		help_bottom_frame.getLayoutParams().height = LayoutParamUtils.getHomeBtnHeight();
		help_bottom_frame.getLayoutParams().width = LayoutParamUtils.getViewWidth(640);
		help_bottom_frame.invalidate();
		help_bottom_frame.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				
			}});

		
		close_btn = (Button)findViewById(R.id.close_btn);
		close_btn.getLayoutParams().height =LayoutParamUtils.getViewHeight(80);
		close_btn.getLayoutParams().width = LayoutParamUtils.getViewWidth(200);
		close_btn.invalidate();
		
		SharedPreferences sharedPreferences = getSharedPreferences("footmarkhelp",Activity.MODE_PRIVATE);
		// The flag is stored per user under the key userid + "-isclose" in the "footmarkhelp"
		// preferences, so each account dismisses the help separately.
		ishelpclose = sharedPreferences.getBoolean(userid+"-isclose", false);
		if(ishelpclose){
			map_mengceng.setVisibility(View.INVISIBLE);
			help_bottom_frame.setVisibility(View.INVISIBLE);
		}else{
			// The help layers fade in only while the flag is unset; otherwise they start out
			// hidden.
			map_mengceng.startAnimation(alphaIn);
			help_bottom_frame.startAnimation(alphaIn);
		}
		
		close_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				map_mengceng.setVisibility(View.INVISIBLE);
				help_bottom_frame.setVisibility(View.INVISIBLE);
				// Hides both help layers at once and persists the dismissal through PreferenceUtil
				// for this user.
				PreferenceUtil.saveFootMarkHelpIsClose(userid);
			}
		});
		
		// 时间轴
		footlineLayout = (LinearLayout) findViewById(R.id.footlineLayout);
		footmarklineTxt = (TextView) findViewById(R.id.footmarklineTxt);
		footmarklineTxt.setTextColor(Color.parseColor("#808080"));
		
		previousBtn = (Button) findViewById(R.id.previousBtn);
		LayoutParamUtils.getMiddleBtnParmas(FootMarkActivity.this);
		
		titleTxt = (TextView) findViewById(R.id.titleTxt);
		previousBtn = (Button) findViewById(R.id.previousBtn);
		previousBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		// mapView must be assigned before the thread starts, because the handler skips the layout
		// work while it is null.
		mapView = (MapView) findViewById(R.id.footmark_map_view);

		// The network call runs off the main thread; its result comes back through the handler as
		// LOAD_DATA.
		new requestThread().start();
	}

	/**
	 * 获取足迹分页实体
	 */
	private void initRequest() {
		// Runs on requestThread, so it only fills fields and posts messages and never touches
		// views.
		Gson gson = new Gson();
		params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("userid", userid));
		if (otherid != null) {
			params.add(new BasicNameValuePair("otherid", otherid));
		}
		String resultStr = HttpFormUtil.postUrl("myFootMarkMain", params, "get");
		myfootmarkpageVO = gson.fromJson(resultStr, MyFootMarkPageVO.class);
		// A null page or missing lastphoto posts SHOW_NO_FOOTMARK and returns, but run() still
		// sends LOAD_DATA afterwards, so the layout is built with all bounds left at 0.
		if (myfootmarkpageVO == null || myfootmarkpageVO.lastphoto == null) {
			handler.sendEmptyMessage(SHOW_NO_FOOTMARK);
			return;
		}
		for (photoVO v : myfootmarkpageVO.list) {
			// Degrees are scaled to microdegrees for GeoPoint, e.g. lat 31.23 becomes 31230000.
			Double geo_lat = v.lat * 1E6;
			double geo_logtitude = v.lng * 1E6;
			// Entries at a zero latitude or longitude, or with a nonzero albumid, are left out of
			// the bounding box.
			if (geo_lat != 0 && geo_logtitude != 0 && v.albumid == 0) {
				int geo_latitude = geo_lat.intValue();
				int geo_longtitude = (int) geo_logtitude;
				// Zero marks a bound as unset, so the first accepted point seeds both min and max;
				// a real zero coordinate cannot reach here because of the filter above.
				if (minLat == 0) {
					minLat = geo_latitude;
					maxLat = geo_latitude;
				}
				if (minLon == 0) {
					minLon = geo_longtitude;
					maxLon = geo_longtitude;
				}
				// Example: accepted latitudes 31230000 and 39900000 leave minLat 31230000 and
				// maxLat 39900000.
				maxLat = Math.max(geo_latitude, maxLat);
				minLat = Math.min(geo_latitude, minLat);
				maxLon = Math.max(geo_longtitude, maxLon);
				minLon = Math.min(geo_longtitude, minLon);
			}
		}

	}

	private static final int SHOW_RESUME = 96;
	private static final int SHOW_NO_FOOTMARK = 0;

	/**
	 * On each finger lift this hides the bubble and compares the zoom against the level recorded
	 * at the first lift; SHOW_RESUME is handled as a no-op. The event is always passed on, so the
	 * map still pans and zooms.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_UP: {
			if (null != popView && popView.isShown()) {
				popView.setVisibility(View.GONE);
			}
			if (oldZoomLevel == -1) {
				oldZoomLevel = mapView.getZoomLevel();
			}
			if (oldZoomLevel != mapView.getZoomLevel()) {
				handler.sendEmptyMessage(SHOW_RESUME);
			}
		}
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Called on the main thread from the LOAD_DATA message. Order matters: init() must set
	 * mapController before initLocation() uses it, and popView must exist before a pin can be
	 * tapped.
	 */
	private void initLayout() {
		if (myfootmarkpageVO == null) {
			GlobalUtil.shortToast(context, "没有足迹...");
		}
		// The timeline text turns white once the data has loaded, having started grey in onCreate.
		footmarklineTxt.setTextColor(Color.parseColor("#ffffff"));
		footlineLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(FootMarkActivity.this, FootMarkTimeLineActivity.class);
				intent.putExtra("otherid", otherid);
				startActivity(intent);
			}
		});
		previousBtn = (Button) findViewById(R.id.previousBtn);
		previousBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		initOverlayItem();
		init();
		initPopview();
		initLocation();
		initOverlay();
	}

	private void init() {
		mapView.setClickable(true);
		mapView.setEnabled(true);
		mapView.setBuiltInZoomControls(true);
		mapController = mapView.getController();
		ZoomControls zommcontrols = new ZoomControls(this);
		zommcontrols.setOnZoomInClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

			}
		});
	}

	/**
	 * The center comes from MapUtil using the bounding box. A single entry gets a fixed zoom of 8
	 * around that center. Otherwise zoomToSpan fits the box, e.g. latitudes 31230000 to 39900000
	 * give a span of 8670000.
	 */
	private void initLocation() {
		mapView.preLoad();
		geoPoint = MapUtil.countCenterPoint(Double.valueOf(maxLon), Double.valueOf(maxLat),
		Double.valueOf(minLon), Double.valueOf(minLat));
		if (myfootmarkpageVO != null && myfootmarkpageVO.list!=null && myfootmarkpageVO.list.size() == 1) {
			mapController.setCenter(geoPoint);
			mapController.animateTo(geoPoint);
			mapController.setZoom(8);
		} else {
			mapController.zoomToSpan(Math.abs(maxLat - minLat), Math.abs(maxLon - minLon));
			mapController.animateTo(new GeoPoint((maxLat + minLat) / 2, (maxLon + minLon) / 2));
			mapController.setCenter(geoPoint);
		}

		// The count covers every list entry, including those without coordinates, and is also
		// written into the shared Global.userInfo.
		if (myfootmarkpageVO != null && myfootmarkpageVO.list != null) {
			Global.userInfo.placeNum = myfootmarkpageVO.list.size();
			titleTxt.setText("到过" + Global.userInfo.placeNum + "个地区");
		}
	}
	
	private void initOverlay() {
		// Location and compass updates start here; onPause and onResume then switch location
		// updates off and on.
		myLocationOverlay = new MyLocationOverlay(this, mapView);
		myLocationOverlay.enableCompass();
		myLocationOverlay.enableMyLocation();
	}

	private void initOverlayItem() {
		Drawable marker = getResources().getDrawable(R.drawable.ico_map_pin);
		marker.setBounds(0, 0, marker.getIntrinsicWidth(),
		marker.getIntrinsicHeight());
		if (myfootmarkpageVO != null) {
			mapView.getOverlays().add(
			new FootMarkMapItemizedOverlay(marker, this, myfootmarkpageVO,
			nickname, otherid, userid, other_nickname));
		}
	}

	private void initPopview() {
		// The bubble is added to the map with no geo point and stays hidden until onTap sets its
		// point and shows it.
		popView = super.getLayoutInflater().inflate(R.layout.footmark_mapview_pop_layout, null);
		mapView.addView(popView, new MapView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, null, MapView.LayoutParams.BOTTOM_CENTER));
		popView.setVisibility(View.GONE);

		
	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog result = null;
		ProgressDialog dialog = null;
		switch (id) {
			case DIALOG_GET_AREA_LIST: {
				dialog = ProgressDialog.show(context, "", "获取信息中...", true);
				result = dialog;
				break;
			}
			default:
				break;
		}
		return result;
	}

	/**
	 * 处理线程
	 */
	private final Handler handler = new Handler(Looper.myLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case LOAD_DATA: {
					// After onDestroy sets mapView to null, a late LOAD_DATA is dropped instead of
					// building the layout on a destroyed activity.
					if (mapView == null) {
						break;
					}
					initLayout();
					requestThread.interrupted();
					break;
				}

				case SHOW_RESUME: {
					break;
				}
				case SHOW_NO_FOOTMARK: {
					GlobalUtil.shortToast(FootMarkActivity.this, "你还没有上传过照片!");
					break;
				}
			}
			super.handleMessage(msg);
		}
	};

	class requestThread extends Thread {

		@Override
		public void run() {
			initRequest();
			handler.sendEmptyMessage(LOAD_DATA);
			super.run();
		}
	}

	class CompanyLocationOverlay extends Overlay {
		private com.google.android.maps.GeoPoint geoPointTemp = null;
		private String positionName = null;

		public void setGeoPoint(GeoPoint geoPoint) {
			this.geoPointTemp = geoPoint;
		}

		public void setPositionName(String positionName) {
			this.positionName = positionName;
		}

		@Override
		public void draw(Canvas canvas, MapView mapv, boolean shadow) {
			super.draw(canvas, mapv, shadow);
		}
	}

	@Override
	protected void onResume() {
		if (myLocationOverlay != null) {
			myLocationOverlay.enableMyLocation();
		}
		super.onResume();
	}

	@Override
	protected void onPause() {
		if (myLocationOverlay != null) {
			myLocationOverlay.disableMyLocation();
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Nulling mapView makes the handler's null check stop any layout that arrives after
		// destruction.
		mapView = null;
		myLocationOverlay = null;
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	public MapController mapController;
	public MapView mapView;
	// 正在定位的POP层
	public View popView;
	private List<NameValuePair> params;
	private MyLocationOverlay myLocationOverlay;
	private GeoPoint geoPoint;
	/**
	 * Both constants are 100, but one is a handler message code and the other a dialog id, so they
	 * never meet.
	 */
	private static final int LOAD_DATA = 100;
	private static final int DIALOG_GET_AREA_LIST = 100;

	/**
	 * Bounding box of the accepted points in microdegrees; 0 means not yet set.
	 */
	private int minLon = 0;
	private int minLat = 0;
	private int maxLon = 0;
	private int maxLat = 0;
	private View mapPopView;

	private final ItemizedOverlay.OnFocusChangeListener onFocusChangeListener = new ItemizedOverlay.OnFocusChangeListener() {
		public void onFocusChanged(ItemizedOverlay overlay, OverlayItem newFocus) {
			if (mapPopView != null) {
				mapPopView.setVisibility(View.GONE);
			}
			if (newFocus != null) {
				com.google.android.maps.MapView.LayoutParams geoLP = (com.google.android.maps.MapView.LayoutParams) mapPopView.getLayoutParams();
				geoLP.point = newFocus.getPoint();
				TextView title = (TextView) mapPopView.findViewById(R.id.map_bubbleTitle);
				title.setText(newFocus.getTitle());
				title.setGravity(Gravity.CENTER_VERTICAL);
				TextView detail = (TextView) mapPopView.findViewById(R.id.map_bubbleText);
				// An empty or missing snippet hides the detail line, so the bubble shows only its
				// title.
				if (newFocus.getSnippet() == null || newFocus.getSnippet().length() == 0) {
					detail.setVisibility(View.GONE);
				} else {
					detail.setVisibility(View.VISIBLE);
					detail.setText(newFocus.getSnippet());
				}
				mapView.updateViewLayout(mapPopView, geoLP);
				mapPopView.setVisibility(View.VISIBLE);
			}
		}
	};
}
