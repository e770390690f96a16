package com.pelrotix.apps;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

import org.robolectric.Robolectric;

/**
 * Stands in for the phone's media store (MediaStore): a query on the phone's images answers with
 * the cursor a test set, and the camera's row (an insert makes row 1) is the picture at the path
 * the test named. Each setter registers it, so that the app's next query reaches it.
 */
public class PhoneMediaStore extends ContentProvider {
	private static Cursor images;
	private static String cameraPath;

	/** The phone's images, as the local album reads them. */
	public static void setImages(Cursor c) {
		images = c;
		cameraPath = null;
		Robolectric.setupContentProvider(PhoneMediaStore.class, MediaStore.AUTHORITY);
	}

	/**
	 * The camera's picture: each inserted row becomes the picture at path (_data is column 1, as
	 * the app reads it).
	 */
	public static void setCameraPicture(String path) {
		images = null;
		cameraPath = path;
		Robolectric.setupContentProvider(PhoneMediaStore.class, MediaStore.AUTHORITY);
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
		if (uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI))
			return images;
		if (cameraPath == null)
			return null;
		MatrixCursor c = new MatrixCursor(new String[] { "_id", MediaStore.Images.Media.DATA,
				MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.DATE_ADDED });
		File f = new File(cameraPath);
		c.addRow(new Object[] { ContentUris.parseId(uri), f.getPath(), f.getName(),
				System.currentTimeMillis() / 1000 });
		return c;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return ContentUris.withAppendedId(uri, 1);
	}

	@Override
	public String getType(Uri uri) {
		return "image/jpeg";
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}
}
