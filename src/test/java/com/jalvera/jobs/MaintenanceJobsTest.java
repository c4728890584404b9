/*
 * Robolectric tests that drive the vehicle maintenance screens through a logged-in account: the
 * reminder page, shop booking, and adding, editing, listing and deleting maintenance records. Each
 * test first calls enter, which logs in and opens the index screen until the current vehicle and
 * its mileage are loaded. Fragments are attached to a bare FragmentActivity by host, and lists are
 * given a fixed size by layout so their rows exist before they are read. Waits poll a Callable
 * through the base class until the server's answer shows on screen. Records are added through the
 * real form by addRecord and then read back through HistoryFragment and HistoryDetailActivity.
 */
package com.jalvera.jobs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvera.AppTestBase;
import com.jalvera.domain.entity.mainten.DepVO;
import com.jalvera.port.db.VehicleDBModule;
import com.jalvera.ui.R;
import com.jalvera.ui.activity.AddHistoryDetailActivity;
import com.jalvera.ui.activity.EditHistoryDetailActivity;
import com.jalvera.ui.activity.HistoryDetailActivity;
import com.jalvera.ui.activity.IndexActivity;
import com.jalvera.ui.activity.OrderMaintenanceActivity;
import com.jalvera.ui.fragment.HistoryFragment;
import com.jalvera.ui.fragment.OrderFragment;
import com.jalvera.ui.widget.wheel.WheelView;
import com.jalvera.util.GlobalConfig;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.concurrent.Callable;

/** J62-J70: maintenance. lisi owns vehicle 3 (800 km, next maintenance at 5000 km, shop 重庆渝北4S店). */
public class MaintenanceJobsTest extends AppTestBase {

	/**
	 * Reads the text of the view with the given id under root; a missing id or a view that is not
	 * a TextView fails the test.
	 */
	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Logs in and lets the index screen choose the vehicle and fetch its status, as the app does before any maintenance page. */
	void enter() throws Exception {
		// Every other step of this class assumes this account's session, so enter must come before
		// anything else in a test.
		login("lisi", "123456");
		open(IndexActivity.class);
		waitFor("vehicle status", new Callable<Boolean>() {
			public Boolean call() {
				// Both values must be ready because the reminder percentage is computed from the
				// current mileage; opening a maintenance page earlier would compute from stale
				// data.
				return GlobalConfig.currentVehicleID == 3 && VehicleDBModule.instance.getCurrentVehicleMileage() == 800;
			}
		});
	}

	/** Hosts a fragment in a plain FragmentActivity, the host's part (CarKeeperFragment pages only DetectionFragment). */
	<F extends Fragment> F host(F f) {
		// setup() runs the activity through create, start and resume, so commitNow attaches the
		// fragment to a live host and its view is created at once.
		FragmentActivity a = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		a.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
		// Flushes work posted by the fragment's lifecycle callbacks, such as its first load.
		idle();
		return f;
	}

	/**
	 * Hosts a new reminder page and waits until its ring shows the given text; the expected text
	 * stands for the finished load. For example, 800 km of 5000 gives "16%".
	 */
	OrderFragment reminder(final String percent) throws Exception {
		final OrderFragment f = host(new OrderFragment());
		waitFor("reminder " + percent, new Callable<Boolean>() {
			public Boolean call() {
				// Comparing the whole text waits out the page's initial text, not just any value.
				return percent.equals(text(f.getView(), R.id.percent));
			}
		});
		return f;
	}

	void pickDate(Calendar c) {
		// Assumes the last click opened a DatePickerDialog; it is the latest dialog Robolectric
		// recorded.
		DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
		d.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		// The positive button delivers the date to the screen's listener; updateDate alone does
		// not.
		d.getButton(Dialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	static Calendar daysFromNow(int days) {
		Calendar c = Calendar.getInstance();
		// Calendar.add rolls across month and year ends, so -3 on the 2nd of a month lands in the
		// previous month.
		c.add(Calendar.DATE, days);
		return c;
	}

	/** Fills and saves the add-record form: big maintenance, tire 20000 km left, brake ignored, one own item. */
	void addRecord(String fee) throws Exception {
		// The steps follow the form's own checks: date, shop name, fee, mileage, type, part
		// mileages, then one user item from the add dialog.
		AddHistoryDetailActivity a = open(AddHistoryDetailActivity.class);
		click(a, R.id.time);
		pickDate(daysFromNow(-3));
		type(a, R.id.name, "重庆渝北4S店");
		type(a, R.id.fee, fee);
		type(a, R.id.distance, "800");
		click(a, R.id.big);
		type(a, R.id.tireEditView, "20000");
		// Tapping the brake image ignores that part, so the brake mileage typed next must not be
		// saved; later tests check that the brake part is absent.
		click(a, R.id.brakeBlockImageView);
		type(a, R.id.brakeBlockEditView, "9000");
		click(a, R.id.addMaintenance);
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.editView)).setText("火花塞");
		d.findViewById(R.id.confirm).performClick();
		// Clears earlier toasts so waitToast can only be satisfied by the toast the save produces.
		ShadowToast.reset();
		click(a, R.id.edit);
		waitToast("操作成功");
	}

