/*
 * Declares account security changes: password, user name, phone number, phone binding and
 * real-name submission. Each reports through a callback.
 */
package com.jalvera.domain.module;

import com.jalvera.domain.IEntityCallBack;
import com.jalvera.domain.IInvokeCallBack;
import com.jalvera.domain.entity.login.SendAuthCodeResult;

public interface ISecurityModule {

	public void changePassword(String oldPwd,String NewPwd,IInvokeCallBack callBack);

	/**
	 * Binding and unbinding take no customer or phone argument.
	 */
	public void unBindCustomerAndPhone(IInvokeCallBack call);

	public void bindCustomerAndPhone(IInvokeCallBack call);

	public void changeUserName(String newUserName,IInvokeCallBack call);

	public void sendChangPhoneAuthCode(String phone, IEntityCallBack<SendAuthCodeResult> call);

	public void changePhone(String phone, String authCode, IInvokeCallBack call);

	/**
	 * 提交实名认证
	 * @param callback
	 */
	public void submitRealAuthentication(String name,String IDCard, IInvokeCallBack callback);

}
