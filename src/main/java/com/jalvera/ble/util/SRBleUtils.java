/*
 * Helpers for newline-terminated BLE frames: find the frame end in a received chunk, and turn the
 * collected bytes back into text.
 */
package com.jalvera.ble.util;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;

/**
 * 蓝牙数据工具: 一帧文本以换行结束
 */
public class SRBleUtils {
	public static final byte GAP = '\n';

	/** 该分片中含有帧结束符 */
	public static boolean hasGap(byte[] bytes) {
		for (byte b : bytes) {
			if (b == GAP) {
				return true;
			}
		}
		return false;
	}

	/** buffer 已 flip, 返回去掉结束符的文本 */
	public static String byteBufferToString(ByteBuffer buffer) {
		byte[] bytes = new byte[buffer.remaining()];
		buffer.get(bytes);
		// trim removes the newline frame end along with any surrounding whitespace.
		return new String(bytes, Charset.forName("UTF-8")).trim();
	}
}
