/*
 * Lets a user request a password reset by email or by phone, chosen by the "type" extra ("byEmail"
 * or "byPhone") read in onCreate. A send click copies the input into editStr and checks it in
 * checkLogin. For email, it shows progress dialog 100 through the handler and runs requestThread,
 * which posts result codes back to the handler. For phone, it runs requestCheckCode, whose
 * onPostExecute handles the reply and opens PhoneCheckCodeActivity on success. The return button
 * leads to LoginActivity and the back key to LogoActivity.
 */
package com.pelrotix.apps.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.MultiAutoCompleteTextView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pelrotix.apps.bean.ResultVO;
import com.pelrotix.apps.utils.GlobalUtil;
import com.pelrotix.apps.utils.HttpFormUtil;
import com.pelrotix.apps.utils.StringUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPasswordActivity extends Activity {

	EditText editText;
	MultiAutoCompleteTextView forget_txt = null;
	Button send_btn = null;
	Button return_btn = null;
	String pass = null;
	/**
	 * Domain suffixes offered in the input's drop-down through adapter.
	 */
	String[] autoString = { "@163.com", "@sina.com", "@qq.com", "@gmail.com",
			"@126.com" };
	ArrayAdapter adapter;
	/**
	 * Input captured on the UI thread at each send click; the background requests read this field
	 * rather than the view, so it must be set before a request starts.
	 */
	String editStr;
	/**
	 * Stays null when the activity starts without extras; the send button then checks only for
	 * empty input and starts no request.
	 */
	String type = null;
	TextView typeTxt;
	TextView descriptionTxt;

	private HashMap<String, String> session = new HashMap<String, String>();
	/**
	 * Runs on the looper of the thread that created the activity, so workers post codes here for
	 * all dialog and toast work: 100 shows dialog 100, 98 and 0 dismiss it with a success or
	 * failure toast, and 75 only shows a toast, leaving any open dialog up.
	 */
	private final Handler handler = new Handler(Looper.myLooper()) {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 98:
				dismissDialog(100);
				GlobalUtil.shortToast(ForgetPasswordActivity.this,
						"发送成功 ! 请注意查收!");
				break;
			case 0:
				dismissDialog(100);
				GlobalUtil.shortToast(ForgetPasswordActivity.this,
						"发送失败! 网络服务器请求错误!");
				break;
			case 100:
				showDialog(100);
				break;
			case 75:
				GlobalUtil.shortToast(ForgetPasswordActivity.this, "电话在数据库中不存在!");
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forgetpassword_layout);
		if (getIntent().getExtras() != null) {
			type = getIntent().getExtras().getString("type");
		}
		forget_txt = (MultiAutoCompleteTextView) this
				.findViewById(R.id.forget_pass_youxiang);
		typeTxt = (TextView) this.findViewById(R.id.typeTxt);
		descriptionTxt = (TextView) this.findViewById(R.id.descriptionTxt);
		if ("byPhone".equals(type)) {
			typeTxt.setText("+86");
			descriptionTxt.setText("请输入注册时填写的手机号");
		}
		if ("byEmail".equals(type)) {
			typeTxt.setText("邮箱:");
		}
		send_btn = (Button) this.findViewById(R.id.enterBtn);
		return_btn = (Button) this.findViewById(R.id.returnBtn);
		// Android treats a threshold of 0 as 1, so suggestions appear after one typed character.
		forget_txt.setThreshold(0);
		adapter = new ArrayAdapter(this,
				android.R.layout.simple_dropdown_item_1line, autoString);
		forget_txt.setAdapter(adapter);
		// The comma tokenizer makes suggestions apply to the text after the last comma, not to the
		// whole field.
		forget_txt.setTokenizer(new MultiAutoCompleteTextView.CommaTokenizer());
		send_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				editStr = forget_txt.getText().toString();
				// For email, message 100 is queued before the worker starts, so the dialog exists
				// when the worker's 98 or 0 message dismisses it.
				if (checkLogin()) {
					if ("byEmail".equals(type)) {
						handler.sendEmptyMessage(100);
						new requestThread().start();
					} else if ("byPhone".equals(type)) {
						new requestCheckCode().execute();
					}
				}
			}
		});

		return_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ForgetPasswordActivity.this,
						LoginActivity.class);
				ForgetPasswordActivity.this.finish();
				ForgetPasswordActivity.this.startActivity(intent);
			};
		});

	}

	@Override
	protected Dialog onCreateDialog(int id) {
		ProgressDialog dialog = null;
		switch (id) {
		case 100:
			// ProgressDialog.show both builds and displays the dialog; any id other than 100
			// yields null.
			dialog = ProgressDialog.show(this, "", "发送请求中...", true);
		}
		return dialog;
	}

	public boolean onKeyDown(int keyCoder, KeyEvent event) {
		// Only the first event of a held back key acts; CLEAR_TOP removes activities above an
		// existing LogoActivity in the task. The method returns false in every case, including
		// this one.
		if (keyCoder == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			Intent intent = new Intent(this, LogoActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		}
		return false;
	}

	public boolean checkLogin() {
		boolean flag = true;
		// Empty input stops here for every type. Email then needs StringUtil.checkEmail, and a
		// phone needs at least 8 characters that pass checkNum, so "1234567" fails on length
		// alone.
		if (StringUtil.checkNull(editStr)) {
			GlobalUtil.shortToast(this, "信息内容不得为空!");
			flag = false;
		} else if ("byEmail".equals(type)) {
			if (!StringUtil.checkEmail(editStr)) {
				GlobalUtil.shortToast(this, "邮箱格式不正确!");
				flag = false;
			}
		} else if ("byPhone".equals(type)) {
			if (editStr.length() < 8 || !StringUtil.checkNum(editStr)) {
				GlobalUtil.shortToast(this, "手机号格式输入不正确!");
				flag = false;
			}
		}
		return flag;
	}

	/*
	 * 发送找回密码请求的逻辑
	 */
	class requestThread extends Thread {
		public void run() {
			// The server's "state" string must parse as an integer. A value of 0 counts as success
			// and swaps this screen for LoginActivity; any other number posts 0, and a parse or
			// network exception also posts 0.
			if ("byEmail".equals(type)) {
				try {
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("email", editStr));
					String url = "getpass";
					String result = HttpFormUtil.postUrl(url, params, "get");
					JSONObject jsonObject = new JSONObject(result);
					String userid = jsonObject.getString("state");
					if (Integer.valueOf(userid) == 0) {
						handler.sendEmptyMessage(98);
						finish();
						startActivity(new Intent(ForgetPasswordActivity.this,
								LoginActivity.class));
					} else {
						handler.sendEmptyMessage(0);
					}
				} catch (Exception e) {
					handler.sendEmptyMessage(0);
					e.printStackTrace();
				}
			} else if ("byPhone".equals(type)) {
				try {
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("account", editStr));
					Gson gson = new Gson();
					ResultVO vo = new ResultVO();
					String url = "resetPassword";
					String result = HttpFormUtil.postUrl(url, params, "get");
					// A null response posts 0. State 0, 1 and -1 map to messages 98, 0 and 75,
					// while any other state or a null vo posts nothing.
					if (result != null) {
						vo = gson.fromJson(result, ResultVO.class);
						if (vo != null) {
							if (vo.state == 0) {
								handler.sendEmptyMessage(98);
							} else if (vo.state == 1) {
								handler.sendEmptyMessage(0);
							} else if (vo.state == -1) {
								handler.sendEmptyMessage(75);
							}
						}
					} else {
						handler.sendEmptyMessage(0);
					}
				} catch (Exception e) {
					handler.sendEmptyMessage(0);
				}
			}
			super.run();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with the MobclickAgent.onPause call below, so each visible period of this screen
		// is reported as one resume and one pause.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Sends the phone verification request off the UI thread. It shows its own cancelable dialog
	 * instead of dialog 100.
	 */
	private class requestCheckCode extends AsyncTask<Integer, Void, Integer> {
		private int state;
		private ProgressDialog dialog;

		protected void onPreExecute() {
			super.onPreExecute();
			dialog = new ProgressDialog(ForgetPasswordActivity.this);
			dialog.setCancelable(true);
			dialog.setMessage("发送验证码");
			dialog.show();
		}

		@Override
		protected Integer doInBackground(Integer... params) {
			// Stays -1 when the response is empty or cannot be parsed, which onPostExecute reports
			// as a network error, the same as a server-sent -1.
			int resultMessage = -1;
			// 请求参数：忘记密码找回密码用pas
			List<NameValuePair> sendparams = new ArrayList<NameValuePair>();
			// "pas" marks this as a password-recovery request; the same value is passed on as the
			// "state" extra on success.
			sendparams.add(new BasicNameValuePair("state", "pas"));
			sendparams.add(new BasicNameValuePair("phonenum", editStr));
			String jsonStr = HttpFormUtil.postUrl("validatePhoneNum",
					sendparams, "get");
			if (!TextUtils.isEmpty(jsonStr)) {
				try {
					JSONObject jsonObject = new JSONObject(jsonStr);
					resultMessage = jsonObject.getInt("result");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return resultMessage;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			dialog.dismiss();
			// The dialog is dismissed first for every code; codes not listed here close it without
			// any message.
			switch (result) {
			case 0:
				Intent intent = new Intent(ForgetPasswordActivity.this,
						PhoneCheckCodeActivity.class);
				intent.putExtra("phonenum", editStr);
				intent.putExtra("state", "pas");
				startActivity(intent);
				GlobalUtil
						.longToast(ForgetPasswordActivity.this, "验证码已发送");
				finish();
				break;
			case 1001:
				GlobalUtil.longToast(ForgetPasswordActivity.this, "号码错误");
				break;
			case 1002:
				GlobalUtil.longToast(ForgetPasswordActivity.this, "该号码已被注册");
				break;
			case 1003:
				GlobalUtil.longToast(ForgetPasswordActivity.this, "该号码已被邀请");
				break;
			case 1004:
				GlobalUtil.longToast(ForgetPasswordActivity.this, "过于频繁,请稍后再发");
				break;
			case 1010:
				GlobalUtil.longToast(ForgetPasswordActivity.this, "用户不存在");
				break;
			case -1:
				GlobalUtil
						.longToast(
								ForgetPasswordActivity.this,
								getString(R.string.network_error));
				break;
			}
		}

	}
}
