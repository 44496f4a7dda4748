/*
 * Fetches preview HTML for an article in a background task and shows it in the given WebView. A
 * spinner dialog opens in onPreExecute. The API helper's callbacks store the HTML and a status
 * string, which doInBackground returns. On success the HTML is loaded into the WebView, and
 * ViewClient closes the spinner once the page finishes loading. On a data error or network failure
 * an alert is shown, and confirming it closes the activity.
 */
package jp.co.torrevia.android.appcroozblogeditor.TorreviaAPI;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import jp.co.torrevia.android.appcroozblogeditor.R;
import jp.co.torrevia.android.appcroozblogeditor.etc.BlogEditConstant;

public class BackgroundPreview extends AsyncTask<String, Integer, String>
								implements TorreviaAPI.PostForApiMemberBlogArticlePreviewInterface{
	
	private static final String TAG = "BackgroundPreview";
	private Activity activity = null;
	/**
	 * Shared with ViewClient, which dismisses it after the preview page loads.
	 */
	public ProgressDialog progressDialog = null;
	/**
	 * Status set by a callback, POST_SUCCESSED, POST_DATA_ERROR or POST_FAILED, and returned as
	 * the task result.
	 */
	private String value;
	private String userID = null;
	private String password = null;
	private String blogID = null;
	private String categoryID = null;
	private String isFriendOnly = null;
	private String keyNo = null;
	private String title = null;
	private String body = null;
	private WebView webPreview = null;
	/**
	 * Set only by the success callback and loaded into the WebView in onPostExecute.
	 */
	private String previewHtml = null;
		
	public BackgroundPreview(Activity activity, String userID, String password, 
								String blogID , String categoryID, 
								String isFriendOnly, String keyNo,
								String title, String body, WebView webPreview  ){
		this.activity = activity;
		this.userID = userID;
		this.password = password;
		this.blogID = blogID;
		this.categoryID = categoryID;
		this.isFriendOnly = isFriendOnly;
		this.keyNo = keyNo;
		this.title = title;
		this.body = body;
		this.webPreview = webPreview;
	}
	
    /**
     * @see android.os.AsyncTask#onPreExecute()
     */
    protected void onPreExecute(){
    	progressDialog = new ProgressDialog(activity);
		progressDialog.setMessage(activity.getString(R.string.dialog_message_get_preview_html));
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	    // The user can't close it; it goes away only through the error branches of onPostExecute
	    // or ViewClient.
	    progressDialog.setCancelable(false);
		
	    progressDialog.show();
    }

	/**
	 * @see android.os.AsyncTask#doInBackground(Params[])
	 */
	protected String doInBackground( String...urls ){
		TorreviaAPI.postForApiMemberBlogArticlePreview(
				this, userID, password, blogID , categoryID, isFriendOnly, keyNo, title, body, activity);
		
		// Returned as soon as the request call returns, so it relies on a callback having set
		// value and previewHtml by then.
		return value;
	}


	/**
	 * @see android.os.AsyncTask#onPostExecute(Result)
	 */
	protected void onPostExecute(String result){
		if(result.equals("POST_SUCCESSED")){
			// The image folder is the base URL, so relative image paths in the HTML resolve
			// against it.
			webPreview.loadDataWithBaseURL(BlogEditConstant.IMAGE_FOLDER, previewHtml, "text/html", "UTF-8", null);
			// On this path the spinner is dismissed only by this client's onPageFinished, not
			// here.
			webPreview.setWebViewClient(new ViewClient());
		}
		if(result.equals("POST_DATA_ERROR")){
	        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
	        builder.setTitle(activity.getString(R.string.dialog_title_data_error))
	        	   .setMessage(activity.getString(R.string.dialog_message_could_not_get_preview_html))
	               .setCancelable(false)
	               .setPositiveButton(activity.getString(R.string.btn_OK), new DialogInterface.OnClickListener() {
	                   @Override
					public void onClick(DialogInterface dialog, int id) {
	                       dialog.cancel();
	    	    		   // With no preview to show, OK closes the screen; both error branches do
	    	    		   // this.
	    	    		   activity.finish();
	                   }
	               });
	        builder.show();
	        // Dismissed here directly because no page load follows on the error paths.
	        progressDialog.dismiss();
		}
		if(result.equals("POST_FAILED")){
	        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
	        builder.setTitle(activity.getString(R.string.dialog_title_network_error))
	        	   .setMessage(activity.getString(R.string.dialog_message_confirm_communication_setting))
	               .setCancelable(false)
	               .setPositiveButton(activity.getString(R.string.btn_OK), new DialogInterface.OnClickListener() {
	                   @Override
					public void onClick(DialogInterface dialog, int id) {
	                       dialog.cancel();
	    	    		   activity.finish();
	                   }
	               });
	        builder.show();
	        progressDialog.dismiss();
		}
	}

	/**
	 * postForApiMemberBlogArticlePreview用コールバック
	 */
	@Override
	public void postForApiMemberBlogArticlePreviewSuccesed(String tmpPreviewHtml) {
		// Stored before the status, and both are read together in onPostExecute.
		this.previewHtml = tmpPreviewHtml;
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

	/**
     * プレビュー用クラス
     * 読み込み終了時にダイアログを消す
     *
     */
    public final class ViewClient extends WebViewClient {
    	
    	/**
    	 * @see android.webkit.WebViewClient#onPageFinished(android.webkit.WebView, java.lang.String)
    	 * 読み込み終了時
    	 */
    	@Override
         public void onPageFinished(WebView view, String url) {
    		//プログレスダイアログを消す
            progressDialog.dismiss();
        }
    	
    }
    	
	
}
