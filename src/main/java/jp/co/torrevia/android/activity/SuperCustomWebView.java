/*
 * Base activity that hosts a WebView and manages login state, logout and image downloads.
 * getLoginInfo reads the login row from the local database into the id, password and address
 * fields. It also builds a unique id of the form "<ANDROID_ID>,<version name>" and stores it on
 * first use. startViewActivity forwards those values to a login activity. doLogout clears WebView
 * cookies. A long press on an image opens showImgDLDialog, whose Yes button calls doGetImage to
 * download on a worker thread and toast the result. mContext, dbHelper, db, mWv and the two flags
 * are static, so every instance shares them. Subclasses must assign dbHelper, mWv, mContext and
 * mAppCon before these methods run.
 */
package jp.co.torrevia.android.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.util.Timer;

import jp.co.torrevia.android.libs.AccessUtils;
import jp.co.torrevia.android.libs.AppVerCheck;
import jp.co.torrevia.android.libs.DBHelper;
import jp.co.torrevia.android.libs.FileUtils;
import jp.co.torrevia.android.libs.ImageUtils;
import jp.co.torrevia.android.libs.R;
import jp.co.torrevia.android.libs.StringUtils;
import jp.co.torrevia.android.libs.SystemUtils;

public abstract class SuperCustomWebView extends Activity {

 protected static Context mContext;

 /**
  * dbHelper is never assigned here. If it is unset, getLoginInfo hits a NullPointerException,
  * which its catch block prints and swallows.
  */
 protected static DBHelper dbHelper;
 protected static SQLiteDatabase db = null;
 private static String TAG = "SuperCustomWebView";
 protected static WebView mWv;
 protected LinearLayout mSplash;

 protected Dialog mDialog = null;
 protected Timer mTimer = null;

 //Intentに渡すパラメータ
 protected static String mStrLogin_id = "";
 protected String mStrLogin_pw = "";
 protected String mStrUnique_id = "";
 protected String mStrAddr = "";

 /**
  * These static flags are read by startViewActivity and setUrl2WebView but are only set elsewhere.
  * They apply to every instance.
  */
 protected static boolean mIsDestroyed = false;
 protected static boolean mIsEnding = false;

 protected AppConstant mAppCon;

 //変数定義
 protected int mRequestCode = AppConstant.REQUEST_DEFAULT;

 /**
  * When this is empty, doGetImage saves into a folder named after the app (getAppName).
  */
 protected String mDownloadFolderName = ""; // ダウンロードフォルダ名

 protected AppVerCheck mAppVerCheck;

