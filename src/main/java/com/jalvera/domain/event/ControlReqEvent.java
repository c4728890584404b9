/*
 * Carries one vehicle control request: the vehicle ID, the command ID, a control serial number,
 * and flags for OTU presence and Bluetooth connection. The command constants come in pairs with
 * equal values, so a Ble constant and its plain twin match the same switch case. getBleCommand
 * maps a command ID to a small code. The Parcelable members write and read the fields in one fixed
 * order, so a request can be put into a Parcel and rebuilt.
 */
package com.jalvera.domain.event;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 控车请求
 */
public class ControlReqEvent implements Parcelable
{
    public final static int Lock = 0x0501; //安全锁锁车
    public final static int UNLock = 0x0503; //安全锁解锁
    public final static int CALL = 0x050A; //锁车寻车
    /**
     * Each ...Ble constant holds the same value as its plain counterpart, so passing either one to
     * getBleCommand gives the same code.
     */
    public final static int CALLBle = 0x050A; //锁车寻车
    public final static int LockBle = 0x0501; //安全锁锁车
    public final static int UNLockBle = 0x0503; //安全锁解锁
    public final static int StartEngine = 0x0505;  // 启动引擎
    public final static int StartEngineBle = 0x0505;
    public final static int StopEngine = 0x0506;   // 熄火
    public final static int StopEngineBle = 0x0506;
    public final static int UPWindow = 0x0517;   // 升车窗
    public final static int UPWindowBle = 0x0517;
    public final static int DownWindow = 0x0518;   // 降车窗
    public final static int DownWindowBle = 0x0518;
    public final static int CloseSkyLight = 0x0519;   // 关天窗
    public final static int CloseSkyLightBle = 0x0519;
    public final static int OpenSkylight = 0x051A;  // 开天窗
    public final static int OpenSkylightBle = 0x051A;

    /**
     * Maps a command ID to a code by switch: Lock gives 1, UNLock 2 and CALL 3, then StartEngine
     * through OpenSkylight give 5 to 10 in declaration order, so 4 is never returned. Any other
     * ID, including 0, falls through and returns 0. For example, 0x0518, which is DownWindow or
     * DownWindowBle, gives 8.
     */
    public static int getBleCommand(int commandID)
    {
        int result = 0;
        switch (commandID)
        {
            case Lock:
            {
                result = 1;
                break;
            }
            case UNLock:
            {
                result = 2;
                break;
            }
            case CALL:
            {
                result = 3;
                break;
            }
            case StartEngine:
            {
                result = 5;
                break;
            }
            case StopEngine:
            {
                result = 6;
                break;
            }
            case UPWindow:
            {
                result = 7;
                break;
            }
            case DownWindow:
            {
                result = 8;
                break;
            }
            case CloseSkyLight:
            {
                result = 9;
                break;
            }
            case OpenSkylight:
            {
                result = 10;
                break;
            }
        }
        return result;

    }

    // 车辆ID
    private int vehicleID;

    // 命令ID
    private int commandID;

    //命令流水号

    private int controlSerialNumber;
    //是否有OTU
    private boolean hasOTU;

    //是否有蓝牙连接
    private boolean isBluetoothConnected;


    /**
     * Reads fields in exactly the order writeToParcel writes them: serial number, vehicle ID,
     * command ID, then the two flags as bytes, where any nonzero byte means true. Changing the
     * order on one side only would load values into the wrong fields.
     */
    public static final Creator<ControlReqEvent> CREATOR = new Creator<ControlReqEvent>()
    {
        @Override
        public ControlReqEvent createFromParcel(Parcel in)
        {
            ControlReqEvent controlReqEvent = new ControlReqEvent();
            controlReqEvent.setControlSerialNumber(in.readInt());
            controlReqEvent.setVehicleID(in.readInt());
            controlReqEvent.setCommandID(in.readInt());
            controlReqEvent.setHasOTU(in.readByte() != 0);
            controlReqEvent.setBluetoothConnected(in.readByte() != 0);

            return controlReqEvent;
        }

        @Override
        public ControlReqEvent[] newArray(int size)
        {
            return new ControlReqEvent[size];
        }
    };

    public int getVehicleID()
    {
        return vehicleID;
    }

    public void setVehicleID(int vehicleID)
    {
        this.vehicleID = vehicleID;
    }

    public int getCommandID()
    {
        return commandID;
    }

    public void setCommandID(int commandID)
    {
        this.commandID = commandID;
    }

    public int getControlSerialNumber()
    {
        return controlSerialNumber;
    }

    public void setControlSerialNumber(int controlSerialNumber)
    {
        this.controlSerialNumber = controlSerialNumber;
    }

    public boolean getHasOTU()
    {
        return hasOTU;
    }

    public void setHasOTU(boolean hasOTU)
    {
        this.hasOTU = hasOTU;
    }

    public boolean isBluetoothConnected()
    {
        return isBluetoothConnected;
    }

    public void setBluetoothConnected(boolean bluetoothConnected)
    {
        isBluetoothConnected = bluetoothConnected;
    }

    /**
     * Public no-argument constructor used by CREATOR; all ints start at 0 and both flags at false
     * until the setters run.
     */
    public ControlReqEvent()
    {
    }

    /**
     * Each boolean goes out as one byte, 1 or 0, matching the readByte != 0 test in CREATOR.
     */
    @Override
    public void writeToParcel(Parcel dest, int i)
    {
        dest.writeInt(controlSerialNumber);
        dest.writeInt(vehicleID);
        dest.writeInt(commandID);
        dest.writeByte((byte) (hasOTU ? 1 : 0));
        dest.writeByte((byte) (isBluetoothConnected ? 1 : 0));
    }

    @Override
    public int describeContents()
    {
        return 0;
    }
}
