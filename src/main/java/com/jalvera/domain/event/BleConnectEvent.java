/*
 * Event that carries one vehicle's BLE connection state under the BLUETOOTH_STATE tag. It is
 * Parcelable, so it can travel in an Intent or a Bundle.
 */
package com.jalvera.domain.event;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 蓝牙连接状态: 0 断开, 1 连接中, 2 已连接
 */
public class BleConnectEvent extends EventBase implements Parcelable
{
    public static final Creator<BleConnectEvent> CREATOR = new Creator<BleConnectEvent>()
    {
        @Override
        public BleConnectEvent createFromParcel(Parcel in)
        {
            // Reads vehicleID first and state second, the same order writeToParcel writes them;
            // changing the order on one side only would swap the two ints.
            return new BleConnectEvent(in.readInt(), in.readInt());
        }

        @Override
        public BleConnectEvent[] newArray(int size)
        {
            return new BleConnectEvent[size];
        }
    };
    private int vehicleID;
    private int state;

    public BleConnectEvent(int vehicleID, int state)
    {
        super(EventConstants.BLUETOOTH_STATE);
        this.vehicleID = vehicleID;
        this.state = state;
    }

    public int getVehicleID()
    {
        return vehicleID;
    }

    public int getState()
    {
        return state;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // This write order must match the reads in CREATOR.createFromParcel.
        dest.writeInt(vehicleID);
        dest.writeInt(state);
    }

    @Override
    public String toString()
    {
        return "BleConnectEvent " + vehicleID + ":" + state;
    }
}
