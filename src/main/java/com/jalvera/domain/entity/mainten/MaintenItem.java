/*
 * Describes one maintenance item by name and id, with its ignore flag and three mileage figures:
 * the interval, the mileage at the last service and the next due mileage.
 */
package com.jalvera.domain.entity.mainten;

public class MaintenItem {
	private String name;
	private int maintenID;
	private boolean isIgnore;
	private float intervalMile;
	private float lastMileage;
	/**
	 * nextMileage is stored as given, not computed from lastMileage and intervalMile.
	 */
	private float nextMileage;
	public int getMaintenID() {
		return maintenID;
	}
	public void setMaintenID(int maintenID) {
		this.maintenID = maintenID;
	}
	
	/**
	 * Unlike the sibling maintenance classes, the accessor here is getIsIgnore, so JavaBeans tools
	 * see a property named isIgnore rather than ignore.
	 */
	public boolean getIsIgnore() {
		return isIgnore;
	}
	public void setIsIgnore(boolean isIgnore) {
		this.isIgnore = isIgnore;
	}
	
	public float getIntervalMile() {
		return intervalMile;
	}
	public void setIntervalMile(float intervalMile) {
		this.intervalMile = intervalMile;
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
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	
}
