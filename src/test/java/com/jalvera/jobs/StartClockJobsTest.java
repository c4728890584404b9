/*
 * Drives the scheduled-start screens end to end against the in-process server. Each test logs in,
 * then works the plan list and form through shared helpers: planList loads the list and waits out
 * its progress dialog, addPlan goes from list to preset to form to save and back to a freshly
 * loaded list, and row lays the ListView out so its row views exist. Later tests read the server
 * back through M.vehicle (engine) and advance the main looper's clock (addPlanDueIn) so a saved
 * plan falls due. Plans saved earlier in a test stay on the server, so row counts and order depend
 * on those earlier steps.
 */
package com.jalvera.jobs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvera.AppTestBase;
import com.jalvera.domain.IEntityCallBack;
import com.jalvera.domain.IInvokeCallBack;
import com.jalvera.domain.M;
import com.jalvera.domain.Result;
import com.jalvera.domain.entity.TLV;
import com.jalvera.domain.entity.TLVBody;
import com.jalvera.domain.entity.start.StartClock;
import com.jalvera.ui.R;
import com.jalvera.ui.activity.IndexActivity;
import com.jalvera.ui.activity.PlanSettingActivity;
import com.jalvera.ui.activity.PlanStartActivity;
import com.jalvera.ui.widget.SR_PlanStartDialog;
import com.jalvera.ui.widget.ScorllViewTimePicker;
import com.jalvera.ui.widget.wheel.WheelView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Calendar;
import java.util.Collections;
import java.util.concurrent.Callable;

/** J55-J61: scheduled remote start. lisi owns vehicle 3 (渝C24680). */
public class StartClockJobsTest extends AppTestBase {

	/**
	 * Throws ClassCastException if the id names a view that is not a TextView, and
	 * NullPointerException if root has no view with that id.
	 */
	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Opens the plan list and waits until the server's answer is shown (progress dialog gone). */
	PlanStartActivity planList() throws Exception {
		PlanStartActivity a = open(PlanStartActivity.class);
		waitFor("plan list", new Callable<Boolean>() {
			public Boolean call() {
				// The progress dialog closing is taken as the sign that the list request has been
				// answered; getLatestDialog is the most recently shown dialog, so any later dialog
				// would be polled instead.
				return !ShadowDialog.getLatestDialog().isShowing();
			}
		});
		return a;
	}

	/** The row views as the list lays them out. */
	static View row(PlanStartActivity a, int i) {
		// A ListView creates child views only during layout, so the list is measured and laid out
		// at a fixed 720 by 1600 pixels first; getChildAt counts laid-out rows only, so a row
		// below that height would come back null.
		ListView l = (ListView) a.findViewById(R.id.listView);
		l.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
		l.layout(0, 0, 720, 1600);
		return l.getChildAt(i);
	}

	static int rows(PlanStartActivity a) {
		ListView l = (ListView) a.findViewById(R.id.listView);
		// Counts the adapter's items rather than child views, so no layout is needed; a list with
		// no adapter yet counts as empty.
		return l.getAdapter() == null ? 0 : l.getAdapter().getCount();
	}

	/** Taps a preset on the list, sets the time on the form and saves; returns the list reloaded. */
	PlanStartActivity addPlan(int preset, int hour, int minute) throws Exception {
		// Each step needs the one before: the click must start the form's activity, the form is
		// opened from that intent, and the list is reloaded only after the form finishes, so the
		// new plan is read from the server.
		PlanStartActivity list = planList();
		click(list, preset);
		final PlanSettingActivity s = open(PlanSettingActivity.class, shadowOf(list).getNextStartedActivity());
		ScorllViewTimePicker tp = (ScorllViewTimePicker) s.findViewById(R.id.timePicker);
		tp.setCurrentHour(hour);
		tp.setCurrentMinute(minute);
		// Saving is asynchronous; the form finishing signals the server's answer, and the toast
		// text shows it was a success and not some other close.
		click(s, R.id.finishTextView);
		waitFor("saved", new Callable<Boolean>() {
			public Boolean call() {
				return s.isFinishing();
			}
		});
		assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
		return planList();
	}

