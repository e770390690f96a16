/*
 * Provides the map pin layer for the footmark screen. Each place in the page list with a nonzero
 * latitude and longitude becomes an OverlayItem in microdegrees, titled with the place name and
 * carrying the photo count as its snippet. populate() runs after the list is filled, because
 * ItemizedOverlay reads the items back through size() and createItem(). A tap reuses the
 * activity's popView, mapView and mapController to place a bubble above the pin, and a click on
 * the bubble opens the photos for that place.
 */
package com.pelrotix.apps.ui.activity;

import android.content.Context;
import android.content.Intent;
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

import java.util.ArrayList;
import java.util.List;

public class FootMarkMapItemizedOverlay extends ItemizedOverlay<OverlayItem> {
	private Drawable marker;
	private FootMarkActivity mContext;
	private Paint paint;
	private List<GeoPoint> points;
	private List<OverlayItem> GeoList = new ArrayList<OverlayItem>();
	// position in myfootVO.list of each entry in GeoList
	private List<Integer> itemIndexes = new ArrayList<Integer>();
	String otherid = null;
	String userid = null;
	public int selectIndex = -1;
	MyFootMarkPageVO myfootVO;
	private LinearLayout pop_map_layout;
	private TextView textView1,textView2;
	String nickname;
	String other_nickname;
	/**
	 * The context must be a FootMarkActivity, since onTap reads that activity's popView, mapView
	 * and mapController.
	 */
	public FootMarkMapItemizedOverlay(Drawable marker,Context context,MyFootMarkPageVO myfootVO,String nickname,String otherid,String userid,String other_nickname) {
        super(boundCenterBottom(marker));
        this.marker = marker;
        this.mContext = (FootMarkActivity)context;
        this.myfootVO = myfootVO;
        this.nickname = nickname;
        this.otherid = otherid;
        this.userid = userid;
        this.other_nickname = other_nickname;
        points = new ArrayList<GeoPoint>();
        for(int i=0;i<myfootVO.list.size();i++){
        	// Example: lat 31.23 and lng 121.47 become GeoPoint(31230000, 121470000); an entry
        	// with either value at 0 gets no pin.
        	if(myfootVO.list.get(i).lat != 0 && myfootVO.list.get(i).lng !=0){
	        	int lat = (int)(myfootVO.list.get(i).lat*1E+6);
	        	int log = (int)(myfootVO.list.get(i).lng*1E+6);
	        	GeoPoint p = new GeoPoint(lat, log);
	        	points.add(p);
	        	GeoList.add(new OverlayItem(p, " "+myfootVO.list.get(i).place, " "+myfootVO.list.get(i).photoNum+" 张照片"));
	        	itemIndexes.add(i);
        	}
        }
        
        populate();//这里很重要，负责将上面的数据转换成一个图层
    }

