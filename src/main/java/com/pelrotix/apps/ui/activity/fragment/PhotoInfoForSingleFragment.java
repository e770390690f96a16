/*
 * Shows one photo and its comment thread, and lets the user edit the photo's description, post or
 * reply with text or voice, share the photo, and run owner or visitor actions. mList holds the
 * photo header at index 0 and comments after it, and mAdapter renders that list. drawLayout fills
 * the list from CacheManageDB first; postPhotoThread then fetches fresh data and swaps it in
 * through handler posts, so the list is only changed on the handler's thread. Worker threads do
 * all network and disk work and report back through handler messages: 0 refreshes the list, 1 and
 * 2 give the account-binding result, and 3 and 4 give the send result. The input bar behaves
 * according to theState, which initRecordClick sets.
 */
package com.pelrotix.apps.ui.activity.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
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
import com.pelrotix.apps.adapter.PhotoInfoFragmentAdapterForSingle;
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
import com.pelrotix.apps.ui.activity.CommunityActivity;
import com.pelrotix.apps.ui.activity.GDPhotoToMap;
import com.pelrotix.apps.ui.activity.MyPhotoHomeActivity;
import com.pelrotix.apps.ui.activity.PhotoToMap;
import com.pelrotix.apps.ui.activity.R;
import com.pelrotix.apps.ui.activity.SeeLimitsActivity;
import com.pelrotix.apps.ui.activity.SelfContactActivity;
import com.pelrotix.apps.ui.listener.RecordPopuListenerForPhotoInfo;
import com.pelrotix.apps.ui.view.ActionItem;
import com.pelrotix.apps.ui.view.CustomCheckBoxForSingle;
import com.pelrotix.apps.ui.view.CustomRecordView;
import com.pelrotix.apps.ui.view.QuickAction;
import com.pelrotix.apps.utils.GlobalUtil;
import com.pelrotix.apps.utils.GsonUtils;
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
 * Scroll callbacks let onScrollStateChanged load the next page of comments once the last row is
 * visible.
 */
