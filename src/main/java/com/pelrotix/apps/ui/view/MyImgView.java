/*
 * Static helpers only, so nothing is instantiated. createReflectedImage builds a new ARGB_8888
 * bitmap: the original at the top, a 4-pixel gap, then the original's lower half flipped upside
 * down, and it fades that lower part with an alpha gradient. The original bitmap is left
 * unchanged.
 */
package com.pelrotix.apps.ui.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

import com.pelrotix.apps.utils.ImageUtil;

/**
 * Bitmap helpers for the cover-flow rows: turning a drawable into a bitmap and adding a fading
 * mirror image under a picture.
 */
public class MyImgView {

	/**
	 * Returns the picture with its lower half mirrored beneath it, fading out downwards. The
	 * result is half again as tall as the original.
	 */
	public static Bitmap createReflectedImage(Bitmap originalImage) {
		final int reflectionGap = 4;
		int width = originalImage.getWidth();
		int height = originalImage.getHeight();

		Matrix matrix = new Matrix();
		// A vertical flip, so the lower half is mirrored as it is copied.
		matrix.preScale(1, -1);
		Bitmap reflectionImage = Bitmap.createBitmap(originalImage, 0, height / 2, width,
				height / 2, matrix, false);
		// For example, a 200x300 picture gives a 200x454 result: 300 + 150 + 4.
		Bitmap result = Bitmap.createBitmap(width, height + height / 2 + reflectionGap,
				Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(result);
		canvas.drawBitmap(originalImage, 0, 0, null);
		canvas.drawBitmap(reflectionImage, 0, height + reflectionGap, null);
		// Its pixels are already drawn into the result, so it is released at once.
		reflectionImage.recycle();

		// Fades the mirrored part from faint to clear.
		Paint paint = new Paint();
		// The gradient's alpha runs from 0x70 down to 0. DST_IN keeps the pixels already drawn,
		// scaled by that alpha, so the mirrored part fades out and the gap stays transparent.
		paint.setShader(new LinearGradient(0, height, 0, result.getHeight() + reflectionGap,
				0x70ffffff, 0x00ffffff, Shader.TileMode.CLAMP));
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		canvas.drawRect(0, height, width, result.getHeight() + reflectionGap, paint);
		return result;
	}

	/**
	 * The drawable as a bitmap (ImageUtil's).
	 */
	public static Bitmap drawableToBitmap(Drawable drawable) {
		// Only passes the call on to ImageUtil.
		return ImageUtil.drawableToBitmap(drawable);
	}
}
