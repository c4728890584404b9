/*
 * Drives the My tab of the index screen under Robolectric against the test server. Each test logs
 * in, or not, opens the tab through myTab, then reads labels and visibilities and checks which
 * screen a tap asks to start. Started activities come from the shadow's queue, so a test clears it
 * before a tap whose result it checks. When a test needs to look inside the next screen, it builds
 * that screen from the captured intent. myTab is static so other job tests can reuse it to reach
 * this page.
 */
package com.jalvera.jobs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalvera.AppTestBase;
import com.jalvera.ui.R;
import com.jalvera.ui.activity.ExtendActivity;
import com.jalvera.ui.activity.IndexActivity;
import com.jalvera.ui.activity.LoginActivity;
import com.jalvera.ui.activity.PointRecordsActivity;
import com.jalvera.util.GlobalConfig;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.Callable;

/** J80-J83: the My page (points, sign-in, profile, account page). */
public class MyJobsTest extends AppTestBase {
	/** Opens the index screen and taps the "我" tab, as the user does after login. */
	static IndexActivity myTab() {
		// setup() takes the index screen through create, start and resume, so the tab host exists
		// before the third tab's indicator (index 2) is clicked.
		IndexActivity a = Robolectric.buildActivity(IndexActivity.class).setup().get();
		((TabHost) a.findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(2).performClick();
		// The tab switch and the page's reactions are posted to the main looper, and idling runs
		// them. Server answers can still arrive later, which is why tests wait for the account
		// text.
		shadowOf(Looper.getMainLooper()).idle();
		return a;
	}

	private String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Gives the base class's waitFor a label and a condition that rereads the view on each check,
	 * since the value is only set once the server's answer reaches the screen.
	 */
	private void waitText(final Activity a, final int id, final String want) throws Exception {
		waitFor(want, new Callable<Boolean>() {
			public Boolean call() {
				return want.equals(text(a, id));
			}
		});
	}

	@Test
	public void profileSummaryShowsTheCustomer() throws Exception {
		login("zhangsan", "123456");
		IndexActivity a = myTab();
		// The account line shows the phone masked to the first three and last four digits,
		// 139****0003. Once it appears, the points, balance and sign-in label are read directly.
		waitText(a, R.id.account, "139****0003");
		assertEquals("30", text(a, R.id.textPoint));
		assertEquals("0.00元", text(a, R.id.textMoney));
		assertEquals("签到", text(a, R.id.buttonSingin));
		// A logged-in customer gets no login button; INVISIBLE rather than GONE keeps its space in
		// the layout.
		assertEquals(View.INVISIBLE, a.findViewById(R.id.buttonLogin).getVisibility());
	}

	@Test
	public void experienceLoginShowsTheLoginButton() throws Exception {
		LoginActivity l = open(LoginActivity.class);
		click(l, R.id.buttonVister);
		// The visitor button starts the experience login in the background. The tab is opened only
		// once GlobalConfig reports it, so the page draws the experience state.
		waitFor("experience login", new Callable<Boolean>() {
			public Boolean call() {
				return GlobalConfig.isExperienceLogin();
			}
		});
		IndexActivity a = myTab();
		assertEquals(View.VISIBLE, a.findViewById(R.id.buttonLogin).getVisibility());
		assertEquals(View.INVISIBLE, a.findViewById(R.id.account).getVisibility());
		assertEquals(View.INVISIBLE, a.findViewById(R.id.buttonSingin).getVisibility());
		// the renewal page stays closed for the experience account
		shadowOf(a).clearNextStartedActivities();
		click(a, R.id.buttonVIP);
		assertNull(shadowOf(a).getNextStartedActivity());
		click(a, R.id.buttonLogin);
		assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void dailySignInThenPointsHistory() throws Exception {
		login("zhangsan", "123456");
		IndexActivity a = myTab();
		waitText(a, R.id.account, "139****0003");
		click(a, R.id.buttonSingin);
		// Waiting on the streak text ties the test to the sign-in answer. Afterwards the button
		// reads as signed and is disabled, and points go from 30 to 35, matching the +5 record
		// checked below.
		waitText(a, R.id.textSingin, "已连续签到1天");
		assertEquals("已签到", text(a, R.id.buttonSingin));
		assertFalse(a.findViewById(R.id.buttonSingin).isEnabled());
		assertEquals("35", text(a, R.id.textPoint));

		shadowOf(a).clearNextStartedActivities();
		click(a, R.id.layoutPoint);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(PointRecordsActivity.class.getName(), next.getComponent().getClassName());
		// Built from the captured intent, so the screen gets whatever extras the My page put in
		// it; setup runs it up to resumed.
		ActivityController<PointRecordsActivity> c = Robolectric.buildActivity(PointRecordsActivity.class, next).setup();
		final PointRecordsActivity p = c.get();
		assertEquals("35分", text(p, R.id.textPoint));
		final ListView list = ((PullToRefreshListView) p.findViewById(R.id.listView)).getRefreshableView();
		waitFor("point records", new Callable<Boolean>() {
			public Boolean call() {
				// A header-wrapped list's adapter also counts header and footer views, so only a
				// count above their sum means a record row has arrived.
				return list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount();
			}
		});
		// Data rows start after the headers, so position getHeaderViewsCount() is the first
		// record, here the daily sign-in worth +5.
		View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
		assertEquals("每日签到", ((TextView) row.findViewById(R.id.textString)).getText().toString());
		assertEquals("+5分", ((TextView) row.findViewById(R.id.textPoint)).getText().toString());
		// back on the screen with the server gone: the failed reload leaves no stale rows
		server.stop();
		server = null;
		c.pause().resume();
		waitToast("网络连接失败，请检查网络或服务器设置");
		assertEquals(list.getHeaderViewsCount() + list.getFooterViewsCount(), list.getCount());
	}

	@Test
	public void signInNeedsLogin() throws Exception {
		// Without a login, the sign-in button sends the user to the login screen.
		IndexActivity a = myTab();
		click(a, R.id.buttonSingin);
		assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void accountPageLoadsTheCustomersExtendPage() throws Exception {
		login("zhangsan", "123456");
		IndexActivity a = myTab();
		waitText(a, R.id.account, "139****0003");
		shadowOf(a).clearNextStartedActivities();
		click(a, R.id.layoutCash);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(ExtendActivity.class.getName(), next.getComponent().getClassName());
		ExtendActivity e = open(ExtendActivity.class, next);
		ShadowWebView web = shadowOf((android.webkit.WebView) e.findViewById(R.id.webView));
		// The screen loads HTML with a base URL rather than a URL. That HTML is a redirect script
		// whose target must be the extend page for customer 3 on this server's HTTP port; the HTML
		// is the failure message.
		String html = web.getLastLoadDataWithBaseURL().data;
		String url = "http://127.0.0.1:" + server.httpPort + "/basic/customer/extend?customerID=3";
		assertTrue(html, html.contains("window.location.href = \"" + url + "\""));
		// the host's part: the WebView opens the address the page sends it to
		InputStream in = new URL(url).openStream();
		// The \A delimiter makes Scanner return the whole stream as one token, the full page body.
		String page = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		in.close();
		// The extend page must carry the user name and the 30 points that the profile shows.
		assertTrue(page, page.contains("zhangsan") && page.contains("30"));
	}
}
