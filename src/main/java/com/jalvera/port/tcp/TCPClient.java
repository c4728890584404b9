/*
 * Runs one TCP connection on a background loop: conn schedules a task that, while isActive, waits
 * for network, connects and reads through internalConn when remote is known, or else asks the
 * locator, whose processAddress callback schedules a fresh loop. internalConn calls onConnected,
 * then blocks reading; read decodes frames from receiveBuffer and passes each to onMessage. stop
 * clears isActive, ending the loop.
 */
package com.jalvera.port.tcp;

import com.lidroid.xutils.util.LogUtils;
import com.jalvera.port.tcp.code.TCPCoder;
import com.jalvera.port.tcp.message.JalveRaMessage;
import com.jalvera.ui.util.PrefUtil;
import com.jalvera.util.NetworkUtil;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.util.Timer;
import java.util.TimerTask;

public abstract class TCPClient implements IAddressFindCallback {

	/**
	 * One Timer for all clients runs every connect loop on one thread, so an open connection's
	 * read loop holds it until that connection ends.
	 */
	static Timer timer = new Timer();
	private TCPCoder coder = TCPCoder.instance;
	SocketAddress remote = null;
	/**
	 * Lets the anonymous TimerTask pass this client to the locator.
	 */
	private TCPClient self = null;
	protected boolean isActive = true;

	int errorCount = 0;

	private Socket socket = null;

	ByteBuffer receiveBuffer = ByteBuffer.allocate(1024 * 5);

	ByteBuffer senfBuffer = ByteBuffer.allocate(1024 * 5);

	byte[] bytes = new byte[1024];

	IAddressLocator loc;
	public long lastReceiveTime = 0;

	public TCPClient(TCPCoder coder, IAddressLocator loc) {
		this.coder = coder;
		this.loc = loc;
		this.self = this;
	}

	public void start() {
		LogUtils.i("start");
		isActive = true;
		if (!isConnected()) {
			conn();
		}
	}

	public void stop() {
		isActive = false;
		close();
	}

	private void close() {
		if (socket != null) {
			try {
				LogUtils.i("关闭socket:" + socket.getRemoteSocketAddress());
				resetResource();
				socket.close();
			} catch (Exception e1) {
				LogUtils.e(null, e1);
			}
			socket = null;
		}
	}

	public void restart() {
		LogUtils.i("restart");
		close();
		start();
	}

	public boolean isConnected() {
		return socket != null && socket.isConnected();
	}

	private synchronized void conn() {
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				while (isActive) {
					try {
						if (!NetworkUtil.isNetworkAvailable()) {
							LogUtils.i("等待网络....");
							NetworkUtil.waiteForNet();
						} else if (remote != null) {
							internalConn();
						} else {
							// the locator calls processAddress, which schedules a new connect loop
							loc.getAddress(self);
							break;
						}
					} catch (Throwable e) {
						// Every fifth failure while active (5th, 10th, ...) clears remote, so the
						// next pass asks the locator again; each failure waits 5 s. After stop, a
						// failure ends the loop.
						if (isActive) {
							errorCount++;
							close();
							if (errorCount % 5 == 0) {
								LogUtils.i("累计失败5次,重新寻址");
								remote = null;
							}
							LogUtils.e(null, e);
							try {
								Thread.sleep(5 * 1000);
							} catch (InterruptedException e1) {

							}
						} else {
							break;
						}
					}
				}
			}

		}, 0);

	}

	private void resetResource() {
		receiveBuffer.clear();
		senfBuffer.clear();
	}

	private synchronized void internalConn() throws Exception {
		resetResource();
		socket = new Socket();
		socket.connect(remote, 5000);

		LogUtils.i("连接成功:" + socket.getRemoteSocketAddress().toString());

		PrefUtil.instance().setIntPref("retryConncount", 0);

		onConnected();
		if (!socket.isClosed()) {
			while (true) {
				int readCout = this.socket.getInputStream().read(bytes);
				// At end of stream read gives -1; returning normally lets the loop reconnect while
				// active.
				if (readCout <= 0) {
					close();
					break;
				}
				// put throws once undecoded bytes outgrow the 5 KiB buffer, which the loop counts
				// as a failure.
				receiveBuffer.put(bytes, 0, readCout);
				lastReceiveTime = System.currentTimeMillis();
				read();
			}
		}
	}

	protected void onConnected() {
	}

	protected void onDisConnected() {
	}

	protected void onMessage(JalveRaMessage msg) {
	}

	/**
	 * Turns the buffer to reading by hand, decodes until the coder returns null, then moves the
	 * undecoded tail to the front. Example: of 300 bytes, two messages use 250, so bytes 250-299
	 * move to 0-49 and appending resumes at 50.
	 */
	private void read() throws Exception {
		int offset = receiveBuffer.position();
		receiveBuffer.limit(offset);
		receiveBuffer.position(0);
		while (receiveBuffer.remaining() > 0) {
			JalveRaMessage result = coder.deSerialize(null, receiveBuffer);
			if (result == null) {
				break;
			} else {
				onMessage(result);
			}
		}

		// move the unparsed remainder to the start of the buffer
		int left = receiveBuffer.remaining();
		int position = receiveBuffer.position();
		if (left > 0 && position > 0) {
			for (int index = 0; index < left; index++) {
				receiveBuffer.put(index, receiveBuffer.get(index + position));
			}
		}
		receiveBuffer.position(left);
		receiveBuffer.limit(receiveBuffer.capacity() - 1);
	}

	short serialNumner = 1;

	/**
	 * Gives 1 to 32766, then starts again at 1; write treats 0 as unassigned.
	 */
	public short getNextSerialNumber() {
		if (serialNumner >= Short.MAX_VALUE) {
			serialNumner = 1;
		}
		return serialNumner++;
	}

	/**
	 * Called from the reader thread (acknowledgements) and the command path at once: one writer at a
	 * time on the shared send buffer. Not on this, whose lock the reader thread holds in internalConn.
	 */
	public void write(JalveRaMessage msg) throws Exception {
		if (msg != null) {
			synchronized (senfBuffer) {
				if (msg.getHead().getSerialNumber() == 0) {
					msg.getHead().setSerialNumber(getNextSerialNumber());
				}
				this.senfBuffer.clear();
				coder.serialize(senfBuffer, null, msg);
				senfBuffer.flip();
				final byte[] bytes = new byte[senfBuffer.limit()];
				senfBuffer.get(bytes);
				socket.getOutputStream().write(bytes);
				socket.getOutputStream().flush();
			}
		}
	}

	@Override
	public void processAddress(InetSocketAddress remote) {
		// Connects only when active and not connected, so an address arriving after stop is just
		// stored.
		this.remote = remote;
		if (isActive && !this.isConnected()) {
			conn();
		}
	}
}
