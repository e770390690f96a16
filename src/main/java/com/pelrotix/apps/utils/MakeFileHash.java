/*
 * Streams a file through an MD5 digest and formats the digest with MD5.toHex; any failure is
 * logged and turns into null.
 */
package com.pelrotix.apps.utils;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * 文件MD5: lowercase hex MD5 of a file's bytes, used to recognise an upload file.
 */
public class MakeFileHash {

	/** Lowercase hex MD5 of the file at path, or null when it cannot be read. */
	public static String getFileMD5(String path) {
		InputStream in = null;
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			in = new FileInputStream(path);
			// Reading in 8 KB chunks keeps memory use fixed however large the file is.
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				md.update(buf, 0, n);
			}
			return MD5.toHex(md.digest());
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (in != null) {
				try {
					// A failure while closing is ignored, so it cannot replace a hash that was
					// already computed.
					in.close();
				} catch (Exception e) {
				}
			}
		}
	}
}
