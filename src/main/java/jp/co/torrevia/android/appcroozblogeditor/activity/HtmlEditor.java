/*
 * Runs a blog-post editor screen that keeps the post as Android spanned text and turns it into
 * HTML when the user is done. onCreate loads HTML from the intent, either as rich text or as raw
 * source, and wires the Cancel and Done buttons. Done writes the HTML into the blog's Post.json
 * and returns it to the caller. The bottom menus set style fields (font size, font colour,
 * background colour, alignment), and the text watcher applies them to new text. Pictures are
 * inserted as literal <img> tag text covered by an ImageSpan. Results from the picker, camera,
 * photo editor and link screens all come back through onActivityResult, which uses the caret range
 * saved before each launch. Decorative image lists are read from a local database and can be
 * refreshed on a worker thread, whose results are posted back to the UI thread.
 */
package jp.co.torrevia.android.appcroozblogeditor.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.Layout.Alignment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.AlignmentSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageButton;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.smrtbeat.SmartBeat;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import jp.co.torrevia.android.appcroozblogeditor.TorreviaAPI.BackgroundLoadDecome;
import jp.co.torrevia.android.appcroozblogeditor.TorreviaAPI.TorreviaAPI;
import jp.co.torrevia.android.appcroozblogeditor.R;
import jp.co.torrevia.android.appcroozblogeditor.Utils.HtmlEditorUtil;
import jp.co.torrevia.android.appcroozblogeditor.Utils.ImageUtils;
import jp.co.torrevia.android.appcroozblogeditor.Utils.Utils;
import jp.co.torrevia.android.appcroozblogeditor.bean.DraftBean;
import jp.co.torrevia.android.appcroozblogeditor.bean.ImageListBean;
import jp.co.torrevia.android.appcroozblogeditor.bean.SettingPositionData;
import jp.co.torrevia.android.appcroozblogeditor.bean.SpanBean;
import jp.co.torrevia.android.appcroozblogeditor.bean.UInfoSingleton;
import jp.co.torrevia.android.appcroozblogeditor.etc.AdjustSelectionEditText;
import jp.co.torrevia.android.appcroozblogeditor.etc.BlogEditConstant;

import net.arnx.jsonic.JSON;

/**
 * <HTMLエディター> バックキーを押すと、キャンセルボタンと同じ確認ダイアログを表示する。
 */
public class HtmlEditor extends Activity {
	/**
	 * Static, and set in onCreate. It is true when the text is edited as raw source: when the
	 * draft was not made by the rich editor, or when rich conversion threw. In that case the menu
	 * is hidden, no touch listener or text watcher is attached, and Done returns the text
	 * unchanged.
	 */
	public static boolean mFlgPlain = false;

	// エラーTAG
	private final String TAG = "HtmlEditor";

	// Editステータス
	private static final int ACTION_PICK_IMAGE = 0;
	/**
	 * Request codes for startActivityForResult; each onActivityResult helper matches its own code.
	 * The image registration screen is started with the literal code 5, which these values do not
	 * use.
	 */
	private static final int ACTION_ADD_LINK = 1;
	private static final int ACTION_PHOTOGRAPHING = 2;
	private static final int ACTION_PICK_EDIT = 3;

	// LayoutViewObject
	private AdjustSelectionEditText mEditText;
	private ImageButton mBtnCancel;
	private ImageButton mBtnDone;
	private RadioGroup mRadioGroupMenu;
	private RadioButton mRadioInput;
	private LinearLayout mLayoutBottom;
	private TextView mCurrentSize;
	private ToggleButton mToggleFontOrBackground;
	private SeekBar mSizeSeek;

	// マップ
	private static Map<Integer, Integer> mMapLayout = new HashMap<Integer, Integer>();
	/**
	 * Both static maps are refilled in every onCreate. The first maps menu radio ids to
	 * bottom-panel layouts. This one maps seek-bar progress 0 to 9 to font sizes. Only those ten
	 * keys exist, so the seek bar's progress must stay within 0 to 9.
	 */
	private static Map<Integer, Integer> mFontSizeMap = new HashMap<Integer, Integer>();

	// 下部メニュー表示用のレイアウト
	private LinearLayout mLayoutTouch;

	// UIスレッドで処理を行うためのハンドラ
	private final static Handler mHandler = new Handler();

	// 内部座標格納用変数
	private int mBottomHeight;
	/**
	 * Top of the menu radio group, read once on the first menu press. It is used as the top margin
	 * of the bottom panel.
	 */
	private int mMenuHeight;

	// シングルタッチ判別
	private boolean mFirstPressed = true;
	/**
	 * Lets only one decorative-list refresh run at a time. It is cleared when the posted result
	 * runs, on cancel, and in onStop.
	 */
	private boolean mIsPressed = false;

	// 前景色か背景色が選択
	private boolean mIsToggleBackground = false;

	// スタイル解析時に追加した部分はリッチテキストに変換しないようにするため
	private boolean mDecorateFlag = true;

	// メニュー操作用のインスタンス
	private LayoutInflater mInflater;

	// 改行追加削除フラグ
	private boolean mIsDeleteNewLineCharacter = false;

	// ペースト結果フラグ
	private boolean mPasteImage = false;

	// メニュー操作用インスタンス
	private View mMyView = null;

	// フォントサイズ
	private int mFontSize = BlogEditConstant.defaultTextSize;

	// モード
	private int mMode = R.id.btnInput;

	// テキストの色
	private String mFontColor = "#000000";
	/**
	 * Static, so it is shared by every editor instance and exposed through the static accessors at
	 * the end. onCreate resets it, and Done passes it to richTextToHtml.
	 */
	private static String mBackgroundColor;

	// 選択中の色ボタンのID
	private int mSaveBackButtonId = 0;
	/**
	 * Ids of the outer and inner frames of the highlighted colour swatch; 0 means none. Both are
	 * zeroed whenever setColorList rebuilds the swatches, because the old views are gone.
	 */
	private int mSaveFrontButtonId = 0;

	/**
	 * Alignment of the last align button pressed. updateAlignmentSpan applies it when text is
	 * typed into an empty editor.
	 */
	private Alignment mTextAlignment = Alignment.ALIGN_NORMAL;
	/**
	 * Alignment picked while the caret sat at the start of an empty last line, where there was
	 * nothing to span yet. The next text typed at the end after a newline takes it, and most
	 * insertion paths in updateAlignmentSpan reset it to null.
	 */
	private Alignment mLastAlignment = null;

	private InputMethodManager mImm;

	// SeekBarの1目盛りの位置ポジション
	private int mSaveProgress = 1;

	// コランベース用ID・パスワード・ブログID
	private String mUserID;
	/**
	 * Credentials and blog id from the intent, passed to the decorative-list API call.
	 */
	private String mPassword;
	private String mBlogID;

	// ペースト開始・終了位置
	private int mCurStart;
	/**
	 * Caret range saved before an image or link result is inserted. After the inserting setText,
	 * the text watcher restores the selection to this range while mPasteImage is set.
	 */
	private int mCurEnd;

	// 選択された画像
	private Uri mSelectImage;

	// リンク開始・終了位置
	private int mLinkSelectionStart;
	/**
	 * Caret or selection remembered by decorationClick when EditLink is launched, because the
	 * EditText selection may change before the result arrives.
	 */
	private int mLinkSelectionEnd;

	// カメラで撮影された写真
	String mPhotoFileName = null;
	/**
	 * Set before the camera is launched; a photo editor result overwrites it with the path that
	 * screen returns.
	 */
	String mPhotoFilePath = null;

	// API Error
	private boolean mFlgAPIError;

	/**
	 * Error title and message written by the API failure callbacks; the posted runnable in
	 * updateBtnEvent shows them in a dialog.
	 */
	private String mStrAPIErrorTitle;

	private String mStrAPIErrorMessage;

	/**
	 * Static path of Post.json in the blog's EDIT folder. It is read and rewritten on new-post
	 * creation and on Done.
	 */
	private static String mPostJsonPath;

