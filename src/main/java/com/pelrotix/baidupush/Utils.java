/*
 * Reads one application-level meta-data entry from the manifest through PackageManager with
 * GET_META_DATA. A value of any type comes back through String.valueOf, so the integer 5 becomes
 * "5". A missing bundle, a missing key or a failed package lookup yields null.
 */
package com.pelrotix.baidupush;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * 百度推送用到的工具:读取清单（AndroidManifest.xml）里application的meta-data.
 */
public class Utils {

	/**
	 * 返回名为name的meta-data的值;没有时返回null.
	 */
	public static String getMetaValue(Context context, String name) {
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle metaData = ai.metaData;
			if (metaData != null && metaData.get(name) != null) {
				return String.valueOf(metaData.get(name));
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}
}
