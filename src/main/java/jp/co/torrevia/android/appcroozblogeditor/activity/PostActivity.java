/*
 * Drives the screen for composing or re-editing a blog article. It takes the user id, password and
 * blog id from the launching intent and keeps the working draft as Post.json in the blog's EDIT
 * folder. The body shows as a preview that opens the HTML editor when touched. Results from the
 * editor, draft list, preview and password screens update the title, the cached HTML and the
 * static mFlgEdit flag, which decides whether leaving asks to save. Saving copies the EDIT folder
 * into a Draft_ folder under BLOG, going through the draft list for replacement once ten drafts
 * exist. Posting checks title, body and category, then a scope dialog picks public, friends-only
 * or a pass key before a background task uploads a new article or updates an existing one.
 */
package jp.co.torrevia.android.appcroozblogeditor.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.smrtbeat.SmartBeat;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;

import jp.co.torrevia.android.appcroozblogeditor.TorreviaAPI.BackgroundBlogArticleGet;
import jp.co.torrevia.android.appcroozblogeditor.TorreviaAPI.BackgroundBlogArticleUpdate;
import jp.co.torrevia.android.appcroozblogeditor.TorreviaAPI.BackgroundCommitImages;
import jp.co.torrevia.android.appcroozblogeditor.TorreviaAPI.BackgroundGetPostOption;
import jp.co.torrevia.android.appcroozblogeditor.TorreviaAPI.BackgroundLoadDecome;
import jp.co.torrevia.android.appcroozblogeditor.R;
import jp.co.torrevia.android.appcroozblogeditor.Utils.Utils;
import jp.co.torrevia.android.appcroozblogeditor.bean.CategoryListBean;
import jp.co.torrevia.android.appcroozblogeditor.bean.DraftBean;
import jp.co.torrevia.android.appcroozblogeditor.bean.PassKeyListBean;
import jp.co.torrevia.android.appcroozblogeditor.etc.BlogEditConstant;
import jp.co.torrevia.android.appcroozblogeditor.etc.HelpClickListner;
import jp.co.torrevia.android.libs.SystemUtils;

import net.arnx.jsonic.JSON;

/**
 * PostActivity.java<br>
 * 新規記事投稿画面Viewクラス
 */
public class PostActivity extends Activity implements View.OnClickListener {

	/** 再編集フラグ **/
	public static boolean mFlgEdit = false;

	/** パスキー情報リスト **/
	public static ArrayList<PassKeyListBean> mPassKeyList = null;

	/** カテゴリ一覧 **/
	public static ArrayList<CategoryListBean> mCategoryList = null;

	/** タグ **/
	private final static String TAG = "PostActivity";

	/** 各ボタン **/
	private ImageButton mBtnSave;
	private ImageButton mBtnPreview;
	private ImageButton mBtnPost;
	private ImageButton mBtnBack;
	/**
	 * Credentials and blog id copied from the launching intent; every child screen and background
	 * task started here is handed these three values.
	 */
	private String mUserID;
	private String mPassword;
	private String mBlogID;

	/** カテゴリボタン押下状態  **/
	private boolean mIsPushEditCategory = false;

	/** 各テキストボックス **/
	private EditText mEditTitle;
	private EditText mEditPreview;
	private EditText mEditCategory;

	/**
	 * Server article number from the "article_no" extra; it is only set when that extra is
	 * nonzero, which also triggers fetching the existing article.
	 */
	private int mArticle_no;

	/** 編集したHTML文字列格納用 ***/
	public String mEditHtml = null;

	/**
	 * Row index in the scope dialog: 0 is public, 1 is friends only, and 2 and above map to
	 * mPassKeyList entries shifted by two.
	 */
	private int mSelectScope = 0;
	/**
	 * -1 means no category chosen yet, and startPasswordSetting refuses to post while it stays -1;
	 * it is filled from a draft's or article's category id, or from a row tapped in the category
	 * dialog.
	 */
	private int mSelectCategory = -1;
	private final static int PUBLIC_RANGE_ALL = 0;
	private final static int PUBLIC_RANGE_FRIEND = 1;

	/**
	 * Request codes for startActivityForResult; onActivityResult checks each one together with
	 * RESULT_OK.
	 */
	private final static int ACTION_EDIT = 0;
	private final static int ACTION_DRAFT_LIST = 2;
	private final static int ACTION_PASSWORD = 3;
	private final static int ACTION_PREVIEW = 4;
	private final static int ACTION_REPLACE_DRAFT_FROM_BACK_BUTTON = 5;
	private final static int ACTION_REPLACE_DRAFT_FROM_SAVE_BUTTON = 6;

	/**
	 * onCreate<br>
	 * 画面描画
	 * @param Bundle savedInstanceState
	 * @return なし
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because Android rejects window features requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_post);

		/** Intentからユーザ情報取得 **/
		Intent intent = getIntent();
		if (intent != null) {
			mUserID = intent.getStringExtra("userID");
			mPassword = intent.getStringExtra("password");
	        mBlogID = intent.getStringExtra("blogID");
		} else {
			Toast.makeText(this, getString(R.string.string_could_not_get_user_information), Toast.LENGTH_SHORT).show();
			finish();
		}

		/** Create BLOG directory in storage if not exist **/
		makeDirectorys();
		/** Clear contents from EDIT directory unless "startingActivity" is set **/
		clearEditDir(intent);

		/** 各ボタン取得 **/
		mBtnSave = (ImageButton)findViewById(R.id.btnSave);
		mBtnPreview = (ImageButton)findViewById(R.id.btnPreview);
		mBtnPost = (ImageButton)findViewById(R.id.btnPost);
		mBtnBack = (ImageButton)findViewById(R.id.btnBack);

		/** 各ボタンにリスナを設定 **/
		mBtnSave.setOnClickListener(this);
		mBtnPreview.setOnClickListener(this);
		mBtnPost.setOnClickListener(this);
		mBtnBack.setOnClickListener(this);

		final InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// Keeps the soft keyboard hidden when the screen opens, so it appears only once the user
		// taps a field.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		/** 記事タイトルテストボックス取得 **/
		mEditTitle = (EditText)findViewById(R.id.editTitle);
		// Puts an extra into the title's input bundle that asks the input method to offer emoji.
		mEditTitle.getInputExtras(true).putBoolean("allowEmoji",true);

