package com.jalvera;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import com.jalvera.port.tcp.service.TCPService;
import com.jalvera.server.Main;
import com.jalvera.ui.R;
import com.jalvera.ui.activity.IndexActivity;
import com.jalvera.ui.activity.LoginActivity;
import com.jalvera.util.GlobalConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowViewGroup;

import java.util.concurrent.Callable;

/**
 * Runs the app in its host (Robolectric) against the server replacement started in-process on free ports.
 * Does the host's part only: the host setting pointed at 127.0.0.1,
 * services the app started, looper idling.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { AppTestBase.RealTabHost.class, AppTestBase.RealTabSpec.class })
public abstract class AppTestBase {
	/**
	 * The host as Android is: Robolectric's own TabHost shadow puts the tab indicators outside the
	 * TabWidget, so IndexActivity.updateTab finds no tab views. These run the framework's TabHost.
	 */
	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	protected Main server;
	protected Application app;

	/**
	 * Free ports taken by the first test; later tests start the server on the same ones, as a restarted server
	 * would come back: the app's TCP client (a process-wide singleton) keeps the session address it was given.
	 */
	static int[] ports = { 0, 0, 0, 0 };

	@Before
	public void startServer() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// the device clock shows the current time (Robolectric's starts at 0; instrumented code, the server too, reads it)
		android.os.SystemClock.setCurrentTimeMillis(new java.util.Date().getTime());
		server = Main.start(ports[0], ports[1], ports[2], ports[3]);
		ports = new int[] { server.httpPort, server.controlPort, server.tcpDispatchPort, server.tcpSessionPort };
		GlobalConfig.setHost("http://127.0.0.1:" + server.httpPort, "127.0.0.1",
				"http://127.0.0.1:" + server.controlPort + "/phone/control");
		GlobalConfig.PORT_TCP = server.tcpDispatchPort;
	}

	@After
	public void stopServer() {
		if (server != null) {
			server.stop();
		}
	}

	protected void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Idles the main looper until the condition holds (HTTP and TCP answers arrive there). A condition that reads
	 * a host record the TCP thread is adding to at that moment (broadcasts) is looked at again.
	 */
	protected void waitFor(String what, Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			idle();
			try {
				if (done.call()) {
					return;
				}
			} catch (java.util.ConcurrentModificationException e) {
			}
			Thread.sleep(20);
		}
		assertTrue("timed out waiting for " + what, false);
	}

	/** Idles until the latest toast reads text. */
	protected void waitToast(final String text) throws Exception {
		waitFor("toast " + text, new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	protected <T extends Activity> T open(Class<T> c, Intent i) {
		return Robolectric.buildActivity(c, i).setup().get();
	}

	protected <T extends Activity> T open(Class<T> c) {
		return open(c, new Intent(app, c));
	}

	/** The next started screen of class c (others, e.g. the Bluetooth request, are passed over), or null. */
	protected Intent started(Activity a, Class<?> c) {
		Intent i;
		while ((i = shadowOf(a).getNextStartedActivity()) != null) {
			if (i.getComponent() != null && c.getName().equals(i.getComponent().getClassName())) {
				return i;
			}
		}
		return null;
	}

	protected Intent next(Activity a, Class<?> c) {
		Intent i = started(a, c);
		assertTrue(c.getSimpleName() + " not started", i != null);
		return i;
	}

	protected void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	protected void click(Activity a, int id) {
		View v = a.findViewById(id);
		assertTrue("no view to click", v != null);
		v.performClick();
		idle();
	}

	/** Logs in through the login screen as a user would. */
	protected LoginActivity login(String user, String password) throws Exception {
		LoginActivity a = open(LoginActivity.class);
		type(a, R.id.username, user);
		type(a, R.id.password, password);
		click(a, R.id.loginButton);
		waitFor("login", new Callable<Boolean>() {
			public Boolean call() {
				return GlobalConfig.isLogin();
			}
		});
		return a;
	}

	/**
	 * Logs in, forgets the screens started so far, and has the app's module load the vehicle list (stored under
	 * the customer, which the login's own refresh loads first).
	 */
	protected void loginWithVehicles(String user, String password) throws Exception {
		login(user, password);
		while (shadowOf(app).getNextStartedActivity() != null) {
		}
		waitFor("customer", new Callable<Boolean>() {
			public Boolean call() {
				return com.jalvera.port.db.BasicDBModule.instance.detailCustomer() != null;
			}
		});
		final boolean[] done = { false };
		com.jalvera.domain.M.basic.listVehicle(new com.jalvera.domain.IListResultCallBack<com.jalvera.domain.entity.Vehicle>() {
			public void callback(com.jalvera.domain.Result r, java.util.List<com.jalvera.domain.entity.Vehicle> list) {
				done[0] = true;
			}
		});
		waitFor("vehicles", new Callable<Boolean>() {
			public Boolean call() {
				return done[0];
			}
		});
	}

	/** Logs in and opens the home page; waits until the status of the first car is drawn. */
	protected IndexActivity openHome(String user, String password, final boolean hasCar) throws Exception {
		login(user, password);
		final IndexActivity a = open(IndexActivity.class);
		waitFor("home status", new Callable<Boolean>() {
			public Boolean call() {
				TextView t = (TextView) a.findViewById(R.id.car_tempreturevalue);
				return t != null && (!hasCar || t.getText().length() > 0);
			}
		});
		return a;
	}

	/** The visible texts under a view, each followed by '|'. */
	protected static void texts(View v, StringBuilder b) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			b.append(((TextView) v).getText()).append('|');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				texts(((ViewGroup) v).getChildAt(i), b);
			}
		}
	}

	/** Logs in and lets the host start the TCP service the app asked for; waits for the TCP login. */
	protected TCPService loginWithTcp(String user, String pwd) throws Exception {
		login(user, pwd);
		TCPService s = startRequestedTcpService();
		waitFor("TCP login", new Callable<Boolean>() {
			public Boolean call() {
				for (Intent i : shadowOf(app).getBroadcastIntents()) {
					if ("com.jalvera.domain.event.TCPLoginEvent".equals(i.getAction())) {
						return true;
					}
				}
				return false;
			}
		});
		return s;
	}

	/** The host's part: Android would start the TCP service the app asked for. */
	protected TCPService startRequestedTcpService() {
		Intent i = shadowOf(app).getNextStartedService();
		while (i != null && !TCPService.class.getName().equals(i.getComponent().getClassName())) {
			i = shadowOf(app).getNextStartedService();
		}
		assertTrue("the app started no TCP service", i != null);
		return Robolectric.buildService(TCPService.class, i).create().startCommand(0, 1).get();
	}
}
