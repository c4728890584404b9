package com.jalvera.jobs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabWidget;

import com.jalvera.AppTestBase;
import com.jalvera.ui.R;
import com.jalvera.ui.activity.IndexActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;

/** Issue 11: Bluetooth (J36-J38). The car's terminal is a device played through Robolectric's Bluetooth shadows. */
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
		IndexActivity a = home();
		bluetoothOn();
		BluetoothGatt gatt = terminalAccepts();
		// the terminal notifies: lock state 2 (red lock), left front window open (2)
		byte[] status = { (byte) 0xE0, 0x0C, 2, (byte) 0xE0, 0x01, 2 };
		control.setValue(status);
		shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, control, status);
		idle();
		assertEquals(R.drawable.car_state_red_lock, drawn(a, R.id.sLock));
		assertEquals(View.VISIBLE, a.findViewById(R.id.carErrorFrontWindow).getVisibility());
	}

	@Test
	public void vehicleWithoutBluetoothHidesBadgeAndAsksNothing() throws Exception {
		loginWithVehicles("zhangsan", "123456");
		IndexActivity a = open(IndexActivity.class);
		assertEquals(View.INVISIBLE, a.findViewById(R.id.ble).getVisibility());
		Intent next = shadowOf(a).getNextStartedActivity();
		assertTrue(next == null || !BluetoothAdapter.ACTION_REQUEST_ENABLE.equals(next.getAction()));
	}
}
