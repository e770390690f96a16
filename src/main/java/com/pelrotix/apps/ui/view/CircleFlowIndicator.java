/*
 * Draws one inactive circle per ViewFlow page and one active circle whose x position follows the
 * flow's horizontal scroll, so it glides between pages. The flow drives it through FlowIndicator:
 * setViewFlow binds it, onScrolled feeds scroll offsets and onSwitched snaps to a page. Colours,
 * fill styles, radius, centring and fade delay come from XML attributes, with white circles of
 * radius 4 by default. When fadeOut is positive, every scroll restarts a timer that fades the row
 * out after that many milliseconds.
 */
package com.pelrotix.apps.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;

import com.pelrotix.apps.ui.activity.R;

/**
 * Row of circles under a ViewFlow, one per page; the active circle slides along as the flow
 * scrolls. With fadeOut set (in ms) the row hides itself when the flow has been still that long.
 */
public class CircleFlowIndicator extends View implements FlowIndicator {

	/**
	 * Values of the activeType and inactiveType attributes; any value other than STYLE_FILL draws
	 * a stroke.
	 */
	private static final int STYLE_STROKE = 0;
	private static final int STYLE_FILL = 1;

	private float radius = 4;
	private boolean centered = false;
	private int fadeOutTime = 0;
	private final Paint mPaintInactive = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mPaintActive = new Paint(Paint.ANTI_ALIAS_FLAG);
	private ViewFlow viewFlow;
	private int currentScroll = 0;
	private int currentPosition = 0;
	private int flowWidth = 0;

	private final Runnable fadeOut = new Runnable() {
		@Override
		public void run() {
			AlphaAnimation animation = new AlphaAnimation(1f, 0f);
			animation.setDuration(500);
			startAnimation(animation);
			setVisibility(View.INVISIBLE);
		}
	};

	public CircleFlowIndicator(Context context) {
		super(context);
		// An indicator built in code uses white for both states, with a filled active circle and a
		// stroked inactive one.
		initColors(0xFFFFFFFF, 0xFFFFFFFF, STYLE_FILL, STYLE_STROKE);
	}

	public CircleFlowIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleFlowIndicator);
		int activeType = a.getInt(R.styleable.CircleFlowIndicator_activeType, STYLE_FILL);
		int activeColor = a.getColor(R.styleable.CircleFlowIndicator_activeColor, 0xFFFFFFFF);
		int inactiveType = a.getInt(R.styleable.CircleFlowIndicator_inactiveType, STYLE_STROKE);
		// From XML the inactive default is white at low alpha, dimmer than the code-built default.
		int inactiveColor = a.getColor(R.styleable.CircleFlowIndicator_inactiveColor, 0x44FFFFFF);
		radius = a.getDimension(R.styleable.CircleFlowIndicator_radius, 4.0f);
		fadeOutTime = a.getInt(R.styleable.CircleFlowIndicator_fadeOut, 0);
		centered = a.getBoolean(R.styleable.CircleFlowIndicator_centered, false);
		// The TypedArray must be recycled once all values are read.
		a.recycle();
		initColors(activeColor, inactiveColor, activeType, inactiveType);
	}

	private void initColors(int activeColor, int inactiveColor, int activeType, int inactiveType) {
		mPaintInactive.setStyle(inactiveType == STYLE_FILL ? Paint.Style.FILL : Paint.Style.STROKE);
		mPaintInactive.setColor(inactiveColor);
		mPaintActive.setStyle(activeType == STYLE_FILL ? Paint.Style.FILL : Paint.Style.STROKE);
		mPaintActive.setColor(activeColor);
	}

	private int getCount() {
		return viewFlow == null ? 0 : viewFlow.getViewsCount();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getCount();
		// Each circle takes its diameter plus a radius of space.
		float separation = 3 * radius;
		float leftPadding = getPaddingLeft();
		if (centered) {
			// Centring adds half the spare width: for a width of 100, no padding, 5 pages and
			// radius 4, separation is 12 and the shift is (100 - 60 + 4) / 2 = 22.
			leftPadding += (getWidth() - getPaddingLeft() - getPaddingRight()
					- count * separation + radius) / 2f;
		}
		float cy = getPaddingTop() + radius;
		for (int i = 0; i < count; i++) {
			canvas.drawCircle(leftPadding + radius + i * separation, cy, radius, mPaintInactive);
		}
		// Before the flow has a width, the circle of the current page is lit.
		float cx = currentPosition * separation;
		if (flowWidth != 0) {
			// Scroll is scaled from flow pixels to circle spacing: a 480 px flow scrolled to 720
			// with separation 12 gives 720 * 12 / 480 = 18, halfway between the second and third
			// circles.
			cx = currentScroll * separation / flowWidth;
		}
		canvas.drawCircle(leftPadding + radius + cx, cy, radius, mPaintActive);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Width covers the circles spaced 3 * radius apart, minus the trailing gap, plus one pixel
		// to absorb truncation; 5 pages at radius 4 give 60 - 4 + 1 = 57 before padding.
		int desiredWidth = (int) (getPaddingLeft() + getPaddingRight() + getCount() * 3 * radius
				- radius + 1);
		int desiredHeight = (int) (2 * radius + getPaddingTop() + getPaddingBottom() + 1);
		setMeasuredDimension(resolveSize(desiredWidth, widthMeasureSpec),
				resolveSize(desiredHeight, heightMeasureSpec));
	}

	@Override
	public void setViewFlow(ViewFlow view) {
		viewFlow = view;
		// The width is still 0 if the flow has not been laid out yet, and onDraw then falls back
		// to currentPosition.
		flowWidth = viewFlow.getWidth();
		resetTimer();
		requestLayout();
		invalidate();
	}

	@Override
	public void onScrolled(int h, int v, int oldh, int oldv) {
		// Any scroll shows the row again and restarts the fade timer.
		setVisibility(View.VISIBLE);
		resetTimer();
		flowWidth = viewFlow.getWidth();
		currentScroll = h;
		invalidate();
	}

	@Override
	public void onSwitched(View view, int position) {
		if (viewFlow != null) {
			flowWidth = viewFlow.getWidth();
		}
		currentPosition = position;
		// Moving currentScroll to the start of the page puts the active circle exactly on it after
		// a switch, even if no further scroll events arrive.
		currentScroll = position * flowWidth;
		requestLayout();
		invalidate();
	}

	@Override
	public void onLoadingComplate() {
	}

	private void resetTimer() {
		if (fadeOutTime > 0) {
			// The pending fade is removed first, so only the timer of the latest scroll can hide
			// the row.
			removeCallbacks(fadeOut);
			postDelayed(fadeOut, fadeOutTime);
		}
	}
}
