/*
 * Lets the user pick GIF or PNG images, checks and converts each into a string kept in the
 * inherited mStrPictDataArray with a matching preview bitmap in mBmpPreviewArray, and uploads the
 * whole set in one POST. onCreate reads the login and post data from the intent extras and opens
 * the picker, and onActivityResult hands the picked URI to getPictData through a main-thread
 * Handler. The result code then leads either to the thumbnail dialog of showPhotoDialog or to an
 * error dialog. Its post button runs run() on a worker thread through startThread and postPhoto,
 * and ImagePosthandler ends the activity with RESULT_OK or RESULT_CANCELED. The two lists are
 * cleared after every post attempt and on the back key.
 */
package jp.co.torrevia.android.appcroozblogeditor.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.smrtbeat.SmartBeat;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.torrevia.android.activity.AppConstant;
import jp.co.torrevia.android.activity.GenericPostPhoto;
import jp.co.torrevia.android.appcroozblogeditor.R;
import jp.co.torrevia.android.appcroozblogeditor.etc.BlogEditConstant;
import jp.co.torrevia.android.libs.AccessUtils;
import jp.co.torrevia.android.libs.CryptUtils;
import jp.co.torrevia.android.libs.ImageUtils;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ImageRegistration extends GenericPostPhoto implements Runnable {

	/**
	 * Static, so every onCreate overwrites it and all instances share the last value; run passes
	 * it to postPhoto as the target URL.
	 */
	private static String URL_POST_PHOTO = "";

	/**
	 * The id and password are encrypted in postPhoto before they are sent; the unique id goes to
	 * AccessUtils.doPost.
	 */
	private String				mStrLogin_id = "";
	private String				mStrLogin_pw = "";
	private String				mStrUnique_id = "";

	/**
	 * Compared against string resource ids in selectToastMsg to choose the message wording; it is
	 * 0 when the extra is absent.
	 */
	private int					mPostAddrId = 0;

	private String				mStrPostAddr = "";
	private String 				mStrPostSubject = "";
	private String 				mStrPostBody = "";
	/**
	 * Holds the "width" and "height" entries of the last image read by getPictData; normalSuccess
	 * unboxes both, so both keys must be present.
	 */
	private Map<String, Integer> ImageMap = new HashMap<String, Integer>();

	/**
	 * Not cancelable, so it stays on screen from startThread until ImagePosthandler dismisses it.
	 */
	private ProgressDialog 		proDialog = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		mContext = getApplicationContext();

		proDialog = new ProgressDialog(this);
		proDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		proDialog.setMessage(getString(R.string.msg_post_img));
		proDialog.setCancelable(false);

		// Requires the launching intent to carry extras; getString gives null for any key that is
		// absent.
		Bundle bundle = this.getIntent().getExtras();
		mStrLogin_id      = bundle.getString("login_id");
		mStrLogin_pw      = bundle.getString("login_pw");
		mStrUnique_id     = bundle.getString("unique_id");
		mPostAddrId       = bundle.getInt("post_addr_id");
		mStrPostAddr      = bundle.getString("post_addr");
		mStrPostSubject   = bundle.getString("post_subject");
		mStrPostBody      = bundle.getString("post_body");

		// The URL is the scheme resource, then the fixed host, then the photo-post path resource.
		StringBuilder strBuf = new StringBuilder(256);
		strBuf.append(mContext.getString(R.string.url_scheme));
		strBuf.append("blog.service.example");
		strBuf.append(mContext.getString(R.string.url_post_photo));
		URL_POST_PHOTO = strBuf.toString();

		if(bundle.containsKey("post_pic_uri")) {
			mUriPicture = (Uri)bundle.get("post_pic_uri");
		}

		// The picker opens only when no URI was passed and no image has been collected yet.
		if(mUriPicture == null && mStrPictDataArray.isEmpty()) {
			showPhotoOrGallary(this);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Set before the result code is checked, so it is true for cancelled results too.
		mReturnCameraOrGallary = true;

		if(resultCode == Activity.RESULT_OK) {
			// Only the pick request is handled; other successful results change nothing.
			if(requestCode == AppConstant.REQUEST_PICK_CONTACT) {
				mUriPicture = data.getData();

				final Activity registration = this;

				// Maps the result code of getPictData to the next dialog; any unknown code,
				// including the -1 sent on an exception, finishes the activity.
				final Handler handler = new Handler(){
	                @Override
					public void handleMessage(Message msg){
	                	switch(msg.what){
	                	case BlogEditConstant.IMAGE_SUCCESS:
	                		normalSuccess(registration);
	                		break;
	                	case BlogEditConstant.FOMAT_ERR:
	                		errMessageDialog(registration, R.string.msg_select_giforpng_image);
	                		break;
	                	case BlogEditConstant.GIFIMAGESIZE_OVER:
	                		errMessageDialog(registration, R.string.msg_large_gif_image_size);
	                		break;
	                	case BlogEditConstant.TOTALIMAGESIZE_OVER:
	                		errMessageDialog(registration, R.string.msg_size_over_images);
	                		break;
                		case BlogEditConstant.FILE_DESTRUCTION:
                			errMessageDialog(registration, R.string.msg_destroy_image);
                			break;
	                	default:
	                		finish();
	                		break;
	                	}
	                }
				};

	        	// post queues the Runnable on this same main-thread Handler, so getPictData runs
	        	// on the UI thread after onActivityResult returns.
	        	handler.post(new Runnable(){
					@Override
					public void run() {
						try {
							handler.sendEmptyMessage(getPictData());
						} catch (Exception e) {
							Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_LONG).show();
							handler.sendEmptyMessage(-1);
						}
					}
	        	});

			}
		}
		else if(resultCode == Activity.RESULT_CANCELED) {
			// Backing out of the picker ends the activity, even when it was opened through the add
			// button with images already collected.
			finish();
		}
	}


	/**
	 * The thresholds sort the image into one of three labels. For example, 20x20 matches the first
	 * branch, 120x15 the second (height up to 20, width over 20), and 16x40 the third.
	 */
	private void normalSuccess(Activity act) {
		showPhotoDialog(act);
		int w = ImageMap.get("width");
		int h = ImageMap.get("height");

		if(h <= 20  && w <= 20){
			notificationDialogCategory(this, "", String.format(getString(R.string.msg_gif_regist),
						getString(R.string.string_deco_emoji)));
		}
		else if(h <= 20 && w >= 20) {
			notificationDialogCategory(this, "", String.format(getString(R.string.msg_gif_regist),
						getString(R.string.string_mini_deco)));
		}
		else if(h >= 20 ){
			notificationDialogCategory(this, "", String.format(getString(R.string.msg_gif_regist),
					getString(R.string.string_decome)));
		}
	}


	/**
	 * Shows the thumbnails again when at least one image is already held, so the error dialog
	 * appears over them.
	 */
	private void errMessageDialog(Activity act, int ErrMessageId){

		if(mBmpPreviewArray.size() >= 1){
			showPhotoDialog(act);
		}
		formErrDialog(this, "", getString(ErrMessageId));
	}


	// Returns 0 on success, 1 for an unsupported type, 2 for a too large GIF,
	// 3 when the total size is exceeded and 4 for broken image data.
	private int getPictData() throws Exception {

		if (mUriPicture != null) {
			Bitmap bmpTmp = null;
			String mBmpData = "";
			int dataSize = 0;
			int tdataSize = 0;
			String mimeType = "";

			// The type comes from the first cursor row's mime_type column; with no cursor, no rows
			// or no such column mimeType stays empty and the image is refused with 1.
			Cursor cr = getContentResolver().query(mUriPicture, null,  null, null, null);
			if (cr != null && cr.getCount() != 0) {
				cr.moveToFirst();
				int column = cr.getColumnIndex(MediaStore.Images.Media.MIME_TYPE);
				if (cr.getCount() > 0 && column != -1) {
					mimeType = cr.getString(column);
				}
			}
			if (cr != null) {
				cr.close();
			}

			// Any type other than GIF or PNG is refused here, before any image data is read.
			if(!"image/gif".equals(mimeType) && !"image/png".equals(mimeType)) {
				return BlogEditConstant.FOMAT_ERR;
			}

 			// The GIF bytes are stored without change, so the size limit applies to the raw file.
 			if("image/gif".equals(mimeType)){
				byte[] bytImg = ImageUtils.uri2data(this.mContext, mUriPicture);
				mUriPicture = null;

				if(bytImg == null || bytImg.length == 0)
				{
					Log.i("GenericPostPhotogetPictData()", "selected image data is null.");
					return BlogEditConstant.FILE_DESTRUCTION;
				}
				Log.i("GenericPostPhotogetPictData()", "GIF image size:" + bytImg.length);

				// The dimensions are updated before the size check, so a rejected GIF still
				// replaces ImageMap.
				ImageMap = ImageUtils.getWidthHeight(bytImg);
				if(bytImg.length > POST_MAX_SIZE) {
					Log.i("GenericPostPhotogetPictData()", "selected image is too large.");

					return BlogEditConstant.GIFIMAGESIZE_OVER;
				}

				mBmpData = CryptUtils.asHex(bytImg);
			}
			else{
				// The PNG is resized to a bitmap. It is compressed to JPEG only to measure its
				// dimensions; the stored data comes from bitmap2HexData, not from those bytes.
				bmpTmp = ImageUtils.uri2ResizeBitmap(this.mContext, mUriPicture);

				final ByteArrayOutputStream os = new ByteArrayOutputStream();
				bmpTmp.compress(Bitmap.CompressFormat.JPEG, 100, os);
				byte bytImg[] = os.toByteArray();

				ImageMap = ImageUtils.getWidthHeight(bytImg);

				mBmpData = ImageUtils.bitmap2HexData(bmpTmp);
				mUriPicture = null;
			}

			if("".equals(mBmpData))
			{
				Log.e("GenericPostPhotogetPictData()", "BitmapData is null...");
				return BlogEditConstant.FILE_DESTRUCTION;
			}

			// Sizes are counted in characters of the stored strings, not in bytes of the image.
			dataSize = mBmpData.length();
			Log.i("GenericPostPhotogetPictData()", "datasize = " + Integer.toString(dataSize));


			for(String s : mStrPictDataArray) {
				int size = s.length();
				tdataSize += size;
			}

			// For example, with 2,500,000 characters already held and a new image of 600,000 the
			// total is 3,100,000. That is over 3,072,000, so nothing is added and
			// TOTALIMAGESIZE_OVER is returned.
			tdataSize += dataSize;

			Log.i("GenericPostPhotogetPictData()", "total data size = " + tdataSize);

			if (tdataSize > 3072000) {
				Log.i("GenericPostPhotogetPictData()", "Total image size is too large.");

				return BlogEditConstant.TOTALIMAGESIZE_OVER;
			}
			else {
				// Both lists gain one entry together, which keeps the data and preview lists
				// aligned index by index.
				mStrPictDataArray.add(mBmpData);
				// The GIF path has no bitmap, so the stored data is converted back to bytes and
				// decoded for the preview.
				if(bmpTmp == null){
					byte[] mBmpBytByte = CryptUtils.asByteArray(mBmpData);
					bmpTmp = BitmapFactory.decodeByteArray(mBmpBytByte, 0, mBmpBytByte.length);
					mBmpPreviewArray.add(bmpTmp);
				}
				else{
					mBmpPreviewArray.add(bmpTmp);
				}
			}

			if(mStrPictDataArray.isEmpty() || mBmpPreviewArray.isEmpty()){
				Log.e("GenericPostPhotogetPictData()", "BitmapData is null...");
				return BlogEditConstant.FILE_DESTRUCTION;
			}
		}
		// With no URI this returns success without adding anything.
		return BlogEditConstant.IMAGE_SUCCESS;
	}


	/**
	 * Closes any open dialog first; the picker is opened only while external storage is mounted,
	 * and otherwise an error dialog is shown.
	 */
	protected void showPhotoOrGallary(Activity act) {
		if(mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
		}

		if(!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			super.showDialog(this, getString(R.string.title_error), getString(R.string.msg_not_insert_sd));
		}
		else{
			callImageViewer();
		}
	}

	/**
	 * Rebuilds the dialog from the current preview list each time, dismissing the old one stored
	 * in mDialog.
	 */
	protected void showPhotoDialog (final Activity act) {
		if(mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
		}

		LayoutInflater factory = LayoutInflater.from(mContext);

		final View layout = factory.inflate(R.layout.imagesum,
							(ViewGroup)findViewById(R.id.ScrollView_Sum));

		ArrayList<ImageView> sumImgViewArray = new ArrayList<ImageView>();
		LinearLayout layoutSum = (LinearLayout)layout.findViewById(R.id.LinearLayout_Sum);
		layoutSum.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);

		LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		linearLayoutParams.topMargin = 5;

		for(int i = 0; i < mBmpPreviewArray.size(); i++){
			// Relies on the thumbnail view ids being consecutive from ImageView_Sum01, one view per
			// preview; the add limit below keeps the count at five or fewer.
			ImageView imgsumImageView = (ImageView)layout.findViewById(R.id.ImageView_Sum01 + i);
			imgsumImageView.setImageBitmap(mBmpPreviewArray.get(i));
			imgsumImageView.setLayoutParams(linearLayoutParams);
			sumImgViewArray.add(imgsumImageView);
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(act);

		builder.setView(layout);

		// Posting uploads every collected image at once through startThread.
		builder.setPositiveButton(getString(R.string.btn_post), new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface arg0, int arg1) {
				startThread();
			}
		});

		// The add button appears only while fewer than five images are held, which caps the set at
		// five.
		if(mStrPictDataArray.size() < 5) {
			builder.setNeutralButton(getString(R.string.btn_add), new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface arg0, int arg1) {
					showPhotoOrGallary(act);
					act.setResult(RESULT_OK);
				}
			});
		}

		builder.setNegativeButton(getString(R.string.btn_Cancel),	new OnClickCancel(act, 1));

		// The back key discards the collected images and closes the activity, as OnKeyBack below
		// describes.
		builder.setOnKeyListener(new OnKeyBack(act));
		builder.setCancelable(true);

		mDialog = builder.create();
		mDialog.show();
	}

	/**
	 * The OK button has an empty listener, so pressing it only closes this notice and leaves the
	 * thumbnail dialog below it.
	 */
	private void notificationDialogCategory(Activity activity, String title, String text) {
		AlertDialog.Builder ad = new AlertDialog.Builder(activity);
		ad.setTitle(title);
		ad.setMessage(text);
		ad.setPositiveButton(getString(R.string.btn_OK),
				new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		}
		).show();
	}

	/**
	 * Handles the back key on the thumbnail dialog: it clears the collected images, sets
	 * RESULT_CANCELED on this activity and on mAct, and finishes. It returns true to consume that
	 * key and false for any other key so the dialog treats those as usual.
	 */
	class OnKeyBack implements DialogInterface.OnKeyListener{
		Activity mAct;

		public OnKeyBack(Activity act){
			mAct = act;
		}

		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			boolean ret = false;
			Intent intent = new Intent();

			if(keyCode == KeyEvent.KEYCODE_BACK){
				Log.i("GenericPostPhotoonKey", "KEYCODE_BACK Pushed!");
				mUriPicture = null;
				if(mStrPictDataArray.size() > 0){
					mStrPictDataArray.clear();
					mBmpPreviewArray.clear();
				}
				ImageRegistration.this.setResult(RESULT_CANCELED, intent);
				ImageRegistration.this.finish();
				mAct.setResult(RESULT_CANCELED);
				ret = true;
			}

			return ret;
		}
	}

	/**
	 * OK calls callImageViewer directly, so unlike showPhotoOrGallary it does not check that
	 * storage is mounted. Cancel finishes only when no preview is held; otherwise the thumbnail
	 * dialog from errMessageDialog stays open.
	 */
	private void formErrDialog(Activity activity, String title, String text) {
		AlertDialog.Builder ad = new AlertDialog.Builder(activity);
		ad.setTitle(title);
		ad.setMessage(text);
		ad.setPositiveButton(getString(R.string.btn_OK),
				new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int whichButton) {
				callImageViewer();
			}
		});

		ad.setNegativeButton(getString(R.string.btn_Cancel),
				new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which){
				if(mBmpPreviewArray.size() < 1){
					ImageRegistration.this.finish();
				}
			}
		}).show();
	}

	/**
	 * Shows the progress spinner on the UI thread, then runs run() on a new thread so the network
	 * call stays off the main thread.
	 */
	protected void startThread(){
		proDialog.show();

		Thread thread = new Thread(this);

		thread.start();
	}

	/**
	 * Runs on the worker thread and reports 0 for success or 1 for failure to ImagePosthandler. A
	 * response body of non-zero length counts as success, so an unknown length of -1 also counts
	 * as success. A zero length, or any exception, counts as failure.
	 */
	@Override
	public void run() {
		int sendToast = -1;
		try {
			HttpResponse mHttpResponse = postPhoto(mStrLogin_id, mStrLogin_pw, mContext, new BlogEditConstant(),
													mStrPostAddr, mStrPostSubject, mStrPostBody,
													mStrUnique_id, URL_POST_PHOTO);
			if ( mHttpResponse.getEntity().getContentLength() != 0 ){
				sendToast = 0;
			} else {
				String strMsg = selectToastMsg(mPostAddrId, TSTID_POST_FAILURE, mStrPostSubject, this);
				super.postNotify('i', "GenericPostPhotorun()", "Post Failure!!", strMsg);
				sendToast = 1;
			}
		} catch (Exception e) {
			String strMsg = selectToastMsg(mPostAddrId, TSTID_POST_FAILURE, mStrPostSubject, this);
			super.postNotify('e', "GenericPostPhotorun()", "Post failure!?" + e.toString(),
					strMsg + System.getProperty("line.separator") + e.getMessage());
			sendToast = 1;
		}
		finally {
			// The cleanup runs whatever the outcome, so a failed post also discards the collected
			// images.
			this.mUriPicture = null;

			if(mStrPictDataArray.size() > 0){
				mStrPictDataArray.clear();
				mBmpPreviewArray.clear();
			}

			ImagePosthandler.sendEmptyMessage(sendToast);
		}
	}


	/**
	 * Built while the activity is constructed on the main thread, so its messages are handled
	 * there. The worker thread uses it to dismiss the spinner and to finish with the result code.
	 */
	private Handler ImagePosthandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			proDialog.dismiss();

			switch (msg.what) {
			case 0:
				ImageRegistration.this.setResult(RESULT_OK);
				ImageRegistration.this.finish();
				break;
			case 1:
				ImageRegistration.this.setResult(RESULT_CANCELED);
				ImageRegistration.this.finish();
				break;
			default:
				break;
			}

		}

	};

	/**
	 * Chooses the message template from procId, compared against string resource ids, and from
	 * status, where 0, 1 and 2 mean in progress, complete and failed. The template's placeholder
	 * is filled with a label. status must be 0, 1 or 2, since id stays -1 otherwise.
	 */
	protected String selectToastMsg(int procId, int status, String tFlag, Context context){
		int id = -1;
		StringBuilder strBuf = new StringBuilder(128);

		switch(procId){
		case R.string.addr_article_icon:

			if ( status == 0 ) {
				id = R.string.msg_setting;
			} else if ( status == 1 ){
				id = R.string.msg_complete_set;
			} else if ( status == 2 ) {
				id = R.string.msg_failure_set;
			}

			// The markers are tested in order, so a subject with both "[1]" and "[0]" gets the
			// lbl_normal prefix; a subject with no marker gets no prefix.
			if(tFlag.contains("[0]")){
				strBuf.append(context.getString(R.string.lbl_normal));
			} else if(tFlag.contains("[1]")){
				strBuf.append(context.getString(R.string.lbl_withImage));
			} else if(tFlag.contains("[2]")){
				strBuf.append(context.getString(R.string.lbl_withPass));
			} else if(tFlag.contains("[3]")){
				strBuf.append(context.getString(R.string.lbl_friend_ja));
			}
			strBuf.append(String.format(context.getString(id),
										context.getString(R.string.lbl_iconofNews)));
			break;

		case R.string.addr_article_category:
			if ( status == 0 ) {
				id = R.string.msg_setting;
			} else if ( status == 1 ){
				id = R.string.msg_complete_set;
			} else if ( status == 2 ) {
				id = R.string.msg_failure_set;
			}

			strBuf.append(String.format(context.getString(id),
										context.getString(R.string.lbl_categoryIcon)));
			break;

		case R.string.addr_prof_send:
			if ( status == 0 ) {
				id = R.string.msg_setting;
			} else if ( status == 1 ){
				id = R.string.msg_complete_set;
			} else if ( status == 2 ) {
				id = R.string.msg_failure_set;
			}

			// With neither "[TOP]" nor "[BG]" in the subject nothing is appended, and the result
			// is an empty string.
			if(tFlag.contains("[TOP]")) {
				strBuf.append(String.format(context.getString(id),
											context.getString(R.string.lbl_topImage)));
			} else if(tFlag.contains("[BG]")) {
				strBuf.append(String.format(context.getString(id),
											context.getString(R.string.lbl_bgImage)));
			}
			break;

		case R.string.addr_add_img:
			if ( status == 0 ) {
				id = R.string.msg_addposting;
			} else if ( status == 1 ){
				id = R.string.msg_complete_addpost;
			} else if ( status == 2 ) {
				id = R.string.msg_failure_addpost;
			}
			// String.format ignores the extra empty argument when the template has only one
			// placeholder.
			strBuf.append(String.format(context.getString(id),
										context.getString(R.string.lbl_news),""));
			break;

		case R.string.addr_album_upload:
			if ( status == 0 ) {
				id = R.string.msg_opt_registing;
			} else if ( status == 1 ){
				id = R.string.msg_opt_complete_regist;
			} else if ( status == 2 ) {
				id = R.string.msg_opt_failure_regist;
			}

			strBuf.append(String.format(context.getString(id),
										context.getString(R.string.lbl_album),""));
			break;

		case R.string.addr_acs_cnt_reg:
			if ( status == 0 ) {
				id = R.string.msg_setting;
			} else if ( status == 1 ){
				id = R.string.msg_complete_set;
			} else if ( status == 2 ) {
				id = R.string.msg_failure_set;
			}
			strBuf.append(String.format(context.getString(id),
										context.getString(R.string.lbl_countImage)));
			break;

		case R.string.addr_top_background:
			if ( status == 0 ) {
				id = R.string.msg_setting;
			} else if ( status == 1 ){
				id = R.string.msg_complete_set;
			} else if ( status == 2 ) {
				id = R.string.msg_failure_set;
			}

			strBuf.append(String.format(context.getString(id),
										context.getString(R.string.lbl_bgImage)));
			break;

		case R.string.addr_top_img:
			if ( status == 0 ) {
				id = R.string.msg_setting;
			} else if ( status == 1 ){
				id = R.string.msg_complete_set;
			} else if ( status == 2 ) {
				id = R.string.msg_failure_set;
			}

			strBuf.append(String.format(context.getString(id),
										context.getString(R.string.lbl_topImage1)));
			break;

		case R.string.addr_top_2nd_img:
			if ( status == 0 ) {
				id = R.string.msg_setting;
			} else if ( status == 1 ){
				id = R.string.msg_complete_set;
			} else if ( status == 2 ) {
				id = R.string.msg_failure_set;
			}

			strBuf.append(String.format(context.getString(id),
										context.getString(R.string.lbl_topImage2)));
			break;

		// Also used when the post_addr_id extra was absent, since 0 matches none of the
		// resource-id cases.
		default:
			if ( status == 0 ) {
				id = R.string.msg_posting;
			} else if ( status == 1 ){
				id = R.string.msg_complete_post;
			} else if ( status == 2 ) {
				id = R.string.msg_failure_post;
			}
			strBuf.append(String.format(context.getString(id),
										context.getString(R.string.lbl_image)));
			break;
		}

		return strBuf.toString();
	}

	/**
	 * Builds the form fields and posts them through AccessUtils.doPost. The id and password are
	 * encrypted with the key string from appconst.getSeqletKey2(), and the address, subject and
	 * body are sent as given. Any failure is logged and rethrown to run, which reports it.
	 */
	protected HttpResponse postPhoto(
			String login_id,
			String login_pw,
			Context context,
			AppConstant appconst,
			String postaddr,
			String subject,
			String body,
			String unique_id,
			String strUrlPostPhoto) throws Exception {

		List<NameValuePair> params = new ArrayList<NameValuePair>();

		try {
			params.add(new BasicNameValuePair("_encr_login_id",
											  CryptUtils.encrypt(login_id,
													             context.getString(appconst.getSeqletKey2()))));
			params.add(new BasicNameValuePair("_encr_login_pw",
											  CryptUtils.encrypt(login_pw,
													             context.getString(appconst.getSeqletKey2()))));
			params.add(new BasicNameValuePair("postaddr", postaddr));
			params.add(new BasicNameValuePair("subject", subject));
			params.add(new BasicNameValuePair("body", body));
			Log.i("GenericPostPhotopostPhoto", "subject = " + subject);
			Log.i("GenericPostPhotopostPhoto", "body = " + body);

			// imgnum gives the count, and the images follow as img_1 to img_n in list order. For
			// example, three images give imgnum "3" with img_1, img_2 and img_3.
			int size = mStrPictDataArray.size();
			params.add(new BasicNameValuePair("imgnum",
											  Integer.toString(size)));

			int dsi = 1;
			for(String s : mStrPictDataArray) {
				params.add(new BasicNameValuePair("img_" + Integer.toString(dsi), s));
				dsi++;
			}

			return AccessUtils.doPost(strUrlPostPhoto,
										params,
										this.mContext,
										appconst,
										unique_id);

		} catch(FileNotFoundException fe) {
			Log.e("GenericPostPhotopostPhoto", fe.toString());
			fe.printStackTrace();
			throw fe;

		} catch(Exception e) {
			Log.e("GenericPostPhotopostPhoto", e.toString());
			e.printStackTrace();
			throw e;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Tells the SmartBeat library of each resume, paired with the notifyOnPause call in
		// onPause.
		SmartBeat.notifyOnResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		SmartBeat.notifyOnPause(this);
	}
}
