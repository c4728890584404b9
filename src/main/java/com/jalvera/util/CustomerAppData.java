package com.jalvera.util;

import android.content.SharedPreferences;

/**
 * 当前登录客户的数据, 保存在 SharedPreferences "GlobalConfig" 的 app.* 键中.
 * 用户名和密码为明文(TCPService 另存加密后的 UserName/PassWord).
 */
public class CustomerAppData {
	public static CustomerAppData instance = new CustomerAppData();

	static {
		loadFromPref();
	}

	private int customerID;
	private String userName;
	private String password;
	private String input1;
	private String input2;
	private boolean exhibitionMode;
	private int exhibitionModeTime;
	private long loginTime;

	public static void loadFromPref() {
		SharedPreferences p = GlobalConfig.pref();
		CustomerAppData d = instance;
		d.customerID = p.getInt("app.customerID", 0);
		d.userName = p.getString("app.userName", null);
		d.password = p.getString("app.password", null);
		d.input1 = p.getString("app.input1", null);
		d.input2 = p.getString("app.input2", null);
		d.exhibitionMode = p.getBoolean("app.exhibitionMode", false);
		d.exhibitionModeTime = p.getInt("app.exhibitionModeTime", 0);
		d.loginTime = p.getLong("app.loginTime", 0);
	}

	public static void clear() {
		GlobalConfig.pref().edit().remove("app.customerID").remove("app.userName").remove("app.password").remove("app.input1")
				.remove("app.input2").remove("app.exhibitionMode").remove("app.exhibitionModeTime").remove("app.loginTime").commit();
		loadFromPref();
	}

	private SharedPreferences.Editor edit() {
		return GlobalConfig.pref().edit();
	}

	public int getCustomerID() {
		return customerID;
	}

	public void setCustomerID(int customerID) {
		this.customerID = customerID;
		edit().putInt("app.customerID", customerID).commit();
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
		edit().putString("app.userName", userName).commit();
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
		edit().putString("app.password", password).commit();
	}

	public String getInput1() {
		return input1;
	}

	public void setInput1(String input1) {
		this.input1 = input1;
		edit().putString("app.input1", input1).commit();
	}

	public String getInput2() {
		return input2;
	}

	public void setInput2(String input2) {
		this.input2 = input2;
		edit().putString("app.input2", input2).commit();
	}

	public boolean isExhibitionMode() {
		return exhibitionMode;
	}

	public void setExhibitionMode(boolean exhibitionMode) {
		this.exhibitionMode = exhibitionMode;
		edit().putBoolean("app.exhibitionMode", exhibitionMode).commit();
	}

	/** 展车体验时长(分钟) */
	public int getExhibitionModeTime() {
		return exhibitionModeTime;
	}

	public void setExhibitionModeTime(int exhibitionModeTime) {
		this.exhibitionModeTime = exhibitionModeTime;
		edit().putInt("app.exhibitionModeTime", exhibitionModeTime).commit();
	}

	public long getLoginTime() {
		return loginTime;
	}

	public void setLoginTime(long loginTime) {
		this.loginTime = loginTime;
		edit().putLong("app.loginTime", loginTime).commit();
	}
}
