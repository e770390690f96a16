/*
 * Holds the log tag and switches, and appends timestamped lines to a log file on external storage
 * through saveLog; the print methods have empty bodies, so calling them has no effect.
 */
package com.pelrotix.apps.utils;

import android.os.Environment;

import com.pelrotix.apps.base.Global;

import java.io.File;

public class LogUtil {

	public static final String TAG = "pixshow";
	
	public static final boolean DEBUG = false;//是否打印log
	public static final boolean isWriteLog = false;//是否写入log文件
	
	
	public static void dPrint(Object string) {
	}

	public static void ePrint(Object string) {
	}

	public static void print(Object string) {
	}

	public static void print(String TAG, Object string) {
	}

	public static void print(Object string, boolean isSave) {
	}

	public static void saveLog(String log) {

		StringBuffer sb = new StringBuffer();
		// Passes seconds since the epoch, as a string, to TimeUtil.formattertime; each line is the
		// timestamp, five spaces, the message and a newline.
		sb.append(TimeUtil.formattertime(String.valueOf(System.currentTimeMillis() / 1000))
				+ "     " + log + "\n");
		try {
			String sdcardState = Environment.getExternalStorageState();
			// Writes only when external storage is mounted, and otherwise drops the line; any
			// exception is swallowed, so logging never disturbs the caller.
			if (sdcardState.equals(Environment.MEDIA_MOUNTED)) {
				String path = Global.defaultLogDir;
				File file = new File(path);
				if (!file.exists()) {
					// Creates the whole directory chain first so appendContent can write proxy.log
					// inside it.
					file.mkdirs();
				}

				FileUtil.appendContent(path + "/proxy.log", sb.toString());
			}
		} catch (Exception e) {
		}
	}

}
