/*
 * Lets a user bind an email and password to an existing user id: it checks the input, posts it on
 * a worker thread and handles the reply on the main thread through a Handler. Profile values
 * arrive as intent extras in onCreate and are passed on to whichever screen the user leaves for:
 * phone binding, settings (through the return button or Back) or the photo home screen after
 * success. A bind click sends message 100, which starts requestThread and shows progress dialog
 * 100. The thread parses the JSON reply into vo and sends 98 when parsing gives an object, or 0
 * when it gives null.
 */
package com.pelrotix.apps.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.Gson;
import com.pelrotix.apps.ui.activity.R;
import com.pelrotix.apps.base.Global;
import com.pelrotix.apps.bean.BindingByEmailVO;
import com.pelrotix.apps.utils.GlobalUtil;
import com.pelrotix.apps.utils.HttpFormUtil;
import com.pelrotix.apps.utils.LayoutParamUtils;
import com.pelrotix.apps.utils.MD5;
import com.pelrotix.apps.utils.NetworkUtil;
import com.pelrotix.apps.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * @Description  绑定
 *
 */
public class BindingEmailPwdActivity extends Activity {
	Button bindByPhoneBtn;
	Button bindingBtn;
	Button returnBtn;

	EditText emailTxt;
	EditText pwdTxt;
	
	String user_intro;
	String user_icon;
	String nickname;
	String user_email;
	/**
	 * email and pwd are set in the bind click handler and read later by requestThread and by the
	 * success branch, so both read the same text that was typed at click time.
	 */
	String email=null;
	String pwd=null;
	String userid=null;
	int sex;
	int friend_num=0;
	int mypic_num=0;
	
