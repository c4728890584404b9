package com.jalvera.jobs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.internal.telephony.ISms;
import com.jalvera.AppTestBase;
import com.jalvera.port.db.BasicDBModule;
import com.jalvera.port.db.VehicleDBModule;
import com.jalvera.port.tcp.JalveRaMessageClient;
import com.jalvera.port.tcp.service.TCPService;
import com.jalvera.ui.R;
import com.jalvera.ui.activity.IndexActivity;
import com.jalvera.ui.widget.SRConfirmDialog;
import com.jalvera.ui.widget.SRContentDialog;
import com.jalvera.ui.widget.SRDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * J21-J35: remote commands from the home dashboard over the phone-control URL and the TCP session.
 * The two message adapters register their receivers once per process, on the Application of that moment, and
 * Robolectric makes a new Application for every test while it keeps the statics: so this class asks for a sandbox
 * of its own (a configuration no other class uses), and the test that needs the TCP pushes on screen runs first.
 */
@Config(instrumentedPackages = "com.jalvera.ui.fragment")
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CommandJobsTest extends AppTestBase {
	/** wangwu: vehicle 4, terminal with every right and SMS control; zhaoliu: vehicle 5, no OTU. */
	static final String USER = "wangwu", PWD = "654321", OK = "指令执行成功",
			STOP_TIP = "请确认车辆在静止状态下进行熄火操作,否则可能造成行驶过程中熄火，造成交通事故";
	final ByteArrayOutputStream log = new ByteArrayOutputStream();
	PrintStream console;
	TCPService tcp;
	ActivityController<IndexActivity> home;

	/** The server's console is read for what each route received. */
	@Before
	public void readServerConsole() throws Exception {
		final PrintStream c = console = System.out;
		System.setOut(new PrintStream(new OutputStream() {
			public void write(int b) {
				c.write(b);
				synchronized (log) {
					log.write(b);
				}
			}

			public void write(byte[] b, int off, int len) {
				c.write(b, off, len);
				synchronized (log) {
					log.write(b, off, len);
				}
			}
		}, true, "UTF-8"));
	}

	/** The process ends with the test: its TCP session goes with it. */
	@After
	public void endProcess() {
		TCPService.stop();
		System.setOut(console);
	}

	int count(String regex) {
		String s;
		synchronized (log) {
			s = new String(log.toByteArray(), StandardCharsets.UTF_8);
		}
		Matcher m = Pattern.compile(regex).matcher(s);
		int n = 0;
		while (m.find()) {
			n++;
		}
		return n;
	}

	/** Waits up to 30 s (a reconnect waits 5 s between tries). */
	void waitForLog(String regex, int n) throws Exception {
		for (int i = 0; i < 1500 && count(regex) < n; i++) {
			idle();
			Thread.sleep(20);
		}
		assertTrue("server got no " + regex, count(regex) >= n);
	}

	void idleFor(Duration d) {
		shadowOf(Looper.getMainLooper()).idleFor(d);
	}

	static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	/** The next start of TCPService the app asked Android for, or null. */
	Intent nextTcpStart() {
		Intent i;
		while ((i = shadowOf(app).getNextStartedService()) != null) {
			if (TCPService.class.getName().equals(i.getComponent().getClassName())) {
				return i;
			}
		}
		return null;
	}

	/** Logs in (the host starting the TCP service when asked), opens the dashboard and waits until the car's status is drawn. */
	IndexActivity home(String user, String pwd, boolean withTcp) throws Exception {
		// a phone with BLE and SMS
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY_MESSAGING, true);
		if (withTcp) {
			tcp = loginWithTcp(user, pwd);
		} else {
			login(user, pwd);
		}
		home = Robolectric.buildActivity(IndexActivity.class).setup();
		final IndexActivity a = home.get();
		waitFor("status drawn", new Callable<Boolean>() {
			public Boolean call() {
				TextView t = (TextView) a.findViewById(R.id.car_tempreturevalue);
				return VehicleDBModule.instance.isCurrentVehicleOnline() && t != null && t.getText().length() > 0;
			}
		});
		return a;
	}

	/** Taps a control, checks the confirm dialog's tip and confirms. */
	void confirm(IndexActivity a, int control, String tip) {
		click(a, control);
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d instanceof SRConfirmDialog);
		assertEquals(tip, text(d, R.id.content));
		d.findViewById(R.id.confirm).performClick();
		idle();
	}

	@Test
	public void commandGoesOutOncePerRouteAndDashboardShowsThePushedStatus() throws Exception {
		IndexActivity a = home(USER, PWD, true);
		assertEquals(1, count("TCP dispatch <- \\(1,1\\)"));
		assertEquals(1, count("TCP session <- \\(1,2\\)"));
		final View window = a.findViewById(R.id.carErrorFrontWindow);
		assertEquals(View.INVISIBLE, window.getVisibility());
		int toasts = ShadowToast.shownToastCount();
		confirm(a, R.id.car_fall_window, "是否发送降窗指令?");
		waitForLog("TCP push -> customer 5", 1);
		waitFor("window shown open", new Callable<Boolean>() {
			public Boolean call() {
				return window.getVisibility() == View.VISIBLE;
			}
		});
		Matcher m = Pattern.compile("control serial (\\d+): vehicle 4 command 1304").matcher(new String(log.toByteArray(), StandardCharsets.UTF_8));
		assertTrue(m.find());
		assertEquals(1, count("control serial "));
		// over TCP as well: with the same serial, once
		waitForLog("TCP session <- \\(1,7\\) sn=" + m.group(1) + " ", 1);
		assertEquals(1, count("TCP session <- \\(1,7\\)"));
		Thread.sleep(300);
		idleFor(Duration.ofSeconds(31));
		// first answer wins: one toast, and neither the later answer nor the 30 s timeout adds anything
		assertEquals(toasts + 1, ShadowToast.shownToastCount());
		assertEquals(OK, ShadowToast.getTextOfLatestToast());
		// the terminal ran it once: one status push, whichever routes it came by
		assertEquals(1, count("TCP push -> customer 5"));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertNull(shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams());
	}

	@Test
	public void startEngineAsksThePasswordUntilToldNotTo() throws Exception {
		IndexActivity a = home(USER, PWD, false);
		idleFor(Duration.ofMinutes(6)); // past the password-free window after login
		click(a, R.id.startEngine);
		final Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d instanceof SRContentDialog);
		assertEquals("请输入密码", text(d, R.id.title));
		assertEquals("是否发送启动引擎指令?", text(d, R.id.content));
		EditText pwd = (EditText) d.findViewById(R.id.editView);
		pwd.setText("111111");
		assertEquals("密码错误", text(d, R.id.title));
		assertTrue(d.isShowing());
		assertEquals(0, count("control serial"));
		d.findViewById(R.id.select).performClick(); // "don't ask again"
		pwd.setText(PWD);
		assertFalse(d.isShowing());
		waitForLog("control serial \\d+: vehicle 4 command 1285", 1);
		waitFor("result toast", new Callable<Boolean>() {
			public Boolean call() {
				return OK.equals(ShadowToast.getTextOfLatestToast());
			}
		});
		// no password any more: the stop goes through the confirm dialog
		idleFor(Duration.ofMinutes(6));
		confirm(a, R.id.car_shut_down, STOP_TIP);
		waitForLog("control serial \\d+: vehicle 4 command 1286", 1);
	}

	@Test
	public void eachControlSendsItsCommand() throws Exception {
		IndexActivity a = home(USER, PWD, false);
		Object[][] controls = { { R.id.car_lock, 1281, "是否发送上锁指令?" }, { R.id.car_unlock, 1283, "是否发送解锁指令?" },
				{ R.id.startEngine, 1285, "是否发送启动引擎指令?" }, { R.id.car_shut_down, 1286, STOP_TIP }, { R.id.btn_car_call, 1290, "是否发送寻车指令?" },
				{ R.id.car_rose_window, 1303, "是否发送升窗指令?" }, { R.id.car_fall_window, 1304, "是否发送降窗指令?" },
				{ R.id.car_open_sunroof, 1306, "是否发送打开天窗指令?" }, { R.id.car_close_sunroof, 1305, "是否发送关闭天窗指令?" } };
		for (Object[] c : controls) {
			final int toasts = ShadowToast.shownToastCount();
			confirm(a, (Integer) c[0], (String) c[2]);
			waitFor("answer to " + c[1], new Callable<Boolean>() {
				public Boolean call() {
					return ShadowToast.shownToastCount() > toasts;
				}
			});
			assertEquals(OK, ShadowToast.getTextOfLatestToast());
			assertEquals(1, count("control serial \\d+: vehicle 4 command " + c[1] + "\\b"));
		}
	}

	@Test
	public void withoutTerminalNoAnswerComesAndTheTimeoutAlerts() throws Exception {
		IndexActivity a = home("zhaoliu", PWD, false);
		// J34: no window-down right gives the three-button bar; a right of 2 shows the button disabled, none hides it
		assertEquals(View.GONE, a.findViewById(R.id.sevenBar).getVisibility());
		View lock = a.findViewById(R.id.lockCarThree), stop = a.findViewById(R.id.shutDownCarThree);
		assertTrue(lock.getVisibility() == View.VISIBLE && lock.isClickable() && !lock.isSelected());
		assertTrue(stop.getVisibility() == View.VISIBLE && !stop.isClickable() && stop.isSelected());
		assertEquals(View.GONE, a.findViewById(R.id.unLockCarThree).getVisibility());

		confirm(a, R.id.lockCarThree, "是否发送上锁指令?");
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		idleFor(Duration.ofSeconds(29));
		assertSame(progress, ShadowDialog.getLatestDialog());
		idleFor(Duration.ofSeconds(2));
		Dialog alert = ShadowDialog.getLatestDialog();
		assertTrue(alert instanceof SRDialog);
		assertEquals("请求超时", text(alert, R.id.content));
		assertFalse(progress.isShowing());
		assertEquals(0, count("vehicle 5 command") + count("\\(1,7\\).*\"vehicleID\":5,"));
	}

	@Test
	public void experienceModeOnlySimulatesCommands() throws Exception {
		IndexActivity a = home("demo_account", "EXPERIENCE_PASSWORD", false);
		assertEquals(View.VISIBLE, a.findViewById(R.id.sevenBar).getVisibility());
		int dialogs = ShadowDialog.getShownDialogs().size();
		click(a, R.id.car_lock);
		assertTrue(ShadowToast.getTextOfLatestToast().matches("爱车已经上锁|放心去吧，我就在这等着，哪儿也不去"));
		click(a, R.id.car_fall_window);
		assertEquals("爱车车窗已经开启", ShadowToast.getTextOfLatestToast());
		// read at once: a later status answer from the server may redraw the chips
		a.findViewById(R.id.car_open_sunroof).performClick();
		assertEquals("爱车天窗已经开启", ShadowToast.getTextOfLatestToast());
		StringBuilder chips = new StringBuilder();
		texts(a.findViewById(R.id.flowLayout), chips);
		assertTrue(chips.toString(), chips.toString().contains(a.getString(R.string.car_sunroof)));
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
		assertEquals(0, count("vehicle 1 command") + count("\\(1,7\\).*\"vehicleID\":1,"));
	}

	@Test
	public void tcpSessionLogsInAndKeepsAlive() throws Exception {
		home(USER, PWD, true);
		assertEquals(1, count("TCP session <- \\(1,2\\)"));
		ShadowAlarmManager alarms = shadowOf((AlarmManager) tcp.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm keepAlive = alarms.peekNextScheduledAlarm();
		assertEquals(2 * 60 * 1000, keepAlive.getIntervalMs());
		// a minute later the alarm falls due: the service sends the heartbeat and the server answers it
		final long heard = JalveRaMessageClient.instance.lastReceiveTime;
		idleFor(Duration.ofMinutes(1));
		while (nextTcpStart() != null) {
		}
		alarms.fireAlarm(keepAlive);
		Intent beat = nextTcpStart();
		assertEquals("SendHeart", beat.getAction());
		tcp.onStartCommand(beat, 0, 2);
		waitFor("heartbeat answered", new Callable<Boolean>() {
			public Boolean call() {
				return JalveRaMessageClient.instance.lastReceiveTime >= heard + 60 * 1000;
			}
		});
		assertEquals(1, count("TCP session <- \\(1,2\\)"));
	}

	@Test
	public void linkIsCheckedOnTimeTickAndScreenResume() throws Exception {
		home(USER, PWD, true);
		// until three quiet minutes pass (late answers redraw the pager, whose resume also asks for a check)
		idleFor(Duration.ofMinutes(3));
		for (int i = 0; i < 5 && nextTcpStart() != null; i++) {
			while (nextTcpStart() != null) {
			}
			idleFor(Duration.ofMinutes(3));
		}
		app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
		idle();
		assertEquals("CHECK", nextTcpStart().getAction());
		home.pause().resume();
		idle();
		assertNull(nextTcpStart()); // at most one check every two minutes
		idleFor(Duration.ofMinutes(3));
		home.pause().resume();
		idle();
		assertEquals("CHECK", nextTcpStart().getAction());
	}

	@Test
	public void withoutNetworkTheCommandGoesBySms() throws Exception {
		IndexActivity a = home(USER, PWD, false);
		waitFor("SMS templates", new Callable<Boolean>() {
			public Boolean call() {
				return BasicDBModule.instance.getSMSContent(4, 1281) != null;
			}
		});
		// the host: the phone's SMS service, and the network going down
		ShadowServiceManager.addBinderService("isms", ISms.class, new ISms.Default() {
			public IBinder asBinder() {
				return new Binder();
			}
		});
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		confirm(a, R.id.car_lock, "是否发送上锁指令?\n\r注意:当手机无网络或车辆离线的情况下，将通过短信下发控制指令，短信控制只支持车主手机139****0005");
		ShadowSmsManager.TextMultipartParams sms = shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
		assertEquals("14700000044", sms.getDestinationAddress());
		assertEquals("LOCK#SN0000044", sms.getParts().get(0));
		Thread.sleep(300);
		idle();
		assertEquals(0, count("control serial"));
	}
}
