package com.jalvera.domain.module;

import com.jalvera.domain.IInvokeCallBack;
import com.jalvera.domain.IListResultCallBack;
import com.jalvera.domain.entity.location.GPSPoint;
import com.jalvera.domain.entity.location.Trip;

import java.util.Date;

/**
 * Trips are listed by vehicle and day. After that, a trip is addressed by its string trip id, both
 * for its GPS points and for deletion.
 */
public interface ILocationModule {

	/**
	 * 查询行车轨迹
	 * @param vehicleID 车辆id
	 * @param day 日期
	 * @param callback
	 */
	public void queryTrip(int vehicleID,Date day,IListResultCallBack<Trip> callback);

	/**
	 * 详细行车轨迹
	 * @param tripID 行车轨迹id
	 * @param callback
	 */
	public void detailTrip(String tripID,IListResultCallBack<GPSPoint> callback);

	/**
	 * 删除行车轨迹
	 * @param tripID 行车轨迹id
	 * @param callback
	 */
	public void deleteTrip(String tripID,IInvokeCallBack callback);
}
