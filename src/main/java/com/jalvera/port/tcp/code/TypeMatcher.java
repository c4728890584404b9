/*
 * Picks the class a decoded body is converted to: function ID 0x02 (login) gives LoginRes and
 * every other ID gives Body; the direction argument does not change the result.
 */
package com.jalvera.port.tcp.code;

import com.jalvera.port.tcp.message.Body;
import com.jalvera.port.tcp.message.LoginRes;

/**
 * 类型匹配器(将TCP/IP收到的body内的参数解析成对象类型)
 * 
 */
public class TypeMatcher {
	/**
	 * 根据方向 + 功能ID 得到body中参数的类型(body为JSON 需要根据这个规则进行解析成对象)
	 */
	public static Class<?> getType(int dir, int funcID) {
		Class<?> clss = null;
		switch (funcID) {

		case MessageConstants.FUNCTION_LOGIN:
			clss = LoginRes.class;
			break;

		default:
			clss = Body.class;
			break;
		}
		return clss;

	}
}
