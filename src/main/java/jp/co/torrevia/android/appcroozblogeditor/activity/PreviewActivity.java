/*
 * Shows a preview of a blog entry in a WebView. onCreate reads the user ID, password, blog ID,
 * title and body from the launching Intent. It sets up the WebView and passes those values, three
 * "0" arguments and the WebView itself to a BackgroundPreview task. The back button closes the
 * screen with no result set, while the done button returns RESULT_OK to the caller. onResume and
 * onPause report the lifecycle to SmartBeat.
 */
package jp.co.torrevia.android.appcroozblogeditor.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.Toast;

import com.smrtbeat.SmartBeat;

import jp.co.torrevia.android.appcroozblogeditor.TorreviaAPI.BackgroundPreview;
import jp.co.torrevia.android.appcroozblogeditor.R;

/**
 * ブログプレビュー画面.
 */
public class PreviewActivity extends Activity implements OnClickListener {

	/** webプレビュー. */
	private WebView webPreview;

	/** 戻るボタン. */
	private ImageButton btnBack;

	/** 完了ボタン. */
	private ImageButton btnDone;

	/** ユーザーID. */
	private String userID;

	/** パスワード. */
	private String password;

	/** ブログID. */
	private String blogID;

	/** ブログタイトル. */
	private String title;

	/** ブログ本文. */
	private String body;

	/**
	 * コンストラクタ.
	 */
	public PreviewActivity() {
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must be called before setContentView, or Android throws an
		// AndroidRuntimeException.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.layout_preview);

		Intent intent = this.getIntent();
		if (intent == null) {
			Toast.makeText(this, getString(R.string.string_could_not_get_user_information), Toast.LENGTH_SHORT).show();
			// finish() does not return from onCreate, so the WebView setup and the preview task
			// below still run, with all five fields left null.
			finish();
		} else {
			userID = intent.getStringExtra("userID");
			password = intent.getStringExtra("password");
			blogID = intent.getStringExtra("blogID");
			title = intent.getStringExtra("title");
			body = intent.getStringExtra("body");
		}

		webPreview = (WebView) findViewById(R.id.webPreview);
		webPreview.setVerticalScrollBarEnabled(false);
		// Used together with wide viewport, overview mode zooms out until the page's full width
		// fits the screen.
		webPreview.getSettings().setLoadWithOverviewMode(true);
		webPreview.getSettings().setUseWideViewPort(true);
		webPreview.setWebViewClient(new WebViewClient() {

			/* (non-Javadoc)
			 * @see android.webkit.WebViewClient#shouldOverrideUrlLoading(android.webkit.WebView, java.lang.String)
			 */
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String urlStr) {
				// Returning true cancels every navigation the page itself starts, such as a tapped
				// link, so the preview never leaves the loaded content.
				return true;
			}
		});

		btnBack = (ImageButton)findViewById(R.id.btnBack);
		btnDone = (ImageButton)findViewById(R.id.btnDone);
		btnBack.setOnClickListener(this);
		btnDone.setOnClickListener(this);
		
		BackgroundPreview backgroundPreview = new BackgroundPreview(this, userID, password, blogID, "0", "0", "0", title, body, webPreview);
		// The task runs asynchronously, so onCreate returns before the preview content is
		// available.
		backgroundPreview.execute();
	}

	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 戻るボタン
		case R.id.btnBack:
			// No setResult call is made here, so the caller receives Android's default
			// RESULT_CANCELED.
			finish();
			break;

			// 完了ボタン
		case R.id.btnDone:
			// 前に戻る
			setResult(RESULT_OK);
			// The result is set before finish() so that the caller gets RESULT_OK.
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * (非 Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();

		// This call is paired with notifyOnPause in onPause, so each resume has a matching pause
		// report.
		SmartBeat.notifyOnResume(this);
	}

	/**
	 * (非 Javadoc)
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause() {
		super.onPause();

		SmartBeat.notifyOnPause(this);
	}
}
