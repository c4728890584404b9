package com.jalvera.server;

// Server replacement (stand-in for the back office and the terminal command server).
// Start (from the repository root):
//   mvn -q -f stubs/server/pom.xml compile exec:java
//   mvn -q -f stubs/server/pom.xml compile exec:java -Dexec.args="httpPort controlPort tcpDispatchPort tcpSessionPort"
// Everything binds to 127.0.0.1; SMS codes are printed as "SMS to <phone>: <code>".
// In-process (tests): Main m = Main.start(0, 0, 0, 0); ... m.httpPort ...; m.stop();  (0 = a free port)

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class Main {

	/** The app's defaults (GlobalConfig): HOST_HTTP has no port (80), CONTROL_HTTP ":2302/phone/control", PORT_TCP 2301. */
	public static final int HTTP_PORT = 80;
	public static final int CONTROL_PORT = 2302;
	public static final int TCP_DISPATCH_PORT = 2301;
	/** Not named by the app: the dispatcher tells it. */
	public static final int TCP_SESSION_PORT = 2303;

	public final int httpPort;
	public final int controlPort;
	public final int tcpDispatchPort;
	public final int tcpSessionPort;
	final Store store;
	private final HttpServer http;
	private final HttpServer control;
	private final TcpServer tcp;
	private final ScheduledExecutorService timer;
	private final ExecutorService workers = Executors.newCachedThreadPool();

	private Main(Store store, int httpPort, int controlPort, int dispatchPort, int sessionPort) throws Exception {
		this.store = store;
		timer = Executors.newSingleThreadScheduledExecutor();
		HttpApi api = new HttpApi(store, timer);
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 50);
		http.createContext("/", api);
		http.setExecutor(workers);
		http.start();
		control = HttpServer.create(new InetSocketAddress("127.0.0.1", controlPort), 50);
		control.createContext("/phone/control", api);
		control.setExecutor(workers);
		control.start();
		tcp = new TcpServer(store, dispatchPort, sessionPort);
		this.httpPort = http.getAddress().getPort();
		this.controlPort = control.getAddress().getPort();
		this.tcpDispatchPort = tcp.dispatcher.getLocalPort();
		this.tcpSessionPort = tcp.sessions.getLocalPort();
		final long[] last = { System.currentTimeMillis() };
		timer.scheduleAtFixedRate(new Runnable() {
			@Override
			public void run() {
				long now = System.currentTimeMillis();
				try {
					Main.this.store.fireDueClocks(last[0], now);
				} catch (Exception e) {
					e.printStackTrace();
				}
				last[0] = now;
			}
		}, 5, 5, TimeUnit.SECONDS);
	}

	/** Starts the server replacement; a port of 0 takes a free port (read it from the handle). */
	public static Main start(int httpPort, int controlPort, int tcpDispatchPort, int tcpSessionPort) throws Exception {
		return new Main(Store.load(), httpPort, controlPort, tcpDispatchPort, tcpSessionPort);
	}

	/** The same with the phone-control URL on a free port. */
	public static Main start(int httpPort, int tcpDispatchPort, int tcpSessionPort) throws Exception {
		return start(httpPort, 0, tcpDispatchPort, tcpSessionPort);
	}

	/** The back office's operator sends a customer a message (e.g. mt 19, a start recommendation): kept and pushed. */
	public void sendMessage(int customerID, int vehicleID, int mt, String text) {
		store.notifyCustomer(customerID, vehicleID, mt, text, null, 0);
	}

	/** The back office reviews a real-name submission: 2 approved, 3 rejected. */
	public void reviewRealName(int customerID, boolean approved) {
		synchronized (store) {
			store.customers.get(customerID).addProperty("realNameAuthentication", approved ? 2 : 3);
		}
	}

	/** The back office marks the published update as one every older app must install. */
	public void setUpdateForced(boolean forced) {
		synchronized (store) {
			store.seed.getAsJsonObject("update").addProperty("forced", forced);
		}
	}

	/** The back office adds a brand whose series are not entered yet. */
	public void addBrand(int entityID, String name) {
		synchronized (store) {
			JsonObject b = new JsonObject();
			b.addProperty("entityID", entityID);
			b.addProperty("name", name);
			b.add("series", new JsonArray());
			store.seed.getAsJsonArray("brands").add(b);
		}
	}

	public void stop() {
		timer.shutdownNow();
		http.stop(0);
		control.stop(0);
		tcp.stop();
		workers.shutdownNow();
	}

	public static void main(String[] args) throws Exception {
		int[] p = { HTTP_PORT, CONTROL_PORT, TCP_DISPATCH_PORT, TCP_SESSION_PORT };
		for (int i = 0; i < args.length && i < p.length; i++) {
			p[i] = Integer.parseInt(args[i]);
		}
		Main m = start(p[0], p[1], p[2], p[3]);
		System.out.println("Server replacement: HTTP http://127.0.0.1:" + m.httpPort + ", control http://127.0.0.1:"
				+ m.controlPort + "/phone/control, TCP dispatcher 127.0.0.1:" + m.tcpDispatchPort + ", TCP session 127.0.0.1:"
				+ m.tcpSessionPort);
		Thread.currentThread().join();
	}
}
