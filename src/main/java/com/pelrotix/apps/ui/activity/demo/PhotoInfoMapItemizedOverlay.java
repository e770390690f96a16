/*
 * Draws photo locations as markers on a map, joins them with a blue line in list order, and opens
 * a popup bubble when a marker is tapped. The constructor that takes photos thins the locations
 * with sortGeoPointList, titling each item with the photo's time and using the photo name as the
 * snippet. The other constructor keeps every location and leaves taps unhandled. GeoList and
 * points are filled in the same order before populate() runs, because populate() reads size() and
 * createItem(). onTap drives the host PhotoToMap's popView, mapView and mapController, shows a raw
 * resource image named by the snippet, and reports the tapped position to the callback in degrees.
 */
package com.pelrotix.apps.ui.activity.demo;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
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
import com.pelrotix.apps.ui.activity.R;
import com.pelrotix.apps.ui.interfaces.onMapTopCallback;
import com.pelrotix.apps.ui.view.MenuDialogView;
import com.pelrotix.apps.utils.LogUtil;
import com.pelrotix.apps.utils.MapUtil;
import com.pelrotix.apps.utils.TimeUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Handles taps for photo location on the map
 * 
 * 
 */
public class PhotoInfoMapItemizedOverlay extends ItemizedOverlay<OverlayItem> {

	/**
	 * Overlay items read by createItem and size; it must be filled before populate(), and onTap
	 * indexes it by the tapped item position.
	 */
	private List<OverlayItem> GeoList = new ArrayList<OverlayItem>();
	private PhotoToMap mContext;
	private LinearLayout pop_map_layout;
	/**
	 * Positions joined by drawLine, added in step with GeoList.
	 */
	private List<GeoPoint> points;
	Paint paint;
	
	String nickname;
	String other_nickname;
	String otherid = null;
	String userid = null;
	private TextView textView1;
	private ImageView photoImg;
	private List<photoVO> photoList;
	private Drawable marker;
	/**
	 * True only for the photo constructor; onTap ignores taps while this is false.
	 */
	private boolean isMultiPoint = false;
	/**
	 * Bitmap currently shown in the popup, kept so it can be recycled on the next tap before a new
	 * one is decoded.
	 */
	Bitmap bmp = null;
	private onMapTopCallback listen;
	private MenuDialogView menuDialog;
	private BitmapFactory.Options decodeOptions;

	public PhotoInfoMapItemizedOverlay(Drawable marker, Context context, List<GeoPoint> locset,
			List<photoVO> photoList, onMapTopCallback listen,MenuDialogView menuDialog) {
		// boundCenterBottom sets the marker bounds so the bottom centre of its image sits on the
		// geographic point.
		super(boundCenterBottom(marker));
		this.marker = marker;
		this.listen = listen;
		this.photoList = photoList;
		this.menuDialog = menuDialog;
		
		points = new ArrayList<GeoPoint>();
		// The context must be a PhotoToMap, since onTap reads its popView, mapView and
		// mapController.
		mContext = (PhotoToMap) context;
		
		isMultiPoint = true;
		// Thinning removes entries from the caller's locset and photoList in place, and pairs
		// photoList.get(i) with locset.get(i), so both lists must have the same length and order.
		sortGeoPointList(30, locset, photoList);

		populate();
	}


	public PhotoInfoMapItemizedOverlay(Drawable marker, Context context, List<GeoPoint> locset,
			MenuDialogView menuDialog) {
		super(boundCenterBottom(marker));
		
		this.marker = marker;
		
		points = new ArrayList<GeoPoint>();
		mContext = (PhotoToMap) context;
		
		// listen and photoList stay null here; onTap returns before using them because
		// isMultiPoint is false.
		isMultiPoint = false;
		this.menuDialog = menuDialog;
		
		for (Iterator<GeoPoint> iterator = locset.iterator(); iterator
				.hasNext();) {
			GeoPoint iGeoPoint = (GeoPoint) iterator.next();
			points.add(iGeoPoint);
			GeoList.add(new OverlayItem(iGeoPoint, "", ""));
		}
		
		populate();
	}

