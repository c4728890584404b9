/*
 * Reports the state of one maintenance reservation: its ids, current and next mileage, a status
 * code and the items due. The common items are split into a top list and a bottom list.
 */
package com.jalvera.domain.entity.mainten;

import java.util.List;

public class QueryReserveVO {
	private int maintenReservationID;
	private int maintenID;

	private float currentMileage;
	/**
	 * Stored as given; nothing here derives it from currentMileage.
	 */
	private float nextMileage;
	/**
	 * The field starts at Java's default 0, the code listed for completed. An object whose status
	 * was never set therefore reads as completed rather than normal.
	 */
	private int status; //状态：1、 正常，0、 已完成，-1、 过期, -2、失效（预约单被删除了）
	/**
	 * The top and bottom lists are held separately, and nothing here decides which names go in
	 * which list. Each setter keeps the list reference it receives.
	 */
	private List<String> commonMaintenItemsTop;
	private List<String> commonMaintenItemsBottom;
	private List<UncommonMaintenItemVO> uncommonMaintenItems;
	
	
	public float getCurrentMileage() {
		return currentMileage;
	}
	public void setCurrentMileage(float currentMileage) {
		this.currentMileage = currentMileage;
	}
	public float getNextMileage() {
		return nextMileage;
	}
	public void setNextMileage(float nextMileage) {
		this.nextMileage = nextMileage;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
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
	public List<String> getCommonMaintenItemsTop() {
		return commonMaintenItemsTop;
	}
	public void setCommonMaintenItemsTop(List<String> commonMaintenItemsTop) {
		this.commonMaintenItemsTop = commonMaintenItemsTop;
	}
	public List<String> getCommonMaintenItemsBottom() {
		return commonMaintenItemsBottom;
	}
	public void setCommonMaintenItemsBottom(List<String> commonMaintenItemsBottom) {
		this.commonMaintenItemsBottom = commonMaintenItemsBottom;
	}

}
