/*
 * init inflates the header, measures it and hides it above the list with a negative top padding
 * equal to its own height. onTouchEvent drives the states DONE, PULL_TO_REFRESH,
 * RELEASE_TO_REFRESH and REFRESHING from how far the finger has moved since the list was at its
 * top, and sets the header's top padding to follow the pull. changeHeaderViewByState updates the
 * arrow, progress bar and text to match each state. The owner must call onRefreshComplete when its
 * work ends; until then, pulls are ignored.
 */
package com.pelrotix.apps.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelrotix.apps.ui.activity.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * List with a pull-to-refresh header as its first row. Pulling the top of the list down past the
 * header's height and letting go calls the OnRefreshListener; the header then shows that it is
 * refreshing until onRefreshComplete is called.
 */
public class CustomeBasePullListView extends CustomListView {

	public interface OnRefreshListener {
		public void onRefresh();
	}

	private static final int DONE = 0;
	private static final int PULL_TO_REFRESH = 1;
	private static final int RELEASE_TO_REFRESH = 2;
	private static final int REFRESHING = 3;
	// The header moves a third of the finger's distance, so the pull feels heavy.
	private static final int RATIO = 3;

	private View headView;
	private ImageView arrowImageView;
	private ProgressBar progressBar;
	private TextView tipsTextview;
	private TextView lastUpdatedTextView;
	private RotateAnimation animation;
	private RotateAnimation reverseAnimation;

	/**
	 * Measured height of the header. It is used both to hide the header and as the pull needed
	 * before letting go refreshes.
	 */
	private int headContentHeight;
	private int state = DONE;
	/**
	 * Whether startY holds the start of the current pull; it is only set while the first row is on
	 * screen.
	 */
	private boolean isRecored;
	private int startY;
	private boolean isRefreshable = true;
	private OnRefreshListener refreshListener;

	public CustomeBasePullListView(Context context) {
		super(context);
		init(context);
	}

	public CustomeBasePullListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public CustomeBasePullListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		headView = LayoutInflater.from(context).inflate(
				R.layout.custom_pull_head, null);
		arrowImageView = (ImageView) headView.findViewById(R.id.head_arrowImageView);
		progressBar = (ProgressBar) headView.findViewById(R.id.head_progressBar);
		tipsTextview = (TextView) headView.findViewById(R.id.head_tipsTextView);
		lastUpdatedTextView = (TextView) headView.findViewById(R.id.head_lastUpdatedTextView);

		headView.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		// Measured unconstrained because the header is not laid out yet; this gives its natural
		// height.
		headView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		headContentHeight = headView.getMeasuredHeight();
		// A negative padding equal to the height pushes the header fully above the top of the
		// list.
		headView.setPadding(0, -headContentHeight, 0, 0);
		// Not selectable, so the header row is not clickable as an item.
		addHeaderView(headView, null, false);

