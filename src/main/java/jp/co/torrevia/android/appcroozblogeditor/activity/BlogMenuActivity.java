/*
 * Shows the menu for one chosen blog and sends each button to the next screen. Initialize, called
 * from onCreate, reads the user data passed in the "dataList" extra and the blog fields held in
 * UInfoSingleton, builds the blog-top and admin URLs and wires the listeners. The post and edit
 * buttons start their activities directly with the id, password and blog id. The my-blog and
 * my-page buttons go through LoginPreprocessing, which first logs in on a background task when the
 * shared login flag is false and continues in loginComplete. Each resume starts a version check
 * that the next pause cancels.
 */
package jp.co.torrevia.android.appcroozblogeditor.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.smrtbeat.SmartBeat;

import jp.co.torrevia.android.activity.AppConstant;
import jp.co.torrevia.android.appcroozblogeditor.R;
import jp.co.torrevia.android.appcroozblogeditor.Utils.Utils;
import jp.co.torrevia.android.appcroozblogeditor.bean.ArticleListSingleton;
import jp.co.torrevia.android.appcroozblogeditor.bean.UInfoSingleton;
import jp.co.torrevia.android.appcroozblogeditor.bean.UserData;
import jp.co.torrevia.android.appcroozblogeditor.etc.BlogEditConstant;
import jp.co.torrevia.android.appcroozblogeditor.etc.HelpClickListner;
import jp.co.torrevia.android.libs.AccessUtils;
import jp.co.torrevia.android.libs.AppVerCheck;
import jp.co.torrevia.android.libs.BackgroundLogin;
import jp.co.torrevia.android.libs.ProtocolUtils;
import jp.co.torrevia.android.libs.SystemUtils;
import jp.co.torrevia.android.libs.model.LoginModel;

/**
 * ブログメニュー画面です。
 */
public class BlogMenuActivity extends Activity implements BackgroundLogin.LoginInterface {
	/**  クラス名  */
	private String TAG = "# BlogMenuActivity.";

	/**  ブログトップURL  */
	private String URL_MY_BLOG_TOP = "";
	/**  管理者URL  */
	private String URL_ADMIN = "";
	/**  パスワード  */
	private String mStrPass = "";
	/**  ユーザー id  */
	private String mStrId = "";
	/**  ユニーク id  */
	private String mStrUniqueId = "";
	/**  ブログ id  */
	private String mStrBlogId = "";
	/**  ブログ名  */
	private String mStrBlogName = "";
	/**  戻るボタン  */
	private ImageButton backBtn = null;
	/**  オプションボタン  */
	private ImageButton optionBtn = null;
	/**  記事作成ボタン  */
	private ImageButton writingArticlesRL = null;
	/**  記事編集ボタン  */
	private ImageButton editArticlesRL = null;
	/**  マイブログボタン  */
	private ImageButton myBlogRL = null;
	/**  マイページボタン  */
	private ImageButton myPageRL = null;
	/**  ユーザーIDなど記事一覧画面に持って行くデータ群  */
	private UserData dataList = new UserData();
	/**  アプリアップデートHelper  */
    AppVerCheck mAppVerCheck;
    /**  コンテキスト  */
    private Context mContext;
	/**  定数インスタンス  */
	private AppConstant mAppCon;

