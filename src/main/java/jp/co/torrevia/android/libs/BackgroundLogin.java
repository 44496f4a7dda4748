/*
 * Runs a login request off the main thread behind a spinner and passes the outcome to a callback.
 * doInBackground skips the request and returns null when the login type is mail and the ID or
 * password is empty. Any other case calls the login API, and an exception becomes a LoginModel
 * carrying only an error message. onPostExecute dismisses the spinner and always calls
 * loginComplete, so the callback must handle null, an error model or a success model.
 */
package jp.co.torrevia.android.libs;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import jp.co.torrevia.android.activity.AppConstant;
import jp.co.torrevia.android.libs.model.LoginModel;

public class BackgroundLogin extends AsyncTask<Void, Integer, LoginModel> {

  public interface LoginInterface {
    public void loginComplete(LoginModel loginModel);
  }
  
  private String TAG = "BackgroundLogin";
  
  private ProgressDialog mProgressDialog;
  private String mLoginAPI = "";
  private String mID = "";
  private String mPassword = "";
  private String mUniqueId = "";
  private Context mContext;
  private LoginInterface mLoginInterface;
  private AppConstant mAppConstant;

  public BackgroundLogin(String loginAPI, String ID, String password,
      String uniqueId, Context context, LoginInterface loginInterface,
      AppConstant appConstant) {
    mLoginAPI = loginAPI;
    mID = ID;
    mPassword = password;
    mUniqueId = uniqueId;
    mContext = context;
    mLoginInterface = loginInterface;
    mAppConstant = appConstant;
  }

  @Override
  protected void onPreExecute() {
    super.onPreExecute();
    mProgressDialog = new ProgressDialog(mContext);
    mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    mProgressDialog.setMessage(mContext.getString(R.string.msg_login));
    // Not cancelable, so the user cannot dismiss it while the request runs; only onPostExecute
    // closes it.
    mProgressDialog.setCancelable(false);
    mProgressDialog.show();
  }

  @Override
  protected LoginModel doInBackground(Void... params) {
    LoginModel loginModel = null;
    if ((!mID.equals("") && !mPassword.equals("")) 
        || !"mail".equals(LoginManager.getLoginType(mContext))) {
      // ID/パスワードが入力済、またはMailログイン以外の場合のみAPIへアクセス
      try {
        loginModel = AccessUtils.login(mLoginAPI, mContext, mAppConstant,
            mID, mPassword, mUniqueId, false);
      } catch (Exception e) {
        Log.e(TAG + "responseResult : ", e.toString());
        // The exception message is matched exactly. Any other message, including a network error,
        // is reported with the generic bad-state text.
        if ("Wrong ID or Pass...".equals(e.getMessage())) {
          loginModel = new LoginModel();
          loginModel.error_msg = mContext.getResources().getString(R.string.msg_wrong_idpw);
        } else {
          loginModel = new LoginModel();
          loginModel.error_msg = mContext.getResources().getString(R.string.msg_bad_state);
        }
      }
    }
    return loginModel;
  }

  @Override
  protected void onPostExecute(LoginModel result) {
    if (mProgressDialog != null) {
      mProgressDialog.dismiss();
    }
    mLoginInterface.loginComplete(result);
  }

}
