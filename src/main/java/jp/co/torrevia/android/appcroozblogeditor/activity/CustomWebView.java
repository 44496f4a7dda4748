/*
 * Hosts the blog service's web pages inside a WebView and routes each tapped link to the WebView,
 * a native screen, the mailer or an outside app. onCreate builds the static URL set from string
 * resources, configures the WebView and its clients, reads saved login data from the database,
 * then hands the launch intent to startingElement, which picks the first URL.
 * CustomWebViewClient.shouldOverrideUrlLoading is the central dispatcher: admin links start a
 * blog-list fetch, bare login or mypage links run a native login check, login links carrying
 * credentials store them and return to the login screen, and the rest load in place or open
 * outside. The login fields, mWv, mSplash, mDialog, mTimer and db are inherited, and a timer
 * clears the WebView cache periodically until onDestroy cancels it.
 */
package jp.co.torrevia.android.appcroozblogeditor.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.smrtbeat.SmartBeat;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import jp.co.torrevia.android.activity.AppConstant;
import jp.co.torrevia.android.activity.SuperCustomWebView;
import jp.co.torrevia.android.appcroozblogeditor.TorreviaAPI.GetBlogList;
import jp.co.torrevia.android.appcroozblogeditor.TorreviaBlogLoginActivity;
import jp.co.torrevia.android.appcroozblogeditor.R;
import jp.co.torrevia.android.appcroozblogeditor.bean.UInfoSingleton;
import jp.co.torrevia.android.appcroozblogeditor.bean.UserData;
import jp.co.torrevia.android.appcroozblogeditor.etc.BlogEditConstant;
import jp.co.torrevia.android.libs.AccessUtils;
import jp.co.torrevia.android.libs.DBHelper;
import jp.co.torrevia.android.libs.FileUtils;
import jp.co.torrevia.android.libs.JavaScriptInterface;
import jp.co.torrevia.android.libs.MailUtils;
import jp.co.torrevia.android.libs.ProtocolUtils;
import jp.co.torrevia.android.libs.StringUtils;
import jp.co.torrevia.android.libs.SystemUtils;

/**
 * ブログ編集アプリ内のWebView画面<br>
 */
public class CustomWebView extends SuperCustomWebView {
	private static final String TAG = "CustomWebView";

	
	/**
	 * Built in onCreate from a resource and used only by loginCheck as the login endpoint passed
	 * to AccessUtils.login.
	 */
	private String URL_DO_LOGIN;                    // ログインページにてパラメータを渡す

	/** 基本URL定義 */
	public static String URL_TOPPAGE = "";
	/**
	 * These static URLs stay empty strings until an instance's onCreate fills them, so prefix and
	 * equality checks made before then compare against "".
	 */
	public static String URL_MEMBER_REGIST = "";    // プレミアム会員申込みURL
	public static String URL_OLD_MEMBER_REGIST = "";// 新規会員登録URL
	public static String URL_MEMBER_REGINPUT_PART = "";
	public static String URL_MEMBER_LOGIN = "";     // 会員ログインURL
	public static String URL_MYPAGE = "";		    // マイページURL
	public static String URL_LOGIN = "";		    // ログイン画面URL
	public static String URL_EDIT_PASS = "";		// パスワード変更
	public static String URL_ERR = "";	            // エラーページ
	public static String URL_RTN_PASS = "";
	public static String URL_APPAPI_PART = "";
	public static String URL_TUBU = "";	            // 関連URL
	public static String URL_MEMBER_LOGOUT = "";	// 関連URL

	/**
	 * Static, so it survives across instances; onPageStarted and onPageFinished overwrite it, the
	 * mypage intercept sets it to URL_MYPAGE, and the page-info dialog displays it.
	 */
	private static String mStrNowUrl = "";	// 画面遷移毎の保持するページURL

	/** WebView再読込用ハンドラ */
	public static Handler mHandler = new Handler(){

		// A static anonymous handler can only reach static members, so mWv must be a static field
		// of the superclass; any posted message reloads it regardless of its what or arg values.
		@Override
		public void handleMessage(Message msg) {
			Log.v(TAG , "handleMessage!!");
			if ( mWv != null ) mWv.reload();
		}
	};
	
