/*
 * Shows the signed-in user's home timeline: a header row with the profile and frequent contacts,
 * then a two-column list of photos grouped by day. Cached JSON is shown first. Server requests run
 * in AsyncTasks and threads and post their results to the main-thread handler, which rebuilds the
 * columns with getResetPhotoList and refreshes the adapter. After a rebuild, a delayed server sync
 * may run; it comes back through REFRESH_PHOTOLIST until the server JSON stops changing. Receivers
 * registered in onStart and removed in onStop reload data after uploads, deletions and
 * notifications, and a step counter in Global walks new users through the guide overlays.
 */
package com.pelrotix.apps.ui.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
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
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrotix.apps.adapter.HomeFriendsGridAdapter;
import com.pelrotix.apps.base.Constants;
import com.pelrotix.apps.base.Global;
import com.pelrotix.apps.base.LvPhotoApplication;
import com.pelrotix.apps.base.NewMessageService;
import com.pelrotix.apps.bean.FriendsUsersVO;
import com.pelrotix.apps.bean.HomePageVO;
import com.pelrotix.apps.bean.MapInfoVO;
import com.pelrotix.apps.bean.NoUploadPhotoTableVO;
import com.pelrotix.apps.bean.PhotosVO;
import com.pelrotix.apps.bean.photoListVO;
import com.pelrotix.apps.bean.photoVO;
import com.pelrotix.apps.provider.NoUploadPhotoDB;
import com.pelrotix.apps.provider.TimeLineHomeDB;
import com.pelrotix.apps.ui.activity.fragment.NewEveryOneFragment;
import com.pelrotix.apps.ui.listener.GoogleLocationLinstener;
import com.pelrotix.apps.ui.view.BtnImageView;
import com.pelrotix.apps.ui.view.CustomImageView;
import com.pelrotix.apps.ui.view.CustomTextView;
import com.pelrotix.apps.ui.view.CustomeHomeLineBottomLayout;
import com.pelrotix.apps.ui.view.MyGridView;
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
import com.pelrotix.apps.utils.MapUtil;
import com.pelrotix.apps.utils.PreferenceUtil;
import com.pelrotix.apps.utils.StringUtil;
import com.pelrotix.apps.utils.TimeUtil;
import com.pelrotix.apps.utils.WebImageBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.androidpn.client.ServiceManager;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 主页
 * 
 */
public class TimeLineLimitHomeActivity extends Activity{
	/**
	 * create_date of the photo visited just before, in getResetPhotoList; each photo is compared
	 * with it to detect a change of day. It starts at 0 for every rebuild.
	 */
	private long preGroupTime=0L;
	/**
	 * Keeps rows to two photos. 0 and 2 mean the last row of the left or right column holds one
	 * photo, so the next same-day photo joins it. -1 and 1 mean that row is full, so the next
	 * same-day photo opens a new row in the same column.
	 */
	private int preAddColumn=-1;//上一次添加的列 左列：-1/0，右列：1/2
	
	/**
	 * Photos still waiting to upload. requestHome sends an empty list instead of null when the
	 * server returns none and this list is not empty, and insertNoUploadToServerList puts these
	 * photos in front of a list.
	 */
	private List<photoVO> nouploadList;//未上传的照片
	/**
	 * Set by getResetPhotoList when the photos span five or more days. The handler uses it to show
	 * or hide the bottomView footer.
	 */
	private boolean isBottomPhotoLayout=false;//是否显示底部布局
	private adapter adapter_2;
	private Context mContext;
	private boolean isNewUserReg=false;
	private GoogleLocationLinstener mLocation;
	private TimeLineHomeDB db;
	/**
	 * Sent as screenItems in both the requestHome call and the delayed sync call to userPhotos.
	 */
	private int page_count=40;

	private NoUploadPhotoDB nouploaddb;
	/**
	 * Directory taken from the application. checkNouploadDBandCommpress matches no-upload row
	 * names against the file names in it.
	 */
	private String compressPath = null;
	
	  private List<NameValuePair> params;
	  private MapUtil maputil;
	  private MapInfoVO vo;
	private int width;
	private ImageDownloader picImgDown;

	private HomeFriendsGridAdapter friendsadapter;

	private ListView listview;
	
	private Button dynamicBtn;
	private Button messageBtn;
	private Button cameraBtn;
	
	/**
	 * 一栏显示3个元素的宽度
	 */
	private int topWidth;
	/**
	 * 左右边距
	 */
	private int topLeftRightWidth;
	/**
	 * 常联系人网格每格的宽度
	 */
	private int gridviewWidth;
	/**
	 * Photo-list JSON last read from local storage by parsePhtosJsonThread. It stays null until
	 * that thread has run, and initList starts requestHome only while it is empty.
	 */
	private String cachePhotoListJson;
	
	/**
	 * Side of every square photo cell and height of each day header. Four cells plus three margins
	 * fill the screen width, as computed in onCreate.
	 */
	private int middleImageWidth;
	private String account;

	private SharedPreferences shareHistory;
	private Button caremaBtnMeng = null;//拍照
	private Button takepicbtn;//拍照上传头像
	private Button uploadpicbtn;//相册选取
	private Button jumpit;//跳过
	private LinearLayout home_mengceng_help_takepic;//拍照引导
	private LinearLayout home_mengceng_help_takehead;//上传头像引导
	private Animation alphaOut;
	private Animation alphaIn;
	private Button takepicjumpit;//跳过
	private FrameLayout all_frame;
	private FrameLayout homemengceng_help_takepic_top;
	private LinearLayout homemengceng_help_takepic_bottom;
	private FrameLayout homemengceng_help_bottom_left;
	private FrameLayout homemengceng_help_bottom_right;	
	private ImageDownloader iconImgDown;
	private WebImageBuilder webImg = null;
	private String photoName = null;//拍照文件名称
	private String photoPath = null;//拍照文件路径
	/**
	 * MediaStore row created just before the camera is launched. It is static, so every instance
	 * of this activity in the process shares it. getPhotoInfoByCamera reads the finished photo's
	 * name and path from it.
	 */
	private static Uri photoUri;
	private Uri cameraUri;
	/**
	 * Count of frequent contacts from the user info. The contact grid is requested and shown only
	 * when it is six or more.
	 */
	private int ofenContactNum = 0;// 常联系人的数量
	private boolean isNewUserAddFriends = false;
	private boolean isNewUserUploadphoto = false;
	private boolean bindAlert = false;//是否显示绑定帐号提示
	private boolean isSkipCamera = false;// 是否跳过拍照
	/**
	 * Request codes for startActivityForResult, handled in onActivityResult. Each must differ from
	 * the others, or results would go to the wrong branch.
	 */
	private static final int PHOTOTake = 1001;
	private static final int PHOTOCUT = 1002;
	private static final int LOCALTAKE = 1003;
	private static final int CameraPhoto = 1004;
	private static final int DelPhoto= 1005;//详情图片删除后返回
	private static final int BeginnersGuideAddFriendActivityDialog= 1006;
	private static final int UploadResult= 1007;//上传成功后返回
	private String headurl = null;
	private String icon_name;
	private String action=null;//密码找回成功后跳转过来	
	
	/**
	 * Message codes for the handler. They share one space with the literal codes 18, 68, 69 and 70
	 * used in the switch, so a new code must avoid all of them.
	 */
	private static final int REFRESH_LOCALPHOTO=3;
	private static final int REFRESH_PHOTOLIST=4;//重新获取照片数据
	private static final int UserPhotosForDays=5;
	
	private CustomeHomeLineBottomLayout timeLineBottom;
	
	/**
	 * Left column rows, rebuilt by getResetPhotoList. List row n shows leftListVO[n-1] beside
	 * rightListVO[n-1], so both columns move down one row at a time.
	 */
	private List<photoListVO> leftListVO;//左边列表
	private List<photoListVO> rightListVO;//右边列表
	/**
	 * Row objects picked for the row being bound in getView. They are replaced with empty objects
	 * at the start of each row, so a column shorter than the row index draws nothing.
	 */
	private photoListVO tmpLeftVO;
	private photoListVO tmpRightVO;
	private DisplayMetrics dm = null;
	private Button red_message_btn;
    /**
     * 是否删除过照片
     */
	private boolean isDelphotoFlag = false;
	
	/**
	 *定位存bean
	 */
	photoListVO points = null;
	/**
	 * Replaced by the cached JSON in initCache and by each requestUserInfo response. Row 0 in
	 * getView reads it to draw the profile header.
	 */
	private HomePageVO userInfoVO = new HomePageVO();
	private List<NameValuePair> infopams = null;
	private List<NameValuePair> pams = null;
	private FriendsUsersVO frinedsVO = new FriendsUsersVO();// 常联系人列表
	/**
	 * Index of the current day's header in leftListVO. Same-day photos add their counts and places
	 * to that header entry.
	 */
	private int timeLeftIndex=0;//左侧当天头部所在位置
	private int timeRightIndex=0;//右侧当天头部所在位置
	
	private static final int NOTIFYDATA_SETCHANGED=6;
	//上传头像成功
	private static final int UploadHeadSuccess=74; 
	// 显示帮助用户按钮
	private static final int SHOW_USER_CONTROL_HELP = 71;
	//刷新列表
	private static final int REFRESH_USERINFO=96;
	private static final int REFRESH_DELLOCALPHOTO=97;

