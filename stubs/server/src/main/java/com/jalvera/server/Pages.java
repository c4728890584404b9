package com.jalvera.server;

// Server replacement (stand-in for the back office's web side): the pages and files the app
// opens by URL - the vehicle detail page and the extend page that GlobalConfig names
// (getVehicleDetailPageURL, getExtendURL; plain HTML made from the state),
// head images and the update package.

import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

public class Pages {

	static final String VEHICLE_PAGE = "/basic/car/detailPage";
	static final String EXTEND_PAGE = "/basic/customer/extend";

	static String vehicle(Store s, int vehicleID) {
		JsonObject v = s.vehicles.get(vehicleID);
		if (v == null) {
			return html("车辆详情", "<p>车辆不存在</p>");
		}
		JsonObject t = s.terminalOf(v);
		JsonObject st = t.getAsJsonObject("status");
		JsonObject[] m = s.model(Store.num(v, "vehicleModelID"));
		StringBuilder b = new StringBuilder("<table>");
		row(b, "车牌号", Store.str(v, "plateNumber"));
		row(b, "车型", m == null ? "" : Store.str(m[0], "name") + " " + Store.str(m[1], "name") + " " + Store.str(m[2], "vehicleName"));
		row(b, "车架号", Store.str(v, "vin"));
		row(b, "颜色", Store.str(v, "color"));
		row(b, "终端IMEI", Store.str(t, "imei"));
		row(b, "SIM卡号", Store.str(t, "msisdn"));
		row(b, "条码", Store.str(t, "barcode"));
		row(b, "在线", "1".equals(Store.str(st, "12289")) ? "在线" : "离线");
		row(b, "车门锁", "1".equals(Store.str(st, "12295")) ? "已上锁" : "已解锁");
		row(b, "引擎", "1".equals(Store.str(st, "12292")) ? "已启动" : "已熄火");
		row(b, "行驶里程", Store.str(st, "12299") + " km");
		row(b, "位置", Store.str(st, "12303") + ", " + Store.str(st, "12304"));
		row(b, "下次保养里程", Store.num(v, "nextMaintenMileage") + " km");
		return html("车辆详情", b.append("</table>").toString());
	}

	static String extend(Store s, int customerID) {
		JsonObject c = s.customers.get(customerID);
		if (c == null) {
			return html("会员中心", "<p>客户不存在</p>");
		}
		StringBuilder b = new StringBuilder("<table>");
		row(b, "用户名", Store.str(c, "customerUserName"));
		row(b, "姓名", Store.str(c, "name"));
		row(b, "积分", String.valueOf(Store.num(c, "point")));
		row(b, "连续签到", Store.num(c, "continuousSignDay") + "天");
		row(b, "绑定车辆", String.valueOf(s.vehiclesOf(customerID).size()));
		return html("会员中心", b.append("</table>").toString());
	}

	static void row(StringBuilder b, String k, String v) {
		b.append("<tr><th>").append(k).append("</th><td>").append(esc(v)).append("</td></tr>");
	}

	static String esc(String v) {
		return v.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	static String html(String title, String content) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
				+ "<title>" + title + "</title></head><body><h3>" + title + "</h3>" + content + "</body></html>";
	}

	/** A plain 64x64 PNG in a colour taken from the customer id, with the first letter of the user name. */
	static byte[] headImage(JsonObject c) throws IOException {
		BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.getHSBColor((Store.num(c, "customerID") * 37 % 100) / 100f, 0.5f, 0.8f));
		g.fillRect(0, 0, 64, 64);
		String name = Store.str(c, "customerUserName");
		g.setColor(Color.WHITE);
		g.drawString(name.isEmpty() ? "?" : name.substring(0, 1).toUpperCase(), 28, 37);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	/** The update package named in the seed: a small zip holding the version and its notes. */
	static byte[] updatePackage(JsonObject update) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(out);
		zip.putNextEntry(new ZipEntry("version.txt"));
		zip.write(("version=" + Store.str(update, "version") + "\n" + Store.str(update, "note") + "\n").getBytes(StandardCharsets.UTF_8));
		zip.closeEntry();
		zip.close();
		return out.toByteArray();
	}
}
