/*
 * Shows a centered message as a TextView inserted above everything else in the given layout. A
 * delayed post on that same layout removes it after three seconds.
 */
package com.jalvera.util;

import android.app.Activity;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 页面顶部的提示条, 3 秒后消失
 */
public class InfoUtil {
	public static void showTip(final LinearLayout host, String msg, Activity ctx) {
		final TextView tip = new TextView(ctx);
		tip.setText(msg);
		tip.setGravity(Gravity.CENTER);
		tip.setPadding(10, 10, 10, 10);
		host.addView(tip, 0);
		host.postDelayed(new Runnable() {
			@Override
			public void run() {
				host.removeView(tip);
			}
		}, 3000);
	}
}
