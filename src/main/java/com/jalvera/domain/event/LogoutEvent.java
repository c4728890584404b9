/*
 * Event with ID LOGOUT and no data. It implements Parcelable with an empty payload: writeToParcel
 * writes nothing, and CREATOR rebuilds it through the no-argument constructor, which restores the
 * event ID.
 */
package com.jalvera.domain.event;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 登出事件
 */
public class LogoutEvent extends EventBase implements Parcelable
{
    public static final Creator<LogoutEvent> CREATOR = new Creator<LogoutEvent>()
    {
        @Override
        public LogoutEvent createFromParcel(Parcel in)
        {
            return new LogoutEvent();
        }

        @Override
        public LogoutEvent[] newArray(int size)
        {
            return new LogoutEvent[size];
        }
    };

    public LogoutEvent()
    {
        super(EventConstants.LOGOUT);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i)
    {
    }
}
