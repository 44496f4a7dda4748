/*
 * Base login screen that reads an id and password from two text fields, saves them through
 * DBHelper and returns them to the calling activity as a result Intent before finishing. The inner
 * listener classes share the activity's static fields (mStrId, mStrPass, mStrUniqueId, db,
 * dbHelper, mContext) and its UI fields, so these must be assigned before any listener fires. The
 * register and continue buttons open a mail composer. For the two package names held in resources,
 * SendMailTask first fetches the address from the server; for any other package a fixed address is
 * used.
 */
package jp.co.torrevia.android.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import java.net.URLEncoder;

import jp.co.torrevia.android.libs.AccessUtils;
import jp.co.torrevia.android.libs.DBHelper;
import jp.co.torrevia.android.libs.MailData;
import jp.co.torrevia.android.libs.ProtocolUtils;
import jp.co.torrevia.android.libs.R;

/**
 * ログイン画面制御クラス
 *
 */
public class SuperLoginScreen extends Activity {

	protected String TAG;

	/**
	 * Context
	 */
	protected static Context mContext;

	/**
	 * 各種データ格納用
	 */
	protected static String mStrId = "";
	protected static String mStrPass = "";
	protected static String mStrAddr = "";
	protected static String mStrRegistAddr = "";
	protected static String mStrGglAccount = "";
	protected static String mStrRegistId = "";
	protected static SQLiteDatabase db = null;
	protected static DBHelper dbHelper;
	protected static String mStrUniqueId = "";
	protected AppConstant mAppConstant;

	/**
	 * UI部品
	 */
	protected ImageButton btnContinueData;
	protected Button btnRegist;
	protected Button btnLogin;
	protected EditText Text_Id;
	protected EditText Text_Pw;
	protected Button textForgetPass;
	protected EditText EdtMailAddr;
	protected EditText EdtGglAccount;
	protected TextView ErrBox;

	/**
	 * その他
	 */
	protected boolean flgBlockLogin = false;
	protected AlertDialog mDialog = null;
	protected String mAddressLogin = "";
	protected String mAddressRegist = "";
	protected String mUrlMyPage = "";
	protected String mUrlForgetPass = "";
	protected String mUrlMemberRegist = "";
	protected String mAccessUrl = "";


	/**
	 * DB書き込み
	 */
	protected void writeDB(){

		Log.d("test", "write");
		
		try{
			// Reopens the database only when it is missing or closed, since the end of this method
			// closes it; if dbHelper is unset, the resulting exception is caught and nothing is
			// saved.
			if(db == null || !db.isOpen()){
				db = dbHelper.getWritableDatabase();
			}
			// Reads the fields directly instead of trusting the focus listener's copies, so text
			// typed without leaving a field is still saved.
			mStrId = Text_Id.getText().toString();
			mStrPass = Text_Pw.getText().toString();
			dbHelper.writeDB(db, mStrId, mStrPass, mStrUniqueId, mStrAddr);
			db.close();
		}catch(Exception e){
			e.printStackTrace();
		}

	}

	/**
	 * 呼び出し元へ書き込み情報を返す
	 * @param strUrl 呼び出し元へ返すURL
	 */
	protected void rtnResult(String strUrl){

		writeDB();

		Intent intent = new Intent();
		intent.putExtra("login_id", mStrId);
		intent.putExtra("login_pw", mStrPass);
		intent.putExtra("unique_id", mStrUniqueId);
		// Only an empty mAccessUrl falls back to strUrl; a null mAccessUrl fails the test and is
		// put in the Intent as null.
		if (mAccessUrl != null && mAccessUrl.equals("")) {
			intent.putExtra("access_url", strUrl);
		} else {
			intent.putExtra("access_url", mAccessUrl);
		}
		intent.putExtra("mail_addr", mStrAddr);
		intent.putExtra("regist_addr", mStrRegistAddr);
		// RESULT_OK plus the extras reach the caller's onActivityResult once finish() closes this
		// screen.
		setResult(RESULT_OK, intent);
		finish();

	}

	/**
	 * EditView内に入力された文章の前後の空白を取り除く。
	 *
	 */
	public class EdtTextWatcher implements TextWatcher {

		EditText mEdt = null;

		public EdtTextWatcher(EditText edt){
			mEdt = edt;
		}

		public void afterTextChanged(Editable s) {

		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		/**
		 * Trims surrounding whitespace as the user types, e.g. "abc " (4) trims to "abc" (3), so
		 * the text is replaced and the cursor moved to 3. The setText call re-enters this method,
		 * but the lengths then match and it returns, which stops the recursion. Input that is only
		 * whitespace trims to empty and is left as typed.
		 */
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if(s.length() <= 0){
				return;
			}
			String str = s.toString().trim();
			if(str.length() <= 0 || s.length() == str.length()){
				return;
			}

			mEdt.setText(str);
			mEdt.setSelection(str.length());
		}
	}


	/**
	 * クリック時のイベント
	 *
	 */
	public class ClickEvent implements View.OnClickListener{

