// Stand-in for the Sina Weibo Android SDK (com.weibo.sdk.android.Weibo): a sign-in service.
package com.weibo.sdk.android;

/**
 * Holds the app key and redirect address the app registered with Weibo. Sign-in itself goes
 * through {@link com.weibo.sdk.android.sso.SsoHandler}.
 */
public class Weibo {
	private static Weibo instance;

	/** App key passed to getInstance; the signed-in account is derived from it. */
	public String appKey;
	public String redirectUrl;

	private Weibo() {
	}

	/** Returns the single instance, keeping the latest key and redirect address. */
	public static synchronized Weibo getInstance(String appKey, String redirectUrl) {
		if (instance == null) {
			instance = new Weibo();
		}
		instance.appKey = appKey;
		instance.redirectUrl = redirectUrl;
		return instance;
	}
}