		animation = new RotateAnimation(0, -180,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		animation.setInterpolator(new LinearInterpolator());
		animation.setDuration(250);
		// Fill-after keeps the arrow turned when the animation ends, so it stays pointing up while
		// in the release state.
		animation.setFillAfter(true);

		reverseAnimation = new RotateAnimation(-180, 0,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		reverseAnimation.setInterpolator(new LinearInterpolator());
		reverseAnimation.setDuration(200);
		reverseAnimation.setFillAfter(true);

		state = DONE;
		changeHeaderViewByState(false);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isRefreshable) {
			return super.onTouchEvent(event);
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A pull is measured only from a touch made while the list is at its first row.
			if (getFirstVisiblePosition() == 0 && !isRecored) {
				isRecored = true;
				startY = (int) event.getY();
			}
			break;

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Let go before the threshold: the header hides again without refreshing.
			if (state == PULL_TO_REFRESH) {
				state = DONE;
				changeHeaderViewByState(false);
			} else if (state == RELEASE_TO_REFRESH) {
				state = REFRESHING;
				changeHeaderViewByState(false);
				if (refreshListener != null) {
					refreshListener.onRefresh();
				}
			}
			// Cleared so the next gesture records a fresh start.
			isRecored = false;
			break;

		case MotionEvent.ACTION_MOVE:
			int tempY = (int) event.getY();
			// Covers a gesture that began lower in the list and scrolled up to the top; the pull
			// is measured from this point.
			if (!isRecored && getFirstVisiblePosition() == 0) {
				isRecored = true;
				startY = tempY;
			}
			// While refreshing, moves fall through to the list's own scrolling.
			if (state != REFRESHING && isRecored) {
				// Integer division. With headContentHeight 60, a drag of 90 px gives 30 and half
				// the header shows, 180 px gives 60 and reaches release, and 1 or 2 px gives 0 and
				// starts nothing.
				int pulled = (tempY - startY) / RATIO;
				if (state == DONE) {
					if (pulled > 0) {
						state = PULL_TO_REFRESH;
						changeHeaderViewByState(false);
					}
				} else if (state == PULL_TO_REFRESH) {
					// Keeps the list at its top while the header is pulled.
					setSelection(0);
					if (pulled >= headContentHeight) {
						state = RELEASE_TO_REFRESH;
						changeHeaderViewByState(false);
					} else if (pulled <= 0) {
						state = DONE;
						changeHeaderViewByState(false);
					}
				} else if (state == RELEASE_TO_REFRESH) {
					setSelection(0);
					if (pulled < headContentHeight && pulled > 0) {
						state = PULL_TO_REFRESH;
						changeHeaderViewByState(true);
					} else if (pulled <= 0) {
						state = DONE;
						changeHeaderViewByState(false);
					}
				}
				if (state == PULL_TO_REFRESH || state == RELEASE_TO_REFRESH) {
					// Padding is pulled minus height: 30 - 60 = -30 shows half the header. Past
					// the height the padding turns positive and the header stretches further down.
					headView.setPadding(0, pulled - headContentHeight, 0, 0);
					// While the header is being pulled the list itself must not scroll.
					return true;
				}
			}
			break;
		}
		return super.onTouchEvent(event);
	}

	/**
	 * fromRelease tells that the finger went back up from "release" to "pull", so the arrow turns
	 * back down.
	 */
	private void changeHeaderViewByState(boolean fromRelease) {
		switch (state) {
		case RELEASE_TO_REFRESH:
			arrowImageView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			arrowImageView.clearAnimation();
			arrowImageView.startAnimation(animation);
			tipsTextview.setText(R.string.refresh_release_text);
			break;
		case PULL_TO_REFRESH:
			progressBar.setVisibility(View.GONE);
			arrowImageView.setVisibility(View.VISIBLE);
			arrowImageView.clearAnimation();
			if (fromRelease) {
				arrowImageView.startAnimation(reverseAnimation);
			}
			tipsTextview.setText(R.string.refresh_down_text);
			break;
		case REFRESHING:
			// The full header stays in view while refreshing, whatever the pull was at release.
			headView.setPadding(0, 0, 0, 0);
			progressBar.setVisibility(View.VISIBLE);
			arrowImageView.clearAnimation();
			arrowImageView.setVisibility(View.GONE);
			tipsTextview.setText(R.string.refreshing_text);
			break;
		case DONE:
			// Back to hidden above the list.
			headView.setPadding(0, -headContentHeight, 0, 0);
			progressBar.setVisibility(View.GONE);
			arrowImageView.clearAnimation();
			arrowImageView.setVisibility(View.VISIBLE);
			tipsTextview.setText(R.string.refresh_down_text);
			break;
		}
	}

	public void setonRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	/**
	 * Whether a pull may start a refresh. A refresh already running is not affected.
	 */
	public void setRefreshable(boolean refreshable) {
		this.isRefreshable = refreshable;
	}

	/**
	 * Hides the header again and notes the time of this refresh.
	 */
	public void onRefreshComplete() {
		state = DONE;
		// Also clears the recorded start, since a gesture may still have been recorded when the
		// refresh began.
		isRecored = false;
		// The label gets the current time as month-day hour:minute.
		lastUpdatedTextView.setText("最近更新:"
				+ new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date()));
		changeHeaderViewByState(false);
	}

	/**
	 * Drops the listener and the header, for a screen being destroyed.
	 */
	protected void releaseHeader() {
		refreshListener = null;
		// With refreshing off, onTouchEvent passes every event straight to the list.
		isRefreshable = false;
		arrowImageView.clearAnimation();
		removeHeaderView(headView);
	}
}
