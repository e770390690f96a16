/*
 * Runs on a background thread and posts the logged-in user's email and password, together with the
 * Baidu push user id, to the server's checkLogin endpoint. This lets the server link the account
 * to the push channel. PushMessageReceiver starts it after each bind result.
 */
package com.pelrotix.baidupush;

import android.text.TextUtils;

import com.pelrotix.apps.base.Constants;
import com.pelrotix.apps.base.Global;
import com.pelrotix.apps.utils.HttpFormUtil;
import com.pelrotix.apps.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class RequestLoginThread extends Thread{

	@Override
	public void run() {			//向服务器提交账号和百度推送的用户id
		try {
			List<NameValuePair> lists = new ArrayList<NameValuePair>();
			// NameValuePair(账号, 密码, 百度推送用户id)
			
			BasicNameValuePair nameValuePair = null;
			
			nameValuePair = new BasicNameValuePair("account", Global.userInfo.email);
			lists.add(nameValuePair);
			
			nameValuePair = new BasicNameValuePair("password",
					Global.userInfo.password);
			lists.add(nameValuePair);
			
			nameValuePair = new BasicNameValuePair("androidUserId",
					Constants.baidupushUserId);
			lists.add(nameValuePair);
			
			// A non-empty reply is only logged; any exception is printed and dropped, so a failed
			// post is not retried.
			String rStr = HttpFormUtil.postUrl("checkLogin",lists, "get");
			if (!TextUtils.isEmpty(rStr)) {
				LogUtil.print("推送注册成功");
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		super.run();
	}
}
