/*
 * Maintenance operations are passed through to one static MaintenHTTPModule: department lookup,
 * adding, updating, paging and deleting service records, and querying or adding reservations. Each
 * result reaches the caller only through the callback it supplied. No method keeps local state or
 * changes the result.
 */
package com.jalvera.domain.module.imp;

import com.jalvera.domain.IEntityCallBack;
import com.jalvera.domain.IInvokeCallBack;
import com.jalvera.domain.IPageResultCallBack;
import com.jalvera.domain.entity.mainten.MaintenDepVO;
import com.jalvera.domain.entity.mainten.MaintenHis;
import com.jalvera.domain.entity.mainten.MaintenReservation;
import com.jalvera.domain.entity.mainten.QueryReserveVO;
import com.jalvera.domain.module.IMaintenModule;
import com.jalvera.port.http.MaintenHTTPModule;

public class MaintenModuleImp implements IMaintenModule {
	/**
	 * Static, so one HTTP module is shared by every instance of this class.
	 */
	static MaintenHTTPModule mh = new MaintenHTTPModule();
	@Override
	public void queryMaintenDep(int vehicleID,
			IEntityCallBack<MaintenDepVO> callBack) {
		mh.queryMaintenDep(vehicleID, callBack);
	}

	@Override
	public void addMaintenRecord(MaintenHis sav, IInvokeCallBack callBakc) {
		mh.addMaintenRecord(sav, callBakc);
	}

	@Override
	public void UpdateMaintenRecord(MaintenHis sav, IInvokeCallBack callBakc) {
		mh.UpdateMaintenRecord(sav, callBakc);
	}

	@Override
	public void queryMaintenRecord(int vehicleID, int pageNo,
			IPageResultCallBack<MaintenHis> callBakc) {
		// pageNo is passed unchanged, so page numbering follows the HTTP module's rules.
		mh.queryMaintenRecord(vehicleID, pageNo, callBakc);
	}

	@Override
	public void queryMaintenReseve(int vehicleID,
			IEntityCallBack<QueryReserveVO> callback) {
		mh.queryMaintenReseve(vehicleID, callback);
	}

	@Override
	public void AddMaintenReseve(MaintenReservation save,
			IInvokeCallBack callback) {
		mh.AddMaintenReseve(save, callback);
	}

	@Override
	public void cancelMaintenReseve(int vehicleID, IInvokeCallBack callback) {}
	
	
	@Override
	public void deleteMainteRcord(int maintenReservationID,
			IInvokeCallBack call) {
		// The id argument is forwarded as given to the HTTP delete call.
		mh.deleteMainteRcord(maintenReservationID, call);
	}

}
