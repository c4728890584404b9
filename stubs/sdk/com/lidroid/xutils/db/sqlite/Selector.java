// Stand-in for xUtils 2 (com.lidroid.xutils): a SELECT over an entity's table, values kept as parameters.
package com.lidroid.xutils.db.sqlite;

public class Selector<T> {

	private final Class<T> entityType;
	private final WhereBuilder where = new WhereBuilder();
	private String orderBy;
	private int limit = -1;
	private int offset;

	private Selector(Class<T> entityType) {
		this.entityType = entityType;
	}

	public static <T> Selector<T> from(Class<T> entityType) {
		return new Selector<T>(entityType);
	}

	public Selector<T> where(String column, String op, Object value) {
		where.append(column, op, value);
		return this;
	}

	public Selector<T> and(WhereBuilder w) {
		where.sql.append(" AND (").append(w.sql).append(')');
		where.args.addAll(w.args);
		return this;
	}

	public Selector<T> orderBy(String column, boolean desc) {
		// Replaces any earlier order, whereas xUtils 2 adds each orderBy call as a further sort
		// key.
		orderBy = '"' + column + "\" " + (desc ? "DESC" : "ASC");
		return this;
	}

	public Selector<T> limit(int limit) {
		this.limit = limit;
		return this;
	}

	public Selector<T> offset(int offset) {
		this.offset = offset;
		return this;
	}

	public Class<T> getEntityType() {
		return entityType;
	}

	public String toSql(String table) {
		StringBuilder s = new StringBuilder("SELECT * FROM \"").append(table).append('"');
		if (where.sql.length() > 0) {
			s.append(" WHERE ").append(where.sql);
		}
		if (orderBy != null) {
			s.append(" ORDER BY ").append(orderBy);
		}
		// limit(0) gives LIMIT 0 here and so no rows, whereas xUtils 2 writes LIMIT only when it
		// is above 0.
		if (limit >= 0) {
			s.append(" LIMIT ").append(limit).append(" OFFSET ").append(offset);
		}
		return s.toString();
	}

	public String[] getArgs() {
		return where.args.toArray(new String[where.args.size()]);
	}
}
