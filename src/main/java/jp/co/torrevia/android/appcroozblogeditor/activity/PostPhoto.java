/*
 * Runs the photo-posting screen, whose dialog wording and picture handling depend on mPostAddrId,
 * a string resource id read from the launching Intent together with login and post fields. The
 * flow passes through two dialogs. showPhotoOrGallary offers camera or gallery, and
 * showPhotoDialog previews every bitmap in mBmpPreviewArray and, on confirmation, calls
 * startThread and finishes with RESULT_OK. Both dialogs take their texts from selectDlgMsg, and
 * selectToastMsg builds the status text for toastId 0, 1 or 2. setPictData decides whether a new
 * picture replaces or joins the earlier ones, and mDialog holds the one open dialog, which is
 * dismissed before another is built.
 */
package jp.co.torrevia.android.appcroozblogeditor.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.smrtbeat.SmartBeat;

import java.util.ArrayList;

import jp.co.torrevia.android.activity.GenericPostPhoto;
import jp.co.torrevia.android.activity.SuperPostPhoto;
import jp.co.torrevia.android.appcroozblogeditor.R;
import jp.co.torrevia.android.appcroozblogeditor.etc.BlogEditConstant;
import jp.co.torrevia.android.libs.ProtocolUtils;

/**
 * PostPhoto
 * 写メール投稿処理
 */
public class PostPhoto extends SuperPostPhoto {
    /********************************************************************
     * オーバーライド
     ********************************************************************/
    /**
     * onCreate
     * 初期処理
     */
    @Override
    public void onCreate(Bundle savedInstanceState){

        super.onCreate(savedInstanceState);

        // The application context, not the activity, is kept in mContext; it is used for the API
        // URL and for inflating the preview layout.
        mContext = getApplicationContext();
        // Takes the static handler held by CustomWebView instead of creating one, so this screen
        // and that class use the same Handler object.
        mHandler = CustomWebView.mHandler;

        // 定数クラス生成
        mAppConstant = new BlogEditConstant();

        // URL初期設定
        URL_POST_PHOTO  = ProtocolUtils.makeApiUrl(mContext, R.string.url_post_photo, mAppConstant);

        // intentの取得
        Intent intentPutIn      = getIntent();
        // getExtras returns null when the Intent carries no extras, so the caller must always
        // supply this bundle. A missing post_addr_id reads as 0, which no R.string id equals, so
        // selectDlgMsg and selectToastMsg fall to their default image-post wording.
        Bundle ExtrasPutIn      = intentPutIn.getExtras();
        mStrLogin_id            = ExtrasPutIn.getString("login_id");
        mStrLogin_pw            = ExtrasPutIn.getString("login_pw");
        mPostAddrId             = ExtrasPutIn.getInt("post_addr_id");
        mStrPostAddr            = ExtrasPutIn.getString("post_addr");
        mStrPostSubject         = ExtrasPutIn.getString("post_subject");
        mStrPostBody            = ExtrasPutIn.getString("post_body");
    }

    /**
     * onRestart
     * 再開処理
     */
    @Override
    public void onRestart(){

        super.onRestart();
    }

    /**
     * onStop
     * 停止処理
     */
    @Override
    public void onStop(){

        // mDialog is not cleared after cancel, so the next show method dismisses this
        // already-closed dialog before building a new one.
        super.onStop();

        // ダイアログの後始末
        if (mDialog != null) {
            mDialog.cancel();
        }
    }

    /**
     * setPictData
     * 画像追加用の情報を設定する。
     */
    @Override
    protected void setPictData() throws Exception {

        // 既存画像を削除
        if (!mStrPictDataArray.isEmpty()){
            // Album uploads, image additions to an article and access-counter images collect
            // several pictures, so earlier entries stay. Every other mode holds one picture, and
            // the old one is dropped before super.setPictData runs. For example, a top-image post
            // that already has one picture reaches super with both lists empty.
            if (mPostAddrId == R.string.addr_add_img 
            ||  mPostAddrId == R.string.addr_album_upload
            ||  mPostAddrId == R.string.addr_acs_cnt_reg){

                // 既存画像は残して、新しい画像を追加

            } else {
                // 既存画像を削除
                mStrPictDataArray.remove(0);
                // mStrPictDataArray and mBmpPreviewArray are parallel lists. Every removal or
                // clear in this class touches both, at the same index, so a picture entry and its
                // preview bitmap stay paired.
                mBmpPreviewArray.remove(0);
            }
        }
        
        super.setPictData();
    }

