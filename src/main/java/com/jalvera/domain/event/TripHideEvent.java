/*
 * Carries a vehicle ID and a hide flag, both set only in the constructor and read through getters,
 * with no event ID.
 */
package com.jalvera.domain.event;

/**
 * Trip数据隐藏
 */
public class TripHideEvent
{
    //车辆ID
    private int vehicleID;
    //是否隐藏
    private boolean isHide;

    public int getVehicleID()
    {
        return vehicleID;
    }


    public boolean isHide()
    {
        return isHide;
    }


    public TripHideEvent(int vehicleID, boolean isHide)
    {
        this.vehicleID = vehicleID;
        this.isHide = isHide;
    }
}
