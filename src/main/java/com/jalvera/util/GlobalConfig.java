package com.jalvera.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.jalvera.domain.event.LoginEvent;
import com.jalvera.ui.constants.Constants;
import com.jalvera.ui.core.JalveraApplication;
import com.jalvera.ui.util.PrefUtil;
import com.jalvera.util.code.RSAUtil;
import com.jalvera.util.http.HTTPUtil;

/**
 * 全局配置: 服务器地址(由 SettingIpActivity 经 setHost 保存)与登录状态. 保存在 SharedPreferences
 * "GlobalConfig" 中, 每次读取都重新加载, 以便 TCPService 所在进程看到界面进程的修改.
 */
public class GlobalConfig {
	static final String PREF = "GlobalConfig";
	static final String KEY_HOST_HTTP = "HOST_HTTP";
	static final String KEY_HOST_TCP = "HOST_TCP";
	static final String KEY_CONTROL_HTTP = "CONTROL_HTTP";
	static final String KEY_LOGIN = "isLogin";
	/** 输入密码后免密执行指令的时长 */
	static final long SERC_TIME = 5 * 60 * 1000;

	/** 平台地址, 末尾无 '/' */
	public static String HOST_HTTP = "http://203.0.113.5";
	/** TCP 寻址服务器 */
	public static String HOST_TCP = "203.0.113.5";
	public static int PORT_TCP = 2301;
	/** 手机控车地址(完整 URL) */
	public static String CONTROL_HTTP = "http://203.0.113.246:2302/phone/control";
	/** true 时隐藏服务器设置入口 */
	public static boolean isRelease = false;
	public static int currentVehicleID = 0;

	static {
		if (JalveraApplication.getInstance() != null) {
			SharedPreferences p = pref();
			HOST_HTTP = p.getString(KEY_HOST_HTTP, HOST_HTTP);
			HOST_TCP = p.getString(KEY_HOST_TCP, HOST_TCP);
			CONTROL_HTTP = p.getString(KEY_CONTROL_HTTP, CONTROL_HTTP);
		}
	}

	@SuppressWarnings("deprecation")
	public static SharedPreferences pref() {
		return JalveraApplication.getInstance().getSharedPreferences(PREF, Context.MODE_MULTI_PROCESS);
	}

	/** 参数顺序: 平台地址, TCP 地址, 控车地址 */
	public static void setHost(String http, String tcp, String controlHttp) {
		HOST_HTTP = http;
		HOST_TCP = tcp;
		CONTROL_HTTP = controlHttp;
		pref().edit().putString(KEY_HOST_HTTP, http).putString(KEY_HOST_TCP, tcp).putString(KEY_CONTROL_HTTP, controlHttp).commit();
	}

	public static boolean isLogin() {
		return pref().getBoolean(KEY_LOGIN, false);
	}

	/** 体验账号登录 */
	public static boolean isExperienceLogin() {
		String u = CustomerAppData.instance.getUserName();
		return isLogin() && Constants.ExperienceAccount.equals(u);
	}

	public static void login(LoginEvent e) {
		CustomerAppData d = CustomerAppData.instance;
		d.setCustomerID(e.getCustomerID());
		d.setUserName(e.getUserName());
		d.setPassword(e.getPassWord());
		d.setInput1(RSAUtil.encode(e.getUserName()));
		d.setInput2(RSAUtil.encode(e.getPassWord()));
		d.setLoginTime(System.currentTimeMillis());
		d.setExhibitionModeTime(e.getExhibitionTime());
		d.setExhibitionMode(e.isExhibitionMode());
		pref().edit().putBoolean(KEY_LOGIN, true).commit();
	}

	/** 重新读取登录信息(可在 TCPService 进程调用) */
	public static boolean loginFomrService() {
		CustomerAppData.loadFromPref();
		return isLogin();
	}

	/** 注销: 会话 cookie 留给仍在发送的注销请求, 下次登录前清除 */
	public static void clear() {
		pref().edit().putBoolean(KEY_LOGIN, false).commit();
		CustomerAppData.clear();
		currentVehicleID = 0;
	}

	public static void clearCookie() {
		HTTPUtil.clearCookie();
	}

	/** 距离登录或上次输入正确密码在免密时长内 */
	public static boolean isInSercTime() {
		return System.currentTimeMillis() - PrefUtil.instance().getLongPref("InSercTime") < SERC_TIME;
	}

	public static String getVehicleDetailPageURL(int vehicleID) {
		return HOST_HTTP + "/basic/car/detailPage?vehicleID=" + vehicleID;
	}

	public static String getExtendURL(int customerID) {
		return HOST_HTTP + "/basic/customer/extend?customerID=" + customerID;
	}
}
