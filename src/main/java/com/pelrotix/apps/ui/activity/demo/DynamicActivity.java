/*
 * Shows a two-column feed of demo photos read from a raw JSON resource, plus a bottom menu for
 * registering, logging in or logging in through Sina Weibo. onCreate sizes the bottom buttons, and
 * initLayout works out cell widths, builds the menu and starts requestJson. That thread parses the
 * JSON, pairs the photos into PhotoMap rows and posts message 4 to handlerDy, which attaches
 * DynamicAdapter; the adapter flattens the pairs again and binds two cells per row. Weibo login
 * runs through SsoHandler, onActivityResult, AuthDialogListener and sinaLoginThread, which reports
 * to handler with message codes 83, 0 and 1.
 */
package com.pelrotix.apps.ui.activity.demo;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Debug;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.pelrotix.apps.base.Global;
import com.pelrotix.apps.bean.DynameListVO;
import com.pelrotix.apps.bean.LoginVO;
import com.pelrotix.apps.bean.NewUserRegVO;
import com.pelrotix.apps.bean.ResultVO;
import com.pelrotix.apps.bean.SinaUserVO;
import com.pelrotix.apps.bean.photoVO;
import com.pelrotix.apps.ui.activity.LoginActivity;
import com.pelrotix.apps.ui.activity.NewUserRegActivity;
import com.pelrotix.apps.ui.activity.R;
import com.pelrotix.apps.ui.activity.fragment.NewEveryOneFragment;
import com.pelrotix.apps.ui.view.CustomImageView;
import com.pelrotix.apps.ui.view.CustomTextView;
import com.pelrotix.apps.ui.view.MenuDialogView;
import com.pelrotix.apps.ui.view.QuickAction;
import com.pelrotix.apps.utils.BussinessUtil;
import com.pelrotix.apps.utils.DeviceUtil;
import com.pelrotix.apps.utils.GlobalUtil;
import com.pelrotix.apps.utils.GsonUtils;
import com.pelrotix.apps.utils.HttpFormUtil;
import com.pelrotix.apps.utils.LayoutParamUtils;
import com.pelrotix.apps.utils.LogUtil;
import com.pelrotix.apps.utils.LruCacheUtils.AsyncTask;
import com.pelrotix.apps.utils.LruCacheUtils.ImageResizer;
import com.pelrotix.apps.utils.LruCacheUtils.LocalImageFetcher;
import com.pelrotix.apps.utils.PreferenceUtil;
import com.pelrotix.apps.utils.TimeUtil;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.api.UsersAPI;
import com.weibo.sdk.android.net.RequestListener;
import com.weibo.sdk.android.sso.SsoHandler;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * @Description: 动态页 demo
 */

public class DynamicActivity extends FragmentActivity {
	/**
	 * Neither flag is assigned anywhere else in this class, so both stay false and getView fills
	 * every row, including row 0.
	 */
	private boolean isOfenContact = false;// 好友主是否有最常联系人
	private boolean isGroupContact = false;// 好友主是否有组织方群
	private int gridePosition = 0;
	/**
	 * LruCache counts each entry as 1 unless sizeOf is overridden, and it is not overridden here,
	 * so this value limits how many bitmaps are kept, not how many bytes.
	 */
	private static final int DEFAULT_MEM_CACHE_SIZE = 1024 * 1024; // 1MB
	/**
	 * Keyed by the raw resource id written as a decimal string; filled by BitmapWorkerTask and
	 * read by loadLocalBitmap.
	 */
	private LruCache<String, Bitmap> mMemoryCache = new LruCache<String, Bitmap>(DEFAULT_MEM_CACHE_SIZE);
	private DisplayMetrics dm = null;
	/**
	 * The three widths below are set once in initLayout and then read by DynamicAdapter.getView to
	 * size each newly inflated row.
	 */
	private int head_icon_width;
	private int pic_width;
	private int big_pic_width;
	/**
	 * Loads the photo and avatar bitmaps for the adapter cells, by raw resource id, at a requested
	 * target size.
	 */
	private LocalImageFetcher mImageFetcher;
	/**
	 * Found in the activity layout by CreateCustomMenuDialog and opened by the camera button.
	 */
	private MenuDialogView menuDialog;
	private QuickAction mAction;
	
