/*
 * Describes one less common maintenance item by name, with an ignore flag and its last, next and
 * interval mileages, all stored as given.
 */
package com.jalvera.domain.entity.mainten;

public class UncommonMaintenItemVO {
	private String name;
	private boolean isIgnore;
	private float lastMileage;
	private float nextMileage;
	private float intervalMile;
	
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	/**
	 * The accessors isIgnore and setIgnore expose a JavaBeans property named ignore.
	 */
	public boolean isIgnore() {
		return isIgnore;
	}
	public void setIgnore(boolean isIgnore) {
		this.isIgnore = isIgnore;
	}
	public float getLastMileage() {
		return lastMileage;
	}
	public void setLastMileage(float lastMileage) {
		this.lastMileage = lastMileage;
	}
	public float getNextMileage() {
		return nextMileage;
	}
	public void setNextMileage(float nextMileage) {
		this.nextMileage = nextMileage;
	}
	public float getIntervalMile() {
		return intervalMile;
	}
	public void setIntervalMile(float intervalMile) {
		this.intervalMile = intervalMile;
	}
	
}