    /**
     * showPhotoOrGallary
     * カメラ撮影or画像選択ダイアログの表示。
     */
    @Override
    protected void showPhotoOrGallary(final Activity activity){

        // ダイアログの後始末
        if (mDialog != null) {
            // Dismissing and nulling first keeps a single dialog open when this method is reached
            // again through the preview dialog's reselect button.
            mDialog.dismiss();
            mDialog = null;
        }

        String strSDState = Environment.getExternalStorageState();
        // Camera and gallery are offered only while external storage is mounted. Otherwise the
        // superclass shows an error dialog, and no choice dialog is built.
        if (!Environment.MEDIA_MOUNTED.equals(strSDState)){
            super.showDialog(this,
                    getString(R.string.title_error),
                    getString(R.string.msg_not_insert_sd)
            );
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);

            // For this dialog id, index 0 is the title and index 1 the question text.
            ArrayList<String> msgArray = selectDlgMsg(mPostAddrId, DLGID_CAM_OR_GAL, mStrPostSubject, this);
            builder.setTitle(msgArray.get(0));
            builder.setMessage(msgArray.get(1));

            builder.setPositiveButton(getString(R.string.lbl_camera), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // カメラ撮影呼び出し
                    callCamera();
                    // Marks the activity passed in, not necessarily this one, as RESULT_OK once a
                    // picture source is picked.
                    activity.setResult(Activity.RESULT_OK);
                }
            }).setNeutralButton(getString(R.string.lbl_gallery), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // 画像選択呼び出し
                    callGallary();
                    activity.setResult(Activity.RESULT_OK);
                }
            });
            // Cancel goes to GenericPostPhoto.OnClickCancel with the activity and 0. Back goes to
            // OnKeyBack, which clears any pictures and finishes this activity as cancelled.
            builder.setNegativeButton(getString(R.string.btn_Cancel), new GenericPostPhoto.OnClickCancel(activity, 0));

            builder.setOnKeyListener(new OnKeyBack());
            builder.setCancelable(true);

            mDialog = builder.create();
            mDialog.show();
            // Clears any picture URI left from an earlier pick while the user chooses again.
            mUriPicture = null;
        }
    }

    /**
     * showPhotoDialog
     * 写メール/画像選択後ダイアログの表示。
     */
    @Override
    protected void showPhotoDialog(final Activity act){

        // ダイアログの後始末
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }

        LayoutInflater inflater = LayoutInflater.from(mContext);
        final View sumView = inflater.inflate(R.layout.imagesum, (ViewGroup)findViewById(R.id.ScrollView_Sum));
        ArrayList<ImageView> sumImgViewArray = new ArrayList<ImageView>();
        ImageView sum;
        
        LinearLayout linear = (LinearLayout) sumView.findViewById(R.id.LinearLayout_Sum);
        linear.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        
        // One LayoutParams object, with a 5-pixel top margin, is shared by every preview view in
        // the loop.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.topMargin = 5;
        for(int i=0; i<mBmpPreviewArray.size(); i++){
            // Preview views are found by offset from ImageView_Sum01, so their ids must be
            // consecutive and the imagesum layout must hold one view per preview. For i = 2 the id
            // is ImageView_Sum01 + 2. A view that is not found comes back null, and setImageBitmap
            // then throws.
            sum = (ImageView) sumView.findViewById(R.id.ImageView_Sum01 + i);
            sum.setImageBitmap(mBmpPreviewArray.get(i));
            sum.setLayoutParams(lp);
            sumImgViewArray.add(sum);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(act);
        builder.setView(sumView);

        // For the post dialog, index 1 of msgArray is the confirm button label, not a message.
        final ArrayList<String> msgArray = selectDlgMsg(mPostAddrId, DLGID_POST, mStrPostSubject, this);
        builder.setTitle(msgArray.get(0));      // title
        builder.setPositiveButton(msgArray.get(1), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The upload is started before this activity finishes. RESULT_OK is set on both
                // this activity and the caller act.
                startThread();

                Intent intent = new Intent();
                setResult(Activity.RESULT_OK, intent);
                finish();
                
                // 呼び出し元にも結果を設定
                act.setResult(Activity.RESULT_OK);
            }
        });
        // Only album uploads and image additions drop the reselect button. Every other mode,
        // including access-counter images, can return to the camera-or-gallery dialog.
        if (mPostAddrId == R.string.addr_album_upload || mPostAddrId == R.string.addr_add_img){
            // アルバム新規画像投稿の場合には再選択を出さない。
        } else {
            builder.setNeutralButton(getString(R.string.btn_reselect), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // 再選択を出す場合
                    showPhotoOrGallary(act);
                    // Reselect reopens the source dialog, and that method first dismisses this one
                    // through mDialog.
                    act.setResult(Activity.RESULT_OK);
                }
            });
        }
        builder.setNegativeButton(getString(R.string.btn_Cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                Intent intent = new Intent();
                // Cancel leaves the chosen pictures in both lists and only ends this activity with
                // RESULT_CANCELED; OnKeyBack is the path that clears them.
                setResult(Activity.RESULT_CANCELED, intent);
                finish();
            }
        });

        builder.setOnKeyListener(new OnKeyBack());
        builder.setCancelable(true);

        mDialog = builder.create();
        mDialog.show();
    }

    /**
     * selectDlgMsg
     * ダイアログのメッセージを返却
     */
    @Override
    protected ArrayList<String> selectDlgMsg(int paId, int dlgId, String subject, Context context){

        // All four texts start empty, and each case fills only the ones its dlgId needs.
        ArrayList<String> rtnMsgArray = new ArrayList<String>();
        StringBuilder strBuf = new StringBuilder(64);
        String title = "";
        String message = "";
        String button = "";
        String addMsg = "";

        // The R.string id itself, not its text, names the upload mode. Ids not listed here get the
        // default image-post wording.
        switch(paId){
        case R.string.addr_top_img:
            if (dlgId == 0){
                title = String.format(context.getString(R.string.msg_set), context.getString(R.string.lbl_topImage1));
                message = String.format(context.getString(R.string.msg_question_which_select), context.getString(R.string.lbl_setting));
            } else if(dlgId == 1){
                title = String.format(context.getString(R.string.msg_set), context.getString(R.string.lbl_topImage1));
                button = context.getString(R.string.btn_set);
            }
            break;
        case R.string.addr_top_2nd_img:
            if (dlgId == 0){
                title = String.format(context.getString(R.string.msg_set), context.getString(R.string.lbl_topImage2));
                message = String.format(context.getString(R.string.msg_question_which_select), context.getString(R.string.lbl_setting));
            } else if(dlgId == 1){
                title = String.format(context.getString(R.string.msg_set), context.getString(R.string.lbl_topImage2));
                button = context.getString(R.string.btn_set);
            }
            break;
        case R.string.addr_album_upload:    // アルバムに新規画像投稿
            if (dlgId == 0){
                title = String.format(context.getString(R.string.msg_opt_regist), context.getString(R.string.lbl_album), addMsg);
                message = String.format(context.getString(R.string.msg_question_which_select), context.getString(R.string.lbl_post));
            } else if(dlgId == 1){
                title = String.format(context.getString(R.string.msg_opt_regist), context.getString(R.string.lbl_album), addMsg);
                button = context.getString(R.string.btn_post);
            }
            break;
        case R.string.addr_add_img:         // 既存記事に画像追加
            if (dlgId == 0){
                title = String.format(context.getString(R.string.msg_addpost), context.getString(R.string.lbl_news));
                message = String.format(context.getString(R.string.msg_question_which_select), context.getString(R.string.msg_add_image_to_article));
            } else if(dlgId == 1){
                title = String.format(context.getString(R.string.msg_addpost), context.getString(R.string.lbl_news));
                button = context.getString(R.string.btn_post);
            }
            break;
        case R.string.addr_top_background:  // 背景画像登録
            if (dlgId == 0){
                strBuf.append(String.format(context.getString(R.string.msg_set), context.getString(R.string.lbl_bgImage)));
                title = strBuf.toString();
                message = String.format(context.getString(R.string.msg_question_which_select), context.getString(R.string.lbl_setting));
            } else if(dlgId == 1){
                strBuf.append(String.format(context.getString(R.string.msg_set), context.getString(R.string.lbl_bgImage)));
                title = strBuf.toString();
                button = context.getString(R.string.btn_set);
            }
            break;
        case R.string.addr_acs_cnt_reg:     // アクセスカウンタ画像登録
            if (dlgId == 0){
                title = String.format(context.getString(R.string.msg_set), context.getString(R.string.lbl_countImage));
                message = context.getString(R.string.msg_set_number_images);
            } else if(dlgId == 1){
                title = String.format(context.getString(R.string.msg_set), context.getString(R.string.lbl_countImage));
                button = context.getString(R.string.btn_set);
            }
            break;
        case R.string.addr_article_icon:  // 記事アイコン登録
            // Article icons take a prefix from the subject. The first of the tags [0] to [3] found
            // picks lbl_normal, lbl_withImage, lbl_withPass or lbl_friend_ja, and the formatted
            // text is appended after it. For example, a subject containing [2] gives lbl_withPass
            // followed by msg_set formatted with lbl_iconofNews. A subject with none of the tags
            // gets no prefix, and subject must be non-null in this case.
            if (subject.contains("[0]")){
                strBuf.append(context.getString(R.string.lbl_normal));
            } else if (subject.contains("[1]")){
                strBuf.append(context.getString(R.string.lbl_withImage));
            } else if (subject.contains("[2]")){
                strBuf.append(context.getString(R.string.lbl_withPass));
            } else if (subject.contains("[3]")){
                strBuf.append(context.getString(R.string.lbl_friend_ja));
            }
            if (dlgId == 0){
                strBuf.append(String.format(context.getString(R.string.msg_set), context.getString(R.string.lbl_iconofNews)));
                title = strBuf.toString();
                message = context.getString(R.string.msg_select_one_deco_from_gallery);
            } else if(dlgId == 1){
                strBuf.append(String.format(context.getString(R.string.msg_set), context.getString(R.string.lbl_iconofNews)));
                title = strBuf.toString();
                button = context.getString(R.string.btn_set);
            }
            break;
        case R.string.addr_article_category:  // カテゴリアイコン登録
            if (dlgId == 0){
                title = String.format(context.getString(R.string.msg_set), context.getString(R.string.lbl_categoryIcon));
                message = context.getString(R.string.msg_select_one_deco_from_gallery);
            } else if(dlgId == 1){
                title = String.format(context.getString(R.string.msg_set), context.getString(R.string.lbl_categoryIcon));
                button = context.getString(R.string.btn_set);
            }
            break;
        case R.string.addr_prof_send:  // 自己紹介画像登録
            if (dlgId == 0){
                // [TOP] is checked before [BG]. A subject with neither leaves the title empty, but
                // it is still added as index 0.
                if(subject.contains("[TOP]")){
                    title = String.format(context.getString(R.string.msg_set), context.getString(R.string.lbl_topImage));
                }else if(subject.contains("[BG]")){
                    title = String.format(context.getString(R.string.msg_set), context.getString(R.string.lbl_bgImage));
                }
                message = String.format(context.getString(R.string.msg_question_which_select), context.getString(R.string.lbl_setting));
            } else if(dlgId == 1){
                if(subject.contains("[TOP]")){
                    title = String.format(context.getString(R.string.msg_set), context.getString(R.string.lbl_topImage));
                }else if(subject.contains("[BG]")){
                    title = String.format(context.getString(R.string.msg_set), context.getString(R.string.lbl_bgImage));
                }
                button = context.getString(R.string.btn_set);
            }
            break;
        default:
            if (dlgId == 0){
                title = String.format(context.getString(R.string.msg_post), context.getString(R.string.lbl_image));
                message = String.format(context.getString(R.string.msg_question_which_select), context.getString(R.string.lbl_post));
            } else if(dlgId == 1){
                title = String.format(context.getString(R.string.msg_post), context.getString(R.string.lbl_image));
                button = context.getString(R.string.btn_post);
            }
            break;
        }

        // The title is always added; message and button only when non-empty. dlgId 0 sets title
        // and message, and dlgId 1 sets title and button, so index 1 holds the message or the
        // button label. Any other dlgId leaves a one-entry list, and callers reading index 1 would
        // get an IndexOutOfBoundsException.
        rtnMsgArray.add(title);
        if (!"".equals(message)) rtnMsgArray.add(message);
        if (!"".equals(button))  rtnMsgArray.add(button);

        return rtnMsgArray;
    }

    /**
     * selectToastMsg
     * 結果用メッセージを返却。
     */
    @Override
    protected String selectToastMsg(int paId, int toastId, String subject, Context context){

        StringBuilder strBuf = new StringBuilder(128);
        // toastId 0, 1 and 2 pick the mode's in-progress, complete and failure string ids, for
        // example msg_setting, msg_complete_set and msg_failure_set. Any other toastId leaves
        // stringId at -1, and context.getString then throws Resources.NotFoundException.
        int stringId = -1;

        switch(paId){
        case R.string.addr_top_img:
            if (toastId == 0){
                stringId = R.string.msg_setting;
            } else if (toastId == 1){
                stringId = R.string.msg_complete_set;
            } else if (toastId == 2){
                stringId = R.string.msg_failure_set;
            }
            strBuf.append(String.format(context.getString(stringId), context.getString(R.string.lbl_topImage1)));
            break;
        case R.string.addr_top_2nd_img:        
            if (toastId == 0){
                stringId = R.string.msg_setting;
            } else if (toastId == 1){
                stringId = R.string.msg_complete_set;
            } else if (toastId == 2){
                stringId = R.string.msg_failure_set;
            }
            strBuf.append(String.format(context.getString(stringId), context.getString(R.string.lbl_topImage2)));
            break;
        case R.string.addr_album_upload:        // アルバムに新規画像投稿
            if (toastId == 0){
                stringId = R.string.msg_opt_registing;
            } else if (toastId == 1){
                stringId = R.string.msg_opt_complete_regist;
            } else if (toastId == 2){
                stringId = R.string.msg_opt_failure_regist;
            }
            strBuf.append(String.format(context.getString(stringId), context.getString(R.string.lbl_album), ""));
            break;
        case R.string.addr_add_img:         // 既存記事に画像追加
            if (toastId == 0){
                stringId = R.string.msg_addposting;
            } else if (toastId == 1){
                stringId = R.string.msg_complete_addpost;
            } else if (toastId == 2){
                stringId = R.string.msg_failure_addpost;
            }
            strBuf.append(String.format(context.getString(stringId), context.getString(R.string.lbl_news), ""));
            break;
        case R.string.addr_top_background:        // 背景画像登録
            if (toastId == 0){
                stringId = R.string.msg_setting;
            } else if (toastId == 1){
                stringId = R.string.msg_complete_set;
            } else if (toastId == 2){
                stringId = R.string.msg_failure_set;
            }
            strBuf.append(String.format(context.getString(stringId), context.getString(R.string.lbl_bgImage)));
            break;
        case R.string.addr_acs_cnt_reg:        // アクセスカウンタ画像登録
            if (toastId == 0){
                stringId = R.string.msg_setting;
            } else if (toastId == 1){
                stringId = R.string.msg_complete_set;
            } else if (toastId == 2){
                stringId = R.string.msg_failure_set;
            }
            strBuf.append(String.format(context.getString(stringId), context.getString(R.string.lbl_countImage)));
            break;
        case R.string.addr_article_icon:        // 記事アイコン登録
            if (toastId == 0){
                stringId = R.string.msg_setting;
            } else if (toastId == 1){
                stringId = R.string.msg_complete_set;
            } else if (toastId == 2){
                stringId = R.string.msg_failure_set;
            }
            // This is the same tag prefix as the article-icon title in selectDlgMsg, placed before
            // the formatted status text.
            if (subject.contains("[0]")){
                strBuf.append(context.getString(R.string.lbl_normal));
            } else if (subject.contains("[1]")){
                strBuf.append(context.getString(R.string.lbl_withImage));
            } else if (subject.contains("[2]")){
                strBuf.append(context.getString(R.string.lbl_withPass));
            } else if (subject.contains("[3]")){
                strBuf.append(context.getString(R.string.lbl_friend_ja));
            }
            strBuf.append(String.format(context.getString(stringId), context.getString(R.string.lbl_iconofNews)));
            break;
        case R.string.addr_article_category:        // カテゴリアイコン登録
            if (toastId == 0){
                stringId = R.string.msg_setting;
            } else if (toastId == 1){
                stringId = R.string.msg_complete_set;
            } else if (toastId == 2){
                stringId = R.string.msg_failure_set;
            }
            strBuf.append(String.format(context.getString(stringId), context.getString(R.string.lbl_categoryIcon)));
            break;
        case R.string.addr_prof_send:        // 自己紹介画像登録
            if (toastId == 0){
                stringId = R.string.msg_setting;
            } else if (toastId == 1){
                stringId = R.string.msg_complete_set;
            } else if (toastId == 2){
                stringId = R.string.msg_failure_set;
            }
            // A subject with neither [TOP] nor [BG] appends nothing, so the method returns an
            // empty string.
            if(subject.contains("[TOP]")){
                strBuf.append(String.format(context.getString(stringId), context.getString(R.string.lbl_topImage)));
            }else if(subject.contains("[BG]")){
                strBuf.append(String.format(context.getString(stringId), context.getString(R.string.lbl_bgImage)));
            }
            break;
        default:
            if (toastId == 0){
                stringId = R.string.msg_posting;
            } else if (toastId == 1){
                stringId = R.string.msg_complete_post;
            } else if (toastId == 2){
                stringId = R.string.msg_failure_post;
            }
            strBuf.append(String.format(context.getString(stringId), context.getString(R.string.lbl_image)));
            break;
        }

        return strBuf.toString();
    }

    /********************************************************************
     * クラス
     ********************************************************************/
    /**
     * OnKeyBackクラス
     * BACKボタン押下処理。
     */
    class OnKeyBack implements DialogInterface.OnKeyListener {

        /**
         * Consumes only the BACK key: it clears the picked URI and both picture lists, finishes
         * this activity with RESULT_CANCELED and returns true. Every other key returns false, so
         * the dialog handles it as usual.
         */
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event){

            boolean rtnVal = false;

            if (keyCode == KeyEvent.KEYCODE_BACK){
                Log.i("SuperPostPhoto", "onKeyKEYCODE_BACK Pushed!");

                // 画像情報を削除
                mUriPicture = null;

                if(mStrPictDataArray.size() > 0){
                    mStrPictDataArray.clear();
                    mBmpPreviewArray.clear();
                }

                Intent intent = new Intent();
                setResult(Activity.RESULT_CANCELED, intent);
                finish();

                rtnVal = true;
            }

            return rtnVal;
        }
    }

	@Override
	protected void onResume(){
		super.onResume();
		
		// Paired with notifyOnPause in onPause; each runs after the superclass lifecycle call.
		SmartBeat.notifyOnResume(this);
	}
	
	@Override
	protected void onPause(){
		super.onPause();
		
		SmartBeat.notifyOnPause(this);
	}

}
