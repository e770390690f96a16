/*
 * Lets the user set a new password: both fields must be non-empty and equal before requestNetwork
 * posts MD5 hex digests of them to the "alterpas" endpoint in the background. On result 0 the
 * hashed password and returned u_token go into Global and the "logininfo" preferences, then the
 * screen either just closes or, when Global.isAccountNull is set, clears that flag and opens
 * MyPhotoHomeActivity. The back button follows the same flag: when it is set, a dialog offers to
 * skip setting a password and leads to the same home screen.
 */
package com.pelrotix.apps.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.pelrotix.apps.base.Global;
import com.pelrotix.apps.utils.GlobalUtil;
import com.pelrotix.apps.utils.HttpFormUtil;
import com.pelrotix.apps.utils.MD5;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfigPwdActivity extends Activity {
	private Button backBtn, saveBtn;
	private String userid,newpwd,repwd;
	private EditText newpwdTxt,renewpwdTxt;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.config_pwd_layout);
		if(getIntent().getExtras()!=null){
			userid = getIntent().getExtras().getString("userid");
		}
		drawLayout();
	}

	public void drawLayout() {
		backBtn=(Button)findViewById(R.id.backBtn);
		saveBtn =(Button)findViewById(R.id.saveBtn);
		newpwdTxt =(EditText)findViewById(R.id.newpwd);
		renewpwdTxt =(EditText)findViewById(R.id.renewpwd);
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With Global.isAccountNull false the back button just closes; when true, leaving
				// needs the user to confirm in the dialog, and "继续设置" only dismisses it.
				if (!Global.isAccountNull) {
					finish();
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							ConfigPwdActivity.this);

					builder.setMessage("暂时不设置密码？");
					builder.setPositiveButton("不设置",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dialog.dismiss();
									finish();
									Intent intent = new Intent(
											ConfigPwdActivity.this,
											MyPhotoHomeActivity.class);
									intent.putExtra("number",Global.userInfo.phone_num+"");
									intent.putExtra("nickname",
											Global.userInfo.nickname);
									intent.putExtra("account", Global.userInfo.phone_num+"");
									intent.putExtra("userid", userid);
									intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									// bindAlert is always true on both paths to the home screen
									// from this activity.
									intent.putExtra("bindAlert", true);
									finish();
									// The global flag is cleared before the home screen starts, so
									// later visits here no longer ask for confirmation on back.
									changeAccountNull();
									startActivity(intent);
								}
							});
					builder.setNegativeButton("继续设置",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
					builder.create().show();
				}
			}
		});
		saveBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				newpwd = newpwdTxt.getText().toString();
				repwd = renewpwdTxt.getText().toString();
				// For example "abc" and "abc" start the request, while "abc" and "abd", or any
				// empty field, only show the error toast and send nothing.
				if(!TextUtils.isEmpty(newpwd)&&!TextUtils.isEmpty(repwd)&&newpwd.equals(repwd)){
					new requestNetwork().execute();
				}else{
					GlobalUtil.shortToast(ConfigPwdActivity.this, "密码输入错误 请验证后重新输入!");
				}
			}
		});
	}


	public void changeAccountNull() {
		Global.isAccountNull = false;
	}

	/**
	 * onPreExecute shows a progress dialog on the UI thread, doInBackground performs the request,
	 * and onPostExecute dismisses the dialog and maps the result code to a toast. Its own userid
	 * field shadows the activity's, so inside this class userid means the id returned by the
	 * server.
	 */
	private class requestNetwork extends AsyncTask<Integer, Void, Integer> {

		private ProgressDialog dialog;
		private String u_token="",userid="";

		@Override
		protected void onPreExecute() {
			dialog = new ProgressDialog(ConfigPwdActivity.this);
			dialog.setMessage("设置中 请稍等...");
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(Integer... params) {

			// Stays -1 when the response is empty or its JSON cannot be parsed; because "result"
			// is read first, a response lacking u_token or id keeps the parsed result while those
			// fields stay "".
			int resultMessage = -1;
			List<NameValuePair> sendparams = new ArrayList<NameValuePair>();
			sendparams.add(new BasicNameValuePair("userid",
					Global.userInfo.userid));
			// Both entries are sent only as MD5 hex digests; the typed text never goes into the
			// request.
			sendparams.add(new BasicNameValuePair("newpas",MD5.md5Hex(newpwd)));
			sendparams.add(new BasicNameValuePair("repas", MD5.md5Hex(repwd)));
			String jsonStr = HttpFormUtil.postUrl("alterpas", sendparams,
					"get");
			if (!TextUtils.isEmpty(jsonStr)) {
				try {
					JSONObject json = new JSONObject(jsonStr);
					resultMessage = json.getInt("result");
					this.u_token = json.getString("u_token");
					this.userid = String.valueOf(json.getInt("id"));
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
			// Codes not listed, -1 included, fall to default, which leaves only the dismissed
			// dialog and no message.
			switch (result) {
			case -2:
				GlobalUtil.longToast(ConfigPwdActivity.this,
						getString(R.string.network_error));
				break;
			case 0:
				// repwd equals newpwd here because the click handler checked it, so either one
				// hashes to the stored value.
				saveUserInfoToShared(MD5.md5Hex(repwd),u_token);
				if (!Global.isAccountNull) {
					GlobalUtil.longToast(ConfigPwdActivity.this,
							"设置成功");
					finish();
				} else {
					Intent intent = new Intent(ConfigPwdActivity.this,
							MyPhotoHomeActivity.class);
					intent.putExtra("number",Global.userInfo.phone_num+"");
					intent.putExtra("nickname",
							Global.userInfo.nickname);
					intent.putExtra("account", Global.userInfo.phone_num+"");
					// This is the task's userid, the server-returned id, not the one the activity
					// read from its intent.
					intent.putExtra("userid", userid);
					intent.putExtra("bindAlert", true);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					finish();
					changeAccountNull();
					startActivity(intent);
				}
				break;
			case 3001:
				GlobalUtil.longToast(ConfigPwdActivity.this, "输入错误");
				break;
			case 3002:
				GlobalUtil.longToast(ConfigPwdActivity.this, "旧密码输入错误");
				break;
			case 3003:
				GlobalUtil.longToast(ConfigPwdActivity.this, "两次密码不一致");
				break;
			case 3004:
				GlobalUtil.longToast(ConfigPwdActivity.this, "操作失败");
				break;
			default:
				break;
			}
		}
		/**
		 * Empty values are skipped so a stored pwd or u_token is never replaced with ""; for
		 * example a response without u_token updates only the password. Mode 0 is
		 * Context.MODE_PRIVATE, and commit writes synchronously.
		 */
		public void saveUserInfoToShared(String pwd, String u_token) {
			SharedPreferences sharedPreferences = getSharedPreferences("logininfo", 0);
			SharedPreferences.Editor editor = sharedPreferences.edit();
			if (!TextUtils.isEmpty(pwd)) {
				Global.userInfo.password=pwd;
				editor.putString("pwd", pwd);
			}
			if (!TextUtils.isEmpty(u_token)) {
				Global.u_token = u_token;
				editor.putString("u_token", u_token);
			}
			editor.commit();
		}
	}
}
