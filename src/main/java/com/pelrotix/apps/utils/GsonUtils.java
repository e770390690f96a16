/*
 * Parses JSON text into an instance of the given class through one static Gson object shared by
 * every caller.
 */
package com.pelrotix.apps.utils;

import com.google.gson.Gson;

/**
 * JSON工具: reads the server's JSON into the beans with one shared Gson. Null or empty text gives
 * null; text that is not valid JSON for the bean throws Gson's JsonSyntaxException.
 */
public class GsonUtils {

	private static final Gson GSON = new Gson();

	public static <T> T fromJson(String json, Class<T> clazz) {
		return GSON.fromJson(json, clazz);
	}
}
