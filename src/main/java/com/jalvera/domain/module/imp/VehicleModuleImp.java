/*
 * Vehicle operations go through here. Most are forwarded to VehicleHTTPModule, and some also
 * update local storage on success. Remote commands use the event bus instead: control takes a new
 * serial number from KVStore and keeps one pending callback. It then posts a ControlReqEvent and
 * completes through onEvent when a ControlResEvent with that serial arrives, or with R_TIMEOUT
 * after 30 seconds. The constructor registers the singleton with EventBus so onEvent receives
 * those responses.
 */
package com.jalvera.domain.module.imp;

import android.os.Handler;

import com.lidroid.xutils.util.LogUtils;
import com.jalvera.ble.core.SRBleService;
import com.jalvera.domain.IEntityCallBack;
import com.jalvera.domain.IInvokeCallBack;
import com.jalvera.domain.IListResultCallBack;
import com.jalvera.domain.IPageResultCallBack;
import com.jalvera.domain.M;
import com.jalvera.domain.Result;
import com.jalvera.domain.entity.CheckIMEIResult;
import com.jalvera.domain.entity.CommandTemp;
import com.jalvera.domain.entity.DTCEntity;
import com.jalvera.domain.entity.TLVBody;
import com.jalvera.domain.entity.Vehicle;
import com.jalvera.domain.entity.start.StartClock;
import com.jalvera.domain.event.ControlReqEvent;
import com.jalvera.domain.event.ControlResEvent;
import com.jalvera.domain.event.PlateNumberChangeEvent;
import com.jalvera.domain.module.IVehicleModule;
import com.jalvera.port.db.BasicDBModule;
import com.jalvera.port.db.KVStore;
import com.jalvera.port.http.VehicleHTTPModule;
import com.jalvera.util.GlobalConfig;
import com.jalvera.util.eventbus.EventBusUtil;

import de.greenrobot.event.EventBus;

import java.util.List;

public class VehicleModuleImp implements IVehicleModule {
	public final static VehicleModuleImp instance = new VehicleModuleImp();
	static IVehicleModule vh = VehicleHTTPModule.instance;
	
	private VehicleModuleImp(){
		// Registration lets EventBus call onEvent for each posted ControlResEvent.
		EventBus.getDefault().register(this);
	}

	
	/**
	 * Per-vehicle form; the overload below omits the vehicle ID.
	 */
	@Override
	public void hideTrip(int vehicleID, boolean hide, IInvokeCallBack callback) {
		vh.hideTrip(vehicleID, hide, callback);
	}

	@Override
	public void hideTrip(boolean hide, IInvokeCallBack callback) {
		vh.hideTrip(hide, callback);
	}

	@Override
	public void closeOBD(int vehicleID, boolean close, IInvokeCallBack callback) {
		vh.closeOBD(vehicleID, close, callback);
	}

	/**
	 * Only one command can be pending. A new command replaces both values, so an earlier callback
	 * matches neither a later response nor its own timeout.
	 */
	int currentSN = 0;
	IInvokeCallBack currentCallback = null;
	
	private void control(final int vehicleID, final int commandID, final IInvokeCallBack callback){
		currentSN = getControlSN();
		currentCallback = callback;
		//超过一定时间没有响应则进行回调
		new Handler().postDelayed(new Runnable() {
			// Captures the serial number at scheduling time. If a response has already reset
			// currentSN (say 11 to 0), the timeout sees 11 != 0 and does nothing.
			int postSN = currentSN;
			@Override
			public void run() {
				if(postSN == currentSN && currentCallback != null){
					try {
						currentCallback.callback(Result.R_TIMEOUT);
					} catch (Exception e) {
						LogUtils.e(null, e);
					}
					
					currentSN = 0;
					currentCallback = null;
				}
			}
		}, 30*1000);
		
		//发送控制请求，等待控制响应
		ControlReqEvent controlReq = new ControlReqEvent();
		controlReq.setCommandID(commandID);
		controlReq.setVehicleID(vehicleID);
		controlReq.setControlSerialNumber(currentSN);
		// Expects the vehicle to exist in BasicDBModule, because hasOTU is called on the lookup
		// result directly.
		controlReq.setHasOTU(BasicDBModule.instance.getVehicle(vehicleID).hasOTU());
		controlReq.setBluetoothConnected(SRBleService.canSendDataToBle(vehicleID, commandID));
		EventBusUtil.post(controlReq);
	}
	
	/**
	 * 获取当前控制的序列号
	 */
	private int getControlSN(){
		// The first call, with nothing stored, returns 10. Later calls return the stored value
		// plus one, so a stored "10" gives 11. The new value is written back before it is
		// returned. A non-numeric stored value makes parseInt throw.
		int result = 10;
		String snString = KVStore.get("vehicle.control.sn");
		if(snString != null){
			result = Integer.parseInt(snString)+1;
		}
		
		try {
			KVStore.update("vehicle.control.sn", String.valueOf(result));
		} catch (Exception e) {
		}
		return result;
	}
	
