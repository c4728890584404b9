package com.jalvera.jobs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabWidget;

import com.jalvera.AppTestBase;
import com.jalvera.ble.core.SRBlePeripheral;
import com.jalvera.ble.core.SRBleService;
import com.jalvera.ble.entity.SRBleData;
import com.jalvera.ui.R;
import com.jalvera.ui.activity.IndexActivity;
import com.jalvera.ui.widget.SRBleSearchDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.Charset;
import java.time.Duration;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;

/** Issue 11: Bluetooth (J36-J38, and J39 the older stack). The car's terminal is a device played through Robolectric's Bluetooth shadows. */
public class BluetoothJobsTest extends AppTestBase {
	/** Vehicle 2 of visitor_account: terminal 22, server MAC 22BB33CC44DD (reverse byte order). */
	static final String ADDRESS = "DD:44:CC:33:BB:22";

	BluetoothGattCharacteristic control = new BluetoothGattCharacteristic(UUID.randomUUID(),
			BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);

	/** Logs in as a user whose vehicle carries BluetoothInfo and opens the home page. */
	IndexActivity home() throws Exception {
		loginWithVehicles("visitor_account", "VISITOR_PASSWORD");
		return open(IndexActivity.class);
	}

	/** The host's part: the user agrees to turn Bluetooth on and the adapter reports STATE_ON. */
	void bluetoothOn() {
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE,
				BluetoothAdapter.STATE_ON));
		idle();
	}

	/** The terminal: offers its control service and accepts the app's GATT connection. */
	BluetoothGatt terminalAccepts() {
		List<BluetoothGatt> gatts = shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS)).getBluetoothGatts();
		assertFalse("the app did not connect to the terminal", gatts.isEmpty());
		BluetoothGatt gatt = gatts.get(gatts.size() - 1);
		BluetoothGattService service = new BluetoothGattService(UUID.randomUUID(), BluetoothGattService.SERVICE_TYPE_PRIMARY);
		service.addCharacteristic(control);
		shadowOf(gatt).addDiscoverableService(service);
		shadowOf(gatt).notifyConnection(ADDRESS);
		idle();
		return gatt;
	}

	@Test
	public void turnOnBluetoothAndConnectToTerminal() throws Exception {
		IndexActivity a = home();
		Intent ask = shadowOf(a).getNextStartedActivity();
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, ask.getAction());
		View badge = a.findViewById(R.id.ble);
		assertEquals(View.VISIBLE, badge.getVisibility());
		bluetoothOn();
		BluetoothGatt gatt = terminalAccepts();
		assertEquals(View.INVISIBLE, a.findViewById(R.id.bleProgressBar).getVisibility());
		assertEquals(R.drawable.ble_connect, drawn(a, R.id.bleImageView));
		assertTrue(IndexActivity.srBleSDK.isConnected());
		shadowOf(gatt).notifyDisconnection(ADDRESS);
		idle();
		assertEquals(View.VISIBLE, a.findViewById(R.id.bleProgressBar).getVisibility());
		assertEquals(R.drawable.ble_unconnect, drawn(a, R.id.bleImageView));
	}

	@Test
	public void homeShownAgainConnectsOnce() throws Exception {
		IndexActivity a = home();
		TabWidget tabs = ((TabHost) a.findViewById(android.R.id.tabhost)).getTabWidget();
		tabs.getChildTabViewAt(2).performClick();
		idle();
		tabs.getChildTabViewAt(0).performClick();
		idle();
		bluetoothOn();
		assertEquals(1, shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS)).getBluetoothGatts().size());
	}

	int drawn(IndexActivity a, int id) {
		return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/** Taps a control and confirms it in the app's dialog, as the user does. */
	void command(IndexActivity a, int control) {
		click(a, control);
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
		idle();
	}

	@Test
	public void remoteCommandOverBluetooth() throws Exception {
		IndexActivity a = home();
		bluetoothOn();
		BluetoothGatt gatt = terminalAccepts();
		command(a, R.id.lockCarThree);
		assertEquals("指令发送成功", ShadowToast.getTextOfLatestToast());
		// once the terminal has dropped the link, a command goes to the server instead
		shadowOf(gatt).notifyDisconnection(ADDRESS);
		idle();
		command(a, R.id.unLockCarThree);
		waitFor("the server's answer", new Callable<Boolean>() {
			public Boolean call() {
				return "指令执行成功".equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	@Test
	public void liveStatusOverBluetoothOnDashboard() throws Exception {
		final IndexActivity a = home();
		bluetoothOn();
		final BluetoothGatt gatt = terminalAccepts();
		// the terminal notifies: lock state 2 (red lock), left front window open (2); it notifies again while
		// the home page's own status answers from the server are still arriving and drawing over it
		final byte[] status = { (byte) 0xE0, 0x0C, 2, (byte) 0xE0, 0x01, 2 };
		control.setValue(status);
		waitFor("the terminal's status on the dashboard", new Callable<Boolean>() {
			public Boolean call() {
				shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, control, status);
				idle();
				return drawn(a, R.id.sLock) == R.drawable.car_state_red_lock
						&& a.findViewById(R.id.carErrorFrontWindow).getVisibility() == View.VISIBLE;
			}
		});
	}

	@Test
	public void searchDialogShowsTheListWhenTheSearchIsOver() throws Exception {
		SRBleSearchDialog d = new SRBleSearchDialog(home(), R.style.common_dialog);
		d.show();
		assertEquals(View.INVISIBLE, d.findViewById(R.id.listView).getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertEquals(View.VISIBLE, d.findViewById(R.id.listView).getVisibility());
		assertEquals(View.VISIBLE, d.findViewById(R.id.research).getVisibility());
	}

	@Test
	public void vehicleWithoutBluetoothHidesBadgeAndAsksNothing() throws Exception {
		loginWithVehicles("zhangsan", "123456");
		IndexActivity a = open(IndexActivity.class);
		assertEquals(View.INVISIBLE, a.findViewById(R.id.ble).getVisibility());
		Intent next = shadowOf(a).getNextStartedActivity();
		assertTrue(next == null || !BluetoothAdapter.ACTION_REQUEST_ENABLE.equals(next.getAction()));
	}

	/** J39, the app's older BLE stack: the terminal's server MAC 112233445566 in Android's order. */
	static final String LEGACY = "66:55:44:33:22:11";
	SRBlePeripheral legacy;

	/** The app's peripheral connects; the terminal accepts and offers the service with its read characteristic. */
	BluetoothGatt legacyConnected(BluetoothGattCharacteristic read) {
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		legacy = new SRBlePeripheral(app, 99, "112233445566", "1A2", "FF");
		legacy.connect();
		idle();
		BluetoothGatt gatt = shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(LEGACY)).getBluetoothGatts().get(0);
		BluetoothGattService service = new BluetoothGattService(SRBlePeripheral.UUID_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
		service.addCharacteristic(new BluetoothGattCharacteristic(SRBlePeripheral.UUID_CHA_WRITE_BLE, BluetoothGattCharacteristic.PROPERTY_WRITE, 0));
		service.addCharacteristic(new BluetoothGattCharacteristic(SRBlePeripheral.UUID_CHA_WRITE_TERMINAL, BluetoothGattCharacteristic.PROPERTY_WRITE, 0));
		service.addCharacteristic(read);
		shadowOf(gatt).addDiscoverableService(service);
		shadowOf(gatt).notifyConnection(LEGACY);
		idle();
		assertEquals(SRBlePeripheral.STATE_CONNECTED, legacy.connectionState());
		return gatt;
	}

	@Test
	public void legacyTerminalAskingForKeyIsAnsweredFromTheBinderThread() throws Exception {
		final BluetoothGattCharacteristic read = new BluetoothGattCharacteristic(SRBlePeripheral.UUID_CHA_BLE_READ,
				BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
		final BluetoothGatt gatt = legacyConnected(read);
		final Throwable[] thrown = { null };
		// GATT notifications arrive on a binder thread, which has no looper: the terminal has no ID/key yet
		Thread binder = new Thread(new Runnable() {
			public void run() {
				try {
					read.setValue("SR#00#02#B203,0,0\n".getBytes(Charset.forName("UTF-8")));
					shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, read);
				} catch (Throwable t) {
					thrown[0] = t;
				}
			}
		});
		binder.start();
		binder.join();
		assertNull(thrown[0]);
	}

	@Test
	public void legacyWritesLeftAfterDisconnectAreDropped() throws Exception {
		legacyConnected(new BluetoothGattCharacteristic(SRBlePeripheral.UUID_CHA_BLE_READ, BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0));
		legacy.writeData(SRBleData.queryStatusReq());
		legacy.disconnect(true);
		Thread.sleep(1000); // the send thread posts its chunk meanwhile
		idle();
		assertEquals(SRBlePeripheral.STATE_DISCONNECTED, legacy.connectionState());
	}

	@Test
	public void legacyServiceWithoutAdapterHearsBluetoothSwitchedOn() {
		ServiceController<SRBleService> s = Robolectric.buildService(SRBleService.class).create();
		app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE,
				BluetoothAdapter.STATE_ON));
		idle();
		s.destroy();
	}
}
