// Stand-in for the Sina Weibo Android SDK (com.weibo.sdk.android.api.WeiboAPI): the Weibo API.
package com.weibo.sdk.android.api;

import com.weibo.sdk.android.Oauth2AccessToken;

/** Base of the Weibo API groups: calls made with a token answer on a background thread. */
public abstract class WeiboAPI {
	protected final Oauth2AccessToken accessToken;

	public WeiboAPI(Oauth2AccessToken accessToken) {
		this.accessToken = accessToken;
	}

	/** Runs the call off the caller's thread, as a network call would. */
	protected void request(final Runnable call) {
		// Unlike the SDK's requests, accessToken is never sent.
		new Thread(call, "weibo-api").start();
	}
}
