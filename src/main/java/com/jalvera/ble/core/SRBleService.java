/*
 * Runs an Android service that keeps one SRBlePeripheral per bluetooth-equipped vehicle and drives
 * low-energy scanning and connections. init publishes the service in the static instance field, so
 * the static helpers that report state or start a connection read its mBles list, and fall back to
 * disconnected or do nothing while it is null. scanLeDevice sends start and stop messages to
 * mHandler, which alone calls the adapter's scan methods, and a delayed runnable ends each scan
 * after SCAN_PERIOD. The scan callback connects peripherals whose MAC matches a found device,
 * while EventBus events and the adapter-state broadcast start or stop scans, disconnect
 * peripherals or rebuild the list.
 */
package com.jalvera.ble.core;

import android.annotation.SuppressLint;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.lidroid.xutils.util.LogUtils;
import com.jalvera.domain.M;
import com.jalvera.domain.entity.Vehicle;
import com.jalvera.domain.entity.VehicleListWraper;
import com.jalvera.domain.event.AppInEvent;
import com.jalvera.domain.event.AppOutEvent;
import com.jalvera.domain.event.LogoutEvent;
import com.jalvera.ui.core.JalveraApplication;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

@SuppressLint({ "NewApi", "DefaultLocale", "HandlerLeak" })
public class SRBleService extends Service {

	// Set in init. The static helpers read it and treat null as no service, giving a disconnected
	// state or doing nothing.
	static SRBleService instance = null;
	
	// Stays null when init returns before fetching it, so scanLeDevice and the state receiver
	// check for null before using it.
	private BluetoothAdapter mBluetoothAdapter;
	// Written only by mHandler on start and stop messages. scanLeDevice reads it to choose between
	// restarting the stop timer and starting a new scan.
	private boolean mScanning;
	// In milliseconds: each scan stops 10 s after the last scanLeDevice(true) call that reached
	// the adapter.
	private static final long SCAN_PERIOD = 10000;
	// Holds at most one peripheral per vehicle ID, because refreshVehicleList removes an old entry
	// before adding its replacement. Lookups walk it linearly and take the first match.
	private ArrayList<SRBlePeripheral> mBles = new ArrayList<SRBlePeripheral>();

	public static final int ACTION_START_SCAN = 0;
	public static final int ACTION_STOP_SCAN = 1;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		init();
		this.registerBleBoradcastReceiver();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		this.unregisterReceiver(stateChangeReceiver);
		try {
			EventBus.getDefault().unregister(this);
		} catch (Exception e) {
			LogUtils.e(null, e);
		}

