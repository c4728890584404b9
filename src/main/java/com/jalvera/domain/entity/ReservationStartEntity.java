/*
 * Read-only scheduled start for a vehicle: clock ID, vehicle ID, type, start time text, whether
 * and how it repeats, and whether it is switched on.
 */
package com.jalvera.domain.entity;

/**
 * 预约启动
 */
public class ReservationStartEntity {
	private int startClockID;
	private int vehicleID;
	private int type;
	private String startTime;
	private boolean repeat;
	private String repeatType;
	private boolean open;

	public int getStartClockID() {
		return startClockID;
	}

	public int getVehicleID() {
		return vehicleID;
	}

	public int getType() {
		return type;
	}

	public String getStartTime() {
		return startTime;
	}

	public boolean isRepeat() {
		return repeat;
	}

	public String getRepeatType() {
		return repeatType;
	}

	public boolean isOpen() {
		return open;
	}
}
