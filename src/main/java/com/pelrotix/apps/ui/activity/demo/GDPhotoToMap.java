/*
 * Shows one photo's location, and optionally a list of photo points, on an AMap map, along with
 * the distance from the user's current position. onCreate reads the intent extras and calls
 * initLayout(), which gets the map and, if it is ready, calls setUpMap(). setUpMap() calls
 * drawMarker(), which adds markers, collects positions into latlngList and sets isMultiPoint.
 * onMapLoaded later fits the camera to latlngList. CustomInfoWindowAdapter builds each marker's
 * info window from a raw image resource named after the marker's title and its time snippet.
 */
package com.pelrotix.apps.ui.activity.demo;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.SupportMapFragment;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.google.android.maps.Overlay;
import com.pelrotix.apps.base.Global;
import com.pelrotix.apps.bean.photoListVO;
import com.pelrotix.apps.bean.photoVO;
import com.pelrotix.apps.ui.activity.R;
import com.pelrotix.apps.ui.listener.GDLocationLinstener;
import com.pelrotix.apps.utils.LayoutParamUtils;
import com.pelrotix.apps.utils.LogUtil;
import com.pelrotix.apps.utils.MapUtil;
import com.pelrotix.apps.utils.TimeUtil;
import com.pelrotix.apps.utils.amapv2.AMapUtil;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 高德实现单张 和多张 图片点的位置显示
 * 
 */
public class GDPhotoToMap extends FragmentActivity implements AMap.OnMarkerClickListener, AMap.OnInfoWindowClickListener, AMap.OnMarkerDragListener, AMap.OnMapLoadedListener {
	/**
	 * 高德地图变量
	 */
	private AMap aMap;
	/**
	 * layout控件
	 */
	private View frame_top;// top
	private TextView photo_to_map_Text;
	private TextView bottom_text;
	public View popView;
	/**
	 * button
	 */
	private Button homeBtn;
	private Button previousBtn;
	private Button searchPath;
	/**
	 * 传递的值
	 */
	private double myLatitude;
	private double myLongitude;
	private String type;
	private String day;
	
