/*
 * Registers a new account by email. onCreate wires the buttons, and checkInfo validates the two
 * inputs and copies them into the email and pwd fields. A worker thread then posts those values to
 * "emailreg", while the main-thread handler shows and dismisses the progress dialog according to
 * message codes. The worker stores the parsed reply in the shared vo field before it sends 98, or
 * sends 0 when nothing parsed, so the handler reads vo only after that message. On result 0 the
 * account is saved to preferences and to Global, and the user is sent to MyPhotoHomeActivity.
 */
package com.pelrotix.apps.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.pelrotix.apps.base.Global;
import com.pelrotix.apps.bean.HomePageVO;
import com.pelrotix.apps.bean.RegByEmailVO;
import com.pelrotix.apps.provider.TimeLineHomeDB;
import com.pelrotix.apps.utils.BussinessUtil;
import com.pelrotix.apps.utils.DeviceUtil;
import com.pelrotix.apps.utils.GlobalUtil;
import com.pelrotix.apps.utils.HttpFormUtil;
import com.pelrotix.apps.utils.LayoutParamUtils;
import com.pelrotix.apps.utils.MD5;
import com.pelrotix.apps.utils.NetworkUtil;
import com.pelrotix.apps.utils.StringUtil;
import com.pelrotix.apps.utils.WebImageBuilder;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * user通过邮箱注册的界面
 * */
public class RegByEmailActivity extends Activity {
	/**
	 * checkInfo fills email and pwd, and the worker thread reads them later, so a request always
	 * sends the values from the last validation. userid and nickname come from the launching
	 * intent and stay null when it carries no extras.
	 */
	private String email = null,pwd = null,userid,nickname;
	private RegByEmailVO vo = null;
	private Button regByPhone,returnBtn,regBtn;
	private EditText emailEdit,pwdEdit;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		

