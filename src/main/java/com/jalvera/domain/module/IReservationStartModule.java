/*
 * Declares create, read, update and delete for reservation start settings. query lists a vehicle's
 * entries, add and update take a whole entity, and delete takes an entry id.
 */
package com.jalvera.domain.module;

import com.jalvera.domain.IInvokeCallBack;
import com.jalvera.domain.IListResultCallBack;
import com.jalvera.domain.entity.ReservationStartEntity;

public interface  IReservationStartModule {

	/**
	 * 查询预约启动设置
	 */
	public void query(int vehicleID,IListResultCallBack<ReservationStartEntity> callBack);

	/**
	 * 新增预约启动设置
	 */
	public void add(ReservationStartEntity r,IInvokeCallBack callBack);

	/**
	 * 更新预约启动设置
	 */
	public void update(ReservationStartEntity r,IInvokeCallBack callBack);

	/**
	 * 删除预约启动设置
	 */
	public void  delete(int id,IInvokeCallBack callBack);

}
