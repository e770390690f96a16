/*
 * Shows the recieve_same_city and upload_phone switches as check boxes and opens the sort screen
 * with the friend list. onCreate takes a UserListVo from the intent and keeps at most thirty
 * users. initLayout then sets each box from Global.switchvo before attaching its listener. Each
 * toggle stores 0 or 1 in a field and starts ChangeButtonThread, whose reply code goes to the
 * handler; only code 0 copies the fields into Global.switchvo and the user preferences.
 */
package com.pelrotix.apps.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.pelrotix.apps.base.Global;
import com.pelrotix.apps.bean.ResultVO;
import com.pelrotix.apps.bean.UserListVo;
import com.pelrotix.apps.bean.UserPermissionVO;
import com.pelrotix.apps.utils.BussinessUtil;
import com.pelrotix.apps.utils.GlobalUtil;
import com.pelrotix.apps.utils.HttpFormUtil;
import com.pelrotix.apps.utils.LogUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 常用密友设置
 *
 */
public class OfenFriendsConfigActivity extends Activity {
	
	private CheckBox sameCity ,takePhoto;
	
	/**
	 * Pending switch values, 1 for checked and 0 for unchecked: the thread sends them, and the
	 * handler commits them on success.
	 */
	private int sameCityState = 0 ;
	private int takePhotoState = 0 ;
	private UserListVo info =new  UserListVo();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ofenfriends_config_layout);
		if (getIntent() !=  null && getIntent().getExtras() !=  null) {
			info = (UserListVo) getIntent().getExtras().get("info");
			
			
			// Removes from the end down to index 30 so earlier indices never shift; with 35 users,
			// indices 34 to 30 are removed and 30 remain.
			if(info !=  null && info.users !=  null && info.users.size() > 30){
				LogUtil.print("总的的密友数:" + info.users.size());
				// 只保留前30个密友
				for (int i = info.users.size() - 1; i >= 30; i--) {
					info.users.remove(i);
				}
				LogUtil.print("删除后的密友数:" + info.users.size());
			}
				
				
		}
		initLayout();
	}

	private void initLayout() {
		Button backBtn = (Button) findViewById(R.id.backBtn);
		backBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
		RelativeLayout sortOfenFriends =(RelativeLayout) findViewById(R.id.sortOfenFriends);
		sortOfenFriends.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent =new Intent(OfenFriendsConfigActivity.this,OfenFriendsSortActivity.class);
				intent.putExtra("friendslist", info);
				startActivity(intent);
			}
		});
		
		// Any nonzero stored value counts as checked. The boxes are set before their listeners are
		// attached, so these setChecked calls send no request.
		sameCity =(CheckBox) findViewById(R.id.sameCityChk);
		takePhoto = (CheckBox) findViewById(R.id.takePhotoChk);
		
		//初始化两个CheckBox的选择状态
		if(Global.switchvo.recieve_same_city == 0){
			sameCityState = 0 ;
			sameCity.setChecked(false);
		}else{
			sameCityState = 1 ;
			sameCity.setChecked(true);
		}
		
		if(Global.switchvo.upload_phone == 0){
			takePhotoState = 0 ;
			takePhoto.setChecked(false);
		}else{
			takePhotoState = 1 ;
			takePhoto.setChecked(true);
		}
		
		// Either toggle sends both switches, so each request also carries the other box's pending
		// value.
		sameCity.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					sameCityState = 1 ;
				}else{
					sameCityState = 0 ;
				}
				
				new ChangeButtonThread().start();;
			}
		});
		
		
		
		takePhoto.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					takePhotoState = 1 ;
				}else{
					takePhotoState = 0 ;
				}
				new ChangeButtonThread().start();;
			}
		});
		
	}
	
	/**
	 * Copies every switch from Global.switchvo, then overwrites upload_phone and recieve_same_city
	 * with the pending fields, so the server gets the full set with only these two changed.
	 */
	class ChangeButtonThread extends Thread{
		@Override
		public void run() {
				Gson gson = new Gson();
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				UserPermissionVO userPermissionvo = new UserPermissionVO();
				userPermissionvo.id = 1;
				userPermissionvo.userid = Integer.parseInt(Global.userInfo.id);
				userPermissionvo.receive_participatein_message = Global.switchvo.receive_participatein_message;
				userPermissionvo.sound_vibrating = Global.switchvo.sound_vibrating;
				userPermissionvo.photo_review = Global.switchvo.photo_review;
				userPermissionvo.friend_apply = Global.switchvo.friend_apply;
				userPermissionvo.recieve_same_city = Global.switchvo.recieve_same_city;
				userPermissionvo.upload_phone = Global.switchvo.upload_phone;
				userPermissionvo.merge_common_photos = Global.switchvo.merge_common_photos;
				userPermissionvo.merge_photos = Global.switchvo.merge_photos;
				userPermissionvo.upload_phone = takePhotoState;
				userPermissionvo.recieve_same_city = sameCityState;
				
				//手机相册备份，同城模式
				String json = gson.toJson(userPermissionvo);
				params.add(new BasicNameValuePair("switchInfo", json));
				// A non-empty result is parsed to an int and used as the message code; a missing
				// result sends 1. Malformed JSON or a non-numeric result is caught and sends
				// nothing.
				String jsons = HttpFormUtil.postUrl("updateSwitch", params, "get");
				try {
					ResultVO resultvo = gson.fromJson(jsons, ResultVO.class);
					if (resultvo != null && !TextUtils.isEmpty(resultvo.getResult())) {
						int result = Integer.parseInt(resultvo.getResult());
						handler.sendEmptyMessage(result);
					} else {
						handler.sendEmptyMessage(1);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
		}
	}
	
	/**
	 * Built on the main thread while the activity is constructed, so the worker's messages are
	 * handled there. Code 0 commits the fields' values as they are when the message is handled;
	 * code 1 shows a failure toast and leaves Global.switchvo unchanged; other codes are ignored.
	 */
	Handler handler = new MyHandler(this) {
		public void handleMessage(final android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				Global.switchvo.upload_phone = takePhotoState;
				Global.switchvo.recieve_same_city = sameCityState;
				BussinessUtil.setUserSharePreferences("upload_phone", takePhotoState);
				BussinessUtil.setUserSharePreferences("recieve_same_city", sameCityState);
				GlobalUtil.shortToast(OfenFriendsConfigActivity.this, "保存成功!");
				break;
			case 1:
				GlobalUtil.shortToast(OfenFriendsConfigActivity.this, "保存失败!");
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Keeps only a weak reference to the activity; its handleMessage just returns when that
	 * activity is gone.
	 */
	private class MyHandler extends Handler {
		private final WeakReference<Activity> mActivity;

		public MyHandler(Activity activity) {
			mActivity = new WeakReference<Activity>(activity);
		}

		public void handleMessage(android.os.Message msg) {
			if (mActivity.get() == null) {
				return;
			}
		}
	};
	
}