	    // Both the window mode and the forced toggle aim to have the keyboard open as soon as the
	    // screen appears.
	    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        InputMethodManager imm=(InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(0, InputMethodManager.SHOW_FORCED);
        
		setContentView(R.layout.reg_email_layout);
		
		if(this.getIntent().getExtras() != null){
			userid = this.getIntent().getExtras().getString("userid");
			nickname = this.getIntent().getExtras().getString("nickname");
		}
		
		emailEdit = (EditText) findViewById(R.id.emailEdit);
		pwdEdit = (EditText) findViewById(R.id.pwdEdit);
		regByPhone = (Button) findViewById(R.id.regByPhone);
		// The button size is computed from 210 and 60 through LayoutParamUtils, and invalidate
		// then requests a redraw with the new params.
		regByPhone.getLayoutParams().width = LayoutParamUtils.getViewWidth(210);
		regByPhone.getLayoutParams().height = LayoutParamUtils.getViewHeight(60);
		regByPhone.invalidate();
		returnBtn = (Button) findViewById(R.id.returnBtn);
		
		regByPhone.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Switching to phone registration forwards the same userid and nickname. finish
				// removes this screen, so the two variants replace each other instead of stacking.
				Intent intent = new Intent(RegByEmailActivity.this,RegByPhoneActivity.class);
				intent.putExtra("userid", userid);
				intent.putExtra("nickname", nickname);
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				finish();
			}
		});
		
		
		returnBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Going back opens NewUserRegActivity with no extras and finishes this screen.
				Intent intent = new Intent(RegByEmailActivity.this,NewUserRegActivity.class);
				startActivity(intent);
				finish();
			}
		});
		
		regBtn = (Button) findViewById(R.id.regBtn);
		regBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// This runs only after validation passes. Message 94 shows the progress dialog on
				// the main thread, and then the worker starts the network request.
				if(checkInfo()){
					handler.sendEmptyMessage(94);
					new requestThead().start();
				}
			}
		});
	}

	/**
	 * Returns false with a toast when either field is empty, or when StringUtil.checkEmail rejects
	 * the address. The empty check runs first, so an empty email never reaches checkEmail. Every
	 * call overwrites email and pwd, whether or not the input is valid.
	 */
	public boolean checkInfo(){
		boolean isVaild = true;
		email = emailEdit.getText().toString();
		pwd = pwdEdit.getText().toString();
		
		if(TextUtils.isEmpty(email) || TextUtils.isEmpty(pwd)){
			GlobalUtil.shortToast(RegByEmailActivity.this, "信息输入不全!");
			return false;
		}
		
		if(!StringUtil.checkEmail(email)){
			GlobalUtil.shortToast(RegByEmailActivity.this, "邮箱输入错误!");
			return false;
		}
		
		return isVaild;
	}
	/**
	 * The handler is bound to the looper of the thread that constructs the activity, which is the
	 * main thread. Worker threads therefore hand results back through message codes: 0 is failure,
	 * 94 is start, 98 means the reply was parsed, and 77 and 76 drive the home cache step.
	 */
	private final  Handler handler = new Handler(Looper.myLooper()){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					dismissDialog(100);
					GlobalUtil.longToast(RegByEmailActivity.this, R.string.network_error);
					break;
				case 94 :
					showDialog(100);
					break;
				case 98 :
					dismissDialog(100);
						// requestThead set vo before it sent 98, so vo is non-null here. Codes
						// 2001 to 2004 each map to a toast, and an unknown code leaves the user on
						// this screen without feedback.
						switch (vo.result) {
						case 0:
							
							BussinessUtil.setUserSharePreferences("email", email);
							// The password is stored as its MD5 hex digest, which is the same
							// value sent in the registration request.
							BussinessUtil.setUserSharePreferences("pwd",MD5.md5Hex(pwd));
							BussinessUtil.setUserSharePreferences("nickname", nickname);
							// The server-issued id is saved as the userid in place of the intent
							// extra. u_token is kept both in preferences and in Global.
							BussinessUtil.setUserSharePreferences("userid", vo.id);
							BussinessUtil.setUserSharePreferences("u_token", vo.u_token);
							
							Global.userInfo.email = email;
							Global.userInfo.password = MD5.md5Hex(pwd);
							Global.userInfo.nickname = nickname;
							Global.userInfo.id = vo.id;
							Global.userInfo.userid=vo.id;
							Global.u_token = vo.u_token;
							
							Intent intent = new Intent(RegByEmailActivity.this,MyPhotoHomeActivity.class);
							intent.putExtra("userid", vo.id);
							intent.putExtra("nickname", nickname);
							
							Global.isNewUser = true;
							Global.newUserHelpStep = 1;
							
							// CLEAR_TOP removes any activities above an existing
							// MyPhotoHomeActivity instance. The new-user flags are set before the
							// launch.
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							finish();
							startActivity(intent);
							break;
						case 2001:
							GlobalUtil.shortToast(RegByEmailActivity.this, "内容填写错误!");
							break;
						case 2002:
							GlobalUtil.shortToast(RegByEmailActivity.this, "邮箱已被占用,请重新输入!");
							break;
						case 2003:
							GlobalUtil.shortToast(RegByEmailActivity.this, "注册失败!请重试!");
							break;
						case 2004:
							GlobalUtil.shortToast(RegByEmailActivity.this, "操作异常!");
							break;
						default:
							break;
						}

					break;
				case 77:
					// Runs the home-page cache fetch off the main thread. That thread always
					// answers with 76.
					new requestHomeCacheThread().start();
					break;
				case 76:
					// Message 76 arrives after the cache attempt, whether it succeeded or was
					// skipped. It opens the home screen with the userid extra from the intent, not
					// a server id.
					dismissDialog(77);
					Intent intent = new Intent(RegByEmailActivity.this,MyPhotoHomeActivity.class);
					intent.putExtra("userid", userid);
					intent.putExtra("nickname", nickname);
					Global.isNewUser = true;
					Global.newUserHelpStep = 1;
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					finish();
					startActivity(intent);
					break;
				default:
					break;
				}
		}	
	};
	/**
	 * Worker for the registration call. The password is sent as its MD5 hex digest, p_state is
	 * fixed to "android", and version is the app's versionName.
	 */
	class requestThead extends Thread{

		@Override
		public void run() {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("email", email));
			params.add(new BasicNameValuePair("password",MD5.md5Hex(pwd)));
			params.add(new BasicNameValuePair("nickname", nickname));
			params.add(new BasicNameValuePair("p_state", "android"));
			params.add(new BasicNameValuePair("version", DeviceUtil.getLocalVersion(RegByEmailActivity.this).versionName));
			String json = HttpFormUtil.postUrl("emailreg", params, "get");
			Gson gson = new Gson();
			// A reply that fails to parse leaves vo null. So does an empty or null reply, for
			// which Gson returns null. Both lead to message 0, which dismisses the dialog and
			// shows the network error.
			vo = new RegByEmailVO();
			try {
				vo = gson.fromJson(json, RegByEmailVO.class);
			} catch (JsonSyntaxException e) {
				vo = null;
			}
			if(vo != null){
				handler.sendEmptyMessage(98);
			}else {
				handler.sendEmptyMessage(0);
			}
			super.run();
		}		
	}
	
	/**
	 * Dialog 77 is shown while home data loads and dialog 100 during registration. Any other id
	 * yields null.
	 */
	protected Dialog onCreateDialog(int id) {
	    Dialog dialog = null;
	    switch(id) {
		case 77:
			dialog = ProgressDialog.show(this, "", "登录初始化数据...", true);
			break;
	    case 100:
	    	dialog = ProgressDialog.show(this, "", "正在注册", true);
			break;
		}
	    return dialog;
	}
	
	//长时间等待缓存数据当前的用户信息
	class requestHomeCacheThread extends Thread{
		@Override
		public void run() {
			// When there is no userid the fetch is skipped, but 76 is still sent so the flow
			// continues to the home screen.
			if (userid != null)
				requestCacheByUserId(userid);
			
			handler.sendEmptyMessage(76);
			super.run();
		}
	}
	
	public void requestCacheByUserId(String userID){
		
		// Does nothing when NetworkUtil reports no network, and the caller still proceeds.
		if(NetworkUtil.isNetworkAvailable(RegByEmailActivity.this))
			requestHomeCache(userID);
	}
	
	
	/**
	 * Runs on the worker thread. It posts userid to "myPage" and asks WebImageBuilder for the
	 * user's "ih" icon. It then stores the raw JSON in TimeLineHomeDB under 1 and
	 * Global.userInfo.userid, which can differ from the userID argument.
	 */
	public void requestHomeCache(String userID){
		List<String> area = new ArrayList<String>();
		HomePageVO vo = new HomePageVO();
		
		WebImageBuilder webImg = new WebImageBuilder(RegByEmailActivity.this);
		
		Gson gson = new Gson();
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("userid", userID));
		
		
		String json = HttpFormUtil.postUrl("myPage", params, "get");
		
		HomePageVO homepage = gson.fromJson(json, HomePageVO.class);
		
		if(homepage != null){
			if(homepage.user != null){
				webImg.getBitmapFromUrl(homepage.user.getIcon("ih"));
			}
		}
		
		
		if(homepage != null)
		{
			TimeLineHomeDB timeDB = new TimeLineHomeDB(this);
			timeDB.insert(1, Global.userInfo.userid, json);
			
		}
	}
	
	
	  public boolean onKeyDown(int keyCode, KeyEvent event) {
	        // The back-key branch is empty, and every key returns false without calling the
	        // superclass.
	        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
	        	
	        	
			}
	        
	        return false;
	    }
}
