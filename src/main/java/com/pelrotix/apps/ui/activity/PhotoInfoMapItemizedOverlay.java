/*
 * Shows a list of map points as markers joined by a blue line on a Google map. In the multi-point
 * mode, tapping a marker opens a popup bubble with a time title and a downloaded thumbnail. Each
 * constructor fills GeoList and points and then calls populate(), which makes the base
 * ItemizedOverlay read its items through size() and createItem(). In the multi-point mode,
 * sortGeoPointList first drops points within 30 meters of an earlier kept point, removing the same
 * index from the photo list so both lists stay aligned. onTap uses the host activity's popView,
 * mapView and mapController, so the context must be a PhotoToMap.
 */
package com.pelrotix.apps.ui.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;
import com.google.android.maps.Projection;
import com.pelrotix.apps.base.Global;
import com.pelrotix.apps.bean.photoVO;
import com.pelrotix.apps.ui.interfaces.onMapTopCallback;
import com.pelrotix.apps.utils.ImageDownloader;
import com.pelrotix.apps.utils.IntentUtils;
import com.pelrotix.apps.utils.LogUtil;
import com.pelrotix.apps.utils.MapUtil;
import com.pelrotix.apps.utils.TimeUtil;

import java.util.ArrayList;
import java.util.List;

public class PhotoInfoMapItemizedOverlay extends ItemizedOverlay<OverlayItem> {
	private PhotoToMap mContext;
	private Drawable marker;
	/**
	 * Items in the order the base class indexes them; size(), createItem() and onTap all read this
	 * list by the same index.
	 */
	private List<OverlayItem> GeoList = new ArrayList<OverlayItem>();
	String nickname, other_nickname;
	String otherid = null;
	String userid = null;
	/**
	 * When false, onTap returns false without showing the popup.
	 */
	private boolean isMultiPoint = false;
	/**
	 * Path for drawLine, with one entry per item in the same order as GeoList.
	 */
	private List<GeoPoint> points;
	Paint paint;

	
	private TextView textView1;
	private LinearLayout pop_map_layout;
	private List<photoVO> photoList;
	private ImageView photoImg;
	
	ImageDownloader picImgDown=null;
	/**
	 * Handed to the downloader, and recycled before each tap's download if it is non-null.
	 */
	Bitmap bmp=null;
	
	private onMapTopCallback listen;

	/**
	 * 单点图
	 * @param marker
	 * @param context
	 * @param geoPointList
	 */
	public PhotoInfoMapItemizedOverlay(Drawable marker, Context context,
			List<GeoPoint> geoPointList) {
		// boundCenterBottom anchors the marker's bottom center on its GeoPoint.
		super(boundCenterBottom(marker));
		this.marker = marker;
		points=new ArrayList<GeoPoint>();
		// The cast throws ClassCastException for any context that is not a PhotoToMap.
		mContext = (PhotoToMap) context;
		this.isMultiPoint = false;
		picImgDown=new ImageDownloader(mContext, bmp, Global.defaultImgDir);
		picImgDown.setMode(ImageDownloader.Mode.CORRECT);
		picImgDown.setThread(Thread.currentThread());
		
		for (GeoPoint geoPoint: geoPointList) {
			//画连接线所需
			points.add(geoPoint);
			GeoList.add(new OverlayItem(geoPoint, "", ""));
		}
		// Must come after GeoList is filled, since populate reads size() and createItem().
		populate();
	}

	/**
	 * 多点图
	 * @param marker
	 * @param context
	 * @param geoPointList
	 * @param listen
	 */
	public PhotoInfoMapItemizedOverlay(Drawable marker, Context context,
			List<GeoPoint> geoPointList,List<photoVO> photolist,onMapTopCallback listen) {
		super(boundCenterBottom(marker));
		picImgDown=new ImageDownloader(context, bmp, Global.defaultImgDir);
		picImgDown.setMode(ImageDownloader.Mode.CORRECT);
		picImgDown.setThread(Thread.currentThread());
		this.marker = marker;
		this.listen=listen;
		this.photoList=photolist;
		points=new ArrayList<GeoPoint>();
		mContext = (PhotoToMap) context;
		this.isMultiPoint = true;
		
		//排序去重,传递对应的photolist
		sortGeoPointList(30,geoPointList,photolist);
		
		populate();
	}

