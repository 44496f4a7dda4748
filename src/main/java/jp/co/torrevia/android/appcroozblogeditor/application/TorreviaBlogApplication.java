/*
 * Runs once when the app process starts, before any activity. It sets up the Twitter SDK through
 * Fabric with the consumer credentials, initializes the LINE SDK and starts a SmartBeat session.
 */
package jp.co.torrevia.android.appcroozblogeditor.application;

import android.app.Application;

import com.smrtbeat.SmartBeat;
import com.twitter.sdk.android.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;

import io.fabric.sdk.android.Fabric;

import jp.line.android.sdk.LineSdkContextManager;

/**
 * Twitter認証用のアプリケーションクラス。
 */
public class TorreviaBlogApplication extends Application {

	/** Consumerキー. */
	private static final String TWITTER_KEY = "YOUR_TWITTER_KEY";

	/** Consumerシークレット. */
	private static final String TWITTER_SECRET = "YOUR_TWITTER_SECRET";

	/** {@inheritDoc} */
	@Override
	public void onCreate() {
		super.onCreate();

		// Twitter初期設定
		TwitterAuthConfig authConfig =  new TwitterAuthConfig(TWITTER_KEY, TWITTER_SECRET);
		// Fabric must be set up here, before any Twitter login or API call in later activities.
		Fabric.with(this, new Twitter(authConfig));

		// Line初期設定
		LineSdkContextManager.initialize(this);

		// SmartBeat（ログ出力）の初期化
		SmartBeat.initAndStartSession(this, "YOUR_SMARTBEAT_API_KEY");
	}
}
