/*
 * Sends the blog editor's requests to the server API as HTTP POSTs and reports each outcome
 * through a callback interface that the caller passes in. Each public method builds its URL with
 * ProtocolUtils.makeApiUrl from a string resource. It encrypts the login id and password with
 * CryptUtils, adds the request fields, and sends them, usually through postMethod. It then reads
 * the response body as UTF-8 and, in most cases, decodes it with JSONIC into a bean whose
 * result_status decides between the success and dataError callbacks. Every call blocks the calling
 * thread until the exchange ends, and the callbacks run on that same thread. UInfoSingleton is
 * read for the user agent, the app version and, in the decome list call, a cancel flag.
 */
package jp.co.torrevia.android.appcroozblogeditor.TorreviaAPI;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jp.co.torrevia.android.appcroozblogeditor.R;
import jp.co.torrevia.android.appcroozblogeditor.Utils.Utils;
import jp.co.torrevia.android.appcroozblogeditor.bean.ApiMemberBlogArticleDelBean;
import jp.co.torrevia.android.appcroozblogeditor.bean.ApiMemberBlogCategoryBean;
import jp.co.torrevia.android.appcroozblogeditor.bean.ApiMemberBlogCommitImagesBean;
import jp.co.torrevia.android.appcroozblogeditor.bean.ApiMemberBlogDecomeBean;
import jp.co.torrevia.android.appcroozblogeditor.bean.ApiMemberBlogPassKeyBean;
import jp.co.torrevia.android.appcroozblogeditor.bean.CategoryListBean;
import jp.co.torrevia.android.appcroozblogeditor.bean.ImageListBean;
import jp.co.torrevia.android.appcroozblogeditor.bean.PassKeyListBean;
import jp.co.torrevia.android.appcroozblogeditor.bean.UInfoSingleton;
import jp.co.torrevia.android.appcroozblogeditor.etc.BlogEditConstant;
import jp.co.torrevia.android.libs.AccessUtils;
import jp.co.torrevia.android.libs.CryptUtils;
import jp.co.torrevia.android.libs.ProtocolUtils;

import net.arnx.jsonic.JSON;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.client.params.CookiePolicy;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Croozアプリの通信APIです<br>
 * すべてPOSTで送信します。
 */
public class TorreviaAPI {

	/** TAG */
	private static final String TAG = "TorreviaAPI";
	/** APIのステータス OK */
	private static final int TORREVIA_API_RESULT_OK = 1;

