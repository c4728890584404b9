/*
 * Declares access to the signed-in customer, the vehicle list and a vehicle's status, and the
 * brand and series catalogue. Most methods report through a callback. getCustomer() and the two
 * binding checks answer directly, and the two refresh methods take no callback at all.
 */
package com.jalvera.domain.module;

import com.jalvera.domain.IEntityCallBack;
import com.jalvera.domain.IListResultCallBack;
import com.jalvera.domain.entity.Customer;
import com.jalvera.domain.entity.Vehicle;
import com.jalvera.domain.entity.VehicleStatus;
import com.jalvera.domain.entity.system.Brand;
import com.jalvera.domain.entity.system.BrandSeries;

public interface IBasicModule {

	public void getCustomer(IEntityCallBack<Customer> callback);

	/**
	 * Returns the customer at once, where the overload above delivers it through a callback.
	 */
	public Customer getCustomer();

	/**
	 * 刷新客户信息
	 */
	public void refreshCustomer();

	/**
	 * 客户是否被绑定，一种情况是被当前手机绑定，一种情况是绑定到其他手机
	 *
	 */
	public boolean isCustomerBind();

	/**
	 * 判断客户是否被这个手机绑定
	 *
	 */
	public boolean isCustomerBindThisPhone();

	public void listVehicle(IListResultCallBack<Vehicle> callback);

	public void getVehicle(int vehicleID,IEntityCallBack<Vehicle> callback);

	public void getVehicleStatus(int vehicleID,IEntityCallBack<VehicleStatus> callback);

	/**
	 * 刷新车辆列表
	 */
	public void refreshVehicles();

	/**
	 * 品牌列表
	 *
	 * @param callBack
	 */
	public void listBrand(IListResultCallBack<Brand> callBack);

	/**
	 * 车系列表
	 *
	 * @param brandID
	 * @param callBack
	 */
	public void listSeries(int brandID, IListResultCallBack<BrandSeries> callBack);

}
