/*
 * Mirrors ActivityMessageAdapter on the service side. Broadcasts of logout, control requests, app
 * in/out and BLE debugging and connect events are re-posted on EventBus, while control responses,
 * BLE terminal debugging, TCP login results and TLV bodies raised here are rebroadcast. A TLV body
 * that carries a username-or-password change notice also stops TCPService after being broadcast.
 */
package com.jalvera.port.tcp.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Parcelable;

import com.lidroid.xutils.util.LogUtils;
import com.jalvera.domain.entity.NotifacationMessage;
import com.jalvera.domain.entity.TLV;
import com.jalvera.domain.entity.TLVBody;
import com.jalvera.domain.event.AppInEvent;
import com.jalvera.domain.event.AppOutEvent;
import com.jalvera.domain.event.BleConnectEvent;
import com.jalvera.domain.event.BleDebuggingToServerEvent;
import com.jalvera.domain.event.BleDebuggingToTerminalEvent;
import com.jalvera.domain.event.ControlReqEvent;
import com.jalvera.domain.event.ControlResEvent;
import com.jalvera.domain.event.LogoutEvent;
import com.jalvera.domain.event.TCPLoginEvent;
import com.jalvera.ui.core.JalveraApplication;
import com.jalvera.ui.notification.NotificationReceiver;
import com.jalvera.util.BroadCastUtil;
import com.jalvera.util.eventbus.EventBusUtil;
import com.jalvera.util.json.JSONUtil;

import de.greenrobot.event.EventBus;

/**
 * 接受Service发送的消息(包括:EventBus + BroadCastReceiver) 并发动给Activity进行处理
 * 
 * 
 */
public class ServiceMessageAdapter {

	/**
	 * Built when the class loads, and the constructor registers everything, so calling ini() is
	 * enough to activate it.
	 */
	public static final ServiceMessageAdapter instance = new ServiceMessageAdapter();

	private ServiceMessageAdapter() {
		EventBus.getDefault().register(this);
		
		regBroadCastMessage(LogoutEvent.class);
		regBroadCastMessage(ControlReqEvent.class);
		regBroadCastMessage(AppInEvent.class);
		regBroadCastMessage(AppOutEvent.class);
		regBroadCastMessage(BleDebuggingToServerEvent.class);
		regBroadCastMessage(BleConnectEvent.class);
	}

	public void ini() {
		
	}

	private void regBroadCastMessage(final Class<? extends Parcelable> entityClass) {
		BroadcastReceiver receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Same lookup as the activity side: extra keyed by simple name, intent action by
				// full name, and echoes are skipped.
				Object event = intent.getExtras().get(entityClass.getSimpleName());
				LogUtils.i("TCP:ReceiveFromActivity:" + event.toString());
				if (!BroadCastUtil.isEcho(intent)) EventBusUtil.post(event);
			}
		};
		IntentFilter filter = new IntentFilter(entityClass.getName());
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			JalveraApplication.instance.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			JalveraApplication.instance.registerReceiver(receiver, filter);
		}

		LogUtils.i("注册接收广播:" + entityClass.getName());
	}

	@SuppressWarnings("unused")
	NotificationReceiver ns = new NotificationReceiver();
	/**
	 * Rebroadcast so ActivityMessageAdapter, which registers a receiver for this type, can re-post
	 * it.
	 */
	public void onEvent(ControlResEvent bleRes) {
		BroadCastUtil.sendBroadcast(bleRes);
	}
	
	public void onEvent(BleDebuggingToTerminalEvent event){
		BroadCastUtil.sendBroadcast(event);
	}
	@SuppressWarnings("unused")
	public void onEvent(TCPLoginEvent event){
		BroadCastUtil.sendBroadcast(event);
	}
	/**
	 * Broadcasts before checking, so listeners still get the body even when the check then stops
	 * the service.
	 */
	public void onEvent(TLVBody body) {
		BroadCastUtil.sendBroadcast(body);
		if (hasChangeUserNameOrPasswordEvent(body)) {
			LogUtils.i("停止TCPService 监听到用户名或者密码变更事件");
			TCPService.stop();
		}
	}

	/**
	 * Example: a TLV with tag 28689 whose JSON value parses with mt 18 returns true; the same tag
	 * with another mt is skipped and the loop goes on; a null list returns false.
	 */
	private boolean hasChangeUserNameOrPasswordEvent(TLVBody body) {
		if (body.getListTLVS() != null) {
			for (TLV t : body.getListTLVS()) {
				if (USER_NAME_OR_PASSWORD_TYPE_ID == t.getTag()) {
					NotifacationMessage no = JSONUtil.fromJson(t.getValue(), NotifacationMessage.class);
					if (CHANGE_USERNAME_OR_PASSWORD == no.getMt()) {
						return true;
					}
				}
			}
		}

		return false;
	}

	/**
	 * Compared with the mt field of the parsed notice, not with the TLV tag.
	 */
	private static final int CHANGE_USERNAME_OR_PASSWORD = 18;
	/**
	 * Compared with TLV.getTag() before the value is parsed.
	 */
	private static final int USER_NAME_OR_PASSWORD_TYPE_ID = 28689;
}
