/*
 * Read-only trip record: ID, start and end times, and mileage.
 */
package com.jalvera.domain.entity.location;

import java.util.Date;

/**
 * 行程, 时间为 UTC, 里程单位 km
 */
public class Trip {
	private String tripID;
	private Date startTime;
	private Date endTime;
	private double mileage;

	public String getTripID() {
		return tripID;
	}

	public Date getStartTime() {
		return startTime;
	}

	public Date getEndTime() {
		return endTime;
	}

	public double getMileage() {
		return mileage;
	}
}
