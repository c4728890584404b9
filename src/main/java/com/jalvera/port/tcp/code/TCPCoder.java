/*
 * Frames JalveRaMessage objects on a TCP stream and parses them back. A frame is either the lone
 * byte 0x00 for a heartbeat, or an 8-byte header of ASCII decimal digits (4 for body length, 2 for
 * direction, 2 for function ID) followed by that many bytes of UTF-8 JSON.
 */
package com.jalvera.port.tcp.code;

import com.lidroid.xutils.util.LogUtils;
import com.jalvera.port.tcp.message.JalveRaMessage;
import com.jalvera.util.json.JSONUtil;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class TCPCoder {

	public final static TCPCoder instance = new TCPCoder();

	public JalveRaMessage deSerialize(Object session, ByteBuffer in) throws Exception {
		JalveRaMessage message = null;
		((Buffer) in).mark();

		int nore = in.remaining();
		if (nore != 0) {
			// The length digits are ASCII, so a full frame never starts with 0x00; that byte alone
			// means heartbeat, and the caller gets the one shared heartbeat instance.
			int head = in.get();
			if (head == 0) {
				LogUtils.i("接收到心跳消息");
				message = JalveRaMessage.getHeart();
			} else {
				((Buffer) in).reset();
				if (nore >= 8) {
					byte temp[] = new byte[4];
					// 长度
					in.get(temp);
					// Example: header bytes "0123" give len 123; bytes that are not digits make
					// Integer.valueOf throw NumberFormatException.
					int len = Integer.valueOf(new String(temp));

					if (len >= 5 * 1024) {
						throw new Exception("非法的消息长度:" + len);
					}

					// 方向和功能ID
					in.get(temp);
					// The body has not fully arrived, so rewind to the mark and return null; the
					// caller must call again once more bytes are buffered.
					if (in.remaining() < len) {
						((Buffer) in).reset();
					} else {
						byte[] data = new byte[len];
						in.get(data);
						String json = new String(data, "UTF-8");
						LogUtils.i("------tcp-------" + "接收到消息:" + json);
						message = JSONUtil.fromJson(json, JalveRaMessage.class);
						Class<?> clss = TypeMatcher.getType(message.getHead().getDirection(), message.getHead().getFunctionID());
						if (message.getBody() != null) {
							Object body = message.getBody();
							if (body != null) {
								// The body first parses as a generic JSON value; writing it back
								// to JSON and reading it again turns it into the class TypeMatcher
								// chose.
								message.setBody(JSONUtil.fromJson(JSONUtil.toJson(body).toString(), clss));
							}
						}
					}
				}
			}
		}
		return message;
	}

	public ByteBuffer serialize(ByteBuffer out, Object session, JalveRaMessage message) throws Exception {
		if (message.getHead().getFunctionID() == MessageConstants.FUNCTION_HEART) {
			out.put(MessageConstants.FUNCTION_HEART);
		} else {
			JalveRaMessage output = new JalveRaMessage();
			output.setBody(message.getBody());
			output.getHead().setSerialNumber(message.getHead().getSerialNumber());
			output.getHead().setFunctionID(message.getHead().getFunctionID());
			output.getHead().setDirection(message.getHead().getDirection());
			output.getHead().setInvokeResult(message.getHead().getInvokeResult());
			String json = JSONUtil.toJson(output);
			byte[] temp = json.getBytes("UTF-8");
			LogUtils.i("-----tcp-------" + "发送消息:" + (message.getHead().getFunctionID() == MessageConstants.FUNCTION_LOGIN ? "登录请求" : json));
			// Example: a 57-byte body with direction 1 and function 4 writes "0057", "01", "04";
			// out needs room for 8 plus the body length or put throws BufferOverflowException.
			out.put(fixLength(temp.length, 4));// 长度
			out.put(fixLength(message.getHead().getDirection(), 2));// 方向
			out.put(fixLength(message.getHead().getFunctionID(), 2));// 功能ID
			out.put(temp);
		}

		return out;
	}

	// 将数值转成定长的十进制字符, 左侧补'0'
	private byte[] fixLength(int data, int length) {
		byte[] temp = new byte[length];
		for (int i = 0; i < length; i++) {
			temp[i] = '0';
		}
		// Digits are copied right to left over the '0' padding; a value with more digits than
		// length drives index below zero and throws.
		int index = length - 1;

		String tempstring = String.valueOf(data);
		for (int i = tempstring.length() - 1; i > -1; i--) {
			temp[index] = (byte) tempstring.charAt(i);
			index--;
		}
		return temp;
	}

}
