/*
 * Maps a BLE control result code to display text: 0 reads as success, any other code shows its hex
 * value.
 */
package com.jalvera.ble.constants;

/**
 * 蓝牙控制结果码
 */
public class SRBleResultCode {
	public static String stringValue(int code) {
		return code == 0 ? "执行成功" : "执行失败(" + Integer.toHexString(code) + ")";
	}
}
