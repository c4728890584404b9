/*
 * Event with ID APP_OUT whose constructor also sets JalveraApplication.instance.isBackground to
 * true, so creating one, directly or through CREATOR, marks the app as background. It carries no
 * data, so writeToParcel writes nothing and CREATOR just builds a new instance.
 */
package com.jalvera.domain.event;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalvera.ui.core.JalveraApplication;

/**
 * APP到后台事件
 */
public class AppOutEvent extends EventBase implements Parcelable
{

    public static final Creator<AppOutEvent> CREATOR = new Creator<AppOutEvent>()
    {
        @Override
        public AppOutEvent createFromParcel(Parcel in)
        {
            return new AppOutEvent();
        }

        @Override
        public AppOutEvent[] newArray(int size)
        {
            return new AppOutEvent[size];
        }
    };

    public AppOutEvent()
    {
        super(EventConstants.APP_OUT);

        JalveraApplication.instance.isBackground = true;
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
