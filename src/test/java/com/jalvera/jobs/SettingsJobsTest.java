/*
 * Walks the security settings, server address, about, update and settings-hub screens against the
 * test server. ready logs in and waits for the customer and permissions that the login loads
 * later. openNext checks the class a tap asked to start and builds the screen from that intent, so
 * a test follows the app's own navigation. installedVersion and notificationText play the host's
 * package manager and notification shade for the update tests. Form tests submit empty, then
 * invalid, then valid input. Toasts from local checks are asserted right after the click, while
 * server answers go through waitToast.
 */
package com.jalvera.jobs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jalvera.AppTestBase;
import com.jalvera.domain.M;
import com.jalvera.domain.util.CommandUtil;
import com.jalvera.port.db.BasicDBModule;
import com.jalvera.ui.R;
import com.jalvera.ui.activity.*;
import com.jalvera.ui.downloader.DownloadNotificationService;
import com.jalvera.ui.util.PrefUtil;
import com.jalvera.ui.widget.SRContentDialog;
import com.jalvera.ui.widget.SRDialog;
import com.jalvera.util.CustomerAppData;
import com.jalvera.util.GlobalConfig;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** J84-J97: security settings, server hosts, about, help, recommend, update, settings hub. */
@Config(shadows = { MyJobsTest.RealTabHost.class, MyJobsTest.RealTabSpec.class })
public class SettingsJobsTest extends AppTestBase {

	/** Logs in and waits for what the login loads in the background: customer and permissions. */
	private void ready(String user, String password) throws Exception {
		login(user, password);
		// The security rows depend on permissions, so tests that read them first wait until both
		// the customer and the phone-change permission are present.
		waitFor("customer and permissions", new Callable<Boolean>() {
			public Boolean call() {
				return M.basic.getCustomer() != null && BasicDBModule.instance.canChangePhone();
			}
		});
	}

	private String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Opens the screen that the app asked to start from a. */
	private Activity openNext(Activity a, Class<? extends Activity> expected) {
		// Pops the next start request from a, so a test that taps twice on one screen gets the
		// requests in order.
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(expected.getName(), i.getComponent().getClassName());
		// setup takes the screen to resumed using the app's own intent, so its extras arrive as
		// they would in use.
		return Robolectric.buildActivity(expected, i).setup().get();
	}

	private SettingSecureActivity secure() {
		return open(SettingSecureActivity.class);
	}

