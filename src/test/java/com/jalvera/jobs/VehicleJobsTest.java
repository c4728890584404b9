/*
 * Robolectric tests for binding a terminal to a vehicle, picking brand and model, changing a
 * vehicle's terminal, editing the plate, reading terminal info and switching the current vehicle
 * on the home pager. Robolectric does not start activities by itself, so scan() and pickModel()
 * build CaptureActivity and BrandActivity by hand and pass their result code and intent back to
 * the caller under the request intent it started. waitFor polls until asynchronous server replies
 * land, either as toasts or in the vehicle store read by waitForVehicle. Native graphics give the
 * generated QR picture real pixels for the scanner to decode.
 */
package com.jalvera.jobs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.jalvera.AppTestBase;
import com.jalvera.domain.IInvokeCallBack;
import com.jalvera.domain.M;
import com.jalvera.domain.Result;
import com.jalvera.domain.entity.Vehicle;
import com.jalvera.port.db.BasicDBModule;
import com.jalvera.port.db.VehicleDBModule;
import com.jalvera.ui.R;
import com.jalvera.ui.activity.BindActivity;
import com.jalvera.ui.activity.BrandActivity;
import com.jalvera.ui.activity.IndexActivity;
import com.jalvera.ui.activity.TerminalAddOrChangeActivity;
import com.jalvera.ui.activity.TerminalInfoActivity;
import com.jalvera.ui.activity.VehicleInfoActivity;
import com.jalvera.ui.qrcode.activity.CaptureActivity;
import com.jalvera.ui.widget.character.SideBar;
import com.jalvera.ui.widget.character.SortModel;
import com.jalvera.util.GlobalConfig;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.concurrent.Callable;

