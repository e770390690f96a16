/*
 * Moves the centre view instead of scrolling. offset is the centre view's left edge, held between
 * 0 and menuWidth. setOffset shifts the laid-out view by the difference with offsetLeftAndRight,
 * and onLayout reapplies offset after a relayout. openMenu and closeMenu run scroller from offset
 * to the target, computeScroll feeds each position to setOffset, and when it finishes updateOpened
 * calls the listener only on a real change. Release picks open or closed from the velocity first,
 * then from the position.
 */
package com.pelrotix.apps.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * A centre view lying over a left menu. Opening the menu slides the centre view right by the
 * menu's width; a horizontal drag or fling opens or closes it, and a tap on the uncovered part of
 * the centre view closes it.
 */
public class SlidingMenu extends ViewGroup {

	public interface OnMenuLisnstener {
		public void onMenuOpened();

		public void onMenuClosed();
	}

	/**
	 * Pixels per second, as computed with computeCurrentVelocity(1000).
	 */
	private static final int SNAP_VELOCITY = 500;
	private View leftView;
	private View centerView;
	private OnMenuLisnstener menuListener;
	private Scroller scroller;
	private VelocityTracker velocityTracker;
	private int touchSlop;
	/** How far the centre view is moved right, from 0 (closed) to the menu width (open). */
	private int offset;
	/**
	 * Changes only when an animation ends or smoothTo finds nothing to do, so during a drag it
	 * keeps the state from before the drag.
	 */
	private boolean opened;
	private boolean dragging;
	private float downX, downY, lastX;

	public SlidingMenu(Context context) {
		this(context, null);
	}

	public SlidingMenu(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SlidingMenu(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		scroller = new Scroller(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setLeftView(View view) {
		if (leftView != null) {
			removeView(leftView);
		}
		leftView = view;
		if (view.getLayoutParams() == null) {
			// Wraps its content by default, so menuWidth falls back to the measured width.
			view.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.MATCH_PARENT));
		}
		// The menu lies under the centre view.
		addView(view, 0);
	}

	public void setCenterView(View view) {
		if (centerView != null) {
			removeView(centerView);
		}
		centerView = view;
		// Any existing layout params are replaced so that the centre view always fills the layout.
		view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		addView(view);
	}

	public void setOnMenuListener(OnMenuLisnstener listener) {
		this.menuListener = listener;
	}

	public void openMenu() {
		smoothTo(menuWidth());
	}

	public void closeMenu() {
		smoothTo(0);
	}

	/**
	 * The menu's width as set on its layout params, or as measured when it wraps its content.
	 */
	private int menuWidth() {
		if (leftView == null) {
			return 0;
		}
		int width = leftView.getLayoutParams().width;
		// A fixed width wins. WRAP_CONTENT and MATCH_PARENT are negative, so for them the measured
		// width is used, which is 0 before the first measure.
		return width > 0 ? width : leftView.getMeasuredWidth();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(width, height);
		int childHeight = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		if (leftView != null) {
			int lw = leftView.getLayoutParams().width;
			// A menu without a fixed width may take up to the layout's full width.
			int leftSpec = lw > 0 ? MeasureSpec.makeMeasureSpec(lw, MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST);
			leftView.measure(leftSpec, childHeight);
		}
		if (centerView != null) {
			centerView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					childHeight);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Keeps an open menu fully open after a relayout, for example when the menu's width has
		// changed.
		if (opened && scroller.isFinished()) {
			offset = menuWidth();
		}
		if (leftView != null) {
			leftView.layout(0, 0, leftView.getMeasuredWidth(), leftView.getMeasuredHeight());
		}
		if (centerView != null) {
			centerView.layout(offset, 0, offset + centerView.getMeasuredWidth(),
					centerView.getMeasuredHeight());
		}
	}

	private void setOffset(int newOffset) {
		// Clamped, e.g. with a menu 600 wide, 650 becomes 600 and -20 becomes 0.
		newOffset = Math.max(0, Math.min(menuWidth(), newOffset));
		if (centerView != null && newOffset != offset) {
			// Moves the already laid-out view, with no relayout.
			centerView.offsetLeftAndRight(newOffset - offset);
			invalidate();
		}
		offset = newOffset;
	}

	private void smoothTo(int target) {
		// Stops any earlier animation where it is; offset keeps that position as the new start.
		scroller.forceFinished(true);
		int delta = target - offset;
		if (delta == 0) {
			// Already at the target, so only the opened state and the listener are brought in
			// line.
			updateOpened(target > 0);
			return;
		}
		// Scroller x values are used as offsets, over 300 ms.
		scroller.startScroll(offset, 0, delta, 0, 300);
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			setOffset(scroller.getCurrX());
			if (scroller.isFinished()) {
				// The final offset decides whether the menu counts as open.
				updateOpened(offset > 0);
			} else {
				postInvalidate();
			}
		}
	}

	private void updateOpened(boolean nowOpened) {
		if (nowOpened == opened) {
			return;
		}
		opened = nowOpened;
		if (menuListener != null) {
			if (opened) {
				menuListener.onMenuOpened();
			} else {
				menuListener.onMenuClosed();
			}
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = ev.getX();
			downY = ev.getY();
			dragging = false;
			// While open, the uncovered centre view only closes the menu.
			return opened && ev.getX() >= offset;
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - downX;
			float dy = ev.getY() - downY;
			// Horizontal movement must exceed both the slop and the vertical movement. While
			// closed, only a rightward drag that starts on the centre view counts; while open,
			// either direction does.
			if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)
					&& (opened || (dx > 0 && downX >= offset))) {
				dragging = true;
				lastX = ev.getX();
				return true;
			}
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			scroller.forceFinished(true);
			downX = lastX = event.getX();
			downY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// When a gesture reaches here without interception (no child took the down), dragging
			// starts once the slop is passed.
			if (!dragging && Math.abs(event.getX() - downX) > touchSlop) {
				dragging = true;
			}
			if (dragging) {
				// The centre view follows the finger one to one, and setOffset clamps it.
				setOffset(offset + (int) (event.getX() - lastX));
			}
			lastX = event.getX();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			velocityTracker.computeCurrentVelocity(1000);
			float velocity = velocityTracker.getXVelocity();
			if (!dragging) {
				// A tap on the uncovered centre view.
				closeMenu();
			} else if (velocity > SNAP_VELOCITY) {
				openMenu();
			} else if (velocity < -SNAP_VELOCITY) {
				closeMenu();
			} else if (offset > menuWidth() / 2) {
				openMenu();
			} else {
				closeMenu();
			}
			dragging = false;
			velocityTracker.recycle();
			velocityTracker = null;
			break;
		}
		return true;
	}
}
