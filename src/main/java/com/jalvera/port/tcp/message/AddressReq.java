/*
 * Write-only addressing request: user name, client type and protocol version, each set through a
 * setter.
 */
package com.jalvera.port.tcp.message;

/**
 * 寻址请求
 */
public class AddressReq {
	private String userName;
	private int clientType;
	private String protocolVersion;

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setClientType(int clientType) {
		this.clientType = clientType;
	}

	public void setProtocolVersion(String protocolVersion) {
		this.protocolVersion = protocolVersion;
	}
}
