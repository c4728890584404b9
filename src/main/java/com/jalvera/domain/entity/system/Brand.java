/*
 * Vehicle brand: entity ID and name, read-only.
 */
package com.jalvera.domain.entity.system;

/**
 * 车辆品牌
 */
public class Brand {
	private int entityID;
	private String name;

	public int getEntityID() {
		return entityID;
	}

	public String getName() {
		return name;
	}
}
