/*
 * Serializes single entities and lists to JSON with JSONUtil and reads them back through KVStore,
 * letting callers such as BasicDBModule cache customer and vehicle data without tables. Every
 * method logs and swallows exceptions, and reads return null when the entry is missing, empty or
 * unreadable.
 */
package com.jalvera.port.db;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.util.LogUtils;
import com.jalvera.ui.core.JalveraApplication;
import com.jalvera.util.StringUtils;
import com.jalvera.util.json.JSONUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * Stores entities as JSON in KVStore. A single entity uses "ClassName_key", and a list adds an "L"
 * prefix. For example, customer 5's vehicles are stored under
 * "Lcom.jalvera.domain.entity.Vehicle_5".
 */
public class KVEntityStore {

	static DbUtils db = JalveraApplication.getInstance().getDB();

	public static void saveOrUpdate(Object entity, Object key) {

		try {
			// The key uses the entity's runtime class while detail uses the class it is given, so
			// an entity saved as a subclass is found only under that subclass.
			KVStore.update(entity.getClass().getName() + "_" + key,
					JSONUtil.toJson(entity));
		} catch (Exception e) {
			LogUtils.e(null, e);
		}
	}

	public static void saveOrUpdate(List entity, Class entityClass, Object key) {

		try {
			// The key comes from the passed class, not the elements, so list must be called with
			// the same class to read it back.
			KVStore.update("L" + entityClass.getName() + "_" + key,
					JSONUtil.toJson(entity));
		} catch (Exception e) {
			LogUtils.e(null, e);
		}

	}

	public static <T> T detail(Class<T> entityClass, Object key) {
		try {

			String ks = KVStore.get(entityClass.getName() + "_" + key);
			// A missing or empty entry returns null without attempting to parse.
			if (StringUtils.isEmpty(ks)) {
				return null;
			}

			return JSONUtil.fromJson(KVStore.get(entityClass.getName() + "_"
					+ key), entityClass);
		} catch (Exception e) {
			LogUtils.e(null, e);
		}
		return null;
	}

	public static <T> List<T> list(Class<T> entityClass, Object key) {
		try {

			String ks = KVStore.get("L" + entityClass.getName() + "_" + key);
			if (StringUtils.isEmpty(ks)) {
				return null;
			}

			JSONArray js = JSONUtil.getJSONArray(KVStore.get("L"
					+ entityClass.getName() + "_" + key));
			List<T> list = new ArrayList<T>();

			// Each array element is parsed into entityClass; one failure discards the whole list
			// and returns null.
			for (int i = 0; i < js.length(); i++) {
				list.add(JSONUtil.fromJson(js.getJSONObject(i), entityClass));
			}

			return list;
		} catch (Exception e) {
			LogUtils.e(null, e);
		}

		return null;

	}

}
