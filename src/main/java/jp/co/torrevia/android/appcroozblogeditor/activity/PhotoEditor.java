/*
 * Lets the user pick one photo from the camera or gallery, preview it, rotate it in 90-degree
 * steps, zoom it between 30 and 100 percent, pan it by touch, and return the edited JPEG's path to
 * the caller. onResume either opens the pick dialog or, once a URI is pending, loads it through
 * getPictData on the main thread and then builds the editor screen in showPhotoDialog. The
 * inherited picture URI, data list and preview list, together with mRotate and mProgress, form the
 * state the listeners share. Every rotate, zoom and save rebuilds from the untouched preview
 * bitmap in slot 0. The decision button writes the result with saveBitmapFile and, when asked,
 * also keeps a copy in the editor folder and registers it with MediaStore.
 */
package jp.co.torrevia.android.appcroozblogeditor.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.smrtbeat.SmartBeat;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import jp.co.torrevia.android.activity.GenericPostPhoto;
import jp.co.torrevia.android.appcroozblogeditor.R;
import jp.co.torrevia.android.appcroozblogeditor.Utils.Utils;
import jp.co.torrevia.android.libs.CryptUtils;
import jp.co.torrevia.android.libs.ImageUtils;

public class PhotoEditor extends GenericPostPhoto {
	/**
	 * Folder for copies kept by the insert-and-save choice; it is static and reassigned on every
	 * onCreate from the current blog ID.
	 */
	public static String EDIT_IMAGE_FOLDER_PATH;

	private final int POST_MAX_SIZE = 1024 * 1000;							// 投稿写真の最大サイズ
    /**
     * Target rotation in degrees per preview slot; the editor screen binds its rotate buttons to
     * slot 0, and the rotate helpers store the new angle here before drawing.
     */
    private int[]		mRotate						= new int[5];			// プレビュー表示画像の回転角度(0／90／180／270)
    /**
     * Zoom in percent, 30 to 100 as set by the seek bar; exactly 100 means no scaling, which
     * resizeBitmapFile and the decision button test for.
     */
    private float       mProgress                   = 100.0f;               // リサイズ値を設定

    /**
     * Kept after getPictData clears mUriPicture, so saveBitmapFile can still look up the original
     * file path; cleared once a result is returned.
     */
    private Uri    		mSourceUriPicture  			= null;					// Edit対象Imageへの参照
	/**
	 * Buffer length for the BufferedOutputStream used when writing image files.
	 */
	private	int			BUFFER_SIZE					= 1024;					// 一時保存する(byte)
	/**
	 * With CENTER the image is drawn at its own size around the view's middle, so any overflow is
	 * split evenly on both sides, which calcOverValue relies on.
	 */
	private ImageView.ScaleType mImageScaleType = ImageView.ScaleType.CENTER;
	private String blogID;

	private SeekBar seekImageSize;
	private TextView mTv;
	private ImageView mImageView;

	/**
	 * Last touch position; ACTION_DOWN and each ACTION_MOVE update it so scrolling uses the delta
	 * since the previous event.
	 */
	private float  mTouchBeginX;
	private float  mTouchBeginY;
    /**
     * Largest scroll offset allowed each way from the centre, recomputed by updateOverSize after
     * every zoom or rotation; 0 turns panning off on that axis.
     */
    private int mOverX;
    private int mOverY;

    private ImageButton backBtn = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		blogID = Utils.loadBlogID();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mContext = getApplicationContext();
		// Copies the static handler of CustomWebView once, at creation, so a handler assigned
		// there later is not seen by this activity.
		mHandler = CustomWebView.mHandler; // CustomWebViewにメッセージを送るためのHandler

