/*
 * Shows a two-column feed of friends' photo posts in one of three modes set in onCreate: no friend
 * list passed in, a friend list passed in, or that list with a positive group id. initlist first
 * fills the list from cached JSON and then posts run(), whose loader fetches fresh data from the
 * server, caches the raw JSON and hands pairs of photos to DynamicAdapter. The paired rows
 * (photolist) and their flat form (resetList) are shared by the adapter, the paging loader and the
 * comment threads, which address photos by flat index. Liking, text and voice comments, camera
 * capture with hand-off to the upload screen, and one-time tip dialogs are all driven from this
 * activity.
 */
package com.pelrotix.apps.ui.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.pelrotix.apps.adapter.CustomListAdapter;
import com.pelrotix.apps.adapter.CustomListViewBaseAdapter;
import com.pelrotix.apps.adapter.OftenFriendsGridAdapter;
import com.pelrotix.apps.base.Constants;
import com.pelrotix.apps.base.Global;
import com.pelrotix.apps.bean.DynameListVO;
import com.pelrotix.apps.bean.NoUploadPhotoTableVO;
import com.pelrotix.apps.bean.UserListVo;
import com.pelrotix.apps.bean.photoVO;
import com.pelrotix.apps.bean.userVO;
import com.pelrotix.apps.cache.CacheUtil;
import com.pelrotix.apps.provider.CacheManageDB;
import com.pelrotix.apps.ui.activity.fragment.NewEveryOneFragment;
import com.pelrotix.apps.ui.activity.fragment.NewEveryOneFragmentActivity;
import com.pelrotix.apps.ui.listener.GoogleLocationLinstener;
import com.pelrotix.apps.ui.listener.RecordPopuListenerForPhotoInfo;
import com.pelrotix.apps.ui.view.CustomCheckBoxForSingle;
import com.pelrotix.apps.ui.view.CustomImageView;
import com.pelrotix.apps.ui.view.CustomRecordView;
import com.pelrotix.apps.ui.view.CustomTextView;
import com.pelrotix.apps.ui.view.CustomePullListView;
import com.pelrotix.apps.ui.view.MyGridView;
import com.pelrotix.apps.ui.view.QuickAction;
import com.pelrotix.apps.utils.BussinessUtil;
import com.pelrotix.apps.utils.DeviceUtil;
import com.pelrotix.apps.utils.GlobalUtil;
import com.pelrotix.apps.utils.HttpFormUtil;
import com.pelrotix.apps.utils.ImageDownloader;
import com.pelrotix.apps.utils.ImageUtil;
import com.pelrotix.apps.utils.IntentUtils;
import com.pelrotix.apps.utils.LayoutParamUtils;
import com.pelrotix.apps.utils.LogUtil;
import com.pelrotix.apps.utils.TimeUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * @description:来自好友动态
 */
