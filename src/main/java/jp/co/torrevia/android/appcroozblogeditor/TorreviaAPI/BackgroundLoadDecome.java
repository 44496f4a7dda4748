/*
 * Downloads three kinds of decoration images for a blog in a background task, one API request per
 * kind, while a horizontal progress dialog moves from 0 to 3. The API helper reports back through
 * the three callbacks at the bottom. A successful request adds its item count to value and syncs
 * the list. A failed request records an error title and message and sets flgError. doInBackground
 * checks for cancellation and flgError between requests, so the first failure stops the later
 * ones. onPostExecute then picks one of three dialogs from flgError and value; after an error,
 * confirming deletes the blog folder and closes the activity.
 */
package jp.co.torrevia.android.appcroozblogeditor.TorreviaAPI;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

import jp.co.torrevia.android.appcroozblogeditor.R;
import jp.co.torrevia.android.appcroozblogeditor.Utils.Utils;
import jp.co.torrevia.android.appcroozblogeditor.bean.ImageListBean;

/**
 * デコメ絵文字の取得処理
 *
 *1)デコメ取得
 *2)ミニデコメ取得
 *3)デコ絵文字取得
 *
 */
public class BackgroundLoadDecome extends AsyncTask<String, Integer, Integer>
                                  implements TorreviaAPI.PostForApiMemberBlogDecomeListInterface{
	
	/**
	 * Context for the dialogs, strings, API calls and image sync; finish() on it closes the screen
	 * after an error.
	 */
	private Activity activity = null;
	public ProgressDialog progressDialog = null;
	private String title = "";
	/**
	 * Running total of the items received over all three requests, e.g. 4, 0 and 2 items leave 6;
	 * a total of 0 after a clean run shows the no-images dialog.
	 */
	private int value = 0;
	private String userID = null;
	private String password = null;
	private String blogID = null;
	/**
	 * Deleted together with everything under it when the user confirms the error dialog.
	 */
	private String blogFolderPath = null;
	/**
	 * Set by either failure callback; once true, the remaining requests and progress steps are
	 * skipped and onPostExecute shows errorTitle and errorMessage.
	 */
	private boolean flgError = false;
	private String errorTitle = "";
	private String errorMessage = "";
	
	private static final String TAG = "BackgroundCategory";
		
	public BackgroundLoadDecome(Activity activity, String userID, String password, String blogID , String blogFolderPath, String title){
		this.activity = activity;
		this.userID = userID;
		this.password = password;
		this.blogID = blogID;
		this.blogFolderPath = blogFolderPath;
		this.title = title;
	}

    /**
     * @see android.os.AsyncTask#onPreExecute()
     */
	protected void onPreExecute(){
		progressDialog = new ProgressDialog(activity);
		progressDialog.setTitle(title);
		progressDialog.setMessage(activity.getString(R.string.dialog_message_wait_get_decome));
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		// One step per image kind; onProgressUpdate sets the bar to the published step number, so
		// step 3 fills it.
		progressDialog.setMax(3);
		progressDialog.setIndeterminate(false);
		progressDialog.incrementProgressBy(0);
		// The back key can't close it; the only way out is the Cancel button, which cancels both
		// the dialog and this task.
		progressDialog.setCancelable(false);
	    progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, activity.getString(R.string.btn_Cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                // cancel(true) makes isCancelled() true, and AsyncTask then calls onCancelled
                // instead of onPostExecute, so the dialog.cancel() above is what closes the
                // progress dialog on this path.
                cancel(true);
			}
		});
	    progressDialog.show();
	}

	/**
	 * @see android.os.AsyncTask#doInBackground(Params[])
	 */
	protected Integer doInBackground( String...urls ){
		// Overwritten before use; the three requests send type "3", then "1", then "2", and the
		// success callback gets the same type back for the sync.
		String type = "0";
		
		//キャンセルされているかチェック
		if (isCancelled())
			return value;
		
		//デコメ取得
		type = "3";
		// value and flgError are changed only by the callbacks, and the checks below read them as
		// soon as this call returns, so they rely on the callback having run by then.
		TorreviaAPI.postForApiMemberBlogDecomeList(
				this, userID, password, blogID, type, activity);
		
		//キャンセルされているかチェック
		if (isCancelled())
			return value;
		
		// Skipped after a failed first request, which leaves the bar at 0.
		if( !flgError ){
			publishProgress(1);
			//mini用取得
			TorreviaAPI.postForApiMemberBlogDecomeList(this, userID, password, blogID, "1", activity);
		}
		
		//キャンセルされているかチェック
		if (isCancelled())
			return value;
		
		if( !flgError ){
			publishProgress(2);
			//デコ絵文字取得
			TorreviaAPI.postForApiMemberBlogDecomeList(this, userID, password, blogID, "2", activity);
		}
		
		//キャンセルされているかチェック
		if (isCancelled())
			return value;
				
		// Step 3 is published only when all three requests succeeded; it switches the message to
		// the success text and fills the bar.
		if( !flgError ){
			publishProgress(3);
		}

		return value;
	}
	
    /**
     * @see android.os.AsyncTask#onProgressUpdate(Progress[])
     */
	protected void onProgressUpdate(Integer...progresses) {
        // A step outside 1 to 3 keeps the current message but still moves the bar.
        switch (progresses[0]) {
            case 1:
    			progressDialog.setMessage(activity.getString(R.string.dialog_message_wait_get_mini_decome));
                break;
            case 2:
            	progressDialog.setMessage(activity.getString(R.string.dialog_message_wait_get_deco_emoji));
                break;
            case 3:
            	progressDialog.setMessage(activity.getString(R.string.dialog_message_downloadeded_successfully));
                break;
        }
        progressDialog.setProgress(progresses[0]);
    }

	/**
	 * @see android.os.AsyncTask#onPostExecute(Result)
	 */
	protected void onPostExecute(Integer result){
		// The error dialog comes first even when earlier requests already counted and synced
		// items.
		if( flgError ) {
			//エラーダイアログ表示
	        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
	        builder.setTitle(errorTitle)
	        	   .setMessage(errorMessage)
	               .setCancelable(false)
	               .setPositiveButton(activity.getString(R.string.btn_OK), new DialogInterface.OnClickListener() {
	                   public void onClick(DialogInterface dialog, int id) {
	                	   //ブログ のフォルダ
	                		File commitFolder = new File(blogFolderPath);
	                		//その下のフォルダを全て削除
	                		if(commitFolder.exists()){
	                			// Runs only on the error path, after the user presses OK, and
	                			// before the screen closes.
	                			Utils.deleteFile(commitFolder);
	                		}
	                		
	                		dialog.cancel();
	                		
	                		//画面を閉じる
		                    activity.finish();
	                   }
	               });
	        builder.show();
		}else if(value != 0){
	        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
	        builder.setTitle(activity.getString(R.string.dialog_title_get_decome_image))
	        	   .setMessage(activity.getString(R.string.dialog_message_decome_downloadeded_successfully))
	               .setCancelable(false)
	               .setPositiveButton(activity.getString(R.string.btn_OK), new DialogInterface.OnClickListener() {
	                   @Override
	                public void onClick(DialogInterface dialog, int id) {
	                       dialog.cancel();
	                   }
	               });
	        builder.show();
		}else{//画像なし
	        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
	        builder.setTitle(activity.getString(R.string.dialog_title_get_decome_image))
	        	   .setMessage(activity.getString(R.string.dialog_message_decome_downloadeded_successfully_no_images))
	               .setCancelable(false)
	               .setPositiveButton(activity.getString(R.string.btn_OK), new DialogInterface.OnClickListener() {
	                   @Override
	                public void onClick(DialogInterface dialog, int id) {
	                       dialog.cancel();
	                   }
	               });
	        builder.show();
		}
		// Closed after the result dialog is shown; when the task is cancelled this method is not
		// reached.
		if(progressDialog != null)
		    progressDialog.dismiss();
	}
	
	/**
	 * @see android.os.AsyncTask#onCancelled()
	 */
	protected void onCancelled() {
		// Shown in place of any result dialog, because a cancelled task skips onPostExecute.
		Toast.makeText(activity, 
				activity.getString(R.string.toast_msg_decome_cancel), 
				Toast.LENGTH_SHORT).show();
	}

	/**
	 * postForApiMemberBlogDecomeList用コールバック
	 */
	@Override
	public void postForApiMemberBlogDecomeListSuccesed(ArrayList<ImageListBean> decomeList, String type) {
		// An empty list adds nothing and skips the sync; otherwise, e.g. 5 items for type "1"
		// raise value by 5 and are synced under type "1".
		if(decomeList.size() != 0){
			value = value + decomeList.size();
			Utils.syncDecome(activity, blogID, decomeList, type);
		}
	}
	
	@Override
	public void dataError() {
		// A data error and a network failure both set flgError and differ only in the dialog text.
		errorTitle = activity.getString(R.string.dialog_title_data_error);
		errorMessage = activity.getString(R.string.dialog_message_could_not_get_decome);
		flgError = true; 
	}
	
	@Override
	public void postFailed() {
		errorTitle = activity.getString(R.string.dialog_title_network_error);
		errorMessage = activity.getString(R.string.dialog_message_confirm_communication_setting);
		flgError = true; 
	}
		

}
