/*
 * Account security actions are handled here: renaming, password and phone changes with SMS auth
 * codes, phone binding and real-name submission. Each action is delegated to a SecurityHTTPModule
 * held behind the same ISecurityModule interface. No state is kept here.
 */
package com.jalvera.domain.module.imp;

import com.jalvera.domain.IEntityCallBack;
import com.jalvera.domain.IInvokeCallBack;
import com.jalvera.domain.Result;
import com.jalvera.domain.entity.login.SendAuthCodeResult;
import com.jalvera.domain.event.PasswordChangeEvent;
import com.jalvera.domain.module.ISecurityModule;
import com.jalvera.port.http.SecurityHTTPModule;
import com.jalvera.util.eventbus.EventBusUtil;

/**
 * Security operations are forwarded unchanged to SecurityHTTPModule, except that changePassword
 * also posts an event when it succeeds.
 */
public class SecurityModuleImp implements ISecurityModule {

	/**
	 * Typed as the interface, so callers use the same contract whether they get this wrapper or
	 * the HTTP module behind it.
	 */
	public final static ISecurityModule instance = new SecurityModuleImp();
	/**
	 * The HTTP implementation of the same interface; every method here calls into it.
	 */
	static ISecurityModule hs = new SecurityHTTPModule();
	@Override
	public void changeUserName(String userName, IInvokeCallBack callback) {
		hs.changeUserName(userName, callback);
	}

	/**
	 * PasswordChangeEvent is posted only when the server accepts the change, before the callback.
	 */
	@Override
	public void changePassword(String oldPass, final String newPass,
			final IInvokeCallBack callback) {
		hs.changePassword(oldPass, newPass, new IInvokeCallBack() {
			@Override
			public void callback(Result r) throws Exception {
				if (r.isSucc()) {
					//设置新修改的密码
					EventBusUtil.post(new PasswordChangeEvent(newPass));
				}
				// Runs on failure as well, with the server's Result; if posting the event throws,
				// the callback is skipped.
				callback.callback(r);
			}
		});
	}

	@Override
	public void sendChangPhoneAuthCode(String phone,
			IEntityCallBack<SendAuthCodeResult> callback) {
		hs.sendChangPhoneAuthCode(phone, callback);
	}

	@Override
	public void changePhone(String phone, String authCode,
			IInvokeCallBack callback) {
		hs.changePhone(phone, authCode, callback);
	}

	@Override
	public void bindCustomerAndPhone(IInvokeCallBack callback) {
		hs.bindCustomerAndPhone(callback);
	}

	@Override
	public void unBindCustomerAndPhone(IInvokeCallBack callback) {
		hs.unBindCustomerAndPhone(callback);
	}

	@Override
	public void submitRealAuthentication(String name, String idNumber, IInvokeCallBack callback) {
		// The name and ID number are forwarded as given.
		hs.submitRealAuthentication(name, idNumber, callback);
	}
	
}
