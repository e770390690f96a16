/*
 * Shows another user's profile page: a header with avatar, footmark and shared-friend counts and a
 * sign area, a photo timeline grouped by day, and a sliding left panel that lists those days.
 * onCreate starts requestUserInfo and requestPhotos. Their results land in userInfoVO,
 * other_getStatus and mList. getResetList turns each page of photos into header rows plus rows of
 * up to three photos, while addDaysList fills mTmpDayList, which handler message 96 copies into
 * mDayList for the day adapter. Scrolling near the end of either list runs requestPhotosNextPage,
 * and isRequestNextState keeps that to one page at a time. The relation code in other_getStatus,
 * "0" to "3", decides which photos are locked or can be opened, which header parts show and which
 * actions the slide-up menu offers; menu actions post to the server through ActionRequest or plain
 * threads and update userInfoVO locally.
 */
package com.pelrotix.apps.ui.activity.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.pelrotix.apps.adapter.QuickActionAdapter;
import com.pelrotix.apps.base.Global;
import com.pelrotix.apps.base.LvPhotoApplication;
import com.pelrotix.apps.bean.MemoryDays;
import com.pelrotix.apps.bean.OtherPageVO;
import com.pelrotix.apps.bean.PhotosVO;
import com.pelrotix.apps.bean.WeiboVO;
import com.pelrotix.apps.bean.photoListVO;
import com.pelrotix.apps.bean.photoVO;
import com.pelrotix.apps.bean.userVO;
import com.pelrotix.apps.ui.activity.ChatActivity;
import com.pelrotix.apps.ui.activity.GDPhotoToMap;
import com.pelrotix.apps.ui.activity.MyPhotoHomeActivity;
import com.pelrotix.apps.ui.activity.PhotoToMap;
import com.pelrotix.apps.ui.activity.R;
import com.pelrotix.apps.ui.view.ActionItem;
import com.pelrotix.apps.ui.view.BtnImageView;
import com.pelrotix.apps.ui.view.CustomImageView;
import com.pelrotix.apps.ui.view.CustomTextView;
import com.pelrotix.apps.ui.view.CustomeBasePullListView;
import com.pelrotix.apps.ui.view.SlidingMenu;
import com.pelrotix.apps.utils.BussinessUtil;
import com.pelrotix.apps.utils.DeviceUtil;
import com.pelrotix.apps.utils.GlobalUtil;
import com.pelrotix.apps.utils.GsonUtils;
import com.pelrotix.apps.utils.HttpFormUtil;
import com.pelrotix.apps.utils.ImageDownloader;
import com.pelrotix.apps.utils.ImageUtil;
import com.pelrotix.apps.utils.IntentUtils;
import com.pelrotix.apps.utils.LayoutParamUtils;
import com.pelrotix.apps.utils.ListFormatUtils;
import com.pelrotix.apps.utils.LogUtil;
import com.pelrotix.apps.utils.LruCacheUtilsBase.ImageCache;
import com.pelrotix.apps.utils.LruCacheUtilsBase.ImageFetcher;
import com.pelrotix.apps.utils.StringUtil;
import com.pelrotix.apps.utils.TimeUtil;
import com.pelrotix.apps.utils.WeatherUtils;
import com.pelrotix.apps.utils.httputils.RequstUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class NewEveryOneFragment extends Fragment {

	/**
	 * Profile id handled as the system account. For it the top "more" area is hidden, the avatar
	 * does not open the menu, the header shows a chat button instead of the add button, and the
	 * friend count reads a fixed 99999.
	 */
	public static String systemId = "1";

	private TextView linkname;
	private Button leftBtn;
	private BtnImageView mHeadIconImgView;
	private TextView photocount;
	private FrameLayout friendBtn;
	private FrameLayout footMarkBtn;
	private TextView mHeadFriendsTitleTxt;
	private TextView mHeadSameFriendsNumTxt;
	private TextView mHeadFootmarkNumTxt;
	private ImageDownloader fullIcondownloader;
	private View fullIconView;
	private ImageView fullIconImg;

	private Button requestbtn;

	private static final int REF = 4;

	/**
	 * Relation derived by requestUserInfo from relationstate. initMenuDate builds the full friend
	 * menu only when this is Friend. An existing Self value is never overwritten.
	 */
	private RequstUtils.Relation friendRelation;

	private LinearLayout add_bg;
	private LinearLayout sameFriendLayout;
	/**
	 * Toggled by menu item 6. When true on a non-system profile, setHeadViewValue also fills and
	 * shows the sign area through setSignValue.
	 */
	private boolean isShowDetail;

	private ImageView addbtn;
	private ImageView sina_icon;
	private ImageView tencent_icon;
	private ImageView renren_icon;
	private ImageView qzone_icon;
	private LinearLayout weiboLayout;
	private LinearLayout signLayout;
	private CustomTextView intro;
	private TextView pixshowtimes;
	private LinearLayout home_item_top_layout;

	private LinearLayout icon_line;

	private Bitmap iconBmp;

	private ImageView ofenFriendImg;

	/**
	 * True only when the relation code is "3". It hides the shared-friends block and the add
	 * button in detail mode, and it selects the friend branch of cancelFollowed.
	 */
	private boolean isFriend;
	private Button addBtn;

	private boolean friendSwitch = false;
	/**
	 * True while no next-page request is running. Both scroll listeners clear it before starting
	 * requestPhotosNextPage, and that task's onPostExecute sets it back whatever the result, so a
	 * failed page can be retried by scrolling again.
	 */
	private boolean isRequestNextState = true;

	private ImageView messageHeadImg;

	private TextView mProgressTxt;

	private ImageView alertMsg;
	private SharedPreferences shareHistory;
	private static final int CHANGE_BTN_STATE = 5;

	private Gson mGson = new Gson();

	/**
	 * Id of the profile being shown. It comes from the activity intent extra "otherid" or, when
	 * that is empty, from the fragment arguments. getHeadView and initTopLayout compare it with
	 * systemId, so it must be set before onCreateView runs.
	 */
	private String otherid;
	private String userid;

	private ImageDownloader iconImgDown;
	private photoAdapter mPhotoAdapter;
	private DateSelectAdapter mDaysAdapter;

	/**
	 * Flat rows of the photo list as built by getResetList: one header row per day (isHead)
	 * followed by rows holding one to three photos. It becomes null when a first-page load returns
	 * no list, and the adapter then reports zero rows.
	 */
	private ArrayList<photoListVO> mList = null;
	/**
	 * Day-panel rows read by DateSelectAdapter. They are replaced only by handler message 96,
	 * which copies mTmpDayList into a new list.
	 */
	public ArrayList<MemoryDays> mDayList = null;
	/**
	 * Day-panel rows under construction. addDaysList appends to this list, and getResetList clears
	 * it when a first page is loaded.
	 */
	private ArrayList<MemoryDays> mTmpDayList = null;

	private ImageCache.ImageCacheParams mCacheParams;
	private ImageFetcher mPicFetcher;
	private LayoutInflater mInflater;

	private ListView daysListView;

	private View mDayListView;// 天列表的整个布局
	private View mPhotoListView;// 照片列表的整个View
	private CustomeBasePullListView listview;//照片的ListView

	private View mDaysLoading;// 天列表加载更多图标
	private View mHeadView;
	private TextView mFooterTxtView;
	private CustomTextView topTextView;

	private TextView mFooterLoadingTxt;

	private SlidingMenu slidingMenu;

	private DisplayMetrics dm = null;

	private String thumbnailIconName;

	private int topLeftRightWidth;

	/**
	 * Set once user info has returned. Until then the "more" button does nothing, because
	 * initMenuDate needs userInfoVO.
	 */
	private boolean isRequestOver = false;

	private OtherPageVO userInfoVO = new OtherPageVO();

	/**
	 * Relation code as a string, "-1" until user info arrives. Several places parse it with
	 * Integer.parseInt or Integer.valueOf, so it must stay numeric.
	 */
	private String other_getStatus = "-1";
	private Handler handler = new Handler() {
		// Runs on the thread that created the fragment, so messages sent from the background
		// threads in cancelFollowed are handled here. CHANGE_BTN_STATE flips the cached relation
		// code between paired values: "1" to "0", "0" to "1", "2" to "3" and "3" to "2". It stores
		// the new code in both other_getStatus and userInfoVO.relationstate and redraws addbtn.
		// Any other code, such as the initial "-1", just shows the default friend button.
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case CHANGE_BTN_STATE:
				if (("1").equals(other_getStatus)) {
					if (addbtn != null) {
						other_getStatus = "0";
						userInfoVO.relationstate = other_getStatus;
						BussinessUtil.setBigRelationView(
								Integer.parseInt(other_getStatus), addbtn);
					}
				} else if (("0").equals(other_getStatus)) {
					if (addbtn != null) {
						userInfoVO.relationstate = "1";
						other_getStatus = "1";
						BussinessUtil.setBigRelationView(
								Integer.parseInt(other_getStatus), addbtn);
					}
				} else if (("2").equals(other_getStatus)) {
					if (addbtn != null) {
						userInfoVO.relationstate = "3";
						other_getStatus = "3";
						BussinessUtil.setBigRelationView(
								Integer.parseInt(other_getStatus), addbtn);
					}
				} else if (("3").equals(other_getStatus)) {
					if (addbtn != null) {
						userInfoVO.relationstate = "2";
						other_getStatus = "2";
						BussinessUtil.setBigRelationView(
								Integer.parseInt(other_getStatus), addbtn);
					}
				} else {
					if (addbtn != null) {
						addbtn.setImageResource(R.drawable.btn_big_friend_selector);
					}
				}
				break;
			case 96:
				// A fresh list is made, so mDayList, which the day adapter reads, is swapped in
				// one step on this thread instead of sharing the list that getResetList clears and
				// appends to.
				if (mTmpDayList != null) {
					mDayList = new ArrayList<MemoryDays>();
					for (int i = 0; i < mTmpDayList.size(); i++) {
						mDayList.add(mTmpDayList.get(i));
					}
				}
				// Both adapters are created in onActivityCreated. A page result must not reach
				// this point before that has run.
				mPhotoAdapter.notifyDataSetChanged();
				mDaysAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	};

	private View menuContent;
	private GridView menuGrid;
	private CustomTextView nickname;
	private CustomTextView remarkName;
	/**
	 * Create date of the day group being filled by getResetList. It is set to -1 after every call.
	 */
	private long curGroupTime = -1;
	/**
	 * Create date of the last photo received. It is sent as end_time to fetch the next page.
	 */
	private long lastPhotoTime = -1;

	/**
	 * Zero-based count of day groups seen since the last first-page load. Each photo gets the
	 * current value in dayIndex, which the lock rules compare with 2.
	 */
	int dayIndex = -1;

	private Bitmap iconBitmap = null;

	/**
	 * Screen width minus three margins, divided by four.
	 */
	private int middleImageWidth;

	/**
	 * Screen width minus one margin, divided by three. It is used as the height of the avatar and
	 * of the icon line in the header.
	 */
	private int topWidth;



	/**
	 * Sets up the thumbnail fetcher with a disk and memory cache, reads otherid, derives the
	 * header sizes, and then starts both network tasks. Their onPostExecute methods touch views
	 * and adapters, so onCreateView and onActivityCreated must have run by the time results arrive
	 * on the main thread.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mInflater = LayoutInflater.from(getActivity());
		mList = new ArrayList<photoListVO>();
		mDayList = new ArrayList<MemoryDays>();
		mTmpDayList = new ArrayList<MemoryDays>();

		mCacheParams = new ImageCache.ImageCacheParams(getActivity(),
				"thumbs");
		mCacheParams.setMemCacheSizePercent(getActivity(), 0.1F);

		mPicFetcher = new ImageFetcher(getActivity(), 150, 150);
		mPicFetcher.setLoadingImage(R.drawable.white1_background);
		mPicFetcher.addImageCache(getFragmentManager(), mCacheParams);
		setHasOptionsMenu(true);
		// The intent extra wins. The fragment arguments are read only when the extra is missing or
		// empty.
		if (getActivity().getIntent() != null) {
			otherid = getActivity().getIntent().getStringExtra("otherid");
		}
		if (TextUtils.isEmpty(otherid)) {
			if (getArguments() != null) {
				otherid = getArguments().getString("otherid");
			}
		}
		dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		topLeftRightWidth = LayoutParamUtils.dip2px(16.0F);
		// Example: on a 1080-pixel-wide screen where dip2px(16) gives 48, topWidth = (1080 - 48) /
		// 3 = 344 and middleImageWidth = (1080 - 144) / 4 = 234.
		topWidth = (width - topLeftRightWidth) / 3;
		middleImageWidth = (width - topLeftRightWidth * 3) / 4;

		new requestUserInfo().execute();
		new requestPhotos().execute();
	}

	/**
	 * Inflates the page, then wires the top bar, the sliding body and the bottom menu.
	 * initTopLayout and the header built inside initBodyLayout both read otherid.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.everyonehome_new_layout, container,
				false);
		//侧滑菜单布局
		slidingMenu = (SlidingMenu) v.findViewById(R.id.slidingMenu);
		// 初始化整个页面的层级关系
		initTopLayout(v);
		initBodyLayout(v);
		initMenuLayout(v);
		return v;
	}

	/**
	 * Reads one app-wide flag, not keyed by otherid. Once it is set, the no-photo alert badge
	 * stays hidden on every profile.
	 */
	private boolean checkAlertFriendTakedPhoto() {
		shareHistory = LvPhotoApplication.getAppContext()
				.getSharedPreferences("historyaccount",
						Context.MODE_PRIVATE);
		return shareHistory.getBoolean("alertfriend_takephoto", false);
	}

	/**
	 * Sets the shared flag. showMenu calls this when the menu opens while the alert badge is
	 * visible.
	 */
	private void commitAlertFriendTakedPhoto() {
		shareHistory = LvPhotoApplication.getAppContext()
				.getSharedPreferences("historyaccount",
						Context.MODE_PRIVATE);
		final SharedPreferences.Editor editor = shareHistory.edit();
		editor.putBoolean("alertfriend_takephoto", true);
		editor.commit();

	}

	// 初始化整个页面的层级关系
	private void initBodyLayout(View v) {
		// Puts the day list in the sliding menu's left slot and the photo list in the center. Both
		// helpers must run before the scroll listeners below, because those helpers assign
		// listview, daysListView and the footer views the listeners use.
		slidingMenu = (SlidingMenu) v.findViewById(R.id.slidingMenu);

		// left menu
		slidingMenu.setLeftView(getDayListLayout());
		
		// middle
		slidingMenu.setCenterView(getPhotoListLayout());
		
		slidingMenu.setOnMenuListener(new SlidingMenu.OnMenuLisnstener() {
			
			@Override
			public void onMenuOpened() {
				// The photo list ignores input while the day panel is open and is enabled again
				// when the panel closes.
				listview.setEnabled(false);
			}
			
			@Override
			public void onMenuClosed() {
				listview.setEnabled(true);
			}
		});
		mProgressTxt = (TextView) v.findViewById(R.id.progressBar);
		mProgressTxt.setVisibility(View.VISIBLE);

		// 照片列表的滚动事件
		listview.setOnScrollListener(new OnScrollListener() {

			// When scrolling stops on a day header row, the day panel scrolls to that header's
			// index. The first visible position is used directly as an index into mList. A page is
			// requested once the last visible position is within five of the item count, which
			// includes header and footer views. Example: with 40 items, seeing position 35
			// triggers it. Image loading pauses during a fling and resumes in any other state.
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
					// 天列表跟着照片列表滚动
					if (daysListView != null
							&& view.getFirstVisiblePosition() > 0
							&& view.getFirstVisiblePosition() < mList.size()) {

						if (mList.get(view.getFirstVisiblePosition()).isHead) {
							daysListView.setSelection(mList.get(view
									.getFirstVisiblePosition()).index);
						}
					}
				}

				// 接近底部时加载下一页
				if (view.getLastVisiblePosition() >= view.getCount() - 5) {

					// Clearing the flag before execute stops further scroll events from starting
					// duplicate requests until onPostExecute restores it.
					if (isRequestNextState) {
						isRequestNextState = false;
						mFooterLoadingTxt.setVisibility(View.VISIBLE);
						new requestPhotosNextPage().execute();
					}
				}

				// 快速滑动时暂停加载图片
				if (scrollState == OnScrollListener.SCROLL_STATE_FLING) {
					mPicFetcher.setPauseWork(true);
				} else {
					mPicFetcher.setPauseWork(false);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}

		});

		// 天列表滚动到底部时加载下一页
		daysListView.setOnScrollListener(new OnScrollListener() {

			// Fires only when the last row, the ProgressBar footer added in getDayListLayout, is
			// visible. It then loads the next page through the same guard as the photo list.
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

				if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
					if (isRequestNextState) {
						isRequestNextState = false;
						mDaysLoading.setVisibility(View.VISIBLE);
						new requestPhotosNextPage().execute();
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
	}

	// 初始化照片列表布局
	private View getPhotoListLayout() {

		// Builds the pull-to-refresh photo list with the profile header and the loading footer.
		// Both are added here, before requestPhotos.onPostExecute sets the adapter, because
		// ListView on older platforms requires header and footer views to be added before
		// setAdapter.
		mPhotoListView = mInflater.inflate(R.layout.everyonehome_list_layout,
				null);
		mHeadView = getHeadView();
		listview = (CustomeBasePullListView) mPhotoListView
				.findViewById(R.id.listview);
		listview.setRefreshable(true);
		listview.setonRefreshListener(new CustomeBasePullListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// Pulling again is disabled until requestPhotos.onPostExecute enables it. A
				// refresh reloads both the user info and the first page.
				listview.setRefreshable(false);
				new requestUserInfo().execute();
				new requestPhotos().execute();
			}
		});
		listview.addHeaderView(mHeadView);
		listview.addFooterView(getFooterView());
		return mPhotoListView;
	}

	// 加载更多时显示的底部布局
	private View getFooterView() {
		// The text view inside this footer is shown by the photo list's near-bottom trigger and
		// hidden when the next page returns.
		mInflater = LayoutInflater.from(getActivity());
		View view = mInflater.inflate(R.layout.loading_text, null);
		mFooterLoadingTxt = (TextView) view.findViewById(R.id.loadingTxt);
		return view;
	}

	/**
	 * 设置header
	 */

	private void setHeadViewValue() {

		// Fills the header from userInfoVO after user info loads, and again when menu item 6
		// toggles isShowDetail. It does nothing until userInfoVO.user exists.
		if (userInfoVO != null && userInfoVO.user != null) {

			// The avatar is loaded from the thumbnail variant of the icon URL that
			// StringUtil.insertTypeInToIconUrl builds.
			thumbnailIconName = StringUtil.insertTypeInToIconUrl(
					userInfoVO.user.getIcon(), "ih");
			// 头像
			iconImgDown.download(thumbnailIconName, mHeadIconImgView);

			// 足迹
			mHeadFootmarkNumTxt.setText(userInfoVO.user.footnum + "");
			// 共同好友数量
			if (otherid.equals(systemId)) {
				mHeadSameFriendsNumTxt.setText("99999");
			} else {
				mHeadSameFriendsNumTxt.setText(userInfoVO.commenFriendsNum + "");
			}

			topTextView.setText(userInfoVO.user.nickname);
			topTextView.reSet();

			// System account: no add button and no sign area. The chat button opens ChatActivity,
			// and the shared-friends block stays visible.
			if (otherid.equals(systemId)) {// 系统账号
				addbtn.setVisibility(View.GONE);

				signLayout.setVisibility(View.GONE);

				requestbtn.setVisibility(View.VISIBLE);

				add_bg.setVisibility(View.VISIBLE);
				sameFriendLayout.setVisibility(View.VISIBLE);

				requestbtn.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						startActivity(new Intent(getActivity(),
								ChatActivity.class));

					}
				});

			} else {// 是其他人主页

				// Friends hide the shared-friends block, and everyone else sees it. The star image
				// shows when the user is a frequent contact (isLinkMan 1).
				if (isFriend) {

					sameFriendLayout.setVisibility(View.GONE);
				} else {
					sameFriendLayout.setVisibility(View.VISIBLE);// 有好友显示共同好
				}

				if (userInfoVO.user.isLinkMan == 1) {
					ofenFriendImg.setVisibility(View.VISIBLE);
				} else {
					ofenFriendImg.setVisibility(View.GONE);
				}

				// The add button's image follows the numeric relation code, so other_getStatus
				// must parse as an integer here.
				BussinessUtil.setBigRelationView(
						Integer.parseInt(other_getStatus), addbtn);

				requestbtn.setVisibility(View.GONE);

				// In detail mode the shared-friends block is always hidden, and the add button
				// shows only for non-friends. Outside detail mode the sign area is hidden.
				// requestUserInfo still calls setSignValue for non-friends, which makes the sign
				// area visible again.
				if (isShowDetail) {

					if (isFriend) {
						addbtn.setVisibility(View.GONE);

						sameFriendLayout.setVisibility(View.GONE);

					} else {

						addbtn.setVisibility(View.VISIBLE);

						sameFriendLayout.setVisibility(View.GONE);

					}

					setSignValue();

				} else {
					signLayout.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * Shows the sign area and fills the contact name, intro, days since joining, photo count and
	 * social-link icons. The width comes from LayoutParamUtils.getViewWidth(606).
	 */
	private void setSignValue() {

		signLayout.getLayoutParams().width = LayoutParamUtils
				.getViewWidth(606);
		signLayout.setVisibility(View.VISIBLE);

		if (userInfoVO != null && userInfoVO.user != null) {
			if (TextUtils.isEmpty(userInfoVO.user.linkManName)) {
				linkname.setVisibility(View.GONE);
			} else {
				linkname.setText("通讯录名称：" + userInfoVO.user.linkManName);
				linkname.setVisibility(View.VISIBLE);
			}
			if (TextUtils.isEmpty(userInfoVO.user.intro)) {
				intro.setVisibility(View.GONE);
			} else {
				intro.setVisibility(View.VISIBLE);
				intro.setText(userInfoVO.user.intro);
				intro.reSet();
			}

			// The current time is passed in seconds, so create_date is expected in seconds as
			// well.
			pixshowtimes.setText("已加入拍秀：" +
					TimeUtil
							.getSubDays(userInfoVO.user.create_date, System.currentTimeMillis() / 1000) +
					" 天");
			photocount.setText("已拍摄照片：" + userInfoVO.user.photonum + " 张");

			// All four icons are hidden first, so icons from an earlier call do not linger. Each
			// icon shows again only when the loop finds its id with a non-empty URL.
			// userInfoVO.weibos must be non-null for the loop.
			sina_icon.setVisibility(View.GONE);
			tencent_icon.setVisibility(View.GONE);
			renren_icon.setVisibility(View.GONE);
			qzone_icon.setVisibility(View.GONE);
			weiboLayout.setVisibility(View.VISIBLE);
			int weiboCount = 0;
			// Recognised ids are "sina", "qq", "renren" and "zone". Other ids are skipped, and a
			// duplicate id simply rebinds the same icon to the later URL.
			for (int j = 0; j < userInfoVO.weibos.size(); j++) {

				WeiboVO item = userInfoVO.weibos.get(j);
				if (item.id.equals("sina")) {
					if (TextUtils.isEmpty(item.url)) {
						sina_icon.setVisibility(View.GONE);
					} else {
						weiboCount++;
						sina_icon.setVisibility(View.VISIBLE);
						setClick2WebView(sina_icon, userInfoVO.weibos.get(j).url);
					}
				} else if (item.id.equals("qq")) {
					if (TextUtils.isEmpty(item.url)) {
						tencent_icon.setVisibility(View.GONE);
					} else {
						weiboCount++;
						tencent_icon.setVisibility(View.VISIBLE);
						setClick2WebView(tencent_icon,
								userInfoVO.weibos.get(j).url);
					}
				} else if (item.id.equals("renren")) {
					if (TextUtils.isEmpty(item.url)) {
						renren_icon.setVisibility(View.GONE);
					} else {
						weiboCount++;
						renren_icon.setVisibility(View.VISIBLE);
						setClick2WebView(renren_icon,
								userInfoVO.weibos.get(j).url);
					}
				} else if (item.id.equals("zone")) {
					if (TextUtils.isEmpty(item.url)) {
						qzone_icon.setVisibility(View.GONE);
					} else {
						weiboCount++;
						qzone_icon.setVisibility(View.VISIBLE);
						setClick2WebView(qzone_icon,
								userInfoVO.weibos.get(j).url);
					}
				}
			}
			// Example: one "sina" entry with a URL and one "qq" entry with an empty URL give
			// weiboCount 1, so the row stays visible with only the sina icon.
			if (weiboCount > 0) {
				weiboLayout.setVisibility(View.VISIBLE);
			} else {
				weiboLayout.setVisibility(View.GONE);

			}
		}
	}

	/**
	 * Inflates the list header and binds its views and click handlers. It runs inside
	 * onCreateView, so the handlers read userInfoVO and other_getStatus when clicked rather than
	 * when bound. The footmark and friends buttons need userInfoVO.user to be loaded by then.
	 */
	private View getHeadView() {

		View view = mInflater.inflate(R.layout.every_home_items_top, null);
		home_item_top_layout = (LinearLayout) view
				.findViewById(R.id.home_item_top_layout);

		ofenFriendImg = (ImageView) view.findViewById(R.id.isRecMan);

		icon_line = (LinearLayout) view.findViewById(R.id.icon_line);
		
		// The icon row and the avatar share the height topWidth, derived in onCreate.
		icon_line.getLayoutParams().height = topWidth;
		icon_line.invalidate();

		// 足迹
		footMarkBtn = (FrameLayout) view.findViewById(R.id.footMarkBtn);
		footMarkBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Passes the current relation code so the footmark page can apply the same
				// visibility rules.
				BussinessUtil.jump2FootMark(getActivity(), other_getStatus,
						otherid, userInfoVO.user.nickname);
			}
		});

		// 他的好友
		friendBtn = (FrameLayout) view.findViewById(R.id.friendBtn);
		friendBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				BussinessUtil.jump2Relation(getActivity(), other_getStatus,
						otherid, userInfoVO.user.nickname);

			}
		});

		// 可应用多缓存共享网络加载图片
		iconImgDown = new ImageDownloader(getActivity(), iconBmp,
				Global.defaultImgDir);
		iconImgDown.setMode(ImageDownloader.Mode.CORRECT);
		iconImgDown.setThread(Thread.currentThread());

		// 头像
		mHeadIconImgView = (BtnImageView) view.findViewById(R.id.iconImgView);
		mHeadIconImgView.getLayoutParams().height = topWidth;
		mHeadIconImgView.invalidate();
		mHeadIconImgView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// The system account has no menu, so tapping its avatar does nothing.
				if (!otherid.equals(systemId)) {
					showMenu(true);
				}
			}
		});

		// 足迹数量
		mHeadFootmarkNumTxt = (TextView) view.findViewById(R.id.footmarkNumTxt);
		// 共同好友
		mHeadSameFriendsNumTxt = (TextView) view
				.findViewById(R.id.samefriendsNumTxt);
		mHeadFriendsTitleTxt = (TextView) view
				.findViewById(R.id.friendsTitleTxt);
		// The same count shows "friends" for the system account and "shared friends" for anyone
		// else.
		if (otherid.equals(systemId)) {
			mHeadFriendsTitleTxt.setText("好友");
		} else {
			mHeadFriendsTitleTxt.setText("共同好友");
		}

		sameFriendLayout = (LinearLayout) view
				.findViewById(R.id.sameFriendLayout);
		sameFriendLayout.getLayoutParams().width = LayoutParamUtils
				.getViewWidth(606);
		sameFriendLayout.invalidate();

		// 加号按钮
		addbtn = (ImageView) view.findViewById(R.id.addBtn);
		// Sends the current relation code to RequstUtils.updateRelation. Its callbacks store the
		// new code and refresh the photo adapter, so lock icons and tap rules are evaluated again.
		addbtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				RequstUtils.updateRelation(getActivity(), userInfoVO.user,
						Integer.parseInt(other_getStatus),
						new RequstUtils.RelationCallback() {

							@Override
							public void onPostRequst(int relation) {

								// A returned relation of 3 posts REF and leaves other_getStatus
								// unchanged in this callback. Any other value is stored right
								// away.
								if (relation == 3) {

									handler.sendEmptyMessage(REF);
								} else {
									other_getStatus = new StringBuilder()
											.append(relation).toString();
									mPhotoAdapter.notifyDataSetChanged();

								}

							}

							@Override
							public void onComplate(boolean result, int relation) {

								// Stores the final relation code, for example 3 becomes "3", and
								// redraws the rows.
								other_getStatus = new StringBuilder()
										.append(relation).toString();
								mPhotoAdapter.notifyDataSetChanged();
							}
						});

			}
		});
		// 发消息按钮
		add_bg = (LinearLayout) view.findViewById(R.id.add_bg);
		requestbtn = (Button) view.findViewById(R.id.requestbtn);

		signLayout = (LinearLayout) view.findViewById(R.id.signLayout);

		signLayout.getLayoutParams().width = LayoutParamUtils
				.getViewWidth(606);
		signLayout.invalidate();

		// 微博
		intro = (CustomTextView) view.findViewById(R.id.intro);
		linkname = (TextView) view.findViewById(R.id.linkname);
		pixshowtimes = (TextView) view.findViewById(R.id.pixshowtimes);
		photocount = (TextView) view.findViewById(R.id.photocount);
		weiboLayout = (LinearLayout) view.findViewById(R.id.weiboLayout);
		sina_icon = (ImageView) view.findViewById(R.id.sina_icon);
		tencent_icon = (ImageView) view.findViewById(R.id.tencent_icon);
		renren_icon = (ImageView) view.findViewById(R.id.renren_icon);
		qzone_icon = (ImageView) view.findViewById(R.id.qzone_icon);

		return view;
	}

	// 初始化左侧天列表的布局
	private View getDayListLayout() {
		// The width is applied in a posted Runnable because a view inflated with a null root has
		// no LayoutParams until the sliding menu attaches it.
		mInflater = LayoutInflater.from(getActivity());
		mDayListView = mInflater.inflate(R.layout.home_daylist_layout,
				null);
		mDayListView.post(new Runnable() {
			@Override
			public void run() {
				mDayListView.getLayoutParams().width = LayoutParamUtils
						.getViewWidth(200);
			}
		});
		daysListView = (ListView) mDayListView.findViewById(R.id.daysListView);
		// The spinner footer is hidden by both photo tasks when they finish and shown by the day
		// list's bottom trigger.
		mDaysLoading = getDaysFooterView();
		daysListView.addFooterView(mDaysLoading);
		return mDayListView;
	}

	private View getDaysFooterView() {
		View view = new ProgressBar(getActivity(), null,
				android.R.attr.progressBarStyleSmall);
		return view;
	}

	/**
	 * Wires the top bar. Back finishes the activity. "More" opens the menu once user info has
	 * loaded and is hidden for the system account. Tapping the title bar scrolls the photo list to
	 * its first row.
	 */
	private void initTopLayout(View v) {
		alertMsg = (ImageView) v.findViewById(R.id.alertMsg);
		Button returnBtn = (Button) v.findViewById(R.id.previousBtn);
		returnBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				getActivity().finish();
			}
		});

		LinearLayout morelayout = (LinearLayout) v
				.findViewById(R.id.moreLayout);
		if (otherid.equals(systemId)) {
			morelayout.setVisibility(View.GONE);
		}
		morelayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (isRequestOver) {
					showMenu(true);
				}
			}
		});
		topTextView = (CustomTextView) v.findViewById(R.id.other_bottom_name);
		topTextView.getLayoutParams().width = LayoutParamUtils
				.getMiddleBtnWidth();
		topTextView.invalidate();
		LinearLayout topLayout = (LinearLayout) v.findViewById(R.id.topLayout);
		topLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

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
	}

	/**
	 * Both adapters are created here and set on the lists by requestPhotos.onPostExecute. The
	 * photo adapter's constructor also decodes the placeholder avatar into iconBmp.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mPhotoAdapter = new photoAdapter();
		mDaysAdapter = new DateSelectAdapter();
	}

	/**
	 * 天列表的Adapter
	 *
	 */

	private class DateSelectAdapter extends BaseAdapter {

		/**
		 * Renders mDayList. A null list counts as zero rows.
		 */
		@Override
		public int getCount() {
			return mDayList != null ? mDayList.size() : 0;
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
			Holder holder;

			if (convertView == null) {
				holder = new Holder();
				convertView = mInflater.inflate(R.layout.date_select_item, null);
				holder.itemTop = convertView.findViewById(R.id.itemTop);
				holder.yearView = convertView.findViewById(R.id.yearView);
				holder.topSection = (TextView) convertView
						.findViewById(R.id.topSection);
				holder.year = (TextView) convertView.findViewById(R.id.year);
				holder.info = convertView.findViewById(R.id.info);
				holder.date = (TextView) convertView.findViewById(R.id.date);
				holder.place = (TextView) convertView.findViewById(R.id.place);
				holder.state = (TextView) convertView.findViewById(R.id.state);
				holder.item = (LinearLayout) convertView.findViewById(R.id.item);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}

			final MemoryDays item = mDayList.get(position);

			// Row kinds are checked in this order: the joined-days summary (state 1), a gap of
			// days without photos, a year divider, and a plain day entry. addDaysList sets exactly
			// one of these markers on each row it creates.
			if (item.state == 1) {
				holder.state.setVisibility(View.VISIBLE);
				holder.place.setVisibility(View.GONE);
				holder.date.setVisibility(View.GONE);
				// The summary row shows how many days the user has been a member. It is left as it
				// was until userInfoVO.user is loaded.
				if (userInfoVO != null && userInfoVO.user != null) {
					holder.state.setText("已加入拍秀 \n"
							+ TimeUtil
									.getSubDays(userInfoVO.user.create_date,
											System.currentTimeMillis() / 1000)
							+ "天");
				}
				holder.itemTop.setVisibility(View.GONE);
				holder.yearView.setVisibility(View.GONE);
				holder.info.setVisibility(View.VISIBLE);
				holder.info.setClickable(false);
			} else if (item.isnopixshow) {
				holder.state.setVisibility(View.GONE);
				holder.place.setVisibility(View.GONE);
				holder.date.setVisibility(View.GONE);
				holder.itemTop.setVisibility(View.VISIBLE);
				holder.yearView.setVisibility(View.GONE);
				holder.info.setVisibility(View.GONE);
				holder.topSection.setText(item.nopixshowdays);
			} else if (item.isyearshow) {
				holder.state.setVisibility(View.GONE);
				holder.place.setVisibility(View.GONE);
				holder.date.setVisibility(View.GONE);
				holder.itemTop.setVisibility(View.GONE);
				holder.yearView.setVisibility(View.VISIBLE);
				holder.info.setVisibility(View.GONE);
				holder.year.setText(item.year);
			} else {
				holder.state.setVisibility(View.GONE);
				holder.place.setVisibility(View.VISIBLE);
				holder.date.setVisibility(View.VISIBLE);
				holder.itemTop.setVisibility(View.GONE);
				holder.yearView.setVisibility(View.GONE);
				holder.info.setVisibility(View.VISIBLE);
				// Example: places "Park " and photonums 4 give "Park 4" followed by the photo
				// unit.
				holder.place.setText(item.places + item.photonums + "张");
				holder.date.setText(item.getDateForHome());
				holder.date.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						LogUtil.print("日期选择图片维数:" + (item.index + 1));
						// item.index is the day's header position inside mList. The +1 steps past
						// the profile header added to the list in getPhotoListLayout.
						listview.setSelection(item.index + 1);
						listview.post(new Runnable() {
							@Override
							public void run() {
							}
						});
					}
				});

			}

			return convertView;
		}

		private class Holder {
			private View itemTop;
			private View yearView;
			private TextView topSection;
			private TextView year;
			private View info;
			private TextView date;
			private TextView place;
			private TextView state;
			private LinearLayout item;
		}
	}

	/**
	 * Photo visibility classes. getResetList compares a photo's p_type with the ordinal, and
	 * Public, ordinal 0, keeps every photo.
	 */
	public enum Permission {
		Public, Private, Exclude, Protect
	}

	/**
	 * 照片列表的Adapter
	 *
	 */
	class photoAdapter extends BaseAdapter {

		/**
		 * Adapter over mList. Header rows show date, weekday, weather, counts, places and a map
		 * button. Photo rows show up to three thumbnails, with locks applied from the relation
		 * code.
		 */
		private Bitmap picBmp;

		/**
		 * Decodes the default avatar into the fragment field iconBmp, which showFullView does not
		 * read.
		 */
		public photoAdapter() {
			iconBmp = BitmapFactory.decodeResource(getActivity()
					.getResources(), R.drawable.no_upload_head);
		}

		@Override
		public int getCount() {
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
			Holder holder;

			if (convertView == null) {
				holder = new Holder();
				convertView = mInflater.inflate(R.layout.myphotohome_item, null);
				holder.dateLayout = (LinearLayout) convertView
						.findViewById(R.id.dateLayout);
				holder.photosLayout = (LinearLayout) convertView
						.findViewById(R.id.photosLayout);
				holder.lookThreeDaysLayout = (LinearLayout) convertView
						.findViewById(R.id.lookThreeDaysLayout);
				holder.dateTxt = (TextView) convertView
						.findViewById(R.id.dateTxt);
				holder.weekTxt = (TextView) convertView
						.findViewById(R.id.weekTxt);
				holder.weatherTxt = (TextView) convertView
						.findViewById(R.id.weatherTxt);
				holder.sceneryTxt = (TextView) convertView
						.findViewById(R.id.sceneryTxt);
				holder.photoNumTxt = (TextView) convertView
						.findViewById(R.id.photoNumTxt);

				holder.photoLayout1 = convertView.findViewById(R.id.photoLayout1);
				holder.photoLayout2 = convertView.findViewById(R.id.photoLayout2);
				holder.photoLayout3 = convertView.findViewById(R.id.photoLayout3);

				holder.photoView1 = (CustomImageView) convertView
						.findViewById(R.id.photoImgView1);
				holder.photoView2 = (CustomImageView) convertView
						.findViewById(R.id.photoImgView2);
				holder.photoView3 = (CustomImageView) convertView
						.findViewById(R.id.photoImgView3);

				holder.photoLock1 = (ImageView) convertView
						.findViewById(R.id.photoLock1);
				holder.photoLock2 = (ImageView) convertView
						.findViewById(R.id.photoLock2);
				holder.photoLock3 = (ImageView) convertView
						.findViewById(R.id.photoLock3);

				// A lock image covers a thumbnail that is not loaded. Tapping it only shows a
				// toast saying the photo is locked.
				holder.photoLock1.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						GlobalUtil.shortToast(getActivity(),
								R.string.message_photo_lock);

					}
				});

				holder.photoLock2.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						GlobalUtil.shortToast(getActivity(),
								R.string.message_photo_lock);

					}
				});
				holder.photoLock3.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						GlobalUtil.shortToast(getActivity(),
								R.string.message_photo_lock);

					}
				});

				holder.pathBtn = (ImageButton) convertView
						.findViewById(R.id.pathBtn);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}

			if (mList.get(position).isHead == true) {
				// For a fan (code "2") the note about viewing only three days is shown on the
				// fourth day header, headIndex 3, which is where locking begins.
				if (userInfoVO != null && other_getStatus.equals("2")
						&& mList.get(position).headIndex == 3) {
					holder.lookThreeDaysLayout.setVisibility(View.VISIBLE);
				} else {
					holder.lookThreeDaysLayout.setVisibility(View.GONE);
				}

				holder.dateLayout.setVisibility(View.VISIBLE);
				holder.photosLayout.setVisibility(View.GONE);

				holder.weekTxt.setText(TimeUtil
						.getWeekTime(mList.get(position).date));

				holder.dateTxt.setText(TimeUtil.getGroupTime(mList
						.get(position).date));

				holder.dateLayout.getLayoutParams().width = LayoutParamUtils
						.getViewWidth(606);

				// The header row gets an empty click handler, so tapping it does nothing.
				holder.dateLayout.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

					}
				});

				// weatherCodeConver is empty for album entries and for photos whose current
				// weather code is -1, and then the weather line is hidden.
				if (TextUtils.isEmpty(mList.get(position).weatherCodeConver)) {
					holder.weatherTxt.setVisibility(View.GONE);
				} else {
					holder.weatherTxt.setVisibility(View.VISIBLE);
					holder.weatherTxt.setText(mList.get(position).weatherCodeConver
							+ " " + mList.get(position).weatherLow + "~"
							+ mList.get(position).weatherHigh);
				}

				// Example: photonums 5 and albumnums 2 give " 5" plus the unit, then " upload 2"
				// plus the unit. A count of zero leaves its part out, and the text is empty when
				// both are zero.
				String photoNumStr = "";
				if (mList.get(position).photonums > 0) {
					photoNumStr = photoNumStr + " " + mList.get(position).photonums
							+ "张";
				}

				if (mList.get(position).albumnums > 0) {
					photoNumStr = photoNumStr + " 上传 "
							+ mList.get(position).albumnums + "张";
				}

				holder.photoNumTxt.setText(photoNumStr);

				holder.sceneryTxt.setText(StringUtil.trimLeft(StringUtil
						.repeatPlace(mList.get(position).places)));

				// The header's photoList holds copies of the day's non-album photos with
				// coordinates, made in getResetList. The route button needs at least three of
				// them.
				if (mList.get(position).photoList != null
						&& mList.get(position).photoList.size() >= 3) {
					holder.pathBtn.setVisibility(View.VISIBLE);

					holder.pathBtn.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {

							Intent intent = new Intent();
							intent.putExtra("points", (Serializable) mList.get(position));
							// If the Google Maps class is present, PhotoToMap is used. Any
							// exception, including one thrown by the first startActivity, falls
							// back to GDPhotoToMap.
							try {
								// 有 Google 地图库时使用 Google 地图，否则使用高德地图
								Class.forName("com.google.android.maps.MapActivity");
								intent.setClass(getActivity(),
										PhotoToMap.class);
								startActivity(intent);
							} catch (Exception e) {

								intent.setClass(getActivity(),
										GDPhotoToMap.class);
								startActivity(intent);
							}

						}
					});
				} else {
					holder.pathBtn.setVisibility(View.GONE);
				}

			} else {
				holder.lookThreeDaysLayout.setVisibility(View.GONE);
				holder.photosLayout.setVisibility(View.VISIBLE);
				holder.dateLayout.setVisibility(View.GONE);

				holder.photosLayout.getLayoutParams().width = LayoutParamUtils
						.getViewWidth(606);

				// Each tile's height is a third of the row width minus 4 pixels. Example: if
				// getViewWidth(606) gives 604, every tile is 200 pixels tall.
				int offer = 4;
				int maxWidth = LayoutParamUtils.getViewWidth(606) - offer;

				holder.photoLayout1.getLayoutParams().height = maxWidth / 3;
				holder.photoLayout2.getLayoutParams().height = maxWidth / 3;
				holder.photoLayout3.getLayoutParams().height = maxWidth / 3;

				int textSize = 13;
				// A photo row always holds between one and three photos because getResetList
				// creates it with one, so slot 1 is always filled.
				final List<photoVO> listVo = mList.get(position).getPhotoList();

				holder.photoView1.setVisibility(View.VISIBLE);
				holder.photoView1.setTitleTextSize(ImageUtil.px2dip(textSize));
				holder.photoView1
						.setTitleText(TextUtils.isEmpty(listVo.get(0)
								.description) ? "" : listVo.get(0)
								.description);
				holder.photoView1.setSoundTag(listVo.get(0).getSound_url());

				if (listVo.get(0).arrNum > 0) {

					holder.photoView1.setUploadTitle(listVo.get(0).arrNum
							+ "");
				} else {
					holder.photoView1.setNoTitle();
				}

				// On someone else's page, thumbnails are locked when the code is below 2, or when
				// it is "2" and the photo's day group is past the third (dayIndex above 2).
				// Otherwise the image loads. Example: a fan sees days 0, 1 and 2. On the user's
				// own page nothing is locked.
				if (!otherid.equals(Global.userInfo.userid)) {
					if (Integer.valueOf(other_getStatus) < 2
							|| (other_getStatus.equals("2") && listVo.get(0).dayIndex > 2)) {
						holder.photoLock1.setVisibility(View.VISIBLE);
					} else {
						mPicFetcher.loadImage(listVo.get(0).getName("hl"),
								holder.photoView1.getImageView());
						holder.photoLock1.setVisibility(View.GONE);
					}
				} else {
					mPicFetcher.loadImage(listVo.get(0).getName("hl"),
							holder.photoView1.getImageView());
					holder.photoLock1.setVisibility(View.GONE);
				}

				// Opening a photo needs code 3 on someone else's page. Below that, a toast is
				// shown instead. An empty or "0" photo id opens nothing. albumid stays 0 unless
				// the photo has one.
				holder.photoView1.setOnClickListener(new OnClickListener() {

					int albumid = 0;
					String photoId = "";

					@Override
					public void onClick(View v) {

						if (!otherid.equals(Global.userInfo.userid)) {
							if (Integer.valueOf(other_getStatus) < 3) {
								Toast.makeText(getActivity(), "通过后可查看详细内容",
										Toast.LENGTH_LONG).show();
							} else {
								if (listVo.get(0).getAlbumid() != 0) {
									albumid = listVo.get(0).getAlbumid();
								}

								if (!TextUtils.isEmpty(listVo.get(0).getId())) {
									photoId = listVo.get(0).getId();
								}

								if (!TextUtils.isEmpty(photoId)
										&& !"0".equals(photoId)) {
									IntentUtils.jump2PhotoInfo(getActivity(),
											photoId, albumid);
								}

							}
						} else {

							if (listVo.get(0).getAlbumid() != 0) {
								albumid = listVo.get(0).getAlbumid();
							}

							if (!TextUtils.isEmpty(listVo.get(0).getId())) {
								photoId = listVo.get(0).getId();
							}

							if (!TextUtils.isEmpty(photoId)
									&& !"0".equals(photoId)) {
								IntentUtils.jump2PhotoInfo(getActivity(),
										photoId, albumid);
							}

						}

					}
				});

				holder.photoView2.setOnClickListener(new OnClickListener() {

					int albumid = 0;
					String photoId = "";

					@Override
					public void onClick(View v) {

						if (!otherid.equals(Global.userInfo.userid)) {
							if (Integer.valueOf(other_getStatus) < 3) {
								Toast.makeText(getActivity(), "通过后可查看详细内容",
										Toast.LENGTH_LONG).show();
							} else {

								if (listVo.get(1).getAlbumid() != 0) {
									albumid = listVo.get(1).getAlbumid();
								}

								if (!TextUtils.isEmpty(listVo.get(1).getId())) {
									photoId = listVo.get(1).getId();
								}

								if (!TextUtils.isEmpty(photoId)
										&& !"0".equals(photoId)) {
									IntentUtils.jump2PhotoInfo(getActivity(),
											photoId, albumid);
								}

							}
						} else {

							if (listVo.get(1).getAlbumid() != 0) {
								albumid = listVo.get(1).getAlbumid();
							}

							if (!TextUtils.isEmpty(listVo.get(1).getId())) {
								photoId = listVo.get(1).getId();
							}

							if (!TextUtils.isEmpty(photoId)
									&& !"0".equals(photoId)) {
								IntentUtils.jump2PhotoInfo(getActivity(),
										photoId, albumid);
							}

						}
					}
				});

				holder.photoView3.setOnClickListener(new OnClickListener() {

					int albumid = 0;
					String photoId = "";

					@Override
					public void onClick(View v) {

						if (!otherid.equals(Global.userInfo.userid)) {
							if (Integer.valueOf(other_getStatus) < 3) {
								Toast.makeText(getActivity(), "通过后可查看详细内容",
										Toast.LENGTH_LONG).show();
							} else {

								if (listVo.get(2).getAlbumid() != 0) {
									albumid = listVo.get(2).getAlbumid();
								}

								if (!TextUtils.isEmpty(listVo.get(2).getId())) {
									photoId = listVo.get(2).getId();
								}

								if (!TextUtils.isEmpty(photoId)
										&& !"0".equals(photoId)) {
									IntentUtils.jump2PhotoInfo(getActivity(),
											photoId, albumid);
								}

							}
						} else {

							if (listVo.get(2).getAlbumid() != 0) {
								albumid = listVo.get(2).getAlbumid();
							}

							if (!TextUtils.isEmpty(listVo.get(2).getId())) {
								photoId = listVo.get(2).getId();
							}

							if (!TextUtils.isEmpty(photoId)
									&& !"0".equals(photoId)) {
								IntentUtils.jump2PhotoInfo(getActivity(),
										photoId, albumid);
							}

						}
					}
				});

				// Slots 2 and 3 are shown or hidden to match the row size, with the same lock rule
				// per photo. Hidden slots also hide their lock image so a recycled view does not
				// show stale locks.
				if (listVo.size() == 3) {
					holder.photoView2.setVisibility(View.VISIBLE);
					holder.photoView3.setVisibility(View.VISIBLE);
					holder.photoView2
							.setTitleTextSize(ImageUtil.px2dip(textSize));
					holder.photoView2.setTitleText(TextUtils.isEmpty(listVo
							.get(1).description) ? "" : listVo.get(1)
							.description);
					holder.photoView2.setSoundTag(listVo.get(1).getSound_url());

					if (listVo.get(1).arrNum > 0) {

						holder.photoView2.setUploadTitle(""
								+ listVo.get(1).arrNum);
					} else {
						holder.photoView2.setNoTitle();
					}

					holder.photoView3
							.setTitleTextSize(ImageUtil.px2dip(textSize));
					holder.photoView3.setTitleText(TextUtils.isEmpty(listVo
							.get(2).description) ? "" : listVo.get(2)
							.description);
					holder.photoView3.setSoundTag(listVo.get(2).getSound_url());

					if (listVo.get(2).arrNum > 0) {

						holder.photoView3.setUploadTitle(""
								+ listVo.get(2).arrNum);
					} else {
						holder.photoView3.setNoTitle();
					}

					if (!otherid.equals(Global.userInfo.userid)) {
						if (Integer.valueOf(other_getStatus) < 2
								|| (other_getStatus.equals("2") && listVo.get(1).dayIndex > 2)) {
							holder.photoLock2.setVisibility(View.VISIBLE);
						} else {
							mPicFetcher.loadImage(listVo.get(1).getName("hl"),
									holder.photoView2.getImageView());
							holder.photoLock2.setVisibility(View.GONE);
						}
					} else {
						mPicFetcher.loadImage(listVo.get(1).getName("hl"),
								holder.photoView2.getImageView());
						holder.photoLock2.setVisibility(View.GONE);
					}

					if (!otherid.equals(Global.userInfo.userid)) {
						if (Integer.valueOf(other_getStatus) < 2
								|| (other_getStatus.equals("2") && listVo.get(2).dayIndex > 2)) {
							holder.photoLock3.setVisibility(View.VISIBLE);
						} else {
							mPicFetcher.loadImage(listVo.get(2).getName("hl"),
									holder.photoView3.getImageView());
							holder.photoLock3.setVisibility(View.GONE);
						}
					} else {
						mPicFetcher.loadImage(listVo.get(2).getName("hl"),
								holder.photoView3.getImageView());
						holder.photoLock3.setVisibility(View.GONE);
					}

				} else if (listVo.size() == 2) {
					holder.photoView2.setVisibility(View.VISIBLE);
					holder.photoView3.setVisibility(View.GONE);
					holder.photoLock3.setVisibility(View.GONE);
					holder.photoView2
							.setTitleTextSize(ImageUtil.px2dip(textSize));
					holder.photoView2.setTitleText(TextUtils.isEmpty(listVo
							.get(1).description) ? "" : listVo.get(1)
							.description);
					holder.photoView2.setSoundTag(listVo.get(1).getSound_url());
					if (listVo.get(1).arrNum > 0) {

						holder.photoView2.setUploadTitle(""
								+ listVo.get(1).arrNum);
					} else {
						holder.photoView2.setNoTitle();
					}

					if (!otherid.equals(Global.userInfo.userid)) {
						if (Integer.valueOf(other_getStatus) < 2
								|| (other_getStatus.equals("2") && listVo.get(1).dayIndex > 2)) {
							holder.photoLock2.setVisibility(View.VISIBLE);
						} else {
							mPicFetcher.loadImage(listVo.get(1).getName("hl"),
									holder.photoView2.getImageView());
							holder.photoLock2.setVisibility(View.GONE);
						}
					} else {
						mPicFetcher.loadImage(listVo.get(1).getName("hl"),
								holder.photoView2.getImageView());
						holder.photoLock2.setVisibility(View.GONE);
					}

				} else {
					holder.photoView2.setVisibility(View.GONE);
					holder.photoLock2.setVisibility(View.GONE);
					holder.photoView3.setVisibility(View.GONE);
					holder.photoLock3.setVisibility(View.GONE);
				}
			}

			return convertView;
		}

		public class Holder {
			private TextView dateTxt;
			private TextView weekTxt;
			private TextView weatherTxt;
			private TextView sceneryTxt;
			private View photoLayout1;
			private View photoLayout2;
			private View photoLayout3;
			private ImageView photoLock1;
			private ImageView photoLock2;
			private ImageView photoLock3;
			private LinearLayout dateLayout, photosLayout,
					lookThreeDaysLayout;
			private TextView photoNumTxt;
			private CustomImageView photoView1;
			private CustomImageView photoView2;
			private CustomImageView photoView3;

			private ImageButton pathBtn;

		}
	}

	// 处理照片列表数据异步请求
	public class requestPhotos extends AsyncTask<Void, Void, List<photoVO>> {

		/**
		 * Loads the first page, with today's time boundary from TimeUtil.getTimesnight, and
		 * returns memoryphotos or null when parsing gives nothing.
		 */
		@Override
		protected List<photoVO> doInBackground(Void... params) {
			List<NameValuePair> pams = new ArrayList<NameValuePair>();
			pams.add(new BasicNameValuePair("userid",
					Global.userInfo.userid));
			pams.add(new BasicNameValuePair("todaytime", TimeUtil
					.getTimesnight() + ""));
			pams.add(new BasicNameValuePair("otherid", otherid));
			String resultJson = HttpFormUtil.postUrl(
					"memoryphotos_v250", pams, "get");
			PhotosVO vo = mGson.fromJson(resultJson, PhotosVO.class);
			return vo != null ? vo.memoryphotos : null;
		}

		@Override
		protected void onPostExecute(List<photoVO> result) {

			try {
				listview.setRefreshable(true);
				listview.onRefreshComplete();
				mProgressTxt.setVisibility(View.GONE);
				mDaysLoading.setVisibility(View.GONE);
				// The adapters are set again on every first-page load, which also resets each
				// list's scroll position.
				listview.setAdapter(mPhotoAdapter);
				daysListView.setAdapter(mDaysAdapter);

				// Replaces mList with the regrouped page. Message 96 then publishes the matching
				// day list and redraws both lists.
				mList = (ArrayList<photoListVO>) getResetList(result,
						Permission.Public, false);
				handler.sendEmptyMessage(96);
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			// A null result hides the photo list entirely. Any non-null result, even an empty
			// list, shows it again.
			if (result == null) {
				listview.setVisibility(View.GONE);
			} else {
				listview.setVisibility(View.VISIBLE);
			}
		}
	}

	// 获取下一页的照片
	class requestPhotosNextPage extends AsyncTask<Void, Void, PhotosVO> {

		/**
		 * Fetches the page after lastPhotoTime. An empty response gives null, and a parse failure
		 * is printed and also returns null.
		 */
		@Override
		protected PhotosVO doInBackground(Void... params) {

			List<NameValuePair> pams = new ArrayList<NameValuePair>();
			pams.add(new BasicNameValuePair("userid",
					Global.userInfo.userid));
			pams.add(new BasicNameValuePair("otherid", otherid));
			pams.add(new BasicNameValuePair("todaytime", TimeUtil
					.getTimesnight() + ""));
			pams.add(new BasicNameValuePair("end_time", lastPhotoTime + ""));
			String resultJson = HttpFormUtil.postUrl(
					"memoryphotos_v250", pams, "get");
			PhotosVO vo = null;

			try {

				if (TextUtils.isEmpty(resultJson)) {
					vo = null;
				} else {
					vo = mGson.fromJson(resultJson, PhotosVO.class);
				}
				vo = vo != null ? vo : null;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return vo;
		}

		@Override
		protected void onPostExecute(PhotosVO result) {
			super.onPostExecute(result);
			// Spinners are hidden and the page guard is released before anything else, so a failed
			// or empty page still allows another attempt.
			try {
				mDaysLoading.setVisibility(View.GONE);
				isRequestNextState = true;

				mProgressTxt.setVisibility(View.GONE);
				mFooterLoadingTxt.setVisibility(View.GONE);
				if (result == null
						|| null == result.memoryphotos
						|| result.memoryphotos.size() == 0) {
					// Returning inside try also skips message 96, so an empty page leaves both
					// lists untouched.
					return;
				}
				// Rows are appended after the existing ones. getResetList was told this is a next
				// page, so day entries point at positions offset by the current mList size.
				mList.addAll(getResetList(result.memoryphotos, Permission.Public,
						true));
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			handler.sendEmptyMessage(96);
		}
	}

	/**
	 * 处理照片列表数据
	 */
	private List<photoListVO> getResetList(List<photoVO> list,
										   Permission type, boolean isNextRequest) {

		// 有下一页从天列表也要续接天列表
		if (!isNextRequest) {
			// A first page starts a fresh day list and day numbering. Next pages keep both so the
			// day panel continues.
			mTmpDayList.clear();
			dayIndex = -1;
		}

		// Walks the photos in order, keeping those that pass the Permission filter. Each photo on
		// a new day closes the previous group's totals and day entry, then adds a header row and a
		// one-photo row. A photo on the same day either fills the last row up to three or starts a
		// new row. Example: A, B, C, D on day 1 and E on day 2 give header 1, [A, B, C], [D],
		// header 2, [E].
		if (list != null) {

			String curGroupPlace = "";
			int curGroupPhotonum = 0;
			int curGroupAlbumNum = 0;
			List<photoVO> realPhotoList = null;
			int groupTimeIndex = 0;
			List<photoListVO> resetList = new ArrayList<photoListVO>();
			photoListVO tmpvo;
			for (int i = 0; i < list.size(); i++) {
				tmpvo = new photoListVO();
				if (type.ordinal() == 0 || list.get(i).p_type == type.ordinal()) {

					boolean issame = TimeUtil.checkSameDay(curGroupTime,
							list.get(i).create_date);

					if (issame) {// 如果除了第一张不是第一条数据& 照片数不满3张 直接加入

						// A new row is needed when the last row is a header or already holds three
						// photos.
						if ((resetList.get(resetList.size() - 1).isHead || resetList
								.get(resetList.size() - 1).photoList.size() == 3)) {

							// 新增一组
							tmpvo = new photoListVO();
							List<photoVO> tmpPhotoList = new ArrayList<photoVO>();
							list.get(i).dayIndex = dayIndex;
							tmpPhotoList.add(list.get(i));
							tmpvo.photoList = tmpPhotoList;
							resetList.add(tmpvo);

						} else {

							if (resetList.get(resetList.size() - 1).photoList.size() < 3) {
								list.get(i).dayIndex = dayIndex;
								resetList.get(resetList.size() - 1).photoList
										.add(list.get(i));
							}

						}
					} else {

						// Closing a group copies its totals to the header at groupTimeIndex, adds
						// its day entry, and points the header's index at that entry's position in
						// mTmpDayList, which the scroll listener passes to daysListView.
						if (i != 0 && resetList.size() > 0) {// 断开分组数据设置

							resetList.get(groupTimeIndex).photonums = curGroupPhotonum;
							resetList.get(groupTimeIndex).albumnums = curGroupAlbumNum;
							resetList.get(groupTimeIndex).places = curGroupPlace;
							photoListVO groupHead = resetList.get(groupTimeIndex);

							// Next-page rows will sit after mList's current rows, so the day entry
							// gets the absolute position. Example: a header at page position 0
							// with mList holding 20 rows is recorded as 20.
							if (isNextRequest) {

								long curGroupTime1 = curGroupTime;
								groupTimeIndex = groupTimeIndex + mList.size();
								addDaysList(
										curGroupTime1,
										groupTimeIndex,
										curGroupPhotonum + curGroupAlbumNum,
										curGroupPlace);

							} else {
								addDaysList(
										curGroupTime,
										groupTimeIndex,
										curGroupPhotonum + curGroupAlbumNum,
										curGroupPlace);
							}
							groupHead.index = mTmpDayList.size() - 1;

							curGroupPhotonum = 0;
							curGroupAlbumNum = 0;
							curGroupPlace = "";
						}

						// Numbering starts at 0 for the first day because dayIndex was reset to
						// -1.
						dayIndex++;
						tmpvo.isHead = true;
						tmpvo.headIndex = dayIndex;
						tmpvo.date = list.get(i).create_date;
						// index is the day-list position that the photo list's scroll listener
						// passes to daysListView.setSelection. It is set once this day's entry is
						// added to the day list.
						tmpvo.index = mDayList.size() - 1;

						tmpvo.weatherLow = new StringBuilder()
								.append(list.get(i).weatherLow)
								.append(WeatherUtils.getWeatherTag()).toString();
						tmpvo.weatherHigh = new StringBuilder()
								.append(list.get(i).weatherHigh)
								.append(WeatherUtils.getWeatherTag()).toString();

						if (list.get(i).albumid > 0
								|| list.get(i).weatherCurCode == -1) {
							tmpvo.weatherCodeConver = "";
						} else {
							tmpvo.weatherCodeConver = WeatherUtils
									.getWeatherByCode(list.get(i).weatherCode);
						}

						// The group's reference time is the create date of the first photo placed
						// in it.
						curGroupTime = list.get(i).create_date;

						resetList.add(tmpvo);
						groupTimeIndex = resetList.size() - 1;
						tmpvo = new photoListVO();
						List<photoVO> tmpPhotoList = new ArrayList<photoVO>();
						list.get(i).dayIndex = dayIndex;
						tmpPhotoList.add(list.get(i));
						tmpvo.photoList = tmpPhotoList;
						resetList.add(tmpvo);
					}

					// If the header still has no weather text, a later photo of the same day can
					// fill the weather label and the high and low values.
					if (resetList.get(groupTimeIndex) != null &&
							TextUtils.isEmpty(resetList.get(groupTimeIndex).weatherCodeConver)) {

						if (list.get(i).albumid > 0
								|| list.get(i).weatherCurCode == -1) {
							resetList.get(groupTimeIndex).weatherCodeConver = "";
						} else {
							resetList.get(groupTimeIndex).weatherCodeConver = WeatherUtils
									.getWeatherByCode(list.get(i).weatherCode);

							resetList.get(groupTimeIndex).weatherHigh = new StringBuilder()
									.append(list.get(i).weatherHigh)
									.append(WeatherUtils.getWeatherTag())
									.toString();
							resetList.get(groupTimeIndex).weatherLow = new StringBuilder()
									.append(list.get(i).weatherLow)
									.append(WeatherUtils.getWeatherTag())
									.toString();
						}

					}

					// A plain photo counts as 1 and adds its place followed by a space. An album
					// entry adds its arrNum to the upload count and no place.
					if (list.get(i).albumid == 0) {
						curGroupPhotonum++;
					} else {
						curGroupAlbumNum += list.get(i).arrNum;
					}

					if (list.get(i).albumid == 0) {
						curGroupPlace = curGroupPlace + list.get(i).getPlace()
								+ " ";
					}

					if (list.get(i).albumid == 0) {

						// Only coordinates, name, id and date are copied. These copies form the
						// header's photoList for the map screen.
						photoVO realvo = new photoVO();
						realvo.lat = list.get(i).lat;
						realvo.lng = list.get(i).lng;
						realvo.name = list.get(i).name;
						realvo.id = list.get(i).id;
						realvo.create_date = list.get(i).create_date;

						if (resetList.get(groupTimeIndex) != null) {
							if (resetList.get(groupTimeIndex).photoList == null) {
								realPhotoList = new ArrayList<photoVO>();
							}
							realPhotoList.add(realvo);
							resetList.get(groupTimeIndex).photoList = realPhotoList;
						}
					}

					// The last photo of the list closes the final group. This is done here because
					// no following day triggers the close.
					if (i == list.size() - 1) {// 最后一组
						resetList.get(groupTimeIndex).photonums = curGroupPhotonum;
						resetList.get(groupTimeIndex).albumnums = curGroupAlbumNum;
						resetList.get(groupTimeIndex).places = curGroupPlace;
						if (isNextRequest) {

							addDaysList(
									curGroupTime,
									groupTimeIndex + mList.size(),
									curGroupPhotonum + curGroupAlbumNum,
									curGroupPlace);
						} else {
							addDaysList(
									curGroupTime,
									groupTimeIndex,
									curGroupPhotonum + curGroupAlbumNum,
									curGroupPlace);
						}
						resetList.get(groupTimeIndex).index = mTmpDayList.size() - 1;
					}
				}

			}

			// lastPhotoTime is the end_time cursor for the next page. It moves only when the page
			// held at least one photo.
			if (list != null && list.size() > 0) {
				lastPhotoTime = list.get(list.size() - 1).create_date;
			}
			// Reset so the next call's first photo is compared against -1 instead of this page's
			// last day.
			curGroupTime = -1;
			return resetList;
		}

		return null;
	}

	/**
	 * Sends a "please take photos" push for a friend. params[0] is the friend id and params[1] the
	 * days without photos. The success toast is shown whatever the server returns.
	 */
	private class requestNoTakePhotoInvite extends
			AsyncTask<Integer, Void, Void> {

		@Override
		protected Void doInBackground(Integer... params) {
			ArrayList<NameValuePair> ps = new ArrayList<>();
			ps.add(new BasicNameValuePair("userid", Global.userInfo.userid));
			ps.add(new BasicNameValuePair("friendId", params[0] + ""));
			ps.add(new BasicNameValuePair("noTakePhotoDays", params[1] + ""));
			HttpFormUtil.postUrl("noTakePhotoPush", ps, "get");
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			Toast.makeText(getActivity(), "发送成功", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Loads the profile, relation state, counters and switches into userInfoVO on a background
	 * thread, then refreshes the header on the main thread.
	 */
	class requestUserInfo extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			List<NameValuePair> pms = new ArrayList<NameValuePair>();
			pms.add(new BasicNameValuePair("userid",
					Global.userInfo.userid));
			pms.add(new BasicNameValuePair("starTime", ""));
			pms.add(new BasicNameValuePair("otherid", otherid));
			String json = HttpFormUtil.postUrl("mainPage",
					pms, "get");
			userInfoVO = (OtherPageVO) GsonUtils.fromJson(json,
					OtherPageVO.class);
			// A missing relationstate leaves other_getStatus and isFriend as they were, so a first
			// load that fails keeps "-1".
			if (null != userInfoVO && userInfoVO.getRelationstate() != null) {

				other_getStatus = userInfoVO.getRelationstate();
				if(friendRelation != RequstUtils.Relation.Self){
					if (userInfoVO.getRelationstate().equals("0")) {
						friendRelation = RequstUtils.Relation.Default;
					} else if (userInfoVO.getRelationstate().equals("1")) {
						friendRelation = RequstUtils.Relation.Follow;
					} else if (userInfoVO.getRelationstate().equals("2")) {
						friendRelation = RequstUtils.Relation.Fans;
					} else if (userInfoVO.getRelationstate().equals("3")) {
						friendRelation = RequstUtils.Relation.Friend;
					}
				}

				isFriend = other_getStatus.equals("3") ? true : false;
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// Enables the "more" button even when the request failed. initMenuDate still checks
			// userInfoVO.user.
			isRequestOver = true;

			// The alert badge shows only for a friend (code "3") who has gone more than seven days
			// without photos, has not been invited yet, and only while the shared seen-flag is
			// unset.
			if (checkAlertMsg() && !checkAlertFriendTakedPhoto()
					&& other_getStatus.equals("3")) {
				alertMsg.setVisibility(View.VISIBLE);
			} else {
				alertMsg.setVisibility(View.GONE);
			}

			setHeadViewValue();

			// Non-friends always see the sign area, whatever isShowDetail is.
			if (!isFriend) {
				setSignValue();
			}

			// Redraws the photo rows so lock icons follow the relation code just loaded.
			mPhotoAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * True when the user has not been invited yet (noTakePhotoState 0) and has gone more than 7
	 * days without photos. Exactly 7 days gives false.
	 */
	private boolean checkAlertMsg() {
		if (userInfoVO != null && userInfoVO.user != null
				&& userInfoVO.user.noTakePhotoState == 0
				&& userInfoVO.user.noTakePhotoDays > 7) {
			return true;
		}
		return false;
	}

	private void initMenuLayout(View v) {
		menuContent = v.findViewById(R.id.menuLayout);
		leftBtn = (Button) v.findViewById(R.id.leftBtn);
		nickname = (CustomTextView) v.findViewById(R.id.topName);
		remarkName = (CustomTextView) v.findViewById(R.id.topReMarkName);
		menuGrid = (GridView) v.findViewById(R.id.menugrid);
		fullIconView = v.findViewById(R.id.fullView);
		fullIconImg = (ImageView) v.findViewById(R.id.fullImage);
	}

	/**
	 * Opens or closes the slide-up menu. Opening marks the alert as seen if the badge is showing
	 * and rebuilds the menu items from the current state. Each call asking for the state the menu
	 * is already in does nothing.
	 */
	private void showMenu(boolean show) {

		leftBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showMenu(false);
			}
		});

		long durationTime = 400;
		if (!isMenuOpen() && show) {
			menuContent.setVisibility(View.VISIBLE);
			// The menu slides up from the screen height to its place over 400 ms. The constant
			// 1-pixel X values leave it horizontally in place.
			TranslateAnimation animation = new TranslateAnimation(1, 1,
					Global.screen_height, 0);
			animation.setDuration(durationTime);
			menuContent.startAnimation(animation);

			if (alertMsg.isShown()) {
				commitAlertFriendTakedPhoto();
			}

			initMenuDate();

		} else if (!show && isMenuOpen()) {
			// The view is made GONE before the slide-down animation starts, and isMenuOpen reads
			// that visibility.
			menuContent.setVisibility(View.GONE);
			TranslateAnimation animation = new TranslateAnimation(1, 1, 1,
					Global.screen_height);
			animation.setDuration(durationTime);
			menuContent.startAnimation(animation);
		}
	}

	private void dismissMenu() {
		showMenu(false);
	}

	/**
	 * Builds the menu grid. Title and icon arrays are aligned by index. Friends get seven items,
	 * plus an eighth invite item when checkAlertMsg is true. Everyone else gets two: the full-size
	 * avatar and the blacklist toggle.
	 */
	private void initMenuDate() {

		if (userInfoVO != null && userInfoVO.user != null) {
			userVO otherUser = userInfoVO.user;
			nickname.setText(otherUser.nickname);
			nickname.reSet();

			if (TextUtils.isEmpty(otherUser.remarkName)) {
				remarkName.setVisibility(View.GONE);
			} else {
				remarkName.setVisibility(View.VISIBLE);
				remarkName.setText("（" + otherUser.remarkName + "）");
				remarkName.reSet();
			}

			ArrayList<ActionItem> actionList = new ArrayList<>();
			if (friendRelation == RequstUtils.Relation.Friend) {
				String[] title;
				int[] iconId;
				if (checkAlertMsg()) {
					title = new String[] { "设置备注名",
							otherUser.isLinkMan == 1 ? "取消常联系人" : "设为常联系人",
							userInfoVO.photoalert == 0 ? "开启提醒" : "关闭提醒",
							userInfoVO.shield == 0 ? "屏蔽动态" : "取消屏蔽",
							otherUser.isBlackMan == 1 ? "移除黑名单" : "加入黑名单",
							"解除关系", "更多资料", "邀请拍照" };
					iconId = new int[] {
							TextUtils.isEmpty(otherUser.remarkName) ? R.drawable.ico_popmenu_edit
									: R.drawable.ico_popmenu_edit_open,
							otherUser.isLinkMan == 1 ? R.drawable.ico_popmenu_star_open
									: R.drawable.ico_popmenu_star,
							userInfoVO.photoalert == 0 ? R.drawable.ico_popmenu_alert
									: R.drawable.ico_popmenu_alert_open,
							userInfoVO.shield == 0 ? R.drawable.ico_popmenu_veto
									: R.drawable.ico_popmenu_veto_open,
							R.drawable.ico_popmenu_hide,
							R.drawable.ico_popmenu_del,
							isShowDetail ? R.drawable.ico_popmenu_info_open
									: R.drawable.ico_popmenu_info,
							R.drawable.ico_poke_hand };

				} else {
					title = new String[] { "设置备注名",
							otherUser.isLinkMan == 1 ? "取消常联系人" : "设为常联系人",
							userInfoVO.photoalert == 0 ? "开启提醒" : "关闭提醒",
							userInfoVO.shield == 0 ? "屏蔽动态" : "取消屏蔽",
							otherUser.isBlackMan == 1 ? "移除黑名单" : "加入黑名单",
							"解除关系", "更多资料" };
					iconId = new int[] {
							TextUtils.isEmpty(otherUser.remarkName) ? R.drawable.ico_popmenu_edit
									: R.drawable.ico_popmenu_edit_open,
							otherUser.isLinkMan == 1 ? R.drawable.ico_popmenu_star_open
									: R.drawable.ico_popmenu_star,
							userInfoVO.photoalert == 0 ? R.drawable.ico_popmenu_alert
									: R.drawable.ico_popmenu_alert_open,
							userInfoVO.shield == 0 ? R.drawable.ico_popmenu_veto
									: R.drawable.ico_popmenu_veto_open,
							R.drawable.ico_popmenu_hide,
							R.drawable.ico_popmenu_del,
							isShowDetail ? R.drawable.ico_popmenu_info_open
									: R.drawable.ico_popmenu_info, };
				}

				for (int i = 0; i < title.length; i++) {
					final int location = i;
					ActionItem item = new ActionItem();
					item.setTitle(title[i]);
					item.setIcon(getResources().getDrawable(iconId[i]));
					item.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							// Positions: 0 remark name, 1 frequent-contact toggle, 2 photo-alert
							// switch, 3 block-updates switch, 4 blacklist toggle, 5 end the
							// relation, 6 show or hide details, 7 invite. Reordering the title
							// arrays requires changing these cases too.
							switch (location) {
							case 0:
								changeNickName();
								DeviceUtil.openInputMethod();
								break;
							case 1:
								updateFriendRelation(2);
								break;
							case 2:
								updateFriendSwitch(1);
								break;
							case 3:
								updateFriendSwitch(2);
								break;
							case 4:
								updateFriendRelation(1);
								break;
							case 5:
								cancelFollowed();
								break;
							case 6:
								isShowDetail = !isShowDetail;
								friendSwitch = true;
								setHeadViewValue();
								dismissMenu();
								break;
							case 7:
								// A confirmed invite sends the request, marks the user as invited
								// locally, and rebuilds the menu, which drops the invite item
								// because checkAlertMsg turns false, and hides the badge.
								if (otherUser.noTakePhotoState == 0) {
									AlertDialog.Builder dialog = new AlertDialog.Builder(
											getActivity());
									dialog.setMessage(otherUser.nickname + "已经"
											+ otherUser.noTakePhotoDays
											+ "天未拍摄照片 邀请他来拍摄照片吗?")
											.setNegativeButton(
													"邀请",
													new DialogInterface.OnClickListener() {
														@Override
														public void onClick(
																DialogInterface dialog,
																int which) {
															new requestNoTakePhotoInvite()
																	.execute(
																			Integer.valueOf(otherUser.id),
																			Integer.valueOf(otherUser.noTakePhotoDays));
															getActivity()
																	.runOnUiThread(
																			new Runnable() {
																				@Override
																				public void run() {
																					otherUser.noTakePhotoState = 1;
																					initMenuDate();
																					alertMsg.setVisibility(View.GONE);
																				}
																			});
														}
													});
									dialog.setPositiveButton(
											"不了",
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													dialog.cancel();
												}
											});
									dialog.show();
								} else {
									getActivity().runOnUiThread(
											new Runnable() {
												@Override
												public void run() {
													Toast.makeText(
															getActivity(),
															"已发过邀请",
															Toast.LENGTH_SHORT)
															.show();
												}
											});
								}
								break;
							}
						}
					});
					actionList.add(item);
				}
			} else {
				String[] title = { "查看大图",
						otherUser.isBlackMan == 1 ? "移除黑名单" : "加入黑名单" };
				int[] iconId = { R.drawable.ico_popmenu_zoom,
						R.drawable.ico_popmenu_del, };
				for (int i = 0; i < title.length; i++) {
					final int location = i;
					ActionItem item = new ActionItem();
					item.setTitle(title[i]);
					item.setIcon(getResources().getDrawable(iconId[i]));
					item.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// Here position 1 is the blacklist toggle, which is position 4 in the
							// friend menu.
							switch (location) {
							case 0:
								dismissMenu();
								showFullView(true);
								break;
							case 1:
								updateFriendRelation(1);
							default:
								break;
							}
						}
					});
					actionList.add(item);
				}
			}

			QuickActionAdapter adapter = new QuickActionAdapter(getActivity(),
					actionList);
			menuGrid.setAdapter(adapter);

		}
	}

	/**
	 * Asks for confirmation. On confirm, a background thread ends a pending request (code "1")
	 * with allOffRelation, or removes a friend with deleteOtherFriendDetailInfo. The result
	 * reaches the UI through handler messages or showDialogs.
	 */
	private void cancelFollowed() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(other_getStatus.equals("1") ? "是否取消添加好友？"
				: "解除后，将关闭所有相互分享的照片，确认吗？");
		builder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dismissMenu();
						final ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
						new Thread(new Runnable() {
							@Override
							public void run() {
								if (other_getStatus.equals("1")) {
									params.add(new BasicNameValuePair(
											"userid", Global.userInfo.userid));
									params.add(new BasicNameValuePair(
											"otherid", otherid));
									String actionUrl = HttpFormUtil.postUrl(
											"allOffRelation",
											params, "get");
									OtherPageVO tmpVO = GsonUtils.fromJson(
											actionUrl, OtherPageVO.class);
									if (tmpVO != null) {
										// A non-zero state shows the network error. Success or an
										// unparsed reply flips the cached code through
										// CHANGE_BTN_STATE, for example "1" to "0".
										if (tmpVO.state != 0) {
											showDialogs();
										} else {
											handler.sendEmptyMessage(CHANGE_BTN_STATE);
										}
									} else {
										handler.sendEmptyMessage(CHANGE_BTN_STATE);
									}

								} else if (isFriend) {
									params.add(new BasicNameValuePair(
											"userid",
											Global.userInfo.userid));
									params.add(new BasicNameValuePair(
											"otherid", otherid));
									String actionUrl = HttpFormUtil.postUrl(
											"deleteOtherFriendDetailInfo",
											params, "get");
									OtherPageVO tmpVO = GsonUtils.fromJson(
											actionUrl, OtherPageVO.class);
									if (tmpVO != null) {
										// On result 0, CHANGE_BTN_STATE turns "3" into "2". A
										// reply that cannot be parsed shows the network error.
										if (tmpVO.result == 0) {
											handler.sendEmptyMessage(REF);
											handler.sendEmptyMessage(CHANGE_BTN_STATE);
										}
									} else {
										showDialogs();
									}
								}

							}
						}).start();
						dialog.dismiss();
					}
				});

		builder.setNegativeButton("取消", null);
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Posts to the UI thread, so the background threads in cancelFollowed can call it directly.
	 */
	public void showDialogs() {

		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {

				AlertDialog.Builder builder = new AlertDialog.Builder(
						getActivity());
				builder.setTitle("对不起,网络错误！请检查网络设置！");

				builder.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
												int whichButton) {
								dialog.dismiss();
							}
						});

				AlertDialog dialog = builder.create();
				dialog.show();

			}
		});

	}

	/**
	 * 1 switches photo alerts and sends the current value as a_type, 0 or 1. 2 switches blocking
	 * of the user's updates, asking for confirmation only when turning it on (shield 0).
	 */
	protected void updateFriendSwitch(int i) {
		if (userInfoVO != null) {
			switch (i) {
			case 1:
				dismissMenu();
				sendRequestion(5, userInfoVO.photoalert == 0 ? 0 : 1);
				break;
			case 2:
				if (userInfoVO.shield == 0) {
					AlertDialog.Builder dialog = new AlertDialog.Builder(
							getActivity());
					String msg = "屏蔽后" + userInfoVO.user.getNickname()
							+ "的照片将不会显示在你的朋友动态内，确认吗？";
					dialog.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
													int which) {
									dismissMenu();
									sendRequestion(6, 0);
								}
							});
					dialog.setMessage(msg);
					dialog.setNegativeButton("取消", null);
					dialog.show();
				} else {
					dismissMenu();
					sendRequestion(6, 1);
				}
			default:
				break;
			}
		}
	}

	/**
	 * 1 toggles the blacklist after confirmation, sending state 1 to remove and 0 to add. 2
	 * toggles frequent contact directly, sending setToMainPage 0 when the user is one and 1 when
	 * not.
	 */
	private void updateFriendRelation(int i) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		switch (i) {
		case 1:
			if (userInfoVO.user.isBlackMan == 1) {
				builder.setTitle("确认移除黑名单？");
				builder.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
												int which) {
								showMenu(false);
								sendRequestion(4, 1);
							}
						});
			} else {
				builder.setTitle("加入黑名单后，您将看不到有关对方的任何消息");
				builder.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
												int which) {
								showMenu(false);
								sendRequestion(4, 0);
							}
						});
			}
			builder.setNegativeButton("取消", null);
			builder.show();
			break;
		case 2:
			showMenu(false);
			if (userInfoVO.user.isLinkMan == 1) {
				sendRequestion(3, 0);
			} else {
				sendRequestion(3, 1);
			}
			break;
		}
	}

	/**
	 * Packs the action code and its argument as the two Integer parameters that
	 * ActionRequest.doInBackground reads.
	 */
	private void sendRequestion(int what, int pas) {
		Integer[] params = new Integer[] { what, pas };
		new ActionRequest().execute(params);
	}

	/**
	 * Runs one menu action. 3 to 6 flip the matching local flag before the server answers, and
	 * onPostExecute flips it back when the result is 1. The progress dialog can be cancelled,
	 * which cancels the task and dismisses the dialog.
	 */
	private class ActionRequest extends AsyncTask<Integer, Void, Integer> {
		private ProgressDialog dialog;
		private int what;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = new ProgressDialog(getActivity());
			dialog.setMessage("请等待...");

			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					ActionRequest.this.cancel(true);
				}
			});
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			if (dialog != null) {
				dialog.dismiss();
			}
		}

		@Override
		protected Integer doInBackground(Integer... params) {
			// Starts at 1, so an empty reply or one whose "result" cannot be read counts as a
			// failure and undoes the local toggle.
			int code = 1;
			what = params[0];
			int pams = params[1];
			List<NameValuePair> sendParams = new ArrayList<NameValuePair>();
			sendParams.add(new BasicNameValuePair("userid",
					Global.userInfo.userid));
			sendParams.add(new BasicNameValuePair("otherid", otherid + ""));
			String jsonStr = "";
			// The dialog is built in onPreExecute but shown from onProgressUpdate, which this call
			// triggers on the main thread.
			publishProgress();
			switch (what) {
			case 1:
				jsonStr = HttpFormUtil.postUrl("updateRemarkName", sendParams, "get");
				break;
			case 2:
				jsonStr = HttpFormUtil.postUrl(
						"deleteOtherFriendDetailInfo", sendParams, "get");
				break;
			case 3:
				sendParams.add(new BasicNameValuePair("setToMainPage", pams
						+ ""));
				jsonStr = HttpFormUtil.postUrl(
						"updateOtherUserInfoSwitch", sendParams,
						"get");

				if (userInfoVO.user.isLinkMan == 0) {
					userInfoVO.user.isLinkMan = 1;
				} else {
					userInfoVO.user.isLinkMan = 0;
				}

				break;
			case 4:
				sendParams.add(new BasicNameValuePair("state", pams + ""));
				jsonStr = HttpFormUtil.postUrl("saveBlackUser",
						sendParams, "get");

				if (userInfoVO.user.isBlackMan == 0) {
					userInfoVO.user.isBlackMan = 1;
				} else {
					userInfoVO.user.isBlackMan = 0;
				}

				break;
			case 5:
				List<Integer> j_friends = new ArrayList<Integer>();
				// otherid must parse as an integer here, and it is sent as a one-element j_friends
				// JSON array.
				j_friends.add(Integer.parseInt(otherid));
				String friendObj = ListFormatUtils.formatJsonFromInteger(
						"j_friends", j_friends);

				sendParams.add(new BasicNameValuePair("j_friends", friendObj));
				sendParams.add(new BasicNameValuePair("a_type", pams + ""));
				jsonStr = HttpFormUtil.postUrl(
						"userphotoalertset", sendParams, "get");
				userInfoVO.photoalert = userInfoVO.photoalert == 0 ? 1 : 0;
				break;
			case 6:
				sendParams.add(new BasicNameValuePair("state", pams + ""));
				jsonStr = HttpFormUtil.postUrl("shieldtrends",
						sendParams, "get");
				userInfoVO.shield = userInfoVO.shield == 0 ? 1 : 0;
				break;

			}
			if (!TextUtils.isEmpty(jsonStr)) {
				try {
					code = new JSONObject(jsonStr).getInt("result");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return code;
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
			if (dialog != null && !dialog.isShowing()) {
				dialog.show();
			}
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			// Only 0 and 1 are handled. Any other result keeps the local toggle and shows nothing.
			// After a success, actions 4 to 6 skip the photo-list redraw.
			switch (result) {
			case 0:
				if (what == 1) {
					Toast.makeText(getActivity(), "设置备注名成功", Toast.LENGTH_LONG)
							.show();
				} else if (what == 2) {
					getActivity().finish();
					Toast.makeText(getActivity(), "删除好友成功", Toast.LENGTH_LONG)
							.show();
				} else if (what == 3) {
					Toast.makeText(getActivity(), "设置常联系人成功", Toast.LENGTH_LONG)
							.show();
				}
				else if (what == 5 || what == 6) {
					Toast.makeText(getActivity(), "设置成功", Toast.LENGTH_LONG)
							.show();
				}

				if (what != 4 && what != 5 && what != 6) {
					mPhotoAdapter.notifyDataSetChanged();
				}

				break;
			case 1:
				Toast.makeText(getActivity(), "请求失败", Toast.LENGTH_LONG).show();

				// 请求失败时撤销本地已切换的状态
				if (what == 3) {
					if (userInfoVO.user.isLinkMan == 0) {
						userInfoVO.user.isLinkMan = 1;
					} else {
						userInfoVO.user.isLinkMan = 0;
					}
				}
				else if (what == 4) {
					if (userInfoVO.user.isBlackMan == 0) {
						userInfoVO.user.isBlackMan = 1;
					} else {
						userInfoVO.user.isBlackMan = 0;
					}
				}
				else if (what == 5) {
					userInfoVO.photoalert = userInfoVO.photoalert == 0? 1 :0;
				}
				else if (what == 6) {
					userInfoVO.shield = userInfoVO.shield == 0? 1 :0;
				}

				break;
			}
		}
	}

	/**
	 * Opens an input dialog prefilled with the nickname and fully selected. Confirming closes the
	 * menu and saves the text as the remark name.
	 */
	private void changeNickName() {
		final EditText editText = new EditText(getActivity());
		editText.setText(userInfoVO.user.getNickname());
		editText.selectAll();

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("设置备注名");
		builder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dismissMenu();
						changeRankName(editText.getText().toString());
					}
				});
		builder.setView(editText);
		builder.setNegativeButton("取消", null);
		builder.show();
	}

	private void changeRankName(String rankname) {

		String s1 = "";
		// Entering the unchanged nickname sends an empty remark name.
		if (rankname.equals(userInfoVO.user.nickname)) {
			s1 = "";
		} else {
			s1 = rankname;
		}

		final ProgressDialog dialog = new ProgressDialog(getActivity());

		dialog.setMessage("正在修改...");
		dialog.show();

		final String reMarkname = s1;
		new Thread(new Runnable() {
			@Override
			public void run() {
				List<NameValuePair> sendParams = new ArrayList<NameValuePair>();
				sendParams.add(new BasicNameValuePair("userid",
						Global.userInfo.userid));
				sendParams.add(new BasicNameValuePair("otherid", otherid + ""));
				sendParams.add(new BasicNameValuePair("remarkName",
						reMarkname));
				HttpFormUtil.postUrl("updateRemarkName", sendParams, "get");
				// The remark name is updated locally after the post, whatever the server replied,
				// and the waiting dialog closes.
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {

						userInfoVO.user.remarkName = reMarkname;
						mPhotoAdapter.notifyDataSetChanged();
						dialog.dismiss();
					}
				});
			}
		}).start();
	}

	private boolean isMenuOpen() {

		return menuContent.getVisibility() == View.VISIBLE;
	}

	/**
	 * Shows the avatar full-size as a square of screen width, or hides it with a 500 ms fade. A
	 * touch anywhere on the overlay hides it. Nothing happens while the user has no icon.
	 */
	private void showFullView(boolean b) {

		if (TextUtils.isEmpty(userInfoVO.user.icon)) {
			return;
		}
		if (b) {

			fullIconView.setVisibility(View.VISIBLE);

			fullIconImg.getLayoutParams().width = Global.screen_width;
			fullIconImg.getLayoutParams().height = Global.screen_width;
			Bitmap bitmap = null;
			// iconBitmap is used as the placeholder when set. Otherwise the default avatar
			// drawable is converted to a bitmap.
			if (null != iconBitmap) {
				bitmap = iconBitmap;
			} else {
				bitmap = ImageUtil.drawableToBitmap(getResources().getDrawable(
						R.drawable.no_upload_head));
			}
			// 可应用多缓存共享网络加载图片
			fullIcondownloader = new ImageDownloader(getActivity(), bitmap,
					Global.defaultImgDir);
			fullIcondownloader.setMode(ImageDownloader.Mode.CORRECT);
			fullIcondownloader.setThread(Thread.currentThread());
			if(userInfoVO != null && userInfoVO.user != null){
				fullIcondownloader.download(userInfoVO.user.getIcon(),
						fullIconImg);
			}

			fullIconView.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {

					showFullView(false);
					return true;
				}
			});

		} else {

			fullIconView.setVisibility(View.GONE);

			AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
			alphaAnimation.setDuration(500);
			alphaAnimation.setFillAfter(false);
			fullIconView.startAnimation(alphaAnimation);
		}
	}

	private void addDaysList(long create_date, int photos_group_index,
							 int photoNum, String places) {

		// Appends the day panel rows for one day group. The very first call on an empty list adds
		// the joined-days summary row first. After an earlier group, a gap row and a year divider
		// may come before the day entry. previousDays carries the last group's date between calls
		// and across pages.
		if (mTmpDayList.size() == 0) {

			MemoryDays vo = new MemoryDays();
			vo.state = 1;
			mTmpDayList.add(vo);
		}

		if (previousDays != 0) {

			// Example: if TimeUtil.getSubDays reports 5 days between this group and the previous
			// one, nopixshowtime is 4 and a gap row is added. A result of 2 or less adds none.
			long nopixshowtime = TimeUtil.getSubDays(create_date, previousDays) - 1;

			if (nopixshowtime > 1) {
				MemoryDays vo = new MemoryDays();
				vo.isnopixshow = true;
				vo.nopixshowdays = LvPhotoApplication.getAppContext().getString(
						R.string.nopixshowdays, nopixshowtime + "");
				mTmpDayList.add(vo);
			}

			if (!TimeUtil.checkSameYear(create_date, previousDays)) {
				MemoryDays vo = new MemoryDays();
				vo.isyearshow = true;
				vo.year = TimeUtil.getYearByTime(create_date);
				mTmpDayList.add(vo);
			}
		}

		MemoryDays vo = new MemoryDays();
		vo.datetime = create_date;
		previousDays = create_date;
		vo.photonums = photoNum;
		vo.places = StringUtil.repeatPlace(places);
		vo.places = TextUtils.isEmpty(vo.places) ? "" : vo.places;
		// The day entry stores the header's position in the photo list, which the date click uses
		// for setSelection.
		vo.index = photos_group_index;
		mTmpDayList.add(vo);
	}

	/**
	 * Create date of the previous day group, or 0 before any group has been added.
	 */
	private long previousDays = 0;// 上一组的时间

	/**
	 * Lets the image fetcher run its tasks again after onPause stopped them.
	 */
	@Override
	public void onResume() {
		super.onResume();
		mPicFetcher.setExitTasksEarly(false);
	}

	/**
	 * Releases a pause left over from a fling, stops pending image tasks, and writes the cache out
	 * while the page is hidden.
	 */
	@Override
	public void onPause() {
		super.onPause();
		mPicFetcher.setPauseWork(false);
		mPicFetcher.setExitTasksEarly(true);
		mPicFetcher.flushCache();
	}

	/**
	 * Closes the thumbnail cache opened in onCreate.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		mPicFetcher.closeCache();
		LogUtil.print("onDestroy", "其它人主页 fragmentActivity 释放");
	}

	/**
	 * Tapping the icon opens the URL with ACTION_VIEW.
	 */
	private void setClick2WebView(View btn, final String url) {

		btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(Intent.ACTION_VIEW,
						Uri.parse(url));
				startActivity(intent);
			}
		});
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		menu.add(0, 2, 1, "刷新数据");// 参1指子菜单的group，参2为item的id，参3为出现的先后顺序，值越小显示越靠前，参4为item显示的名
		menu.add(0, 3, 2, "返回首页");
		super.onCreateOptionsMenu(menu, inflater);

	}

	/**
	 * Item 2 reloads only the photo pages, while pull-to-refresh reloads the user info as well.
	 * Item 3 returns to MyPhotoHomeActivity with FLAG_ACTIVITY_CLEAR_TOP and finishes this
	 * activity.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 2:
			new requestPhotos().execute();
			break;
		case 3:
			Intent intent = new Intent(getActivity(), MyPhotoHomeActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			getActivity().finish();
			break;

		default:
			break;
		}
		return super.onOptionsItemSelected(item);

	}
}
