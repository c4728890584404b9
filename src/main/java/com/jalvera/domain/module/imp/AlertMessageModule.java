/*
 * Implements the alert message features by handing every call straight to an
 * AlertMessageHttpModule, with its arguments and callback unchanged. Results and errors therefore
 * come only from that HTTP port.
 */
package com.jalvera.domain.module.imp;

import com.jalvera.domain.IEntityCallBack;
import com.jalvera.domain.IListResultCallBack;
import com.jalvera.domain.entity.AlertMessage;
import com.jalvera.domain.module.IAlertMessageModule;
import com.jalvera.port.http.AlertMessageHttpModule;

public class AlertMessageModule implements IAlertMessageModule{

	/**
	 * Created per instance and typed as the interface, so the HTTP port implements the same
	 * contract it serves.
	 */
	IAlertMessageModule httpModule = new AlertMessageHttpModule();

	@Override
	public void hasUnreadMessage(IEntityCallBack<Boolean> callback) {
		httpModule.hasUnreadMessage(callback);
	}

	@Override
	public void listAlertMessage(int pageNo, int type, IListResultCallBack<AlertMessage> callBack) {
		httpModule.listAlertMessage(pageNo, type, callBack);
	}

	@Override
	public void hasUnreadMessage(int type, IEntityCallBack<Boolean> callback) {
		httpModule.hasUnreadMessage(type, callback);
	}

	@Override
	public void hasAlarm(int vehicleID, IEntityCallBack<Boolean> callBack) {
		httpModule.hasAlarm(vehicleID, callBack);
	}
}
