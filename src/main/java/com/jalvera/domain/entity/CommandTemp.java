/*
 * Per-vehicle SMS command template: the vehicle ID and its list of SmsCommand entries.
 */
package com.jalvera.domain.entity;

import java.util.List;

/**
 * 车辆的短信指令模板
 */
public class CommandTemp {
	private int vehicleID;
	private List<SmsCommand> smsCommandVos;

	public int getVehicleID() {
		return vehicleID;
	}

	public List<SmsCommand> getSmsCommandVos() {
		return smsCommandVos;
	}
}
