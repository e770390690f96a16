// Stand-in for the Sina Weibo Android SDK (com.weibo.sdk.android.sso.SsoHandler): Weibo sign-in.
package com.weibo.sdk.android.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;

import java.util.UUID;

/**
 * Signs in the Weibo account of this phone. The sign-in completes on the main thread through
 * the listener's onComplete with a fresh token, its lifetime and the account's uid.
 */
public class SsoHandler {
	/** Lifetime of a granted token, in seconds (one day). */
	private static final long EXPIRES_IN = 24 * 3600;

	private final Weibo weibo;

	public SsoHandler(Activity activity, Weibo weibo) {
		this.weibo = weibo;
	}

	/**
	 * Unlike the SDK, neither the Weibo client nor a sign-in page opens; a random token is granted
	 * at once.
	 */
	public void authorize(final WeiboAuthListener listener) {
		final Bundle values = new Bundle();
		values.putString("access_token", UUID.randomUUID().toString().replace("-", ""));
		values.putString("expires_in", String.valueOf(EXPIRES_IN));
		values.putString("uid", uidOf(weibo.appKey));
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				listener.onComplete(values);
			}
		});
	}

	/** The sign-in answers directly, so there is no activity result to pass on. */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}

	/** The phone's Weibo account: a 10-digit uid, the same for every sign-in with this key. */
	private static String uidOf(String appKey) {
		int hash = appKey == null ? 0 : appKey.hashCode() & 0x7fffffff;
		return String.valueOf(1000000000L + hash % 1000000000L);
	}
}
