/*
 * Holds the device ID and the OS release, both set once when the class is first loaded. phoneID
 * reuses the stored ID if there is one. Otherwise it takes the system ANDROID_ID, or a random
 * dash-free UUID when that is empty, and stores the result so later runs get the same value.
 */
package com.jalvera.util;

import android.os.Build;
import android.provider.Settings;

import com.jalvera.ui.constants.Constants;
import com.jalvera.ui.core.JalveraApplication;
import com.jalvera.ui.util.PrefUtil;

import java.util.UUID;

/**
 * 系统常量: 设备ID 与系统版本
 */
public class GlobalConstants {
	/** 设备ID, 保存在 PrefUtil 的 DEVEICE_ID 中 */
	public static String SYS_PHONEID = phoneID();
	public static String SYS_OSVERSION = Build.VERSION.RELEASE;

	private static String phoneID() {
		String id = PrefUtil.getDeveiceID();
		if (StringUtils.isEmpty(id)) {
			id = Settings.Secure.getString(JalveraApplication.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID);
			if (StringUtils.isEmpty(id)) {
				id = UUID.randomUUID().toString().replace("-", "");
			}
			PrefUtil.instance().setPref(Constants.DEVEICE_ID, id);
		}
		return id;
	}
}
