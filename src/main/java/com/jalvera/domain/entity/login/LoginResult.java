/*
 * Login reply: customer ID, showroom-car trial minutes, and whether an app update is needed, with
 * its version and URL.
 */
package com.jalvera.domain.entity.login;

/**
 * 登录返回
 */
public class LoginResult {
	private int customerID;
	/** 展车体验时长(分钟) */
	private int exhibitionExperienceTime;
	private String updateURL;
	private String updateVersion;
	private boolean needUpdate;

	public int getCustomerID() {
		return customerID;
	}

	public int getExhibitionExperienceTime() {
		return exhibitionExperienceTime;
	}

	public String getUpdateURL() {
		return updateURL;
	}

	public String getUpdateVersion() {
		return updateVersion;
	}

	public boolean isNeedUpdate() {
		return needUpdate;
	}
}
