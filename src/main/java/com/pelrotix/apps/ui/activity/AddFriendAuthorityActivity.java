/*
 * Edits two friend-adding switches, one for needing verification and one for refusing all
 * requests, which cannot both be on. Starting values come from Global.switchvo. Every change
 * writes the new value to the field, to Global.switchvo and to the user's shared preferences. It
 * then starts UserFriendSetThread, which sends both current values with the user id to
 * "userfriendset".
 */
package com.pelrotix.apps.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.pelrotix.apps.ui.activity.R;
import com.pelrotix.apps.base.Global;
import com.pelrotix.apps.utils.BussinessUtil;
import com.pelrotix.apps.utils.HttpFormUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/*
 * 好友-添加方式设置
 */
public class AddFriendAuthorityActivity extends Activity {
	//  * 是否验证好友:1需要验证-->0不需要验证
	//  * 是否不允许添加好友:1不允许-->0允许
	private int friend_validate, add_friend;// 是否验证好友,是否不允许添加好友
	private CheckBox addfriend_verification, notallow_addfriend_btn;//"需要验证","不允许添加好友"
	private String userid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addfriend_authority_layout);

		userid = Global.userInfo.id;

		friend_validate = Global.switchvo.FriendVerificationSwitch;
		add_friend = Global.switchvo.notAllowAddFriendSwitch;
		drawLayout();// 画屏
	}

	/** 画屏 */
	private void drawLayout() {
		((TextView) this.findViewById(R.id.title))
				.setText(R.string.addfriend_authority);
		// 返回按钮
		Button pre = (Button) this.findViewById(R.id.previousBtn);
		pre.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				AddFriendAuthorityActivity.this.finish();

			}
		});
		addfriend_verification = (CheckBox) this
				.findViewById(R.id.addfriend_verification);
		notallow_addfriend_btn = (CheckBox) this
				.findViewById(R.id.notallow_addfriend_btn);
		// The checked states are set before the listeners are attached, so this initial sync sends
		// no request.
		if (friend_validate == 1) {
			addfriend_verification.setChecked(true);
		} else {
			addfriend_verification.setChecked(false);
		}
		if (add_friend == 1) {
			notallow_addfriend_btn.setChecked(true);
		} else {
			notallow_addfriend_btn.setChecked(false);
		}

		addfriend_verification
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							friend_validate = 1;
							Global.switchvo.setFriendVerificationSwitch(1);
							BussinessUtil.setUserSharePreferences("add_friend_validate", 1);
							// Turning verification on clears "not allowed". setChecked(false)
							// fires the other box's listener, which writes 0 again and starts its
							// own thread, so one tap sends two requests. Starting from 0/1, for
							// example, both requests send friend_validate 1 and add_friend 0.
							if (notallow_addfriend_btn.isChecked()) {
								add_friend = 0;
								Global.switchvo.setNotAllowAddFriendSwitch(0);
								BussinessUtil.setUserSharePreferences("can_add_friend", 0);
								notallow_addfriend_btn.setChecked(false);
							}
							UserFriendSetThread thread = new UserFriendSetThread();
							thread.start();
						} else {
							friend_validate = 0;
							Global.switchvo.setFriendVerificationSwitch(0);
							BussinessUtil.setUserSharePreferences("add_friend_validate", 0);
							UserFriendSetThread thread = new UserFriendSetThread();
							thread.start();
						}
					}
				});
		notallow_addfriend_btn
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							add_friend = 1;
							Global.switchvo.setNotAllowAddFriendSwitch(1);
							BussinessUtil.setUserSharePreferences("can_add_friend", 1);
							// The same rule applies the other way: refusing requests clears
							// verification, and the nested listener call again starts a second
							// request with the same values.
							if (addfriend_verification.isChecked()) {
								friend_validate = 0;
								Global.switchvo.setFriendVerificationSwitch(0);
								BussinessUtil.setUserSharePreferences("add_friend_validate", 0);
								addfriend_verification.setChecked(false);
							}
							UserFriendSetThread thread = new UserFriendSetThread();
							thread.start();
						} else {
							add_friend = 0;
							Global.switchvo.setNotAllowAddFriendSwitch(0);
							BussinessUtil.setUserSharePreferences("can_add_friend", 0);
							UserFriendSetThread thread = new UserFriendSetThread();
							thread.start();
						}
					}
				});
	}

	/** 修改好友添加方式 */
	private class UserFriendSetThread extends Thread {
		@Override
		public void run() {
			// The values are read when the thread runs, not when it is created, so each request
			// carries the latest pair; the server reply is discarded.
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("userid", userid));
			params.add(new BasicNameValuePair("friend_validate",
					friend_validate + ""));
			params.add(new BasicNameValuePair("add_friend", add_friend + ""));

			HttpFormUtil.postUrl("userfriendset", params, "get");
		}
	}

}
