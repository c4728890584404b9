/*
 * Database row that caches a vehicle's latest value for one status tag.
 */
package com.jalvera.port.db;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Table;

/**
 * 车辆最近一次的状态值, id 为 "车辆ID_tag"
 */
@Table(name = "VehicleTLV")
public class VehicleTLV {
	@Id(column = "id")
	@NoAutoIncrement
	private String id;
	@Column(column = "vehicleID")
	private int vehicleID;
	@Column(column = "tag")
	private int tag;
	@Column(column = "value")
	private String value;

	/**
	 * Used by the database library when it loads rows.
	 */
	public VehicleTLV() {
	}

	public VehicleTLV(int vehicleID, int tag, String value) {
		// Composite key from vehicle and tag, e.g. vehicle 12 with tag 3 gives "12_3". Each pair
		// has one row, and a newer value for the same pair carries the same id.
		this.id = vehicleID + "_" + tag;
		this.vehicleID = vehicleID;
		this.tag = tag;
		this.value = value;
	}

	public int getTag() {
		return tag;
	}

	public String getValue() {
		return value;
	}
}
