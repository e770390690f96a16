/*
 * Turns each child of a Gallery about its vertical axis by an angle that grows with the child's
 * distance from the centre of the content area, and moves it along the depth axis according to
 * that angle. onSizeChanged keeps that centre. The Gallery calls getChildStaticTransformation for
 * every child, because the constructors enable static transformations; that method works out the
 * angle, and transformImageBitmap turns it into the child's matrix through the one shared Camera.
 */
package com.pelrotix.apps.ui.view;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;

/**
 * Gallery drawn as a cover flow: the centred picture faces the viewer and the others turn away
 * and recede the further they are from the centre.
 */
public class CoverFlowS extends Gallery {

	private final Camera mCamera = new Camera();
	private int mMaxRotationAngle = 60;
	private int mMaxZoom = -120;
	/**
	 * Horizontal centre of the area inside the padding; e.g. width 480 with 20 px padding on each
	 * side gives 440 / 2 + 20 = 240.
	 */
	private int mCoveflowCenter;

	public CoverFlowS(Context context) {
		super(context);
		setStaticTransformationsEnabled(true);
	}

	public CoverFlowS(Context context, AttributeSet attrs) {
		super(context, attrs);
		setStaticTransformationsEnabled(true);
	}

	public CoverFlowS(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setStaticTransformationsEnabled(true);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		mCoveflowCenter = (w - getPaddingLeft() - getPaddingRight()) / 2 + getPaddingLeft();
		super.onSizeChanged(w, h, oldw, oldh);
	}

	@Override
	protected boolean getChildStaticTransformation(View child, Transformation t) {
		int childCenter = child.getLeft() + child.getWidth() / 2;
		// At least 1, so a zero-width child does not divide by zero below.
		int childWidth = Math.max(1, child.getWidth());
		t.clear();
		t.setTransformationType(Transformation.TYPE_MATRIX);

		int rotationAngle = 0;
		if (childCenter != mCoveflowCenter) {
			// A child whose centre is one full child width from the centre gets the whole
			// mMaxRotationAngle. E.g. a 200 px wide child 100 px left of centre turns by 100 / 200
			// × 60 = 30 degrees, and one on the right turns the other way.
			rotationAngle = (int) (((float) (mCoveflowCenter - childCenter) / childWidth)
					* mMaxRotationAngle);
			if (Math.abs(rotationAngle) > mMaxRotationAngle) {
				rotationAngle = rotationAngle < 0 ? -mMaxRotationAngle : mMaxRotationAngle;
			}
		}
		transformImageBitmap(child, t, rotationAngle);
		return true;
	}

	private void transformImageBitmap(View child, Transformation t, int rotationAngle) {
		// The Camera is shared by all children, so its state is saved here and restored at the
		// end, and each child starts from the same state.
		mCamera.save();
		Matrix imageMatrix = t.getMatrix();
		int imageHeight = child.getLayoutParams() != null && child.getLayoutParams().height > 0
				? child.getLayoutParams().height : child.getHeight();
		int imageWidth = child.getLayoutParams() != null && child.getLayoutParams().width > 0
				? child.getLayoutParams().width : child.getWidth();
		int rotation = Math.abs(rotationAngle);

		// Pictures away from the centre move back, the furthest by mMaxZoom.
		mCamera.translate(0.0f, 0.0f, 100.0f);
		// Only pictures short of the full angle get this extra move: at 30 degrees it is -120 + 45
		// = -75, and at 0 it is -120.
		if (rotation < mMaxRotationAngle) {
			float zoomAmount = (float) (mMaxZoom + (rotation * 1.5));
			mCamera.translate(0.0f, 0.0f, zoomAmount);
		}
		mCamera.rotateY(rotationAngle);
		mCamera.getMatrix(imageMatrix);
		// Moving the centre to the origin before the camera matrix and back after it makes the
		// turn happen about the child's centre, not its top-left corner.
		imageMatrix.preTranslate(-(imageWidth / 2f), -(imageHeight / 2f));
		imageMatrix.postTranslate((imageWidth / 2f), (imageHeight / 2f));
		mCamera.restore();
	}
}
