// Stand-in for xUtils 2 (com.lidroid.xutils) DbUtils: stores entity objects in the SQLite database "xUtils.db".
// An entity class is a table (@Table name, else the class name with '.' as '_'); its columns are the non-static,
// non-transient String/int/long/boolean/double/float/Date fields of the class and its superclasses, named by
// @Id/@Column or the field name. The id is the @Id field, else a field named "id" or "_id"; an int/long id without
// @NoAutoIncrement is auto-increment (0 means "not saved yet"). The table is created on the first save.
package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DbUtils {

	private final SQLiteDatabase database;
	private boolean allowTransaction;
	private final Set<String> tables = new HashSet<String>();

	private DbUtils(SQLiteDatabase database) {
		this.database = database;
	}

	public static DbUtils create(Context context) {
		// Each call opens the database and builds a new DbUtils with an empty table cache, whereas
		// xUtils 2 keeps one shared instance per database name and hands it back again.
		return new DbUtils(context.openOrCreateDatabase("xUtils.db", Context.MODE_PRIVATE, null));
	}

	public DbUtils configAllowTransaction(boolean allowTransaction) {
		this.allowTransaction = allowTransaction;
		return this;
	}

	public void saveOrUpdate(Object entity) throws DbException {
		Class<?> cls = entity.getClass();
		if (allowTransaction) {
			database.beginTransaction();
		}
		try {
			Field id = idField(cls);
			if (!tableExists(cls)) {
				createTable(cls, id);
			}
			Object idValue = id.get(entity);
			boolean newRow = isAutoIncrement(id) && (idValue == null || ((Number) idValue).longValue() == 0);
			ContentValues values = new ContentValues();
			for (Field f : columns(cls)) {
				if (!newRow || !f.equals(id)) {
					put(values, columnName(f), f.get(entity));
				}
			}
			long row = database.replaceOrThrow(tableName(cls), null, values);
			if (newRow) {
				if (id.getType() == int.class || id.getType() == Integer.class) {
					id.set(entity, (int) row);
				} else {
					id.set(entity, row);
				}
			}
			if (allowTransaction) {
				database.setTransactionSuccessful();
			}
		} catch (Exception e) {
			throw new DbException(e);
		} finally {
			if (allowTransaction) {
				database.endTransaction();
			}
		}
	}

	/** Null when there is no such row or no table yet. */
	public <T> T findById(Class<T> cls, Object idValue) throws DbException {
		try {
			if (!tableExists(cls)) {
				return null;
			}
			Cursor c = database.query('"' + tableName(cls) + '"', null, '"' + columnName(idField(cls)) + "\"=?",
					new String[] { String.valueOf(idValue) }, null, null, null, "1");
			try {
				return c.moveToNext() ? read(cls, c) : null;
			} finally {
				c.close();
			}
		} catch (Exception e) {
			throw new DbException(e);
		}
	}

	public void deleteById(Class<?> cls, Object idValue) throws DbException {
		try {
			if (tableExists(cls)) {
				database.delete('"' + tableName(cls) + '"', '"' + columnName(idField(cls)) + "\"=?",
						new String[] { String.valueOf(idValue) });
			}
		} catch (Exception e) {
			throw new DbException(e);
		}
	}

	/** Null when the table does not exist yet. */
	public <T> List<T> findAll(Selector<T> selector) throws DbException {
		Class<T> cls = selector.getEntityType();
		try {
			if (!tableExists(cls)) {
				return null;
			}
			Cursor c = database.rawQuery(selector.toSql(tableName(cls)), selector.getArgs());
			try {
				List<T> list = new ArrayList<T>();
				while (c.moveToNext()) {
					list.add(read(cls, c));
				}
				return list;
			} finally {
				c.close();
			}
		} catch (Exception e) {
			throw new DbException(e);
		}
	}

	private boolean tableExists(Class<?> cls) {
		String name = tableName(cls);
		if (tables.contains(name)) {
			return true;
		}
		Cursor c = database.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name=?", new String[] { name });
		try {
			if (c.moveToNext()) {
				tables.add(name);
				return true;
			}
			return false;
		} finally {
			c.close();
		}
	}

	private void createTable(Class<?> cls, Field id) {
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"").append(tableName(cls)).append("\" (");
		String sep = "";
		for (Field f : columns(cls)) {
			sql.append(sep).append('"').append(columnName(f)).append("\" ").append(sqlType(f.getType()));
			sep = ", ";
			if (f.equals(id)) {
				// No UNIQUE, NOT NULL or CHECK clauses are written, unlike xUtils 2, which adds
				// them for its @Unique, @NotNull and @Check annotations.
				sql.append(isAutoIncrement(id) ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY");
			}
		}
		database.execSQL(sql.append(')').toString());
		tables.add(tableName(cls));
	}

	private static String tableName(Class<?> cls) {
		Table t = cls.getAnnotation(Table.class);
		return t != null ? t.name() : cls.getName().replace('.', '_');
	}

	private static boolean isSimple(Class<?> t) {
		return t == String.class || t == int.class || t == Integer.class || t == long.class || t == Long.class
				|| t == boolean.class || t == Boolean.class || t == double.class || t == Double.class
				|| t == float.class || t == Float.class || t == Date.class;
	}

	private static String sqlType(Class<?> t) {
		if (t == String.class) {
			return "TEXT";
		}
		if (t == double.class || t == Double.class || t == float.class || t == Float.class) {
			return "REAL";
		}
		return "INTEGER";
	}

	private static List<Field> columns(Class<?> cls) {
		List<Field> list = new ArrayList<Field>();
		for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				int m = f.getModifiers();
				// Only the types isSimple lists become columns, so short, byte, char and byte[]
				// fields, which xUtils 2 stores through its column converters, are skipped and
				// never saved or read back here.
				if (!Modifier.isStatic(m) && !Modifier.isTransient(m) && !f.isSynthetic() && isSimple(f.getType())) {
					f.setAccessible(true);
					list.add(f);
				}
			}
		}
		return list;
	}

	private static Field idField(Class<?> cls) throws DbException {
		Field byName = null;
		for (Field f : columns(cls)) {
			if (f.getAnnotation(Id.class) != null) {
				return f;
			}
			if (byName == null && ("id".equals(f.getName()) || "_id".equals(f.getName()))) {
				byName = f;
			}
		}
		if (byName == null) {
			throw new DbException(new IllegalArgumentException("no id field in " + cls.getName()));
		}
		return byName;
	}

	private static boolean isAutoIncrement(Field id) {
		Class<?> t = id.getType();
		return (t == int.class || t == Integer.class || t == long.class || t == Long.class)
				&& id.getAnnotation(NoAutoIncrement.class) == null;
	}

	private static String columnName(Field f) {
		Id id = f.getAnnotation(Id.class);
		if (id != null) {
			return id.column();
		}
		Column c = f.getAnnotation(Column.class);
		return c != null ? c.column() : f.getName();
	}

	private static void put(ContentValues values, String column, Object v) {
		if (v == null) {
			values.putNull(column);
		} else if (v instanceof String) {
			values.put(column, (String) v);
		} else if (v instanceof Boolean) {
			values.put(column, ((Boolean) v) ? 1 : 0);
		} else if (v instanceof Date) {
			values.put(column, ((Date) v).getTime());
		} else if (v instanceof Double || v instanceof Float) {
			values.put(column, ((Number) v).doubleValue());
		} else {
			values.put(column, ((Number) v).longValue());
		}
	}

	private static <T> T read(Class<T> cls, Cursor c) throws Exception {
		Constructor<T> ctor = cls.getDeclaredConstructor();
		ctor.setAccessible(true);
		T entity = ctor.newInstance();
		for (Field f : columns(cls)) {
			int i = c.getColumnIndex(columnName(f));
			if (i < 0 || c.isNull(i)) {
				continue;
			}
			Class<?> t = f.getType();
			if (t == String.class) {
				f.set(entity, c.getString(i));
			} else if (t == int.class || t == Integer.class) {
				f.set(entity, c.getInt(i));
			} else if (t == long.class || t == Long.class) {
				f.set(entity, c.getLong(i));
			} else if (t == boolean.class || t == Boolean.class) {
				f.set(entity, c.getInt(i) != 0);
			} else if (t == double.class || t == Double.class) {
				f.set(entity, c.getDouble(i));
			} else if (t == float.class || t == Float.class) {
				f.set(entity, c.getFloat(i));
			} else {
				f.set(entity, new Date(c.getLong(i)));
			}
		}
		return entity;
	}
}
