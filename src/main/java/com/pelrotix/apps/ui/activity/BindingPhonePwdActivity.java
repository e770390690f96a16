/*
 * Collects a phone number to bind to the account whose details arrive as intent extras, and offers
 * ways back to the settings screen or across to e-mail binding. The bind button checks network,
 * input and format, then an AsyncTask asks the server to send a check code and, on result 0, hands
 * off to PhoneCheckCodeActivity. A separate handler path binds the account directly: message 100
 * starts requestThread and shows dialog 100, and the thread reports back with message 98 or 0. The
 * profile fields read in onCreate go out as extras to the screens opened here, except that the
 * check-code screen receives only the nickname.
 */
package com.pelrotix.apps.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.Gson;
import com.pelrotix.apps.base.Global;
import com.pelrotix.apps.bean.RegByPhoneVO;
import com.pelrotix.apps.utils.BussinessUtil;
import com.pelrotix.apps.utils.GlobalUtil;
import com.pelrotix.apps.utils.HttpFormUtil;
import com.pelrotix.apps.utils.LayoutParamUtils;
import com.pelrotix.apps.utils.NetworkUtil;
import com.pelrotix.apps.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class BindingPhonePwdActivity extends Activity
{

	Button bindByEmailBtn, bindingBtn, returnBtn;
	EditText phoneTxt;
	/**
	 * Profile values copied from the launching intent; they stay null when no extras bundle is
	 * present and are only read afterwards to build extras.
	 */
	String user_icon, nickname = null, userid = null, user_intro, user_email,
			user_name;
	/**
	 * getInt yields 0 for a missing key, so these stay 0 unless the extras carry them.
	 */
	int sex, friend_num = 0, mypic_num = 0;
	/**
	 * Parsed bindingAccount reply, written by requestThread on a background thread and read by the
	 * handler once message 98 arrives.
	 */
	private RegByPhoneVO vo = null;
	/**
	 * Set by the bind button's click handler; both network requests and the check-code hand-off
	 * read it, so it must be filled before requestCheckCode or requestThread runs.
	 */
	private String phoneNum = null;
	Gson gson = new Gson();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.binding_phonepwd_layout);
		// Extras are read only when a bundle exists; otherwise every profile field keeps its
		// default of null or 0.
		if (getIntent().getExtras() != null && getIntent().getExtras() != null)
		{
			user_intro = getIntent().getExtras().getString("intro");
			user_icon = getIntent().getExtras().getString("user_icon");
			nickname = getIntent().getExtras().getString("nickname");
			user_email = getIntent().getExtras().getString("user_email");
			userid = getIntent().getExtras().getString("userid");
			sex = getIntent().getExtras().getInt("sex");
			friend_num = getIntent().getExtras().getInt("friend_num");
			mypic_num = getIntent().getExtras().getInt("mypic_num");
		}
		initLayout();
	}

	private void initLayout()
	{
		bindByEmailBtn = (Button) findViewById(R.id.bindByEmail);
		bindByEmailBtn.getLayoutParams().width = LayoutParamUtils
				.getViewWidth(210);
		bindByEmailBtn.getLayoutParams().height = LayoutParamUtils
				.getViewHeight(60);
		bindByEmailBtn.invalidate();
		bindByEmailBtn.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View view)
			{
				Intent mIntent = new Intent(BindingPhonePwdActivity.this,
						BindingEmailPwdActivity.class);
				mIntent.putExtra("intro", user_intro);
				mIntent.putExtra("user_icon", user_icon);
				mIntent.putExtra("nickname", nickname);
				mIntent.putExtra("user_email", user_email);
				// user_name receives the nickname, as in the other hand-offs to ConfigActivity.
				mIntent.putExtra("user_name", nickname);
				mIntent.putExtra("userid", userid);
				mIntent.putExtra("sex", sex);
				mIntent.putExtra("friend_num", friend_num);
				mIntent.putExtra("mypic_num", mypic_num);
				startActivity(mIntent);
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
				// Finishing here keeps this screen off the back stack, so leaving e-mail binding
				// does not land on it again.
				finish();
			}
		});
		bindingBtn = (Button) findViewById(R.id.bindingBtn);
		returnBtn = (Button) findViewById(R.id.returnBtn);
		phoneTxt = (EditText) findViewById(R.id.phoneTxt);
		returnBtn.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent mIntent = new Intent(BindingPhonePwdActivity.this,
						ConfigActivity.class);
				mIntent.putExtra("intro", user_intro);
				// Every "ih" in the icon string is removed, not just a trailing one. A missing
				// user_icon extra is passed on as null.
				mIntent.putExtra("user_icon", user_icon == null ? null : user_icon.replaceAll("ih", ""));
				mIntent.putExtra("nickname", nickname);
				mIntent.putExtra("user_name", nickname);
				mIntent.putExtra("userid", userid);
				mIntent.putExtra("sex", sex);
				mIntent.putExtra("friend_num", friend_num);
				mIntent.putExtra("mypic_num", mypic_num);
				startActivity(mIntent);
				finish();
			}
		});
		bindingBtn.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View view)
			{

				// Checks run in order: network, empty input, missing userid, phone format; each
				// failure stops the click, and a missing userid stops it without any message.
				// Example: with the network up and an empty field the user sees the
				// incomplete-information toast and no request is sent.
				if (!NetworkUtil
						.isNetworkAvailable(BindingPhonePwdActivity.this))
				{

					GlobalUtil.shortToast(BindingPhonePwdActivity.this,
							"网络错误，请检查网络!");
					return;
				}
				phoneNum = phoneTxt.getText().toString();
				if (TextUtils.isEmpty(phoneNum))
				{
					GlobalUtil.shortToast(BindingPhonePwdActivity.this,
							"请输入完整信息!");
					return;
				}
				if (TextUtils.isEmpty(userid))
				{
					return;
				}
				if (!StringUtil.checkPhone(phoneNum))
				{
					GlobalUtil.shortToast(BindingPhonePwdActivity.this,
							"手机号码格式不正确!");
					return;
				}
				// A new task instance is created per click, as an AsyncTask can execute only once.
				new requestCheckCode().execute();
			}
		});
	}

	private class requestCheckCode extends AsyncTask<Integer, Void, Integer>
	{
		private ProgressDialog dialog;
		private int state;

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			dialog = new ProgressDialog(BindingPhonePwdActivity.this);
			dialog.setMessage("发送验证码");
			dialog.show();
		}

		@Override
		protected Integer doInBackground(Integer... params)
		{
			// -1 stays the result when the reply is empty, is not JSON or lacks an integer
			// "result"; onPostExecute maps -1 to the request-failed toast.
			int code = -1;

			List<NameValuePair> sendparams = new ArrayList<NameValuePair>();
			sendparams.add(new BasicNameValuePair("state", "bind"));
			sendparams.add(new BasicNameValuePair("phonenum", phoneNum));

			// state=bind here matches the state passed on to PhoneCheckCodeActivity when the code
			// is sent.
			String jsonStr = HttpFormUtil.postUrl("validatePhoneNum",
					sendparams, "get");
			if (!TextUtils.isEmpty(jsonStr))
			{
				try
				{
					JSONObject obj = new JSONObject(jsonStr);
					code = obj.getInt("result");
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
			}

			return code;
		}

		@Override
		protected void onPostExecute(Integer result)
		{
			super.onPostExecute(result);
			dialog.dismiss();
			// Codes 0, 1001 to 1004 and -1 each have a branch; any other code only dismisses the
			// progress dialog, with no message.
			switch (result)
			{
			case 0:
				// On 0 the server has sent the code, so the user moves to the code-entry screen
				// with the number and the bind state.
				Intent mIntent = new Intent(BindingPhonePwdActivity.this,
						PhoneCheckCodeActivity.class);
				mIntent.putExtra("nickname", nickname);
				mIntent.putExtra("phonenum", phoneNum);
				mIntent.putExtra("state", "bind");
				startActivity(mIntent);
				finish();
				GlobalUtil.shortToast(BindingPhonePwdActivity.this,
						"验证码已发送,请注意查收!");
				break;
			case 1001:
				GlobalUtil.longToast(BindingPhonePwdActivity.this, "号码错误");
				break;
			case 1002:
				GlobalUtil.longToast(BindingPhonePwdActivity.this, "该号码已被注册");
				break;
			case 1003:
				GlobalUtil.longToast(BindingPhonePwdActivity.this, "该号码已被邀请");
				break;
			case 1004:
				GlobalUtil.longToast(BindingPhonePwdActivity.this, "过于频繁,请稍后再发");
				break;
			case -1:
				GlobalUtil.shortToast(BindingPhonePwdActivity.this, "服务器请求失败!");
				break;
			}
		}
	}

	/**
	 * Builds the modal progress dialog for id 100 that showDialog and dismissDialog in the handler
	 * refer to; any other id yields null.
	 */
	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog = null;
		switch (id)
		{
		case 100:
			dialog = ProgressDialog.show(this, "", "帐号绑定中...", true);
			break;
		}
		return dialog;
	}

	/*
	 * 发送请求并处理绑定结果
	 */
	public Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// 98 means a reply was parsed into vo, 0 means none was, and 100 starts the request.
			switch (msg.what)
			{
			case 98:
				/*
				 * Result=0绑定成功,=1网络错误,=401表示该手机号码已经被占用,=403表示该手机号码被邀请了
				 */
				dismissDialog(100);
				// Results other than 0, 1, 401 and 403 only dismiss the dialog.
				if ("1".equals(vo.getResult()))
				{
					dismissDialog(100);
					GlobalUtil.longToast(BindingPhonePwdActivity.this,
							R.string.network_error);
				}
				else if ("0".equals(vo.getResult()))
				{
					dismissDialog(100);

					Intent mIntent = new Intent(BindingPhonePwdActivity.this,
							ConfigActivity.class);
					mIntent.putExtra("intro", user_intro);
					mIntent.putExtra("user_icon", user_icon);
					mIntent.putExtra("nickname", nickname);
					mIntent.putExtra("user_name", nickname);
					mIntent.putExtra("userid", userid);
					mIntent.putExtra("sex", sex);
					mIntent.putExtra("friend_num", friend_num);
					mIntent.putExtra("mypic_num", mypic_num);
					GlobalUtil.shortToast(BindingPhonePwdActivity.this, "绑定成功!");
					// The number is stored both in the user preferences and in the in-memory
					// Global.userInfo; this screen finishes before ConfigActivity starts.
					BussinessUtil
							.setUserSharePreferences("phone_num", phoneNum);
					Global.userInfo.phone_num = phoneNum;
					finish();
					startActivity(mIntent);

				}
				else if ("401".equals(vo.getResult()))
				{
					dismissDialog(100);
					GlobalUtil.shortToast(BindingPhonePwdActivity.this,
							"号码已被占用,请重新输入!");

				}
				else if ("403".equals(vo.getResult()))
				{
					dismissDialog(100);
					GlobalUtil.shortToast(BindingPhonePwdActivity.this,
							"该号码正在被邀请中!");

				}
				break;
			case 0:
				dismissDialog(100);
				GlobalUtil.shortToast(BindingPhonePwdActivity.this,
						getString(R.string.request_error));
				break;
			case 100:
				// The handler was created on the main thread, so the thread's reply cannot be
				// handled until this call returns; showDialog therefore runs before the
				// dismissDialog in cases 98 and 0.
				new requestThread().start();// 开启线程发送请求
				showDialog(100);
				break;

			}
			super.handleMessage(msg);
		}
	};

	/*
	 * Description:请求线程，请求服务器返回数据
	 */
	class requestThread extends Thread
	{
		@Override
		public void run()
		{
			List<NameValuePair> params = new ArrayList<NameValuePair>();// 请求参数
			params.add(new BasicNameValuePair("userid", userid));
			params.add(new BasicNameValuePair("account", phoneNum));
			String json = HttpFormUtil.postUrl("bindingAccount", params, "get");
			Gson gson = new Gson();
			vo = new RegByPhoneVO();
			// Gson returns null for a null or empty reply, which leads to message 0; a non-null vo
			// leads to 98.
			vo = gson.fromJson(json, RegByPhoneVO.class);
			if (vo != null)
			{
				BussinessUtil.setUserSharePreferences("phone_num", phoneNum);
				handler.sendEmptyMessage(98);
			}
			else
			{
				handler.sendEmptyMessage(0);
			}
			super.run();
		}
	}

	// 监听返回键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Only the first event of a back press is handled, so holding the key does not open
		// ConfigActivity repeatedly; false is returned for every key.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0)
		{
			Intent mIntent = new Intent(BindingPhonePwdActivity.this,
					ConfigActivity.class);
			mIntent.putExtra("intro", user_intro);
			mIntent.putExtra("user_icon", user_icon);
			mIntent.putExtra("nickname", nickname);
			mIntent.putExtra("user_name", nickname);
			mIntent.putExtra("userid", userid);
			mIntent.putExtra("sex", sex);
			mIntent.putExtra("friend_num", friend_num);
			mIntent.putExtra("mypic_num", mypic_num);
			startActivity(mIntent);
			finish();
		}
		return false;
	}
}
