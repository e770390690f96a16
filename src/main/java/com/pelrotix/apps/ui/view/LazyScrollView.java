/*
 * Passes every scroll change straight to the listener as onAutoScroll, and classifies the resting
 * position once a touch ends. Lifting or cancelling a touch posts checkStopped, which reads
 * getScrollY every CHECK_DELAY milliseconds until two readings match, so a fling's momentum is
 * waited out. reportPosition then calls exactly one of onBottom, onTop or onScroll. Without a
 * listener no callbacks happen.
 */
package com.pelrotix.apps.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

/**
 * ScrollView for the waterfall pages: it reports each scroll step to its OnScrollListener, and
 * once a touch's scrolling has come to rest, whether it stopped at the top, at the bottom or in
 * between.
 */
public class LazyScrollView extends ScrollView {

	public interface OnScrollListener {
		void onBottom();

		void onTop();

		void onScroll();

		void onAutoScroll(int l, int t, int oldl, int oldt);
	}

	private static final int CHECK_DELAY = 100;
	private OnScrollListener onScrollListener;
	/**
	 * Scroll position seen at the previous check; it is set before each check is posted.
	 */
	private int lastCheckedY = -1;

	private final Runnable checkStopped = new Runnable() {
		@Override
		public void run() {
			int y = getScrollY();
			// Still flinging: look again shortly.
			if (y != lastCheckedY) {
				lastCheckedY = y;
				postDelayed(this, CHECK_DELAY);
				return;
			}
			// Resets the reading for the next touch.
			lastCheckedY = -1;
			reportPosition();
		}
	};

	public LazyScrollView(Context context) {
		super(context);
	}

	public LazyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LazyScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * The scrolled content, the only child of this view.
	 */
	public View getView() {
		return getChildAt(0);
	}

	/**
	 * Height of the scrolled content; public so the screens can read it.
	 */
	@Override
	public int computeVerticalScrollRange() {
		// Overridden only to make the protected method public.
		return super.computeVerticalScrollRange();
	}

	public void setOnScrollListener(OnScrollListener listener) {
		this.onScrollListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean handled = super.onTouchEvent(ev);
		int action = ev.getAction();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			// Drops a pending check so that repeated touches never run two polling loops at once.
			removeCallbacks(checkStopped);
			lastCheckedY = getScrollY();
			postDelayed(checkStopped, CHECK_DELAY);
		}
		return handled;
	}

	private void reportPosition() {
		View content = getView();
		if (onScrollListener == null || content == null) {
			return;
		}
		// Bottom is tested first, so content shorter than the view reports onBottom even at
		// position 0. For example, content 1500, scroll 700 and view 800 give 1500 <= 1500, which
		// is the bottom.
		if (content.getMeasuredHeight() <= getScrollY() + getHeight()) {
			onScrollListener.onBottom();
		} else if (getScrollY() == 0) {
			onScrollListener.onTop();
		} else {
			onScrollListener.onScroll();
		}
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (onScrollListener != null) {
			onScrollListener.onAutoScroll(l, t, oldl, oldt);
		}
	}
}
