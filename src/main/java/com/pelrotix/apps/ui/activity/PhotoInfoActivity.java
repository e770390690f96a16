/*
 * Shows one photo, or every photo of an album, as a single list with an owner row and the comment
 * and like messages under it, and lets the viewer like, comment, report, delete, save, set
 * permissions, invite friends and share. initList first fills mList from the local cache database
 * so the screen can draw at once, then posts the activity itself so run() hands a loader to the
 * base list class; that loader's onLoading() fetches fresh data from the server, rewrites the
 * cache and returns the rows. The albumid field chooses the layout throughout: 0 means one photo
 * whose first row holds an mNewPhotoInfoVO, any other value means the first albumPhotoSize rows
 * are photos and messages follow. Fields such as mList, houseNum, clickPhotoNum, photoid and the
 * description state are shared by the adapter, the menus and several worker threads, which return
 * their visible results through handler, handle or runOnUiThread.
 */
package com.pelrotix.apps.ui.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.media.ExifInterface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import com.google.gson.Gson;
import com.pelrotix.apps.adapter.CustomListAdapter;
import com.pelrotix.apps.adapter.CustomListViewBaseAdapter;
import com.pelrotix.apps.base.Constants;
import com.pelrotix.apps.base.Global;
import com.pelrotix.apps.bean.AtFriendsVO;
import com.pelrotix.apps.bean.AtUserVO;
import com.pelrotix.apps.bean.FriendsUsersVO;
import com.pelrotix.apps.bean.MessageVO;
import com.pelrotix.apps.bean.NewPhotoInfoVO;
import com.pelrotix.apps.bean.PhotoInfoMsgVO;
import com.pelrotix.apps.bean.PhotoinfoForAlbumVO;
import com.pelrotix.apps.bean.ResultVO;
import com.pelrotix.apps.bean.photoVO;
import com.pelrotix.apps.bean.userVO;
import com.pelrotix.apps.cache.CacheUtil;
import com.pelrotix.apps.provider.CacheManageDB;
import com.pelrotix.apps.ui.activity.R;
import com.pelrotix.apps.ui.activity.fragment.NewEveryOneFragmentActivity;
import com.pelrotix.apps.ui.listener.RecordPopuListenerForPhotoInfo;
import com.pelrotix.apps.ui.view.ActionItem;
import com.pelrotix.apps.ui.view.CustomDialog;
import com.pelrotix.apps.ui.view.CustomImageView;
import com.pelrotix.apps.ui.view.CustomRecordView;
import com.pelrotix.apps.ui.view.CustomTextView;
import com.pelrotix.apps.ui.view.QuickAction;
import com.pelrotix.apps.utils.GlobalUtil;
import com.pelrotix.apps.utils.HttpFormUtil;
import com.pelrotix.apps.utils.ImageDownloader;
import com.pelrotix.apps.utils.IntentUtils;
import com.pelrotix.apps.utils.LayoutParamUtils;
import com.pelrotix.apps.utils.LogUtil;
import com.pelrotix.apps.utils.MediaPlayerUtil;
import com.pelrotix.apps.utils.NetworkUtil;
import com.pelrotix.apps.utils.TimeUtil;
import com.pelrotix.apps.utils.WebImageBuilder;
import com.pelrotix.apps.weibo.utils.TokenVO;
import com.pelrotix.apps.weibo.utils.WeiboPostUtils;
import com.pelrotix.apps.weibo.utils.WeiboUtils;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.mm.sdk.platformtools.Util;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 展示照片具体信息
 */
public class PhotoInfoActivity extends CustomListBaseActivity implements Runnable{
	/**
	 * Found in initRecord and handed to recLinstener, which receives it together with the other
	 * views of the description editor.
	 */
	private CustomRecordView recordView;

	WebImageBuilder webimg;
	/**
	 * Clipboard that the long-press menu copies a message's shown text into.
	 */
	ClipboardManager clip;
	/**
	 * Created in run()'s setAdaper callback; dialogs and posted runnables call
	 * notifyDataSetChanged on it, so those paths rely on run() having executed first.
	 */
	PhotosInfoAdapter mPhotosInfoAdapter ;
	/**
	 * Plays the voice description; DownSoundThread resolves the local file through it, the sound
	 * bubble plays through it, and onStop releases it.
	 */
	private MediaPlayerUtil playerUtil; //播放对象
	// 获取userid
	private String userid = null;// 登陆用户id
	// 图片的拥有者id
	private String otherid = null; // 他人id
	/**
	 * Id of the shown photo. The upload receiver swaps in the server id once an upload ends, and a
	 * long press on an album photo replaces it with that photo's id, so later actions target that
	 * photo.
	 */
	private String photoid = null;// 照片id
	/**
	 * Uuid of the shown photo or album, taken from the cache or the server reply; the upload
	 * receiver matches broadcasts against it and the cache calls for likes, descriptions and
	 * deletes are keyed on it.
	 */
	private String photouuid = null ;
	/**
	 * 0 means a single photo; any other value switches every branch of this class to album mode,
	 * where the photos lead mList.
	 */
	private int albumid;//相册ID
	/**
	 * When set, the first cached load passes galleryToNum to initCacheList; initList clears the
	 * flag after that one use.
	 */
	private boolean galleryTo=false;
	private int galleryToNum=0;
	/**
	 * Display width in pixels; photo rows are sized against this width less 16dp so the image
	 * fills the row at its own aspect ratio.
	 */
	private int screen_width ;
	private Handler handler = new Handler();
	/**
	 * Cached message list read in initList; when it holds messages, its total seeds houseNum and
	 * its messages follow the photo rows.
	 */
	PhotoInfoMsgVO mPhotoMsgDb = null;
	/**
	 * Rows the adapter shows: the photo rows first (one in single mode, albumPhotoSize in album
	 * mode) and then messages. Row 0 carries the photo or album data that the menus, the like
	 * button and the owner row read.
	 */
	private List<MessageVO> mList = null;// 数据集合
	/**
	 * Album photo rows only, rebuilt by each album server load; its order matches imageName and it
	 * gives the gallery its photo count.
	 */
	private List<MessageVO> nlist=new ArrayList<MessageVO>();//所有图片
	/**
	 * Rows returned by the album server load: the photos of nlist followed by the server's
	 * messages.
	 */
	private List<MessageVO> nlists = new ArrayList<MessageVO>();
	/**
	 * Number of album photos; it is also the position of the owner row and the index at which new
	 * messages are inserted.
	 */
	private int albumPhotoSize = 0 ;
	/**
	 * While true, a successful image load sends message 3 to the base class's superHandler; paging
	 * turns it off when it first loads a single photo's messages.
	 */
	private boolean superHandleSwitch = true;		//某些时候重写handleMessage()方法
	/**
	 * Cleared when the single photo's bitmap comes from cache or its download reaches full
	 * progress. The image callback applies a bitmap only after that, and paging fetches the first
	 * page of messages only after it.
	 */
	private boolean firstToPage = true;				//是否是第一次访问分页
	/**
	 * Total message count used to number floors; every message or like added locally raises it by
	 * one so the new row takes the top floor.
	 */
	private int houseNum;//楼层
	private String pic_description = null ;
	private TextView descriptionBtn;
	private LinearLayout description_linear;
	/**
	 * Set only after a server load succeeds; until then photo taps, long presses and the
	 * description menu do nothing.
	 */
	private boolean onClickAble = false;
	private int selectedPosition = 0 ;
	/**
	 * Names of the album photos at size b, in album order, passed to the gallery screen as its
	 * image list.
	 */
	private ArrayList<String> imageName = null;
	/**
	 * Photo position used by the map action; 0 for both latitude and longitude is read there as no
	 * location.
	 */
	private double double_lat=0;//纬度
	private double double_lng=0;//经度
	/**
	 * True when a menu acts on one album photo picked by long press, false when it acts on the
	 * whole album; the header button resets it to false.
	 */
	private boolean isSingle = false;// 判断是不是单张照片
	/**
	 * Action codes for doByTheMenu that line up with the titles of the menu last built by
	 * showPhotoInfoMenu.
	 */
	private int[] theWhat = null ;
	/**
	 * mList index of the photo a long press picked; save, WeChat sharing and statistics read it,
	 * and it stays 0 until a long press changes it.
	 */
	private int clickPhotoNum = 0;// 点击时图片的位置
	/**
	 * Album reply from the last server load. initList reads the cached album into a local of the
	 * same name, so this field stays null until onLoading succeeds.
	 */
	private PhotoinfoForAlbumVO mPhotoinfoForAlbumVO = null ;
	/**
	 * Text typed into the report dialog, sent by Post_Server_Thread(1).
	 */
	private String reportText = null ;
	private ContentResolver resolver = null ;
	/**
	 * Created by onCreateDialog(1) while a recorded description is saved; removeDialog(1) in
	 * postSoundMadeThread dismisses it.
	 */
	ProgressDialog progressdialog;
	/**
	 * Invite list built in onActivityResult and sent as JSON by Post_Server_Thread(3).
	 */
	private AtFriendsVO mAtAtFriendsVO = null;// 接受好友列表
	/**
	 * Users picked on the returned screen; after a successful invite they are added to the recent
	 * contacts cache.
	 */
	private FriendsUsersVO mFriendsUsersVO = null;// 接受好友列表
	/**
	 * Shown as the menu title when set; it comes from the server's photo alert string.
	 */
	private String atFriendName = null;// 菜单标题
	/**
	 * Set together with isToWXMessage in initContentView from the installed app's supported API
	 * level; when false each share method shows a version dialog instead of sending.
	 */
	private boolean isToFriend = false;
	private boolean isToWXMessage = false;
	/**
	 * Non-empty when the server marks the photo as deleted, not fully uploaded or not visible to
	 * the viewer; onLoadingEnd then hides the list and shows this text.
	 */
	private String noShowPicMessage = "";
	private LinearLayout nophotolinear = null ;
	private TextView noShowMessage = null;// 图片消息不能查看的消息显示
	private LinearLayout theList = null ;
	/**
	 * Friends chosen on the permission screen, sent back to that screen on the next visit so the
	 * selection is kept.
	 */
	private FriendsUsersVO mFriendsForLimitsVO = null ;
	/**
	 * Permission type from the server or the permission screen. setUserMessage shows 1 as visible
	 * only to the listed friends, 3 as hidden from them and 2 as private; other values show no
	 * text.
	 */
	int type = 0;// 权限类型
	/**
	 * Whether the permission screen reported friends to remind; when true, its permission list
	 * doubles as the invite list.
	 */
	boolean atfriend = true; // 是否有好友被选中
	/**
	 * Menu switches set only after a successful server load; until then the forward, location and
	 * permission items stay disabled.
	 */
	boolean trueWeibo = false ;
	boolean atFriend = false ;
	boolean theAddress = false ;
	boolean theAuthority = false ;
	// 上次显示的下载进度
	long nm = 0;
	/**
	 * Same value as atfriend, passed back to the permission screen as its isAtFriend extra.
	 */
	boolean atTheFriend = false ;
	/**
	 * Rows needed to show the album photos three to a row, rounded up: 7 photos give 7/3+1 = 3, 6
	 * photos give 2.
	 */
	private  int itemnum;
	
	/**
	 * Overlay holding the text box and record button; visible while a description is being edited,
	 * and the back key closes it before it finishes the screen.
	 */
	private FrameLayout frame_sound;
	private int  icon_Width=0;
	private int sound_down_state = 0;// 声音下载的状态 0表示正在下载，1表示下载完成
	// 0: none, 1: text description, 2: sound description
	private int pic_description_state=0; //0没分享 1文字分享 2语音分享
	/**
	 * postSoundMadeThread reads it to clear the other kind of description before saving.
	 */
	private int descriptionType = 0;				// 0 文字描述, 1 声音描述
	private boolean isClickSound= false;
	private EditText edittxt;
	private ImageView descriptionModeImg;
	private LinearLayout recordorDescBtnLayout,recordorDescTxtLayout;
	/**
	 * Length in seconds of the voice description; saved with it and shown as the bubble's length
	 * label.
	 */
	private int voice_length;// 声音的时长
	/**
	 * Local path of the voice description, either the downloaded copy or a new recording; null or
	 * empty means no voice is saved.
	 */
	private String voice_file;						//本地声音文件
	/**
	 * Text description to save; emptied when a voice description is saved instead.
	 */
	private String content ;
	private Button scenery_btn;	
	/**
	 * Drives the record popup and hands back the recorded file path and length.
	 */
	private RecordPopuListenerForPhotoInfo recLinstener;

	/**
	 * Album creation time shown as the upload time on the owner row; 0 leaves that text unset.
	 */
	private long uploadTime;
	
	/**
	 * Whether the last menu targets the whole album; delete, report and WeChat sharing read it
	 * from their threads after the menu closes.
	 */
	private boolean isAllPhotos=false;
	
	/**
	 * Created and registered in initContentView; every WeChat send in this class goes through it.
	 */
	private  IWXAPI api;	
	/**
	 * Edge in pixels of the square thumbnail sent with timeline shares.
	 */
	private static final int THUMB_SIZE = 150;
	private final int ATFRIEND = 0x01;
	private final int THEADDRESS = 0x02;
	private final int SAVEPHOTO = 0x03;
	private final int DELETEPHOTO = 0x04;
	private final int REPORTPHOTO = 0x05;
	private final int RESTARTPHOTO = 0x06;
	private final int AUTHORITY = 0x07;
	private final int WEIXINTOFRIEND = 0x08;
	private final int WEIXINTOROUND = 0x9;
	private final int DELETEPHOTO_THREAD = 0x00;
	private final int REPORTPHOTO_THREAD = 0x01;
	private final int SAVEPHOTO_THREAD = 0x02;
	private final int ATFRIEND_THREAD = 0x03;

