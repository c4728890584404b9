package com.jalvera.domain.entity;

/**
 * 短信指令: tag 为指令ID, value 为短信内容
 */
public class SmsCommand {
	private int tag;
	private String value;

	public int getTag() {
		return tag;
	}

	public String getValue() {
		return value;
	}
}
