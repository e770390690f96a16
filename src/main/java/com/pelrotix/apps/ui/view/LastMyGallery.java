/*
 * Gallery for full-screen images whose selected item holds a zoomable LastMyImageView with id
 * imgviewss. A touch listener handles pinch zoom relative to the scale at touch-down, and onScroll
 * pans an enlarged image until its edge reaches the screen edge, after which it pages the gallery.
 * On release, an image smaller than its scale rate zooms back to 1. A double tap switches between
 * the scale rate and 2.0. The Global screen size serves as the viewport bounds.
 */
package com.pelrotix.apps.ui.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Gallery;

import com.pelrotix.apps.base.Global;
import com.pelrotix.apps.ui.activity.R;

public class LastMyGallery extends Gallery {
	private LastMyImageView imageView;
	private GestureDetector gestureScanner;

	public LastMyGallery(Context context) {
		super(context);
	}

	public LastMyGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Only this constructor creates gestureScanner and the pinch listener. onTouchEvent calls
	 * gestureScanner only when it was created.
	 */
	public LastMyGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		gestureScanner = new GestureDetector(new MySimpleGesture());
		
		setOnTouchListener(new OnTouchListener() {
			// These persist across the events of one gesture and are reset on ACTION_DOWN.
			float baseValue;
			float originalScale;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				View view = getSelectedView();
				
				View imageView2 = view.findViewById(R.id.imgviewss); 
				
				if (imageView2 instanceof LastMyImageView) {
					imageView = (LastMyImageView) imageView2;
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						baseValue = 0;
						originalScale = imageView.getScale();
					}

					if (event.getAction() == MotionEvent.ACTION_MOVE
							&& event.getPointerCount() == 2) {
						float xpoint = event.getX(0) - event.getX(1);
						float ypoint = event.getY(0) - event.getY(1);
						// The first two-finger move records the finger distance as the baseline,
						// and later moves scale by the ratio. For example, a 200 px gap at scale
						// 1.0 spread to 300 px gives zoomTo(1.5). The focus works out to the first
						// pointer's position.
						float value = (float) Math.sqrt(xpoint * xpoint + ypoint
								* ypoint);
						if (baseValue == 0) { // 第一次启动的时候  
							baseValue = value;
						} else {
							float scale = value / baseValue;
							imageView.zoomTo(scale * originalScale, event.getX(1) + xpoint , event.getY(1) + ypoint);
						}
					}
				}
				// Returning false lets the Gallery's own onTouchEvent still process the event.
				return false;
			}
		});
	
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		View view = getSelectedView();
		View img = view.findViewById(R.id.imgviewss);
		
		if (img instanceof LastMyImageView) {
			imageView = (LastMyImageView) img;
			float[] value = new float[9];
			Matrix m = imageView.getImageMatrix();

			// Index 2 of the matrix values is the x translation, which is the image's left edge on
			// screen.
			m.getValues(value);

			float width = imageView.getScale() * imageView.getImageWidth();
			float height = imageView.getScale() * imageView.getImageHeight();
			
			//如果子VIIEW的宽度被放大到超过屏幕的宽度,该事件由子VIEW自己处理
			if ((int)width <= Global.screen_width 
					&& (int)height <= Global.screen_height) {
				super.onScroll(e1, e2, distanceX, distanceY);
				return false;
			}
			
			float x = value[2];

			float right = x + width;

			Rect rect = new Rect();

			imageView.getGlobalVisibleRect(rect);

			// With the finger moving left, the gallery scrolls when the item is off its left edge
			// or when the image's right edge is already on screen. For example, a 1600 px wide
			// image at x = -900 has right = 700, which is within a 720 px screen, so the gallery
			// pages. Otherwise the image is panned.
			if (distanceX > 0) {// 向左滑动
				if (rect.left > 0)
					super.onScroll(e1, e2, distanceX, distanceY);// 父类处理手势

				else if (right <= Global.screen_width)
					super.onScroll(e1, e2, distanceX, distanceY);

				else {// 此时应该正在查看图片(因为左边屏幕在中间)
					imageView.postTranslate(-distanceX, -distanceY);
				}

			}

			else if (distanceX < 0) {// 向右滑动

				// This mirrors the case above: x >= 0 means the image's left edge is already
				// visible, so the gallery takes the scroll.
				if (rect.right < Global.screen_width)

					super.onScroll(e1, e2, distanceX, distanceY);

				else if (x >= 0)
					super.onScroll(e1, e2, distanceX, distanceY);

				else {// 此时应该正在查看图片

					imageView.postTranslate(-distanceX, -distanceY);
				}
			}
		} else {
			super.onScroll(e1, e2, distanceX, distanceY);
		}
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {

		// Gallery's own fling handling is skipped, and the fling is reported as consumed.
		return true;

	}

	private boolean isScrollingLeft(MotionEvent e1, MotionEvent e2) {

		return e2.getX() > e1.getX();

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (gestureScanner != null)
			gestureScanner.onTouchEvent(event);

		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
			View view = getSelectedView();
			View img = view.findViewById(R.id.imgviewss);
			if (img instanceof LastMyImageView) {
				imageView = (LastMyImageView) img;
				// On release, an image below its scale rate zooms back to scale 1 about the screen
				// centre.
				if (imageView.getScale() < imageView.getScaleRate()) {
					imageView.zoomTo(1, Global.screen_width / 2,
							Global.screen_height / 2, 200f);
				}
			}
			break;
		}
		// The event is still passed to Gallery, so normal scrolling and selection keep working.
		return super.onTouchEvent(event);
	}

	/**
	 * 双击手势的监听class
	 *
	 */

	private class MySimpleGesture extends GestureDetector.SimpleOnGestureListener {

	/**
	 * Above the scale rate, a double tap zooms back to it and recentres the image; at exactly the
	 * scale rate it zooms to 2.0; below it nothing changes. The tap is always consumed.
	 */
	@Override
	public boolean onDoubleTap(MotionEvent e) {

	View view = getSelectedView();

	View img = view.findViewById(R.id.imgviewss);
	if (img instanceof LastMyImageView) {
	imageView = (LastMyImageView) img;
	if (imageView.getScale() > imageView.getScaleRate()) {

	imageView.zoomTo(imageView.getScaleRate(),
	Global.screen_width / 2, Global.screen_height / 2, 200f);
	imageView.layoutToCenter();
	//还原最佳位置

	} else if (imageView.getScale() == imageView.getScaleRate()) {
	imageView.zoomTo(2.0f, Global.screen_width / 2,
	Global.screen_height / 2, 200f);
	}
	}

	return true;
	}

	}

}
