/*
 * Posts and updates one notification under notifyId whose content is a RemoteViews layout.
 * showCustomizeNotification builds it and must run before the change methods, which otherwise find
 * contentView and notification null. Each change edits the same RemoteViews and reposts under the
 * same id, so the shown notification updates in place.
 */
package com.jalvera.ui.downloader;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.widget.RemoteViews;

import com.jalvera.ui.R;

/**
 * Download progress notification drawn from a custom layout (download_notification: notify_progress
 * shows the percentage, notify_text the status).
 */
public class MyNotification {

	public Notification notification;
	private Context context;
	private PendingIntent contentIntent;
	private int notifyId;
	private NotificationManager manager;
	private RemoteViews contentView;

	public MyNotification(Context context, PendingIntent contentIntent, int notifyId) {
		this.context = context;
		this.contentIntent = contentIntent;
		this.notifyId = notifyId;
		this.manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@SuppressWarnings("deprecation")
	public void showCustomizeNotification(int icon, String tickerText, int layoutId) {
		contentView = new RemoteViews(context.getPackageName(), layoutId);
		notification = new Notification.Builder(context).setSmallIcon(icon).setTicker(tickerText).setContent(contentView)
				.setContentIntent(contentIntent).setAutoCancel(true).build();
		changeProgressStatus(0);
	}

	public void changeProgressStatus(int percent) {
		// The bar's maximum is 100, so percent is expected in 0 to 100; 37 fills 37% of the bar
		// and the text reads 正在下载：37%.
		contentView.setProgressBar(R.id.notify_progress, 100, percent, false);
		contentView.setTextViewText(R.id.notify_text, "正在下载：" + percent + "%");
		manager.notify(notifyId, notification);
	}

	public void changeNotificationText(String text) {
		contentView.setTextViewText(R.id.notify_text, text);
		manager.notify(notifyId, notification);
	}

	public void changeContentIntent(PendingIntent intent) {
		this.contentIntent = intent;
		// The built notification keeps the intent it was built with, so its public field is
		// replaced directly before reposting.
		notification.contentIntent = intent;
		manager.notify(notifyId, notification);
	}

	public void removeNotification() {
		manager.cancel(notifyId);
	}
}