	/**
	 * Created at the end of onCreate; it receives jshandler URLs from shouldOverrideUrlLoading and
	 * a pageInitialize call after each finished page.
	 */
	private JavaScriptInterface mJsInterface;

	/** キャッシュクリアdelay（1分）*/
	private final int INTERBAL_CLR_DELAY = 60000;
	/** キャッシュクリアperiod（30分）*/
	private final int INTERBAL_CLR_PERIOD = 30 * 60 * 1000;

	/** ログアウト中フラグ */
	private boolean mNowLogout = false;
	/** 起動時のintent-extra */
	private Bundle extra = null;
	/** 戻るボタン */
	private ImageButton backBtn = null;

	/** 戻るボタン処理：ログイン画面へ戻る */
	protected View.OnClickListener btnBackListener = new View.OnClickListener() {
		// CLEAR_TOP brings an existing login activity to the front and removes everything above
		// it, and finish drops this screen as well.
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(CustomWebView.this, TorreviaBlogLoginActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.v(TAG , "onCreate() start" );

		super.onCreate(savedInstanceState);					// 下記、必要処理を記述する
		// Window features have to be requested before setContentView below, otherwise the
		// framework throws; super.onCreate comes first as required.
		requestWindowFeature(Window.FEATURE_PROGRESS);		//プログレスバーの表示を許可
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);		//不確定プログレスの表示を許可

		// mContext must be set before the makeUrl calls, which all take it.
		super.mContext = getApplicationContext();

		AppConstant appCon = new BlogEditConstant();
		// The top page is built with resource id 0 rather than a string id, unlike every other URL
		// here.
		URL_TOPPAGE = ProtocolUtils.makeUrl(mContext, 0, appCon);
		URL_OLD_MEMBER_REGIST = ProtocolUtils.makeUrl(mContext, R.string.url_old_member_regist, appCon);
		URL_MEMBER_REGINPUT_PART = ProtocolUtils.makeUrl(mContext, R.string.url_reginput_part, appCon);
		URL_MEMBER_LOGIN = ProtocolUtils.makeUrl(mContext, R.string.url_member_login, appCon);
		URL_MYPAGE = ProtocolUtils.makeUrl(mContext, R.string.url_mypage, appCon);
		URL_DO_LOGIN = ProtocolUtils.makeUrl(mContext, R.string.url_do_login, appCon);
		URL_EDIT_PASS = ProtocolUtils.makeUrl(mContext, R.string.url_edit_pass, appCon);
		URL_ERR = ProtocolUtils.makeUrl(mContext, R.string.url_err, appCon);
		URL_RTN_PASS = ProtocolUtils.makeUrl(mContext, R.string.url_login_rtnpass, appCon);
		URL_APPAPI_PART = ProtocolUtils.makeUrl(mContext, R.string.url_appapi_part, appCon);
		URL_TUBU = ProtocolUtils.makeUrl(mContext, R.string.url_tubu, appCon);
		URL_MEMBER_LOGOUT = ProtocolUtils.makeUrl(mContext, R.string.url_member_logout, appCon);
		
		mIsDestroyed = false;

		mAppCon = new BlogEditConstant();

		setContentView(R.layout.editor_webview);
		
		mWv = (WebView) findViewById(R.id.WebView01);
		mWv.setWebViewClient(new CustomWebViewClient());
		// User-Agentの変更
		WebSettings mSettings = mWv.getSettings();
		// Keeps the default agent and appends the app token, so pages still see the normal browser
		// identity.
		mSettings.setUserAgentString(mSettings.getUserAgentString()
				+ " " + ProtocolUtils.makeStrUserAgent(mContext, R.string.user_agent));
		mSettings.setJavaScriptEnabled(true);	// Javascript ON
		
		
		mWv.setScrollBarStyle( WebView.SCROLLBARS_INSIDE_OVERLAY);
		mWv.requestFocus();
		mWv.setOnLongClickListener(new OnLongClick());
	    mWv.setWebChromeClient(new WebChromeClient() {
			@Override
	        public void onProgressChanged(WebView view, int newProgress) {
	            super.onProgressChanged(view, newProgress);
	            // newProgress runs 0 to 100 while Activity.setProgress expects 0 to 10000, so 45
	            // becomes 4500.
	            setProgress(newProgress*100);
	        }
			
	    });
	    
		backBtn    = (ImageButton)findViewById(R.id.btnBack);  // 戻るボタン

		backBtn.setOnClickListener(btnBackListener);// 戻るボタン処理
		
		// ロゴ表示
		mSplash = (LinearLayout) findViewById(R.id.splash);
		// The splash covers the WebView until onPageFinished or the first image resource in
		// onLoadResource hides it.
		mSplash.setBackgroundResource(R.color.bgcolor);
		mSplash.findViewById(R.id.splash_logo).setBackgroundResource(R.drawable.logo);
		mSplash.setVisibility(View.VISIBLE);
		
		// DB情報読込
		getLoginInfoFromDb();
		// startingElement overwrites the login fields from intent extras for normal launches, so
		// the values read from the database only remain in effect for ACTION_VIEW launches.
		startingElement(getIntent());
		
		//キャッシュのクリア処理
        if ( mTimer == null ) {
            // Timer(true) runs on a daemon thread; the first run and every later run are both
            // INTERBAL_CLR_PERIOD apart, and the timer is created only when none exists, with
            // onDestroy cancelling it and setting it back to null.
            Log.i(TAG, "clearCache Timer Start!");
            //Timerのインスタンス生成
            mTimer = new Timer(true);
            //タイマースケジュールを設定・開始。第一引数にTimerTaskオブジェクトを，第二引数に遅延時間を，第三引数にタイマー間隔(ms)を設定
            mTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                	// WebViewはUIスレッドで操作する
                	runOnUiThread(new Runnable() { public void run() {
                	// WebView methods have to be called on the UI thread, hence the runOnUiThread
                	// hop; a caught NullPointerException is only logged.
                	if ( mWv != null ) {
	    				Log.i(TAG, "clearCache!");
	    				try {
	    					mWv.clearCache(true);
	    				} catch (NullPointerException pe) {
	    					Log.e("CustomWebView" + "clearCache Result : ", pe.toString());
	    				}
                	}
                	}});
                }
            //30分後から30分間隔で実行する
            }, INTERBAL_CLR_PERIOD, INTERBAL_CLR_PERIOD);
        }
        
        // Page callbacks are delivered on the UI thread after onCreate returns, so this is
        // assigned before onPageFinished calls pageInitialize.
        mJsInterface = new JavaScriptInterface(this, mWv);
	}

	/**
	 * DBを開いてログイン情報を読み込む
	 */
	private void getLoginInfoFromDb() {
		// The writable database is held in the inherited db field, which onPause and onDestroy
		// close; it is opened only here, during onCreate.
		dbHelper = new DBHelper(this);
		db = dbHelper.getWritableDatabase();
		getLoginInfo();
	}

	@Override
	public void onPause() {
		Log.v(TAG +"onPause()" , "start" );

		// Paired with notifyOnResume in onResume so the SDK sees both halves of the lifecycle.
		SmartBeat.notifyOnPause(this);

		// A dialog still showing when the activity goes away leaks its window, so it is dismissed
		// on every pause.
		if (mDialog != null) {
			mDialog.dismiss();
		}
		if (db != null && db.isOpen()) {
			db.close();
		}
		
		super.onPause();
	}

	@Override
	public void onDestroy() {
		Log.v(TAG + "onDestroy()" , "start" );
		
		// The flag is set before teardown so other code checking mIsDestroyed stops touching the
		// WebView.
		mIsDestroyed = true;
		mWv.destroy();
		// Cancelling stops all future cache clears, and nulling lets a later onCreate start a
		// fresh timer.
		if ( mTimer != null ) {
			Log.i(TAG, "clearCache Timer Cancel!");
			mTimer.cancel();
			mTimer = null;
		}

		// ダイアログ開放処理
		dialog_closeview();

		if (db!= null && db.isOpen()){
			db.close();
		}
		super.onDestroy();
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		SmartBeat.notifyOnResume(this);
	}

	/////////////////////////////////////////////////////////////////
	// ここからオプションメニューの定義
	/////////////////////////////////////////////////////////////////

	// 表示させるメニュー１つ１つに対するID
	private static final int MENUID_BACK     = Menu.FIRST;		// 戻る
	/**
	 * Item ids are consecutive from Menu.FIRST, and onOptionsItemSelected switches on exactly
	 * these values.
	 */
	private static final int MENUID_NEXT     = Menu.FIRST + 1;	// 進む
	private static final int MENUID_RELOAD   = Menu.FIRST + 2;	// リロード
	private static final int MENUID_MYPAGE   = Menu.FIRST + 3;	// マイページへ
	private static final int MENUID_BACK_APP = Menu.FIRST + 4;	// アプリへ戻る
	private static final int MENUID_URL      = Menu.FIRST + 5;	// アドレスバー


	// オプションメニュー作成
	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		super.onCreateOptionsMenu(menu);
		
		Intent intent = getIntent();
		String initialUrl = intent.getStringExtra("url");
		// A null url (as on an ACTION_VIEW launch) gets the full menu; a url containing the raw
		// password-return resource string gets an empty menu, though true is still returned.
		if (initialUrl == null || !initialUrl.contains(getString(R.string.url_login_rtnpass))){
			// 戻る
			MenuItem item0 = menu.add(0, MENUID_BACK, 0, R.string.menu_back);
			item0.setShortcut('0', 'b');
			item0.setIcon(android.R.drawable.ic_menu_revert);
			// 次へ
			MenuItem item1 = menu.add(0, MENUID_NEXT, 0, R.string.menu_next);
			item1.setShortcut('0', 'n');
			item1.setIcon(android.R.drawable.ic_menu_directions);
			// リロード
			MenuItem item2 = menu.add(0, MENUID_RELOAD, 0,	R.string.menu_reload);
			item2.setShortcut('0', 'r');
			item2.setIcon(android.R.drawable.ic_menu_rotate);
			// マイページ
			MenuItem item3 = menu.add(0, MENUID_MYPAGE, 0,	R.string.menu_mypage);
			item3.setShortcut('0', 'm');
			item3.setIcon(android.R.drawable.ic_menu_manage);
			// 編集画面へ戻る
			MenuItem item4 = menu.add(0, MENUID_BACK_APP, 0,	R.string.menu_back_app);
			item4.setShortcut('0', 'u');
			item4.setIcon(android.R.drawable.ic_menu_set_as);
			// URL
			MenuItem item5 = menu.add(0, MENUID_URL, 0,	R.string.menu_url);
			item5.setShortcut('0', 'a');
			item5.setIcon(android.R.drawable.ic_menu_info_details);
		}
		return true;
	}

	// オプションメニュー選択時
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		// Any exception from the actions below is printed and swallowed, and true is returned for
		// every item, handled or not.
		super.onOptionsItemSelected(item);
		try {
			switch (item.getItemId()) {

			case MENUID_BACK:	// 戻る
				goBack();
				break;

			case MENUID_NEXT:	// 進む
				// Forward is attempted only when history exists, so the item does nothing at the
				// newest page.
				if (mWv.canGoForward()){
					mWv.goForward();
				}
				break;

			case MENUID_RELOAD:	// リロード
				mWv.reload();
				
				break;
				
			case MENUID_MYPAGE:     // マイページへ
				setUrl2WebView(URL_MYPAGE);
				break;
				
			case MENUID_BACK_APP:	// アプリへ戻る
				finish();

				break;

			case MENUID_URL: {	// URL
				
				// ページ情報取得
				AlertDialog.Builder ad = new AlertDialog.Builder(this);
				ad.setIcon(android.R.drawable.ic_menu_info_details);
				ad.setTitle(mContext.getString(R.string.title_page_info));
				// The message joins the page title and the tracked URL with the platform line
				// separator.
				ad.setMessage(mWv.getTitle() + System.getProperty("line.separator")
						+ "URL : " + mStrNowUrl);
				ad.setPositiveButton("OK", new AlertDialog.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int whichButton) {
						setResult(RESULT_OK);
					}
				});
				// The previous dialog is closed before mDialog is replaced, so only one dialog is
				// tracked and onPause or onDestroy can dismiss it.
				dialog_closeview();				// ダイアログ開放
				mDialog = ad.create();
				mDialog.show();

				break;
				}

			default:
				// 未処理
				break;
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	// /////////////////////////////////////////////////////////////////
	// ここから戻るボタンの定義
	// /////////////////////////////////////////////////////////////////
	// 戻るボタンの制御を元に戻す
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 戻るボタン
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back is always consumed: goBack either steps WebView history or finishes the
			// activity; other keys go to the default handling.
			goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
		
	}
	
	/**
	 * 戻る
	 */
	private void goBack(){
		// With no WebView nothing happens, so back neither navigates nor closes the screen.
		if ( mWv != null ) {
			if ( mWv.canGoBack() ) {
				mWv.goBack();
			} else {
				finish();
			}
		}
	}

	/**
	 * mailtoリンクから投稿画面またはメーラーを起動する
	 * @param url
	 */
	private void startDlgOrMail(String url) {
		String regex1 = "(mailto:.*\\?)?(subject=.*\\&)?(body=.*$)?";
		String regex2 = "(mailto:.*$)";
		
		// 1. URLの解析を行う
		//    1-1. [mailto:アドレス?subject=件名&body=本文]形式で解析を行う
		HashMap<String, String> mailMap = MailUtils.analizeUrlMailto(url, regex1);
		// The query-form pattern is tried first; only when it yields an empty address and an empty
		// body is the URL re-parsed as a bare mailto address.
		if ("".equals(mailMap.get("address")) && "".equals(mailMap.get("body"))) {
			//    1-2. [mailto:アドレス]形式で解析を行う
			mailMap = MailUtils.analizeUrlMailto(url, regex2);
		}
		//    1-3. アドレス解析から投稿アドレスの解析を行う
		int paId = MailUtils.analizeAddr(mContext, mailMap.get("address"), new BlogEditConstant());
		
		// 2. 解析結果から投稿アドレス⇒メール、その判別を行う
		if (paId > 0) {
			// 3.1 投稿アドレスの場合
			if (!"".equals(mStrLogin_id) && !"".equals(mStrLogin_pw)) {
				// 3.1.1 新規投稿画面へ遷移
				Intent intent = new Intent(this, PostPhoto.class);
				intent.putExtra("login_id", mStrLogin_id);
				intent.putExtra("login_pw", mStrLogin_pw);
				intent.putExtra("unique_id", mStrUnique_id);
				intent.putExtra("post_addr_id", paId);
				intent.putExtra("post_addr", mailMap.get("address"));
				intent.putExtra("post_subject", mailMap.get("subject"));
				intent.putExtra("post_body", mailMap.get("body"));
				// A positive id from analizeAddr marks a posting address, which opens the native
				// post screen with the parsed subject and body instead of a mailer.
				startActivityForResult(intent, AppConstant.REQUEST_DLG_CORG);
			} else {
				// Without both stored credentials the post screen isn't opened; the user only gets
				// the blank ID/password message.
				Toast.makeText(mContext, mContext.getString(R.string.msg_blank_idpw), Toast.LENGTH_LONG).show();
			}
		} else {
			// 3.2 メールの場合
			Intent it = new Intent();
			it.setAction(Intent.ACTION_SENDTO);
			// Only the address goes into the mailto URI; subject and body travel as intent extras.
			it.setData(Uri.parse("mailto:" + mailMap.get("address")));
			
	        it.putExtra(Intent.EXTRA_SUBJECT, mailMap.get("subject"));
	        it.putExtra(Intent.EXTRA_TEXT, mailMap.get("body"));
			startActivity(it);
		}
	}

	/**
	 * 初回のWebView表示を制御する
	 * @param intent
	 */
	public void startingElement(final Intent intent){
		Log.v(TAG , "startingElement() start" );

		String strUrl = "";

		Uri uri = intent.getData();
		if (uri != null) {
			// アプリ外部からのアクセス
			strUrl = uri.toString();
			Log.v(TAG , "AccessUrl = " + strUrl);
		}
		
		if (Intent.ACTION_VIEW.equals(intent.getAction())) {
			// 外部からアプリを起動した場合
			setUrl2WebView(strUrl);
		} else {
			// ログイン情報の取得
			extra = getIntent().getExtras();
			// Non-VIEW launches must carry extras with a non-null url, since both are dereferenced
			// directly; id, pass and uniqueId replace the values read from the database.
			String url		      = extra.getString("url");
			mStrLogin_id   = extra.getString("id");
			mStrLogin_pw = extra.getString("pass");
			mStrUnique_id  = extra.getString("uniqueId");
			
			if (url.equals(URL_RTN_PASS)){
				// frameLayout1 is made visible only when the start page is exactly the
				// password-return URL.
				FrameLayout flo = (FrameLayout) findViewById(R.id.frameLayout1);
				flo.setVisibility(View.VISIBLE);
			}
			setUrl2WebView(url);
		}
	}

	/**
	 * ログインチェック<br>
	 * ログインチェック実施関数<br>
	 * @return 0：通常(IDとPassが入力済)
	 * @return 1：Wrong ID or Pass...
	 * @return 2：IDかPassが未入力
	 * @return 3：接続エラー
	 */
	private int loginCheck() {
		// Runs synchronously on the caller's thread; with no network the login is not attempted
		// and ERR_BAD_STATE is returned, otherwise credentials are refreshed via getLoginInfo
		// first.
		Log.v(TAG, "loginCheck is running");

		// 変数定義
		int intReturn = AppConstant.ERR_NONE;

		// ネットワークに接続されているかを判定する
		if(!AccessUtils.isConnected(mContext)){
			intReturn = AppConstant.ERR_BAD_STATE;
		}else{
			getLoginInfo();

			try{
				// ログイン処理
				AccessUtils.login(URL_DO_LOGIN, mContext, mAppCon, mStrLogin_id, mStrLogin_pw,
						SystemUtils.createUniqueId(mContext), true);
			}catch(Exception e){
				Log.e(TAG, "responseResult : " + e.toString());
				// Errors are classified by exception message: that exact literal gives
				// ERR_WRONG_IDPW, the blank-ID resource text gives ERR_BLANK_IDPW, any other
				// failure gives ERR_BAD_STATE, and success leaves ERR_NONE.
				if ("Wrong ID or Pass...".equals(e.getMessage())){
					intReturn = AppConstant.ERR_WRONG_IDPW;
				}else if (mContext.getString(R.string.msg_blank_idpw).equals(e.getMessage())){
					intReturn = AppConstant.ERR_BLANK_IDPW;
				}else {
					intReturn = AppConstant.ERR_BAD_STATE;
				}
			}
		}
		return intReturn;
	}

	/*
	 * loginCheckで返ってきたエラーのswitch処理
	 * 
	 * @param result
	 * 
	 * @param from：0：自動ログイン 1：ログアウトボタンからログイン時 2：クルースタートからログイン時
	 */
	public void switchloginCheckError(final int result, final int from){
		// Only the three error codes show a toast; ERR_NONE and unknown codes fall to default and
		// show nothing, and from does not affect the outcome.
		switch (result) {
		case AppConstant.ERR_WRONG_IDPW:
			Toast.makeText(mContext, getString(R.string.msg_wrong_idpw) ,Toast.LENGTH_LONG).show();
			break;
		case AppConstant.ERR_BLANK_IDPW:
			Toast.makeText(mContext, mContext.getString(R.string.msg_blank_idpw) ,Toast.LENGTH_LONG).show();
			break;
		case AppConstant.ERR_BAD_STATE:
			Toast.makeText(mContext, getString(R.string.msg_bad_state) ,Toast.LENGTH_LONG).show();
			break;
		default : break;
		}

	}

	/**
	 * WebViewClient<br>
	 * mWv.setWebViewClient(new CustomWebViewClient());<br>
	 */
	class CustomWebViewClient extends WebViewClient {
		public CustomWebViewClient() {
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			// ログイン情報を含むURLはクエリを除いて出力する
			Log.v(TAG +"shouldOverrideUrlLoading():" , url.contains("login_pw")
					? Uri.parse(url).buildUpon().clearQuery().build().toString() : url );

			// Checks run in a fixed order, admin, jshandler, login or mypage, credential-bearing
			// login, then everything else, and the first match wins; the log line above strips the
			// query whenever login_pw appears.
			if (url.contains(mContext.getResources().getString(R.string.url_admin))){
				// The admin link caches stored credentials in UInfoSingleton, starts the blog-list
				// fetch and finishes this screen immediately; the task's onPostExecute continues
				// the flow.
				SystemUtils.LoginInfo loginInfo = SystemUtils.getLoginInfo(getApplicationContext());
				String mStrId = loginInfo.getLoginId();
				String mStrPass = loginInfo.getPassword();
				String mStrUniqueId = SystemUtils.createUniqueId(getApplicationContext());
				
				final UserData dataList = new UserData();
				dataList.setStrId(mStrId);
				dataList.setStrPass(mStrPass);
				dataList.setStrUniqueId(mStrUniqueId);
				
				UInfoSingleton.getInstance().setUserId(mStrId);
				UInfoSingleton.getInstance().setPassWard(mStrPass);
				UInfoSingleton.getInstance().setUniqueId(mStrUniqueId);

				new GetBlogListTask(mStrId, mStrPass, mStrUniqueId, mContext, mAppCon, true).execute();
				finish();
			}
			else if (url.contains("jshandler")) {
				// jshandler URLs are passed to the JavaScript bridge and never loaded.
				mJsInterface.dispatchUrl(url);
			} 
			else {
				// ログイン画面 or マイページ画面へ
				if ((url.startsWith(URL_MEMBER_LOGIN) && !url.contains("login_id") && !url.contains("login_pw"))
						|| url.startsWith(URL_MYPAGE)) {

					// A login URL without credentials, or any mypage URL, is answered natively
					// with a login check instead of loading; the blog-creation-end path is exempt
					// and falls through to the checks below.
					if(!url.contains("journal.example/svc/mypage/CreateBlogEnd/")){
						mStrNowUrl = URL_MYPAGE;

						// ログインチェック
						switchloginCheckError(loginCheck(), 0);
						return true;
					}else{
						Log.d(TAG, "@@@ createdblogend ok");
					}
				}
				
				// メール送付機能からの表示
				if (url.startsWith(URL_MEMBER_LOGIN)) {
					// Credentials in the query are saved only when both are non-empty, yet the
					// redirect to the login screen happens either way.
					String strLoginId   = Uri.parse(url).getQueryParameter("login_id");
					String strLoginPw = Uri.parse(url).getQueryParameter("login_pw");
					if (!StringUtils.isEmpty(strLoginId) && !StringUtils.isEmpty(strLoginPw)){
						mStrLogin_id = strLoginId;
						mStrLogin_pw = strLoginPw;
						// ログイン情報をDBに登録
						DBHelper dbHelper = new DBHelper(mContext);
						// A local helper and database are used here instead of the db field, which
						// may already be closed by onPause; finally closes this one even when
						// writeDB throws.
						SQLiteDatabase db = dbHelper.getWritableDatabase();
						try {
							dbHelper.writeDB(db, mStrLogin_id,
									mStrLogin_pw, mStrUnique_id, mStrAddr);
						} catch (Exception e) {
							e.printStackTrace();
							Toast.makeText(
									mContext,
									String.format(
											mContext.getString(R.string.msg_application_failure_string),
											e.getLocalizedMessage()),
									Toast.LENGTH_LONG).show();
						} finally {
							db.close();
						}
					}

					Intent intent = new Intent(CustomWebView.this, TorreviaBlogLoginActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("mail_login", true);
					startActivity(intent);
					finish();
				} 
				else {
					// When the logout flag is set, one navigation is swallowed and the flag
					// cleared.
					if(mNowLogout){
						// ログアウト中は何もしない
						mNowLogout = false;
					}
					else if (url.startsWith("mailto:")) {
						// Host-less URLs and non-http schemes load in place, and the host-null
						// test must precede the others, which call getHost or getScheme.
						startDlgOrMail(url);
					} else if (Uri.parse(url).getHost() == null) {
						// データなしアクセス時
						setUrl2WebView(url);

					} else if (!Uri.parse(url).getScheme().startsWith("http")) {
						// hostが無くてもスキームによっては処理を行う
						setUrl2WebView(url);

					} else if (Uri.parse(url).getHost().equals("journal.example")) {
						// 自ドメインのときはWebViewを開く
						setUrl2WebView(url);						//URLをセットして
					}
					else if (("." + Uri.parse(url).getHost()).endsWith(".helpdesk.example")
							||("." + Uri.parse(url).getHost()).endsWith(".persona.example")
							||("." + Uri.parse(url).getHost()).endsWith(".m.facebook.com")){
						// Prefixing a dot makes the suffix test match the domain itself and its
						// subdomains only: host x.y becomes .x.y and matches .x.y, while ax.y
						// becomes .ax.y and doesn't.
						setUrl2WebView(url);
					}

					else {
						// Any other host is handed to an outside app in a new task.
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.setData( Uri.parse(url) );
						startActivity(intent);
					}
				}
			}

			// Always true, so the WebView never follows a link on its own; every load goes through
			// setUrl2WebView.
			return true;
		} // shouldOverrideUrlLoading

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Recorded before any check so the page-info dialog shows even URLs that end the
			// screen.
			mStrNowUrl = url;
			Log.v(TAG, "onPageStarted: " + url);
			if (!url.startsWith("mailto:")) {
				if(url.equals(URL_MEMBER_LOGOUT)){
					// Reaching the logout URL logs out locally, marks the session logged out and
					// returns to the login screen with the webView extra before this screen
					// finishes.
					doLogout();
					UInfoSingleton.getInstance().setLoginStatus(false);
					// ログイン画面へ
					Intent intent = new Intent(CustomWebView.this, TorreviaBlogLoginActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("webView", "webView");
					startActivityForResult(intent, AppConstant.REQUEST_LOGINVIEW);
					finish();
				}
				if (url.equals(URL_ERR)){
					// The error page is never shown; a short toast appears and the screen closes.
					Toast.makeText(CustomWebView.this, getString(R.string.dialog_title_data_error), Toast.LENGTH_SHORT).show();
					finish();
				}
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// Each finished page hides the splash, re-initialises the JavaScript bridge and closes
			// any open dialog.
			mSplash.setVisibility(View.INVISIBLE);			

			mStrNowUrl = url;							// アクセスURL保持
			Log.v(TAG, "onPageFinished: " + url);
			
			mJsInterface.pageInitialize();
			dialog_closeview();						// ダイアログ表示を解除
			if (url.equals(URL_MEMBER_LOGOUT)) {
				// History is cleared so nothing from the logged-in session can be navigated back
				// to.
				mWv.clearHistory();
				finish();
			}
		}

		/** 起動時画像読み込みの為のStop処理 */
		private boolean mBootLoad = true;
		
		@Override
		public void onLoadResource(WebView view, String url) {
			super.onLoadResource(view, url);
			// The flag belongs to this client instance, so only the first image resource hides the
			// splash early.
			if(mBootLoad && FileUtils.isImageFile(url)) {
				mBootLoad = false;
				mSplash.setVisibility(View.INVISIBLE);
			}
		}
		
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			// A failed mailto load returns to the previous page instead of leaving an error page.
			if(failingUrl.startsWith("mailto:")) {
				mWv.goBack();
			}
		}
		
		public class GetBlogListTask extends GetBlogList {
			boolean mIsLogined = false;
			
			public GetBlogListTask(String strId, String strPass, String strUniqueId, Context context, AppConstant appCon, boolean isLogined) {
				super(strId, strPass, strUniqueId, context, appCon);
				mIsLogined = isLogined;
			}

			@Override
			protected void onPostExecute(String result) {
				// Only an empty result with a non-empty blog list proceeds; any other result, or
				// an empty list, leaves the user on no further screen.
				if("".equals(result)){
					if(UInfoSingleton.getInstance().getBlogDataList().size() > 0){
						UInfoSingleton.getInstance().setConect(true);

						SystemUtils.LoginInfo loginInfo = SystemUtils.getLoginInfo(getApplicationContext());
						String mStrId = loginInfo.getLoginId();
						String mStrPass = loginInfo.getPassword();
						String mStrUniqueId = SystemUtils.createUniqueId(getApplicationContext());
						
						final UserData dataList = new UserData();
						dataList.setStrId(mStrId);
						dataList.setStrPass(mStrPass);
						dataList.setStrUniqueId(mStrUniqueId);
						
						UInfoSingleton.getInstance().setUserId(mStrId);
						UInfoSingleton.getInstance().setPassWard(mStrPass);
						UInfoSingleton.getInstance().setUniqueId(mStrUniqueId);
						
						Intent intent = new Intent(CustomWebView.this, BlogSelectActivity.class);
						// UserData can only be put as an extra because it is Serializable or
						// Parcelable; the selection result returns under REQUEST_BLOG_SELECT.
						intent.putExtra("dataList", dataList);
						startActivityForResult(intent, BlogEditConstant.REQUEST_BLOG_SELECT);
					}
				}
			}
		}
		
	} // CustomWebViewClient

}
