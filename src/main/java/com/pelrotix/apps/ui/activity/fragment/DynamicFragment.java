/*
 * Shows a paged feed of friends' photos, two photos per list row, with likes, voice or text
 * replies and a camera shortcut. onCreate reads the launching intent and picks one of three modes:
 * often-contacted friends, a friend group, or neither. The mode then selects the cache slot, the
 * request flags, the bottom bar, and whether row 0 shows a friend grid. onActivityCreated shows
 * the cached feed through initCacheTask, or calls requestPhotos when nothing is cached; scrolling
 * near the end runs requestNextPhotos, which appends rows older than lastPhotoTime. getResetList
 * pairs every fetched photo list into rows, and ImageAdapter binds each row and its click,
 * double-click and long-click actions. A long click opens the shared reply panel, whose listeners
 * initRecordClick rebinds to the chosen photo before PostToMsgThread or PostToSoundMsgThread sends
 * the reply.
 */
package com.pelrotix.apps.ui.activity.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrotix.apps.adapter.OftenFriendsGridAdapter;
import com.pelrotix.apps.base.Constants;
import com.pelrotix.apps.base.Global;
import com.pelrotix.apps.base.LvPhotoApplication;
import com.pelrotix.apps.bean.DynameListVO;
import com.pelrotix.apps.bean.NoUploadPhotoTableVO;
import com.pelrotix.apps.bean.PhotosVO;
import com.pelrotix.apps.bean.UserListVo;
import com.pelrotix.apps.bean.photoVO;
import com.pelrotix.apps.bean.userVO;
import com.pelrotix.apps.cache.CacheUtil;
import com.pelrotix.apps.provider.CacheManageDB;
import com.pelrotix.apps.ui.activity.DynamicTrendsShowActivity;
import com.pelrotix.apps.ui.activity.InviteFriendActivity;
import com.pelrotix.apps.ui.activity.NearFriendActivity;
import com.pelrotix.apps.ui.activity.PhotoGalleryActivity;
import com.pelrotix.apps.ui.activity.R;
import com.pelrotix.apps.ui.activity.UpLoadPhotoActivity;
import com.pelrotix.apps.ui.activity.WeekRankingActivity;
import com.pelrotix.apps.ui.listener.RecordPopuListenerForPhotoInfo;
import com.pelrotix.apps.ui.view.CustomCheckBoxForSingle;
import com.pelrotix.apps.ui.view.CustomImageView;
import com.pelrotix.apps.ui.view.CustomRecordView;
import com.pelrotix.apps.ui.view.CustomTextView;
import com.pelrotix.apps.ui.view.CustomeBasePullListView;
import com.pelrotix.apps.ui.view.MyGridView;
import com.pelrotix.apps.utils.BussinessUtil;
import com.pelrotix.apps.utils.DeviceUtil;
import com.pelrotix.apps.utils.GlobalUtil;
import com.pelrotix.apps.utils.GsonUtils;
import com.pelrotix.apps.utils.HttpFormUtil;
import com.pelrotix.apps.utils.ImageUtil;
import com.pelrotix.apps.utils.IntentUtils;
import com.pelrotix.apps.utils.LayoutParamUtils;
import com.pelrotix.apps.utils.LogUtil;
import com.pelrotix.apps.utils.LruCacheUtilsBase.ImageCache;
import com.pelrotix.apps.utils.LruCacheUtilsBase.ImageFetcher;
import com.pelrotix.apps.utils.SerializableUtils;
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
 * 动态页
 */