	public void onEvent(ControlResEvent msg){
		// Only a response whose serial number matches the pending command completes it. The Result
		// is built from the response code and message, and the pending state is then cleared.
		if(msg.getControlSerialNumber() == currentSN && currentCallback != null){
			try {
				currentCallback.callback(new Result(msg.getResultCode(),msg.getMessage()));
			} catch (Exception e) {
			}
			
			currentCallback = null;
			currentSN = 0;
		}
	}
	
	@Override
	public List<Vehicle> listVehicles() {
		// Served from BasicModuleImp, with no HTTP request.
		return BasicModuleImp.instance.getVehicles();
	}
	
	@Override
	public void getVehicleStatus(int vehicleID, IEntityCallBack<TLVBody> c) {
	    vh.getVehicleStatus(vehicleID, c);
	}
	
	@Override
	public void command(final int vehicleID, final int comamndID,
			final IInvokeCallBack callback) {
		control(vehicleID, comamndID, callback);
	}

	@Override
	public void getDTC(int vehicleID, IPageResultCallBack<DTCEntity> callback) {
		vh.getDTC(vehicleID, callback);
	}

	@Override
	public void listStartClock(int vehicleID,
			IListResultCallBack<StartClock> callback) {
		vh.listStartClock(vehicleID, callback);
	}

	@Override
	public void addStartClock(StartClock clock, IInvokeCallBack callback) {
		vh.addStartClock(clock, callback);
	}

	@Override
	public void updateStartClock(StartClock clock, IInvokeCallBack callback) {
		vh.updateStartClock(clock, callback);
	}

	@Override
	public void deleteStartClock(int startClockID, IInvokeCallBack callback) {
		vh.deleteStartClock(startClockID, callback);
	}

	@Override
	public void updatePlateNumber(final int vehicleID, final String plateNumber, final IInvokeCallBack callback) {
		vh.updatePlateNumber(vehicleID, plateNumber, new IInvokeCallBack() {
			
			@Override
			public void callback(Result r) throws Exception {
				if(r.isSucc()){
					// The new plate number is written locally only after the server accepts it,
					// before the caller is told.
					BasicDBModule.instance.doChangePlateNumber(new PlateNumberChangeEvent(vehicleID, plateNumber));
				}
				callback.callback(r);
			}
		});
	}

	@Override
	public void bindTerminal2Vehicle(final String imei, final int vehicleModelID,
			final IInvokeCallBack callBack) {
		vh.bindTerminal2Vehicle(imei, vehicleModelID,new IInvokeCallBack() {
			@Override
			public void callback(Result r) throws Exception {
				if(r.isSucc()){
					// On success the vehicle list is refreshed so the newly bound terminal
					// appears.
					M.basic.refreshVehicles();
				}
				callBack.callback(r);
			}
		});
		
	}

	@Override
	public void listSMSTemplate(int vehicleID,
			final IListResultCallBack<CommandTemp> callback) {
		vh.listSMSTemplate(vehicleID, new IListResultCallBack<CommandTemp>() {

			@Override
			public void callback(Result r, List<CommandTemp> list)
					throws Exception {
				// Templates are cached only for a successful, non-null list; the caller receives
				// the list either way.
				if(r.isSucc() && list != null){
					BasicDBModule.instance.setSMSTempaltes(list);
				}
				callback.callback(r, list);
			}
		});
	}

	@Override
	public Vehicle currentVehicle() {
		// Looks up the vehicle whose ID is held in GlobalConfig.currentVehicleID.
		return BasicDBModule.instance.getVehicle(GlobalConfig.currentVehicleID);
	}

	@Override
	public void modifyMileage(int vehicleID, int mileage,
			IInvokeCallBack callback) {
		vh.modifyMileage(vehicleID, mileage, callback);
	}

	@Override
	public void modifyNextMaintenMilage(int vehicleID, int mileage,
			IInvokeCallBack callback) {
		vh.modifyNextMaintenMilage(vehicleID, mileage, callback);
	}


	@Override
	public void updateBtInfo(int vehicleID, String macAddress,
			String moduleName, String softVersion, String hardVersion,
			IInvokeCallBack callback) {
		vh.updateBtInfo(vehicleID, macAddress, moduleName, softVersion, hardVersion, callback);
	}


	@Override
	public void finishBtSync(int vehicleID, String bluetoothID,
			IInvokeCallBack callback) {
		vh.finishBtSync(vehicleID, bluetoothID, callback);
	}

	@Override
	public void syncLocDeviceInfo(int vehicleID, String locID,
			String deviceInfo, IInvokeCallBack callback) {
		vh.syncLocDeviceInfo(vehicleID, locID, deviceInfo, callback);
	}

	@Override
	public void changeDevice(int vehicleID, String imei,
			IInvokeCallBack callback) {
		vh.changeDevice(vehicleID, imei, callback);
	}

	@Override
	public void checkDeviceIMEI(String imei,
			IEntityCallBack<CheckIMEIResult> callback) {
		vh.checkDeviceIMEI(imei, callback);
	}
	
}
