package com.jalvera.rules;

import static org.junit.Assert.*;


import com.jalvera.AppTestBase;
import com.jalvera.domain.IListResultCallBack;
import com.jalvera.domain.M;
import com.jalvera.domain.Result;
import com.jalvera.domain.entity.TLV;
import com.jalvera.domain.entity.system.Brand;
import com.jalvera.domain.event.LoginEvent;
import com.jalvera.port.db.KVEntityStore;
import com.jalvera.port.db.KVStore;
import com.jalvera.port.tcp.code.MessageConstants;
import com.jalvera.port.tcp.code.TCPCoder;
import com.jalvera.port.tcp.message.Body;
import com.jalvera.port.tcp.message.JalveRaMessage;
import com.jalvera.port.tcp.message.LoginRes;
import com.jalvera.ui.R;
import com.jalvera.ui.activity.SettingIpActivity;
import com.jalvera.util.CustomerAppData;
import com.jalvera.util.GlobalConfig;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;


public class LocalRulesTest extends AppTestBase {

	private static byte[] frame(JalveRaMessage m) throws Exception {
		ByteBuffer b = TCPCoder.instance.serialize(ByteBuffer.allocate(2048), null, m);
		return Arrays.copyOf(b.array(), b.position());
	}

	@Test
	public void tcpFramesRoundTripWithTlvsAlsoWhenSplit() throws Exception {
		JalveRaMessage push = new JalveRaMessage(MessageConstants.DIRECTION_PUSH, MessageConstants.FUNCTION_SYNC);
		push.getHead().setSerialNumber((short) 7);
		push.setBody(new Body().add(new TLV(12295, "1")).add(new TLV(12299, "12345.6")));
		((Body) push.getBody()).setEntityID(11);
		JalveRaMessage login = new JalveRaMessage(MessageConstants.DIRECTION_RESPONSE, MessageConstants.FUNCTION_LOGIN);
		byte[] a = frame(push);
		byte[] b = frame(login);
		assertEquals("0" + MessageConstants.DIRECTION_PUSH + "0" + MessageConstants.FUNCTION_SYNC, new String(a, 4, 4));
		assertEquals(a.length - 8, Integer.parseInt(new String(a, 0, 4)));

		// one read holds the first frame and part of the second: the part stays for the next read
		ByteBuffer in = ByteBuffer.allocate(4096);
		in.put(a).put(b, 0, 10).flip();
		JalveRaMessage got = TCPCoder.instance.deSerialize(null, in);
		assertEquals(7, got.getHead().getSerialNumber());
		Body body = (Body) got.getBody();
		assertEquals(11, body.getEntityID());
		assertEquals(2, body.getParameters().size());
		assertEquals(12299, body.getParameters().get(1).getTag());
		assertEquals("12345.6", body.getParameters().get(1).getValue());
		assertNull(TCPCoder.instance.deSerialize(null, in));
		assertEquals(a.length, in.position());

		ByteBuffer rest = ByteBuffer.allocate(4096);
		rest.put(b).flip();
		assertTrue(TCPCoder.instance.deSerialize(null, rest).getBody() == null);
		rest = ByteBuffer.wrap(frame(JalveRaMessage.getHeart()));
		assertEquals(1, rest.remaining());
		assertSame(JalveRaMessage.getHeart(), TCPCoder.instance.deSerialize(null, rest));

		login.setBody(new LoginRes());
		rest = ByteBuffer.wrap(frame(login));
		assertTrue(TCPCoder.instance.deSerialize(null, rest).getBody() instanceof LoginRes);
	}

	@Test
	public void globalConfigLoginExperienceAndClear() throws Exception {
		GlobalConfig.login(new LoginEvent(1, "demo_account", "EXPERIENCE_PASSWORD"));
		assertTrue(GlobalConfig.isLogin());
		assertTrue(GlobalConfig.isExperienceLogin());
		// the TCP process reads the login back from the setting
		assertTrue(GlobalConfig.loginFomrService());
		assertEquals(1, CustomerAppData.instance.getCustomerID());
		assertEquals("EXPERIENCE_PASSWORD", CustomerAppData.instance.getPassword());

		GlobalConfig.currentVehicleID = 11;
		GlobalConfig.clear();
		assertFalse(GlobalConfig.isLogin());
		assertFalse(GlobalConfig.loginFomrService());
		assertNull(CustomerAppData.instance.getUserName());
		assertEquals(0, GlobalConfig.currentVehicleID);

		GlobalConfig.login(new LoginEvent(3, "zhangsan", "123456"));
		assertFalse(GlobalConfig.isExperienceLogin());
	}

	@Test
	public void hostsSetOnTheSettingScreenArePersistedAndUsed() throws Exception {
		SettingIpActivity s = open(SettingIpActivity.class);
		assertEquals(GlobalConfig.HOST_HTTP, ((android.widget.EditText) s.findViewById(R.id.portal)).getText().toString());
		String closed = "http://127.0.0.1:1";
		type(s, R.id.portal, " " + closed + " ");
		click(s, R.id.function_introduction);
		assertEquals("修改配置成功", ShadowToast.getTextOfLatestToast());
		assertEquals(closed, GlobalConfig.HOST_HTTP);
		// what another process reads when it loads GlobalConfig
		assertEquals(closed, GlobalConfig.pref().getString("HOST_HTTP", null));
		s = open(SettingIpActivity.class);
		assertEquals(closed, ((android.widget.EditText) s.findViewById(R.id.portal)).getText().toString());

		// nothing listens there: HTTPUtil's own failure
		final Result[] r = new Result[1];
		M.basic.listBrand(new IListResultCallBack<Brand>() {
			public void callback(Result res, List<Brand> l) {
				r[0] = res;
			}
		});
		waitFor("network failure", new Callable<Boolean>() {
			public Boolean call() {
				return r[0] != null;
			}
		});
		assertSame(Result.R_NETWORK_ERROR, r[0]);
	}

	@Test
	public void kvStoreOverDbUtils() throws Exception {
		KVStore.update("vehicle.control.sn", "5");
		KVStore.update("vehicle.control.sn", "6");
		assertEquals("6", KVStore.get("vehicle.control.sn"));
		KVStore.remove("vehicle.control.sn");
		assertNull(KVStore.get("vehicle.control.sn"));

		KVEntityStore.saveOrUpdate(new TLV(1, "a"), 3);
		KVEntityStore.saveOrUpdate(new TLV(2, "b"), 3);
		assertEquals("b", KVEntityStore.detail(TLV.class, 3).getValue());
		assertNull(KVEntityStore.detail(TLV.class, 4));
		KVEntityStore.saveOrUpdate(Arrays.asList(new TLV(1, "a"), new TLV(2, "b")), TLV.class, 3);
		List<TLV> l = KVEntityStore.list(TLV.class, 3);
		assertEquals(2, l.size());
		assertEquals(2, l.get(1).getTag());
		assertEquals("b", KVEntityStore.detail(TLV.class, 3).getValue());
	}
}
