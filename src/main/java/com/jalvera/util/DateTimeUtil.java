package com.jalvera.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期时间工具, 统一格式 yyyy-MM-dd HH:mm:ss
 */
public class DateTimeUtil {

	public static String getTime(long ms) {
		return StringUtils.toString(new Date(ms));
	}

	/** 解析失败返回 0 */
	public static long getTime(String s) {
		Date d = parse(s);
		return d == null ? 0 : d.getTime();
	}

	/** 解析失败返回 null */
	public static Date parse(String s) {
		if (s == null) {
			return null;
		}
		return StringUtils.toDate(s);
	}

	public static String parseDateTime(Date d) {
		return StringUtils.toString(d);
	}

	/** 今天显示 HH:mm, 今年显示 MM-dd HH:mm, 其余 yyyy-MM-dd HH:mm */
	public static String getShowTime(String s) {
		Date d = parse(s);
		if (d == null) {
			return s;
		}
		Calendar now = Calendar.getInstance();
		Calendar c = Calendar.getInstance();
		c.setTime(d);
		String pattern = "yyyy-MM-dd HH:mm";
		if (c.get(Calendar.YEAR) == now.get(Calendar.YEAR)) {
			pattern = c.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR) ? "HH:mm" : "MM-dd HH:mm";
		}
		return new SimpleDateFormat(pattern).format(d);
	}
}
