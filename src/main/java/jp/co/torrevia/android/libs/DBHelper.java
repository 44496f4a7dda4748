/*
 * Keeps the saved login in a SQLite database as a single row of four text columns. The framework
 * calls onCreate when the file is first made and onUpgrade when DB_VERSION is raised. readDB
 * returns the first row as an array, and writeDB replaces any existing rows with one new row.
 */
package jp.co.torrevia.android.libs;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * ログイン情報(1行のみ)を保持するDB.
 * Row: [0] login id, [1] password, [2] unique id "ANDROID_ID,versionName", [3] mail address.
 */
public class DBHelper extends SQLiteOpenHelper {
	final private static String DB_NAME = "login.db"; // データベース名
	/**
	 * Raising this runs onUpgrade, which drops and recreates the table and so discards the saved
	 * login.
	 */
	final private static int DB_VERSION = 1; // データベースのバージョン

	final private static String LOGIN_TABLE = "login_m";
	final private static String LOGIN_ID = "login_id";
	final private static String LOGIN_PW = "login_pw";
	final private static String UNIQUE_ID = "unique_id";
	final private static String MAIL_ADDRESS = "mail_address";

	public DBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table if not exists " + LOGIN_TABLE + "(" + LOGIN_ID + " text, "
				+ LOGIN_PW + " text, " + UNIQUE_ID + " text, " + MAIL_ADDRESS + " text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("drop table if exists " + LOGIN_TABLE);
		onCreate(db);
	}

	/**
	 * ログイン情報を読み込む
	 * @param db
	 * @return [ログインID, パスワード, ユニークID, メールアドレス]、未登録なら null
	 */
	public String[] readDB(SQLiteDatabase db) {
		Cursor c = db.query(LOGIN_TABLE, new String[] {LOGIN_ID, LOGIN_PW, UNIQUE_ID, MAIL_ADDRESS}, null, null, null, null, null);
		try {
			// An empty table gives null, so callers must handle a missing login.
			if (!c.moveToFirst()) {
				return null;
			}
			// Indexes 0 to 3 follow the projection array above.
			return new String[] {c.getString(0), c.getString(1), c.getString(2), c.getString(3)};
		} finally {
			// The cursor is closed on both the null return and the array return.
			c.close();
		}
	}

	/**
	 * ログイン情報を書き込む(既存の行を置き換える)
	 * @param db
	 * @param id ログインID
	 * @param pw パスワード
	 * @param uniqueId ユニークID
	 * @param mail メールアドレス
	 */
	public void writeDB(SQLiteDatabase db, String id, String pw, String uniqueId, String mail) {
		ContentValues cv = new ContentValues();
		cv.put(LOGIN_ID, id);
		cv.put(LOGIN_PW, pw);
		cv.put(UNIQUE_ID, uniqueId);
		cv.put(MAIL_ADDRESS, mail);
		// Delete and insert share one transaction, so an exception between them ends it without
		// setTransactionSuccessful and the earlier row stays.
		db.beginTransaction();
		try {
			// Clearing every row first keeps the table at one row however often writeDB is called.
			db.delete(LOGIN_TABLE, null, null);
			db.insert(LOGIN_TABLE, null, cv);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}
}