	/**
	 * Hosts a new history page and waits until its list holds exactly rows data rows; waiting for
	 * zero also confirms an empty list.
	 */
	HistoryFragment history(final int rows) throws Exception {
		final HistoryFragment f = host(new HistoryFragment());
		f.setUserVisibleHint(true); // the pager's part: the page is shown
		// Gives the pull-to-refresh list a real size so the ListView lays out children that row()
		// can read.
		layout(f.listView);
		waitFor(rows + " history rows", new Callable<Boolean>() {
			public Boolean call() {
				return count(f) == rows;
			}
		});
		return f;
	}

	@Test
	public void historyMarkedVisibleBeforeItsViewLoads() throws Exception {
		enter();
		final HistoryFragment f = new HistoryFragment();
		// Set before host, while the fragment has no view, so loading must survive a visible hint
		// that arrives before onCreateView.
		f.setUserVisibleHint(true); // the pager's part for its first page: before the view exists
		host(f);
		waitFor("empty tips", new Callable<Boolean>() {
			public Boolean call() {
				// With no records the page shows its tips view rather than an empty list.
				return f.getView().findViewById(R.id.tips).getVisibility() == View.VISIBLE;
			}
		});
	}

	/**
	 * Data rows only: the adapter count includes the list's header and footer views, which are
	 * subtracted. For example, 3 adapter entries with one header and one footer give 1 row.
	 */
	static int count(HistoryFragment f) {
		return f.listView.getRefreshableView().getAdapter().getCount()
				- f.listView.getRefreshableView().getHeaderViewsCount() - f.listView.getRefreshableView().getFooterViewsCount();
	}

	static void layout(View v) {
		// EXACTLY specs force a 720x1600 size regardless of layout params, so measure and layout
		// give a deterministic area with room for the rows.
		v.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
		v.layout(0, 0, 720, 1600);
	}

	/** The data row i as the list lays it out. */
	static View row(HistoryFragment f, int i) {
		ListView l = f.listView.getRefreshableView();
		layout(f.listView);
		// getChildAt indexes only the laid-out children, which start at the first visible
		// position, so the adapter position (headers + i) is shifted back by it.
		return l.getChildAt(l.getHeaderViewsCount() + i - l.getFirstVisiblePosition());
	}

	@Test
	public void reminderShowsRingMileagesAndItems() throws Exception {
		enter();
		OrderFragment f = reminder("16%");
		View v = f.getView();
		// The current and next maintenance mileages match the vehicle's state, consistent with the
		// 16% ring: 800/5000.
		assertEquals("800", text(v, R.id.currentDistance));
		assertEquals("5000", text(v, R.id.remainDistance));
		assertEquals("机油", text(((ViewGroup) v.findViewById(R.id.topLine)).getChildAt(0), R.id.textView));
		assertEquals(2, ((ViewGroup) v.findViewById(R.id.topLine)).getChildCount());
		assertEquals("空气滤清器", text(((ViewGroup) v.findViewById(R.id.bottomLine)).getChildAt(0), R.id.textView));
		assertEquals("立即预约", text(v, R.id.order_now));
		// uncommon items come from the newest record
		addRecord("680");
		// The reminder is hosted again so it reloads with the record just saved.
		f = reminder("16%");
		v = f.getView();
		// The pull button toggles the uncommon items panel; the second click below must hide it
		// again.
		v.findViewById(R.id.pull).performClick();
		ViewGroup un = (ViewGroup) v.findViewById(R.id.uncommonView);
		assertEquals(View.VISIBLE, un.getVisibility());
		assertEquals("轮胎", text(un.getChildAt(0), R.id.uncommonTextView));
		// The remaining mileage comes from the 20000 km typed for the tire in addRecord.
		assertEquals("剩余20000km", text(un.getChildAt(0), R.id.remain_distance));
		for (int i = 0; i < un.getChildCount(); i++) {
			// Every child is checked because the ignored brake part must not appear at any
			// position.
			assertNotEquals("刹车片", text(un.getChildAt(i), R.id.uncommonTextView));
		}
		v.findViewById(R.id.pull).performClick();
		assertEquals(View.GONE, un.getVisibility());
	}