/** Issue 9: vehicle and terminal (J15-J20). Native graphics: the scanned QR pictures carry real pixels. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VehicleJobsTest extends AppTestBase {
	/**
	 * A terminal number that binds without error; binding it is expected to yield the vehicle with
	 * serial SN0000066.
	 */
	static final String FREE_IMEI = "862950020000066";

	String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Only the latest toast is compared, so one shown and replaced between polls is missed.
	 */
	void waitForToast(final String text) throws Exception {
		waitFor("toast " + text, new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	/** Waits until the app's own vehicle store holds a vehicle with this serial number (loaded from the server). */
	Vehicle waitForVehicle(final String serial) throws Exception {
		// The array carries the result out of the Callable; the last vehicle with that serial
		// wins.
		final Vehicle[] found = { null };
		waitFor("vehicle " + serial, new Callable<Boolean>() {
			public Boolean call() {
				for (Vehicle v : BasicDBModule.instance.listVehicles()) {
					if (serial.equals(v.getSerialNumber())) {
						found[0] = v;
					}
				}
				return found[0] != null;
			}
		});
		return found[0];
	}

	/** The host's part: a QR code picture of the text, as a gallery would hand it over. */
	static byte[] qrPicture(String text) throws Exception {
		// The matrix is drawn pixel by pixel onto a 240 x 240 bitmap; PNG is lossless, so the
		// quality argument has no effect.
		BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
		Bitmap b = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888);
		for (int x = 0; x < 240; x++) {
			for (int y = 0; y < 240; y++) {
				b.setPixel(x, y, m.get(x, y) ? Color.BLACK : Color.WHITE);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	/** Scans a QR picture of the text from the gallery in CaptureActivity started by the caller's scan button. */
	void scan(Activity caller, int button, String qrText) throws Exception {
		click(caller, button);
		Intent scan = shadowOf(caller).getNextStartedActivity();
		// The scan button is expected to start the scanner with type extra 2.
		assertEquals(2, scan.getIntExtra("type", 0));
		final CaptureActivity c = Robolectric.buildActivity(CaptureActivity.class, scan).setup().get();
		click(c, R.id.capture_gallery);
		Intent pick = shadowOf(c).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		// Any content URI works as long as the registered stream and the picked result use the
		// same one.
		Uri picture = Uri.parse("content://media/external/images/media/7");
		shadowOf(app.getContentResolver()).registerInputStream(picture, new ByteArrayInputStream(qrPicture(qrText)));
		shadowOf(c).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));
		waitFor("scan result", new Callable<Boolean>() {
			public Boolean call() {
				return c.isFinishing();
			}
		});
		// Forwards the scanner's result to the caller as the answer to the scan request.
		shadowOf(caller).receiveResult(scan, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
	}

	/** Waits for the brand list and gives the row of the named brand. */
	int brandRow(final ListView brands, String name) throws Exception {
		// The brand list gets its adapter only after the server's brands arrive.
		waitFor("brands", new Callable<Boolean>() {
			public Boolean call() {
				return brands.getAdapter() != null;
			}
		});
		int row = 0;
		// Linear search; a missing name runs past the end and getItem throws.
		while (!name.equals(((SortModel) brands.getAdapter().getItem(row)).getName())) {
			row++;
		}
		return row;
	}

	/** J16 as BindActivity joins it: picks brand 福特 and its only model in BrandActivity and returns the result. */
	BrandActivity pickModel(BindActivity caller, boolean checkSteps) throws Exception {
		click(caller, R.id.scanBrand);
		Intent pick = shadowOf(caller).getNextStartedActivity();
		final BrandActivity b = Robolectric.buildActivity(BrandActivity.class, pick).setup().get();
		ListView brands = (ListView) b.findViewById(R.id.brandList);
		int ford = brandRow(brands, "福特");
		if (checkSteps) {
			// two brands under pinyin headers; the side bar holds the letters in use, in list order
			assertEquals(4, brands.getAdapter().getCount());
			SortModel header = (SortModel) brands.getAdapter().getItem(ford - 1);
			assertEquals(1, header.type);
			assertEquals("F", header.getSortLetters());
			assertEquals(2, SideBar.letters.length);
			// Row 2 is the second header, and its letter equals the side bar's second letter, so
			// the bar follows list order.
			assertEquals(SideBar.letters[1], ((SortModel) brands.getAdapter().getItem(2)).getSortLetters());
			click(b, R.id.buttonDone);
			assertEquals("请选择品牌", ShadowToast.getTextOfLatestToast());
		}
		// Clicks by position with no row view, which is enough for the list's item listener.
		brands.performItemClick(null, ford, ford);
		final ExpandableListView models = (ExpandableListView) b.findViewById(R.id.vehicleListView);
		waitFor("series", new Callable<Boolean>() {
			public Boolean call() {
				return models.getExpandableListAdapter() != null;
			}
		});
		if (checkSteps) {
			assertEquals("福克斯", ((TextView) models.getExpandableListAdapter().getGroupView(0, false, null, models)
					.findViewById(android.R.id.text1)).getText().toString());
			click(b, R.id.buttonDone);
			assertEquals("请选择车型", ShadowToast.getTextOfLatestToast());
		}
		// Position 0 is the group and expands it; after that, flat position 1 is its first child,
		// the only model.
		models.performItemClick(null, 0, 0);
		assertTrue(models.isGroupExpanded(0));
		models.performItemClick(null, 1, 0);
		click(b, R.id.buttonDone);
		// Passes BrandActivity's result back to the caller under the pick request.
		shadowOf(caller).receiveResult(pick, shadowOf(b).getResultCode(), shadowOf(b).getResultIntent());
		return b;
	}

	@Test
	public void bindScannedTerminal() throws Exception {
		loginWithVehicles("zhangsan", "123456");
		BindActivity a = open(BindActivity.class);
		scan(a, R.id.scanQrcode, FREE_IMEI);
		assertEquals(FREE_IMEI, text(a, R.id.terminalNumber));
		// Scanning a known terminal fills in the model the server has for it.
		assertEquals("CS75 1.8T 自动尊贵型", text(a, R.id.brand));
		click(a, R.id.finish);
		Vehicle v = waitForVehicle("SN0000066");
		assertEquals(121, v.getVehicleModelID());
		assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
		// A successful bind moves on to the home page.
		assertEquals(IndexActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// J42, J48: the home page draws the new car's status, with its position
		final IndexActivity home = open(IndexActivity.class);
		waitFor("home status", new Callable<Boolean>() {
			public Boolean call() {
				return "20ºC".equals(text(home, R.id.car_tempreturevalue));
			}
		});
		assertEquals("29.5921", VehicleDBModule.instance.detail(v.getVehicleID(), 12303).getValue());
	}

	@Test
	public void bindChecksNumberAndModelAndShowsServerRefusal() throws Exception {
		loginWithVehicles("zhangsan", "123456");
		BindActivity a = open(BindActivity.class);
		click(a, R.id.finish);
		assertEquals(a.getString(R.string.terminal_number_tips_null), ShadowToast.getTextOfLatestToast());
		// a scanned number the server does not know: its refusal is shown, the number is kept, no model comes with it
		scan(a, R.id.scanQrcode, "862950020009999");
		assertEquals("终端IMEI不存在", ShadowToast.getTextOfLatestToast());
		assertEquals("862950020009999", text(a, R.id.terminalNumber));
		click(a, R.id.finish);
		assertEquals(a.getString(R.string.brand_tips_error), ShadowToast.getTextOfLatestToast());
		pickModel(a, false);
		click(a, R.id.finish);
		waitForToast("终端IMEI不存在，无法绑定");
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void pickBrandAndModel() throws Exception {
		loginWithVehicles("zhangsan", "123456");
		BindActivity a = open(BindActivity.class);
		BrandActivity b = pickModel(a, true);
		// BrandActivity answers with result code 3 and the picked model's id.
		assertEquals(3, shadowOf(b).getResultCode());
		assertEquals(211, shadowOf(b).getResultIntent().getIntExtra("vehicle_modle_id", 0));
		// The brand field joins brand and series with 、, then a space and the model.
		assertEquals("福特、福克斯 1.6L 自动风尚型", text(a, R.id.brand));
	}

	@Test
	public void brandWithoutSeriesShowsAnEmptyModelList() throws Exception {
		// The brand is added to the server before login, with no series.
		server.addBrand(3, "大众");
		login("zhangsan", "123456");
		BrandActivity b = open(BrandActivity.class);
		ListView brands = (ListView) b.findViewById(R.id.brandList);
		int vw = brandRow(brands, "大众");
		brands.performItemClick(null, vw, vw);
		final ExpandableListView models = (ExpandableListView) b.findViewById(R.id.vehicleListView);
		waitFor("no series", new Callable<Boolean>() {
			public Boolean call() {
				// An empty model list must still get an adapter, one with no groups, instead of
				// staying without one.
				return models.getExpandableListAdapter() != null && models.getExpandableListAdapter().getGroupCount() == 0;
			}
		});
	}

	@Test
	public void changeTerminalOfPickedVehicle() throws Exception {
		loginWithVehicles("visitor_account", "VISITOR_PASSWORD");
		TerminalAddOrChangeActivity t = open(TerminalAddOrChangeActivity.class);
		click(t, R.id.select_car);
		AlertDialog wheel = (AlertDialog) ShadowDialog.getLatestDialog();
		// The wheel dialog's positive button takes its default choice, the account's only vehicle.
		wheel.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("渝B67890", text(t, R.id.plateNumber));
		type(t, R.id.terminalNumber, FREE_IMEI);
		click(t, R.id.finish);
		waitForToast("操作成功");
		// The terminal moves onto vehicle 2 instead of creating a new vehicle.
		assertEquals(2, waitForVehicle("SN0000066").getVehicleID());
	}

	@Test
	public void changeTerminalChecksNumberAndVehicle() throws Exception {
		loginWithVehicles("zhangsan", "123456");
		TerminalAddOrChangeActivity t = open(TerminalAddOrChangeActivity.class);
		click(t, R.id.finish);
		assertEquals(t.getString(R.string.terminal_number_tips_null), ShadowToast.getTextOfLatestToast());
		type(t, R.id.terminalNumber, FREE_IMEI);
		click(t, R.id.select_car);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		click(t, R.id.finish);
		// For this account, finish still reports the vehicle error after the wheel's positive
		// button.
		assertEquals(t.getString(R.string.car_tips_error), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void viewVehicleAndChangePlate() throws Exception {
		loginWithVehicles("visitor_account", "VISITOR_PASSWORD");
		VehicleInfoActivity a = open(VehicleInfoActivity.class);
		idle();
		assertEquals("LVSHFFAL5GA000022", text(a, R.id.vin));
		assertEquals("福特 福克斯 1.6L 自动风尚型", text(a, R.id.brandName));
		assertEquals("渝B67890", text(a, R.id.plateNumber));
		// A plate of only a space counts as empty.
		type(a, R.id.plateNumber, " ");
		click(a, R.id.buttonSave);
		assertEquals("车牌号不能为空!", ShadowToast.getTextOfLatestToast());
		type(a, R.id.plateNumber, "渝B11111");
		click(a, R.id.buttonSave);
		waitForToast("操作成功");
		// The saved plate reaches the local store only after a later reply from the server, so it
		// is polled.
		waitFor("new plate from the server", new Callable<Boolean>() {
			public Boolean call() {
				return "渝B11111".equals(BasicDBModule.instance.getVehicle(2).getPlateNumber());
			}
		});
	}

	@Test
	public void viewTerminalInfoAndTips() throws Exception {
		loginWithVehicles("demo_account", "EXPERIENCE_PASSWORD");
		TerminalInfoActivity a = open(TerminalInfoActivity.class);
		idle();
		assertEquals("14700000011", text(a, R.id.msisdn));
		assertEquals("JV0000011", text(a, R.id.barcode));
		assertEquals("SN0000011", text(a, R.id.serialNumber));
		assertEquals("36.5", text(a, R.id.balance));
		assertEquals("11AA22BB33CC", text(a, R.id.ble));
		click(a, R.id.balance_mark);
		Dialog tip = ShadowDialog.getLatestDialog();
		assertEquals(a.getString(R.string.sim_balance_tips), ((TextView) tip.findViewById(R.id.content)).getText().toString());
		click(a, R.id.simNumberMark);
		// The second click reuses the dialog from the first and only changes its text.
		assertEquals(a.getString(R.string.sim_tips), ((TextView) tip.findViewById(R.id.content)).getText().toString());
	}

	@Test
	public void switchCurrentVehicleOnHomePager() throws Exception {
		loginWithVehicles("visitor_account", "VISITOR_PASSWORD");
		final boolean[] bound = { false };
		// Binds a second vehicle through the domain API, without the screens, and reloads the
		// vehicle list.
		M.vehicle.bindTerminal2Vehicle(FREE_IMEI, 121, new IInvokeCallBack() {
			public void callback(Result r) {
				bound[0] = r.isSucc();
			}
		});
		waitFor("second vehicle bound", new Callable<Boolean>() {
			public Boolean call() {
				return bound[0];
			}
		});
		M.basic.refreshVehicles();
		int second = waitForVehicle("SN0000066").getVehicleID();
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		IndexActivity a = open(IndexActivity.class);
		// The home page opens on vehicle 2, the first of the two.
		assertEquals(2, GlobalConfig.currentVehicleID);
		// the first vehicle's terminal accepts the Bluetooth link
		BluetoothGatt first = shadowOf(adapter.getRemoteDevice("DD:44:CC:33:BB:22")).getBluetoothGatts().get(0);
		shadowOf(first).notifyConnection("DD:44:CC:33:BB:22");
		idle();
		((ViewPager) a.findViewById(R.id.viewpager)).setCurrentItem(1);
		idle();
		assertEquals(second, GlobalConfig.currentVehicleID);
		assertEquals("SN0000066", M.vehicle.currentVehicle().getSerialNumber());
		assertTrue(shadowOf(first).isClosed());
		assertEquals(1, shadowOf(adapter.getRemoteDevice("99:88:FF:77:EE:66")).getBluetoothGatts().size());
	}
}
