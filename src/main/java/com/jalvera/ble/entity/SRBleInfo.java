/*
 * Holds a module's auth code, name, software version and hardware version, built from
 * comma-separated text by infoFromString.
 */
package com.jalvera.ble.entity;

public class SRBleInfo {

	private int authCode;
	private String moduleName;
	private String softVersion;
	private String hardVersion;

	/**
	 * Needs at least four fields and returns null otherwise; extra fields are ignored. The auth
	 * code is parsed as decimal, so "12,M1,1.0,2.0" gives 12, and non-numeric text throws.
	 */
	public static SRBleInfo infoFromString(String value) {
		String[] temp = value.split(",");
		if (temp.length < 4) {
			return null;
		} else {
			return new SRBleInfo(Integer.parseInt(temp[0]), temp[1], temp[2], temp[3]);
		}
	}

	public SRBleInfo(int authCode, String moduleName, String softVersion, String hardVersion) {
		this.authCode = authCode;
		this.moduleName = moduleName;
		this.softVersion = softVersion;
		this.hardVersion = hardVersion;
	}

	public int getAuthCode() {
		return authCode;
	}

	public void setAuthCode(int authCode) {
		this.authCode = authCode;
	}

	public String getModuleName() {
		return moduleName;
	}

	public void setModuleName(String moduleName) {
		this.moduleName = moduleName;
	}

	public String getSoftVersion() {
		return softVersion;
	}

	public void setSoftVersion(String softVersion) {
		this.softVersion = softVersion;
	}

	public String getHardVersion() {
		return hardVersion;
	}

	public void setHardVersion(String hardVersion) {
		this.hardVersion = hardVersion;
	}
}