	/**
	 * Created without a Looper argument, so it binds to the thread that builds the activity, which
	 * is the main thread. The AsyncTasks and threads below post here so that views are changed
	 * only on that thread. Returning false also lets Handler's own handleMessage run, and that
	 * does nothing by default.
	 */
	Handler handler=new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH_LOCALPHOTO:
				  // Only forwards to REFRESH_USERINFO, which redraws the list.
				  handler.sendEmptyMessage(REFRESH_USERINFO);
				break;
			case REFRESH_PHOTOLIST:
				// Rereads the cached photo JSON on a worker thread. The result comes back as
				// NOTIFYDATA_SETCHANGED.
				parsePhtosJsonThread();
				break;
			case NOTIFYDATA_SETCHANGED:
				// msg.obj is a photo list or null. Null leaves only the header row.
				mList.clear();
				if ((List<photoVO>)msg.obj!=null) {
					// getResetPhotoList returns whichever column list is longer, and only its size
					// matters here, because it sets how many rows getCount reports. Example: with
					// left at 3 entries and right at 2, three rows follow the header.
					mList.addAll(getResetPhotoList((List<photoVO>)msg.obj));
				}
				// The header must be added after addAll, so that index 0 is the null entry that
				// getView draws as the profile row.
				mList.add(0, null);//第一行为用户信息头部
				if (!isBottomPhotoLayout && bottomView != null) {
				    bottomView.setVisibility(View.GONE);
				}else if (bottomView != null) {
					bottomView.setVisibility(View.VISIBLE);
				}
				adapter_2.notifyDataSetChanged();
				// The server sync runs only when no multi-upload group is pending, no deletion is
				// awaiting its broadcast, and BussinessUtil.checkHomeInCachePhoto is false. The
				// sync's REFRESH_PHOTOLIST leads back here, and the loop ends once
				// checkServerUserPhotosJson sees the same JSON as last time.
				if (Global.multiUploadGroupNumMap.size() <= 0 && !isDelphotoFlag && !BussinessUtil.checkHomeInCachePhoto()) {
	    		  new updateServerForUserPhotos().start();
	    	    }
				break;
			case 18://关闭拍照引导层
				// Sleeps three seconds on the handler's thread before fading the guide out. The
				// close is then saved against the current user id.
				try {
					Thread.sleep(3000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				home_mengceng_help_takepic.startAnimation(alphaOut);
				home_mengceng_help_takepic.setVisibility(View.INVISIBLE);
				PreferenceUtil.saveHomeHelpIsClose(TimeLineLimitHomeActivity.this, Global.userInfo.userid);
				break;
			case 68:{//绑定帐号成功提示
				// account comes from the launching intent's extras. The dialog is posted from
				// onCreate only when bindAlert was set.
				AlertDialog.Builder builder = new AlertDialog.Builder(TimeLineLimitHomeActivity.this);
				builder.setMessage("绑定成功 下次可以使用 " +account+" 登录到拍秀");
				builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.create().show();
				break;
			}
			case 69:{//用户登录信息被更改
				// Posted by requestHome after five failures in a row. It clears the saved user,
				// finishes this activity and opens LogoActivity with isReturnLogo set and
				// CLEAR_TOP.
				GlobalUtil.shortToast(TimeLineLimitHomeActivity.this, "用户登录信息被更改 请重新登录!");
				BussinessUtil.offUserInfo();
				Intent intent = new Intent(TimeLineLimitHomeActivity.this, LogoActivity.class);
				intent.putExtra("isReturnLogo", true);
				finish();
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			    startActivity(intent);
				break;
			}
			case 70://找回密码后提示设置密码
				// Posted 100 ms after every onCreate, but it acts only when the intent action was
				// findPwd. Both the in-memory password and the stored one are blanked before the
				// user is asked to set a new one.
				if ("findPwd".equals(action)) {
					Global.userInfo.password="";
					BussinessUtil.setUserSharePreferences("pwd", "");
					showSettingPwd();
				}
				break;
			case SHOW_USER_CONTROL_HELP:
				showHelpControl();
			  break;
			case UploadHeadSuccess:
	    	   // Sleeps one second on the handler's thread, then reports success and points the
	    	   // header at the new local head path. The toast does not wait for uploadHeadThread
	    	   // to finish, and showHelpControl then moves the guide on.
	    	   try {
				Thread.sleep(1000);
				GlobalUtil.shortToast(mContext,
						"上传成功!");
				userInfoVO.user.icon=headurl;
				handler.sendEmptyMessage(REFRESH_USERINFO);
				showHelpControl();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
				break;
			case NEWMESSAGE_NUM_EVENT:
				// Global.message_num drives the red badge. A count of zero or less hides it.
				if (Global.message_num > 0) {
					red_message_btn.setText(String.valueOf(Global.message_num));
					red_message_btn.setVisibility(View.VISIBLE);
					// A new listener is attached on every event. Each listener opens the message
					// screen.
					red_message_btn.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							IntentUtils.jump2Home(mContext, IntentUtils.Type.MESSAGE);
						}
					});

				}else{
					red_message_btn.setVisibility(View.GONE);
				}
				break;
			case REFRESH_USERINFO:
				// The footer is hidden only when fewer than five days are shown and the list has
				// more than one footer view.
				if (!isBottomPhotoLayout && listview.getFooterViewsCount()>1) {
					bottomView.setVisibility(View.GONE);
				}
				adapter_2.notifyDataSetChanged();
				break;
			case REFRESH_DELLOCALPHOTO:
				// Empties the pending list and removes no-upload rows whose compressed file is
				// gone. initList then builds a new adapter and requests fresh data.
				nouploadList = new ArrayList<photoVO>();
				checkNouploadDBandCommpress(Global.userInfo.userid);
				initList();
				break;
			default:
				break;
			}
			return false;
		}
	});
	//新消息数量
	protected static final int NEWMESSAGE_NUM_EVENT = 85;
	private LinearLayout bottomView;
	private boolean isToUploadPhoto=false;
	/**
	 * Fired when all photos have uploaded. It reloads the header info from the server as well as
	 * the photo list.
	 */
	public BroadcastReceiver ReceiverSuccessUpload = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			LogUtil.print("接收所有照片完成广播!");
			new requestUserInfo().execute();
			// REFRESH_PHOTOLIST reloads the home list from the local cache.
			handler.sendEmptyMessage(REFRESH_PHOTOLIST);
		}
	};
	/**
	 * Clears the isDelphotoFlag set by the DelPhoto result, so the next rebuild may sync with the
	 * server again.
	 */
	public BroadcastReceiver ReceiverSuccessDel = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			LogUtil.print("接收删除成功广播!");
			Toast.makeText(getApplicationContext(), "删除成功!",Toast.LENGTH_LONG).show();
			new requestUserInfo().execute();
			isDelphotoFlag = false;
			handler.sendEmptyMessage(REFRESH_PHOTOLIST);
		}
	};
	/**
	 * Pushed notifications only refresh the unread badge.
	 */
	public BroadcastReceiver ReceiverSuccessNotification = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			handler.sendEmptyMessage(NEWMESSAGE_NUM_EVENT);
		}
	};
	/**
	 * Only logs the remaining count of each pending upload group. It changes no state.
	 */
	public BroadcastReceiver ReceiverLocalPhotoSuccessUpload = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			LogUtil.print("接收到本地相册每张上传成功广播");
			Iterator iter = Global.multiUploadGroupNumMap.entrySet().iterator(); 
			while (iter.hasNext()) { 
			    Map.Entry entry = (Map.Entry) iter.next(); 
			    Object key = entry.getKey(); 
			    Object val = entry.getValue(); 
			    LogUtil.print("group_key:"+key.toString()+"------group_val:"+val.toString());		    
			}
		}
	};
	
	/**
	 * Passed unchanged to NewMessageService by NewMessageListen.
	 */
	private int service_state = 0;
	/**
	 * Time of the last back press, used for the two-second double-press exit in onKeyDown.
	 */
	private long exitTime = 0L;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtil.print("主页 oncreate");
		setContentView(R.layout.home_timeline_limit_layout);
		// mList must exist before initCache adds the header entry, and compressPath must be set
		// before checkNouploadDBandCommpress lists its directory.
		mContext=this;
		db = new TimeLineHomeDB(this);
		nouploaddb = new NoUploadPhotoDB(this);
		webImg = new WebImageBuilder(this); 
		mList=new ArrayList<photoListVO>();
		mLocation=new GoogleLocationLinstener();
		compressPath = ((LvPhotoApplication)getApplication()).getCamera_photo_compress_path();
		checkNouploadDBandCommpress(Global.userInfo.userid);
		BussinessUtil.saveSrceenWidth(this);
		
		// Every extra is optional. Missing booleans read as false and missing strings as null.
		if (getIntent().getExtras()!=null) {
			isNewUserReg=getIntent().getBooleanExtra("isNewUserReg", false);
			account = getIntent().getExtras().getString("account");
			bindAlert = getIntent().getExtras().getBoolean("bindAlert");
			action = getIntent().getExtras().getString("action");
			isNewUserAddFriends = getIntent().getExtras().getBoolean("isNewUserAddFriends");
			isNewUserUploadphoto = getIntent().getExtras().getBoolean("isNewUserUploadphoto");
		}
		
		// Starts the push-notification service for the current user id.
		notification();
		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		width = dm.widthPixels;
			
		// Example: on a 720 px wide screen where 16 dp becomes 32 px, topWidth = 688/3 = 229,
		// gridviewWidth = 688/6 = 114 and middleImageWidth = (720-96)/4 = 156.
		topLeftRightWidth=LayoutParamUtils.dip2px(16);
		topWidth=(width-topLeftRightWidth)/3;
		gridviewWidth=(width-topLeftRightWidth)/6;
		middleImageWidth=(width-topLeftRightWidth*3)/4;
		
		listview=(ListView) findViewById(R.id.listview);
		listview.setDividerHeight(0);
		// A new registration starts without the full background. changeDrawLineFooterView sets it
		// once the guide reaches the photo step.
		if(!isNewUserReg)
			listview.setBackgroundResource(R.drawable.timeling_full);
		// Runs before initCache. newUserStepDrawLayout, called from here, reads cameraBtn, so the
		// bottom buttons must be bound first.
		initBottomLayout();
		
		// Fills mList with the header entry and attaches the footer before initList sets the
		// adapter.
		initCache();
		
		initList();
		// New users who arrive from the add-friends or upload step resume the guide after 100 ms.
		if (isNewUserAddFriends || isNewUserUploadphoto) {
			handler.sendEmptyMessageDelayed(SHOW_USER_CONTROL_HELP, 100);
		}
		handler.sendEmptyMessageDelayed(70, 100);
		if (bindAlert) {
			handler.sendEmptyMessageDelayed(68, 100);
		}
	}
	
	/**
	 * Restores the header from cached JSON, then attaches a footer: a guide footer plus a delayed
	 * welcome photo after a new registration, and bottomView otherwise. A parse failure in either
	 * cached JSON returns early, before bottomView is inflated and before any footer is added.
	 */
	private void initCache() {
		nouploadList = new ArrayList<photoVO>();
		mList.add(0, null);//第一行为用户信息头部
		// Reads back the rows this class writes with type 2 in fillFriendsData and type 1 in
		// requestUserInfo for the same user id.
		String friendsJson = db.query(Global.userInfo.userid, 2);
		String userInfoJson = db.query(Global.userInfo.userid, 1);
		if (!TextUtils.isEmpty(userInfoJson)) {
			try {
				userInfoVO = GsonUtils.fromJson(userInfoJson, HomePageVO.class);
			} catch (Exception e1) {
				return;
			}
			if (userInfoVO!=null&& userInfoVO.user!=null) {
				ofenContactNum = userInfoVO.user.contactsnum;
			}
			// Cached friends are used only at six or more frequent contacts, the same limit
			// getView checks before showing the grid.
			if (ofenContactNum >= 6&&!TextUtils.isEmpty(friendsJson)) {
				try {
					frinedsVO = GsonUtils.fromJson(friendsJson, FriendsUsersVO.class);
				} catch (Exception e1) {
					return;
				}
				friendsadapter = new HomeFriendsGridAdapter(
						this, frinedsVO.users,gridviewWidth);
			}
		}
		bottomView = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.home_listview_bottom, null);
		LinearLayout userPhotoLayout=(LinearLayout) bottomView.findViewById(R.id.userPhotoLayout);
		// The footer's photo row opens the same screen as the header's photo button.
		userPhotoLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				IntentUtils.jump2SelfReCall(mContext);
			}
		});
		if (isNewUserReg) {
			timeLineBottom = new CustomeHomeLineBottomLayout(mContext);
			listview.addFooterView(timeLineBottom);
			final photoVO pvo = new photoVO();
			// Id -1 marks the welcome photo. getResetPhotoList leaves it out of the day counts,
			// and getView draws a built-in image for the name /welcome.jpg.
			pvo.setId("-1");// 服务器数据库id
			pvo.setCreate_date(System.currentTimeMillis() / 1000);
			pvo.setPlace(Global.curAddress);
			pvo.setName("/welcome.jpg");
			
			// 父级包裹
			final List<photoVO> plist = new ArrayList<photoVO>();
			plist.add(pvo);
			
			// 图片内部
			photoListVO photoItem = new photoListVO();
			photoItem.photoList = new ArrayList<photoVO>();
			photoItem.photoList.add(pvo);
			// Cleared at once, so buttons guarded by isNewUserReg work from this point, even
			// though the welcome photo appears three seconds later.
			isNewUserReg = false;
			handler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					//显示欢迎图片
					mList.addAll(getResetPhotoList(plist));
					// The welcome rows are appended after the header entry already in mList.
					// REFRESH_USERINFO redraws the list, and the guide starts 100 ms later.
					handler.sendEmptyMessage(REFRESH_USERINFO);
					handler.sendEmptyMessageDelayed(SHOW_USER_CONTROL_HELP, 100);			
					
				}
			}, 3000);
		}else{
			listview.addFooterView(bottomView);
		}
	}

	/**
	 * Each call creates a new adapter, and with it new image downloaders. During onCreate,
	 * cachePhotoListJson is still null because only parsePhtosJsonThread sets it, so the home
	 * request always starts there.
	 */
	private void initList() {
		new requestUserInfo().execute();
		adapter_2 = new adapter(this);
		listview.setAdapter(adapter_2);
		if (TextUtils.isEmpty(cachePhotoListJson)) {
			new requestHome().execute();
		}
	}
	
	 /**
	 * 验证服务获取的JSON数据 与之前用的JSON一致不做页面的操作
	 * @param json
	 */
	public  boolean checkServerUserPhotosJson(String json){
		  boolean isSame =false;
		   if (!TextUtils.isEmpty(json)&&json.equals(Global.userPhotosJson)) {
			   LogUtil.print("请求的两次 JSON 串 一致 不做任何操作");
			   isSame = true;
		   }else{
			   isSame = false;
			   Global.userPhotosJson = json;
		   }
		   return isSame;
	  }
	 
	 /**
	  * Keeps only photos with albumid of 0 or less for the map screen, and also stores the result
	  * in points. The list passed in is not changed.
	  */
	 protected photoListVO removeAlbumPhoto(List<photoVO> list){
		  points = new photoListVO();
		 List<photoVO> p=new ArrayList<photoVO>();		 
		 for(int i=0;i<list.size();i++){
			 if(list.get(i).albumid<=0){
				p.add(list.get(i));
			}
		 }
		 points.photoList = p;
		 LogUtil.print("vlist :"+ points.photoList.size());
		return points;
	 }
	
	/**
	 * Builds the day header text as week, place and count. Example: places "ABCDEF" with 7 photos
	 * gives week + " ABCD... 7张".
	 */
	private String getPlaceStr(photoListVO vo){
		String week="";
		String place="";
		String photo_num=vo.photonums+"";
		
		if(!TextUtils.isEmpty(vo.time)){
			week = TimeUtil.getWeekTime(Long.parseLong(vo.time));
		}
		
		if(!TextUtils.isEmpty(vo.places)){
			
			 place=StringUtil.repeatPlace(vo.places);
			 // Places longer than five characters are cut to four characters plus an ellipsis.
			 if (place.length()>5) {
				place=place.substring(0, 4)+"...";
			}
		}
		// photo_num comes from string concatenation, so it is never empty and the count suffix is
		// always added.
		if(!TextUtils.isEmpty(photo_num)){
			photo_num += "张";
		}
			
		return week+" "+place+" "+photo_num;
	}
	
	/**
	 * 处理拍秀图片 分离成两栏数据
	 */
	private synchronized List<photoListVO> getResetPhotoList(List<photoVO> list){
		// All column state is reset before each run. Each call replaces leftListVO and rightListVO,
		// so it runs only on the main thread, where getView reads them.
		timeLeftIndex=0;
		timeRightIndex=0;
		preGroupTime=0L;
		preAddColumn=-1;
		
		leftListVO=new ArrayList<photoListVO>();
		rightListVO=new ArrayList<photoListVO>();
		int daysNumber=0;//天数
		// Walks the photos in list order, building the two columns. Example: photos A, B and C on
		// day 1 and D on day 2 give left = [header1, (A,B), (C)] and right = [header2, (D)]. So
		// row 1 shows both headers, row 2 shows A,B beside D, and row 3 shows C beside nothing.
		for (int i = 0; i < list.size(); i++) {
			long curTime = list.get(i).create_date;
				// Only neighbouring photos are compared, so two runs of the same day split by
				// another day form two separate groups.
				if (!TimeUtil.checkSameDay(preGroupTime, curTime)) {
					daysNumber++;
		
					// Five or more day groups turn the footer on. The sixth new day stops the
					// loop, so at most five days are laid out. Example: photos across seven days
					// leave days six and seven out, and isBottomPhotoLayout is true.
					if (daysNumber >= 5) {
						isBottomPhotoLayout=true;
					}else{
						isBottomPhotoLayout=false;
					}
					
					if (daysNumber > 5) {
						break;
					}
				photoListVO itemTime=new photoListVO();
				photoListVO itemPhoto=new photoListVO();
				itemTime.isHead=true;
				itemTime.time= curTime+"";
				itemTime.place = list.get(i).place;
				List<photoVO> tmpList=new ArrayList<photoVO>();

				tmpList.add(list.get(i));
				itemPhoto.setPhotoList(tmpList);
				//头部年月日数据处理
				if (!"-1".equals(list.get(i).id)) {
					if(list.get(i).arrNum!=0){
						itemTime.albumnums +=list.get(i).arrNum;
					}else{
						itemTime.uploadnums++;
						List<photoVO> photoList = new ArrayList<photoVO>();
						photoList.add(list.get(i));
						List<photoVO> volist = new ArrayList<photoVO>();
					    volist.add(list.get(i));
					    timeMap.put(TimeUtil.getGroupTime(curTime), volist);
					}
				}//过滤欢迎图片
				itemTime.photonums= itemTime.albumnums+itemTime.uploadnums;
				//插入一列并且将本列第一个照片数据插入其中 顺便处理地址显示
				if (leftListVO.size()<=rightListVO.size()) {
					leftListVO.add(itemTime);
					leftListVO.add(itemPhoto);
					timeLeftIndex = leftListVO.size()-2;
					photoListVO vo = leftListVO.get(timeLeftIndex);
					// The day's place text starts with the first photo's place followed by a
					// space, or as empty when that photo has no place.
					vo.places=TextUtils.isEmpty(itemTime.place)?"":itemTime.place+" ";
					preAddColumn=0;
				}else{
					rightListVO.add(itemTime);
					rightListVO.add(itemPhoto);
					timeRightIndex = rightListVO.size()-2;
					photoListVO vo = rightListVO.get(timeRightIndex);
		            vo.places=TextUtils.isEmpty(itemTime.place)?"":itemTime.place+" ";
		            preAddColumn=2;
				}
				
			}else{
				photoListVO itemPhoto=new photoListVO();
				List<photoVO> tmpList=new ArrayList<photoVO>();
				tmpList.add(list.get(i));
				// Every same-day photo, grouped or not, is added under its day key, so the map
				// view can later pick the single photos out.
				final String	timeKey = TimeUtil.getGroupTime(list.get(i).create_date);
				 timeMap.put(timeKey, putTimeMapPhotoVO(timeKey,
						 list.get(i)));
				
				itemPhoto.setPhotoList(tmpList);

				//同一天的照片按上一次添加的列继续添加
				switch (preAddColumn) {
				// Example in the left column: a new day leaves state 0, the next photo joins that
				// row and sets -1, and the one after opens a new row and sets 0 again. Cases 1 and
				// 2 do the same for the right column.
				case -1:
					leftListVO.add(itemPhoto);
					//组照片累加组内数量，否则单张计数
					if(list.get(i).arrNum!=0){
						leftListVO.get(timeLeftIndex).albumnums+=list.get(i).arrNum;
					}else{
						leftListVO.get(timeLeftIndex).uploadnums++;
					}
					leftListVO.get(timeLeftIndex).photonums=leftListVO.get(timeLeftIndex).albumnums+leftListVO.get(timeLeftIndex).uploadnums;
				    //处理地址
					if (TextUtils.isEmpty(list.get(i).albumuuid)) {
						if (!TextUtils.isEmpty(list.get(i).place)) {
							leftListVO.get(timeLeftIndex).places +=list.get(i).place+" ";
						}
					}
					
					preAddColumn=0;
					break;
				case 0:
					// The size check covers a left column with no rows yet. After a new day in the
					// left column, it already holds at least two entries.
					if (leftListVO.size() >1) {//第一个数据是年月日头部
					 leftListVO.get(leftListVO.size()-1).getPhotoList().add(
							list.get(i));
					preAddColumn=-1;
					//组照片累加组内数量，否则单张计数
					if(list.get(i).arrNum!=0){
						leftListVO.get(timeLeftIndex).albumnums+=list.get(i).arrNum;
					}else{
						leftListVO.get(timeLeftIndex).uploadnums++;
					}
					leftListVO.get(timeLeftIndex).photonums=leftListVO.get(timeLeftIndex).albumnums+leftListVO.get(timeLeftIndex).uploadnums;
				    //处理地址
					if (TextUtils.isEmpty(list.get(i).albumuuid)) {
						if (!TextUtils.isEmpty(list.get(i).place)) {
							leftListVO.get(timeLeftIndex).places +=list.get(i).place+" ";
						}
					}
				}
					break;
				case 1:
					rightListVO.add(itemPhoto);
					preAddColumn=2;
					if(list.get(i).arrNum!=0){
						rightListVO.get(timeRightIndex).albumnums+=list.get(i).arrNum;
					}else{
						rightListVO.get(timeRightIndex).uploadnums++;
					}
					rightListVO.get(timeRightIndex).photonums=rightListVO.get(timeRightIndex).albumnums+rightListVO.get(timeRightIndex).uploadnums;
			    	if (TextUtils.isEmpty(list.get(i).albumuuid)) {
						if (!TextUtils.isEmpty(list.get(i).place)) {
							rightListVO.get(timeRightIndex).places +=list.get(i).place+" ";
						}
					}
					
					break;
				case 2:
					if (rightListVO.size()>1) {
					rightListVO.get(rightListVO.size()-1).getPhotoList().add(
							list.get(i));
					preAddColumn=1;
					if(list.get(i).arrNum!=0){
						rightListVO.get(timeRightIndex).albumnums+=list.get(i).arrNum;
					}else{
						rightListVO.get(timeRightIndex).uploadnums++;
					}
					rightListVO.get(timeRightIndex).photonums=rightListVO.get(timeRightIndex).albumnums+rightListVO.get(timeRightIndex).uploadnums;
			    	if (TextUtils.isEmpty(list.get(i).albumuuid)) {
						if (!TextUtils.isEmpty(list.get(i).place)) {
							rightListVO.get(timeRightIndex).places +=list.get(i).place+" ";
						}
					}
					}
					break;
				}
			}
			preGroupTime = curTime;
		}
		LogUtil.print("isBottomPhotoLayout------"+isBottomPhotoLayout);
	    // Only the size of the returned list is used by the caller. The column lists themselves
	    // are read through the fields.
	    return leftListVO.size()>=rightListVO.size()?leftListVO:rightListVO;

	}
	  
	 
	 /**
	  * 未上传的 于服务器重新合成数据
	  * @param list
	  */
	 private void insertNoUploadToServerList(List<photoVO> list){
		 // Adds the pending photos in front of list and keeps their order, by inserting at index 0
		 // from the last one backwards. Example: pending [x, y] and list [a] give [x, y, a].
		 if (nouploadList!=null&&nouploadList.size()>0) {
			 for (int i = nouploadList.size()-1; i >=0; i--) {
				 list.add(0,nouploadList.get(i));
			}
		 }	 
	 }
	
	//同一天的照片
	 private Map<String, List<photoVO>> timeMap = new HashMap<String, List<photoVO>>();
	 /**
	  * Adds vo to the list under key, creating the list on first use, and returns that list so the
	  * caller's put leaves the map unchanged.
	  */
	 private List<photoVO> putTimeMapPhotoVO(String key, photoVO vo) {
		if (timeMap.get(key) != null) {
			timeMap.get(key).add(vo);
		} else {
			List<photoVO> volist = new ArrayList<photoVO>();
			volist.add(vo);
			timeMap.put(key, volist);
		}
		return timeMap.get(key);
	}
	 
	/**
	 * 底部按钮控件初始化  增加了快速入门后 增加了内部的一些方法操作
	 */
	private void initBottomLayout() {
		// Button sizes come from LayoutParamUtils rather than the layout file, so each view is
		// resized and invalidated here.
		red_message_btn = (Button)findViewById(R.id.red_message_btn);
		red_message_btn.getLayoutParams().height = LayoutParamUtils.getMsgBtnHeight();
		red_message_btn.getLayoutParams().width = LayoutParamUtils.getMsgBtnWidth();
		red_message_btn.invalidate();
		messageBtn=(Button)findViewById(R.id.messageBtn);
		messageBtn.getLayoutParams().height=LayoutParamUtils.getDyMsgHeight();
		messageBtn.getLayoutParams().width=LayoutParamUtils.getDyMsgWidth();
		messageBtn.invalidate();
		messageBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Bottom buttons do nothing while isNewUserReg is still true.
				if (!isNewUserReg) {
					IntentUtils.jump2Home(mContext, IntentUtils.Type.MESSAGE);
				}
			}
		});
		
		cameraBtn=(Button) findViewById(R.id.cameraBtn);
		cameraBtn.getLayoutParams().height=LayoutParamUtils.getHomeBtnHeight();
		cameraBtn.getLayoutParams().width=LayoutParamUtils.getHomeBtnWidth();
		cameraBtn.invalidate();
		//拍照
		cameraBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
				if (!isNewUserReg) {
					// The camera opens when Global.isTipsGPSEnable is set or location is enabled,
					// and it ignores fast double clicks.
					if (Global.isTipsGPSEnable||DeviceUtil.checkLocationEnable(mContext)) {
					if (!BussinessUtil.isFastDoubleClick()) {
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					intent.putExtra("return-data", true);
					ContentValues values = new ContentValues();
					try {
						// An empty MediaStore row is inserted first, so the camera writes into it.
						// getPhotoInfoByCamera later reads that row through photoUri. A storage
						// that refuses the insert ends in a toast and no camera launch.
						photoUri = getContentResolver().insert(
								MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
						// 指定调用相机拍照后的照片存储的路径
						intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
						startActivityForResult(intent, CameraPhoto);
					} catch (UnsupportedOperationException e) {
						GlobalUtil.shortToast(TimeLineLimitHomeActivity.this, "请检查您的SD卡是否被其它设备占用 导致无法拍照");
					}
					}	
			   }
			}
				}
			});
		
		
		cameraBtn.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				if (!isNewUserReg) {
				// Long press opens the gallery picker in mode 1. The first time, a one-off tip is
				// shown first, tracked by tips_localphoto in the historyaccount preferences.
				shareHistory = getSharedPreferences("historyaccount",0);
				Global.multiUploadStateSaveVO = new NoUploadPhotoTableVO();
				Intent intent = new Intent(TimeLineLimitHomeActivity.this,PhotoGalleryActivity.class);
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
		
		dynamicBtn=(Button) findViewById(R.id.dynamicBtn);
		dynamicBtn.getLayoutParams().height=LayoutParamUtils.getDyMsgHeight();
		dynamicBtn.getLayoutParams().width=LayoutParamUtils.getDyMsgWidth();
		dynamicBtn.invalidate();
		dynamicBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (!isNewUserReg) {
					IntentUtils.jump2Home(mContext, IntentUtils.Type.DYNAMIC);
				}
			}
		});
		// The guide overlay fields are bound only here, so they stay null for users who are not
		// new. showHelpControl checks Global.isNewUser before touching them.
		if(Global.isNewUser)
			newUserStepDrawLayout();
	}

	
	/**
	 * 拍秀引导过程中  拍照 头像设置
	 */
	public void actionHelpCameraHeadImg() {
		// 调用相机
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The head photo goes to a time-stamped file under Global.defaultImgDir, with the marker
		// ih inserted by StringUtil. onActivityResult then crops the same path under PHOTOCUT.
		intent.putExtra("return-data", true);
		String timeFile = String.valueOf(TimeUtil.getdatetime());
		headurl = Global.defaultImgDir +"newuser_"+ timeFile + "_icon.jpg";
		File out = new File(StringUtil.insertTypeInToIconUrl(headurl,
				"ih"));
		Uri uri = Uri.fromFile(out); 
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);// 图片存储在规定的本地文件夹中
		startActivityForResult(intent, PHOTOTake);
	}

	/**
	 * 从相册里边选取图片 并裁剪
	 */
	protected void actionHelpFromGallery() {
		try {
			// Asks the picker for a 1:1 crop of 200 by 200 returned in the intent. Any failure to
			// launch is ignored silently, and the result arrives as LOCALTAKE.
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			intent.setType("image/*");
			// 表示剪裁后保存 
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
	 * 新用户快速入门 按步骤显示引导层
	 */
	public void showHelpControl() {
		// Moves the guide one step per call. Step 1 shows the head-photo guide, step 2 the camera
		// guide, step 3 opens the add-friend dialog, and step 4 sends a delayed tap. Each step
		// sets Global.newUserHelpStep to the next one. Step 0, or a user who is not new, only
		// hides the overlays or does nothing.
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
			changeDrawLineFooterView();
			Global.newUserHelpStep = 3;
		} else if (Global.isNewUser && Global.newUserHelpStep == 3) {
			home_mengceng_help_takehead.setVisibility(View.GONE);
			home_mengceng_help_takepic.setVisibility(View.GONE);
			home_mengceng_help_takepic.startAnimation(alphaOut);
			Intent intentHelp = new Intent(this, BeginnersGuideAddFriendActivityDialog.class);
			intentHelp.putExtra("isSkipCamera", isSkipCamera);
			startActivityForResult(intentHelp, BeginnersGuideAddFriendActivityDialog);
			overridePendingTransition(R.anim.my_scale_action, R.anim.my_alpha_action);
			Global.newUserHelpStep = 4;
		}else if (Global.isNewUser && Global.newUserHelpStep == 4) {
			listview.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					// A synthetic down and up pair, at points scaled by
					// LayoutParamUtils.getViewWidth, is sent through this activity's
					// dispatchTouchEvent one second after the call.
					MotionEvent ev = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, LayoutParamUtils.getViewWidth(533), LayoutParamUtils.getViewWidth(200), 0);
					dispatchTouchEvent(ev);
					ev = MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, LayoutParamUtils.getViewWidth(533), LayoutParamUtils.getViewWidth(200), 0);
					dispatchTouchEvent(ev);
				}
			}, 1000);
		}
	}
	
	
	/**
	 * 底部“快速入门完毕”变成跟随分隔线一并显示
	 */
	private void changeDrawLineFooterView(){
		// Removes the guide footer added in initCache and switches to the full background. The
		// adapter is then told to redraw.
		listview.removeFooterView(timeLineBottom);
		listview.setBackgroundResource(R.drawable.timeling_full);
		adapter_2.notifyDataSetChanged();
	}

	/**
	 * 快速入门  点亮层
	 */
	private void newUserStepDrawLayout() {
		home_mengceng_help_takehead=(LinearLayout) findViewById(R.id.home_mengceng_help_takehead);
		home_mengceng_help_takehead.setVisibility(View.GONE);
		// Empty click listeners here and below take the taps on the overlay pieces, so the views
		// underneath do not receive them.
		home_mengceng_help_takehead.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {}
	    });
		 caremaBtnMeng = (Button)findViewById(R.id.caremaBtnMeng);
		 caremaBtnMeng.getLayoutParams().height = LayoutParamUtils.getHomeBtnHeight();
		 caremaBtnMeng.getLayoutParams().width = LayoutParamUtils.getHomeBtnWidth();
		 caremaBtnMeng.invalidate();
		 caremaBtnMeng.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The overlay's camera button only forwards to the real cameraBtn, so both share
				// the same checks.
				cameraBtn.performClick();
			}
		});
		
		takepicbtn = (Button)findViewById(R.id.takepicbtn);
		takepicbtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				actionHelpCameraHeadImg();
			}
		});
		uploadpicbtn = (Button)findViewById(R.id.uploadpicbtn);
		uploadpicbtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				actionHelpFromGallery();
			}
		});
		jumpit = (Button)findViewById(R.id.jumpit);
		jumpit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Skipping the head photo jumps to step 2, the camera guide.
				Global.newUserHelpStep = 2;
				handler.sendEmptyMessage(SHOW_USER_CONTROL_HELP);
			}
		});
		
		
		home_mengceng_help_takepic = (LinearLayout)findViewById(R.id.home_mengceng_help_takepic);
		alphaOut = AnimationUtils.loadAnimation(this, R.anim.alpha_out);
		alphaOut.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {	
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {	
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// Global.mengceng_state returns to 0 only when the fade-out animation finishes.
				Global.mengceng_state = 0;
			}
		});// 渐隐渐现效果展示 透明层
		alphaIn = AnimationUtils.loadAnimation(this, R.anim.alpha_in);
		homemengceng_help_takepic_top = (FrameLayout) findViewById(R.id.homemengceng_help_takepic_top);
		homemengceng_help_takepic_bottom = (LinearLayout) findViewById(R.id.homemengceng_help_takepic_bottom);
		homemengceng_help_bottom_left = (FrameLayout) findViewById(R.id.mengceng_bottom_left);
		homemengceng_help_bottom_right = (FrameLayout) findViewById(R.id.mengceng_bottom_right);
		homemengceng_help_takepic_top.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			}
		});
		homemengceng_help_bottom_left.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {}
	    });
		homemengceng_help_bottom_right.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
		all_frame = (FrameLayout) findViewById(R.id.all_frame);
		final GetViewXY getViewxy = new GetViewXY(all_frame,cameraBtn,this);
		getViewxy.SS();
		// Runs before every frame and returns true so drawing goes on. Global.title_hight takes
		// r.top only once, while it is still 0. The overlay is sized around cameraBtn. Example:
		// width 720 and a 200 px button make each side piece (720-200)/2 = 260 px wide.
		all_frame.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener(){
			@Override
			public boolean onPreDraw(){   
			Rect   r   =   new   Rect();   
            getWindow().getDecorView().getWindowVisibleDisplayFrame(r);   
            if (Global.title_hight == 0) {
            	Global.title_hight = r.top;
			}
              //设置蒙层各区域的高和宽
             homemengceng_help_takepic_top.getLayoutParams().height = getViewxy.getHeigh();
             homemengceng_help_takepic_top.invalidate();
             homemengceng_help_takepic_bottom.getLayoutParams().height = cameraBtn.getHeight();
             homemengceng_help_takepic_bottom.invalidate();
             homemengceng_help_bottom_left.getLayoutParams().width = (width - cameraBtn.getWidth())/2;
             homemengceng_help_bottom_left.getLayoutParams().height = cameraBtn.getHeight();
             homemengceng_help_bottom_left.invalidate();
             homemengceng_help_bottom_right.getLayoutParams().width = (width - cameraBtn.getWidth())/2;
             homemengceng_help_bottom_right.getLayoutParams().height = cameraBtn.getHeight();
             homemengceng_help_bottom_right.invalidate();
            return true;   
			} 
		});

        takepicjumpit = (Button)findViewById(R.id.takepicjumpit);
        takepicjumpit.setVisibility(View.GONE);
        takepicjumpit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Global.newUserHelpStep = 3;
				isSkipCamera = true;
			    handler.sendEmptyMessage(SHOW_USER_CONTROL_HELP);
			}
		});
	
	}

	/**
	 * 解析填充好友数据 6个
	 */
	private void fillFriendsData(String json) {
		// A parse failure keeps the old friends data. Only a response with at least one user is
		// saved for this user and replaces the grid adapter.
		try {
			frinedsVO = GsonUtils.fromJson(json, FriendsUsersVO.class);
		} catch (Exception e) {
			return;
		}
		if (frinedsVO!=null&&frinedsVO.users!=null&&frinedsVO.users.size()>0) {
			db.insert(2,Global.userInfo.userid,json);//存储到本地
			friendsadapter = new HomeFriendsGridAdapter(this, frinedsVO.users,gridviewWidth);
			if (listview!=null) {
				handler.sendEmptyMessage(REFRESH_USERINFO);
			}
		}
	}
	
	/**
	 * 显示上传头像的选择提示
	 */
	public void showUploadHeadImgDialog() {
		// Item positions 0, 1 and 2 of R.array.uploadhead go to camera, gallery and settings, so
		// the array order must match this switch.
		new AlertDialog.Builder(this).setTitle("上传头像").setIcon(
				android.R.drawable.ic_menu_more).setItems(R.array.uploadhead,
				new DialogInterface.OnClickListener() {
					@Override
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
						default:
							break;
						}
					}

				})
				.show();
	}
	
	/**
	 *处理通过图库的调用方式改变用户信息： 只是用于首页头像的点击改变
	 */
	protected void actionFromGallery() {
		// Both profile-edit launches pass the same user fields. Only the last flag differs,
		// bendiimg_on_off here and carame_on_off in actionCameraHeadImg.
		Intent intent = new Intent(this, ChangeUserActivity.class);
		intent.putExtra("user_icon", icon_name);
		intent.putExtra("user_email", Global.userInfo.email);
		intent.putExtra("intro", Global.userInfo.intro);
		intent.putExtra("userid", Global.userInfo.userid);
		intent.putExtra("nickname", Global.userInfo.nickname);
		intent.putExtra("sex", Global.userInfo.sex);
		intent.putExtra("bendiimg_on_off", true);
		startActivity(intent);
	}

	/**
	 * 处理通过相机的调用方式改变用户信息： 只是用于首页头像的点击改变
	 */
	public void actionCameraHeadImg() {
		Intent intent = new Intent(this, ChangeUserActivity.class);
		intent.putExtra("user_icon", icon_name);
		intent.putExtra("user_email", Global.userInfo.email);
		intent.putExtra("intro", Global.userInfo.intro);
		intent.putExtra("userid", Global.userInfo.userid);
		intent.putExtra("nickname", Global.userInfo.nickname);
		intent.putExtra("sex", Global.userInfo.sex);
		intent.putExtra("carame_on_off", true);
		startActivity(intent);
	}
	
	/**
	 * 设置页面
	 */
	protected void actionConfigPage() {
		Intent intent = new Intent(this,ConfigActivity.class);
		// replaceAll removes every occurrence of ih. Example: "ih_123.jpg" becomes "_123.jpg". If
		// nothing is left, the new-user head path is used, and failing that an empty string.
		if (!TextUtils.isEmpty(icon_name)&&!"".equals(icon_name.replaceAll("ih", ""))) {
			intent.putExtra("user_icon",icon_name.replaceAll("ih", ""));
		}else if (!TextUtils.isEmpty(Global.newUserHeadurl)) {
			intent.putExtra("user_icon", Global.newUserHeadurl);
		}else{
			intent.putExtra("user_icon","");
		}
		intent.putExtra("user_email", Global.userInfo.email);
		intent.putExtra("intro", Global.userInfo.intro);
		intent.putExtra("userid", Global.userInfo.userid);
		intent.putExtra("nickname", Global.userInfo.nickname);
		intent.putExtra("sex", Global.userInfo.sex);
		intent.putExtra("friend_num", Global.userInfo.friendsnum);
		intent.putExtra("mypic_num", Global.userInfo.photonum);
		// This activity finishes before settings starts, so returning from settings does not come
		// back to this instance.
		finish();
		startActivity(intent);
	}
	 
	/**
	 * The tip flag is saved as soon as the dialog shows, so the tip never appears again even if it
	 * is closed without pressing OK. The gallery opens only from the OK button.
	 */
	public void showLocalPhotoAlert(final Intent intent, SharedPreferences shareHistory) {
		View alertView = LayoutInflater.from(this).inflate(R.layout.localphoto_alert_layout, null);
		Button ok_btn = (Button)alertView.findViewById(R.id.okBtn);
		ok_btn.getLayoutParams().width = LayoutParamUtils.getViewWidth(140);
		ok_btn.getLayoutParams().height = LayoutParamUtils.getViewHeight(70);
		ok_btn.invalidate();
		final AlertDialog alertDialog = new AlertDialog.Builder(this).show();
		SharedPreferences.Editor editor = shareHistory.edit();
		editor.putBoolean("tips_localphoto", true);
		editor.commit();
		alertDialog.setContentView(alertView);
		ok_btn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					alertDialog.dismiss();
					startActivity(intent);
				}
			});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
		// Every branch needs RESULT_OK. Any exception, such as a null data intent in the crop
		// branches, is only printed.
		try {
			final String SCREEN_TYPE = "0";
			if (resultCode == RESULT_OK) {
				switch (requestCode) {
				case PHOTOTake:// 注册拍照
					// Sends the full-size camera file to the system crop activity, asking for a
					// 1:1 crop of 200 by 200 returned as data. The result comes back as PHOTOCUT.
					Intent intent1 = new Intent("com.android.camera.action.CROP");
					Uri uri = Uri.fromFile(new File(StringUtil.insertTypeInToIconUrl(headurl,"ih")));
					intent1.setDataAndType(uri, "image/*");
					intent1.putExtra("crop", "true");
					// aspectX aspectY 是宽高的比例
					intent1.putExtra("aspectX", 1);
					intent1.putExtra("aspectY", 1);
					// outputX outputY 是裁剪图片宽高
					intent1.putExtra("outputX", 200);
					intent1.putExtra("outputY", 200);
					intent1.putExtra("return-data", true);
					startActivityForResult(intent1, PHOTOCUT);
					break; 
				case PHOTOCUT:// 相机和图册裁剪图片
					// The cropped bitmap overwrites the ih file and is recycled. The upload then
					// starts on its own thread, while UploadHeadSuccess reports success on the
					// handler.
					Bundle extras = data.getExtras();
					if (extras != null ) { 
					    Bitmap photo = extras.getParcelable("data");
				        webImg.saveCompressBitmapToLocalDir(photo,StringUtil.insertTypeInToIconUrl(headurl,"ih"));	
				        if (photo!=null&&!photo.isRecycled()) {
							photo.recycle();
				        }
						Global.newUserHeadurl = headurl;
						 new uploadHeadThread(headurl,Global.userInfo.userid).start();
						 handler.sendEmptyMessage(UploadHeadSuccess);
					}
				break;
				case LOCALTAKE:
					// A gallery pick gets a new time-stamped headurl and is saved without
					// compression, then follows the same upload path as the camera crop.
					Bitmap photo = data.getParcelableExtra("data");
					String timeFile = String.valueOf(TimeUtil.getdatetime());
					headurl = Global.defaultImgDir + "newuser_"+timeFile+"_icon.jpg";
					webImg.saveNoCompressBitmapToLocalDir(photo,StringUtil.insertTypeInToIconUrl(headurl,"ih"));
					Global.newUserHeadurl = headurl;
					new uploadHeadThread(headurl, Global.userInfo.userid).start();
					handler.sendEmptyMessage(UploadHeadSuccess);
				  break;
				case CameraPhoto:
						// Goes on only when the MediaStore row written by the camera can be read.
						// The upload screen receives the file name and path, the user fields and,
						// when vo has been filled, its address and coordinates.
						if( getPhotoInfoByCamera()){
							Intent intent = new Intent();
							intent.setClass(this, UpLoadPhotoActivity.class);
							intent.setDataAndType(cameraUri, "image/*");
							// 裁剪框比例
							intent.putExtra("aspectX", 1);
							intent.putExtra("aspectY", 1);
							// 输出图片大小
							intent.putExtra("outputX", 200);
							intent.putExtra("outputY", 200);
							intent.putExtra("return-data", true);
							intent.putExtra("filename", photoName);
							intent.putExtra("filePath", photoPath);
							intent.putExtra("userid", Global.userInfo.userid);
							intent.putExtra("sex", Global.userInfo.sex);
							intent.putExtra("screen_type", SCREEN_TYPE);//屏显
							if (Global.isNewUser) {
								intent.putExtra("isNewUserUploadphoto", true);		
							}
							// 写入照片EXIF信息
							ImageUtil.writeToPhotoExifInfo(photoPath);
							if (vo!=null) {
								intent.putExtra("address", vo.getAddress());
								intent.putExtra("lat", vo.getLat());
								intent.putExtra("lng", vo.getLng());
							}
							overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
							startActivityForResult(intent,UploadResult);
						}else{
							GlobalUtil.longToast(this, R.string.get_photo_no_check);
						}					
				  break;
				case DelPhoto://详情图片删除后返回
					// Setting the flag keeps the rebuild one second later from syncing with the
					// server until ReceiverSuccessDel clears it.
					isDelphotoFlag = true;
					handler.sendEmptyMessageDelayed(REFRESH_PHOTOLIST, 1000);
					break;	
				case BeginnersGuideAddFriendActivityDialog:
					// Returning from the add-friend dialog or from an upload moves the guide on by
					// one step.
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
	 * 获取上传相片对应组的待上传数
	 * @param groupUuid
	 * @return
	 */
	private int getGroupPhotoNum(String groupUuid) {
		// Returns the pending count stored for groupUuid in Global.multiUploadGroupNumMap, or 0
		// when the group is absent. getView shows upload progress as (arrNum minus this)/arrNum.
		int num=0;
		if (Global.multiUploadGroupNumMap.size()>0) {
			Iterator iter = Global.multiUploadGroupNumMap.entrySet().iterator(); 
			while (iter.hasNext()) {
				Map.Entry entery=(Map.Entry) iter.next();
				if (groupUuid.equals(entery.getKey().toString())) {
					num=(Integer) entery.getValue();
					LogUtil.print("getGroupPhotoNum:"+num);
					break;
				}
			}
		}
		return num;
	}

	public boolean getPhotoInfoByCamera() {
		// The result is false only when the query returns no row. An exception is only printed and
		// leaves the result true, with photoName and photoPath as they were.
		boolean flag = true;
		ContentResolver resolver = getContentResolver();
		Cursor cursor = null ;
		try {
			cursor = resolver.query(photoUri, null, null, null, null);
			if (cursor.moveToFirst()) {
				String date_added = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATE_ADDED)); 
				photoName = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME));
				// photoPath comes from column position 1 of the full projection, not from a named
				// column lookup.
				photoPath =  cursor.getString(1);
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
	 * Returns the path from the last occurrence of type to its end. Example: "/a/ih_9.jpg" with
	 * "ih" gives "ih_9.jpg". A null or empty path gives null; a path without the marker makes
	 * substring throw, since lastIndexOf returns -1.
	 */
	private String getIconName(String iconPath, String type) {
		String	icon_name = null;
		if (!TextUtils.isEmpty(iconPath)) {
			icon_name = iconPath.substring(
					iconPath.lastIndexOf(type),
					iconPath.length());
			
		}
		return icon_name;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every key is swallowed while the guide is on steps 1 to 3.
		if (Global.newUserHelpStep!=0&&Global.newUserHelpStep <=3) {
			return true;
		}else if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			// Back must be pressed twice within 2000 ms. Example: a press at 0 ms shows the toast,
			// a press at 1500 ms exits, and a press at 2500 ms shows the toast again.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(getApplicationContext(), "再按一次退出程序",
						Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				// While local photos are still uploading, exiting is replaced by a notice.
				if (Global.isUploadLocalPhoto > 0) {
					showLocalPhotoIngAlert();
				}
				else {
					exitApp();
				}
			}
		}
		return false;
	}
	
	/**
	 * The notice only closes itself; the app stays open.
	 */
	public void showLocalPhotoIngAlert() {
		View alertView = LayoutInflater.from(this).inflate(R.layout.localphotoing_alert_layout, null);
		Button ok_btn = (Button)alertView.findViewById(R.id.okBtn);
		ok_btn.getLayoutParams().width = LayoutParamUtils.getViewWidth(140);
		ok_btn.getLayoutParams().height = LayoutParamUtils.getViewHeight(70);
		ok_btn.invalidate();
		final AlertDialog alertDialog = new AlertDialog.Builder(this).show();
		alertDialog.setContentView(alertView);
		ok_btn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					alertDialog.dismiss();
				}
			});
	}
	
	@TargetApi(Build.VERSION_CODES.FROYO)
	public void exitApp() {
		// 保存未读通知
		BussinessUtil.saveNoReadNotifier(this);
		
		// DeviceUtil.getSDKVersion returns a string parsed here. API level 8 and up take the
		// home-screen path, and older levels restart the package.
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
			ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
			am.restartPackage(getPackageName());
			finish();
			System.exit(0);
		}
	}
	
	/**
	 * 验证未上传数据库中有上传完的  非组照片  却未删除的数据
	 * @param userid
	 */
	public void checkNouploadDBandCommpress(String userid) {
		LogUtil.print("验证未上传数据库中有上传完的  非组照片  却未删除的数据");
		// Deletes every no-upload row for the user whose name matches no file in the compressed
		// directory. Example: rows [a.jpg, b.jpg] with only a.jpg on disk delete b.jpg. If the
		// directory is missing, listFiles returns null, the resulting exception is swallowed, and
		// no row is deleted.
		File compressDir = new File(compressPath);
		File[] files = compressDir.listFiles();
		List<String> list = new ArrayList<String>();
		list = nouploaddb.queryall(userid);
		try {
		if (list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				String name = list.get(i);
				int count = 0;
				for (int j = 0; j < files.length; j++) {
					if(name.equals(files[j].getName())){
						count++;
						break;
					}
				}
				if(count<=0){
				    nouploaddb.delete(name);
				    LogUtil.print("delete photo:"+ name);
				}
			}
		}
		}catch(Exception e){}
	}
	
	/**
	 * 发送头像到服务器 
	 */
	class uploadHeadThread extends Thread{
		/**
		 * Uploads the ih variant of headurl, the same file that onActivityResult saved.
		 */
		String headurl=null;
		String userid=null;
		uploadHeadThread(String headurl,String userid){
			this.headurl=headurl;
			this.userid=userid;
		}
		@Override
		public void run() {
			   // 上传头像
				File upfile = new File(
						StringUtil.insertTypeInToIconUrl(headurl,"ih"));
				Map<String, String> param = new HashMap<String, String>();
				try {
					// Waits half a second before the upload. The upload's outcome is not reported
					// back to the activity.
					sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				HttpFormUtil.uploadPhoto(upfile, param,
				"uploadhead", "headFile",userid);
			super.run();
		} 
	}
	
	/**
	 * 从本地缓存解析照片数据并刷新主页
	 */
	public void parsePhtosJsonThread(){
		// The lock covers only starting the thread. The columns are rebuilt later on the main
		// thread, in the handler.
		synchronized (this) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					// Reads the photo-list JSON this class stores as type 3. A parse failure
					// returns without posting, so the list on screen stays as it was.
					cachePhotoListJson = db.query(Global.userInfo.userid, 3);
					try {
						Global.userPhotos = GsonUtils.fromJson(cachePhotoListJson, PhotosVO.class);
					} catch (Exception e) {
						return;
					}
					List<photoVO> resetList = null;
					if (Global.userPhotos!=null&&Global.userPhotos.photos!=null&&Global.userPhotos.photos.size()>0) {
						resetList=Global.userPhotos.photos;
					}
					Message msg=new Message();
					msg.what=NOTIFYDATA_SETCHANGED;
					msg.obj=resetList;
					// A null list is posted when the cache holds no photos, and the handler then
					// shows only the header.
					handler.sendMessage(msg);
				}
			}).start();
			
		}
	}
	
	/**
	 * 找回密码后设置密码提示
	 */
	public void showSettingPwd() {
		AlertDialog.Builder builder_head1 = new AlertDialog.Builder(
				this);
		// Shown from handler case 70 after a password reset. Only the positive button opens
		// ConfigPwdActivity for this user.
		builder_head1.setTitle("设置密码");
		builder_head1.setMessage("请在[设置管理>帐号]内修改您的新密码");
		builder_head1.setIcon(android.R.drawable.ic_menu_more);
		builder_head1.setPositiveButton("设置",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog,
							int whichButton) {
						dialog.dismiss();
						Intent intent = new Intent(
								TimeLineLimitHomeActivity.this,
								ConfigPwdActivity.class);
						intent.putExtra("userid", Global.userInfo.userid);
						TimeLineLimitHomeActivity.this.startActivity(intent);
					}
				});
		builder_head1.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int whichButton) {
						dialog.dismiss();
					}
				});
		builder_head1.create().show();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu){
		// New users get no options menu, because this returns false without adding an item.
		if(!Global.isNewUser){
		menu.add(0, Menu.FIRST + 1, 1, "进入设置");
		return super.onCreateOptionsMenu(menu);
		}
		return false;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case Menu.FIRST+1:
				actionConfigPage();
				break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * 恭喜成为拍秀标准用户
	 */
	public void showSucessDialog() {
		// Confirming resets the guide step to 0 and sets Global.mengceng_state to 3.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("恭喜你!    成为了拍秀的标准用户.");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Global.newUserHelpStep = 0;
				Global.mengceng_state = 3;
			}
		});
		builder.create().show();
	}
	
	//确保数据的绝对最新
	@Override
	protected void onResume() {
		super.onResume();
		// Redraws with the current mList and column lists; no data is reloaded here.
		adapter_2.notifyDataSetChanged();
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onStart() {
		// Each receiver registered here is unregistered in onStop, so the pairs must stay in step.
		IntentFilter localFilter = new IntentFilter(Constants.RECEIVER_UPLOADPHOTO_TO_HOME_SUCCESS);
		registerReceiver(ReceiverSuccessUpload, localFilter);
		IntentFilter localFilterDel = new IntentFilter(Constants.RECEIVER_DELPHOTO_TO_HOME_SUCCESS);
		registerReceiver(ReceiverSuccessDel, localFilterDel);
		IntentFilter localFilterLocalPhotoFilter = new IntentFilter(Constants.RECEIVER_MULTITUPLOADPHOTO_TO_HOME_ONE_SUCCESS);
		registerReceiver(ReceiverLocalPhotoSuccessUpload, localFilterLocalPhotoFilter);
		IntentFilter localFilterNotification = new IntentFilter("pixshow.org.androidpn.client.SHOW_NOTIFICATION");
		registerReceiver(ReceiverSuccessNotification, localFilterNotification);
		
		// When isToUploadPhoto is set, one start skips the reload and the location setup, and the
		// flag is cleared.
		if (isToUploadPhoto) {
			super.onStart();
			isToUploadPhoto = false;
		}else{
			// Each other start reloads user info, the cached photo list and the badge count, then
			// starts location updates.
			new requestUserInfo().execute();
			handler.sendEmptyMessage(REFRESH_PHOTOLIST);
			handler.sendEmptyMessage(NEWMESSAGE_NUM_EVENT);
			super.onStart();
			if (mLocation!=null) {
				mLocation.setup();
			}
		}
	}
	
	@Override
	protected void onStop() {
		// Stops both location update sources started by setup in onStart.
		super.onStop();
		unregisterReceiver(ReceiverSuccessUpload);
		unregisterReceiver(ReceiverSuccessDel);
		unregisterReceiver(ReceiverLocalPhotoSuccessUpload);
		unregisterReceiver(ReceiverSuccessNotification);
		if (mLocation!=null) {
			mLocation.removeUpdates();
			mLocation.removeGDUpdates();
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() 
	{
		super.onDestroy();
		LogUtil.print("主页销毁");
		// Clears the image caches held by the friends grid adapter and the list adapter's
		// downloaders, then drops the references.
		if (friendsadapter!=null) {
			if (friendsadapter.iconDown!=null) {
				friendsadapter.iconDown.clearCache();
				friendsadapter.iconDown=null;
			}
			friendsadapter=null;
		}
		if (picImgDown!=null) {
			picImgDown.clearCache();
			picImgDown=null;
		}
		if (iconImgDown!=null) {
			iconImgDown.clearCache();
			iconImgDown=null;
		}
	}
	
	 /**
	  * Each list row shows one entry from leftListVO and one from rightListVO at index position-1,
	  * and row 0 shows the profile header. getItem and getItemId are not used, so they return
	  * fixed values.
	  */
	 private class adapter extends BaseAdapter{
		 public class Holder{
			
			private LinearLayout listItemLayout;
			private LinearLayout home_items_topLayout;
			
			private LinearLayout imgLeftLayout;
			private CustomImageView imgleftLView;//左栏左图
			private CustomImageView imgleftRView;//左栏右图
			private LinearLayout timeLeftLayout;
			private TextView timeLeftTxt;		
			private TextView infoLeftTxt;
			private ImageView leftPosition;
			private ImageView pointRight;
			private LinearLayout imgRightLayout;
			private CustomImageView imgRightLView;//右栏左图
			private CustomImageView imgRightRView;//右栏右图
			
			private ImageView rightPosition;
			private LinearLayout timeRightLayout;
			private TextView timeRightTxt;		
			private TextView infoRightTxt;
			private ImageView pointLeft;

			private BtnImageView iconImgView;
			private CustomTextView nicknameView;
			private TextView friendsNumTxt;
			private FrameLayout photoBtn;
			private FrameLayout friendBtn;
			private MyGridView gridview;
			private LinearLayout gridLayout;

		}
		
		private LayoutInflater mInflater;
		private Bitmap iconBmp;
		private Bitmap picBmp;
		private Context mContext;
		
		
		public adapter(Context context){
			mInflater=LayoutInflater.from(context);
			mContext = context;
			// The default head image is decoded once per adapter and used by iconImgDown. Both
			// downloaders are stored in the activity's fields, so a new adapter replaces them.
			iconBmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.no_upload_head);
			picImgDown=new ImageDownloader(mContext,picBmp,Global.defaultImgDir);
			picImgDown.setMode(ImageDownloader.Mode.CORRECT);
			picImgDown.setThread(Thread.currentThread());

			iconImgDown=new ImageDownloader(mContext,iconBmp,Global.defaultImgDir);
			iconImgDown.setMode(ImageDownloader.Mode.CORRECT);
			iconImgDown.setThread(Thread.currentThread());
		}
		
		@Override
		public int getCount() {
			// Counts the header entry plus as many rows as the longer column, which the handler
			// put into mList.
			return mList.size();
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			Holder holder = null;
			// Views are inflated and sized once per recycled row. The holder keeps them, so later
			// binds only change content and visibility.
			if (convertView==null) {
				holder = new Holder();
			convertView=mInflater.inflate(R.layout.home_timeline_item, null);
			
			holder.listItemLayout=(LinearLayout)convertView.findViewById(R.id.listItemLayout);
			holder.home_items_topLayout=(LinearLayout)convertView.findViewById(R.id.home_item_top_layout);
			
			holder.imgLeftLayout=(LinearLayout) convertView.findViewById(R.id.imgLeftLayout);
			
			holder.imgleftLView=(CustomImageView) convertView.findViewById(R.id.imgleftLView);
			holder.imgleftLView.getLayoutParams().width=middleImageWidth;
			holder.imgleftLView.getLayoutParams().height=middleImageWidth;
			holder.imgleftLView.invalidate();
			
			holder.imgleftRView=(CustomImageView) convertView.findViewById(R.id.imgleftRView);
			holder.imgleftRView.getLayoutParams().width=middleImageWidth;
			holder.imgleftRView.getLayoutParams().height=middleImageWidth;
			holder.imgleftRView.invalidate();
			
			holder.timeLeftLayout=(LinearLayout) convertView.findViewById(R.id.timeLeftLayout);
			holder.timeLeftLayout.getLayoutParams().height=middleImageWidth;
			holder.timeLeftLayout.invalidate();
			holder.timeLeftTxt=(TextView) convertView.findViewById(R.id.timeLeftTxt);
			holder.infoLeftTxt=(TextView)convertView.findViewById(R.id.infoLeftTxt);
			holder.leftPosition=(ImageView) convertView.findViewById(R.id.leftPosition);
			
			
			holder.imgRightLayout=(LinearLayout) convertView.findViewById(R.id.imgRightLayout);
			
			holder.imgRightLView=(CustomImageView) convertView.findViewById(R.id.imgRightLView);
			holder.imgRightLView.getLayoutParams().width=middleImageWidth;
			holder.imgRightLView.getLayoutParams().height=middleImageWidth;
			holder.imgRightLView.invalidate();
			
			holder.imgRightRView=(CustomImageView) convertView.findViewById(R.id.imgRightRView);
			holder.imgRightRView.getLayoutParams().width=middleImageWidth;
			holder.imgRightRView.getLayoutParams().height=middleImageWidth;
			holder.imgRightRView.invalidate();
			
			holder.rightPosition=(ImageView) convertView.findViewById(R.id.rightPosition);
			holder.timeRightLayout=(LinearLayout) convertView.findViewById(R.id.timeRightLayout);
			holder.timeRightLayout.getLayoutParams().height=middleImageWidth;
			holder.timeRightLayout.invalidate();
			holder.timeRightTxt=(TextView) convertView.findViewById(R.id.timeRightTxt);
			holder.infoRightTxt=(TextView)convertView.findViewById(R.id.infoRightTxt);
			
			holder.pointLeft=(ImageView) convertView.findViewById(R.id.pointLeft);
			holder.pointRight = (ImageView)convertView.findViewById(R.id.pointRight);
			holder.iconImgView = (BtnImageView)convertView.findViewById(R.id.iconImgView);
			holder.iconImgView.getLayoutParams().height = topWidth;		
			holder.iconImgView.invalidate();	
			holder.nicknameView = (CustomTextView)convertView.findViewById(R.id.nicknameView);
			holder.friendsNumTxt = (TextView)convertView.findViewById(R.id.friendsNumTxt);
			holder.photoBtn = (FrameLayout)convertView.findViewById(R.id.photoBtn);
			holder.photoBtn.getLayoutParams().height = topWidth;
			holder.photoBtn.invalidate();
			holder.friendBtn = (FrameLayout)convertView.findViewById(R.id.friendBtn);
			holder.friendBtn.getLayoutParams().height = topWidth;
			holder.friendBtn.invalidate();
			holder.gridview = (MyGridView)convertView.findViewById(R.id.gridview);
		    holder.gridview.setColumnWidth(gridviewWidth);
			holder.gridview.getLayoutParams().height=gridviewWidth;
			holder.gridview.invalidate();
			holder.gridLayout = (LinearLayout)convertView.findViewById(R.id.gridLayout);
			
			convertView.setTag(holder);
			
			}else{
				holder= (Holder) convertView.getTag();
			}
			
			
			// Row 0 shows only the profile block. Binding it also copies the icon, photo count and
			// friend count into Global.userInfo.
			if (position==0&&mList!=null) {
				holder.listItemLayout.setVisibility(View.GONE);
				holder.home_items_topLayout.setVisibility(View.VISIBLE);
				if (userInfoVO!=null&&userInfoVO.user!=null) {
				iconImgDown.download(userInfoVO.user.getIcon("ih"), holder.iconImgView);	
				// icon_name keeps the header icon's name from the ih marker on, for the
				// profile-edit and settings screens.
				icon_name = getIconName(userInfoVO.user.getIcon("ih"),"ih");
				Global.userInfo.icon = userInfoVO.user.getIcon();
				holder.nicknameView.setText(userInfoVO.user.nickname);
				holder.nicknameView.reSet();
				Global.userInfo.photonum = userInfoVO.user.photonum;
				Global.userInfo.friendsnum = userInfoVO.user.friendsnum;
				holder.friendsNumTxt.setText(String.valueOf(Global.userInfo.friendsnum));
				// The contact grid needs both a count of six or more and at least six loaded
				// users.
				if (ofenContactNum>= 6&& frinedsVO!=null&&frinedsVO.users!=null&&frinedsVO.users.size()>=6) {
					holder.gridview.setVisibility(View.VISIBLE);
					holder.gridLayout.setVisibility(View.VISIBLE);
					if (friendsadapter != null) {
					holder.gridview.setAdapter(friendsadapter);
					}
				}else{
				holder.gridview.setVisibility(View.GONE);
				holder.gridLayout.setVisibility(View.GONE);
				}
				holder.iconImgView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						// Tapping the icon asks for a head photo when the user has no icon, and
						// opens settings otherwise.
						if (!isNewUserReg) {
						if (userInfoVO!=null&&userInfoVO.user!=null
								&&TextUtils.isEmpty(userInfoVO.user.icon)) {
							showUploadHeadImgDialog();
						}else{
							actionConfigPage();
						}
						}
					}
				});
				holder.friendBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!isNewUserReg) {
							IntentUtils.jump2FriendList(mContext);
						}				
					}
				});
				holder.photoBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!isNewUserReg) {
							IntentUtils.jump2SelfReCall(mContext);
						}
					}
				});
				}	
			}else if (mList!=null){
				holder.listItemLayout.setVisibility(View.VISIBLE);
				holder.home_items_topLayout.setVisibility(View.GONE);
				tmpLeftVO=new photoListVO();
				tmpRightVO=new photoListVO();
			
			// Row positions start at 1 because row 0 is the header. A column with fewer entries
			// keeps the empty object, so that side draws nothing.
			if (position<=leftListVO.size()) {
				tmpLeftVO = leftListVO.get(position-1);
			}
			
			if(position<=rightListVO.size()){
			tmpRightVO = rightListVO.get(position-1);	
			}
			
			// Header rows show the date, the place text and the count, and hide the photo cells.
			if(tmpLeftVO!=null&&tmpLeftVO.isHead){
				holder.timeLeftLayout.setVisibility(View.VISIBLE);
				holder.timeLeftTxt.setText(TimeUtil.getGroupTime(Long.parseLong(tmpLeftVO.time)));
				holder.infoLeftTxt.setText(getPlaceStr(tmpLeftVO));
				holder.pointLeft.setVisibility(View.VISIBLE);
				holder.imgLeftLayout.setVisibility(View.GONE);
					//查看地图监听
				if(tmpLeftVO.uploadnums>=3){
				holder.leftPosition.setVisibility(View.VISIBLE);
				} else
				holder.leftPosition.setVisibility(View.GONE);
				final String mapkey=TimeUtil.getGroupTime(Long.parseLong(tmpLeftVO.time));
				
				holder.leftPosition.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
					    photoListVO vlist = new photoListVO();
					    // Picks the single photos of that day from timeMap by the same day key.
					    vlist = removeAlbumPhoto(timeMap.get(mapkey));
					    LogUtil.print("vlist.photoList=timeMap.get(mapkey): "+ mapkey+ "  " + vlist.photoList.size());
					    intent.putExtra("points", vlist);
					    try {
							// If the maps library class can be loaded, the intent targets
							// PhotoToMap. Otherwise the intent is started without a target class.
							Class.forName("com.google.android.maps.MapActivity");
							intent.setClass(mContext, PhotoToMap.class);
							startActivity(intent);
						} catch (Exception e) {
							startActivity(intent);
						}
					}
				});
			}else{
				holder.pointLeft.setVisibility(View.GONE);
				holder.timeLeftLayout.setVisibility(View.GONE);
				holder.imgLeftLayout.setVisibility(View.VISIBLE);
				if (tmpLeftVO!=null&&tmpLeftVO.getPhotoList()!=null) {

					if(tmpLeftVO.getPhotoList().size()>0){		
						  boolean isLeftOnePhotoUploadIng = false;
						// A name containing a slash is loaded through getName("hl"); any other
						// name is loaded as it is and marks the cell as still uploading.
						// /welcome.jpg uses a built-in drawable instead.
						if(tmpLeftVO.getPhotoList().get(0).getName() != null &&tmpLeftVO.getPhotoList().get(0).getName().indexOf("/")>-1){		
							if (tmpLeftVO.getPhotoList().get(0).getName().equals("/welcome.jpg")) {
								holder.imgleftLView.getImageView().setBackgroundResource(R.drawable.img_joinpixshow);
							}else{
							picImgDown.download(tmpLeftVO.getPhotoList().get(0).getName("hl"), holder.imgleftLView.getImageView());
							}
							isLeftOnePhotoUploadIng = false;
						}
						else if(tmpLeftVO.getPhotoList().get(0).getName() != null){
							picImgDown.download(tmpLeftVO.getPhotoList().get(0).getName(), holder.imgleftLView.getImageView());
							isLeftOnePhotoUploadIng = true;
						}
						
							//显示 待审核 默认风格与 带待审核 原创风格
							if(!TextUtils.isEmpty(tmpLeftVO.getPhotoList().get(0).getAlbumuuid())&&tmpLeftVO.getPhotoList().get(0).getAlbumid()!=0){
								int arrNum = tmpLeftVO.getPhotoList().get(0).getArrNum();	
								
								if (isLeftOnePhotoUploadIng) {//图片上传中 显示上传进度
									holder.imgleftLView.setHomeChecked(false);
									int num = getGroupPhotoNum(tmpLeftVO.getPhotoList().get(0).getAlbumuuid());
									// Example: arrNum 5 with 3 pending shows 2/5. When every photo
									// is still pending, 5-5 = 0, so it shows 1/5 instead of 0/5.
									holder.imgleftLView.setUploadNum((arrNum-num == 0 ? 1:arrNum-num)+"/"+arrNum);
								}else{
									holder.imgleftLView.setHomeChecked(true);
									holder.imgleftLView.clearUploadNum();
								}	
							    holder.imgleftLView.setOnlyUploadTitle(true,arrNum);
							}else{
								
								if (isLeftOnePhotoUploadIng) {
									holder.imgleftLView.setHomeChecked(true);
								}else{
									holder.imgleftLView.setHomeChecked(false);
									holder.imgleftLView.setNoTitle();
								}
							}
						// The visibility badge comes from the photo's p_type through
						// BussinessUtil.getPermisstion.
						holder.imgleftLView.setSeeLimitState(BussinessUtil.getPermisstion(tmpLeftVO.getPhotoList().get(0).getP_type()));
						holder.imgleftLView.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								int albumid = 0;
								String photoId = "";
								// The click reads the column list again, so it follows any rebuild
								// made after the row was bound. The album id is sent only for
								// grouped photos.
								if (leftListVO!=null&&position>0&&
										position-1<leftListVO.size()&&
										leftListVO.get(position-1)!=null&&
										leftListVO.get(position-1).getPhotoList()!=null&&
										leftListVO.get(position-1).getPhotoList().get(0)!=null&&
										!TextUtils.isEmpty(leftListVO.get(position-1).getPhotoList().get(0).getAlbumuuid())&&
										leftListVO.get(position-1).getPhotoList().get(0).getAlbumid()!=0) {
									albumid = leftListVO.get(position-1).getPhotoList().get(0).getAlbumid();
								}
								if (leftListVO!=null&&
										position>0&&
										position-1<leftListVO.size()&&
										leftListVO.get(position-1)!=null&&
										leftListVO.get(position-1).getPhotoList()!=null&&
										leftListVO.get(position-1).getPhotoList().get(0)!=null) {
									photoId = leftListVO.get(position-1).getPhotoList().get(0).getId();
								}
								// An empty id or "0" opens nothing. Otherwise the detail screen
								// opens with DelPhoto, so a deletion there triggers a reload here.
								if (!TextUtils.isEmpty(photoId)&&!"0".equals(photoId)) {
									IntentUtils.jump2PhotoInfoForResult(TimeLineLimitHomeActivity.this,
											photoId,albumid,DelPhoto);
								}
							}
						});
					}else{
						holder.imgleftLView.getImageView().setImageBitmap(null);
						holder.imgleftLView.setHomeChecked(false);
						holder.imgleftLView.setNoTitle();
						holder.imgleftLView.setSeeLimitState(NewEveryOneFragment.Permission.Public);
					}		
					/*加载例如 两个图的情况**/
				   if(tmpLeftVO.getPhotoList().size()>1){
					holder.imgleftRView.setVisibility(View.VISIBLE);
						boolean isRightOnePhotoUploadIng = false;
					if(tmpLeftVO.getPhotoList().get(1).getName() != null &&tmpLeftVO.getPhotoList().get(1).getName().indexOf("/")>-1){
						isRightOnePhotoUploadIng = false;
						picImgDown.download(tmpLeftVO.getPhotoList().get(1).getName("hl"), holder.imgleftRView.getImageView());
					}
					else if(tmpLeftVO.getPhotoList().get(1).getName() != null){
						isRightOnePhotoUploadIng = true;
						picImgDown.download(tmpLeftVO.getPhotoList().get(1).getName(), holder.imgleftRView.getImageView());
					}
						//显示 待审核 默认风格与 带待审核 原创风格
						if(!TextUtils.isEmpty(tmpLeftVO.getPhotoList().get(1).getAlbumuuid())&&tmpLeftVO.getPhotoList().get(1).getAlbumid()!=0){
							int arrNum = tmpLeftVO.getPhotoList().get(1).getArrNum();	
							if (isRightOnePhotoUploadIng) {
								holder.imgleftRView.setHomeChecked(false);
								int num = getGroupPhotoNum(tmpLeftVO.getPhotoList().get(1).getAlbumuuid());	
								holder.imgleftRView.setUploadNum((arrNum-num)+"/"+arrNum);
							}else{
								holder.imgleftRView.setHomeChecked(true);
								holder.imgleftRView.clearUploadNum();
							}
							holder.imgleftRView.setHomeChecked(true);
							holder.imgleftRView.clearUploadNum();
							holder.imgleftRView.setOnlyUploadTitle(true,arrNum);
						}else{
							if (isRightOnePhotoUploadIng) {
								holder.imgleftRView.setHomeChecked(true);
							}else{
								holder.imgleftRView.setHomeChecked(false);
								holder.imgleftRView.setNoTitle();
							}
						}
						
					holder.imgleftRView.setSeeLimitState(BussinessUtil.getPermisstion(tmpLeftVO.getPhotoList().get(1).getP_type()));
					holder.imgleftRView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						String photoId = "";
						int albumid = 0;
						if (leftListVO!=null&&position>0&&
								position-1 < leftListVO.size()&&
								leftListVO.get(position-1) != null&&
								leftListVO.get(position-1).getPhotoList() != null &&
								leftListVO.get(position-1).getPhotoList().get(1) != null && 
								!TextUtils.isEmpty(leftListVO.get(position-1).getPhotoList().get(1).getAlbumid() + "") && 
								leftListVO.get(position-1).getPhotoList().get(1).getAlbumid()!=0 ) 
						{
							albumid = leftListVO.get(position-1).getPhotoList().get(1).getAlbumid();
						}
						if (leftListVO!=null&&position>0&&
								position-1 < leftListVO.size() && 	
								leftListVO.get(position-1) != null && 
								leftListVO.get(position-1).getPhotoList() != null && 
								leftListVO.get(position-1).getPhotoList().get(1) != null) {
							photoId = leftListVO.get(position-1).getPhotoList().get(1).getId();
						}
						if (!TextUtils.isEmpty(photoId)&&!"0".equals(photoId)) {
							IntentUtils.jump2PhotoInfoForResult(TimeLineLimitHomeActivity.this,
									photoId,albumid,DelPhoto);
						}
				}});
				   }else{
					   
					   holder.imgleftRView.getImageView().setImageBitmap(null);
					   holder.imgleftRView.setVisibility(View.GONE);
					   holder.imgleftRView.setHomeChecked(false);
					   holder.imgleftRView.setNoTitle();
					   holder.imgleftRView.setSeeLimitState(NewEveryOneFragment.Permission.Public);
				   }	 					
			}else{
				holder.imgLeftLayout.setVisibility(View.GONE);	
			}
				
			}if(tmpRightVO.isHead){
				holder.timeRightLayout.setVisibility(View.VISIBLE);
				holder.timeRightTxt.setText(TimeUtil.getGroupTime(Long.parseLong(tmpRightVO.time)));
				holder.infoRightTxt.setText(getPlaceStr(tmpRightVO));
				holder.pointRight.setVisibility(View.VISIBLE);
				holder.imgRightLayout.setVisibility(View.GONE);
			    /*查看地图监听*/
				if(tmpRightVO.uploadnums>=3){
				holder.rightPosition.setVisibility(View.VISIBLE);
				} else
				holder.rightPosition.setVisibility(View.GONE);
					final String mapkey=TimeUtil.getGroupTime(Long.parseLong(tmpRightVO.time));
				
				holder.rightPosition.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent();
						photoListVO vlist = new photoListVO();
						vlist = removeAlbumPhoto(timeMap.get(mapkey));
					    LogUtil.print("vlist.photoList=timeMap.get(mapkey):"+ vlist.photoList.size());
						intent.putExtra("points", vlist);
						try {
							Class.forName("com.google.android.maps.MapActivity");
							intent.setClass(mContext, PhotoToMap.class);
							startActivity(intent);
						} catch (Exception e) {
							startActivity(intent);
						}
					}
				});		
				
			}else{
				holder.pointRight.setVisibility(View.GONE);
				holder.timeRightLayout.setVisibility(View.GONE);
				holder.imgRightLayout.setVisibility(View.VISIBLE);
				if (tmpRightVO!=null&&tmpRightVO.getPhotoList() != null) {	
					if (tmpRightVO.getPhotoList().size()>0) {	
						  boolean isLeftOnePhotoUploadIng=false;
			
							// Right-column cells follow the same rules for slashed names as the
							// left ones, but group photos always show as finished, with no
							// progress count.
							if(tmpRightVO.getPhotoList().get(0).getName().indexOf("/")>-1){
								picImgDown.download(tmpRightVO.getPhotoList().get(0).getName("hl"), holder.imgRightLView.getImageView());
							}
							else {
								picImgDown.download(tmpRightVO.getPhotoList().get(0).getName(), holder.imgRightLView.getImageView());
								isLeftOnePhotoUploadIng = true;
							} 
							
							//显示 待审核   原创风格
							if(!TextUtils.isEmpty(tmpRightVO.getPhotoList().get(0).getAlbumuuid())&&tmpRightVO.getPhotoList().get(0).getAlbumid()!=0){
								holder.imgRightLView.setHomeChecked(true);
								holder.imgRightLView.clearUploadNum();
								holder.imgRightLView.setOnlyUploadTitle(true,tmpRightVO.getPhotoList().get(0).getArrNum());
							}else{
								if (isLeftOnePhotoUploadIng) {
									holder.imgRightLView.setHomeChecked(true);
								}else{
									holder.imgRightLView.setHomeChecked(false);
									holder.imgRightLView.setNoTitle();
								}
							}
						holder.imgRightLView.setSeeLimitState(BussinessUtil.getPermisstion(tmpRightVO.getPhotoList().get(0).getP_type()));
						holder.imgRightLView.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								String photoId = "";
								int albumid = 0;
								if (rightListVO!=null&&position>0&&
										position-1 < rightListVO.size()&&
										rightListVO.get(position-1) != null&&
										rightListVO.get(position-1).getPhotoList() != null &&
										rightListVO.get(position-1).getPhotoList().get(0) != null && 
										!TextUtils.isEmpty(rightListVO.get(position-1).getPhotoList().get(0).getAlbumid() + "") && 
										rightListVO.get(position-1).getPhotoList().get(0).getAlbumid()!=0 ) 
								{
									albumid = rightListVO.get(position-1).getPhotoList().get(0).getAlbumid();
								}
								if (rightListVO!=null&&
										position>0&&
										position-1<rightListVO.size()&&
										rightListVO.get(position-1)!=null&&
										rightListVO.get(position-1).getPhotoList()!=null&&
										rightListVO.get(position-1).getPhotoList().get(0)!=null) {
									photoId = rightListVO.get(position-1).getPhotoList().get(0).getId();	
								}
								if (!TextUtils.isEmpty(photoId)&&!"0".equals(photoId)) {
										IntentUtils.jump2PhotoInfoForResult(TimeLineLimitHomeActivity.this,
												photoId,albumid,DelPhoto);
								}
							}
						});						
					}else{
						holder.imgRightLView.getImageView().setImageBitmap(null);
						holder.imgRightLView.setHomeChecked(false);
						holder.imgRightLView.setNoTitle();
						holder.imgRightLView.setSeeLimitState(NewEveryOneFragment.Permission.Public);
					}
					// The right column's second cell is not hidden when empty; it is only cleared.
					if(tmpRightVO.getPhotoList().size()>1){
						boolean isRightOnePhotoUploadIng=false;
					if(tmpRightVO.getPhotoList().get(1).getName().indexOf("/")>-1){
						isRightOnePhotoUploadIng = false;
						picImgDown.download(tmpRightVO.getPhotoList().get(1).getName("hl"), holder.imgRightRView.getImageView());
					}
					else {
						isRightOnePhotoUploadIng = true;
						picImgDown.download(tmpRightVO.getPhotoList().get(1).getName(), holder.imgRightRView.getImageView());
					}
					
						//显示 待审核   原创风格
						if(!TextUtils.isEmpty(tmpRightVO.getPhotoList().get(1).getAlbumuuid())&&tmpRightVO.getPhotoList().get(1).getAlbumid()!=0){
							holder.imgRightRView.setHomeChecked(true);
							holder.imgRightRView.clearUploadNum();
							
							holder.imgRightRView.setOnlyUploadTitle(true,tmpRightVO.getPhotoList().get(1).getArrNum());
						}else{
							if (isRightOnePhotoUploadIng) {
								holder.imgRightRView.setHomeChecked(true);
							}else{
								holder.imgRightRView.setHomeChecked(false);
								holder.imgRightRView.setNoTitle();
							}
						}
						
					holder.imgRightRView.setSeeLimitState(BussinessUtil.getPermisstion(tmpRightVO.getPhotoList().get(1).getP_type()));
					holder.imgRightRView.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							String photoId = "";
							int albumid = 0;
							if (rightListVO!=null&&position>0&&
									position-1 < rightListVO.size()&&
									rightListVO.get(position-1) != null&&
									rightListVO.get(position-1).getPhotoList() != null &&
									rightListVO.get(position-1).getPhotoList().get(1) != null && 
									!TextUtils.isEmpty(rightListVO.get(position-1).getPhotoList().get(1).getAlbumid() + "") && 
									rightListVO.get(position-1).getPhotoList().get(1).getAlbumid()!=0 ) 
							{
								albumid = rightListVO.get(position-1).getPhotoList().get(1).getAlbumid();
							}
							if (rightListVO!=null&&
									position>0&&
									position-1<rightListVO.size()&&
									rightListVO.get(position-1)!=null&&
									rightListVO.get(position-1).getPhotoList()!=null&&
									rightListVO.get(position-1).getPhotoList().get(1)!=null) {
								photoId = rightListVO.get(position-1).getPhotoList().get(1).getId();
							}
							if (!TextUtils.isEmpty(photoId)&&!"0".equals(photoId)) {
								IntentUtils.jump2PhotoInfoForResult(TimeLineLimitHomeActivity.this,
											photoId,albumid,DelPhoto);
							}
					     }});
					   }else{
							   holder.imgRightRView.getImageView().setImageBitmap(null);
							   holder.imgRightRView.setHomeChecked(false);
							   holder.imgRightRView.setNoTitle();
							   holder.imgRightRView.setSeeLimitState(NewEveryOneFragment.Permission.Public);
					   }	
				}else{
					holder.imgRightLayout.setVisibility(View.GONE);	
				}
			}				
		  }	 			
			return convertView;
		}
		 
		 
	 }
	
	/**
	 * Reads location from maputil into vo and builds lat, lng and state parameters. A failure
	 * leaves vo as a fresh empty object.
	 */
	class getLatlngThread extends Thread{
		 @Override
		public void run() {
			
			vo=new MapInfoVO();
			try {
				vo=maputil.getMapInfo();
			} catch (Exception e) {
			}
			if(vo!=null){
				params=new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("lat",vo.getLat()+""));
				params.add(new BasicNameValuePair("lng",vo.getLng()+""));
				params.add(new BasicNameValuePair("state","1"));
			}
			super.run();
		}
	 }
	
	/**
	 * Row list for the adapter: index 0 is always the null header entry, and its size sets the row
	 * count.
	 */
	private List<photoListVO> mList;

	 //首页好友的接口
	 class requestFriends extends AsyncTask<String,Void,String>{

		@Override
		protected String doInBackground(String... params) {
			// Asks the server for 6 frequent contacts for the current user. A non-empty response
			// goes to fillFriendsData on the main thread.
			String json = null;
			pams = new ArrayList<NameValuePair>();
			pams.add(new BasicNameValuePair("userid", Global.userInfo.userid));
			pams.add(new BasicNameValuePair("items", "6"));
			json = HttpFormUtil.postUrl("commonContacts_v250", pams, "get");
			return json;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			 if (!TextUtils.isEmpty(result)) {
				 fillFriendsData(result);
			}
		}
		 
	 }
	 
	 //首页照片数据接口请求
	class requestHome extends AsyncTask<Void,Void,String>{

		@Override
		protected String doInBackground(Void... params) {
			// Makes sure the header entry exists before the request, in case mList is still empty.
			if (mList.size()<=0) {
				mList.add(0, null);
			}
			String json = "";
			
			List<NameValuePair> pairs=new ArrayList<NameValuePair>();
			pairs.add(new BasicNameValuePair("userid",Global.userInfo.userid));
			pairs.add(new BasicNameValuePair("screenItems",page_count+""));
			pairs.add(new BasicNameValuePair("todaytime",TimeUtil.getTimesnight()+""));
			// 如果是新用户则跳过请求
			if (!isNewUserReg) {
				json = HttpFormUtil.postUrl("userPhotos", pairs, "get");
			}
			
			// A response equal to the last one ends the task without posting, so the list stays as
			// it is.
			if (checkServerUserPhotosJson(json)) {
				return null;
			}
			  
			 List<photoVO> tList=null;
			 if (!TextUtils.isEmpty(json)) {
					try {
						Global.userPhotos = GsonUtils.fromJson(json, PhotosVO.class);
					} catch (Exception e) {
						return null;
					}	
					// A failure result adds to Global.requestfailedNum, and the fifth in a row
					// posts 69 to log out. Any other result resets the count to 0.
					if("32679".equals(Global.userPhotos.result)){ //32679 userid为空时的错误code
						 if(++Global.requestfailedNum >=5){//连续5次失败则重新登录
							 handler.sendEmptyMessage(69);
						 }
					}else
						Global.requestfailedNum = 0;//请求成功 失败计数清零
				    if (Global.userPhotos!=null) {
				    	db.insert(3, Global.userInfo.userid, json);
				    	// Server photos win. An empty server list posts an empty list when photos
				    	// are pending, and null otherwise.
				    	if (Global.userPhotos.photos!=null&&Global.userPhotos.photos.size()>0) {
							tList=Global.userPhotos.photos;
						}else if (nouploadList!=null&&nouploadList.size()>0) {
							List<photoVO> list = new ArrayList<photoVO>();
							tList = list;
						}
				    }
				 
				}  else{
					// Without a server response, the list comes from cachePhotoListJson, the last
					// JSON read from local storage.
					try {
						Global.userPhotos = GsonUtils.fromJson(cachePhotoListJson,
								PhotosVO.class);
					} catch (Exception e) {
						return null;
					}	
					if (Global.userPhotos!=null&&Global.userPhotos.photos!=null&&Global.userPhotos.photos.size()>0) {
						tList=Global.userPhotos.photos;
					}
				}
		    
			Message msg=new Message();
			msg.what=NOTIFYDATA_SETCHANGED;
			msg.obj=tList;
			handler.sendMessage(msg);
			return null;
		}	
	}

	/**
	 * 用户信息接口请求
	 */
	class requestUserInfo extends AsyncTask<String,Void,String>{

		@Override
		protected String doInBackground(String... params) {

			// Replaces userInfoVO with the server reply and saves the JSON as type 1. The contact
			// count and friend count are taken from it.
			infopams = new ArrayList<NameValuePair>();
			infopams.add(new BasicNameValuePair("userid", Global.userInfo.userid));		
            infopams.add(new BasicNameValuePair("phone_os_version", DeviceUtil.getSDKVserionName()));
            infopams.add(new BasicNameValuePair("version", DeviceUtil.getLocalVersion(TimeLineLimitHomeActivity.this).versionName));
            String json = HttpFormUtil.postUrl("newmymainpage", infopams, "get");
            try {
            	if (!TextUtils.isEmpty(json )) {
					userInfoVO = GsonUtils.fromJson(json,HomePageVO.class);
				}				
            } catch (Exception e) {
            	return null;
            }
            if (!TextUtils.isEmpty(json)) {
				db.insert(1, Global.userInfo.userid, json);
				if (userInfoVO!=null&&userInfoVO.user != null) {
					ofenContactNum = userInfoVO.user.contactsnum;	
					Global.userInfo.friendsnum = userInfoVO.user.friendsnum;
				}
				handler.sendEmptyMessage(REFRESH_USERINFO);
            	// Six or more frequent contacts also start requestFriends.
            	if (ofenContactNum >=6) {
					new requestFriends().execute();
				}			
			}
			return null;
		}
	}
	//延迟1秒后将本地主页缓存数据与服务器同步
	class updateServerForUserPhotos extends Thread {

		/**
		 * Waits one second, then fetches the photo list again. Only a non-empty list that differs
		 * from the last JSON is saved as type 3 and posted as REFRESH_PHOTOLIST, which ends the
		 * sync loop once the data stops changing.
		 */
		@Override
		public void run() {
			try {
				Thread.sleep(1000);
				LogUtil.print("本地主页缓存数据 与 服务器同步");
				params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("userid", Global.userInfo.userid));
				params.add(new BasicNameValuePair("screenItems", page_count
								+ ""));
				params.add(new BasicNameValuePair("todaytime",TimeUtil.getTimesnight() + ""));
				String json = HttpFormUtil.postUrl("userPhotos", params, "get");
				PhotosVO tmpList;
				try {
					tmpList = GsonUtils.fromJson(json,
							PhotosVO.class);
				} catch (Exception e) {
					return;
				}
				if (tmpList != null && tmpList.photos != null
						&& tmpList.photos.size() > 0) {			
					if (checkServerUserPhotosJson(json)) {
						return;
					}	
					db.insert(3, Global.userInfo.userid, json);
					handler.sendEmptyMessage(REFRESH_PHOTOLIST);
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

	}
	
	/**
	 * 绑定通知 开启服务
	 */
	public void notification(){
		// Registers the notification icon and the current user id with the push ServiceManager
		// before starting its service.
		ServiceManager serviceManager = new ServiceManager(this);
		serviceManager.setNotificationIcon(R.drawable.ic_stat_alert);
		serviceManager.setUserId(Global.userInfo.userid);
		serviceManager.startService();
	}
	
    /**
     * Returns true only on the first call for this install. The flag in the "first" preferences is
     * stored under the key isfrist and cleared after the first call.
     */
    public boolean createDeskShortCut(){ 
          SharedPreferences preferences = getSharedPreferences("first", 0);  
          boolean isFirst = preferences.getBoolean("isfrist", true); 
          if(isFirst) {
             DeviceUtil.createDeskShortCut(this); 
          }
          SharedPreferences.Editor editor = preferences.edit(); 
          editor.putBoolean("isfrist", false);
          editor.commit(); 

        return isFirst;


    }
	
	private PendingIntent mAlarmSender;
	
	/**
	 * Schedules NewMessageService to run every 3000 ms, starting now, with a wakeup alarm. Each
	 * service start receives the user's id, nickname and service_state.
	 */
	public void NewMessageListen(String userid) 
	{
		Intent intent = new Intent(this, NewMessageService.class);
		intent.putExtra("userid", Global.userInfo.userid);
		intent.putExtra("nickname", Global.userInfo.nickname);
		intent.putExtra("service_state", service_state);
		mAlarmSender = PendingIntent.getService(this, 0, intent, 0);
		long firstTime = SystemClock.elapsedRealtime();
		AlarmManager alarm = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		alarm.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstTime,	1000 * 3, mAlarmSender);
	}

}
