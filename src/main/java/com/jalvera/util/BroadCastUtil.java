package com.jalvera.util;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.os.Process;

import com.jalvera.ui.core.JalveraApplication;
import com.jalvera.util.eventbus.EventBusUtil;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * 进程间消息: action 为类名, extra 键为简单类名. 事件已在本进程 EventBus 上发布过时带上本进程 pid,
 * 接收方在同一进程(如 Robolectric 单进程运行)时据此不再重复发布. 同一对象只广播一次.
 */
public class BroadCastUtil {
	static final String EXTRA_PID = "BroadCastUtil.pid";
	private static final Map<Object, Boolean> sent = Collections.synchronizedMap(new WeakHashMap<Object, Boolean>());

	public static void sendBroadcast(Parcelable p) {
		if (sent.put(p, Boolean.TRUE) != null) {
			return;
		}
		Context c = JalveraApplication.getInstance();
		Intent intent = new Intent(p.getClass().getName());
		intent.setPackage(c.getPackageName());
		intent.putExtra(p.getClass().getSimpleName(), p);
		if (EventBusUtil.isPosted(p)) {
			intent.putExtra(EXTRA_PID, Process.myPid());
		}
		c.sendBroadcast(intent);
	}

	/** 广播来自本进程, 且其事件已在本进程 EventBus 上发布过 */
	public static boolean isEcho(Intent intent) {
		return intent.getIntExtra(EXTRA_PID, -1) == Process.myPid();
	}
}
