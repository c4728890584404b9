/*
 * Builds and parses one text frame of the BLE protocol. Each factory fixes the terminal type,
 * message type and operation code for one request or reply. toString formats the frame, and
 * toBytes adds the newline frame end and encodes it as UTF-8. isBigData uses that byte count to
 * decide whether the frame fits in one 20-byte write. dataFromString turns a received line back
 * into a frame and returns null on any parse error.
 */
package com.jalvera.ble.entity;

import com.jalvera.ble.util.SRBleUtils;

import java.nio.charset.Charset;
import java.util.Locale;

/**
 * 蓝牙报文, 文本帧 "SR#终端类型(2位hex)#消息类型(2位hex)#操作码(4位hex),参数" + 换行.
 * 消息类型: 1 请求, 2 应答, 7 需确认的推送, 8 确认. 终端类型 8 为蓝牙模块(BTU).
 */
public class SRBleData {
	/** 单次写入的最大字节数, 超过则按大数据发送 */
	private static final int MAX_PACKET = 20;

	private int terminalType;
	private int messageType;
	private int operationType;
	private String operationParamenter;

	public SRBleData(int terminalType, int messageType, int operationType, String operationParamenter) {
		this.terminalType = terminalType;
		this.messageType = messageType;
		this.operationType = operationType;
		// Null becomes empty so toString can call length() safely and adds no comma for a missing
		// parameter.
		this.operationParamenter = operationParamenter == null ? "" : operationParamenter;
	}

	/** 格式不对返回 null */
	public static SRBleData dataFromString(String s) {
		try {
			// trim drops the newline frame end, and the limit of 4 keeps any further '#' inside
			// the last field; e.g. "SR#08#02#A605,1f" splits into "SR", "08", "02" and "A605,1f".
			String[] temp = s.trim().split("#", 4);
			// Only the first comma separates the operation code from the parameter, so a
			// multi-value parameter such as controlReq's stays whole.
			int comma = temp[3].indexOf(',');
			String op = comma < 0 ? temp[3] : temp[3].substring(0, comma);
			String param = comma < 0 ? "" : temp[3].substring(comma + 1);
			return new SRBleData(Integer.parseInt(temp[1], 16), Integer.parseInt(temp[2], 16), Integer.parseInt(op, 16), param);
		} catch (Exception e) {
			return null;
		}
	}

	public static SRBleData ackRsp(int terminalType, int operationType) {
		return new SRBleData(terminalType, 8, operationType, "");
	}

	/**
	 * The auth code is sent as lowercase hex with no padding, e.g. 255 becomes "ff".
	 */
	public static SRBleData bleAuthDataRsp(int authCode) {
		return new SRBleData(8, 2, 0xA605, Integer.toHexString(authCode));
	}

	public static SRBleData bleBigDataReq() {
		return new SRBleData(8, 1, 0xA607, "");
	}

	public static SRBleData configEncryptionInfoReq(String id, String key) {
		return new SRBleData(0, 1, 0xB204, id + "," + key);
	}

	public static SRBleData controlReq(int instruction, String controlNumber, String id, String key) {
		return new SRBleData(0, 1, 0xB401, Integer.toHexString(instruction) + "," + controlNumber + "," + id + "," + key);
	}

	public static SRBleData queryControlNumberReq() {
		return new SRBleData(0, 1, 0xB501, "");
	}

	public static SRBleData queryEncryptionInfoReq() {
		return new SRBleData(0, 1, 0xB203, "");
	}

	public static SRBleData queryStatusReq() {
		return new SRBleData(0, 1, 0xB301, "");
	}

	public static SRBleData queryTerminalBasicInfoReq() {
		return new SRBleData(0, 1, 0xB101, "");
	}

	public static SRBleData terminalConnectionReq() {
		return new SRBleData(8, 1, 0xA304, "");
	}

	public int getTerminalType() {
		return terminalType;
	}

	public int getMessageType() {
		return messageType;
	}

	public int getOperationType() {
		return operationType;
	}

	public String getOperationParamenter() {
		return operationParamenter;
	}

	public boolean isBigData() {
		// Counts the encoded bytes including the newline; e.g. "SR#08#01#A607" is 13 characters
		// plus the newline, which is 14 bytes and not big data.
		return toBytes().length > MAX_PACKET;
	}

	public byte[] toBytes() {
		return (toString() + (char) SRBleUtils.GAP).getBytes(Charset.forName("UTF-8"));
	}

	@Override
	public String toString() {
		// %02X and %04X give uppercase, zero-padded hex, and Locale.US keeps the digits ASCII; a
		// larger value just prints wider.
		String op = String.format(Locale.US, "SR#%02X#%02X#%04X", terminalType, messageType, operationType);
		return operationParamenter.length() > 0 ? op + "," + operationParamenter : op;
	}
}
