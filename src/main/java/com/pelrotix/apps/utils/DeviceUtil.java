/*
 * Static helpers that read device and app facts from the Android framework and perform small UI
 * actions. The readers catch failures and fall back to unset fields, empty text or -1 instead of
 * throwing. checkLocationEnable shares the one-time Global.isTipsGPSEnable flag with the rest of
 * the app, and the keyboard and shortcut helpers hand their work to InputMethodManager and
 * GlobalUtil.
 */
package com.pelrotix.apps.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.pelrotix.apps.base.Global;
import com.pelrotix.apps.base.LvPhotoApplication;
import com.pelrotix.apps.bean.AppVersionVO;

/**
 * 设备工具: versions, MAC address, storage, location switch, soft keyboard and shortcut.
 */
public class DeviceUtil {

	/** 系统SDK版本号 as text, e.g. "15". */
	public static String getSDKVersion() {
		return String.valueOf(Build.VERSION.SDK_INT);
	}

	/** 系统版本名, e.g. "4.0.3". */
	public static String getSDKVserionName() {
		return Build.VERSION.RELEASE;
	}

	/** 本应用的版本号与版本名. Both stay unset if the package cannot be read. */
	public static AppVersionVO getLocalVersion(Context context) {
		AppVersionVO vo = new AppVersionVO();
		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			vo.setVersionCode(String.valueOf(pi.versionCode));
			vo.setVersionName(pi.versionName);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return vo;
	}

	/** 本机WIFI的MAC地址, or "" when it cannot be read. */
	public static String getLocalMacAddress(Context context) {
		try {
			// The WiFi service is taken from the application context rather than the caller's.
			WifiManager wifi = (WifiManager) context.getApplicationContext()
					.getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifi.getConnectionInfo();
			// Both checks keep this method from ever returning null.
			if (info != null && info.getMacAddress() != null) {
				return info.getMacAddress();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/** SD卡可用空间, in KB; -1 when no SD card is mounted. */
	public static long getSdCardHaveSize() {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return -1;
		}
		try {
			StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
			// Casting to long before multiplying keeps large cards from overflowing: 2,000,000
			// blocks of 4096 bytes are 8,192,000,000 bytes, or 8,000,000 KB.
			return (long) stat.getAvailableBlocks() * stat.getBlockSize() / 1024;
		} catch (Exception e) {
			return -1;
		}
	}

	/** 是否模拟器, from the build's fingerprint and model and the emulator's operator name. */
	public static boolean isEmulator(Context context) {
		// Any one build marker settles the answer without asking the telephony service.
		if (Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.contains("emulator")
				|| Build.MODEL.contains("google_sdk") || Build.MODEL.contains("Emulator")
				|| Build.MODEL.contains("Android SDK built for") || Build.PRODUCT.startsWith("sdk")) {
			return true;
		}
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// Otherwise the network operator name decides; with no telephony service the device counts
		// as real.
		return tm != null && "Android".equals(tm.getNetworkOperatorName());
	}

	/**
	 * 检查定位是否开启: true when the GPS or network provider is on. Otherwise, the first time only
	 * (Global.isTipsGPSEnable), an activity shows a dialog leading to the location settings.
	 */
	public static boolean checkLocationEnable(final Context context) {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// Either provider being on is enough.
		if (lm != null && (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
				|| lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER))) {
			return true;
		}
		// The flag is set before the dialog, so the tip is spent even when no dialog can be shown.
		if (!Global.isTipsGPSEnable) {
			Global.isTipsGPSEnable = true;
			// A dialog needs a live activity window; other contexts only get false back.
			if (context instanceof Activity && !((Activity) context).isFinishing()) {
				new AlertDialog.Builder(context).setTitle("定位服务未开启")
						.setMessage("开启GPS或网络定位后,照片才能记录拍摄地点")
						.setPositiveButton("去设置", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
								context.startActivity(intent);
							}
						}).setNegativeButton("取消", null).show();
			}
		}
		return false;
	}

	/** 打开软键盘. */
	public static void openInputMethod() {
		InputMethodManager imm = (InputMethodManager) LvPhotoApplication.getAppContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// toggleSoftInput flips the keyboard's state, so calling this while the keyboard is shown
		// hides it.
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
	}

	/** 关闭软键盘 of the window view is in. */
	public static void closeInputMethod(View view, Context context) {
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The keyboard is hidden for the window holding view, so view must be attached.
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/** 创建桌面快捷方式 that opens this app's launcher screen. */
	public static void createDeskShortCut(Context context) {
		Intent launch = GlobalUtil.getAppLaunchIntent(context.getPackageManager(),
				context.getPackageName());
		// No shortcut is made when GlobalUtil finds no launch intent.
		if (launch != null) {
			GlobalUtil.createShortCut(context, launch);
		}
	}
}
