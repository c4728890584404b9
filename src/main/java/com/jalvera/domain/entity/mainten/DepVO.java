/*
 * Service shop with ID, name, address, phone and coordinates. The distance text is the only field
 * with a setter, so every other field keeps the value it was loaded with.
 */
package com.jalvera.domain.entity.mainten;

/**
 * 保养店
 */
public class DepVO {
	private int depID;
	private String name;
	private String address;
	private String phone;
	private double lat;
	private double lng;
	/** 界面计算的距离文字, 如 "2.3KM" */
	private String distance;

	public int getDepID() {
		return depID;
	}

	public String getName() {
		return name;
	}

	public String getAddress() {
		return address;
	}

	public String getPhone() {
		return phone;
	}

	public double getLat() {
		return lat;
	}

	public double getLng() {
		return lng;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}
}
