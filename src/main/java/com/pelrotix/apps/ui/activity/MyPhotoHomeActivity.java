/*
 * Runs the signed-in user's own photo timeline: a sliding layout with a day index on the left and
 * the photo list in the centre, shown first from cached JSON and then refreshed from the server.
 * TimeLineHomeDB holds three cached JSON bodies per user (key 1 user info, 2 friends, 3 photos);
 * background AsyncTasks and threads fetch fresh copies, store them back, and post message 96 to
 * myHandler, which copies the day entries and refreshes both adapters, the header and the footer.
 * getResetList turns the flat, shared Global.userPhotos.memoryphotos list into day-header rows and
 * rows of up to three photos, and fills mTmpDayList through addDaysList. Paging goes backwards
 * from the oldest loaded photo's time, while a later refresh asks only for photos newer than the
 * newest one and merges them in. The activity also drives the camera, head-image upload and
 * new-user help flows, sets up push notifications, and keeps five broadcast receivers registered
 * between onStart and onStop.
 */
package com.pelrotix.apps.ui.activity;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.android.pushservice.CustomPushNotificationBuilder;
import com.baidu.android.pushservice.PushManager;
import com.baidu.android.pushservice.PushSettings;
import com.google.gson.Gson;
import com.pelrotix.apps.ui.activity.R;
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
import com.pelrotix.apps.ui.activity.fragment.PhotoListByDateFragmentActivity;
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
import com.pelrotix.apps.utils.ImageUtil;
import com.pelrotix.apps.utils.IntentUtils;
import com.pelrotix.apps.utils.LayoutParamUtils;
import com.pelrotix.apps.utils.LogUtil;
import com.pelrotix.apps.utils.LruCacheUtilsBase.ImageCache;
import com.pelrotix.apps.utils.LruCacheUtilsBase.ImageFetcher;
import com.pelrotix.apps.utils.StringUtil;
import com.pelrotix.apps.utils.TimeUtil;
import com.pelrotix.apps.utils.WeatherUtils;
import com.pelrotix.apps.utils.WebImageBuilder;
import com.pelrotix.baidupush.Utils;

import java.io.File;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Implements OnClickListener only for the head view's rightBtn, whose handler opens the permission
 * filter menu; every other view gets its own anonymous listener.
 */
public class MyPhotoHomeActivity extends FragmentActivity implements OnClickListener {

    private Context mContext = this;
    /**
     * Subdirectory name handed to ImageCacheParams for the disk cache of list thumbnails.
     */
    private static final String IMAGE_CACHE_DIR = "thumbs";
    private Gson mGson = new Gson();

    /**
     * Each ordinal is compared with photoVO.p_type in getResetList: Public (0) lets every photo
     * through, while Protect, Private and Exclude (1, 2, 3) keep only photos whose p_type equals
     * that ordinal. mPermissionType holds the same ordinal, or -1 for no filter, so next-page
     * requests ask the server for the filter on screen.
     */
    private enum Permission {
        Public, Protect, Private, Exclude
    }

    ;

    /**
     * Rows read by photoAdapter: for each day a header row (isHead) followed by rows holding one
     * to three photos. A refresh replaces it with a fresh getResetList result; a next page appends
     * to it.
     */
    private List<photoListVO> mList = null;
    /**
     * Read by DateSelectAdapter. Message 96 rebuilds it as a copy of mTmpDayList, so day entries
     * added during a rebuild reach the screen only when that message is handled.
     */
    private List<MemoryDays> mDayList = null;
    /**
     * Working day index that addDaysList appends to; it is cleared at the start of every rebuild
     * that is not a next page.
     */
    private List<MemoryDays> mTmpDayList = null;
    private DateSelectAdapter daysAdapter;
    private ListView listview;
    private ListView daysListView;
    /**
     * Starts at 1 and goes up by one for each non-empty next page. Above 1 it turns the footer
     * into a loading line, lets scrolling to the bottom fetch more, and makes requestPhotos ask
     * only for photos newer than firstPhotoTime.
     */
    private int curShowPage = 1;
    /**
     * Cleared when a filter gives no rows or a next page comes back empty. While false,
     * setFooterViewVlaue keeps the loading text hidden.
     */
    private boolean isMoreData = true;
    private LayoutInflater mInflater;
    private WebImageBuilder webImg;
    private SharedPreferences shareHistory;
    private boolean isNewUserReg;
    private String account;
    private boolean bindAlert;
    private String action;
    private boolean isNewUserAddFriends;
    private boolean isNewUserUploadphoto;
    /**
     * Location details passed to the upload screen as address, lat and lng, but only when
     * non-null.
     */
    private MapInfoVO vo;
    private DisplayMetrics dm = null;
    private Button caremaBtnMeng = null;
    private View mPhotoListView;
    private View mDayListView;
    private TimeLineHomeDB db;
    private NoUploadPhotoDB nouploaddb;
    /**
     * Screen width in pixels, the base for the header sizes below and for the help overlay's left
     * and right halves.
     */
    private int width;
    /**
     * Set when the new user skips the first-photo help step; passed on to the add-friend guide so
     * it knows the camera step was skipped.
     */
    private boolean isSkipCamera = false;
    /**
     * Milliseconds of the last requestPhotos that got past its throttle; another call within 12
     * seconds returns without a request.
     */
    private long requestPhotosLastTime = 0;
    /**
     * Filter ordinal sent as permission_type with next-page requests; -1 while all photos are
     * shown (see the onClick menu mapping).
     */
    private int mPermissionType = -1;
    /**
     * Guards the scroll-triggered next-page requests: each scroll listener clears it before
     * starting one, and requestPhotosNextPage.onPostExecute sets it back, so only one such request
     * runs at a time.
     */
    private boolean isRequestNextState = true;

    private Button takepicbtn, uploadpicbtn, jumpit, cameraBtn, takepicjumpit;
    private LinearLayout icon_line, home_mengceng_help_takehead,
            home_mengceng_help_takepic, home_item_top_layout,
            homemengceng_help_takepic_bottom, mHeadMessageLayout, mGridLayout;
    private FrameLayout homemengceng_help_bottom_left, homemengceng_help_bottom_right;
    private FrameLayout friendBtn, homemengceng_help_takepic_top, footMarkBtn;

    private Bitmap messageHeadBmp;
    private ImageView messageHeadImg;
    private ImageFetcher mPicFetcher;
    private ImageDownloader iconImgDown;

    /**
     * Pixel sizes worked out in onCreate from the screen width and a 16 dip margin.
     */
    private int topLeftRightWidth, topWidth, gridviewWidth, middleImageWidth;

    /**
     * Parsed user-info reply; starts empty so the header code can test its user field before any
     * data arrives.
     */
    private HomePageVO userInfoVO = new HomePageVO();
    private MyGridView mHeadGridView;

    private EditText search, mHeadSearch;
    private TextView mFooterTxtView;

    private View mHeadView;
    private View mDaysLoading;

    private TextView mFooterLoadingTxt;
    private TextView mNewMessageTxt, mHeadFootmarkNumTxt, mHeadFriendsNumTxt;

    private BtnImageView mHeadIconImgView;
    private CustomTextView mHeadNicknameView;
    /**
     * Contact count from the user info; the friend grid, the friends request and its share of
     * scrollHideSearchView's offset apply only at 6 or more.
     */
    private int ofenContactNum = 0;
    /**
     * Milliseconds of the last user-info request that passed the 10-second throttle in
     * requestUserInfo.
     */
    private long requestUserInfoLastTime = 0;
    private Animation alphaOut;
    private Animation alphaIn;
    private RelativeLayout all_frame;
    private SlidingMenu slidingMenu;

    /**
     * Parameter lists rebuilt by the request tasks on each run.
     */
    private List<NameValuePair> infopams = null;
    private List<NameValuePair> pams = null;

    /**
     * Holds the activity only weakly; see myHandler.
     */
    private myHandler handler = new myHandler(this);

    private GoogleLocationLinstener mLocation;
    private HomeFriendsGridAdapter friendsadapter;
    private boolean isDelphotoFlag = false;
    /**
     * Seconds of the last list refresh done by message 96; requestUserInfo delays its own refresh
     * when this is under 5 seconds old.
     */
    private long lastRefurbishTime = 0;
    /**
     * UPDATE_PHOTOLIST is the message that makes myHandler start parsePhtosJsonThread, unless the
     * activity is paused.
     */
    private static final int REFRESH_LOCALPHOTO = 0x03;
    private static final int UPDATE_PHOTOLIST = 0x04;
    private static final int NOTIFYDATA_SETCHANGED = 0x06;
    /**
     * Last visible list position, recorded whenever the photo list comes to rest past its header.
     */
    private int lastVisiblePosition = 1;
    /**
     * create_date of the day group getResultList is filling; -1 means no group yet, and it is set
     * back to -1 after each rebuild so the next call starts a fresh group.
     */
    private long curGroupTime = -1;
    /**
     * create_date of the oldest photo in the last rebuilt batch. It is sent as end_time for the
     * next page, and is only updated when the batch has at least one photo.
     */
    private long lastPhotoTime = -1;
    /**
     * create_date of the first (newest) entry of Global.userPhotos.memoryphotos after a refresh;
     * once paging has started, requestPhotos sends this plus one as min_time to fetch only newer
     * photos.
     */
    private long firstPhotoTime = -1;
    /**
     * create_date of the day addDaysList last added, or 0 before the first day of a rebuild;
     * compared with the next day to insert gap and year rows.
     */
    private long previousDays = 0;
    private FriendsUsersVO frinedsVO = new FriendsUsersVO();
    /**
     * Request codes for startActivityForResult, matched in onActivityResult; 1006 and 1007 also
     * appear as numeric message cases in myHandler that open the next help step.
     */
    private static final int PHOTOTake = 1001;
    private static final int PHOTOCUT = 1002;
    private static final int LOCALTAKE = 1003;
    private static final int CameraPhoto = 1004;
    private Uri cameraUri;
    private static final int DelPhoto = 1005;
    private static final int BeginnersGuideAddFriendActivityDialog = 1006;
    private static final int UploadResult = 1007;

    /**
     * Set just before opening the upload screen so that the next onStart skips one round of
     * refresh requests; onStart clears it again.
     */
    private boolean isToUploadPhoto = false;
    /**
     * Base path of a new head image; the file actually written and uploaded is
     * StringUtil.insertTypeInToIconUrl(headurl, "ih"). actionHelpCameraHeadImg sets it before
     * PHOTOTake and the LOCALTAKE result sets it for gallery picks.
     */
    private String headurl = null;
    private String photoName = null;
    private String photoPath = null;
    /**
     * MediaStore row inserted just before the camera opens and read back by getPhotoInfoByCamera;
     * as a static field it is shared by every instance of the activity in the process.
     */
    private static Uri photoUri;
    /**
     * Head icon URL with the "ih" type inserted, as downloaded into the header; also passed to the
     * profile screens.
     */
    private String thumbnailIconName;
    private Bitmap iconBmp;
    private photoAdapter adapter;

