/*
 * Requests data for this app's installed version from url_member_openpartsflg and parses the reply
 * into an OpenPartsFlgModel. get posts the versionName supplied by getVersionName together with
 * the fixed OS type "Android" through AccessUtils, and logs the raw reply at debug level before
 * parsing.
 */
package jp.co.torrevia.android.libs.api;

import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import jp.co.torrevia.android.activity.AppConstant;
import jp.co.torrevia.android.libs.AccessUtils;
import jp.co.torrevia.android.libs.ProtocolUtils;
import jp.co.torrevia.android.libs.R;
import jp.co.torrevia.android.libs.model.OpenPartsFlgModel;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class OpenPartsFlgApi {

	private static String TAG = "OpenPartsFlgApi";

	/**
	 * Any exception while posting, reading or parsing is logged and rethrown. Unlike the login
	 * calls, no status check or stored state follows the parse.
	 */
	public static OpenPartsFlgModel get(Context context,AppConstant appConstant,String uniqueId) throws Exception{

		String response = "";
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		HttpEntity entity;

		List<NameValuePair> params = new ArrayList<NameValuePair>();

		// editor application version
		params.add(new BasicNameValuePair("editorAppVer",getVersionName(context)));
		params.add(new BasicNameValuePair("osType","Android"));

		String url = ProtocolUtils.makeUrl(context, R.string.url_member_openpartsflg, appConstant);

		try {
			entity = AccessUtils.postRequestHeader(url, params, context, appConstant, uniqueId).getEntity();
			byte[] barray = EntityUtils.toByteArray(entity);
			response = new String(barray, "UTF-8");
			Log.d(TAG,"@@@ response:" + response);
			JSONObject resultJSON = new JSONObject (response);
			OpenPartsFlgModel openPartsFlgModel = null;
			// The model is built straight from the parsed JSON with no check of its fields here.
			if (resultJSON != null) {
				openPartsFlgModel = new OpenPartsFlgModel(resultJSON);
			}
			return openPartsFlgModel;
		} catch (Exception e) {
			Log.e(TAG, "Login Failure..."+"("+e.toString()+")");
			throw e;
		}
	}

	/**
	 * Reads the versionName that this app's own package declares through PackageManager. If the
	 * lookup throws NameNotFoundException, the stack trace is printed and the initial "" is
	 * returned instead.
	 */
	public static String getVersionName(Context context){
		PackageManager pm = context.getPackageManager();
		String versionName = "";
		try {
			PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
			versionName=packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}
}
