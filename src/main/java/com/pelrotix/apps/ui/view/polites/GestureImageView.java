/*
 * Holds the picture's transform in one Matrix and applies it through the MATRIX scale type.
 * Touches go to a ScaleGestureDetector, where a pinch calls zoomTo, and to a GestureDetector,
 * where a scroll calls moveBy, a fling or double tap starts an animation and a single tap performs
 * a click. Every change passes through keepInside, which centres or clamps the translation, before
 * setImageMatrix. One animation runs at a time: animationStart replaces the running one and posts
 * animationStep each frame with the milliseconds since the last one, and a new touch or a refit
 * stops it. fitScale, recomputed when the drawable or size changes, is the lowest zoom and the
 * base for the others.
 */
package com.pelrotix.apps.ui.view.polites;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView whose picture can be zoomed and moved: a pinch zooms about the fingers, a drag pans,
 * a fling glides on (FlingAnimation), and a double tap zooms in on the tapped point or back out
 * to the whole picture. A single tap is a click. The picture never zooms out past fitting the
 * view, and never leaves a gap at an edge it overflows.
 */
public class GestureImageView extends ImageView {

	private static final float MAX_ZOOM = 5f;
	private static final float DOUBLE_TAP_ZOOM = 2.5f;
	/**
	 * Length of a double-tap zoom, in milliseconds.
	 */
	private static final long ZOOM_DURATION = 250;

	/**
	 * The only transform; its scale is read back from MSCALE_X, with x and y always scaled alike.
	 */
	private final Matrix matrix = new Matrix();
	/**
	 * Scratch buffer for reading and writing the matrix values.
	 */
	private final float[] values = new float[9];
	/**
	 * Scale at which the whole picture fits; zooms stay between it and five times it.
	 */
	private float fitScale = 1f;
	private ScaleGestureDetector scaleDetector;
	private GestureDetector gestureDetector;
	/**
	 * Animation now running, or null when idle.
	 */
	private Animation running;
	private long lastFrame;

	private final Runnable animationStep = new Runnable() {
		@Override
		public void run() {
			long now = SystemClock.uptimeMillis();
			Animation animation = running;
			// update receives the milliseconds since the previous frame and returns whether it
			// wants more.
			boolean more = animation != null && animation.update(GestureImageView.this, now - lastFrame);
			lastFrame = now;
			// If update started another animation, running has changed; this step then neither
			// reposts nor clears it, since animationStart posted a step of its own.
			if (more && running == animation) {
				postOnAnimation(this);
			} else if (running == animation) {
				running = null;
			}
		}
	};

	public GestureImageView(Context context) {
		super(context);
		init(context);
	}

