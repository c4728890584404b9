/*
 * Manages one Bluetooth LE link between the app and a vehicle's module, identified by a MAC
 * address that arrives in server format. Connect and disconnect requests are queued onto a
 * handler, which opens or closes the GATT link. The GATT callback discovers three characteristics,
 * reassembles notified chunks into SRBleData messages and passes them to parserReceivedData. That
 * parser runs the authentication, key-check and control exchanges by queuing further writes. Every
 * outgoing message goes through a dedicated send thread, which cuts it into 20-byte packets spaced
 * 100 ms apart. Connection state changes and results leave the class as EventBus events.
 */
package com.jalvera.ble.core;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.lidroid.xutils.util.LogUtils;
import com.jalvera.ble.entity.SRBleControlResult;
import com.jalvera.ble.entity.SRBleData;
import com.jalvera.ble.entity.SRBleEncyption;
import com.jalvera.ble.entity.SRBleInfo;
import com.jalvera.ble.entity.SRBleStatus;
import com.jalvera.ble.util.SRBleUtils;
import com.jalvera.domain.IInvokeCallBack;
import com.jalvera.domain.M;
import com.jalvera.domain.Result;
import com.jalvera.domain.event.BleConnectEvent;
import com.jalvera.domain.event.BleDebuggingToServerEvent;
import com.jalvera.domain.event.BleDebuggingToTerminalEvent;
import com.jalvera.domain.event.ControlReqEvent;
import com.jalvera.domain.event.ControlResEvent;
import com.jalvera.domain.event.TCPLoginEvent;
import com.jalvera.ui.core.JalveraApplication;
import com.jalvera.ui.util.StringUtils;
import com.jalvera.util.BroadCastUtil;
import com.jalvera.util.GlobalConfig;
import com.jalvera.util.eventbus.EventBusUtil;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

@SuppressLint({ "NewApi", "HandlerLeak", "DefaultLocale" })
public class SRBlePeripheral {

	// Identity of the paired vehicle as supplied by the caller. Connection events carry vehicleID,
	// and incoming control and debugging events are ignored unless their vehicle ID matches it.
	public int vehicleID;
	public String bleServerMac;
	public String bleIDStr;
	public String bleKeyStr;
	// Derived from bleServerMac by serverMacToAndroidMac in the five-argument constructor. The
	// one-argument constructor leaves it null, so the handler's connect() returns false before
	// touching the adapter.
	public String bleMacAddress;
    /**
     * terminal's GATT service and characteristics
     */
	private BluetoothGattService peripheralSer;
	private BluetoothGattCharacteristic writeBleCha;
    private BluetoothGattCharacteristic writeTerminalCha;
    private BluetoothGattCharacteristic readCha;

    /**
     * State
     */
	public static final int STATE_DISCONNECTED = 0;
	public static final int STATE_CONNECTING = 1;
	public static final int STATE_CONNECTED = 2;
    /**
     * ACTION
     */
    public static final int ACTION_CONNECT = 0;
    public static final int ACTION_DISCONNECT = 1;
    /**
     * Instructions
     */
    public static HashMap<String, String> bleInstrctions = new HashMap<String, String>();
    static {
        bleInstrctions.put(String.valueOf(0x0505), String.valueOf(0x05));
        bleInstrctions.put(String.valueOf(0x0506), String.valueOf(0x06));
        bleInstrctions.put(String.valueOf(0x0501), String.valueOf(0x01));
        bleInstrctions.put(String.valueOf(0x0503), String.valueOf(0x02));
        bleInstrctions.put(String.valueOf(0x050a), String.valueOf(0x03));

        bleInstrctions.put(String.valueOf(0x0517), String.valueOf(0x07));
        bleInstrctions.put(String.valueOf(0x0518), String.valueOf(0x08));
        bleInstrctions.put(String.valueOf(0x051a), String.valueOf(0x0a));
        bleInstrctions.put(String.valueOf(0x0519), String.valueOf(0x09));
    }
    /**
     * Context
     */
    private Context mContext;
    /**
     * Hander
     */
    private BlePeeripheralHander mHandler;
    /**
     * Bluetooth
     */
	private BluetoothManager mBluetoothManager;
	private BluetoothAdapter mBluetoothAdapter;
	private BluetoothGatt mBluetoothGatt;
    /**
     * Send
     */
	private Handler sendHandler;
	private HandlerThread sendThread;
	// Milliseconds slept before each packet, so a 45-byte message needs about 300 ms to be queued.
	private static final int sendTimeInterval = 100;
	// 20 bytes is the payload that fits the default BLE ATT MTU of 23, so each write carries at
	// most this many bytes.
	private static final int kMaxSendSize = 20;
    /**
     * Receive
     */
	private ByteBuffer receiveBuffer = ByteBuffer.allocate(5120);
    /**
     * other
     */
	private SRBleData bigData;
	private int mConnectionState = STATE_DISCONNECTED;
    // True only between the handler's connect() and disconnect(). reconnect() does nothing while
    // it is false, so an explicit disconnect stops automatic retries.
    private boolean needReconnection;
	private boolean isBleDebugging;
	private boolean isKeyCorrect;
    // Instruction chosen by the last ControlReqEvent, waiting for the 0xB502 reply that supplies
    // the control number. It is cleared once sent, and a newer request overwrites it.
    private String instruction;
    private int controlSerialNumber;


