/*
 * Declares login state, login and logout, registration, password reset, code checks for manually
 * entered vehicles and submission of audit material. Methods returning void report through
 * callbacks, while isLogined and getLastLoginedName answer directly. Registration, password reset
 * and manual checks each take an authCode.
 */
package com.jalvera.domain.module;

import com.jalvera.domain.IEntityCallBack;
import com.jalvera.domain.IInvokeCallBack;
import com.jalvera.domain.entity.login.AuditMateria;
import com.jalvera.domain.entity.login.LoginResult;
import com.jalvera.domain.entity.login.SendAuthCodeResult;

public interface ILoginModule {

	public boolean isLogined();

	/**
	 * Logs in with a name alone, with no password, unlike the overload below.
	 */
	public void login(String name, IEntityCallBack<LoginResult> callback);

	public void login(String name, String pwd, IEntityCallBack<LoginResult> callback);

	public void logOut(IInvokeCallBack callback);

	public void sendRegAuthCode(String phone, IEntityCallBack<SendAuthCodeResult> callBack);

	public void reg(String name, String pwd, String authCode, IInvokeCallBack callBack);

	/**
	 * Takes the same phone and VIN pair that resetPassword later expects along with the code.
	 */
	public void sendForgetPasswordAuthCode(String phone, String vin, IEntityCallBack<SendAuthCodeResult> callBack);

	public void resetPassword(String phone, String vin, String pwd, String authCode, IInvokeCallBack callBack);

	/**
	 * 获取最后一次登录的用户名
	 * @return
	 */
	public String getLastLoginedName();

	/**
	 * 手工录入车辆信息时进行智能网关安装情况调查获取认证码
	 * @param tel
	 * @param callBack
	 */
	public void sendManualCheckAuthCode(String tel, IEntityCallBack<SendAuthCodeResult> callBack);

	public void validateSMSAuthCode(String tel, String authCode, IInvokeCallBack callBack);

	public void submitAuditMateria(AuditMateria materia, IInvokeCallBack callback);
}
