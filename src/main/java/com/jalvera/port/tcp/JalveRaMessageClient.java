/*
 * Keeps the app's main server connection: a singleton TCPClient that gets its address from
 * JalveRaAddressLocator, sends the login built by startWithUandP on every connect, acknowledges
 * pushes and turns incoming messages into broadcasts and events. Registered on the default
 * EventBus, it also turns control and Bluetooth events into outgoing messages. Heartbeats serve as
 * the liveness check, since TCPClient stamps lastReceiveTime on any received bytes.
 */
package com.jalvera.port.tcp;

import com.lidroid.xutils.util.LogUtils;
import com.jalvera.domain.IEntityCallBack;
import com.jalvera.domain.Result;
import com.jalvera.domain.constant.TagConstants;
import com.jalvera.domain.entity.MsgUtil;
import com.jalvera.domain.entity.TLV;
import com.jalvera.domain.entity.TLVBody;
import com.jalvera.domain.event.BleConnectEvent;
import com.jalvera.domain.event.BleDebuggingToServerEvent;
import com.jalvera.domain.event.BleDebuggingToTerminalEvent;
import com.jalvera.domain.event.ControlReqEvent;
import com.jalvera.domain.event.ControlResEvent;
import com.jalvera.domain.event.TCPLoginEvent;
import com.jalvera.port.db.KVStore;
import com.jalvera.port.tcp.code.MessageConstants;
import com.jalvera.port.tcp.code.TCPCoder;
import com.jalvera.port.tcp.message.Body;
import com.jalvera.port.tcp.message.InvokeResult;
import com.jalvera.port.tcp.message.LoginReq;
import com.jalvera.port.tcp.message.LoginRes;
import com.jalvera.port.tcp.message.JalveRaMessage;
import com.jalvera.util.BroadCastUtil;
import com.jalvera.util.GlobalConstants;
import com.jalvera.util.eventbus.EventBusUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class JalveRaMessageClient extends TCPClient {

	/**
	 * Starts with no login; until startWithUandP sets one, onConnected writes null, which write
	 * ignores.
	 */
	public static final JalveRaMessageClient instance = new JalveRaMessageClient();

	int interval = 2 * 1000;

	private JalveRaMessage login = null;

	/**
	 * Own daemon timer, hiding TCPClient's shared one, whose thread a blocking read loop can hold.
	 */
	Timer timer = new Timer(true);

	private TimerTask heartTask = new TimerTask() {

		@Override
		public void run() {
			sendHeart();
		}

	};

	/**
	 * Serial number of the last non-heartbeat message handled.
	 */
	int serverSN = -1;

	private JalveRaMessageClient() {
		this(TCPCoder.instance, new JalveRaAddressLocator(), null);
		EventBus.getDefault().register(this);
	}

	public JalveRaMessageClient(TCPCoder coder, IAddressLocator loc,
			JalveRaMessage login) {
		super(coder, loc);
		this.login = login;
	}

	/**
	 * Reports true when stopped, false when not connected, and otherwise, after interval, checks
	 * for any received bytes within it. Example: heartbeat at t=0, check at 2000 ms; a reply at
	 * 300 ms leaves 1700, so true; last data at -5000 leaves 7000, so false.
	 */
	public void checkRealConnection(final IEntityCallBack<Boolean> callback) {
		sendHeart();
		if (!isActive) {
			callBakcWithoutException(callback, true);
		} else if (!isConnected()) {
			callBakcWithoutException(callback, false);
		} else {
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					if (System.currentTimeMillis() - lastReceiveTime > interval) {
						callBakcWithoutException(callback, false);
					} else {
						callBakcWithoutException(callback, true);
					}
				}
			}, interval);
		}
	}

	/**
	 * Logs callback errors so they neither reach the caller nor end the timer thread, as an
	 * uncaught TimerTask exception would.
	 */
	void callBakcWithoutException(IEntityCallBack<Boolean> callback,
			boolean result) {
		try {
			callback.callback(Result.R_SUCC, result);
		} catch (Exception e) {
			LogUtils.e(null, e);
		}
	}

	/**
	 * Stores the login for all later connects and restarts, so it is sent when the new connection
	 * opens.
	 */
	public void startWithUandP(String u, String p) {
		LogUtils.i("Start " + u);
		JalveRaMessage msg = new JalveRaMessage(MessageConstants.DIRECTION_REQUEST, MessageConstants.FUNCTION_LOGIN);
		LoginReq req = new LoginReq();
		req.setClientType(5);
		req.setUserName(u);
		req.setPassword(p);
		req.setProtocolVersion("3.0.1");
		req.setToken(GlobalConstants.SYS_PHONEID);
		req.setSoftwareVersion("1.0");
		req.setHardWareversion(GlobalConstants.SYS_OSVERSION);
		msg.setBody(req);
		login = msg;
		restart();
	}

	/**
	 * Writes only while connected; over two minutes (120000 ms) without received data restarts the
	 * connection.
	 */
	public void sendHeart() {
		if (isConnected()) {
			try {
				LogUtils.e("发送心跳---" + "发送心跳---" + "发送心跳---" + "发送心跳---"
						+ "发送心跳---" + "发送心跳---" + "发送心跳---" + "发送心跳---"
						+ "发送心跳---" + "发送心跳");
				write(JalveRaMessage.getHeart());
				if (System.currentTimeMillis() - this.lastReceiveTime > 2 * 60 * 1000) {
					restart();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onConnected() {
		writeWithoutException(login);
	}

	public void writeWithoutException(JalveRaMessage msg) {
		try {
			write(msg);
		} catch (Exception e) {
			LogUtils.e(null, e);
		}
	}

	@Override
	protected void onDisConnected() {
	}

	@Override
	protected void onMessage(JalveRaMessage msg) {
		if (msg != null) {
			// Heartbeat replies need nothing more: their bytes already updated lastReceiveTime.
			if (msg.getHead().getFunctionID() == MessageConstants.FUNCTION_HEART) {
			} else {
				LogUtils.i("receive msg:" + msg);
				resPush(msg);
				// The push was acknowledged above even if repeated; only a repeat of the
				// immediately preceding serial number is skipped, not one seen earlier.
				if (serverSN != msg.getHead().getSerialNumber()) {
					serverSN = msg.getHead().getSerialNumber();
					if (MsgUtil.isPushTLV(msg)) {
						Body bd = (Body) msg.getBody();
						TLVBody tb = new TLVBody();
						tb.setCt(bd.getClientType());
						tb.setCid(bd.getEntityID());
						tb.setListTLVS(bd.getParameters());
						LogUtils.i("Push Status:" + tb.toString());
						BroadCastUtil.sendBroadcast(tb);
					} else if (MsgUtil.isCommandResult(msg)) {// 控制返回结果
						ControlResEvent res = new ControlResEvent();
						InvokeResult ir = msg.getHead().getInvokeResult();
						if (ir != null) {
							res.setResultCode(ir.getResultCode());
							res.setMessage(ir.getErrorMessage());
						}
						res.setControlSerialNumber(msg.getHead()
								.getSerialNumber());

						EventBusUtil.post(res);
						BroadCastUtil.sendBroadcast(res);
						LogUtils.i("Push InvokeResult:" + res.toString());
					} else if (MsgUtil.isBleDebuggingTLV(msg)) {
						Body bd = (Body) msg.getBody();
						for (TLV tlv : bd.getParameters()) {
							BleDebuggingToTerminalEvent event = new BleDebuggingToTerminalEvent(
									bd.getEntityID(), tlv.getValue());
							BroadCastUtil.sendBroadcast(event);
							LogUtils.i("Push BleDebugging:" + tlv.getValue());
						}
					} else if (MsgUtil.isLoginResult(msg)) {
						LoginRes lr = (LoginRes) msg.getBody();
						// Only error code 0 counts as a successful login; other codes are dropped
						// without an event.
						if (lr != null && lr.getErrorCode() == 0) {
							TCPLoginEvent event = new TCPLoginEvent();
							BroadCastUtil.sendBroadcast(event);
							LogUtils.i("----------TCP登陆成功----------------");
						}
					}
				}
			}
		}
	}

	/**
	 * Answers a push with a push-ack of the same function and serial number; other directions get
	 * nothing.
	 */
	private void resPush(JalveRaMessage msg) {
		if (MessageConstants.DIRECTION_PUSH == msg.getHead().getDirection()) {
			JalveRaMessage res = new JalveRaMessage(MessageConstants.DIRECTION_PUSH_ACK, msg.getHead()
					.getFunctionID());
			res.getHead().setSerialNumber(msg.getHead().getSerialNumber());
			writeWithoutException(res);
		}
	}

	public void onEvent(ControlReqEvent event) {
		// Goes over TCP only when connected, the event has an OTU and Bluetooth is not connected;
		// the event's serial number, narrowed to short, is kept by write unless it is 0.
		if (isConnected() && event.getHasOTU() && !event.isBluetoothConnected()) {
			JalveRaMessage msg = new JalveRaMessage(MessageConstants.DIRECTION_REQUEST, MessageConstants.FUNCTION_INVOKE);
			msg.getHead().setSerialNumber((short) event.getControlSerialNumber());
			CommandReq req = new CommandReq();
			req.setVehicleID(event.getVehicleID());
			req.setInstructionID(event.getCommandID());
			msg.setBody(req);
			writeWithoutException(msg);
		}
	}

	public void onEvent(BleDebuggingToServerEvent event) {
		JalveRaMessage msg = new JalveRaMessage(MessageConstants.DIRECTION_PUSH, MessageConstants.F_TERMINAL_BUS);
		// This and the BleConnectEvent handler share one stored counter: 10 when none is stored,
		// else stored plus 1, e.g. 41 gives 42. A failed update is swallowed, so the next event
		// reuses the number, and the short cast turns values past 32767 negative.
		int result = 10;
		String snString = KVStore.get("vehicle.control.sn");
		if (snString != null) {
			result = Integer.parseInt(snString) + 1;
		}

		try {
			KVStore.update("vehicle.control.sn", String.valueOf(result));
		} catch (Exception e) {
		}
		msg.getHead().setSerialNumber((short) result);
		TLV tlv = new TLV(TagConstants.RECEIVE_BT_DEBUG,
				event.getDebuggingStr());
		Body bd = new Body();
		bd.setClientType(5);
		List<TLV> list = new ArrayList<TLV>();
		list.add(tlv);
		bd.setParameters(list);
		msg.setBody(bd);
		writeWithoutException(msg);
	}

	public void onEvent(BleConnectEvent event) {
		JalveRaMessage msg = new JalveRaMessage(MessageConstants.DIRECTION_PUSH, MessageConstants.FUNCTION_SYNC);
		int result = 10;
		String snString = KVStore.get("vehicle.control.sn");
		if (snString != null) {
			result = Integer.parseInt(snString) + 1;
		}

		try {
			KVStore.update("vehicle.control.sn", String.valueOf(result));
		} catch (Exception e) {
		}
		msg.getHead().setSerialNumber((short) result);
		// Only state 2 counts as connected; the value is the vehicle ID, an underscore and 1 or 0,
		// e.g. 7_1.
		boolean isConnected = event.getState() == 2;
		TLV tlv = new TLV(TagConstants.SYNC_BT_CONNECT_STATUS,
				event.getVehicleID() + "_" + (isConnected ? "1" : "0"));
		Body bd = new Body();
		bd.setClientType(5);
		List<TLV> list = new ArrayList<TLV>();
		list.add(tlv);
		bd.setParameters(list);
		msg.setBody(bd);
		writeWithoutException(msg);
	}
}
