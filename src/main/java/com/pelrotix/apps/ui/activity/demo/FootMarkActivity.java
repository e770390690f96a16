/*
 * Shows on a map the places where photos were taken, read from JSON bundled as a raw resource, and
 * offers register, login or Sina Weibo login from a menu dialog. onCreate starts requestThread,
 * which parses the JSON into myfootmarkpageVO and builds a bounding box in microdegrees in
 * minLat/maxLat/minLon/maxLon, then posts message 100 so the UI thread adds overlays, zooms to the
 * box and turns on my-location. Weibo login runs from SsoHandler.authorize to AuthDialogListener,
 * then UsersAPI.show, then sinaLoginThread, which reports back through handler messages 83, 1 or
 * 0. The listener writes token, uid, expires_in and the profile fields before the thread reads
 * them, and the thread writes vo before message 83 reads it.
 */
package com.pelrotix.apps.ui.activity.demo;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.SearchRecentSuggestions;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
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
import com.pelrotix.apps.bean.LoginVO;
import com.pelrotix.apps.bean.MyFootMarkPageVO;
import com.pelrotix.apps.bean.NewUserRegVO;
import com.pelrotix.apps.bean.ResultVO;
import com.pelrotix.apps.bean.SinaUserVO;
import com.pelrotix.apps.bean.photoVO;
import com.pelrotix.apps.ui.activity.LoginActivity;
import com.pelrotix.apps.ui.activity.NewUserRegActivity;
import com.pelrotix.apps.ui.activity.R;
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
import com.umeng.analytics.MobclickAgent;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.api.UsersAPI;
import com.weibo.sdk.android.net.RequestListener;
import com.weibo.sdk.android.sso.SsoHandler;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class FootMarkActivity extends MapActivity {
	
	
	private Button previousBtn;
	private View mapPopView;
	/**context 实例化*/
	private FootMarkActivity context = this;
	
	/**列表与地图切换按钮  和 列表按钮*/
	private LinearLayout footlineBtn;
	private TextView titleTxt;
	private SearchRecentSuggestions suggestions;
	private Button button;
	public MapView mapView;
	
	private LoginVO vo;
	
	private int heightAn;
	FrameLayout help_bottom_frame;
	FrameLayout help_frame;
	FrameLayout help_frame2;
	
	private CompanyLocationOverlay companyLocationOverlay;//公司覆盖物
	private MyLocationOverlay myLocationOverlay;
	private LinearLayout.LayoutParams layoutParams;//布局参数
	
	private LinearLayout pop_map;
	private LinearLayout layout;//弹框
	
	private List<Overlay> list;
	
	private GeoPoint geoPoint;
	
	/**是否选择 /true选择，false 没有*/
	private boolean isSelect = false;
	
	/**
	 * -1 means no zoom level is recorded yet; dispatchTouchEvent stores the level on the first
	 * finger lift and compares later lifts against it.
	 */
	private int oldZoomLevel = -1;
	
	/**
	 * On a focus change the bubble is hidden first; for a non-null item, its MapView.LayoutParams
	 * point moves to the item's position, the title is filled and the description is hidden when
	 * the snippet is null or empty, then the bubble is laid out again and shown. A null focus
	 * leaves it hidden.
	 */
	private final ItemizedOverlay.OnFocusChangeListener onFocusChangeListener = new ItemizedOverlay.OnFocusChangeListener() {
        @Override
        public void onFocusChanged(ItemizedOverlay overlay, OverlayItem newFocus) {
            
            if (mapPopView != null) {
                mapPopView.setVisibility(View.GONE);
            }
            
            if (newFocus != null) {
                MapView.LayoutParams geoLP = (MapView.LayoutParams) mapPopView.getLayoutParams();
                geoLP.point = newFocus.getPoint();

                TextView title = (TextView) mapPopView.findViewById(R.id.map_bubbleTitle);
                title.setText(newFocus.getTitle());
                title.setGravity(Gravity.CENTER_VERTICAL);

                TextView desc = ((TextView) mapPopView.findViewById(R.id.map_bubbleText));

                if (newFocus.getSnippet() == null || newFocus.getSnippet().length() == 0) {
                    desc.setVisibility(View.GONE);
                } else {
                    desc.setVisibility(View.VISIBLE);
                    desc.setText(newFocus.getSnippet());
                }
                
                mapView.updateViewLayout(mapPopView, geoLP);
                mapPopView.setVisibility(View.VISIBLE);
            }
        }
    };
	
	/**经度最小值*/
	private int minLon = 0;
	/**纬度最小值*/
	private int minLat = 0;
	
	/**经度最大值*/
	private int maxLon = 0;
	/**纬度最大值*/
	private int maxLat = 0;
	
	int index = -1;
	
	private MyFootMarkPageVO myfootmarkpageVO;
	/**
	 * Opens the search UI with no initial query and an app-data bundle holding "key"; false is
	 * returned whether or not the search starts.
	 */
	@Override
	public boolean onSearchRequested() {
		Bundle appData = new Bundle();
		appData.putString("key", "your words");
		startSearch(null, true, appData, false);
		return false;
	}
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.footmark_map_demo_layout);
		// The network check only shows a toast; loading goes on either way, because the footmark
		// data comes from a local resource.
		if(!NetworkUtil.isNetworkAvailable(FootMarkActivity.this)){
			GlobalUtil.shortToast(FootMarkActivity.this, "网络连接错误,请检查是否联网");
		}
		
		MobclickAgent.onError(this);
		
		// mWeibo must exist before the menu's Weibo item is chosen, because case 2 of the menu
		// builds the SsoHandler from it.
		mWeibo = Weibo.getInstance("YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html");
		
