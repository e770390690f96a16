/*
 * Scroll state is only mFirstPosition and mFirstLeft. fillAndLayout rebuilds the row of children
 * from them on every layout, drag step and fling step: it adds items at either side until the
 * width is covered and recycles those that left it. Recycled views are kept per adapter view type
 * and handed to getView by obtainView. Drags go from the GestureDetector to scrollByPixels, while
 * flings start the Scroller, which computeScroll drains step by step into the same method.
 * onInterceptTouchEvent takes the gesture from the children once the finger moves past the touch
 * slop or while a fling is still running.
 */
package com.pelrotix.apps.ui.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * Horizontal list over a ListAdapter. Only the items on screen exist as child views; those that
 * scroll off are handed back to the adapter as convert views. It scrolls by drag and fling, and
 * a tap on an item goes to the OnItemClickListener.
 */
public class HorizontialListView extends AdapterView<ListAdapter> {

	private ListAdapter mAdapter;
	/** Adapter position of the first child. */
	private int mFirstPosition = 0;
	/** Left edge of the first child, 0 or less. */
	private int mFirstLeft = 0;
	/**
	 * One list of views per adapter view type, indexed by type; setAdapter sizes it from
	 * getViewTypeCount.
	 */
	private final List<List<View>> mRecycled = new ArrayList<List<View>>();
	private Scroller mScroller;
	/**
	 * Scroller x at the previous step; computeScroll passes only the change since then to
	 * scrollByPixels.
	 */
	private int mLastFlingX;
	private GestureDetector mGesture;
	private int mTouchSlop;
	private float mDownX;
	/**
	 * Whether this view, not a child, owns the current gesture.
	 */
	private boolean mDragging;

