/*
 * Changes account details, binds or unbinds the phone, and submits real-name authentication.
 * Several wrappers post an EventBusUtil event when r succeeds, then forward r to the caller's
 * callback if one was given. User-name and phone changes share buildChangeCustomerInfoParameter,
 * which sends the whole current customer profile with the changed fields merged in.
 */
package com.jalvera.port.http;

import com.jalvera.domain.IEntityCallBack;
import com.jalvera.domain.IInvokeCallBack;
import com.jalvera.domain.M;
import com.jalvera.domain.Result;
import com.jalvera.domain.entity.Customer;
import com.jalvera.domain.entity.login.SendAuthCodeResult;
import com.jalvera.domain.event.PhoneBindEvent;
import com.jalvera.domain.event.RealNameAuthSubmitEvent;
import com.jalvera.domain.event.UserNameChangeEvent;
import com.jalvera.domain.module.ISecurityModule;
import com.jalvera.util.CustomerAppData;
import com.jalvera.util.GlobalConstants;
import com.jalvera.util.eventbus.EventBusUtil;

import java.util.HashMap;
import java.util.Map;

public class SecurityHTTPModule implements ISecurityModule {

	@Override
	public void changeUserName(final String userName, final IInvokeCallBack callback) {
		InvokeHTTPUtils.postAndParse("/basic/customer/updateByPhone",
				buildChangeCustomerInfoParameter(new String[] { "customerUserName", userName }), new IInvokeCallBack() {

					@Override
					public void callback(Result r) throws Exception {
						// UserNameChangeEvent is posted only on success and before the caller's
						// callback runs; a null callback is allowed.
						if (r.isSucc()) {
							EventBusUtil.post(new UserNameChangeEvent(userName));
						}
						if (callback != null) {
							callback.callback(r);
						}
					}
				});
	}

	@Override
	public void changePhone(String phone, String authCode, IInvokeCallBack callback) {
		// Unlike changeUserName, this posts no event and calls the given callback directly.
		InvokeHTTPUtils.postAndParse("/basic/customer/updateByPhone",
				buildChangeCustomerInfoParameter(new String[] { "customerPhone", phone, "authCode", authCode }), callback);

	}

	private String[] buildChangeCustomerInfoParameter(String[] parame) {
		// Builds the full profile from the Customer object's fields and adds withEncrypt=1 plus
		// the password from CustomerAppData.instance.getInput2(). Then each pair in parame
		// overwrites or adds a key.
		Map<String, String> c = new HashMap<String, String>();
		Customer cust = M.basic.getCustomer();
		c.put("entityID", String.valueOf(cust.getCustomerID()));
		c.put("name", cust.getName());
		c.put("customerSex", String.valueOf(cust.getCustomerSex()));
		c.put("customerBirthdayStr", cust.getCustomerBirthday());
		c.put("customerIDNumber", cust.getCustomerIDNumber());
		c.put("customerPhone", cust.getCustomerPhone());
		c.put("customerEmail", cust.getCustomerEmail());
		c.put("customerAddress", cust.getCustomerAddress());
		c.put("customerUserName", cust.getCustomerUserName());
		c.put("withEncrypt", "1");
		c.put("customerPassword", CustomerAppData.instance.getInput2());

		// Pairs are read two at a time, so parame must have even length; an odd-length array
		// throws ArrayIndexOutOfBoundsException. Example: {"customerPhone", p, "authCode", c}
		// replaces customerPhone and adds authCode, giving 12 keys and a 24-element result.
		for (int i = 0; i < parame.length; i += 2) {
			c.put(parame[i], parame[i + 1]);
		}

		// Output order follows HashMap iteration, not insertion, so parameter order varies with
		// the key hashes. Null profile values stay as null entries.
		Object[] ks = c.keySet().toArray();
		String[] r = new String[c.size() * 2];
		for (int i = 0; i < ks.length; i++) {
			r[i * 2] = ks[i].toString();
			r[(i * 2) + 1] = c.get(r[i * 2]);
		}
		return r;
	}

	@Override
	public void changePassword(String oldPass, String newPass, IInvokeCallBack callback) {
		InvokeHTTPUtils.postAndParse("/basic/customer/changePassword", new String[] { "customerPassword", oldPass,
				"customerConfirmPassword", newPass }, callback);
	}

	@Override
	public void sendChangPhoneAuthCode(String phone, IEntityCallBack<SendAuthCodeResult> callback) {
		EntityHTTPUtils.postAndParse("/provider/testProvide/sendAuthCode", new String[] { "phone", phone, "type", "updatephone" },
				callback, SendAuthCodeResult.class);
	}

	@Override
	public void bindCustomerAndPhone(final IInvokeCallBack callback) {
		// Binds the account to this device's SYS_PHONEID, sent as conditionCode. On success
		// PhoneBindEvent(1) is posted; unbind below posts PhoneBindEvent(0).
		InvokeHTTPUtils.postAndParse("/basic/customer/binding", new String[] { "conditionCode", (GlobalConstants.SYS_PHONEID) },
				new IInvokeCallBack() {
					@Override
					public void callback(Result r) throws Exception {
						if (r.isSucc()) {
							EventBusUtil.post(new PhoneBindEvent(1));
						}
						if (callback != null) {
							callback.callback(r);
						}
					}
				});
	}

	@Override
	public void unBindCustomerAndPhone(final IInvokeCallBack callback) {
		// Unbind sends no parameters and keeps the same event-then-callback order.
		InvokeHTTPUtils.postAndParse("/basic/customer/unbind", null, new IInvokeCallBack() {

			@Override
			public void callback(Result r) throws Exception {
				if (r.isSucc()) {
					EventBusUtil.post(new PhoneBindEvent(0));
				}
				if (callback != null) {
					callback.callback(r);
				}
			}
		});
	}

	@Override
	public void submitRealAuthentication(String name, String idNumber, final IInvokeCallBack callback) {
		InvokeHTTPUtils.postAndParse("/basic/customer/realNameAuthentication", new String[] { "name", name, "customerIDNumber",
				idNumber }, new IInvokeCallBack() {

			@Override
			public void callback(Result r) throws Exception {
				if (r.isSucc()) {
					EventBusUtil.post(new RealNameAuthSubmitEvent());
				}
				if (callback != null) {
					callback.callback(r);
				}
			}
		});
	}

}
