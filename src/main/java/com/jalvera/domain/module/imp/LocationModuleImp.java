/*
 * Implements trip listing, trip point detail and trip deletion by forwarding each call unchanged
 * to a LocationHTTPModule, so results and errors come only from that port.
 */
package com.jalvera.domain.module.imp;

import com.jalvera.domain.IInvokeCallBack;
import com.jalvera.domain.IListResultCallBack;
import com.jalvera.domain.entity.location.GPSPoint;
import com.jalvera.domain.entity.location.Trip;
import com.jalvera.domain.module.ILocationModule;
import com.jalvera.port.http.LocationHTTPModule;

import java.util.Date;

public class LocationModuleImp implements ILocationModule {

	/**
	 * Static and typed as the interface, so all instances share one HTTP port that implements the
	 * same contract.
	 */
	static ILocationModule httpModule = new LocationHTTPModule();

	@Override
	public void queryTrip(int vehicleID, Date day, IListResultCallBack<Trip> callback) {
		httpModule.queryTrip(vehicleID, day, callback);
	}

	@Override
	public void detailTrip(String tripID, IListResultCallBack<GPSPoint> callback) {
		httpModule.detailTrip(tripID, callback);
	}

	@Override
	public void deleteTrip(String tripID, IInvokeCallBack callback) {
		httpModule.deleteTrip(tripID, callback);
	}
}
