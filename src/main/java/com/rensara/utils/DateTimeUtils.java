/*
 * Gives Unix times in whole seconds: the current moment, and midnight at the start of today in the
 * device's default time zone.
 */
package com.rensara.utils;

import java.util.Calendar;

/**
 * 时间工具（单位：秒）
 */
public class DateTimeUtils {

	/**
	 * 当前时间戳
	 */
	public static long getCurrentUnixTimestamp() {
		// Integer division truncates, so 1999 ms becomes 1 s.
		return System.currentTimeMillis() / 1000;
	}

	/**
	 * 今天零点的时间戳（本地时区）
	 */
	public static long getCurrentYMDUnixTimestamp() {
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTimeInMillis() / 1000;
	}
}
