/*
 * Shows photo locations on a map and offers directions from the device to a selected point.
 * onCreate reads an optional intent point in microdegrees and an optional photo list. Photos that
 * have a point are sorted by creation date, turned into GeoPoints and bounded by their min and max
 * latitude and longitude. The init methods then build the views, controller, location overlay,
 * camera and pin overlay, in that order. The device position comes from MapUtil and sets both the
 * distance shown in the header and the travel mode of the directions request. The selected point
 * in mSelectLat and mSelectLng is shared by the route button, the pin tap callback and
 * dispatchTouchEvent, which clears it when the popup closes.
 */
package com.pelrotix.apps.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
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
import com.pelrotix.apps.ui.activity.R;
import com.pelrotix.apps.bean.MapInfoVO;
import com.pelrotix.apps.bean.photoListVO;
import com.pelrotix.apps.bean.photoVO;
import com.pelrotix.apps.ui.interfaces.onMapTopCallback;
import com.pelrotix.apps.utils.GlobalUtil;
import com.pelrotix.apps.utils.LayoutParamUtils;
import com.pelrotix.apps.utils.LogUtil;
import com.pelrotix.apps.utils.MapUtil;
import com.pelrotix.apps.utils.NetworkUtil;
import com.pelrotix.apps.utils.TimeUtil;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

//地图控制

public class  PhotoToMap extends MapActivity{
	private CompanyLocationOverlay companyLocationOverlay;		//覆盖层（标记）
	private GeoPoint geoCenterPoint = null;
	/**
	 * Holds the intent's point first when it is nonzero, then each accepted photo point in
	 * creation-date order; initLocation and initOverlayItem rely on this order.
	 */
	private List<GeoPoint> geoPointList = new ArrayList<GeoPoint>();
	private List<OverlayItem> GeoList = new ArrayList<OverlayItem>();
    public MapView mapView;
    private String day;
    private View mapPopView;
   
    public MapUtil myUtil;
    public MapController mapController;
    private photoListVO photoListVO;
    /**
     * Photos whose points were added to geoPointList, kept in the same order so they line up with
     * the tail of that list.
     */
    private photoListVO photoListPointVO;
    private List<Overlay> list;
    private Button previousBtn;
    private String type;
    /**
     * In microdegrees, as GeoPoint takes them; 0 and 0 together mean the intent gave no point.
     */
    private int latitude = 0, longitude = 0;  //传递过来的经纬度
    private double mSelectLat = 0, mSelectLng = 0;   //选中点的经纬度
    private double t = 0, myLatitude, myLongitude;   //我和选中点的距离，我所在的位置经纬度
    public View popView;  // 泡泡view
    private Button searchPath;
    private TextView photo_to_map_Text;
    private String userid;
    private String photoid;
    private RelativeLayout frame_top;
     
    /**
     * Set whenever the points extra holds any photo, even if none of them passes the point filter.
     */
    private boolean isMultiPoint = false;			//是否是多个点标识
    
    
    /**
     * Bounding box of the accepted photo points in microdegrees; all zero means none was accepted,
     * which initLocation checks.
     */
    private int minLon =  0,minLat = 0,maxLon = 0,maxLat = 0;
    
    private int index = -1;
    
    /**
     * Starts the platform search UI with an extra bundle and returns false.
     */
    public boolean onSearchRequested() {
        Bundle appData = new Bundle();
        appData.putString("key", "your word");
        startSearch(null, true, appData, false);
        return false;
    }
    
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
    	setContentView(R.layout.photo_to_map);  
    	
    	if(!NetworkUtil.isNetworkAvailable(this)) {   //判断手机网络
			GlobalUtil.shortToast(this, "网络连接错误,请检查是否联网");
		}
    	
    	mapView = (MapView) findViewById(R.id.photo_map_view);
    	frame_top = (RelativeLayout) findViewById(R.id.top);
    	LocationManager locationManager=	 (LocationManager)getSystemService(Context.LOCATION_SERVICE);
		
		MapUtil mapUtil = new MapUtil(locationManager,PhotoToMap.this);
		// getExtras() needs the starting intent to carry extras; lat and lng arrive as ints in
		// microdegrees.
		latitude = getIntent().getExtras().getInt("lat");
		longitude = getIntent().getExtras().getInt("lng");
		userid = getIntent().getExtras().getString("userid");
		photoid = getIntent().getExtras().getString("photoid");
		photoListVO = (photoListVO)getIntent().getExtras().get("points");
		
