/*
 * Holds one Sina token in a static field shared by the whole app, read from the login preferences
 * when the class first loads. A missing token is passed on as null and a missing expiry as "0".
 * WeiboUtils.show replaces the token only after a grant whose token is valid.
 */
package com.pelrotix.apps.weibo.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelrotix.apps.base.Constants;
import com.pelrotix.apps.base.LvPhotoApplication;
import com.weibo.sdk.android.Oauth2AccessToken;

/**
 * 当前的新浪微博授权,分享（CommunityActivity）用它发微博.首次使用时取登录信息
 * （SharedPreferences）里已绑定的新浪token,WeiboUtils授权成功后换成新的token.
 */
public class WeiboDeliver {
	public static Oauth2AccessToken accessToken = loadAccessToken();

	private static Oauth2AccessToken loadAccessToken() {
		SharedPreferences sp = LvPhotoApplication.getAppContext().getSharedPreferences(
				Constants.PREFERENCE_LOGININFO, Context.MODE_PRIVATE);
		String token = sp.getString(Constants.WEIBO_SINA_TOKEN_KEY, null);
		long expiresIn = sp.getLong(Constants.SINA_EXPIRES_IN, 0);
		// The expiry is stored as a long but the SDK token takes it as a string, so 3600 becomes
		// "3600".
		return new Oauth2AccessToken(token, String.valueOf(expiresIn));
	}
}
