/*
 * Walks the user through changing the account phone number in steps chosen by the step extra; step
 * 100 instead serves as a dialog for entering a remark name. Step 1 submits a new number, and on
 * success the activity restarts itself with step 2 and that number. Step 2 submits the SMS code
 * typed into the same field and offers a resend, run as step 3, after a countdown. Update2Service
 * does the network call off the UI thread and keeps its step in mStep, so onPostExecute can choose
 * the messages and follow-up for that step.
 */
package com.pelrotix.apps.ui.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrotix.apps.base.Global;
import com.pelrotix.apps.utils.BussinessUtil;
import com.pelrotix.apps.utils.GlobalUtil;
import com.pelrotix.apps.utils.HttpFormUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/***
 * 
 * 手机重新记录
 *
 */
public class ReprePhoneActivity extends Activity{
	
	/**
	 * Holds what the task sends: the new number in steps 1 and 3, and the typed code in step 2.
	 */
	private String phoneNumber;
	/**
	 * Defaults to 1 when the extra is missing; any value other than 1, 2 or 100 leaves the OK
	 * button without a handler.
	 */
	private int step;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.modification_phone_layout);
		step = getIntent().getIntExtra("step", 1);
		final String number = getIntent().getStringExtra("number"); 
	
		TextView tips = (TextView) findViewById(R.id.messageTips);
		
		final EditText numberView = (EditText) findViewById(R.id.phoneNumber);

		Button reBtn = (Button) findViewById(R.id.returnBtn);
		Button okBtn = (Button) findViewById(R.id.newUserRegBtn);
		final Button reSub = (Button) findViewById(R.id.reSub);
		
		reBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ReprePhoneActivity.this.finish();
			}
		});
		
		switch (step) {
		case 1:
			okBtn.setBackgroundResource(R.xml.btn_enter);
			tips.setText("提交号码后，系统会以短信的形式发送验证码到您的手机，请注意查收");
			okBtn.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					phoneNumber = numberView.getText().toString();
					// A number equal to the current login number is refused with a toast, and no
					// request is sent.
					if(phoneNumber.equals(Global.userInfo.phone_num)){
						GlobalUtil.shortToast(ReprePhoneActivity.this, "该手机号已为您的登录帐号");
					}else{
						new Update2Service().execute(step);
					}
				}
			});
			break;
		case 2:
			okBtn.setBackgroundResource(R.xml.btn_enter);
			tips.setVisibility(View.GONE);
			reSub.setVisibility(View.VISIBLE);
			// Step 2 opens with the resend button locked for a 60-second countdown.
			enableButton(60);
			okBtn.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {

					phoneNumber = numberView.getText().toString();
					new Update2Service().execute(step);
				}
			});
			
			reSub.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Resend uses the number carried over from step 1, not the field, which holds
					// the code in this step.
					phoneNumber=number;
					new Update2Service().execute(3);
				}
			});
			
			break;
		case 100:
			// Remark mode swaps the header, hides the phone field and the code parts, and shows a
			// nickname field instead.
			findViewById(R.id.top).setVisibility(View.GONE);
			findViewById(R.id.top2).setVisibility(View.VISIBLE);
			numberView.setVisibility(View.GONE);
			final EditText nickName  = (EditText) findViewById(R.id.nicknameV);
			nickName.setVisibility(View.VISIBLE);
			
			String hint = getIntent().getStringExtra("hint");
			// An existing remark from the hint extra is preselected so that typing replaces it.
			if(!TextUtils.isEmpty(hint)){
				nickName.setText(hint);
				nickName.selectAll();
			}
			((TextView)findViewById(R.id.topTips)).setText("添加备注");
			findViewById(R.id.layout).setBackgroundColor(0);
			findViewById(R.id.Code).setVisibility(View.GONE);
			tips.setVisibility(View.GONE);
			reSub.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
				
			});
			okBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("nickname", nickName.getText().toString());
					// The caller reads the remark from the nickname extra of the RESULT_OK intent.
					setResult(RESULT_OK, intent);
					finish();
				}
			});
			break;
		}
		
		
	}
	
	
	/**
	 * Each tick reads the count stored in msg.obj, lowers it by one and calls enableButton again,
	 * which posts the next tick; for example, 60 becomes 59 one second later.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			int temp = Integer.parseInt(msg.obj.toString());
			temp--;
			enableButton(temp);
		}
	};
	
	/**
	 * While maxTime is above 0, the resend button is disabled and shows the remaining seconds. At
	 * 0 it is enabled with the plain label and no further message is posted, which ends the
	 * countdown.
	 */
	private void enableButton(int maxTime){
		Button reSub = (Button) findViewById(R.id.reSub);
		if(maxTime>0){
			reSub.setEnabled(false);
			reSub.setText("重新发送("+maxTime+")");
			  Message message = new Message();
			  message.obj =maxTime;
			  handler.sendMessageDelayed(message, 1000);
		}else{
			reSub.setEnabled(true);
			reSub.setText("重新发送");
		}
	}
	
	private class Update2Service extends AsyncTask<Integer, Void, Integer>{
		
		private ProgressDialog dialog;
		private int mStep;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = new ProgressDialog(ReprePhoneActivity.this);
			dialog.setMessage("请等待...");
			dialog.show();
		}


		
		@Override
		protected Integer doInBackground(Integer... params) {
			int result = 0;
			// Stored so that onPostExecute, on the UI thread, knows which step this result belongs
			// to.
			mStep = params[0];
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			String jsonStr = "";
			switch ((int)mStep) {
			case 1:
			// Steps 1 and 3 send the same appealPhone request, so a resend repeats the step-1
			// submit with the carried-over number.
			case 3:
				
				nvps.add(new BasicNameValuePair("userid", Global.userInfo.userid));
				nvps.add(new BasicNameValuePair("phoneNum", phoneNumber));
				jsonStr = HttpFormUtil.postUrl("appealPhone", nvps, "get");
				try {
					JSONObject object = new JSONObject(jsonStr);
					result = object.getInt("result");
				} catch (JSONException e) {
					result = 1;
					e.printStackTrace();
				}
				break;
			case 2:
				
				nvps.add(new BasicNameValuePair("userid", Global.userInfo.userid));
				nvps.add(new BasicNameValuePair("code", phoneNumber));
				jsonStr = HttpFormUtil.postUrl("appealCodeCheck", nvps, "get");
				try {
					JSONObject object1 = new JSONObject(jsonStr);
					result = object1.getInt("result");
				} catch (JSONException e) {
					result = 1;
					e.printStackTrace();
				}
				break;
			}
			return result;
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			dialog.dismiss();
			// Codes handled for number submission: 0 for sent, 1 for failed, and 400 and 402 each
			// with their own message; any other value shows nothing.
			if(mStep==1||mStep==3){
				switch (result) {
				case 0:
					makeToast("验证码已发送");
					enableButton(60);
					// Only the first submit moves on: this screen closes and a new one starts with
					// step 2 and the number. A step-3 resend stays here and restarts the
					// countdown.
					if(mStep==1){
						ReprePhoneActivity.this.finish();
					Intent intent = new Intent(ReprePhoneActivity.this,ReprePhoneActivity.class);
					intent.putExtra("step", 2);
					intent.putExtra("number", phoneNumber);
					startActivity(intent);
					}
					break;
				case 1:
					makeToast("失败");
					break;
				case 400:
					makeToast("此号码没有被占用");
					break;
				case 402:
					makeToast("输入的号码格式或长度不对");
					break;
				}
			}else{
				// Code-check results: 0 for verified, 1 for failed, and 70 and 71 each with their
				// own message; other values show nothing.
				switch (result) {
				case 0:
					makeToast("手机验证成功");
					// The field holds the code here; the number came from step 1 as "number".
					String number = getIntent().getStringExtra("number");
					// The new number is stored both in memory and in the user preferences before
					// returning home.
					Global.userInfo.phone_num=number;
					BussinessUtil.setUserSharePreferences("phone_num",number);
					Intent intent = new Intent(ReprePhoneActivity.this,MyPhotoHomeActivity.class);
					intent.putExtra("userid", Global.userInfo.userid);
					// CLEAR_TOP returns to an existing home activity and closes the screens above
					// it.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					finish();
					startActivity(intent);
					break;
				case 1:
					makeToast("失败");
					break;
				case 70:
					makeToast("校验码错误或者不存在");
					break;
				case 71:
					makeToast("校验码已过期");
					break;
				}
			}
		}
	}
	
	private void makeToast(String str){
		Toast.makeText(ReprePhoneActivity.this, str, Toast.LENGTH_SHORT).show();
	}
	
	
}
