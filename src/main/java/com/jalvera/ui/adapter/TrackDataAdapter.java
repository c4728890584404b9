/*
 * Binds Trip rows for a track list, showing start and end clock times, the trip's duration and its
 * distance. Top and bottom dash views are hidden on the first and last rows. The last row is found
 * from the list handed to the constructor, so that list must be the one the base adapter shows.
 */
package com.jalvera.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;

import com.lidroid.xutils.util.LogUtils;
import com.jalvera.domain.entity.location.Trip;
import com.jalvera.ui.R;
import com.jalvera.util.StringUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class TrackDataAdapter extends CommonAdapters<Trip>{
    private Context context;
    private List<Trip> data;

    public TrackDataAdapter( Context context,  List<Trip> data) {
        super(context,data,R.layout.activity_tarck_data_list_item);
        this.context = context;
        this.data =  data;
    }


    @SuppressLint("NewApi")
    @Override
    public void convert(ViewHolder viewHolder, Trip trip, int position) {
        LogUtils.e("============trip id=========="+trip.getTripID());
        // Eight hours, 28,800,000 ms, are added to each timestamp before it is formatted as HH:mm.
        // The formatter also applies the device's default time zone, so the shown time carries
        // both shifts.
        DateFormat df = new SimpleDateFormat("HH:mm");
        viewHolder.setText(R.id.startTime,df.format(new Date(trip.getStartTime().getTime()+3600000*8)));
        viewHolder.setText(R.id.endTime,df.format(new Date(trip.getEndTime().getTime()+3600000*8)));
        // The duration is end minus start in milliseconds and is formatted by getIntervalTime.
        long trackTime = trip.getEndTime().getTime()-trip.getStartTime().getTime();
        viewHolder.setText(R.id.trackTime,getIntervalTime(trackTime));
        // A mileage of 0 shows "--". A mileage below 1 is multiplied by 1000 and given an "M"
        // suffix, so 0.5 shows "500.0M", keeping the decimal part of a double. Larger values go
        // through StringUtils.toFractionDigits with 1 digit and get a "KM" suffix.
        Double tranckDistance = trip.getMileage();
        String distanceStr;
        if(tranckDistance ==0){
            distanceStr = "--";
        }else{
            if(tranckDistance<1){
                distanceStr = tranckDistance*1000+"M";
            }else{
                distanceStr = StringUtils.toFractionDigits(tranckDistance,1)+"KM";
            }
        }
        viewHolder.setText(R.id.trackDistance,distanceStr);
        // The first row hides the top dash and the last row hides the bottom dash; other rows,
        // recycled ones too, show both.
        if(position==0){
            viewHolder.setVisibleInvisible(R.id.topDash);
        }else{
            viewHolder.getView(R.id.topDash).setVisibility(View.VISIBLE);
        }
        if(position== data.size()-1){
            viewHolder.setVisibleInvisible(R.id.bottomDash);
        }else{
            viewHolder.getView(R.id.bottomDash).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Splits milliseconds into hours, the minutes left over and the seconds left over, with no
     * zero padding. For example, 3,725,000 ms gives 1 hour; 125,000 ms remain, which give 2
     * minutes; and 3,725,000 % 60,000 = 5,000 gives 5 seconds, so the result is "1:2:5".
     */
    private String getIntervalTime(long mls) {
        int hour = (int) (mls/(3600*1000));
        int minutes = (int) (mls%(3600*1000)/(60*1000));
        int second = (int) (mls%(60*1000)/1000);

        return hour+":"+minutes+":"+second;
    }

}
