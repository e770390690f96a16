// Stand-in for the Sina Weibo Android SDK (com.weibo.sdk.android.net.RequestListener).
package com.weibo.sdk.android.net;

import com.weibo.sdk.android.WeiboException;

import java.io.IOException;

/** Receives the answer of a Weibo API call, on a background thread. */
public interface RequestListener {
	/** Called with the JSON answer. */
	void onComplete(String response);

	void onIOException(IOException e);

	void onError(WeiboException e);
}
