/*
 * Exercises shared utilities directly: request signing against the server run by AppHost, DES
 * output checked against the JDK's own DES cipher, relative time texts, and the names of image
 * cache files. Only the signing test needs a server; it makes its own AppHost instead of using a
 * rule and stops it in a finally block. It also sets the static Global.u_token and resets it
 * there, so no test inherits a token.
 */
package com.pelrotix.apps.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonParser;
import com.pelrotix.apps.AppHost;
import com.pelrotix.apps.base.Constants;
import com.pelrotix.apps.base.Global;
import com.pelrotix.apps.utils.LruCacheUtils.ImageCache;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules of the shared utilities that every job's requests and screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class UtilRulesTest {

	@Test
	public void serverChecksTheRequestSignature() throws Exception {
		// Created by hand, so only this test has a server; host.stop in the finally block must run
		// even when an assertion fails.
		AppHost host = new AppHost();
		try {
			List<NameValuePair> none = new ArrayList<NameValuePair>();
			// A request without parameters still carries pix_sign: the version reply holds
			// versionCode, while inserting a 0 after pix_sign= changes the signature and the
			// server answers Constants.signFailed.
			String url = HttpFormUtil.getRequestGETUrl("version", none);
			assertTrue(HttpFormUtil.getRequestResult(url).contains("versionCode"));
			assertEquals(Constants.signFailed, HttpFormUtil.getRequestResult(url.replace("pix_sign=", "pix_sign=0")));

			String reg = AppHost.registerByEmail("sig@example.com", "pw1234", "Sig");
			String userid = JsonParser.parseString(reg).getAsJsonObject().get("id").getAsString();
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("userid", userid));
			// Requests for newmymainpage are built with the token from registration in
			// Global.u_token; with it the server accepts them, but a userid changed after signing,
			// or a request built with a stale token, is refused with signFailed.
			Global.u_token = JsonParser.parseString(reg).getAsJsonObject().get("u_token").getAsString();
			String signed = HttpFormUtil.getRequestGETUrl("newmymainpage", params);
			assertNotEquals(Constants.signFailed, HttpFormUtil.getRequestResult(signed));
			assertEquals(Constants.signFailed, HttpFormUtil.getRequestResult(
					signed.replace("userid=" + userid, "userid=" + userid + "0")));
			Global.u_token = "stale";
			assertEquals(Constants.signFailed,
					HttpFormUtil.getRequestResult(HttpFormUtil.getRequestGETUrl("newmymainpage", params)));
		} finally {
			Global.u_token = null;
			host.stop();
		}
	}

	@Test
	public void desTextDecryptsWithTheFirstEightKeyBytes() throws Exception {
		String text = "{\"link_man_num\":{\"张三\":[\"13800000000\"]}}";
		// DESPlus, given the longer key string, must match a JDK DES/ECB/PKCS5Padding cipher keyed
		// with only the first eight UTF-8 bytes of that string; encrypt returns hex.
		String hex = new DESPlus("YOUR_DES_KEY_HERE").encrypt(text);
		// Two hex digits make one byte, so 32 hex characters give 16 bytes; for example 3f becomes
		// 63.
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++)
			bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		Cipher c = Cipher.getInstance("DES/ECB/PKCS5Padding");
		c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Arrays.copyOf("YOUR_DES".getBytes("UTF-8"), 8), "DES"));
		assertEquals(text, new String(c.doFinal(bytes), "UTF-8"));
	}

	@Test
	public void relativeTimes() {
		// converTime takes seconds since the epoch, not milliseconds: 30 s ago reads as 刚刚 and 300
		// s ago as 5分钟前.
		long now = System.currentTimeMillis() / 1000;
		assertEquals("刚刚", TimeUtil.converTime(now - 30));
		assertEquals("5分钟前", TimeUtil.converTime(now - 300));
		// A time on the previous calendar day reads as 昨天 followed by its clock time, here 12:00;
		// a time of 0 gives null instead of text.
		Calendar yesterdayNoon = Calendar.getInstance();
		yesterdayNoon.add(Calendar.DAY_OF_MONTH, -1);
		yesterdayNoon.set(Calendar.HOUR_OF_DAY, 12);
		yesterdayNoon.set(Calendar.MINUTE, 0);
		assertEquals("昨天 12:00", TimeUtil.converTime(yesterdayNoon.getTimeInMillis() / 1000));
		assertEquals(null, TimeUtil.converTime(0));
	}

	@Test
	public void imageCacheKeysByTheWholeUrl() {
		// Both URLs end in p.jpg, so different cache files for them show that the key is taken
		// from the whole URL; the same URL must always map to the same file.
		ImageCache cache = new ImageCache(new ImageCache.ImageCacheParams(AppHost.app(), "thumbs"));
		String a = "http://127.0.0.1/server/files/1/p.jpg";
		assertEquals(cache.getDiskCacheFile(a), cache.getDiskCacheFile(a));
		assertNotEquals(cache.getDiskCacheFile(a),
				cache.getDiskCacheFile("http://127.0.0.1/server/files/2/p.jpg"));
	}
}