//		布局参数
        LayoutParamUtils.getBackBtnParmas(this);
		/**列表中地图切换按钮*/
		footlineBtn = (LinearLayout) findViewById(R.id.footlineLayout);
		previousBtn = (Button) findViewById(R.id.previousBtn);
		LayoutParamUtils.getMiddleBtnParmas(this);
		titleTxt = (TextView) findViewById(R.id.titleTxt);
		// Runs after setContentView, because it looks up the dialog view by id and measures the
		// display.
		CreateCustomMenuDialog();
		//列表中的切换按钮
		footlineBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			}
		});		
		/**返回按钮初始化*/
		        
        previousBtn = (Button) findViewById(R.id.previousBtn);
        // Until initLayout replaces it, this listener only finishes the activity; the replacement
        // also stops location updates.
        previousBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//关闭当前窗口
				FootMarkActivity.this.finish();
			}
		});
		
		// mapView is looked up before requestThread starts, because the message-100 handler, and
		// every method it calls, uses it.
		mapView = (MapView) this.findViewById(R.id.footmark_map_view);
		
		// JSON parsing and bounds building run off the UI thread; the thread posts message 100
		// when done, so layout work comes back to the UI thread.
		new requestThread().start();
	}
	
	private Weibo mWeibo;
	
	/**
	 * 请求返回数据，把返回数据写到控件中
	 * @function initRequest
	 * @describe 
	 *void
	 */
	private void initRequest(){
		String resultJson = null;
		Gson gson = new Gson();
			resultJson = getFootMarkJsonFromRaw();
			myfootmarkpageVO = gson.fromJson(resultJson, MyFootMarkPageVO.class);
		// Bounds are built only when lastphoto is present; otherwise message 0 shows the "no
		// photos" toast, and requestThread still posts 100, so initLayout runs with an all-zero
		// box.
		if(myfootmarkpageVO != null && myfootmarkpageVO.lastphoto != null){
			for(photoVO vo : myfootmarkpageVO.list){
//				去掉小数点 -- 计算范围
				Double lat=vo.lat * 1E6;
				Double lng=vo.lng * 1E6;
				// Points with a zero latitude or longitude are kept out of the bounding box.
				if(lat.doubleValue() != 0 && lng.doubleValue() !=0){
					// Entries with a non-zero albumid add nothing to the box; only entries with
					// albumid 0 are measured.
					if(vo.albumid!=0){
//						判断是否点击了文件夹
					}else{
						// intValue truncates toward zero, so 31230400.7 becomes 31230400.
						int latInt = lat.intValue();
						int lngInt = lng.intValue();
						// Zero means "not set yet", so the first kept point seeds the minimum and
						// the maximum.
						if(minLat ==0){
							minLat = latInt;
							maxLat = latInt;
						}
						if(minLon ==0){
							minLon = lngInt;
							maxLon = lngInt;
						}
//						纬度
						maxLat = Math.max(latInt, maxLat);
						minLat = Math.min(latInt, minLat);
//						经度
						maxLon = Math.max(lngInt, maxLon);
						minLon = Math.min(lngInt, minLon);
					}
				}
			}
			// The title counts every list entry, including those skipped above for a zero
			// coordinate or an album id. It is set on the UI thread, as this runs on requestThread.
			final int places = myfootmarkpageVO.list.size();
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					titleTxt.setText("到过"+places+"个地区");
				}
			});
		}else{
			handler.sendEmptyMessage(0);
		}
		}
	
	/**
	 * 从资源文件中读取json数据
	 * @function getFootMarkJsonFromRaw
	 * @describe 
	 * @return String 读取数据
	 */
	private String getFootMarkJsonFromRaw(){
		StringBuffer str=new StringBuffer();
		
		BufferedReader br = null;
		String data = "";   
		InputStream myFile = getResources().openRawResource(R.raw.myfootmarkmain);
		try {
			br = new BufferedReader(new InputStreamReader(myFile, "utf-8"));
		} catch (UnsupportedEncodingException e1) {
		}
		try {
			while((data = br.readLine()) != null){
				str.append(data);
			}
			br.close();
			myFile.close();
		} catch (IOException e) {
		}
		return str.toString();
	}
	/**事件*/
	private final Handler handler = new Handler(Looper.myLooper()) {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				GlobalUtil.shortToast(FootMarkActivity.this, "你还没有上传过照片!");
				break;
			// Reached from sinaLoginThread after a Weibo registration, delayed by 1000 ms; it
			// reads the Global.userInfo fields that the thread filled in just before.
			case 1://用户登录跳转
				mProgressDialog.dismiss();
				Intent regIntent = new Intent(FootMarkActivity.this, com.pelrotix.apps.ui.activity.MyPhotoHomeActivity.class);
				
				regIntent.putExtra("userid", Global.userInfo.userid);
				regIntent.putExtra("nickname", Global.userInfo.nickname);
				regIntent.putExtra("isNewUserReg", true);//代表是新用户注册成功
				Global.isNewUser = true;
				Global.isFromSinaWBReg = true;
				FootMarkActivity.this.finish();
				regIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				regIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				Global.newUserHelpStep = 2;
				startActivity(regIntent);
				FootMarkActivity.this.finish();
				
				break;
			// vo is the LoginVO parsed by sinaLoginThread; result "0" counts as success.
			// Credentials are saved under the email if present, else under the phone number, else
			// with no account name.
			case 83:// 调用已经存在账号, as GDFootMarkActivity does
				mProgressDialog.dismiss();
				if ("0".equals(vo.result)) {
					Global.u_token = vo.u_token;
					Intent intentLogin = new Intent(FootMarkActivity.this, com.pelrotix.apps.ui.activity.MyPhotoHomeActivity.class);
					intentLogin.putExtra("userid", vo.user.id);
					intentLogin.putExtra("nickname", vo.user.nickname);
					if (!TextUtils.isEmpty(vo.user.email)) {
						BussinessUtil.saveUserPwdToShared(vo.user.email, vo.user.nickname, vo.user.password, vo.user.id, vo.u_token);
						BussinessUtil.saveUserHistoryAccountShared(vo.user.email);
					} else if (!TextUtils.isEmpty(vo.user.phone_num)) {
						BussinessUtil.saveUserPwdToShared(vo.user.phone_num, vo.user.nickname, vo.user.password, vo.user.id, vo.u_token);
						BussinessUtil.saveUserHistoryAccountShared(vo.user.phone_num);
					} else {
						BussinessUtil.saveUserPwdToShared(null, vo.user.nickname, null, vo.user.id, vo.u_token);
					}
					BussinessUtil.getUserConfigInfo(vo.user.id);
					intentLogin.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intentLogin);
					finish();
				} else {
					GlobalUtil.shortToast(FootMarkActivity.this, "用户名或密码错误!");
				}
				break;
			// Runs once requestThread has finished parsing, so myfootmarkpageVO and the bounding
			// box are complete when initLayout reads them.
			case 100://读取地图数据
				initLayout();
				requestThread.interrupted();
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	/**
	 * initRequest fills the fields before message 100 is sent, so the handler only sees finished
	 * data.
	 */
	class requestThread extends Thread{
		
		@Override
		public void run() {
			initRequest();
			handler.sendEmptyMessage(100);
			super.run();
		}
	}
	
	/**
	 * 分发Touch事件 消除弹出框
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if(ev.getAction() == MotionEvent.ACTION_UP){
			//触摸提起弹出框消失
			if (popView != null && popView.isShown()){
				popView.setVisibility(View.GONE);
			}
			if(oldZoomLevel == -1){
				oldZoomLevel = mapView.getZoomLevel();
			}
			if(oldZoomLevel != mapView.getZoomLevel()){
				handler.sendEmptyMessage(96);
			}
		}
		return super.dispatchTouchEvent(ev);
	//返回父类执行
	}
    /**
	* 布局初始化
	*/
	private void initLayout() {
		// The toast is a notice only; layout continues, and initOverlayItem then adds no footmark
		// overlay.
		if(myfootmarkpageVO == null){
			GlobalUtil.shortToast(context, "没有足迹...");
		}
		previousBtn = (Button) findViewById(R.id.previousBtn);
		previousBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
//				取消定位监听
				myLocationOverlay.disableMyLocation();
				//关闭当前窗口
				FootMarkActivity.this.finish();
			}
		});
		
			initOverlayItem();
			init();
			initPopview();
		
			initLocation();
			initOverlay();
			
	}
	/**
	 * 初始化MapView
	 * @function init
	 * @describe 
	 * void
	 */
	private void init(){
		mapView.setClickable(true);//地图触摸是否响应
		mapView.setEnabled(true);//地图触摸是否响应
		mapView.setBuiltInZoomControls(true);//地图是否可以缩放
		mapController = mapView.getController();//地图控制权
		
		
		list = mapView.getOverlays();//覆盖物
		companyLocationOverlay = new CompanyLocationOverlay();
		
		ZoomControls zommcontrols = new ZoomControls(this);
		zommcontrols.setOnZoomInClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			}
		});
	}
	
	/**
	 * 更新地图层位置
	 * @function initLocation
	 * @describe 
	 * void
	 */
	private void initLocation() {
		//把视图的中心放在最大纬度与经度之间,然后根据最大纬度和经度的差缩小地图到适当范围
		mapView.preLoad();
		geoPoint = MapUtil.countCenterPoint(Double.valueOf(maxLon), Double.valueOf(maxLat), Double.valueOf(minLon),Double.valueOf(minLat));
		mapController.zoomToSpan(Math.abs(maxLat - minLat), Math.abs(maxLon - minLon));//缩放 
		
		mapController.animateTo(new GeoPoint((maxLat + minLat) / 2, (maxLon + minLon) / 2));
		mapController.setCenter(geoPoint);
	}
	
	/**
	 * 初始化位置覆盖物
	 */
	private void initOverlay(){
		 myLocationOverlay = new MyLocationOverlay(this, mapView);
		myLocationOverlay.enableCompass();//加指南针
		myLocationOverlay.enableMyLocation();//显示我的位置
		
	}
	public MapController mapController;
	/**
	 * 添加标注覆盖物
	 * @function initOverlayItem
	 * @describe 
	 * void
	 */
	private void initOverlayItem(){
		Drawable marker = getResources().getDrawable(R.drawable.ico_map_pin);//线路图上的标记
		marker.setBounds(0, 0, marker.getIntrinsicWidth(),marker.getIntrinsicHeight());
		mapView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});//点击事件
		
		// The footmark overlay gets the parsed page data and the menu dialog, and is added only
		// when parsing produced a page object.
		if(myfootmarkpageVO != null){
			mapView.getOverlays().add(new FootMarkMapItemizedOverlay(marker,this,myfootmarkpageVO,"","","","",menuDialog));
		}
        
	}
	public View popView;
	/**
	 * Inflated with no parent and attached to the MapView at bottom-centre alignment with no geo
	 * point. It starts hidden, and dispatchTouchEvent hides it again on each finger lift.
	 */
	private void initPopview(){
		popView = super.getLayoutInflater().inflate(R.layout.footmark_mapview_pop_layout, null);
		mapView.addView(popView, new MapView.LayoutParams(
				MapView.LayoutParams.WRAP_CONTENT, 
				MapView.LayoutParams.WRAP_CONTENT,
//				经纬度指点
				null, MapView.LayoutParams.BOTTOM_CENTER));
		popView.setVisibility(View.GONE);
	}
	
	/**
	 * MapActivity requires this; false reports that no route is shown.
	 */
	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}
	/**
	 * 公司地点覆盖物
	 * @describe 
	 */
	class CompanyLocationOverlay extends Overlay {
		private GeoPoint geoPointTemp = null;
		private String positionName = null;
		/**
		 * 设置要显示的坐标点
		 * 
		 * @param geoPoint
		 */
		public void setGeoPoint(GeoPoint geoPoint) {
			this.geoPointTemp = geoPoint;
		}

		/**
		 * 设置要显示的位置名称
		 * 
		 * @param positionName
		 */
		public void setPositionName(String positionName) {
			this.positionName = positionName;
		}
		
		@Override
		public void draw(Canvas canvas, MapView mapView, boolean shadow) {
			super.draw(canvas, mapView, shadow);
			
		}
	}
	private String token;
	/**
	 * The Weibo user id, overwritten by the auth bundle and sent to the server as weibo_id.
	 */
	private String uid = "0";
	private String expires_in;
	private String iconUrl;
	private String sex;
	private String weiboname;
	private String intro;
	private UsersAPI userapi;
	SsoHandler mSsoHandler;
	private MenuDialogView menuDialog;
	private DisplayMetrics dm = null;
	/**
	 * Menu labels in order; each label's index is the which value handled in btnclicklistener.
	 */
	String[] s = new String[] {"账号注册", "登录", "使用新浪微博登录","取消"};
	/**自定义dialog对话框*/
	private void CreateCustomMenuDialog() {
		dm = new DisplayMetrics();  
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		menuDialog = (MenuDialogView) findViewById(R.id.dialogs);
//		获取
		MenuDialogView.screenH = dm.heightPixels;
		menuDialog.setMessage("注册即可拥有自己的相片日记", "#ffffff", 14f);
		menuDialog.onItemClickListener(new MenuDialogView.BtnClickLinear() {	
			@Override
			public void btnclicklistener(int which) {
				switch (which) {
				case 0:// 账号注册
					startActivity(new Intent(context, NewUserRegActivity.class));
					FootMarkActivity.this.finish();
					break;
				case 1://用户登录
					startActivity(new Intent(context, LoginActivity.class));
					FootMarkActivity.this.finish();
					break;
				case 2://使用新浪微博登录
					// CookieSyncManager is created before CookieManager is used, and all WebView
					// cookies are cleared, so the authorization page does not start with earlier
					// cookies.
					CookieSyncManager.createInstance(FootMarkActivity.this);
			    	android.webkit.CookieManager cookieManager = android.webkit.CookieManager.getInstance();
			    	cookieManager.removeAllCookie();
			    	mSsoHandler = new SsoHandler(FootMarkActivity.this, mWeibo);
			    	mSsoHandler.authorize(new AuthDialogListener());
					break;
				case 3://取消
					menuDialog.disMissMyDialog();
					break;
				}
			}
		});
		menuDialog.setItem(s);
	}

	
	
	class AuthDialogListener implements WeiboAuthListener {

		    @Override
			public void onComplete(Bundle values) {
		    	token = values.getString("access_token");
		    	expires_in = values.getString("expires_in");
		    	uid = values.getString("uid");
		    	Oauth2AccessToken accessToken = new Oauth2AccessToken(token, expires_in);
		        if (accessToken.isSessionValid()) {
		            try {
		                Class sso = Class.forName("com.weibo.sdk.android.api.WeiboAPI");
		            } catch (ClassNotFoundException e) {
		                Toast.makeText(FootMarkActivity.this, "com.weibo.sdk.android.api.WeiboAPI not found",
		                        Toast.LENGTH_LONG).show();
		            }
		            Toast.makeText(FootMarkActivity.this, "认证成功" , Toast.LENGTH_SHORT).show();
		           
		            userapi = new UsersAPI(accessToken);
		            userapi.show(Long.parseLong(uid), new RequestListener() {
						
						@Override
						public void onIOException(IOException arg0) {
							
						}
						
						@Override
						public void onError(WeiboException arg0) {
							
						}
						
						@Override
						public void onComplete(String arg0) {
							Gson gson = new Gson();
							// Gender, avatar URL, screen name and description are stored in
							// fields, because the registration request in sinaLoginThread sends
							// them.
							SinaUserVO mSinaUserVO = gson.fromJson(arg0, SinaUserVO.class);
							if (mSinaUserVO != null) {
								sex = mSinaUserVO.getGender();
								iconUrl = mSinaUserVO.getProfile_image_url();
								weiboname = mSinaUserVO.getScreen_name();
								intro = mSinaUserVO.getDescription();
								// The thread is created before the dialog so the dialog's cancel
								// listener can set its cancelled flag. A cancelled thread returns
								// after its current network call finishes.
								final sinaLoginThread loginThread = new sinaLoginThread();
								runOnUiThread(new Runnable() {
									public void run() {
										 	mProgressDialog = new ProgressDialog(FootMarkActivity.this);
									        mProgressDialog.setMessage("正在登录...");
									        mProgressDialog.show();
									        mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
												public void onCancel(DialogInterface dialog) {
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
		        // Auth failures, cancellation and SDK exceptions each only show a long toast; no
		        // login thread is started.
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
		                "Auth exception : " + e.getMessage(), Toast.LENGTH_LONG).show();
		    }
		 
	}
	
	private ProgressDialog mProgressDialog;
	/**
	 * cancelled is volatile so the UI thread's write is seen here. weiboCheck decides the path:
	 * state -1 shows a failure toast, 0 logs in through checkLogin, and 1 registers through
	 * simplelogin. cancelled is checked after each network call.
	 */
	class sinaLoginThread extends Thread{
			volatile boolean cancelled = false;
			
			@Override
			public void run() {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				Gson gson = new Gson();
				params.add(new BasicNameValuePair("weibo_id", uid));
				String result = HttpFormUtil.postUrl("weiboCheck", params, "get");
				if (cancelled) {
					return;
				}
				ResultVO mResultVO = gson.fromJson(result, ResultVO.class);
				// A null parse result (empty or unparsable reply) dismisses the progress dialog
				// and reports failure on the UI thread.
				if (mResultVO == null) {
					runOnUiThread(new Runnable() {
						public void run() {
							if (mProgressDialog != null) {
								mProgressDialog.dismiss();
							}
							Toast.makeText(getApplicationContext(), "登录失败", Toast.LENGTH_SHORT).show();
						}
					});
					return;
				}
				switch (mResultVO.state) {
				case -1:
					// Toast must be shown on the UI thread
					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(getApplicationContext(), "登录失败", Toast.LENGTH_SHORT).show();
						}
					});
					break;
				case 0://登录成功
					List<NameValuePair> params1 = new ArrayList<NameValuePair>();
					params1.add(new BasicNameValuePair("weibo_id", uid));
					params1.add(new BasicNameValuePair("token_key", token));
					params1.add(new BasicNameValuePair("expires_in", expires_in));
					params1.add(new BasicNameValuePair("version", DeviceUtil.getLocalVersion(FootMarkActivity.this).versionName));
					params1.add(new BasicNameValuePair("mark", DeviceUtil.getLocalMacAddress(FootMarkActivity.this)));
					params1.add(new BasicNameValuePair("p_version", DeviceUtil.getSDKVserionName()));
					params1.add(new BasicNameValuePair("p_state",getString(R.string.p_state)));
					
					String json = HttpFormUtil.postUrl("checkLogin", params1, "get");
					if (cancelled) {
						return;
					}
					// An empty checkLogin reply sends message 0 instead of 83.
					if(TextUtils.isEmpty(json)){
						handler.sendEmptyMessage(0);
						return;
					}
					// vo is written before message 83 is sent, because the handler reads it.
					vo = new LoginVO();
					vo = gson.fromJson(json, LoginVO.class);
					handler.sendEmptyMessage(83);
					
					break;
				case 1://未注册，新浪微博注册
					List<NameValuePair> params2 = new ArrayList<NameValuePair>();
					params2.add(new BasicNameValuePair("weibo_id", uid));
					params2.add(new BasicNameValuePair("token_key", token));
					params2.add(new BasicNameValuePair("expires_in", expires_in));
					params2.add(new BasicNameValuePair("sex", sex));
					params2.add(new BasicNameValuePair("iconUrl", iconUrl));
					params2.add(new BasicNameValuePair("intro", intro));
					params2.add(new BasicNameValuePair("weiboname", weiboname));
					
					String jsons = HttpFormUtil.postUrl("simplelogin", params2, "get");
					if (cancelled) {
						return;
					}
					
					// This local vo holds the registration reply; only an id above 0 counts as
					// success, and it then fills Global.userInfo and the saved preferences before
					// message 1.
					NewUserRegVO vo = gson.fromJson(jsons, NewUserRegVO.class);
					if(vo!= null && vo.getId()>0){
						Global.u_token = vo.getU_token();
						Global.userInfo.birthday = "0";
						Global.userInfo.userid = vo.getId()+"";
						Global.userInfo.id = vo.getId()+"";
						Global.userInfo.nickname = weiboname;
						Global.userInfo.sex = Integer.valueOf(sex);
						PreferenceUtil.saveUserPwdToShared(FootMarkActivity.this, "",weiboname, "", vo.getId()+"", vo.getU_token());
						handler.sendEmptyMessageDelayed(1, 1000);
					}else{
						runOnUiThread(new Runnable() {
							public void run() {
								Toast.makeText(FootMarkActivity.this, getString(R.string.network_error), Toast.LENGTH_SHORT).show();
							}
						});
					}
					break;
				}
				
			}
		}
	/**
	 * The SSO login returns its result through this callback, so it is forwarded to mSsoHandler,
	 * which exists only after the Weibo menu item was chosen.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// SSO 授权回调
	    // 重要：发起 SSO 登陆的 Activity 必须重写 onActivityResult
		if (mSsoHandler != null) {
			 mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}
	/**
	 * Only id 100 gets a dialog, an indeterminate progress dialog; any other id returns null.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		ProgressDialog dialog = null;
		switch (id) {
		case 100:
			dialog = ProgressDialog.show(context, "", "获取信息中...",true);
			break;
		}
		return dialog;
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
	}
	@Override
	protected void onStop() {
		// Location tracking stops when the activity is no longer visible; the null check covers a
		// stop before message 100 has been handled.
		if(myLocationOverlay != null){
			myLocationOverlay.disableMyLocation();
		}
		super.onStop();
	}
	@Override
	protected void onResume() {
//		返回时继续定位
		if(myLocationOverlay != null){
			// Tracking restarts on return; MobclickAgent.onResume and onPause are called as a pair
			// to bracket each visible session.
			myLocationOverlay.enableMyLocation();
		}
		super.onResume();
		MobclickAgent.onResume(this);
		
	}
	@Override
	protected void onPause() {
		if(myLocationOverlay != null){
			myLocationOverlay.disableMyLocation();
		}
		super.onPause();
		MobclickAgent.onPause(this);
		
	}
	@Override
	protected void onDestroy() {
		// Only logs the teardown; no resources are released here.
		super.onDestroy();
		LogUtil.print("onDestroy", "demo 足迹页 销毁释放");
	}
}