public class PhotoInfoForSingleFragment extends Fragment implements AbsListView.OnScrollListener {
	/**
	 * Created and registered in onCreate; the WeChat send methods use it from worker threads.
	 */
	private IWXAPI api;
	/**
	 * Width and height in pixels of the square thumbnail sent with a timeline share.
	 */
	private static final int THUMB_SIZE = 150;
	private CustomCheckBoxForSingle singleBtn;
	private Button sendBtn;
	public ListView listview;
	private TextView load_layout;
	private String userid = null;
	/**
	 * Owner id of the shown photo, taken from cache or from the server; showMoreMenu compares it
	 * with the current user to choose the owner menu.
	 */
	private String otherid = null;
	/**
	 * Read from the launching intent; ReceiverSuccessUpload may later replace it with the id the
	 * upload broadcast carries.
	 */
	private String photoid = null;
	/**
	 * Text handed from the listeners to the posting threads; a thread reads the field when it
	 * runs, not when it was started.
	 */
	private String content;
	private Button shareBtn, moreBtn;
	/**
	 * Degrees; ClickByMenu scales them by 1E6 for the map screens.
	 */
	private double double_lat, double_lng;
	private Button return_btn;
	/**
	 * Gate for paging: true lets one PostMessageThread start, which clears it, and a non-empty
	 * page sets it again; after an empty page it stays false until postPhotoThread reloads.
	 */
	private boolean postState = true;
	private ContentResolver resolver = null;
	/**
	 * Comments shown from cache; postPhotoThread removes these entries before adding the fresh
	 * page.
	 */
	PhotoForSingleVO cacheMessageVO;
	/**
	 * Passed to SeeLimitsActivity as isAtFriend and set again from its result.
	 */
	private boolean atTheFriend = false;
	/**
	 * Permission type of the photo (p_type), sent to SeeLimitsActivity and written back into the
	 * header on return.
	 */
	private int type = 0;
	private FrameLayout prompt_linear;
	private FriendsUsersVO mFriendsForLimitsVO;
	/**
	 * Both set together in onCreate from the WeChat API level; each send method shows a version
	 * dialog when its flag is false.
	 */
	private boolean isToFriend = false, isToWXMessage = false;
	private TextView prompt_txt;
	/**
	 * 1 marks the next comment as private and 0 as public; only public comments raise floor, and
	 * the posting threads send this value as the privacy flag.
	 */
	private int isSingle = 0;
	private String atFriendsName = "";
	/**
	 * Prompt text for a photo that can't be shown, or null when it can.
	 */
	private String theValidatephoto = "";
	/**
	 * Result flag from the picker; when true, onActivityResult invites the permission list instead
	 * of the separate result list.
	 */
	private boolean atfriend = true;
	private FriendsUsersVO mFriendsUsersVO;
	private AtFriendsVO mAtAtFriendsVO;
	Uri uri;
	/**
	 * Last state given to initRecordClick; the key, touch and click listeners read it when the
	 * event fires, so they follow the latest mode.
	 */
	int theState;
	private MediaPlayerUtil playerUtil;
	private LayoutInflater mInflater;
	/**
	 * Path or URL of the current voice clip; text sends clear it and postSoundMadeThread nulls it
	 * for a text description.
	 */
	private String voice_file = null;
	private LinearLayout description_linear = null;
	/**
	 * Length of the current recording as recLinstener reports it; sent as sound_time.
	 */
	private int voice_length;
	public RecordPopuListenerForPhotoInfo recLinstener = null;
	private ImageView descriptionModeImg = null;
	private LinearLayout recordorDescTxtLayout = null;
	private TextView descriptionBtn = null;
	private LinearLayout recordorDescBtnLayout = null;
	private CustomRecordView recordView = null;
	public FrameLayout frame_sound = null;
	private EditText edittxt = null;
	public int descriptionType = 0;// 0表示文字描述 1表示语音描述
	public LinearLayout editlinear = null;
	/**
	 * Also used as handler code 0, which only calls notifyDataSetChanged.
	 */
	private final int SEND_MSG = 0;
	/**
	 * Only used as a select value for the posting threads; it is never sent to the handler.
	 */
	private final int REPORT_MSG = 2;
	/**
	 * Memory cache settings for thumbnails, sized in onCreate.
	 */
	private ImageCache.ImageCacheParams mCacheParams;
	private ImageFetcher mPicFetcher;
	/**
	 * Worker threads send codes 0 to 4 here and post Runnables to it; both run on the looper of
	 * the thread that built the fragment, and each changes the UI or mList.
	 */
	Handler handler = new MyHandler(getActivity()) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The handler is made before the fragment is attached, so MyHandler holds no activity;
			// a message that comes once the fragment is detached is dropped here.
			if (getActivity() == null) {
				return;
			}
			switch (msg.what) {
			case SEND_MSG:
				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				}
				break;
			case 1:// 绑定成功
				GlobalUtil.shortToast(getActivity(), "绑定成功!");
				Intent intent = new Intent(getActivity(), CommunityActivity.class);
				intent.putExtra("photoid", photoid);
				// Needs the header loaded: the "hl" name of the photo is handed to the next screen
				// as pic_link.
				intent.putExtra("pic_link", mList.get(0).getmPhotoVO().getPhoto().getName("hl"));
				startActivity(intent);
				break;
			case 2:// 绑定失败
				GlobalUtil.shortToast(getActivity(), "绑定失败!");
				break;
			case 3:// 发送成功
				GlobalUtil.shortToast(getActivity(), "发送成功!");
				break;
			case 4:// 发送失败
				GlobalUtil.shortToast(getActivity(), "发送失败!");
				break;
			}
		}
	};
	/**
	 * Comment count: set from the server total and raised by one for each public comment the user
	 * posts.
	 */
	public int floor;
	public PhotoInfoFragmentAdapterForSingle mAdapter;
	/**
	 * Index 0 is always the photo header; comments follow, and a new local comment is inserted at
	 * index 1 so it sits directly under the header.
	 */
	private List<NewPhotoMessageVO> mList;
	/**
	 * Body of the last page request, kept on the fragment.
	 */
	String jsons = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		api = WXAPIFactory.createWXAPI(getActivity(), "YOUR_WX_APP_ID", false);
		// getWXAppSupportAPI gives the API level of the installed WeChat; at or above the
		// threshold, both chat and timeline sharing are enabled.
		int wxSdkVersion = api.getWXAppSupportAPI();
		// 微信版本支持朋友圈分享
		if (wxSdkVersion >= 553779201) {
			isToFriend = true;
			isToWXMessage = true;
		} else {
			isToFriend = false;
			isToWXMessage = false;
		}
		// Needed so onCreateOptionsMenu is called for the refresh and home items.
		setHasOptionsMenu(true);
		api.registerApp("YOUR_WX_APP_ID");
		userid = Global.userInfo.userid;
		// The launching intent must carry extras with photoid; if getExtras() returns null, this
		// line throws.
		photoid = getActivity().getIntent().getExtras().getString("photoid");
		playerUtil = new MediaPlayerUtil();
		resolver = getActivity().getContentResolver();
		mInflater = LayoutInflater.from(getActivity());

		mCacheParams = new ImageCache.ImageCacheParams(getActivity(), "thumbs");
		// Caps the thumbnail memory cache at 10% of the memory the app may use.
		mCacheParams.setMemCacheSizePercent(getActivity(), 0.1f);
		mPicFetcher = new ImageFetcher(LvPhotoApplication.getAppContext(), 200);
		mPicFetcher.setLoadingImage(R.drawable.photoinfo_garyline);
		mPicFetcher.addImageCache(getFragmentManager(), mCacheParams);
		// Made before onCreateView so drawLayout can add the placeholder header.
		mList = new ArrayList<NewPhotoMessageVO>();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.photoinfo_layout_single, container, false);
		// Order matters: drawLayout builds mList and mAdapter from cache, initList then starts the
		// fetch that updates them, and initRecord sets up listeners that call mAdapter.
		drawLayout(v);
		initList();
		initRecord(v);
		return v;
	}

	/**
	 * Also used by the refresh menu item; each call starts another independent fetch thread.
	 */
	private void initList() {
		new postPhotoThread().start();
	}

	private void drawLayout(View v) {
		return_btn = (Button) v.findViewById(R.id.photosinfo_return_btn);
		shareBtn = (Button) v.findViewById(R.id.shareBtn);
		shareBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showShareMenu(v);
			}
		});
		moreBtn = (Button) v.findViewById(R.id.moreBtn);
		moreBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showMoreMenu(v);
			}
		});
		LinearLayout topLayout = (LinearLayout) v.findViewById(R.id.topLayout);
		topLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Posting to the UI thread scrolls to the header after the current click finishes.
				getActivity().runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (listview != null) {
							listview.setSelection(0);
						}

					}
				});

			}
		});
		listview = (ListView) v.findViewById(R.id.listview);

		// A blank header keeps index 0 present even with nothing cached, so later code that reads
		// mList.get(0) has a row to read.
		NewPhotoMessageVO mPhoto = new NewPhotoMessageVO();
		SinglePhotoInfoVO singlePhoto = new SinglePhotoInfoVO();
		mPhoto.setmPhotoVO(singlePhoto);
		mList.add(mPhoto);
		CacheManageDB db = new CacheManageDB(LvPhotoApplication.getAppContext());
		// Cached JSON is keyed by user and photo; null means nothing is cached, and the list then
		// shows only the blank header until postPhotoThread fills it.
		String cacheJson = db.getPhotoInfoImage(userid, photoid);
		if (cacheJson != null) {
			SinglePhotoInfoVO mSinglePhoto = GsonUtils.fromJson(cacheJson, SinglePhotoInfoVO.class);
			if (mSinglePhoto != null && mSinglePhoto.getPhoto() != null) {
				mList.get(0).setmPhotoVO(mSinglePhoto);
				otherid = mSinglePhoto.getPhoto().getUser().id;
				double_lat = mSinglePhoto.getPhoto().lat;
				double_lng = mSinglePhoto.getPhoto().lng;
				type = mSinglePhoto.getPhoto().getP_type();
				atFriendsName = mSinglePhoto.getPhoto().photoAlertStr;
				if (playerUtil != null) {
					try {
						voice_file = playerUtil.getPlayVoiceUrl(mSinglePhoto.getPhoto().getSound_url());
						// The clip path is written into the header on the handler's thread, after
						// this method returns.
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
					if (cacheMessageVO != null && cacheMessageVO.getMessages() != null) {
						// floor starts from the cached total, so the count shows before the
						// network answers.
						floor = cacheMessageVO.getTotal();
						mList.addAll(cacheMessageVO.getMessages());
					}
				}
			}
		}

		mAdapter = new PhotoInfoFragmentAdapterForSingle(PhotoInfoForSingleFragment.this, mList, playerUtil, mPicFetcher);
		// The footer is added before setAdapter, which ListView requires on older platform
		// versions.
		addListFooterLoad(listview);
		listview.setAdapter(mAdapter);
		listview.setOnScrollListener(PhotoInfoForSingleFragment.this);
		return_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		prompt_linear = (FrameLayout) v.findViewById(R.id.prompt_linear);
		prompt_txt = (TextView) v.findViewById(R.id.prompt_txt);
	}

	private void addListFooterLoad(final ListView list) {
		// Hidden until onScrollStateChanged starts a page load.
		load_layout = (TextView) mInflater.inflate(R.layout.loading_text, null);
		load_layout.setVisibility(View.GONE);
		list.addFooterView(load_layout, null, true);
	}

	private void initRecord(View v) {
		description_linear = (LinearLayout) v.findViewById(R.id.description_linear);
		// The input row takes its height from the back button, and its inner controls are 20 px
		// shorter.
		description_linear.getLayoutParams().height = LayoutParamUtils.getBackBtnHeight();
		recordorDescBtnLayout = (LinearLayout) v.findViewById(R.id.descriptionModeLayout);
		recordorDescBtnLayout.getLayoutParams().height = LayoutParamUtils.getBackBtnHeight() - 20;
		recordorDescBtnLayout.getLayoutParams().width = LayoutParamUtils.getBackBtnHeight() - 20;
		descriptionModeImg = (ImageView) v.findViewById(R.id.descriptionModeImg);
		recordorDescTxtLayout = (LinearLayout) v.findViewById(R.id.recordorDescTxtLayout);
		recordorDescTxtLayout.getLayoutParams().height = LayoutParamUtils.getBackBtnHeight() - 20;

		descriptionBtn = (TextView) v.findViewById(R.id.descriptionBtn);
		edittxt = (EditText) v.findViewById(R.id.edittxt);
		edittxt.getLayoutParams().height = LayoutParamUtils.getBackBtnHeight() - 20;
		frame_sound = (FrameLayout) v.findViewById(R.id.frame_sound);
		frame_sound.setClickable(true);
		editlinear = (LinearLayout) v.findViewById(R.id.editlinear);
		singleBtn = (CustomCheckBoxForSingle) v.findViewById(R.id.singleBtn);
		recordView = (CustomRecordView) v.findViewById(R.id.recordView);
		recLinstener = new RecordPopuListenerForPhotoInfo(getActivity(), descriptionModeImg, recordorDescTxtLayout, descriptionBtn, recordorDescBtnLayout,
				recordView, editlinear, edittxt);
		sendBtn = (Button) v.findViewById(R.id.sendBtn);
		// Starts in description mode (state 0), where the privacy box is hidden and the voice/text
		// toggle is shown.
		initRecordClick(0, true, 0);

	}

	/**
	 * 0 hides the voice/text toggle and 1 shows it; any other value leaves it as it is.
	 */
	public void recordorDescBtnState(int state) {
		switch (state) {
		case 0:// 不可见的状态
			recordorDescBtnLayout.setVisibility(View.GONE);
			break;
		case 1:// 可见的状态
			recordorDescBtnLayout.setVisibility(View.VISIBLE);
			break;
		}
	}

	/**
	 * state 0 edits the photo description, 1 posts a new comment and 2 replies to mList[position];
	 * isSound shows the voice toggle in states 1 and 2. Each call replaces the key, touch, check
	 * and click listeners, so a later call with a new position retargets replies.
	 */
	public void initRecordClick(final int state, boolean isSound, final int position) {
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
			if (isSound) {
				recordorDescBtnState(1);
			} else {
				recordorDescBtnState(0);
			}
			break;
		}
		edittxt.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean flag = false;
				// Only the key-down of Enter sends, so the matching key-up doesn't send twice;
				// returning true stops the Enter key from being handled anywhere else.
				if ((KeyEvent.KEYCODE_ENTER == keyCode) && event.getAction() == KeyEvent.ACTION_DOWN) {
					switch (theState) {
					case 0:
						// What is sent decides the kind of description, whatever the menu chose.
						descriptionType = 0;
						voice_file = "";
						content = edittxt.getText().toString();
						voice_length = 0;
						mAdapter.cleanKeyBoard();
						new postSoundMadeThread().start();
						break;
					case 1:
						content = edittxt.getText().toString();
						if (!TextUtils.isEmpty(content)) {
							// isNewMessage shows its own dialog, so this branch only has to stop.
							if (!isNewMessage(content)) {
								break;
							}
							if (isSingle == 0) {
								floor++;
							}
							// Seconds since the epoch, the unit isNotTooFast uses when it compares
							// with create_date.
							Calendar calendar = Calendar.getInstance();
							long unixTimes = calendar.getTimeInMillis() / 1000;
							NewPhotoMessageVO mMessage = new NewPhotoMessageVO();
							mMessage.setCommentUser(mList.get(0).getmPhotoVO().getUser());
							// parseInt throws NumberFormatException when the header user's id
							// isn't numeric.
							mMessage.setCommentUserId(Integer.parseInt(mList.get(0).getmPhotoVO().getUser().id));
							mMessage.setContent(content);
							mMessage.setCreate_date(unixTimes);
							mMessage.setPhotoState("1");
							mMessage.setState("review");
							mMessage.setPri_review(isSingle);
							// Shown at once as a local entry; PostToMsgThread sends it to the
							// server afterwards.
							mList.add(1, mMessage);
							mAdapter.notifyDataSetChanged();
							// The uuid links the local entry to the request, and PostToMsgThread
							// uses it to clear the unsent copy on success.
							String uuid = TimeUtil.getUUID();
							new PostToMsgThread(SEND_MSG, uuid).start();
						}
						break;
					case 2:
						// Replies are trimmed before the empty check, so input of only spaces
						// sends nothing; new comments in state 1 are not trimmed.
						content = edittxt.getText().toString().trim();
						if (!TextUtils.isEmpty(content)) {
							if (!isNewMessage(content)) {
								break;
							}
							if (!isNotTooFast())
								break;
							if (isSingle == 0) {
								floor++;
							}
							// Stored on the adapter because PostToMsgThread reads the reply target
							// from there when it runs.
							mAdapter.report_msg_id = mList.get(position).getCommentUser().id;
							Calendar calendar = Calendar.getInstance();
							long unixTimes = calendar.getTimeInMillis() / 1000;
							NewPhotoMessageVO mMessage = new NewPhotoMessageVO();
							mMessage.setCommentUser(mList.get(0).getmPhotoVO().getUser());
							mMessage.setCommentUserId(Integer.parseInt(mList.get(0).getmPhotoVO().getUser().id));
							// Only the local entry gets the reply prefix; the content field the
							// thread sends has no prefix.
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
						break;
					}
					// Runs in every state, even when the input was empty or the send was stopped.
					mAdapter.cleanKeyBoard();
					frame_sound.setVisibility(View.GONE);
					flag = true;
				}
				return flag;// 拦截回车
			}
		});

		frame_sound.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Every touch event goes to recLinstener; callback 0 cancels the input and
				// callback 1 means a recording finished and its path and length can be read.
				recLinstener.listener(event, new RecordPopuListenerForPhotoInfo.CallBack() {
					@Override
					public void onCallback(int reslutvo) {
						switch (reslutvo) {
						case 0:
							mAdapter.cleanKeyBoard();
							frame_sound.setVisibility(View.GONE);
							break;
						case 1:
							switch (theState) {
							case 0:// 修改语音描述
								// A recording made in state 0 becomes the photo's voice
								// description in place of the text.
								descriptionType = 1;
								voice_file = recLinstener.getmVoiceNamePath();
								content = "";
								voice_length = recLinstener.getmVoiceTimeLen();
								new postSoundMadeThread().start();
								break;
							case 1:// 发表主题留言
								voice_file = recLinstener.getmVoiceNamePath();
								content = "";
								voice_length = recLinstener.getmVoiceTimeLen();
								// An empty path means nothing was recorded, so no local entry is
								// added and nothing is sent.
								if (!TextUtils.isEmpty(voice_file)) {
									if (isSingle == 0) {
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
									new PostToSoundMsgThread(SEND_MSG, uuid, voice_length, voice_file).start();
								}
								break;
							case 2:// 回复主题留言
								voice_file = recLinstener.getmVoiceNamePath();
								content = "";
								voice_length = recLinstener.getmVoiceTimeLen();
								// The reply target is set before the path check, so it changes
								// even when nothing was recorded.
								mAdapter.report_msg_id = mList.get(position).getCommentUser().id;
								if (!TextUtils.isEmpty(voice_file)) {
									if (isSingle == 0) {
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
									// The voice thread takes the path and length as arguments, so
									// a later recording can't change what it uploads.
									new PostToSoundMsgThread(REPORT_MSG, uuid, voice_length, voice_file).start();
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

		singleBtn.setOnCheckedChangeListener(new CustomCheckBoxForSingle.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CustomCheckBoxForSingle buttonView, boolean isChecked) {
				// isSingle changes at once; the toasts go through runOnUiThread.
				if (isChecked) {
					LogUtil.print("isChecked!!!!");
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(getActivity(), "已开启私密留言 你的留言只有对方可见", Toast.LENGTH_SHORT).show();
						}
					});
					isSingle = 1;
				} else {
					LogUtil.print("no   Check!!!!!");
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(getActivity(), "已关闭私密留言", Toast.LENGTH_SHORT).show();
						}
					});
					isSingle = 0;
				}
			}
		});
		sendBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same branches as the Enter key, so a text send behaves the same way whichever
				// control started it.
				switch (theState) {
				case 0:
					descriptionType = 0;
					voice_file = "";
					content = edittxt.getText().toString();
					voice_length = 0;
					mAdapter.cleanKeyBoard();
					new postSoundMadeThread().start();
					break;
				case 1:
					content = edittxt.getText().toString();
					if (!TextUtils.isEmpty(content)) {
						if (!isNewMessage(content)) {
							break;
						}
						if (isSingle == 0) {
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
						mList.add(1, mMessage);
						mAdapter.notifyDataSetChanged();
						String uuid = TimeUtil.getUUID();
						new PostToMsgThread(SEND_MSG, uuid).start();
					}
					break;
				case 2:
					content = edittxt.getText().toString().trim();
					if (!TextUtils.isEmpty(content)) {
						if (!isNewMessage(content)) {
							break;
						}
						if (!isNotTooFast())
							break;
						if (isSingle == 0) {
							floor++;
						}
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
					break;
				}
				mAdapter.cleanKeyBoard();
				frame_sound.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Scans every comment after the header for one by the current user with exactly the same text;
	 * sending "hi" twice gives false on the second call and shows the duplicate dialog.
	 */
	public boolean isNewMessage(String msg) {
		boolean nothasSame = true;
		// Starts at 1 to skip the header row.
		for (int i = 1; i < mList.size(); i++) {
			if (Global.userInfo.id.equals(mList.get(i).getCommentUser().id) && msg.equals(mList.get(i).getContent())) {
				nothasSame = false;
				break;
			}
		}
		if (!nothasSame) {
			new AlertDialog.Builder(getActivity()).setTitle("提示").setMessage("不要发送重复内容哦！").setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.cancel();
				}
			}).show();
		}
		return nothasSame;
	}

	/**
	 * Counts the current user's comments made less than 180 seconds ago and returns false when the
	 * count reaches five. With now at 1000 s and own comments at 900, 950, 990, 995 and 999, all
	 * five fall inside the window, so the loop stops and the dialog shows; a comment at 800 (200 s
	 * old) would not count.
	 */
	public boolean isNotTooFast() {
		boolean notFast = true;
		int contentNum = 0;
		Calendar calendar = Calendar.getInstance();
		long unixTimes = calendar.getTimeInMillis() / 1000;
		for (int i = 1; i < mList.size(); i++) {
			if (Global.userInfo.id.equals(mList.get(i).getCommentUser().id)) {
				if (unixTimes - mList.get(i).getCreate_date() < 180) {
					contentNum++;
				}
			}
			// Checked after every row, so the scan stops as soon as the fifth recent comment is
			// found.
			if (contentNum == 5) {
				notFast = false;
				break;
			}
		}
		if (!notFast) {
			new AlertDialog.Builder(getActivity()).setTitle("提示").setMessage("您发表的评论太快了！稍微休息一下！").setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.cancel();
				}
			}).show();
		}
		return notFast;
	}

	/**
	 * Sends the invite list built in onActivityResult as JSON; result "0" stores the invited users
	 * as recent contacts and sends handler code 3, and any other result or an unparsable reply
	 * sends 4.
	 */
	class AtFriendsThread extends Thread {
		@Override
		public void run() {
			super.run();
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			String json = gson.toJson(mAtAtFriendsVO);
			params.add(new BasicNameValuePair("userid", userid));
			params.add(new BasicNameValuePair("paraList", json));
			String jsons = HttpFormUtil.postUrl("photoInvite", params, "get");
			ResultVO resultvo = new ResultVO();
			resultvo = gson.fromJson(jsons, ResultVO.class);
			if (resultvo != null && "0".equals(resultvo.getResult())) {
				CacheManageDB mCacheManageDB = new CacheManageDB(LvPhotoApplication.getAppContext());
				// Stores mFriendsUsersVO.users, the same list the invite entries were built from.
				mCacheManageDB.addRecContactItem(mFriendsUsersVO.users);
				handler.sendEmptyMessage(3);
			} else {// 失败
				handler.sendEmptyMessage(4);
			}

		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The player is also released in onStop; this covers the path where onDestroy comes
		// without a fresh start.
		if (playerUtil != null) {
			playerUtil.release();
		}
		if (listview != null) {
			listview = null;
		}
		LogUtil.print("onDestroy", "单张 最终页释放");
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// getCount includes the footer, so with 20 comments, a header and a footer (22 rows) this
		// fires once position 21 is visible.
		if ((view.getLastVisiblePosition() >= view.getCount() - 1)) {
			if (postState) {
				// Clearing postState before the thread starts keeps further scroll events from
				// starting a second load.
				load_layout.setVisibility(View.VISIBLE);
				postState = false;
				new PostMessageThread().start();
			}
		}
	}

	class PostMessageThread extends Thread {
		@Override
		public void run() {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("userid", userid));
			params.add(new BasicNameValuePair("photoid", photoid));
			// The last row's create_date goes to the server as refreshTime, so each page asks for
			// what comes after the oldest row shown.
			params.add(new BasicNameValuePair("refreshTime", mList.get(mList.size() - 1).getCreate_date() + ""));
			jsons = HttpFormUtil.postUrl("photomessages", params, "get");
			final PhotoForSingleVO mMessageVO = gson.fromJson(jsons, PhotoForSingleVO.class);
			if (mMessageVO != null && mMessageVO.getMessages() != null && mMessageVO.getMessages().size() > 0) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						// Appends on the handler's thread, then code 0 redraws, then paging is
						// enabled again.
						mList.addAll(mMessageVO.getMessages());
						handler.sendEmptyMessage(SEND_MSG);
						postState = true;
					}
				});
			} else {
				// An empty or failed page ends paging: the gate stays closed and the footer is
				// removed.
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

	@Override
	public void onStart() {
		super.onStart();
		// 注册监听
		getActivity().registerReceiver(ReceiverSuccessUpload, new IntentFilter(Constants.RECEIVER_UPLOADPHOTO_TO_HOME_SUCCESS));

	}

	@Override
	public void onStop() {
		super.onStop();
		getActivity().unregisterReceiver(ReceiverSuccessUpload);

		if (playerUtil != null) {
			playerUtil.release();
		}
	}

	public BroadcastReceiver ReceiverSuccessUpload = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null && intent.getExtras() != null) {
				try {
					String uuid = intent.getExtras().getString("uuid");
					// Matches the broadcast to this photo by the header's upload uuid; a missing
					// uuid extra throws on equals, which the catch below absorbs.
					if (mList != null && uuid.equals(mList.get(0).getmPhotoVO().getPhoto().getUuid())) {
						photoid = intent.getExtras().getString("photoid");
						LogUtil.print("接收单张照片完成广播!   更新  单张  缓存 photoid 为 真实id");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	/**
	 * Handles results from both pickers started with request 100, without checking requestCode;
	 * any non-null data is applied.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data != null) {

			mFriendsForLimitsVO = (FriendsUsersVO) data.getSerializableExtra("list");
			// getInt returns 0 when the extra is absent; that 0 is then written into the header's
			// p_type.
			type = data.getExtras().getInt("type");// 当前权限类型
			atfriend = data.getBooleanExtra("isAtFriend", false);// 是否可见好友传过来
			atTheFriend = data.getBooleanExtra("isAtFriend", false);
			if (mFriendsForLimitsVO != null && mFriendsForLimitsVO.getUsers() != null) {
				// Nicknames of the allowed users, in list order, for the header to show with the
				// permission count.
				String[] permissionStr = new String[mFriendsForLimitsVO.getUsers().size()];
				int i;
				for (i = 0; i < mFriendsForLimitsVO.getUsers().size(); i++) {
					permissionStr[i] = mFriendsForLimitsVO.getUsers().get(i).nickname;
				}
				mList.get(0).getmPhotoVO().getPhoto().setPermissionStr(permissionStr);
				mList.get(0).getmPhotoVO().getPhoto().setPermissionNum(mFriendsForLimitsVO.getUsers().size());
			}

			mList.get(0).getmPhotoVO().getPhoto().setP_type(type);
			mAdapter.notifyDataSetChanged();
			// When isAtFriend is true, the permission list replaces this result as the invite
			// list.
			mFriendsUsersVO = (FriendsUsersVO) data.getSerializableExtra("result");
			if (atfriend == true) {
				mFriendsUsersVO = mFriendsForLimitsVO;
			}
			mAtAtFriendsVO = new AtFriendsVO();
			mAtAtFriendsVO.inviteFriends = new ArrayList<AtUserVO>();
			if (mFriendsUsersVO != null && mFriendsUsersVO.users != null && mFriendsUsersVO.users.size() > 0) {
				int i;
				for (i = 0; i < mFriendsUsersVO.users.size(); i++) {
					AtUserVO mAtUserVO = new AtUserVO();
					// Address-book entries are sent by phone number with flag "1"; app users are
					// sent by friend id with flag "0".
					if (mFriendsUsersVO.users.get(i).isContact) {// 通讯录
						mAtUserVO.setUserid(userid);
						mAtUserVO.setFri_phone_num(mFriendsUsersVO.users.get(i).phone_num);
						mAtUserVO.setPhotoid(photoid);
						mAtUserVO.setFlag("1");
						mAtUserVO.setUsername(mFriendsUsersVO.users.get(i).getNickname());
						mAtAtFriendsVO.inviteFriends.add(i, mAtUserVO);
					} else {// 非通讯录
						mAtUserVO.setUserid(userid);
						mAtUserVO.setPhotoid(photoid);
						mAtUserVO.setFriid(mFriendsUsersVO.users.get(i).getId());
						mAtUserVO.setFlag("0");
						mAtAtFriendsVO.getInviteFriends().add(i, mAtUserVO);
					}
				}
				// The invite is posted only when at least one user was chosen.
				new AtFriendsThread().start();
			}
		}
	}

	/**
	 * True until showEnterSendClickLikeTips has stored tips_entersend as true.
	 */
	public boolean checkIsShowTips() {
		SharedPreferences share = LvPhotoApplication.getAppContext().getSharedPreferences("historyaccount", Context.MODE_PRIVATE);
		boolean isShow = !share.getBoolean("tips_entersend", false);
		return isShow;
	}

	/**
	 * Sets the flag as soon as the dialog is shown, so the tip appears once, however it is closed;
	 * nothing is shown while the activity is finishing.
	 */
	public void showEnterSendClickLikeTips() {
		View alertView = mInflater.inflate(R.layout.doublielike_alert_layout, null);
		Button ok_btn = (Button) alertView.findViewById(R.id.okBtn);
		ok_btn.getLayoutParams().width = LayoutParamUtils.getViewWidth(140);
		ok_btn.getLayoutParams().height = LayoutParamUtils.getViewHeight(70);
		ok_btn.invalidate();
		TextView alertContentTxt = (TextView) alertView.findViewById(R.id.alertContent);
		alertContentTxt.setText(R.string.entersend_alert_msg);
		if (!getActivity().isFinishing()) {
			final AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).show();
			SharedPreferences shareHistory = getActivity().getSharedPreferences("historyaccount", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = shareHistory.edit();
			editor.putBoolean("tips_entersend", true);
			editor.commit();
			// The custom view is set after show(), once the dialog window exists.
			alertDialog.setContentView(alertView);
			ok_btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					alertDialog.dismiss();
				}
			});
		}
	}

	/**
	 * Does nothing before initRecord has found the checkbox; otherwise it keeps isSingle and the
	 * checkbox in step.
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

	/**
	 * Back first closes an open input panel; only a second press, with the panel gone, returns
	 * RESULT_OK and finishes. Repeats of a held key are ignored, and the method always returns
	 * false.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (frame_sound.getVisibility() == View.GONE) {
				getActivity().setResult(Activity.RESULT_OK);
				getActivity().finish();
			} else {
				frame_sound.setVisibility(View.GONE);
			}
		}
		return false;
	}

	/**
	 * Used by showMoreMenu; showShareMenu declares its own local arrays with the same names.
	 */
	String[] title = null;
	int[] picItem = null;

	private void showShareMenu(final View view) {
		// The popup is 300 units wide, scaled by LayoutParamUtils.
		final QuickAction quickAction = new QuickAction(view, LayoutParamUtils.getViewWidth(300));
		String[] title = new String[] { "分享到朋友圈", "发给微信好友", "分享到新浪微博", "分享到腾讯微博", "转发到Q空间", "转发到人人网" };
		final int[] picItem = new int[] { R.drawable.ico_popmenu_wxfriend, R.drawable.ico_popmenu_weixin, R.drawable.ico_popmenu_sina, R.drawable.ico_popmenu_tqq,
				R.drawable.ico_popmenu_qzone, R.drawable.ico_popmenu_renren };
		for (int i = 0; i < title.length; i++) {
			ActionItem actionItem = new ActionItem();
			actionItem.setTitle(title[i]);
			// A final copy of i lets each click listener hand its own icon id to ClickByMenu.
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
		// The popup is titled with the names of the alerted friends when there are any.
		if (!TextUtils.isEmpty(atFriendsName)) {
			quickAction.setTitle(atFriendsName);
		}
		quickAction.show();
	}

	private void showMoreMenu(final View view) {
		final QuickAction quickAction = new QuickAction(view, LayoutParamUtils.getViewWidth(300));
		// Before the owner id is known, otherid is null, so the visitor menu is shown.
		if (Global.userInfo.userid.equals(otherid)) {
			title = new String[] { "提醒好友", "照片位置", "保存到相册", "权限更改", "删除此照片" };
			picItem = new int[] { R.drawable.ico_popmenu_friend, R.drawable.ico_popmenu_location, R.drawable.ico_popmenu_save, R.drawable.ico_popmenu_locking,
					R.drawable.ico_popmenu_del };
		} else {
			title = new String[] { "举报", "照片位置", "保存到相册" };
			picItem = new int[] { R.drawable.ico_popmenu_report, R.drawable.ico_popmenu_location, R.drawable.ico_popmenu_save };
		}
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
			quickAction.setTitle(atFriendsName);
		}
		quickAction.show();
	}

	/**
	 * Chooses the action by the icon resource id of the item clicked, so each icon has to stand
	 * for one action across both menus.
	 */
	private void ClickByMenu(int select, View view) {
		Intent intent = new Intent();
		switch (select) {
		case R.drawable.ico_popmenu_del:
			DelPhoto();
			break;
		case R.drawable.ico_popmenu_friend:
			intent.setClass(getActivity(), SelfContactActivity.class);
			intent.putExtra("type", 1);
			intent.putExtra("title", "选择要邀请的好友");
			intent.putExtra("checktips", true);
			intent.putExtra("contactSelect", true);
			// The chosen friends come back through onActivityResult, which builds the invites.
			startActivityForResult(intent, 100);
			break;
		case R.drawable.ico_popmenu_location:
			// The map screens take coordinates as degrees times one million, cut to an int:
			// 31.2304 becomes 31230400. A (0, 0) result is taken to mean the photo has no
			// location.
			int int_lat = (int) (double_lat * 1E6);
			int int_lng = (int) (double_lng * 1E6);
			intent.putExtra("lat", int_lat);
			intent.putExtra("lng", int_lng);
			intent.putExtra("userid", userid);
			intent.putExtra("photoid", photoid);
			try {
				// If the Maps library class can't be loaded, the thrown exception sends the user
				// to GDPhotoToMap instead.
				Class.forName("com.google.android.maps.MapActivity");
				intent.setClass(getActivity(), PhotoToMap.class);
				if (int_lat == 0 && int_lng == 0) {
					GlobalUtil.shortToast(getActivity(), getString(R.string.no_getPhoto_latlng));
					return;
				}
				startActivity(intent);
			} catch (Exception ex) {
				intent.setClass(getActivity(), GDPhotoToMap.class);
				if (int_lat == 0 && int_lng == 0) {
					GlobalUtil.shortToast(getActivity(), getString(R.string.no_getPhoto_latlng));
					return;
				}
				startActivity(intent);
			}

			break;
		case R.drawable.ico_popmenu_locking:
			intent.setClass(getActivity(), SeeLimitsActivity.class);
			intent.putExtra("photoid", photoid);
			intent.putExtra("isAtFriend", atTheFriend);
			intent.putExtra("type", type);
			intent.putExtra("isPost", true);
			startActivityForResult(intent, 100);
			break;
		case R.drawable.ico_popmenu_qzone:
			// Without a stored token, the user is offered a bind through WeiboUtils (kind 4); once
			// a token comes back, POST_WEIBO_STATE_INTERFACE saves it and handler code 1 opens the
			// share screen. With a token, the share screen opens at once.
			if (Global.switchvo.qzone_token_key == null || "".equals(Global.switchvo.qzone_token_key)) {
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setTitle("绑定");
				builder.setMessage("还未绑定QQ空间");
				builder.setPositiveButton("现在绑定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						if (NetworkUtil.isNetworkAvailable(getActivity())) {
							WeiboUtils.show(getActivity(), 4, new WeiboUtils.WeiboCallBack() {
								@Override
								public void onCallback(TokenVO token) {
									if (token.token != null) {
										new POST_WEIBO_STATE_INTERFACE(token.token, token.openId, token.expires_in, token.userinfo, "zone").start();
									}
								}

								@Override
								public void onError() {
								}
							});
						} else {
							GlobalUtil.shortToast(getActivity(), "网络错误，请检查网络!");
						}
					}
				});
				builder.setNegativeButton("下次再说", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.cancel();
					}
				});
				builder.create().show();
			} else {
				intent = new Intent(getActivity(), CommunityActivity.class);
				intent.putExtra("photoid", photoid);
				intent.putExtra("pic_link", mList.get(0).getmPhotoVO().getPhoto().getName("hl"));
				startActivity(intent);
			}
			break;
		case R.drawable.ico_popmenu_renren:
			// Same flow as above with kind 1; this service passes no secret or user info.
			if (Global.switchvo.renren_token_key == null || "".equals(Global.switchvo.renren_token_key)) {
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setTitle("绑定");
				builder.setMessage("还未绑定人人网");
				builder.setPositiveButton("现在绑定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						if (NetworkUtil.isNetworkAvailable(getActivity())) {
							WeiboUtils.show(getActivity(), 1, new WeiboUtils.WeiboCallBack() {
								@Override
								public void onCallback(TokenVO token) {
									if (token.token != null) {
										new POST_WEIBO_STATE_INTERFACE(token.token, "", token.expires_in, "", "renren").start();
									}
								}

								@Override
								public void onError() {
								}
							});
						} else {
							GlobalUtil.shortToast(getActivity(), "网络错误，请检查网络!");
						}
					}
				});
				builder.setNegativeButton("下次再说", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.cancel();
					}
				});
				builder.create().show();
			} else {
				intent = new Intent(getActivity(), CommunityActivity.class);
				intent.putExtra("photoid", photoid);
				intent.putExtra("pic_link", mList.get(0).getmPhotoVO().getPhoto().getName("hl"));
				startActivity(intent);
			}
			break;
		case R.drawable.ico_popmenu_report:
			// The adapter starts the flow for reporting the photo.
			mAdapter.clickForReportMessage();
			break;
		case R.drawable.ico_popmenu_save:
			if (mList.get(0).getmPhotoVO().getPhoto() != null) {
				new SavePhotoThread().start();
			} else {
				Toast toast = Toast.makeText(getActivity(), "对不起！保存失败！请检查网络或手机sdcard！", Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
			break;
		case R.drawable.ico_popmenu_sina:
			// Same bind-or-share flow, with kind 2; the numeric user id goes as user info.
			if (Global.switchvo.sina_token_key == null || "".equals(Global.switchvo.sina_token_key)) {
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setTitle("绑定");
				builder.setMessage("还未绑定新浪微博");
				builder.setPositiveButton("现在绑定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						if (NetworkUtil.isNetworkAvailable(getActivity())) {
							WeiboUtils.show(getActivity(), 2, new WeiboUtils.WeiboCallBack() {
								@Override
								public void onCallback(TokenVO token) {
									if (token.token != null) {
										new POST_WEIBO_STATE_INTERFACE(token.token, token.token_secret, token.expires_in, String.valueOf(token.userId), "sina")
												.start();
									}
								}

								@Override
								public void onError() {

								}
							});
						} else {
							GlobalUtil.shortToast(getActivity(), "网络错误，请检查网络!");
						}
					}
				});
				builder.setNegativeButton("下次再说", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.cancel();
					}
				});
				builder.create().show();
			} else {
				intent = new Intent(getActivity(), CommunityActivity.class);
				intent.putExtra("photoid", photoid);
				intent.putExtra("pic_link", mList.get(0).getmPhotoVO().getPhoto().getName("hl"));
				startActivity(intent);
			}
			break;
		case R.drawable.ico_popmenu_tqq:
			// Same bind-or-share flow, with kind 3; the account name goes as user info.
			if (Global.switchvo.tencent_token_key == null || "".equals(Global.switchvo.tencent_token_key)) {
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setTitle("绑定");
				builder.setMessage("还未绑定腾讯微博");
				builder.setPositiveButton("现在绑定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						if (NetworkUtil.isNetworkAvailable(getActivity())) {
							WeiboUtils.show(getActivity(), 3, new WeiboUtils.WeiboCallBack() {
								@Override
								public void onCallback(TokenVO token) {
									if (token.token != null) {
										new POST_WEIBO_STATE_INTERFACE(token.token, token.token_secret, token.expires_in, token.account.getName(), "qq")
												.start();
									}
								}

								@Override
								public void onError() {

								}
							});
						} else {
							GlobalUtil.shortToast(getActivity(), "网络错误，请检查网络!");
						}
					}
				});
				builder.setNegativeButton("下次再说", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.cancel();
					}
				});
				builder.create().show();
			} else {
				intent = new Intent(getActivity(), CommunityActivity.class);
				intent.putExtra("photoid", photoid);
				intent.putExtra("pic_link", mList.get(0).getmPhotoVO().getPhoto().getName("hl"));
				startActivity(intent);
			}
			break;
		case R.drawable.ico_popmenu_weixin:
			String url = null;
			// Shares the "b" image only when the header has one; with no URL, the tap does
			// nothing.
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
			if (mList.get(0) != null && mList.get(0).getmPhotoVO() != null && mList.get(0).getmPhotoVO().getPhoto() != null
					&& mList.get(0).getmPhotoVO().getPhoto().getName("b") != null) {
				urls = mList.get(0).getmPhotoVO().getPhoto().getName("b");
			}
			// Unlike the chat share, this one starts even when no URL was found.
			new WEIXIN_STATISTICS_INTERFACE().start();
			new WeiXinPicToRound(urls).start();
			break;
		}
	}

	/**
	 * Makes a transaction id by adding the current milliseconds to the type, so "img" at 1234 ms
	 * gives "img1234"; a null type gives just the digits.
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}

	/**
	 * function:发送图片给微信好友
	 */
	public void sengImg(String url) {
		if (isToWXMessage) {
			try {
				Bitmap bmp = BitmapFactory.decodeStream(new java.net.URL(url).openStream());
				WXImageObject imgObj = new WXImageObject(bmp);
				WXMediaMessage msg = new WXMediaMessage();
				msg.mediaObject = imgObj;
				Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, bmp.getWidth() / 4, bmp.getHeight() / 4, true);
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
		} else {
			// Called from a worker thread, so the dialog is posted to the handler.
			handler.post(new Runnable() {
				public void run() {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setMessage("微信版本过低");
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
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
	 * function:分享图片到微信朋友圈
	 */
	public void sendImageToWeiXinPicFriendRound(String url) {
		if (isToFriend) {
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
		} else {
			handler.post(new Runnable() {
				public void run() {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setMessage("微信版本过低");
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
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
	 * On confirm, starts the delete thread, returns the photoid to the caller as RESULT_OK and
	 * finishes without waiting for the delete.
	 */
	private void DelPhoto() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("确定要删除此照片吗？");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				new DelPhotoThread().start();
				dialog.cancel();
				Intent data = new Intent();
				data.putExtra("photoid", photoid);
				getActivity().setResult(Activity.RESULT_OK, data);
				getActivity().finish();
				GlobalUtil.shortToast(getActivity(), "删除中...");
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
			}
		});
		builder.create().show();
	}

	class DelPhotoThread extends Thread {
		@Override
		public void run() {
			// The header must carry a non-empty upload uuid for the delete to run; otherwise the
			// thread does nothing.
			if (mList != null && mList.get(0) != null && mList.get(0).getmPhotoVO() != null && mList.get(0).getmPhotoVO().getPhoto() != null
					&& !TextUtils.isEmpty(mList.get(0).getmPhotoVO().getPhoto().uuid)) {
				CacheUtil.DelPhoto(getActivity(), mList.get(0).getmPhotoVO().getPhoto().uuid, photoid, false);
			}
		}
	}

	/**
	 * Skips the base handling once the activity behind the weak reference is gone; the fragment's
	 * handler, made before it is attached, checks getActivity() itself.
	 */
	private static class MyHandler extends Handler {
		private final WeakReference<FragmentActivity> mActivity;

		public MyHandler(FragmentActivity activity) {
			mActivity = new WeakReference<FragmentActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			if (mActivity.get() == null) {
				return;
			}
		}
	}

	private void ClickToWeibo(int select) {

	}

	/**
	 * Downloads the full-size image and adds it to the system gallery. The title is the current
	 * milliseconds followed by the photo's create_date, so "1234" and "99" give "123499".
	 */
	class SavePhotoThread extends Thread {
		@Override
		public void run() {
			long time = System.currentTimeMillis();
			String times = String.valueOf(time);
			Bitmap save_bitmap = null;
			times = times + mList.get(0).getmPhotoVO().getPhoto().create_date;
			String url = mList.get(0).getmPhotoVO().getPhoto().getName();
			try {
				save_bitmap = BitmapFactory.decodeStream(new URL(url).openStream());
			} catch (MalformedURLException e1) {
				e1.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			// insertImage returns null when the insert does not succeed.
			String inserted = (save_bitmap != null) ? MediaStore.Images.Media.insertImage(resolver, save_bitmap, times, "this is a jdoe test description") : null;
			if (inserted != null) {
				// Keeps the URI of the new gallery entry on the fragment.
				uri = Uri.parse(inserted);
				handler.post(new Runnable() {
					@Override
					public void run() {
						Toast toast = Toast.makeText(getActivity(), "成功保存到本地相册", Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
				});
			} else {
				handler.post(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(getActivity(), "图片保存失败！", Toast.LENGTH_LONG).show();
					}
				});
			}
		}
	}

	/**
	 * Sends a token from the bind flow to WeiboPostUtils under the given service type; result "0"
	 * sends handler code 1 (open the share screen) and anything else sends code 2.
	 */
	private class POST_WEIBO_STATE_INTERFACE extends Thread {
		private String token_key;
		private String token_secret;
		private String expires_in;
		private String type;
		private String userinfo;

		public POST_WEIBO_STATE_INTERFACE(String token_key, String token_secret, String expires_in, String userinfo, String type) {
			this.token_key = token_key;
			this.token_secret = token_secret;
			this.expires_in = expires_in;
			this.type = type;
			this.userinfo = userinfo;
		}

		public void run() {
			WeiboPostUtils.post(getActivity(), type, token_key, token_secret, expires_in, userinfo, new WeiboPostUtils.CallBack() {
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
	 * Records a WeChat share for the photo with the statistics endpoint; the reply is ignored.
	 */
	class WEIXIN_STATISTICS_INTERFACE extends Thread {
		public void run() {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("id", "weixin"));
			params.add(new BasicNameValuePair("userid", userid));
			params.add(new BasicNameValuePair("photoid", photoid));
			HttpFormUtil.postUrl("statistics", params, "get");
		}
	}

	/**
	 * Moves sengImg off the UI thread, since it opens a network stream.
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

	class WeiXinPicToRound extends Thread {
		String url = null;

		public WeiXinPicToRound(String url) {
			this.url = url;
		}

		public void run() {
			sendImageToWeiXinPicFriendRound(url);
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Item ids 2 and 3 are the cases onOptionsItemSelected handles.
		menu.add(0, 2, 1, "刷新数据");
		menu.add(0, 3, 2, "返回首页");
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 2:
			// floor is reset, then postPhotoThread fetches again and sets it from the server
			// total.
			floor = 0;
			initList();
			break;
		case 3:
			Intent intent = new Intent(getActivity(), MyPhotoHomeActivity.class);
			// CLEAR_TOP returns to an existing home screen and closes the screens above it.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			getActivity().finish();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * One Gson is shared by every thread in the fragment.
	 */
	Gson gson = new Gson();

	public void startClearSoundMadeThread() {
		new clearSoundMadeThread().start();
	}

	/**
	 * Fetches the photo, caches its JSON, and puts it in the header on the handler's thread. When
	 * the photo can be shown, it also fetches the first comment page, which replaces every row
	 * below the header; otherwise it hides the list and shows the prompt.
	 */
	class postPhotoThread extends Thread {
		@Override
		public void run() {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("userid", userid));
			params.add(new BasicNameValuePair("photoid", photoid));
			String json = HttpFormUtil.postUrl("getPhotoInfo", params, "get");
			SinglePhotoInfoVO mPhotoInfoVO = gson.fromJson(json, SinglePhotoInfoVO.class);
			if (mPhotoInfoVO != null) {
				CacheManageDB db = new CacheManageDB(LvPhotoApplication.getAppContext());
				// Keyed by Global.userInfo.id and by the id in the reply.
				db.setPhotoInfoImage(Global.userInfo.id, mPhotoInfoVO.getPhotoid(), json);
				// The list that the adapter reads changes on the UI thread, before the posts below.
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (mList != null && mList.size() > 0) {
							mList.get(0).setmPhotoVO(mPhotoInfoVO);
						} else {
							NewPhotoMessageVO v = new NewPhotoMessageVO();
							v.setmPhotoVO(mPhotoInfoVO);
							mList.add(0, v);
						}
					}
				});
				if (mPhotoInfoVO.getPhoto() != null) {
					// -1 means deleted, 0 can be shown, 1 still uploading, 2 friends only and 3 no
					// access; any other value keeps the previous text.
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
								// This local copy hides the field, so the header gets this clip's
								// path whatever the field holds later.
								final String voice_file = playerUtil.getPlayVoiceUrl(mPhotoInfoVO.getPhoto().getSound_url());
								handler.post(new Runnable() {
									@Override
									public void run() {
										if (!TextUtils.isEmpty(voice_file) && mList != null && mList.size() > 0) {
											mList.get(0).getmPhotoVO().getPhoto().setLocal_sound_url(voice_file);
											handler.sendEmptyMessage(SEND_MSG);
										}
									}
								});
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						// Redraws with the new header before the comment request starts.
						handler.sendEmptyMessage(SEND_MSG);

						// Reuses the userid and photoid params with no refreshTime, so this asks
						// for the first page.
						json = HttpFormUtil.postUrl("photomessages", params, "get");
						final PhotoForSingleVO mMessageVO = gson.fromJson(json, PhotoForSingleVO.class);
						if (mMessageVO != null && mMessageVO.getMessages() != null) {
							// floor is set from this worker thread, not from the handler's thread.
							floor = mMessageVO.getTotal();
							CacheManageDB db_msg = new CacheManageDB(getActivity());
							db_msg.setPhotoInfoMsg(userid, photoid, json);
							handler.post(new Runnable() {
								@Override
								public void run() {
									if (cacheMessageVO != null && cacheMessageVO.getMessages() != null && cacheMessageVO.getMessages().size() > 0) {
										mList.removeAll(cacheMessageVO.getMessages());
									}
									// Removes every row after the header, local unsent entries
									// included: with six rows, index 1 is removed five times,
									// leaving the header only.
									if (mList.size() > 1) {
										int size = mList.size();
										for (int i = 1; i < size; i++) {
											mList.remove(1);
										}
									}
									mList.addAll(mMessageVO.getMessages());
									handler.sendEmptyMessage(SEND_MSG);
									// Paging starts again from the fresh first page.
									postState = true;
								}
							});
						}
					} else {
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
				} else {
					LogUtil.ePrint("图片信息未获取");
				}
			}
		}
	}

	/**
	 * Clears the voice and text description in the header on the handler's thread, and sends an
	 * empty description to the server from this thread at the same time.
	 */
	public class clearSoundMadeThread extends Thread {
		@Override
		public void run() {
			super.run();
			handler.post(new Runnable() {
				@Override
				public void run() {
					mList.get(0).getmPhotoVO().getPhoto().setSound_url(null);
					mList.get(0).getmPhotoVO().getPhoto().setSound_time(0);
					mList.get(0).getmPhotoVO().getPhoto().setDescription("");
					voice_file = null;
					content = "";
					voice_length = 0;
					Toast.makeText(getActivity(), "删除语音描述成功！", Toast.LENGTH_SHORT).show();
					mAdapter.notifyDataSetChanged();
				}
			});
			// Sends empty text, an empty sound path and length 0 for this photo's uuid.
			CacheUtil.postDescription("", "", photoid, mList.get(0).getmPhotoVO().getPhoto().getUuid(), false, 0);
		}
	}

	/**
	 * Type 0 drops any voice and type 1 drops any text. A non-empty voice path then sets the voice
	 * description, otherwise the text becomes the description and the input is cleared. Either way
	 * the values are sent through CacheUtil. For example, type 1 with path "a.amr" and length 5
	 * sets a 5 s voice description.
	 */
	public class postSoundMadeThread extends Thread {
		@Override
		public void run() {
			super.run();
			if (descriptionType == 0) {
				voice_file = null;
			}
			if (descriptionType == 1) {
				content = "";
			}
			if (!TextUtils.isEmpty(voice_file)) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						mList.get(0).getmPhotoVO().getPhoto().setSound_time(voice_length);
						mList.get(0).getmPhotoVO().getPhoto().setSound_url(voice_file);
						if (playerUtil != null) {
							playerUtil.setPlayingPath(voice_file);
						}
						Toast.makeText(getActivity(), "修改语音描述成功！", Toast.LENGTH_SHORT).show();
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
						Toast.makeText(getActivity(), "修改文字描述成功！", Toast.LENGTH_SHORT).show();
						edittxt.setText("");
						mAdapter.notifyDataSetChanged();
					}
				});
			}
			// Reads the shared fields on this thread, possibly before the posted UI update has
			// run.
			CacheUtil.postDescription(content, voice_file, photoid, mList.get(0).getmPhotoVO().getPhoto().getUuid(), false, voice_length);
		}
	}

	/**
	 * Clears the input, then posts the comment: SEND_MSG goes to insertReview and REPORT_MSG goes
	 * to revert with the adapter's reply target. content and isSingle are read when the thread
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
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					edittxt.setText("");
				}
			});
			switch (select) {
			case SEND_MSG:// 发信息
				params.add(new BasicNameValuePair("photoid", mList.get(0).getmPhotoVO().getPhoto().id));
				params.add(new BasicNameValuePair("reviewuserid", Global.userInfo.id));
				params.add(new BasicNameValuePair("content", content));
				params.add(new BasicNameValuePair("pri_review", isSingle + ""));
				params.add(new BasicNameValuePair("uuid", uuid));
				String result = HttpFormUtil.postUrl("insertReview", params, "get");
				// A reply counts as sent when it is non-empty and isn't Constants.signFailed; on
				// success the unsent local copy with the same uuid is removed. A failed new
				// comment shows no toast.
				if (!TextUtils.isEmpty(result) && !result.equals(Constants.signFailed)) {
					CacheUtil.removeReviewFromNoReviewDB(uuid, getActivity());
					handler.sendEmptyMessage(3);
				}
				break;
			case REPORT_MSG:// 回复信息
				params.add(new BasicNameValuePair("photoid", mList.get(0).getmPhotoVO().getPhoto().id));
				params.add(new BasicNameValuePair("content", content));
				params.add(new BasicNameValuePair("reviewuserid", Global.userInfo.id));
				params.add(new BasicNameValuePair("receiveuserid", mAdapter.report_msg_id));
				params.add(new BasicNameValuePair("pri_review", isSingle + ""));
				params.add(new BasicNameValuePair("uuid", uuid));
				// Checked as the new message in SEND_MSG is; a lost reply says 发送失败!.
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
	 * Uploads a voice comment as a multipart form; the file goes under soundFile to reviewsound,
	 * together with the uuid, the privacy flag and the length.
	 */
	private class PostToSoundMsgThread extends Thread {
		private int select;
		private String uuid;
		private int sound_length;
		private String sound_path;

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
			params.put("pri_review", isSingle + "");
			params.put("sound_time", sound_length + "");
			// Only replies carry a receiver, taken from the adapter when the thread runs.
			if (select != SEND_MSG) {
				params.put("receiveuserid", mAdapter.report_msg_id);
			}
			// With no path, nothing is sent, and the upload result is not checked.
			if (!TextUtils.isEmpty(sound_path)) {
				HttpFormUtil.uploadPhoto(new File(sound_path), params, "reviewsound", "soundFile", Global.userInfo.userid);
			}
		}
	}
}
