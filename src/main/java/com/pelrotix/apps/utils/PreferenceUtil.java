/*
 * Groups preference writes so that screens do not repeat file names and keys. Login details go
 * through BussinessUtil, while the help-dismissed flags are stored per user id.
 */
package com.pelrotix.apps.utils;

import android.content.Context;

import com.pelrotix.apps.base.Constants;
import com.pelrotix.apps.base.LvPhotoApplication;

/**
 * 本地存储工具: the SharedPreferences writes shared by several screens.
 */
public class PreferenceUtil {

	/** 保存用户账号密码 to "logininfo" and to Global.userInfo/u_token, as login does. */
	public static void saveUserPwdToShared(Context context, String account, String nickname,
			String password, String userid, String u_token) {
		BussinessUtil.saveUserPwdToShared(account, nickname, password, userid, u_token);
	}

	/** 主页新手引导已关闭 for userid: "<userid>-isclose" in "homehelp". */
	public static void saveHomeHelpIsClose(Context context, String userid) {
		// The key carries the user id, so each account on the device has its own flag; commit
		// writes to disk before returning.
		context.getSharedPreferences(Constants.PREFERENCE_HOME_HELP, Context.MODE_PRIVATE).edit()
				.putBoolean(userid + "-isclose", true).commit();
	}

	/** 足迹新手引导已关闭 for userid: "<userid>-isclose" in "footmarkhelp", read by FootMarkActivity. */
	public static void saveFootMarkHelpIsClose(String userid) {
		// Uses the application context, so it can be called from places that hold no Context.
		LvPhotoApplication.getAppContext()
				.getSharedPreferences(Constants.PREFERENCE_FOOTMARK_HELP, Context.MODE_PRIVATE).edit()
				.putBoolean(userid + "-isclose", true).commit();
	}
}
