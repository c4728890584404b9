// Stand-in for the Renvoza vehicle BLE SDK (com.renvoza.vehicle): one vehicle status (StatusConstant key, value).
package com.renvoza.vehicle.dataModel;

public class StatusItem {

	private final int statusKey;
	private final int status;

	public StatusItem(int statusKey, int status) {
		this.statusKey = statusKey;
		this.status = status;
	}

	public int getStatusKey() {
		return statusKey;
	}

	public int getStatus() {
		return status;
	}
}
