/*
 * Turns fixed design-canvas sizes into pixel sizes for the screens' standard controls. The
 * get...Parmas methods only record an activity's display metrics, and the width and height getters
 * then pass the size constants through getViewWidth or getViewHeight. The screen size comes from
 * Global first, then from the recorded metrics, the application context or the system resources,
 * in that order. All of this state is static and shared.
 */
package com.pelrotix.apps.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.util.DisplayMetrics;

import com.pelrotix.apps.base.Global;
import com.pelrotix.apps.base.LvPhotoApplication;

/**
 * 布局参数工具: the screens are designed on a 640 x 960 canvas, and every size given here in
 * design units is scaled to the real screen, widths by screen width / 640 and heights by screen
 * height / 960. The screen size is Global.screen_width/screen_height; while those are still 0
 * (first start, tests) the display metrics of the last activity passed in, else of the
 * application, are used, so no view is ever given a size of 0.
 */
public class LayoutParamUtils {

	/**
	 * The design canvas; every constant below is in these units.
	 */
	private static final float BASE_WIDTH = 640f;
	private static final float BASE_HEIGHT = 960f;

	/** 标准控件的设计尺寸 (width, height) in design units. */
	private static final int BACK_BTN_W = 110, BACK_BTN_H = 90;
	private static final int MIDDLE_BTN_W = 300, MIDDLE_BTN_H = 90;
	private static final int HOME_BTN_W = 160, HOME_BTN_H = 90;
	private static final int MSG_BTN_W = 110, MSG_BTN_H = 90;
	private static final int DY_MSG_W = 110, DY_MSG_H = 90;
	private static final int ZHAN_BTN_W = 110, ZHAN_BTN_H = 90;
	private static final int SEND_MSG_W = 120, SEND_MSG_H = 70;
	private static final int TOP_TITLE_W = 640, TOP_TITLE_H = 90;
	private static final int LOGO_BG_W = 640, LOGO_BG_H = 960;

	/** Display metrics taken from the last activity given to one of the get...Parmas methods. */
	private static DisplayMetrics sMetrics;

	/**
	 * Fallback order is the metrics recorded by measure, then the application's, then the
	 * system's, so there is an answer even before the application context exists.
	 */
	private static DisplayMetrics metrics() {
		if (sMetrics != null) {
			return sMetrics;
		}
		Context context = LvPhotoApplication.getAppContext();
		if (context != null) {
			return context.getResources().getDisplayMetrics();
		}
		return Resources.getSystem().getDisplayMetrics();
	}

	private static int screenWidth() {
		// Global's value wins once it is set, even over metrics recorded later.
		return Global.screen_width > 0 ? Global.screen_width : metrics().widthPixels;
	}

	private static int screenHeight() {
		return Global.screen_height > 0 ? Global.screen_height : metrics().heightPixels;
	}

