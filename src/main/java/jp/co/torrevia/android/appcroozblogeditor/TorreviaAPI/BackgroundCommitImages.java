package jp.co.torrevia.android.appcroozblogeditor.TorreviaAPI;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;

import jp.co.torrevia.android.appcroozblogeditor.R;
import jp.co.torrevia.android.appcroozblogeditor.Utils.Utils;
import jp.co.torrevia.android.appcroozblogeditor.bean.DraftBean;

/**
 * 本文中の画像をコミットしてから記事を投稿する処理
 *
 */
public class BackgroundCommitImages extends AsyncTask<String, Integer, String> implements 
	TorreviaAPI.PostForApiMemberBlogCommitImagesInterface {
	
	private final static String TAG = "BackgroundCommitImages";
	
    private Activity activity = null;
    /**
     * Starts as success, and only dataError or postFailed change it. The article is posted only
     * while it is still success.
     */
    private String value = "POST_SUCCESSED";
    
	private String userID = null;
	private String password = null;
	private String blogID = null;
	private String isFriendOnly = null;
	private String ret = null;
	
    private ProgressDialog progressDialog;
    
    /**
     * Commits the body's images one by one, then hands the rewritten body to BackgroundPost.
     * TorreviaAPI reports through the three callbacks below, which set value and ret. Both are read
     * right after each call, so the callback must have run before the call returns.
     */
    public BackgroundCommitImages(Activity activity, String userID, String password, 
    		String blogID, String isFriendOnly) {
    	
    	this.activity = activity;
    	this.userID = userID;
    	this.password = password;
    	this.blogID = blogID;
    	this.isFriendOnly = isFriendOnly;
    	
    }

	@Override
	protected void onPreExecute() {
    	
	    progressDialog = new ProgressDialog(activity);
	    
    	progressDialog.setMessage(activity.getString(R.string.dialog_message_wait_posting));
	    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	    progressDialog.setCancelable(false);
 	    progressDialog.show();
    	
    }
	
    @Override
	protected String doInBackground(String... input) {
    	
    	String convertString = replaceTag(input[0], activity);

    	if (value.equals("POST_SUCCESSED")) {
    		postBody(convertString, progressDialog);
    		
    	}
    	
		return value;
    	
    }
	
	/**
	 * On success nothing happens here. The progress dialog was passed on to BackgroundPost and
	 * stays open.
	 */
	@Override
	protected void onPostExecute(String result) {
		
		if (result.equals("POST_SUCCESSED")) {	
		}
		
		// POST中にメンテナンスに入った場合など発生
		if (result.equals("POST_DATA_ERROR")) {	
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			
			Utils.editToDraft(activity, blogID);
			
	        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
	        builder.setTitle(activity.getString(R.string.dialog_title_data_error))
	               .setMessage(activity.getString(R.string.dialog_message_post_failed))
	               .setCancelable(false)
	               .setPositiveButton(activity.getString(R.string.btn_OK), new DialogInterface.OnClickListener()
	                {
	                    public void onClick(DialogInterface dialog, int id)
	                    {
	                        dialog.cancel();
	                    }
	                });
            builder.show(); 			
		}
		
		// ネットワークやサーバのエラー時処理
		if(result.equals("POST_FAILED")) {
		
			Utils.editToDraft(activity, blogID);
			
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			
	        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
	        builder.setTitle(activity.getString(R.string.dialog_title_network_error))
	               .setMessage(activity.getString(R.string.dialog_message_post_failed))
	               .setCancelable(false)
	               .setPositiveButton(activity.getString(R.string.btn_OK), new DialogInterface.OnClickListener()
	                {
	                    public void onClick(DialogInterface dialog, int id)
	                    {
	                        dialog.cancel();
	                    }
	                });
            builder.show();
		}
		
	}
	
	public void postForApiMemberBlogCommitImagesSuccesed(String originalTag) {
		this.ret = originalTag;
		this.value = "POST_SUCCESSED";
	}
	
	public void dataError() {
		this.ret = null;
		this.value = "POST_DATA_ERROR";
	}
	
	public void postFailed() {
		this.ret = null;
		this.value = "POST_FAILED";
	}
	
	/**
	 * <img></img>タグ解析
	 * 
	 * @param body 元テキスト文字列
	 * @return imgタグを置き換えたテキスト文字列を返す
	 */
	private String replaceTag(String body, Context context)
	{
		// 初期値はtrue
		boolean FLG_FIND_IMG_TAG = true;
		// Where the search for the next "<img" starts: past tags that are left as they are.
		int posSearchFrom = 0;
		
		// Each pass takes the first "<img" in the body and splices the replacement over it, up to
		// the first '>'. A tag with no src=" before its '>', or with no '>', is left as it is and
		// the search goes on after it. The loop ends when no "<img" remains or a lookup returns
		// null, which leaves that tag and all later ones unchanged.
		while(FLG_FIND_IMG_TAG) {
			int posImgTagStart = body.indexOf("<img", posSearchFrom);
			if (posImgTagStart == -1) {
				FLG_FIND_IMG_TAG = false;
			} else {
				
				// The value starts right after src=". For <img src="./x.png">, "src=" is
				// at 5, so the value starts at 10 and ends at the next quote, giving "./x.png".
				int posSrc = body.indexOf("src=\"", posImgTagStart);
				int posSrcStart = posSrc + "src=\"".length();
				int posImgTagEnd = body.indexOf(">", posImgTagStart);
				
				if (posSrc != -1 && posImgTagEnd != -1 && posSrc < posImgTagEnd) {
					
					int posSrcEnd = body.indexOf("\"", posSrcStart);
					String imgTag = body.substring(posImgTagStart, posImgTagEnd + 1);
					String src = body.substring(posSrcStart, posSrcEnd);
					String fileName = Utils.getFileNameFromPath(src);
					
					Log.d(TAG, imgTag);
					Log.d(TAG, src);
					
					String replacedTag = null;
					
					if (isDecome(src)) {
						replacedTag = getDecomeTag(fileName);
					} else {
						replacedTag = getImgTag(fileName, context);
					}
			
					if (replacedTag == null) {
						FLG_FIND_IMG_TAG = false;
					} else {
						body = body.substring(0, posImgTagStart) + replacedTag + body.substring(posImgTagEnd + 1);
					}
				} else {
					posSearchFrom = posImgTagStart + 1;
				}
				
			}
		}
		return body;
	}
	
	/**
	 * デコメか否かの判定
	 */
	private boolean isDecome(String src) {
		boolean decomeFlag = false;
		
		// Emoji images are those under "./<blogID>/EMOJI/", written with the platform separator.
		if (src.indexOf("." + File.separator + blogID + File.separator + "EMOJI" + File.separator) != -1) {
			decomeFlag = true;
		}
		
		return decomeFlag;
	}
	
	/**
	 * 非同期処理不要の為、こちらから使用
	 */
	private String getDecomeTag(String fileName) {
		// Local lookup only, with no request.
		return Utils.getOriginalTag(activity, blogID, fileName);
	}
	
	/**
	 * CommitImages
	 */
	private String getImgTag(String fileName, Context context) {
		
		TorreviaAPI.postForApiMemberBlogCommitImages(this, 
			userID, password, blogID, isFriendOnly, fileName, context);
		
		return this.ret;
	}

	
	/**
	 * 投稿処理
	 */
	private void postBody(String body, ProgressDialog progressdialog) {
		
		String file_edit_path = Utils.getFolderPath(blogID, "EDIT")
				+ File.separator + "Post.json";
		
		DraftBean draftBean = Utils.getDraftBeanFromPath(file_edit_path, blogID);
		
		String categoryID = String.valueOf(draftBean.getCategory_id());
		
		// The friend-only setting comes from the saved draft here, not from the isFriendOnly
		// field.
		String isFriendOnlySub = String.valueOf(draftBean.getIs_friend_only());
		String keyNo = String.valueOf(draftBean.getKey_no());
		String title = String.valueOf(draftBean.getTitle());
		
		// BackgroundPost gets this flag as "true" or "false".
		String fromSmartPhone = "false";
		if(draftBean.isFromSmartPhone()) {
			fromSmartPhone = "true";
		}
        
        BackgroundPost backgroundPost = new BackgroundPost(activity, 
        	userID, password, blogID, 
        	categoryID, isFriendOnlySub, keyNo, title, body, fromSmartPhone, progressDialog);
        
        backgroundPost.execute();
	}
	
}
