package com.pelrotix.apps.ui.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.pelrotix.apps.base.Global;
import com.pelrotix.apps.bean.AtFriendsVO;
import com.pelrotix.apps.bean.FriendsUsersVO;
import com.pelrotix.apps.bean.MessageVO;
import com.pelrotix.apps.bean.PhotoInfoMsgVO;
import com.pelrotix.apps.bean.PhotoinfoForAlbumVO;
import com.pelrotix.apps.ui.listener.RecordPopuListenerForPhotoInfo;
import com.pelrotix.apps.ui.view.CustomRecordView;
import com.pelrotix.apps.utils.GlobalUtil;
import com.pelrotix.apps.utils.LayoutParamUtils;
import com.pelrotix.apps.utils.LogUtil;
import com.pelrotix.apps.utils.MediaPlayerUtil;
import com.pelrotix.apps.utils.WebImageBuilder;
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
import java.util.List;

public class PhotoInfoActivity extends CustomListBaseActivity implements Runnable{
	private CustomRecordView recordView;

	WebImageBuilder webimg;
	ClipboardManager clip;
	PhotosInfoAdapter mPhotosInfoAdapter ;
	private MediaPlayerUtil playerUtil; //播放对象
	private String userid = null;
	private String otherid = null ;
	private String photoid = null ;
	private String photouuid = null ;
	private int albumid;
	private boolean galleryTo=false;
	private int galleryToNum=0;
	private int screen_width ;
	private Handler handler = new Handler();
	PhotoInfoMsgVO mPhotoMsgDb = null;
	private List<MessageVO> mList = null;
	private List<MessageVO> nlist = new ArrayList<MessageVO>();
	private List<MessageVO> nlists = new ArrayList<MessageVO>();
	private int albumPhotoSize = 0 ;
	private boolean superHandleSwitch = true ;
	private boolean firstToPage = true;
	private int houseNum;
	private String pic_description = null ;
	private TextView descriptionBtn;
	private LinearLayout description_linear;
	private boolean onClickAble = false;
	private int selectedPosition = 0 ;
	private ArrayList<String> imageName = null;
	private double double_lat =0.0;
	private double double_lng =0.0;
	private boolean isSingle = false ;
	private int[] theWhat = null ;
	private int clickPhotoNum = 0;
	private PhotoinfoForAlbumVO mPhotoinfoForAlbumVO = null ;
	private String reportText = null ;
	private ContentResolver resolver = null ;
	ProgressDialog progressdialog;
	private AtFriendsVO mAtAtFriendsVO = null ;
	private FriendsUsersVO mFriendsUsersVO = null ;
	private String atFriendName = null ;
	private boolean isToFriend = false;
	private boolean isToWXMessage = false;
	private String noShowPicMessage = "";
	private LinearLayout nophotolinear = null ;
	private TextView noShowMessage = null ;
	private LinearLayout theList = null ;
	private FriendsUsersVO mFriendsForLimitsVO = null ;
	int type =0;
	boolean atfriend =true ;
	boolean trueWeibo = false ;
	boolean atFriend = false ;
	boolean theAddress = false ;
	boolean theAuthority = false ;
	long nm = 0;
	boolean atTheFriend = false ;
	private  int itemnum;
	
	private FrameLayout frame_sound;
	private int  icon_Width=0;
	private  int sound_down_state=0;
	private int pic_description_state=0; //0没分享 1文字分享 2语音分享
	private  int descriptionType=0;
	private boolean isClickSound= false;
	private EditText edittxt;
	private ImageView descriptionModeImg;
	private LinearLayout recordorDescBtnLayout,recordorDescTxtLayout;
	private int voice_length;
	private String voice_file = null;
	private String content ;
	private Button scenery_btn;	
	private RecordPopuListenerForPhotoInfo recLinstener;

	private long uploadTime;
	
	private boolean isAllPhotos=false;
	
	private  IWXAPI api;	
	private static final int THUMB_SIZE = 150;
	/**
	 * The *_THREAD codes below reuse values from these menu codes (for example 0x01 is both
	 * ATFRIEND and REPORTPHOTO_THREAD), so the two sets must never be handled in the same switch.
	 */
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
	 * Maps msg.what to a toast, in pairs: 0/1 send, 2/3 forward and 4/5 bind, with the even code
	 * for success and the odd code for failure. Any other code is ignored.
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
			// Only a broadcast whose uuid matches photouuid is applied. isAlbum decides whether
			// the real photoid or the real albumid replaces the cached one. A missing "albumid"
			// extra reads as 0.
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

	@Override
	protected void initContentView() {
		// Both send targets are enabled only when the installed app reports an API level at or
		// above this threshold. Below it, every send method shows the "version too low" dialog
		// instead of sending.
		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);  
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
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setNeedLoadingView(false);
		getListView().setDividerHeight(0);
		// Without extras, userid, otherid and photoid stay null and albumid stays 0. An albumid of
		// 0 later makes the timeline share use the first photo's description instead of the album
		// title.
		if(getIntent().getExtras() != null){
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
		drawLayout();
		initList();
		initRecord();
	}
	
