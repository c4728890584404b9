/*
 * Shows short toasts from any thread: a call made on the main thread shows at once, and a call
 * from any other thread is posted to a shared main-looper handler.
 */
package com.jalvera.ui.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Short toasts; a call from another thread is posted to the main thread.
 */
public class ToastUtil {

	/**
	 * Bound to the main looper explicitly, so posted runnables run on the UI thread whichever
	 * thread first loads the class.
	 */
	private static Handler handler = new Handler(Looper.getMainLooper());

	public static void show(final Context context, final String text) {
		if (context == null || text == null) {
			return;
		}
		if (Looper.myLooper() == Looper.getMainLooper()) {
			Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
		} else {
			handler.post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	public static void show(Context context, int resId) {
		if (context != null) {
			// Resolves the string on the calling thread, then takes the same path as the text
			// form.
			show(context, context.getString(resId));
		}
	}
}
