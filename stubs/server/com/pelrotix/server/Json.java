// Part of the stub backend (stubs/server): a replacement for the app's own server, which can't be had here.
package com.pelrotix.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * JSON answers: small builders for objects and lists, and the writer (gson).
 */
public class Json {
	/** Constants.signFailed of the app: the answer to a request whose pix_sign does not match. */
	public static final String SIGN_FAILED = "{\"result\":32679}";

	private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

	/** An object from key/value pairs; null values are left out. */
	public static Map<String, Object> obj(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i + 1 < kv.length; i += 2) {
			if (kv[i + 1] != null)
				m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}

	public static List<Object> list() {
		return new ArrayList<Object>();
	}

	public static String write(Object o) {
		return GSON.toJson(o);
	}

	/** {"result":code} */
	public static Map<String, Object> result(Object code) {
		return obj("result", code);
	}
}
