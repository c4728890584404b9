package com.jalvera.rules;

import static org.junit.Assert.*;

import com.jalvera.AppTestBase;
import com.jalvera.domain.IEntityCallBack;
import com.jalvera.domain.IInvokeCallBack;
import com.jalvera.domain.IListResultCallBack;
import com.jalvera.domain.M;
import com.jalvera.domain.Result;
import com.jalvera.domain.entity.Customer;
import com.jalvera.domain.entity.system.Brand;
import com.jalvera.domain.entity.system.BrandSeries;
import com.jalvera.util.GlobalConfig;

import org.junit.Test;

import java.util.List;
import java.util.concurrent.Callable;

/** The HTTP envelope {"result", "entity"|"pageResult"} as the real modules parse it from the server replacement. */
public class HttpEnvelopeRulesTest extends AppTestBase {
	/** What a callback received. */
	static class Got {
		Result r;
		Object v;
	}

	private Got await(final Got g) throws Exception {
		waitFor("callback", new Callable<Boolean>() {
			public Boolean call() {
				return g.r != null;
			}
		});
		return g;
	}

	private Got customer() throws Exception {
		final Got g = new Got();
		M.basic.getCustomer(new IEntityCallBack<Customer>() {
			public void callback(Result r, Customer c) {
				g.r = r;
				g.v = c;
			}
		});
		return await(g);
	}

	@Test
	public void entityListPageAndInvokeComeOutOfTheEnvelope() throws Exception {
		login("zhangsan", "123456");
		Got c = customer();
		assertTrue(c.r.isSucc());
		assertEquals("张三", ((Customer) c.v).getName());

		final Got series = new Got();
		M.basic.listSeries(1, new IListResultCallBack<BrandSeries>() {
			public void callback(Result r, List<BrandSeries> l) {
				series.r = r;
				series.v = l;
			}
		});
		List<?> sl = (List<?>) await(series).v;
		assertEquals(2, sl.size());
		assertEquals("CS75", ((BrandSeries) sl.get(1)).getName());

		// listBrand goes through PageHTTPUtils: the page's entityList is rebuilt as Brand
		final Got brands = new Got();
		M.basic.listBrand(new IListResultCallBack<Brand>() {
			public void callback(Result r, List<Brand> l) {
				brands.r = r;
				brands.v = l;
			}
		});
		List<?> bl = (List<?>) await(brands).v;
		assertEquals(2, bl.size());
		assertEquals("长安", ((Brand) bl.get(0)).getName());

		// an invoke answer hands on the server's own result, not the transport's
		final Got inv = new Got();
		M.login.validateSMSAuthCode("13900000003", "000000", new IInvokeCallBack() {
			public void callback(Result r) {
				inv.r = r;
			}
		});
		assertEquals(1, await(inv).r.getResultCode());
		assertEquals("验证码错误", inv.r.getResultMessage());
	}

	@Test
	public void answerThatIsNotTheEnvelopeIsInvalidServer() throws Exception {
		// a host setting that points at a web page of the server: HTML, not JSON
		GlobalConfig.setHost("http://127.0.0.1:" + server.httpPort + "/basic/customer/extend?p=", "127.0.0.1", GlobalConfig.CONTROL_HTTP);
		Got c = customer();
		assertSame(Result.R_INVALID_SERVER, c.r);
		assertNull(c.v);
	}
}
