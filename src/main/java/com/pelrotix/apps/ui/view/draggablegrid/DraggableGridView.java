/*
 * Lays out children in square cells row by row and lets a long press rearrange them. The long
 * press seen by the GestureDetector sets dragged and lastTarget to the cell under the finger; each
 * move updates lastTarget and asks for layout, where slotOf shifts the children between those two
 * cells by one and the dragged child is centred on the finger. On release drop moves the child
 * within the child list to lastTarget, and plain index order then matches the cells again. dragged
 * and lastTarget are -1 when no drag is on, and drawing order, layout and touch handling all read
 * them.
 */
package com.pelrotix.apps.ui.view.draggablegrid;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.pelrotix.apps.ui.activity.R;

/**
 * Grid of square cells, column columns wide (4 unless the layout says otherwise), one child per
 * cell in child order. A long press picks a child up; it follows the finger while the others make
 * room, and dropping it moves it to the cell under the finger and tells the OnRearrangeListener.
 */
public class DraggableGridView extends ViewGroup {

	/**
	 * Kept at least 1, so the cell size division and the modulo in placeInCell never divide by
	 * zero.
	 */
	private int colCount = 4;
	private int cellSize;
	private int padding;
	/**
	 * Child index being dragged, or -1 when there is no drag.
	 */
	private int dragged = -1;
	/**
	 * Cell the dragged child would drop into, or -1 when there is no drag.
	 */
	private int lastTarget = -1;
	/**
	 * Last finger position, where the dragged child is centred.
	 */
	private int touchX, touchY;
	private OnRearrangeListener onRearrangeListener;
	private final GestureDetector gestureDetector;

	public DraggableGridView(Context context) {
		this(context, null);
	}

	public DraggableGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Draggable);
			colCount = Math.max(1, a.getInt(R.styleable.Draggable_column, 4));
			a.recycle();
		}
		// The dragged child is drawn last, over the others.
		setChildrenDrawingOrderEnabled(true);
		// onDown must return true so the detector keeps following the gesture and can report the
		// long press.
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public void onLongPress(MotionEvent e) {
				startDrag((int) e.getX(), (int) e.getY());
			}
		});
	}

	@Override
	protected int getChildDrawingOrder(int childCount, int i) {
		// Without a drag, children draw in index order.
		if (dragged == -1 || dragged >= childCount) {
			return i;
		}
		// The dragged child is moved to the end: five children with 1 dragged draw as 0, 2, 3, 4,
		// 1.
		if (i == childCount - 1) {
			return dragged;
		}
		return i >= dragged ? i + 1 : i;
	}

	public void setOnRearrangeListener(OnRearrangeListener listener) {
		this.onRearrangeListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// Width 400 with 4 columns gives 100-pixel cells, 10-pixel padding and 80-pixel children.
		cellSize = width / colCount;
		padding = cellSize / 10;
		int childSpec = MeasureSpec.makeMeasureSpec(cellSize - 2 * padding, MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(childSpec, childSpec);
		}
		// Rows are rounded up: 5 children in 4 columns take 2 rows.
		int rows = (getChildCount() + colCount - 1) / colCount;
		setMeasuredDimension(width, resolveSize(rows * cellSize, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			if (i == dragged) {
				placeDragged();
			} else {
				placeInCell(getChildAt(i), slotOf(i));
			}
		}
	}

	/**
	 * The cell a child shows in while another one is dragged to lastTarget.
	 */
	private int slotOf(int index) {
		if (dragged == -1 || lastTarget == -1) {
			return index;
		}
		// Dragging child 1 to cell 4 moves children 2, 3 and 4 back to cells 1, 2 and 3, leaving
		// cell 4 free.
		if (dragged < lastTarget && index > dragged && index <= lastTarget) {
			return index - 1;
		}
		// Dragging child 4 to cell 1 moves children 1, 2 and 3 on to cells 2, 3 and 4, leaving
		// cell 1 free.
		if (dragged > lastTarget && index >= lastTarget && index < dragged) {
			return index + 1;
		}
		return index;
	}

	private void placeInCell(View child, int slot) {
		int left = (slot % colCount) * cellSize + padding;
		int top = (slot / colCount) * cellSize + padding;
		int oldLeft = child.getLeft();
		int oldTop = child.getTop();
		child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
		// A child that changes cell slides over from where it was.
		if (dragged != -1 && (oldLeft != left || oldTop != top)) {
			child.setTranslationX(oldLeft - left);
			child.setTranslationY(oldTop - top);
			child.animate().translationX(0).translationY(0).setDuration(150);
		}
	}

	private void placeDragged() {
		View child = getChildAt(dragged);
		int half = child.getMeasuredWidth() / 2;
		// Centred on the finger at its measured size; the larger look comes from the scale set in
		// startDrag.
		child.layout(touchX - half, touchY - half, touchX + half, touchY + half);
	}

	private int cellAt(int x, int y) {
		if (cellSize == 0) {
			return -1;
		}
		// The column is clamped but not the row, so a touch past the last child picks the last
		// child.
		int col = Math.max(0, Math.min(colCount - 1, x / cellSize));
		int row = Math.max(0, y / cellSize);
		// With no children this gives -1, and startDrag then does nothing.
		return Math.min(getChildCount() - 1, row * colCount + col);
	}

	private void startDrag(int x, int y) {
		int index = cellAt(x, y);
		if (index < 0) {
			return;
		}
		// Keeps a parent from taking the gesture while a child is dragged.
		getParent().requestDisallowInterceptTouchEvent(true);
		dragged = index;
		lastTarget = index;
		touchX = x;
		touchY = y;
		View child = getChildAt(dragged);
		child.setAlpha(0.8f);
		child.setScaleX(1.2f);
		child.setScaleY(1.2f);
		requestLayout();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		gestureDetector.onTouchEvent(ev);
		// Once a drag has begun, the rest of the gesture comes to onTouchEvent.
		return dragged != -1;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		gestureDetector.onTouchEvent(event);
		if (dragged == -1) {
			// Consumed even without a drag, so the detector sees the whole gesture and can report
			// a long press.
			return true;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:
			touchX = (int) event.getX();
			touchY = (int) event.getY();
			lastTarget = cellAt(touchX, touchY);
			requestLayout();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			drop();
			break;
		}
		return true;
	}

	private void drop() {
		int from = dragged;
		// Without a target the child stays where it was.
		int to = lastTarget == -1 ? from : lastTarget;
		View child = getChildAt(from);
		child.setAlpha(1f);
		child.setScaleX(1f);
		child.setScaleY(1f);
		dragged = -1;
		lastTarget = -1;
		if (from != to) {
			// After removal, inserting at to puts the child in that cell: from 1 to 4 among five
			// children places it last.
			removeViewInLayout(child);
			addViewInLayout(child, to, child.getLayoutParams(), true);
		}
		requestLayout();
		if (onRearrangeListener != null) {
			// The listener hears every drop, also when from equals to.
			onRearrangeListener.onRearrange(from, to);
		}
	}
}
