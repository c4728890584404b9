package com.jalvera.ui.core;

import android.content.Context;

/**
 * Same toast as com.jalvera.ui.util.ToastUtil, for the callers that import this package's one.
 */
public class ToastUtil {

	public static void show(Context context, String text) {
		com.jalvera.ui.util.ToastUtil.show(context, text);
	}
}
