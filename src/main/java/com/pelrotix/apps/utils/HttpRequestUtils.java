/*
 * Records on the server that the current user viewed another user. Each call starts a new thread
 * that sends a signed GET through HttpFormUtil.postUrl with the userid from Global.userInfo. Two
 * overloads ignore the response, and the callback overload parses it into OtherPageVO and reports
 * its state.
 */
package com.pelrotix.apps.utils;

import com.google.gson.Gson;
import com.pelrotix.apps.base.Global;
import com.pelrotix.apps.bean.OtherPageVO;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class HttpRequestUtils {
	/**
	 * onEnd runs on the worker thread, so implementations must move back to the UI thread before
	 * touching views.
	 */
	public interface FriendStateCallback {
		void onEnd(int state);
	}

	public static void updateFriendsState(final String otherId) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("userid",
						Global.userInfo.userid));
				params.add(new BasicNameValuePair("object_userid", otherId));
				// The response and any failure are ignored.
				HttpFormUtil.postUrl("upLookRelation", params, "get");
			}
		}).start();
	}

	public static void updateFriendsState(final String otherId,
			final String type, final String isSystemAdd) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("userid",
						Global.userInfo.userid));
				params.add(new BasicNameValuePair("object_userid", otherId));
				params.add(new BasicNameValuePair("isSystemAdd", isSystemAdd));
				// Goes to a different endpoint that also sends the isSystemAdd flag.
				HttpFormUtil.postUrl("upLookRelation_t", params, "get");
			}
		}).start();
	}

	public static void updateFriendsState(final String otherId,
			final FriendStateCallback callBack) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("userid",
						Global.userInfo.userid));
				params.add(new BasicNameValuePair("object_userid", otherId));
				String jsonStr = HttpFormUtil.postUrl("upLookRelation",
						params, "get");
				Gson gson = new Gson();
				// A null response makes fromJson return null, so a failed request reaches
				// homepages as null.
				OtherPageVO homepages = gson.fromJson(jsonStr, OtherPageVO.class);
				callBack.onEnd(homepages.state);
			}
		}).start();
	}
}