	/**
	 * The account starts with no plans, so the empty-state view shows. After plans at 07:45 and
	 * 18:00 are added, the rows come back in time order, and the untouched form defaults appear as
	 * no repeat and a 5-minute start.
	 */
	@Test
	public void listShowsEmptyStateThenTheServersClocks() throws Exception {
		login("lisi", "123456");
		PlanStartActivity a = planList();
		assertEquals("预约启动", text(a.getWindow().getDecorView(), R.id.title_text));
		assertEquals(0, rows(a));
		assertEquals(View.VISIBLE, a.findViewById(R.id.noData).getVisibility());
		addPlan(R.id.add_work_plan, 7, 45);
		PlanStartActivity b = addPlan(R.id.add_gohome_plan, 18, 0);
		assertEquals(2, rows(b));
		assertEquals(View.GONE, b.findViewById(R.id.noData).getVisibility());
		assertEquals("07:45", text(row(b, 0), R.id.time));
		assertEquals("不重复", text(row(b, 0), R.id.day));
		assertEquals("启动5分钟", text(row(b, 0), R.id.startTime));
		assertEquals("18:00", text(row(b, 1), R.id.time));
	}

	/**
	 * The go-home preset opens the form at hour 18 with the owner's plate. The choices made in the
	 * dialogs are checked both on the form and on the reloaded row, where the repeat days are
	 * shown in a shorter form.
	 */
	@Test
	public void addGoHomePlanWithRepeatDaysAndLength() throws Exception {
		login("lisi", "123456");
		PlanStartActivity list = planList();
		click(list, R.id.add_gohome_plan);
		final PlanSettingActivity s = open(PlanSettingActivity.class, shadowOf(list).getNextStartedActivity());
		assertEquals(18, ((ScorllViewTimePicker) s.findViewById(R.id.timePicker)).getCurrentHour());
		assertEquals("渝C24680", text(s.getWindow().getDecorView(), R.id.plateNumber));
		assertEquals("不重复", text(s.getWindow().getDecorView(), R.id.repeatTextView));

		click(s, R.id.repeatView);
		Dialog d = ShadowDialog.getLatestDialog();
		// Two weekdays are toggled on before confirming; the form label keeps a trailing space
		// after each day, which the row check further down trims away.
		d.findViewById(R.id.bt_Mon).performClick();
		d.findViewById(R.id.bt_Fri).performClick();
		d.findViewById(R.id.sure_textview).performClick();
		assertEquals("周一 周五 ", text(s.getWindow().getDecorView(), R.id.repeatTextView));

		click(s, R.id.timeView);
		// The length picker is a wheel, and item index 2 is saved as 15 minutes, as both the form
		// label and the row text show.
		AlertDialog length = (AlertDialog) ShadowDialog.getLatestDialog();
		((WheelView) length.findViewById(R.id.store)).setCurrentItem(2);
		length.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the main looper's pending work so the dialog's result has reached the form before
		// its label is read.
		idle();
		assertEquals("15分钟", text(s.getWindow().getDecorView(), R.id.time));

		click(s, R.id.finishTextView);
		waitFor("saved", new Callable<Boolean>() {
			public Boolean call() {
				return s.isFinishing();
			}
		});
		assertEquals("操作成功", ShadowToast.getTextOfLatestToast());

		PlanStartActivity again = planList();
		assertEquals(1, rows(again));
		View r = row(again, 0);
		assertEquals("18:00", text(r, R.id.time));
		assertEquals("周一 五", text(r, R.id.day).trim());
		assertEquals("渝C24680", text(r, R.id.plateNumber));
		assertEquals("启动15分钟", text(r, R.id.startTime));
		// A newly saved plan is switched on, so its switch image is selected.
		assertTrue(r.findViewById(R.id.swiftImage).isSelected());
	}