	/**
	 * 简化点,合并靠近在一起的
	 * 
	 * @param meter 规定距离
	 * @param geoPointList
	 * @param photolist 图片列表
	 */
	public void sortGeoPointList(int meter,List<GeoPoint> geoPointList,List<photoVO> photolist){
		// Changes the caller's lists in place and expects photolist to match geoPointList index
		// for index. Example with meter 30 and points at 0 m, 10 m and 50 m along a line: the 10 m
		// point is removed, so two items remain. Because every later point is compared against
		// each kept point, any two kept points end up at least meter apart.
		for (int i = 0; i < geoPointList.size(); i++) {
			int num=1;
			for (int j = i + 1; j < geoPointList.size(); j++) {
				// The E6 values divided by 1e6 give degrees, and D_jw's result times 1000 is
				// compared with meter.
				if (MapUtil.D_jw(geoPointList.get(i).getLatitudeE6()/1000000.0, geoPointList.get(i).getLongitudeE6()/1000000.0, geoPointList.get(j).getLatitudeE6()/1000000.0, geoPointList.get(j).getLongitudeE6()/1000000.0)*1000<meter) {
					
					// Removing index j shifts the next point into j, so j is stepped back to test
					// that point too.
					photolist.remove(j);
					geoPointList.remove(j);
					// 删除后下一个点移到当前下标
					j--;
				//这里也要简化照片列表
					
					/*
					 * 当前只设置了删除重复点的photolist,还应当综合计算照片信息加到第一个photolist上,讲重复照片的信息融合
					 */
					if (photolist.get(i).lat>0&&photolist.get(i).lng>0) {
						num++;
					}
					
				}
			
			
			}
			//将合并后的点添加到points里
			points.add(geoPointList.get(i));
			
			// The title is the creation time from TimeUtil.getHHmm, and the snippet holds the
			// image key that onTap downloads.
			GeoList.add(new OverlayItem(geoPointList.get(i), TimeUtil.getHHmm(photolist.get(i).create_date), photolist.get(i).getName("mp")));
		}
		LogUtil.print("GeoList size:"+GeoList.size());
	}
	
	
	
	
	@Override
	public void draw(android.graphics.Canvas canvas, MapView mapView,
			boolean shadow) {
		// Markers are drawn first, so the line is painted over them.
		super.draw(canvas, mapView, shadow);
		//绘制一条线
		drawLine(shadow, mapView, canvas);
	}
	
	
private void drawLine(boolean shadow, MapView mapView, Canvas canvas) {
		
		// draw runs once with shadow true and once with false, so the line is drawn only on the
		// non-shadow pass. With fewer than two points, nothing is drawn.
		if (shadow==false) {
			Projection projection=mapView.getProjection();
			paint=new Paint();
			paint.setColor(Color.BLUE);
			paint.setStrokeWidth(4);
			if (points!=null&&points.size()>=2) {
				Point start= new Point();
				projection.toPixels(points.get(0), start);
				for (int i=1;i<points.size();i++) {
					Point end= new Point();
					projection.toPixels(points.get(i), end);
					canvas.drawLine(start.x, start.y, end.x, end.y, paint);
					// The projected end becomes the next segment's start, so each point is
					// projected only once.
					start=end;
				}
			}
		}
		
	}

