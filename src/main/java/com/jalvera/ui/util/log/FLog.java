/*
 * Passes verbose, info and error messages to the platform log only when the shared level lets that
 * level through.
 */
package com.jalvera.ui.util.log;

import android.util.Log;

/**
 * android.util.Log, gated by level: messages below FLog.level are dropped.
 */
public class FLog {

	/**
	 * Public and mutable, and read on every call, so a change takes effect at once.
	 */
	public static FLogLevel level = FLogLevel.V;

	public static void v(String tag, String msg) {
		if (level.allows(FLogLevel.V)) Log.v(tag, msg);
	}

	public static void i(String tag, String msg) {
		if (level.allows(FLogLevel.I)) Log.i(tag, msg);
	}

	public static void e(String tag, String msg) {
		if (level.allows(FLogLevel.E)) Log.e(tag, msg);
	}
}
