/*
 * Shows one photo and its comment thread in a list. Both are read from a pair of bundled raw JSON
 * resources chosen by the numeric "photoid" intent extra. Around the photo it offers share, save,
 * map, permission, delete and account actions. onCreate prepares the WeChat and Weibo SDK objects
 * and the menu dialog, then drawLayout parses the JSON into mList and hands that same list to the
 * adapter; index 0 of mList holds the photo entry and later indexes hold comments. Popup menus
 * report a drawable resource id, which ClickByMenu and ClickToWeibo use to pick an action.
 * Network, image and storage work runs on Thread subclasses that share the activity's fields and
 * report back through handler messages, handler posts or runOnUiThread.
 */
package com.pelrotix.apps.ui.activity.demo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.pelrotix.apps.base.Global;
import com.pelrotix.apps.bean.AtFriendsVO;
import com.pelrotix.apps.bean.FriendsUsersVO;
import com.pelrotix.apps.bean.LoginVO;
import com.pelrotix.apps.bean.NewPhotoMessageVO;
import com.pelrotix.apps.bean.NewUserRegVO;
import com.pelrotix.apps.bean.PhotoForSingleVO;
import com.pelrotix.apps.bean.ResultVO;
import com.pelrotix.apps.bean.SinaUserVO;
import com.pelrotix.apps.bean.SinglePhotoInfoVO;
import com.pelrotix.apps.cache.CacheUtil;
import com.pelrotix.apps.provider.CacheManageDB;
import com.pelrotix.apps.ui.activity.CommunityActivity;
import com.pelrotix.apps.ui.activity.LoginActivity;
import com.pelrotix.apps.ui.activity.NewUserRegActivity;
import com.pelrotix.apps.ui.activity.PhotoToMap;
import com.pelrotix.apps.ui.activity.R;
import com.pelrotix.apps.ui.activity.SeeLimitsActivity;
import com.pelrotix.apps.ui.activity.SelfContactActivity;
import com.pelrotix.apps.ui.view.ActionItem;
import com.pelrotix.apps.ui.view.MenuDialogView;
import com.pelrotix.apps.ui.view.QuickAction;
import com.pelrotix.apps.utils.BussinessUtil;
import com.pelrotix.apps.utils.DeviceUtil;
import com.pelrotix.apps.utils.GlobalUtil;
import com.pelrotix.apps.utils.HttpFormUtil;
import com.pelrotix.apps.utils.LayoutParamUtils;
import com.pelrotix.apps.utils.LogUtil;
import com.pelrotix.apps.utils.NetworkUtil;
import com.pelrotix.apps.utils.PreferenceUtil;
import com.pelrotix.apps.weibo.utils.TokenVO;
import com.pelrotix.apps.weibo.utils.WeiboPostUtils;
import com.pelrotix.apps.weibo.utils.WeiboUtils;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.platformtools.Util;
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
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Lint's handler-leak warning is silenced for the whole class, which holds anonymous Handler
 * subclasses. The class also implements AbsListView.OnScrollListener so that the list's scroll
 * callbacks arrive in onScrollStateChanged and onScroll below.
 */
