package com.jalvera.server;

// Server replacement (stand-in for the back office and the phone-control URL): every HTTP path
// the app posts to (gaps/domain-port-util.md §3.3), answered from Store with the envelope the
// app parses: {"result":{"resultCode","resultMessage"}, "entity"|"pageResult"}. The session is
// the JSESSIONID cookie set at login; session paths without one answer resultCode 5.

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class HttpApi implements HttpHandler {

	static final List<String> PUBLIC = Arrays.asList("/basic/customer/login", "/basic/exhibition/login",
			"/provider/testProvide/sendAuthCode", "/provider/testProvide/sendSMSCodeByPhone",
			"/provider/testProvide/sendSMSCodeByVIN", "/provider/testProvide/validateCode",
			"/basic/customer/registerCustomer", "/basic/customer/changePwdByVersion4", "/basic/examinePsw/add",
			"/basic/customer/phoneLogout", "/phone/control");
	static final List<Integer> ALARMS = Arrays.asList(1, 4, 5, 6, 7, 13, 14, 15, 16, 25);
	static final List<Integer> REMINDS = Arrays.asList(3, 17, 18, 20, 23, 24);
	static final List<Integer> RECOMMENDS = Arrays.asList(19);

	final Store s;
	final ScheduledExecutorService timer;

	HttpApi(Store s, ScheduledExecutorService timer) {
		this.s = s;
		this.timer = timer;
	}

	/** One request: path, form fields (query + body), uploaded files, the session's customer. */
	static class Req {
		String path;
		String base;
		Map<String, String> p = new HashMap<String, String>();
		Map<String, byte[]> files = new HashMap<String, byte[]>();
		JsonObject session;
		JsonObject customer;
		String setCookie;

		String get(String k) {
			String v = p.get(k);
			return v == null ? "" : v;
		}

		int num(String k) {
			return Store.parseInt(get(k).replaceAll("\\.0*$", ""));
		}
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		try {
			Req r = new Req();
			r.path = ex.getRequestURI().getPath();
			r.base = "http://" + ex.getRequestHeaders().getFirst("Host");
			parseForm(ex.getRequestURI().getRawQuery(), r.p);
			byte[] body = readAll(ex.getRequestBody());
			String ct = ex.getRequestHeaders().getFirst("Content-Type");
			if (ct != null && ct.startsWith("multipart/form-data")) {
				parseMultipart(body, ct.substring(ct.indexOf("boundary=") + 9).replace("\"", ""), r);
			} else {
				parseForm(new String(body, StandardCharsets.UTF_8), r.p);
			}
			String cookie = ex.getRequestHeaders().getFirst("Cookie");
			if (cookie != null) {
				for (String c : cookie.split(";")) {
					String[] kv = c.trim().split("=", 2);
					if (kv.length == 2 && "JSESSIONID".equals(kv[0])) {
						synchronized (s) {
							r.session = s.sessions.get(kv[1]);
							r.customer = r.session == null ? null : s.customers.get(Store.num(r.session, "customerID"));
						}
					}
				}
			}
			if (page(ex, r)) {
				return;
			}
			String json;
			if (r.customer == null && !PUBLIC.contains(r.path)) {
				json = result(5, "账号未登录，请先登录。").toString();
			} else {
				synchronized (s) {
					json = answer(r).toString();
				}
			}
			System.out.println("HTTP " + r.path + " " + r.p + " -> " + (json.length() > 300 ? json.substring(0, 300) + "..." : json));
			if (r.setCookie != null) {
				ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + r.setCookie + "; Path=/");
			}
			send(ex, 200, "application/json;charset=UTF-8", json.getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	// ---- envelope

	static JsonObject result(int code, String message) {
		JsonObject r = new JsonObject();
		JsonObject res = new JsonObject();
		res.addProperty("resultCode", code);
		res.addProperty("resultMessage", message);
		r.add("result", res);
		return r;
	}

	static JsonObject ok() {
		return result(0, "操作成功");
	}

	static JsonObject fail(String message) {
		return result(1, message);
	}

	static JsonObject entity(JsonElement e) {
		JsonObject r = ok();
		r.add("entity", e);
		return r;
	}

	static JsonObject list(List<JsonObject> l) {
		JsonArray a = new JsonArray();
		for (JsonObject o : l) {
			a.add(o);
		}
		return entity(a);
	}

	static JsonObject page(List<JsonObject> all, int pageIndex, int pageSize) {
		pageIndex = Math.max(1, pageIndex);
		pageSize = pageSize <= 0 ? 20 : pageSize;
		JsonObject pr = new JsonObject();
		pr.addProperty("pageIndex", pageIndex);
		pr.addProperty("pageSize", pageSize);
		pr.addProperty("rowCount", all.size());
		JsonArray a = new JsonArray();
		for (int i = (pageIndex - 1) * pageSize; i < Math.min(all.size(), pageIndex * pageSize); i++) {
			a.add(all.get(i));
		}
		pr.add("entityList", a);
		JsonObject r = ok();
		r.add("pageResult", pr);
		return r;
	}

	// ---- the paths

	JsonObject answer(final Req r) throws Exception {
		JsonObject c = r.customer;
		int cid = c == null ? 0 : Store.num(c, "customerID");
		switch (r.path) {
		case "/basic/customer/login":
		case "/basic/exhibition/login": {
			String user = s.decode(r.get("userName"));
			JsonObject who = s.login(user, s.decode(r.get("passWord")));
			if (who == null) {
				return fail("用户名或密码错误");
			}
			JsonObject lr = new JsonObject();
			if (r.path.startsWith("/basic/exhibition")) {
				JsonObject qr = s.seed.getAsJsonObject("exhibitionQRCodes");
				if (!qr.has(r.get("qrCodeID"))) {
					return fail("二维码无效");
				}
				lr.addProperty("exhibitionExperienceTime", qr.get(r.get("qrCodeID")).getAsInt());
			}
			String sid = UUID.randomUUID().toString().replace("-", "");
			JsonObject session = new JsonObject();
			session.addProperty("customerID", who.get("customerID").getAsInt());
			session.addProperty("phoneID", r.get("phoneID"));
			s.sessions.put(sid, session);
			r.setCookie = sid;
			lr.addProperty("customerID", who.get("customerID").getAsInt());
			JsonObject up = s.seed.getAsJsonObject("update");
			if (Store.newer(Store.str(up, "version"), r.get("version"))) {
				lr.addProperty("updateURL", r.base + "/download/" + Store.str(up, "file"));
				lr.addProperty("updateVersion", Store.str(up, "version"));
				lr.addProperty("needUpdate", up.get("forced").getAsBoolean());
			}
			return entity(lr);
		}
		case "/basic/customer/phoneLogout": {
			if (r.session != null) {
				s.sessions.values().remove(r.session);
			}
			return ok();
		}
		case "/provider/testProvide/sendAuthCode": {
			String phone = r.get("phone");
			if (!phone.matches("1\\d{10}")) {
				return fail("手机号码格式不正确");
			}
			JsonObject owner = s.customerByName(phone);
			if (("1".equals(r.get("fromRegist")) || "updatephone".equals(r.get("type"))) && owner != null) {
				return fail("该手机号已注册");
			}
			s.sendCode(phone);
			return entity(new JsonObject());
		}
		case "/provider/testProvide/sendSMSCodeByPhone":
		case "/provider/testProvide/sendSMSCodeByVIN": {
			JsonObject owner = s.customerByName(r.get("phone"));
			if (owner == null || !str(owner, "customerPhone").equals(r.get("phone"))) {
				return fail("该手机号未注册");
			}
			if (r.path.endsWith("VIN") && !hasVin(Store.num(owner, "customerID"), r.get("vin"))) {
				return fail("车架号与手机号不匹配");
			}
			s.sendCode(r.get("phone"));
			return entity(new JsonObject());
		}
		case "/provider/testProvide/validateCode":
			return s.checkCode(r.get("phone"), r.get("authCode")) ? ok() : fail("验证码错误");
		case "/basic/customer/registerCustomer": {
			String phone = r.get("customerPhone");
			if (!s.checkCode(phone, r.get("authcode"))) {
				return fail("验证码错误");
			}
			if (s.customerByName(r.get("customerUserName")) != null || s.customerByName(phone) != null) {
				return fail("该手机号已注册");
			}
			if (r.get("customerPassword").length() < 6) {
				return fail("密码至少6位");
			}
			JsonObject n = new JsonObject();
			int id = s.newID();
			n.addProperty("customerID", id);
			n.addProperty("customerUserName", r.get("customerUserName"));
			n.addProperty("password", r.get("customerPassword"));
			n.addProperty("customerPhone", phone);
			n.addProperty("name", "");
			n.addProperty("depID", s.seed.getAsJsonArray("shops").get(0).getAsJsonObject().get("depID").getAsInt());
			s.customers.put(id, n);
			s.authCodes.remove(phone);
			return ok();
		}
		case "/basic/customer/changePwdByVersion4": {
			JsonObject owner = s.customerByName(r.get("phone"));
			if (owner == null || !s.checkCode(r.get("phone"), r.get("authCode"))) {
				return fail(owner == null ? "该手机号未注册" : "验证码错误");
			}
			if (!r.get("vin").isEmpty() && !hasVin(Store.num(owner, "customerID"), r.get("vin"))) {
				return fail("车架号与手机号不匹配");
			}
			owner.addProperty("password", r.get("password"));
			s.authCodes.remove(r.get("phone"));
			passwordChangedLater(Store.num(owner, "customerID"));
			return ok();
		}
		case "/basic/examinePsw/add": {
			if (!s.checkCode(r.get("phone"), r.get("authCode"))) {
				return fail("验证码错误");
			}
			if (!r.files.containsKey("authFile")) {
				return fail("请上传证件照片");
			}
			JsonObject a = new JsonObject();
			for (String k : new String[] { "phone", "name", "vin", "idNumber" }) {
				a.addProperty(k, r.get(k));
			}
			a.addProperty("fileSize", r.files.get("authFile").length);
			a.addProperty("time", Store.local(System.currentTimeMillis()));
			s.audits.add(a);
			System.out.println("Audit material received: " + a);
			return result(0, "资料已提交，请等待审核");
		}
		case "/basic/customer/get":
			return entity(customerJson(r, c));
		case "/basic/customer/getModifyPermission": {
			String user = s.decode(r.get("input1"));
			if (user == null || s.customerByName(user) != c) {
				return fail("用户校验失败");
			}
			List<JsonObject> l = new ArrayList<JsonObject>();
			boolean visitor = c.has("visitor") && c.get("visitor").getAsBoolean();
			l.add(pem("u_namepassword", !visitor));
			l.add(pem("u_phone", !visitor));
			return list(l);
		}
		case "/basic/customer/updateByPhone": {
			if (r.num("entityID") != cid) {
				return fail("客户不存在");
			}
			if (!str(c, "password").equals(s.decode(r.get("customerPassword")))) {
				return fail("密码校验失败");
			}
			String phone = r.get("customerPhone");
			if (!phone.equals(str(c, "customerPhone"))) {
				if (s.customerByName(phone) != null) {
					return fail("该手机号已注册");
				}
				if (!s.checkCode(phone, r.get("authCode"))) {
					return fail("验证码错误");
				}
				s.authCodes.remove(phone);
			}
			String user = r.get("customerUserName");
			if (!user.equals(str(c, "customerUserName")) && s.customerByName(user) != null) {
				return fail("用户名已存在");
			}
			for (String k : new String[] { "name", "customerIDNumber", "customerEmail", "customerAddress" }) {
				c.addProperty(k, r.get(k));
			}
			c.addProperty("customerSex", r.num("customerSex"));
			c.addProperty("customerBirthday", r.get("customerBirthdayStr"));
			c.addProperty("customerPhone", phone);
			c.addProperty("customerUserName", user);
			return ok();
		}
		case "/basic/customer/changePassword": {
			if (!str(c, "password").equals(r.get("customerPassword"))) {
				return fail("原密码错误");
			}
			if (r.get("customerConfirmPassword").length() < 6) {
				return fail("密码至少6位");
			}
			c.addProperty("password", r.get("customerConfirmPassword"));
			passwordChangedLater(cid);
			return ok();
		}
		case "/basic/customer/binding":
			c.addProperty("boundPhoneID", r.get("conditionCode"));
			return ok();
		case "/basic/customer/unbind":
			c.remove("boundPhoneID");
			return ok();
		case "/basic/customer/realNameAuthentication": {
			if (r.get("name").isEmpty() || !r.get("customerIDNumber").matches("\\d{17}[\\dXx]")) {
				return fail("姓名或身份证号不正确");
			}
			c.addProperty("name", r.get("name"));
			c.addProperty("customerIDNumber", r.get("customerIDNumber"));
			c.addProperty("realNameAuthentication", 1);
			return ok();
		}
		case "/basic/terminal/validateIMEI": {
			JsonObject t = s.terminals.get(r.get("imei"));
			if (t == null) {
				return fail("终端IMEI不存在");
			}
			if (s.vehicleByImei(r.get("imei")) != null) {
				return fail("该终端已被绑定");
			}
			JsonObject[] m = s.model(Store.num(t, "vehicleModelID"));
			JsonObject e = new JsonObject();
			if (m != null) {
				e.addProperty("bid", Store.num(m[0], "entityID"));
				e.addProperty("bname", str(m[0], "name"));
				e.addProperty("sid", Store.num(m[1], "seriesID"));
				e.addProperty("sname", str(m[1], "name"));
				e.addProperty("vmid", Store.num(m[2], "vehicleModelID"));
				e.addProperty("vmname", str(m[2], "vehicleName"));
			}
			return entity(e);
		}
		case "/basic/customer/bindTerminal": {
			String imei = r.get("imei");
			if (!s.terminals.containsKey(imei)) {
				return fail("终端IMEI不存在，无法绑定");
			}
			if (s.vehicleByImei(imei) != null) {
				return fail("该终端已被绑定");
			}
			if (s.model(r.num("vehicleModelID")) == null) {
				return fail("车型不存在");
			}
			JsonObject v = new JsonObject();
			int vid = s.newID();
			v.addProperty("vehicleID", vid);
			v.addProperty("customerID", cid);
			v.addProperty("imei", imei);
			v.addProperty("vehicleModelID", r.num("vehicleModelID"));
			v.addProperty("plateNumber", "");
			s.vehicles.put(vid, v);
			return ok();
		}
		case "/basic/car/changeDevice": {
			JsonObject v = s.vehicleOf(cid, r.num("vehicleID"));
			if (v == null) {
				return fail("车辆不存在");
			}
			if (!s.terminals.containsKey(r.get("imei"))) {
				return fail("终端IMEI不存在，无法更换");
			}
			if (s.vehicleByImei(r.get("imei")) != null) {
				return fail("该终端已被绑定");
			}
			v.addProperty("imei", r.get("imei"));
			return ok();
		}
		case "/basic/car/infos": {
			if (r.p.containsKey("vehicleID")) {
				JsonObject v = s.vehicleOf(cid, r.num("vehicleID"));
				return v == null ? fail("车辆不存在") : entity(vehicleJson(v));
			}
			List<JsonObject> l = new ArrayList<JsonObject>();
			for (JsonObject v : s.vehiclesOf(cid)) {
				l.add(vehicleJson(v));
			}
			return list(l);
		}
		case "/basic/car/updateByPhone": {
			JsonObject v = s.vehicleOf(cid, r.num("vehicleID"));
			if (v == null) {
				return fail("车辆不存在");
			}
			v.addProperty("plateNumber", r.get("plateNumber"));
			for (String k : new String[] { "color", "vin" }) {
				v.addProperty(k, r.get(k));
			}
			v.addProperty("saleDateStr", r.get("saleDate"));
			return ok();
		}
		case "/basic/car/status_OTU": {
			JsonObject v = s.vehicleOf(cid, r.num("vehicleID"));
			return v == null ? fail("车辆不存在") : entity(statusJson(s.terminalOf(v).getAsJsonObject("status")));
		}
		case "/basic/car/dtcInfo": {
			JsonObject v = s.vehicleOf(cid, r.num("vehicleID"));
			if (v == null) {
				return fail("车辆不存在");
			}
			return page(objects(s.terminalOf(v).getAsJsonArray("dtc")), 1, 100);
		}
		case "/basic/car/queryVehicleLatestAlarm": {
			JsonObject e = new JsonObject();
			int alarmID = 0;
			for (JsonObject m : s.messages) {
				if (Store.num(m, "customerID") == cid && Store.num(m, "vehicleID") == r.num("vehicleID")
						&& ALARMS.contains(Store.num(m, "msgtype")) && !m.get("read").getAsBoolean()) {
					alarmID = Math.max(alarmID, Store.num(m, "msgid"));
				}
			}
			e.addProperty("alarmID", alarmID);
			return entity(e);
		}
		case "/basic/car/hideTrip": {
			for (JsonObject v : s.vehiclesOf(cid)) {
				if (!r.p.containsKey("vehicleID") || Store.num(v, "vehicleID") == r.num("vehicleID")) {
					v.addProperty("tripHidden", r.num("isHidden"));
				}
			}
			return ok();
		}
		case "/basic/car/updateSyncObd":
		case "/basic/car/updateMeliage4Mainten":
		case "/basic/car/updateNextMeliage4Mainten":
		case "/basic/car/updateBtInfo":
		case "/basic/car/finishBtSync":
		case "/basic/attachDevice/getDeviceInfo":
			return vehicleUpdate(r, s.vehicleOf(cid, r.num("vehicleID")));
		case "/basic/customer/querySmsCommandTemp": {
			List<JsonObject> l = new ArrayList<JsonObject>();
			for (JsonObject v : s.vehiclesOf(cid)) {
				if (r.num("vehicleID") == 0 || r.num("vehicleID") == Store.num(v, "vehicleID")) {
					JsonObject t = s.terminalOf(v);
					JsonObject ct = new JsonObject();
					ct.addProperty("vehicleID", Store.num(v, "vehicleID"));
					JsonArray cmds = new JsonArray();
					for (Map.Entry<String, JsonElement> e : s.seed.getAsJsonObject("smsTemplates").entrySet()) {
						JsonObject sc = new JsonObject();
						sc.addProperty("tag", Integer.parseInt(e.getKey()));
						sc.addProperty("value", e.getValue().getAsString().replace("{serialNumber}", str(t, "serialNumber")));
						cmds.add(sc);
					}
					ct.add("smsCommandVos", cmds);
					l.add(ct);
				}
			}
			return list(l);
		}
		case "/basic/brand/query": {
			List<JsonObject> l = new ArrayList<JsonObject>();
			for (JsonElement b : s.seed.getAsJsonArray("brands")) {
				JsonObject o = new JsonObject();
				o.addProperty("entityID", Store.num(b.getAsJsonObject(), "entityID"));
				o.addProperty("name", str(b.getAsJsonObject(), "name"));
				l.add(o);
			}
			return page(l, r.num("pageIndex"), r.num("pageSize"));
		}
		case "/basic/vehicleModel/getSeriesModelTreeList": {
			for (JsonElement b : s.seed.getAsJsonArray("brands")) {
				if (Store.num(b.getAsJsonObject(), "entityID") == r.num("brandID")) {
					return list(objects(b.getAsJsonObject().getAsJsonArray("series")));
				}
			}
			return list(new ArrayList<JsonObject>());
		}
		case "/basic/startClock/query": {
			List<JsonObject> l = new ArrayList<JsonObject>();
			for (JsonObject sc : s.startClocks) {
				JsonObject v = s.vehicleOf(cid, Store.num(sc, "vehicleID"));
				if (v != null && (r.num("vehicleID") == 0 || r.num("vehicleID") == Store.num(sc, "vehicleID"))) {
					l.add(sc);
				}
			}
			return page(l, r.num("pageIndex"), r.num("pageSize"));
		}
		case "/basic/startClock/add":
		case "/basic/startClock/update": {
			if (s.vehicleOf(cid, r.num("vehicleID")) == null) {
				return fail("车辆不存在");
			}
			if (Store.parseLocal(r.get("startTime")) < 0) {
				return fail("启动时间格式不正确");
			}
			JsonObject sc = r.path.endsWith("add") ? new JsonObject() : clock(cid, r.num("startClockID"));
			if (sc == null) {
				return fail("预约不存在");
			}
			if (r.path.endsWith("add")) {
				sc.addProperty("startClockID", s.newID());
				s.startClocks.add(sc);
			}
			sc.addProperty("vehicleID", r.num("vehicleID"));
			sc.addProperty("type", r.num("type"));
			sc.addProperty("startTime", r.get("startTime"));
			sc.addProperty("isRepeat", "1".equals(r.get("isRepeat")));
			sc.addProperty("startTimeLength", r.num("startTimeLength"));
			// a clock set to run once is sent without a repeat type
			sc.addProperty("repeatType", r.p.get("repeatType"));
			sc.addProperty("isOpen", "1".equals(r.get("isOpen")));
			return ok();
		}
		case "/basic/startClock/delete": {
			JsonObject sc = clock(cid, r.num("startClockID"));
			if (sc == null) {
				return fail("预约不存在");
			}
			s.startClocks.remove(sc);
			return ok();
		}
		case "/gateway/trip/query": {
			JsonObject v = s.vehicleOf(cid, r.num("vehicleID"));
			if (v == null) {
				return fail("车辆不存在");
			}
			List<JsonObject> l = new ArrayList<JsonObject>();
			if (Store.num(v, "tripHidden") != 1) {
				long from = Store.parseUtc(r.get("startTime"));
				long to = Store.parseUtc(r.get("endTime"));
				for (JsonObject t : objects(s.terminalOf(v).getAsJsonArray("trips"))) {
					long st = Store.parseUtc(str(t, "startTime"));
					if (!t.has("deleted") && st >= from && st < to) {
						JsonObject o = t.deepCopy();
						o.remove("points");
						l.add(o);
					}
				}
			}
			return page(l, 1, Math.max(1, l.size()));
		}
		case "/gateway/trip/gpsPoints": {
			JsonObject t = trip(cid, r.get("tripID"));
			if (t == null) {
				return fail("行程不存在");
			}
			return page(objects(t.getAsJsonArray("points")), r.num("pageIndex"), r.num("pageSize"));
		}
		case "/gateway/trip/updateEffective": {
			JsonObject t = trip(cid, r.get("tripID"));
			if (t == null) {
				return fail("行程不存在");
			}
			t.addProperty("deleted", true);
			return ok();
		}
		case "/workorder/maintenReservation/queryDep": {
			JsonObject e = new JsonObject();
			JsonArray shops = s.seed.getAsJsonArray("shops");
			for (JsonElement d : shops) {
				if (Store.num(d.getAsJsonObject(), "depID") == Store.num(c, "depID")) {
					e.add("dep", d);
				}
			}
			e.add("depVOs", shops);
			return entity(e);
		}
		case "/workorder/maintenReservation/queryReserve": {
			JsonObject v = s.vehicleOf(cid, r.num("vehicleID"));
			if (v == null) {
				return fail("车辆不存在");
			}
			JsonObject e = new JsonObject();
			JsonObject last = null;
			for (JsonObject m : s.reservations) {
				if (Store.num(m, "vehicleID") == Store.num(v, "vehicleID")) {
					last = m;
				}
			}
			int status = last == null ? 0 : Store.num(last, "status");
			if (status == 1 && Store.parseLocal(str(last, "endTime")) < System.currentTimeMillis()) {
				status = -1;
			}
			e.addProperty("maintenReservationID", last == null ? 0 : Store.num(last, "maintenReservationID"));
			e.addProperty("status", status);
			e.addProperty("currentMileage", Store.parseInt(str(s.terminalOf(v).getAsJsonObject("status"), "12299").replaceAll("\\..*", "")));
			e.addProperty("nextMileage", Store.num(v, "nextMaintenMileage"));
			JsonArray items = s.seed.getAsJsonArray("commonMaintenItems");
			JsonArray top = new JsonArray();
			JsonArray bottom = new JsonArray();
			for (int i = 0; i < items.size(); i++) {
				(i < (items.size() + 1) / 2 ? top : bottom).add(items.get(i));
			}
			e.add("commonMaintenItemsTop", top);
			e.add("commonMaintenItemsBottom", bottom);
			// the parts of the vehicle's newest record that are not ignored (records are kept newest first)
			JsonArray un = new JsonArray();
			for (JsonObject m : s.maintenHis) {
				if (Store.num(m, "vehicleID") == Store.num(v, "vehicleID")) {
					for (JsonElement i : m.getAsJsonArray("uncommonMaintenItems")) {
						if (!i.getAsJsonObject().get("isIgnore").getAsBoolean()) {
							un.add(i);
						}
					}
					break;
				}
			}
			e.add("uncommonMaintenItems", un);
			return entity(e);
		}
		case "/workorder/maintenReservation/reserve": {
			if (s.vehicleOf(cid, r.num("vehicleID")) == null) {
				return fail("车辆不存在");
			}
			if (shop(r.num("depID")) == null) {
				return fail("维修站不存在");
			}
			JsonObject m = new JsonObject();
			m.addProperty("maintenReservationID", s.newID());
			m.addProperty("vehicleID", r.num("vehicleID"));
			m.addProperty("depID", r.num("depID"));
			m.addProperty("depName", str(shop(r.num("depID")), "name"));
			m.addProperty("type", r.num("type"));
			m.addProperty("startTime", r.get("startTime"));
			m.addProperty("endTime", r.get("endTime"));
			m.addProperty("status", 1);
			s.reservations.add(m);
			return ok();
		}
		case "/workorder/mainten/cancel": {
			for (JsonObject m : s.reservations) {
				if (Store.num(m, "vehicleID") == r.num("vehicleID") && Store.num(m, "status") == 1
						&& s.vehicleOf(cid, r.num("vehicleID")) != null) {
					m.addProperty("status", -2);
				}
			}
			return ok();
		}
		case "/workorder/mainten/save":
		case "/workorder/mainten/update": {
			JsonObject v = s.vehicleOf(cid, r.num("vehicleID"));
			if (v == null) {
				return fail("车辆不存在");
			}
			JsonObject h = null;
			if (r.path.endsWith("update")) {
				for (JsonObject m : s.maintenHis) {
					if (Store.num(m, "maintenReservationID") == r.num("maintenReservationID")) {
						h = m;
					}
				}
				if (h == null) {
					return fail("保养记录不存在");
				}
			} else {
				h = new JsonObject();
				h.addProperty("maintenID", s.newID());
				// the app keys a record on this for update: one without a reservation gets its own id
				h.addProperty("maintenReservationID", r.num("maintenReservationID") == 0 ? Store.num(h, "maintenID")
						: r.num("maintenReservationID"));
				s.maintenHis.add(0, h);
				for (JsonObject m : s.reservations) {
					if (Store.num(m, "maintenReservationID") == r.num("maintenReservationID")) {
						m.addProperty("status", 0);
					}
				}
			}
			h.addProperty("vehicleID", r.num("vehicleID"));
			h.addProperty("depID", r.num("depID"));
			h.addProperty("depName", r.get("depName"));
			h.addProperty("startTimeStr", r.get("startTime"));
			h.addProperty("currentMileage", Float.parseFloat(r.get("currentMileage").isEmpty() ? "0" : r.get("currentMileage")));
			h.addProperty("fee", Float.parseFloat(r.get("fee").isEmpty() ? "0" : r.get("fee")));
			h.addProperty("isIgnore", "1".equals(r.get("isIgnore")));
			h.addProperty("type", r.num("type"));
			JsonArray def = new JsonArray();
			for (String d : r.get("defineMaintenItems").split(",")) {
				if (!d.trim().isEmpty()) {
					def.add(d.trim());
				}
			}
			h.add("defineMaintenItems", def);
			h.add("commonMaintenItems", s.seed.getAsJsonArray("commonMaintenItems"));
			JsonArray un = new JsonArray();
			for (String u : r.get("uncommonMaintenItems").split(",")) {
				String[] f = u.split("_");
				if (f.length == 3) {
					JsonObject i = new JsonObject();
					i.addProperty("name", f[0]);
					// the app sends each part's remaining km: due at the record's mileage plus that
					i.addProperty("lastMileage", h.get("currentMileage").getAsFloat());
					i.addProperty("nextMileage", h.get("currentMileage").getAsFloat() + Float.parseFloat(f[1]));
					i.addProperty("isIgnore", "0".equals(f[2]));
					un.add(i);
				}
			}
			h.add("uncommonMaintenItems", un);
			v.addProperty("preMaintenMileage", (int) h.get("currentMileage").getAsFloat());
			return ok();
		}
		case "/workorder/maintenHis/queryHis": {
			List<JsonObject> l = new ArrayList<JsonObject>();
			for (JsonObject m : s.maintenHis) {
				if (Store.num(m, "vehicleID") == r.num("vehicleID") && s.vehicleOf(cid, r.num("vehicleID")) != null) {
					l.add(m);
				}
			}
			return page(l, r.num("pageIndex"), 20);
		}
		case "/workorder/maintenHis/deleteByCustomer": {
			// the app sends the record's maintenID under this name (HistoryFragment)
			int id = r.num("maintenReservationID");
			for (JsonObject m : new ArrayList<JsonObject>(s.maintenHis)) {
				if ((Store.num(m, "maintenID") == id || Store.num(m, "maintenReservationID") == id) && id != 0
						&& s.vehicleOf(cid, Store.num(m, "vehicleID")) != null) {
					s.maintenHis.remove(m);
					return ok();
				}
			}
			return fail("保养记录不存在");
		}
		case "/msg/msgList/getListByType": {
			List<Integer> types = r.num("type") == 1 ? ALARMS : r.num("type") == 2 ? REMINDS : RECOMMENDS;
			List<JsonObject> l = new ArrayList<JsonObject>();
			for (JsonObject m : s.messages) {
				if (Store.num(m, "customerID") == cid && types.contains(Store.num(m, "msgtype"))) {
					l.add(0, m);
				}
			}
			JsonObject pg = page(l, r.num("pageIndex"), r.num("pageSize"));
			for (JsonElement m : pg.getAsJsonObject("pageResult").getAsJsonArray("entityList")) {
				m.getAsJsonObject().addProperty("read", true);
			}
			return pg;
		}
		case "/msg/msgList/queryCount": {
			Map<Integer, Integer> counts = new HashMap<Integer, Integer>();
			for (JsonObject m : s.messages) {
				if (Store.num(m, "customerID") == cid && !m.get("read").getAsBoolean()) {
					Integer n = counts.get(Store.num(m, "msgtype"));
					counts.put(Store.num(m, "msgtype"), n == null ? 1 : n + 1);
				}
			}
			List<JsonObject> l = new ArrayList<JsonObject>();
			for (Map.Entry<Integer, Integer> e : counts.entrySet()) {
				JsonObject o = new JsonObject();
				o.addProperty("msgType", e.getKey());
				o.addProperty("msgCount", e.getValue());
				l.add(o);
			}
			return list(l);
		}
		case "/im/im/sendMsg_client": {
			final JsonObject m = new JsonObject();
			int id = s.newID();
			m.addProperty("id", id);
			m.addProperty("customerID", cid);
			m.addProperty("adddate", Store.local(System.currentTimeMillis()));
			m.addProperty("user", true);
			m.addProperty("type", 1);
			m.addProperty("read", true);
			if (r.files.containsKey("img")) {
				s.imImages.put(id, r.files.get("img"));
				m.addProperty("content", r.base + "/im/img/" + id + ".jpg");
				m.addProperty("img", true);
			} else if (!r.get("content").isEmpty()) {
				m.addProperty("content", r.get("content"));
				m.addProperty("img", false);
			} else {
				return fail("消息内容为空");
			}
			s.ims.add(m);
			final int who = cid;
			timer.schedule(new Runnable() {
				@Override
				public void run() {
					s.answerChat(who, m.get("img").getAsBoolean() ? "[图片]" : Store.str(m, "content"));
				}
			}, 1, TimeUnit.SECONDS);
			return entity(m);
		}
		case "/im/im/getMsg": {
			long at = Store.parseLocal(r.get("adddate"));
			boolean newer = r.num("direction") == 0;
			List<JsonObject> l = new ArrayList<JsonObject>();
			for (JsonObject m : s.ims) {
				long t = Store.parseLocal(str(m, "adddate"));
				if (Store.num(m, "customerID") == cid && (newer ? t > at : t < at)) {
					l.add(m);
				}
			}
			if (!newer && l.size() > 20) {
				l = new ArrayList<JsonObject>(l.subList(l.size() - 20, l.size()));
			}
			for (JsonObject m : l) {
				m.addProperty("read", true);
			}
			return list(l);
		}
		case "/im/im/hasUnReadMsg": {
			int n = 0;
			for (JsonObject m : s.ims) {
				if (Store.num(m, "customerID") == cid && !m.get("read").getAsBoolean()) {
					n++;
				}
			}
			return result(0, String.valueOf(n));
		}
		case "/basic/customer/signDaily": {
			String today = Store.local(System.currentTimeMillis()).substring(0, 10);
			String yesterday = Store.local(System.currentTimeMillis() - 86400000L).substring(0, 10);
			if (today.equals(str(c, "lastSignDay"))) {
				return fail("今日已签到");
			}
			int days = yesterday.equals(str(c, "lastSignDay")) ? Store.num(c, "continuousSignDay") + 1 : 1;
			int gain = s.seed.get("signPoint").getAsInt();
			c.addProperty("lastSignDay", today);
			c.addProperty("continuousSignDay", days);
			c.addProperty("point", Store.num(c, "point") + gain);
			JsonObject pr = new JsonObject();
			pr.addProperty("customerID", cid);
			pr.addProperty("createTime", Store.local(System.currentTimeMillis()));
			pr.addProperty("updateType", 1);
			pr.addProperty("pointUpdate", gain);
			pr.addProperty("typeStr", "每日签到");
			pr.addProperty("remark", "连续签到" + days + "天");
			s.points.add(0, pr);
			JsonObject e = new JsonObject();
			e.addProperty("point", Store.num(c, "point"));
			e.addProperty("continuouslySignDay", days);
			return entity(e);
		}
		case "/basic/pointRecord/queryPointRecord": {
			List<JsonObject> l = new ArrayList<JsonObject>();
			for (JsonObject pr : s.points) {
				if (Store.num(pr, "customerID") == cid) {
					l.add(pr);
				}
			}
			return page(l, r.num("pageIndex"), r.num("pageSize"));
		}
		case "/phone/control": {
			String[] in1 = String.valueOf(s.decode(r.get("input1"))).split("_", 3);
			JsonObject who = in1.length == 3 ? s.login(in1[2], s.decode(r.get("input2"))) : null;
			if (who == null) {
				return fail("用户名或密码错误");
			}
			String phoneID = s.decode(r.get("input3"));
			if (who.has("boundPhoneID") && !str(who, "boundPhoneID").equals(phoneID)) {
				return fail("账号已被其他手机绑定");
			}
			String serial = s.decode(r.get("input4"));
			System.out.println("control serial " + serial + ": vehicle " + in1[0] + " command " + in1[1]);
			String refused = s.command(Store.num(who, "customerID"), Store.parseInt(in1[0]), Store.parseInt(in1[1]),
					Store.parseInt(serial));
			return refused == null ? result(0, "指令执行成功") : fail(refused);
		}
		default:
			return result(404, "未知的请求:" + r.path);
		}
	}

	// ---- pages and files opened by URL (GET)

	boolean page(HttpExchange ex, Req r) throws IOException {
		String p = r.path;
		if (p.startsWith("/im/img/")) {
			byte[] img = s.imImages.get(Store.parseInt(p.substring(8).replace(".jpg", "")));
			send(ex, img == null ? 404 : 200, "image/jpeg", img == null ? new byte[0] : img);
			return true;
		}
		if (p.startsWith("/head/")) {
			JsonObject c = s.customers.get(Store.parseInt(p.substring(6).replace(".png", "")));
			send(ex, c == null ? 404 : 200, "image/png", c == null ? new byte[0] : Pages.headImage(c));
			return true;
		}
		if (p.startsWith("/download/")) {
			JsonObject up = s.seed.getAsJsonObject("update");
			boolean known = p.substring(10).equals(Store.str(up, "file"));
			send(ex, known ? 200 : 404, "application/vnd.android.package-archive", known ? Pages.updatePackage(up) : new byte[0]);
			return true;
		}
		if (p.equals(Pages.VEHICLE_PAGE) || p.equals(Pages.EXTEND_PAGE)) {
			String html;
			synchronized (s) {
				html = p.equals(Pages.VEHICLE_PAGE) ? Pages.vehicle(s, r.num("vehicleID"))
						: Pages.extend(s, r.num("customerID"));
			}
			send(ex, 200, "text/html;charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
			return true;
		}
		return false;
	}

	// ---- helpers

	JsonObject customerJson(Req r, JsonObject c) {
		JsonObject o = c.deepCopy();
		o.remove("password");
		o.remove("boundPhoneID");
		o.remove("lastSignDay");
		String bound = Store.str(c, "boundPhoneID");
		o.addProperty("bindingStatus", bound.isEmpty() ? 0 : bound.equals(Store.str(r.session, "phoneID")) ? 1 : 2);
		o.addProperty("hasTodaySign", Store.local(System.currentTimeMillis()).substring(0, 10).equals(str(c, "lastSignDay")));
		o.addProperty("headImg", r.base + "/head/" + Store.num(c, "customerID") + ".png");
		JsonObject dep = shop(Store.num(c, "depID"));
		o.addProperty("depName", dep == null ? "" : str(dep, "name"));
		return o;
	}

	JsonObject vehicleJson(JsonObject v) {
		JsonObject o = v.deepCopy();
		JsonObject t = s.terminalOf(v);
		for (String k : new String[] { "barcode", "serialNumber", "msisdn", "hardware", "terminalID", "bluetooth", "balance", "gotBalance" }) {
			if (t.has(k)) {
				o.add(k, t.get(k));
			}
		}
		JsonObject cmds = new JsonObject();
		for (Map.Entry<String, JsonElement> e : t.getAsJsonObject("commands").entrySet()) {
			JsonObject ci = new JsonObject();
			ci.addProperty("commandID", Integer.parseInt(e.getKey()));
			ci.addProperty("right", e.getValue().getAsInt());
			cmds.add(e.getKey(), ci);
		}
		o.add("commands", cmds);
		o.addProperty("hasControlModule", true);
		o.addProperty("hasOBDModule", t.has("obd") && t.get("obd").getAsBoolean());
		JsonObject[] m = s.model(Store.num(v, "vehicleModelID"));
		if (m != null) {
			o.addProperty("brandID", Store.num(m[0], "entityID"));
			o.addProperty("brandName", str(m[0], "name"));
			o.addProperty("vehicleModelName", str(m[2], "vehicleName"));
		}
		JsonObject c = s.customers.get(Store.num(v, "customerID"));
		o.addProperty("customerName", str(c, "name"));
		o.addProperty("customerPhone", str(c, "customerPhone"));
		return o;
	}

	/** VehicleStatus from the terminal's last status TLVs (tags as VehicleHTTPModule maps them back). */
	static JsonObject statusJson(JsonObject st) {
		String[][] map = { { "isOnline", "12289" }, { "engineStatus", "12292" }, { "doorLock", "12295" },
				{ "tempStatus", "12307" }, { "electricityStatus", "12297" }, { "doorLF", "12342" },
				{ "doorLB", "12343" }, { "doorRF", "12344" }, { "doorRB", "12345" }, { "trunkDoor", "12346" },
				{ "windowLF", "12347" }, { "windowLB", "12348" }, { "windowRF", "12349" }, { "windowRB", "12350" },
				{ "windowSky", "12351" }, { "ACC", "12294" }, { "signalStrength", "12310" } };
		JsonObject o = new JsonObject();
		for (String[] kv : map) {
			o.addProperty(kv[0], Store.parseInt(str(st, kv[1])));
		}
		o.addProperty("temp", Double.parseDouble(str(st, "12308").isEmpty() ? "0" : str(st, "12308")));
		o.addProperty("mileAge", Double.parseDouble(str(st, "12299").isEmpty() ? "0" : str(st, "12299")));
		o.addProperty("gpsTime", str(st, "12302"));
		o.addProperty("lat", Double.parseDouble(str(st, "12303")));
		o.addProperty("lng", Double.parseDouble(str(st, "12304")));
		return o;
	}

	JsonObject vehicleUpdate(Req r, JsonObject v) {
		if (v == null) {
			return fail("车辆不存在");
		}
		JsonObject t = s.terminalOf(v);
		switch (r.path) {
		case "/basic/car/updateSyncObd":
			// kept as the app caches it (BasicDBModule): 1 when posted 1, else 2 (the switch shows off)
			v.addProperty("openObd", r.num("openObd") == 1 ? 1 : 2);
			break;
		case "/basic/car/updateMeliage4Mainten":
			t.getAsJsonObject("status").addProperty("12299", String.valueOf(r.num("mileAge")));
			break;
		case "/basic/car/updateNextMeliage4Mainten":
			v.addProperty("nextMaintenMileage", r.num("nextMaintenMileage"));
			break;
		case "/basic/car/updateBtInfo": {
			JsonObject bt = t.getAsJsonObject("bluetooth");
			bt.addProperty("mac", r.get("macAddress"));
			bt.addProperty("moduleName", r.get("moduleName"));
			bt.addProperty("softVersion", r.get("softVersion"));
			bt.addProperty("hardVersion", r.get("hardVersion"));
			bt.addProperty("hasBluetooth", true);
			break;
		}
		case "/basic/car/finishBtSync":
			if (!r.get("bluetoothID").equals(str(t.getAsJsonObject("bluetooth"), "bluetoothID"))) {
				return fail("蓝牙信息不匹配");
			}
			t.getAsJsonObject("bluetooth").addProperty("synced", true);
			break;
		default:
			if (!v.has("attachDevices")) {
				v.add("attachDevices", new JsonObject());
			}
			v.getAsJsonObject("attachDevices").addProperty(r.get("locID"), r.get("deviceInfo"));
		}
		return ok();
	}

	boolean hasVin(int customerID, String vin) {
		for (JsonObject v : s.vehiclesOf(customerID)) {
			if (!vin.isEmpty() && vin.equalsIgnoreCase(str(v, "vin"))) {
				return true;
			}
		}
		return false;
	}

	JsonObject clock(int cid, int id) {
		for (JsonObject sc : s.startClocks) {
			if (Store.num(sc, "startClockID") == id && s.vehicleOf(cid, Store.num(sc, "vehicleID")) != null) {
				return sc;
			}
		}
		return null;
	}

	JsonObject trip(int cid, String tripID) {
		for (JsonObject v : s.vehiclesOf(cid)) {
			for (JsonObject t : objects(s.terminalOf(v).getAsJsonArray("trips"))) {
				if (str(t, "tripID").equals(tripID) && !t.has("deleted")) {
					return t;
				}
			}
		}
		return null;
	}

	JsonObject shop(int depID) {
		for (JsonObject d : objects(s.seed.getAsJsonArray("shops"))) {
			if (Store.num(d, "depID") == depID) {
				return d;
			}
		}
		return null;
	}

	void passwordChangedLater(final int customerID) {
		timer.schedule(new Runnable() {
			@Override
			public void run() {
				s.passwordChanged(customerID);
			}
		}, 500, TimeUnit.MILLISECONDS);
	}

	static JsonObject pem(String name, boolean value) {
		JsonObject o = new JsonObject();
		o.addProperty("name", name);
		o.addProperty("value", value);
		return o;
	}

	static List<JsonObject> objects(JsonArray a) {
		List<JsonObject> l = new ArrayList<JsonObject>();
		if (a != null) {
			for (JsonElement e : a) {
				l.add(e.getAsJsonObject());
			}
		}
		return l;
	}

	static String str(JsonObject o, String k) {
		return o == null ? "" : Store.str(o, k);
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] b = new byte[8192];
		int n;
		while ((n = in.read(b)) > 0) {
			out.write(b, 0, n);
		}
		return out.toByteArray();
	}

	static void parseForm(String text, Map<String, String> into) {
		if (text == null || text.isEmpty()) {
			return;
		}
		for (String pair : text.split("&")) {
			String[] kv = pair.split("=", 2);
			if (kv[0].isEmpty()) {
				continue;
			}
			into.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
					kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
		}
	}

	/** multipart/form-data: text parts into r.p, file parts (with a filename) into r.files. */
	static void parseMultipart(byte[] body, String boundary, Req r) {
		String all = new String(body, StandardCharsets.ISO_8859_1);
		String sep = "--" + boundary;
		int at = all.indexOf(sep);
		while (at >= 0) {
			int start = at + sep.length();
			if (all.startsWith("--", start)) {
				break;
			}
			int headEnd = all.indexOf("\r\n\r\n", start);
			int next = all.indexOf("\r\n" + sep, headEnd);
			if (headEnd < 0 || next < 0) {
				break;
			}
			String head = all.substring(start, headEnd);
			String name = between(head, "name=\"", "\"");
			byte[] data = Arrays.copyOfRange(body, headEnd + 4, next);
			if (name != null) {
				if (head.contains("filename=")) {
					r.files.put(name, data);
				} else {
					r.p.put(name, new String(data, StandardCharsets.UTF_8));
				}
			}
			at = next + 2;
		}
	}

	static String between(String s, String a, String b) {
		int i = s.indexOf(a);
		if (i < 0) {
			return null;
		}
		int j = s.indexOf(b, i + a.length());
		return j < 0 ? null : s.substring(i + a.length(), j);
	}

	static void send(HttpExchange ex, int code, String type, byte[] data) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
		OutputStream out = ex.getResponseBody();
		out.write(data);
		out.close();
	}
}
