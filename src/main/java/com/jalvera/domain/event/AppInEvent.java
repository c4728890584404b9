/*
 * Event with ID APP_IN whose constructor also sets JalveraApplication.instance.isBackground to
 * false, so creating one, directly or through CREATOR, marks the app as foreground. It carries no
 * data, so writeToParcel writes nothing and CREATOR just builds a new instance.
 */
package com.jalvera.domain.event;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalvera.ui.core.JalveraApplication;

/**
 * APP到前台事件
 */
public class AppInEvent extends EventBase implements Parcelable
{

    public static final Creator<AppInEvent> CREATOR = new Creator<AppInEvent>()
    {
        @Override
        public AppInEvent createFromParcel(Parcel in)
        {
            return new AppInEvent();
        }

        @Override
        public AppInEvent[] newArray(int size)
        {
            return new AppInEvent[size];
        }
    };

    public AppInEvent()
    {
        super(EventConstants.APP_IN);

        JalveraApplication.instance.isBackground = false;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int i)
    {
    }
}
