/*
 * Shows and hides the soft keyboard through the system InputMethodManager: open defers its show
 * request by 500 ms on a Handler, while close hides the keyboard at once for the focused window of
 * the given Activity.
 */
package com.pelrotix.apps.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 输入法打开 关闭
 */
public class InputManagerUtils {

	public static void open(final Context context, final View v) {
		// Handler() with no argument binds to the calling thread's Looper, so open must be called
		// from a thread that has one, normally the UI thread.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
				// The 500 ms delay gives the view time to be attached and focused before the
				// keyboard is forced up; context and v stay referenced until the runnable fires.
				imm.showSoftInput(v, InputMethodManager.SHOW_FORCED);
			}
		}, 500);
	}

	public static void close(Context context) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// context must be an Activity that currently has a focused view, since both the cast and
		// the getCurrentFocus() result are used directly.
		imm.hideSoftInputFromWindow(((Activity) context).getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}
}
