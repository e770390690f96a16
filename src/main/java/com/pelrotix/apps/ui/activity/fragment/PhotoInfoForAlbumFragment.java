/*
 * Runs the detail screen for one album. It lists the album's photos followed by their comments,
 * and lets the user comment, reply, change the album's text or voice description, share to WeChat
 * and other networks, invite friends, change permissions and delete the album. Everything hangs on
 * mList: entries below PhotoNum are photos, index 0 also carries the album object, and the rest
 * are messages, with new ones inserted at PhotoNum. drawLayout first fills mList from the local
 * cache, the thread started in onCreate later swaps in the server's data, and every server call
 * runs on a worker thread that reports back through handler in the order it posted.
 * initRecordClick sets theState, which decides what the Enter key, the send button and the
 * recorder do.
 */
package com.pelrotix.apps.ui.activity.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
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
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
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
import com.pelrotix.apps.adapter.PhotoInfoFragmentAdapterForAlbum;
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
import com.pelrotix.apps.ui.activity.CommunityActivity;
import com.pelrotix.apps.ui.activity.MyPhotoHomeActivity;
import com.pelrotix.apps.ui.activity.R;
import com.pelrotix.apps.ui.activity.SeeLimitsActivity;
import com.pelrotix.apps.ui.activity.SelfContactActivity;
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
import com.pelrotix.apps.weibo.utils.WeiboUtils.WeiboCallBack;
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

/**
 * Also serves as the list's scroll listener, so paging of older messages is driven from
 * onScrollStateChanged.
 */