	/**
	 * オーバライドする関数: onCreate()[任意] オーバライドするとき: 独自の処理を行うことを示す。
	 *
	 * <処理> 画面構築時に呼び出される 変数の初期化
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Order matters here: requestWindowFeature has to run before setContentView.
		super.onCreate(savedInstanceState);
		// タイトルバーを表示しない
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 画面レイアウトをmain.xmlから読み込み
		setContentView(R.layout.main);

		// コランブログ画面のIDとパスワードを取得
		Intent intent = getIntent();
		// mPostJsonPath is static, so without an intent it keeps whatever value an earlier editor
		// set.
		if (intent != null) {
			mUserID = intent.getStringExtra("userID");
			mPassword = intent.getStringExtra("password");
			mBlogID = intent.getStringExtra("blogID");

			mPostJsonPath = Utils.getFolderPath(mBlogID, "EDIT") + File.separator
					+ "Post.json";
		}

		// bottomのレイアウトを保存
		for (int i = 0; i < BlogEditConstant.arrayID.length; i++) {
			// Pairs arrayID[i] with arrayLayout[i], so arrayLayout must be at least as long as
			// arrayID. Map.put overwrites, so refilling on each onCreate leaves one entry per id.
			mMapLayout.put(BlogEditConstant.arrayID[i], BlogEditConstant.arrayLayout[i]);
		}

		// マップを使って配列でフォントサイズを格納
		for (int i = 0; i < 10; i++) {
			// Reads fontSizeArray[0] to [9], so that array needs at least ten entries.
			mFontSizeMap.put(i, BlogEditConstant.fontSizeArray[i]);
		}

		// 背景の初期色を設定
		mBackgroundColor = "#00000000";

		// Height in pixels given to every bottom panel that is inflated.
		mBottomHeight = getResources().getDimensionPixelSize(R.dimen.bottom_height);

		// Looked up first because the allowEmoji extra and all the later setup use it.
		mEditText = (AdjustSelectionEditText) findViewById(R.id.editText);

		// 絵文字を許可
		mEditText.getInputExtras(true).putBoolean("allowEmoji", true);

		mBtnCancel = (ImageButton) findViewById(R.id.btnCancel);
		mBtnDone = (ImageButton) findViewById(R.id.btnDone);
		mRadioGroupMenu = (RadioGroup) findViewById(R.id.radioGroupMenu);
		mRadioInput = (RadioButton) findViewById(R.id.btnInput);
		mLayoutBottom = (LinearLayout) findViewById(R.id.layoutBottom);
		mLayoutTouch = (LinearLayout) findViewById(R.id.layoutTouch);
		mRadioInput.setChecked(true);

		// Used to show the keyboard in input mode and hide it when a panel opens or the screen
		// stops.
		mImm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		// 既に投稿下書きに保存されているHTMLの場合
		String html = getIntent().getStringExtra("editHtml");
		if (html != null) {
			// getAppOK decides whether the saved draft is tried as rich text. If not, the HTML is
			// shown as plain source.
			if (Utils.getAppOK(mBlogID)) {
				WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
				Display display = wm.getDefaultDisplay();
				try {
					// Any exception from the conversion falls through to the catch below, which
					// shows the raw HTML and switches to plain mode.
					Spannable str = Utils.htmlToRichText(html, this, display, Utils.getScreenWidth(this));
					mEditText.setText(str);
					mEditText.setBackgroundColor(Color.parseColor(mBackgroundColor));
					mFlgPlain = false;
				}
				// リッチテキストに変換不能なHTMLのため、プレーンテキストとしてそのまま取り扱う場合
				catch (Exception e) {
					mEditText.setText(html);
					mEditText.setBackgroundColor(Color.parseColor("#00000000"));
					mFlgPlain = true;
				}
			}
			// ETCブログの場合
			else {
				mEditText.setText(html);
				mEditText.setBackgroundColor(Color.parseColor("#00000000"));
				mFlgPlain = true;
			}
		}
		// 無題で新規投稿する場合
		else {
			mFlgPlain = false;
			// A new post starts in rich mode. Its draft is marked app_ok so that reopening it
			// takes the rich path. A failed save is only logged.
			String jsonString = Utils.readSDCard(mPostJsonPath);
			DraftBean draftBean = JSON.decode(jsonString, DraftBean.class);
			// リッチエディッタを使用して作成
			draftBean.setApp_ok(true);
			String saveString = JSON.encode(draftBean);
			try {
				Utils.saveSDCard(mPostJsonPath, saveString);
			} catch (Exception e) {
				Log.e(TAG, "failed to save jsonString");
			}
		}
		// In plain mode only the allowEmoji extra changes and the menu is hidden. No watcher is
		// attached, so typing adds no spans.
		if (mFlgPlain) {
			// ETCブログの場合、絵文字を禁止
			mEditText.getInputExtras(true).putBoolean("allowEmoji", false);
			mRadioGroupMenu.setVisibility(View.GONE);
		} else {
			mRadioGroupMenu.setOnCheckedChangeListener(mRadioGroupMenuOnCheckedChangeListener);
			mEditText.setTextSize(BlogEditConstant.defaultTextSize);
			// Any touch on the text closes an open bottom panel and selects input mode again.
			// Returning false lets the EditText still handle the touch itself, for example to
			// place the caret.
			mEditText.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (mLayoutTouch != null) {
						mLayoutBottom.removeView(mLayoutTouch);
						mLayoutTouch = null;
					}
					mRadioInput.setChecked(true);
					mMode = R.id.btnInput;
					return false;
				}
			});
			// The watcher styles new text and keeps alignment spans in step after each edit; it is
			// added only in rich mode.
			mEditText.addTextChangedListener(mEditTextWatcher);
		}

		// カーソルを末尾に移動
		mEditText.setSelection(mEditText.getText().length());

		// Kept for inflating the bottom panels in setColorList and the menu listener.
		mInflater = LayoutInflater.from(this);

		// キャンセルボタンをタッチ
		mBtnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the same confirmation dialog that the Back key shows in onKeyDown.
				HtmlEditorUtil.showAlertDialog(getApplication(), HtmlEditor.this);
			}
		});

		// デーンボタンをタッチ
		mBtnDone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Drops the input method's composing spans so they do not reach the HTML
				// conversion.
				mEditText.clearComposingText();

				Editable editable = mEditText.getText();

				String str = editable.toString();

				String html = "";

				// HTMLに実変換
				Intent intent = new Intent();

				if (mFlgPlain) {
					html = str;
				} else {
					// If rich-to-HTML conversion throws, the plain characters are returned
					// instead, which loses all styling.
					try {
						html = Utils.richTextToHtml(editable, mBackgroundColor,
								Utils.getScreenWidth(HtmlEditor.this), HtmlEditor.this);
					} catch (Exception e) {
						Log.e("richTextToHtml", e.toString());
						html = str;
					}
				}
				intent.putExtra("editHtml", html);

				// The body is saved into Post.json as well as returned in the result intent. A
				// failed save only logs, and the activity still finishes with RESULT_OK.
				String jsonString = Utils.readSDCard(mPostJsonPath);
				DraftBean draftBean = JSON.decode(jsonString, DraftBean.class);
				draftBean.setBody(html);
				String saveString = JSON.encode(draftBean);
				Log.d("saveString", saveString);
				try {
					Utils.saveSDCard(mPostJsonPath, saveString);
				} catch (Exception e) {
					Log.e(TAG, "failed to save jsonString");
				}
				// 終了前に結果を返す
				setResult(RESULT_OK, intent);
				// 画面を閉じる
				finish();
			}
		});

	}

	/**
	 * Click handler for the decoration panel buttons. It normalises the selection, finds the
	 * sentence bounds around it, then handles the button: align buttons set per-line
	 * AlignmentSpans, frame buttons replace the BackgroundColorSpans of the whole sentence range,
	 * colour buttons open a colour list, and the link button launches EditLink. The shared tail
	 * applies the chosen span.
	 */
	public void decorationClick(View v) {
		String which;
		Object o = null;

		Spannable str = mEditText.getText();

		int start = mEditText.getSelectionStart();
		int end = mEditText.getSelectionEnd();

		// A selection made backwards reports start greater than end, so the two are swapped.
		if (start > end) {
			int tmp = start;
			start = end;
			end = tmp;
		}

		String strTarget = str.toString();

		// HtmlEditorUtil computes these bounds around the selection. The frame buttons and the
		// single-line alignment case apply to this whole range rather than to the bare selection.
		int startOfSentence = HtmlEditorUtil.getStartOfSentence(strTarget, start);
		int endOfSentence = HtmlEditorUtil.getEndOfSentence(strTarget, end);

		// The toggle in setLayoutDecoration sets whether a colour list edits the font colour or
		// the editor background.
		if (mIsToggleBackground) {
			which = "background";
		} else {
			which = "font";
		}

		switch (v.getId()) {
		// 行単位で左寄せ
		case R.id.alignLeftButton:
			mTextAlignment = Alignment.ALIGN_NORMAL;
			// The caret is at the end of non-empty text and at a sentence start, for example just
			// after the trailing newline of "ab\n" at index 3. There is no character to span
			// there, so the choice waits in mLastAlignment until updateAlignmentSpan applies it to
			// the next typed text.
			if (start == strTarget.length() && start != 0 && startOfSentence == start) {
				mLastAlignment = Alignment.ALIGN_NORMAL;
				return;
			}
			// Only the alignment value of this span is read; the shared tail creates a fresh span
			// per line from it.
			o = new AlignmentSpan.Standard(Alignment.ALIGN_NORMAL);
			break;
		// 行単位で中央寄せ
		case R.id.alignCenterButton:
			mTextAlignment = Alignment.ALIGN_CENTER;
			if (start == strTarget.length() && start != 0 && startOfSentence == start) {
				mLastAlignment = Alignment.ALIGN_CENTER;
				return;
			}
			o = new AlignmentSpan.Standard(Alignment.ALIGN_CENTER);
			break;
		// 行単位で右寄せ
		case R.id.alignRightButton:
			mTextAlignment = Alignment.ALIGN_OPPOSITE;
			if (start == strTarget.length() && start != 0 && startOfSentence == start) {
				mLastAlignment = Alignment.ALIGN_OPPOSITE;
				return;
			}
			o = new AlignmentSpan.Standard(Alignment.ALIGN_OPPOSITE);
			break;
		// フォントカラー（1段目）選択
		case R.id.textColorCategory1:
			// Rebuilds the bottom panel as a colour list for the current font/background choice,
			// with the matching tab preselected.
			setColorList(which, BlogEditConstant.colorArray1, R.id.radioColorTab1);
			break;
		// フォントカラー（2段目）選択
		case R.id.textColorCategory2:
			setColorList(which, BlogEditConstant.colorArray2, R.id.radioColorTab2);
			break;
		// フォントカラー（3段目）選択
		case R.id.textColorCategory3:
			setColorList(which, BlogEditConstant.colorArray3, R.id.radioColorTab3);
			break;
		// フォントカラー（4段目）選択
		case R.id.textColorCategory4:
			setColorList(which, BlogEditConstant.colorArray4, R.id.radioColorTab4);
			break;
		// フォントカラー（5段目）選択
		case R.id.textColorCategory5:
			setColorList(which, BlogEditConstant.colorArray5, R.id.radioColorTab5);
			break;
		// フォントカラー（6段目）選択
		case R.id.textColorCategory6:
			setColorList(which, BlogEditConstant.colorArray6, R.id.radioColorTab6);
			break;
		// 飾り枠なしに変更
		case R.id.blinkMarqueeNone:
			// Clears every BackgroundColorSpan touching each character of the sentence range; the
			// removals change the text immediately.
			for (int i = startOfSentence; i < endOfSentence; i++) {
				// 飾り枠の削除
				BackgroundColorSpan[] bcs = str.getSpans(i, i + 1, BackgroundColorSpan.class);

				for (int j = 0; j < bcs.length; j++) {
					str.removeSpan(bcs[j]);
				}

			}
			// 上書きを防ぐため
			o = null;
			// Break out of the switch to reach the shared tail that applies the span.
			break;
		// 青い飾り枠に変更
		case R.id.blinkMarqueeAlternate:
			for (int i = startOfSentence; i < endOfSentence; i++) {
				// 飾り枠の削除
				BackgroundColorSpan[] bcs = str.getSpans(i, i + 1, BackgroundColorSpan.class);

				for (int j = 0; j < bcs.length; j++) {
					str.removeSpan(bcs[j]);
				}

			}
			// The new frame covers the full sentence range, not just the selection, so a partial
			// selection still frames whole lines.
			start = startOfSentence;
			end = endOfSentence;
			o = new BackgroundColorSpan(Color.parseColor("#330000ff"));
			break;
		// 緑の飾り枠に変更
		case R.id.blinkMarqueeLeft:
			for (int i = startOfSentence; i < endOfSentence; i++) {
				// 飾り枠の削除
				BackgroundColorSpan[] bcs = str.getSpans(i, i + 1, BackgroundColorSpan.class);

				for (int j = 0; j < bcs.length; j++) {
					str.removeSpan(bcs[j]);
				}

			}
			start = startOfSentence;
			end = endOfSentence;
			// Same replacement as the previous frame, with the second colour value.
			o = new BackgroundColorSpan(Color.parseColor("#3300ff00"));
			break;
		// リンクを変更
		case R.id.blinkMarqueeLink:
			String text = "";

			Intent intent = new Intent(this, EditLink.class);

			// With no selection, only the caret is remembered. EditLink is told to ask for both
			// the link text and the URL.
			if ((end - start) == 0) {
				mLinkSelectionStart = start;
				mLinkSelectionEnd = end;
				intent.putExtra("link_mode", "no_selection");
			}
			// 文字列を選択している場合はリンクURLの編集
			else {
				intent.putExtra("link_mode", "sentence_selected");
				// start～endの文字列を取り出す
				text = strTarget.substring(start, end);

				try {
					// If the selected text has '>' at index 2 or 3, start moves just past the
					// first '>'. Example: a selection "ab>cd" starting at 10 gives indexOf 2, so
					// start becomes 13 and text becomes "cd". Selections shorter than four
					// characters throw the index exception, which is ignored.
					if (text.charAt(2) == '>' || text.charAt(3) == '>') {
						start = text.indexOf(">") + start + 1;
						text = str.toString().substring(start, end);
					}
				}
				// 一つ前、末尾処理をします
				catch (StringIndexOutOfBoundsException e) {
				}

				try {
					// If '>' is at index 4, start walks backwards from the current start to the
					// nearest '<' and the text is re-cut from there. The walk checks
					// str.charAt(start) first.
					if (text.charAt(4) == '>') {
						for (int i = start; i > -1; i--) {
							if (str.charAt(i) == '<') {
								start = i;
								text = str.toString().substring(start, end);
								break;
							}
						}
					}
				}
				// 一つ前、末尾処理をします
				catch (StringIndexOutOfBoundsException e) {
				}

				// START
				mLinkSelectionStart = start;
				// END
				mLinkSelectionEnd = end;

				// EditLink receives the final text and, below, the URL of the first link span in
				// the range so it can be edited.
				intent.putExtra("TEXT", text);

				try {
					// An empty span array makes urlSpans[0] throw, and the catch below swallows
					// it, so no URL extra is sent when the range has no link.
					URLSpan[] urlSpans = str.getSpans(start, end, URLSpan.class);
					if (urlSpans[0] != null) {
						intent.putExtra("URL", urlSpans[0].getURL());
					}
				}
				// エラーが発生した場合は以下の処理
				catch (ArrayIndexOutOfBoundsException e) {
					e.printStackTrace();
				}
			}

			// リンクを書き込み
			startActivityForResult(intent, ACTION_ADD_LINK);
			// linkResult applies the returned link against mLinkSelectionStart/End saved above.
			break;
		default:
			break;
		}

		// 行単位
		if (v.getId() == R.id.alignLeftButton || v.getId() == R.id.alignCenterButton
				|| v.getId() == R.id.alignRightButton) {
			// 一行の時
			if (startOfSentence == end) {
				// Selection ends at the sentence start, the single-line case. One span covers
				// startOfSentence to endOfSentence. o is an AlignmentSpan here, because the three
				// align cases returned early or set it.
				str.setSpan(new AlignmentSpan.Standard(((AlignmentSpan) o).getAlignment()), startOfSentence,
						endOfSentence, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			// 複数行選択されている場合
			else {
				// 行ごとの開始位置
				int lineStart = startOfSentence;
				// 行ごとの終了位置
				int lineEnd;

				// Walks the selection line by line, and each line end becomes the next line start.
				// The loop ends only if getEndOfSentence returns a position beyond lineStart.
				// Because the spans are exclusive-exclusive, text typed at a line edge does not
				// join the span, which is why updateAlignmentSpan reapplies alignment after edits.
				while (lineStart < end) {
					lineEnd = HtmlEditorUtil.getEndOfSentence(str.toString(), lineStart);
					str.setSpan(new AlignmentSpan.Standard(((AlignmentSpan) o).getAlignment()), lineStart, lineEnd,
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					lineStart = lineEnd;
				}
			}
		}
		// 文字列単位
		else {
			// EditTextに反映
			str.setSpan(o, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

	}

	/**
	 * Each button saves the caret range and sets mPasteImage before launching. The returned
	 * picture is then inserted where the caret was, and the watcher skips styling for the
	 * inserting setText.
	 */
	public void imageClick(View v) {
		switch (v.getId()) {
		// ライブラリから写真を選択をタッチ
		case R.id.btnFromLibrary:
			Intent intent = new Intent();
			mCurStart = mEditText.getSelectionStart();
			mCurEnd = mEditText.getSelectionEnd();
			mPasteImage = true;
			intent.setType("image/*");
			intent.setAction(Intent.ACTION_PICK);
			startActivityForResult(intent, ACTION_PICK_IMAGE);
			break;
		// 写真を撮影をタッチ
		case R.id.btnPhotographing:
			intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// 撮影する写真のファイル名を付ける
			mPhotoFileName = "image_" + System.currentTimeMillis() + ".jpg";

			// The camera writes the photo straight into the blog's EDIT folder through
			// EXTRA_OUTPUT. The name comes from the current time in milliseconds, and cameraResult
			// reads the same path back.
			mPhotoFilePath = Utils.getFolderPath(mBlogID, "EDIT") + File.separator + mPhotoFileName;
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(mPhotoFilePath)));
			mCurStart = mEditText.getSelectionStart();
			mCurEnd = mEditText.getSelectionEnd();
			mPasteImage = true;
			startActivityForResult(intent, ACTION_PHOTOGRAPHING);
			break;
		// 写真を編集をタッチ
		case R.id.btnEditPicture:
			intent = new Intent(this, PhotoEditor.class);
			// The photo editor's result supplies its own file path in cameraResult. The caret is
			// saved after the launch, which is before the result can arrive.
			startActivityForResult(intent, ACTION_PICK_EDIT);
			mCurStart = mEditText.getSelectionStart();
			mCurEnd = mEditText.getSelectionEnd();
			mPasteImage = true;
			break;
		default:
			break;
		}
	}

	/** {@inheritDoc} */
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// Each helper checks its own request code (2/3, 0, 1 and 5 are distinct), so at most one
		// of them acts on a given result.
		cameraResult(requestCode, resultCode, data); // カメラで写真を撮る／写真を編集
		imageSelectResult(requestCode, resultCode, data); // ライブラリーから写真を選ぶ
		linkResult(requestCode, resultCode, data); // リンク
		imageSync(requestCode, resultCode, data); // デコメが同期画面から戻って来た時
		// imageClick set the flag for the picture's setText; a picture that was cancelled or not
		// inserted leaves it set, so it is cleared here and the next typed text is styled again.
		mPasteImage = false;
	}

	private void cameraResult(final int requestCode, final int resultCode, final Intent data) {
		// Handles both the camera and the photo editor, then inserts the picture the same way as
		// imageSelectResult.
		if ((requestCode == ACTION_PHOTOGRAPHING || requestCode == ACTION_PICK_EDIT) && resultCode == RESULT_OK) {
			// 「写真を編集」の結果のときは、画像のパスを取得する。
			if (requestCode == ACTION_PICK_EDIT && data.getExtras() != null) {
				if (data.getExtras().containsKey("filePath")) {
					// The photo editor returns the path of the file it saved. Path and name are
					// replaced so the tag below points at that file.
					mPhotoFilePath = data.getExtras().getString("filePath");

					mPhotoFileName = Utils.getFileNameFromPath(mPhotoFilePath);
				}
			}

			// Returns null when the file was not written, which the check below handles.
			Bitmap bmp = ImageUtils.getThumbnailBitmap(this, mPhotoFilePath);
			// A picture that was not written (or not saved by the photo editor) is not inserted.
			if (bmp == null) {
				Toast.makeText(this, getString(R.string.msg_destroy_image), Toast.LENGTH_SHORT).show();
				return;
			}

			Spannable str = mEditText.getText();

			int start = mCurStart;
			int end = mCurEnd;

			// The tag is inserted before the selection, and any selected text is kept.
			if (start > end) {
				start = end;
			}

			// The insert is built on a copy and shown with a single setText, so the watcher sees
			// one change.
			SpannableStringBuilder ssb = new SpannableStringBuilder(str);
			Spannable imgTag;

			WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();

			if (bmp.getWidth() >= (int) (display.getWidth() * 0.9)) {
				Bitmap resizedBmp = ImageUtils.resizeBitmapToDisplaySize(this, bmp);
				imgTag = new SpannableString("<img id=\"" + System.currentTimeMillis() + "\" src=\"" + "." + File.separator + mBlogID + File.separator + "EDIT" + File.separator + mPhotoFileName + "\" width=\""
						+ (int) (display.getWidth() * 0.9) + "\">");
				imgTag.setSpan(new ImageSpan(this, resizedBmp, DynamicDrawableSpan.ALIGN_BOTTOM), 0, imgTag.length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			} else {
				imgTag = new SpannableString("<img id=\"" + System.currentTimeMillis() + "\" src=\"" + "." + File.separator + mBlogID + File.separator + "EDIT" + File.separator + mPhotoFileName + "\" width=\"" + bmp.getWidth()
						+ "\">");
				imgTag.setSpan(new ImageSpan(this, bmp, DynamicDrawableSpan.ALIGN_BOTTOM), 0, imgTag.length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}

			// The whole tag text is covered by the ImageSpan, so it shows as the picture but keeps
			// its HTML for richTextToHtml.
			ssb.insert(start, imgTag);
			int end2 = start + imgTag.length();

			// Extends the surrounding line alignment over the inserted tag; ssb serves as both the
			// edited text and the text that is read.
			updateAlignmentSpan(ssb, ssb, start, imgTag.length());

			// Moves the saved range past the tag. Example: a caret at 10 and a 40-character tag
			// give 50, where the watcher then places the caret.
			mCurStart += imgTag.length();
			mCurEnd += imgTag.length();

			// setText runs the watcher at once while mPasteImage is still true. The watcher
			// therefore restores the caret to the saved range and skips alignment and styling,
			// then clears the flag itself.
			mEditText.setText(ssb);
		}
	}

	/**
	 * Copies the picked image into the blog's EDIT folder under its original file name, then
	 * inserts a tag for the copy as cameraResult does.
	 */
	private void imageSelectResult(final int requestCode, final int resultCode, final Intent data) {
		if (requestCode == ACTION_PICK_IMAGE && resultCode == RESULT_OK) {
			mSelectImage = data.getData();

			InputStream is = null;

			// The media-store path is used only for the file name; the bytes are read through the
			// content resolver below.
			String realPath = HtmlEditorUtil.getRealPathFromURI(mSelectImage, this);
			// An address the media store cannot resolve to a file is not inserted.
			if (realPath == null) {
				Toast.makeText(this, getString(R.string.msg_destroy_image), Toast.LENGTH_SHORT).show();
				return;
			}

			// File separatorが見つからない場合は、先頭から取り出す
			int posFileSeparator = realPath.lastIndexOf(File.separator) + 1;

			// lastIndexOf returns -1 when there is no separator, and adding 1 then gives 0.
			// Example: "/storage/DCIM/a.jpg" gives "a.jpg", and "a.jpg" stays whole.
			String fileName = realPath.substring(posFileSeparator);

			// 書き込む画像ファイルのパス
			String filePath = Utils.getFolderPath(mBlogID, "EDIT") + File.separator + fileName;

			// A stream that cannot be opened leaves is null, so after the toast nothing is
			// inserted.
			try {
				is = getContentResolver().openInputStream(mSelectImage);
			} catch (FileNotFoundException e) {
				// SDカード未挿入の場合
				Toast.makeText(this, getString(R.string.string_sdcard_not_found), Toast.LENGTH_SHORT).show();
				Log.e("FileNotFoundInSDcard", "filePath:" + filePath);
			}

			// The whole picture is buffered in memory before it is written out.
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();

			if (is != null) {
				// Reads in 16384-byte chunks until read returns -1.
				byte[] byteArray = new byte[16384];

				int nRead;

				try {
					while ((nRead = is.read(byteArray, 0, byteArray.length)) != -1) {
						buffer.write(byteArray, 0, nRead);
					}

					buffer.flush();
				} catch (IOException e) {
					e.printStackTrace();
					// A picture that cannot be read whole is not inserted.
					Toast.makeText(this, getString(R.string.msg_destroy_image), Toast.LENGTH_SHORT).show();
					return;
				} finally {
					try {
						// Closed in finally, so it runs on the return path of the catch above as
						// well.
						is.close();
					} catch (IOException e) {
					}
				}

				try {
					// The copy goes into the blog's EDIT folder, and an existing file with the
					// same name is overwritten. If it cannot be written, nothing is inserted.
					FileOutputStream myFOS = new FileOutputStream(filePath);
					myFOS.write(buffer.toByteArray());
					myFOS.close();
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(this, getString(R.string.msg_failure_save_image), Toast.LENGTH_SHORT).show();
					return;
				}

				// 読み込み画像のリサイズ
				Bitmap bmp = ImageUtils.getThumbnailBitmap(this, filePath);

				// The rest follows cameraResult: it inserts before the selection, applies the same
				// 90% width rule, extends the alignment and shifts the saved range.
				Spannable str = mEditText.getText();

				int start = mCurStart;
				int end = mCurEnd;

				if (start > end) {
					start = end;
				}

				SpannableStringBuilder ssb = new SpannableStringBuilder(str);
				Spannable imgTag;
				Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();

				// Example: a 1080-pixel display gives a threshold of 972, so a 1200-wide image is
				// resized and gets width="972".
				if (bmp.getWidth() >= (int) (display.getWidth() * 0.9)) {
					Bitmap resizedBmp = ImageUtils.resizeBitmapToDisplaySize(this, bmp);
					imgTag = new SpannableString("<img id=\"" + System.currentTimeMillis() + "\" src=\"" + "." + File.separator + mBlogID + File.separator + "EDIT" + File.separator + fileName + "\" width=\""
							+ (int) (display.getWidth() * 0.9) + "\">");
					imgTag.setSpan(new ImageSpan(this, resizedBmp, DynamicDrawableSpan.ALIGN_BOTTOM), 0,
							imgTag.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				} else {
					imgTag = new SpannableString("<img id=\"" + System.currentTimeMillis() + "\" src=\"" + "." + File.separator + mBlogID + File.separator + "EDIT" + File.separator + fileName + "\" width=\"" + bmp.getWidth()
							+ "\">");
					imgTag.setSpan(new ImageSpan(this, bmp, DynamicDrawableSpan.ALIGN_BOTTOM), 0, imgTag.length(),
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				// The tag src points at the copied file in ./<blogID>/EDIT/, not at the original
				// location.
				ssb.insert(start, imgTag);
				int end2 = start + imgTag.length();

				updateAlignmentSpan(ssb, ssb, start, imgTag.length());

				mCurStart += imgTag.length();
				mCurEnd += imgTag.length();

				// mPasteImage is still set from imageClick, so the watcher only restores the caret
				// for this setText.
				mEditText.setText(ssb);
			}
		}
	}

	/**
	 * Applies EditLink's result to the range saved in decorationClick: it inserts new link text at
	 * the caret, or links or unlinks the selected text.
	 */
	private void linkResult(final int requestCode, final int resultCode, final Intent data) {
		if (requestCode == ACTION_ADD_LINK && resultCode == RESULT_OK) {
			String linkInput = "";
			String linkURL = "";

			// EditLink returns the same mode decorationClick sent, which chooses between inserting
			// and editing.
			String mode = data.getStringExtra("link_mode");
			linkInput = data.getStringExtra("link_input");
			linkURL = data.getStringExtra("link_url");

			URLSpan url = new URLSpan(linkURL);

			Spannable str = mEditText.getText();

			// Copied into the shared caret fields that the insertion below uses.
			mCurStart = mLinkSelectionStart;
			mCurEnd = mLinkSelectionEnd;

			// 文字列をカーソルで選択せず、ボタンをタッチした場合の処理
			if (mode.equals("no_selection")) {
				// An empty or missing input text inserts nothing. Otherwise the text gets the URL
				// plus the current font size (in dip) and colour.
				if (linkInput != null && linkInput.length() > 0) {
					SpannableStringBuilder ssb = new SpannableStringBuilder(str);

					Spannable spannable = new SpannableString(linkInput);

					spannable.setSpan(url, 0, spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					// 現在のフォントサイズにする
					spannable.setSpan(new AbsoluteSizeSpan(mFontSize, true), 0, spannable.length(),
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					// 現在のフォントカラーにする
					spannable.setSpan(new ForegroundColorSpan(Color.parseColor(mFontColor)), 0, spannable.length(),
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					// Built on a copy and shown with setText. The caret is then placed after the
					// inserted link.
					ssb.insert(mCurStart, spannable);
					updateAlignmentSpan(ssb, ssb, mCurStart, spannable.length());
					mEditText.setText(ssb);
					mEditText.setSelection(mCurStart + spannable.length());
				}
			}
			// カーソルで選択して編集ボタンをタッチした場合の処理
			else {
				// Selection mode links the saved range directly on the live text, without setText.
				str.setSpan(url, mCurStart, mCurEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

				// An empty URL removes every link span in the range, including the one just added,
				// so the selected text ends up unlinked.
				if (url.getURL().equals("")) {
					URLSpan[] urlSpans = str.getSpans(mCurStart, mCurEnd, URLSpan.class);

					for (URLSpan urlSpan : urlSpans) {
						str.removeSpan(urlSpan);
					}
				}
				mEditText.setSelection(mCurEnd);
			}
		}
	}

	private void imageSync(final int requestCode, final int resultCode, final Intent data) {
		// Code 5 is the image registration screen started from setDecomeList. After it succeeds,
		// the user is asked whether to reload the decorative images into the blog folder.
		if (requestCode == 5 && resultCode == RESULT_OK) {
			AlertDialog.Builder ad = new AlertDialog.Builder(this);
			ad.setMessage(getString(R.string.dialog_msg_refresh));

			ad.setPositiveButton(getString(R.string.btn_OK), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					// Runs BackgroundLoadDecome with the account from UInfoSingleton and the saved
					// blog id, using the BLOG folder of the current blog.
					new BackgroundLoadDecome(HtmlEditor.this, UInfoSingleton.getInstance().getUserId(), UInfoSingleton
							.getInstance().getPassWard(), Utils.loadBlogID(), Utils.getFolderPath(mBlogID, "BLOG"),
							getString(R.string.dialog_title_refresh)).execute();
				}
			});

			// Cancel only closes the dialog.
			ad.setNegativeButton(getString(R.string.btn_Cancel), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			}).show();
		}
	}

	/**
	 * カラーリスト群を作成し表示するメソッド
	 *
	 * @param which
	 *            背景色か前景色
	 * @param array
	 *            色群を収めた配列
	 * @param radioID
	 *            カラータイプを表す番号
	 */
	private void setColorList(final String which, final String[] array, final int radioID) {
		// Swatches are rebuilt as new views below, so the saved highlight ids would point at views
		// that no longer exist.
		mSaveBackButtonId = 0;
		mSaveFrontButtonId = 0;

		// Removes any open panel first, so only one panel sits in mLayoutBottom.
		if (mLayoutTouch != null) {
			mLayoutBottom.removeView(mLayoutTouch);
			mLayoutTouch = null;
		}

		// Every inflated panel gets the same fixed height, mBottomHeight.
		mMyView = mInflater.inflate(R.layout.layout_color_list, null);
		mLayoutTouch = (LinearLayout) mMyView.findViewById(R.id.layoutTouch);
		mLayoutTouch.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, mBottomHeight));

		mLayoutBottom.addView(mLayoutTouch);

		// These are activity-wide lookups that find views in the panel just added. They only work
		// after the addView above.
		final TextView textFontColorChange = (TextView) findViewById(R.id.textColorList);
		final View textSelectedColor = findViewById(R.id.textSelectedColor);
		Button btnClear = (Button) findViewById(R.id.btnClear);

		// Clear is shown only in background mode. It resets the editor background and the preview
		// to the initial value.
		btnClear.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mBackgroundColor = "#00000000";
				mEditText.setBackgroundColor(Color.parseColor(mBackgroundColor));
				textSelectedColor.setBackgroundColor(Color.parseColor("#00000000"));
			}
		});
		if (which.equals("font")) {
			textFontColorChange.setText(getString(R.string.string_select_font_color));
			textSelectedColor.setBackgroundColor(Color.parseColor(mFontColor));
			btnClear.setVisibility(View.GONE);
		} else {
			textFontColorChange.setText(getString(R.string.string_select_background_color));
			textSelectedColor.setBackgroundColor(Color.parseColor(mBackgroundColor));
			btnClear.setVisibility(View.VISIBLE);
		}

		RadioButton selectedRadioButton = (RadioButton) findViewById(radioID);
		// Preselects the tab before any listener is attached to this freshly inflated group, so
		// the check does not call setColorList again.
		selectedRadioButton.setChecked(true);

		RadioGroup radioGroupColorList = (RadioGroup) findViewById(R.id.radioGroupColorList);

		radioGroupColorList.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			// Picking another tab rebuilds the whole panel with that tab's colour array, keeping
			// the same font/background choice.
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				RadioButton radio = (RadioButton) findViewById(checkedId);
				radio.setEnabled(true);
				if (radio.isChecked()) {
					switch (checkedId) {
					case R.id.radioColorTab1:
						setColorList(which, BlogEditConstant.colorArray1, R.id.radioColorTab1);
						break;
					case R.id.radioColorTab2:
						setColorList(which, BlogEditConstant.colorArray2, R.id.radioColorTab2);
						break;
					case R.id.radioColorTab3:
						setColorList(which, BlogEditConstant.colorArray3, R.id.radioColorTab3);
						break;
					case R.id.radioColorTab4:
						setColorList(which, BlogEditConstant.colorArray4, R.id.radioColorTab4);
						break;
					case R.id.radioColorTab5:
						setColorList(which, BlogEditConstant.colorArray5, R.id.radioColorTab5);
						break;
					case R.id.radioColorTab6:
						setColorList(which, BlogEditConstant.colorArray6, R.id.radioColorTab6);
						break;
					default:
						break;
					}
				}
			}
		});

		LinearLayout layoutColorListSelect = (LinearLayout) findViewById(R.id.layoutColorListSelect);

		LinearLayout.LayoutParams paramsLayoutButtonColor = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT, 1f);

