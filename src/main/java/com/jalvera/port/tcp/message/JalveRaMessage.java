/*
 * A message is a Head plus an untyped body; after decoding, TCPCoder replaces the body with an
 * object of the class TypeMatcher selects.
 */
package com.jalvera.port.tcp.message;

import java.text.MessageFormat;

/**
 * 逻辑对象
 * 
 *
 */

public class JalveRaMessage {

	/**
	 * One instance returned for every incoming heartbeat, so any change made to it is seen by all
	 * later heartbeats.
	 */
	private static JalveRaMessage heart = new JalveRaMessage();

	private Head head = new Head();
	private Object body;

	public static JalveRaMessage getHeart() {
		return heart;
	}

	public JalveRaMessage() {
		super();
	}

	public JalveRaMessage(int direction, int functionid) {
		super();
		head.setDirection(direction);
		head.setFunctionID(functionid);
	}

	public Head getHead() {
		return head;
	}

	/**
	 * A null argument is ignored, so head is never null.
	 */
	public void setHead(Head head) {
		if (head != null) {
			this.head = head;
		}
	}

	public Object getBody() {
		return body;
	}

	public void setBody(Object body) {
		this.body = body;
	}

	@Override
	public String toString() {
		return MessageFormat.format("[head:{0}, body:{1}]", head, body);
	}

}