    /**
     * Order matters here: initBottomLayout must run before initBodyLayout, which posts work on
     * cameraBtn, and the image fetcher is built before initCache and the adapters, which load
     * thumbnails through it. Head views must exist before initCache fills them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.myphotohome_layout);

        mList = new ArrayList<photoListVO>();
        mDayList = new ArrayList<MemoryDays>();
        mTmpDayList = new ArrayList<MemoryDays>();

        db = new TimeLineHomeDB(this);
        nouploaddb = new NoUploadPhotoDB(this);
        mLocation = new GoogleLocationLinstener();
        webImg = new WebImageBuilder(mContext);

        // Needed before checkNouploadDBandCommpress, which lists this directory.
        compressPath = ((LvPhotoApplication) getApplication())
                .getCamera_photo_compress_path();

        BussinessUtil.saveSrceenWidth(this);

        // Starts with an empty shared photo set so adapters and filters have a non-null object
        // before any data is parsed.
        Global.userPhotos = new PhotosVO();

        checkNouploadDBandCommpress(Global.userInfo.userid); // 检测是否有 未上传数据库中有上传完但未删除的数据
        dm = new DisplayMetrics();
        // Worked example for the sizes below: a 1080-pixel screen with a 16 dip margin of 48
        // pixels gives topWidth (1080 - 48) / 3 = 344, gridviewWidth 1032 / 6 = 172 and
        // middleImageWidth (1080 - 144) / 4 = 234.
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        width = dm.widthPixels;
        topLeftRightWidth = LayoutParamUtils.dip2px(16);

        topWidth = (width - topLeftRightWidth) / 3;
        gridviewWidth = (width - topLeftRightWidth) / 6;
        middleImageWidth = (width - topLeftRightWidth * 3) / 4;

        // Flags passed by the login or registration screen; each stays false or null when the
        // intent has no extras.
        if (getIntent().getExtras() != null) {
            this.isNewUserReg = getIntent().getBooleanExtra("isNewUserReg",
                    false);
            this.account = getIntent().getExtras().getString("account");
            this.bindAlert = getIntent().getExtras().getBoolean("bindAlert");
            this.action = getIntent().getExtras().getString("action");
            this.isNewUserAddFriends = getIntent().getExtras().getBoolean(
                    "isNewUserAddFriends");
            this.isNewUserUploadphoto = getIntent().getExtras().getBoolean(
                    "isNewUserUploadphoto");
        }

        initBottomLayout();
        initBodyLayout();

        // Thumbnails are fetched at 150 by 150 with a memory cache sized at 15 percent of the
        // available memory, and a white drawable is shown while each one loads.
        ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(
                mContext, IMAGE_CACHE_DIR);
        cacheParams.setMemCacheSizePercent(this, 0.15f);
        mPicFetcher = new ImageFetcher(mContext, 150, 150);
        mPicFetcher.setLoadingImage(R.drawable.white1_background);
        mPicFetcher.addImageCache(getSupportFragmentManager(), cacheParams);

        // The help overlay views are looked up only for new users, so the other help fields stay
        // null otherwise.
        if (Global.isNewUser) {
            newUserStepDrawLayout();
        }

        initCache();

        adapter = new photoAdapter();
        daysAdapter = new DateSelectAdapter();
        listview.setAdapter(adapter);
        daysListView.setAdapter(daysAdapter);

        // Push setup runs last, on its own thread, once the screen is built.
        initBaiduPush();

    }

    /**
     * Sets up push notifications on a background thread. The custom notification layout and its
     * icon, title and text views are looked up by name through getIdentifier, the builder is
     * registered under id 1, and startWork is called with the api_key metadata value read through
     * Utils.getMetaValue. Notifications clear when tapped and use the default vibration and sound.
     */
    private void initBaiduPush() {

        final Resources resource = this.getResources();
        final String pkgName = this.getPackageName();
        new Thread(new Runnable() {
            public void run() {
                CustomPushNotificationBuilder cBuilder = new CustomPushNotificationBuilder(
                        MyPhotoHomeActivity.this.getApplicationContext(), resource.getIdentifier(
                        "notification_custom_builder", "layout",
                        pkgName), /* 层布局 */
                        resource.getIdentifier("notification_icon", "id",
                                pkgName), /* 通知图标资源id */
                        resource.getIdentifier("notification_title", "id",
                                pkgName), /* 通知标题资源id */
                        resource.getIdentifier("notification_text", "id",
                                pkgName)); /* 通知文本资源id */
                cBuilder.setNotificationFlags(Notification.FLAG_AUTO_CANCEL); // 通知被点击后，被清除
                cBuilder.setNotificationDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_SOUND); // 设置震动，声音
                cBuilder.setStatusbarIcon(R.drawable.icon);
                PushManager.setNotificationBuilder(MyPhotoHomeActivity.this, 1, cBuilder);
                PushManager.startWork(
                        MyPhotoHomeActivity.this.getApplicationContext(),
                        0, Utils.getMetaValue(
                                MyPhotoHomeActivity.this, "api_key"));
                PushSettings.enableDebugMode(MyPhotoHomeActivity.this, false);
            }
        }).start();

    }

    /**
     * Renders mDayList as the left-hand day index. Each row's kind is picked by flags in priority
     * order: state 1 is the joined row, isnopixshow a gap row, isyearshow a year divider, and
     * anything else an ordinary day.
     */
    private class DateSelectAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mDayList != null ? mDayList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View view, final ViewGroup viewGroup) {
            Holder holder;
            if (view == null) {
                holder = new Holder();
                view = mInflater.inflate(R.layout.date_select_item, null);
                holder.itemTop = view.findViewById(R.id.itemTop);
                holder.yearView = view.findViewById(R.id.yearView);
                holder.topSection = (TextView) view.findViewById(R.id.topSection);
                holder.year = (TextView) view.findViewById(R.id.year);
                holder.info = view.findViewById(R.id.info);
                holder.date = (TextView) view.findViewById(R.id.date);
                holder.place = (TextView) view.findViewById(R.id.place);
                holder.state = (TextView) view.findViewById(R.id.state);
                holder.item = (LinearLayout) view.findViewById(R.id.item);
                view.setTag(holder);

            } else {
                holder = (Holder) view.getTag();
            }

            final MemoryDays item = mDayList.get(position);

            // Joined row: shows the number of days between the user's create_date and now, both in
            // seconds, and is made unclickable.
            if (item.state == 1) { // 第一天
                holder.state.setVisibility(View.VISIBLE);
                holder.place.setVisibility(View.GONE);
                holder.date.setVisibility(View.GONE);

                if (userInfoVO != null && userInfoVO.user != null) {
                    holder.state.setText("已加入拍秀 \n" + TimeUtil.getSubDays(userInfoVO.user.create_date, System.currentTimeMillis() / 1000) + "天");
                }
                holder.itemTop.setVisibility(View.GONE);
                holder.yearView.setVisibility(View.GONE);
                holder.info.setVisibility(View.VISIBLE);
                holder.info.setClickable(false);
            } else if (item.isnopixshow) { // 无动态提示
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
                holder.place.setText(item.places + item.photonums + "张");
                holder.date.setText(item.getDateForHome());
                holder.date.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LogUtil.print("日期选择图片维数:" + (item.index + 1));
                        listview.setSelection(item.index + 1);
                        listview.post(new Runnable() {
                            public void run() {
                            }
                        });
                    }
                });
            }

            return view;
        }

        private class Holder {
            private TextView topSection;
            private View itemTop;
            private LinearLayout item;
            private TextView date;
            private TextView place;
            private TextView state;
            private TextView year;
            private View info;
            private View yearView;
        }
    }

    /**
     * Fills the header and friend grid from the cached JSON before any network reply. If the
     * cached user info fails to parse the method returns at once, which also skips the
     * registration step below.
     */
    private void initCache() {
        String friendsJson = db.query(Global.userInfo.userid, 2);
        String userInfoJson = db.query(Global.userInfo.userid, 1);
        if (!TextUtils.isEmpty(userInfoJson)) {
            try {
                userInfoVO = GsonUtils.fromJson(userInfoJson, HomePageVO.class);
            } catch (Exception e) {
                return;
            }
            if (userInfoVO != null && userInfoVO.user != null) {
                ofenContactNum = userInfoVO.user.contactsnum;
                setHeadViewValue();
            }

            // The friend grid is shown only when the user has at least 6 contacts and a cached
            // friends reply exists.
            if (ofenContactNum >= 6 && !TextUtils.isEmpty(friendsJson)) {
                setFriendsValue(friendsJson);
            }

        }
        // For a fresh registration the flag is cleared and message 71 is sent about 2.1 seconds
        // later (a 2000 ms post, then a 100 ms delay), which opens the current help step.
        if (isNewUserReg) {
            isNewUserReg = false;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    handler.sendEmptyMessageDelayed(71, 100);
                }
            }, 2000);

        }
    }

    /**
     * Starts the user-info and unread-message requests side by side; each posts its own refresh
     * message when it finishes.
     */
    private void requestList() {
        new requestUserInfo().execute();
        new requestNotification().execute();
    }

    /**
     * Merges a reply of newer photos into Global.userPhotos. Returns at once when either list is
     * missing or empty. Existing ids only get their description updated; unknown ids are inserted
     * at the front.
     */
    private void contrastMemoryPhotos(PhotosVO vo) {
        if (Global.userPhotos == null || Global.userPhotos.memoryphotos == null || Global.userPhotos.memoryphotos.size() <= 0
                || vo == null || vo.memoryphotos == null || vo.memoryphotos.size() <= 0) {
            return;
        }
        // Walks the reply from its end so that inserting each new photo at index 0 keeps the
        // reply's order: new photos X, Y, Z are placed Z first, then Y, then X, giving X, Y, Z
        // followed by the old list.
        for (int i = vo.memoryphotos.size() - 1; i >= 0; i--) {
            photoVO pvo = vo.memoryphotos.get(i);
            int repeat = 0;
            for (photoVO gvo : Global.userPhotos.memoryphotos) {
                if (pvo.id.equals(gvo.id) && !pvo.description.equals(gvo.description)) {
                    gvo.description = pvo.description;
                }
                if (pvo.id.equals(gvo.id)) {
                    repeat++;
                }
            }
            if (repeat == 0) {
                Global.userPhotos.memoryphotos.add(0, pvo);
            }
        }
    }

    /**
     * Scrolls so that the first data row (position 1, just below the header view) sits y pixels
     * from the top. y starts at getViewHeight(210), adds the friend grid height when 6 or more
     * contacts are shown, and adds the message bar height plus getViewHeight(80) when unread
     * messages exist and the bar is showing.
     */
    private void scrollHideSearchView() {
        if (listview != null) {
            int y = LayoutParamUtils.getViewHeight(210);
            if (ofenContactNum >= 6) {
                y += mHeadGridView.getHeight();
            }
            if (Global.message_num > 0 && mHeadMessageLayout.isShown()) {
                y += (mHeadMessageLayout.getHeight() + LayoutParamUtils.getViewHeight(80));
            }
            listview.setSelectionFromTop(1, y);
        }
    }

    /**
     * Builds the sliding layout from the day list (left) and the photo list (centre); the day list
     * must be built first because it creates mInflater and mDaysLoading, which the photo list and
     * its footer use.
     */
    private void initBodyLayout() {

        slidingMenu = (SlidingMenu) findViewById(R.id.slidingMenu);
        // Posted so that cameraBtn has been measured: the menu takes the screen height less the
        // camera button and the status bar.
        cameraBtn.post(new Runnable() {
            @Override
            public void run() {
                slidingMenu.getLayoutParams().height = Global.screen_height - cameraBtn.getHeight() - LayoutParamUtils.getStatusHeight(mContext);
            }
        });
        slidingMenu.setLeftView(getDayListLayout());
        slidingMenu.setCenterView(getPhotoListLayout());
        // While the day menu is open the photo list is disabled so it does not react to touches
        // behind the menu.
        slidingMenu.setOnMenuListener(new SlidingMenu.OnMenuLisnstener() {

            @Override
            public void onMenuOpened() {
                listview.setEnabled(false);
            }

            @Override
            public void onMenuClosed() {
                listview.setEnabled(true);
            }
        });

        listview.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // When scrolling stops, position - 1 maps the first visible list position to an
                // mList index (the header view is position 0); if that row is a day header, its
                // index selects the matching entry in the day list.
                if (scrollState == SCROLL_STATE_IDLE && daysListView != null && view.getFirstVisiblePosition() > 0) {
                    if (view.getFirstVisiblePosition() - 1 < mList.size() && mList.get(view.getFirstVisiblePosition() - 1).isHead) {
                        daysListView.setSelection(mList.get(view.getFirstVisiblePosition() - 1).index);
                    }
                    lastVisiblePosition = view.getLastVisiblePosition();
                }
                // Reaching the last position (the footer) fetches the next page, but only after
                // the footer click has loaded a first extra page (curShowPage above 1) and no
                // scroll-triggered request is running.
                if (view.getLastVisiblePosition() == view.getCount() - 1 && isRequestNextState && curShowPage > 1) {
                    isRequestNextState = false;
                    new requestPhotosNextPage().execute();
                }
                // Image loading pauses during a fling and resumes in every other scroll state.
                if (scrollState == OnScrollListener.SCROLL_STATE_FLING) {
                    mPicFetcher.setPauseWork(true);
                } else {
                    mPicFetcher.setPauseWork(false);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
            }
        });
        daysListView.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Unlike the photo list, the day list has no curShowPage check, so reaching its
                // bottom can load the first extra page; the spinner footer is shown until
                // setFooterViewVlaue hides it.
                if (view.getLastVisiblePosition() == view.getCount() - 1 && isRequestNextState) {
                    isRequestNextState = false;
                    mDaysLoading.setVisibility(View.VISIBLE);
                    new requestPhotosNextPage().execute();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
            }
        });
    }

    /**
     * First place mInflater is assigned, so this must run before getPhotoListLayout. The width is
     * set in a post because layout params exist only once the view is attached.
     */
    private View getDayListLayout() {
        mInflater = LayoutInflater.from(mContext);
        mDayListView = mInflater.inflate(R.layout.home_daylist_layout, null);

        mDayListView.post(new Runnable() {
            public void run() {
                mDayListView.getLayoutParams().width = LayoutParamUtils.getViewWidth(200);
            }
        });

        daysListView = (ListView) mDayListView.findViewById(R.id.daysListView);
        mDaysLoading = getDaysFooterView();
        daysListView.addFooterView(mDaysLoading);
        return mDayListView;
    }

    /**
     * Adds the head view first, so it is list position 0 and every mList row is shifted by one in
     * the list's own positions.
     */
    private View getPhotoListLayout() {
        mPhotoListView = mInflater.inflate(R.layout.home_list_layout, null);

        mHeadView = getHeadView();
        listview = (ListView) mPhotoListView.findViewById(R.id.listview);
        listview.addHeaderView(mHeadView);
        listview.addFooterView(getFooterView());
        return mPhotoListView;
    }

    /**
     * Sets up the three bottom buttons; cameraBtn is assigned here and is used later by
     * initBodyLayout and the help overlay.
     */
    private void initBottomLayout() {

        Button myPhotosBtn = (Button) findViewById(R.id.myPhotosBtn);
        myPhotosBtn.getLayoutParams().height = LayoutParamUtils.getDyMsgHeight();
        myPhotosBtn.getLayoutParams().width = LayoutParamUtils.getDyMsgWidth();
        myPhotosBtn.invalidate();
        myPhotosBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listview.post(new Runnable() {
                    public void run() {
                        scrollHideSearchView();
                    }
                });
            }
        });

        cameraBtn = (Button) findViewById(R.id.cameraBtn);
        cameraBtn.getLayoutParams().height = LayoutParamUtils.getHomeBtnHeight();
        cameraBtn.getLayoutParams().width = LayoutParamUtils.getHomeBtnWidth();
        cameraBtn.invalidate();
        cameraBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // The camera opens only when not in the registration help, when location is
                // enabled or the GPS tip was already shown, and when the click is not a fast
                // double click.
                if (!isNewUserReg
                        && (Global.isTipsGPSEnable || DeviceUtil
                        .checkLocationEnable(mContext))
                        && !BussinessUtil.isFastDoubleClick()) {
                    listview.post(new Runnable() {
                        public void run() {
                            scrollHideSearchView();
                        }
                    });

                    // The capture intent writes into a new empty MediaStore row so that
                    // getPhotoInfoByCamera can read its name and path back; if the insert is
                    // refused with UnsupportedOperationException, a toast about the SD card is
                    // shown instead.
                    Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                    intent.putExtra("return-data", true);
                    ContentValues values = new ContentValues();
                    try {
                        photoUri = getContentResolver()
                                .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                        values);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                        startActivityForResult(intent, CameraPhoto);
                    } catch (UnsupportedOperationException e) {
                        GlobalUtil.shortToast(MyPhotoHomeActivity.this,
                                "请检查您的SD卡是否被其它设备占用 导致无法拍照");
                    }
                }
            }
        });

        // A long press opens the gallery picker for multi-photo upload with a fresh upload state;
        // the first time it goes through showLocalPhotoAlert instead.
        cameraBtn.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) {

                if (!isNewUserReg) {
                    listview.post(new Runnable() {
                        public void run() {
                            scrollHideSearchView();
                        }
                    });

                    shareHistory = getSharedPreferences("historyaccount", 0);
                    Global.multiUploadStateSaveVO = new NoUploadPhotoTableVO();
                    Intent intent = new Intent(MyPhotoHomeActivity.this,
                            PhotoGalleryActivity.class);
                    intent.putExtra("type", 1);
                    if (!shareHistory.getBoolean("tips_localphoto", false)) {
                        showLocalPhotoAlert(intent, shareHistory);
                    } else {
                        startActivity(intent);
                    }
                }
                return true;
            }
        });

        Button dynamicBtn = (Button) findViewById(R.id.dynamicBtn);
        dynamicBtn.getLayoutParams().height = LayoutParamUtils.getDyMsgHeight();
        dynamicBtn.getLayoutParams().width = LayoutParamUtils.getDyMsgWidth();
        dynamicBtn.invalidate();
        // Switches to the dynamics home screen and finishes this one; blocked during the
        // registration help.
        dynamicBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isNewUserReg) {
                    IntentUtils.jump2Home(mContext, IntentUtils.Type.DYNAMIC);
                    finish();
                }
            }
        });

    }

    /**
     * Directory of compressed camera photos, scanned by checkNouploadDBandCommpress.
     */
    private String compressPath;

    /**
     * The tips flag is saved as soon as the alert is built, so the alert appears only once even if
     * dismissed without OK. The dialog is shown first and its content then replaced with the
     * inflated view; the gallery opens only from the OK button.
     */
    public void showLocalPhotoAlert(final Intent intent,
                                    SharedPreferences shareHistory) {
        final View alertView = LayoutInflater.from(this).inflate(
                R.layout.localphoto_alert_layout, null);
        Button ok_btn = (Button) alertView.findViewById(R.id.okBtn);
        ok_btn.getLayoutParams().width = LayoutParamUtils.getViewWidth(140);
        ok_btn.getLayoutParams().height = LayoutParamUtils.getViewHeight(70);
        ok_btn.invalidate();
        final AlertDialog alertDialog = new AlertDialog.Builder(this).show();

        SharedPreferences.Editor editor = shareHistory.edit();
        editor.putBoolean("tips_localphoto", true);
        editor.commit();

        alertDialog.setContentView(alertView);
        ok_btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                startActivity(intent);
            }
        });
    }

    /**
     * Turns a flat, newest-first photo list into display rows and fills mTmpDayList. With
     * isNextRequest the day entries keep growing and their row indexes are offset by the current
     * mList size, because the result is appended to mList. Example with A, B, C, D on one day and
     * E on the next: row 0 header, row 1 [A, B, C], row 2 [D], row 3 header, row 4 [E].
     */
    private List<photoListVO> getResetList(List<photoVO> list,
                                           Permission type, boolean isNextRequest) {
        // Locked on the activity because it is called from the main thread and touches shared
        // fields such as curGroupTime, previousDays and mTmpDayList.
        synchronized (this) {
            // A full rebuild starts the day index from nothing, so addDaysList adds a new joined
            // row and no gap is measured against an old day.
            if (!isNextRequest) {
                mTmpDayList.clear();
                previousDays = 0;
            }
            if (list == null) {
                return null;
            }
            String curGroupPlace = "";
            int curGroupPhotonum = 0;
            int curGroupAlbumNum = 0;
            int groupTimeIndex = 0;
            List<photoListVO> resetList = new ArrayList<photoListVO>();
            List<photoVO> realPhotoList = null;
            for (int i = 0; i < list.size(); i++) {
                photoListVO tmpvo = new photoListVO();

                // Public (ordinal 0) accepts every photo; other filters keep only photos whose
                // p_type equals their ordinal. Filtered-out photos still count for the last-photo
                // step at the end of the loop.
                if (type.ordinal() == Permission.Public.ordinal()
                        || list.get(i).p_type == type.ordinal()) {

                    // 同一组 同一天
                    if (TimeUtil.checkSameDay(curGroupTime, list.get(i).create_date)) {

                        // 上一行不是标题且未满三张
                        if ((!resetList.get(resetList.size() - 1).isHead)
                                && resetList.get(resetList.size() - 1).photoList
                                .size() != 3) {

                            if (resetList.get(resetList.size() - 1).photoList.size() < 3) {
                                resetList.get(resetList.size() - 1).photoList
                                        .add(list.get(i));
                            }
                        } else { // 新建一行照片
                            tmpvo = new photoListVO();
                            List<photoVO> tmpPhotoList = new ArrayList<photoVO>();
                            tmpPhotoList.add(list.get(i));
                            tmpvo.photoList = tmpPhotoList;
                            resetList.add(tmpvo);

                        }
                    } else { // 新的一组 一天
                        // Closing the previous day: its header gets the photo count, the summed
                        // album count and the places, and the day is added to the index; with
                        // paging the row index is groupTimeIndex + mList.size(), so a header at
                        // row 3 of a page appended to 40 rows becomes row 43.
                        if (i != 0 && resetList.size() > 0) {
                            resetList.get(groupTimeIndex).photonums = curGroupPhotonum;
                            resetList.get(groupTimeIndex).albumnums = curGroupAlbumNum;
                            resetList.get(groupTimeIndex).places = StringUtil
                                    .trimRight(curGroupPlace);
                            if (isNextRequest) {
                                addDaysList(curGroupTime, groupTimeIndex
                                                + mList.size(), curGroupPhotonum
                                                + curGroupAlbumNum,
                                        StringUtil.trimRight(curGroupPlace));
                            } else {
                                addDaysList(curGroupTime, groupTimeIndex,
                                        curGroupPhotonum + curGroupAlbumNum,
                                        StringUtil.trimRight(curGroupPlace));
                            }
                            // addDaysList just appended this day, so its position in the day list
                            // is the last one.
                            resetList.get(groupTimeIndex).index = mTmpDayList.size() - 1;
                            curGroupPhotonum = 0;
                            curGroupAlbumNum = 0;
                            curGroupPlace = "";
                        }

                        // The header's day-list position is set once this day's entry is added;
                        // the scroll listener passes it to daysListView.setSelection.
                        tmpvo.isHead = true;
                        tmpvo.date = list.get(i).create_date;
                        tmpvo.index = mDayList.size() - 1;
                        // Weather text is stored with the unit tag; a weather code is shown only
                        // for plain photos (albumid 0 or less) with a current code other than -1.
                        tmpvo.weatherLow = list.get(i).weatherLow + WeatherUtils.getWeatherTag();
                        tmpvo.weatherHigh = list.get(i).weatherHigh + WeatherUtils.getWeatherTag();
                        if (list.get(i).albumid <= 0 && list.get(i).weatherCurCode != -1) {
                            tmpvo.weatherCodeConver = WeatherUtils.getWeatherByCode(list.get(i).weatherCode);
                        } else {
                            tmpvo.weatherCodeConver = "";
                        }
                        curGroupTime = list.get(i).create_date;
                        resetList.add(tmpvo);
                        groupTimeIndex = resetList.size() - 1;

                        tmpvo = new photoListVO();
                        List<photoVO> tmpPhotoList = new ArrayList<photoVO>();
                        tmpPhotoList.add(list.get(i));
                        tmpvo.photoList = tmpPhotoList;
                        resetList.add(tmpvo);
                    }
                    // A day whose first photo had no weather takes it from the first later photo
                    // of the same day that has one.
                    if (resetList.get(groupTimeIndex) != null
                            && TextUtils.isEmpty(resetList.get(groupTimeIndex).weatherCodeConver)) {
                        if (list.get(i).albumid <= 0 && list.get(i).weatherCurCode != -1) {
                            resetList.get(groupTimeIndex).weatherCodeConver = WeatherUtils.getWeatherByCode(list.get(i).weatherCode);
                            resetList.get(groupTimeIndex).weatherHigh = list.get(i).weatherHigh + WeatherUtils.getWeatherTag();
                            resetList.get(groupTimeIndex).weatherLow = list.get(i).weatherLow + WeatherUtils.getWeatherTag();
                        } else {
                            resetList.get(groupTimeIndex).weatherCodeConver = "";
                        }
                    }
                    // Plain photos (albumid 0) count one each; album entries add their arrNum. A
                    // day with 4 plain photos and an album of 10 shows both counts.
                    if (list.get(i).albumid == 0) {
                        curGroupPhotonum += 1;
                    } else {
                        curGroupAlbumNum += list.get(i).arrNum;
                    }
                    if (list.get(i).albumid == 0) {
                        curGroupPlace += list.get(i).getPlace() + " ";
                    }

                    // The header row keeps its own list of plain photos with only position, name,
                    // id and date; the map button on the header needs at least 3 of them.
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
                // 最后一张照片时
                if (i == list.size() - 1 && resetList.size() > 0) {
                    resetList.get(groupTimeIndex).photonums = curGroupPhotonum;
                    resetList.get(groupTimeIndex).albumnums = curGroupAlbumNum;
                    resetList.get(groupTimeIndex).places = StringUtil
                            .trimRight(curGroupPlace);
                    if (isNextRequest) {
                        addDaysList(curGroupTime, groupTimeIndex
                                        + mList.size(), curGroupPhotonum
                                        + curGroupAlbumNum,
                                StringUtil.trimRight(curGroupPlace));
                    } else {
                        addDaysList(curGroupTime, groupTimeIndex,
                                curGroupPhotonum + curGroupAlbumNum,
                                StringUtil.trimRight(curGroupPlace));
                    }
                    resetList.get(groupTimeIndex).index = mTmpDayList.size() - 1;
                }
            }
            // Only batches of one or more photos move the next-page cursor.
            if (list != null && list.size() > 0) {
                lastPhotoTime = list.get(list.size() - 1).create_date;
            }
            // Leaves no open group behind for the next call.
            curGroupTime = -1;
            return resetList;
        }
    }

    /**
     * Appends one day to mTmpDayList, preceded when needed by extra rows: a joined row when the
     * index is empty, a gap row when days were skipped, and a year divider when the year changes.
     */
    private void addDaysList(long create_date, int photos_group_index,
                             int photoNum, String places) {
        if (mTmpDayList.size() == 0) {
            MemoryDays vo = new MemoryDays();
            vo.state = 1;
            mTmpDayList.add(vo);
        }
        if (previousDays != 0) {
            // If getSubDays gives 4 between this day and the previous one, 3 days had no photos
            // and a gap row with 3 is added; a result of 2 gives 1 and no row.
            long nopixshowtime = TimeUtil
                    .getSubDays(create_date, previousDays) - 1;
            if (nopixshowtime > 1) {
                MemoryDays vo = new MemoryDays();
                vo.isnopixshow = true;
                vo.nopixshowdays = getString(R.string.nopixshowdays, nopixshowtime + "");
                mTmpDayList.add(vo);
            }

            if (!TimeUtil.checkSameYear(create_date, previousDays)) {
                MemoryDays vo = new MemoryDays();
                vo.isyearshow = true;
                vo.year = TimeUtil.getYearByTime(create_date);
                mTmpDayList.add(vo);
            }
        }
        MemoryDays vo = new MemoryDays();
        vo.datetime = create_date;
        previousDays = create_date;
        vo.photonums = photoNum;
        // Duplicate places are reduced by StringUtil.repeatPlace; an empty result is stored as "".
        vo.places = StringUtil.repeatPlace(places);
        if (TextUtils.isEmpty(vo.places)) {
            vo.places = "";
        }
        // Row index in mList of this day's header, used by the day list click to jump the photo
        // list.
        vo.index = photos_group_index;
        mTmpDayList.add(vo);
    }

    /**
     * Inflates the list's head view: counters, search box, message bar, friend grid and head icon,
     * wiring each to its screen. Profile and friend buttons do nothing during the registration
     * help.
     */
    private View getHeadView() {
        mInflater = LayoutInflater.from(mContext);
        View view = mInflater.inflate(R.layout.home_items_top, null);
        home_item_top_layout = (LinearLayout) view
                .findViewById(R.id.home_item_top_layout);
        mHeadGridView = (MyGridView) view.findViewById(R.id.gridview);
        mGridLayout = (LinearLayout) view.findViewById(R.id.gridLayout);
        icon_line = (LinearLayout) view.findViewById(R.id.icon_line);
        footMarkBtn = (FrameLayout) view.findViewById(R.id.footMarkBtn);
        footMarkBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isNewUserReg) {
                    BussinessUtil.jump2FootMark(mContext, "3", "", "");
                }
            }
        });

        friendBtn = (FrameLayout) view.findViewById(R.id.friendBtn);
        friendBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isNewUserReg) {
                    IntentUtils.jump2FriendList(mContext);
                }
            }
        });

        search = (EditText) view.findViewById(R.id.search);
        search.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mContext, SearchPhotoByDescription.class));
            }
        });

        // Head icon downloader in CORRECT mode, writing into the default image directory.
        iconImgDown = new ImageDownloader(mContext, iconBmp, Global.defaultImgDir);
        iconImgDown.setMode(ImageDownloader.Mode.CORRECT);
        iconImgDown.setThread(Thread.currentThread());

        messageHeadImg = (ImageView) view.findViewById(R.id.messageHeadImg);
        // Placeholder sender icon for the message bar, cut into a circle.
        messageHeadBmp = BitmapFactory.decodeResource(getResources(), R.drawable.no_upload_head);
        messageHeadBmp = ImageUtil.getCircleBitmap(messageHeadBmp);
        messageHeadImg.setImageBitmap(messageHeadBmp);

        view.findViewById(R.id.rightBtn).setOnClickListener(this);

        mHeadMessageLayout = (LinearLayout) view.findViewById(R.id.messageLayout);
        mHeadSearch = (EditText) view.findViewById(R.id.search);
        mHeadSearch.setHint("");
        mNewMessageTxt = (TextView) view.findViewById(R.id.newMessageTxt);

        mHeadIconImgView = (BtnImageView) view.findViewById(R.id.iconImgView);
        // The icon row and the head icon are a third of the usable width high (topWidth).
        icon_line.getLayoutParams().height = topWidth;
        icon_line.invalidate();

        mHeadIconImgView.getLayoutParams().height = topWidth;
        mHeadIconImgView.invalidate();
        // Without an icon the user is offered the upload dialog; otherwise the settings page
        // opens.
        mHeadIconImgView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isNewUserReg) {
                    if (userInfoVO != null && userInfoVO.user != null
                            && TextUtils.isEmpty(userInfoVO.user.icon)) {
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
     * The footer holds the "see more" text and a loading text; setFooterViewVlaue already needs
     * mDaysLoading, so the day list must exist first.
     */
    private View getFooterView() {
        mInflater = LayoutInflater.from(mContext);
        View view = mInflater.inflate(R.layout.home_items_bottom, null);
        mFooterTxtView = (TextView) view.findViewById(R.id.lookmorePhotosTxt);
        mFooterLoadingTxt = (TextView) view.findViewById(R.id.loadingTxt);
        setFooterViewVlaue();
        // This click skips the isRequestNextState guard and is how paging starts from page 1; the
        // loading text appears only when rows are already shown.
        mFooterTxtView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mList != null && mList.size() > 0) {
                    mFooterLoadingTxt.setVisibility(View.VISIBLE);
                }
                mFooterTxtView.setVisibility(View.GONE);
                new requestPhotosNextPage().execute();
            }
        });
        return view;
    }

    /**
     * Small spinner added as the day list's footer, shown while a next page loads from the day
     * list.
     */
    private View getDaysFooterView() {

        View view = new ProgressBar(mContext, null,
                android.R.attr.progressBarStyleSmall);
        return view;
    }

    // 头部 title
    private void setHeadViewValue() {
        mHeadSearch.setHint(getString(R.string.searchDescriptionInPhotos, Global.userInfo.photonum + ""));
        mNewMessageTxt.setText(getString(R.string.newmessageNum, Global.message_num + ""));
        if (userInfoVO != null) {
            if (userInfoVO.user != null) {
                thumbnailIconName = StringUtil.insertTypeInToIconUrl(userInfoVO.user.getIcon(), "ih");
                iconImgDown.download(thumbnailIconName, mHeadIconImgView);
                mHeadNicknameView.setText(userInfoVO.user.nickname);
                mHeadNicknameView.reSet();
                mHeadFootmarkNumTxt.setText(userInfoVO.user.footnum + "");
                mHeadFriendsNumTxt.setText(userInfoVO.user.friendsnum + "");
            }
        }
    }

    /**
     * Shows the message bar with the unread count and the last sender's icon when
     * Global.message_num is above 0, hides it otherwise; the bitmap may have been replaced by
     * requestNotification, and falls back to the placeholder when null.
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
                @Override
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
     * Parses the friends reply and shows the grid only for 6 or more friends; only then is the
     * JSON cached under key 2. With 8 friends the grid gets the first 6; on a parse failure
     * nothing changes.
     */
    private void setFriendsValue(String json) {

        try {
            frinedsVO = GsonUtils.fromJson(json, FriendsUsersVO.class);
        } catch (Exception e) {
            return;
        }
        if (frinedsVO != null && frinedsVO.users != null && frinedsVO.users.size() >= 6) {
            db.insert(2, Global.userInfo.userid, json);

            friendsadapter = new HomeFriendsGridAdapter(MyPhotoHomeActivity.this,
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

    /**
     * Page 1 shows "see more" only when at least 5 rows exist; past page 1 the loading text shows
     * instead. With isMoreData false the loading text is hidden, and the day list spinner is
     * always hidden here.
     */
    private void setFooterViewVlaue() {
        if (curShowPage > 1) {
            mFooterTxtView.setVisibility(View.GONE);
            mFooterLoadingTxt.setVisibility(View.VISIBLE);
        } else {
            if (mList != null && mList.size() >= 5 && curShowPage == 1) {
                mFooterTxtView.setVisibility(View.VISIBLE);
            } else {
                mFooterTxtView.setVisibility(View.GONE);
            }
            mFooterLoadingTxt.setVisibility(View.GONE);
        }

        if (!isMoreData) {
            mFooterLoadingTxt.setVisibility(View.GONE);
        }
        mDaysLoading.setVisibility(View.GONE);

        mFooterTxtView.setText(getString(R.string.lookmorePhotos, Global.userInfo.photonum + ""));
    }

    /**
     * Handles only rightBtn, which opens a popup filter menu built from a string array and five
     * icons; the array must not have more titles than there are icons.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rightBtn:
                final QuickAction action = new QuickAction(v, LayoutParamUtils.getViewWidth(250));
                String[] title = getResources()
                        .getStringArray(R.array.array_everyonehome_show);
                int[] btnIcon = new int[]{R.drawable.ico_popmenu_folder,
                        R.drawable.ico_popmenu_locking,
                        R.drawable.ico_popmenu_invisible,
                        R.drawable.ico_popmenu_visible,
                        R.drawable.ico_popmenu_cal};
                for (int i = 0; i < title.length; i++) {
                    final int positon = i;
                    ActionItem actionItem = new ActionItem();
                    actionItem.setTitle(title[i]);
                    actionItem.setIcon(getResources().getDrawable(btnIcon[i]));
                    actionItem.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Entries 0 to 3 rebuild mList from all loaded photos with a filter
                            // and store its ordinal for paging: 0 all (-1), 1 Private (2), 2
                            // Exclude (3), 3 Protect (1). Entry 4 opens the day menu instead.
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

                                default:
                                    break;
                            }
                            // A filter with no rows shows a toast and stops the footer's loading
                            // text.
                            if (mList.size() == 0 && positon != 4) {
                                Toast.makeText(mContext, "该分类暂无照片", Toast.LENGTH_SHORT).show();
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
            default:
                break;
        }
    }

    /**
     * Renders mList rows: day headers with date, weekday, weather, counts, places and map button,
     * and photo rows with up to three image tiles.
     */
    class photoAdapter extends BaseAdapter {
        private Bitmap picBmp;

        /**
         * Decodes the default head bitmap into the activity's iconBmp when the adapter is created
         * in onCreate.
         */
        public photoAdapter() {
            iconBmp = BitmapFactory.decodeResource(
                    mContext.getResources(), R.drawable.no_upload_head);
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

        public View getView(final int position, View view, ViewGroup parent) {
            Holder holder;
            if (view == null) {
                holder = new Holder();
                view = mInflater.inflate(R.layout.myphotohome_item, null);
                holder.dateLayout = (LinearLayout) view
                        .findViewById(R.id.dateLayout);
                holder.photosLayout = (LinearLayout) view
                        .findViewById(R.id.photosLayout);
                holder.welcomLayout = (LinearLayout) view
                        .findViewById(R.id.welcomLayout);
                holder.dateTxt = (TextView) view.findViewById(R.id.dateTxt);
                holder.weekTxt = (TextView) view.findViewById(R.id.weekTxt);
                holder.weatherTxt = (TextView) view.findViewById(R.id.weatherTxt);
                holder.sceneryTxt = (TextView) view.findViewById(R.id.sceneryTxt);
                holder.photoNumTxt = (TextView) view.findViewById(R.id.photoNumTxt);
                holder.photoLayout1 = view.findViewById(R.id.photoLayout1);
                holder.photoLayout2 = view.findViewById(R.id.photoLayout2);
                holder.photoLayout3 = view.findViewById(R.id.photoLayout3);

                holder.photoView1 = (CustomImageView) view
                        .findViewById(R.id.photoImgView1);
                holder.photoView2 = (CustomImageView) view
                        .findViewById(R.id.photoImgView2);
                holder.photoView3 = (CustomImageView) view
                        .findViewById(R.id.photoImgView3);
                holder.pathBtn = (ImageButton) view.findViewById(R.id.pathBtn);

                view.setTag(holder);

            } else {
                holder = (Holder) view.getTag();
            }
            // Header rows hide the photo layout and vice versa, because recycled views can come
            // from either kind.
            if (mList.get(position).isHead) {
                holder.dateLayout.setVisibility(View.VISIBLE);
                holder.photosLayout.setVisibility(View.GONE);

                holder.weekTxt.setText(TimeUtil.getWeekTime(mList.get(position).date));
                holder.dateTxt.setText(TimeUtil.getGroupTime(mList.get(position).date));
                holder.dateLayout.getLayoutParams().width = LayoutParamUtils.getViewWidth(606);
                // An empty click listener makes the header consume taps.
                holder.dateLayout.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });

                if (TextUtils.isEmpty(mList.get(position).weatherCodeConver)) {
                    holder.weatherTxt.setVisibility(View.GONE);
                } else {
                    holder.weatherTxt.setVisibility(View.VISIBLE);
                    holder.weatherTxt.setText(mList.get(position).weatherCodeConver + " " + mList.get(position).weatherLow + "~" + mList.get(position).weatherHigh);
                }
                // With photonums 4 and albumnums 10 the text is " 4张 上传 10张"; a zero count leaves
                // its part out.
                String photoNumStr = "";
                if (mList.get(position).photonums > 0) {
                    photoNumStr = " " + mList.get(position).photonums + "张";
                }

                if (mList.get(position).albumnums > 0) {
                    photoNumStr += " 上传 " + mList.get(position).albumnums + "张";
                }
                holder.photoNumTxt.setText(photoNumStr);
                holder.sceneryTxt.setText(StringUtil.trimLeft(StringUtil.repeatPlace(mList.get(position).places)));
                // The map button appears when the header holds at least 3 plain photos, and passes
                // the whole header row to the map screen.
                if (mList.get(position).photoList != null
                        && mList.get(position).photoList.size() >= 3) {
                    holder.pathBtn.setVisibility(View.VISIBLE);
                    holder.pathBtn.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent();
                            intent.putExtra("points", (Serializable) mList.get(position));
                            try {
                                // Uses the Google maps add-on screen when its MapActivity class
                                // can be loaded; if the lookup throws, the fallback map screen
                                // opens instead.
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

                // Tile rows are a third of the row width less 4 pixels: if getViewWidth(606)
                // returns 606, each is (606 - 4) / 3 = 200 pixels high.
                final int offer = 4;
                final int maxWidth = LayoutParamUtils.getViewWidth(606) - offer;
                holder.photoLayout1.getLayoutParams().height = maxWidth / 3;
                holder.photoLayout2.getLayoutParams().height = maxWidth / 3;
                holder.photoLayout3.getLayoutParams().height = maxWidth / 3;

                int textSize = 13;
                final List<photoVO> listVo = mList.get(position).getPhotoList();
                holder.photoView1.setVisibility(View.VISIBLE);
                // Tiles are filled only for photos with a name; the welcome placeholder added by
                // the help flow has none and shows the welcome layout instead.
                if (!TextUtils.isEmpty(listVo.get(0).name)) {
                    holder.photoView1.setSeeLimitState(BussinessUtil.getPermisstion(listVo.get(0).p_type));
                    holder.photoView1.setTitleTextSize(ImageUtil.px2dip(textSize));
                    holder.photoView1.setTitleText(TextUtils.isEmpty(listVo.get(0).description) ? "" : listVo.get(0).description);
                    holder.photoView1.setSoundTag(listVo.get(0).getSound_url());
                    if (listVo.get(0).arrNum > 0) {
                        holder.photoView1.setUploadTitle(listVo.get(0).arrNum + "");
                    } else {
                        holder.photoView1.setNoTitle();
                    }
                    mPicFetcher.loadImage(listVo.get(0).getName("hl"), holder.photoView1.getImageView());
                }
                if (listVo.get(0).isWelcome) {
                    holder.welcomLayout.setVisibility(View.VISIBLE);
                } else {
                    holder.welcomLayout.setVisibility(View.GONE);
                }
                // A tile opens the photo screen only when the photo has an id other than "0",
                // passing its album id when that is non-zero.
                holder.photoView1.setOnClickListener(new OnClickListener() {
                    int albumid = 0;
                    String photoId = "";

                    @Override
                    public void onClick(View v) {
                        if (listVo.get(0).getAlbumid() != 0) {
                            albumid = listVo.get(0).getAlbumid();
                        }
                        if (!TextUtils.isEmpty(listVo.get(0).getId())) {
                            photoId = listVo.get(0).getId();
                        }
                        if (!TextUtils.isEmpty(photoId) && !"0".equals(photoId)) {
                            IntentUtils.jump2PhotoInfo(MyPhotoHomeActivity.this, photoId, albumid);
                        }
                    }
                });
                // The second and third tiles get listeners on every photo row; a hidden tile
                // receives no clicks, so get(1) and get(2) run only when those photos exist.
                holder.photoView2.setOnClickListener(new OnClickListener() {
                    int albumid = 0;
                    String photoId = "";

                    @Override
                    public void onClick(View v) {
                        if (listVo.get(1).getAlbumid() != 0) {
                            albumid = listVo.get(1).getAlbumid();
                        }
                        if (!TextUtils.isEmpty(listVo.get(1).getId())) {
                            photoId = listVo.get(1).getId();
                        }
                        if (!TextUtils.isEmpty(photoId) && !"0".equals(photoId)) {
                            IntentUtils.jump2PhotoInfo(MyPhotoHomeActivity.this, photoId, albumid);
                        }
                    }
                });
                holder.photoView3.setOnClickListener(new OnClickListener() {
                    int albumid = 0;
                    String photoId = "";

                    @Override
                    public void onClick(View v) {
                        if (listVo.get(2).getAlbumid() != 0) {
                            albumid = listVo.get(2).getAlbumid();
                        }
                        if (!TextUtils.isEmpty(listVo.get(2).getId())) {
                            photoId = listVo.get(2).getId();
                        }
                        if (!TextUtils.isEmpty(photoId) && !"0".equals(photoId)) {
                            IntentUtils.jump2PhotoInfo(MyPhotoHomeActivity.this, photoId, albumid);
                        }
                    }
                });
                // The second and third tiles are shown and loaded only when the row holds that
                // many photos.
                if (listVo.size() == 3) {
                    holder.photoView2.setVisibility(View.VISIBLE);
                    holder.photoView3.setVisibility(View.VISIBLE);
                    holder.photoView2.setSeeLimitState(BussinessUtil.getPermisstion(listVo.get(1).p_type));
                    holder.photoView2.setTitleTextSize(ImageUtil.px2dip(textSize));
                    holder.photoView2.setTitleText(TextUtils.isEmpty(listVo.get(1).description) ? "" : listVo.get(1).description);
                    holder.photoView2.setSoundTag(listVo.get(1).getSound_url());
                    if (listVo.get(1).arrNum > 0) {
                        holder.photoView2.setUploadTitle(listVo.get(1).arrNum + "");
                    } else {
                        holder.photoView2.setNoTitle();
                    }
                    holder.photoView3.setSeeLimitState(BussinessUtil.getPermisstion(listVo.get(2).p_type));
                    holder.photoView3.setTitleTextSize(ImageUtil.px2dip(textSize));
                    holder.photoView3.setTitleText(TextUtils.isEmpty(listVo.get(2).description) ? "" : listVo.get(2).description);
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
                    holder.photoView2.setTitleTextSize(ImageUtil.px2dip(textSize));
                    holder.photoView2.setTitleText(TextUtils.isEmpty(listVo.get(1).description) ? "" : listVo.get(1).description);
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
            return view;
        }

        public class Holder {
            private LinearLayout dateLayout;
            private TextView dateTxt;
            private TextView weekTxt;
            private TextView sceneryTxt;
            private TextView weatherTxt;
            private TextView photoNumTxt;
            private LinearLayout photosLayout;
            private CustomImageView photoView1;
            private CustomImageView photoView2;
            private CustomImageView photoView3;
            private View photoLayout1;
            private View photoLayout2;
            private View photoLayout3;
            private ImageButton pathBtn;
            private LinearLayout welcomLayout;

        }
    }

    // ====================上传头像===================

    public void showUploadHeadImgDialog() {
        new AlertDialog.Builder(this).setTitle("上传头像").setIcon(
                android.R.drawable.ic_menu_more).setItems(
                R.array.uploadhead, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        switch (which) {
                            case 0: // 从照相获取
                                actionCameraHeadImg();
                                break;
                            case 1:
                                actionFromGallery();
                                break;
                            case 2: // 自己配置
                                actionConfigPage();
                                break;
                        }
                    }

                }).show();
    }

    /**
     * Opens the profile edit screen with the user's fields and a flag asking it to start from a
     * local image.
     */
    protected void actionFromGallery() {
        Intent intent = new Intent(this, ChangeUserActivity.class);
        intent.putExtra("user_icon", thumbnailIconName);
        intent.putExtra("user_email", Global.userInfo.email);
        intent.putExtra("intro", Global.userInfo.intro);
        intent.putExtra("userid", Global.userInfo.userid);
        intent.putExtra("nickname", Global.userInfo.nickname);
        intent.putExtra("sex", Global.userInfo.sex);
        intent.putExtra("bendiimg_on_off", true);
        startActivity(intent);
    }

    /**
     * Same as actionFromGallery, but the flag asks the profile screen to start from the camera.
     */
    public void actionCameraHeadImg() {

        Intent intent = new Intent(this, ChangeUserActivity.class);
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
     * Removes every "ih" from the thumbnail URL to get the full icon; if nothing is left it falls
     * back to Global.newUserHeadurl, then to "". This activity finishes before the settings page
     * starts.
     */
    protected void actionConfigPage() {
        Intent intent = new Intent(this, ConfigActivity.class);

        if (!TextUtils.isEmpty(thumbnailIconName) && !"".equals(thumbnailIconName.replaceAll("ih", ""))) {
            intent.putExtra("user_icon", thumbnailIconName.replaceAll("ih", ""));
        } else {
            if (!TextUtils.isEmpty(Global.newUserHeadurl)) {
                intent.putExtra("user_icon", Global.newUserHeadurl);
            } else {
                intent.putExtra("user_icon", "");
            }
        }
        intent.putExtra("user_email", Global.userInfo.email);
        intent.putExtra("intro", Global.userInfo.intro);
        intent.putExtra("userid", Global.userInfo.userid);
        intent.putExtra("nickname", Global.userInfo.nickname);
        intent.putExtra("sex", Global.userInfo.sex);
        intent.putExtra("friend_num", Global.userInfo.friendsnum);
        intent.putExtra("mypic_num", Global.userInfo.photonum);
        finish();
        startActivity(intent);

    }

    private void setDateSelectLayout() {

    }

    /**
     * Results of the head-image, camera, delete and help flows. Everything runs inside one try
     * block, so any exception is only printed and the rest of the handling for that result is
     * skipped.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {

            final String SCREEN_TYPE = "0";
            if (resultCode == RESULT_OK) {
                switch (requestCode) {
                    // The full-size capture was written to the "ih" path of headurl; it is sent to
                    // the system crop screen for a 1:1, 200 by 200 bitmap returned in the data
                    // extra.
                    case PHOTOTake: // 获得HeadPhoto拍照
                        Intent intent = new Intent("com.android.camera.action.CROP");

                        Uri uri = Uri.fromFile(new File(StringUtil.insertTypeInToIconUrl(headurl, "ih")));
                        intent.setDataAndType(uri, "image/*");
                        intent.putExtra("crop", "true");
                        intent.putExtra("aspectX", 1);
                        intent.putExtra("aspectY", 1);
                        intent.putExtra("outputX", 200);
                        intent.putExtra("outputY", 200);
                        intent.putExtra("return-data", true);
                        startActivityForResult(intent, PHOTOCUT);
                        break;
                    // The cropped bitmap is saved compressed over the same "ih" path and recycled,
                    // then uploaded on its own thread; message 74 then shows success, refreshes
                    // and moves the help on.
                    case PHOTOCUT: // 返回HeadPhoto裁切后的图片
                        Bundle extras = data.getExtras();
                        if (extras != null) {
                            Bitmap photo = extras.getParcelable("data");
                            webImg.saveCompressBitmapToLocalDir(photo, StringUtil.insertTypeInToIconUrl(headurl, "ih"));
                            if (photo != null && !photo.isRecycled()) {
                                photo.recycle();
                                photo = null;
                            }
                            Global.newUserHeadurl = headurl;
                            new uploadHeadThread(headurl, Global.userInfo.userid).start();
                            handler.sendEmptyMessage(74);
                        }
                        break;
                    // The gallery crop returns the bitmap in its data extra; it is saved
                    // uncompressed to a new timestamped path, then uploaded like the cropped
                    // camera image.
                    case LOCALTAKE: // 本地相册压缩裁剪
                        Bitmap photo = data.getParcelableExtra("data");
                        String timeFile = String.valueOf(TimeUtil.getdatetime());
                        headurl = Global.defaultImgDir + "newuser_" + timeFile
                                + "_icon.jpg";
                        webImg.saveNoCompressBitmapToLocalDir(photo, StringUtil.insertTypeInToIconUrl(headurl, "ih"));
                        Global.newUserHeadurl = headurl;
                        new uploadHeadThread(headurl, Global.userInfo.userid).start();
                        handler.sendEmptyMessage(74);
                        break;
                    case CameraPhoto: // 相机拍照
                        // getPhotoInfoByCamera fills photoName and photoPath from the MediaStore
                        // row; on success EXIF data is written and the upload screen opens, and
                        // isToUploadPhoto stops onStart from refreshing when this screen comes
                        // back.
                        if (getPhotoInfoByCamera()) {
                            Intent intent1 = new Intent();
                            intent1.setClass(this, UpLoadPhotoActivity.class);
                            intent1.setDataAndType(cameraUri, "image/*");
                            intent1.putExtra("aspectX", 1);
                            intent1.putExtra("aspectY", 1);
                            intent1.putExtra("outputX", 200);
                            intent1.putExtra("outputY", 200);
                            intent1.putExtra("return-data", true);
                            intent1.putExtra("filename", photoName);
                            intent1.putExtra("filePath", photoPath);
                            intent1.putExtra("userid", Global.userInfo.userid);
                            intent1.putExtra("sex", Global.userInfo.sex);
                            intent1.putExtra("screen_type", SCREEN_TYPE);

                            if (Global.isNewUser) {
                                intent1.putExtra("isNewUserUploadphoto", true);
                            }
                            ImageUtil.writeToPhotoExifInfo(photoPath);
                            if (vo != null) {
                                intent1.putExtra("address", vo.getAddress());
                                intent1.putExtra("lat", vo.getLat());
                                intent1.putExtra("lng", vo.getLng());
                            }

                            overridePendingTransition(R.anim.push_up_in,
                                    R.anim.push_up_out);
                            isToUploadPhoto = true;
                            startActivityForResult(intent1, UploadResult);
                            executeHomeIsOrClose();
                        } else {
                            GlobalUtil.longToast(this, R.string.get_photo_no_check);
                        }
                        break;
                    // A deletion refreshes the list after one second; isDelphotoFlag keeps
                    // parsePhtosJsonThread from a network refresh until the delete broadcast
                    // clears it.
                    case DelPhoto:
                        isDelphotoFlag = true;
                        handler.sendEmptyMessageDelayed(UPDATE_PHOTOLIST, 1000);
                        break;
                    case BeginnersGuideAddFriendActivityDialog:
                        // 新人帮助
                        showHelpControl();
                        break;

                    case UploadResult:
                        // 新人帮助
                        showHelpControl();
                        break;

                    default:
                        break;
                }
            } else if (resultCode == 0) {
                switch (requestCode) {
                    case CameraPhoto:
                        // 新人帮助
                        showHelpControl();
                        break;

                    default:
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // 新人帮助 拍照
    public void actionHelpCameraHeadImg() {
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        intent.putExtra("return-data", true);
        String timeFile = String.valueOf(TimeUtil.getdatetime());
        headurl = Global.defaultImgDir + "newuser_" + timeFile
                + "_icon.jpg";
        File out = new File(StringUtil.insertTypeInToIconUrl(headurl, "ih"));
        Uri uri = Uri.fromFile(out);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        startActivityForResult(intent, PHOTOTake);
    }

    // 新人帮助 从本地
    protected void actionHelpFromGallery() {
        try {
            Intent intent = new Intent("android.intent.action.GET_CONTENT", null);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("image/*");
            intent.putExtra("crop", "true");
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            intent.putExtra("outputX", 200);
            intent.putExtra("outputY", 200);
            intent.putExtra("return-data", true);
            startActivityForResult(intent, LOCALTAKE);
        } catch (Exception e) {
        }

    }

    // 新人帮助界面
    private void newUserStepDrawLayout() {
        home_mengceng_help_takehead = (LinearLayout) findViewById(R.id.home_mengceng_help_takehead);
        home_mengceng_help_takehead.setVisibility(View.GONE);
        home_mengceng_help_takehead.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });
        caremaBtnMeng = (Button) findViewById(R.id.caremaBtnMeng);
        caremaBtnMeng.getLayoutParams().height = LayoutParamUtils.getHomeBtnHeight();
        caremaBtnMeng.getLayoutParams().width = LayoutParamUtils.getHomeBtnWidth();
        caremaBtnMeng.invalidate();
        // The overlay's camera button simply clicks the real one, so the same checks apply.
        caremaBtnMeng.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                cameraBtn.performClick();
            }
        });

        takepicbtn = (Button) findViewById(R.id.takepicbtn);
        takepicbtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                actionHelpCameraHeadImg();
            }
        });
        uploadpicbtn = (Button) findViewById(R.id.uploadpicbtn);
        uploadpicbtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                actionHelpFromGallery();
            }
        });
        // Skipping the head-image step sets step 2 and sends message 71, which hides that step and
        // shows the take-photo step.
        jumpit = (Button) findViewById(R.id.jumpit);
        jumpit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Global.newUserHelpStep = 2;
                handler.sendEmptyMessage(71);
            }
        });

        home_mengceng_help_takepic = (LinearLayout) findViewById(R.id.home_mengceng_help_takepic);

        alphaOut = AnimationUtils.loadAnimation(this, R.anim.alpha_out);
        alphaOut.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            // Global.mengceng_state goes back to 0 whenever the fade-out finishes.
            @Override
            public void onAnimationEnd(Animation animation) {
                Global.mengceng_state = 0;
            }
        });
        alphaIn = AnimationUtils.loadAnimation(this, R.anim.alpha_in);

        homemengceng_help_takepic_top = (FrameLayout) findViewById(R.id.homemengceng_help_takepic_top);
        homemengceng_help_takepic_bottom = (LinearLayout) findViewById(R.id.homemengceng_help_takepic_bottom);
        homemengceng_help_bottom_left = (FrameLayout) findViewById(R.id.mengceng_bottom_left);
        homemengceng_help_bottom_right = (FrameLayout) findViewById(R.id.mengceng_bottom_right);
        homemengceng_help_takepic_top.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        homemengceng_help_bottom_left.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        homemengceng_help_bottom_right.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        all_frame = (RelativeLayout) findViewById(R.id.all_frame);
        final GetViewXY getViewxy = new GetViewXY(all_frame, cameraBtn, this);
        getViewxy.SS();

        // Runs before every draw: records the title bar height once, then sizes the overlay parts
        // around cameraBtn. With a 1080-pixel screen and a 240-pixel button, each bottom side
        // panel is (1080 - 240) / 2 = 420 wide.
        all_frame.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        Rect outRect = new Rect();
                        getWindow().getDecorView().getWindowVisibleDisplayFrame(
                                outRect);
                        if (Global.title_hight == 0) {
                            Global.title_hight = outRect.top;
                        }
                        homemengceng_help_takepic_top.getLayoutParams().height = getViewxy.getHeigh();
                        homemengceng_help_takepic_top.invalidate();

                        homemengceng_help_takepic_bottom.getLayoutParams().height = cameraBtn
                                .getHeight();
                        homemengceng_help_takepic_bottom.invalidate();

                        homemengceng_help_bottom_left.getLayoutParams().width = (width - cameraBtn
                                .getWidth()) / 2;
                        homemengceng_help_bottom_left.getLayoutParams().height = cameraBtn
                                .getHeight();
                        homemengceng_help_bottom_left.invalidate();

                        homemengceng_help_bottom_right.getLayoutParams().width = (width - cameraBtn
                                .getWidth()) / 2;
                        homemengceng_help_bottom_right.getLayoutParams().height = cameraBtn
                                .getHeight();
                        homemengceng_help_bottom_right.invalidate();
                        return true;
                    }
                });

        // Skipping the take-photo step jumps to step 3 and remembers the skip for the add-friend
        // guide.
        takepicjumpit = (Button) findViewById(R.id.takepicjumpit);
        takepicjumpit.setVisibility(View.GONE);
        takepicjumpit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Global.newUserHelpStep = 3;
                isSkipCamera = true;
                handler.sendEmptyMessage(71);
            }

        });

    }

    /**
     * New-user help as a step machine on Global.newUserHelpStep: 0 hides both overlays, 1 shows
     * the head-image step, 2 shows the take-photo step with a placeholder row, 3 opens the
     * add-friend guide, 4 opens the add-friend screen and ends the help. Each step sets the next
     * number, and nothing happens when Global.isNewUser is false.
     */
    public void showHelpControl() {

        // 新人帮助
        if (Global.isNewUser && Global.newUserHelpStep == 0) {
            home_mengceng_help_takepic.setVisibility(View.GONE);
            home_mengceng_help_takehead.setVisibility(View.GONE);

        } else if (Global.isNewUser && Global.newUserHelpStep == 1) {
            home_mengceng_help_takepic.setVisibility(View.GONE);
            home_mengceng_help_takehead.startAnimation(alphaIn);
            home_mengceng_help_takehead.setVisibility(View.VISIBLE);
            Global.newUserHelpStep = 2;
        } else if (Global.isNewUser && Global.newUserHelpStep == 2) {
            home_mengceng_help_takehead.setVisibility(View.GONE);
            home_mengceng_help_takehead.startAnimation(alphaOut);
            home_mengceng_help_takepic.setVisibility(View.VISIBLE);
            home_mengceng_help_takepic.startAnimation(alphaIn);
            // The placeholder is a header dated now plus a row with one welcome photo, and the day
            // index gets a joined row; message 96 then shows them.
            photoListVO tmpvo = new photoListVO();
            tmpvo.isHead = true;
            tmpvo.date = System.currentTimeMillis() / 1000;

            mList.add(tmpvo);

            photoListVO tmpvo1 = new photoListVO();
            List<photoVO> tmpPhotoList = new ArrayList<photoVO>();
            photoVO vo = new photoVO();
            vo.isWelcome = true;
            tmpPhotoList.add(vo);
            tmpvo1.photoList = tmpPhotoList;
            mList.add(tmpvo1);

            MemoryDays dayvo = new MemoryDays();
            dayvo.state = 1;
            mTmpDayList.add(dayvo);

            handler.sendEmptyMessage(96);
            Global.newUserHelpStep = 3;
        } else if (Global.isNewUser && Global.newUserHelpStep == 3) {

            home_mengceng_help_takehead.setVisibility(View.GONE);
            home_mengceng_help_takepic.setVisibility(View.GONE);
            home_mengceng_help_takepic.startAnimation(alphaOut);
            Intent intentHelp = new Intent(MyPhotoHomeActivity.this,
                    BeginnersGuideAddFriendActivityDialog.class);
            intentHelp.putExtra("isSkipCamera", isSkipCamera);
            startActivityForResult(intentHelp, BeginnersGuideAddFriendActivityDialog);
            overridePendingTransition(R.anim.my_scale_action,
                    R.anim.my_alpha_action);
            Global.newUserHelpStep = 4;
        } else if (Global.isNewUser && Global.newUserHelpStep == 4) {
            Intent intent = new Intent(MyPhotoHomeActivity.this,
                    AddFriendActivity.class);
            startActivity(intent);
            Global.newUserHelpStep = 0;
            Global.isNewUser = false;
            Global.isFromSinaWBReg = false;
        }
    }

    /**
     * Reads the display name and path of the MediaStore row made before the camera opened; path is
     * taken from column 1 of the row. Returns false only when the row is missing; the cursor is
     * always closed.
     */
    public boolean getPhotoInfoByCamera() {
        boolean flag = true;
        Cursor cursor = null;
        ContentResolver resolver = getContentResolver();
        try {
            cursor = resolver.query(photoUri, null, null, null, null);
            if (cursor.moveToFirst()) {
                String date_added = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATE_ADDED));
                photoName = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME));
                photoPath = cursor.getString(1);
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
                cursor = null;
            }
        }
        return flag;
    }

    /**
     * Rebuilds the list from the cached photos JSON on a worker thread and decides whether the
     * server must be asked. Only page 1 reads the cache, so past page 1 it goes straight to
     * requestPhotos.
     */
    public void parsePhtosJsonThread() {
        synchronized (this) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final long start = System.currentTimeMillis();

                    String json = null;
                    if (curShowPage == 1) {
                        json = db.query(
                                Global.userInfo.userid,
                                3);
                    }
                    try {
                        if (!TextUtils.isEmpty(json)) {
                            Global.userPhotos = mGson.fromJson(json,
                                    PhotosVO.class);
                            LogUtil.print("解析时间"
                                    + (System.currentTimeMillis() - start));
                            // The server refresh starts only with no grouped uploads pending, no
                            // delete in progress and BussinessUtil.checkHomeInCachePhoto false;
                            // otherwise the cached list stays as is.
                            if (Global.multiUploadGroupNumMap.size() <= 0
                                    && !isDelphotoFlag && !BussinessUtil.checkHomeInCachePhoto()) {
                                LogUtil.print("无待上传文件  开始更新");
                                new requestPhotos().execute();
                            }
                            // The rebuild and refresh run on the main thread, and only while the
                            // activity is not paused, or for new users.
                            if (!isActivityPause || Global.isNewUser) {
                                runOnUiThread(new Runnable() {
                                    @Override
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

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }).start();
        }
    }

    // 检测是否有 未上传数据库中有上传完但未删除的数据
    public void checkNouploadDBandCommpress(String userid) {
        LogUtil.print("验证未上传数据库中有上传完的  非组照片  却未删除的数据");
        File fs = new File(compressPath);
        File[] files = fs.listFiles();
        List<String> dellist = new ArrayList<String>();
        List<String> list = nouploaddb.queryall(userid);
        try {

            if (list.size() > 0) {
                for (int i = 0; i < list.size(); i++) {
                    String name = list.get(i);
                    int count = 0;
                    for (int j = 0; j < files.length; j++) {
                        if (name.equals(files[j].getName())) {
                            count++;
                            break;
                        }
                    }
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
     * During help steps 1 to 3 every key is consumed. Otherwise Back either warns that local
     * photos are still uploading or exits the app, and the key is not consumed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = false;
        if (Global.newUserHelpStep != 0 && Global.newUserHelpStep <= 3) {
            flag = true;
        } else {
            if (KeyEvent.KEYCODE_BACK == keyCode
                    && event.getRepeatCount() == 0) {
                if (Global.isUploadLocalPhoto > 0) {
                    showLocalPhotoIngAlert();
                } else {
                    exitApp();
                }
            }
        }
        return flag;
    }

    /**
     * Shows the uploading warning with only an OK button that closes it.
     */
    public void showLocalPhotoIngAlert() {
        final View alertView = LayoutInflater.from(this).inflate(
                R.layout.localphotoing_alert_layout, null);
        Button ok_btn = (Button) alertView.findViewById(R.id.okBtn);
        ok_btn.getLayoutParams().width = LayoutParamUtils.getViewWidth(140);
        ok_btn.getLayoutParams().height = LayoutParamUtils.getViewHeight(70);
        ok_btn.invalidate();
        final AlertDialog alertDialog = new AlertDialog.Builder(this).show();
        alertDialog.setContentView(alertView);
        ok_btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
    }

    /**
     * Saves unread notifications, then on API 8 or later sends the home screen intent and ends the
     * process with System.exit; older versions use restartPackage instead.
     */
    @TargetApi(Build.VERSION_CODES.FROYO)
    public void exitApp() {
        BussinessUtil.saveNoReadNotifier(this);
        if (Integer.valueOf(DeviceUtil.getSDKVersion()) >= 8) {

            Intent startMain = new Intent(Intent.ACTION_MAIN);
            startMain.addCategory(Intent.CATEGORY_HOME);
            startMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(startMain);
            System.exit(0);

            finish();
            ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            manager.killBackgroundProcesses(getPackageName());

        } else {
            ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
            am.restartPackage(getPackageName());
            finish();
            System.exit(0);
        }
    }

    /**
     * Receivers registered here must be unregistered in onStop, which keeps the pair balanced on
     * every start and stop.
     */
    @Override
    protected void onStart() {
        super.onStart();
        Global.isHomeActivityRun = true;
        registerReceiver(ReceiverSuccessUpload, new IntentFilter(
                Constants.RECEIVER_UPLOADPHOTO_TO_HOME_SUCCESS));
        registerReceiver(ReceiverSuccessDel, new IntentFilter(
                Constants.RECEIVER_DELPHOTO_TO_HOME_SUCCESS));

        registerReceiver(ReceiverLocalPhotoSuccessUpload, new IntentFilter(
                Constants.RECEIVER_MULTITUPLOADPHOTO_TO_HOME_ONE_SUCCESS));
        registerReceiver(ReceiverSuccessNotification, new IntentFilter(
                "pixshow.org.androidpn.client.SHOW_NOTIFICATION"));
        registerReceiver(ReceiverChangeCity, new IntentFilter(
                Constants.RECEIVER_CHANGECITY));

        // Coming back from the upload screen skips one refresh; otherwise user info and messages
        // are requested, the photo list is rebuilt after 500 ms, and message 64 shows the current
        // message count.
        if (isToUploadPhoto) {
            isToUploadPhoto = false;
        } else {
            requestList();
            handler.sendEmptyMessageDelayed(UPDATE_PHOTOLIST, 500);
            handler.sendEmptyMessage(64);
        }
    }

    /**
     * isActivityPause is cleared only here, so list rebuilds wait for the activity to be in front.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mLocation != null) {
            mLocation.setup();
        }
        mPicFetcher.setExitTasksEarly(false);
        isActivityPause = false;

    }

    /**
     * Image work is allowed to stop early, the cache is flushed, and location updates from both
     * providers stop.
     */
    @Override
    public void onPause() {
        super.onPause();
        mPicFetcher.setPauseWork(false);
        mPicFetcher.setExitTasksEarly(true);
        mPicFetcher.flushCache();
        isActivityPause = true;

        if (mLocation != null) {
            mLocation.removeUpdates();
            mLocation.removeGDUpdates();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mPicFetcher.closeCache();
        Global.isHomeActivityRun = false;
    }

    /**
     * Closes the day menu so the next start shows the photo list.
     */
    @Override
    protected void onStop() {
        super.onStop();
        unregisterReceiver(ReceiverSuccessUpload);
        unregisterReceiver(ReceiverSuccessDel);
        unregisterReceiver(ReceiverLocalPhotoSuccessUpload);
        unregisterReceiver(ReceiverSuccessNotification);
        unregisterReceiver(ReceiverChangeCity);

        if (slidingMenu != null) {
            slidingMenu.closeMenu();
        }
    }

    /**
     * Fetches the user's home info, caches it under key 1, refreshes the screen and, with 6 or
     * more contacts, starts the friends request. Nothing is done while paused.
     */
    class requestUserInfo extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            // Calls within 10 seconds of the last one return at once; a call 4 seconds after the
            // previous request does nothing.
            if (System.currentTimeMillis() - requestUserInfoLastTime < 1000 * 10) {
                LogUtil.print("请求用户信息过于频繁 <10秒 跳出请求");
                return null;
            }
            requestUserInfoLastTime = System.currentTimeMillis();
            infopams = new ArrayList<NameValuePair>();
            infopams.add(new BasicNameValuePair("userid", Global.userInfo.userid));
            infopams.add(new BasicNameValuePair("phone_os_version", DeviceUtil.getSDKVserionName()));
            infopams.add(new BasicNameValuePair("version", DeviceUtil.getLocalVersion(MyPhotoHomeActivity.this).versionName));
            String json = HttpFormUtil.postUrl("newmymainpage", infopams, "get");
            if (!isActivityPause) {
                try {
                    if (!TextUtils.isEmpty(json)) {
                        userInfoVO = GsonUtils.fromJson(json, HomePageVO.class);
                        // If the screen was refreshed within the last 5 seconds, this refresh
                        // waits 3 seconds; the later message 96 below refreshes again after the
                        // counters are copied.
                        if (System.currentTimeMillis() / 1000 - lastRefurbishTime > 5) {
                            handler.sendEmptyMessage(96);
                        } else {
                            handler.sendEmptyMessageDelayed(96, 3000);
                        }
                    }
                } catch (Exception e) {
                    return null;
                }
                if (!TextUtils.isEmpty(json)) {
                    db.insert(1, Global.userInfo.userid, json);
                    if (userInfoVO != null) {
                        if (userInfoVO.user != null) {
                            ofenContactNum = userInfoVO.user.contactsnum;
                            // Copies counts into Global.userInfo, which the header and footer
                            // texts read.
                            Global.userInfo.friendsnum = userInfoVO.user.friendsnum;
                            Global.userInfo.photonum = userInfoVO.user.photonum;
                        }
                    }
                    handler.sendEmptyMessage(96);
                    if (ofenContactNum >= 6) {
                        new requestFriends().execute();
                    } else {
                        // Views can only be touched on the main thread, so hiding the grid is
                        // posted there.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mGridLayout.setVisibility(View.GONE);
                            }
                        });
                    }
                }
            }
            return null;
        }

    }

    /**
     * Requests 6 common contacts; the reply is applied in onPostExecute on the main thread, which
     * may show the grid.
     */
    class requestFriends extends AsyncTask<String, Void, String> {
        @Override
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

    // 收到的新消息
    class requestNotification extends AsyncTask<Void, Void, Void> {

        @Override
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
     * Refreshes photos from the server. On page 1 the reply replaces Global.userPhotos and is
     * cached under key 3; past page 1 only newer photos are fetched and merged. "ok" means the
     * list must be rebuilt, null means no change.
     */
    public class requestPhotos extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (result != null) {
                if (!isActivityPause) {
                    mList = getResetList(Global.userPhotos.memoryphotos,
                            Permission.Public, false);
                    handler.sendEmptyMessage(96);
                }
            }
        }

        @Override
        protected String doInBackground(Void... params) {
            // Waits one second before checking the throttle; a paused activity returns before the
            // wait.
            try {
                if (isActivityPause) {
                    return null;
                }
                Thread.sleep(1000);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }
            // Calls within 12 seconds of the last request are skipped.
            if (System.currentTimeMillis() - requestPhotosLastTime < 1000 * 12) {
                LogUtil.print("请求主页图片信息过于频繁 <10秒 跳出请求");
                return null;
            }
            requestPhotosLastTime = System.currentTimeMillis();
            List<NameValuePair> pams = new ArrayList<NameValuePair>();
            pams.add(new BasicNameValuePair("userid", Global.userInfo.userid));
            pams.add(new BasicNameValuePair("todaytime", TimeUtil.getTimesnight() + ""));

            // min_time asks only for photos newer than the newest one loaded, once paging has
            // started and no photos are waiting in the home cache.
            if (curShowPage > 1
                    && lastPhotoTime != -1
                    && firstPhotoTime != -1
                    && !BussinessUtil.checkHomeInCachePhoto()) {
                pams.add(new BasicNameValuePair("min_time", (firstPhotoTime + 1) + ""));
                LogUtil.print("请求主页 时间段图片");
            }
            String resultJson = HttpFormUtil.postUrl("memoryphotos_v250", pams, "get");

            try {
                if (TextUtils.isEmpty(resultJson)) {
                    return null;
                }
                // Newer photos are merged into Global.userPhotos. Returning "ok" triggers the
                // rebuild.
                if (curShowPage > 1) {
                    PhotosVO vo = mGson.fromJson(resultJson, PhotosVO.class);
                    contrastMemoryPhotos(vo);
                    firstPhotoTime = Global.userPhotos.memoryphotos.get(0).create_date;
                    return "ok";
                } else {
                    Global.userPhotos = mGson.fromJson(resultJson, PhotosVO.class);
                    if (Global.userPhotos == null || Global.userPhotos.memoryphotos == null || Global.userPhotos.memoryphotos.size() <= 0) {
                        return null;
                    }
                    firstPhotoTime = Global.userPhotos.memoryphotos.get(0).create_date;
                    db.insert(3, Global.userInfo.userid, resultJson);
                    return "ok";
                }
            } catch (Exception e) {
                return null;
            }
        }
    }

    /**
     * Loads the next older page after lastPhotoTime with the current filter, appends it to
     * Global.userPhotos and advances curShowPage; onPostExecute appends the grouped rows to mList.
     */
    class requestPhotosNextPage extends AsyncTask<Void, Void, PhotosVO> {

        @Override
        protected void onPostExecute(PhotosVO result) {
            super.onPostExecute(result);
            // Re-enables scroll-triggered paging whether or not the page had data.
            isRequestNextState = true;
            if (result != null) {
                mList.addAll(getResetList(result.memoryphotos,
                        Permission.Public, true));
                handler.sendEmptyMessage(96);
            } else {
                setFooterViewVlaue();
            }
        }

        @Override
        protected PhotosVO doInBackground(Void... params) {
            PhotosVO vo = null;
            List<NameValuePair> pams = new ArrayList<NameValuePair>();
            pams.add(new BasicNameValuePair("userid", Global.userInfo.userid));
            pams.add(new BasicNameValuePair("todaytime", TimeUtil.getTimesnight() + ""));
            // end_time is the oldest loaded photo's time, so each page continues where the last
            // one ended.
            pams.add(new BasicNameValuePair("end_time", lastPhotoTime + ""));
            pams.add(new BasicNameValuePair("permission_type", mPermissionType + ""));
            String resultJson = HttpFormUtil.postUrl("memoryphotos_v250", pams, "get");
            try {
                if (TextUtils.isEmpty(resultJson)) {
                    return null;
                }
                vo = mGson.fromJson(resultJson, PhotosVO.class);
                // An empty or unparseable page ends paging: isMoreData is cleared and null makes
                // onPostExecute only update the footer.
                if (vo == null || vo.memoryphotos == null
                        || vo.memoryphotos.size() == 0) {
                    isMoreData = false;
                    return null;
                }
                Global.userPhotos.memoryphotos.addAll(vo.memoryphotos);
                if (vo != null && vo.memoryphotos.size() == 0) {
                    isMoreData = false;
                }
                curShowPage++;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return vo;
        }

    }

    /**
     * Main-thread message dispatcher that keeps only a weak reference to the activity; messages
     * arriving after the activity is gone are dropped by the null check.
     */
    static class myHandler extends Handler {

        WeakReference<MyPhotoHomeActivity> mActivity;

        myHandler(MyPhotoHomeActivity activity) {
            mActivity = new WeakReference<MyPhotoHomeActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            MyPhotoHomeActivity theActivity = mActivity.get();
            if (theActivity != null) {

                switch (msg.what) {
                    // Rebuilds the list from cache unless paused.
                    case UPDATE_PHOTOLIST:
                        if (!theActivity.isActivityPause) {
                            theActivity.parsePhtosJsonThread();
                        }
                        break;
                    case 64:
                        theActivity.setNofiticationValue();
                        break;
                    // Clears the stored login and returns to the logo screen, clearing the task
                    // above it.
                    case 69:
                        GlobalUtil.shortToast(theActivity, "用户登录信息被更改 请重新登录!");
                        BussinessUtil.offUserInfo();
                        Intent intent = new Intent(theActivity, LogoActivity.class);
                        intent.putExtra("isReturnLogo", true);
                        theActivity.finish();
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        theActivity.startActivity(intent);
                        break;
                    case 71:
                        // 新人帮助
                        theActivity.showHelpControl();
                        break;
                    // Waits one second on the main thread, then shows the success toast, refreshes
                    // and moves the help on.
                    case 74:
                        try {
                            Thread.sleep(1000);
                            GlobalUtil.shortToast(theActivity, "上传成功!");
                            theActivity.handler.sendEmptyMessage(96);
                            theActivity.showHelpControl();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        break;
                    // Copies mTmpDayList into a new mDayList, records the refresh time in seconds,
                    // and refreshes both adapters, the header and the footer.
                    case 96:
                        if (theActivity.mTmpDayList != null) {
                            theActivity.mDayList = new ArrayList<MemoryDays>();
                            for (int i = 0; i < theActivity.mTmpDayList.size(); i++) {
                                theActivity.mDayList.add(theActivity.mTmpDayList.get(i));
                            }
                        }
                        theActivity.lastRefurbishTime = System.currentTimeMillis() / 1000;
                        theActivity.adapter.notifyDataSetChanged();
                        theActivity.daysAdapter.notifyDataSetChanged();
                        theActivity.setHeadViewValue();
                        theActivity.setFooterViewVlaue();
                        LogUtil.print("刷新主页列表");
                        break;
                    case 1006:
                        // 新人帮助
                        theActivity.showHelpControl();
                        break;
                    case 1007:
                        // 新人帮助
                        theActivity.showHelpControl();
                        break;

                    default:
                        break;
                }
            }
        }

    }

    /**
     * Uploads the "ih" head image file for the given user after a 500 ms pause, with no extra form
     * parameters.
     */
    class uploadHeadThread extends Thread {
        String headurl = null;
        String userid = null;

        uploadHeadThread(String headurl, String userid) {
            this.headurl = headurl;
            this.userid = userid;
        }

        @Override
        public void run() {
            File upfile = new File(StringUtil.insertTypeInToIconUrl(headurl, "ih"));
            Map<String, String> param = new HashMap<String, String>();
            try {
                sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            HttpFormUtil.uploadPhoto(upfile, param, "uploadhead", "headFile",
                    userid);
            super.run();

        }
    }

    /**
     * All photos uploaded: refreshes user info and rebuilds the photo list.
     */
    public BroadcastReceiver ReceiverSuccessUpload = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // 接收所有照片完成广播
            LogUtil.print("接收所有照片完成广播!");
            new requestUserInfo().execute();
            handler.sendEmptyMessage(UPDATE_PHOTOLIST);
        }
    };

    /**
     * type 1 means a return to a known city, 0 a new footprint city, and a missing type (-1) is
     * ignored; the alert is shown 100 ms later.
     */
    public BroadcastReceiver ReceiverChangeCity = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // 接收回到城市或新增城市广播
            if (intent != null) {
                final long placeTime = intent.getLongExtra("placeTime", -1);
                final String place = intent.getStringExtra("place");
                final String placeNum = intent.getStringExtra("placeNum");
                final long createDate = intent.getLongExtra("createDate", -1);
                final long updateDate = intent.getLongExtra("updateDate", -1);
                final int type = intent.getIntExtra("type", -1);
                if (type == -1) {
                    return;
                }
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (type == 1) { //回到城市
                            showRebackCityAlter(placeTime, place, createDate, updateDate);
                        } else if (type == 0) {//新增足迹城市
                            showAddCityAlter(placeNum, place);
                        }
                    }
                }, 100);
            }
            LogUtil.print("接收回到城市或新增城市广播");
        }
    };

    /**
     * A finished delete clears isDelphotoFlag so the following rebuild may refresh from the server
     * again.
     */
    public BroadcastReceiver ReceiverSuccessDel = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // 接收删除成功广播
            LogUtil.print("接收删除成功广播!");
            Toast.makeText(getApplicationContext(), "删除成功!", Toast.LENGTH_LONG).show();
            new requestUserInfo().execute();
            isDelphotoFlag = false;
            handler.sendEmptyMessage(UPDATE_PHOTOLIST);
        }
    };


    public BroadcastReceiver ReceiverSuccessNotification = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            new requestNotification().execute();
        }
    };

    /**
     * Only logs the group upload counts after each single local photo upload.
     */
    public BroadcastReceiver ReceiverLocalPhotoSuccessUpload = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.print("接收到本地相册每张上传成功广播");
            Iterator<?> iter = Global.multiUploadGroupNumMap.entrySet().iterator();

            while (iter.hasNext()) {
                @SuppressWarnings("unchecked")
                Map.Entry<String, Integer> entry = (Map.Entry<String, Integer>) iter.next();
                Object val = entry.getValue();
                Object key = entry.getKey();
                LogUtil.print("group_key:" + key.toString() + "------group_val:"
                        + val.toString());
            }
        }
    };

    private long exitTime = 0;

    /**
     * Two menu items: settings, and closing the app (with the same upload warning as Back).
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, Menu.FIRST + 1, 1, "进入设置");
        menu.add(Menu.NONE, Menu.FIRST + 2, 2, "关闭应用");
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case Menu.FIRST + 1:
                actionConfigPage();
                break;
            case Menu.FIRST + 2:
                if (Global.isUploadLocalPhoto > 0) {
                    showLocalPhotoIngAlert();
                } else {
                    exitApp();
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * True between onPause and onResume; requests and handler messages skip list rebuilds while it
     * is set.
     */
    private boolean isActivityPause = false;

    /**
     * Tells the user they are back in a city last visited at placeTime; "before photos" opens the
     * photos taken between createDate and updateDate there.
     */
    public void showRebackCityAlter(final long placeTime, final String place, final long createDate, final long updateDate) {
        final View alertView = LayoutInflater.from(this).inflate(R.layout.rebackcity_alert_layout, null);
        Button ok_btn = (Button) alertView.findViewById(R.id.okBtn);
        ok_btn.getLayoutParams().width = LayoutParamUtils.getViewWidth(140);
        ok_btn.getLayoutParams().height = LayoutParamUtils.getViewHeight(70);
        ok_btn.invalidate();

        TextView alertPlaceTime = (TextView) alertView.findViewById(R.id.alertPlaceTime);
        alertPlaceTime.setText(getString(R.string.alertre_rebackplacetime, place, TimeUtil.getDateTime(placeTime)));

        TextView alertPlace = (TextView) alertView.findViewById(R.id.alertPlace);
        alertPlace.setText(getString(R.string.alertre_rebackplace, place));
        final AlertDialog alertDialog = new AlertDialog.Builder(this).show();
        alertDialog.setContentView(alertView);
        ok_btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        TextView beforphoto = (TextView) alertView.findViewById(R.id.beforphoto);
        beforphoto.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                Intent intent = new Intent(MyPhotoHomeActivity.this,
                        PhotoListByDateFragmentActivity.class);
                intent.putExtra("otherid", "");
                intent.putExtra("titlePlace", place);
                intent.putExtra("end_time", updateDate);
                intent.putExtra("min_time", createDate);
                startActivity(intent);
            }
        });
    }

    /**
     * Tells the user a new footprint city was added, with the city count shown in the title and in
     * the text.
     */
    public void showAddCityAlter(String placeNum, String place) {
        final View alertView = LayoutInflater.from(this).inflate(R.layout.addfootcity_alert_layout, null);
        Button ok_btn = (Button) alertView.findViewById(R.id.okBtn);
        ok_btn.getLayoutParams().width = LayoutParamUtils.getViewWidth(140);
        ok_btn.getLayoutParams().height = LayoutParamUtils.getViewHeight(70);
        ok_btn.invalidate();

        TextView alertPlaceNum = (TextView) alertView.findViewById(R.id.alertPlaceNum);
        alertPlaceNum.setText(getString(R.string.alertre_comeplacenum, placeNum));

        TextView alertPlace = (TextView) alertView.findViewById(R.id.alertPlace);
        alertPlace.setText(getString(R.string.alertre_comeplace, place));

        TextView placeNumTitle = (TextView) alertView.findViewById(R.id.placeNumTitle);
        placeNumTitle.setText(placeNum);

        final AlertDialog alertDialog = new AlertDialog.Builder(this).show();
        alertDialog.setContentView(alertView);
        ok_btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

    }

    /**
     * Called after opening the upload screen: once paging has loaded more than page 1, this screen
     * finishes instead of staying behind it.
     */
    public void executeHomeIsOrClose() {
        if (curShowPage > 1) {
            LogUtil.print("curShowPage > 1 page activity finish");
            finish();
        }
    }
}
