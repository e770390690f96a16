// Stand-in for the androidpn client (org.androidpn.client.ServiceManager): push; nothing is started.
package org.androidpn.client;

import android.content.Context;

/** Starts and stops the push service; it keeps only whether it runs and what it was given. */
public class ServiceManager {
	/** Whether the push service runs; one service for the whole app. */
	public static volatile boolean started;

	public int notificationIcon;
	public String userId;

	public ServiceManager(Context context) {
	}

	public void setNotificationIcon(int icon) {
		notificationIcon = icon;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	/**
	 * androidpn starts its notification service here; this stub only sets started.
	 */
	public void startService() {
		started = true;
	}

	public void stopService() {
		started = false;
	}
}
