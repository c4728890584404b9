// Stand-in for the Renvoza vehicle BLE SDK (com.renvoza.vehicle), a device link on Android's Bluetooth API:
// start() connects to the terminal by MAC with BluetoothDevice.connectGatt and counts as logged in once GATT
// connects (the terminal's authentication protocol is not known here, so the id and key are not checked). A
// command is written as one byte (the command code) to the first writable characteristic the terminal offers and
// succeeds when the terminal acknowledges the write. The MAC comes as the server keeps it (12 hex digits in reverse
// byte order, as the app's SRBlePeripheral reads it). Status arrives as notifications of a characteristic, taken here
// as 3-byte records (StatusConstant key, 2 bytes big-endian; status, 1 byte) and reported to the IStatusListener.
package com.renvoza.vehicle;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.renvoza.vehicle.dataModel.BleData;
import com.renvoza.vehicle.dataModel.StatusItem;
import com.renvoza.vehicle.framework.IStatusListener;
import com.renvoza.vehicle.framework.MsgResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action0;

public class SRBleSDK {

	private static final String TAG = "SRBleSDK";
	private static Application application;

	private final Context context;
	private final Handler main = new Handler(Looper.getMainLooper());
	private boolean releaseImmediately;
	private Action0 onLogin;
	private Action0 onDisconn;
	private IStatusListener statusListener;
	private BluetoothGatt gatt;
	private volatile boolean loggedIn;
	private Subscriber<? super MsgResult<BleData>> pending;

	private final BluetoothGattCallback callback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				loggedIn = true;
				g.discoverServices();
				if (onLogin != null) {
					onLogin.call();
				}
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				linkLost();
			}
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic ch) {
			byte[] v = ch.getValue();
			List<StatusItem> items = new ArrayList<StatusItem>();
			for (int i = 0; v != null && i + 2 < v.length; i += 3) {
				items.add(new StatusItem(((v[i] & 0xff) << 8) | (v[i + 1] & 0xff), v[i + 2] & 0xff));
			}
			if (statusListener != null && !items.isEmpty()) {
				statusListener.onStatusChange(items);
			}
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic ch, int status) {
			finish(status == BluetoothGatt.GATT_SUCCESS ? new MsgResult<BleData>(true, 0, "指令发送成功")
					: new MsgResult<BleData>(false, status, "指令发送失败"));
		}
	};

	private SRBleSDK(Context context) {
		this.context = context;
	}

	public static void iniWithApplication(Application app) {
		application = app;
	}

	public static SRBleSDK with(Context context) {
		return new SRBleSDK(context);
	}

	/** true: stop() also closes the GATT client instead of only disconnecting it. */
	public SRBleSDK setReleaseImmediately(boolean releaseImmediately) {
		this.releaseImmediately = releaseImmediately;
		return this;
	}

	public SRBleSDK onLogin(Action0 onLogin) {
		this.onLogin = onLogin;
		return this;
	}

	public SRBleSDK onDisconn(Action0 onDisconn) {
		this.onDisconn = onDisconn;
		return this;
	}

	public SRBleSDK onStatusChange(IStatusListener listener) {
		statusListener = listener;
		return this;
	}

	public boolean isConnected() {
		return loggedIn;
	}

	public boolean start(String mac, String bluetoothID, String key) {
		BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
		BluetoothAdapter adapter = manager == null ? null : manager.getAdapter();
		String address = mac.toUpperCase(Locale.US);
		if (address.length() == 12) {
			StringBuilder sb = new StringBuilder(address.substring(10));
			for (int i = 8; i >= 0; i -= 2) {
				sb.append(':').append(address, i, i + 2);
			}
			address = sb.toString();
		}
		if (adapter == null || !adapter.isEnabled() || !BluetoothAdapter.checkBluetoothAddress(address)) {
			Log.w(TAG, "cannot connect to " + mac);
			return false;
		}
		if (gatt != null) {
			gatt.close();
		}
		gatt = adapter.getRemoteDevice(address).connectGatt(application != null ? application : context, false, callback);
		return gatt != null;
	}

	public void stop() {
		if (gatt != null) {
			gatt.disconnect();
			if (releaseImmediately) {
				gatt.close();
				gatt = null;
			}
		}
		linkLost();
	}

	public Observable<MsgResult<BleData>> command(int vehicleID, final int bleCmd) {
		return Observable.create(new Observable.OnSubscribe<MsgResult<BleData>>() {
			@Override
			public void call(Subscriber<? super MsgResult<BleData>> s) {
				send(s, bleCmd);
			}
		});
	}

	private synchronized void send(Subscriber<? super MsgResult<BleData>> s, int bleCmd) {
		if (!loggedIn || gatt == null) {
			deliver(s, new MsgResult<BleData>(false, -1, "蓝牙未连接"));
			return;
		}
		BluetoothGattCharacteristic ch = writable();
		if (ch == null || pending != null) {
			deliver(s, new MsgResult<BleData>(false, -2, ch == null ? "蓝牙设备不支持控制" : "蓝牙忙，请稍后再试"));
			return;
		}
		pending = s;
		ch.setValue(new byte[] { (byte) bleCmd });
		if (!gatt.writeCharacteristic(ch)) {
			finish(new MsgResult<BleData>(false, -3, "指令发送失败"));
		}
	}

	private BluetoothGattCharacteristic writable() {
		for (BluetoothGattService service : gatt.getServices()) {
			for (BluetoothGattCharacteristic ch : service.getCharacteristics()) {
				if ((ch.getProperties() & (BluetoothGattCharacteristic.PROPERTY_WRITE
						| BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE)) != 0) {
					return ch;
				}
			}
		}
		return null;
	}

	private void linkLost() {
		boolean was = loggedIn;
		loggedIn = false;
		finish(new MsgResult<BleData>(false, -4, "蓝牙连接断开"));
		if (was && onDisconn != null) {
			onDisconn.call();
		}
	}

	/** Completes the pending command, if any, with this result. */
	private synchronized void finish(MsgResult<BleData> result) {
		Subscriber<? super MsgResult<BleData>> s = pending;
		pending = null;
		if (s != null) {
			deliver(s, result);
		}
	}

	private void deliver(final Subscriber<? super MsgResult<BleData>> s, final MsgResult<BleData> result) {
		main.post(new Runnable() {
			@Override
			public void run() {
				s.onNext(result);
				s.onCompleted();
			}
		});
	}
}
