// Stand-in for the Sina Weibo Android SDK (com.weibo.sdk.android.WeiboDialogError).
package com.weibo.sdk.android;

/** An error shown by the Weibo sign-in page. */
public class WeiboDialogError extends Exception {
	private static final long serialVersionUID = 1L;
}
