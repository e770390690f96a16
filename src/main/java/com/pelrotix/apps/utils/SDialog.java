/*
 * Shows a layout in a focusable popup window anchored below a given view, sized to the screen
 * dimensions held in Global, which must be set before show is called.
 */
package com.pelrotix.apps.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import com.pelrotix.apps.base.Global;
import com.pelrotix.apps.ui.activity.R;

public class SDialog {
	private Context mContext;
	public SDialog(Context context) {
		mContext = context;
	}
	public void show(View v) {
		View view = LayoutInflater.from(mContext).inflate(R.layout.tips_clickhead_everyonehome_layout, null);
		// A new window is made on each call, and touches outside it are allowed.
		PopupWindow mPopupWindow = new PopupWindow(view,Global.screen_width,Global.screen_height);
		mPopupWindow.setFocusable(true);
		// 设置PopupWindow可触摸
		mPopupWindow.setTouchable(true);
		// 设置非PopUpWindow区域可触摸
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.showAsDropDown(v, 0, 0);
	}
}
