/*
 * Deletes a set of blog articles in the background while a spinner that cannot be cancelled covers
 * the screen, then reports the outcome in a dialog. doInBackground passes this object to
 * TorreviaAPI as the callback. The success and failure callbacks store the server's result string
 * in ret, and doInBackground returns it to onPostExecute. onPostExecute maps that string to one of
 * three dialogs. The caller's onRemoveArticlesResult runs only when OK is pressed after a full or
 * partial success.
 */
package jp.co.torrevia.android.appcroozblogeditor.TorreviaAPI;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import jp.co.torrevia.android.appcroozblogeditor.R;

public class BackgroundBlogArticleDel extends AsyncTask<Void, Void, String> implements 
	TorreviaAPI.PostForApiMemberBackgroundBlogArticleDelInterface {
	// for member blog article delete interface
	// call back method
	public interface ApiMemberBlogArticleDelInterface {
		/**
		 * Called from the OK button of the success and partial-failure dialogs, never after a
		 * total failure.
		 */
		public abstract void onRemoveArticlesResult();
	}
	// activity
	private Activity mActivity;
	// blog article del interface
	private ApiMemberBlogArticleDelInterface mDelInterface;
	// result
	private String ret;
	private ProgressDialog mProgressDialog;
	/**
	 * The initial empty list is replaced by the constructor's argument, so the task keeps the
	 * caller's own list object.
	 */
	private List<Integer> mDeleteList = new ArrayList<Integer>();
	private String mBlogID;
	private String mUserID;
	private String mPassword;
	
	public BackgroundBlogArticleDel(
			Activity act, List<Integer> deleteList, String userId,
			String pass, String blogId,
			ApiMemberBlogArticleDelInterface interfaceObj) {
		mActivity = act;
		mDeleteList = deleteList;
		mUserID = userId;
		mPassword = pass;
		mBlogID = blogId;
		mDelInterface = interfaceObj;
	}

	@Override
	protected void onPreExecute() {
        mProgressDialog = new ProgressDialog(mActivity);
        mProgressDialog.setMessage(mActivity.getString(R.string.dialog_message_wait_deleteing));
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
	}
	
	@Override
	protected String doInBackground(Void... params) {
		TorreviaAPI.postForApiMemberBackgroundBlogArticleDel(
				BackgroundBlogArticleDel.this, 
				mActivity, 
				mDeleteList, 
				mBlogID, 
				mUserID, 
				mPassword);
		// ret holds whatever the API callbacks stored during the call above; if neither stored a
		// value, for example after dataError, null is returned.
		return ret;
	}
	
	@Override
	protected void onPostExecute(String result) {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
		
		// 成功時
		if ("POST_SUCCESSED".equals(result)) {
			// Putting the constant first keeps a null result from throwing; null or any string not
			// listed matches none of the three branches, so no dialog appears and the callback is
			// not run.
			AlertDialog.Builder builder = 
			new AlertDialog.Builder(mActivity);
			builder.setTitle(
					mActivity.getString(R.string.dialog_title_delete_successfully))
					.setMessage(
							mActivity.getString(R.string.dialog_message_confirm_delete_successfully))
					.setCancelable(false)
					.setPositiveButton(
							mActivity.getString(R.string.btn_OK), new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int id) {
							mDelInterface.onRemoveArticlesResult();
						}
					});
			builder.show();
		}
		// 失敗時（すべて）
		if ("POST_FAILED".equals(result)) {
			AlertDialog.Builder builder = 
			new AlertDialog.Builder(mActivity);
			builder.setTitle(
					mActivity.getString(R.string.dialog_title_delete_error))
					.setMessage(
							mActivity.getString(R.string.dialog_message_confirm_delete_error_all))
					.setCancelable(false)
					.setPositiveButton(
							mActivity.getString(R.string.btn_OK), new DialogInterface.OnClickListener() {
						
						// OK only closes the dialog; the caller is not notified after a total
						// failure.
						@Override
						public void onClick(DialogInterface dialog, int id) {
						}
					});
			builder.show();
		}
		// 失敗時（一部）
		if ("OTZ030001".equals(result) || "OTZ030002".equals(result)
				|| "OWT030101".equals(result)) {
			// These three server codes count as a partial failure: the dialog text differs from
			// the total failure, but OK still runs the callback.
			AlertDialog.Builder builder = 
					new AlertDialog.Builder(mActivity);
					builder.setTitle(
				mActivity.getString(R.string.dialog_title_delete_error))
				.setMessage(
						mActivity.getString(R.string.dialog_message_confirm_delete_error_part))
				.setCancelable(false)
				.setPositiveButton(
						mActivity.getString(R.string.btn_OK), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								mDelInterface.onRemoveArticlesResult();
							}
				});
				builder.show();
		}
	}

	// 記事削除API成功（サーバー側でエラーが発生する場合があるので注意がひつよう）
	@Override
	public void postForApiMemberBackgroundBlogArticleDelSuccesed(String result) {
		// The stored string is only sorted out later, when onPostExecute compares it with the
		// success token and the partial-failure codes.
		ret = result;
	}
	/**
	 * Leaves ret untouched, so doInBackground returns null unless another callback set it.
	 */
	@Override
	public void dataError() {
	}
	@Override
	public void postFailed(String result) {
		ret = result;
	}

}
