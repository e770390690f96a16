/*
 * Verifies an SMS code for a phone number; the "state" extra ("bind", "submit", "modify", "reg" or
 * "pas") picks where the screen goes on success or on return. On create, a one-second timer counts
 * the return button down and keeps it inactive until the count ends. The next button runs
 * requestNetwork, which posts the code to "validatePhoneCode" in the background and saves the
 * returned user data into Global and the "logininfo" preferences. onPostExecute then maps the
 * server's result code to a screen change or a toast.
 */
package com.pelrotix.apps.ui.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.pelrotix.apps.ui.activity.R;
import com.pelrotix.apps.base.Global;
import com.pelrotix.apps.utils.BussinessUtil;
import com.pelrotix.apps.utils.DeviceUtil;
import com.pelrotix.apps.utils.GlobalUtil;
import com.pelrotix.apps.utils.HttpFormUtil;
import com.pelrotix.apps.utils.LayoutParamUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class PhoneCheckCodeActivity extends Activity {
	private Button returnBtn;
	private Button nextBtn;
	private TextView phonenumTxt;
	private EditText codeEdit;
	private String nickname = "";
	private String phonenum = "";
	private String state = "";
	private String code = "";
	private Timer timer;
	/**
	 * True while the return button accepts clicks; each timer tick sets it false and COUNTOVER
	 * sets it back to true.
	 */
	private boolean isCountDown = true;
	/**
	 * Seconds shown on the return button: ticks display 50, 49, … 1, and the tick that finds it at
	 * 0 sends COUNTOVER instead.
	 */
	private int time = 50;
	private final static int COUNTING = 1;
	private final static int COUNTOVER = 2;
	/**
	 * The timer thread must not touch views, so it only posts COUNTING or COUNTOVER here; the
	 * handler runs on the looper of the thread that builds the activity.
	 */
	private final Handler handler = new Handler(Looper.myLooper()) {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case COUNTING: // 计时过程
				// Post-decrement shows the current value first, so 50 is displayed and time
				// becomes 49.
				returnBtn.setText(String.valueOf(time--));
				returnBtn.setTextColor(Color.GRAY);
				isCountDown = false;
				break;

			case COUNTOVER: // 计时完成
				returnBtn.setText("返回");
				// Without cancel, time stays 0 and the timer would keep sending COUNTOVER every
				// second.
				timer.cancel();
				returnBtn.setTextColor(Color.WHITE);
				isCountDown = true;
				break;
			}

		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		setContentView(R.layout.phonenum_checkcode_layout);
		if (getIntent().getExtras() != null) {
			nickname = getIntent().getExtras().getString("nickname");
			phonenum = getIntent().getExtras().getString("phonenum");
			state = getIntent().getExtras().getString("state");
		}
		// The account counts as empty only when both email and phone are blank; the return button
		// reads this flag for the "bind" and "submit" states.
		if (TextUtils.isEmpty(Global.userInfo.email)
				&& TextUtils.isEmpty(Global.userInfo.phone_num)) {
			Global.isAccountNull = true;
		} else {
			Global.isAccountNull = false;
		}

		returnBtn = (Button) findViewById(R.id.returnBtn);
		ViewGroup.LayoutParams params = returnBtn.getLayoutParams();
		// Both sizes come from getViewWidth, and the params object returned by the button is
		// changed in place.
		params.width = LayoutParamUtils.getViewWidth(100);
		params.height = LayoutParamUtils.getViewWidth(60);
		returnBtn.invalidate();
		timer = new Timer();
		// No initial delay and a 1000 ms period, so the first tick comes right after onCreate.
		timer.schedule(new TimerTask() {

			@Override
			public void run() {

				if (time == 0) {
					handler.sendEmptyMessage(COUNTOVER);
				} else {
					handler.sendEmptyMessage(COUNTING);
				}

			}
		}, 0, 1000);

		returnBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clicks are ignored until the countdown has finished.
				if (isCountDown) {
					// For "bind" or "submit" with no email or phone, the user is sent to
					// BindingPhonePwdActivity with the same extras; otherwise the screen just
					// closes.
					if ("bind".equals(state) || "submit".equals(state)) {
						if (Global.isAccountNull) {
							Intent intent = new Intent(
									PhoneCheckCodeActivity.this,
									BindingPhonePwdActivity.class);
							intent.putExtra("nickname", nickname);
							intent.putExtra("phonenum", phonenum);
							intent.putExtra("state", state);
							intent.putExtra("userid", Global.userInfo.userid);
							finish();
							startActivity(intent);
						} else {
							finish();
						}
					} else if ("modify".equals(state)) {
						finish();
					} else if ("reg".equals(state)) {
						Intent intent = new Intent(PhoneCheckCodeActivity.this,
								RegByPhoneActivity.class);
						intent.putExtra("nickname", nickname);
						intent.putExtra("userid", Global.userInfo.userid);
						startActivity(intent);
						finish();
					} else if ("pas".equals(state)) {
						Intent intent = new Intent(PhoneCheckCodeActivity.this,
								ForgetPasswordActivity.class);
						intent.putExtra("type", "byPhone");
						intent.putExtra("userid", Global.userInfo.userid);
						startActivity(intent);
						finish();
					}

				}
			}
		});

		codeEdit = (EditText) findViewById(R.id.codeEdit);

		nextBtn = (Button) findViewById(R.id.nextBtn);
		nextBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				code = codeEdit.getText().toString();
				// An empty code shows the hint toast and sends no request.
				if (!TextUtils.isEmpty(code)) {
					new requestNetwork().execute();
				} else {
					GlobalUtil
							.shortToast(
									PhoneCheckCodeActivity.this,
									"请核对输入的准确性.如果时间过长,请返回到上一步,重新获取验证码.");
				}
			}
		});
		phonenumTxt = (TextView) findViewById(R.id.phonenum);
		phonenumTxt.setText("你的手机号:" + phonenum);
	}

	/**
	 * Each non-empty argument is written both to Global (userInfo or u_token) and to the
	 * "logininfo" preferences, and null or empty ones are skipped. Passing only the phone
	 * therefore leaves the other fields as they are. commit writes synchronously, and this method
	 * runs on both the background and the UI thread.
	 */
	public void saveUserInfoToShared(String account, String nickname,
			String userid, String u_token) {

		SharedPreferences info = getSharedPreferences("logininfo",
				MODE_PRIVATE);
		SharedPreferences.Editor editor = info.edit();
		if (!TextUtils.isEmpty(account)) {
			Global.userInfo.phone_num = account;
			editor.putString("phone_num", account);
		}

		if (!TextUtils.isEmpty(nickname)) {
			Global.userInfo.nickname = nickname;
			editor.putString("nickname", nickname);
		}
		
		if (!TextUtils.isEmpty(userid)) {
			Global.userInfo.userid = userid;
			Global.userInfo.id = userid;
			editor.putString("userid", userid);
		}

		if (!TextUtils.isEmpty(u_token)) {
			Global.u_token = u_token;
			editor.putString("u_token", u_token);
		}

		
		editor.commit();

	}

	/**
	 * Every key, back included, is reported as unhandled without calling super; the repeat-count
	 * branch is empty.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (event.getRepeatCount() == 0) {

			}
		}
		return false;
	}

	/**
	 * The Integer params are not read; the task uses the activity's state, phonenum, nickname and
	 * code fields.
	 */
	private class requestNetwork extends AsyncTask<Integer, Void, Integer> {
		private ProgressDialog dialog;
		private String u_token = "";
		private String userid = "";

		@Override
		protected void onPreExecute() {
			dialog = new ProgressDialog(PhoneCheckCodeActivity.this);
			dialog.setMessage("正在验证 请求服务器 请稍等...");
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(Integer... params) {
			// Stays -1 when the response is empty or has no readable "result"; onPostExecute has
			// no case for -1, so nothing is shown then.
			int resultMessage = -1;
			List<NameValuePair> sendparams = new ArrayList<NameValuePair>();
			sendparams.add(new BasicNameValuePair("version", DeviceUtil
					.getLocalVersion(PhoneCheckCodeActivity.this).versionName));
			sendparams.add(new BasicNameValuePair("p_state", "android"));
			// "submit", "bind" and "modify" all go to the server as "bind"; other states are sent
			// unchanged.
			if ("submit".equals(state) || "bind".equals(state)
					|| "modify".equals(state)) {
				sendparams.add(new BasicNameValuePair("state", "bind"));
			} else {
				sendparams.add(new BasicNameValuePair("state", state));
			}
			sendparams.add(new BasicNameValuePair("phonenum", phonenum));
			sendparams.add(new BasicNameValuePair("nickname", nickname));
			sendparams.add(new BasicNameValuePair("code", code));
			// userid is sent only when the user is already known.
			if(!TextUtils.isEmpty(Global.userInfo.userid)){
				sendparams.add(new BasicNameValuePair("userid", Global.userInfo.userid));
			}

			String jsonStr = HttpFormUtil.postUrl("validatePhoneCode",
					sendparams, "get");

			if (!TextUtils.isEmpty(jsonStr)) {
				try {
					JSONObject json = new JSONObject(jsonStr);
					// result is read before u_token and id. If either of those is missing, the
					// JSONException leaves the result set but skips the save below.
					resultMessage = json.getInt("result");
					u_token = json.getString("u_token");
					userid = String.valueOf(json.getInt("id"));
					// Writes Global and the preferences from the background thread before
					// onPostExecute runs.
					saveUserInfoToShared(phonenum, nickname,userid, u_token);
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
			// 0 means the code was accepted and the next step depends on state; 1005–1012 map to
			// error toasts; any other value is ignored.
			switch (result) {
			case -2:
				GlobalUtil.longToast(PhoneCheckCodeActivity.this,
						getString(R.string.network_error));
				break;
			case 0:
				if ("bind".equals(state)) {
					// Only the phone is passed, so nickname, userid and token are left as they
					// are.
					saveUserInfoToShared(phonenum, null,null, null);
					// A user who already has an email goes to InviteFriendActivity with the
					// number; otherwise to ConfigPwdActivity.
					if (!TextUtils.isEmpty(Global.userInfo.email)) {
						Intent intent = new Intent(
								PhoneCheckCodeActivity.this,
								InviteFriendActivity.class);
						intent.putExtra("number", phonenum);
						intent.putExtra("userid", Global.userInfo.userid);
						startActivity(intent);
					} else{
						Intent intent = new Intent(
								PhoneCheckCodeActivity.this,
								ConfigPwdActivity.class);
						intent.putExtra("userid", Global.userInfo.userid);
						startActivity(intent);
					}
					finish();
				}else if("modify".equals(state)){
					saveUserInfoToShared(phonenum, null,null, null);
					finish();
					GlobalUtil.shortToast(PhoneCheckCodeActivity.this, "修改成功!");
				}else if ("submit".equals(state)) {
					saveUserInfoToShared(phonenum, null,null, null);
					Intent intent = new Intent(PhoneCheckCodeActivity.this,
							InviteFriendActivity.class);
					intent.putExtra("userid", Global.userInfo.userid);
					startActivity(intent);
					finish();
				} else if ("reg".equals(state)) {
					Intent intent = new Intent(PhoneCheckCodeActivity.this,
							MyPhotoHomeActivity.class);
					intent.putExtra("nickname", nickname);
					intent.putExtra("phonenum", phonenum);
					intent.putExtra("userid", Global.userInfo.userid);
					// CLEAR_TOP reuses an existing home activity in the task and removes the
					// screens above it.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

					// Marks a new user so that the help steps start at step 1.
					Global.isNewUser = true;
					Global.newUserHelpStep = 1;
					startActivity(intent);
					finish();
				} else if ("pas".equals(state)) {
				
					Intent intent = new Intent(PhoneCheckCodeActivity.this,
							MyPhotoHomeActivity.class);
					intent.putExtra("nickname", nickname);
					intent.putExtra("phonenum", phonenum);
					intent.putExtra("userid", Global.userInfo.userid);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("action", "findPwd");
					startActivity(intent);
					//同步用户设置信息
					BussinessUtil.getUserConfigInfo(userid);
					finish();
				}
				break;

			case 1005:
				GlobalUtil.longToast(PhoneCheckCodeActivity.this, "输入错误");
				break;
			case 1006:
				GlobalUtil.longToast(PhoneCheckCodeActivity.this, "验证码错误");
				break;
			case 1007:
				GlobalUtil.longToast(PhoneCheckCodeActivity.this, "验证码已经失效");
				break;
			case 1008:
				GlobalUtil.longToast(PhoneCheckCodeActivity.this, "昵称不能为空");
				break;
			case 1009:
				GlobalUtil.longToast(PhoneCheckCodeActivity.this, "注册失败");
				break;
			case 1010:
				GlobalUtil.longToast(PhoneCheckCodeActivity.this, "用户不存在");
				break;
			case 1011:
				GlobalUtil.longToast(PhoneCheckCodeActivity.this, "操作失败");
				break;
			case 1012:
				GlobalUtil.longToast(PhoneCheckCodeActivity.this, "操作异常");
				break;

			default:
				break;
			}
		}

	}
}
