// Stand-in for the Baidu push SDK (com.baidu.android.pushservice.PushSettings).
package com.baidu.android.pushservice;

import android.content.Context;

/** Push service settings. */
public class PushSettings {
	public static volatile boolean debugMode;

	public static void enableDebugMode(Context context, boolean enabled) {
		debugMode = enabled;
	}
}
