/*
 * Static checks and edits on strings. The account checks trim the input and match compiled
 * patterns; the url helpers cut or insert at the last '/'. The remaining helpers remove
 * duplicates, whitespace or leading zeros, and return "" for null.
 */
package com.pelrotix.apps.utils;

import java.util.LinkedHashSet;
import java.util.regex.Pattern;

/**
 * 字符串工具: input checks for accounts, and the small string edits the lists and the image
 * file names need.
 */
public class StringUtil {

	private static final Pattern EMAIL = Pattern
			.compile("^[\\w.+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");
	/** 手机号: 11 digits starting with 1, optionally after +86 or 86. */
	private static final Pattern PHONE = Pattern.compile("^(\\+?86)?1\\d{10}$");

	/** 是否为空: null, or nothing but spaces. */
	public static boolean checkNull(String str) {
		return str == null || str.trim().length() == 0;
	}

	/** 邮箱格式是否正确. */
	public static boolean checkEmail(String email) {
		return email != null && EMAIL.matcher(email.trim()).matches();
	}

	/** 手机号格式是否正确. */
	public static boolean checkPhone(String phone) {
		return phone != null && PHONE.matcher(phone.trim()).matches();
	}

	/** 是否全为数字 (and not empty). */
	public static boolean checkNum(String str) {
		// No trim here, so " 12" is false.
		return str != null && str.matches("\\d+");
	}

	/** 是否为整数, an optional minus sign and digits, as a timestamp stored as text is. */
	public static boolean checkIsNum(String str) {
		return str != null && str.matches("-?\\d+");
	}

	/**
	 * Inserts type right after the last '/', as a prefix of the file name: "a/b/c.jpg" with "ih"
	 * gives "a/b/ihc.jpg". A null or empty url gives "".
	 */
	public static String insertTypeInToIconUrl(String url, String type) {
		if (url == null || url.length() == 0) {
			return "";
		}
		StringBuffer buf = new StringBuffer(url);
		// With no '/', lastIndexOf gives -1 and the insert lands at 0, so "c.jpg" becomes
		// "ihc.jpg".
		buf.insert(url.lastIndexOf("/") + 1, type);
		return buf.toString();
	}

	/** The file name of a url or path: what follows the last '/'. Null gives "". */
	public static String delAllUrlForGetName(String url) {
		if (url == null) {
			return "";
		}
		// With no '/' the whole string comes back; a trailing '/' gives "".
		return url.substring(url.lastIndexOf("/") + 1);
	}

	/**
	 * 地点去重: the space-separated places, each kept once in first-seen order, joined by one
	 * space. "A B A C" gives "A B C"; null gives "".
	 */
	public static String repeatPlace(String places) {
		if (places == null) {
			return "";
		}
		LinkedHashSet<String> set = new LinkedHashSet<String>();
		// Trimming first keeps a leading space from producing an empty first token; an empty input
		// still gives one empty token, which the length check drops.
		for (String place : places.trim().split("\\s+")) {
			if (place.length() > 0) {
				set.add(place);
			}
		}
		StringBuilder sb = new StringBuilder();
		for (String place : set) {
			if (sb.length() > 0) {
				sb.append(" ");
			}
			sb.append(place);
		}
		return sb.toString();
	}

	/** 去掉左边的空白. Null gives "". */
	public static String trimLeft(String str) {
		if (str == null) {
			return "";
		}
		int i = 0;
		while (i < str.length() && Character.isWhitespace(str.charAt(i))) {
			i++;
		}
		return str.substring(i);
	}

	/** 去掉右边的空白. Null gives "". */
	public static String trimRight(String str) {
		if (str == null) {
			return "";
		}
		int i = str.length();
		while (i > 0 && Character.isWhitespace(str.charAt(i - 1))) {
			i--;
		}
		return str.substring(0, i);
	}

	/** 去掉左边的0: "05" gives "5"; "0" stays "0". */
	public static String reMoveLeft(String str) {
		if (str == null) {
			return "";
		}
		int i = 0;
		// Stopping one short of the end keeps the last character, so "000" gives "0" and "" stays
		// "".
		while (i < str.length() - 1 && str.charAt(i) == '0') {
			i++;
		}
		return str.substring(i);
	}
}
