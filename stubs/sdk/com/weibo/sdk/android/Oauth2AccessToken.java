// Stand-in for the Sina Weibo Android SDK (com.weibo.sdk.android.Oauth2AccessToken).
package com.weibo.sdk.android;

import android.text.TextUtils;

/** An OAuth 2 access token and the moment it expires. */
public class Oauth2AccessToken {
	private final String token;
	private final long expiresTime;

	/**
	 * @param expiresIn lifetime in seconds, as the sign-in answer gives it
	 */
	public Oauth2AccessToken(String token, String expiresIn) {
		this.token = token;
		long seconds = 0;
		try {
			seconds = Long.parseLong(expiresIn);
		} catch (NumberFormatException e) {
			// a missing or malformed lifetime leaves the token already expired
		}
		this.expiresTime = System.currentTimeMillis() + seconds * 1000;
	}

	/** True while there is a token and it has not expired. */
	public boolean isSessionValid() {
		return !TextUtils.isEmpty(token) && System.currentTimeMillis() < expiresTime;
	}
}