	/**
	 * Opening a plan from its row's front view loads it into the form, and saving there updates it
	 * rather than adding one: the list still has one row, now at 07:30.
	 */
	@Test
	public void editPlanFromItsRow() throws Exception {
		login("lisi", "123456");
		PlanStartActivity list = addPlan(R.id.add_work_plan, 8, 0);
		row(list, 0).findViewById(R.id.swipelist_frontview).performClick();
		final PlanSettingActivity s = open(PlanSettingActivity.class, shadowOf(list).getNextStartedActivity());
		ScorllViewTimePicker tp = (ScorllViewTimePicker) s.findViewById(R.id.timePicker);
		assertEquals(8, tp.getCurrentHour());
		tp.setCurrentHour(7);
		tp.setCurrentMinute(30);
		click(s, R.id.finishTextView);
		waitFor("updated", new Callable<Boolean>() {
			public Boolean call() {
				return s.isFinishing();
			}
		});
		assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
		PlanStartActivity again = planList();
		assertEquals(1, rows(again));
		assertEquals("07:30", text(row(again, 0), R.id.time));
	}

	/**
	 * Clicking the row's back view deletes the plan. The same list empties without a reload, and a
	 * fresh list confirms the server no longer has it.
	 */
	@Test
	public void deletePlanBySwipingItsRow() throws Exception {
		login("lisi", "123456");
		final PlanStartActivity list = addPlan(R.id.add_common_plan, 8, 0);
		row(list, 0).findViewById(R.id.swipelist_backview).performClick();
		waitFor("deleted", new Callable<Boolean>() {
			public Boolean call() {
				return rows(list) == 0;
			}
		});
		assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
		assertEquals(0, rows(planList()));
	}

	/**
	 * Two list screens exist at once. c is paused while a second screen deletes the plan, and the
	 * test expects resuming c to fetch the list again, so its count drops from 1 to 0.
	 */
	@Test
	public void listBackOnScreenDropsAClockDeletedMeanwhile() throws Exception {
		login("lisi", "123456");
		addPlan(R.id.add_common_plan, 8, 0);
		// Built through a controller rather than planList so this screen can be paused and
		// resumed; its count of 1 is the plan added just above.
		ActivityController<PlanStartActivity> c = Robolectric.buildActivity(PlanStartActivity.class).setup();
		final ListView l = (ListView) c.get().findViewById(R.id.listView);
		waitFor("one clock", new Callable<Boolean>() {
			public Boolean call() {
				return l.getCount() == 1;
			}
		});
		// deleted on another list screen while this one is in the background
		c.pause();
		final PlanStartActivity other = planList();
		row(other, 0).findViewById(R.id.swipelist_backview).performClick();
		waitFor("deleted", new Callable<Boolean>() {
			public Boolean call() {
				return rows(other) == 0;
			}
		});
		c.resume();
		waitFor("no clock shown", new Callable<Boolean>() {
			public Boolean call() {
				return l.getCount() == 0;
			}
		});
	}

	/**
	 * The row's switch turns the plan off and then on. The off state is checked on a freshly
	 * loaded list, which shows the change reached the server and not only the view.
	 */
	@Test
	public void switchPlanOffAndOn() throws Exception {
		login("lisi", "123456");
		PlanStartActivity list = addPlan(R.id.add_common_plan, 8, 0);
		// The image is captured before the click so the poll watches the same view the click
		// updates.
		final View image = row(list, 0).findViewById(R.id.swiftImage);
		row(list, 0).findViewById(R.id.swiftPlan).performClick();
		waitFor("switched off", new Callable<Boolean>() {
			public Boolean call() {
				return !image.isSelected();
			}
		});
		assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
		PlanStartActivity again = planList();
		assertFalse(row(again, 0).findViewById(R.id.swiftImage).isSelected());
		// the row's clock and car icons show, in their off state
		ImageView time = (ImageView) row(again, 0).findViewById(R.id.timeImageView), car = (ImageView) row(again, 0).findViewById(R.id.carImageView);
		// Both icons must have an image and be unselected, which is how a switched-off plan looks.
		assertTrue(time.getDrawable() != null && car.getDrawable() != null && !time.isSelected() && !car.isSelected());
		final View image2 = row(again, 0).findViewById(R.id.swiftImage);
		row(again, 0).findViewById(R.id.swiftPlan).performClick();
		waitFor("switched on", new Callable<Boolean>() {
			public Boolean call() {
				return image2.isSelected();
			}
		});
	}

