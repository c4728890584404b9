/*
 * Describes one past maintenance record: the reservation and maintenance ids, the shop's id and
 * name, the mileage, an ignore flag and lists of items.
 */
package com.jalvera.domain.entity.mainten;

import java.util.List;

public class MaintenHisVO {
	private int maintenReservationID;
	private int maintenID;
	private int depID;
	private String depName;
	private float fee;
	private float currentMileage;
	private boolean isIgnore;
	private int type;	//1.小保养  2.大保养  3.普保
	/**
	 * commonMaintenItems holds plain names, while uncommonMaintenItems holds UncommonMaintenItemVO
	 * objects with per-item mileage. Each setter keeps the list reference it is given, so later
	 * changes to that list show through here.
	 */
	private List<String> commonMaintenItems;
	private List<UncommonMaintenItemVO> uncommonMaintenItems;
	private List<String> defineMaintenItems;
	
	public float getCurrentMileage() {
		return currentMileage;
	}
	public void setCurrentMileage(float currentMileage) {
		this.currentMileage = currentMileage;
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
	/**
	 * Because the boolean field is named isIgnore, its accessors are isIgnore and setIgnore.
	 * JavaBeans tools report these as a property named ignore.
	 */
	public boolean isIgnore() {
		return isIgnore;
	}
	public void setIgnore(boolean isIgnore) {
		this.isIgnore = isIgnore;
	}
	
}
