/*
 * Changes the signed-in user's password. The save button checks the three fields locally, then an
 * AsyncTask sends MD5 hashes of the old, new and repeated passwords to "alterpas" with the global
 * user id. The reply's result code picks a toast. On code 0, the new hash and returned token go to
 * Global and to the "logininfo" preferences, and the screen closes. Umeng analytics is told of
 * each resume and pause.
 */
package com.pelrotix.apps.ui.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.pelrotix.apps.base.Global;
import com.pelrotix.apps.utils.GlobalUtil;
import com.pelrotix.apps.utils.HttpFormUtil;
import com.pelrotix.apps.utils.MD5;
import com.pelrotix.apps.utils.StringUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改密码页面
 */
public class ModifyPwdActivity extends Activity{
	
	/**
	 * These are read from the text fields on each save click, before checkReg and the background
	 * task use them.
	 */
	String oldpwd,newpwd,renewpwd;
	Button backBtn,saveBtn;
	EditText oldpwdTxt,newpwdTxt,renewpwdTxt;
	String userid=null;
	HttpFormUtil httputil;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);//进入界面时显示键盘
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);//切换软键盘
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		
		setContentView(R.layout.modify_pwd_layout);
		if(getIntent().getExtras()!=null){
			// The intent's userid is kept here, but the request sends Global.userInfo.userid
			// instead.
			userid=getIntent().getExtras().getString("userid");
		}
		initLayout();
	}

	/*
	 * 初始化布局
	 */
	private void initLayout(){
		
		//文本输入框
		oldpwdTxt=(EditText)findViewById(R.id.oldpwd);//旧密码
		newpwdTxt=(EditText)findViewById(R.id.newpwd);//新密码
		renewpwdTxt=(EditText)findViewById(R.id.renewpwd);//重复输入密码
		
		//返回按钮
		backBtn=(Button)findViewById(R.id.backBtn);
		backBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		//保存按钮
		saveBtn=(Button)findViewById(R.id.saveBtn);
		saveBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				oldpwd=oldpwdTxt.getText().toString();
				newpwd=newpwdTxt.getText().toString();
				renewpwd=renewpwdTxt.getText().toString();
				if(checkReg()){
					new requestNetwork().execute();
				}
			}
		});
		
	}
	/**
	 * checkReg(通过输入密码的检测判断是否满足修改条件)
	 */
	private boolean checkReg(){
		// Checks stop at the first failure with a single toast, in this order: old empty, new
		// empty or shorter than 4, confirmation empty, mismatch. For example, a new password of
		// "abc" fails on length 3 < 4 even when the confirmation matches.
		boolean flag=true;
		
		if(StringUtil.checkNull(oldpwd)){
			flag=false;
			GlobalUtil.shortToast(ModifyPwdActivity.this, "旧密码不得为空!");
			return  flag;
		}
		
		//新密码判断
		if(StringUtil.checkNull(newpwd) || newpwd.length()<4){
			flag=false;
			GlobalUtil.shortToast(ModifyPwdActivity.this, "新密码不得为空! 且长度不得小于4位");
			return  flag;
			}
		
		//确认新密码判断
		if(StringUtil.checkNull(renewpwd)){
			flag=false;
			GlobalUtil.shortToast(ModifyPwdActivity.this, "新密码确认不得为空!");
			return  flag;
		}else if(!newpwd.equals(renewpwd)){
			flag=false;
			GlobalUtil.shortToast(ModifyPwdActivity.this, "两次新密码输入不一致!");
			return  flag;
		}
		
		return  flag;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();		
		MobclickAgent.onPause(this);
	}
	
	private class requestNetwork extends AsyncTask<Integer, Void, Integer>{
		private ProgressDialog dialog;
		/**
		 * Filled from the reply in doInBackground. This userid shadows the activity's field of the
		 * same name.
		 */
		private String u_token = "";
		private String userid = "";
		@Override
		protected void onPreExecute() {
			dialog = new ProgressDialog(ModifyPwdActivity.this);
			dialog.setMessage("设置中 请稍等...");
			dialog.show();
			super.onPreExecute();
		}
		@Override
		protected Integer doInBackground(Integer... params) {
			// The value -2 stays when the reply is empty or "result" cannot be read, and
			// onPostExecute shows the network error for it.
			int resultMessage = -2;
			List<NameValuePair> sendparams = new ArrayList<NameValuePair>();
			sendparams.add(new BasicNameValuePair("userid", Global.userInfo.userid));
			sendparams.add(new BasicNameValuePair("newpas", MD5.md5Hex(newpwd)));
			sendparams.add(new BasicNameValuePair("repas", MD5.md5Hex(renewpwd)));
			sendparams.add(new BasicNameValuePair("oldpas", MD5.md5Hex(oldpwd)));
			String jsonStr = HttpFormUtil.postUrl("alterpas", sendparams, "get");
			if (!TextUtils.isEmpty(jsonStr))
			{
				try
				{
					JSONObject json = new JSONObject(jsonStr);
					// Keys are read in order, so a reply with a valid result but no u_token or id
					// still returns that result, and u_token keeps its earlier value.
					resultMessage = json.getInt("result");
					u_token = json.getString("u_token");
					userid = String.valueOf(json.getInt("id"));
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
			return resultMessage;
		}
		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// onPostExecute runs on the main thread, which is why the dialog is dismissed and
			// toasts are shown here.
			dialog.dismiss();
			switch (result) {
			case -2:
				GlobalUtil.longToast(ModifyPwdActivity.this, getString(R.string.network_error));
				break;
			case 0:
				GlobalUtil.longToast(ModifyPwdActivity.this, "设置成功");
				// After checkReg, renewpwd equals newpwd, so this stores the hash of the new
				// password.
				saveUserInfoToShared(MD5.md5Hex(renewpwd),u_token);
				finish();
				break;
			case 3001:
				GlobalUtil.longToast(ModifyPwdActivity.this, "输入错误");
				break;
			case 3002:
				GlobalUtil.longToast(ModifyPwdActivity.this, "旧密码输入错误");
				break;
			case 3003:
				GlobalUtil.longToast(ModifyPwdActivity.this, "两次密码不一致");
				break;
			case 3004:
				GlobalUtil.longToast(ModifyPwdActivity.this, "操作失败");
				break;
			// Unlisted codes close the dialog with no message and leave the screen open.
			default:
				break;
			}
		}
		
		public void saveUserInfoToShared(String pwd,String u_token){
			SharedPreferences sharedPreferences = getSharedPreferences(
					"logininfo", MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPreferences.edit();
			// Empty values are skipped, so the stored password or token is kept rather than
			// blanked.
			if (!TextUtils.isEmpty(pwd))
			{
				Global.userInfo.password = pwd;
				editor.putString("pwd", pwd);
			}
			if (!TextUtils.isEmpty(u_token))
			{
				Global.u_token = u_token;
				editor.putString("u_token" ,u_token);
			}
			// commit writes synchronously and reports whether the write succeeded.
			editor.commit();
		}
	}
}
