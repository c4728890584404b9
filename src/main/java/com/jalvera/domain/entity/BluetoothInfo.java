/*
 * Read-only BLE details for a vehicle: module ID, key, MAC address and whether a module is fitted.
 */
package com.jalvera.domain.entity;

/**
 * 车辆蓝牙信息
 */
public class BluetoothInfo {
	private String bluetoothID;
	private String key;
	private String mac;
	private boolean hasBluetooth;

	public String getBluetoothID() {
		return bluetoothID;
	}

	public String getKey() {
		return key;
	}

	public String getMac() {
		return mac;
	}

	public boolean isHasBluetooth() {
		return hasBluetooth;
	}
}
