/*
 * Routes notification messages to foreground handlers by their mt value. Value 20 shows the
 * plan-start dialog, 18 shows the credentials-changed logout dialog, and any other value is
 * ignored. A screen registers the object returned by getEventObj on the event bus so that it
 * receives messages on the main thread.
 */
package com.jalvera.ui.notification;

import android.content.Context;

import com.jalvera.domain.entity.NotifacationMessage;

import java.util.HashMap;
import java.util.Map;

/**
 * 前台的界面如何处理消息
 */
public class ForegroundActivityUtil {

	/**
	 * Shared by all callers and filled once when the class loads. Its keys are message mt values.
	 */
	static Map<Integer, ForegroundActivityMsgHandler> hMap;
	static {
		hMap = new HashMap<Integer, ForegroundActivityMsgHandler>();
		hMap.put(20, new PlanStartUtil());
		hMap.put(18, new UorPChangeHandler());
	}

	public static void doNotificationMsg(Context context, NotifacationMessage msg) {
		// The int mt is boxed for the lookup, so for example mt 19 finds no entry and nothing
		// happens.
		ForegroundActivityMsgHandler handler = hMap.get(msg.getMt());
		if (handler != null) {
			handler.handle(context, msg);
		}
	}

	// 返回的事件订阅对象持有 context
	public static Object getEventObj(final Context context) {
		return new Object() {
			public void onEventMainThread(NotifacationMessage msg) {
				doNotificationMsg(context, msg);
			}
		};
	}
}
