// Stand-in for the Renvoza vehicle BLE SDK (com.renvoza.vehicle): the outcome of a command.
package com.renvoza.vehicle.framework;

public class MsgResult<T> {

	private final boolean succ;
	private final int resultCode;
	private final String msg;

	public MsgResult(boolean succ, int resultCode, String msg) {
		this.succ = succ;
		this.resultCode = resultCode;
		this.msg = msg;
	}

	public boolean isSucc() {
		return succ;
	}

	public int getResultCode() {
		return resultCode;
	}

	public String getMsg() {
		return msg;
	}
}