		// Stops scanning before disconnecting, and passes true so each peripheral gets the same
		// flag as on logout.
		scanLeDevice(false);
		stopAllConnection(true);
	}

	@Override
	@Deprecated
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}

	// 初始化
	private void init() {
		// Set first, so the static helpers can reach this service even when the checks below
		// return early.
		SRBleService.instance = this;
		
		EventBus.getDefault().register(this);

		// Returning here leaves the adapter null, and mBles stays empty until a vehicle list event
		// fills it.
		if (!isSupportBle()) {
			return;
		}

		BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		if (mBluetoothAdapter == null) {
			mBluetoothAdapter = bluetoothManager.getAdapter();
		}
		if (mBluetoothAdapter == null) {
			JalveraApplication.toast("当前设备不支持蓝牙4.0");
			return;
		}

		// initil
		List<Vehicle> listVehicle = M.vehicle.listVehicles();
		// Builds peripherals for the stored vehicles, which also starts a connection for each new
		// one.
		this.refreshVehicleList(listVehicle);
	}

	/*
	 * 检测蓝牙是否支持，不支持时提示；当前始终返回false
	 */
	public static boolean isSupportBle() {
		if (!JalveraApplication.instance.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
			JalveraApplication.toast("当前设备不支持蓝牙4.0");
		}
		return false;
	}

	/*
	 * 查询车辆蓝牙连接状态
	 */
	public static int connectionStateWithVehicleID(int vehicleID) {
		if (SRBleService.isSupportBle() == false) {
			return SRBlePeripheral.STATE_DISCONNECTED;
		}

		if (null != SRBleService.instance) {
			SRBlePeripheral ble = SRBleService.instance.peripheralWithVehicleID(vehicleID);
			return ble != null ? ble.connectionState() : SRBlePeripheral.STATE_DISCONNECTED;
		}

		return SRBlePeripheral.STATE_DISCONNECTED;
	}

	/*
	 * 车辆蓝牙是否连接
	 */
	public static boolean canSendDataToBle(int vehicleID) {
		int connectionState = SRBleService.connectionStateWithVehicleID(vehicleID);
		return connectionState == SRBlePeripheral.STATE_CONNECTED;
	}

	/*
	 * 车辆蓝牙是否连接并且支持指定指令
	 */
	public static boolean canSendDataToBle(int vehicleID, int intruction) {
		int connectionState = SRBleService.connectionStateWithVehicleID(vehicleID);
		if (connectionState == SRBlePeripheral.STATE_CONNECTED) {
			// Both instance and the peripheral are non-null here, because
			// connectionStateWithVehicleID returns connected only after finding both.
			SRBlePeripheral bleDevice = SRBleService.instance.peripheralWithVehicleID(vehicleID);
			return bleDevice.bleInstruction(intruction) != null;
		}
		return false;
	}

	/*
	 * 开始连接指定车辆的蓝牙
	 */
	public static void connectDeviceWithVehicleID(int vehicleID) {
		if (SRBleService.isSupportBle() == false) {
			return;
		}

		if (null != SRBleService.instance) {
			final SRBlePeripheral bleDevice = SRBleService.instance.peripheralWithVehicleID(vehicleID);

			if (bleDevice != null && bleDevice.connectionState() != SRBlePeripheral.STATE_CONNECTED) {
				// If the adapter yields a device for the stored MAC, the peripheral connects
				// directly; otherwise a scan is started so the scan callback can connect it.
				BluetoothDevice device = SRBleService.instance.mBluetoothAdapter.getRemoteDevice(bleDevice.bleMacAddress);
				if (device != null) {
					bleDevice.connect();
				} else {
					SRBleService.instance.scanLeDevice(true);
				}
				// Marked connecting in both branches, so the thread below can detect an attempt
				// that never finishes.
				bleDevice.updateConnectionState(SRBlePeripheral.STATE_CONNECTING);

				// 超时仍在连接中则重置为未连接
				new Thread(new Runnable() {

					@Override
					public void run() {
						try {
							Thread.sleep(10000);
							// Only a peripheral still connecting 10 s later is reset; one that
							// connected or dropped in the meantime keeps its state. Each call
							// starts its own thread.
							if (bleDevice.connectionState() == SRBlePeripheral.STATE_CONNECTING) {
								bleDevice.updateConnectionState(SRBlePeripheral.STATE_DISCONNECTED);
							}
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}).start();
			}

		}
	}

	/*
	 * 扫描蓝牙设备
	 */
	public void scanLeDevice(final boolean enable) {
		if (SRBleService.isSupportBle() == false) {
			return;
		}

		if (mBluetoothAdapter != null) {
			LogUtils.e("【蓝牙】是否开启--->" + mBluetoothAdapter.isEnabled());
			if (enable) {
				// With the adapter off, enable() only requests power-on and no scan starts now.
				// The state receiver calls this method again once the adapter is on and the app is
				// in the foreground.
				if (mBluetoothAdapter.isEnabled() == false) {
					mBluetoothAdapter.enable();
				} else {
					// If a scan is already running, only the pending stop is cancelled, so the 10
					// s window restarts instead of a second scan starting.
					if (mScanning) {
						mHandler.removeCallbacks(delayRunnable);
					} else {
						mHandler.sendEmptyMessage(ACTION_START_SCAN);
					}

					// Example: a scan started at 0 s and renewed at 6 s stops at 16 s.
					mHandler.postDelayed(delayRunnable, SCAN_PERIOD);

					// Peripherals that still need a connection are also connected directly,
					// without waiting for the scan callback.
					for (SRBlePeripheral peripheral : mBles) {
						if (peripheral.needConnect()) {
							if (mBluetoothAdapter.getRemoteDevice(peripheral.bleMacAddress) != null) {
								peripheral.connect();
							}
						}
					} 
				}
			} else {
				// The pending timed stop is cancelled so it cannot fire after this immediate stop.
				mHandler.removeCallbacks(delayRunnable);
				mHandler.sendEmptyMessage(ACTION_STOP_SCAN);
			}
		}
	}

	/*
	 * 断开所有蓝牙连接
	 */
	public void stopAllConnection(boolean isLogout) {
		LogUtils.e("【蓝牙】断开所有蓝牙连接");
		for (SRBlePeripheral peripheral : mBles) {
			peripheral.disconnect(isLogout);
		}
	}
	
	/*
	 * 是否需要连接
	 */
	private boolean needConnection() {
		boolean need = false;
		for (SRBlePeripheral peripheral : mBles) {
			if (peripheral.needConnect()) {
				need = true;
				break;
			}
		}
		return need;
	}

	/*
	 * 刷新车辆列表
	 */
	private void refreshVehicleList(List<Vehicle> listVehicle) {
		// A null list changes nothing. Peripherals whose vehicles are missing from the list stay
		// in mBles.
		if (listVehicle == null) {
			return;
		}
		for (Vehicle vehicle : listVehicle) {

			SRBlePeripheral ble = peripheralWithVehicleID(vehicle.getVehicleID());
			if (vehicle.hasBluetooth() == false) { // 没有蓝牙
				continue;
			} else if (ble != null && ble.bleServerMac.equals(vehicle.getBluetooth().getMac())) { // 没有变化
				// Compared against bleServerMac. An unchanged value keeps the existing peripheral
				// and its connection.
				continue;
			} else if (ble != null && ble.bleServerMac.equals(vehicle.getBluetooth().getMac()) == false) { // 之前有蓝牙MAC变了
				// The old peripheral is disconnected and removed before its replacement is added,
				// so each vehicle ID keeps a single entry.
				ble.disconnect(false);
				mBles.remove(ble);
			}

			SRBlePeripheral mBLE = new SRBlePeripheral(this, vehicle.getVehicleID(), vehicle.getBluetooth().getMac(), vehicle.getBluetooth().getBluetoothID(), vehicle.getBluetooth().getKey());
			mBles.add(mBLE);
			LogUtils.e("【蓝牙】添加车辆:" + vehicle.getVehicleID() + "|" + vehicle.getBluetooth().getMac() + "|" + mBLE.connectionState());
			
			// 主动连接蓝牙
			SRBleService.connectDeviceWithVehicleID(vehicle.getVehicleID());
		}
	}

	/*
	 * 扫描蓝牙设备回调
	 */
	private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
		@Override
		public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
			try {
				// The raw scan record is decoded as UTF-8 only for this log line; if decoding
				// throws, the line is logged without it.
				LogUtils.e("【蓝牙】发现设备->" + device.getName() + "(" + rssi + ")|" + device.getAddress() + "|" + new String(scanRecord, "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				LogUtils.e("【蓝牙】发现设备->" + device.getName() + "(" + rssi + ")|" + device.getAddress());
				e.printStackTrace();
			}
			
			// 开始连接设备
			SRBlePeripheral peripheral = peripheralWithAndroidMac(device.getAddress());
			// The found address is matched by exact, case-sensitive comparison with each
			// bleMacAddress. Unknown devices, and peripherals that no longer need connecting, are
			// ignored.
			if (peripheral != null && peripheral.needConnect()) {
				peripheral.connect();
			}
			
			// 没有可用的扫描连接 可以停止扫描和连接了
			if(needConnection() == false) {
				// Scanning stops as soon as no peripheral needs a connection, which includes the
				// case where mBles is empty.
				SRBleService.this.scanLeDevice(false);
			}
		}
	};

	/*
	 * 监听蓝牙状态变化
	 */
	private BroadcastReceiver stateChangeReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Registered in onCreate even when init() returned before taking the adapter.
			if (mBluetoothAdapter == null) {
				return;
			}
			LogUtils.e("【蓝牙】是否开启--->" + mBluetoothAdapter.isEnabled());
			// Only the adapter being on triggers a scan, and only while the app is in the
			// foreground; other states are ignored.
			if (BluetoothAdapter.STATE_ON == mBluetoothAdapter.getState()) { // 处于开启状态
				if (JalveraApplication.isAppOnForeground(context)) { // 前台状态
					SRBleService.this.scanLeDevice(true);// 开始扫描
				}
			}
		}
	};

	// Created without a Looper argument, so it runs on the thread that builds the service, and
	// every scan start and stop happens there.
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			if (msg.what == SRBleService.ACTION_START_SCAN) {
				// The adapter is not checked here because these messages are sent only from
				// scanLeDevice after its null check, either directly or through delayRunnable.
				mScanning = true;
				mBluetoothAdapter.startLeScan(mLeScanCallback);// 开始扫描
				LogUtils.e("【蓝牙】开始扫描...");
			} else if (msg.what == SRBleService.ACTION_STOP_SCAN) {
				mScanning = false;
				mBluetoothAdapter.stopLeScan(mLeScanCallback);// 停止扫描
				LogUtils.e("【蓝牙】结束扫描...");
			}

		}
	};
	
	// 注册蓝牙状态变化广播
	private void registerBleBoradcastReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		SRBleService.this.registerReceiver(stateChangeReceiver, intentFilter);
	}

	// ============ Tools ===========================================================================

	private Runnable delayRunnable = new Runnable() {
		@Override
		public void run() {
			// Posted by scanLeDevice(true) with the SCAN_PERIOD delay, and removed when a scan is
			// renewed or stopped early, so only the latest posting fires.
			mHandler.sendEmptyMessage(ACTION_STOP_SCAN);
		}
	};
	
	private SRBlePeripheral peripheralWithVehicleID(int vehicleID) {
		for (SRBlePeripheral peripheral : mBles) {
			if (peripheral.vehicleID == vehicleID) {
				return peripheral;
			}
		}
		return null;
	}

	private SRBlePeripheral peripheralWithAndroidMac(String androidMac) {
		for (SRBlePeripheral peripheral : mBles) {
			if (peripheral.bleMacAddress.equals(androidMac)) {
				return peripheral;
			}
		}
		return null;
	}

	// ============ EventBus ========================================================================
	
	public void onEventMainThread(AppInEvent e) {
		LogUtils.e("【蓝牙】AppInEvent---------------");
		scanLeDevice(true);
	}

	// Leaving the app stops scanning and disconnects with false, but keeps mBles so the next
	// foreground event can reconnect.
	public void onEventMainThread(AppOutEvent e) {
		LogUtils.e("【蓝牙】AppOutEvent---------------");
		scanLeDevice(false);
		stopAllConnection(false);
	}

	// Logout disconnects with true and clears mBles, which is refilled only by a later vehicle
	// list event.
	public void onEventMainThread(LogoutEvent e) {
		LogUtils.e("【蓝牙】LogoutEvent---------------");
		scanLeDevice(false);
		stopAllConnection(true);
		mBles.clear();
	}
	
	public void onEventMainThread(VehicleListWraper vl) {
		LogUtils.e("【蓝牙】VehicleListWraper---------------");
		this.refreshVehicleList(vl.getVehicles());
	}
	
	// The event payload is not used; the full vehicle list is reloaded from M.vehicle instead.
	public void onEventMainThread(Vehicle v) {
		LogUtils.e("【蓝牙】VehicleListWraper---------------");
		List<Vehicle> listVehilces = M.vehicle.listVehicles();
		this.refreshVehicleList(listVehilces);
	}
}
