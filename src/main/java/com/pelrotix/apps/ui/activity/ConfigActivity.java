/*
 * Builds the settings screen for the signed-in user. onCreate copies profile and switch values
 * from Global and the launching intent into fields, and init sizes the row icons and wires each
 * row to another activity. A background thread fetches the avatar and hands it to the UI through a
 * Handler. Logging out runs through a chain of dialogs picked by whether an email or phone and a
 * password are set, and ends by clearing user info and opening the demo home screen. A one-time
 * prompt can turn on the contact switch on the server from a worker thread, whose success handler
 * updates Global and the stored preference.
 */
package com.pelrotix.apps.ui.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pelrotix.apps.base.Global;
import com.pelrotix.apps.bean.ResultVO;
import com.pelrotix.apps.bean.UserPermissionVO;
import com.pelrotix.apps.ui.view.CustomTextView;
import com.pelrotix.apps.utils.AdaptiveUtil;
import com.pelrotix.apps.utils.BussinessUtil;
import com.pelrotix.apps.utils.DeviceUtil;
import com.pelrotix.apps.utils.HttpFormUtil;
import com.pelrotix.apps.utils.LayoutParamUtils;
import com.pelrotix.apps.utils.WebImageBuilder;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ConfigActivity extends Activity {
	/**
	 * Message code that ImageDownThread sends to handle once iconImage holds a downloaded bitmap.
	 */
	private final static int IMAGEVIEW_SETBG = 0;
	LinearLayout return_login_btn, bagndingBtn;
	ImageView config_icon;
	CustomTextView txtview_name;
	LinearLayout return_rank_btn, foot_rank_btn, message_list_btn, return_idea_btn, week_rank_btn, to_browsing_mode_btn,
			play_mode_config;
	LinearLayout to_weibo_btn, to_authority_btn, about_pixshow_btn, help_pixshow_btn, message_config, huancun_btn,
			blackname_config;
	/**
	 * Filled in onCreate from Global.userInfo and intent extras, then read by click listeners and
	 * dialogs at click time; phoneNum is also refreshed in onResume.
	 */
	String user_icon, nickname, phoneNum, user_email, user_intro, userid;
	/**
	 * friend_num and mypic_num stay 0 when the activity starts without extras; the four switch
	 * ints are copied from Global.switchvo and sent back to the server by
	 * postChangeButtonStateInterface.
	 */
	int sex, friend_num = 0, mypic_num = 0, accredit_address_book, record_foot, receive_participatein_message,
			sound_vibrating;
	Button pre;
	LinearLayout to_change_user_icon_btn;
	String type = "ih"; // 头像文件名前缀
	StringBuffer iconurl = null;
	/**
	 * Written by ImageDownThread off the main thread and read by handle on the main thread.
	 */
	Bitmap iconImage;
	ResultVO resultvo;
	Gson gson;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.config_layout);
		AdaptiveUtil.getAdaptiveUtil(ConfigActivity.this);

		// Extras are only used for user_icon and mypic_num; the other values here come from
		// Global. Without extras, user_icon stays null, so no avatar download starts and the
		// listeners pass a null icon.
		if (getIntent().getExtras() != null) {
			user_intro = Global.userInfo.getIntro();
			user_icon = getIntent().getExtras().getString("user_icon");
			user_email = getIntent().getExtras().getString("user_email");
			userid = Global.userInfo.userid;
			sex = Global.userInfo.getSex();
			friend_num = Global.userInfo.friendsnum;
			mypic_num = getIntent().getExtras().getInt("mypic_num");
		}
		// Runs whether or not extras exist, so any user_email taken from the intent above is
		// replaced by the Global value.
		user_email = Global.userInfo.email;
		phoneNum = Global.userInfo.phone_num;
		gson = new Gson();
		nickname = Global.userInfo.nickname;
		// Copies the current switches so the server update can send them back unchanged alongside
		// the contact switch.
		accredit_address_book = Global.switchvo.contactSwitch;
		record_foot = Global.switchvo.footmarkSwitch;
		receive_participatein_message = Global.switchvo.receiveJoinMessageSwitch;
		sound_vibrating = Global.switchvo.sound_vibrating;

		// init only registers listeners that read fields at click time, so they see the prefixed
		// user_icon set just below.
		init();

		// 在文件名前插入前缀后下载头像
		if (user_icon != null) {
			iconurl = new StringBuffer(user_icon);
			// If the URL has no slash, lastIndexOf gives -1 and the index becomes 0, so the prefix
			// goes at the very start.
			user_icon = iconurl.insert(user_icon.lastIndexOf("/") + 1, type).toString();
			// The download runs off the main thread; the result reaches the screen only through
			// handle.
			new ImageDownThread().start();
		}

		// The binding prompt appears only for a returning user who has an email but no phone
		// number. It appears at most once, because the "firstToConfig" flag is committed as false
		// before the dialog is shown, even if the user then dismisses it.
		if (Global.isNewUser == false && TextUtils.isEmpty(phoneNum)) {
			if (!TextUtils.isEmpty(Global.userInfo.email)) {
				SharedPreferences sharedPreferences = getSharedPreferences("historyaccount", Context.MODE_PRIVATE);
				boolean firstToConfig = sharedPreferences.getBoolean("firstToConfig", true);
				if (firstToConfig) {
					sharedPreferences.edit().putBoolean("firstToConfig", false).commit();
					showDialog();
				}
			}
		}
	}

	// 开启通讯录授权开关并提交到服务器
	public void postChangeButtonStateInterface() {
		// Runs on postChangeButtonStateInterfaceThread because it makes a network call. It sends a
		// UserPermissionVO with the contact switch forced to 1 and the other switches taken from
		// the fields, serialized by Gson as JSON under "switchInfo". userid must hold a decimal
		// integer string for parseInt.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		UserPermissionVO userPermissionvo = new UserPermissionVO();
		userPermissionvo.id = 1;
		userPermissionvo.userid = Integer.parseInt(userid);
		userPermissionvo.record_foot = record_foot;
		userPermissionvo.accredit_address_book = 1; // 开通权限是1
		userPermissionvo.receive_participatein_message = receive_participatein_message;
		userPermissionvo.sound_vibrating = sound_vibrating;
		String json = gson.toJson(userPermissionvo);
		params.add(new BasicNameValuePair("switchInfo", json));
		try {
			// Message 0 is sent only if postUrl returns without throwing, so on failure Global and
			// the stored preference keep their old contact value.
			HttpFormUtil.postUrl("updateSwitch", params, "get");
			handlers.sendEmptyMessage(0);
		} catch (Exception e) {
		}
	}

	/**
	 * Worker thread that only calls postChangeButtonStateInterface, so the network request stays
	 * off the main thread.
	 */
	class postChangeButtonStateInterfaceThread extends Thread {

		@Override
		public void run() {
			postChangeButtonStateInterface();
		}

	}

	/**
	 * Created in a field initializer on the main thread, so handleMessage runs there. Message 0
	 * marks the contact switch as on, both in Global.switchvo and in the user preferences.
	 */
	Handler handlers = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Global.switchvo.contactSwitch = 1;
				BussinessUtil.setUserSharePreferences("contactSwitch", 1);
				break;
			default:
				break;
			}
		}

	};

	 /**
	  * The button labelled "no" is registered as the positive button and only cancels. "Yes"
	  * starts the contact-switch update and opens ModificationPhoneActivity with type 3, which
	  * keeps this screen open.
	  */
	 public void showDialog() {
	 AlertDialog.Builder builder = new AlertDialog.Builder(this);
	 builder.setTitle("绑定");
	 builder.setMessage("上传通讯录并绑定手机号可以快速帮您找到好友，并且可以使用手机号码登陆，更方便记忆，是否现在绑定？");
	 builder.setPositiveButton("否", new DialogInterface.OnClickListener() {
	 public void onClick(DialogInterface dialog, int whichButton) {
	 dialog.cancel();
	
	 }
	 });
	 builder.setNegativeButton("是", new DialogInterface.OnClickListener() {
	 public void onClick(DialogInterface dialog, int whichButton) {
	 // The update thread and the activity jump start together; the jump does not wait for the
	 // server reply.
	 new postChangeButtonStateInterfaceThread().start();
	 ConfigActivity.this.jumpToActivity(ModificationPhoneActivity.class,
	 3);
	
	 }
	 });
	 builder.create().show();// 显示对话框
	 }

	public void exitApp() {
		// On SDK 8 and above, it sends the user to the home screen and then ends the process.
		// Below that, it asks ActivityManager to restart this package instead.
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

	/**
	 * Copies the profile fields into extras and writes the prefixed user_icon back to
	 * Global.userInfo.icon. A nonzero i is passed as the "type" extra and this screen stays on the
	 * stack; i == 0 finishes this screen first. For example, ChangeUserActivity with 0 closes
	 * settings, while ModificationPhoneActivity with 3 keeps it.
	 */
	public void jumpToActivity(Class<?> cls, int i) {
		Intent intent = new Intent(this, cls);
		intent.putExtra("intro", user_intro);
		intent.putExtra("user_icon", user_icon);
		intent.putExtra("user_name", nickname);
		intent.putExtra("user_email", user_email);
		intent.putExtra("nickname", nickname);
		intent.putExtra("userid", userid);
		intent.putExtra("sex", sex);
		intent.putExtra("friend_num", friend_num);
		intent.putExtra("mypic_num", mypic_num);
		Global.userInfo.icon = user_icon;
		if (i != 0) {
			intent.putExtra("type", i);
		} else {
			finish();
		}
		startActivity(intent);
	}

	public void init() {
		// 各种按钮的位置高度宽度改变
		LinearLayout ranklinear = (LinearLayout) findViewById(R.id.ranklinear);
		// Every row icon below gets the same width and height from AdaptiveUtil; each id must
		// exist in config_layout, or getLayoutParams is called on null.
		ranklinear.getLayoutParams().width = AdaptiveUtil.ConfigActivityClass.getLineIconWidth(this);
		ranklinear.getLayoutParams().height = AdaptiveUtil.ConfigActivityClass.getLineIconHeight(this);
		ranklinear.invalidate();

		ImageView ico_set_message = (ImageView) findViewById(R.id.ico_set_message);
		ico_set_message.getLayoutParams().width = AdaptiveUtil.ConfigActivityClass.getLineIconWidth(this);
		ico_set_message.getLayoutParams().height = AdaptiveUtil.ConfigActivityClass.getLineIconHeight(this);
		ico_set_message.invalidate();

		ImageView ico_set_footprint_rank = (ImageView) findViewById(R.id.ico_set_footprint_rank);
		ico_set_footprint_rank.getLayoutParams().width = AdaptiveUtil.ConfigActivityClass.getLineIconWidth(this);
		ico_set_footprint_rank.getLayoutParams().height = AdaptiveUtil.ConfigActivityClass.getLineIconHeight(this);
		ico_set_footprint_rank.invalidate();

		ImageView ico_set_week_rank = (ImageView) findViewById(R.id.ico_set_week_rank);
		ico_set_week_rank.getLayoutParams().width = AdaptiveUtil.ConfigActivityClass.getLineIconWidth(this);
		ico_set_week_rank.getLayoutParams().height = AdaptiveUtil.ConfigActivityClass.getLineIconHeight(this);
		ico_set_week_rank.invalidate();

		ImageView ico_set_comment_rank = (ImageView) findViewById(R.id.ico_set_comment_rank);
		ico_set_comment_rank.getLayoutParams().width = AdaptiveUtil.ConfigActivityClass.getLineIconWidth(this);
		ico_set_comment_rank.getLayoutParams().height = AdaptiveUtil.ConfigActivityClass.getLineIconHeight(this);
		ico_set_comment_rank.invalidate();

		LinearLayout tongyonglinear = (LinearLayout) findViewById(R.id.tongyonglinear);
		tongyonglinear.getLayoutParams().width = AdaptiveUtil.ConfigActivityClass.getLineIconWidth(this);
		tongyonglinear.getLayoutParams().height = AdaptiveUtil.ConfigActivityClass.getLineIconHeight(this);
		tongyonglinear.invalidate();

		ImageView ico_set_toauthority = (ImageView) findViewById(R.id.ico_set_toauthority);
		ico_set_toauthority.getLayoutParams().width = AdaptiveUtil.ConfigActivityClass.getLineIconWidth(this);
		ico_set_toauthority.getLayoutParams().height = AdaptiveUtil.ConfigActivityClass.getLineIconHeight(this);
		ico_set_toauthority.invalidate();

		ImageView ico_set_toweibo = (ImageView) findViewById(R.id.ico_set_toweibo);
		ico_set_toweibo.getLayoutParams().width = AdaptiveUtil.ConfigActivityClass.getLineIconWidth(this);
		ico_set_toweibo.getLayoutParams().height = AdaptiveUtil.ConfigActivityClass.getLineIconHeight(this);
		ico_set_toweibo.invalidate();

		ImageView ico_set_alert_set = (ImageView) findViewById(R.id.ico_set_alert_set);
		ico_set_alert_set.getLayoutParams().width = AdaptiveUtil.ConfigActivityClass.getLineIconWidth(this);
		ico_set_alert_set.getLayoutParams().height = AdaptiveUtil.ConfigActivityClass.getLineIconHeight(this);
		ico_set_alert_set.invalidate();

		// ico_set_blacklist
		ImageView ico_set_blacklist = (ImageView) findViewById(R.id.ico_set_blacklist);
		ico_set_blacklist.getLayoutParams().width = AdaptiveUtil.ConfigActivityClass.getLineIconWidth(this);
		ico_set_blacklist.getLayoutParams().height = AdaptiveUtil.ConfigActivityClass.getLineIconHeight(this);
		ico_set_blacklist.invalidate();

		ImageView ico_set_cache = (ImageView) findViewById(R.id.ico_set_cache);
		ico_set_cache.getLayoutParams().width = AdaptiveUtil.ConfigActivityClass.getLineIconWidth(this);
		ico_set_cache.getLayoutParams().height = AdaptiveUtil.ConfigActivityClass.getLineIconHeight(this);
		ico_set_cache.invalidate();

		ImageView ico_set_pixshow = (ImageView) findViewById(R.id.ico_set_pixshow);
		ico_set_pixshow.getLayoutParams().width = AdaptiveUtil.ConfigActivityClass.getLineIconWidth(this);
		ico_set_pixshow.getLayoutParams().height = AdaptiveUtil.ConfigActivityClass.getLineIconHeight(this);
		ico_set_pixshow.invalidate();

		ImageView ico_set_about_pixshow = (ImageView) findViewById(R.id.ico_set_about_pixshow);
		ico_set_about_pixshow.getLayoutParams().width = AdaptiveUtil.ConfigActivityClass.getLineIconWidth(this);
		ico_set_about_pixshow.getLayoutParams().height = AdaptiveUtil.ConfigActivityClass.getLineIconHeight(this);
		ico_set_about_pixshow.invalidate();

		ImageView ico_set_logout = (ImageView) findViewById(R.id.ico_set_logout);
		ico_set_logout.getLayoutParams().width = AdaptiveUtil.ConfigActivityClass.getLineIconWidth(this);
		ico_set_logout.getLayoutParams().height = AdaptiveUtil.ConfigActivityClass.getLineIconHeight(this);
		ico_set_logout.invalidate();

		ImageView ico_set_account = (ImageView) findViewById(R.id.ico_set_account);
		ico_set_account.getLayoutParams().width = AdaptiveUtil.ConfigActivityClass.getLineIconWidth(this);
		ico_set_account.getLayoutParams().height = AdaptiveUtil.ConfigActivityClass.getLineIconHeight(this);
		ico_set_account.invalidate();

		ImageView ico_set_help_pixshow = (ImageView) findViewById(R.id.ico_set_help_pixshow);
		ico_set_help_pixshow.getLayoutParams().width = AdaptiveUtil.ConfigActivityClass.getLineIconWidth(this);
		ico_set_help_pixshow.getLayoutParams().height = AdaptiveUtil.ConfigActivityClass.getLineIconHeight(this);
		ico_set_help_pixshow.invalidate();
		// play_mode
		ImageView play_mode = (ImageView) findViewById(R.id.play_mode);
		play_mode.getLayoutParams().width = AdaptiveUtil.ConfigActivityClass.getLineIconWidth(this);
		play_mode.getLayoutParams().height = AdaptiveUtil.ConfigActivityClass.getLineIconHeight(this);
		play_mode.invalidate();
		// ico_set_tobrowsing
		ImageView ico_set_tobrowsing = (ImageView) findViewById(R.id.ico_set_tobrowsing);
		ico_set_tobrowsing.getLayoutParams().width = AdaptiveUtil.ConfigActivityClass.getLineIconWidth(this);
		ico_set_tobrowsing.getLayoutParams().height = AdaptiveUtil.ConfigActivityClass.getLineIconHeight(this);
		ico_set_tobrowsing.invalidate();

		TextView titleTxt = (TextView) findViewById(R.id.title);
		titleTxt.setText("设置");
		pre = (Button) findViewById(R.id.previousBtn);

		bagndingBtn = (LinearLayout) findViewById(R.id.bangdingBtn);
		to_change_user_icon_btn = (LinearLayout) findViewById(R.id.to_change_user_icon_btn);

		config_icon = (ImageView) findViewById(R.id.config_icon);
		// The avatar uses its own icon size values, not the row icon size.
		config_icon.getLayoutParams().width = AdaptiveUtil.ConfigActivityClass.getIconImageWidth(this);
		config_icon.getLayoutParams().height = AdaptiveUtil.ConfigActivityClass.getIconImageHeight(this);
		config_icon.invalidate();

		final LinearLayout viewModeLayout = (LinearLayout) findViewById(R.id.viewModeLayout);
		// Browsing mode shows only from 50 friends up: 49 hides the row, 50 shows it. The check
		// reads Global directly, not friend_num.
		if (Global.userInfo.friendsnum >= 50) { // 好友达到50个时显示浏览模式功能
			viewModeLayout.setVisibility(View.VISIBLE);
		} else {
			viewModeLayout.setVisibility(View.GONE);
		}

		// Returns to MyPhotoHomeActivity with CLEAR_TOP; unlike the back key in onKeyDown, it
		// sends no userid.
		pre.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ConfigActivity.this, MyPhotoHomeActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				finish();
				startActivity(intent);
			}
		});
		to_change_user_icon_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ConfigActivity.this.jumpToActivity(ChangeUserActivity.class, 0);

			}
		});

		txtview_name = (CustomTextView) findViewById(R.id.txtview_nickname);
		return_login_btn = (LinearLayout) findViewById(R.id.return_login_btn);
		return_login_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Three logout paths: with no email and no phone, the user is offered binding
				// first; with a non-empty password, a plain confirmation; otherwise the user is
				// asked to set a password before leaving.
				if (TextUtils.isEmpty(user_email) && TextUtils.isEmpty(phoneNum)) {
					// 说明使用未绑定账户登陆
					showAlterDialog();
				} else {
					// True only when the password is neither null nor empty.
					if (!"".equals(Global.userInfo.password) && Global.userInfo.password != null) {// 如果设置了密码
						showQuitDialog();
					} else {
						showQuitDialogs();
					}
				}
			}
		});

		txtview_name.setText(nickname);
		txtview_name.reSet();
		// The bind row shows only when email, phone and weibo_id are all empty; any one of them
		// hides it.
		if (TextUtils.isEmpty(user_email) && TextUtils.isEmpty(phoneNum)) {
			if (TextUtils.isEmpty(Global.userInfo.weibo_id)) {
				bagndingBtn.setVisibility(View.VISIBLE);
			} else {
				bagndingBtn.setVisibility(View.GONE);
			}
		} else {
			bagndingBtn.setVisibility(View.GONE);
		}
		bagndingBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ConfigActivity.this.jumpToActivity(BindingPhonePwdActivity.class, 0);
			}
		});
		return_idea_btn = (LinearLayout) findViewById(R.id.return_idea_btn);
		return_idea_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens ChatActivity with the prefixed avatar URL, or null if no icon extra was
				// given.
				Intent intent = new Intent(ConfigActivity.this, ChatActivity.class);
				intent.putExtra("user_icon", user_icon);
				startActivity(intent);
			}
		});

		message_list_btn = (LinearLayout) findViewById(R.id.message_list_btn);

		return_rank_btn = (LinearLayout) findViewById(R.id.return_rank_btn);
		foot_rank_btn = (LinearLayout) findViewById(R.id.foot_rank_btn);
		week_rank_btn = (LinearLayout) findViewById(R.id.week_rank_btn);

		to_browsing_mode_btn = (LinearLayout) findViewById(R.id.to_browsing_mode_btn);
		play_mode_config = (LinearLayout) findViewById(R.id.play_mode_config);

		play_mode_config.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(ConfigActivity.this, PlayerSettingActivity.class);
				startActivity(intent);
			}
		});

		message_list_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 跳转到消息列表界面
				Intent intent = new Intent(ConfigActivity.this, MessageListActivity.class);
				startActivity(intent);
			}
		});

		to_browsing_mode_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 跳转到浏览模式界面
				Intent intent = new Intent(ConfigActivity.this, BrowsingModeActivity.class);
				startActivity(intent);
			}
		});

		return_rank_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ConfigActivity.this, PhotoReviewRankActivity.class);
				intent.putExtra("userid", userid);
				intent.putExtra("nickname", nickname);
				startActivity(intent);
			}
		});

		foot_rank_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ConfigActivity.this, FootMarkRankActivity.class);
				intent.putExtra("userid", userid);
				intent.putExtra("nickname", nickname);
				startActivity(intent);
			}
		});
		week_rank_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ConfigActivity.this, WeekRankingActivity.class);
				intent.putExtra("userid", userid);
				intent.putExtra("nickname", nickname);
				startActivity(intent);
			}
		});
		to_weibo_btn = (LinearLayout) findViewById(R.id.to_weibo_btn);
		to_authority_btn = (LinearLayout) findViewById(R.id.to_authority_btn);
		about_pixshow_btn = (LinearLayout) findViewById(R.id.about_pixshow_btn);
		help_pixshow_btn = (LinearLayout) findViewById(R.id.help_pixshow_btn);
		message_config = (LinearLayout) findViewById(R.id.message_config);
		huancun_btn = (LinearLayout) findViewById(R.id.huancun_config);
		blackname_config = (LinearLayout) findViewById(R.id.blackname_config);

		help_pixshow_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ConfigActivity.this, HelpForPixshowActivity.class);
				startActivity(intent);
			}
		});

		blackname_config.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ConfigActivity.this, BlackListActivity.class);
				startActivity(intent);
			}
		});

		to_authority_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ConfigActivity.this, AddFriendAuthorityActivity.class);
				startActivity(intent);
			}
		});

		to_weibo_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ConfigActivity.this, SyncSettingsActivity.class);
				intent.putExtra("userid", userid);
				startActivity(intent);
			}
		});

		about_pixshow_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ConfigActivity.this, AboutActivity.class);
				intent.putExtra("userid", userid);
				intent.putExtra("nickname", nickname);
				startActivity(intent);
			}
		});

		// Passes the same extras as jumpToActivity but does not update Global.userInfo.icon, and
		// finishes this screen before opening the next one.
		message_config.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ConfigActivity.this, MessageConfigActivity.class);
				intent.putExtra("intro", user_intro);
				intent.putExtra("user_icon", user_icon);
				intent.putExtra("user_name", nickname);
				intent.putExtra("user_email", user_email);
				intent.putExtra("nickname", nickname);
				intent.putExtra("userid", userid);
				intent.putExtra("sex", sex);
				intent.putExtra("friend_num", friend_num);
				intent.putExtra("mypic_num", mypic_num);
				finish();
				startActivity(intent);
			}
		});

		huancun_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ConfigActivity.this, ClearCacheActivity.class);
				startActivity(intent);
			}
		});
	}

	// 如果按了返回键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Acts only on the first back press event (repeat count 0), so holding the key does not
		// launch the home screen repeatedly. The method returns false for every key.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			Intent intent = new Intent(ConfigActivity.this, MyPhotoHomeActivity.class);
			intent.putExtra("userid", userid);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			finish();
			startActivity(intent);
		}
		return false;
	}

	// 只有在用户没有设置密码的情况下跳转到这个方法
	public void showQuitDialogs() {
		// Shown when an email or phone exists but no password. Leaving is never offered; the only
		// action opens ConfigPwdActivity with userid and keeps this screen open.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("请设置您的登陆密码才可退出？");
		builder.setPositiveButton("取消退出", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
			}
		});
		builder.setNegativeButton("设置密码", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				Intent intent = new Intent(ConfigActivity.this, ConfigPwdActivity.class);
				intent.putExtra("userid", userid);
				startActivity(intent);
			}
		});
		builder.create().show();
	}

	// 已设置密码时确认退出登录
	public void showQuitDialog() {
		// Confirms logout for a user with a password. While Global.isUploadLocalPhoto is above 0,
		// only a notice is shown and the user stays signed in.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("你确定要离开吗？");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
				if (Global.isUploadLocalPhoto > 0) {
					showLocalPhotoIngAlert();
				} else {
					// The demo flags are set around finish(); finish only schedules closing, so
					// the startActivity call that follows still runs. NEW_TASK together with
					// CLEAR_TOP makes the demo home the target task's top.
					Global.showDemoLoginPage = 1;
					BussinessUtil.offUserInfo();
					finish();
					Global.isShowDemoLogin = true;
					Intent i = new Intent(ConfigActivity.this,
							com.pelrotix.apps.ui.activity.demo.MyPhotoHomeActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(i);
				}
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	public void showAlterDialog() {
		// Items come from R.array.configLeave, and the indexes must match its order: 0 asks for a
		// second confirmation, 1 opens binding, and 2 just closes.
		new AlertDialog.Builder(ConfigActivity.this).setTitle("为了防止您的照片丢失，请设置一个登陆账号")
				.setItems(R.array.configLeave, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0: // 不绑定直接离开
							showQuitDialogss();
							break;
						case 1: // 绑定帐号
							dialog.dismiss();
							finish();
							// Unlike the bind row's path through jumpToActivity, this path does
							// not write Global.userInfo.icon and sends no user_name extra.
							Intent intent = new Intent(ConfigActivity.this, BindingPhonePwdActivity.class);
							intent.putExtra("intro", user_intro);
							intent.putExtra("user_icon", user_icon);
							intent.putExtra("nickname", nickname);
							intent.putExtra("user_email", user_email);
							intent.putExtra("userid", userid);
							intent.putExtra("sex", sex);
							intent.putExtra("friend_num", friend_num);
							intent.putExtra("mypic_num", mypic_num);
							startActivity(intent);
							break;
						case 2:
							dialog.dismiss();
							break;
						default:
							break;
						}
					}
				}).show();
	}

	public void showQuitDialogss() {
		// Index 0 from R.array.configForceLeave logs out like showQuitDialog, but without the
		// pending-upload check and with only CLEAR_TOP set; index 1 closes.
		new AlertDialog.Builder(ConfigActivity.this).setTitle("您在未绑定帐号时退出会彻底丢失所有照片")
				.setItems(R.array.configForceLeave, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							BussinessUtil.offUserInfo();
							finish();
							Global.isShowDemoLogin = true;
							Global.showDemoLoginPage = 1;
							Intent i = new Intent(ConfigActivity.this,
									com.pelrotix.apps.ui.activity.demo.MyPhotoHomeActivity.class);
							i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(i);
							break;
						case 1:
							dialog.dismiss();
							break;
						default:
							break;
						}
					}
				}).show();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshing phoneNum here lets the logout and bind checks see a phone bound on another
		// screen; user_email is not refreshed.
		phoneNum = Global.userInfo.phone_num;
		// Paired with onPause so the analytics agent can time how long this screen is visible.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	public void showLocalPhotoIngAlert() {
		// The dialog is shown first and its content replaced afterwards, because AlertDialog
		// installs its own layout when it is first shown, which would overwrite an earlier
		// setContentView.
		LayoutInflater inflater = LayoutInflater.from(ConfigActivity.this);
		View alertView = inflater.inflate(R.layout.localphotoing_alert_layout, null);
		Button ok_btn = (Button) alertView.findViewById(R.id.okBtn);
		// LayoutParamUtils scales the 140 by 70 design size for the OK button to the current
		// screen.
		ok_btn.getLayoutParams().width = LayoutParamUtils.getViewWidth(140);
		ok_btn.getLayoutParams().height = LayoutParamUtils.getViewHeight(70);
		ok_btn.invalidate();
		final AlertDialog alertDialog = new AlertDialog.Builder(ConfigActivity.this).show();
		alertDialog.setContentView(alertView);
		ok_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
	}

	/**
	 * Created on the main thread, so setting the avatar background happens there, which view calls
	 * require.
	 */
	Handler handle = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// 更新UI
			switch (msg.what) {
			case IMAGEVIEW_SETBG:
				config_icon.setBackgroundDrawable(new BitmapDrawable(iconImage));
				break;
			default:
				break;
			}
		};
	};

	class ImageDownThread extends Thread {
		@Override
		public void run() {
			super.run();
			// Fetches the prefixed URL built in onCreate. A null bitmap sends no message, so a
			// failed download leaves config_icon with its layout default.
			WebImageBuilder webImg = new WebImageBuilder(ConfigActivity.this);
			iconImage = webImg.getBitmapFromUrl(user_icon);
			if (iconImage != null) {
				// 更新UI
				Message msg = Message.obtain();
				msg.what = IMAGEVIEW_SETBG;
				handle.sendMessage(msg);
			}
		}
	}
}
