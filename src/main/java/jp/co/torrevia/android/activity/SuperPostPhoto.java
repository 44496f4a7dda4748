/*
 * Abstract base for a photo-post screen that, on each resume, opens either the picture source or a
 * confirmation dialog, validates a returned image, collects it and posts all collected images on a
 * background thread. State inherited from GenericPostPhoto links the steps: onResume reads
 * mReturnCameraOrGallary and mUriPicture, setPictData appends to mStrPictDataArray and
 * mBmpPreviewArray, and startThread runs run() on a new thread. Subclasses supply the dialogs and
 * the toast and dialog texts.
 */
package jp.co.torrevia.android.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

import jp.co.torrevia.android.libs.TorreviaApi;
import jp.co.torrevia.android.libs.FileUtils;
import jp.co.torrevia.android.libs.ImageUtils;
import jp.co.torrevia.android.libs.R;

/** 画像の情報整理用スーパークラス
 * 
 * **/
public abstract class SuperPostPhoto extends GenericPostPhoto implements Runnable {

	protected final String TAG = "SuperPostPhoto";

	/**
	 * 投稿する画像一覧
	 */
	protected ArrayList<Uri> mStrPictDataArray = new ArrayList<Uri>();

	protected abstract ArrayList<String> selectDlgMsg(int postAddrId, int returnCameraOrGallaryFlgCnt, String postSubject, Context context);

	protected abstract String selectToastMsg(int postAddrId, int postFlgCnt, String postSubject, Context context);

	/**
	 * ダイアログ（写真画像を選択）表示
	 */
	abstract protected void showPhotoDialog(Activity activity);
	abstract protected void showPhotoOrGallary(Activity activity);

	@Override
	protected void onResume() {
		super.onResume();

		// Back from the camera or gallery with no new picture and none collected earlier, the
		// picker is simply reopened.
		if(mReturnCameraOrGallary){
			//ギャラリーまたはカメラから戻って来た場合

			if(mUriPicture == null && mStrPictDataArray.isEmpty()){
				//戻り値を受け取らなかった場合
				//表示するUriがない場合

				showPhotoOrGallary(this);
			}else{
				//戻り値を受け取った場合

				//結果をダイアログで表示させるためのHandler
				final Handler handler = new Handler(){

					@Override
					public void handleMessage(Message msg) {
						if(msg.what == 0){
							//OKの場合
							showPhotoDialog(SuperPostPhoto.this);
						}else{
							//NGの場合
							showPhotoOrGallary(SuperPostPhoto.this);
						}
					}//end handleMessage
				};//end Handler

				//画像の取得処理をHandler経由で行う
				handler.post(new Runnable() {

					// Posted to a Handler created in onResume on the main thread, so setPictData
					// runs on the UI thread after onResume returns. Success sends 0 and shows the
					// confirm dialog; a failure toasts the message and sends -1, which reopens the
					// picker.
					public void run() {
						try{
							setPictData();
							handler.sendEmptyMessage(0);
						}catch(Exception e){
							Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_LONG).show();
							handler.sendEmptyMessage(-1);
						}
					}//end run
				});//end handler

				// Cleared at once, before the posted task runs, so a later resume without a new
				// return takes the else branch.
				mReturnCameraOrGallary = false;
			}
		}else{
			//ギャラリーまたはカメラから戻って来ていない場合、
			//既に選択済みであれば確認ダイアログを呼ぶ
			//選択済みでなければそのままギャラリーまたはカメラを表示させる
			if(mUriPicture == null){
				showPhotoOrGallary(this);
			}else{
				showPhotoDialog(this);
			}
		}
	}

	/**
	 * 画像を取得する
	 */
	protected void setPictData() throws Exception {

		if(mUriPicture == null){
			throw new Exception(getString(R.string.msg_destroy_image));
		}

		Bitmap bmpPreview = ImageUtils.uri2ResizeBitmap(mContext, mUriPicture);
		File file = new File(FileUtils.getPath(mContext, mUriPicture));

		if(!file.exists()){
			//ファイルが存在しない場合
			throw new Exception(getString(R.string.msg_destroy_image));
		}
		// A negative size is treated like a missing file.
		if(ImageUtils.getImageSize(mContext, mUriPicture) < 0){
			//ファイルが存在しない場合
			throw new Exception(getString(R.string.msg_destroy_image));
		}

		//GIF画像のサイズチェック
		if(ImageUtils.getMimeType(mContext, mUriPicture).equals("image/gif") &&
		   ImageUtils.getImageSize(mContext, mUriPicture) > POST_MAX_SIZE) {

			Log.i(TAG, "setPictData():selected image is too large.");

			// Only GIFs are capped at POST_MAX_SIZE; other image types pass whatever their size.
			throw new Exception(getString(R.string.msg_large_gif_image_size));
		}

		//取得したURIをArrayにセットする
		mStrPictDataArray.add(mUriPicture);

		// A null preview still leaves the Uri added, so the two lists can differ in length.
		if(bmpPreview != null){
			mBmpPreviewArray.add(bmpPreview);
		}

	}

	/**
	 *	Toastを表示させるメソッド
	 */
	protected void startThread(){
		//toastで投稿されたことを表示させる
		String toastText = SuperPostPhoto.this.selectToastMsg(mPostAddrId, 0, mStrPostSubject, SuperPostPhoto.this);
		// Flag 0 picks the "posting started" message shown before the upload begins.
		Toast.makeText(mContext, toastText, Toast.LENGTH_LONG).show();

		//ファイル受け渡し方式で画像投稿を行う場合
		Thread postThread = new Thread(this);
		postThread.start();
	}

	/**
	 * スレッドを利用し、写真付き投稿を処理する
	 */
	public void run() {
		String toastText;

		try{
			String result = TorreviaApi.postPhoto(
					mStrLogin_id, mStrLogin_pw, mContext, mAppConstant, mStrPostAddr,
					mStrPostSubject, mStrPostBody, URL_POST_PHOTO, mStrPictDataArray);
			// A non-empty result counts as success (flag 1) and an empty one as failure (flag 2).
			if (result.length() != 0) {
				toastText = SuperPostPhoto.this.selectToastMsg(mPostAddrId, 1, mStrPostSubject, mContext);
				this.postNotify('i', "SuperPostPhoto", "run(): Post Success!!", toastText);

			} else {
				Log.v("SuperPostPhoto", result);
				toastText = SuperPostPhoto.this.selectToastMsg(mPostAddrId, 2, mStrPostSubject, mContext);
				this.postNotify('i', "SuperPostPhoto", "run(): Post Failure!!", toastText);

			}
			// Completion sends mPostAddrId, while the exception path below sends 0.
			mHandler.sendEmptyMessage(mPostAddrId);
		} catch(Exception e) {

			e.printStackTrace();
			toastText = SuperPostPhoto.this.selectToastMsg(mPostAddrId, 2, mStrPostSubject, mContext);
			// The error notice adds the exception message on a new line after the failure text.
			this.postNotify('e', "SuperPostPhoto", "run():Post failure!?" + e.toString(), toastText + System.getProperty("line.separator") + e.getMessage());
			mHandler.sendEmptyMessage(0);
		}

	}//end run
}