	/**
	 * Shows the toasts that worker threads ask for by code: 0 and 1 invite result, 2 and 3 forward
	 * result, 4 and 5 binding result. It is built while the activity is constructed on the UI
	 * thread, so its messages are handled there.
	 */
	Handler handle = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				GlobalUtil.shortToast(PhotoInfoActivity.this, "发送成功!");
				break;
			case 1:
				GlobalUtil.shortToast(PhotoInfoActivity.this, "发送失败!");
				break;
			case 2:
				GlobalUtil.shortToast(PhotoInfoActivity.this, "转发成功!");
				break;
			case 3:
				GlobalUtil.shortToast(PhotoInfoActivity.this, "转发失败!");
				break;
			case 4:
				GlobalUtil.shortToast(PhotoInfoActivity.this, "绑定成功!");
				break;
			case 5:
				GlobalUtil.shortToast(PhotoInfoActivity.this, "绑定失败!");
				break;
			default:
				break;
			}
		}
	};

	//上传完成后把缓存的id替换为服务器返回的真实id
	public BroadcastReceiver ReceiverSuccessUpload = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only a broadcast whose uuid matches photouuid changes anything; isAlbum decides
			// whether the server's photoid or albumid is stored, so later requests use the real
			// id.
			if(intent != null && intent.getExtras() != null){
				String uuid = intent.getExtras().getString("uuid");
				boolean isAlbum = intent.getExtras().getBoolean("isAlbum");
				if(!isAlbum && uuid.equals(photouuid)){
					photoid = intent.getExtras().getString("photoid");
					LogUtil.print("接收单张照片完成广播!   更新  单张  缓存 photoid 为 真实id");
				}else if(isAlbum && uuid.equals(photouuid)){
					albumid = intent.getExtras().getInt("albumid");
					LogUtil.print("接收组图片完成广播!   更新  单张  缓存 albumid 为 真实id");
				}
			}
		}
	};

	/**
	 * Records whether the installed WeChat app can receive messages, registers this app with the
	 * SDK and sets the layout.
	 */
	@Override
	protected void initContentView() {
		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);  
		// The reported support level must reach the fixed threshold for both chat and timeline
		// sends; a lower value turns both off.
		if(api.getWXAppSupportAPI()>=0x21020001){
			isToFriend=true;
			isToWXMessage=true;
		}else{
			isToFriend=false;			
			isToWXMessage=false;
		}
		api.registerApp("YOUR_WX_APP_ID"); 
	    setContentView(R.layout.photosinfolayout);
	}
	
	/**
	 * Reads the target from the intent, measures the screen, then builds the header, the list and
	 * the description editor in that order.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setNeedLoadingView(false);
		getListView().setDividerHeight(0);
		// Without extras the ids stay null and albumid stays 0, so initList takes the single-photo
		// path.
		if(getIntent().getExtras() != null){
			// The viewer is the logged-in user from global state, not a value from the intent.
			userid = Global.userInfo.userid;
			otherid = getIntent().getExtras().getString("otherid");
			photoid = getIntent().getExtras().getString("photoid");
			albumid = getIntent().getIntExtra("albumid",0);
			galleryTo = getIntent().getBooleanExtra("galleryTo", false);
			galleryToNum = getIntent().getIntExtra("galleryToNum", 0);
		}
		clip = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE); 
		DisplayMetrics dm = new DisplayMetrics( );
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		playerUtil = new MediaPlayerUtil();
		screen_width = dm.widthPixels ;
		imageName = new ArrayList<String>();
		resolver = getContentResolver();
		// The views must exist before initList, since the cached rows are handed to the list at
		// once, and before initRecord sizes the editor.
		drawLayout();
		initList();
		initRecord();
	}
	
	/**
	 * Sizes the description editor to the back-button height and wires the two ways of saving a
	 * description: Enter in the text box saves text, and the record button's callback saves a
	 * recording.
	 */
	private void    initRecord(){
		description_linear=(LinearLayout)findViewById(R.id.description_linear);
		description_linear.getLayoutParams().height=LayoutParamUtils.getBackBtnHeight();
		//文字or语音
		recordorDescBtnLayout=(LinearLayout)findViewById(R.id.descriptionModeLayout);
		recordorDescBtnLayout.getLayoutParams().height=LayoutParamUtils.getBackBtnHeight()-20;
		recordorDescBtnLayout.getLayoutParams().width=LayoutParamUtils.getBackBtnHeight()-20;
		
		descriptionModeImg=(ImageView)findViewById(R.id.descriptionModeImg);
		

		//描述文字or录音信息发布后提示
		recordorDescTxtLayout=(LinearLayout)findViewById(R.id.recordorDescTxtLayout);
		recordorDescTxtLayout.getLayoutParams().height=LayoutParamUtils.getBackBtnHeight()-20;
		
		descriptionBtn=(TextView)findViewById(R.id.descriptionBtn);
		
		//文字编辑
		edittxt=(EditText)findViewById(R.id.edittxt);
		edittxt.getLayoutParams().height=LayoutParamUtils.getBackBtnHeight()-20;
		edittxt.setOnKeyListener(new View.OnKeyListener() {
		     public boolean onKey(View v,int keyCode,KeyEvent event){
		    	boolean isPostOut=false;
		    	// Only the key-down of Enter posts; returning true consumes it so no newline is
		    	// typed, while any other key returns false and is handled normally.
		    	if(KeyEvent.KEYCODE_ENTER==keyCode&& event.getAction() == KeyEvent.ACTION_DOWN){
		    		isPostOut=true;
		    		// What is sent decides the kind of description, whatever the menu chose.
		    		descriptionType=0;
		    		pic_description_state=1;
		    		voice_file="";
		    		content=edittxt.getText().toString();
		    		voice_length=0;
		    		// The save runs on postSoundMadeThread, which updates row 0 on the UI thread
		    		// and then hands the text to the cache; the editor closes right away.
		    		new postSoundMadeThread().start();
		    		frame_sound.setVisibility(View.GONE);
		    	}		    	
		        return isPostOut;
		    }
		});
		
	
		//录音按钮
		frame_sound=(FrameLayout)findViewById(R.id.frame_sound);
		frame_sound.setClickable(true);
		// Every touch goes to the listener, which reports 0 when recording is cancelled and 1 when
		// a recording is finished; returning true keeps the rest of the gesture coming here.
		frame_sound.setOnTouchListener(new View.OnTouchListener() {						
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				recLinstener.listener(event, new RecordPopuListenerForPhotoInfo.CallBack() {
					
					@Override
					public void onCallback(int reslutvo) {
						switch (reslutvo) {
						case 0://取消
							frame_sound.setVisibility(View.GONE);
							break;
						case 1://上传语音
							// Shows the spinner from onCreateDialog(1); postSoundMadeThread
							// removes it once row 0 is updated.
							showDialog(1);
							pic_description_state=2;
							descriptionType=1;
							// Path and length are read before the thread starts, because
							// postSoundMadeThread saves whatever voice_file and voice_length hold
							// when it runs.
							voice_file=recLinstener.getmVoiceNamePath();
							content="";
							voice_length=recLinstener.getmVoiceTimeLen();
				    		new postSoundMadeThread().start();
				    		frame_sound.setVisibility(View.GONE);
							break;
						default:
							break;
						}
						
					}

				});		    					
				return true;
			}				
		});
		recordView=(CustomRecordView)findViewById(R.id.recordView);
		// Built only after every view it toggles has been found, and before any touch on
		// frame_sound can reach it.
		recLinstener=new RecordPopuListenerForPhotoInfo(this, descriptionModeImg, recordorDescTxtLayout,
				descriptionBtn, recordorDescBtnLayout, recordView,
				(LinearLayout)findViewById(R.id.editlinear), edittxt);
	}
	
	/**
	 * Only id 1 is known: a cancelable spinner shown while a recorded description is saved. Any
	 * other id returns null.
	 */
	protected Dialog onCreateDialog(int id) {

		AlertDialog.Builder bb = new AlertDialog.Builder(this);

		Dialog dialog = null;

		switch (id) {

		case 1: //上传时的进度对话框

			progressdialog = new ProgressDialog(this);

			progressdialog.setIndeterminate(true); //设置进度条是否不明确

			progressdialog.setCancelable(true); //设置进度条是否可以按退回键取消

			dialog = progressdialog;

			break;

		}

		return dialog;

	}
	
	/**
	 * Extra width for a voice bubble: the screen width less 54dp and 70dp, split into 60 steps,
	 * times the seconds. At 720 px and density 2 that is 720-108-140 = 472, 472/60 = 7 px per
	 * second, so 10 seconds add 70 px. It reads Global.screen_width; the local name hides the
	 * field.
	 */
	private int return_SoundLength(int sound_s){
		int screen_width=Global.screen_width-dip2px(this, 54)-dip2px(this, 70);
		return screen_width/60*sound_s;
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}
	
	/**
	 * Downloads the image at url and sends it with a quarter-size thumbnail to a WeChat chat, or
	 * shows a version dialog on the UI thread when sending is not supported. It blocks on the
	 * network, so WeiXinToFriend calls it from its own thread; any failure is only printed.
	 */
	public void sengImg(String url){
		if(isToWXMessage){
			try {
			Bitmap bmp = BitmapFactory.decodeStream(new java.net.URL(url).openStream()); 

			WXImageObject imgObj = new WXImageObject(bmp);

			WXMediaMessage msg = new WXMediaMessage();
			msg.mediaObject = imgObj;

			// The thumbnail keeps a quarter of each side, e.g. 1600x1200 becomes 400x300; the full
			// bitmap is recycled once the thumbnail is made.
			Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, bmp.getWidth()/4, bmp.getHeight()/4, true);
			bmp.recycle();
			msg.thumbData = Util.bmpToByteArray(thumbBmp, true);

			SendMessageToWX.Req req = new SendMessageToWX.Req();
			// The transaction id is 'img' followed by the current millisecond count.
			req.transaction = buildTransaction("img");
			req.message = msg;
			req.scene = SendMessageToWX.Req.WXSceneSession;
			api.sendReq(req);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			// Dialogs must be shown on the UI thread, and this method runs on a worker.
			runOnUiThread(new Runnable() {
				public void run() {
			AlertDialog.Builder builder = new AlertDialog.Builder(PhotoInfoActivity.this);
	 		builder.setMessage("微信版本过低");
	 		builder.setPositiveButton("确定",
	 				new DialogInterface.OnClickListener() {
	 					public void onClick(DialogInterface dialog, int whichButton) {
	 						dialog.cancel();
	 					}
	 		});
	 		builder.create().show();
				}
			});
		}
	}
	/**
	 * Sends a web page link to a WeChat chat, titled with the description of the photo at
	 * clickPhotoNum and with a quarter-size thumbnail downloaded from imgurl. WeiXinLinkThread
	 * calls it after the server returns the link.
	 */
	public void sendWebUrlToWeiXinFriend(String weburl,String imgurl){
		if(isToWXMessage){
		try {
			WXWebpageObject webpage = new WXWebpageObject(weburl);
			WXMediaMessage msg = new WXMediaMessage(webpage);
			// Album rows keep their text in photo; a single-photo row has photo null, so it gets
			// an empty title.
			if(mList.get(clickPhotoNum)!=null&&mList.get(clickPhotoNum).photo!=null&&mList.get(clickPhotoNum).photo.description!=null){
				msg.title = mList.get(clickPhotoNum).photo.description;
			}else{
				msg.title = "";
			}
			msg.description = "";
			Bitmap bmp = BitmapFactory.decodeStream(new java.net.URL(imgurl).openStream());
			Bitmap thumb = Bitmap.createScaledBitmap(bmp, bmp.getWidth()/4, bmp.getHeight()/4, true);
			bmp.recycle();
			msg.thumbData = Util.bmpToByteArray(thumb, true);

			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = buildTransaction("webpage");
			req.message = msg;
			req.scene = SendMessageToWX.Req.WXSceneSession;
			api.sendReq(req);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		}else{
			runOnUiThread(new Runnable() {
				public void run() {
			AlertDialog.Builder builder = new AlertDialog.Builder(PhotoInfoActivity.this);
	 		builder.setMessage("微信版本过低");
	 		builder.setPositiveButton("确定",
	 				new DialogInterface.OnClickListener() {
	 					public void onClick(DialogInterface dialog, int whichButton) {
	 						dialog.cancel();
	 					}
	 		});
	 		builder.create().show();
				}
			});
		}
	}
	/**
	 * Sends a link to the WeChat timeline with a 150-pixel square thumbnail. The description is
	 * the single photo's text when albumid is 0, or the album title when the whole album is
	 * shared; otherwise it stays empty.
	 */
	public void sendImageToWeiXinLinkFriendRound(String weburl,String imgurl){
		if(isToFriend){
		try {
			WXWebpageObject webpage = new WXWebpageObject();
			webpage.webpageUrl = weburl;
			WXMediaMessage msg = new WXMediaMessage(webpage);
			msg.title = "";
			msg.description ="";
			if(albumid == 0){
				if(mList.get(0)!=null&&mList.get(0).mNewPhotoInfoVO!=null&&mList.get(0).mNewPhotoInfoVO.photo!=null&&mList.get(0).mNewPhotoInfoVO.photo.description!=null){
					msg.description = mList.get(0).mNewPhotoInfoVO.photo.description;
				}
			}else{
				if(!isSingle&&mPhotoinfoForAlbumVO!=null&&mPhotoinfoForAlbumVO.getAlbum()!=null&&mPhotoinfoForAlbumVO.getAlbum().getTitle()!=null){
					msg.description =mPhotoinfoForAlbumVO.getAlbum().getTitle();
				}	
			}
			
			Bitmap bmp = BitmapFactory.decodeStream(new java.net.URL(imgurl).openStream());
			// The image is scaled to THUMB_SIZE on both sides whatever its aspect ratio.
			Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
			bmp.recycle();
			msg.thumbData = Util.bmpToByteArray(thumbBmp, true);

			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = buildTransaction("webpage");
			req.message = msg;
			req.scene = SendMessageToWX.Req.WXSceneTimeline;
			api.sendReq(req);
		} catch (Exception e) {
			e.printStackTrace();
		} 
		}else{
			runOnUiThread(new Runnable() {
				public void run() {
			AlertDialog.Builder builder = new AlertDialog.Builder(PhotoInfoActivity.this);
	 		builder.setMessage("微信版本过低");
	 		builder.setPositiveButton("确定",
	 				new DialogInterface.OnClickListener() {
	 					public void onClick(DialogInterface dialog, int whichButton) {
	 						dialog.cancel();
	 					}
	 		});
	 		builder.create().show();
				}
			});
		}
	}
	
	/**
	 * Shares an image to the WeChat timeline by its address; the image is downloaded here only to
	 * build the thumbnail.
	 */
	public void sendImageToWeiXinPicFriendRound(String url){
		if(isToFriend){
		try {
			WXImageObject imgObj = new WXImageObject();
			imgObj.imageUrl = url;
		
			WXMediaMessage msg = new WXMediaMessage();
			msg.mediaObject = imgObj;
		
			
			Bitmap bmp = BitmapFactory.decodeStream(new java.net.URL(url).openStream());
			Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
			bmp.recycle();
			msg.thumbData = Util.bmpToByteArray(thumbBmp, true);
		
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = buildTransaction("img");
			req.message = msg;
			req.scene = SendMessageToWX.Req.WXSceneTimeline;
			api.sendReq(req);
		} catch (Exception e) {
			e.printStackTrace();
		} 
		}else{
			runOnUiThread(new Runnable() {
				public void run() {
			AlertDialog.Builder builder = new AlertDialog.Builder(PhotoInfoActivity.this);
	 		builder.setMessage("微信版本过低");
	 		builder.setPositiveButton("确定",
	 				new DialogInterface.OnClickListener() {
	 					public void onClick(DialogInterface dialog, int whichButton) {
	 						dialog.cancel();
	 					}
	 		});
	 		builder.create().show();
				}
			});
		}
	}

	/**
	 * Sizes the header buttons and wires them: the middle button opens the action menu for the
	 * whole album or the single photo, return finishes with RESULT_OK, and home goes back to
	 * MyPhotoHomeActivity.
	 */
	private void drawLayout() {
		Button return_btn = (Button) findViewById(R.id.photosinfo_return_btn);
		return_btn.getLayoutParams().height = LayoutParamUtils.getBackBtnHeight();
		return_btn.getLayoutParams().width = LayoutParamUtils.getBackBtnWidth();

		Button home_btn = (Button) findViewById(R.id.photosinfo_home_btn);
		home_btn.getLayoutParams().height = LayoutParamUtils.getBackBtnHeight();
		home_btn.getLayoutParams().width = LayoutParamUtils.getBackBtnWidth();

		scenery_btn = (Button) findViewById(R.id.photosinfo_scenery_btn);
		scenery_btn.getLayoutParams().height = LayoutParamUtils.getMiddleBtnHeight();
		scenery_btn.getLayoutParams().width = LayoutParamUtils.getMiddleBtnWidth();
		scenery_btn.setBackgroundResource(R.xml.scenery_middle_btn);

		theList = (LinearLayout) findViewById(R.id.theList);

		nophotolinear = (LinearLayout) findViewById(R.id.nophotolinear);
		noShowMessage = (TextView) findViewById(R.id.noShowMessage);
		/**
		 * scenery_btn 点击事件
		 */
		scenery_btn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Opening the menu from the header targets the whole album, so a photo picked
				// earlier by long press no longer counts.
				if (albumid != 0) {
					isSingle = false;
					showPhotoInfoMenu(v, true);
				} else {
					showPhotoInfoMenu(v, false);
				}
			}

		});

		/**
		 * return_btn 点击事件
		 */
		return_btn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				setResult(RESULT_OK);
				finish();
			}

		});

		home_btn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Intent intent = new Intent(PhotoInfoActivity.this, MyPhotoHomeActivity.class);
				intent.putExtra("userid", userid);
				// FLAG_ACTIVITY_CLEAR_TOP reuses a home screen already in the task and closes the
				// screens above it.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				finish();
				startActivity(intent);
			}

		});

	}

	/**
	 * Handles the results of the invite and permission screens, both started with code 100, so
	 * requestCode is not checked. It stores the chosen friends as permission names on row 0, then
	 * turns the chosen users into AtUserVO entries and posts them with Post_Server_Thread(3).
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data != null) {
			mFriendsForLimitsVO = (FriendsUsersVO) data.getSerializableExtra("list");
			type = data.getIntExtra("type", 0);
			atfriend = data.getBooleanExtra("isAtFriend", false);
			atTheFriend = data.getBooleanExtra("isAtFriend", false);
			// Permission names are the nicknames in list order, with their count stored beside
			// them for the visibility text.
			if (mFriendsForLimitsVO != null && mFriendsForLimitsVO.getUsers() != null) {
				String[] permissionStr = new String[mFriendsForLimitsVO.getUsers().size()];
				for (int i = 0; i < mFriendsForLimitsVO.getUsers().size(); i++) {
					permissionStr[i] = ((userVO) mFriendsForLimitsVO.getUsers().get(i)).nickname;
				}
				// Album mode keeps the photo data on mList.get(0).photo, single mode on
				// mNewPhotoInfoVO.photo.
				if (albumid != 0) {
					mList.get(0).photo.setPermissionStr(permissionStr);
					mList.get(0).photo.setPermissionNum(mFriendsForLimitsVO.getUsers().size());
				} else {
					mList.get(0).mNewPhotoInfoVO.photo.setPermissionStr(permissionStr);
					mList.get(0).mNewPhotoInfoVO.photo.setPermissionNum(mFriendsForLimitsVO.getUsers().size());
				}
			}
			mPhotosInfoAdapter.notifyDataSetChanged();
			mFriendsUsersVO = (FriendsUsersVO) data.getSerializableExtra("result");
			// When the permission screen also asked to remind friends, its friend list replaces
			// the picked result.
			if (atfriend) {
				mFriendsUsersVO = mFriendsForLimitsVO;
			}
			mAtAtFriendsVO = new AtFriendsVO();
			mAtAtFriendsVO.inviteFriends = new ArrayList<AtUserVO>();
			if (mFriendsUsersVO != null && mFriendsUsersVO.users != null && mFriendsUsersVO.users.size() > 0) {
				for (int i = 0; i < mFriendsUsersVO.users.size(); i++) {
					AtUserVO mAtUserVO = new AtUserVO();
					// Phone contacts are invited by phone number with flag 1, app users by id with
					// flag 0; each entry names the photo in single mode or the album otherwise.
					if (mFriendsUsersVO.users.get(i).isContact) {
						mAtUserVO.setUserid(userid);
						mAtUserVO.setFri_phone_num(mFriendsUsersVO.users.get(i).phone_num);
						if (albumid == 0) {
							mAtUserVO.setPhotoid(photoid);
						} else {
							mAtUserVO.setAlbumid(albumid + "");
						}
						mAtUserVO.setFlag("1");
						mAtUserVO.setUsername(mFriendsUsersVO.users.get(i).getNickname());
						mAtAtFriendsVO.inviteFriends.add(i, mAtUserVO);
					} else {
						mAtUserVO.setUserid(userid);
						if (albumid == 0) {
							mAtUserVO.setPhotoid(photoid);
						} else {
							mAtUserVO.setAlbumid(albumid + "");
						}
						mAtUserVO.setFriid(mFriendsUsersVO.users.get(i).getId());
						mAtUserVO.setFlag("0");
						mAtAtFriendsVO.getInviteFriends().add(i, mAtUserVO);
					}
				}
				// The invite request is sent only when at least one user was picked.
				new Post_Server_Thread(3).start();
			}
		}
	}

	/**
	 * Gives each WeChat request a distinct transaction id: the type followed by the current
	 * millisecond count, or the count alone for a null type.
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}

	/**
	 * 显示右上方menu
	 */
	private void showPhotoInfoMenu(View s, boolean isAllPhoto) {
		// Builds the action menu from who owns the photo and whether it acts on the whole album.
		// For the owner, item 0 opens the forward submenu and item x runs theWhat[x-1]; for
		// another user's whole album only report is offered and item 0 runs theWhat[0]. E.g. owner
		// and whole album: x=2 is 删除 and theWhat[1] is 4, the delete action.
		QuickAction quickAction = new QuickAction(s, dip2px(PhotoInfoActivity.this, 150));
		isAllPhotos = isAllPhoto;
		String[] title = null;
		int[] picItem = null;
		int theType = 0;// 自己相册 1  别人相册 2  自己相册列表 3  别人相册列表 4  
		if (isAllPhoto) {
			// A null otherid, as before the first server load, counts as the viewer's own photo.
			if (userid.equals(otherid) || otherid == null) {
				theType = 1;
				title = new String[] { "转发到", "@提醒", "删除", "权限更改", "微信好友", "微信朋友圈" };

				picItem = new int[] { R.drawable.ico_popmenu_shareto, R.drawable.ico_popmenu_friend, R.drawable.ico_popmenu_del, R.drawable.ico_popmenu_locking, R.drawable.ico_popmenu_weixin,
						R.drawable.ico_popmenu_wxfriend };
			} else {
				theType = 2;
				title = new String[] { "举报" };
				picItem = new int[] { R.drawable.ico_popmenu_report };
			}
		} else {
			if (userid.equals(otherid) || otherid == null) {
				theType = 3;
				if (albumid != 0) {
					title = new String[] { "转发到", "@提醒", "照片位置", "保存到", "删除", "微信好友", "微信朋友圈" };
					picItem = new int[] { R.drawable.ico_popmenu_shareto, R.drawable.ico_popmenu_friend, R.drawable.ico_popmenu_location, R.drawable.ico_popmenu_save,
							R.drawable.ico_popmenu_del, R.drawable.ico_popmenu_weixin, R.drawable.ico_popmenu_wxfriend };
				} else {
					title = new String[] { "转发到", "@提醒", "照片位置", "保存到", "删除", "权限更改", "微信好友", "微信朋友圈" };
					picItem = new int[] { R.drawable.ico_popmenu_shareto, R.drawable.ico_popmenu_friend, R.drawable.ico_popmenu_location, R.drawable.ico_popmenu_save,
							R.drawable.ico_popmenu_del, R.drawable.ico_popmenu_locking, R.drawable.ico_popmenu_weixin, R.drawable.ico_popmenu_wxfriend };
				}
			} else {
				theType = 4;
				title = new String[] { "转发到", "照片位置", "保存到", "举报", "微信好友", "微信朋友圈" };
				picItem = new int[] { R.drawable.ico_popmenu_shareto, R.drawable.ico_popmenu_location, R.drawable.ico_popmenu_save, R.drawable.ico_popmenu_report, R.drawable.ico_popmenu_weixin,
						R.drawable.ico_popmenu_wxfriend };

			}
		}
		// Codes match doByTheMenu's cases: 1 remind, 2 location, 3 save, 4 delete, 5 report, 7
		// permissions, 8 WeChat chat, 9 WeChat timeline. Their order follows the titles after the
		// forward item.
		switch (theType) {
		case 1:
			theWhat = new int[] { 1, 4, 7, 8, 9 };
			break;
		case 2:
			theWhat = new int[] { 5 };
			break;
		case 3:
			if (albumid != 0) {
				theWhat = new int[] { 1, 2, 3, 4, 8, 9 };
			} else {
				theWhat = new int[] { 1, 2, 3, 4, 7, 8, 9 };
			}
			break;
		case 4:
			theWhat = new int[] { 2, 3, 5, 8, 9 };
			break;
		}

		quickAction.setStyle(2);
		for (int i = 0; i < title.length; i++) {
			final ActionItem actionItem = new ActionItem();
			actionItem.setTitle(title[i]);
			final int x = i;
			actionItem.setIcon(getResources().getDrawable(picItem[i]));
			if (title[i].equals("@提醒")) {
				if (atFriend) {
					actionItem.setEnable(true);
				} else {
					actionItem.setEnable(false);
				}
				if (type == 2) {
					actionItem.setEnable(false);
				} else {
					actionItem.setEnable(true);
				}
			}
			// Forward, location and permission items stay disabled until a server load has set
			// their switches.
			if (title[i].equals("转发到")) {
				if (trueWeibo) {
					actionItem.setEnable(true);
				} else {
					actionItem.setEnable(false);
				}
			}
			if (title[i].equals("照片位置")) {
				if (theAddress) {
					actionItem.setEnable(true);
				} else {
					actionItem.setEnable(false);
				}
			}
			if (title[i].equals("权限更改")) {
				if (theAuthority) {
					actionItem.setEnable(true);
				} else {
					actionItem.setEnable(false);
				}
			}
			actionItem.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					quickAction.dismiss();
					if (isAllPhoto) {
						if (userid.equals(otherid) || otherid == null) {
							if (x == 0) {
								doTurnByWeibo(s);
							} else {
								doByTheMenu(theWhat[x - 1], isAllPhoto);
							}
						} else {
							doByTheMenu(theWhat[x], isAllPhoto);
						}
					} else {
						if (x == 0) {
							doTurnByWeibo(s);
						} else {
							doByTheMenu(theWhat[x - 1], isAllPhoto);
						}
					}
				}
			});
			quickAction.addActionItem(actionItem);
		}

		if (atFriendName != null) {
			quickAction.setTitle(atFriendName);
		}
		quickAction.show();
	}

	/**
	 * 显示转发到各分享平台的菜单
	 */
	private void doTurnByWeibo(View v) {
		// Shows the four forward targets; a tap passes an index to theTurnByWeiboClick, which
		// checks that target's binding before opening the share screen.
		QuickAction quickAction = new QuickAction(v, dip2px(PhotoInfoActivity.this, 150));
		String[] title = null;
		int[] picItem = null;
		if (albumid == 0) {
			title = new String[] { "新浪微博", "腾讯微博", "Q空间", "人人网" };
			picItem = new int[] { R.drawable.ico_popmenu_sina, R.drawable.ico_popmenu_tqq, R.drawable.ico_popmenu_qzone, R.drawable.ico_popmenu_renren };
		} else {
			if (isSingle) {

				title = new String[] { "新浪微博", "腾讯微博", "Q空间", "人人网" };
				picItem = new int[] { R.drawable.ico_popmenu_sina, R.drawable.ico_popmenu_tqq, R.drawable.ico_popmenu_qzone, R.drawable.ico_popmenu_renren };

			} else {
				title = new String[] { "新浪微博", "腾讯微博", "Q空间", "人人网" };
				picItem = new int[] { R.drawable.ico_popmenu_sina, R.drawable.ico_popmenu_tqq, R.drawable.ico_popmenu_qzone, R.drawable.ico_popmenu_renren };
			}
		}

		quickAction.setStyle(2);
		for (int i = 0; i < title.length; i++) {
			final ActionItem actionItem = new ActionItem();
			actionItem.setTitle(title[i]);
			final int x = i;
			actionItem.setIcon(getResources().getDrawable(picItem[i]));
			actionItem.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (albumid == 0) {
						theTurnByWeiboClick(x);
					} else {
						if (isSingle) {
							theTurnByWeiboClick(x);
						} else {
							theTurnByWeiboClick(x + 2);
						}
					}
					quickAction.dismiss();
				}
			});
			quickAction.addActionItem(actionItem);
		}
		quickAction.show();
	}

    // 提交绑定后的微博授权信息，结果通过 handle 通知（4 成功，5 失败）
    private class POST_WEIBO_STATE_INTERFACE extends Thread {
        /**
         * Binding data returned by the login flow; what each slot holds depends on the platform,
         * e.g. the zone case passes its openId as token_secret.
         */
        private String token_key, token_secret, expires_in, userinfo, type;

        public POST_WEIBO_STATE_INTERFACE(String token_key,
                                          String token_secret, String expires_in, String userinfo,
                                          String type) {
            this.token_key = token_key;
            this.token_secret = token_secret;
            this.expires_in = expires_in;
            this.type = type;
            this.userinfo = userinfo;
        }

        @Override
        public void run() {
            // Only a result of "0" counts as success; the code goes through handle so the toast is
            // shown on the UI thread.
            WeiboPostUtils.post(PhotoInfoActivity.this, this.type,
                    this.token_key, this.token_secret, this.expires_in,
                    this.userinfo, new WeiboPostUtils.CallBack() {

                        @Override
                        public void onCallback(ResultVO reslutvo) {
                            if ("0".equals(reslutvo.result))
                                handle.sendEmptyMessage(4);
                            else
                                handle.sendEmptyMessage(5);
                        }
                    });
        }
    }


    /**
     * For targets 0 to 3 it checks the saved token. Without one, it offers to bind through
     * WeiboUtils and posts any token it gets with POST_WEIBO_STATE_INTERFACE; with one, it opens
     * CommunityActivity with the photo or album id and a picture link. The four cases differ only
     * in the token field, the login code and the type string.
     */
    private void theTurnByWeiboClick(int which) {
        switch (which) {
            case 0: {
                // A missing or empty key means the platform was never bound.
                if (Global.switchvo.sina_token_key == null
                        || "".equals(Global.switchvo.sina_token_key)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("绑定");
                    builder.setMessage("还未绑定新浪微博");
                    builder.setPositiveButton("现在绑定",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int whichButton) {
                                    // Binding needs the network, so it is refused with a toast
                                    // when none is available.
                                    if (!NetworkUtil
                                            .isNetworkAvailable(getApplicationContext())) {
                                        GlobalUtil.shortToast(
                                                PhotoInfoActivity.this, "网络错误，请检查网络!");
                                    } else {
                                        WeiboUtils.show(PhotoInfoActivity.this,
                                                2,
                                                new WeiboUtils.WeiboCallBack() {

                                                    @Override
                                                    public void onError() {

                                                    }

                                                    @Override
                                                    public void onCallback(TokenVO token) {
                                                        // A callback without a token posts nothing.
                                                        if (null != token.token)

                                                            new POST_WEIBO_STATE_INTERFACE(
                                                                    token.token,
                                                                    token.token_secret,
                                                                    token.expires_in,
                                                                    String.valueOf(token.userId),
                                                                    "sina").start();

                                                    }
                                                });
                                    }
                                }
                            });
                    builder.setNegativeButton("下次再说",
                            new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog,
                                                    int whichButton) {
                                    dialog.cancel();
                                }
                            });
                    builder.create().show();
                } else {
                    Intent intentshare = new Intent(PhotoInfoActivity.this,
                            CommunityActivity.class);
                    // Single mode sends the photo id and its 'hl' size link; album mode sends the
                    // album id for the whole album, or the picked photo's id when isSingle.
                    if (albumid == 0) {
                        intentshare.putExtra("photoid", photoid);
                        intentshare.putExtra("pic_link",
                                mList.get(0).mNewPhotoInfoVO.photo.getName("hl"));
                    } else {
                        if (!isSingle) {
                            intentshare.putExtra("albumid", albumid);
                            for (int i = 0; i < mList.size(); i++) {
                                if ((mPhotoinfoForAlbumVO.getAlbum()
                                        .getCoverphotoid()
                                        + "").equals(mList.get(i).photo.id)) {
                                    intentshare.putExtra("pic_link",
                                            mList.get(i).photo.getName("hl"));
                                    break;
                                }
                            }
                            intentshare.putExtra("pic_link", mList
                                    .get(clickPhotoNum).photo.getName("hl"));
                        } else {
                            intentshare.putExtra("photoid",
                                    mList.get(clickPhotoNum).photo.id);
                            intentshare.putExtra("pic_link", mList
                                    .get(clickPhotoNum).photo.getName("hl"));
                        }
                    }
                    startActivity(intentshare);
                }

            }
            break;
            // Same flow as case 0 for tencent_token_key; the binding posts the account name as
            // userinfo with type qq.
            case 1: {
                if (Global.switchvo.tencent_token_key == null
                        || "".equals(Global.switchvo.tencent_token_key)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("绑定");
                    builder.setMessage("还未绑定腾讯微博");
                    builder.setPositiveButton("现在绑定",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int whichButton) {
                                    if (!NetworkUtil
                                            .isNetworkAvailable(getApplicationContext())) {
                                        GlobalUtil.shortToast(
                                                PhotoInfoActivity.this, "网络错误，请检查网络!");
                                    } else {
                                        WeiboUtils.show(PhotoInfoActivity.this,
                                                3,
                                                new WeiboUtils.WeiboCallBack() {

                                                    @Override
                                                    public void onError() {

                                                    }

                                                    @Override
                                                    public void onCallback(TokenVO token) {
                                                        if (null != token.token)

                                                            new POST_WEIBO_STATE_INTERFACE(
                                                                    token.token,
                                                                    token.token_secret,
                                                                    token.expires_in,
                                                                    token.account
                                                                            .getName(),
                                                                    "qq").start();

                                                    }
                                                });
                                    }
                                }
                            });
                    builder.setNegativeButton("下次再说",
                            new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog,
                                                    int whichButton) {
                                    dialog.cancel();
                                }
                            });
                    builder.create().show();
                } else {
                    Intent intentshare = new Intent(PhotoInfoActivity.this,
                            CommunityActivity.class);
                    if (albumid == 0) {
                        intentshare.putExtra("photoid", photoid);
                        intentshare.putExtra("pic_link",
                                mList.get(0).mNewPhotoInfoVO.photo.getName("hl"));
                    } else {
                        if (!isSingle) {
                            intentshare.putExtra("albumid", albumid);
                            for (int i = 0; i < mList.size(); i++) {
                                if ((mPhotoinfoForAlbumVO.getAlbum()
                                        .getCoverphotoid()
                                        + "").equals(mList.get(i).photo.id)) {
                                    intentshare.putExtra("pic_link",
                                            mList.get(i).photo.getName("hl"));
                                    break;
                                }
                            }
                            intentshare.putExtra("pic_link", mList
                                    .get(clickPhotoNum).photo.getName("hl"));
                        } else {
                            intentshare.putExtra("photoid",
                                    mList.get(clickPhotoNum).photo.id);
                            intentshare.putExtra("pic_link", mList
                                    .get(clickPhotoNum).photo.getName("hl"));
                        }
                    }
                    startActivity(intentshare);
                }
            }
            break;
            // Same flow for qzone_token_key; the binding posts openId in the secret slot and type
            // zone.
            case 2: {
                if (Global.switchvo.qzone_token_key == null
                        || "".equals(Global.switchvo.qzone_token_key)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("绑定");
                    builder.setMessage("还未绑定QQ空间");
                    builder.setPositiveButton("现在绑定",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int whichButton) {
                                    if (!NetworkUtil
                                            .isNetworkAvailable(getApplicationContext())) {
                                        GlobalUtil.shortToast(
                                                PhotoInfoActivity.this, "网络错误，请检查网络!");
                                    } else {
                                        WeiboUtils.show(PhotoInfoActivity.this,
                                                4,
                                                new WeiboUtils.WeiboCallBack() {

                                                    @Override
                                                    public void onError() {

                                                    }

                                                    @Override
                                                    public void onCallback(TokenVO token) {
                                                        if (null != token.token)

                                                            new POST_WEIBO_STATE_INTERFACE(
                                                                    token.token,
                                                                    token.openId,
                                                                    token.expires_in,
                                                                    token.userinfo,
                                                                    "zone")
                                                                    .start();

                                                    }
                                                });
                                    }
                                }
                            });
                    builder.setNegativeButton("下次再说",
                            new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog,
                                                    int whichButton) {
                                    dialog.cancel();
                                }
                            });
                    builder.create().show();
                } else {
                    Intent intentshare = new Intent(PhotoInfoActivity.this,
                            CommunityActivity.class);
                    if (albumid == 0) {
                        intentshare.putExtra("photoid", photoid);
                        intentshare.putExtra("pic_link",
                                mList.get(0).mNewPhotoInfoVO.photo.getName("hl"));
                    } else {
                        if (!isSingle) {
                            intentshare.putExtra("albumid", albumid);
                            for (int i = 0; i < mList.size(); i++) {
                                if ((mPhotoinfoForAlbumVO.getAlbum()
                                        .getCoverphotoid()
                                        + "").equals(mList.get(i).photo.id)) {
                                    intentshare.putExtra("pic_link",
                                            mList.get(i).photo.getName("hl"));
                                    break;
                                }
                            }
                            intentshare.putExtra("pic_link", mList
                                    .get(clickPhotoNum).photo.getName("hl"));
                        } else {
                            intentshare.putExtra("photoid",
                                    mList.get(clickPhotoNum).photo.id);
                            intentshare.putExtra("pic_link", mList
                                    .get(clickPhotoNum).photo.getName("hl"));
                        }
                    }
                    startActivity(intentshare);
                }
            }
            break;
            // Same flow for renren_token_key; the binding posts only the token and expiry, with
            // empty secret and userinfo.
            case 3: {
                if (Global.switchvo.renren_token_key == null
                        || "".equals(Global.switchvo.renren_token_key)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("绑定");
                    builder.setMessage("还未绑定人人网");
                    builder.setPositiveButton("现在绑定",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int whichButton) {
                                    if (!NetworkUtil
                                            .isNetworkAvailable(getApplicationContext())) {
                                        GlobalUtil.shortToast(
                                                PhotoInfoActivity.this, "网络错误，请检查网络!");
                                    } else {
                                        WeiboUtils.show(PhotoInfoActivity.this,
                                                1,
                                                new WeiboUtils.WeiboCallBack() {

                                                    @Override
                                                    public void onError() {

                                                    }

                                                    @Override
                                                    public void onCallback(TokenVO token) {
                                                        if (null != token.token)

                                                            new POST_WEIBO_STATE_INTERFACE(
                                                                    token.token,
                                                                    "",
                                                                    token.expires_in,
                                                                    "",
                                                                    "renren")
                                                                    .start();

                                                    }
                                                });
                                    }
                                }
                            });
                    builder.setNegativeButton("下次再说",
                            new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog,
                                                    int whichButton) {
                                    dialog.cancel();
                                }
                            });
                    builder.create().show();
                } else {
                    Intent intentshare = new Intent(PhotoInfoActivity.this,
                            CommunityActivity.class);
                    if (albumid == 0) {
                        intentshare.putExtra("photoid", photoid);
                        intentshare.putExtra("pic_link",
                                mList.get(0).mNewPhotoInfoVO.photo.getName("hl"));
                    } else {
                        if (!isSingle) {
                            intentshare.putExtra("albumid", albumid);
                            for (int i = 0; i < mList.size(); i++) {
                                if ((mPhotoinfoForAlbumVO.getAlbum()
                                        .getCoverphotoid()
                                        + "").equals(mList.get(i).photo.id)) {
                                    intentshare.putExtra("pic_link",
                                            mList.get(i).photo.getName("hl"));
                                    break;
                                }
                            }
                            intentshare.putExtra("pic_link", mList
                                    .get(clickPhotoNum).photo.getName("hl"));
                        } else {
                            intentshare.putExtra("photoid",
                                    mList.get(clickPhotoNum).photo.id);
                            intentshare.putExtra("pic_link", mList
                                    .get(clickPhotoNum).photo.getName("hl"));
                        }
                    }
                    startActivity(intentshare);
                }
            }
            break;
            default:
                break;
        }
    }

	/**
	 * Reports one WeChat share to the statistics endpoint and ignores the reply. In album mode it
	 * names the photo at clickPhotoNum, which is 0 unless a long press picked another.
	 */
	private class WEIXIN_STATISTICS_INTERFACE extends Thread {

		@Override
		public void run() {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("id","weixin"));// 统计分享哪家应用的接口
			params.add(new BasicNameValuePair("userid", userid));
			if (albumid == 0) {
				params.add(new BasicNameValuePair("photoid", photoid));
			} else {
				//得到正在点击的photo的ID
				params.add(new BasicNameValuePair("photoid", mList.get(clickPhotoNum).photo.id));
			}
			
			HttpFormUtil.postUrl("statistics", params, "get");
		}
		
	}
	
	/**
	 * Asks the server for the album's share link, with photoid 0 standing for the whole album,
	 * then sends it to a WeChat chat with the image at url as thumbnail. Nothing is sent when the
	 * reply carries no link.
	 */
	class WeiXinLinkThread extends Thread
	{
		private String url;
		public WeiXinLinkThread(String imgurl)
		{
			this.url = imgurl;
		}
		public void run(){
			Gson gson = new Gson();
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("userid", userid));
			params.add(new BasicNameValuePair("photoid", "0"));
			params.add(new BasicNameValuePair("albumid", albumid+""));
			String jsons = HttpFormUtil.postUrl("weixinLink", params, "get");
			ResultVO resultvo = gson.fromJson(jsons,ResultVO.class);
			if(resultvo!=null && resultvo.link!=null)
			{
				sendWebUrlToWeiXinFriend(resultvo.link,url);//分享链接和图片地址
			}
		}
	}
	
	/**
	 * Runs the timeline image share on its own thread, since it downloads the image.
	 */
	class WeiXinPicToRound extends Thread {
		String url = null;

		public WeiXinPicToRound(String url) {
			this.url = url;
		}

		public void run() {
			sendImageToWeiXinPicFriendRound(url);
		}
	}
	
	/**
	 * Runs sengImg on its own thread, since it downloads the image.
	 */
	class WeiXinToFriend extends Thread {
		String url = null;

		public WeiXinToFriend(String url) {
			this.url = url;
		}

		public void run() {
			sengImg(url);
		}
	}
	
	/**
	 * Runs the action code picked in the menu. Screens that return data use request code 100 and
	 * come back through onActivityResult; network work goes to Post_Server_Thread or the WeChat
	 * threads.
	 */
	private void doByTheMenu(int what, boolean isAllPhoto) {
		// Stored for the worker threads started below, which read isAllPhotos after this method
		// returns.
		this.isAllPhotos = isAllPhoto;
		Intent intent = new Intent();
		switch (what) {
		case 1:
			LogUtil.print("at");
			// 转到邀请朋友界面
			intent.setClass(this, SelfContactActivity.class);
			intent.putExtra("type", 1);
			intent.putExtra("title", "选择要邀请的好友");
			intent.putExtra("checktips", true);
			intent.putExtra("contactSelect", true);
			startActivityForResult(intent, 100);
			break;

		// Coordinates go to the map as integer microdegrees, e.g. 12.5 becomes 12500000.
		case 2:

			// 转到查看地图
			int int_lat = (int) (double_lat * 1e6);
			int int_lng = (int) (double_lng * 1e6);
			intent.putExtra("lat", int_lat);
			intent.putExtra("lng", int_lng);
			intent.putExtra("userid", userid);
			intent.putExtra("photoid", photoid);
			// Class.forName throws when the com.google.android.maps library is missing, and the
			// catch then opens GDPhotoToMap; both paths refuse a 0,0 position with a toast.
			try {
				  Class.forName("com.google.android.maps.MapActivity");
				  intent.setClass(this, PhotoToMap.class);
				  if (int_lat == 0 && int_lng == 0) {
						GlobalUtil.shortToast(this,getString(R.string.no_getPhoto_latlng));
					} else {
						startActivity(intent);
					}
				 }
				 catch(Exception e)
				 {
					 intent.setClass(this, GDPhotoToMap.class);
					 if (int_lat == 0 && int_lng == 0) {
							GlobalUtil.shortToast(this,getString(R.string.no_getPhoto_latlng));
						} else {
							startActivity(intent);
						}
				 }
			break;
		case 3:
			// The success toast appears as soon as the save thread starts, not when the save has
			// finished.
			LogUtil.print("save");
			// 保存图片
			if (mList == null || mList.get(clickPhotoNum) == null
					|| (mList.get(clickPhotoNum).photo == null && mList
							.get(clickPhotoNum).mNewPhotoInfoVO.photo == null)) {
				final Toast toast = Toast.makeText(getApplicationContext(), "对不起！保存失败！请检查网络或手机sdcard！", Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL, 0, 0);
				toast.show();
			} else {
				new Post_Server_Thread(2).start();// 保存图片
				final Toast toast = Toast.makeText(getApplicationContext(), "成功保存到本地相册", Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL, 0, 0);
				toast.show();
			}
			break;
		case 4:
			LogUtil.print("delete");
			// 删除图片
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			// When the whole album is deleted, the title counts nlist, the album's photos.
			if (albumid == 0) {
				builder.setTitle("确定要删除此照片吗？");// 主页删除
			} else if (isSingle) {
				builder.setTitle("确定要删除此照片吗？");// 相册删除1张
			} else {
				builder.setTitle("将要删除" + nlist.size() + "张照片");// 相册多张删除
			}
			builder.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							// The delete is handed to the cache layer first; then the screen
							// either closes or, for one album photo, rebuilds its rows.
							new Post_Server_Thread(0).start();// 删除图片
							// Deleting a single photo or a whole album closes the screen and
							// returns the photo id to the caller.
							if (albumid == 0 || (albumid != 0 && isAllPhoto)) {
								dialog.cancel();
								Intent data = new Intent();
								data.putExtra("photoid", photoid);
								setResult(RESULT_OK, data);
								finish();
								GlobalUtil.shortToast(PhotoInfoActivity.this,"删除中...");
							} else if (albumid != 0) {
								// Rows of the last load leave mList and nlists keeps only its
								// messages; after the rebuild below, the remaining photos and
								// those messages go back to the head of mList. clickPhotoNum is
								// both the mList index and the album photo index, since the photos
								// lead mList.
								mList.removeAll(nlists);
								nlists.removeAll(nlist);
								nlist = new ArrayList<MessageVO>();
								mPhotoinfoForAlbumVO.getPhotos().remove(
										clickPhotoNum);
								albumPhotoSize = mPhotoinfoForAlbumVO
										.getPhotos().size();
								// e.g. 4 photos left need 2 rows of three.
								itemnum = (albumPhotoSize % 3 == 0) ? (albumPhotoSize / 3)
										: (albumPhotoSize / 3 + 1);
								// The gallery's names are those of the photos left, once each.
								imageName.clear();
								for (int i = 0; i < albumPhotoSize; i++) {
									imageName
											.add(i, mPhotoinfoForAlbumVO
													.getPhotos().get(i)
													.getName("b"));
									MessageVO messageVO = new MessageVO();
									messageVO.photo = mPhotoinfoForAlbumVO
											.getPhotos().get(i);
									messageVO.photo
											.setDescription(
													mPhotoinfoForAlbumVO
															.getAlbum()
															.getTitle());
									messageVO.photo.setLikeNum(
											"" + mPhotoinfoForAlbumVO.getAlbum().getLikenum());
									messageVO.photo.setLikeState(
											mPhotoinfoForAlbumVO.getAlbum()
													.getLikestate());
									messageVO.photo.setOncelike(
											mPhotoinfoForAlbumVO.getAlbum()
													.getOncelike());
									messageVO.user = mPhotoinfoForAlbumVO
											.getAlbum().getUser();
									nlist.add(i, messageVO);
								}
								nlists.addAll(0, nlist);
								mList.addAll(0, nlists);
								mPhotosInfoAdapter.notifyDataSetChanged();
							}
						}
					});
			builder.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							dialog.cancel();
						}
					});
			builder.create().show();
			break;
		case 5:
			LogUtil.print("report");
			// 举报
			LayoutInflater factory = LayoutInflater.from(this);
			AlertDialog.Builder builders = new AlertDialog.Builder(this);
			// Report text must not be empty; empty text only shows a toast and nothing is sent.
			final View textEntryView = factory.inflate(R.layout.dialog_layout,
					null);
			final EditText report_edittext = (EditText) textEntryView
					.findViewById(R.id.edit);
			builders.setIcon(R.drawable.icon);
			builders.setTitle("确定要举报此人吗？");
			builders.setView(textEntryView);
			builders.setPositiveButton("举报",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							reportText = report_edittext.getText().toString();
							if(!"".equals(reportText)){
							new Post_Server_Thread(1).start();// 举报
							dialog.cancel();
							GlobalUtil.longToast(PhotoInfoActivity.this,"举报成功!");
							}else{
								GlobalUtil.longToast(PhotoInfoActivity.this,"内容不能为空!");
							}
						}
					});
			builders.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							dialog.cancel();
						}
					});
			builders.create().show();
			break;
		case 6:
			// Reloads the screen from the cache and then from the server.
			initList();
			break;
		case 7:
			// The current permission type and list are sent so the screen opens with them; the new
			// choice comes back through onActivityResult.
			intent.setClass(this, SeeLimitsActivity.class);
			intent.putExtra("photoid", photoid);
			intent.putExtra("albumid", albumid);
			intent.putExtra("isAtFriend", atTheFriend);
			intent.putExtra("type", type);
			if(mFriendsForLimitsVO!=null)
			{
				intent.putExtra("list", mFriendsForLimitsVO);
			}
			intent.putExtra("isPost", true);
			startActivityForResult(intent, 100);
			break;
		case 8:// 分享图片给微信好友
			String str = null;
			// For the whole album the server's album link is shared as a web page; otherwise the
			// image itself is sent. Both use the photo's 'b' size name.
			if(isAllPhotos)
			{
				if (mList.get(clickPhotoNum) != null && mList.get(clickPhotoNum).photo != null&& mList.get(clickPhotoNum).photo.getName("b") != null)
				{
					str = mList.get(clickPhotoNum).photo.getName("b");
				}
				if(str!=null)
				{
					//统计数据接口:thread
					new WEIXIN_STATISTICS_INTERFACE().start();
					//请求服务器获取分享的连接:thread
					new WeiXinLinkThread(str).start();
				}
			}else{
				if (albumid != 0) {
					if (mList.get(clickPhotoNum) != null && mList.get(clickPhotoNum).photo != null&& mList.get(clickPhotoNum).photo.getName("b") != null)
					{
						str = mList.get(clickPhotoNum).photo.getName("b");
					}
				} else {
					// Single mode reads the photo from the first row's photo info.
					if (mList.get(0) != null && mList.get(0).mNewPhotoInfoVO != null && mList.get(0).mNewPhotoInfoVO.photo != null&& mList.get(0).mNewPhotoInfoVO.photo.getName("b") != null)
					{
						str = mList.get(0).mNewPhotoInfoVO.photo.getName("b");
					}
				}
				if(str!=null)
				{
					//统计数据接口:thread
					new WEIXIN_STATISTICS_INTERFACE().start();
					//分享图片给微信好友:thread
					new WeiXinToFriend(str).start();
				}
			}
			
			break;
		case 9:// 分享图片给微信朋友圈
			// Timeline sharing sends the image itself, from the picked album photo or from the
			// single photo.
			String str1 = null;
			if (albumid != 0) {
				if (mList.get(clickPhotoNum) != null && mList.get(clickPhotoNum).photo != null&& mList.get(clickPhotoNum).photo.getName("b") != null)
					str1 = mList.get(clickPhotoNum).photo.getName("b");
			} else {
				if (mList.get(0) != null && mList.get(0).mNewPhotoInfoVO != null && mList.get(0).mNewPhotoInfoVO.photo != null&& mList.get(0).mNewPhotoInfoVO.photo.getName("b") != null)
					str1 = mList.get(0).mNewPhotoInfoVO.photo.getName("b");
			}
			//统计数据接口:thread
			new WEIXIN_STATISTICS_INTERFACE().start();
			//分享图片给微信朋友圈好友:thread
			new WeiXinPicToRound(str1).start();
			break;
		}
	}

	/**
	 * Builds mList from the cache database so the list can draw before the server answers, then
	 * posts this activity so run() starts the server load. Album mode turns each cached photo into
	 * a row carrying the album's title and like fields and adds the cached messages after them;
	 * single mode makes one row from the cached photo info. A cache miss still adds one empty row,
	 * so row 0 exists.
	 */
	private void initList() {

		mList = new ArrayList<MessageVO>();
		Gson gson = new Gson();
		CacheManageDB db = new CacheManageDB(this);
		MessageVO mMessageVO = new MessageVO();

		if (albumid != 0)// 来自于相册
		{

			// The cached album goes into a local, so the field mPhotoinfoForAlbumVO is not set
			// here.
			String cacheJson = db.getPhotoInfoImageS(userid, albumid + "");
			PhotoinfoForAlbumVO mPhotoinfoForAlbumVO = gson.fromJson(cacheJson,
					PhotoinfoForAlbumVO.class);
			String mPhotoMsg = db.getPhotoInfoMsg(userid, albumid + "");
			mPhotoMsgDb = gson.fromJson(mPhotoMsg, PhotoInfoMsgVO.class);

			if (mPhotoinfoForAlbumVO != null) {

				if (mPhotoinfoForAlbumVO.getAlbum().getTitle() != null
						&& !"".equals(mPhotoinfoForAlbumVO.getAlbum()
								.getTitle()))
					pic_description = mPhotoinfoForAlbumVO.getAlbum()
							.getTitle();
				else
					pic_description = null;
				// A voice description starts downloading now; DownSoundThread refreshes the list
				// when the file is ready.
				if (!TextUtils.isEmpty(mPhotoinfoForAlbumVO.getAlbum()
						.getSound_url())){
					new DownSoundThread(mPhotoinfoForAlbumVO.getAlbum()
							.getSound_url()).start();
				}
				if (mPhotoinfoForAlbumVO.getAlbum().getSound_time() != 0) {
					voice_length = mPhotoinfoForAlbumVO.getAlbum()
							.getSound_time();
				}

				albumPhotoSize = mPhotoinfoForAlbumVO.getPhotos().size();
				// e.g. 5 photos need 5/3+1 = 2 rows.
				itemnum = mPhotoinfoForAlbumVO.getPhotos().size() % 3 == 0 ? mPhotoinfoForAlbumVO
						.getPhotos().size() / 3
						: mPhotoinfoForAlbumVO.getPhotos().size() / 3 + 1;
				uploadTime = mPhotoinfoForAlbumVO.getAlbum().getCreate_date();
				photouuid = mPhotoinfoForAlbumVO.getAlbum().getUuid();

				for (int i = 0; i < albumPhotoSize; i++) {

					MessageVO mMessageVOs = new MessageVO();
					// Each photo row carries the album's title as its description and the album's
					// like count and state, since likes belong to the album as a whole.
					mMessageVOs.photo = (photoVO) mPhotoinfoForAlbumVO.getPhotos().get(i);
					mMessageVOs.user = mPhotoinfoForAlbumVO.getAlbum()
							.getUser();
					mMessageVOs.photo.setDescription(mPhotoinfoForAlbumVO
							.getAlbum().getTitle());
					mMessageVOs.photo.setLikeNum(mPhotoinfoForAlbumVO
							.getAlbum().getLikenum() + "");
					mMessageVOs.photo.setLikeState(mPhotoinfoForAlbumVO
							.getAlbum().getLikestate());
					mMessageVOs.photo.setOncelike(mPhotoinfoForAlbumVO
							.getAlbum().getOncelike());

					nlist.add(mMessageVOs);
				}
				mList.addAll(nlist);

				if(mPhotoMsgDb != null)
				{
					// houseNum is taken from the cache only when it holds messages; otherwise it
					// keeps its previous value.
					if(mPhotoMsgDb.messageList != null && mPhotoMsgDb.messageList.size() > 0)
					{
						houseNum = mPhotoMsgDb.total;
						mList.addAll(mPhotoMsgDb.messageList);
					}
				}

			} else {

				mMessageVO.photo = new photoVO();
				mList.add(mMessageVO);
			}

			// galleryTo is honoured only on this first load.
			if (galleryTo) {
				setJsonCode(200);
				initCacheList(mList, false, true, galleryToNum);
				galleryTo = false;
			} else {
				setJsonCode(200);
				initCacheList(mList, false, true);
			}

		} else {

			String cacheJson = db.getPhotoInfoImage(userid, photoid);
			NewPhotoInfoVO photovo = gson.fromJson(cacheJson,
					NewPhotoInfoVO.class);
			
			String mPhotoMsg = db.getPhotoInfoMsg(userid, photoid);
			mPhotoMsgDb = gson.fromJson(mPhotoMsg, PhotoInfoMsgVO.class);

			if (photovo != null) {
				mMessageVO.mNewPhotoInfoVO = photovo;
				photouuid = photovo.getPhoto().getUuid();

				if (photovo.photo.description != null
						&& !"".equals(photovo.photo.description))
					pic_description = photovo.photo.description;
				else
					pic_description = null;

				if (!TextUtils.isEmpty(photovo.photo.getSound_url())){
					new DownSoundThread(photovo.photo.getSound_url()).start();
				}
				if (photovo.photo.getSound_time() != 0) {
					voice_length = photovo.photo.getSound_time();
				}

				mList.add(mMessageVO);
				
				if(mPhotoMsgDb != null)
				{
					if(mPhotoMsgDb.messageList != null && mPhotoMsgDb.messageList.size() > 0)
					{
						houseNum = mPhotoMsgDb.total;
						mList.addAll(mPhotoMsgDb.messageList);
					}
				}
				
			} else {
				mMessageVO.mNewPhotoInfoVO = new NewPhotoInfoVO();
				mList.add(mMessageVO);
			}

			setJsonCode(200);
			initCacheList(mList, false, false);

		}

		// run() must start after mList exists, so the post comes last; onDestroy removes it if the
		// screen closes first.
		handler.post(PhotoInfoActivity.this);
	}

	/**
	 * Hands the base list class this screen's list, adapter and loader. onLoading does the server
	 * work and returns the rows; onLoadingEnd swaps the list for a message when the photo may not
	 * be shown.
	 */
	@Override
	public void run() {

		initList(PhotoInfoActivity.this,
				new CustomListBaseActivity.DashiListCallBack() {

					@Override
					public List<?> setList() {
						return mList;
					}

					@Override
					public CustomListViewBaseAdapter setAdaper() {

						if (mList != null) {

							mPhotosInfoAdapter = new PhotosInfoAdapter(
									PhotoInfoActivity.this);
							return mPhotosInfoAdapter;
						}
						return null;
					}

					@Override
					public void setOnItemClickListener(ListView listView) {
					}

					@Override
					public void onLoadingEnd() {
						
						// A visibility message from the server replaces the list with the message
						// panel.
						if (noShowPicMessage != null
								&& !noShowPicMessage.equals("")) {
							theList.setVisibility(View.GONE);
							nophotolinear.setVisibility(View.VISIBLE);
							noShowMessage.setText(noShowPicMessage);
						}
					}

					@Override
					public Object onLoading() {

						Gson gson = new Gson();

						List<NameValuePair> params = new ArrayList<NameValuePair>();
						params.add(new BasicNameValuePair("userid", userid));

						// Album mode fetches the photos and the messages in two requests; fields
						// change only when both parsed and the photo list is present.
						if (albumid != 0) {
							params.add(new BasicNameValuePair("albumid",
									albumid + ""));
							String json = HttpFormUtil.postUrl("trendsPhotos",
									params, "get");

							String resultJson = HttpFormUtil.postUrl("photoMessagenew", params, "get");
							mPhotoinfoForAlbumVO = gson.fromJson(json,
									PhotoinfoForAlbumVO.class);
							
							PhotoInfoMsgVO mphotoMessageVO = gson.fromJson(resultJson,
									PhotoInfoMsgVO.class);

							if ((mPhotoinfoForAlbumVO != null)
									&& (mPhotoinfoForAlbumVO.getPhotos() != null)&&(mphotoMessageVO != null)) {

								photouuid = mPhotoinfoForAlbumVO.getAlbum().getUuid();

								// These switches unlock taps, the description menu and menu items
								// only once the server has answered.
								onClickAble = true;
								trueWeibo = true;
								atFriend = true;
								theAddress = true;
								theAuthority = true;

								type = mPhotoinfoForAlbumVO.getAlbum()
										.getP_type();
								choiceShowPicMessage(mPhotoinfoForAlbumVO.getAlbum().getValidatephoto());
								if (mPhotoinfoForAlbumVO.getAlbum().getTitle() != null
										&& !"".equals(mPhotoinfoForAlbumVO.getAlbum()
												.getTitle()))
									pic_description = mPhotoinfoForAlbumVO
											.getAlbum().getTitle();
								else
									pic_description = null;

								atFriendName = mPhotoinfoForAlbumVO.getAlbum()
										.getPhotoAlertStr();

								// The album owner becomes otherid, which decides whether the
								// viewer gets the owner's menu.
								if (mPhotoinfoForAlbumVO.getAlbum().getUser()
										.getId() != null)
									otherid = mPhotoinfoForAlbumVO.getAlbum()
											.getUser().getId();
								else
									otherid = null;

								if (!TextUtils.isEmpty(mPhotoinfoForAlbumVO
										.getAlbum().getSound_url())){
									sound_down_state=0;
									new DownSoundThread(mPhotoinfoForAlbumVO
											.getAlbum().getSound_url()).start();
								}
	
								if (mPhotoinfoForAlbumVO.getAlbum()
										.getSound_time() != 0) {
									voice_length = mPhotoinfoForAlbumVO
											.getAlbum().getSound_time();
								}
								// nlist is replaced with fresh photo rows.
								nlist = new ArrayList<MessageVO>();
								
								CacheManageDB db = new CacheManageDB(
										PhotoInfoActivity.this);

								// Both replies are cached so the next visit can draw from
								// initList.
								db.setPhotoInfoImageS(mPhotoinfoForAlbumVO.getAlbum()
										.getId() + "", userid, json);
								
								db.setPhotoInfoMsg(userid, albumid + "", resultJson);
								
								houseNum = mphotoMessageVO.total;

								albumPhotoSize = mPhotoinfoForAlbumVO.getPhotos()
										.size();
								itemnum = mPhotoinfoForAlbumVO.getPhotos().size() % 3 == 0 ? mPhotoinfoForAlbumVO
										.getPhotos().size() / 3
										: mPhotoinfoForAlbumVO.getPhotos().size() / 3 + 1;
								uploadTime = mPhotoinfoForAlbumVO.getAlbum()
										.getCreate_date();

								imageName.clear();
								for (int i = 0; i < albumPhotoSize; i++) {

									// Photo names at size 'b' are gathered for the gallery in the
									// same order as the rows.
									imageName.add(i, ((photoVO) mPhotoinfoForAlbumVO.getPhotos()
											.get(i)).getName("b"));

									MessageVO  messageVO = new MessageVO();

									messageVO.photo = (photoVO) mPhotoinfoForAlbumVO.getPhotos()
											.get(i);
									// Each row copies the album's sound, title, likes and
									// permission fields, since the owner row reads them from row
									// 0.
									messageVO.photo
											.setSound_url(mPhotoinfoForAlbumVO
													.getAlbum().getSound_url());
									messageVO.photo
											.setSound_time(mPhotoinfoForAlbumVO
													.getAlbum().getSound_time());
									
									messageVO.photo.setDescription(mPhotoinfoForAlbumVO
											.getAlbum().getTitle());
									messageVO.photo.setLikeNum(mPhotoinfoForAlbumVO
											.getAlbum().getLikenum() + "");
									messageVO.photo.setLikeState(mPhotoinfoForAlbumVO
											.getAlbum().getLikestate());
									messageVO.photo.setOncelike(mPhotoinfoForAlbumVO
											.getAlbum().getOncelike());
									
									messageVO.photo.setPermissionStr(mPhotoinfoForAlbumVO.getAlbum().getPermissionStr());
									messageVO.photo.setPermissionNum(mPhotoinfoForAlbumVO.getAlbum().getPermissionNum());
									
									messageVO.user = mPhotoinfoForAlbumVO
											.getAlbum().getUser();
									nlist.add(i,messageVO);

								}
								nlists.addAll(0, nlist);
								// Messages follow the photos, starting at index albumPhotoSize.
								nlists.addAll(albumPhotoSize, mphotoMessageVO.messageList);
							}

							// An empty result returns null instead of a list.
							if (nlists.size() != 0){
								setJsonCode(200);
								return nlists;
							}
							else
								return null;

						} else {
							params.add(new BasicNameValuePair("photoid",
									photoid));
							
							// Single mode asks for the photo info alone; its messages come later
							// through the adapter's paging loader.
							String json = HttpFormUtil.postUrl("getPhotoInfo",
									params, "get");
							NewPhotoInfoVO newPhotoInfoVO = gson.fromJson(json,
									NewPhotoInfoVO.class);
							
							// The reply is cached only when it names a photo image, so an error
							// reply does not overwrite the cache.
							if (newPhotoInfoVO != null&&newPhotoInfoVO.photo!=null&&newPhotoInfoVO.photo.name!=null) {
								CacheManageDB db = new CacheManageDB(
										PhotoInfoActivity.this);
								db.setPhotoInfoImage(newPhotoInfoVO.userid, newPhotoInfoVO.photoid, json);
							}
							

							// The result is a one-element list holding the photo row.
							PhotoInfoMsgVO mPhotoInfoMsgVO = new PhotoInfoMsgVO();
							MessageVO mMessageVO = new MessageVO();
                             if(newPhotoInfoVO!=null)
                             {
                            	 if(newPhotoInfoVO.photo!=null)
                            	 {
                            		 photouuid = newPhotoInfoVO.photo.uuid;
                            		 type = newPhotoInfoVO.photo.getP_type();
                            		 choiceShowPicMessage(newPhotoInfoVO.photo.getValidatephoto());
                            		 
									if (newPhotoInfoVO.photo.description != null
											&& !"".equals(newPhotoInfoVO.photo.description))
										pic_description = newPhotoInfoVO.photo.description;
									else
										pic_description = null;

									if (!TextUtils.isEmpty(newPhotoInfoVO.photo
											.getSound_url())){
										sound_down_state=0;
										 new DownSoundThread(newPhotoInfoVO.photo.getSound_url()).start();
									}
									if (newPhotoInfoVO.photo.getSound_time() != 0) {
										voice_length = newPhotoInfoVO.photo
												.getSound_time();
									}
									
                            	 }
                            	 
                            	 onClickAble = true;
                     			 trueWeibo = true;
                     			 atFriend = true;
                     			 theAddress = true;
                     			 theAuthority = true;
                     			 
                            	 // Latitude and longitude are set only when present, so a photo
                            	 // without them keeps 0 and the map action reports no location.
                            	 if(newPhotoInfoVO!=null&&newPhotoInfoVO.photo!=null&&newPhotoInfoVO.photo.lat!=null)
   								 {
            						 double_lat = newPhotoInfoVO.photo.lat;
   								 }
   									 
								 if(newPhotoInfoVO!=null&&newPhotoInfoVO.photo!=null&&newPhotoInfoVO.photo.lng!=null)
   									 double_lng = newPhotoInfoVO.photo.lng;
								 
								 if(newPhotoInfoVO!=null&&newPhotoInfoVO.photo!=null&&newPhotoInfoVO.photo.photoAlertStr!=null) 
   									 atFriendName=newPhotoInfoVO.photo.photoAlertStr;
								 
								 // The photo's owner becomes otherid, which decides whether the
								 // viewer gets the owner's menu.
								 if (newPhotoInfoVO!=null&&newPhotoInfoVO.photo!=null&&newPhotoInfoVO.photo.getUser()!=null&&newPhotoInfoVO.photo.getUser()
											.getId() != null)
										otherid = newPhotoInfoVO.photo.getUser()
												.getId();
									else
										otherid = null;
								 
								 mMessageVO.mNewPhotoInfoVO = newPhotoInfoVO;
                             }
                             
							mPhotoInfoMsgVO.messageList = new ArrayList<MessageVO>();
							mPhotoInfoMsgVO.messageList.add(0,mMessageVO);

							// A reply that did not parse into an object returns null.
							if (newPhotoInfoVO != null) {
								setJsonCode(200);
								return mPhotoInfoMsgVO.messageList;
							}

							else
								return null;

						}

					}

					@Override
					public void isEmpty() {
						showErrorView(true);
					}
				});

	}

	/**
	 * 播放音频获取文件
	 * 
	 */
	class DownSoundThread extends Thread {

		private String sound_url;

		public DownSoundThread(String url) {
			sound_url = url;
		};

		/**
		 * Resolves the voice url to a local file through playerUtil, marks the sound ready and
		 * refreshes the list on the UI thread so the play button replaces the spinner.
		 */
		@Override
		public void run() {
			if (playerUtil != null)
				voice_file = playerUtil.getPlayVoiceUrl(sound_url);
			// Marks the sound ready; from the next bind the play icon replaces the spinner and a
			// tap plays voice_file.
			sound_down_state=1;
			handler.post(new Runnable() {

				@Override
				public void run() {
					if (mPhotosInfoAdapter != null)
						mPhotosInfoAdapter.notifyDataSetChanged();
				}
			});
		};
	}

	/**
	 * Maps the server's visibility code to the text shown instead of the photo: -1 deleted, 1 not
	 * fully uploaded, 2 friends only, 3 no permission, 0 visible with an empty text. Any other
	 * code leaves the previous text.
	 */
	private void choiceShowPicMessage(int ShowType){
		switch(ShowType){
		case -1:
			noShowPicMessage = "该照片已经被删除";
			break;
		case 0:
			noShowPicMessage = "";
			break;
		case 1:
			noShowPicMessage = "对不起!图片没有上传完!";
			break;
		case 2:
			noShowPicMessage = "对不起!互为好友可见!";
			break;
		case 3:
			noShowPicMessage = "对不起!没有访问权限!";
			break;
		}
	}
	
	/**
	 * 更新留言内容
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private class PhotosInfoAdapter extends CustomListAdapter{
		// Id of the user a reply goes to, read by threadForMessage(0).
		private String commentUserId;
		// Text of the comment or reply being sent; set by the dialogs and read by validationTheMsg
		// and threadForMessage.
		private String contentForMsg;
		private final int ADDLIKE = 0;
		private final int CLEARLIKE = 1;
		private final int INSERTTOPICMSG = 2;
		private final int ADDFRIEND = 3;
		private final int CHANGEPHOTOMSG = 4;
		private final int REPORTMSG = 0;
		private final int DELMSG = 1;
		private final int SENDMSG = 2;
		private Context mContext;
		private LayoutInflater mInflater;
		private ImageDownloader imageDownloader;// 用于加载照片图片
		
		private ImageDownloader iconDownloader;//用于加载用户头像
		// Placeholder for photos: a gray line in album mode and a black line for a single photo.
		private Bitmap defaultImage = null;
		// Put before the text of a reply shown locally.
		private String toCallBackName = null;// 回复别人的名字
		
		// Id of the message to delete, set just before threadForMessage(1) starts.
		private int theNumForMessageById;//回复楼层数
		// Two downloaders share the image directory: one for photos with the line placeholder, one
		// for avatars with the default head.
		public PhotosInfoAdapter(Context context){
			mContext = context; 
			mInflater = LayoutInflater.from(context);
			if(albumid !=0){
				defaultImage = BitmapFactory.decodeResource(mContext.getResources(),
					R.drawable.photoinfo_garyline);
			}else{
				defaultImage = BitmapFactory.decodeResource(mContext.getResources(),
					R.drawable.blackline);
			}
			Bitmap defaultIcon = BitmapFactory.decodeResource(mContext.getResources(),
					R.drawable.no_upload_head);
			imageDownloader = new ImageDownloader(mContext,
					defaultImage, Global.defaultImgDir);
			iconDownloader = new ImageDownloader(mContext,
					defaultIcon, Global.defaultImgDir);
			imageDownloader.setMode(ImageDownloader.Mode.CORRECT);
			imageDownloader.setThread(Thread.currentThread());

			iconDownloader.setMode(ImageDownloader.Mode.CORRECT);
			iconDownloader.setThread(Thread.currentThread());
		}
		
		// Adds one position beyond the base count when there is data. With no messages the owner
		// row needs its own position after the last photo; with messages it shares a position with
		// the first one, and the spare position binds with its sections hidden.
		@Override
		public int getCount() {
			if (mList.size() == 0) {
				return super.getCount();
			} else {
				return super.getCount() + 1;
			}
		}
		
		@Override
		protected Object initList() {
			return mList;
		}

		// Loads the next page of messages. Album mode asks for messages keyed on the last row's
		// create_date; single mode first loads the messages for the lone photo row, then pages
		// once more than 20 rows exist.
		@Override
		protected PageChangeListener setPageChangeLisener() {
			PageChangeListener listener = new PageChangeListener() {

				@Override
				public Object onLoading() {
					List<MessageVO> dataList = null;
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					String jsonData = "";
					Gson gson = new Gson();
					
					params.add(new BasicNameValuePair("userid", userid));
					if(albumid!=0){
						params.add(new BasicNameValuePair("albumid", albumid + ""));
						PhotoInfoMsgVO mMessageVO = null;
						// 添加分页请求值
						params.add(new BasicNameValuePair("refreshTime",
								mList.get(mList.size() - 1).create_date + ""));
						// refreshTime, the last row's create_date, is the paging key sent with the
						// request.
						jsonData = HttpFormUtil.postUrl("photoMessagenew", params, "get");
						mMessageVO = gson.fromJson(jsonData, PhotoInfoMsgVO.class);
						if (mMessageVO != null) {
							dataList = mMessageVO.messageList;
						}
					}else{
						params.add(new BasicNameValuePair("photoid", photoid));
						PhotoInfoMsgVO mMessageVO = null;
						// A single row means only the photo is shown; once its image has loaded,
						// the first page is fetched without refreshTime, cached and counted into
						// houseNum, and superHandleSwitch is turned off so the image callback
						// stops messaging superHandler.
						if (mList.size() == 1 && !firstToPage) {
							superHandleSwitch = false;
							LogUtil.print("firstToPage!!!");
							jsonData = HttpFormUtil.postUrl("photoMessagenew", params, "get");
								mMessageVO = gson.fromJson(jsonData,
										PhotoInfoMsgVO.class);
								if (mMessageVO != null) {
									houseNum = mMessageVO.total;
									// 缓存留言数据
									CacheManageDB cacheManageDB = new CacheManageDB(PhotoInfoActivity.this);
									cacheManageDB.setPhotoInfoMsg(userid,photoid, jsonData);
									setJsonCode(200);
									dataList = mMessageVO.messageList;
								}else{
									dataList = null;
								}
						}else if (mList.size() > 20 ) {
							
							// Later pages are requested only past 20 rows; between 2 and 20 rows
							// nothing is loaded and null is returned.
							LogUtil.print("listSize >20!!!!");
							params.add(new BasicNameValuePair("refreshTime",
									mList.get(mList.size() - 1).create_date
											+ ""));
							jsonData = HttpFormUtil.postUrl("photoMessagenew",
									params, "get");
							mMessageVO = gson.fromJson(jsonData,
									PhotoInfoMsgVO.class);
							if (mMessageVO != null) {
								dataList = mMessageVO.messageList;
							}
						
						} else {
							LogUtil.print("null!!!!");
						}
					}	
					return dataList;
				}

				@Override
				public ListView setListView() {
					return null;
				}
				
			};
			return listener;
		}

		// Binds one position as a photo (position 0, or the first albumPhotoSize positions in
		// album mode), the owner row (position 1, or albumPhotoSize), or a message. Each bind
		// resets the visibility of every section and attaches all listeners again, since a
		// recycled view may come from any kind of row. Listeners read mList at click time through
		// the captured position.
		@Override
		public View getAmazingView(final int position, View convertView, ViewGroup parent) {
			final Holder holder;
			if (null == convertView) {
				holder = new Holder();
				convertView = mInflater.inflate(R.layout.photosinfoitem, null);
				// 添加显示的照片
				holder.linear_for_image=(LinearLayout)convertView.findViewById(R.id.linear_for_image);
				holder.image_top_load_bar = (LinearLayout) convertView.findViewById(R.id.image_top_load_bar);
				holder.image_load_bar = (ProgressBar) convertView.findViewById(R.id.image_load_bar);
				holder.mphotoimage = (CustomImageView) convertView.findViewById(R.id.photoimage);
				holder.mphotoimage.getImageView().setScaleType(ImageView.ScaleType.FIT_XY);
				holder.mphotoimage.setNoTitle();
				// 添加拍摄相机、地点、时间
				holder.takephoto_message=(LinearLayout)convertView.findViewById(R.id.takephoto_message);
				holder.takephoto_message.setVisibility(View.GONE);
				holder.takephototime=(TextView)convertView.findViewById(R.id.takephototime);
				holder.takephotoaddress=(TextView)convertView.findViewById(R.id.takephotoaddress);
				holder.takephotocamera=(TextView)convertView.findViewById(R.id.takephotocamera);
				holder.linear_for_photoUser=(LinearLayout)convertView.findViewById(R.id.linear_for_photoUser);
			    
				holder.the_photomsg_linear=(LinearLayout)convertView.findViewById(R.id.the_photomsg_linear);
				holder.icon_for_user = (CustomImageView) convertView.findViewById(R.id.icon_for_user);
				holder.name_for_user=(CustomTextView)convertView.findViewById(R.id.name_for_user);
				// 点赞
				holder.btn_for_zan = (LinearLayout) convertView.findViewById(R.id.btn_for_zan);
				holder.btn_for_zan.setVisibility(View.VISIBLE);
				holder.add_friend_btn = (Button)convertView.findViewById(R.id.add_friend_btn);
				holder.set_zan_btn = (ImageView)convertView.findViewById(R.id.set_zan_btn);
				holder.set_zan_txt = (TextView)convertView.findViewById(R.id.set_zan_txt);
				holder.photo_name=(CustomTextView)convertView.findViewById(R.id.photo_name);
				holder.photo_address_time = (TextView)convertView.findViewById(R.id.photo_address_time);
				holder.photo_camear_haiba = (TextView) convertView.findViewById(R.id.photo_camear_haiba);
				holder.sendmessagebtn = (Button)convertView.findViewById(R.id.sendmessagebtn);
				
				ViewGroup.LayoutParams layout_params = holder.set_zan_btn.getLayoutParams();
				layout_params.height=LayoutParamUtils.getZhanBtnHeight();
				layout_params.width=LayoutParamUtils.getZhanBtnWidth();
				layout_params = holder.sendmessagebtn.getLayoutParams();
				layout_params.height=LayoutParamUtils.getPhotoInfoSendMsgHeight();
				layout_params.width =LayoutParamUtils.getPhotoInfoSendMsgWidth();
				
				// 照片评论说说
				holder.linear_for_photoMessage=(LinearLayout)convertView.findViewById(R.id.linear_for_photoMessage);
				holder.icon_for_message = (CustomImageView) convertView.findViewById(R.id.icon_for_message);
				holder.message_for_name=(CustomTextView)convertView.findViewById(R.id.message_for_name);
				holder.house_data_txt=(TextView)convertView.findViewById(R.id.house_data_txt);
				holder.house_data_txt2=(TextView)convertView.findViewById(R.id.house_data_txt2);
				
				holder.message_for_messagetxt=(CustomTextView)convertView.findViewById(R.id.message_for_messagetxt);
				// 删除说说的控件
				holder.delete_message_btn=(Button)convertView.findViewById(R.id.delete_message_btn);
				holder.permessage_item=(LinearLayout)convertView.findViewById(R.id.permessage_item);
				holder.delmessage_item=(FrameLayout)convertView.findViewById(R.id.delmessage_item);
				holder.del_house_data_num=(TextView)convertView.findViewById(R.id.del_house_data_num);
				holder.del_house_data_num2=(TextView)convertView.findViewById(R.id.del_house_data_num2);
				// 空白的文本
				holder.emptylinear=(LinearLayout)convertView.findViewById(R.id.emptylinear);
				//已有多少人可见
				holder.seelimited_txt=(CustomTextView)convertView.findViewById(R.id.seelimited_txt);
				holder.seelimited_txt.setTag("seelimit");
				// 语音播放工具
				holder.sound_play_btn=(LinearLayout)convertView.findViewById(R.id.sound_play_btn);
				holder.playbtn=(ImageView)convertView.findViewById(R.id.playbtn);
				holder.sound_txt=(TextView)convertView.findViewById(R.id.sound_txt);
				holder.gressbar=(ProgressBar)convertView.findViewById(R.id.gressbar);
				
				convertView.setTag(holder);

			} else {
				holder = (Holder)convertView.getTag();
			}
			if (mList!=null){
				holder.playbtn.setTag("play_image");
				holder.gressbar.setTag("play_load");
				holder.linear_for_image.setVisibility(View.VISIBLE);
				// Once the sound is downloaded, the play icon replaces the spinner; before that
				// the row keeps its earlier state.
				if (sound_down_state==1){
					// 语音已经下载下来了
					holder.playbtn.setVisibility(View.VISIBLE);
					holder.gressbar.setVisibility(View.GONE);
				}
				
				if(albumid!=0){
					holder.emptylinear.setVisibility(View.VISIBLE);
					holder.image_top_load_bar.setVisibility(View.GONE);
					String imageUrl=null;
					// Only an album photo row with known width and height is sized and labelled;
					// other rows keep their previous size.
					if (albumPhotoSize >0 && position <albumPhotoSize && position < mList.size() && mList.get(position) != null  
							&& ((MessageVO)mList.get(position)).photo!=null&& ((MessageVO)mList.get(position)).photo.width != 0 && ((MessageVO)mList.get(position)).photo.height != 0) {
						// The height keeps the photo's aspect ratio against the screen width less
						// 16dp: a 720 px screen at density 2 gives 688, and a 4000x3000 photo gets
						// 688*3000/4000 = 516.
						holder.mphotoimage.setLayoutParams(new LinearLayout.LayoutParams(
								screen_width - dip2px(mContext, 16),(screen_width - dip2px(mContext, 16))*(((MessageVO)mList.get(position)).photo.getHeight())/(((MessageVO)mList.get(position)).photo.getWidth())));
						imageUrl=((MessageVO)mList.get(position)).photo.getName("p");
						
						String Str = null;
						// The camera name follows the take date in the overlay text and also leads
						// the line under it.
						if(((MessageVO)mList.get(position)).photo.getDC()!=null && !"".equals(((MessageVO)mList.get(position)).photo.getDC())){
							Str=((MessageVO)mList.get(position)).photo.getDC();
						}else{
							Str="";
						}
						if(((MessageVO)mList.get(position)).photo.getTake_date() != 0){
							if(!"".equals(Str)){
								holder.mphotoimage.setPhotoText("拍摄于  " + TimeUtil.getYMDHM(((MessageVO)mList.get(position)).photo.getTake_date())+ "  " + Str);
							}else{
								holder.mphotoimage.setPhotoText(TimeUtil.getYMDHM(((MessageVO)mList.get(position)).photo.getTake_date()));
							}
							holder.takephototime.setVisibility(View.GONE);
						}else{
							holder.takephototime.setVisibility(View.GONE);
						}
						// Only an elevation above 2000 is appended, e.g. 2500 gives '  海拔：2500米'.
						if(((MessageVO)mList.get(position)).photo.getElevation()!=null && !"".equals(((MessageVO)mList.get(position)).photo.getElevation()) && Integer.parseInt(((MessageVO)mList.get(position)).photo.getElevation())>2000){
							Str=Str+"  海拔："+((MessageVO)mList.get(position)).photo.getElevation()+"米";
						}else{
							Str=Str+"";
						}
						if(!"".equals(Str)){
							holder.takephotocamera.setText(Str);
							holder.takephotocamera.setVisibility(View.VISIBLE);
						}else{
							holder.takephotocamera.setVisibility(View.GONE);
						}
						if(((MessageVO)mList.get(position)).photo.getPlace()!=null && !"".equals(((MessageVO)mList.get(position)).photo.getPlace())){
							holder.takephotoaddress.setText("地点："+((MessageVO)mList.get(position)).photo.getPlace());
							holder.takephotoaddress.setVisibility(View.VISIBLE);
						}else{
							holder.takephotoaddress.setVisibility(View.GONE);
						}
					} 
				
					// The owner row's views are filled on every bind, whichever section this
					// position shows.
					setUserMessage(holder, position);
					
					// Photo positions show only the image; the position right after them shows
					// only the owner row; later positions show a message only while they are
					// inside mList.
					if ( albumPhotoSize >0 && position < albumPhotoSize  ){
						holder.linear_for_image.setVisibility(View.VISIBLE);
						holder.linear_for_photoUser.setVisibility(View.GONE);
						holder.linear_for_photoMessage.setVisibility(View.GONE);
						if (imageUrl!=null){
							imageDownloader.download(imageUrl, holder.mphotoimage.getImageView());
						}
					}else if( albumPhotoSize >0&& position == albumPhotoSize){
						// 倒数第二屏
						holder.linear_for_image.setVisibility(View.GONE);
						holder.linear_for_photoUser.setVisibility(View.VISIBLE);
						holder.linear_for_photoMessage.setVisibility(View.GONE);
					}
					else
					{
						if(position < mList.size() && albumPhotoSize >0)  {
							// 评论留言的说说或者觉得很赞的用户信息
							holder.linear_for_photoMessage.setVisibility(View.VISIBLE);
						}else{
							holder.linear_for_photoMessage.setVisibility(View.GONE);
						}
						holder.linear_for_image.setVisibility(View.GONE);
						holder.linear_for_photoUser.setVisibility(View.GONE);
					}
				}else{
					holder.emptylinear.setVisibility(View.GONE);
					holder.takephoto_message.setVisibility(View.GONE);
					// Position 0 is the photo; the callback below handles the first-load progress
					// and stores the bitmap on the row.
					if (position == 0){
						// 第0个是照片的内容
						holder.linear_for_image.setVisibility(View.VISIBLE);
						holder.linear_for_photoUser.setVisibility(View.GONE);
						holder.linear_for_photoMessage.setVisibility(View.GONE);
						if(mList.get(position)!=null && mList.get(position).mNewPhotoInfoVO!=null && mList.get(position).mNewPhotoInfoVO.photo!=null){
							ImageDownloader.OnCallBack back=new ImageDownloader.OnCallBack() {
									
									@Override
									public void OnComplete(Bitmap bitmap,boolean isCache,boolean isOk) {
										// A cached bitmap ends the first-load phase at once; a
										// downloaded one is applied only after progress has
										// reached full, since firstToPage gates it.
										if(isCache && firstToPage){
											firstToPage = false;
										}
										if(isOk && bitmap!=null && !firstToPage ){
											// The bitmap is kept on the row so the save action can
											// write it without downloading again.
											if(position < mList.size()){
												mList.get(position).mNewPhotoInfoVO.photo.setPhotoBmp(bitmap);
											}
											if(holder.image_top_load_bar.getVisibility()==View.VISIBLE){
												holder.image_top_load_bar.setVisibility(View.GONE);
											}
											// A view not yet sized takes its height from the
											// bitmap scaled to the screen width.
											if(holder.mphotoimage.getHeight()==0){
												LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) holder.mphotoimage.getLayoutParams();
												linearParams.height=changeBitmapSize(bitmap);
												holder.mphotoimage.setLayoutParams(linearParams);
											}
											holder.mphotoimage.setImageBitmap(bitmap);
											// Message 3 goes to the base class's superHandler only
											// while superHandleSwitch is on.
											if(superHandleSwitch){
												superHandler.sendEmptyMessage(3);
											}
										}else{
											// A failure hides the bar and shows a toast through
											// handler, on the UI thread.
											handler.post(new Runnable() {
												
												@Override
												public void run() {
													
													if(holder.image_top_load_bar.getVisibility()==View.VISIBLE){
														holder.image_top_load_bar.setVisibility(View.GONE);
													}
													GlobalUtil.longToast(PhotoInfoActivity.this, "图片加载失败!");
												}
											});
										}
									}
									
									@Override
									public void onProgressUpdate(final long max,
											final long progress) {
										// Progress is shown only during the first load.
										if(firstToPage){
											handler.post(new Runnable() {
												
												@Override
												public void run() {
													if(holder.image_top_load_bar.getVisibility()==View.GONE){
														holder.image_top_load_bar.setVisibility(View.VISIBLE);
													}
													holder.image_load_bar.setMax((int)max);
													holder.image_load_bar.setProgress((int)max);
													if(nm!=0 && progress-nm<=0){
														holder.image_load_bar.setSecondaryProgress((int)nm);
													}else{
														holder.image_load_bar.setSecondaryProgress((int)progress);
														nm=progress;
													}
												}
											});
											// Reaching full progress ends the first-load phase, so
											// OnComplete then applies the bitmap.
											if(progress==max){
												firstToPage=false;
											}
										}
									}
								};
									
							imageDownloader.download(mList.get(position).mNewPhotoInfoVO.photo.getName("p"), holder.mphotoimage.getImageView(),back);
						}
					}
					else if (position == 1) {
						// Position 1 is the owner row in single mode.
						holder.linear_for_image.setVisibility(View.GONE);
						holder.linear_for_photoUser.setVisibility(View.VISIBLE);
						holder.linear_for_photoMessage.setVisibility(View.GONE);
						setUserMessage(holder, position);
					}
					else if(position < mList.size() && mList.get(position-1) != null)
					{
						// Positions after the owner row show the message section while they fall
						// inside mList.
						holder.linear_for_image.setVisibility(View.GONE);
						holder.linear_for_photoUser.setVisibility(View.GONE);
						holder.linear_for_photoMessage.setVisibility(View.VISIBLE);
					}
					else
					{
						holder.linear_for_image.setVisibility(View.GONE);
						holder.linear_for_photoUser.setVisibility(View.GONE);
						holder.linear_for_photoMessage.setVisibility(View.GONE);
					}
				}
				// 判断状态
				if(position<mList.size() && mList.get(position)!=null && ((MessageVO)mList.get(position)).photoState!=null){
					// A row with photoState set is a message. The viewer's own non-like message
					// gets the delete button; the owner row stays visible only at its own
					// position.
					holder.linear_for_image.setVisibility(View.GONE);
					if(((MessageVO)mList.get(position)).commentUser!=null && userid.equals(((MessageVO)mList.get(position)).commentUser.getId()) && !"like".equals(((MessageVO)mList.get(position)).state)){
						holder.delete_message_btn.setVisibility(View.VISIBLE);
					}else{
						holder.delete_message_btn.setVisibility(View.GONE);
					}
					
					if(albumid!=0){
						if(position ==(albumPhotoSize)){
							holder.linear_for_photoUser.setVisibility(View.VISIBLE);
						}else{
							holder.linear_for_photoUser.setVisibility(View.GONE);
						}
					}else{
						if(position !=1){
							holder.linear_for_photoUser.setVisibility(View.GONE);
						}else{
							holder.linear_for_photoUser.setVisibility(View.VISIBLE);
						}
					}
					
					// 是否删除的状态
				if("0".equals(((MessageVO)mList.get(position)).photoState)){
						// photoState '0' marks a deleted message; the row shows a removed
						// placeholder with its time and floor.
						holder.linear_for_photoMessage.setVisibility(View.VISIBLE);
						holder.permessage_item.setVisibility(View.GONE);
						holder.delmessage_item.setVisibility(View.VISIBLE);
						
						String thecreatetime=null;
						String theHouseNum=null;
						if(albumid!=0){
							thecreatetime=TimeUtil.converTime(((MessageVO)mList.get(position)).create_date);
							// Floors count down from houseNum. In album mode the message at
							// position albumPhotoSize is floor houseNum, e.g. houseNum 10 and 3
							// photos give position 5 floor 10-(5-3+1)+1 = 8; in single mode
							// position p is floor houseNum-p+1.
							theHouseNum=(houseNum-(position-albumPhotoSize+1)+1)+"楼";
						}else{
							thecreatetime=TimeUtil.converTime(((MessageVO)mList.get(position)).create_date);
							theHouseNum=(houseNum-position+1)+"楼";
						}
						holder.del_house_data_num.setText(thecreatetime);
						holder.del_house_data_num2.setText(theHouseNum);
					}else{
						holder.linear_for_photoMessage.setVisibility(View.VISIBLE);
						holder.permessage_item.setVisibility(View.VISIBLE);
						holder.delmessage_item.setVisibility(View.GONE);
						if(((MessageVO)mList.get(position)).commentUser!=null){
							if(((MessageVO)mList.get(position)).commentUser.icon != null){
								iconDownloader.download(((MessageVO)mList.get(position)).commentUser.getIcon("ah"), holder.icon_for_message.getImageView());
							}else{
								holder.icon_for_message.getImageView().setImageResource(R.drawable.no_upload_head);
							}
							holder.message_for_name.setText(((MessageVO)mList.get(position)).commentUser.getNickname());
							holder.message_for_name.reSet();
						}else{
							// No user: no name, the default head, and a recycled row's pending
							// avatar is dropped.
							holder.message_for_name.setText("");
							iconDownloader.download(null, holder.icon_for_message.getImageView());
						}
						
						String thecreatetime=null;
						String theHouseNum=null;
						if(albumid!=0){
							thecreatetime=TimeUtil.converTime(((MessageVO)mList.get(position)).create_date);
							theHouseNum=(houseNum-(position-albumPhotoSize+1)+1)+"楼";
						}else{
							thecreatetime=TimeUtil.converTime(((MessageVO)mList.get(position)).create_date);
							theHouseNum=(houseNum-position+1)+"楼";
						}
						holder.house_data_txt.setText(thecreatetime);
						holder.house_data_txt2.setText(theHouseNum);
						
						// A review without text is a voice comment, shown with a fixed note; a
						// like shows a fixed phrase for one photo or for the album.
						if("review".equals(((MessageVO)mList.get(position)).state)){
							if(((MessageVO)mList.get(position)).content!=null){
								holder.message_for_messagetxt.setText(((MessageVO)mList.get(position)).content);
								holder.message_for_messagetxt.reSet();
							}else{
								holder.message_for_messagetxt.setText("语音评论 暂不支持");
							}
						}else if("like".equals(((MessageVO)mList.get(position)).state)){
							if(albumid==0){
								holder.message_for_messagetxt.setText("喜欢了这张照片");
							}else{
								holder.message_for_messagetxt.setText("喜欢了照片");
							}
							
						}else{
							holder.message_for_messagetxt.setText(((MessageVO)mList.get(position)).content);
						}
					}
				}
				
				// Long press offers copy, plus report for another user's comment or delete for the
				// viewer's own. On the viewer's own like row the first item does not delete; it
				// clicks the like button, which toggles the like.
				holder.permessage_item.setOnLongClickListener(new View.OnLongClickListener() {

					@Override
					public boolean onLongClick(final View v) {
						final QuickAction quickAction=new QuickAction(v,dip2px(PhotoInfoActivity.this,150));
						String []title;
						if(!userid.equals(((MessageVO)mList.get(position)).commentUser.getId())){
							if("like".equals(((MessageVO)mList.get(position)).state)){
								title = new String[] { "复制" };
							}else{
								title = new String[] { "举报","复制" };
							}
							
						}else{
							title = new String[] { "删除","复制" };
						}
						quickAction.setStyle(1);
						for(int i=0;i<title.length;i++){
							final ActionItem actionItem = new ActionItem();
							actionItem.setTitle(title[i]);
							final int x=i;
							actionItem.setOnClickListener(
									
									new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									
									if(!userid.equals(((MessageVO)mList.get(position)).commentUser.getId())){
										if(x==0){
											if("like".equals(((MessageVO)mList.get(position)).state)){
												//复制
												clip.setText(holder.message_for_messagetxt.getText());
											}else{
											//举报
												final LayoutInflater factory = LayoutInflater.from(PhotoInfoActivity.this); 	
												AlertDialog.Builder builders = new AlertDialog.Builder(PhotoInfoActivity.this);
												final View textEntryView = factory.inflate(R.layout.dialog_layout, null); 
												final EditText report_edittext = (EditText) textEntryView.findViewById(R.id.edit);
												builders.setIcon(R.drawable.icon); 
												builders.setTitle("确定要举报此人吗？"); 
												builders.setView(textEntryView);
												builders.setPositiveButton("举报", new DialogInterface.OnClickListener() { 

												@Override
												public void onClick(DialogInterface dialog, int whichButton) {
													reportText=report_edittext.getText().toString();
													
												}
												});
												
												builders.setNegativeButton("取消", new DialogInterface.OnClickListener() {

													@Override
													public void onClick(DialogInterface dialog,int whichButton) {
														dialog.cancel();
													}
												});

												builders.create().show();
											}
										}
										if(x==1){
											//复制
											clip.setText(holder.message_for_messagetxt.getText());
										}
									}else{
										if(x==0){
											if("like".equals(((MessageVO)mList.get(position)).state)){
												holder.btn_for_zan.performClick();
											}else{
											//删除
												AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
												builder.setTitle("确定要删除此条消息吗？").setPositiveButton("确定", new DialogInterface.OnClickListener() {

													@Override
													public void onClick(DialogInterface dialog, int whichButton) {
														// The id is saved before the thread starts, and the
														// row is marked deleted locally at once; the server
														// delete runs on threadForMessage(1).
														theNumForMessageById=((MessageVO)mList.get(position)).id;
														new threadForMessage(1).start();
														((MessageVO)mList.get(position)).photoState="0";
														dialog.cancel();
														mPhotosInfoAdapter.notifyDataSetChanged();
													}
												}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

													@Override
													public void onClick(DialogInterface dialog,int whichButton) {
														dialog.cancel();
													}
												});
												builder.show();
											}
										}
										if(x==1){
											//复制
											clip.setText(holder.message_for_messagetxt.getText());
										}
									}
									quickAction.dismiss();
								}
							});
							quickAction.addActionItem(actionItem);
							
						}
						quickAction.show();
						return true;
					}
					
				});
				
				// Another user's avatar opens their page when the photo has an owner id; otherwise
				// the commenter's photo list is opened.
				holder.icon_for_message.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// 跳转到个人的照片信息
						if (!userid.equals(((MessageVO)mList.get(position)).commentUser.getId()) && otherid!=null){
							Intent intent=new Intent(mContext,NewEveryOneFragmentActivity.class);
							intent.putExtra("fragmentType", 0);
							intent.putExtra("userid", userid);
							intent.putExtra("otherid", ((MessageVO)mList.get(position)).commentUser.getId());
							startActivity(intent);
						}else{
							IntentUtils.jump2UserPhotoList(mContext, userid, ((MessageVO)mList.get(position)).commentUser.getNickname(), ((MessageVO)mList.get(position)).commentUser.status);
						}
					}
				});
				
				
				holder.delete_message_btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// 删除消息
						AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
						builder.setTitle("确定要删除此条消息吗？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int whichButton) {
								theNumForMessageById=((MessageVO)mList.get(position)).id;
								new threadForMessage(1).start();
								((MessageVO)mList.get(position)).photoState="0";
								dialog.cancel();
								mPhotosInfoAdapter.notifyDataSetChanged();
							}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog,int whichButton) {
								dialog.cancel();
							}
							});
						builder.show();
				}});
				
				holder.permessage_item.setOnClickListener(
					new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// 回复
					if(position < mList.size() && !userid.equals(((MessageVO)mList.get(position)).commentUser.getId()) ){
						// Tapping another user's message opens a reply dialog; the reply target
						// and text go into fields before validationTheMsg runs, since
						// threadForMessage reads them from there.
						final CustomDialog.Builder customBuilder = new CustomDialog.Builder(PhotoInfoActivity.this);
						customBuilder.setTitle("回复"+((MessageVO)mList.get(position)).commentUser.getNickname()+":").setPositiveButton("发表", new DialogInterface.OnClickListener() {
							
									@Override
									public void onClick(DialogInterface dialog, int which) {
										toCallBackName=null;
										contentForMsg=null;
										toCallBackName=((MessageVO)mList.get(position)).commentUser.getNickname();
										contentForMsg=customBuilder.getEditText().getText().toString();
										commentUserId=((MessageVO)mList.get(position)).commentUser.getId().trim();
										if(contentForMsg!=null && !contentForMsg.equals("")){
											validationTheMsg(false);
										}
										dialog.cancel();
									}
								}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
									
									@Override
									public void onClick(DialogInterface dialog,int which) {
										dialog.cancel();
									}
								});
						customBuilder.create().show();
						showKeyBoard();
					}
				}
			});
				
				// The like state of row 0 picks the toggle: already liked asks to unlike, not
				// liked likes at once.
				holder.btn_for_zan.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(albumid!=0){
							boolean isLike=false;
							if(mList.get(0).photo.getLikeState()==0){
								isLike=false;
							}else{
								isLike=true;
							}
							insertLike(isLike);
						}else{
							boolean isLike=false;
							if(mList.get(0).mNewPhotoInfoVO.getLikeState()==0){
								isLike=false;
							}else{
								isLike=true;
							}
							insertLike(isLike);
						}
					}
				});
				
				// Sends a new comment on the photo; text that is empty after trimming is ignored.
				holder.sendmessagebtn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						final LayoutInflater factory = LayoutInflater.from(mContext); 	
						final View textEntryView = factory.inflate(R.layout.dialog_layout, null); 
						final EditText send_msg_edit = (EditText) textEntryView.findViewById(R.id.edit);
						final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
						builder.setTitle("评论");
						builder.setView(textEntryView);
						builder.setPositiveButton("发表",new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,int whichButton) {
									contentForMsg=null;
									contentForMsg=send_msg_edit.getText().toString().trim();
									if(contentForMsg!=null && !contentForMsg.equals("")){
										validationTheMsg(true);
									}
								}
									});

						builder.setNegativeButton("取消",new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								builder.create().cancel();
							}
						});

						builder.create().show();
						
						showKeyBoard();
						
					}
				});
				holder.sendmessagebtn.setClickable(true);
				holder.icon_for_user.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// 跳转到个人的照片信息
						if(albumid==0){
							IntentUtils.jump2UserPhotoList(mContext, otherid, mList.get(0).mNewPhotoInfoVO.photo.user.getNickname(),mList.get(0).mNewPhotoInfoVO.photo.user.status);
						}else{
							IntentUtils.jump2UserPhotoList(mContext, otherid, mList.get(0).getUser().getNickname(),mList.get(0).getUser().status);
						}
					}
				}); 
				
				// Only the owner, after a server load, gets the description menu; its items follow
				// pic_description_state as last set by setUserMessage.
				holder.the_photomsg_linear.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						if(onClickAble){
							if(userid.equals(otherid)){
								final QuickAction quickAction=new QuickAction(v);
								quickAction.setStyle(2);
								String title [] = null;
								// No description offers text or voice, a text description offers
								// editing or switching to voice, and a voice description also
								// offers deleting it.
								if(pic_description_state==0){
									title = new String[]{"添加文字","添加语音"};
								}
								if(pic_description_state==1){
									title = new String[]{"修改文字","换语音描述"};
								}
								if(pic_description_state==2){
									title = new String[]{"换文字描述","修改语音","删除语音"};
								}
								for (int i = 0 ;i<title.length;i++){
									ActionItem actionItem = new ActionItem();
									actionItem.setTitle(title[i]);
									final int x=i;
									actionItem.setOnClickListener(new View.OnClickListener() {
										
										@Override
										public void onClick(View v) {
											quickAction.dismiss();
											doForThePicDescription(x);
										}
									});
									quickAction.addActionItem(actionItem);
								}
								quickAction.show();
							}else{
								return ;
							}
						}else{
							
							return;
						}
					}});
				// Opens the full-screen gallery and finishes this screen; single mode passes the
				// photo object, album mode the ordered image names and the tapped position.
				holder.mphotoimage.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(onClickAble){
							if(albumid==0){
								Intent intent=new Intent(mContext,SingleGalleryActiviy.class);
								intent.putExtra("userid", userid);
								intent.putExtra("photoid", photoid);
								intent.putExtra("photo_path", ((MessageVO)mList.get(0)).mNewPhotoInfoVO.photo.getName("b"));
								((MessageVO)mList.get(0)).mNewPhotoInfoVO.photo.photoBmp=null;//暂不传递该参数(bitmap)
								((MessageVO)mList.get(0)).mNewPhotoInfoVO.photo.icon =null;//暂不传递该参数(icon)
								intent.putExtra("objectVO", ((MessageVO)mList.get(0)).mNewPhotoInfoVO.photo);
								intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
								 finish();
								startActivity(intent);
							}else{
								Intent intent=new Intent(mContext,LastGalleryActiviy.class);
								intent.putExtra("userid", userid);
								intent.putExtra("type",2);
								intent.putExtra("albumid", albumid);
								intent.putExtra("now_photo_num", position+1);
								// now_photo_num counts from 1, so the photo at position 0 sends 1.
								intent.putExtra("all_photo_num", nlist.size());
								
								if(position<nlist.size()){
									intent.putExtra("photo_path", nlist.get(position).photo.getName("b"));
								}
								intent.putStringArrayListExtra("stringlist", imageName);
								intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
								 finish();
								startActivity(intent);
							}
						}
					}});
						
				//长按事件
				holder.mphotoimage.setOnLongClickListener(
							new View.OnLongClickListener() {
								
								@Override
								public boolean onLongClick(View v) {
									if(albumid != 0 && onClickAble){
										// isSingle and clickPhotoNum make the menu and its actions
										// target this one photo.
										isSingle = true;
										clickPhotoNum = position;
										if(position<nlist.size()){
											// A photo without a location gives 0, which the
											// location menu takes as none.
											Double lat = nlist.get(position).photo.lat;
											Double lng = nlist.get(position).photo.lng;
											double_lat = lat != null ? lat : 0;
											double_lng = lng != null ? lng : 0;
											photoid = nlist.get(position).photo.id;
										}
										showPhotoInfoMenu(v,false);
									}
									// A long press that showed the menu is consumed, so the tap
									// does not also reach the click listener above; any other
									// long press still does.
									return albumid != 0 && onClickAble;
								}

							}
						);
			}
			return convertView;
		}

		// Index at which new messages are inserted: after the album photos, or after the single photo
		private int thePosNum() {
			int theMsgNum;
			if (albumid != 0)
				theMsgNum = albumPhotoSize;
			else
				theMsgNum = 1;
			return theMsgNum;
		}

		// Checks the new text against the viewer's recent messages, refuses duplicates and bursts,
		// then starts the send thread and inserts a local copy right after the photo rows so it
		// shows before the server answers.
		private void validationTheMsg(boolean sendMsg) {
			int ij;
			boolean asSame = false;

			int theMsgNum = thePosNum();
			// Reject a message identical to one of the user's recent ones
			for (ij = theMsgNum; ij <= theMsgNum + 20; ij++) {
				// The window covers indexes theMsgNum to theMsgNum+20, at most 21 rows, and stops
				// at the first match.
				if(ij < mList.size() ){
					if (userid.equals(mList.get(ij).commentUserId)
						&& contentForMsg.equals(mList.get(ij).content)) {
					
				
					final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
					builder.setTitle("提示").setMessage("不要发送重复内容哦！")
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									builder.create().cancel();
								}
							}).show();
						asSame = true;
					break;
					}
				}
			}

			if (!asSame) {
				Calendar calendar = Calendar.getInstance();
				long unixTimes = calendar.getTimeInMillis() / 1000;
				int timesSame = 0;
				// Count the user's messages posted within the last three minutes
				for (int ik = 0; ik < mList.size(); ik++) {
					if (userid.equals(mList.get(ik).commentUserId)) {
						if ((unixTimes - mList.get(ik).create_date) < 3*60)
							timesSame++;
					}
					// e.g. five messages from the viewer within the last 180 seconds stop the
					// send; counting stops at five.
					if (timesSame == 5) {
						break;
					}
				}

				if (timesSame >= 5) {
					LogUtil.print("quick!");
					
					 final AlertDialog.Builder builder= new
					 AlertDialog.Builder(mContext);
					 builder.setTitle("提示").setMessage("您发表的评论太快了！稍微休息一下！")
					 .setPositiveButton("确定", new DialogInterface.OnClickListener() {
					 public void onClick(DialogInterface dialog, int
					 whichButton) {
					 builder.create().cancel();
					 }
					 }).show();
					return;
				}
				// sendMsg true is a comment on the photo (thread 2); false is a reply to another
				// user (thread 0).
				if (sendMsg) {
					new threadForMessage(2).start();
				} else {
					new threadForMessage(0).start();
				}

				MessageVO mMessage = new MessageVO();
				userVO mUserVO = new userVO();
				if (Global.userInfo.icon != null)
					mUserVO.icon = Global.userInfo.icon;
				mUserVO.nickname = Global.userInfo.nickname;
				mUserVO.id = userid;
				mMessage.commentUserId = userid;
				mMessage.commentUser = mUserVO;
				// A reply is shown with a prefix naming the user replied to.
				if (sendMsg)
					mMessage.content = contentForMsg;
				else
					mMessage.content = "回复" + toCallBackName + ":" + contentForMsg;

				// create_date is in seconds, the unit the rate check compares against.
				mMessage.create_date = unixTimes;
				mMessage.state = "review";

				mMessage.photoState = "1";
				// houseNum grows so the new message takes the top floor.
				houseNum++;
				int theMsgNumIn = thePosNum();
	
				// Inserted right after the photo rows, where the newest message sits.
				mList.add(theMsgNumIn, mMessage);

					mPhotosInfoAdapter.notifyDataSetChanged();

			}
		}

		// Toggles the viewer's like. Unliking asks first, marks the viewer's like rows deleted and
		// lowers the count, never below 0; liking raises the count and shows a like row, reviving
		// the viewer's earlier one when there is one. The server or the upload cache is told
		// afterwards, depending on whether the photo is still only cached.
		private void insertLike(boolean onlike) {
			if (onlike) {// 减去一个喜欢，去掉图片喜欢
				final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setTitle("确定要取消赞吗？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int whichButton) {

						// Every like row by the viewer is marked deleted and row 0 becomes not
						// liked.
						for (int ij = 0; ij < mList.size(); ij++) {
							if (mList.get(ij).commentUser != null
									&& userid
											.equals(mList.get(ij).commentUser.id)
									&& "like".equals(mList.get(ij)
											.getState())) {
								if (albumid != 0)
									mList.get(0).photo.setLikeState(0);
								else
									mList.get(0).mNewPhotoInfoVO.setLikeState(0);
								
								mList.get(ij).setPhotoState("0");

							}

						}
						
						if (albumid != 0){
							int likenumber = Integer
									.parseInt(mList.get(0).photo.getLikeNum());
							// The count never drops below 0, so '0' stays '0'.
							mList.get(0).photo
									.setLikeNum((likenumber - 1>=0?likenumber - 1:0)+ "");
						}else{
								int likenumber = Integer
										.parseInt(mList.get(0).mNewPhotoInfoVO.photo.getLikeNum());
								mList.get(0).mNewPhotoInfoVO.photo
										.setLikeNum((likenumber - 1>=0?likenumber - 1:0)+ "");
						}
							mPhotosInfoAdapter.notifyDataSetChanged();

						// A cached photo is not on the server yet; the cache keeps only likes, so
						// nothing is recorded for the unlike. Otherwise threadForPic(1) is started.
						if (albumid != 0) {
							if (!CacheUtil.checkPhotoIdIsCache(albumid + "")) {
								new threadForPic(1)
										.start();
							}
						} else
						{
							if (!CacheUtil.checkPhotoIdIsCache(photoid)) {
								new threadForPic(1)
										.start();
							}
						}

					}

				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.cancel();
					}

				});
				builder.show();

			} else {

				if (albumid == 0) {
						(mList.get(0)).mNewPhotoInfoVO.setLikeState(1);
						int likenumber = Integer.parseInt((mList.get(0)).mNewPhotoInfoVO.photo.getLikeNum());
						(mList.get(0)).mNewPhotoInfoVO.photo.setLikeNum(likenumber + 1 + "");

					// likenum stays 0 when the viewer has no like row; index 0 is the photo row,
					// so 0 stands for none.
					int likenum = 0;
					for (int ij = 0; ij < mList.size(); ij++) {
						if (mList.get(ij).commentUser != null
								&& userid.equals(mList.get(ij).commentUser.id)
								&& "like".equals(mList.get(ij)
										.getState())) {
							likenum = ij;
						}
					}

					// With no earlier like row, a new like message is inserted after the photo.
					if (likenum == 0) {
						Calendar calendar = Calendar.getInstance();
						long unixTimes = calendar.getTimeInMillis() / 1000;
						MessageVO mMessage = new MessageVO();
						userVO mUserVO = new userVO();
						if (Global.userInfo.icon != null)
							mUserVO.icon = Global.userInfo.icon;
						mUserVO.nickname = Global.userInfo.nickname;
						mMessage.commentUserId = userid;
						mMessage.commentUser = mUserVO;
						mMessage.commentUser.setId(userid);
						mMessage.content = "";
						mMessage.create_date = unixTimes;
						mMessage.state = "like";
						mMessage.photoState = "1";
						houseNum++;
						int theMsgNum = thePosNum();
						mList.add(theMsgNum, mMessage);
					} else {

						(mList.get(likenum)).setPhotoState("1");
					}

				} else {
					(mList.get(0)).photo.setLikeState(1);

					int likenumber = 0;
					if ((mList.get(0)).photo.getLikeNum() != null) {
						likenumber = Integer.parseInt((mList.get(0)).photo
								.getLikeNum());
					}
					(mList.get(0)).photo.setLikeNum(likenumber + 1 + "");

					// Album mode uses oncelike to know whether a like row was already added; after
					// the first like, the viewer's existing row is revived instead.
					if ((mList.get(0)).photo.getOncelike() == 0) {

						Calendar calendar = Calendar.getInstance();
						long unixTimes = calendar.getTimeInMillis() / 1000;
						MessageVO mMessage = new MessageVO();
						userVO mUserVO = new userVO();
						if (Global.userInfo.icon != null)
							mUserVO.icon = Global.userInfo.icon;
						(mList.get(0)).photo.setOncelike(1);
						mUserVO.nickname = Global.userInfo.nickname;
						mMessage.commentUserId = userid;
						mMessage.commentUser = mUserVO;
						mMessage.commentUser.setId(userid);
						mMessage.content = "";
						mMessage.create_date = unixTimes;
						mMessage.state = "like";
						mMessage.photoState =  "1";
						houseNum++;
						int theMsgNumIn = thePosNum();
						mList.add(theMsgNumIn, mMessage);

					} else {
						for (int ij = 0; ij < mList.size(); ij++) {
							if (mList.get(ij).commentUser != null
									&& userid
											.equals(mList.get(ij).commentUser.id)
									&& "like".equals(mList.get(ij)
											.getState())) {
								(mList.get(0)).photo.setLikeState(1);
								(mList.get(ij)).setPhotoState("1");
							}

						}

					}
				}
					mPhotosInfoAdapter.notifyDataSetChanged();

				// A photo still in the upload cache records the like there, keyed by photouuid;
				// otherwise threadForPic(0) sends it.
				if (albumid != 0) {

					if (CacheUtil.checkPhotoIdIsCache(albumid + "")) {
						CacheUtil.pushLikePhotoToCache(photouuid,
								albumid + "", true);
					} else {
						new threadForPic(0).start();
					}
				} else
				{
					if (CacheUtil.checkPhotoIdIsCache(String.valueOf(photoid))) {
						CacheUtil.pushLikePhotoToCache(photouuid,
								photoid, false);
					} else {
						new threadForPic(0).start();
					}
				}

			}

		}

		// Fills the owner row from row 0: avatar, name, like count and state, the add-friend
		// button, the description as text or a voice bubble, the upload or place text and the
		// visibility text. It also sets pic_description_state, which the description menu reads.
		private void setUserMessage(final Holder holder, int position) {
			if (albumid != 0) {
				if (mList != null && mList.size() > 0 && mList.get(0) != null
						&& mList.get(0).getUser() != null) {
					if (mList.get(0).getUser().icon != null) {
						iconDownloader
								.download(
										mList.get(0).getUser().getIcon("ah"),
										holder.icon_for_user.getImageView());
					} else {
						holder.icon_for_user.getImageView().setImageResource(
								R.drawable.no_upload_head);
					}
					holder.name_for_user.setText(mList.get(0).getUser()
							.getNickname());
					holder.name_for_user.reSet();
					if (mList.get(0).photo.getLikeNum() != null
							&& !"".equals(mList.get(0).photo.getLikeNum())) {

						holder.set_zan_txt.setText(mList.get(0).photo
								.getLikeNum());
						if (mList.get(0).photo.getLikeState() == 0) {
							holder.set_zan_btn
									.setBackgroundResource(R.drawable.btn_rate_normal);
						} else {

							holder.set_zan_btn
									.setBackgroundResource(R.drawable.btn_rateed_normal);
						}
						
						holder.btn_for_zan.setVisibility(View.VISIBLE);
					}
					// Status 0 and 2 show the add-friend button and 1 and 3 hide it; any other
					// value leaves it as it was. The viewer's own photo never shows it.
					if (!userid.equals(String.valueOf(mList.get(0).getUser().id))) {
						switch (mList.get(0).getUser().getStatus()) {

						case 0:
							holder.add_friend_btn.setVisibility(View.VISIBLE);

							break;
						case 1:
							holder.add_friend_btn.setVisibility(View.GONE);
							break;
						case 2:
							holder.add_friend_btn.setVisibility(View.VISIBLE);

							break;
						case 3:
							holder.add_friend_btn.setVisibility(View.GONE);
							break;
						}

					} else {
						holder.add_friend_btn.setVisibility(View.GONE);
					}

					// A sound url wins over a text description.
					if (mList.get(0).photo.getSound_url() != null
							&& !""
									.equals(mList.get(0).photo.getSound_url())) {
						pic_description_state = 2;
						if (mList.get(0).photo.getSound_time() != 0) {
							holder.sound_txt.setText(mList.get(0).photo
									.getSound_time() + "〃");
							int length = return_SoundLength(mList.get(0).photo
									.getSound_time());
							ViewGroup.LayoutParams the_params = holder.sound_play_btn
									.getLayoutParams();
							// A one-second clip keeps the 70dp base width; longer clips add
							// return_SoundLength, e.g. 10 seconds on a 720 px screen at density 2
							// add 70 px.
							if (mList.get(0).photo.getSound_time() == 1) {
								the_params.width = PhotoInfoActivity.this
										.dip2px(PhotoInfoActivity.this, 70);
							} else {
								the_params.width = PhotoInfoActivity.this
										.dip2px(PhotoInfoActivity.this, 70)
										+ length;
							}
							holder.sound_play_btn.invalidate();
						}
						holder.photo_name.setVisibility(View.GONE);
						// The play handler is attached 500 ms later through handler.
						handler.postDelayed(new Runnable() {
							
							@Override
							public void run() {
								holder.sound_play_btn
										.setOnClickListener(new View.OnClickListener() {
											
											@Override
											public void onClick(View v) {
												// Before the download finishes, a tap only swaps the
												// play icon for the spinner.
												if (sound_down_state == 0) {
													holder.playbtn
															.setVisibility(View.GONE);
													holder.gressbar
															.setVisibility(View.VISIBLE);
													isClickSound = true;
												} else {
													try {
														// A tap while playing calls replay; otherwise the
														// player is reset to voice_file when one exists and
														// started with the voice animation, which the
														// completion listener stops. Any exception is
														// dropped.
														if (playerUtil != null
																&& playerUtil
																		.isPlaying()) {
															holder.playbtn
																	.setBackgroundResource(R.drawable.ico_voice_upload_play);
															playerUtil
																	.replay();
														} else if (playerUtil != null
																&& !playerUtil
																		.isPlaying()) {
															if (voice_file != null&&playerUtil!=null) {
																playerUtil.reset();
																playerUtil
																		.setPlayingPath(voice_file);
															}
															
															holder.playbtn
																	.setBackgroundResource(R.anim.voice_play);
															AnimationDrawable animationDrawable = (AnimationDrawable) holder.playbtn
																	.getBackground();
															animationDrawable
																	.start();
															playerUtil.play();
															playerUtil
																	.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

																		@Override
																		public void onCompletion(
																				MediaPlayer mp) {
																			holder.playbtn
																					.setBackgroundResource(R.drawable.ico_voice_upload_play);
																			animationDrawable
																					.stop();
																		}
																	});
														}
													} catch (Exception e) {

													}

												}
											}
										});

							}
						}, 500);
					} else if (mList.get(0).photo.getDescription() != null
							&& !""
									.equals(mList.get(0).photo.getDescription())) {
						pic_description_state = 1;
						holder.photo_name.setText(mList.get(0).photo
								.getDescription());
						holder.photo_name.reSet();
						holder.photo_name.setVisibility(View.VISIBLE);
					} else {
						pic_description_state = 0;
						holder.photo_name.setVisibility(View.GONE);
					}
					// The upload time is set only when known.
					if (uploadTime != 0) {
						holder.photo_address_time.setText(TimeUtil
								.converTime(uploadTime) + "上传");
					}
					holder.photo_address_time.setVisibility(View.VISIBLE);
					/**
					 * 设置可见性1
					 */
					if (mList.get(0).photo != null
							&& mList.get(0).photo.getPermissionStr() != null) {
						// Names are joined with a full-width comma, and the sentence is passed
						// through ToDBC.
						String[] theString = mList.get(0).photo
								.getPermissionStr();

						String txtString = "";
						for (int i = 0; i < theString.length; i++) {

							if (i == 0) {
								txtString += theString[i];
							} else {
								txtString = txtString + "，" + theString[i];
							}

						}
						// Type 1 lists friends who may see the photo, 3 friends who may not, 2
						// marks it private; other types hide the text.
						if (type == 1) {

							holder.seelimited_txt.setVisibility(View.VISIBLE);
							txtString = ToDBC("本照片设置了" + txtString + "共"
									+ mList.get(0).photo.getPermissionNum()
									+ "位好友可见");
							holder.seelimited_txt.setText(txtString);
							holder.seelimited_txt.reSet();
						} else if (type == 3) {
							holder.seelimited_txt.setVisibility(View.VISIBLE);
							txtString = ToDBC("本照片设置了" + txtString + "共"
									+ mList.get(0).photo.getPermissionNum()
									+ "位好友不可见");
							holder.seelimited_txt.setText(txtString);
							holder.seelimited_txt.reSet();
						} else if (type == 2) {
							holder.seelimited_txt.setVisibility(View.VISIBLE);
							txtString = ToDBC("私有照片，所有人不可见");
							holder.seelimited_txt.setText(txtString);
							holder.seelimited_txt.reSet();
						} else {
							holder.seelimited_txt.setVisibility(View.GONE);
						}
					} else {
						holder.seelimited_txt.setVisibility(View.GONE);
					}

				} else {
					holder.photo_name.setVisibility(View.GONE);
					holder.photo_address_time.setVisibility(View.GONE);
					holder.photo_address_time.setText("");
					holder.add_friend_btn.setVisibility(View.GONE);
				}
				
			} else {
				// Single mode reads every field from the first row's photo info.
				if (mList.get(0) != null
						&& mList.get(0).mNewPhotoInfoVO != null
						&& mList.get(0).mNewPhotoInfoVO.getUser() != null) {
					if (mList.get(0).mNewPhotoInfoVO.getUser().icon != null) {
						iconDownloader
								.download(
										mList.get(0).mNewPhotoInfoVO.photo
												.getUser().getIcon("ah"),
										holder.icon_for_user.getImageView());
					} else {
						holder.icon_for_user.getImageView().setImageResource(
								R.drawable.no_upload_head);
					}
					holder.name_for_user.setText(mList.get(0).mNewPhotoInfoVO.photo
							.getUser().getNickname());
					holder.name_for_user.reSet();
					String str = "";
					// The time text is the create date, shown only when the photo has a take date.
					if (mList.get(0).mNewPhotoInfoVO.photo.getTake_date() != 0
							&& TimeUtil.converTime(mList.get(0).mNewPhotoInfoVO.photo
									.getCreate_date()) != null) {
						str = TimeUtil
								.converTime(mList.get(0).mNewPhotoInfoVO.photo
										.getCreate_date());
					}
					// The place and then the scenery follow the time, each after three spaces.
					if (mList.get(0).mNewPhotoInfoVO.photo.getScenery() != null&&
						!mList.get(0).mNewPhotoInfoVO.photo.getScenery().equals("")) {
						if (mList.get(0).mNewPhotoInfoVO.photo.getPlace() != null
								&& !""
										.equals(mList.get(0).mNewPhotoInfoVO.photo
												.getPlace())) {
							str=str+"   "+mList.get(0).mNewPhotoInfoVO.photo.getPlace();
							
						}
						str=str+"   "+  mList.get(0).mNewPhotoInfoVO.photo
						.getScenery();
					}else {
						if (mList.get(0).mNewPhotoInfoVO.photo.getPlace() != null
								&& !""
										.equals(mList.get(0).mNewPhotoInfoVO.photo
												.getPlace())) {
							str=str+"   "+mList.get(0).mNewPhotoInfoVO.photo.getPlace();
							
						}
						
					}
					if (str != null) {
						holder.photo_address_time.setText(str);
						holder.photo_address_time.setVisibility(View.VISIBLE);
					} else {
						holder.photo_address_time.setVisibility(View.GONE);
					}
					str = "";
					if (mList.get(0).mNewPhotoInfoVO.photo.getDC() != null
							&& !"".equals(mList.get(0).mNewPhotoInfoVO.photo
									.getDC())) {
						str = "相机：" + mList.get(0).mNewPhotoInfoVO.photo.getDC();
					}
					// Only an elevation above 2000 is added to the camera line.
					if (mList.get(0).mNewPhotoInfoVO.photo.getElevation() != null
							&& !""
									.equals(mList.get(0).mNewPhotoInfoVO.photo
											.getElevation())
							&& Integer.parseInt(mList.get(0).mNewPhotoInfoVO.photo
									.getElevation()) > 2000) {
						str = str + "  海拔：" + mList.get(0).mNewPhotoInfoVO.photo.getElevation()
								+ "米";
					}
					if (str != null) {
						holder.photo_camear_haiba.setText(str);
						holder.photo_camear_haiba.setVisibility(View.VISIBLE);
					} else {
						holder.photo_camear_haiba.setVisibility(View.GONE);
					}
					// The like count and its button state come from the first row's photo info.
					if (mList.get(0).mNewPhotoInfoVO.photo.getLikeNum() != null
							&& !""
									.equals(mList.get(0).mNewPhotoInfoVO.photo
											.getLikeNum())) {
						holder.set_zan_txt.setText(mList.get(0).mNewPhotoInfoVO.photo
								.getLikeNum());
						if (mList.get(0).mNewPhotoInfoVO.getLikeState() == 0) {
							holder.set_zan_btn
									.setBackgroundResource(R.drawable.btn_rate_normal);
						} else {

							holder.set_zan_btn
									.setBackgroundResource(R.drawable.btn_rateed_normal);
						}

						holder.btn_for_zan.setVisibility(View.VISIBLE);
					}
					// Same add-friend rule as album mode, read from the photo info's user.
					if (!userid
							.equals(String.valueOf(mList.get(0).mNewPhotoInfoVO
									.getUser().id))) {
						switch (mList.get(0).mNewPhotoInfoVO.getUser()
								.getStatus()) {

						case 0:
							holder.add_friend_btn.setVisibility(View.VISIBLE);

							break;
						case 1:
							holder.add_friend_btn.setVisibility(View.GONE);
							break;
						case 2:
							holder.add_friend_btn.setVisibility(View.VISIBLE);

							break;
						case 3:
							holder.add_friend_btn.setVisibility(View.GONE);
							break;
						}

					} else {
						holder.add_friend_btn.setVisibility(View.GONE);
					}
					// Same voice bubble as album mode, read from the single photo.
					if (mList.get(0).mNewPhotoInfoVO.photo.getSound_url() != null
							&& !""
									.equals(mList.get(0).mNewPhotoInfoVO.photo
											.getSound_url())) {
						pic_description_state = 2;
						if (mList.get(0).mNewPhotoInfoVO.photo.getSound_time() != 0) {
							holder.sound_txt.setText(mList.get(0).mNewPhotoInfoVO.photo
									.getSound_time() + "〃");
							int length = return_SoundLength(mList.get(0).mNewPhotoInfoVO.photo
									.getSound_time());
							ViewGroup.LayoutParams the_params = holder.sound_play_btn
									.getLayoutParams();
							if (mList.get(0).mNewPhotoInfoVO.photo.getSound_time() == 1) {
								the_params.width = PhotoInfoActivity.this
										.dip2px(PhotoInfoActivity.this, 70);
							} else {
								the_params.width = PhotoInfoActivity.this
										.dip2px(PhotoInfoActivity.this, 70)
										+ length;
							}
							holder.sound_play_btn.invalidate();
						}
						holder.photo_name.setVisibility(View.GONE);
						handler.postDelayed(new Runnable() {
							
							@Override
							public void run() {
								holder.sound_play_btn
										.setOnClickListener(new View.OnClickListener() {
											
											@Override
											public void onClick(View v) {
												if (sound_down_state == 0) {
													holder.playbtn
															.setVisibility(View.GONE);
													holder.gressbar
															.setVisibility(View.VISIBLE);
													isClickSound = true;
												} else {
													try {
														if (playerUtil != null
																&& playerUtil
																		.isPlaying()) {
															holder.playbtn
																	.setBackgroundResource(R.drawable.ico_voice_upload_play);
															playerUtil
																	.replay();
														} else if (playerUtil != null
																&& !playerUtil
																		.isPlaying()) {
															if (voice_file != null&&playerUtil!=null) {
																playerUtil.reset();
																playerUtil
																		.setPlayingPath(voice_file);
															}
															holder.playbtn
																	.setBackgroundResource(R.anim.voice_play);
															AnimationDrawable animationDrawable = (AnimationDrawable) holder.playbtn
																	.getBackground();
															animationDrawable
																	.start();
															playerUtil.play();
															playerUtil
																	.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

																		@Override
																		public void onCompletion(
																				MediaPlayer mp) {
																			holder.playbtn
																					.setBackgroundResource(R.drawable.ico_voice_upload_play);
																			animationDrawable
																					.stop();
																		}
																	});
														}
													} catch (Exception e) {

													}

												}
											}
										});

							}
						}, 500);
					} else if (mList.get(0).mNewPhotoInfoVO.photo.getDescription() != null
							&& !""
									.equals(mList.get(0).mNewPhotoInfoVO.photo
											.getDescription())) {
						pic_description_state = 1;

						holder.photo_name
								.setText(mList.get(0).mNewPhotoInfoVO.photo
										.getDescription());
						holder.photo_name.reSet();
						holder.photo_name.setVisibility(View.VISIBLE);
					} else {
						pic_description_state = 0;
						holder.photo_name.setVisibility(View.GONE);
					}

					if (mList.get(0).mNewPhotoInfoVO.photo.getPermissionStr() != null
							&& !"".equals(mList.get(0).mNewPhotoInfoVO.photo
									.getPermissionStr())) {
						String[] theString = mList.get(0).mNewPhotoInfoVO.photo
								.getPermissionStr();

						String txtString = "";
						for (int i = 0; i < theString.length; i++) {

							if (i == 0) {
								txtString += theString[i];
							} else {
								txtString = txtString + "，" + theString[i];
							}

						}
						if (type == 1) {

							holder.seelimited_txt.setVisibility(View.VISIBLE);
							txtString = ToDBC("本照片设置了" + txtString + "共"
									+ mList.get(0).mNewPhotoInfoVO.photo
											.getPermissionNum() + "位好友可见");
							holder.seelimited_txt.setText(txtString);
							holder.seelimited_txt.reSet();
						} else if (type == 3) {
							holder.seelimited_txt.setVisibility(View.VISIBLE);
							txtString = ToDBC("本照片设置了" + txtString + "共"
									+ mList.get(0).mNewPhotoInfoVO.photo
											.getPermissionNum() + "位好友不可见");
							holder.seelimited_txt.setText(txtString);
							holder.seelimited_txt.reSet();
						} else if (type == 2) {
							holder.seelimited_txt.setVisibility(View.VISIBLE);
							txtString = ToDBC("私有照片，所有人不可见");
							holder.seelimited_txt.setText(txtString);
							holder.seelimited_txt.reSet();
						} else {
							holder.seelimited_txt.setVisibility(View.GONE);
						}
					}

				} else {
					holder.photo_name.setVisibility(View.GONE);
					holder.photo_address_time.setVisibility(View.GONE);
					holder.photo_address_time.setText("");
					holder.add_friend_btn.setVisibility(View.GONE);
				}

			}
			

		}

        // Views of one row, found once when the row is inflated and kept as the view's tag.
        private class Holder {
            private LinearLayout linear_for_image = null;
            private LinearLayout image_top_load_bar = null;
            private ProgressBar image_load_bar = null;
            private CustomImageView mphotoimage = null;
            private LinearLayout takephoto_message = null;
            private TextView takephototime = null;
            private TextView takephotoaddress = null;
            private TextView takephotocamera = null;
            private LinearLayout linear_for_photoUser = null;
            private LinearLayout the_photomsg_linear = null;
            private CustomImageView icon_for_user = null;
            private CustomTextView name_for_user = null;
            private Button add_friend_btn = null;
            private LinearLayout btn_for_zan = null;
            private ImageView set_zan_btn = null;
            private TextView set_zan_txt = null;

            private CustomTextView photo_name = null;

            private TextView photo_address_time = null;
            private TextView photo_camear_haiba = null;

            private Button sendmessagebtn = null;

            private LinearLayout linear_for_photoMessage = null;
            private CustomImageView icon_for_message = null;
            private CustomTextView message_for_name = null;

            private TextView house_data_txt = null;
            private TextView house_data_txt2 = null;
            private CustomTextView message_for_messagetxt = null;
            private Button delete_message_btn = null;
            private LinearLayout permessage_item = null;
            private FrameLayout delmessage_item = null;
            private TextView del_house_data_num = null;
            private TextView del_house_data_num2 = null;
            private LinearLayout emptylinear = null;

            private CustomTextView seelimited_txt = null;
            private LinearLayout photo_sound = null;
            private LinearLayout sound_play_btn = null;
            private ImageView playbtn = null;
            private TextView sound_txt = null;
            private ProgressBar gressbar = null;
        }

        // Sends one photo or album request chosen by chice: 0 like, 1 unlike, 2 and 4 description
        // updates, 3 a view record. Requests name the photo in single mode or the album otherwise,
        // and every reply is ignored.
        private class threadForPic extends Thread {
            private int chice;

            public threadForPic(int i) {
                chice = i;
            }

            public void run() {
                List<NameValuePair> sotherparams = new ArrayList<NameValuePair>();
                sotherparams
                        .add(new BasicNameValuePair("userid", userid));
                switch (chice) {
                case 0: {
                    sotherparams
                            .add(new BasicNameValuePair("likeuserid", userid));
                    if (albumid == 0) {
                        sotherparams
                                .add(new BasicNameValuePair("photoid", photoid));
                    } else {
                        sotherparams.add(new BasicNameValuePair("albumid",
                                String.valueOf(albumid)));
                    }
                    // A like on a photo or album still in the upload cache is not sent; insertLike
                    // stores it in the cache instead.
                    if (CacheUtil.checkPhotoIdIsCache(photoid)
                            || CacheUtil.checkPhotoIdIsCache(String
                                    .valueOf(albumid))) {
                        break;
                    }
                    HttpFormUtil.postUrl(
                            "insertLike", sotherparams,
                            "get"); // 点赞
                    break;
                }
                case 1: {
                    if (albumid == 0) {
                        sotherparams
                                .add(new BasicNameValuePair("photoid", photoid));
                    } else {
                        sotherparams.add(new BasicNameValuePair("albumid",
                                String.valueOf(albumid)));
                    }
                    HttpFormUtil.postUrl(
                            "allofflike", sotherparams,
                            "get"); // 取消赞
                    break;
                }

                case 2: {
                    if (albumid == 0) {
                        sotherparams.add(new BasicNameValuePair("photoid",
                                photoid));
                    } else {
                        sotherparams.add(new BasicNameValuePair("albumid",
                                String.valueOf(albumid)));
                    }
                    if (albumid == 0) {
                        HttpFormUtil.postUrl(
                                "photoByDescriptionUpdate",
                                sotherparams, "get");
                    } else {
                        HttpFormUtil.postUrl(
                                "alterAlbumTitle",
                                sotherparams, "get");
                    }

                    break;
                }

                // object_userid names the owner whose photo the viewer looked at.
                case 3: { // 统计看照片id
                    sotherparams.add(new BasicNameValuePair("object_userid",
                            otherid));
                    HttpFormUtil.postUrl(
                            "upLookRelation", sotherparams,
                            "get");
                    break;
                }
                // Sends pic_description as the photo's description in single mode or as the
                // album's title in album mode.
                case 4: {// 编辑图片的简要说明
                    if (albumid == 0) {
                        sotherparams
                                .add(new BasicNameValuePair("photoid", photoid));
                        sotherparams.add(new BasicNameValuePair("description",
                                pic_description));
                        HttpFormUtil.postUrl(
                                "photoByDescriptionUpdate",
                                sotherparams, "get");
                    } else {
                        sotherparams.add(new BasicNameValuePair("albumid",
                                String.valueOf(albumid)));
                        sotherparams.add(new BasicNameValuePair("title",
                                pic_description));
                        HttpFormUtil.postUrl(
                                "alterAlbumTitle",
                                sotherparams, "get");
                    }
                    break;
                }
                }
            }
        }

        // Posts a reply (0), deletes a message (1) or posts a comment (2). Sends are first stored
        // in the pending-review cache under a new uuid and removed from it only after the server
        // accepts them, so a failed send stays cached.
        private class threadForMessage extends Thread {
            private int chice;

            public threadForMessage(int i) {
                chice = i;
            }

            public void run() {
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("userid", userid));
                switch (chice) {
                case 0: {
                    LogUtil.print("the thread!");
                    if (albumid != 0) {
                        params.add(new BasicNameValuePair("albumid", albumid
                                + ""));
                    } else {
                        // 给某个人发送评论
                        params.add(new BasicNameValuePair("photoid", photoid));
                    }
                    params.add(new BasicNameValuePair("content", contentForMsg));
                    params.add(new BasicNameValuePair("reviewuserid", userid));
                    params.add(new BasicNameValuePair("receiveuserid",
                            commentUserId));
                    try {
                        String uuid = TimeUtil.getUUID();
                        if (albumid == 0) {
                            CacheUtil.pushReviewNoReviewDB(userid,
                                    commentUserId, userid, contentForMsg,
                                    photoid, 0, 1, uuid, photouuid, "", 0,
                                    mContext);
                        } else {
                            CacheUtil.pushReviewNoReviewDB(userid,
                                    commentUserId, userid, contentForMsg, null,
                                    albumid, 1, uuid, photouuid, "", 0, mContext);
                        }
                        // 发布此条缓存信息的唯一标识给服务器，服务器验证这个唯一标识是否已经发布过了
                        params.add(new BasicNameValuePair("uuid", uuid));
                        String returnValue = HttpFormUtil.postUrl(
                                "revert", params, "get");
                        // An empty reply counts as a failure, and the cached copy stays.
                        if (TextUtils.isEmpty(returnValue)) {
                            // 失败的情况
                            break;
                        }
                        if (returnValue.equals("{\"result\":32679}")) {
                            // 同一数据已经发布过啦，不能同时有相同的uuid数据存在
                            break;
                        }
                        // The server accepted the message, so its cached copy is removed.
                        CacheUtil.removeReviewFromNoReviewDB(uuid, mContext);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // The global sending flag is cleared however the send ends.
                        Global.isSendMessageIng = false;
                    }
                    break;
                }
                // Deletes the message whose id was stored in theNumForMessageById.
                case 1: { // 删评论

                    params.add(new BasicNameValuePair("reviewid",
                            String.valueOf(theNumForMessageById)));
                    HttpFormUtil.postUrl(
                            "deleteReview", params, "get");
                    break;
                }

                case 2: { // 对自己发布的照片进行评论
                    if (albumid == 0) {
                        params.add(new BasicNameValuePair("photoid", photoid));
                    } else {
                        params.add(new BasicNameValuePair("albumid", albumid
                                + ""));
                    }
                    params.add(new BasicNameValuePair("reviewuserid", userid));
                    params.add(new BasicNameValuePair("content", contentForMsg));
                    try {
                        String uuid = TimeUtil.getUUID();
                        if (albumid == 0) {
                            CacheUtil.pushReviewNoReviewDB(userid, null, userid,
                                    contentForMsg, photoid, 0, 0, uuid,
                                    photouuid, "", 0, mContext);
                        } else {
                            CacheUtil.pushReviewNoReviewDB(userid, null, userid,
                                    contentForMsg, null, albumid, 0, uuid,
                                    photouuid, "", 0, mContext);
                        }
                        // 发布此条缓存信息的唯一标识给服务器，服务器验证这个唯一标识是否已经发布过了
                        params.add(new BasicNameValuePair("uuid", uuid));
                        String returnValue = HttpFormUtil.postUrl(
                                "insertReview", params, "get");
                        if (TextUtils.isEmpty(returnValue)) {
                            // 失败的情况
                            break;
                        }
                        if (returnValue.equals("{\"result\":32679}")) {
                            // 同一数据已经发布过啦，不能同时有相同的uuid数据存在
                            break;
                        }
                        CacheUtil.removeReviewFromNoReviewDB(uuid, mContext);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        Global.isSendMessageIng = false;
                    }
                    break;
                }
                }
            }
        }
	}
	
	
	/**
	 * 软键盘延迟弹出
	 */
	public void showKeyBoard() {
		// Toggles the soft keyboard after 500 ms, giving the dialog time to show; the task runs on
		// the timer's thread.
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.toggleSoftInput(0,
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}, 500);
	}
	

	
	/**
	 * 根据屏幕宽度，计算图片缩放后的高度
	 * @param bitmap
	 * @return
	 */
	private int changeBitmapSize(Bitmap bitmap){
		// Scales the bitmap's height by the factor that fits its width to the screen less 16dp:
		// with 688 px available, a 1000x750 bitmap gives 0.688*750 = 516.
		int bitWidth = bitmap.getWidth();
		int bitHight = bitmap.getHeight();
		int changHeight;
		float bitsHight  = bitHight;
		float bitBL = (screen_width - dip2px(this, 16.0f)) /(float) bitWidth;
		changHeight = (int)(bitBL * bitsHight);
		return changHeight;
	}
	
	 /** dp*scale  +0.5f 转换像素*/
    private int dip2px(Context context, float dpValue) {
            // Adding 0.5 before truncation rounds to the nearest pixel, e.g. 15dp at density 1.5
            // gives 22.5+0.5 = 23.
            final float scale = context.getResources().getDisplayMetrics().density;
            return (int) (dpValue * scale + 0.5f);
    }
	
	
	/**
	 * 全半角转换
	 * @param input
	 * @return
	 */
	public static String ToDBC(String input) { 
        // Turns full-width characters into half-width ones: the ideographic space 12288 becomes a
        // plain space, and codes 65281 to 65374 drop by 65248 to ASCII 33 to 126, so full-width
        // 'Ａ' (65313) becomes 'A' (65).
        char[] c = input.toCharArray(); 
        for (int i = 0; i< c.length; i++) { 
                if (c[i] == 12288) { 
                        c[i] = (char) 32; 
                continue;} 
         if (c[i]> 65280&& c[i]< 65375) 
            c[i] = (char) (c[i] - 65248); 
            } 
        return new String(c); 
	} 
	
	 /**
	  * The first back press closes the description editor when it is open; otherwise it finishes
	  * the screen with RESULT_OK. A repeat count of 0 ignores repeats from a held key.
	  */
	 @Override
	 public boolean onKeyDown(int keyCode, KeyEvent event) {
	     if (keyCode == KeyEvent.KEYCODE_BACK //返回键  
	    		&& event.getRepeatCount() == 0) {
	    	 if(frame_sound.getVisibility() ==View.GONE){
		    	   setResult(RESULT_OK);
				   PhotoInfoActivity.this.finish(); //finish当前activity
	    	 }else{
	    		 frame_sound.setVisibility(View.GONE);
	    	 }
	     }
	      return false;
	}
	 
	/**
	 * Opens the editor for the menu choice: item 0 text and item 1 voice in every state, and item
	 * 2, offered only while a voice description exists, asks before clearing it with
	 * clearSoundMadeThread.
	 */
	public void doForThePicDescription(int descriptionStyle){
		if(pic_description_state ==0){
				switch(descriptionStyle){
				case 0:
					//文字描述
					descriptionType =0;
					 break;
				case 1:
					//直接声音描述
					descriptionType = 1;
					 break;
				 
			 }
			 recLinstener.setTextOrSound(descriptionType,null);
			 frame_sound.setVisibility(View.VISIBLE);
		} 
		 if(pic_description_state ==1){
			 switch(descriptionStyle){
				case 0:
					//文字描述
					descriptionType =0;
					 break;
				case 1:
					//直接声音描述
					descriptionType = 1;
					 break;
				 
			 }
			 recLinstener.setTextOrSound(descriptionType,null);
	 		 frame_sound.setVisibility(View.VISIBLE);
		 } 
		 if(pic_description_state ==2){
			 switch(descriptionStyle){
			    case 0:
					//文字描述
			    	descriptionType =0;
			    	recLinstener.setTextOrSound(descriptionType,null);
			    	frame_sound.setVisibility(View.VISIBLE);
			     break;
			    case 1:
					//直接声音描述
			    	descriptionType = 1;
			    	recLinstener.setTextOrSound(descriptionType,null);
			    	frame_sound.setVisibility(View.VISIBLE);
			     break;
			    case 2:
			    		AlertDialog.Builder builder = new AlertDialog.Builder(PhotoInfoActivity.this);
						builder.setTitle("提示")
								.setMessage("确认删除语音描述吗?")
								.setPositiveButton("确定", new DialogInterface.OnClickListener() {
	
									@Override
									public void onClick(DialogInterface dialog,
											int whichButton) {
										new clearSoundMadeThread().start();
										builder.create().cancel();
									}
								})
								.setNegativeButton("取消", new DialogInterface.OnClickListener() {
	
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										builder.create().cancel();
									}
								}).show();
			      break;
			 }
		 } 
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the pending run() post so the server load does not start for a closed screen.
		handler.removeCallbacks(PhotoInfoActivity.this);
		if(recLinstener!=null){
			recLinstener.release();
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// The upload receiver is registered only while the screen is started.
		registerReceiver(ReceiverSuccessUpload,new IntentFilter(Constants.RECEIVER_UPLOADPHOTO_TO_HOME_SUCCESS)); 
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Unregistered here to pair with onStart; the player is released at the same time.
		unregisterReceiver(ReceiverSuccessUpload);
		if(playerUtil!=null){
			playerUtil.release();
		}
		
	}

    /*
     * 删除照片，举报照片，(照片分享) (投诉,删除,分享)
     */

    class Post_Server_Thread extends Thread {
        /**
         * Runs one of four jobs chosen by i: 0 delete through the cache layer, 1 report, 2 save
         * the photo into the media store, 3 send the friend invites. Each reads activity fields
         * set just before the thread starts.
         */
        private int i;

        public Post_Server_Thread(int i) {
            this.i = i;
        }

        @Override
        public void run() {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            Gson gson = new Gson();
            switch (i) {
            case 0: {
                // The whole album is deleted by its album id; otherwise the one photo by photoid.
                if (albumid != 0 && isAllPhotos) {
                    CacheUtil.DelPhoto(PhotoInfoActivity.this, photouuid, albumid
                            + "", true);
                    break;
                }
                CacheUtil.DelPhoto(PhotoInfoActivity.this, photouuid, photoid, false);
                break;
            }
            case 1: {
                params.add(new BasicNameValuePair("userid", userid));
                // A whole album is reported through infromAlbum, one photo through inform, with
                // the typed text as content.
                if (albumid != 0 && isAllPhotos) {
                    params.add(new BasicNameValuePair("albumid", albumid + ""));
                } else {
                    params.add(new BasicNameValuePair("photoid", photoid));
                }
                params.add(new BasicNameValuePair("content", reportText));

                if (albumid != 0 && isAllPhotos) {
                    HttpFormUtil.postUrl(
                            "infromAlbum", params, "get");
                } else {
                    HttpFormUtil
                            .postUrl("inform", params, "get");
                }
                break;
            }

            case 2: { // 保存照片到相册
                // The title is the current millisecond count followed by the photo's create_date.
                long time = System.currentTimeMillis();
                String times = String.valueOf(time);
                Bitmap save_bitmap;
                if (albumid != 0) {
                    times = times
                            + mList.get(clickPhotoNum).photo.create_date;
                    save_bitmap = mList.get(clickPhotoNum).photo
                            .getPhotoBmp();
                    // Album rows keep no bitmap, so the photo is fetched as its row shows it.
                    if (save_bitmap == null) {
                        try {
                            save_bitmap = BitmapFactory.decodeStream(new java.net.URL(
                                    mList.get(clickPhotoNum).photo.getName("p")).openStream());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    times = times
                            + mList.get(clickPhotoNum).mNewPhotoInfoVO.photo.create_date;
                    // Single mode uses the bitmap kept by the image callback.
                    save_bitmap = mList.get(clickPhotoNum).mNewPhotoInfoVO.photo
                            .getPhotoBmp();
                }

                String inserted = MediaStore.Images.Media
                                .insertImage(
                                        resolver,
                                        save_bitmap,
                                        times,
                                        "this is a houdg test description");
                // insertImage returns null when the insert does not succeed.
                if (inserted == null) {
                    break;
                }
                Uri uri = Uri.parse(inserted);

                ContentResolver contentResolver = getContentResolver();
                Cursor cursor = null;
                String path = null;
                try {
                    // The saved file's path is read from the row the media store returns, so the
                    // date can be written into its EXIF data.
                    cursor = contentResolver.query(uri, null, null, null, null);
                    if (cursor.moveToFirst()) {
                        path = cursor.getString(1);
                    }
                } catch (Exception e) {

                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                if (null != path) {
                    ExifInterface exifInterface;
                    try {

                        exifInterface = new ExifInterface(path);
                        // The EXIF date is written only when the row's photo field is set, as in
                        // album mode, and holds the raw create_date.
                        if (null != mList && null != mList.get(clickPhotoNum)
                                && null != mList.get(clickPhotoNum).photo) {
                            exifInterface
                                    .setAttribute(
                                            ExifInterface.TAG_DATETIME,
                                            mList.get(clickPhotoNum).photo.create_date
                                                    + "");
                            exifInterface.saveAttributes();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        // This runs on the save worker, and a toast needs the UI thread.
                        runOnUiThread(new Runnable() {
                            public void run() {
                                Toast.makeText(PhotoInfoActivity.this,
                                        "图片保存失败！", Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                }

                break;
            }
            // Sends the invite list as JSON, to albumShare for albums or photoInvite for one
            // photo; a result of '0' also stores the invited users as recent contacts. Any
            // exception ends the job without a toast.
            case 3: {// 给好友分享图集
                String json = gson.toJson(mAtAtFriendsVO);
                params.add(new BasicNameValuePair("userid", userid));
                if (albumid != 0) {
                    params.add(new BasicNameValuePair("albumid", albumid + ""));
                }
                params.add(new BasicNameValuePair("paraList", json));
                try {
                    String requset = "";
                    if (albumid != 0) {
                        requset = HttpFormUtil.postUrl(
                                "albumShare", params,
                                "get");
                    } else {
                        requset = HttpFormUtil.postUrl(
                                "photoInvite", params,
                                "get");
                    }
                    ResultVO obj = new ResultVO();
                    obj = gson.fromJson(requset, ResultVO.class);
                    if ("0".equals(obj.getResult())) {
                        CacheManageDB mCacheManageDB = new CacheManageDB(
                                PhotoInfoActivity.this);
                        mCacheManageDB.addRecContactItem(mFriendsUsersVO.users);
                        handle.sendEmptyMessage(0);
                    } else {
                        handle.sendEmptyMessage(1);
                    }
                } catch (Exception e) {
                }

                break;
            }
            }
        }

    }

	/**
	 * Gets the share link for the single photo, the picked album photo, or the whole album
	 * (photoid 0), then posts it to the WeChat timeline with the image at url as thumbnail.
	 */
	class WeiXinLinkToRound extends Thread {
		String url = null;
		public WeiXinLinkToRound(String url){
			this.url = url;
		}

		public void run() {
			Gson gson = new Gson();
			ResultVO resultvo = null;
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("userid", userid));
			if(albumid==0)
			{
				params.add(new BasicNameValuePair("photoid", photoid));
				params.add(new BasicNameValuePair("albumid", "0"));
			}else if(isSingle)
			{
				params.add(new BasicNameValuePair("photoid", mList.get(clickPhotoNum).photo.id+""));
				params.add(new BasicNameValuePair("albumid", albumid+""));
			}else{
				params.add(new BasicNameValuePair("photoid", "0"));
				params.add(new BasicNameValuePair("albumid", albumid+""));
			}

			String jsons =  HttpFormUtil.postUrl("weixinLink", params, "get");

			 resultvo = gson.fromJson(jsons, ResultVO.class);
				if (resultvo != null &&resultvo.link!=null) {
					sendImageToWeiXinLinkFriendRound( resultvo.link ,url);
				} 
			
		
		}
	}

	/**
	 * Saves the description chosen by descriptionType: it clears the other kind, updates row 0 on
	 * the UI thread and then passes text, voice path, id and uuid to CacheUtil.postDescription.
	 */
	class postSoundMadeThread extends Thread
	{
		public void run()
		{
			// Text clears the voice path and voice clears the text, so only one kind is saved.
			if(descriptionType == 0)
				voice_file = null;
			if(descriptionType == 1)
				content = "";
			// A voice path present means a voice save; otherwise the text replaces the sound and
			// description on row 0.
			if(voice_file!=null&&!"".equals(voice_file)){
				handler.post(new Runnable(){
					public void run()
					{
						if(albumid!=0)
						{
							mList.get(0).photo.setSound_time(voice_length);
							mList.get(0).photo.setSound_url(voice_file);
						}else
						{
							mList.get(0).mNewPhotoInfoVO.photo.setSound_time(voice_length);
							mList.get(0).mNewPhotoInfoVO.photo.setSound_url(voice_file);
						}
						
						if(playerUtil!=null){
							playerUtil.setPlayingPath(voice_file);
						}
						removeDialog(1);
						Toast.makeText(PhotoInfoActivity.this, "修改语音描述成功！", Toast.LENGTH_SHORT).show();
						mPhotosInfoAdapter.notifyDataSetChanged();
					}
				}); 
			}else{

				handler.post(new Runnable(){
					public void run()
					{
						if(albumid!=0)
						{
							mList.get(0).photo.setSound_time(0);
							mList.get(0).photo.setSound_url(null); 
							mList.get(0).photo.setDescription(content);
						}else
						{
							mList.get(0).mNewPhotoInfoVO.photo.setSound_url(null); 
							mList.get(0).mNewPhotoInfoVO.photo.setSound_time(0);
							mList.get(0).mNewPhotoInfoVO.photo.setDescription(content);
						}
						
						
						removeDialog(1);
						Toast.makeText(PhotoInfoActivity.this, "修改文字描述成功！", Toast.LENGTH_SHORT).show();
						mPhotosInfoAdapter.notifyDataSetChanged();

					}
				});

			}
			// The cache call runs on this worker right after the UI update is queued, not after it
			// has run.
			if(albumid!=0)
			CacheUtil.postDescription(content,voice_file,albumid+"",photouuid,true,voice_length); 
			else
				CacheUtil.postDescription(content,voice_file,photoid,photouuid,false,voice_length); 
		}
	}

	/**
	 * Removes the voice description: row 0 and the fields are emptied on the UI thread, and an
	 * empty text and voice are posted to the cache.
	 */
	class clearSoundMadeThread extends Thread
	{
		public void run()
		{
			handler.post(new Runnable(){
				public void run()
				{
					if(albumid!=0)
					{
						mList.get(0).photo.setSound_time(0);
						mList.get(0).photo.setSound_url(null); 
						mList.get(0).photo.setDescription("");
					}else
					{
						mList.get(0).mNewPhotoInfoVO.photo.setSound_url(null); 
						mList.get(0).mNewPhotoInfoVO.photo.setSound_time(0);
						mList.get(0).mNewPhotoInfoVO.photo.setDescription("");
					}
					voice_file = null;
					content = "";
					voice_length = 0;
					Toast.makeText(PhotoInfoActivity.this, "删除语音描述成功！", Toast.LENGTH_SHORT).show();
					mPhotosInfoAdapter.notifyDataSetChanged();
				}
			});

			if(albumid!=0)
				CacheUtil.postDescription("","",albumid+"",photouuid,true,0); 
				else
					CacheUtil.postDescription("","",photoid,photouuid,false,0); 
		}
	}
}
