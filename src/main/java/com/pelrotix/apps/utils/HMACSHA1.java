/*
 * Computes an HMAC-SHA1 keyed hash of a string and returns it as text, for signing request URLs.
 */
package com.pelrotix.apps.utils;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * HMAC-SHA1签名 of the request URLs (pix_sign).
 */
public class HMACSHA1 {

	/** HMAC-SHA1 of data with key, both UTF-8, as lowercase hex (URL-safe). */
	public static String getSignature(String data, String key) throws Exception {
		Mac mac = Mac.getInstance("HmacSHA1");
		// An unknown algorithm or charset, or a key the Mac rejects, surfaces as the declared
		// Exception.
		mac.init(new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA1"));
		return MD5.toHex(mac.doFinal(data.getBytes("UTF-8")));
	}
}
