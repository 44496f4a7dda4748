/*
 * Loads one page of the blog's article list in a background task and stores it in the shared
 * ArticleListSingleton. getList posts the blog ID, the next page number, a draft flag and the
 * encrypted login ID and password to the article list URL, which the constructor builds into a
 * static field. The response's status, error code, draft, more and page_no fields are copied into
 * the singleton. Page 1 clears the stored list first, and each later page adds to it. Callers get
 * the results only through the singleton, since doInBackground returns an empty string.
 */
package jp.co.torrevia.android.appcroozblogeditor.TorreviaAPI;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import jp.co.torrevia.android.activity.AppConstant;
import jp.co.torrevia.android.appcroozblogeditor.R;
import jp.co.torrevia.android.appcroozblogeditor.Utils.Utils;
import jp.co.torrevia.android.appcroozblogeditor.bean.ArticleData;
import jp.co.torrevia.android.appcroozblogeditor.bean.ArticleListSingleton;
import jp.co.torrevia.android.appcroozblogeditor.etc.BlogEditConstant;
import jp.co.torrevia.android.libs.AccessUtils;
import jp.co.torrevia.android.libs.CryptUtils;
import jp.co.torrevia.android.libs.ProtocolUtils;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 非同期処理 記事データ取得
 *
 */
public class GetArticleDraftList extends AsyncTask<Void, Integer, String> {

	/**
	 * Static, so every new instance overwrites it with the URL built in its constructor.
	 */
	public static String URL_ARTICLE_LIST = "";

	private String TAG = "# GetArticleList.";

	private String mStrId = "";

	private String mStrPass = "";

	/**
	 * Passed with each request to the helper that builds the request header.
	 */
	private String mStrUniqueId = "";

	private Context mContext;

	private AppConstant mAppConstant;

	/**
	 * Replaced by a new object for each array entry, so every added item is its own instance.
	 */
	private ArticleData articleData = new ArticleData();



	/**
	 * コンストラクタ
	 *
	 * @param strId
	 * @param strPass
	 * @param strUniqueId
	 * @param context
	 * @param appConstant
	 */
	public GetArticleDraftList(String strId, String strPass, String strUniqueId, Context context, AppConstant appConstant) {

		this.mStrId = strId;
		this.mStrPass = strPass;
		this.mStrUniqueId = strUniqueId;
		this.mContext = context;
		this.mAppConstant = appConstant;

		URL_ARTICLE_LIST = ProtocolUtils.makeApiUrl(mContext,R.string.url_blog_Article_list, new BlogEditConstant());
	}



	/**
	 * バックグランドで処理
	 */
	@Override
	protected String doInBackground(Void... params) {

		try {
			// Exceptions, including the one getList rethrows, are only printed; the task still
			// returns an empty string.
			getList();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return "";
	}

	/**
	 *
	 * APIに渡して、JsonObjectをセットする
	 *
	 */
	private void getList() throws Exception {
		Log.v(TAG, "getList Start!");
		List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
		// The blog ID comes from Utils, not from a constructor argument.
		nameValuePair.add(new BasicNameValuePair("blog_id", Utils.loadBlogID()));
		// The page number is incremented before the request (0 requests page 1, 1 requests page
		// 2), then replaced by the page_no the server returns, or put back if the request fails.
		int lastPageNo = ArticleListSingleton.getInstance().getPageNo();
		ArticleListSingleton.getInstance().setPageNo(ArticleListSingleton.getInstance().getPageNo() + 1);
		nameValuePair.add(new BasicNameValuePair("page_no", String.valueOf(ArticleListSingleton.getInstance().getPageNo())));
		nameValuePair.add(new BasicNameValuePair("draft", "0"));

		// Both credentials are encrypted with the same key, which is read from a string resource.
		nameValuePair.add(new BasicNameValuePair("_encr_login_id", CryptUtils.encrypt(mStrId, mContext.getString(R.string.seqlet_key2))));
		nameValuePair.add(new BasicNameValuePair("_encr_login_pw", CryptUtils.encrypt(mStrPass, mContext.getString(R.string.seqlet_key2))));

		try {
			HttpEntity entity;
			entity = AccessUtils.postRequestHeader(URL_ARTICLE_LIST, nameValuePair,
					mContext, mAppConstant, mStrUniqueId).getEntity();
			byte[] by = null;
			by = EntityUtils.toByteArray(entity);
			// Decoded as UTF-8 before parsing; malformed JSON throws and lands in the catch below.
			String json = new String(by,"UTF-8");
			JSONObject jsonEntity = new JSONObject(json);

			//解析
			if (jsonEntity != null) {
				// optInt and optString give 0 and an empty string for missing keys, so a response
				// without page_no sets page 0, and the next request asks for page 1 again.
				ArticleListSingleton.getInstance().setResultStatus(jsonEntity.optInt("result_status"));
				ArticleListSingleton.getInstance().setErrorCode(jsonEntity.optString("error_code"));
				ArticleListSingleton.getInstance().setDraft(jsonEntity.optInt("draft"));
				ArticleListSingleton.getInstance().setMore(jsonEntity.optInt("more"));
				ArticleListSingleton.getInstance().setPageNo(jsonEntity.optInt("page_no"));
				// Page 1 starts a new list: after pages 1 and 2 with 10 items each the list holds
				// 20, and a later page-1 response drops them all before adding its own.
				if(ArticleListSingleton.getInstance().getPageNo() == 1){
					ArticleListSingleton.getInstance().getArticleList().clear();
				}

				// Only status 1 reads the list; any other value only logs by error code and leaves
				// the list as it is, or empty if page_no was 1.
				if (ArticleListSingleton.getInstance().getResultStatus() == 1) {
					// getJSONArray throws if article_list is missing, which sends control to the
					// catch and puts the page number back.
					JSONArray jsonArray = jsonEntity.getJSONArray("article_list");

					for (int i=0; i<jsonArray.length(); i++) {
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						articleData = new ArticleData();
						articleData.setTitle(jsonObject.optString("title"));
						articleData.setCreateDate(jsonObject.optString("createDate"));
						articleData.setArticleNo(jsonObject.optInt("article_no"));
						ArticleListSingleton.getInstance().getArticleList().add(articleData);
						Log.v(TAG + "getList", articleData.getTitle());
						Log.v(TAG + "getList", articleData.getCreateDate());
						Log.v(TAG + "getList", String.valueOf(articleData.getArticleNo()));
					}

				} else {
					// Two error codes get their own log text; any other code logs a system error
					// message.
					if ("OTZ030001".equals(ArticleListSingleton.getInstance().getErrorCode())) {
						Log.e(TAG+"getList()", "必須ﾊﾟﾗﾒｰﾀなし");
					} else if ("OTZ030002".equals(ArticleListSingleton.getInstance().getErrorCode())) {
						Log.e(TAG+"getList()", "指定のﾃﾞｰﾀ取得不可");
					} else {

						Log.e(TAG+"getList()", "DB接続ｴﾗｰ[ｼｽﾃﾑｴﾗｰ]");
					}
				}
			}

		} catch (Exception e) {
			Log.e(TAG, "List Failure...(" + e.toString() + ")");
			// The next load asks for the failed page again, and callers see no result.
			ArticleListSingleton.getInstance().setPageNo(lastPageNo);
			// -1 marks a failed request for anyone reading the status from the singleton.
			ArticleListSingleton.getInstance().setResultStatus(-1);
			// Rethrown so that doInBackground's catch prints it.
			throw e;
		}

	}
}
