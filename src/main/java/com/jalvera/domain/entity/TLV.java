/*
 * Mutable tag/value pair for one status item; toString prints it as tag=value, so tag 3 with value
 * "1" prints 3=1.
 */
package com.jalvera.domain.entity;

/**
 * 状态项: tag + value
 */
public class TLV {
	private int tag;
	private String value;

	public TLV() {
	}

	public TLV(int tag, String value) {
		this.tag = tag;
		this.value = value;
	}

	public int getTag() {
		return tag;
	}

	public void setTag(int tag) {
		this.tag = tag;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	@Override
	public String toString() {
		return tag + "=" + value;
	}
}
