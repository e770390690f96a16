/*
 * Shows a map of photo footmarks read from a bundled raw JSON resource, and when a marker's info
 * window is tapped, offers registration, login or Sina Weibo sign-in. onCreate starts
 * requestThread, which parses the JSON off the UI thread and posts message 100 to handler; handler
 * then draws the markers on the UI thread and fits the camera if the map has already loaded.
 * onMapLoaded fits the camera when the map loads after the markers. Weibo sign-in runs SsoHandler,
 * then AuthDialogListener, which fetches the profile and starts sinaLoginThread for the server
 * checks; handerSinaLogin then opens the photo home screen. The token, uid and profile fields are
 * written by the auth callbacks and read by that thread.
 */
package com.pelrotix.apps.ui.activity.demo;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import com.pelrotix.apps.bean.LoginVO;
import com.pelrotix.apps.bean.MyFootMarkPageVO;
import com.pelrotix.apps.bean.NewUserRegVO;
import com.pelrotix.apps.bean.ResultVO;
import com.pelrotix.apps.bean.SinaUserVO;
import com.pelrotix.apps.bean.photoVO;
import com.pelrotix.apps.ui.activity.LoginActivity;
import com.pelrotix.apps.ui.activity.NewUserRegActivity;
import com.pelrotix.apps.ui.activity.R;
import com.pelrotix.apps.ui.view.CustomTextView;
import com.pelrotix.apps.ui.view.MenuDialogView;
import com.pelrotix.apps.utils.BussinessUtil;
import com.pelrotix.apps.utils.DeviceUtil;
import com.pelrotix.apps.utils.GlobalUtil;
import com.pelrotix.apps.utils.HttpFormUtil;
import com.pelrotix.apps.utils.LayoutParamUtils;
import com.pelrotix.apps.utils.LogUtil;
import com.pelrotix.apps.utils.PreferenceUtil;
import com.pelrotix.apps.utils.amapv2.AMapUtil;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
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

