/*
 * Inflates a whole gzip byte array in memory and returns the result as text in the charset the
 * caller names.
 */
package com.pelrotix.apps.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;

/**
 * GZIP解压 of a response body.
 */
public class GzipUtil {

	/** Inflates gzip data and decodes it with charset; no data gives "". */
	public static String uncompressToString(byte[] data, String charset) throws IOException {
		// The check comes first because the GZIPInputStream constructor reads the gzip header at
		// once and would throw on an empty array.
		if (data == null || data.length == 0) {
			return "";
		}
		GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(data));
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			return out.toString(charset);
		} finally {
			// Closing in finally releases the inflater even when reading or the charset lookup
			// throws.
			in.close();
		}
	}
}
