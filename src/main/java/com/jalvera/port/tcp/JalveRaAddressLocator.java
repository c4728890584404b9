/*
 * Asks an address server where to connect: a TCPClient aimed at the fixed configured address, it
 * sends its address request on each connect, takes the first reply, stops itself and hands the
 * address to the callback given to getAddress. The request is built once, with the user name
 * current at construction.
 */
package com.jalvera.port.tcp;

import com.lidroid.xutils.util.LogUtils;
import com.jalvera.domain.entity.TLV;
import com.jalvera.port.tcp.code.MessageConstants;
import com.jalvera.port.tcp.code.TCPCoder;
import com.jalvera.port.tcp.message.AddressReq;
import com.jalvera.port.tcp.message.Body;
import com.jalvera.port.tcp.message.JalveRaMessage;
import com.jalvera.util.CustomerAppData;

import java.net.InetSocketAddress;

public class JalveRaAddressLocator extends TCPClient implements IAddressLocator {

	AddressReq req = new AddressReq();
	IAddressFindCallback callback = null;

	private JalveRaMessage login = null;

	public JalveRaAddressLocator() {
		super(TCPCoder.instance, new FixAddressLocator());

		login = new JalveRaMessage(MessageConstants.DIRECTION_REQUEST, MessageConstants.FUNCTION_ADDREDD);
		req.setUserName(CustomerAppData.instance.getUserName());
		req.setClientType(5);
		req.setProtocolVersion("3.0.0");
		login.setBody(req);
	}

	@Override
	public void getAddress(IAddressFindCallback callback) {
		this.callback = callback;
		this.start();
	}

	@Override
	protected void onMessage(JalveRaMessage msg) {
		if (msg != null) {
			Body body = (Body) msg.getBody();
			// The first parameter holds the host as its value and the port as its tag; stop runs
			// before the callback, ending this client's read loop.
			TLV tag = body.getParameters().get(0);
			final InetSocketAddress remote = new InetSocketAddress(
					tag.getValue(), tag.getTag());
			this.stop();
			LogUtils.i("寻址成功 ip=" + tag.getValue() + " port=" + tag.getTag());
			callback.processAddress(remote);
		}
	}

	@Override
	protected void onConnected() {
		try {
			write(login);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
