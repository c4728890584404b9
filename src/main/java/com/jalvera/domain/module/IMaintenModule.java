package com.jalvera.domain.module;

import com.jalvera.domain.IEntityCallBack;
import com.jalvera.domain.IInvokeCallBack;
import com.jalvera.domain.IPageResultCallBack;
import com.jalvera.domain.entity.mainten.MaintenDepVO;
import com.jalvera.domain.entity.mainten.MaintenHis;
import com.jalvera.domain.entity.mainten.MaintenReservation;
import com.jalvera.domain.entity.mainten.QueryReserveVO;

/**
 * Maintenance records, chain store lookup and reservations. Queries take a vehicle id and records
 * are paged by pageNo. Deleting a record takes that record's own id, while cancelling a
 * reservation takes the vehicle id.
 */
public interface IMaintenModule {

	/**
	 * 查询最近保养记录
	 * @param vehicleID 车辆ID
	 * @param pageNo
	 * @param callBack
	 */
	public void queryMaintenRecord(int vehicleID,int pageNo, IPageResultCallBack<MaintenHis> callBack);

	/**
	 * 删除保养记录
	 * @param id record id
	 * @param callBack
	 */
	public void deleteMainteRcord(int id,IInvokeCallBack callBack);

	/**
	 * 新增保养记录
	 * @param m
	 * @param callback
	 */
	public void addMaintenRecord(MaintenHis m,IInvokeCallBack callback);

	/**
	 * 编辑保养记录
	 * @param m
	 * @param callback
	 */
	public void UpdateMaintenRecord(MaintenHis m,IInvokeCallBack callback);


	/**
	 *查询连锁店信息
	 * @param vehicleID 车辆ID
	 * @param callback
	 */
	public void queryMaintenDep(int vehicleID,IEntityCallBack<MaintenDepVO> callback);

	/**
	 *查询用户预约列表
	 * @param vehicleID 车辆ID
	 * @param callback
	 */
	public void queryMaintenReseve(int vehicleID,IEntityCallBack<QueryReserveVO> callback);


	/**
	 *新增预约
	 * @param maintenReservation
	 * @param callback
	 */
	public void AddMaintenReseve(MaintenReservation maintenReservation,IInvokeCallBack callback);

	/**
	 *取消预约
	 * @param vehicleID 车辆ID
	 * @param callback
	 */
	public void cancelMaintenReseve(int vehicleID,IInvokeCallBack callback);
}
