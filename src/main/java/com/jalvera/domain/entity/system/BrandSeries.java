/*
 * Vehicle series with its name and the vehicle models under it, read-only.
 */
package com.jalvera.domain.entity.system;

import java.util.List;

/**
 * 车系及其车型
 */
public class BrandSeries {
	private String name;
	private List<VehicleModel> vehicleModelVOs;

	public String getName() {
		return name;
	}

	public List<VehicleModel> getVehicleModelVOs() {
		return vehicleModelVOs;
	}
}