		int marginPixel = getResources().getDimensionPixelSize(R.dimen.color_button_margin);

		paramsLayoutButtonColor.setMargins(marginPixel, marginPixel, marginPixel, 0);

		LinearLayout colorListLine = null;

		// 1行に表示する色の数
		int countInLine = 5;
		int colorlistCount = 0;

		// Swatches go in rows of five. Example: 12 colours give rows of 5, 5 and 2. colorlistCount
		// ends at 2, and the loop below pads the last row with three invisible buttons so each
		// swatch keeps the same width.
		for (int i = 0; i < array.length; i++) {
			if (i % countInLine == 0) {
				LinearLayout.LayoutParams paramsColorListLine = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT, 1f);
				colorListLine = new LinearLayout(this);
				colorListLine.setLayoutParams(paramsColorListLine);
				colorListLine.setOrientation(LinearLayout.HORIZONTAL);
				layoutColorListSelect.addView(colorListLine);
				colorlistCount = 0;
			}

			final LinearLayout layoutBackButtonColor = new LinearLayout(this);
			layoutBackButtonColor.setLayoutParams(paramsLayoutButtonColor);

			// Outer frame ids are i+1 and inner ones (i+1)*1000, so no id is 0 and none is shared.
			// Zero means nothing is selected. Example: colour index 2 gives outer id 3 and inner id
			// 3000.
			layoutBackButtonColor.setId(i + 1);

