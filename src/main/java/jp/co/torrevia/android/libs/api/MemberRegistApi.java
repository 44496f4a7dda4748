/*
 * Registers a member on the backend from the identifiers held in a LoginModel and stores the login
 * codes the server returns. regist sends each of seven LoginModel fields (user, site and key, plus
 * the Facebook, LINE, Twitter and Yahoo identifiers) only when it is non-empty. Each one is
 * encrypted with the key string from appConstant and posted to url_member_regist through
 * AccessUtils. The JSON reply becomes a RegistModel, and a status other than 1 closes the Facebook
 * session via LoginManager. The decoded conf_code and res_code are saved by
 * SystemUtils.writeLoginInfo before the model is returned.
 */
package jp.co.torrevia.android.libs.api;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import jp.co.torrevia.android.activity.AppConstant;
import jp.co.torrevia.android.libs.AccessUtils;
import jp.co.torrevia.android.libs.CryptUtils;
import jp.co.torrevia.android.libs.LoginManager;
import jp.co.torrevia.android.libs.ProtocolUtils;
import jp.co.torrevia.android.libs.R;
import jp.co.torrevia.android.libs.SystemUtils;
import jp.co.torrevia.android.libs.model.LoginModel;
import jp.co.torrevia.android.libs.model.RegistModel;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class MemberRegistApi {

	private static String TAG = "MemberRegistApi";

	/**
	 * loginModel must not be null, since its fields are read directly; a model with every field
	 * empty still posts a request with no parameters. Exceptions from the request, the reply read
	 * or JSON parsing are logged and rethrown.
	 */
	public static RegistModel regist(Context context,LoginModel loginModel,AppConstant appConstant,String uniqueId) throws Exception{

		String response = "";
		Log.v(TAG,"Login Start!");
		HttpEntity entity;

		List<NameValuePair> params = new ArrayList<NameValuePair>();

		// TextUtils.isEmpty treats both null and "" as empty, so a missing or blank identifier is
		// left out of the request rather than encrypted. For example, a model with only
		// torrevia_user_id and site_id set sends exactly two parameters.
		if(!TextUtils.isEmpty(loginModel.torrevia_user_id)) {
			params.add(new BasicNameValuePair( "_encr_torrevia_user_id", CryptUtils.encrypt( loginModel.torrevia_user_id, context.getString( appConstant.getSeqletKey2() ) ) ));
		}
		if(!TextUtils.isEmpty(loginModel.site_id)) {
			params.add(new BasicNameValuePair( "_encr_site_id", CryptUtils.encrypt( loginModel.site_id, context.getString( appConstant.getSeqletKey2() ) ) ));
		}
		if(!TextUtils.isEmpty(loginModel.key_string)) {
			params.add(new BasicNameValuePair( "_encr_key", CryptUtils.encrypt( loginModel.key_string, context.getString( appConstant.getSeqletKey2() ) ) ));
		}
		if(!TextUtils.isEmpty(loginModel.fbid)) {
			params.add(new BasicNameValuePair( "_encr_fb_id", CryptUtils.encrypt( loginModel.fbid, context.getString( appConstant.getSeqletKey2() ) ) ));
		}
		if(!TextUtils.isEmpty(loginModel.lineIdKey)) {
			params.add(new BasicNameValuePair( "_encr_line_id_key", CryptUtils.encrypt( loginModel.lineIdKey, context.getString( appConstant.getSeqletKey2() ) ) ));
		}
		if(!TextUtils.isEmpty(loginModel.twitterIdKey)) {
			params.add(new BasicNameValuePair( "_encr_twitter_id_key", CryptUtils.encrypt( loginModel.twitterIdKey, context.getString( appConstant.getSeqletKey2() ) ) ));
		}
		if(!TextUtils.isEmpty(loginModel.yahooIdKey)) {
			params.add(new BasicNameValuePair( "_encr_yahoo_id_key", CryptUtils.encrypt( loginModel.yahooIdKey, context.getString( appConstant.getSeqletKey2() ) ) ));
		}

		String url = ProtocolUtils.makeUrl(context, R.string.url_member_regist, appConstant);

		try {
			entity = AccessUtils.postRequestHeader(url, params, context, appConstant, uniqueId).getEntity();
			byte[] barray = EntityUtils.toByteArray(entity);
			response = new String(barray, "UTF-8");

			JSONObject resultJSON = new JSONObject (response);
			RegistModel registModel = null;
			if (resultJSON != null) {
				registModel = new RegistModel(resultJSON);

				String error_code = registModel.error_code;

				if (registModel.result_status != 1) {
					LoginManager.closeFacebookSessionIfNeed();
				}

				// Runs whatever result_status is, so the stored codes follow the latest parsed
				// reply.
				SystemUtils.writeLoginInfo(context, CryptUtils.base64decode(registModel.conf_code), CryptUtils.base64decode(registModel.res_code), "");

			}
			return registModel;

		} catch (Exception e) {
			Log.e(TAG, "Login Failure..."+"("+e.toString()+")");
			throw e;
		}
	}

}
