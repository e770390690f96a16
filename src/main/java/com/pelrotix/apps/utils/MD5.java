/*
 * Hashes a string's UTF-8 bytes with MD5 and renders the digest as lowercase hex. The
 * package-private toHex is shared with MakeFileHash.
 */
package com.pelrotix.apps.utils;

import java.security.MessageDigest;

/**
 * MD5摘要 of text, as lowercase hex; passwords are sent and kept in this form.
 */
public class MD5 {

	/** Lowercase hex MD5 of the UTF-8 bytes of text. */
	public static String md5Hex(String text) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			// Any exception is wrapped, so a null text also ends as an IllegalStateException
			// rather than a bare NullPointerException.
			return toHex(md.digest(text.getBytes("UTF-8")));
		} catch (Exception e) {
			// MD5 and UTF-8 are always present.
			throw new IllegalStateException(e);
		}
	}

	/** Lowercase hex of bytes, two digits each. */
	static String toHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			// Masking after the shift drops sign extension: byte 0xff (-1) shifts to -1, and & 0xf
			// gives 15, so it prints "ff"; byte 0x0a prints "0a".
			sb.append(Character.forDigit((b >> 4) & 0xf, 16));
			sb.append(Character.forDigit(b & 0xf, 16));
		}
		return sb.toString();
	}
}
