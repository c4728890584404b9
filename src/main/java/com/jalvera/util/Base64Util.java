package com.jalvera.util;

import android.util.Base64;

/**
 * Base64 (标准字母表)
 */
public class Base64Util {
	public static byte[] decode(String s) {
		return Base64.decode(s, Base64.DEFAULT);
	}
}
