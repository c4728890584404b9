/*
 * Posts status-bar notifications through the system NotificationManager, with a fixed title and a
 * tap action that starts the given intent's screen. The id argument is also the notification id. A
 * new message with the same mt therefore replaces an earlier one that is still showing.
 */
package com.jalvera.ui.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.jalvera.ui.R;
import com.jalvera.ui.core.JalveraApplication;

/**
 * 通知栏处理
 */
public class NotificationUtil {
	static NotificationManager mNotificationManager=(NotificationManager) JalveraApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
	
	public static void showNotification(int id, String content, Intent notificationIntent) {
		String title = "咪智汇";
		// NEW_TASK lets the activity start from a non-activity context. SINGLE_TOP reuses the
		// screen if it is already on top instead of stacking a copy.
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// Uses request code 0 with FLAG_UPDATE_CURRENT. When an earlier pending intent matches
		// this one on everything but extras, such as the same target screen, its extras are
		// replaced by this call's.
		PendingIntent contentItent = PendingIntent.getActivity(JalveraApplication.getInstance(), 0, notificationIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		mNotificationManager = (NotificationManager) JalveraApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification();
		notification.icon = R.drawable.ic_launcher;
		notification.tickerText = title; // 通知栏提示
		notification.when = System.currentTimeMillis();
		// Tapping the notification removes it.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;
		notification.setLatestEventInfo(JalveraApplication.getInstance(), title, content, contentItent);
		mNotificationManager.notify(id, notification); // 显示出通知
	}

	/**
	 * Convenience form whose intent has no target screen set.
	 */
	public static void showNotification(int id, String content) {
		showNotification(id, content, new Intent());
	}
}