	//行程选点   提取标记作行程点
	public void sortGeoPointList(int distance, List<GeoPoint> locset,
			List<photoVO> photoList) {
		// For each kept index i, later entries within the threshold are removed from both lists,
		// then entry i is appended to points and GeoList, so the survivors keep their original
		// order.
		for (int i = 0; i < locset.size(); i++) {
			int num = 1;
			// get a distance between two points and it is less then 30 m
			// delete it bcoz it's too close
			for (int j = i + 1; j < locset.size(); j++) {
				// GeoPoint stores microdegrees, so dividing by 1E6 gives degrees; for example
				// 39904200 becomes 39.9042.
				double sdistance = MapUtil.D_jw(locset.get(i).getLatitudeE6() / 1E6,
						locset.get(i).getLongitudeE6() / 1E6, locset.get(j)
								.getLatitudeE6() / 1E6,
						locset.get(j).getLongitudeE6() / 1E6);
				// The D_jw result is scaled by 1000 so that it is compared in the same unit as the
				// distance argument.
				if ((sdistance) * 1000 < distance) {
					// lat 维度 long经度
					photoList.remove(j);
					locset.remove(j);
					if (photoList.get(i).lat > 0 && photoList.get(i).lng > 0) {
						num++;
					}
				}
			}
			
			points.add(locset.get(i));
			// The title is the photo's create_date formatted by TimeUtil.getHHmm, and the snippet
			// is the photo name, which onTap later looks up as a raw resource.
			GeoList.add(new OverlayItem(locset.get(i), TimeUtil.getHHmm(photoList.get(i).create_date), photoList.get(i).name));
		}
		
		LogUtil.print("GeoList size:"+GeoList.size());
	}
	

	@Override
	public void draw(android.graphics.Canvas canvas, MapView mapView,
			boolean shadow) {
		// The base class draws the markers first, so the line is painted over them.
		super.draw(canvas, mapView, shadow);
		drawLine(shadow, mapView, canvas);
	}

	private void drawLine(boolean shadow, MapView mapView,
			android.graphics.Canvas canvas) {
		// ItemizedOverlay draw runs once with shadow true and once with it false; drawing only on
		// the non-shadow pass paints the line a single time.
		if (!shadow) {
			Projection projection = mapView.getProjection();
			// Paint
			paint = new Paint();
			paint.setColor(Color.BLUE);
			paint.setStrokeWidth(4);

			// With fewer than two points there is no segment to draw.
			if (points == null || points.size() < 2) {
				return;
			}

			Point pPoint = new Point();
			projection.toPixels(points.get(0), pPoint);

			// Each segment runs from the previous projected point to the next one, so three points
			// give two segments joined in list order.
			for (int i = 1; i < points.size(); i++) {
				Point cPoint = new Point();
				projection.toPixels(points.get(i), cPoint);
				canvas.drawLine(pPoint.x, pPoint.y, cPoint.x, cPoint.y, paint);
				pPoint = cPoint;
			}
		}

	}

	/**
	 * When the user taps a photo location,
	 * show its information in the popup view
	 * 
	 * @param i
	 *            the index of the photo
	 */

