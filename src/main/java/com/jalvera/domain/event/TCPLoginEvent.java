/*
 * Event with ID TCP_LOGIN and no data. It implements Parcelable with an empty payload:
 * writeToParcel writes nothing, and CREATOR builds a fresh instance whose constructor restores the
 * event ID.
 */
package com.jalvera.domain.event;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * TCP登录事件
 */
public class TCPLoginEvent extends EventBase implements  Parcelable
{
    public static final Creator<TCPLoginEvent> CREATOR = new Creator<TCPLoginEvent>()
    {
        @Override
        public TCPLoginEvent createFromParcel(Parcel in)
        {
            return new TCPLoginEvent();
        }

        @Override
        public TCPLoginEvent[] newArray(int size)
        {
            return new TCPLoginEvent[size];
        }
    };

    public TCPLoginEvent()
    {
        super(EventConstants.TCP_LOGIN);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
    }
}
