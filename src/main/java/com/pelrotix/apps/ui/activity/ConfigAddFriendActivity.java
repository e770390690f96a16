/*
 * Opens the "maybe friend" screen and offers ways back to ConfigActivity or to
 * MyPhotoHomeActivity. Profile values arrive as intent extras and are passed back unchanged to
 * ConfigActivity by both the back key and the previous button, except that "ih" is stripped from
 * the icon URL. friend_num is taken from the global user info rather than from the intent.
 * Returning finishes this screen before starting the next one.
 */
package com.pelrotix.apps.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

import com.pelrotix.apps.base.Global;
import com.pelrotix.apps.utils.LayoutParamUtils;

public class ConfigAddFriendActivity extends Activity {
	Button home_btn;
	Button pre;
	LinearLayout textview;
	LinearLayout maybeFriendBtn;
	LinearLayout maybeFriend;
	String user_intro;
	String user_icon;
	String nickname;
	String userid;
	String user_email;
	int sex;
	/**
	 * Both counts stay 0 when the intent carries no extras.
	 */
	int friend_num = 0;
	int mypic_num = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 无标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.config_addfriend_layout);
		if (getIntent().getExtras() != null) {
			user_intro = getIntent().getExtras().getString("intro");
			user_icon = getIntent().getExtras().getString("user_icon");
			nickname = getIntent().getExtras().getString("nickname");
			user_email = getIntent().getExtras().getString("user_email");
			userid = getIntent().getExtras().getString("userid");
			sex = getIntent().getExtras().getInt("sex");
			// Read from the global user info, not from the extras, unlike every other value here.
			friend_num = Global.userInfo.friendsnum;
			mypic_num = getIntent().getExtras().getInt("mypic_num");
		}
		drawlayout();
		// Must follow drawlayout, which is where maybeFriend is looked up.
		maybeFriend.setVisibility(View.VISIBLE);
	}

	// 点击按键后退键返回
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event is handled, so held-key repeats are ignored. The method
		// returns false for every key, including after handling back.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			Intent intent = new Intent(this, ConfigActivity.class);
			if (!TextUtils.isEmpty(user_icon)) {
				// replace removes every "ih" in the URL, wherever it occurs, so "a/ihb.jpg"
				// becomes "a/b.jpg". The result is written back to the field.
				user_icon = user_icon.replace("ih", "");
				intent.putExtra("user_icon", user_icon);
			}
			intent.putExtra("nickname", nickname);
			intent.putExtra("intro", user_intro);
			intent.putExtra("user_email", user_email);
			intent.putExtra("userid", userid);
			intent.putExtra("sex", sex);
			intent.putExtra("friend_num", friend_num);
			intent.putExtra("mypic_num", mypic_num);
			// This screen finishes first, then ConfigActivity starts with the collected extras.
			this.finish();
			startActivity(intent);
		}
		return false;
	}

	// 按钮布局
	public void drawlayout() {
		home_btn = (Button) findViewById(R.id.homeBtn);
		// The back and home buttons share one size, and the middle panel uses another, both taken
		// from LayoutParamUtils.
		home_btn.getLayoutParams().height = LayoutParamUtils.getBackBtnHeight();
		home_btn.getLayoutParams().width = LayoutParamUtils.getBackBtnWidth();
		home_btn.invalidate();
		textview = (LinearLayout) findViewById(R.id.self_config);
		textview.getLayoutParams().height = LayoutParamUtils
				.getMiddleBtnHeight();
		textview.getLayoutParams().width = LayoutParamUtils.getMiddleBtnWidth();
		textview.invalidate();// 重新绘制
		pre = (Button) findViewById(R.id.previousBtn);
		pre.getLayoutParams().height = LayoutParamUtils.getBackBtnHeight();
		pre.getLayoutParams().width = LayoutParamUtils.getBackBtnWidth();
		pre.invalidate();
		maybeFriendBtn = (LinearLayout) findViewById(R.id.maybefriendBtn);
		maybeFriend = (LinearLayout) findViewById(R.id.maybefriend);
		maybeFriendBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ConfigAddFriendActivity.this,
						MaybeFriendActivity.class);
				intent.putExtra("nickname", nickname);
				intent.putExtra("userid", userid);
				startActivity(intent);
			}
		});

		pre.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ConfigAddFriendActivity.this,
						ConfigActivity.class);
				if (!TextUtils.isEmpty(user_icon)) {
					// Same stripping as the back key. Because the field is overwritten, a second
					// strip finds no "ih" to remove.
					user_icon = user_icon.replace("ih", "");
					intent.putExtra("user_icon", user_icon);
				}
				intent.putExtra("nickname", nickname);
				intent.putExtra("intro", user_intro);
				intent.putExtra("user_email", user_email);
				intent.putExtra("userid", userid);
				intent.putExtra("sex", sex);
				intent.putExtra("friend_num", friend_num);
				intent.putExtra("mypic_num", mypic_num);
				ConfigAddFriendActivity.this.finish();
				startActivity(intent);
			}
		});

		home_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 点击进入首页面
				Intent intent = new Intent(ConfigAddFriendActivity.this,
						MyPhotoHomeActivity.class);
				intent.putExtra("userid", userid);
				// If the home activity is already in the task, the activities above it are cleared
				// instead of a new copy being stacked.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				ConfigAddFriendActivity.this.finish();
				startActivity(intent);
			}
		});
	}
}
