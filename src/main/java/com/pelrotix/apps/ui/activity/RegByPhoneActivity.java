/*
 * Checks a phone number and starts registration by phone. checkInfo validates the number into the
 * num field, and requestCheckCode then asks "validatePhoneNum" to send a code; on result 0 it
 * hands the number to PhoneCheckCodeActivity. A second path, driven by the main-thread handler,
 * posts userid and num to "bindingAccount" from requestThead and reads the reply through the
 * shared vo field. On "0" that path saves the number, loads the home cache in
 * requestHomeCacheThread, and opens MyPhotoHomeActivity when message 76 arrives.
 */
package com.pelrotix.apps.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.AsyncTask;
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
import com.pelrotix.apps.base.Global;
import com.pelrotix.apps.bean.HomePageVO;
import com.pelrotix.apps.bean.RegByPhoneVO;
import com.pelrotix.apps.provider.TimeLineHomeDB;
import com.pelrotix.apps.utils.BussinessUtil;
import com.pelrotix.apps.utils.GlobalUtil;
import com.pelrotix.apps.utils.HttpFormUtil;
import com.pelrotix.apps.utils.LayoutParamUtils;
import com.pelrotix.apps.utils.NetworkUtil;
import com.pelrotix.apps.utils.StringUtil;
import com.pelrotix.apps.utils.WebImageBuilder;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class RegByPhoneActivity extends Activity {
	/**
	 * num holds the last number read by checkInfo and is used by both background requests. userid
	 * and nickname come from the launching intent and are null when it has no extras.
	 */
	private String num = null,userid,nickname;
	private RegByPhoneVO vo = null;
	private Button regBtn,returnBtn,regByEmail;
	private EditText numEdit;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		 
		  getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
	        InputMethodManager imm=(InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	        
		setContentView( R.layout.reg_phone_layout);
		if(this.getIntent().getExtras() != null){
			userid = this.getIntent().getExtras().getString("userid");
			nickname = this.getIntent().getExtras().getString("nickname");
		}
		Rect frame = new Rect();
		// The top edge of the visible frame is stored in Global.title_hight only while that value
		// is still 0, so the first measurement to land there is the one kept.
		getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		if (Global.title_hight == 0) {
	         Global.title_hight=frame.top;
		}
		
		
		returnBtn = (Button) findViewById(R.id.returnBtn);
		numEdit = (EditText) findViewById(R.id.numEdit);
		regByEmail = (Button) findViewById(R.id.regByEmail);
		// The size is computed from 210 and 60 through LayoutParamUtils, followed by a redraw
		// request.
		regByEmail.getLayoutParams().width = LayoutParamUtils.getViewWidth(210);
		regByEmail.getLayoutParams().height = LayoutParamUtils.getViewHeight(60);
		regByEmail.invalidate();
		
		regByEmail.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Switching forwards userid and nickname to the email screen and finishes this
				// one, so the two replace each other.
				Intent intent = new Intent(RegByPhoneActivity.this,RegByEmailActivity.class);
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
				Intent intent = new Intent(RegByPhoneActivity.this,NewUserRegActivity.class);
				startActivity(intent);
				finish();
			}
		});
		
		regBtn = (Button) findViewById(R.id.regBtn);
		regBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A valid number starts the code request directly. This button does not reach the
				// bindingAccount path.
				if(checkInfo()){
					new requestCheckCode().execute();
				}
			}
		});
	}
	/**
	 * Returns false with a toast when the number is empty or when StringUtil.checkPhone rejects
	 * it. num is updated on every call either way.
	 */
	public boolean checkInfo(){
		boolean isVaild = true;
		num = numEdit.getText().toString();
		
		if(TextUtils.isEmpty(num)){
			GlobalUtil.shortToast(RegByPhoneActivity.this, "信息输入不全!");
			return false;
		}
		
		if(!StringUtil.checkPhone(num)){
			GlobalUtil.shortToast(RegByPhoneActivity.this, getString(R.string.phone_check_error));
			return false;
		}
		
		return isVaild;
	}
	
	/**
	 * Dialog id 1, which also serves as the handler message that shows this dialog.
	 */
	private final static int SEND_CHECKCODE_DIALOG = 1;
	  /**
	   * Dialog 1 is for sending the code, 77 for loading home data, and 100 for registering. Any
	   * other id gives null.
	   */
	  protected Dialog onCreateDialog(int id) {
		    Dialog dialog = null;
		    switch(id) {
		    case SEND_CHECKCODE_DIALOG:
		    	dialog = ProgressDialog.show(this, "", "发送验证码", true);
				break;
			case 77:
				dialog = ProgressDialog.show(this, "", "登录初始化数据...", true);
				break;
		    case 100:
		    	dialog = ProgressDialog.show(this, "", "正在注册", true);
				break;
			}
		    return dialog;
	  }
	
	/**
	 * Runs on the main thread's looper. Codes: 0 is failure, 94 shows dialog 100 and starts the
	 * bind request, and 98 means the reply is ready in vo. 1 shows the code dialog, 77 starts the
	 * cache thread, and 76 opens the home screen.
	 */
	private final Handler handler = new Handler(Looper.myLooper()){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					dismissDialog(100);
					GlobalUtil.longToast(RegByPhoneActivity.this, R.string.network_error);
					break;
				case 94 :
					showDialog(100);
					new requestThead().start();
					break;
				case 98 :
					dismissDialog(100);
					// Results are compared as strings. "1" shows the network error toast, "401"
					// and "403" each show their own toast, and any other value only dismisses the
					// dialog.
					if("1".equals(vo.getResult()))
					{
						dismissDialog(100);
						GlobalUtil.longToast(RegByPhoneActivity.this, R.string.network_error);
					}
					else if("0".equals(vo.getResult()))
					{
						dismissDialog(100);
						// On "0" the number is saved and dialog 77 is shown. Message 77 is queued,
						// so the cache thread starts after the current message returns.
						BussinessUtil.setUserSharePreferences("phone_num", num);
						Global.userInfo.phone_num = num;
						showDialog(77);
						handler.sendEmptyMessage(77);
						
					}
					else if("401".equals(vo.getResult()))
					{
						dismissDialog(100);
						GlobalUtil.shortToast(RegByPhoneActivity.this, "号码已被占用,请重新输入!");
					}
					else if("403".equals(vo.getResult()))
					{
						dismissDialog(100);
						GlobalUtil.shortToast(RegByPhoneActivity.this, "该号码正在被邀请中!");
					}
					break;
					
				case SEND_CHECKCODE_DIALOG:
					showDialog(SEND_CHECKCODE_DIALOG);
					break;
				case 77:
					new requestHomeCacheThread().start();
					break;
				case 76:
					// Opens the home screen with the intent's userid and nickname and clears
					// activities above it. No new-user flags are set on this path.
					dismissDialog(77);
					Intent intent = new Intent(RegByPhoneActivity.this,MyPhotoHomeActivity.class);
					intent.putExtra("userid", userid);
					intent.putExtra("nickname", nickname);	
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
	 * The code request uses its own ProgressDialog, separate from dialog id 1. onPreExecute shows
	 * it on the main thread, and doInBackground posts state "reg" with the number. onPostExecute
	 * dismisses the dialog and acts on the integer result.
	 */
	private class requestCheckCode extends AsyncTask<Integer,Void,Integer>{

		private ProgressDialog dialog;
		private int state;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = new ProgressDialog(RegByPhoneActivity.this);
			dialog.setMessage("发送验证码");
			dialog.show();
		}
		@Override
		protected Integer doInBackground(Integer... params) {
			// -1 means there was no usable reply. It remains when the response is empty, is not
			// JSON, or lacks an integer "result", because the JSONException is caught.
			int result =-1;
			List<NameValuePair> sendparams = new ArrayList<NameValuePair>();
			sendparams.add(new BasicNameValuePair("state", "reg"));
			sendparams.add(new BasicNameValuePair("phonenum", num));
			
			String str = HttpFormUtil.postUrl("validatePhoneNum", sendparams, "get");
			if(!TextUtils.isEmpty(str)){
				try {
					JSONObject jsonObj = new JSONObject(str);
					result = jsonObj.getInt("result");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return result;
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			dialog.dismiss();
			switch (result) {
			case 0:
				// On 0 the code screen receives the nickname, the number and state "reg". This
				// screen finishes before the toast confirms the code was sent.
				Intent codeIntent = new Intent(RegByPhoneActivity.this,PhoneCheckCodeActivity.class);
				codeIntent.putExtra("nickname", nickname);
				codeIntent.putExtra("phonenum", num);
				codeIntent.putExtra("state", "reg");
				startActivity(codeIntent);
				finish();
				GlobalUtil.shortToast(RegByPhoneActivity.this, "验证码已发送,请注意查收!");
				break;
				
			case -1:
				GlobalUtil.shortToast(RegByPhoneActivity.this, "服务器请求失败!");
				break;
				
			// Codes 1001 to 1004 are server refusals shown as long toasts. Unknown codes are
			// ignored, and the user stays on this screen.
			case 1001:
				GlobalUtil.longToast(RegByPhoneActivity.this, "号码错误");
				break;
				
			case 1002:
				GlobalUtil.longToast(RegByPhoneActivity.this, "该号码已被注册");
				break;
				
			case 1003:
				GlobalUtil.longToast(RegByPhoneActivity.this, "该号码已被邀请");
				break;
				
			case 1004:
				GlobalUtil.longToast(RegByPhoneActivity.this, "过于频繁,请稍后再发");
				break;

			default:
				break;
			}
		}
	}
	
	class requestThead extends Thread{

		@Override
		public void run() {
			
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// Binds num as the account of the intent's userid. An empty or null reply gives a null
			// vo and leads to message 0.
			params.add(new BasicNameValuePair("userid", userid));
			params.add(new BasicNameValuePair("account", num));
			String json = HttpFormUtil.postUrl("bindingAccount", params, "get");
			Gson gson = new Gson();
			vo = new RegByPhoneVO();
			vo = gson.fromJson(json, RegByPhoneVO.class);
			if(vo != null){
				handler.sendEmptyMessage(98);
			}else {
				handler.sendEmptyMessage(0);
			}
			super.run();
		}		
	}
	
		//长时间等待缓存数据当前的用户信息
	class requestHomeCacheThread extends Thread{
		@Override
		public void run() {
			// The fetch is skipped when there is no userid, but 76 is always sent.
			if (userid != null)
				requestCacheByUserId(userid);
			
			handler.sendEmptyMessage(76);
			super.run();
		}
	}
	
	public void requestCacheByUserId(String userID){
		
		// The fetch is skipped when no network is reported.
		if(NetworkUtil.isNetworkAvailable(RegByPhoneActivity.this))
			requestHomeCache(userID);
	}
	
	
	
	/**
	 * Fetches "myPage" on the worker thread and requests the user's "ih" icon through
	 * WebImageBuilder. It then stores the raw JSON in TimeLineHomeDB under 1 and
	 * Global.userInfo.userid, not under the userID argument.
	 */
	public void requestHomeCache(String userID){
		List<String> area = new ArrayList<String>();
		HomePageVO vo = new HomePageVO();
		
		WebImageBuilder webImg = new WebImageBuilder(RegByPhoneActivity.this);
		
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
	        // The back branch is empty, and every key returns false without calling the
	        // superclass.
	        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
	        	
	        	
			}
	        
	        return false;
	 }
	
}
