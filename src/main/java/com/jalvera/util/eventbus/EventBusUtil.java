/*
 * Posts non-null events on the default EventBus and records each one in a weak-keyed map. isPosted
 * can then tell whether this process posted an equal object. An entry disappears once nothing else
 * references its event.
 */
package com.jalvera.util.eventbus;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import de.greenrobot.event.EventBus;

/**
 * EventBus 发布, 忽略 null. 记住本进程已发布过的对象, 供 BroadCastUtil 判断广播是否为回声.
 */
public class EventBusUtil {
	private static final Map<Object, Boolean> posted = Collections.synchronizedMap(new WeakHashMap<Object, Boolean>());

	public static void post(Object event) {
		if (event == null) {
			return;
		}
		posted.put(event, Boolean.TRUE);
		EventBus.getDefault().post(event);
	}

	/** 该对象已在本进程的 EventBus 上发布过 */
	public static boolean isPosted(Object event) {
		return posted.containsKey(event);
	}
}
