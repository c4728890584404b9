/*
 * Read-only message pairing a vehicle ID with a closed flag; both are set only by the constructor
 * and read back through getters.
 */
package com.jalvera.domain.event;

/**
 * OBD插座断开消息
 */
public class OBDCloseEvent
{
    //车辆ID
    private int vehicleID;
    //是否断开连接
    private boolean isClosed;

    public int getVehicleID()
    {
        return vehicleID;
    }


    public boolean isClosed()
    {
        return isClosed;
    }


    public OBDCloseEvent(int vehicleID, boolean isClosed)
    {
        this.vehicleID = vehicleID;
        this.isClosed = isClosed;
    }
}