    /**
	 * {@inheritDoc}
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, which Initialize calls next, or
		// the title bar would not be removed.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		//初期化処理
		this.Initialize();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onStart() {
		// onStart also runs when the user comes back from screens started here, so the menu closes
		// whenever the shared blog title is empty; Initialize shows that same title in the header.
		super.onStart();
		//シングルトンのブログタイトルが空の場合は画面を閉じる
		if("".equals(UInfoSingleton.getInstance().getBlogTitle())){
			Log.v(TAG + "onStart()", "Activity　Finish");
			this.finish();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onPause(){
		SmartBeat.notifyOnPause(this);

		// AppVerCheckのCancel処理
		if (mAppVerCheck != null) {
			// Stops the check started in onResume so it does not keep running while the screen is
			// paused; onResume builds a fresh checker on every resume.
			mAppVerCheck.cancel(true);
		}

		super.onPause();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onResume(){
		super.onResume();
		SmartBeat.notifyOnResume(this);

		// アプリバージョンチェッカー生成
		mAppVerCheck = new AppVerCheck(this, new BlogEditConstant(), this.mStrUniqueId);
		// mStrUniqueId is filled by Initialize during onCreate, which the lifecycle runs before
		// the first onResume, so the check gets the id taken from the passed user data.
		mAppVerCheck.execute();

	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onDestroy(){
		super.onDestroy();
		// Empties the shared article list in ArticleListSingleton when this menu goes away.
		ArticleListSingleton.getInstance().clear();
	}

	/**
	 * メインの照会処理を行います。
	 *
	 */
	private void Initialize() {

		// The layout is set first because every findViewById below looks up views in it.
		setContentView(R.layout.menu);

		this.mAppCon = new BlogEditConstant();

		//引数の取得
		this.dataList = (UserData)getIntent().getSerializableExtra("dataList");
		this.mContext= getApplicationContext();

        // UseAgent設定
		UInfoSingleton.getInstance().setUseragent(ProtocolUtils.makeStrUserAgent(this, mAppCon.getUserAgent()));
		// アプリバージョン設定
		UInfoSingleton.getInstance().setAppVersion(SystemUtils.getMyVer(this));
        
		//ローディング画面
		proDialog = new ProgressDialog(this);
		// proDialog must exist before any tap, because LoginPreprocessing shows it and
		// loginComplete dismisses it.
		proDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		proDialog.setMessage("Please wait...");
		proDialog.setCancelable(false);

		//リスナーの設定
		this.backBtn = (ImageButton)this.findViewById(R.id.btnBack);
		this.backBtn.setOnClickListener(btnBackListener);

		//ブログが1つだけの場合、ブログ選択画面に戻らせない
		if(UInfoSingleton.getInstance().isBlogOnlyOne()){
			// INVISIBLE hides the button but keeps its space in the layout. BlogSelectActivity
			// sets the only-one flag when there is exactly one blog and finishes itself, so there
			// is no selection screen to go back to.
			this.backBtn.setVisibility(View.INVISIBLE);
		}

		// オプションボタン(はてなボタン)の押下処理
		this.optionBtn = (ImageButton)findViewById(R.id.btn_help_in_menu);

		writingArticlesRL = (ImageButton)findViewById(R.id.btn_writing_articles);
		editArticlesRL = (ImageButton)findViewById(R.id.btn_edit_articles);
		myBlogRL = (ImageButton)findViewById(R.id.btn_my_blog);
		myPageRL = (ImageButton)findViewById(R.id.btn_my_page);

		writingArticlesRL.setOnClickListener(writArtListener);
		editArticlesRL.setOnClickListener(editArtiListener);
		myBlogRL.setOnClickListener(myBlogListener);
		myPageRL.setOnClickListener(myPageListener);

		// The caller must put a UserData under "dataList"; if the extra is missing, dataList is
		// null and this call throws NullPointerException.
		mStrId = this.dataList.getStrId();
		mStrPass = this.dataList.getStrPass();
		mStrUniqueId = this.dataList.getStrUniqueId();
		this.optionBtn.setOnClickListener(new HelpClickListner(this, mStrId, mStrPass, mStrUniqueId));
		// The blog id comes from the value BlogSelectActivity stored with Utils.saveBlogID, and
		// the blog name from the singleton; both feed the URLs built below.
		mStrBlogId = Utils.loadBlogID();
		mStrBlogName = UInfoSingleton.getInstance().getBlogName();

		//ブログ名の表示


		TextView blogName = (TextView) this.findViewById(R.id.blog_name);
		blogName.setText(UInfoSingleton.getInstance().getBlogTitle());


		// url設定
		URL_MY_BLOG_TOP = makeUrl(this, mStrBlogName, new BlogEditConstant());
		// Both URLs are scheme + host + "/" + path. For blog name "abc" the top URL ends in
		// "blog.sample.example/abc". For blog id "42" the admin URL ends in "blog.sample.example/"
		// followed by the url_admin string and "42".
		URL_ADMIN = makeUrl(this, this.getString(R.string.url_admin) + mStrBlogId, new BlogEditConstant());

		// プロモーションリンクの設定
		View banner = findViewById(R.id.banner);
		banner.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String packageName = "com.example.loginblog";
				Log.d("aaaa", "pack : " + packageName);
				try {
				    //まずはマーケットアプリを立ち上げて・・・
				    startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("market://details?id=" + packageName)));
				} catch (ActivityNotFoundException e) {
				    //・・・ダメならGoogle Play を直接開く
				    startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
				}
			}
		});


	}

	/**
	 * WebViewActivity起動。ログイン情報とログイン状態を渡して起動する。
	 * @param url webViewで開くurl
	 */
	private void startWebViewActivity(String url) {
		Log.v(TAG + "startViewActivity()", "start");
		Intent intent = new Intent(this, CustomWebView.class);
		intent.putExtra("url", url);
		intent.putExtra("id", mStrId);
		intent.putExtra("pass", mStrPass);
		intent.putExtra("uniqueId", mStrUniqueId);
		// The login flag is read when this method runs, so after a background login it carries
		// whatever UInfoSingleton holds at the time loginComplete calls here.
		intent.putExtra("loginStatus", UInfoSingleton.getInstance().isLoginStatus());
		startActivity(intent);
	}


	/** ブログのホスト名  */
	private String URL_TEMPLATE_BLOG = "blog.sample.example";
	/**
	 * ブログ名を元に、リクエストURLを作成
	 * @param context contextの呼び出し場所
	 * @param blogPath blogidの末尾
	 * @param con AppConstant実装クラス
	 * @return ブログタイトルTopURL
	 */
	private String makeUrl(Context context, String blogPath, AppConstant con) {
		// 256 is only the builder's starting capacity; a longer URL still grows the buffer.
		StringBuilder strBuf = new StringBuilder(256);
		// スキーマ
		strBuf.append(context.getString(con.getUrlScheme()));
		// ホスト名
		strBuf.append(URL_TEMPLATE_BLOG);
		// Exactly one slash joins host and path, so an empty blogPath gives a URL ending in "/",
		// and a path that starts with "/" gives a double slash.
		strBuf.append("/" + blogPath);
		return strBuf.toString();
	}


	/** ログイン後URL  */
	private String mUrl = "";
	/** プログレスダイアログ  */
	private ProgressDialog proDialog = null;
	/**
	 * ログインをしてから画面遷移を行います。
	 *
	 * @param url 生成されたURL
	 */
	private void LoginPreprocessing(String url) {
		Log.v(TAG + "startViewActivity()", "start");
		//ネットワークの接続があるかチェック
		if(AccessUtils.isConnected(this)){
	        //ログインチェック
			if(!UInfoSingleton.getInstance().isLoginStatus()){
				// The dialog cannot be cancelled, so it stays up until loginComplete dismisses it.
				// mUrl keeps the target for that callback.
				proDialog.show();
				//ログイン処理に行く
				mUrl = url;
				// This activity is passed both as the context and as the LoginInterface whose
				// loginComplete gets the result. The login URL is built from the url_do_login
				// resource and the app constants.
				new BackgroundLogin(
						ProtocolUtils.makeApiUrl(this.mContext, R.string.url_do_login, this.mAppCon),
						this.mStrId,
						this.mStrPass,
						this.mStrUniqueId,
						this,
						this,
						this.mAppCon).execute();
			}else{
				// ログイン済みであればそのまま表示
				this.startWebViewActivity(url);
			}
		}else{
			// Without a connection only a short message is shown; no login is tried and no page
			// opens.
			Toast.makeText(this, R.string.msg_network_err, Toast.LENGTH_SHORT).show();
		}
	}



	/** 戻るリスナ  */
	private View.OnClickListener btnBackListener=new View.OnClickListener(){
		/**
		 * {@inheritDoc}
		 */
		public void onClick(View v) {
			finish();
		}
	};


	/** 記事作成リスナ  */
	private View.OnClickListener writArtListener = new View.OnClickListener(){
		/**
		 * {@inheritDoc}
		 */
		public void onClick(View v) {
			//投稿画面へ
			Intent postIntent=new Intent(BlogMenuActivity.this,PostActivity.class);
			// The extras are put inside try, so any exception is only logged and the post screen
			// still starts. newArticle true is passed with the same id, password and blog id.
			try{
				postIntent.putExtra("userID",mStrId);
				postIntent.putExtra("password", mStrPass);
				postIntent.putExtra("blogID", mStrBlogId);
				postIntent.putExtra("newArticle", true);
				Log.v(TAG + "writArtListener", "mStrId = " + mStrId);	
				Log.v(TAG + "writArtListener", "mStrBlogId = " + mStrBlogId);	
			}catch(Exception e){
				Log.e(TAG + "writArtListener", e.toString());
				e.printStackTrace();
			}
			startActivityForResult(postIntent, BlogEditConstant.REQUEST_POST);
		}
	};

	/** 記事編集リスナ  */
	private View.OnClickListener editArtiListener = new View.OnClickListener(){
		/**
		 * {@inheritDoc}
		 */
		public void onClick(View v) {
			Intent intent=new Intent(BlogMenuActivity.this,ArticleTabHost.class);
			intent.putExtra("userID", mStrId);
			intent.putExtra("password", mStrPass);
			intent.putExtra("blogID", mStrBlogId);
			// ArticleTabHost gets the same credentials and blog id as the post screen, plus
			// startingActivity set to true.
			intent.putExtra("startingActivity", true);

			startActivity(intent);
		}
	};

	/** マイブログリスナ  */
	private View.OnClickListener myBlogListener = new View.OnClickListener(){
		/**
		 * {@inheritDoc}
		 */
		public void onClick(View v) {
			// Both web buttons go through LoginPreprocessing and differ only in the URL that
			// Initialize prepared.
			LoginPreprocessing(URL_MY_BLOG_TOP);
		}
	};

	/** マイページリスナ  */
	private View.OnClickListener myPageListener = new View.OnClickListener(){
		/**
		 * {@inheritDoc}
		 */
		public void onClick(View v) {
			LoginPreprocessing(URL_ADMIN);
		}
	};

	/**
	 * 任意のメッセージを表示し、OKボタン押下で結果にOKを設定するだけのダイアログを表示します。
	 *
	 * @param text 表示させるテキスト
	 */
	private void showDialog(String text){
		Dialog errdialog = new Dialog(this);
		AlertDialog.Builder ad = new AlertDialog.Builder(this);
		ad.setMessage(text);
		ad.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			/**
			 * {@inheritDoc}
			 */
			public void onClick(DialogInterface dialog, int whichButton) {
				// OK only sets this activity's result to RESULT_OK; it does not close the
				// activity.
				setResult(RESULT_OK);
			}
		});
		ad.create().show();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void loginComplete(LoginModel result) {

		// The dialog is dismissed on every callback, failure included. Only a non-null result with
		// result_status 1 opens the stored mUrl in CustomWebView.
		proDialog.dismiss();
		if(result != null && result.result_status==1){
			this.startWebViewActivity(mUrl);
		}
	}
	/**
	 * エラーメッセージを表示します。
	 *
	 * @param errCode エラーコード
	 */
	private void errMessage(Integer errCode){
		// Three login error codes map to dialogs. The two id/password cases add the shared
		// login-error text, and any other code shows nothing.
		if(errCode == AppConstant.ERR_WRONG_IDPW){
			showDialog(getString(R.string.msg_wrong_idpw)+getString(R.string.msg_login_err));
		}else if(errCode == AppConstant.ERR_BLANK_IDPW){
			showDialog(getString(R.string.msg_blank_idpw)+getString(R.string.msg_login_err));
		}else if(errCode == AppConstant.ERR_BAD_STATE){
			showDialog(getString(R.string.msg_bad_state));
		}

	}

}
