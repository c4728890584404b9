/*
 * Reports whether a connected active network exists, and lets one thread block on a shared monitor
 * until another thread calls notifyNetChange or a minute passes.
 */
package com.jalvera.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.jalvera.ui.core.JalveraApplication;

/**
 * 网络状态(TCP 连接线程使用)
 */
public class NetworkUtil {
	private static final Object lock = new Object();

	public static boolean isNetworkAvailable() {
		ConnectivityManager cm = (ConnectivityManager) JalveraApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** 阻塞到网络变化通知, 最多一分钟 */
	public static void waiteForNet() throws InterruptedException {
		synchronized (lock) {
			// wait releases the monitor while waiting and returns on notify, on the 60000 ms
			// timeout, or on a spurious wakeup, so returning does not by itself mean the network
			// changed.
			lock.wait(60 * 1000);
		}
	}

	public static void notifyNetChange() {
		synchronized (lock) {
			lock.notifyAll();
		}
	}
}
