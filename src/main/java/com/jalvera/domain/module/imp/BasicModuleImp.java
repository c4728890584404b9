/*
 * Implements customer and vehicle access as a single instance that joins an HTTP port with a local
 * database port. Building that instance registers it on the default EventBus and initialises the
 * database, so a LoginEvent triggers a background reload of maintenance data, permissions,
 * customer, vehicles and command templates. A successful vehicle list fetch stores the list in the
 * database and posts it on the bus before the caller's callback runs. The synchronous getters read
 * from the database port rather than the network.
 */
package com.jalvera.domain.module.imp;

import com.lidroid.xutils.util.LogUtils;
import com.jalvera.domain.IEntityCallBack;
import com.jalvera.domain.IListResultCallBack;
import com.jalvera.domain.M;
import com.jalvera.domain.Result;
import com.jalvera.domain.entity.Customer;
import com.jalvera.domain.entity.Vehicle;
import com.jalvera.domain.entity.VehicleListWraper;
import com.jalvera.domain.entity.VehicleStatus;
import com.jalvera.domain.entity.mainten.MaintenDepVO;
import com.jalvera.domain.entity.mainten.QueryReserveVO;
import com.jalvera.domain.entity.system.Brand;
import com.jalvera.domain.entity.system.BrandSeries;
import com.jalvera.domain.entity.system.CustomerPemVO;
import com.jalvera.domain.event.LoginEvent;
import com.jalvera.domain.module.IBasicModule;
import com.jalvera.port.db.BasicDBModule;
import com.jalvera.port.http.BasicHTTPModule;
import com.jalvera.util.GlobalConfig;
import com.jalvera.util.eventbus.EventBusUtil;

import de.greenrobot.event.EventBus;

import java.util.List;

public class BasicModuleImp implements IBasicModule {
	/**
	 * Created eagerly when the class loads, and the constructor is private, so registration and
	 * database setup happen once.
	 */
	public static final BasicModuleImp instance = new BasicModuleImp();

	private BasicModuleImp() {
		// Registration lets EventBus deliver LoginEvent to onEventBackgroundThread, which
		// greenrobot EventBus runs off the posting thread.
		EventBus.getDefault().register(this);
		BasicDBModule.instance.initial();
	}

	public Vehicle getVehicle(int vehicleID) {
		return BasicDBModule.instance.getVehicle(vehicleID);
	}

	public List<Vehicle> getVehicles() {
		return BasicDBModule.instance.listVehicles();
	}

	/**
	 * Runs on each login. The chain store query passes vehicle id 0, while the reservation query
	 * uses GlobalConfig.currentVehicleID, and both results are only logged. Permissions are
	 * written to the database. The customer, vehicle and template reloads pass empty callbacks, so
	 * for vehicles the lasting effect is the store and post inside listVehicle.
	 */
	public void onEventBackgroundThread(LoginEvent event) {
		M.mainten.queryMaintenDep(0, new IEntityCallBack<MaintenDepVO>() {
			@Override
			public void callback(Result r, final MaintenDepVO entity) throws Exception {
				LogUtils.i(String.valueOf(entity));
			}
		});
		M.mainten.queryMaintenReseve(GlobalConfig.currentVehicleID, new IEntityCallBack<QueryReserveVO>() {
			@Override
			public void callback(Result r, QueryReserveVO entity) throws Exception {
				LogUtils.i(String.valueOf(entity));
			}
		});

		/**
		 * 查询权限列表
		 */
		http.getCustomerPermission(new IListResultCallBack<CustomerPemVO>() {
			@Override
			public void callback(Result r, List<CustomerPemVO> list) throws Exception {
				BasicDBModule.instance.setPermission(list);
			}
		});

		getCustomer(IEntityCallBack.ENPTY);
		listVehicle(IListResultCallBack.ENPTY);
		/**
		 * 查询指令模板
		 */
		M.vehicle.listSMSTemplate(0, IListResultCallBack.ENPTY);
	}

	/**
	 * Static and shared. It is initialised after instance in textual order, so the constructor
	 * must not use it.
	 */
	static BasicHTTPModule http = new BasicHTTPModule();

	/**
	 * Values of Customer.getBindingStatus(): 0 means unbound, 1 bound to this phone, 2 bound to
	 * another phone.
	 */
	private static final int UNBINDED = 0;
	private static final int BINDEDTHISPHONE = 1;
	private static final int BINDOTHERPHONE = 2;

	@Override
	public void getCustomer(final IEntityCallBack<Customer> callback) {
		http.getCustomer(callback);
	}

	@Override
	public void listVehicle(final IListResultCallBack<Vehicle> callback) {
		http.listVehicle(new IListResultCallBack<Vehicle>() {
			@Override
			public void callback(Result r, List<Vehicle> list) throws Exception {
				// Only a successful, non-null list replaces the stored wrapper and is posted. The
				// caller's callback runs in every case with the raw result, so failures still
				// reach it.
				if (r.isSucc() && list != null) {
					VehicleListWraper vw = new VehicleListWraper(list);
					BasicDBModule.instance.setVw(vw);
					EventBusUtil.post(vw);
				}
				callback.callback(r, list);
			}
		});
	}

	@Override
	public void getVehicle(int vehicleID, IEntityCallBack<Vehicle> callback) {
		http.getVehicle(vehicleID, callback);
	}

	@Override
	public void getVehicleStatus(final int vehicleID, IEntityCallBack<VehicleStatus> callback) {
		http.getVehicleStatus(vehicleID, callback);
	}

	public void initial() {
	}

	@Override
	public Customer getCustomer() {
		return BasicDBModule.instance.detailCustomer();
	}

	@Override
	public boolean isCustomerBind() {
		// Any status other than 0 counts as bound, so both 1 and 2 return true. A customer must
		// already be stored for getCustomer() to return.
		return getCustomer().getBindingStatus() != UNBINDED;
	}

	@Override
	public boolean isCustomerBindThisPhone() {
		// Only status 1 returns true; 0 and 2 (bound to another phone) both return false.
		return BINDEDTHISPHONE == getCustomer().getBindingStatus();
	}

	@Override
	public void listBrand(IListResultCallBack<Brand> callback) {
		http.listBrand(callback);
	}

	@Override
	public void listSeries(int brandID, IListResultCallBack<BrandSeries> callback) {
		http.listSeries(brandID, callback);
	}

	@Override
	public void refreshVehicles() {
		M.basic.listVehicle(IListResultCallBack.ENPTY);
	}

	@Override
	public void refreshCustomer() {
		M.basic.getCustomer(IEntityCallBack.ENPTY);
	}
}
