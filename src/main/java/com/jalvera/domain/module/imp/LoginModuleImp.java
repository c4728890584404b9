/*
 * Handles user login and the account calls around it. A plain login clears the cookie, calls
 * LoginHTTPModule, then records the session in GlobalConfig and posts a LoginEvent. A coded login
 * string is Base64-decoded and starts a timed exhibition session. That session sets two delayed
 * runnables on Handlers: a one-minute warning and a forced logout that shows a dialog.
 * cancelHandler_1 removes both runnables. Registration, auth-code and password calls are passed
 * straight to the shared LoginHTTPModule.
 */
package com.jalvera.domain.module.imp;

import android.os.Handler;
import android.view.View;

import com.lidroid.xutils.util.LogUtils;
import com.jalvera.domain.IEntityCallBack;
import com.jalvera.domain.IInvokeCallBack;
import com.jalvera.domain.Result;
import com.jalvera.domain.entity.login.AuditMateria;
import com.jalvera.domain.entity.login.LoginResult;
import com.jalvera.domain.entity.login.SendAuthCodeResult;
import com.jalvera.domain.event.LoginEvent;
import com.jalvera.domain.event.LogoutEvent;
import com.jalvera.domain.module.ILoginModule;
import com.jalvera.port.db.LoginDBModule;
import com.jalvera.port.db.VehicleDBModule;
import com.jalvera.port.http.LoginHTTPModule;
import com.jalvera.port.tcp.service.ActivityMessageAdapter;
import com.jalvera.port.tcp.service.TCPService;
import com.jalvera.ui.core.AppManager;
import com.jalvera.ui.core.JalveraApplication;
import com.jalvera.ui.util.PrefUtil;
import com.jalvera.ui.widget.SRDialog;
import com.jalvera.util.Base64Util;
import com.jalvera.util.CustomerAppData;
import com.jalvera.util.GlobalConfig;
import com.jalvera.util.eventbus.EventBusUtil;

public class LoginModuleImp implements ILoginModule {
	
	/**
	 * Created eagerly when the class loads, so getIntance only builds a new object if this public
	 * field has been set to null.
	 */
	public static LoginModuleImp instance = new LoginModuleImp();
	
	static LoginDBModule db = LoginDBModule.instance;
	static LoginHTTPModule lh = new LoginHTTPModule();
	
	public static LoginModuleImp getIntance(){
		if(instance == null)
		{
			instance = new LoginModuleImp();
		}
		return instance;
	}
	
	/**
	 * Building the singleton initialises BasicModuleImp, ActivityMessageAdapter and
	 * VehicleDBModule, so the first use of this class triggers all three.
	 */
	private LoginModuleImp(){
		BasicModuleImp.instance.initial();
		ActivityMessageAdapter.instance.ini();
		VehicleDBModule.instance.initial();
	}



	@Override
	public String getLastLoginedName() {
		return db.getLastStoredName();
	}

	/**
	 * The caller's callback runs first, so GlobalConfig has not yet recorded the login and no
	 * LoginEvent has been posted at that point; if the callback throws, those success steps are
	 * skipped.
	 */
	@Override
	public void login(final String userName, final String password,
			final IEntityCallBack<LoginResult> callable) {
		GlobalConfig.clearCookie();
		lh.login(userName, password, new IEntityCallBack<LoginResult>() {

			@Override
			public void callback(Result r, LoginResult entity) throws Exception {
				callable.callback(r, entity);
				if(r.isSucc()){
					LoginEvent event = new LoginEvent(entity.getCustomerID(),userName,password);
					GlobalConfig.login(event);
					EventBusUtil.post(event);
				}
			}
		});
	}
	

	/**
	 * The second "_" segment of loginInfo is Base64-decoded and split on "_" again, and at least
	 * four parts are needed. For example "x_<base64 of a_b_c_d>" gives username a, password b and
	 * qrCodeId c. With fewer parts nothing is sent and callable is never called.
	 */
	@Override
	public void login(String loginInfo, IEntityCallBack<LoginResult> callable) {
		String [] resultStringArr = loginInfo.split("_");
		if(resultStringArr.length >= 2){
			// new String(byte[]) decodes with the platform default charset.
			String [] encodeArr = new String(Base64Util.decode(resultStringArr[1])).split("_");
			if(encodeArr.length >= 4){
				login(callable,encodeArr);
			}
		}
	}

