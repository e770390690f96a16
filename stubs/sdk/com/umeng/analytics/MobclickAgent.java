// Stand-in for the Umeng analytics SDK (com.umeng.analytics.MobclickAgent): nothing is recorded or sent.
package com.umeng.analytics;

import android.content.Context;

/** Usage analytics; every call does nothing. */
public class MobclickAgent {

	/**
	 * Umeng's real onResume begins session timing.
	 */
	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onError(Context context) {
	}

	public static void reportError(Context context, String error) {
	}
}
