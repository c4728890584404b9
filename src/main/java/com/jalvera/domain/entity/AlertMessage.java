/*
 * Message-centre entry with an id, a type, time text and a body, read through getters only.
 */
package com.jalvera.domain.entity;

/**
 * 消息中心的消息
 */
public class AlertMessage {
	private int msgid;
	private int msgtype;
	private String time;
	private String message;

	public int getMsgid() {
		return msgid;
	}

	public int getMsgtype() {
		return msgtype;
	}

	public String getTime() {
		return time;
	}

	public String getMessage() {
		return message;
	}
}
