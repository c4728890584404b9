// Stand-in for xUtils 2 (com.lidroid.xutils) LogUtils, plus the app's ble(String); writes to android.util.Log
// with the calling class and method as the tag.
package com.lidroid.xutils.util;

import android.util.Log;

public class LogUtils {

	private static String tag() {
		StackTraceElement c = new Throwable().getStackTrace()[2];
		String cls = c.getClassName();
		return cls.substring(cls.lastIndexOf('.') + 1) + "." + c.getMethodName() + "(L:" + c.getLineNumber() + ")";
	}

	public static void d(String msg) {
		Log.d(tag(), msg);
	}

	public static void i(String msg) {
		Log.i(tag(), msg);
	}

	public static void w(String msg) {
		Log.w(tag(), msg);
	}

	public static void e(String msg) {
		Log.e(tag(), msg);
	}

	public static void e(String msg, Throwable tr) {
		Log.e(tag(), msg, tr);
	}

	public static void ble(String msg) {
		Log.i("ble " + tag(), msg);
	}
}
