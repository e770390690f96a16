/*
 * Builds and drives the home screen: a sliding menu whose centre is a photo timeline and whose
 * left side is a day index. It also holds the new-user guide overlays, the camera and avatar
 * flows, and the back-key exit logic. Cached JSON from TimeLineHomeDB is drawn first; AsyncTasks
 * then fetch user info, unread counts and photo pages from the server. getResetList turns the flat
 * photo list into head rows and rows of up to three photos, and fills mTmpDayList. Message 96 on
 * the handler copies that day list into mDayList and refreshes both adapters on the UI thread.
 * Receivers are registered in onStart and unregistered in onStop, and background tasks check
 * isActivityPause before they touch the UI.
 */
package com.pelrotix.apps.ui.activity.fragment;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Media;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.pelrotix.apps.adapter.HomeFriendsGridAdapter;
import com.pelrotix.apps.base.Constants;
import com.pelrotix.apps.base.Global;
import com.pelrotix.apps.base.LvPhotoApplication;
import com.pelrotix.apps.bean.FriendsUsersVO;
import com.pelrotix.apps.bean.HomePageVO;
import com.pelrotix.apps.bean.MapInfoVO;
import com.pelrotix.apps.bean.MemoryDays;
import com.pelrotix.apps.bean.MessageNumVO;
import com.pelrotix.apps.bean.NoUploadPhotoTableVO;
import com.pelrotix.apps.bean.PhotosVO;
import com.pelrotix.apps.bean.photoListVO;
import com.pelrotix.apps.bean.photoVO;
import com.pelrotix.apps.provider.NoUploadPhotoDB;
import com.pelrotix.apps.provider.TimeLineHomeDB;
import com.pelrotix.apps.ui.activity.AddFriendForMaybeFriendActivity;
import com.pelrotix.apps.ui.activity.BeginnersGuideAddFriendActivityDialog;
import com.pelrotix.apps.ui.activity.ChangeUserActivity;
import com.pelrotix.apps.ui.activity.ConfigActivity;
import com.pelrotix.apps.ui.activity.GDPhotoToMap;
import com.pelrotix.apps.ui.activity.LogoActivity;
import com.pelrotix.apps.ui.activity.MessageListActivity;
import com.pelrotix.apps.ui.activity.PhotoGalleryActivity;
import com.pelrotix.apps.ui.activity.PhotoToMap;
import com.pelrotix.apps.ui.activity.R;
import com.pelrotix.apps.ui.activity.SearchPhotoByDescription;
import com.pelrotix.apps.ui.activity.UpLoadPhotoActivity;
import com.pelrotix.apps.ui.listener.GoogleLocationLinstener;
import com.pelrotix.apps.ui.view.ActionItem;
import com.pelrotix.apps.ui.view.BtnImageView;
import com.pelrotix.apps.ui.view.CustomImageView;
import com.pelrotix.apps.ui.view.CustomTextView;
import com.pelrotix.apps.ui.view.MyGridView;
import com.pelrotix.apps.ui.view.QuickAction;
import com.pelrotix.apps.ui.view.SlidingMenu;
import com.pelrotix.apps.utils.BussinessUtil;
import com.pelrotix.apps.utils.DeviceUtil;
import com.pelrotix.apps.utils.GetViewXY;
import com.pelrotix.apps.utils.GlobalUtil;
import com.pelrotix.apps.utils.GsonUtils;
import com.pelrotix.apps.utils.HttpFormUtil;
import com.pelrotix.apps.utils.ImageDownloader;
import com.pelrotix.apps.utils.ImageDownloader.Mode;
import com.pelrotix.apps.utils.ImageUtil;
import com.pelrotix.apps.utils.IntentUtils;
import com.pelrotix.apps.utils.IntentUtils.Type;
import com.pelrotix.apps.utils.LayoutParamUtils;
import com.pelrotix.apps.utils.LogUtil;
import com.pelrotix.apps.utils.LruCacheUtilsBase.ImageCache.ImageCacheParams;
import com.pelrotix.apps.utils.LruCacheUtilsBase.ImageFetcher;
import com.pelrotix.apps.utils.StringUtil;
import com.pelrotix.apps.utils.TimeUtil;
import com.pelrotix.apps.utils.WeatherUtils;
import com.pelrotix.apps.utils.WebImageBuilder;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.androidpn.client.ServiceManager;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * The host activity must forward key presses to onKeyDown, since a Fragment receives no key events
 * of its own. The header's rightBtn is wired to the activity, not to this fragment, so the
 * activity must also implement OnClickListener.
 */
public class HomeFragment extends Fragment implements OnClickListener {
    private photoAdapter adapter;
    private DateSelectAdapter daysAdapter;
    private Context mContext = null;
    private ListView listview;
    private FrameLayout friendBtn, footMarkBtn;
    private HomeFriendsGridAdapter friendsadapter;
    /**
     * Rows shown by photoAdapter. Each element is either a day head (isHead true, with date,
     * weather and counts) or a row of one to three photos for that day.
     */
    private List<photoListVO> mList = null;
    /**
     * Day index shown by DateSelectAdapter. It is replaced as a whole with a copy of mTmpDayList
     * when message 96 runs, so the adapter never sees a list that a worker thread is still
     * filling.
     */
    private List<MemoryDays> mDayList = null;
    /**
     * Working day list built by getResetList and addDaysList under synchronized(this). It may be
     * filled on the AsyncTask thread of requestPhotosNextPage.
     */
    private List<MemoryDays> mTmpDayList = null;
    private ListView daysListView;
    private EditText search;
    private LinearLayout home_item_top_layout;

    private String action;

    private TimeLineHomeDB db;
    private NoUploadPhotoDB nouploaddb;
    private Gson mGson = new Gson();
    private LayoutInflater mInflater;
    private Button cameraBtn;
    private TextView mFooterTxtView;
    private TextView mFooterLoadingTxt;
    private TextView mNewMessageTxt;
    private View mHeadView;
    private View mDayListView;
    private BtnImageView mHeadIconImgView;
    private LinearLayout icon_line;
    private CustomTextView mHeadNicknameView;
    private EditText mHeadSearch;
    private TextView mHeadFootmarkNumTxt;
    private TextView mHeadFriendsNumTxt;
    private MyGridView mHeadGridView;
    private LinearLayout mGridLayout;
    private ImageDownloader iconImgDown;
    private ImageView messageHeadImg;
    private LinearLayout mHeadMessageLayout;
    private Bitmap messageHeadBmp, iconBmp;
    private String thumbnailIconName;
    private GoogleLocationLinstener mLocation;
    /**
     * Counts the server pages appended so far. Page 1 is the first load, and each successful
     * next-page response adds one. Values above 1 switch the footer to its loading text and let
     * the scroll listener load more.
     */
    private int curShowPage = 1;
    /**
     * Set false once a next-page response holds no photos, or a permission filter leaves the list
     * empty; setFooterViewVlaue then hides the loading text.
     */
    private boolean isMoreData = true;

    private DisplayMetrics dm = null;
    private int width;
    /**
     * Screen-derived sizes computed once in onCreate. topWidth sets the height of the avatar row
     * and gridviewWidth sets the cell size passed to the friends grid.
     */
    private int topWidth, topLeftRightWidth, gridviewWidth, middleImageWidth;


    // 新手引导
    private Button caremaBtnMeng = null;
    private LinearLayout home_mengceng_help_takehead;
    private LinearLayout home_mengceng_help_takepic;


    private Animation alphaIn;
    private Animation alphaOut;

    private Button takepicbtn;
    private Button uploadpicbtn;
    private Button jumpit;
    private Button takepicjumpit;

    private FrameLayout homemengceng_help_takepic_top;
    private LinearLayout homemengceng_help_takepic_bottom;
    private FrameLayout homemengceng_help_bottom_left, homemengceng_help_bottom_right;
    private boolean isSkipCamera = false; // 是否是从跳过拍照进入非新用户

    private FrameLayout all_frame;
    private WebImageBuilder webImg;
    /**
     * Wall-clock millis of the last photo request that was sent, used by requestPhotos to drop
     * calls that come within 12 seconds of it.
     */
    private long requestPhotosLastTime = 0;

    private Button red_message_btn;
    /**
     * Permission filter sent as permission_type with next-page requests. It is -1 for the
     * unfiltered list, otherwise the ordinal of the Permission value chosen in the quick-action
     * menu.
     */
    private int mPermissionType = -1;
    private HomePageVO userInfoVO = new HomePageVO();
    private List<NameValuePair> infopams = null;
    /**
     * Contact count from the user info. The friends grid is filled and shown only when it is at
     * least 6.
     */
    private int ofenContactNum = 0;
    private long requestUserInfoLastTime = 0;

    private List<NameValuePair> pams = null;
    private SharedPreferences shareHistory;

    private MapInfoVO vo;
    private Uri cameraUri;

