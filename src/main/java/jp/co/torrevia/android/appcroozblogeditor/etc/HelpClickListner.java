/*
 * Shows an option dialog with help, logout and cancel buttons when a view is clicked. The buttons
 * get their listeners after the dialog is shown, and each handler dismisses the one dialog held in
 * mDialog. Logout marks the user as logged out and starts a background logout request with the ID,
 * password and unique ID given to the constructor. It then clears Facebook and saved login data
 * and opens the login activity without waiting for that request. The request's result only reaches
 * logoutComplete.
 */
package jp.co.torrevia.android.appcroozblogeditor.etc;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import jp.co.torrevia.android.activity.AppConstant;
import jp.co.torrevia.android.appcroozblogeditor.TorreviaBlogLoginActivity;
import jp.co.torrevia.android.appcroozblogeditor.R;
import jp.co.torrevia.android.appcroozblogeditor.activity.HelpIndexActivity;
import jp.co.torrevia.android.appcroozblogeditor.bean.UInfoSingleton;
import jp.co.torrevia.android.libs.BackgroundLogout;
import jp.co.torrevia.android.libs.LoginManager;
import jp.co.torrevia.android.libs.ProtocolUtils;
import jp.co.torrevia.android.libs.SystemUtils;

public class HelpClickListner implements View.OnClickListener, BackgroundLogout.LogoutInterface {

  Context mContext;

  private String mID = "";
  private String mPassword = "";
  private String mUniqueId = "";
  /**
   * Holds the dialog currently on screen, so a later click can close it before a new one is built.
   */
  private AlertDialog mDialog = null;

  public HelpClickListner(Context context, String ID, String password,
      String uniqueId) {
    mContext = context;
    mID = ID;
    mPassword = password;
    mUniqueId = uniqueId;
  }

  @Override
  public void onClick(View v) {
    showOptionDialog();
  }

  public void showOptionDialog() {
    // Dismissing first means repeated clicks on this listener never stack more than one option
    // dialog.
    if (mDialog != null) {
      mDialog.dismiss();
      mDialog = null;
    }

    View layout = LayoutInflater.from(mContext).inflate(
        R.layout.option_dialog, null);
    Button btnHelp = (Button) layout.findViewById(R.id.help_button);
    btnHelp.setText(mContext.getString(R.string.lbl_usage));
    Button btnLogOut = (Button) layout.findViewById(R.id.logOut_button);
    btnLogOut.setText(mContext.getString(R.string.btn_logout));
    Button btnCancel = (Button) layout.findViewById(R.id.cancel_button);
    btnCancel.setText(mContext.getString(R.string.btn_Cancel));

    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
    builder.setView(layout);
    builder.setTitle(mContext.getString(R.string.lbl_option_menu));
    mDialog = builder.create();
    mDialog.show();

    btnHelp.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View paramView) {
        Intent intent = new Intent(mContext, HelpIndexActivity.class);
        mContext.startActivity(intent);
        mDialog.dismiss();
      }
    });

    btnLogOut.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View paramView) {
        // ログアウトする。
        UInfoSingleton.getInstance().setLoginStatus(false);
        mDialog.dismiss();

        BlogEditConstant blogEditConstant = new BlogEditConstant();
        BackgroundLogout backLogout = new BackgroundLogout(
            ProtocolUtils.makeApiUrl(
                mContext, R.string.url_do_logout, blogEditConstant),
                mID,
                mPassword,
                mUniqueId,
            mContext,
            HelpClickListner.this,
            blogEditConstant);
        // The request runs asynchronously; the steps below clear local data right away, whatever
        // the server later answers.
        backLogout.execute();

        // Facebookのセッションを破棄
        LoginManager.closeFacebookSessionIfNeed();

        // 保存していたID, パスワードを破棄
        if (!"mail".equals(LoginManager.getLoginType(mContext))) {
          // ユーザIDでログインのときのみID/パスワードを削除
          SystemUtils.writeLoginInfo(mContext, "", "", "");
        }
        LoginManager.clearAll(mContext);
        
        // CLEAR_TOP finishes any activities above an existing login screen on the back stack, and
        // the extra marks where the launch came from. The cast for startActivityForResult below
        // requires mContext to be an Activity, otherwise it throws ClassCastException.
        Intent intent = new Intent(mContext, TorreviaBlogLoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("HelpImageButton", "HelpImageButton");
        ((Activity) mContext).startActivityForResult(intent, AppConstant.REQUEST_LOGINVIEW);
      }
    });

    btnCancel.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View paramView) {
        mDialog.dismiss();
      }
    });
  }
  
  /**
   * The logout result code is only logged; local state is cleared without waiting for the request.
   */
  @Override
  public void logoutComplete(int result) {
    Log.d("", "@@@ logout complete");
  }

}
