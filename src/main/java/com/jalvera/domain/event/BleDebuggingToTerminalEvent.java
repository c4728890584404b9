/*
 * Event carrying a vehicle ID and a debug text, with its event ID fixed to
 * BLUETOOTH_DEBUGGING_2_TERMINAL by the constructor. It can travel in a Parcel: writeToParcel
 * writes the ID and then the text. CREATOR reads them back in that order and passes them to the
 * same constructor, which also restores the event ID without it being written.
 */
package com.jalvera.domain.event;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 蓝牙调试信息发送到显示终端
 */
public class BleDebuggingToTerminalEvent extends EventBase implements Parcelable
{
    public static final Creator<BleDebuggingToTerminalEvent> CREATOR = new Creator<BleDebuggingToTerminalEvent>()
    {
        @Override
        public BleDebuggingToTerminalEvent createFromParcel(Parcel in)
        {
            // The reads must stay in the same order as the writes in writeToParcel, int before
            // string, or the fields come back wrong.
            return new BleDebuggingToTerminalEvent(in.readInt(), in.readString());
        }

        @Override
        public BleDebuggingToTerminalEvent[] newArray(int size)
        {
            return new BleDebuggingToTerminalEvent[size];
        }
    };

    private int vehicleID;//车辆id
    private String debuggingStr;//调试内容字符串

    public BleDebuggingToTerminalEvent(int vehicleID, String debuggingStr)
    {
        super(EventConstants.BLUETOOTH_DEBUGGING_2_TERMINAL);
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
    public void writeToParcel(Parcel parcel, int i)
    {
        parcel.writeInt(vehicleID);
        parcel.writeString(debuggingStr);
    }
}