	@Test
	public void securitySettingsShowTheAccountAndPermittedRows() throws Exception {
		ready("zhangsan", "123456");
		// Enters through the My tab, so the path a user takes to the security screen is exercised
		// rather than opening it directly.
		Activity my = MyJobsTest.myTab();
		click(my, R.id.accountSecurity);
		Activity a = openNext(my, SettingSecureActivity.class);
		// Shows the masked phone, the user name and the unverified real-name status; both change
		// rows are visible because the permissions allow them.
		assertEquals("139****0003", text(a, R.id.text_custPhone));
		assertEquals("zhangsan", text(a, R.id.text_custUserName));
		assertEquals("未认证", text(a, R.id.text_realNameAuthStatus));
		assertEquals(View.VISIBLE, a.findViewById(R.id.change_phone).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.change_password).getVisibility());
	}

	@Test
	public void experienceAccountGetsNoChangeRowsAndCannotBindThePhone() throws Exception {
		LoginActivity l = open(LoginActivity.class);
		click(l, R.id.buttonVister);
		waitFor("permissions", new Callable<Boolean>() {
			public Boolean call() {
				// The experience login lacks the u_phone permission, so the phone and user-name
				// change rows are gone.
				return GlobalConfig.isExperienceLogin() && M.basic.getCustomer() != null
						&& !BasicDBModule.instance.hasPermission("u_phone");
			}
		});
		SettingSecureActivity a = secure();
		assertEquals(View.GONE, a.findViewById(R.id.change_phone).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.change_username).getVisibility());
		// Binding needs a bound car: the toast says so and the switch stays off.
		click(a, R.id.phone_bind_swift);
		assertEquals("该功能需要绑定车辆后才能使用", ShadowToast.getTextOfLatestToast());
		assertFalse(a.findViewById(R.id.phone_bind_swift).isSelected());
	}

	@Test
	public void changePassword() throws Exception {
		ready("zhangsan", "123456");
		Activity a = open(SecureChangePasswordActivity.class);
		// An empty old password fails first, then abc123 breaks the new-password rule, then
		// reusing 123456 is refused. Only 654321 goes through and becomes the stored password.
		click(a, R.id.finish_text);
		assertEquals(a.getString(R.string.tips_old_password_null), ShadowToast.getTextOfLatestToast());
		type(a, R.id.old_password, "123456");
		type(a, R.id.password, "abc123");
		click(a, R.id.finish_text);
		assertEquals(a.getString(R.string.tips_new_password_error), ShadowToast.getTextOfLatestToast());
		type(a, R.id.password, "123456");
		click(a, R.id.finish_text);
		assertEquals("新密码和原密码不能相同，请重新输入", ShadowToast.getTextOfLatestToast());
		type(a, R.id.password, "654321");
		click(a, R.id.finish_text);
		waitToast("操作成功");
		assertTrue(a.isFinishing());
		assertEquals("654321", CustomerAppData.instance.getPassword());
		// the server now holds 654321: the old one is refused as the old password
		a = open(SecureChangePasswordActivity.class);
		type(a, R.id.old_password, "123456");
		type(a, R.id.password, "111111");
		click(a, R.id.finish_text);
		// The server's refusal leaves the screen open and the stored 654321 unchanged.
		waitToast("原密码错误");
		assertFalse(a.isFinishing());
		assertEquals("654321", CustomerAppData.instance.getPassword());
	}

	@Test
	public void changeUserNameAfterThePasswordDialog() throws Exception {
		ready("zhangsan", "123456");
		Activity a = open(SecureChangeUsernameActivity.class);
		click(a, R.id.card_finish);
		assertEquals(a.getString(R.string.tips_username_null), ShadowToast.getTextOfLatestToast());
		type(a, R.id.username, "zhangsan_new");
		click(a, R.id.card_finish);
		// Setting text in the dialog's edit box is enough. A wrong password turns the title into
		// the error at once, and the right one submits with no further tap.
		SRContentDialog d = (SRContentDialog) ShadowDialog.getLatestDialog();
		d.editView.setText("1234567");
		assertEquals("密码错误", d.titleTextView.getText().toString());
		d.editView.setText("123456");
		waitToast("操作成功");
		assertTrue(a.isFinishing());
		// A new security screen shows the renamed user, so the change reached the customer data
		// that screen reads.
		assertEquals("zhangsan_new", text(secure(), R.id.text_custUserName));
	}

	@Test
	public void changePhoneWithTheSmsCode() throws Exception {
		ready("zhangsan", "123456");
		Activity a = open(SecureChangePhoneActivity.class);
		click(a, R.id.get_captcha);
		assertEquals(a.getString(R.string.tips_mobile_null), ShadowToast.getTextOfLatestToast());
		type(a, R.id.mobile, "13900000004");
		click(a, R.id.get_captcha);
		// The first number is already registered, so the server refuses to send a code for it.
		waitToast("该手机号已注册");
		type(a, R.id.mobile, "13900000099");
		// the SMS arrives on the server's console: read it there as the phone's owner would
		PrintStream out = System.out;
		final ByteArrayOutputStream console = new ByteArrayOutputStream();
		// System.out is swapped for a buffer so the server's console line with the code can be
		// read. The finally block restores it even if the wait fails, or later output would be
		// lost.
		System.setOut(new PrintStream(console, true, "UTF-8"));
		// Group 1 captures the digits that follow the target number in that console line.
		final Pattern sms = Pattern.compile("SMS to 13900000099: (\\d+)");
		try {
			click(a, R.id.get_captcha);
			waitFor("SMS", new Callable<Boolean>() {
				public Boolean call() throws Exception {
					return sms.matcher(console.toString("UTF-8")).find();
				}
			});
		} finally {
			System.setOut(out);
		}
		// A fresh matcher runs find on the final buffer so that group 1 is filled for the captcha
		// field.
		Matcher m = sms.matcher(console.toString("UTF-8"));
		m.find();
		click(a, R.id.card_finish);
		assertEquals(a.getString(R.string.tips_auth_code_null), ShadowToast.getTextOfLatestToast());
		type(a, R.id.captcha, m.group(1));
		click(a, R.id.card_finish);
		waitToast("操作成功");
		assertTrue(a.isFinishing());
		// The My tab reloads the customer, so the masked account line becomes 139****0099 once the
		// change is read back.
		final Activity my = MyJobsTest.myTab();
		waitFor("new phone", new Callable<Boolean>() {
			public Boolean call() {
				return "139****0099".equals(text(my, R.id.account));
			}
		});
	}

	@Test
	public void realNameSubmissionAndItsReviewStatus() throws Exception {
		ready("zhangsan", "123456");
		Activity s = secure();
		click(s, R.id.auth_real_name);
		Activity a = openNext(s, SecureAuthRealNameActivity.class);
		click(a, R.id.finish_text);
		assertEquals(a.getString(R.string.real_name_tips_null), ShadowToast.getTextOfLatestToast());
		type(a, R.id.real_name, "张三");
		// A 17-digit ID number is refused with the name-or-ID error; the 18-digit one below is
		// accepted.
		type(a, R.id.id_card, "11010119900307001");
		click(a, R.id.finish_text);
		waitToast("姓名或身份证号不正确");
		type(a, R.id.id_card, "110101199003070011");
		click(a, R.id.finish_text);
		waitToast("操作成功");
		// Status 1 then shows as submitted on a fresh security screen.
		waitFor("submitted status", new Callable<Boolean>() {
			public Boolean call() {
				return M.basic.getCustomer().getRealNameAuthentication() == 1;
			}
		});
		assertEquals("已提交", text(secure(), R.id.text_realNameAuthStatus));

		// the back office rejects it; the My page reloads the customer
		server.reviewRealName(3, false);
		// Opening the My tab causes the customer reload that brings status 3, which shows as not
		// approved.
		MyJobsTest.myTab();
		waitFor("rejected status", new Callable<Boolean>() {
			public Boolean call() {
				return M.basic.getCustomer().getRealNameAuthentication() == 3;
			}
		});
		s = secure();
		assertEquals("审核不通过", text(s, R.id.text_realNameAuthStatus));
		click(s, R.id.auth_real_name);
		// With status 3, the real-name row opens the approval screen instead. It asks to
		// authenticate again, hides the read-only name and shows editable name and ID fields.
		a = openNext(s, SecureAuthRealNameApprovalActivity.class);
		assertEquals(a.getString(R.string.please_auth_again), text(a, R.id.pass_tips));
		assertEquals(View.VISIBLE, a.findViewById(R.id.id_card_edit_text).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.real_name).getVisibility());
		type(a, R.id.real_name_edit_text, "张三");
		type(a, R.id.id_card_edit_text, "110101199003070011");
		click(a, R.id.finish_text);
		waitToast("操作成功");
		waitFor("resubmitted status", new Callable<Boolean>() {
			public Boolean call() {
				return M.basic.getCustomer().getRealNameAuthentication() == 1;
			}
		});
	}

	@Test
	public void realNameFormSendsTheStoredIdNumberBehindItsMask() throws Exception {
		ready("lisi", "123456"); // the back office has lisi's ID number on record
		Activity s = secure();
		click(s, R.id.auth_real_name);
		Activity a = openNext(s, SecureAuthRealNameActivity.class);
		// The stored number is shown masked, four digits each side of ten stars. Submitting with
		// only the name typed still succeeds.
		assertEquals("5001**********0023", text(a, R.id.id_card));
		type(a, R.id.real_name, "李四");
		click(a, R.id.finish_text);
		waitToast("操作成功");
	}

	@Test
	public void commandPasswordPromptSwitch() throws Exception {
		ready("zhangsan", "123456");
		SettingSecureActivity a = secure();
		View swift = a.findViewById(R.id.auth_password_swift);
		// The command-password prompt starts on. Turning it off asks for the login password in a
		// dialog; turning it back on asks for nothing.
		assertTrue(swift.isSelected());
		click(a, R.id.auth_password_swift);
		SRContentDialog d = (SRContentDialog) ShadowDialog.getLatestDialog();
		d.editView.setText("1234567");
		assertEquals("密码错误", d.titleTextView.getText().toString());
		assertFalse(CommandUtil.ignorePassword());
		d.editView.setText("123456");
		assertEquals("密码验证已关闭", ShadowToast.getTextOfLatestToast());
		assertFalse(swift.isSelected());
		assertTrue(CommandUtil.ignorePassword());
		click(a, R.id.auth_password_swift);
		assertEquals("密码验证已开启", ShadowToast.getTextOfLatestToast());
		assertTrue(swift.isSelected());
		assertFalse(CommandUtil.ignorePassword());
	}

	@Test
	public void bindAndUnbindThisPhone() throws Exception {
		ready("zhangsan", "123456");
		SettingSecureActivity a = secure();
		final View swift = a.findViewById(R.id.phone_bind_swift);
		assertFalse(swift.isSelected());
		// Binding and unbinding each wait for the server's toast, and after unbinding the customer
		// is no longer bound at all.
		click(a, R.id.phone_bind_swift);
		waitToast("手机绑定已开启");
		assertTrue(swift.isSelected());
		assertTrue(M.basic.isCustomerBindThisPhone());
		click(a, R.id.phone_bind_swift);
		waitToast("手机绑定已关闭");
		assertFalse(swift.isSelected());
		assertFalse(M.basic.isCustomerBind());
	}

	@Test
	public void serverHostsFromTheLoginTitleAndSecuritySettings() throws Exception {
		LoginActivity l = open(LoginActivity.class);
		// The title button opens the address screen only on the third tap; after two taps nothing
		// has been started.
		click(l, R.id.title_button);
		click(l, R.id.title_button);
		assertNull(shadowOf(l).getNextStartedActivity());
		click(l, R.id.title_button);
		Activity a = openNext(l, SettingIpActivity.class);
		String http = GlobalConfig.HOST_HTTP;
		assertEquals(http, text(a, R.id.portal));
		// The two preset buttons fill fixed addresses into the fields.
		click(a, R.id.function_introduction_ceshi);
		assertEquals("192.168.6.52", text(a, R.id.tcp));
		click(a, R.id.function_introduction_shangyong);
		assertEquals("http://203.0.113.5", text(a, R.id.portal));
		// the user types this host's addresses and saves; the login then goes there
		type(a, R.id.portal, " " + http + " ");
		type(a, R.id.tcp, "127.0.0.1");
		type(a, R.id.phoneApp, GlobalConfig.CONTROL_HTTP.replace("127.0.0.1", "localhost"));
		click(a, R.id.function_introduction);
		assertEquals("修改配置成功", ShadowToast.getTextOfLatestToast());
		assertEquals(http, GlobalConfig.HOST_HTTP);
		assertTrue(GlobalConfig.CONTROL_HTTP.startsWith("http://localhost:"));
		// Login works with the saved addresses, and the security screen's settings row opens the
		// address screen showing the same control address.
		login("zhangsan", "123456");
		Activity s = secure();
		click(s, R.id.setting);
		assertEquals(GlobalConfig.CONTROL_HTTP, text(openNext(s, SettingIpActivity.class), R.id.phoneApp));
	}

	@Test
	public void aboutFunctionIntroductionHelpAndRecommend() throws Exception {
		Activity my = MyJobsTest.myTab();
		click(my, R.id.about);
		Activity a = openNext(my, AboutJalveRaActivity.class);
		assertEquals("1.0", text(a, R.id.version));
		click(a, R.id.rl_function_introduction);
		Activity f = openNext(a, FunctionIntroduceActivity.class);
		// Both the function introduction and help screens load the same bundled help page, and the
		// asset check proves that file exists.
		assertEquals("file:///android_asset/html/help.html", shadowOf((android.webkit.WebView) f.findViewById(R.id.webView)).getLastLoadedUrl());
		assertNotNull(f.getAssets().open("html/help.html"));
		click(a, R.id.rl_help);
		Activity h = openNext(a, HelpActivity.class);
		assertEquals("新手帮助", text(h, R.id.title_text));
		assertEquals("file:///android_asset/html/help.html", shadowOf((android.webkit.WebView) h.findViewById(R.id.webView)).getLastLoadedUrl());

		click(a, R.id.rl_recommend_us);
		Intent chooser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// Recommend starts a chooser wrapping a send intent whose text begins with the share_tips
		// string.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith(a.getString(R.string.share_tips)));
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
		click(a, R.id.rl_recommend_us);
		assertNull("a second tap within 500 ms shares nothing", shadowOf(a).getNextStartedActivity());
	}

	/** The host's part: the installed app is an older version than the one the server publishes. */
	private void installedVersion(String v) throws Exception {
		// Replaces the package info the shadow package manager returns for this app, so the
		// version check sees v.
		PackageInfo p = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
		p.versionName = v;
		shadowOf(app.getPackageManager()).installPackage(p);
	}

	private String notificationText() {
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Notification 1's custom view is applied to a throwaway parent so the text it would show
		// can be read.
		View v = shadowOf(nm).getNotification(1).contentView.apply(app, new FrameLayout(app));
		return ((TextView) v.findViewById(R.id.notify_text)).getText().toString();
	}

	@Test
	public void optionalUpdateDownloadsInANotification() throws Exception {
		// 0.9 is older than the version the server publishes, so login shows the update dialog.
		installedVersion("0.9");
		LoginActivity l = login("zhangsan", "123456");
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("检测到新版本，是否立即更新？", ((TextView) d.findViewById(R.id.content)).getText().toString());
		d.findViewById(R.id.confirmTextView).performClick();
		// An optional update still lets login go on to the index screen.
		assertEquals(IndexActivity.class.getName(), shadowOf(l).getNextStartedActivity().getComponent().getClassName());
		Intent i = shadowOf(app).getNextStartedService();
		// Login also requests the TCP service, so those requests are skipped to reach the download
		// service's.
		while (i.getComponent().getClassName().endsWith("TCPService")) {
			i = shadowOf(app).getNextStartedService();
		}
		assertEquals(DownloadNotificationService.class.getName(), i.getComponent().getClassName());
		// the host starts the service the app asked for
		Robolectric.buildService(DownloadNotificationService.class, i).create().startCommand(0, 1);
		waitFor("download", new Callable<Boolean>() {
			public Boolean call() {
				// Peeks instead of popping so the wait does not consume the install request read
				// below.
				Intent install = shadowOf(app).peekNextStartedActivity();
				return install != null && Intent.ACTION_VIEW.equals(install.getAction());
			}
		});
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(install.getData().getPath());
		// The APK path is saved under updatePath and the file is not empty; the notification then
		// reports the finished download.
		assertEquals(apk.getPath(), PrefUtil.instance().getPref("updatePath"));
		assertTrue(apk.length() > 0);
		assertEquals("下载完成，请点击安装！", notificationText());
	}

	@Test
	public void stoppedUpdateDownloadInstallsNothing() throws Exception {
		installedVersion("0.9");
		login("zhangsan", "123456");
		ShadowDialog.getLatestDialog().findViewById(R.id.confirmTextView).performClick();
		Intent i = shadowOf(app).getNextStartedService();
		while (i.getComponent().getClassName().endsWith("TCPService")) {
			i = shadowOf(app).getNextStartedService();
		}
		DownloadNotificationService s = Robolectric.buildService(DownloadNotificationService.class, i).create().startCommand(0, 1).get();
		// The download thread is read before stopping, so the test can wait until it ends.
		final Thread download = org.robolectric.util.ReflectionHelpers.getField(s, "downloadThread");
		DownloadNotificationService.actionStop(app);
		// actionStop only queues a stop request; it reaches the running service here by hand, as
		// start id 2.
		s.onStartCommand(shadowOf(app).getNextStartedService(), 0, 2);
		waitFor("download ended", new Callable<Boolean>() {
			public Boolean call() {
				return !download.isAlive();
			}
		});
		idle();
		Intent started;
		// Drains every start request: none may be an install view, and notification 1 must be
		// gone.
		while ((started = shadowOf(app).getNextStartedActivity()) != null) {
			assertNotEquals(Intent.ACTION_VIEW, started.getAction());
		}
		assertNull(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1));
	}

	@Test
	public void forcedUpdateDownloadsWithProgressInTheScreen() throws Exception {
		installedVersion("0.9");
		server.setUpdateForced(true);
		LoginActivity l = login("zhangsan", "123456");
		Dialog d = ShadowDialog.getLatestDialog();
		// A forced update hides cancel and keeps the user on the login screen. It shows progress
		// in a dialog until the completion toast, then requests the install.
		assertEquals(View.GONE, d.findViewById(R.id.cancelTextView).getVisibility());
		d.findViewById(R.id.confirmTextView).performClick();
		assertNull("the forced update keeps the user here", shadowOf(l).getNextStartedActivity());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		waitToast("下载完成");
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertTrue(new File(install.getData().getPath()).length() > 0);
	}

	@Test
	public void noUpdateWhenTheInstalledVersionIsCurrent() throws Exception {
		LoginActivity l = login("zhangsan", "123456");
		assertEquals(IndexActivity.class.getName(), shadowOf(l).getNextStartedActivity().getComponent().getClassName());
		// With the installed version current, login goes straight on, and the latest dialog, if
		// any, is not an update dialog.
		assertFalse(ShadowDialog.getLatestDialog() instanceof SRDialog);
	}

	@Test
	public void settingsHubWhenStarted() throws Exception {
		Activity a = open(SettingActivity.class);
		// Before login, the logout row offers login or register, and security settings send the
		// user to login.
		assertEquals(a.getString(R.string.login_register), text(a, R.id.logOutText));
		click(a, R.id.secureSetting);
		assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		ready("zhangsan", "123456");
		a = open(SettingActivity.class);
		// Idling lets the screen apply the login state before the settings row's visibility is
		// read.
		idle();
		assertEquals(View.VISIBLE, a.findViewById(R.id.setting).getVisibility());
		click(a, R.id.secureSetting);
		openNext(a, SettingSecureActivity.class);
		click(a, R.id.aboutJalveRa);
		openNext(a, AboutJalveRaActivity.class);
		click(a, R.id.setting);
		openNext(a, SettingIpActivity.class);
		click(a, R.id.msgCenter);
		openNext(a, MessageCenterActivity.class);
		click(a, R.id.logOutButton);
		// Logout finishes later, so the test waits for GlobalConfig to report it.
		waitFor("logout", new Callable<Boolean>() {
			public Boolean call() {
				return !GlobalConfig.isLogin();
			}
		});
	}
}
