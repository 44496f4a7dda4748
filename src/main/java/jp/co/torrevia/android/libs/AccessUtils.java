/*
 * Sends the app's HTTP POST requests through Apache HttpClient, reads their JSON or HTML replies,
 * and keeps cookies in step between each new client and the process-wide Android WebView cookie
 * store. The login, logout, mail and password-page calls build form parameters and pass them to
 * postRequestHeader, either directly or through doPost. postRequestHeader gets its settings from
 * makeHttpParams: timeouts, user agent, WebView cookies copied into the client, and two unique-ID
 * headers built by makeUniqueId. It then checks connectivity with isConnected, executes the
 * request, and on a status below 400 calls createCookie to copy the client's cookies back into the
 * WebView. Reply bodies are left unread for callers such as checkPage, getPage or the JSON parsing
 * in login.
 */
package jp.co.torrevia.android.libs;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import jp.co.torrevia.android.activity.AppConstant;
import jp.co.torrevia.android.libs.api.FacebookLoginApi;
import jp.co.torrevia.android.libs.api.LineLoginApi;
import jp.co.torrevia.android.libs.api.MailLoginApi;
import jp.co.torrevia.android.libs.api.TwitterLoginApi;
import jp.co.torrevia.android.libs.api.YahooLoginApi;
import jp.co.torrevia.android.libs.model.LoginModel;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CookieStore;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.client.params.CookiePolicy;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class AccessUtils {
	/**
	 * Log tag used by every method here; login and logout append their own suffix to it.
	 */
	private static String TAG = "AccessUtils";
	/**
	 * Chunk size in bytes for the buffered readers and the copy loops in checkPage, getData and
	 * getPage.
	 */
	private static final int BUF_SIZE = 1024;

	/**
	 * ネットワーク接続状態の確認.
	 *
	 * @return true 接続中 false 未接続
	 */
	public static boolean isConnected(Context context) {
		// 接続マネージャーを取得.
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

		// ネットワークの利用状態を確認.
		NetworkInfo ni = cm.getActiveNetworkInfo();
		// Returns true only when there is an active, connected network and the mobile or Wi-Fi
		// entry also reports CONNECTED. An active network of any other type, such as Ethernet,
		// falls through to false.
		if ((ni != null) && (cm.getActiveNetworkInfo().isConnected())) {
			// 3G接続の場合 State.CONNECTED.
			NetworkInfo mobileNetworkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			// getNetworkInfo can return null on a device without that radio, so each type is
			// null-checked before its state is read.
			if (mobileNetworkInfo != null) {
				NetworkInfo.State mobile = mobileNetworkInfo.getState();
				if (mobile == NetworkInfo.State.CONNECTED) {
					return true;
				}
			}

			// WIFI接続の場合 State.CONNECTED.
			NetworkInfo wifiNetworkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if (wifiNetworkInfo != null) {
				NetworkInfo.State wifi = wifiNetworkInfo.getState();
				if (wifi == NetworkInfo.State.CONNECTED) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * ログイン結果を判定.
	 *
	 * @param res
	 * @throws Exception
	 */
	public static void checkPage(final HttpResponse res, final String myPage, final String urlMemberLogin) throws Exception {
		InputStream is = null;
		BufferedReader br = null;
		try {
			is = res.getEntity().getContent();
			br = new BufferedReader(new InputStreamReader(is, "UTF-8"), BUF_SIZE);

			// レスポンスhtmlをチェック
			String line = "";
			// Scans the HTML one line at a time, and the first marker found decides the outcome.
			// If the stream ends with no marker on any line, the method returns normally, just as
			// it does on success.
			while (((line = br.readLine()) != null)) {
				// The my-page marker is tested before the login-page marker. A line that holds
				// both therefore counts as success.
				if (line.contains(myPage)) {
					Log.i(TAG, "Login Success!");
					return;
				} else if (line.contains(urlMemberLogin)) {
					Log.e(TAG, "Wrong ID or Pass...");
					throw new Exception("Wrong ID or Pass...");
				} else if ((line.contains("OTZ")) || (line.contains("OWT"))) {
					Log.e(TAG, "OTZ or OWT");
					throw new Exception(line);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			// The stream is closed in finally on every path, including the early return on
			// success.
			if (is != null) is.close();
			if (br != null) br.close();
		}
	}

	/**
	 * ログイン結果を判定（古い会員登録ページ遷移バージョン）.
	 *
	 * @param res
	 * @throws Exception
	 */
	public static void checkPage(final HttpResponse res, final String myPage, final String shortMemberLogin, final String oldMemberRegist) throws Exception {
		// Same line scan as the three-argument checkPage, but either the short login marker or the
		// old registration marker counts as a wrong ID or password.
		InputStream is = null;
		BufferedReader br = null;
		try {
			is = res.getEntity().getContent();
			br = new BufferedReader(new InputStreamReader(is, "UTF-8"), BUF_SIZE);

			// レスポンスhtmlをチェック
			String line = "";
			while (((line = br.readLine()) != null)) {
				if (line.contains(myPage)) {
					Log.i(TAG, "Login Success!");
					return;
				} else if ((line.contains(shortMemberLogin)) || (line.contains(oldMemberRegist))) {
					Log.e(TAG, "Wrong ID or Pass...");
					throw new Exception("Wrong ID or Pass...");
				} else if ((line.contains("OTZ")) || (line.contains("OWT"))) {
					Log.e(TAG, "OTZ or OWT");
					throw new Exception(line);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			if (is != null) is.close();
			if (br != null) br.close();
		}
	}


	/**
	 * ログイン.
	 *
	 * @param urlLogin ログインURL
	 * @param context
	 * @param appConstant アプリ定数
	 * @param id ユーザ名
	 * @param pass パスワード
	 * @param uniqueId ユニークID
	 * @param authFlag 動作確認認証
	 *
	 */
	public static LoginModel login(final String urlLogin,
			final Context context, final AppConstant appConstant,
			final String id, final String pass,
			final String uniqueId, final Boolean authFlag) throws Exception {

			// Picks the login route from the stored login type. Mail and any unknown or null type
			// use the ID and password route; the social routes ignore urlLogin, id and pass.
			if ("mail".equals(LoginManager.getLoginType(context))) {
				return MailLoginApi.login(urlLogin, context, appConstant, id, pass, uniqueId, authFlag);
			} else if ("facebook".equals(LoginManager.getLoginType(context))) {
				return FacebookLoginApi.login(context, appConstant, uniqueId, authFlag);
			} else if ("twitter".equals(LoginManager.getLoginType(context))) {
				return TwitterLoginApi.login(context, appConstant, uniqueId, authFlag);
			} else if ("line".equals(LoginManager.getLoginType(context))) {
				return LineLoginApi.login(context, appConstant, uniqueId, authFlag);
			} else if ("yahoo".equals(LoginManager.getLoginType(context))) {
				return YahooLoginApi.login(context, appConstant, uniqueId, authFlag);
			} else {
				return MailLoginApi.login(urlLogin, context, appConstant, id, pass, uniqueId, authFlag);
			}
	}

	/**
	 * ログイン.
	 *
	 * @param urlLogin ログインURL
	 * @param context
	 * @param appConstant アプリ定数
	 * @param id ユーザ名
	 * @param pass パスワード
	 * @param uniqueId ユニークID
	 * @param authFlag 動作確認認証
	 * @param registration_id プッシュ通知用ID
	 *
	 */
	public static Boolean login(final String urlLogin,
			final Context context, final AppConstant appConstant,
			final String id, final String pass,
			final String uniqueId, final Boolean authFlag,
			final String registration_id) throws Exception {
		// Variant that posts encrypted credentials together with the push-notification ID, and
		// reports the JSON result as true or an exception.
		Log.v(TAG, "Login Start!");

		List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
		// ID and password are each encrypted with the second key resource from appConstant;
		// makeUniqueId uses the first key.
		nameValuePair.add(new BasicNameValuePair("_encr_login_id", CryptUtils.encrypt(id, context.getString(appConstant.getSeqletKey2()))));
		nameValuePair.add(new BasicNameValuePair("_encr_login_pw", CryptUtils.encrypt(pass, context.getString(appConstant.getSeqletKey2()))));
		// プッシュ通知用ID
		nameValuePair.add(new BasicNameValuePair("_decr_regist_id", registration_id));

		Log.v(TAG, "_decr_regist_id = " + registration_id);

		// isAuth is sent as "1" when authFlag is true and as an empty string otherwise, so the
		// parameter is always present.
		if (authFlag) {
			nameValuePair.add(new BasicNameValuePair("isAuth", "1"));
		} else {
			nameValuePair.add(new BasicNameValuePair("isAuth", ""));
		}

		 try {
			// The body is decoded as UTF-8 explicitly. Invalid JSON makes the JSONObject
			// constructor throw, which the catch below logs and rethrows.
			byte[] stream = EntityUtils.toByteArray(postRequestHeader(urlLogin, nameValuePair, context, appConstant, uniqueId).getEntity());
			String json = new String(stream, "UTF-8");
			JSONObject jsonObj = new JSONObject(json);

			if (jsonObj != null) {
				// optInt yields 0 when result_status is missing or not numeric, so such a reply
				// takes the error branch.
				int resultStatus = jsonObj.optInt("result_status");
				String errorCode = jsonObj.optString("error_code");

				if (resultStatus == 1) {
					//SharedPreferences作成
					SharedPreferences data = context.getSharedPreferences("Pref" + context.getString(appConstant.getAppName()), Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = data.edit();
					editor.putString("login_id", jsonObj.optString("login_id"));
					editor.commit();
					return true;
				} else {
					// Maps the two known error codes to messages; every other code, including an
					// empty one, throws with an empty message.
					if ("OTZ030001".equals(errorCode)) {
						Log.e(TAG + "Login()", "必須ﾊﾟﾗﾒｰﾀなし");
						throw new Exception(context.getString(R.string.msg_blank_idpw));
					} else if ("OTZ030002".equals(errorCode)) {
						Log.e(TAG + "Login()", "指定のﾃﾞｰﾀ取得不可");
						throw new Exception("Wrong ID or Pass...");
					} else {
						Log.e(TAG + "Login()", "DB接続ｴﾗｰ[ｼｽﾃﾑｴﾗｰ]");
						throw new Exception("");
					}
				}
			} else {
				return false;
			}
		} catch (Exception e) {
			// Logs every failure, including the mapped error codes above, and rethrows it
			// unchanged.
			Log.e(TAG, "Login Failure...(" + e.toString() + ")");
			throw e;
		}
	}


	/**
	 * ログアウト
	 * @param urlLogout ログアウトURL
	 * @param context コンテキスト
	 * @param appConstant アプリ定数
	 * @param id ユーザ名
	 * @param pass パスワード
	 * @param uniqueId ユニークID
	 */
	public static Boolean logout(final String urlLogout,
			final Context context, final AppConstant appConstant,
			final String id, final String pass,
			final String uniqueId) throws Exception {
		// Posts the same encrypted ID and password as login, without the push ID or isAuth, and
		// reads the same JSON result format.
		Log.v(TAG, "Logout Start!");
		@SuppressWarnings("unused")
		String text = "Logouting on " + context.getString(appConstant.getAppName()) + "…";

		List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
		nameValuePair.add(new BasicNameValuePair("_encr_login_id", CryptUtils.encrypt(id, context.getString(appConstant.getSeqletKey2()))));
		nameValuePair.add(new BasicNameValuePair("_encr_login_pw", CryptUtils.encrypt(pass, context.getString(appConstant.getSeqletKey2()))));

		try {
			byte[] stream = EntityUtils.toByteArray(postRequestHeader(urlLogout, nameValuePair, context, appConstant, uniqueId).getEntity());
			String json = new String(stream, "UTF-8");
			JSONObject jsonObj = new JSONObject(json);

			if (jsonObj != null) {
				int resultStatus = jsonObj.optInt("result_status");
				String errorCode = jsonObj.optString("error_code");

				if (resultStatus == 1) {
					return true;
				} else {
					if ("OTZ030001".equals(errorCode)) {
						Log.e(TAG + "Logout()", "必須ﾊﾟﾗﾒｰﾀなし");
						throw new Exception(context.getString(R.string.msg_blank_idpw));
					} else if ("OTZ030002".equals(errorCode)) {
						Log.e(TAG + "Logout()", "指定のﾃﾞｰﾀ取得不可");
						throw new Exception("Wrong ID or Pass...");
					} else {
						Log.e(TAG + "Logout()", "DB接続ｴﾗｰ[ｼｽﾃﾑｴﾗｰ]");
						throw new Exception("");
					}
				}
			} else {
				return false;
			}
		} catch (Exception e) {
			Log.e(TAG, "Logout Failure...(" + e.toString() + ")");
			throw e;
		} finally {
			// Runs after success and after failure alike: all WebView cookies are removed and
			// synced, so the WebView session ends even when the server call fails.
			CookieSyncManager.createInstance(context);
			CookieSyncManager.getInstance().startSync();
			CookieManager.getInstance().setAcceptCookie(true);
			CookieManager.getInstance().removeAllCookie();
			CookieSyncManager.getInstance().sync();
		}
	}

	/**
	 * ダミーのヘッダおよびクッキー情報を付加してPostリクエストを送信.
	 *
	 * @param url リクエスト先URL
	 * @param nameValuePair postするパラメータ
	 * @return org.apache.http.HttpResponse
	 * @throws Exception
	 */
	public static HttpResponse doPost(
			final String url,
			final List<NameValuePair> nameValuePair,
			final Context context, final AppConstant appConstant, final String uniqueId) throws Exception {
		// Thin wrapper that logs and rethrows; the request itself, including the status check and
		// cookie copy, happens in postRequestHeader.
		Log.v(TAG, "doPost Start!");
		HttpResponse rtnResponse = null;
		// httpクライアント作成.
		DefaultHttpClient httpClient = new DefaultHttpClient();
		try {
			rtnResponse = postRequestHeader(url, nameValuePair, context, appConstant, uniqueId);
			Log.i(TAG, "Post Success!!");
		} catch (Exception e) {
			Log.e(TAG, "dopost Failure...(" + e.toString() + ")");
			throw e;
		} finally {
			// 接続の解放.
			httpClient.getConnectionManager().shutdown();
		}
		return rtnResponse;
	}

	/**
	 * ダミーのヘッダおよびクッキー情報を付加してPostリクエストを送信.
	 *
	 * @param url リクエスト先URL
	 * @param nameValuePair postするパラメータ
	 * @return org.apache.http.HttpResponse
	 * @throws Exception
	 */
	public static HttpResponse postRequestHeader(
			final String url,
			final List<NameValuePair> nameValuePair,
			final Context context, final AppConstant appConstant, final String uniqueId) throws Exception {
		// Builds and sends one POST with a fresh client. The response is returned with its entity
		// unread, so the caller must consume it.
		Log.v(TAG, "postRequestHeader Start!");
		HttpResponse rtnResponse = null;
		// httpクライアント作成.
		DefaultHttpClient httpClient = new DefaultHttpClient();

		// postを設置.
		HttpPost httpPost = new HttpPost(url);
		// language設定
		Locale locale = Locale.getDefault();
		// Builds the language tag from the default locale; for example, Japanese in Japan gives
		// "ja-JP".
		httpPost.addHeader("Accept-Language", locale.getLanguage() + "-" + locale.getCountry());
		// Presetting HTTP Parameter
		HttpParams httpParams = makeHttpParams(httpClient, context, appConstant,uniqueId);
		try {
			httpPost.setParams(httpParams);

			// A null parameter list sends the POST with no body.
			if (nameValuePair != null) {
				// 送信エンティティをpostに設定.
				httpPost.setEntity(new UrlEncodedFormEntity(nameValuePair, HTTP.UTF_8));
			}
			// The connectivity check comes after the request is prepared but before any network
			// call. Offline, the caller gets the localized disconnect message rather than an I/O
			// error.
			if (!isConnected(context)) {
				Log.e(TAG, "postRequestHeader Failure...(Network disconnected.)");
				throw new Exception(context.getString(R.string.msg_disconnect_network));
			}
			// postリクエスト送信.
			rtnResponse = httpClient.execute(httpPost);
			int status = rtnResponse.getStatusLine().getStatusCode();
			// Any status of 400 or more, for example 404, throws a message formatted with that
			// status code. Lower codes, including 3xx, count as success.
			if (status >= HttpStatus.SC_BAD_REQUEST) {
				Log.e(TAG, "postRequestHeader Failure...(" + status + ")");
				throw new Exception(String.format(context.getString(R.string.msg_failed_connect_to_server), status));
			} else {
				// Cookies are copied back to the WebView only after a successful status, so a
				// failed request leaves the WebView cookies untouched.
				Log.i(TAG, "postRequestHeader Success!!(" + status + ")");
				// 指定したドメインでクッキーを作成
				createCookie(httpClient, context, appConstant);
			}
		} catch (UnsupportedEncodingException e) {
			// Each I/O-related exception is logged and rethrown unchanged. Other exceptions, such
			// as the status and offline ones above, pass through without this log line.
			Log.e(TAG, "postRequestHeader Failure...(" + e.toString() + ")");
			throw e;
		} catch (ClientProtocolException e) {
			Log.e(TAG, "postRequestHeader Failure...(" + e.toString() + ")");
			throw e;
		} catch (UnknownHostException e) {
			Log.e(TAG, "postRequestHeader Failure...(" + e.toString() + ")");
			throw e;
		} catch (IOException e) {
			Log.e(TAG, "postRequestHeader Failure...(" + e.toString() + ")");
			throw e;
		}
		return rtnResponse;
	}

	/**
	 * HTTP Presetting.(Default)
	 *
	 * @param httpClient
	 * @param userAgent
	 * @param authenticationKey
	 * @return org.apache.http.params.HttpParams
	 */
	public static HttpParams makeHttpParams(DefaultHttpClient httpClient, String userAgent, String authenticationKey) {
		// Older setup: 60-second connect and read timeouts, and a user agent made of userAgent
		// followed directly by authenticationKey, which authenticationKey() can produce.
		Log.v(TAG, "makeHttpParams Start!");
		HttpParams httpParams = null;

		// httpclient のパラメータを取得
		httpParams = httpClient.getParams();
		// Browser-compatible cookie handling is set on the client's own params object, so the
		// returned params are that same object.
		httpParams.setParameter(ClientPNames.COOKIE_POLICY, CookiePolicy.BROWSER_COMPATIBILITY);

		// new のときのデフォルトは0ms.
		// タイムアウトの設定を行う
		HttpConnectionParams.setConnectionTimeout(httpParams, 60000);
		HttpConnectionParams.setSoTimeout(httpParams, 60000);

		// userAgent
		httpParams.setParameter(CoreProtocolPNames.USER_AGENT, userAgent + authenticationKey);

		return httpParams;
	}

	/**
	 * HTTP Presetting.
	 *
	 * @param httpClient
	 * @param context
	 * @param appConstant
	 * @param uniqueId
	 * @return org.apache.http.params.HttpParams
	 */
	public static HttpParams makeHttpParams(DefaultHttpClient httpClient, Context context, AppConstant appConstant, String uniqueId) {
		// Setup used by postRequestHeader: 10-second timeouts, the app's user agent and version,
		// WebView cookies, and unique-ID default headers.
		Log.v(TAG, "makeHttpParamsMallType Start!");
		HttpParams httpParams = null;

		// httpclient のパラメータを取得
		httpParams = httpClient.getParams();
		httpParams.setParameter(ClientPNames.COOKIE_POLICY, CookiePolicy.BROWSER_COMPATIBILITY);

		// new のときのデフォルトは0ms.
		// タイムアウトの設定を行う
		HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
		HttpConnectionParams.setSoTimeout(httpParams, 10000);

		// userAgent
		httpParams.setParameter(CoreProtocolPNames.USER_AGENT, ProtocolUtils.makeStrUserAgent(context, appConstant.getUserAgent()));

		// version
		httpParams.setParameter("APP_VERSION", SystemUtils.getMyVer(context));

		// 期限切れのクッキーを削除し、WebViewのクッキーをhttpクライアントへ引き継ぐ
		CookieSyncManager.createInstance(context);
		// Expired WebView cookies are removed and the store synced before reading, so only live
		// cookies reach the HTTP client.
		CookieSyncManager.getInstance().startSync();
		CookieManager.getInstance().setAcceptCookie(true);
		CookieManager.getInstance().removeExpiredCookie();
		CookieSyncManager.getInstance().sync();
		String cookie = CookieManager.getInstance().getCookie(appConstant.getUrlHost());
		if (cookie != null) {
			// Splits the WebView cookie string into pairs, then each pair at the first "=" only.
			// For example, "a=b=c; d=e" gives ("a","b=c") and ("d","e"); a piece without "=" is
			// skipped.
			String[] cookieSetList = cookie.split("; ");
			for (int i = 0; i < cookieSetList.length; i++) {
				// 値に含まれる「=」を保持するため名前と値の2つに分割
				String[] cookieSet = cookieSetList[i].split("=", 2);
				if (cookieSet.length < 2) {
					continue;
				}
				Log.d(TAG + ".makeHttpParams", "cookieSet[0] = " + cookieSet[0]);
				// Each copied cookie is scoped to the app host with path "/", so the client sends
				// it on any request to that host.
				BasicClientCookie bCookie = new BasicClientCookie(cookieSet[0], cookieSet[1]);
				bCookie.setDomain(appConstant.getUrlHost());
				bCookie.setPath("/");
				CookieStore store = httpClient.getCookieStore();
				store.addCookie(bCookie);
			}
		}

		// ユニークIDのヘッダを付加
		StringBuffer hashedUnique = new StringBuffer();
		StringBuffer encodedUnique = new StringBuffer();
		try {
			// Fills both buffers with the hashed and encrypted unique ID. An exception here is
			// only printed, and the headers are then sent with whatever the buffers hold.
			makeUniqueId(uniqueId, context, appConstant, hashedUnique, encodedUnique);
		} catch (Exception e) {
			e.printStackTrace();
		}
		List<Header> arrHeader = new ArrayList<Header>();
		arrHeader.add(new BasicHeader("x_torrevia_id_1", hashedUnique.toString()));
		arrHeader.add(new BasicHeader("x_torrevia_id_2", encodedUnique.toString()));

		// Set as default headers, so every request made by this client carries both unique-ID
		// headers without adding them per request.
		httpParams.setParameter(ClientPNames.DEFAULT_HEADERS, arrHeader);

		return httpParams;
	}


	/**
	 * クッキー生成.
	 *
	 * @param httpClient
	 * @param context
	 * @param appConstant クッキーを設定するURLホストの取得に使用
	 */
	public static void createCookie(DefaultHttpClient httpClient, Context context, AppConstant appConstant) {
		// Replaces the WebView cookies for the app host with the HTTP client's cookies after a
		// request.
		String url = appConstant.getUrlHost();
		Log.v(TAG, "createCookie Start!");
		CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(context);
		cookieSyncManager.startSync();
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);

		// 使用中のものをクリア.
		Log.v(TAG, "Removing cookie...");
		// From API 14 all WebView cookies are cleared first; on older versions only expired ones
		// are removed, and the copied cookies are added alongside the rest.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			cookieManager.removeAllCookie();
		} else {
			cookieManager.removeExpiredCookie();
		}
		CookieStore cookieStr = httpClient.getCookieStore();
		if (null != cookieStr) {
			List<Cookie> cookies = cookieStr.getCookies();
			if (!cookies.isEmpty()) {
				for (Cookie cookie : cookies) {
					// Each client cookie is written as "name=value; domain=<domain>". For example,
					// a cookie sid=42 on example.com becomes "sid=42; domain=example.com".
					String cookieString = cookie.getName() + "=" + cookie.getValue() + "; domain=" + cookie.getDomain();
					if (!"".equals(cookieString)) {
						cookieManager.setCookie(url, cookieString);
						cookieSyncManager.sync();
					}
				}
			}
		}
	}

/**
	 * クッキー生成(Mall用).
	 * @param httpClient
	 * @param context
	 * @param appConstant クッキーを設定するURLホストの取得に使用
	 */
	public static void createCookieMallType(DefaultHttpClient httpClient, Context context, AppConstant appConstant) {
		// Variant that writes at most one cookie: the first in the client's store, and only when
		// the WebView reports no cookie for the host after clearing.
		Log.v(TAG, "createCookieMallType Start!");
		Cookie cookie = null;
		CookieSyncManager.createInstance(context);
		CookieSyncManager.getInstance().startSync();
		CookieManager.getInstance().setAcceptCookie(true);
		String url = appConstant.getUrlHost();
		CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(context);
		cookieSyncManager.startSync();
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		// 使用中のものをクリア.
		Log.v(TAG, "Removing cookie...");
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			cookieManager.removeAllCookie();
		} else {
			cookieManager.removeExpiredCookie();
		}

		// WebViewにクッキーが無い場合のみ、先頭のクッキーを設定する
		if (CookieManager.getInstance().getCookie(appConstant.getUrlHost()) == null) {
			CookieStore cookieStr = httpClient.getCookieStore();
			if (null != cookieStr) {
				List<Cookie> cookies = cookieStr.getCookies();
				if (!cookies.isEmpty()) {
					cookie = cookies.get(0);
		            }
				if (cookie != null) {
					String cookieString = cookie.getName() + "=" + cookie.getValue() + "; domain=" + cookie.getDomain();
					cookieManager.setCookie(url, cookieString);
					cookieSyncManager.sync();
				}

			}
		}

	}


	/**
	 * ユニークIDの生成.
	 *
	 * @param baseUniqueId
	 * @param context
	 * @param appConstant 暗号化に必要なキーを取得する為に使用
	 * @param hashedUnique (out)Hash済みUNIQUE_ID
	 * @param encodedUnique (out)暗号済みUNIQUE_ID
	 * @throws Exception
	 */
	public static void makeUniqueId(final String baseUniqueId, final Context context,
			final AppConstant appConstant, StringBuffer hashedUnique, StringBuffer encodedUnique) throws Exception {
		// Builds the ID sent in the x_torrevia_id headers. A random integer is appended after a
		// comma, so, for example, base "abc" with key 123 gives "abc,123".
		Log.v(TAG, "makeUniqueId Start!");
		int intKey = CryptUtils.getRandamInt();
		String strKey = Integer.toString(intKey);
		String strUniqueid = baseUniqueId + "," + strKey;
		try {
			// The same string is both hashed and encrypted with the first key resource, and each
			// result is appended to a caller-supplied buffer. The buffers are outputs, so callers
			// should pass empty ones.
			hashedUnique.append(CryptUtils.crypt(strUniqueid));
			encodedUnique.append(CryptUtils.encrypt(strUniqueid, context.getString(appConstant.getSeqletKey1())));
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "makeUniqueId : Encodeing failure... " + e.toString());
		}
	}

	/**
	 * authenticationKeyの生成.
	 *
	 * @param hashedUnique
	 * @param encodedUnique
	 * @return authenticationKey
	 */
	public static String authenticationKey(final String hashedUnique, final String encodedUnique) {
		// Joins both values with no separator between them. For example, "H" and "E" give
		// "/:/x_torrevia_id_1=Hx_torrevia_id_2=E".
		return "/:/x_torrevia_id_1=" + hashedUnique + "x_torrevia_id_2=" + encodedUnique;
	}

	/**
	 * ファイル取得.
	 *
	 * @param sourcePath
	 * @param context
	 */
	public byte[] getData(String sourcePath, Context context, AppConstant appConstant) throws Exception {

		// Downloads sourcePath with a plain GET and returns the whole body in memory. No status
		// check is made, and the unique-ID headers and cookies are not added.
		Log.v(TAG, "getData Start!");

		byte[] buf = new byte[BUF_SIZE];
		HttpURLConnection conn = null;
		InputStream in = null;
		ByteArrayOutputStream out = null;

		try {
			URL url = new URL(sourcePath);

			conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("GET");
			conn.connect();

			in = conn.getInputStream();
			out = new ByteArrayOutputStream();

			// Copies the stream in chunks of up to BUF_SIZE bytes until read returns -1 at end of
			// stream.
			while (true) {
				int size = in.read(buf);

				if (size == -1) {
					break;
				}

				out.write(buf, 0, size);
			}
			out.close();
			in.close();
			conn.disconnect();

			return out.toByteArray();

		} catch (Exception e) {
			// On any failure the connection and streams are closed quietly, and then the original
			// exception is rethrown.
			try {
				if (conn != null) conn.disconnect();
				if (in != null) in.close();
				if (out != null) out.close();
			} catch (Exception ignored) {}
			throw e;
		}
	}

	/**
	 * 登録済みのidPassを元に、ログインを試みる.
	 *
	 * @param url
	 * @param loginId
	 * @param loginPass
	 * @param context
	 * @param appConstant
	 * @throws Exception
	 */
	public String getPassPage(String url, String loginId, String loginPass, Context context, AppConstant appConstant, String uniqueId) throws Exception {
		Log.v(TAG, "getPassPage Start!");

		List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
		nameValuePair.add(new BasicNameValuePair("login_id", loginId));
		nameValuePair.add(new BasicNameValuePair("login_pw", loginPass));
		nameValuePair.add(new BasicNameValuePair("mode", "idpw"));

		String rtnPass = null;
		try {
			// doPost already throws on a status of 400 or more, so a response that reaches the
			// check below has a lower status.
			HttpResponse rtnResponse = doPost(url, nameValuePair, context, appConstant, uniqueId);
			int status = rtnResponse.getStatusLine().getStatusCode();
			if (status >= HttpStatus.SC_BAD_REQUEST) {
				Log.e(TAG, "editPass Failure...(" + status + ")");
				throw new Exception("editPass Failure...(" + status + ")");
			}
			rtnPass = getPage(rtnResponse, url, context, appConstant);
			Log.v(TAG, "filefath=" + rtnPass);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			throw e;
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			throw e;
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		}
		return rtnPass;
	}

	/**
	 * ファイル取得.<br>
	 * レスポンスの内容を一時ファイルに保存する
	 *
	 * @param response
	 * @param sourcePath
	 * @param context
	 */
	public static String getPage(final HttpResponse response, final String sourcePath, final Context context, final AppConstant appConstant) throws Exception {

		Log.v(TAG, "getPage Start!");

		InputStream in = null;
		OutputStream out = null;

		String TmpFilePath = null;

		// ファイル名を元に一時ファイルのパスを作成
		Uri uri = Uri.parse(sourcePath);
		String state = Environment.getExternalStorageState();

		// Both branches write inside the app's cache directory. The external storage state only
		// decides whether an app-named subdirectory is used.
		if (!Environment.MEDIA_MOUNTED.equals(state)) { // SDメモリーカードが無い場合

			// キャッシュパス作成
			TmpFilePath = context.getCacheDir() + "/" + uri.getLastPathSegment() + ".html";
		} else { // SDメモリーカードがある場合

			// ディレクトリ作成 (in the app's private cache, not on the shared card)
			String strDirPath = context.getCacheDir().toString() + "/" + context.getString(appConstant.getAppName());

			File makDir = new File(strDirPath);
			if (!makDir.exists()) {
				// Creates a single directory level only. If it cannot be made, opening the output
				// file below throws.
				makDir.mkdir();
			}

			// キャッシュパス作成
			TmpFilePath = strDirPath + "/" + uri.getLastPathSegment() + ".html";
		}

		Log.d(TAG, "tmpFilePath:" + TmpFilePath);
		String rtnFilePath = "file://" + TmpFilePath;

		try {
			File fp = new File(TmpFilePath);

			in = new BufferedInputStream(response.getEntity().getContent(), BUF_SIZE);
			// Opened with append false, so an earlier file with the same name is overwritten.
			out = new BufferedOutputStream(new FileOutputStream(fp, false), BUF_SIZE);

			byte[] buf = new byte[BUF_SIZE];

			int size;
			while (true) {
				size = in.read(buf);

				if (size == -1) {
					break;
				}
				out.write(buf, 0, size);
			}
			// Flushes the buffered data before finally closes both streams. A close failure is
			// rethrown and replaces any earlier exception.
			out.flush();

		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			try {
				if (out != null) out.close();
				if (in != null) in.close();
			} catch (IOException e) {
				e.printStackTrace();
				throw e;
			}
		}
		return rtnFilePath;
	}

	/**
	 * メールアドレス、件名、本文を取得.
	 *
	 * @param urlLogin
	 * @param addressType
	 * @param context
	 * @param appConstant
	 */
	public static MailData getMail(String urlLogin, String addressType, Context context, AppConstant appConstant, String uniqueId) {
		// Requests the address, subject and body for the given type. It never throws: any failure
		// or a non-1 result_status returns a MailData of three empty strings.
		Log.v(TAG, "getMail Start!");

		// 変数定義.
		MailData mailData = new MailData("", "", "");

		// httpクライアント作成.
		DefaultHttpClient httpClient = new DefaultHttpClient();

		// パラメータ.
		List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
		nameValuePair.add(new BasicNameValuePair("type", addressType));

		// メール情報取得.
		try {
			// No charset is passed here, unlike in login, so the body is decoded with the charset
			// from the response's content type or the library default.
			String json = EntityUtils.toString(postRequestHeader(urlLogin, nameValuePair, context, appConstant, uniqueId).getEntity());
			JSONObject jsonObj = new JSONObject(json);

			if (jsonObj != null) {
				int resultStatus = jsonObj.optInt("result_status");

				if (resultStatus == 1) {
					String address = jsonObj.optString("mail_address");
					String subject = jsonObj.optString("subject");
					String body = jsonObj.optString("body");

					mailData = new MailData(address, subject, body);

					Log.i(TAG, "address get Success!!");
				} else {
					Log.i(TAG, "address get failure!!");
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "address get Failure...(" + e.toString() + ")");
		} finally {
			// 接続の解放.
			httpClient.getConnectionManager().shutdown();
		}
		return mailData;
	}
}
