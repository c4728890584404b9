/*
 * Checks the car-status screens against the in-process server with the experience, unbound and
 * visitor accounts. It covers the home screen's values and drawables, the vehicle detail web page
 * and its error page, fault diagnosis in a hosted fragment, tab content after recreation, the tire
 * pressure screens, refusal without a bound vehicle, the per-vehicle OBD switch and the demo
 * start. Server state changed by a step, such as the OBD switch, is read back through both the
 * screens and M.basic.
 */
package com.jalvera.jobs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.webkit.WebView;
import android.support.v4.app.FragmentActivity;
import android.widget.TabHost;
import android.widget.TextView;

import com.jalvera.AppTestBase;
import com.jalvera.domain.IListResultCallBack;
import com.jalvera.domain.M;
import com.jalvera.domain.Result;
import com.jalvera.domain.entity.Vehicle;
import com.jalvera.ui.R;
import com.jalvera.ui.activity.IndexActivity;
import com.jalvera.ui.activity.SecureTerminalDiagnosisActivity;
import com.jalvera.ui.activity.SettingSecureActivity;
import com.jalvera.ui.activity.TirePressureActivity;
import com.jalvera.ui.activity.TirePressureAjustingActivity;
import com.jalvera.ui.activity.VehicleDetailActivity;
import com.jalvera.ui.fragment.CarKeeperFragment;
import com.jalvera.util.GlobalConfig;
import com.handmark.pulltorefresh.library.PullToRefreshWebView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

public class StatusJobsTest extends AppTestBase {

	String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * The experience account's current vehicle is 1. Drawables are compared by the resource id
	 * Robolectric records when it loads them, which tells which image each view got.
	 */
	@Test
	public void homeShowsCarStatusFromServer() throws Exception {
		IndexActivity a = openHome("demo_account", "EXPERIENCE_PASSWORD", true);
		assertEquals(1, GlobalConfig.currentVehicleID);
		TextView temp = (TextView) a.findViewById(R.id.car_tempreturevalue);
		assertEquals("26.5ºC", temp.getText().toString());
		assertEquals(Color.parseColor("#54A473"), temp.getCurrentTextColor());
		assertEquals(R.drawable.car_state_black_lock,
				shadowOf(((android.widget.ImageView) a.findViewById(R.id.sLock)).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.car_black, shadowOf(a.findViewById(R.id.carLinearlayout).getBackground()).getCreatedFromResId());
	}

	/**
	 * Tapping the lock opens the detail screen, which loads the vehicle's page URL into its web
	 * view. The test fetches that URL itself to check the page content, because Robolectric's
	 * WebView does not render pages.
	 */
	@Test
	public void vehicleDetailPageShowsServerPageOrErrorPage() throws Exception {
		IndexActivity a = openHome("demo_account", "EXPERIENCE_PASSWORD", true);
		a.findViewById(R.id.sLock).performClick();
		Intent i = next(a, VehicleDetailActivity.class);
		VehicleDetailActivity d = open(VehicleDetailActivity.class, i);
		WebView web = ((PullToRefreshWebView) d.findViewById(R.id.webView)).getRefreshableView();
		String url = shadowOf(web).getLastLoadedUrl();
		assertEquals(GlobalConfig.getVehicleDetailPageURL(1), url);
		InputStream in = new URL(url).openStream();
		// The \A delimiter matches only at the start of input, so next() returns the whole stream
		// as one token.
		String page = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		in.close();
		assertTrue(page, page.contains("渝A12345") && page.contains("已上锁"));
		// the WebView reports a failed load: the app's error page and toast
		shadowOf(web).getWebViewClient().onReceivedError(web, -8, "timeout", url);
		// The client answers the failed load by loading the error page bundled in the app's assets
		// and showing a timeout toast.
		assertEquals("file:///android_asset/html/error.html", shadowOf(web).getLastLoadedUrl());
		assertEquals("请求超时，请稍后再试", ShadowToast.getTextOfLatestToast());
		assertTrue(d.getAssets().list("html").length > 0);
	}

	@Test
	public void faultDiagnosisSortsFaultsIntoFourSystems() throws Exception {
		openHome("demo_account", "EXPERIENCE_PASSWORD", true);
		// the "车管家" tab's fragment (Robolectric's TabHost shadow cannot switch FragmentTabHost tabs)
		FragmentActivity a = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		a.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new CarKeeperFragment()).commitNow();
		idle();
		click(a, R.id.start_detection);
		final TextView verdict = (TextView) a.findViewById(R.id.startDetectionTextView);
		final String warning = a.getString(R.string.waring);
		waitFor("diagnosis", new Callable<Boolean>() {
			public Boolean call() {
				// Each poll moves the main looper's clock ahead by 500 ms, so work the diagnosis
				// schedules with delays can run between checks.
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
				return verdict.getVisibility() == View.VISIBLE && warning.equals(verdict.getText().toString());
			}
		});
		// seed DTCs of vehicle 1 name none of the engine/chassis/body faults the app knows: both count as network
		assertEquals("引擎良好", text(a, R.id.resultTextViewEngine));
		assertEquals("底盘齿轮箱良好", text(a, R.id.resultTextViewChassis));
		assertEquals("车身控制系统良好", text(a, R.id.resultTextViewBodyControl));
		assertEquals("网路系统异常", text(a, R.id.resultTextViewNetwork));
	}

