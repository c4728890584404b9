/*
 * Carries a vehicle ID and its plate number, both set only in the constructor and read back
 * through getters. It does not extend EventBase, so it has no event ID.
 */
package com.jalvera.domain.event;

/**
 * 车牌号发生变化事件
 */
public class PlateNumberChangeEvent
{
    //车辆ID
    private int vehicleID;

    //车牌号
    private String plateNumber;

    public int getVehicleID()
    {
        return vehicleID;
    }

    public String getPlateNumber()
    {
        return plateNumber;
    }


    public PlateNumberChangeEvent(int vehicleID, String plateNumber)
    {
        this.vehicleID = vehicleID;
        this.plateNumber = plateNumber;
    }
}
