// Stand-in for xUtils 2 (com.lidroid.xutils): one where expression "column op ?" with its value kept as a parameter.
package com.lidroid.xutils.db.sqlite;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class WhereBuilder {

	final StringBuilder sql = new StringBuilder();
	final List<String> args = new ArrayList<String>();

	public static WhereBuilder b(String column, String op, Object value) {
		WhereBuilder w = new WhereBuilder();
		w.append(column, op, value);
		return w;
	}

	void append(String column, String op, Object value) {
		sql.append('"').append(column).append("\" ").append(op).append(" ?");
		if (value instanceof Boolean) {
			value = ((Boolean) value) ? 1 : 0;
		} else if (value instanceof Date) {
			value = ((Date) value).getTime();
		}
		args.add(String.valueOf(value));
	}
}
