/*
 * Bridges the process-local EventBus and app-wide broadcasts on the activity side. Locally raised
 * logout, control-request, app in/out and BLE debugging and connect events are rebroadcast, while
 * broadcasts carrying TLV bodies, control responses, BLE terminal debugging and TCP login results
 * are re-posted on EventBus. Login and credential-change events start TCPService instead.
 * ServiceMessageAdapter routes the same event types the opposite way, so each type sent by one
 * adapter is registered for by the other.
 */
package com.jalvera.port.tcp.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Parcelable;

import com.lidroid.xutils.util.LogUtils;
import com.jalvera.domain.entity.TLVBody;
import com.jalvera.domain.event.AppInEvent;
import com.jalvera.domain.event.AppOutEvent;
import com.jalvera.domain.event.BleConnectEvent;
import com.jalvera.domain.event.BleDebuggingToServerEvent;
import com.jalvera.domain.event.BleDebuggingToTerminalEvent;
import com.jalvera.domain.event.ControlReqEvent;
import com.jalvera.domain.event.ControlResEvent;
import com.jalvera.domain.event.LoginEvent;
import com.jalvera.domain.event.LogoutEvent;
import com.jalvera.domain.event.PasswordChangeEvent;
import com.jalvera.domain.event.TCPLoginEvent;
import com.jalvera.domain.event.UserNameChangeEvent;
import com.jalvera.ui.core.JalveraApplication;
import com.jalvera.util.BroadCastUtil;
import com.jalvera.util.CustomerAppData;
import com.jalvera.util.code.RSAUtil;
import com.jalvera.util.eventbus.EventBusUtil;

import de.greenrobot.event.EventBus;

/**
 * 接受Activity发送的消息(包括:EventBus + BroadCastReceiver) 并转发给TCPService进行处理
 * 
 */
public class ActivityMessageAdapter {

	/**
	 * Built when the class loads; the constructor registers with EventBus and adds four receivers,
	 * so loading the class is what turns the routing on.
	 */
	public final static ActivityMessageAdapter instance = new ActivityMessageAdapter();
	
	private ActivityMessageAdapter(){

		// EventBus of this package finds the public onEvent methods by name and argument type, so
		// renaming one stops its delivery.
		EventBus.getDefault().register(this);
		
		regBroadCastMessage(TLVBody.class);
		regBroadCastMessage(ControlResEvent.class);
		regBroadCastMessage(BleDebuggingToTerminalEvent.class);
		regBroadCastMessage(TCPLoginEvent.class);
	}

	/**
	 * Does nothing itself; calling it loads the class, which creates instance and runs the
	 * registrations.
	 */
	public void ini() {}

	private void regBroadCastMessage(final Class<? extends Parcelable> entityClass) {

		BroadcastReceiver receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// The event is read from an extra keyed by the class's simple name, while the
				// intent action matched below is the full class name.
				Object event = intent.getExtras().get(entityClass.getSimpleName());
				LogUtils.i("接收到广播对象:" + event.toString());
				// An intent that BroadCastUtil.isEcho flags is logged but not posted.
				if (!BroadCastUtil.isEcho(intent)) EventBusUtil.post(event);
			}
		};
		IntentFilter filter = new IntentFilter(entityClass.getName());
		// From Android 13 (TIRAMISU) a receiver must declare whether it is exported;
		// RECEIVER_NOT_EXPORTED limits it to broadcasts from this app.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			JalveraApplication.instance.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			JalveraApplication.instance.registerReceiver(receiver, filter);
		}

		LogUtils.i("注册接收广播:" + entityClass.getName());
	}

	@SuppressWarnings("unused")
	public void onEvent(LoginEvent login) {
		TCPService.startService(login);
	}

	@SuppressWarnings("unused")
	public void onEvent(UserNameChangeEvent login) {
		CustomerAppData appdata = CustomerAppData.instance;
		appdata.setUserName(login.getUserName());
		appdata.setInput1(RSAUtil.encode(login.getUserName()));
		// Stores the new name and its RSA encoding, then logs in again with the stored customer ID
		// and password.
		TCPService.startService(new LoginEvent(appdata.getCustomerID(), login.getUserName(), appdata.getPassword()));
	}

	@SuppressWarnings("unused")
	public void onEvent(PasswordChangeEvent login) {
		CustomerAppData appdata = CustomerAppData.instance;
		appdata.setPassword(login.getNewPassword());
		appdata.setInput2(RSAUtil.encode(login.getNewPassword()));
		// Same pattern as the name change: store the new password and its RSA encoding, then log
		// in again with the stored name.
		TCPService.startService(new LoginEvent(appdata.getCustomerID(), appdata.getUserName(), login.getNewPassword()));
	}
	
	@SuppressWarnings("unused")
	public void onEvent(LogoutEvent event) {
		// Sent as a broadcast so ServiceMessageAdapter, which registers a receiver for this type,
		// can re-post it on its side.
		BroadCastUtil.sendBroadcast(event);
	}
	
	@SuppressWarnings("unused")
	public void onEvent(ControlReqEvent event) {
		BroadCastUtil.sendBroadcast(event);
	}

	@SuppressWarnings("unused")
	public void onEvent(AppInEvent event) {
		BroadCastUtil.sendBroadcast(event);
	}

	@SuppressWarnings("unused")
	public void onEvent(AppOutEvent event) {
		BroadCastUtil.sendBroadcast(event);
	}
	@SuppressWarnings("unused")
	public void onEvent(BleDebuggingToServerEvent event){
		BroadCastUtil.sendBroadcast(event);
	}
	@SuppressWarnings("unused")
	public void onEvent(BleConnectEvent event){
		BroadCastUtil.sendBroadcast(event);
	}
}