		/** プレビュー用テキストボックス取得 **/
		mEditPreview = (EditText)findViewById(R.id.editPreview);
		mEditPreview.setTextSize(BlogEditConstant.defaultTextSize);
		// The preview is not typed into directly; a touch on it opens the HTML editor instead.
		mEditPreview.setOnTouchListener(new View.OnTouchListener() {

			// プレビューボックスをプッシュしたらHTMLエディタに遷移
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only the release of the touch opens HtmlEditor, so a single tap starts one
				// editor; returning false still lets the EditText handle the touch itself.
				if ((v.getId() == R.id.editPreview) && (event.getAction() == MotionEvent.ACTION_UP)) {
					Intent intent = new Intent(PostActivity.this, HtmlEditor.class);
					intent.putExtra("userID", mUserID);
					intent.putExtra("password", mPassword);
					intent.putExtra("blogID", mBlogID);
					intent.putExtra("editHtml", mEditHtml);
					startActivityForResult(intent, ACTION_EDIT);
				}
				return false;
			}
		});

		// Consuming the Enter key-down hides the keyboard and keeps a newline out of the title.
		mEditTitle.setOnKeyListener(new View.OnKeyListener(){
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				//Enterキーが押されたときだけ実行、それ以外は無視。
			    if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
			    	//キーボードを閉じる
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
					 return true;
				}
				//イベントを伝達する
				return false;
			}
		});

		// A brand-new article fetches post options at once so the category field can be filled
		// through mGetPostOptionInterface.
		if (intent.getExtras().getBoolean("newArticle") == true) {
	        BackgroundGetPostOption task = new BackgroundGetPostOption(
	                this, mUserID, mPassword, mBlogID, mGetPostOptionInterface);
	        task.execute();
		}

		// Reopened with HTML from the caller: clearEditDir kept the EDIT folder for this case, so
		// Post.json is expected to exist and is read, updated and written back.
		if ( intent.getExtras().getBoolean("startingActivity") == true ) {
			setArticleTitle(intent);

			mEditHtml = intent.getStringExtra("editHtml");
			// isRichText also renders mEditHtml into the preview box; its result is stored in the
			// draft as the fromSmartPhone flag.
			boolean isRichText = isRichText();
			String EDITfilePath = Utils.getFolderPath(mBlogID, "EDIT") + File.separator + "Post.json";

			String jsonString = Utils.readSDCard(EDITfilePath);
            DraftBean bean = JSON.decode(jsonString, DraftBean.class);
            // set new field
            bean.setFromSmartPhone(isRichText);
            jsonString = JSON.encode(bean);
            try {
                Utils.saveSDCard(EDITfilePath, jsonString);
            } catch (Exception e) {
                Log.e(TAG, "failed to save jsonString");
            }

            // The draft's category id is kept here and later matched against category ids when the
            // option fetch succeeds.
            mSelectCategory = bean.getCategory_id();

            BackgroundGetPostOption task = new BackgroundGetPostOption(
                    this, mUserID, mPassword, mBlogID, mGetPostOptionInterface);
            task.execute();
		}

		// A nonzero article number loads that article from the server; its contents arrive in
		// mBackgroundBlogArticleGetInterface.
		if (intent.getExtras().getInt("article_no") != 0) {
			mArticle_no = intent.getExtras().getInt("article_no");
			new BackgroundBlogArticleGet(this, mUserID, mPassword, mBlogID, mArticle_no,
					mBackgroundBlogArticleGetInterface).execute();
		}


		mEditCategory = (EditText)findViewById(R.id.edtCategory);
		// The category box works as a button that opens the category picker; its text is set only
		// by code, never typed.
		mEditCategory.setOnTouchListener(new View.OnTouchListener(){
			// カテゴリボックスをプッシュしたらカテゴリ選択ダイアログを表示
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					// mIsPushEditCategory stops a second dialog or fetch from starting while one
					// is pending; the dialog's cancel listener and every option callback reset it.
					if (mIsPushEditCategory) {
						return false;
					} else {
						mIsPushEditCategory = true;
					}
					// With no category list yet, the list is fetched first; getSuccessed then sees
					// the flag still set and opens the dialog itself.
					if (mCategoryList != null) {
						showCategorySelectDialog();
					} else {
					    // カテゴリ一覧未取得の場合は取得してから表示
					    BackgroundGetPostOption task = new BackgroundGetPostOption(
                                PostActivity.this, mUserID, mPassword, mBlogID, mGetPostOptionInterface);
					    task.execute();
					}
				}
				return false;
			}
		});

		// The help button's listener is given the credentials and a device id built from the
		// application context.
		ImageButton btnHelp = (ImageButton)findViewById(R.id.btn_help);
		btnHelp.setOnClickListener(
				new HelpClickListner(PostActivity.this, mUserID, mPassword, SystemUtils.createUniqueId(getApplicationContext())));
	}

	/**
	 * 各Activityの終了時
	 * @param int requestCode
	 * @param int resultCode
	 * @param Intent data
	 * @return なし
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// HTMLエディタの終了時は編集後データを再取得
		if ((requestCode == ACTION_EDIT || requestCode == ACTION_DRAFT_LIST)
				&& resultCode == RESULT_OK) {
			// Both the HTML editor and the draft list return the edited title and HTML in the
			// result intent.
			retrieveArticles(requestCode, data);
		}

		// プレビュー画面から戻った場合
		if (requestCode == ACTION_PREVIEW && resultCode == RESULT_OK) {
			// An accepted preview continues into the same checks as the Post button.
			startPasswordSetting();
		}

		// パスワード設定画面から戻った場合
		if (requestCode == ACTION_PASSWORD && resultCode == RESULT_OK) {
	        // The password step finishing means the post flow is done, so RESULT_OK is passed on
	        // to this screen's caller.
	        Intent i = new Intent();
	        setResult(RESULT_OK, i);

	        finish();
		}

		// A draft replaced after pressing Back closes the screen, completing the "save and exit"
		// choice.
		if (requestCode == ACTION_REPLACE_DRAFT_FROM_BACK_BUTTON && resultCode == RESULT_OK) {
			finish();
		}

		// A replace started from the Save button keeps the screen open and only marks the edit as
		// saved.
		if (requestCode == ACTION_REPLACE_DRAFT_FROM_SAVE_BUTTON && resultCode == RESULT_OK) {
			// save OK
			mFlgEdit = false;
		}
	}

	/**
	 * Copies the returned title and HTML, re-renders the preview and stamps the rich-text flag
	 * into Post.json. mFlgEdit becomes true only after the HTML editor, so a draft opened from the
	 * draft list can be left without a save prompt.
	 */
	private void retrieveArticles(int requestCode, Intent data) {
		// With no result data the file is left alone, but the edit flag below is still updated.
		if (data != null) {
			setArticleTitle(data);
			mEditHtml = data.getStringExtra("editHtml");
			boolean isRichText = isRichText();

			String EDITfilePath = Utils.getFolderPath(mBlogID, "EDIT") + File.separator + "Post.json";
			String jsonString = Utils.readSDCard(EDITfilePath);
            DraftBean bean = JSON.decode(jsonString, DraftBean.class);
            // set new field
            bean.setFromSmartPhone(isRichText);
            jsonString = JSON.encode(bean);
            try {
                Utils.saveSDCard(EDITfilePath, jsonString);
            } catch (Exception e) {
                Log.e(TAG, "failed to save jsonString");
            }
		}

        // 再編集フラグ
        if (requestCode == ACTION_EDIT) {
        	mFlgEdit = true;
        }
        else {
        	mFlgEdit = false;
        }
	}

	/**
	 * フォーム領域の高さを現在の値で固定する<br>
	 * @param boolean hasFocus
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Runs on every focus change and turns the form's weighted height into its current pixel
		// height, so later window resizes no longer share extra space with it.
		super.onWindowFocusChanged(hasFocus);

    	LinearLayout layout = (LinearLayout)findViewById(R.id.layout_form);

        // 元々設定されている高さを取得
        int height = layout.getHeight();
        // layoutLPを取得
        LinearLayout.LayoutParams layoutLP = (LinearLayout.LayoutParams)layout.getLayoutParams();
        // 高さを元の値に設定
        layoutLP.height = height;
        // 高さの変動ファクターを0に設定
        layoutLP.weight = 0;
        // レイアウトを再設定
        layout.setLayoutParams(layoutLP);
        // サイズ適用
        layout.requestLayout();
	}

	/**
	 * 各ボタン押下時
	 * @param View v
	 */
	@Override
	public void onClick(View v) {
		// Dispatches the four header buttons by view id.
		switch (v.getId()) {
		case R.id.btnBack:
			// 編集画面から遷移した場合は、編集中止確認ダイアログを表示
	        if (mFlgEdit) {
	        	showCancelButtonDialog();
	        }
	        else {
				finish();
	        }

			break;
		case R.id.btnSave:
			// false means the save dialog leaves the screen open afterwards.
			saveDraft(false);
			break;
		case R.id.btnPreview:
			// Preview requires a non-empty title, an existing Post.json and a body that is not
			// null or empty; each failure shows a dialog and stops.
			String postTitle = mEditTitle.getText().toString();

			if (postTitle.equals("")) {
				showConfirmDialog(getString(R.string.dialog_title_title), getString(R.string.dialog_message_input_title), false);
				break;
			}

			String filePath = Utils.getFolderPath(mBlogID, "EDIT") + File.separator + "Post.json";

			// Post.jsonがない場合は未保存
			File file = new File(filePath);
			if (!file.exists()) {
				showConfirmDialog(getString(R.string.dialog_title_body), getString(R.string.dialog_message_input_body), false);
				break;
			}
			String json;
            String body;
			// Unlike startPasswordSetting, this check does not call Utils.isBodyValue, so any
			// non-empty body passes.
			try {
			    json = Utils.readSDCard(filePath);
                DraftBean bean = JSON.decode(json, DraftBean.class);
                body = bean.getBody();
                // 本文に何かしら値が存在するかチェック
                if (body == null || body.equals("")) {
                    showConfirmDialog(getString(R.string.dialog_title_body), getString(R.string.dialog_message_input_body), false);
                    break;
                }

                // The current title is written into Post.json before PreviewActivity opens, so the
                // saved draft matches what is previewed.
                bean.setTitle(postTitle);
                json = JSON.encode(bean);
                Utils.saveSDCard(Utils.getFolderPath(mBlogID, "EDIT") + File.separator + "Post.json", json);

    			// Preview画面に遷移
    			Intent intent = new Intent(PostActivity.this, PreviewActivity.class);
    	        intent.putExtra("userID", mUserID);
    	        intent.putExtra("password", mPassword);
    	        intent.putExtra("blogID", mBlogID);
    	        intent.putExtra("editHtml", mEditHtml);
    	        intent.putExtra("title", postTitle);
    	        intent.putExtra("body", body);
    	        startActivityForResult(intent, ACTION_PREVIEW);
                } catch (Exception e) {
				// Read or decode errors are only logged; no dialog tells the user.
				Log.e(TAG, "post error:" + e.toString());
				break;
				}

			break;
		case R.id.btnPost:
			// Post goes straight to the checks and scope dialog, skipping the preview.
			startPasswordSetting();
			break;
		}
	}

	/**
	 * バックキー押下時
	 * @param int keyCode
	 * @param KeyEvent event
	 * @return boolean
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// バックキー以外はそのまま終了
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			// Keys other than Back keep their default handling.
			return super.onKeyDown(keyCode, event);
		}
		// 編集画面から遷移した場合は、編集中止確認ダイアログを表示
        if (mFlgEdit) {
        	showCancelButtonDialog();
        }
        else {
			finish();
        }

		// super is not called for Back, so only the dialog or the finish call above decides what
		// happens.
		return false;
	}

	/**
	 * Creates the app folder, then the per-blog folders. The first time the blog's BLOG folder is
	 * created, downloading its decome data starts as well.
	 */
	private void makeDirectorys() {
		File torreviaDirectory = new File(BlogEditConstant.TORREVIA_FOLDER_PATH);
		if ( !torreviaDirectory.exists()) {
			// mkdir makes one level only, so the constant's parent folder must already exist; the
			// result is not checked.
			torreviaDirectory.mkdir();
		}
		File blogDirectory = new File( Utils.getFolderPath(mBlogID, "BLOG") );
		if ( !blogDirectory.exists()) {
			// Utils.makeDirectory builds the blog's folders; loadDecome then runs only on this
			// first creation.
			Utils.makeDirectory(mBlogID);
			loadDecome();
		}
	}

	/**
	 * Unless the screen was opened with "startingActivity", the EDIT folder is emptied so a new
	 * article does not pick up an earlier Post.json.
	 */
	private void clearEditDir(Intent intent) {
		boolean isStartingActivity = false;
		// An intent with no extras is treated as not starting, so the folder is cleared.
		Bundle b = intent.getExtras();
		if (b != null) {
		    isStartingActivity = b.getBoolean("startingActivity");
		}

		// "startingActivity" 指定時以外はEDITディレクトリの中身を削除
		if (!isStartingActivity) {
			File[] list =Utils.GetFileList(Utils.getFolderPath(mBlogID, "EDIT"));
			if (list != null) {
				for (File file: list) {
					// File.delete cannot remove a non-empty subfolder; a failed delete is only
					// logged and the loop goes on.
					boolean deleted = file.delete();
					if (deleted == false) {
						Log.e(TAG, "file delete error");
					}
				}
			}
		}
	}

	/**
	 * Starts a background download into the blog's BLOG folder, passing the first-download dialog
	 * title to the task.
	 */
	private void loadDecome() {
		BackgroundLoadDecome task = new BackgroundLoadDecome(this, mUserID, mPassword, mBlogID, Utils.getFolderPath(mBlogID, "BLOG"),
				getString(R.string.dialog_title_first_download));
		task.execute();
	}

	/**
	 * 確認ダイアログ表示<br>
	 * @param String title
	 * @param String body
	 * @param boolean finishFlg
	 */
	private void showConfirmDialog(String title, String body, final boolean finishFlg) {
		// Generic one-button message dialog; finishFlg true also closes the activity after OK, as
		// used after a save triggered by Back.
		AlertDialog.Builder adb = new AlertDialog.Builder(this);
		adb.setTitle(title);
		adb.setMessage(body);

		adb.setPositiveButton(getString(R.string.btn_OK), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				if (finishFlg) {
					finish();
				}
			}
		});
		adb.show();
	}

	/**
	 * 編集中止確認ダイアログ
	 */
	private void showCancelButtonDialog() {
		// Save-and-exit runs saveDraft(true); the exit then happens after the save message, or
		// after a draft replacement if ten drafts exist.
		AlertDialog.Builder adb = new AlertDialog.Builder(PostActivity.this);
		adb.setTitle(getString(R.string.btn_Cancel));
		adb.setMessage(getString(R.string.dialog_message_confirm_finish_edit));
		adb.setPositiveButton(getString(R.string.dialog_message_confirm_save), new DialogInterface.OnClickListener() {
			// 保存して終了
			@Override
			public void onClick(DialogInterface dialog, int which) {
				boolean fromBack = true;
				saveDraft(fromBack);
			}
		});
		adb.setNegativeButton(getString(R.string.dialog_message_confirm_unsave), new DialogInterface.OnClickListener() {
			// 保存せずに終了
			@Override
			public void onClick(DialogInterface dialog, int which) {
		          // Leave without saving: the EDIT folder is passed to File.delete and the screen
		          // closes whatever that returns.
		          File saveEditFolder = new File( Utils.getFolderPath(mBlogID, "EDIT") );
		      	  saveEditFolder.delete();
		        finish();
			}
		});
		adb.show();
	}

	/**
	 * 下書き保存処理
	 * @param true or false (ボタン押下or戻るボタン押下)
	 */
	private void saveDraft(Boolean fromBack) {

        // Reads Post.json from EDIT, applies the current title and category, decides the draft's
        // slot and creation stamp, checks the body and copies the whole EDIT folder to a Draft_
        // folder under BLOG.
        String title = mEditTitle.getText().toString();

	    // The millisecond time string serves as the new createdDate and as the draft folder
	    // suffix, for example "Draft_123456" for a value of 123456.
	    long nDate = System.currentTimeMillis();
	    String crtDate = String.valueOf(nDate);
        String json;

        String EDITfilePath = Utils.getFolderPath(mBlogID, "EDIT") + File.separator + "Post.json";

		// EDITフォルダが存在しなければ保存しない

		File editFolder = new File( Utils.getFolderPath(mBlogID, "EDIT") );
		// No EDIT folder means nothing was edited yet, so the user is told to enter a body.
		if (editFolder.exists()) {
            json = Utils.readSDCard(EDITfilePath);
            DraftBean bean = JSON.decode(json, DraftBean.class);
            bean.setTitle(title);
            // 選択したカテゴリID設定
    		if (mCategoryList != null) {
    			String categoryWord = mEditCategory.getText().toString();
    			// The box shows a label prefix followed by the name (see getCategoryStringHtml);
    			// the prefix is removed before comparing names, and no match leaves the bean's
    			// category id unchanged.
    			categoryWord = categoryWord.replace(getString(R.string.string_title_category), "");
    			for (int categoryIndex=0; categoryIndex < mCategoryList.size(); categoryIndex++) {
    				if (mCategoryList.get(categoryIndex).getCategory_name().equals(categoryWord)) {
                        bean.setCategory_id(mCategoryList.get(categoryIndex).getCategory_id());
    					break;
    				}
    			}
    		}

    		// An empty createdDate marks a draft never saved before; it gets the current stamp
    		// here.
    		if (bean.getCreatedDate() == null || bean.getCreatedDate().length() == 0 ) {
    			bean.setCreatedDate( crtDate );

    	        // 下書きフォルダの数確認
    	        if ( Utils.getDraftCount(mBlogID) >= 10) {

    	            // 本文エリアが空だったら入れ替え不要。
    	            if (bean.getBody() != null && bean.getBody().length() != 0
    	                    && Utils.isBodyValue( bean.getBody() )) {
    	            	// At ten or more drafts a new draft cannot be added; the encoded bean goes
    	            	// to the draft list to replace one, and nothing is copied here.
    	            	String saveJson = JSON.encode(bean);
    	            	showReplaceDraftDialog( fromBack, saveJson );
    	            } else {
    	            	// A blank body at the limit shows the body prompt instead of offering
    	            	// replacement.
    	            	showConfirmDialog(getString(R.string.dialog_title_body), getString(R.string.dialog_message_input_body), false);
    	            }
    	            return;
    	        }
    		} else {
    			// A draft saved before whose folder has since gone counts as new: at the limit it
    			// gets a fresh stamp and enters the replace flow.
    			File draftFolder = new File( Utils.getFolderPath(mBlogID, "BLOG") + File.separator + "Draft_" + bean.getCreatedDate() );
    			if ( !draftFolder.exists() ) {
    		        // 下書きフォルダの数確認
    		        if ( Utils.getDraftCount(mBlogID) >= 10) {
    		            bean.setCreatedDate( crtDate );
    		            String saveJson = JSON.encode(bean);

    		            showReplaceDraftDialog( fromBack, saveJson );
    			        return;
    			    }
    			}
    		}

    		// 本文チェック
            if ( bean.getBody() == null || bean.getBody().length() == 0 
                    || !Utils.isBodyValue( bean.getBody() )) {
            	// error
            	showConfirmDialog(getString(R.string.dialog_title_body), getString(R.string.dialog_message_input_body), false);
            } else {
            	// copyFolder is built from the old createdDate before it is overwritten, so that
            	// draft's previous folder can be removed. For example, createdDate 100 and crtDate
            	// 250 delete Draft_100 and copy EDIT to Draft_250.
            	File srcFolder = new File( Utils.getFolderPath(mBlogID, "EDIT" ));
        		File copyFolder = new File( Utils.getFolderPath(mBlogID, "BLOG") + File.separator + "Draft_" + bean.getCreatedDate() );

    			bean.setCreatedDate( crtDate );
        		if ( copyFolder.exists() ) {
            		//既存ディレクトリを消す
            		Utils.deleteFile(copyFolder);
            	}

        		// The destination is rebuilt from the new stamp set just above.
        		copyFolder = new File( Utils.getFolderPath(mBlogID, "BLOG") + File.separator + "Draft_" + bean.getCreatedDate() );

        		// Add createdDate to saving json
                String saveJson = JSON.encode(bean);

            	// Post.json is rewritten before copying so the copied folder holds the updated
            	// title, category and createdDate; a write failure is only logged.
            	try {Utils.saveSDCard(Utils.getFolderPath(mBlogID, "EDIT") + File.separator + "Post.json", saveJson);} catch (Exception e) {Log.e(TAG, e.toString());}

            	// The edit flag is cleared only if the copy succeeds; on IOException it stays set
            	// and a toast reports the error.
            	try {
            		Utils.copyDirectory(srcFolder, copyFolder);

            		// 再編集フラグを下ろす
            		mFlgEdit = false;

            		// 保存完了メッセージ
            		// 戻るボタンを押した場合は保存完了後に画面を閉じる
                    if ( fromBack ) {
                    	// From Back, OK on the message also closes the screen.
                    	showConfirmDialog(getString(R.string.dialog_title_save_article), getString(R.string.dialog_message_save_article), true);
                    } else {
                    	showConfirmDialog(getString(R.string.dialog_title_save_article), getString(R.string.dialog_message_save_article), false);
                    }
            	}
            	catch (IOException e)
            	{
            		Toast.makeText(this, getString(R.string.string_save_draft_error), Toast.LENGTH_SHORT).show();
            		Log.e("copyDirectory",e.toString());
            	}

            }
		} else {
			// 本文未入力
			showConfirmDialog(getString(R.string.dialog_title_body), getString(R.string.dialog_message_input_body), false);
		}
	}

    /**
     * OK opens the draft list in replace mode with the encoded bean. The request code records
     * whether Back or Save started it, so onActivityResult either closes the screen or only clears
     * mFlgEdit; dismissing does nothing.
     */
    private void showReplaceDraftDialog (final Boolean fromBack, final String saveJson) {
        AlertDialog.Builder adb = new AlertDialog.Builder(this);
        adb.setTitle( getString(R.string.dialog_title_save_article) );
        adb.setMessage( getString(R.string.dialog_message_confirm_replace_draft) );
        adb.setPositiveButton( getString(R.string.btn_OK), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 下書きリストに遷移して選択後に上書き保存
                Intent intentDraftBoxList = new Intent(PostActivity.this, DraftListActivity.class);
                intentDraftBoxList.putExtra("replace_draft", true);
                intentDraftBoxList.putExtra("saveString", saveJson);
                if ( fromBack ) {
                	// 下書き上書き保存成功時に終了
                    startActivityForResult(intentDraftBoxList, ACTION_REPLACE_DRAFT_FROM_BACK_BUTTON);
                } else {
                	startActivityForResult(intentDraftBoxList, ACTION_REPLACE_DRAFT_FROM_SAVE_BUTTON);
                }
            }
        });
        adb.show();
    }

	/**
	 * 公開範囲選択ダイアログ
	 */
	private void showScopeSelectDialog(final String postTitle, final DraftBean bean) {
		// パスワードリストの選択肢を作成
		ArrayAdapter<String> scopeAdapter = new ArrayAdapter<String>(this, android.R.layout.select_dialog_singlechoice);
		// Row order is fixed: 0 no password, 1 friends only, then one row per pass key in list
		// order. postArticle relies on this order to map rows back to keys.
		scopeAdapter.add(getString(R.string.string_no_password));
		scopeAdapter.add(getString(R.string.string_is_friend_only));
		for(int i = 0; i < mPassKeyList.size(); i++){
			scopeAdapter.add(String.format(getString(R.string.string_password_set), mPassKeyList.get(i).getKey_word()));
		}

		// まず下書きで指定した公開範囲を取得
		if (bean.getIs_friend_only() == 1) {
			mSelectScope = PUBLIC_RANGE_FRIEND;
		} else if (bean.getKey_no() == 0) {
			mSelectScope = PUBLIC_RANGE_ALL;
		} else {
			int index = PUBLIC_RANGE_FRIEND + 1; // after there were 0: no password and 1: friend only
			for(PassKeyListBean passKeyList: mPassKeyList) {
				if (passKeyList.getKey_no() == bean.getKey_no()) {
					mSelectScope = index;
				}
				index++;
			}
		}

		// 公開範囲選択ダイアログ
		AlertDialog.Builder scopeDialog = new AlertDialog.Builder(this);
		scopeDialog.setTitle(getString(R.string.dialog_title_select_scope));
		// レイアウトを設定
        LayoutInflater inflater = LayoutInflater.from(this);
        View scopeView = inflater.inflate(R.layout.layout_dialog_scope_select, null);
        // 選択肢をListViewに追加
		ListView listScope = (ListView)scopeView.findViewById(R.id.list_scope);
		listScope.setAdapter(scopeAdapter);
		listScope.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		// Pre-checks the row chosen above so the dialog opens on the draft's current scope.
		listScope.setItemChecked(mSelectScope, true);
		listScope.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Tapping only records the row; nothing is posted until the post button is
				// pressed.
				mSelectScope = position;

			}
		});
		scopeDialog.setView(scopeView);

		// ボタンを設定
		final AlertDialog dialog = scopeDialog.create();
		// The cancel and post buttons live in the custom layout, so their listeners are attached
		// after show; cancelling leaves mSelectScope as last tapped.
		dialog.show();
		Button btnScopeCanceclButton = (Button)(scopeView.findViewById(R.id.btn_scope_cancel));
		btnScopeCanceclButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		Button btnScopePostButton = (Button)(scopeView.findViewById(R.id.btn_scope_post_immediate));
		btnScopePostButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				postArticle(postTitle, bean);
				dialog.dismiss();
			}
		});

	}

	/**
	 * 記事投稿処理
	 * @param String postTitle
	 * @param DraftBean bean
	 */
	private void postArticle(String postTitle, DraftBean bean) {
		// Rows 2 and up become public plus a pass key. For example, row 3 gives scope 0 and the
		// key_no of mPassKeyList.get(1); row 1 gives scope 1 and key 0.
		int publicScope = mSelectScope;
		int passwordId = 0;
		// パスワード指定
		if (publicScope >= PUBLIC_RANGE_FRIEND + 1) {
			publicScope = PUBLIC_RANGE_ALL;
			passwordId = mPassKeyList.get(mSelectScope - (PUBLIC_RANGE_FRIEND + 1)).getKey_no();
		}

		// json設定
		bean.setTitle(postTitle);
        // Scope values 0 and 1 double as the friends-only flag stored in the bean.
        bean.setIs_friend_only(publicScope);
        bean.setKey_no(passwordId);


		// 選択したカテゴリID設定
		String selectedCategory = mEditCategory.getText().toString();
		Log.v(TAG, "categoryName: " + selectedCategory);
		int tmpCategoryId = 0;
		for (CategoryListBean category: mCategoryList) {
			if ( selectedCategory.equals(getString(R.string.string_title_category) + category.getCategory_name()) ) {
				tmpCategoryId = category.getCategory_id();
				break;
			}
		}
		// If setting the id throws, the first category's id is used.
		try {
			bean.setCategory_id(tmpCategoryId);
		} catch (Exception e) {
			e.printStackTrace();
			bean.setCategory_id(mCategoryList.get(0).getCategory_id());
		}

		String json = JSON.encode(bean);
		try {
		    // The bean must reach Post.json before posting; if saving fails, a non-cancelable
		    // error dialog shows and nothing is sent.
		    Utils.saveSDCard(Utils.getFolderPath(mBlogID, "EDIT") + File.separator + "Post.json", json);
		} catch (Exception e) {
			e.printStackTrace();
			AlertDialog.Builder builder = new AlertDialog.Builder(PostActivity.this);
	        builder.setTitle(getString(R.string.dialog_title_data_error))
	             .setMessage(getString(R.string.dialog_message_post_failed_sd))
	             .setCancelable(false)
	             .setPositiveButton(getString(R.string.btn_OK), new DialogInterface.OnClickListener() {
	                 public void onClick(DialogInterface dialog, int id) {
	                      dialog.cancel();
	                 }
	             });
	        builder.show();
			return;
		}

		// Article number 0 means a new article, uploaded by passing its body to
		// BackgroundCommitImages; otherwise the whole bean goes to BackgroundBlogArticleUpdate.
		// Both get the scope as a string.
		if (bean.getArticle_no() == 0) {
	         BackgroundCommitImages task = new BackgroundCommitImages(
	                 this, mUserID, mPassword, mBlogID, String.valueOf(publicScope));
	         task.execute(bean.getBody());
		} else {
		    BackgroundBlogArticleUpdate task = new BackgroundBlogArticleUpdate(
		            this, mUserID, mPassword, mBlogID, String.valueOf(publicScope));
		    task.execute(bean);
		}
	}

	/**
	 * 入力チェック後、公開範囲選択ダイアログを表示<br>
	 */
	private void startPasswordSetting() {
		// Checks run in order: title, Post.json present, body non-empty and accepted by
		// Utils.isBodyValue, category chosen; the first failure shows its dialog, and only when
		// all pass does the scope dialog open.
		String postTitle = mEditTitle.getText().toString();

		if (postTitle.equals("")) {
			showConfirmDialog(getString(R.string.dialog_title_title), getString(R.string.dialog_message_input_title), false);
		} else {
			String filePath = Utils.getFolderPath(mBlogID, "EDIT") + File.separator + "Post.json";
			// Post.jsonがない場合は未保存
			File file = new File(filePath);
			if (!file.exists()) {
				showConfirmDialog(getString(R.string.dialog_title_body), getString(R.string.dialog_message_input_body), false);
			} else {
                String jsonString;
				try {
					jsonString = Utils.readSDCard(filePath);
					DraftBean bean = JSON.decode(jsonString, DraftBean.class);
		            // 本文に何かしら値が存在するかチェック
					if (bean.getBody() == null || bean.getBody().length() == 0
					        || !Utils.isBodyValue( bean.getBody() ) ) {
						showConfirmDialog(getString(R.string.dialog_title_body), getString(R.string.dialog_message_input_body), false);
					} else {
						if (mSelectCategory == -1) {
							showConfirmDialog(getString(R.string.lbl_category), getString(R.string.dialog_message_input_category), false);
						} else {

							showScopeSelectDialog(postTitle, bean);
						}
					}

					} catch (Exception e) {
					// Read or decode failures are only logged, so the Post button then appears to
					// do nothing.
					Log.e(TAG, "post error:" + e.toString());
				}
			}
		}
	}

	/**
	 * カテゴリ選択ダイアログ表示<br>
	 */
	private void showCategorySelectDialog() {
		// カテゴリリストの作成
		ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, android.R.layout.select_dialog_item);
		// Rows follow mCategoryList order, so the tapped position is also an index into that list.
		for (int i = 0; i < mCategoryList.size(); i++) {
			arrayAdapter.add(mCategoryList.get(i).getCategory_name());
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.dialog_title_category_setting));
		builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Choosing a row clears the -1 "no category" state and shows the label prefix plus
				// the name.
				mSelectCategory = which;
				mEditCategory.setText( getCategoryStringHtml(mCategoryList.get(mSelectCategory).getCategory_name()) );
				// cancel rather than dismiss fires the cancel listener, so both choosing and
				// backing out release mIsPushEditCategory.
				dialog.cancel();
			}
		});
		// 押下状態を解除
	    builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
	        @Override
	        public void onCancel(DialogInterface dialog) {
	        	mIsPushEditCategory = false;

	        }
	    });
		builder.show();
	}

	/**
	 * 本文プレビューを設定し、リッチテキストとして扱うかを返す<br>
	 */
	private boolean isRichText() {
	    // Returns true when mEditHtml is null, without touching the preview. With HTML and
	    // Utils.getAppOK true, it renders rich text at screen width and applies any page
	    // background. With getAppOK false, or if conversion or colour parsing throws, it shows the
	    // raw HTML on white.
	    boolean isRich = false;
		// HTMLエディタ編集後、プレビュー
		// PostActivity遷移時、EDIT内のsaveJsonのbodyプレビュー
		if ( mEditHtml != null ) {
			// アプリ内DBに情報があれば以降の処理を行う
			if (Utils.getAppOK(mBlogID)) {

				WindowManager wm = (WindowManager)getSystemService(WINDOW_SERVICE);
				Display display = wm.getDefaultDisplay();
				try {
					Spannable spanItem = Utils.htmlToRichText(mEditHtml, this, display, Utils.getScreenWidth(this));
					mEditPreview.setText(spanItem);
					isRich = true;
					// 背景色の取得
					String colorCode = Utils.getHtmlBackground(mEditHtml);
					// No background colour in the HTML leaves the preview's current background.
					if (colorCode != null) {
						mEditPreview.setBackgroundColor(Color.parseColor(colorCode));
					}

				} catch (Exception e) {
					mEditPreview.setText(mEditHtml);
					mEditPreview.setBackgroundColor(Color.parseColor("#ffffff"));
				}

			}
			else {
				mEditPreview.setText(mEditHtml);
				mEditPreview.setBackgroundColor(Color.parseColor("#ffffff"));
			}
		} else {
			isRich = true;
		}
		return isRich;
	}

	/**
	 * 記事再編集時に記事タイトル設定<br>
	 * @param Intent intent
	 */
	private void setArticleTitle(Intent intent ) {

		// A missing "title" extra keeps whatever title is already in the box.
		String articleTitle = intent.getStringExtra("title");
		if (articleTitle != null) {
			mEditTitle.setText(articleTitle);
		}
	}

	/**
	 * 予約投稿ダイアログ表示
	 * @param String postTitle
	 * @param DraftBean bean
	 */
	private void showReservePostDialog(final String postTitle, final DraftBean bean) {
		// Scheduled-post dialog; the date and time labels stay in sync through the picker
		// listeners and are filled once at the end.
		final View reserveView = LayoutInflater.from(this).inflate(R.layout.layout_dialog_reserve_post, null);
		final DatePicker datePicker = (DatePicker)reserveView.findViewById(R.id.datePicker);
		// 初期値は現在時刻の30分後
		Calendar calendar = Calendar.getInstance();
		// Adding 30 minutes rolls over hour and day as needed, so 23:45 becomes 00:15 on the next
		// day.
		calendar.add(Calendar.MINUTE, 30);
		datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH),
				new DatePicker.OnDateChangedListener() {
			@Override
			public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				updateDateText(reserveView);
			}
		});
		final TimePicker timePicker = (TimePicker)reserveView.findViewById(R.id.timePicker);
		timePicker.setIs24HourView(true);
		timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
		timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
			@Override
			public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
				updateTimeText(reserveView);
			}
		});

		AlertDialog.Builder reserveDialog = new AlertDialog.Builder(this);
		reserveDialog.setTitle(getString(R.string.dialog_title_reserve_post));
		reserveDialog.setView(reserveView);
		// キャンセル時は公開範囲選択ダイアログに戻る
		reserveDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				showScopeSelectDialog(postTitle, bean);
			}
		});

		// ボタンを設定
		final AlertDialog dialog = reserveDialog.create();
		dialog.show();
		Button btnReserveCancel = (Button)(reserveView.findViewById(R.id.btn_reserve_cancel));
		btnReserveCancel.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		Button btnReservePost = (Button)(reserveView.findViewById(R.id.btn_reserve_post));
		btnReservePost.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Clearing focus makes the pickers take any value still being typed before it is
				// read.
				datePicker.clearFocus();
				timePicker.clearFocus();
				// Shows the chosen date and time in a toast, adding 1 to the zero-based month.
				Toast.makeText(PostActivity.this,
						String.format("\u4e88\u7d04\u6295\u7a3fAPI\u547c\u3073\u51fa\u3057\n%d/%d/%d %02d:%02d",
								Integer.valueOf(datePicker.getYear()), Integer.valueOf(datePicker.getMonth() + 1),
								Integer.valueOf(datePicker.getDayOfMonth()), timePicker.getCurrentHour(),
								timePicker.getCurrentMinute()), Toast.LENGTH_SHORT).show();
				dialog.dismiss();
			}
		});
		updateDateText(reserveView);
		updateTimeText(reserveView);
	}

	/**
	 * 予約投稿ダイアログの日付表示を更新
	 * @param View layoutDialog
	 */
	private void updateDateText(View layoutDialog) {
		TextView dateText = (TextView)layoutDialog.findViewById(R.id.text_date_pick);
		DatePicker datePicker = (DatePicker)layoutDialog.findViewById(R.id.datePicker);
		// DatePicker months start at 0, hence the +1.
		dateText.setText(String.format(getString(R.string.string_date_format), Integer.valueOf(datePicker.getYear()),
				Integer.valueOf(datePicker.getMonth() + 1), Integer.valueOf(datePicker.getDayOfMonth())));
	}

	private CharSequence getCategoryStringHtml( String category )
    {
        // The grey label followed by the name yields plain text of prefix plus name, which
        // saveDraft and postArticle take apart again to find the category.
        String htmlString = "<font color=\"#AAAAAA\">" + getString( R.string.string_title_category ) + "</font>";
        htmlString = htmlString + category;

        return Html.fromHtml(htmlString);
    }

	/**
	 * 予約投稿ダイアログの時刻表示を更新
	 * @param View layoutDialog
	 */
	private void updateTimeText(View layoutDialog) {
		TextView timeText = (TextView)layoutDialog.findViewById(R.id.text_time_pick);
		TimePicker timePicker = (TimePicker)layoutDialog.findViewById(R.id.timePicker);
		timeText.setText(String.format(getString(R.string.string_time_format), timePicker.getCurrentHour(),
				timePicker.getCurrentMinute()));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reports resume to the SmartBeat SDK, paired with the pause call below.
		SmartBeat.notifyOnResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		SmartBeat.notifyOnPause(this);
	}

	/**
	 * カテゴリ一覧取得処理コールバック
	 */
	private BackgroundGetPostOption.GetPostOptionInterface mGetPostOptionInterface = new BackgroundGetPostOption.GetPostOptionInterface() {
		// Turns the stored category id into a displayed name. -1 becomes 0, and the first category
		// whose id equals mSelectCategory is shown. With ids [3, 7] and 7 selected the second name
		// appears; with no match, the first category's name is used.
		@Override
		public void getSuccessed() {
			// カテゴリが未設定の場合は0にする
	          if (mSelectCategory == -1) {
	                mSelectCategory = 0;
	          }

	        // カテゴリ取得完了
             Log.d(TAG, "selectCategory: " + mSelectCategory);
             // Select mCategoryList and setText
             int indexCategory = 0;
             String setCategoryString = "";
             for (CategoryListBean category: mCategoryList) {
                 Log.d(TAG, "category.getCategory_id() : " +
                         category.getCategory_id());
                 if (category.getCategory_id() == mSelectCategory) {
                     setCategoryString = mCategoryList.get(indexCategory).getCategory_name();
                     break;
                 }
                 indexCategory++;

             }

             try {
                // An empty name means no id matched, so the first category is shown instead.
                mEditCategory.setText( getCategoryStringHtml(setCategoryString) );
                if(setCategoryString.length() == 0){
                    mEditCategory.setText( getCategoryStringHtml(mCategoryList.get(0).getCategory_name()) );
                 }
             } catch (Exception e) {
            	 // If building the text throws, the first category's name is shown.
            	 e.printStackTrace();
            	 mEditCategory.setText( getCategoryStringHtml(mCategoryList.get(0).getCategory_name()) );
             }
	         // Opens the picker if a tap on the category box is what started this fetch, then
	         // clears the guard.
	         if (mIsPushEditCategory) {
	            showCategorySelectDialog();
	         }
	         mIsPushEditCategory = false;
		}

		@Override
		public void getError() {
    		// On error the category box is emptied and the guard released so a later tap can
    		// retry.
    		mEditCategory.setText("");
			showConfirmDialog(getString(R.string.dialog_title_network_error), getString(R.string.dialog_message_get_category_failed), false);
			mIsPushEditCategory = false;
		}

		@Override
		public void getFailed() {
    		// Same handling as getError: empty box, message, guard released.
    		mEditCategory.setText("");
    		showConfirmDialog(getString(R.string.dialog_title_network_error), getString(R.string.dialog_message_get_category_failed), false);
    		mIsPushEditCategory = false;
		}
	};

	private BackgroundBlogArticleGet.BackgroundBlogArticleGetInterface mBackgroundBlogArticleGetInterface = new BackgroundBlogArticleGet.BackgroundBlogArticleGetInterface() {
		@Override
		public void onGetResult(String postData) {
			// A null result means the article could not be fetched; the screen closes after a
			// connection-settings toast.
			if (postData == null) {
                Toast.makeText( PostActivity.this.getApplicationContext(), getString( R.string.dialog_message_confirm_communication_setting ), Toast.LENGTH_LONG ).show();
				finish();
			} else {
			    DraftBean bean = JSON.decode(postData, DraftBean.class);

				// 値設定
				String title = bean.getTitle();
                if (title != null) mEditTitle.setText(title);
                mEditHtml = bean.getBody();
                // Holds the article's category id until the option fetch below turns it into a
                // name.
                mSelectCategory = bean.getCategory_id();


		      BackgroundGetPostOption task = new BackgroundGetPostOption(
		                PostActivity.this, mUserID, mPassword, mBlogID, mGetPostOptionInterface);
		        task.execute();
				// Renders the body and writes the article into EDIT/Post.json, which later saves,
				// previews and posts read; a nonzero article_no there sends postArticle to the
				// update task.
				if (mEditHtml != null) {
					// 本文プレビュー領域を設定
					boolean isRichText = isRichText();
					String EDITfilePath = Utils.getFolderPath(mBlogID, "EDIT") + File.separator + "Post.json";
					// set new field
					bean.setFromSmartPhone(isRichText);
					postData = JSON.encode(bean);
					try {
					    Utils.saveSDCard(EDITfilePath, postData);
					} catch (Exception e) {
					    Log.e(TAG, "failed to save jsonString");
					}
				}
			}
		}
	};

}
