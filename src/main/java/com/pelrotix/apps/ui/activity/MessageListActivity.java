/*
 * Shows the signed-in user's message list, with avatars, optional photo thumbnails, relation
 * buttons and click-through to profiles, photos or chat. onCreate sets up the pull list and calls
 * initlist, which shows any cached JSON first and then posts run after 500 ms. run hands the base
 * class a callback that fetches the first page and caches it. Older pages are requested with the
 * last row's create_date, either through the adapter's page listener or the footer's
 * requestBeforeMsg task. The isReadNewMsg flag switches between the unread-only endpoint and the
 * normal one, and small main-thread handlers toggle the placeholder and add the footer.
 */
package com.pelrotix.apps.ui.activity;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pelrotix.apps.adapter.CustomListAdapter;
import com.pelrotix.apps.adapter.CustomListViewBaseAdapter;
import com.pelrotix.apps.base.Global;
import com.pelrotix.apps.bean.MessageListVO;
import com.pelrotix.apps.bean.MessageVO;
import com.pelrotix.apps.provider.CacheManageDB;
import com.pelrotix.apps.ui.listener.GoogleLocationLinstener;
import com.pelrotix.apps.ui.view.BtnImageView;
import com.pelrotix.apps.ui.view.CustomImageView;
import com.pelrotix.apps.ui.view.CustomTextView;
import com.pelrotix.apps.ui.view.CustomePullListView;
import com.pelrotix.apps.utils.AdaptiveUtil;
import com.pelrotix.apps.utils.BussinessUtil;
import com.pelrotix.apps.utils.GsonUtils;
import com.pelrotix.apps.utils.HttpFormUtil;
import com.pelrotix.apps.utils.ImageDownloader;
import com.pelrotix.apps.utils.IntentUtils;
import com.pelrotix.apps.utils.LayoutParamUtils;
import com.pelrotix.apps.utils.LogUtil;
import com.pelrotix.apps.utils.TimeUtil;
import com.pelrotix.apps.utils.httputils.RequstUtils;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/** 
 * 消息页面
 * 
 */
public class MessageListActivity extends CustomListBaseActivity implements Runnable{
	/**
	 * Assigned in the adapter constructor rather than onCreate, so getAmazingView relies on the
	 * adapter having been built first.
	 */
	private LayoutInflater mInflater;
	/**
	 * Replaced by a new list on every initlist call. Paging, row binding and click listeners all
	 * index into it by row position.
	 */
	private List<MessageVO> mList;
	private messageListAdapter mAdapter;
	/**
	 * Built by showTips; cleared to null by the tip's own tap or in onPause, so it is never
	 * dismissed twice.
	 */
	private PopupWindow pop;
	private ImageDownloader picImgDown;// 大图下载器
	private ImageDownloader imageDown;// 图片下载器
	private Context mContext = this;
	
	
	private CustomePullListView listview;
	private String userid;
	private NotificationManager notificationManager;
	/**
	 * Starts from the intent extra. While true, requests go to unReadMessage_v250, the cache is
	 * skipped and pull-to-refresh stays off. It turns false when that endpoint returns nothing or
	 * when the footer is tapped.
	 */
	private boolean isReadNewMsg = false; //是否为未读消息
	/**
	 * Footer view from getReadBeforMsgLayout, kept so the footer can be removed on tap and hidden
	 * on a menu refresh.
	 */
	View beforBtn;
	private Bitmap defaultIcon;
	private Bitmap defaultImage; 
    /**
     * Sent as the involved parameter on every request; the first-page load writes the cache only
     * while it is 2.
     */
    private int involved =2;
    /**
     * Used only to post this activity's run with a delay; onDestroy removes that callback.
     */
    private Handler handler = new Handler();
    hand hand = new hand(this);
    private GoogleLocationLinstener mLocation;
    private SharedPreferences sharedPreferences;
    /**
     * Mirrors the tips_message_group preference so the 20-message check in onLoadingEnd runs at
     * most once per stored flag.
     */
    private  boolean isTips;
    private Gson mGson = new Gson();
    
