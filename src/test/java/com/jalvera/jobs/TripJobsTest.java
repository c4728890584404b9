/*
 * Robolectric tests that drive the trip and map screens from login onward against the test server
 * of AppTestBase: locating the car, asking for GPS, sharing a snapshot, browsing trips by day,
 * opening a trip's route, deleting and reloading trips, and hiding trips per vehicle. Most tests
 * start from map(), which logs in and opens the user map, and track() goes from there to the trip
 * list, where latestDay() picks the fragment for the day of the newest seeded trip. The @Before
 * hook records seeded and switches the default zone to Asia/Shanghai, so day boundaries and shown
 * times can be checked against it; @After puts the host zone back. Map contents are read by
 * reflection on BaiduMap fields.
 */
package com.jalvera.jobs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.jalvera.AppTestBase;
import com.jalvera.domain.Result;
import com.jalvera.ui.R;
import com.jalvera.ui.activity.CalendarActivity;
import com.jalvera.ui.activity.IndexActivity;
import com.jalvera.ui.activity.SecurePathManageActivity;
import com.jalvera.ui.activity.SettingSecureActivity;
import com.jalvera.ui.activity.TrackActivity;
import com.jalvera.ui.activity.TrackMapActivity;
import com.jalvera.ui.activity.UserMapActivity;
import com.jalvera.ui.fragment.TrackFragment;
import com.jalvera.ui.util.PrefUtil;
import com.jalvera.ui.widget.CalendarView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.Callable;

public class TripJobsTest extends AppTestBase {
	/**
	 * Shared by every test and created before any zone switch, so chinaTime re-sets its zone each
	 * time; with Shanghai at UTC+8, an instant at 17:00 UTC already formats as the next calendar
	 * day.
	 */
	static final SimpleDateFormat DAY = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * The JVM default zone found at setup, restored in hostTime.
	 */
	TimeZone hostZone;
	/**
	 * Wall-clock millis at setup; trip starts and the car's fix time are checked against it with
	 * offsets in minutes.
	 */
	long seeded;

	/** The phone is set to China time, as the app's users' phones are. */
	@Before
	public void chinaTime() {
		seeded = System.currentTimeMillis();
		hostZone = TimeZone.getDefault();
		// Every Calendar and SimpleDateFormat created after this, the app's included, uses China
		// time.
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
		DAY.setTimeZone(TimeZone.getDefault());
	}

	/**
	 * TimeZone.setDefault is JVM-wide, so without this the tests that run later would inherit
	 * China time.
	 */
	@After
	public void hostTime() {
		TimeZone.setDefault(hostZone);
	}

	/**
	 * Logs in with the demo account, taps the home page's car location entry and opens the
	 * UserMapActivity from the intent that tap started.
	 */
	UserMapActivity map() throws Exception {
		IndexActivity a = openHome("demo_account", "EXPERIENCE_PASSWORD", true);
		a.findViewById(R.id.car_state_location).performClick();
		return open(UserMapActivity.class, next(a, UserMapActivity.class));
	}

