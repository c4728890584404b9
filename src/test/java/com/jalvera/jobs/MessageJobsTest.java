/*
 * Robolectric tests of the message centre, the unread dots on the index screen, and the chat with
 * the service desk, including sending pictures from the gallery and the camera. Tests log in, open
 * screens, then drive lists by synthetic touch gestures and read back what the adapters draw,
 * polling with waitFor until server answers and pushes arrive. Message-centre pages are found by
 * the type number in their fragment arguments. Methods run in name order, because the adapters'
 * receivers are set up only once, on the first test's application.
 */
package com.jalvera.jobs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalvera.AppTestBase;
import com.jalvera.domain.entity.AlertMessage;
import com.jalvera.port.db.BasicDBModule;
import com.jalvera.ui.R;
import com.jalvera.ui.activity.CameraActivity;
import com.jalvera.ui.activity.ContactServiceActivity;
import com.jalvera.ui.activity.ImagePreviewActivity;
import com.jalvera.ui.activity.IndexActivity;
import com.jalvera.ui.activity.MessageCenterActivity;
import com.jalvera.ui.fragment.MessageCenterFragment;
import com.jalvera.ui.fragment.MyFragment;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.concurrent.Callable;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MessageJobsTest extends AppTestBase {
	/**
	 * The experience account that the service desk refuses to let write, used for tests that need
	 * preloaded messages.
	 */
	static final String DEMO = "demo_account", DEMO_PWD = "EXPERIENCE_PASSWORD";

	/** The texts a list shows, row by row, as its adapter draws them. */
	static String rows(PullToRefreshListView l) {
		// getView with a null convert view builds a fresh row for every entry, so rows off screen
		// are read too, along with any header and footer entries the adapter holds.
		ListView lv = l.getRefreshableView();
		ListAdapter a = lv.getAdapter();
		StringBuilder b = new StringBuilder();
		// A list without an adapter yields an empty string instead of failing.
		for (int i = 0; a != null && i < a.getCount(); i++) {
			texts(a.getView(i, null, lv), b);
			b.append('\n');
		}
		return b.toString();
	}


	/** A finger pulls the list down (from its top) or up (from its end) and lets go. */
	protected void pull(PullToRefreshListView l, boolean down) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); // the screen draws its frames meanwhile
		long t = SystemClock.uptimeMillis();
		// d sets the direction: +1 moves the finger down the screen to pull from the top, -1 up to
		// pull from the end.
		float x = l.getWidth() / 2f, y = l.getHeight() / 2f, d = down ? 1 : -1;
		// Small first steps let the list detect a drag; the final 2000-pixel step goes far past
		// the pull threshold so letting go always starts a refresh or load.
		float[] ys = { y, y + d * 30, y + d * 60, y + d * 2000 };
		// Every event uses the same time t; only the positions differ.
		l.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, ys[0], 0));
		for (int i = 1; i < ys.length; i++) {
			l.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, ys[i], 0));
		}
		// Lifting at the last position releases the pull, which starts loading, and idle runs what
		// that posts.
		l.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, ys[3], 0));
		idle();
	}

	void waitForRows(final PullToRefreshListView l, final String text) throws Exception {
		waitFor(text, new Callable<Boolean>() {
			public Boolean call() {
				return rows(l).contains(text);
			}
		});
	}

	/**
	 * Polls until the latest toast has exactly this text, since the toast follows an asynchronous
	 * server answer.
	 */
	void waitForToast(final String text) throws Exception {
		waitFor(text, new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	static TabWidget tabs(IndexActivity a) {
		return ((TabHost) a.findViewById(android.R.id.tabhost)).getTabWidget();
	}

	/**
	 * Selects tab i by clicking its indicator as the user would, then runs the posted work.
	 */
	void showTab(IndexActivity a, int i) {
		tabs(a).getChildAt(i).performClick();
		idle();
	}

	/**
	 * Finds the message-centre page whose "num" argument equals type; it returns null until the
	 * pager has added that page.
	 */
	MessageCenterFragment page(MessageCenterActivity a, int type) {
		for (Fragment f : a.getSupportFragmentManager().getFragments()) {
			if (f instanceof MessageCenterFragment && f.getArguments().getInt("num") == type) {
				return (MessageCenterFragment) f;
			}
		}
		return null;
	}

	/** Opens the message centre and waits for its alarm page. */
	MessageCenterActivity openMessageCenter() throws Exception {
		final MessageCenterActivity a = open(MessageCenterActivity.class);
		waitFor("alarm page", new Callable<Boolean>() {
			public Boolean call() {
				return page(a, 1) != null;
			}
		});
		return a;
	}

	@Test
	public void messageCenterListsEachTypeAndPages() throws Exception {
		login(DEMO, DEMO_PWD);
		MessageCenterActivity a = openMessageCenter();
		PullToRefreshListView alarms = page(a, 1).listView;
		waitForRows(alarms, "未关门窗|");
		assertTrue(rows(alarms).contains("您的爱车渝A12345车窗未关，请及时处理"));
		assertFalse(rows(alarms).contains("服务费到期"));

		// Pulling up on a short first page asks for more and gets the toast for no further
		// content.
		pull(alarms, false);
		waitForToast("没有更多内容了！");
		final PullToRefreshListView l = alarms;
		// Pulling down reloads the first page; the wait ends when the refresh is over.
		pull(l, true);
		waitFor("page 1 again", new Callable<Boolean>() {
			public Boolean call() {
				return !l.isRefreshing();
			}
		});
		// split counts occurrences: one occurrence gives two parts, so length - 1 = 1 shows the
		// reload replaced the rows rather than appending them.
		assertEquals(1, rows(alarms).split("未关门窗").length - 1);
		// the tabs in top_bar pair with the pages in order
		ViewGroup tabs = (ViewGroup) a.findViewById(R.id.top_bar);
		// Clicking the second and third children of top_bar must show the pages of types 2 and 3,
		// in that order.
		tabs.getChildAt(1).performClick();
		idle();
		waitForRows(page(a, 2).listView, "服务费到期|");
		tabs.getChildAt(2).performClick();
		idle();
		waitForRows(page(a, 3).listView, "预约启动功能推荐|");
	}

	@Test
	public void messageCenterRowRecycledForATypeWithoutIconShowsNoOldIcon() throws Exception {
		server.sendMessage(1, 1, 1, "您的爱车渝A12345发出告警");
		login(DEMO, DEMO_PWD);
		MessageCenterActivity a = openMessageCenter();
		waitForRows(page(a, 1).listView, "未关门窗|");
		ListView lv = page(a, 1).listView.getRefreshableView();
		ListAdapter ad = lv.getAdapter();
		int door = -1, alarm = -1;
		// Finds the adapter positions of one message of type 15 and one of type 1; only
		// AlertMessage entries are checked.
		for (int i = 0; i < ad.getCount(); i++) {
			if (ad.getItem(i) instanceof AlertMessage) {
				if (((AlertMessage) ad.getItem(i)).getMsgtype() == 15) door = i;
				if (((AlertMessage) ad.getItem(i)).getMsgtype() == 1) alarm = i;
			}
		}
		View row = ad.getView(door, null, lv);
		assertNotNull(((ImageView) row.findViewById(R.id.imageView)).getDrawable());
		// Passing the old row as convert view is how a ListView reuses rows; the image set for the
		// previous type must be cleared.
		ad.getView(alarm, row, lv); // the list reuses the row
		assertNull(((ImageView) row.findViewById(R.id.imageView)).getDrawable());
	}

	@Test
	public void olderPagesFollowARefreshedFirstPage() throws Exception {
		login("zhangsan", "123456");
		// Twenty-one messages are more than the first page holds, so the oldest appears only after
		// loading an older page.
		for (int i = 1; i <= 21; i++) {
			server.sendMessage(3, 0, 15, "告警" + i);
		}
		MessageCenterActivity a = openMessageCenter();
		PullToRefreshListView l = page(a, 1).listView;
		waitForRows(l, "告警21|");
		toEnd(l);
		pull(l, false);
		waitForRows(l, "告警1|");
		// After a new message, pulling down must show the first page alone, and the next older
		// page must be counted from that new first page so it still reaches the second-oldest
		// message.
		server.sendMessage(3, 0, 15, "告警22"); // a newer one: pulling down shows page 1 alone
		// Pulling down only refreshes from the top of the list, so the selection returns to the
		// first row first.
		l.getRefreshableView().setSelection(0);
		pull(l, true);
		waitForRows(l, "告警22|");
		toEnd(l);
		pull(l, false);
		waitForRows(l, "告警2|");
	}

	/** Scrolls to the last message (the loading footer after it cannot be selected). */
	void toEnd(PullToRefreshListView l) {
		ListView lv = l.getRefreshableView();
		// Index count - 1 - footers is the last message; a pull up only loads more from the end of
		// the list.
		lv.setSelection(lv.getAdapter().getCount() - 1 - lv.getFooterViewsCount());
	}

	@Test
	public void messageCenterWithoutMessagesShowsTips() throws Exception {
		login("zhangsan", "123456");
		final MessageCenterActivity a = open(MessageCenterActivity.class);
		waitFor("empty tips", new Callable<Boolean>() {
			public Boolean call() {
				return page(a, 1) != null && page(a, 1).getView().findViewById(R.id.tips).getVisibility() == View.VISIBLE;
			}
		});
	}

	@Test
	public void unreadBadgesFollowAlarmsAndChatAnswers() throws Exception {
		login(DEMO, DEMO_PWD);
		ActivityController<IndexActivity> c = Robolectric.buildActivity(IndexActivity.class).setup();
		final IndexActivity index = c.get();
		// The third tab's indicator holds the image that changes when there are unread messages.
		final View myTab = tabs(index).getChildAt(2);
		showTab(index, 2);
		waitFor("red dot on 我", new Callable<Boolean>() {
			public Boolean call() {
				// The drawable is identified by the resource it was created from, since a rendered
				// drawable cannot be compared directly.
				return shadowOf(((ImageView) myTab.findViewById(R.id.imageView)).getDrawable()).getCreatedFromResId() == R.drawable.car_my_message;
			}
		});
		final View dot = index.findViewById(R.id.newMessageCenter);
		waitFor("message centre dot", new Callable<Boolean>() {
			public Boolean call() {
				return dot.getVisibility() == View.VISIBLE;
			}
		});
		assertEquals(View.GONE, index.findViewById(R.id.newOnlineService).getVisibility());
		// The stored customer property must agree with the dot.
		assertTrue(BasicDBModule.instance.detailCustProperty().isHasUnReadMsg());

		// reading the alarms clears the dot when the app comes back to the index
		final MessageCenterActivity mc = open(MessageCenterActivity.class);
		waitFor("alarms read", new Callable<Boolean>() {
			public Boolean call() {
				return page(mc, 1) != null && rows(page(mc, 1).listView).contains("未关门窗");
			}
		});
		// The index updates its dots on resume, so pausing and resuming stands for coming back
		// from the message centre.
		c.pause().resume();
		waitFor("dot gone", new Callable<Boolean>() {
			public Boolean call() {
				return dot.getVisibility() == View.GONE;
			}
		});
	}

	@Test
	public void indexLeavesTheEventBusWhenClosed() throws Exception {
		ActivityController<IndexActivity> c = Robolectric.buildActivity(IndexActivity.class).setup();
		c.pause().stop().destroy();
		// An activity still registered after destroy would keep receiving events, so registration
		// must end by destroy.
		assertFalse(EventBus.getDefault().isRegistered(c.get()));
	}

	/** Runs first (name order): the message adapters register their receivers on the first test's app only. */
	@Test
	public void badgeOfOnlineServiceLightsOnChatAnswerPush() throws Exception {
		// The TCP login lets the server push the desk's answer.
		loginWithTcp("zhangsan", "123456");
		ActivityController<IndexActivity> c = Robolectric.buildActivity(IndexActivity.class).setup();
		showTab(c.get(), 2);
		final View dot = c.get().findViewById(R.id.newOnlineService);
		assertEquals(View.GONE, dot.getVisibility());
		// The index is stopped while the chat is open, as when the chat activity covers it.
		c.pause().stop();
		ActivityController<ContactServiceActivity> chat = Robolectric.buildActivity(ContactServiceActivity.class).setup();
		type(chat.get(), R.id.sendText, "在吗");
		click(chat.get(), R.id.send);
		waitForRows(chat.get().listView, "在吗|");
		chat.pause().stop().destroy();
		// The answer arrives about a second after sending, after the chat is destroyed, so the dot
		// can only be set through the index's own handling.
		c.restart().resume();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		waitFor("online service dot", new Callable<Boolean>() {
			public Boolean call() {
				return dot.getVisibility() == View.VISIBLE;
			}
		});
		assertTrue(BasicDBModule.instance.detailCustProperty().isHasUnReadIM());
	}

	@Test
	public void chatLoadsHistoryWithWelcomeAndDialsTheHotline() throws Exception {
		login(DEMO, DEMO_PWD);
		ContactServiceActivity a = open(ContactServiceActivity.class);
		waitForRows(a.listView, "您好，欢迎使用车主服务，有问题请随时留言。|");
		String shown = rows(a.listView);
		// The welcome must come before the tips row in the drawn order.
		assertTrue(shown.indexOf("欢迎使用车主服务") < shown.indexOf(a.getString(R.string.im_tips)));
		// Pulling down asks for older history and gets the toast for no further content.
		pull(a.listView, true);
		waitForToast("没有更多内容了");

		// the welcome entry (last row) dials the hotline
		ListView lv = a.listView.getRefreshableView();
		int last = lv.getAdapter().getCount() - 2;
		lv.performItemClick(lv.getAdapter().getView(last, null, lv), last, 0);
		Intent dial = shadowOf(app).getNextStartedActivity();
		// Tapping the welcome row opens the dialer with the hotline from resources rather than
		// placing a call.
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:" + a.getString(R.string.telephone), dial.getDataString());

		// an experience account may not write to the service desk
		type(a, R.id.sendText, "你好");
		click(a, R.id.send);
		assertEquals("该功能需要绑定车辆后才能使用", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void sentTextIsShownAndTheAnswerPushRefreshesTheChat() throws Exception {
		loginWithTcp("zhangsan", "123456");
		final ContactServiceActivity a = open(ContactServiceActivity.class);
		waitForRows(a.listView, a.getString(R.string.im_tips));
		final int before = a.listView.getRefreshableView().getAdapter().getCount();
		// An empty send must add no row.
		click(a, R.id.send); // nothing typed: nothing is sent
		assertEquals(before, a.listView.getRefreshableView().getAdapter().getCount());
		type(a, R.id.sendText, "车门打不开");
		click(a, R.id.send);
		waitForRows(a.listView, "车门打不开|");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the desk answers a second later
		// The input box is cleared after a successful send.
		assertEquals("", ((TextView) a.findViewById(R.id.sendText)).getText().toString());
		String answer = "您好，客服已收到您的消息“车门打不开”，我们会尽快为您处理。";
		waitForRows(a.listView, answer);
		// Idling two more seconds lets any further refresh run; split giving two parts means the
		// answer is shown exactly once.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(2, rows(a.listView).split(answer).length);
	}

	/**
	 * Encodes a blank w by h bitmap as PNG bytes, standing for a picture file; PNG is lossless, so
	 * the quality argument has no effect.
	 */
	static byte[] png(int w, int h) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void photoFromTheGalleryIsResizedSentAndPreviewed() throws Exception {
		loginWithTcp("zhangsan", "123456");
		final ContactServiceActivity a = open(ContactServiceActivity.class);
		waitForRows(a.listView, a.getString(R.string.im_tips));
		click(a, R.id.send_view);
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		// Item 1 of the chooser picks from the gallery; item 0 opens the camera.
		shadowOf(d).clickOnItem(1);
		Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// the host's part: the gallery hands back a 1440x1080 picture
		Uri picked = Uri.parse("content://media/external/images/media/7");
		// Makes the content resolver return the PNG for the picked URI, as the gallery's provider
		// would.
		shadowOf(a.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png(1440, 1080)));
		shadowOf(a).receiveResult(pick, android.app.Activity.RESULT_OK, new Intent().setData(picked));
		waitFor("image row", new Callable<Boolean>() {
			public Boolean call() {
				// More than the three rows present before the send means the picture row was
				// added.
				return a.listView.getRefreshableView().getAdapter().getCount() > 3;
			}
		});
		ListView lv = a.listView.getRefreshableView();
		// The picture row is second from the end of the adapter.
		View row = lv.getAdapter().getView(lv.getAdapter().getCount() - 2, null, lv);
		ImageView img = (ImageView) row.findViewById(R.id.imageViewUser);
		assertEquals(View.VISIBLE, img.getVisibility());
		img.performClick();
		Intent preview = shadowOf(app).getNextStartedActivity();
		assertEquals(ImagePreviewActivity.class.getName(), preview.getComponent().getClassName());
		android.graphics.BitmapFactory.Options o = new android.graphics.BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		byte[] saved = java.nio.file.Files.readAllBytes(new java.io.File(Uri.parse(preview.getStringExtra("picName")).getPath()).toPath());
		android.graphics.BitmapFactory.decodeByteArray(saved, 0, saved.length, o);
		// The saved file is scaled so its longer side is 720: 1440x1080 is halved to 720x540,
		// keeping the aspect ratio.
		assertEquals(720, Math.max(o.outWidth, o.outHeight));

		// J77: the preview loads the picture and a tap closes it
		final ImagePreviewActivity p = open(ImagePreviewActivity.class, preview);
		waitFor("picture loaded", new Callable<Boolean>() {
			public Boolean call() {
				return p.findViewById(R.id.loading).getVisibility() == View.GONE;
			}
		});
		p.findViewById(R.id.chat_big_pic).performClick();
		// A tap on the picture closes the preview.
		assertTrue(p.isFinishing());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void cameraPhotoIsSentAndAnUnreadablePictureIsRefused() throws Exception {
		loginWithTcp("zhangsan", "123456");
		final ContactServiceActivity a = open(ContactServiceActivity.class);
		waitForRows(a.listView, a.getString(R.string.im_tips));
		click(a, R.id.send_view);
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
		Intent toCamera = shadowOf(a).getNextStartedActivityForResult().intent;
		CameraActivity cam = open(CameraActivity.class, toCamera);
		Intent capture = shadowOf(cam).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		// the host's part: the camera app writes the photo where it was asked to and returns
		Uri out = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The three registered bytes are not a decodable image; the camera path still sends them,
		// as the wait below checks.
		shadowOf(cam.getContentResolver()).registerInputStream(out, new ByteArrayInputStream(new byte[] { 1, 2, 3 }));
		shadowOf(cam).receiveResult(capture, android.app.Activity.RESULT_OK, null);
		assertTrue(cam.isFinishing());
		// The camera activity's own result is forwarded to the chat, as the system would deliver
		// it.
		shadowOf(a).receiveResult(toCamera, shadowOf(cam).getResultCode(), shadowOf(cam).getResultIntent());
		waitFor("camera photo sent", new Callable<Boolean>() {
			public Boolean call() {
				return a.listView.getRefreshableView().getAdapter().getCount() > 3;
			}
		});

		click(a, R.id.send_view);
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
		Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
		Uri broken = Uri.parse("content://media/external/images/media/8");
		shadowOf(a.getContentResolver()).registerInputStream(broken, new ByteArrayInputStream(new byte[] { 1, 2, 3 }));
		shadowOf(a).receiveResult(pick, android.app.Activity.RESULT_OK, new Intent().setData(broken));
		// Three bytes from the gallery cannot be decoded, so the picture is refused with a toast
		// and nothing is sent.
		assertEquals("请重新选择图片", ShadowToast.getTextOfLatestToast());
	}
}
