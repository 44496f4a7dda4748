/*
 * Logs the user into the backend with a stored Yahoo token pair and records the login codes from
 * the reply. login encrypts the access and refresh tokens from LoginManager with the key string
 * from appConstant, adds isAuth and posts them to url_yahoo_login through AccessUtils. The JSON
 * reply becomes a LoginModel, and a result_status other than 1 calls
 * LoginManager.closeFacebookSessionIfNeed. The base64-decoded conf_code and res_code are passed to
 * SystemUtils.writeLoginInfo before the model is returned.
 */
package jp.co.torrevia.android.libs.api;

import android.app.NotificationManager;
import android.content.Context;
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

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class YahooLoginApi {

	private static String TAG= "YahooLoginApi";

	/**
	 * A null authFlag throws NullPointerException on unboxing before any request; true sends
	 * isAuth "1" and false sends "0".
	 */
	public static LoginModel login(Context context,AppConstant appConstant,String uniqueId,Boolean authFlag) throws Exception{
		String response = "";
		Log.v(TAG,"Login Start!");
		String errorMessage = "Logining on "+context.getString(appConstant.getAppName())+"…";

		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		HttpEntity entity;

		List<NameValuePair> params = new ArrayList<NameValuePair>();

        // Both tokens are encrypted with the same key string outside the try, so a failure here
        // skips the failure log.
        params.add(new BasicNameValuePair("_encr_access_token", CryptUtils.encrypt(LoginManager.getAccessToken(context), context.getString(appConstant.getSeqletKey2()))));
        params.add(new BasicNameValuePair("_encr_refresh_token", CryptUtils.encrypt(LoginManager.getRefreshToken(context), context.getString(appConstant.getSeqletKey2()))));

        if(authFlag){
			params.add(new BasicNameValuePair("isAuth", "1"));
		}else{
			params.add(new BasicNameValuePair("isAuth", "0"));
		}


		String url = ProtocolUtils.makeUrl(context, R.string.url_yahoo_login, appConstant);

		try {

			entity = AccessUtils.postRequestHeader(url, params, context, appConstant, uniqueId).getEntity();

			byte[] barray = EntityUtils.toByteArray(entity);
			response = new String(barray, "UTF-8");

			// A reply that is not valid JSON throws here, so nothing is stored, and the catch
			// block logs the exception before it reaches the caller unchanged.
			JSONObject resultJSON = new JSONObject (response);
			LoginModel loginModel = null;
			if (resultJSON != null) {
				loginModel = new LoginModel(resultJSON);

				String error_code = loginModel.error_code;

				if (loginModel.result_status != 1) {
					LoginManager.closeFacebookSessionIfNeed();
				}

				SystemUtils.writeLoginInfo(context, CryptUtils.base64decode(loginModel.conf_code), CryptUtils.base64decode(loginModel.res_code), "");
			}
			return loginModel;

		} catch (Exception e) {
			Log.e(TAG, "Login Failure..."+"("+e.toString()+")");
			throw e;
		}
	}

}
