/*
 * Runs Sina OAuth through the Weibo SDK's SSO handler and turns the returned bundle into a TokenVO
 * for the caller's WeiboCallBack. Any other type shows a toast and fails at once. A grant is kept
 * in WeiboDeliver.accessToken only when the SDK token built from it is valid. followPixShow reads
 * that same shared token, so it does nothing until such a grant exists or a valid token was loaded
 * from preferences.
 */
package com.pelrotix.apps.weibo.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import com.pelrotix.apps.utils.LogUtil;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.api.FriendshipsAPI;
import com.weibo.sdk.android.net.RequestListener;
import com.weibo.sdk.android.sso.SsoHandler;

import java.io.IOException;

/**
 * 第三方平台授权:show按type（1人人网,2新浪微博,3腾讯微博,4QQ空间）打开授权,把得到的token
 * 交给WeiboCallBack;followPixShow用当前新浪授权关注官方微博.
 * 新浪微博通过微博SDK授权;其余平台本应用没有接入SDK,直接回调onError.
 */
public class WeiboUtils {
	private static final String SINA_APP_KEY = "YOUR_WEIBO_APP_KEY";
	private static final String SINA_REDIRECT_URL = "https://api.weibo.com/oauth2/default.html";
	//官方微博
	private static final String OFFICIAL_SCREEN_NAME = "官方微博";

	/**
	 * 授权结果:成功时onCallback收到token,失败或取消时onError.
	 */
	public interface WeiboCallBack {
		void onCallback(TokenVO token);

		void onError();
	}

	public static void show(final Activity activity, int type, final WeiboCallBack callBack) {
		// Only type 2 is handled; for the others onError runs synchronously, before show returns.
		if (type != 2) {
			Toast.makeText(activity, "暂不支持绑定该平台", Toast.LENGTH_SHORT).show();
			callBack.onError();
			return;
		}
		Weibo weibo = Weibo.getInstance(SINA_APP_KEY, SINA_REDIRECT_URL);
		new SsoHandler(activity, weibo).authorize(new WeiboAuthListener() {
			@Override
			public void onComplete(Bundle values) {
				TokenVO token = new TokenVO();
				token.token = values.getString("access_token");
				token.expires_in = values.getString("expires_in");
				token.token_secret = "";
				token.userIdStr = values.getString("uid");
				token.userinfo = token.userIdStr;
				try {
					// Long.parseLong throws NumberFormatException for a null uid as well as for
					// non-numeric text, so both cases leave userId at 0 while userIdStr keeps the
					// raw value.
					token.userId = Long.parseLong(token.userIdStr);
				} catch (NumberFormatException e) {
					token.userId = 0;
				}
				Oauth2AccessToken accessToken = new Oauth2AccessToken(token.token, token.expires_in);
				// Checked before the shared token is replaced, so an invalid grant never
				// overwrites a working token and the caller sees onError.
				if (!accessToken.isSessionValid()) {
					callBack.onError();
					return;
				}
				// Stored before onCallback runs, so code in the callback can already post with the
				// new token.
				WeiboDeliver.accessToken = accessToken;
				callBack.onCallback(token);
			}

			@Override
			public void onError(WeiboDialogError e) {
				// Dialog errors, cancellation and SDK exceptions all reach the caller as the same
				// onError with no detail.
				callBack.onError();
			}

			@Override
			public void onCancel() {
				callBack.onError();
			}

			@Override
			public void onWeiboException(WeiboException e) {
				callBack.onError();
			}
		});
	}

	/**
	 * 用当前新浪授权关注官方微博,结果只写日志.
	 */
	public static void followPixShow(Context context) {
		// Returns silently when there is no valid grant, so callers get no signal that nothing was
		// sent.
		if (WeiboDeliver.accessToken == null || !WeiboDeliver.accessToken.isSessionValid()) {
			return;
		}
		new FriendshipsAPI(WeiboDeliver.accessToken).create(OFFICIAL_SCREEN_NAME, new RequestListener() {
			@Override
			public void onComplete(String response) {
				LogUtil.print("关注官方微博成功:" + response);
			}

			@Override
			public void onIOException(IOException e) {
				LogUtil.print("关注官方微博失败:" + e);
			}

			@Override
			public void onError(WeiboException e) {
				LogUtil.print("关注官方微博失败:" + e);
			}
		});
	}
}
