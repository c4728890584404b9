package com.jalvera.ui.core;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.jalvera.ui.activity.LoginActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * Stack of the live BaseActivity/BaseFragmentActivity screens; the top is the current one.
 */
public class AppManager {

	private static Stack<Activity> activityStack = new Stack<Activity>();
	private static AppManager instance = new AppManager();

	private AppManager() {
	}

	public static AppManager getAppManager() {
		return instance;
	}

	public void addActivity(Activity activity) {
		activityStack.add(activity);
	}

	/**
	 * null when no activity is on the stack.
	 */
	public Activity currentActivity() {
		return activityStack.isEmpty() ? null : activityStack.lastElement();
	}

	/**
	 * Removes the activity from the stack and finishes it unless it is already finishing or
	 * destroyed (onDestroy calls this; a destroyed instance's token may belong to its recreation).
	 */
	public void finishActivity(Activity activity) {
		if (activity != null) {
			activityStack.remove(activity);
			if (!activity.isFinishing() && !(Build.VERSION.SDK_INT >= 17 && activity.isDestroyed())) {
				activity.finish();
			}
		}
	}

	public void finishAllActivity() {
		for (Activity activity : new ArrayList<Activity>(activityStack)) {
			finishActivity(activity);
		}
		activityStack.clear();
	}

	/**
	 * Finishes every activity that is not an instance of keep.
	 */
	public void finishOtherActivity(Class<?> keep) {
		for (Activity activity : new ArrayList<Activity>(activityStack)) {
			if (!keep.isInstance(activity)) {
				finishActivity(activity);
			}
		}
	}

	/**
	 * 退出应用程序
	 */
	public void AppExit(Context context) {
		try {
			finishAllActivity();
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(0);
		} catch (Exception e) {
		}
	}

	/**
	 * Opens the login screen from the current activity, or from the application with NEW_TASK.
	 */
	public void goLogin() {
		Activity current = currentActivity();
		if (current != null) {
			current.startActivity(new Intent(current, LoginActivity.class));
		} else {
			Intent intent = new Intent(JalveraApplication.getInstance(), LoginActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			JalveraApplication.getInstance().startActivity(intent);
		}
	}

	/**
	 * True when this app's process is the foreground one.
	 */
	public boolean isAppOnForeground() {
		Context context = JalveraApplication.getInstance();
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		if (processes == null) {
			return false;
		}
		for (ActivityManager.RunningAppProcessInfo info : processes) {
			if (info.processName.equals(context.getPackageName())
					&& info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				return true;
			}
		}
		return false;
	}

	/**
	 * True when a service of this class is running.
	 */
	public boolean isServiceAlive(Class<?> service) {
		ActivityManager am = (ActivityManager) JalveraApplication.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(Integer.MAX_VALUE);
		if (services == null) {
			return false;
		}
		for (ActivityManager.RunningServiceInfo info : services) {
			if (service.getName().equals(info.service.getClassName())) {
				return true;
			}
		}
		return false;
	}
}