	private void    initRecord(){
		description_linear=(LinearLayout)findViewById(R.id.description_linear);
		// All bar heights come from the back button height. The mode button is a square of that
		// height minus 20 px, so it fits inside the bar.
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
		// Only Enter on key down posts the text as a state 1 description with the voice fields
		// cleared. Only that event is consumed, so other keys still edit the text, and the Enter
		// key-up is passed on.
		edittxt.setOnKeyListener(new View.OnKeyListener() {
		     public boolean onKey(View v,int keyCode,KeyEvent event){
		    	boolean isPostOut=false;
		    	if(KeyEvent.KEYCODE_ENTER==keyCode&& event.getAction() == KeyEvent.ACTION_DOWN){
		    		isPostOut=true;
		    		pic_description_state=1;
		    		voice_file="";
		    		content=edittxt.getText().toString();
		    		voice_length=0;
		    		new postSoundMadeThread().start();
		    		frame_sound.setVisibility(View.GONE);
		    	}		    	
		        return isPostOut;
		    }
		});
		
	
		//录音按钮
		frame_sound=(FrameLayout)findViewById(R.id.frame_sound);
		frame_sound.setClickable(true);
		// Always returns true so that the record listener receives the whole touch gesture. Its
		// callback returns 0 to cancel and 1 to upload the recording.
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
							// The progress dialog is shown before the upload thread starts, so it
							// is already visible while the upload runs.
							showDialog(1);
							pic_description_state=2;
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
		
	}
	
	/**
	 * Only id 1 builds a dialog, an indeterminate progress dialog that the back key can cancel.
	 * Every other id returns null.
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
	 * Usable width is the screen width minus 54 dp and 70 dp, split into 60 steps and scaled by
	 * the sound length. Example: 600 px / 60 = 10 px per step, so 12 gives 120 px. The division is
	 * done first, so 590 px also gives 9 per step. The local screen_width hides the field of the
	 * same name.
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
	 * Sends the image to a chat session. It downloads the full image and builds a quarter-size
	 * thumbnail, so 800x600 becomes 200x150. The original bitmap is recycled once it has been
	 * scaled.
	 */
	public void sengImg(String url){
		if(isToWXMessage){
			try {
			Bitmap bmp = BitmapFactory.decodeStream(new java.net.URL(url).openStream()); 

			WXImageObject imgObj = new WXImageObject(bmp);

			WXMediaMessage msg = new WXMediaMessage();
			msg.mediaObject = imgObj;

			Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, bmp.getWidth()/4, bmp.getHeight()/4, true);
			bmp.recycle();
			msg.thumbData = Util.bmpToByteArray(thumbBmp, true);

			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = buildTransaction("img");
			req.message = msg;
			req.scene = SendMessageToWX.Req.WXSceneSession;
			api.sendReq(req);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
	 		builder.setMessage("微信版本过低");
	 		builder.setPositiveButton("确定",
	 				new DialogInterface.OnClickListener() {
	 					public void onClick(DialogInterface dialog, int whichButton) {
	 						dialog.cancel();
	 					}
	 		});
	 		builder.create().show();
		}
	}
	/**
	 * Shares a web page to a chat session. The title is the description of the clicked item's
	 * photo, or empty when any link in that chain is null. The thumbnail is a quarter of the
	 * downloaded image size.
	 */
	public void sendWebUrlToWeiXinFriend(String weburl,String imgurl){
		if(isToWXMessage){
		try {
			WXWebpageObject webpage = new WXWebpageObject(weburl);
			WXMediaMessage msg = new WXMediaMessage(webpage);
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
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
	 		builder.setMessage("微信版本过低");
	 		builder.setPositiveButton("确定",
	 				new DialogInterface.OnClickListener() {
	 					public void onClick(DialogInterface dialog, int whichButton) {
	 						dialog.cancel();
	 					}
	 		});
	 		builder.create().show();
		}
	}
	/**
	 * Shares a link to the timeline with a fixed 150x150 thumbnail, which ignores the aspect
	 * ratio. The description comes from the first list item's photo when albumid is 0. Otherwise
	 * it is the album title, unless isSingle is set, in which case it stays empty.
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
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
	 		builder.setMessage("微信版本过低");
	 		builder.setPositiveButton("确定",
	 				new DialogInterface.OnClickListener() {
	 					public void onClick(DialogInterface dialog, int whichButton) {
	 						dialog.cancel();
	 					}
	 		});
	 		builder.create().show();
		}
	}
	
	/**
	 * The timeline image is passed by URL. The same URL is downloaded again only to build the
	 * 150x150 thumbnail.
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
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
	 		builder.setMessage("微信版本过低");
	 		builder.setPositiveButton("确定",
	 				new DialogInterface.OnClickListener() {
	 					public void onClick(DialogInterface dialog, int whichButton) {
	 						dialog.cancel();
	 					}
	 		});
	 		builder.create().show();
		}
	}
}
