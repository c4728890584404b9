package com.jalvera.rules;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.jalvera.AppTestBase;
import com.jalvera.domain.event.AppInEvent;
import com.jalvera.domain.event.TCPLoginEvent;
import com.jalvera.port.tcp.service.ActivityMessageAdapter;
import com.jalvera.port.tcp.service.ServiceMessageAdapter;
import com.jalvera.util.eventbus.EventBusUtil;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * The two message adapters register their receivers once per process, on the Application of that moment. Robolectric
 * makes a new Application for every test but keeps the statics of a sandbox, so this class asks for a sandbox of its
 * own (a configuration no other class uses) to start like a fresh process.
 */
@Config(instrumentedPackages = "com.jalvera.port.tcp.service")
public class BroadcastBridgeRulesTest extends AppTestBase {
	/** A subscriber on the one bus both sides share under Robolectric. */
	public static class Counter {
		public int in, tcpLogin;

		public void onEvent(AppInEvent e) {
			in++;
		}

		public void onEvent(TCPLoginEvent e) {
			tcpLogin++;
		}
	}

	@Test
	public void eventsCrossTheBroadcastBridgeOnceInOneProcess() throws Exception {
		ActivityMessageAdapter.instance.ini();
		ServiceMessageAdapter.instance.ini();
		Counter c = new Counter();
		EventBus.getDefault().register(c);
		try {
			EventBusUtil.post(new AppInEvent());
			EventBusUtil.post(new TCPLoginEvent());
			idle();
			assertEquals(1, c.in);
			assertEquals(1, c.tcpLogin);
			List<Intent> sent = shadowOf(app).getBroadcastIntents();
			assertEquals(AppInEvent.class.getName(), sent.get(sent.size() - 2).getAction());
			assertEquals(TCPLoginEvent.class.getName(), sent.get(sent.size() - 1).getAction());

			// from the other process the broadcast is posted here, once
			app.sendBroadcast(new Intent(TCPLoginEvent.class.getName()).setPackage(app.getPackageName())
					.putExtra(TCPLoginEvent.class.getSimpleName(), new TCPLoginEvent()));
			idle();
			assertEquals(2, c.tcpLogin);
		} finally {
			EventBus.getDefault().unregister(c);
		}
	}
}