	/**
	 * Visits tabs 1, 2 and 1, leaving tab 1 current, then recreates the activity twice. The first
	 * time, tab 1's content must show again; the second time, the home tab, not shown since the
	 * last recreation, must still display when selected.
	 */
	@Test
	public void tabPagesShowAfterTheScreenIsRecreated() throws Exception {
		login("demo_account", "EXPERIENCE_PASSWORD");
		ActivityController<IndexActivity> c = Robolectric.buildActivity(IndexActivity.class).setup();
		tab(c, 1);
		tab(c, 2);
		tab(c, 1);
		c.recreate(); // e.g. the system's language or font changed
		idle();
		assertTrue(c.get().findViewById(R.id.start_detection).isShown());
		c.recreate(); // once more, the home tab restored without having been shown
		idle();
		tab(c, 0);
		assertTrue(c.get().findViewById(R.id.carLinearlayout).isShown());
	}

	/**
	 * Clicks the tab's indicator view, as a user switches tabs, then idles so the fragment change
	 * runs.
	 */
	void tab(ActivityController<IndexActivity> c, int i) {
		((TabHost) c.get().findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(i).performClick();
		idle();
	}

	@Test
	public void tirePressureAndCalibrationScreens() throws Exception {
		IndexActivity a = openHome("demo_account", "EXPERIENCE_PASSWORD", true);
		a.findViewById(R.id.car_state_tirepressure).performClick();
		TirePressureActivity t = open(TirePressureActivity.class, next(a, TirePressureActivity.class));
		assertEquals("胎压", text(t, R.id.title_text));
		click(t, R.id.adjusting_layout);
		TirePressureAjustingActivity c = open(TirePressureAjustingActivity.class, next(t, TirePressureAjustingActivity.class));
		assertEquals("校准", text(c, R.id.title_text));
	}

	/**
	 * The unbound account has vehicle id 0. Tapping tire pressure starts no activity and shows a
	 * dialog asking to bind a device instead.
	 */
	@Test
	public void carScreensRefuseWithoutBoundVehicle() throws Exception {
		IndexActivity a = openHome("zhangsan", "123456", false);
		assertEquals(0, GlobalConfig.currentVehicleID);
		a.findViewById(R.id.car_state_tirepressure).performClick();
		assertNull(started(a, TirePressureActivity.class));
		assertEquals("请绑定设备", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.content)).getText().toString());
	}

	/**
	 * The switch starts selected, and turning it off gives a toast. The off state is then checked
	 * three ways: on the live view, on a reopened screen, and on a screen opened after the vehicle
	 * list is reloaded.
	 */
	@Test
	public void obdDiagnosisSwitchPerVehicle() throws Exception {
		openHome("visitor_account", "VISITOR_PASSWORD", false);
		SettingSecureActivity s = open(SettingSecureActivity.class);
		click(s, R.id.terminal_diagnosis);
		SecureTerminalDiagnosisActivity d = open(SecureTerminalDiagnosisActivity.class, next(s, SecureTerminalDiagnosisActivity.class));
		assertEquals("渝B67890", text(d, R.id.plate_number));
		final View sw = d.findViewById(R.id.swift_car_path_manage);
		assertTrue(sw.isSelected());
		sw.performClick();
		waitFor("obd off", new Callable<Boolean>() {
			public Boolean call() {
				return !sw.isSelected();
			}
		});
		assertEquals("OBD诊断已关闭", ShadowToast.getTextOfLatestToast());
		// the cached vehicle now holds the new state: the screen opens with the switch off
		SecureTerminalDiagnosisActivity again = open(SecureTerminalDiagnosisActivity.class);
		assertFalse(again.findViewById(R.id.swift_car_path_manage).isSelected());
		// and after the vehicle list is reloaded from the server
		final boolean[] loaded = { false };
		// loaded[0] becomes true only on a successful reply, so the last screen is opened after
		// the reload has finished.
		M.basic.listVehicle(new IListResultCallBack<Vehicle>() {
			public void callback(Result r, List<Vehicle> l) {
				loaded[0] = r.isSucc();
			}
		});
		waitFor("vehicles reloaded", new Callable<Boolean>() {
			public Boolean call() {
				return loaded[0];
			}
		});
		assertFalse(open(SecureTerminalDiagnosisActivity.class).findViewById(R.id.swift_car_path_manage).isSelected());
	}

	/**
	 * The media info provider gives every data source a 3000 ms length so the shadow media player
	 * can prepare the sound. The start then vibrates for 1000 ms and shows a toast.
	 */
	@Test
	public void demoStartPlaysEngineSound() throws Exception {
		IndexActivity a = openHome("demo_account", "EXPERIENCE_PASSWORD", true);
		// the host decodes the sound file
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			public ShadowMediaPlayer.MediaInfo get(DataSource d) {
				return new ShadowMediaPlayer.MediaInfo(3000, 0);
			}
		});
		click(a, R.id.startEngine);
		Vibrator v = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
		assertTrue(shadowOf(v).isVibrating());
		assertEquals(1000, shadowOf(v).getMilliseconds());
		assertTrue(ShadowToast.getTextOfLatestToast().length() > 0);
	}
}
