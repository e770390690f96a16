/*
 * Converts server times in seconds to milliseconds and reads them through Calendar and
 * SimpleDateFormat in the default time zone. dayStart and nextDayStart give day boundaries, and
 * the checks for day, month and year and the relative labels are built on them. Each format call
 * creates its own SimpleDateFormat, so nothing mutable is shared between threads.
 */
package com.pelrotix.apps.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.UUID;

/**
 * 时间工具: formats and compares the server's timestamps, which are seconds since the epoch,
 * in the device's time zone.
 */
public class TimeUtil {

	private static final String[] WEEKS = { "星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六" };

	private static String format(String pattern, long seconds) {
		return new SimpleDateFormat(pattern).format(new Date(seconds * 1000));
	}

	private static Calendar calendar(long seconds) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(seconds * 1000);
		return c;
	}

	/** Seconds of 00:00 on the day of the given time. */
	private static long dayStart(long seconds) {
		Calendar c = calendar(seconds);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		// Dividing by 1000 goes back to seconds; the milliseconds were zeroed, so nothing is lost.
		return c.getTimeInMillis() / 1000;
	}

	/** Seconds of 00:00 on the day after the given time. */
	private static long nextDayStart(long seconds) {
		Calendar c = calendar(dayStart(seconds));
		// A calendar day is added rather than 86400 seconds, so a day that is 23 or 25 hours long
		// still ends at the next midnight.
		c.add(Calendar.DAY_OF_MONTH, 1);
		return c.getTimeInMillis() / 1000;
	}

	/** 一个新的唯一标识, used as the uuid of a photo, group or message. */
	public static String getUUID() {
		return UUID.randomUUID().toString();
	}

	/** 当前时间(毫秒), used to name new files. */
	public static long getdatetime() {
		return System.currentTimeMillis();
	}

	/** 今天24点(即明天0点)的秒数, sent as "todaytime". */
	public static long getTimesnight() {
		return nextDayStart(System.currentTimeMillis() / 1000);
	}

	/** 给定时间的下一天0点的秒数. */
	public static long getNextDate(long time) {
		return nextDayStart(time);
	}

	/**
	 * 相对时间: "刚刚", "x分钟前", "x小时前" today, "昨天 HH:mm", "M月d日 HH:mm" this year, else
	 * "yyyy年M月d日". A time of 0 or less has no date and gives null.
	 */
	public static String converTime(long time) {
		if (time <= 0) {
			return null;
		}
		long now = System.currentTimeMillis() / 1000;
		long diff = now - time;
		// A time in the future makes diff negative, so it also gives "刚刚".
		if (diff < 60) {
			return "刚刚";
		}
		if (diff < 3600) {
			return diff / 60 + "分钟前";
		}
		// Only reached from 3600 seconds on; at 15:00, a time of 11:30 the same day gives 12600 /
		// 3600 = "3小时前".
		if (checkSameDay(now, time)) {
			return diff / 3600 + "小时前";
		}
		// Anything from the start of yesterday counts: at 00:30, a time of 23:00 the evening
		// before is 5400 s old and not the same day, so it gives "昨天 23:00".
		if (time >= dayStart(now) - 24 * 3600) {
			return "昨天 " + getHHmm(time);
		}
		if (checkSameYear(now, time)) {
			return format("M月d日 HH:mm", time);
		}
		return format("yyyy年M月d日", time);
	}

	/**
	 * 附近好友的时间: "刚刚", "x分钟前", "x小时前", "x天前" within 30 days, then "M月d日" this
	 * year, else "yyyy年M月d日". A time of 0 or less gives "".
	 */
	public static String NearFriendPageConverTime(long time) {
		if (time <= 0) {
			return "";
		}
		long now = System.currentTimeMillis() / 1000;
		long diff = now - time;
		if (diff < 60) {
			return "刚刚";
		}
		if (diff < 3600) {
			return diff / 60 + "分钟前";
		}
		if (diff < 24 * 3600) {
			return diff / 3600 + "小时前";
		}
		// Days here are whole 24-hour spans of elapsed time, not calendar days: 49 hours gives
		// "2天前".
		if (diff < 30 * 24 * 3600) {
			return diff / (24 * 3600) + "天前";
		}
		if (checkSameYear(now, time)) {
			return format("M月d日", time);
		}
		return format("yyyy年M月d日", time);
	}

	/** 是否同一天. */
	public static boolean checkSameDay(long time1, long time2) {
		return dayStart(time1) == dayStart(time2);
	}

	/** 是否同一年同一月. */
	public static boolean checkSameMonth(long time1, long time2) {
		Calendar c1 = calendar(time1);
		Calendar c2 = calendar(time2);
		return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)
				&& c1.get(Calendar.MONTH) == c2.get(Calendar.MONTH);
	}

	/** 是否同一年. */
	public static boolean checkSameYear(long time1, long time2) {
		return calendar(time1).get(Calendar.YEAR) == calendar(time2).get(Calendar.YEAR);
	}

	/** 两个时间相隔的天数, counted between calendar days whatever the order: today and yesterday give 1. */
	public static long getSubDays(long time1, long time2) {
		// Both times are moved to their midnights first, so 23:59 and 00:01 of the next day give 1
		// even though they are minutes apart.
		long d1 = dayStart(time1);
		long d2 = dayStart(time2);
		// Rounded, since a day with a daylight-saving change is not 24 hours long.
		return Math.round(Math.abs(d1 - d2) / 86400.0);
	}

	/** 年, e.g. "2013". */
	public static String getYearByTime(long time) {
		return String.valueOf(calendar(time).get(Calendar.YEAR));
	}

	/** 月, without a leading zero, e.g. "5". */
	public static String getMonthTime(long time) {
		return String.valueOf(calendar(time).get(Calendar.MONTH) + 1);
	}

	/** 日, two digits, e.g. "05". */
	public static String getDayTime(long time) {
		return format("dd", time);
	}

	/** 星期, e.g. "星期一". */
	public static String getWeekTime(long time) {
		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 indexes WEEKS
		// from "星期日".
		return WEEKS[calendar(time).get(Calendar.DAY_OF_WEEK) - 1];
	}

	/** 日期 yyyy.MM.dd. */
	public static String getDateTime(long time) {
		return format("yyyy.MM.dd", time);
	}

	/** 分组日期 yyyy-MM-dd, one key per day. */
	public static String getGroupTime(long time) {
		return format("yyyy-MM-dd", time);
	}

	/** 时:分. */
	public static String getHHmm(long time) {
		return format("HH:mm", time);
	}

	/** 年-月-日 时:分. */
	public static String getYMDHM(long time) {
		return format("yyyy-MM-dd HH:mm", time);
	}

	/** 年-月-日 时:分:秒. */
	public static String getStandardTime(long time) {
		return format("yyyy-MM-dd HH:mm:ss", time);
	}

	/** 年-月-日 时:分:秒 from seconds given as text; text that is not a number is returned as it is. */
	public static String formattertime(String time) {
		try {
			// A null time throws inside the try, so it comes back as null.
			return getStandardTime(Long.parseLong(time.trim()));
		} catch (Exception e) {
			return time;
		}
	}
}
