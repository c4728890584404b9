/*
 * Key-value persistence over the app database: each entry is a KVDBEntity row looked up by its key
 * and written with saveOrUpdate, so an existing key is overwritten. Failures are logged rather
 * than thrown, and get reports them as null, the same as a missing key.
 */
package com.jalvera.port.db;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.util.LogUtils;
import com.jalvera.ui.core.JalveraApplication;

public class KVStore {

	static DbUtils db = JalveraApplication.getInstance().getDB();

	public static void update(String key, String value) {
		try {
			db.saveOrUpdate(new KVDBEntity(key, value));
		} catch (Exception e) {
			LogUtils.e("", e);
		}
	}

	public static String get(String key) {
		KVDBEntity kv=null;
		try {
			kv=db.findById(KVDBEntity.class, key);
		} catch (Exception e) {
			LogUtils.e("", e);
			return null;
		}
		
		return kv==null?null:kv.getValue();
	}

	public static void remove(String key) {
		try {
			db.deleteById(KVDBEntity.class, key);
		} catch (Exception e) {
			LogUtils.e("", e);
		}
	}
}
