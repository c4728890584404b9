/*
 * Wraps a vehicle list in its own type so the list can be posted and received as a single event.
 */
package com.jalvera.domain.entity;

import java.util.List;

/**
 * 车辆列表(EventBus 事件)
 */
public class VehicleListWraper {
	private List<Vehicle> vehicles;

	public VehicleListWraper(List<Vehicle> vehicles) {
		this.vehicles = vehicles;
	}

	public List<Vehicle> getVehicles() {
		return vehicles;
	}

	public void setVehicles(List<Vehicle> vehicles) {
		this.vehicles = vehicles;
	}
}