		if(latitude !=0 || longitude !=0){
			geoPointList.add(new GeoPoint(latitude, longitude));

		}
		if(photoListVO != null && 
				photoListVO.photoList != null && 
					photoListVO.photoList.size() > 0) {
			isMultiPoint = true;
			photoListPointVO = new photoListVO();
			photoListPointVO.photoList = new ArrayList<photoVO>();
			
			
			// Sorts ascending by create_date, so index 0 is the earliest photo, which the header
			// text uses later.
			Collections.sort(photoListVO.photoList, new Comparator<photoVO>() {
			      
			    public int compare(photoVO lhs, photoVO rhs) {
			    	return (lhs.getCreate_date() < rhs.getCreate_date())?-1:(lhs
			                .getCreate_date() > rhs.getCreate_date()?1
			                : 0);
			    }
			});
			
			for(photoVO fpv : photoListVO.photoList) {
				// Scales degrees to microdegrees, e.g. 39.9 becomes 39,900,000 before the int
				// conversion; photos at 0 on either axis or with a nonzero albumid are skipped.
				Double lat = (fpv.lat*1e6);
				Double lon = (fpv.lng*1e6);
				if(lat != 0 && lon != 0 && fpv.albumid == 0) {
					int ilat = lat.intValue();
					int ilon = lon.intValue();
					// The bounds start at 0, so the first accepted point seeds them. Otherwise
					// Math.min or Math.max would keep 0 for coordinates all of one sign.
					if(minLat == 0)
						minLat = ilat;
					if(maxLat == 0)
						maxLat = ilat;
					if(maxLon == 0)
						maxLon = ilon;
					if(minLon == 0)
						minLon = ilon;
					geoPointList.add(new GeoPoint(ilat, ilon));
					photoListPointVO.photoList.add(fpv);
					maxLat = Math.max(ilat, maxLat);
					minLat = Math.min(ilat, minLat);
					maxLon = Math.max(ilon, maxLon);
					minLon = Math.min(ilon, minLon);
				}
			}
		
			LogUtil.print("maxLon:" + maxLon + "  minLon:" + minLon + "   maxLat:" + maxLat + "  minLat:"+ minLat );
		}
		
		// The popup must exist before dispatchTouchEvent can hide it; in single-point mode popView
		// stays null.
		if(isMultiPoint)
			initPopview();
		
		// Order matters: initLayout sets the header TextView used below, init fetches the
		// controller that initLocation moves, and initOverlay creates the location overlay that
		// later handlers disable.
		initLayout();
		init();
		initOverlay();
		initLocation();
		initOverlayItem();
		
		//// 计算距离//////
	    MapInfoVO myLatLngVO = new MapInfoVO();
	    myLatLngVO=mapUtil.NetworkGet(getApplicationContext());
	    
		myLatitude = myLatLngVO.getLat();	//我所在的纬度
		myLongitude =myLatLngVO.getLng();		//我所在的经度
		
