/*
 * Runs the login screen that opens the app: it fills the form from the saved login, asks the
 * server which SNS buttons to show, and then either waits for input or logs in at once. The login
 * button or done key (through rtnResult), an SNS button (through snsLogin) and an OK return from
 * registration all end in login(). login() runs BackgroundLogin with the form's ID and password
 * and reports to loginComplete. On success the user is recorded in UInfoSingleton, the blog list
 * is fetched, and BlogSelectActivity opens; a failed reply carrying a key string goes to
 * RegistActivity instead.
 */
package jp.co.torrevia.android.appcroozblogeditor;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import jp.co.torrevia.android.activity.SuperLoginScreen;
import jp.co.torrevia.android.appcroozblogeditor.TorreviaAPI.GetBlogList;
import jp.co.torrevia.android.appcroozblogeditor.activity.BlogSelectActivity;
import jp.co.torrevia.android.appcroozblogeditor.activity.CustomWebView;
import jp.co.torrevia.android.appcroozblogeditor.activity.RegistActivity;
import jp.co.torrevia.android.appcroozblogeditor.bean.UInfoSingleton;
import jp.co.torrevia.android.appcroozblogeditor.bean.UserData;
import jp.co.torrevia.android.appcroozblogeditor.etc.BlogEditConstant;
import jp.co.torrevia.android.libs.BackgroundLogin;
import jp.co.torrevia.android.libs.BackgroundOpenPartsFlg;
import jp.co.torrevia.android.libs.DBHelper;
import jp.co.torrevia.android.libs.LoginManager;
import jp.co.torrevia.android.libs.ProtocolUtils;
import jp.co.torrevia.android.libs.StringUtils;
import jp.co.torrevia.android.libs.SystemUtils;
import jp.co.torrevia.android.libs.model.LoginModel;
import jp.co.torrevia.android.libs.model.OpenPartsFlgModel;
import stubsdk.SnsSignIn;

/**
 * ログイン画面（起動画面）
 */