	//定义绑定vo
	BindingByEmailVO vo=null;
	Gson gson = new Gson();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.binding_emailpwd_layout);
		// With no extras, every profile field stays null or 0, and those values are what the
		// navigation buttons pass on.
		if(this.getIntent().getExtras()!=null){
			user_intro=this.getIntent().getExtras().getString("intro");
			user_icon=this.getIntent().getExtras().getString("user_icon");
			nickname=this.getIntent().getExtras().getString("nickname");
			user_email=this.getIntent().getExtras().getString("user_email");
			userid=this.getIntent().getExtras().getString("userid");
			sex=this.getIntent().getExtras().getInt("sex");
			friend_num=this.getIntent().getExtras().getInt("friend_num");
			mypic_num=this.getIntent().getExtras().getInt("mypic_num");
		}
		this.initLayout();
	}
	
	private void initLayout(){
		bindByPhoneBtn=(Button)findViewById(R.id.bindByPhone);
		// The button is sized from reference values 210 and 60, scaled by LayoutParamUtils.
		bindByPhoneBtn.getLayoutParams().width=LayoutParamUtils.getViewWidth(210);
		bindByPhoneBtn.getLayoutParams().height=LayoutParamUtils.getViewHeight(60);
		bindByPhoneBtn.invalidate();
		bindByPhoneBtn.setOnClickListener(new Button.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				// This sends the same profile extras plus user_name, which is set from nickname.
				// Calling finish takes this screen off the back stack.
				Intent intent=new Intent(BindingEmailPwdActivity.this, BindingPhonePwdActivity.class);
				intent.putExtra("intro", user_intro);
				intent.putExtra("user_icon", user_icon);
				intent.putExtra("nickname", nickname);
				intent.putExtra("user_email", user_email);
				intent.putExtra("user_name", nickname);
				intent.putExtra("userid", userid);
				intent.putExtra("sex", sex);
				intent.putExtra("friend_num", friend_num);
				intent.putExtra("mypic_num", mypic_num);
				BindingEmailPwdActivity.this.startActivity(intent);
				overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
				BindingEmailPwdActivity.this.finish();
				
			}
			
		});
		bindingBtn=(Button)findViewById(R.id.bindingBtn);
		
		returnBtn=(Button)findViewById(R.id.returnBtn);
		emailTxt=(EditText)findViewById(R.id.emailTxt);
		pwdTxt=(EditText)findViewById(R.id.pwdTxt);
		returnBtn.setOnClickListener(new Button.OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent=new Intent(BindingEmailPwdActivity.this, ConfigActivity.class);
				intent.putExtra("intro", user_intro);
				// The null check keeps replaceAll from being called on null. Every "ih" substring
				// is removed here, but the Back key path passes user_icon unchanged.
				intent.putExtra("user_icon", user_icon == null ? null : user_icon.replaceAll("ih", ""));
				intent.putExtra("nickname", nickname);
				intent.putExtra("user_email", user_email);
				intent.putExtra("user_name", nickname);
				intent.putExtra("userid", userid);
				intent.putExtra("sex", sex);
				intent.putExtra("friend_num", friend_num);
				intent.putExtra("mypic_num", mypic_num);
				BindingEmailPwdActivity.this.startActivity(intent);
				BindingEmailPwdActivity.this.finish();
				
			}
			
		});
		bindingBtn.setOnClickListener(new Button.OnClickListener(){

			@Override
			public void onClick(View v) {
				if(!NetworkUtil.isNetworkAvailable(BindingEmailPwdActivity.this)){//当前网络不可用
					GlobalUtil.shortToast(BindingEmailPwdActivity.this, "网络错误，请检查网络!");
				}else{
					email=emailTxt.getText().toString();
					pwd=pwdTxt.getText().toString();
					// The password must have at least 4 characters: "abc" shows the
					// incomplete-input toast, while "abcd" passes.
					if(!"".equals(email)&&!"".equals(pwd)&&pwd.length()>=4){
						// A userid equal to "" stops here with no toast. A null userid passes this
						// check.
						if(!"".equals(userid)){
							if(!StringUtil.checkEmail(email)){
								GlobalUtil.shortToast(BindingEmailPwdActivity.this,"邮箱格式不正确!");
							}else{
								handler.sendEmptyMessage(100);
							}
						}
					}else{//信息不完整
						GlobalUtil.shortToast(BindingEmailPwdActivity.this,"请输入完整信息!且密码长度不得小于4位");
					}
				}
			}
			
		});
	}
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog=null;
		switch(id){
			// Only id 100 builds a dialog. Any other id returns null.
			case 100:
				dialog=ProgressDialog.show(BindingEmailPwdActivity.this,"", "帐号绑定中...",true);
			break;
		}
		return dialog;
	}
	
	public Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
				case 100:
					// The thread starts before the dialog is shown. The reply messages 98 and 0
					// then dismiss dialog 100.
					new requestThread().start();
					showDialog(100);
					break;
				case 98:
					dismissDialog(100);
					// vo is assigned on the worker thread before message 98 is sent. A result
					// matching none of these strings only dismisses the dialog. On "0", the MD5
					// hex of pwd is stored, which is the same hash that was sent in the request.
					if("1".equals(vo.getResult())){
						dismissDialog(100);
						GlobalUtil.longToast(BindingEmailPwdActivity.this, R.string.network_error);
					}else if("0".equals(vo.getResult())){//0为操作成功
						//保存用户登陆信息,并跳转到首页面
						saveUserPwdToShared(email, MD5.md5Hex(pwd));
						dismissDialog(100);
						Intent intent=new Intent(BindingEmailPwdActivity.this, MyPhotoHomeActivity.class);
						intent.putExtra("nickname", nickname);
						intent.putExtra("userid", userid);
						intent.putExtra("account", email);
						intent.putExtra("bindAlert", true);
						// finish comes before startActivity here, and the new screen still starts.
						BindingEmailPwdActivity.this.finish();
						BindingEmailPwdActivity.this.startActivity(intent);
					}else if("401".equals(vo.getResult())){
						dismissDialog(100);
						GlobalUtil.shortToast(BindingEmailPwdActivity.this, "号码已被占用,请重新输入!");
					}else if("501".equals(vo.getResult())){//绑定的邮箱已被人使用
						dismissDialog(100);
						GlobalUtil.shortToast(BindingEmailPwdActivity.this, "邮箱已被占用,请重新输入!");
					}else if("403".equals(vo.getResult())){//被邀请中
						dismissDialog(100);
						GlobalUtil.shortToast(BindingEmailPwdActivity.this, "该号码正在被邀请中!");
					}
						
					break;
				case 0:
					dismissDialog(100);
					GlobalUtil.shortToast(BindingEmailPwdActivity.this,getString(R.string.request_error));
					break;
			}
			super.handleMessage(msg);
		}
	};
	
	class requestThread extends Thread{
		@Override
		public void run(){
			//构造参数
			List<NameValuePair> valuePair=new ArrayList<NameValuePair>();
			valuePair.add(new BasicNameValuePair("userid",userid));
			valuePair.add(new BasicNameValuePair("account",email));
			// The password is sent as its MD5 hex string rather than as typed.
			valuePair.add(new BasicNameValuePair("password",MD5.md5Hex(pwd)));
			String jsonString=HttpFormUtil.postUrl("bindingAccount", valuePair, "get");
			//json转vo
			Gson gson=new Gson();
			vo=new BindingByEmailVO();
			// This replaces the empty object created just above. Gson returns null for a null or
			// empty reply, which leads to message 0.
			vo=gson.fromJson(jsonString, BindingByEmailVO.class);
			if(vo!=null){
				handler.sendEmptyMessage(98);
			}else{
				handler.sendEmptyMessage(0);
			}
			super.run();
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// Checking for a repeat count of zero means a held Back key opens only one settings
		// screen.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0){
			Intent intent=new Intent(BindingEmailPwdActivity.this, ConfigActivity.class);
			intent.putExtra("intro", user_intro);
			intent.putExtra("user_icon", user_icon);
			intent.putExtra("nickname", nickname);
			intent.putExtra("user_email", user_email);
			intent.putExtra("user_name", nickname);
			intent.putExtra("userid", userid);
			intent.putExtra("sex", sex);
			intent.putExtra("friend_num", friend_num);
			intent.putExtra("mypic_num", mypic_num);
			startActivity(intent);
			BindingEmailPwdActivity.this.finish();
		}
		return false;
	}
		//保存用户登陆信息
		public void saveUserPwdToShared(String user,String pwd){
			// The values are saved in the private "logininfo" preferences and also copied into
			// Global.userInfo, so memory and storage agree. commit writes to storage
			// synchronously.
			SharedPreferences userInfo=getSharedPreferences("logininfo", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor=userInfo.edit();
			editor.putString("email", user);
			Global.userInfo.email=user;
			editor.putString("pwd", pwd);
			Global.userInfo.password=pwd;
			editor.commit();
		}

}