	/**
	 * デコメ画像リスト取得
	 * 
	 * @param interface1
	 * @param login_id
	 * @param login_pw
	 * @param blog_id
	 * @param type
	 * @param act
	 */
	public static void postForApiMemberBlogDecomeList(
			PostForApiMemberBlogDecomeListInterface interface1,
			String login_id, String login_pw, String blog_id, String type,
			Context act) {
		ArrayList<ImageListBean> img_list_bean = null;
		// The endpoint comes from a string resource combined with a fresh BlogEditConstant; every
		// method here resolves its URL this way, each with its own resource id.
		String strUrl = ProtocolUtils.makeApiUrl(act,
				R.string.url_member_blog_decome, new BlogEditConstant());
		List<NameValuePair> post_params = new ArrayList<NameValuePair>();
		BlogEditConstant appConstant = new BlogEditConstant();
		// Here blog_id and type share a try block with the credentials. If encrypting the login id
		// throws, the trace is only printed, and the request still goes out with none of the four
		// fields.
		try {
			post_params.add(new BasicNameValuePair("_encr_login_id",
					CryptUtils.encrypt(login_id,
							act.getString(appConstant.getSeqletKey2()))));
			post_params.add(new BasicNameValuePair("_encr_login_pw",
					CryptUtils.encrypt(login_pw,
							act.getString(appConstant.getSeqletKey2()))));
			post_params.add(new BasicNameValuePair("blog_id", blog_id));
			post_params.add(new BasicNameValuePair("type", type));
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			// postMethod returns null when execute throws. Unless the cancel flag is set,
			// res.getStatusLine() then throws a NullPointerException, and the outer catch turns it
			// into postFailed.
			HttpResponse res = postMethod(strUrl, post_params);
			// When the cancel flag is set, the response is dropped and none of interface1's
			// callbacks is called, so the caller gets no notification for this request.
			if (!UInfoSingleton.getInstance().isCancelFlg()) {
				// ***********************
				// 結果の表示とJSON解析
				// ***********************
				switch (res.getStatusLine().getStatusCode()) {
				case HttpStatus.SC_OK:
					Log.d("postForApiMemberBlogDecomeList", "getResponse OK");
					String jsonString = EntityUtils.toString(res.getEntity(),
							"UTF-8");
					Log.d("postForApiMemberBlogDecomeList", jsonString);
					// A body that is not valid JSON for this bean makes JSON.decode throw, which
					// ends in postFailed through the outer catch rather than dataError.
					ApiMemberBlogDecomeBean img = JSON.decode(jsonString,
							ApiMemberBlogDecomeBean.class);
					// A result_status equal to TORREVIA_API_RESULT_OK (1) means success. Any other
					// value is reported as dataError, together with the logged error_code.
					if (img.getResult_status() == TORREVIA_API_RESULT_OK) {
						img_list_bean = img.getImg_list();
						// The requested type is handed back with the list, so one implementation
						// can tell apart answers to requests made with different type values.
						interface1
								.postForApiMemberBlogDecomeListSuccesed(
										img_list_bean, type);
					} else {
						Log.e("postForApiMemberBlogDecomeList", "error_code:"
								+ img.getError_code());
						interface1.dataError();
					}
					break;
				// A 404 is reported as dataError, the same as a non-OK result_status; any other
				// non-200 code counts as a network failure.
				case HttpStatus.SC_NOT_FOUND:
					Log.d("postForApiMemberBlogDecomeList", "data not found");
					interface1.dataError();
					break;
				default:
					Log.e("postForApiMemberBlogDecomeList", "network error");
					interface1.postFailed();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			interface1.postFailed();
		}
	}

	/**
	 * 
	 * @param interface1
	 * @param login_id
	 * @param login_pw
	 * @param blog_id
	 * @param act
	 */
	public static void postForApiMemberBlogPassKeyList(
			PostForApiMemberBlogPassKeyListInterface interface1,
			String login_id, String login_pw, String blog_id, Context act) {
		// Holds the decoded list only long enough to pass it to the success callback.
		ArrayList<PassKeyListBean> passkeybean = null;
		String strUrl = ProtocolUtils.makeApiUrl(act,
				R.string.url_member_blog_pass_key_list, new BlogEditConstant());
		List<NameValuePair> post_params = new ArrayList<NameValuePair>();
		BlogEditConstant appConstant = new BlogEditConstant();
		try {
			post_params.add(new BasicNameValuePair("_encr_login_id",
					CryptUtils.encrypt(login_id,
							act.getString(appConstant.getSeqletKey2()))));
			post_params.add(new BasicNameValuePair("_encr_login_pw",
					CryptUtils.encrypt(login_pw,
							act.getString(appConstant.getSeqletKey2()))));
		} catch (Exception e) {
			e.printStackTrace();
		}

		// blog_id is added outside the encryption try, so it is sent even when credential
		// encryption fails. In the decome list method it is not sent in that case.
		post_params.add(new BasicNameValuePair("blog_id", blog_id));
		try {
			HttpResponse res = postMethod(strUrl, post_params);
			// There is no cancel-flag check in this method. A null response from postMethod
			// surfaces here as a NullPointerException and is reported as postFailed.
			switch (res.getStatusLine().getStatusCode()) {
			case HttpStatus.SC_OK:
				Log.d("postForApiMemberBlogPassKeyList", "getResponse OK");
				String jsonString = EntityUtils.toString(res.getEntity(),
						"UTF-8");
				Log.d("postForApiMemberBlogPassKeyList", jsonString);
				ApiMemberBlogPassKeyBean result = JSON.decode(jsonString,
						ApiMemberBlogPassKeyBean.class);
				if (result.getResult_status() == TORREVIA_API_RESULT_OK) {
					// The list from the decoded bean is passed to the callback as it is, without
					// copying or filtering.
					passkeybean = result.getPassKey_list();
					interface1
							.postForApiMemberBlogPassKeyListSuccesed(passkeybean);
				} else {
					Log.e("postForApiMemberBlogPassKeyList", "error_code:"
							+ result.getError_code());
					interface1.dataError();
				}
				break;
			case HttpStatus.SC_NOT_FOUND:
				Log.e("postForApiMemberBlogPassKeyList", "data not found");
				interface1.dataError();
				break;
			default:
				Log.e("postForApiMemberBlogPassKeyList", "network error");
				interface1.postFailed();
			}
		} catch (Exception e) {
			Log.e("postForApiMemberBlogPassKeyList", "post error");
			Log.e("postForApiMemberBlogPassKeyList", e.toString());
			interface1.postFailed();
		}
	}

	/**
	 * カテゴリリスト取得
	 * 
	 * @param interface1
	 * @param login_id
	 * @param login_pw
	 * @param blog_id
	 * @param act
	 */
	public static void postForApiMemberBlogCategoryList(
			PostForApiMemberBlogCategoryListInterface interface1,
			String login_id, String login_pw, String blog_id, Context act) {
		// Same flow as the pass key list: the category list is read from the bean only when
		// result_status equals TORREVIA_API_RESULT_OK.
		ArrayList<CategoryListBean> categoryListBean = null;

		String strUrl = ProtocolUtils.makeApiUrl(act,
				R.string.url_member_blog_category, new BlogEditConstant());
		List<NameValuePair> post_params = new ArrayList<NameValuePair>();
		BlogEditConstant appConstant = new BlogEditConstant();
		try {
			post_params.add(new BasicNameValuePair("_encr_login_id",
					CryptUtils.encrypt(login_id,
							act.getString(appConstant.getSeqletKey2()))));
			post_params.add(new BasicNameValuePair("_encr_login_pw",
					CryptUtils.encrypt(login_pw,
							act.getString(appConstant.getSeqletKey2()))));
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Sent regardless of whether the credential pairs were added above.
		post_params.add(new BasicNameValuePair("blog_id", blog_id));
		try {
			HttpResponse res = postMethod(strUrl, post_params);
			switch (res.getStatusLine().getStatusCode()) {
			case HttpStatus.SC_OK:
				Log.d("postForApiMemberBlogCategoryList", "getResponse OK");
				String jsonString = EntityUtils.toString(res.getEntity(),
						"UTF-8");
				Log.d("postForApiMemberBlogCategoryList", jsonString);
				ApiMemberBlogCategoryBean result = JSON.decode(jsonString,
						ApiMemberBlogCategoryBean.class);
				if (result.getResult_status() == TORREVIA_API_RESULT_OK) {
					// The callback receives the category list exactly as decoded from the
					// response.
					categoryListBean = result.getCategory_list();
					interface1
							.postForApiMemberBlogCategoryListSuccesed(categoryListBean);
				} else {
					Log.e("postForApiMemberBlogCategoryList", "error_code:"
							+ result.getError_code());
					interface1.dataError();
				}
				break;
			case HttpStatus.SC_NOT_FOUND:
				Log.d("postForApiMemberBlogCategoryList", "data not found");
				interface1.dataError();
				break;
			default:
				Log.e("postForApiMemberBlogCategoryList", "network error");
				interface1.postFailed();
			}
		} catch (Exception e) {
			Log.e("postForApiMemberBlogCategoryList", "post error");
			Log.e("postForApiMemberBlogCategoryList", e.toString());
			interface1.postFailed();
		}
	}

	/**
	 * 
	 * @param interface1
	 * @param login_id
	 * @param login_pw
	 * @param blog_id
	 * @param category_id
	 * @param is_friend_only
	 * @param key_no
	 * @param title
	 * @param body
	 * @param act
	 */
	public static void postForApiMemberBlogCommitHtmlBody(
			PostForApiMemberBlogCommitHtmlBodyInterface interface1,
			String login_id, String login_pw, String blog_id,
			String category_id, String is_friend_only, String key_no,
			String title, String body, String fromSmartPhone, Context act) {
		// Posts a complete article; the fields below are sent as given, with no checks on
		// emptiness or format here.
		String strUrl = ProtocolUtils.makeApiUrl(act,
				R.string.url_member_blog_article_add, new BlogEditConstant());
		List<NameValuePair> post_params = new ArrayList<NameValuePair>();
		BlogEditConstant appConstant = new BlogEditConstant();

		try {
			post_params.add(new BasicNameValuePair("_encr_login_id",
					CryptUtils.encrypt(login_id,
							act.getString(appConstant.getSeqletKey2()))));
			post_params.add(new BasicNameValuePair("_encr_login_pw",
					CryptUtils.encrypt(login_pw,
							act.getString(appConstant.getSeqletKey2()))));
		} catch (Exception e) {
			e.printStackTrace();
		}

		post_params.add(new BasicNameValuePair("blog_id", blog_id));
		post_params.add(new BasicNameValuePair("category_id", category_id));
		post_params.add(new BasicNameValuePair("is_friend_only", is_friend_only));
		post_params.add(new BasicNameValuePair("key_no", key_no));
		post_params.add(new BasicNameValuePair("title", title));
		post_params.add(new BasicNameValuePair("body", body));
		// fromSmartPhone is forwarded as a plain string; only this article-add call sends it, and
		// the preview call omits it.
		post_params.add(new BasicNameValuePair("fromSmartPhone", fromSmartPhone));
		try {
			HttpResponse res = postMethod(strUrl, post_params);
			switch (res.getStatusLine().getStatusCode()) {
			case HttpStatus.SC_OK:
				Log.d("postForApiMemberBlogCommitHtmlBody", "getResponse OK");
				String jsonString = EntityUtils.toString(res.getEntity(),
						"UTF-8");
				Log.d("postForApiMemberBlogCommitHtmlBody", jsonString);
				// The response is decoded with the pass key bean, and only result_status and
				// error_code are read from it. Any pass key list in it is ignored.
				ApiMemberBlogPassKeyBean result = JSON.decode(jsonString,
						ApiMemberBlogPassKeyBean.class);
				if (result.getResult_status() == TORREVIA_API_RESULT_OK) {
					// The success callback carries no data, so a caller that needs the new article
					// must fetch it separately.
					interface1.postForApiMemberBlogCommitHtmlBodySuccesed();
				} else {
					Log.e("postForApiMemberBlogCommitHtmlBody", "error_code:"
							+ result.getError_code());
					interface1.dataError();
				}
				break;
			case HttpStatus.SC_NOT_FOUND:
				Log.e("postForApiMemberBlogCommitHtmlBody", "data not found");
				interface1.dataError();
				break;
			default:
				Log.e("postForApiMemberBlogCommitHtmlBody", "network error");
				interface1.postFailed();
			}
		} catch (Exception e) {
			Log.e("postForApiMemberBlogCommitHtmlBody", "post error");
			Log.e("postForApiMemberBlogCommitHtmlBody", e.toString());
			interface1.postFailed();
		}
	}

	/**
	 * Multipartの場合
	 * 
	 * @param interface1
	 * @param login_id
	 * @param login_pw
	 * @param blog_id
	 * @param is_friend_only
	 * @param fileName
	 * @param act
	 */
	public static void postForApiMemberBlogCommitImages(
			PostForApiMemberBlogCommitImagesInterface interface1,
			String login_id, String login_pw, String blog_id,
			String is_friend_only, String fileName, Context act) {
		String strUrl = ProtocolUtils.makeApiUrl(act,
				R.string.url_member_blog_album_add, new BlogEditConstant());
		// The upload file is looked up under the blog's EDIT folder. For example, fileName "a.jpg"
		// becomes that folder path, a separator, then "a.jpg". Its existence is not checked here,
		// so a read failure while sending ends in postFailed through the catch.
		File upfile = new File(Utils.getFolderPath(blog_id, "EDIT")
				+ File.separator + fileName);
		try {
			// This method builds its own client instead of calling postMethod. The cookie policy,
			// user agent and APP_VERSION parameters that postMethod sets are therefore not applied
			// to the upload.
			HttpClient httpClient = new DefaultHttpClient();
			HttpPost post = new HttpPost(strUrl);
			MultipartEntity entity = new MultipartEntity();
			BlogEditConstant appConstant = new BlogEditConstant();

			// Encryption runs inside the same try as the request, so an encryption failure here
			// cancels the upload and reports postFailed. The form-based methods instead send the
			// request without the credentials.
			entity.addPart("_encr_login_id", new StringBody(CryptUtils.encrypt(
					login_id, act.getString(appConstant.getSeqletKey2()))));
			entity.addPart("_encr_login_pw", new StringBody(CryptUtils.encrypt(
					login_pw, act.getString(appConstant.getSeqletKey2()))));
			entity.addPart("blog_id", new StringBody(blog_id));
			entity.addPart("is_friend_only", new StringBody(is_friend_only));
			// The image goes as a file part named upfile next to the text parts in one multipart
			// body.
			entity.addPart("upfile", new FileBody(upfile));

			post.setEntity(entity);

			// レスポンス取得
			HttpResponse res = httpClient.execute(post);

			// ***********************
			// 結果の表示とJSON解析
			// ***********************
			switch (res.getStatusLine().getStatusCode()) {
			case HttpStatus.SC_OK:
				Log.d("postForApiMemberBlogCommitImages", "getResponse OK");
				String jsonString = EntityUtils.toString(res.getEntity(),
						"UTF-8");
				Log.d("postForApiMemberBlogCommitImages", jsonString);
				ApiMemberBlogCommitImagesBean img = JSON.decode(jsonString,
						ApiMemberBlogCommitImagesBean.class);
				if (img.getResult_status() == TORREVIA_API_RESULT_OK) {
					// Only the img_original_tag string from the response is handed to the caller.
					String img_original_tag = img.getImg_original_tag();
					interface1
							.postForApiMemberBlogCommitImagesSuccesed(img_original_tag);

				} else {
					Log.e("postForApiMemberBlogCommitImages", "error_code:"
							+ img.getError_code());
					interface1.dataError();
				}
				break;
			case HttpStatus.SC_NOT_FOUND:
				Log.e("postForApiMemberBlogCommitImages", "data not found");
				interface1.dataError();
				break;
			default:
				Log.e("postForApiMemberBlogCommitImages", "network error");
				interface1.postFailed();
			}
		} catch (Exception e) {
			Log.e("postForApiMemberBlogCommitImages", "post error");
			Log.e("postForApiMemberBlogCommitImages", e.toString());
			interface1.postFailed();
		}
	}

	/**
	 * 
	 * @param interface1
	 * @param login_id
	 * @param login_pw
	 * @param blog_id
	 * @param category_id
	 * @param is_friend_only
	 * @param key_no
	 * @param title
	 * @param body
	 * @param act
	 */
	public static void postForApiMemberBlogArticlePreview(
			PostForApiMemberBlogArticlePreviewInterface interface1,
			String login_id, String login_pw, String blog_id,
			String category_id, String is_friend_only, String key_no,
			String title, String body, Context act) {
		// Sends the same article fields as the commit call, minus fromSmartPhone, to the preview
		// endpoint.
		String strUrl = ProtocolUtils.makeApiUrl(act,
				R.string.url_member_blog_article_preview, new BlogEditConstant());
		List<NameValuePair> post_params = new ArrayList<NameValuePair>();
		BlogEditConstant appConstant = new BlogEditConstant();
		try {
			post_params.add(new BasicNameValuePair("_encr_login_id",
					CryptUtils.encrypt(login_id,
							act.getString(appConstant.getSeqletKey2()))));
			post_params.add(new BasicNameValuePair("_encr_login_pw",
					CryptUtils.encrypt(login_pw,
							act.getString(appConstant.getSeqletKey2()))));
		} catch (Exception e) {
			e.printStackTrace();
		}

		post_params.add(new BasicNameValuePair("blog_id", blog_id));
		post_params.add(new BasicNameValuePair("category_id", category_id));
		post_params.add(new BasicNameValuePair("is_friend_only", is_friend_only));
		post_params.add(new BasicNameValuePair("key_no", key_no));
		post_params.add(new BasicNameValuePair("title", title));
		post_params.add(new BasicNameValuePair("body", body));
		try {
			HttpResponse res = postMethod(strUrl, post_params);
			switch (res.getStatusLine().getStatusCode()) {
			case HttpStatus.SC_OK:
				Log.d("postForApiMemberBlogArticlePreview", "getResponse OK");
				String jsonString = EntityUtils.toString(res.getEntity(),
						"UTF-8");
				Log.d("postForApiMemberBlogArticlePreview", jsonString);
				// Success is judged by length alone, without JSON decoding. A 101-character body
				// is passed on as the preview HTML, while a body of exactly 100 characters is
				// reported as postFailed.
				if (jsonString.length() > 100) {
					interface1
							.postForApiMemberBlogArticlePreviewSuccesed(jsonString);
				} else {
					Log.e("postForApiMemberBlogArticlePreview", "error");
					interface1.postFailed();
				}
				break;
			// As in the other methods, a 404 is reported as dataError.
			case HttpStatus.SC_NOT_FOUND:
				Log.e("postForApiMemberBlogCommitHtmlBody", "data not found");
				interface1.dataError();
				break;
			default:
				Log.e("postForApiMemberBlogCommitHtmlBody", "network error");
				interface1.postFailed();
			}
		} catch (Exception e) {
			Log.e("postForApiMemberBlogCommitHtmlBody", "post error");
			Log.e("postForApiMemberBlogCommitHtmlBody", e.toString());
			interface1.postFailed();
		}
	}

	/**
	 * interface、Callbackを実装した親のメソッドを要実行<br>
	 * 引数にthisでOKです。
	 */
	public static void postForApiMemberBackgroundBlogArticleGet(
			PostForApiMemberBackgroundBlogArticleGetInterface interface1,
			Context con, String blogId, int articleNo, String loginId,
			String loginPass) {

		// The article fetch builds its request by hand rather than through postMethod.
		String url = ProtocolUtils.makeApiUrl(con,
				R.string.url_member_blog_article_get, new BlogEditConstant());
		try {
			HttpPost httpPost = new HttpPost(url);
			Log.v("TorreviaAPI", "API URL: " + url);
			Log.v("TorreviaAPI", "blog_id: " + blogId);
			Log.v("TorreviaAPI", "article_no: " + articleNo);
			Log.v("TorreviaAPI", "login_id: " + loginId);
			// The password is masked in the verbose log, while the login id, blog id and article
			// number are logged in plain text.
			Log.v("TorreviaAPI", "login_pw: ****");
			// HTTPパラメータの準備
			DefaultHttpClient httpClient = new DefaultHttpClient();
			// HTTP parameters come from AccessUtils.makeHttpParams instead of the cookie,
			// user-agent and APP_VERSION settings that postMethod applies.
			HttpParams params = AccessUtils.makeHttpParams(httpClient, con,
					new BlogEditConstant(), "");
			httpPost.setParams(params);

			// リクエストにパラメータを割り当てる
			List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(1);
			nameValuePair.add(new BasicNameValuePair("blog_id", blogId));
			nameValuePair.add(new BasicNameValuePair("article_no", String
					.valueOf(articleNo)));
			// The key is read straight from R.string.seqlet_key2, not through
			// BlogEditConstant.getSeqletKey2() as in the other methods. Encryption runs inside the
			// main try, so a failure here ends in postFailed.
			nameValuePair.add(new BasicNameValuePair("_encr_login_id",
					CryptUtils.encrypt(loginId, con.getString(R.string.seqlet_key2))));
			nameValuePair.add(new BasicNameValuePair("_encr_login_pw",
					CryptUtils.encrypt(loginPass, con.getString(R.string.seqlet_key2))));
			HttpEntity httpEntity = new UrlEncodedFormEntity(nameValuePair);
			httpPost.setEntity(httpEntity);

			// リクエストを実行する
			HttpResponse httpResponse = httpClient.execute(httpPost);
			// レスポンスステータスを取得する
			StatusLine statusLine = httpResponse.getStatusLine();
			// ステータスコードを取得する
			int statusCode = statusLine.getStatusCode();
			if (statusCode == HttpStatus.SC_OK) {
				httpEntity = httpResponse.getEntity();
				// The body is decoded with the charset the entity declares, or as UTF-8 if it
				// declares none, as in the other methods.
				String result = EntityUtils.toString(httpEntity, "UTF-8");

				// JSONをアプリで利用する
				JSONObject baseObj = new JSONObject(result);
				// getInt throws if result_status is missing or not numeric, and the catch below
				// turns that into postFailed.
				int responseStatus = baseObj.getInt("result_status");
				if (responseStatus == TORREVIA_API_RESULT_OK) {
					// The raw JSON text is handed over undecoded, so parsing the article is up to
					// the caller.
					interface1
							.postForApiMemberBackgroundBlogArticleGetSuccesed(result);
				} else {
					// A non-OK result_status, a non-200 status and any exception all end in the
					// same postFailed call, with no error code passed along.
					interface1.postFailed();
				}
			} else {
				interface1.postFailed();
			}
		} catch (Exception e) {
			e.printStackTrace();
			interface1.postFailed();
		}
	}

	/**
	 * 
	 * @param interface1
	 * @param con
	 * @param blogId
	 * @param articleList
	 * @param loginId
	 * @param loginPass
	 */
	public static void postForApiMemberBackgroundBlogArticleDel(
			PostForApiMemberBackgroundBlogArticleDelInterface interface1,
			Context con, List<Integer> articleList, String blogId,
			String loginId, String loginPass) {

		String url = ProtocolUtils.makeApiUrl(con,
				R.string.url_member_blog_article_del, new BlogEditConstant());
		try {
			// リクエストにパラメータを割り当てる
			List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(1);
			nameValuePair.add(new BasicNameValuePair("_encr_login_id",
					CryptUtils.encrypt(loginId, con.getString(R.string.seqlet_key2))));
			nameValuePair.add(new BasicNameValuePair("_encr_login_pw",
					CryptUtils.encrypt(loginPass, con.getString(R.string.seqlet_key2))));
			nameValuePair.add(new BasicNameValuePair("blog_id", blogId));
			// Each article number gets an indexed key. For example, the list [12, 15] becomes
			// article_no[0]=12 and article_no[1]=15, and an empty list sends no article_no pairs
			// at all.
			int index = 0;
			for (Integer articleNo : articleList) {
				nameValuePair.add(new BasicNameValuePair("article_no[" + index
						+ "]", String.valueOf(articleNo)));
				index++;
			}
			// Logs every outgoing name and value at verbose level, including the encrypted
			// credential values.
			for (NameValuePair np : nameValuePair) {
				Log.v("TorreviaAPI", np.getName() + ":" + np.getValue());
			}
			// A null response from postMethod throws at getStatusLine, and the catch reports it as
			// "POST_FAILED".
			HttpResponse httpResponse = postMethod(url, nameValuePair);
			// レスポンスステータスを取得する
			StatusLine statusLine = httpResponse.getStatusLine();
			// ステータスコードを取得する
			int statusCode = statusLine.getStatusCode();
			if (statusCode == HttpStatus.SC_OK) {
				HttpEntity httpEntity = httpResponse.getEntity();
				String result = EntityUtils.toString(httpEntity, "UTF-8");

				ApiMemberBlogArticleDelBean delResult = JSON.decode(result,
						ApiMemberBlogArticleDelBean.class);

				if (delResult.getResult_status() == TORREVIA_API_RESULT_OK) {
					// The returned article_list map is only logged and not passed to the caller.
					// If it is null, the entrySet call throws and the result becomes
					// "POST_FAILED".
					Map<String, Map<String, String>> delList = delResult
							.getArticle_list();

					Set<?> set = delList.entrySet();
					Iterator<?> i = set.iterator();
					while (i.hasNext()) {
						Map.Entry me = (Map.Entry) i.next();
						Log.v("TorreviaAPI", "getKey() = " + me.getKey());
						Log.v("TorreviaAPI", "getValue() = " + me.getValue());
					}

					// 成功時も postFailed で "POST_SUCCESSED" を通知する
					interface1.postFailed("POST_SUCCESSED");
				} else {
					// The server's error_code string is passed on as the message, so the caller
					// must tell it apart from "POST_SUCCESSED" and "POST_FAILED".
					interface1.postFailed(delResult.getError_code());

				}
			} else {
				// Any HTTP status other than 200, including 404, is reported as "POST_FAILED".
				interface1.postFailed("POST_FAILED");
			}
		} catch (Exception e) {
			e.printStackTrace();
			interface1.postFailed("POST_FAILED");
		}
	}

	/**
	 * POST
	 * 
	 * @param strUrl
	 * @param post_params
	 * @return 失敗時は null
	 * @throws Exception
	 */
	public static HttpResponse postMethod(String strUrl,
			List<NameValuePair> post_params) throws Exception {
		// Stays null when execute throws, and that null is what the caller receives.
		HttpResponse res = null;
		// パラメータ
		Log.d(TAG, "post start");
		// A malformed URL throws URISyntaxException here, outside the inner try, so it reaches the
		// caller as an exception rather than as a null return.
		URI url = new URI(strUrl);
		Log.d(TAG, "url OK");
		HttpPost request = new HttpPost(url);
		// Form fields are URL-encoded as UTF-8; an encoding failure also propagates to the caller.
		request.setEntity(new UrlEncodedFormEntity(post_params, HTTP.UTF_8));
		Log.d(TAG, "param OK");
		// HTTPヘッダ
		DefaultHttpClient httpClient = new DefaultHttpClient();
		// The client's own parameter set is modified and then also attached to the request, so the
		// settings below apply to this single execution.
		HttpParams params = httpClient.getParams();
		// Browser-compatible cookie handling is chosen for the responses of this client, which is
		// created per call, so no cookies carry over between calls.
		params.setParameter(ClientPNames.COOKIE_POLICY,
				CookiePolicy.BROWSER_COMPATIBILITY);
		// User agent and app version come from the shared UInfoSingleton and must be set there
		// before any call.
		params.setParameter(CoreProtocolPNames.USER_AGENT, UInfoSingleton
				.getInstance().getUseragent());
		params.setParameter("APP_VERSION",
				UInfoSingleton.getInstance().getAppVersion());

		Log.d(TAG, "# UA" + UInfoSingleton.getInstance().getUseragent());
		Log.d(TAG,
				"# APP_VERSION" + UInfoSingleton.getInstance().getAppVersion());
		request.setParams(params);
		// Only failures of execute are caught, logged and turned into a null result. Callers that
		// read the status line of that null result end up in their own catch blocks.
		try {
			Log.d(TAG, "post execute");
			res = httpClient.execute(request);
			Log.d(TAG, "response:" + res.getStatusLine().getStatusCode());
		} catch (Exception e) {
			Log.e(TAG, "post failed：" + e.toString());
		}
		return res;
	}

	/**
	 * Activity側に実装してもらう InterFace<br>
	 * postForApiMemberBlogDecomeList()<br>
	 * 
	 * @see postForApiMemberBlogDecomeList()
	 */
	public interface PostForApiMemberBlogDecomeListInterface {
		/**
		 * 成功
		 * 
		 * @param img_list
		 * @param type
		 */
		void postForApiMemberBlogDecomeListSuccesed(
				ArrayList<ImageListBean> img_list, String type);

		/**
		 * データエラー
		 */
		void dataError();

		/**
		 * 失敗
		 */
		void postFailed();
	}

	/**
	 * Activity側に実装してもらう InterFace<br>
	 * postForApiMemberBlogPassKeyList()<br>
	 * 
	 * @see postForApiMemberBlogPassKeyList()
	 */
	public interface PostForApiMemberBlogPassKeyListInterface {
		/**
		 * 成功
		 * 
		 * @param passKey_list
		 */
		void postForApiMemberBlogPassKeyListSuccesed(
				ArrayList<PassKeyListBean> passKey_list);

		/**
		 * データエラー
		 */
		void dataError();

		/**
		 * 失敗
		 */
		void postFailed();
	}

	/**
	 * Activity側に実装してもらう InterFace<br>
	 * postForApiMemberBlogCategoryList()<br>
	 * 
	 * @see postForApiMemberBlogCategoryList()
	 */
	public interface PostForApiMemberBlogCategoryListInterface {
		/**
		 * 成功
		 * 
		 * @param categoryList
		 */
		void postForApiMemberBlogCategoryListSuccesed(
				ArrayList<CategoryListBean> categoryList);

		/**
		 * データエラー
		 */
		void dataError();

		/**
		 * 失敗
		 */
		void postFailed();
	}

	/**
	 * Activity側に実装してもらう InterFace<br>
	 * postForApiMemberBlogCommitHtmlBody()<br>
	 * 
	 * @see postForApiMemberBlogCommitHtmlBody()
	 */
	public interface PostForApiMemberBlogCommitHtmlBodyInterface {
		/**
		 * 成功
		 */
		void postForApiMemberBlogCommitHtmlBodySuccesed();

		/**
		 * データエラー
		 */
		void dataError();

		/**
		 * 失敗
		 */
		void postFailed();
	}

	/**
	 * Activity側に実装してもらう InterFace<br>
	 * postForApiMemberBlogCommitImages()<br>
	 * 
	 * @see postForApiMemberBlogCommitImages()
	 */
	public interface PostForApiMemberBlogCommitImagesInterface {
		/**
		 * 成功
		 * 
		 * @param img_original_tag
		 */
		void postForApiMemberBlogCommitImagesSuccesed(String img_original_tag);

		/**
		 * データエラー
		 */
		void dataError();

		/**
		 * 失敗
		 */
		void postFailed();
	}

	/**
	 * Activity側に実装してもらう InterFace<br>
	 * postForApiMemberBlogArticlePreview()<br>
	 * 
	 * @see postForApiMemberBlogArticlePreview()
	 */
	public interface PostForApiMemberBlogArticlePreviewInterface {
		/**
		 * 成功
		 * 
		 * @param html
		 */
		void postForApiMemberBlogArticlePreviewSuccesed(String html);

		/**
		 * データエラー
		 */
		void dataError();

		/**
		 * 失敗
		 */
		void postFailed();
	}

	/**
	 * postForApiMemberBackgroundBlogArticleGet() の結果を受け取る InterFace
	 */
	public interface PostForApiMemberBackgroundBlogArticleGetInterface {
		/**
		 * 成功
		 * 
		 * @param result
		 */
		void postForApiMemberBackgroundBlogArticleGetSuccesed(String result);

		/**
		 * データエラー
		 */
		void dataError();

		/**
		 * 失敗
		 */
		void postFailed();
	}

	/**
	 * postForApiMemberBackgroundBlogArticleDel() の結果を受け取る InterFace
	 */
	public interface PostForApiMemberBackgroundBlogArticleDelInterface {
		/**
		 * 成功
		 * 
		 * @param result
		 */
		void postForApiMemberBackgroundBlogArticleDelSuccesed(String result);

		/**
		 * データエラー
		 */
		void dataError();

		/**
		 * 失敗
		 */
		void postFailed(String message);
	}
}