	/**
	 * Exhibition login. On success it sets the isExhibition pref, stores the session, posts the
	 * event and starts both timers, all before the callable runs; unlike the plain login, it does
	 * not clear the cookie first.
	 */
	public void login(final IEntityCallBack<LoginResult> callable, String  [] encodeArr){
			final String username = encodeArr[0];
			final String password = encodeArr[1];
			String qrCodeId = encodeArr[2];
			 lh.login( username,  password,  qrCodeId,
					new IEntityCallBack<LoginResult>() {
				
						@Override
						public void callback(Result r, final LoginResult entity)
								throws Exception {
							if(r.isSucc()){
								PrefUtil.instance().setBooleanPref("isExhibition", true);
								LoginEvent event = new LoginEvent(entity.getCustomerID(),username,password);
								event.setExhibitionTime(entity.getExhibitionExperienceTime());
								GlobalConfig.login(event);
								EventBusUtil.post(event);			
							    CustomerAppData.instance.setExhibitionMode(true);
							    // Minutes are turned into milliseconds. A 5-minute trial forces
							    // logout after 300000 ms and warns after (5-1)*60000 = 240000 ms;
							    // a 1-minute trial warns at 0 ms.
							    handler_1.postDelayed(runnable_1, entity.getExhibitionExperienceTime() * 60 * 1000);
							    handler_2.postDelayed(runnable_2, (entity.getExhibitionExperienceTime() - 1) * 60 * 1000);

							    // The toast is queued on the Looper of the thread that delivers
							    // this callback, not shown inline.
							    new Handler().post(new Runnable() {
									
									@Override
									public void run() {
										JalveraApplication.toast("您当前为体验账号,体验时长为"+entity.getExhibitionExperienceTime()+"分钟");
									}
								});
							
							}
							callable.callback(r, entity);
						}
			});
	}
	
	/**
	 * Handlers made with the no-argument constructor are bound to the Looper of the thread that
	 * constructs this object, and the timed runnables run there.
	 */
	private Handler handler_1 = new Handler();
	private Runnable runnable_1 = new Runnable() {
		public void run() {
			pressureLogOut();
		}
	};
	private Handler handler_2 = new Handler();
	private Runnable runnable_2 = new Runnable() {
		public void run() {
			JalveraApplication.toast("展车体验还有一分钟结束.");
		}
	};
	
	/**
	 * Ends the session through logOut with an empty callback. It then opens a dialog on the
	 * current activity, whose confirm button returns to the login screen.
	 */
	private void pressureLogOut(){
		logOut(IInvokeCallBack.ENPTY);
		SRDialog dia = new SRDialog(AppManager.getAppManager().currentActivity());
		dia.show();
		dia.setConfirmText("重新登录");
		dia.setContentTitle("提示", "您的体验时间已结束，如需继续体验请返回登录页面重新扫描体验");
		dia.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				JalveraApplication.goLogin();
			}
		});
	}
	
	@Override
	public void sendRegAuthCode(String phone,
			IEntityCallBack<SendAuthCodeResult> callback) {
		lh.sendRegAuthCode(phone, callback);
	}

	@Override
	public void reg(String phone, String password, String authCode,
			IInvokeCallBack callback) {
		lh.reg(phone, password, authCode, callback);
	}

	@Override
	public void sendForgetPasswordAuthCode(String phone, String vin,
			IEntityCallBack<SendAuthCodeResult> callback) {
		lh.sendForgetPasswordAuthCode(phone, vin, callback);
	}

	@Override
	public void resetPassword(String phone, String vin, String password,
			String authCode, IInvokeCallBack callback) {
		lh.resetPassword(phone, vin, password, authCode, callback);
	}

	@Override
	public void sendManualCheckAuthCode(String phone,
			IEntityCallBack<SendAuthCodeResult> callback) {
		lh.sendManualCheckAuthCode(phone, callback);
	}

	@Override
	public void submitAuditMateria(AuditMateria am, IInvokeCallBack callback) {
		lh.submitAuditMateria(am, callback);
	}

	/**
	 * The server logout gets ENPTY rather than the given callback, so its result is not awaited.
	 * The LogoutEvent and GlobalConfig.clear run regardless, and the caller always receives
	 * R_SUCC.
	 */
	@Override
	public void logOut(IInvokeCallBack callback) {
		lh.logOut(IInvokeCallBack.ENPTY, "input1",CustomerAppData.instance.getInput1(),
				"input2",CustomerAppData.instance.getInput2());
		EventBusUtil.post(new LogoutEvent());
		GlobalConfig.clear();
		try {
			callback.callback(Result.R_SUCC);
		} catch (Exception e) {
			// An exception from the caller's callback is logged, not rethrown.
			LogUtils.e(null, e);
		}
	}

	/**
	 * True only while TCPService is alive and GlobalConfig reports a login from the service.
	 */
	@Override
	public boolean isLogined() {
		if(AppManager.getAppManager().isServiceAlive(TCPService.class)){
			return GlobalConfig.loginFomrService();
		}else {
			return false;
		}
	}

	@Override
	public void validateSMSAuthCode(String phone, String authCode, IInvokeCallBack callback) {
		lh.validateSMSAuthCode(phone, authCode, callback);
	}

	/**
	 * Removes both pending exhibition runnables, so neither the warning nor the forced logout
	 * fires after this call.
	 */
	public void cancelHandler_1(){
		
		if(handler_1 != null && runnable_1 != null){
			handler_1.removeCallbacks(runnable_1);
		}
		if(handler_2 != null && runnable_2 != null){
			handler_2.removeCallbacks(runnable_2);
		}
	}
}