	@Override
	protected boolean onTap(final int i) {
		if (isMultiPoint) {
		setFocus(GeoList.get(i));
		final MapView.LayoutParams geoLP = (MapView.LayoutParams) mContext.popView
				.getLayoutParams();
		final GeoPoint point;
		// Raises the bubble anchor north by a zoom-dependent offset in microdegrees so the bubble
		// sits above the marker.
		int lat=GeoList.get(i).getPoint().getLatitudeE6()+getTitleOffSet(mContext.mapView.getZoomLevel());
		int lng=GeoList.get(i).getPoint().getLongitudeE6();
		point=new GeoPoint(lat, lng);
		geoLP.point = point;
		 pop_map_layout=(LinearLayout) mContext.popView.findViewById(R.id.pop_map_layout);

		 pop_map_layout.setGravity(Gravity.CENTER_VERTICAL);
		mContext.mapController.animateTo(point);

		mContext.mapView.updateViewLayout(mContext.popView, geoLP);
		mContext.popView.setVisibility(View.VISIBLE);
		textView1=(TextView) mContext.popView.findViewById(R.id.map_bubbleTitle);	
		

		
		//气泡提示中的图像加入点击进入照片详情
		pop_map_layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Index i is captured, so the photo chosen is the one aligned with this item by
				// sortGeoPointList.
				IntentUtils.jump2PhotoInfo(mContext, photoList.get(i).id, 0);
			}
		});
		
		photoImg=(ImageView) mContext.popView.findViewById(R.id.photoImg);
		// 缩略图显示
		textView1.setText(GeoList.get(i).getTitle());
		if (bmp!=null) {
			bmp.recycle();
		}
		// Loads the thumbnail into the bubble, keyed by the item's snippet.
		picImgDown.download(GeoList.get(i).getSnippet(), photoImg);
		

		// Passes the tapped item's position to the callback in degrees.
		listen.onTop(GeoList.get(i).getPoint().getLatitudeE6()/1000000.0, GeoList.get(i).getPoint().getLongitudeE6()/1000000.0);//实现其他的点击事件
		return true;
		}
		//如果为单一点,只弹出新页面
		return false;
		
	}
	/**
	 * 象素距离转换为相对应的纬度
	 * 
	 * @param lat
	 * @param zoom
	 * @return
	 */
	public int pixelToLat(double lat, int zoom) {
		// Inverse Mercator: lat is a pixel y on a world 256<<zoom pixels tall, so 128<<zoom is the
		// equator. Example: lat equal to 128<<zoom gives y 0, siny 0 and a result of 0 degrees.
		// The result is truncated to whole degrees.
		double y =( 2 * Math.PI) * (1 - lat / (128 << zoom));
		double z = Math.pow(Math.E, y);
		double siny = (z - 1) / (z + 1);
		return (int) (Math.asin(siny) * 180 / Math.PI);
	}

	@Override
	protected OverlayItem createItem(int i) {
		// populate calls this for each index from 0 to size()-1.
		return GeoList.get(i);
	}

	@Override
	public int size() {
		return GeoList.size();
	}
	  /** 
     * 当我们选择不同的缩放比的时候，我们向上移动的距离也不一样
     * 这里将这些定好，待用
     * @param zoomlevel
     * @return
     */
    public int getTitleOffSet(int zoomlevel) {
 
        // The offset roughly halves per zoom step; for example, zoom 10 gives 105000, about 0.105
        // degrees. Levels outside 1 to 21 give 0, which means no shift.
        int pix = 0;
 
        switch (zoomlevel) {
        case 1:
            pix = 49600000;
            break;
        case 2:
            pix = 24800000;
            break;
        case 3:
            pix = 12400000;
            break;
        case 4:
            pix = 6200000;
            break;
        case 5:
            pix = 3100000;
            break;
        case 6:
            pix = 1550000;
            break;
        case 7:
            pix = 850000;
            break;
        case 8:
            pix = 420000;
            break;
        case 9:
            pix = 210000;
            break;
        case 10:
            pix = 105000;
            break;
        case 11:
            pix = 52500;
            break;
        case 12:
            pix = 26250;
            break;
        case 13:
            pix = 13125;
            break;
        case 14:
            pix = 6061;
            break;
        case 15:
            pix = 3035;
            break;
        case 16:
            pix = 1517;
            break;
        case 17:
            pix = 708;
            break;
        case 18:
            pix = 354;
            break;
        case 19:
            pix = 177;
            break;
        case 20:
            pix = 86;
            break;
        case 21:
            pix = 43;
            break;
        default:
            break;
        }
 
        return pix;
    }
}