	Intent withAction(Activity a, String action) {
		Intent i;
		// Consumes started intents until one has the action; skipped intents are lost, and the
		// result is null once the queue is empty.
		while ((i = shadowOf(a).getNextStartedActivity()) != null && !action.equals(i.getAction())) {
		}
		return i;
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** What the map stand-in recorded under that name (overlays, markerClickListener...). */
	static Object recorded(MapView mv, String name) throws Exception {
		// getDeclaredField throws NoSuchFieldException for a name BaiduMap does not declare;
		// setAccessible lets a private field be read.
		Field f = BaiduMap.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(mv.getMap());
	}

	static List<?> overlays(MapView mv) throws Exception {
		return (List<?>) recorded(mv, "overlays");
	}

	/** Taps the car marker (the only marker), through the listener the app registered, and waits for the info window with the geocoded address. */
	View tapCar(UserMapActivity m) throws Exception {
		final MapView mv = (MapView) m.findViewById(R.id.bmapView);
		Marker car = null;
		// Scans every overlay; the assertNull fails on a second marker, and with no marker the
		// listener gets null.
		for (Object o : overlays(mv)) {
			if (o instanceof Marker) {
				assertNull("one marker", car);
				car = (Marker) o;
			}
		}
		((BaiduMap.OnMarkerClickListener) recorded(mv, "markerClickListener")).onMarkerClick(car);
		// The info window shows up later rather than during the click, so this polls until its
		// address view is inside the MapView.
		waitFor("info window", new Callable<Boolean>() {
			public Boolean call() {
				return mv.findViewById(R.id.snippetAddress) != null;
			}
		});
		// The MapView is returned because it holds the info window, so text() can find the
		// window's views by id.
		return mv;
	}

	@Test
	public void locateCarShowsMarkerInfoAndRecentres() throws Exception {
		UserMapActivity m = map();
		View info = tapCar(m);
		assertEquals("渝A12345", text(info, R.id.title));
		assertEquals("29.563000,106.551600", text(info, R.id.snippetAddress));
		// the terminal's fix time (sent in UTC) is shown in China time
		String time = text(info, R.id.snippetTime);
		assertTrue(time, time.startsWith("最后更新时间："));
		// substring(7) skips the seven-character label; parsing uses the Shanghai default, so a
		// clock time shown in UTC would be eight hours off and miss the two-minute window.
		long shown = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time.substring(7)).getTime();
		assertTrue(time, Math.abs(shown - seeded) < 120000);
		click(m, R.id.buttonCarLocation);
		assertFalse(m.findViewById(R.id.buttonCarLocation).isEnabled());
		// Advances the paused main looper by 1.1 s, running the delayed tasks due by then, which
		// must include re-enabling the button.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		assertTrue(m.findViewById(R.id.buttonCarLocation).isEnabled());
	}

	@Test
	public void myLocationAsksForGpsThenMarksPhoneFix() throws Exception {
		UserMapActivity m = map();
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		click(m, R.id.buttonUserLocation);
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("请打开GPS连接", shadowOf(d).getTitle().toString());
		// The positive button is expected to open the system location settings; withAction skips
		// any other intents started before it.
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertNotNull(withAction(m, Settings.ACTION_LOCATION_SOURCE_SETTINGS));
		// the user turned GPS on; the phone has a fix
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(29.6);
		fix.setLongitude(106.5);
		fix.setTime(System.currentTimeMillis());
		// Gives the shadow manager a GPS fix for the second tap to find.
		shadowOf(lm).simulateLocation(fix);
		MapView mv = (MapView) m.findViewById(R.id.bmapView);
		click(m, R.id.buttonUserLocation);
		idle();
		assertTrue(m.findViewById(R.id.buttonUserLocation).isEnabled());
		boolean marked = false;
		for (Object o : overlays(mv)) {
			// Exact double equality works because the coordinates reach the marker unchanged.
			marked |= o instanceof Marker && ((Marker) o).getPosition().latitude == 29.6 && ((Marker) o).getPosition().longitude == 106.5;
		}
		assertTrue("the phone's fix is marked", marked);
	}