@SuppressWarnings("deprecation")
public class DynamicFragment extends Fragment {
	private Button sendBtn;
	private CustomCheckBoxForSingle singleBtn;
	private Context mContext;
	private ImageAdapter mAdapter;
	/**
	 * Feed rows. Each PhotosVO holds one or two photos built by getResetList. requestPhotos and
	 * initCacheTask replace the whole list and requestNextPhotos appends to it. The list is null
	 * after a load that returned nothing, and ImageAdapter counts that as zero rows.
	 */
	private ArrayList<PhotosVO> mList;
	/**
	 * Two fetchers share one memory cache: the pic fetcher loads the large photos and the icon
	 * fetcher loads the small user heads.
	 */
	private ImageFetcher mIconFetcher;
	private ImageFetcher mPicFetcher;
	/**
	 * Set in onCreate and read only by initCacheTask, which logs the time from creation until the
	 * cached list is shown.
	 */
	private long mStartTime;
	private CustomeBasePullListView mListView = null;
	private TextView mProgressBar = null;
	private TextView mLoadingView = null;
	private LayoutInflater mInflater;
	/**
	 * Starts true and stays true only when the page was opened with a non-empty friend list and no
	 * group id. It selects cache slot 8 instead of 9 and sends iscommont=1 in both feed requests.
	 */
	private boolean isOfenContact = true;
	/**
	 * Set only when a friend list arrives together with a group id above zero. Like isOfenContact,
	 * it puts the friend grid in row 0 and shows the reduced bottom bar.
	 */
	private boolean isGroupContact = false;
	private LinearLayout mEmptyView = null;
	/**
	 * Guard against overlapping next-page loads: the scroll listener clears it before starting
	 * requestNextPhotos, and that task's onPostExecute sets it again whatever the result.
	 */
	private boolean isRequestNextState = true;
	FragmentTransaction mFt;
	/**
	 * Stays 0 when the intent has no group id. Only values above zero switch to group mode and add
	 * friendgroupid to the feed requests.
	 */
	private int groupid;
	private String mGroupname;
	private List<userVO> friendsList = new ArrayList<userVO>();
	/**
	 * First visible row, updated on every scroll-state change and written into a Bundle in
	 * onPause.
	 */
	private int atPausePosition = 0;
	private Handler handle = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
		};
	};
	/**
	 * Only message 4 is handled: it shows the double-click like tip. onActivityResult posts it 500
	 * ms after a requestCode 1 result. Returning false lets the Handler's own handleMessage run as
	 * well.
	 */
	private Handler handlerDy = new Handler(new Handler.Callback() {
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 4:
				showDoubleClickLikeTips();
				break;
			}
			return false;
		}
	});

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mStartTime = System.currentTimeMillis();
		LogUtil.print("onDestroy", "动态页fragment onCreate");
		// 适配器
		mAdapter = new ImageAdapter();
		mContext = getActivity();
		// Whenever the intent carries any extras, an "info" UserListVo is expected among them,
		// because its users field is read straight away.
		if (getActivity().getIntent().getExtras() != null) {
			UserListVo vo = new UserListVo();
			vo = (UserListVo) getActivity().getIntent().getExtras().get("info");
			groupid = getActivity().getIntent().getExtras().getInt("groupid");
			mGroupname = getActivity().getIntent().getExtras().getString(
					"groupname");
			// Replaces the empty default list. A null users list is treated below the same way as
			// an empty one.
			friendsList = vo.users;
		}
		// Example: 5 friends with groupid 3 gives group mode, 5 friends with groupid 0 keeps
		// often-contact mode, and 0 friends clears both flags.
		if (friendsList != null && friendsList.size() > 0) {
			// Makes initCacheTask call the server once even when a cache exists, so a page opened
			// for a friend list gets fresh data. initCacheTask clears the flag afterwards.
			Global.isFirstDyPage = true;
			if (groupid > 0) {
				isOfenContact = false;
				isGroupContact = true;
			}
		} else {
			isOfenContact = false;
		}
		mFt = getFragmentManager().beginTransaction();
		// Must run before any row is built, because getView sizes the heads and big pictures from
		// the widths computed here.
		initPhotoSize();
		// A single cache setting named "thumbs", with 15% of the app memory, backs both fetchers
		// created below.
		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(
				getActivity(), "thumbs");
		cacheParams.setMemCacheSizePercent(getActivity(), 0.15f);
		// 大图加载设置
		mPicFetcher = new ImageFetcher(getActivity(), LayoutParamUtils
				.getViewWidth(260));
		// The big-picture fetcher decodes at the width LayoutParamUtils returns for 260 and shows
		// a white background while loading. The icon fetcher below uses size 50 and a default head
		// image.
		mPicFetcher.setLoadingImage(R.drawable.white1_background);
		mPicFetcher.addImageCache(getActivity().getSupportFragmentManager(),
				cacheParams);
		// 设置图片加载不需要淡入
		mPicFetcher.setImageFadeIn(false);

		// 图标加载设置
		mIconFetcher = new ImageFetcher(getActivity(), 50);
		mIconFetcher.setLoadingImage(R.drawable.no_upload_head);
		mIconFetcher.setImageFadeIn(false);
		mIconFetcher.addImageCache(getActivity().getSupportFragmentManager(),
				cacheParams);

		mAdapter = new ImageAdapter();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/**
	 * Set by the camera button's long click, which shows the local-photo tip the first time the
	 * flag is missing.
	 */
	private SharedPreferences shareHistory;

	/**
	 * The camera button inserts an empty MediaStore row and puts its uri here before launching the
	 * capture. getPhotoInfoByCamera queries it after RESULT_OK.
	 */
	private Uri photoUri;
	private Uri cameraUri;
	private static final int PHOTOTake = 1001;
	private static final int PHOTOCUT = 1002;
	private static final int LOCALTAKE = 1003;
	/**
	 * Request code for the system camera; onActivityResult turns a successful capture into an
	 * UpLoadPhotoActivity launch that uses UploadResult.
	 */
	private static final int CameraPhoto = 1004;
	private static final int UploadResult = 1007;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LogUtil.print("onDestroy", "动态页fragment onCreateView");
		View v = inflater.inflate(R.layout.dynamic_fragment_layout, container,
				false);
		// 动态列表
		mListView = (CustomeBasePullListView) v.findViewById(R.id.listview);
		// The footer holds the "loading more" text. It is added here, before onActivityCreated
		// sets the adapter, which older ListView versions require.
		mListView.addFooterView(getFooterView());
		mListView
				.setonRefreshListener(new CustomeBasePullListView.OnRefreshListener() {
					public void onRefresh() {
						// Pulling is disabled while requestPhotos runs, and that task's
						// onPostExecute enables it again, so one pull cannot start a second load.
						mListView.setRefreshable(false);
						new requestPhotos().execute();
					}
				});
		// Refresh stays off until the first data arrives; both initCacheTask and requestPhotos
		// turn it on in onPostExecute.
		mListView.setRefreshable(false);

		// 进度显示
		mProgressBar = (TextView) v.findViewById(R.id.progressBar);

		// 底部导航条
		initBottomLayout(v);

		// 录音/文字描述
		initRecord(v);

		// 空列表
		initEmptyView(v);

		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Starts empty so that ImageAdapter has a list to count before any load finishes.
		mList = new ArrayList<PhotosVO>();

		mListView.setAdapter(mAdapter);
		// A stored position of 0 is skipped because the list already starts at the top.
		if (savedInstanceState != null && savedInstanceState.getInt("position") > 0)
			mListView.setSelection(savedInstanceState.getInt("position"));

		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView absListView,
					int scrollState) {
				// 屏幕滚动时 暂停加载图片
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
					// Decoding is paused during a fling so that scrolling stays smooth, and
					// resumes once the list settles or is being dragged.
					mPicFetcher.setPauseWork(true);
					mIconFetcher.setPauseWork(true);
				} else {
					mPicFetcher.setPauseWork(false);
					mIconFetcher.setPauseWork(false);
				}
				if (absListView != null) {
					// Recorded for onPause, which stores it under "position".
					atPausePosition = absListView.getFirstVisiblePosition();
				}

				// Checked only when the scroll state changes, not on every scroll step. Example:
				// with getCount() of 30, including the footer, the next page is requested once the
				// last visible position reaches 22.
				if (mListView != null
						&& absListView.getLastVisiblePosition() >= absListView
								.getCount() - 8 && isRequestNextState) {
					// Cleared before the task starts so that later scroll-state changes do not
					// start a second page load.
					isRequestNextState = false;
					mLoadingView.setVisibility(View.VISIBLE);
					new requestNextPhotos().execute();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});

		// 读取最后一次缓存
		CacheManageDB db = new CacheManageDB(
				LvPhotoApplication.getAppContext());
		// Slot 8 holds the often-contact feed and slot 9 every other mode, both keyed by the user
		// id. requestPhotos writes the same slots.
		String str = "";
		if (isOfenContact) {
			str = db.getCache(8, Global.userInfo.userid);
		} else {
			str = db.getCache(9, Global.userInfo.userid);
		}

		// Showing the cache does not prevent a server call: initCacheTask still runs requestPhotos
		// when the cache yields no rows or when Global.isFirstDyPage is set.
		if (!TextUtils.isEmpty(str)) { // 有缓存则开始解释显示
			new initCacheTask().execute(str);
		} else { // 没有缓存 向服务器请求数据
			new requestPhotos().execute();
		}
	}

	/**
	 * 脚部 加载更多
	 * 
	 * @return
	 */
	private View getFooterView() {
		// Also stores mInflater, which showDoubleClickLikeTips uses, so the tip relies on this
		// view having been created first.
		mInflater = LayoutInflater.from(mContext);
		View view = mInflater.inflate(R.layout.loading_text, null);
		mLoadingView = (TextView) view.findViewById(R.id.loadingTxt);
		return view;
	}

	/**
	 * Returns true until showDoubleClickLikeTips has saved tips_doublelike, so the tip is shown at
	 * most once per preference file.
	 */
	public boolean checkIsShowTips() {
		SharedPreferences sharedPreferences = getActivity()
				.getSharedPreferences("historyaccount", Context.MODE_PRIVATE);
		return !sharedPreferences.getBoolean("tips_doublelike", false);
	}

	/**
	 * 回调
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK results are acted on. Any exception thrown here is printed and dropped,
		// so a failed camera follow-up leaves the page as it was.
		try {
			String SCREEN_TYPE = "0";
			Intent intent = null;
			switch (resultCode) {
			case Activity.RESULT_OK:
				switch (requestCode) {
				case 1:
					// A requestCode 1 result posts message 4 after 500 ms, which shows the
					// double-click tip through handlerDy.
					if (checkIsShowTips()) {
						handlerDy.sendEmptyMessageDelayed(4, 500);
					}
					break;
				// When the captured photo can be found, its name and path go to
				// UpLoadPhotoActivity along with 1:1 crop extras and 200 px output size; otherwise
				// a toast asks the user to check the photo.
				case CameraPhoto:
					if (getPhotoInfoByCamera()) {
						intent = new Intent();
						intent.setClass(mContext, UpLoadPhotoActivity.class);
						intent.setDataAndType(cameraUri, "image/*");
						intent.putExtra("aspectX", 1);
						intent.putExtra("aspectY", 1);
						intent.putExtra("outputX", 200);// 输出图片大小
						intent.putExtra("outputY", 200);
						intent.putExtra("return-data", true);
						intent.putExtra("filename", photoName);// 文件名称
						intent.putExtra("filePath", photoPath);
						intent.putExtra("userid", Global.userInfo.userid);
						intent.putExtra("sex", Global.userInfo.sex);
						intent.putExtra("screen_type", SCREEN_TYPE);
						intent.putExtra("isDynamicActivity", true);
						// The EXIF data is written to the file before the upload screen opens, so
						// that screen reads the updated file.
						ImageUtil.writeToPhotoExifInfo(photoPath);
						getActivity().overridePendingTransition(
								R.anim.push_up_in, R.anim.push_up_out);
						startActivityForResult(intent, UploadResult);
					} else {
						GlobalUtil.longToast(mContext,
								R.string.get_photo_no_check);
					}
					break;
				}
				break;
			default:
				break;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private String photoName = null;
	private String photoPath = null;

	/**
	 * 获取拍照后的数据
	 * 
	 * @return
	 */
	private long lastPhotoTime = 0;

	/**
	 * Reads the first row of the MediaStore entry at photoUri into photoName and photoPath. It
	 * returns false when the query finds no row; exceptions are printed, and the cursor is always
	 * closed.
	 */
	public boolean getPhotoInfoByCamera() {
		boolean flag = true;
		Cursor mCursor = null;
		ContentResolver resolver = null;
		try {
			resolver = mContext.getContentResolver();
			mCursor = resolver.query(photoUri, null, null, null, null);
			// An empty cursor means the capture did not fill the row, and the caller then shows
			// the get_photo_no_check toast.
			if (mCursor.moveToFirst()) {
				String date_added = mCursor.getString(mCursor
						.getColumnIndex(MediaStore.Images.ImageColumns.DATE_ADDED));
				photoName = mCursor.getString(mCursor
						.getColumnIndex(MediaStore.Images.ImageColumns.DISPLAY_NAME));
				photoPath = mCursor.getString(1);
				LogUtil.print("date_added:" + date_added);
				LogUtil.print("photoName:" + photoName);
				LogUtil.print("photoPath:" + photoPath);
			} else {
				flag = false;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (mCursor != null)
				mCursor.close();
		}
		return flag;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Undoes onPause so that image loads run to completion again.
		mPicFetcher.setExitTasksEarly(false);
		mIconFetcher.setExitTasksEarly(false);
		// Redraws the rows, which also reloads any images that onPause made the fetchers drop.
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pause is lifted so queued loads are not left blocked, and exitTasksEarly makes them
		// stop. flushCache writes the cache out before the fragment may be stopped.
		mPicFetcher.setPauseWork(false);
		mPicFetcher.setExitTasksEarly(true);
		mPicFetcher.flushCache();
		mIconFetcher.setPauseWork(false);
		mIconFetcher.setExitTasksEarly(true);
		mIconFetcher.flushCache();

		Bundle b = new Bundle();
		b.putInt("position", atPausePosition);
		onSaveInstanceState(b);
	}

	public void onDestroy() {
		super.onDestroy();
		// Caches are closed only here. After this call the fetchers must not be used, which holds
		// because no later lifecycle step touches them.
		mPicFetcher.closeCache();
		mIconFetcher.closeCache();
		LogUtil.print("onDestroy", "动态页 销毁释放");
	}

	public void onDestroyView() {
		super.onDestroyView();
		LogUtil.print("onDestroy", "动态页VIEW 销毁释放");
	}

	/**
	 * 重新排列列表 按2列方式排列
	 * 
	 * @param list
	 *            新请求的列表数据
	 * @return 新列表
	 */
	private ArrayList<PhotosVO> getResetList(List<photoVO> list) {
		// Pairs photos into two-column rows in order. As a side effect it sets lastPhotoTime from
		// the last photo, which the next-page request uses. A null input returns null, not an
		// empty list.
		if (list == null)
			return null;

		ArrayList<PhotosVO> resetList = new ArrayList<PhotosVO>();
		PhotosVO tmpPhotos = null;
		// Example with 5 photos: i=0 starts row A, i=1 completes A and adds it, i=2 starts B, i=3
		// adds B, i=4 starts C and adds it alone because it is the last photo. The result is
		// [p0,p1], [p2,p3], [p4].
		for (int i = 0; i < list.size(); i++) {
			if (i % 2 == 0) {
				tmpPhotos = new PhotosVO();
				tmpPhotos.photos = new ArrayList<photoVO>();

				tmpPhotos.photos.add(list.get(i));
			} else {
				tmpPhotos.photos.add(list.get(i));
			}

			// A row is added when its second photo arrives (odd i) or when the input ends, so an
			// odd-length list ends with a single-photo row.
			if (i == list.size() - 1 || (i % 2) > 0) {
				resetList.add(tmpPhotos);
			}

			if (i == list.size() - 1) {
				// Assigned for the last photo of each batch. After requestNextPhotos it reflects
				// the oldest photo loaded so far, provided the server returns newest first.
				lastPhotoTime = list.get(i).create_date;
			}
		}
		return resetList;
	}

	/**
	 * 适配器
	 */
	private class ImageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// A null mList counts as empty, so notifyDataSetChanged is safe after a load that
			// produced no list.
			return mList != null ? mList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final Holder holder1;
			// Views are found and sized only when a row is inflated. Reused rows keep their Holder
			// in the tag but get all data and listeners bound again below.
			if (convertView == null) {
				holder1 = new Holder();
				mInflater = LayoutInflater.from(mContext);
				convertView = mInflater.inflate(
						R.layout.dynamic_layout_listview_item, null);

				holder1.dyname_Name = (CustomTextView) convertView
						.findViewById(R.id.dyname_name);
				holder1.dyname_Name2 = (CustomTextView) convertView
						.findViewById(R.id.dyname_name2);
				holder1.dyname_Addr = (TextView) convertView
						.findViewById(R.id.dyname_addr);
				holder1.dyname_Addr2 = (TextView) convertView
						.findViewById(R.id.dyname_addr2);
				holder1.gridviewLayout = (LinearLayout) convertView
						.findViewById(R.id.gridviewLayout);
				holder1.gridView = (MyGridView) convertView
						.findViewById(R.id.gridview);
				holder1.listItemLayout = (LinearLayout) convertView
						.findViewById(R.id.listItemLayout);
				holder1.photo_Btn = (CustomImageView) convertView
						.findViewById(R.id.big_pic_1);
				holder1.photo_Btn2 = (CustomImageView) convertView
						.findViewById(R.id.big_pic_2);
				holder1.messageListItemImgAreaPhoto = (CustomImageView) convertView
						.findViewById(R.id.small_head_1);
				holder1.messageListItemImgAreaPhoto2 = (CustomImageView) convertView
						.findViewById(R.id.small_head_2);
				holder1.dynamiclayout_name1 = (LinearLayout) convertView
						.findViewById(R.id.dynamiclayout_name1);
				holder1.dynamiclayout_name2 = (LinearLayout) convertView
						.findViewById(R.id.dynamiclayout_name2);
				holder1.dynamicListItemImgAreaPhoto = (RelativeLayout) convertView
						.findViewById(R.id.dynamicListItemImgAreaPhoto);
				holder1.dynamicListItemImgAreaPhoto2 = (RelativeLayout) convertView
						.findViewById(R.id.dynamicListItemImgAreaPhoto2);
				holder1.second_page = (LinearLayout) convertView
						.findViewById(R.id.second_page);
				ViewGroup.LayoutParams layout_params = holder1.messageListItemImgAreaPhoto
						.getLayoutParams();
				// The heads are set square at head_icon_width, a quarter of pic_width, for example
				// 78 px when pic_width is 315.
				layout_params.height = head_icon_width;
				layout_params.width = head_icon_width;
				holder1.messageListItemImgAreaPhoto.invalidate();

				layout_params = holder1.messageListItemImgAreaPhoto2
						.getLayoutParams();
				layout_params.height = head_icon_width;
				layout_params.width = head_icon_width;
				holder1.messageListItemImgAreaPhoto2.invalidate();

				layout_params.height = head_icon_width + 3;
				layout_params.width = head_icon_width + 3;
				layout_params.height = head_icon_width + 3;
				layout_params.width = head_icon_width + 3;

				layout_params = holder1.dynamicListItemImgAreaPhoto
						.getLayoutParams();
				// The picture areas are set square at big_pic_width, so two of them fill the
				// screen width minus the dip2px(24) margin.
				layout_params.height = big_pic_width;
				layout_params.width = big_pic_width;
				holder1.dynamicListItemImgAreaPhoto.invalidate();

				layout_params = holder1.dynamicListItemImgAreaPhoto2
						.getLayoutParams();
				layout_params.height = big_pic_width;
				layout_params.width = big_pic_width;
				holder1.dynamicListItemImgAreaPhoto2.invalidate();
				convertView.setTag(holder1);
			} else {
				holder1 = (Holder) convertView.getTag();
			}
			// In often-contact or group mode, row 0 shows the friend grid in place of its photo
			// layout. The photos of row 0 are still bound below, into views that stay hidden.
			if (position == 0
					&& (isGroupContact || isOfenContact)) {
				holder1.gridviewLayout.setVisibility(View.VISIBLE);
				holder1.gridView.setVisibility(View.VISIBLE);
				// Every other row, and row 0 in the remaining mode, hides the grid so that a
				// reused view that last showed the grid does not keep it.
				holder1.listItemLayout.setVisibility(View.GONE);
				// The grid lists the friends that the page was opened with, as DynamicActivity's does.
				if (holder1.gridView.getAdapter() == null) {
					holder1.gridView.setAdapter(new OftenFriendsGridAdapter(mContext, friendsList));
				}
			} else {
				holder1.listItemLayout.setVisibility(View.VISIBLE);
				holder1.gridviewLayout.setVisibility(View.GONE);
				holder1.gridView.setVisibility(View.GONE);
			}

			// 加载My大图
			mPicFetcher.loadImage(
					mList.get(position).photos.get(0).getName("d"),
					holder1.photo_Btn.getImageView());

			// 加载Mt小图标
			mIconFetcher.loadImage(mList.get(position).photos.get(0).user
					.getIcon("dph"), holder1.messageListItemImgAreaPhoto
					.getImageView());
			// The label is the scenery, or else the place, with a trailing space, followed by a
			// date. Example: scenery "Lake" on a photo with albumid 0 gives "Lake " plus the
			// converted take date.
			String Level2Name = "";
			if (mList.get(position).photos.get(0).scenery != null) {
				Level2Name = mList.get(position).photos.get(0).scenery + " ";
			} else if (!TextUtils.isEmpty(mList.get(position).photos.get(0).place)) {
				Level2Name = mList.get(position).photos.get(0).place + " ";
			}

			// The label is kept only when take_date is non-zero, but album photos show their
			// create date followed by "上传". A zero take_date empties the whole label, scenery
			// included.
			if (mList.get(position).photos.get(0).getTake_date() != 0) {
				if (mList.get(position).photos.get(0).albumid == 0) {
					String date_str = TimeUtil.converTime(mList.get(position).photos
							.get(0).getTake_date());
					Level2Name += date_str;
				} else {
					String date_str = TimeUtil.converTime(mList.get(position).photos
							.get(0).getCreate_date());
					Level2Name += date_str;
					Level2Name += "上传";
				}
			} else {
				Level2Name = "";
			}
			holder1.dyname_Addr.setText(Level2Name);

			holder1.dyname_Addr.setVisibility(View.VISIBLE);
			holder1.dyname_Name.setText(mList.get(position).photos.get(0).user
					.getNickname());
			// reSet is called after setText so that the view refreshes for the new nickname on a
			// reused row.
			holder1.dyname_Name.reSet();

			// Only the owner sees the photo's real visibility, derived from p_type; everyone else
			// always gets the Public state.
			if (mList.get(position).photos.get(0).user.id
					.equals(Global.userInfo.id)) {
				holder1.photo_Btn.setSeeLimitState(BussinessUtil
						.getPermisstion(mList.get(position).photos.get(0).p_type));
			} else {
				holder1.photo_Btn.setSeeLimitState(NewEveryOneFragment.Permission.Public);
			}

			// The sound url is passed as a tag on the image view; the long click below uses the
			// same url to choose between voice and text replies.
			holder1.photo_Btn.setSoundTag(mList.get(position).photos.get(0)
					.getSound_url());

			// Single photos (albumid 0, arrNum 0 or 1) get no title. A multi-photo upload gets
			// title type 0 with its count, and an album always gets type 1 with arrNum, even when
			// that is 1.
			if (mList.get(position).photos.get(0).albumid == 0) {
				if (mList.get(position).photos.get(0).arrNum <= 1) {
					holder1.photo_Btn.setNoTitle();
				} else {
					holder1.photo_Btn.setUploadTitle(0,
							"" + mList.get(position).photos.get(0).arrNum);
				}
			} else {
				holder1.photo_Btn.setUploadTitle(1,
						"" + mList.get(position).photos.get(0).arrNum);
			}

			// Opens a target that depends on the photo: a single photo opens its info page, a
			// multi-photo upload opens DynamicTrendsShowActivity with its photoids, and an album
			// photo opens its info page with the album id.
			holder1.photo_Btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mList.get(position).photos.get(0).albumid == 0) {
						if (mList.get(position).photos.get(0).arrNum <= 1) {
							IntentUtils.jump2PhotoInfoForResult(mContext,
									mList.get(position).photos.get(0).id, 0, 1);
						} else {
							Intent intent = new Intent(mContext,
									DynamicTrendsShowActivity.class);
							intent.putExtra("photoids",
									mList.get(position).photos.get(0).photoids);
							startActivity(intent);
						}
					} else {
						IntentUtils.jump2PhotoInfoForResult(mContext,
								mList.get(position).photos.get(0).id, mList
										.get(position).photos.get(0)
										.getAlbumid(), 1);
					}
				}
			});

			// A double click always plays an animation: yizan when likeState is already 1, zan
			// when it is 0, and none for other values. The request goes out only when likeState is
			// below 1.
			holder1.photo_Btn
					.setOnDoubleClickListener(new CustomImageView.onDoubleClickListener() {

						@Override
						public void onDoubleListener() {

							// 有闪动效果
							if (mList.get(position).photos.get(0).likeState == 1) {
								holder1.photo_Btn.yizanAnimation();
							} else if (mList.get(position).photos.get(0).likeState == 0) {
								holder1.photo_Btn.zanAnimation();
							}

							List<NameValuePair> params = new ArrayList<NameValuePair>();
							params.add(new BasicNameValuePair("userid",
									Global.userInfo.userid));
							params.add(new BasicNameValuePair("likeuserid",
									Global.userInfo.userid));
							// Photos without an album are liked by photoid and album photos by
							// albumid, never both. Both user fields carry the current user's id.
							if (mList.get(position).photos.get(0).albumid == 0) {
								params.add(new BasicNameValuePair("photoid",
										mList.get(position).photos.get(0).id));
							} else {
								params.add(new BasicNameValuePair("albumid", ""
										+ mList.get(position).photos.get(0).albumid));
							}

							if (mList.get(position).photos.get(0).likeState < 1) {
								new requestAddLike(params).start();
							}

							// The like is marked locally at once and does not wait for the server,
							// so a second double click sends no request and plays the
							// already-liked animation.
							mList.get(position).photos.get(0).likeState = 1;
						}
					});

			// Opens the reply panel for this photo: the list scrolls to position + 1,
			// initRecordClick rebinds the panel to this albumid and photoid, and recLinstener
			// starts in voice mode when the photo has a sound url. A multi-photo upload without an
			// album does nothing.
			holder1.photo_Btn
					.setOnLongClickListener(new View.OnLongClickListener() {
						@Override
						public boolean onLongClick(View v) {
							if (mList.get(position).photos.get(0).albumid == 0) {
								if (mList.get(position).photos.get(0).arrNum <= 1) {
									mListView.setSelection(position + 1);
									if (!TextUtils.isEmpty(mList.get(position).photos
											.get(0).getSound_url())) {
										initRecordClick(
												true,
												mList.get(position).photos
														.get(0).albumid,
												mList.get(position).photos
														.get(0).id);
										recLinstener.setTextOrSound(1, null); // 设置语音播放
									} else {
										initRecordClick(
												false,
												mList.get(position).photos
														.get(0).albumid,
												mList.get(position).photos
														.get(0).id);
										recLinstener.setTextOrSound(0, null);
									}
									frame_sound.setVisibility(View.VISIBLE);
								}
							} else {
								mListView.setSelection(position + 1);
								if (!TextUtils.isEmpty(mList.get(position).photos
										.get(0).getSound_url())) {
									initRecordClick(
											true,
											mList.get(position).photos.get(0).albumid,
											mList.get(position).photos.get(0).id);
									recLinstener.setTextOrSound(1, null); // 设置语音播放
								} else {
									initRecordClick(
											false,
											mList.get(position).photos.get(0).albumid,
											mList.get(position).photos.get(0).id);
									recLinstener.setTextOrSound(0, null);
								}
								frame_sound.setVisibility(View.VISIBLE);
							}
							// Returning false leaves the long press unconsumed, so other handlers
							// on the view may still act on it.
							return false;
						}
					});

			// Tapping the head opens the user's page. The current user's userid is compared with
			// the photo owner's id turned into a string: a match opens the home page, anything
			// else opens NewEveryOneFragmentActivity for the other user.
			holder1.messageListItemImgAreaPhoto
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							if (Global.userInfo.userid.equals(mList.get(position).photos
									.get(0).user.id
									+ "")) {
								IntentUtils.jump2Home(getActivity(),
										IntentUtils.Type.HOMEPAGE);
							} else {
								Intent intent = new Intent(mContext,
										NewEveryOneFragmentActivity.class);
								intent.putExtra("fragmentType", 0);
								intent.putExtra("userid", Global.userInfo.userid);
								intent.putExtra("otherid", ""
										+ mList.get(position).photos.get(0).user.id);
								startActivity(intent);
							}
						}
					});

			// The name area leads to the same target as the head above.
			holder1.dynamiclayout_name1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (Global.userInfo.userid.equals(mList.get(position).photos
							.get(0).user.id
							+ "")) {
						IntentUtils.jump2Home(getActivity(),
								IntentUtils.Type.HOMEPAGE);
					} else {
						Intent intent = new Intent(mContext,
								NewEveryOneFragmentActivity.class);
						intent.putExtra("fragmentType", 0);
						intent.putExtra("userid", Global.userInfo.userid);
						intent.putExtra("otherid", ""
								+ mList.get(position).photos.get(0).user.id);
						startActivity(intent);
					}
				}
			});

			// 第二张图 控制
			if (mList.get(position).photos.size() > 1) {
				// The second photo of a pair is bound the same way as the first: images, label,
				// visibility state, title, click, double-click like, reply panel and user-page
				// taps, all read from index 1.
				holder1.second_page.setVisibility(View.VISIBLE);

				// 加载My大图
				mPicFetcher.loadImage(
						mList.get(position).photos.get(1).getName("d"),
						holder1.photo_Btn2.getImageView());

				// 加载Mt小图标
				mIconFetcher.loadImage(mList.get(position).photos.get(1).user
						.getIcon("dph"), holder1.messageListItemImgAreaPhoto2
						.getImageView());
				String Level2Name2 = "";
				if (mList.get(position).photos.get(1).scenery != null) {
					Level2Name2 = mList.get(position).photos.get(1).scenery + " ";
				} else if (!TextUtils.isEmpty(mList.get(position).photos.get(1).place)) {
					Level2Name2 = mList.get(position).photos.get(1).place + " ";
				}
				if (mList.get(position).photos.get(1).getTake_date() != 0) {
					if (mList.get(position).photos.get(1).albumid == 0) {
						String date_str = TimeUtil.converTime(mList
								.get(position).photos.get(1).getTake_date());
						Level2Name2 += date_str;
					} else {
						String date_str = TimeUtil.converTime(mList
								.get(position).photos.get(1).getCreate_date());
						Level2Name2 += date_str;
						Level2Name2 += "上传";
					}
				} else {
					Level2Name2 = "";
				}
				holder1.dyname_Addr2.setText(Level2Name2);
				holder1.dyname_Addr2.setVisibility(View.VISIBLE);
				holder1.dyname_Name2.setText(mList.get(position).photos.get(1).user
						.getNickname());
				holder1.dyname_Name2.reSet();

				if (mList.get(position).photos.get(1).user.id
						.equals(Global.userInfo.id)) {
					holder1.photo_Btn2.setSeeLimitState(BussinessUtil
							.getPermisstion(mList.get(position).photos.get(1).p_type));
				} else {
					holder1.photo_Btn2.setSeeLimitState(NewEveryOneFragment.Permission.Public);
				}

				holder1.photo_Btn2.setSoundTag(mList.get(position).photos.get(1)
						.getSound_url());

				if (mList.get(position).photos.get(1).albumid == 0) {
					if (mList.get(position).photos.get(1).arrNum <= 1) {
						holder1.photo_Btn2.setNoTitle();
					} else {
						holder1.photo_Btn2.setUploadTitle(0,
								"" + mList.get(position).photos.get(1).arrNum);
					}
				} else {
					holder1.photo_Btn2.setUploadTitle(1,
							"" + mList.get(position).photos.get(1).arrNum);
				}

				holder1.photo_Btn2.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (mList.get(position).photos.get(1).albumid == 0) {
							if (mList.get(position).photos.get(1).arrNum <= 1) {
								IntentUtils.jump2PhotoInfoForResult(
										mContext,
										mList.get(position).photos.get(1).id, 0,
										1);
							} else {
								Intent intent = new Intent(mContext,
										DynamicTrendsShowActivity.class);
								intent.putExtra(
										"photoids",
										mList.get(position).photos.get(1).photoids);
								startActivity(intent);
							}
						} else {
							IntentUtils.jump2PhotoInfoForResult(mContext,
									mList.get(position).photos.get(1).id,
									mList.get(position).photos.get(1).getAlbumid(), 1);
						}
					}
				});

				holder1.photo_Btn2
						.setOnDoubleClickListener(new CustomImageView.onDoubleClickListener() {

							@Override
							public void onDoubleListener() {

								// 有闪动效果
								if (mList.get(position).photos.get(1).likeState == 1) {
									holder1.photo_Btn2.yizanAnimation();
								} else if (mList.get(position).photos.get(1).likeState == 0) {
									holder1.photo_Btn2.zanAnimation();
								}

								List<NameValuePair> params = new ArrayList<NameValuePair>();
								params.add(new BasicNameValuePair("userid",
										Global.userInfo.userid));
								params.add(new BasicNameValuePair("likeuserid",
										Global.userInfo.userid));
								if (mList.get(position).photos.get(1).albumid == 0) {
									params.add(new BasicNameValuePair("photoid",
											mList.get(position).photos.get(1).id));
								} else {
									params.add(new BasicNameValuePair("albumid", ""
											+ mList.get(position).photos.get(1).albumid));
								}

								if (mList.get(position).photos.get(1).likeState < 1) {
									new requestAddLike(params).start();
								}

								mList.get(position).photos.get(1).likeState = 1;
							}
						});

				holder1.photo_Btn2
						.setOnLongClickListener(new View.OnLongClickListener() {
							@Override
							public boolean onLongClick(View v) {
								if (mList.get(position).photos.get(1).albumid == 0) {
									if (mList.get(position).photos.get(1).arrNum <= 1) {
										mListView.setSelection(position + 1);
										if (!TextUtils.isEmpty(mList.get(position).photos
												.get(1).getSound_url())) {
											initRecordClick(
													true,
													mList.get(position).photos
															.get(1).albumid,
													mList.get(position).photos
															.get(1).id);
											recLinstener.setTextOrSound(1, null); // 设置语音播放
										} else {
											initRecordClick(
													false,
													mList.get(position).photos
															.get(1).albumid,
													mList.get(position).photos
															.get(1).id);
											recLinstener.setTextOrSound(0, null);
										}
										frame_sound.setVisibility(View.VISIBLE);
									}
								} else {
									mListView.setSelection(position + 1);
									if (!TextUtils.isEmpty(mList.get(position).photos
											.get(1).getSound_url())) {
										initRecordClick(
												true,
												mList.get(position).photos
														.get(1).albumid,
												mList.get(position).photos
														.get(1).id);
										recLinstener.setTextOrSound(1, null); // 设置语音播放
									} else {
										initRecordClick(
												false,
												mList.get(position).photos
														.get(1).albumid,
												mList.get(position).photos
														.get(1).id);
										recLinstener.setTextOrSound(0, null);
									}
									frame_sound.setVisibility(View.VISIBLE);
								}
								return false;
							}
						});

				holder1.messageListItemImgAreaPhoto2
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (Global.userInfo.userid.equals(mList.get(position).photos
										.get(1).user.id
										+ "")) {
									IntentUtils.jump2Home(getActivity(),
											IntentUtils.Type.HOMEPAGE);
								} else {
									Intent intent = new Intent(mContext,
											NewEveryOneFragmentActivity.class);
									intent.putExtra("fragmentType", 0);
									intent.putExtra("userid",
											Global.userInfo.userid);
									intent.putExtra(
											"otherid",
											""
													+ mList.get(position).photos
															.get(1).user.id);
									startActivity(intent);
								}
							}
						});

				holder1.dynamiclayout_name2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (Global.userInfo.userid.equals(mList.get(position).photos
								.get(1).user.id
								+ "")) {
							IntentUtils.jump2Home(getActivity(),
									IntentUtils.Type.HOMEPAGE);
						} else {
							Intent intent = new Intent(mContext,
									NewEveryOneFragmentActivity.class);
							intent.putExtra("fragmentType", 0);
							intent.putExtra("userid", Global.userInfo.userid);
							intent.putExtra("otherid", ""
									+ mList.get(position).photos.get(1).user.id);
							startActivity(intent);
						}
					}
				});
			} else {
				// INVISIBLE, not GONE, keeps the empty half taking up its width, so a lone photo
				// stays in the left column.
				holder1.second_page.setVisibility(View.INVISIBLE);
			}

			return convertView;
		}

		/**
		 * Cached child views of one row, stored in the row's tag so that reused rows skip
		 * findViewById.
		 */
		class Holder {
			private CustomTextView dyname_Name;
			private CustomTextView dyname_Name2;
			private TextView dyname_Addr;
			private TextView dyname_Addr2;
			private CustomImageView photo_Btn;
			private CustomImageView photo_Btn2;
			private CustomImageView messageListItemImgAreaPhoto;
			private CustomImageView messageListItemImgAreaPhoto2;
			private LinearLayout listItemLayout;
			private LinearLayout gridviewLayout;
			private MyGridView gridView;
			private LinearLayout second_page;
			private RelativeLayout dynamicListItemImgAreaPhoto;
			private RelativeLayout dynamicListItemImgAreaPhoto2;
			private LinearLayout dynamiclayout_name1;
			private LinearLayout dynamiclayout_name2;
		}
	}

	/**
	 * 后台 线程 发表回复
	 */
	private class PostToMsgThread extends Thread {
		private int albumid;
		private String photoid;
		private String uuid;

		public PostToMsgThread(int albumid, String photoid, String uuid) {
			this.albumid = albumid;
			this.photoid = photoid;
			this.uuid = uuid;
		}

		/**
		 * Sends a text reply for one photo or album. It reads the fragment's content and isSingle
		 * when the thread runs, not when it is created. On a non-empty reply that differs from
		 * Constants.signFailed, it removes the uuid from the pending-review store.
		 */
		@Override
		public void run() {

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("userid", Global.userInfo.id));

			// A non-zero albumid sends albumid and drops photoid; otherwise photoid is sent.
			// initRecord's default target (0, "") therefore sends an empty photoid.
			if (albumid != 0) {
				params.add(new BasicNameValuePair("albumid", albumid + ""));
			} else {
				params.add(new BasicNameValuePair("photoid", photoid));
			}

			params.add(new BasicNameValuePair("reviewuserid", Global.userInfo.id));
			params.add(new BasicNameValuePair("content", content));
			params.add(new BasicNameValuePair("pri_review", isSingle + ""));
			params.add(new BasicNameValuePair("uuid", uuid));
			String jsonResult = HttpFormUtil.postUrl("insertReview", params,
					"get");
			if (!TextUtils.isEmpty(jsonResult)
					&& !jsonResult.equals(Constants.signFailed)) {
				CacheUtil.removeReviewFromNoReviewDB(uuid,
						LvPhotoApplication.getAppContext());
			}
		}
	}

	/**
	 * 后台 线程 发表语音回复
	 */
	private class PostToSoundMsgThread extends Thread {
		private int albumid;
		private String photoid;
		private String uuid;
		private int sound_length;
		private String sound_path;

		public PostToSoundMsgThread(int albumid, String photoid, String uuid,
				int sound_length, String sound_path) {
			this.albumid = albumid;
			this.photoid = photoid;
			this.uuid = uuid;
			this.sound_length = sound_length;
			this.sound_path = sound_path;
		}

		@Override
		public void run() {

			// Uploads the recorded voice file as a multipart form with the same target rules as
			// the text reply, plus the uuid, privacy flag and length. An empty path skips the
			// upload, and the result is not checked.
			Map<String, String> params = new HashMap<String, String>();
			params.put("userid", Global.userInfo.id);

			if (albumid != 0) {
				params.put("albumid", albumid + "");
			} else {
				params.put("photoid", photoid);
			}

			params.put("commentUUID", uuid);
			params.put("pri_review", isSingle + "");
			params.put("sound_time", sound_length + "");
			if (!TextUtils.isEmpty(sound_path)) {
				HttpFormUtil.uploadPhoto(new File(sound_path), params,
						"reviewsound", "soundFile", Global.userInfo.userid);
			}
		}
	}

	/**
	 * 后台线程 初始化缓存的数据
	 */
	private class initCacheTask extends
			AsyncTask<String, Void, List<photoVO>> {
		@Override
		protected List<photoVO> doInBackground(String... params) {
			// The serialized "DynamicOut" file takes priority over the cached JSON passed in. The
			// JSON is parsed, and the file written, only when no readable file exists.
			DynameListVO mDyanemeListVO = (DynameListVO) SerializableUtils
					.readSerializableFile("DynamicOut");
			if (mDyanemeListVO == null) {
				mDyanemeListVO = GsonUtils.fromJson(params[0],
						DynameListVO.class);
				SerializableUtils.inputSerializableFile(mDyanemeListVO,
						"DynamicOut");
			}
			// A parse that yields nothing returns null, which getResetList passes on as a null
			// mList.
			return mDyanemeListVO == null ? null : mDyanemeListVO.photos;
		}

		/**
		 * 后台缓存处理
		 */
		@Override
		protected void onPostExecute(List<photoVO> result) {
			super.onPostExecute(result);

			mProgressBar.setVisibility(View.GONE);

			// Runs on the main thread after the background read, so mList is replaced here without
			// competing with other writers.
			mList = DynamicFragment.this.getResetList(result);
			// Reads as (list non-null and empty) or first page. Example: a cache that yields 0
			// rows starts requestPhotos, and so does any cache when Global.isFirstDyPage is set. A
			// null list only notifies the adapter, which then shows zero rows.
			if (null != mList && mList.size() == 0 || Global.isFirstDyPage) { // 缓存失败
																				// 直接请求数据
				new requestPhotos().execute();
				Global.isFirstDyPage = false;
			} else {
				mAdapter.notifyDataSetChanged();
			}
			// Pulling is enabled here even while a requestPhotos started above is still running.
			mListView.setRefreshable(true);

			LogUtil.print("动态页列表 显示总用时:"
					+ (System.currentTimeMillis() - mStartTime));
		}
	}

	// 大图适配
	private int pic_width;
	/**
	 * Side of each large picture area: half of the screen width minus a margin of dip2px(24).
	 */
	private int big_pic_width;
	private int head_icon_width;

	/**
	 * 初始化图片size 适配
	 */
	private void initPhotoSize() {
		// 图像layout计算比例
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Example: on a 720 px wide screen where dip2px gives 48 for 24 and 90 for 45,
		// big_pic_width is (720-48)/2 = 336, pic_width is (720-90)/2 = 315 and head_icon_width is
		// 315/4 = 78.
		int w = dm.widthPixels;

		// These three calls are made for their effect inside LayoutParamUtils; their return values
		// are not used here.
		LayoutParamUtils.getDynamicMsgLayoutParmas(getActivity());

		LayoutParamUtils.getHomeButtonLayoutParmas(getActivity());

		LayoutParamUtils.getMsgBtnParmas(getActivity());
		float dipnum = 24;
		int pxnum = LayoutParamUtils.dip2px(dipnum);
		big_pic_width = (w - pxnum) / 2;

		dipnum = 45;
		pxnum = LayoutParamUtils.dip2px(dipnum);
		pic_width = (w - pxnum) / 2;

		head_icon_width = pic_width / 4;
	}

	/**
	 * 底部栏 布局
	 * 
	 * @param rootView
	 */
	private void initBottomLayout(View rootView) {
		// 底部按钮处理
		LinearLayout ofenConactLayout = (LinearLayout) rootView
				.findViewById(R.id.ofenConactLayout);
		LinearLayout allConactLayout = (LinearLayout) rootView
				.findViewById(R.id.allConactLayout);
		// 显示相应的按钮
		if (isOfenContact || isGroupContact) {
			// In often-contact and group mode only the return and home buttons are shown; the
			// other mode gets the friend, home and camera buttons.
			allConactLayout.setVisibility(View.GONE);
			ofenConactLayout.setVisibility(View.VISIBLE);

			// 中间文本
			TextView bottom_text = (TextView) rootView
					.findViewById(R.id.bottom_text);
			bottom_text.getLayoutParams().height = LayoutParamUtils
					.getMiddleBtnHeight();
			bottom_text.getLayoutParams().width = LayoutParamUtils
					.getMiddleBtnWidth();
			bottom_text.invalidate();

			// 返回按钮
			Button return_btn = (Button) rootView
					.findViewById(R.id.previousBtn);
			return_btn.getLayoutParams().height = LayoutParamUtils
					.getBackBtnHeight();
			return_btn.getLayoutParams().width = LayoutParamUtils
					.getBackBtnWidth();
			return_btn.invalidate();
			return_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The return button opens the home page, like the home button below.
					IntentUtils.jump2Home(mContext, IntentUtils.Type.HOMEPAGE);
				}
			});

			// 首页
			Button ofenHomeBtn = (Button) rootView.findViewById(R.id.ofenHomeBtn);
			ofenHomeBtn.getLayoutParams().height = LayoutParamUtils
					.getBackBtnHeight();
			ofenHomeBtn.getLayoutParams().width = LayoutParamUtils
					.getBackBtnWidth();
			ofenHomeBtn.invalidate();
			ofenHomeBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					IntentUtils.jump2Home(mContext, IntentUtils.Type.HOMEPAGE);
				}
			});
		} else {
			allConactLayout.setVisibility(View.VISIBLE);
			ofenConactLayout.setVisibility(View.GONE);

			Button friendBtn = (Button) rootView.findViewById(R.id.friendBtn);
			friendBtn.getLayoutParams().height = LayoutParamUtils
					.getDyMsgHeight();
			friendBtn.getLayoutParams().width = LayoutParamUtils.getDyMsgWidth();
			friendBtn.invalidate();
			// 好友按钮: 回到列表顶部
			friendBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Posting the selection defers it to the list's own message queue, so it runs
					// after any layout pass already pending.
					mListView.post(new Runnable() {
						@Override
						public void run() {
							mListView.setSelection(0);
						}
					});
				}
			});

			// 首页
			Button homeBtn = (Button) rootView.findViewById(R.id.homeBtn);
			homeBtn.getLayoutParams().height = LayoutParamUtils
					.getDyMsgHeight();
			homeBtn.getLayoutParams().width = LayoutParamUtils.getDyMsgWidth();
			homeBtn.invalidate();
			homeBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					IntentUtils.jump2Home(getActivity(),
							IntentUtils.Type.HOMEPAGE);
				}
			});

			Button cameraBtn = (Button) rootView.findViewById(R.id.cameraBtn);
			cameraBtn.getLayoutParams().height = LayoutParamUtils
					.getHomeBtnHeight();
			cameraBtn.getLayoutParams().width = LayoutParamUtils
					.getHomeBtnWidth();
			cameraBtn.invalidate();
			cameraBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// The camera opens when the GPS tip flag is set or location services are on. A
					// second tap that BussinessUtil counts as fast is ignored, so only one capture
					// starts.
					if (Global.isTipsGPSEnable
							|| DeviceUtil.checkLocationEnable(getActivity())) {
						if (BussinessUtil.isFastDoubleClick()) {
							return;
						}

						// 调用系统相机
						Intent intent = new Intent(
								MediaStore.ACTION_IMAGE_CAPTURE);
						intent.putExtra("return-data", true);// 将拍取的照片返回
						ContentValues values = null;
						try {
							values = new ContentValues();
							// A new, empty MediaStore image row gives the camera a place to write
							// the photo, and getPhotoInfoByCamera later reads that row.
							photoUri = getActivity().getContentResolver()
									.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
							intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
							startActivityForResult(intent, CameraPhoto);
						} catch (UnsupportedOperationException ex) {
							// Inserting into external storage throws when the storage cannot be
							// written, which is reported here with a toast and no capture.
							GlobalUtil
									.shortToast(getActivity(),
											"请检查您的SD卡是否被其它设备占用 导致无法拍照");
						}
					}

				}
			});

			cameraBtn
					.setOnLongClickListener(new android.view.View.OnLongClickListener() {
						@Override
						public boolean onLongClick(View v) {
							// A long press opens the gallery in type 1 after resetting
							// Global.multiUploadStateSaveVO. The first time, before
							// tips_localphoto is saved, the local-photo tip is shown and the
							// gallery opens only from its OK button.
							shareHistory = getActivity()
									.getSharedPreferences("historyaccount",
											Context.MODE_PRIVATE);
							Global.multiUploadStateSaveVO = new NoUploadPhotoTableVO();
							Intent intent = new Intent(mContext,
									PhotoGalleryActivity.class);
							intent.putExtra("type", 1);
							if (!shareHistory.getBoolean("tips_localphoto",
									false)) {
								showLocalPhotoAlert(intent, shareHistory);
							} else {
								startActivity(intent);
							}
							// Returning true consumes the long press, so the click listener above
							// does not also start the camera.
							return true;
						}
					});
		}
	}

	/**
	 * 初始化空列表View
	 * 
	 * @param rootView
	 */
	private void initEmptyView(View rootView) {
		// 空列表
		mEmptyView = (LinearLayout) rootView.findViewById(R.id.errorView);
		// The empty-list container is kept. Its default image and text are hidden because
		// requestPhotos fills it with the view built by getEmptyView.
		ImageView msg_null = (ImageView) rootView.findViewById(R.id.msg_null);
		TextView errorText = (TextView) rootView.findViewById(R.id.errorText);
		msg_null.setVisibility(View.GONE);
		errorText.setVisibility(View.GONE);

	}

	// 录音部分参数

	private LinearLayout description_linear = null;
	/**
	 * Drives the record/text panel and is shared by every row: each long click rebinds it through
	 * initRecordClick.
	 */
	public RecordPopuListenerForPhotoInfo recLinstener = null;
	private ImageView descriptionModeImg = null;
	private LinearLayout recordorDescTxtLayout = null;
	private TextView descriptionBtn = null;
	private LinearLayout recordorDescBtnLayout = null;
	private CustomRecordView recordView = null;
	/**
	 * The reply panel. Long clicks show it, and sending, a finished recording or a cancel hides it
	 * again.
	 */
	public FrameLayout frame_sound = null;
	private EditText edittxt = null;
	public int descriptionType = 0;
	public LinearLayout editlinear = null;
	/**
	 * 1 when singleBtn is checked and 0 otherwise. Both reply threads send it as pri_review.
	 */
	private int isSingle = 0;
	private String voice_file = null;
	private int voice_length;
	/**
	 * The last text typed, or the empty string after a voice reply. PostToMsgThread reads it when
	 * it runs.
	 */
	private String content;

	/**
	 * 底部录音或者文字描述界面
	 */
	private void initRecord(View rootView) {
		description_linear = (LinearLayout) rootView
				.findViewById(R.id.description_linear);
		description_linear.getLayoutParams().height = LayoutParamUtils
				.getBackBtnHeight();

		recordorDescBtnLayout = (LinearLayout) rootView
				.findViewById(R.id.descriptionModeLayout);
		// The mode button is a square 20 px smaller than the back-button height, and the text area
		// and edit box take the same reduced height.
		recordorDescBtnLayout.getLayoutParams().height = LayoutParamUtils
				.getBackBtnHeight() - 20;
		recordorDescBtnLayout.getLayoutParams().width = LayoutParamUtils
				.getBackBtnHeight() - 20;
		descriptionModeImg = (ImageView) rootView
				.findViewById(R.id.descriptionModeImg);

		recordorDescTxtLayout = (LinearLayout) rootView
				.findViewById(R.id.recordorDescTxtLayout);
		recordorDescTxtLayout.getLayoutParams().height = LayoutParamUtils
				.getBackBtnHeight() - 20;

		descriptionBtn = (TextView) rootView.findViewById(R.id.descriptionBtn);

		edittxt = (EditText) rootView.findViewById(R.id.edittxt);
		edittxt.getLayoutParams().height = LayoutParamUtils.getBackBtnHeight() - 20;

		frame_sound = (FrameLayout) rootView.findViewById(R.id.frame_sound);
		frame_sound.setClickable(true);

		editlinear = (LinearLayout) rootView.findViewById(R.id.editlinear);
		singleBtn = (CustomCheckBoxForSingle) rootView
				.findViewById(R.id.singleBtn);
		recordView = (CustomRecordView) rootView.findViewById(R.id.recordView);
		sendBtn = (Button) rootView.findViewById(R.id.sendBtn);

		// 录音工具处理
		recLinstener = new RecordPopuListenerForPhotoInfo(getActivity(),
				descriptionModeImg, recordorDescTxtLayout, descriptionBtn,
				recordorDescBtnLayout, recordView, editlinear, edittxt);

		// Binds the panel to no photo (albumid 0, photoid "") until a long click on a row gives it
		// a real target.
		initRecordClick(true, 0, "");
	}

	/**
	 * Rebinds every panel listener so that sends go to the given albumid and photoid; each call
	 * replaces the listeners set by the previous one. isSound decides whether the record/text
	 * switch button is shown.
	 */
	public void initRecordClick(boolean isSound, final int albumid,
			final String photoid) {
		singleBtn.setVisibility(View.VISIBLE);
		// 设置是否显示录音/文字切换按钮
		if (isSound) {
			recordorDescBtnState(1);
		} else {
			recordorDescBtnState(0);
		}
		// 文本框输入
		edittxt.setOnKeyListener(new View.OnKeyListener() {
			// Enter on key down sends the reply just like sendBtn. The key is consumed even when
			// the text is empty, and that still hides the keyboard and the panel.
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (KeyEvent.KEYCODE_ENTER == keyCode
						&& event.getAction() == KeyEvent.ACTION_DOWN) {

					content = edittxt.getText().toString();
					if (!TextUtils.isEmpty(content)) {
						final String uuid = TimeUtil.getUUID();
						new PostToMsgThread(albumid, photoid, uuid).start();
						// The toast appears as soon as the thread starts, before the server has
						// answered.
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(mContext, "发送成功!",
										Toast.LENGTH_SHORT).show();
								edittxt.setText("");
							}
						});
					}

					// 隐藏键盘
					cleanKeyBoard();
					frame_sound.setVisibility(View.GONE);
					return true;
				}
				return false;
			}
		});

		// 处理手动输入还是录音
		frame_sound.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Every touch on the panel goes to recLinstener, with a new callback each time.
				// Result 1 uploads the finished recording, 0 hides the keyboard and panel, and 2
				// changes nothing.
				recLinstener.listener(event, new RecordPopuListenerForPhotoInfo.CallBack() {
					@Override
					public void onCallback(int reslutvo) {
						switch (reslutvo) {
						case 1:
							// Clearing content means a text send made later does not resend old
							// text unless new text is typed.
							voice_file = recLinstener.getmVoiceNamePath();
							content = "";
							voice_length = recLinstener.getmVoiceTimeLen();
							if (!TextUtils.isEmpty(voice_file)) {
								String uuid = TimeUtil.getUUID();
								new PostToSoundMsgThread(albumid, photoid,
										uuid, voice_length, voice_file).start();

							}

							frame_sound.setVisibility(View.GONE);
							break;
						case 0:
							// 隐藏键盘
							cleanKeyBoard();
							frame_sound.setVisibility(View.GONE);
							break;
						case 2:
							break;
						}
					}
				});
				// Returning true consumes every touch so that it does not reach the views under
				// the panel.
				return true;
			}
		});

		singleBtn
				.setOnCheckedChangeListener(new CustomCheckBoxForSingle.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(
							CustomCheckBoxForSingle buttonView, boolean isChecked) {
						if (isChecked) {
							isSingle = 1;
						} else {
							isSingle = 0;
						}
					}
				});

		// 发送
		sendBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// An empty box sends nothing but still hides the keyboard and closes the panel.
				content = edittxt.getText().toString();
				if (!TextUtils.isEmpty(content)) {
					String uuid = TimeUtil.getUUID();
					new PostToMsgThread(albumid, photoid, uuid).start();
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(mContext, "发送成功!", Toast.LENGTH_SHORT)
									.show();
							edittxt.setText("");
						}
					});
				}

				// 隐藏键盘
				cleanKeyBoard();
				frame_sound.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * 录音/输入描述切换
	 * 
	 * @param state
	 */
	public void recordorDescBtnState(int state) {
		// Values other than 0 and 1 leave the button as it is.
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
	 * 隐藏键盘
	 */
	public void cleanKeyBoard() {
		// 隐藏键盘
		View view = getActivity().getWindow().peekDecorView();
		// peekDecorView returns null before the window's decor exists, and in that case nothing is
		// hidden.
		if (view != null) {
			InputMethodManager inputmanger = (InputMethodManager) getActivity()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/**
	 * 显示键盘
	 */
	public void showKeyBoard() {
		// Toggles the soft keyboard 500 ms later from a Timer thread, which gives a just-shown
		// view time to take focus.
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) getActivity()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.toggleSoftInput(0,
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}, 500);
	}

	/**
	 * 空列表点击View
	 * 
	 * @return
	 */
	private View getEmptyView() {
		// Builds a fresh empty-feed view with three buttons, each opening a screen with the user's
		// id and nickname: nearby friends, weekly ranking and invite.
		LinearLayout errorView = (LinearLayout) LayoutInflater.from(mContext)
				.inflate(R.layout.addfrend_layout, null);

		ImageView friendnoneImg = (ImageView) errorView
				.findViewById(R.id.friendnoneImg);
		friendnoneImg.getLayoutParams().width = LayoutParamUtils.getViewWidth(640);
		friendnoneImg.getLayoutParams().height = LayoutParamUtils.getViewHeight(270);

		Button nearfriendBtn = (Button) errorView
				.findViewById(R.id.nearfriendBtn);
		nearfriendBtn.getLayoutParams().width = LayoutParamUtils.getViewWidth(190);
		nearfriendBtn.getLayoutParams().height = LayoutParamUtils.getViewHeight(190);
		nearfriendBtn.invalidate();
		nearfriendBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, NearFriendActivity.class);
				intent.putExtra("userid", Global.userInfo.userid);
				intent.putExtra("nickname", Global.userInfo.nickname);
				startActivity(intent);
			}
		});

		Button weekrankdBtn = (Button) errorView
				.findViewById(R.id.weekrankdBtn);
		weekrankdBtn.getLayoutParams().width = LayoutParamUtils.getViewWidth(190);
		weekrankdBtn.getLayoutParams().height = LayoutParamUtils.getViewHeight(190);
		weekrankdBtn.invalidate();
		weekrankdBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, WeekRankingActivity.class);
				intent.putExtra("userid", Global.userInfo.userid);
				intent.putExtra("nickname", Global.userInfo.nickname);
				startActivity(intent);
			}
		});

		Button searchBtn = (Button) errorView.findViewById(R.id.searchBtn);
		searchBtn.getLayoutParams().width = LayoutParamUtils.getViewWidth(190);
		searchBtn.getLayoutParams().height = LayoutParamUtils.getViewHeight(190);
		searchBtn.invalidate();
		searchBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, InviteFriendActivity.class);
				intent.putExtra("userid", Global.userInfo.userid);
				intent.putExtra("nickname", Global.userInfo.nickname);
				startActivity(intent);
			}
		});

		return errorView;
	}

	/**
	 * 显示本地上传提示
	 * 
	 * @param intent
	 * @param shareHistory
	 */
	public void showLocalPhotoAlert(final Intent intent,
			final SharedPreferences shareHistory) {
		// Shows the local-photo tip in a dialog whose content is replaced by the inflated layout;
		// OK dismisses it and then opens the gallery intent.
		View rechargeAlertView = LayoutInflater.from(getActivity()).inflate(
				R.layout.localphoto_alert_layout, null);
		Button ok_btn = (Button) rechargeAlertView.findViewById(R.id.okBtn);
		ok_btn.getLayoutParams().width = LayoutParamUtils.getViewWidth(140);
		ok_btn.getLayoutParams().height = LayoutParamUtils.getViewHeight(70);
		ok_btn.invalidate();
		final AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
				.show();
		// The flag is saved as soon as the tip is shown, so closing the dialog without OK still
		// stops the tip from showing again.
		SharedPreferences.Editor editor = shareHistory.edit();
		editor.putBoolean("tips_localphoto", true);
		editor.commit();
		// The dialog is shown before its content is set, because AlertDialog creates its window
		// during show().
		alertDialog.setContentView(rechargeAlertView);
		ok_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				startActivity(intent);
			}
		});
	}

	/**
	 * 显示双击提示
	 */
	public void showDoubleClickLikeTips() {
		// Inflates with mInflater, which getFooterView set during onCreateView. The tip's flag is
		// saved on display, the same way as the local-photo tip.
		View doubleView = mInflater.inflate(
				R.layout.doublielike_alert_layout, null);
		Button ok_btn = (Button) doubleView.findViewById(R.id.okBtn);
		ok_btn.getLayoutParams().width = LayoutParamUtils.getViewWidth(140);
		ok_btn.getLayoutParams().height = LayoutParamUtils.getViewHeight(70);
		ok_btn.invalidate();
		final AlertDialog alertDialog = new AlertDialog.Builder(mContext)
				.show();
		SharedPreferences shareHistory;
		shareHistory = mContext.getSharedPreferences("historyaccount",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = shareHistory.edit();
		editor.putBoolean("tips_doublelike", true);
		editor.commit();
		alertDialog.setContentView(doubleView);
		ok_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
	}

	/**
	 * 后台线程 请求下一页数据
	 */
	private class requestNextPhotos extends
			AsyncTask<Void, Void, ArrayList<PhotosVO>> {
		@Override
		protected ArrayList<PhotosVO> doInBackground(Void... params) {
			// Same request as requestPhotos plus refreshTime, taken from lastPhotoTime, so the
			// server knows where the last batch ended. Example: if the last loaded photo has
			// create_date 1500, refreshTime is sent as "1500".
			List<NameValuePair> pams = new ArrayList<NameValuePair>();
			pams.add(new BasicNameValuePair("userid", Global.userInfo.userid));
			pams.add(new BasicNameValuePair("screenItems", "20"));
			pams.add(new BasicNameValuePair("upordown", "0"));
			pams.add(new BasicNameValuePair("refreshTime", lastPhotoTime + ""));
			if (isOfenContact) {
				pams.add(new BasicNameValuePair("iscommont", 1 + ""));
			} else {
				pams.add(new BasicNameValuePair("iscommont", 0 + ""));
			}

			if (groupid > 0) {
				pams.add(new BasicNameValuePair("friendgroupid", groupid + ""));
			}
			pams.add(new BasicNameValuePair("state", 1 + ""));

			DynameListVO mDyanemeListVO = null;
			try {
				String resultJson;
				// The endpoint depends on the server switch merge_photos: 0 uses friendPhotoTrends
				// and any other value the _v_250 one. requestPhotos makes the same choice.
				if (Global.switchvo.merge_photos == 0) {
					resultJson = HttpFormUtil.postUrl("friendPhotoTrends",
							pams, "get");
				} else {
					resultJson = HttpFormUtil.postUrl(
							"friend_photo_trends_v_250", pams, "get");
				}
				mDyanemeListVO = GsonUtils.fromJson(resultJson,
						DynameListVO.class);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			// A failed request or a reply without photos returns null, and onPostExecute then
			// appends nothing.
			if (mDyanemeListVO == null || mDyanemeListVO.photos == null) {
				return null;
			} else {
				// Pairing runs on the background thread and also moves lastPhotoTime forward for
				// the next page. Rows never cross page boundaries, so an odd-sized page leaves a
				// one-photo row in the middle of the list.
				return DynamicFragment.this.getResetList(mDyanemeListVO.photos);
			}
		}

		/**
		 * 后台处理
		 */
		@Override
		protected void onPostExecute(ArrayList<PhotosVO> result) {
			super.onPostExecute(result);
			// An empty or null page leaves the list unchanged, but the guard below is still reset,
			// so the next scroll-state change near the end tries again.
			if (result != null && result.size() > 0) {
				if (mList == null) {
					mList = new ArrayList<PhotosVO>();
				}
				mList.addAll(result);
				mAdapter.notifyDataSetChanged();
			}
			mLoadingView.setVisibility(View.GONE);
			isRequestNextState = true;
		}

	}

	/**
	 * 后台处理 数据请求
	 */
	private class requestPhotos extends
			AsyncTask<Void, Void, List<photoVO>> {
		@Override
		protected List<photoVO> doInBackground(Void... params) {
			// Loads the first page: 20 items, direction 0, the mode flags and the optional group
			// id. It writes the raw JSON to the cache before returning the photos.
			List<NameValuePair> pams = new ArrayList<NameValuePair>();
			pams.add(new BasicNameValuePair("userid", Global.userInfo.userid));
			pams.add(new BasicNameValuePair("screenItems", "20"));
			pams.add(new BasicNameValuePair("upordown", "0"));
			if (isOfenContact) {
				pams.add(new BasicNameValuePair("iscommont", 1 + ""));
			} else {
				pams.add(new BasicNameValuePair("iscommont", 0 + ""));
			}

			if (groupid > 0) {
				pams.add(new BasicNameValuePair("friendgroupid", groupid + ""));
			}
			pams.add(new BasicNameValuePair("state", 1 + ""));

			DynameListVO mDyanemeListVO = null;
			String resultJson = null;
			CacheManageDB db;
			try {
				if (Global.switchvo.merge_photos == 0) {
					resultJson = HttpFormUtil.postUrl("friendPhotoTrends",
							pams, "get");
				} else {
					resultJson = HttpFormUtil.postUrl(
							"friend_photo_trends_v_250", pams, "get");
				}
				mDyanemeListVO = GsonUtils.fromJson(resultJson,
						DynameListVO.class);
				// A missing or empty photo list returns before any cache write, so the previously
				// cached response is kept. An answer without photos gives an empty list: the
				// empty view.
				if (mDyanemeListVO == null || mDyanemeListVO.photos == null
						|| mDyanemeListVO.photos.size() == 0) {
					return mDyanemeListVO == null ? null : new ArrayList<photoVO>();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				return null;
			}
			// Reached only with a non-empty photo list, so an empty answer never overwrites the
			// cached feed.
			db = new CacheManageDB(LvPhotoApplication.getAppContext());
			if (isOfenContact) {
				db.setCache(8, Global.userInfo.userid,
						resultJson);
			} else {
				db.setCache(9,
						Global.userInfo.userid, resultJson);
				// The serialized copy that initCacheTask reads first is refreshed only outside
				// often-contact mode.
				SerializableUtils.inputSerializableFile(mDyanemeListVO,
						"DynamicOut");
			}
			return mDyanemeListVO.photos;
		}

		/**
		 * 后台数据获取
		 */
		@Override
		protected void onPostExecute(List<photoVO> result) {
			super.onPostExecute(result);

			mProgressBar.setVisibility(View.GONE);

			// The old rows are cleared before the new list replaces them.
			if (mList != null && mList.size() > 0)
				mList.clear();

			// A null result, from a failed request, gives a null mList. The adapter then shows no
			// rows and neither branch below shows the empty view, because mList is not an empty
			// list.
			mList = getResetList(result);
			mAdapter.notifyDataSetChanged();
			mListView.onRefreshComplete();

			// Only an empty list from a successful answer shows the empty view, which gets a newly
			// inflated child each time this happens.
			if (mList != null && mList.size() == 0) {
				mEmptyView.addView(getEmptyView());
				mEmptyView.setVisibility(View.VISIBLE);
				mListView.setVisibility(View.GONE);
			} else {
				mEmptyView.setVisibility(View.GONE);
				mListView.setVisibility(View.VISIBLE);
			}

			// Pulling is enabled again, undoing the onRefresh listener that disabled it before
			// this task started.
			mListView.setRefreshable(true);
		}

	}

	/**
	 * Sends one like request on its own thread and ignores the reply; the row has already marked
	 * the like locally.
	 */
	class requestAddLike extends Thread {

		List<NameValuePair> params;

		public requestAddLike(List<NameValuePair> params) {
			this.params = params;
		}

		public void run() {
			HttpFormUtil.postUrl("insertLike", params, "get");
			super.run();
		}
	}
}
