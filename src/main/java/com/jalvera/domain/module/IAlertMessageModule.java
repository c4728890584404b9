package com.jalvera.domain.module;

import com.jalvera.domain.IEntityCallBack;
import com.jalvera.domain.IListResultCallBack;
import com.jalvera.domain.entity.AlertMessage;

/**
 * Alert, notification and push message queries. Results come back only through the callbacks,
 * never as return values.
 */
public interface IAlertMessageModule {

	/**
	 * These type codes match the 1/2/3 list in listAlertMessage: alarm, notify, push.
	 */
	public static final int T_ALARM =1;
	public static final int T_NOTIFY =2;
	public static final int T_PUSH =3;

	/**
	 * 是否有未读消息
	 * @param callback
	 */
	public void hasUnreadMessage(IEntityCallBack<Boolean> callback);

	/**
	 * 是否有未读消息
	 * @param callback
	 */
	public void hasUnreadMessage(int type,IEntityCallBack<Boolean> callback);
	/**
	 * 查询消息
	 * @param pageNo 页码
	 * @param type 列表类型：1：警告，2：通知，3:推送消息
	 * @param callBack
	 */
	public void listAlertMessage(int pageNo, int type,IListResultCallBack<AlertMessage> callBack);
	/**
	 * 是否有报警
	 *
	 * @param vehicleID 车辆
	 * @param callback
	 */
	public void hasAlarm(int vehicleID,IEntityCallBack<Boolean> callback);
}
