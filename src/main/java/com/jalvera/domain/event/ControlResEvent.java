/*
 * Carries the result of a vehicle control request: a control serial number, a result code and a
 * message text. All three are filled through setters after the default constructor. The event is
 * written to a Parcel as int, int, string, and CREATOR reads the values back in that same order
 * into a fresh instance.
 */
package com.jalvera.domain.event;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 控车响应
 */
public class ControlResEvent implements Parcelable
{
    //控车流水号
    private int controlSerialNumber;

    //结果
    private int resultCode;

    //消息
    private String message;

    public static final Creator<ControlResEvent> CREATOR = new Creator<ControlResEvent>()
    {
        @Override
        public ControlResEvent createFromParcel(Parcel in)
        {
            ControlResEvent controlResEvent = new ControlResEvent();
            controlResEvent.setControlSerialNumber(in.readInt());
            controlResEvent.setResultCode(in.readInt());
            controlResEvent.setMessage(in.readString());

            return controlResEvent;
        }

        @Override
        public ControlResEvent[] newArray(int size)
        {
            return new ControlResEvent[size];
        }
    };

    public int getControlSerialNumber()
    {
        return controlSerialNumber;
    }

    public void setControlSerialNumber(int controlSerialNumber)
    {
        this.controlSerialNumber = controlSerialNumber;
    }

    public int getResultCode()
    {
        return resultCode;
    }

    public void setResultCode(int resultCode)
    {
        this.resultCode = resultCode;
    }

    public String getMessage()
    {
        return message;
    }

    public void setMessage(String message)
    {
        this.message = message;
    }


    /**
     * The order here must match createFromParcel: serial number, then result code, then message. A
     * null message is allowed, since Parcel.writeString accepts null.
     */
    @Override
    public void writeToParcel(Parcel dest, int i)
    {
        dest.writeInt(controlSerialNumber);
        dest.writeInt(resultCode);
        dest.writeString(message);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

}
