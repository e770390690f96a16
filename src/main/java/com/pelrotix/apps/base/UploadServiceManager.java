package com.pelrotix.apps.base;

import android.content.Context;
import android.content.Intent;

import com.pelrotix.apps.utils.LogUtil;

public class UploadServiceManager {

	private Context context;
	
	public UploadServiceManager(Context context) {
		this.context = context;
	}
	
	public void startService() {
		Thread serviceThread = new Thread(new Runnable() {

			@Override
			public void run() {
				Intent intent = AutoUploadService.getIntent();
				context.startService(intent);
			}
		});
		
		serviceThread.start();
	}
	
	public void stopService() {
		Intent intent = AutoUploadService.getIntent();
		LogUtil.print("stop------autoupload()");
		context.stopService(intent);
	}
	
	public void resetService() {
		stopService();
		startService();
	}
}
