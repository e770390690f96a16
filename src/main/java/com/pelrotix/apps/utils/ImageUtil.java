/*
 * Static helpers used around photos: unit conversion, shaping and scaling bitmaps, and moving
 * metadata between a photo file's EXIF block and a photoVO. EXIF dates are read and written with
 * one pattern and the US locale, so digits and separators do not depend on the device language. A
 * location written into a photo comes from Global.curLat/curLng and is encoded by toDms as degree,
 * minute and second rationals.
 */
package com.pelrotix.apps.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.text.TextUtils;

import com.pelrotix.apps.base.Global;
import com.pelrotix.apps.bean.photoVO;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Bitmap and photo-file helpers: dp/px conversion, round icons, drawable to bitmap, scaling with
 * the EXIF rotation, and reading or writing a photo's EXIF information.
 */
public class ImageUtil {

	/**
	 * EXIF's own date layout, with colons in the date part too.
	 */
	private static final String EXIF_DATE = "yyyy:MM:dd HH:mm:ss";

	public static int dip2px(Context context, float dpValue) {
		// Adding 0.5 before the cast rounds positive values to nearest: 3 dp at density 1.5 is
		// 4.5, plus 0.5 is 5.
		return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * px in dp at the screen's density.
	 */
	public static float px2dip(float pxValue) {
		// Reads the system resources, so no Context is needed; the result is not rounded.
		return pxValue / Resources.getSystem().getDisplayMetrics().density;
	}

	/**
	 * The largest centred circle of the bitmap, transparent outside (for round head icons).
	 */
	public static Bitmap getCircleBitmap(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		// The diameter is the shorter side: a 200x120 bitmap gives a 120x120 output.
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		Matrix matrix = new Matrix();
		// Shifting the shader by half the surplus centres the crop. For 200x120 the picture moves
		// left 40 px, so columns 40 to 160 fill the circle.
		matrix.setTranslate(-(bitmap.getWidth() - size) / 2f, -(bitmap.getHeight() - size) / 2f);
		shader.setLocalMatrix(matrix);
		paint.setShader(shader);
		// Only the circle is painted; the rest of the ARGB_8888 output stays transparent.
		canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
		return output;
	}

	public static Bitmap drawableToBitmap(Drawable drawable) {
		// A BitmapDrawable's bitmap is returned directly, and no new bitmap is drawn.
		if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		// Drawables with no intrinsic size report -1. At least 1 px is used because createBitmap
		// throws on zero or negative sizes.
		int width = Math.max(1, drawable.getIntrinsicWidth());
		int height = Math.max(1, drawable.getIntrinsicHeight());
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, width, height);
		drawable.draw(canvas);
		return bitmap;
	}

	/**
	 * Scales the bitmap, keeping its shape, until it covers newWidth x newHeight, and turns it
	 * upright by the EXIF orientation code (6: 90°, 3: 180°, 8: 270°; others: none).
	 */
	public static Bitmap zoomImage(Bitmap bitmap, int newWidth, int newHeight, int orientation) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// The larger ratio makes the result cover the target both ways, so one side may overshoot:
		// 400x300 to 200x200 gives max(0.5, 0.667), about 267x200.
		float scale = Math.max((float) newWidth / width, (float) newHeight / height);
		Matrix matrix = new Matrix();
		matrix.postScale(scale, scale);
		// Rotation is applied after scaling, so the target size is measured on the unrotated
		// picture and the output's width and height swap for 90 and 270.
		if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
			matrix.postRotate(90);
		} else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
			matrix.postRotate(180);
		} else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
			matrix.postRotate(270);
		}
		return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
	}

	/**
	 * Reads the photo's EXIF into vo: Orientation, DC (the camera model), GPSLatitude and
	 * GPSLongitude (as stored), lat and lng (degrees), elevation (metres) and date (seconds since
	 * 1970, as text). Fields the file lacks keep their values.
	 */
	public static void getPhotoFileInfo(String path, photoVO vo) {
		ExifInterface exif;
		try {
			exif = new ExifInterface(path);
		} catch (IOException e) {
			LogUtil.print("读取照片信息失败:" + path);
			return;
		}
		// Defaults to 0 (undefined) when the tag is absent, and unlike the fields below it is
		// always written into vo.
		vo.Orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
		String camera = exif.getAttribute(ExifInterface.TAG_MODEL);
		// The model is preferred and the maker is the fallback; surrounding spaces are trimmed.
		if (TextUtils.isEmpty(camera)) {
			camera = exif.getAttribute(ExifInterface.TAG_MAKE);
		}
		if (!TextUtils.isEmpty(camera)) {
			vo.DC = camera.trim();
		}
		float[] latLng = new float[2];
		// getLatLong succeeds only when the latitude, longitude and both reference tags are
		// present, and gives signed decimal degrees.
		if (exif.getLatLong(latLng)) {
			vo.GPSLatitude = exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE);
			vo.GPSLongitude = exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE);
			vo.lat = (double) latLng[0];
			vo.lng = (double) latLng[1];
		}
		if (exif.getAttribute(ExifInterface.TAG_GPS_ALTITUDE) != null) {
			// getAltitude gives a negative value below sea level; the cast drops the fraction, so
			// 12.9 becomes "12".
			vo.elevation = String.valueOf((int) exif.getAltitude(0));
		}
		String dateTime = exif.getAttribute(ExifInterface.TAG_DATETIME);
		if (!TextUtils.isEmpty(dateTime)) {
			try {
				// No time zone is set on the format, so the device's zone decides the epoch
				// seconds.
				Date date = new SimpleDateFormat(EXIF_DATE, Locale.US).parse(dateTime);
				vo.date = String.valueOf(date.getTime() / 1000);
			} catch (ParseException e) {
				LogUtil.print("照片时间格式错误:" + dateTime);
			}
		}
	}

	/**
	 * Writes into a photo just taken what the camera may have left out: the time it was taken
	 * (now) and the current location (Global.curLat / curLng) when known.
	 */
	public static void writeToPhotoExifInfo(String path) {
		try {
			ExifInterface exif = new ExifInterface(path);
			// Existing values are kept; only a missing time is filled in, as local time.
			if (exif.getAttribute(ExifInterface.TAG_DATETIME) == null) {
				exif.setAttribute(ExifInterface.TAG_DATETIME,
						new SimpleDateFormat(EXIF_DATE, Locale.US).format(new Date()));
			}
			if (exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE) == null
					&& (Global.curLat != 0 || Global.curLng != 0)) {
				exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, toDms(Global.curLat));
				exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, Global.curLat < 0 ? "S" : "N");
				exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, toDms(Global.curLng));
				exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, Global.curLng < 0 ? "W" : "E");
			}
			// Saved even when nothing was set; an IOException from reading or saving is logged and
			// swallowed.
			exif.saveAttributes();
		} catch (IOException e) {
			LogUtil.print("写入照片信息失败:" + path);
		}
	}

	/**
	 * Degrees as EXIF's "degrees/1,minutes/1,seconds*1000/1000".
	 */
	private static String toDms(double value) {
		// The sign is dropped here, and the hemisphere goes into the _REF tags instead.
		value = Math.abs(value);
		int degrees = (int) value;
		value = (value - degrees) * 60;
		int minutes = (int) value;
		// Seconds are kept in thousandths. For 31.2345: 31 degrees; 0.2345*60 = 14.07, so 14
		// minutes; 0.07*60 = 4.2 s, so 4200. The result is "31/1,14/1,4200/1000".
		int seconds = (int) Math.round((value - minutes) * 60 * 1000);
		return degrees + "/1," + minutes + "/1," + seconds + "/1000";
	}
}
