/*
 * Event tagged VEHICLE_SWITCH that carries the ID of the vehicle that became current.
 */
package com.jalvera.domain.event;

/**
 * 当前车辆切换
 */
public class CurrentVehicleChangedEvent extends EventBase
{
    private int vehicleID;

    public CurrentVehicleChangedEvent(int vehicleID)
    {
        super(EventConstants.VEHICLE_SWITCH);
        this.vehicleID = vehicleID;
    }

    public int getVehicleID()
    {
        return vehicleID;
    }
}
