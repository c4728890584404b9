/*
 * Finds a server address and reports it through the given callback.
 */
package com.jalvera.port.tcp;

public interface IAddressLocator {

	public void getAddress(IAddressFindCallback callback);
}
