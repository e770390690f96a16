/*
 * Shows a two-column waterfall of friends' photos, either for a frequent-contact list or a friend
 * group passed in the intent, or for all friends when no list is passed. onCreate decides the mode
 * and then builds the columns. It fills them from a cached JSON page or from the
 * "friendPhotoTrends" request. Each photo becomes a FlowView that reports back to the shared
 * Handler (message 1), which places it in the shorter column. Scrolling then reloads or recycles
 * images so only a band around the visible area holds bitmaps. Pull-to-refresh, the menu and the
 * cache path all refetch through handler message 2; loading more at the bottom fetches the next
 * page by the last photo's create_date.
 */
package com.pelrotix.apps.ui.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pelrotix.apps.adapter.OftenFriendsGridAdapter;
import com.pelrotix.apps.base.Global;
import com.pelrotix.apps.bean.FlowVO;
import com.pelrotix.apps.bean.PhotosVO;
import com.pelrotix.apps.bean.UserListVo;
import com.pelrotix.apps.bean.photoVO;
import com.pelrotix.apps.bean.userVO;
import com.pelrotix.apps.provider.CacheManageDB;
import com.pelrotix.apps.ui.activity.fragment.NewEveryOneFragmentActivity;
import com.pelrotix.apps.ui.view.DynamicImageView;
import com.pelrotix.apps.ui.view.FlowView;
import com.pelrotix.apps.ui.view.LazyScrollView;
import com.pelrotix.apps.ui.view.MyGridView;
import com.pelrotix.apps.ui.view.RefreshableView;
import com.pelrotix.apps.utils.BussinessUtil;
import com.pelrotix.apps.utils.HttpFormUtil;
import com.pelrotix.apps.utils.IntentUtils;
import com.pelrotix.apps.utils.LayoutParamUtils;
import com.pelrotix.apps.utils.LogUtil;
import com.pelrotix.apps.utils.LruCacheUtils.ImageCache;
import com.pelrotix.apps.utils.WebImageBuilder;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class OfenContactActivity extends FragmentActivity implements RefreshableView.RefreshListener{
	private Display display;
	private int column_count = 2;
	private int item_width = 0;
	/**
	 * Sent as "screenItems" in both requests; fillPhotoListData also treats fewer than this many
	 * accumulated photos as the end of the feed.
	 */
	private int page_count = 20; // 每页数量
	/**
	 * Only incremented in onBottom and reset by initData; it also widens the immediate-reload
	 * threshold by 200 px per page in handler case 1.
	 */
	private int current_page = 0; // 当前分页数
	/**
	 * Per-column running bottom of views actually placed, grown in handler case 1; GetMinValue on
	 * it picks the column for the next view.
	 */
	private int [] column_height;
	/**
	 * Per-column predicted bottoms, grown in countPhotoAtHeight before a view is placed, so each
	 * photo gets an expected vertical position for the reload decision.
	 */
	private int [] column_height_n;
	/**
	 * Per-column index of the first child still holding its image; starts at 0 because int arrays
	 * default to zero.
	 */
	private int [] topIndex;
	/**
	 * Per-column index of the last child whose image was reloaded; starts at -1 (set in initData),
	 * meaning none yet.
	 */
	private int [] bottomIndex;
	private int groupIndex = 0;
	/**
	 * Keyed by FlowView id (the running loaded_count), value is the photo file name.
	 */
	private LinkedHashMap<Integer, String> pins;
	private LinkedHashMap<Integer, FlowView> iviews;
	/**
	 * One map per column from child index to that column's bottom after adding the child, read by
	 * onAutoScroll to decide reload and recycle.
	 */
	private LinkedHashMap<Integer, Integer>[] pin_mark = null;
	/**
	 * Running count of photos added since the last reset; each value becomes the next FlowView id.
	 */
	private int loaded_count = 0;
	private LazyScrollView waterfall_scroll;
	LinearLayout errorView;
	private LinearLayout middleLayout;
	private LinearLayout waterfall_container;
	private ArrayList<LinearLayout> waterfall_items;
	private View loadingView;
	private LinearLayout top_loading;
	private LinearLayout fullloading;
	private RefreshableView mRefreshableView;
	/**
	 * Starts at 680 as a default and is replaced by the scroll view's measured height on every
	 * scroll event.
	 */
	private int scroll_height = 680;
	private Handler handler;
	/**
	 * Per-column index of the last child added, -1 when the column is empty.
	 */
	private int [] lineIndex;
	private LinearLayout linearLayout;
	/**
	 * Default mode; initFriends clears it when no friend list was passed or a group id is present,
	 * and it selects cache slot 8 versus 9 and the "iscommont" request value.
	 */
	private boolean isOfenContact = true; //是否常用联系人
	private boolean isGroupContact = false;//分组信息
	private Context mContext;
	private MyGridView gridView; 
	/**
	 * Set inside doInBackground of both requests and cleared in their onPostExecute; in
	 * all-friends mode it blocks overlapping fetches.
	 */
	private boolean isRequestDataing = false;
	private List<userVO> friendsList; 
	private int curScrollPosition = 0;
	private int groupid = 0;
	private String mGroupname = null;
	private WebImageBuilder webimg = null;
	private Gson gson = new Gson();
	private CacheManageDB db;
	/**
	 * Paging cursor sent as "refreshTime"; it keeps its previous value when the last response
	 * yields no date.
	 */
	private long lastPhotoTime = 0; //记录当前最后一条图片的上传时间
	/**
	 * All photos shown since the last full reload; replaced with a new list when requestPhotoList
	 * succeeds and appended to by fillPhotoListData.
	 */
	private List<photoVO> mList = new ArrayList<photoVO>(); //保存拉取图片的数据集
	private Button red_message_btn;
	/**
	 * Latest raw JSON, from the cache or the most recent response; getLastPhotoTime reads it to
	 * build the next-page cursor.
	 */
	private String mResult = null;
	/**
	 * Reads the optional extras "info" (a UserListVo whose users fill the grid), "groupid" and
	 * "groupname". The init calls must stay in this order: initFriends sets the mode flags the
	 * others read. initData computes item_width before initLayout builds columns with it.
	 * initLayout creates handler and loadingView, which initCacheList uses.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ofencontact_layout);
		mContext = OfenContactActivity.this;
		webimg = new WebImageBuilder(this);
		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(getApplicationContext(), null);
		cacheParams.setMemCacheSizePercent(0.25f); // Set memory cache to 25% of mem class
		friendsList = new ArrayList<userVO>(); 
		if(getIntent().getExtras()!=null){
			UserListVo userVo = new UserListVo();
			userVo = (UserListVo)getIntent().getExtras().get("info");
			groupid = getIntent().getExtras().getInt("groupid");
			mGroupname = getIntent().getExtras().getString("groupname");
			friendsList = userVo.users;
		}
		initFriends(); 
		initData();
		initLayout();
		initBottomLayout();
		initCacheList();
	}
	
	/**
	 * Resets all waterfall state for a fresh load, and is also called on every successful full
	 * refresh. Example: a 720 px wide display gives item_width = 720 / 2 - 16 = 344. Recycling at
	 * the end still sees the previous columns, because initLayout replaces them only afterwards.
	 */
	private void initData() {
		display = getWindowManager().getDefaultDisplay();
		item_width = (display.getWidth() / column_count)-16;
		column_height = new int[column_count];
		column_height_n = new int[column_count];
		iviews = new LinkedHashMap<Integer, FlowView>();
		pins = new LinkedHashMap<Integer, String>();	
		pin_mark = (LinkedHashMap<Integer, Integer>[]) new LinkedHashMap[column_count];
		lineIndex = new int [column_count];
		bottomIndex = new int [column_count];
		topIndex = new int [column_count];
		current_page = 0;
		groupIndex = 0;
		loaded_count = 0;
		for (int i = 0; i < column_count; i++) {
			lineIndex[i] = -1;
			bottomIndex[i] = -1;
			pin_mark[i] = new LinkedHashMap<Integer, Integer>();
		}
		recycleAllImage();
	}
	
	/**
	 * On the first call waterfall_items is still null, so nothing happens; on later calls it frees
	 * every FlowView image in both columns.
	 */
	private void recycleAllImage(){
		//初始化的时候回收所有的图片
		for(int k = 0; k<column_count; k++){
			if(waterfall_items!=null && waterfall_items.size()>0){
				for(int i = 0; i<waterfall_items.get(k).getChildCount();i++){
					if((FlowView)waterfall_items.get(k).getChildAt(i)!=null){
						((FlowView)waterfall_items.get(k).getChildAt(i)).recycle(); 
					}
				}
			}
		}
	}
	
	/**
	 * In frequent or group mode it shows the bar with back and home buttons, and group mode titles
	 * it with the group name plus "动态". Otherwise it shows the all-friends bar. The sizes come
	 * from LayoutParamUtils, and invalidate redraws each button with them.
	 */
	private void initBottomLayout(){
		LinearLayout ofenConactLayout = (LinearLayout)findViewById(R.id.ofenConactLayout);
		LinearLayout allConactLayout = (LinearLayout)findViewById(R.id.allConactLayout);
		
		red_message_btn = (Button)findViewById(R.id.red_message_btn);
		red_message_btn.getLayoutParams().height = LayoutParamUtils.getMsgBtnHeight();
		red_message_btn.getLayoutParams().width = LayoutParamUtils.getMsgBtnWidth();
		red_message_btn.invalidate();
		
		if(isOfenContact || isGroupContact){
			allConactLayout.setVisibility(View.GONE);
			ofenConactLayout.setVisibility(View.VISIBLE);
			
			TextView bottom_text = (TextView)findViewById(R.id.bottom_text);
			bottom_text.getLayoutParams().height = LayoutParamUtils.getMiddleBtnHeight();
			bottom_text.getLayoutParams().width = LayoutParamUtils.getMiddleBtnWidth();
			bottom_text.invalidate();
			if(isGroupContact){
				bottom_text.setText(mGroupname+"动态");
			}
			
			Button return_btn = (Button)findViewById(R.id.previousBtn);
			return_btn.getLayoutParams().height = LayoutParamUtils.getBackBtnHeight();
			return_btn.getLayoutParams().width = LayoutParamUtils.getBackBtnWidth();
			return_btn.invalidate();
			return_btn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					OfenContactActivity.this.finish();
				}
			});
			
			Button ofenHomeBtn = (Button)findViewById(R.id.ofenHomeBtn);
			ofenHomeBtn.getLayoutParams().height = LayoutParamUtils.getBackBtnHeight();
			ofenHomeBtn.getLayoutParams().width = LayoutParamUtils.getBackBtnWidth();
			ofenHomeBtn.invalidate();
			ofenHomeBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					IntentUtils.jump2Home(mContext, IntentUtils.Type.HOMEPAGE);
				}
			});
		}else{
			allConactLayout.setVisibility(View.VISIBLE);
			ofenConactLayout.setVisibility(View.GONE);
			Button friendBtn = (Button)findViewById(R.id.friendBtn);  
			friendBtn.getLayoutParams().height = LayoutParamUtils.getDyMsgHeight();
			friendBtn.getLayoutParams().width = LayoutParamUtils.getDyMsgWidth();
			friendBtn.invalidate();
			friendBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Posting defers the scroll until the view has been laid out, so fullScroll
					// works on current content.
					waterfall_scroll.post(new Runnable() {   
				         @Override
				         public void run() {   
				        	 waterfall_scroll.fullScroll(View.FOCUS_UP);   
				         }   
				     }); 
				}
			});
			
			Button messageBtn = (Button)findViewById(R.id.messageBtn);  
			messageBtn.getLayoutParams().height = LayoutParamUtils.getDyMsgHeight();
			messageBtn.getLayoutParams().width = LayoutParamUtils.getDyMsgWidth();
			messageBtn.invalidate();
			messageBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					IntentUtils.jump2Home(mContext, IntentUtils.Type.MESSAGE);
				}
			});
			
			Button homeBtn = (Button)findViewById(R.id.homeBtn);  
			homeBtn.getLayoutParams().height = LayoutParamUtils.getHomeBtnHeight();
			homeBtn.getLayoutParams().width = LayoutParamUtils.getHomeBtnWidth();
			homeBtn.invalidate();
			homeBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Finishing first removes this screen from the back stack before jumping to
					// the home page.
					OfenContactActivity.this.finish();
					IntentUtils.jump2Home(OfenContactActivity.this, IntentUtils.Type.HOMEPAGE);
				}
			});
		}
	}
	
	/**
	 * A non-empty cache is drawn at once with isCache false, so it is not written back. A refresh
	 * follows 500 ms later via message 2: always in frequent or group mode, but in all-friends
	 * mode only on the first visit flagged by Global.isFirstDyPage. With no cache it shows the
	 * full-screen loader and fetches directly.
	 */
	private void initCacheList(){
		db = new CacheManageDB(OfenContactActivity.this);
		String photoListJson = null;
		if(isOfenContact){
			photoListJson = db.getCache(8, Global.userInfo.userid);
		}else{
			photoListJson = db.getCache(9, Global.userInfo.userid);
		}
		if(!TextUtils.isEmpty(photoListJson)){
			mResult = photoListJson;
			fillPhotoListData(photoListJson,false);
			if(groupid>0 || isOfenContact){
				loadingView.setVisibility(View.GONE);
				top_loading.setVisibility(View.VISIBLE);
				handler.sendEmptyMessageDelayed(2, 500);
			}else{
				if(Global.isFirstDyPage){
					Global.isFirstDyPage = false;
					top_loading.setVisibility(View.VISIBLE);
					handler.sendEmptyMessageDelayed(2, 500);
				}
			}
		}else{
			loadingView.setVisibility(View.GONE);
			fullloading.setVisibility(View.VISIBLE);
			new requestPhotoList().execute();
		}
	}
	
	/**
	 * Finds the views, installs the scroll and refresh listeners, and creates the handler. It then
	 * builds the left column, the middle timeline strip and the right column inside
	 * waterfall_container. It is called again after each successful full refresh, which clears the
	 * container and replaces the handler and column list.
	 */
	private void initLayout() {
		fullloading = (LinearLayout)findViewById(R.id.fullLoading);
		top_loading = (LinearLayout)findViewById(R.id.top_loading);
		mRefreshableView = (RefreshableView)findViewById(R.id.refresh_root);
		linearLayout = (LinearLayout)findViewById(R.id.linearLayout);
		linearLayout.setBackgroundDrawable(null);
		loadingView = findViewById(R.id.loadingView);
		loadingView.setBackgroundDrawable(null);
		errorView = (LinearLayout)findViewById(R.id.dynamic_null_layout);
		errorView.setVisibility(View.GONE);
		
		ImageView msg_null = (ImageView)findViewById(R.id.msg_null);
		if(msg_null!=null){
			msg_null.getLayoutParams().height = LayoutParamUtils.getViewHeight(420);
			msg_null.getLayoutParams().width  = LayoutParamUtils.getViewWidth(640);
			msg_null.invalidate();
		}
		mRefreshableView.setRefreshListener(this);
		waterfall_scroll = (LazyScrollView)findViewById(R.id.waterfall_scroll);
		waterfall_scroll.getView();
		waterfall_scroll.setOnScrollListener(new LazyScrollView.OnScrollListener() {
			// Loading the next page is keyed off the last photo's time, not current_page; in
			// frequent or group mode it fetches even while another request runs.
			@Override
			public void onBottom() {
				// 自动加载
				current_page ++;
				LogUtil.print("当前页数:"+current_page);
				loadingView.setVisibility(View.VISIBLE);
				if(groupid>0 || isOfenContact){
					new requestPhotoNextList().execute();
				}else if(!isRequestDataing){
					new requestPhotoNextList().execute();
				}
			}
			@Override
			public void onTop() {
				Log.d("LazyScroll", "Scroll to top");
			}
			@Override
			public void onScroll() {
				
			}
			// Keeps decoded images within about one screen above and three screens below the
			// viewport, moving each column's window by at most one child per scroll event. Example
			// with scroll_height 680 and t = 2000 scrolling down: a child is reloaded if its
			// bottom is at most 2000 + 2040 = 4040, and the top child is recycled if its bottom is
			// under 2000 - 680 = 1320.
			@Override
			public void onAutoScroll(int l, int t, int oldl, int oldt) {
				scroll_height = waterfall_scroll.getMeasuredHeight();
				//删除隐藏的图片内容(加载一屏，上下缓冲一屏,4屏)
				if(pin_mark.length >= 0){
					curScrollPosition = t;
					if(t > oldt){
						// Downward pruning only starts once the view has scrolled past half a
						// screen.
						if(t>scroll_height/2){
							for(int k = 0; k<column_count; k++){
								LinearLayout localLinearLayout = waterfall_items.get(k);
								
								// The candidate is the child after bottomIndex, capped at
								// lineIndex so it never points past the last added child.
								if(Math.min(bottomIndex[k]+1, lineIndex[k])>=0 && pin_mark[k].get(Math.min(bottomIndex[k]+1, lineIndex[k]))!=null 
										&& pin_mark[k].get(Math.min(bottomIndex[k]+1, lineIndex[k])) <= t+scroll_height*3){
									((FlowView)waterfall_items.get(k).getChildAt(Math.min(bottomIndex[k]+1, lineIndex[k]))).Reload();
									bottomIndex[k] = Math.min(bottomIndex[k]+1, lineIndex[k]);
									
								}
								if(topIndex[k]>=0 && pin_mark[k].get(topIndex[k]) !=null && pin_mark[k].get(topIndex[k]) < t-scroll_height){
									int i1 = topIndex[k];
									topIndex[k] = topIndex[k] + 1;
									if((FlowView)localLinearLayout.getChildAt(i1)!=null){
										((FlowView)localLinearLayout.getChildAt(i1)).recycle();
									}
								}
							}
						}
					}else{
						// Scrolling up mirrors the downward case: it recycles the bottom child
						// once it lies more than three screens below, and reloads the child above
						// topIndex once it is within one screen above.
						for(int k = 0; k<column_count; k++){
							LinearLayout localLinearLayout = waterfall_items.get(k);
								if((bottomIndex[k]-1)>=0 && pin_mark[k].get(bottomIndex[k])!=null && pin_mark[k].get(bottomIndex[k]) > t+scroll_height*3){
									if((FlowView)localLinearLayout.getChildAt(bottomIndex[k])!=null){
										((FlowView)localLinearLayout.getChildAt(bottomIndex[k])).recycle();
										bottomIndex[k] = bottomIndex[k]-1;
									}
								}
								if(Math.max(topIndex[k]-1, 0)>=0 && pin_mark[k].get(Math.max(topIndex[k]-1, 0))!=null && pin_mark[k].get(Math.max(topIndex[k]-1, 0)) >= t-scroll_height){
									((FlowView)localLinearLayout.getChildAt(Math.max(topIndex[k]-1, 0))).Reload();
									topIndex[k] = Math.max(topIndex[k]-1, 0);
								}
						}
					}
				}
			}
		});
		if(waterfall_container!=null){
			waterfall_container.removeAllViews();
		}
		waterfall_container = (LinearLayout)findViewById(R.id.waterfall_container);
		waterfall_container.setBackgroundDrawable(null);
		
		// Message codes: 1 places a loaded FlowView, 2 refetches the first page, 3 shows the empty
		// page, 4 shows the double-tap tip, and 85 updates the unread-message badge.
		handler = new Handler() {
			@Override
			public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
				return super.sendMessageAtTime(msg, uptimeMillis);
			}
			@Override
			public void dispatchMessage(Message msg) {
				super.dispatchMessage(msg);
			}
			@Override
			public void handleMessage(final Message msg) {
				switch (msg.what) {
					// msg.obj must be a FlowView and arg2 its height. The view goes into the
					// column with the smaller placed height, ties going to the left. Each
					// placement adds an 8 dp gap plus the height.
					case 1:
						final FlowView v = (FlowView) msg.obj;
						int line_id = msg.arg1;
						int h = msg.arg2;
						String f = v.getFlowTag().getFileName();
						int columnIndex = GetMinValue(column_height);
						v.setColumnIndex(columnIndex);
						//添加瀑布流的间隔
						column_height[columnIndex] += LayoutParamUtils.dip2px(8) + h;
						pins.put(v.getId(), f);
						iviews.put(v.getId(), v);	
						
						//设置图片信息显示
						v.setPhotoInfoLayout(v);
						// A non-zero album id marks an album, whose card shows only the album's
						// photo count as its title.
						if(!TextUtils.isEmpty(v.getFlowTag().getPhotoVO().getAlbumid()+"") &&  v.getFlowTag().getPhotoVO().getAlbumid()!= 0){
							v.clearUploadNum();
							v.setOnlyUploadTitle(v.getFlowTag().getPhotoVO().getArrNum());
						}
						// Opens the photo detail with request code 1, which onActivityResult uses
						// to offer the double-tap tip; album cards also pass type 2. Ids that are
						// empty or "0" are not opened.
						v.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View view) {
								Intent intent = new Intent(OfenContactActivity.this,PhotoInfoActivity.class);
								if(!TextUtils.isEmpty(v.getFlowTag().getPhotoVO().getAlbumid()+"") &&  v.getFlowTag().getPhotoVO().getAlbumid()!= 0){
									intent.putExtra("albumid", v.getFlowTag().getPhotoVO().getAlbumid());
									intent.putExtra("type", 2);
								}
								String photoId = v.getFlowTag().getPhotoVO().getId();
								intent.putExtra("photoid", photoId);
								intent.putExtra("userid", Global.userInfo.userid);
								if(v.getFlowTag().getPhotoVO().getUser() != null){
									intent.putExtra("otherid", v.getFlowTag().getPhotoVO().getUser().id);
								}
								if(!TextUtils.isEmpty(photoId) && !"0".equals(photoId)){
									startActivityForResult(intent, 1); 
								}
								
							}
						});
						// Only the viewer's own photos show the visibility setting derived from
						// p_type.
						if(v.getFlowTag().getPhotoVO().getUser() != null && v.getFlowTag().getPhotoVO().getUser().id.equals(Global.userInfo.userid)){
							v.setSeeLimitState(BussinessUtil.getPermisstion(v.getFlowTag().getPhotoVO().getP_type()));
						}
						//判断是否赞过
						v.setLikeState(v.getFlowTag().getPhotoVO().likeState);
						v.setOnLongClickListener(new View.OnLongClickListener() {
							@Override
							public boolean onLongClick(View view) {
								return false;
							}
						});
						// Double-tap shows the liked state at once. Only if the photo was not
						// already liked does it post "insertLike" on a background thread, sending
						// photoid for a single photo or albumid for an album. Setting likeState to
						// 1 afterwards makes repeat double-taps send nothing.
						v.setOnDoubleClickListener(new DynamicImageView.onDoubleClickListener() {
							
							@Override
							public void onDoubleListener() {
								//双击操作就点赞
								v.setLikeState(1);//显示点赞图片事件
								List<NameValuePair> params = new ArrayList<NameValuePair>();
								params.add(new BasicNameValuePair("userid", Global.userInfo.userid));
								params.add(new BasicNameValuePair("likeuserid", Global.userInfo.userid));
								if(v.getFlowTag().getPhotoVO().albumid == 0){ //图片点赞
									params.add(new BasicNameValuePair("photoid", v.getFlowTag().getPhotoVO().id));
								}else{ //图集点赞
									params.add(new BasicNameValuePair("albumid", v.getFlowTag().getPhotoVO().albumid+""));
								}
								if(v.getFlowTag().getPhotoVO().likeState < 1){ // 1为已经点过赞,0为未点赞
									new requestAddLike(params).start();
								}
								v.getFlowTag().getPhotoVO().likeState = 1;
							}
							
						});
						// Opens the poster's page; nothing opens when the poster id is empty.
						v.getHeadImageView().setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View view) {
								Intent intent = new Intent(OfenContactActivity.this,NewEveryOneFragmentActivity.class);
								intent.putExtra("fragmentType", 0); //点击别人动态信息
								//图片Vo中的头像用户ID
								String otherid = v.getFlowTag().getPhotoVO().user.id;
								intent.putExtra("userid", Global.userInfo.userid);
								intent.putExtra("otherid", otherid);
								intent.putExtra("nickname", Global.userInfo.nickname);
								if(!TextUtils.isEmpty(otherid)){
									startActivity(intent);
								}
							}
						});
						// Loads the image now only if its predicted position is within two screens
						// of the current scroll, plus 200 px per page loaded. Example: scroll 0,
						// screen 680, page 0 gives a threshold of 1360, so a photo predicted at
						// 1500 waits for onAutoScroll.
						if((curScrollPosition+scroll_height*2+current_page*200) > v.getFlowTag().getCurrentPhotoAtHeight()){
							LogUtil.print("当前页数:"+current_page+"---图片所在高度："+v.getFlowTag().getCurrentPhotoAtHeight());
							v.Reload();
							bottomIndex[columnIndex]++;
						}else{
							loadingView.setVisibility(View.VISIBLE);
						}
						
						// Adding the view and then bumping lineIndex makes the new child's index
						// equal lineIndex, and pin_mark records that index against the column's
						// new bottom.
						waterfall_items.get(columnIndex).addView(v); //显示添加图片
						lineIndex[columnIndex]++;
						pin_mark[columnIndex].put(lineIndex[columnIndex], column_height[columnIndex]);
					break;
					// In frequent or group mode the refetch always runs; in all-friends mode it is
					// skipped while a request is running.
					case 2: //刷新界面
						if((groupid>0 || isOfenContact) || (!isOfenContact && !isRequestDataing)){
							new requestPhotoList().execute();
						}
						break;
					// Sizes the empty-page shortcut buttons, hides the refreshable list and shows
					// the error view instead.
					case 3: //无数据时显示空页面
						ImageView friendnoneImg = (ImageView)findViewById(R.id.friendnoneImg);
						friendnoneImg.getLayoutParams().width = LayoutParamUtils.getViewWidth(640);
						friendnoneImg.getLayoutParams().height = LayoutParamUtils.getViewHeight(270);
						
						Button nearfriendBtn = (Button)findViewById(R.id.nearfriendBtn);
						nearfriendBtn.getLayoutParams().width = LayoutParamUtils.getViewWidth(190); 
						nearfriendBtn.getLayoutParams().height = LayoutParamUtils.getViewHeight(190); 
						nearfriendBtn.invalidate();
						nearfriendBtn.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								Intent intent =new Intent(mContext, NearFriendActivity.class);
								intent.putExtra("userid", Global.userInfo.userid);
								intent.putExtra("nickname", Global.userInfo.nickname);
								startActivity(intent);
							}
						});
						Button weekrankdBtn = (Button)findViewById(R.id.weekrankdBtn);
						weekrankdBtn.getLayoutParams().width = LayoutParamUtils.getViewWidth(190); 
						weekrankdBtn.getLayoutParams().height = LayoutParamUtils.getViewHeight(190); 
						weekrankdBtn.invalidate();
						weekrankdBtn.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								Intent intent =new Intent(mContext, WeekRankingActivity.class);
								intent.putExtra("userid", Global.userInfo.userid);
								intent.putExtra("nickname", Global.userInfo.nickname);
								startActivity(intent);
							}
						});
						Button searchBtn = (Button)findViewById(R.id.searchBtn);
						searchBtn.getLayoutParams().width = LayoutParamUtils.getViewWidth(190); 
						searchBtn.getLayoutParams().height = LayoutParamUtils.getViewHeight(190); 
						searchBtn.invalidate();
						searchBtn.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								Intent intent =new Intent(mContext, FindFriendActivity.class);
								intent.putExtra("userid", Global.userInfo.userid);
								intent.putExtra("nickname", Global.userInfo.nickname);
								intent.putExtra("otherTo", 2);
								startActivity(intent);
							}
						});
						
						mRefreshableView.setVisibility(View.GONE);
						linearLayout.setBackgroundDrawable(null);
						errorView.setVisibility(View.VISIBLE);
						break;
					case 4: //第一次显示提示
						showDoubleClickLikeTips();
						break;
					// Fired from onResume and from the push broadcast; it shows the badge with
					// Global.message_num when positive and hides it otherwise.
					case 85: //显示红点
					{
						if(Global.message_num>0){
							red_message_btn.setText(String.valueOf(Global.message_num));
							red_message_btn.setVisibility(View.VISIBLE);
							red_message_btn.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									IntentUtils.jump2Home(mContext, IntentUtils.Type.MESSAGE);
								}
							});
						}else{
							red_message_btn.setVisibility(View.GONE);
						}
					}
					break;
					default:
						break;
				}
			}
		};
		// Both side columns share one LayoutParams of width item_width, and only these two are in
		// waterfall_items, so index 0 is left and 1 is right.
		waterfall_items= new ArrayList<LinearLayout>();
		LinearLayout itemLeftLayout = new LinearLayout(this);
		LinearLayout.LayoutParams itemParam = new LinearLayout.LayoutParams(item_width, LinearLayout.LayoutParams.WRAP_CONTENT);
		itemLeftLayout.setOrientation(LinearLayout.VERTICAL);
		itemLeftLayout.setWeightSum(1);
		itemLeftLayout.setLayoutParams(itemParam);
		waterfall_items.add(itemLeftLayout);//left
		
		//中间时间定位
		middleLayout = new LinearLayout(this);
		// The middle strip is not in waterfall_items, so placement and recycling never touch it.
		LinearLayout.LayoutParams middleParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
		middleLayout.setLayoutParams(middleParam);
		middleLayout.setWeightSum(1);
		middleLayout.setBackgroundResource(R.drawable.img_padding); //中间时间竖线
		
		LinearLayout itemRightLayout = new LinearLayout(this);
		itemRightLayout.setOrientation(LinearLayout.VERTICAL);
		itemRightLayout.setWeightSum(1);
		itemRightLayout.setLayoutParams(itemParam);
		waterfall_items.add(itemRightLayout);//right
		waterfall_container.addView(itemLeftLayout);//left
		waterfall_container.addView(middleLayout);//中间时间轴布局
		waterfall_container.addView(itemRightLayout);//right
	}
	

	
	
	
	private void drawTimePoint(int [] ColumnIndexHeight,int h,int columnIndex){
		ImageView pointImg =new ImageView(this);
		pointImg.setBackgroundResource(R.drawable.img_timeline_dot);
		RelativeLayout.LayoutParams pointParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		int marginTop = 0;
		if(columnIndex == 0){
			marginTop = LayoutParamUtils.dip2px(6+6)+ColumnIndexHeight[columnIndex] - h;
		}else{
			marginTop = LayoutParamUtils.dip2px(18+18)+ColumnIndexHeight[columnIndex] - h;
		}
		pointParam.setMargins(0, marginTop, 0, 0);
		pointImg.setLayoutParams(pointParam);
		middleLayout.addView(pointImg);
	}

	
	/**
	 * Returns the index of the first smallest value; ties keep the earlier index. Example: {120,
	 * 80} gives 1, {0, 0} gives 0, and an empty array also gives 0.
	 */
	private int GetMinValue(int[] array) {
		int m = 0;
		int length = array.length;
		for (int i = 0; i < length; ++i) {
			if (array[i] < array[m])
				m = i;
		}
		return m;
	}
	
	/**
	 * Parses mResult and returns the create_date of its last photo, or 0 when mResult is empty or
	 * holds no photos.
	 */
	private long getLastPhotoTime(){
		long time = 0;
		if(!TextUtils.isEmpty(mResult)){
			PhotosVO itemList = gson.fromJson(mResult, PhotosVO.class);
			if(itemList != null && itemList.photos !=null && itemList.photos.size()>0){
		    	time = itemList.photos.get(itemList.photos.size()-1).create_date;
		    	LogUtil.print("lastPhotoTime:"+lastPhotoTime);
		    }
		}
		return time;
	}
	
    
    /**
     * On a non-empty page it stores the JSON in cache slot 8 or 9 only when isCache is true, which
     * only the first-page request passes. It then appends the photos to mList and builds one
     * FlowView per photo. An empty or unparsable page keeps existing content, or shows the empty
     * page via message 3 if there is none.
     */
    private void fillPhotoListData(String json,boolean isCache){
    	PhotosVO itemList = gson.fromJson(json, PhotosVO.class);
    	if(itemList != null && itemList.photos !=null && itemList.photos.size()>0){
    		if(isCache){
    			if(isOfenContact){
    				db.setCache(8, Global.userInfo.userid, json);
    			}else{
    				db.setCache(9, Global.userInfo.userid, json);
    			}
    		}
    		mList.addAll(itemList.photos);
    		for(int i = 0; i<itemList.photos.size();i++){
    			loaded_count++;
    			// Row index is ceil(count / 2); for example the fifth photo gets ceil(2.5) = 3.
    			AddImage(itemList.photos.get(i),(int) Math.ceil((double)loaded_count / column_count), loaded_count, 1, scroll_height);
    		}
    		
    		// Compares the accumulated list, not just this page, so the loader hides only while
    		// fewer than one page is shown in total.
    		if(mList.size() < page_count){ 
    			loadingView.setVisibility(View.GONE);
    		}
    		
    	}else{
    		// Reached when a page parses to no photos.
    		if(mList!= null && mList.size()>0){
    			loadingView.setVisibility(View.GONE);
    		}else{
    			handler.sendEmptyMessage(3);
    		}
    	}
    }
	
	/**
	 * Builds a FlowView carrying its size, predicted position and source data, then starts
	 * loading. The view later reports through handler message 1, which places it. Photos wider
	 * than 290 are scaled to a width of LayoutParamUtils.getViewWidth(290) with their height kept
	 * in proportion.
	 */
	private void AddImage(photoVO vo, int rowIndex, int id,int columnIndex, int scroll_height) {//图片加载
		FlowView item = new FlowView(mContext, webimg);
		item.setRowIndex(rowIndex);
		item.setId(id);
		item.setScroll_height(scroll_height);
		item.setCurrentScrollHeight(curScrollPosition);
		item.setViewHandler(handler);
		FlowVO param = new FlowVO();
		param.setFlowId(id);
		param.setPhotoId(vo.getId());//图片ID
		param.setFileName(vo.getName("hpl"));//获取图片
		param.setItemWidth(item_width);
		param.setGroupIndex(groupIndex);
		param.setPhotoVO(vo);
		//宽度最大只能到290
		if(vo.getWidth() > 290){
			param.setPhotoWidth(LayoutParamUtils.getViewWidth(290));
			param.setPhotoHeight(countPhotoHeight(LayoutParamUtils.getViewWidth(290), vo.getWidth(), vo.getHeight()));
		}else{
			param.setPhotoWidth(vo.getWidth());
			param.setPhotoHeight(vo.getHeight());
		}
		//记录当前时间点图片高度
		vo.setAtHeight(countPhotoAtHeight(param.getPhotoHeight(), vo.description));
		//图片高度
		param.setCurrentPhotoAtHeight(vo.getAtHeight());
		// The predicted position was computed just above by countPhotoAtHeight, which grows
		// column_height_n; doing that once per photo keeps the predictions in the same order as
		// placement.
		item.setFlowTag(param);//设置图片相关信息的VO
		item.LoadImage();//加载图片信息
	}  
	
	/**
	 * Request code 1 is the photo-detail screen; when it returns OK and the tip has not yet been
	 * shown, the tip appears 500 ms later via message 4.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode == RESULT_OK){
			switch (requestCode) {
				case 1:
					 try{
						 boolean isFground = checkIsShowTips();
						 if(isFground){
							 handler.sendEmptyMessageDelayed(4, 500);
						 }
					 }catch(Exception ex){
						 ex.printStackTrace();
					 }
					break;
			}
		}
	}

	/**
	 * With a non-empty friend list it fills the grid and sets Global.isFirstDyPage. A positive
	 * groupid then switches to group mode. Without friends it clears isOfenContact and hides the
	 * grid, which makes this the all-friends feed.
	 */
	private void initFriends() {
		gridView = (MyGridView) findViewById(R.id.gridview); // 定义gridview
		LinearLayout gridviewLayout = (LinearLayout)findViewById(R.id.gridviewLayout);
		if (friendsList != null && friendsList.size() > 0) {
			Global.isFirstDyPage = true;
			OftenFriendsGridAdapter adapter = new OftenFriendsGridAdapter(mContext, friendsList);
			gridView.setAdapter(adapter);
			//是否显示常用联系人  默认为true,群组为false,远程数据为false;
			if(groupid > 0){
				isOfenContact = false;
				isGroupContact = true;
			}
		}else{
			isOfenContact = false;
			gridView.setVisibility(View.GONE);
			gridviewLayout.setVisibility(View.GONE);
		}
	}	

	/**
	 * Scales height by newWidth / oldwidth in float before truncating; for example 290, 580, 400
	 * gives 0.5 × 400 = 200.
	 */
	public int countPhotoHeight(int newWidth,int oldwidth,int height){
		return (int) (((float)newWidth/oldwidth)*height);
	}
	
	/**
	 * 返回当前位置的图片数据
	 * photoheight 是已经按照比例计算后的图片高度
	 * description 描述信息
	 * @param photoHeight
	 * @param description
	 * @return
	 */
	private int countPhotoAtHeight(int photoHeight,String description){
		// Adds this card to the shortest predicted column: 8 dp of gap, the scaled photo height,
		// and extra space of getViewHeight(168) without a description or 118 with one. It returns
		// that column's new bottom as the photo's expected position.
		int index = GetMinValue(column_height_n);
		if(TextUtils.isEmpty(description)){
			column_height_n[index] += LayoutParamUtils.dip2px(8)+photoHeight +LayoutParamUtils.getViewHeight(168);
		}else{
			column_height_n[index] += LayoutParamUtils.dip2px(8)+photoHeight +LayoutParamUtils.getViewHeight(118);
		}
		return column_height_n[index];
	}
	
	/**
	 * Writes "tips_doublelike" as soon as the dialog opens, so checkIsShowTips returns false from
	 * then on even if the dialog is never confirmed.
	 */
	public void showDoubleClickLikeTips(){
		LayoutInflater factory = LayoutInflater.from(OfenContactActivity.this);// 提示框
		final View alertView = factory.inflate(R.layout.doublielike_alert_layout, null);

		Button ok_btn = (Button)alertView.findViewById(R.id.okBtn);
		ok_btn.getLayoutParams().width = LayoutParamUtils.getViewWidth(140);
		ok_btn.getLayoutParams().height = LayoutParamUtils.getViewHeight(70);
		ok_btn.invalidate();
		
		// show() is called before the custom view is set, and setContentView then replaces the
		// dialog's content with the inflated layout.
		final AlertDialog alertDialog=new AlertDialog.Builder(OfenContactActivity.this).show();
		
		SharedPreferences shareHistory = getSharedPreferences("historyaccount",0);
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
	
	/**
	 * Returns true only while the "tips_doublelike" preference is unset or false.
	 */
	public boolean checkIsShowTips(){
		SharedPreferences shareHistory = getSharedPreferences("historyaccount",0);
		boolean isTipsShow = shareHistory.getBoolean("tips_doublelike", false);
		//true 显示过,false 不显示
		return !isTipsShow?true:false;
	}
	
	/**
	 * Fetches the first page with upordown 0. It sends iscommont 1 in frequent mode and 0
	 * otherwise, and adds friendgroupid only for a positive group id.
	 */
	class requestPhotoList extends AsyncTask<String, Void, String>{
		@Override
		protected String doInBackground(String... params) {
			List<NameValuePair> pams = new ArrayList<NameValuePair>();
			pams.add(new BasicNameValuePair("userid", Global.userInfo.userid));
			pams.add(new BasicNameValuePair("screenItems", page_count+""));
			pams.add(new BasicNameValuePair("upordown", "0"));
			isRequestDataing = true; 
			if(isOfenContact){
				pams.add(new BasicNameValuePair("iscommont", "1"));
			}else{
				pams.add(new BasicNameValuePair("iscommont", "0"));
			}
			if(groupid > 0){
				pams.add(new BasicNameValuePair("friendgroupid", groupid+""));
			}
			mResult = HttpFormUtil.postUrl("friendPhotoTrends", pams, "get");
			return mResult;
		}
		
		/**
		 * Success discards everything shown: it resets state, rebuilds the columns, and refills
		 * from the response with caching on. Failure keeps what is already shown. Either way the
		 * refresh animation is closed and the busy flag cleared.
		 */
		@Override
		protected void onPostExecute(String result) {
			fullloading.setVisibility(View.GONE);
			top_loading.setVisibility(View.GONE);
			if(!TextUtils.isEmpty(result)){
				initData();
				initLayout();
				mList = new ArrayList<photoVO>();
				fillPhotoListData(result,true);
			}else{
				if(mList != null && mList.size()>0){
	        		loadingView.setVisibility(View.GONE);
	    		}else{
	    			handler.sendEmptyMessage(3);
	    		}
			}
			isRequestDataing = false;
			mRefreshableView.finishRefresh();//关闭加载刷新动画
			super.onPostExecute(result);
		};
	}
	
	/**
	 * Sends the like request and ignores its result; the UI has already been marked liked by the
	 * double-tap handler.
	 */
	class requestAddLike extends Thread{
		List<NameValuePair> params;
		public requestAddLike(List<NameValuePair> params){
			this.params =params;
		}
		
		@Override
		public void run() {
			HttpFormUtil.postUrl("insertLike", params,"get");
			super.run();
		}
	}
	
	/**
	 * Fetches the page after the last photo of the previous response. Its create_date becomes
	 * "refreshTime", and the new response then replaces mResult for the following call.
	 */
	class requestPhotoNextList extends AsyncTask<String, Void, String>{
		@Override
		protected String doInBackground(String... params) {
			isRequestDataing = true;
			List<NameValuePair> pams = new ArrayList<NameValuePair>();
			pams.add(new BasicNameValuePair("userid", Global.userInfo.userid));
			pams.add(new BasicNameValuePair("screenItems", page_count+""));
			pams.add(new BasicNameValuePair("upordown", "0"));
			//上拉时需要添加的参数
			long time = getLastPhotoTime();
			// A zero time, meaning the previous response had no photos, leaves the last known
			// cursor in place.
			if(time > 0){
				lastPhotoTime = time;
			}
			pams.add(new BasicNameValuePair("refreshTime", lastPhotoTime+""));
			if(isOfenContact){
				pams.add(new BasicNameValuePair("iscommont", "1"));
			}else{
				pams.add(new BasicNameValuePair("iscommont", "0"));
			}
			if(groupid > 0){
				pams.add(new BasicNameValuePair("friendgroupid", groupid+""));
			}
			mResult = HttpFormUtil.postUrl("friendPhotoTrends", pams, "get");
			return mResult;
		}
		
		/**
		 * Pages are appended without caching, so the cache only ever holds the first page.
		 */
		@Override
		protected void onPostExecute(String result) {
			if(!TextUtils.isEmpty(result)){
				fillPhotoListData(result,false);
			}else{
        		loadingView.setVisibility(View.GONE);
			}
			isRequestDataing = false;
			super.onPostExecute(result);
		};
	}
	

	/**
	 * Frees the images of the current columns after the activity is torn down.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		recycleAllImage();
	}
	
	/**
	 * Registered here and unregistered in onStop, so the badge only reacts to pushes while the
	 * screen is started.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		this.registerReceiver(this.successNotificationReceiver, new IntentFilter("pixshow.org.androidpn.client.SHOW_NOTIFICATION"));

	}
	
	@Override
	protected void onStop() {
		super.onStop();
		this.unregisterReceiver(this.successNotificationReceiver);
	}
	
	/**
	 * Refreshes the badge each time the screen comes to the front, since Global.message_num may
	 * have changed elsewhere.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		handler.sendEmptyMessage(85);
	}
	
	/* 推送 */
	public BroadcastReceiver successNotificationReceiver = new BroadcastReceiver(){
			  
			    // Passes the push to handler message 85 so the badge updates on the handler's
			    // thread.
			    @Override
			    public void onReceive(Context context,Intent intent){
			    	handler.sendEmptyMessage(85);
			    }
	};
	/**
	 * Pull-to-refresh hides the bottom loader and triggers the first-page refetch 500 ms later via
	 * message 2.
	 */
	@Override
	public void onRefresh(RefreshableView view) {
		loadingView.setVisibility(View.GONE);
		handler.sendEmptyMessageDelayed(2, 500);
	}
	
	/**
	 * Item id 2 is the refresh entry handled in onOptionsItemSelected.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, 2, 1, "刷新");
		return super.onCreateOptionsMenu(menu);
	}

	
	/**
	 * Refresh shows the top loader and refetches through message 2, same as the cache path.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()){
		case 2:
			loadingView.setVisibility(View.GONE);
			top_loading.setVisibility(View.VISIBLE);
			handler.sendEmptyMessageDelayed(2, 500);
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Linear search of mList by photo id; returns the first match's likeState, or 0 when the id is
	 * absent.
	 */
	public int getPhotoLikeState(String photoId){
		int state = 0;
		for (int i = 0; i < mList.size(); i++) {
			if(mList.get(i).getId().equals(photoId)){
				state = mList.get(i).likeState;
				break;
			}
		}
		return state;
	}
	
	/**
	 * Marks the first photo in mList with this id as liked; an unknown id changes nothing.
	 */
	public void setPhotoLikeState(String photoId){
		for (int i = 0; i < mList.size(); i++) {
			if(mList.get(i).getId().equals(photoId)){
				mList.get(i).likeState = 1;
				break;
			}
		}
	}
}