public class DynamicActivity extends CustomListBaseFragmentActivity implements Runnable{
	/**
	 * Cell sizes in pixels, all computed in init() from the screen width; big_pic_width sizes the
	 * square photo cells and head_icon_width the square avatar views in each row.
	 */
	private int pic_width;
	private int big_pic_width;
	private int head_icon_width;
	private int voice_length;
	/**
	 * Placeholder bitmaps decoded by the DynamicAdapter constructor and shown by the downloaders
	 * until an image arrives; onDestroy recycles them.
	 */
	private Bitmap defaultIcon;
	private Bitmap defaultImage;
	private String nickname;
	private ImageDownloader imageDown;
	private ImageDownloader iconImageDown;
	private Uri photoUri;
	private Uri cameraUri;
	/**
	 * Flat list of every photo in photolist, rebuilt by getAmazingView on each call; the comment
	 * threads and the item listeners index into it, and row r holds entries 2r and 2r+1.
	 */
	public  List<photoVO> resetList;
	private static final String IMAGE_CACHE_DIR = "thumbs";
	/**
	 * Request codes for startActivityForResult; of these, only CameraPhoto has a case in
	 * onActivityResult, next to the literal code 1.
	 */
	private static final int PHOTOTake = 1001;  
	private static final int PHOTOCUT = 1002;   
	private static final int LOCALTAKE = 1003;
	private static final int CameraPhoto = 1004;
	private static final int UploadResult = 1007;
	private List<userVO> friendsList;
	/**
	 * Rows of the list: each PhotoMap holds one or two photos, built by reSet2MapList from the
	 * server or cached photo list.
	 */
	private List<PhotoMap> photolist;
	private SharedPreferences shareHistory;
	private OftenFriendsGridAdapter mAdapter;
	private CustomePullListView listview;
	private String userid;
	/**
	 * Runs the delayed run() posted by initlist; onDestroy removes that pending callback.
	 */
	private Handler handler = new Handler();
	private Gson gson;
	/**
	 * isOfenContact starts true and stays so only when a non-empty friend list arrives without a
	 * group id; isGroupContact is set when that list comes with a positive group id. isOfenContact
	 * chooses the cache slot and the iscommont value; either flag puts the friend grid in row 0
	 * and the back-button bar at the bottom.
	 */
	private boolean isOfenContact = true;
	private boolean isGroupContact;
	private String mGroupname;
	private int gridePosition;
	private int page_count;
	private int privateReview;
	private QuickAction mAction;
	private GoogleLocationLinstener mLocation;
	private int groupid = 0;
	/**
	 * When false, the loader skips the network and keeps what initlist showed from the cache;
	 * initlist, pull-to-refresh and the refresh menu set it true.
	 */
	private boolean needLoad = false;
	/**
	 * Text of the comment being sent; PostToMsgThread reads this field when it runs rather than
	 * taking a copy when it is started.
	 */
	private String content;
	private String voice_file = null;
	private LinearLayout description_linear = null;
	public RecordPopuListenerForPhotoInfo recLinstener = null;
	private ImageView descriptionModeImg = null;
	private LinearLayout recordorDescTxtLayout = null;
	private TextView descriptionBtn = null;
	private LinearLayout recordorDescBtnLayout = null;
	private CustomRecordView recordView = null;
	public FrameLayout frame_sound = null;
	private EditText edittxt = null;
	public  int descriptionType = 0;
	public  LinearLayout editlinear = null;
	private CustomCheckBoxForSingle singleBtn;
	/**
	 * 1 when the single-check box is ticked, else 0; both comment threads send it as pri_review.
	 */
	private int isSingle = 0;
	//动态页提醒返回的消息
	private Handler handlerDy = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			// Dispatches on msg.what: 4 opens the double-tap tips dialog, 85 rebuilds the bottom
			// bar, and any other value is ignored. Returning false lets the Handler's own
			// handleMessage run afterwards.
			switch (msg.what) {
			case 4:
				showDoubleClickLikeTips();
				break;
			case 85:
				initBottomLayout();
				break;
			default:
				break;
			}
			return false;
		}
	});

	protected void initContentView() {
		// Supplies the layout for this screen; the ids looked up in onCreate, initRecord and
		// initBottomLayout all come from it.
		setContentView(R.layout.dynamic_layout);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setNeedLoadingView(false);
		gson = new Gson();
		friendsList = new ArrayList<userVO>();
		// Launch extras carry a UserListVo under "info", a group id and a group name; without
		// extras friendsList stays empty and the mode with neither flag set is used.
		if(getIntent().getExtras()!=null){
			UserListVo vo = new UserListVo();
			vo = (UserListVo)getIntent().getExtras().get("info");
			groupid = (Integer) getIntent().getExtras().getInt("groupid");
			mGroupname = getIntent().getExtras().getString("groupname");
			friendsList = vo.users;
		}
		Global.ExcStopContactUpdate = true;
		mLocation = new GoogleLocationLinstener();
		// Queued rather than called directly, so initBottomLayout runs after onCreate returns, by
		// which time isOfenContact and isGroupContact have been settled below.
		handlerDy.sendEmptyMessage(85);
		userid = Global.userInfo.userid;
		nickname = Global.userInfo.nickname;
		page_count = 20;
		needLoad = false;
		
		// A non-empty list with groupid 0 keeps isOfenContact true, with groupid > 0 switches to
		// group mode; an empty or null list clears isOfenContact and leaves both flags false.
		// mAdapter for the row-0 friend grid is created only on this branch.
		if(friendsList != null && friendsList.size() > 0){
			Global.isFirstDyPage = true;
			mAdapter = new OftenFriendsGridAdapter(this, friendsList);
			if(groupid > 0){
				gridePosition = 1;
				isOfenContact = false;
				isGroupContact = true;
			}
		}else{
			
			isOfenContact = false;
		}
		
		listview = (CustomePullListView)findViewById(R.id.listview);
		
		// Pull-to-refresh forces a network load; initlist disables refreshing until onLoadingEnd
		// turns it back on.
		listview.onRefreshComplete();
		listview.setonRefreshListener(new CustomePullListView.OnRefreshListener() {
			public void onRefresh() {
				needLoad = true;
				initlist(false);
			}
		});
		
		
		
		listview.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView view,
                    int scrollState) {
            }
            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {
            }
        });
		
		
		// init() runs before the adapter builds any row, since getAmazingView sizes its cells from
		// the widths computed there.
		init();
		
		initlist(false);
		
		initRecord();

	}
	private void initRecord() {
		
		// Sizes the comment bar views from the back-button height, builds the recording listener
		// over them, and binds the bar to flat index 0 with the voice/text toggle shown until a
		// long press picks a photo.
		description_linear = (LinearLayout)findViewById(R.id.description_linear);
		description_linear.getLayoutParams().height = LayoutParamUtils.getBackBtnHeight();
		
		recordorDescBtnLayout = (LinearLayout) findViewById(R.id.descriptionModeLayout);
		recordorDescBtnLayout.getLayoutParams().height = LayoutParamUtils.getBackBtnHeight() - 20;
		recordorDescBtnLayout.getLayoutParams().width = LayoutParamUtils.getBackBtnHeight() - 20;
		
		descriptionModeImg = (ImageView) findViewById(R.id.descriptionModeImg);
		recordorDescTxtLayout = (LinearLayout)findViewById(R.id.recordorDescTxtLayout);
		recordorDescTxtLayout.getLayoutParams().height = LayoutParamUtils.getBackBtnHeight() - 20;
		descriptionBtn = (TextView) findViewById(R.id.descriptionBtn);
		edittxt = (EditText)findViewById(R.id.edittxt);
		edittxt.getLayoutParams().height = LayoutParamUtils.getBackBtnHeight() - 20;
		frame_sound = (FrameLayout)findViewById(R.id.frame_sound);
		frame_sound.setClickable(true);
		editlinear = (LinearLayout)findViewById(R.id.editlinear);
		singleBtn = (CustomCheckBoxForSingle)findViewById(R.id.singleBtn);
		recordView = (CustomRecordView)findViewById(R.id.recordView);
		recLinstener = new RecordPopuListenerForPhotoInfo(this, descriptionModeImg, recordorDescTxtLayout, descriptionBtn, recordorDescBtnLayout, recordView,editlinear,edittxt);
		initRecordClick(true,0);
	}
	
	/**
	 * @description:按键事件
	 */
	public void initRecordClick(boolean isSound,final int send_msg_position){
		// Re-registers every listener on each call, so the index captured as send_msg_position is
		// the one from the latest long press; isSound only decides whether the voice/text toggle
		// button is shown.
		singleBtn.setVisibility(View.VISIBLE);
		if(isSound){
			recordorDescBtnState(1);
		}else{
			recordorDescBtnState(0);
		}
		
		edittxt.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean result = false;
				// Enter on key-down sends a non-empty comment on a new thread with a fresh uuid;
				// the success toast and clearing of the box happen at once, without waiting for
				// the server. The keyboard and the bar close whether or not text was sent, and the
				// key is consumed.
				if(KeyEvent.KEYCODE_ENTER == keyCode && event.getAction() == KeyEvent.ACTION_DOWN){
					content = edittxt.getText().toString();
					if(!TextUtils.isEmpty(content)){
						String uuid = TimeUtil.getUUID();
						new PostToMsgThread(send_msg_position,uuid).start();
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(DynamicActivity.this, "发送成功!", Toast.LENGTH_SHORT).show();
								edittxt.setText("");
							}
						});
					}
					cleanKeyBoard();
					frame_sound.setVisibility(View.GONE);
					result = true;
				}
				return result;
			}
		});
		
		frame_sound.setOnTouchListener(new View.OnTouchListener(){
			@SuppressWarnings("deprecation")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Every touch on the bar goes to the recording listener; its callback reports 0 to
				// close the bar and 1 when a recording has finished.
				recLinstener.listener(event, new RecordPopuListenerForPhotoInfo.CallBack(){
					@Override
					public void onCallback(int reslutvo) {
						switch(reslutvo){
						case 0:
							cleanKeyBoard();
							frame_sound.setVisibility(View.GONE);
							break;
						case 1:
							// Dialog 1 is removed by PostToSoundMsgThread after its upload;
							// exceptions from showing it are ignored.
							try {
								showDialog(1);
							} catch (Exception e) {
								
							}
							// The voice path and length come from the recorder; content is cleared
							// and an upload thread starts only when a voice file path exists.
							voice_file = recLinstener.getmVoiceNamePath();
							content ="";
							voice_length = recLinstener.getmVoiceTimeLen();
							if(!TextUtils.isEmpty(voice_file)){
								String uuid = TimeUtil.getUUID();
								new PostToSoundMsgThread(send_msg_position, uuid, voice_length, voice_file).start();
							}
							frame_sound.setVisibility(View.GONE);
							break;
						}
					}
				});
				// Returning true consumes the touch, so this view keeps receiving the rest of each
				// gesture.
				return true;
			}
		});
		
		singleBtn.setOnCheckedChangeListener(new CustomCheckBoxForSingle.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CustomCheckBoxForSingle buttonView,
					boolean isChecked) {
				if(isChecked){
					isSingle = 1;
				}else{
					isSingle = 0;
				}
			}
		});
	}
	
	/**
	 * 控制录音、文本框的显示与隐藏
	 * @param type
	 */
	public void recordorDescBtnState(int type){
		// Only 0 and 1 are handled; any other type leaves the toggle button as it was.
		switch(type){
		case 0:
			recordorDescBtnLayout.setVisibility(View.GONE);
			break;
		case 1:
			recordorDescBtnLayout.setVisibility(View.VISIBLE);
			break;
		}
	}
	
	/**
	 * 关闭键盘事件
	 */
	public void cleanKeyBoard() {
		// 隐藏输入法
		View view = getWindow().peekDecorView();
		// peekDecorView returns null before the window has a decor view, in which case there is
		// nothing to hide.
		if (view != null) {
			InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}
	
	/**
	 * 打开键盘
	 */
	public void showKeyBoard(){
		// Toggles the soft keyboard after 500 ms on a Timer thread; because it toggles, calling
		// this while the keyboard is already up hides it.
		Timer timer = new Timer();
		timer.schedule(new TimerTask(){
			@Override
			public void run() {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}, 500);
	}
	
	private void init() {
		// Example: on a 1080 px wide screen with dip2px(24) returning 72, big_pic_width = (1080 -
		// 72) / 2 = 504; if dip2px(45) returns 135, pic_width = 945 / 2 = 472 by integer division
		// and head_icon_width = 118.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int w = dm.widthPixels;

		LayoutParamUtils.getDynamicMsgLayoutParmas(this);
		LayoutParamUtils.getHomeButtonLayoutParmas(this);
		LayoutParamUtils.getMsgBtnParmas(this);

		int pxnum = LayoutParamUtils.dip2px(24);
		big_pic_width = (w - pxnum)/2;
		pxnum = LayoutParamUtils.dip2px(45);
		pic_width = (w - pxnum)/2;
		head_icon_width = pic_width/4;
	}

	
	@SuppressWarnings("deprecation")
	private void initlist(boolean showView) {
		// Refreshing stays locked until onLoadingEnd. Cached JSON comes from slot 8 for
		// isOfenContact and 9 otherwise, the same slots the loader writes; a non-empty cache is
		// shown at once through initCacheList, otherwise needLoad forces the network.
		listview.setRefreshable(false);
		photolist = new ArrayList<PhotoMap>();
		CacheManageDB db = new CacheManageDB(DynamicActivity.this);
		String cacheJson;
		if(isOfenContact){
			cacheJson = db.getCache(8, Global.userInfo.userid);
		}else{
			cacheJson = db.getCache(9, Global.userInfo.userid);
		}
		DynameListVO mDyanemeListVO = gson.fromJson(cacheJson,DynameListVO.class);
		if(mDyanemeListVO!=null && mDyanemeListVO.photos!=null){
			photolist = reSet2MapList(mDyanemeListVO.photos);
			if(photolist != null && photolist.size()>0){
				initCacheList(reSet2MapList(mDyanemeListVO.photos), showView);
			}else{
				needLoad = true;
			}
		}else{
			needLoad = true;
		}
		// Group and isOfenContact views fetch from the network even after showing a cache, so only
		// the mode with neither flag can stay on cached data, and only when needLoad was false and
		// the cache was non-empty.
		if(groupid>0 || isOfenContact){
			gridePosition = 1;
			needLoad = true;
		}
		
		// run() is posted 500 ms later, so the cached rows are on screen before the loader starts.
		handler.postDelayed(this, 500);
	}
	
	@Override
	public void run() {
		// Gives the list machinery in the base class a callback: photolist as the initial data, a
		// new DynamicAdapter, the loader below, and hooks for the empty state and the end of
		// loading.
		initList(DynamicActivity.this,new CustomListBaseFragmentActivity.DashiListCallBack(){

			@Override
			public void setOnItemClickListener(ListView listView) {
				
			}
			@Override
			public List<?> setList() {
				return photolist;
			}
			@Override
			public CustomListViewBaseAdapter setAdaper() {
				return new DynamicAdapter(DynamicActivity.this);
			}
			@Override
			public Object onLoading() {
				
				List<PhotoMap> list = null;
				// Without needLoad the cached rows stand: message 3 goes to the base-class handler
				// and null is returned.
				if(!needLoad){
					superHandler.sendEmptyMessage(3);
				}else{
					// First-page request: page_count (20) items, upordown 0, iscommont 1 only in
					// isOfenContact mode, friendgroupid only for a positive group id, and state 1.
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("userid",userid));
					params.add(new BasicNameValuePair("screenItems",page_count+""));
					params.add(new BasicNameValuePair("upordown","0"));
					if(isOfenContact)
						params.add(new BasicNameValuePair("iscommont","1"));
					else
						params.add(new BasicNameValuePair("iscommont","0"));
					if(groupid > 0)
						params.add(new BasicNameValuePair("friendgroupid",groupid+""));
					params.add(new BasicNameValuePair("state", "1"));
	
					String resultJson = "";
					try {
						// The merge_photos switch picks which of two feed endpoints is called;
						// both get the same parameters and their JSON is parsed as DynameListVO.
						if(Global.switchvo.merge_photos == 0){
							resultJson = HttpFormUtil.postUrl("friendPhotoTrends", params, "get");
						}else{
							resultJson = HttpFormUtil.postUrl("friend_photo_trends_v_250", params, "get");
						}
						
						DynameListVO mDyanemeListVO = gson.fromJson(resultJson, DynameListVO.class);
						// A parsed response is cached as raw JSON in the slot initlist reads, so
						// the next open starts from it, and its photos become the new rows. On an
						// exception the stack trace is printed and null is returned.
						if(mDyanemeListVO != null){
							CacheManageDB db = new CacheManageDB(DynamicActivity.this);
							if(isOfenContact){
								db.setCache(8, Global.userInfo.userid, resultJson);
							}else{
								db.setCache(9, Global.userInfo.userid, resultJson);
							}
							setJsonCode(200);
							list = reSet2MapList(mDyanemeListVO.photos);
						//如果网络加载异常走如下代码
						}else{
							setJsonCode(200);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				return list;
			}
			@Override
			public void isEmpty() {
				// Shown when the loader leaves no rows: three fixed-size buttons open the
				// nearby-friends, weekly-ranking and invite screens, each given userid and
				// nickname.
				LinearLayout errorView = (LinearLayout) LayoutInflater.from(DynamicActivity.this).inflate(R.layout.addfrend_layout, null);
				ImageView friendnoneImg = (ImageView) errorView.findViewById(R.id.friendnoneImg);
				friendnoneImg.getLayoutParams().width = LayoutParamUtils.getViewWidth(640);
				friendnoneImg.getLayoutParams().height = LayoutParamUtils.getViewHeight(270);
				
				Button nearfriendBtn = (Button)errorView.findViewById(R.id.nearfriendBtn);
				nearfriendBtn.getLayoutParams().width = LayoutParamUtils.getViewWidth(190);
				nearfriendBtn.getLayoutParams().height = LayoutParamUtils.getViewHeight(190);
				nearfriendBtn.invalidate();
				
				nearfriendBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(DynamicActivity.this, NearFriendActivity.class);
						intent.putExtra("userid", userid);
						intent.putExtra("nickname", nickname);
						startActivity(intent);
					}
				});
				
				Button weekrankdBtn = (Button)errorView.findViewById(R.id.weekrankdBtn);
				weekrankdBtn.getLayoutParams().width = LayoutParamUtils.getViewWidth(190);
				weekrankdBtn.getLayoutParams().height = LayoutParamUtils.getViewHeight(190);
				weekrankdBtn.invalidate();
				
				weekrankdBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(DynamicActivity.this, WeekRankingActivity.class);
						intent.putExtra("userid", userid);
						intent.putExtra("nickname", nickname);
						startActivity(intent);
					}
				});
				
				Button searchBtn = (Button)errorView.findViewById(R.id.searchBtn);
				searchBtn.getLayoutParams().width = LayoutParamUtils.getViewWidth(190);
				searchBtn.getLayoutParams().height = LayoutParamUtils.getViewHeight(190);
				searchBtn.invalidate();
				
				searchBtn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(DynamicActivity.this, InviteFriendActivity.class);
						intent.putExtra("userid", userid);
						intent.putExtra("nickname", nickname);
						startActivity(intent);
					}
				});
				
				showErrorView(errorView, true);
				
			}
			@Override
			public void onLoadingEnd() {
				// Rebuilds the bottom bar and, while the list view exists, ends the pull-refresh
				// animation and re-enables the refreshing that initlist turned off.
				initBottomLayout();
				
				if(getListView()!=null){
					listview.onRefreshComplete();
					listview.setRefreshable(true);
				}
			}
		});
	}
	
	/*
	 * 转换一下PhotoMap
	 */
	private List<PhotoMap> reSet2MapList(List<photoVO> list) {
		// Pairs photos in order: an even index starts a new PhotoMap, an odd one completes it and
		// adds it. With an odd count the last, single-photo map is added on the final pass.
		// Example: [a, b, c] gives [[a, b], [c]]; [a] gives [[a]]; null or empty gives an empty
		// list.
		List<PhotoMap> returnList = new ArrayList<PhotoMap>(); 
		PhotoMap bean=null;
		if(list==null){
			list = new ArrayList<photoVO>();
		}
		for(int i=0;i <list.size();i++){
			if(i % 2 == 0){
				bean = new PhotoMap();
				bean.photoVOList = new ArrayList<photoVO>();
				bean.photoVOList.add(list.get(i));
			}else{
				bean.photoVOList.add(list.get(i));
				returnList.add(bean);
			}
			if(i == list.size()-1 && list.size()%2 != 0){
				returnList.add(bean);
				break;
			}
		}
		return returnList;
	}	
	
	private List<photoVO> reSet2DefafaultList(List<PhotoMap> list) {
		// Flattens rows back into one photo list in order, skipping rows whose list is null. The
		// photoVO objects are the same references, so a field set through one list, such as
		// likeState, is seen through the other.
		List<photoVO> returnList = new ArrayList<photoVO>(); 
		for(int i=0;i <list.size();i++){
			if(list.get(i).photoVOList!=null){
				for(int j=0;j <list.get(i).photoVOList.size();j++){
					returnList.add(list.get(i).photoVOList.get(j));
				}
			}
		}
		return returnList;
	}	
	private void initBottomLayout() {
		RelativeLayout ofenConactLayout = (RelativeLayout) findViewById(R.id.ofenConactLayout);
		LinearLayout allConactLayout = (LinearLayout) findViewById(R.id.allConactLayout);
		
		// With neither flag set, the bar with list, home and camera buttons is shown; otherwise a
		// bar with a back button, titled in group mode with the group name plus a suffix.
		if(!isOfenContact && !isGroupContact){
			allConactLayout.setVisibility(View.VISIBLE);
			ofenConactLayout.setVisibility(View.GONE);
			
			Button friendBtn = (Button)findViewById(R.id.friendBtn);
			friendBtn.getLayoutParams().height = LayoutParamUtils.getDyMsgHeight();
			friendBtn.getLayoutParams().width = LayoutParamUtils.getDyMsgWidth();
			friendBtn.invalidate();
			friendBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// setSelection is posted to the list view's queue, so it runs after the
					// messages already pending there.
					getListView().post(new Runnable(){
						@Override
						public void run() {
							getListView().setSelection(0);
						}
					});
				}
			});
			
			Button homeBtn = (Button)findViewById(R.id.homeBtn);
			homeBtn.getLayoutParams().height = LayoutParamUtils.getDyMsgHeight();
			homeBtn.getLayoutParams().width = LayoutParamUtils.getDyMsgWidth();
			homeBtn.invalidate();
			homeBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					IntentUtils.jump2Home(DynamicActivity.this, IntentUtils.Type.HOMEPAGE);
				}
			});
			
			Button cameraBtn = (Button) findViewById(R.id.cameraBtn);
			cameraBtn.getLayoutParams().height = LayoutParamUtils.getHomeBtnHeight();
			cameraBtn.getLayoutParams().width = LayoutParamUtils.getHomeBtnWidth();
			cameraBtn.invalidate();
			cameraBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// 检查地理位置是否可用
					if (!Global.isTipsGPSEnable && !DeviceUtil.checkLocationEnable(DynamicActivity.this)) {
						return;
					}

					// 防双击
					if (BussinessUtil.isFastDoubleClick()) {
						return;
					}
					
					
					// The camera writes into a new, empty MediaStore row whose uri is kept in
					// photoUri; onActivityResult later queries that row for the file name and
					// path. If the provider refuses the insert, a toast is shown and nothing is
					// launched.
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				
	                intent.putExtra("return-data", true);
	                ContentValues values = new ContentValues();
	                
                    try {
						photoUri = getContentResolver().insert(
								MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			
	               intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
						startActivityForResult(intent, CameraPhoto);
                        } 
                        catch (UnsupportedOperationException ex){
                            GlobalUtil.shortToast(DynamicActivity.this,"请检查您的SD卡是否被其它设备占用 导致无法拍照");
                   			return;
                        }

					}
				});
			cameraBtn.setOnLongClickListener(new View.OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					// Resets Global.multiUploadStateSaveVO to a new record and opens the gallery
					// with type 1; the first time, the gallery is reached only through the OK
					// button of the local-photo alert.
					shareHistory = getSharedPreferences("historyaccount", Context.MODE_PRIVATE);
					Global.multiUploadStateSaveVO = new NoUploadPhotoTableVO();
					Intent intent = new Intent(DynamicActivity.this,PhotoGalleryActivity.class);
					intent.putExtra("type", 1);
					if(!shareHistory.getBoolean("tips_localphoto", false)){
						showLocalPhotoAlert(intent,shareHistory);
					}else{
						startActivity(intent);
					}
					// Returning true consumes the long press, so the click handler above does not
					// run on release.
					return true;
				}
			});
		}else{
			allConactLayout.setVisibility(View.GONE);
			ofenConactLayout.setVisibility(View.VISIBLE);
			
			TextView bottom_text = (TextView)findViewById(R.id.bottom_text);
			// Only group mode sets the title; the isOfenContact mode keeps the layout's own text.
			if(isGroupContact){
				bottom_text.setText(mGroupname + "动态");
			}
			
			Button return_btn = (Button) findViewById(R.id.previousBtn);
			
			return_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
	}

    
	public void showLocalPhotoAlert(final Intent intent,SharedPreferences shareHistory){
		// The dialog is shown empty and then given the inflated view. tips_localphoto is committed
		// as soon as the dialog appears, so it shows once even if closed without OK, and in that
		// case the gallery is not opened.
		View alertView = LayoutInflater.from(DynamicActivity.this).inflate(R.layout.localphoto_alert_layout, null);
		Button ok_btn = (Button) alertView.findViewById(R.id.okBtn);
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
	
	//双击后提醒
	public void showDoubleClickLikeTips(){
		// Same one-shot pattern for tips_doublelike, with OK only closing the dialog;
		// checkIsShowTips reads this flag.
		View alertView = LayoutInflater.from(DynamicActivity.this).inflate(R.layout.doublielike_alert_layout, null);
		Button ok_btn = (Button) alertView.findViewById(R.id.okBtn);
		ok_btn.getLayoutParams().width = LayoutParamUtils.getViewWidth(140);
		ok_btn.getLayoutParams().height = LayoutParamUtils.getViewHeight(70);
		ok_btn.invalidate();
		
		final AlertDialog alertDialog = new AlertDialog.Builder(this).show();
		SharedPreferences shareHistory = getSharedPreferences("historyaccount", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = shareHistory.edit();
		editor.putBoolean("tips_doublelike", true);
		editor.commit();
		alertDialog.setContentView(alertView);
		ok_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
	}
	
	public boolean checkIsShowTips(){
		// True until showDoubleClickLikeTips has stored tips_doublelike; a missing key counts as
		// not yet shown.
		SharedPreferences shareHistory = getSharedPreferences("historyaccount", Context.MODE_PRIVATE);
		if(!shareHistory.getBoolean("tips_doublelike", false)){
			return true;
		}
		return false;
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK results are handled, and any exception is printed and dropped. Request 1
		// returning OK schedules the double-tap tips 500 ms later while their flag is unset.
		try{
	        String SCREEN_TYPE = "0";
	        
			if (resultCode == RESULT_OK ) {
	            switch (requestCode) {
					case CameraPhoto:
						// Once the MediaStore row yields a name and path, EXIF data is written to
						// the file and UpLoadPhotoActivity starts with path, name, user id, sex,
						// screen type "0" and a flag naming this caller; otherwise a long toast
						// from get_photo_no_check is shown.
						if (getPhotoInfoByCamera()) {
							Intent intent = new Intent();
							intent.setClass(this, UpLoadPhotoActivity.class);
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
							intent.putExtra("isDynamicActivity",true);
							ImageUtil.writeToPhotoExifInfo(photoPath);
							
							overridePendingTransition(R.anim.push_up_in,R.anim.push_up_out);
							startActivityForResult(intent, UploadResult);
						} else {
							GlobalUtil.longToast(this, R.string.get_photo_no_check);
						}
						break;
					case 1:
						if(checkIsShowTips()){
							handlerDy.sendEmptyMessageDelayed(4,500);
						}
						break;
	            }
            }
		}catch(Exception ex){
			ex.printStackTrace();
		}
    }

	private String photoName=null;
	private String photoPath=null;
	
	/**
	 * Queries the row at photoUri and stores its display name and the value of column 1 as
	 * photoPath, the fields read by onActivityResult; returns false when the row is missing, and
	 * closes the cursor whenever one was opened.
	 */
	public boolean getPhotoInfoByCamera() {
		boolean ret = true;
		ContentResolver cr = getContentResolver();
		Cursor cursor = null;
		try {
			cursor = cr.query(photoUri, null, null, null, null);
			if (cursor.moveToFirst()) {
				String date_added = cursor.getString(cursor.getColumnIndex("date_added"));
				photoName = cursor.getString(cursor.getColumnIndex("_display_name"));
				photoPath = cursor.getString(1);
				LogUtil.print("date_added:" + date_added);
				LogUtil.print("photoName:" + photoName);
				LogUtil.print("photoPath:" + photoPath);
			}else{
				ret = false;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}finally{
			if(cursor!=null)
				cursor.close();
		}
		return ret;
    }

	/**
	 * Registered in onStart and unregistered in onStop; each broadcast rebuilds the bottom bar
	 * through handlerDy.
	 */
	public BroadcastReceiver successNotificationReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			handlerDy.sendEmptyMessage(85);
		}
	};
	
	/**
	 * Posts one like on its own thread and ignores the response; the double-tap listeners start it
	 * only when the photo is not yet liked.
	 */
	class requestAddLike extends Thread{
		List<NameValuePair> params;

		public requestAddLike(List<NameValuePair> params) {
			super();
			this.params = params;
		}

		@Override
		public void run() {
			HttpFormUtil.postUrl("insertLike", params, "get");
			super.run();
		}
	}
	 
	 
	/**
	 * Renders each PhotoMap row as two square photo cells with avatar, name and a place/time line,
	 * and loads further pages through setPageChangeLisener. Row r shows flat entries 2r and 2r+1
	 * of resetList.
	 */
	public class DynamicAdapter extends CustomListAdapter {
		 
		private Context mContext;
		private LayoutInflater mInflater;
		
		public DynamicAdapter(Context context){
			mContext = context;
			mInflater = LayoutInflater.from(context);
			// Decodes the placeholders into the activity fields and builds two downloaders, one
			// for photos with the white placeholder and one for avatars with the head placeholder,
			// both under Global.defaultImgDir.
			defaultIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.no_upload_head);
			
			defaultImage = BitmapFactory.decodeResource(context.getResources(), R.drawable.white1_background);
			// 大图下载器
			imageDown = new ImageDownloader(mContext, defaultImage, Global.defaultImgDir);
			imageDown.setMode(ImageDownloader.Mode.CORRECT);
			imageDown.setThread(Thread.currentThread());
			// 头像下载器
			iconImageDown = new ImageDownloader(mContext, defaultIcon, Global.defaultImgDir);
			iconImageDown.setMode(ImageDownloader.Mode.CORRECT);
			iconImageDown.setThread(Thread.currentThread());
			
		}
		
		protected Object initList(){
			return photolist;
		}
		
		public void onDestory() {
			// Besides the base cleanup, empties and drops the flat list.
			super.onDestory();
			if(resetList!=null){
				resetList.clear();
				resetList = null;
			}
		}
		
		class Holder {
			/**
			 * Views of one row, looked up once and kept as the row's tag: fields ending in 2
			 * belong to the right-hand cell, and gridView shows the friend grid in row 0.
			 */
			private CustomTextView dyname_Name;
			private CustomTextView dyname_Name2;
			
			private TextView dyname_Addr;
			private TextView dyname_Addr2;

			private CustomImageView photo_Btn;
			private CustomImageView photo_Btn2;
			
			private CustomImageView messageListItemImgAreaPhoto;
			private CustomImageView messageListItemImgAreaPhoto2;
			
			private LinearLayout dynamiclayout_name1;
			private LinearLayout dynamiclayout_name2;
			
			private LinearLayout gridviewLayout;
			private MyGridView gridView;
			private LinearLayout listItemLayout;
			
			private RelativeLayout dynamicListItemImgAreaPhoto;
			private RelativeLayout dynamicListItemImgAreaPhoto2;
			
			private LinearLayout second_page;
		}
		
		@Override
		protected CustomListAdapter.PageChangeListener setPageChangeLisener() {
			return new CustomListAdapter.PageChangeListener() {
				@Override
				public Object onLoading() {
					// Sets the adapter page size to 10 and sends the create_date of the last
					// flattened photo as refreshTime, with the same mode parameters as the first
					// load; returns the new pairs, or null when the response does not parse.
					setAdapterPageSize(10);
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("userid",userid));
					params.add(new BasicNameValuePair("state", "1"));
					params.add(new BasicNameValuePair("refreshTime",reSet2DefafaultList(photolist).get(reSet2DefafaultList(photolist).size()-1).create_date+""));
					if(isOfenContact)
						params.add(new BasicNameValuePair("iscommont","1"));
					else
						params.add(new BasicNameValuePair("iscommont","0"));
					if(groupid > 0)
						params.add(new BasicNameValuePair("friendgroupid",groupid+""));
					String resultJson;
					if(Global.switchvo.merge_photos == 0){
						resultJson = HttpFormUtil.postUrl("friendPhotoTrends", params, "get");
					}else{
						resultJson = HttpFormUtil.postUrl("friend_photo_trends_v_250", params, "get");
					}
					DynameListVO mDyanemeListVO = gson.fromJson(resultJson, DynameListVO.class);
					return mDyanemeListVO != null ?reSet2MapList(mDyanemeListVO.photos):null;
				}
				
				@Override
				public ListView setListView() {
					return getListView();
				}
			};
		}
		
		public View getAmazingView(final int position, View convertView, ViewGroup parent) {
			final Holder holder;
			// A new row view is inflated once and sized: avatars head_icon_width square and photo
			// cells big_pic_width square, all from init().
			if (convertView == null) {
				holder = new Holder();
				convertView = mInflater.inflate(R.layout.dynamic_layout_listview_item,null);
				
				holder.dyname_Name = (CustomTextView) convertView.findViewById(R.id.dyname_name);
				holder.dyname_Name2 = (CustomTextView) convertView.findViewById(R.id.dyname_name2);
				holder.dyname_Addr = (TextView) convertView.findViewById(R.id.dyname_addr);
				holder.dyname_Addr2 = (TextView) convertView.findViewById(R.id.dyname_addr2);
				holder.gridviewLayout = (LinearLayout)convertView.findViewById(R.id.gridviewLayout);
				holder.gridView = (MyGridView)convertView.findViewById(R.id.gridview);
				holder.listItemLayout = (LinearLayout)convertView.findViewById(R.id.listItemLayout);
				holder.photo_Btn = (CustomImageView) convertView.findViewById(R.id.big_pic_1);
				holder.photo_Btn2 = (CustomImageView) convertView.findViewById(R.id.big_pic_2);
				
				holder.messageListItemImgAreaPhoto = (CustomImageView) convertView.findViewById(R.id.small_head_1);
				holder.messageListItemImgAreaPhoto2 = (CustomImageView) convertView.findViewById(R.id.small_head_2);
				
				holder.dynamiclayout_name1 = (LinearLayout) convertView.findViewById(R.id.dynamiclayout_name1);
				holder.dynamiclayout_name2 = (LinearLayout) convertView.findViewById(R.id.dynamiclayout_name2);
				
				holder.dynamicListItemImgAreaPhoto = (RelativeLayout) convertView.findViewById(R.id.dynamicListItemImgAreaPhoto);
				holder.dynamicListItemImgAreaPhoto2 = (RelativeLayout) convertView.findViewById(R.id.dynamicListItemImgAreaPhoto2);
				holder.second_page = (LinearLayout) convertView.findViewById(R.id.second_page);
				
				ViewGroup.LayoutParams layout_params;
				layout_params = holder.messageListItemImgAreaPhoto.getLayoutParams();
				layout_params.height = head_icon_width;
				layout_params.width = head_icon_width;
				holder.messageListItemImgAreaPhoto.invalidate();
				layout_params = holder.messageListItemImgAreaPhoto2.getLayoutParams();
				layout_params.height = head_icon_width;
				layout_params.width = head_icon_width;
				holder.messageListItemImgAreaPhoto2.invalidate();
				
				layout_params.height = head_icon_width+3;
				layout_params.width = head_icon_width+3;
				layout_params.height = head_icon_width+3;
				layout_params.width = head_icon_width+3;
				
				layout_params = holder.dynamicListItemImgAreaPhoto.getLayoutParams();
				layout_params.height = big_pic_width;
				layout_params.width = big_pic_width;
				holder.dynamicListItemImgAreaPhoto.invalidate();
				layout_params = holder.dynamicListItemImgAreaPhoto2.getLayoutParams();
				layout_params.height = big_pic_width;
				layout_params.width = big_pic_width;
				holder.dynamicListItemImgAreaPhoto2.invalidate();
				
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			String str1;
			// Rebuilt on every call, so flat indexes match photolist after new pages have been
			// added.
			resetList = reSet2DefafaultList(photolist);
			// Row 0 in either contact mode shows the friend grid in place of photos.
			if(position == 0 && (isGroupContact || isOfenContact)){
				holder.gridviewLayout.setVisibility(View.VISIBLE);
				holder.gridView.setVisibility(View.VISIBLE);
				holder.listItemLayout.setVisibility(View.GONE);
				
				holder.gridView.setAdapter(mAdapter);
			}else{
				holder.listItemLayout.setVisibility(View.VISIBLE);
				holder.gridviewLayout.setVisibility(View.GONE);
				holder.gridView.setVisibility(View.GONE);
				// Entries are read only when the row's first flat index exists. Example: position
				// 3 reads resetList[6] and resetList[7], the two photos of photolist row 3, since
				// only the last row can hold a single photo.
				if(position*2 < resetList.size()){
					// Scenery wins whenever it is non-null; place is used when non-empty. A zero
					// take_date clears the whole line, place included; otherwise albumid 0 appends
					// the take time and an album appends the creation time plus an upload suffix.
					// Example: scenery "Lake", a set take_date and albumid 0 give "Lake " followed
					// by the converted take time.
					if(resetList.get(position*2).scenery != null){
						 str1 = resetList.get(position*2).scenery + " ";
					}else if(!TextUtils.isEmpty(resetList.get(position*2).place)){
						str1 = resetList.get(position*2).place + " ";
					}else{
						str1 = "";
					}
					if(photolist != null && resetList.get(position*2).getTake_date() != 0l){
						if(resetList.get(position*2).albumid == 0){
							str1 += TimeUtil.converTime(resetList.get(position*2).getTake_date());
						}else{
							str1 += TimeUtil.converTime(resetList.get(position*2).getCreate_date());
							str1 += "上传";
						}
					}else{
						str1 = "";
					}
					holder.dyname_Addr.setText(str1);
					holder.dyname_Addr.setVisibility(View.VISIBLE);
						holder.dyname_Name.setText(resetList.get(position*2).user.getNickname());
						holder.dyname_Name.reSet();
					if(photolist.get(position).photoVOList != null){
						iconImageDown.download(resetList.get(position*2).user.getIcon("dph"), holder.messageListItemImgAreaPhoto.getImageView());
						imageDown.download(photolist.get(position).photoVOList.get(0).getName("d"), holder.photo_Btn.getImageView());
						
						holder.second_page.setVisibility(View.VISIBLE);
						holder.messageListItemImgAreaPhoto.setVisibility(View.VISIBLE);
						// The photo's real visibility badge from p_type is shown only when its
						// user id equals Global.userInfo.id; every other photo is shown as Public.
						if(resetList.get(position*2).user.id.equals(Global.userInfo.id)){
							holder.photo_Btn.setSeeLimitState(BussinessUtil.getPermisstion(resetList.get(position*2).p_type));
						}else{
							holder.photo_Btn.setSeeLimitState(NewEveryOneFragment.Permission.Public);
						}
						holder.photo_Btn.setSoundTag(resetList.get(position*2).getSound_url());
						// A single photo (albumid 0, arrNum <= 1) gets no title; a multi-photo
						// post shows arrNum with title type 0, and an album shows arrNum with type
						// 1.
						if(resetList.get(position*2).albumid == 0){
							if(resetList.get(position*2).arrNum <= 1){
								holder.photo_Btn.setNoTitle();
							}else{
								holder.photo_Btn.setUploadTitle(0,resetList.get(position*2).arrNum+"");
							} 
						}else{
							holder.photo_Btn.setUploadTitle(1,resetList.get(position*2).arrNum+"");
						}
						// A second photo fills the right cell; a one-photo row sets second_page
						// INVISIBLE, which hides it while keeping its space in the layout.
						if(photolist.get(position).photoVOList.size()>1){
							iconImageDown.download(resetList.get(position*2+1).user.getIcon("dph"), holder.messageListItemImgAreaPhoto2.getImageView());
							imageDown.download(photolist.get(position).photoVOList.get(1).getName("d"), holder.photo_Btn2.getImageView());
							
							if(resetList.get(position*2+1).scenery != null){
								 str1 = resetList.get(position*2+1).scenery + " ";
							}else if(!TextUtils.isEmpty(resetList.get(position*2+1).place)){
								str1 = resetList.get(position*2+1).place + " ";
							}else{
								str1 = "";
							}
							if(photolist != null && resetList.get(position*2+1).getTake_date() != 0l){
								if(resetList.get(position*2+1).albumid == 0){
									str1 += TimeUtil.converTime(resetList.get(position*2+1).getTake_date());
								}else{
									str1 += TimeUtil.converTime(resetList.get(position*2+1).getCreate_date());
									str1 += "上传";
								}
							}else{
								str1 = "";
							}
							holder.dyname_Addr2.setText(str1);
							holder.dyname_Addr2.setVisibility(View.VISIBLE);
								holder.dyname_Name2.setText(resetList.get(position*2+1).user.getNickname());
								holder.dyname_Name2.reSet();
							if(resetList.get(position*2+1).user.id.equals(Global.userInfo.userid)){
								holder.photo_Btn2.setSeeLimitState(BussinessUtil.getPermisstion(resetList.get(position*2+1).p_type));
							}else{
								holder.photo_Btn2.setSeeLimitState(NewEveryOneFragment.Permission.Public);
							}
							holder.photo_Btn2.setSoundTag(resetList.get(position*2+1).getSound_url());
							if(resetList.get(position*2+1).albumid ==0){
								if(resetList.get(position*2+1).arrNum <= 1){
									holder.photo_Btn2.setNoTitle();
								}else{
									holder.photo_Btn2.setUploadTitle(0,resetList.get(position*2+1).arrNum+"");
								} 
							}else{
								holder.photo_Btn2.setUploadTitle(1,resetList.get(position*2+1).arrNum+"");
							}
							LogUtil.print("getAlbumid=="+photolist.get(position).photoVOList.get(0).getAlbumid()+"arrNum-->>"+photolist.get(position).photoVOList.get(0).arrNum);
							holder.messageListItemImgAreaPhoto2.setVisibility(View.VISIBLE);
						}else{
							holder.second_page.setVisibility(View.INVISIBLE);
						}
					}
					// Name areas open the user's page, NewEveryOneFragmentActivity with
					// fragmentType 0, using the user id of the photo at the matching flat index.
					holder.dynamiclayout_name1.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(mContext, NewEveryOneFragmentActivity.class);
							intent.putExtra("fragmentType", 0);
							intent.putExtra("userid", userid);
							intent.putExtra("otherid",resetList.get(position*2).user.id+"");
							startActivity(intent);
						}
					});
					holder.dynamiclayout_name2.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(mContext, NewEveryOneFragmentActivity.class);
							intent.putExtra("fragmentType", 0);
							intent.putExtra("userid", userid);
							intent.putExtra("otherid",resetList.get(position*2+1).user.id+"");
							startActivity(intent);
						}
					});
					// Double tap shows the like at once; the request goes out only while the
					// photo's likeState is below 1, after which it is set to 1, so later double
					// taps on it send nothing. Single photos send a photo id, albums their album
					// id.
					holder.photo_Btn.setOnDoubleClickListener(new CustomImageView.onDoubleClickListener() {
						@Override
						public void onDoubleListener() {
							// 双击点赞
							holder.photo_Btn.setLikeState(1);
							List<NameValuePair> params = new ArrayList<NameValuePair>();
							params.add(new BasicNameValuePair("userid",Global.userInfo.userid));
							params.add(new BasicNameValuePair("likeuserid",Global.userInfo.userid));
							if(resetList.get(position*2).albumid == 0){
								params.add(new BasicNameValuePair("photoid",resetList.get(position*2).id));
							}else{
								params.add(new BasicNameValuePair("albumid",resetList.get(position*2).albumid+""));
							}
							if(resetList.get(position*2).likeState<1)
								new requestAddLike(params).start();
							resetList.get(position*2).likeState =1;
						}
					});
					// Tap: a single photo opens its detail for result with album 0, a multi-photo
					// post (albumid 0, arrNum > 1) opens DynamicTrendsShowActivity with its
					// photoids, and an album opens the detail with its album id.
					holder.photo_Btn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if(resetList.get(position*2).albumid==0){
								if(resetList.get(position*2).arrNum<=1){
									IntentUtils.jump2PhotoInfoForResult(DynamicActivity.this,resetList.get(position*2).id,0, 1);
								}else{
									Intent intent =new Intent(mContext, DynamicTrendsShowActivity.class);
									intent.putExtra("photoids",resetList.get(position*2).photoids);
									startActivity(intent);
								}
							}else{
								IntentUtils.jump2PhotoInfoForResult(DynamicActivity.this,resetList.get(position*2).id,resetList.get(position*2).getAlbumid(), 1);
							}
						}
					});
					// Long press on a single photo or an album, but not a multi-photo post,
					// scrolls the list to position + 1, rebinds the comment bar to this flat index
					// in voice mode when the photo has a sound url and text mode otherwise, and
					// shows the bar. Returns false, reporting the press as not handled.
					holder.photo_Btn.setOnLongClickListener(new View.OnLongClickListener() {
						@Override
						public boolean onLongClick(View v) {
							if(resetList.get(position*2).albumid==0){
								if(resetList.get(position*2).arrNum<=1){
									getListView().setSelection(position+1);
									if(!TextUtils.isEmpty(resetList.get(position*2).getSound_url())){
										initRecordClick(true,position*2);
										recLinstener.setTextOrSound(1,null);
									}else{
										initRecordClick(false,position*2);
										recLinstener.setTextOrSound(0,null);
									}
									frame_sound.setVisibility(View.VISIBLE);
								}
							}else{
								getListView().setSelection(position+1);
								if(!TextUtils.isEmpty(resetList.get(position*2).getSound_url())){
									initRecordClick(true,position*2);
									recLinstener.setTextOrSound(1,null);
								}else{
									initRecordClick(false,position*2);
									recLinstener.setTextOrSound(0,null);
								}
								frame_sound.setVisibility(View.VISIBLE);
							}
							return false;
						}
					});
					// Same like, tap and long-press handling as the left cell, for flat index
					// position*2+1.
					holder.photo_Btn2.setOnDoubleClickListener(new CustomImageView.onDoubleClickListener() {
						@Override
						public void onDoubleListener() {
							// 双击点赞
							holder.photo_Btn2.setLikeState(1);
							List<NameValuePair> params = new ArrayList<NameValuePair>();
							params.add(new BasicNameValuePair("userid",Global.userInfo.userid));
							params.add(new BasicNameValuePair("likeuserid",Global.userInfo.userid));
							if(resetList.get(position*2+1).albumid == 0){
								params.add(new BasicNameValuePair("photoid",resetList.get(position*2+1).id));
							}else{
								params.add(new BasicNameValuePair("albumid",resetList.get(position*2+1).albumid+""));
							}
							if(resetList.get(position*2+1).likeState<1)
								new requestAddLike(params).start();
							resetList.get(position*2+1).likeState = 1;
						}
					});
					holder.photo_Btn2.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if(resetList.get(position*2+1).albumid==0){
								if(resetList.get(position*2+1).arrNum<=1){
									IntentUtils.jump2PhotoInfoForResult(DynamicActivity.this,resetList.get(position*2+1).id,0, 1);
								}else{
									Intent intent =new Intent(mContext, DynamicTrendsShowActivity.class);
									intent.putExtra("photoids",resetList.get(position*2+1).photoids);
									startActivity(intent);
								}
							}else{
								IntentUtils.jump2PhotoInfoForResult(DynamicActivity.this,resetList.get(position*2+1).id,resetList.get(position*2+1).getAlbumid(), 1);
							}
						}
					});
					holder.photo_Btn2.setOnLongClickListener(new View.OnLongClickListener() {
						@Override
						public boolean onLongClick(View v) {
							if(resetList.get(position*2+1).albumid==0){
								if(resetList.get(position*2+1).arrNum<=1){
									getListView().setSelection(position+1);
									if(!TextUtils.isEmpty(resetList.get(position*2+1).getSound_url())){
										initRecordClick(true,position*2+1);
										recLinstener.setTextOrSound(1,null);
									}else{
										initRecordClick(false,position*2+1);
										recLinstener.setTextOrSound(0,null);
									}
									frame_sound.setVisibility(View.VISIBLE);
								}
							}else{
								getListView().setSelection(position+1);
								if(!TextUtils.isEmpty(resetList.get(position*2+1).getSound_url())){
									initRecordClick(true,position*2+1);
									recLinstener.setTextOrSound(1,null);
								}else{
									initRecordClick(false,position*2+1);
									recLinstener.setTextOrSound(0,null);
								}
								frame_sound.setVisibility(View.VISIBLE);
							}
							return false;
						}
					});
					
					
					// Avatar tap: one's own avatar finishes this screen and opens
					// MyPhotoHomeActivity with CLEAR_TOP; any other user's opens their page as the
					// name areas do.
					holder.messageListItemImgAreaPhoto.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if(resetList.get(position*2).user.id.equals(Global.userInfo.id)){
								Intent intent = new Intent(DynamicActivity.this,MyPhotoHomeActivity.class);
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								finish();
								startActivity(intent);
							}else{
								Intent intent = new Intent(mContext, NewEveryOneFragmentActivity.class);
								intent.putExtra("fragmentType", 0);
								intent.putExtra("userid", userid);
								intent.putExtra("otherid",resetList.get(position*2).user.id+"");
								startActivity(intent);
							}
						}
					});
					holder.messageListItemImgAreaPhoto2.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if(resetList.get(position*2+1).user.id.equals(Global.userInfo.id)){
								Intent intent = new Intent(DynamicActivity.this,MyPhotoHomeActivity.class);
								intent.putExtra("userid", userid);
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								finish();
								startActivity(intent);
							}else{
								Intent intent = new Intent(mContext, NewEveryOneFragmentActivity.class);
								intent.putExtra("fragmentType", 0);
								intent.putExtra("userid", userid);
								intent.putExtra("otherid",resetList.get(position*2+1).user.id+"");
								startActivity(intent);
							}
						}
					});
				}
			}
			
			return convertView;
		}
	
	}
	
	/**
	 * Sends a text comment for the photo at flat index select: photo id for single photos or album
	 * id for albums, the current user as author, the content field, pri_review and a uuid. A
	 * non-empty result other than Constants.signFailed removes the uuid's entry through
	 * CacheUtil.removeReviewFromNoReviewDB.
	 */
	private class PostToMsgThread extends Thread {
		private int select;
		private String uuid;
		public PostToMsgThread(int select,String uuid){
			this.select = select;
			this.uuid = uuid;
		}
		
		@Override
		public void run() {
				if(resetList!= null && resetList.get(select)!=null){
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("userid", Global.userInfo.id));
					
					if(resetList.get(select).albumid!=0){
						params.add(new BasicNameValuePair("albumid",resetList.get(select).albumid+""));
					}else{
						params.add(new BasicNameValuePair("photoid", resetList.get(select).id));
					}
					params.add(new BasicNameValuePair("reviewuserid", Global.userInfo.id));
					params.add(new BasicNameValuePair("content", content));
					params.add(new BasicNameValuePair("pri_review", isSingle+""));
					params.add(new BasicNameValuePair("uuid", uuid));
					
					String result = HttpFormUtil.postUrl("insertReview", params, "get");
					if(!TextUtils.isEmpty(result)&& !result.equals(Constants.signFailed)){
						CacheUtil.removeReviewFromNoReviewDB(uuid, DynamicActivity.this);
					}
				}
		}
	}
	
	/**
	 * Uploads the recorded voice file as a multipart form under reviewsound, with the same
	 * photo/album choice as PostToMsgThread plus commentUUID, pri_review and sound_time, then
	 * removes dialog 1 opened when recording ended.
	 */
	private class PostToSoundMsgThread extends Thread {
		private int select;
		private String uuid;
		private int sound_length;
		private String sound_path;
		public PostToSoundMsgThread(int select,String uuid,int sound_length,String sound_path){
			this.select = select;
			this.uuid = uuid;
			this.sound_length = sound_length;
			this.sound_path = sound_path;
		}
		
		@Override
		public void run() {
				if(resetList!= null && resetList.get(select)!=null){
					Map<String,String> params = new HashMap<String, String>();
					params.put("userid", Global.userInfo.id);
					
					if(resetList.get(select).albumid!=0){
						params.put("albumid",resetList.get(select).albumid+"");
					}else{
						params.put("photoid", resetList.get(select).id);
					}
					params.put("commentUUID", uuid);
					params.put("pri_review", isSingle+"");
					params.put("sound_time", sound_length+"");

					if(!TextUtils.isEmpty(sound_path)){
						HttpFormUtil.uploadPhoto(new File(sound_path), params, "reviewsound","soundFile",Global.userInfo.userid);
						removeDialog(1);
					}
					
					
			}
		}
	};
	
	
	
	/**
	 * One list row of up to two photos, built by reSet2MapList.
	 */
	private class PhotoMap{
		public List<photoVO> photoVOList;
	}

	
	@Override
	protected void onStart() {
		// The notification receiver and location updates follow the visible lifetime: started here
		// and stopped in onStop.
		registerReceiver(successNotificationReceiver, new IntentFilter(
				"pixshow.org.androidpn.client.SHOW_NOTIFICATION"));
		if(mLocation != null){
			mLocation.setup();
		}
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		// Unregisters the receiver registered in onStart and stops both location update sources
		// before dropping the listener.
		unregisterReceiver(successNotificationReceiver);
		if(mLocation != null){
			mLocation.removeUpdates();
			mLocation.removeGDUpdates();
			mLocation = null;
		}
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		LogUtil.print("onDestroy", "动态页 销毁释放");
		// Cancels the delayed run() posted by initlist so the loader does not start after
		// destruction, then recycles the placeholder bitmaps the adapter created.
		handler.removeCallbacks(this);
		if(defaultIcon!=null){
			defaultIcon.recycle();
			defaultIcon =null;
		}
		if(defaultImage!=null){
			defaultImage.recycle();
			defaultImage = null;
		}
		
		if(listview!=null){
			listview.clearAllWidget();
			listview = null;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override 
    public boolean onCreateOptionsMenu(Menu menu) { 
        // Menu item id 2 is the refresh entry handled in onOptionsItemSelected.
        menu.add(0,2,1,"刷新"); 
        return super.onCreateOptionsMenu(menu); 
    } 
	
	@Override 
    public boolean onOptionsItemSelected(MenuItem item) { 
        switch (item.getItemId()) { 
		        case 2:
	        		// Forces a network load; showView true is passed on to initCacheList when
	        		// cached rows are shown again.
	        		needLoad = true;
        			initlist(true);
		        	break;
        } 
        return super.onOptionsItemSelected(item); 
    } 
}
