/*
 * Carries one entry of a points history: when it happened, an int update type with its text label,
 * the point change and a remark, each through a plain getter and setter.
 */
package com.jalvera.domain.entity.bonus;

public class BonusItem {
	/**
	 * The time is held as a String, so no date parsing or ordering happens in this class.
	 */
	private String createTime;	
	private int updateType;
	private int pointUpdate;
	private String typeStr;
	private String remark;
	
	public String getCreateTime() {
		return createTime;
	}
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
	public int getUpdateType() {
		return updateType;
	}
	public void setUpdateType(int updateType) {
		this.updateType = updateType;
	}
	public int getPointUpdate() {
		return pointUpdate;
	}
	public void setPointUpdate(int pointUpdate) {
		this.pointUpdate = pointUpdate;
	}
	public String getTypeStr() {
		return typeStr;
	}
	public void setTypeStr(String typeStr) {
		this.typeStr = typeStr;
	}
	public String getRemark() {
		return remark;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	
	
}
