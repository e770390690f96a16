/*
 * Lets the user enter a phone number to change, submit or bind. The integer "type" extra picks the
 * mode and defaults to 1. For types 1 to 3, onClick shows dialog 1 and starts a worker thread that
 * sends the number to "validatePhoneNum" and posts the parsed result code to handler. Handler runs
 * on the main thread, shows a toast, always dismisses dialog 1, and on code 0 opens
 * PhoneCheckCodeActivity with the new number. Type 4, and the back button for types 2 and 4, send
 * nothing and pass the typed number to InviteFriendActivity instead.
 */
package com.pelrotix.apps.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pelrotix.apps.base.Global;
import com.pelrotix.apps.bean.RegByPhoneVO;
import com.pelrotix.apps.utils.GlobalUtil;
import com.pelrotix.apps.utils.HttpFormUtil;
import com.pelrotix.apps.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/*
 * 修改手机号码
 */
public class ModificationPhoneActivity  extends Activity implements  View.OnClickListener {
	RegByPhoneVO resultvo;
	Gson gson;//解析json
	private EditText editNumber;
	/**
	 * Drives the labels set in drawlayout, the action in onClick and the "state" extra in
	 * returnToChangeUserActivity. A value outside 1 to 4 leaves both buttons doing nothing.
	 */
	private  int type;//1为修改电话 2、4为提交电话 3为绑定电话
	
	private  String  types = "ih" ; //拼接参数
	private  String  userid;
	private  String  user_icon;
	private  String  user_intro ="";
	private  String  user_email;
	private  String  phoneNum;
	private  String  new_phonenum;
	private  boolean carame_on_off = false;
	private  boolean bendiimg_on_off = false;
	private  int  sex = 0;
	private  String  nickname;
	private  int  friend_num = 0;
	private  int   mypic_num = 0;
	