		// 画像編集用フォルダ名を取得する
		EDIT_IMAGE_FOLDER_PATH = Utils.getFolderPath(blogID, "BLOG") + File.separator + "BlogEditor";
	}

	@Override
	protected void onResume() {
		super.onResume();
	    SmartBeat.notifyOnResume(this);
		// 表示設定イベント発行分岐
		if(null == mUriPicture && mStrPictDataArray.isEmpty()){
			// 画像選択ダイアログの表示
			showPhotoOrGallary(this);

		} else {
			// 取得データ表示インテントを発生
			final PhotoEditor editor = this;
			// Created on the main thread, so both the posted load and the follow-up message run
			// there, after onResume returns. what 0 means the picture is ready and opens the
			// editor; -1 means loading failed and the pick dialog is shown again.
			final Handler handler = new Handler(){
				public void handleMessage(Message msg) {
					if (msg.what == 0) {
						//bitmap表示ダイアログ
						showPhotoDialog(editor);
					}
					else {
						//画像選択ダイアログの表示
						showPhotoOrGallary(editor);
					}
				}
			};

			// If no URI is pending, getPictData returns at once and the existing preview is shown
			// again. On failure the exception text, such as the GIF refusal, is toasted before
			// re-picking.
			handler.post(new Runnable() {
				public void run() {
					try {
						// カメラ／ギャラリから取得したUri情報から、画像データを表示用bitmapと16進Stringに変換し配列に格納する
						getPictData();
						handler.sendEmptyMessage(0);
					} catch (Exception e) {
						Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_LONG).show();
						handler.sendEmptyMessage(-1);
					}
				}
			});
		}
	}

	/**
	 * カメラ／ギャラリから取得したUri情報から、画像データを表示用bitmapと16進Stringに変換し配列に格納する
	 * @throws Exception
	 */
	private void getPictData() throws Exception{

		// 写真情報が空の場合、処理を終了する
		if (null == mUriPicture) return;

		// 選択された画像データ情報を取得する
        Bitmap			bitmap	= null;
   		String strPictData	= "";		// 投稿写真データ
        String mimeType 	= "";

		// Finds the MIME type by scanning the column names for mime_type; with no row, no cursor
		// or no such column, mimeType stays empty and the picture is treated as editable.
		Cursor c = getContentResolver().query(mUriPicture, null, null, null, null);
        if(null != c && 0 != c.getCount()){
        	c.moveToFirst();
        	if(0 < c.getCount()){
        		String[] 	names 		= c.getColumnNames();

        		for(int i=0; i<names.length; i++){
        			if(names[i].equals("mime_type")){
        				mimeType = c.getString(i);
        				break;
        			}
        		}
        	}
        	c.close();
        } else if(null != c){
        	c.close();
        }
        // gifか否かをチェック
        if("image/gif".equals(mimeType)) {
            // gifは編集できないため選択をやり直してもらう
            mUriPicture = null;
            // The URI is cleared before throwing, so the next onResume does not retry the same
            // GIF.
            throw new Exception(mContext.getString(R.string.msg_cant_edit_gif));
        } else {
            // Uriを保存しておく
            mSourceUriPicture = mUriPicture;
        }

        // The URI is cleared right after loading, so later resumes reuse the stored data instead
        // of reloading.
        bitmap = ImageUtils.uri2ResizeBitmap(mContext, mUriPicture);
       	strPictData = ImageUtils.bitmap2HexData(bitmap);
		mUriPicture = null;

		// 画像データの空チェックを実行する
		if("".equals(strPictData)) {
			Log.e("GenericPostPhotogetPictData()", "BitmapData is null...");
			throw new Exception(getString(R.string.msg_destroy_image));
		}

		// The size limit below is checked against this string length, not against the byte size of
		// the source file.
		int newSize = strPictData.length();
		Log.i("GenericPostPhotogetPictData()", "datasize = "+Integer.toString(newSize));

		// 選択された画像データのサイズチェックを実行する (上限値はキャリア毎に異なる可能性あり
		// The editor keeps one picture: the old one's data is dropped here, while its preview and
		// rotation stay until the new picture is accepted, so a refused pick leaves it editable.
		mStrPictDataArray.clear();
		// The list was just cleared, so total ends up equal to newSize; e.g. a 2,000,000-character
		// picture passes, while a 3,100,000-character one exceeds 3,072,000 and is refused.
		int total = 0;
		for (String pictData : mStrPictDataArray) {
        	total += pictData.length();
        }
		total += newSize;
		Log.i("GenericPostPhotogetPictData()", "total data size = " + total);
        if(total > 3072000) {
        	Log.i("GenericPostPhotogetPictData()", "Total image size is too large.");
    		throw new Exception(getString(R.string.msg_size_over_images));
        }

        // 投稿写真配列、プレビュー画像配列を初期化
        mBmpPreviewArray.clear();
        // The new picture starts unrotated in every slot.
        for (int i=0; i<5; i++) {
        	mRotate[i] = 0;
        }
        mStrPictDataArray.add(strPictData);

        // Without a bitmap from ImageUtils, the preview is rebuilt by turning the data string back
        // into bytes with CryptUtils.asByteArray and decoding them.
        if (bitmap == null) {
            byte[] data = CryptUtils.asByteArray(strPictData);
            mBmpPreviewArray.add(BitmapFactory.decodeByteArray(data, 0, data.length));
        } else {
        	mBmpPreviewArray.add(bitmap);
        }

        // 投稿写真のサイズを確認し更新した配列が空の場合
        if(mStrPictDataArray.isEmpty() || mBmpPreviewArray.isEmpty()){
        	Log.e("GenericPostPhotogetPictData()", "BitmapData is null...");
    		throw new Exception(getString(R.string.msg_destroy_image));
        }
	}

	/**
	 * 画像挿入方法の選択ダイアログを表示する
	 * @param act
	 */
	protected void showPhotoOrGallary(final Activity act){

		// Only one dialog is tracked in mDialog, so any open one is closed before a new one
		// replaces it.
		if(mDialog != null){
			mDialog.dismiss();
			mDialog = null;
		}

		// SDカードが挿入されているかをチェック
		String externalStorageState = Environment.getExternalStorageState();
		// Without mounted external storage no picker is offered; the inherited error dialog is
		// shown instead.
		if(!Environment.MEDIA_MOUNTED.equals(externalStorageState)) {
			// SDカードが挿入されていない場合は、ダイアログを表示し処理を終了する
			super.showDialog(this, getString(R.string.title_error), getString(R.string.msg_not_insert_sd));

		} else {
			AlertDialog.Builder	builder	= new AlertDialog.Builder(act);
			builder.setTitle(String.format(mContext.getString(R.string.msg_select_with), mContext.getString(R.string.lbl_image)));
			// Both picker buttons hand off to inherited methods and set act's result to OK; the
			// next onResume loads whatever URI is then pending.
			builder.setPositiveButton(getString(R.string.lbl_camera), new DialogInterface.OnClickListener() {
	    			public void onClick(DialogInterface dialog, int which) {
	    				callCamera();
	    				act.setResult(Activity.RESULT_OK);
	    			}
				});

			builder.setNeutralButton(getString(R.string.lbl_gallery), new DialogInterface.OnClickListener() {
	    			public void onClick(DialogInterface dialog, int which) {
	    				callGallary();
	    				act.setResult(Activity.RESULT_OK);
	    			}
				});

			// With a picture already loaded, Cancel only closes the dialog and leaves the editor
			// as it was; with none, OnClickCancel ends the activity because there is nothing to
			// edit.
			if(null != mStrPictDataArray && 0 < mStrPictDataArray.size()){
				builder.setNegativeButton(getString(R.string.btn_Cancel),new DialogInterface.OnClickListener() {
					 			public void onClick(DialogInterface dialog, int which) {
									// Nothing to do here!

				    			}
							});
			}else{
				builder.setNegativeButton(getString(R.string.btn_Cancel),new OnClickCancel(act));
			}

			// Back on this dialog ends the activity through OnKeyBack, even when a picture is
			// loaded.
			builder.setOnKeyListener(new OnKeyBack(act));
			builder.setCancelable(true);

			mDialog = builder.create();
			mDialog.show();
		}
	}

	/**
	 * 画像のプレビューを表示する
	 * @param act
	 */
	protected void showPhotoDialog(final Activity act){

		if(mDialog != null){
			mDialog.dismiss();
			mDialog = null;
		}

		// 編集画面表示
		setContentView(R.layout.post_image);

		// The screen is rebuilt from its layout on every call, so all views and listeners below
		// are looked up and attached again.
		backBtn = (ImageButton) findViewById(R.id.btnBack);
		backBtn.setOnClickListener(btnBackListener);

		ArrayList<ImageView> sumImgViewArray	= new ArrayList<ImageView>();

		LinearLayout layoutSum = (LinearLayout)findViewById(R.id.LinearLayout_Sum);
		layoutSum.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);

		LinearLayout.LayoutParams  params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.topMargin = 5;
		ImageButton decisionBtn  = (ImageButton)findViewById(R.id.btn_decision);
		ImageButton rightRotateBtn = (ImageButton)findViewById(R.id.btn_right_rotate);
		ImageButton leftRotateBtn = (ImageButton)findViewById(R.id.btn_left_rotate);
		ImageButton reSelectBtn  = (ImageButton)findViewById(R.id.btn_reselect);
		ImageButton closeBtn     = (ImageButton)findViewById(R.id.btn_close);
		ImageView sum;

		sum = (ImageView)findViewById(R.id.ImageView_Sum01);
		// Buttons are wired only when a preview exists; both rotate listeners act on slot 0 and on
		// this image view.
		if(0 != mBmpPreviewArray.size()){
			sum.setImageBitmap(mBmpPreviewArray.get(0));
			sum.setLayoutParams(params);
			sum.setScaleType(mImageScaleType);
			sumImgViewArray.add(sum);

			// 対象SumImage画像の回転設定
			rightRotateBtn.setOnClickListener(new OnClickRightRotate(0, sumImgViewArray.get(0)));
			leftRotateBtn.setOnClickListener(new OnClickLeftRotate(0, sumImgViewArray.get(0)));

			// 画像の編集を終了する
			decisionBtn.setOnClickListener(new OnClickDecisionBtn());

			// 画像の挿入ダイアログに戻る
			reSelectBtn.setOnClickListener(new OnClickReSelect());

			// 編集終了の確認ダイアログを表示する
			closeBtn.setOnClickListener(btnBackListener);
		}


		//Image Sizeの変更処理
		mImageView = (ImageView)findViewById(R.id.ImageView_Sum01);
		// Sets the pan limits for the freshly shown preview; it reads the view's drawable, so it
		// must run after setImageBitmap.
		updateOverSize();

		// SeekBarのインスタンス取得
		seekImageSize = (SeekBar)findViewById(R.id.seekImageSize);
		mTv = (TextView)findViewById(R.id.TextValueView);

		// Max 70 plus the offset of 30 added in the listener gives a zoom range of 30 to 100
		// percent, starting at 100.
		seekImageSize.setMax(70);
		seekImageSize.setProgress(70);
		mProgress = 100;
		// The preview is shown unrotated, also when the editor is rebuilt on resume.
		mRotate[0] = 0;
		mTv.setText(String.format(mContext.getString(R.string.lbl_now_zoom), "100"));

		seekImageSize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			// トラック位置が変化しれいるとき呼ばれる。
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser)
			{
				// 変化中はTexViewで表示する
				mTv.setText(String.format(mContext.getString(R.string.lbl_now_zoom), String.format(String.valueOf(progress+30))));
			}

			// トラック位置のトラッキング処理を開始したときに呼ばれる。
			public void onStartTrackingTouch(SeekBar seekBar)
			{
				// 今回は処理なし
			}

			// トラッキングが終わったときに呼ばれる
			public void onStopTrackingTouch(SeekBar seekBar)
			{
				// The bitmap is rebuilt only when the thumb is released, each time from the
				// unmodified preview with the new scale and the current rotation, so repeated
				// zooms do not compound. E.g. progress 40 gives mProgress 70 and a 0.7 scale on
				// both axes.
				Matrix matrix = new Matrix();
				Bitmap bmpRsz;
				Bitmap  bitmap;

				mProgress = seekBar.getProgress();
				mProgress = mProgress + 30;

		        float	rsz_ratio_w	= mProgress /100.0f;
		        float	rsz_ratio_h	= mProgress /100.0f;

		        //progressチェック
				matrix.postScale(rsz_ratio_w, rsz_ratio_h);
		        // Rotation is applied after scaling, using the angle the rotate buttons last
		        // stored.
		        switch(mRotate[0]){
		        case 0:
		        	matrix.postRotate(0);
		            break;
		        case 90:
		        	matrix.postRotate(90);
		        	break;
		        case 180:
		        	matrix.postRotate(180);
		        	break;
		        case 270:
		        	matrix.postRotate(270);
		        	break;
		        }

		     	// 画像表示にbitmapを渡す
		     	ImageView iv =  (ImageView)findViewById(R.id.ImageView_Sum01);
		     	bitmap  = mBmpPreviewArray.get(0);
		     	bmpRsz = Bitmap.createBitmap(bitmap, 0, 0,
		     								 bitmap.getWidth(),
		     								 bitmap.getHeight(),
		     								 matrix, true);
                iv.setImageBitmap(bmpRsz);
                iv.refreshDrawableState();
			    // The pan limits change with the new size, so they are recomputed and the view is
			    // recentred so the old scroll cannot exceed them.
			    updateOverSize();
			    mImageView.scrollTo(0, 0);
			}
		});
		// Returning true consumes the touch, which keeps MOVE and UP events coming after DOWN.
		mImageView.setOnTouchListener(new View.OnTouchListener() {
		    @Override
		    public boolean onTouch(View v, MotionEvent event) {
		        switch (event.getAction()) {
		        case MotionEvent.ACTION_DOWN:
		            mTouchBeginX = event.getX();
		            mTouchBeginY = event.getY();
		            break;
		        case MotionEvent.ACTION_UP:
		            // UP applies the last bit of travel since the previous MOVE.
		            scrollImage(event.getX(), event.getY());
		            break;
		        case MotionEvent.ACTION_MOVE:
		            float x = event.getX();
		            float y = event.getY();
		            // Each MOVE scrolls by the finger's travel since the previous event, then
		            // advances the anchor.
		            scrollImage(x, y);
		            mTouchBeginX = x;
		            mTouchBeginY = y;
		            break;
		        }
		        return true;
		    }
		});
	}

    /**
     * Half the amount by which the image exceeds the display, since the centred image overflows
     * equally on both sides; e.g. display 1080 and image 1600 give 260, while an image that fits
     * gives 0.
     */
    private static int calcOverValue(int display, int image) {
        return (display < image) ? (image - display) / 2 : 0;
    }


    /**
     * The delta is anchor minus current finger position, so dragging left yields a positive scroll
     * and the content follows the finger. Axes with no overflow are not scrolled.
     */
    private void scrollImage(float x, float y) {
        int moveX;

        if (mOverX == 0) {
            moveX = 0;
        }
        else {
            int beginX = (int)(mTouchBeginX - x);
            int currentX = mImageView.getScrollX();
            moveX = calcScrollValue(beginX, currentX, mOverX);
        }

        int moveY;
        if (mOverY == 0) {
            moveY = 0;
        }
        else {
            int beginY = (int)(mTouchBeginY - y);
            int currentY = mImageView.getScrollY();
            moveY = calcScrollValue(beginY, currentY, mOverY);
        }
        mImageView.scrollBy(moveX, moveY);
    }

    /**
     * Trims a scroll step so the resulting position stays between minus over and over. E.g. pos
     * 200, move 100, over 260: newPos 300 exceeds 260, so move becomes 60; pos -200 with move -100
     * gives -60.
     */
    private static int calcScrollValue(int move, int pos, int over) {
        int newPos = pos + move;
        if (newPos < -over) {
            move = -(over + pos);
        }
        else if (over < newPos) {
            move = over - pos;
        }
        return move;
    }

    private void updateOverSize() {
        // The whole display size, not the view's size, is taken as the visible area.
        Display disp = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        Drawable image = mImageView.getDrawable();

        mOverX = calcOverValue(disp.getWidth(), image.getIntrinsicWidth());
        // The vertical limit gets an extra allowance above 130 percent zoom, growing by 20 pixels
        // for each further 10 percent; e.g. mProgress 155 adds 90.
        mOverY = calcOverValue(disp.getHeight(), image.getIntrinsicHeight());

        // エリアオーバーしている部分のみ許容。
        if (mProgress > 180) {
        	mOverY += 150;
        } else if (mProgress > 170) {
        	mOverY += 130;
        } else if (mProgress > 160) {
        	mOverY += 110;
        } else if (mProgress > 150) {
        	mOverY += 90;
        } else if (mProgress > 140) {
        	mOverY += 70;
        } else if (mProgress > 130) {
        	mOverY += 50;
        }
    }

    /**
     * 画像データを右に90度回転させる
     * @param bmp
     * @param id
     * @return
     */
    private Bitmap rightRotateBitmap90(Bitmap bmp, int id){
    	// Builds from the given bitmap with the current zoom and the next clockwise angle, and
    	// stores that angle, so the result is the source turned by an absolute angle, not the last
    	// result turned again. The cycle is 0, 90, 180, 270, back to 0; any other stored value
    	// leaves the matrix unrotated and mRotate unchanged.
    	Matrix matrix = new Matrix();

    	// リサイズ分の設定
        float	rsz_ratio_w	= mProgress /100.0f;
        float	rsz_ratio_h	= mProgress /100.0f;

		matrix.postScale(rsz_ratio_w, rsz_ratio_h);
        switch(mRotate[id]){
        case 0:
        	matrix.postRotate(90);
        	mRotate[id] = 90;
            break;
        case 90:
        	matrix.postRotate(180);
        	mRotate[id] = 180;
            break;
        case 180:
        	matrix.postRotate(270);
        	mRotate[id] = 270;
            break;
        case 270:
        	matrix.postRotate(0);
        	mRotate[id] = 0;
            break;
        }

        return Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
    }

    /**
     * 画像データを左に90度回転させる
     * @param bmp
     * @param id
     * @return
     */
    private Bitmap leftRotateBitmap90(Bitmap bmp, int id){
    	// Counter-clockwise counterpart of the right turn: 0 becomes 270, 90 becomes 0, 180
    	// becomes 90 and 270 becomes 180.
    	Matrix matrix = new Matrix();

    	// リサイズ分の設定
        float	rsz_ratio_w	= mProgress /100.0f;
        float	rsz_ratio_h	= mProgress /100.0f;

		matrix.postScale(rsz_ratio_w, rsz_ratio_h);
        switch(mRotate[id]){
        case 0:
        	matrix.postRotate(270);
        	mRotate[id] = 270;
            break;
        case 90:
        	matrix.postRotate(0);
        	mRotate[id] = 0;
            break;
        case 180:
        	matrix.postRotate(90);
        	mRotate[id] = 90;
            break;
        case 270:
        	matrix.postRotate(180);
        	mRotate[id] = 180;
            break;
        }

        return Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
    }

    /**
     * 画像データをリサイズ、回転させる
     * @param saveFlg
     * @return bmpRsz
     * @throws Exception
     */
    private Bitmap resizeBitmapFile(boolean saveFlg) throws Exception{
		// Produces the final image from the slot 0 preview with the chosen zoom and rotation;
		// scaling is skipped at exactly 100 percent and rotation at 0.
		Matrix matrix = new Matrix();
		Bitmap bmpRsz;

		// 倍率設定
        if ( mProgress != 100.0f){
	        float	rsz_ratio_w	= mProgress /100.0f;
	        float	rsz_ratio_h	= mProgress /100.0f;

			matrix.postScale(rsz_ratio_w, rsz_ratio_h);
        }

        if ( mRotate[0] != 0 ){
	        switch(mRotate[0]){
		    case 90:
		    	matrix.postRotate(90);
		        break;
		    case 180:
		    	matrix.postRotate(180);
		    	break;
		    case 270:
		    	matrix.postRotate(270);
		    	break;
		    }
        }
    	Bitmap bitmap   = mBmpPreviewArray.get(0);
    	bmpRsz = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

        // 保存ありが選択された場合
        if ( saveFlg ){
			try {
				// 保存用ファイル名の設定
				Date date = new Date();
				// Names come from the current time to the second; each pass checks the current
				// name and, if that file exists in the editor folder, switches to the stamp with a
				// numeric suffix: stamp_0, stamp_1 and so on.
				SimpleDateFormat format = new SimpleDateFormat("yyyyMMddhhmmss");
				String newFileName =format.format(date);
				for (int i = 0; i < 256; i++) {
					if (!isExistFile(newFileName + ".jpg")) {
						break;
					}
					newFileName = String.format("%s_%d",format.format(date), i); // すでに同じファイル名が存在するので変える
				}

				// The edited bitmap is encoded as full-quality JPEG in memory and passed to
				// saveDownloadFile as bytes.
				ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
				bmpRsz.compress(Bitmap.CompressFormat.JPEG, 100, byteStream);
				saveDownloadFile(newFileName + ".jpg", byteStream.toByteArray());
				byteStream.close();

			} catch (Exception e) {
				// A failed save is only reported by toast; the edited bitmap is still returned so
				// the insert can go on.
				e.printStackTrace();
				Toast.makeText(mContext, getString(R.string.msg_failure_save_image), Toast.LENGTH_LONG)
					.show();
			}
        }

        return bmpRsz;
	}

    /**
     * 指定された画像ソースが存在するかをチェックする
     * @param sourcePath
     * @return
     */
    private boolean isExistFile(String sourcePath) {

		// The last path segment of a bare name such as x.jpg is the name itself, so the check
		// looks for that file directly in the editor folder.
		Uri    uri   = Uri.parse(sourcePath);

		// Creates the editor folder if it is missing; mkdir makes only the last level, so its
		// parent must already exist.
		if (!new File(EDIT_IMAGE_FOLDER_PATH).exists()) {
	        new File(EDIT_IMAGE_FOLDER_PATH).mkdir();
	    }

	    String tmpFilePath = EDIT_IMAGE_FOLDER_PATH + File.separator + uri.getLastPathSegment();
		File file     = new File(tmpFilePath);

		return file.exists();
	}

    /**
     * 画像ファイルを保存
     * @param sourcePath
     * @param data
     * @return
     */
    private String saveDownloadFile(String sourcePath, byte[] data) throws Exception{

		// Missing or empty data is refused before any file is opened.
		if(data == null || data.length <= 0) {
			throw new Exception(getString(R.string.msg_failure_save_image));
		}

		Uri    uri   = Uri.parse(sourcePath);

		if (!new File(EDIT_IMAGE_FOLDER_PATH).exists()) {
	        new File(EDIT_IMAGE_FOLDER_PATH).mkdir();
	    }

	    String tmpFilePath = EDIT_IMAGE_FOLDER_PATH + '/' + uri.getLastPathSegment();
		File file     = new File(tmpFilePath);
		FileOutputStream fos = null;
		BufferedOutputStream bos = null;
		try {
			// Opened without append, so an existing file of the same name is overwritten.
			fos = new FileOutputStream(file, false);
			bos = new BufferedOutputStream(fos, BUFFER_SIZE);

			// MediaStore entry for the new file: its name as title, its path as DATA, and
			// DATE_MODIFIED in seconds.
			ContentValues values = new ContentValues();
			values.put(MediaStore.Images.Media.TITLE, uri.getLastPathSegment());
			values.put(MediaStore.Images.Media.DATA, tmpFilePath);
			long current = System.currentTimeMillis();
			values.put(MediaStore.Images.Media.DATE_MODIFIED, current/1000);

			// The extension picks how to write: JPEG and PNG data are decoded and re-encoded at
			// quality 100 through the buffered stream, while GIF and anything else are written raw
			// to the underlying stream. Names from resizeBitmapFile always end in .jpg.
			if (tmpFilePath.endsWith(".jpg") ||
				tmpFilePath.endsWith(".JPG") ||
				tmpFilePath.endsWith(".jpeg") ||
				tmpFilePath.endsWith(".JPEG")) {

				values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
	        	Bitmap bmp  = BitmapFactory.decodeByteArray(data, 0, data.length);
	        	bmp.compress(Bitmap.CompressFormat.JPEG , 100, bos );

			} else if (tmpFilePath.endsWith(".png") ||
					   tmpFilePath.endsWith(".PNG")) {

				values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
	        	Bitmap bmp  = BitmapFactory.decodeByteArray(data, 0, data.length);
	        	bmp.compress(Bitmap.CompressFormat.PNG , 100, bos );

			} else if (tmpFilePath.endsWith(".gif") ||
					   tmpFilePath.endsWith(".GIF")) {

				values.put(MediaStore.Images.Media.MIME_TYPE, "image/gif");
		    	fos.write(data);

			} else {
				values.put(MediaStore.Images.Media.MIME_TYPE, "image/bmp");
		    	fos.write(data);
			}

			// Closing the buffered stream first flushes it into fos; the finally block closes both
			// again.
			bos.close();
			fos.close();

			ContentResolver contentResolver = mContext.getContentResolver();
			// The entry is inserted only after the file is fully written and closed.
			contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI , values);

		} catch (FileNotFoundException e) {
    		e.printStackTrace();
    		// Open and write failures are rethrown as plain Exceptions; resizeBitmapFile catches
    		// them and shows a toast.
    		throw new Exception("File does not open");

		} catch (IOException e) {
    		e.printStackTrace();
    		throw new Exception(getString(R.string.msg_failure_save_image));

		} finally {
			try {
				if(bos != null)	bos.close();
				if(fos != null) fos.close();
			} catch (Exception e) {}
		}

		return tmpFilePath;
	}

    /**
     * 編集画像をインサートする
     *
     * @param bmpRsz
     * @return
     */
    private String saveBitmapFile(Bitmap bmpRsz) throws Exception{
		// Looks up the original file path of the picked picture through its saved URI, so
		// mSourceUriPicture must still be set; a provider without a DATA column makes
		// getColumnIndexOrThrow throw to the caller.
		String[] 	proj 			= { MediaStore.Images.Media.DATA };
		Cursor 		cursor 			= managedQuery(mSourceUriPicture, proj, null, null, null); 
		int			column_index 	= cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		String realPath = cursor.getString(column_index);

		// Only the file name after the last separator is kept, and the edit is written under that
		// name in the EDIT folder, overwriting an earlier edit of the same source.
		int posFileSeparator = realPath.lastIndexOf(File.separator)+1;
		String fileName = realPath.substring(posFileSeparator);
		String filePath = Utils.getFolderPath(blogID, "EDIT") + File.separator + fileName;

		// ファイルを開く
		try {
			// The bitmap is always encoded as JPEG here; the source file's extension then decides
			// whether these bytes are re-encoded as JPEG or PNG or written as they are.
			ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
			bmpRsz.compress(Bitmap.CompressFormat.JPEG, 100, byteStream);

			File file = new File(filePath);

			FileOutputStream fos = null;
			BufferedOutputStream bos = null;
			byte[] data = byteStream.toByteArray();

			try {
				fos = new FileOutputStream(file, false);
				bos = new BufferedOutputStream(fos, BUFFER_SIZE);
				if (filePath.endsWith(".jpg") ||
					filePath.endsWith(".JPG") ||
					filePath.endsWith(".jpeg") ||
					filePath.endsWith(".JPEG")) {

		        	Bitmap bmp  = BitmapFactory.decodeByteArray(data, 0, data.length);
		        	bmp.compress(Bitmap.CompressFormat.JPEG , 100, bos );

				} else if (filePath.endsWith(".png") ||
						   filePath.endsWith(".PNG")) {

		        	Bitmap bmp  = BitmapFactory.decodeByteArray(data, 0, data.length);
		        	bmp.compress(Bitmap.CompressFormat.PNG , 100, bos );

				} else if (filePath.endsWith(".gif") ||
						   filePath.endsWith(".GIF")) {

			    	fos.write(data);

				} else {

			    	fos.write(data);
				}

				bos.close();
				fos.close();

			} catch (FileNotFoundException e) {
	    		e.printStackTrace();
	    		throw new Exception("ファイルを開けませんでした");

			} catch (IOException e) {
	    		e.printStackTrace();
	    		throw new Exception(getString(R.string.msg_failure_save_image));

			} finally {
				try {
					if(bos != null)	bos.close();
					if(fos != null) fos.close();
				} catch (Exception e) {}
			}

			byteStream.close();

		} catch(Exception e) {
			// Failures inside, including open and write errors rethrown below, end here with a
			// toast, and filePath is still returned, so callers get the path whether or not the
			// file was written.
			e.printStackTrace();
			Toast.makeText(mContext, getString(R.string.msg_failure_save_image), Toast.LENGTH_LONG)
				.show();
		}

		return filePath;
	}

    /**
	 * Cancelボタンのリスナー
	 */
	class OnClickCancel implements DialogInterface.OnClickListener{
		Activity mAct;

		public OnClickCancel(Activity act) {
			mAct = act;
		}

		/**
		 * Drops the loaded picture and its rotations, sets a cancelled result and finishes; used
		 * for Cancel when nothing is loaded and for Yes on the leave confirmation.
		 */
		public void onClick(DialogInterface dialog, int which) {
			mUriPicture = null;
			if(0 < mStrPictDataArray.size()){
				mStrPictDataArray.clear();
				mBmpPreviewArray.clear();
			}

			for (int i=0; i<5; i++) {
				mRotate[i] = 0;
			}
	        final Intent intent = new Intent();
	        setResult(RESULT_CANCELED, intent);
			finish();

			// Also sets the cancelled result on the activity passed in, which may be this one.
			mAct.setResult(Activity.RESULT_CANCELED);
		}
	}

	/**
	 * OnKeyリスナー
	 */
	class OnKeyBack implements DialogInterface.OnKeyListener{
		Activity	mAct;

		public OnKeyBack(Activity act) {
			mAct = act;
		}

		/**
		 * Acts only on the Back key, with the same reset and cancelled finish as OnClickCancel;
		 * other keys return false and keep the dialog's default handling.
		 */
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

			// キーの種類がBACKの時処理する
			if (KeyEvent.KEYCODE_BACK == keyCode){
				mUriPicture = null;
				if(0 < mStrPictDataArray.size()){
					mStrPictDataArray.clear();
					mBmpPreviewArray.clear();
				}
				for (int i=0; i<5; i++) {
					mRotate[i] = 0;
				}
		        final Intent intent = new Intent();
		        setResult(RESULT_CANCELED, intent);
				finish();

				mAct.setResult(Activity.RESULT_CANCELED);

				return true;
			}

			return false;
		}
	}

    /**
     * 右に90度回転させる
     */
    class OnClickRightRotate implements View.OnClickListener {
    	int mId = 0;
        ImageView mImgView = null;

        public OnClickRightRotate(int id, ImageView imgView){
            mId = id;
            mImgView = imgView;
        }

        /**
         * Rotates from the stored preview, not from what the view shows, then recomputes the pan
         * limits for the new shape and recentres.
         */
        public void onClick(View view) {
    		Log.i("GenericPostPhotoOnClickRotate()", "preview Rotate!!");
    		Bitmap bitmap = rightRotateBitmap90(mBmpPreviewArray.get(mId), mId);
            mImgView.setImageBitmap(bitmap);
            mImgView.refreshDrawableState();
        	updateOverSize();
        	mImageView.scrollTo(0, 0);
        }
    }

    /**
     * 左に90度回転させる
     */
    class OnClickLeftRotate implements View.OnClickListener {
    	int mId = 0;
        ImageView mImgView = null;

        public OnClickLeftRotate(int id, ImageView imgView){
            mId = id;
            mImgView = imgView;
        }

        /**
         * In showPhotoDialog mImgView and mImageView are the same view, so the recentring applies
         * to the rotated image.
         */
        public void onClick(View view) {
    		Log.i("GenericPostPhotoOnClickRotate()", "preview Rotate!!");
    		Bitmap bitmap = leftRotateBitmap90(mBmpPreviewArray.get(mId), mId);
            mImgView.setImageBitmap(bitmap);
            mImgView.refreshDrawableState();
        	updateOverSize();
        	mImageView.scrollTo(0, 0);
        }
    }

    /**
     * 決定ボタン押下で挿入処理
     */
	class OnClickDecisionBtn implements View.OnClickListener {

		public void onClick(View view) {
			if(mDialog != null){
				mDialog.dismiss();
				mDialog = null;
			}

			// 拡大率か回転が変更されている場合は保存方法を選択させる
			if (mProgress != 100 || mRotate[0] != 0) {
				// Zoom or rotation changed: the user chooses between also keeping a copy in the
				// editor folder or only inserting. Both choices write the edit with saveBitmapFile
				// and return its path in the filePath extra.
				View layout = LayoutInflater.from(PhotoEditor.this).inflate(R.layout.post_image_dialog, null);
				Button btnInsertWithSave = (Button) layout.findViewById(R.id.btn_insert_with_save);
				btnInsertWithSave.setText(getString(R.string.btn_insert_with_save));
				Button btnInsertWithNoSave = (Button) layout.findViewById(R.id.btn_insert_with_nosave);
				btnInsertWithNoSave.setText(getString(R.string.btn_insert_with_nosave));
				Button btnCancel = (Button) layout.findViewById(R.id.cancel_button);
				btnCancel.setText(getString(R.string.btn_Cancel));

				AlertDialog.Builder	builder	= new AlertDialog.Builder(PhotoEditor.this);
				builder.setView(layout);
				builder.setTitle(getString(R.string.msg_save_library));
				mDialog = builder.create();
				mDialog.show();

				btnInsertWithSave.setOnClickListener(new View.OnClickListener() {

					public void onClick(View view) {
						String filePath = "";

						try {
							// 編集ファイルを作成する
							Bitmap bmpRsz = resizeBitmapFile(true);

							// 編集画像をインサートする
							filePath = saveBitmapFile(bmpRsz);
						} catch (Exception e) {
							e.printStackTrace();
							Toast.makeText(PhotoEditor.this, getString(R.string.msg_failure_save_image), Toast.LENGTH_LONG)
								.show();
						}
				        // The result is RESULT_OK even when saving failed; filePath stays empty if
				        // saveBitmapFile threw.
				        final Intent intent = new Intent();
				        intent.putExtra("filePath", filePath);
						setResult(RESULT_OK, intent);
						finish();
						mSourceUriPicture = null;
						mDialog.dismiss();
					}
				});

				btnInsertWithNoSave.setOnClickListener(new View.OnClickListener() {

					public void onClick(View view) {
						String filePath = "";

						try {
							// 編集ファイルを作成する
							Bitmap bmpRsz = resizeBitmapFile(false);

							// 編集画像をインサートする
							filePath = saveBitmapFile(bmpRsz);
						} catch (Exception e) {
							e.printStackTrace();
							Toast.makeText(PhotoEditor.this, getString(R.string.msg_failure_save_image), Toast.LENGTH_LONG)
								.show();
						}
				        final Intent intent = new Intent();
				        intent.putExtra("filePath", filePath);
						setResult(RESULT_OK, intent);
						finish();
						mSourceUriPicture = null;
						mDialog.dismiss();
					}
				});

				// Cancel only closes the choice dialog and leaves the editor open.
				btnCancel.setOnClickListener(new View.OnClickListener() {

					public void onClick(View view) {
						mDialog.dismiss();
					}
				});

			} else {
				// 選択時のデフォルト表示の場合、そのまま処理
				String filePath = "";

				try {
					// Unchanged picture: the loaded preview is written as it is, with no choice
					// dialog and no copy in the editor folder.
					Bitmap bmpRsz = mBmpPreviewArray.get(0);
					// 編集画像をインサートする
					filePath = saveBitmapFile(bmpRsz);
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(PhotoEditor.this, getString(R.string.msg_failure_save_image), Toast.LENGTH_LONG)
						.show();
				}
				final Intent intent = new Intent();
				setResult(RESULT_OK, intent);
				intent.putExtra("filePath", filePath);
				finish();
				mSourceUriPicture = null;
			}
		}

	}

    /**
     * 画像挿入に戻る
     */
	class OnClickReSelect implements View.OnClickListener {

		/**
		 * A new pick replaces the current picture on the next resume, while Cancel keeps it
		 * because a picture is loaded.
		 */
		public void onClick(View view) {
			// 画像選択方法選択ダイアログを表示する
			showPhotoOrGallary(PhotoEditor.this);
		}
	}

	/**
	 * 戻るボタンのリスナー
	 */
	private View.OnClickListener btnBackListener = new View.OnClickListener() {
		// Asks before leaving: Yes discards the picture and finishes through OnClickCancel, No
		// just closes the dialog, and Back finishes through OnKeyBack.
		public void onClick(View v) {
			if(mDialog != null){
				mDialog.dismiss();
				mDialog = null;
			}

			// 確認ダイアログの設定
			AlertDialog.Builder builder	= new AlertDialog.Builder(PhotoEditor.this);
			builder.setMessage(getString(R.string.msg_end_pic_post));
			builder.setPositiveButton(getString(R.string.btn_Yes),new OnClickCancel(PhotoEditor.this));
			builder.setNeutralButton(getString(R.string.btn_No),
				new DialogInterface.OnClickListener() {
		 			public void onClick(DialogInterface dialog, int which) {
		    		}
				});
			builder.setOnKeyListener(new OnKeyBack(PhotoEditor.this));
			builder.setCancelable(true);
			mDialog = builder.create();
			mDialog.show();
			}
	};
	   @Override
	    protected void onPause() {
	        super.onPause();
	        SmartBeat.notifyOnPause(this);
	    }
}
