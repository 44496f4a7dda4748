/*
 * Base activity that lets the user supply one photo, either from the camera or from an image
 * picker, and leaves the posting itself to subclasses. callCamera first inserts an empty
 * MediaStore row and hands its URI to the camera app. callGallary and callImageViewer both start
 * pickers under REQUEST_PICK_CONTACT. onActivityResult sets mReturnCameraOrGallary on success,
 * stores a picked URI, and on cancel deletes the empty camera row. Every cancel path (Back key,
 * the OnClickCancel and OnKeyBack listeners, OK in showDialog) sets RESULT_FAILURE and finishes.
 * mHandler and mContext are never assigned here, so a subclass must set both before postNotify
 * runs.
 */
package jp.co.torrevia.android.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import java.util.ArrayList;

import jp.co.torrevia.android.libs.R;

/**
 * 画像のポストを行う基底クラス。<br>
 * 異なる部分はサブクラスに記述する。<br>
 */
public abstract class GenericPostPhoto extends Activity{

 /**
  * This is an instance field, so a subclass cannot replace it. The inner listeners read it through
  * the outer instance, so their logs carry this tag too.
  */
 protected final String TAG = "GenericPostPhoto";

 // ▲ダイアログ定義
 /** (ダイアログ)カメラかギャラリーか ダイアログ選択肢ID **/
 protected static final int DLGID_CAM_OR_GAL = 0;

 /**確認用ダイアログ**/
 protected static final int DLGID_POST = 1;

 /** (トースト)投稿開始 **/
 protected static final int TSTID_POST_START = 0;

 /** (トースト)投稿成功 **/
 protected static final int TSTID_POST_SUCCESS = 1;

 /** (トースト)投稿失敗 **/
 protected static final int TSTID_POST_FAILURE = 2;

 /** (カメラ)取り込んだ画像を参照するためのデータ **/
 protected Uri mUriPicture = null;

 /** ログイン情報を保持する(アプリ側からインテントで渡される) **/
 protected String mStrLogin_id = "";

 /** ログイン情報を保持する(アプリ側からインテントで渡される) **/
 protected String mStrLogin_pw = "";

 /** ログイン情報を保持する(アプリ側からインテントで渡される) **/
 protected String mStrUnique_id = "";

 /** ポストする先を保持する(アプリ側からインテントで渡される) **/
 protected int mPostAddrId = 0;

 /** 投稿先名の表示名称(アプリ側からインテントで渡される) **/
 protected String mStrPostAddr = "";

 /**共有ボタン識別用**/
 protected Boolean mKyoyuFlag = false;

 /** 題名 **/
 protected String mStrPostSubject = "";

 /** 本文 **/
 protected String mStrPostBody = "";

 /** サービスURL **/
 protected String URL_DO_LOGIN;

 /** サービスURL **/
 protected String URL_POST_PHOTO;

 /** Webアプリケーション定数 **/
 protected AppConstant mAppConstant = null;

 /** エラーメッセージ **/
 protected String mErrMessage = "";

 /** 画像データ(文字列)を保持する **/
 protected ArrayList<String> mStrPictDataArray = new ArrayList<String>();

 /** BitmapDataType **/
 protected ArrayList<Bitmap> mBmpPreviewArray = new ArrayList<Bitmap>();

 /** このActivity内 Dialog兼 変数 **/
 protected AlertDialog mDialog = null;

 /** カメラ/ギャラリーフラグ **/
 protected Boolean mReturnCameraOrGallary = false;

 /** 投稿最大サイズ **/
 protected final int POST_MAX_SIZE = 1024000;

 /** Androidメインスレッドハンドル **/
 protected Handler mHandler;

 /** このActivityコンテキスト **/
 protected static Context mContext;

 //------------------------------------------------------------Androidアプリケーションライフサイクル(オーバーライド)開始

 /**
  * onActivityResult(カメラ/ギャラリ選択後)<br>
  * @param requestCode
  * @param resultCode
  * @param data
  */
 @Override
 protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
  Log.d(this.TAG, "SuperPostPhoto onActivityResult START");

