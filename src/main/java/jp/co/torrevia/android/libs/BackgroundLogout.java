/*
 * Sends a logout request in the background and reports a numeric status to a callback. The codes
 * are 0 for success and 1 for a wrong ID or password. Code 2 means a blank ID or password, whether
 * detected locally or reported in the exception message, and 3 means any other failure. No
 * progress UI is shown.
 */
package jp.co.torrevia.android.libs;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import jp.co.torrevia.android.activity.AppConstant;

public class BackgroundLogout extends AsyncTask<Void, Integer, Integer> {

  public interface LogoutInterface {
    public void logoutComplete(int result);
  }
  
  private String TAG = "BackgroundLogin";
  
  private String mLogoutAPI = "";
  private String mID = "";
  private String mPassword = "";
  private String mUniqueId = "";
  private Context mContext;
  private LogoutInterface mLogoutInterface;
  private AppConstant mAppConstant;

  public BackgroundLogout(String logoutAPI, String ID, String password,
      String uniqueId, Context context, LogoutInterface logoutInterface,
      AppConstant appConstant) {
    mLogoutAPI = logoutAPI;
    mID = ID;
    mPassword = password;
    mUniqueId = uniqueId;
    mContext = context;
    mLogoutInterface = logoutInterface;
    mAppConstant = appConstant;
  }

  @Override
  protected void onPreExecute() {
    super.onPreExecute();
  }

  @Override
  protected Integer doInBackground(Void... params) {
    Integer response = 0;
    // Blank credentials short-circuit to 2 without making any request.
    if (mID.equals("") || mPassword.equals("")) {
      // ID/パスワードが未入力
      response = 2;
    } else {
      try {
        AccessUtils.logout(mLogoutAPI, mContext, mAppConstant, mID, mPassword,
            mUniqueId);
        // ログアウト成功時は0
        response = 0;
      } catch (Exception e) {
        Log.e(TAG+"responseResult : ", e.toString());
        // Codes are chosen by comparing the exception message with fixed texts, so any message
        // that matches neither falls through to 3.
        if ("Wrong ID or Pass...".equals(e.getMessage())) {
          response = 1;
        } else if (mContext.getString(R.string.msg_blank_idpw).equals(e.getMessage())) {
          response = 2;
        } else {
          response = 3;
        }
      }
    }
    return response;
  }

  @Override
  protected void onPostExecute(Integer response) {
    mLogoutInterface.logoutComplete(response);
  }

}