	/**
	 * The plan is deleted through M.vehicle directly, bypassing this screen, so the list still
	 * holds a row for a clock the server no longer has.
	 */
	@Test
	public void failedSwitchKeepsThePlanAsItWas() throws Exception {
		login("lisi", "123456");
		PlanStartActivity list = addPlan(R.id.add_common_plan, 8, 0);
		final ListView l = (ListView) list.findViewById(R.id.listView);
		// another phone of the owner deletes the plan meanwhile
		final boolean[] deleted = { false };
		// deleted[0] becomes true only when the server reports success; after a failed delete, the
		// wait below never sees true.
		M.vehicle.deleteStartClock(((StartClock) l.getAdapter().getItem(0)).getStartClockID(), new IInvokeCallBack() {
			public void callback(Result r) {
				deleted[0] = r.isSucc();
			}
		});
		waitFor("deleted", new Callable<Boolean>() {
			public Boolean call() {
				return deleted[0];
			}
		});
		row(list, 0).findViewById(R.id.swiftPlan).performClick();
		waitToast("预约不存在");
		// getView with no view to recycle builds the row afresh from the adapter's item, so the
		// check reads the plan's kept state, still on, rather than what the clicked view shows.
		assertTrue(l.getAdapter().getView(0, null, l).findViewById(R.id.swiftImage).isSelected());
	}

	/**
	 * Saving from the experience account is refused with a toast, and the form does not finish.
	 */
	@Test
	public void experienceAccountCannotSavePlans() throws Exception {
		login("demo_account", "EXPERIENCE_PASSWORD");
		PlanStartActivity list = planList();
		click(list, R.id.add_common_plan);
		PlanSettingActivity s = open(PlanSettingActivity.class, shadowOf(list).getNextStartedActivity());
		click(s, R.id.finishTextView);
		assertEquals("该功能需要绑定车辆后才能使用", ShadowToast.getTextOfLatestToast());
		assertFalse(s.isFinishing());
	}

