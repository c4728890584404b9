/*
 * Reads the extras of an intent that opened a screen. An attached PlanStartEntity is handled at
 * once with the plan-start dialog. Otherwise an attached notification message is reposted on the
 * event bus.
 */
package com.jalvera.ui.notification;

import android.content.Context;
import android.content.Intent;

import com.lidroid.xutils.util.LogUtils;
import com.jalvera.domain.entity.NotifacationMessage;
import com.jalvera.util.eventbus.EventBusUtil;

public class ActivityUtil {

	public static void onCreate(Intent intent, Context context) {
		if (intent != null) {
			PlanStartEntity planStart = intent.getParcelableExtra(PlanStartEntity.class.getName());
			if (planStart != null) {
				LogUtils.i("接收到" + planStart.toString());
				new PlanStartUtil().handle(context, planStart);
			} else {
				// This is checked only when no PlanStartEntity is attached. It is the extra that
				// the mt 18 notification in NotificationReceiver puts on its intent.
				NotifacationMessage msg = intent.getParcelableExtra(NotifacationMessage.class.getName());
				if (msg != null) {
					EventBusUtil.post(msg);
				}
			}
		}
	}
}
