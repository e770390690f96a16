/*
 * The constructor builds the window on the anchor's context and installs the outside-touch
 * dismissal. A subclass calls setContentView, then preShow, then shows the window where it wants
 * relative to anchor. preShow applies all window settings each time, so a change to
 * isLayoutWidthFill takes effect at the next show.
 */
package com.pelrotix.apps.ui.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * Base of the popups anchored to a view: it owns the PopupWindow, closes it on a touch outside
 * and lets the subclass set the content and the place where it is shown.
 */
public class CustomPopupWindow {
	protected final View anchor;
	protected final PopupWindow window;
	protected final WindowManager windowManager;
	private View root;
	/**
	 * When set, the window spans the screen width instead of wrapping its content.
	 */
	protected boolean isLayoutWidthFill = false;

	public CustomPopupWindow(View anchor) {
		this.anchor = anchor;
		this.window = new PopupWindow(anchor.getContext());
		window.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// ACTION_OUTSIDE arrives only because preShow makes the window outside-touchable.
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					window.dismiss();
					return true;
				}
				return false;
			}
		});
		windowManager = (WindowManager) anchor.getContext().getSystemService(
				Context.WINDOW_SERVICE);
	}

	/**
	 * Prepares the window just before it is shown. setContentView must have been called first.
	 */
	protected void preShow() {
		// A window shown with no content would have nothing to display, so this fails early
		// instead.
		if (root == null) {
			throw new IllegalStateException("setContentView was not called before show");
		}
		// A background is needed for the outside touch and back key to close the window.
		window.setBackgroundDrawable(new ColorDrawable(0));
		window.setWidth(isLayoutWidthFill ? WindowManager.LayoutParams.MATCH_PARENT
				: WindowManager.LayoutParams.WRAP_CONTENT);
		window.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		window.setTouchable(true);
		// Focusable lets the window receive the back key.
		window.setFocusable(true);
		window.setOutsideTouchable(true);
		window.setContentView(root);
	}

	public void setContentView(View root) {
		this.root = root;
		window.setContentView(root);
	}

	public void dismiss() {
		window.dismiss();
	}
}
