/*
 * Locator that builds one address in its constructor, from the GlobalConfig TCP host and port or
 * the pair given, and hands that same address to every callback at once.
 */
package com.jalvera.port.tcp;

import com.jalvera.util.GlobalConfig;

import java.net.InetSocketAddress;

public class FixAddressLocator implements IAddressLocator {
	String ip = GlobalConfig.HOST_TCP;
	int port = GlobalConfig.PORT_TCP;

	InetSocketAddress remote = null;

	public FixAddressLocator() {
		remote = new InetSocketAddress(ip, port);
	}

	public FixAddressLocator(String ip, int port) {
		this.ip = ip;
		this.port = port;
		remote = new InetSocketAddress(ip, port);
	}

	@Override
	public void getAddress(IAddressFindCallback callback) {
		callback.processAddress(remote);
	}

}
