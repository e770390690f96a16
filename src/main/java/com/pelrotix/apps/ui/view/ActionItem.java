/*
 * Mutable settings for one menu entry, filled in by whoever builds the menu and read back through
 * the getters; enable starts true, while low and select start false.
 */
package com.pelrotix.apps.ui.view;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * One entry of a QuickAction menu: a title, an optional icon and the click listener run when the
 * entry is tapped.
 */
public class ActionItem {
	private String title;
	private Drawable icon;
	private View.OnClickListener listener;
	private boolean low;
	private boolean select;
	private boolean enable = true;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public Drawable getIcon() {
		return icon;
	}

	public void setIcon(Drawable icon) {
		this.icon = icon;
	}

	public View.OnClickListener getListener() {
		return listener;
	}

	/**
	 * The setter is named differently from getListener, but both work on the same field.
	 */
	public void setOnClickListener(View.OnClickListener listener) {
		this.listener = listener;
	}

	/**
	 * A low entry uses the second pair of separators in the list layout.
	 */
	public boolean isLow() {
		return low;
	}

	public void setLow(boolean low) {
		this.low = low;
	}

	public boolean isSelect() {
		return select;
	}

	/**
	 * A disabled entry is shown greyed and ignores taps.
	 */
	public boolean isEnable() {
		return enable;
	}

	public void setEnable(boolean enable) {
		this.enable = enable;
	}
}
