package com.jalvera.ui.util;

import java.util.regex.Pattern;

public class StringUtils {

	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

	/**
	 * True for null, "" and blank text.
	 */
	public static boolean isEmpty(String s) {
		return s == null || s.trim().length() == 0;
	}

	/**
	 * 11-digit mainland mobile number starting with 13..19.
	 */
	public static boolean isMobile(String s) {
		return s != null && MOBILE.matcher(s).matches();
	}

	/**
	 * 13812345678 gives 138****5678; shorter text is returned as it is.
	 */
	public static String getMaskPhone(String phone) {
		if (phone == null || phone.length() < 11) {
			return phone;
		}
		return phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4);
	}
}
