/*
 * Wraps one shared Gson that has a Date adapter. Dates are written as epoch milliseconds. They are
 * read from either a millisecond count or a "yyyy-MM-dd HH:mm:ss" string through
 * StringUtils.toDate, which yields null for text that fits neither. Also builds org.json objects
 * and arrays from text.
 */
package com.jalvera.util.json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.jalvera.util.StringUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Date;

/**
 * JSON 工具(Gson, 按字段名绑定). 日期写为毫秒数, 读取毫秒数或 "yyyy-MM-dd HH:mm:ss".
 */
public class JSONUtil {
	private static final Gson gson = new GsonBuilder().registerTypeAdapter(Date.class, new TypeAdapter<Date>() {
		@Override
		public void write(JsonWriter out, Date d) throws IOException {
			if (d == null) {
				out.nullValue();
			} else {
				out.value(d.getTime());
			}
		}

		@Override
		public Date read(JsonReader in) throws IOException {
			if (in.peek() == JsonToken.NULL) {
				in.nextNull();
				return null;
			}
			// nextString accepts a JSON number token as well as a string, so both 1000 and "1000"
			// reach the digit check and become new Date(1000).
			String s = in.nextString();
			// Only an optional minus sign followed by digits counts as milliseconds; any other
			// text goes to the date-string parser.
			if (s.matches("-?\\d+")) {
				return new Date(Long.parseLong(s));
			}
			return StringUtils.toDate(s);
		}
	}).create();

	public static String toJson(Object o) {
		return gson.toJson(o);
	}

	public static <T> T fromJson(String json, Class<T> c) {
		return gson.fromJson(json, c);
	}

	public static <T> T fromJson(JSONObject jo, Class<T> c) {
		return fromJson(jo.toString(), c);
	}

	public static JSONObject getJsonObject(String json) throws JSONException {
		return new JSONObject(json);
	}

	public static JSONArray getJSONArray(String json) throws JSONException {
		return new JSONArray(json);
	}
}
