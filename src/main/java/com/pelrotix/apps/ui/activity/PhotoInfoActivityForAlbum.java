/*
 * Displays one album as a single list: its photos come first and its comments follow, with the
 * album record attached to the first photo row. drawLayout fills the list from the local cache
 * database, or with a placeholder row, before any network call. postPhotoThread then fetches
 * photos and comments and swaps them in through runnables posted to handler, so the list's
 * structure changes only in main-thread code. The input bar edits the album description, posts a
 * comment or replies, by text or recorded voice, and sends off the main thread. Menu items are
 * keyed by their icon drawable id.
 */
package com.pelrotix.apps.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.pelrotix.apps.adapter.PhotoInfoAdapterForAlbum;
import com.pelrotix.apps.base.Constants;
import com.pelrotix.apps.base.Global;
import com.pelrotix.apps.base.LvPhotoApplication;
import com.pelrotix.apps.bean.AtFriendsVO;
import com.pelrotix.apps.bean.AtUserVO;
import com.pelrotix.apps.bean.FriendsUsersVO;
import com.pelrotix.apps.bean.NewPhotoMessageVO;
import com.pelrotix.apps.bean.PhotoForSingleVO;
import com.pelrotix.apps.bean.ResultVO;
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
import com.tencent.mm.sdk.openapi.WXWebpageObject;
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

/*
 * 只有组图详情
 */
public class PhotoInfoActivityForAlbum extends FragmentActivity implements AbsListView.OnScrollListener {

	/**
	 * Header buttons; share and more open quick-action menus whose items are dispatched through
	 * ClickByMenu.
	 */
	private Button return_btn;
	private TextView descriptionBtn;
	private Button shareBtn;
	private Button moreBtn;

	/**
	 * Public field; onDestroy sets it to null, which is why posted runnables test it before use.
	 */
	public ListView listview;
	private PhotoInfoAdapterForAlbum mAdapter;
	/**
	 * Backing list shared with the adapter. Rows 0 to PhotoNum-1 are photos and the rest are
	 * comments; row 0 also carries the album object that most code reads through
	 * mList.get(0).getAlbum(). New local comments are inserted at index PhotoNum so they appear
	 * first among the comments.
	 */
	private List<NewPhotoMessageVO> mList;
	private LayoutInflater mInflater;
	private TextView load_layout;

	public FrameLayout frame_sound;

	/**
	 * Current user's id, copied from Global.userInfo at creation; sent as userid in most requests
	 * and used as a cache key.
	 */
	private String userid = null;
	/**
	 * Album id from the launch intent; ReceiverSuccessUpload can overwrite it when a matching
	 * upload finishes, and every later request or cache key reads the new value.
	 */
	private int albumid;

	// 分页有关
	private boolean postState = true;

	/**
	 * Mirrors the isAtFriend result extra and is passed back to SeeLimitsActivity the next time
	 * permissions are changed.
	 */
	private boolean atTheFriend = false;

	/**
	 * Users picked to be reminded; set in onActivityResult and read again by AtFriendsThread after
	 * a successful share, to save them as recent contacts.
	 */
	private FriendsUsersVO mFriendsUsersVO;
	/**
	 * Request body for albumShare, rebuilt from mFriendsUsersVO on every activity result and
	 * serialized to JSON by AtFriendsThread.
	 */
	private AtFriendsVO mAtAtFriendsVO;

	/**
	 * Album permission type (p_type), taken from the cache, the server or the permission screen's
	 * result, and sent back to that screen as its starting value.
	 */
	private int type = 0;
	/**
	 * Users chosen on the permission screen (list extra); passed back as the starting selection
	 * the next time that screen opens.
	 */
	private FriendsUsersVO mFriendsForLimitsVO;

	// 微信接口
	public IWXAPI api;
	/**
	 * Number of photo rows at the head of mList. It starts at 1 for the placeholder, then becomes
	 * the cached or fetched photo count; duplicate and rate checks scan from this index, and
	 * cover-photo searches stop at it.
	 */
	public int PhotoNum;
	/**
	 * Both flags are set together in onCreate from the installed WeChat client's support level;
	 * the share methods show a version warning dialog when the relevant flag is false.
	 */
	public boolean isToFriend = false;
	public boolean isToWXMessage = false;
	public final int THUMB_SIZE = 150;
	// 录音有关
	public RecordPopuListenerForPhotoInfo recLinstener;
	/**
	 * Plays and resolves voice files; created before drawLayout because the cache branch and the
	 * adapter both use it.
	 */
	private MediaPlayerUtil playerUtil;

	// 描述管理
	private CustomCheckBoxForSingle singleBtn; // 私密留言开关按钮
	/**
	 * Comment count from the server total; each non-private text or voice comment posted here adds
	 * one.
	 */
	public int floor; // 楼层

	private EditText edittxt;
	/**
	 * voice_length, voice_file and content hold the last input for the description or comment
	 * being sent; the input callbacks set them, and postSoundMadeThread and PostToMsgThread read
	 * them later on their own threads.
	 */
	private int voice_length;
	private String voice_file = null;
	private String content;
	private LinearLayout recordorDescBtnLayout;
	private LinearLayout recordorDescTxtLayout;
	private ImageView descriptionModeImg;
	private CustomRecordView recordView;
	private LinearLayout editlinear = null;
	/**
	 * Read by postSoundMadeThread: 0 drops any voice file so the text is saved, 1 drops the text
	 * so the voice is saved, other values keep both. It is never assigned in this class, so it
	 * stays 0 unless changed from outside.
	 */
	public int descriptionType = 0;
	/**
	 * 1 while the private-comment checkbox is on, otherwise 0; sent with each comment and stored
	 * on the local row. Private comments do not raise floor.
	 */
	private int isSingle = 0; // 判断是否为私密留言

	// --------提示区域-----------
	private FrameLayout prompt_linear;
	/**
	 * prompt_linear and prompt_txt take the list's place with a message when the album's
	 * validatephoto code says it cannot be viewed.
	 */
	private TextView prompt_txt;
	// --------记录由谁发出指令---------
	int theState;

	/**
	 * Selectors for PostToMsgThread and PostToSoundMsgThread: SEND_MSG posts a new comment,
	 * REPORT_MSG posts a reply addressed to mAdapter.report_msg_id.
	 */
	private static final int SEND_MSG = 0; // 单纯留言
	private final static int REPORT_MSG = 2; // 回复
	private LinearLayout description_linear;

	/**
	 * Message for the album's validatephoto code; null or empty means the album may be shown.
	 */
	private String theValidatephoto = "";
	/**
	 * Reminder text from the album (photoAlertStr), used as the title of each quick-action menu
	 * when non-empty.
	 */
	private String atFriendsName = "";
	/**
	 * Set from the isAtFriend extra; when true, the permission screen's user list also becomes the
	 * reminder list.
	 */
	private boolean atfriend = true;
	/**
	 * Cached photo and comment payloads are kept so postPhotoThread can remove exactly those row
	 * objects when fresh server data arrives.
	 */
	PhotoForSingleVO cacheSinglePhoto;
	PhotoForSingleVO cacheMessageVO;
	// 占位的空照片项 读到缓存或网络数据后移除
	NewPhotoMessageVO cacheNullPhoto;