			layoutBackButtonColor.setTag(array[i]);

			layoutBackButtonColor.setBackgroundColor(Color.parseColor("#4F5666"));

			layoutBackButtonColor.setPadding(3, 3, 3, 3);

			final LinearLayout layoutFrontButtonColor = new LinearLayout(this);
			layoutFrontButtonColor.setLayoutParams(paramsLayoutButtonColor);

			// Ids 1000, 2000 and so on. saveBackLayout.findViewById finds the inner frame by this
			// id within its own outer frame.
			layoutFrontButtonColor.setId((i + 1) * 1000);

			layoutFrontButtonColor.setTag(array[i]);

			layoutFrontButtonColor.setBackgroundColor(Color.parseColor("#4F5666"));

			layoutFrontButtonColor.setPadding(3, 3, 3, 3);

			Button btnColor = new Button(this);
			btnColor.setBackgroundColor(Color.parseColor(array[i]));
			btnColor.setTag(array[i]);
			btnColor.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// In font mode the colour becomes the current font colour. It is applied to
					// the selection only when one exists; otherwise it affects text typed later
					// through the watcher.
					if (which.equals("font")) {
						mFontColor = v.getTag().toString();
						textSelectedColor.setBackgroundColor(Color.parseColor(mFontColor));
						Spannable str = mEditText.getText();
						int start = mEditText.getSelectionStart();
						int end = mEditText.getSelectionEnd();
						if (start > end) {
							int tmp = start;
							start = end;
							end = tmp;
						}
						if (start != end) {
							ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor(mFontColor));
							str.setSpan(colorSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						}
					} else {
						// In background mode the whole editor background changes instead of a
						// span. Done passes this value to richTextToHtml.
						mBackgroundColor = v.getTag().toString();
						textSelectedColor.setBackgroundColor(Color.parseColor(mBackgroundColor));
						mEditText.setBackgroundColor(Color.parseColor(mBackgroundColor));
					}

