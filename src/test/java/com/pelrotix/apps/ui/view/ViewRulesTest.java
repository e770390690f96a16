/*
 * Checks two custom views by feeding them hand-made touch events under Robolectric: the letter
 * index, and the list that refreshes when pulled down. Each view is first measured and laid out at
 * a fixed size in pixels, so touch positions can be related to bands of the view and pull
 * distances to its header. The activity only supplies a Context.
 */
package com.pelrotix.apps.ui.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The rules of the custom views that the friend lists and the pulled lists rest on. */
@RunWith(RobolectricTestRunner.class)
public class ViewRulesTest {
	/**
	 * A plain framework Activity taken through its lifecycle, used only as the views' Context.
	 */
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	/**
	 * Down time and event time are both now, and x is fixed at 10, so only y varies between the
	 * events of a test.
	 */
	private static MotionEvent touch(int action, float y) {
		long t = SystemClock.uptimeMillis();
		return MotionEvent.obtain(t, t, action, 10, y, 0);
	}

	/**
	 * EXACTLY specs, then a layout at the origin, give the view a width of w and a height of h
	 * without any parent.
	 */
	private static void layout(View v, int w, int h) {
		v.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
		v.layout(0, 0, w, h);
	}

	@Test
	public void letterIndexReportsTheTouchedLetterOnce() {
		CustomContactView index = new CustomContactView(activity);
		layout(index, 40, 280); // 28 letters, 10 px each: @, A..Z, #
		final List<String> letters = new ArrayList<String>();
		index.setOnTouchingLetterChangedListener(s -> letters.add(s));
		// By the expected list: y 5 and 8 both fall in the first 10 px band, so @ is reported
		// once; 15 gives A; 279 lies in the last band, #; 900 lies below the view and adds
		// nothing.
		index.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 5));
		index.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 8));
		index.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 15));
		index.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 279));
		index.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 900));
		assertEquals(List.of("@", "A", "#"), letters);
	}

	@Test
	public void pullListRefreshesOnlyWhenPulledPastTheHeader() {
		CustomePullListView list = new CustomePullListView(activity);
		list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1,
				List.of("a", "b", "c")));
		layout(list, 300, 600);
		// A one-element array lets the lambda count, since a local it captures must be effectively
		// final.
		final int[] refreshes = { 0 };
		list.setonRefreshListener(() -> refreshes[0]++);

		// A 3 px pull stays short of the header, so releasing it does not refresh.
		list.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 0));
		list.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 3));
		list.onTouchEvent(touch(MotionEvent.ACTION_UP, 3));
		assertEquals("a short pull does not refresh", 0, refreshes[0]);

		// Released after a 3000 px pull, well past the header, the list refreshes exactly once.
		list.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 0));
		list.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 30));
		list.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 3000));
		list.onTouchEvent(touch(MotionEvent.ACTION_UP, 3000));
		assertEquals(1, refreshes[0]);

		// Ending the refresh first means the third pull can fail only because of
		// setRefreshable(false), not because a refresh is still running.
		list.onRefreshComplete();
		list.setRefreshable(false);
		list.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 0));
		list.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 30));
		list.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 3000));
		list.onTouchEvent(touch(MotionEvent.ACTION_UP, 3000));
		assertEquals("no refresh once refreshing is off", 1, refreshes[0]);
	}
}
