/*
 * Shows one photo with its comment thread as a single list, and lets the user comment, reply,
 * change the photo's description, share it and run other photo actions. Row 0 of mList always
 * holds the photo header, and message rows follow from index 1. New local messages are inserted at
 * index 1 and the adapter is refreshed. onCreate seeds the list from the local cache and then
 * starts postPhotoThread, which fetches the photo and then its messages. Worker threads never
 * touch views directly: they post Runnables or message codes 0–4 to handler, which was built on
 * the main thread. Scrolling to the footer pages in older messages, gated by postState.
 */
package com.pelrotix.apps.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.pelrotix.apps.adapter.PhotoInfoAdapterForSingle;
import com.pelrotix.apps.base.Constants;
import com.pelrotix.apps.base.Global;
import com.pelrotix.apps.base.LvPhotoApplication;
import com.pelrotix.apps.bean.AtFriendsVO;
import com.pelrotix.apps.bean.AtUserVO;
import com.pelrotix.apps.bean.FriendsUsersVO;
import com.pelrotix.apps.bean.NewPhotoMessageVO;
import com.pelrotix.apps.bean.PhotoForSingleVO;
import com.pelrotix.apps.bean.ResultVO;
import com.pelrotix.apps.bean.SinglePhotoInfoVO;
import com.pelrotix.apps.cache.CacheUtil;
import com.pelrotix.apps.provider.CacheManageDB;
import com.pelrotix.apps.ui.listener.RecordPopuListenerForPhotoInfo;
import com.pelrotix.apps.ui.view.ActionItem;
import com.pelrotix.apps.ui.view.CustomCheckBoxForSingle;
import com.pelrotix.apps.ui.view.CustomRecordView;
import com.pelrotix.apps.ui.view.QuickAction;
import com.pelrotix.apps.utils.GlobalUtil;
import com.pelrotix.apps.utils.HttpFormUtil;
import com.pelrotix.apps.utils.LayoutParamUtils;
import com.pelrotix.apps.utils.LogUtil;
import com.pelrotix.apps.utils.LruCacheUtilsBase.ImageCache;
import com.pelrotix.apps.utils.LruCacheUtilsBase.ImageFetcher;
import com.pelrotix.apps.utils.MediaPlayerUtil;
import com.pelrotix.apps.utils.NetworkUtil;
import com.pelrotix.apps.utils.TimeUtil;
import com.pelrotix.apps.weibo.utils.TokenVO;
import com.pelrotix.apps.weibo.utils.WeiboPostUtils;
import com.pelrotix.apps.weibo.utils.WeiboUtils;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.platformtools.Util;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 单张照片详情页：照片信息、留言、分享及更多操作
 * 
 */
@SuppressLint("HandlerLeak")
public class PhotoInfoActivityForSingle extends FragmentActivity implements OnScrollListener {
	/**
	 * Equals the 150-pixel thumbnail edge that sendImageToWeiXinPicFriendRound hardcodes.
	 */
	private static final int THUMB_SIZE = 150;
	/**
	 * userid comes from Global.userInfo.userid and keys the local cache reads; photoid comes from
	 * the launching Intent and can later be replaced by ReceiverSuccessUpload; otherid is copied
	 * from the photo's user id on each load.
	 */
	private String userid = null, otherid = null, photoid = null;
	public ListView listview;
	public PhotoInfoAdapterForSingle mAdapter;
	/**
	 * Index 0 is the photo header and later indices are messages; isNewMessage, isNotTooFast and
	 * the insert-at-1 logic all rely on this layout.
	 */
	private List<NewPhotoMessageVO> mList;
	private MediaPlayerUtil playerUtil;
	/**
	 * Set false while a page request is in flight or after the server returns no more messages, so
	 * onScrollStateChanged starts at most one PostMessageThread at a time.
	 */
	private boolean postState = true;//标记是否可以继续请求网络数据
	private ContentResolver resolver = null;
	/**
	 * Shared text payload that the senders fill before starting a thread; the threads read this
	 * field when they run, not a copy.
	 */
	private String content;
	private LayoutInflater mInflater;
	private Button return_btn,moreBtn,shareBtn;
	/**
	 * Photo coordinates in degrees, refreshed from the cached or fetched photo and converted to
	 * micro-degrees only when the location menu item is chosen.
	 */
	private double double_lat,double_lng;
	private FriendsUsersVO mFriendsUsersVO,mFriendsForLimitsVO;
	private AtFriendsVO mAtAtFriendsVO;
	private boolean atTheFriend = false;//是否是@ 
	/**
	 * The photo's permission type; sent to SeeLimitsActivity and overwritten by the value that
	 * activity returns.
	 */
	private int type = 0;
	private String atFriendsName = "";
	/**
	 * Both flags are set together from the WeChat SDK support level in onCreate; each send method
	 * checks one of them and shows a dialog instead when it is false.
	 */
	private boolean isToFriend = false, isToWXMessage = false;
	/**
	 * Sent as pri_review with every comment; a private comment (1) does not advance floor.
	 */
	private int isSingle = 0;//私密留言 是否被选中        0    表示没有被选中    1        表示 被选中 
	private boolean atfriend = true ;
	private String voice_file = null;
	private LinearLayout description_linear = null;
	public RecordPopuListenerForPhotoInfo recLinstener = null;
	private ImageView descriptionModeImg = null;                //切换按钮
	private LinearLayout recordorDescTxtLayout = null,recordorDescBtnLayout = null;
	private TextView descriptionBtn = null;
	private EditText edittxt = null;
	public FrameLayout frame_sound = null;
	private CustomRecordView recordView = null;
	/**
	 * floor starts at the message total from cache or server and grows by one for each public
	 * local comment; descriptionType picks whether postSoundMadeThread drops the voice file (0) or
	 * the text (1).
	 */
	public int descriptionType = 0,floor;
	public LinearLayout editlinear = null;

