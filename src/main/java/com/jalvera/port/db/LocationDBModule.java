package com.jalvera.port.db;

import com.lidroid.xutils.DbUtils;
import com.jalvera.domain.IInvokeCallBack;
import com.jalvera.domain.IListResultCallBack;
import com.jalvera.domain.entity.location.GPSPoint;
import com.jalvera.domain.entity.location.Trip;
import com.jalvera.domain.module.ILocationModule;
import com.jalvera.ui.core.JalveraApplication;

import java.util.Date;

/**
 * Implements the location module's trip query, deletion and detail lookups on top of the app
 * database handle. Every method body is empty, so each call returns at once without touching the
 * database or invoking the supplied callback.
 */
public class LocationDBModule implements ILocationModule {

	static DbUtils db = JalveraApplication.getInstance().getDB();

	@Override
	public void queryTrip(int vehicleID, Date day,
			IListResultCallBack<Trip> callback) {

	}

	@Override
	public void deleteTrip(String tripID, IInvokeCallBack callback) {

	}

	@Override
	public void detailTrip(String tripID, IListResultCallBack<GPSPoint> callback) {

	}

}