    @Override
    protected void initContentView() {
    	setContentView(R.layout.message_layout);
    }
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AdaptiveUtil.getAdaptiveUtil(this);
		setNeedLoadingView(false);
		getListView().setDividerHeight(0);
		if (Global.userInfo != null
				&& Global.userInfo.id != null) {
			userid = Global.userInfo.id;
		}
		// Chosen by the launching intent; a missing extra means the normal full list.
		isReadNewMsg = getIntent().getBooleanExtra("isReadNewMsg", false);
		mLocation = new GoogleLocationLinstener();
		sharedPreferences = getSharedPreferences("historyaccount", Context.MODE_PRIVATE);
		isTips = sharedPreferences.getBoolean("tips_message_group", false);
		notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE); 
		// Opening the list clears all of the app's posted notifications.
		notificationManager.cancelAll();
		listview = (CustomePullListView) findViewById(R.id.listview);
		// Unread mode starts with no loading footer and no pull-to-refresh; onLoadingEnd
		// re-enables refresh only once the flag is false.
		if(isReadNewMsg ){
			listview.setLoadingView(null);
			listview.setRefreshable(false);
		}
		// Returning false leaves long presses unconsumed, so they fall through to default
		// handling.
		listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
					
				return false;
			}
		});
		listview.onRefreshComplete();
		// A pull clears the unread notifier and notifications, then reloads without the forced
		// view (showView false).
		listview.setonRefreshListener(new CustomePullListView.OnRefreshListener() {
            public void onRefresh() {
            	BussinessUtil.clearNoReadNotifier();
            	if(notificationManager != null){
            		notificationManager.cancelAll();
            	}
            	initlist(false);
            }
        });
    	drawLayout();
		// drawLayout must run first, because initlist's handler messages toggle msgload, which
		// drawLayout assigns.
		initlist(true);
	}
	
	/**
	 * Refresh stays disabled until onLoadingEnd, so a second pull can't start while this load is
	 * pending.
	 */
	private void initlist(boolean showView){
		listview.setRefreshable(false);
		mList = new ArrayList<MessageVO>();
		if(!isReadNewMsg){
			CacheManageDB db =new CacheManageDB(this);
	    	// Cache slot 2 keyed by the user id holds the last first-page JSON. HIDE_TIPS hides
	    	// the msgload placeholder when it has rows, and IS_EMPTY keeps it shown when the list
	    	// is empty. A null parse sends neither.
	    	String cacheJson = db.getCache(2, Global.userInfo.userid);
	    	MessageListVO mMessageVO =	GsonUtils.fromJson(cacheJson, MessageListVO.class);
	    	if(mMessageVO != null){
		    	if(mMessageVO.messagelist != null && mMessageVO.messagelist.size() > 0){
					mList.addAll(mMessageVO.messagelist);
					initCacheList(mList,showView);
					handle.sendEmptyMessage(HANDLER_HIDE_TIPS);
		    	}else{
		    		handle.sendEmptyMessage(HANDLER_IS_EMPTY);
		    	}
	    	}
		}
		// The network load runs through run after a 500 ms delay, so cached rows appear first.
		handler.postDelayed(this, 500);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		LogUtil.print("onDestroy","消息页 销毁释放");
		// Dropping the pending run keeps a delayed load from starting after the activity is gone;
		// the downloader caches and default bitmaps are released after that.
		handler.removeCallbacks(this);
		if(imageDown != null){
			imageDown.clearCache();
			imageDown = null;
		}
		if(picImgDown != null){
			picImgDown.clearCache();
			picImgDown = null;
		}
		if(defaultIcon != null){
			defaultIcon.recycle();
			defaultIcon = null;
		}
		if(defaultImage != null){
			defaultImage.recycle();
			defaultImage = null;
		}
		if(listview != null){
			listview.clearAllWidget();
		}
	}

	@Override
	public void run() {
		// Each call builds a fresh adapter through setAdaper, so a menu refresh or pull replaces
		// the adapter as well as mList.
		initList(this,new DashiListCallBack() {
			
			@Override
			public void setOnItemClickListener(ListView listView) {
				
			}
			
			@Override
			public List<?> setList() {
				return mList;
			}
			
			@Override
			public CustomListViewBaseAdapter setAdaper() {
				mAdapter = new messageListAdapter();
				return mAdapter;
			}
			
			@Override
			public Object onLoading() {
				// Picks the endpoint by mode. A non-empty reply clears the unread notifier, and
				// the parsed list is returned for the base class to show.
				List<MessageVO> list = null;
				Gson gson = new Gson();
				List <NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("userid", Global.userInfo.userid)); 
				params.add(new BasicNameValuePair("involved",involved+""));
				try {
					String resultJson = "";
					if(isReadNewMsg){
						resultJson = 	HttpFormUtil.postUrl("unReadMessage_v250", params, "get"); 
					}else{
						resultJson = HttpFormUtil.postUrl("messagenew", params, "get"); 
					}
					
					if(!TextUtils.isEmpty(resultJson)){
						BussinessUtil.clearNoReadNotifier();
					}
					
					MessageListVO mMessageVO =	gson.fromJson(resultJson, MessageListVO.class);
					if(mMessageVO != null && mMessageVO.messagelist.size() >0 ){
						// Only a normal-mode, involved=2 first page is cached. For example, a
						// reply of 20 messages is stored under slot 2, then read back by the next
						// initlist.
						if(involved == 2 && !isReadNewMsg){
							CacheManageDB db =new CacheManageDB(MessageListActivity.this);
							db.setCache(2, Global.userInfo.userid, resultJson);
						}
						setJsonCode(200);
						// Exactly 20 rows installs the progress footer so another page can be
						// requested; 19 or fewer leaves it off.
						if (mMessageVO.messagelist.size()==20) {
							listview.setLoadingView(getLayoutInflater().inflate(R.layout.list_progress_bar_item, null));
						}
						list = mMessageVO.messagelist;
					}else if(isReadNewMsg && mMessageVO != null && mMessageVO.messagelist != null && mMessageVO.messagelist.size() == 0){
						listview.setRefreshable(true);
						isReadNewMsg = false;
						resultJson = HttpFormUtil.postUrl("messagenew", params, "get");
						mMessageVO =	gson.fromJson(resultJson, MessageListVO.class);
						if(mMessageVO != null && mMessageVO.messagelist.size() >0 ){
							setJsonCode(200);
							if (mMessageVO.messagelist.size()==20) {
								listview.setLoadingView(getLayoutInflater().inflate(R.layout.list_progress_bar_item, null));
							}
							list = mMessageVO.messagelist;
						}else{
							setJsonCode(200);
						}
					}else{
						setJsonCode(200);
					}
				}catch (Exception e) {

				}	
				// An exception is swallowed, so list stays null (or whatever was set before the
				// throw) and setJsonCode may not have been called.
				return list;
			}
			
			@Override
			public void isEmpty() {
				showErrorView(true);
			}
			
			@Override
			public void onLoadingEnd() {
				if(getListView()!=null){
					listview.onRefreshComplete();
					if(!isReadNewMsg){
						listview.setRefreshable(true);
					}
					
					// In unread mode a partial page adds the "earlier messages" footer. For
					// example, 7 rows gives 7%20=7 and the footer is added, while 20 rows gives 0
					// and none is added.
					if(isReadNewMsg && (mList.size()%20)>0){
						handle.sendEmptyMessage(HANDLER_ADD_FOOTER);
					}
					
					// Once 20 or more rows are present, the preference is written true together
					// with isTips, so this branch runs only once.
					if(mList.size()>=20 && !isTips){ //消息不少于20条并且是第一次
						hand.sendEmptyMessage(3);
						SharedPreferences.Editor editor =sharedPreferences.edit();
						editor.putBoolean("tips_message_group", true);
						isTips = true;
						editor.commit();
					}
				}
				handle.sendEmptyMessage(HANDLER_HIDE_TIPS);
			}

		});
	}
	
	/**
	 * Tapping the top bar jumps the list to its first row.
	 */
	private void setTopNavigation() {
		RelativeLayout mTopNavigationLayout = (RelativeLayout) findViewById(R.id.topNavigationLayout);
		mTopNavigationLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(listview!=null){
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							listview.setSelection(0);
						}
					});
				}
			}
		});
	}
	
	// 绘制布局
	private void drawLayout() {
		setTopNavigation();
		Button pre = (Button) findViewById(R.id.previousBtn);
		TextView title = (TextView) findViewById(R.id.title);
		title.setText("消息列表");
		pre.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					finish();
			}
		});
		
	    // The placeholder stays visible until a HANDLER_HIDE_TIPS message arrives.
	    msgload = (LinearLayout) findViewById(R.id.msgload);
	    msgload.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Binds MessageVO rows from mList, owns both image downloaders and the default bitmaps that
	 * onDestroy recycles, and supplies the listener that loads further pages.
	 */
	private class messageListAdapter extends CustomListAdapter {

		private class Holder {
			private BtnImageView comuserIcon;
			private CustomTextView comuserName;
			private TextView comuserDatee;
			private CustomTextView comuserMsg;
			private TextView privateMsg;
			private CustomImageView picImg;
			private LinearLayout photoLayout;
			private View itemlayout;
			private Button jiantou;
			private LinearLayout lienar_top;
			private FrameLayout styleLayout  = null;
			private ImageView addBtn;
		}

		public messageListAdapter() {
			super();
			mInflater = LayoutInflater.from(mContext);
			defaultIcon = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.no_upload_head);
			defaultImage = BitmapFactory.decodeResource( mContext.getResources(), R.drawable.white1_background);
			// The avatar loader falls back to the default head and the photo loader to the white
			// background; both share Global.defaultImgDir.
			imageDown = new ImageDownloader(mContext, defaultIcon,Global.defaultImgDir);
			imageDown.setMode(ImageDownloader.Mode.CORRECT);
			imageDown.setThread(Thread.currentThread());
			picImgDown = new ImageDownloader(mContext, defaultImage,Global.defaultImgDir);
			picImgDown.setMode(ImageDownloader.Mode.CORRECT);
			picImgDown.setThread(Thread.currentThread());
			
		}

		@Override
		protected Object initList() {
			return mList;
		}
		
		@Override
		protected PageChangeListener setPageChangeLisener() {
			return new PageChangeListener() {
				
				@Override
				public ListView setListView() {
					return getListView();
				}
				
				// Pages by time: refreshTime is the last row's create_date. For example, a last
				// row at 1500 sends refreshTime=1500. An empty mList returns null without a
				// request.
				@Override
				public Object onLoading() {
					List<MessageVO> list = null;
					 if(mList.size()>0){
						 long ends = mList.get(mList.size()-1).create_date;
					        List <NameValuePair> params = new ArrayList<NameValuePair>();
					        params.add(new BasicNameValuePair("userid", userid));          
					        params.add(new BasicNameValuePair("refreshTime", ends + ""));       
					        params.add(new BasicNameValuePair("involved",involved+""));    
					        String url = "messagenew";
					        String resultJson = "";
					        if(isReadNewMsg){
					        	 resultJson = 	HttpFormUtil.postUrl("unReadMessage_v250", params, "get"); 
							}else{
								 resultJson = HttpFormUtil.postUrl(url, params, "get"); 
							}
					        if(!(resultJson == null && "".equals(resultJson))){
					            MessageListVO mMessageVO =	mGson.fromJson(resultJson, MessageListVO.class);
					            if(mMessageVO != null){
					            	list = mMessageVO.messagelist;
								}
					        }
				        }
					return list;
				}
			};
		}

		/**
		 * Only the holder from the most recent getAmazingView call is cleared, because that field
		 * is overwritten on every bind.
		 */
		public void onDestory() {
			super.onDestory();
			if (holder != null) {
				holder.addBtn = null;
				holder.comuserDatee = null;
				holder.comuserMsg = null;
				holder.comuserName = null;
				holder.itemlayout = null;
				holder.jiantou = null;
				holder.lienar_top = null;
				holder.picImg = null;
				holder.styleLayout = null;
				LogUtil.print("消息页 holder释放");
			}
		}
		
		/** 
		 * 全角转换为半角 
		 */  
		public String ToDBC(String input) {  
		    // Input must be non-null, since toCharArray is called on it directly.
		    char[] c = input.toCharArray();  
		    for (int i = 0; i < c.length; i++) {  
		        // 12288 is the full-width (ideographic) space and becomes an ASCII space.
		        if (c[i] == 12288) {  
		            c[i] = (char) 32;  
		            continue;  
		        }  
		  
		        // Full-width forms 65281 to 65374 shift down by 65248 to ASCII 33 to 126; for
		        // example, full-width A (65313) becomes 65, 'A'.
		        if (c[i] > 65280 && c[i] < 65375)  
		            c[i] = (char) (c[i] - 65248);  
		    }  
		    return new String(c);  
		}  
		          
		/**
		 * Shared by every bind, so it always refers to the row bound last.
		 */
		Holder holder;

		@Override
		public View getAmazingView(final int position, View convertView, ViewGroup parent) {
			// New rows inflate and size their views once; recycled rows reuse the tagged Holder.
			if (convertView == null) {
				holder = new Holder();
				convertView = mInflater.inflate(R.layout.message_layout_listview_item, null);
				holder.comuserIcon = (BtnImageView) convertView.findViewById(R.id.messageListItemImgHeadPhoto);
				holder.comuserIcon.getLayoutParams().width = AdaptiveUtil.ListRankActivityClass.getIconImageWidth(MessageListActivity.this);
				holder.comuserIcon.getLayoutParams().height =AdaptiveUtil.ListRankActivityClass.getIconImageHeight(MessageListActivity.this); 
				holder.comuserIcon.invalidate();
				holder.comuserName = (CustomTextView) convertView	.findViewById(R.id.messagebyListItemTextName);
				holder.comuserDatee = (TextView) convertView.findViewById(R.id.messagebyListItemTextTime);
				holder.comuserMsg = (CustomTextView) convertView.findViewById(R.id.messagebyListItemTextMessage);
				holder.privateMsg = (TextView) convertView.findViewById(R.id.privateMsg);
				holder.picImg = (CustomImageView) convertView.findViewById(R.id.photo_btn);
				holder.picImg.getLayoutParams().width = AdaptiveUtil.ListRankActivityClass.getSmallPicWidth(MessageListActivity.this);
				holder.picImg.getLayoutParams().height = AdaptiveUtil.ListRankActivityClass.getSmallPicHeight(MessageListActivity.this); 
				holder.picImg.invalidate();
				holder.photoLayout = (LinearLayout) convertView.findViewById(R.id.photoLayout);
				holder.jiantou = (Button) convertView.findViewById(R.id.arrow_btn);
				holder.lienar_top = (LinearLayout) convertView.findViewById(R.id.linear_top);
				holder.itemlayout = convertView.findViewById(R.id.itemlayout);
				holder.styleLayout = (FrameLayout) convertView.findViewById(R.id.styleLayout);
				holder.addBtn = (ImageView) convertView.findViewById(R.id.addBtn);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			// The top strip appears only above the first row.
			if (position == 0) {
				holder.lienar_top.setVisibility(View.VISIBLE);
			} else {
				holder.lienar_top.setVisibility(View.GONE);
			}
			// 有图片时显示图片,否则隐藏
			if (position<mList.size() && mList.get(position).photo != null) {

				// Downloads the "mp" sized variant of the photo; rows without a photo hide the
				// thumbnail, its layout and the arrow.
				picImgDown.download(mList.get(position).photo.getName("mp"), holder.picImg.getImageView());
				holder.photoLayout.setVisibility(View.VISIBLE);
				holder.picImg.setVisibility(View.VISIBLE);
				if(mList.get(position).photo.arrNum >0){
					holder.picImg.setOnlyUploadTitle(true,mList.get(position).photo.arrNum);
				}else{
					holder.picImg.setNoTitle();
				}
				holder.jiantou.setVisibility(View.VISIBLE);
			} else {
				holder.jiantou.setVisibility(View.GONE);
				holder.photoLayout.setVisibility(View.GONE);
				holder.picImg.setVisibility(View.GONE);
			}

			// Name and date are blanked first so a recycled row never keeps the previous message's
			// text when commentUser is null.
			holder.comuserName.setText("");
			holder.comuserDatee.setText("");
			if (mList.get(position).commentUser != null) {
				String nickname = mList.get(position).commentUser.getNickname();
				if (!TextUtils.isEmpty(nickname)) {
					holder.comuserName.setText(nickname);
					holder.comuserName.reSet();
				}
				holder.comuserDatee.setText(TimeUtil.converTime(mList 
						.get(position).create_date));
				imageDown.download(mList.get(position).commentUser.getIcon("ah"),holder.comuserIcon);
			} else {
				// No URL: the default head, and a recycled row's pending avatar is dropped.
				imageDown.download(null, holder.comuserIcon);
			}
			// pri_review equal to 1 shows the private marker; any other value hides it.
			if(mList.get(position).pri_review == 1){
				holder.privateMsg.setVisibility(View.VISIBLE);
			}else{
				holder.privateMsg.setVisibility(View.GONE);
			}
			
			// Types "1" and "13" draw grey text; all other types draw white.
			if(mList.get(position).messageType.equals("1") || mList.get(position).messageType.equals("13")){
				holder.comuserMsg.setTextColor(Color.parseColor("#808080"));
			}else{
				holder.comuserMsg.setTextColor(Color.parseColor("#ffffff"));
			}
			holder.comuserMsg.setText(ToDBC(mList.get(position).getContent()));
			holder.comuserMsg.reSet();

			holder.comuserIcon.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					
				   // Tapping your own message's avatar closes the screen. Otherwise the profile
				   // opens only when userid differs from relationState as a string.
				   if(userid.equals(mList.get(position).commentUserId)){
					   MessageListActivity.this.finish();
				   }else  if (!userid.equals(mList.get(position).relationState+"")) {
					     IntentUtils.jump2UserPhotoList(MessageListActivity.this, mList.get(position).commentUserId, mList.get(position).commentUser.getNickname(),mList.get(position).relationState+"");
				    } 
				}
			});

				// This replaces the arrNum-based title set above. A photo with albumid 0 ends up
				// with no title even if arrNum is positive.
				if (mList.get(position).photo != null && mList.get(position).photo.albumid > 0) {
					holder.picImg.setOnlyUploadTitle(true,mList.get(position).photo.arrNum);
				} else {
					holder.picImg.setNoTitle();
				}
				holder.picImg.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Only photoState "0" opens the photo. A nonzero albumid is passed along,
						// and a photoId of "0" does nothing. Any other state shows the
						// message_photo_del dialog.
						if(!TextUtils.isEmpty(mList.get(position).photoState) && mList.get(position).photoState.equals("0")){
							
							String photoId = String.valueOf(mList.get(position).photoId);
							int albumid = 0;
							if(!TextUtils.isEmpty(String.valueOf(mList.get(position).photo.getAlbumid())) && mList.get(position).photo.getAlbumid()!=0){
								albumid = mList.get(position).photo.albumid;
							}
							if(!TextUtils.isEmpty(photoId) && !"0".equals(photoId)){
								IntentUtils.jump2PhotoInfo(mContext,photoId,albumid);
							}
						}else{
							showQuitDialog();
						}
					}
				});
				
				// In rows without a photo, styleLayout is made visible and this listener is set on
				// every bind.
				if(holder.picImg.getVisibility() == View.GONE){
					if(holder.styleLayout.getVisibility() == View.GONE){
						holder.styleLayout.setVisibility(View.VISIBLE);
					}
						 holder.itemlayout.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
								 if (userid.equals(mList.get(position).commentUserId)) {
									  MessageListActivity.this.finish();
								  }else{
									  // Type "11" opens ChatActivity with no extras; other types
									  // open the sender's photo list without a nickname.
									  if("11".equals(mList.get(position).messageType)){
										//跳转到聊天界面
										  Intent intent = new Intent(MessageListActivity.this, ChatActivity.class);
										  startActivity(intent);
									  }else if (!userid.equals(mList.get(position).relationState+"")) {
										 IntentUtils.jump2UserPhotoList(MessageListActivity.this, mList.get(position).commentUserId, null,mList.get(position).relationState+"");
									  }
								  }
								}
							});
				}else{
					if(holder.styleLayout.getVisibility() == View.VISIBLE){
						holder.styleLayout.setVisibility(View.GONE);	
					}
					holder.itemlayout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if(!TextUtils.isEmpty(mList.get(position).photoState) && mList.get(position).photoState.equals("0")){
								String photoId = "";
								int albumid = 0;
								// With an album, photoId stays empty and only albumid is sent;
								// otherwise photoId is sent with albumid 0.
								if(mList.get(position).photo.albumid > 0){
									albumid = mList.get(position).photo.albumid;
								}else{
									photoId = String.valueOf(mList.get(position).photoId);
								}
								IntentUtils.jump2PhotoInfo(mContext,photoId,albumid);
							}else{
								showQuitDialog();
							}
						}
					});
				}
				
				// This runs last and settles styleLayout. Only "sendfri" rows with a nonzero
				// relationState show it with the relation button; all other rows hide both,
				// overriding the branch above.
				if(mList.get(position).state.equals("sendfri")){
					if(mList.get(position).relationState== 0){
						holder.styleLayout.setVisibility(View.GONE);
						 holder.addBtn.setVisibility(View.GONE);
					}else{
						holder.addBtn.setVisibility(View.VISIBLE);
						holder.styleLayout.setVisibility(View.VISIBLE);
						BussinessUtil.setRelationView(mList.get(position).relationState, holder.addBtn);
					}
				}else{
					holder.styleLayout.setVisibility(View.GONE);
					 holder.addBtn.setVisibility(View.GONE);
				}
			
			 // Both callbacks write the returned relation into the row and redraw. position is
			 // captured per bind, so the listener always targets the row it was bound for.
			 holder.addBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						 RequstUtils.updateRelation(MessageListActivity.this, mList.get(position).commentUser, mList.get(position).relationState, new RequstUtils.RelationCallback() {
								 
								 @Override
								public void onPostRequst(int relation) {
									mList.get(position).relationState = relation;
									messageListAdapter.this.notifyDataSetChanged();
								}

								@Override
								public void onComplate(boolean result,
										int relation) {
									mList.get(position).relationState =relation;
									messageListAdapter.this.notifyDataSetChanged();
								}
							});
					}
				});
			
			return convertView;
		}

	}
	
	/**
	 * Holds the activity weakly, so queued messages do not keep a finished activity alive;
	 * messages arriving after collection are dropped.
	 */
	static class hand extends Handler {
        WeakReference<MessageListActivity> mActivity;
        hand(MessageListActivity activity) {
            mActivity = new WeakReference<MessageListActivity>(activity);
        }
        @Override
        public void handleMessage(Message msg) {
            MessageListActivity theActivity = mActivity.get();
            if (theActivity != null) {
                switch (msg.what) {
                case 3:		
                	break;
                }
            }
        }
    }
	
	/**
	 * Loads messages older than the last row from messagenew and appends them. It is only started
	 * by the footer, which is added only when mList.size()%20>0, so mList is never empty here.
	 */
	private class requestBeforeMsg extends AsyncTask<Void, Void, List<MessageVO>>{

		@Override
		protected List<MessageVO> doInBackground(Void... params) {
			List<MessageVO> list = null;
			long ends = mList.get(mList.size()-1).create_date;
		    List <NameValuePair> pms = new ArrayList<NameValuePair>();
		    pms.add(new BasicNameValuePair("userid", userid));          
		    pms.add(new BasicNameValuePair("refreshTime", ends + "")); 
		    pms.add(new BasicNameValuePair("involved",involved+"")); 
		    
		    String url = "messagenew";
		    String resultJson = HttpFormUtil.postUrl(url, pms, "get"); 
		        if(!(resultJson == null && "".equals(resultJson))){
		        	  MessageListVO mMessageVO =	mGson.fromJson(resultJson, MessageListVO.class);
		        	  if(mMessageVO != null){
			            list = mMessageVO.messagelist;
		        	  }
		        }
			return list;
		}
		
		@Override
		protected void onPostExecute(List<MessageVO> result) {
			super.onPostExecute(result);
			if(result != null){
				mList.addAll(result);
			}
			// The adapter is notified even when the request returned null, so the page state is
			// still refreshed.
			mAdapter.notifyDataSetChanged();
			mAdapter.notifyMayHaveMorePages();
		}
		
	}


    public View getReadBeforMsgLayout(){
    	beforBtn = getLayoutInflater().inflate(R.layout.message_footer_view, null);
    	beforBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Leaves unread mode, replaces the footer with the progress view, and fetches the
				// older messages.
				isReadNewMsg = false;
				listview.removeFooterView(beforBtn);
				listview.setLoadingView(getLayoutInflater().inflate(R.layout.list_progress_bar_item, null));
				new requestBeforeMsg().execute();
			}
		});
    	return beforBtn;
    }
    
    LinearLayout msgload = null;
    
    private static final int HANDLER_HIDE_TIPS = 0;
    private static final int HANDLER_IS_EMPTY = 1;
    private static final int HANDLER_ADD_FOOTER = 2;
    
    /**
     * Main-thread callback for the three placeholder and footer codes; returning false lets the
     * Handler's own handleMessage also run.
     */
    Handler handle = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLER_HIDE_TIPS:
				msgload.setVisibility(View.GONE);
				break;
			case HANDLER_IS_EMPTY:
				msgload.setVisibility(View.VISIBLE);
				break;
			case  HANDLER_ADD_FOOTER:
				listview.addFooterView(getReadBeforMsgLayout());
				break;
			default:
				break;
			}
			return false;
		}
	});
	    
    /**
     * 提示引导
     */
    public void showTips(){
    	// Builds the guide popup; a tap on the tips layout dismisses it and clears pop.
    	LinearLayout messageLayout = (LinearLayout) findViewById(R.id.messageLayout);
		View  tipsView = LayoutInflater.from(this).inflate(R.layout.tips_messagegroup_layout, null);
		LinearLayout tipsLayout = (LinearLayout) tipsView.findViewById(R.id.tipsLayout);
		tipsLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					if(pop != null){
						pop.dismiss();
						pop = null;
					}
			}
		});
		ImageView imgview = (ImageView)tipsView.findViewById(R.id.tipsImg);
		imgview.getLayoutParams().height = LayoutParamUtils.getViewHeight(210);
		imgview.getLayoutParams().width = LayoutParamUtils.getViewWidth(348);
		imgview.invalidate();
		
		// The width comes from messageLayout's current size, which is 0 before that layout has
		// been measured.
		pop = new PopupWindow(tipsView,  messageLayout.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
		pop.setAnimationStyle(R.style.PopupAnimation);
		pop.setTouchable(true);
    }

    /**
     * Single-button dialog for photos that can't be opened; the button only dismisses it.
     */
    private void showQuitDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.message_photo_del));
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}
				}).show();
	}
	
	@Override
	protected void onStart() {
		// mLocation is created only in onCreate, and onStop sets it to null, so a later onStart
		// skips setup.
		if(mLocation != null){
			mLocation.setup();
		}
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		if(mLocation != null){
			mLocation.removeUpdates();
			mLocation.removeGDUpdates();
			mLocation = null;
		}
		super.onStop();	
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Closing the popup here keeps it from outliving the visible screen; the analytics session
		// is then paused.
		if(pop != null){
			pop.dismiss();
			pop = null;
		}
		MobclickAgent.onPause(this);
	}
    
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item id 2 is the only menu entry handled in onOptionsItemSelected.
		menu.add(0, 2, 1, "刷新");
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 2:
			// The earlier-messages footer is hidden before the list reloads with the forced view.
			if(beforBtn != null){
				beforBtn.setVisibility(View.GONE);
			}
			initlist(true);
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	
}