	@Test
	public void updateCurrentMileageRefusesNonNumbers() throws Exception {
		enter();
		OrderFragment f = reminder("16%");
		EditText current = (EditText) f.getView().findViewById(R.id.currentDistance);
		// The letter O in "18OO" makes the text non-numeric, so the check refuses it locally and
		// the toast is already there without waiting.
		current.setText("18OO");
		current.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertEquals("里程输入不合法", ShadowToast.getTextOfLatestToast());
		current.setText("1800");
		current.onEditorAction(EditorInfo.IME_ACTION_DONE);
		waitToast("操作成功");
		// The ring follows the new mileage at once: 1800/5000 = 36%.
		assertEquals("36%", text(f.getView(), R.id.percent));
		// the server holds it: a new reminder computes from 1800 km
		reminder("36%");
	}

	@Test
	public void updateNextMaintenanceMileageReloads() throws Exception {
		enter();
		final OrderFragment f = reminder("16%");
		EditText next = (EditText) f.getView().findViewById(R.id.remainDistance);
		// Raising the next maintenance mileage to 6000 changes the ratio to 800/6000, about 13%,
		// which only shows after the page reloads.
		next.setText("6000");
		next.onEditorAction(EditorInfo.IME_ACTION_DONE);
		waitToast("操作成功");
		waitFor("reloaded", new Callable<Boolean>() {
			public Boolean call() {
				return "13%".equals(text(f.getView(), R.id.percent));
			}
		});
		assertEquals("6000", text(f.getView(), R.id.remainDistance));
	}

	@Test
	public void bookAppointmentAtTheDefaultShop() throws Exception {
		enter();
		OrderFragment f = reminder("16%");
		f.getView().findViewById(R.id.order_now).performClick();
		// The click only records the intent; the test starts the activity itself with that intent.
		Intent next = shadowOf(f.getActivity()).getNextStartedActivity();
		assertEquals(OrderMaintenanceActivity.class.getName(), next.getComponent().getClassName());
		final OrderMaintenanceActivity a = open(OrderMaintenanceActivity.class, next);
		waitFor("shops", new Callable<Boolean>() {
			public Boolean call() {
				return a.findViewById(R.id.default_relativeLayout).getVisibility() == View.VISIBLE;
			}
		});
		assertEquals("重庆渝北4S店", text(a.findViewById(R.id.default_relativeLayout), R.id.deptName));
		assertEquals(2, a.listView.getRefreshableView().getAdapter().getCount()
				- a.listView.getRefreshableView().getHeaderViewsCount() - a.listView.getRefreshableView().getFooterViewsCount());
		// the default day is today, from 17:00 tomorrow, shown with its month counted from 1
		Calendar day = daysFromNow(Calendar.getInstance().get(Calendar.HOUR_OF_DAY) >= 17 ? 1 : 0);
		assertEquals(day.get(Calendar.YEAR) + "-" + (day.get(Calendar.MONTH) + 1) + "-" + day.get(Calendar.DAY_OF_MONTH),
				text(a.getWindow().getDecorView(), R.id.default_date));
		// a past day is refused, tomorrow taken
		click(a, R.id.select_date_textView);
		// Yesterday must be refused with a toast and leave the date as it was.
		pickDate(daysFromNow(-1));
		assertEquals("请选择有效时间", ShadowToast.getTextOfLatestToast());
		Calendar tomorrow = daysFromNow(1);
		click(a, R.id.select_date_textView);
		pickDate(tomorrow);
		// %tF gives a zero-padded year-month-day, the form the screen shows after an explicit
		// pick.
		assertEquals(String.format("%tF", tomorrow), text(a.getWindow().getDecorView(), R.id.default_date));
		click(a, R.id.select_time_layout);
		AlertDialog hours = (AlertDialog) ShadowDialog.getLatestDialog();
		((WheelView) hours.findViewById(R.id.store)).setCurrentItem(5);
		hours.getButton(Dialog.BUTTON_NEGATIVE).performClick(); // "确定" is the second button
		idle();
		assertEquals("14:00-15:00", text(a.getWindow().getDecorView(), R.id.select_time_textView));
		click(a, R.id.order_maintenance_button);
		waitToast("操作成功");
		// the reminder now shows the reservation
		f = reminder("16%");
		// After booking, the button text changes and it stops taking clicks, so no second booking
		// can start from the reminder.
		assertEquals("已预约", text(f.getView(), R.id.order_now));
		assertFalse(f.getView().findViewById(R.id.order_now).isClickable());
	}