public class TorreviaBlogLoginActivity extends SuperLoginScreen implements BackgroundLogin.LoginInterface,
		BackgroundOpenPartsFlg.OpenPartsFlgInterface {

	/** SNSログインボタン（LINE, Twitter, Facebook, Yahoo）とその区切り、ログイン種別 */
	private static final int[] SNS_BUTTONS = { R.id.line_login_button, R.id.twitter_login_button, R.id.facebook_login_button, R.id.yahoo_login_button };
	/**
	 * Holds one entry fewer than SNS_BUTTONS because the last button has no separator, so index i
	 * pairs with SNS_BUTTONS[i] only for i from 0 to 2.
	 */
	private static final int[] SNS_SEPARATORS = { R.id.line_login_button_separator, R.id.twitter_login_button_separator, R.id.facebook_login_button_separator };
	/**
	 * Index-aligned with SNS_BUTTONS and with the flag order in openPartsFlgGetComplete, so
	 * reordering one of them means reordering all three.
	 */
	private static final String[] SNS_TYPES = { LoginManager.LINE, LoginManager.TWITTER, LoginManager.FACEBOOK, LoginManager.YAHOO };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// TAG and the fields set below are not declared in this class, so they are inherited from
		// SuperLoginScreen; they are filled before any listener is attached.
		TAG = "TorreviaBlogLoginActivity";
		setContentView(R.layout.login);

		mContext = getApplicationContext();
		mAppConstant = new BlogEditConstant();
		dbHelper = new DBHelper(this);
		mStrUniqueId = SystemUtils.createUniqueId(this);
		mUrlMyPage = ProtocolUtils.makeUrl(this, R.string.url_mypage, mAppConstant);
		mUrlForgetPass = ProtocolUtils.makeUrl(this, R.string.url_login_rtnpass, mAppConstant);
		// Builds the registration mailto URI from a string resource, "@" and the constant's host.
		mAddressRegist = "mailto:" + getString(R.string.addr_acs_cnt_reg) + "@" + mAppConstant.getUrlHost();

		Text_Id = (EditText) findViewById(R.id.Login_Id);
		Text_Pw = (EditText) findViewById(R.id.Login_Pw);
		ErrBox = (TextView) findViewById(R.id.ErrView);
		btnLogin = (Button) findViewById(R.id.btn_Login);
		textForgetPass = (Button) findViewById(R.id.btn_ForgetPass);
		btnRegist = (Button) findViewById(R.id.btn_Regist);

		// One ClickEvent instance serves the login, forgotten-password and register buttons.
		ClickEvent clickEvent = new ClickEvent();
		btnLogin.setOnClickListener(clickEvent);
		textForgetPass.setOnClickListener(clickEvent);
		btnRegist.setOnClickListener(clickEvent);
		OnFocusChange focusChange = new OnFocusChange();
		Text_Id.setOnFocusChangeListener(focusChange);
		Text_Pw.setOnFocusChangeListener(focusChange);
		Text_Id.addTextChangedListener(new EdtTextWatcher(Text_Id));
		Text_Pw.addTextChangedListener(new EdtTextWatcher(Text_Pw));
		Text_Pw.setOnEditorActionListener(new PassEditorActionEvent());
		for (int i = 0; i < SNS_BUTTONS.length; i++) {
			// Copying the type into a final local on each pass gives each anonymous listener its
			// own SNS type, since the changing loop index cannot be captured.
			final String type = SNS_TYPES[i];
			findViewById(SNS_BUTTONS[i]).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					snsLogin(type);
				}
			});
		}
		// 表示するSNSログインボタンをサーバーに問い合わせる
		new BackgroundOpenPartsFlg(mStrUniqueId, this, this, mAppConstant).execute();

		// 保存済みのログイン情報を表示
		SystemUtils.LoginInfo loginInfo = SystemUtils.getLoginInfo(this);
		// The saved ID and password are put in the fields before the auto-login check, because
		// login() sends the text fields rather than the saved values.
		Text_Id.setText(loginInfo.getLoginId());
		Text_Pw.setText(loginInfo.getPassword());

		// ログアウト後はフォームを表示し、それ以外は保存済みのログイン情報で自動ログイン
		Bundle extras = getIntent().getExtras();
		// Either the "webView" or the "HelpImageButton" extra marks a return after logout, and the
		// form is then shown with no automatic login.
		boolean afterLogout = extras != null && (extras.containsKey("webView") || extras.containsKey("HelpImageButton"));
		// Switches the stored type to MAIL before it is read below, so an earlier SNS type no
		// longer triggers login and only a saved ID does.
		if (extras != null && extras.getBoolean("mail_login")) {
			// メールのリンクで保存したID・パスワードでログイン
			LoginManager.setLoginType(this, LoginManager.MAIL);
		}
		String loginType = LoginManager.getLoginType(this);
		// For example, a null type with saved ID "user1" logs in, while type MAIL with an empty
		// saved ID just shows the form.
		if (!afterLogout && ((loginType != null && !LoginManager.MAIL.equals(loginType))
				|| !StringUtils.isEmpty(loginInfo.getLoginId()))) {
			login();
		}
	}

	/**
	 * ログイン（ボタン・完了キー）またはパスワード再発行画面へ
	 */
	@Override
	protected void rtnResult(String strUrl) {
		// writeDB runs on both paths, including when the forgotten-password page opens instead of
		// a login.
		writeDB();
		// Compares by value with the forgotten-password URL built in onCreate; any other URL is
		// treated as a login request.
		if (strUrl.equals(mUrlForgetPass)) {
			Intent intent = new Intent(this, CustomWebView.class);
			intent.putExtra("url", strUrl);
			// Passes the inherited mStrId and mStrPass values, not the text fields, together with
			// the device's unique ID.
			intent.putExtra("id", mStrId);
			intent.putExtra("pass", mStrPass);
			intent.putExtra("uniqueId", mStrUniqueId);
			startActivity(intent);
			return;
		}
		// A login from the form resets the type to MAIL, so a previous SNS type does not carry
		// over.
		LoginManager.setLoginType(this, LoginManager.MAIL);
		login();
	}

	/**
	 * ログイン種別に応じたログイン
	 */
	private void login() {
		// Clears any earlier error; a new message appears only once loginComplete runs.
		ErrBox.setText("");
		// This activity is the callback, so the result returns through loginComplete; the form's
		// current text is sent even for an SNS login.
		new BackgroundLogin(ProtocolUtils.makeApiUrl(this, R.string.url_do_login, mAppConstant),
				Text_Id.getText().toString(), Text_Pw.getText().toString(), mStrUniqueId, this, this, mAppConstant).execute();
	}

	/**
	 * SNSでサインインし、そのアカウントでログイン
	 */
	private void snsLogin(String type) {
		// signIn returns the account directly, and every value is stored through LoginManager
		// before login() is called.
		SnsSignIn.Account account = SnsSignIn.signIn(this, type);
		LoginManager.setLoginType(this, type);
		LoginManager.setAccessToken(this, account.accessToken);
		LoginManager.setUserId(this, account.userId);
		LoginManager.setUserName(this, account.userName);
		LoginManager.setAuthToken(this, account.authToken);
		LoginManager.setAuthTokenSecret(this, account.authTokenSecret);
		LoginManager.setMid(this, account.mid);
		LoginManager.setRefreshToken(this, account.refreshToken);
		LoginManager.setExpire(this, account.expire);
		login();
	}

	/**
	 * フラグの立ったSNSのログインボタンを表示
	 */
	@Override
	public void openPartsFlgGetComplete(OpenPartsFlgModel result) {
		// A null reply or a status other than 1 leaves each button's visibility as the layout
		// defines it.
		if (result == null || result.result_status != 1) {
			return;
		}
		// A flag of exactly 1 shows the button at the same index.
		int[] flags = { result.LoginLineViewerFlg, result.LoginTwitterFlg, result.LoginFacebookFlg, result.LoginYahooFlg };
		for (int i = 0; i < flags.length; i++) {
			if (flags[i] == 1) {
				findViewById(SNS_BUTTONS[i]).setVisibility(View.VISIBLE);
				// For example, flags {0, 0, 1, 1} show the third button with its separator and the
				// fourth without one.
				if (i < SNS_SEPARATORS.length) {
					findViewById(SNS_SEPARATORS[i]).setVisibility(View.VISIBLE);
				}
				// The headings appear once any flag is 1; setting them again for later flags
				// changes nothing.
				findViewById(R.id.sns_login_title).setVisibility(View.VISIBLE);
				findViewById(R.id.sns_login_explanation_title).setVisibility(View.VISIBLE);
				findViewById(R.id.sns_login_explanation).setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * 会員登録後に再ログイン
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result from the registration request logs in again.
		if (requestCode == BlogEditConstant.REQUEST_REGIST && resultCode == RESULT_OK) {
			login();
		}
	}

	@Override
	public void loginComplete(LoginModel loginModel) {
		// A null model has no server message, so the blank ID/password text is shown.
		if (loginModel == null) {
			ErrBox.setText(R.string.msg_blank_idpw);
			return;
		}
		// Must stay ahead of the next check, since both match a status other than 1; a non-empty
		// key_string sends the model to registration, whose result arrives in onActivityResult.
		if (loginModel.result_status != 1 && !StringUtils.isEmpty(loginModel.key_string)) {
			// 会員IDと未連携のSNSアカウントは会員登録へ
			Intent intent = new Intent(this, RegistActivity.class);
			intent.putExtra("loginModel", loginModel);
			startActivityForResult(intent, BlogEditConstant.REQUEST_REGIST);
			return;
		}
		if (loginModel.result_status != 1) {
			// Shows the server's error message as it comes.
			ErrBox.setText(loginModel.error_msg);
			return;
		}
		// On success the ID and password are read back from the saved login info, not the form,
		// and these are the values stored and passed on.
		SystemUtils.LoginInfo loginInfo = SystemUtils.getLoginInfo(this);
		mStrId = loginInfo.getLoginId();
		mStrPass = loginInfo.getPassword();
		UInfoSingleton.getInstance().setUserId(mStrId);
		UInfoSingleton.getInstance().setPassWard(mStrPass);
		UInfoSingleton.getInstance().setUniqueId(mStrUniqueId);
		UInfoSingleton.getInstance().setLoginStatus(true);
		// The anonymous subclass opens BlogSelectActivity after the blog list call finishes,
		// whatever its result.
		new GetBlogList(mStrId, mStrPass, mStrUniqueId, this, mAppConstant) {
			@Override
			protected void onPostExecute(String result) {
				// The connection flag is true only when the result equals the empty string.
				UInfoSingleton.getInstance().setConect("".equals(result));
				UserData dataList = new UserData();
				dataList.setStrId(mStrId);
				dataList.setStrPass(mStrPass);
				dataList.setStrUniqueId(mStrUniqueId);
				Intent intent = new Intent(TorreviaBlogLoginActivity.this, BlogSelectActivity.class);
				intent.putExtra("dataList", dataList);
				startActivity(intent);
			}
		}.execute();
	}
}
