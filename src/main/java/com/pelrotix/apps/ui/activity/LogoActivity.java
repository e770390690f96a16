/*
 * Start screen that decides where the app goes at launch and also runs Weibo sign-in. On a normal
 * start, onCreate reads the saved login from the "logininfo" preferences, fetches a missing token,
 * and asks the server for the latest version; the version reply or a 5-second timer then posts
 * message 98, and the handler runs login(). login() may show an update dialog, whose download runs
 * down_file on a worker thread and reports progress through handlerpro before opening the
 * installer; otherwise it opens the guide, the home screen or the demo screen, and re-checks the
 * saved account in the background. For Weibo, AuthDialogListener gathers the OAuth values and
 * profile, then sinaLoginThread logs in or registers on the server and posts 83 or 1 back to the
 * handler.
 */
package com.pelrotix.apps.ui.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.pelrotix.apps.base.Constants;
import com.pelrotix.apps.base.Global;
import com.pelrotix.apps.base.LvPhotoApplication;
import com.pelrotix.apps.base.UpLoadService;
import com.pelrotix.apps.bean.AppVersionVO;
import com.pelrotix.apps.bean.GetUTokenByUseridVO;
import com.pelrotix.apps.bean.HomePageVO;
import com.pelrotix.apps.bean.LoginVO;
import com.pelrotix.apps.bean.NewUserRegVO;
import com.pelrotix.apps.bean.ResultVO;
import com.pelrotix.apps.bean.SinaUserVO;
import com.pelrotix.apps.bean.VersionPageVO;
import com.pelrotix.apps.provider.TimeLineHomeDB;
import com.pelrotix.apps.provider.VersionDB;
import com.pelrotix.apps.utils.BussinessUtil;
import com.pelrotix.apps.utils.DeviceUtil;
import com.pelrotix.apps.utils.FileUtil;
import com.pelrotix.apps.utils.GlobalUtil;
import com.pelrotix.apps.utils.HttpFormUtil;
import com.pelrotix.apps.utils.LayoutParamUtils;
import com.pelrotix.apps.utils.LogUtil;
import com.pelrotix.apps.utils.MD5;
import com.pelrotix.apps.utils.NetworkUtil;
import com.pelrotix.apps.utils.PreferenceUtil;
import com.pelrotix.apps.utils.UmengChannelUtil;
import com.pelrotix.apps.utils.WebImageBuilder;
import com.umeng.analytics.MobclickAgent;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.api.UsersAPI;
import com.weibo.sdk.android.net.RequestListener;
import com.weibo.sdk.android.sso.SsoHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class LogoActivity extends Activity {
	/**
	 * Folder the update package is written to as "mylv.apk"; it is only set on a normal start, not
	 * when the activity is reopened with isReturnLogo.
	 */
	private String apkDownloadBasePath;
	private AsyncHttpClient asynchttpclient;
	/**
	 * Bytes written so far by down_file on the download thread, read by handlerpro to move the
	 * progress bar.
	 */
	private int downLoadFileSize;
	/**
	 * Token lifetime from the OAuth bundle, sent along in both the checkLogin and simplelogin
	 * requests.
	 */
	private String expires_in;
	/**
	 * Content-Length of the update package; handlerpro uses it as the progress bar maximum.
	 */
	private int fileSize;
	private Gson gson;
	private String iconUrl;
	private String intro;
	private FrameLayout logo_big_bg;
	private ImageView logo_image;
	private ProgressDialog mProgressDialog;
	/**
	 * When set, it receives the results passed to onActivityResult so single sign-on can finish.
	 */
	SsoHandler mSsoHandler;
	private Weibo mWeibo;
	/**
	 * Created empty in onCreate; checkTempThread matches temp file names against its photo list
	 * and user icon.
	 */
	private HomePageVO photoCacheVO;
	/**
	 * Profile fields taken from the Weibo users/show reply before sinaLoginThread starts; the
	 * register branch sends them to the server.
	 */
	private String sex;
	/**
	 * OAuth access token, written by AuthDialogListener.onComplete and read on the login thread.
	 */
	private String token;
	private UmengChannelUtil umengutil;
	private UsersAPI userapi;
	/**
	 * Written by sinaLoginThread just before it posts message 83, and read by the handler's case
	 * 83 on the handler thread.
	 */
	private LoginVO vo;
	private WebImageBuilder webImg;
	private String weiboname;

	private VersionPageVO versionpagevo = new VersionPageVO();
	private AppVersionVO ServerAppInfoVo = new AppVersionVO();
	private AppVersionVO LocalAppInfoVo = new AppVersionVO();
	/**
	 * apkpath is also read by setupVersion to build the installer Uri, so it must be set before
	 * message 2 arrives.
	 */
	private String apkurl = null;
	private String apkpath = null;

	/**
	 * Saved login values loaded by getAutoLoginInfo; a_account holds the email when there is one,
	 * otherwise the phone number.
	 */
	private String a_account = null;
	private String a_email = null;
	private String a_phone_num = null;
	private String a_nickname = null;
	private String compressPath = null;
	private String a_pwd = null;
	private String a_userid = null;
	private String u_token = null;

	/**
	 * Set by checkVersion when the server build is newer; login() then stops, and the update
	 * dialog's buttons decide what happens next.
	 */
	private boolean isUpdate = false;

	private String IMAGE_TEMP_DIR = null;

	private DisplayMetrics dm = null;

	/**
	 * Flags shared by the version reply and the timer: whichever runs second sees the other's flag
	 * and does not post message 98.
	 */
	private boolean isCheckServerVersion = false;
	private boolean isSkipCheckServersion = false;
	/**
	 * Delay in milliseconds before the timer posts message 98 without waiting for the version
	 * reply.
	 */
	private int checkVersionThreadTime = 5000;// 毫秒
	private LinearLayout sinaLoginLayout = null;

	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.logo_new_layout);

		// Sets up the Weibo SDK client with the app key and the OAuth redirect page.
		mWeibo = Weibo.getInstance("YOUR_WEIBO_APP_KEY",
				"https://api.weibo.com/oauth2/default.html");

		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		// LayoutParamUtils works out the sizes from this activity first, so the getters called
		// just below return values for this screen.
		LayoutParamUtils.getLogoBigBgParmas(this);
		logo_big_bg = (FrameLayout) findViewById(R.id.logo_big_bg);
		logo_big_bg.getLayoutParams().height = LayoutParamUtils
				.getLogoBigBgHeight();
		logo_big_bg.getLayoutParams().width = LayoutParamUtils
				.getLogoBigBgWidth();
		logo_big_bg.invalidate();
		logo_image = (ImageView) findViewById(R.id.logo_image);
		logo_image.getLayoutParams().height = LayoutParamUtils.getViewHeight(
				960);
		logo_image.getLayoutParams().width = LayoutParamUtils
				.getViewWidth(640);
		logo_image.invalidate();
		IMAGE_TEMP_DIR = ((LvPhotoApplication) getApplication())
				.getImage_temp_dir();
		sinaLoginLayout = (LinearLayout) findViewById(R.id.sinaLoginLayout);
		LayoutParamUtils.getLogoBtnBgParmas(this);
		umengutil = new UmengChannelUtil();

		// A 50-second timeout and a gzip Accept-Encoding header apply to every request sent
		// through this client.
		asynchttpclient = new AsyncHttpClient();
		asynchttpclient.setTimeout(50000);

		asynchttpclient.addHeader("Accept-Encoding", "gzip, deflate");
		webImg = new WebImageBuilder(this);
		gson = new Gson();
		photoCacheVO = new HomePageVO();

		compressPath = ((LvPhotoApplication) getApplication())
				.getCamera_photo_compress_path();

		// Case 0 of the handler reopens this activity with isReturnLogo after a failed account
		// check; that start skips the login and version work and goes straight to the demo screen.
		if (getIntent().getExtras() != null
				&& getIntent().getExtras().getBoolean("isReturnLogo")) {
			changeLogoImage();
		} else {
			apkDownloadBasePath = ((LvPhotoApplication) getApplication())
					.getApk_download_base_path();
			getAutoLoginInfo();
			// A token is requested only when a user id is saved but no token came with it.
			if (a_userid != null
					&& (u_token == null || "".equals(u_token)))
				asyncRequestToken();
			BussinessUtil.saveSrceenWidth(this);
			// The version request and the timer below race: the reply posts 98 unless the timer
			// already did, and the timer posts 98 only if no reply has arrived within 5000 ms.
			asyncRequestServerApp();

			Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					// The timer runs on its own thread, so it posts message 98 instead of calling
					// login() directly; login() then runs on the handler's looper.
					if (!isCheckServerVersion) {
						isSkipCheckServersion = true;
						handler.sendEmptyMessage(98);
					}
				}
			}, checkVersionThreadTime);
		}
	}

	/**
	 * Field initialisers run while the activity is built, so Looper.myLooper() is the looper of
	 * that thread. Codes: 98 runs login(), 0 rejects the saved account, 1 finishes a Weibo
	 * registration, 83 handles the Weibo login reply.
	 */
	private final Handler handler = new Handler(Looper.myLooper()) {
		public void handleMessage(final Message msg) {
			switch (msg.what) {
			// 用户id和昵称自动登陆
			case 98:
				login();
				break;

			// 弹出账号验证错误
			case 0:
				// Case 0 also comes from asyncRequestLogin, where no progress dialog was created,
				// hence the null check.
				if (mProgressDialog != null)
					mProgressDialog.dismiss();
				GlobalUtil.longToast(LogoActivity.this, "登录信息有误 请重新登录!");
				// Saved user data is cleared before the restart, so the reopened activity has
				// nothing to log in with and shows the demo screen.
				BussinessUtil.offUserInfo();
				Intent intent = new Intent(LogoActivity.this,
						LogoActivity.class);
				intent.putExtra("isReturnLogo", true);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				break;
			// 新用户注册
			case 1:
				// Case 1 is posted only by sinaLoginThread after a registration, and the progress
				// dialog for that sign-in was created in AuthDialogListener.
				mProgressDialog.dismiss();
				final Intent regIntent = new Intent(LogoActivity.this,
						MyPhotoHomeActivity.class);
				regIntent.putExtra("userid", Global.userInfo.userid);
				regIntent.putExtra("nickname", Global.userInfo.nickname);
				regIntent.putExtra("isNewUserReg", true);
				Global.isNewUser = true;
				Global.isFromSinaWBReg = true;
				finish();
				regIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				regIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				Global.newUserHelpStep = 2;
				startActivity(regIntent);
				break;

			// 微博账号登录结果
			case 83:
				mProgressDialog.dismiss();
				// Result "0" means the Weibo login succeeded. The saved account key is the email
				// when present, otherwise the phone number, otherwise none; for example a user
				// with both email and phone is stored under the email.
				if ("0".equals(vo.result)) {
					u_token = vo.u_token;
					Global.u_token = vo.u_token;
					Intent intentLogin = new Intent(LogoActivity.this,
							MyPhotoHomeActivity.class);
					intentLogin.putExtra("userid", vo.user.id);
					intentLogin.putExtra("nickname", vo.user.nickname);
					if (!TextUtils.isEmpty(vo.user.email)) {
						BussinessUtil.saveUserPwdToShared(vo.user.email,
								vo.user.nickname, vo.user.password, vo.user.id,
								u_token);
						BussinessUtil.saveUserHistoryAccountShared(vo.user.email);
					} else if (!TextUtils.isEmpty(vo.user.phone_num)) {
						BussinessUtil.saveUserPwdToShared(vo.user.phone_num,
								vo.user.nickname, vo.user.password, vo.user.id,
								u_token);
						BussinessUtil.saveUserHistoryAccountShared(vo.user.phone_num);
					} else {
						BussinessUtil.saveUserPwdToShared(null,
								vo.user.nickname, null, vo.user.id, u_token);
					}
					BussinessUtil.getUserConfigInfo(vo.user.id);
					intentLogin.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intentLogin);
				} else
					GlobalUtil.shortToast(LogoActivity.this, "用户名或密码错误!");
				break;
			default:

				break;
			}
			super.handleMessage(msg);
		}
	};

	public void login() {
		if (NetworkUtil.isNetworkAvailable(this))
			checkVersion();
		// With no network checkVersion is skipped, isUpdate stays false, and the app moves on with
		// whatever is stored locally.
		if (!isUpdate) {
			// The upload service is started before routing, whether the user goes to the demo or
			// the home screen.
			checkNoUploadFile();
			if (a_userid == null || "".equals(a_userid))
				changeLogoImage();
			else {
				// The guide opens when the installed versionCode is higher than the one stored
				// under updateHelpVersionCode (default 0). For example, with versionCode 12 and
				// nothing stored, 12 > 0 opens UpdateGuideActivity; once 12 is stored, the home
				// screen opens.
				final int updateHelpVersionCode = this.getSharedPreferences(
						"historyaccount", this.MODE_PRIVATE).getInt(
						"updateHelpVersionCode", 0);
				final int localVersionCode = Integer.valueOf(DeviceUtil
						.getLocalVersion(this).versionCode);
				final Intent intent = new Intent();
				LogUtil.print("localVersionCode:" + localVersionCode
						+ " updateHelpVersionCode:" + updateHelpVersionCode);
				try {
					Thread.sleep(500);
				} catch (final InterruptedException e1) {
					e1.printStackTrace();
				}
				if (localVersionCode > updateHelpVersionCode) {
					intent.setClass(this, UpdateGuideActivity.class);
				} else {
					intent.setClass(this, MyPhotoHomeActivity.class);
				}
				// The next screen opens at once, and the saved credentials are checked afterwards;
				// if the server rejects them, message 0 clears the user and reopens this screen.
				finish();
				startActivity(intent);
				asyncRequestLogin();
				// 初始化用户配置及登陆行为信息收集
				BussinessUtil.getUserConfigInfo(a_userid);
			}
		}
	}

	/**
	 * Calls "newmymainpage" synchronously with the user id and OS version, preloads the user's
	 * "ih" icon through webImg, and stores the raw JSON in TimeLineHomeDB under 1 and
	 * Global.userInfo.userid. Nothing is cached when the reply cannot be parsed.
	 */
	public void requestHomeCache() {
		List<HomePageVO> homelist = new ArrayList<HomePageVO>();
		HomePageVO homepage = new HomePageVO();
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("userid", a_userid));
		params.add(new BasicNameValuePair("phone_os_version", DeviceUtil
				.getSDKVserionName()));
		String json = HttpFormUtil.postUrl("newmymainpage", params, "get");

		homepage = (HomePageVO) gson.fromJson(json, HomePageVO.class);
		if (homepage != null && homepage.user != null)
			webImg.getBitmapFromUrl(homepage.user.getIcon("ih"));
		if (homepage != null) {
			// 写入用户时间线缓存
			TimeLineHomeDB db = new TimeLineHomeDB(this);
			db.insert(1, Global.userInfo.userid, json);
		}
	}

	/** 异步获取用户Token **/
	private void asyncRequestToken() {
		// Asks the "utoken" endpoint for a token for the saved user id; on success the token goes
		// to Global and to the "logininfo" preferences.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("t_userid", a_userid));
		params.add(new BasicNameValuePair("p_state", "android"));
		asynchttpclient.get(
				HttpFormUtil.getRequestGETUrl("utoken", params),
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String result) {
						LogUtil.print("asynchttpclient: utoken ---" + result);
						GetUTokenByUseridVO vo = new GetUTokenByUseridVO();
						Gson gson = new Gson();
						vo = gson.fromJson(result, GetUTokenByUseridVO.class);
						if (vo != null) {
							Global.u_token = vo.getU_token();
							SharedPreferences sharedPreferences = getSharedPreferences(
									"logininfo", MODE_PRIVATE);
							SharedPreferences.Editor editor = sharedPreferences.edit();
							editor.putString("u_token", vo.getU_token());
							// A stored password of 1 to 31 characters is replaced by its MD5 hex,
							// which is 32 characters long. For example "abc123" becomes a
							// 32-character digest, so on the next run the length test fails and it
							// is not hashed again.
							if (a_pwd != null && a_pwd.length() > 0
									&& a_pwd.length() < 32) {
								editor.putString("pwd", MD5.md5Hex(a_pwd));
							}
							editor.commit();
						}
					}
				});
	}

	private void asyncRequestServerApp() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		asynchttpclient.get(HttpFormUtil.getRequestGETUrl("version",
				params), new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String result) {
				LogUtil.print("asynchttpclient: version ---" + result);
				Gson gson = new Gson();
				try {
					// The flag is set before parsing, so the timer skips its own message 98 even
					// when the reply turns out to be unusable.
					isCheckServerVersion = true;

					// Any parse failure or missing version object is swallowed by the empty catch,
					// which leaves the fields already copied into ServerAppInfoVo as they were.
					versionpagevo = gson.fromJson(result, VersionPageVO.class);
					// The date is stored in seconds since the epoch: currentTimeMillis divided by
					// 1000.
					ServerAppInfoVo.setDate(String
							.valueOf(System.currentTimeMillis() / 1000));
					ServerAppInfoVo.setContent(versionpagevo.getVersion()
							.getContent());
					ServerAppInfoVo.setDescription(versionpagevo.getVersion()
							.getDescription());
					ServerAppInfoVo.setLength(versionpagevo.getVersion()
							.getLength());
					ServerAppInfoVo.setSize(versionpagevo.getVersion()
							.getSize());
					ServerAppInfoVo.setUrl(versionpagevo.getVersion().getUrl());
					ServerAppInfoVo.setVersionCode(versionpagevo.getVersion()
							.getVersionCode());
					ServerAppInfoVo.setVersionName(versionpagevo.getVersion()
							.getVersionName());
				} catch (Exception e) {
				}
				// The version record is written even after a failed parse; insert errors are
				// ignored, and the database is closed either way.
				VersionDB db = new VersionDB(LogoActivity.this);
				try {
					db.insert(ServerAppInfoVo);
				} catch (Exception e) {
				} finally {
					if (db != null)
						db.close();
				}
				if (!isSkipCheckServersion) {

					handler.sendEmptyMessage(98);
				}
			}
		});
	}

	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (mSsoHandler != null) {
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	/**
	 * Runs the blocking server calls for Weibo sign-in off the UI thread. The progress dialog's
	 * cancel listener sets cancelled, and it is checked after each request so a cancelled sign-in
	 * posts nothing.
	 */
	class sinaLoginThread extends Thread {
		volatile boolean cancelled = false;

		public void run() {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			Gson gson = new Gson();
			// uid is declared at the end of the class, defaults to "0" and is replaced by the
			// OAuth uid in AuthDialogListener.
			params.add(new BasicNameValuePair("weibo_id", uid));
			String result = HttpFormUtil.postUrl("weiboCheck",
					params, "get");
			if (cancelled) {
				return;
			}
			// A reply that Gson cannot turn into an object (null) closes the dialog and reports a
			// failed login.
			ResultVO mResultVO = gson.fromJson(result, ResultVO.class);
			if (mResultVO == null) {
				LogoActivity.this.runOnUiThread(new Runnable() {
					public void run() {
						if (mProgressDialog != null)
							mProgressDialog.dismiss();
						Toast.makeText(getApplicationContext(), "登录失败",
								Toast.LENGTH_SHORT).show();
					}
				});
				return;
			}
			// The weiboCheck state picks the branch: -1 failure, 0 an existing account to log in,
			// 1 a new account to register.
			switch (mResultVO.state) {
			// 失败
			case -1:
				LogoActivity.this.runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(getApplicationContext(), "登录失败",
								Toast.LENGTH_SHORT).show();
					}
				});
				break;
			// 登陆
			case 0:
				List<NameValuePair> params1 = new ArrayList<NameValuePair>();
				params1.add(new BasicNameValuePair("weibo_id", uid));
				params1.add(new BasicNameValuePair("token_key", token));
				params1.add(new BasicNameValuePair("expires_in", expires_in));
				// The login request also carries the app versionName, the device MAC address, the
				// SDK version and the p_state string resource.
				params1.add(new BasicNameValuePair("version", DeviceUtil
						.getLocalVersion(LogoActivity.this).versionName));
				params1.add(new BasicNameValuePair("mark", DeviceUtil
						.getLocalMacAddress(LogoActivity.this)));
				params1.add(new BasicNameValuePair("p_version", DeviceUtil
						.getSDKVserionName()));
				params1.add(new BasicNameValuePair("p_state",
						getString(R.string.p_state)));

				String json = HttpFormUtil
						.postUrl("checkLogin", params1, "get");
				if (cancelled) {
					return;
				}
				// An empty reply is treated like a rejected account: message 0 clears the saved
				// user and reopens this screen.
				if (TextUtils.isEmpty(json)) {
					handler.sendEmptyMessage(0);
				} else {
					vo = new LoginVO();
					vo = gson.fromJson(json, LoginVO.class);
					handler.sendEmptyMessage(83);
				}
				break;
			// 注册
			case 1:
				List<NameValuePair> params2 = new ArrayList<NameValuePair>();
				params2.add(new BasicNameValuePair("weibo_id", uid));
				params2.add(new BasicNameValuePair("token_key", token));
				params2.add(new BasicNameValuePair("expires_in", expires_in));
				params2.add(new BasicNameValuePair("sex", sex));
				params2.add(new BasicNameValuePair("iconUrl", iconUrl));
				params2.add(new BasicNameValuePair("intro", intro));
				params2.add(new BasicNameValuePair("weiboname", weiboname));
				String jsons = HttpFormUtil.postUrl("simplelogin",
						params2, "get");
				if (cancelled) {
					return;
				}
				// This NewUserRegVO is a local value, separate from the LoginVO field that case 83
				// reads.
				NewUserRegVO vo = gson.fromJson(jsons, NewUserRegVO.class);
				// Only a positive id counts as a successful registration; the new user is stored
				// with an empty account and password plus the id and token.
				if (vo != null && vo.getId() > 0) {
					Global.u_token = vo.getU_token();
					Global.userInfo.birthday = "0";
					Global.userInfo.userid = String.valueOf(vo.getId());
					Global.userInfo.id = String.valueOf(vo.getId());
					Global.userInfo.nickname = weiboname;
					Global.userInfo.sex = Integer.valueOf(sex);
					PreferenceUtil.saveUserPwdToShared(LogoActivity.this, "",
							weiboname, "", String.valueOf(vo.getId()),
							vo.getU_token());
					// Message 1 is sent after a one-second delay instead of right away.
					handler.sendEmptyMessageDelayed(1, 1000);
				} else {
					LogoActivity.this.runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(LogoActivity.this,
									getString(R.string.network_error),
									Toast.LENGTH_SHORT).show();
						}
					});
				}
				break;
			default:
				break;
			}
		}
	}

	// 微博认证授权回调
	class AuthDialogListener implements WeiboAuthListener {

		@Override
		public void onComplete(final Bundle values) {
			// The local token is copied into the outer field because the name hides it here.
			String token = values.getString("access_token");
			expires_in = values.getString("expires_in");
			LogoActivity.this.token = token;
			uid = values.getString("uid");
			final Oauth2AccessToken accessToken = new Oauth2AccessToken(token,
					expires_in);
			// Nothing further happens for an invalid session, and no message is shown.
			if (accessToken.isSessionValid()) {
				try {
					// A missing WeiboAPI class only shows a toast; the flow still goes on to the
					// UsersAPI call.
					Class.forName("com.weibo.sdk.android.api.WeiboAPI");
				} catch (final ClassNotFoundException e) {
					Toast.makeText(LogoActivity.this,
							"com.weibo.sdk.android.api.WeiboAPI not found",
							Toast.LENGTH_LONG).show();
				}
				Toast.makeText(LogoActivity.this, "认证成功", Toast.LENGTH_SHORT)
						.show();
				userapi = new UsersAPI(accessToken);
				// Fetches the Weibo profile for this uid; the IO and error callbacks are empty, so
				// a failed lookup leaves the user on this screen with no message.
				userapi.show(Long.parseLong(uid), new RequestListener() {

					@Override
					public void onIOException(final IOException arg0) {

					}

					@Override
					public void onError(final WeiboException arg0) {

					}

					@Override
					public void onComplete(final String arg0) {
						Gson gson = new Gson();
						SinaUserVO mSinaUserVO = gson.fromJson(arg0,
								SinaUserVO.class);
						if (mSinaUserVO != null) {
							sex = mSinaUserVO.getGender();
							iconUrl = mSinaUserVO.getProfile_image_url();
							weiboname = mSinaUserVO.getScreen_name();
							intro = mSinaUserVO.getDescription();
							// The progress dialog is created through runOnUiThread while the
							// thread starts at once, so the request can begin before the dialog
							// exists.
							final sinaLoginThread loginThread = new sinaLoginThread();
							LogoActivity.this.runOnUiThread(new Runnable() {
								public void run() {
									mProgressDialog = new ProgressDialog(
											LogoActivity.this);
									mProgressDialog.setMessage("正在登录...");
									mProgressDialog.show();
									mProgressDialog
											.setOnCancelListener(new DialogInterface.OnCancelListener() {
												@Override
												public void onCancel(
														DialogInterface dialog) {
													// Cancelling the dialog only raises the thread's
													// flag; a request already in progress still
													// finishes, but its result is dropped.
													loginThread.cancelled = true;
												}
											});
								}
							});
							loginThread.start();
						}
					}
				});
			}
		}

		@Override
		public void onError(final WeiboDialogError e) {
			Toast.makeText(getApplicationContext(),
					"Auth error : " + e.getMessage(), Toast.LENGTH_LONG)
					.show();
		}

		@Override
		public void onCancel() {
			Toast.makeText(getApplicationContext(), "Auth cancel",
					Toast.LENGTH_LONG).show();
		}

		@Override
		public void onWeiboException(final WeiboException e) {
			Toast.makeText(getApplicationContext(),
					"Auth exception : " + e.getMessage(), Toast.LENGTH_LONG)
					.show();
		}

	}

	/**
	 * Missing keys come back as null. When both are saved, the email is read last and overrides
	 * the phone number as a_account.
	 */
	private void getAutoLoginInfo() {
		SharedPreferences sharedPreferences = getSharedPreferences("logininfo",
				MODE_PRIVATE);
		a_phone_num = sharedPreferences.getString("phone_num", null);
		a_email = sharedPreferences.getString("email", null);
		if (!TextUtils.isEmpty(a_phone_num))
			a_account = a_phone_num;
		if (!TextUtils.isEmpty(a_email))
			a_account = a_email;
		a_nickname = sharedPreferences.getString("nickname", null);
		a_pwd = sharedPreferences.getString("pwd", null);
		Global.userInfo.password = a_pwd;
		a_userid = sharedPreferences.getString("userid", null);
		u_token = sharedPreferences.getString("u_token", null);
		Global.u_token = u_token;
	}

	/**
	 * Trims IMAGE_TEMP_DIR once it holds more than Constants.TEMP_FILE_NUM files, looking at
	 * indexes 0 to length minus the limit inclusive. For example, with 10 files and a limit of 6,
	 * indexes 0 to 4 are examined.
	 */
	class checkTempThread extends Thread {
		public void run() {
			File imagetempdir = new File(IMAGE_TEMP_DIR);
			File[] files = imagetempdir.listFiles();
			if (files != null && files.length > 0
					&& files.length > Constants.TEMP_FILE_NUM) {
				for (int i = 0; i <= files.length - Constants.TEMP_FILE_NUM; i++) {
					if (photoCacheVO != null && photoCacheVO.photos != null) {
						for (int j = 0; j < photoCacheVO.photos.size(); j++) {
							if (files[i].getName().equals(
									photoCacheVO.photos.get(j).getName())) {
							} else {
								// With a photo list, each comparison with a non-matching photo
								// deletes the file when it is not the user icon and is at least 7
								// days old (604800 seconds); without a list the file is deleted
								// whatever its age.
								if (files[i].getName().equals(
										photoCacheVO.getUser().getIcon()))
									continue;
								if ((System.currentTimeMillis() - files[i]
										.lastModified()) / 1000 >= 3600 * 24 * 7)
									FileUtil.deleteFile(files[i]);
							}
						}
					} else {
						FileUtil.deleteFile(files[i]);
					}
				}
			}
			super.run();
		}
	}

	/** 异步验证账号密码或是token **/
	private void asyncRequestLogin() {
		// Runs only when both an account and a password are saved, so users saved with a token
		// only, such as Weibo users, are never re-checked here.
		if (!TextUtils.isEmpty(a_account) && !TextUtils.isEmpty(a_pwd)) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("account", a_account));
			params.add(new BasicNameValuePair("password", a_pwd));
			params.add(new BasicNameValuePair("p_state",
					getString(R.string.p_state)));
			params.add(new BasicNameValuePair("p_version", DeviceUtil
					.getSDKVserionName()));
			params.add(new BasicNameValuePair("mark", DeviceUtil
					.getLocalMacAddress(this)));

			LogUtil.print("p_version-" + DeviceUtil.getSDKVserionName());
			asynchttpclient.get(HttpFormUtil.getRequestGETUrl(
					"checkLogin", params),
					new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(String result) {
							LogUtil.print("asynchttpclient: checkLogin ---"
									+ result);
							Gson gson = new Gson();
							LoginVO vo = new LoginVO();
							try {
								vo = gson.fromJson(result, LoginVO.class);
							} catch (Exception e) {
								return;
							}
							// A reply that cannot be parsed is ignored; a parsed reply whose
							// result is not "0" posts message 0, which clears the user and reopens
							// this screen.
							if (vo != null && !"0".equals(vo.result))
								handler.post(new Runnable() {
									@Override
									public void run() {
										handler.sendEmptyMessage(0);
									}
								});
						}
					});
		}
	}

	public void checkVersion() {
		if (ServerAppInfoVo == null && ServerAppInfoVo.getVersionCode() == null)
			return;
		// Both version codes are compared as integers and must be non-empty. For example, server
		// "13" against local "12" shows the dialog; a non-numeric code throws inside the
		// condition, is caught below, and leaves isUpdate false so login() carries on.
		LocalAppInfoVo = DeviceUtil.getLocalVersion(this);
		try {
			TextView msgTxt = new TextView(this);

			if (!TextUtils.isEmpty(LocalAppInfoVo.getVersionCode())
					&& !TextUtils.isEmpty(ServerAppInfoVo.getVersionCode())
					&& Integer.valueOf(ServerAppInfoVo.getVersionCode()) > Integer
							.valueOf(LocalAppInfoVo.getVersionCode())) {
				isUpdate = true;
				StringBuffer update_message = new StringBuffer("	版本信息:"
						+ ServerAppInfoVo.versionName + "\n" + "	更新内容:" + "\n");

				// The server's content text is split on "-" with one piece per line; for example
				// "fix crash-new filter" becomes two lines.
				String[] contents = ServerAppInfoVo.content.split("-");
				for (int i = 0; i < contents.length; i++)
					update_message.append(contents[i] + "\n");

				update_message.append("\n\n	安装包大小: " + ServerAppInfoVo.size);

				msgTxt.setText(update_message);
				msgTxt.setMovementMethod(LinkMovementMethod.getInstance());

				new AlertDialog.Builder(this)
						.setTitle("更新")
						.setIcon(android.R.drawable.ic_menu_more)
						.setView(msgTxt)
						.setPositiveButton("立即更新",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										try {
											new Thread() {
												public void run() {
													try {
														// The download runs on a new thread because
														// down_file blocks; the URL is first adjusted for
														// the install channel by UmengChannelUtil.
														apkpath = apkDownloadBasePath
																+ "/" + "mylv"
																+ ".apk";
														// 保存文件到本地
														apkurl = ServerAppInfoVo
																.getUrl();
														String downloadurl = umengutil
																.getUmengChannelDownloadUrl(
																		apkurl,
																		LogoActivity.this
																				.getApplicationContext());
														down_file(downloadurl,
																apkpath);
													} catch (Exception e) {
														e.printStackTrace();
														LogoActivity.this.runOnUiThread(new Runnable() {
															public void run() {
																if (mProgressDialog != null)
																	mProgressDialog.dismiss();
																Toast.makeText(LogoActivity.this,
																		getString(R.string.network_error),
																		Toast.LENGTH_SHORT).show();
																// After a failed download, checkVersion runs again
																// so the update dialog comes back.
																checkVersion();
															}
														});
													}
												}
											}.start();
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										// Cancel repeats login()'s routing without the guide
										// check: the demo screen when no user id or nickname is
										// saved, otherwise the home screen followed by a
										// background account check.
										if (a_userid == null
												|| a_nickname == null
												|| "".equals(a_userid)) {
											changeLogoImage();
										} else {

											if (photoCacheVO == null)
												if (NetworkUtil
														.isNetworkAvailable(LogoActivity.this))
													requestHomeCache();

											Intent intent = new Intent(
													LogoActivity.this,
													MyPhotoHomeActivity.class);
											intent.putExtra("userid", a_userid);
											intent.putExtra("nickname",
													a_nickname);
											finish();
											startActivity(intent);
											asyncRequestLogin();
											try {
												Thread.sleep(1000);
											} catch (InterruptedException e) {
												e.printStackTrace();
											}
											// 应用启动收集用户们客户端配置信息
											BussinessUtil
													.getUserConfigInfo(a_userid);
										}
									}
								})
						// Only its two buttons go on from here: back or a tap outside would leave
						// the start screen with nothing to go on.
						.setCancelable(false).show();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void setupVersion() {
		// Opens the downloaded file at apkpath with the package-archive MIME type, which hands it
		// to the system installer.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(new File(apkpath)),
				"application/vnd.android.package-archive");
		startActivity(intent);
	}

	public void showQuitDialog() {
		/***** 添加退出程序询问提示框 ******/
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("你确定要离开吗？");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
				exitApp();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	public void exitApp() {
		// On SDK 8 and above the home screen is brought up and the process exits; older versions
		// use ActivityManager.restartPackage.
		if (Integer.valueOf(DeviceUtil.getSDKVersion()) >= 8) {
			Intent startMain = new Intent(Intent.ACTION_MAIN);
			startMain.addCategory(Intent.CATEGORY_HOME);
			startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(startMain);
			System.exit(0);
		} else {
			ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
			am.restartPackage(getPackageName());
		}
	}

	// 检查待上传文件
	private void checkNoUploadFile() {
		// Passes the compressed-photo folder to UpLoadService as "filesUrl" so it can look for
		// files still waiting to upload.
		final Intent autoUploadServices = new Intent(LogoActivity.this,
				UpLoadService.class);
		autoUploadServices.putExtra("filesUrl", compressPath);
		startService(autoUploadServices);
	}

	/**
	 * 键盘监听事件
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back-key event asks before quitting; repeats from a held key are ignored.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			showQuitDialog();
		}
		return false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reports resume and pause to the analytics agent so it can track sessions on this screen.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Runs on the download thread. The server must send a positive Content-Length, which becomes
	 * the bar maximum; otherwise it throws. Message 0 builds the dialog, each 1 KB read posts 1,
	 * and 2 after the end of the stream closes the dialog and starts the installer. For example, a
	 * 2,500,000-byte file takes 2,442 reads.
	 */
	public void down_file(String url, String path) throws IOException {
		// 下载函数
		URL myURL = new URL(url);
		URLConnection conn = myURL.openConnection();
		// Connect timeout of 10 × 60 × 1000 = 600,000 ms, that is ten minutes.
		conn.setConnectTimeout(10 * 60 * 1000);
		conn.connect();
		InputStream is = conn.getInputStream();
		fileSize = conn.getContentLength();// 根据响应获取文件大小
		if (fileSize <= 0) {
			throw new RuntimeException("无法获知文件大小 ");
		}
		if (is == null) {
			throw new RuntimeException("stream is null");
		}
		FileOutputStream fos = new FileOutputStream(path);
		// 把数据存入路径+文件名
		byte buf[] = new byte[1024];
		downLoadFileSize = 0;
		sendMsg(0);
		do {
			// 循环读取
			int numread = is.read(buf);
			if (numread == -1) {
				break;
			}

			fos.write(buf, 0, numread);
			downLoadFileSize += numread;
			// 更新进度条
			sendMsg(1);
		} while (true);
		sendMsg(2);
		try {
			is.close();
		} catch (Exception ex) {
			Log.e("tag", "error: " + ex.getMessage(), ex);
		}
	}

	public void changeLogoImage() {
		// Sets the Global demo flags before opening the demo home screen, then closes this
		// activity so back does not return here.
		Global.isShowDemoLogin = true;
		Global.showDemoLoginPage = 0;
		startActivity(new Intent(this,
				com.pelrotix.apps.ui.activity.demo.MyPhotoHomeActivity.class));
		finish();
	}

	private void sendMsg(int flag) {
		Message msg = new Message();
		msg.what = flag;
		handlerpro.sendMessage(msg);
	}

	/**
	 * Built while the activity is constructed, so its messages run on that thread, not on the
	 * download thread that sends them.
	 */
	private Handler handlerpro = new Handler() {
		public void handleMessage(Message msg) {
			// 判断当前线程是否被中断
			if (!Thread.currentThread().isInterrupted()) {
				switch (msg.what) {
				case 0:
					// The dialog cannot be cancelled, so the user cannot dismiss it while the
					// download is running.
					mProgressDialog = new ProgressDialog(LogoActivity.this);
					mProgressDialog.setMessage("正在更新,请稍等...");
					mProgressDialog.setCancelable(false);
					mProgressDialog.setTitle("拍秀提醒你");
					mProgressDialog
							.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
					mProgressDialog.setMax(fileSize);
					mProgressDialog.show();
					mProgressDialog.setProgress(downLoadFileSize);
					break;
				case 1:
					// downLoadFileSize is read when the message is handled, so it can be ahead of
					// the count at the time the message was sent.
					mProgressDialog.setProgress(downLoadFileSize);
					// 更新界面所用handler
					break;
				case 2:
					mProgressDialog.dismiss();// 隐藏进度条
					setupVersion();
					break;

				default:
					break;
				}
			}
			super.handleMessage(msg);
		}
	};
	/**
	 * Stays "0" until AuthDialogListener stores the OAuth uid, which sinaLoginThread then sends as
	 * weibo_id.
	 */
	private String uid = "0";
}