	@Test
	public void shareCarLocationSnapshot() throws Exception {
		final UserMapActivity m = map();
		tapCar(m).findViewById(R.id.icon).performClick();
		// A one-element array lets the anonymous Callable hand back the intent it found, since
		// captured locals must be effectively final.
		final Intent[] chooser = new Intent[1];
		waitFor("share chooser", new Callable<Boolean>() {
			public Boolean call() {
				chooser[0] = withAction(m, Intent.ACTION_CHOOSER);
				return chooser[0] != null;
			}
		});
		assertEquals(Intent.ACTION_CHOOSER, chooser[0].getAction());
		Intent send = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
		// The chooser wraps a send intent whose text starts with the car's coordinates and whose
		// stream extra carries the snapshot.
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("车辆位置：29.563000,106.551600"));
		assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
		idle();
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
	}

	TrackActivity track() throws Exception {
		UserMapActivity m = map();
		// The save_view button on the user map opens the trip list.
		click(m, R.id.save_view);
		return open(TrackActivity.class, next(m, TrackActivity.class));
	}

	/** The list of the day that holds the latest trip (seeded an hour ago), once loaded. */
	TrackFragment latestDay(TrackActivity t) throws Exception {
		// The newest trip started 60 minutes before seeded; if the test starts at 00:30 China
		// time, that trip began at 23:30 on the previous day, so the previous day's tab, left of
		// today's centre tab, is tapped.
		final String day = DAY.format(new Date(seeded - 60 * 60000L));
		if (!day.equals(DAY.format(new Date()))) {
			click(t, R.id.dayTwo);
		}
		final TrackFragment[] f = new TrackFragment[1];
		// Of the pager's fragments the one whose "date" argument is that day is kept; with none,
		// f[0] stays null and the wait below throws.
		for (Fragment x : t.getSupportFragmentManager().getFragments()) {
			if (x instanceof TrackFragment && day.equals(x.getArguments().getString("date"))) {
				f[0] = (TrackFragment) x;
			}
		}
		waitFor("trips", new Callable<Boolean>() {
			public Boolean call() {
				return f[0].listView.getChildCount() > 0;
			}
		});
		return f[0];
	}

	/** The seeded trips (minutes ago) that started on the same China day as the latest one. */
	int tripsThatDay() {
		String day = DAY.format(new Date(seeded - 60 * 60000L));
		// Two seeded trips start 60 and 180 minutes before seeded; seeded at 02:00 puts them at
		// 01:00 and at 23:00 the day before, so the newest trip's day holds only one.
		return day.equals(DAY.format(new Date(seeded - 180 * 60000L))) ? 2 : 1;
	}

	@Test
	public void browseTripsByDay() throws Exception {
		TrackActivity t = track();
		ViewPager pager = (ViewPager) t.findViewById(R.id.viewpager);
		// The pager opens on page 364, today's, with the tab after today hidden.
		assertEquals(364, pager.getCurrentItem());
		assertEquals("今天", text(t.getWindow().getDecorView(), R.id.dayThreeTextView));
		assertEquals(View.GONE, t.findViewById(R.id.dayFour).getVisibility());
		TrackFragment f = latestDay(t);
		int n = tripsThatDay();
		assertEquals(n, f.listView.getChildCount());
		// The newest trip is expected in the last row, so the rows run oldest first.
		View last = f.listView.getChildAt(n - 1);
		assertEquals(new SimpleDateFormat("HH:mm").format(new Date(seeded - 60 * 60000L)), text(last, R.id.startTime));
		assertEquals("4.2KM", text(last, R.id.trackDistance));
		assertEquals("0:15:0", text(last, R.id.trackTime));
		// a tab two days earlier
		int page = pager.getCurrentItem();
		// The first tab sits two tabs left of the centre, so the pager moves back two pages and
		// the later-day tab appears.
		click(t, R.id.dayOne);
		assertEquals(page - 2, pager.getCurrentItem());
		assertEquals(View.VISIBLE, t.findViewById(R.id.dayFive).getVisibility());
		// the calendar: a future day is refused, day 1 of this month opens its page
		click(t, R.id.edit_image_view);
		CalendarActivity cal = open(CalendarActivity.class, next(t, CalendarActivity.class));
		click(cal, R.id.bt_next_month);
		tapDayOne(cal);
		assertEquals("选中时间不能大于当前时间", ShadowToast.getTextOfLatestToast());
		click(cal, R.id.bt_pre_month);
		tapDayOne(cal);
		assertTrue(cal.isFinishing());
		Intent result = shadowOf(cal).getResultIntent();
		Calendar first = Calendar.getInstance();
		first.set(Calendar.DAY_OF_MONTH, 1);
		assertEquals(DAY.format(first.getTime()), result.getStringExtra("date"));
		shadowOf(t).receiveResult(new Intent(t, CalendarActivity.class), Activity.RESULT_OK, result);
		// Today is 364 and each page is one day, so on the 15th the first of the month is page 364
		// - 14 = 350.
		assertEquals(364 - (Calendar.getInstance().get(Calendar.DAY_OF_MONTH) - 1), pager.getCurrentItem());
	}

	/**
	 * Taps day 1 of the month shown in the header, on a grid of seven columns and seven rows.
	 */
	void tapDayOne(CalendarActivity cal) {
		CalendarView v = (CalendarView) cal.findViewById(R.id.calendar);
		// Splitting the header on 年 and 月 leaves the year in ym[0] and the month number in ym[1],
		// e.g. "3" for March, which becomes Calendar month 2.
		String[] ym = ((TextView) cal.findViewById(R.id.calendarCenter)).getText().toString().split("[年月]");
		Calendar c = Calendar.getInstance();
		// clear() drops leftover time fields, so only year, month and day 1 are set.
		c.clear();
		c.set(Integer.parseInt(ym[0]), Integer.parseInt(ym[1]) - 1, 1);
		float cw = v.getWidth() / 7f, ch = v.getHeight() / 7f;
		// Column DAY_OF_WEEK - 1 puts Sunday in column 0 and the y value picks the centre of the
		// second row, where this layout places the first week; a month starting on Wednesday is
		// tapped at 3.5 cells across.
		float x = cw * (c.get(Calendar.DAY_OF_WEEK) - 1) + cw / 2, y = ch * 1.5f;
		// A down then an up at one point make a tap in the view's own touch handling.
		v.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		v.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
		idle();
	}

	@Test
	public void viewTripRouteOnStoredMap() throws Exception {
		TrackActivity t = track();
		TrackFragment f = latestDay(t);
		View row = f.listView.getChildAt(tripsThatDay() - 1);
		row.findViewById(R.id.swipelist_frontview).performClick();
		Intent i = next(t, TrackMapActivity.class);
		// The clicked row's trip id is passed to the route screen as the "id" extra.
		assertEquals("T11-2", i.getStringExtra("id"));
		// default preference: AMap
		TrackMapActivity a = open(TrackMapActivity.class, i);
		SimpleDateFormat hm = new SimpleDateFormat("HH:mm");
		assertEquals("4.2KM", text(a.getWindow().getDecorView(), R.id.trackDistance));
		assertEquals("15分钟", text(a.getWindow().getDecorView(), R.id.trackHours));
		assertEquals(text(row, R.id.startTime) + "-" + text(row, R.id.endTime), text(a.getWindow().getDecorView(), R.id.trackTime));
		// The trip ran 15 minutes, from 60 to 45 minutes before seeded, matching the distance and
		// duration shown.
		assertEquals(hm.format(new Date(seeded - 45 * 60000L)), text(row, R.id.endTime));
		assertNull(a.findViewById(R.id.bmapView));
		// the stored preference selects the Baidu map: the route with start and stop markers
		PrefUtil.instance().setIntPref("isBMap", 1);
		final TrackMapActivity b = open(TrackMapActivity.class, i);
		final MapView mv = (MapView) b.findViewById(R.id.bmapView);
		waitFor("route", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// Three overlays are expected: start marker, stop marker and a route line that is
				// not a Marker.
				return overlays(mv).size() == 3;
			}
		});
		List<?> o = overlays(mv);
		assertEquals(29.563, ((Marker) o.get(0)).getPosition().latitude, 0.01);
		assertEquals(29.5318, ((Marker) o.get(1)).getPosition().latitude, 0.01);
		assertTrue(o.get(2).getClass().getSimpleName(), !(o.get(2) instanceof Marker));
	}

	@Test
	public void swipingBackToTheSecondOldestDayLoadsAnotherYear() throws Exception {
		TrackActivity t = track();
		ViewPager pager = (ViewPager) t.findViewById(R.id.viewpager);
		// Going near the oldest day loads another year, inserting pages before page 1; 1 + 365
		// puts the same day at index 366, and the day tab shows it without the "yyyy-" prefix.
		pager.setCurrentItem(1);
		assertEquals(366, pager.getCurrentItem());
		Calendar day = Calendar.getInstance();
		// Page 1 was 363 pages before today's page 364.
		day.add(Calendar.DATE, -363);
		assertEquals(DAY.format(day.getTime()).substring(5), text(t.getWindow().getDecorView(), R.id.dayThreeTextView));
		// two days older: page 364, where today's page stood before the load, shows its own day
		pager.setCurrentItem(364, false);
		idle();
		day.add(Calendar.DATE, -2);
		for (Fragment x : t.getSupportFragmentManager().getFragments()) {
			// Only the fragment the pager shows has the user-visible hint set.
			if (x.getUserVisibleHint()) {
				assertEquals(DAY.format(day.getTime()), x.getArguments().getString("date"));
			}
		}
	}

	@Test
	public void closingTheTripMapReleasesTheMap() throws Exception {
		TrackActivity t = track();
		latestDay(t).listView.getChildAt(tripsThatDay() - 1).findViewById(R.id.swipelist_frontview).performClick();
		PrefUtil.instance().setIntPref("isBMap", 1);
		// Built through a controller so the test can drive pause, stop and destroy itself.
		ActivityController<TrackMapActivity> c = Robolectric.buildActivity(TrackMapActivity.class, next(t, TrackMapActivity.class)).setup();
		final MapView mv = (MapView) c.get().findViewById(R.id.bmapView);
		waitFor("route", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return overlays(mv).size() == 3;
			}
		});
		c.pause().stop();
		// the host's part: Android hides the window of a stopped screen
		c.get().getWindow().getDecorView().setVisibility(View.INVISIBLE);
		c.destroy();
		// Destroying the activity is expected to clear all overlays from the map.
		assertEquals(0, overlays(mv).size());
	}

	@Test
	public void deleteTripBySwipe() throws Exception {
		TrackActivity t = track();
		final TrackFragment f = latestDay(t);
		final int n = tripsThatDay();
		// The back view behind the row deletes that trip, so the adapter's count drops by one.
		f.listView.getChildAt(n - 1).findViewById(R.id.swipelist_backview).performClick();
		waitFor("row removed", new Callable<Boolean>() {
			public Boolean call() {
				return f.listView.getAdapter().getCount() == n - 1;
			}
		});
		assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
		// a pull reloads from the server, which no longer has the trip
		f.onRefresh();
		// Lets delayed steps posted by the refresh run before the count is checked again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		waitFor("reload", new Callable<Boolean>() {
			public Boolean call() {
				return f.listView.getAdapter().getCount() == n - 1;
			}
		});
	}

	@Test
	public void failedReloadStopsTheSpinner() throws Exception {
		TrackFragment f = latestDay(track());
		// With the server down the reload fails, which must still end the refresh.
		server.stop();
		final SwipeRefreshLayout s = (SwipeRefreshLayout) f.getView().findViewById(R.id.swipe_container);
		s.setRefreshing(true); // the user's pull shows the spinner and asks the list to refresh
		f.onRefresh();
		waitFor("spinner stopped", new Callable<Boolean>() {
			public Boolean call() {
				return !s.isRefreshing();
			}
		});
		assertEquals(Result.R_NETWORK_ERROR.getResultMessage(), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void hideTripsPerVehicle() throws Exception {
		loginWithVehicles("visitor_account", "VISITOR_PASSWORD");
		SettingSecureActivity s = open(SettingSecureActivity.class);
		click(s, R.id.path_manage);
		SecurePathManageActivity p = open(SecurePathManageActivity.class, next(s, SecurePathManageActivity.class));
		assertEquals("渝B67890", text(p.getWindow().getDecorView(), R.id.plate_number));
		final View sw = p.findViewById(R.id.swift_car_path_manage);
		// The switch starts unselected and turns selected only once the server has accepted the
		// change.
		assertFalse(sw.isSelected());
		sw.performClick();
		waitFor("hidden", new Callable<Boolean>() {
			public Boolean call() {
				return sw.isSelected();
			}
		});
		assertEquals("隐藏行踪已开启", ShadowToast.getTextOfLatestToast());
		// A freshly opened screen shows the switch selected, so the setting was stored rather than
		// kept in the old view.
		assertTrue(open(SecurePathManageActivity.class).findViewById(R.id.swift_car_path_manage).isSelected());
	}

}