	/**
	 * Saves a plan due in some minutes, then lets the device clock (Robolectric's, whose time the in-process
	 * server reads; SystemClock.uptimeMillis here) run past it, so the server's next 5 s check finds it due.
	 */
	void addPlanDueIn(int minutes) throws Exception {
		// Calendar keeps the current seconds, but the plan stores only hour and minute, so it
		// falls due at or before at. For example, at 10:00:30 with minutes 6, at is 10:06:30, the
		// plan is set for 10:06, and the looper idles up to 10:06:38.
		Calendar at = Calendar.getInstance();
		at.add(Calendar.MINUTE, minutes);
		addPlan(R.id.add_common_plan, at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE));
		// The idle length runs from the current uptime to 8 s past at. Because 8 s is longer than
		// the server's 5 s check interval, at least one check runs after the plan is due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(at.getTimeInMillis() + 8000 - SystemClock.uptimeMillis()));
	}

	/** The engine state the server reports for vehicle 3 (12292: 1 running, 2 off). */
	String engine() throws Exception {
		// A one-slot array lets the anonymous callback pass its value out; null means no reply
		// yet, which the wait below polls for.
		final String[] state = { null };
		M.vehicle.getVehicleStatus(3, new IEntityCallBack<TLVBody>() {
			public void callback(Result r, TLVBody b) {
				// If several entries carry the tag, the last one wins; if none does, state stays
				// null and the wait sees no value.
				for (TLV t : b.getListTLVS()) {
					if (t.getTag() == 12292) {
						state[0] = t.getValue();
					}
				}
			}
		});
		waitFor("status", new Callable<Boolean>() {
			public Boolean call() {
				return state[0] != null;
			}
		});
		return state[0];
	}

	/**
	 * Waits until the latest dialog is a plan-start dialog that is still showing, then returns it.
	 * Both checks matter: a dialog of another type may be the latest, and a dismissed plan dialog
	 * would still be the latest.
	 */
	SR_PlanStartDialog waitForPlanDialog() throws Exception {
		waitFor("plan start dialog", new Callable<Boolean>() {
			public Boolean call() {
				return ShadowDialog.getLatestDialog() instanceof SR_PlanStartDialog && ShadowDialog.getLatestDialog().isShowing();
			}
		});
		return (SR_PlanStartDialog) ShadowDialog.getLatestDialog();
	}

	/**
	 * With password entry required, the due plan's dialog on the screen in front shows the
	 * password area. The car stays off until the correct password is typed.
	 */
	@Test
	public void dueClockAsksToStartOnTheScreenInFront() throws Exception {
		loginWithTcp("lisi", "123456");
		com.jalvera.domain.util.CommandUtil.setNeedInputPassword(true); // the setting's default (kept app-wide)
		addPlanDueIn(6); // past the 5 minutes after login without password

		SR_PlanStartDialog d = waitForPlanDialog();
		String tip = text(d.getWindow().getDecorView(), R.id.startTip);
		// The due time is matched by pattern because it depends on the clock when the test runs;
		// the question mark is escaped because it is a regex quantifier.
		assertTrue(tip, tip.matches("您预约在\\d\\d:\\d\\d启动车辆渝C24680,启动时长5分钟当前车内温度22.0C,是否现在启动\\?"));
		assertEquals(View.VISIBLE, d.findViewById(R.id.pwarea).getVisibility());
		assertEquals("2", engine()); // not started until the user confirms
		// the right password starts at once
		ShadowToast.reset();
		// Typing the right password is enough: the dialog closes at once, with no button press,
		// and the start command goes out.
		d.editView.setText("123456");
		assertFalse(d.isShowing());
		waitFor("start command answered", new Callable<Boolean>() {
			public Boolean call() {
				return "指令执行成功".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		// The engine entry changing from "2" to "1" shows the server carried out the start.
		assertEquals("1", engine());
	}

	/**
	 * With the app's process reported as in the background, a due plan raises notification 20
	 * instead of a dialog, and tapping it leads to the plan dialog on the index screen.
	 */
	@Test
	public void dueClockFromTheNotificationWhenInBackground() throws Exception {
		loginWithTcp("lisi", "123456");
		com.jalvera.domain.util.CommandUtil.setNeedInputPassword(false);
		ActivityController<IndexActivity> c = Robolectric.buildActivity(IndexActivity.class).setup();
		// the host: the user leaves the app
		ActivityManager.RunningAppProcessInfo p = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, null);
		p.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(p));
		addPlanDueIn(1);
		final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		waitFor("notification", new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(nm).getNotification(20) != null;
			}
		});
		assertEquals("您的爱车渝C24680预约启动时间已到", shadowOf(shadowOf(nm).getNotification(20)).getContentText());
		assertEquals("2", engine());
		// the host: the user taps it, Android hands the intent to the index screen on top
		shadowOf(app).clearNextStartedActivities();
		shadowOf(nm).getNotification(20).contentIntent.send();
		Intent tapped = shadowOf(app).getNextStartedActivity();
		assertEquals(IndexActivity.class.getName(), tapped.getComponent().getClassName());
		// newIntent delivers the tapped intent to the index screen that already exists, instead of
		// creating a new one.
		c.newIntent(tapped);
		SR_PlanStartDialog d = waitForPlanDialog();
		// Password entry was turned off above, so the dialog hides its password area, and a tap on
		// the start icon alone sends the command.
		assertEquals(View.GONE, d.findViewById(R.id.pwarea).getVisibility());
		ShadowToast.reset();
		d.findViewById(R.id.startIcon).performClick();
		waitFor("start command answered", new Callable<Boolean>() {
			public Boolean call() {
				return "指令执行成功".equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	/**
	 * A message pushed from the server raises notification 19 with the pushed text, and tapping
	 * that notification opens the plan list.
	 */
	@Test
	public void recommendationOpensPlanListOrLogin() throws Exception {
		loginWithTcp("lisi", "123456");
		open(PlanStartActivity.class);
		final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		server.sendMessage(4, 3, 19, "明早气温较低，建议预约启动提前暖车");
		waitFor("notification", new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(nm).getNotification(19) != null;
			}
		});
		shadowOf(app).clearNextStartedActivities();
		shadowOf(nm).getNotification(19).contentIntent.send();
		assertEquals(PlanStartActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertEquals("明早气温较低，建议预约启动提前暖车", shadowOf(shadowOf(nm).getNotification(19)).getContentText());
	}
}
