package com.jalvera.server;

// Server replacement (stand-in for the back office and the terminal command server): the state,
// held in memory. It starts from seed.json (master data and what terminals reported) and then
// changes with what the app posts; every answer of HttpApi and TcpServer is read from here.

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.spec.PKCS8EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import javax.crypto.Cipher;

public class Store {

	static final String SEED_FILE = "stubs/server/src/main/resources/seed.json";

	final JsonObject seed;
	final Map<Integer, JsonObject> customers = new LinkedHashMap<Integer, JsonObject>();
	final Map<Integer, JsonObject> vehicles = new LinkedHashMap<Integer, JsonObject>();
	final Map<String, JsonObject> terminals = new LinkedHashMap<String, JsonObject>();
	final List<JsonObject> startClocks = new ArrayList<JsonObject>();
	final List<JsonObject> reservations = new ArrayList<JsonObject>();
	final List<JsonObject> maintenHis = new ArrayList<JsonObject>();
	final List<JsonObject> messages = new ArrayList<JsonObject>();
	final List<JsonObject> ims = new ArrayList<JsonObject>();
	final List<JsonObject> points = new ArrayList<JsonObject>();
	final List<JsonObject> audits = new ArrayList<JsonObject>();
	final Map<Integer, byte[]> imImages = new HashMap<Integer, byte[]>();
	final Map<String, String> authCodes = new HashMap<String, String>();
	/** the answer (null = done) of each command run, by customer, vehicle, command and control serial */
	final Map<String, String> commandAnswers = new HashMap<String, String>();
	/** cookie value -> {customerID, phoneID} */
	final Map<String, JsonObject> sessions = new HashMap<String, JsonObject>();
	final SecureRandom random = new SecureRandom();
	private final PrivateKey privateKey;
	private int nextID = 1000;
	private int pushSerial = 1000;
	/** Set by TcpServer: delivers a status/message body to the logged-in TCP sessions of a customer. */
	Pusher pusher;

	interface Pusher {
		void push(int customerID, int functionID, JsonObject body);
	}

