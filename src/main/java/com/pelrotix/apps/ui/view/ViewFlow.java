/*
 * Shows an adapter's items as full-width pages laid side by side and moves between them by touch
 * or by setSelection. Kept children sit left to right starting at adapter position mFirstPosition,
 * so a scroll offset of (mCurrentPosition - mFirstPosition) * width shows the current page.
 * resetFocus rebuilds that window from scratch, while switchTo slides it after a snap and corrects
 * the scroll so nothing on screen jumps. A touch goes through onInterceptTouchEvent and
 * onTouchEvent to snapToPosition; computeScroll then drives the Scroller and, once it stops,
 * commits mNextPosition through switchTo, which tells the indicator and the listener.
 */
package com.pelrotix.apps.ui.view;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Scroller;

import com.pelrotix.apps.ui.activity.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Horizontal pager over an adapter, one full-size page at a time. Only the current page and up
 * to sidebuffer pages on each side are kept as child views. A FlowIndicator follows the scrolling,
 * and the ViewSwitchListener hears of each page change and of a swipe past the last page.
 */
public class ViewFlow extends AdapterView<Adapter> {

	public interface ViewSwitchListener {
		/**
		 * The page at position is now the one shown.
		 */
		void onSwitched(View view, int position);

		/**
		 * The user swiped on past the last page.
		 */
		void onLoadingComplate();
	}

	/**
	 * Fling speed, in pixels per second, above which a release turns the page however far it was
	 * dragged.
	 */
	private static final int SNAP_VELOCITY = 1000;
	private Adapter mAdapter;
	/**
	 * Pages kept on each side of the current one; with 2, at most five children exist at once.
	 */
	private int mSideBuffer = 2;
	/** Adapter position of the first kept child. */
	private int mFirstPosition;
	/**
	 * Adapter position of the page shown, clamped into 0..count-1 whenever the adapter has items
	 * and 0 when it has none.
	 */
	private int mCurrentPosition;
	/**
	 * Kept children in adapter order: index i is position mFirstPosition + i and is laid out at x
	 * = i * width.
	 */
	private final List<View> mLoadedViews = new ArrayList<View>();
	private Scroller mScroller;
	private VelocityTracker mVelocityTracker;
	private int mTouchSlop;
	/**
	 * X of the previous touch event, so each move scrolls by the distance since that event.
	 */
	private float mLastMotionX;
	/**
	 * X where the gesture began, used for the slop test and for the past-the-end distance.
	 */
	private float mDownX;
	/**
	 * True while the finger scrolls the pages; onLayout leaves the scroll alone then.
	 */
	private boolean mDragging;
	/**
	 * Page a running snap will land on, or -1 when none is pending.
	 */
	private int mNextPosition = -1;
	private FlowIndicator mIndicator;
	private ViewSwitchListener mViewSwitchListener;

