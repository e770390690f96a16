/*
 * Turns a footprint list, or a plain list of GeoPoints, into map markers, and on a tap moves a
 * shared pop-up bubble above the tapped marker. Both constructors fill GeoList and points in step
 * and then call populate(); the base class then reads items back through size() and createItem().
 * onTap uses the hosting FootMarkActivity's popView, mapView and mapController. It places the
 * bubble, centres the map on it, fills in its two text views and makes a click on it open
 * menuDialog.
 */
package com.pelrotix.apps.ui.activity.demo;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;
import com.google.android.maps.Projection;
import com.pelrotix.apps.bean.MyFootMarkPageVO;
import com.pelrotix.apps.ui.activity.R;
import com.pelrotix.apps.ui.view.MenuDialogView;

import java.util.ArrayList;
import java.util.List;

/**
 * 用于在MapView中显示数据
 * 
 */
public class FootMarkMapItemizedOverlay extends ItemizedOverlay<OverlayItem> {

	private FootMarkActivity mContext;
	private Drawable marker;
	/**
	 * Holds items in insertion order, and the base class indexes into it through createItem() and
	 * size(). The index that onTap receives is therefore an index into this list.
	 */
	private List<OverlayItem> GeoList = new ArrayList<OverlayItem>();
	private TextView textView1;
	private TextView textView2;
	private List<GeoPoint> points; // 保存地理坐标集合组
	private Paint paint; // 画笔
	private LinearLayout pop_map_layout;
	private MenuDialogView menuDialog;
	String otherid = null;
	String userid = null;
	public int selectIndex = -1;
	MyFootMarkPageVO myfootVO; // 所有足迹的点保存在这儿
	String nickname; // 自己用户昵称
	String other_nickname; // 他人昵称

	/**
	 * 构造函数
	 * 
	 * @param m
	 *            显示的图片
	 */

	public FootMarkMapItemizedOverlay(Drawable m, Context ctx, MyFootMarkPageVO myFootMarkPageVO, String nickname, String otherid, String userid, String other_nickname, MenuDialogView menuDialog) {
		// boundCenterBottom anchors the marker image so that its bottom centre sits on the geo
		// point.
		super(boundCenterBottom(m));

		this.marker = m;
		// The cast requires ctx to be a FootMarkActivity, otherwise it throws ClassCastException;
		// onTap depends on its popView, mapView and mapController.
		this.mContext = (FootMarkActivity) ctx;
		this.myfootVO = myFootMarkPageVO;
		this.nickname = nickname;
		this.otherid = otherid;
		this.userid = userid;
		this.other_nickname = other_nickname;
		this.menuDialog = menuDialog;
		points = new ArrayList<GeoPoint>();
		for (int i = 0; i < myFootMarkPageVO.list.size(); i++) {
			// Entries with a latitude or longitude of exactly 0 are skipped, so item indexes can
			// differ from indexes in myFootMarkPageVO.list.
			if (myFootMarkPageVO.list.get(i).lat != 0 && myFootMarkPageVO.list.get(i).lng != 0) {
				// 将经纬度转换为6位
				int lat = (int) (myFootMarkPageVO.list.get(i).lat * 1E6);
				// Converts degrees to integer microdegrees, truncating toward zero: for example,
				// 39.9 becomes 39900000.
				int lng = (int) (myFootMarkPageVO.list.get(i).lng * 1E6);
				GeoPoint mapLocation = new GeoPoint(lat, lng);
				points.add(mapLocation);

				// The title and snippet both start with a space; a snippet reads like " 3 张照片".
				GeoList.add(new OverlayItem(mapLocation, " " + myFootMarkPageVO.list.get(i).place, " " + myFootMarkPageVO.list.get(i).photoNum + " 张照片"));
			}
		}

		// Must run after GeoList is complete, because the base class reads size() and createItem()
		// at this point to build its item set.
		populate();
	}

	public FootMarkMapItemizedOverlay(Drawable m, Context ctx, List<GeoPoint> geoPoints) {
		super(boundCenterBottom(m));
		this.marker = m;
		// With any other context, mContext stays null, so onTap can only work for overlays built
		// with a FootMarkActivity.
		if (ctx instanceof FootMarkActivity) {
			this.mContext = (FootMarkActivity) ctx;
		}
		points = new ArrayList<GeoPoint>();

		for (GeoPoint item : geoPoints) {
			points.add(item);
			GeoList.add(new OverlayItem(item, "", ""));
		}

		populate();
	}

	/**
	 * Inverse Mercator: 128<<z is half the pixel height of the world map at zoom z, and
	 * (e^x−1)/(e^x+1) equals tanh(x/2). If d is half the map height, the result is 0 degrees; if d
	 * is 0, the result is asin(tanh(π)), about 85.05, returned as 85 after the int cast.
	 */
	public int pixelToLat(double d, int z) {
		// 屏幕像素转经纬度计算
		double lat3 = (2.0 * Math.PI * (1.0 - d / (128 << z)));
		lat3 = (Math.pow(Math.E, lat3));
		lat3 = (lat3 - 1.0) / (lat3 + 1.0);
		lat3 = Math.asin(lat3) * 180.0 / Math.PI;
		return (int) (lat3);
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		super.draw(canvas, mapView, shadow);
	}

