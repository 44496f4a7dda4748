/*
 * Checks whether a newer app version is available and offers to open the store page. The
 * constructor compares today's yyyyMMdd date with the last successful check date kept in per-app
 * preferences. If a check already succeeded today, doInBackground skips the request. Otherwise it
 * posts to the version URL and takes the first non-blank response line as the server version.
 * onPostExecute records today as checked, compares that version with the installed one, and shows
 * the update dialog only when the server's version is newer.
 */
package jp.co.torrevia.android.libs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.Date;

import jp.co.torrevia.android.activity.AppConstant;

import org.apache.http.HttpResponse;

public class AppVerCheck extends AsyncTask<Void, Void, String> {

  private static final String TAG = "VersionCheck";

  protected String mStrUniqueId = "";

  private Activity mActivity = null;
  private AppConstant mAppCon = null;

  private SharedPreferences mPref;
  private String mToday;

  /**
   * True when today's check already succeeded; doInBackground then returns null without making a
   * request.
   */
  private boolean checkFlag =false;

  public AppVerCheck(Activity activity, AppConstant appCon, String strUniqueId) {
    mActivity = activity;
    mAppCon = appCon;
    mStrUniqueId = strUniqueId;

    // var & put today.
    final SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
    Date date = new Date();
    mToday = sdf.format(date);

    // set pref instance
    mPref = mActivity.getSharedPreferences("Pref" + mActivity.getString(mAppCon.getAppName()), Activity.MODE_PRIVATE);
    String prefday = mPref.getString("prefday", "00000000");

    Log.d(TAG, "today = " + mToday + " : prefday = " + prefday);

    // Fixed-width yyyyMMdd strings sort in the same order as the dates they name. A stored date
    // equal to today, or later than today if the clock moved back, sets the skip flag.
    if (prefday.compareTo(mToday) >= 0) {
      checkFlag =true;
    }

  }

  @Override
  protected String doInBackground(Void... params) {
    String result = null;
    if (checkFlag ) {
      return result;
    }

    try {
      HttpResponse rtnResponse = AccessUtils.doPost(
          ProtocolUtils.makeApiUrl(mActivity, mAppCon.getUrlGetVer(), mAppCon),
          null, mActivity, mAppCon, mStrUniqueId);

      // The reader uses a 64-char buffer. Blank lines before the version are skipped, and a body
      // with only blank lines leaves result null.
      BufferedReader bufferReader = new BufferedReader(new InputStreamReader(
          rtnResponse.getEntity().getContent()), 64);
      // パース
      result = bufferReader.readLine();
      while (result != null && result.equals("")) {
        result = bufferReader.readLine();
      }
      bufferReader.close();

      // A cancelled task discards the value it read.
      if (isCancelled()) {
        result = null;
      }

    } catch(Exception e) {
      // Any network or read failure yields null, so no date is stored and the next run tries
      // again.
      e.printStackTrace();
      result=null;
    }
    return result;
  }

  @Override
  protected void onPostExecute(String result) {

    if (result != null) {
      // 前回チェックした日付を書き込む
      SharedPreferences.Editor Editor = mPref.edit();
      Editor.putString("prefday", mToday);
      Editor.commit();

      // バージョンアップ処理
      String myVer = SystemUtils.getMyVer(mActivity);
      Log.d(TAG, "myVer = " + myVer + " : nowVer = " + result);
      // Compared part by part, numerically (1.9 < 1.10); the dialog is shown only when the server
      // value is newer than the installed version.
      if (compareVersion(myVer, result) < 0) {
        showAppUpdateDialog();
      }
    }
  }

  /** Compares dotted versions part by part: as numbers where both parts are digits, a missing part as 0. */
  private static int compareVersion(String a, String b) {
    String[] x = a.split("\\."), y = b.split("\\.");
    for (int i = 0; i < Math.max(x.length, y.length); i++) {
      String p = i < x.length ? x[i] : "0", q = i < y.length ? y[i] : "0";
      // Example: "2.1" against "2.1.3" ties on 2 and 1, then compares the missing part as 0 with 3
      // and returns a negative value. Parts that are not all digits fall back to string order.
      int c = p.matches("\\d+") && q.matches("\\d+") ? new BigInteger(p).compareTo(new BigInteger(q)) : p.compareTo(q);
      if (c != 0) {
        return c;
      }
    }
    return 0;
  }

  private void showAppUpdateDialog() {

    AlertDialog.Builder ad = new AlertDialog.Builder(mActivity);
    ad.setTitle(mActivity.getString(R.string.title_versionup));
    ad.setMessage(mActivity.getString(R.string.msg_versionup_notify) + "\n" + mActivity.getString(R.string.msg_versionup_next_market));

    // Read outside the listener so the click handler builds the store URI from this app's own
    // package name.
    final String packName = mActivity.getPackageName();
    ad.setPositiveButton(mActivity.getString(R.string.btn_market),
        new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int which) {
            // マーケットを起動する
            Uri uri = Uri.parse("market://details?id=" + packName);
            Intent i = new Intent(Intent.ACTION_VIEW, uri);
            try {
              mActivity.startActivity(i);
            } catch (ActivityNotFoundException e) {
              Log.d(TAG, e.getMessage());
            }
            mActivity.setResult(Activity.RESULT_OK);
          }
        });
    ad.setNegativeButton(mActivity.getString(R.string.btn_Cancel),
        new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int which) {
            mActivity.setResult(Activity.RESULT_CANCELED);
          }
        });
    ad.create().show();
  }
}
