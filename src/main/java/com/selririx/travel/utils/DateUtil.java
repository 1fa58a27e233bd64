/*
 * Turns server times in seconds into text, making a new SimpleDateFormat on each call because
 * instances are not thread-safe.
 */
package com.selririx.travel.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 类名：DateUtil
 * 功能：时间格式化。服务端时间均为秒。
 */
public class DateUtil {

	public static final String DEFAULT_PATTERN = "yyyy-MM-dd HH:mm:ss";

	/**
	 * 秒数按格式转为字符串
	 */
	public static String getDateToString(long time, String pattern) {
		// Multiplying seconds by 1000 gives the millis that Date expects, formatted in the default
		// time zone.
		return new SimpleDateFormat(pattern).format(new Date(time * 1000L));
	}

	public static String date2Str(Date date) {
		return new SimpleDateFormat(DEFAULT_PATTERN).format(date);
	}

	public static String date2Str(Calendar calendar) {
		return date2Str(calendar, DEFAULT_PATTERN);
	}

	public static String date2Str(Calendar calendar, String pattern) {
		return new SimpleDateFormat(pattern).format(calendar.getTime());
	}

	/**
	 * 秒数转为"刚刚"、"N分钟前"、"N小时前"、"N天前"，更早的显示日期
	 */
	public static String getStandardDate(String timeStr) {
		// Buckets the age by whole seconds: 59 gives "刚刚", 7200 gives "2小时前", and 30 days or more
		// falls through to the date. A future time makes diff negative and lands in the first
		// branch, and non-numeric input throws NumberFormatException.
		long time = Long.parseLong(timeStr);
		long diff = System.currentTimeMillis() / 1000L - time;
		if (diff < 60) {
			return "刚刚";
		} else if (diff < 60 * 60) {
			return diff / 60 + "分钟前";
		} else if (diff < 24 * 60 * 60) {
			return diff / (60 * 60) + "小时前";
		} else if (diff < 30 * 24 * 60 * 60) {
			return diff / (24 * 60 * 60) + "天前";
		}
		return getDateToString(time, "yyyy-MM-dd");
	}
}
