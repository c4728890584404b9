/*
 * Receives broadcast push payloads and pulls notification messages out of their TLV entries. Each
 * message goes to a handler chosen by its mt value, with JustNotificate as the fallback. After the
 * handler runs, every message is also posted on the event bus, so a screen in front gets it
 * through ForegroundActivityUtil. The handlers here mostly cover the app being in the background.
 * Handlers are created per receiver instance in the constructor.
 */
package com.jalvera.ui.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lidroid.xutils.util.LogUtils;
import com.jalvera.domain.entity.NotifacationMessage;
import com.jalvera.domain.entity.TLV;
import com.jalvera.domain.entity.TLVBody;
import com.jalvera.ui.activity.IndexActivity;
import com.jalvera.ui.activity.LoginActivity;
import com.jalvera.ui.activity.PlanStartActivity;
import com.jalvera.ui.activity.SplashActivity;
import com.jalvera.ui.core.AppManager;
import com.jalvera.ui.core.JalveraApplication;
import com.jalvera.util.GlobalConfig;
import com.jalvera.util.eventbus.EventBusUtil;
import com.jalvera.util.json.JSONUtil;

import java.util.HashMap;
import java.util.Map;

public class NotificationReceiver extends BroadcastReceiver {
	/**
	 * Keyed by mt and filled only in the constructor, with the keys 18, 19 and 20.
	 */
	Map<Integer, MshHandler> handlers = new HashMap<Integer, MshHandler>();
	MshHandler empty = new JustNotificate();
	int index = 0;// test

	public NotificationReceiver() {
		// 启停车 不在前台时放到通知栏
		handlers.put(20, new MshHandler() {

			@Override
			public void handle(NotifacationMessage msg) {
				boolean isAppOnForeground = AppManager.getAppManager().isAppOnForeground();
				// In the foreground, the event bus post in handleMsg lets the screen show the
				// plan-start dialog instead, so no notification is added here.
				if (!isAppOnForeground) {
					pushNotification(msg);
				}
			}

			private void pushNotification(NotifacationMessage msg) {
				Intent notificationIntent = new Intent();
				// IndexActivity or LoginActivity receives this entity. ActivityUtil.onCreate reads
				// it under the same key and runs PlanStartUtil with it.
				notificationIntent.putExtra(PlanStartEntity.class.getName(), msg.getPlanStartEntity());
				if (GlobalConfig.isLogin()) { // 已登录
					notificationIntent.setClass(JalveraApplication.getInstance(), IndexActivity.class);
				} else {
					notificationIntent.setClass(JalveraApplication.getInstance(), LoginActivity.class);
				}
				NotificationUtil.showNotification(msg.getMt(), msg.getM(), notificationIntent);
			}

		});
		// Type 19 always notifies, whether the app is in front or not. The tap opens the
		// plan-start screen when the user is logged in.
		handlers.put(19, new MshHandler() {

			@Override
			public void handle(NotifacationMessage msg) {
				Intent notificationIntent = new Intent();
				if (GlobalConfig.isLogin()) { // 已登录
					notificationIntent.setClass(JalveraApplication.getInstance(), PlanStartActivity.class);
				} else {
					notificationIntent.setClass(JalveraApplication.getInstance(), LoginActivity.class);
				}
				NotificationUtil.showNotification(msg.getMt(), msg.getM(), notificationIntent);
			}
		});
		// 修改用户名密码通知
		handlers.put(18, new MshHandler() {

			@Override
			public void handle(NotifacationMessage msg) {
				boolean isAppOnForeground = AppManager.getAppManager().isAppOnForeground(); // 是否在前台
				// When the app is in front, the event bus delivers the message to
				// UorPChangeHandler through ForegroundActivityUtil, so nothing is shown here.
				if (!isAppOnForeground) {
					Intent notificationIntent = new Intent();
					notificationIntent.putExtra(NotifacationMessage.class.getName(), msg);
					// Reopens the current screen with the message attached, so ActivityUtil can
					// repost it on the event bus; the splash screen when none is tracked.
					notificationIntent.setClass(JalveraApplication.getInstance(), (AppManager.getAppManager().currentActivity() == null)
							? SplashActivity.class : AppManager.getAppManager().currentActivity().getClass());
					NotificationUtil.showNotification(msg.getMt(), msg.getM(), notificationIntent);
				}
			}
		});
	}

	/**
	 * Never returns null. An unknown mt, for example 5, falls back to the single shared
	 * JustNotificate instance.
	 */
	MshHandler getMshHandler(int tag) {
		MshHandler handler = handlers.get(tag);
		if (handler == null) {
			handler = empty;
		}
		return handler;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		LogUtils.i(intent.getAction());
		// Assumes the intent has extras. The payload is a TLVBody stored under its simple class
		// name.
		TLVBody tlvBody = (TLVBody) intent.getExtras().get(TLVBody.class.getSimpleName());
		if (tlvBody != null) {
			if (tlvBody.getListTLVS() != null) {
				for (TLV tlv : tlvBody.getListTLVS()) {
					// Only entries tagged 28689 carry a JSON notification message, and other tags
					// are skipped. When several entries match, each one is handled in list order.
					if (28689 == tlv.getTag()) {
						handleMsg(JSONUtil.fromJson(tlv.getValue(), NotifacationMessage.class));
					}
				}
			}
		}
	}

	// 测试
	public NotifacationMessage get() {
		NotifacationMessage msg = new NotifacationMessage();
		msg.setM("测试" + index++);
		return msg;
	}

	private void handleMsg(NotifacationMessage msg) {
		LogUtils.i("推送消息:" + msg);
		getMshHandler(msg.getMt()).handle(msg);
		// Posted after the handler on every path, so a foreground screen sees the message even
		// when the handler above showed nothing.
		EventBusUtil.post(msg);
	}
}
