/*
 * Keeps a checked flag and feeds it into two places: the drawable state, so that a background
 * selector can react to state_checked, and onDraw, which darkens the picture. setChecked and
 * toggle both go through the same change check.
 */
package com.pelrotix.apps.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.ImageView;

/**
 * The picture inside the custom image views. It can be checked: a checked picture is drawn
 * darkened and gets the checked state for its background selector, which is how the image views
 * show a tap or a selection.
 */
public class MyImageViewForCustomImage extends ImageView implements Checkable {

	private static final int[] CHECKED_STATE_SET = { android.R.attr.state_checked };
	private boolean checked = false;

	public MyImageViewForCustomImage(Context context) {
		super(context);
	}

	public MyImageViewForCustomImage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyImageViewForCustomImage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean isChecked() {
		return checked;
	}

	@Override
	public void setChecked(boolean checked) {
		// Only a real change refreshes the drawable state and redraws.
		if (this.checked != checked) {
			this.checked = checked;
			refreshDrawableState();
			invalidate();
		}
	}

	@Override
	public void toggle() {
		setChecked(!checked);
	}

	@Override
	public int[] onCreateDrawableState(int extraSpace) {
		// Asks for one extra slot so that mergeDrawableStates has room to add state_checked.
		int[] state = super.onCreateDrawableState(extraSpace + 1);
		if (checked) {
			mergeDrawableStates(state, CHECKED_STATE_SET);
		}
		return state;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (checked) {
			// Drawn after the picture, so a translucent black covers the whole view.
			canvas.drawColor(0x55000000);
		}
	}
}
