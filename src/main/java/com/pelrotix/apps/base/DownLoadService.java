/*
 * For each start request, downloads the file named by the apkurl extra to the apkpath extra on a
 * new thread, then broadcasts action "1" with a bundle of fixed values.
 */
package com.pelrotix.apps.base;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.pelrotix.apps.utils.FileUtil;

public class DownLoadService extends Service {
	
	static String RECEIVER_INTENT_FILTER_UPDATE_THREAD = "1";
	String apkurl = null;
	String apkpath = null;
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	@Override
	public void onCreate() {
		super.onCreate();
	}
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		// A start request with a null Intent is ignored and starts no download.
		if (intent == null) {
			return;
		}
		apkurl = intent.getExtras().getString("apkurl");
		apkpath = intent.getExtras().getString("apkpath");
		
		new Thread(){
			public void run() {
				FileUtil.getFileFromUrl(apkurl,apkpath);
				// Sent once getFileFromUrl returns. The bundle values are literals, the same on
				// every run, and are not taken from the download.
				Intent intent = new Intent(RECEIVER_INTENT_FILTER_UPDATE_THREAD);
				Bundle data = new Bundle();
				data.putString("pkg", "1");
				data.putInt("progress", -2);
				data.putInt("max_progress", 100);
				data.putLong("bps", -1);
				data.putLong("downloadedByte", 100);
				data.putLong("fileByte", 1700000);
				intent.putExtras(data);
				sendBroadcast(intent);
			}
		}.start();
	}
}
