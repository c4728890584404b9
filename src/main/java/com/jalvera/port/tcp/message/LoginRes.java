/*
 * Login reply body, the class TypeMatcher selects for function ID 0x02: a success flag, an error
 * code that starts at 0, and the entity and vehicle IDs returned.
 */
package com.jalvera.port.tcp.message;

public class LoginRes {
	private int errorCode = 0;
	private boolean loginSuccess;
	private int entityID;
	private int vehicleID;

	public int getVehicleID() {
		return vehicleID;
	}

	public void setVehicleID(int vehicleID) {
		this.vehicleID = vehicleID;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public boolean isLoginSuccess() {
		return loginSuccess;
	}

	public void setLoginSuccess(boolean loginSuccess) {
		this.loginSuccess = loginSuccess;
	}

	public int getEntityID() {
		return entityID;
	}

	public void setEntityID(int entityID) {
		this.entityID = entityID;
	}
}
