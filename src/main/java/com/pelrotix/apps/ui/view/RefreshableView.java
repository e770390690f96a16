/*
 * Keeps the header as child 0 with a negative top margin equal to its own height, so it sits just
 * above the visible area, and moves it only by changing that margin. onInterceptTouchEvent takes
 * over a downward move past the touch slop only when the content (child 1) cannot scroll up.
 * onTouchEvent then lowers the header by half the finger's travel, and on release either starts a
 * refresh, once the margin has reached 0, or animates back. isRefreshing blocks new pulls until
 * finishRefresh, which whoever handles onRefresh must call to hide the header.
 */
package com.pelrotix.apps.ui.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelrotix.apps.ui.activity.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Vertical layout that puts a hidden refresh header above its content (a scroll view). Pulling
 * the content down from its top shows the header; letting go once it is fully shown calls the
 * RefreshListener, and the header stays until finishRefresh.
 */
public class RefreshableView extends LinearLayout {

	public interface RefreshListener {
		public void onRefresh(RefreshableView view);
	}

	private View refreshView;
	private ImageView indicator;
	private ProgressBar progress;
	private TextView hintText;
	private TextView timeText;
	/**
	 * Minus the header's height: the margin at which the header is fully hidden.
	 */
	private int refreshTargetTop;
	private RefreshListener refreshListener;
	private boolean isRefreshing;
	/**
	 * Which hint is showing, so that the text and the arrow turn change only when the margin
	 * crosses 0.
	 */
	private boolean releaseShown;
	private float downY;
	private float lastY;
	private int touchSlop;
	private ValueAnimator animator;

	public RefreshableView(Context context) {
		super(context);
		init(context);
	}

	public RefreshableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		refreshView = LayoutInflater.from(context).inflate(R.layout.refresh_top_item, null);
		indicator = (ImageView) refreshView.findViewById(R.id.indicator);
		progress = (ProgressBar) refreshView.findViewById(R.id.progress);
		hintText = (TextView) refreshView.findViewById(R.id.refresh_hint);
		timeText = (TextView) refreshView.findViewById(R.id.refresh_time);
		progress.setVisibility(View.GONE);

		// Measured once with no limits to learn its natural height before any layout.
		refreshView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		refreshTargetTop = -refreshView.getMeasuredHeight();
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
				refreshView.getMeasuredHeight());
		lp.topMargin = refreshTargetTop;
		// Added at index 0 so that content added later is child 1, which is where contentAtTop
		// looks for it.
		addView(refreshView, 0, lp);
	}

	public void setRefreshListener(RefreshListener listener) {
		this.refreshListener = listener;
	}

	/**
	 * Hides the header again and notes the time of this refresh.
	 */
	public void finishRefresh() {
		isRefreshing = false;
		progress.setVisibility(View.GONE);
		indicator.setVisibility(View.VISIBLE);
		indicator.setRotation(0);
		hintText.setText(R.string.refresh_down_text);
		// Notes the time of this refresh as month-day hour:minute after a fixed prefix.
		timeText.setText("最近更新:"
				+ new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date()));
		animateTopTo(refreshTargetTop);
	}

	/**
	 * The pull starts only when the content cannot scroll further up.
	 */
	private boolean contentAtTop() {
		View content = getChildCount() > 1 ? getChildAt(1) : null;
		// canScrollVertically(-1) is false when the content is already at its top; having no
		// content also counts as being at the top.
		return content == null || !content.canScrollVertically(-1);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = lastY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Only downward moves past the slop are taken. Resetting lastY here starts the header
			// from the current point rather than jumping by the slop, and returning true sends the
			// rest of the gesture to onTouchEvent.
			if (!isRefreshing && ev.getY() - downY > touchSlop && contentAtTop()) {
				lastY = ev.getY();
				return true;
			}
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// During a refresh the header does not follow the finger.
		if (isRefreshing) {
			return super.onTouchEvent(event);
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			return true;
		case MotionEvent.ACTION_MOVE:
			float dy = event.getY() - lastY;
			lastY = event.getY();
			// The header follows half of the finger's move.
			moveTop((int) (dy / 2));
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// The header was fully shown when the finger let go.
			if (headerTop() >= 0) {
				startRefresh();
			} else {
				animateTopTo(refreshTargetTop);
			}
			return true;
		}
		return super.onTouchEvent(event);
	}

	private int headerTop() {
		return ((LayoutParams) refreshView.getLayoutParams()).topMargin;
	}

	private void setHeaderTop(int top) {
		LayoutParams lp = (LayoutParams) refreshView.getLayoutParams();
		lp.topMargin = top;
		// setLayoutParams requests a layout, so the content moves down with the header.
		refreshView.setLayoutParams(lp);
	}

	private void moveTop(int dy) {
		// Never higher than fully hidden, but with no lower limit. For example, with a header 120
		// tall the margin starts at -120, and a 300-pixel pull gives -120 + 150 = 30, which
		// switches the hint to release.
		int top = Math.max(refreshTargetTop, headerTop() + dy);
		setHeaderTop(top);
		boolean release = top >= 0;
		if (release != releaseShown) {
			releaseShown = release;
			hintText.setText(release ? R.string.refresh_release_text : R.string.refresh_down_text);
			indicator.animate().rotation(release ? 180 : 0).setDuration(200);
		}
	}

	private void startRefresh() {
		isRefreshing = true;
		releaseShown = false;
		indicator.clearAnimation();
		indicator.setVisibility(View.GONE);
		progress.setVisibility(View.VISIBLE);
		hintText.setText(R.string.refreshing_text);
		// Brings the header to exactly 0 even if it was pulled further down.
		animateTopTo(0);
		if (refreshListener != null) {
			// Called right after the animation starts; the header stays shown until finishRefresh.
			refreshListener.onRefresh(this);
		}
	}

	private void animateTopTo(int target) {
		if (animator != null) {
			animator.cancel();
		}
		// Cancelling the earlier animator first keeps two animators from fighting over the margin;
		// the new one starts from the current margin.
		animator = ValueAnimator.ofInt(headerTop(), target);
		animator.setDuration(250);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				setHeaderTop((Integer) animation.getAnimatedValue());
			}
		});
		animator.start();
	}
}