	/**
	 * Any data change rebuilds every kept page around the current position, because existing
	 * children may no longer match their positions.
	 */
	private final DataSetObserver mDataSetObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			resetFocus(mCurrentPosition);
		}

		@Override
		public void onInvalidated() {
			resetFocus(mCurrentPosition);
		}
	};

	public ViewFlow(Context context) {
		super(context);
		init(context);
	}

	public ViewFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ViewFlow);
		// Side buffer from the layout's sidebuffer attribute, 2 when it is absent.
		mSideBuffer = a.getInt(R.styleable.ViewFlow_sidebuffer, 2);
		a.recycle();
		init(context);
	}

	private void init(Context context) {
		mScroller = new Scroller(context);
		// Horizontal travel a finger needs before the move counts as a drag.
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public Adapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(Adapter adapter) {
		setAdapter(adapter, 0);
	}

	/**
	 * The observer moves to the new adapter so only that adapter can trigger rebuilds; resetFocus
	 * then clamps initialPosition into range.
	 */
	public void setAdapter(Adapter adapter, int initialPosition) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mDataSetObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mDataSetObserver);
		}
		setSelection(initialPosition);
	}

	public void setFlowIndicator(FlowIndicator indicator) {
		mIndicator = indicator;
		mIndicator.setViewFlow(this);
	}

	public void setOnViewSwitchListener(ViewSwitchListener listener) {
		mViewSwitchListener = listener;
	}

	/**
	 * Number of pages, for the indicator.
	 */
	public int getViewsCount() {
		// With no adapter the pager counts as empty, which resetFocus and onTouchEvent check
		// first.
		return mAdapter == null ? 0 : mAdapter.getCount();
	}

	@Override
	public View getSelectedView() {
		// Index into the kept children; null when the current page is not among them, for example
		// with no items.
		int index = mCurrentPosition - mFirstPosition;
		return index >= 0 && index < mLoadedViews.size() ? mLoadedViews.get(index) : null;
	}

	@Override
	public void setSelection(int position) {
		// Stops any running snap and drops its pending page, so computeScroll cannot switch away
		// from the page chosen here.
		mScroller.forceFinished(true);
		mNextPosition = -1;
		resetFocus(position);
		View view = getSelectedView();
		if (view != null) {
			if (mIndicator != null) {
				mIndicator.onSwitched(view, mCurrentPosition);
			}
			if (mViewSwitchListener != null) {
				mViewSwitchListener.onSwitched(view, mCurrentPosition);
			}
		}
	}

	/**
	 * Rebuilds the kept pages around position and shows it.
	 */
	private void resetFocus(int position) {
		for (View v : mLoadedViews) {
			removeViewInLayout(v);
		}
		mLoadedViews.clear();
		int count = getViewsCount();
		if (count == 0) {
			mCurrentPosition = mFirstPosition = 0;
			requestLayout();
			return;
		}
		// Out-of-range positions are clamped: 9 with 5 items becomes 4, and -3 becomes 0.
		mCurrentPosition = Math.max(0, Math.min(position, count - 1));
		// With null, fillBuffer asks the adapter for every page afresh.
		fillBuffer(null);
		// Before the first layout getWidth() is 0, so this scrolls to 0 and onLayout aims the
		// scroll again once the width is known.
		scrollTo((mCurrentPosition - mFirstPosition) * getWidth(), 0);
		requestLayout();
	}

	/**
	 * Keeps the pages within sidebuffer of the current one, reusing those already made.
	 */
	private void fillBuffer(List<View> old) {
		int oldFirst = mFirstPosition;
		int count = getViewsCount();
		// Window of kept positions: current 1, side buffer 2 and 10 items give first 0 and last 3,
		// so four children.
		mFirstPosition = Math.max(0, mCurrentPosition - mSideBuffer);
		int last = Math.min(count - 1, mCurrentPosition + mSideBuffer);
		for (int pos = mFirstPosition; pos <= last; pos++) {
			View view = null;
			// An old child is reused only when it holds the same adapter position, found by its
			// offset from the old first position.
			if (old != null && pos - oldFirst >= 0 && pos - oldFirst < old.size()) {
				view = old.get(pos - oldFirst);
			}
			if (view == null) {
				view = mAdapter.getView(pos, null, this);
				LayoutParams lp = view.getLayoutParams();
				if (lp == null) {
					lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				}
				// Added without a layout pass; the callers request one after the whole window is
				// built.
				addViewInLayout(view, -1, lp, true);
			}
			mLoadedViews.add(view);
		}
		// Old children left outside the new window are detached here.
		if (old != null) {
			for (View v : old) {
				if (!mLoadedViews.contains(v)) {
					removeViewInLayout(v);
				}
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Every page is measured to exactly this view's own size.
		int width = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
		int height = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
		for (View child : mLoadedViews) {
			child.measure(width, height);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < mLoadedViews.size(); i++) {
			View child = mLoadedViews.get(i);
			// Child i spans x from i * width to (i + 1) * width.
			child.layout(i * width, 0, (i + 1) * width, child.getMeasuredHeight());
		}
		// Re-aims the scroll only when neither a snap nor a finger is moving it, which also
		// applies a new width after the first layout or a rotation.
		if (mScroller.isFinished() && !mDragging) {
			scrollTo((mCurrentPosition - mFirstPosition) * width, 0);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The width changes with the orientation; the page is placed again at the next layout.
		mScroller.forceFinished(true);
		requestLayout();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = mLastMotionX = ev.getX();
			// A touch landing during a snap is taken at once, so the moving page can be caught.
			mDragging = !mScroller.isFinished();
			break;
		case MotionEvent.ACTION_MOVE:
			// Past the slop the pager steals the gesture from its children; resetting mLastMotionX
			// keeps the slop out of the first scroll step.
			if (Math.abs(ev.getX() - mDownX) > mTouchSlop) {
				mDragging = true;
				mLastMotionX = ev.getX();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mDragging = false;
			break;
		}
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// With no pages, touches are left to others.
		if (getViewsCount() == 0) {
			return false;
		}
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);
		float x = ev.getX();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mScroller.forceFinished(true);
			mDownX = mLastMotionX = x;
			break;
		case MotionEvent.ACTION_MOVE:
			mDragging = true;
			// Scrolling stays within the kept children: with five kept pages 480 wide it runs from
			// 0 to 1920.
			int max = (mLoadedViews.size() - 1) * getWidth();
			// Moving the finger left (x falling) raises the scroll offset, bringing later pages
			// in.
			int target = getScrollX() + (int) (mLastMotionX - x);
			scrollTo(Math.max(0, Math.min(max, target)), 0);
			mLastMotionX = x;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Velocity in pixels per second; positive means the finger moved right, toward earlier
			// pages.
			mVelocityTracker.computeCurrentVelocity(1000);
			int velocityX = (int) mVelocityTracker.getXVelocity();
			boolean onLast = mCurrentPosition == getViewsCount() - 1;
			// On the last page, a leftward fling or a leftward drag of more than a third of the
			// width counts as going past the end; at width 480 that is more than 160 pixels.
			boolean pastEnd = onLast && (velocityX < -SNAP_VELOCITY
					|| mDownX - x > getWidth() / 3);
			// A fast fling right goes back a page, a fast fling left goes forward, unless already
			// at the first or last page.
			if (velocityX > SNAP_VELOCITY && mCurrentPosition > 0) {
				snapToPosition(mCurrentPosition - 1);
			} else if (velocityX < -SNAP_VELOCITY && !onLast) {
				snapToPosition(mCurrentPosition + 1);
			} else {
				// Math.max keeps the division safe before the first layout.
				int width = Math.max(1, getWidth());
				// Nearest page: with first 0, width 480 and scroll 700, (700 + 240) / 480 = 1.
				snapToPosition(mFirstPosition + (getScrollX() + width / 2) / width);
			}
			// The tracker is released after every gesture; the next event obtains a fresh one.
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			// Cleared before the listener runs, so onLayout may re-aim the scroll again.
			mDragging = false;
			if (pastEnd && mViewSwitchListener != null) {
				mViewSwitchListener.onLoadingComplate();
			}
			break;
		}
		return true;
	}

	private void snapToPosition(int position) {
		// Clamped so a snap never aims past the first or last page.
		position = Math.max(0, Math.min(position, getViewsCount() - 1));
		mNextPosition = position;
		// Distance from the present scroll to the target page's offset inside the kept window.
		int delta = (position - mFirstPosition) * getWidth() - getScrollX();
		// Duration is twice the distance in milliseconds, capped at 600: 200 pixels take 400 ms.
		mScroller.startScroll(getScrollX(), 0, delta, 0, Math.min(600, Math.abs(delta) * 2));
		invalidate();
	}

	@Override
	public void computeScroll() {
		// While the Scroller runs, each frame moves the scroll and asks for another frame.
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		} else if (mNextPosition != -1) {
			int next = mNextPosition;
			// Cleared before switchTo so the same snap is committed only once.
			mNextPosition = -1;
			// Snapping back to the same page only settles the scroll, with no rebuild or
			// callbacks.
			if (next != mCurrentPosition) {
				switchTo(next);
			}
		}
	}

	/**
	 * Moves the kept pages around the new current page without moving what is on screen.
	 */
	private void switchTo(int position) {
		int oldFirst = mFirstPosition;
		// Copy of the old children so fillBuffer can reuse them after the list is cleared.
		List<View> old = new ArrayList<View>(mLoadedViews);
		mLoadedViews.clear();
		mCurrentPosition = position;
		fillBuffer(old);
		// Moving from page 2 to 3 with side buffer 2 shifts first from 0 to 1, so the scroll drops
		// by one width and the same page stays on screen.
		scrollTo(getScrollX() - (mFirstPosition - oldFirst) * getWidth(), 0);
		requestLayout();
		View view = getSelectedView();
		if (mIndicator != null) {
			mIndicator.onSwitched(view, mCurrentPosition);
		}
		if (mViewSwitchListener != null) {
			mViewSwitchListener.onSwitched(view, mCurrentPosition);
		}
	}

	@Override
	protected void onScrollChanged(int h, int v, int oldh, int oldv) {
		super.onScrollChanged(h, v, oldh, oldv);
		if (mIndicator != null) {
			// The indicator gets the offset from the first page, not from the first kept one.
			int base = mFirstPosition * getWidth();
			// With first 3, width 480 and local scroll 960 the indicator gets 2400, which is page
			// 5.
			mIndicator.onScrolled(h + base, v, oldh + base, oldv);
		}
	}
}
