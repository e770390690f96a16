/*
 * Draws the letters in equal rows that fill the view's height and maps a touch's vertical position
 * to one of those rows. dispatchTouchEvent keeps the touched row in choose and whether a finger is
 * down in showBkg, and onDraw reads both to shade the background and colour that row.
 */
package com.pelrotix.apps.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * Letter index down the side of a contact list: "@" (the top of the list), A to Z and "#". A
 * touch or a slide over it reports the letter under the finger each time it changes.
 */
public class CustomContactView extends View {

	public interface OnTouchingLetterChangedListener {
		public void onTouchingLetterChanged(String s);
	}

	/**
	 * The order here is the drawing order from top to bottom and the index that touches map to.
	 */
	private static final String[] LETTERS = { "@", "A", "B", "C", "D", "E", "F", "G", "H", "I",
			"J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z",
			"#" };

	private OnTouchingLetterChangedListener listener;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * -1 means no letter is touched.
	 */
	private int choose = -1;
	private boolean showBkg = false;

	public CustomContactView(Context context) {
		super(context);
	}

	public CustomContactView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomContactView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (showBkg) {
			canvas.drawColor(Color.parseColor("#40000000"));
		}
		int width = getWidth();
		float singleHeight = (float) getHeight() / LETTERS.length;
		// Text is 80% of a row's height but never above 12sp, so the letters still fit when the
		// view is short.
		paint.setTextSize(Math.min(singleHeight * 0.8f, TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics())));
		paint.setFakeBoldText(true);
		for (int i = 0; i < LETTERS.length; i++) {
			paint.setColor(i == choose ? Color.parseColor("#3399ff") : Color.GRAY);
			float x = width / 2f - paint.measureText(LETTERS[i]) / 2f;
			// ascent is negative, so subtracting the mean of descent and ascent puts the middle of
			// the text on the middle of the row.
			float y = singleHeight * i + singleHeight / 2f - (paint.descent() + paint.ascent()) / 2f;
			canvas.drawText(LETTERS[i], x, y, paint);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		int action = event.getAction();
		// For a 560 px tall view each row is 20 px: y = 45 gives 45 / 560 × 28 = 2.25, so row 2,
		// "B". A finger slid above or below the view gives an index out of range, which the clamp
		// turns into the first or last row.
		int index = (int) (event.getY() / getHeight() * LETTERS.length);
		index = Math.max(0, Math.min(LETTERS.length - 1, index));

		switch (action) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			showBkg = true;
			// The listener hears each letter once as the finger enters its row, not on every move
			// inside the same row.
			if (index != choose) {
				choose = index;
				if (listener != null) {
					listener.onTouchingLetterChanged(LETTERS[index]);
				}
			}
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			showBkg = false;
			choose = -1;
			invalidate();
			break;
		}
		// Every touch is consumed, so the view keeps getting the rest of the gesture after
		// ACTION_DOWN.
		return true;
	}
}
