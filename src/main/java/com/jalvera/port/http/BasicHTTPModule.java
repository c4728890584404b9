/*
 * Implements IBasicModule over HTTP for customer, vehicle, brand and permission queries. The
 * synchronous getters return fixed null or false values, so data arrives only through the callback
 * methods. getCustomer and getVehicle also post a successful entity on the event bus before
 * calling back, which lets refreshCustomer reach subscribers even though its own callback discards
 * the result.
 */
package com.jalvera.port.http;

import com.jalvera.domain.IEntityCallBack;
import com.jalvera.domain.IListResultCallBack;
import com.jalvera.domain.IPageResultCallBack;
import com.jalvera.domain.PageResult;
import com.jalvera.domain.Result;
import com.jalvera.domain.entity.Customer;
import com.jalvera.domain.entity.Vehicle;
import com.jalvera.domain.entity.VehicleStatus;
import com.jalvera.domain.entity.system.Brand;
import com.jalvera.domain.entity.system.BrandSeries;
import com.jalvera.domain.entity.system.CustomerPemVO;
import com.jalvera.domain.module.IBasicModule;
import com.jalvera.util.CustomerAppData;
import com.jalvera.util.eventbus.EventBusUtil;

import java.net.URLEncoder;

public class BasicHTTPModule implements IBasicModule {

	@Override
	public Customer getCustomer() {
		return null;
	}

	@Override
	public boolean isCustomerBind() {
		return false;
	}

	@Override
	public boolean isCustomerBindThisPhone() {
		return false;
	}

	@Override
	public void getCustomer(final IEntityCallBack<Customer> callback) {
		EntityHTTPUtils.postAndParse("/basic/customer/get", null,
				new IEntityCallBack<Customer>() {
					@Override
					public void callback(Result r, Customer entity)
							throws Exception {
						// Only a successful reply is broadcast; the caller's callback runs either
						// way, with a null entity on transport failure.
						if (r.isSucc()) {
							EventBusUtil.post(entity);
						}
						callback.callback(r, entity);
					}
				}, Customer.class);
	}

	@Override
	public void listVehicle(final IListResultCallBack<Vehicle> callback) {
		ListHTTPUtils.postAndParse("/basic/car/infos", null, callback,
				Vehicle.class);
	}

	@Override
	public void getVehicle(int vehicleID, final IEntityCallBack<Vehicle> callback) {
		// Uses the same path as listVehicle but sends one vehicleID and parses the reply as a
		// single entity instead of a list.
		EntityHTTPUtils.postAndParse("/basic/car/infos", new String[] {
				"vehicleID", String.valueOf(vehicleID) },
				new IEntityCallBack<Vehicle>() {
					@Override
					public void callback(Result r, Vehicle entity)
							throws Exception {
						if (r.isSucc()) {
							EventBusUtil.post(entity);
						}
						callback.callback(r, entity);
					}
				}, Vehicle.class);
	}

	@Override
	public void getVehicleStatus(int vehicleID,
			final IEntityCallBack<VehicleStatus> callback) {
		EntityHTTPUtils.postAndParse("/basic/car/status_OTU", new String[] {
				"vehicleID", String.valueOf(vehicleID), }, callback,
				VehicleStatus.class);
	}

	@Override
	public void listBrand(final IListResultCallBack<Brand> callback) {
		// Asks for up to 1000 brands in one page and reads only that page; a failed call passes a
		// null list.
		PageHTTPUtils.postAndParse("/basic/brand/query", new String[] {
				"pageSize", "1000" },
				new IPageResultCallBack<Brand>() {
					@Override
					public void callback(Result r, PageResult<Brand> page)
							throws Exception {
						if (r.isSucc()) {
							callback.callback(r, page.getEntityList());
						} else {
							callback.callback(r, null);
						}
					}
				}, Brand.class);
	}

	@Override
	public void listSeries(int brandID, IListResultCallBack<BrandSeries> callback) {
		ListHTTPUtils.postAndParse("/basic/vehicleModel/getSeriesModelTreeList",
				new String[] { "brandID", String.valueOf(brandID) }, callback,
				BrandSeries.class);
	}

	public void getCustomerPermission(
			IListResultCallBack<CustomerPemVO> callBack) {
		// input1 goes into the query string through the single-argument URLEncoder.encode, which
		// uses the platform default charset; no form parameters are sent.
		ListHTTPUtils.postAndParse(
				"/basic/customer/getModifyPermission?input1="
						+ URLEncoder.encode(CustomerAppData.instance
								.getInput1()), null, callBack,
				CustomerPemVO.class);
	}

	@Override
	public void refreshVehicles() {
		// Runs the request with the empty callback, so the list is discarded.
		listVehicle(IListResultCallBack.ENPTY);
	}

	@Override
	public void refreshCustomer() {
		getCustomer(IEntityCallBack.ENPTY);
	}
}
