// Stand-in for the Renvoza vehicle BLE SDK (com.renvoza.vehicle): the payload type of a command reply (none here).
package com.renvoza.vehicle.dataModel;

public class BleData {
}
