/*
 * Holds the picture in an image matrix that only ever gets a uniform scale and a translation.
 * setImageBitmap and size changes reset it through fitToView to the fit scale, which is the
 * smaller of the view-to-image ratios for width and height. zoomTo and postTranslate edit mMatrix,
 * pass it through keepInside, and then apply it with setImageMatrix. mValues is a shared scratch
 * array, so every reader refills it from mMatrix first. The animated zoomTo drives the immediate
 * one frame by frame, and fitToView cancels any running zoom animation so that it cannot overwrite
 * the reset.
 */
package com.pelrotix.apps.ui.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.pelrotix.apps.base.Global;

/**
 * Picture of a gallery page that its gallery can zoom and pan. It starts at the scale that fits
 * the whole picture on screen (the scale rate), centred; zoomTo scales about a point, at once or
 * animated, and postTranslate pans it within its edges.
 */
public class LastMyImageView extends ImageView {

	private final Matrix mMatrix = new Matrix();
	/**
	 * Scratch copy of mMatrix's nine entries, refilled by getValues before each use.
	 */
	private final float[] mValues = new float[9];
	private int imageWidth;
	private int imageHeight;
	private float scaleRate = 1f;
	private ValueAnimator zoomAnimator;

	public LastMyImageView(Context context) {
		super(context);
		setScaleType(ScaleType.MATRIX);
	}

	public LastMyImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
	}

	/**
	 * Size of the picture about to be shown; sets the scale rate that fits it on screen.
	 */
	public void InputWidth_Height(int width, int height) {
		imageWidth = width;
		imageHeight = height;
		arithScaleRate();
	}

	private int viewWidth() {
		// Before the first layout getWidth is 0, so Global's screen size stands in; this lets
		// InputWidth_Height compute a scale rate before the view is measured.
		return getWidth() > 0 ? getWidth() : Global.screen_width;
	}

	private int viewHeight() {
		return getHeight() > 0 ? getHeight() : Global.screen_height;
	}

	private void arithScaleRate() {
		// Any unknown or zero size leaves the scale at 1 rather than dividing by zero.
		if (imageWidth <= 0 || imageHeight <= 0 || viewWidth() <= 0 || viewHeight() <= 0) {
			scaleRate = 1f;
			return;
		}
		// For example, a 1080x1920 view and a 2000x1000 picture give min(0.54, 1.92) = 0.54, so
		// the picture is shown at 1080x540.
		scaleRate = Math.min((float) viewWidth() / imageWidth, (float) viewHeight() / imageHeight);
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		// A null bitmap keeps the previous picture size.
		if (bm != null) {
			imageWidth = bm.getWidth();
			imageHeight = bm.getHeight();
		}
		fitToView();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fitToView();
	}

	/**
	 * Shows the whole picture, centred.
	 */
	private void fitToView() {
		if (zoomAnimator != null) {
			zoomAnimator.cancel();
		}
		arithScaleRate();
		// Resetting first drops any earlier pan; layoutToCenter then centres the scaled picture.
		mMatrix.reset();
		mMatrix.setScale(scaleRate, scaleRate);
		setImageMatrix(mMatrix);
		layoutToCenter();
	}

	public float getScale() {
		mMatrix.getValues(mValues);
		return mValues[Matrix.MSCALE_X];
	}

	public float getScaleRate() {
		return scaleRate;
	}

	public int getImageWidth() {
		return imageWidth;
	}

	public int getImageHeight() {
		return imageHeight;
	}

	/**
	 * Sets the scale, keeping the picture point under (centerX, centerY) where it is.
	 */
	public void zoomTo(float scale, float centerX, float centerY) {
		// The scale is bounded to half the smaller of the fit scale and 1, and three times the
		// larger; with a fit scale of 0.54 that range is 0.27 to 3.
		float min = Math.min(scaleRate, 1f) / 2f;
		float max = Math.max(scaleRate, 1f) * 3f;
		scale = Math.max(min, Math.min(max, scale));
		mMatrix.getValues(mValues);
		float oldScale = mValues[Matrix.MSCALE_X];
		// Guards the division below.
		if (oldScale <= 0) {
			return;
		}
		float ratio = scale / oldScale;
		// Scales the distance from the touch point to the picture's edge by the ratio. For
		// example, with centre 500, translation 100 and ratio 2, the new translation is 500 -
		// 400*2 = -300, and the picture point under 500 stays there.
		mValues[Matrix.MTRANS_X] = centerX - (centerX - mValues[Matrix.MTRANS_X]) * ratio;
		mValues[Matrix.MTRANS_Y] = centerY - (centerY - mValues[Matrix.MTRANS_Y]) * ratio;
		mValues[Matrix.MSCALE_X] = scale;
		mValues[Matrix.MSCALE_Y] = scale;
		mMatrix.setValues(mValues);
		// keepInside may shift the result, so near the picture's edges the point under the centre
		// can still move.
		keepInside();
		setImageMatrix(mMatrix);
	}

	/**
	 * Zooms to the scale over durationMs milliseconds.
	 */
	public void zoomTo(final float scale, final float centerX, final float centerY,
			float durationMs) {
		if (zoomAnimator != null) {
			zoomAnimator.cancel();
		}
		// Animates from the current scale; each frame goes through the immediate zoomTo, so a
		// target outside the bounds stops at the bound.
		zoomAnimator = ValueAnimator.ofFloat(getScale(), scale);
		zoomAnimator.setDuration((long) durationMs);
		zoomAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				zoomTo((Float) animation.getAnimatedValue(), centerX, centerY);
			}
		});
		zoomAnimator.start();
	}

	/**
	 * Moves the picture by (dx, dy), as far as its edges allow.
	 */
	public void postTranslate(float dx, float dy) {
		mMatrix.postTranslate(dx, dy);
		keepInside();
		setImageMatrix(mMatrix);
	}

	/**
	 * Centres the picture where it is smaller than the view and closes any gap at its edges
	 * where it is larger.
	 */
	public void layoutToCenter() {
		keepInside();
		setImageMatrix(mMatrix);
	}

	private void keepInside() {
		mMatrix.getValues(mValues);
		float scale = mValues[Matrix.MSCALE_X];
		float width = imageWidth * scale;
		float height = imageHeight * scale;
		float x = mValues[Matrix.MTRANS_X];
		float y = mValues[Matrix.MTRANS_Y];
		// Each axis is placed on its own using the scaled picture size.
		mValues[Matrix.MTRANS_X] = place(x, width, viewWidth());
		mValues[Matrix.MTRANS_Y] = place(y, height, viewHeight());
		mMatrix.setValues(mValues);
	}

	private static float place(float pos, float size, int room) {
		if (size <= room) {
			// A picture smaller than the view is centred, e.g. room 1080 and size 540 give 270.
			return (room - size) / 2f;
		}
		// A larger picture is held between room - size and 0 so no gap opens; with room 1080 and
		// size 2000, pos stays between -920 and 0.
		return Math.min(0, Math.max(room - size, pos));
	}
}
