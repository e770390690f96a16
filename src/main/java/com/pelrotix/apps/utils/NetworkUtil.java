/*
 * Reads the active network from ConnectivityManager and answers whether it is usable, or usable
 * and Wi-Fi; only the active network is looked at.
 */
package com.pelrotix.apps.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络工具: whether the device has a usable network connection, and whether it is Wi-Fi.
 */
public class NetworkUtil {

	/** 网络是否可用: true when the active network is connected (or connecting). */
	public static boolean isNetworkAvailable(Context context) {
		NetworkInfo info = activeNetwork(context);
		return info != null && info.isConnectedOrConnecting();
	}

	/** Wi-Fi是否可用: true when the active network is a connected Wi-Fi network. */
	public static boolean isWifiNetworkAvailable(Context context) {
		NetworkInfo info = activeNetwork(context);
		// Unlike isNetworkAvailable, a connection still being set up does not count here.
		return info != null && info.isConnected()
				&& info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	private static NetworkInfo activeNetwork(Context context) {
		// A null context or a missing service gives null, so both checks then return false.
		ConnectivityManager cm = context == null ? null : (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm == null ? null : cm.getActiveNetworkInfo();
	}
}
