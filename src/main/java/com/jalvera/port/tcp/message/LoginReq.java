/*
 * Write-only TCP login request. It holds client type, user name, password, protocol version,
 * token, software version and hardware version. Every field has only a setter, so callers fill the
 * request one field at a time and nothing here reads the values back.
 */
package com.jalvera.port.tcp.message;

/**
 * TCP 登录请求, 用户名和密码为 RSA 加密后的值
 */
public class LoginReq {
	private int clientType;
	private String userName;
	private String password;
	private String protocolVersion;
	private String token;
	private String softwareVersion;
	private String hardWareversion;

	public void setClientType(int clientType) {
		this.clientType = clientType;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setProtocolVersion(String protocolVersion) {
		this.protocolVersion = protocolVersion;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public void setSoftwareVersion(String softwareVersion) {
		this.softwareVersion = softwareVersion;
	}

	public void setHardWareversion(String hardWareversion) {
		this.hardWareversion = hardWareversion;
	}
}