 /**
  * dbHelperへクエリを送信し、IDPWを取得する
  */
 public void getLoginInfo(){
  Log.v(TAG+"getLoginInfo()","start");
  //ログイン情報の取得
  try{
   //データベース
   if( db == null || !(db.isOpen()) ){
    db = dbHelper.getWritableDatabase();
   }

   // Read by index: [0] login id, [1] password, [2] unique id as "id,version", [3] address.
   String[] loginRow = dbHelper.readDB(db);
   // A null row blanks id, password and address. A non-null row with a null column keeps the
   // field's previous value.
   if(loginRow == null){
    mStrLogin_id = "";
    mStrLogin_pw = "";
    mStrAddr = "";
   }else{
    if(loginRow[0] != null){
     mStrLogin_id = loginRow[0];
    }

    if(loginRow[1] != null){
     mStrLogin_pw = loginRow[1];
    }
    if(loginRow[3] != null){
     mStrAddr = loginRow[3];
    }
   }

   StringBuilder strBuf = new StringBuilder(64);
   //現在使用しているバージョン名を取得
   String nowVer = SystemUtils.getMyVer(this);
   // Example: stored "abc,1.0" with current version 1.1 gives "abc,1.1"; the same version keeps
   // "abc,1.0" as stored. writeDB runs only on the branch that builds a new id.
   if(loginRow != null && !StringUtils.isEmpty(loginRow[2])){
    String nowUID[] = loginRow[2].split(",");
    // A stored value without a comma makes nowUID[1] throw. The catch below then leaves
    // mStrUnique_id at its earlier value.
    if(SystemUtils.getMyVer(this).equals(nowUID[1])){
     strBuf.append(loginRow[2]);
    }else{
     strBuf.append(nowUID[0]).append(",").append(nowVer);
    }
   }else{
    strBuf.append(Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
    strBuf.append(",").append(nowVer);
    // A new row is written with empty id, password and address, so only the unique id is stored.
    dbHelper.writeDB(db, "", "", strBuf.toString(), "");
   }

   mStrUnique_id = strBuf.toString();

  }catch(Exception e){
   // Any failure is swallowed, which can leave the fields partly updated.
   e.printStackTrace();
  }
 }

 /**
  * startActivity(loginScreen)を呼ぶ。
  */
 public void startViewActivity(int err, Context con, SuperLoginScreen sLs, int requestId){
  Log.v(TAG+"startViewActivity()","start");
  // Nothing is started once the activity is destroyed or ending, so the login screen cannot open
  // over a closing one.
  if(!mIsDestroyed && !mIsEnding){
   mRequestCode = AppConstant.REQUEST_DEFAULT;
   //ログインアクティビティ
   Intent intent = new Intent(con, sLs.getClass());
   //Activityの起動フラグを設定(起動するActivityのタスクを検索し、
   //すでにActivityのインスタンスが生成されている場合は、そのActivityより上にあるActivityを破棄し、
   //生成されたActivityのインスタンスを再利用するようインテントオブジェクトに指示)
   //但しこのフラグを設定しても、onCreateは呼ばれてしまう。時間を要する処理はonResumeに書くのが正解
   intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
   // sLs supplies only its class; a new instance of that class is launched. The extras login_id,
   // login_pw, unique_id, err and mail_addr carry the values loaded by getLoginInfo.
   intent.putExtra("login_id", mStrLogin_id);
   intent.putExtra("login_pw", mStrLogin_pw); //暗号化しない
   intent.putExtra("unique_id", mStrUnique_id);
   intent.putExtra("err", err);
   intent.putExtra("mail_addr", mStrAddr);
   // The login activity's result returns to onActivityResult under requestId.
   startActivityForResult(intent, requestId);
  }
 }

 /**
  * 画面を表示する
  */
 public static void setUrl2WebView(String url){
  Log.v(TAG+"setUrl2WebView()","start");
  if(!mIsDestroyed){
   // This goes through the shared static WebView and, like any WebView call, must run on the UI
   // thread.
   mWv.loadUrl(url);
  }
 }

 /**
  * ダイアログを閉じる関数!
  *
  */
 public void dialog_closeview(){
  if(mDialog != null){
   mDialog.dismiss();
   mDialog = null;
  }
 }

 /**
  * Webアプリ側用ログアウトメソッド。
  */
 public void doLogout(){
  dialog_closeview();
  Log.i(TAG,"doLogOut!");

  //Cookieを削除する
  CookieSyncManager.createInstance(this);
  // CookieSyncManager.createInstance must run before getInstance, which throws otherwise. The
  // final sync() writes the cookie removal to storage.
  CookieSyncManager.getInstance().startSync();
  CookieManager.getInstance().setAcceptCookie(true);
  CookieManager.getInstance().removeAllCookie();
  CookieSyncManager.getInstance().sync();
 }

 /**
  * 画像ダウンロードダイアログを呼び出す
  * @param strImgUrl
  * @param appCon
  */
 public void showImgDLDialog(final String strImgUrl, final AppConstant appCon){

  final AlertDialog.Builder ad = new AlertDialog.Builder(this);

  // 画像取得
  Uri uri = Uri.parse(strImgUrl);
  // The last path segment excludes the query string: for a path /img/b.jpg it is "b.jpg".
  String fname = uri.getLastPathSegment();
  Log.d(TAG, "uri.getLastPathSegment():" + fname);

  if(fname != null && !"".equals(fname)){
   // Names ending in .jpz or containing "_sel_" get an info-only dialog, and no download is
   // offered.
   if(fname.endsWith(".jpz") || fname.contains("_sel_")){
    ad.setIcon(android.R.drawable.ic_menu_info_details);
    ad.setTitle(getString(R.string.msg_protection_image));
    ad.setPositiveButton(getString(R.string.btn_OK),
      new DialogInterface.OnClickListener() {
     public void onClick(DialogInterface dialog, int whichButton) {
      //終了処理
      setResult(RESULT_OK);
     }
    });
   }else{
    // Only names that FileUtils.isImageFile accepts get the Yes/No save dialog. Any other name, or
    // an empty one, shows the unknown-image notice.
    if(FileUtils.isImageFile(fname)){
     ad.setIcon(android.R.drawable.ic_menu_info_details);
     ad.setTitle(getString(R.string.msg_query_save_image));
     ad.setMessage("URL : " + strImgUrl);
     /* OK (positive) button */
     ad.setPositiveButton(getString(R.string.btn_Yes),
       new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int whichButton) {
       // 画像保存実行(非同期)
       doGetImage(strImgUrl, appCon);

       // 画像保存後終了
       setResult(RESULT_OK);
      }
     });
     ad.setNegativeButton(getString(R.string.btn_No),
       new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int whichButton) {
       //終了処理
       setResult(RESULT_CANCELED);
      }
     });
    }else{
     ad.setIcon(android.R.drawable.ic_menu_info_details);
     ad.setTitle(getString(R.string.msg_unknown_image));
     ad.setPositiveButton(getString(R.string.btn_OK),
       new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int whichButton) {
       //終了処理
       setResult(RESULT_OK);
      }
     });
    }
   }
  }else{
   ad.setIcon(android.R.drawable.ic_menu_info_details);
   ad.setTitle(getString(R.string.msg_unknown_image));
   ad.setPositiveButton(getString(R.string.btn_OK),
     new DialogInterface.OnClickListener() {
    public void onClick(DialogInterface dialog, int whichButton) {
     //終了処理
     setResult(RESULT_OK);
    }
   });
  }

  ad.setCancelable(true);

  // Any open dialog is closed first, so mDialog always refers to the one now showing.
  dialog_closeview();

  mDialog = ad.create();
  mDialog.show();

 }

 public void doGetImage(final String strImgUrl, final AppConstant appCon) {
  // (3) イベント受け取り
  Handler handler = new Handler() {
   public void handleMessage(Message msg) {
    // handleMessageで実行内容を記述
    Log.v(TAG+"doGetImage.handler", "handleMessage!!");
    Toast.makeText(SuperCustomWebView.mContext, (String) msg.obj, Toast.LENGTH_LONG).show();
   }
  };

  // (4) Runnableオブジェクトを作成し別スレッドで実行(通信はUIスレッド外)
  new Thread(new Runnable() {
   public void run() {
    // スレッドで実行内容を記述
    String rtnMsg;
    try {
     AccessUtils ua = new AccessUtils();
     // The network read runs on the worker thread. Any exception from the download or the save
     // goes to the failure message.
     byte[] rtnBuf = ua.getData(strImgUrl, SuperCustomWebView.this, appCon);

     // 保存処理(画像として保存;フォルダ未指定時はアプリ名)
     String rtnFilePath;
     // An empty mDownloadFolderName falls back to the app-name string resource as the folder.
     if(mDownloadFolderName.length() == 0){
      rtnFilePath = ImageUtils.saveDownloadFile(SuperCustomWebView.mContext, strImgUrl, rtnBuf, SuperCustomWebView.mContext.getString(appCon.getAppName()));
     }else{
      rtnFilePath = ImageUtils.saveDownloadFile(SuperCustomWebView.mContext, strImgUrl, rtnBuf, mDownloadFolderName);
     }

     // The toast text is the success message, then a line break, then the saved path returned by
     // saveDownloadFile.
     rtnMsg = getString(R.string.msg_complete_save_image) + System.getProperty("line.separator") + rtnFilePath;

    } catch (Exception e) {
     Log.e(SuperCustomWebView.TAG+"responseResult : ", e.toString());
     // The toast text is the failure message followed by the exception's message, which can be
     // "null".
     rtnMsg = getString(R.string.msg_failure_save_image) + System.getProperty("line.separator") + e.getMessage();
    }
    // handleMessage shows the result as a toast on the UI thread.
    handler.sendMessage(handler.obtainMessage(0, rtnMsg));
   }
  }).start();
 }

 /**
  * ロングクリックイベントリスナ
  */
 public class OnLongClick implements View.OnLongClickListener {

  public boolean onLongClick(View v){
   // 状態をチェック

   final WebView webView = (WebView)v;
   final WebView.HitTestResult hr = webView.getHitTestResult();
   //getExtra()拡張済み情報取得、getType()URLの種類取得
   final int type = hr.getType();
   Log.d(TAG, "HitTestResult.getType:" + type);
   boolean ret = true;

   // The three image hit types open the download dialog and return false, so the default
   // long-press handling still runs. Every other type returns true and is consumed.
   switch (type) {
   case WebView.HitTestResult.IMAGE_TYPE:
   case WebView.HitTestResult.IMAGE_ANCHOR_TYPE:
   case WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE:
    String url = hr.getExtra();
    // A null or empty image URL skips the dialog but still returns false.
    if(url != null && !"".equals(url)){
     //ダウンロードダイアログを呼び出す。
     showImgDLDialog(url, mAppCon);
    }
    ret = false;
    break;
   default:
    break;
   }
   return ret;
  }
 }

}
