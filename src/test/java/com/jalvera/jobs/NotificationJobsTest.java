/*
 * Checks how pushes from the test server over the TCP session become notifications, dialogs or
 * screen starts, and how the app tracks going to the background. Helpers play the host's part:
 * appInFront rewrites the process list the activity manager reports, and tap fires a
 * notification's content intent and reads which activity it started. broadcast scans the
 * broadcasts the app has sent. A typical test logs in with a TCP session, sets the foreground
 * state and pushes a message. It then waits for the notification whose id matches the pushed type
 * and checks where a tap on it leads.
 */
package com.jalvera.jobs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.jalvera.AppTestBase;
import com.jalvera.port.tcp.service.TCPService;
import com.jalvera.ui.R;
import com.jalvera.ui.activity.ContactServiceActivity;
import com.jalvera.ui.activity.MessageCenterActivity;
import com.jalvera.ui.activity.PlanStartActivity;
import com.jalvera.ui.activity.SplashActivity;
import com.jalvera.ui.core.AppManager;
import com.jalvera.ui.core.JalveraApplication;
import com.jalvera.util.GlobalConfig;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.Callable;

public class NotificationJobsTest extends AppTestBase {

	NotificationManager nm() {
		return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/**
	 * Waits through the base class's waitFor until the shadow NotificationManager holds the id.
	 * The notification is fetched again afterwards because the condition only returns a Boolean.
	 */
	Notification waitForNotification(final int id) throws Exception {
		waitFor("notification " + id, new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(nm()).getNotification(id) != null;
			}
		});
		return shadowOf(nm()).getNotification(id);
	}

	/** The host's part: a tap on the notification fires its content intent; returns the screen it starts. */
	String tap(Notification n) throws Exception {
		// Under Robolectric, sending the PendingIntent records a start request on the application
		// instead of launching anything, so the class is read from the application's shadow.
		// Idling first lets any posted work run.
		n.contentIntent.send();
		idle();
		return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
	}

	/** The host's part: the app's process goes to the background, or comes back to the front. */
	void appInFront(boolean front) {
		ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
		// The list holds one entry named after the app's package. Because setProcesses replaces
		// the whole list, a later call fully overrides an earlier one.
		ActivityManager.RunningAppProcessInfo p = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, null);
		p.importance = front ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
				: ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
		shadowOf(am).setProcesses(Collections.singletonList(p));
	}

	boolean broadcast(String action) {
		// Robolectric keeps every broadcast sent during the test, so this is true if the action
		// was ever sent, not just the latest one.
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			if (action.equals(i.getAction())) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void chatAnswerPushBecomesOneNotificationThatOpensTheChat() throws Exception {
		loginWithTcp("zhangsan", "123456");
		ContactServiceActivity chat = Robolectric.buildActivity(ContactServiceActivity.class).setup().get();
		((android.widget.EditText) chat.findViewById(R.id.sendText)).setText("在吗");
		click(chat, R.id.send);
		// Gives delayed main-looper work a second of looper time, so the send and the server's
		// answer can be handled before waiting for notification 21.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Notification n = waitForNotification(21);
		// Exactly one notification: the answer must not also post a second entry.
		assertEquals(1, shadowOf(nm()).size());
		assertEquals("您好，客服已收到您的消息“在吗”，我们会尽快为您处理。", shadowOf(n).getContentText());
		assertEquals(ContactServiceActivity.class.getName(), tap(n));
	}

	@Test
	public void backOfficeMessagesNotifyByTypeAndForeground() throws Exception {
		loginWithTcp("zhangsan", "123456");
		// mt 19 (start recommendation) always notifies and opens the scheduled start
		server.sendMessage(3, 0, 19, "明早气温较低，建议预约启动提前暖车");
		assertEquals(PlanStartActivity.class.getName(), tap(waitForNotification(19)));
		// an alarm (t 1) with the app in front gives no notification
		server.sendMessage(3, 0, 15, "车窗未关");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// Real time for the push to reach the TCP thread, then idle for posted work, so the
		// missing notification 15 shows the in-front handling rather than a check made too early.
		Thread.sleep(500);
		idle();
		assertNull(shadowOf(nm()).getNotification(15));
		// in the background it does, and opens the message centre
		appInFront(false);
		server.sendMessage(3, 0, 15, "车窗未关");
		assertEquals(MessageCenterActivity.class.getName(), tap(waitForNotification(15)));
	}

	@Test
	public void passwordChangePushIsHandledByTheScreenInFront() throws Exception {
		loginWithTcp("zhangsan", "123456");
		// With a screen in front, the password-change push shows a re-login dialog and logs out,
		// and notification 18 is never posted.
		open(MessageCenterActivity.class);
		server.sendMessage(3, 0, 18, "您的密码已修改，请重新登录");
		waitFor("re-login dialog", new Callable<Boolean>() {
			public Boolean call() {
				return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
			}
		});
		waitFor("logged out", new Callable<Boolean>() {
			public Boolean call() {
				return !GlobalConfig.isLogin();
			}
		});
		assertNull(shadowOf(nm()).getNotification(18));
	}

	@Test
	public void passwordChangeInTheBackgroundIsHandledAfterTheTap() throws Exception {
		loginWithTcp("zhangsan", "123456");
		ActivityController<MessageCenterActivity> c = Robolectric.buildActivity(MessageCenterActivity.class).setup();
		appInFront(false);
		// Pausing and stopping the screen means it is no longer in front when the push arrives.
		c.pause().stop();
		server.sendMessage(3, 0, 18, "您的密码已修改，请重新登录");
		Notification n = waitForNotification(18);
		n.contentIntent.send();
		idle();
		Intent opened = shadowOf(app).getNextStartedActivity();
		assertEquals(MessageCenterActivity.class.getName(), opened.getComponent().getClassName());
		// The tap's intent carries the pushed message as a parcelable keyed by its class name, and
		// its mt must be 18.
		assertEquals(18, ((com.jalvera.domain.entity.NotifacationMessage) opened.getParcelableExtra(
				com.jalvera.domain.entity.NotifacationMessage.class.getName())).getMt());
		// the host brings the screen back with the new intent
		appInFront(true);
		// restart and newIntent deliver the tapped intent to the existing screen before resume;
		// only then does the re-login dialog appear.
		c.restart().newIntent(opened).resume();
		waitFor("re-login dialog", new Callable<Boolean>() {
			public Boolean call() {
				return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
			}
		});
	}

	@Test
	public void passwordChangeWithNoScreenLeftOpensTheSplashScreen() throws Exception {
		loginWithTcp("zhangsan", "123456");
		AppManager.getAppManager().finishAllActivity(); // the user has left every screen; the TCP service runs on
		appInFront(false);
		server.sendMessage(3, 0, 18, "您的密码已修改，请重新登录");
		// With no screen left, the tap opens the splash screen instead.
		assertEquals(SplashActivity.class.getName(), tap(waitForNotification(18)));
	}

	@Test
	public void bootStartsTheTcpSessionOnlyWhenLoggedIn() throws Exception {
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		idle();
		// When not logged in, the boot broadcast starts no service.
		assertNull(shadowOf(app).getNextStartedService());
		login("zhangsan", "123456");
		// getNextStartedService removes what it returns, so this loop drains the services started
		// by the login. The next read then sees only what the boot broadcast asks for.
		while (shadowOf(app).getNextStartedService() != null) {
		}
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		idle();
		// The base class starts the requested TCP service; its login broadcast proves that the
		// session came up.
		startRequestedTcpService();
		waitFor("TCP login", new Callable<Boolean>() {
			public Boolean call() {
				return broadcast("com.jalvera.domain.event.TCPLoginEvent");
			}
		});
	}

	@Test
	public void experienceAccountIsRemindedToRegister() throws Exception {
		TCPService s = loginWithTcp("demo_account", "EXPERIENCE_PASSWORD");
		// five minutes pass, the system's minute tick comes
		java.lang.reflect.Field f = TCPService.class.getDeclaredField("lastAlertTime");
		f.setAccessible(true);
		f.set(s, new java.util.Date(System.currentTimeMillis() - 5 * 60 * 1000));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
		app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
		idle();
		Intent check = shadowOf(app).getNextStartedService();
		// Robolectric does not run a service for a start request, so the request queued by the
		// tick is handed to the service by hand, with start id 2.
		s.onStartCommand(check, 0, 2);
		waitFor("reminder", new Callable<Boolean>() {
			public Boolean call() {
				return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
			}
		});
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("您当前为体验账户，注册绑定车辆升级我们的正式客户吧", shadowOf(d).getMessage().toString());
		// Drains earlier start requests, so the one read after the button press is the dialog's
		// own.
		while (shadowOf(app).getNextStartedActivity() != null) {
		}
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(com.jalvera.ui.activity.LoginActivity.class.getName(),
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void leavingAndReturningAndScreenOffAreNoticed() throws Exception {
		ActivityController<MessageCenterActivity> c = Robolectric.buildActivity(MessageCenterActivity.class).setup();
		appInFront(false);
		c.pause();
		// The test relies on the background flag and AppOutEvent appearing within 600 ms of looper
		// time after the pause.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		assertTrue(JalveraApplication.instance.isBackground);
		assertTrue(broadcast("com.jalvera.domain.event.AppOutEvent"));
		appInFront(true);
		c.resume();
		idle();
		assertFalse(JalveraApplication.instance.isBackground);
		assertTrue(broadcast("com.jalvera.domain.event.AppInEvent"));
		// Screen off by itself sets the background flag again, with no lifecycle change.
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		idle();
		assertTrue(JalveraApplication.instance.isBackground);
	}
}
