/*
 * Guards map calls: a caller passes the AMap its fragment returned and goes on only when
 * checkReady is true, while a null map shows a short toast instead.
 */
package com.pelrotix.apps.utils.amapv2;

import android.content.Context;

import com.amap.api.maps.AMap;
import com.pelrotix.apps.utils.GlobalUtil;

/**
 * 高德地图工具.
 */
public class AMapUtil {

	/** 地图是否可用: false, with a toast, when the map fragment gave no map. */
	public static boolean checkReady(Context context, AMap aMap) {
		if (aMap == null) {
			GlobalUtil.shortToast(context, "地图未准备好");
			return false;
		}
		return true;
	}
}
