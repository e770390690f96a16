/*
 * Shows a second settings sub-screen built from config_rank_layout: the back key and previous
 * button reopen ConfigActivity with the profile values it was given, and the home button clears
 * back to MyPhotoHomeActivity. onCreate reads the intent extras, then drawlayout sizes the home
 * button, middle block and previous button through LayoutParamUtils and attaches the listeners, so
 * the profile fields must be set before any of them can fire.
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

public class ConfigRankActivity extends Activity {
	LinearLayout textview;
	Button home_btn,pre;
	String user_intro,user_icon,nickname,user_email,userid;
	int friend_num =0,sex,mypic_num = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.config_rank_layout);
		// Here the nickname comes from the intent, and friend_num is copied from Global.userInfo
		// only when extras exist; without extras every value is null or 0.
		if(getIntent().getExtras()!=null){
			user_intro=getIntent().getExtras().getString("intro");
			user_icon=getIntent().getExtras().getString("user_icon");
			nickname = getIntent().getExtras().getString("nickname");
			user_email=getIntent().getExtras().getString("user_email");
			userid = getIntent().getExtras().getString("userid");
			sex = getIntent().getExtras().getInt("sex");
			friend_num = Global.userInfo.friendsnum;
			mypic_num = getIntent().getExtras().getInt("mypic_num");
		}
		drawlayout();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back-key event acts, so holding the key does not open ConfigActivity
		// repeatedly.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			Intent intent = new Intent(ConfigRankActivity.this,ConfigActivity.class);
			if(!TextUtils.isEmpty(user_icon)){
				// Every "ih" is removed and the field is overwritten; an empty or null icon sends
				// no user_icon extra.
				user_icon= user_icon.replace("ih", "");
				intent.putExtra("user_icon", user_icon);
			}
			intent.putExtra("nickname", nickname);
			intent.putExtra("intro", user_intro);
			intent.putExtra("user_email", user_email);
			intent.putExtra("userid",userid);
			intent.putExtra("sex", sex);
			intent.putExtra("friend_num", friend_num);
			intent.putExtra("mypic_num", mypic_num);
			// finish comes before startActivity so this screen is replaced rather than left below
			// ConfigActivity.
			finish();
			startActivity(intent);
		}
		// Every key, the handled back key included, returns false and is never marked as consumed.
		return false;
	}
	public void drawlayout(){
		home_btn=(Button)findViewById(R.id.homeBtn);
		home_btn.getLayoutParams().height = LayoutParamUtils.getBackBtnHeight();
		home_btn.getLayoutParams().width = LayoutParamUtils.getBackBtnWidth();
		home_btn.invalidate();
		textview=(LinearLayout)findViewById(R.id.self_config);
		textview.getLayoutParams().height = LayoutParamUtils.getMiddleBtnHeight();
		textview.getLayoutParams().width = LayoutParamUtils.getMiddleBtnWidth();
		textview.invalidate();
		pre = (Button)findViewById(R.id.previousBtn);
		pre.getLayoutParams().height = LayoutParamUtils.getBackBtnHeight();
		pre.getLayoutParams().width = LayoutParamUtils.getBackBtnWidth();
		pre.invalidate();
		pre.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ConfigRankActivity.this,ConfigActivity.class);
				if(!TextUtils.isEmpty(user_icon)){
					user_icon= user_icon.replace("ih", "");
					intent.putExtra("user_icon", user_icon);
				}
				intent.putExtra("nickname", nickname);
				intent.putExtra("intro", user_intro);
				intent.putExtra("user_email", user_email);
				intent.putExtra("userid",userid);
				intent.putExtra("sex", sex);
				intent.putExtra("friend_num", friend_num);
				intent.putExtra("mypic_num", mypic_num);
				finish();
				startActivity(intent);
			}
		});
		home_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ConfigRankActivity.this,MyPhotoHomeActivity.class);
				intent.putExtra("userid", userid);
				// FLAG_ACTIVITY_CLEAR_TOP reuses an existing MyPhotoHomeActivity in the task and
				// drops the screens above it.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				finish();
				startActivity(intent);
				
			}
		});

	}


}