	private final DataSetObserver mDataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			// Children are dropped without recycling and the scroll state is kept; fillAndLayout
			// pulls mFirstPosition back if the data shrank.
			removeAllViewsInLayout();
			requestLayout();
			invalidate();
		}

		@Override
		public void onInvalidated() {
			removeAllViewsInLayout();
			// Invalidated data starts again at the first item.
			mFirstPosition = 0;
			mFirstLeft = 0;
			requestLayout();
			invalidate();
		}
	};

	public HorizontialListView(Context context) {
		super(context);
		init(context);
	}

	public HorizontialListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				mScroller.forceFinished(true);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
					float distanceY) {
				// distanceX is positive for a finger moving left, which scrolls the content left.
				scrollByPixels((int) distanceX);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
					float velocityY) {
				mLastFlingX = 0;
				// The velocity is negated so the scroller's x grows in the direction
				// scrollByPixels takes as positive. The bounds are wide so the scroller itself
				// never stops the fling; the ends of the content do, through computeScroll.
				mScroller.fling(0, 0, (int) -velocityX, 0, Integer.MIN_VALUE / 2,
						Integer.MAX_VALUE / 2, 0, 0);
				invalidate();
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					// The hit test uses only x; the child's index plus mFirstPosition is its
					// adapter position.
					if (e.getX() >= child.getLeft() && e.getX() < child.getRight()) {
						int position = mFirstPosition + i;
						performItemClick(child, position, mAdapter.getItemId(position));
						return true;
					}
				}
				return false;
			}
		});
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mDataObserver);
		}
		// Recycled before the adapter changes, because recycle asks the current adapter for view
		// types. The views are then thrown away, because they do not belong to the new adapter.
		recycleAll();
		mRecycled.clear();
		mAdapter = adapter;
		mFirstPosition = 0;
		mFirstLeft = 0;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mDataObserver);
			for (int i = 0; i < mAdapter.getViewTypeCount(); i++) {
				mRecycled.add(new ArrayList<View>());
			}
		}
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	/**
	 * Scrolls so that the item at position is the first shown, or as near as the end allows.
	 */
	@Override
	public void setSelection(int position) {
		mScroller.forceFinished(true);
		recycleAll();
		// A position past the end is pulled back by fillAndLayout to the last item and then to the
		// right end.
		mFirstPosition = Math.max(0, position);
		mFirstLeft = 0;
		requestLayout();
	}

	@Override
	public int getFirstVisiblePosition() {
		return mFirstPosition;
	}

	@Override
	public int getLastVisiblePosition() {
		// With no children this is mFirstPosition - 1.
		return mFirstPosition + getChildCount() - 1;
	}

	@Override
	public int getCount() {
		return mAdapter == null ? 0 : mAdapter.getCount();
	}

	private void recycleAll() {
		for (int i = 0; i < getChildCount(); i++) {
			recycle(mFirstPosition + i, getChildAt(i));
		}
		removeAllViewsInLayout();
	}

	private void recycle(int position, View view) {
		// A view whose position is past the end, after the data shrank, is dropped. So is a view
		// whose type is out of range, such as a negative type.
		if (mAdapter == null || position >= mAdapter.getCount()) {
			return;
		}
		int type = mAdapter.getItemViewType(position);
		if (type >= 0 && type < mRecycled.size()) {
			mRecycled.get(type).add(view);
		}
	}

	private View obtainView(int position) {
		View convert = null;
		int type = mAdapter.getItemViewType(position);
		if (type >= 0 && type < mRecycled.size() && !mRecycled.get(type).isEmpty()) {
			List<View> list = mRecycled.get(type);
			// Reuses the view most recently recycled for that type.
			convert = list.remove(list.size() - 1);
		}
		return mAdapter.getView(position, convert, this);
	}

	private View addAndMeasure(int position, int index) {
		View child = obtainView(position);
		LayoutParams lp = child.getLayoutParams();
		// Items without layout params wrap their width and fill the height.
		if (lp == null) {
			lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		}
		// Index -1 appends the child on the right; 0 puts it first.
		addViewInLayout(child, index, lp, true);
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		int heightSpec;
		if (lp.height >= 0) {
			heightSpec = MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY);
		} else if (lp.height == LayoutParams.MATCH_PARENT) {
			heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		} else {
			heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST);
		}
		// Width is exact only for a fixed width; otherwise the item is measured unbounded and
		// takes its natural width.
		int widthSpec = lp.width >= 0 ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		child.measure(widthSpec, heightSpec);
		return child;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Wrapping the height: as tall as the first item.
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY && getCount() > 0) {
			// E.g. a first item 80 px tall with padding 4 and 4 gives 88, which becomes 60 under
			// AT_MOST 60. The view is recycled right after so a later layout can reuse it.
			View first = obtainView(0);
			first.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			int height = first.getMeasuredHeight() + getPaddingTop() + getPaddingBottom();
			if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
				height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
			}
			recycle(0, first);
			setMeasuredDimension(getMeasuredWidth(), height);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if (mAdapter == null) {
			return;
		}
		// A new size may change the children's height, so all of them are dropped and measured
		// again.
		if (changed) {
			recycleAll();
		}
		fillAndLayout();
	}

	/**
	 * Moves the content left by dx pixels (right for a negative dx), stopping at both ends.
	 */
	private boolean scrollByPixels(int dx) {
		int oldPosition = mFirstPosition;
		int oldLeft = mFirstLeft;
		// A positive dx moves the content left, so the first child's left edge goes further
		// negative.
		mFirstLeft -= dx;
		fillAndLayout();
		// False when fillAndLayout undid the move at an end; computeScroll uses this to stop a
		// fling.
		return mFirstPosition != oldPosition || mFirstLeft != oldLeft;
	}

	/**
	 * Drops the children that left the screen, adds those that came in, keeps the content
	 * within its ends and places the children.
	 */
	private void fillAndLayout() {
		int count = getCount();
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		if (count == 0 || width <= 0) {
			recycleAll();
			return;
		}
		// After the data shrank, start from the last item; the right-end step below fills in from
		// the left.
		if (mFirstPosition >= count) {
			recycleAll();
			mFirstPosition = count - 1;
			mFirstLeft = 0;
		}
		// Children that went off the left edge.
		while (getChildCount() > 0 && mFirstLeft + getChildAt(0).getMeasuredWidth() <= 0
				&& mFirstPosition < count - 1) {
			// E.g. with 100 px items, mFirstLeft -150 becomes -50 at position 1 after item 0 is
			// dropped; at -50 + 100 = 50 the next child is visible and the loop stops. The last
			// item is never dropped here.
			View child = getChildAt(0);
			mFirstLeft += child.getMeasuredWidth();
			recycle(mFirstPosition, child);
			removeViewInLayout(child);
			mFirstPosition++;
		}
		// There are no children after a reset, a new adapter or the first layout, so the first
		// item is added and the rest are built from it.
		if (getChildCount() == 0) {
			addAndMeasure(mFirstPosition, -1);
		}
		// Items coming in from the left.
		while (mFirstLeft > 0 && mFirstPosition > 0) {
			mFirstPosition--;
			View child = addAndMeasure(mFirstPosition, 0);
			mFirstLeft -= child.getMeasuredWidth();
		}
		// The first item cannot be dragged right past the left edge.
		if (mFirstPosition == 0 && mFirstLeft > 0) {
			mFirstLeft = 0;
		}
		// Items coming in from the right.
		int right = mFirstLeft + childrenWidth();
		// Continuing the example with width 300: items 1 and 2 end at 150, so items 3 and 4 are
		// added, ending at 350.
		while (right < width && mFirstPosition + getChildCount() < count) {
			right += addAndMeasure(mFirstPosition + getChildCount(), -1).getMeasuredWidth();
		}
		// At the right end, the last item stays against the right edge.
		if (right < width && mFirstPosition + getChildCount() == count) {
			// The gap is moved to the left side. With only two 100 px items in 300 px, mFirstLeft
			// becomes 100, which the check below sets back to 0, so short content stays against
			// the left edge.
			mFirstLeft += width - right;
			while (mFirstLeft > 0 && mFirstPosition > 0) {
				mFirstPosition--;
				mFirstLeft -= addAndMeasure(mFirstPosition, 0).getMeasuredWidth();
			}
			if (mFirstPosition == 0 && mFirstLeft > 0) {
				mFirstLeft = 0;
			}
			right = mFirstLeft + childrenWidth();
		}
		// Children that went off the right edge.
		while (getChildCount() > 1) {
			View last = getChildAt(getChildCount() - 1);
			// A last child that starts before the right edge is still visible and stays; at least
			// one child is always kept.
			if (right - last.getMeasuredWidth() < width) {
				break;
			}
			right -= last.getMeasuredWidth();
			recycle(mFirstPosition + getChildCount() - 1, last);
			removeViewInLayout(last);
		}

		int left = getPaddingLeft() + mFirstLeft;
		int top = getPaddingTop();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Children sit at the top padding, side by side from mFirstLeft.
			child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
			left += child.getMeasuredWidth();
		}
		invalidate();
	}

	private int childrenWidth() {
		int sum = 0;
		for (int i = 0; i < getChildCount(); i++) {
			sum += getChildAt(i).getMeasuredWidth();
		}
		return sum;
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			int x = mScroller.getCurrX();
			int dx = x - mLastFlingX;
			mLastFlingX = x;
			// At an end the fling stops.
			if (dx != 0 && !scrollByPixels(dx)) {
				mScroller.forceFinished(true);
				return;
			}
			// Keeps computeScroll being called until the scroller finishes.
			postInvalidate();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			// A touch during a fling takes the gesture at once, and onDown in the detector stops
			// the fling.
			mDragging = !mScroller.isFinished();
			// The detector gets ACTION_DOWN here because, if a child takes the down, onTouchEvent
			// never sees it and later scroll events would lack their start.
			mGesture.onTouchEvent(ev);
			break;
		case MotionEvent.ACTION_MOVE:
			// Only horizontal movement past the slop counts, so taps still reach the children.
			if (Math.abs(ev.getX() - mDownX) > mTouchSlop) {
				mDragging = true;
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
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_MOVE) {
			// Stops a parent, such as a vertical list, from taking over the drag.
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		return mGesture.onTouchEvent(event) || super.onTouchEvent(event);
	}
}
