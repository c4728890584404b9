/*
 * Queries and deletes a vehicle's trips by posting to the gateway. The two query methods go
 * through PageHTTPUtils and unwrap the returned page into the plain list their IListResultCallBack
 * expects; deletion goes through InvokeHTTPUtils.
 */
package com.jalvera.port.http;

import com.jalvera.domain.IInvokeCallBack;
import com.jalvera.domain.IListResultCallBack;
import com.jalvera.domain.IPageResultCallBack;
import com.jalvera.domain.PageResult;
import com.jalvera.domain.Result;
import com.jalvera.domain.entity.location.GPSPoint;
import com.jalvera.domain.entity.location.Trip;
import com.jalvera.domain.module.ILocationModule;
import com.jalvera.util.StringUtils;

import java.util.Date;

public class LocationHTTPModule implements ILocationModule {

	@Override
	public void queryTrip(int vehicleID, Date day, final IListResultCallBack<Trip> callback) {
		// 查询范围：day 前8小时至后16小时，共24小时
		long startTime = day.getTime() - 28800000;
		// For a day at 00:00 the window is 16:00 of the previous day to 16:00 of day, 24 hours in
		// all.
		long endTime = day.getTime() + 57600000;
		PageHTTPUtils.postAndParse(
				"/gateway/trip/query",
				new String[] { "vehicleID", vehicleID + "", "startTime", StringUtils.toString(new Date(startTime)),
						"endTime", StringUtils.toString(new Date(endTime)) }, new IPageResultCallBack<Trip>() {

					@Override
					public void callback(Result r, PageResult<Trip> page) throws Exception {
						// A failed result is forwarded with a null list. On success only the
						// entity list of this single returned page is passed on.
						if (!r.isSucc()) {
							callback.callback(r, null);
							return;
						}
						callback.callback(r, page.getEntityList());
					}
				}, Trip.class);
	}

	@Override
	public void detailTrip(String tripID, final IListResultCallBack<GPSPoint> callback) {
		// Asks for pageSize 3000; no further pages are requested, so the callback gets at most
		// what this one page holds.
		PageHTTPUtils.postAndParse("/gateway/trip/gpsPoints", new String[] { "tripID", tripID, "pageSize", "3000" },
				new IPageResultCallBack<GPSPoint>() {

					@Override
					public void callback(Result r, PageResult<GPSPoint> page) throws Exception {
						if (!r.isSucc()) {
							callback.callback(r, null);
							return;
						}

						callback.callback(r, page.getEntityList());
					}
				}, GPSPoint.class);
	}

	@Override
	public void deleteTrip(String tripID, IInvokeCallBack callback) {
		InvokeHTTPUtils.postAndParse("/gateway/trip/updateEffective", new String[] { "tripID", tripID }, callback);
	}
}
