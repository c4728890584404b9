package com.jalvera.server;

// Server replacement (stand-in for the terminal command server): the TCP side of the app's
// port/tcp (JalveRaAddressLocator, JalveRaMessageClient). The dispatcher answers the address
// request (1,1) with the session address; a session answers login (1,2) with LoginRes, echoes
// the 0x00 heartbeat, acknowledges a command (1,7) with its own serial and pushes the resulting
// status (3,6), and pushes the back office's messages to the logged-in customer.

import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

public class TcpServer implements Store.Pusher {

	final Store s;
	final ServerSocket dispatcher;
	final ServerSocket sessions;
	/** logged-in sessions: [customerID, socket] */
	final List<Session> online = new ArrayList<Session>();

	static class Session {
		int customerID;
		Socket socket;

		synchronized void write(byte[] frame) throws IOException {
			OutputStream out = socket.getOutputStream();
			out.write(frame);
			out.flush();
		}
	}

	TcpServer(Store s, int dispatchPort, int sessionPort) throws IOException {
		this.s = s;
		InetAddress local = InetAddress.getByName("127.0.0.1");
		dispatcher = new ServerSocket(dispatchPort, 50, local);
		sessions = new ServerSocket(sessionPort, 50, local);
		s.pusher = this;
		accept(dispatcher, true);
		accept(sessions, false);
	}

	void accept(final ServerSocket server, final boolean dispatch) {
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				while (!server.isClosed()) {
					try {
						final Socket socket = server.accept();
						Thread c = new Thread(new Runnable() {
							@Override
							public void run() {
								serve(socket, dispatch);
							}
						}, "tcp-" + socket.getPort());
						c.setDaemon(true);
						c.start();
					} catch (IOException e) {
						// closed on stop()
					}
				}
			}
		}, dispatch ? "tcp-dispatcher" : "tcp-sessions");
		t.setDaemon(true);
		t.start();
	}

	void serve(Socket socket, boolean dispatch) {
		Session session = new Session();
		session.socket = socket;
		try {
			InputStream in = socket.getInputStream();
			Wire.Frame f;
			while ((f = Wire.read(in)) != null) {
				if (f.heart) {
					session.write(new byte[] { 0 });
					continue;
				}
				System.out.println("TCP " + (dispatch ? "dispatch" : "session") + " <- (" + f.direction + "," + f.functionID + ") sn="
						+ f.serialNumber + " " + f.body);
				if (dispatch && f.functionID == 1) {
					// the session address: the host and the port as a TLV {tag:port, value:host}
					session.write(Wire.encode(2, 1, f.serialNumber, null,
							Wire.body(0, 0, sessions.getLocalPort(), sessions.getInetAddress().getHostAddress())));
				} else if (!dispatch && f.functionID == 2 && f.direction == 1) {
					login(session, f);
				} else if (!dispatch && f.functionID == 7 && f.direction == 1) {
					command(session, f);
				} else if (f.direction == 3) {
					// a push from the app (Bluetooth state, Bluetooth debug): acknowledged
					session.write(Wire.encode(4, f.functionID, f.serialNumber, null, null));
				}
			}
		} catch (Exception e) {
			System.out.println("TCP connection closed: " + e);
		} finally {
			synchronized (online) {
				online.remove(session);
			}
			try {
				socket.close();
			} catch (IOException e) {
				// already closed
			}
		}
	}

	void login(Session session, Wire.Frame f) throws IOException {
		String user = s.decode(Store.str(f.body, "userName"));
		JsonObject c = s.login(user, s.decode(Store.str(f.body, "password")));
		JsonObject res = new JsonObject();
		res.addProperty("errorCode", c == null ? 1 : 0);
		res.addProperty("loginSuccess", c != null);
		if (c != null) {
			session.customerID = Store.num(c, "customerID");
			res.addProperty("entityID", session.customerID);
			List<JsonObject> vs = s.vehiclesOf(session.customerID);
			res.addProperty("vehicleID", vs.isEmpty() ? 0 : Store.num(vs.get(0), "vehicleID"));
			synchronized (online) {
				online.remove(session);
				online.add(session);
			}
		}
		session.write(Wire.encode(2, 2, f.serialNumber, null, res));
	}

	void command(Session session, Wire.Frame f) throws IOException {
		JsonObject ir = new JsonObject();
		String refused = session.customerID == 0 ? "未登录" : null;
		if (refused == null) {
			refused = s.command(session.customerID, Store.num(f.body, "vehicleID"), Store.num(f.body, "instructionID"),
					f.serialNumber);
		}
		ir.addProperty("resultCode", refused == null ? 0 : 1);
		ir.addProperty("errorMessage", refused == null ? "指令执行成功" : refused);
		session.write(Wire.encode(2, 7, f.serialNumber, ir, null));
	}

	/** Pushes (3,functionID) with a fresh serial to every logged-in session of the customer. */
	@Override
	public void push(int customerID, int functionID, JsonObject body) {
		List<Session> to = new ArrayList<Session>();
		synchronized (online) {
			for (Session ss : online) {
				if (ss.customerID == customerID) {
					to.add(ss);
				}
			}
		}
		for (Session ss : to) {
			try {
				ss.write(Wire.encode(3, functionID, s.nextPushSerial(), null, body));
				System.out.println("TCP push -> customer " + customerID + ": " + body);
			} catch (IOException e) {
				System.out.println("TCP push failed: " + e);
			}
		}
	}

	void stop() {
		try {
			dispatcher.close();
			sessions.close();
		} catch (IOException e) {
			// ignore
		}
		synchronized (online) {
			for (Session ss : online) {
				try {
					ss.socket.close();
				} catch (IOException e) {
					// ignore
				}
			}
		}
	}
}
