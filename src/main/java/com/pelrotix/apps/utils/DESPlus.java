/*
 * Wraps one DES cipher, set up in encrypt mode by the constructor, and turns strings into the hex
 * text of their encrypted bytes through MD5.toHex.
 */
package com.pelrotix.apps.utils;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * DES加密 (DES/ECB/PKCS5Padding). The key is the UTF-8 bytes of the given text, cut or padded with
 * zero bytes to 8; the text is encrypted as UTF-8 and returned as lowercase hex, ready to send
 * as a request parameter.
 */
public class DESPlus {

	private final Cipher encryptCipher;

	public DESPlus(String key) throws Exception {
		// Arrays.copyOf cuts the key bytes to 8 or pads them with zero bytes up to 8, the DES key
		// length.
		byte[] keyBytes = Arrays.copyOf(key.getBytes("UTF-8"), 8);
		encryptCipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		encryptCipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyBytes, "DES"));
	}

	/** 加密 text, as lowercase hex. */
	public String encrypt(String text) throws Exception {
		// PKCS5 padding always gives whole 8-byte blocks: a 5-byte text becomes 8 bytes and an
		// 8-byte text becomes 16.
		return MD5.toHex(encryptCipher.doFinal(text.getBytes("UTF-8")));
	}
}
