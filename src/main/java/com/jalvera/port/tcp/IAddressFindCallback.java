/*
 * Receives the server address a locator found, to connect to it.
 */
package com.jalvera.port.tcp;

import java.net.InetSocketAddress;

public interface IAddressFindCallback {
	public void processAddress(InetSocketAddress remote);
}
