/*
 * Persists string-to-string maps in a SQLite table dac_info, keyed by a long record time, with a
 * failure counter for each row. Each map is turned into bytes with Java object serialization and
 * stored as a blob, and is read back the reverse way. init must run first: it keeps the context
 * that openDB needs to find dac_info.db in the app cache directory, and it creates the table. Each
 * public data method opens the database into the shared db field, runs its statement or query, and
 * closes it again, so no connection stays open between calls.
 */
package com.dorvalio.pushinfosession.ntv;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.snail.media.player.pragma.DebugLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class pushInfoDB {
	/**
	 * Off by default; openLog turns it on for every instance, and each log call in this class
	 * checks it.
	 */
	private static Boolean DAC_DEBUG = false;
	private static final String TAG = pushInfoDB.class.getName();
	private Context ctx = null;
	private SQLiteDatabase db = null;

	/**
	 * One row as read back: the deserialized map plus its recordTime key.
	 */
	public class pushInfoWithRecordTime {
		public HashMap<String, String> pushInfo = new HashMap<String, String>();
		public long recordTime; //毫秒

		pushInfoWithRecordTime() {
		}
	}

	pushInfoDB() {
	}

	/**
	 * Must be called before any other data method, because openDB returns false while ctx is null
	 * and each caller then returns early.
	 */
	public void init(Context context) {
		if (DAC_DEBUG)
			DebugLog.v(TAG, "pushInfoDB init");
		ctx = context;

		createTable();
	}

	public void unInit() {
	}

	public static void openLog() {
		DAC_DEBUG = true;
	}

	/**
	 * Serializes the map and stores it under recordTime with failedTimes 0. Because recordTime is
	 * the primary key and the statement is insert or replace, writing an existing key replaces its
	 * map and resets its count to 0. Serialization or SQL errors are only logged.
	 */
	public void insertPushInfo(HashMap<String, String> pushInfo, long recordTime) {
		String sql = "insert or replace into dac_info(recordTime,pushInfo,failedTimes) values(?,?,?)";
		if (DAC_DEBUG)
			Log.i(TAG, sql);
		if (false == openDB())
			return;

		try {
			byte[] bytes = null;
			ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
			ObjectOutputStream objectOut = new ObjectOutputStream(byteOut);
			objectOut.writeObject(pushInfo);
			bytes = byteOut.toByteArray();
			byteOut.close();
			objectOut.close();

			db.execSQL(sql, new Object[] { recordTime, bytes,0});

		} catch (Exception e) {
			if (DAC_DEBUG)
				Log.i(TAG, e.toString());
		}

		db.close();
	}

	/**
	 * Reads every row into a list, deserializing each blob. Returns null if the database cannot be
	 * opened or if any one blob fails to deserialize, and an empty list when the table has no
	 * rows.
	 */
	public List<pushInfoWithRecordTime> getAllPushInfo() {
		if (DAC_DEBUG)
			DebugLog.v(TAG, "getAllPushInfo");
		if (false == openDB())
			return null;

		List<pushInfoWithRecordTime> pushInfoWithRecordTimes = new ArrayList<pushInfoWithRecordTime>();

		Cursor c = db.rawQuery("select * from dac_info", null);
		while (c.moveToNext()) {
			pushInfoWithRecordTime push = new pushInfoWithRecordTime();

			push.recordTime = c.getLong(c.getColumnIndex("recordTime"));
			byte[] bin = c.getBlob(c.getColumnIndex("pushInfo"));

			try {
				ByteArrayInputStream byteIn = new ByteArrayInputStream(bin);
				ObjectInputStream objectIn = new ObjectInputStream(byteIn);
				push.pushInfo = (HashMap<String, String>) objectIn.readObject();
				if(DAC_DEBUG)
					Log.i(TAG, "getAllPushInfo pushInfo.size=" + Integer.toString(push.pushInfo.size()) + ",recordTime=" + Long.toString(push.recordTime));
				objectIn.close();
				byteIn.close();
			} catch (Exception e) {
				if (DAC_DEBUG)
					Log.i(TAG, e.toString());
				return null;
			}

			pushInfoWithRecordTimes.add(push);
		}

		c.close();
		db.close();

		return pushInfoWithRecordTimes;
	}
	
	/**
	 * Returns the map stored under time, or an empty map when no row matches or the blob cannot be
	 * read; null comes back only when the database cannot be opened.
	 */
	public HashMap<String, String> getPushInfoByRecordTime(long time) {
		if (DAC_DEBUG)
			DebugLog.v(TAG, "getPushInfoByRecordTime=" + Long.toString(time));
		if (false == openDB())
			return null;

		HashMap<String, String> pushInfo = new HashMap<String, String>();
		try {
			Cursor c = db.rawQuery(
					"select * from dac_info where  recordTime= ?",
					new String[] { Long.toString(time) });
			if (c.moveToNext()) {
				byte[] bin = c.getBlob(c.getColumnIndex("pushInfo"));

				try {
					ByteArrayInputStream byteIn = new ByteArrayInputStream(bin);
					ObjectInputStream objectIn = new ObjectInputStream(byteIn);
					pushInfo = (HashMap<String, String>) objectIn.readObject();

					objectIn.close();
					byteIn.close();
				} catch (Exception e) {
					if (DAC_DEBUG)
						Log.i(TAG, e.toString());
				}
			}
			c.close();
		} catch (Exception e) {
			if (DAC_DEBUG)
				Log.i(TAG, e.toString());
		}

		db.close();

		return pushInfo;
	}
	
	/**
	 * -1 covers two cases, a database that cannot be opened and a recordTime with no row, which
	 * lets jniCallBack tell a missing record from a real count.
	 */
	public int getPushFailedTimesWithRecordTime(long time) {
		int failedTimes = -1;
		if (false == openDB())
			return failedTimes;
		
		try {
			Cursor c = db.rawQuery("select * from dac_info where  recordTime= ?",
					new String[] { Long.toString(time) });
			if (c.moveToNext()) {
				failedTimes = c.getInt(c.getColumnIndex("failedTimes"));
			}
			c.close();
		} catch (Exception e) {
			if (DAC_DEBUG)
				Log.i(TAG, e.toString());
		}
		if (DAC_DEBUG)
			DebugLog.v(TAG, "getPushFailedTimesWithRecordTime=" + Long.toString(time) + ",failedTimes=" + Integer.toString(failedTimes));
		db.close();

		return failedTimes;
	}
	
	/**
	 * Returns 0 once update runs without throwing, even if no row matched, and -1 when opening
	 * fails or update throws.
	 */
	public int updatePushFailedTimesWithRecordTime(int failedTimes,long time) {
		if (DAC_DEBUG)
			DebugLog.v(TAG, "updatePushFailedTimesWithRecordTime=" + Long.toString(time) + ",failedTimes=" + Integer.toString(failedTimes));
		int ret = -1;
		if (false == openDB())
			return ret;
		
		try {
			ContentValues cv = new ContentValues(); //实例化一个ContentValues用来装载待更新的数据
	        cv.put("failedTimes",failedTimes);
	        db.update("dac_info", cv, "recordTime = ?" , new String[]{Long.toString(time)});
			ret = 0;

		} catch (Exception e) {
			if (DAC_DEBUG)
				Log.i(TAG, e.toString());
		}
		db.close();

		return ret;
	}
	
	public int deletePushInfoWithRecordTime(long time) {
		if (DAC_DEBUG)
			DebugLog.v(TAG, "deletePushInfoWithRecordTime=" + Long.toString(time));
		int ret = -1;
		if (false == openDB())
			return ret;
		
		try {
			db.delete("dac_info", "recordTime = ?",new String[]{Long.toString(time)});
			ret = 0;

		} catch (Exception e) {
			if (DAC_DEBUG)
				Log.i(TAG, e.toString());
		}
		db.close();

		return ret;
	}

	/**
	 * Opens or creates dac_info.db under the application cache directory and stores the handle in
	 * db, replacing any earlier handle; each caller closes it itself.
	 */
	private boolean openDB() {
		try {
			if (ctx == null)
				return false;
			String dbPath = ctx.getApplicationContext().getCacheDir()
					.getAbsolutePath()
					+ File.separator + "dac_info.db";
			if (DAC_DEBUG)
				Log.i(TAG, dbPath);

			db = SQLiteDatabase.openOrCreateDatabase(dbPath, null);
			return true;

		} catch (Exception e) {
			if (DAC_DEBUG)
				Log.i(TAG, e.getMessage());
			return false;
		}

	}

	private void deleteTable() {
		String sql = "drop table IF EXISTS dac_info";
		if (DAC_DEBUG)
			DebugLog.v(TAG, "deleteTable" + sql);
		try {
			db.execSQL(sql);
		} catch (Exception e) {
			if (DAC_DEBUG)
				Log.i(TAG, e.toString());
		}
	}

	private void dropDB() {
		String sql = "drop table IF EXISTS dac_info";
		if (DAC_DEBUG)
			DebugLog.v(TAG, "dropDB" + sql);
		try {
			db.execSQL(sql);
		} catch (Exception e) {
			if (DAC_DEBUG)
				Log.i(TAG, e.toString());
		}
	}

	/**
	 * Creates dac_info only if it is absent, so repeated init calls keep the existing rows.
	 */
	public void createTable() {

		String sql = "create table if not exists dac_info (recordTime integer primary key,pushInfo blog not null,failedTimes integer)";
		if (DAC_DEBUG)
			DebugLog.v(TAG, sql);

		if (false == openDB())
			return;

		try {
			db.execSQL(sql);
		} catch (Exception e) {
			if (DAC_DEBUG)
				Log.i(TAG, e.getMessage());
		}

		db.close();
	}
}
