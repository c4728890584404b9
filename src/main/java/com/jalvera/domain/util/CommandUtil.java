/*
 * Central helper for vehicle remote-control commands. It keeps a table from command IDs to vehicle
 * ability tags, plus a confirmation prompt for each command. It answers whether a command is
 * available over network or SMS, and decides when a password prompt or an SMS fallback is needed.
 * Vehicle data comes from BasicModuleImp, SMS templates from BasicDBModule and the per-customer
 * password setting from KVStore. Incoming TLV bodies update a vehicle's command rights and SMS
 * flag through hasAndHandleCommandChange, using the same ability tags the table maps to, so later
 * availability checks see the new state.
 */
package com.jalvera.domain.util;

import com.jalvera.ble.core.SRBleService;
import com.jalvera.domain.entity.TLV;
import com.jalvera.domain.entity.TLVBody;
import com.jalvera.domain.entity.Vehicle;
import com.jalvera.domain.event.CommandItem;
import com.jalvera.domain.event.ControlReqEvent;
import com.jalvera.domain.module.imp.BasicModuleImp;
import com.jalvera.port.db.BasicDBModule;
import com.jalvera.port.db.KVStore;
import com.jalvera.port.db.VehicleDBModule;
import com.jalvera.ui.util.NetworkUtil;
import com.jalvera.util.CustomerAppData;
import com.jalvera.util.GlobalConfig;
import com.jalvera.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class CommandUtil {
	/**
	 * Maps ControlReqEvent command IDs to ability tags, for example Lock to 1281; every lookup of
	 * a vehicle's command item goes through this table because items are keyed by ability tag.
	 */
	static Map<Integer, Integer> command2Ablity;
	/**
	 * Confirmation prompt shown before sending each command; a command with no entry gets null
	 * from getCommandTip.
	 */
	static Map<Integer, String> tips;

	static {
		command2Ablity = new HashMap<Integer, Integer>();
		tips = new HashMap<Integer, String>();
		tips.put(ControlReqEvent.StartEngine, "是否发送启动引擎指令?");
		tips.put(ControlReqEvent.StopEngine, "请确认车辆在静止状态下进行熄火操作,否则可能造成行驶过程中熄火，造成交通事故");
		tips.put(ControlReqEvent.Lock, "是否发送上锁指令?");
		tips.put(ControlReqEvent.UNLock, "是否发送解锁指令?");
		tips.put(ControlReqEvent.CALL, "是否发送寻车指令?");
		tips.put(ControlReqEvent.UPWindow, "是否发送升窗指令?");
		tips.put(ControlReqEvent.DownWindow, "是否发送降窗指令?");
		tips.put(ControlReqEvent.OpenSkylight, "是否发送打开天窗指令?");
		tips.put(ControlReqEvent.CloseSkyLight, "是否发送关闭天窗指令?");
		// 指令ID -> 能力ID
		command2Ablity.put(ControlReqEvent.StartEngine, 1283);
		command2Ablity.put(ControlReqEvent.StopEngine, 1284);
		command2Ablity.put(ControlReqEvent.Lock, 1281);
		command2Ablity.put(ControlReqEvent.UNLock, 1282);
		command2Ablity.put(ControlReqEvent.CALL, 1287);
		command2Ablity.put(ControlReqEvent.UPWindow, 1290);
		command2Ablity.put(ControlReqEvent.DownWindow, 1289);
		command2Ablity.put(ControlReqEvent.OpenSkylight, 1292);
		command2Ablity.put(ControlReqEvent.CloseSkyLight, 1291);
	}

	public static boolean isCommandTag(int tag) {
		// Accepts exactly the span of ability tags used in command2Ablity, 1281 to 1292, so TLVs
		// with these tags are treated as command-right updates.
		return tag >= 1281 && tag <= 1292;
	}

	public static boolean isCommandSMSTag(int tag) {
		// TLVs tagged 1537 to 1548 carry the vehicle's SMS-control flag rather than a command
		// right.
		return tag >= 1537 && tag <= 1548;
	}

	public static String getCommandTip(int comamndID) {
		return tips.get(comamndID);
	}

	public static boolean isPasswordAllNumber() {
		// The pattern also matches an empty string, so an empty password counts as all digits.
		return CustomerAppData.instance.getPassword().matches("[0-9]*");
	}

	public static boolean isRightPassword(String input) {
		return CustomerAppData.instance.getPassword().equals(input);
	}

	public static boolean needInputPassword() {
		boolean ignore = ignorePassword();
		boolean isInTime = GlobalConfig.isInSercTime();
		// A password is required only outside exhibition mode, when the customer has not switched
		// the prompt off and GlobalConfig.isInSercTime reports false.
		return !CustomerAppData.instance.isExhibitionMode() && !ignore && !isInTime;
	}

	public static boolean ignorePassword() {
		// The key ends with the customer ID, so customer 5 reads COMMAND.NEEDPASSWORD5; a missing
		// entry gives null, which is not "0", so the password stays required by default.
		return "0".equals(KVStore.get("COMMAND.NEEDPASSWORD"
				+ CustomerAppData.instance.getCustomerID()));
	}

	public static void setNeedInputPassword(boolean need) {
		// Writes "0" to switch the prompt off, the value ignorePassword checks for.
		KVStore.update("COMMAND.NEEDPASSWORD"
				+ CustomerAppData.instance.getCustomerID(), need ? "1" : "0");
	}

	public boolean hasTerminal(int vehicleID) {
		return vehicleID > 0;
	}

	public static boolean canExecuteCommand(int vehicleID, int commandID) {// 是否可以通过网络执行
		// Translates the command ID to its ability tag before asking the vehicle for the command
		// item.
		return BasicModuleImp.instance.getVehicle(vehicleID)
				.getCommand(command2Ablity.get(commandID)).hasCommand();
	}

	public static boolean canExecuteCommandThoughNet(int vehicleID,
			int commandID) {// 是否可以通过网络执行
		return canExecuteCommand(vehicleID, commandID);
	}

	public static boolean canExecuteCommandThoughSMS(int vehicleID,
			int commandID) {// 是否可以通过短信执行
		// Depends only on the vehicle's controlSms flag, which handleAblity sets from SMS tags;
		// commandID is not consulted.
		return BasicModuleImp.instance.getVehicle(vehicleID).getControlSms()==1;
	}

	public static String getSMSTargetPhone(int vehicleID) {
		return BasicModuleImp.instance.getVehicle(vehicleID).getMsisdn();
	}

	public static String getSMSContent(int vehicleID, int commandID) {
		// 从短信模板中获取该指令的短信内容
		return BasicDBModule.instance.getSMSContent(vehicleID,commandID);
	}

	public static boolean hasExtraCommand(int vehicleID) {
		// Vehicle ID 0 means no vehicle is selected, so no extra commands are offered.
		if(vehicleID==0){
			return false;
		}
		
		
		// The down-window ability decides whether extra commands exist; it counts if its item can
		// be extended or is already available.
		CommandItem c=BasicModuleImp.instance.getVehicle(vehicleID).getCommand(command2Ablity.get(ControlReqEvent.DownWindow));
		return c!=null&&(c.canExtend()||c.hasCommand());

	}

	// 未选择车辆时，熄火、上锁、解锁返回1，其余返回0
	public static int getCommandState(int vehicleID, int commandID) {
		if (vehicleID == 0) {
			return (commandID == ControlReqEvent.StopEngine
					|| commandID == ControlReqEvent.Lock || commandID == ControlReqEvent.UNLock)?
					1: 0;
		}
		// With a vehicle selected, returns the right stored on that vehicle's item for the
		// command's ability tag.
		return BasicModuleImp.instance.getVehicle(vehicleID)
				.getCommand(command2Ablity.get(commandID)).getRight();
	}

	public static void changCommandState(Vehicle v, int commandID, String newStat) {
		// Here commandID is an ability tag, as handleAblity passes the TLV tag straight through.
		CommandItem ci = v.getCommand(commandID);
		// A "0" update never lowers a right of 2: with right 2 and newStat "0" the item keeps 2,
		// while newStat "1" replaces it.
		if("0".equals(newStat)
				&&2==ci.getRight()){
			return ;
		}
		ci.setRight(newStat);

	}

	public static boolean hasAndHandleCommandChange(TLVBody t) {
		boolean hasCommandTag = false;
		// Every TLV is applied even after one matches, since the flag is set without stopping the
		// loop; the body's cid serves as the vehicle ID.
		for (TLV tlv : t.getListTLVS()) {
			if (handleAblity(t.getCid(), tlv)) {
				hasCommandTag = true;
			}
		}
		return hasCommandTag;
	}

	private static boolean handleAblity(int vehicleID, TLV t) {
		boolean handled = false;
		Vehicle v = BasicModuleImp.instance.getVehicle(vehicleID);
		// If the vehicle is not found, the TLV is left unhandled and false is returned.
		if (v != null) {
			if (isCommandTag(t.getTag())) {
				changCommandState(v, t.getTag(),
						t.getValue());
				handled = true;
			} else if (isCommandSMSTag(t.getTag())) {
				// A non-numeric value makes parseInt throw NumberFormatException, which propagates
				// to the caller.
				v.setControlSms(Integer.parseInt(t.getValue()));
				handled = true;
			}
		}
		return handled;
	}

	public static boolean needSendSMS(int vehicleID, int commandID) {
		boolean needSendSMS = false;
		boolean canExeSMS = canExecuteCommandThoughSMS(vehicleID, commandID);
		if (canExeSMS) {
			String receiver = CommandUtil.getSMSTargetPhone(vehicleID);
			String content = CommandUtil.getSMSContent(vehicleID, commandID);
			boolean isLimit = canExeSMS;

			// SMS is considered only when the network is unavailable or the current vehicle is
			// offline.
			isLimit = isLimit && (!NetworkUtil.isNetworkAvailable() || ! VehicleDBModule.instance.isCurrentVehicleOnline() );

			// Both the vehicle's phone number and the template text for this command must be
			// non-empty.
			isLimit = isLimit && !StringUtils.isEmpty(receiver)
					&& !StringUtils.isEmpty(content);

			boolean throughBLE = SRBleService.canSendDataToBle(vehicleID, commandID);

			// Even when allowed, SMS is chosen only if Bluetooth cannot carry the command or the
			// vehicle has an OTU; for example, SMS enabled, network down, receiver and content
			// set, BLE usable and no OTU gives false.
			if (isLimit && (!throughBLE || BasicDBModule.instance.getVehicle(vehicleID).hasOTU()) ){
				needSendSMS = true;
			}
			
			
		}
		return needSendSMS;
	}
}