public class GDFootMarkActivity extends FragmentActivity implements AMap.OnMarkerClickListener,
        AMap.OnInfoWindowClickListener,
        AMap.OnMarkerDragListener,
        AMap.OnMapLoadedListener{
    private View popView;
    private LinearLayout pop_map_layout;

    private AMap aMap;
    /**
     * Starts as an empty object so the field is non-null until requestThread replaces it. Gson
     * returns null for empty JSON, which is why handler checks for null.
     */
    private MyFootMarkPageVO myfootmarkpageVO = new MyFootMarkPageVO();
    private Button previousBtn;
    private Button homeBtn;
    private CustomTextView nicknameTxt;
    private TextView titletextView;
    private TextView contenttextView;
    private MenuDialogView menuDialog;
    private IWXAPI api;
    private boolean isToFriend = false;
    private boolean isToWXMessage = false;

    private ProgressDialog mProgressDialog;

    private Weibo mWeibo;
    SsoHandler mSsoHandler;
    private String token;
    private String expires_in;
    private String sex;
    private String iconUrl;
    private String weiboname;
    private String intro;
    private UsersAPI userapi;
    private LoginVO vo;
    private String otherid;
    private String other_nickname;

    /**
     * Filled by drawMarkers and read by onMapLoaded to build the camera bounds. It is never
     * cleared, so each drawMarkers call adds more points.
     */
    private ArrayList<LatLng> latlngList = new ArrayList<LatLng>();
    /**
     * Set once onMapLoaded has run, so handler knows to refit the camera itself after markers
     * arrive late.
     */
    private boolean mapLoaded;
    /**
     * Bounds in microdegrees (degrees times 1E6, truncated to int), computed in initRequest. A
     * value of 0 means "not yet set".
     */
    private int minLon = 0;
    private int minLat = 0;
    private int maxLon = 0;
    private int maxLat = 0;
    private static final int THUMB_SIZE = 150;
    private static final String WX_APP_ID = "YOUR_WX_APP_ID";
    private static final String WEIBO_APP_KEY = "YOUR_WEIBO_APP_KEY";
    private static final String WEIBO_REDIRECT_URL = "https://api.weibo.com/oauth2/default.html";
    /**
     * Compared with getWXAppSupportAPI() in onCreate to set both WeChat sharing flags.
     */
    private static final int TIMELINE_SUPPORTED_VERSION = 553779201;

    private Context mContext;

    /**
     * Built while the activity is constructed on the main thread, so Looper.myLooper() is the main
     * looper, and messages from requestThread are handled on the UI thread, where drawing markers
     * is allowed.
     */
    private final Handler handler = new  Handler(Looper.myLooper()){
        public void handleMessage(Message msg) {
            switch(msg.what) {
                // Markers are drawn before the camera fit. If onMapLoaded already ran with an
                // empty latlngList, calling it again here is what frames the new markers.
                case 100:
                    if(myfootmarkpageVO != null) {
                        drawMarkers();
                        if (mapLoaded) {
                            onMapLoaded();
                        }
                    }
                    requestThread.interrupted();
                    break;
                // Shows the "no photos uploaded yet" toast for message 0.
                case 0:
                    GlobalUtil.shortToast(GDFootMarkActivity.this, "你还没有上传过照片!");
                    break;
            }
            super.handleMessage(msg);
        };
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.footmark_gdmap_layout);
        // The extras are optional. Without them, otherid and other_nickname stay null.
        if(getIntent().getExtras() != null) {
            otherid = getIntent().getExtras().getString("otherid"); //对方的id
            other_nickname = getIntent().getExtras().getString("other_nickname");
        }
        api = WXAPIFactory.createWXAPI(this, WX_APP_ID, false);
        // Both sharing flags follow a single version comparison, so they are always equal.
        if(api.getWXAppSupportAPI() >= TIMELINE_SUPPORTED_VERSION){
            isToFriend = true;
            isToWXMessage = true;
        }else{
            isToFriend = false;
            isToWXMessage = false;
        }
        mWeibo = Weibo.getInstance(WEIBO_APP_KEY, WEIBO_REDIRECT_URL);
        // Must come after setContentView, because the menu dialog is a view looked up in this
        // layout.
        CreateCustomMenuDialog();
        api.registerApp(WX_APP_ID);
        mContext = this;
        initLayout();
        // The thread starts after initLayout, so aMap is already assigned when message 100 is
        // handled on the UI thread.
        requestThread thread = new requestThread();
        thread.start();
    }
    /**
     * 初始化AMap对象
     */
    private void initLayout() {
        // Map listeners and the info window adapter are registered only if AMapUtil.checkReady
        // accepts the map. Otherwise onMapLoaded and the marker callbacks are not wired up.
        if (aMap == null) {
            aMap = ((SupportMapFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.mapView)).getMap();

            if(AMapUtil.checkReady(this, aMap)){
                setUpMap();
            }

        }
        if(myfootmarkpageVO == null) {
            GlobalUtil.shortToast(this, "正在获取标记 请稍等!");
        }
        homeBtn = (Button)findViewById(R.id.homeBtn);
        // Back-button size comes from LayoutParamUtils. invalidate redraws the button with the
        // changed layout params.
        homeBtn.getLayoutParams().height = LayoutParamUtils.getBackBtnHeight();
        homeBtn.getLayoutParams().width = LayoutParamUtils.getBackBtnWidth();
        homeBtn.invalidate();
        previousBtn = (Button)findViewById(R.id.previousBtn);
        previousBtn.getLayoutParams().height = LayoutParamUtils.getBackBtnHeight();
        previousBtn.getLayoutParams().width = LayoutParamUtils.getBackBtnWidth();
        previousBtn.invalidate();

        // Called before getMiddleBtnHeight/getMiddleBtnWidth are read for the nickname view.
        LayoutParamUtils.getMiddleBtnParmas(this);
        nicknameTxt = (CustomTextView)findViewById(R.id.nickname);
        nicknameTxt.getLayoutParams().height = LayoutParamUtils.getMiddleBtnHeight();
        nicknameTxt.getLayoutParams().width = LayoutParamUtils.getMiddleBtnWidth();
        nicknameTxt.invalidate();

        // Both the home and previous buttons just finish this activity.
        homeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GDFootMarkActivity.this.finish();
            }
        });
        previousBtn = (Button)findViewById(R.id.previousBtn);
        previousBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GDFootMarkActivity.this.finish();
            }
        });

    }

    /**
     * 设置一些amap的属性
     */
    private void setUpMap() {
        // Registers this activity for marker clicks, info-window clicks, drags and map-loaded
        // events, and sets CustomInfoWindowAdapter as the bubble view.
        aMap.getUiSettings().setZoomControlsEnabled(true);
        aMap.setInfoWindowAdapter(new CustomInfoWindowAdapter());
        aMap.setOnMarkerClickListener(this);
        aMap.setOnInfoWindowClickListener(this);
        aMap.setOnMarkerDragListener(this);
        aMap.setOnMapLoadedListener(this);
    }
    //画标记
    private void drawMarkers() {
        // Runs on the UI thread from handler. An entry is skipped when its lat or lng is exactly
        // 0, which treats 0 as "no location". The title and snippet each get a leading space; for
        // example, photoNum 3 gives the snippet " 3张照片". The value passed to defaultMarker is the
        // marker hue.
        for(int i = 0; i < myfootmarkpageVO.list.size(); i++) {
            if(myfootmarkpageVO.list.get(i).lat != 0 && myfootmarkpageVO.list.get(i).lng != 0) {
                LatLng latlng = new LatLng(myfootmarkpageVO.list.get(i).lat, myfootmarkpageVO.list.get(i).lng);
                latlngList.add(latlng);
                aMap.addMarker(new MarkerOptions()
                        .position(latlng)
                        .title(" " + myfootmarkpageVO.list.get(i).place)
                        .snippet(" "+ myfootmarkpageVO.list.get(i).photoNum + "张照片")
                        .icon(BitmapDescriptorFactory
                                .defaultMarker(210.0F)));

            }
       }
    }

    /**
     * Runs on requestThread. It parses the raw JSON into myfootmarkpageVO, then tracks min/max
     * lat/lng over entries that have a location and albumid 0. Bounds are computed only when
     * lastphoto is non-null. Example: points (39.5, 116.5) and (31.25, 121.25) give minLat
     * 31250000, maxLat 39500000, minLon 116500000, maxLon 121250000.
     */
    private void initRequest() {
        Gson gson = new Gson();
        String resultJson = getFootMarkJsonFromRaw(); //初始数据结果
        myfootmarkpageVO = gson.fromJson(resultJson, MyFootMarkPageVO.class);
        /**判断最小和最大经纬度**/
        if(myfootmarkpageVO != null && myfootmarkpageVO.lastphoto != null) {
            for(photoVO vo : myfootmarkpageVO.list) {
                Double lat = vo.lat * 1E6;//纬度
                Double lng = vo.lng * 1E6;//经度
                if(lat != 0 && lng != 0 && vo.albumid == 0) {
                    int latInt = lat.intValue();
                    int lngInt = lng.intValue();

                    // The minimums are seeded with the first value, because starting from 0
                    // Math.min would keep 0 for positive coordinates. The maximums start from 0,
                    // which already works for positive values.
                    if(minLat == 0) {
                        minLat = latInt;
                    }
                    if(minLon == 0) {
                        minLon = lngInt;
                    }
                    maxLat = Math.max(latInt, maxLat);
                    minLat = Math.min(latInt, minLat);
                    maxLon = Math.max(lngInt, maxLon);
                    minLon = Math.min(lngInt, minLon);
                }
            }
        }

    }

    /**
     * Reads the raw resource as UTF-8 line by line and joins the lines without separators, which
     * leaves JSON content intact. An IOException is swallowed, and the text read so far is
     * returned.
     */
    private String getFootMarkJsonFromRaw() {
        StringBuffer content = new StringBuffer();
        InputStream myFile =  this.getResources().openRawResource(R.raw.myfootmarkmain);
        BufferedReader br = null;
        try {
            br = new BufferedReader(
                    new InputStreamReader( myFile, "utf-8"));
        } catch (UnsupportedEncodingException e2) {
        }

        String tmp;

        try {
            while ((tmp = br.readLine()) != null)
                content.append(tmp);
            br.close();
            myFile.close();
        } catch (IOException e1) {
        }

        return content.toString();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtil.print("onDestroy","demo 高德足迹页 销毁释放");
    }

    @Override
    public void onMapLoaded() {
        mapLoaded = true;
        LatLngBounds.Builder bounds = new LatLngBounds.Builder();
        if (latlngList != null && latlngList.size() > 0) {
            for (LatLng latlng : latlngList) {
                bounds.include(latlng);
            }
            bounds.build();
            aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds.build(), 20));
        }
    }

    @Override
    public void onMarkerDrag(Marker arg0) {
        //主要是当Marker在拖动的时候   中间会调用这函数
    }
    @Override
    public void onMarkerDragEnd(Marker arg0) {
        //主要是当Marker在拖动完成后的后调用这函数
    }
    @Override
    public void onMarkerDragStart(Marker arg0) {
        //主要是Marker开始拖动的时候调用这个函数
    }

    /**
     * Tapping any marker's bubble opens the registration/login menu, whichever marker it was.
     */
    @Override
    public void onInfoWindowClick(Marker marker) {
        menuDialog.showMyDialog();
    }

    /**
     * Returning false keeps the map's default marker-click handling, so the bubble from
     * CustomInfoWindowAdapter is shown.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        return false;
    }

    /**
     * Because getInfoWindow returns a view, that view replaces the whole bubble, and
     * getInfoContents is not used.
     */
    class CustomInfoWindowAdapter implements AMap.InfoWindowAdapter {

        /**
         * Inflated once, when setUpMap creates the adapter, and reused for every marker. render
         * overwrites both text views each time, so no text from an earlier marker is left behind.
         */
        private final View mWindow = getLayoutInflater().inflate(R.layout.footmark_mapview_pop_layout, null);

        @Override
        public View getInfoContents(Marker marker) {
            return null;
        }

        @Override
        public View getInfoWindow(Marker marker) {
            render(marker, mWindow);
            return mWindow;
        }

        /**
         * A null title or snippet becomes empty text, so the reused view is always fully reset.
         */
        private void render(Marker marker, View view) {
            String title = marker.getTitle();
            TextView titleUi = ((TextView) view.findViewById(R.id.map_bubbleTitle));
            if (title != null) {
                titleUi.setText(title);
            } else {
                titleUi.setText("");
            }

            String snippet = marker.getSnippet();
            TextView snippetUi = ((TextView) view.findViewById(R.id.map_bubbleText));
            snippetUi.setTextColor(Color.parseColor("#808080"));
            if (snippet != null) {
                snippetUi.setText(snippet);
            } else {
                snippetUi.setText("");
            }
        }

    }

    /**
     * Loads the data in the background, then posts 100 to handler. super.run() does nothing here,
     * because the thread has no Runnable target.
     */
    class requestThread extends Thread {
        @Override
        public void run() {
            initRequest();
            handler.sendEmptyMessage(100);
            super.run();
        }

    }

    /**
     * The menu is a view inside this layout, not a separate window. screenH is a static field set
     * to the display height before use. The which index follows the order of menuItems.
     */
    private void CreateCustomMenuDialog() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        menuDialog = (MenuDialogView)findViewById(R.id.dialogs);
        MenuDialogView.screenH =dm.heightPixels;
        menuDialog.setMessage("注册即可拥有自己的相片日记", "#ffffff", 14);
        menuDialog.onItemClickListener(new MenuDialogView.BtnClickLinear() {

            @Override
            public void btnclicklistener(int which) {
                switch (which) {
                    case 0:
                        // Options 0 and 1 open registration or login with CLEAR_TOP, then finish
                        // this screen.
                        Intent intent = new Intent(GDFootMarkActivity.this,NewUserRegActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        GDFootMarkActivity.this.finish();
                        break;
                    case 1:
                        Intent intent1 = new Intent(GDFootMarkActivity.this,LoginActivity.class);
                        intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent1);
                        GDFootMarkActivity.this.finish();
                        break;
                    case 2:
                        // Clears every WebView cookie before authorizing, so a web-based
                        // authorization page starts without stored cookies.
                        CookieSyncManager.createInstance(GDFootMarkActivity.this);
                        CookieManager cookieManager = CookieManager.getInstance();
                        cookieManager.removeAllCookie();
                        mSsoHandler = new SsoHandler(GDFootMarkActivity.this, mWeibo);
                        mSsoHandler.authorize(new AuthDialogListener());
                        break;
                    case 3:
                        // Option 3 only hides the menu.
                        menuDialog.disMissMyDialog();
                        break;

                }
            }
        });
        // Items are set after the click listener. Their positions must match the cases in
        // btnclicklistener.
        menuDialog.setItem(menuItems);
    }

    class AuthDialogListener implements WeiboAuthListener {

        @Override
        public void onComplete(Bundle values) {
            token = values.getString("access_token");
            expires_in = values.getString("expires_in");
            uid = values.getString("uid");
            Oauth2AccessToken accessToken = new Oauth2AccessToken(token, expires_in);
            // Nothing further happens if the session is not valid. No message is shown in that
            // case.
            if (accessToken.isSessionValid()) {
                try {
                    // This check only shows a toast when the class is missing; the flow continues
                    // either way.
                    Class.forName("com.weibo.sdk.android.api.WeiboAPI");
                } catch (ClassNotFoundException e) {
                    Toast.makeText(GDFootMarkActivity.this, "com.weibo.sdk.android.api.WeiboAPI not found",
                            Toast.LENGTH_LONG).show();
                }
                Toast.makeText(GDFootMarkActivity.this, "认证成功", Toast.LENGTH_SHORT).show();

                userapi = new UsersAPI(accessToken);
                userapi.show(Long.parseLong(uid), new RequestListener() {

                    // IO and API errors are ignored, so no progress dialog appears and login
                    // simply stops.
                    @Override
                    public void onIOException(IOException arg0) {
                    }

                    @Override
                    public void onError(com.weibo.sdk.android.WeiboException arg0) {
                    }

                    @Override
                    public void onComplete(String arg0) {
                        Gson gson = new Gson();
                        SinaUserVO mSinaUserVO= gson.fromJson(arg0,SinaUserVO.class);
                        if(mSinaUserVO != null) {
                            sex = mSinaUserVO.getGender();
                            iconUrl = mSinaUserVO.getProfile_image_url();
                            weiboname = mSinaUserVO.getScreen_name();
                            intro = mSinaUserVO.getDescription();
                            // The thread is created before the dialog, so the dialog's cancel
                            // listener can set its flag. runOnUiThread runs the block at once on
                            // the UI thread or posts it otherwise. start() is not held back until
                            // the dialog shows.
                            final sinaLoginThread thread = new sinaLoginThread();
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    mProgressDialog = new ProgressDialog(GDFootMarkActivity.this);
                                    mProgressDialog.setMessage("正在登录...");
                                    mProgressDialog.show();
                                    mProgressDialog
                                            .setOnCancelListener(new DialogInterface.OnCancelListener() {

                                                @Override
                                                public void onCancel(DialogInterface dialog) {
                                                    thread.cancelled = true;
                                                }
                                            });
                                }
                            });
                            thread.start();
                        }
                    }
                });
            }
        }

        @Override
        public void onError(WeiboDialogError e) {
            Toast.makeText(getApplicationContext(), "Auth error : " + e.getMessage(), Toast.LENGTH_LONG)
                    .show();
        }

        @Override
        public void onCancel() {
            Toast.makeText(getApplicationContext(), "Auth cancel", Toast.LENGTH_LONG).show();
        }

        @Override
        public void onWeiboException(com.weibo.sdk.android.WeiboException e) {
            Toast.makeText(getApplicationContext(), "Auth exception : " + e.getMessage(), Toast.LENGTH_LONG)
                    .show();
        }

    }
    /**
     * Set only in the existing-user branch of handerSinaLogin, from the checkLogin response.
     */
    private String u_token = null;

    /**
     * weiboCheck decides the path. State -1 shows a failure toast. State 0 (known user) calls
     * checkLogin and sends 83, or 0 when the reply is empty. State 1 (new user) calls simplelogin,
     * stores the account globally and sends 1 after a delay. A null parse result sends 0.
     */
    class sinaLoginThread extends Thread {
        /**
         * volatile because the cancel listener writes the flag on the UI thread and this worker
         * reads it.
         */
        volatile boolean cancelled = false;

        @Override
        public void run() {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            Gson gson = new Gson();
            params.add(new BasicNameValuePair("weibo_id", uid));
            String result = HttpFormUtil.postUrl("weiboCheck", params, "get");
            // Checked after each blocking call. A cancelled login sends no message, since
            // cancelling already dismissed the dialog.
            if (cancelled) {
                return;
            }
            ResultVO mResultVO = gson.fromJson(result, ResultVO.class);
            if (mResultVO == null) {
                handerSinaLogin.sendEmptyMessage(0);
                return;
            }
            // Any other state matches no case, so no message is sent and the progress dialog stays
            // up.
            switch (mResultVO.state) {
                case -1:
                    // Toasts must be shown on the UI thread
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            Toast.makeText(GDFootMarkActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
                        }
                    });
                    break;
                case 0: // 之前有用户登陆过
                    List<NameValuePair> params1 = new ArrayList<NameValuePair>();
                    params1.add(new BasicNameValuePair("weibo_id", uid));
                    params1.add(new BasicNameValuePair("token_key", token));
                    params1.add(new BasicNameValuePair("expires_in", expires_in));
                    params1.add(new BasicNameValuePair("version", DeviceUtil.getLocalVersion(GDFootMarkActivity.this).versionName));
                    params1.add(new BasicNameValuePair("mark",DeviceUtil.getLocalMacAddress(GDFootMarkActivity.this)));
                    params1.add(new BasicNameValuePair("p_version", DeviceUtil.getSDKVserionName()));
                    params1.add(new BasicNameValuePair("p_state", getString(R.string.p_state)));
                    String json = HttpFormUtil.postUrl("checkLogin", params1, "get");
                    if (cancelled) {
                        return;
                    }
                    // The field vo is written before message 83 is sent, so handerSinaLogin reads
                    // the parsed reply.
                    if (TextUtils.isEmpty(json)) {
                        handerSinaLogin.sendEmptyMessage(0);
                    } else {
                        vo = new LoginVO();
                        vo = gson.fromJson(json, LoginVO.class);
                        handerSinaLogin.sendEmptyMessage(83);
                    }
                    break;
                case 1: // 之前没有用户登陆过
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
                    // This local vo shadows the field vo. The field is left unchanged in the
                    // new-user branch.
                    NewUserRegVO vo = gson.fromJson(jsons, NewUserRegVO.class);
                    if (vo != null && vo.getId() > 0) {
                        // Fills the global user state and saved preferences before message 1,
                        // because handerSinaLogin reads Global.userInfo when it builds the intent.
                        Global.u_token = vo.getU_token();
                        Global.userInfo.birthday = "0";
                        Global.userInfo.userid = vo.getId() + "";
                        Global.userInfo.id = vo.getId() + "";
                        Global.userInfo.nickname = weiboname;
                        Global.userInfo.sex = Integer.valueOf(sex);
                        PreferenceUtil.saveUserPwdToShared(GDFootMarkActivity.this, "", weiboname, "",
                                vo.getId() + "", vo.getU_token());
                        // Delayed by 1000 ms before moving to the home screen.
                        handerSinaLogin.sendEmptyMessageDelayed(1, 1000);
                    }
                    else {
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                Toast.makeText(GDFootMarkActivity.this,
                                        getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                    break;
            }
        }
    }

    /**
     * Holds "0" until AuthDialogListener stores the uid from the authorization bundle.
     */
    private String uid = "0";

    /**
     * Also bound to the main looper, so sinaLoginThread's messages dismiss the dialog and start
     * activities on the UI thread. Message 0 reports bad login data and clears user info, 1
     * finishes a new-user sign-up, and 83 finishes a known-user login.
     */
    private final Handler handerSinaLogin = new Handler(Looper.myLooper()) {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    if (mProgressDialog != null){
                        mProgressDialog.dismiss();
                    }
                    GlobalUtil.longToast(GDFootMarkActivity.this, "登录信息有误 请重新登录!");
                    BussinessUtil.offUserInfo();
                    break;
                case 1:
                    mProgressDialog.dismiss();
                    // New-user path. Global.isNewUser and isFromSinaWBReg are set before the home
                    // activity starts, and the intent carries isNewUserReg.
                    Intent regIntent = new Intent(GDFootMarkActivity.this, MyPhotoHomeActivity.class);
                    regIntent.putExtra("userid", Global.userInfo.userid);
                    regIntent.putExtra("nickname", Global.userInfo.nickname);
                    regIntent.putExtra("isNewUserReg", true);
                    Global.isNewUser = true;
                    Global.isFromSinaWBReg = true;
                    GDFootMarkActivity.this.finish();
                    regIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    regIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Global.newUserHelpStep = 2;
                    startActivity(regIntent);
                    GDFootMarkActivity.this.finish();
                    break;
                case 83:
                    mProgressDialog.dismiss();
                    // A result of "0" counts as success. Any other value only shows the "wrong
                    // username or password" toast, and the user stays on this screen.
                    if ("0".equals(vo.result)) {
                        u_token = vo.u_token;
                        Global.u_token = u_token;
                        Intent intentLogin = new Intent(GDFootMarkActivity.this,
                                com.pelrotix.apps.ui.activity.MyPhotoHomeActivity.class);
                        intentLogin.putExtra("userid", vo.user.id);
                        intentLogin.putExtra("nickname", vo.user.nickname);
                        // The saved account key prefers email, then phone number. With neither, it
                        // saves a null account and password, keeping only the nickname, id and
                        // token.
                        if (!TextUtils.isEmpty(vo.user.email)) {
                            BussinessUtil.saveUserPwdToShared(vo.user.email, vo.user.nickname, vo.user.password, vo.user.id, u_token);
                            BussinessUtil.saveUserHistoryAccountShared(vo.user.email);
                        } else if (!TextUtils.isEmpty(vo.user.phone_num)) {
                            BussinessUtil.saveUserPwdToShared(vo.user.phone_num, vo.user.nickname, vo.user.password, vo.user.id, u_token);
                            BussinessUtil.saveUserHistoryAccountShared(vo.user.phone_num);
                        } else {
                            BussinessUtil.saveUserPwdToShared(null, vo.user.nickname, null, vo.user.id, u_token);
                        }
                        // Loads the user's config for this id before the home screen opens.
                        BussinessUtil.getUserConfigInfo(vo.user.id);
                        intentLogin.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intentLogin);
                        finish();
                    } else {
                        GlobalUtil.shortToast(GDFootMarkActivity.this, "用户名或密码错误!");
                    }
                    break;
            }
        }
    };

    /**
     * Menu labels in the order register, login, Weibo login, cancel. btnclicklistener's cases 0 to
     * 3 depend on this order.
     */
    String[] menuItems = new String[]{
            "账号注册", "登录", "使用新浪微博登录", "取消",
    };
}
