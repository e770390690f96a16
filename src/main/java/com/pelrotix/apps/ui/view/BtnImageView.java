/*
 * An ImageView that darkens its content area while focused, pressed or selected, and can draw a
 * short number string over the image in bold white. drawableStateChanged sets the overlay flag,
 * and onDraw paints the overlay and then the text on top of the normal image.
 */
package com.pelrotix.apps.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.ImageView;

public class BtnImageView extends ImageView {

	private String number = null;
	private int textSize = 30;
	private boolean drawFocusCover = false;
	private Paint textPaint;

	public BtnImageView(Context context) {
		super(context);
		initPaint(context);
	}

	public BtnImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint(context);
	}

	private void setScreenAdapter(Context context) {
	}

	private void initPaint(Context context) {
		setScreenAdapter(context);
		// Text size is 30, which Paint treats as pixels.
		Typeface font = Typeface.create("宋体", Typeface.BOLD);
		textPaint = new Paint();
		textPaint.setAntiAlias(true);
		textPaint.setTextSize(textSize);
		textPaint.setColor(Color.WHITE);
		textPaint.setTypeface(font);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (drawFocusCover) {
			Rect rect = new Rect();
			this.getLocalVisibleRect(rect);
			canvas.save();
			// Clips to the visible area minus padding so the overlay covers only the content.
			// Save/restore keeps the clip from affecting the number text drawn after it.
			canvas.clipRect(
					rect.left + this.getPaddingLeft(),
					rect.top + this.getPaddingTop(),
					rect.right - this.getPaddingRight(),
					rect.bottom - this.getPaddingBottom());
			// Alpha 255*60/100 is 153 in integer math, which gives a 60% black layer.
			canvas.drawARGB(255 * 60 / 100, 0, 0, 0);
			canvas.restore();
		}
		if (number != null) {
			// The text's right edge sits at 23% of the width and its baseline at 70% of the
			// height. For example, width 100 and text width 20 give x = 3.
			canvas.drawText("" + number, this.getWidth() * (0.23f)
					- this.getTextWidth(), this.getHeight() * (0.7f),
					textPaint);
		}
	}

	private int getTextWidth() {
		Rect bounds = new Rect();
		// Returns the measured advance width of the number text, truncated to int.
		bounds.right = (int) textPaint.measureText(this.number + "");
		bounds.bottom = (int) (textPaint.descent() - textPaint.ascent());
		return bounds.right;
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		// Any one of focused, pressed or selected turns the overlay on; otherwise it is cleared.
		// Both paths redraw.
		for (int state : getDrawableState()) {
			if (state == android.R.attr.state_focused
					|| state == android.R.attr.state_pressed
					|| state == android.R.attr.state_selected) {
				drawFocusCover = true;
				this.invalidate();
				return;
			}
		}
		drawFocusCover = false;
		this.invalidate();
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		// Does not invalidate, so the new number shows on the next draw.
		this.number = number;
	}

	/**
	 * Takes a resource id and passes it to setBackgroundResource.
	 */
	public void setBackgroundDrawable(int noUploadHead) {
		super.setBackgroundResource(noUploadHead);
	}

}