	/**
	 * Microdegrees taken from the intent; 0 means no value and suppresses the head marker only
	 * when both are 0.
	 */
	private int latitude = 0;
	private int longitude = 0;
	private String photoid;
	private String userid;
	private Context mContext;
	/**
	 * Set only by drawMarker, so it becomes true only after setUpMap has run with a non-empty
	 * photo list.
	 */
	private boolean isMultiPoint = false;
	/** 地图相关变量 **/
	public MapUtil myUtil;
	private GDLocationLinstener gdLocationLinstener;
	private ArrayList<LatLng> latlngList = new ArrayList<LatLng>();
	/**
	 * Holds the most recently decoded info-window image; each render replaces it, and onDestroy
	 * recycles whichever one is current.
	 */
	private Bitmap bmp;
	private BitmapFactory.Options options;
	/** 地图控件 **/
	private List<Overlay> list;
	/** 调用传过来的点的集合信息 **/
	private photoListVO photoListVO;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_to_gdmap);
		mContext = this;

		// getInt returns 0 for a missing key; getExtras() must not be null here.
		latitude = getIntent().getExtras().getInt("lat");
		longitude = getIntent().getExtras().getInt("lng");
		userid = getIntent().getExtras().getString("userid");
		photoid = getIntent().getExtras().getString("photoid");
		photoListVO = (photoListVO) getIntent().getExtras().get("points");
		
		// Must precede the header text logic below, because drawMarker (called through setUpMap)
		// is what sets isMultiPoint.
		initLayout();
		
		gdLocationLinstener = new GDLocationLinstener();
		gdLocationLinstener.enableMyLocation();

		// Distance in km from the current position to the head point; it is computed even when the
		// current position is unknown, but it is shown only when the position is known.
		double t = D_jw(Global.curLat, Global.curLng, latitude / 1E6, longitude / 1E6);
		DecimalFormat df = new DecimalFormat("##.00", new DecimalFormatSymbols(Locale.US));
		// Rounds to two decimals: for example, 3.14159 becomes "3.14" and then 3.14. Locale.US
		// keeps '.' as the separator so that parseDouble accepts the string.
		t = Double.parseDouble(df.format(t));
		if (Global.curLat != 0 && Global.curLng != 0) {
			// With three or more photos, the header shows the first photo's date instead of a
			// distance.
			if (isMultiPoint && photoListVO.photoList.size() >= 3) {
				photo_to_map_Text.setText(TimeUtil.getDateTime(photoListVO.photoList.get(0).create_date) + " 足迹");
			} else {
				photo_to_map_Text.setText("您距此处约" + t + "公里");
			}
		} else {
			photo_to_map_Text.setText("未获得到你的位置信息");
		}

	}

	/**
	 * Equirectangular approximation; arguments are latitude first, then longitude, in degrees. The
	 * longitude difference is scaled by the cosine of the mean latitude, and both differences
	 * become metres through R·π/180, so one degree of latitude gives about 111.2 km.
	 */
	public static double D_jw(double wd1, double jd1, double wd2, double jd2) {
		double PI = 3.14159265;
		double EARTH_RADIUS = 6371229; // 地球半径(米)

		double x, y;
		x = (jd2 - jd1) * PI * EARTH_RADIUS * Math.cos(((wd1 + wd2) / 2) * PI / 180) / 180;
		y = (wd2 - wd1) * PI * EARTH_RADIUS / 180;
		return (Math.hypot(x, y) / 1000);
	}

	public void drawMarker() {
		
		// 画头图本身的点
		if (latitude != 0 || longitude != 0) {
			LatLng position = new LatLng(latitude / 1E6, longitude / 1E6);
			latlngList.add(position);
			aMap.addMarker(new MarkerOptions().position(position).icon(BitmapDescriptorFactory.defaultMarker(210.0F)));
		}
		
		if (photoListVO != null && photoListVO.photoList != null && photoListVO.photoList.size() > 0) {
			isMultiPoint = true;
			for (photoVO pvo : photoListVO.photoList) {
				// Photo coordinates are already in degrees, unlike the microdegree head point.
				LatLng position = new LatLng(pvo.lat, pvo.lng);
				latlngList.add(position);
				// The title doubles as the raw resource name that render() decodes; the snippet is
				// the HH:mm time.
				aMap.addMarker(new MarkerOptions().position(position).title(pvo.name).snippet(TimeUtil.getHHmm(pvo.create_date)).icon(BitmapDescriptorFactory.defaultMarker(210.0F)));
			}
		}
	}

	/**
	 * 渲染layout控件
	 */
	private void initLayout() {
		if (aMap == null) {
			aMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapView)).getMap();
			// Only when checkReady passes are markers drawn; otherwise latlngList stays empty and
			// onMapLoaded leaves the camera alone.
			if (AMapUtil.checkReady(this, aMap)) {
				setUpMap();
			}
		}

		frame_top = findViewById(R.id.top);
		frame_top.getLayoutParams().height = LayoutParamUtils.getTopTitleHeight();
		frame_top.getLayoutParams().width = LayoutParamUtils.getTopTitleWidth();
		frame_top.invalidate();

		photo_to_map_Text = (TextView) findViewById(R.id.photo_to_map_txt);

		LayoutParamUtils.getMiddleBtnParmas(this);
		bottom_text = (TextView) findViewById(R.id.bottom_text);
		bottom_text.getLayoutParams().height = LayoutParamUtils.getMiddleBtnHeight();
		bottom_text.getLayoutParams().width = LayoutParamUtils.getMiddleBtnWidth();
		bottom_text.invalidate();

		LayoutParamUtils.getBackBtnParmas(this);
		homeBtn = (Button) findViewById(R.id.homeBtn);
		homeBtn.getLayoutParams().height = LayoutParamUtils.getBackBtnHeight();
		homeBtn.getLayoutParams().width = LayoutParamUtils.getBackBtnWidth();
		homeBtn.invalidate();

		previousBtn = (Button) findViewById(R.id.previousBtn);
		previousBtn.getLayoutParams().height = LayoutParamUtils.getBackBtnHeight();
		previousBtn.getLayoutParams().width = LayoutParamUtils.getBackBtnWidth();
		previousBtn.invalidate();

		homeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		previousBtn = (Button) findViewById(R.id.previousBtn);
		previousBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	/**
	 * 设置高德地图控件、标记点及事件监听器
	 */
	private void setUpMap() {
		aMap.getUiSettings().setZoomControlsEnabled(true);

		// Fills latlngList before the load listener is registered, so onMapLoaded can fit the
		// camera to every marker.
		drawMarker();

		aMap.setInfoWindowAdapter(new CustomInfoWindowAdapter());

		aMap.setOnMarkerClickListener(this);

		aMap.setOnInfoWindowClickListener(this);
		aMap.setOnMarkerDragListener(this);
		aMap.setOnMapLoadedListener(this);
	}

	/**
	 * 通过名字获取资源图片ID
	 * 
	 * @param name
	 * @return
	 */
	private int getIdFromName(String name) {
		Resources r = mContext.getResources();
		// getIdentifier returns 0 when no such raw resource exists, which is mapped here to -1.
		int id = r.getIdentifier(Global.PKG + ":raw/" + name, null, null);
		return (id > 0) ? id : -1;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops location updates while the activity is paused.
		if (gdLocationLinstener != null)
			gdLocationLinstener.disableMyLocation();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (bmp != null) {
			bmp.recycle();
			bmp = null;
		}

		if (gdLocationLinstener != null)
			gdLocationLinstener.disableMyLocation();

		LogUtil.print("onDestroy", "demo 高德地图页 销毁释放");
	}

	@Override
	public void onMapLoaded() {
		LatLngBounds.Builder b = new LatLngBounds.Builder();
		// Builds bounds covering every marker position and moves the camera once; an empty list
		// leaves the initial camera unchanged.
		if (latlngList != null && latlngList.size() > 0) {
			for (LatLng ll : latlngList) {
				b.include(ll);

			}
			b.build();
			aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(b.build(), 20));// 缩放到包含所有点的范围
																				// 20为边距
		}
	}

	@Override
	public void onMarkerDrag(Marker marker) {

	}

	@Override
	public void onMarkerDragEnd(Marker marker) {

	}

	@Override
	public void onMarkerDragStart(Marker marker) {

	}

	@Override
	public void onInfoWindowClick(Marker marker) {
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		// Returning false lets the map's default marker click handling run, which includes showing
		// the info window.
		return false;
	}

	class CustomInfoWindowAdapter implements AMap.InfoWindowAdapter {

		/**
		 * One view is inflated per adapter and reused for every marker; render overwrites its
		 * image and text each time.
		 */
		private final View mWindow = getLayoutInflater().inflate(R.layout.multi_phototomap_pop_layout, null);

		@Override
		public View getInfoContents(Marker marker) {
			// Because getInfoWindow always returns a view, that view forms the whole window and
			// this method's null is not used.
			return null;
		}

		@Override
		public View getInfoWindow(Marker marker) {
			render(marker, mWindow);
			return mWindow;
		}

		private void render(Marker marker, View view) {
			String title = marker.getTitle();
			ImageView titleUi = ((ImageView) view.findViewById(R.id.photoImg));
			if (title != null) {
				options = new BitmapFactory.Options();
				// Decodes at one sixth of the width and height, which cuts memory use by about 36
				// times.
				options.inSampleSize = 6;
				bmp = BitmapFactory.decodeResource(GDPhotoToMap.this.getResources(), getIdFromName(title), options);

				titleUi.setImageBitmap(bmp);
			} else {
				titleUi.setImageBitmap(null);
			}

			String snippet = marker.getSnippet();
			TextView snippetUi = ((TextView) view.findViewById(R.id.map_bubbleTitle));

			if (snippet != null) {
				snippetUi.setText(snippet);
			} else {
				snippetUi.setText("");
			}

		}

	}

}