	public GestureImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		// setImageMatrix only takes effect with the MATRIX scale type.
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context,
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {
					@Override
					public boolean onScale(ScaleGestureDetector detector) {
						// The detector gives a factor per event: at scale 1.0 a factor of 1.1 asks
						// for 1.1, which zoomTo then clamps.
						zoomTo(getScale() * detector.getScaleFactor(), detector.getFocusX(),
								detector.getFocusY());
						return true;
					}
				});
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
					float distanceY) {
				// Panning is ignored during a pinch so two moving fingers do not also drag the
				// picture.
				if (!scaleDetector.isInProgress()) {
					moveBy(-distanceX, -distanceY);
				}
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
					float velocityY) {
				FlingAnimation fling = new FlingAnimation();
				fling.setVelocityX(velocityX);
				fling.setVelocityY(velocityY);
				// Each fling step goes through moveBy, so the picture stays within bounds as it
				// glides.
				fling.setListener(new FlingAnimationListener() {
					@Override
					public void onMove(float dx, float dy) {
						moveBy(dx, dy);
					}

					@Override
					public void onComplete() {
					}
				});
				animationStart(fling);
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// With fitScale 0.5, a double tap at 0.5 zooms to 1.25 and one at anything above
				// 0.505 returns to 0.5; the 1% margin treats a scale just above fit as fitted.
				float target = getScale() > fitScale * 1.01f ? fitScale : fitScale * DOUBLE_TAP_ZOOM;
				animationStart(new ZoomAnimation(getScale(), target, e.getX(), e.getY()));
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				return performClick();
			}
		});
	}

	/**
	 * Runs the animation frame by frame until its update returns false.
	 */
	public void animationStart(Animation animation) {
		running = animation;
		lastFrame = SystemClock.uptimeMillis();
		// Removing the pending step first keeps only one chain of frames running.
		removeCallbacks(animationStep);
		postOnAnimation(animationStep);
	}

	public void animationStop() {
		running = null;
		removeCallbacks(animationStep);
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// Also called from ImageView's constructor, before this class's fields exist.
		if (values != null) {
			fitToView();
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fitToView();
	}

	private int imageWidth() {
		return getDrawable() == null ? 0 : getDrawable().getIntrinsicWidth();
	}

	private int imageHeight() {
		return getDrawable() == null ? 0 : getDrawable().getIntrinsicHeight();
	}

	/**
	 * Shows the whole picture, centred.
	 */
	private void fitToView() {
		animationStop();
		matrix.reset();
		// With no drawable or no size yet the matrix stays the identity and fitScale keeps its
		// previous value.
		if (imageWidth() > 0 && imageHeight() > 0 && getWidth() > 0 && getHeight() > 0) {
			// A 2000 by 1000 picture in a 1080 by 1920 view gives min(0.54, 1.92) = 0.54.
			fitScale = Math.min((float) getWidth() / imageWidth(),
					(float) getHeight() / imageHeight());
			matrix.setScale(fitScale, fitScale);
			// Centres the fitted picture on both axes.
			keepInside();
		}
		setImageMatrix(matrix);
	}

	public float getScale() {
		matrix.getValues(values);
		return values[Matrix.MSCALE_X];
	}

	/**
	 * Sets the scale, keeping the picture point under (focusX, focusY) in place.
	 */
	public void zoomTo(float scale, float focusX, float focusY) {
		// Clamped to the allowed range, so a pinch can never shrink below fit or grow past five
		// times it.
		scale = Math.max(fitScale, Math.min(fitScale * MAX_ZOOM, scale));
		float current = getScale();
		// Guards the division below against a zero scale.
		if (current <= 0) {
			return;
		}
		// Scaling by the ratio about the focus point keeps that picture point under the fingers.
		matrix.postScale(scale / current, scale / current, focusX, focusY);
		keepInside();
		setImageMatrix(matrix);
	}

	public void moveBy(float dx, float dy) {
		matrix.postTranslate(dx, dy);
		keepInside();
		setImageMatrix(matrix);
	}

	private void keepInside() {
		matrix.getValues(values);
		float scale = values[Matrix.MSCALE_X];
		values[Matrix.MTRANS_X] = place(values[Matrix.MTRANS_X], imageWidth() * scale, getWidth());
		values[Matrix.MTRANS_Y] = place(values[Matrix.MTRANS_Y], imageHeight() * scale, getHeight());
		matrix.setValues(values);
	}

	private static float place(float pos, float size, int room) {
		// An axis that fits is centred: 800 pixels in 1080 start at 140.
		if (size <= room) {
			return (room - size) / 2f;
		}
		// An axis that overflows may not leave a gap: 2000 pixels in 1080 keep the translation
		// between -920 and 0, so 100 becomes 0.
		return Math.min(0, Math.max(room - size, pos));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A new touch stops any animation so the finger takes over at once.
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			animationStop();
		}
		// Both detectors see every event, so a pinch and a pan can be told apart.
		scaleDetector.onTouchEvent(event);
		gestureDetector.onTouchEvent(event);
		return true;
	}

	/**
	 * Zooms from one scale to another about a point over ZOOM_DURATION.
	 */
	private static class ZoomAnimation implements Animation {
		private final float from, to, focusX, focusY;
		private long elapsed;

		ZoomAnimation(float from, float to, float focusX, float focusY) {
			this.from = from;
			this.to = to;
			this.focusX = focusX;
			this.focusY = focusY;
		}

		@Override
		public boolean update(GestureImageView view, long interval) {
			elapsed += interval;
			// Progress runs linearly from 0 to 1: 125 ms into 250 is halfway between the two
			// scales.
			float t = Math.min(1f, (float) elapsed / ZOOM_DURATION);
			view.zoomTo(from + (to - from) * t, focusX, focusY);
			// The last frame lands on the target scale (as clamped by zoomTo) and ends the
			// animation.
			return t < 1f;
		}
	}
}
