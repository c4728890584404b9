package com.jalvera.ui.entity;

/**
 * One past maintenance: mileage, date and the shop that did it.
 */
public class HistoryMaintenance {

	private String distance;
	private String date;
	private String commpany;

	public String getDistance() {
		return distance;
	}

	public String getDate() {
		return date;
	}

	public String getCommpany() {
		return commpany;
	}
}