	/**
	 * Builds untitled pins from ready points. onTap depends on mContext, myfootVO and itemIndexes,
	 * which only the other constructor sets.
	 */
	public FootMarkMapItemizedOverlay(Drawable marker, Context context, List<GeoPoint> geoPointList) {
	super(boundCenterBottom(marker));
	this.marker = marker;
	points = new ArrayList<GeoPoint>();
	for (GeoPoint p : geoPointList) {
	points.add(p);
	GeoList.add(new OverlayItem(p, "", ""));
	}
	populate();//这里很重要，负责将上面的数据转换成一个图层
	}
	
	
	/**
	 * Turns a vertical pixel into whole degrees, truncated. (z - 1) / (z + 1) equals tanh(y / 2),
	 * so asin gives the matching latitude. Example: yPixel equal to 128 << zoomLevel gives y = 0,
	 * siny = 0 and a result of 0.
	 */
	public int pixelToLat(double yPixel, int zoomLevel) {
		double y = 2 * Math.PI * (1 - yPixel / (128 << zoomLevel));
		double z = Math.pow(Math.E, y);
		double siny = (z - 1) / (z + 1);
		return (int) (Math.asin(siny) * 180 / Math.PI);
	}
	@Override
	public void draw(android.graphics.Canvas canvas, MapView mapView,
	boolean shadow) {
		super.draw(canvas, mapView, shadow);
	}
	/**
	 * On the non-shadow pass only, joins consecutive points with 3-pixel straight lines in screen
	 * coordinates. With fewer than two points it returns without drawing.
	 */
	private void drawLine( boolean shadow,MapView mapView,Canvas canvas) {
		if(!shadow){
			Projection projection = mapView.getProjection();
			paint =  new Paint();
			paint.setStrokeWidth(3);
			
			if ( points == null || points.size() < 2 ) return;
			
			Point previous = new Point ();
			projection.toPixels(points.get(0),previous);
			for ( int i = 1; i < points.size(); i++ ){
			Point current = new Point ();
			projection.toPixels(points.get(i),current);
			canvas.drawLine ( previous.x,previous.y,current.x,current.y,paint);
			previous = current;
			}
		}
	}
	/**
	 * Items are served straight from GeoList, so tap and item indexes match GeoList positions, not
	 * positions in myfootVO.list.
	 */
	@Override
	protected OverlayItem createItem(int i) {
		return GeoList.get(i);
	}
	@Override
	public int size() {
		return GeoList.size();
	}
	@Override
	protected boolean onTap(final int i) {
		setFocus(GeoList.get(i));
		MapView.LayoutParams geoLP = (MapView.LayoutParams)mContext.popView.getLayoutParams();
		int lat  = GeoList.get(i).getPoint().getLatitudeE6();
		int lat_off = getTitleOffSet(mContext.mapView.getZoomLevel());
		lat = lat + lat_off;
		int lon = GeoList.get(i).getPoint().getLongitudeE6();
		GeoPoint geoPoint = new GeoPoint(lat, lon);
		geoLP.point = geoPoint;
		
		pop_map_layout = (LinearLayout) mContext.popView.findViewById(R.id.pop_map_layout);
		pop_map_layout.setGravity(Gravity.CENTER_VERTICAL);
		
		mContext.mapController.animateTo(geoPoint);
		mContext.mapView.updateViewLayout(mContext.popView, geoLP);
		mContext.popView.setVisibility(View.VISIBLE);
		
		this.textView1 = (TextView)mContext.popView.findViewById(R.id.map_bubbleTitle);
		pop_map_layout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// i indexes GeoList, and entries without coordinates were skipped, so itemIndexes
				// turns it back into the position in myfootVO.list.
				int position = itemIndexes.get(i);
				Intent intent = new Intent(mContext, New_PhotoListbyPlaceActivity_photoGroup.class);
				intent.putExtra("placeId", myfootVO.list.get(position).getPlaceId());
				intent.putExtra("userid", userid);
				intent.putExtra("place", myfootVO.list.get(position).getPlace());
				intent.putExtra("nickname", nickname);
				// The other user's id and nickname are added only when someone else's map is being
				// viewed.
				if(otherid!=null){
					intent.putExtra("otherid", otherid);
					intent.putExtra("other_nickname", other_nickname);
				}
				mContext.startActivity(intent);
			}
		});
		this.textView2 = (TextView)mContext.popView.findViewById(R.id.map_bubbleText);
		textView1.setText(GeoList.get(i).getTitle()+" - ");
		textView2.setText(GeoList.get(i).getSnippet());
		
		return true;
	}
	
	/**
	 * Looks up a fixed value per zoom level from 1 to 21, roughly halving at each step, and
	 * returns 0 for any other level.
	 */
	public int  getTitleOffSet(int z_index){
		int metre_per_pix=0;
		switch (z_index) {
		case 1:metre_per_pix=49600000;
			break;
		case 2:metre_per_pix=24800000;
			break;
		case 3:metre_per_pix=12400000;
			break;
		case 4:metre_per_pix=6200000;
			break;
		case 5:metre_per_pix=3100000;
			break;
		case 6:metre_per_pix=1550000;
			break;
		case 7:metre_per_pix=850000;
			break;
		case 8:metre_per_pix=420000;
			break;
		case 9:metre_per_pix=210000;
			break;
		case 10:metre_per_pix=105000;
			break;
		case 11:metre_per_pix=52500;
			break;
		case 12:metre_per_pix=26250;
			break;
		case 13:metre_per_pix=13125;
			break;
		case 14:metre_per_pix=6061;
			break;
		case 15:metre_per_pix=3035;
			break;
		case 16:metre_per_pix=1517;
			break;
		case 17:metre_per_pix=708;
			break;
		case 18:metre_per_pix=354;
			break;
		case 19:metre_per_pix=177;
			break;
		case 20:metre_per_pix=86;
			break;
		case 21:metre_per_pix=43;
			break;
		default:
			break;
		}
		
		return metre_per_pix;
	}
	
}
