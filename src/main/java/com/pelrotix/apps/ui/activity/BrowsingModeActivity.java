/*
 * Lets the user switch the "merge photos" browsing setting and saves it to the server. The
 * checkbox starts from Global.switchvo.merge_photos, where 0 is off and any other value is on.
 * Each change sets state to 1 or 0 and starts a ChangeButtonThread, which posts the full switch
 * set with only merge_photos taken from state. The reply code reaches the handler on the main
 * thread. Only code 0 copies state into Global.switchvo and the user preferences, so the global
 * value lags the checkbox until the server accepts.
 */
package com.pelrotix.apps.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pelrotix.apps.base.Global;
import com.pelrotix.apps.bean.ResultVO;
import com.pelrotix.apps.bean.UserPermissionVO;
import com.pelrotix.apps.utils.BussinessUtil;
import com.pelrotix.apps.utils.GlobalUtil;
import com.pelrotix.apps.utils.HttpFormUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class BrowsingModeActivity extends Activity {
	private CheckBox browsing_mode_btn = null;
	/**
	 * Written by the checkbox listener and read later by the worker thread and the handler, at the
	 * moment each of them runs rather than when the toggle happened.
	 */
	private int state;
	private Button pre = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.browsing_mode_layout);
		// 初始化
		browsing_mode_btn = (CheckBox) findViewById(R.id.browsing_mode_btn);
		// 读取开关状态智能合并
		state = Global.switchvo.merge_photos;
		// Sets the initial state before the listener is attached below, so opening the screen does
		// not send a save request.
		if (state == 0) {
			browsing_mode_btn.setChecked(false);
		} else {
			browsing_mode_btn.setChecked(true);
		}
		((TextView) findViewById(R.id.title)).setText("浏览方式");
		pre = (Button) findViewById(R.id.previousBtn);
		pre.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BrowsingModeActivity.this.finish();
			}
		});
		// 给checkbox添加setOnCheckedChangeListener用来监听开关的拖动事件
		browsing_mode_btn
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							state = 1;
						} else {
							state = 0;
						}
						ChangeButtonThread cbt = new ChangeButtonThread();
						cbt.start();
					}
				});

	}

	class ChangeButtonThread extends Thread {
		@Override
		public void run() {
			Gson gson = new Gson();
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			UserPermissionVO userPermissionvo = new UserPermissionVO();
			// The record id is fixed at 1, and the user id string must parse as an int.
			userPermissionvo.id = 1;
			userPermissionvo.userid = Integer.parseInt(Global.userInfo.id);
			userPermissionvo.receive_participatein_message = Global.switchvo.receive_participatein_message;
			userPermissionvo.sound_vibrating = Global.switchvo.sound_vibrating;
			userPermissionvo.photo_review = Global.switchvo.photo_review;
			userPermissionvo.friend_apply = Global.switchvo.friend_apply;
			userPermissionvo.recieve_same_city = Global.switchvo.recieve_same_city;
			userPermissionvo.upload_phone = Global.switchvo.upload_phone;
			userPermissionvo.merge_common_photos = Global.switchvo.merge_common_photos;
			// Every other switch is copied unchanged from Global.switchvo, so the request differs
			// from the stored set only in merge_photos.
			userPermissionvo.merge_photos = state;
			String json = gson.toJson(userPermissionvo);
			params.add(new BasicNameValuePair("switchInfo", json));
			String jsons = HttpFormUtil.postUrl("updateSwitch", params, "get");
			// If the reply is missing or unparseable, the exception is caught and handled as a
			// failure.
			try {
				ResultVO resultvo = gson.fromJson(jsons, ResultVO.class);
				int result = Integer.parseInt(resultvo.getResult());
				// The server's result code becomes the message's what. Only 0 and 1 are handled,
				// so any other code produces no toast and changes nothing.
				handler.sendEmptyMessage(result);
			} catch (Exception e) {
				// A null reply, unparseable JSON, or a non-numeric result all end up here and are
				// reported as failure code 1.
				handler.sendEmptyMessage(1);
			}
		}
	}

	/**
	 * super.handleMessage only returns from MyHandler's own method when the activity is gone. It
	 * does not stop the switch below from running.
	 */
	Handler handler = new MyHandler(this) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				Global.switchvo.merge_photos = state;
				BussinessUtil.setUserSharePreferences("merge_photos", state);
				GlobalUtil.shortToast(BrowsingModeActivity.this, "保存成功!");
				break;
			case 1:
				GlobalUtil.shortToast(BrowsingModeActivity.this, "保存失败!");
				break;
			}
		}
	};

	private class MyHandler extends Handler {
		/**
		 * Holds the activity weakly so that queued messages do not keep a finished activity
		 * reachable.
		 */
		private final WeakReference<Activity> mActivity;
		public MyHandler(Activity activity) {
			mActivity = new WeakReference<Activity>(activity);
		}
		@Override
		public void handleMessage(Message msg) {
			Activity activity = mActivity.get();
			if (activity == null)
				return;
		}
	}
}
