/*
 * Puts photo locations on a map. It draws either a single point, given as integer lat/lng extras
 * in millionths of a degree, or several points from a photo list passed as the "points" extra.
 * Markers are drawn in setUpMap, which runs during initLayout; the camera is then framed on all
 * points once the map reports it has loaded. The top text shows either the straight-line distance
 * from the last known position in Global to the single point, or the date of the first photo when
 * three or more points are listed. Each marker's pop-up loads an image through ImageDownloader,
 * using the marker title as what to download, and tapping the pop-up opens that photo's details.
 */
package com.pelrotix.apps.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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
import com.pelrotix.apps.ui.listener.GDLocationLinstener;
import com.pelrotix.apps.utils.ImageDownloader;
import com.pelrotix.apps.utils.LogUtil;
import com.pelrotix.apps.utils.MapUtil;
import com.pelrotix.apps.utils.TimeUtil;
import com.pelrotix.apps.utils.amapv2.AMapUtil;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/***
 * demo 高德版-从图库页点坐标
 * */
public class GDPhotoToMap extends FragmentActivity implements
		AMap.OnMarkerClickListener, AMap.OnInfoWindowClickListener,
		AMap.OnMarkerDragListener, AMap.OnMapLoadedListener {
	private AMap aMap;
	private Button previousBtn, searchPath;

	private RelativeLayout frame_top;
	// 控制参数
	private Context mContext;
	private List<Overlay> list;
	public MapUtil myUtil;

	// 照片下载器
	ImageDownloader picImgDown = null;
	// popView自定义view
	public View popView;
	private ImageView titleUi;

	// 判断来自第三方应用的参数
	private String type, userid, day;
	private Bitmap bmp;
	// 有效点位list
	private ArrayList<LatLng> latlngList = new ArrayList<LatLng>();

	private String photoid;
	/**
	 * Millionths of a degree, so 39904200 becomes 39.9042. Both being 0 means there is no single
	 * point.
	 */
	private int latitude = 0;
	private int longitude = 0;
	private TextView photo_to_map_Text;

	/**
	 * Set only by drawMarker; it decides the top text and whether pop-up taps do anything.
	 */
	private boolean isMultiPoint = false;
	private double myLatitude;
	private double myLongitude;
	private GDLocationLinstener gdLocationLinstener;
	// 多点传参
	private photoListVO photoListVO;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_to_gdmap);
		mContext = this;
		picImgDown = new ImageDownloader(mContext, bmp, Global.defaultImgDir);
		picImgDown.setMode(ImageDownloader.Mode.CORRECT);
		picImgDown.setThread(Thread.currentThread());
		// 判断来自第三方应用的参数
		latitude = getIntent().getExtras().getInt("lat");
		longitude = getIntent().getExtras().getInt("lng");
		userid = getIntent().getExtras().getString("userid");
		photoid = getIntent().getExtras().getString("photoid");
		// 多点传参
		photoListVO = (photoListVO) getIntent().getExtras().get("points");
		// initLayout draws the markers and sets isMultiPoint, so it must run before the text
		// branch below reads that flag.
		initLayout();

		// 获取当前位置信息
		gdLocationLinstener = new GDLocationLinstener();
		gdLocationLinstener.enableMyLocation();
		// 计算用户直线距离
		double t = D_jw(Global.curLat, Global.curLng, latitude / 1E6,
				longitude / 1E6);
		// 格式化
		DecimalFormat df = new DecimalFormat("##.00", new DecimalFormatSymbols(Locale.US));
		// Rounds to two decimals, e.g. 12.3456 becomes "12.35" and then 12.35. US symbols keep the
		// dot separator so that parseDouble accepts the string under any device locale.
		t = Double.parseDouble(df.format(t));
		// A current coordinate of exactly 0 counts as unknown, and this case takes precedence over
		// both other texts.
		if (Global.curLat == 0.0 || Global.curLng == 0.0) {
			photo_to_map_Text.setText("未获得到你的位置信息");
		} else {
			// 多点的情况下 显示沿途所拍
			if (isMultiPoint && photoListVO.photoList.size() >= 3) {
				// With one or two listed points, the distance text is shown instead, and it is
				// always measured to the lat/lng extras, not to the listed points.
				photo_to_map_Text.setText(TimeUtil
						.getDateTime(photoListVO.photoList.get(0).create_date)
						+ " 足迹");
			} else {
				photo_to_map_Text.setText("您距此处约" + t + "公里");
			}
		}
	}

	// 根据经纬度 求取距离（两点之间）
	/**
	 * 地图上获得两坐标的距离 返回值为千米
	 * */
	public static double D_jw(double wd1, double jd1, double wd2, double jd2) {
		// Flat-earth approximation in degrees, with arguments ordered latitude then longitude. The
		// east-west arc is scaled by the cosine of the mean latitude and the north-south arc is
		// not. For example, (0,0) to (1,0) gives y ≈ 111199 m, which returns about 111.2 km.
		double x, y, out;
		double PI = 3.14159265;
		double R = 6371229;// 地球半径
		x = (jd2 - jd1) * PI * R
				* Math.cos(((wd1 + wd2) / 2) * PI / 180) / 180;
		y = (wd2 - wd1) * PI * R / 180;
		out = Math.hypot(x, y);
		return out / 1000;
	}

	/**
	 * 描点方法 点数据
	 * */
	public void drawMarker() {
		// 添加点 单点
		if (!(latitude == 0 && longitude == 0)) {
			LatLng latlng = new LatLng(latitude / 1E6, longitude / 1E6);
			// 把lating 存入有效list 以便计算
			latlngList.add(latlng);
			// The single marker has an empty title and snippet, so its pop-up loads no image. The
			// zoom-8 centering here is later replaced by onMapLoaded's bounds framing.
			aMap.addMarker(new MarkerOptions()

					.position(latlng)
					.title("")
					.snippet("")
					// 设置小蓝点的图标
					.icon(BitmapDescriptorFactory
							.defaultMarker(210.0F)));
			// 描点后，移动地图中点到坐标
			aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latlng, 8.0f));
		}
		// 添加点 多点
		if (photoListVO != null && photoListVO.photoList != null
				&& photoListVO.photoList.size() > 0) {
			// Listed points use item.lat and item.lng directly as degrees, unlike the scaled
			// single point. getName("mp") serves both as the image source in the pop-up and as the
			// key used to match pop-up taps.
			isMultiPoint = true;
			for (photoVO item : photoListVO.photoList) {
				LatLng latlng = new LatLng(item.lat, item.lng);
				// 把lating 存入有效list 以便计算
				latlngList.add(latlng);
				aMap.addMarker(new MarkerOptions()
						.position(latlng)
						// 显示传入进来的Title
						.title(item.getName("mp"))
						// 拍摄时间 时:分
						.snippet(TimeUtil.getHHmm(item.create_date))
						.icon(BitmapDescriptorFactory
								.defaultMarker(210.0F)));
			}
		}
	}

	/***
	 * 初始化view信息
	 * */
	private void initLayout() {
		if (aMap == null) {
			aMap = ((SupportMapFragment) getSupportFragmentManager()
					.findFragmentById(R.id.mapView)).getMap();
			// When the check fails, no markers are drawn, so isMultiPoint stays false and the top
			// text falls back to the distance.
			if (AMapUtil.checkReady(this, aMap)) {
				setUpMap();
			}
		}

		// 顶部、返回
		frame_top = (RelativeLayout) findViewById(R.id.top);
		photo_to_map_Text = (TextView) findViewById(R.id.photo_to_map_txt);
		previousBtn = (Button) findViewById(R.id.previousBtn);
		previousBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * 设置一些amap的属性
	 */
	private void setUpMap() {
		aMap.getUiSettings().setZoomControlsEnabled(true);// 默认地图上加减按钮为不可见
		// 描点 并自定义显示 信息窗口
		drawMarker();
		aMap.setInfoWindowAdapter(new CustomInfoWindowAdapter());

		// 对amap添加监听
		aMap.setOnMarkerClickListener(this);// 添加点击marker监听事件
		aMap.setOnInfoWindowClickListener(this);// 添加点击infowindow监听事件
		aMap.setOnMarkerDragListener(this);// 添加可拖动marker监听事件
		// Registered after the markers are drawn, so latlngList is already filled when the load
		// event fires.
		aMap.setOnMapLoadedListener(this);// 添加amap对象加载完成事件
	}

	// 系统函数控制层
	@Override
	protected void onPause() {
		super.onPause();
		// Location was enabled once in onCreate; updates stop here when the screen pauses.
		if (gdLocationLinstener != null) {
			gdLocationLinstener.disableMyLocation();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Recycled only when set, then nulled so that it is not used again.
		if (bmp != null) {
			bmp.recycle();
			bmp = null;
		}
		LogUtil.print("onDestroy", "demo 高德地图页 销毁释放");
	}

	@Override
	public void onMapLoaded() {
		// 当地图初始化完成后执行此函数
		LatLngBounds.Builder bounds = new LatLngBounds.Builder();
		// Frames every drawn point, single and listed, with 10 pixels of padding.
		if (latlngList != null && latlngList.size() > 0) {
			for (LatLng latlng : latlngList) {
				bounds.include(latlng);
			}
			bounds.build();
			aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds.build(),
					10));
		}
	}

	/**
	 * 监听点击infowindow窗口事件回调
	 */
	@Override
	public void onInfoWindowClick(Marker marker) {
		// 单点模式没有照片列表
		if (isMultiPoint) {
			// Compares getName("mp") with the untrimmed marker title; each match opens the
			// photo-details screen with that photo's id.
			for (photoVO vo : photoListVO.photoList) {
				if (vo.getName("mp").equals(marker.getTitle())) {
					Intent intent = new Intent(mContext,
							PhotoInfoActivity.class);
					intent.putExtra("photoid", vo.id);
					mContext.startActivity(intent);
				}
			}
		}
	}

	/**
	 * 监听点击marker事件回调
	 */
	@Override
	public boolean onMarkerClick(Marker marker) {
		return false;
	}

	@Override
	public void onMarkerDragStart(Marker marker) {
	}

	@Override
	public void onMarkerDrag(Marker marker) {

	}

	@Override
	public void onMarkerDragEnd(Marker marker) {
	}

	/**
	 * Inflates one pop-up view and reuses it for every marker; each render starts a download into
	 * its image.
	 */
	class CustomInfoWindowAdapter implements AMap.InfoWindowAdapter {
		private final View mWindow = getLayoutInflater().inflate(
				R.layout.multi_phototomap_pop_layout, null);

		@Override
		public View getInfoWindow(Marker marker) {
			render(marker, mWindow);
			return mWindow;
		}

		@Override
		public View getInfoContents(Marker marker) {
			return null;
		}

		private void render(Marker marker, View view) {
			// popview配置
			// 照片链接
			String title = marker.getTitle();
			titleUi = ((ImageView) view.findViewById(R.id.photoImg));
			// A null title starts no download, so the reused ImageView keeps whatever image it
			// last showed.
			if (title != null) {
				// 设置图片
				picImgDown.download(title, titleUi);
			}
			String snippet = marker.getSnippet();
			TextView snippetUi = ((TextView) view
					.findViewById(R.id.map_bubbleTitle));

			if (snippet != null) {
				snippetUi.setText(snippet);
			} else {
				snippetUi.setText("");
			}
		}

	}

}
