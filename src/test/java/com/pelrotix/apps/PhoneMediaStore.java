/*
 * Serves the app's image queries from whatever a test set last: either a gallery cursor, which is
 * filtered, sorted and projected anew for each query, or a single camera picture. Both setters
 * write static state and then register a new provider under the media authority, so every instance
 * answers the same way.
 */
package com.pelrotix.apps;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.Robolectric;

/**
 * Stands in for the phone's media store (MediaStore): a query on the phone's images answers with
 * a fresh cursor of the rows a test set that meet its selection ("col=?" and "col!=''" clauses
 * joined by "and"; _size, when the rows lack it, is the length of the file at _data), in its
 * order's column, with its projection's columns. The camera's row (an insert makes row 1) is the
 * picture at the path the test named. Each setter registers it, so that the app's next query
 * reaches it.
 */
public class PhoneMediaStore extends ContentProvider {
	/**
	 * Matches one whole clause: group 1 is the column, group 2 the operator, and group 3 either a
	 * ? placeholder or a quoted literal with no quotes inside it.
	 */
	private static final Pattern CLAUSE = Pattern.compile("(\\w+)\\s*(!=|=)\\s*(\\?|'[^']*')");
	private static Cursor images;
	private static String cameraPath;

	/** The phone's images: the rows of c, read afresh for each query. */
	public static void setImages(Cursor c) {
		images = c;
		// The two modes exclude each other, so whichever setter ran last decides which branch of
		// query answers.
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
		// Only the exact images URI counts as the gallery; a URI with an id appended, such as the
		// one insert returns, is not equal to it and falls through to the camera row.
		if (uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI))
			return images == null ? null : answer(projection, selection, args, order);
		if (cameraPath == null)
			return null;
		MatrixCursor c = new MatrixCursor(new String[] { "_id", MediaStore.Images.Media.DATA,
				MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.DATE_ADDED });
		File f = new File(cameraPath);
		// The row's _id is read back from the URI's last segment, and date_added is the current
		// time in seconds, as MediaStore stores it.
		c.addRow(new Object[] { ContentUris.parseId(uri), f.getPath(), f.getName(),
				System.currentTimeMillis() / 1000 });
		return c;
	}

	/**
	 * Synchronized because every call rewinds and walks the one shared static cursor, and two
	 * concurrent queries would move each other's position.
	 */
	private static synchronized Cursor answer(String[] projection, String selection, String[] args, String order) {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (images.moveToPosition(-1); images.moveToNext();) {
			Map<String, Object> row = new HashMap<String, Object>();
			for (int i = 0; i < images.getColumnCount(); i++) {
				int type = images.getType(i);
				row.put(images.getColumnName(i), type == Cursor.FIELD_TYPE_NULL ? null
						: type == Cursor.FIELD_TYPE_INTEGER ? (Object) images.getLong(i)
								: type == Cursor.FIELD_TYPE_FLOAT ? (Object) images.getDouble(i) : images.getString(i));
			}
			// _size is taken from the file only when the rows lack that column; a file that does
			// not exist gives 0.
			if (!row.containsKey(MediaStore.Images.Media.SIZE) && row.get(MediaStore.Images.Media.DATA) != null)
				row.put(MediaStore.Images.Media.SIZE, new File(row.get(MediaStore.Images.Media.DATA).toString()).length());
			if (meets(row, selection, args))
				rows.add(row);
		}
		// The order is read as a single column name and sorted ascending; the sort is stable, so
		// rows with equal keys keep the cursor's order.
		if (order != null)
			rows.sort((a, b) -> compare(a.get(order), b.get(order)));
		String[] cols = projection != null ? projection : images.getColumnNames();
		MatrixCursor c = new MatrixCursor(cols);
		for (Map<String, Object> row : rows) {
			Object[] values = new Object[cols.length];
			for (int k = 0; k < cols.length; k++)
				values[k] = row.get(cols[k]);
			c.addRow(values);
		}
		return c;
	}

	private static boolean meets(Map<String, Object> row, String selection, String[] args) {
		int arg = 0;
		// A null selection has no clauses and so passes every row; each ? takes the next entry of
		// args in turn.
		for (String clause : selection == null ? new String[0] : selection.trim().split("(?i)\\s+and\\s+")) {
			Matcher m = CLAUSE.matcher(clause);
			if (!m.matches())
				throw new IllegalArgumentException("selection " + selection);
			String want = m.group(3).equals("?") ? args[arg++] : m.group(3).replace("'", "");
			Object have = row.get(m.group(1));
			// A null value rejects the row under either operator. With "bucket_display_name=?" and
			// args ["Camera"], a Camera row gives true != true, which is false, so the row stays;
			// a Screenshots row gives false != true and is dropped.
			if (have == null || have.toString().equals(want) != m.group(2).equals("="))
				return false;
		}
		return true;
	}

	private static int compare(Object a, Object b) {
		// Numbers compare by value; anything else, null included, compares as its string.
		if (a instanceof Number && b instanceof Number)
			return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
		return String.valueOf(a).compareTo(String.valueOf(b));
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// Every insert answers id 1, whatever the values, and the camera branch of query then
		// serves that row.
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
