/*
 * Opens the app's SQLite file at schema version 1 and, when the file is first created, builds a
 * single table of decome entries keyed by an autoincrement _ID; the column-name constants are
 * public for the queries that read and write it. onUpgrade does nothing, so raising the version
 * would leave the existing table unchanged.
 */
package jp.co.torrevia.android.appcroozblogeditor.etc;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;
import android.util.Log;

/**
 * A wrapper class for SQLite database to use.
 */
public class DatabaseHelper extends SQLiteOpenHelper{


	//DB名前
    private static final String DATABASE_NAME    = "DECOME_DATABASE.db";

    //DBバージョン
    private static final int DATABASE_VERSION = 1;

    //テーブル名
    public static final String DECOME_TABLE = "DECOME_TABLE";

    //カラム名（ID）
    public static final String FIELD_DECOME_ID = "DECOME_ID";

    //カラム名（ブログID）
    public static final String FIELD_BLOG_ID = "BLOG_ID";

    //カラム名（デコメカテゴリ）
    public static final String FIELD_DECOME_CATEGORY = "DECOME_CATEGORY";

    //カラム名（デコメ履歴）
    public static final String FIELD_DECOME_HISTORY = "DECOME_HISTORY";

    //カラム名（ＮＥＷフラグ）
    public static final String FIELD_NEW_FLAG = "NEW_FLAG";

    //カラム名（自デコメフラグ）
    public static final String FIELD_MY_DECOME_FLAG = "MY_DECOME_FLAG";

    //カラム名（ファイルパス）
    public static final String FIELD_FILE_PATH = "FILE_PATH";

    //カラム名（ダウンロードＵＲＬ）
    public static final String FIELD_DOWNLOAD_URL = "DOWNLOAD_URL";

    //カラム名（オリジナルタグ）
    public static final String FIELD_ORIGINAL_TAG = "ORIGINAL_TAG";

    public DatabaseHelper(Context context) {
        // SQLiteOpenHelper calls onCreate when the database does not yet exist and onUpgrade when
        // the stored version is lower than this one.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        db.beginTransaction();
        // If execSQL throws, setTransactionSuccessful is skipped and endTransaction rolls the
        // statement back; the exception is only logged, not rethrown.
        try {
            // Every column but DECOME_HISTORY is NOT NULL, so an insert must supply all of them or
            // fail.
            String query = "CREATE TABLE " + DECOME_TABLE + " ("
            		 				+ BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            		 				+ FIELD_BLOG_ID + " TEXT NOT NULL,"
            		 				+ FIELD_DECOME_ID + " TEXT NOT NULL,"
            		 				+ FIELD_DECOME_CATEGORY + " INTEGER NOT NULL,"
		                      		+ FIELD_DECOME_HISTORY + " TEXT,"
		                       		+ FIELD_NEW_FLAG + " INTEGER NOT NULL,"
		                       		+ FIELD_MY_DECOME_FLAG + " INTEGER NOT NULL,"
		                       		+ FIELD_FILE_PATH + " TEXT NOT NULL,"
		                       		+ FIELD_DOWNLOAD_URL + " TEXT NOT NULL,"
		                       		+ FIELD_ORIGINAL_TAG + " TEXT NOT NULL );";
            db.execSQL(query);
            db.setTransactionSuccessful();
        } catch (Exception e) {
			Log.d("decomeDL", e.toString());
		} finally {
            db.endTransaction();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        //Currently nothing to do.
    }

}
