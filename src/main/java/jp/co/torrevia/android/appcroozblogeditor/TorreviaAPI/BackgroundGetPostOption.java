/*
 * Fetches the pass-key list and then the category list for a blog, stores them in static fields on
 * PostActivity, and reports through GetPostOptionInterface. TorreviaAPI reports each call through
 * the callbacks here, which set value, and doInBackground reads value right after each call. This
 * works only if the callback has run before the call returns. The category list is requested only
 * after the pass-key request succeeds. With no connection, no dialog is shown and the result is
 * "POST_FAILED".
 */
package jp.co.torrevia.android.appcroozblogeditor.TorreviaAPI;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;

import java.util.ArrayList;

import jp.co.torrevia.android.appcroozblogeditor.R;
import jp.co.torrevia.android.appcroozblogeditor.activity.PostActivity;
import jp.co.torrevia.android.appcroozblogeditor.bean.CategoryListBean;
import jp.co.torrevia.android.appcroozblogeditor.bean.PassKeyListBean;
import jp.co.torrevia.android.libs.AccessUtils;

public class BackgroundGetPostOption extends AsyncTask<String, Integer, String> 
implements TorreviaAPI.PostForApiMemberBlogPassKeyListInterface,
	TorreviaAPI.PostForApiMemberBlogCategoryListInterface {
	
	private final static String TAG = "BackgroundGetPostOption";
	
	/**
	 * Set only by the callbacks, to "POST_SUCCESSED", "POST_DATA_ERROR" or "POST_FAILED".
	 */
	private String value;
	private Activity activity = null;
	public ProgressDialog progressDialog = null;
	private String userID = null;
	private String password = null;
	private String blogID = null;
	/**
	 * Set in onPreExecute on the UI thread, and read in doInBackground to skip both requests when
	 * offline.
	 */
	private boolean isConnect = false;

	public interface GetPostOptionInterface {
		// 成功時
		public void getSuccessed();
		// エラー時
		public void getError();
		// POST失敗（ネットワークエラーの場合）
		public void getFailed();
	}
	
	private GetPostOptionInterface getPostOptionInterface = null;

    public BackgroundGetPostOption(Activity activity, String userID, String password, 
    		String blogID, GetPostOptionInterface getPostOptionInterface) {
    	this.activity = activity;
		this.userID = userID;
		this.password = password;
		this.blogID = blogID;
		this.getPostOptionInterface = getPostOptionInterface;
    	
    }

    @Override
    protected void onPreExecute() {
		if (AccessUtils.isConnected(activity)) {
			isConnect = true;
			progressDialog = new ProgressDialog(activity);
			progressDialog.setMessage(activity.getString(R.string.dialog_message_get_category));
		    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		    progressDialog.setCancelable(false);
		    progressDialog.show();
		}
   	
    }
    
    @Override
	protected String doInBackground(String... input) {
    	
    	String result;
    	
		if (isConnect == false) {
			result = "POST_FAILED";
		} else {
			TorreviaAPI.postForApiMemberBlogPassKeyList(this, userID, password, blogID, activity);
			
			if (value.equals("POST_DATA_ERROR") || value.equals("POST_FAILED")) {
				result = value;
			} else {
				TorreviaAPI.postForApiMemberBlogCategoryList(this, userID, password, blogID, activity);
				result = value;
			}
		}
    	
		return result;
	}
	
	@Override
	protected void onPostExecute(String result) {
		
		// Success is decided by both static lists being non-null rather than by result. The result
		// string only tells a data error apart from any other failure.
		if (PostActivity.mCategoryList != null && PostActivity.mPassKeyList != null) {
			this.getPostOptionInterface.getSuccessed();
		} else if (result.equals("POST_DATA_ERROR")) {
			this.getPostOptionInterface.getError();
		} else {
			this.getPostOptionInterface.getFailed();
		}
		
		// The spinner is dismissed after the callback has run. It is null when there was no
		// connection, because onPreExecute then never created it.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		
	}
	
	public void postForApiMemberBlogPassKeyListSuccesed(ArrayList<PassKeyListBean> passKeyList) {
		PostActivity.mPassKeyList = passKeyList;
		value = "POST_SUCCESSED";
	}
	
	public void postForApiMemberBlogCategoryListSuccesed(ArrayList<CategoryListBean> categoryList) {
		PostActivity.mCategoryList = categoryList;
		value = "POST_SUCCESSED";
	}
	
	public void dataError() {
		Log.d(TAG, "dataError");
		this.value = "POST_DATA_ERROR";
	}
	
	public void postFailed() {
		Log.d(TAG, "postFailed");
		this.value = "POST_FAILED";
	}
}
