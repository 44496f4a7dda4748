/*
 * Posts the encrypted login ID and password to the blog-list endpoint on a background thread and
 * rebuilds the shared blog list held by UInfoSingleton from the JSON reply. The constructor
 * resolves the endpoint into the static URL_BLOG_LIST, doInBackground delegates to getBlogList,
 * and the string it returns reaches onPostExecute: empty on success, otherwise an error code. The
 * shared list should be read only after the task finishes, since it is cleared and refilled on the
 * worker thread.
 */
package jp.co.torrevia.android.appcroozblogeditor.TorreviaAPI;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import jp.co.torrevia.android.activity.AppConstant;
import jp.co.torrevia.android.appcroozblogeditor.R;
import jp.co.torrevia.android.appcroozblogeditor.bean.BlogData;
import jp.co.torrevia.android.appcroozblogeditor.bean.UInfoSingleton;
import jp.co.torrevia.android.appcroozblogeditor.etc.BlogEditConstant;
import jp.co.torrevia.android.libs.AccessUtils;
import jp.co.torrevia.android.libs.CryptUtils;
import jp.co.torrevia.android.libs.ProtocolUtils;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class GetBlogList extends AsyncTask<Void, Integer, String> {
	/** DEBUG用ログTAG */
	private String TAG = "# GetBlogList.";
	private Context mContext = null;

	/** ユーザーID */
	private String mStrId = "";
	/** パスワード */
	private String mStrPass = "";
	private String mStrUniqueId = "";

	private BlogData blogData = new BlogData();

	private AppConstant mAppCon = null;

	/** ブログ一覧取得URL */
	public static String URL_BLOG_LIST = "";

	/**
	 * URL_BLOG_LIST is static, so each new instance overwrites the endpoint for every instance; it
	 * is resolved here because building it needs a Context.
	 */
	public GetBlogList(String strId, String strPass, String strUniqueId,
			Context context, AppConstant appConstant) {
		mStrId = strId;
		mStrPass = strPass;
		mStrUniqueId = strUniqueId;
		mContext = context;
		mAppCon = appConstant;
		URL_BLOG_LIST = ProtocolUtils.makeApiUrl(mContext,
				R.string.url_blog_list, new BlogEditConstant());
	}

	@Override
	protected String doInBackground(Void... val) {
		// If getBlogList throws, the trace is printed and this default code is returned, so the
		// caller gets a non-empty code for any exception.
		String errcd = "OWT030101";

		try {
			// 非同期開始
			errcd = getBlogList();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return errcd;
	}

	/** ブログ一覧取得非同期 */
	private String getBlogList() throws Exception {
		Log.v(TAG, "GetBlogList Start!");
		String strErrorCode = "OWT030101"; // デフォルトエラーコード
		List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();

		// POSTするパラメータを設定
		BlogEditConstant appConstant = new BlogEditConstant();
		// Both credentials are encrypted with the same key string, read from resources through
		// BlogEditConstant.getSeqletKey2().
		nameValuePair.add(new BasicNameValuePair(
				"_encr_login_id", CryptUtils.encrypt(mStrId, mContext
						.getString(appConstant.getSeqletKey2()))));
		nameValuePair.add(new BasicNameValuePair(
				"_encr_login_pw", CryptUtils.encrypt(mStrPass, mContext
						.getString(appConstant.getSeqletKey2()))));

		try {
			HttpResponse response = AccessUtils.postRequestHeader(
					URL_BLOG_LIST, nameValuePair, mContext, mAppCon,
					mStrUniqueId);				
			HttpEntity entity = response.getEntity();
			String responseJson = EntityUtils.toString(entity, "UTF-8");
			JSONObject object = new JSONObject(responseJson);
			if (object != null) {
              // optInt gives 0 for a missing or non-numeric field, so such a reply takes the
              // failure path; a value other than 0 or 1 keeps the default code and logs the
              // generic message.
              int result_status = object.optInt("result_status");
              if (result_status == 0) {
                strErrorCode = object.optString("error_code");
              }
          
              // Cleared on every parsed reply, success or failure, so after a failed call the list
              // is empty rather than stale; an exception before parsing leaves it untouched.
              UInfoSingleton.getInstance().getBlogDataList().clear();

              if (result_status == 1) {
                JSONArray jsonArray = object.optJSONArray("blog_list");
                if (jsonArray != null) {
                  for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject rowObj = jsonArray.getJSONObject(i);
                    // A fresh BlogData per row keeps each list entry a separate object; optString
                    // turns a missing field into an empty string.
                    blogData = new BlogData();
                    blogData.setBlogId(rowObj.optString("blog_id"));
                    blogData.setBlogName(rowObj.optString("blog_name"));
                    blogData.setBlogTitle(rowObj.optString("blog_title"));
                    blogData.setBlogSortNo(rowObj.optString("blog_sort_no"));
                    
                    UInfoSingleton.getInstance().getBlogDataList().add(blogData);
                  }
                }
                // An empty code marks success, even when blog_list was absent and the list stays
                // empty.
                strErrorCode = "";
              } else {
                if ("OTZ030001".equals(strErrorCode)) {
                  Log.e(TAG + "GetBlogList()", "必須ﾊﾟﾗﾒｰﾀなし");
                } else if ("OTZ030002".equals(strErrorCode)) {
                  Log.e(TAG + "GetBlogList()", "指定のﾃﾞｰﾀ取得不可");
                } else {
                  Log.e(TAG + "GetBlogList()", "DB接続ｴﾗｰ[ｼｽﾃﾑｴﾗｰ]");
                }
              }
        
            }
		} catch (Exception e) {
			// Rethrown so doInBackground returns its own default code.
			Log.e(TAG, "List Failure...(" + e.toString() + ")");
			throw e;
		}
		return strErrorCode;

	}

}
