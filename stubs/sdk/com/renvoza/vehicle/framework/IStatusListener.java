// Stand-in for the Renvoza vehicle BLE SDK (com.renvoza.vehicle): receives vehicle status pushed by the terminal.
package com.renvoza.vehicle.framework;

import com.renvoza.vehicle.dataModel.StatusItem;

import java.util.List;

public interface IStatusListener {

	void onStatusChange(List<StatusItem> list);
}
