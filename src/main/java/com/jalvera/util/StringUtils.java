/*
 * String helpers: null-or-empty checks, one fixed date-time format in both directions, number
 * rounding, joining, and masking phone and ID numbers for display.
 */
package com.jalvera.util;

import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 字符串工具
 */
public class StringUtils {
	static final String DATE_TIME = "yyyy-MM-dd HH:mm:ss";

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	/** yyyy-MM-dd HH:mm:ss, null 返回 null */
	public static String toString(Date d) {
		// A new SimpleDateFormat is built on every call because that class keeps parse state and
		// cannot be shared across threads.
		return d == null ? null : new SimpleDateFormat(DATE_TIME).format(d);
	}

	/** 解析 yyyy-MM-dd HH:mm:ss, 失败返回 null */
	public static Date toDate(String s) {
		try {
			return new SimpleDateFormat(DATE_TIME).parse(s);
		} catch (ParseException e) {
			return null;
		}
	}

	public static String toFractionDigits(double d, int digits) {
		// Locale.US fixes '.' as the decimal point and ',' for grouping. For example, 1234.5678
		// with 2 digits gives "1,234.57", and 3.0 gives "3".
		NumberFormat nf = NumberFormat.getNumberInstance(Locale.US);
		nf.setMaximumFractionDigits(digits);
		return nf.format(d);
	}

	public static String join(String[] s) {
		StringBuilder sb = new StringBuilder();
		// Concatenates with no separator, so a null element appends the text "null".
		for (String t : s) {
			sb.append(t);
		}
		return sb.toString();
	}

	public static String join(List<String> list, String sep) {
		if (list == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.size(); i++) {
			if (i > 0) {
				sb.append(sep);
			}
			sb.append(list.get(i));
		}
		return sb.toString();
	}

	/** 13812345678 -> 138****5678 */
	public static String getMaskPhone(String phone) {
		if (phone == null || phone.length() < 7) {
			return phone;
		}
		// Keeps the first 3 and last 4 characters. A 7-character input comes back at length 11,
		// because the four stars are added rather than substituted.
		return phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4);
	}

	/** 身份证号只显示前4位和后4位 */
	public static String getMaskID(String id) {
		if (id == null || id.length() <= 8) {
			return id;
		}
		StringBuilder sb = new StringBuilder(id.substring(0, 4));
		// The star count is the length minus 8, so the mask keeps the original length. For
		// example, an 18-character ID gives 4 characters, 10 stars, then 4 characters.
		for (int i = 8; i < id.length(); i++) {
			sb.append('*');
		}
		return sb.append(id.substring(id.length() - 4)).toString();
	}
}
