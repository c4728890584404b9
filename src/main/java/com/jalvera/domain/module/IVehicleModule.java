package com.jalvera.domain.module;

import com.jalvera.domain.IEntityCallBack;
import com.jalvera.domain.IInvokeCallBack;
import com.jalvera.domain.IListResultCallBack;
import com.jalvera.domain.IPageResultCallBack;
import com.jalvera.domain.entity.CheckIMEIResult;
import com.jalvera.domain.entity.CommandTemp;
import com.jalvera.domain.entity.DTCEntity;
import com.jalvera.domain.entity.TLVBody;
import com.jalvera.domain.entity.Vehicle;
import com.jalvera.domain.entity.start.StartClock;

import java.util.List;

/**
 * Only currentVehicle and listVehicles return a value directly; every other method reports through
 * its callback. hideTrip has an overload without a vehicle id. getVehicleStatus here returns a
 * TLVBody for a vehicle still awaiting binding, unlike IBasicModule.getVehicleStatus.
 * listSMSTemplate takes a vehicle id. Terminals are identified by an IMEI string in
 * bindTerminal2Vehicle, changeDevice and checkDeviceIMEI. updateBtInfo passes the gateway MAC,
 * module name, software and hardware version as strings. The mileage methods take whole numbers
 * in a parameter named milage.
 */
public interface IVehicleModule {

	/**
	 * 获取当前车辆
	 */
	public Vehicle currentVehicle();
	/**
	 * 车辆列表
	 *
	 */
	public List<Vehicle> listVehicles();

	/**
	 * 修改车牌号码
	 * @param vehicleID 车辆ID
	 * @param plateNumber 车牌号码
	 * @param callback
	 */
	public void updatePlateNumber(int vehicleID, String plateNumber, IInvokeCallBack callback);

	/**
	 * 修改里程
	 * @param vehicleID
	 * @param milage
	 * @param callback
	 */
	public void modifyMileage(int vehicleID, int milage, IInvokeCallBack callback);

	/**
	 * 修改下次保养里程
	 * @param vehicleID
	 * @param milage
	 * @param callback
	 */
	public void modifyNextMaintenMilage(int vehicleID, int milage, IInvokeCallBack callback);

	/**
	 * 发送控制指令
	 * @param vehicleID
	 * @param command
	 * @param callback
	 */
	public void command(int vehicleID,int command,IInvokeCallBack callback);

	/**
	 * 开启关闭隐私模式
	 * @param vehicleID
	 * @param hide
	 * @param callback
	 */
	public void hideTrip(int vehicleID, boolean hide,IInvokeCallBack callback);

	/**
	 * 开启关闭隐私模式
	 * @param hide
	 * @param callback
	 */
	public void hideTrip(boolean hide,IInvokeCallBack callback);

	/**
	 * 查询故障码记录
	 * @param vehicleID
	 * @param callback
	 */
	public void getDTC(int vehicleID,IPageResultCallBack<DTCEntity> callback);

	/**
	 * 净网关配置文件同步完成
	 * @param vehicleID
	 * @param callback
	 */
	public void finishBtSync(int vehicleID, String bluetoothID, IInvokeCallBack callback);


	/**
	 * 开启关闭车辆OBD
	 * @param vehicleID
	 * @param flag true:OBD断开链接，false:OBD恢复链接
	 * @param callback
	 */
	public void closeOBD(int vehicleID, boolean flag, IInvokeCallBack callback);


	/**
	 * 查询待绑定车辆的最后一次车辆状态
	 * @param vehicleID
	 * @param callback
	 */
	public void getVehicleStatus(int vehicleID,IEntityCallBack<TLVBody> callback);

	/**
	 * 绑定终端与车辆
	 *
	 * @param imei        终端号
	 * @param vehicleModelID 车型ID
	 * @param callBack
	 */
	public void bindTerminal2Vehicle(String imei, int vehicleModelID, IInvokeCallBack callBack);

	/**
	 * 更换车辆终端
	 *
	 * @param vehicleID
	 * @param imeiNew   新终端号
	 * @param callBack
	 */
	public void changeDevice(int vehicleID, String imeiNew, IInvokeCallBack callBack);

	/**
	 * 查询车辆启动设置列表
	 */
	public void listStartClock(int vehicleID, IListResultCallBack<StartClock> callBack);

	/**
	 * 新增车辆启动设置
	 */
	public void addStartClock(StartClock clock, IInvokeCallBack callBack);

	/**
	 * 更新车辆启动设置
	 */
	public void updateStartClock(StartClock clock, IInvokeCallBack callBack);

	/**
	 * 删除车辆启动设置
	 */
	public void deleteStartClock(int clockID, IInvokeCallBack callBack);

	/**
	 * 查询短信模板/指令模板
	 * @param vehicleID 车辆ID
	 */
	public void listSMSTemplate(int vehicleID, IListResultCallBack<CommandTemp> callBack);

	/**
	 * 更新智能网关配置信息
	 * @param vehicleID
	 * @param macAddress  Mac
	 * @param moduleName  模块名称
	 * @param softVersion 软件版本
	 * @param hardVersion 硬件版本
	 * @param callBack
	 */
	public void updateBtInfo(int vehicleID, String macAddress, String moduleName, String softVersion, String hardVersion, IInvokeCallBack callBack);

	/**
	 * 用IMEI 查询设备信息
	 * @param imei
	 * @param callBack
	 */
	public void checkDeviceIMEI(String imei, IEntityCallBack<CheckIMEIResult> callBack);

	/**
	 * 借用他人手机同步设备信息
	 * @param vehicleID
	 * @param locID
	 * @param deviceInfo
	 * @param callBack
	 */
	public void syncLocDeviceInfo(int vehicleID ,String locID,String deviceInfo, IInvokeCallBack callBack);
}