		/**
		 * クリック時のコールバック
		 */
		public void onClick(View v) {

			// The checks are independent identity comparisons against the fields; a view that
			// matches none of them does nothing.
			if (v == btnLogin) {
				/* サインイン */

				writeDB();
				// 呼び出し元に返す
				rtnResult(mUrlMyPage);
			}

			if (v == btnRegist) {
				/* 新規会員登録*/

				//パッケージ名を取得
				String packageName = getPackageName();

				// For the two resource-named packages the address is fetched with "register"; any
				// other package uses mAddressRegist directly as an ACTION_SENDTO URI.
				if(packageName.equals(getString(R.string.package_name_mall)) || packageName.equals(getString(R.string.package_name_imakore))){
					new SendMailTask().execute( new String[] {"register"});

				}else{
					final Uri uri = Uri.parse(mAddressRegist);
					final Intent it = new Intent(Intent.ACTION_SENDTO,uri);
					startActivity(it);
				}
			}

			if (v == btnContinueData) {
				/* 継続課金*/

				//パッケージ名を取得
				String packageName = getPackageName();

				if(packageName.equals(getString(R.string.package_name_mall)) || packageName.equals(getString(R.string.package_name_imakore))){
					new SendMailTask().execute( new String[] {"login"});

				}else{
					final Uri uri = Uri.parse(mAddressLogin);
					final Intent it = new Intent(Intent.ACTION_SENDTO,uri);
					startActivity(it);
				}
			}

			// Forgot-password also saves the current id and password through rtnResult before
			// returning mUrlForgetPass.
			if(v == textForgetPass){
				/* パスワードを忘れた方はコチラ*/

				// 呼び出し元に返す
				rtnResult(mUrlForgetPass);
			}
		}// end onClick
	}

	/**
	 * 各EditTextからのフォーカスが外れた時のイベント
	 *
	 */
	public class OnFocusChange implements View.OnFocusChangeListener {

		/**
		 * コールバック
		 * @param v ビュー
		 * @param hasFocus true フォーカスあり
		 */
		public void onFocusChange(View v, boolean hasFocus) {

			// On losing focus, copies the field's text into the shared static fields.
			if (!hasFocus) {
				// フォーカスが外れたとき

				if (v == Text_Id) {
					mStrId = ((EditText) v).getText().toString();
				}
				if (v == Text_Pw) {
					mStrPass = ((EditText) v).getText().toString();
				}

			} else {
				// フォーカスがあたったとき
				if(v != Text_Id && v != Text_Pw){
					// Hides the keyboard whenever some view other than the two text fields gains
					// focus.
					InputMethodManager inputMethodManager =
					(InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
					inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
		}
	}

	/**
	 * PasswordのEditTextのdoneボタンのイベント
	 *
	 */
	public class PassEditorActionEvent implements TextView.OnEditorActionListener{

		/**
		 * コールバック
		 * @param v ビュー
		 * @param actionId アクションID
		 * @param event イベント
		 * @return true:イベント以降処理しない
		 *         false:イベント伝播させる
		 */
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

			// Runs for every editor action, whatever actionId is, so any action key hides the
			// keyboard, saves and returns to the caller.
			InputMethodManager inputMethodManager =
			(InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);

			writeDB();
			// 呼び出し元に返す
			rtnResult(mUrlMyPage);

			// Returning true consumes the action so no default handling follows.
			return true;
		}
	}

	/**
	 * メールアドレスを取得してメール起動
	 *
	 */
	public class SendMailTask extends AsyncTask<String, Void, MailData> {

		/*タスク開始前の処理*/
		protected void onPreExecute() {
			// Disables every input while the request runs so no second request or login can start;
			// onPostExecute re-enables them on the UI thread.
			btnContinueData.setEnabled(false);
			btnRegist.setEnabled(false);
			btnLogin.setEnabled(false);
			textForgetPass.setEnabled(false);
			Text_Id.setEnabled(false);
			Text_Pw.setEnabled(false);
		}

		/*タスク*/
		protected MailData doInBackground (String... params) {
			MailData mailData = null;
			try {
				// Runs off the UI thread; any exception leaves mailData null, which onPostExecute
				// reports with the failure toast.
				String apiurl = ProtocolUtils.makeApiUrl(mContext, mAppConstant.getApiGetAddress(), mAppConstant);
				mailData = AccessUtils.getMail(apiurl, params[0], mContext, mAppConstant, mStrUniqueId);
			}catch(Exception e){
				e.printStackTrace();
			}
			return mailData;
		}
		/*タスク完了後の処理*/
		protected void onPostExecute (MailData mailData) {
			btnContinueData.setEnabled(true);
			btnRegist.setEnabled(true);
			btnLogin.setEnabled(true);
			textForgetPass.setEnabled(true);
			Text_Id.setEnabled(true);
			Text_Pw.setEnabled(true);

			// An empty address or the literal text "null" counts as failure, the same as a null
			// result.
			if(mailData != null && !mailData.getAddress().equals("") && !mailData.getAddress().equals("null")){
				//メール起動
				try {
					// Only the address is URL-encoded, in Shift_JIS; subject and body are appended
					// as they stand after the addr_mail_subject and addr_mail_body resource
					// strings.
					String address = URLEncoder.encode(mailData.getAddress(), "SJIS");
					String url = "mailto:" + address +
							mContext.getString(R.string.addr_mail_subject) + mailData.getSubject() +
							mContext.getString(R.string.addr_mail_body) + mailData.getBody();

					final Uri uri = Uri.parse(url);
					final Intent it = new Intent(Intent.ACTION_SENDTO,uri);
					startActivity(it);
				} catch(Exception e) {
					e.printStackTrace();
					Toast.makeText(SuperLoginScreen.this, getString(R.string.msg_failure_get_address), Toast.LENGTH_SHORT).show();
				}
			}
			else{
				Toast.makeText(SuperLoginScreen.this, getString(R.string.msg_failure_get_address), Toast.LENGTH_SHORT).show();
			}
		}
	}
}