    FragmentTransaction mFt;
    private View mPhotoListView;
    private View mDaysLoading;
    /**
     * Loads 150x150 thumbnails into the photo rows through a memory cache sized in
     * onActivityCreated. It is paused while the list flings and told to exit early while the
     * fragment is paused.
     */
    private ImageFetcher mPicFetcher;
    private static final String IMAGE_CACHE_DIR = "thumbs";
    private static final int REFRESH_LOCALPHOTO = 3;
    private static final int UPDATE_PHOTOLIST = 4;
    private static final int NOTIFYDATA_SETCHANGED = 6;
    private SlidingMenu slidingMenu;
    /**
     * Filter kinds for getResetList. Ordinals are Public 0, Protect 1, Private 2, Exclude 3.
     * Public keeps every photo; the others keep only photos whose p_type equals the ordinal.
     */
    private enum Permission {
        Public, Protect, Private, Exclude
    }
    // 主页消息处理
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Runs on the UI thread and is the point where worker results reach the views. Workers
            // post message 96 after changing mList or mTmpDayList instead of touching adapters
            // themselves.
            switch (msg.what) {
                case UPDATE_PHOTOLIST:
                    parsePhtosJsonThread();
                    break;
                case 96:
                    // mTmpDayList is filled by getResetList, possibly on a worker thread. The day
                    // adapter gets a copy of it, taken here on the UI thread.
                    if (mTmpDayList != null) {
                        synchronized (HomeFragment.this) {
                            mDayList = new ArrayList<MemoryDays>(mTmpDayList);
                        }
                    }
                    // Stored in seconds. requestUserInfo reads it to decide whether to send
                    // message 96 now or three seconds later.
                    lastRefurbishTime = System.currentTimeMillis() / 1000;
                    adapter.notifyDataSetChanged();
                    daysAdapter.notifyDataSetChanged();
                    setHeadViewValue();
                    setFooterViewVlaue();
                    LogUtil.print("刷新主页列表");
                    break;
                // Message 64 shows or hides the unread-message strip using Global.message_num and
                // the avatar bitmap that requestNotification may have fetched.
                case 64:
                    setNofiticationValue();
                    break;
                // 新手引导
                case 71:
                    // Message 71 advances the new-user guide by one step through showHelpControl.
                    showHelpControl();
                    break;
                // 新手引导 上传头像 -- 提交
                case 74:
                    // The toast and refresh are posted to run one second later.
                    handler.postDelayed(new Runnable() {
                        // By the time this runs, uploadHeadThread has had its 500 ms head start.
                        public void run() {
                            GlobalUtil.shortToast(mContext, "上传成功!");
                            handler.sendEmptyMessage(96);
                            showHelpControl();
                        }
                    }, 1000);
                    break;
                // 新手引导 添加好友引导返回
                case 1006:
                    showHelpControl();
                    break;
                // Request code 1007 is also handled in onActivityResult; here it arrives as a
                // message and takes the same showHelpControl step.
                case 1007:
                    showHelpControl();
                    break;
                // Message 69 clears the stored login and restarts at LogoActivity with
                // isReturnLogo set. The current activity is finished before the new one is
                // started.
                case 69:
                    GlobalUtil.shortToast(mContext, "用户登录信息被更改 请重新登录!");
                    BussinessUtil.offUserInfo();
                    Intent intent = new Intent(mContext, LogoActivity.class);
                    intent.putExtra("isReturnLogo", true);
                    getActivity().finish();
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    break;
                default:
                    break;
            }
            // Returning false lets the Handler fall through to its own handleMessage, which does
            // nothing here because no subclass overrides it.
            return false;
        }
    });
    /**
     * Seconds timestamp of the last list refresh done by message 96.
     */
    private long lastRefurbishTime = 0;
    /**
     * Set when a delete result comes back and cleared by the delete broadcast. While it is set,
     * parsePhtosJsonThread shows the cache but does not ask the server for a fresh photo list.
     */
    private boolean isDelphotoFlag = false;
    /**
     * Guards next-page loading so that only one requestPhotosNextPage runs at a time. It is
     * cleared by the scroll listeners and set again in onPostExecute.
     */
    private boolean isRequestNextState = true;
    /**
     * Create date of the day group being built in getResetList. It is reset to -1 at the end of
     * each call so the next call starts with no open group.
     */
    private long curGroupTime = -1;
    /**
     * Create date of the last photo in the most recent list passed to getResetList. It is sent as
     * end_time so the next page continues from there.
     */
    private long lastPhotoTime = -1;
    /**
     * Date of the last day entry added by addDaysList, used to insert gap and year rows. It is 0
     * before the first entry of a fresh list.
     */
    private long previousDays = 0;
    private FriendsUsersVO frinedsVO = new FriendsUsersVO();

    private String account;
    private boolean bindAlert;
    /**
     * 新手引导需要
     */
    private boolean isNewUserReg;
    private boolean isNewUserAddFriends;
    private boolean isNewUserUploadphoto;
    /**
     * Sets up data sources and screen sizes before any view exists. The order matters:
     * compressPath must be read before checkNouploadDBandCommpress, which lists that folder.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        mList = new ArrayList<photoListVO>();
        mDayList = new ArrayList<MemoryDays>();
        mTmpDayList = new ArrayList<MemoryDays>();
        db = new TimeLineHomeDB(LvPhotoApplication.getAppContext());
        nouploaddb = new NoUploadPhotoDB(LvPhotoApplication.getAppContext());
        mLocation = new GoogleLocationLinstener();
        webImg = new WebImageBuilder(mContext);
        compressPath = ((LvPhotoApplication) getActivity().getApplication()).getCamera_photo_compress_path();
        BussinessUtil.saveSrceenWidth(getActivity());
        Global.userPhotos = new PhotosVO();
        notification();
        checkNouploadDBandCommpress(Global.userInfo.userid); // 数据校验
        dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        width = dm.widthPixels;
        // Example with width 1080 and a 48-pixel margin: topWidth is (1080-48)/3 = 344,
        // gridviewWidth is 1032/6 = 172, and middleImageWidth is (1080-144)/4 = 234.
        topLeftRightWidth = LayoutParamUtils.dip2px(16f);
        topWidth = (width - topLeftRightWidth) / 3;
        gridviewWidth = (width - topLeftRightWidth) / 6;
        middleImageWidth = (width - topLeftRightWidth * 3) / 4;
        // Launch extras are read only when the intent carries any. Without them isNewUserReg stays
        // false, so the guide-related button locks stay off.
        if (getActivity().getIntent().getExtras() != null) {
            isNewUserReg = getActivity().getIntent().getBooleanExtra("isNewUserReg", false);
            account = getActivity().getIntent().getExtras().getString("account");
            bindAlert = getActivity().getIntent().getExtras().getBoolean("bindAlert");
            action = getActivity().getIntent().getExtras().getString("action");
            isNewUserAddFriends = getActivity().getIntent().getExtras().getBoolean("isNewUserAddFriends");
            isNewUserUploadphoto = getActivity().getIntent().getExtras().getBoolean("isNewUserUploadphoto");
        }
        mFt = getFragmentManager().beginTransaction();
    }

    /**
     * initBottomLayout must run before newUserStepDrawLayout, because the guide overlays copy and
     * measure cameraBtn.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.myphotohome_layout, container, false);
        initBodyLayout(v);
        initBottomLayout(v);
        if (Global.isNewUser) {
            newUserStepDrawLayout(v);
        }
        return v;
    }

    /**
     * Adapters are attached here, after onCreateView has added the list header and footers, so
     * header rows are already in place when setAdapter runs.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ImageCacheParams cacheParams = new ImageCacheParams(mContext, IMAGE_CACHE_DIR);
        // Set memory cache to 20% of app memory
        cacheParams.setMemCacheSizePercent(mContext, 0.20f);

        mPicFetcher = new ImageFetcher(mContext, 150, 150);
        mPicFetcher.setLoadingImage(R.drawable.white1_background);

        // The image cache is registered with the fragment manager and shares the IMAGE_CACHE_DIR
        // folder on disk.
        mPicFetcher.addImageCache(getFragmentManager(), cacheParams);
        initCache();
        // The photoAdapter constructor decodes the default avatar into iconBmp.
        adapter = new photoAdapter();
        daysAdapter = new DateSelectAdapter();
        listview.setAdapter(adapter);
        daysListView.setAdapter(daysAdapter);

    }

    /**
     * Draws cached user info and friends from TimeLineHomeDB before any network reply. Slot 1
     * holds the user-info JSON and slot 2 the friends JSON that requestUserInfo and
     * setFriendsValue write.
     */
    private void initCache() {
        String friendsJson = db.query(Global.userInfo.userid, 2);
        String userInfoJson = db.query(Global.userInfo.userid, 1);
        if (!TextUtils.isEmpty(userInfoJson)) {
            try {
                userInfoVO = GsonUtils.fromJson(userInfoJson, HomePageVO.class);
            } catch (Exception e) {
                // A corrupt user-info cache returns here, which also skips scheduling the new-user
                // guide below.
                return;
            }
            if (userInfoVO != null && userInfoVO.user != null) {
                ofenContactNum = userInfoVO.user.contactsnum;
                setHeadViewValue();
            }
            // The friends cache is used only when the cached contact count is at least 6, matching
            // the rule in requestUserInfo.
            if (ofenContactNum >= 6 && !TextUtils.isEmpty(friendsJson)) {
                setFriendsValue(friendsJson);
            }

        }

        // isNewUserReg is cleared before the delay, so the guide starts once per launch: message
        // 71 goes out about 2.1 seconds later.
        if (isNewUserReg) {
            isNewUserReg = false;
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    handler.sendEmptyMessageDelayed(71, 100); // 新手引导 背景灰色
                }
            }, 2000);
        }
    }

    /**
     * Starts the user-info and unread-count requests, which run independently. onStart calls this
     * unless it is returning from the upload screen.
     */
    private void requestList() {
        new requestUserInfo().execute();
        new requestNotification().execute();
    }

    private void updateServerForUserPhotos() {
        new requestPhotos().execute();
    }

    /**
     * Scrolls so that the first data row sits at offset i below the top, hiding the search header.
     * Position 1 is used because position 0 is the header view.
     */
    private void scrollHideSearchView() {
        if (listview != null) {
            // The offset starts from a scaled 210 and adds the friends grid height when that grid
            // is shown, plus the message strip and a scaled 80 when unread messages are visible.
            int i = LayoutParamUtils.getViewHeight(210);
            if (ofenContactNum >= 6) {
                i += mHeadGridView.getHeight();
            }

            if (Global.message_num > 0 && mHeadMessageLayout.isShown()) {
                i += mHeadMessageLayout.getHeight() + LayoutParamUtils.getViewHeight(80);
            }
            listview.setSelectionFromTop(1, i);
        }
    }

    /**
     * Puts the day list on the left of the sliding menu and the photo list in the centre. It then
     * wires the scroll listeners that sync the day list and load further pages.
     */
    private void initBodyLayout(View v) {
        slidingMenu = (SlidingMenu) v.findViewById(R.id.slidingMenu);
        slidingMenu.setLeftView(getDayListLayout());
        slidingMenu.setCenterView(getPhotoListLayout());
        // The photo list is disabled while the menu is open, so touches on the partly visible
        // centre do not scroll or tap photos.
        slidingMenu.setOnMenuListener(new SlidingMenu.OnMenuLisnstener() {
            public void onMenuOpened() {
                listview.setEnabled(false);
            }

            public void onMenuClosed() {
                listview.setEnabled(true);
            }
        });
        listview.setOnScrollListener(new OnScrollListener() {
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // When scrolling stops on a day head, the day list scrolls to that head's index.
                // firstVisiblePosition minus 1 maps the list position to mList because of the
                // header view.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && daysListView != null
                        && view.getFirstVisiblePosition() > 0 && view.getFirstVisiblePosition() - 1 < mList.size()
                        && mList.get(view.getFirstVisiblePosition() - 1).isHead) {
                    daysListView.setSelection(mList.get(view.getFirstVisiblePosition() - 1).index);
                }

                // Reaching the last position, which is the footer, loads the next page only after
                // a page has already been appended (curShowPage > 1). The first extra page is
                // started from the footer button instead.
                if (view.getLastVisiblePosition() == view.getCount() - 1 && isRequestNextState && curShowPage > 1) {
                    isRequestNextState = false;
                    new requestPhotosNextPage().execute();
                }
                // Pause fetcher to ensure smoother scrolling when flinging
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
                    mPicFetcher.setPauseWork(true);
                } else {
                    mPicFetcher.setPauseWork(false);
                }
            }

            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        // The day list has no curShowPage check: reaching its spinner footer loads the next page
        // once the previous load has returned.
        daysListView.setOnScrollListener(new OnScrollListener() {

            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }

            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (view.getLastVisiblePosition() == view.getCount() - 1 && isRequestNextState) {
                    isRequestNextState = false;
                    mDaysLoading.setVisibility(View.VISIBLE);
                    new requestPhotosNextPage().execute();
                }
            }
        });

    }

    private View getDayListLayout() {
        mInflater = LayoutInflater.from(mContext);
        mDayListView = mInflater.inflate(R.layout.home_daylist_layout, null);
        // Inflating with a null parent leaves no layout params, so the width is set in a posted
        // runnable that runs after the view has been attached to the sliding menu.
        mDayListView.post(new Runnable() {

            public void run() {
                mDayListView.getLayoutParams().width = LayoutParamUtils.getViewWidth(200);
            }
        });

        daysListView = (ListView) mDayListView.findViewById(R.id.daysListView);
        // The spinner footer is shown while the day list loads a page and hidden by
        // setFooterViewVlaue.
        mDaysLoading = getDaysFooterView();
        daysListView.addFooterView(mDaysLoading);
        return mDayListView;
    }

    /**
     * Uses mInflater set by getDayListLayout, so initBodyLayout must build the left view first.
     */
    private View getPhotoListLayout() {
        mPhotoListView = mInflater.inflate(R.layout.home_list_layout, null);

        mHeadView = getHeadView();
        listview = (ListView) mPhotoListView.findViewById(R.id.listview);
        // The header goes at list position 0, which is why the scroll listeners and
        // DateSelectAdapter add or subtract 1 when mapping to mList.
        listview.addHeaderView(mHeadView);
        listview.addFooterView(getFooterView());
        return mPhotoListView;
    }

    /**
     * Sizes and wires the bottom bar: the photos button scrolls past the header, the camera button
     * takes a photo or opens the gallery on a long press, and the dynamic button switches tabs.
     */
    private void initBottomLayout(View v) {
        Button myPhotosBtn = (Button) v.findViewById(R.id.myPhotosBtn);
        myPhotosBtn.getLayoutParams().height = LayoutParamUtils.getDyMsgHeight();
        myPhotosBtn.getLayoutParams().width = LayoutParamUtils.getDyMsgWidth();
        myPhotosBtn.invalidate();
        myPhotosBtn.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                listview.post(new Runnable() {

                    public void run() {
                        scrollHideSearchView();
                    }
                });
            }
        });
        cameraBtn = (Button) v.findViewById(R.id.cameraBtn);
        cameraBtn.getLayoutParams().height = LayoutParamUtils.getHomeBtnHeight();
        cameraBtn.getLayoutParams().width = LayoutParamUtils.getHomeBtnWidth();
        cameraBtn.invalidate();
        cameraBtn.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                // The camera opens only outside the new-user registration guide, and when GPS tips
                // are enabled or location is on. The fast double-click check then drops repeated
                // taps.
                if (!isNewUserReg && (Global.isTipsGPSEnable || DeviceUtil.checkLocationEnable(mContext))) {
                    if (!BussinessUtil.isFastDoubleClick()) {
                        listview.post(new Runnable() {

                            public void run() {
                                scrollHideSearchView();
                            }
                        });
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        intent.putExtra("return-data", true);
                        // An empty MediaStore row is inserted to get a content Uri for the camera
                        // to write into. The Uri is kept in the static photoUri and read back by
                        // getPhotoInfoByCamera when the CameraPhoto result arrives.
                        ContentValues values = new ContentValues();
                        try {
                            photoUri = getActivity().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                            startActivityForResult(intent, CameraPhoto);
                        } catch (UnsupportedOperationException e) {
                            GlobalUtil.shortToast(mContext, "请检查您的SD卡是否被其它设备占用 导致无法拍照");
                        }
                    }
                }
            }
        });

        // A long press opens the gallery picker with type 1 and a fresh multi-upload state. The
        // one-time tips dialog comes first when the tips_localphoto flag is not yet set.
        cameraBtn.setOnLongClickListener(new OnLongClickListener() {

            public boolean onLongClick(View v) {

                if (!isNewUserReg) {
                    listview.post(new Runnable() {

                        public void run() {
                            scrollHideSearchView();
                        }
                    });

                    shareHistory = getActivity().getSharedPreferences("historyaccount", 0);
                    Global.multiUploadStateSaveVO = new NoUploadPhotoTableVO();
                    Intent intent = new Intent(mContext, PhotoGalleryActivity.class);
                    intent.putExtra("type", 1);
                    if (!shareHistory.getBoolean("tips_localphoto", false)) {
                        showLocalPhotoAlert(intent, shareHistory);
                    } else {
                        startActivity(intent); // 从相册选取图片
                    }

                }

                return true;
            }
        });

        Button dynamicBtn = (Button) v.findViewById(R.id.dynamicBtn);
        dynamicBtn.getLayoutParams().height = LayoutParamUtils.getDyMsgHeight();
        dynamicBtn.getLayoutParams().width = LayoutParamUtils.getDyMsgWidth();
        dynamicBtn.invalidate();
        dynamicBtn.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Like the other bottom and header buttons, this one does nothing while the
                // new-user registration guide is active.
                if (!isNewUserReg) {
                    IntentUtils.jump2Home(mContext, Type.DYNAMIC);
                }

            }
        });
    }

    /**
     * Shows the gallery tips in a custom dialog and opens the gallery when OK is pressed.
     */
    public void showLocalPhotoAlert(Intent intent, SharedPreferences shareHistory) {
        View alertView = LayoutInflater.from(mContext).inflate(R.layout.localphoto_alert_layout, null);
        Button ok_btn = (Button) alertView.findViewById(R.id.okBtn);
        ok_btn.getLayoutParams().width = LayoutParamUtils.getViewWidth(140);
        ok_btn.getLayoutParams().height = LayoutParamUtils.getViewHeight(70);
        ok_btn.invalidate();
        AlertDialog alertDialog = new AlertDialog.Builder(mContext).show();
        // The flag is committed as soon as the dialog appears, so the tips are not shown again
        // even if the dialog is dismissed without pressing OK.
        Editor editor = shareHistory.edit();
        editor.putBoolean("tips_localphoto", true);
        editor.commit();
        alertDialog.setContentView(alertView);
        ok_btn.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                alertDialog.dismiss();
                startActivity(intent);
            }
        });
    }

    /**
     * Groups a flat, date-ordered photo list into list rows. It returns null for a null list. For
     * photos A, B, C, D on one day and E on the next, it yields head1, [A B C], [D], head2, [E],
     * and adds one day entry per head to mTmpDayList. With isNextRequest false it also clears the
     * day list; with true it offsets day indexes by mList.size() because the rows will be appended
     * after the existing ones.
     */
    private List<photoListVO> getResetList(List<photoVO> list, Permission type, boolean isNextRequest) {
        List<photoListVO> resetList;
        // Locked on the fragment because page loads call this from an AsyncTask thread while the
        // menu filters call it on the UI thread, and both change mTmpDayList, previousDays and
        // curGroupTime.
        synchronized (this) {
            if (!isNextRequest) {
                mTmpDayList.clear();
                previousDays = 0;
            }
            if (list != null) {
                String curGroupPlace = "";
                photoListVO tmpvo;
                List<photoVO> realPhotoList = null;
                int curGroupPhotonum = 0;
                int curGroupAlbumNum = 0;
                int groupTimeIndex = 0;
                resetList = new ArrayList<photoListVO>();
                for (int i = 0; i < list.size(); i++) {
                    tmpvo = new photoListVO();
                    // A filter other than Public skips photos whose p_type differs, but the loop
                    // still reaches the closing step below for the last index.
                    if (type.ordinal() == 0 || list.get(i).p_type == type.ordinal()) {
                        // A photo on the same day starts a new row when the previous row is a head
                        // or already holds three photos; otherwise it joins that row.
                        if (TimeUtil.checkSameDay(curGroupTime, list.get(i).create_date)) {
                            // 同一时间
                            if (resetList.get(resetList.size() - 1).isHead || (resetList.get(resetList.size() - 1).photoList.size() == 3)) {
                                tmpvo = new photoListVO();
                                List<photoVO> tmpPhotoList = new ArrayList<photoVO>();
                                tmpPhotoList.add(list.get(i));
                                tmpvo.photoList = tmpPhotoList;
                                resetList.add(tmpvo);
                            } else if (resetList.get(resetList.size() - 1).photoList.size() < 3) {
                                resetList.get(resetList.size() - 1).photoList.add(list.get(i));
                            }
                        } else {
                            // 不同时间 要一个新分组
                            if (i != 0 && resetList.size() > 0) {
                                // A new day closes the previous group: its totals go into its head
                                // row and its day entry is added, so that the day list can later
                                // jump back to this head.
                                resetList.get(groupTimeIndex).photonums = curGroupPhotonum; // 一组内多少张图
                                                                                            // 多少张拍照图片
                                resetList.get(groupTimeIndex).albumnums = curGroupAlbumNum;
                                resetList.get(groupTimeIndex).places = curGroupPlace;
                                photoListVO groupHead = resetList.get(groupTimeIndex);
                                if (isNextRequest) {
                                    long curGroupTime2 = curGroupTime;
                                    groupTimeIndex += mList.size();
                                    addDaysList(curGroupTime2, groupTimeIndex, curGroupPhotonum + curGroupAlbumNum, curGroupPlace);
                                } else {
                                    addDaysList(curGroupTime, groupTimeIndex, curGroupPhotonum + curGroupAlbumNum, curGroupPlace);
                                }
                                // The head records the position of its own day entry in
                                // mTmpDayList, which is the entry just added.
                                groupHead.index = mTmpDayList.size() - 1;
                                curGroupPhotonum = 0;
                                curGroupAlbumNum = 0;
                                curGroupPlace = "";
                            }
                            // A head row carries the date and the weather of the group's first
                            // photo. Weather text stays empty for album entries, or when
                            // weatherCurCode is -1.
                            tmpvo.isHead = true;
                            tmpvo.date = list.get(i).create_date;
                            // The day-list position is set once this group's day entry is added;
                            // the photo list's scroll listener passes it to daysListView.setSelection.
                            tmpvo.index = mDayList.size() - 1;
                            tmpvo.weatherLow = list.get(i).weatherLow + WeatherUtils.getWeatherTag();
                            tmpvo.weatherHigh = list.get(i).weatherHigh + WeatherUtils.getWeatherTag();
                            if (list.get(i).albumid > 0 || (list.get(i).weatherCurCode == -1)) {
                                tmpvo.weatherCodeConver = "";
                            } else {
                                tmpvo.weatherCodeConver = WeatherUtils.getWeatherByCode(list.get(i).weatherCode);
                            }
                            // curGroupTime now points at this photo, so later photos on the same
                            // day take the same-day branch.
                            curGroupTime = list.get(i).create_date;
                            resetList.add(tmpvo);
                            groupTimeIndex = resetList.size() - 1;

                            // Each group starts with one photo row that holds the photo that
                            // opened it.
                            tmpvo = new photoListVO();
                            List<photoVO> tmpPhotoList = new ArrayList<photoVO>();
                            tmpPhotoList.add(list.get(i));
                            tmpvo.photoList = tmpPhotoList;
                            resetList.add(tmpvo);
                        }

                        // 更换天气状态
                        if (resetList.get(groupTimeIndex) != null && TextUtils.isEmpty(resetList.get(groupTimeIndex).weatherCodeConver)) {
                            // A head with no weather text takes it from the first later photo in
                            // the group that is not an album entry and has a weatherCurCode other
                            // than -1.
                            if (list.get(i).albumid > 0 || (list.get(i).weatherCurCode == -1)) {
                                resetList.get(groupTimeIndex).weatherCodeConver = "";
                            } else {
                                resetList.get(groupTimeIndex).weatherCodeConver = WeatherUtils.getWeatherByCode(list.get(i).weatherCode);
                                resetList.get(groupTimeIndex).weatherHigh = list.get(i).weatherHigh + WeatherUtils.getWeatherTag();
                                resetList.get(groupTimeIndex).weatherLow = list.get(i).weatherLow + WeatherUtils.getWeatherTag();
                            }
                        }
                        // A taken photo counts as one. An album entry adds its arrNum, so a group
                        // with two photos and an album of 5 shows 2 taken and 5 uploaded.
                        if (list.get(i).albumid == 0) {
                            curGroupPhotonum++;
                        } else {
                            curGroupAlbumNum += list.get(i).arrNum;
                        }
                        // Only taken photos add their place, with a trailing space. The text is
                        // deduplicated later by StringUtil.repeatPlace.
                        if (list.get(i).albumid == 0) {
                            curGroupPlace += list.get(i).getPlace() + " ";
                        }
                        // The head's own photoList gathers small copies of the taken photos
                        // (position, name, id, date). photoAdapter shows the route button when it
                        // holds three or more, and passes the head to the map screen.
                        if (list.get(i).albumid == 0) {
                            photoVO realvo = new photoVO();
                            realvo.lat = list.get(i).lat;
                            realvo.lng = list.get(i).lng;
                            realvo.name = list.get(i).name;
                            realvo.id = list.get(i).id;
                            realvo.create_date = list.get(i).create_date;
                            if (resetList.get(groupTimeIndex) != null) {
                                if (resetList.get(groupTimeIndex).photoList == null) {
                                    realPhotoList = new ArrayList<photoVO>();
                                }
                                realPhotoList.add(realvo);
                                resetList.get(groupTimeIndex).photoList = realPhotoList;
                            }
                        }
                    }
                    // The last photo closes the final group, which no following day would
                    // otherwise close, also when the filter drops that photo.
                    if (i == list.size() - 1 && resetList.size() > 0) {
                        // Closing the final group works like closing any earlier group; with
                        // isNextRequest the head's list index is offset by the rows already in
                        // mList.
                        resetList.get(groupTimeIndex).photonums = curGroupPhotonum; // 一组内多少张图
                                                                                    // 多少张拍照图片
                        resetList.get(groupTimeIndex).albumnums = curGroupAlbumNum;
                        resetList.get(groupTimeIndex).places = curGroupPlace;
                        if (isNextRequest) {
                            addDaysList(curGroupTime, groupTimeIndex + mList.size(), curGroupPhotonum + curGroupAlbumNum, curGroupPlace);
                        } else {
                            addDaysList(curGroupTime, groupTimeIndex, curGroupPhotonum + curGroupAlbumNum, curGroupPlace);
                        }
                        resetList.get(groupTimeIndex).index = mTmpDayList.size() - 1;
                    }
                }
            } else {
                return null;
            }
            // The next-page request asks for photos before lastPhotoTime. It is not moved when the
            // list is empty.
            if (list != null && list.size() > 0) {
                // Example: for photos dated 100, 90 and 80, lastPhotoTime becomes 80.
                lastPhotoTime = list.get(list.size() - 1).create_date;
            }
            curGroupTime = -1;
        }
        return resetList;
    }

    /**
     * Appends one day entry for a group, preceded where needed by a gap row and a year row. The
     * first call on an empty list also inserts the state-1 row that DateSelectAdapter shows as
     * days since joining.
     */
    private void addDaysList(long create_date, int photos_group_index, int photoNum, String places) {
        if (mTmpDayList.size() == 0) {
            MemoryDays vo = new MemoryDays();
            vo.state = 1;
            mTmpDayList.add(vo);
        }
        MemoryDays vo;
        // Gap and year rows compare with the previous group only; the first group of a fresh list
        // gets neither.
        if (previousDays != 0) {
            // Example: if getSubDays reports 5 for two groups, the gap row shows 4 days. A count
            // of 1 or less adds no gap row.
            long nopixshowtime = TimeUtil.getSubDays(create_date, previousDays) - 1;
            if (nopixshowtime > 1) {
                vo = new MemoryDays();
                vo.isnopixshow = true;
                vo.nopixshowdays = getString(R.string.nopixshowdays, nopixshowtime + "");
                mTmpDayList.add(vo);
            }
            // 判断跨年
            if (!TimeUtil.checkSameYear(create_date, previousDays)) {
                vo = new MemoryDays();
                vo.isyearshow = true;
                vo.year = TimeUtil.getYearByTime(create_date);
                mTmpDayList.add(vo);
            }
        }
        vo = new MemoryDays();
        vo.datetime = create_date;
        // Recorded before the entry is added, so the next call compares against this group.
        previousDays = create_date;
        vo.photonums = photoNum;
        vo.places = StringUtil.repeatPlace(places);
        if (TextUtils.isEmpty(vo.places)) {
            vo.places = "";
        }
        // Position of this group's head row in mList. The day list's date click scrolls the photo
        // list to it plus 1 for the header.
        vo.index = photos_group_index;
        mTmpDayList.add(vo);
    }

    /**
     * Inflates the list header (avatar, nickname, counts, search box, friends grid, unread strip)
     * and wires its buttons. The button taps are ignored during the new-user registration guide.
     */
    private View getHeadView() {
        mInflater = LayoutInflater.from(mContext);
        View view = mInflater.inflate(R.layout.home_items_top, null);

        home_item_top_layout = (LinearLayout) view.findViewById(R.id.home_item_top_layout);
        mHeadGridView = (MyGridView) view.findViewById(R.id.gridview);
        mGridLayout = (LinearLayout) view.findViewById(R.id.gridLayout);

        icon_line = (LinearLayout) view.findViewById(R.id.icon_line);
        footMarkBtn = (FrameLayout) view.findViewById(R.id.footMarkBtn);
        footMarkBtn.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (!isNewUserReg) {
                    BussinessUtil.jump2FootMark(mContext, "3", "", "");// 进入我的足迹
                }

            }
        });

        friendBtn = (FrameLayout) view.findViewById(R.id.friendBtn);
        friendBtn.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (!isNewUserReg) {
                    IntentUtils.jump2FriendList(mContext);
                }

            }
        });

        search = (EditText) view.findViewById(R.id.search);
        search.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                startActivity(new Intent(mContext, SearchPhotoByDescription.class));
            }
        });
        // Avatar downloads go through an ImageDownloader in CORRECT mode. It is given the thread
        // that builds the header, which is the UI thread.
        iconImgDown = new ImageDownloader(mContext, iconBmp, Global.defaultImgDir);
        iconImgDown.setMode(Mode.CORRECT);
        iconImgDown.setThread(Thread.currentThread());
        messageHeadImg = (ImageView) view.findViewById(R.id.messageHeadImg);
        // Until requestNotification supplies a sender avatar, the strip shows the default head
        // drawn as a circle.
        messageHeadBmp = BitmapFactory.decodeResource(getResources(), R.drawable.no_upload_head);
        messageHeadBmp = ImageUtil.getCircleBitmap(messageHeadBmp);
        messageHeadImg.setImageBitmap(messageHeadBmp);
        // The cast requires the hosting activity to implement OnClickListener, or a
        // ClassCastException is thrown here.
        view.findViewById(R.id.rightBtn).setOnClickListener((OnClickListener) mContext);

        mHeadMessageLayout = (LinearLayout) view.findViewById(R.id.messageLayout);

        // mHeadSearch and search are the same EditText (both are R.id.search); the hint is filled
        // in later by setHeadViewValue.
        mHeadSearch = (EditText) view.findViewById(R.id.search);
        mHeadSearch.setHint("");
        mNewMessageTxt = (TextView) view.findViewById(R.id.newMessageTxt);
        // 更改自己头像
        mHeadIconImgView = (BtnImageView) view.findViewById(R.id.iconImgView);
        // The avatar row is made as tall as one third of the usable width, for example 344 pixels
        // on a 1080-pixel screen with a 48-pixel margin.
        icon_line.getLayoutParams().height = topWidth;
        icon_line.invalidate();

        mHeadIconImgView.getLayoutParams().height = topWidth;
        mHeadIconImgView.invalidate();

        mHeadIconImgView.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                if (!isNewUserReg) {
                    // A user with an empty icon is offered the upload dialog. A user with an icon,
                    // or user info not yet loaded, goes to the settings page.
                    if (userInfoVO != null && userInfoVO.user != null && TextUtils.isEmpty(userInfoVO.user.icon)) {
                        showUploadHeadImgDialog();
                    } else {
                        actionConfigPage();
                    }
                }

            }
        });
        mHeadNicknameView = (CustomTextView) view.findViewById(R.id.nicknameView);
        mHeadFootmarkNumTxt = (TextView) view.findViewById(R.id.footmarkNumTxt);
        mHeadFriendsNumTxt = (TextView) view.findViewById(R.id.friendsNumTxt);

        return view;
    }

    /**
     * Builds the photo list footer. Its "see more" text starts the first extra page when mList has
     * rows, and the loading text is shown once later pages are being loaded by scrolling.
     */
    private View getFooterView() {
        mInflater = LayoutInflater.from(mContext);
        View view = mInflater.inflate(R.layout.home_items_bottom, null);
        mFooterTxtView = (TextView) view.findViewById(R.id.lookmorePhotosTxt);
        mFooterLoadingTxt = (TextView) view.findViewById(R.id.loadingTxt);
        setFooterViewVlaue();
        mFooterTxtView.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (mList != null && mList.size() > 0) {
                    new requestPhotosNextPage().execute();
                }
            }
        });
        return view;
    }

    /**
     * A small indeterminate ProgressBar used as the day list footer spinner.
     */
    private View getDaysFooterView() {
        View view = new ProgressBar(mContext, null, android.R.attr.progressBarStyleSmall);
        return view;
    }

    /**
     * Writes the cached or fetched user info into the header. It needs getHeadView to have run, as
     * it uses the header's views.
     */
    private void setHeadViewValue() {
        mHeadSearch.setHint(getString(R.string.searchDescriptionInPhotos, Global.userInfo.photonum + ""));
        String newMessageNum = getString(R.string.newmessageNum, Global.message_num + "");
        mNewMessageTxt.setText(newMessageNum);
        if (userInfoVO != null && userInfoVO.user != null) {
            // The avatar thumbnail URL is made by inserting "ih" into the icon URL;
            // actionConfigPage strips it again to get the full icon.
            thumbnailIconName = StringUtil.insertTypeInToIconUrl(userInfoVO.user.getIcon(), "ih");
            iconImgDown.download(thumbnailIconName, mHeadIconImgView);
            mHeadNicknameView.setText(userInfoVO.user.nickname);
            mHeadNicknameView.reSet();
            mHeadFootmarkNumTxt.setText(userInfoVO.user.footnum + "");
            mHeadFriendsNumTxt.setText(userInfoVO.user.friendsnum + "");
        }
    }

    /**
     * Shows the unread strip when Global.message_num is above zero, else hides it. The bitmap is
     * turned into a circle again each time because requestNotification may have replaced it with a
     * square download.
     */
    private void setNofiticationValue() {
        if (Global.message_num > 0) {
            mHeadMessageLayout.setVisibility(View.VISIBLE);
            mNewMessageTxt.setText(getString(R.string.newmessageNum, Global.message_num + ""));
            if (messageHeadBmp == null) {
                messageHeadBmp = BitmapFactory.decodeResource(getResources(), R.drawable.no_upload_head);
            }
            messageHeadBmp = ImageUtil.getCircleBitmap(messageHeadBmp);
            messageHeadImg.setImageBitmap(messageHeadBmp);
            mHeadMessageLayout.setOnClickListener(new OnClickListener() {

                public void onClick(View v) {
                    Intent intentMessage = new Intent(mContext, MessageListActivity.class);
                    intentMessage.putExtra("isReadNewMsg", true);
                    startActivity(intentMessage);
                }
            });
        } else {
            mHeadMessageLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Parses the friends JSON and shows the grid only for at least 6 friends, caching that JSON in
     * slot 2 so initCache can show it on the next start. Parse failure leaves the grid as it was.
     */
    private void setFriendsValue(String json) {
        try {
            frinedsVO = GsonUtils.fromJson(json, FriendsUsersVO.class);
        } catch (Exception e) {
            return;
        }
        // 好友头像数 大于6时 才显示
        if (frinedsVO != null && frinedsVO.users != null && frinedsVO.users.size() >= 6) {
            db.insert(2, Global.userInfo.userid, json);
            // Here users holds at least 6 entries, so the sub-list is the first six users.
            friendsadapter = new HomeFriendsGridAdapter(mContext,
                    frinedsVO.users.subList(0, frinedsVO.users.size() > 5 ? 6 : frinedsVO.users.size()), gridviewWidth);
            if (listview != null) {
                mGridLayout.setVisibility(View.VISIBLE);
                mHeadGridView.setAdapter(friendsadapter);
            } else {
                mGridLayout.setVisibility(View.GONE);
            }
        } else {
            if (mGridLayout != null) {
                mGridLayout.setVisibility(View.GONE);
            }
        }
    }

    private void setFooterViewVlaue() {
        // With curShowPage above 1 the footer shows only the loading text. On page 1 the "see
        // more" text appears once mList holds at least 5 rows.
        if (curShowPage > 1) {
            mFooterTxtView.setVisibility(View.GONE);
            mFooterLoadingTxt.setVisibility(View.VISIBLE);
        } else {
            if (mList != null && mList.size() >= 5) { // 超过5条时显示查看更多按钮
                mFooterTxtView.setVisibility(View.VISIBLE);
            } else {
                mFooterTxtView.setVisibility(View.GONE);
            }
            mFooterLoadingTxt.setVisibility(View.GONE);
        }
        // After the last page, or an empty filter result, the loading text is hidden whatever the
        // page count.
        if (!isMoreData) {
            mFooterLoadingTxt.setVisibility(View.GONE);
        }
        // Hides the day list spinner shown by its scroll listener, so this also runs after each
        // refresh through message 96.
        mDaysLoading.setVisibility(View.GONE);
        mFooterTxtView.setText(getString(R.string.lookmorePhotos, Global.userInfo.photonum + ""));
    }

    /**
     * Handles the header's right button by showing a quick-action menu with filter items and a
     * calendar item.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rightBtn:
                // Titles come from R.array.array_everyonehome_show and icons from btnIcon by
                // index, so the array must have no more than the five icons listed.
                QuickAction action = new QuickAction(v, LayoutParamUtils.getViewWidth(250));
                final String[] title = getResources().getStringArray(R.array.array_everyonehome_show);

                int[] btnIcon = new int[] { R.drawable.ico_popmenu_folder, R.drawable.ico_popmenu_locking, R.drawable.ico_popmenu_invisible,
                        R.drawable.ico_popmenu_visible, R.drawable.ico_popmenu_cal };
                for (int i = 0; i < title.length; i++) {
                    final int positon = i;
                    ActionItem actionItem = new ActionItem();
                    actionItem.setTitle(title[i]);
                    actionItem.setIcon(getResources().getDrawable(btnIcon[i]));
                    actionItem.setOnClickListener(new OnClickListener() {

                        public void onClick(View v) {
                            if (mList == null) {
                                mList = new ArrayList<photoListVO>();
                            }

                            // Items 0 to 3 rebuild mList from every photo loaded so far with a
                            // filter: Public, Private, Exclude, Protect. mPermissionType gets the
                            // matching ordinal for later pages, for example Private gives 2. Item
                            // 4 opens the day list menu.
                            switch (positon) {
                                case 0:
                                    mList.clear();
                                    mList = getResetList(Global.userPhotos.memoryphotos, Permission.Public, false);
                                    adapter.notifyDataSetChanged();
                                    mPermissionType = -1;
                                    break;
                                case 1:
                                    mList.clear();
                                    mList = getResetList(Global.userPhotos.memoryphotos, Permission.Private, false);
                                    adapter.notifyDataSetChanged();
                                    mPermissionType = 2;
                                    break;
                                case 2:
                                    mList.clear();
                                    mList = getResetList(Global.userPhotos.memoryphotos, Permission.Exclude, false);
                                    adapter.notifyDataSetChanged();
                                    mPermissionType = 3;
                                    break;
                                case 3:
                                    mList.clear();
                                    mList = getResetList(Global.userPhotos.memoryphotos, Permission.Protect, false);
                                    adapter.notifyDataSetChanged();
                                    mPermissionType = 1;
                                    break;
                                case 4:
                                    slidingMenu.openMenu();
                                    break;
                            }
                            // getResetList returns null when memoryphotos is null, so the list is
                            // recreated empty before its size is read.
                            if (mList == null) {
                                mList = new ArrayList<photoListVO>();
                            }
                            // 该分类下无照片 表示数据已全部加载
                            if (mList.size() == 0 && (positon != 4)) {
                                // An empty filter result also marks the data as complete, which
                                // hides the loading footer.
                                Toast.makeText(mContext, "该分类暂无照片", 0).show();
                                isMoreData = false;
                                setFooterViewVlaue();
                            }
                            action.dismiss();

                        }
                    });
                    action.addActionItem(actionItem);

                }
                action.show();
                break;
        }

    }

    /**
     * Item order in R.array.uploadhead must match the cases: 0 camera, 1 gallery, 2 settings page.
     */
    public void showUploadHeadImgDialog() {
        new AlertDialog.Builder(mContext).setTitle("上传头像").setIcon(android.R.drawable.ic_menu_more)
                .setItems(R.array.uploadhead, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                actionCameraHeadImg();
                                break;
                            case 1:
                                actionFromGallery();
                                break;
                            case 2:
                                actionConfigPage();
                                break;
                        }
                    }
                }).show();
    }

    /**
     * Opens ChangeUserActivity with the current profile and bendiimg_on_off set;
     * actionCameraHeadImg differs only in sending carame_on_off instead.
     */
    protected void actionFromGallery() {
        Intent intent = new Intent(mContext, ChangeUserActivity.class);
        intent.putExtra("user_icon", thumbnailIconName);
        intent.putExtra("user_email", Global.userInfo.email);
        intent.putExtra("intro", Global.userInfo.intro);
        intent.putExtra("userid", Global.userInfo.userid);
        intent.putExtra("nickname", Global.userInfo.nickname);
        intent.putExtra("sex", Global.userInfo.sex);
        intent.putExtra("bendiimg_on_off", true);
        startActivity(intent);
    }

    public void actionCameraHeadImg() {
        Intent intent = new Intent(mContext, ChangeUserActivity.class);
        intent.putExtra("user_icon", thumbnailIconName);
        intent.putExtra("user_email", Global.userInfo.email);
        intent.putExtra("intro", Global.userInfo.intro);
        intent.putExtra("userid", Global.userInfo.userid);
        intent.putExtra("nickname", Global.userInfo.nickname);
        intent.putExtra("sex", Global.userInfo.sex);
        intent.putExtra("carame_on_off", true);
        startActivity(intent);
    }

    /**
     * Opens the settings page with the profile and counts, and finishes the current activity
     * first, so the home screen is not kept in the back stack.
     */
    protected void actionConfigPage() {
        Intent intent = new Intent(mContext, ConfigActivity.class);
        // replaceAll removes every "ih" in the name. When nothing is left, the icon set during the
        // new-user guide is sent, or an empty string when there is none.
        if (TextUtils.isEmpty(thumbnailIconName) || "".equals(thumbnailIconName.replaceAll("ih", ""))) {
            if (!TextUtils.isEmpty(Global.newUserHeadurl)) {
                intent.putExtra("user_icon", Global.newUserHeadurl);
            } else {
                intent.putExtra("user_icon", "");
            }
        } else {
            intent.putExtra("user_icon", thumbnailIconName.replaceAll("ih", ""));
        }
        intent.putExtra("user_email", Global.userInfo.email);
        intent.putExtra("intro", Global.userInfo.intro);
        intent.putExtra("userid", Global.userInfo.userid);
        intent.putExtra("nickname", Global.userInfo.nickname);
        intent.putExtra("sex", Global.userInfo.sex);
        intent.putExtra("friend_num", Global.userInfo.friendsnum);
        intent.putExtra("mypic_num", Global.userInfo.photonum);
        getActivity().finish();
        startActivity(intent);
    }

    private void setDateSelectLayout() {
    }

    /**
     * Adapter for the day index. Rows are read from mDayList, which message 96 replaces, and
     * getItem and getItemId are not used by this code.
     */
    private class DateSelectAdapter extends BaseAdapter {

        public int getCount() {
            return mDayList != null ? mDayList.size() : 0;
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        private class Holder {
            private View itemTop;
            private View yearView;
            private TextView topSection;
            private View info;
            private TextView year;
            private TextView date;
            private TextView place;
            private TextView state;
            private LinearLayout item;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            final Holder holder;
            if (convertView == null) {
                holder = new Holder();
                convertView = mInflater.inflate(R.layout.date_select_item, null);
                holder.itemTop = convertView.findViewById(R.id.itemTop);
                holder.yearView = convertView.findViewById(R.id.yearView);
                holder.topSection = (TextView) convertView.findViewById(R.id.topSection);
                holder.year = (TextView) convertView.findViewById(R.id.year);
                holder.info = convertView.findViewById(R.id.info);
                holder.date = (TextView) convertView.findViewById(R.id.date);
                holder.place = (TextView) convertView.findViewById(R.id.place);
                holder.state = (TextView) convertView.findViewById(R.id.state);
                holder.item = (LinearLayout) convertView.findViewById(R.id.item);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            // A row is one of four kinds, checked in this order: state 1 (days since joining), a
            // gap row, a year row, or a day row with date, places and photo count.
            final MemoryDays item = mDayList.get(position);
            if (item.state == 1) {
                holder.state.setVisibility(View.VISIBLE);
                holder.place.setVisibility(View.GONE);
                holder.date.setVisibility(View.GONE);
                if (userInfoVO != null && userInfoVO.user != null) {
                    // The days since joining are counted from the user's create_date to now in
                    // seconds; the text stays as it was when user info has not loaded.
                    holder.state.setText("已加入拍秀 \n" + TimeUtil.getSubDays(userInfoVO.user.create_date, System.currentTimeMillis() / 1000) + "天");
                }
                holder.itemTop.setVisibility(View.GONE);
                holder.yearView.setVisibility(View.GONE);
                holder.info.setVisibility(View.VISIBLE);
                holder.info.setClickable(false);
            } else if (item.isnopixshow) {
                holder.state.setVisibility(View.GONE);
                holder.place.setVisibility(View.GONE);
                holder.date.setVisibility(View.GONE);
                holder.itemTop.setVisibility(View.VISIBLE);
                holder.yearView.setVisibility(View.GONE);
                holder.info.setVisibility(View.GONE);
                holder.topSection.setText(item.nopixshowdays);
            } else if (item.isyearshow) {
                holder.state.setVisibility(View.GONE);
                holder.place.setVisibility(View.GONE);
                holder.date.setVisibility(View.GONE);
                holder.itemTop.setVisibility(View.GONE);
                holder.yearView.setVisibility(View.VISIBLE);
                holder.info.setVisibility(View.GONE);
                holder.year.setText(item.year);
            } else {
                holder.state.setVisibility(View.GONE);
                holder.place.setVisibility(View.VISIBLE);
                holder.date.setVisibility(View.VISIBLE);
                holder.itemTop.setVisibility(View.GONE);
                holder.yearView.setVisibility(View.GONE);
                holder.info.setVisibility(View.VISIBLE);
                // Example: places "Park " and 7 photos show as "Park 7张".
                holder.place.setText(item.places + item.photonums + "张");
                holder.date.setText(item.getDateForHome());
                holder.date.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        LogUtil.print("日期选择图片维数:" + (item.index + 1));
                        // item.index is the head's position in mList; adding 1 skips the list
                        // header view.
                        listview.setSelection(item.index + 1);
                        listview.post(new Runnable() {

                            public void run() {
                            }
                        });

                    }
                });

            }
            return convertView;
        }

    };

    /**
     * Adapter for the photo timeline. A head row shows date, weather, counts and the route button,
     * and a photo row shows up to three thumbnails through mPicFetcher.
     */
    class photoAdapter extends BaseAdapter {

        /**
         * Decodes the default avatar into iconBmp when the adapter is created in
         * onActivityCreated.
         */
        public photoAdapter() {
            iconBmp = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.no_upload_head);
        }

        public int getCount() {
            return mList != null ? mList.size() : 0;
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        private Bitmap picBmp;

        public View getView(final int position, View convertView, ViewGroup parent) {
            final Holder holder;
            // Views are reused through the Holder tag, so every branch below sets visibility for
            // both layouts and for photo views 2 and 3.
            if (convertView == null) {
                holder = new Holder();
                convertView = mInflater.inflate(R.layout.myphotohome_item, null);
                holder.dateLayout = (LinearLayout) convertView.findViewById(R.id.dateLayout);
                holder.photosLayout = (LinearLayout) convertView.findViewById(R.id.photosLayout);
                holder.dateTxt = (TextView) convertView.findViewById(R.id.dateTxt);
                holder.weekTxt = (TextView) convertView.findViewById(R.id.weekTxt);
                holder.weatherTxt = (TextView) convertView.findViewById(R.id.weatherTxt);
                holder.sceneryTxt = (TextView) convertView.findViewById(R.id.sceneryTxt);
                holder.photoNumTxt = (TextView) convertView.findViewById(R.id.photoNumTxt);

                holder.photoLayout1 = convertView.findViewById(R.id.photoLayout1);
                holder.photoLayout2 = convertView.findViewById(R.id.photoLayout2);
                holder.photoLayout3 = convertView.findViewById(R.id.photoLayout3);

                holder.photoView1 = (CustomImageView) convertView.findViewById(R.id.photoImgView1);
                holder.photoView2 = (CustomImageView) convertView.findViewById(R.id.photoImgView2);
                holder.photoView3 = (CustomImageView) convertView.findViewById(R.id.photoImgView3);
                holder.pathBtn = (ImageButton) convertView.findViewById(R.id.pathBtn);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            if (mList.get(position).isHead) {
                holder.dateLayout.setVisibility(View.VISIBLE);
                holder.photosLayout.setVisibility(View.GONE);

                holder.weekTxt.setText(TimeUtil.getWeekTime(mList.get(position).date));
                holder.dateTxt.setText(TimeUtil.getGroupTime(mList.get(position).date));
                // Rows are widened to a scaled 606 so the date and photo rows line up.
                holder.dateLayout.getLayoutParams().width = LayoutParamUtils.getViewWidth(606);
                holder.dateLayout.setOnClickListener(new OnClickListener() {

                    public void onClick(View v) {
                    }
                });

                if (TextUtils.isEmpty(mList.get(position).weatherCodeConver)) {
                    holder.weatherTxt.setVisibility(View.GONE);
                } else {
                    holder.weatherTxt.setVisibility(View.VISIBLE);
                    holder.weatherTxt.setText(mList.get(position).weatherCodeConver + " " + mList.get(position).weatherLow + "~"
                            + mList.get(position).weatherHigh);
                }
                // The count text combines the taken and uploaded totals that getResetList stored
                // in the head.
                String photoNumStr = "";
                if (mList.get(position).photonums > 0) {
                    photoNumStr += "拍摄 " + mList.get(position).photonums + "张";
                }
                if (mList.get(position).albumnums > 0) {
                    photoNumStr = " 上传" + mList.get(position).albumnums + "张";
                }
                holder.photoNumTxt.setText(photoNumStr);

                holder.sceneryTxt.setText(StringUtil.repeatPlace(mList.get(position).places));

                // photoList on a head holds the copies of taken photos gathered by getResetList;
                // three or more show a button that opens their route on a map.
                if (mList.get(position).photoList != null && mList.get(position).photoList.size() >= 3) {
                    holder.pathBtn.setVisibility(View.VISIBLE);
                    holder.pathBtn.setOnClickListener(new OnClickListener() {
                        public void onClick(View v) {
                            Intent intent = new Intent();
                            intent.putExtra("points", (Serializable) mList.get(position));
                            try {
                                // If the Google Maps MapActivity class can be loaded, PhotoToMap
                                // is used; otherwise the ClassNotFoundException sends the intent
                                // to GDPhotoToMap.
                                Class.forName("com.google.android.maps.MapActivity");
                                intent.setClass(mContext, PhotoToMap.class);
                                startActivity(intent);
                            } catch (Exception e) {
                                intent.setClass(mContext, GDPhotoToMap.class);
                                startActivity(intent);
                            }

                        }
                    });
                } else {
                    holder.pathBtn.setVisibility(View.GONE);
                }

            } else {
                holder.photosLayout.setVisibility(View.VISIBLE);
                holder.dateLayout.setVisibility(View.GONE);

                holder.photosLayout.getLayoutParams().width = LayoutParamUtils.getViewWidth(606);
                // Example: if getViewWidth(606) gives 1000, each photo cell is (1000-4)/3 = 332
                // pixels tall.
                int offset = 4;
                int album_width = LayoutParamUtils.getViewWidth(606);

                int albumLayout_width = album_width - offset;
                holder.photoLayout1.getLayoutParams().height = albumLayout_width / 3;
                holder.photoLayout2.getLayoutParams().height = albumLayout_width / 3;
                holder.photoLayout3.getLayoutParams().height = albumLayout_width / 3;

                // A photo row holds one to three photos, so index 0 is always present and indexes
                // 1 and 2 are read only when size allows.
                final List<photoVO> listVo = mList.get(position).getPhotoList();
                holder.photoView1.setVisibility(View.VISIBLE);
                holder.photoView1.setSeeLimitState(BussinessUtil.getPermisstion(listVo.get(0).p_type));
                holder.photoView1.setSoundTag(listVo.get(0).getSound_url());
                if (listVo.get(0).arrNum > 0) {
                    holder.photoView1.setUploadTitle(listVo.get(0).arrNum + "");
                } else {
                    holder.photoView1.setNoTitle();
                }
                // Thumbnails are loaded by the "hl" name of each photo. While the list flings,
                // loading is paused by the scroll listener.
                mPicFetcher.loadImage(listVo.get(0).getName("hl"), holder.photoView1.getImageView());
                // A tap opens photo details for a non-empty id other than "0", passing the album
                // id when the entry belongs to one. The listener for the second and third cells is
                // set on every row but can fire only when that cell is visible.
                holder.photoView1.setOnClickListener(new OnClickListener() {
                    int albumid = 0;
                    String photoId = "";

                    public void onClick(View v) {

                        if (listVo.get(0).getAlbumid() != 0) {
                            albumid = listVo.get(0).getAlbumid();
                        }
                        if (!TextUtils.isEmpty(listVo.get(0).getId())) {
                            photoId = listVo.get(0).getId();
                        }

                        if (!TextUtils.isEmpty(photoId) && !("0").equals(photoId)) {
                            IntentUtils.jump2PhotoInfo(mContext, photoId, albumid);
                        }
                    }
                });

                holder.photoView2.setOnClickListener(new OnClickListener() {
                    int albumid = 0;
                    String photoId = "";

                    public void onClick(View v) {
                        if (listVo.get(1).getAlbumid() != 0) {
                            albumid = listVo.get(1).getAlbumid();
                        }
                        if (!TextUtils.isEmpty(listVo.get(1).getId())) {
                            photoId = listVo.get(1).getId();
                        }

                        if (!TextUtils.isEmpty(photoId) && !("0").equals(photoId)) {
                            IntentUtils.jump2PhotoInfo(mContext, photoId, albumid);
                        }
                    }
                });

                holder.photoView3.setOnClickListener(new OnClickListener() {
                    int albumid = 0;
                    String photoId = "";

                    public void onClick(View v) {
                        if (listVo.get(2).getAlbumid() != 0) {
                            albumid = listVo.get(2).getAlbumid();
                        }
                        if (!TextUtils.isEmpty(listVo.get(2).getId())) {
                            photoId = listVo.get(2).getId();
                        }

                        if (!TextUtils.isEmpty(photoId) && !("0").equals(photoId)) {
                            IntentUtils.jump2PhotoInfo(mContext, photoId, albumid);
                        }
                    }
                });

                if (listVo.size() == 3) {
                    holder.photoView2.setVisibility(View.VISIBLE);
                    holder.photoView3.setVisibility(View.VISIBLE);

                    holder.photoView2.setSeeLimitState(BussinessUtil.getPermisstion(listVo.get(1).p_type));
                    holder.photoView2.setSoundTag(listVo.get(1).getSound_url());
                    if (listVo.get(1).arrNum > 0) {
                        holder.photoView2.setUploadTitle(listVo.get(1).arrNum + "");
                    } else {
                        holder.photoView2.setNoTitle();
                    }
                    holder.photoView3.setSeeLimitState(BussinessUtil.getPermisstion(listVo.get(2).p_type));
                    holder.photoView3.setSoundTag(listVo.get(2).getSound_url());
                    if (listVo.get(2).arrNum > 0) {
                        holder.photoView3.setUploadTitle(listVo.get(2).arrNum + "");
                    } else {
                        holder.photoView3.setNoTitle();
                    }
                    mPicFetcher.loadImage(listVo.get(1).getName("hl"), holder.photoView2.getImageView());
                    mPicFetcher.loadImage(listVo.get(2).getName("hl"), holder.photoView3.getImageView());
                } else if (listVo.size() == 2) {
                    holder.photoView2.setVisibility(View.VISIBLE);
                    holder.photoView3.setVisibility(View.GONE);
                    holder.photoView2.setSeeLimitState(BussinessUtil.getPermisstion(listVo.get(1).p_type));
                    holder.photoView2.setSoundTag(listVo.get(1).getSound_url());
                    if (listVo.get(1).arrNum > 0) {
                        holder.photoView2.setUploadTitle(listVo.get(1).arrNum + "");
                    } else {
                        holder.photoView2.setNoTitle();
                    }
                    mPicFetcher.loadImage(listVo.get(1).getName("hl"), holder.photoView2.getImageView());
                } else {
                    holder.photoView2.setVisibility(View.GONE);
                    holder.photoView3.setVisibility(View.GONE);
                }
            }
            return convertView;
        }

        /**
         * Caches the row's views so findViewById runs only when a row view is first inflated.
         */
        public class Holder {
            private LinearLayout dateLayout;
            private LinearLayout photosLayout;
            private TextView dateTxt;
            private TextView weekTxt;
            private TextView weatherTxt;
            private TextView sceneryTxt;
            private TextView photoNumTxt;
            private View photoLayout1;
            private View photoLayout2;
            private View photoLayout3;
            private CustomImageView photoView1;
            private CustomImageView photoView2;
            private CustomImageView photoView3;
            private ImageButton pathBtn;
        }
    }

    /**
     * 新手引导上传头像UI设置
     */
    private void newUserStepDrawLayout(View v) {
        // Wires the new-user guide overlays. The empty click listeners keep taps from reaching the
        // views beneath an overlay.
        home_mengceng_help_takehead = (LinearLayout) v.findViewById(R.id.home_mengceng_help_takehead);
        home_mengceng_help_takehead.setVisibility(View.GONE);
        home_mengceng_help_takehead.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {

            }
        });
        // 新手引导 拍照
        caremaBtnMeng = (Button) v.findViewById(R.id.caremaBtnMeng);
        caremaBtnMeng.getLayoutParams().height = LayoutParamUtils.getHomeBtnHeight();
        caremaBtnMeng.getLayoutParams().width = LayoutParamUtils.getHomeBtnWidth();
        caremaBtnMeng.invalidate();
        // The guide's camera button forwards to cameraBtn, so it goes through the same location
        // and double-click checks.
        caremaBtnMeng.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                cameraBtn.performClick();
            }
        });

        takepicbtn = (Button) v.findViewById(R.id.takepicbtn);
        // 新手引导 拍照上传头像 -- 按钮
        takepicbtn.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                actionHelpCameraHeadImg();
            }
        });

        uploadpicbtn = (Button) v.findViewById(R.id.uploadpicbtn);
        // 新手引导 从手机相册上传头像 -- 按钮
        uploadpicbtn.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                actionHelpFromGallery();
            }
        });

        jumpit = (Button) v.findViewById(R.id.jumpit);
        // 新手引导 跳过 下一步 -- 按钮
        jumpit.setOnClickListener(new OnClickListener() {

            // Skipping the avatar step sets step 2, so message 71 runs the step-2 branch of
            // showHelpControl and shows the take-photo overlay.
            public void onClick(View v) {
                Global.newUserHelpStep = 2;
                handler.sendEmptyMessage(71);
            }
        });

        home_mengceng_help_takepic = (LinearLayout) v.findViewById(R.id.home_mengceng_help_takepic);
        alphaOut = AnimationUtils.loadAnimation(mContext, R.anim.alpha_out); // 渐隐动画
        // When the fade-out ends, Global.mengceng_state is set to 0.
        alphaOut.setAnimationListener(new AnimationListener() {

            public void onAnimationStart(Animation animation) {

            }

            public void onAnimationRepeat(Animation animation) {

            }

            public void onAnimationEnd(Animation animation) {
                Global.mengceng_state = 0;
            }
        });
        alphaIn = AnimationUtils.loadAnimation(mContext, R.anim.alpha_in); // 渐入动画

        homemengceng_help_takepic_top = (FrameLayout) v.findViewById(R.id.homemengceng_help_takepic_top);
        homemengceng_help_takepic_bottom = (LinearLayout) v.findViewById(R.id.homemengceng_help_takepic_bottom);
        homemengceng_help_bottom_left = (FrameLayout) v.findViewById(R.id.mengceng_bottom_left);
        homemengceng_help_bottom_right = (FrameLayout) v.findViewById(R.id.mengceng_bottom_right);
        homemengceng_help_takepic_top.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
            }
        });

        homemengceng_help_bottom_left.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
            }
        });
        homemengceng_help_bottom_right.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
            }
        });

        // GetViewXY is given the frame and cameraBtn; its height value sets the top overlay so it
        // covers the screen above the camera button.
        all_frame = (FrameLayout) v.findViewById(R.id.all_frame);
        final GetViewXY getViewxy = new GetViewXY(all_frame, cameraBtn, getActivity());
        getViewxy.SS();

        // Runs before each draw, so the overlays keep matching cameraBtn's size. Example: 1080
        // wide with a 300-wide button gives side panels of (1080-300)/2 = 390.
        all_frame.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

            public boolean onPreDraw() {
                Rect outRect = new Rect();
                getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(outRect);
                // The status bar height is recorded once, from the top of the visible frame.
                if (Global.title_hight == 0) {
                    Global.title_hight = outRect.top;
                }
                homemengceng_help_takepic_top.getLayoutParams().height = getViewxy.getHeigh();
                homemengceng_help_takepic_top.invalidate();

                homemengceng_help_takepic_bottom.getLayoutParams().height = cameraBtn.getHeight();
                homemengceng_help_takepic_bottom.invalidate();

                homemengceng_help_bottom_left.getLayoutParams().width = (width - cameraBtn.getWidth()) / 2;
                homemengceng_help_bottom_left.getLayoutParams().height = cameraBtn.getHeight();
                homemengceng_help_bottom_left.invalidate();

                homemengceng_help_bottom_right.getLayoutParams().width = (width - cameraBtn.getWidth()) / 2;
                homemengceng_help_bottom_right.getLayoutParams().height = cameraBtn.getHeight();
                homemengceng_help_bottom_right.invalidate();

                // Returning true lets the current frame draw.
                return true;
            }
        });

        takepicjumpit = (Button) v.findViewById(R.id.takepicjumpit);
        // 新手引导 跳过 下一步 -- 按钮
        takepicjumpit.setVisibility(View.GONE);
        // Skipping the photo step sets step 3 and isSkipCamera, which showHelpControl passes to
        // the add-friend guide.
        takepicjumpit.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                Global.newUserHelpStep = 3;
                isSkipCamera = true;
                handler.sendEmptyMessage(71);
            }
        });
    }

    /**
     * Asks the camera to write the avatar to the "ih" form of a time-stamped path kept in headurl.
     * The PHOTOTake result then crops that same file.
     */
    public void actionHelpCameraHeadImg() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra("return-data", true);
        String timeFile = String.valueOf(TimeUtil.getdatetime());
        headurl = Global.defaultImgDir + "newuser_" + timeFile + "_icon" + ".jpg";
        File out = new File(StringUtil.insertTypeInToIconUrl(headurl, "ih"));
        Uri uri = Uri.fromFile(out);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        startActivityForResult(intent, PHOTOTake);
    }

    /**
     * Opens a picker that returns a 200x200 square crop as a bitmap in "data", handled under
     * LOCALTAKE. If starting the picker throws, nothing happens.
     */
    protected void actionHelpFromGallery() {
        try {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("image/*");
            intent.putExtra("crop", "true");
            // aspectX aspectY 是宽高的比例
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            // outputX outputY 是裁剪图片宽高
            intent.putExtra("outputX", 200);
            intent.putExtra("outputY", 200);
            intent.putExtra("return-data", true);
            startActivityForResult(intent, LOCALTAKE);
        } catch (Exception e) {
        }
    }

    /**
     * Fetches the first photo page. Success rebuilds the unfiltered list and refreshes through
     * message 96.
     */
    public class requestPhotos extends AsyncTask<Void, Void, String> {

        protected String doInBackground(Void... params) {
            try {
                // The one-second sleep runs before the throttle check.
                Thread.sleep(1000);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }
            // A call within 12 seconds of the last accepted one returns null, so onPostExecute
            // changes nothing.
            if (System.currentTimeMillis() - requestPhotosLastTime < 12000) {
                LogUtil.print("请求主页图片信息过于频繁 <10秒 跳出请求");
            } else {
                requestPhotosLastTime = System.currentTimeMillis();
                List<NameValuePair> pams = new ArrayList<NameValuePair>();
                pams.add(new BasicNameValuePair("userid", Global.userInfo.userid));
                pams.add(new BasicNameValuePair("todaytime", TimeUtil.getTimesnight() + ""));
                // The photo data is parsed into Global.userPhotos, which the filters and next
                // pages read, and is cached in slot 3 only when it holds photos.
                String resultJson = HttpFormUtil.postUrl("memoryphotos_v250", pams, "get");

                try {
                    if (!TextUtils.isEmpty(resultJson)) {
                        Global.userPhotos = mGson.fromJson(resultJson, PhotosVO.class);
                        if (Global.userPhotos != null && Global.userPhotos.memoryphotos != null && Global.userPhotos.memoryphotos.size() > 0) {
                            db.insert(3, Global.userInfo.userid, resultJson);
                        }
                        // "ok" is returned for any non-empty reply that parses; onPostExecute then
                        // reads Global.userPhotos.
                        return "ok";
                    }
                } catch (Exception e) {
                    return null;
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // A reply that arrives while the fragment is paused is dropped. The next onStart
            // reloads from the cache.
            if (result != null && !isActivityPause) {
                mList = getResetList(Global.userPhotos.memoryphotos, Permission.Public, false);
                handler.sendEmptyMessage(96);
            }
        }
    }

    /**
     * 解析存储在手机中的 照片数据
     */
    public void parsePhtosJsonThread() {
        // Reads and parses the cached photo JSON from slot 3 on a new thread, then rebuilds mList
        // on the UI thread. With no cache it starts requestPhotos instead.
        synchronized (this) {
            new Thread(new Runnable() {

                public void run() {
                    long start = System.currentTimeMillis();
                    String json = db.query(Global.userInfo.userid, 3);
                    try {
                        if (!TextUtils.isEmpty(json)) {
                            Global.userPhotos = mGson.fromJson(json, PhotosVO.class);
                            LogUtil.print("解析时间" + (System.currentTimeMillis() - start));
                            // 如果有待上传文件 则不自动更新
                            if (Global.multiUploadGroupNumMap.size() <= 0 && !isDelphotoFlag && !BussinessUtil.checkHomeInCachePhoto()) {
                                // A fresh server list is requested only when no multi-upload
                                // groups are pending, no delete is running and
                                // checkHomeInCachePhoto returns false, so pending changes are not
                                // overwritten.
                                LogUtil.print("无待上传文件  开始更新");
                                updateServerForUserPhotos();
                            }
                            // The UI update is skipped while paused. The rebuild runs on the UI
                            // thread because it replaces mList, which the adapter reads.
                            if (!isActivityPause) {
                                getActivity().runOnUiThread(new Runnable() {
                                    public void run() {
                                        mList = getResetList(Global.userPhotos.memoryphotos, Permission.Public, false);
                                        handler.sendEmptyMessage(96);
                                        LogUtil.print("parsePhtosJsonThread time:" + (System.currentTimeMillis() - start));
                                    }
                                });
                            }

                        } else {
                            new requestPhotos().execute();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }

    }

    /**
     * 
     * 请求获取用户等信息
     * 
     */

    class requestUserInfo extends AsyncTask<String, Void, String> {

        /**
         * Loads the profile and counts. It stores them in slot 1 and Global.userInfo, refreshes
         * the header, and then either fetches friends or hides the grid.
         */
        protected String doInBackground(String... params) {

            // A call within 10 seconds of the last accepted one does nothing.
            if ((System.currentTimeMillis() - requestUserInfoLastTime) < 10000) {
                LogUtil.print("请求用户信息过于频繁 <10秒 跳出请求");
            } else {
                requestUserInfoLastTime = System.currentTimeMillis();
                infopams = new ArrayList<NameValuePair>();
                infopams.add(new BasicNameValuePair("userid", Global.userInfo.userid));
                infopams.add(new BasicNameValuePair("phone_os_version", DeviceUtil.getSDKVserionName()));
                infopams.add(new BasicNameValuePair("version", DeviceUtil.getLocalVersion(mContext).versionName));
                String json = HttpFormUtil.postUrl("newmymainpage", infopams, "get");
                // Results are dropped while paused, including the cache write and the friends
                // request.
                if (!isActivityPause) {
                    try {
                        if (!TextUtils.isEmpty(json)) {
                            userInfoVO = GsonUtils.fromJson(json, HomePageVO.class);

                            // If the last refresh was more than 5 seconds ago the refresh is sent
                            // now, otherwise in 3 seconds. Example: a refresh at second 100 and a
                            // reply at second 103 schedules message 96 for 3 seconds later.
                            if ((System.currentTimeMillis() / 1000) - lastRefurbishTime > 5) {
                                handler.sendEmptyMessage(96);
                            } else {
                                handler.sendEmptyMessageDelayed(96, 3000);
                            }

                        }
                    } catch (Exception e) {
                        return null;
                    }
                    // The JSON is cached as received, even when its user part is missing, and
                    // message 96 is sent again after the counts are copied.
                    if (!TextUtils.isEmpty(json)) {
                        db.insert(1, Global.userInfo.userid, json);
                        if (userInfoVO != null && userInfoVO.user != null) {
                            ofenContactNum = userInfoVO.user.contactsnum;
                            Global.userInfo.friendsnum = userInfoVO.user.friendsnum;
                            Global.userInfo.photonum = userInfoVO.user.photonum;
                        }
                        handler.sendEmptyMessage(96);
                        // Friends are fetched only for at least 6 contacts; otherwise the grid is
                        // hidden on the UI thread, since this runs in doInBackground.
                        if (ofenContactNum >= 6) {
                            new requestFriends().execute();
                        } else {
                            getActivity().runOnUiThread(new Runnable() {

                                public void run() {
                                    mGridLayout.setVisibility(View.GONE);
                                }
                            });
                        }
                    }
                }
            }
            return null;
        }

    }

    /**
     * Fetches six contacts, the size of the header grid, and hands a non-empty reply to
     * setFriendsValue on the UI thread.
     */
    class requestFriends extends AsyncTask<String, Void, String> {

        protected String doInBackground(String... params) {
            pams = new ArrayList<NameValuePair>();
            pams.add(new BasicNameValuePair("userid", Global.userInfo.userid));
            pams.add(new BasicNameValuePair("items", "6"));
            return HttpFormUtil.postUrl("commonContacts_v250", pams, "get");
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (!TextUtils.isEmpty(result)) {
                setFriendsValue(result);
            }
        }
    }

    // 请求 我的未读信息
    class requestNotification extends AsyncTask<Void, Void, Void> {

        /**
         * Fetches the unread count. When it is above zero it stores the count and sender icon in
         * Global, downloads the avatar here on the worker thread, and posts message 64 to show it.
         * A zero count leaves Global.message_num unchanged.
         */
        protected Void doInBackground(Void... params) {
            pams = new ArrayList<NameValuePair>();
            pams.add(new BasicNameValuePair("userid", Global.userInfo.userid));
            pams.add(new BasicNameValuePair("involved", "2"));
            String json = HttpFormUtil.postUrl("unReadMessageNum_v250", pams, "get");
            if (!TextUtils.isEmpty(json)) {
                MessageNumVO vo;
                try {
                    vo = mGson.fromJson(json, MessageNumVO.class);
                } catch (Exception e) {
                    return null;
                }
                if (vo != null && vo.total > 0) {
                    Global.message_num = vo.total;
                    Global.lastNotification_icon = vo.icon;
                    messageHeadBmp = webImg.getBitmapFromUrl(StringUtil.insertTypeInToIconUrl(Global.lastNotification_icon, "ih"));
                    handler.sendEmptyMessage(64);
                }
            }
            return null;
        }

    }

    /**
     * 新版 下一页数据请求
     */
    class requestPhotosNextPage extends AsyncTask<Void, Void, List<photoListVO>> {

        /**
         * Loads photos older than lastPhotoTime with the current filter, appends them to
         * Global.userPhotos and turns them into rows. The day list is updated on this worker
         * thread under the lock in getResetList.
         */
        @Override
        protected List<photoListVO> doInBackground(Void... params) {

            List<NameValuePair> pams = new ArrayList<NameValuePair>();
            pams.add(new BasicNameValuePair("userid", Global.userInfo.userid));
            pams.add(new BasicNameValuePair("todaytime", TimeUtil.getTimesnight() + ""));
            // lastPhotoTime is moved by getResetList, so each page continues from the end of the
            // one before.
            pams.add(new BasicNameValuePair("end_time", lastPhotoTime + ""));
            pams.add(new BasicNameValuePair("permission_type", mPermissionType + ""));
            String resultJson = HttpFormUtil.postUrl("memoryphotos_v250", pams, "get");
            PhotosVO vo = null;
            try {
                if (!TextUtils.isEmpty(resultJson)) {
                    vo = mGson.fromJson(resultJson, PhotosVO.class);
                    // A reply that parses to null ends the load without changing the page count;
                    // onPostExecute then only re-enables loading.
                    if (vo == null) {
                        return null;
                    }
                    if (vo != null) {
                        Global.userPhotos.memoryphotos.addAll(vo.memoryphotos);
                    }

                    // An empty page marks the end of the data, but the page is still counted.
                    if (vo != null && vo.memoryphotos.size() == 0) {
                        isMoreData = false;
                    }
                    curShowPage++;
                } else {
                    return null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // 解析失败时 无数据可追加
            if (vo == null) {
                return null;
            }
            // isNextRequest true keeps the existing day entries and offsets the new head indexes
            // by the rows already in mList.
            return getResetList(vo.memoryphotos, Permission.Public, true);
        }

        @Override
        protected void onPostExecute(List<photoListVO> result) {
            super.onPostExecute(result);
            // Re-enables loading before checking the result, so a failed page can be retried by
            // scrolling.
            isRequestNextState = true;
            if (result != null) {
                mList.addAll(result);
                handler.sendEmptyMessage(96);
            }
        }
    }

    /**
     * ====上传图像 开始===
     */
    private static final int PHOTOTake = 1001;
    /**
     * Request codes for startActivityForResult, told apart in onActivityResult.
     * BeginnersGuideAddFriendActivityDialog as a constant shadows the class of that name within
     * this class, so the class is used only through the import.
     */
    private static final int PHOTOCUT = 1002;
    private static final int LOCALTAKE = 1003;
    private static final int CameraPhoto = 1004;
    private static final int DelPhoto = 1005;
    private static final int BeginnersGuideAddFriendActivityDialog = 1006;
    private static final int UploadResult = 1007;
    /**
     * Static, so the Uri for the camera photo stays set for any instance of this fragment that
     * receives the result.
     */
    private static Uri photoUri;

    /**
     * Routes activity results by request code. Cancelled results are ignored, and any exception is
     * printed, not rethrown.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            String SCREEN_TYPE = "0";
            if (resultCode == getActivity().RESULT_OK) {
                switch (requestCode) {
                    case CameraPhoto: // 从相机选取图片
                        // getPhotoInfoByCamera fills photoName and photoPath from the MediaStore
                        // row; without that row a toast is shown and the upload screen is not
                        // opened.
                        if (getPhotoInfoByCamera()) {
                            Intent intent = new Intent();
                            intent.setClass(mContext, UpLoadPhotoActivity.class);
                            intent.setDataAndType(cameraUri, "image/*");
                            intent.putExtra("aspectX", 1);
                            intent.putExtra("aspectY", 1);
                            intent.putExtra("outputX", 200);
                            intent.putExtra("outputY", 200);
                            intent.putExtra("return-data", true);
                            intent.putExtra("filename", photoName);
                            intent.putExtra("filePath", photoPath);
                            intent.putExtra("userid", Global.userInfo.userid);
                            intent.putExtra("sex", Global.userInfo.sex);
                            intent.putExtra("screen_type", SCREEN_TYPE);
                            if (Global.isNewUser) {
                                intent.putExtra("isNewUserUploadphoto", true);
                            }
                            // EXIF data is written to the file before the upload screen opens it.
                            ImageUtil.writeToPhotoExifInfo(photoPath);

                            // Location extras are added only when vo holds a place.
                            if (vo != null) {
                                intent.putExtra("address", vo.getAddress());
                                intent.putExtra("lat", vo.getLat());
                                intent.putExtra("lng", vo.getLng());
                            }
                            getActivity().overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
                            // Makes the next onStart skip the usual refresh once, so returning
                            // from the upload screen does not reload everything.
                            isToUploadPhoto = true;
                            startActivityForResult(intent, UploadResult);
                        } else {
                            GlobalUtil.longToast(mContext, R.string.get_photo_no_check);
                        }
                        break;
                    case DelPhoto:
                        // The flag blocks the server refresh in parsePhtosJsonThread until the
                        // delete broadcast clears it. The cached list is reloaded after one
                        // second.
                        isDelphotoFlag = true;
                        handler.sendEmptyMessageDelayed(UPDATE_PHOTOLIST, 1000);
                        break;
                    case PHOTOTake:
                        // Crops the camera output at the "ih" path to a 200x200 square and returns
                        // it as a bitmap under PHOTOCUT.
                        Intent intent = new Intent("com.android.camera.action.CROP");
                        Uri uri = null;
                        uri = Uri.fromFile(new File(StringUtil.insertTypeInToIconUrl(headurl, "ih")));
                        intent.setDataAndType(uri, "image/*");
                        intent.putExtra("crop", "true");
                        // aspectX aspectY 是宽高的比例
                        intent.putExtra("aspectX", 1);
                        intent.putExtra("aspectY", 1);
                        // outputX outputY 是裁剪图片宽高
                        intent.putExtra("outputX", 200);
                        intent.putExtra("outputY", 200);
                        intent.putExtra("return-data", true);
                        startActivityForResult(intent, PHOTOCUT);
                        break;
                    case PHOTOCUT:
                        // The cropped bitmap is saved compressed over the "ih" file, recycled, and
                        // uploaded in the background. Message 74 shows the success toast a second
                        // later.
                        Bundle extras = data.getExtras();
                        if (extras != null) {
                            Bitmap photo = extras.getParcelable("data");
                            webImg.saveCompressBitmapToLocalDir(photo, StringUtil.insertTypeInToIconUrl(headurl, "ih"));
                            if (photo != null && !photo.isRecycled()) {
                                photo.recycle();
                            }
                            Global.newUserHeadurl = headurl;
                            new uploadHeadThread(headurl, Global.userInfo.userid).start();
                            handler.sendEmptyMessage(74);
                        }
                        break;
                    case LOCALTAKE:
                        // The picker's bitmap gets a new time-stamped headurl, is saved
                        // uncompressed, and is uploaded the same way as a cropped camera photo.
                        Bitmap photo = data.getParcelableExtra("data");
                        String timeFile = String.valueOf(TimeUtil.getdatetime());
                        headurl = Global.defaultImgDir + "newuser_" + timeFile + "_icon" + ".jpg";
                        webImg.saveNoCompressBitmapToLocalDir(photo, StringUtil.insertTypeInToIconUrl(headurl, "ih"));
                        Global.newUserHeadurl = headurl;
                        new uploadHeadThread(headurl, Global.userInfo.userid).start();
                        handler.sendEmptyMessage(74);
                        break;
                    // Both guide screens advance the guide by one step on return.
                    case BeginnersGuideAddFriendActivityDialog:
                        showHelpControl();
                        break;
                    case UploadResult:
                        showHelpControl();
                        break;
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Avatar path for the new-user guide, without the "ih" part. The "ih" form is the file that is
     * written, cropped and uploaded.
     */
    private String headurl = null;
    /**
     * Set when the upload screen is started and cleared by the next onStart.
     */
    private boolean isToUploadPhoto = false;
    private String photoName = null;
    private String photoPath = null;
    private String compressPath;

    /**
     * Steps the new-user guide for Global.newUserHelpStep 0 to 4, and does nothing for a user who
     * is not new. Each step shows or hides overlays and sets the next step: 1 shows the avatar
     * overlay, 2 moves to the photo overlay, 3 opens the add-friend guide, 4 opens friend
     * suggestions and ends the guide.
     */
    public void showHelpControl() {
        // 为 新手引导 上传头像 过程设置
        if (Global.isNewUser && Global.newUserHelpStep == 0) {
            home_mengceng_help_takepic.setVisibility(View.GONE);
            home_mengceng_help_takehead.setVisibility(View.GONE);
        } else if (Global.isNewUser && Global.newUserHelpStep == 1) { // 上传头像
                                                                      // 第一次进入
            home_mengceng_help_takepic.setVisibility(View.GONE);
            home_mengceng_help_takehead.startAnimation(alphaIn);
            home_mengceng_help_takehead.setVisibility(View.VISIBLE);
            // Set here so that the next message 71 or result moves on to the photo step.
            Global.newUserHelpStep = 2;
        } else if (Global.isNewUser && Global.newUserHelpStep == 2) { // 上传头像 结束
            home_mengceng_help_takehead.setVisibility(View.GONE);
            home_mengceng_help_takehead.startAnimation(alphaOut);

            home_mengceng_help_takepic.setVisibility(View.VISIBLE);
            home_mengceng_help_takepic.startAnimation(alphaIn);
            Global.newUserHelpStep = 3;
        } else if (Global.isNewUser && Global.newUserHelpStep == 3) { // 上传图像
                                                                      // 结束
            home_mengceng_help_takehead.setVisibility(View.GONE);
            home_mengceng_help_takepic.setVisibility(View.GONE);
            home_mengceng_help_takepic.startAnimation(alphaOut);
            Intent intentHelp = new Intent(mContext, BeginnersGuideAddFriendActivityDialog.class);
            intentHelp.putExtra("isSkipCamera", isSkipCamera);
            // Its result under that request code calls this method again, which runs the step-4
            // branch.
            startActivityForResult(intentHelp, BeginnersGuideAddFriendActivityDialog);
            getActivity().overridePendingTransition(R.anim.my_scale_action, R.anim.my_alpha_action);
            Global.newUserHelpStep = 4;
        } else if (Global.isNewUser && Global.newUserHelpStep == 4) { // addFriendForMaybeFriend
            Intent intent = new Intent(mContext, AddFriendForMaybeFriendActivity.class);
            startActivity(intent);
            // Resetting the step to 0 also lets onKeyDown accept keys again.
            Global.newUserHelpStep = 0;
            Global.isNewUser = false;
            Global.isFromSinaWBReg = false; // 回到主页 新浪微博注册过程结束
        }

    }

    /**
     * 上传头像
     * 
     */
    class uploadHeadThread extends Thread {
        String headurl = null;
        String userid = null;

        /**
         * Keeps its own copies of the path and user id, so a later change to the fragment's
         * headurl does not affect this upload.
         */
        uploadHeadThread(String headurl, String userid) {
            this.headurl = headurl;
            this.userid = userid;
        }

        @Override
        public void run() {
            // Uploads the "ih" file, which is the one the crop or picker step saved.
            File upfile = new File(StringUtil.insertTypeInToIconUrl(headurl, "ih"));
            Map<String, String> param = new HashMap<String, String>();
            try {
                // The half-second pause runs before the upload is sent.
                sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            HttpFormUtil.uploadPhoto(upfile, param, "uploadhead", "headFile", userid);
            super.run();
        }
    }

    /**
     * Reads the file name and path of the camera photo from its MediaStore row. It returns false
     * only when the query finds no row; an exception is printed and true is still returned.
     */
    public boolean getPhotoInfoByCamera() {
        boolean flag = true;
        ContentResolver resolver = getActivity().getContentResolver();
        Cursor cursor = null;
        try {
            String[] projection = null; // 指定列，为空则为全部
            cursor = resolver.query(photoUri, projection, null, null, null);// 游标
            if (cursor.moveToFirst()) {// 得到数据，按需提取
                String date_added = cursor.getString(cursor.getColumnIndex(Media.DATE_ADDED));// 日期
                photoName = cursor.getString(cursor.getColumnIndex(Media.DISPLAY_NAME));// 文件名
                // The path is taken from column 1 of the full projection returned for photoUri.
                photoPath = cursor.getString(1);// 路径
                LogUtil.print("date_added:" + date_added);
                LogUtil.print("photoName:" + photoName);
                LogUtil.print("photoPath:" + photoPath);
            } else {
                flag = false;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return flag;
    }

    /**
     * Deletes rows from the no-upload table whose compressed file is gone from compressPath.
     * Example: rows a.jpg and b.jpg with only a.jpg on disk delete b.jpg.
     */
    public void checkNouploadDBandCommpress(String userid) {
        LogUtil.print("验证未上传数据库中有上传完的  非组照片  却未删除的数据");
        File fs = new File(compressPath); // 压缩过的文件夹
        // listFiles returns null for a missing folder; the loop that reads it is inside the try,
        // so that case deletes nothing.
        File[] files = fs.listFiles();
        List<String> localPhotolist = new ArrayList<String>();
        List<String> list = nouploaddb.queryall(userid); // 查询数据库中所有的非组已上传的照片
        try {
            if (list.size() > 0) { // 存在非组已上传的未删除的照片 才做下一步的验证
                for (int i = 0; i < list.size(); i++) {
                    String name = list.get(i);
                    int count = 0;
                    for (int j = 0; j < files.length; j++) {
                        if (name.equals(files[j].getName())) {// 有文件 未删除
                            count++;
                            break;
                        }
                    }
                    // count stays 0 only when no file in the folder has this exact name.
                    if (count <= 0) {
                        nouploaddb.delete(name);
                        LogUtil.print("delete photo:" + name);
                    }
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * 通知
     */
    public void notification() {
        // Starts the push notification service under the current user id, with the alert icon.
        ServiceManager serviceManager = new ServiceManager(getActivity());
        serviceManager.setNotificationIcon(R.drawable.ic_stat_alert); // 通知的图标
        serviceManager.setUserId(Global.userInfo.userid);
        serviceManager.startService();
    }

    // 点击2次退出
    private long exitTime = 0;

    /**
     * Must be called by the host activity. It returns true to consume the key, false to let the
     * activity handle it.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 新手引导过程中 屏蔽按键
        if (Global.newUserHelpStep != 0 && Global.newUserHelpStep <= 3) {
            // Keys are swallowed during guide steps 1 to 3.
            return true;
        }

        // 如果是返回键,退出程序
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            // The first back press shows a hint. A second one within 2000 ms exits, unless a
            // gallery upload is running, in which case an alert is shown instead.
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                Toast.makeText(getActivity(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                if (Global.isUploadLocalPhoto > 0) {
                    // 上传本地照片过程中 停止退出
                    showLocalPhotoIngAlert();
                } else {
                    exitApp();
                }

            }
            return true;
        }
        return false;
    }

    /**
     * Tells the user that local photos are still uploading; OK only closes the dialog.
     */
    public void showLocalPhotoIngAlert() {
        View alertView = LayoutInflater.from(LvPhotoApplication.getAppContext()).inflate(R.layout.localphotoing_alert_layout, null);
        Button ok_btn = (Button) alertView.findViewById(R.id.okBtn);
        ok_btn.getLayoutParams().width = LayoutParamUtils.getViewWidth(140);
        ok_btn.getLayoutParams().height = LayoutParamUtils.getViewHeight(70);
        ok_btn.invalidate();
        AlertDialog alertDialog = new AlertDialog.Builder(mContext).show();
        alertDialog.setContentView(alertView);
        ok_btn.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
    }

    /**
     * Saves unread notifier state, then leaves the app. On SDK 8 and up it sends the home intent
     * and ends the process; below that it calls restartPackage before exiting.
     */
    @TargetApi(8)
    public void exitApp() {
        BussinessUtil.saveNoReadNotifier(getActivity());
        if (Integer.valueOf(DeviceUtil.getSDKVersion()) >= 8) {// Android 8 手机
            Intent startMain = new Intent(Intent.ACTION_MAIN);
            startMain.addCategory(Intent.CATEGORY_HOME);
            startMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(startMain);
            System.exit(0);
            getActivity().finish();
            ActivityManager manager = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
            manager.killBackgroundProcesses(getActivity().getPackageName());
        } else {
            ActivityManager am = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
            am.restartPackage(getActivity().getPackageName());
            getActivity().finish();
            System.exit(0);
        }
    }

    /**
     * Registered in onStart and unregistered in onStop. After uploads finish it refreshes user
     * info and reloads the photo list from the cache.
     */
    public BroadcastReceiver ReceiverSuccessUpload = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.print("接收所有照片完成广播!");
            new requestUserInfo().execute();// 刷新主界面
            handler.sendEmptyMessage(UPDATE_PHOTOLIST);
        }
    };
    public BroadcastReceiver ReceiverSuccessDel = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.print("接收删除成功广播!");
            Toast.makeText(mContext, "删除成功!", 1).show();
            new requestUserInfo().execute();// 刷新主界面
            // Clearing the flag lets parsePhtosJsonThread request the server list again after this
            // reload.
            isDelphotoFlag = false;
            handler.sendEmptyMessage(UPDATE_PHOTOLIST); // 数组刷新
        }
    };
    /**
     * Each push notification makes a new request for the unread count.
     */
    public BroadcastReceiver ReceiverSuccessNotification = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            new requestNotification().execute(); // 向服务器请求最新的消息数量
        }
    };
    /**
     * Logs every pending multi-upload group and its count; it does not change the lists.
     */
    public BroadcastReceiver ReceiverLocalPhotoSuccessUpload = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            LogUtil.print("接收到本地相册每张上传成功广播");
            Iterator<Entry<String, Integer>> iter = Global.multiUploadGroupNumMap.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, Integer> entry = (Map.Entry<String, Integer>) iter.next();
                Object key = entry.getKey();
                Object val = entry.getValue();
                LogUtil.print("group_key:" + key.toString() + "------group_val:" + val.toString());
            }
        }
    };

    /**
     * Registers the four receivers that onStop unregisters, so the registrations stay paired with
     * this start and stop.
     */
    @Override
    public void onStart() {
        super.onStart();
        getActivity().registerReceiver(ReceiverSuccessUpload, new IntentFilter(Constants.RECEIVER_UPLOADPHOTO_TO_HOME_SUCCESS));
        getActivity().registerReceiver(ReceiverSuccessDel, new IntentFilter(Constants.RECEIVER_DELPHOTO_TO_HOME_SUCCESS));
        getActivity().registerReceiver(ReceiverLocalPhotoSuccessUpload, new IntentFilter(Constants.RECEIVER_MULTITUPLOADPHOTO_TO_HOME_ONE_SUCCESS));
        getActivity().registerReceiver(ReceiverSuccessNotification, new IntentFilter("pixshow.org.androidpn.client" + ".SHOW_NOTIFICATION"));

        // Returning from the upload screen skips the refresh once; otherwise user info, unread
        // count, the cached photo list (after 500 ms) and location updates are all started.
        if (isToUploadPhoto) {
            isToUploadPhoto = false;
        } else {
            requestList(); // 请求用户信息和未读消息数
            handler.sendEmptyMessageDelayed(UPDATE_PHOTOLIST, 500);
            handler.sendEmptyMessage(64); // 提示自己有新消息
            if (mLocation != null) {
                mLocation.setup();
            }
        }

    }

    /**
     * Read by the AsyncTasks and the parse thread to drop UI updates while the fragment is paused.
     */
    private boolean isActivityPause = false;

    @Override
    public void onResume() {
        super.onResume();
        mPicFetcher.setExitTasksEarly(false);
        isActivityPause = false;
    };

    /**
     * The image fetcher stops pending work and writes its cache out, and the pause flag makes
     * background results skip the UI.
     */
    @Override
    public void onPause() {
        super.onPause();
        mPicFetcher.setExitTasksEarly(true);
        mPicFetcher.flushCache();
        isActivityPause = true;
    }

    /**
     * Closes the image cache opened in onActivityCreated.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mPicFetcher.closeCache();
        LogUtil.print("onDestroy", "主页 销毁释放");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LogUtil.print("onDestroy", "主页 view释放");
    }

    /**
     * Undoes onStart: unregisters the receivers, stops both location providers and closes the day
     * menu so the list is enabled again next time.
     */
    @Override
    public void onStop() {
        super.onStop();
        getActivity().unregisterReceiver(ReceiverSuccessUpload);
        getActivity().unregisterReceiver(ReceiverSuccessDel);
        getActivity().unregisterReceiver(ReceiverLocalPhotoSuccessUpload);
        getActivity().unregisterReceiver(ReceiverSuccessNotification);
        if (mLocation != null) {
            mLocation.removeUpdates(); // 移除定位请求、
            mLocation.removeGDUpdates();
        }

        if(slidingMenu != null){
            slidingMenu.closeMenu();
        }
    }

}
