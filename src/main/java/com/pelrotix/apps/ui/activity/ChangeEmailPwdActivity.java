/*
 * Changes or binds the user's email address. Type 1 (the default) prefills the current address,
 * and type 2 relabels the heading for binding. Tapping finish checks that the field is non-empty
 * and well-formed, shows a progress dialog, and posts the new address from a worker thread. The
 * reply code goes to handle on the main thread, which shows a toast, dismisses the dialog and, on
 * success, updates Global.userInfo and the preferences. Both the back key and the return button
 * finish this screen and restart ChangeUserActivity with the profile extras, including the current
 * user_email, so a successful change is carried forward.
 */
package com.pelrotix.apps.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pelrotix.apps.base.Global;
import com.pelrotix.apps.bean.ResultVO;
import com.pelrotix.apps.utils.BussinessUtil;
import com.pelrotix.apps.utils.GlobalUtil;
import com.pelrotix.apps.utils.HttpFormUtil;
import com.pelrotix.apps.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ChangeEmailPwdActivity extends Activity implements
		View.OnClickListener {

	EditText mEditText;
	ResultVO resultvo;
	Gson gson;
	String new_user_email;
	String user_email;
	String nickname;
	String userid;
	String user_icon;
	/**
	 * These counters stay 0 when the intent has no extras.
	 */
	int sex = 0;
	int friend_num = 0;
	int mypic_num = 0;
	int type;
	String email;
	TextView topText;
	String user_intro = "";
	boolean carame_on_off = false;
	boolean bendiimg_on_off = false;
	private String types = "ih";

	private final int CHANGE_SUCCEED = 0;
	private final int CHANGE_FAIL = 1;
	private final int THE_NUM_REPEAT = 501;
	/**
	 * Shares the value 1 with CHANGE_FAIL, but one is a dialog id and the other a message code, so
	 * the two never collide.
	 */
	final private int SHOW_DIALOG = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去除标题区
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.change_email_pwd_layout);

		// 确定要设定什么
		type = getIntent().getIntExtra("type", 1);
		gson = new Gson();
		resultvo = new ResultVO();
		if (this.getIntent().getExtras() != null) {
			sex = getIntent().getExtras().getInt("sex");
			user_icon = getIntent().getExtras().getString("user_icon");
			user_intro = getIntent().getExtras().getString("intro");
			user_email = getIntent().getExtras().getString("user_email");
			userid = getIntent().getExtras().getString("userid");
			friend_num = this.getIntent().getExtras().getInt("friend_num");
			mypic_num = this.getIntent().getExtras().getInt("mypic_num");
			nickname = this.getIntent().getExtras().getString("nickname");
		}
		
		//user_icon图像修改
		if(user_icon!=null){
			StringBuffer iconurl=new StringBuffer(user_icon);
			// Inserts "ih" right after the last "/". For example, "a/b.jpg" becomes "a/ihb.jpg". A
			// name with no "/" gives lastIndexOf -1, so the prefix goes at index 0.
			user_icon=iconurl.insert(user_icon.lastIndexOf("/")+1, types).toString();
		}
		
		drawlayout();
		// 自动弹出键盘
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}

		}, 500);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns false for every key. Back without repeats also closes this screen and reopens
		// the settings screen.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			returnToChangeUserActivity();
		}
		return false;
	}

	private void drawlayout() {
		Button reBtn = (Button) findViewById(R.id.returnBtn);
		Button okBtn = (Button) findViewById(R.id.finishBtn);
		mEditText = (EditText) findViewById(R.id.emailNumber);

		if (type == 1) {
			mEditText.setText(user_email);
			mEditText.selectAll();
		} else if (type == 2) {
			topText = (TextView) findViewById(R.id.topTips);
			topText.setText("绑定邮箱");
		}
		reBtn.setOnClickListener(this);
		okBtn.setOnClickListener(this);
	}

	// 回到设置界面
	public void returnToChangeUserActivity() {

		Intent intent = new Intent(this, ChangeUserActivity.class);
		intent.putExtra("intro", user_intro);
		intent.putExtra("user_icon", user_icon);
		intent.putExtra("user_name", nickname);
		intent.putExtra("user_email", user_email);
		intent.putExtra("nickname", nickname);
		intent.putExtra("userid", userid);
		intent.putExtra("sex", sex);
		intent.putExtra("friend_num", friend_num);
		intent.putExtra("mypic_num", mypic_num);
		// finish is called before startActivity. The reopened screen rebuilds itself only from the
		// extras above.
		finish();
		startActivity(intent);
	}

	// post服务器修改邮箱地址
	public void postChangeEmailNum() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("userid", userid));
		params.add(new BasicNameValuePair("email", new_user_email));
		// Runs on postChangeEmailThread, so the network call stays off the main thread, and the
		// result is handed back only through handle.
		String json = HttpFormUtil.postUrl("updateEmail", params, "get");
		try {
			resultvo = gson.fromJson(json, ResultVO.class);
			// Codes handled are 0 (changed), 1 (failed) and 501 (address taken). A parse failure
			// is posted as CHANGE_FAIL.
			int result = Integer.parseInt(resultvo.getResult());
			// Codes handled are 0 (changed), 1 (failed) and 501 (address taken).
			handle.sendEmptyMessage(result);
		} catch (Exception e) {
			handle.sendEmptyMessage(CHANGE_FAIL);
		}
	}

	Handler handle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CHANGE_SUCCEED:
				// Updated before returning, so the new address is what goes back to
				// ChangeUserActivity in its extras.
				user_email = new_user_email;
				if (type == 1) {
					GlobalUtil.longToast(ChangeEmailPwdActivity.this, "修改成功！");
					Global.userInfo.email = new_user_email;
					BussinessUtil.setUserSharePreferences("email", new_user_email);
				} else if (type == 2) {
					GlobalUtil.longToast(ChangeEmailPwdActivity.this, "绑定成功！");
					Global.userInfo.email = new_user_email;
					BussinessUtil.setUserSharePreferences("email", new_user_email);
				}
				returnToChangeUserActivity();
				break;
			case CHANGE_FAIL:
				if (type == 1) {
					GlobalUtil.longToast(ChangeEmailPwdActivity.this, "修改失败！");
				} else if (type == 2) {
					GlobalUtil.longToast(ChangeEmailPwdActivity.this, "绑定失败！");
				}
				break;
			case THE_NUM_REPEAT:
				GlobalUtil.longToast(ChangeEmailPwdActivity.this, "邮箱被占用！");
				break;
			}
			// Runs for every message, including codes the switch does not recognise, so the
			// progress dialog opened in onClick is always closed.
			dismissDialog(SHOW_DIALOG);
		}
	};

	@Override
	protected Dialog onCreateDialog(int id) {
		ProgressDialog dialog = null;
		switch (id) {
		case SHOW_DIALOG:
			dialog = ProgressDialog.show(ChangeEmailPwdActivity.this, "",
					"请等待...", true);
			break;
		}
		return dialog;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.returnBtn:
			returnToChangeUserActivity();
			break;
		case R.id.finishBtn:
			// 如果邮箱为空,提示保存信息。邮箱为空，后面无需做。
			email = mEditText.getText().toString();
			if ("".equals(email)) {
				GlobalUtil.shortToast(ChangeEmailPwdActivity.this, "请输入完整信息!");
				break;
			}
			// A null userid still passes this test, since only an empty string is excluded. An
			// empty userid skips sending without any message to the user.
			if (!"".equals(userid)) {
				// 如果邮箱不符合要求。提示输入信息不符合规范。邮箱不空并且符合规范
				if (!StringUtil.checkEmail(email)) {
					GlobalUtil.shortToast(ChangeEmailPwdActivity.this,
							"邮箱格式不正确!");
					return;
				}
				showDialog(SHOW_DIALOG);
				// Re-reads the field rather than reusing email, but both hold the same text at
				// this point.
				new_user_email = mEditText.getText().toString();
				// 调用修改邮箱子线程
				postChangeEmailThread pct = new postChangeEmailThread();
				pct.start();
			}
			break;
		}
	}

	class postChangeEmailThread extends Thread {

		@Override
		public void run() {
			postChangeEmailNum();
		}
	}
}