	@Override
	protected boolean onTap(int i) {

		boolean isTap = false;

		// Returning false leaves the tap unconsumed for an overlay built without photo data.
		if (!isMultiPoint) {
			return isTap;
		}

		isTap = true;
		
		setFocus(GeoList.get(i));
		MapView.LayoutParams geoLP = (MapView.LayoutParams) mContext.popView
				.getLayoutParams();
		
		// The bubble anchor is raised by a zoom-dependent offset in microdegrees so it sits above
		// the marker; at zoom 15 this adds 3035, about 0.003 degrees of latitude.
		int latitude = GeoList.get(i).getPoint().getLatitudeE6()
				+ getTitleOffSet(mContext.mapView.getZoomLevel());
		int longitude = GeoList.get(i).getPoint().getLongitudeE6();

		
		GeoPoint mkGeoPoint = new GeoPoint(latitude, longitude);

		geoLP.point = mkGeoPoint;

		pop_map_layout = (LinearLayout) mContext.popView
				.findViewById(R.id.pop_map_layout);
		pop_map_layout.setGravity(Gravity.CENTER_VERTICAL);

		// The map centres on the raised anchor, then the popup is moved there and made visible.
		mContext.mapController.animateTo(mkGeoPoint);
		mContext.mapView.updateViewLayout(mContext.popView, geoLP);
		mContext.popView.setVisibility(View.VISIBLE);

		textView1 = (TextView) mContext.popView
				.findViewById(R.id.map_bubbleTitle);
		
		
		// Clicking the bubble opens the menu dialog only when one was supplied.
		pop_map_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (menuDialog != null) {
					menuDialog.showMyDialog();
				}
			}
		});
		
		
		photoImg = (ImageView) mContext.popView.findViewById(R.id.photoImg);  
		textView1.setText(GeoList.get(i).getTitle());// set the title
		
		// The old bitmap is detached from the ImageView before it is recycled, so the view never
		// draws a recycled bitmap.
		if(bmp != null){
			photoImg.setImageBitmap(null);
			bmp.recycle();
			bmp = null;
		}
		
		// An empty snippet leaves the image view blank, because the previous bitmap was just
		// cleared.
		if (!TextUtils.isEmpty(GeoList.get(i).getSnippet())) {
			
			decodeOptions = new BitmapFactory.Options();
			// inSampleSize 6 decodes a reduced image to save memory; the decoder may round the
			// factor down to a power of two.
			decodeOptions.inSampleSize = 6;
			
			bmp = BitmapFactory.decodeResource(mContext.getResources(),getIdFromName(GeoList.get(i).getSnippet()), decodeOptions);
			photoImg.setImageBitmap(bmp);
		}

		// The callback receives the marker's own position in degrees, not the raised bubble
		// anchor.
		listen.onTop(GeoList.get(i).getPoint().getLatitudeE6() / 1E6,
				GeoList.get(i).getPoint().getLongitudeE6() / 1E6);

		return isTap;
	}

	/**
	 * Inverse Mercator: pixelY is measured against a world height of 128 << level pixels,
	 * (z-1)/(z+1) equals tanh(y/2), and asin of that gives the latitude truncated to whole
	 * degrees; pixelY equal to 128 << level gives y = 0 and latitude 0.
	 */
	public int pixelToLat(double pixelY, int level) {
		double y = 2 * Math.PI
				* (1 - pixelY / (128 << level));
		double z = Math.pow(Math.E, y);
		double siny = (z - 1) / (z + 1);

		return (int) (Math.asin(siny) * 180 / Math.PI);
	}

	@Override
	protected OverlayItem createItem(int i) {
		// populate() calls this for each index below size(), so GeoList must be complete before
		// populate() runs.
		return GeoList.get(i);
	}

	@Override
	public int size() {
		return GeoList.size();
	}

	/** 根据地图的zoom Level 获取 title bubble view 的高度偏移量 */
	public int getTitleOffSet(int zoomlevel) {
		int pix = 0;
		// The offsets roughly halve with each zoom level; levels outside 1 to 21 fall through and
		// return 0, which leaves the bubble anchored on the marker itself.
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
		}
		return pix;
	}
	
	private int getIdFromName(String name) {
		Resources r = mContext.getResources();
		// Looks up a raw resource by name in the package given by Global.PKG; getIdentifier
		// returns 0 when nothing matches, and that is turned into -1.
		int id = r.getIdentifier(Global.PKG + ":raw/" + name, null, null);
		if (id <= 0)
			id = -1;
		return id;
	}
}