	/** Keeps the screen metrics of context, used while Global's screen size is unknown. */
	private static void measure(Context context) {
		if (context != null) {
			// A fresh object is filled and kept, so later changes to the resources' own metrics do
			// not change the stored copy.
			DisplayMetrics dm = new DisplayMetrics();
			if (context instanceof Activity) {
				((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
			} else {
				dm.setTo(context.getResources().getDisplayMetrics());
			}
			// A zero-sized result leaves the earlier metrics in place.
			if (dm.widthPixels > 0 && dm.heightPixels > 0) {
				sMetrics = dm;
			}
		}
	}

	/** 设计宽度 width scaled to the screen width, in pixels. */
	public static int getViewWidth(int width) {
		// The integer product is divided by the float and rounded: 110 units on a 720 px screen
		// give 79200/640 = 123.75, so 124.
		return Math.round(width * screenWidth() / BASE_WIDTH);
	}

	/** 设计高度 height scaled to the screen height, in pixels. */
	public static int getViewHeight(int height) {
		// Heights scale by screen height alone, so a control's shape follows the screen's: 90
		// units on a 1280 px screen give 120.
		return Math.round(height * screenHeight() / BASE_HEIGHT);
	}

	/** dp to pixels with the screen density. */
	public static int dip2px(float dpValue) {
		// Uses the recorded or application density, since no context is passed.
		return (int) (dpValue * metrics().density + 0.5f);
	}

	/** 状态栏高度 in pixels. */
	public static int getStatusHeight(Context context) {
		// The platform dimen is asked for first; an id of 0 means it has none.
		int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (id > 0) {
			int height = context.getResources().getDimensionPixelSize(id);
			if (height > 0) {
				return height;
			}
		}
		if (context instanceof Activity) {
			Rect frame = new Rect();
			((Activity) context).getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
			if (frame.top > 0) {
				return frame.top;
			}
		}
		// Last resort: 25 dp, for example 38 px at density 1.5.
		return dip2px(25);
	}

	// 标准控件参数: each takes the screen metrics of the activity about to size its controls.

	public static void getBackBtnParmas(Context context) {
		// Returns nothing and only refreshes the stored metrics, so any of these may be called to
		// prime the width and height getters.
		measure(context);
	}

	public static void getMiddleBtnParmas(Context context) {
		measure(context);
	}

	public static void getHomeButtonLayoutParmas(Context context) {
		measure(context);
	}

	public static void getMsgBtnParmas(Context context) {
		measure(context);
	}

	public static void getDynamicMsgLayoutParmas(Context context) {
		measure(context);
	}

	public static void getZanBtnParmas(Context context) {
		measure(context);
	}

	public static void getLogoBigBgParmas(Context context) {
		measure(context);
	}

	public static void getLogoBtnBgParmas(Context context) {
		measure(context);
	}

	/** 返回键 (top and bottom bar buttons). */
	public static int getBackBtnWidth() {
		return getViewWidth(BACK_BTN_W);
	}

	public static int getBackBtnHeight() {
		return getViewHeight(BACK_BTN_H);
	}

	/** 中间按钮 (title). */
	public static int getMiddleBtnWidth() {
		return getViewWidth(MIDDLE_BTN_W);
	}

	public static int getMiddleBtnHeight() {
		return getViewHeight(MIDDLE_BTN_H);
	}

	/** 主页/拍照按钮 of the bottom bar. */
	public static int getHomeBtnWidth() {
		return getViewWidth(HOME_BTN_W);
	}

	public static int getHomeBtnHeight() {
		return getViewHeight(HOME_BTN_H);
	}

	/** 消息按钮. */
	public static int getMsgBtnWidth() {
		return getViewWidth(MSG_BTN_W);
	}

	public static int getMsgBtnHeight() {
		return getViewHeight(MSG_BTN_H);
	}

	/** 动态按钮. */
	public static int getDyMsgWidth() {
		return getViewWidth(DY_MSG_W);
	}

	public static int getDyMsgHeight() {
		return getViewHeight(DY_MSG_H);
	}

	/** 赞按钮. */
	public static int getZhanBtnWidth() {
		return getViewWidth(ZHAN_BTN_W);
	}

	public static int getZhanBtnHeight() {
		return getViewHeight(ZHAN_BTN_H);
	}

	/** 照片详情的发送按钮, inside the bar. */
	public static int getPhotoInfoSendMsgWidth() {
		return getViewWidth(SEND_MSG_W);
	}

	public static int getPhotoInfoSendMsgHeight() {
		return getViewHeight(SEND_MSG_H);
	}

	/** 顶部标题栏. */
	public static int getTopTitleWidth() {
		// 640 units always give the full screen width.
		return getViewWidth(TOP_TITLE_W);
	}

	public static int getTopTitleHeight() {
		return getViewHeight(TOP_TITLE_H);
	}

	/** 启动页背景, the whole design canvas. */
	public static int getLogoBigBgWidth() {
		return getViewWidth(LOGO_BG_W);
	}

	public static int getLogoBigBgHeight() {
		// 960 units always give the full screen height.
		return getViewHeight(LOGO_BG_H);
	}
}