		// Only the intent's point is the first target, so in multi-point mode without an intent
		// point the selection starts at 0,0 and the route button is hidden until a pin is tapped.
		mSelectLat = latitude /1E6;			//选中点纬度
	    mSelectLng = longitude /1E6;		//选中点经度
		t = MapUtil.D_jw(myLatitude, myLongitude, mSelectLat, mSelectLng);           //获得我和选中点的距离
		// US symbols keep '.' as the decimal separator so parseDouble can read the result, e.g.
		// 3.14159 formats to "3.14" and parses to 3.14.
		DecimalFormat df = new DecimalFormat("##.00", new DecimalFormatSymbols(Locale.US));   //四舍五入控制输入范围
		t = Double.parseDouble(df.format(t));   //距离取两位小数
		
		 
		searchPath=	 (Button)findViewById(R.id.searchPath);
		// A device position of 0 on either axis counts as unknown; in that case the route button
		// gets no click listener.
		if(myLatitude!=0 && myLongitude!=0){
			if(isMultiPoint){
				photo_to_map_Text.setText(TimeUtil.getDateTime(photoListVO.photoList.get(0).create_date) +" 足迹");
			}else{
				photo_to_map_Text.setText("您距此处约"+t+"公里");  //距离取两位小数
			}
			
			
			// Hides the route button only when both coordinates are at or below zero.
			if(mSelectLat <= 0 && mSelectLng <= 0) {
				searchPath.setVisibility(View.GONE);
			} else {
				searchPath.setVisibility(View.VISIBLE);
			}
			
		    searchPath.setOnClickListener(new View.OnClickListener(){
		   @Override
	     public void onClick(View v) {
		    	  if (!(mSelectLat <= 0 && mSelectLng <= 0))  {
		    	  // 距离大于5公里时驾车，否则步行
		    	  String uri ;
		    	  // t is computed once from the intent's point, so a pin tapped later keeps the
		    	  // travel mode chosen here.
		    	  if(t > 5){
						uri = "http://ditu.google.cn/maps?f=d&source=s_d&saddr="+myLatitude+","+myLongitude+"&daddr="+mSelectLat+","+mSelectLng+"&hl=zh&t=m&dirflg=d";
					}else{
						uri = "http://ditu.google.cn/maps?f=d&source=s_d&saddr="+myLatitude+","+myLongitude+"&daddr="+mSelectLat+","+mSelectLng+"&hl=zh&t=m&dirflg=w";
					}
					
						LogUtil.print("查找目标点："+uri);  
						Intent intentMap= new Intent(Intent.ACTION_VIEW,Uri.parse(uri));
						intentMap.addFlags(0);
						// Names the Maps app's activity explicitly; when it cannot be started,
						// startActivity throws and the toast below is shown instead.
						intentMap.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
						
						try{
							startActivity(intentMap); 
						}catch(Exception e){
							Toast.makeText(getApplicationContext(), R.string.no_have_googlemapApp, Toast.LENGTH_LONG).show();
						}  
		    	  }
		   }
	     });
		}else{
			photo_to_map_Text.setText("未获得到你的位置信息");
		}
		
    }
    
    @Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// On each finger lift, an open popup is closed unless the route button is pressed; the
		// event always goes on to normal dispatch afterwards.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			if (popView != null && popView.isShown() && !searchPath.isPressed()) {
				popView.setVisibility(View.GONE);
				
				if(isMultiPoint) {
					mSelectLat = 0;
					mSelectLng = 0;
					
					searchPath.setVisibility(View.GONE);
					
				}

			}
			
			// Records the zoom level at the first touch only; -1 marks it as not yet recorded.
			if(oldZoomLevel == -1) 
				oldZoomLevel = mapView.getZoomLevel();
			
		}
		return super.dispatchTouchEvent(event);
	}

    /**
     * Enables touch and built-in zoom on the map and caches its controller and overlay list; must
     * run before initLocation and initOverlayItem.
     */
    private void init(){
    	mapView.setClickable(true);//允许用户点击或者触摸地图
    	mapView.setEnabled(true);
    	mapView.setBuiltInZoomControls(true);//显示放大缩小控件
    	mapController = mapView.getController();
    	list = mapView.getOverlays();

    	companyLocationOverlay = this.new CompanyLocationOverlay();//默认定位图层
    	
    	ZoomControls zoomControls = new ZoomControls(this);
    }
    
    //局部图层
    class CompanyLocationOverlay extends Overlay{
    	private GeoPoint geoPointTemp = null;
    	private String positionName = null;


    	public void setGeoPoint(GeoPoint geoPoint){
    		geoPointTemp = geoPoint;
    	}


    	public void setPositionName(String positionName){
    		this.positionName = positionName;
    	}


    	@Override
    	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
    		super.draw(canvas, mapView, shadow);
    	}
    }
    
    
    private void initOverlayItem(){
    	Drawable drawable = getResources().getDrawable(R.drawable.ico_map_pin);
    	// Setting the bounds to the intrinsic size gives the pin its drawn area; a Drawable with
    	// empty bounds draws nothing.
    	drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),drawable.getIntrinsicHeight());
    	
    	mapView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			}
		});
    
    	if(isMultiPoint) {
    		// Only a tap on a pin with positive lat and lng selects it as the route target. Pin i opens
    		// photo i, so the overlay gets the photos with a point and their points (those after the
    		// intent's point, if one came first).
    		mapView.getOverlays().add(new PhotoInfoMapItemizedOverlay(drawable, this,geoPointList.subList(geoPointList.size() - photoListPointVO.photoList.size(), geoPointList.size()),photoListPointVO.photoList,new onMapTopCallback(){
	           public void onTop(double lat,double lng){
	        	   if(lat >0 && lng> 0) {
	        		   searchPath.setVisibility(View.VISIBLE);
						mSelectLat = lat;
						mSelectLng = lng;
	        	   }

				}
	    	}));
    	} else {
    		// Single-point mode hands over the whole point list and no tap callback, so tapping a
    		// pin never changes the selection here.
    		mapView.getOverlays().add(new PhotoInfoMapItemizedOverlay(drawable, this ,geoPointList));
    	}
    	

    }
    

    MyLocationOverlay myLocationOverlay;
    
    
    /**
     * Picks the center as the last entry of geoPointList when the intent gave a point (the
     * intent's point unless photo points follow it), otherwise as the bounding-box center from
     * MapUtil.
     */
    private void initLocation() {
    	mapView.preLoad();
		if(latitude != 0 || longitude != 0) {
			geoCenterPoint = geoPointList.get((geoPointList.size() -1));
		} else if (photoListVO != null && 
				photoListVO.photoList != null && 
					photoListVO.photoList.size() > 0){
			geoCenterPoint = MapUtil.countCenterPoint(new Double(maxLon), new Double(maxLat),
					new Double(minLon), new Double(minLat));
		}
		// Without accepted photo points the map animates to the center at zoom 16; otherwise it
		// fits the span, e.g. latitudes 39,900,000 to 39,910,000 give a span of 10,000 and a
		// midpoint of 39,905,000. setCenter at the end moves the map to geoCenterPoint either way.
		if (maxLat == 0 && maxLon == 0) {
			mapController.animateTo(geoCenterPoint);
	    	mapController.setZoom(16);
		} else {
			mapController.zoomToSpan(Math.abs((maxLat - minLat)), Math.abs((maxLon - minLon)));
			mapController.animateTo(new GeoPoint((maxLat + minLat)/2, (maxLon + minLon)/2));
		}
		mapController.setCenter(geoCenterPoint);
    }
    
    /**
     * Zoom level recorded on the first touch; -1 until then.
     */
    private int oldZoomLevel = -1;
    
    private void initOverlay (){

    	// Location updates start here; the back key, the back button and onStop each stop them.
    	myLocationOverlay = new MyLocationOverlay(this, mapView);	//我的位置图层
    	myLocationOverlay.enableMyLocation();
    }
    
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Only the first key-down of a held back key finishes the activity; every key returns
			// false.
			if (event.getRepeatCount() == 0) {
				if (myLocationOverlay != null){
					myLocationOverlay.disableMyLocation();
				}
				finish();
			}
		}
		return false;

	}
    
    private void initLayout(){
    	photo_to_map_Text=	 (TextView)findViewById(R.id.photo_to_map_txt);
    	LayoutParamUtils.getMiddleBtnParmas(PhotoToMap.this);
    	previousBtn = (Button)this.findViewById(R.id.previousBtn);
    	previousBtn.setOnClickListener(new View.OnClickListener(){
    		@Override
    		public void onClick(View v) {
    			finish();
    			if (myLocationOverlay != null){
    			myLocationOverlay.disableMyLocation();
    			}
    		
    			
    		}
    	});
    }
    
    /**
     * Required by MapActivity; false reports that no route is shown on the map.
     */
    protected boolean isRouteDisplayed() {
		return false;
	}
    
    private void initPopview() {
		
		this.popView = super.getLayoutInflater().inflate(R.layout.multi_phototomap_pop_layout, null);
		// Attached to the map at its bottom center with no geo point, and hidden until shown.
		mapView.addView(this.popView, 
				new MapView.LayoutParams(
						MapView.LayoutParams.WRAP_CONTENT, 
						MapView.LayoutParams.WRAP_CONTENT,
						null,
						MapView.LayoutParams.BOTTOM_CENTER));
		this.popView.setVisibility(View.GONE);
	}

    @Override
    protected void onResume() {
    	 super.onResume();
         // Analytics session calls, paired with the one in onPause.
         MobclickAgent.onResume(this);
    }
    
    @Override
    protected void onPause() {
           super.onPause();
           MobclickAgent.onPause(this);
    	
    }

	@Override
	protected void onStop() {
		super.onStop();

		// Stops location updates whenever the activity is no longer visible, in addition to the
		// stops on the back paths.
		if (myLocationOverlay != null) {
			myLocationOverlay.disableMyLocation();
		}

	}
}
