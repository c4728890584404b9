/*
 * Maintenance record: reservation, maintenance and shop IDs, start time text, mileage, fee, an
 * ignore flag, a type, and three item lists. The lists hold common items as names, uncommon items
 * as UncommonMaintenItemVO objects, and user-defined items as names. The shop name, time, mileage,
 * fee, type and item lists have setters. The three IDs and the ignore flag can only be read.
 */
package com.jalvera.domain.entity.mainten;

import java.util.List;

/**
 * 保养记录
 */
public class MaintenHis {
	private int maintenReservationID;
	private int maintenID;
	private int depID;
	private String depName;
	private String startTimeStr;
	private float currentMileage;
	private float fee;
	private boolean isIgnore;
	private int type; // 1.大保养 2.小保养
	private List<String> commonMaintenItems;
	private List<UncommonMaintenItemVO> uncommonMaintenItems;
	private List<String> defineMaintenItems;

	public int getMaintenReservationID() {
		return maintenReservationID;
	}

	public int getMaintenID() {
		return maintenID;
	}

	public int getDepID() {
		return depID;
	}

	public String getDepName() {
		return depName;
	}

	public void setDepName(String depName) {
		this.depName = depName;
	}

	public String getStartTimeStr() {
		return startTimeStr;
	}

	public void setStartTimeStr(String startTimeStr) {
		this.startTimeStr = startTimeStr;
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

	public boolean isIgnore() {
		return isIgnore;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setCommonMaintenItems(List<String> commonMaintenItems) {
		this.commonMaintenItems = commonMaintenItems;
	}

	public List<UncommonMaintenItemVO> getUncommonMaintenItems() {
		return uncommonMaintenItems;
	}

	public void setUncommonMaintenItems(List<UncommonMaintenItemVO> uncommonMaintenItems) {
		this.uncommonMaintenItems = uncommonMaintenItems;
	}

	public List<String> getDefineMaintenItems() {
		return defineMaintenItems;
	}

	public void setDefineMaintenItems(List<String> defineMaintenItems) {
		this.defineMaintenItems = defineMaintenItems;
	}
}