	/**
	 * Assigned only when the Weibo menu item is chosen; onActivityResult forwards results to it
	 * only while it is non-null.
	 */
	SsoHandler mSsoHandler;
	private Weibo mWeibo;
	private ProgressDialog mProgressDialog;
	/**
	 * Written by sinaLoginThread after checkLogin and read on the main thread by handler message
	 * 83.
	 */
	private LoginVO vo;
	/**
	 * token, expires_in and uid come from the authorization bundle and are sent by
	 * sinaLoginThread; uid starts as "0" until authorization completes.
	 */
	private String token;
	private String expires_in;
	private String uid = "0";
	private UsersAPI userapi;
	/**
	 * Profile fields taken from the Weibo users/show reply and posted to simplelogin when a new
	 * account is created.
	 */
	private String sex;
	private String weiboname;
	private String iconUrl;
	private String intro;
	/**
	 * Each element is one list row holding one or two photos; the reference is swapped by the
	 * requestJson thread, and its size is the adapter's row count.
	 */
	private List<PhotoMap> photolist;
	private ListView listview;
	/**
	 * Each item's index is the value passed as which to btnclicklistener: 0 register, 1 login, 2
	 * Weibo login, 3 cancel.
	 */
	String[] menuItems = new String[] { "账号注册", "登录","使用新浪微博登录", "取消" };
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Starts method tracing under the name "Entertainment"; onDestroy stops it.
		Debug.startMethodTracing("Entertainment");
		setContentView(R.layout.dynamic_demo_layout);
		mImageFetcher = new LocalImageFetcher();
		// Weibo singleton built from an app key and a redirect URL; the SsoHandler created for
		// menu item 2 uses it.
		mWeibo = Weibo.getInstance("YOUR_SINA_APP_KEY", "https://api.weibo.com/oauth2/default.html");
		// The camera button's listener reads menuDialog, which is only assigned later in
		// initLayout; clicks cannot arrive before onCreate returns, so this order is fine.
		initBottomLayout();
		listview = (ListView) findViewById(R.id.listview);
		listview.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}

		});
		// Starts empty; the background load replaces the reference, and no adapter reads it until
		// message 4 arrives.
		this.photolist = new ArrayList<PhotoMap>();
		// Must run after listview is assigned, because the thread it starts leads to message 4,
		// which calls listview.setAdapter.
		initLayout();// 页面动态加载
	}

	/**
	 * Reads the screen width, derives the cell sizes, then builds the menu and starts the load.
	 * Example: with W = 1080 and dip2px returning 72 for 24 and 135 for 45, big_pic_width = (1080
	 * - 72) / 2 = 504, pic_width = (1080 - 135) / 2 = 472 after integer division, and
	 * head_icon_width = 472 / 4 = 118.
	 */
	private void initLayout() {
		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int W = dm.widthPixels;

		LayoutParamUtils.getDynamicMsgLayoutParmas(this);
		LayoutParamUtils.getHomeButtonLayoutParmas(this);
		LayoutParamUtils.getMsgBtnParmas(this);
		
		float dipnum = 24f;
		int pxnum = LayoutParamUtils.dip2px(dipnum);
		
		
		big_pic_width = (W - pxnum) / 2;
		
		dipnum = 45f;
		pxnum = LayoutParamUtils.dip2px(dipnum);
		pic_width = (W - pxnum) / 2;
		head_icon_width = pic_width / 4;

		// Must come after dm is filled above, because it reads dm.heightPixels.
		CreateCustomMenuDialog();
		// Runs on a worker thread and hands its result back through handlerDy message 4.
		new requestJson().start();
	}

	/**
	 * On a cache hit the bitmap is set at once on the calling thread; on a miss a BitmapWorkerTask
	 * decodes it, and the arguments are passed in the order doInBackground reads them (id, width,
	 * height).
	 */
	public void loadLocalBitmap(int resId, ImageView imageView, int targetW, int targetH) {
		String imageKey = String.valueOf(resId);
		Bitmap bitmap = getBitmapFromMemCache(imageKey);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		} else {
			BitmapWorkerTask task = new BitmapWorkerTask(imageView);
			task.execute(resId, targetW, targetH);
		}
	}

	/**
	 * Holds the ImageView only weakly, so a pending decode does not keep a discarded view alive;
	 * data keeps the resource id so onPostExecute can build the cache key.
	 */
	class BitmapWorkerTask extends AsyncTask<Integer, Void, Bitmap> {
		private final WeakReference<ImageView> imageViewReference;
		private int data = 0;

		public BitmapWorkerTask(ImageView imageView) {
			imageViewReference = new WeakReference<ImageView>(imageView);
		}

		@Override
		protected Bitmap doInBackground(Integer... params) {
			// params[0] is the resource id, params[1] the target width and params[2] the target
			// height.
			data = params[0];
			return ImageResizer.decodeSampledBitmapFromResource(getResources(), data, params[1], params[2], null);

		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			// A null bitmap leaves the view unchanged and caches nothing.
			if (imageViewReference != null && bitmap != null) {
				// The bitmap is cached even if the ImageView has been collected, so a later
				// request for the same id still hits.
				addBitmapToMemoryCache(String.valueOf(data), bitmap);
				ImageView imageView = imageViewReference.get();
				if (imageView != null) {
					imageView.setImageBitmap(bitmap);
				}
			}

		}
	}

	/**
	 * Stores only when the key is absent, so the first bitmap cached for an id is the one kept.
	 */
	public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
		if (getBitmapFromMemCache(key) == null) {
			mMemoryCache.put(key, bitmap);
		}
	}

	public Bitmap getBitmapFromMemCache(String key) {
		return mMemoryCache.get(key);
	}

	/**
	 * Runs off the main thread: reads the raw JSON, parses it, pairs the photos and signals the
	 * main thread. If parsing yields null, no message is sent, the adapter is never attached and
	 * the list stays empty.
	 */
	class requestJson extends Thread {
		@Override
		public void run() {
			String res_json = getPhotosJsonFromRaw();
			DynameListVO mDyanemeListVO;
			mDyanemeListVO = GsonUtils.fromJson(res_json, DynameListVO.class);
			if (mDyanemeListVO != null) {
				// Assigned before the message is sent, so the adapter created on message 4 reads
				// the new rows.
				photolist = reSet2MapList(mDyanemeListVO.photos);
				handlerDy.sendEmptyMessage(4);
			}
		}
	}

	/**
	 * Groups consecutive photos into pairs. Example with [a,b,c,d,e]: i=0 opens [a]; i=1 adds b
	 * and commits; i=2 opens [c]; i=3 adds d and commits; i=4 opens [e], is the last index and the
	 * size is odd, so [e] is committed. The result is [[a,b],[c,d],[e]]. A null list gives an
	 * empty result.
	 */
	private List<PhotoMap> reSet2MapList(List<photoVO> list) {
		List<PhotoMap> returnList = new ArrayList<PhotoMap>();
		PhotoMap bean = null;
		if (list == null)
			list = new ArrayList<photoVO>();
		for (int i = 0; i < list.size(); i++) {
			if (i % 2 == 0) {
				bean = new PhotoMap();
				bean.photoVOList = new ArrayList<photoVO>();
				bean.photoVOList.add(list.get(i));
			} else {
				bean.photoVOList.add(list.get(i));
				returnList.add(bean);
			}
			// Needed only for an odd count, whose last bean would otherwise never be added; with
			// an even count the final pair was already committed at the odd index.
			if (i == list.size() - 1) {
				if (list.size() % 2 != 0) {
					returnList.add(bean);
					break;
				}
			}
		}
		return returnList;
	}

	/**
	 * Flattens the rows back into one list in order and skips rows whose list is null. Because
	 * only the last row from reSet2MapList can hold a single photo, row k's photos land at indices
	 * 2k and 2k+1.
	 */
	private List<photoVO> reSet2DefafaultList(List<PhotoMap> list) {
		List<photoVO> returnList = new ArrayList<photoVO>();
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).photoVOList != null) {
				for (int j = 0; j < list.get(i).photoVOList.size(); j++) {
					returnList.add(list.get(i).photoVOList.get(j));
				}
			}
		}
		return returnList;
		
	}
	
	private void initBottomLayout() {

		((LinearLayout) findViewById(R.id.allConactLayout)).setVisibility(View.VISIBLE);
		Button fridentBtn = (Button) findViewById(R.id.friendBtn);
		// The existing LayoutParams object is changed in place, and invalidate asks for a redraw;
		// all three buttons are sized this way.
		fridentBtn.getLayoutParams().height = LayoutParamUtils.getDyMsgHeight();
		fridentBtn.getLayoutParams().width = LayoutParamUtils.getDyMsgWidth();
		fridentBtn.invalidate();
		
		fridentBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Posted so that setSelection(0) runs after any pending layout of the list instead
				// of during the click.
				listview.post(new Runnable() {
					public void run() {
						listview.setSelection(0);
					}
				});
			}
		});

		Button homeBtn = (Button) findViewById(R.id.homeBtn);
		
		homeBtn.getLayoutParams().height = LayoutParamUtils.getDyMsgHeight();
		homeBtn.getLayoutParams().width = LayoutParamUtils.getDyMsgWidth();
		homeBtn.invalidate();
		
		homeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Home replaces this screen with MyPhotoHomeActivity and finishes this one, so it
				// is not left on the back stack.
				Intent intent = new Intent(DynamicActivity.this,MyPhotoHomeActivity.class);
				startActivity(intent);
				finish();
			}
		});

		Button cameraBtn = (Button) findViewById(R.id.cameraBtn);
		cameraBtn.getLayoutParams().height = LayoutParamUtils.getHomeBtnHeight();
		cameraBtn.getLayoutParams().width = LayoutParamUtils.getHomeBtnWidth();
		cameraBtn.invalidate();
		
		cameraBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// menuDialog is set by CreateCustomMenuDialog during initLayout.
				menuDialog.showMyDialog();
			}
		});
	}

	/**
	 * Binds the menu view from the layout, gives the static screenH the display height from dm,
	 * and maps each item index to an action.
	 */
	private void CreateCustomMenuDialog() {
        menuDialog = (MenuDialogView)findViewById(R.id.dialogs);
        MenuDialogView.screenH = dm.heightPixels;
        menuDialog.setMessage("注册即可拥有自己的相片日记", "#ffffff", 14.0f);
		menuDialog.onItemClickListener(new MenuDialogView.BtnClickLinear() {	
			@Override
		    public void btnclicklistener(int which) {
		        switch (which) {
		        case 0:
		        	// Register and login both start the target with FLAG_ACTIVITY_CLEAR_TOP and
		        	// finish this screen.
		        	startActivity(new Intent(DynamicActivity.this,
							NewUserRegActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		        	finish();
		            break;
		        case 1:
		        	startActivity(new Intent(DynamicActivity.this,
							LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		        	finish();
		            break;
		        case 2:
		        	// Creates the CookieSyncManager instance and removes all WebView cookies
		        	// before authorizing, so authorization does not start from cookies left in the
		        	// WebView.
		        	CookieSyncManager.createInstance(DynamicActivity.this);
					CookieManager cookieManager =CookieManager.getInstance();
				    cookieManager.removeAllCookie();
		        	// Kept in a field so onActivityResult can hand the Weibo client's result back
		        	// to it.
		        	mSsoHandler = new SsoHandler(DynamicActivity.this, mWeibo);
					mSsoHandler.authorize(new AuthDialogListener());
		            break;
		        case 3:
		        	menuDialog.disMissMyDialog();
		            break;
		        }
		    }
		});
		menuDialog.setItem(menuItems);
    }
	
	 
	
	/**
	 * Adapter position p is photolist row p; the photos for that row sit at flat indices 2p and
	 * 2p+1 of resetList.
	 */
	private class DynamicAdapter extends BaseAdapter {
		private LayoutInflater mInflater = LayoutInflater.from(DynamicActivity.this);
		

		private List<photoVO> resetList;
		/**
		 * Uses the holder pattern: sizing and findViewById happen only when a row view is first
		 * inflated, and recycled views reuse the Holder stored in their tag.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {
			final Holder holder;
			if (convertView == null) {
				holder = new Holder();
				convertView = mInflater.inflate(R.layout.dynamic_layout_listview_item, null);
				holder.dyname_Name = (CustomTextView) convertView.findViewById(R.id.dyname_name);
				holder.dyname_Name2 = (CustomTextView) convertView.findViewById(R.id.dyname_name2);

				holder.dyname_Addr = (TextView) convertView.findViewById(R.id.dyname_addr);
				holder.dyname_Addr2 = (TextView) convertView.findViewById(R.id.dyname_addr2);

				holder.listItemLayout = (LinearLayout) convertView.findViewById(R.id.listItemLayout);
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

				// Both small avatars are made square with side head_icon_width.
				layout_params = holder.messageListItemImgAreaPhoto.getLayoutParams();
				layout_params.height = head_icon_width;
				layout_params.width = head_icon_width;
				holder.messageListItemImgAreaPhoto.invalidate();

				layout_params = holder.messageListItemImgAreaPhoto2.getLayoutParams();
				layout_params.height = head_icon_width;
				layout_params.width = head_icon_width;
				holder.messageListItemImgAreaPhoto2.invalidate();

				// layout_params still refers to the second avatar's params here, so these lines
				// change that avatar to head_icon_width + 3 on each side.
				layout_params.height = head_icon_width + 3;
				layout_params.width = head_icon_width + 3;

				layout_params.height = head_icon_width + 3;
				layout_params.width = head_icon_width + 3;

				// Both large photo areas are made square with side big_pic_width.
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
			// Rebuilt on every getView call from the current photolist. The double-tap listeners
			// read this shared field when they fire, using the same index formula.
			resetList = reSet2DefafaultList(photolist);
			// 首行在有常用联系人或群时不填充
			if (position != 0 || !isGroupContact && !isOfenContact) {
				holder.listItemLayout.setVisibility(View.VISIBLE);

				// Example: row 1 in a list of 3 photos has 2 < 3, so its first cell binds to flat
				// index 2.
				if (position * 2 < resetList.size()) {

					// Scenery takes priority over place, and either one gets a trailing space.
					// When take_date is 0 the whole text, scenery or place included, is cleared.
					// With albumid 0 the take date is shown; otherwise the create date plus the
					// upload suffix is shown.
					String location = "";
					if (resetList.get(position * 2).scenery != null) {
						location = resetList.get(position * 2).scenery + " ";
					} else if (!TextUtils.isEmpty(resetList.get(position * 2).place)) {
						location = resetList.get(position * 2).place + " ";
					}
					String text="";
					if(photolist!=null&&resetList.get(position * 2).getTake_date()!=0) {
						if(resetList.get(position * 2).albumid==0) {
							text=TimeUtil.converTime(resetList.get(position * 2).getTake_date());
						}else {
							text=TimeUtil.converTime(resetList.get(position * 2).getCreate_date());
							text+="上传";
						}
						location+=text;
					} else {
						location = "";
					}
					holder.dyname_Addr.setText(location);
					holder.dyname_Addr.setVisibility(View.VISIBLE);
					holder.dyname_Name.setText(resetList.get(position * 2).user.getNickname());
					holder.dyname_Name.reSet();
					// Every row built by reSet2MapList has a non-null list, so this holds for data
					// from requestJson.
					if (photolist.get(position).photoVOList != null) {

						// Photos are requested at 200x200 and avatars at 100x100; getIdFromName
						// returns -1 for a name that has no raw resource.
						mImageFetcher.loadLocalBitmap(getIdFromName(photolist.get(position).photoVOList.get(0).name), holder.photo_Btn.getImageView(), 200, 200);
						mImageFetcher.loadLocalBitmap(getIdFromName(resetList.get(position * 2).user.icon), holder.messageListItemImgAreaPhoto.getImageView(), 100,
								100);

						holder.second_page.setVisibility(View.VISIBLE);
						holder.messageListItemImgAreaPhoto.setVisibility(View.VISIBLE);
						// Only the viewer's own photos show their stored permission state;
						// everyone else's are shown as Public.
						if(resetList.get(position * 2).user.id.equals(Global.userInfo.id)) {
							holder.photo_Btn.setSeeLimitState(BussinessUtil.getPermisstion(resetList.get(position * 2).p_type));
						}else {
							holder.photo_Btn.setSeeLimitState(NewEveryOneFragment.Permission.Public);

						}
						holder.photo_Btn.setSoundTag(resetList.get(position * 2).getSound_url());
						// Example: an item with albumid 0 and arrNum 1 gets no title, while arrNum
						// 3 shows "3"; an album item always shows its arrNum.
						if(resetList.get(position * 2).albumid==0) {
							if(resetList.get(position * 2).arrNum<=1) {
								holder.photo_Btn.setNoTitle();
							}else {
								holder.photo_Btn.setUploadTitle(resetList.get(position * 2).arrNum + "");
							}
						}else {
							holder.photo_Btn.setUploadTitle(resetList.get(position * 2).arrNum + "");
						}
						
						// The second cell is bound only when the pair has two photos.
						if (photolist.get(position).photoVOList.size() > 1) {
							mImageFetcher.loadLocalBitmap(getIdFromName(photolist.get(position).photoVOList.get(1).name), holder.photo_Btn2.getImageView(), 200,
									200);
							mImageFetcher.loadLocalBitmap(getIdFromName(resetList.get(position * 2 + 1).user.icon), holder.messageListItemImgAreaPhoto2.getImageView(), 100,
									100);

							 location = "";
							if (resetList.get(position * 2 + 1).scenery != null) {
								location = resetList.get(position * 2 + 1).scenery + " ";
							} else if (!TextUtils.isEmpty(resetList.get(position * 2 + 1).place)) {
								location = resetList.get(position * 2 + 1).place + " ";
							}
							 text="";
							if(photolist!=null&&resetList.get(position * 2 + 1).getTake_date()!=0) {
								if(resetList.get(position * 2 + 1).albumid==0) {
									text=TimeUtil.converTime(resetList.get(position * 2 + 1).getTake_date());
								}else {
									text=TimeUtil.converTime(resetList.get(position * 2 + 1).getCreate_date());
									text+="上传";
								}
								location+=text;
							} else {
								location = "";
							}
							holder.dyname_Addr2.setText(location);
							holder.dyname_Addr2.setVisibility(View.VISIBLE);
							holder.dyname_Name2.setText(resetList.get(position * 2 + 1).user.getNickname());
							holder.dyname_Name2.reSet();
							if(resetList.get(position * 2 + 1).user.id.equals(Global.userInfo.userid)) {
								holder.photo_Btn2.setSeeLimitState(BussinessUtil.getPermisstion(resetList.get(position * 2 + 1).p_type));
							}else {
								holder.photo_Btn2.setSeeLimitState(NewEveryOneFragment.Permission.Public);
							}
							holder.photo_Btn2.setSoundTag(resetList.get(position * 2 + 1).getSound_url());
							
							if(resetList.get(position * 2 + 1).albumid==0) {
								if(resetList.get(position * 2 + 1).arrNum<=1) {
									holder.photo_Btn2.setNoTitle();
								}else {
									holder.photo_Btn2.setUploadTitle(resetList.get(position * 2 + 1).arrNum + "");
								}
							}else {
								holder.photo_Btn2.setUploadTitle(resetList.get(position * 2 + 1).arrNum + "");
							}
							LogUtil.print("getAlbumid=="+photolist.get(position).photoVOList.get(0).getAlbumid()+"arrNum-->>"+photolist.get(position).photoVOList.get(0).arrNum);
							holder.messageListItemImgAreaPhoto2.setVisibility(View.VISIBLE);

						} else {
							// INVISIBLE keeps the second cell's space, so a lone first photo stays
							// in the same place; a recycled view is made visible again at the
							// start of this block.
							holder.second_page.setVisibility(View.INVISIBLE);
						}

					}

					holder.dynamiclayout_name1.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {

						}

					});

					holder.dynamiclayout_name2.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {

						}
					});

					// The listener captures the final position and holder. It marks the view and
					// the photo's likeState as liked and picks photoid when albumid is 0,
					// otherwise albumid.
					holder.photo_Btn.setOnDoubleClickListener(new CustomImageView.onDoubleClickListener() {
						@Override
						public void onDoubleListener() {
						
							holder.photo_Btn.setLikeState(1);
							List<NameValuePair> params = new ArrayList<NameValuePair>(); 
							params.add(new BasicNameValuePair("userid",Global.userInfo.userid));
							params.add(new BasicNameValuePair("likeuserid",Global.userInfo.userid));
							if(resetList.get(position * 2).albumid==0) {
								params.add(new BasicNameValuePair("photoid",resetList.get(position * 2).id));
							}else {
								params.add(new BasicNameValuePair("albumid",resetList.get(position * 2).albumid+""));
							}
							resetList.get(position * 2).likeState=1;
						}
					});
					// Same as the first cell but for flat index 2p+1; it is attached even when the
					// row has only one photo.
					holder.photo_Btn2.setOnDoubleClickListener(new CustomImageView.onDoubleClickListener() {
						@Override
						public void onDoubleListener() {
							holder.photo_Btn2.setLikeState(1);
							List<NameValuePair> params = new ArrayList<NameValuePair>(); 
							params.add(new BasicNameValuePair("userid",Global.userInfo.userid));
							params.add(new BasicNameValuePair("likeuserid",Global.userInfo.userid));
							if(resetList.get(position * 2+1).albumid==0) {
								params.add(new BasicNameValuePair("photoid",resetList.get(position * 2+1).id));
							}else {
								params.add(new BasicNameValuePair("albumid",resetList.get(position * 2+1).albumid+""));
							}
							resetList.get(position * 2+1).likeState=1;
						}
					});
					holder.messageListItemImgAreaPhoto.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							
						}
					});

					holder.messageListItemImgAreaPhoto2.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {

						}
					});
				}
			}
			return convertView;
		}
		
		/**
		 * Counts rows, not photos: 5 photos give 3 rows.
		 */
		public int getCount() {

			return photolist.size();

		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

	}
	
	/**
	 * Caches one row's child views so that recycled rows skip findViewById.
	 */
	static class Holder {
		
		private CustomTextView dyname_Name;
		private CustomTextView dyname_Name2;
		private TextView dyname_Addr;
		private TextView dyname_Addr2;
		private LinearLayout listItemLayout;
		private CustomImageView photo_Btn;
		private CustomImageView photo_Btn2;
		private CustomImageView messageListItemImgAreaPhoto;// 大图的小头像
		private CustomImageView messageListItemImgAreaPhoto2;// 大图的小头像
		private LinearLayout dynamiclayout_name1;
		private LinearLayout dynamiclayout_name2;
		private RelativeLayout dynamicListItemImgAreaPhoto;
		private RelativeLayout dynamicListItemImgAreaPhoto2;
		private LinearLayout second_page;
	}

	

	/**
	 * Looks the name up as a raw resource in the Global.PKG package. getIdentifier returns 0 when
	 * nothing matches, which is mapped to -1.
	 */
	private int getIdFromName(String name) {
		int indentify = getResources().getIdentifier(Global.PKG + ":raw/" + name, null, null);
		if (indentify <= 0) {
			indentify = -1;
		}
		return indentify;
	}

	/**
	 * Created during field initialization, which happens on the main thread for an Activity, so
	 * worker threads can post to it. Message 4 creates and attaches the adapter; message 1
	 * refreshes it. Returning false lets Handler.handleMessage run as well.
	 */
	private Handler handlerDy = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Assumes message 4 has already created mAdapter; getDrawableThread sends this
				// message.
				mAdapter.notifyDataSetChanged();
				break;
			
			case 4:
				mAdapter = new DynamicAdapter();
				listview.setAdapter(mAdapter);
				break;
			}
			return false;
		}
	});

	/**
	 * One list row: one or two photos in display order.
	 */
	private class PhotoMap {
		public List<photoVO> photoVOList;
	}

	/**
	 * Null until handlerDy handles message 4.
	 */
	DynamicAdapter mAdapter = null;

	/**
	 * Fills in missing drawables for one row's photos from the raw resources, then asks handlerDy
	 * to refresh the list. The row must contain at least one photo.
	 */
	class getDrawableThread extends Thread {
		int position;

		public getDrawableThread(int position) {
			this.position = position;
		}

		@Override
		public void run() {
			if (photolist.get(position).photoVOList.get(0).getPhotoDraw() == null) {
				photolist.get(position).photoVOList.get(0).setPhotoDraw(getResources().getDrawable(getIdFromName(photolist.get(position).photoVOList.get(0).name)));
			}
			if (photolist.get(position).photoVOList.size() > 1) {
				if (photolist.get(position).photoVOList.get(1).getPhotoDraw() == null) {
					photolist.get(position).photoVOList.get(1).setPhotoDraw(getResources().getDrawable(getIdFromName(photolist.get(position).photoVOList.get(1).name)));
				}
			}

			handlerDy.sendEmptyMessage(1);

		}

	}

	/**
	 * The dialog is shown first and then its content is replaced with the inflated layout. The
	 * preference is written as soon as the tip is shown, so checkIsShowTips returns false from
	 * then on, even if the dialog is never dismissed with OK.
	 */
	public void showDoubleClickLikeTips() {
		View alertView = LayoutInflater.from(DynamicActivity.this).inflate(R.layout.doublielike_alert_layout, null);
		Button ok_btn = (Button) alertView.findViewById(R.id.okBtn);
		ok_btn.getLayoutParams().width = LayoutParamUtils.getViewWidth(140);
		ok_btn.getLayoutParams().height = LayoutParamUtils.getViewHeight(70);
		ok_btn.invalidate();

		final AlertDialog alertDialog = new AlertDialog.Builder(DynamicActivity.this).show();

		SharedPreferences shareHistory = getSharedPreferences("historyaccount", 0);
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
	 * Returns true until showDoubleClickLikeTips has stored the flag; mode 0 is MODE_PRIVATE.
	 */
	public boolean checkIsShowTips() {
		SharedPreferences shareHistory = getSharedPreferences("historyaccount", 0);
		return !shareHistory.getBoolean("tips_doublelike", false);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Reads the UTF-8 raw resource line by line. readLine drops the line breaks, which JSON does
	 * not need between tokens. On an IOException it returns whatever text was appended before the
	 * failure.
	 */
	private String getPhotosJsonFromRaw() {
		StringBuffer str = new StringBuffer();
		InputStream myFile;
		myFile = getResources().openRawResource(R.raw.friendphototrends);
		BufferedReader br = null;
		try {
			br = new BufferedReader(new InputStreamReader(myFile, "utf-8"));
		} catch (UnsupportedEncodingException e) {
		}
		String tmp;
		try {
			while ((tmp = br.readLine()) != null) {
				str.append(tmp);
			}
			br.close();
			myFile.close();
		} catch (IOException e) {
		}
		return str.toString();
	}

	/**
	 * Handles the Weibo authorization result. On success it fetches the user's profile, stores the
	 * fields needed by simplelogin, shows a progress dialog on the UI thread and starts
	 * sinaLoginThread.
	 */
	class AuthDialogListener implements WeiboAuthListener {

		@Override
		public void onComplete(Bundle values) {
			token = values.getString("access_token");
			expires_in = values.getString("expires_in");
			uid = values.getString("uid");
			Oauth2AccessToken accessToken = new Oauth2AccessToken(token, expires_in);
			// Nothing happens past this point when the token is not valid, so no login thread is
			// started.
			if (accessToken.isSessionValid()) {
				try {
					Class.forName("com.weibo.sdk.android.api.WeiboAPI");
				} catch (ClassNotFoundException e) {
					Toast.makeText(DynamicActivity.this, "com.weibo.sdk.android.api.WeiboAPI not found", Toast.LENGTH_LONG).show();
				}
				Toast.makeText(DynamicActivity.this, "认证成功", Toast.LENGTH_SHORT).show();
				userapi = new UsersAPI(accessToken);
				// Long.parseLong requires uid to be a decimal string; otherwise it throws
				// NumberFormatException.
				userapi.show(Long.parseLong(uid), new RequestListener() {
					@Override
					public void onComplete(String arg2) {
						Gson gson = new Gson();
						SinaUserVO mSinaUserVO = gson.fromJson(arg2, SinaUserVO.class);
						if (mSinaUserVO != null) {
							sex = mSinaUserVO.getGender();
							iconUrl = mSinaUserVO.getProfile_image_url();
							weiboname = mSinaUserVO.getScreen_name();
							intro = mSinaUserVO.getDescription();
							final sinaLoginThread loginThread = new sinaLoginThread();
							// The dialog is created on the UI thread while the thread starts right
							// away, so the thread can post a result before mProgressDialog exists;
							// handler case 0 checks for null for this reason.
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									mProgressDialog = new ProgressDialog(DynamicActivity.this);
									mProgressDialog.setMessage("正在登录...");
									mProgressDialog.show();
									mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
										@Override
										public void onCancel(DialogInterface dialog) {
											// The worker checks this flag after each network call
											// and returns without posting anything once it is set.
											loginThread.cancelled = true;
										}
									});
								}
							});

							loginThread.start();
						}
					}

					@Override
					public void onError(WeiboException arg0) {

					}

					@Override
					public void onIOException(IOException arg0) {

					}
				});

			}
		}

		@Override
		public void onError(WeiboDialogError e) {
			// The three failure callbacks only show a toast; no login state is changed.
			Toast.makeText(getApplicationContext(), "Auth error : " + e.getMessage(), Toast.LENGTH_LONG).show();
		}

		@Override
		public void onCancel() {
			Toast.makeText(getApplicationContext(), "Auth cancel", Toast.LENGTH_LONG).show();
		}

		@Override
		public void onWeiboException(WeiboException e) {
			Toast.makeText(getApplicationContext(), "Auth exception : " + e.getMessage(), Toast.LENGTH_LONG).show();
		}

	}

	/**
	 * Calls weiboCheck with uid and branches on state: -1 shows a failure toast; 0 calls
	 * checkLogin and posts 83; 1 calls simplelogin, stores the user and posts 1 after 1000 ms. An
	 * unparsable weiboCheck reply or an empty checkLogin reply posts 0.
	 */
	class sinaLoginThread extends Thread {
		volatile boolean cancelled = false;

		@Override
		public void run() {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			Gson gson = new Gson();
			params.add(new BasicNameValuePair("weibo_id", uid));
			String result = HttpFormUtil.postUrl("weiboCheck", params, "get");
			if (cancelled) {
				return;
			}
			ResultVO mResultVO = null;
			mResultVO = gson.fromJson(result, ResultVO.class);
			if (mResultVO == null) {
				handler.sendEmptyMessage(0);
				return;
			}
			switch (mResultVO.state) {
			    case -1:
			       runOnUiThread(new Runnable() {
			           @Override
			           public void run() {
			               Toast.makeText(getApplicationContext(), "登录失败", Toast.LENGTH_SHORT).show();
			           }
			       });
			       break;
			    case 0:
			    	List<NameValuePair> params1 = new ArrayList<NameValuePair>();
					params1.add(new BasicNameValuePair("weibo_id", uid));
					params1.add(new BasicNameValuePair("token_key", token));
					params1.add(new BasicNameValuePair("expires_in", expires_in));
					// Sends the app version name, device MAC address, platform version and the
					// p_state string resource with the login.
					params1.add(new BasicNameValuePair("version", DeviceUtil.getLocalVersion(DynamicActivity.this).versionName));
					params1.add(new BasicNameValuePair("mark", DeviceUtil.getLocalMacAddress(DynamicActivity.this)));
					params1.add(new BasicNameValuePair("p_version", DeviceUtil.getSDKVserionName()));
					params1.add(new BasicNameValuePair("p_state", getString(R.string.p_state)));
					String json = HttpFormUtil.postUrl("checkLogin", params1, "get");
					if (cancelled) {
						return;
					}
					if (TextUtils.isEmpty(json)) {
						handler.sendEmptyMessage(0);
						return;
					} else {
						// The new LoginVO is replaced at once by the parsed object; handler case
						// 83 reads this field on the main thread.
						vo = new LoginVO();
						vo = gson.fromJson(json, LoginVO.class);
						handler.sendEmptyMessage(83);
					}

			       break;
			    case 1:
			    	List<NameValuePair> params2 = new ArrayList<NameValuePair>();
					params2.add(new BasicNameValuePair("weibo_id", uid));
					params2.add(new BasicNameValuePair("token_key", token));
					params2.add(new BasicNameValuePair("expires_in", expires_in));
					params2.add(new BasicNameValuePair("sex", sex));
					params2.add(new BasicNameValuePair("iconUrl", iconUrl));
					params2.add(new BasicNameValuePair("intro", intro));
					params2.add(new BasicNameValuePair("weiboname", weiboname));

					String jsons = HttpFormUtil.postUrl("simplelogin", params2, "get");
					if (cancelled) {
						return;
					}
					// This local vo is a NewUserRegVO and hides the LoginVO field inside this
					// case; an id greater than 0 means registration succeeded.
					NewUserRegVO vo = gson.fromJson(jsons, NewUserRegVO.class);
					if (vo != null && vo.getId() > 0) {
						Global.u_token = vo.getU_token();
						Global.userInfo.birthday = "0";
						Global.userInfo.userid = vo.getId() + "";
						Global.userInfo.id = vo.getId() + "";
						Global.userInfo.nickname = weiboname;
						// Integer.valueOf requires sex to be a decimal string; otherwise it throws
						// NumberFormatException on this thread.
						Global.userInfo.sex = Integer.valueOf(sex);

						// Saves the new account with empty email and password fields, the Weibo
						// name, the new id and the token.
						PreferenceUtil.saveUserPwdToShared(DynamicActivity.this, "", weiboname, "", vo.getId() + "", vo.getU_token());
						handler.sendEmptyMessageDelayed(1, 1000);
					} else {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(DynamicActivity.this, getString(R.string.network_error), Toast.LENGTH_SHORT).show();
							}
						});
					}
			        break;
			 }
			
		}
	}
	/**
	 * Set from the checkLogin reply in case 83 before it is saved.
	 */
	private String u_token = null;
	/**
	 * Looper.myLooper() runs during field initialization on the activity's main thread, so this
	 * handler delivers sinaLoginThread's messages there.
	 */
	private final Handler handler = new Handler(Looper.myLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 83:// 调用已经存在账号
					mProgressDialog.dismiss();
					// A result of "0" means login succeeded; any other value shows an error toast
					// and leaves the user on this screen.
					if ("0".equals(vo.result)) {
						u_token = vo.u_token;
						Global.u_token = vo.u_token;
						Intent intentLogin = new Intent(DynamicActivity.this, com.pelrotix.apps.ui.activity.MyPhotoHomeActivity.class);
						intentLogin.putExtra("userid", vo.user.id);
						intentLogin.putExtra("nickname", vo.user.nickname);
						// The stored account key is the email if there is one, otherwise the phone
						// number, otherwise null; only the first two are also added to the account
						// history.
						if (!TextUtils.isEmpty(vo.user.email)) {
							BussinessUtil.saveUserPwdToShared(vo.user.email,vo.user.nickname,vo.user.password, vo.user.id,u_token);
							BussinessUtil.saveUserHistoryAccountShared(vo.user.email);
						} else if (!TextUtils.isEmpty(vo.user.phone_num)) {
							BussinessUtil.saveUserPwdToShared(vo.user.phone_num, vo.user.nickname,vo.user.password, vo.user.id,u_token);
							BussinessUtil.saveUserHistoryAccountShared(vo.user.phone_num);
						}else{
							BussinessUtil.saveUserPwdToShared(null, vo.user.nickname,null, vo.user.id,u_token);
						}
						BussinessUtil.getUserConfigInfo(vo.user.id);
						intentLogin.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intentLogin);
						finish();
					} else {
						GlobalUtil.shortToast(DynamicActivity.this, "用户名或密码错误!");
					}
					break;
				// Sent when weiboCheck or checkLogin returns nothing. The dialog may not exist yet,
				// so it is null-checked, and stored user info is cleared.
				case 0:
					if (mProgressDialog != null) {
						mProgressDialog.dismiss();
					}
					GlobalUtil.longToast(DynamicActivity.this, "登录信息有误 请重新登录!");
					BussinessUtil.offUserInfo();
					break;
				// Sent after a successful simplelogin. It marks the user as newly registered
				// through Weibo, sets the help step to 2 and opens the home screen in a new task
				// with the back stack cleared.
				case 1:
					mProgressDialog.dismiss();
					Intent Regintent = new Intent(DynamicActivity.this, com.pelrotix.apps.ui.activity.MyPhotoHomeActivity.class);
					Regintent.putExtra("userid", Global.userInfo.userid);
					Regintent.putExtra("nickname", Global.userInfo.nickname);
					Regintent.putExtra("isNewUserReg", true);
					Global.isNewUser = true;
					Global.isFromSinaWBReg = true;
					DynamicActivity.this.finish();
					Regintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					Regintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					Global.newUserHelpStep = 2;
					startActivity(Regintent);
					finish();
					break;
			}
		}
	};

	/**
	 * Stops the method tracing started in onCreate.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		LogUtil.print("onDestroy", "demo 动态页 销毁释放");
		Debug.stopMethodTracing();
		
	}
	   
	/**
	 * Back without key repeat opens MyPhotoHomeActivity and finishes this screen; the method
	 * returns false for every key.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			startActivity(new Intent(DynamicActivity.this,
					MyPhotoHomeActivity.class));
			finish();
		}
		return false;
	}
	
	/**
	 * Forwards the result so that authorization through the Weibo client finishes and reaches
	 * AuthDialogListener.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (mSsoHandler != null) {
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}
	  
	   
}
