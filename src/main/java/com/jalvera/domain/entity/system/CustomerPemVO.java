/*
 * Named permission flag for a customer, read-only: a name and a boolean value.
 */
package com.jalvera.domain.entity.system;

/**
 * 客户修改权限项
 */
public class CustomerPemVO {
	private String name;
	private boolean value;

	public String getName() {
		return name;
	}

	public boolean isValue() {
		return value;
	}
}