					// The previous highlight is restored only when both saved ids are nonzero,
					// meaning a swatch was picked since this panel was built.
					if (!(mSaveBackButtonId == 0 || mSaveFrontButtonId == 0)) {
						LinearLayout saveBackLayout = (LinearLayout) findViewById(mSaveBackButtonId);
						LinearLayout saveFrontLayout = (LinearLayout) saveBackLayout
								.findViewById(mSaveFrontButtonId);

						saveBackLayout.setBackgroundColor(Color.parseColor("#4F5666"));
						saveFrontLayout.setBackgroundColor(Color.parseColor("#4F5666"));
					}

					// Highlights the tapped swatch and records its frame ids for the next tap.
					layoutBackButtonColor.setBackgroundColor(Color.parseColor("#cccccc"));
					layoutFrontButtonColor.setBackgroundColor(Color.parseColor("#ffffff"));
					mSaveBackButtonId = layoutBackButtonColor.getId();
					mSaveFrontButtonId = layoutFrontButtonColor.getId();
				}
			});

			colorlistCount++;
			colorListLine.addView(layoutBackButtonColor);
			layoutBackButtonColor.addView(layoutFrontButtonColor);
			layoutFrontButtonColor.addView(btnColor, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		}

		// Pads only a last row that is not full. With a multiple of five colours, colorlistCount
		// equals countInLine and nothing is added.
		if (colorlistCount != countInLine) {
			for (int i = 0; i < countInLine - colorlistCount; i++) {
				LinearLayout layoutButtonColor = new LinearLayout(this);
				layoutButtonColor.setLayoutParams(paramsLayoutButtonColor);

				layoutButtonColor.setBackgroundColor(Color.parseColor("#00000000"));

				layoutButtonColor.setPadding(3, 3, 3, 0);

				Button btnColor = new Button(this);
				btnColor.setLayoutParams(paramsLayoutButtonColor);

				btnColor.setVisibility(View.INVISIBLE);

				colorListLine.addView(layoutButtonColor);
				layoutButtonColor.addView(btnColor);
			}
		}

		ImageButton btnColorCancel = (ImageButton) findViewById(R.id.btnColorCancel);

		// Closing the colour list brings back the decoration panel and wires its toggle and seek
		// bar again through setLayoutDecoration.
		btnColorCancel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (mLayoutTouch != null) {
					mLayoutBottom.removeView(mLayoutTouch);
					mLayoutTouch = null;
				}
				mMyView = mInflater.inflate(R.layout.layout_decoration, null);
				mLayoutTouch = (LinearLayout) mMyView.findViewById(R.id.layoutTouch);
				mLayoutTouch.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, mBottomHeight));
				mLayoutBottom.addView(mLayoutTouch);

				setLayoutDecoration();
			}
		});
	}

	/** {@inheritDoc} */
	@Override
	protected void onStop() {
		// Removes an open panel unless the editor is in input mode, then hides the keyboard. It
		// also releases the refresh guard and selects input mode again.
		super.onStop();

		// 下部メニューを外す
		if (mMode != R.id.btnInput) {
			if (mLayoutTouch != null) {
				mLayoutBottom.removeView(mLayoutTouch);
				mLayoutTouch = null;
			}
		}

		mImm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);

		// 更新ボタンの押下状態を解除
		mIsPressed = false;

		// 入力チェックボタンを押している
		mRadioInput.setChecked(true);
	}

	/**
	 * Wires the decoration panel's size label, font/background toggle and size seek bar from the
	 * current fields. It must run after the panel is added, because it uses activity-wide
	 * findViewById.
	 */
	private void setLayoutDecoration() {
		mCurrentSize = (TextView) findViewById(R.id.currentSize);

		String strSize = HtmlEditorUtil.getStrSize(mFontSize);
		mCurrentSize.setText(strSize + "px");

		mToggleFontOrBackground = (ToggleButton) findViewById(R.id.toggleSelectFontOrBackground);
		mToggleFontOrBackground.setChecked(mIsToggleBackground);
		// Changes only the flag. decorationClick reads it when a colour category is opened.
		mToggleFontOrBackground.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					mIsToggleBackground = true;
				} else {
					mIsToggleBackground = false;
				}
			}
		});

		mSizeSeek = (SeekBar) findViewById(R.id.sizeSeek);

		// Restores the last position before a listener is attached, so reopening the panel does
		// not resize any text.
		mSizeSeek.setProgress(mSaveProgress);

		mSizeSeek.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			// Every progress change updates the current size and label. Text is resized only when
			// a range is selected, and text typed later gets the new size through the watcher.
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				Spannable str = mEditText.getText();
				int start = mEditText.getSelectionStart();
				int end = mEditText.getSelectionEnd();
				if (start > end) {
					int tmp = start;
					start = end;
					end = tmp;
				}

				mSaveProgress = progress;
				// Throws if progress has no entry in the map, so the seek bar's range must match
				// the ten keys 0 to 9.
				mFontSize = mFontSizeMap.get(progress);
				String strSize = HtmlEditorUtil.getStrSize(mFontSize);
				mCurrentSize.setText(strSize + "px");

				// 範囲選択されている場合のみ選択範囲のサイズを変更
				if (start != end) {
					ArrayList<SettingPositionData> settingPositionList = new ArrayList<SettingPositionData>();
					SettingPositionData settingPosition = null;

					// 種別 0:テキスト 1:絵文字 2:画像
					for (int i = start; i < end; i++) {
						SpanBean spanBean = Utils.AnalyzeSpan(str, i);
						char character = str.charAt(i);
						if (Character.isHighSurrogate(character)) {
							settingPosition = HtmlEditorUtil.updateSettingPositionList(settingPositionList, settingPosition, i,
									1);
							i++;
						} else if (spanBean.isFlgImageSpan()) {
							settingPosition = HtmlEditorUtil.updateSettingPositionList(settingPositionList, settingPosition, i,
									2);
						} else {
							settingPosition = HtmlEditorUtil.updateSettingPositionList(settingPositionList, settingPosition, i,
									0);
						}
					}

					// Adds the run still open when the loop ends; the helper returns it but does
					// not add it.
					settingPositionList.add(settingPosition);

					// Emoji runs get a fixed 14 dip and text runs get the chosen size. Image runs
					// (type 2) are left untouched, so pictures keep their size.
					for (int i = 0; i < settingPositionList.size(); i++) {
						SettingPositionData item = settingPositionList.get(i);
						switch (item.type) {
						case 1:
							str.setSpan(new AbsoluteSizeSpan(14, true), item.start,
									item.start + item.count, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
							break;
						case 0:
							str.setSpan(new AbsoluteSizeSpan(mFontSize, true), item.start, item.start + item.count,
									Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
							break;
						default:
							break;
						}
					}
				}
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
	}

	/**
	 * バックキーをタッチした際の処理 バックキーで戻る動作については、画面下のキャンセルボタンと同じ動作とする。
	 *
	 * @param keyCode
	 *            キーコード
	 * @param event
	 *            キーイベント
	 * @return バックキーの場合はfalse、それ以外は親クラスの処理結果
	 */
	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		boolean handled = false;

		switch (keyCode) {
		// 返すボタンをタッチ
		case KeyEvent.KEYCODE_BACK:
			HtmlEditorUtil.showAlertDialog(getApplicationContext(), this);
			break;
		default:
			handled = super.onKeyDown(keyCode, event);
			break;
		}
		return handled;
	}

	/**
	 * Switches between input mode and the bottom panels. Each pick removes the current panel.
	 * Input mode focuses the editor and shows the keyboard. Any other button hides the keyboard
	 * and inflates the layout mapped to its id. The decoration panel and the three decorative
	 * image lists are then filled.
	 */
	private RadioGroup.OnCheckedChangeListener mRadioGroupMenuOnCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {

			RadioButton radio = (RadioButton) findViewById(checkedId);
			radio.setEnabled(true);

			if (radio.isChecked()) {
				// The menu's top is read on the first press, when it is laid out, and reused as
				// the panel's top margin afterwards.
				if (mFirstPressed) {
					mMenuHeight = mRadioGroupMenu.getTop();
					mFirstPressed = false;
				}

				if (mLayoutTouch != null) {
					mLayoutBottom.removeView(mLayoutTouch);
					mLayoutTouch = null;
				}

				int id = radio.getId();
				if (id == R.id.btnInput) {
					// エディットにフォーカスが当たるようにする
					mEditText.requestFocus();
					mImm.showSoftInput(mEditText, InputMethodManager.SHOW_IMPLICIT);
				} else {
					mImm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
					// Every non-input radio id must be present in mMapLayout; otherwise get
					// returns null and unboxing it throws.
					mMyView = mInflater.inflate(mMapLayout.get(radio.getId()), null);
					mLayoutTouch = (LinearLayout) mMyView.findViewById(R.id.layoutTouch);

					mLayoutTouch.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, mBottomHeight));

					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
							LayoutParams.WRAP_CONTENT);

					// Pushes the panel down to the menu's top position.
					params.setMargins(0, mMenuHeight, 0, 0);

					mLayoutBottom.setLayoutParams(params);

					mLayoutBottom.addView(mLayoutTouch);
					String where;
					ArrayList<String> decomeList = null;

					switch (radio.getId()) {
					case R.id.btnDecoration:
						setLayoutDecoration();
						break;
					// The three lists differ by DECOME_CATEGORY (2, 1, 3) and columns (5, 2, 2).
					// The blog id is quoted with sqlEscapeString before it goes into the WHERE
					// text.
					case R.id.btnDecoEmoji:
						where = " WHERE BLOG_ID = " + DatabaseUtils.sqlEscapeString(String.valueOf(mBlogID))
								+ " AND DECOME_CATEGORY = " + "2" + " ORDER BY _id ASC;";
						decomeList = Utils.getDecome(HtmlEditor.this, where);
						if (!setDecomeList(decomeList, 5, "2", where)) {
							Log.e(TAG, "btnDecoEmoji:setDecomeList Error");
						}
						break;
					case R.id.btnMiniDeco:
						// ミニデコを更新
						where = " WHERE BLOG_ID = " + DatabaseUtils.sqlEscapeString(String.valueOf(mBlogID))
								+ " AND DECOME_CATEGORY = " + "1" + " ORDER BY _id ASC;";
						decomeList = Utils.getDecome(HtmlEditor.this, where);
						if (!setDecomeList(decomeList, 2, "1", where)) {
							Log.e(TAG, "btnMiniDeco:setDecomeList Error");
						}
						break;
					case R.id.btnDecome:
						where = " WHERE BLOG_ID = " + DatabaseUtils.sqlEscapeString(String.valueOf(mBlogID))
								+ " AND DECOME_CATEGORY = " + "3" + " ORDER BY _id ASC;";
						decomeList = Utils.getDecome(HtmlEditor.this, where);
						// セットデコメリスト
						if (!setDecomeList(decomeList, 2, "3", where)) {
							Log.e(TAG, "btnDecome:setDecomeList Error");
						}
						break;
					default:
						break;
					}
				}
				// Recorded only for a checked button; onStop uses it to decide whether a panel is
				// open.
				mMode = radio.getId();
			}
		}
	};

	/**
	 * Watches every edit in rich mode. It keeps alignment spans in step, turns inserted <img> tags
	 * whose file exists into pictures, and gives other new text the current size and colour. After
	 * an image insertion done through setText, it only restores the caret.
	 */
	private TextWatcher mEditTextWatcher = new TextWatcher() {
		int pasteStart;
		int pasteCount;

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			// A deletion that removes a newline, for example backspace over "\n", sets the flag.
			// updateAlignmentSpan consumes it to merge the joined line's alignment. Image
			// insertions are excluded.
			if (!mPasteImage && s.subSequence(start, start + count).toString()
					.contains(BlogEditConstant.NEW_LINE_CHARACTER)) {
				mIsDeleteNewLineCharacter = true;
			}
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Saved because afterTextChanged does not receive the changed range. A setText reports
			// start 0 and count equal to the full new length.
			pasteStart = start;
			pasteCount = count;
		}

		@Override
		public void afterTextChanged(Editable s) {
			Spannable allStr = mEditText.getText();

			// After an image or link setText, the caret goes back to the saved range, which the
			// callers already shifted past the inserted tag.
			if (mPasteImage && pasteCount > 0) {
				mEditText.setSelection(mCurStart, mCurEnd);
			}

			@SuppressWarnings("unused")
			int start = mEditText.getSelectionStart();
			@SuppressWarnings("unused")
			int end = mEditText.getSelectionEnd();

			if (!mPasteImage) {
				// 行単位で配置情報を設定
				updateAlignmentSpan(s, allStr, pasteStart, pasteCount);
			}

			// 画像ただし書きに従ってペースト
			if (!mPasteImage) {
				// エディットを再設定するフラグ
				boolean flgReset = false;

				String pasteString = s.toString();

				// Only the newly inserted text is scanned for tags and styled; the positions below
				// are offsets into it.
				pasteString = pasteString.substring(pasteStart, pasteStart + pasteCount);

				int searchStart = 0;

				int pos1 = 0, pos2 = 0;

				// Picture spans inside the inserted text are cleared first, so each tag gets a new
				// ImageSpan only if its file loads now.
				if (pasteCount != 0) {
					// すでに貼り付けられた画像のImageSpanを削除
					ImageSpan[] imageSpans = s.getSpans(pasteStart, pasteStart + pasteCount, ImageSpan.class);
					for (int i = 0; i < imageSpans.length; i++) {
						s.removeSpan(imageSpans[i]);
					}
				}

				// Scans the inserted text for each "<img ... >" tag that has no ImageSpan yet. A
				// tag gets a span only if both src= and width= come before its closing '>'. The
				// span makes the tag show as its picture. Example: for `<img src="./12/EDIT/a.jpg"
				// width="300">` the file name becomes "/12/EDIT/a.jpg", because `src="` and the
				// leading dot are skipped. The file read is TORREVIA_FOLDER_PATH plus that name.
				while (true) {
					pos1 = pasteString.indexOf("<img", searchStart);
					pos2 = pasteString.indexOf(">", pos1);

					if (pos1 != -1 && pos2 != -1) {
						ImageSpan[] imageSpans = s
								.getSpans(pasteStart + pos1, pasteStart + pos2 + 1, ImageSpan.class);
						if (imageSpans.length == 0) {
							// Set for each matched tag that has no ImageSpan, even when its file
							// does not load. The tag text then gets no size or colour spans in
							// this edit.
							mDecorateFlag = false;

							int pos3 = pasteString.indexOf("src=", pos1);
							int pos4 = pasteString.indexOf("width=", pos1);

							if (pos3 != -1 && pos3 < pos2 && pos4 != -1 && pos4 < pos2) {
								int pos5 = pasteString.indexOf("\"", pos3 + "src=\"".length());
								int pos6 = pasteString.indexOf("\"", pos4 + "width=\"".length());

								if (pos5 != -1 && pos5 < pos2 && pos6 != -1 && pos6 < pos2) {

									// Skips the five characters src=" and the dot after them, so
									// the file name keeps its leading separator.
									pos3 = pos3 + "src=\".".length();

									pos4 = pos4 + "width=\"".length();

									String fileName = pasteString.substring(pos3, pos5);
									String filePath = BlogEditConstant.TORREVIA_FOLDER_PATH + fileName;

									// 読み込み画像のリサイズ
									Bitmap bmp = ImageUtils.getThumbnailBitmap(HtmlEditor.this, filePath);

									String strWidth = pasteString.substring(pos4, pos6);

									strWidth = strWidth.replace("px", "");

									strWidth.replace("%", "");

									// When the file does not load, the tag stays as plain text.
									if (bmp != null) {
										WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
										Display display = wm.getDefaultDisplay();

										// Same 90% width rule as the other insert paths; the width
										// written in the tag is not used here.
										if (bmp.getWidth() >= (int) (display.getWidth() * 0.9)) {
											Bitmap resizedBmp = ImageUtils.resizeBitmapToDisplaySize(
													HtmlEditor.this, bmp);
											s.setSpan(new ImageSpan(HtmlEditor.this, resizedBmp, DynamicDrawableSpan.ALIGN_BOTTOM),
													pasteStart + pos1, pasteStart + pos2 + 1,
													Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
										} else {
											s.setSpan(new ImageSpan(HtmlEditor.this, bmp, DynamicDrawableSpan.ALIGN_BOTTOM),
													pasteStart + pos1, pasteStart + pos2 + 1,
													Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
										}
										flgReset = true;
									}
								}
							}
						}

						// The next search starts at this tag's '>'. The loop ends when no further
						// "<img" or no '>' after it remains.
						searchStart = pos2;
					} else {
						break;
					}
				}

				// New text containing a link keeps its own styling and is not restyled.
				URLSpan[] urlSpans = allStr.getSpans(pasteStart, pasteStart + pasteCount, URLSpan.class);

				if (urlSpans.length <= 0) {
					// The clipboard text is compared with the inserted text, and an exact match is
					// not restyled. An empty clipboard makes getText null, and the exception is
					// swallowed.
					ClipboardManager cb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
					String clipText = "";
					try {
						clipText = cb.getText().toString();
					} catch (NullPointerException e) {
					}
					// 入力された文字列を取得
					String pasteStr = allStr.subSequence(pasteStart, pasteStart + pasteCount).toString();

					// ペーストカウント
					boolean flgPasteCount = pasteCount > 0 ? true : false;

					// 文字列飾り付けフラグ
					boolean flgDecorateMode = mDecorateFlag & flgPasteCount;

					// テキスト飾り付け有効
					if (!pasteStr.equals(clipText) & flgDecorateMode) {
						ArrayList<SettingPositionData> settingPositionList = new ArrayList<SettingPositionData>();
						SettingPositionData settingPosition = null;

						int i;

						// 種別 0:テキスト 1:絵文字
						for (i = pasteStart; i < pasteStart + pasteCount; i++) {
							char c = s.charAt(i);

							if (Character.isHighSurrogate(c)) {
								settingPosition = HtmlEditorUtil.updateSettingPositionList(settingPositionList, settingPosition, i,
										1);
								i++;
							} else {
								settingPosition = HtmlEditorUtil.updateSettingPositionList(settingPositionList, settingPosition, i,
										0);
							}
						}

						settingPositionList.add(settingPosition);

						for (i = 0; i < settingPositionList.size(); i++) {
							SettingPositionData item = settingPositionList.get(i);
							switch (item.type) {
							case 1:
								s.setSpan(new AbsoluteSizeSpan(14, true), item.start,
										item.start + item.count, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
								break;
							case 0:
								s.setSpan(new AbsoluteSizeSpan(mFontSize, true), item.start, item.start + item.count,
										Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
								s.setSpan(new ForegroundColorSpan(Color.parseColor(mFontColor)), item.start,
										item.start + item.count, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
								break;
							default:
								break;
							}
						}
					}
					// Restored after each edit without links, so a tag match suppresses styling
					// only for the edit that contained it.
					mDecorateFlag = true;
				}

				// After a tag became a picture, the caret moves to the end of the inserted text.
				// mDecorateFlag is left false, so the next watched edit also skips styling before
				// it is reset.
				if (flgReset) {
					mDecorateFlag = false;
					mPasteImage = true;
					mCurStart = pasteStart;
					mCurEnd = pasteStart + pasteCount;
					mEditText.setSelection(pasteStart + pasteCount);
				}
			}
			// Cleared after every edit, so each image insertion's flag covers exactly one setText.
			mPasteImage = false;
		}
	};

	/**
	 * 前の行が改行の場合にその行以外の配置設定を解除する
	 */
	private void updateAlignmentSpan(final Editable s, final Spannable allStr,
			final int pasteStart, final int pasteCount) {

		// pasteStart and pasteCount describe the inserted range, and s and allStr are the same
		// text in every caller here. Spans are exclusive-exclusive, so new text does not join an
		// existing alignment. This method therefore reapplies alignment through HtmlEditorUtil,
		// based on where the insertion sits: at text start, after a newline, or mid-line, and
		// whether it contains a newline.
		int pasteEnd = pasteStart + pasteCount;

		// 削除の場合
		if (mIsDeleteNewLineCharacter) {
			// The newline-deletion flag is consumed once. Unless the joined text holds a link, the
			// alignment is applied from the character before the joined point.
			mIsDeleteNewLineCharacter = false;

			// リンクが含まれる場合は除く
			if (allStr.getSpans(pasteStart, pasteEnd, URLSpan.class).length > 0) {
			} else {
				// 挿入の場合で、先頭以外で、直前が改行以外
				if (pasteStart != 0
						&& !allStr.subSequence(pasteStart - 1, pasteStart).toString()
								.equals(BlogEditConstant.NEW_LINE_CHARACTER)) {
					// 直前の文章の配置を設定する
					HtmlEditorUtil.setSentenceAlignmentSpan(s, pasteStart - 1, pasteStart, false);
				}
			}
		}

		// 改行追加の場合
		if (pasteCount > 0) {
			// 直近の改行位置（- だと改行無し）
			int lastNewLine = allStr.subSequence(pasteStart, pasteEnd).toString()
					.lastIndexOf(BlogEditConstant.NEW_LINE_CHARACTER);
			// 改行を含む場合
			if (lastNewLine >= 0 && pasteCount > 1) {
				// 文字が２文字以上の場合
				// 挿入先が途中の場合
				if (pasteEnd < allStr.length()) {
					// 改行を除く
					if (lastNewLine + 1 != pasteCount) {
						// 改行を除いた後だけ設定
						// 挿入の場合で
						HtmlEditorUtil.setSentenceAlignmentSpan(s, pasteEnd - 1, pasteEnd - 1, false);
					} else {
						// 改行までの後が設定無し の場合
						// 挿入の場合で
						HtmlEditorUtil.setSentenceAlignmentSpan(s, pasteEnd, pasteEnd, false);
					}
				}

				// 先頭以外で、直前が改行以外
				if (pasteStart != 0
						&& !allStr.subSequence(pasteStart - 1, pasteStart).toString()
								.equals(BlogEditConstant.NEW_LINE_CHARACTER)) {
					// 直前の文章の配置を設定する
					HtmlEditorUtil.setSentenceAlignmentSpan(s, pasteStart, pasteStart, false);
				}

				// A multi-character insertion containing a newline, such as pasting "a\nb"
				// mid-text, fixes alignment after its last newline (when text follows) and at its
				// start. Any pending alignment is then dropped.
				mLastAlignment = null;
			} else {
				// 改行を含まない場合
				if (pasteStart == 0) {
					// 挿入先が末尾の場合
					if (pasteEnd >= allStr.length()) {
						// SpanをRemove
						HtmlEditorUtil.removeAlignmentSpan(s, pasteStart, pasteEnd);

						// An insertion at 0 that reaches the end means the editor was empty. Old
						// spans are removed and the last align button's choice covers the new
						// text. Example: typing "h" into an empty editor after Center gives a
						// centre span over 0 to 1.
						s.setSpan(new AlignmentSpan.Standard(mTextAlignment), pasteStart, pasteEnd,
								Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
					// 挿入先が途中の場合
					else {
						// 挿入の場合で
						HtmlEditorUtil.setSentenceAlignmentSpan(s, pasteEnd, pasteStart,
								allStr.subSequence(pasteStart, pasteEnd).toString()
										.contains(BlogEditConstant.NEW_LINE_CHARACTER));

						// Text inserted at the start of existing text takes its line's alignment
						// through the helper, and any pending alignment is dropped.
						mLastAlignment = null;
					}
				}
				// 直前がNEW_LINE_CHARACTERの場合
				else if (allStr.subSequence(pasteStart - 1, pasteStart).toString()
						.equals(BlogEditConstant.NEW_LINE_CHARACTER)) {
					// 挿入先が末尾の場合
					if (pasteEnd >= allStr.length()) {
						// 最後の改行直後から後が直前の文字
						if (mLastAlignment != null) {
							// At the end of text right after a newline, the pending alignment
							// applies. Example: "ab\n" with Center chosen at 3, then typing "c",
							// gives a centre span over 3 to 4.
							s.setSpan(new AlignmentSpan.Standard(mLastAlignment), pasteStart, pasteEnd,
									Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						}
						// 新規行の場合
						else {
							// 直前の文章の配置を設定する
							HtmlEditorUtil.setSentenceAlignmentSpan(s, pasteStart - 1, pasteStart, true);
						}
					}
					// 挿入先が途中の場合
					else {
						// 挿入の場合で
						HtmlEditorUtil.setSentenceAlignmentSpan(s, pasteEnd, pasteStart,
								allStr.subSequence(pasteStart, pasteEnd).toString()
										.contains(BlogEditConstant.NEW_LINE_CHARACTER));

						// Mid-text insertion after a newline: the helper sets alignment for the
						// new range, and the pending alignment is cleared.
						mLastAlignment = null;
					}
				}
				// 直前がNEW_LINE_CHARACTER以外
				else {
					// 直前の文章の配置を設定する
					HtmlEditorUtil.setSentenceAlignmentSpan(s, pasteStart - 1, pasteStart, false);

					// 挿入文字に改行が含まれている場合
					if (allStr.subSequence(pasteStart, pasteEnd).toString()
							.contains(BlogEditConstant.NEW_LINE_CHARACTER)) {
						// 挿入先が途中の場合
						if (pasteEnd < allStr.length()) {
							// Mid-line text containing a newline that lands before other text: the
							// span is extended from before the insertion to its end, with the
							// helper's flag set to true.
							HtmlEditorUtil.setSentenceAlignmentSpan(s, pasteStart - 1, pasteEnd, true);
						}
					}

					// Any mid-line insertion cancels a pending alignment, because that alignment
					// belonged to an empty last line.
					mLastAlignment = null;
				}
			}
		}
	}

	/**
	 * デコメリストを作成し表示するメソッド
	 *
	 * @param decomeList
	 *            ファイル名のリスト、見つからない場合はNull
	 * @param countInLine
	 *            ファイルリストの列数
	 * @param type
	 *            カテゴリー
	 * @param where
	 *            SQLのWHERE文
	 * @return デコメリスト作成が成功したか、失敗したか
	 */
	private boolean setDecomeList(final ArrayList<String> decomeList, final int countInLine, final String type,
			final String where) {
		// デコメリスト作成が成功したか、失敗したかのflag。 失敗したらfalse
		boolean returnFlag = false;
		// Builds the grid of decorative-image buttons in the panel's decomeLayout. Tapping one
		// inserts an <img> tag for it, and the panel's refresh and register buttons are wired.
		// Returns false only when decomeLayout is missing from the current panel.
		final int decomeCount = countInLine;

		final LinearLayout layoutDecomeListSelect = (LinearLayout) findViewById(R.id.decomeLayout);

		if (layoutDecomeListSelect != null) {
			int decomeBtnWidth;
			int decomeBtnHeight;
			// Category 3 and category 1 have their own button sizes; any other category gets the
			// third size.
			if (type.equals("3")) {
				decomeBtnWidth = getResources().getDimensionPixelSize(R.dimen.decome_button_width);
				decomeBtnHeight = getResources().getDimensionPixelSize(R.dimen.decome_button_height);
			} else if (type.equals("1")) {
				decomeBtnWidth = getResources().getDimensionPixelSize(R.dimen.minideco_button_width);
				decomeBtnHeight = getResources().getDimensionPixelSize(R.dimen.minideco_button_height);
			} else {
				decomeBtnWidth = getResources().getDimensionPixelSize(R.dimen.decoemoji_button_width);
				decomeBtnHeight = getResources().getDimensionPixelSize(R.dimen.decoemoji_button_height);
			}

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(decomeBtnWidth, decomeBtnHeight, 1f);

			int marginPixel = getResources().getDimensionPixelSize(R.dimen.decome_button_margin);

			params.setMargins(marginPixel, marginPixel, marginPixel, marginPixel);

			int decomeListCount = 0;

			// バイナリが無いファイルをリストから削除
			if (decomeList != null && decomeList.size() != 0) {
				// Entries whose file does not decode are removed from the caller's list. i--
				// re-checks the index the next entry shifted into. Example: [a, bad, c] becomes
				// [a, c], and c is still checked.
				for (int i = 0; i < decomeList.size(); i++) {
					Bitmap bmp = null;
					bmp = BitmapFactory.decodeFile(decomeList.get(i));
					if (bmp == null) {
						decomeList.remove(i);
						i--;
					}
				}
			}

			// An empty list shows no grid, but the refresh and register buttons below are still
			// wired.
			if (decomeList == null || decomeList.size() == 0) {
			} else {
				LinearLayout decomeListLine = null;

				for (int i = 0; i < decomeList.size(); i++) {
					final String filePath = decomeList.get(i);

					// Starts a new row every countInLine buttons; decomeListCount counts buttons
					// in the current row for the padding below.
					if (i % countInLine == 0) {
						decomeListLine = new LinearLayout(HtmlEditor.this);
						decomeListLine.setOrientation(LinearLayout.HORIZONTAL);
						layoutDecomeListSelect.addView(decomeListLine);
						decomeListCount = 0;
					}

					ImageButton btnDecome = new ImageButton(HtmlEditor.this);
					btnDecome.setLayoutParams(params);
					// Decoded again and captured by the click handler for display and for the
					// width rule.
					final Bitmap bmp = BitmapFactory.decodeFile(decomeList.get(i));

					btnDecome.setImageBitmap(bmp);

					btnDecome.setScaleType(ScaleType.FIT_CENTER);

					btnDecome.setBackgroundColor(Color.WHITE);

					btnDecome.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							Spannable str = mEditText.getText();

							int start = mEditText.getSelectionStart();
							int end = mEditText.getSelectionEnd();

							if (start > end) {
								start = end;
							}

							SpannableStringBuilder ssb = new SpannableStringBuilder(str);

							// Keeps the path from "EMOJI/" on, because lastIndexOf plus 1 drops
							// the leading slash. Example: ".../12/EMOJI/a.gif" gives "EMOJI/a.gif"
							// and src "./<blogID>/EMOJI/a.gif". Without "/EMOJI/" the index
							// becomes 0 and the whole path is kept.
							int posFileNameStart = filePath.lastIndexOf("/EMOJI/") + 1;

							String fileName = filePath.substring(posFileNameStart, filePath.length());

							Spannable imgTag;
							WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
							Display display = wm.getDefaultDisplay();

							if (bmp.getWidth() >= (int) (display.getWidth() * 0.9)) {
								Bitmap resizedBmp = ImageUtils.resizeBitmapToDisplaySize(HtmlEditor.this, bmp);
								imgTag = new SpannableString("<img id=\"" + System.currentTimeMillis() + "\" src=\"" + "." + File.separator + mBlogID + File.separator + fileName + "\" width=\"" + (int) (display.getWidth() * 0.9) + "\">");
								imgTag.setSpan(new ImageSpan(HtmlEditor.this, resizedBmp, DynamicDrawableSpan.ALIGN_BOTTOM), 0, imgTag.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
							} else {
								imgTag = new SpannableString("<img id=\"" + System.currentTimeMillis() + "\" src=\"" + "." + File.separator + mBlogID + File.separator + fileName + "\" width=\"" + bmp.getWidth() + "\">");
								imgTag.setSpan(new ImageSpan(HtmlEditor.this, bmp, DynamicDrawableSpan.ALIGN_BOTTOM), 0, imgTag.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
							}

							ssb.insert(start, imgTag);
							int end2 = start + imgTag.length();

							updateAlignmentSpan(ssb, ssb, start, imgTag.length());

							// Set before setText so the watcher restores the pre-insert caret and
							// skips styling. The setSelection after it then moves the caret past
							// the tag.
							mPasteImage = true;
							mCurStart = mEditText.getSelectionStart();
							mCurEnd = mEditText.getSelectionEnd();

							mEditText.setText(ssb);
							mEditText.setSelection(start + imgTag.length());
						}
					});

					decomeListCount++;
					decomeListLine.addView(btnDecome);
				}

				// Pads an unfilled last row with invisible buttons so each button in that row
				// keeps the same width.
				if (decomeListCount != decomeCount) {
					for (int i = 0; i < decomeCount - decomeListCount; i++) {
						Button btnDecome = new Button(HtmlEditor.this);

						btnDecome.setLayoutParams(params);

						btnDecome.setVisibility(View.INVISIBLE);

						decomeListLine.addView(btnDecome);
					}
				}
			}

			ImageButton refreshBtn = (ImageButton) findViewById(R.id.refresh_btn);

			// リフレッシュボタンを押した際の処理
			refreshBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Refetches this category from the server and rebuilds this same panel.
					updateBtnEvent(countInLine, type, where, layoutDecomeListSelect);
				}
			});

			ImageButton imageRegistBtn = (ImageButton) findViewById(R.id.imageRegistButton);

			// 画像登録ボタンを押した際の処理
			imageRegistBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					String createUrl;
					// Pads the blog sort number to two digits. Example: "7" gives
					// "blog_album_upload07@" and "12" gives "blog_album_upload12@".
					if (UInfoSingleton.getInstance().getBlogSortNo().length() == 2) {
						createUrl = "blog_album_upload" + UInfoSingleton.getInstance().getBlogSortNo() + "@";
					} else {
						createUrl = "blog_album_upload0" + UInfoSingleton.getInstance().getBlogSortNo() + "@";
					}
					String post_addr = createUrl + "mail.example";
					Intent intent = new Intent(HtmlEditor.this, ImageRegistration.class);
					intent.putExtra("login_id", UInfoSingleton.getInstance().getUserId());
					intent.putExtra("login_pw", UInfoSingleton.getInstance().getPassWard());
					intent.putExtra("unique_id", UInfoSingleton.getInstance().getUniqueId());
					intent.putExtra("post_addr", post_addr);
					intent.putExtra("post_subject", "");
					intent.putExtra("post_body", "");
					intent.putExtra("editor", true);
					// Code 5 brings the result back through imageSync, which offers to reload the
					// decorative images.
					startActivityForResult(intent, 5);
				}
			});
			returnFlag = true;
		}
		return returnFlag;
	}

	/**
	 * 表示されているデコメリストを更新するときの処理
	 *
	 * @param countInLine
	 *            列数
	 * @param type
	 *            デコメの種類
	 * @param where
	 *            SQLのWHERE文
	 * @param layoutDecomeListSelect
	 *            デコメリストが表示される場所
	 */
	private void updateBtnEvent(final int countInLine, final String type, final String where,
			final LinearLayout layoutDecomeListSelect) {
		// 処理中の文言はデコメ、ミニデコ、デコ絵文字の時で変更する
		String dialogMessage;
		// Only the waiting text depends on the category: 3, 1, or anything else.
		if (type.equals("3")) {
			dialogMessage = getString(R.string.dialog_message_wait_get_decome);
		} else if (type.equals("1")) {
			dialogMessage = getString(R.string.dialog_message_wait_get_mini_decome);
		} else {
			dialogMessage = getString(R.string.dialog_message_wait_get_deco_emoji);
		}

		// A second tap while a refresh is in progress does nothing.
		if (!mIsPressed) {
			mIsPressed = true;
			// 前回のエラー状態を解除
			mFlgAPIError = false;

			final ProgressDialog progressDialog = new ProgressDialog(HtmlEditor.this);
			progressDialog.setMessage(dialogMessage);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			// Cancel closes the dialog and raises the shared cancel flag. The worker still
			// finishes, but the posted runnable then discards its result.
			progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
					getString(R.string.btn_Cancel), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
							mIsPressed = false;
							UInfoSingleton.getInstance().setCancelFlg(true);

						}
					});
			progressDialog.show();

			// The API call runs off the UI thread, and the UI work is posted back through
			// mHandler. Looper.prepare gives this worker thread a Looper, which anything creating
			// a Handler on it requires.
			new Thread(new Runnable() {
				public void run() {
					Looper.prepare();

					// The callbacks below record success (syncing the database) or an error in
					// fields that the posted runnable reads once this call returns.
					TorreviaAPI.postForApiMemberBlogDecomeList(mPostForApiMemberBlogDecomeListInterface, mUserID,
							mPassword, mBlogID, type, HtmlEditor.this);

					mHandler.post(new Runnable() {
						public void run() {
							// キャンセルフラグがtrueの時,これはcancelされた時ということ
							if (!UInfoSingleton.getInstance().isCancelFlg()) {
								// データーをAPIで取得している時にエラーが発生しなかった場合は
								if (!mFlgAPIError) {
									// Clears the old grid and rebuilds it from the database, which
									// now holds the synced list.
									layoutDecomeListSelect.removeAllViews();
									ArrayList<String> decomeList = null;
									decomeList = Utils.getDecome(
											HtmlEditor.this, where);

									if (setDecomeList(decomeList, countInLine, type, where)) {
										Toast.makeText(HtmlEditor.this, getString(R.string.string_updated_in_the_newest_state), Toast.LENGTH_SHORT).show();
									} else {
										Log.e(TAG, "mHandler:setDecomeList Error");
									}
									progressDialog.dismiss();
								}
								// データーをAPIで取得している時にエラーが発生した場合は
								else {
									AlertDialog.Builder adb = new AlertDialog.Builder(HtmlEditor.this);
									adb.setTitle(mStrAPIErrorTitle);
									adb.setMessage(mStrAPIErrorMessage);
									adb.setPositiveButton(getString(R.string.btn_OK), new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											dialog.cancel();
										}
									});
									progressDialog.dismiss();
									adb.show();
								}
							}

							// フラグを初期化
							UInfoSingleton.getInstance().setCancelFlg(false);

							// Reached on success, on error and after a cancel. It resets the
							// shared cancel flag and the refresh guard so the next refresh can
							// start.
							mIsPressed = false;
						}
					});
				}
			}).start();
		}
	}

	/**
	 * Callbacks for the list request. Success writes the list into the local database for the
	 * category; failures set the dialog title and message and raise mFlgAPIError.
	 */
	private TorreviaAPI.PostForApiMemberBlogDecomeListInterface mPostForApiMemberBlogDecomeListInterface = new TorreviaAPI.PostForApiMemberBlogDecomeListInterface() {

		@Override
		public void postForApiMemberBlogDecomeListSuccesed(ArrayList<ImageListBean> decomeList, String type) {

			// An empty list leaves the stored images unchanged.
			if (decomeList.size() != 0) {
				Utils.syncDecome(HtmlEditor.this, mBlogID, decomeList, type);
			}
		}

		@Override
		public void dataError() {
			// The two failure callbacks differ only in their title and message texts.
			mStrAPIErrorTitle = getString(R.string.dialog_title_data_error);
			mStrAPIErrorMessage = getString(R.string.dialog_message_could_not_get_decome);
			mFlgAPIError = true;

		}

		@Override
		public void postFailed() {
			mStrAPIErrorTitle = getString(R.string.dialog_title_network_error);
			mStrAPIErrorMessage = getString(R.string.dialog_message_confirm_communication_setting);
			mFlgAPIError = true;
		}
	};

	/** {@inheritDoc} */
	@Override
	protected void onResume() {
		// Paired with onPause so the SmartBeat SDK is notified of each resume and pause.
		super.onResume();
		SmartBeat.notifyOnResume(this);
	}

	/** {@inheritDoc} */
	@Override
	protected void onPause() {
		super.onPause();
		SmartBeat.notifyOnPause(this);
	}

	/**
	 * @return the mBackgroundColor
	 */
	public static String getBackgroundColor() {
		// Static, so it returns the colour of the most recently created or edited editor instance.
		return mBackgroundColor;
	}

	/**
	 * @param backgroundColor the mBackgroundColor to set
	 */
	public static void setBackgroundColor(String backgroundColor) {
		// Writes the shared static value; the next onCreate resets it.
		HtmlEditor.mBackgroundColor = backgroundColor;
	}

}
