package com.jalvera.server;

// Server replacement (stand-in for the terminal command server): the TCP frame of the app's
// port/tcp/code/TCPCoder, server side. A frame is "LLLL" (json byte length) "DD" (direction)
// "FF" (function) then the json {"head":{...},"body":{...}}; a single 0x00 byte is a heartbeat.

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class Wire {

	static final Gson GSON = new Gson();

	/** One received message; heart is true for the 0x00 byte. */
	static class Frame {
		boolean heart;
		int direction;
		int functionID;
		int serialNumber;
		JsonObject body;
	}

	/** Reads one message, or null at the end of the stream. */
	static Frame read(InputStream in) throws IOException {
		DataInputStream din = new DataInputStream(in);
		int first = din.read();
		if (first < 0) {
			return null;
		}
		Frame f = new Frame();
		if (first == 0) {
			f.heart = true;
			return f;
		}
		byte[] rest = new byte[7];
		din.readFully(rest);
		String lenText = (char) first + new String(rest, 0, 3, StandardCharsets.US_ASCII);
		int len = Integer.parseInt(lenText);
		if (len >= 5 * 1024) {
			throw new IOException("非法的消息长度:" + len);
		}
		byte[] data = new byte[len];
		din.readFully(data);
		JsonObject jo = GSON.fromJson(new String(data, StandardCharsets.UTF_8), JsonObject.class);
		JsonObject head = jo.getAsJsonObject("head");
		f.direction = head.get("direction").getAsInt();
		f.functionID = head.get("functionID").getAsInt();
		f.serialNumber = head.has("serialNumber") ? head.get("serialNumber").getAsInt() : 0;
		if (jo.has("body") && jo.get("body").isJsonObject()) {
			f.body = jo.getAsJsonObject("body");
		}
		return f;
	}

	/** Encodes a message; invokeResult and body may be null (then left out, as Gson does). */
	static byte[] encode(int direction, int functionID, int serialNumber, JsonObject invokeResult, JsonElement body) {
		JsonObject head = new JsonObject();
		head.addProperty("direction", direction);
		head.addProperty("functionID", functionID);
		head.addProperty("serialNumber", (short) serialNumber);
		if (invokeResult != null) {
			head.add("invokeResult", invokeResult);
		}
		JsonObject msg = new JsonObject();
		msg.add("head", head);
		if (body != null) {
			msg.add("body", body);
		}
		byte[] json = GSON.toJson(msg).getBytes(StandardCharsets.UTF_8);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		String prefix = String.format("%04d%02d%02d", json.length, direction, functionID);
		out.write(prefix.getBytes(StandardCharsets.US_ASCII), 0, 8);
		out.write(json, 0, json.length);
		return out.toByteArray();
	}

	/** A Body {entityID, clientType, parameters:[{tag,value}...]}; tlvs alternate tag and value. */
	static JsonObject body(int entityID, int clientType, Object... tlvs) {
		JsonObject b = new JsonObject();
		b.addProperty("entityID", entityID);
		b.addProperty("clientType", clientType);
		JsonArray ps = new JsonArray();
		for (int i = 0; i + 1 < tlvs.length; i += 2) {
			JsonObject t = new JsonObject();
			t.addProperty("tag", ((Number) tlvs[i]).intValue());
			t.addProperty("value", String.valueOf(tlvs[i + 1]));
			ps.add(t);
		}
		b.add("parameters", ps);
		return b;
	}
}