public class PhotoInfoForAlbumFragment extends Fragment implements
		AbsListView.OnScrollListener {
	/**
	 * Used both to create the WeChat API object and to register the app in onCreate.
	 */
	private static final String WEIXIN_APP_ID = "YOUR_WEIXIN_APP_ID";

	private Button return_btn;
	private Button shareBtn;
	private Button moreBtn;
	private FrameLayout prompt_linear;
	private TextView prompt_txt;
	public ListView listview;
	private String userid=null;
	private LayoutInflater mInflater;
	private ImageCache.ImageCacheParams mCacheParams;
	private ImageFetcher mPicFetcher;
	private ImageFetcher mIconFetcher;
	private MediaPlayerUtil playerUtil;

	private PhotoInfoFragmentAdapterForAlbum mAdapter;
	/**
	 * Shared by the adapter, the UI listeners and the worker threads. Photos sit in [0, PhotoNum)
	 * and messages follow them. Index 0 must hold the album, because the share, description and
	 * delete code reads mList.get(0).getAlbum().
	 */
	private List<NewPhotoMessageVO> mList;
	/**
	 * Messages read from the local cache in drawLayout; the load thread drops them before
	 * appending the server's list, so they are not shown twice.
	 */
	PhotoForSingleVO cacheMessageVO;
	/**
	 * Photos read from the local cache in drawLayout; removed from mList once the server's photos
	 * arrive.
	 */
	PhotoForSingleVO cacheSinglePhoto;
	/**
	 * Blank entry that keeps index 0 filled when no cached photos exist. It is set to null when
	 * cached photos replace it, and the load thread removes it otherwise.
	 */
	NewPhotoMessageVO cacheNullPhoto;
	/**
	 * Count of photo entries at the head of mList, and the index where new comments go. Example:
	 * with three photos, entries 0 to 2 are photos and a new comment lands at index 3, above the
	 * older comments.
	 */
	public int PhotoNum;

	/**
	 * Gate for paging. It is cleared when a page request starts and set again only after a page
	 * with messages arrives, so an empty page stops further requests.
	 */
	private boolean postState = true;
	private int albumid;
	/**
	 * Album permission type, read from the album and from the permission screen's result, and
	 * passed back to that screen.
	 */
	private int type=0;
	/**
	 * Both share flags are set together in onCreate from the installed WeChat API level.
	 * isToFriend guards timeline posts and isToWXMessage guards chat sends.
	 */
	public boolean isToFriend=false;
	public boolean isToWXMessage=false;
	/**
	 * Last isAtFriend result from the permission screen, passed back when that screen is opened
	 * again.
	 */
	private boolean atTheFriend=false;
 
	private FriendsUsersVO mFriendsForLimitsVO;
	private AtFriendsVO mAtAtFriendsVO;

	private TextView descriptionBtn;
	private Button sendBtn;
	private EditText edittxt;
	private ImageView descriptionModeImg;
	private LinearLayout description_linear;
	private LinearLayout recordorDescBtnLayout;
	private CustomRecordView recordView;
	private LinearLayout recordorDescTxtLayout;
	public	RecordPopuListenerForPhotoInfo recLinstener;
	public	FrameLayout frame_sound;

	private CustomCheckBoxForSingle singleBtn;
	/**
	 * Comment count taken from the server total. It is raised locally only for public comments; a
	 * private one (isSingle 1) leaves it unchanged.
	 */
	public int floor;
	/**
	 * Owner of the album. When it equals the current user's userid, the more menu offers owner
	 * actions instead of reporting.
	 */
	private String otherid;

	public IWXAPI api;

	private FriendsUsersVO mFriendsUsersVO;
	private TextView load_layout;

	private final int SEND_MSG = 0;
	private final int REPORT_MSG = 2;

	/**
	 * Sets up WeChat, the image fetchers and the list before any view exists, then starts the
	 * album load.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 api = WXAPIFactory.createWXAPI(getActivity(), WEIXIN_APP_ID, false);
		
		// An installed WeChat whose supported API level is at or above this fixed value enables
		// both timeline and chat sends; otherwise both are off.
		if(api.getWXAppSupportAPI()>=0x21020001){
			isToFriend=true;
			isToWXMessage=true;
		}else{
			isToFriend=false;
			isToWXMessage=false;
		}
		 
		setHasOptionsMenu(false);
		api.registerApp(WEIXIN_APP_ID);
		userid = Global.userInfo.id;
		// The host activity's intent must carry an albumid extra; ReceiverSuccessUpload may
		// replace the value later.
		albumid = getActivity().getIntent().getExtras().getInt("albumid");
		playerUtil = new MediaPlayerUtil();
		mInflater = LayoutInflater.from(getActivity());
		// One cache setting, with 10 percent of memory, is used by both fetchers below.
		mCacheParams = new ImageCache.ImageCacheParams(getActivity(),
				"thumbs");
		mCacheParams.setMemCacheSizePercent(getActivity(), 0.1F);

		// Photo fetcher sized 200, and a 50 by 50 avatar fetcher that skips the fade-in. Each
		// shows its own placeholder while loading.
		mPicFetcher = new ImageFetcher(LvPhotoApplication.getAppContext(), 200);
		mPicFetcher.setLoadingImage(R.drawable.photoinfo_garyline);
		mPicFetcher.addImageCache(this.getFragmentManager(), mCacheParams);

		mIconFetcher = new ImageFetcher(LvPhotoApplication.getAppContext(), 50, 50);
		mIconFetcher.setLoadingImage(R.drawable.no_upload_head);
		mIconFetcher.setImageFadeIn(false);
		mIconFetcher.addImageCache(this.getFragmentManager(), mCacheParams);

		// mList must exist before initList, because the load thread's posted updates write into
		// it.
		mList = new ArrayList<NewPhotoMessageVO>();
	 
		initList();
	}
	

	/**
	 * onCreate calls setHasOptionsMenu(false), so this menu appears only if something turns the
	 * menu on later.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		menu.add(0, 2, 1, "刷新数据");
		menu.add(0, 3, 2, "返回首页");

		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Item 2 only re-renders from the current mList; it makes no new request.
		case 2:
			if (mAdapter != null) {
				mAdapter.notifyDataSetChanged();
			}

			break;
		// Item 3 returns to the home activity, clearing the activities above it, and closes this
		// one.
		case 3:
			Intent intent = new Intent(getActivity(), MyPhotoHomeActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			getActivity().finish();
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.photoinfo_layout_single, container,
				false);
		// drawLayout fills the list from the cache and binds the adapter; initRecord then wires
		// the input bar below it.
		drawLayout(v);
		initRecord(v);
		return v;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Fires when the last row, counting the loading footer, is visible. Example: ten entries
		// plus the footer give a count of 11, so a last visible position of 10 starts a page.
		// postState is cleared first, so further scroll events do not start a second request.
		if (view.getLastVisiblePosition() >= view.getCount() - 1
				&& postState == true) {
			postState = false;
			new PostMessageThread().start();

		}
		// Image loading pauses during a fling and resumes on any other scroll state.
		if (scrollState == SCROLL_STATE_FLING) {
			mPicFetcher.setPauseWork(true);
		} else {
			mPicFetcher.setPauseWork(false);
		}

	}

	
	/**
	 * Last paging response, written by PostMessageThread.
	 */
	String jsons=null;
	/**
	 * One Gson shared by the UI thread and the worker threads.
	 */
	Gson gson=new Gson();
	/**
	 * Access message for the album; null or empty means the album can be shown.
	 */
	private String theValidatephoto="";
	
	/**
	 * Only starts the album load; the results arrive later through handler.
	 */
	private void initList() {
		new postPhotoThread().start();
	}

	/**
	 * Last isAtFriend result. When true, onActivityResult uses the permission list as the invite
	 * list as well.
	 */
	private boolean atfriend = true;
	/**
	 * Alert text from the album; when not empty, it titles the share and more menus.
	 */
	private String atFriendsName = "";
	/**
	 * Local path of the album's voice or of a just-recorded clip, or empty for text. It is shared
	 * by the input listeners and postSoundMadeThread.
	 */
	private String voice_file = null;



	/**
	 * Builds the list from the local cache before any network result arrives, so the screen has
	 * content at once.
	 */
	private void drawLayout(View v) {

		return_btn = (Button) v.findViewById(R.id.photosinfo_return_btn);
		shareBtn = (Button) v.findViewById(R.id.shareBtn);
		shareBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showShareMenu(v);
			}
		});
		moreBtn = (Button) v.findViewById(R.id.moreBtn);
		moreBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showMoreMenu(v);
			}
		});
		LinearLayout topLayout=(LinearLayout) v.findViewById(R.id.topLayout);
		topLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Tapping the top bar scrolls back to the first photo.
				getActivity().runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						if(listview!=null){
							listview.setSelection(0);
						}
					}
				});
			}
		});

		listview = (ListView) v.findViewById(R.id.listview);
 
		// With no cache, a blank entry holds index 0 and PhotoNum is 1, so the photo section is
		// never empty.
		cacheNullPhoto=new NewPhotoMessageVO();
		mList.add(cacheNullPhoto);
		PhotoNum=1;
		//先从缓存加载数据
		CacheManageDB db=new CacheManageDB(LvPhotoApplication.getAppContext());
		// The photo cache is keyed by the current user and the album id.
		String cacheJson=db.getPhotoInfoImageS(userid, albumid+"");
		if(cacheJson!=null){
			cacheSinglePhoto=gson.fromJson(cacheJson, PhotoForSingleVO.class);
			// Only a cached album with a photo list replaces the blank entry. The album object is
			// attached to the first photo, and the type, alert text and voice are taken from it.
			if(cacheSinglePhoto!=null&&cacheSinglePhoto.getPhotos()!=null){
				mList.remove(cacheNullPhoto);
				cacheNullPhoto=null;

				PhotoNum=cacheSinglePhoto.getPhotos().size();
				mList.addAll(cacheSinglePhoto.getPhotos());
				mList.get(0).setAlbum(cacheSinglePhoto.getAlbum());
				
				type=cacheSinglePhoto.getAlbum().getP_type();
				atFriendsName=cacheSinglePhoto.getAlbum().getPhotoAlertStr();
				//根据语音url去本地找对应的语音路径
				if(playerUtil!=null){
					try {
						// getPlayVoiceUrl maps the album's remote sound url to a local path; the
						// path is set on the album from the handler's thread.
						voice_file=playerUtil.getPlayVoiceUrl(cacheSinglePhoto.getAlbum().getSound_url());
						handler.post(new Runnable() {
							
							@Override
							public void run() {
								if(!TextUtils.isEmpty(voice_file)&&mList!=null&&mList.size()>0){
									mList.get(0).getAlbum().setLocal_sound_url(voice_file);
								}	}	});	
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Cached messages are appended only after cached photos, which keeps the
				// photos-then-messages order.
				String msgJson=db.getPhotoInfoMsg(userid, albumid+"");
				if(msgJson!=null){
					cacheMessageVO=gson.fromJson(msgJson, PhotoForSingleVO.class);
					
					if(cacheMessageVO!=null&&cacheMessageVO.getMessageList()!=null){
						floor=cacheMessageVO.getTotal();
						mList.addAll(cacheMessageVO.getMessageList());
					}
				}
				
			}
			// otherid is taken from the cache even without a photo list, as long as the album and
			// its user are present.
			if(cacheSinglePhoto!=null&&cacheSinglePhoto.getAlbum()!=null&&cacheSinglePhoto.getAlbum().getUser()!=null){
				otherid=cacheSinglePhoto.getAlbum().getUser().id;
			}
		}
		
		mAdapter = new PhotoInfoFragmentAdapterForAlbum(mPicFetcher, mIconFetcher, this, mList, playerUtil);
		// add footerview
		addListFooterLoad(listview);
		listview.setAdapter(mAdapter);
		// Registers this fragment for scroll callbacks, which drive paging.
		listview.setOnScrollListener(this);

		return_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});

		prompt_linear = (FrameLayout)v. findViewById(R.id.prompt_linear);
		prompt_txt = (TextView)v. findViewById(R.id.prompt_txt);
	}

	/**
	 * Finds the input bar and sizes it from the back-button height, then creates the recorder
	 * listener that switches between voice and text modes.
	 */
	@SuppressLint("HandlerLeak") private void initRecord(View v) {
		description_linear = (LinearLayout) v
				.findViewById(R.id.description_linear);
		// The bar is as tall as the back button; its inner parts are 20 pixels smaller so they fit
		// inside it.
		description_linear.getLayoutParams().height = LayoutParamUtils
				.getBackBtnHeight();
		recordorDescBtnLayout = (LinearLayout) v
				.findViewById(R.id.descriptionModeLayout);
		recordorDescBtnLayout.getLayoutParams().height = LayoutParamUtils
				.getBackBtnHeight() - 20;
		recordorDescBtnLayout.getLayoutParams().width = LayoutParamUtils
				.getBackBtnHeight() - 20;
		descriptionModeImg = (ImageView) v
				.findViewById(R.id.descriptionModeImg);
		recordorDescTxtLayout = (LinearLayout) v
				.findViewById(R.id.recordorDescTxtLayout);
		recordorDescTxtLayout.getLayoutParams().height = LayoutParamUtils
				.getBackBtnHeight() - 20;

		singleBtn = (CustomCheckBoxForSingle) v.findViewById(R.id.singleBtn);
		descriptionBtn = (TextView) v.findViewById(R.id.descriptionBtn);
		edittxt = (EditText) v.findViewById(R.id.edittxt);
		edittxt.getLayoutParams().height = LayoutParamUtils.getBackBtnHeight() - 20;
		// This Enter handler saves the typed text as the album description; initRecordClick at the
		// end of this method replaces it.
		edittxt.setOnKeyListener(new OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (KeyEvent.KEYCODE_ENTER == keyCode
						&& event.getAction() == KeyEvent.ACTION_DOWN) {
					
					// An empty voice path with the typed text makes postSoundMadeThread save a
					// text description.
					voice_file="";
					content=edittxt.getText().toString();
					voice_length=0;
					
					new postSoundMadeThread().start();
					frame_sound.setVisibility(View.GONE);
					return true;
				}
				return false;
			}
		});

		frame_sound = (FrameLayout) v.findViewById(R.id.frame_sound);
		frame_sound.setClickable(true);
		frame_sound.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Callback code 0 is a plain tap, which hides the recorder; code 1 is a finished
				// recording, which is saved as the description.
				recLinstener.listener(event,
						new RecordPopuListenerForPhotoInfo.CallBack() {

							@Override
							public void onCallback(int reslutvo) {
								switch (reslutvo) {
								case 0: // 点击
									frame_sound.setVisibility(View.GONE);
									break;
								case 1: // 录音
									// Dialog 1 of the host activity is shown while the voice is
									// saved; any error in showing it is ignored.
									try{getActivity().showDialog(1);}catch(Exception e){}
									voice_file=recLinstener.getmVoiceNamePath();
									content="";
									voice_length=recLinstener.getmVoiceTimeLen();
									
									new postSoundMadeThread().start();
									frame_sound.setVisibility(View.GONE);
									break;
								}
							}
						});

				return true;
			}
		});

		editlinear = (LinearLayout) v.findViewById(R.id.editlinear);

		sendBtn = (Button) v.findViewById(R.id.sendBtn);
		recordView = (CustomRecordView) v.findViewById(R.id.recordView);

		// recLinstener needs the mode image, text and button layouts, the recorder view, the edit
		// row and the text field, so all of them must be found first.
		recLinstener = new RecordPopuListenerForPhotoInfo(getActivity(),
				descriptionModeImg, recordorDescTxtLayout, descriptionBtn,
				recordorDescBtnLayout, recordView, editlinear, edittxt);

		// Must stay last. It installs the state-aware key and touch listeners over the ones set
		// above, starting in description-edit mode.
		initRecordClick(0, true,0);

	}

	/**
	 * 0 hides the voice/text toggle and 1 shows it; any other value leaves it unchanged.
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
	 * Sets the private flag and the checkbox together. Does nothing before the view is built,
	 * since singleBtn is still null then.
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
	 * 0 keeps only text for a description and clears the voice path; 1 keeps only voice and clears
	 * the text. Read by postSoundMadeThread.
	 */
	public int descriptionType=0;
	/**
	 * Mode chosen by the last initRecordClick call; the listeners that call installs read it.
	 */
	int theState;
	/**
	 * Side length of the timeline image thumbnail.
	 */
	public final int THUMB_SIZE = 150;
	/**
	 * 1 makes the next comment private and 0 makes it public; both send threads pass it as
	 * pri_review.
	 */
	private int isSingle = 0;
	
	 
 
	/**
	 * Switches the input bar into a mode: 0 edits the album description, 1 writes a comment, and 2
	 * replies to the message at list index position. In modes 1 and 2, isSound decides whether the
	 * voice toggle shows. Mode 0 always shows the toggle and hides the private checkbox.
	 */
	public void initRecordClick(int state, boolean isSound,final int position) {
		theState = state;
		switch (state) {
		
		case 0: // 修改自己的描述
			singleBtn.setVisibility(View.GONE);
			recordorDescBtnState(1);
			break;
			
		case 1: // 评论
			singleBtn.setVisibility(View.VISIBLE);
			if (isSound) {
				recordorDescBtnState(1);
			} else {
				recordorDescBtnState(0);
			}
			break;
			
		case 2: // 回复评论
			singleBtn.setVisibility(View.VISIBLE);
			if (isSound) {
				recordorDescBtnState(1);
			} else {
				recordorDescBtnState(0);
			}
			break;
		}
 
		// Each call replaces the previous Enter, recorder and send listeners. They read theState
		// and capture position from this call.
		edittxt.setOnKeyListener(new OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (KeyEvent.KEYCODE_ENTER == keyCode
						&& event.getAction() == KeyEvent.ACTION_DOWN) {
					switch (theState) {
					// A description edit is sent right away, even when the text is empty.
					case 0: // 修改自己的描述
							voice_file="";
							content=edittxt.getText().toString();
							voice_length=0;
							
							
							mAdapter.cleanKeyBoard();
							new postSoundMadeThread().start();
						break;
					case 1: // 评论

						// A comment is added to the list at once, before the server replies. It is
						// added only if it is not empty and does not repeat one of the user's own
						// messages.
						content=edittxt.getText().toString();
						if(!TextUtils.isEmpty(content)){
							if(isNewMessage(content)){
								if(isSingle==0){
									floor++;
								}
								// Timestamps are whole seconds, the unit isNotTooFast compares
								// against. Example: 5,999 ms becomes 5.
								Calendar calendar= Calendar.getInstance();
								long unixTimes=(calendar.getTimeInMillis())/1000;
								
								NewPhotoMessageVO mMessage=new NewPhotoMessageVO();
								mMessage.setCommentUser(Global.userInfo);
								mMessage.setCommentUserId(Integer.parseInt(Global.userInfo.id));
								mMessage.setContent(content);
								mMessage.setCreate_date( unixTimes);
								mMessage.setPhotoState("1");
								mMessage.setState("review");
								mMessage.setPri_review(isSingle);
								
								// Inserting at PhotoNum puts the new comment first among the
								// messages, right after the photos.
								mList.add(PhotoNum, mMessage);
								mAdapter.notifyDataSetChanged();
								
								String uuid=TimeUtil.getUUID();
								new PostToMsgThread(0,uuid).start();
							}
						}
						break;
					case 2: // 回复
						// Replies are trimmed before the empty check; comments are not.
						content = edittxt.getText().toString().trim();
						if(!TextUtils.isEmpty(content)){
							if(isNewMessage(content)){
								if(isSingle==0){
									floor++;
								}
								// The reply target is read from the message at position before the
								// new entry is inserted. It is stored on the adapter, where
								// PostToMsgThread reads it.
								mAdapter.report_msg_id=mList.get(position).getCommentUser().id;
								
								Calendar calendar= Calendar.getInstance();
								long unixTimes=(calendar.getTimeInMillis())/1000;
								
								NewPhotoMessageVO mMessage=new NewPhotoMessageVO();
								mMessage.setCommentUser(Global.userInfo);
								mMessage.setCommentUserId(Integer.parseInt(Global.userInfo.id));
								// The list shows the target's nickname as a prefix, while the
								// server receives only the typed content.
								mMessage.setContent("回复"+mList.get(position).getCommentUser().nickname+":"+content);
								mMessage.setCreate_date(unixTimes);
								mMessage.setPri_review(isSingle);
								mMessage.setPhotoState("1");
								mMessage.setState("review");
								mList.add(PhotoNum, mMessage);
								mAdapter.notifyDataSetChanged();

								String uuid=TimeUtil.getUUID();
								new PostToMsgThread(2,uuid).start();
							}
						}
						break;

					}
				
					// In every mode, the keyboard and the recorder panel close and the key press
					// is consumed.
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
									// The saving dialog is shown only for comment and reply
									// recordings that have a file; PostToSoundMsgThread removes it
									// after the upload.
									if((theState==1||theState==2)&&!TextUtils.isEmpty(recLinstener.getmVoiceNamePath())){
										try{getActivity().showDialog(1);}catch(Exception e){}
									}
									
									switch (theState) {
									
									case 0:
										//根据是否有录音进行执行修改文字还是修改语音
										voice_file=recLinstener.getmVoiceNamePath();
										content="";
										voice_length=recLinstener.getmVoiceTimeLen();
										
										new postSoundMadeThread().start();
										break;

									case 1:
									
										voice_file=recLinstener.getmVoiceNamePath();
										content="";
										voice_length=recLinstener.getmVoiceTimeLen();
									 
										
										// A voice comment needs a recorded file; without one,
										// nothing is added or sent.
										if(!TextUtils.isEmpty(voice_file)){
											if(isSingle==0){
												floor++;
											}
											Calendar calendar= Calendar.getInstance();
											long unixTimes=(calendar.getTimeInMillis())/1000;
											
											NewPhotoMessageVO mMessage=new NewPhotoMessageVO();
											mMessage.setCommentUser(Global.userInfo);
											mMessage.setCommentUserId(Integer.parseInt(Global.userInfo.id));
											mMessage.setContent(content);
											mMessage.setCreate_date(unixTimes);
											mMessage.setPhotoState("1");
											mMessage.setState("review");
											mMessage.setPri_review(isSingle);
											// The new entry points at the local recording and its
											// length.
											mMessage.setSound_url(voice_file);
											mMessage.setSound_time(voice_length);
											mList.add(PhotoNum, mMessage);
											mAdapter.notifyDataSetChanged();
											
											String uuid=TimeUtil.getUUID();
											// Sends the uuid made here as commentUUID, together
											// with the recorded length and file.
											new PostToSoundMsgThread(0, uuid, voice_length, voice_file).start();
										}
										break;
										
									case 2:
										voice_file=recLinstener.getmVoiceNamePath();
										content="";
										voice_length=recLinstener.getmVoiceTimeLen();
										
										// In reply mode, the target is read even when no file was
										// recorded.
										mAdapter.report_msg_id=mList.get(position).getCommentUser().id;
										if(!TextUtils.isEmpty(voice_file)){
											if(isSingle==0){
												floor++;
											}
											Calendar calendar= Calendar.getInstance();
											long unixTimes=(calendar.getTimeInMillis())/1000;
											
											NewPhotoMessageVO mMessage=new NewPhotoMessageVO();
											mMessage.setCommentUser(Global.userInfo);
											mMessage.setCommentUserId(Integer.parseInt(Global.userInfo.id));
											mMessage.setContent("回复"+mList.get(position).getCommentUser().nickname+":"+content);
											mMessage.setCreate_date(unixTimes);
											mMessage.setPhotoState("1");
											mMessage.setState("review");
											mMessage.setPri_review(isSingle);
											mMessage.setSound_url(voice_file);
											mMessage.setSound_time(voice_length);
											mList.add(PhotoNum, mMessage);
											mAdapter.notifyDataSetChanged();
											
											String uuid=TimeUtil.getUUID();
											new PostToSoundMsgThread(2, uuid, voice_length, voice_file).start();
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

		// Toggling the checkbox updates isSingle, which later comments and both send threads read,
		// and shows a toast.
		singleBtn
				.setOnCheckedChangeListener(new CustomCheckBoxForSingle.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CustomCheckBoxForSingle buttonView,
							boolean isChecked) {
						if (isChecked) {
							isSingle = 1;
							 
							getActivity().runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									Toast.makeText(getActivity(), "已开启私密留言 你的留言只有对方可见",
											Toast.LENGTH_SHORT).show();
								}
							});
							
						} else {
							isSingle = 0;
							getActivity().runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									Toast.makeText(getActivity(), "已关闭私密留言",
											Toast.LENGTH_SHORT).show();
								}
							});
						}
					}
				});

		// The send button repeats the Enter-key logic for the same three modes.
		sendBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (theState) {
				case 0: // 修改自己的描述
						voice_file="";
						content=edittxt.getText().toString();
						voice_length=0;
						
						mAdapter.cleanKeyBoard();
						new postSoundMadeThread().start();
					break;
				case 1: // 评论
				
						content=edittxt.getText().toString();
						
						if(!TextUtils.isEmpty(content)){
							if(isNewMessage(content)){
								if(isSingle==0){
									floor++;
								}
								Calendar calendar= Calendar.getInstance();
								long unixTimes=(calendar.getTimeInMillis())/1000;
								
								NewPhotoMessageVO mMessage=new NewPhotoMessageVO();
								mMessage.setCommentUser(Global.userInfo);
								mMessage.setCommentUserId(Integer.parseInt(Global.userInfo.id));
								mMessage.setContent(content);
								mMessage.setCreate_date( unixTimes);
								mMessage.setPhotoState("1");
								mMessage.setState("review");
								mMessage.setPri_review(isSingle);
								
								mList.add(PhotoNum, mMessage);
								mAdapter.notifyDataSetChanged();
								
								String uuid=TimeUtil.getUUID();
								new PostToMsgThread(0,uuid).start();
							}
						}
					break;
				case 2: // 回复
					content = edittxt.getText().toString().trim();
					
					if(!TextUtils.isEmpty(content)){
						
						if(isNewMessage(content)){

							if(isSingle==0){
								floor++;
							}
							mAdapter.report_msg_id=mList.get(position).getCommentUser().id; 
							Calendar calendar= Calendar.getInstance();
							long unixTimes=(calendar.getTimeInMillis())/1000;
							
							NewPhotoMessageVO mMessage=new NewPhotoMessageVO();
							mMessage.setCommentUser(Global.userInfo);
							mMessage.setCommentUserId(Integer.parseInt(Global.userInfo.id));
							mMessage.setContent("回复"+mList.get(position).getCommentUser().nickname+":"+content);
							mMessage.setCreate_date(unixTimes);
							mMessage.setPri_review(isSingle);
							mMessage.setPhotoState("1");
							mMessage.setState("review");
							
							mList.add(PhotoNum, mMessage);
							mAdapter.notifyDataSetChanged();
							
							String uuid=TimeUtil.getUUID();
							new PostToMsgThread(2,uuid).start();
						}
					}
					break;
				}

				mAdapter.cleanKeyBoard();
				frame_sound.setVisibility(View.GONE);
			}
		});

	}
	 
	
	/**
	 * Text of the pending description or comment. The send threads read it when they run, not when
	 * they start.
	 */
	private String content;
	/**
	 * Recorded length from recLinstener, or 0 for text.
	 */
	private int voice_length;
	
	/**
	 * Returns false, after showing an alert, when the current user already has a message with the
	 * same text. Only the message section, from PhotoNum on, is scanned, and entries without a
	 * comment user are skipped. The match compares Global.userInfo.userid with the message's
	 * comment user id. Example: a user who sent 'hi' earlier cannot send 'hi' again, while another
	 * user's 'hi' does not count.
	 */
	public boolean isNewMessage(String msg){
		boolean nothasSame=true;
		
		for(int i=PhotoNum;i<mList.size();i++){
			if(mList.get(i).getCommentUser()!=null&&Global.userInfo.userid.equals(mList.get(i).getCommentUser().id)){
				if(msg.equals(mList.get(i).getContent())){
					nothasSame=false;
					break;
				}
			}
		}
		if(!nothasSame){
			new AlertDialog.Builder(getActivity()).setTitle("提示")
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
	 * Returns false, after an alert, once five of the current user's messages are less than 180
	 * seconds old. Example: at second 1000, messages dated 900, 950, 960, 980 and 990 make five
	 * and stop the loop. Every entry from PhotoNum on must have a comment user.
	 */
	public boolean isNotTooFast(){
		boolean notFast=true;
		int contentNum=0;
		Calendar calendar= Calendar.getInstance();
		long unixTimes=(calendar.getTimeInMillis())/1000;
		
		for(int i=PhotoNum;i<mList.size();i++){
			
			if(Global.userInfo.id.equals(mList.get(i).getCommentUser().id)&&unixTimes-mList.get(i).getCreate_date()<180){
				contentNum++;
			}
			if(contentNum==5){
				notFast=false;
				break;
			}
		}
		
		if(!notFast){
			new AlertDialog.Builder(getActivity()).setTitle("提示")
			.setMessage("您发表的评论太快了！稍微休息一下！")
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.cancel();
				}
			}).show();
		}
		
		return notFast;
	}
	/**
	 * Edit row handed to recLinstener, which switches between it and the recorder.
	 */
	private LinearLayout editlinear=null;

	/**
	 * Clears the album's voice description by starting clearSoundMadeThread.
	 */
	public void startClearSoundMadeThread() {
		new clearSoundMadeThread().start();
	}

	/**
	 * Builds a popup of six share targets. Each item's icon id is also the action key that
	 * ClickByMenu switches on, so titles and icons must stay in matching order.
	 */
	private void showShareMenu(View view) {
		QuickAction quickAction = new QuickAction(view,LayoutParamUtils.getViewWidth(300));
		String[] title = { "分享到朋友圈", "发给微信好友","分享到新浪微博","分享到腾讯微博","转发到Q空间","转发到人人网"};
		int[] picItem = new int[] {R.drawable.ico_popmenu_wxfriend,R.drawable.ico_popmenu_weixin,R.drawable.ico_popmenu_sina,R.drawable.ico_popmenu_tqq,R.drawable.ico_popmenu_qzone,R.drawable.ico_popmenu_renren};
		for (int i = 0; i < title.length; i++) {
			ActionItem actionItem = new ActionItem();
			actionItem.setTitle(title[i]);
			 final	int x=i;
			actionItem.setIcon(getResources().getDrawable(picItem[i]));
			actionItem.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					ClickByMenu(picItem[x],view);
					quickAction.dismiss();
				}
			});
			quickAction.addActionItem(actionItem);
		}

		// The album's alert text, when present, titles the popup; showMoreMenu does the same.
		if (!TextUtils.isEmpty(atFriendsName)) {
			quickAction.setTitle(atFriendsName);
		}
		quickAction.show();
	}

	/**
	 * The owner gets invite, permission and delete actions; anyone else gets report. As in the
	 * share menu, the icon id picks the action.
	 */
	private void showMoreMenu(View view) {
		QuickAction quickAction = new QuickAction(view, LayoutParamUtils.getViewWidth(300));

		if (Global.userInfo.userid.equals(otherid)) {
			title = new String[] { "提醒好友","权限更改","删除此照片"};
			picItem= new int[] {R.drawable.ico_popmenu_friend,R.drawable.ico_popmenu_locking,R.drawable.ico_popmenu_del};
		} else {
			title = new String[] { "举报" };
			picItem= new int[] {R.drawable.ico_popmenu_report,R.drawable.ico_popmenu_save};
		}
		 
		for (int i = 0; i < title.length; i++) {
			ActionItem actionItem = new ActionItem();
			actionItem.setTitle(title[i]);
			 final	int x=i;
			actionItem.setIcon(getResources().getDrawable(picItem[i]));
			actionItem.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					ClickByMenu(picItem[x],view);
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
	 * Filled by showMoreMenu on each call; the item listeners read them when clicked.
	 */
	String[] title;
	int[] picItem;
 
	/**
	 * Dispatches on the drawable id of the chosen icon.
	 */
	private void ClickByMenu(int select,View view) {

		Intent intent = new Intent();

		switch (select) {

		case R.drawable.ico_popmenu_wxfriend: // 微信朋友圈分享
 
			  // The 'b' name of the first entry is the image sent with the link. It may stay null;
			  // the timeline send then ends in its catch without sending.
			  String urls=null;
			  if(mList.get(0)!=null&&mList.get(0).getName("b")!=null){
				  urls=mList.get(0).getName("b");
			  }
			  // The statistics hit and the link request run as separate threads with no fixed
			  // order between them.
			  new WEIXIN_STATISTICS_INTERFACE().start();//点击统计
			  new WeiXinLinkToRound(urls).start();

			break;

		case R.drawable.ico_popmenu_weixin: // 微信好友分享
 
			  String url=null;
			  if(mList.get(0)!=null&&mList.get(0).getName("b")!=null){
				  url=mList.get(0).getName("b");
			  }
			  
			  // The chat share starts only when an image url exists.
			  if(url!=null){
				  new WEIXIN_STATISTICS_INTERFACE().start();//点击统计
				  new WeiXinLinkThread(url).start();
			  }
			break;

		case R.drawable.ico_popmenu_sina: // 新浪微博分享

			// No stored token means the account is not bound. A dialog then offers binding: it
			// checks the network, opens the login for this network with code 2, and posts the
			// token. A bound account opens CommunityActivity instead.
			if (Global.switchvo.sina_token_key == null
					|| "".equals(Global.switchvo.sina_token_key)) {

				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setTitle("绑定");
				builder.setMessage("还未绑定新浪微博");
				builder.setPositiveButton("现在绑定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								
								if(!NetworkUtil.isNetworkAvailable(getActivity())){
									GlobalUtil.shortToast(getActivity(), "网络错误，请检查网络!");
									return;
								}
								
								WeiboUtils.show(getActivity(),
										2,
										new WeiboCallBack() {

											@Override
											public void onCallback(TokenVO token) {

												if (token.token != null) {

													new POST_WEIBO_STATE_INTERFACE(
															token.token,
															token.token_secret,
															token.expires_in,
															String.valueOf(token.userId),
															"sina").start();

												}

											}

											@Override
											public void onError() {

											}
										});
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
				intent.setClass(getActivity(), CommunityActivity.class);
				intent.putExtra("albumid", albumid);
				
				// Finds the cover among the photo entries by comparing ids as strings and passes
				// its 'hl' name. With no match, pic_link is left out.
				for(int i=0;i<PhotoNum;i++){
					if((mList.get(i).getId()+"").equals(mList.get(0).getAlbum().getCoverphotoid()+"")){
						intent.putExtra("pic_link", mList.get(i).getName("hl"));
						break;
					}
				}
				startActivity(intent);
			}
			break;
		case R.drawable.ico_popmenu_tqq: // 腾讯微博分享

			// Same flow as above, with login code 3 and the account name passed as user info.
			if (Global.switchvo.tencent_token_key == null
					|| "".equals(Global.switchvo.tencent_token_key)) {

				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setTitle("绑定");
				builder.setMessage("还未绑定腾讯微博");
				builder.setPositiveButton("现在绑定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								
								if(!NetworkUtil.isNetworkAvailable(getActivity())){
									GlobalUtil.shortToast(getActivity(), "网络错误，请检查网络!");
									return;
								}
								
								WeiboUtils.show(getActivity(),
										3,
										new WeiboCallBack() {

											@Override
											public void onCallback(TokenVO token) {

												if (token.token != null) {

													new POST_WEIBO_STATE_INTERFACE(
															token.token,
															token.token_secret,
															token.expires_in,
															token.account.getName(),
															"qq").start();

												}

											}

											@Override
											public void onError() {

											}
										});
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

				intent.setClass(getActivity(), CommunityActivity.class);
				intent.putExtra("albumid", albumid);
				
				for(int i=0;i<PhotoNum;i++){
					if((mList.get(i).getId()+"").equals(mList.get(0).getAlbum().getCoverphotoid()+"")){
						intent.putExtra("pic_link", mList.get(i).getName("hl"));
						break;
					}
				}
				startActivity(intent);
			}
			break;
		case R.drawable.ico_popmenu_qzone: // Q空间分享

			// Same flow with login code 4; openId goes where the token secret goes for the other
			// networks.
			if (Global.switchvo.qzone_token_key == null
					|| "".equals(Global.switchvo.qzone_token_key)) {

				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setTitle("绑定");
				builder.setMessage("还未绑定QQ空间");
				builder.setPositiveButton("现在绑定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								
								if(!NetworkUtil.isNetworkAvailable(getActivity())){
									GlobalUtil.shortToast(getActivity(), "网络错误，请检查网络!");
									return;
								}
								
								WeiboUtils.show(getActivity(),
										4,
										new WeiboCallBack() {

											@Override
											public void onCallback(TokenVO token) {

												if (token.token != null) {

													new POST_WEIBO_STATE_INTERFACE(
															token.token,
															token.openId,
															token.expires_in,
															token.userinfo,
															"zone").start();

												}

											}

											@Override
											public void onError() {

											}
										});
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
				intent=new Intent(getActivity(),CommunityActivity.class);
				intent.putExtra("albumid", albumid);
				
				for(int i=0;i<PhotoNum;i++){
					if((mList.get(i).getId()+"").equals(mList.get(0).getAlbum().getCoverphotoid()+"")){
						intent.putExtra("pic_link", mList.get(i).getName("hl"));
						break;
					}
				}
				startActivity(intent);
			}
			break;
		case R.drawable.ico_popmenu_renren: // 人人网分享

			// Same flow with login code 1 and an empty secret and user info.
			if (Global.switchvo.renren_token_key == null
					|| "".equals(Global.switchvo.renren_token_key)) {

				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setTitle("绑定");
				builder.setMessage("还未绑定人人网");
				builder.setPositiveButton("现在绑定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								
								if(!NetworkUtil.isNetworkAvailable(getActivity())){
									GlobalUtil.shortToast(getActivity(), "网络错误，请检查网络!");
									return;
								}
								
								WeiboUtils.show(getActivity(),
										1,
										new WeiboCallBack() {

											@Override
											public void onCallback(TokenVO token) {

												if (token.token != null) {

													new POST_WEIBO_STATE_INTERFACE(
															token.token,
															"",
															token.expires_in,
															"",
															"renren").start();

												}

											}

											@Override
											public void onError() {

											}
										});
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
				intent=new Intent(getActivity(),CommunityActivity.class);
				intent.putExtra("albumid", albumid);
			
				for(int i=0;i<PhotoNum;i++){
					if((mList.get(i).getId()+"").equals(mList.get(0).getAlbum().getCoverphotoid()+"")){
						intent.putExtra("pic_link", mList.get(i).getName("hl"));
						break;
					}
				}
				startActivity(intent);
			}
			break;
		case R.drawable.ico_popmenu_del: // 删除照片
			DelPhoto();
			break;
		// Opens the contact picker. Its result comes back through onActivityResult under request
		// code 100, the same code the permission screen uses.
		case R.drawable.ico_popmenu_friend: // 提醒好友

			intent = new Intent(getActivity(), SelfContactActivity.class);
			intent.putExtra("type", 1);
			intent.putExtra("title", "选择要邀请的好友");
			intent.putExtra("checktips", true);
			intent.putExtra("contactSelect", true);

			startActivityForResult(intent, 100);

			break;
		case R.drawable.ico_popmenu_locking: // 权限更改

			// Passes the current type, the at-friend flag and any earlier selection, so the screen
			// opens with them.
			intent = new Intent(getActivity(), SeeLimitsActivity.class);
			intent.putExtra("albumid", albumid);
			intent.putExtra("isAtFriend", atTheFriend);
			intent.putExtra("type", type);
			if (mFriendsForLimitsVO != null) {
				intent.putExtra("list", mFriendsForLimitsVO);
			}
			intent.putExtra("isPost", true);

			startActivityForResult(intent, 100);

			break;
		case R.drawable.ico_popmenu_report: // 举报
			
			// Reporting is handled by the adapter.
			mAdapter.clickForReportMessage();
			break;
		}
	}
	
	/**
	 * Handles any result that carries data, whatever the request or result code, for both the
	 * contact picker and the permission screen. It applies the returned permission type and chosen
	 * names to the album, then turns the invite list into one entry per friend and sends it with
	 * AtFriendsThread.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if(data!=null){
			
			mFriendsForLimitsVO = (FriendsUsersVO) data.getSerializableExtra("list");
			// A missing type extra reads as 0.
			type = data.getExtras().getInt("type");
 
			atfriend=data.getBooleanExtra("isAtFriend", false);
			atTheFriend =data.getBooleanExtra("isAtFriend", false);
			
			// Permission names are copied in list order. Example: two chosen friends give two
			// names and a permission count of 2.
			if (mFriendsForLimitsVO != null&&mFriendsForLimitsVO.getUsers()!=null) {
				//set select friends
				String[] permissionStr = new String[mFriendsForLimitsVO.getUsers() .size()];
				for (int i = 0; i < mFriendsForLimitsVO.getUsers().size(); i++) {
					permissionStr[i] = mFriendsForLimitsVO.getUsers().get(i).nickname;
				}
				mList.get(0).getAlbum().setPermissionStr(permissionStr);
				mList.get(0).getAlbum().setPermissionNum(mFriendsForLimitsVO.getUsers().size());
			}
			mList.get(0).getAlbum().setP_type(type);
			mAdapter.notifyDataSetChanged();
			
			mFriendsUsersVO = (FriendsUsersVO) data
					.getSerializableExtra("result");
			// When the at-friend flag is set, the permission list replaces the 'result' extra as
			// the invite list.
			if (atfriend) {
				mFriendsUsersVO = mFriendsForLimitsVO;
			}

			mAtAtFriendsVO = new AtFriendsVO();
			mAtAtFriendsVO.inviteFriends=new ArrayList<AtUserVO>();
			if (mFriendsUsersVO != null&&mFriendsUsersVO.users != null&&mFriendsUsersVO.users.size() > 0) {

				for (int i = 0; i < mFriendsUsersVO.users.size(); i++) {

					AtUserVO mAtUserVO = new AtUserVO();

					// Contacts are invited by phone number with flag 1, and app users by id with
					// flag 0. add(i, ...) keeps the source list's order.
					if (mFriendsUsersVO.users.get(i).isContact) {
						mAtUserVO.setUserid(userid);
						mAtUserVO.setFri_phone_num(mFriendsUsersVO.users.get(i).phone_num);
						mAtUserVO.setAlbumid(albumid + "");
						mAtUserVO.setFlag("1");
						mAtUserVO.setUsername(mFriendsUsersVO.users.get(i).getNickname());
						mAtAtFriendsVO.inviteFriends.add(i, mAtUserVO);
					} else {
						mAtUserVO.setUserid(userid);
						mAtUserVO.setAlbumid(albumid + "");
						mAtUserVO.setFriid(mFriendsUsersVO.users.get(i)
								.getId());
						mAtUserVO.setFlag("0");
						mAtAtFriendsVO.getInviteFriends().add(i, mAtUserVO);
					}

				}
				// Sent only when there is at least one invitee.
				new AtFriendsThread().start();
				
			}

		}
	}
	
	

	 

	/**
	 * Builds the WeChat transaction tag by appending the current milliseconds. Example: type 'img'
	 * at 1234 ms gives 'img1234', and a null type gives just '1234'.
	 */
	private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }
 
	/**
	 * Asks the server for a share link for this album, with photoid 0, then posts the link with
	 * the image to the WeChat timeline.
	 */
	class WeiXinLinkToRound extends Thread{
		String url=null;
		
		public WeiXinLinkToRound(String url) {
			this.url = url;
		}

		@Override
		public void run() {
			Gson gson = new Gson();
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("userid", userid));
			params.add(new BasicNameValuePair("photoid", 0 + ""));
			params.add(new BasicNameValuePair("albumid", albumid+""));

			String jsons = HttpFormUtil.postUrl("weixinLink", params, "get");
			ResultVO resultvo = gson.fromJson(jsons, ResultVO.class);
			if (resultvo != null && resultvo.link != null) {
				sendImageToWeiXinLinkFriendRound(resultvo.link, url);
			}
		}

	}
	
	/**
	 * Posts a bare image by url to the timeline on a worker thread.
	 */
	class WeiXinPicToRound extends Thread{
		String url=null;
		
		public WeiXinPicToRound(String url) {
			this.url = url;
		}

		@Override
		public void run() {
			 
			sendImageToWeiXinPicFriendRound(url);
		}

	}
	
	/**
	 * Sends an image to a WeChat chat on a worker thread, since sengImg downloads the image.
	 */
	class WeiXinToFriend extends Thread{
		
		String url=null;
		
		public WeiXinToFriend(String url) {
			this.url = url;
		}

		@Override
		public void run() {
			sengImg(url);
		}
	}
	
	/**
	 * Records a WeChat share click with the server; the reply is ignored.
	 */
	class WEIXIN_STATISTICS_INTERFACE extends Thread {
		@Override
		public void run() {
	 
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("id", "weixin"));
			params.add(new BasicNameValuePair("userid", userid));
			HttpFormUtil.postUrl("statistics",
					params, "get");
		}
	}

	/**
	 * Downloads the image at url, wraps it as an image message with a quarter-size thumbnail, and
	 * sends it to a WeChat chat. Example: an 800 by 600 image gives a 200 by 150 thumbnail. Any
	 * failure is printed and nothing is sent. The else branch builds its dialog directly, so that
	 * path needs the UI thread.
	 */
	public void sengImg(String url) { 
		if(isToWXMessage){
			try { 
				Bitmap bmp = BitmapFactory.decodeStream(new URL(url).openStream());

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
				req.scene =SendMessageToWX.Req.WXSceneSession;
				api.sendReq(req);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
	 
			builder.setMessage("微信版本过低");
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.cancel();
				}
			});
			builder.create().show();
		}
	}

	

	/**
	 * Sends weburl to a WeChat chat as a web-page card, titled with the album title when there is
	 * one. The thumbnail is added only when the image decodes. This is called from
	 * WeiXinLinkThread, so the fallback dialog is posted to the UI thread.
	 */
	public void sendWebUrlToWeiXinFriend(String weburl, String imgurl){
		if(isToWXMessage){
			 try {
				WXWebpageObject webpage = new WXWebpageObject(weburl);
			     WXMediaMessage msg = new WXMediaMessage(webpage);
			     msg.title = "分享";
			     if(mList.get(0).getAlbum()!=null&&mList.get(0).getAlbum().getTitle()!=null){
			    	 msg.title = mList.get(0).getAlbum().getTitle();
			     }
			     msg.description = "";
			     
			     Bitmap bmp = BitmapFactory.decodeStream(new URL(imgurl).openStream());
			     if(bmp!=null){
			     Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, bmp.getWidth() / 4,  bmp.getHeight() / 4, true);
			     
			     msg.thumbData=Util.bmpToByteArray( thumbBmp, true);
			     }
			     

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
			getActivity().runOnUiThread(new Runnable() {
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
	 * Posts weburl to the WeChat timeline. Here the album title goes into the description and the
	 * title stays the default. The thumbnail is a quarter of the downloaded image; any error, such
	 * as a null or unreadable image, is printed and nothing is sent.
	 */
	public void sendImageToWeiXinLinkFriendRound(String weburl,  String imgurl) {
	     
		if(isToFriend){
			try{
				WXWebpageObject webpage =new WXWebpageObject();
				webpage.webpageUrl = weburl;
				
				WXMediaMessage msg = new WXMediaMessage(webpage);
				msg.title = "分享";
				if(mList.get(0)!=null&&mList.get(0).getAlbum()!=null&&mList.get(0).getAlbum().getTitle()!=null){
				   msg.description = mList.get(0).getAlbum().getTitle();
				}
			    
			    Bitmap bmp = BitmapFactory.decodeStream(new URL(imgurl).openStream());
			    Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, bmp.getWidth() / 4,  bmp.getHeight() / 4, true);
			     
			    msg.thumbData=Util.bmpToByteArray( thumbBmp, true);

			    SendMessageToWX.Req req = new SendMessageToWX.Req();
			    req.transaction = buildTransaction("webpage");
			    req.message = msg;
			    req.scene = SendMessageToWX.Req.WXSceneTimeline;
			    api.sendReq(req);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			getActivity().runOnUiThread(new Runnable() {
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
	 * Shares an image by its url to the timeline. The thumbnail is a fixed 150 by 150, scaled
	 * without keeping the aspect ratio.
	 */
	public void sendImageToWeiXinPicFriendRound(String url) {
	     
		if(isToFriend){
			try {
				WXImageObject imgObj = new WXImageObject();
			    imgObj.imageUrl = url;
				 
			    WXMediaMessage msg = new WXMediaMessage();
			    msg.mediaObject = imgObj;
			     
			    
			  	Bitmap bmp = BitmapFactory.decodeStream(new URL(url).openStream());
			  	Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
			    
			    
			    msg.thumbData=Util.bmpToByteArray( thumbBmp, true);

			    SendMessageToWX.Req req = new SendMessageToWX.Req();
			    req.transaction = buildTransaction("img");
			    req.message = msg;
			    req.scene = SendMessageToWX.Req.WXSceneTimeline;
			    api.sendReq(req);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			 
			builder.setMessage("微信版本过低");
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.cancel();
				}
			});
			builder.create().show();
		}
    }
	
	/**
	 * Same link request as WeiXinLinkToRound, but the result goes to a chat instead of the
	 * timeline.
	 */
	class WeiXinLinkThread extends Thread {
		private String url = null;

		public WeiXinLinkThread(String url) {
			this.url = url;
		}

		@Override
		public void run() {

			Gson gson = new Gson();
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("userid", userid));
			params.add(new BasicNameValuePair("photoid", 0 + ""));
			params.add(new BasicNameValuePair("albumid", albumid+""));
			String jsons = HttpFormUtil.postUrl("weixinLink", params,
					"get");
			ResultVO resultvo = gson.fromJson(jsons, ResultVO.class);

			if (resultvo != null && resultvo.link != null) {
				sendWebUrlToWeiXinFriend(resultvo.link, url);
			}
		}

	}


	/**
	 * Posts the invite list as JSON under paraList. On result '0', the invited users are saved as
	 * recent contacts and handler shows success (3); otherwise it shows failure (4).
	 */
	class AtFriendsThread extends Thread {

		@Override
		public void run() {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			Gson gson = new Gson();
			String json = gson.toJson(mAtAtFriendsVO);
			params.add(new BasicNameValuePair("userid", userid));
			params.add(new BasicNameValuePair("albumid", albumid + ""));
			params.add(new BasicNameValuePair("paraList", json));
			String jsons = HttpFormUtil.postUrl("albumShare", params, "get");

			ResultVO resultvo = new ResultVO();
			resultvo = gson.fromJson(jsons, ResultVO.class);

			if (resultvo != null && "0".equals(resultvo.getResult())) {
				
				CacheManageDB mCacheManageDB = new CacheManageDB(LvPhotoApplication.getAppContext());
				mCacheManageDB.addRecContactItem(mFriendsUsersVO.users);
				
				handler.sendEmptyMessage(3);
			} else {
				handler.sendEmptyMessage(4);
			}

		}

	}
	
	
	

	// 删除照片
	private void DelPhoto() {

		// The title states how many photos, PhotoNum, will be removed.
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("将要删除" + PhotoNum + "张照片");

		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int whichButton) {

				// Confirming starts the delete and closes the screen without waiting for it to
				// finish.
				new DelPhotoThread().start();

				dialog.cancel();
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

	/**
	 * Deletes through CacheUtil using the album's uuid and id.
	 */
	class DelPhotoThread extends Thread {
		@Override
		public void run() {
			CacheUtil.DelPhoto(LvPhotoApplication.getAppContext(), mList.get(0).getAlbum().getUuid(), albumid+"", true);
		}
	}
 

	/**
	 * Loads the album and its photos, caches the raw JSON, swaps them into mList, and checks
	 * whether the album may be shown. If it may, it loads the first page of messages. All UI
	 * changes go through handler in posting order, so the photo swap runs before the message swap.
	 */
	class postPhotoThread extends Thread {
		public void run() {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("userid", userid));
			params.add(new BasicNameValuePair("albumid",albumid + ""));

			String json = HttpFormUtil.postUrl("trendsPhotos",params, "get");
			final PhotoForSingleVO mPhotoInfoVO = gson.fromJson(json,
					PhotoForSingleVO.class);
			if (mPhotoInfoVO != null &&mPhotoInfoVO.getPhotos()!=null&&mPhotoInfoVO.getAlbum()!=null){
				// 缓存操作
				CacheManageDB db=new CacheManageDB(LvPhotoApplication.getAppContext());
				db.setPhotoInfoImageS(mPhotoInfoVO.getAlbum().getId()+"",Global.userInfo.id+"", json);
				
				// 修改合集照片的所属人信息
				if (mPhotoInfoVO.getAlbum().getUser() != null) {
					otherid = mPhotoInfoVO.getAlbum().getUser().id;
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
				// Drops the blank entry or the cached photos, then puts the fresh photos at the
				// front and attaches the album to index 0; the messages stay after them.
				if(cacheNullPhoto!=null){
					mList.remove(cacheNullPhoto);
				}
				if(cacheSinglePhoto!=null&&cacheSinglePhoto.getPhotos()!=null&&cacheSinglePhoto.getPhotos().size()>0){
					mList.removeAll(cacheSinglePhoto.getPhotos());
				}
				PhotoNum=mPhotoInfoVO.getPhotos().size();
				mList.addAll(0,mPhotoInfoVO.getPhotos());
				
				if(mList!=null&&mList.size()>0){
					mList.get(0).setAlbum(mPhotoInfoVO.getAlbum());
				}
				if (mAdapter!= null) {
					mAdapter.notifyDataSetChanged();
				}
					}
				});

				if (mPhotoInfoVO.getAlbum()!=null) {
					// -1, 1, 2 and 3 map to a message and 0 clears it. Any other value keeps the
					// last message, which starts as empty.
					switch (mPhotoInfoVO.getAlbum().getValidatephoto()) {
					case -1: // 删除
						theValidatephoto = "该照片已经被删除";
						break;
					case 0:
						theValidatephoto = null;
						break;
					case 1: // 没上传完
						theValidatephoto = "对不起!图片没有上传完!";
						break;
					case 2: // 互为好友可见
						theValidatephoto = "对不起!互为好友可见!";
						break;
					case 3: // 没有权限
						theValidatephoto = "对不起!没有访问权限!";
						break;
					}

					// isEmpty covers both null and empty, so code 0, and an unknown code on the
					// first load, both show the list.
					if (TextUtils.isEmpty(theValidatephoto)) {

						handler.post(new Runnable() {
							@Override
							public void run() {
								prompt_linear.setVisibility(View.GONE);
								if(listview!=null){
									listview.setVisibility(View.VISIBLE);
								}
							}
						});

						type = mPhotoInfoVO.getAlbum().getP_type();
						atFriendsName = mPhotoInfoVO.getAlbum()
								.getPhotoAlertStr();

						if (playerUtil != null) {
							try {
							final String voice_file =playerUtil.getPlayVoiceUrl(mPhotoInfoVO.getAlbum().getSound_url());
							handler.post(new Runnable() {
									@Override
									public void run() {
										if(!TextUtils.isEmpty(voice_file)&&mList!=null&&mList.size()>0){
											mList.get(0).getAlbum().setLocal_sound_url(voice_file);
											// Re-renders once the local voice path is set.
											handler.sendEmptyMessage(0);
										}
									}
								});
							} catch (Exception e) {
								e.printStackTrace();
							}

						}

						handler.sendEmptyMessage(0);
						
						// Reuses the same userid and albumid parameters to fetch the message list.
						json = HttpFormUtil.postUrl("photomessages",params, "get");
						final PhotoForSingleVO mMessageVO = gson.fromJson(json,
								PhotoForSingleVO.class);
						// floor takes the server's total, and the response is cached per user and
						// album.
						if(mMessageVO!=null&&mMessageVO.getMessages()!=null){
							floor=mMessageVO.getTotal();
							CacheManageDB db_msg=new CacheManageDB(LvPhotoApplication.getAppContext());
							db_msg.setPhotoInfoMsg(userid, albumid+"" , json);
							
							handler.post(new Runnable() {
								@Override
								public void run() {
							if(cacheMessageVO!=null&&cacheMessageVO.getMessages()!=null&&cacheMessageVO.getMessages().size()>0){
								LogUtil.print("msg size:"+cacheMessageVO.getMessages().size());
								LogUtil.print("mList size:"+mList.size());
								// With exactly two entries, index 1 is removed first, then all
								// cached messages, before the fresh ones are appended.
								if(mList.size()==2){
									mList.remove(1);
								}
								mList.removeAll(cacheMessageVO.getMessages());
							}
							
							mList.addAll(mMessageVO.getMessages());
							if (mAdapter!= null) {
								mAdapter.notifyDataSetChanged();
							}
								}
							});
							handler.sendEmptyMessage(0);
							// Paging is allowed again only after the first page has arrived.
							postState = true;
						}
					} else {
						 

						// A restricted or missing album hides the list and shows the reason
						// instead.
						handler.post(new Runnable() {
							@Override
							public void run() {
								if(listview!=null){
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
	 * Loads the next page, using the last entry's create_date as refreshTime. A page with messages
	 * is appended and turns paging back on. An empty or failed page leaves paging off and removes
	 * the loading footer.
	 */
	class PostMessageThread extends Thread {
		public void run() {

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("userid", userid));
			params.add(new BasicNameValuePair("albumid",albumid + ""));
			params.add(new BasicNameValuePair("refreshTime",mList.get(mList.size() - 1).getCreate_date() + ""));

			jsons = HttpFormUtil.postUrl("photomessages", params, "get");
			final PhotoForSingleVO mMessageVO = gson.fromJson(jsons,
					PhotoForSingleVO.class);
			if (mMessageVO != null &&mMessageVO.getMessages()!=null&&mMessageVO.getMessages().size()>0) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						mList.addAll(mMessageVO.getMessages());
						if (mAdapter!= null) {
							mAdapter.notifyDataSetChanged();
						}
					}
				});
				
				handler.sendEmptyMessage(0);
				postState = true;
			} else {
				postState = false;
				handler.post(new Runnable() {
					@Override
					public void run() {
						if(listview!=null){
							listview.removeFooterView(load_layout);
						}
					}
				});
			}
		}
	}

	/**
	 * Message codes: 0 re-renders the list, 1 and 2 report whether binding a sharing account
	 * worked (1 also opens CommunityActivity with the cover link), 3 and 4 report whether a send
	 * worked. MyHandler is made before the fragment is attached and holds no activity, so a
	 * message that comes once the fragment is detached is dropped here.
	 */
	@SuppressLint("HandlerLeak") Handler handler = new MyHandler(getActivity()){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (getActivity() == null) {
				return;
			}
			switch (msg.what) {
			case 0:
				if (mAdapter!= null) {
					mAdapter.notifyDataSetChanged();
				}

				break;
			case 3:
				GlobalUtil.shortToast(getActivity(), "发送成功!");
			
				break;
			case 4:
				GlobalUtil.shortToast(getActivity(), "发送失败!");
				break;
			case 1:
				GlobalUtil.shortToast(getActivity(), "绑定成功!");

				Intent intents = new Intent(getActivity(), CommunityActivity.class);
				intents.putExtra("albumid", albumid);

				// Same cover lookup as in ClickByMenu.
				for(int i=0;i<PhotoNum;i++){
					if((mList.get(i).getId()+"").equals(mList.get(0).getAlbum().getCoverphotoid()+"")){
						intents.putExtra("pic_link", mList.get(i).getName("hl"));
						break;
					}
				}
				startActivity(intents);

				break;
			case 2:
				GlobalUtil.shortToast(getActivity(), "绑定失败!");
				break;
			}
		};
	};

	/**
	 * Sends a newly obtained token for one network ('sina', 'qq', 'zone' or 'renren') to the
	 * server through WeiboPostUtils. It then sends 1 to handler on result '0', and 2 otherwise.
	 */
	private class POST_WEIBO_STATE_INTERFACE extends Thread {

		private String token_key;
		private String token_secret;
		private String expires_in;
		private String userinfo;
		private String type;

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
			WeiboPostUtils.post(getActivity(), type, token_key, token_secret,
					expires_in, userinfo, new WeiboPostUtils.CallBack() {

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
	 * Removes the voice and text description. The UI reset is posted to handler, while the server
	 * call runs here at once and reads the album uuid from mList.
	 */
	public class clearSoundMadeThread extends Thread{

		@Override
		public void run() {
			 
			handler.post(new Runnable() {
				
				@Override
				public void run() {
					mList.get(0).getAlbum().setSound_url(null);
					mList.get(0).getAlbum().setSound_time(0);
					mList.get(0).getAlbum().setTitle("");
					
					voice_file=null;
					content="";
					voice_length=0;
					
					Toast.makeText(getActivity(), "删除语音描述成功！", Toast.LENGTH_SHORT).show();
					mAdapter.notifyDataSetChanged();
				}
			});
			
			CacheUtil.postDescription("", "", albumid+"", mList.get(0).getAlbum().getUuid(), true, 0);
		}
	}
	
	/**
	 * Saves the description from content, voice_file and voice_length. descriptionType 0 keeps
	 * text only and 1 keeps voice only. A voice path sets the album's sound and the player's path;
	 * otherwise the sound is cleared and content becomes the title.
	 */
	public class postSoundMadeThread extends Thread{
 
		@Override
		public void run() {
			if(descriptionType==0){
				 
				voice_file=null;
			}
			if(descriptionType==1){
				content="";
			}
			
			// Example: with descriptionType 0, a recording is dropped and the typed text is saved
			// as the title.
			if(!TextUtils.isEmpty(voice_file)){
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						mList.get(0).getAlbum().setSound_time(voice_length);
						mList.get(0).getAlbum().setSound_url(voice_file);
						if(playerUtil!=null){
							playerUtil.setPlayingPath(voice_file);
						 
						}
						Toast.makeText(getActivity(), "修改语音描述成功！", Toast.LENGTH_SHORT).show();
						mAdapter.notifyDataSetChanged();
					}
				});  
			}else{ 
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						mList.get(0).getAlbum().setSound_url(null);
						mList.get(0).getAlbum().setSound_time(0);
						mList.get(0).getAlbum().setTitle(content);
						
						Toast.makeText(getActivity(), "修改文字描述成功！", Toast.LENGTH_SHORT).show();
						edittxt.setText("");
						mAdapter.notifyDataSetChanged();
					}
				});  
			}
			// Text and voice are sent together; on the voice paths, callers have already set
			// content to empty.
			CacheUtil.postDescription(content, voice_file, albumid+"", mList.get(0).getAlbum().getUuid(), true, voice_length);
		}
	}
	
	/**
	 * Sends a text comment (select 0, to insertReview) or a reply (select 2, to revert, addressed
	 * to adapter.report_msg_id). Success means a non-empty reply other than Constants.signFailed:
	 * it shows the success toast and removes the uuid from the pending-review store. Failure shows
	 * nothing.
	 */
	private class PostToMsgThread extends Thread{

		private String uuid;
		private int select;

		public PostToMsgThread(int select ,String uuid){
			this.select=select;
			this.uuid=uuid;
		}
		
		@Override
		public void run() {
			List<NameValuePair> params=new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("userid", Global.userInfo.id));
			params.add(new BasicNameValuePair("pri_review", isSingle+""));
			
			// The input box is cleared on the UI thread before sending; the text was already
			// copied into content.
			getActivity().runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					edittxt.setText("");
				}
			});
			
			String result=null;
			// A fresh uuid replaces the constructor's value; this one is sent and then removed
			// from the pending store.
			uuid=TimeUtil.getUUID();
			
			switch (select) {
			case 0:
				params.add(new BasicNameValuePair("albumid", mList.get(0).getAlbum().getId()+""));
				params.add(new BasicNameValuePair("reviewuserid", Global.userInfo.id));
				params.add(new BasicNameValuePair("content", content));
				params.add(new BasicNameValuePair("uuid", uuid));
				
				result=HttpFormUtil.postUrl("insertReview", params, "get");
				 
				if(!TextUtils.isEmpty(result)&&!result.equals(Constants.signFailed)){
					handler.sendEmptyMessage(3);
					CacheUtil.removeReviewFromNoReviewDB(uuid, getActivity());
				}
				break;
 
			case 2:
				//回复某人评论
				params.add(new BasicNameValuePair("albumid", mList.get(0).getAlbum().getId()+""));
				params.add(new BasicNameValuePair("content", content));
				params.add(new BasicNameValuePair("reviewuserid", Global.userInfo.id));
				params.add(new BasicNameValuePair("receiveuserid", mAdapter.report_msg_id));
				params.add(new BasicNameValuePair("uuid", uuid));
				
				result=HttpFormUtil.postUrl("revert", params, "get");
				
				if(!TextUtils.isEmpty(result)&&!result.equals(Constants.signFailed)){
					CacheUtil.removeReviewFromNoReviewDB(uuid, getActivity());
					handler.sendEmptyMessage(3);
				}
				break;
			}
 
		}
	}

	/**
	 * Uploads a recorded comment or reply as the soundFile part, with its length and private flag.
	 * Any select other than 0 adds the reply target. After the upload, it removes dialog 1, which
	 * the recorder callback opened.
	 */
	private class PostToSoundMsgThread extends Thread{

		private String uuid;
		private int select;
		private int sound_length;
		private String sound_path;
		
		public PostToSoundMsgThread(int select ,String uuid, int sound_length ,String sound_path){
			this.select=select;
			this.uuid=uuid;
			this.sound_length=sound_length;
			this.sound_path=sound_path;
		}
		
		@Override
		public void run() {
			Map<String, String> params=new HashMap<String, String>();
			params.put("userid", Global.userInfo.id);
			params.put("albumid", mList.get(0).getAlbum().getId()+"");
			params.put("commentUUID", uuid);
			params.put("pri_review", isSingle+"");
			params.put("sound_time", sound_length+"");
			
			if(select!=0){
				params.put("receiveuserid", mAdapter.report_msg_id);
			}
 
			if(!TextUtils.isEmpty(sound_path)){
				HttpFormUtil.uploadPhoto(new File(sound_path), params, "reviewsound",
						"soundFile", Global.userInfo.userid);
				
				getActivity().removeDialog(1);
			}
		}
	}
 
	/**
	 * Adds the loading text as a selectable footer; PostMessageThread removes it when no more
	 * messages come.
	 */
	private void addListFooterLoad(ListView list) {
		load_layout = (TextView) mInflater.inflate(R.layout.loading_text, null);
		load_layout.setVisibility(View.VISIBLE);
		list.addFooterView(load_layout, null, true);
	}

	
	/**
	 * On the first press of Back, closes the screen with RESULT_OK when the recorder panel is
	 * hidden, and otherwise only hides the panel. Returns false in every case.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK&& event.getRepeatCount() == 0){
		 
			if(frame_sound.getVisibility()==View.GONE){
				getActivity().setResult(Activity.RESULT_OK);
				getActivity().finish();
			}else{
				frame_sound.setVisibility(View.GONE);
			}
		}

		return false;
	}

	/**
	 * When an upload broadcast names this album's uuid, the album id from the broadcast replaces
	 * albumid for later requests.
	 */
	public BroadcastReceiver ReceiverSuccessUpload=new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent!=null&&intent.getExtras()!=null){
				String uuid=intent.getExtras().getString("uuid");
				if(uuid.equals(mList.get(0).getAlbum().getUuid())){
					albumid=intent.getExtras().getInt("albumid");
					LogUtil.print(  "接收组图片完成广播!   更新  单张  缓存 albumid 为 真实id");
				}
			}
		}
	};
	
 
	/**
	 * Registers the upload receiver; onStop unregisters it, so the two calls must stay paired.
	 */
	@Override
	public void onStart() {
		super.onStart();
		getActivity().registerReceiver(ReceiverSuccessUpload,new IntentFilter(Constants.RECEIVER_UPLOADPHOTO_TO_HOME_SUCCESS));
	}
	
	 
	/**
	 * Releases the voice player when the screen is no longer visible; onDestroy releases it again.
	 */
	@Override
	public void onStop() {
		super.onStop();
		getActivity().unregisterReceiver(ReceiverSuccessUpload);
		if(playerUtil!=null){
			playerUtil.release();
		}
	}

 
	/**
	 * Releases the player again and closes the photo fetcher's cache.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		if(playerUtil!=null){
			playerUtil.release();
		}
		
		if (listview != null) {
			listview = null;
		}
		
		mPicFetcher.closeCache();
		LogUtil.print("onDestroy", "组图 最终页释放");
	}

	/**
	 * Lets the photo fetcher resume work after onPause told it to stop early.
	 */
	@Override
	public void onResume() {
		super.onResume();
		mPicFetcher.setExitTasksEarly(false);
	}

	/**
	 * While paused, the photo fetcher stops pending work early and flushes its cache.
	 */
	@Override
	public void onPause() {
		super.onPause();
		mPicFetcher.setExitTasksEarly(true);
		mPicFetcher.flushCache();
	}

	
	
 
    /**
     * True until showEnterSendClickLikeTips has saved the tips_entersend flag, so the tip shows
     * only once.
     */
    public boolean checkIsShowTips() {
        SharedPreferences shareHistory=LvPhotoApplication.getAppContext().getSharedPreferences("historyaccount", Context.MODE_PRIVATE);
        boolean tips_entersend=shareHistory.getBoolean("tips_entersend", false);
        return !tips_entersend;
    }
    
	 /**
	  * Shows the Enter-to-send tip in a custom dialog and saves the flag at once, so the tip
	  * counts as seen however the dialog closes. Nothing happens when the activity is finishing.
	  */
	 public void showEnterSendClickLikeTips() {
	    	View alertView = mInflater.inflate(R.layout.doublielike_alert_layout, null);
	    	Button ok_btn=(Button)alertView.findViewById(R.id.okBtn);
	    	ok_btn.getLayoutParams().width=LayoutParamUtils.getViewWidth(140);
	    	ok_btn.getLayoutParams().height=LayoutParamUtils.getViewHeight(70);
	    	ok_btn.invalidate();
	        TextView alertTxt=(TextView) alertView.findViewById(R.id.alertContent);
	        alertTxt.setText(R.string.entersend_alert_msg);
		    
		    if(!getActivity().isFinishing()){
		    	// The dialog is shown before setContentView swaps in the custom layout.
		    	final AlertDialog alertDialog=  new AlertDialog.Builder(getActivity()).show();
			    SharedPreferences shareHistory=getActivity().getSharedPreferences("historyaccount", Context.MODE_PRIVATE);
		  		SharedPreferences.Editor editor=shareHistory.edit();
		  		editor.putBoolean("tips_entersend", true);
				editor.commit();
		    	alertDialog.setContentView(alertView);
		    	ok_btn.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						alertDialog.dismiss();
					}
				});
		    }
		}

		/**
		 * Holds the activity weakly, so a queued message does not keep it alive; messages are
		 * dropped once it is gone.
		 */
		private static class MyHandler extends Handler{
			
			private final WeakReference<Activity> mActivity;
			
			public MyHandler(Activity activity) {
				mActivity=new WeakReference<Activity>(activity);
			}
			@Override
			public void handleMessage(android.os.Message msg) {
				if(mActivity.get()==null){
					return;
				}
				super.handleMessage(msg);
			}
		}
		 
		 
		
}