	Store(JsonObject seed) throws Exception {
		this.seed = seed;
		byte[] der = Base64.getDecoder().decode(seed.get("privateKey").getAsString().trim());
		privateKey = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(der));
		long now = System.currentTimeMillis();
		for (JsonElement e : seed.getAsJsonArray("customers")) {
			JsonObject c = e.getAsJsonObject().deepCopy();
			customers.put(c.get("customerID").getAsInt(), c);
		}
		for (JsonElement e : seed.getAsJsonArray("terminals")) {
			JsonObject t = e.getAsJsonObject().deepCopy();
			terminals.put(t.get("imei").getAsString(), t);
			// trips are seeded relative to now, as the terminal would have reported them lately
			for (JsonElement te : t.getAsJsonArray("trips")) {
				JsonObject trip = te.getAsJsonObject();
				long start = now - trip.remove("minutesAgo").getAsLong() * 60000L;
				long end = start + trip.remove("minutes").getAsLong() * 60000L;
				trip.addProperty("startTime", utc(start));
				trip.addProperty("endTime", utc(end));
				JsonArray pts = trip.getAsJsonArray("points");
				for (int i = 0; i < pts.size(); i++) {
					JsonObject p = pts.get(i).getAsJsonObject();
					p.addProperty("uTCTime", utc(start + (end - start) * i / Math.max(1, pts.size() - 1)));
				}
			}
			t.getAsJsonObject("status").addProperty("12302", utc(now));
		}
		for (JsonElement e : seed.getAsJsonArray("vehicles")) {
			JsonObject v = e.getAsJsonObject().deepCopy();
			vehicles.put(v.get("vehicleID").getAsInt(), v);
		}
		for (JsonElement e : seed.getAsJsonArray("messages")) {
			JsonObject m = e.getAsJsonObject().deepCopy();
			m.addProperty("msgid", ++nextID);
			m.addProperty("time", local(now - m.remove("minutesAgo").getAsLong() * 60000L));
			m.addProperty("read", false);
			messages.add(m);
		}
		for (JsonElement e : seed.getAsJsonArray("im")) {
			JsonObject m = e.getAsJsonObject().deepCopy();
			m.addProperty("id", ++nextID);
			m.addProperty("adddate", local(now - m.remove("minutesAgo").getAsLong() * 60000L));
			m.addProperty("img", false);
			m.addProperty("type", 1);
			m.addProperty("read", true);
			ims.add(m);
		}
	}

	/** Loads seed.json from the file beside the server (working dir = repo root or stubs/server), else from the class path. */
	static Store load() throws Exception {
		String[] paths = { SEED_FILE, "src/main/resources/seed.json" };
		for (String p : paths) {
			File f = new File(p);
			if (f.isFile()) {
				return new Store(Wire.GSON.fromJson(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8),
						JsonObject.class));
			}
		}
		InputStream in = Store.class.getResourceAsStream("/seed.json");
		if (in == null) {
			throw new IllegalStateException("seed.json not found (" + SEED_FILE + " or class path)");
		}
		Reader r = new InputStreamReader(in, StandardCharsets.UTF_8);
		try {
			return new Store(Wire.GSON.fromJson(r, JsonObject.class));
		} finally {
			r.close();
		}
	}

	synchronized int newID() {
		return ++nextID;
	}

	synchronized int nextPushSerial() {
		pushSerial = pushSerial >= Short.MAX_VALUE ? 1 : pushSerial + 1;
		return pushSerial;
	}

	/** Base64(RSA/ECB/PKCS1Padding) with the app's public key -> plain text; null if it does not decode. */
	String decode(String b64) {
		if (b64 == null || b64.isEmpty()) {
			return null;
		}
		try {
			Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			c.init(Cipher.DECRYPT_MODE, privateKey);
			return new String(c.doFinal(Base64.getDecoder().decode(b64.trim().replace(' ', '+'))), StandardCharsets.UTF_8);
		} catch (Exception e) {
			return null;
		}
	}

	static String local(long ms) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(ms));
	}

	static String utc(long ms) {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		return f.format(new Date(ms));
	}

	static long parseUtc(String s) {
		try {
			SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			f.setTimeZone(TimeZone.getTimeZone("UTC"));
			return f.parse(s).getTime();
		} catch (Exception e) {
			return -1;
		}
	}

	static long parseLocal(String s) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(s).getTime();
		} catch (Exception e) {
			return -1;
		}
	}

	static String str(JsonObject o, String k) {
		return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : "";
	}

	static int num(JsonObject o, String k) {
		return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsInt() : 0;
	}

	// ---- accounts

	synchronized JsonObject customerByName(String userName) {
		for (JsonObject c : customers.values()) {
			if (str(c, "customerUserName").equals(userName) || str(c, "customerPhone").equals(userName)) {
				return c;
			}
		}
		return null;
	}

	synchronized JsonObject login(String userName, String password) {
		JsonObject c = userName == null ? null : customerByName(userName);
		return c != null && str(c, "password").equals(password) ? c : null;
	}

	/** Generates a code for a phone and "sends" it as the SMS gateway would: on the console. */
	synchronized String sendCode(String phone) {
		String code = String.format("%06d", random.nextInt(1000000));
		authCodes.put(phone, code);
		System.out.println("SMS to " + phone + ": " + code);
		return code;
	}

	synchronized boolean checkCode(String phone, String code) {
		return code != null && code.equals(authCodes.get(phone));
	}

	// ---- vehicles and terminals

	synchronized List<JsonObject> vehiclesOf(int customerID) {
		List<JsonObject> r = new ArrayList<JsonObject>();
		for (JsonObject v : vehicles.values()) {
			if (num(v, "customerID") == customerID) {
				r.add(v);
			}
		}
		return r;
	}

	synchronized JsonObject vehicleOf(int customerID, int vehicleID) {
		JsonObject v = vehicles.get(vehicleID);
		return v != null && num(v, "customerID") == customerID ? v : null;
	}

	synchronized JsonObject terminalOf(JsonObject vehicle) {
		return terminals.get(str(vehicle, "imei"));
	}

	synchronized JsonObject vehicleByImei(String imei) {
		for (JsonObject v : vehicles.values()) {
			if (str(v, "imei").equals(imei)) {
				return v;
			}
		}
		return null;
	}

	/** {brand, series, model} of a vehicle model id, or null. */
	synchronized JsonObject[] model(int vehicleModelID) {
		for (JsonElement b : seed.getAsJsonArray("brands")) {
			for (JsonElement s : b.getAsJsonObject().getAsJsonArray("series")) {
				for (JsonElement m : s.getAsJsonObject().getAsJsonArray("vehicleModelVOs")) {
					if (num(m.getAsJsonObject(), "vehicleModelID") == vehicleModelID) {
						return new JsonObject[] { b.getAsJsonObject(), s.getAsJsonObject(), m.getAsJsonObject() };
					}
				}
			}
		}
		return null;
	}

	/** A terminal's rights are held by ability ID (the app's CommandUtil maps a command to its ability the same way). */
	static final int[][] ABILITY = { { 1281, 1281 }, { 1283, 1282 }, { 1285, 1283 }, { 1286, 1284 }, { 1290, 1287 },
			{ 1304, 1289 }, { 1303, 1290 }, { 1305, 1291 }, { 1306, 1292 } };

	static String ability(int commandID) {
		for (int[] a : ABILITY) {
			if (a[0] == commandID) {
				return String.valueOf(a[1]);
			}
		}
		return String.valueOf(commandID);
	}

	/**
	 * A command the app sends by both routes (phone-control URL and TCP) with one control serial:
	 * a terminal runs it once per serial, the other route gets the same answer.
	 */
	synchronized String command(int customerID, int vehicleID, int commandID, int serial) {
		String key = customerID + "_" + vehicleID + "_" + commandID + "_" + (short) serial;
		if (!commandAnswers.containsKey(key)) {
			commandAnswers.put(key, command(customerID, vehicleID, commandID));
		}
		return commandAnswers.get(key);
	}

	/**
	 * Runs a remote command on a vehicle's terminal as the terminal would: returns null when done
	 * (the new status is pushed to the owner's sessions), else the refusal text.
	 */
	String command(int customerID, int vehicleID, int commandID) {
		JsonObject body;
		synchronized (this) {
			JsonObject v = vehicleOf(customerID, vehicleID);
			if (v == null) {
				return "车辆不存在";
			}
			JsonObject t = terminalOf(v);
			JsonObject rights = t.getAsJsonObject("commands");
			if (num(rights, ability(commandID)) != 1) {
				return "该车辆不支持此指令";
			}
			JsonObject s = t.getAsJsonObject("status");
			if (!"1".equals(str(s, "12289"))) {
				return "终端不在线";
			}
			String[] tags;
			String value;
			switch (commandID) {
			case 1281:
				tags = new String[] { "12295" };
				value = "1";
				break;
			case 1283:
				tags = new String[] { "12295" };
				value = "2";
				break;
			case 1285:
				tags = new String[] { "12292", "16397" };
				value = "1";
				break;
			case 1286:
				tags = new String[] { "12292" };
				value = "2";
				break;
			case 1290:
				tags = new String[0];
				value = "1";
				break;
			case 1303:
				tags = new String[] { "12347", "12348", "12349", "12350" };
				value = "2";
				break;
			case 1304:
				tags = new String[] { "12347", "12348", "12349", "12350" };
				value = "1";
				break;
			case 1305:
				tags = new String[] { "12351" };
				value = "2";
				break;
			case 1306:
				tags = new String[] { "12351" };
				value = "1";
				break;
			default:
				return "不支持的指令:" + commandID;
			}
			if (tags.length == 0) {
				return null;
			}
			Object[] tlvs = new Object[tags.length * 2];
			for (int i = 0; i < tags.length; i++) {
				if (!"16397".equals(tags[i])) {
					s.addProperty(tags[i], value);
				}
				tlvs[i * 2] = Integer.valueOf(tags[i]);
				tlvs[i * 2 + 1] = value;
			}
			body = Wire.body(vehicleID, 1, tlvs);
		}
		if (pusher != null) {
			pusher.push(customerID, 6, body);
		}
		return null;
	}

	/**
	 * A back-office message for a customer: kept for the message centre and pushed (TLV 28689
	 * carrying NotifacationMessage{mid,cid,vid,m,o,mt,t}) when the customer is logged in over TCP.
	 */
	void notifyCustomer(int customerID, int vehicleID, int mt, String text, JsonElement outline, int extraTag) {
		JsonObject n = new JsonObject();
		synchronized (this) {
			JsonObject m = new JsonObject();
			m.addProperty("msgid", ++nextID);
			m.addProperty("customerID", customerID);
			m.addProperty("vehicleID", vehicleID);
			m.addProperty("msgtype", mt);
			m.addProperty("message", text);
			m.addProperty("time", local(System.currentTimeMillis()));
			m.addProperty("read", false);
			messages.add(m);
			n.addProperty("mid", nextID);
		}
		n.addProperty("cid", customerID);
		n.addProperty("vid", vehicleID);
		n.addProperty("m", text);
		if (outline != null) {
			n.add("o", outline);
		}
		n.addProperty("mt", mt);
		// t: the message centre's list (1 alarm, 2 notify, 3 push), 4 = the service desk's chat
		n.addProperty("t", mt == 21 ? 4 : HttpApi.ALARMS.contains(mt) ? 1 : HttpApi.REMINDS.contains(mt) ? 2 : 3);
		JsonObject body = extraTag == 0 ? Wire.body(vehicleID, 5, 28689, Wire.GSON.toJson(n))
				: Wire.body(vehicleID, 5, 28689, Wire.GSON.toJson(n), extraTag, n.get("mid").getAsString());
		if (pusher != null) {
			pusher.push(customerID, 6, body);
		}
	}

	/** The service desk answers a chat message: stored unread and pushed with mt 21. */
	void answerChat(int customerID, String asked) {
		String text = seed.get("imReply").getAsString().replace("{content}", asked);
		synchronized (this) {
			JsonObject m = new JsonObject();
			m.addProperty("id", ++nextID);
			m.addProperty("customerID", customerID);
			m.addProperty("adddate", local(System.currentTimeMillis()));
			m.addProperty("content", text);
			m.addProperty("img", false);
			m.addProperty("user", false);
			m.addProperty("type", 1);
			m.addProperty("read", false);
			ims.add(m);
		}
		notifyCustomer(customerID, 0, 21, text, null, 16416);
	}

	/**
	 * Fires the start clocks that fell due since the last check: the owner gets an mt 20 message
	 * with the plan; the app asks whether to start now and sends the start itself. Repeating clocks
	 * fire on their weekdays ("1000000" = Monday) at their time of day; the others once.
	 */
	void fireDueClocks(long from, long to) {
		List<JsonObject> due = new ArrayList<JsonObject>();
		synchronized (this) {
			for (JsonObject c : startClocks) {
				if (!c.get("isOpen").getAsBoolean()) {
					continue;
				}
				long at = parseLocal(str(c, "startTime"));
				if (at < 0) {
					continue;
				}
				if (c.get("isRepeat").getAsBoolean()) {
					Calendar when = Calendar.getInstance();
					when.setTimeInMillis(at);
					Calendar day = Calendar.getInstance();
					day.setTimeInMillis(to);
					day.set(Calendar.HOUR_OF_DAY, when.get(Calendar.HOUR_OF_DAY));
					day.set(Calendar.MINUTE, when.get(Calendar.MINUTE));
					day.set(Calendar.SECOND, when.get(Calendar.SECOND));
					day.set(Calendar.MILLISECOND, 0);
					int weekday = (day.get(Calendar.DAY_OF_WEEK) + 5) % 7;
					String rt = str(c, "repeatType");
					at = rt.length() > weekday && rt.charAt(weekday) == '1' ? day.getTimeInMillis() : -1;
				}
				if (at > from && at <= to) {
					due.add(c);
				}
			}
		}
		for (JsonObject c : due) {
			int vid = num(c, "vehicleID");
			JsonObject v = vehicles.get(vid);
			if (v == null) {
				continue;
			}
			int cid = num(v, "customerID");
			// the outline as the app's PlanStartEntity.build reads it: keyξvalue pairs, comma separated
			String temp = str(terminalOf(v).getAsJsonObject("status"), "12308");
			String o = "stξ" + str(c, "startTime").substring(11, 16) + ",pnξ" + str(v, "plateNumber") + ",stlξ"
					+ num(c, "startTimeLength") + ",vIDξ" + vid + ",tempξ" + (temp.isEmpty() ? "0" : temp);
			notifyCustomer(cid, vid, 20, "您的爱车" + str(v, "plateNumber") + "预约启动时间已到", new JsonPrimitive(o), 0);
		}
	}

	/** mt 18: the password was changed, the app logs out. */
	void passwordChanged(int customerID) {
		notifyCustomer(customerID, 0, 18, "您的密码已修改，请重新登录", null, 0);
	}

	static boolean newer(String seedVersion, String appVersion) {
		String[] a = seedVersion.split("\\.");
		String[] b = (appVersion == null ? "0" : appVersion).split("\\.");
		for (int i = 0; i < Math.max(a.length, b.length); i++) {
			int x = i < a.length ? parseInt(a[i]) : 0;
			int y = i < b.length ? parseInt(b[i]) : 0;
			if (x != y) {
				return x > y;
			}
		}
		return false;
	}

	static int parseInt(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}
}