	private final  int CHANGE_SUCCEED = 0;//修改成功
	private final  int CHANGE_FAIL = -1;//修改失败
	private final  int THE_NUM_REPEAT = 401;// 手机号码重复
	private final  int THE_NUM_INCONFORMITY = 402 ;//手机号码不合规格
	private final  int SHOW_DIALOG  =  1 ;//弹出对话框
	 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature has to run before setContentView adds content, or the platform
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modification_phone_layout);
		
		// Type is read before the extras null check, so a missing extra still yields mode 1.
		type = getIntent().getIntExtra("type", 1);
		gson = new Gson();
		resultvo = new RegByPhoneVO();
		if (getIntent().getExtras() != null) {
			sex = getIntent().getExtras().getInt("sex");
			user_icon = getIntent().getExtras().getString("user_icon");
			user_intro = getIntent().getExtras().getString("intro");
			user_email = getIntent().getExtras().getString("user_email");
			userid = getIntent().getExtras().getString("userid");
			carame_on_off = getIntent().getExtras().getBoolean(
					"carame_on_off");
			friend_num = getIntent().getExtras().getInt("friend_num");
			mypic_num = getIntent().getExtras().getInt("mypic_num");
			bendiimg_on_off = getIntent().getExtras().getBoolean("bendiimg_on_off");
			nickname = getIntent().getExtras().getString("nickname");
		}
        // The current number comes from the global user info, not from the intent, and only mode 1
        // prefills it.
        phoneNum = Global.userInfo.phone_num;
		if (user_icon != null) {
			// Inserts types right after the last slash, so "a/b/x.jpg" becomes "a/b/ihx.jpg". With
			// no slash, lastIndexOf gives -1 and the prefix goes at index 0.
			StringBuffer iconurl = new StringBuffer(user_icon);
			user_icon = iconurl.insert(user_icon.lastIndexOf("/") + 1, types)
					.toString();
		}
		
		drawlayout(type);
	}

	/*
	 * 画布局
	 */
	private void drawlayout(int type) {
		
		Button reBtn = (Button) findViewById(R.id.returnBtn);
		Button okBtn = (Button) findViewById(R.id.newUserRegBtn);
		
		TextView tips;
		// Only modes 1 and 3 assign the editNumber field here; modes 2 and 4 look the field up
		// again in onClick.
		if (type == 1) {
			editNumber = (EditText) findViewById(R.id.phoneNumber);
			editNumber.setText(phoneNum);
			editNumber.selectAll();
			tips = (TextView) findViewById(R.id.messageTips);
			tips.setText("暂时只支持大陆地区手机号码");
		}else if(type == 2 || type == 4){
			reBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_top_right_selector));
			reBtn.setText("返回");
			tips = (TextView) findViewById(R.id.messageTips);
			tips.setText("输入手机号可以更精确的找到好友");
			
			tips = (TextView) findViewById(R.id.topTips);
			tips.setText("提交手机号");
			
		}else if(type ==3){
			editNumber = (EditText) findViewById(R.id.phoneNumber);
			tips =(TextView) findViewById(R.id.messageTips);
			tips.setText("绑定后即可使用手机号登录 \n便于记忆,不易丢失");
			
			tips = (TextView) findViewById(R.id.topTips);
			tips.setText("绑定手机号");
		}
		
		reBtn.setOnClickListener(this);
		okBtn.setOnClickListener(this);
	}

	
	
	/**
	 * Back with no repeat closes the screen. Returning false leaves every key unconsumed, so
	 * default handling still runs.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {//重写返回键方法
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
        	this.finish();
        	
        }
        return false;
    }
	
	/*
	 * 请求成功后跳转到验证码页面
	 */
    public void returnToChangeUserActivity(){
    	// The new number travels in the "phonenum" extra, and "user_name" and "nickname" both
    	// carry nickname.
    	Intent intent = new Intent(ModificationPhoneActivity.this,
				PhoneCheckCodeActivity.class);
		intent.putExtra("user_name", nickname);
		intent.putExtra("nickname", nickname);
		intent.putExtra("userid", userid);
		
		// Maps type to state: 4 gives "submit" and 1 gives "modify". Anything else gives "bind",
		// which includes 2 and 3, the modes that get here through the binding request.
		if(type == 4){
			intent.putExtra("state", "submit");
		}else if(type ==1){//修改手机号
			intent.putExtra("state", "modify");
		}else{//绑定手机号
			intent.putExtra("state", "bind");
		}
		
		intent.putExtra("phonenum", new_phonenum);
    	// finish only schedules the close, so the new activity still starts, and this screen does
    	// not stay on the back stack behind it.
    	finish();
    	startActivity(intent);
    }
	
    /*
     * 修改电话号码发送请求
     */
    public void postChangePhoneNum(){
		List<NameValuePair>params  = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("phonenum",new_phonenum));
		params.add(new BasicNameValuePair("state","bind"));
		// This is a blocking network call, so it is only invoked from postChangePhoneNumThread,
		// off the main thread.
		String json = HttpFormUtil.postUrl("validatePhoneNum", params,"get");
		try {
			resultvo = gson.fromJson(json, RegByPhoneVO.class);
			Message msg = Message.obtain();
			// The server's result string becomes the message code. A null reply, bad JSON or a
			// non-numeric result throws and ends in sendEmptyMessage(8), which handler treats as a
			// network error.
			msg.what = Integer.parseInt(resultvo.getResult());
			handler.sendMessage(msg);
		} catch (Exception e) {
			handler.sendEmptyMessage(8);
		}
	}
    
    /*
     * 绑定手机号码
     */
    public void postBindingPhoneNum(){
    	List<NameValuePair>params  = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("phonenum",new_phonenum));
		params.add(new BasicNameValuePair("state","bind"));
		String json = HttpFormUtil.postUrl("validatePhoneNum", params,
				"get");
		try {
			resultvo = gson.fromJson(json, RegByPhoneVO.class);
			Message msg = Message.obtain();
			msg.what = Integer.parseInt(resultvo.getResult());
			handler.sendMessage(msg);
		} catch (Exception e) {
			// Failures here skip handler's code path: the toast and the dialog dismissal are
			// posted straight to the main thread.
			handler.post(new Runnable() {
				
				@Override
				public void run() {
					GlobalUtil.longToast(ModificationPhoneActivity.this, "网络错误！");
					dismissDialog(1);
				}
			});
		}
    }

	/**
	 * Handler is built on the main thread, so handleMessage runs there and may touch views and
	 * dialogs. Code 0 stores the new number and opens the verification screen. Codes 1001 to 1004
	 * show specific toasts, and every other code, including 8, shows a network error.
	 */
	Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CHANGE_SUCCEED:// 修改成功
				phoneNum = new_phonenum;
				GlobalUtil.longToast(ModificationPhoneActivity.this,
						"验证码已发送 请注意查收!");
				returnToChangeUserActivity();
				break;
			case 1001:
				GlobalUtil.longToast(ModificationPhoneActivity.this,
						"号码错误");
				break;
			case 1002:
				GlobalUtil.longToast(ModificationPhoneActivity.this,
						"该号码已被注册");
				break;
			case 1003:
				GlobalUtil.longToast(ModificationPhoneActivity.this,
						"该号码已被邀请");
				break;
			case 1004:
				GlobalUtil.longToast(ModificationPhoneActivity.this,
						"过于频繁,请稍后再发");
				break;
			default:
				GlobalUtil.longToast(ModificationPhoneActivity.this,"网络错误！");
			}
			// This runs for every code, so the progress dialog shown before the request is always
			// closed.
			dismissDialog(1);
		}
	};

	
	@Override
	protected Dialog onCreateDialog(int id){
		Dialog dialog = null;
		switch(id){
		case 1:
			// Gives an indeterminate dialog for id 1 and null for any other id.
			dialog = ProgressDialog.show(this, "", "请等待...",true);
			break;
		}
		
		return dialog;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.returnBtn:
			if(type == 1){
				this.finish();
			}else if(type == 2||type == 4){
				EditText editNumber = (EditText) findViewById(R.id.phoneNumber);
				
				finish();
				Intent intent = new Intent(ModificationPhoneActivity.this,InviteFriendActivity.class);
				intent.putExtra("number", editNumber.getText().toString());
				startActivity(intent);
			}else if(type == 3){
				this.finish();
			}
			break;
		case R.id.newUserRegBtn:
			if(type ==1){
				new_phonenum = editNumber.getText().toString();
				// When checkPhone fails, no dialog is shown and no request is sent.
				if (StringUtil.checkPhone(new_phonenum)) {
					showDialog(1);
					new postChangePhoneNumThread().start();
		
				}else{
					GlobalUtil.longToast(ModificationPhoneActivity.this, "号码格式或长度不符合要求！");
				}
			}else if(type == 2){
				// Mode 2 sends whatever was typed, without the checkPhone test that modes 1 and 3
				// apply.
				editNumber = (EditText) findViewById(R.id.phoneNumber);
				new_phonenum = editNumber.getText().toString();
				showDialog(1);
				new postBindingPhoneNumThread().start();
				
			}else if(type ==3){//绑定手机号
				new_phonenum = editNumber.getText().toString();
				if (StringUtil.checkPhone(new_phonenum)) {
					showDialog(1);
					new postBindingPhoneNumThread().start();
					
				}else{
					GlobalUtil.longToast(ModificationPhoneActivity.this, "号码格式或长度不符合要求！");
				}
			}else if(type ==4){
				editNumber = (EditText) findViewById(R.id.phoneNumber);
				
				Intent intent = new Intent(ModificationPhoneActivity.this,InviteFriendActivity.class);
				intent.putExtra("number", editNumber.getText().toString());
				startActivity(intent);
				finish();
			}
			break;
		}
	}
	/**
	 * Runs the blocking request off the main thread. Its outcome reaches the UI only through
	 * handler.
	 */
	class postChangePhoneNumThread extends Thread{

		@Override
		public void run() {
			postChangePhoneNum();
		}
	}   
	
	class postBindingPhoneNumThread extends Thread{

		@Override
		public void run() {
			postBindingPhoneNum();
		}
	}
}
