/*
 * Manages a local SQLite database with a purchase-history table and a cancel-history table, all
 * columns stored as text. onCreate makes both tables if absent, and onUpgrade drops and recreates
 * them, discarding every row. Each read and write helper takes an SQLiteDatabase that the caller
 * has already opened, so opening and closing it is the caller's job. Most purchase helpers match
 * rows by add_history_id, but accountingTableHistoryIdUpdate matches by product_id. After
 * creation, no helper here touches the cancel table.
 */
package jp.co.torrevia.android.libs;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class AccountingDBHelper extends SQLiteOpenHelper {
  final private static String DB_NAME = "accounting.db"; // データベース名
  
  //データベース更新用カラム定義
  final private static String ACCOUNTING_TABLE = "accounting_m";
  final private static String ADD_HISTORY_ID = "add_history_id";
  final private static String CANCEL_HISTORY_ID = "cancel_history_id";
  final private static String PRODUCT_ID = "product_id";
  final private static String PURCHASE_TIME = "purchase_time";
  final private static String ORDER_ID = "order_id";
  final private static String CANCEL_TABLE = "cancel_m";
  /**
   * Inserts from accountingTableWrite leave this column unset, so it starts as '0' until
   * accountingTableFlgUpdate changes it.
   */
  final private static String RES_FLG = "res_flg";

  //テーブル作成用SQL
  //キャンセル履歴
  final private static String SQL_CANCEL_TABLE_COLUMNS =
      "(" +
    CANCEL_HISTORY_ID + " text" +
      ")";
  //決済履歴
  final private static String SQL_ACCOUNTING_TABLE_COLUMNS =
      "(" +
    ADD_HISTORY_ID + " text, " +
    PRODUCT_ID + " text, " +
    PURCHASE_TIME + " text, " +
    ORDER_ID + " text, " +
    RES_FLG + " text DEFAULT '0'" +
      ")";

  final private static String SQL_CREATE_TABLE = "create table if not exists ";
  /**
   * onUpgrade adds each table name after this prefix to drop that table.
   */
  final private static String SQL_UPDATE_TABLE = "drop table if exists ";

  /**
   * Raising this number triggers onUpgrade, which drops both tables along with all stored history.
   */
  final private static int DB_VERSION = 1; // データベースのバージョン

  public AccountingDBHelper(Context context) {
    super(context, DB_NAME, null, DB_VERSION);
  }

  @Override
  public void onCreate(SQLiteDatabase db) {
    db.execSQL(SQL_CREATE_TABLE + CANCEL_TABLE + SQL_CANCEL_TABLE_COLUMNS);
    db.execSQL(SQL_CREATE_TABLE + ACCOUNTING_TABLE + SQL_ACCOUNTING_TABLE_COLUMNS);
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    // Dropping before onCreate is what lets a new column layout take effect, because "create table
    // if not exists" would leave an old table as it was.
    db.execSQL(SQL_UPDATE_TABLE + CANCEL_TABLE);
    db.execSQL(SQL_UPDATE_TABLE + ACCOUNTING_TABLE);
    onCreate(db);
  }

  /**
   * 決済履歴_Tableへのinsert
   * @param db
   * @param add_history_id
   * @param product_id
   * @param purchase_time
   * @param order_id
   */
  public void accountingTableWrite(SQLiteDatabase db, String add_history_id, String product_id, String purchase_time, String order_id) {
    ContentValues cv = new ContentValues();
    cv.put(ADD_HISTORY_ID, add_history_id);
    cv.put(PRODUCT_ID, product_id);
    cv.put(PURCHASE_TIME, purchase_time);
    cv.put(ORDER_ID, order_id);
    // The empty nullColumnHack only matters for empty values, which cannot happen here because
    // four columns are always put.
    db.insert(ACCOUNTING_TABLE, "", cv);
  }

  /**
   * 決済履歴_Tableの更新
   * @param db
   * @param add_history_id
   * @param product_id
   * @param purchase_time
   * @param order_id
   */
  public int accountingTableUpdate(SQLiteDatabase db, String add_history_id, String product_id, String purchase_time, String order_id) {
    ContentValues cv = new ContentValues();
    cv.put(PRODUCT_ID, product_id);
    cv.put(PURCHASE_TIME, purchase_time);
    cv.put(ORDER_ID, order_id);
    // Returns how many rows matched add_history_id; 0 means nothing was written. The table has no
    // key, so every duplicate match is updated.
    return db.update(ACCOUNTING_TABLE, cv, ADD_HISTORY_ID + " = ?", new String[] {String.valueOf(add_history_id)});
  }

  /**
   * 決済履歴_Tableのフラグ更新
   * @param db
   * @param add_history_id
   * @param res_flg
   */
  public void accountingTableFlgUpdate(SQLiteDatabase db, String add_history_id, String res_flg) {
    ContentValues cv = new ContentValues();
    cv.put(RES_FLG, res_flg);
    // The row count is discarded here, so a caller cannot tell whether any row matched.
    db.update(ACCOUNTING_TABLE, cv, ADD_HISTORY_ID + " = ?", new String[] {String.valueOf(add_history_id)});
  }

  /**
   * 決済履歴_Tableのhistory_id更新
   * @param db
   * @param add_history_id
   * @param product_id
   * @return
   */
  public int accountingTableHistoryIdUpdate(SQLiteDatabase db, String add_history_id, String product_id) {
    ContentValues cv = new ContentValues();
    cv.put(ADD_HISTORY_ID, add_history_id);
    // Matches on product_id, so every purchase row for that product receives the new history ID.
    return db.update(ACCOUNTING_TABLE, cv, PRODUCT_ID + " = ?", new String[] {String.valueOf(product_id)});
  }

  /**
   * 決済履歴_Tableから全レコード取得
   * @param db
   * @return
   * @throws Exception
   */
  public List<AccountingTableBean> accountingTableRead(SQLiteDatabase db) throws Exception {
    // Rows are ordered by add_history_id as text, so for instance "10" sorts before "9".
    Cursor c = db.query(ACCOUNTING_TABLE, new String[] {ADD_HISTORY_ID, PRODUCT_ID, PURCHASE_TIME, ORDER_ID, RES_FLG }, null, null, null, null, ADD_HISTORY_ID );

    //レコード件数を取得
    int subGroupCount = c.getCount();
    AccountingTableBean item = null;

    // An empty table yields null rather than an empty list, so callers must check for null before
    // iterating.
    if (subGroupCount != 0) {
      List<AccountingTableBean> list = new ArrayList<AccountingTableBean>();
      item = new AccountingTableBean();
      // Columns are read by index in the same order as the projection in the query above.
      for (boolean hasRow = c.moveToFirst(); hasRow; hasRow = c.moveToNext()) {
        AccountingTableBean bean = new AccountingTableBean();
        bean.setAddHistoryId(c.getString(0));
        bean.setProductId(c.getString(1));
        bean.setPurchaseTime(c.getString(2));
        bean.setOrderId(c.getString(3));
        bean.setResFlg(c.getString(4));
        list.add(bean);
      }
      c.close();
      return list;
    } else {
      c.close();
      return null;
    }
  }

  /**
   * 決済履歴_Tableから消す
   * @param db
   * @param history_id
   */
  public void accountingTableDelete(SQLiteDatabase db, String history_id) {
    db.delete(ACCOUNTING_TABLE, ADD_HISTORY_ID + " = ?", new String[] {String.valueOf(history_id)});
  }

  /**
   * DB履歴格納用Bean
   */

  //決済 Table
  public class AccountingTableBean {
    //history_id
    private String addHistoryId = "";
    public String getAddHistoryId() {
      return addHistoryId;
    }
    public void setAddHistoryId(String addHistoryId) {
      this.addHistoryId = addHistoryId;
    }

    //product_id
    private String productId = "";
    public String getProductId() {
      return productId;
    }
    public void setProductId(String productId) {
      this.productId = productId;
    }

    //purchase_time
    private String purchaseTime = "";
    public String getPurchaseTime() {
      return purchaseTime;
    }
    public void setPurchaseTime(String purchaseTime) {
      this.purchaseTime = purchaseTime;
    }

    //order_id
    private String orderId = "";
    public String getOrderId() {
      return orderId;
    }
    public void setOrderId(String orderId) {
      this.orderId = orderId;
    }

    //res_flg
    private String resFlg = "";
    public String getResFlg() {
      return resFlg;
    }
    public void setResFlg(String resFlg) {
      this.resFlg = resFlg;
    }
  }

  //キャンセル Table
  public class CancelTableBean {
    //history_id
    private String cancelHistoryId = "";
    public String getCancelHistoryId() {
      return cancelHistoryId;
    }
    public void setCancelHistoryId(String cancelHistoryId) {
      this.cancelHistoryId = cancelHistoryId;
    }
  }
}
