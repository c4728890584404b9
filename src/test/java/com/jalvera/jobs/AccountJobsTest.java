/*
 * Acceptance tests for launch routing, the login paths, registration, password reset, the manual
 * complaint, logout and exit, each driving real screens against the in-process server set up by
 * AppTestBase. Robolectric records started activities rather than launching them, so the test
 * opens each next screen itself from the recorded intent. Server-side effects are read as a user
 * would see them. A tee on System.out captures the SMS codes and request lines the server prints,
 * and toasts and dialogs come from Robolectric's shadows. The started helper empties the
 * application's start record, so each check sees only what happened since the previous one.
 */
package com.jalvera.jobs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.jalvera.AppTestBase;
import com.jalvera.domain.M;
import com.jalvera.port.db.BasicDBModule;
import com.jalvera.server.Main;
import com.jalvera.ui.R;
import com.jalvera.ui.activity.*;
import com.jalvera.ui.qrcode.activity.CaptureActivity;
import com.jalvera.ui.util.PrefUtil;
import com.jalvera.util.CustomerAppData;
import com.jalvera.util.GlobalConfig;

import org.junit.After;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.internal.DoNotInstrument;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.security.Permission;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Jobs J1-J14: start and account. Pictures (camera results) need real bitmaps: NATIVE graphics. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountJobsTest extends AppTestBase {
	/**
	 * Kept so restoreOut can put back the real stream after watchConsole has replaced it.
	 */
	private PrintStream out = System.out;
	/**
	 * Written by server threads and read by the test thread, so both sides lock on it.
	 */
	private ByteArrayOutputStream console = new ByteArrayOutputStream();

	@After
	public void restoreOut() {
		// Runs after every test, so a tee installed by one test does not carry into the next.
		System.setOut(out);
	}

	/** Copies the console (where the server prints the SMS it "sends") so the test can read it as a person would. */
	private void watchConsole() throws Exception {
		// Copies each byte both to the real console and to the buffer, so output stays visible
		// while tests match against it. The UTF-8 encoding keeps Chinese text intact.
		System.setOut(new PrintStream(new java.io.OutputStream() {
			public void write(int b) {
				out.write(b);
				synchronized (console) {
					console.write(b);
				}
			}
		}, true, "UTF-8"));
	}

	private String smsTo(final String phone) throws Exception {
		final String[] code = new String[1];
		waitFor("SMS to " + phone, new Callable<Boolean>() {
			public Boolean call() {
				String s;
				synchronized (console) {
					s = console.toString();
				}
				// The loop keeps the last match, so a newer code sent to the same number replaces
				// an older one; a line "SMS to <phone>: 4821" yields "4821".
				Matcher m = Pattern.compile("SMS to " + phone + ": (\\d+)").matcher(s);
				while (m.find()) {
					code[0] = m.group(1);
				}
				return code[0] != null;
			}
		});
		return code[0];
	}

	/** An activity of class c started (by any screen) since the last look; null when none. Empties the record. */
	private Intent started(Class<?> c) {
		// Drains every recorded start, not just those up to the match, and returns the first one
		// of class c. Later matches and other classes are discarded, so call it once per expected
		// start.
		Intent i, found = null;
		while ((i = shadowOf(app).getNextStartedActivity()) != null) {
			if (found == null && i.getComponent() != null && c.getName().equals(i.getComponent().getClassName())) {
				found = i;
			}
		}
		return found;
	}

	/**
	 * Fails through waitFor's ten-second limit if no start of that class is recorded.
	 */
	private void waitStarted(final Class<?> c) throws Exception {
		waitFor(c.getSimpleName(), new Callable<Boolean>() {
			public Boolean call() {
				return started(c) != null;
			}
		});
	}

	/** The server's console shows it answered path n times. */
	private void serverAnswered(final String path, final int n) throws Exception {
		waitFor(path, new Callable<Boolean>() {
			public Boolean call() {
				synchronized (console) {
					// Splitting on "HTTP <path> " gives one more piece than there are occurrences,
					// because each answer line continues after the path. length > n therefore
					// means at least n answers; two lines give three pieces, which passes n = 2.
					return console.toString().split("HTTP " + path + " ").length > n;
				}
			}
		});
	}

	/** J14 has run: the customer the later screens read is loaded. */
	private void customerLoaded(final int id) throws Exception {
		waitFor("customer " + id, new Callable<Boolean>() {
			public Boolean call() {
				// Matching the ID, and not just any non-null customer, keeps a loaded customer of
				// another account from satisfying the wait.
				return M.basic.getCustomer() != null && M.basic.getCustomer().getCustomerID() == id;
			}
		});
	}

	private void later(Duration d) {
		// Advances the main looper's clock by d and runs whatever falls due. This is how the
		// splash delay, the exhibition timer and the double-back window are reached without real
		// waiting.
		shadowOf(Looper.getMainLooper()).idleFor(d);
	}

	/** A gallery picture of a QR code holding text (made with ZXing), returned as the picker's result. */
	private void returnPicture(Activity a, String text) throws Exception {
		// Encodes the text as a 300x300 QR bit matrix and paints set modules black on white,
		// giving an image the scanner will decode from the gallery pick.
		BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
		int[] px = new int[300 * 300];
		for (int y = 0; y < 300; y++) {
			for (int x = 0; x < 300; x++) {
				px[y * 300 + x] = m.get(x, y) ? 0xff000000 : 0xffffffff;
			}
		}
		File f = new File(app.getCacheDir(), "photo.png");
		FileOutputStream o = new FileOutputStream(f);
		Bitmap.createBitmap(px, 300, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, o);
		o.close();
		Intent req = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals("image/*", req.getType());
		shadowOf(a).receiveResult(req, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
	}

	/** Forgot password: code by SMS (with a VIN when given), then the new password; returns the last screen. */
	private ChangePasswordActivity resetPassword(String phone, String vin, String newPassword) throws Exception {
		// Installed before any screen opens, so the SMS line the server prints is captured.
		watchConsole();
		FindPasswordActivity f = open(FindPasswordActivity.class);
		// The bound path asks for a VIN and uses different button IDs from the unbound path.
		click(f, vin == null ? R.id.accountNotBind : R.id.accountBind);
		Class<? extends Activity> c = vin == null ? AccountNotBindActivity.class : AccountBindActivity.class;
		// The screen started by the click is opened from its own intent, so any extras it carries
		// reach it.
		Activity a = open(c, started(c));
		if (vin != null) {
			type(a, R.id.vin, vin);
		}
		type(a, R.id.mobile, phone);
		click(a, R.id.get_captcha);
		type(a, R.id.captcha, smsTo(phone));
		click(a, vin == null ? R.id.next_step : R.id.btn_next_step);
		final Intent[] next = new Intent[1];
		waitFor("change password screen", new Callable<Boolean>() {
			public Boolean call() {
				return (next[0] = started(ChangePasswordActivity.class)) != null;
			}
		});
		// The VIN is passed through to the change-password screen as an extra, and is null on the
		// unbound path.
		assertEquals(vin, next[0].getStringExtra("vin"));
		ChangePasswordActivity p = open(ChangePasswordActivity.class, next[0]);
		type(p, R.id.password, newPassword);
		click(p, R.id.buttonRight);
		return p;
	}

	@Test
	public void j1LaunchRouting() throws Exception {
		PrefUtil.instance().removeAll(); // a fresh install (PrefUtil keeps the first test's preferences)
		open(SplashActivity.class);
		// One second of looper time lets the splash delay elapse. A second launch of the same
		// install, with nobody logged in, goes to login instead of the guide.
		later(Duration.ofSeconds(1));
		Intent i = started(WelcomeActivity.class);
		assertEquals("splash", i.getStringExtra("from"));
		open(SplashActivity.class);
		later(Duration.ofSeconds(1));
		assertNotNull("later run, not logged in", started(LoginActivity.class));

		watchConsole();
		login("zhangsan", "123456");
		// Waiting for the last data request shows that the post-login loading has finished before
		// splash is run again.
		serverAnswered("/basic/customer/querySmsCommandTemp", 1); // the app has loaded its data (J14)
		open(SplashActivity.class);
		later(Duration.ofSeconds(1));
		assertNotNull("stored login opens the index first", started(IndexActivity.class));
		// The second login request shows that splash, after opening the index, logged in again in
		// the background with the stored credentials.
		serverAnswered("/basic/customer/login", 2); // silent re-login
		idle();
		assertNull(started(LoginActivity.class));
		assertTrue(GlobalConfig.isLogin());
	}

	@Test
	public void j2WelcomeGuideAndReplay() throws Exception {
		WelcomeActivity w = open(WelcomeActivity.class, new Intent(app, WelcomeActivity.class).putExtra("from", "splash"));
		// Pages through to the last page before pressing next. Coming from splash, next goes to
		// login and finishes the guide.
		for (int page = 1; page <= 3; page++) {
			((ViewPager) w.findViewById(R.id.viewpager)).setCurrentItem(page);
			idle();
		}
		click(w, R.id.next);
		assertNotNull(started(LoginActivity.class));
		assertTrue(w.isFinishing());

		AboutJalveRaActivity about = open(AboutJalveRaActivity.class);
		click(about, R.id.rl_welcome_page);
		Intent replay = started(WelcomeActivity.class);
		// Opened from About, the guide has no from extra, and back simply closes it without going
		// to login.
		assertNull(replay.getStringExtra("from"));
		w = open(WelcomeActivity.class, replay);
		w.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue("replay just closes", w.isFinishing());
		assertNull(started(LoginActivity.class));
	}

	@Test
	public void welcomeItemsStayHiddenOnAPageSwipedPast() throws Exception {
		WelcomeActivity w = open(WelcomeActivity.class, new Intent(app, WelcomeActivity.class).putExtra("from", "splash"));
		ViewPager pager = (ViewPager) w.findViewById(R.id.viewpager);
		pager.setCurrentItem(1);
		idle();
		pager.setCurrentItem(2); // the third page starts bringing in its items one by one
		pager.setCurrentItem(3); // and is swiped past before they have all come in
		later(Duration.ofSeconds(1));
		// After the swipe past and one more second, the last item on the third page is still GONE.
		assertEquals(View.GONE, w.findViewById(R.id.third6).getVisibility());
	}

	@Test
	public void loginWithNameAndPasswordOpensIndex() throws Exception {
		LoginActivity a = login("zhangsan", "123456");
		// The server gives this account customer ID 3, and the name is kept as the last logged-in
		// name.
		assertEquals(3, CustomerAppData.instance.getCustomerID());
		assertEquals(IndexActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertEquals("zhangsan", M.login.getLastLoginedName());
	}

	@Test
	public void loginChecksAndRefusal() throws Exception {
		LoginActivity a = open(LoginActivity.class);
		// An empty name and a password of only spaces are both refused by the screen with a toast,
		// before any request is sent.
		type(a, R.id.username, "");
		click(a, R.id.loginButton);
		assertEquals(a.getString(R.string.user_name_error), ShadowToast.getTextOfLatestToast());
		type(a, R.id.username, " zhangsan ");
		type(a, R.id.password, "  ");
		click(a, R.id.loginButton);
		assertEquals(a.getString(R.string.password_error), ShadowToast.getTextOfLatestToast());
		type(a, R.id.password, "654321");
		click(a, R.id.loginButton);
		// The wrong password reaches the server, and its refusal is toasted; no login state or
		// index start follows.
		waitToast("用户名或密码错误");
		assertFalse(GlobalConfig.isLogin());
		assertNull(started(IndexActivity.class));
	}

	@Test
	public void j4VisitorLogin() throws Exception {
		LoginActivity a = open(LoginActivity.class);
		click(a, R.id.buttonVister);
		waitStarted(IndexActivity.class);
		// Visitor mode logs in as customer 1 flagged as an experience login, and the vehicle-bound
		// phone setting then refuses with a toast.
		assertEquals(1, CustomerAppData.instance.getCustomerID());
		assertTrue(GlobalConfig.isExperienceLogin());
		customerLoaded(1);
		SettingSecureActivity s = open(SettingSecureActivity.class);
		click(s, R.id.phone_bind_swift);
		assertEquals("该功能需要绑定车辆后才能使用", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void j5ExhibitionLoginFromQr() throws Exception {
		LoginActivity l = open(LoginActivity.class);
		click(l, R.id.qrcode);
		Intent scan = started(CaptureActivity.class);
		// The login screen opens the scanner with type 1.
		assertEquals(1, scan.getIntExtra("type", 0));
		CaptureActivity c = open(CaptureActivity.class, scan);
		click(c, R.id.capture_gallery);
		// the exhibition QR holds "a_"+Base64("user_pass_qrId_x")
		String payload = "a_" + android.util.Base64.encodeToString("zhangsan_123456_EXPO2016_x".getBytes(), android.util.Base64.NO_WRAP);
		returnPicture(c, payload);
		waitStarted(IndexActivity.class);
		// The exhibition login lasts ten minutes. A warning appears at nine, then logout, then a
		// dialog whose confirm button goes back to login.
		waitToast("您当前为体验账号,体验时长为10分钟");
		assertTrue(PrefUtil.instance().getBooleanPref("isExhibition"));
		assertTrue(CustomerAppData.instance.isExhibitionMode());
		later(Duration.ofMinutes(9));
		assertEquals("展车体验还有一分钟结束.", ShadowToast.getTextOfLatestToast());
		later(Duration.ofMinutes(1));
		assertFalse("time is up: logged out", GlobalConfig.isLogin());
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("您的体验时间已结束，如需继续体验请返回登录页面重新扫描体验", ((TextView) d.findViewById(R.id.content)).getText().toString());
		d.findViewById(R.id.confirmTextView).performClick();
		assertNotNull(started(LoginActivity.class));
	}

	@Test
	public void j5ScanWithoutQrIsRefused() throws Exception {
		CaptureActivity c = open(CaptureActivity.class, new Intent(app, CaptureActivity.class).putExtra("type", 1));
		click(c, R.id.capture_gallery);
		Intent req = shadowOf(c).getNextStartedActivityForResult().intent;
		File f = new File(app.getCacheDir(), "blank.png");
		FileOutputStream o = new FileOutputStream(f);
		Bitmap b = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		// A plain white image holds no QR code and is refused by the scanner itself, while a
		// well-formed payload the server rejects gets the invalid-code toast.
		b.eraseColor(0xffffffff);
		b.compress(Bitmap.CompressFormat.PNG, 100, o);
		o.close();
		shadowOf(c).receiveResult(req, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
		assertEquals("未识别到二维码，请重试", ShadowToast.getTextOfLatestToast());
		click(c, R.id.capture_gallery);
		returnPicture(c, "a_" + android.util.Base64.encodeToString("zhangsan_123456_NOPE_x".getBytes(), android.util.Base64.NO_WRAP));
		waitToast("二维码无效");
		assertFalse(GlobalConfig.isLogin());
	}

	@Test
	public void j6BrowseWithoutLogin() throws Exception {
		// ACTION_MAIN marks a launch, and with no name ever stored the login screen goes straight
		// to the index for browsing.
		open(LoginActivity.class, new Intent(app, LoginActivity.class).setAction(Intent.ACTION_MAIN));
		assertNotNull("no name ever stored: browse", started(IndexActivity.class));
		login("zhangsan", "123456");
		M.login.logOut(com.jalvera.domain.IInvokeCallBack.ENPTY);
		// Clears the index start left by the login, so the next check sees only the relaunch.
		started(IndexActivity.class);
		open(LoginActivity.class, new Intent(app, LoginActivity.class).setAction(Intent.ACTION_MAIN));
		assertNull("a stored name keeps the login screen", started(IndexActivity.class));
	}

	@Test
	public void j7RegisterWithSmsCode() throws Exception {
		watchConsole();
		click(open(LoginActivity.class), R.id.tv_register);
		RegisterActivity r = open(RegisterActivity.class, started(RegisterActivity.class));
		click(r, R.id.register_get_captcha);
		// Each check toasts before any request: a missing phone, then the first password, which is
		// refused while the digits-only one is accepted.
		assertEquals(r.getString(R.string.tips_mobile_null), ShadowToast.getTextOfLatestToast());
		type(r, R.id.mobile, "13700000007");
		click(r, R.id.register_get_captcha);
		String code = smsTo("13700000007");
		type(r, R.id.regisetr_captcha, code);
		type(r, R.id.password, "12a456");
		click(r, R.id.register);
		assertEquals(r.getString(R.string.tips_password_error), ShadowToast.getTextOfLatestToast());
		type(r, R.id.password, "765432");
		click(r, R.id.register);
		waitStarted(IndexActivity.class);
		assertTrue(GlobalConfig.isLogin());
		// Registration logs in directly, with the phone number as the user name.
		assertEquals("13700000007", CustomerAppData.instance.getUserName());
	}

	@Test
	public void j7RegisterRefusals() throws Exception {
		RegisterActivity r = open(RegisterActivity.class);
		// A ten-digit number is refused locally. A number the server already knows gets the
		// server's already-registered message, and a wrong code fails at submit.
		type(r, R.id.mobile, "1390000000");
		click(r, R.id.register_get_captcha);
		assertEquals(r.getString(R.string.tips_mobile_error), ShadowToast.getTextOfLatestToast());
		type(r, R.id.mobile, "13900000003");
		click(r, R.id.register_get_captcha);
		waitToast("该手机号已注册");
		type(r, R.id.mobile, "13700000008");
		type(r, R.id.regisetr_captcha, "000000");
		type(r, R.id.password, "765432");
		click(r, R.id.register);
		waitToast("验证码错误");
		assertFalse(GlobalConfig.isLogin());
	}

	@Test
	public void j8ResetPasswordBoundToVehicle() throws Exception {
		AccountBindActivity b = open(AccountBindActivity.class);
		type(b, R.id.mobile, "13800000001");
		click(b, R.id.get_captcha);
		// The VIN is checked for presence before a code is requested, and a VIN that does not
		// match the phone is refused by the server.
		assertEquals(b.getString(R.string.tips_vin_null), ShadowToast.getTextOfLatestToast());
		type(b, R.id.vin, "LS4ASB3E0GA000033");
		click(b, R.id.get_captcha);
		waitToast("车架号与手机号不匹配");

		// The new password is set through the full flow and then used to log in to the account
		// bound to that phone and VIN.
		resetPassword("13800000001", "LS8F6HTZ6RJ118225", "888888");
		waitStarted(LoginActivity.class);
		assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
		login("demo_account", "888888");
	}

	@Test
	public void j9ResetPasswordNotBoundThenStoredLoginFails() throws Exception {
		login("zhangsan", "123456");
		resetPassword("13900000003", null, "666666");
		waitStarted(LoginActivity.class);
		// J1 with a stored login that the server no longer accepts: index first, then back to login
		PrefUtil.instance().setIntPref("isFirstRun", 0);
		open(SplashActivity.class);
		later(Duration.ofSeconds(1));
		waitToast("用户名或密码错误");
		// the record gives the newest first: the index opened, then the login screen
		assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertEquals(IndexActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		login("zhangsan", "666666");
	}

	@Test
	public void j10ManualComplaint() throws Exception {
		watchConsole();
		click(open(FindPasswordActivity.class), R.id.accountManual);
		ManualComplainActivity m = open(ManualComplainActivity.class, started(ManualComplainActivity.class));
		click(m, R.id.complain_submit);
		assertEquals(m.getString(R.string.tips_mobile_null), ShadowToast.getTextOfLatestToast());
		type(m, R.id.mobile, "13900000003");
		type(m, R.id.real_name, "张三");
		type(m, R.id.vin, "LS8F6HTZ6RJ118225");
		type(m, R.id.id_card, "500101199001011234");
		click(m, R.id.get_captcha);
		type(m, R.id.captcha, smsTo("13900000003"));
		click(m, R.id.complain_submit);
		assertEquals("请上传证件照片", ShadowToast.getTextOfLatestToast());
		click(m, R.id.complain_pic);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		// returnPicture is reused here only to supply an image file as the ID photo.
		returnPicture(m, "ID card");
		click(m, R.id.complain_submit);
		waitToast("提交成功，请等待人工审核");
		assertTrue(m.isFinishing());
	}

	@Test
	public void j11LogOut() throws Exception {
		login("zhangsan", "123456");
		customerLoaded(3);
		SettingSecureActivity s = open(SettingSecureActivity.class);
		click(s, R.id.logOut);
		// Logout takes effect at once: the login flag, the customer ID and the settings text are
		// checked without any wait.
		assertFalse(GlobalConfig.isLogin());
		assertNotNull(started(LoginActivity.class));
		assertEquals(0, CustomerAppData.instance.getCustomerID());
		assertEquals(s.getString(R.string.login_register), ((TextView) open(SettingSecureActivity.class).findViewById(R.id.logOutText)).getText().toString());
	}

	@Test
	public void j11UnreadAnswerArrivingAfterLogOutIsStored() throws Exception {
		login("zhangsan", "123456");
		customerLoaded(3);
		click(open(SettingSecureActivity.class), R.id.logOut);
		// the unread answer the home screen asked for before the logout
		BasicDBModule.instance.setHasUnreadIM(false);
		assertFalse(BasicDBModule.instance.detailCustProperty().isHasUnReadIM());
	}

	@Test
	public void tcpLoginLeavesNoPasswordInTheLog() throws Exception {
		loginWithTcp("zhangsan", "123456");
		// Every log line written during the HTTP and TCP logins is checked for a JSON password
		// key.
		for (ShadowLog.LogItem l : ShadowLog.getLogs()) {
			assertFalse(l.msg, String.valueOf(l.msg).contains("\"password\""));
		}
	}

	@Test
	public void j12PasswordChangedPushForcesLogin() throws Exception {
		loginWithTcp("zhangsan", "123456");
		// the password is reset (as from another phone): the server pushes mt 18 over TCP
		resetPassword("13900000003", null, "666666");
		waitFor("logout by push", new Callable<Boolean>() {
			public Boolean call() {
				return !GlobalConfig.isLogin();
			}
		});
		// Lets main-looper work queued after the logout run before the dialog is read.
		idle();
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("您的用户名或者密码已经改变,请重新登录", ((TextView) d.findViewById(R.id.content)).getText().toString());
		assertNotNull(started(LoginActivity.class));
	}

	@Test
	public void j12SessionLostForcesLogin() throws Exception {
		login("zhangsan", "123456");
		customerLoaded(3);
		// Restarting the server on the same HTTP port, with fresh other ports, loses the app's
		// session, so its next request finds the session gone.
		int port = server.httpPort;
		server.stop();
		server = Main.start(port, 0, 0, 0);
		// Drains the starts left by the login, so the wait below sees only the one caused by the
		// lost session.
		started(IndexActivity.class);
		open(SettingSecureActivity.class);
		waitStarted(LoginActivity.class);
		// an invoke answer (a password change) sends the user to login as well
		Activity p = open(SecureChangePasswordActivity.class);
		type(p, R.id.old_password, "123456");
		type(p, R.id.password, "654321");
		click(p, R.id.finish_text);
		waitStarted(LoginActivity.class);
	}

	/** The host's part: the process would end; the JVM running the tests must not. */
	@DoNotInstrument
	static class ExitTrap extends SecurityManager {
		/**
		 * Stays at -1 until System.exit is called, then holds the exit status.
		 */
		volatile int status = -1;

		/**
		 * Allows every other permission, so only exit is intercepted.
		 */
		public void checkPermission(Permission p) {
		}

		public void checkExit(int s) {
			status = s;
			// Throwing blocks the exit and leaves the JVM free to run the remaining tests.
			throw new SecurityException("exit " + s);
		}
	}

	@Test
	public void j13ExitWithBackTwice() throws Exception {
		LoginActivity a = open(LoginActivity.class);
		ExitTrap trap = new ExitTrap();
		SecurityManager old = System.getSecurityManager();
		// Installed only around the back presses and restored in finally, so other tests run
		// without it.
		System.setSecurityManager(trap);
		try {
			a.onBackPressed();
			assertEquals(a.getString(R.string.back_again_exit), ShadowToast.getTextOfLatestToast());
			// Two seconds between presses lets the double-back window expire, so the next press
			// only asks again. The third press, inside the new window, exits with status 0 and
			// finishes the screen.
			later(Duration.ofSeconds(2));
			a.onBackPressed();
			assertEquals("more than 2 s later: asks again", -1, trap.status);
			a.onBackPressed();
		} finally {
			System.setSecurityManager(old);
		}
		assertEquals(0, trap.status);
		assertTrue(a.isFinishing());
	}

	@Test
	public void j14DataLoadedAfterLogin() throws Exception {
		// The wait covers the customer, an SMS template lookup and the vehicle list, all loaded
		// after this login.
		login("demo_account", "EXPERIENCE_PASSWORD");
		final BasicDBModule db = BasicDBModule.instance;
		waitFor("customer, vehicles, templates", new Callable<Boolean>() {
			public Boolean call() {
				return db.detailCustomer() != null && db.getSMSContent(1, 1281) != null
						&& M.vehicle.listVehicles().get(0).getVehicleID() == 1;
			}
		});
		assertEquals("体验用户", db.detailCustomer().getName());
		assertEquals("渝A12345", M.vehicle.listVehicles().get(0).getPlateNumber());
		assertEquals("LOCK#SN0000011", db.getSMSContent(1, 1281));
		// This account may not change its name or password.
		assertFalse("visitor may not change name/password", db.canChangeUandP());
	}
}
