/*
 * Event carrying a vehicle ID and a debug text, with its event ID fixed to
 * BLUETOOTH_DEBUGGING_2_SERVER by the constructor. It can travel in a Parcel: writeToParcel writes
 * the ID and then the text. CREATOR reads them in that order and rebuilds the event through the
 * same constructor, so the event ID is restored rather than stored.
 */
package com.jalvera.domain.event;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 蓝牙调试信息
 */
public class BleDebuggingToServerEvent extends EventBase implements Parcelable
{
    public static final Creator<BleDebuggingToServerEvent> CREATOR = new Creator<BleDebuggingToServerEvent>()
    {
        @Override
        public BleDebuggingToServerEvent createFromParcel(Parcel in)
        {
            // The reads follow the write order in writeToParcel, int first and then string;
            // swapping either side would misread both values.
            return new BleDebuggingToServerEvent(in.readInt(), in.readString());
        }

        @Override
        public BleDebuggingToServerEvent[] newArray(int size)
        {
            return new BleDebuggingToServerEvent[size];
        }
    };
    private int vehicleID;//车辆ID
    private String debuggingStr;//调试信息

    public BleDebuggingToServerEvent(int vehicleID, String debuggingStr)
    {
        super(EventConstants.BLUETOOTH_DEBUGGING_2_SERVER);
        this.vehicleID = vehicleID;
        this.debuggingStr = debuggingStr;
    }

    public int getVehicleID()
    {
        return vehicleID;
    }

    public void setVehicleID(int vehicleID)
    {
        this.vehicleID = vehicleID;
    }

    public String getDebuggingStr()
    {
        return debuggingStr;
    }

    public void setDebuggingStr(String debuggingStr)
    {
        this.debuggingStr = debuggingStr;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int i)
    {
        dest.writeInt(vehicleID);
        dest.writeString(debuggingStr);
    }
}