	/**
	 * Kept so postPhotoThread can remove these cached message rows before it adds the fresh server
	 * list.
	 */
	PhotoForSingleVO cacheMessageVO;
	private FrameLayout prompt_linear;
	private TextView prompt_txt;
	ProgressDialog progressdialog;
	/**
	 * Message codes shared by handler and PostToMsgThread: SEND_MSG (0) only refreshes the
	 * adapter, and REPORT_MSG (2) selects the reply branch.
	 */
	private final int SEND_MSG = 0,REPORT_MSG = 2;
	private IWXAPI api;
	private CustomCheckBoxForSingle singleBtn;
	/**
	 * Prompt text chosen from the server's validatephoto code; null or empty means the photo is
	 * viewable.
	 */
	private String theValidatephoto = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The order of steps matters: playerUtil and mPicFetcher must exist before drawLayout,
		// because it resolves the cached voice URL and builds the adapter with both. initList then
		// fetches fresh data over that cached view.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photoinfo_layout_single);
		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);
		// Enables both WeChat share paths only when the installed client reports a support level
		// at or above this fixed threshold; below it both sends show an "old version" dialog.
		if (api.getWXAppSupportAPI() >= 553779201) {
			isToFriend = true;
			isToWXMessage = true;
		} else {
			isToFriend = false;
			isToWXMessage = false;
		}
		api.registerApp("YOUR_WX_APP_ID");

		userid = Global.userInfo.userid;
		photoid = getIntent().getExtras().getString("photoid");
		playerUtil = new MediaPlayerUtil();
		resolver = getContentResolver();


		// The thumbnail cache gets 10% of app memory through cacheParams and is attached through
		// the fragment manager, so the fetcher the adapter uses keeps it across configuration
		// changes.
		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(this, "thumbs");
		cacheParams.setMemCacheSizePercent(this, 0.1f); // Set memory cache to 10% of app memory
		mPicFetcher = new ImageFetcher(LvPhotoApplication.getAppContext(), 200);
		mPicFetcher.setLoadingImage(R.drawable.photoinfo_garyline);
		mPicFetcher.addImageCache(getSupportFragmentManager(), cacheParams);

		drawLayout();
		initList();
		initRecord();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(data != null){
			mFriendsForLimitsVO = (FriendsUsersVO) data.getSerializableExtra("list");
			type = data.getExtras().getInt("type");
			atfriend = data.getBooleanExtra("isAtFriend", false); 
			atTheFriend = data.getBooleanExtra("isAtFriend", false);
			if(mFriendsForLimitsVO != null){
				if(mFriendsForLimitsVO.getUsers() != null){
					// Copies each permitted user's nickname in order, so for 3 users the header
					// gets a 3-element name array and a permission count of 3.
					String[] permissionStr = new String[mFriendsForLimitsVO.getUsers().size()];
					for (int i = 0; i < mFriendsForLimitsVO.getUsers().size(); i++) {
						permissionStr[i] = mFriendsForLimitsVO.getUsers().get(i).nickname;
					}
					mList.get(0).getmPhotoVO().getPhoto().setPermissionStr(permissionStr);
					mList.get(0).getmPhotoVO().getPhoto().setPermissionNum(mFriendsForLimitsVO.getUsers().size());

				}
			}
			mList.get(0).getmPhotoVO().getPhoto().setP_type(type);
			mAdapter.notifyDataSetChanged();

			mFriendsUsersVO = (FriendsUsersVO) data.getSerializableExtra("result");
			// When the result says isAtFriend, the permission list itself becomes the list of
			// users to notify, replacing "result".
			if(atfriend){
				mFriendsUsersVO = mFriendsForLimitsVO;
			}

			mAtAtFriendsVO = new AtFriendsVO();
			mAtAtFriendsVO.inviteFriends = new ArrayList<AtUserVO>();
			// Builds one AtUserVO per selected user: phone contacts carry their phone number with
			// flag "1", app friends carry their friend id with flag "0". add(i, …) appends,
			// because the list grows in step with i. Nothing is sent when no users were chosen.
			if (mFriendsUsersVO != null && mFriendsUsersVO.users != null && mFriendsUsersVO.users.size() > 0) {
				for (int i = 0; i < mFriendsUsersVO.users.size(); i++) {
					AtUserVO mAtUserVO = new AtUserVO();

					if (mFriendsUsersVO.users.get(i).isContact) {//如果是手机联系人
						mAtUserVO.setUserid(userid);
						mAtUserVO.setFri_phone_num(mFriendsUsersVO.users.get(i).phone_num);
						mAtUserVO.setPhotoid(photoid);
						mAtUserVO.setFlag("1");
						mAtUserVO.setUsername(mFriendsUsersVO.users.get(i).getNickname());
						mAtAtFriendsVO.inviteFriends.add(i, mAtUserVO);
					} else {//是好友 没有电话
						mAtUserVO.setUserid(userid);
						mAtUserVO.setPhotoid(photoid);
						mAtUserVO.setFriid(mFriendsUsersVO.users.get(i).getId());
						mAtUserVO.setFlag("0");
						mAtAtFriendsVO.getInviteFriends().add(i, mAtUserVO);
					}


				}
				new AtFriendsThread().start();
			}

		}
	}

	
	/**
	 * Sends the invite list as JSON in paraList. A server result of "0" records the invited users
	 * as recent contacts and shows the success toast (code 3); any other or missing result shows
	 * the failure toast (code 4).
	 */
	class AtFriendsThread extends Thread {

		@Override
		public void run() {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			String json = gson.toJson(mAtAtFriendsVO);
			params.add(new BasicNameValuePair("userid", userid));
			params.add(new BasicNameValuePair("paraList", json));
			String jsons = HttpFormUtil.postUrl("photoInvite", params, "get");
			ResultVO resultvo = new ResultVO();
			resultvo = gson.fromJson(jsons, ResultVO.class);
			if (resultvo != null && "0".equals(resultvo.getResult())) {
				
				CacheManageDB mCacheManageDB = new CacheManageDB(PhotoInfoActivityForSingle.this);
				mCacheManageDB.addRecContactItem(mFriendsUsersVO.users);
				handler.sendEmptyMessage(3);
			}else{
				handler.sendEmptyMessage(4);
			}
		}

	}

	/**
	 * Inserts an empty header row first, so index 0 exists even when nothing is cached. Cached
	 * photo JSON and then cached messages, keyed by userid and photoid, are drawn before the
	 * network answers.
	 */
	private void drawLayout() {
		return_btn = (Button) findViewById(R.id.photosinfo_return_btn);
		shareBtn = (Button) findViewById(R.id.shareBtn);
		shareBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showShareMenu(v);				
			}
		});
		moreBtn = (Button) findViewById(R.id.moreBtn);
		moreBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showMoreMenu(v);
			}
		});
		listview = (ListView) findViewById(R.id.listview);

		mList = new ArrayList<NewPhotoMessageVO>();
		NewPhotoMessageVO mPhoto = new NewPhotoMessageVO();
		SinglePhotoInfoVO singlePhoto = new SinglePhotoInfoVO();
		mPhoto.setmPhotoVO(singlePhoto);
		mList.add(mPhoto);

		CacheManageDB db = new CacheManageDB(this);
		String cacheJson = db.getPhotoInfoImage(userid, photoid);// 获取相册下对应的照片数据
		if (cacheJson != null) {
			SinglePhotoInfoVO mSinglePhoto = gson.fromJson(cacheJson, SinglePhotoInfoVO.class);
			if (mSinglePhoto != null && mSinglePhoto.getPhoto() != null) {
				mList.get(0).setmPhotoVO(mSinglePhoto);
				otherid = mSinglePhoto.getPhoto().getUser().id;
				double_lat = mSinglePhoto.getPhoto().lat;
				double_lng = mSinglePhoto.getPhoto().lng;
				type = mSinglePhoto.getPhoto().getP_type();
				atFriendsName = mSinglePhoto.getPhoto().photoAlertStr;

				// getPlayVoiceUrl runs here on the main thread. The local path is stored on the
				// header through a posted Runnable, which runs after this method and so after the
				// adapter exists; failures are only printed.
				if (playerUtil != null) {
					try {
						voice_file = playerUtil.getPlayVoiceUrl(mSinglePhoto.getPhoto().getSound_url());
						handler.post(new Runnable() {
							@Override
							public void run() {
								if (!TextUtils.isEmpty(voice_file) && mList != null && mList.size() > 0) {
									mList.get(0).getmPhotoVO().getPhoto().setLocal_sound_url(voice_file);
								}
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				String msgJson = db.getPhotoInfoMsg(userid, photoid);
				if (msgJson != null) {
					cacheMessageVO = gson.fromJson(msgJson, PhotoForSingleVO.class);
					// floor is taken from the cached total, not from the number of rows added,
					// because the cache may hold only one page.
					if (cacheMessageVO != null && cacheMessageVO.getMessages() != null) {
						floor = cacheMessageVO.getTotal();
						mList.addAll(cacheMessageVO.getMessages());
					}
				}
			}
		}

		mAdapter = new PhotoInfoAdapterForSingle(this, mList, playerUtil, mPicFetcher);
		// The footer is added before setAdapter, as ListView requires on older platform versions;
		// it stays hidden until paging starts.
		addListFooterLoad(listview);
		listview.setAdapter(mAdapter);
		listview.setOnScrollListener(this);
		return_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		prompt_linear = (FrameLayout) findViewById(R.id.prompt_linear);
		prompt_txt = (TextView) findViewById(R.id.prompt_txt);
	}

	/**
	 * Sizes the input bar from the back button height; the inner controls are 20 px smaller so
	 * they fit inside it. The bar starts in state 0, the description-edit mode.
	 */
	private void initRecord() {
		description_linear = (LinearLayout) findViewById(R.id.description_linear);
		description_linear.getLayoutParams().height = LayoutParamUtils.getBackBtnHeight();

		recordorDescBtnLayout = (LinearLayout) findViewById(R.id.descriptionModeLayout);
		recordorDescBtnLayout.getLayoutParams().height = LayoutParamUtils.getBackBtnHeight() - 20;
		recordorDescBtnLayout.getLayoutParams().width = LayoutParamUtils.getBackBtnHeight() - 20;
		descriptionModeImg = (ImageView) findViewById(R.id.descriptionModeImg);

		recordorDescTxtLayout = (LinearLayout) findViewById(R.id.recordorDescTxtLayout);
		recordorDescTxtLayout.getLayoutParams().height = LayoutParamUtils.getBackBtnHeight() - 20;
		descriptionBtn = (TextView) findViewById(R.id.descriptionBtn);
		edittxt = (EditText) findViewById(R.id.edittxt);
		edittxt.getLayoutParams().height = LayoutParamUtils.getBackBtnHeight() - 20;

		frame_sound = (FrameLayout) findViewById(R.id.frame_sound);
		frame_sound.setClickable(true);

		editlinear = (LinearLayout) findViewById(R.id.editlinear);

		singleBtn = (CustomCheckBoxForSingle) findViewById(R.id.singleBtn);
		recordView = (CustomRecordView) findViewById(R.id.recordView);
		recLinstener = new RecordPopuListenerForPhotoInfo(this, descriptionModeImg, recordorDescTxtLayout, descriptionBtn, recordorDescBtnLayout, recordView, editlinear, edittxt);
		initRecordClick(0, true, 0);
	}

	/**
	 * 设置　按住说话　对应的　动态设置
	 * 
	 * @param state
	 */
	public void recordorDescBtnState(int state) {
		switch (state) {
		case 0:
			recordorDescBtnLayout.setVisibility(View.GONE);
			break;
		case 1:
			recordorDescBtnLayout.setVisibility(View.VISIBLE);
			break;
		}
	}

	/**
	 * The mode in effect for the input bar: 0 edits the photo description, 1 posts a new comment,
	 * 2 replies to the message at the position given to initRecordClick. The listeners read this
	 * field when they fire, so the latest call decides.
	 */
	int theState;
	/**
	 * Re-registers the Enter, record-touch and private-box listeners on each call. The reply
	 * target position is captured here, so each reply goes to the row chosen by the last call. In
	 * modes 1 and 2, isSound decides whether the voice toggle is shown.
	 */
	public void initRecordClick(int state, boolean isSound, final int position) {
		theState = state;
		switch (state) {
		case 0:
			singleBtn.setVisibility(View.GONE);
			recordorDescBtnState(1);
			break;
		case 1:
			singleBtn.setVisibility(View.VISIBLE);
			if (isSound) {
				recordorDescBtnState(1);
			} else {
				recordorDescBtnState(0);
			}
			break;
		case 2:
			singleBtn.setVisibility(View.VISIBLE);
			if(isSound){
				recordorDescBtnState(1);
			}else{
				recordorDescBtnState(0);
			}
			break;
		}

		edittxt.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only ACTION_DOWN of Enter is handled, so one key press sends once and not again
				// on release. Returning true keeps the newline out of the field.
				if (KeyEvent.KEYCODE_ENTER == keyCode && event.getAction() == KeyEvent.ACTION_DOWN) {

					switch (theState) {
					case 0:
						// Mode 0 saves a text description: the voice file is cleared and the
						// length reset before the shared thread runs.
						voice_file = "";
						content = edittxt.getText().toString();
						voice_length = 0;
						mAdapter.cleanKeyBoard();
						new postSoundMadeThread().start();
						break;
					case 1:
						content = edittxt.getText().toString();
						if(!TextUtils.isEmpty(content)){
							// A new comment is shown optimistically at index 1 with state "review"
							// and its own UUID before the server answers. A duplicate of the
							// user's earlier text is refused by isNewMessage.
							if(isNewMessage(content)){
								if(isSingle == 0){
									floor++;
								}
								Calendar calendar = Calendar.getInstance();
								// Seconds, not milliseconds, to match the create_date values that
								// isNotTooFast compares against.
								long unixTimes = calendar.getTimeInMillis() / 1000;
								NewPhotoMessageVO mMessage = new NewPhotoMessageVO();
								mMessage.setCommentUser(mList.get(0).getmPhotoVO().getUser());
								mMessage.setCommentUserId(Integer.parseInt(mList.get(0).getmPhotoVO().getUser().id));
								mMessage.setContent(content);
								mMessage.setCreate_date(unixTimes);
								mMessage.setPhotoState("1");
								mMessage.setState("review");
								mMessage.setPri_review(isSingle);
								mList.add(1, mMessage);
								mAdapter.notifyDataSetChanged();
								String uuid = TimeUtil.getUUID();
								new PostToMsgThread(0, uuid).start();
							}
						}
						break;
					case 2:
						content = edittxt.getText().toString().trim();
						if(!TextUtils.isEmpty(content)){
							if(isNewMessage(content)){
								// Only replies pass through isNotTooFast before sending.
								if(isNotTooFast()){
									if(isSingle == 0){
										floor++;
									}
									// Stores the replied-to user's id on the adapter, where
									// PostToMsgThread reads it as receiveuserid. The shown text
									// gets the "回复nickname:" prefix while the server receives only
									// the typed content.
									mAdapter.report_msg_id = mList.get(position).getCommentUser().id;
									Calendar calendar = Calendar.getInstance();
									long unixTimes = calendar.getTimeInMillis() / 1000;
									NewPhotoMessageVO mMessage = new NewPhotoMessageVO();
									mMessage.setCommentUser(mList.get(0).getmPhotoVO().getUser());
									mMessage.setCommentUserId(Integer.parseInt(mList.get(0).getmPhotoVO().getUser().id));
									mMessage.setContent("回复" + mList.get(position).getCommentUser().nickname + ":" + content);
									mMessage.setCreate_date(unixTimes);
									mMessage.setPhotoState("1");
									mMessage.setPri_review(isSingle);
									mMessage.setState("review");
									mList.add(1, mMessage);
									mAdapter.notifyDataSetChanged();
									String uuid = TimeUtil.getUUID();
									new PostToMsgThread(REPORT_MSG, uuid).start();
								}
							}
						}
						break;
					}
					// Runs even when a send was refused, so the keyboard and the record panel
					// close either way.
					mAdapter.cleanKeyBoard();
					frame_sound.setVisibility(View.GONE);
					return true;
				}
				return false;
			}
		});

		frame_sound.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The record listener reports 0 for a cancelled recording, 1 for a finished one
				// and 2, which is ignored here. Only 1 reads the recorded path and length from
				// recLinstener.
				recLinstener.listener(event, new RecordPopuListenerForPhotoInfo.CallBack() {
					@Override
					public void onCallback(int reslutvo) {

						switch (reslutvo) {
						case 0://取消事件  
							mAdapter.cleanKeyBoard();
							frame_sound.setVisibility(View.GONE);
							break;
						case 1://成功 录音事件 处理  
							try {
								// Shows dialog 1, the indeterminate progress built in
								// onCreateDialog; it is later removed by removeDialog(1) in the
								// sending threads. Any error while showing it is swallowed so the
								// send still goes ahead.
								showDialog(1);
							} catch (Exception e) {
							}

							switch (theState) {
							case 0:
								voice_file = recLinstener.getmVoiceNamePath();
								content = "";
								voice_length = recLinstener.getmVoiceTimeLen();
								new postSoundMadeThread().start();
								break;
							case 1:
								voice_file = recLinstener.getmVoiceNamePath();
								content = "";
								voice_length = recLinstener.getmVoiceTimeLen();
								// A voice comment is inserted only when a file path came back. Its
								// text is empty and it carries the local path and length, so the
								// row can play before the upload finishes.
								if(!TextUtils.isEmpty(voice_file)){
									if(isSingle == 0){
										floor++;
									}
									Calendar calendar = Calendar.getInstance();
									long unixTimes = calendar.getTimeInMillis() / 1000;
									NewPhotoMessageVO mMessage = new NewPhotoMessageVO();
									mMessage.setCommentUser(mList.get(0).getmPhotoVO().getUser());
									mMessage.setCommentUserId(Integer.parseInt(mList.get(0).getmPhotoVO().getUser().id));
									mMessage.setContent(content);
									mMessage.setCreate_date(unixTimes);
									mMessage.setPhotoState("1");
									mMessage.setState("review");
									mMessage.setPri_review(isSingle);
									mMessage.setSound_url(voice_file);
									mMessage.setSound_time(voice_length);
									mList.add(1, mMessage);
									mAdapter.notifyDataSetChanged();
									String uuid = TimeUtil.getUUID();
									new PostToSoundMsgThread(0, uuid, voice_length, voice_file).start();
								}
								break;
							case 2:
								voice_file = recLinstener.getmVoiceNamePath();
								content = "";
								voice_length = recLinstener.getmVoiceTimeLen();
								// The reply target is set even when no file came back; the voice
								// reply text ends up as just "回复nickname:" because content was
								// cleared.
								mAdapter.report_msg_id = mList.get(position).getCommentUser().id;
								if(!TextUtils.isEmpty(voice_file)){
									if(isSingle == 0){
										floor++;
									}
									Calendar calendar = Calendar.getInstance();
									long unixTimes = calendar.getTimeInMillis() / 1000;
									NewPhotoMessageVO mMessage = new NewPhotoMessageVO();
									mMessage.setCommentUser(mList.get(0).getmPhotoVO().getUser());
									mMessage.setCommentUserId(Integer.parseInt(mList.get(0).getmPhotoVO().getUser().id));
									mMessage.setContent("回复" + mList.get(position).getCommentUser().nickname + ":" + content);
									mMessage.setCreate_date(unixTimes);
									mMessage.setPhotoState("1");
									mMessage.setState("review");
									mMessage.setPri_review(isSingle);
									mMessage.setSound_url(voice_file);
									mMessage.setSound_time(voice_length);
									mList.add(1, mMessage);
									mAdapter.notifyDataSetChanged();
									String uuid = TimeUtil.getUUID();
									new PostToSoundMsgThread(REPORT_MSG, uuid, voice_length, voice_file).start();
								}
								break;
							}
							frame_sound.setVisibility(View.GONE);
							break;
						case 2:
							break;
						}
					}
				});

				return true;
			}
		});

		singleBtn.setOnCheckedChangeListener(new CustomCheckBoxForSingle.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CustomCheckBoxForSingle buttonView, boolean isChecked) {
				// The toggle sets isSingle, which every later comment sends as pri_review and
				// which stops floor from advancing.
				if(isChecked){
					LogUtil.print("isChecked!!!!");
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							Toast.makeText(PhotoInfoActivityForSingle.this, "已开启私密留言 你的留言只有对方可见", Toast.LENGTH_SHORT).show();
						}
					});
					isSingle = 1;
				}else {
					LogUtil.print("no   Check!!!!!");
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							Toast.makeText(PhotoInfoActivityForSingle.this, "已关闭私密留言", Toast.LENGTH_SHORT).show();
						}
					});
					isSingle = 0;
				}
			}
		});
	}

	/**
	 * 是否发布了相同的内容？
	 * */
	public boolean isNewMessage(String msg){
		boolean nothasSame = true;
		for(int i = 1 ;i< mList.size();i++){
			if(Global.userInfo.id.equals(mList.get(i).getCommentUser().id)
					&& msg.equals(mList.get(i).getContent())){
				nothasSame = false;
				break;
			}
		}
		if(!nothasSame){
			new AlertDialog.Builder(this)
			.setTitle("提示")
			.setMessage("不要发送重复内容哦！")
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.cancel();
				}
			}).show();
		}
		return nothasSame;
	}

	/**
	 * Counts the user's own rows whose create_date (in seconds) lies less than 180 seconds before
	 * now, and blocks at the fifth one. For example, with now = 1000 and own rows at 900, 850,
	 * 830, 825 and 821, the gaps 100 to 179 are all under 180, so the count reaches 5 and the
	 * method returns false. Rows at 180 seconds or more are not counted.
	 */
	public boolean isNotTooFast(){
		boolean notFast = true;
		int contentNum = 0;
		Calendar calendar = Calendar.getInstance();
		long unixTimes = calendar.getTimeInMillis() / 1000;
		for(int i = 1 ;i< mList.size();i++){
			if(Global.userInfo.id.equals(mList.get(i).getCommentUser().id)
					&& unixTimes - mList.get(i).getCreate_date() < 180){
				contentNum++;
			}
			if(contentNum == 5){
				notFast = false;
				break;
			}
		}
		if(!notFast){
			new AlertDialog.Builder(this)
			.setTitle("提示")
			.setMessage("您发表的评论太快了！稍微休息一下！")
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.cancel();
				}
			}).show();
		}
		return notFast;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		switch (id) {
		case 1:
			progressdialog = new ProgressDialog(this);
			progressdialog.setIndeterminate(true);
			progressdialog.setCancelable(true);
			return progressdialog;
		default:
			return null;
		}
	}

	/**
	 * Makes a transaction tag for the WeChat request from the type and the current milliseconds;
	 * for type "img" at millis 12345 the tag is "img12345", and a null type gives just the digits.
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}
	
	

	/****
	 * 点击分享菜单 处理事件
	 * *****/
	private void showShareMenu(final View view) {
		final QuickAction quickAction = new QuickAction(view,LayoutParamUtils.getViewWidth(300));
		String[] title = { "分享到朋友圈","发给微信好友", "分享到新浪微博", "分享到腾迅微博", "转发到Q空间", "转发到人人网" };
		final int[] picItem = { R.drawable.ico_popmenu_wxfriend,R.drawable.ico_popmenu_weixin, R.drawable.ico_popmenu_sina, R.drawable.ico_popmenu_tqq, R.drawable.ico_popmenu_qzone, R.drawable.ico_popmenu_renren };

		for (int i = 0; i < title.length; i++) {
			final int x = i;
			ActionItem actionItem = new ActionItem();
			actionItem.setTitle(title[i]);
			actionItem.setIcon(getResources().getDrawable(picItem[i]));
			actionItem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ClickByMenu(picItem[x], view);
					quickAction.dismiss();
				}
			});

			quickAction.addActionItem(actionItem);
		}
		// Shows the names of the friends notified about the photo as the popup title when there
		// are any.
		if (!TextUtils.isEmpty(atFriendsName)) {
			quickAction.setTitle(atFriendsName);
		}
		quickAction.show();
	}

	private void showMoreMenu(final View view) {
		final QuickAction quickAction = new QuickAction(view,LayoutParamUtils.getViewWidth(300));
		String[] title = { "提醒好友", "照片位置", "保存到相册", "权限更改","删除此照片"};
		final int[] picItem = { R.drawable.ico_popmenu_friend, R.drawable.ico_popmenu_location, R.drawable.ico_popmenu_save, R.drawable.ico_popmenu_locking,R.drawable.ico_popmenu_del };

		for (int i = 0; i < title.length; i++) {
			final int x = i;
			ActionItem actionItem = new ActionItem();
			actionItem.setTitle(title[i]);
			actionItem.setIcon(getResources().getDrawable(picItem[i]));
			actionItem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ClickByMenu(picItem[x], view);
					quickAction.dismiss();
				}
			});

			quickAction.addActionItem(actionItem);
		}
		if (!TextUtils.isEmpty(atFriendsName)) {
			quickAction.setTitle(atFriendsName);
		}
		quickAction.show();
	}

	/**
	 * Dispatches on a drawable resource id from showShareMenu or showMoreMenu. The WeChat branches
	 * start a statistics ping and a send thread, because the send downloads the image. The friend
	 * and permission items start activities for result code 100, which onActivityResult handles.
	 * The four social branches open CommunityActivity when a token is stored, and otherwise offer
	 * to bind an account first.
	 */
	private void ClickByMenu(int select, View view) {
		Intent intent = new Intent();
		switch (select) {
		case R.drawable.ico_popmenu_weixin:
			String url = null;
			// The direct-chat share needs the "b" size image URL and does nothing when the URL is
			// missing.
			if (mList.get(0).getmPhotoVO() != null && mList.get(0).getmPhotoVO().getPhoto() != null && mList.get(0).getmPhotoVO().getPhoto().getName("b") != null) {
				url = mList.get(0).getmPhotoVO().getPhoto().getName("b");
			}
			if (url != null) {
				new WEIXIN_STATISTICS_INTERFACE().start();
				new WeiXinToFriend(url).start();
			}
			break;
		case R.drawable.ico_popmenu_wxfriend:
			String urls = null;
			if (mList.get(0) != null && mList.get(0).getmPhotoVO() != null && mList.get(0).getmPhotoVO().getPhoto() != null && mList.get(0).getmPhotoVO().getPhoto().getName("b") != null) {
				urls = mList.get(0).getmPhotoVO().getPhoto().getName("b");
			}
			new WEIXIN_STATISTICS_INTERFACE().start();
			new WeiXinPicToRound(urls).start();
			break;
		case R.drawable.ico_popmenu_friend:
			intent.setClass(this, SelfContactActivity.class);
			intent.putExtra("type", 1);
			intent.putExtra("title", "选择要邀请的好友");
			intent.putExtra("checktips", true);
			intent.putExtra("contactSelect", true);
			startActivityForResult(intent, 100);
			break;
		case R.drawable.ico_popmenu_location:
			// Converts degrees to integer micro-degrees; 39.9 becomes 39900000. (0, 0) is treated
			// as "no location" and only shows a toast.
			int int_lat = (int) (double_lat * 1e6);
			int int_lng = (int) (double_lng * 1e6);
			intent.putExtra("lat", int_lat);
			intent.putExtra("lng", int_lng);
			intent.putExtra("userid", userid);
			intent.putExtra("photoid", photoid);
			try {
				// Uses the map activity only when the platform maps class loads; a
				// ClassNotFoundException falls into the catch and opens GDPhotoToMap with the same
				// extras.
				Class.forName("com.google.android.maps.MapActivity");
				intent.setClass(this, PhotoToMap.class);
				if (int_lat == 0 && int_lng == 0) {
					GlobalUtil.shortToast(this, getString(R.string.no_getPhoto_latlng));
				} else {
					startActivity(intent);
				}
			} catch (Exception e) {
				intent.setClass(this, GDPhotoToMap.class);
				if (int_lat == 0 && int_lng == 0) {
					GlobalUtil.shortToast(this, getString(R.string.no_getPhoto_latlng));
				} else {
					startActivity(intent);
				}
			}
			break;
		case R.drawable.ico_popmenu_save:
			if (mList.get(0).getmPhotoVO().getPhoto() != null) {
				new SavePhotoThread().start();
			} else {
				Toast toast = Toast.makeText(this, "对不起！保存失败！请检查网络或手机sdcard！", Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
			break;
		case R.drawable.ico_popmenu_locking:
			intent.setClass(this, SeeLimitsActivity.class);
			intent.putExtra("photoid", photoid);
			intent.putExtra("isAtFriend", atTheFriend);
			intent.putExtra("type", type);
			intent.putExtra("isPost", true);
			startActivityForResult(intent, 100);
			break;
		case R.drawable.ico_popmenu_sina:
			if (Global.switchvo.sina_token_key != null && !"".equals(Global.switchvo.sina_token_key)) {
				Intent intent1 = new Intent(this, CommunityActivity.class);
				intent1.putExtra("photoid", photoid);
				intent1.putExtra("pic_link", mList.get(0).getmPhotoVO().getPhoto().getName("hl"));
				startActivity(intent1);
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("绑定");
				builder.setMessage("还未绑定新浪微博");
				builder.setPositiveButton("现在绑定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						if (!NetworkUtil.isNetworkAvailable(PhotoInfoActivityForSingle.this)) {
							GlobalUtil.shortToast(PhotoInfoActivityForSingle.this, "网络错误，请检查网络!");
						} else {
							WeiboUtils.show(PhotoInfoActivityForSingle.this, 2, new WeiboUtils.WeiboCallBack() {
								@Override
								public void onError() {
								}

								@Override
								public void onCallback(TokenVO token) {
									// A successful bind posts the token on a worker thread.
									// handler code 1 then opens the share screen, and code 2
									// reports failure.
									if (token.token != null) {
										new POST_WEIBO_STATE_INTERFACE(token.token, token.token_secret, token.expires_in, String.valueOf(token.userId), "sina").start();
									}
								}
							});
						}
					}
				});
				builder.setNegativeButton("下次再说", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.cancel();
					}
				});
				AlertDialog alert = builder.create();
				alert.show();
			}
			break;
		case R.drawable.ico_popmenu_tqq:
			if (Global.switchvo.tencent_token_key != null && !"".equals(Global.switchvo.tencent_token_key)) {
				Intent intent1 = new Intent(this, CommunityActivity.class);
				intent1.putExtra("photoid", photoid);
				intent1.putExtra("pic_link", mList.get(0).getmPhotoVO().getPhoto().getName("hl"));
				startActivity(intent1);
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("绑定");
				builder.setMessage("还未绑定腾讯微博");
				builder.setPositiveButton("现在绑定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						if (!NetworkUtil.isNetworkAvailable(PhotoInfoActivityForSingle.this)) {
							GlobalUtil.shortToast(PhotoInfoActivityForSingle.this, "网络错误，请检查网络!");
						} else {
							WeiboUtils.show(PhotoInfoActivityForSingle.this, 3, new WeiboUtils.WeiboCallBack() {
								@Override
								public void onError() {
								}

								@Override
								public void onCallback(TokenVO token) {
									if (token.token != null) {
										new POST_WEIBO_STATE_INTERFACE(token.token, token.token_secret, token.expires_in, token.account.getName(), "qq").start();
									}
								}
							});
						}
					}
				});
				builder.setNegativeButton("下次再说", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.cancel();
					}
				});
				AlertDialog alert = builder.create();
				alert.show();
			}
			break;
		case R.drawable.ico_popmenu_qzone:
			if (Global.switchvo.qzone_token_key != null && !"".equals(Global.switchvo.qzone_token_key)) {
				Intent intent1 = new Intent(this, CommunityActivity.class);
				intent1.putExtra("photoid", photoid);
				intent1.putExtra("pic_link", mList.get(0).getmPhotoVO().getPhoto().getName("hl"));
				startActivity(intent1);
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("绑定");
				builder.setMessage("还未绑定QQ空间");
				builder.setPositiveButton("现在绑定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						if (!NetworkUtil.isNetworkAvailable(PhotoInfoActivityForSingle.this)) {
							GlobalUtil.shortToast(PhotoInfoActivityForSingle.this, "网络错误，请检查网络!");
						} else {
							WeiboUtils.show(PhotoInfoActivityForSingle.this, 4, new WeiboUtils.WeiboCallBack() {
								@Override
								public void onError() {
								}

								@Override
								public void onCallback(TokenVO token) {
									if (token.token != null) {
										// This target passes openId and userinfo in the
										// token_secret and userinfo positions; the renren branch
										// passes empty strings there.
										new POST_WEIBO_STATE_INTERFACE(token.token, token.openId, token.expires_in, token.userinfo, "zone").start();
									}
								}
							});
						}
					}
				});
				builder.setNegativeButton("下次再说", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.cancel();
					}
				});
				AlertDialog alert = builder.create();
				alert.show();
			}
			break;
		case R.drawable.ico_popmenu_renren:
			if (Global.switchvo.renren_token_key != null && !"".equals(Global.switchvo.renren_token_key)) {
				Intent intent1 = new Intent(this, CommunityActivity.class);
				intent1.putExtra("photoid", photoid);
				intent1.putExtra("pic_link", mList.get(0).getmPhotoVO().getPhoto().getName("hl"));
				startActivity(intent1);
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("绑定");
				builder.setMessage("还未绑定人人网");
				builder.setPositiveButton("现在绑定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						if (!NetworkUtil.isNetworkAvailable(PhotoInfoActivityForSingle.this)) {
							GlobalUtil.shortToast(PhotoInfoActivityForSingle.this, "网络错误，请检查网络!");
						} else {
							WeiboUtils.show(PhotoInfoActivityForSingle.this, 1, new WeiboUtils.WeiboCallBack() {
								@Override
								public void onError() {
								}

								@Override
								public void onCallback(TokenVO token) {
									if (token.token != null) {
										new POST_WEIBO_STATE_INTERFACE(token.token, "", token.expires_in, "", "renren").start();
									}
								}
							});
						}
					}
				});
				builder.setNegativeButton("下次再说", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.cancel();
					}
				});
				AlertDialog alert = builder.create();
				alert.show();
			}
			break;
		case R.drawable.ico_popmenu_del:
			DelPhoto();
			break;
		case R.drawable.ico_popmenu_report:
			mAdapter.clickForReportMessage();
			break;
		default:
			break;
		}
	}

	/**
	 * Runs on a worker thread, because it opens the image URL and decodes it synchronously. It
	 * sends the full bitmap with a quarter-size thumbnail, so an 800×600 image gets a 200×150
	 * thumb, to a chat session. Any download or decode error is only printed.
	 */
	public void sengImg(String url) {
		if (isToWXMessage) {
			try {
				Bitmap bmp = BitmapFactory.decodeStream(new URL(url).openStream());
				
				WXImageObject imgObj = new WXImageObject(bmp); //用一个WX  类包装要分享的图片，一般是微信的包
				WXMediaMessage msg = new WXMediaMessage();
				msg.mediaObject = imgObj;//图片 转化为图片对象
				// The scaled copy is made before the original is recycled; Util.bmpToByteArray
				// receives true for the thumbnail.
				Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, bmp.getWidth()/4, bmp.getHeight()/4, true);
				bmp.recycle();
				msg.thumbData = Util.bmpToByteArray(thumbBmp, true);
				
				SendMessageToWX.Req req = new SendMessageToWX.Req();
				req.transaction = buildTransaction("img");
				req.message = msg;
				req.scene = SendMessageToWX.Req.WXSceneSession;
				api.sendReq(req); //执行转发    api  微信对象    在oncreat  方法中申请的
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			// 在工作线程中调用，对话框需在主线程创建
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					AlertDialog.Builder builder = new AlertDialog.Builder(PhotoInfoActivityForSingle.this);
					builder.setMessage("微信版本过低");
					builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.cancel();
						}
					});
					AlertDialog alert = builder.create();
					alert.show();
				}
			});
		}
	}
	/***
	 * 
	 * 微信发到朋友圈 和微信朋友  差不多几乎一样的
	 * 
	 * ***/
	public void sendImageToWeiXinPicFriendRound(String url) {
		// Sends to the timeline scene by image URL instead of bitmap. The thumbnail is a fixed
		// 150×150 pixels whatever the source aspect ratio is.
		if(isToFriend){
			try {
			WXImageObject imgObj = new WXImageObject();
			imgObj.imageUrl = url;
			WXMediaMessage msg = new WXMediaMessage();
			msg.mediaObject = imgObj;
			Bitmap bmp = BitmapFactory.decodeStream(new URL(url).openStream());
			Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 150, 150, true);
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
			// 在工作线程中调用，对话框需在主线程创建
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					AlertDialog.Builder builder = new AlertDialog.Builder(PhotoInfoActivityForSingle.this);
					builder.setMessage("微信版本过低");
					builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.cancel();
						}
					});
					AlertDialog alert = builder.create();
					alert.show();
				}
			});
		}
		
	}

	/**
	 * Wraps the timeline share so its network download happens off the main thread.
	 */
	class WeiXinPicToRound extends Thread {

		String url = null;

		public WeiXinPicToRound(String url) {
			this.url = url;
		}

		@Override
		public void run() {
			sendImageToWeiXinPicFriendRound(url);
		}
	}

	class WeiXinToFriend extends Thread {

		String url = null;

		public WeiXinToFriend(String url) {
			this.url = url;
		}

		@Override
		public void run() {
			sengImg(url);
		}
	}

	/**
	 * Fire-and-forget usage ping tagged "weixin" for this user and photo; the response is ignored.
	 */
	class WEIXIN_STATISTICS_INTERFACE extends Thread{

		@Override
		public void run() {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("id","weixin"));
			params.add(new BasicNameValuePair("userid", userid));
			params.add(new BasicNameValuePair("photoid",photoid));
			HttpFormUtil.postUrl("statistics", params, "get");
		}
	}

	/**
	 * Downloads the photo from getName() and inserts it into MediaStore under a title made of the
	 * current milliseconds followed by the photo's create_date, e.g. "12345" + "678" gives
	 * "12345678". A failed download leaves the bitmap null, so nothing is inserted and the failure
	 * toast is shown.
	 */
	class SavePhotoThread extends Thread {
		@Override
		public void run() {

			final long time = System.currentTimeMillis();
			String times = String.valueOf(time);
			Bitmap save_bitmap = null;
			times += mList.get(0).getmPhotoVO().getPhoto().create_date;
			String url = mList.get(0).getmPhotoVO().getPhoto().getName();
			try {
				save_bitmap = BitmapFactory.decodeStream(new URL(url).openStream());
			} catch (MalformedURLException e1) {
				e1.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			String inserted = save_bitmap == null ? null : MediaStore.Images.Media.insertImage(resolver, save_bitmap, times, "this is a jdoe test description");
			if (inserted != null) {
				// The inserted content URI is kept in the uri field; both toasts are posted to
				// handler because this runs on a worker thread.
				uri = Uri.parse(inserted);
				handler.post(new Runnable() {
					@Override
					public void run() {
						Toast toast = Toast.makeText(getApplicationContext(), "成功保存到本地相册", Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
				});
			} else {
				handler.post(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(PhotoInfoActivityForSingle.this, "图片保存失败！", Toast.LENGTH_LONG).show();
					}
				});
			}
		}
	}

	/**
	 * Holds one bind result and hands it to WeiboPostUtils.post. The callback maps result "0" to
	 * handler code 1 (open the share screen) and anything else to code 2.
	 */
	private class POST_WEIBO_STATE_INTERFACE extends Thread {
		private String expires_in, token_key, token_secret, userinfo, type;

		public POST_WEIBO_STATE_INTERFACE(String token_key, String token_secret, String expires_in, String userinfo, String type) {
			this.token_key = token_key;
			this.token_secret = token_secret;
			this.expires_in = expires_in;
			this.type = type;
			this.userinfo = userinfo;
		}

		@Override
		public void run() {
			WeiboPostUtils.post(PhotoInfoActivityForSingle.this, type, token_key, token_secret, expires_in, userinfo, new WeiboPostUtils.CallBack() {
				@Override
				public void onCallback(ResultVO reslutvo) {
					if ("0".equals(reslutvo.result)) {
						handler.sendEmptyMessage(1);
					} else {
						handler.sendEmptyMessage(2);
					}
				}
			});
		}
	}

	/**
	 * First loads photo info and caches it under Global.userInfo.id. It then maps validatephoto to
	 * a prompt, where -1 means deleted, 1 not fully uploaded, 2 friends only and 3 no access. Only
	 * when the prompt is null or empty does it go on to fetch messages with the same params. Codes
	 * outside -1..3 keep the previous prompt text; at start that is "", which counts as viewable.
	 */
	class postPhotoThread extends Thread {
		@Override
		public void run() {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("userid", userid));
			params.add(new BasicNameValuePair("photoid", photoid));
			String json = HttpFormUtil.postUrl("getPhotoInfo", params, "get");
			SinglePhotoInfoVO mPhotoInfoVO = gson.fromJson(json, SinglePhotoInfoVO.class);
			if (mPhotoInfoVO != null && mList != null && mList.size() > 0) {
				CacheManageDB db = new CacheManageDB(PhotoInfoActivityForSingle.this);
				db.setPhotoInfoImage(Global.userInfo.id, mPhotoInfoVO.getPhotoid(), json);
				// Replaces the header VO here on the worker thread. Fields such as coordinates and
				// type are read later by menu actions on the main thread.
				mList.get(0).setmPhotoVO(mPhotoInfoVO);
				if (mPhotoInfoVO.getPhoto() != null) {
					switch (mPhotoInfoVO.getPhoto().getValidatephoto()) {
					case -1:
						theValidatephoto = "该照片已经被删除";
						break;
					case 0:
						theValidatephoto = null;
						break;
					case 1:
						theValidatephoto = "对不起!图片没有上传完!";
						break;
					case 2:
						theValidatephoto = "对不起!互为好友可见!";
						break;
					case 3:
						theValidatephoto = "对不起!没有访问权限!";
						break;
					}
					if (TextUtils.isEmpty(theValidatephoto)) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								prompt_linear.setVisibility(View.GONE);
								if (listview != null) {
									listview.setVisibility(View.VISIBLE);
								}
							}
						});
						otherid = mPhotoInfoVO.getPhoto().getUser().id;
						double_lat = mPhotoInfoVO.getPhoto().lat;
						double_lng = mPhotoInfoVO.getPhoto().lng;
						type = mPhotoInfoVO.getPhoto().getP_type();
						atFriendsName = mPhotoInfoVO.getPhoto().photoAlertStr;

						if (playerUtil != null) {
							try {
								final String voice_file = playerUtil.getPlayVoiceUrl(mPhotoInfoVO.getPhoto().getSound_url());
								handler.post(new Runnable() {
									@Override
									public void run() {
										// The header can be replaced by then, so the row count and
										// the path are checked again on the main thread before the
										// local sound path is stored.
										if (!TextUtils.isEmpty(voice_file) && mList != null && mList.size() > 0) {
											mList.get(0).getmPhotoVO().getPhoto().setLocal_sound_url(voice_file);
											handler.sendEmptyMessage(0);
										}
									}
								});
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						handler.sendEmptyMessage(0);

						json = HttpFormUtil.postUrl("photomessages", params, "get");
						final PhotoForSingleVO mMessageVO = gson.fromJson(json, PhotoForSingleVO.class);
						if (mMessageVO != null && mMessageVO.getMessages() != null) {
							floor = mMessageVO.getTotal();
							CacheManageDB db_msg = new CacheManageDB(PhotoInfoActivityForSingle.this);
							db_msg.setPhotoInfoMsg(userid, photoid, json);
							handler.post(new Runnable() {
								@Override
								public void run() {
									// Removes the cached message rows before adding the server
									// page, so the list does not show both copies; this runs on
									// the main thread together with the add.
									if(cacheMessageVO != null && cacheMessageVO.getMessages() != null
											&& cacheMessageVO.getMessages().size() > 0){
										mList.removeAll(cacheMessageVO.getMessages());
									}
									mList.addAll(mMessageVO.getMessages());
									handler.sendEmptyMessage(0);

									postState = true;
								}
							});
						}

						//延时 2000  毫秒  检测是否需要显示回车发送提示
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								if (checkIsShowTips()) {
									showEnterSendClickLikeTips();
								}
							}
						}, 2000);
					} else {
						// A non-viewable photo hides the list and shows the mapped prompt text in
						// its place.
						handler.post(new Runnable() {
							@Override
							public void run() {
								if (listview != null) {
									listview.setVisibility(View.GONE);
								}
								prompt_linear.setVisibility(View.VISIBLE);
								prompt_txt.setText(theValidatephoto);
							}
						});
					}
				}
			}
		}
	}

	/**
	 * Pages older messages using the create_date of the last row as refreshTime. With only the
	 * header loaded, the header row's own create_date is sent. An empty or unparsable page leaves
	 * postState false and removes the footer, which stops further paging.
	 */
	class PostMessageThread extends Thread {
		@Override
		public void run() {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("userid", userid));
			params.add(new BasicNameValuePair("photoid", photoid));
			params.add(new BasicNameValuePair("refreshTime", mList.get(mList.size() - 1).getCreate_date() + ""));
			jsons = HttpFormUtil.postUrl("photomessages", params, "get");
			final PhotoForSingleVO mMessageVO = gson.fromJson(jsons, PhotoForSingleVO.class);
			if (mMessageVO != null && mMessageVO.getMessages() != null && mMessageVO.getMessages().size() > 0) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						mList.addAll(mMessageVO.getMessages());
						handler.sendEmptyMessage(0);
						postState = true;
					}
				});
			} else {
				postState = false;
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (listview != null) {
							listview.removeFooterView(load_layout);
						}
					}
				});
			}
		}
	}

	/**
	 * Sends a text comment (select 0, insertReview) or a reply (select 2, revert) together with
	 * the UUID shown on the optimistic row. It reads the shared content field and isSingle when it
	 * runs.
	 */
	private class PostToMsgThread extends Thread {
		private int select;
		private String uuid;

		public PostToMsgThread(int select, String uuid) {
			this.select = select;
			this.uuid = uuid;
		}

		@Override
		public void run() {

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("userid", Global.userInfo.id));

			// Clears the input on the main thread before the request, so the user can type again
			// while it is sent.
			runOnUiThread(new Runnable() {
				public void run() {
					edittxt.setText("");
				}
			});
			String result = "";

			switch (select) {
			case 0:
				params.add(new BasicNameValuePair("photoid", mList.get(0).getmPhotoVO().getPhoto().id));
				params.add(new BasicNameValuePair("reviewuserid", Global.userInfo.id));
				params.add(new BasicNameValuePair("content", content));
				params.add(new BasicNameValuePair("pri_review", isSingle+""));
				params.add(new BasicNameValuePair("uuid", uuid));
				result = HttpFormUtil.postUrl("insertReview", params, "get");
				// A non-empty result other than Constants.signFailed counts as delivered. The
				// comment's UUID is then removed from the pending-review store through CacheUtil
				// and the success toast is shown.
				if (!TextUtils.isEmpty(result) && !result.equals(Constants.signFailed)) {
					CacheUtil.removeReviewFromNoReviewDB(uuid, PhotoInfoActivityForSingle.this);
					handler.sendEmptyMessage(3);
				}
				break;
			case 2:
				params.add(new BasicNameValuePair("photoid", mList.get(0).getmPhotoVO().getPhoto().id));
				params.add(new BasicNameValuePair("content", content));
				params.add(new BasicNameValuePair("reviewuserid", Global.userInfo.id));
				// report_msg_id was set on the adapter when the reply was composed in
				// initRecordClick.
				params.add(new BasicNameValuePair("receiveuserid", mAdapter.report_msg_id));
				params.add(new BasicNameValuePair("pri_review", isSingle+""));
				params.add(new BasicNameValuePair("uuid", uuid));
				// Checked as the new comment in case 0 is; a lost reply says 发送失败!.
				result = HttpFormUtil.postUrl("revert", params, "get");
				if (!TextUtils.isEmpty(result) && !result.equals(Constants.signFailed)) {
					handler.sendEmptyMessage(3);
				} else {
					handler.sendEmptyMessage(4);
				}
				break;
			}

		}
	}

	/**
	 * Length of the last recording as given by recLinstener; 0 for text-only sends.
	 */
	private int voice_length;

	/**
	 * Applies a description edit to the header first and then posts it through CacheUtil with the
	 * photo's UUID. descriptionType 0 keeps only text and 1 keeps only voice. A voice description
	 * also points playerUtil at the new file.
	 */
	public class postSoundMadeThread extends Thread {
		@Override
		public void run() {
			if (descriptionType == 0) {
				voice_file = null;
			}
			if (descriptionType == 1) {
				content = "";
			}
			
			// The header is updated on the main thread; the network post below is made from this
			// worker thread and does not wait for that Runnable.
			if (!TextUtils.isEmpty(voice_file)) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						mList.get(0).getmPhotoVO().getPhoto().setSound_time(voice_length);
						mList.get(0).getmPhotoVO().getPhoto().setSound_url(voice_file);
						if (playerUtil != null) {
							playerUtil.setPlayingPath(voice_file);
						}
						removeDialog(1);
						Toast.makeText(PhotoInfoActivityForSingle.this, "修改语音描述成功！", Toast.LENGTH_SHORT).show();
						mAdapter.notifyDataSetChanged();
					}
				});
			} else {
				handler.post(new Runnable() {
					@Override
					public void run() {
						mList.get(0).getmPhotoVO().getPhoto().setSound_url(null);
						mList.get(0).getmPhotoVO().getPhoto().setSound_time(0);
						mList.get(0).getmPhotoVO().getPhoto().setDescription(content);
						removeDialog(1);
						Toast.makeText(PhotoInfoActivityForSingle.this, "修改文字描述成功！", Toast.LENGTH_SHORT).show();
						edittxt.setText("");
						mAdapter.notifyDataSetChanged();
					}
				});
			}
			CacheUtil.postDescription(content, voice_file, photoid, mList.get(0).getmPhotoVO().getPhoto().getUuid(), false, voice_length);

		}
	}

	/**
	 * Uploads a recorded comment file as the multipart field soundFile to reviewsound. Any select
	 * other than 0 is a reply and adds receiveuserid. Nothing is uploaded when the path is empty.
	 */
	private class PostToSoundMsgThread extends Thread {
		private int select;
		private String uuid, sound_path;
		private int sound_length;

		public PostToSoundMsgThread(int select, String uuid, int sound_length, String sound_path) {
			this.select = select;
			this.uuid = uuid;
			this.sound_length = sound_length;
			this.sound_path = sound_path;
		}

		@Override
		public void run() {
			Map<String, String> params = new HashMap<String, String>();
			params.put("userid", Global.userInfo.id);
			params.put("photoid", mList.get(0).getmPhotoVO().getPhoto().id);
			params.put("commentUUID", uuid);
			params.put("pri_review", isSingle+"");
			params.put("sound_time", sound_length + "");
			
			if(select != 0){
				params.put("receiveuserid", mAdapter.report_msg_id);
			}
			if (!TextUtils.isEmpty(sound_path)) {
				HttpFormUtil.uploadPhoto(new File(sound_path), params, "reviewsound", "soundFile", Global.userInfo.userid);
				removeDialog(1);
			}
		}
	}

	/**
	 * Deletes only when the header photo has a non-empty UUID, which CacheUtil.DelPhoto needs
	 * along with photoid.
	 */
	class DelPhotoThread extends Thread {
		@Override
		public void run() {
			if (mList != null && mList.get(0) != null && mList.get(0).getmPhotoVO() != null && mList.get(0).getmPhotoVO().getPhoto() != null && !TextUtils.isEmpty(mList.get(0).getmPhotoVO().getPhoto().uuid)) {
				CacheUtil.DelPhoto(PhotoInfoActivityForSingle.this, mList.get(0).getmPhotoVO().getPhoto().uuid, photoid, false);
			}
		}
	}

	/**
	 * After confirmation it starts the delete in the background and returns RESULT_OK with
	 * photoid, so the caller can drop the photo. The activity finishes at once without waiting for
	 * the delete.
	 */
	private void DelPhoto() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("确定要删除此照片吗？");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				new DelPhotoThread().start();
				dialog.cancel();
				Intent data = new Intent();
				data.putExtra("photoid", photoid);
				setResult(RESULT_OK, data);
				finish();
				GlobalUtil.shortToast(PhotoInfoActivityForSingle.this, "删除中...");
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Same bind-or-share branches as the social cases of ClickByMenu, but the network check uses
	 * the application context.
	 */
	private void ClickToWeibo(int select) {
		switch (select) {
		case R.drawable.ico_popmenu_qzone:
			if (Global.switchvo.qzone_token_key != null && !"".equals(Global.switchvo.qzone_token_key)) {
				Intent intent1 = new Intent(this, CommunityActivity.class);
				intent1.putExtra("photoid", photoid);
				intent1.putExtra("pic_link", mList.get(0).getmPhotoVO().getPhoto().getName("hl"));
				startActivity(intent1);
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("绑定");
				builder.setMessage("还未绑定QQ空间");
				builder.setPositiveButton("现在绑定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						if (!NetworkUtil.isNetworkAvailable(getApplicationContext())) {
							GlobalUtil.shortToast(PhotoInfoActivityForSingle.this, "网络错误，请检查网络!");
						} else {
							WeiboUtils.show(PhotoInfoActivityForSingle.this, 4, new WeiboUtils.WeiboCallBack() {
								@Override
								public void onError() {
								}

								@Override
								public void onCallback(TokenVO token) {
									if (token.token != null) {
										new POST_WEIBO_STATE_INTERFACE(token.token, token.openId, token.expires_in, token.userinfo, "zone").start();
									}
								}
							});
						}
					}
				});
				builder.setNegativeButton("下次再说", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.cancel();
					}
				});
				AlertDialog alert = builder.create();
				alert.show();
			}
			break;
		case R.drawable.ico_popmenu_renren:
			if (Global.switchvo.renren_token_key != null && !"".equals(Global.switchvo.renren_token_key)) {
				Intent intent1 = new Intent(this, CommunityActivity.class);
				intent1.putExtra("photoid", photoid);
				intent1.putExtra("pic_link", mList.get(0).getmPhotoVO().getPhoto().getName("hl"));
				startActivity(intent1);
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("绑定");
				builder.setMessage("还未绑定人人网");
				builder.setPositiveButton("现在绑定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						if (!NetworkUtil.isNetworkAvailable(getApplicationContext())) {
							GlobalUtil.shortToast(PhotoInfoActivityForSingle.this, "网络错误，请检查网络!");
						} else {
							WeiboUtils.show(PhotoInfoActivityForSingle.this, 1, new WeiboUtils.WeiboCallBack() {

								@Override
								public void onError() {

								}

								@Override
								public void onCallback(TokenVO token) {
									if (token.token != null) {
										new POST_WEIBO_STATE_INTERFACE(token.token, "", token.expires_in, "", "renren").start();
									}

								}
							});
						}
					}
				});
				builder.setNegativeButton("下次再说", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.cancel();
					}
				});
				AlertDialog alert = builder.create();
				alert.show();
			}
			break;
		case R.drawable.ico_popmenu_sina:
			if (Global.switchvo.sina_token_key != null && !"".equals(Global.switchvo.sina_token_key)) {
				Intent intent1 = new Intent(this, CommunityActivity.class);
				intent1.putExtra("photoid", photoid);
				intent1.putExtra("pic_link", mList.get(0).getmPhotoVO().getPhoto().getName("hl"));
				startActivity(intent1);
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("绑定");
				builder.setMessage("还未绑定新浪微博");
				builder.setPositiveButton("现在绑定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						if (!NetworkUtil.isNetworkAvailable(getApplicationContext())) {
							GlobalUtil.shortToast(PhotoInfoActivityForSingle.this, "网络错误，请检查网络!");
						} else {
							WeiboUtils.show(PhotoInfoActivityForSingle.this, 2, new WeiboUtils.WeiboCallBack() {

								@Override
								public void onError() {

								}

								@Override
								public void onCallback(TokenVO token) {
									if (token.token != null) {
										new POST_WEIBO_STATE_INTERFACE(token.token, token.token_secret, token.expires_in, String.valueOf(token.userId), "sina").start();
									}

								}
							});
						}
					}
				});
				builder.setNegativeButton("下次再说", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.cancel();
					}
				});
				AlertDialog alert = builder.create();
				alert.show();
			}
			break;
		case R.drawable.ico_popmenu_tqq:
			if (Global.switchvo.tencent_token_key != null && !"".equals(Global.switchvo.tencent_token_key)) {
				Intent intent1 = new Intent(this, CommunityActivity.class);
				intent1.putExtra("photoid", photoid);
				intent1.putExtra("pic_link", mList.get(0).getmPhotoVO().getPhoto().getName("hl"));
				startActivity(intent1);
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("绑定");
				builder.setMessage("还未绑定腾讯微博");
				builder.setPositiveButton("现在绑定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						if (!NetworkUtil.isNetworkAvailable(getApplicationContext())) {
							GlobalUtil.shortToast(PhotoInfoActivityForSingle.this, "网络错误，请检查网络!");
						} else {
							WeiboUtils.show(PhotoInfoActivityForSingle.this, 3, new WeiboUtils.WeiboCallBack() {

								@Override
								public void onError() {

								}

								@Override
								public void onCallback(TokenVO token) {
									if (token.token != null) {
										new POST_WEIBO_STATE_INTERFACE(token.token, token.token_secret, token.expires_in, token.account.getName(), "qq").start();
									}
								}
							});
						}
					}
				});
				builder.setNegativeButton("下次再说", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.cancel();
					}
				});
				AlertDialog alert = builder.create();
				alert.show();
			}
			break;
		}
	}

	Uri uri;
	private TextView load_layout;
	/**
	 * Created as a field, so it is bound to the main thread's looper and is the main-thread target
	 * for every worker. Codes: 0 refreshes the adapter, 1 reports bind success and opens the share
	 * screen with the "hl" image, 2 reports bind failure, 3 send success, 4 send failure.
	 */
	Handler handler = new MyHandler(this) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SEND_MSG:
				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				}
				break;
			case 1:
				GlobalUtil.shortToast(PhotoInfoActivityForSingle.this, "绑定成功!");

				Intent intent1 = new Intent(PhotoInfoActivityForSingle.this, CommunityActivity.class);
				intent1.putExtra("photoid", photoid);
				intent1.putExtra("pic_link", mList.get(0).getmPhotoVO().getPhoto().getName("hl"));
				startActivity(intent1);
				break;
			case 2:
				GlobalUtil.shortToast(PhotoInfoActivityForSingle.this, "绑定失败!");
				break;
			case 3:
				GlobalUtil.shortToast(PhotoInfoActivityForSingle.this, "发送成功!");
				break;
			case 4:
				GlobalUtil.shortToast(PhotoInfoActivityForSingle.this, "发送失败!");
				break;
			}
		}
	};

	/**
	 * The footer is a TextView that stays hidden until paging starts; onScrollStateChanged shows
	 * it and PostMessageThread removes it once no more messages come back.
	 */
	private void addListFooterLoad(ListView list) {
		mInflater = LayoutInflater.from(this);
		load_layout = (TextView) mInflater.inflate(R.layout.loading_text, null);
		load_layout.setVisibility(View.GONE);
		list.addFooterView(load_layout, null, true);
	}

	private void initList() {
		new postPhotoThread().start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// playerUtil is released here and again in onStop; listview is nulled so that Runnables
		// arriving later skip their view updates through their null checks.
		if (playerUtil != null) {
			playerUtil.release();
		}
		if (listview != null) {
			listview = null;
		}
		LogUtil.print("onDestroy", "单张 最终页释放");
	}

	private ImageFetcher mPicFetcher;
	String jsons;
	Gson gson = new Gson();

	/**
	 * Rounds dp to pixels: 11 dp at density 1.5 gives 16.5 + 0.5 = 17 px.
	 */
	private int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * Starts paging when the last visible position reaches the final index, which includes the
	 * footer, and no request is open. With a header, 19 messages and the footer, the count is 21,
	 * so seeing position 20 triggers a load.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (view.getLastVisiblePosition() >= view.getCount() - 1 && postState) {
			load_layout.setVisibility(View.VISIBLE);
			postState = false;
			new PostMessageThread().start();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

	}
	
	
	/**
	 * Holds the activity only weakly.
	 */
	private static class MyHandler extends Handler {
		@SuppressWarnings("unused")
		private final WeakReference<Activity> mActivity;
		public MyHandler(Activity activity) {
			mActivity = new WeakReference<Activity>(activity);
		}
		@Override
		public void handleMessage(Message msg) {
			if (mActivity.get() == null) {}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Registered in onStart and unregistered in onStop, so upload broadcasts are received only
		// while the activity is visible.
		registerReceiver(ReceiverSuccessUpload, new IntentFilter(Constants.RECEIVER_UPLOADPHOTO_TO_HOME_SUCCESS));
	}

	@Override
	protected void onStop() {
		super.onStop();
		unregisterReceiver(ReceiverSuccessUpload);
		if (playerUtil != null) {
			playerUtil.release();
		}
	}

	/**
	 * 是否需要显示回车发送提示
	 */
	public boolean checkIsShowTips() {
		SharedPreferences shareHistory = getSharedPreferences("historyaccount", MODE_PRIVATE);
		boolean isShowTips = shareHistory.getBoolean("tips_entersend", false);
		if (!isShowTips) {
			return true;
		} else {
			return false;
		}
	}

	public void showEnterSendClickLikeTips() {
		mInflater = LayoutInflater.from(this);
		View alertView = mInflater.inflate(R.layout.doublielike_alert_layout, null);
		final AlertDialog alertDialog;
		Button ok_btn = (Button) alertView.findViewById(R.id.okBtn);
		ok_btn.getLayoutParams().width = LayoutParamUtils.getViewWidth(140);
		ok_btn.getLayoutParams().height = LayoutParamUtils.getViewHeight(70);
		ok_btn.invalidate();
		TextView alertContent = (TextView) alertView.findViewById(R.id.alertContent);
		alertContent.setText(R.string.entersend_alert_msg);
		// Returns without showing or recording anything when the activity is finishing, so the tip
		// is offered again on the next visit.
		if (PhotoInfoActivityForSingle.this == null || isFinishing()) {
			return;
		}
		// The dialog is shown first and its content view replaced afterwards. The flag is
		// committed before that, so the tip counts as shown once it is displayed.
		alertDialog = new AlertDialog.Builder(this).show();

		SharedPreferences shareHistory = getSharedPreferences("historyaccount", MODE_PRIVATE);
		Editor editor = shareHistory.edit();
		editor.putBoolean("tips_entersend", true);
		editor.commit();
		alertDialog.setContentView(alertView);
		ok_btn.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
	}

	public BroadcastReceiver ReceiverSuccessUpload = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// When the finished upload's UUID equals the header photo's UUID, photoid is switched
			// to the id from the broadcast, so later requests use it. Any exception, such as a
			// missing UUID, is caught and printed.
			if (intent != null && intent.getExtras() != null) {
				try {
					
					String uuid = intent.getExtras().getString("uuid");
					if( mList != null && uuid.equals(mList.get(0).getmPhotoVO().getPhoto().getUuid()) ){
						photoid = intent.getExtras().getString("photoid");
						LogUtil.print("接收单张照片完成广播!   更新  单张  缓存 photoid 为 真实id");

					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};

	/**
	 * Sets the checkbox and isSingle together when the adapter asks; it does nothing before
	 * initRecord has found singleBtn.
	 */
	public void setPrivateMessageBox(boolean b){
		if(singleBtn != null){
			if(b){
				isSingle = 1;
				singleBtn.setCheck(true);
			}else{
				singleBtn.setCheck(false);
				isSingle = 0;
			}
		}
	}

	/**
	 * Clears the voice and text description locally on the main thread and clears the shared send
	 * fields there. It then posts empty description values through CacheUtil from the worker
	 * thread.
	 */
	public class clearSoundMadeThread extends Thread{
		@Override
		public void run() {
			handler.post(new Runnable() {
				@Override
				public void run() {
					mList.get(0).getmPhotoVO().getPhoto().setSound_url(null);
					mList.get(0).getmPhotoVO().getPhoto().setSound_time(0);
					mList.get(0).getmPhotoVO().getPhoto().setDescription("");
					voice_file = null;
					content = "";
					voice_length = 0;
					Toast.makeText(PhotoInfoActivityForSingle.this, "删除语音描述成功！", Toast.LENGTH_SHORT).show();
					mAdapter.notifyDataSetChanged();
				}
			});
			CacheUtil.postDescription("", "", photoid, mList.get(0).getmPhotoVO().getPhoto().getUuid(), false, 0);
		}

	}

	public void startClearSoundMadeThread(){
		new clearSoundMadeThread().start();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first Back press closes an open record panel; only when the panel is already hidden
		// does Back return RESULT_OK and finish. Repeated key events are ignored, and the method
		// always returns false.
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0){   
			if(frame_sound.getVisibility() == View.GONE){
				setResult(RESULT_OK);
				finish();
			}else{
				frame_sound.setVisibility(View.GONE);
			}
		}
		return false;
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}


}