	@Test
	public void shopsSortedByDistanceFromThePhone() throws Exception {
		enter();
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(29.5318); // at 重庆南岸4S店
		fix.setLongitude(106.5731);
		fix.setTime(System.currentTimeMillis());
		// Robolectric's LocationManager delivers this fix to listeners, which the shop list uses
		// to measure distances.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		OrderMaintenanceActivity a = open(OrderMaintenanceActivity.class);
		final ListView l = a.listView.getRefreshableView();
		waitFor("shops", new Callable<Boolean>() {
			public Boolean call() {
				return l.getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount() == 2;
			}
		});
		// The first data item follows the headers; it must be the shop at the fix, at distance 0
		// km.
		DepVO nearest = (DepVO) l.getAdapter().getItem(l.getHeaderViewsCount());
		assertEquals("重庆南岸4S店|0KM", nearest.getName() + "|" + nearest.getDistance());
	}

	@Test
	public void appointmentTodayBeforeNowIsRefused() throws Exception {
		// The hour is read before enter so the branch below uses the time the test started.
		int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		enter();
		OrderMaintenanceActivity a = open(OrderMaintenanceActivity.class);
		// Outside these hours the test asserts nothing.
		if (hour >= 9 && hour < 17) { // today is offered only then; 09:00-10:00 has begun
			click(a, R.id.select_time_layout);
			AlertDialog hours = (AlertDialog) ShadowDialog.getLatestDialog();
			// The default time slot is confirmed unchanged, so the booking falls today at a slot
			// that has already started.
			hours.getButton(Dialog.BUTTON_NEGATIVE).performClick();
			idle();
			click(a, R.id.order_maintenance_button);
			assertEquals("预约的时间不能早于当前时间！", ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void addRecordChecksDateTypeAndItems() throws Exception {
		enter();
		AddHistoryDetailActivity a = open(AddHistoryDetailActivity.class);
		// Each save below is refused by the next unmet check, in the order date, type, part
		// mileage, item name, so the toasts are checked in that sequence.
		click(a, R.id.edit);
		assertEquals("保养时间不能为空", ShadowToast.getTextOfLatestToast());
		click(a, R.id.time);
		pickDate(daysFromNow(-1));
		click(a, R.id.edit);
		assertEquals("请选择保养类型", ShadowToast.getTextOfLatestToast());
		click(a, R.id.small);
		click(a, R.id.edit);
		assertEquals("剩余里程只能为数字", ShadowToast.getTextOfLatestToast());
		click(a, R.id.addMaintenance);
		// Confirming the add dialog with an empty name is refused.
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
		assertEquals("请输入保养名字", ShadowToast.getTextOfLatestToast());
		// the refused saves leave no parts behind: the saved record holds each part once
		type(a, R.id.tireEditView, "20000");
		click(a, R.id.edit);
		waitToast("操作成功");
		// Saves after the refused attempts, then opens the only record's detail and collects its
		// part rows.
		String items = rowsText((ViewGroup) open(HistoryDetailActivity.class, detailOf(history(1), 0)).findViewById(R.id.total));
		// Equal first and last indices mean the tire text occurs at most once, so the refused
		// saves added no extra copies.
		assertEquals(items, items.indexOf("轮胎"), items.lastIndexOf("轮胎"));
	}

	@Test
	public void addedRecordIsListedAndShown() throws Exception {
		enter();
		addRecord("680");
		HistoryFragment f = history(1);
		View r = row(f, 0);
		// The list shows the mileage as a decimal followed by km, so 800 typed becomes "800.0km".
		assertEquals("800.0km", text(r, R.id.distance));
		assertEquals("重庆渝北4S店", text(r, R.id.location));
		// J68: tapping the row opens the record
		ListView l = f.listView.getRefreshableView();
		// The adapter position includes the headers, so the first data row is at
		// getHeaderViewsCount().
		l.performItemClick(r, l.getHeaderViewsCount(), 0);
		Intent next = shadowOf(f.getActivity()).getNextStartedActivity();
		assertEquals(HistoryDetailActivity.class.getName(), next.getComponent().getClassName());
		HistoryDetailActivity d = open(HistoryDetailActivity.class, next);
		assertEquals("重庆渝北4S店", text(d.getWindow().getDecorView(), R.id.deptName));
		assertEquals("800.0KM", text(d.getWindow().getDecorView(), R.id.deptDistance));
		assertEquals("680.0元", text(d.getWindow().getDecorView(), R.id.deptFee));
		assertEquals(View.VISIBLE, d.findViewById(R.id.big).getVisibility());
		String items = rowsText((ViewGroup) d.findViewById(R.id.total));
		assertTrue(items, items.contains("轮胎|剩余里程 |20000KM|") && items.contains("火花塞|") && !items.contains("刹车片"));
	}

	/**
	 * Collects the texts of each direct child of g in order through the base class's texts helper,
	 * for substring checks.
	 */
	static String rowsText(ViewGroup g) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < g.getChildCount(); i++) {
			texts(g.getChildAt(i), b);
		}
		return b.toString();
	}


	/**
	 * A reusable wait condition that holds once the history list has exactly n data rows.
	 */
	Callable<Boolean> historyCount(final HistoryFragment f, final int n) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return count(f) == n;
			}
		};
	}

	@Test
	public void editRecordFromItsDetail() throws Exception {
		enter();
		addRecord("680");
		HistoryFragment f = history(1);
		ListView l = f.listView.getRefreshableView();
		l.performItemClick(row(f, 0), l.getHeaderViewsCount(), 0);
		HistoryDetailActivity d = open(HistoryDetailActivity.class, shadowOf(f.getActivity()).getNextStartedActivity());
		// The edit icon starts the edit screen with the record; its fee and part mileages come
		// prefilled.
		click(d, R.id.edit_image_view);
		EditHistoryDetailActivity e = open(EditHistoryDetailActivity.class, shadowOf(d).getNextStartedActivity());
		assertEquals("680.0", text(e.getWindow().getDecorView(), R.id.fee));
		String items = rowsText((ViewGroup) e.findViewById(R.id.uncommonView));
		assertTrue(items, items.startsWith("轮胎|20000|"));
		type(e, R.id.fee, "720");
		// the user's own item swiped away
		ListView own = (ListView) e.findViewById(R.id.listView);
		// Lays out the own-items list so its first child exists to be clicked.
		layout(own);
		// Clicking the back view of the swipe row removes that user item, so the saved record must
		// no longer list it.
		own.getChildAt(0).findViewById(R.id.swipelist_backview).performClick();
		ShadowToast.reset();
		// This screen saves through goOther rather than the edit button of the add form.
		click(e, R.id.goOther);
		waitToast("操作成功");
		// changed in place: still one record, with the new fee
		HistoryFragment again = history(1);
		Activity shown = open(HistoryDetailActivity.class, detailOf(again, 0));
		assertEquals("720.0元", text(shown.getWindow().getDecorView(), R.id.deptFee));
		assertTrue(rowsText((ViewGroup) shown.findViewById(R.id.total)).contains("轮胎|剩余里程 |20000KM|"));
		assertFalse(rowsText((ViewGroup) shown.findViewById(R.id.total)).contains("火花塞"));
	}

	/**
	 * Taps data row i and returns the intent the tap started, ready for open.
	 */
	Intent detailOf(HistoryFragment f, int i) {
		ListView l = f.listView.getRefreshableView();
		l.performItemClick(row(f, i), l.getHeaderViewsCount() + i, 0);
		return shadowOf(f.getActivity()).getNextStartedActivity();
	}

	@Test
	public void deleteRecordFromTheList() throws Exception {
		enter();
		addRecord("680");
		final HistoryFragment f = history(1);
		// Each row carries its own delete button; no dialog is confirmed before the server call.
		row(f, 0).findViewById(R.id.delete).performClick();
		waitFor("row removed", historyCount(f, 0));
		assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
		// A newly hosted page loads the server's list again, so zero rows confirm the deletion was
		// saved, not just removed from the screen.
		final HistoryFragment again = history(0);
		waitFor("empty tips", new Callable<Boolean>() {
			public Boolean call() {
				return again.getView().findViewById(R.id.tips).getVisibility() == View.VISIBLE;
			}
		});
	}
}
