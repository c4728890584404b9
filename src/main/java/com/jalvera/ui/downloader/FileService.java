/*
 * Keeps, in the SQLite table filedownlog of download.db, one row per download thread holding the
 * URL, the thread id and the bytes that thread has written. getData reads a URL's rows into a map,
 * save swaps them for a new map inside one transaction, and delete and deleteAll drop the rows of
 * one URL or of every URL.
 */
package com.jalvera.ui.downloader;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * Bytes each download thread has written, per download URL, so a download can resume.
 */
public class FileService {

	private DBOpenHelper openHelper;

	public FileService(Context context) {
		openHelper = new DBOpenHelper(context);
	}

	/**
	 * Thread id to bytes written for this URL; empty when nothing is recorded.
	 */
	public Map<Integer, Integer> getData(String path) {
		Map<Integer, Integer> data = new HashMap<Integer, Integer>();
		Cursor cursor = openHelper.getReadableDatabase().rawQuery(
				"select threadid, downlength from filedownlog where downpath=?", new String[] { path });
		while (cursor.moveToNext()) {
			data.put(cursor.getInt(0), cursor.getInt(1));
		}
		cursor.close();
		return data;
	}

	/**
	 * Replaces the records of this URL with map.
	 */
	public synchronized void save(String path, Map<Integer, Integer> map) {
		SQLiteDatabase db = openHelper.getWritableDatabase();
		db.beginTransaction();
		try {
			// Deleting first makes save a full replace: a thread id missing from map loses its
			// row, and a failure after the delete is rolled back with the transaction.
			db.execSQL("delete from filedownlog where downpath=?", new Object[] { path });
			for (Map.Entry<Integer, Integer> entry : map.entrySet()) {
				db.execSQL("insert into filedownlog(downpath, threadid, downlength) values(?,?,?)",
						new Object[] { path, entry.getKey(), entry.getValue() });
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	public synchronized void delete(String path) {
		openHelper.getWritableDatabase().execSQL("delete from filedownlog where downpath=?", new Object[] { path });
	}

	public synchronized void deleteAll() {
		openHelper.getWritableDatabase().execSQL("delete from filedownlog");
	}

	private static class DBOpenHelper extends SQLiteOpenHelper {

		DBOpenHelper(Context context) {
			super(context, "download.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE IF NOT EXISTS filedownlog (id integer primary key autoincrement, downpath varchar(255), threadid INTEGER, downlength INTEGER)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// An upgrade discards all recorded progress, so downloads then start from zero.
			db.execSQL("DROP TABLE IF EXISTS filedownlog");
			onCreate(db);
		}
	}
}
