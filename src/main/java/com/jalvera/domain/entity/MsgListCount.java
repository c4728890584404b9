/*
 * Unread count for one message type, read-only.
 */
package com.jalvera.domain.entity;

/**
 * 某类消息的未读数
 */
public class MsgListCount {
	private int msgType;
	private int msgCount;

	public int getMsgType() {
		return msgType;
	}

	public int getMsgCount() {
		return msgCount;
	}
}
