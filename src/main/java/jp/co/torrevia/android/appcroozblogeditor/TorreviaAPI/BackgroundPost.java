/*
 * Posts an article body in a background task and acts on the outcome on the UI thread. The API
 * helper reports through three callbacks, each storing a status string in value, which
 * doInBackground returns as the result. On success a dialog opens, and the draft image folder
 * named after the saved post's creation date and the files of the edit folder are deleted;
 * confirming sets a post success flag and closes the screen with RESULT_OK. On either failure the
 * edit is turned back into a draft and a network error dialog is shown.
 */
package jp.co.torrevia.android.appcroozblogeditor.TorreviaAPI;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;

import jp.co.torrevia.android.appcroozblogeditor.R;
import jp.co.torrevia.android.appcroozblogeditor.Utils.Utils;
import jp.co.torrevia.android.appcroozblogeditor.bean.DraftBean;
import jp.co.torrevia.android.appcroozblogeditor.bean.UInfoSingleton;

import net.arnx.jsonic.JSON;

public class BackgroundPost extends AsyncTask< String, Integer, String > implements TorreviaAPI.PostForApiMemberBlogCommitHtmlBodyInterface{
	
	private Activity activity = null;
	/**
	 * Status set by whichever callback ran, POST_SUCCESSED, POST_DATA_ERROR or POST_FAILED;
	 * onPostExecute matches on these exact strings.
	 */
	private String value;
	private String userID = null;
	private String password = null;
	private String blogID = null;
	private String categoryID;
	private String isFriendOnly;
	private String keyNo;
	private String title;
	private String body;
	private String fromSmartPhone;
	/**
	 * Created and shown by the caller; this task only dismisses it.
	 */
	private ProgressDialog progressDialog;
	
	private static final String TAG = "BackgroundPost";
		
	public BackgroundPost(Activity activity, String userID, String password, String blogID , String categoryID,
			String isFriendOnly, String keyNo, String title, String body, String fromSmartPhone, ProgressDialog progressDialog){
		this.activity = activity;
		this.userID = userID;
		this.password = password;
		this.blogID = blogID;
		this.categoryID = categoryID;
		this.isFriendOnly = isFriendOnly;
		this.keyNo = keyNo;
		this.title = title;
		this.body = body;
		this.fromSmartPhone = fromSmartPhone;
		this.progressDialog = progressDialog;
	}

    /**
     * @see android.os.AsyncTask#onPreExecute()
     */
    protected void onPreExecute(){
    	
	}

	/**
	 * @see android.os.AsyncTask#doInBackground(Params[])
	 */
	protected String doInBackground( String...urls ){
		//投稿実行
		TorreviaAPI.postForApiMemberBlogCommitHtmlBody(
				this,userID, password, blogID , categoryID, isFriendOnly, keyNo, title, body, fromSmartPhone, activity);
		
		// Returned as soon as the post call returns, so it relies on a callback having set value
		// by then.
		return value;
	}


	/**
	 * @see android.os.AsyncTask#onPostExecute(Result)
	 */
	protected void onPostExecute(String result){
		//プログレスダイアログを消す
		if(progressDialog != null)progressDialog.dismiss();
		// Only the three exact status strings lead to any action; each branch is checked on its
		// own.
		if(result.equals("POST_SUCCESSED")){
	        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
	        builder.setTitle(activity.getString(R.string.dialog_title_post_successfully))
	        	   .setMessage(activity.getString(R.string.dialog_message_post_successfully))
	               .setCancelable(false)
	               .setPositiveButton(activity.getString(R.string.btn_OK), new DialogInterface.OnClickListener() {
	                   @Override
					public void onClick(DialogInterface dialog, int id) {
	                	   //投稿成功フラグをセットして終了
	                	   UInfoSingleton.getInstance().setPostSuccessFlg(true);
	                	   // An empty intent: the caller gets only RESULT_OK, and the success
	                	   // itself is passed on through the singleton flag set above.
	                	   Intent intent = new Intent();
	                	   activity.setResult(Activity.RESULT_OK, intent);
	                       activity.finish();
	                   }
	               });
	        // show() does not wait for the user, so the file cleanup below runs while the dialog
	        // is still open.
	        builder.show();
	        
    	    //投稿のデータを読み込む
    	    String strFile = Utils.getFolderPath(blogID, "EDIT") + File.separator
    	    		+ "Post.json";
    	    // Reads Post.json from the edit folder; its creation date names the draft image
    	    // folder, e.g. a date D gives the BLOG folder path plus "/Draft_D".
    	    DraftBean draftBean = JSON.decode(Utils.readSDCard(strFile), DraftBean.class);

    	    //下書き内の画像を削除 あれば
    	    String strImageFolder = Utils.getFolderPath(blogID, "BLOG") + File.separator
    	    						+ "Draft_" + draftBean.getCreatedDate();
    	    File publishImageFolder = new File(strImageFolder);
	        if(publishImageFolder.exists()){
				//下書きを削除のフォルダ取得
	        	
				File[] fileList = Utils.GetFileList(strImageFolder);
				for (File file:fileList){
					if(!file.delete()){
						Log.e(TAG,"file delete error");
					}
				}
				// The files are deleted first because File.delete() removes a directory only when
				// it is empty; a failed delete is only logged.
				new File(strImageFolder).delete();
				
				Log.v(TAG, strImageFolder+"\u3000is removed.");
			}
	        
        	//editフォルダ内削除
			File[] editImageFileList = Utils.GetFileList(Utils.getFolderPath(blogID, "EDIT"));
			// Deletes what the edit folder holds but keeps the folder itself; failures are only
			// logged.
			for (File file : editImageFileList) {
				if (!file.delete()) {
					Log.e(TAG, "file delete error");
				}
			}
		}
		if(result.equals("POST_DATA_ERROR")){
			// Turns the edit back into a draft before the dialog; the data-error and failure
			// branches run the same steps and show the same text.
			Utils.editToDraft(activity, blogID);
	        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
	        builder.setTitle(activity.getString(R.string.dialog_title_network_error))
	        	   .setMessage(activity.getString(R.string.dialog_message_post_failed))
	               .setCancelable(false)
	               .setPositiveButton(activity.getString(R.string.btn_OK), new DialogInterface.OnClickListener() {
	                   @Override
					public void onClick(DialogInterface dialog, int id) {
	                       dialog.cancel();
	                   }
	               });
	        builder.show();
		}
		if(result.equals("POST_FAILED")){
			Utils.editToDraft(activity, blogID);
	        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
	        builder.setTitle(activity.getString(R.string.dialog_title_network_error))
	        	   .setMessage(activity.getString(R.string.dialog_message_post_failed))
	               .setCancelable(false)
	               .setPositiveButton(activity.getString(R.string.btn_OK), new DialogInterface.OnClickListener() {
	                   @Override
					public void onClick(DialogInterface dialog, int id) {
	                       dialog.cancel();
	                   }
	               });
	        builder.show();
		}
	}

	/**
	 * The callbacks only store a status; all UI work waits for onPostExecute on the UI thread.
	 */
	@Override
	public void postForApiMemberBlogCommitHtmlBodySuccesed() {
		value = "POST_SUCCESSED";
	}
	
	@Override
	public void dataError() {
		Log.d(TAG,"dataError");
		value = "POST_DATA_ERROR";
	}
	
	@Override
	public void postFailed() {
		Log.d(TAG,"dataError");
		value = "POST_FAILED";
	}
	
}
