/*
 * Shows either one photo location or a date-ordered trail of photo locations on a map, offers
 * directions from the device's position to a chosen point, and lets a visitor register, log in, or
 * log in through Weibo. onCreate reads the intent's microdegree point and photo list and fills
 * geoPointList and the min/max bounds. It then wires the layout, controller, overlays, centre and
 * pins in a fixed order. Pin taps set mSelectLat/mSelectLng through a callback, and finger lifts
 * outside the route button clear them. The Weibo path runs from the SSO handler through
 * AuthDialogListener and a profile request to sinaLoginThread, whose results return to the UI
 * thread through handerSinaLogin.
 */
package com.pelrotix.apps.ui.activity.demo;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomControls;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;
import com.google.gson.Gson;
import com.pelrotix.apps.base.Global;
import com.pelrotix.apps.bean.LoginVO;
import com.pelrotix.apps.bean.MapInfoVO;
import com.pelrotix.apps.bean.NewUserRegVO;
import com.pelrotix.apps.bean.ResultVO;
import com.pelrotix.apps.bean.SinaUserVO;
import com.pelrotix.apps.bean.photoListVO;
import com.pelrotix.apps.bean.photoVO;
import com.pelrotix.apps.ui.activity.LoginActivity;
import com.pelrotix.apps.ui.activity.NewUserRegActivity;
import com.pelrotix.apps.ui.activity.R;
import com.pelrotix.apps.ui.interfaces.onMapTopCallback;
import com.pelrotix.apps.ui.view.MenuDialogView;
import com.pelrotix.apps.utils.BussinessUtil;
import com.pelrotix.apps.utils.DeviceUtil;
import com.pelrotix.apps.utils.GlobalUtil;
import com.pelrotix.apps.utils.HttpFormUtil;
import com.pelrotix.apps.utils.LayoutParamUtils;
import com.pelrotix.apps.utils.LogUtil;
import com.pelrotix.apps.utils.MapUtil;
import com.pelrotix.apps.utils.NetworkUtil;
import com.pelrotix.apps.utils.PreferenceUtil;
import com.pelrotix.apps.utils.TimeUtil;
import com.umeng.analytics.MobclickAgent;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.api.UsersAPI;
import com.weibo.sdk.android.net.RequestListener;
import com.weibo.sdk.android.sso.SsoHandler;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class PhotoToMap extends MapActivity {
	public MapView mapView; // 地图视图
	private photoListVO photoListVO;
	/**
	 * Only the photos that produced a point, kept in the same order as their points so that pin i
	 * maps to photo i.
	 */
	private photoListVO photoListPointVO;
	/**
	 * Microdegree points: first the intent's own point when it is not (0,0), then each photo that
	 * has coordinates and albumid 0, in create-date order.
	 */
	private List<GeoPoint> geoPointList = new ArrayList<GeoPoint>();
	private List<OverlayItem> GeoList = new ArrayList<OverlayItem>();

	public MapUtil myUtil; // 地图的工具类
	public MapController mapController; // 管理和控制 MapView 的对象,它管理平移，缩放控制和动画
	private GeoPoint geoCenterPoint; // 设置地图中心点坐标
	private TextView photo_to_map_Text;
	private Button homeBtn;
	private Button previousBtn;
	public View popView;
	private View mapPopView;
	private Button searchPath; // 查看路径的button
	private TextView bottom_text;
	private List<Overlay> list; // 管理图层
	private CompanyLocationOverlay companyLocationOverlay;
	/**
	 * Both are in microdegrees (degrees times 1E6), as passed in the intent; 0 for both means no
	 * single point was given.
	 */
	private int latitude = 0;// 获取传递过来的纬度
	private int longitude = 0; // 获取传递过来的经度
	/**
	 * Selected destination in degrees; when both are at or below zero nothing is selected and the
	 * route button does nothing.
	 */
	private double mSelectLat = 0; // 选中点的纬度
	private double mSelectLng = 0; // 选中点的经度
	private double myLatitude;// 实测获取当前位置的纬度
	private double myLongitude;// 实测获取当前所在位置的经度
	private double distance = 0; // 计算两点之间的距离
	MyLocationOverlay myLocationOverlay;
	/**
	 * Set once the intent carries a non-empty photo list; it switches the popup, the pin callback
	 * and the header text.
	 */
	private boolean isMultiPoint = false;

	private FrameLayout frame_top;
	private String userid;
	private String photoid;
	// 记录地图上的所有点，min,max，便于建立缩放级别
	private int minLon = 0;
	private int minLat = 0;
	private int maxLon = 0;
	private int maxLat = 0;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.photo_to_demo_map); // 加载地图管理的布局文件
		if (!NetworkUtil.isNetworkAvailable(PhotoToMap.this)) {
			GlobalUtil.shortToast(this, "网络连接错误,请检查是否联网");
		}
		// The Weibo instance must exist before the menu's third item builds an SsoHandler from it.
		mWeibo = Weibo.getInstance("YOUR_WEIBO_APP_KEY",
				"https://api.weibo.com/oauth2/default.html");
		mapView = (MapView) findViewById(R.id.photo_map_view);

		frame_top = (FrameLayout) findViewById(R.id.top);
		frame_top.getLayoutParams().height = LayoutParamUtils
				.getTopTitleHeight();
		frame_top.getLayoutParams().width = LayoutParamUtils.getTopTitleWidth();
		frame_top.invalidate();
		LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
		MapUtil mapUtil = new MapUtil(locationManager, this);
		// getExtras() is dereferenced directly, so the starting intent must carry extras; missing
		// keys read as 0 or null.
		this.latitude = getIntent().getExtras().getInt("lat");
		this.longitude = getIntent().getExtras().getInt("lng");
		this.userid = getIntent().getExtras().getString("userid");
		this.photoid = getIntent().getExtras().getString("photoid");

		// 获取传递过来的photoList的集合数据
		photoListVO = (photoListVO) getIntent().getExtras().get("points");
		// Display metrics are filled before CreateCustomMenuDialog, which reads the screen height
		// from them.
		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		CreateCustomMenuDialog();// 浮动物窗口初始化
		if (latitude != 0 || longitude != 0) {
			geoPointList.add(new GeoPoint(latitude, longitude)); // 添加点的GeoPoint
		}

		if (photoListVO != null && photoListVO.photoList != null
				&& photoListVO.photoList.size() > 0) {

			// 存在集合就代表是多点图层
			isMultiPoint = true;
			photoListPointVO = new photoListVO();
			photoListPointVO.photoList = new ArrayList<photoVO>();
			// Sorting ascending by create date makes the trail run from oldest to newest and puts
			// the oldest photo at index 0 for the header text.
			Collections.sort(photoListVO.photoList, new Comparator<photoVO>() {
				@Override
				public int compare(photoVO o1, photoVO o2) {
					return o1.getCreate_date() < o2.getCreate_date() ? -1
							: (o1.getCreate_date() > o2.getCreate_date() ? 1
									: 0);
				}
			});
			for (photoVO photoVO : photoListVO.photoList) {
				// Scaling to microdegrees, e.g. 116.5 becomes 116,500,000; intValue() then
				// truncates any fraction below a microdegree.
				Double lat = photoVO.lat * 1e6;
				Double lng = photoVO.lng * 1e6;
				// Photos with a zero coordinate or a non-zero albumid are skipped, so they get no
				// pin and no entry in photoListPointVO.
				if (lat != 0 && lng != 0 && photoVO.albumid == 0) {
					int latInt = lat.intValue();
					int lngInt = lng.intValue();
					// A bound of 0 is read as not yet set, so the first valid photo seeds all four
					// bounds before Math.min/max widen them.
					if (minLat == 0) {
						minLat = latInt;
					}
					if (minLon == 0) {
						minLon = lngInt;
					}
					if (maxLat == 0) {
						maxLat = latInt;
					}
					if (maxLon == 0) {
						maxLon = lngInt;
					}

					geoPointList.add(new GeoPoint(latInt, lngInt));
					photoListPointVO.photoList.add(photoVO);
					maxLat = Math.max(latInt, maxLat);
					minLat = Math.min(latInt, minLat);
					maxLon = Math.max(lngInt, maxLon);
					minLon = Math.min(lngInt, minLon);
				}
			}
			LogUtil.print("maxLon:" + maxLon + "  minLon:" + minLon
					+ "   maxLat:" + maxLat + "  minLat:" + minLat);
		}

		if (isMultiPoint) {
			// 处理多点的底部弹出框
			initPopview();
		}
		// The order matters: initLayout binds photo_to_map_Text, which is used below. init creates
		// mapController and the overlay list, which initLocation and initOverlayItem use.
		// initOverlayItem also needs menuDialog from CreateCustomMenuDialog.
		initLayout();
		init(); // 初始地图管理控件
		initOverlay(); // 初始化管理图层的对象和他的方法
		initLocation(); // 初始化位置
		initOverlayItem(); // 初始化图层中的每一个点

		MapInfoVO myLatLngVO = new MapInfoVO();

		myLatLngVO = mapUtil.NetworkGet(getApplicationContext());
		myLatitude = myLatLngVO.getLat();
		myLongitude = myLatLngVO.getLng();
		// The selection starts at the intent's point converted back to degrees; in multi-point
		// mode without an intent point it is 0,0 until a pin is tapped.
		mSelectLat = latitude / 1E6;
		mSelectLng = longitude / 1E6;
		distance = MapUtil.D_jw(myLatitude, myLongitude, mSelectLat, mSelectLng);

		// Locale.US fixes the decimal separator to a dot so that parseDouble can read the result,
		// e.g. 3.14159 formats as 3.14 and 0.5 as .50, which parses back to 0.5.
		DecimalFormat df = new DecimalFormat("##.00", new DecimalFormatSymbols(Locale.US));
		distance = Double.parseDouble(df.format(distance)); // 保留小数位
		searchPath = (Button) findViewById(R.id.searchPath);
		// The route button gets its listener only when a device position was found; otherwise
		// tapping it does nothing.
		if (myLatitude != 0 && myLongitude != 0) { // 获取到你的位置信息

			if (isMultiPoint) {
				// The multi-point header shows the date of the oldest photo, which is index 0
				// after sorting; the single-point header shows the rounded distance, labelled in
				// kilometres.
				photo_to_map_Text.setText(TimeUtil
						.getDateTime(photoListVO.photoList.get(0).create_date)
						+ " 足迹");
			} else {
				photo_to_map_Text.setText("您距此处约" + distance + "公里");
			}
			// 如果没有经纬度就置灰按钮
			if (mSelectLat <= 0 && mSelectLng <= 0) {
				searchPath.setTextColor(Color.GRAY);
			}
			searchPath.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (mSelectLat <= 0 && mSelectLng <= 0) {
					} else {
						String uri;
						// Both URIs carry the device position as saddr and the selection as daddr.
						// They differ only in the dirflg value: d when the distance is above 5 and
						// w otherwise, so a distance of 5.00 takes the w branch.
						if (distance > 5) {
							uri = "http://ditu.google.cn/maps?"
									+ "f=d&source=s_d" + "&saddr=" + myLatitude
									+ "," + myLongitude + "" + "&daddr="
									+ mSelectLat + "," + mSelectLng
									+ "&hl=zh&t=m&dirflg=d";
						} else {
							uri = "http://ditu.google.cn/maps?"
									+ "f=d&source=s_d" + "&saddr=" + myLatitude
									+ "," + myLongitude + "" + "&daddr="
									+ mSelectLat + "," + mSelectLng
									+ "&hl=zh&t=m&dirflg=w";
						}
						LogUtil.print("查找目标点：" + uri);
						Intent intentMap = new Intent("android.intent.action.VIEW",
								Uri.parse(uri));
						intentMap.addFlags(0);
						// Naming the maps app's activity by class makes startActivity throw when
						// that app is absent, and the catch turns this into a toast.
						intentMap.setClassName("com.google.android.apps.maps",
								"com.google.android.maps.MapsActivity");
						try {
							startActivity(intentMap);
						} catch (Exception e) {
							Toast.makeText(getApplicationContext(),
									R.string.no_have_googlemapApp,
									Toast.LENGTH_LONG).show();
						}
					}
				}
			});

		} else {
			photo_to_map_Text.setText("未获得到你的位置信息");
		}

	}

	/**
	 * Starts the system search UI with an app-data bundle and returns false.
	 */
	public boolean onSearchRequested() {
		Bundle appData = new Bundle();
		appData.putString("key", "your word"); // 这是你想传给搜索的原始数据
		startSearch(null, true, appData, false);
		return false;
	}

	/**
	 * 触摸屏幕
	 */

	private int index = -1;
	private int oldZoomLevel = -1;

	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_UP) {
			// isPressed is checked because this runs before the button handles its own ACTION_UP.
			// Hiding the popup and zeroing the selection here would otherwise clear
			// mSelectLat/mSelectLng before the route click reads them.
			if (popView != null && popView.isShown() && searchPath.isPressed() != true) {
				popView.setVisibility(View.GONE);
				if (isMultiPoint) {
					mSelectLat = 0;
					mSelectLng = 0;
					searchPath.setTextColor(Color.GRAY);
				}
			}
			// Records the zoom level at the first finger lift only; later lifts leave it
			// unchanged.
			if (oldZoomLevel == -1) {
				// 初始级别

				oldZoomLevel = mapView.getZoomLevel();
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	private void init() {
		mapView.setClickable(true); // 设置地图是否可以点击
		mapView.setEnabled(true); // 设置能否输入事件
		mapView.setBuiltInZoomControls(true);
		mapController = mapView.getController(); // 使用图层的控制器
		list = mapView.getOverlays();
		companyLocationOverlay = new CompanyLocationOverlay(); // 图层控制
		new ZoomControls(this);
	}

	private void initOverlayItem() {
		// Bounds must be set before the overlay draws the drawable; here they span its intrinsic
		// size from the top-left corner.
		Drawable marker = getResources().getDrawable(R.drawable.ico_map_pin); // 得到需要标在地图上的资源
		marker.setBounds(0, 0, marker.getIntrinsicWidth(),
				marker.getIntrinsicHeight()); // 为maker定义位置和边界
		mapView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			}
		});

		// With an intent point and three photo points, geoPointList has four entries and
		// subList(1, 4) drops the intent point; without an intent point it is subList(0, 3).
		if (isMultiPoint) {
			// Pin i opens photo i: the photos with a point, and their points (after the intent's).
			mapView.getOverlays().add(
					new PhotoInfoMapItemizedOverlay(marker, this, geoPointList.subList(geoPointList.size() - photoListPointVO.photoList.size(), geoPointList.size()),
							photoListPointVO.photoList,
							new onMapTopCallback() {
								@Override
								public void onTop(final double lat,
										final double lng) {
									// A pin counts as a destination only when both coordinates are
									// positive; the button turns white to show it can be used.
									if (lat > 0 && lng > 0) {
										searchPath.setTextColor(Color
												.parseColor("#ffffff"));
										mSelectLat = lat;
										mSelectLng = lng;
									}
								}
							}, menuDialog));
		} else {
			mapView.getOverlays().add(
					new PhotoInfoMapItemizedOverlay(marker, this, geoPointList,
							menuDialog));
		}
	}

	private void initLocation() {
		mapView.preLoad();
		// With no intent point the centre comes from the photo bounds; if there are also no
		// photos, geoCenterPoint stays null.
		if (latitude == 0 && longitude == 0) {
			// 来自集合点
			if (photoListVO != null && photoListVO.photoList != null
					&& photoListVO.photoList.size() > 0) {
				geoCenterPoint = MapUtil.countCenterPoint(new Double(maxLon),
						new Double(maxLat), new Double(minLon), new Double(
								minLat));
			}
		} else {
			// The last point is the intent's point when there are no photo points; otherwise it is
			// the newest photo point, since photos are appended after the intent point in date
			// order.
			geoCenterPoint = geoPointList.get(geoPointList.size() - 1);
			// 来自单点
		}
		// 地图的缩放级别

		mapController.zoomToSpan(Math.abs(maxLat - minLat),
				Math.abs(maxLon - minLon));
		// The span and the midpoint come from the bounds, e.g. latitudes 39,850,000 to 39,950,000
		// give a span of 100,000 and a midpoint of 39,900,000; with no photos both spans and the
		// midpoint are 0.
		mapController.animateTo(new GeoPoint((maxLat + minLat) / 2, (maxLon
				+ minLon) / 2));
		// setCenter runs last, so geoCenterPoint, not the midpoint of the bounds, sets the final
		// centre.
		mapController.setCenter(geoCenterPoint);
	}

	private void initOverlay() {
		myLocationOverlay = new MyLocationOverlay(this, mapView);
		// Location updates stay on until back, the home or previous button, or onStop turns them
		// off.
		myLocationOverlay.enableMyLocation();
	}

	/**
	 * draw only delegates to the base Overlay; the point and name set here are not read by it.
	 */
	class CompanyLocationOverlay extends Overlay {

		private GeoPoint geoPointTemp = null; // 地理坐标点
		private String positionName = null; // 表示位置名称

		public void setGeoPoint(GeoPoint value) {
			this.geoPointTemp = value;
		}

		public void setPositionName(String value) {
			this.positionName = value;
		}

		public void draw(Canvas canvas, MapView mapView,
				boolean shadow) {
			super.draw(canvas, mapView, shadow);
		}

	}

	/**
	 * Back without key repeat stops location updates before finishing; every key returns false, so
	 * none is reported as consumed.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			if (myLocationOverlay != null) {
				myLocationOverlay.disableMyLocation();
			}
			this.finish();
		}
		return false;
	}

	private void initLayout() {
		photo_to_map_Text = (TextView) findViewById(R.id.photo_to_map_txt);
		// 布局初始化
		LayoutParamUtils.getMiddleBtnParmas(this);
		// Sizes come from LayoutParamUtils getters, read after the matching params call just
		// above; the back buttons below follow the same order.
		bottom_text = (TextView) findViewById(R.id.bottom_text);
		bottom_text.getLayoutParams().height = LayoutParamUtils
				.getMiddleBtnHeight();
		bottom_text.getLayoutParams().width = LayoutParamUtils
				.getMiddleBtnWidth();
		bottom_text.invalidate();

		LayoutParamUtils.getBackBtnParmas(this);
		homeBtn = (Button) findViewById(R.id.homeBtn);
		homeBtn.getLayoutParams().height = LayoutParamUtils.getBackBtnHeight();
		homeBtn.getLayoutParams().width = LayoutParamUtils.getBackBtnWidth();
		homeBtn.invalidate();
		previousBtn = (Button) findViewById(R.id.previousBtn);
		previousBtn.getLayoutParams().height = LayoutParamUtils
				.getBackBtnHeight();
		previousBtn.getLayoutParams().width = LayoutParamUtils.getBackBtnWidth();
		previousBtn.invalidate();
		// Home and previous act the same: each finishes this screen and stops location updates.
		homeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				PhotoToMap.this.finish();
				if (myLocationOverlay != null) {
					myLocationOverlay.disableMyLocation();
				}
			}
		});
		previousBtn = (Button) findViewById(R.id.previousBtn);
		previousBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				PhotoToMap.this.finish();
				if (myLocationOverlay != null) {
					myLocationOverlay.disableMyLocation();
				}
			}
		});
	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	private void initPopview() {
		// The popup is anchored to the bottom centre of the map with no GeoPoint and starts
		// hidden; dispatchTouchEvent hides it again on any finger lift outside the route button.
		popView = super.getLayoutInflater().inflate(
				R.layout.multi_phototomap_pop_layout, null);
		// 全景页面的popView对象

		mapView.addView(popView, new MapView.LayoutParams(
				MapView.LayoutParams.WRAP_CONTENT,
				MapView.LayoutParams.WRAP_CONTENT, null,
				MapView.LayoutParams.BOTTOM_CENTER));
		popView.setVisibility(View.GONE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Analytics session tracking; each onResume call is paired with the onPause call below.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LogUtil.print("onDestroy", "demo 地图页 销毁释放");
	}

	private MenuDialogView menuDialog;
	private DisplayMetrics dm = null;
	/**
	 * The item order fixes the indexes handled in CreateCustomMenuDialog: 0 register, 1 login, 2
	 * Weibo login, 3 cancel.
	 */
	String[] menuItems = { "账号注册", "登录", "使用新浪微博登录", "取消" };

	private void CreateCustomMenuDialog() {

		menuDialog = (MenuDialogView) findViewById(R.id.dialogs);

		// The screen height comes from dm, so this must run after onCreate reads the display
		// metrics.
		MenuDialogView.screenH = dm.heightPixels;
		menuDialog.setMessage("注册即可拥有自己的相片日记", "#ffffff", 14);
		menuDialog.onItemClickListener(new MenuDialogView.BtnClickLinear() {
			@Override
			public void btnclicklistener(int m) {

				switch (m) {
					case 0:
						// 调用注册处理
						startActivity(new Intent(PhotoToMap.this,
								NewUserRegActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
						PhotoToMap.this.finish();
						break;
					case 1:
						// 使用登陆处理
						startActivity(new Intent(PhotoToMap.this,
								LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
						PhotoToMap.this.finish();
						break;
					case 2:// 使用第三方登陆
						// The sync manager is created before CookieManager is used, and all
						// WebView cookies are removed so that authorization starts without earlier
						// session cookies.
						CookieSyncManager.createInstance(PhotoToMap.this);
						CookieManager cookieManager = CookieManager.getInstance();
						cookieManager.removeAllCookie();
						// The handler is kept in a field because onActivityResult must forward the
						// SSO result to it.
						mSsoHandler = new SsoHandler(PhotoToMap.this, mWeibo);
						mSsoHandler.authorize(new AuthDialogListener());
						break;
					case 3:
						menuDialog.disMissMyDialog();
						break;
					default:
						break;
				}

			}

		});
		menuDialog.setItem(menuItems);
	}

	private Weibo mWeibo;

	private String u_token;
	private LoginVO vo;
	private ProgressDialog mProgressDialog;
	private String token;
	private String expires_in;
	private String sex;
	private String iconUrl;
	private String intro;
	private String weiboname;
	private String type;
	private String day;

	SsoHandler mSsoHandler;
	private UsersAPI userapi;

	/**
	 * Receives the Weibo authorization result; on success it stores the token, expiry and uid in
	 * the fields that sinaLoginThread later sends.
	 */
	class AuthDialogListener implements WeiboAuthListener {

		@Override
		public void onComplete(Bundle values) {
			token = values.getString("access_token");
			expires_in = values.getString("expires_in");
			uid = values.getString("uid");
			Oauth2AccessToken accessToken = new Oauth2AccessToken(token,
					expires_in);
			if (accessToken.isSessionValid()) {
				try {
					Class.forName("com.weibo.sdk.android.api.WeiboAPI");
				} catch (ClassNotFoundException e) {

					Toast.makeText(PhotoToMap.this,
							"com.weibo.sdk.android.api.WeiboAPI not found",
							Toast.LENGTH_LONG).show();

				}
				Toast.makeText(PhotoToMap.this, "认证成功", Toast.LENGTH_SHORT)
						.show();
				userapi = new UsersAPI(accessToken);
				// uid must parse as a long here; the profile response then fills the sex, avatar,
				// name and intro fields used by the new-user request.
				userapi.show(Long.parseLong(uid), new RequestListener() {
					// Request errors and IO failures show nothing; no progress dialog has been
					// shown at that point.
					@Override
					public void onError(WeiboException arg0) {

					}

					@Override
					public void onIOException(IOException arg0) {

					}

					@Override
					public void onComplete(String arg0) {
						Gson gson = new Gson();
						SinaUserVO mSinaUserVO = gson.fromJson(arg0,
								SinaUserVO.class);
						if (mSinaUserVO != null) {
							sex = mSinaUserVO.getGender();
							iconUrl = mSinaUserVO.getProfile_image_url();
							weiboname = mSinaUserVO.getScreen_name();
							intro = mSinaUserVO.getDescription();
							// The thread is created before the dialog so that the dialog's cancel
							// listener can flag it. Cancelling does not stop a request in flight;
							// it only makes the thread return once the pending response arrives.
							final sinaLoginThread loginThread = new sinaLoginThread();
							// 微博登录
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									// The dialog is built through runOnUiThread because this
									// response callback may arrive off the UI thread.
									mProgressDialog = new ProgressDialog(
											PhotoToMap.this);
									mProgressDialog.setMessage("正在登录...");
									mProgressDialog.show();
									mProgressDialog
											.setOnCancelListener(new DialogInterface.OnCancelListener() {
												@Override
												public void onCancel(
														DialogInterface dialog) {
													loginThread.cancelled = true;
												}
											});
								}
							});
							loginThread.start();
						}
					}
				});
			}
		}

		@Override
		public void onError(WeiboDialogError e) {
			Toast.makeText(getApplicationContext(),
					"Auth error : " + e.getMessage(), Toast.LENGTH_LONG).show();
		}

		@Override
		public void onCancel() {
			Toast.makeText(getApplicationContext(), "Auth cancel",
					Toast.LENGTH_LONG).show();
		}

		@Override
		public void onWeiboException(WeiboException e) {
			Toast.makeText(getApplicationContext(),
					"Auth exception : " + e.getMessage(), Toast.LENGTH_LONG)
					.show();
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Without this forwarding the SSO result never reaches AuthDialogListener.
		if (mSsoHandler != null) {
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}

	}

	@Override
	protected void onStop() {
		super.onStop();
		// Stops location updates whenever the screen is no longer visible.
		if (myLocationOverlay != null) {
			myLocationOverlay.disableMyLocation();
		}
	}

	class sinaLoginThread extends Thread {
		/**
		 * volatile because the UI thread's cancel listener writes it while this thread reads it.
		 */
		volatile boolean cancelled = false;

		@Override
		public void run() {
			// Asks the server by weibo_id whether the account exists. State -1 fails, 0 logs in an
			// existing account, 1 creates an account from the Weibo profile, and any other state
			// does nothing.
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			Gson gson = new Gson();
			params.add(new BasicNameValuePair("weibo_id", uid));
			String result = HttpFormUtil.postUrl("weiboCheck", params, "get");
			// After a cancel the result is dropped and no message or toast follows.
			if (cancelled) {
				return;
			}
			ResultVO mResultVO = gson.fromJson(result, ResultVO.class);
			// A null parse, e.g. from an empty or null response, is reported as failure through
			// message 0.
			if (mResultVO == null) {
				handerSinaLogin.sendEmptyMessage(0);
				return;
			}

			switch (mResultVO.state) {
				case -1:
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							Toast.makeText(PhotoToMap.this, "登录失败", Toast.LENGTH_SHORT)
									.show();
						}
					});
					break;
				case 0:
					List<NameValuePair> params1 = new ArrayList<NameValuePair>();
					params1.add(new BasicNameValuePair("weibo_id", uid));
					params1.add(new BasicNameValuePair("token_key", token));
					params1.add(new BasicNameValuePair("expires_in", expires_in));
					params1.add(new BasicNameValuePair("version",DeviceUtil
							.getLocalVersion(PhotoToMap.this).versionName));
					params1.add(new BasicNameValuePair("mark",DeviceUtil
							.getLocalMacAddress(PhotoToMap.this)));
					params1.add(new BasicNameValuePair("p_version",DeviceUtil
							.getSDKVserionName()));
					params1.add(new BasicNameValuePair("p_state",PhotoToMap.this.getString(R.string.p_state)));
					String json = HttpFormUtil.postUrl("checkLogin", params1,
							"get");
					if (cancelled) {
						return;
					}
					if (TextUtils.isEmpty(json)) {
						handerSinaLogin.sendEmptyMessage(0);
					} else {
						// vo is assigned before the message is sent, so the handler reads the
						// parsed object on the UI thread.
						vo = new LoginVO();
						vo = gson.fromJson(json, LoginVO.class);
						handerSinaLogin.sendEmptyMessage(83);
					}
					break;
				case 1:
					// 未注册用户数据处理
					List<NameValuePair> params2 = new ArrayList<NameValuePair>();
					params2.add(new BasicNameValuePair("weibo_id", uid));
					params2.add(new BasicNameValuePair("token_key", token));
					params2.add(new BasicNameValuePair("expires_in", expires_in));
					params2.add(new BasicNameValuePair("sex", sex));
					params2.add(new BasicNameValuePair("iconUrl", iconUrl));
					params2.add(new BasicNameValuePair("intro", intro));
					params2.add(new BasicNameValuePair("weiboname", weiboname));

					String jsons = HttpFormUtil.postUrl("simplelogin", params2,
							"get");
					if (cancelled) {
						return;
					}
					NewUserRegVO vo = gson.fromJson(jsons, NewUserRegVO.class);
					// Success needs a positive id. The new account's token and profile go into
					// Global and the preferences before the delayed switch to the home screen.
					if (vo != null && vo.getId() > 0) {
						Global.u_token = vo.getU_token();
						Global.userInfo.birthday = "0";
						Global.userInfo.userid = String.valueOf(vo.getId());
						Global.userInfo.id = String.valueOf(vo.getId());
						Global.userInfo.nickname = weiboname;
						Global.userInfo.sex = Integer.valueOf(sex);
						// 账号密码在本地化 保证有数据的读取
						PreferenceUtil.saveUserPwdToShared(PhotoToMap.this, "",
								weiboname, "", String.valueOf(vo.getId()),
								vo.getU_token());
						// 跳转到新注册的用户页面
						handerSinaLogin.sendEmptyMessageDelayed(1, 1000);
					} else {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								Toast.makeText(
										PhotoToMap.this,
										getString(R.string.network_error),
										Toast.LENGTH_SHORT).show();
							}
						});

					}

					break;
			}
		}
	}

	/**
	 * Built with the looper of the thread that constructs the activity, which is the main thread,
	 * so every message is handled on the UI thread: 0 for failure, 1 for a newly registered user,
	 * 83 for an existing-account login result.
	 */
	private final Handler handerSinaLogin = new Handler(Looper.myLooper()) {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

				case 0: // 登陆失败
					if (mProgressDialog != null) {
						mProgressDialog.dismiss();
					}
					GlobalUtil.longToast(PhotoToMap.this, "登录信息有误 请重新登录!");
					// 清空登录数据
					BussinessUtil.offUserInfo();
					break;
				case 1:
					mProgressDialog.dismiss();
					// Case 1 opens MyPhotoHomeActivity from this package, while case 83 names the
					// class in com.pelrotix.apps.ui.activity.
					Intent regIntent = new Intent(PhotoToMap.this,
							MyPhotoHomeActivity.class);
					regIntent.putExtra("userid", Global.userInfo.userid);
					regIntent.putExtra("nickname", Global.userInfo.nickname);
					regIntent.putExtra("isNewUserReg", true);
					Global.isNewUser = true;// 是新用户

					Global.isFromSinaWBReg = true;// 是新浪微博用户注册
					PhotoToMap.this.finish();
					regIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					regIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					// The new-user and Weibo-registration flags are set and the help step is set
					// to 2 before the home screen starts.
					Global.newUserHelpStep = 2;
					PhotoToMap.this.startActivity(regIntent);

					PhotoToMap.this.finish();
					break;

				case 83:
					// 成功 回到首页
					mProgressDialog.dismiss();
					// Only a result of "0" counts as success; putting the constant first also
					// handles a null result.
					if ("0".equals(vo.result)) {
						// 登录成功 跳转到首页
						u_token = vo.u_token;
						Global.u_token = vo.u_token;
						Intent intentLogin = new Intent(PhotoToMap.this,
								com.pelrotix.apps.ui.activity.MyPhotoHomeActivity.class);
						intentLogin.putExtra("userid", vo.user.id);
						intentLogin.putExtra("nickname", vo.user.nickname);
						// Credentials are saved under the email when present, else under the phone
						// number, else with no account name; only the first two are added to the
						// account history.
						if (!TextUtils.isEmpty(vo.user.email)) {
							BussinessUtil.saveUserPwdToShared(vo.user.email,
									vo.user.nickname, vo.user.password,
									vo.user.id, u_token);
							// 将账号存在本地记录中
							BussinessUtil
									.saveUserHistoryAccountShared(vo.user.email);
						} else if (!TextUtils.isEmpty(vo.user.phone_num)) {
							BussinessUtil.saveUserPwdToShared(
									vo.user.phone_num, vo.user.nickname,
									vo.user.password, vo.user.id, u_token);
							BussinessUtil
									.saveUserHistoryAccountShared(vo.user.phone_num);
						} else {
							BussinessUtil.saveUserPwdToShared(null,
									vo.user.nickname, null, vo.user.id, u_token);
						}
						// 获取用户的默认配置信息
						BussinessUtil.getUserConfigInfo(vo.user.id);
						intentLogin.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intentLogin);
						finish();
					} else {
						GlobalUtil.shortToast(PhotoToMap.this, "用户名或密码错误!");
					}
					break;
			}
		};
	};

	/**
	 * Holds "0" until authorization fills it from the returned uid value.
	 */
	private String uid = "0";

}
