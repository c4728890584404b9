/*
 * Mutable GPS fix holding latitude, longitude and a time.
 */
package com.jalvera.domain.entity.location;

import java.util.Date;

/**
 * GPS 坐标点
 */
public class GPSPoint {
	private double lat;
	private double lng;
	private Date uTCTime;

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public double getLng() {
		return lng;
	}

	public void setLng(double lng) {
		this.lng = lng;
	}

	public Date getuTCTime() {
		return uTCTime;
	}

	public void setuTCTime(Date uTCTime) {
		this.uTCTime = uTCTime;
	}

	@Override
	public String toString() {
		// Prints lat,lng@time, e.g. 31.2,121.5@ followed by the Date's toString, or null when no
		// time is set.
		return lat + "," + lng + "@" + uTCTime;
	}
}