  // Only RESULT_OK together with one of the two picker request codes returns early. Any other
  // combination, including RESULT_OK with a code such as REQUEST_IMAGE_EDIT, falls through and
  // clears mUriPicture.
  if(resultCode == RESULT_OK){

   if(requestCode == AppConstant.REQUEST_CAMERA){ //カメラ起動後
    // The camera has already written into the URI that callCamera stored, so the returned Intent
    // is not read.
    mReturnCameraOrGallary = true;
    return;
   }else if(requestCode == AppConstant.REQUEST_PICK_CONTACT){ //ギャラリー起動後
    mReturnCameraOrGallary = true;
    // Pickers return the chosen image's URI in data. This line requires data to be non-null on
    // RESULT_OK.
    mUriPicture = data.getData();
    return;
   }

  }

  // The entry callCamera inserted before launching stays empty when the capture is cancelled.
  if(requestCode == AppConstant.REQUEST_CAMERA && mUriPicture != null){
   getContentResolver().delete(mUriPicture, null, null);
  }
  // After a cancel or an unhandled request, subclasses see null here rather than a stale URI.
  mUriPicture = null;

 }

 /**
  * ダイアログ表示<br>
  * @param act
  * @param title
  * @param messege
  */
 protected void showDialog(final Activity act, final String title, final String messege){
  Log.d(this.TAG, "SuperPostPhoto showDialog START");

  // Only one dialog is kept at a time. The previous one is dismissed before mDialog is replaced,
  // so dialogs never stack.
  if(mDialog != null){
   mDialog.dismiss();
   mDialog = null;
  }

  final AlertDialog.Builder ad = new AlertDialog.Builder(act);
  ad.setTitle(title);
  ad.setMessage(messege);
  // OK is the only button, and it always ends the activity with RESULT_FAILURE, so showing this
  // dialog always ends the screen as failed.
  ad.setPositiveButton(act.getString(R.string.btn_OK), new DialogInterface.OnClickListener(){
   public void onClick(final DialogInterface dialog, final int whichButton){
    final Intent intent = new Intent();
    setResult(AppConstant.RESULT_FAILURE, intent);
    finish();
   }
  });

  mDialog = ad.create();
  mDialog.show();

 }

 /**
  * 戻るボタン制御<br>
  * 戻るボタンでActivityを終了する<br>
  * @param keyCode
  * @param event
  */
 @Override
 public boolean onKeyDown(final int keyCode, final KeyEvent event) {
  Log.d(this.TAG, "SuperPostPhoto onKeyDown START");

  // Back is consumed here: returning true skips the default handling. The second setResult,
  // carrying an empty Intent, replaces the first.
  if( keyCode == KeyEvent.KEYCODE_BACK ) {
   // 戻るボタンが押された
   Log.i(this.TAG+"onKeyDown", "KEYCODE_BACK Pushed!");
   // データを戻して終了する
   setResult(AppConstant.RESULT_FAILURE);

   final Intent intent = new Intent();

   setResult(AppConstant.RESULT_FAILURE, intent);
   finish();
   return true;
  }

  // Keys other than Back keep the normal Activity behaviour.
  return super.onKeyDown(keyCode, event);
 }

 /**
  * Android UIメインスレッドで、ログ表示/Toast実行を行う補助メソッド<br>
  * @param logId
  * @param tag
  * @param log
  * @param msg
  */
 protected void postNotify(final char logId, final String tag, final String log, final String msg){
  Log.d(this.TAG, "SuperPostPhoto postNotify START");

  // Posting the Runnable lets worker threads call this method. mHandler must be bound to the main
  // thread, because the Toast below needs it.
  this.mHandler.post(new Runnable(){
   public void run(){
    // The letters d, e, i and w map to their log levels. 'v' and any other char both log at
    // verbose.
    switch (logId) {
    case 'd':
     android.util.Log.d(tag, log);
     break;
    case 'e':
     android.util.Log.e(tag, log);
     break;
    case 'i':
     android.util.Log.i(tag, log);
     break;
    case 'w':
     android.util.Log.w(tag, log);
     break;
    case 'v':
    default:
     android.util.Log.v(tag, log);
     break;
    }
    // The toast appears for every logId and uses the static mContext, which must be set before the
    // first call.
    Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
   }
  });
 }

 //------------------------------------------------------------Androidアプリケーションライフサイクル(オーバーライド)終了

 //------------------------------------------------------------アプリケーション特有メソッド開始

 /**
  * カメラ起動<br>
  * 端末のカメラ機能を呼び出す<br>
  * 撮影後のデータを呼び出し元に返す<br>
  * onActivityResultで画像を取得する<br>
  */
 protected void callCamera(){
  Log.d(this.TAG, "SuperPostPhoto callCamera START");

  // 「カメラで撮影」
  final ContentValues values = new ContentValues();
  // The title is "PF_" plus the current epoch milliseconds, so captures taken in different
  // milliseconds get distinct names.
  values.put(MediaStore.Images.Media.TITLE, "PF_" + System.currentTimeMillis() + ".jpg");
  values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
  // The row is created before the camera starts, so the camera app writes straight into it. If the
  // capture is cancelled, onActivityResult deletes the row.
  mUriPicture = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

  final Intent it = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
  it.putExtra(MediaStore.EXTRA_OUTPUT, mUriPicture);
  // The result arrives in onActivityResult under REQUEST_CAMERA.
  startActivityForResult(it, AppConstant.REQUEST_CAMERA);
 }

 /**
  * ギャラリー起動<br>
  * カメラ以外の画像選択方法を呼び出す<br>
  * 画像を選択後その画像を呼出元に返す<br>
  * onActivityResultで画像を取得する<br>
  */
 protected void callGallary(){
  Log.d(this.TAG, "SuperPostPhoto callGallary START");

  //カメラ以外の画像を選択する(ファイラなどを指定)
  final Intent it = new Intent(Intent.ACTION_PICK);
  // The MIME filter limits ACTION_PICK to image items.
  it.setType("image/*");

  startActivityForResult(it, AppConstant.REQUEST_PICK_CONTACT);
 }

 /**
  * イメージビューア起動<br>
  * 画像選択<br>
  * onActivityResultで画像を取得する<br>
  */
 protected void callImageViewer() {
  Log.d(this.TAG, "SuperPostPhoto callImageViewer START");

  Intent i = new Intent();

  i.setType("image/*");
  // This uses the same request code as callGallary, so onActivityResult handles both pickers
  // identically, reading the URI from data.
  i.setAction(Intent.ACTION_GET_CONTENT);

  // 他のアプリを呼び出して結果を取得する。
  startActivityForResult(i, AppConstant.REQUEST_PICK_CONTACT);
 }

 /** キャンセル選択時のリスナ **/
 public class OnClickCancel implements DialogInterface.OnClickListener{

  /** カメラかギャラリーの判定に使うインスタンス**/
  int mKind = 0;

  /**
   * コンストラクタ
   */
  public OnClickCancel(final Activity act, final int i){
   this.mAct = act;
   mKind = i;
  }

  Activity mAct;

  /**
  * 選択時イベント
  */
  public void onClick(final DialogInterface dialog, final int whichButton){
   //strUriPictureにnullを設定
   mUriPicture = null;
   //配列の初期化
   if(mStrPictDataArray.size() > 0){
    // Both lists are cleared together, keeping preview bitmaps aligned index-for-index with the
    // image strings. Only the size of the string list is checked.
    mStrPictDataArray.clear();
    mBmpPreviewArray.clear();
   }

   Intent intent = new Intent();
   setResult(AppConstant.RESULT_FAILURE, intent);
   finish();

   mAct.setResult(AppConstant.RESULT_FAILURE);
  }

 }

 /** キーイベント **/
 protected class OnKeyBack implements DialogInterface.OnKeyListener {

  /** Activityインスタンス **/
  Activity mAct;

  /**
   * コンストラクタ
   */
  public OnKeyBack(final Activity act){
   mAct = act;
  }

  /**
   * Returns true only for Back, which stops the dialog from also handling it. Other keys return
   * false and reach the dialog's default handling.
   */
  public boolean onKey(final DialogInterface dialog, final int keyCode, final KeyEvent event) {

   boolean ret = false;

   if( keyCode == KeyEvent.KEYCODE_BACK ) {
    // 戻るボタンが押された
    Log.i(TAG+"onKey", "KEYCODE_BACK Pushed!");
    // データを戻して終了する
    setResult(AppConstant.RESULT_FAILURE);

    //strUriPictureにnullを設定
    mUriPicture = null;
    //配列の初期化
    if(mStrPictDataArray.size() > 0){
     // This is the same reset as in OnClickCancel, so Back and Cancel leave identical state.
     mStrPictDataArray.clear();
     mBmpPreviewArray.clear();
    }

    final Intent intent = new Intent();

    setResult(AppConstant.RESULT_FAILURE, intent);
    finish();

    mAct.setResult(AppConstant.RESULT_FAILURE);

    ret = true;
   }
   return ret;
  }
 }

}