	// Pairs a payload with the characteristic it must be written to, as the message object handed
	// to sendHandler.
	private class SendData {
		public SendData(BluetoothGattCharacteristic characteristic,
				byte[] data) {
			this.characteristic = characteristic;
			this.data = data;
		}

		public BluetoothGattCharacteristic characteristic;
		public byte[] data;
	}

	public SRBlePeripheral(Context context) {
		mContext = context;
		initialize();
	}

	// Stores the vehicle's identity and key, converts the server MAC, then registers for events
	// and starts the send thread.
	public SRBlePeripheral(Context context, int _vehicleID, String _serverMac,
			String _bleIDStr, String _bleKeyStr) {
		vehicleID = _vehicleID;
		mContext = context;
		bleServerMac = _serverMac;
		bleIDStr = _bleIDStr;
		bleKeyStr = _bleKeyStr;
		bleMacAddress = serverMacToAndroidMac(bleServerMac);

		initialize();
	}

    /*
    * 判断是本否需要连接
    */
    public boolean needConnect(){
        return mConnectionState != STATE_CONNECTED;
    }
    /*
    * 连接状态
    */
    public int connectionState(){
        return mConnectionState;
    }
    // Every state change is broadcast, so UI listeners see each transition, including the
    // intermediate CONNECTING state.
    public void updateConnectionState(int state){
        mConnectionState = state;
        postConnectionStatus();
    }
    /*
    * 连接
    */
	public boolean connect() {
        mHandler.sendEmptyMessage(ACTION_CONNECT);
        return true;
	}
    /*
     * 重连
     */
	private void reconnect() {
		if(needReconnection && mBluetoothAdapter.isEnabled() && GlobalConfig.isLogin()){
            if(JalveraApplication.isAppOnForeground(mContext) || isBleDebugging){
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mHandler.sendEmptyMessage(ACTION_CONNECT);
                    }
                }, 1000);
            }
		}
	}
    /*
    * 断开连接
    */
	public void disconnect(boolean isLogout) {
        // 正在进行蓝牙调试时 不进行断开连接
		if(isBleDebugging && !isLogout){
            LogUtils.e("【蓝牙】断开连接->" + bleServerMac +"正在进行蓝牙调试，无法断开连接");
		}else{
            mHandler.sendEmptyMessage(ACTION_DISCONNECT);
		}
	}
    /*
    * 能否给BTU发送数据
    */
	public boolean canSendDataToBTU(){
        return mConnectionState == STATE_CONNECTED && writeBleCha != null;
	}
    /*
    * 能否给终端发送数据
    */
    public boolean canSendDataToTerminal(){
        return mConnectionState == STATE_CONNECTED && writeTerminalCha != null;
    }
    // Returns null for command IDs absent from bleInstrctions.
    public String bleInstruction(int commandId){
        return bleInstrctions.get(String.valueOf(commandId));
    }
    /*
    * 发送连接状态
    */
    public void postConnectionStatus(){
        EventBusUtil.post(new BleConnectEvent(vehicleID, mConnectionState));
    }

	// GATT events for this link. A connection counts as CONNECTING until services are discovered
	// and all three characteristics are found. Incoming notifications are buffered here until a
	// message is complete.
	private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {

		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status,
				int newState) {
			LogUtils.e("【蓝牙】" + bleServerMac+"|onConnectionStateChange："
					+ status + "--" + newState );

			if (newState == BluetoothProfile.STATE_CONNECTED) {
				// 服务发现之前仍视为连接中
				updateConnectionState(STATE_CONNECTING);

				LogUtils.e("【蓝牙】" + bleServerMac
						+ "----->已连接(开始扫描服务)");
				// discoverServices is posted to mHandler rather than called directly from the
				// callback.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						LogUtils.i("【蓝牙】开始扫描服务:"
								+ mBluetoothGatt.discoverServices());
					}
				});

			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				// A remote or unexpected drop lands here and triggers the conditional retry in
				// reconnect().
				updateConnectionState(STATE_DISCONNECTED);

				LogUtils.e("【蓝牙】" + bleServerMac + "----->已断开");
				reconnect();

			} else if (newState == BluetoothProfile.STATE_CONNECTING) {
				updateConnectionState(STATE_CONNECTING);

				LogUtils.e("【蓝牙】" + bleServerMac + "----->连接中...");

			} else if (newState == BluetoothProfile.STATE_DISCONNECTING) {
                updateConnectionState(STATE_DISCONNECTED);

				LogUtils.e("【蓝牙】" + bleServerMac + "----->断开中...");
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			LogUtils.e("【蓝牙】" + bleServerMac + "|onServicesDiscovered ：" + status);
			// On failed discovery the link is dropped, unless debugging, and the adapter is
			// switched off and back on 1 s later.
			if (status != BluetoothGatt.GATT_SUCCESS) {
                LogUtils.e("【蓝牙】onServicesDiscovered received: " + status);
                disconnect(false);
                // 切换蓝牙适配器
                mBluetoothAdapter.disable();
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mBluetoothAdapter.enable();
                    }
                }, 1000);

                return;
			}

			for (BluetoothGattService gattService : getSupportedGattServices()) {
				if (UUID_SERVICE.equals(gattService.getUuid())) {
                    LogUtils.e("【蓝牙】发现蓝牙服务");
					peripheralSer = gattService;

					List<BluetoothGattCharacteristic> gattCharacteristics = gattService
							.getCharacteristics();
					for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {
						if (UUID_CHA_WRITE_BLE.equals(gattCharacteristic
								.getUuid())) {
                            LogUtils.e("【蓝牙】发现 BTU写服务");
							writeBleCha = gattCharacteristic;

						} else if (UUID_CHA_WRITE_TERMINAL
								.equals(gattCharacteristic.getUuid())) {
                            LogUtils.e("【蓝牙】发现 Terminal写服务");
							writeTerminalCha = gattCharacteristic;

						} else if (UUID_CHA_BLE_READ.equals(gattCharacteristic
								.getUuid())) {
                            LogUtils.e("【蓝牙】发现 蓝牙 读服务");
							readCha = gattCharacteristic;
                            // Notifications must be enabled on the read characteristic, or
                            // onCharacteristicChanged never fires and no replies arrive.
                            setCharacteristicNotification(gattCharacteristic, true);
						}
					}
                    // 读写服务都存在才认为蓝牙服务可用
					if (writeBleCha != null && writeTerminalCha != null
							&& readCha != null) {
						updateConnectionState(STATE_CONNECTED);

                        LogUtils.e("【蓝牙】" + bleServerMac
                                + "----->已连接(发现读写服务)");

						postConnectionStatus();
					}
				}
			}
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic, int status) {
			if (status != BluetoothGatt.GATT_SUCCESS) {
				LogUtils.e("【蓝牙】onCharacteristicWrite error: " + status);
			} else {
                try {
                    LogUtils.e("【蓝牙】" + bleServerMac + " DidWrite----->" + new String(characteristic.getValue(), "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic) {
			// Notifications from other characteristics are ignored.
			if (characteristic.equals(readCha)) {
				byte[] bytes = characteristic.getValue();
				if (bytes == null) {
					return;
				}

				// If a chunk does not fit, the partial message is discarded. A chunk larger than
				// the whole 5120-byte buffer is dropped as well.
				if (bytes.length > receiveBuffer.remaining()) {
					LogUtils.e("【蓝牙】" + bleServerMac + " 接收缓冲区已满，丢弃未完成数据");
					receiveBuffer.clear();
					if (bytes.length > receiveBuffer.remaining()) {
						return;
					}
				}

				receiveBuffer.put(bytes);

				// A chunk for which SRBleUtils.hasGap is true ends the message. flip() switches
				// the buffer to reading, and clear() afterwards readies it for the next message.
				if (SRBleUtils.hasGap(bytes)) {
					receiveBuffer.flip();

					String str = SRBleUtils.byteBufferToString(receiveBuffer);
                    LogUtils.e("【蓝牙】" + bleServerMac + " DidRead----->" + str);
					receiveBuffer.clear();

					// Strings that SRBleData cannot parse are dropped silently. Parsed ones are
					// also forwarded to the server while debugging.
					SRBleData data = SRBleData.dataFromString(str);
					if (data != null) {
						parserReceivedData(data);
						if (isBleDebugging)
							EventBusUtil.post(new BleDebuggingToServerEvent(
									vehicleID, str));
					}
				}
			}
		}
	};

	// The handler is created here with no looper argument, so it binds to the constructing thread,
	// which must have a Looper. The EventBus registration makes the onEventMainThread methods
	// receive events.
	private boolean initialize() {
        mHandler = new BlePeeripheralHander();
        EventBus.getDefault().register(this);

		initSendThread();

		mBluetoothManager = (BluetoothManager) mContext
				.getSystemService(Context.BLUETOOTH_SERVICE);
		if (mBluetoothManager == null) {
            LogUtils.e("【蓝牙】BluetoothManager 初始化出错.");
			return false;
		}

		mBluetoothAdapter = mBluetoothManager.getAdapter();
		if (mBluetoothAdapter == null) {
            LogUtils.e("【蓝牙】 BluetoothAdapter 初始化出错.");
			return false;
		}

		return true;
	}
	
    // Enabling only locally is not enough; the 0x2902 client configuration descriptor must also be
    // written so the peripheral starts sending. If the characteristic has no such descriptor, only
    // the local flag is set.
    public void setCharacteristicNotification(
            BluetoothGattCharacteristic characteristic, boolean enabled) {
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            LogUtils.w("【蓝牙】BluetoothAdapter 未初始化");
            return;
        }
        mBluetoothGatt.setCharacteristicNotification(characteristic, enabled);

        BluetoothGattDescriptor descriptor = characteristic
                .getDescriptor(UUID_CHA_BLE_DES);
        if (descriptor != null) {
            descriptor
                    .setValue(enabled ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                            : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
            mBluetoothGatt.writeDescriptor(descriptor);
        }
    }
    // Terminal type 8 goes to the BTU characteristic and any other type to the terminal
    // characteristic. A large message is not sent at once: a big-data request goes first, and the
    // payload waits in bigData until the 0xA607 reply.
    public void writeData(SRBleData data) {
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            LogUtils.w("【蓝牙】BluetoothAdapter 未初始化");
            return;
        }
        BluetoothGattCharacteristic chara;
        if (data.getTerminalType() == 8)
        	chara = writeBleCha;
        else
        	chara = writeTerminalCha;
        if (data.isBigData()) {
        	writeData(SRBleData.bleBigDataReq());
        	bigData = data;
		} else {
			Message msg = new Message();
			msg.obj = new SendData(chara, data.toBytes());
			sendHandler.sendMessage(msg);
		}
    }
    private void parserReceivedData(SRBleData data) {
    	LogUtils.e("【蓝牙】" + bleServerMac + " parserReceivedData----->" + data.toString());
    	// Messages of type 7 are acknowledged before any handling, echoing their terminal and
    	// operation types.
    	if (data.getMessageType() == 7) {
    		writeData(SRBleData.ackRsp(data.getTerminalType(), data.getOperationType()));
    	}
        // Dispatches on operation type. Codes with no branch are only logged and acknowledged.
        if (data.getOperationType() == 0xA605) {
            parserBluetoothAuthData(data);
        }

        else if(data.getOperationType() == 0xB203) {
            parserTerminalEncryptionInfoData(data);

        }else if (data.getOperationType() == 0xA304) {
            parserTerminalConnectionData(data);

        }else if(data.getOperationType() == 0xB301) {
            parserTerminalStatusData(data);

        }else if(data.getOperationType() == 0xB101) {
            parserTerminalBasicInfoData(data);

        }else if (data.getOperationType() == 0xB402) {
        	parserControlResultData(data);

        }else if(data.getOperationType() == 0xB502) {
            parserControlCmdAckData(data);

        }else if (data.getOperationType() == 0xA607) {
        	parserBigDataReqAckData(data);
        }
    }

    /*
     * 蓝牙认证数据返回
     * */
    private void parserBluetoothAuthData(SRBleData data) {
        // Answers the authentication challenge with the module's auth code and reports module name
        // and versions to the server. It then queues four queries, for connection, basic info,
        // encryption info and status; their replies return through parserReceivedData.
        SRBleInfo bleInfo = SRBleInfo.infoFromString(data
                .getOperationParamenter());
        SRBleData msg = SRBleData
                .bleAuthDataRsp(bleInfo.getAuthCode());
        writeData(msg);

        M.vehicle.updateBtInfo(vehicleID, bleServerMac, bleInfo.getModuleName(), bleInfo.getSoftVersion(), bleInfo.getHardVersion(), new IInvokeCallBack() {
            @Override
            public void callback(Result result) throws Exception {

            }
        });

        writeData(SRBleData.terminalConnectionReq());
        writeData(SRBleData.queryTerminalBasicInfoReq());
        writeData(SRBleData.queryEncryptionInfoReq());
        writeData(SRBleData.queryStatusReq());
    }

    /*
    * id key配置
    */
    private void parserTerminalEncryptionInfoData(SRBleData data) {
        SRBleEncyption info = new SRBleEncyption(data.getOperationParamenter());
        if (info.needConfig()) {
            isKeyCorrect = false;
            writeData(SRBleData.configEncryptionInfoReq(bleIDStr, bleKeyStr));
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(!isKeyCorrect) writeData(SRBleData.queryEncryptionInfoReq());
                }
            }, 10 * 1000);

        } else {
            isKeyCorrect = info.isIDKeyCorrect(bleIDStr, bleKeyStr);
            if (isKeyCorrect) {
                updateBtSyncStatusToServer();
            } else {
                LogUtils.e("【蓝牙】" + bleServerMac + " 密钥不一致：终端id：" + info.getIdStr() + "|手机：id:" + bleIDStr);
            }
        }
    }

    /*
     * 蓝牙连接返回
     * */
    private void parserTerminalConnectionData(SRBleData data) {
    }

    /*
    * 终端状态返回
    */
    private void parserTerminalStatusData(SRBleData data) {
        // Converts the status payload to a TLV body tagged with vehicleID and posts it on the
        // event bus.
        SRBleStatus status = new SRBleStatus(data.getOperationParamenter());
        EventBusUtil.post(status.tlvBody(vehicleID));
    }

    /*
    *基本信息返回
    */
    private void parserTerminalBasicInfoData(SRBleData data){
        String info = data.getOperationParamenter();
        LogUtils.e(info);
        // Uploads the raw basic-info payload together with the terminal type as a decimal string.
        M.vehicle.syncLocDeviceInfo(vehicleID, String.valueOf(data.getTerminalType()), info, new IInvokeCallBack() {
            @Override
            public void callback(Result result) throws Exception {

            }
        });
    }

    /*
    * 指令确认包返回
    */
    private void parserControlCmdAckData(SRBleData data){
        LogUtils.e("【蓝牙】" + bleServerMac + " parserControlCmdAckData----->" + data.toString());
        LogUtils.e("【蓝牙】" + bleServerMac + " OperationParamenter----->" + data.getOperationParamenter() + " instruction---->" + instruction);
        if (!StringUtils.isEmpty(data.getOperationParamenter()) && instruction != null) {
            LogUtils.e("【蓝牙】" + bleServerMac + " sendControlData----->" + SRBleData.controlReq(Integer.parseInt(instruction), data.getOperationParamenter(), bleIDStr, bleKeyStr).toString());
            writeData(SRBleData.controlReq(Integer.parseInt(instruction), data.getOperationParamenter(), bleIDStr, bleKeyStr ));
            instruction = null;
        }
    }
    /*
    * 大数据包返回
    */
    private void parserBigDataReqAckData(SRBleData data) {
    	if (bigData != null) {
    		BluetoothGattCharacteristic characteristic;
            if(bigData.getTerminalType() == 8)
            	characteristic = writeBleCha;
            else
            	characteristic = writeTerminalCha;
            Message msg = new Message();
            msg.obj = new SendData(characteristic, bigData.toBytes());
            sendHandler.sendMessage(msg);
            bigData = null;
		}
    }

    /*
     * 指令结果返回
     */
    private void parserControlResultData(SRBleData data) {
        SRBleControlResult result = new SRBleControlResult(data.getOperationParamenter());
        ControlResEvent res = new ControlResEvent();
        res.setResultCode(result.getResultCode());
        res.setMessage(result.resultString());
        res.setControlSerialNumber(controlSerialNumber);
        EventBusUtil.post(res);
        BroadCastUtil.sendBroadcast(res);
        LogUtils.i("【蓝牙】Push InvokeResult:" + res.toString());
    }

	// Returns null when no GATT link exists.
	public List<BluetoothGattService> getSupportedGattServices() {
		if (mBluetoothGatt == null)
			return null;

		return mBluetoothGatt.getServices();
	}

	public static final UUID UUID_SERVICE = UUID
			.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
	public static final UUID UUID_CHA_WRITE_BLE = UUID
			.fromString("0000fff3-0000-1000-8000-00805f9b34fb");
	public static final UUID UUID_CHA_WRITE_TERMINAL = UUID
			.fromString("0000fff5-0000-1000-8000-00805f9b34fb");
	public static final UUID UUID_CHA_BLE_READ = UUID
			.fromString("0000fff6-0000-1000-8000-00805f9b34fb");
	// Standard Bluetooth client characteristic configuration descriptor, used to turn
	// notifications on or off.
	public static final UUID UUID_CHA_BLE_DES = UUID
			.fromString("00002902-0000-1000-8000-00805f9b34fb");

    // Runs ACTION_CONNECT and ACTION_DISCONNECT on the handler's looper, so connect and disconnect
    // steps run one at a time in request order. GATT writes and the debugging timeout are posted
    // here as well.
    class BlePeeripheralHander extends Handler {
        public BlePeeripheralHander() {
            super();
        }

        public BlePeeripheralHander(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what == ACTION_CONNECT){
                connect();
            }else if(msg.what == ACTION_DISCONNECT){
                disconnect();
            }
        }

        /**
         * Connects to the GATT server hosted on the Bluetooth LE device.
         *
         * @return Return true if the connection is initiated successfully. The
         *         connection result is reported asynchronously through the
         *         {@code BluetoothGattCallback#onConnectionStateChange(android.bluetooth.BluetoothGatt, int, int)}
         *         callback.
         */
        public boolean connect() {
            // Any previous GATT object is closed first, so repeated connect requests do not leave
            // several links open. disconnect() clears needReconnection, so it is set again
            // afterwards.
            disconnect();

            needReconnection = true;

            if (mBluetoothAdapter == null || bleMacAddress == null) {
                LogUtils.w("【蓝牙】BluetoothAdapter 未初始化 or 或 mac地址不合法" + bleMacAddress);
                return false;
            }

            // 强行打开蓝牙
            if (!mBluetoothAdapter.isEnabled()) {
                // When Bluetooth is off, the adapter is only switched on and the attempt ends; a
                // later connect request is needed.
                mBluetoothAdapter.enable();
                return false;
            }
            LogUtils.e("【蓝牙】是否开启--->" + mBluetoothAdapter.isEnabled());

            final BluetoothDevice device = mBluetoothAdapter
                    .getRemoteDevice(bleMacAddress);
            if (device == null) {
                LogUtils.e("【蓝牙】设备未发现，无法连接 " + bleMacAddress);
                return false;
            }
            // autoConnect is false, so this is a direct connection attempt to the one stored
            // address.
            mBluetoothGatt = device.connectGatt(mContext, false, mGattCallback);
            if (mBluetoothGatt == null) {
                LogUtils.e("【蓝牙】" + bleMacAddress + " mBluetoothGatt 初始化失败");
                return false;
            }

            mBluetoothGatt.connect();

            LogUtils.e("【蓝牙】开始连接->" + bleServerMac);
            updateConnectionState(STATE_CONNECTING);
            return true;
        }

        /**
         * Disconnects an existing connection or cancel a pending connection.
         * The disconnection result is reported asynchronously through the
         * {@code BluetoothGattCallback#onConnectionStateChange(android.bluetooth.BluetoothGatt, int, int)}
         * callback.
         */
        public void disconnect() {
            // Clearing needReconnection first keeps the resulting disconnect callback from
            // scheduling a retry. Clearing receiveBuffer drops any half-received message.
            needReconnection = false;

            updateConnectionState(STATE_DISCONNECTED);
            receiveBuffer.clear();

            if (mBluetoothGatt == null) {
                LogUtils.w("【蓝牙】mBluetoothGatt 未初始化");
                return;
            }
            mBluetoothGatt.disconnect();
            mBluetoothGatt.close();
            mBluetoothGatt = null;

            LogUtils.e("【蓝牙】断开连接->" + bleServerMac);
        }
    }

	// Starts a dedicated thread whose handler takes one SendData at a time. It sleeps between
	// packets and posts each packet's write to mHandler. Because a message is fully posted before
	// the next is taken, packets of different messages never interleave.
	private void initSendThread() {
		sendThread = new HandlerThread("com.mizway.ble.send");
		sendThread.start();
		sendHandler = new Handler(sendThread.getLooper()) {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				final SendData sendData = (SendData) msg.obj;
				int offset = 0;

				// 按每包最多 kMaxSendSize 字节分包，间隔发送
				while (true) {
					// Each packet is a fresh 20-byte array, so the last packet is still 20 bytes
					// with the unused tail left zero. For 45 bytes the copies are 20, 20 and 5,
					// offset steps 0, 20, 40, and the loop stops at 60.
					final byte[] WriteBytes = new byte[kMaxSendSize];
					int len = WriteBytes.length;
					if ((sendData.data.length - offset) < WriteBytes.length)
						len = sendData.data.length - offset;

					System.arraycopy(sendData.data, offset, WriteBytes, 0, len);
					offset += WriteBytes.length;

					try {
						Thread.sleep(sendTimeInterval);
					} catch (Exception e) {
						e.printStackTrace();
					}

					mHandler.post(new Runnable() {
						@Override
						public void run() {
                            // A write without response is used, so onCharacteristicWrite does not
                            // pace sending; the 100 ms sleep does. A null mBluetoothGatt, after a
                            // disconnect, makes the write count as failed.
                            sendData.characteristic.setValue(WriteBytes);
                            sendData.characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
                            boolean result = mBluetoothGatt != null && mBluetoothGatt.writeCharacteristic(sendData.characteristic);
                            if (!result) {
                                LogUtils.e("【蓝牙】" + bleServerMac + "*********Write ERROR*********");
                            }
						}
					});

					if (offset >= sendData.data.length)
						break;
				}
			};
		};
	}

    // Ends a debugging session 60 s after its last debugging event. It drops the link only if the
    // app is in the background; isBleDebugging is cleared first so disconnect(false) is not
    // refused.
    private Runnable bleDebuddingDelayRunnable = new Runnable() {
        @Override
        public void run() {
            isBleDebugging = false;
            LogUtils.e("【蓝牙】蓝牙调试结束");
            if (!JalveraApplication.isAppOnForeground(mContext))
                disconnect(false);
        }
    };

	// First step of a control command: for this vehicle and a mapped command, it stores the
	// instruction and serial number and asks the module for a control number. Unmapped commands
	// and requests without a connected terminal are ignored.
	public void onEventMainThread(ControlReqEvent event) {
		if (canSendDataToTerminal()) {
            if(event.getVehicleID() == vehicleID) {
                instruction = bleInstrctions.get(String.valueOf(event.getCommandID()));
                controlSerialNumber = event.getControlSerialNumber();
                if(instruction != null) writeData(SRBleData.queryControlNumberReq());
			}

		}
	}

	// Each event restarts the 60 s debugging timer. It then builds a message from the debug
	// string, split on '#' with fields 1 to 3 in hex. For example "x#08#01#A605,abc" gives
	// terminal 8, message 1, operation 0xA605 and parameter "abc". A comma at position 0 is not
	// treated as a separator.
	public void onEventMainThread(BleDebuggingToTerminalEvent event) {
        LogUtils.e("【蓝牙】 BleDebuggingEvent vehicleID：" + event.getVehicleID() + "|debuggingStr:" + event.getDebuggingStr());
        LogUtils.e("canSendDataToTerminal:" + canSendDataToTerminal() + "|vehicleID:" + vehicleID);
		if(canSendDataToTerminal() && event.getVehicleID() == vehicleID){
            isBleDebugging = true;
            mHandler.removeCallbacks(bleDebuddingDelayRunnable);
            mHandler.postDelayed(bleDebuddingDelayRunnable, 60 * 1000);
            String[] temp  = event.getDebuggingStr().split("#");
            int terminalType = Integer.parseInt(temp[1], 16);
            int messageType = Integer.parseInt(temp[2], 16);
            int operationType;
            String operationParamenter = "";
            int seperatorLoc = temp[3].indexOf(",");
            if (seperatorLoc > 0) {
            	operationType = Integer.parseInt(temp[3].substring(0, seperatorLoc), 16);
            	operationParamenter = temp[3].substring(seperatorLoc + 1);
			} else {
				operationType = Integer.parseInt(temp[3], 16);
            }
            SRBleData data = new SRBleData(terminalType, messageType, operationType, operationParamenter);
            writeData(data);
        }


	}

	// Re-posts the current state so listeners created after login see it.
	public void onEventMainThread(TCPLoginEvent event) {
        LogUtils.e("【蓝牙】TCPLoginEvent");
        // update ui
        postConnectionStatus();
	}

	private void updateBtSyncStatusToServer() {
		M.vehicle.finishBtSync(vehicleID, bleIDStr, new IInvokeCallBack() {
			@Override
			public void callback(Result result) throws Exception {

			}
		});
	}

	/**
	 * 服务器格式的mac转换为Android格式（字节倒序，冒号分隔，大写）
	 */
	private String serverMacToAndroidMac(String MAC) {
		String[] str = new String[6];
		for (int i = 0; i <= 5; i++) {
			str[i] = MAC.substring(i * 2, i * 2 + 2);
		}
		MAC = str[5];
		for (int i = 4; i >= 0; i--) {
			MAC = MAC + ":" + str[i];
		}
		return MAC.toUpperCase();
	}

	// Inverse of serverMacToAndroidMac: "F6:E5:D4:C3:B2:A1" becomes "a1b2c3d4e5f6".
	private String androidMacToServerMac(String MAC) {
		String[] str = MAC.split(":");
		MAC = "";
		for (int i = str.length - 1; i >= 0; i--) {
			MAC += str[i];
		}
		return MAC.toLowerCase();
	}

	/*
	 * 测试长数据收发
	 */
	private void SendTestLongData(){
        // The long parameter makes the message large enough for the big-data path in writeData and
        // for multi-packet sending.
        writeData(new SRBleData(0, 1, 0xB301,
                "fdsajfdsajklfjdklsafjldksafjlfdsafdsafdsafdsafdsafdsafdsafdsafdsafdsafdsafdsafdsaffdsafdsafdsafdsafdsafdsafdsafdsafdsafdsafdsafdsafdsafdsafdsafdsafdsafdsafdsaffdsafdsafdsafdsafdsafdsafdsafdsafdsafdsafdsafdsafdsafdsafdsafdsafdsafdsafdsafdsafdsafdsafdsafdsafdsafdsafdsafdsafdsafdsaffdsafdsafdsafdsafdsafdsafdsafads"));
	}
}
