/*
 * Serializable result of running a command: a code and an error message, both read-only.
 */
package com.jalvera.port.tcp.message;

import java.io.Serializable;

/**
 * 指令执行结果, resultCode 0 为成功
 */
public class InvokeResult implements Serializable {
	private static final long serialVersionUID = 1L;
	private int resultCode;
	private String errorMessage;

	public int getResultCode() {
		return resultCode;
	}

	public String getErrorMessage() {
		return errorMessage;
	}
}