	/**
	 * 把地理坐标点用直线连起来
	 */
	private void drawLine(boolean shadow, MapView mapView, Canvas canvas) {
		// Draws only on the non-shadow pass. Each call re-projects the points to pixels, so the
		// lines follow panning and zooming, and fewer than two points draws nothing.
		if (shadow == false) {
			// 获取经纬度和像素点的换算
			Projection projection = mapView.getProjection();
			paint = new Paint();
			// 设置画笔宽度
			paint.setStrokeWidth(3);
			// 保存第一个点
			if (points != null && points.size() >= 2) {
				Point startPoint = new Point();
				projection.toPixels(points.get(0), startPoint);
				for (int i = 1; i < points.size(); i++) {
					Point endPoint = new Point();
					projection.toPixels(points.get(i), endPoint);
					canvas.drawLine(startPoint.x, startPoint.y, endPoint.x, endPoint.y, paint);
					startPoint = endPoint;// 把结束点保存为下次绘制的起始点
				}
			}
		}
	}

	@Override
	protected OverlayItem createItem(int i) {
		return GeoList.get(i);
	}

	@Override
	public int size() {
		return GeoList.size();
	}

	/*
	 * 按下屏幕
	 */
	@Override
	protected boolean onTap(final int i) {
		setFocus(GeoList.get(i));
		// 设置对话框
		MapView.LayoutParams geoLP = (MapView.LayoutParams) mContext.popView.getLayoutParams();
		// 设置google map上层弹出窗的中心点位置
		int a = GeoList.get(i).getPoint().getLatitudeE6() + getTitleOffSet(mContext.mapView.getZoomLevel());
		int b = GeoList.get(i).getPoint().getLongitudeE6();
		GeoPoint point = new GeoPoint(a, b);
		geoLP.point = point;

		// 点击文字框弹出菜单对话框
		pop_map_layout = (LinearLayout) mContext.popView.findViewById(R.id.pop_map_layout);
		pop_map_layout.setGravity(Gravity.CENTER_VERTICAL);

		// The map animates to the shifted point, not to the marker itself, so the bubble ends up
		// centred.
		mContext.mapController.animateTo(point);

		// 控制Map上层弹出窗的位置
		mContext.mapView.updateViewLayout(mContext.popView, geoLP);

		mContext.popView.setVisibility(View.VISIBLE);

		textView1 = (TextView) mContext.popView.findViewById(R.id.map_bubbleTitle);

		// Replaces the listener on every tap; nothing happens if no menuDialog was supplied.
		pop_map_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (menuDialog != null) {
					menuDialog.showMyDialog();
				}
			}
		});

		textView2 = (TextView) mContext.popView.findViewById(R.id.map_bubbleText);
		// 设置名字
		textView1.setText(String.valueOf(GeoList.get(i).getTitle()) + " - ");
		// 设置相片数量
		textView2.setText(GeoList.get(i).getSnippet());

		return true;
	}

	/**
	 * Each level roughly halves the previous offset, and every value is doubled except at zoom 21.
	 * Any zoom outside 1–21 returns 0, meaning no shift.
	 */
	public int getTitleOffSet(int zoomlevel) {
		int pix = 0;
		switch (zoomlevel) {
			case 1 :
				pix = 24800000 * 2;
				break;
			case 2 :
				pix = 12400000 * 2;
				break;
			case 3 :
				pix = 6200000 * 2;
				break;
			case 4 :
				pix = 3100000 * 2;
				break;
			case 5 :
				pix = 1550000 * 2;
				break;
			case 6 :
				pix = 850000 * 2;
				break;
			case 7 :
				pix = 420000 * 2;
				break;
			case 8 :
				pix = 210000 * 2;
				break;
			case 9 :
				pix = 105000 * 2;
				break;
			case 10 :
				pix = 52500 * 2;
				break;
			case 11 :
				pix = 26250 * 2;
				break;
			case 12 :
				pix = 13125 * 2;
				break;
			case 13 :
				pix = 6061 * 2;
				break;
			case 14 :
				pix = 3035 * 2;
				break;
			case 15 :
				pix = 1517 * 2;
				break;
			case 16 :
				pix = 708 * 2;
				break;
			case 17 :
				pix = 354 * 2;
				break;
			case 18 :
				pix = 177 * 2;
				break;
			case 19 :
				pix = 86 * 2;
				break;
			case 20 :
				pix = 43 * 2;
				break;
			case 21 :
				pix = 43 * 1;
				break;
		}
		return pix;
	}
}