@SuppressLint("HandlerLeak")
public class PhotoInfoActivityForSingle extends FragmentActivity implements
		AbsListView.OnScrollListener {
	private Button return_btn;
	private ListView listview;
	/**
	 * Shared by the adapter, the menu actions and the worker threads. drawLayout puts the photo
	 * entry at index 0 before anything else, so the many mList.get(0) calls below rely on the list
	 * never being empty. Comment entries follow from index 1 on.
	 */
	private List<NewPhotoMessageVO> mList;
	private PhotoInfoAdapterForSingle mAdapter;
	/**
	 * photoid is the string extra from the launching intent and is passed on unchanged in requests
	 * and intents. otherid receives the photo owner's id whenever photo JSON is parsed.
	 */
	private String userid = null, otherid = null, photoid = null;
	private LinearLayout load_layout;
	/**
	 * Set to true after a comment fetch adds entries and to false when a fetch returns none.
	 * onScrollStateChanged clears it when the last row becomes visible.
	 */
	private boolean postState = false;
	private ContentResolver resolver = null;
	Uri uri;
	private Button shareBtn;
	private Button moreBtn;
	private AtFriendsVO mAtAtFriendsVO;
	private FriendsUsersVO mFriendsUsersVO;
	private FriendsUsersVO mFriendsForLimitsVO;
	/**
	 * Both flags come from the WeChat API level check in onCreate. sengImg reads isToWXMessage and
	 * sendImageToWeiXinPicFriendRound reads isToFriend; when a flag is false, that method shows a
	 * dialog instead of sending.
	 */
	private boolean atTheFriend = false;
	private int type = 0;
	private IWXAPI api;
	private boolean isToFriend = false;
	private boolean isToWXMessage = false;
	/**
	 * The timeline thumbnail is scaled to exactly 150 by 150 pixels whatever the source aspect
	 * ratio, so non-square photos are stretched.
	 */
	private static final int THUMB_SIZE = 150;
	private String IMAGE_CACHE_DIR = "thumbs";
	private Weibo mWeibo;
	private UsersAPI userapi;
	/**
	 * Filled from the Weibo auth bundle in AuthDialogListener.onComplete and read later by
	 * sinaLoginThread. uid starts as "0" and is replaced by the bundle's value, which can be null.
	 */
	private String token, expires_in, uid = "0";
	private boolean atfriend = true;
	/**
	 * Holds the photo's annotation text. Each popup menu shows it as its title only when it is
	 * non-empty.
	 */
	private String atFriendsName = "";
	private String sex, iconUrl, weiboname, intro;
	private MenuDialogView menuDialog;
	/**
	 * Coordinates in degrees taken from the photo JSON. They stay 0.0 when no photo was parsed,
	 * and ClickByMenu treats 0,0 as having no location.
	 */
	private double double_lat, double_lng;
	private FrameLayout prompt_linear;
	private TextView prompt_txt;
	ProgressDialog progressdialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photoinfo_layout_demo_single);
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
		// Both send flags become true only when the installed WeChat reports a supported API level
		// at or above this fixed threshold; any lower value, including 0, disables both sends.
		if (api.getWXAppSupportAPI() >= 0x21020001) {
			isToFriend = true;
			isToWXMessage = true;
		} else {
			isToFriend = false;
			isToWXMessage = false;
		}
		// The redirect URL passed here goes with the SsoHandler that menu dialog item 2 creates
		// from mWeibo.
		mWeibo = Weibo.getInstance("YOUR_WEIBO_APP_KEY",
				"https://api.weibo.com/oauth2/default.html");
		// Must run before drawLayout, because the adapter built there receives menuDialog in its
		// constructor and would otherwise get null.
		CreateCustomMenuDialog();
		api.registerApp("YOUR_WECHAT_APP_ID");
		// The launching intent must carry extras with a numeric "photoid" string. Without extras
		// getExtras() returns null and this call throws, and a non-numeric value makes
		// Integer.valueOf in drawLayout throw NumberFormatException.
		photoid = getIntent().getExtras().getString("photoid");
		// Kept in a field so that SavePhotoThread can insert the saved bitmap through it from its
		// worker thread.
		resolver = getContentResolver();
		drawLayout();
		initList();
	}

	/**
	 * The comments parsed from the raw JSON, kept so postPhotoThread can remove exactly these
	 * entries from mList before appending fresh ones. floor holds the server's total comment
	 * count, which can differ from the number of entries in the list.
	 */
	PhotoForSingleVO cacheMessageVO;
	public int floor;
	public int descriptionType = 0;

	/**
	 * super.handleMessage returns early only inside MyHandler's own method; that return does not
	 * stop this switch, so every case below runs whether or not the weak reference is cleared.
	 * Codes: 0 refreshes the list, 1 and 2 report a social-account bind, 3 and 4 report a friend
	 * invite.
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
				GlobalUtil.shortToast(PhotoInfoActivityForSingle.this, "绑定成功!");
				Intent intent = new Intent(PhotoInfoActivityForSingle.this,
						CommunityActivity.class);
				intent.putExtra("photoid", photoid);
				// This case needs a parsed photo at index 0. With the empty placeholder from
				// drawLayout, getPhoto() is null and this chain throws.
				intent.putExtra("pic_link", mList.get(0).getmPhotoVO()
						.getPhoto().getName("hl"));
				startActivity(intent);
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

	String jsons = null;
	Gson gson = new Gson();

	/**
	 * Holds the activity only through a WeakReference, so a queued message does not keep a
	 * finished activity reachable. Its own handleMessage does nothing beyond the null check.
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

	private ProgressDialog mProgressDialog;

	/**
	 * Labels for the four menuDialog items. Their order must match cases 0 to 3 in
	 * CreateCustomMenuDialog's click listener: register, login, Sina Weibo login, cancel.
	 */
	String[] s = { "账号注册", "登录", "使用新浪微博登录", "取消" };

	/**
	 * Builds the list from bundled JSON and wires the buttons. A placeholder photo entry goes in
	 * first, then is replaced and followed by comments when parsing succeeds.
	 */
	private void drawLayout() {
		return_btn = (Button) findViewById(R.id.photosinfo_return_btn);
		listview = (ListView) findViewById(R.id.listview);
		mList = new ArrayList<NewPhotoMessageVO>();
		// An empty SinglePhotoInfoVO is placed at index 0 first, so the menus still find an entry
		// there when the raw JSON is missing or fails to parse; its getPhoto() is null.
		NewPhotoMessageVO mPhoto = new NewPhotoMessageVO();
		SinglePhotoInfoVO singlePhoto = new SinglePhotoInfoVO();
		mPhoto.setmPhotoVO(singlePhoto);// set初始vo
		mList.add(mPhoto);// 添加照片详情对象
		SinglePhotoInfoVO mSinglePhoto;
		// 获取相应照片详情json
		String[] cacheJsons = getPhotoJsonFromRaw(Integer.valueOf(photoid));
		String photoCacheJson = cacheJsons[0];
		// The returned string is null only when reading failed with an IOException. An empty file
		// gives "", which Gson parses to null; the check below catches that.
		if (photoCacheJson != null) {
			mSinglePhoto = gson.fromJson(photoCacheJson,
					SinglePhotoInfoVO.class);
			// A null result or a missing photo leaves the placeholder at index 0 and skips the
			// comments entirely.
			if (null == mSinglePhoto || null == mSinglePhoto.getPhoto()) {
			} else {
				mList.get(0).setmPhotoVO(mSinglePhoto);// 设置照片详情vo
				// These copies let later menu actions work without walking the VO again: location
				// for the map, type for the permission screen, annotation for the menu titles.
				otherid = mSinglePhoto.getPhoto().getUser().id;// userid
				double_lat = mSinglePhoto.getPhoto().lat;// lat
				double_lng = mSinglePhoto.getPhoto().lng;// lng
				type = mSinglePhoto.getPhoto().getP_type();// type
				atFriendsName = mSinglePhoto.getPhoto().photoAlertStr;// 图片注解内容
				// 获取图片下的评论信息
				// 如果存在评论内容 则添加在图片之后
				String msgJson = cacheJsons[1];
				if (msgJson != null) {
					cacheMessageVO = gson
							.fromJson(msgJson, PhotoForSingleVO.class);
					if (null != cacheMessageVO
							&& cacheMessageVO.getMessageList() != null) {
						// floor takes the server's total, while only the entries present in this
						// payload are appended; with 30 total and 10 listed, floor is 30 and the
						// list gains 10 rows.
						floor = cacheMessageVO.getTotal();
						// Comments land at positions 1 and up, after the photo entry at 0.
						mList.addAll(cacheMessageVO.getMessageList());
					}
				}
			}
		}
		// The adapter keeps this same list instance, so later additions by worker threads only
		// need handler message 0 to call notifyDataSetChanged.
		mAdapter = new PhotoInfoAdapterForSingle(this, mList, menuDialog);
		listview.setAdapter(mAdapter);
		listview.setOnScrollListener(this);

		return_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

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

		// These views let postPhotoThread swap between the list and a full-screen prompt message.
		prompt_linear = (FrameLayout) findViewById(R.id.prompt_linear);
		prompt_txt = (TextView) findViewById(R.id.prompt_txt);

	}

	/**
	 * Only id 1 produces a dialog: an indeterminate, cancelable ProgressDialog that is also kept
	 * in progressdialog. Every other id returns null.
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

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		return super.onTouchEvent(event);
	}

	/**
	 * Six share targets. Each item passes its own drawable id to ClickByMenu, which uses that id
	 * as the action key, so icon and action stay paired by array position.
	 */
	private void showShareMenu(View view) {
		final QuickAction quickAction = new QuickAction(view,
				LayoutParamUtils.getViewWidth(300));
		String[] title = { "分享到朋友圈", "发给微信好友", "分享到新浪微博", "分享到腾迅微博", "转发到Q空间",
				"转发到人人网" };
		final int[] picItem = { R.drawable.ico_popmenu_wxfriend,
				R.drawable.ico_popmenu_weixin, R.drawable.ico_popmenu_sina,
				R.drawable.ico_popmenu_tqq, R.drawable.ico_popmenu_qzone,
				R.drawable.ico_popmenu_renren };
		for (int i = 0; i < title.length; i++) {
			// The loop index is copied into a final local because the anonymous listener can only
			// capture final values. Each listener then reads its own slot of picItem.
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
		if (!TextUtils.isEmpty(atFriendsName)) {// 设置图片注解内容
			quickAction.setTitle(atFriendsName);
		}
		quickAction.show();
	}

	/**
	 * Five photo actions built the same way as the share menu. Each reaches ClickByMenu with the
	 * drawable id of the item tapped.
	 */
	private void showMoreMenu(View view) {
		final QuickAction quickAction = new QuickAction(view,
				LayoutParamUtils.getViewWidth(300));
		String[] title = { "提醒好友", "照片位置", "保存到相册", "权限更改", "删除此照片" };
		final int[] picItem = { R.drawable.ico_popmenu_friend,
				R.drawable.ico_popmenu_location, R.drawable.ico_popmenu_save,
				R.drawable.ico_popmenu_locking, R.drawable.ico_popmenu_del };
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
		if (!TextUtils.isEmpty(atFriendsName)) {// 设置图片注解内容
			quickAction.setTitle(atFriendsName);
		}
		quickAction.show();
	}

	/**
	 * Same pattern with style 2 and a width of 150 dp converted to pixels, for example 300 px at
	 * density 2.0.
	 */
	private void showMenu(View view) {
		final QuickAction quickAction = new QuickAction(view,
				dip2px(PhotoInfoActivityForSingle.this, 150));
		String[] title = { "转发到", "照片位置", "保存到", "微信好友", "微信朋友圈" };
		final int[] picItem = { R.drawable.ico_popmenu_shareto,
				R.drawable.ico_popmenu_location, R.drawable.ico_popmenu_save,
				R.drawable.ico_popmenu_weixin, R.drawable.ico_popmenu_wxfriend };
		quickAction.setStyle(2);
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
		if (!TextUtils.isEmpty(atFriendsName)) {// 设置图片注解内容
			quickAction.setTitle(atFriendsName);
		}
		quickAction.show();
	}

	/**
	 * Dispatches on drawable resource ids, so a menu entry only works if its icon id has a case
	 * here. The Intent is created up front and filled only by the cases that start an activity;
	 * ids without a case do nothing.
	 */
	private void ClickByMenu(int select, View view) {
		Intent intent = new Intent();
		switch (select) {
		case R.drawable.ico_popmenu_shareto:
			menuDialog.showMyDialog();
			break;
		// Opens the friend picker with request code 100. onActivityResult only forwards to
		// mSsoHandler, so this result gets no other handling.
		case R.drawable.ico_popmenu_friend:
			intent.setClass(this, SelfContactActivity.class);
			intent.putExtra("type", 1);
			intent.putExtra("title", "选择要邀请的好友");
			intent.putExtra("checktips", true);
			intent.putExtra("contactSelect", true);
			startActivityForResult(intent, 100);
			break;
		// The placeholder photo entry has a null photo, so saving is refused with a toast until
		// photo JSON was parsed.
		case R.drawable.ico_popmenu_save:
			if (mList.get(0).getmPhotoVO().getPhoto() != null) {
				new SavePhotoThread().start();
			} else {
				Toast toast = Toast.makeText(getApplicationContext(),
						"对不起！保存失败！请检查网络或手机sdcard！", Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
			break;
		case R.drawable.ico_popmenu_location:
			// Degrees become integer microdegrees, truncated toward zero; 39.9087 becomes
			// 39908700. Both values at 0 are treated as no location.
			int int_lat = (int) (double_lat * 1E6);
			int int_lng = (int) (double_lng * 1E6);
			intent.putExtra("lat", int_lat);
			intent.putExtra("lng", int_lng);
			intent.putExtra("userid", userid);
			intent.putExtra("photoid", photoid);
			try {
				// Probes for the maps library class. If it loads, PhotoToMap is used; any
				// exception falls back to GDPhotoToMap. Both branches apply the same
				// zero-coordinate check.
				Class.forName("com.google.android.maps.MapActivity");
				intent.setClass(this, PhotoToMap.class);
				if (int_lat == 0 && int_lng == 0) {
					GlobalUtil.shortToast(this,
							getString(R.string.no_getPhoto_latlng));
				} else {
					startActivity(intent);
				}
			} catch (Exception e) {

				intent.setClass(this, GDPhotoToMap.class);
				if (int_lat == 0 && int_lng == 0) {
					GlobalUtil.shortToast(this,
							getString(R.string.no_getPhoto_latlng));
				} else {
					startActivity(intent);
				}
			}
			break;
		// Sends the photo id, the at-friend flag and the photo type, so the permission screen can
		// show the photo's current setting.
		case R.drawable.ico_popmenu_locking:
			intent.setClass(this, SeeLimitsActivity.class);
			intent.putExtra("photoid", photoid);
			intent.putExtra("isAtFriend", atTheFriend);
			intent.putExtra("type", type);
			intent.putExtra("isPost", true);
			startActivityForResult(intent, 100);
			break;
		case R.drawable.ico_popmenu_report:
			mAdapter.clickForReportMessage();
			break;
		case R.drawable.ico_popmenu_del:
			DelPhoto();

			break;
		// urls stays null when the photo or its "b" name is missing, but both threads start
		// anyway. With a null url, new URL throws inside sendImageToWeiXinPicFriendRound and its
		// catch only prints the trace.
		case R.drawable.ico_popmenu_wxfriend:
			String urls = null;
			if ((mList.get(0) != null)
					&& (mList.get(0).getmPhotoVO() != null)
					&& (null != mList.get(0).getmPhotoVO().getPhoto())
					&& (null != mList.get(0).getmPhotoVO().getPhoto()
							.getName("b"))) {
				urls = mList.get(0).getmPhotoVO().getPhoto().getName("b");
			}
			// The statistics request and the share run on separate threads with no ordering
			// between them.
			new WEIXIN_STATISTICS_INTERFACE().start();
			new WeiXinPicToRound(urls).start();

			break;
		// Unlike the timeline case, nothing starts here unless a "b" image URL was found.
		case R.drawable.ico_popmenu_weixin:
			String url = null;
			if ((mList.get(0).getmPhotoVO() != null)
					&& (null != mList.get(0).getmPhotoVO().getPhoto())
					&& (null != mList.get(0).getmPhotoVO().getPhoto()
							.getName("b"))) {
				url = mList.get(0).getmPhotoVO().getPhoto().getName("b");
			}
			if (url != null) {
				new WEIXIN_STATISTICS_INTERFACE().start();
				new WeiXinToFriend(url).start();
			}
			break;
		case R.drawable.ico_popmenu_sina:
		case R.drawable.ico_popmenu_tqq:
		case R.drawable.ico_popmenu_qzone:
		case R.drawable.ico_popmenu_renren:
			// The share menu's four services share as the second menu's entries do.
			ClickToWeibo(select);
			break;

		}
	}

	/**
	 * Runs the timeline share on its own thread because the share downloads the image, and the
	 * platform does not allow network access on the main thread.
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

	/**
	 * Runs the chat share off the main thread for the same download reason as the timeline share.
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
	 * Reports a WeChat share to the "statistics" endpoint with id "weixin" plus user and photo
	 * ids. The response is ignored.
	 */
	class WEIXIN_STATISTICS_INTERFACE extends Thread {
		@Override
		public void run() {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("id", "weixin"));
			params.add(new BasicNameValuePair("userid",
					PhotoInfoActivityForSingle.this.userid));
			params.add(new BasicNameValuePair("photoid",
					PhotoInfoActivityForSingle.this.photoid));
			HttpFormUtil.postUrl("statistics", params, "get");
		}
	}

	/**
	 * Makes a per-request transaction tag from the type and the current milliseconds; "img" at
	 * 12345 ms gives "img12345", and a null type gives only "12345".
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	/**
	 * Downloads the full image and sends it as image data to a WeChat chat session. The thumbnail
	 * is a quarter of each dimension, so 800x600 becomes 200x150. A failed download, or a null
	 * decode that breaks at getWidth(), is caught and only printed, and the user gets no message.
	 */
	public void sengImg(String url) {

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
				req.scene = SendMessageToWX.Req.WXSceneSession;
				api.sendReq(req);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			// This method runs on a worker thread, so the low-version dialog has to be built and
			// shown on the UI thread.
			runOnUiThread(new Runnable() {
				public void run() {
			AlertDialog.Builder builder = new AlertDialog.Builder(PhotoInfoActivityForSingle.this);
			builder.setMessage("微信版本过低");
			builder.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

							dialog.cancel();
						}
					});
			builder.create().show();
				}
			});
		}
	}

	/**
	 * Decodes the photo from a bundled raw resource named after the photo, not from the network,
	 * and inserts it into the MediaStore image collection. The title is the current milliseconds
	 * followed by create_date; for example "12345" plus a create_date of 678 gives "12345678".
	 */
	class SavePhotoThread extends Thread {
		@Override
		public void run() {
			long time = System.currentTimeMillis();
			String times = String.valueOf(time);
			// getIdFromName returns -1 for an unknown name. Only a non-null bitmap reaches the
			// insert; a null bitmap goes to the failure toast.
			final Bitmap save_bitmap = BitmapFactory.decodeResource(
					getResources(), getIdFromName(mList.get(0).getmPhotoVO()
							.getPhoto().name));
			times += mList.get(0).getmPhotoVO().getPhoto().create_date;
			// insertImage returns null when the insert does not succeed.
			String inserted = (save_bitmap != null) ? MediaStore.Images.Media.insertImage(resolver,
					save_bitmap, times, "this is a demo test description") : null;
			if (inserted != null) {
				uri = Uri.parse(inserted);
				// The toast must run on the main thread, so it is posted through handler. The
				// bitmap is recycled inside that same runnable, after the insert has used it.
				handler.post(new Runnable() {

					@Override
					public void run() {
						Toast toast = Toast.makeText(getApplicationContext(),
								"成功保存到本地相册", Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
						save_bitmap.recycle();
					}
				});

			} else {
				handler.post(new Runnable() {

					@Override
					public void run() {
						Toast.makeText(PhotoInfoActivityForSingle.this, "图片保存失败！",
								Toast.LENGTH_LONG).show();
					}
				});

			}

		}
	}

	/**
	 * Fetches fresh photo data, caches it, and replaces index 0. If the photo exists and
	 * theValidatephoto is empty, it shows the list, copies the photo fields, then fetches and
	 * caches comments that replace the bundled ones; a non-empty theValidatephoto is shown as the
	 * prompt text instead.
	 */
	class postPhotoThread extends Thread {
		@Override
		public void run() {

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("userid",
					PhotoInfoActivityForSingle.this.userid));
			params.add(new BasicNameValuePair("photoid",
					PhotoInfoActivityForSingle.this.photoid));
			String json = HttpFormUtil.postUrl("getPhotoInfo", params, "get");
			SinglePhotoInfoVO mPhotoInfoVO = gson.fromJson(json,
					SinglePhotoInfoVO.class);
			if (mPhotoInfoVO != null) {
				if (mList != null && mList.size() > 0) {
					CacheManageDB db = new CacheManageDB(
							PhotoInfoActivityForSingle.this);
					// The raw response is cached keyed by the global user id and the response's
					// photo id. This happens before the photo null check, so a response without a
					// photo is cached too.
					db.setPhotoInfoImage(Global.userInfo.id,
							mPhotoInfoVO.getPhotoid(), json);
					mList.get(0).setmPhotoVO(mPhotoInfoVO);
					// 判断相应的照片是否已删除
					if (mPhotoInfoVO.getPhoto() != null) {
						if (TextUtils.isEmpty(theValidatephoto)) {
							handler.post(new Runnable() {
								@Override
								public void run() {
									prompt_linear.setVisibility(View.GONE);
									if (null != listview) {
										listview.setVisibility(View.VISIBLE);
									}
								}
							});

							otherid = mPhotoInfoVO.getPhoto().getUser().id;
							double_lat = mPhotoInfoVO.getPhoto().lat;
							double_lng = mPhotoInfoVO.getPhoto().lng;
							type = mPhotoInfoVO.getPhoto().getP_type();
							atFriendsName = mPhotoInfoVO.getPhoto().photoAlertStr;
							// The first refresh shows the new photo entry before the second
							// request for comments, which may be slow.
							PhotoInfoActivityForSingle.this.handler
									.sendEmptyMessage(0);

							// 获取照片的评论详情
							json = HttpFormUtil.postUrl("photoMessagenew",
									params, "get");
							PhotoForSingleVO mMessageVO = gson.fromJson(json,
									PhotoForSingleVO.class);
							if (mMessageVO != null
									&& mMessageVO.getMessageList() != null) {
								floor = mMessageVO.getTotal();

								CacheManageDB db_msg = new CacheManageDB(
										PhotoInfoActivityForSingle.this);
								db_msg.setPhotoInfoMsg(
										PhotoInfoActivityForSingle.this.userid,
										PhotoInfoActivityForSingle.this.photoid,
										json);
								// The cached entries are the very instances drawLayout added, so
								// removeAll finds them even if the VO class only has identity
								// equality.
								if (null != PhotoInfoActivityForSingle.this.cacheMessageVO
										&& null != PhotoInfoActivityForSingle.this.cacheMessageVO
												.getMessageList()
										&& PhotoInfoActivityForSingle.this.cacheMessageVO
												.getMessageList().size() > 0) {// 如果存在评论缓存数据
									PhotoInfoActivityForSingle.this.mList
											.removeAll(PhotoInfoActivityForSingle.this.cacheMessageVO
													.getMessageList());
								}

								PhotoInfoActivityForSingle.this.mList
										.addAll(mMessageVO.getMessageList());
								PhotoInfoActivityForSingle.this.handler
										.sendEmptyMessage(0);
								PhotoInfoActivityForSingle.this.postState = true;

							}
						} else {
							handler.post(new Runnable() {
								@Override
								public void run() {
									if (null != listview) {
										listview.setVisibility(View.GONE);
									}
									prompt_linear.setVisibility(View.VISIBLE);
									prompt_txt
											.setText(theValidatephoto);
								}
							});

						}
					}

				}

			}

		}
	}

	/**
	 * An empty value means the photo may be shown; any other text replaces the list as the prompt
	 * message in postPhotoThread.
	 */
	private String theValidatephoto = "";

	/**
	 * Results are forwarded only to the Weibo SSO handler, which exists once menu item 2 has run.
	 * Without that forwarding its authorization would never complete.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (mSsoHandler != null) {
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	/**
	 * Sends to the WeChat timeline by URL: the receiver loads the full image from imageUrl, while
	 * the image is still downloaded here to build the 150x150 thumbnail. Failures are caught and
	 * printed.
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
				Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE,
						THUMB_SIZE, true);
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
			runOnUiThread(new Runnable() {
				public void run() {
			AlertDialog.Builder builder = new AlertDialog.Builder(PhotoInfoActivityForSingle.this);
			builder.setMessage("微信版本过低");
			builder.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

							dialog.cancel();
						}
					});
			builder.create().show();
				}
			});
		}
	}

	/**
	 * Deletes only when the photo carries a non-empty uuid. Otherwise the thread ends without any
	 * request and without telling the user.
	 */
	class DelPhotoThread extends Thread {
		@Override
		public void run() {
			if (mList != null && mList.get(0) != null
					&& mList.get(0).getmPhotoVO() != null
					&& mList.get(0).getmPhotoVO().getPhoto() != null
					&& !TextUtils.isEmpty(mList.get(0).getmPhotoVO().getPhoto().uuid)) {// 获取到uuid
				CacheUtil.DelPhoto(PhotoInfoActivityForSingle.this, mList.get(0)
						.getmPhotoVO().getPhoto().uuid, photoid, false);
			}
		}
	}

	/**
	 * On confirm, the delete thread starts and the activity returns RESULT_OK with the photo id
	 * and finishes at once, without waiting for the delete to complete. Cancel only closes the
	 * dialog.
	 */
	private void DelPhoto() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("确定要删除此照片吗？");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				PhotoInfoActivityForSingle.this.new DelPhotoThread().start();
				dialog.cancel();

				Intent data = new Intent();
				data.putExtra("photoid", photoid);
				PhotoInfoActivityForSingle.this.setResult(RESULT_OK, data);
				PhotoInfoActivityForSingle.this.finish();

				GlobalUtil.shortToast(PhotoInfoActivityForSingle.this,
						"删除中...");
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		builder.create().show();
	}

	/**
	 * A four-entry popup 150 dp wide that calls ClickToWeibo directly with each service's drawable
	 * id.
	 */
	private void SecondMenu(View view) {
		final QuickAction quickAction = new QuickAction(view,
				dip2px(PhotoInfoActivityForSingle.this, 150));
		String[] title = { "新浪微博", "腾讯微博", "Q空间", "人人网" };
		final int[] picItem = { R.drawable.ico_popmenu_sina,
				R.drawable.ico_popmenu_tqq, R.drawable.ico_popmenu_qzone,
				R.drawable.ico_popmenu_renren };
		quickAction.setStyle(2);
		for (int i = 0; i < title.length; i++) {
			final int x = i;
			ActionItem actionItem = new ActionItem();
			actionItem.setTitle(title[i]);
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
	 * For each of the four services, a null or empty stored token in Global.switchvo opens a bind
	 * dialog. A bound service goes straight to CommunityActivity with the photo's "hl" link, which
	 * needs a parsed photo at index 0. Binding needs network and passes a per-service code to
	 * WeiboUtils.show.
	 */
	private void ClickToWeibo(int select) {
		switch (select) {
		case R.drawable.ico_popmenu_sina:
			if (Global.switchvo.sina_token_key == null
					|| "".equals(Global.switchvo.sina_token_key)) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("绑定");
				builder.setMessage("还未绑定新浪微博");
				builder.setPositiveButton("现在绑定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								if (NetworkUtil
										.isNetworkAvailable(getApplicationContext())) {
									WeiboUtils.show(
											PhotoInfoActivityForSingle.this, 2,
											new WeiboUtils.WeiboCallBack() {

												@Override
												public void onError() {
												}

												@Override
												public void onCallback(
														TokenVO token) {
													// A returned token is posted on its own thread, and
													// that thread's result arrives as handler message 1
													// or 2. onError is empty, so a failed authorization
													// shows nothing.
													if (token.token != null) {
														new POST_WEIBO_STATE_INTERFACE(
																token.token,
																token.token_secret,
																token.expires_in,
																String.valueOf(token.userId),
																"sina").start();
													}
												}
											});
								} else {
									GlobalUtil
											.shortToast(
													PhotoInfoActivityForSingle.this,
													"网络错误，请检查网络!");
								}
							}
						});
				builder.setNegativeButton("下次再说",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
							}
						});
				builder.create().show();
			} else {
				Intent intent = new Intent(this, CommunityActivity.class);
				intent.putExtra("photoid", photoid);
				intent.putExtra("pic_link", mList.get(0).getmPhotoVO()
						.getPhoto().getName("hl"));
				startActivity(intent);
			}
			break;
		case R.drawable.ico_popmenu_tqq:
			if (Global.switchvo.tencent_token_key == null
					|| "".equals(Global.switchvo.tencent_token_key)) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("绑定");
				builder.setMessage("还未绑定腾讯微博");
				builder.setPositiveButton("现在绑定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								if (NetworkUtil
										.isNetworkAvailable(getApplicationContext())) {
									WeiboUtils.show(
											PhotoInfoActivityForSingle.this, 3,
											new WeiboUtils.WeiboCallBack() {

												@Override
												public void onError() {
												}

												@Override
												public void onCallback(
														TokenVO token) {
													if (token.token != null) {
														// This service passes the account name as the
														// userinfo argument.
														new POST_WEIBO_STATE_INTERFACE(
																token.token,
																token.token_secret,
																token.expires_in,
																token.account
																		.getName(),
																"qq").start();
													}
												}
											});

								} else {
									GlobalUtil
											.shortToast(
													PhotoInfoActivityForSingle.this,
													"网络错误，请检查网络!");
								}
							}
						});
				builder.setNegativeButton("下次再说",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
							}
						});
				builder.create().show();
			} else {
				Intent intent = new Intent(this, CommunityActivity.class);
				intent.putExtra("photoid", photoid);
				intent.putExtra("pic_link", mList.get(0).getmPhotoVO()
						.getPhoto().getName("hl"));
				startActivity(intent);
			}
			break;
		case R.drawable.ico_popmenu_qzone:
			if (Global.switchvo.qzone_token_key == null
					|| "".equals(Global.switchvo.qzone_token_key)) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("绑定");
				builder.setMessage("还未绑定QQ空间");
				builder.setPositiveButton("现在绑定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								if (NetworkUtil
										.isNetworkAvailable(getApplicationContext())) {
									WeiboUtils.show(
											PhotoInfoActivityForSingle.this, 4,
											new WeiboUtils.WeiboCallBack() {

												@Override
												public void onError() {
												}

												@Override
												public void onCallback(
														TokenVO token) {
													if (token.token != null) {
														// Here openId fills the secret slot and the
														// service's userinfo string fills the userinfo slot.
														new POST_WEIBO_STATE_INTERFACE(
																token.token,
																token.openId,
																token.expires_in,
																token.userinfo,
																"zone").start();
													}
												}
											});
								} else {
									GlobalUtil
											.shortToast(
													PhotoInfoActivityForSingle.this,
													"网络错误，请检查网络!");
								}
							}
						});
				builder.setNegativeButton("下次再说",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
							}
						});
				builder.create().show();
			} else {
				Intent intent = new Intent(this, CommunityActivity.class);
				intent.putExtra("photoid", photoid);
				intent.putExtra("pic_link", mList.get(0).getmPhotoVO()
						.getPhoto().getName("hl"));
				startActivity(intent);
			}
			break;
		case R.drawable.ico_popmenu_renren:
			if (Global.switchvo.renren_token_key == null
					|| "".equals(Global.switchvo.renren_token_key)) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("绑定");
				builder.setMessage("还未绑定人人网");
				builder.setPositiveButton("现在绑定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								if (NetworkUtil
										.isNetworkAvailable(getApplicationContext())) {
									WeiboUtils.show(
											PhotoInfoActivityForSingle.this, 1,
											new WeiboUtils.WeiboCallBack() {

												@Override
												public void onError() {
												}

												@Override
												public void onCallback(
														TokenVO token) {
													if (token.token != null) {
														// This service supplies only token and expiry, so
														// the secret and userinfo arguments are empty
														// strings.
														new POST_WEIBO_STATE_INTERFACE(
																token.token,
																"",
																token.expires_in,
																"",
																"renren")
																.start();
													}
												}
											});
								} else {
									GlobalUtil
											.shortToast(
													PhotoInfoActivityForSingle.this,
													"网络错误，请检查网络!");
								}
							}
						});
				builder.setNegativeButton("下次再说",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
							}
						});
				builder.create().show();
			} else {
				Intent intent = new Intent(this, CommunityActivity.class);
				intent.putExtra("photoid", photoid);
				intent.putExtra("pic_link", mList.get(0).getmPhotoVO()
						.getPhoto().getName("hl"));
				startActivity(intent);
			}
			break;
		}
	}

	private void initList() {
	}

	/**
	 * Nulling listview makes the posted runnables that check it skip their view work once the
	 * activity is gone.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (null != listview) {
			listview = null;
		}
		LogUtil.print("onDestroy", "demo 最终页 销毁释放");

	}

	/**
	 * Converts dp to pixels and rounds half up for positive values: 150 dp at density 1.5 is
	 * 225.0, plus 0.5, cast to 225.
	 */
	private int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Sends mAtAtFriendsVO as JSON in "paraList" to "photoInvite". A result of "0" stores
	 * mFriendsUsersVO.users as recent contacts and posts message 3; any other result posts 4. Both
	 * VOs must be set before this thread starts.
	 */
	class AtFriendsThread extends Thread {
		@Override
		public void run() {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			String json = gson.toJson(mAtAtFriendsVO);
			params.add(new BasicNameValuePair("userid",
					PhotoInfoActivityForSingle.this.userid));
			params.add(new BasicNameValuePair("paraList", json));
			String jsons = HttpFormUtil.postUrl("photoInvite", params, "get");
			ResultVO mResultVO = gson.fromJson(jsons, ResultVO.class);
			if ("0".equals(mResultVO.getResult())) {
				// 保存最近联系人
				CacheManageDB mCacheManageDB = new CacheManageDB(
						PhotoInfoActivityForSingle.this);
				mCacheManageDB.addRecContactItem(mFriendsUsersVO.users);
				handler.sendEmptyMessage(3);
			} else {
				handler.sendEmptyMessage(4);
			}
		}
	}

	/**
	 * Fetches the next page of comments after the newest loaded entry. New entries are appended
	 * and trigger a refresh. An empty page clears postState and removes the load_layout footer on
	 * the main thread.
	 */
	class PostMessageThread extends Thread {
		@Override
		public void run() {
			// "userid" , "photoid" , "refreshTime"
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("userid",
					PhotoInfoActivityForSingle.this.userid));
			params.add(new BasicNameValuePair("photoid",
					PhotoInfoActivityForSingle.this.photoid));
			// The last list entry's create_date becomes refreshTime. If that entry has date 1234,
			// the request carries "1234".
			params.add(new BasicNameValuePair("refreshTime",
					new StringBuilder(String.valueOf(mList.get(
							PhotoInfoActivityForSingle.this.mList.size() - 1)
							.getCreate_date())).toString()));
			jsons = HttpFormUtil.postUrl("photoMessagenew", params, "get");
			PhotoForSingleVO mMessageVO = gson.fromJson(jsons,
					PhotoForSingleVO.class);
			if (mMessageVO != null && mMessageVO.getMessageList() != null
					&& mMessageVO.getMessageList().size() > 0) {
				PhotoInfoActivityForSingle.this.mList.addAll(mMessageVO
						.getMessageList());
				handler.sendEmptyMessage(0);
				PhotoInfoActivityForSingle.this.postState = true;
			} else {
				PhotoInfoActivityForSingle.this.postState = false;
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
	 * Fires on scroll state changes and acts only when the last row is visible; with 5 rows that
	 * is position 4. postState is then reset to false.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (view.getLastVisiblePosition() == view.getCount() - 1) {// 如果滚动到最后一行
			if (postState) {
				postState = false;
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	/**
	 * Sends a newly obtained token to the server under the service tag ("sina", "qq", "zone" or
	 * "renren"). A result of "0" sends handler message 1, which opens CommunityActivity; anything
	 * else sends 2.
	 */
	private class POST_WEIBO_STATE_INTERFACE extends Thread {
		private String token_key, token_secret, expires_in, type, userinfo;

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
			WeiboPostUtils.post(PhotoInfoActivityForSingle.this, type,
					token_key, token_secret, expires_in, userinfo,
					new WeiboPostUtils.CallBack() {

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
	 * Returns {photo JSON, comment JSON} read as UTF-8 from the raw pair matched to photoid. Lines
	 * are joined without separators, since readLine strips newlines and JSON allows whitespace to
	 * be dropped between tokens.
	 */
	private String[] getPhotoJsonFromRaw(int photoid) {
		String[] strs = new String[2];
		StringBuffer str = new StringBuffer();
		StringBuffer msgstr = new StringBuffer();
		InputStream myFile = null;
		InputStream myMsgFile = null;
		switch (photoid) {

		case 1:
			myFile = getResources().openRawResource(R.raw.getphotoinfo_01);
			myMsgFile = getResources().openRawResource(
					R.raw.photomessagenew_01);
			break;
		case 2:
			myFile = getResources().openRawResource(R.raw.getphotoinfo_02);
			myMsgFile = getResources().openRawResource(
					R.raw.photomessagenew_02);
			break;
		case 4:
			myFile = getResources().openRawResource(R.raw.getphotoinfo_04);
			myMsgFile = getResources().openRawResource(
					R.raw.photomessagenew_04);
			break;
		case 5:
			myFile = getResources().openRawResource(R.raw.getphotoinfo_05);
			myMsgFile = getResources().openRawResource(
					R.raw.photomessagenew_05);
			break;
		case 6:
			myFile = getResources().openRawResource(R.raw.getphotoinfo_06);
			myMsgFile = getResources().openRawResource(
					R.raw.photomessagenew_06);
			break;
		case 7:
			myFile = getResources().openRawResource(R.raw.getphotoinfo_07);
			myMsgFile = getResources().openRawResource(
					R.raw.photomessagenew_07);
			break;
		case 9:
			myFile = getResources().openRawResource(R.raw.getphotoinfo_09);
			myMsgFile = getResources().openRawResource(
					R.raw.photomessagenew_09);
			break;
		case 10:
			myFile = getResources().openRawResource(R.raw.getphotoinfo_010);
			myMsgFile = getResources().openRawResource(
					R.raw.photomessagenew_010);
			break;
		case 11:
			myFile = getResources().openRawResource(R.raw.getphotoinfo_011);
			myMsgFile = getResources().openRawResource(
					R.raw.photomessagenew_011);
			break;
		case 12:
			myFile = getResources().openRawResource(R.raw.getphotoinfo_012);
			myMsgFile = getResources().openRawResource(
					R.raw.photomessagenew_012);
			break;
		case 13:
			myFile = getResources().openRawResource(R.raw.getphotoinfo_013);
			myMsgFile = getResources().openRawResource(
					R.raw.photomessagenew_013);
			break;

		case 202:
			myFile = getResources().openRawResource(R.raw.getphotoinfo_202);
			myMsgFile = getResources().openRawResource(
					R.raw.photomessagenew_202);
			break;
		case 203:
			myFile = getResources().openRawResource(R.raw.getphotoinfo_203);
			myMsgFile = getResources().openRawResource(
					R.raw.photomessagenew_203);
			break;
		case 207:
			myFile = getResources().openRawResource(R.raw.getphotoinfo_207);
			myMsgFile = getResources().openRawResource(
					R.raw.photomessagenew_207);
			break;
		case 208:
			myFile = getResources().openRawResource(R.raw.getphotoinfo_208);
			myMsgFile = getResources().openRawResource(
					R.raw.photomessagenew_208);
			break;
		case 209:
			myFile = getResources().openRawResource(R.raw.getphotoinfo_209);
			myMsgFile = getResources().openRawResource(
					R.raw.photomessagenew_209);
			break;
		case 301:
			myFile = getResources().openRawResource(R.raw.getphotoinfo_301);
			myMsgFile = getResources().openRawResource(
					R.raw.photomessagenew_301);
			break;
		case 302:
			myFile = getResources().openRawResource(R.raw.getphotoinfo_302);
			myMsgFile = getResources().openRawResource(
					R.raw.photomessagenew_302);
			break;
		}
		BufferedReader br = null;
		BufferedReader msgbr = null;
		try {
			br = new BufferedReader(new InputStreamReader(myFile, "utf-8"));
			msgbr = new BufferedReader(
					new InputStreamReader(myMsgFile, "utf-8"));
		} catch (UnsupportedEncodingException e1) {
		}
		String tmp = "";
		try {
			while ((tmp = br.readLine()) != null) {
				str.append(tmp);
			}
			br.close();
			myFile.close();
			while ((tmp = msgbr.readLine()) != null) {
				msgstr.append(tmp);
			}
			msgbr.close();
			myMsgFile.close();
			// Both entries are set only after both files are read. An IOException in either leaves
			// both null, and drawLayout then keeps the placeholder.
			strs[0] = str.toString();
			strs[1] = msgstr.toString();
		} catch (IOException e) {

		}
		return strs;
	}

	/**
	 * Binds the MenuDialogView from the layout and sets the static screenH from the display
	 * height, a value shared by all instances. Items 0 and 1 open registration or login and
	 * finish; item 2 starts Weibo SSO; item 3 only dismisses.
	 */
	private void CreateCustomMenuDialog() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		menuDialog = (MenuDialogView) findViewById(R.id.dialogs);
		MenuDialogView.screenH = dm.heightPixels;
		menuDialog.setMessage("注册即可拥有自己的相片日记", "#ffffff", 14);
		menuDialog.onItemClickListener(new MenuDialogView.BtnClickLinear() {

			@Override
			public void btnclicklistener(int which) {
				switch (which) {
				case 0:
					Intent intent = new Intent(
							PhotoInfoActivityForSingle.this,
							NewUserRegActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					finish();

					break;
				case 1:
					Intent intent1 = new Intent(
							PhotoInfoActivityForSingle.this, LoginActivity.class);
					intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent1);
					finish();
					break;
				case 2:
					// Removes all WebView cookies before authorizing, so any web page opened
					// afterward starts without stored cookies.
					CookieSyncManager.createInstance(PhotoInfoActivityForSingle
							.this);
					CookieManager cookieManager = CookieManager.getInstance();
					cookieManager.removeAllCookie();
					mSsoHandler = new SsoHandler(
							PhotoInfoActivityForSingle.this, mWeibo);
					mSsoHandler.authorize(new AuthDialogListener());
					break;
				case 3:
					menuDialog.disMissMyDialog();
					break;
				}
			}
		});
		menuDialog.setItem(s);

	}

	/**
	 * Created only by menu item 2. onActivityResult checks it for null before forwarding results.
	 */
	SsoHandler mSsoHandler;

	/**
	 * On a valid session, loads the Weibo profile for uid and saves gender, avatar, name and
	 * intro. It then shows a cancelable progress dialog and starts sinaLoginThread. Long.parseLong
	 * throws if the bundle had no numeric uid. Profile errors are ignored.
	 */
	class AuthDialogListener implements WeiboAuthListener {
		@Override
		public void onComplete(Bundle values) {
			token = values.getString("access_token");
			expires_in = values.getString("expires_in");
			uid = values.getString("uid");

			Oauth2AccessToken accessToken = new Oauth2AccessToken(token,
					expires_in);
			if (accessToken.isSessionValid()) {
				try {
					Class.forName("com.weibo.sdk.android.api.WeiboAPI");
				} catch (ClassNotFoundException e) {
					Toast.makeText(PhotoInfoActivityForSingle.this,
							"com.weibo.sdk.android.api.WeiboAPI not found",
							Toast.LENGTH_LONG).show();
				}

				Toast.makeText(PhotoInfoActivityForSingle.this, "认证成功",
						Toast.LENGTH_SHORT).show();
				userapi = new UsersAPI(accessToken);
				userapi.show(Long.parseLong(uid), new RequestListener() {
					@Override
					public void onComplete(String arg0) {
						Gson gson = new Gson();
						SinaUserVO mSinaUserVO = gson.fromJson(arg0,
								SinaUserVO.class);
						if (mSinaUserVO != null) {
							sex = mSinaUserVO.getGender();
							iconUrl = mSinaUserVO.getProfile_image_url();
							weiboname = mSinaUserVO.getScreen_name();
							intro = mSinaUserVO.getDescription();
							// The thread object exists before the dialog does, so the dialog's
							// cancel listener can set that same instance's cancelled flag.
							final sinaLoginThread loginThread = new sinaLoginThread();
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									mProgressDialog = new ProgressDialog(
											PhotoInfoActivityForSingle.this);
									mProgressDialog.setMessage("正在登录...");
									mProgressDialog.show();
									mProgressDialog
											.setOnCancelListener(new DialogInterface.OnCancelListener() {
												@Override
												public void onCancel(
														DialogInterface arg0) {
													loginThread.cancelled = true;
												}
											});
								}
							});
							loginThread.start();// 登录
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
			Toast.makeText(getApplicationContext(),
					"Auth error : " + e.getMessage(), Toast.LENGTH_LONG).show();
		}

		@Override
		public void onCancel() {
			Toast.makeText(getApplicationContext(), "Auth cancel",
					Toast.LENGTH_LONG).show();
		}

		@Override
		public void onWeiboException(WeiboException e) {
			Toast.makeText(getApplicationContext(),
					"Auth exception : " + e.getMessage(), Toast.LENGTH_LONG)
					.show();
		}

	}

	private String u_token = null;

	/**
	 * Checks the Weibo id on the server. State -1 reports failure; 0 logs in an existing account
	 * through "checkLogin" and hands the result to handerSinaLogin as message 83, or 0 when the
	 * reply is empty; 1 registers through "simplelogin". cancelled is checked after each request,
	 * so a cancel discards the late reply.
	 */
	class sinaLoginThread extends Thread {
		volatile boolean cancelled = false;

		@Override
		public void run() {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			final Gson gson = new Gson();
			params.add(new BasicNameValuePair("weibo_id", uid));
			String result = HttpFormUtil.postUrl("weiboCheck", params, "get");
			if (cancelled) {
				return;
			}
			ResultVO mResultVO = gson.fromJson(result, ResultVO.class);
			if (null != mResultVO) {
				switch (mResultVO.state) {
				case -1:
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(PhotoInfoActivityForSingle.this, "登录失败",
									Toast.LENGTH_SHORT).show();
						}
					});
					break;
				case 0:
					List<NameValuePair> params1 = new ArrayList<NameValuePair>();
					params1.add(new BasicNameValuePair("weibo_id", uid));
					params1.add(new BasicNameValuePair("token_key", token));
					params1.add(new BasicNameValuePair("expires_in",
							expires_in));
					params1.add(new BasicNameValuePair("version",
							DeviceUtil.getLocalVersion(
									PhotoInfoActivityForSingle.this).versionName));
					params1.add(new BasicNameValuePair("mark", DeviceUtil
							.getLocalMacAddress(PhotoInfoActivityForSingle.this)));
					params1.add(new BasicNameValuePair("p_version", DeviceUtil
							.getSDKVserionName()));
					params1.add(new BasicNameValuePair("p_state",
							getString(R.string.p_state)));
					// 0直接调用登录 checkLogin
					String json = HttpFormUtil.postUrl("checkLogin", params1,
							"get");
					if (cancelled) {
						return;
					}
					if (TextUtils.isEmpty(json)) {
						PhotoInfoActivityForSingle.this.handerSinaLogin
								.sendEmptyMessage(0);
					} else {
						vo = new LoginVO();
						vo = gson.fromJson(json, LoginVO.class);
						handerSinaLogin.sendEmptyMessage(83);
					}
					break;
				case 1:
					List<NameValuePair> params2 = new ArrayList<NameValuePair>();
					params2.add(new BasicNameValuePair("weibo_id", uid));
					params2.add(new BasicNameValuePair("token_key", token));
					params2.add(new BasicNameValuePair("expires_in",
							expires_in));
					params2.add(new BasicNameValuePair("sex", sex));
					params2.add(new BasicNameValuePair("iconUrl", iconUrl));
					params2.add(new BasicNameValuePair("intro", intro));
					params2.add(new BasicNameValuePair("weiboname", weiboname));
					String jsons = HttpFormUtil.postUrl("simplelogin",
							params2, "get");
					if (cancelled) {
						return;
					}
					// This local vo shadows the LoginVO field, so only state 0 writes the field
					// that message 83 reads.
					NewUserRegVO vo = gson.fromJson(jsons, NewUserRegVO.class);
					if (vo == null || vo.getId() <= 0) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(PhotoInfoActivityForSingle.this,
										getString(R.string.network_error), Toast.LENGTH_SHORT)
										.show();
							}
						});

					} else {
						// Global user state and saved preferences are filled before the delayed
						// message 1 opens the home screen. Integer.valueOf requires sex to be a
						// numeric string.
						Global.u_token = vo.getU_token();
						Global.userInfo.birthday = "0";
						Global.userInfo.userid = vo.getId() + "";
						Global.userInfo.id = vo.getId() + "";
						Global.userInfo.nickname = weiboname;
						Global.userInfo.sex = Integer.valueOf(sex);
						PreferenceUtil.saveUserPwdToShared(
								PhotoInfoActivityForSingle.this, "", weiboname,
								"", vo.getId() + "", vo.getU_token());
						PhotoInfoActivityForSingle.this.handerSinaLogin
								.sendEmptyMessageDelayed(1, 1000);
					}
					break;
				}
			}
		}
	}

	/**
	 * Field initialization runs on the thread that constructs the activity, so Looper.myLooper()
	 * gives the main looper and these cases run on the UI thread. Codes: 0 bad login, 1 new
	 * registration, 83 existing-account login.
	 */
	private final Handler handerSinaLogin = new Handler(Looper.myLooper()) {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
				}
				GlobalUtil.longToast(PhotoInfoActivityForSingle.this,
						"登录信息有误 请重新登录!");
				BussinessUtil.offUserInfo();
				break;
			case 1:
				// Cases 1 and 83 dismiss without a null check. They rely on the progress dialog
				// having been created by the auth callback before these messages arrive.
				mProgressDialog.dismiss();
				Intent regIntent = new Intent(PhotoInfoActivityForSingle.this,
						MyPhotoHomeActivity.class);
				regIntent.putExtra("userid", Global.userInfo.userid);

				regIntent.putExtra("nickname", Global.userInfo.nickname);
				regIntent.putExtra("isNewUserReg", true);
				Global.isNewUser = true;
				Global.isFromSinaWBReg = true;
				PhotoInfoActivityForSingle.this.finish();
				regIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				regIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				Global.newUserHelpStep = 2;
				startActivity(regIntent);
				// 注册成功 前往登录主页
				PhotoInfoActivityForSingle.this.finish();

				break;
			case 83:
				mProgressDialog.dismiss();
				// "0" means login succeeded. The stored account key is the email if present, else
				// the phone number, else null; history is saved only for the first two.
				if ("0".equals(vo.result)) {
					// 存在用户信息执行登录
					u_token = vo.u_token;
					Global.u_token = vo.u_token;

					// 登录成功 前往登录主页
					Intent intentLogin = new Intent(
							PhotoInfoActivityForSingle.this,
							com.pelrotix.apps.ui.activity.MyPhotoHomeActivity.class);
					intentLogin.putExtra("userid", vo.user.id);
					intentLogin.putExtra("nickname", vo.user.nickname);
					// 保存登录信息至sharedpreferenc
					if (!TextUtils.isEmpty(vo.user.email)) {
						BussinessUtil.saveUserPwdToShared(vo.user.email,
								vo.user.nickname, vo.user.password, vo.user.id,
								u_token);
						// 保存历史用户名信息
						BussinessUtil.saveUserHistoryAccountShared(vo.user.email);
					} else if (!TextUtils.isEmpty(vo.user.phone_num)) {
						BussinessUtil.saveUserPwdToShared(vo.user.phone_num,
								vo.user.nickname, vo.user.password, vo.user.id,
								u_token);
						// 保存历史用户名信息
						BussinessUtil
								.saveUserHistoryAccountShared(vo.user.phone_num);
					} else {
						BussinessUtil.saveUserPwdToShared(null,
								vo.user.nickname, null, vo.user.id, u_token);
					}
					// The user's config is requested before the home activity starts with
					// CLEAR_TOP, and this activity finishes right after.
					BussinessUtil.getUserConfigInfo(vo.user.id);
					intentLogin
							.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intentLogin);
					finish();
				} else {
					GlobalUtil.shortToast(PhotoInfoActivityForSingle.this,
							"用户名或密码错误!");
				}
			}
		}
	};
	/**
	 * Written by sinaLoginThread just before it sends message 83, and read only in that handler
	 * case.
	 */
	private LoginVO vo;

	/**
	 * A first back press finishes the activity; held-key repeats are ignored. Every key returns
	 * false, so the event is reported as unhandled.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 设置单击返回按钮时关闭当前界面
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			finish();
		}
		return false;
	}

	/**
	 * Resolves raw/<name> in package Global.PKG; "photo_a" becomes the lookup "PKG:raw/photo_a".
	 * getIdentifier returns 0 for an unknown name, which is mapped to -1, so callers get a single
	 * not-found value.
	 */
	private int getIdFromName(String name) {
		int indentify = getResources().getIdentifier(Global.PKG + ":raw/"
				+ name, null, null);
		if (indentify <= 0) {
			indentify = -1;
		}
		return indentify;
	}
}
