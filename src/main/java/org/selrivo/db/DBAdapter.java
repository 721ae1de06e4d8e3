/*
 * Opens the app's SQLite database and offers table-generic helpers for raw queries, inserts and
 * deletes by id. The inner helper creates five tables on a fresh install and, on an older file,
 * runs one migration step per version gap. Callers must call open() before any other method, since
 * it builds the helper and stores the writable database that every query and close() use. Query
 * helpers hand back raw Cursors for the caller to close, or null when the query threw.
 */
package org.selrivo.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.elvorio.wsy.items.Macro;

public class DBAdapter {
	/**
	 * Raising this makes the helper call onUpgrade on existing files, so each new version needs
	 * its own case there.
	 */
	private static final int DB_VERSION = 2;

	private static final String DB_PRIMARY_KEY = "id";

	private final Context mCtx;
	private DBHelper mDbHelper;
	private SQLiteDatabase mDb;

	private class DBHelper extends SQLiteOpenHelper {

		public DBHelper(Context ctx) {
			super(ctx, Macro.DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// 会话列表：每个会话一行 (userIdx, isGroup, targetIdx, chatType)
			db.execSQL("CREATE TABLE IF NOT EXISTS tb_news (id INTEGER PRIMARY KEY AUTOINCREMENT, userIdx INTEGER, isGroup INTEGER, "
					+ "targetIdx INTEGER, fileType INTEGER, name VARCHAR, content VARCHAR, extra VARCHAR, msgDate VARCHAR, "
					+ "chatType INTEGER, pushType INTEGER, unreadCount INTEGER DEFAULT 0, friendComment VARCHAR)");
			// 私聊、群聊消息（群聊 receiverIdx 为群索引）
			db.execSQL("CREATE TABLE IF NOT EXISTS tb_msg_friend (id INTEGER PRIMARY KEY AUTOINCREMENT, msgIdx INTEGER, userIdx INTEGER, "
					+ "senderIdx INTEGER, receiverIdx INTEGER, fileType INTEGER, name VARCHAR, content VARCHAR, extra VARCHAR, "
					+ "msgDate VARCHAR, chatType INTEGER, friendComment VARCHAR)");
			db.execSQL("CREATE TABLE IF NOT EXISTS tb_msg_group (id INTEGER PRIMARY KEY AUTOINCREMENT, msgIdx INTEGER, userIdx INTEGER, "
					+ "senderIdx INTEGER, receiverIdx INTEGER, fileType INTEGER, name VARCHAR, content VARCHAR, extra VARCHAR, "
					+ "msgDate VARCHAR, chatType INTEGER, friendComment VARCHAR)");
			// 平台消息及其图文
			db.execSQL("CREATE TABLE IF NOT EXISTS tb_msg_platform (id INTEGER PRIMARY KEY AUTOINCREMENT, msgIdx INTEGER, userIdx INTEGER, "
					+ "fileType INTEGER, content VARCHAR, msgDate VARCHAR)");
			db.execSQL("CREATE TABLE IF NOT EXISTS tb_msg_platform_news (id INTEGER PRIMARY KEY AUTOINCREMENT, parentIdx INTEGER, "
					+ "newsIdx INTEGER, userIdx INTEGER, title VARCHAR, filePath VARCHAR, linkPath VARCHAR)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Each pass moves the schema up one version: from 1 to 2, i is 1 and upgradeToVersion2
			// runs. A file already at 2 runs no pass.
			for (int i = oldVersion; i < newVersion; i++) {
				switch (i) {
				case 1:
					upgradeToVersion2(db);
					break;
				default:
					break;
				}
			}
		}
		
		/**
		 * Fresh installs already get friendComment from onCreate, which replaces onUpgrade there,
		 * so these ALTERs run only on version-1 files. The platform tables are left unchanged.
		 */
		private void upgradeToVersion2(SQLiteDatabase db) {
			String SQL_UPGRADE_DB = "ALTER TABLE tb_news ADD COLUMN friendComment VARCHAR";
			db.execSQL(SQL_UPGRADE_DB);
			SQL_UPGRADE_DB = "ALTER TABLE tb_msg_friend ADD COLUMN friendComment VARCHAR";
			db.execSQL(SQL_UPGRADE_DB);
			SQL_UPGRADE_DB = "ALTER TABLE tb_msg_group ADD COLUMN friendComment VARCHAR";
			db.execSQL(SQL_UPGRADE_DB);
		}
	}

	public DBAdapter(Context ctx) {
		this.mCtx = ctx;
	}

	/**
	 * Returns this so that construction and opening can be chained.
	 */
	public DBAdapter open() {
		mDbHelper = new DBHelper(mCtx);
		mDb = mDbHelper.getWritableDatabase();

		return this;
	}

	public SQLiteDatabase getDB() {
		return mDb;
	}

	/**
	 * Needs open() first, because mDbHelper is null until then.
	 */
	public void close() {
		mDbHelper.close();
	}

	/**
	 * Returns null instead of throwing, so callers must check the result.
	 */
	public Cursor FetchAllData(String tblName) {
		Cursor cursor = null;
		String strQuery = "SELECT * FROM " + tblName;
		try {
			cursor = mDb.rawQuery(strQuery, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cursor;
	}

	public Cursor FetchRequiredData(String tblName, String[] fields) {
		String strQuery = "";
		for (int i = 0; i < fields.length; i++) {
			strQuery += fields[i] + ",";
		}
		// Strips the trailing comma. fields must hold at least one name, or the length is negative
		// and substring throws.
		strQuery = strQuery.substring(0, strQuery.length() - 1);
		strQuery = "SELECT " + strQuery + " FROM " + tblName;
		return mDb.rawQuery(strQuery, null);
	}

	public long InsertRecord(String tblName, String fieldName, String value) {
		ContentValues cv = new ContentValues();
		cv.put(fieldName, value);
		// Returns the new row id, or -1 if the insert fails.
		return mDb.insert(tblName, null, cv);
	}

	public boolean DeleteRecord(String tblName, int rowID) {
		// True only when a row with that id was removed.
		return mDb.delete(tblName, DB_PRIMARY_KEY + "=" + Integer.toString(rowID), null) > 0;
	}

	public Cursor execQuery(String strQuery) {
		Cursor cursor = null;
		try {
			cursor = mDb.rawQuery(strQuery, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cursor;
	}

	/**
	 * Swallows any failure and reports it only as false.
	 */
	public boolean execRawQuery(String strQuery) {
		try {
			mDb.execSQL(strQuery);
		} catch (Exception e) {
			return false;
		}
		return true;
	}
}
