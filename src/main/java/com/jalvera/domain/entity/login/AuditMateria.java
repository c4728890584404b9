/*
 * Mutable bundle of the details sent for a manual review: phone, name, VIN, SMS code, ID number
 * and photo file. ManualComplainActivity fills all six fields through the setters and then passes
 * the bundle to M.login.submitAuditMateria.
 */
package com.jalvera.domain.entity.login;

import java.io.File;

/**
 * 人工审核资料
 */
public class AuditMateria {
	private String phone;
	private String name;
	private String vin;
	private String authCode;
	private String idNumber;
	private File pic;

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getVin() {
		return vin;
	}

	public void setVin(String vin) {
		this.vin = vin;
	}

	public String getAuthCode() {
		return authCode;
	}

	public void setAuthCode(String authCode) {
		this.authCode = authCode;
	}

	public String getIdNumber() {
		return idNumber;
	}

	public void setIdNumber(String idNumber) {
		this.idNumber = idNumber;
	}

	public File getPic() {
		return pic;
	}

	public void setPic(File pic) {
		this.pic = pic;
	}
}
