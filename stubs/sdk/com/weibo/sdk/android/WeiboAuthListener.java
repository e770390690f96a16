// Stand-in for the Sina Weibo Android SDK (com.weibo.sdk.android.WeiboAuthListener).
package com.weibo.sdk.android;

import android.os.Bundle;

/** Receives the outcome of a Weibo sign-in. */
public interface WeiboAuthListener {
	/** Called with access_token, expires_in (seconds) and uid. */
	void onComplete(Bundle values);

	void onError(WeiboDialogError e);

	void onCancel();

	void onWeiboException(WeiboException e);
}
