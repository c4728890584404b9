/*
 * Outcome of a call as a code and a message, with shared constants for success and for failures
 * found on the client side.
 */
package com.jalvera.domain;

import com.google.gson.annotations.SerializedName;

/**
 * 调用结果: resultCode 0 为成功, 5 为账号未登录
 */
public class Result {
	public static final Result R_SUCC = new Result(0, "成功");
	public static final Result R_INVALID_SERVER = new Result(-1, "服务器返回数据异常");
	public static final Result R_TIMEOUT = new Result(-2, "请求超时");
	public static final Result R_NETWORK_ERROR = new Result(-3, "网络连接失败，请检查网络或服务器设置");
	public static final Result R_HTTP_ERROR = new Result(-4, "服务器响应异常");

	private int resultCode;
	/**
	 * Gson reads the message from "resultMessage", or from "resultInfo" when the JSON uses that
	 * name.
	 */
	@SerializedName(value = "resultMessage", alternate = { "resultInfo" })
	private String resultMessage;

	/**
	 * Used when Gson builds a Result from JSON.
	 */
	public Result() {
	}

	public Result(int resultCode, String resultMessage) {
		this.resultCode = resultCode;
		this.resultMessage = resultMessage;
	}

	public int getResultCode() {
		return resultCode;
	}

	public String getResultMessage() {
		return resultMessage;
	}

	/**
	 * Only code 0 counts as success, so among the constants only R_SUCC passes.
	 */
	public boolean isSucc() {
		return resultCode == 0;
	}

	@Override
	public String toString() {
		return resultCode + ":" + resultMessage;
	}
}
