// Stand-in for the Sina Weibo Android SDK (com.weibo.sdk.android.WeiboException).
package com.weibo.sdk.android;

/** An error answered by the Weibo API. */
public class WeiboException extends Exception {
	private static final long serialVersionUID = 1L;
}
