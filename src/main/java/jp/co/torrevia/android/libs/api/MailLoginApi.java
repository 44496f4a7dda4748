/*
 * Logs in with a login ID and password and turns server error codes into exceptions. login
 * encrypts both values with the key string from appConstant, posts them with isAuth to the
 * caller-supplied urlLogin through AccessUtils, and parses the UTF-8 JSON reply into a LoginModel.
 * Unlike the other login calls here, nothing is written through SystemUtils. A result_status other
 * than 1 ends in an exception instead of a returned model.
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
import jp.co.torrevia.android.libs.R;
import jp.co.torrevia.android.libs.model.LoginModel;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class MailLoginApi {

	private static String TAG= "MailLoginApi";

	public static LoginModel login(String urlLogin,Context context,AppConstant appConstant,String loginId,String pass,String uniqueId,Boolean authFlag) throws Exception{
		String response = "";
		Log.v(TAG,"Login Start!");
		String errorMessage = "Logining on "+context.getString(appConstant.getAppName())+"…";
		
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);		
		HttpEntity entity;
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		
		params.add(new BasicNameValuePair("_encr_login_id", CryptUtils.encrypt(loginId,context.getString(appConstant.getSeqletKey2()))));
		params.add(new BasicNameValuePair("_encr_login_pw", CryptUtils.encrypt(pass,context.getString(appConstant.getSeqletKey2()))));

		// When authFlag is false, isAuth is sent as an empty string, not "0"; a null authFlag
		// throws NullPointerException on unboxing.
		if(authFlag){
			params.add(new BasicNameValuePair("isAuth", "1"));
		}else{
			params.add(new BasicNameValuePair("isAuth", ""));
		}
		
		try {

			entity = AccessUtils.postRequestHeader(urlLogin, params, context, appConstant, uniqueId).getEntity();

			byte[] barray = EntityUtils.toByteArray(entity);
			response = new String(barray, "UTF-8");

			JSONObject resultJSON = new JSONObject (response);
			LoginModel loginModel = null;
			if (resultJSON != null) {
				loginModel = new LoginModel(resultJSON);

				String error_code = loginModel.error_code;
				// Code OTZ030001 yields the msg_blank_idpw resource text, OTZ030002 yields "Wrong
				// ID or Pass...", and any other code yields an empty message. Each exception is
				// logged here, then logged again by the catch block before being rethrown.
				if (loginModel.result_status != 1) {
					if("OTZ030001".equals(error_code)) {
						Log.e(TAG+"Login()", "必須ﾊﾟﾗﾒｰﾀなし");
						throw new Exception( context.getString(R.string.msg_blank_idpw) );
					}else if("OTZ030002".equals(error_code)) {
						Log.e(TAG+"Login()", "指定のﾃﾞｰﾀ取得不可");
						throw new Exception( "Wrong ID or Pass..." );
					}else{
						Log.e(TAG+"Login()", "DB接続ｴﾗｰ[ｼｽﾃﾑｴﾗｰ]");
						throw new Exception( "" );
					}
				}
			}
			
			return loginModel;
			
		} catch (Exception e) {
			Log.e(TAG, "Login Failure..."+"("+e.toString()+")");
			throw e;
		}
	}
	
}