	/**
	 * Main-thread handler. Message codes: 0 refreshes the adapter, 1 reports a successful binding
	 * and opens CommunityActivity, 2 reports a failed binding, 3 and 4 report success or failure
	 * of a send. Worker threads also use it to post runnables that change mList.
	 */
	Handler handler = new MyHandler(this) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case 0:
				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				}

				break;

			case 1:
				GlobalUtil.shortToast(PhotoInfoActivityForAlbum.this, "绑定成功!");

				Intent intent = new Intent(PhotoInfoActivityForAlbum.this,
						CommunityActivity.class);
				intent.putExtra("albumid", albumid);

				// Searches the first PhotoNum rows for the album's cover photo by comparing ids as
				// strings; the first match supplies the pic_link extra, and with no match the
				// intent goes without it. The same search recurs in every sharing branch below.
				for (int i = 0; i < PhotoNum; i++) {
					if ((new StringBuilder(String.valueOf(mList.get(i).getId())))
							.toString().equals(
									(new StringBuilder(
											String.valueOf(mList.get(0)
													.getAlbum()
													.getCoverphotoid())))
											.toString())) {
						intent.putExtra("pic_link", mList.get(i).getName("hl"));
						break;
					}
				}

				startActivity(intent);
				break;

			case 2:
				GlobalUtil.shortToast(PhotoInfoActivityForAlbum.this, "绑定失败!");

				break;
			case 3:
				GlobalUtil.shortToast(PhotoInfoActivityForAlbum.this, "发送成功!");
				break;
			case 4:
				GlobalUtil.shortToast(PhotoInfoActivityForAlbum.this, "发送失败!");
				break;
			}
		}
	};

	/**
	 * Set-up order matters: mPicFetcher must exist before drawLayout builds the adapter with it,
	 * and drawLayout must create mList with at least one row before initList starts
	 * postPhotoThread, whose success path needs a non-empty list.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.photoinfo_layout_single);

		// The support level reported by the installed WeChat client is compared with a fixed
		// threshold; at or above it both sharing flags become true, otherwise both are false.
		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);
		if (api.getWXAppSupportAPI() >= 0x21020001) {
			isToFriend = true;
			isToWXMessage = true;
		} else {
			isToFriend = false;
			isToWXMessage = false;
		}
		api.registerApp("YOUR_WX_APP_ID");

		userid = Global.userInfo.id;

		// The launch intent must carry extras; if albumid is absent, Bundle.getInt yields 0.
		albumid = getIntent().getExtras().getInt("albumid");

		playerUtil = new MediaPlayerUtil();

		// 初始化Fetcher
		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(
				PhotoInfoActivityForAlbum.this, "thumbs");
		cacheParams.setMemCacheSizePercent(this, 0.1f); // Set memory cache to
														// 10% of mem class

		mPicFetcher = new ImageFetcher(LvPhotoApplication.getAppContext(), 150,
				150);
		// The fetcher decodes at 150 by 150 pixels and shows this drawable until an image has
		// loaded.
		mPicFetcher.setLoadingImage(R.drawable.photoinfo_garyline);
		mPicFetcher.addImageCache(getSupportFragmentManager(), cacheParams);

		drawLayout();
		initList();
		initRecord();

	}

	/**
	 * SeeLimitsActivity and SelfContactActivity are both started with request code 100, so
	 * requestCode is not checked; instead every extra either screen may return is read. Row 0 must
	 * already hold an album, which needs cached or fetched data.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled screen may return no Intent; nothing changes then.
		if (data == null) {
			return;
		}

		mFriendsForLimitsVO = (FriendsUsersVO) data
				.getSerializableExtra("list");
		// A result without a type extra gives 0, and that value is written to the album's p_type
		// below.
		type = data.getExtras().getInt("type");
		// Both flags read the same extra: atTheFriend is kept for the next permission screen, and
		// atfriend decides below whether the permission list doubles as the reminder list.
		atfriend = data.getBooleanExtra("isAtFriend", false);
		atTheFriend = data.getBooleanExtra("isAtFriend", false);

		if (mFriendsForLimitsVO != null
				&& mFriendsForLimitsVO.getUsers() != null) {
			// Collects the allowed users' nicknames; three users give a three-element array and a
			// permission count of 3 on the album, and the adapter is refreshed afterwards.
			String[] permissionStr = new String[mFriendsForLimitsVO.getUsers()
					.size()];
			for (int i = 0; i < mFriendsForLimitsVO.getUsers().size(); i++) {
				permissionStr[i] = mFriendsForLimitsVO.getUsers().get(i).nickname;
			}

			mList.get(0).getAlbum().setPermissionStr(permissionStr);
			mList.get(0).getAlbum()
					.setPermissionNum(mFriendsForLimitsVO.getUsers().size());
		}

		// p_type is updated even when no user list came back.
		mList.get(0).getAlbum().setP_type(type);
		mAdapter.notifyDataSetChanged();

		// 添加好友用于拓展提醒好友
		mFriendsUsersVO = (FriendsUsersVO) data.getSerializableExtra("result");
		// With isAtFriend set, the permission list replaces whatever the result extra held.
		if (atfriend) {
			mFriendsUsersVO = mFriendsForLimitsVO;
		}

		// A fresh request is built on every result, so earlier selections are not sent again.
		mAtAtFriendsVO = new AtFriendsVO();
		mAtAtFriendsVO.inviteFriends = new ArrayList<AtUserVO>();

		// Each selected user becomes one AtUserVO at the same index. Phone contacts get flag 1
		// with phone number and nickname; app friends get flag 0 with their friend id; both carry
		// the current user and album id. Example: users [contact A, friend B] give [flag 1 with
		// A's phone, flag 0 with B's id].
		if (mFriendsUsersVO != null && mFriendsUsersVO.users != null
				&& mFriendsUsersVO.users.size() > 0) {
			for (int i = 0; i < mFriendsUsersVO.users.size(); i++) {
				AtUserVO mAtUserVO = new AtUserVO();
				if (mFriendsUsersVO.users.get(i).isContact) {

					mAtUserVO.setUserid(userid);
					mAtUserVO.setFri_phone_num(mFriendsUsersVO.users.get(i).phone_num);
					mAtUserVO.setAlbumid((new StringBuilder(String
							.valueOf(albumid))).toString());
					mAtUserVO.setFlag("1");
					mAtUserVO.setUsername(mFriendsUsersVO.users.get(i)
							.getNickname());
					mAtAtFriendsVO.inviteFriends.add(i, mAtUserVO);

				} else {

					mAtUserVO.setUserid(userid);
					mAtUserVO.setAlbumid((new StringBuilder(String
							.valueOf(albumid))).toString());
					mAtUserVO.setFriid(mFriendsUsersVO.users.get(i).getId());
					mAtUserVO.setFlag("0");
					mAtAtFriendsVO.getInviteFriends().add(i, mAtUserVO);
				}
			}
			// The share request is sent only when at least one user was selected.
			new AtFriendsThread().start();
		}
	}

	/**
	 * Builds the header and the list, filling it synchronously from the cache database before any
	 * network call. A placeholder row keeps mList non-empty, so the adapter has a row to draw and
	 * postPhotoThread's size check passes; cached or fetched photos later replace it.
	 */
	private void drawLayout() {
		return_btn = (Button) findViewById(R.id.photosinfo_return_btn);
		shareBtn = (Button) findViewById(R.id.shareBtn);
		shareBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showShareMenu(v);
			}
		});
		moreBtn = (Button) findViewById(R.id.moreBtn);
		moreBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showMoreMenu(v);
			}
		});
		listview = (ListView) findViewById(R.id.listview);
		mList = new ArrayList<NewPhotoMessageVO>();

		// ------本地读取--------------------------------
		cacheNullPhoto = new NewPhotoMessageVO();
		mList.add(cacheNullPhoto);
		PhotoNum = 1;
		CacheManageDB db = new CacheManageDB(PhotoInfoActivityForAlbum.this);

		String json = db.getPhotoInfoImageS(userid,
				(new StringBuilder(String.valueOf(albumid))).toString());

		// Cached comments are read only when cached photos were found, so a comment cache on its
		// own never reaches the list.
		if (json != null) {
			cacheSinglePhoto = gson.fromJson(json, PhotoForSingleVO.class);
			if (cacheSinglePhoto != null
					&& cacheSinglePhoto.getPhotos() != null) {

				// Cache hit: the placeholder leaves, PhotoNum becomes the cached photo count, and
				// the album is attached to the first cached photo, the same layout postPhotoThread
				// produces later.
				mList.remove(cacheNullPhoto);
				cacheNullPhoto = null;
				PhotoNum = cacheSinglePhoto.getPhotos().size();
				mList.addAll(cacheSinglePhoto.getPhotos());
				mList.get(0).setAlbum(cacheSinglePhoto.getAlbum());

				// Taking type and atFriendsName from the cache lets the menu title and the
				// permission screen use them before the network answers.
				type = cacheSinglePhoto.getAlbum().getP_type();
				atFriendsName = cacheSinglePhoto.getAlbum().getPhotoAlertStr();

				if (playerUtil != null) {
					try {
						voice_file = playerUtil.getPlayVoiceUrl(cacheSinglePhoto
								.getAlbum().getSound_url());
						// Posting runs the update after drawLayout returns and the adapter exists;
						// the path is stored only when it is non-empty and the list still has
						// rows.
						handler.post(new Runnable() {
							@Override
							public void run() {
								if (!TextUtils.isEmpty(voice_file)
										&& mList != null && mList.size() > 0) {
									mList.get(0).getAlbum()
											.setLocal_sound_url(voice_file);

								}
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
					}

				}

				String msgJson = db.getPhotoInfoMsg(userid,
						(new StringBuilder(String.valueOf(albumid))).toString());

				if (msgJson != null) {
					cacheMessageVO = gson.fromJson(msgJson,
							PhotoForSingleVO.class);
					if (cacheMessageVO != null
							&& cacheMessageVO.getMessageList() != null) {

						// floor starts from the cached total, and the cached comments are appended
						// after the cached photos.
						floor = cacheMessageVO.getTotal();
						mList.addAll(cacheMessageVO.getMessageList());
					}
				}
			}
		}

		// The adapter receives the same list instance, so later changes to mList show after
		// notifyDataSetChanged without handing over a new list.
		mAdapter = new PhotoInfoAdapterForAlbum(this, mList, playerUtil,
				mPicFetcher);

		// The footer is added before setAdapter, which older platform versions require for
		// ListView footers; it stays until PostMessageThread finds no further comments.
		addListFooterLoad(listview);
		listview.setAdapter(mAdapter);
		// This activity is the scroll listener: reaching the end pages in more comments, and
		// flinging pauses image loading.
		listview.setOnScrollListener(this);
		return_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PhotoInfoActivityForAlbum.this.finish();
			}
		});

		prompt_linear = (FrameLayout) findViewById(R.id.prompt_linear);
		prompt_txt = (TextView) findViewById(R.id.prompt_txt);

	}

	/**
	 * Sizes the input bar from the back-button height, with the inner controls 20 smaller, and
	 * installs default listeners that treat Enter and finished recordings as edits to the album
	 * description. initRecordClick later replaces both listeners for the mode passed to it.
	 */
	private void initRecord() {
		description_linear = (LinearLayout) findViewById(R.id.description_linear);
		description_linear.getLayoutParams().height = LayoutParamUtils
				.getBackBtnHeight();

		recordorDescBtnLayout = (LinearLayout) findViewById(R.id.descriptionModeLayout);
		recordorDescBtnLayout.getLayoutParams().height = LayoutParamUtils
				.getBackBtnHeight() - 20;
		recordorDescBtnLayout.getLayoutParams().width = LayoutParamUtils
				.getBackBtnHeight() - 20;
		descriptionModeImg = (ImageView) findViewById(R.id.descriptionModeImg);

		recordorDescTxtLayout = (LinearLayout) findViewById(R.id.recordorDescTxtLayout);
		recordorDescTxtLayout.getLayoutParams().height = LayoutParamUtils
				.getBackBtnHeight() - 20;

		singleBtn = (CustomCheckBoxForSingle) findViewById(R.id.singleBtn);

		descriptionBtn = (TextView) findViewById(R.id.descriptionBtn);

		edittxt = (EditText) findViewById(R.id.edittxt);
		edittxt.getLayoutParams().height = LayoutParamUtils.getBackBtnHeight() - 20;

		edittxt.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Enter on key down saves the typed text as the album description and clears any
				// pending voice file; returning true consumes the key.
				if (KeyEvent.KEYCODE_ENTER == keyCode
						&& event.getAction() == KeyEvent.ACTION_DOWN) {
					voice_file = "";
					content = edittxt.getText().toString();
					voice_length = 0;
					new postSoundMadeThread().start();
					frame_sound.setVisibility(View.GONE);
					return true;
				}
				return false;
			}
		});

		frame_sound = (FrameLayout) findViewById(R.id.frame_sound);
		frame_sound.setClickable(true);
		frame_sound.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Touch events go to recLinstener, which calls back with 0 when recording is
				// abandoned and 1 when a recording is finished; returning true keeps the gesture
				// coming to this view.
				recLinstener.listener(event,
						new RecordPopuListenerForPhotoInfo.CallBack() {
							@Override
							public void onCallback(int reslutvo) {
								switch (reslutvo) {
								case 0:
									frame_sound.setVisibility(View.GONE);
									break;
								case 1:
									try {
										// Progress dialog 1 stays up until postSoundMadeThread
										// removes it; a failure to show it is ignored.
										showDialog(1);
									} catch (Exception e) {

									}
									// The recording becomes the description: path and duration
									// come from recLinstener, and the text is cleared.
									voice_file = recLinstener.getmVoiceNamePath();
									content = "";
									voice_length = recLinstener
											.getmVoiceTimeLen();
									new postSoundMadeThread().start();
									frame_sound.setVisibility(View.GONE);
									break;
								}
							}
						});

				return true;
			}

		});

		editlinear = (LinearLayout) findViewById(R.id.editlinear);

		recordView = (CustomRecordView) findViewById(R.id.recordView);

		// Created after the listeners above, which only use it once a touch arrives; it receives
		// the views it switches between text and voice input.
		recLinstener = new RecordPopuListenerForPhotoInfo(
				PhotoInfoActivityForAlbum.this, descriptionModeImg,
				recordorDescTxtLayout, descriptionBtn, recordorDescBtnLayout,
				recordView, editlinear, edittxt);

	}

	/**
	 * 0 hides the text/voice mode button and 1 shows it; other values change nothing.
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
	 * Keeps isSingle and the checkbox in step; does nothing while singleBtn is still null.
	 */
	public void setPrivateMessageBox(boolean b) {
		if (singleBtn != null) {
			if (b) {
				isSingle = 1;
				singleBtn.setCheck(true);
			} else {
				singleBtn.setCheck(false);
				isSingle = 0;
			}
		}
	}

	/*
	 * 根据type决定属性
	 */
	public void initRecordClick(int state, boolean isSound, final int position) {
		// Stores the mode for the new listeners: 0 edits the album description with the private
		// toggle hidden, 1 posts a comment, 2 replies to the row at position. For modes 1 and 2
		// the voice button appears only when isSound is true.
		theState = state;
		switch (theState) {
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
			if (isSound) {
				recordorDescBtnState(1);
			} else {
				recordorDescBtnState(0);
			}
			break;
		}

		// Replaces the key listener from initRecord, so the latest call decides what Enter does;
		// theState is read when the key arrives, not captured here.
		edittxt.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (KeyEvent.KEYCODE_ENTER == keyCode
						&& event.getAction() == KeyEvent.ACTION_DOWN) {
					switch (theState) {

					case 0:
						voice_file = "";
						content = edittxt.getText().toString();
						voice_length = 0;
						mAdapter.cleanKeyBoard();
						new postSoundMadeThread().start();
						break;

					case 1:

						// 发送留言
						content = edittxt.getText().toString();
						// New comments must be non-empty and must not repeat one of the user's
						// earlier comments; unlike replies, they are not passed through
						// isNotTooFast.
						if (!TextUtils.isEmpty(content)
								&& isNewMessage(content)) {

							// floor counts public comments only.
							if (isSingle == 0)
								floor++;
							Calendar calendar = Calendar.getInstance();
							// create_date is kept in seconds, the unit isNotTooFast compares
							// against. For example, 1,700,000,000,123 ms is stored as
							// 1,700,000,000.
							long unixTimes = calendar.getTimeInMillis() / 1000;

							// The comment is shown at once as a local row at the top of the
							// comments and then sent in the background; if the send fails, the row
							// stays in the list.
							NewPhotoMessageVO mMessage = new NewPhotoMessageVO();
							mMessage.setCommentUser(Global.userInfo);
							mMessage.setCommentUserId(Integer
									.parseInt(Global.userInfo.id));
							mMessage.setContent(content);
							mMessage.setCreate_date(unixTimes);
							mMessage.setPhotoState("1");
							mMessage.setState("review");

							mMessage.setPri_review(isSingle);

							mList.add(PhotoNum, mMessage);

							mAdapter.notifyDataSetChanged();

							// The uuid ties this send to its entry in the unsent-comment cache;
							// PostToMsgThread removes that entry after a successful response.
							String uuid = TimeUtil.getUUID();
							new PostToMsgThread(SEND_MSG, uuid).start();
						}
						break;
					case 2:

						// 回复留言
						content = edittxt.getText().toString().trim();
						// Reply text is trimmed before the checks, while the comment branch above
						// uses it untrimmed; replies also pass the rate check.
						if (!TextUtils.isEmpty(content)
								&& isNewMessage(content)
								&& isNotTooFast()) {

							if (isSingle == 0)
								floor++;
							// The target user is stored on the adapter before the thread starts,
							// because PostToMsgThread reads report_msg_id as receiveuserid when it
							// runs.
							mAdapter.report_msg_id = mList.get(position)
									.getCommentUser().id;

							Calendar calendar = Calendar.getInstance();
							long unixTimes = calendar.getTimeInMillis() / 1000;

							NewPhotoMessageVO mMessage = new NewPhotoMessageVO();
							mMessage.setCommentUser(Global.userInfo);
							mMessage.setCommentUserId(Integer
									.parseInt(Global.userInfo.id));
							// Only the local row shows the reply prefix with the target's
							// nickname; the request sends content without it.
							mMessage.setContent("回复"
									+ mList.get(position).getCommentUser().nickname
									+ ":" + content);
							mMessage.setCreate_date(unixTimes);
							mMessage.setPri_review(isSingle);
							mMessage.setPhotoState("1");
							mMessage.setState("review");
							mList.add(PhotoNum, mMessage);

							mAdapter.notifyDataSetChanged();
							String uuid = TimeUtil.getUUID();
							new PostToMsgThread(REPORT_MSG, uuid).start();
						}
						break;

					}

					// Runs for every mode, including rejected input, so Enter always calls
					// cleanKeyBoard and hides the recording overlay.
					mAdapter.cleanKeyBoard();
					frame_sound.setVisibility(View.GONE);
					return true;
				}

				return false;
			}

		});

		// Replaces the touch listener from initRecord; for a finished recording, the branch taken
		// follows theState at callback time.
		frame_sound.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				recLinstener.listener(event,
						new RecordPopuListenerForPhotoInfo.CallBack() {
							@Override
							public void onCallback(int reslutvo) {
								switch (reslutvo) {
								case 0:
									mAdapter.cleanKeyBoard();
									frame_sound.setVisibility(View.GONE);
									break;
								case 1:
									try {
										showDialog(1);
									} catch (Exception e) {

									}
									switch (theState) {
									case 0:
										voice_file = recLinstener
												.getmVoiceNamePath();
										content = "";
										voice_length = recLinstener
												.getmVoiceTimeLen();
										new postSoundMadeThread().start();
										break;

									// Voice comments skip the duplicate and rate checks and are
									// kept only when a recording path came back.
									case 1:

										// 发送语音留言
										voice_file = recLinstener
												.getmVoiceNamePath();
										content = "";
										voice_length = recLinstener
												.getmVoiceTimeLen();

										if (!TextUtils.isEmpty(voice_file)) {
											if (isSingle == 0)
												floor++;
											Calendar calendar = Calendar
													.getInstance();
											long unixTimes = calendar
													.getTimeInMillis() / 1000;

											NewPhotoMessageVO mMessage = new NewPhotoMessageVO();
											mMessage.setCommentUser(Global.userInfo);
											mMessage.setCommentUserId(Integer
													.parseInt(Global.userInfo.id));
											mMessage.setContent(content);
											mMessage.setCreate_date(unixTimes);
											mMessage.setPhotoState("1");
											mMessage.setState("review");
											mMessage.setPri_review(isSingle);
											// The local row plays from the recorded file path and
											// duration; PostToSoundMsgThread uploads the same
											// file.
											mMessage.setSound_url(voice_file);
											mMessage.setSound_time(voice_length);
											mList.add(PhotoNum, mMessage);

											mAdapter.notifyDataSetChanged();

											String uuid = TimeUtil.getUUID();
											new PostToSoundMsgThread(SEND_MSG,
													uuid, voice_length,
													voice_file).start();

										}
										break;
									case 2:

										// 语音回复留言
										voice_file = recLinstener
												.getmVoiceNamePath();
										content = "";
										voice_length = recLinstener
												.getmVoiceTimeLen();
										// report_msg_id is set even when no recording path came
										// back.
										mAdapter.report_msg_id = mList.get(
												position).getCommentUser().id;

										if (!TextUtils.isEmpty(voice_file)) {
											if (isSingle == 0)
												floor++;
											Calendar calendar = Calendar
													.getInstance();
											long unixTimes = calendar
													.getTimeInMillis() / 1000;

											NewPhotoMessageVO mMessage = new NewPhotoMessageVO();
											mMessage.setCommentUser(Global.userInfo);
											mMessage.setCommentUserId(Integer
													.parseInt(Global.userInfo.id));
											// content is empty here, so a voice reply row reads as
											// the prefix, the nickname and a colon.
											mMessage.setContent("回复"
													+ mList.get(position)
															.getCommentUser().nickname
													+ ":" + content);
											mMessage.setCreate_date(unixTimes);
											mMessage.setPhotoState("1");
											mMessage.setState("review");
											mMessage.setPri_review(isSingle);
											mMessage.setSound_url(voice_file);
											mMessage.setSound_time(voice_length);
											mList.add(PhotoNum, mMessage);

											mAdapter.notifyDataSetChanged();

											String uuid = TimeUtil.getUUID();
											new PostToSoundMsgThread(
													REPORT_MSG, uuid,
													voice_length, voice_file)
													.start();
										}

										break;

									}

									frame_sound.setVisibility(View.GONE);
									break;

								}
							}
						});

				return true;
			}

		});

		// Toggling the checkbox flips isSingle and shows a toast saying whether private comments
		// are on; the value is read when the next comment is sent.
		singleBtn
				.setOnCheckedChangeListener(new CustomCheckBoxForSingle.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CustomCheckBoxForSingle buttonView,
							boolean isChecked) {
						if (isChecked) {
							isSingle = 1;
							PhotoInfoActivityForAlbum.this
									.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											Toast.makeText(
													PhotoInfoActivityForAlbum.this,
													"已开启私密留言 你的留言只有对方可见",
													Toast.LENGTH_SHORT).show();
										}
									});

						} else {
							isSingle = 0;
							PhotoInfoActivityForAlbum.this
									.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											Toast.makeText(
													PhotoInfoActivityForAlbum.this,
													"已关闭私密留言",
													Toast.LENGTH_SHORT).show();
										}
									});
						}
					}

				});

	}

	/*
	 * 判断重复发送
	 */
	public boolean isNewMessage(String msg) {
		// Returns false and shows a warning dialog when the current user already has a comment row
		// with exactly the same content. Only rows from PhotoNum onward are scanned, so photo rows
		// are ignored; with PhotoNum 3, rows 3 and up are compared. Each scanned row must carry a
		// commentUser.
		boolean nothasSame = true;
		for (int i = PhotoNum; i < mList.size(); i++) {
			if (Global.userInfo.id.equals(mList.get(i).getCommentUser().id)) {
				if (msg.equals(mList.get(i).getContent())) {
					nothasSame = false;
					break;
				}
			}
		}
		if (!nothasSame) {
			new AlertDialog.Builder(this)
					.setTitle("提示")
					.setMessage("不要发送重复内容哦！")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dialog.cancel();
								}
							}).show();
		}
		return nothasSame;
	}

	/*
	 * 判断连续发送
	 */
	public boolean isNotTooFast() {
		// Counts the current user's comments whose create_date, in seconds, is under 180 seconds
		// old; reaching 5 stops the scan, shows a dialog and returns false. Example: at time 1000,
		// dates 990, 950, 900, 870 and 830 are five recent rows, so the reply is blocked; with
		// only four it passes. Server and cached rows must also store seconds for this comparison
		// to hold.
		boolean notFast = true;
		int contentNum = 0;
		Calendar calendar = Calendar.getInstance();
		long unixTimes = calendar.getTimeInMillis() / 1000;
		for (int i = PhotoNum; i < mList.size(); i++) {
			if (Global.userInfo.id.equals(mList.get(i).getCommentUser().id)) {
				if ((unixTimes - mList.get(i).getCreate_date()) < 60 * 3)
					contentNum++;
			}
			if (contentNum == 5) {
				notFast = false;
				break;
			}
		}

		if (!notFast) {
			new AlertDialog.Builder(this)
					.setTitle("提示")
					.setMessage("您发表的评论太快了！稍微休息一下！")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dialog.cancel();
								}
							}).show();
		}

		return notFast;
	}

	/**
	 * Indeterminate progress dialog created for id 1 and taken down with removeDialog(1).
	 */
	ProgressDialog progressdialog;

	/**
	 * Only id 1 is handled, giving a cancelable indeterminate progress dialog; other ids return
	 * null.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		switch (id) {

		case 1:
			progressdialog = new ProgressDialog(this);
			progressdialog.setIndeterminate(true);
			progressdialog.setCancelable(true);
			return progressdialog;
		}
		return null;
	}

	/**
	 * 清除语音描述
	 */
	public void startClearSoundMadeThread() {
		new clearSoundMadeThread().start();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		return super.onTouchEvent(event);
	}

	// ---------------------------------------------
	// --------------菜单处理-----------------------
	private void showShareMenu(View view) {
		// The title and icon arrays are paired by index, and the icon's drawable id is the key
		// ClickByMenu switches on, so both arrays must keep the same length and order.
		final QuickAction quickAction = new QuickAction(view,
				LayoutParamUtils.getViewWidth(300));
		String[] title = { "分享到朋友圈", "发给微信好友", "分享到新浪微博", "分享到腾讯微博", "转发到Q空间",
				"转发到人人网"};
		final int[] picItem = { R.drawable.ico_popmenu_wxfriend,
				R.drawable.ico_popmenu_weixin, R.drawable.ico_popmenu_sina,
				R.drawable.ico_popmenu_tqq, R.drawable.ico_popmenu_qzone,
				R.drawable.ico_popmenu_renren};

		for (int i = 0; i < title.length; i++) {
			ActionItem actionItem = new ActionItem();
			actionItem.setTitle(title[i]);
			// Final copy of the index for the click listener; the anchor view reaches ClickByMenu
			// unchanged.
			final int x = i;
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

		// A non-empty reminder string becomes the menu title.
		if (!TextUtils.isEmpty(atFriendsName)) {
			// 菜单标题
			quickAction.setTitle(atFriendsName);
		}

		// 显示菜单
		quickAction.show();
	}

	/**
	 * Built the same way as the share menu, with five title and icon pairs.
	 */
	private void showMoreMenu(View view) {
		final QuickAction quickAction = new QuickAction(view,
				LayoutParamUtils.getViewWidth(300));
		String[] title = { "提醒好友", "照片位置", "保存到相册", "权限更改", "删除此照片" };
		final int[] picItem = { R.drawable.ico_popmenu_friend,
				R.drawable.ico_popmenu_location, R.drawable.ico_popmenu_save,
				R.drawable.ico_popmenu_locking, R.drawable.ico_popmenu_del };

		for (int i = 0; i < title.length; i++) {
			ActionItem actionItem = new ActionItem();
			actionItem.setTitle(title[i]);
			final int x = i;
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
			// 菜单标题
			quickAction.setTitle(atFriendsName);
		}

		// 显示菜单
		quickAction.show();
	}

	/**
	 * When the album's user id equals the current user, the owner's item set is shown; everyone
	 * else gets only the report item. The width is 150 dp converted with dip2px.
	 */
	private void showMenu(View view) {
		final QuickAction quickAction = new QuickAction(view,
				PhotoInfoActivityForAlbum.this.dip2px(PhotoInfoActivityForAlbum.this, 150));
		String[] title;
		final int[] picItem;
		if (mList != null && mList.get(0).getAlbum() != null
				&& mList.get(0).getAlbum().getUser() != null
				&& userid.equals(mList.get(0).getAlbum().getUser().id)) {
			title = new String[] { "转发到", "@提醒", "删除", "权限更改", "微信好友","微信朋友圈" };
			picItem = new int[] { R.drawable.ico_popmenu_shareto,
					R.drawable.ico_popmenu_friend, R.drawable.ico_popmenu_del,
					R.drawable.ico_popmenu_locking,
					R.drawable.ico_popmenu_weixin,R.drawable.ico_popmenu_wxfriend };
		} else {
			title = new String[] { "举报"};
			picItem = new int[] {R.drawable.ico_popmenu_report};
		}
		quickAction.setStyle(2);
		for (int i = 0; i < title.length; i++) {
			ActionItem actionItem = new ActionItem();
			actionItem.setTitle(title[i]);
			final int x = i;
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
			// 菜单标题
			quickAction.setTitle(atFriendsName);
		}

		// 显示菜单
		quickAction.show();
	}

	/*
	 * 菜单点击操作事件实现
	 */
	private void ClickByMenu(int select, View view) {
		// Dispatches on the menu icon's drawable id; intent is used only by the permission and
		// reminder branches.
		final Intent intent = new Intent();

		switch (select) {
		case R.drawable.ico_popmenu_del:
			DelPhoto();
			break;
		case R.drawable.ico_popmenu_report:
			mAdapter.clickForReportMessage();
			break;

		// 新浪微博
		case R.drawable.ico_popmenu_sina:
			// With a stored token key, opens CommunityActivity with the album id and cover
			// picture; otherwise offers to bind first. After binding, POST_WEIBO_STATE_INTERFACE
			// registers the token, and handler message 1 opens the same screen.
			if (Global.switchvo.sina_token_key != null
					&& !"".equals(Global.switchvo.sina_token_key)) {
				Intent intent1 = new Intent(PhotoInfoActivityForAlbum.this,
						CommunityActivity.class);
				intent1.putExtra("albumid", albumid);

				for (int i = 0; i < PhotoNum; i++) {
					if ((new StringBuilder(String.valueOf(mList.get(i).getId())))
							.toString().equals(
									(new StringBuilder(
											String.valueOf(mList.get(0)
													.getAlbum()
													.getCoverphotoid())))
											.toString())) {
						intent1.putExtra("pic_link", mList.get(i).getName("hl"));
						break;
					}
				}
				startActivity(intent1);
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("绑定");
				builder.setMessage("还未绑定新浪微博");
				builder.setPositiveButton("现在绑定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								if (!NetworkUtil
										.isNetworkAvailable(getApplicationContext())) {
									GlobalUtil.shortToast(
											PhotoInfoActivityForAlbum.this,
											"网络错误，请检查网络!");
								} else {
									// The second argument selects the service; across the
									// branches, 2 goes with type "sina", 4 with "zone", 3 with
									// "qq" and 1 with "renren".
									WeiboUtils.show(
											PhotoInfoActivityForAlbum.this,
											2,
											new WeiboUtils.WeiboCallBack() {
												@Override
												public void onCallback(
														TokenVO token) {
													// Only a callback with a token starts the binding
													// request; onError does nothing.
													if (token.token != null) {
														POST_WEIBO_STATE_INTERFACE interface1 = new POST_WEIBO_STATE_INTERFACE(
																token.token,
																token.token_secret,
																token.expires_in,
																String.valueOf(token.userId),
																"sina");
														interface1.start();
													}
												}

												@Override
												public void onError() {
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
			}
			break;

		// QQ空间
		case R.drawable.ico_popmenu_qzone:
			// Same flow; the token's openId and userinfo fill the secret and user slots of the
			// request.
			if (Global.switchvo.qzone_token_key != null
					&& !"".equals(Global.switchvo.qzone_token_key)) {
				Intent intent1 = new Intent(PhotoInfoActivityForAlbum.this,
						CommunityActivity.class);
				intent1.putExtra("albumid", albumid);

				for (int i = 0; i < PhotoNum; i++) {
					if ((new StringBuilder(String.valueOf(mList.get(i).getId())))
							.toString().equals(
									(new StringBuilder(
											String.valueOf(mList.get(0)
													.getAlbum()
													.getCoverphotoid())))
											.toString())) {
						intent1.putExtra("pic_link", mList.get(i).getName("hl"));
						break;
					}
				}

				startActivity(intent1);
			} else {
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
											PhotoInfoActivityForAlbum.this,
											"网络错误，请检查网络!");
								} else {
									WeiboUtils.show(
											PhotoInfoActivityForAlbum.this,
											4,
											new WeiboUtils.WeiboCallBack() {
												@Override
												public void onCallback(
														TokenVO token) {
													if (token.token != null) {
														POST_WEIBO_STATE_INTERFACE interface1 = new POST_WEIBO_STATE_INTERFACE(
																token.token,
																token.openId,
																token.expires_in,
																token.userinfo,
																"zone");
														interface1.start();
													}
												}

												@Override
												public void onError() {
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

			}
			break;

		// 腾讯
		case R.drawable.ico_popmenu_tqq:
			// Same flow; the user slot receives the account name.
			if (Global.switchvo.tencent_token_key != null
					&& !"".equals(Global.switchvo.tencent_token_key)) {
				Intent intent1 = new Intent(PhotoInfoActivityForAlbum.this,
						CommunityActivity.class);
				intent1.putExtra("albumid", albumid);

				for (int i = 0; i < PhotoNum; i++) {
					if ((new StringBuilder(String.valueOf(mList.get(i).getId())))
							.toString().equals(
									(new StringBuilder(
											String.valueOf(mList.get(0)
													.getAlbum()
													.getCoverphotoid())))
											.toString())) {
						intent1.putExtra("pic_link", mList.get(i).getName("hl"));
						break;
					}
				}
				startActivity(intent1);
			} else {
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
											PhotoInfoActivityForAlbum.this,
											"网络错误，请检查网络!");
								} else {
									WeiboUtils.show(
											PhotoInfoActivityForAlbum.this,
											3,
											new WeiboUtils.WeiboCallBack() {
												@Override
												public void onCallback(
														TokenVO token) {
													if (token.token != null) {
														POST_WEIBO_STATE_INTERFACE interface1 = new POST_WEIBO_STATE_INTERFACE(
																token.token,
																token.token_secret,
																token.expires_in,
																token.account.getName(),
																"qq");
														interface1.start();
													}
												}

												@Override
												public void onError() {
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

			}
			break;

		// 人人网
		case R.drawable.ico_popmenu_renren:
			// Same flow; empty strings fill the secret and user slots.
			if (Global.switchvo.renren_token_key != null
					&& !"".equals(Global.switchvo.renren_token_key)) {
				Intent intent1 = new Intent(PhotoInfoActivityForAlbum.this,
						CommunityActivity.class);
				intent1.putExtra("albumid", albumid);

				for (int i = 0; i < PhotoNum; i++) {
					if ((new StringBuilder(String.valueOf(mList.get(i).getId())))
							.toString().equals(
									(new StringBuilder(
											String.valueOf(mList.get(0)
													.getAlbum()
													.getCoverphotoid())))
											.toString())) {
						intent1.putExtra("pic_link", mList.get(i).getName("hl"));
						break;
					}
				}
				startActivity(intent1);
			} else {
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
											PhotoInfoActivityForAlbum.this,
											"网络错误，请检查网络!");
								} else {
									WeiboUtils.show(
											PhotoInfoActivityForAlbum.this,
											1,
											new WeiboUtils.WeiboCallBack() {
												@Override
												public void onCallback(
														TokenVO token) {
													if (token.token != null) {
														POST_WEIBO_STATE_INTERFACE interface1 = new POST_WEIBO_STATE_INTERFACE(
																token.token,
																"",
																token.expires_in,
																"",
																"renren");
														interface1.start();
													}
												}

												@Override
												public void onError() {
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
			}
			break;
		// 微信朋友圈
		case R.drawable.ico_popmenu_wxfriend:

			// Timeline sharing uses the first row's getName("b") image and starts even when that
			// URL is null; the statistics request is sent alongside it.
			String urls = null;
			if (mList.get(0) != null && mList.get(0).getName("b") != null) {
				urls = mList.get(0).getName("b");
			}

			// 统计微信使用
			new WEIXIN_STATISTICS_INTERFACE().start();

			new WeiXinLinkToRound(urls).start();
			break;
			
		// 微信好友
		case R.drawable.ico_popmenu_weixin:
			// Chat sharing needs the getName("b") URL; without it, neither the statistics nor the
			// share request is sent.
			String url = null;
			if (mList.get(0) != null && mList.get(0).getName("b") != null) {
				url = mList.get(0).getName("b");
			}

			if (url != null) {
				// 统计微信使用
				new WEIXIN_STATISTICS_INTERFACE().start();

				new WeiXinLinkThread(url).start();
			}

			break;

		// 权限更改
		case R.drawable.ico_popmenu_locking:

			// Opens the permission screen with the current type, friend flag and last selection;
			// its answer arrives in onActivityResult under request code 100.
			intent.setClass(this, SeeLimitsActivity.class);
			intent.putExtra("albumid", albumid);
			intent.putExtra("isAtFriend", atTheFriend);
			intent.putExtra("type", type);
			if (mFriendsForLimitsVO != null) {
				intent.putExtra("list", mFriendsForLimitsVO);
			}
			intent.putExtra("isPost", true);
			startActivityForResult(intent, 100);

			break;

		// Opens the contact picker for choosing users to invite; the chosen users return through
		// onActivityResult in the result extra.
		case R.drawable.ico_popmenu_friend:

			// 提醒好友
			intent.setClass(PhotoInfoActivityForAlbum.this,
					SelfContactActivity.class);
			intent.putExtra("type", 1);
			intent.putExtra("title", "选择要邀请的好友");
			intent.putExtra("checktips", true);
			intent.putExtra("contactSelect", true);
			startActivityForResult(intent, 100);

			break;
		}
	}

	/**
	 * Builds a transaction id from the prefix and the current milliseconds: "img" at 1700000000123
	 * gives img1700000000123, and null gives just the digits.
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: new StringBuilder(String.valueOf(type)).append(
						System.currentTimeMillis()).toString();
	}

	/**
	 * Downloads and decodes the image on the calling thread, so it runs from WeiXinToFriend, not
	 * the main thread. The thumbnail is a quarter of each side, so 800x600 becomes 200x150, and
	 * the full bitmap is recycled once the thumbnail exists. Any exception is printed and nothing
	 * is sent.
	 */
	public void sengImg(final String url) {
		if (isToWXMessage) {

			try {

				Bitmap bmp = BitmapFactory.decodeStream(new URL(url)
						.openStream());
				WXImageObject imgObj = new WXImageObject(bmp);

				WXMediaMessage msg = new WXMediaMessage();
				msg.mediaObject = imgObj;

				Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp,
						bmp.getWidth() / 4, bmp.getHeight() / 4, true);
				bmp.recycle();
				msg.thumbData = Util.bmpToByteArray(thumbBmp, true);

				SendMessageToWX.Req req = new SendMessageToWX.Req();
				req.transaction = buildTransaction("img");
				req.message = msg;
				// WXSceneSession sends to a single chat rather than to the timeline.
				req.scene = SendMessageToWX.Req.WXSceneSession;
				api.sendReq(req);
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("微信版本过低");
			builder.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							dialog.cancel();
						}
					});
			builder.create().show();
		}

	}

	/**
	 * Runs on WeiXinLinkThread. Sends a web page link to a chat, titled with the album title
	 * (default 分享), with a quarter-size thumbnail when the image decodes; the low-version dialog
	 * is posted to the main thread because this method runs on a worker.
	 */
	public void sendWebUrlToWeiXinFriend(String weburl, String imgurl) {
		if (isToWXMessage) {
			try {

				WXWebpageObject webpage = new WXWebpageObject(weburl);

				WXMediaMessage msg = new WXMediaMessage(webpage);
				msg.title = "分享";
				if (mList.get(0).getAlbum() != null
						&& mList.get(0).getAlbum().getTitle() != null)
					msg.title = mList.get(0).getAlbum().getTitle();
				msg.description = "";

				Bitmap bmp = BitmapFactory.decodeStream(new URL(imgurl)
						.openStream());

				if (bmp != null)
				msg.thumbData = Util.bmpToByteArray(
						Bitmap.createScaledBitmap(bmp, bmp.getWidth() / 4,
								bmp.getHeight() / 4, true), true);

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

		} else {
			runOnUiThread(new Runnable() {
				public void run() {
			AlertDialog.Builder builder = new AlertDialog.Builder(PhotoInfoActivityForAlbum.this);
			builder.setMessage("微信版本过低");
			builder.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							dialog.cancel();
						}
					});
			builder.create().show();
				}
			});
		}

	}

	/**
	 * 发送连接到微信朋友圈
	 * 
	 * @param weburl
	 * @param imgurl
	 */

	public void sendImageToWeiXinLinkFriendRound(String weburl, String imgurl) {
		// Link variant for the timeline: the album title goes into the description while the title
		// stays 分享. The thumbnail is a quarter of each side, and any exception is printed and the
		// share dropped.
		if (isToFriend) {
			try {

				WXWebpageObject webpage = new WXWebpageObject();
				webpage.webpageUrl = weburl;

				WXMediaMessage msg = new WXMediaMessage(webpage);
				msg.title = "分享";
				if (mList.get(0) != null && mList.get(0).getAlbum() != null
						&& mList.get(0).getAlbum().getTitle() != null)
					msg.description = mList.get(0).getAlbum().getTitle();

				Bitmap bmp = BitmapFactory.decodeStream(new URL(imgurl)
						.openStream());
				msg.thumbData = Util.bmpToByteArray(
						Bitmap.createScaledBitmap(bmp, bmp.getWidth() / 4,
								bmp.getHeight() / 4, true), true);

				SendMessageToWX.Req req = new SendMessageToWX.Req();
				req.transaction = buildTransaction("webpage");
				req.message = msg;
				req.scene = SendMessageToWX.Req.WXSceneTimeline;
				api.sendReq(req);

			} catch (Exception e) {
				e.printStackTrace();
			}

		} else {
			runOnUiThread(new Runnable() {
				public void run() {
			AlertDialog.Builder builder = new AlertDialog.Builder(PhotoInfoActivityForAlbum.this);
			builder.setMessage("微信版本过低");
			builder.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							dialog.cancel();
						}
					});
			builder.create().show();
				}
			});
		}
	}

	/**
	 * Image variant for the timeline: the image is referenced by its URL, and a fixed 150 by 150
	 * thumbnail is downloaded and scaled from the same URL.
	 */
	public void sendImageToWeiXinPicFriendRound(String url) {
		if (isToFriend) {

			try {

				WXImageObject imgObj = new WXImageObject();
				imgObj.imageUrl = url;

				WXMediaMessage msg = new WXMediaMessage();
				msg.mediaObject = imgObj;
				Bitmap bmp = BitmapFactory.decodeStream(new URL(url)
						.openStream());
				msg.thumbData = Util.bmpToByteArray(Bitmap.createScaledBitmap(
						bmp, 150, 150, true), true);

				final SendMessageToWX.Req req = new SendMessageToWX.Req();
				req.transaction = buildTransaction("img");
				req.message = msg;
				req.scene = SendMessageToWX.Req.WXSceneTimeline;
				api.sendReq(req);

			} catch (Exception e) {
				e.printStackTrace();
			}

		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("微信版本过低");
			builder.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							dialog.cancel();
						}
					});
			builder.create().show();
		}
	}

	/**
	 * The confirmation title shows the photo count, PhotoNum. Confirming starts DelPhotoThread and
	 * finishes the activity at once, so the deletion carries on after the screen closes.
	 */
	private void DelPhoto() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("将要删除" + PhotoNum + "张照片");
		builder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						new DelPhotoThread().start();
						dialog.cancel();
						finish();
						GlobalUtil.shortToast(PhotoInfoActivityForAlbum.this,
								"删除中...");
					}
				});

		builder.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.cancel();
					}
				});

		builder.create().show();
	}

	/*
	 * 微博菜单处理
	 */
	private void SecondMenu(View view) {
		// Menu of the four services only, with items paired by index to drawable ids and
		// dispatched to ClickToWeibo.
		final QuickAction quickAction = new QuickAction(view,
				PhotoInfoActivityForAlbum.this.dip2px(PhotoInfoActivityForAlbum.this, 150));
		String[] title;
		title = new String[] { "新浪微博", "腾讯微博", "Q空间", "人人网"};
		final int[] picItem = { R.drawable.ico_popmenu_sina,
				R.drawable.ico_popmenu_tqq, R.drawable.ico_popmenu_qzone, R.drawable.ico_popmenu_renren};

		quickAction.setStyle(2);
		for (int i = 0; i < title.length; i++) {
			ActionItem actionItem = new ActionItem();
			actionItem.setTitle(title[i]);
			final int x = i;
			actionItem.setIcon(getResources().getDrawable(picItem[i]));
			actionItem.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					ClickToWeibo(picItem[x]);
					quickAction.dismiss();
				}
			});
			quickAction.addActionItem(actionItem);
		}
		quickAction.show();
	}

	/**
	 * Repeats the four service branches of ClickByMenu, with the same binding flow and service
	 * codes.
	 */
	private void ClickToWeibo(int select) {
		switch (select) {

		// 新浪微博
		case R.drawable.ico_popmenu_sina:
			if (Global.switchvo.sina_token_key != null
					&& !"".equals(Global.switchvo.sina_token_key)) {
				Intent intent = new Intent(PhotoInfoActivityForAlbum.this,
						CommunityActivity.class);
				intent.putExtra("albumid", albumid);

				for (int i = 0; i < PhotoNum; i++) {
					if ((new StringBuilder(String.valueOf(mList.get(i).getId())))
							.toString().equals(
									(new StringBuilder(
											String.valueOf(mList.get(0)
													.getAlbum()
													.getCoverphotoid())))
											.toString())) {
						intent.putExtra("pic_link", mList.get(i).getName("hl"));
						break;
					}
				}

				startActivity(intent);
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("绑定");
				builder.setMessage("还未绑定新浪微博");
				builder.setPositiveButton("现在绑定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								if (!NetworkUtil
										.isNetworkAvailable(getApplicationContext())) {
									GlobalUtil.shortToast(
											PhotoInfoActivityForAlbum.this,
											"网络错误，请检查网络!");
								} else {
									WeiboUtils.show(
											PhotoInfoActivityForAlbum.this,
											2,
											new WeiboUtils.WeiboCallBack() {
												@Override
												public void onCallback(
														TokenVO token) {
													if (token.token != null) {
														POST_WEIBO_STATE_INTERFACE interface1 = new POST_WEIBO_STATE_INTERFACE(
																token.token,
																token.token_secret,
																token.expires_in,
																String.valueOf(token.userId),
																"sina");
														interface1.start();
													}
												}

												@Override
												public void onError() {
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
			}
			break;

		// QQ空间
		case R.drawable.ico_popmenu_qzone:

			if (Global.switchvo.qzone_token_key != null
					&& !"".equals(Global.switchvo.qzone_token_key)) {
				Intent intent = new Intent(PhotoInfoActivityForAlbum.this,
						CommunityActivity.class);
				intent.putExtra("albumid", albumid);

				for (int i = 0; i < PhotoNum; i++) {
					if ((new StringBuilder(String.valueOf(mList.get(i).getId())))
							.toString().equals(
									(new StringBuilder(
											String.valueOf(mList.get(0)
													.getAlbum()
													.getCoverphotoid())))
											.toString())) {
						intent.putExtra("pic_link", mList.get(i).getName("hl"));
						break;
					}
				}

				startActivity(intent);
			} else {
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
											PhotoInfoActivityForAlbum.this,
											"网络错误，请检查网络!");
								} else {
									WeiboUtils.show(
											PhotoInfoActivityForAlbum.this,
											4,
											new WeiboUtils.WeiboCallBack() {
												@Override
												public void onCallback(
														TokenVO token) {
													if (token.token != null) {
														POST_WEIBO_STATE_INTERFACE interface1 = new POST_WEIBO_STATE_INTERFACE(
																token.token,
																token.openId,
																token.expires_in,
																token.userinfo,
																"zone");
														interface1.start();
													}
												}

												@Override
												public void onError() {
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
			}
			break;

		// 腾讯
		case R.drawable.ico_popmenu_tqq:
			if (Global.switchvo.tencent_token_key != null
					&& !"".equals(Global.switchvo.tencent_token_key)) {
				Intent intent = new Intent(PhotoInfoActivityForAlbum.this,
						CommunityActivity.class);
				intent.putExtra("albumid", albumid);

				for (int i = 0; i < PhotoNum; i++) {
					if ((new StringBuilder(String.valueOf(mList.get(i).getId())))
							.toString().equals(
									(new StringBuilder(
											String.valueOf(mList.get(0)
													.getAlbum()
													.getCoverphotoid())))
											.toString())) {
						intent.putExtra("pic_link", mList.get(i).getName("hl"));
						break;
					}
				}

				startActivity(intent);
				
			} else {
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
											PhotoInfoActivityForAlbum.this,
											"网络错误，请检查网络!");
								} else {
									WeiboUtils.show(
											PhotoInfoActivityForAlbum.this,
											3,
											new WeiboUtils.WeiboCallBack() {
												@Override
												public void onCallback(
														TokenVO token) {
													if (token.token != null) {
														POST_WEIBO_STATE_INTERFACE interface1 = new POST_WEIBO_STATE_INTERFACE(
																token.token,
																token.token_secret,
																token.expires_in,
																token.account.getName(),
																"qq");
														interface1.start();
													}
												}

												@Override
												public void onError() {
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
			}
			break;

		// 人人网
		case R.drawable.ico_popmenu_renren:
			if (Global.switchvo.renren_token_key != null
					&& !"".equals(Global.switchvo.renren_token_key)) {
				Intent intent = new Intent(PhotoInfoActivityForAlbum.this,
						CommunityActivity.class);
				intent.putExtra("albumid", albumid);

				for (int i = 0; i < PhotoNum; i++) {
					if ((new StringBuilder(String.valueOf(mList.get(i).getId())))
							.toString().equals(
									(new StringBuilder(
											String.valueOf(mList.get(0)
													.getAlbum()
													.getCoverphotoid())))
											.toString())) {
						intent.putExtra("pic_link", mList.get(i).getName("hl"));
						break;
					}
				}

				startActivity(intent);
			} else {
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
											PhotoInfoActivityForAlbum.this,
											"网络错误，请检查网络!");
								} else {
									WeiboUtils.show(
											PhotoInfoActivityForAlbum.this,
											1,
											new WeiboUtils.WeiboCallBack() {
												@Override
												public void onCallback(
														TokenVO token) {
													if (token.token != null) {
														POST_WEIBO_STATE_INTERFACE interface1 = new POST_WEIBO_STATE_INTERFACE(
																token.token,
																"",
																token.expires_in,
																"",
																"renren");
														interface1.start();
													}
												}

												@Override
												public void onError() {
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
			}
			break;
		}
	}

	// ----------------------------------------------
	// -----------获取数据部分----------------------
	private ImageFetcher mPicFetcher;

	/**
	 * The loading text becomes a selectable footer and stays until PostMessageThread finds no more
	 * comments.
	 */
	private void addListFooterLoad(ListView list) {

		mInflater = LayoutInflater.from(PhotoInfoActivityForAlbum.this);
		load_layout = (TextView) mInflater.inflate(R.layout.loading_text, null);
		load_layout.setVisibility(View.VISIBLE);
		list.addFooterView(load_layout, null, true);
	}

	private void initList() {

		// Starts the network load; the cached rows from drawLayout stay visible until it posts its
		// results.
		new postPhotoThread().start();
	}

	/**
	 * One Gson instance is shared by the main thread and the worker threads; jsons keeps the last
	 * paging response.
	 */
	Gson gson = new Gson();
	String jsons = null;

	/**
	 * Worker thread that fetches the album's photos, caches the raw JSON and posts the swap into
	 * mList; when the album is viewable it then fetches the comments with the same parameters. If
	 * parsing fails or the response lacks photos or an album, nothing changes.
	 */
	class postPhotoThread extends Thread {
		@Override
		public void run() {

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("userid", userid)); // 用户id
			params.add(new BasicNameValuePair("albumid", (new StringBuilder(
					String.valueOf(albumid))).toString()));

			// This runs off the main thread. List changes here are posted to the handler, which
			// refreshes the adapter.
			String json = HttpFormUtil.postUrl("trendsPhotos", params, "get");

			final PhotoForSingleVO mPhotoInfoVO = gson.fromJson(json,
					PhotoForSingleVO.class);

			// All four conditions must hold; a failed request leaves the cached or placeholder
			// rows as they are.
			if (mPhotoInfoVO != null && mPhotoInfoVO.getPhotos() != null
					&& mPhotoInfoVO.getAlbum() != null && mList != null
					&& mList.size() > 0) {

				// 成功处理--------------------------

				// 写入组图缓存
				CacheManageDB db = new CacheManageDB(
						PhotoInfoActivityForAlbum.this);
				db.setPhotoInfoImageS(
						(new StringBuilder(String.valueOf(mPhotoInfoVO
								.getAlbum().getId()))).toString(),
						(new StringBuilder(String.valueOf(Global.userInfo.id)))
								.toString(), json);

				// On the main thread: drop the placeholder and the cached photo objects, insert
				// the fresh photos at index 0 so they come before any comment rows, and attach the
				// album to the new first row. PhotoNum changes here together with the list, so
				// scans always see a matching boundary.
				handler.post(new Runnable() {
					@Override
					public void run() {
						// 如果是空照片则删除 去除开始的
						if (cacheNullPhoto != null) {
							mList.remove(cacheNullPhoto);
						}

						// 移除旧的缓存照片
						if (cacheSinglePhoto != null
								&& cacheSinglePhoto.getPhotos() != null
								&& cacheSinglePhoto.getPhotos().size() > 0) {
							mList.removeAll(cacheSinglePhoto.getPhotos());
						}

						PhotoNum = mPhotoInfoVO.getPhotos().size();
						mList.addAll(0, mPhotoInfoVO.getPhotos());
						mList.get(0).setAlbum(mPhotoInfoVO.getAlbum());
						if (mAdapter != null)
							mAdapter.notifyDataSetChanged();
					}
				});
				if (mPhotoInfoVO.getAlbum() != null) {

					// 权限判断处理
					switch (mPhotoInfoVO.getAlbum().getValidatephoto()) {
					// validatephoto codes: -1 deleted, 0 viewable, 1 upload unfinished, 2 visible
					// to mutual friends only, 3 no access. Any other value leaves theValidatephoto
					// as it was.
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

					// Viewable: hide the prompt and show the list, then resolve the voice file and
					// load the comments.
					if (TextUtils.isEmpty(theValidatephoto)) {

						handler.post(new Runnable() {
							@Override
							public void run() {
								prompt_linear.setVisibility(View.GONE);
								// 成功刷新绘制列表
								if (listview != null)
									listview.setVisibility(View.VISIBLE);
							}
						});

						type = mPhotoInfoVO.getAlbum().getP_type();
						atFriendsName = mPhotoInfoVO.getAlbum()
								.getPhotoAlertStr();

						if (playerUtil != null) {
							try {
								// This local voice_file shadows the field, so the field used for
								// sending is left untouched.
								final String voice_file = playerUtil
										.getPlayVoiceUrl(mPhotoInfoVO.getAlbum()
												.getSound_url());
								handler.post(new Runnable() {
									@Override
									public void run() {
										if (!TextUtils.isEmpty(voice_file)
												&& mList != null
												&& mList.size() > 0) {
											mList.get(0)
													.getAlbum()
													.setLocal_sound_url(
															voice_file);
											handler.sendEmptyMessage(0);
										}
									}
								});
							} catch (Exception e) {
								e.printStackTrace();
							}

						}

						handler.sendEmptyMessage(0);

						// 留言部分处理
						String jsons = HttpFormUtil.postUrl("photomessages",
								params, "get");
						// The comment request reuses the userid and albumid parameters; the local
						// jsons above also shadows the field.
						final PhotoForSingleVO mMessageVO = gson.fromJson(jsons,
								PhotoForSingleVO.class);

						if (mMessageVO != null
								&& mMessageVO.getMessages() != null) {
							// A response with messages sets floor, replaces the comment cache and,
							// on the main thread, swaps the cached comment rows for the fresh
							// ones, appended after the photos.
							floor = mMessageVO.getTotal();

							CacheManageDB db_msg = new CacheManageDB(
									PhotoInfoActivityForAlbum.this);
							db_msg.setPhotoInfoMsg(
									userid,
									(new StringBuilder(String
											.valueOf(albumid))).toString(),
									jsons);

							handler.post(new Runnable() {
								@Override
								public void run() {
									if (cacheMessageVO != null
											&& cacheMessageVO.getMessages() != null
											&& cacheMessageVO.getMessages().size() > 0) {
										mList.removeAll(cacheMessageVO.getMessages());
									}

									mList.addAll(mMessageVO.getMessages());

									if (mAdapter != null)
										mAdapter.notifyDataSetChanged();
								}
							});

							// Paging is allowed again once the first page is in.
							postState = true;
						}

						// Two seconds later, shows the Enter-to-send tip if it has never been
						// shown.
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								if (checkIsShowTips()) {
									showEnterSendClickLikeTips();
								}
							}
						}, 2000);
					} else {
						// 权限绘制
						handler.post(new Runnable() {
							@Override
							public void run() {
								// Blocked album: the list is hidden and the prompt shows the
								// permission message.
								if (listview != null)
									listview.setVisibility(View.GONE);
								// 无权查看时显示提示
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
	 * Base handler holding only a weak reference to the activity; its handleMessage returns early
	 * once the activity has been collected.
	 */
	private static class MyHandler extends Handler {
		private final WeakReference<Activity> mActivity;

		public MyHandler(Activity activity) {
			mActivity = new WeakReference<Activity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			if (mActivity.get() == null) {
				return;
			}

		}

	}

	// --------结束处理摧毁释放-----------------
	@Override
	protected void onDestroy() {
		// Releases the voice player and closes the image cache opened in onCreate.
		super.onDestroy();
		if (playerUtil != null) {
			playerUtil.release();
		}

		if (listview != null) {
			listview = null;
		}
		mPicFetcher.closeCache();
		LogUtil.print("onDestroy", "组图 最终页释放");
	}

	@Override
	public void onResume() {
		// Image loading runs normally while resumed; onPause tells pending tasks to exit early and
		// flushes the cache to storage.
		super.onResume();
		mPicFetcher.setExitTasksEarly(false);

	}

	@Override
	public void onPause() {
		super.onPause();
		mPicFetcher.setExitTasksEarly(true);
		mPicFetcher.flushCache();
	}

	/**
	 * 根据手机的分辨率从 dp 的单位 转成为 px
	 */
	private int dip2px(Context context, float dpValue) {
		// Rounds to the nearest pixel: 150 dp at density 1.5 gives 225.5, then 225; at density 2.0
		// it gives 300.5, then 300.
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// When the last item is visible (the footer, while attached), one PostMessageThread loads
		// the next page, and postState blocks a second one until the first finishes. Image work
		// pauses during a fling and resumes in any other scroll state.
		if (view.getLastVisiblePosition() >= view.getCount() - 1) {
			if (postState) {
				postState = false;
				new PostMessageThread().start();
			}
		}
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
			mPicFetcher.setPauseWork(true);
		} else {
			mPicFetcher.setPauseWork(false);

		}

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// keyCode 4 is the back key. With the recording overlay hidden, the activity finishes with
		// result -1 (RESULT_OK); with the overlay shown, the first press only hides it. false is
		// returned for every key.
		if (keyCode == 4 && event.getRepeatCount() == 0) {
			if (frame_sound.getVisibility() == View.GONE) {
				setResult(-1);
				finish();
			} else {
				frame_sound.setVisibility(View.GONE);
			}
		}
		return false;
	}

	class PostMessageThread extends Thread {

		public void run() {
			// Pages comments by sending, as refreshTime, the create_date of whatever row is last
			// in mList.
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("userid", userid)); // 用户id
			params.add(new BasicNameValuePair("albumid", (new StringBuilder(
					String.valueOf(albumid))).toString()));
			params.add(new BasicNameValuePair("refreshTime", (new StringBuilder(
					String.valueOf(mList.get(mList.size() - 1).getCreate_date())))
					.toString()));
			jsons = HttpFormUtil.postUrl("photomessages", params, "get");
			final PhotoForSingleVO mMessageVO = gson.fromJson(jsons,
					PhotoForSingleVO.class);

			// A non-empty page is appended on the main thread, and paging is re-enabled there. An
			// empty or failed page leaves paging off and removes the footer, so scrolling makes no
			// further requests.
			if (mMessageVO != null && mMessageVO.getMessages() != null
					&& mMessageVO.getMessages().size() > 0) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						mList.addAll(mMessageVO.getMessages());
						if (mAdapter != null)
							mAdapter.notifyDataSetChanged();
						postState = true;
					}
				});
			} else {
				postState = false;
				// 没有更多留言 移除加载底栏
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

	// -----------更改描述---------------
	public class postSoundMadeThread extends Thread {
		@Override
		public void run() {

			// descriptionType picks which input wins: 0 discards the voice file, 1 discards the
			// text.
			if (descriptionType == 0) {
				voice_file = null;
			}

			if (descriptionType == 1) {
				content = "";
			}

			// With a voice file, the album's sound is replaced; otherwise the sound is cleared and
			// the text becomes the album title. Both branches dismiss progress dialog 1 and
			// refresh the list.
			if (!TextUtils.isEmpty(voice_file)) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						mList.get(0).getAlbum().setSound_time(voice_length);
						mList.get(0).getAlbum().setSound_url(voice_file);
						if (playerUtil != null)
							playerUtil.setPlayingPath(voice_file);
						try {
							removeDialog(1);
						} catch (Exception e) {

						}
						Toast.makeText(PhotoInfoActivityForAlbum.this,
								"修改语音描述成功！", Toast.LENGTH_SHORT).show();
						mAdapter.notifyDataSetChanged();

					}
				});

			} else {
				handler.post(new Runnable() {
					@Override
					public void run() {
						mList.get(0).getAlbum().setSound_url(null);
						mList.get(0).getAlbum().setSound_time(0);
						mList.get(0).getAlbum().setTitle(content);
						try {
							removeDialog(1);
						} catch (Exception e) {

						}
						Toast.makeText(PhotoInfoActivityForAlbum.this,
								"修改文字描述成功！", Toast.LENGTH_SHORT).show();
						edittxt.setText("");
						mAdapter.notifyDataSetChanged();
					}
				});
			}

			// The description is sent from this worker thread with the album id and uuid, apart
			// from the UI update posted above.
			CacheUtil.postDescription(content, voice_file, (new StringBuilder(
					String.valueOf(albumid))).toString(), mList.get(0)
					.getAlbum().getUuid(), true, voice_length);
		}
	}

	public class clearSoundMadeThread extends Thread {
		@Override
		public void run() {

			// Clears voice and text on the album and the pending input, then sends an empty
			// description with length 0.
			handler.post(new Runnable() {
				@Override
				public void run() {
					mList.get(0).getAlbum().setSound_url(null);
					mList.get(0).getAlbum().setSound_time(0);
					mList.get(0).getAlbum().setTitle("");
					voice_file = null;
					content = "";
					voice_length = 0;
					Toast.makeText(PhotoInfoActivityForAlbum.this, "删除语音描述成功！",
							Toast.LENGTH_SHORT).show();
					mAdapter.notifyDataSetChanged();
				}
			});
			CacheUtil.postDescription("", "", (new StringBuilder(String
					.valueOf(albumid))).toString(), mList.get(0).getAlbum()
					.getUuid(), true, 0);
		}
	}

	/*
	 * 绑定到微博
	 */
	private class POST_WEIBO_STATE_INTERFACE extends Thread {
		/**
		 * Token data for a newly bound service; type is one of sina, zone, qq or renren, as passed
		 * by the menu branches.
		 */
		private String token_key;
		private String type;
		private String token_secret;
		private String expires_in;
		private String userinfo;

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
			// Result "0" means success and sends handler message 1, which opens CommunityActivity;
			// anything else sends message 2.
			WeiboPostUtils.post(PhotoInfoActivityForAlbum.this, this.type,
					this.token_key, this.token_secret, this.expires_in,
					this.userinfo, new WeiboPostUtils.CallBack() {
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
	 * Runs sengImg off the main thread, since it downloads the image.
	 */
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
	 * Gets a share link for the album (photoid 0) from the weixinLink endpoint, then posts it to
	 * the timeline with url as the thumbnail source; with no link, nothing is shared.
	 */
	class WeiXinLinkToRound extends Thread {
		String url = null;

		public WeiXinLinkToRound(String url) {
			this.url = url;
		}

		@Override
		public void run() {
			Gson gson = new Gson();
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("userid", userid));
			params.add(new BasicNameValuePair("photoid", "0"));
			params.add(new BasicNameValuePair("albumid", (new StringBuilder(
					String.valueOf(albumid))).toString()));
			String jsons = HttpFormUtil.postUrl("weixinLink", params, "get");
			ResultVO resultvo = gson.fromJson(jsons, ResultVO.class);
			if (resultvo != null && resultvo.link != null) {
				sendImageToWeiXinLinkFriendRound(resultvo.link, url);
			}
		}

	}

	/**
	 * Runs the timeline image share off the main thread.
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

	/*
	 * 发送链接给微信好友
	 */
	class WeiXinLinkThread extends Thread {
		/**
		 * Same link request as WeiXinLinkToRound, but the link goes to a single chat, with url as
		 * the thumbnail source.
		 */
		private String url;

		public WeiXinLinkThread(String url) {
			this.url = url;
		}

		@Override
		public void run() {
			Gson gson = new Gson();
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("userid", userid));
			params.add(new BasicNameValuePair("photoid", "0"));
			params.add(new BasicNameValuePair("albumid", (new StringBuilder(
					String.valueOf(albumid))).toString()));
			String jsons = HttpFormUtil.postUrl("weixinLink", params, "get");
			ResultVO resultvo = gson.fromJson(jsons, ResultVO.class);
			if (resultvo != null && resultvo.link != null) {
				sendWebUrlToWeiXinFriend(resultvo.link, this.url);
			}
		}
	}

	/*
	 * 微信使用统计
	 */
	class WEIXIN_STATISTICS_INTERFACE extends Thread {

		/**
		 * Reports one WeChat share to the statistics endpoint; the response is ignored.
		 */
		@Override
		public void run() {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("id", "weixin"));
			params.add(new BasicNameValuePair("userid", userid));

			HttpFormUtil.postUrl("statistics", params, "get");

		}
	}

	/**
	 * Deletes the album through CacheUtil by uuid and id; it starts just before the activity
	 * finishes.
	 */
	class DelPhotoThread extends Thread {

		@Override
		public void run() {
			CacheUtil.DelPhoto(PhotoInfoActivityForAlbum.this,
					mList.get(0).getAlbum().getUuid(),
					(new StringBuilder(String.valueOf(albumid))).toString(),
					true);

		}

	}

	/**
	 * Sends the reminder list as JSON in paraList to albumShare. Result "0" saves the users as
	 * recent contacts and shows the success toast (message 3); any other or unparsable response
	 * shows the failure toast (message 4).
	 */
	class AtFriendsThread extends Thread {

		@Override
		public void run() {

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			Gson gson = new Gson();

			String json = gson.toJson(mAtAtFriendsVO);
			params.add(new BasicNameValuePair("userid", userid));
			params.add(new BasicNameValuePair("albumid", (new StringBuilder(
					String.valueOf(albumid))).toString()));
			params.add(new BasicNameValuePair("paraList", json));
			String jsons = HttpFormUtil.postUrl("albumShare", params, "get");

			ResultVO resultvo = new ResultVO();
			resultvo = gson.fromJson(jsons, ResultVO.class);

			if (resultvo != null && "0".equals(resultvo.getResult())) {
				CacheManageDB mCacheManageDB = new CacheManageDB(
						PhotoInfoActivityForAlbum.this);
				mCacheManageDB.addRecContactItem(mFriendsUsersVO.users);
				handler.sendEmptyMessage(3);
			} else
				handler.sendEmptyMessage(4);
		}
	}

	/**
	 * Sends a text comment or reply. content, isSingle and report_msg_id are read when the thread
	 * runs, not when it is created. A non-empty response other than Constants.signFailed counts as
	 * success and removes the uuid from the unsent-comment cache; on failure, nothing further
	 * happens.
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
			params.add(new BasicNameValuePair("pri_review", (new StringBuilder(
					String.valueOf(isSingle))).toString()));

			// The input field is cleared on the main thread before the request, whatever its
			// outcome.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					edittxt.setText("");
				}
			});

			String result;

			switch (select) {
			case SEND_MSG:
				params.add(new BasicNameValuePair("albumid", (new StringBuilder(
						String.valueOf(mList.get(0).getAlbum().getId())))
						.toString()));
				params.add(new BasicNameValuePair("reviewuserid",
						Global.userInfo.id));
				params.add(new BasicNameValuePair("content", content));
				params.add(new BasicNameValuePair("uuid", uuid));

				result = HttpFormUtil.postUrl("insertReview", params, "get");
				if (!TextUtils.isEmpty(result)
						&& !result.equals(Constants.signFailed)) {

					handler.sendEmptyMessage(3);

					// 发送成功 从未发送留言缓存中移除
					CacheUtil.removeReviewFromNoReviewDB(uuid,
							PhotoInfoActivityForAlbum.this);

				}
				break;
			// 回复
			case REPORT_MSG:
				params.add(new BasicNameValuePair("albumid", (new StringBuilder(
						String.valueOf(mList.get(0).getAlbum().getId())))
						.toString()));
				params.add(new BasicNameValuePair("content", content));
				params.add(new BasicNameValuePair("reviewuserid",
						Global.userInfo.id));
				params.add(new BasicNameValuePair("receiveuserid",
						mAdapter.report_msg_id));
				params.add(new BasicNameValuePair("uuid", uuid));

				result = HttpFormUtil.postUrl("revert", params, "get");
				if (!TextUtils.isEmpty(result)
						&& !result.equals(Constants.signFailed)) {

					// 发送成功 从未发送留言缓存中移除
					CacheUtil.removeReviewFromNoReviewDB(uuid,
							PhotoInfoActivityForAlbum.this);
					handler.sendEmptyMessage(3);

				}
				break;
			}

		}
	}

	private class PostToSoundMsgThread extends Thread {

		private int select, sound_length;
		private String uuid, sound_path;

		public PostToSoundMsgThread(int select, String uuid, int sound_length,
				String sound_path) {
			this.select = select;
			this.uuid = uuid;
			this.sound_length = sound_length;
			this.sound_path = sound_path;
		}

		@Override
		public void run() {
			// Uploads the recorded file through HttpFormUtil.uploadPhoto to reviewsound under the
			// field soundFile; commentUUID ties it to the local row, sound_time carries the
			// length, and replies add receiveuserid. Nothing is uploaded when the path is empty.
			Map<String, String> params = new HashMap<String, String>();
			params.put("userid", Global.userInfo.id);
			params.put("albumid", (new StringBuilder(
					String.valueOf(mList.get(0).getAlbum().getId()))).toString());
			params.put("commentUUID", uuid);
			params.put("pri_review", (new StringBuilder(String
					.valueOf(isSingle))).toString());
			params.put("sound_time",
					(new StringBuilder(String.valueOf(sound_length))).toString());

			// 回复时带上被回复人
			if (select != SEND_MSG) {
				params.put("receiveuserid", mAdapter.report_msg_id);
			}

			if (!TextUtils.isEmpty(sound_path)) {
				HttpFormUtil.uploadPhoto(new File(sound_path), params,
						"reviewsound", "soundFile", Global.userInfo.userid);
				removeDialog(1);
			}
		}
	}

	/*
	 * 是否需要显示回车发送提示
	 */
	public boolean checkIsShowTips() {
		// The tip is due while the tips_entersend flag in the historyaccount preferences is false
		// or absent.
		SharedPreferences shareHistory = this.getSharedPreferences(
				"historyaccount", 0);
		boolean isTips = shareHistory
				.getBoolean("tips_entersend", false);
		return !isTips;
	}

	public void showEnterSendClickLikeTips() {
		mInflater = LayoutInflater.from(this);
		View alertView = mInflater.inflate(R.layout.doublielike_alert_layout,
				null);
		Button ok_btn = (Button) alertView.findViewById(R.id.okBtn);
		ok_btn.getLayoutParams().width = LayoutParamUtils.getViewWidth(140);
		ok_btn.getLayoutParams().height = LayoutParamUtils.getViewHeight(70);
		ok_btn.invalidate();
		TextView tv = (TextView) alertView.findViewById(R.id.alertContent);

		tv.setText(R.string.entersend_alert_msg);
		// Skips the dialog when the activity is finishing. The flag is committed before the
		// dialog's content is set, so the tip appears at most once however it is dismissed.
		if (this == null || isFinishing()) {

		} else {
			final AlertDialog alertDialog = new AlertDialog.Builder(this)
					.show();
			SharedPreferences shareHistory = this.getSharedPreferences(
					"historyaccount", 0);
			SharedPreferences.Editor editor = shareHistory.edit();
			editor.putBoolean("tips_entersend", true);
			editor.commit();
			alertDialog.setContentView(alertView);

			ok_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					alertDialog.dismiss();

				}
			});
		}
	}

	@Override
	protected void onStart() {
		// registerReceiver here and unregisterReceiver in onStop must stay paired; unregistering a
		// receiver that was never registered throws.
		super.onStart();
		// 注册上传成功广播接收
		registerReceiver(ReceiverSuccessUpload, new IntentFilter(
				Constants.RECEIVER_UPLOADPHOTO_TO_HOME_SUCCESS));

	}

	@Override
	protected void onStop() {
		super.onStop();
		unregisterReceiver(ReceiverSuccessUpload);
		// The player is released on every stop, as well as in onDestroy.
		if (null != playerUtil) {
			// 释放资源.
			playerUtil.release();
		}
	}

	public BroadcastReceiver ReceiverSuccessUpload = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// When the finished upload's uuid matches this album's uuid, albumid is replaced with
			// the id carried in the broadcast, so later requests and cache keys use it. The
			// broadcast must carry a uuid string.
			if (intent != null && intent.getExtras() != null) {
				String uuid = intent.getExtras().getString("uuid");
				if (uuid.equals(mList.get(0).getAlbum().getUuid())) {
					albumid = intent.getExtras().getInt("albumid");
					LogUtil.print("接收组图片完成广播!   更新  单张  缓存 albumid 为 真实id");
				}
			}
		}
	};

}
