/*
 * Holds one maintenance booking: the customer and vehicle, the shop, the booked start and end
 * times, the service type, mileage, fee, an ignore flag and three lists of items. Each field has a
 * plain getter and setter that store or return the value as given, with no checks.
 */
package com.jalvera.domain.entity.mainten;

import java.util.Date;
import java.util.List;

public class MaintenReservation {
	private int maintenReservationID;
	private int maintenID;
	private int customerID;
	private String levelCode;
	private int vehicleID;
	private int depID;
	private String depName;
	/**
	 * startTime and endTime are independent, and nothing checks that the end follows the start.
	 * The getters hand back the stored mutable Date objects themselves.
	 */
	private Date startTime;
	private Date endTime;
	private int type;	//1.小保养  2.大保养  3.普保
	private float currentMileage;
	/**
	 * A float, so a fee such as 0.1 is held only approximately.
	 */
	private float fee;
	private boolean isIgnore;
	/**
	 * commonMaintenItems and defineMaintenItems hold plain names, while uncommonMaintenItems holds
	 * UncommonMaintenItemVO objects. Each setter keeps the caller's list reference.
	 */
	private List<String> commonMaintenItems;
	private List<UncommonMaintenItemVO> uncommonMaintenItems;
	private List<String> defineMaintenItems;
	
	
	public int getMaintenReservationID() {
		return maintenReservationID;
	}
	public void setMaintenReservationID(int maintenReservationID) {
		this.maintenReservationID = maintenReservationID;
	}
	public int getMaintenID() {
		return maintenID;
	}
	public void setMaintenID(int maintenID) {
		this.maintenID = maintenID;
	}
	public int getCustomerID() {
		return customerID;
	}
	public void setCustomerID(int customerID) {
		this.customerID = customerID;
	}
	public String getLevelCode() {
		return levelCode;
	}
	public void setLevelCode(String levelCode) {
		this.levelCode = levelCode;
	}
	public int getVehicleID() {
		return vehicleID;
	}
	public void setVehicleID(int vehicleID) {
		this.vehicleID = vehicleID;
	}
	public int getDepID() {
		return depID;
	}
	public void setDepID(int depID) {
		this.depID = depID;
	}
	public String getDepName() {
		return depName;
	}
	public void setDepName(String depName) {
		this.depName = depName;
	}
	public Date getStartTime() {
		return startTime;
	}
	public void setStartTime(Date startTime) {
		this.startTime = startTime;
	}
	public Date getEndTime() {
		return endTime;
	}
	public void setEndTime(Date endTime) {
		this.endTime = endTime;
	}
	public int getType() {
		return type;
	}
	/**
	 * Accepts any int, not only the three listed type codes.
	 */
	public void setType(int type) {
		this.type = type;
	}
	public float getCurrentMileage() {
		return currentMileage;
	}
	public void setCurrentMileage(float currentMileage) {
		this.currentMileage = currentMileage;
	}
	public float getFee() {
		return fee;
	}
	public void setFee(float fee) {
		this.fee = fee;
	}
	/**
	 * The boolean isIgnore gives the accessors isIgnore and setIgnore, which JavaBeans tools map
	 * to a property named ignore.
	 */
	public boolean isIgnore() {
		return isIgnore;
	}
	public void setIgnore(boolean isIgnore) {
		this.isIgnore = isIgnore;
	}
	public List<String> getCommonMaintenItems() {
		return commonMaintenItems;
	}
	public void setCommonMaintenItems(List<String> commonMaintenItems) {
		this.commonMaintenItems = commonMaintenItems;
	}
	public List<UncommonMaintenItemVO> getUncommonMaintenItems() {
		return uncommonMaintenItems;
	}
	public void setUncommonMaintenItems(
			List<UncommonMaintenItemVO> uncommonMaintenItems) {
		this.uncommonMaintenItems = uncommonMaintenItems;
	}
	public List<String> getDefineMaintenItems() {
		return defineMaintenItems;
	}
	public void setDefineMaintenItems(List<String> defineMaintenItems) {
		this.defineMaintenItems = defineMaintenItems;
	}
	
	
}
