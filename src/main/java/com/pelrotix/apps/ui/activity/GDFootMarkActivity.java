/*
 * Shows on a map the places a user has visited, each with its photo count, and opens that place's
 * photos when its info window is tapped. onCreate sets up the views and map, then starts
 * requestThread, which posts the footmark request and parses the JSON reply into myfootmarkpageVO
 * off the UI thread. The thread reports through handler: message 100 updates the title and draws
 * markers, and message 0 shows a "no photos" toast. The map's load callback and the reply can come
 * in either order, so the mapLoaded flag lets whichever comes second frame the camera on the drawn
 * points.
 */
package com.pelrotix.apps.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.SupportMapFragment;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.pelrotix.apps.base.Global;
import com.pelrotix.apps.bean.MyFootMarkPageVO;
import com.pelrotix.apps.bean.photoVO;
import com.pelrotix.apps.utils.GlobalUtil;
import com.pelrotix.apps.utils.HttpFormUtil;
import com.pelrotix.apps.utils.LogUtil;
import com.pelrotix.apps.utils.amapv2.AMapUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/***
 * demo 高德版地图足迹标记页
 * */
public class GDFootMarkActivity extends FragmentActivity implements
		AMap.OnMarkerClickListener, AMap.OnInfoWindowClickListener,
		AMap.OnMarkerDragListener, AMap.OnMapLoadedListener {
	/**
	 * Taken from the map fragment once in initLayout; the listeners and info window adapter are
	 * attached only when AMapUtil.checkReady accepts it.
	 */
	private AMap aMap;
	private LinearLayout footlineLayout;
	private Button previousBtn;
	// 控制参数
	private Context mContext;
	private LinearLayout pop_map_layout;
	// popView自定义view
	private View popView;
	/**
	 * Null when the intent has no extras or no such key; when set, it is sent as an extra request
	 * parameter and forwarded with other_nickname to the place-photo screen.
	 */
	private String otherid; // 被访问者ID
	private String other_nickname;

	// get数据
	private MyFootMarkPageVO myfootmarkpageVO = new MyFootMarkPageVO();
	private TextView contenttextView;
	private TextView titletextView;

	// 有效点位list
	private ArrayList<LatLng> latlngList = new ArrayList<LatLng>();
	private TextView titleTxt;
	// 地图是否已加载完成
	private boolean mapLoaded;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.footmark_gdmap_layout);
		if (getIntent().getExtras() != null) {
			otherid = getIntent().getExtras().getString("otherid");
			other_nickname = getIntent().getExtras().getString("other_nickname");
		}
		mContext = this;
		// Runs before the request thread starts, so aMap and titleTxt already exist when the
		// handler's success branch uses them.
		initLayout();
		// 开始请求数据
		new requestThread().start();
	}

	/***
	 * 初始化view信息
	 * */
	private void initLayout() {
		if (aMap == null) {
			aMap = ((SupportMapFragment) getSupportFragmentManager()
					.findFragmentById(R.id.mapView)).getMap();
			// If the check fails, no load listener is registered, so the camera is framed only if
			// the handler finds mapLoaded set.
			if (AMapUtil.checkReady(this, aMap)) {
				setUpMap();
			}
		}
		if (myfootmarkpageVO == null) {
			GlobalUtil.shortToast(this, "正在获取标记 请稍等!");
		}

		// 足迹
		footlineLayout = (LinearLayout) findViewById(R.id.footlineLayout);
		previousBtn = (Button) findViewById(R.id.previousBtn);
		// 顶部
		titleTxt = (TextView) findViewById(R.id.titleTxt);
		titleTxt = (TextView) findViewById(R.id.titleTxt);

		previousBtn = (Button) findViewById(R.id.previousBtn);
		previousBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 跳转足迹时间轴
		footlineLayout.setOnClickListener(new View.OnClickListener() {
			// 进入页面
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(GDFootMarkActivity.this,
						FootMarkTimeLineActivity.class);
				GDFootMarkActivity.this.startActivity(intent);
			}
		});
	}

	/**
	 * 设置一些amap的属性
	 */
	private void setUpMap() {
		aMap.getUiSettings().setZoomControlsEnabled(true);// 默认地图上加减按钮为不可见
		// 自定义显示 信息窗口
		aMap.setInfoWindowAdapter(new CustomInfoWindowAdapter());

		// 对amap添加监听
		aMap.setOnMarkerClickListener(this);// 添加点击marker监听事件
		aMap.setOnInfoWindowClickListener(this);// 添加点击infowindow监听事件
		aMap.setOnMarkerDragListener(this);// 添加可拖动marker监听事件
		// The load event may arrive before or after the reply; onMapLoaded sets mapLoaded so the
		// handler can re-run it later.
		aMap.setOnMapLoadedListener(this);// 添加amap对象加载完成事件
	}

	/**
	 * 描点方法 点数据
	 * */
	private void drawMarkers() {
		// 遍历list 描点
		for (int i = 0; i < myfootmarkpageVO.list.size(); i++) {
			// 判断lat与lng
			if (myfootmarkpageVO.list.get(i).lat != 0
					&& myfootmarkpageVO.list.get(i).lng != 0) {
				// An entry with either coordinate exactly 0 gets no marker and is left out of the
				// bounds, e.g. lat 31.2 with lng 0.
				LatLng latlng = new LatLng(
						myfootmarkpageVO.list.get(i).lat,
						myfootmarkpageVO.list.get(i).lng);
				// 存入有效点位
				latlngList.add(latlng);
				// The title is the place name with a leading space; onInfoWindowClick trims it to
				// match the marker back to its place.
				aMap.addMarker(new MarkerOptions()
						.position(latlng)
						.title(" " + myfootmarkpageVO.list.get(i).place)
						.snippet(
								" " + myfootmarkpageVO.list.get(i).photoNum
										+ "张照片")
						// 设置小蓝点的图标
						.icon(BitmapDescriptorFactory
								.defaultMarker(210.0F)));
			}
		}
	}

	/**
	 * 请求数据
	 */
	private void initRequest() {
		// Blocking network call on the worker thread. It reports 100 only when the parsed object
		// and its lastphoto are non-null, and reports 0 in every other case.
		Gson gson = new Gson();
		// 请求参数
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// The logged-in user's id is always sent; otherid is added only when present.
		params.add(new BasicNameValuePair("userid", Global.userInfo.userid));
		if (otherid != null) {
			params.add(new BasicNameValuePair("otherid", otherid));
		}
		// 获取获取json字符串
		String resultJson = HttpFormUtil
				.postUrl("myFootMarkMain", params, "get");
		// 解析json
		myfootmarkpageVO = gson.fromJson(resultJson, MyFootMarkPageVO.class);
		// 判断标记是否为空
		if (myfootmarkpageVO != null && myfootmarkpageVO.lastphoto != null) {
			// 获取数据成功
			handler.sendEmptyMessage(100);
		} else {
			// 没有标记
			handler.sendEmptyMessage(0);
		}
	}

	/**
	 * Bound to the looper of the thread that builds the activity, so messages sent from
	 * requestThread are handled on the UI thread.
	 */
	private final Handler handler = new Handler(Looper.myLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 获取信息成功
			case 100:
				// placeNum counts every returned entry, including those without coordinates. For
				// example, 5 places with 2 at lat 0 show "到过5个地区" but get only 3 markers.
				if (myfootmarkpageVO != null) {
					// 存储数据
					Global.userInfo.placeNum = myfootmarkpageVO.list.size();
					titleTxt.setText("到过" + Global.userInfo.placeNum + "个地区");
					// 开始绘制点位
					drawMarkers();
					// If the map loaded first, the bounds are framed now; otherwise the map's own
					// callback will frame them once loading finishes.
					if (mapLoaded) {
						onMapLoaded();
					}
				}
				requestThread.interrupted();
				break;
			// 没有上传过照片
			case 0:
				GlobalUtil.shortToast(GDFootMarkActivity.this, "你还没有上传过照片!");
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LogUtil.print("onDestroy", "demo 高德足迹页 销毁释放");
	}

	@Override
	public void onMapLoaded() {
		// 当地图初始化完成后执行此函数
		mapLoaded = true;
		// With no valid points, the camera is left where it is. Otherwise it is fitted to all
		// points with 20 pixels of padding.
		LatLngBounds.Builder bounds = new LatLngBounds.Builder();
		// Only markers drawn so far are framed. If the map finishes loading before the reply
		// arrives, this runs again once the markers are drawn.
		if (latlngList != null && latlngList.size() > 0) {
			for (LatLng latlng : latlngList) {
				bounds.include(latlng);
			}
			bounds.build();
			aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds.build(),
					20));
		}
	}

	/**
	 * Runs initRequest once, off the UI thread, so the HTTP call does not block the screen.
	 */
	class requestThread extends Thread {
		public requestThread() {
			super();
		}

		@Override
		public void run() {
			// 初始化 网络请求 获取足迹数据到myfootmarkpageVO
			initRequest();
			super.run();
		}
	}

	/**
	 * 监听点击infowindow窗口事件回调
	 */
	@Override
	public void onInfoWindowClick(Marker marker) {
		// Every entry whose place equals the trimmed marker title starts the place-photo screen.
		// It passes placeId, the place name and the current user's id and nickname.
		if (myfootmarkpageVO != null || myfootmarkpageVO.list != null) {
			for (photoVO vo : myfootmarkpageVO.list) {
				// 判断点击的点是哪个地址
				if (vo.getPlace().equals(marker.getTitle().trim())) {
					Intent i = new Intent(mContext,
							New_PhotoListbyPlaceActivity_photoGroup.class);
					i.putExtra("placeId", vo.getPlaceId());
					i.putExtra("userid", Global.userInfo.userid);
					i.putExtra("place", vo.getPlace());
					i.putExtra("nickname", Global.userInfo.nickname);
					// 判断是否查看的主页 传入被访问人
					if (otherid != null) {
						// When another user's map is being viewed, that user's id and nickname are
						// also passed on.
						i.putExtra("otherid", otherid);
						i.putExtra("other_nickname", other_nickname);
					}
					mContext.startActivity(i);
				}
			}
		}
	}

	/**
	 * 监听点击marker事件回调
	 */
	@Override
	public boolean onMarkerClick(Marker marker) {
		// Returning false keeps the map's default handling of a marker tap.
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
	 * Inflates one pop-up view and reuses it for every marker. Because getInfoWindow returns the
	 * whole window, getInfoContents is not used.
	 */
	class CustomInfoWindowAdapter implements AMap.InfoWindowAdapter {
		private final View mWindow = getLayoutInflater().inflate(
				R.layout.footmark_mapview_pop_layout, null);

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
			String title = marker.getTitle();
			TextView titleUi = ((TextView) view
					.findViewById(R.id.map_bubbleTitle));
			if (title != null) {
				titleUi.setText(title);
			} else {
				titleUi.setText("");
			}
			String snippet = marker.getSnippet();
			TextView snippetUi = ((TextView) view
					.findViewById(R.id.map_bubbleText));
			// Null title or snippet becomes empty text, so the reused view never shows an earlier
			// marker's values.
			snippetUi.setTextColor(Color.parseColor("#808080"));
			if (snippet != null) {
				snippetUi.setText(snippet);
			} else {
				snippetUi.setText("");
			}
		}

	}

}
