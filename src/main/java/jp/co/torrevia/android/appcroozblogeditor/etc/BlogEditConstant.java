/*
 * Supplies the app-specific values behind the AppConstant interface, returning resource IDs for
 * strings and the icon and literal host names, and gathers the constants the editor shares:
 * storage folder names and paths, activity request codes, upload result codes, toolbar button and
 * layout tables, color palettes and font sizes. Every field is static, and the paths built from
 * external storage are fixed once when the class is loaded.
 */
package jp.co.torrevia.android.appcroozblogeditor.etc;

import android.os.Environment;
import android.view.ViewGroup.LayoutParams;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jp.co.torrevia.android.activity.AppConstant;
import jp.co.torrevia.android.appcroozblogeditor.R;

/**
 * This class manages constant values.
 *
 */
public class BlogEditConstant implements AppConstant{
	/**
	 * These hold generated resource IDs, not the text itself; the getters below return the IDs,
	 * which must be resolved through resources to get the text.
	 */
	private static int URL_SCHEME 		= R.string.url_scheme;
	private static int URL_GET_VER 		= R.string.url_get_ver;
	private static int URL_LOGIN_RTNPASS 	= R.string.url_login_rtnpass;
	private static int APP_NAME 		= R.string.app_name;
	private static int APP_ICON 		= R.drawable.icon_notification;
	private static int SEQLET_KEY1 		= R.string.seqlet_key1;
	private static int SEQLET_KEY2 		= R.string.seqlet_key2;
	private static int URL_APPAPI_PART 	= R.string.url_appapi_part;
	private static int USER_AGENT 		= R.string.user_agent;

	//投稿範囲選択
	public static final String LINK_INPUT = "link_input";
	public static final String LINK_MODE = "link_mode";
	public static final String LINK_URL = "link_url";
	public static final String SENTENCE_SELECTED = "sentence_selected";
	public static final String NO_SELECTION = "no_selection";

	// WebViewClient
	public static final int OFF_LINE = 0;
	public static final int ON_LINE = 1;

    // ImageID
    private static final List<Integer> ADDR_PARTS_ID = new ArrayList<Integer>();
    static {
        // The list order is the order getAddrPartsId reports; the getter returns this list object
        // itself, so a caller that edits it changes it for all callers.
        ADDR_PARTS_ID.add(R.string.addr_top_img);
        ADDR_PARTS_ID.add(R.string.addr_top_2nd_img);
        ADDR_PARTS_ID.add(R.string.addr_album_upload);
        ADDR_PARTS_ID.add(R.string.addr_add_img);
        ADDR_PARTS_ID.add(R.string.addr_top_background);
    }

	// AppConstant implementation methods
	@Override
	public int getUrlScheme() {
		return URL_SCHEME;
	}

	@Override
	public String getUrlApiHost() {
		// Host names are returned as plain strings, unlike the getters that return resource IDs.
		return "api.blog.sample.example";
	}

	@Override
	public String getUrlHost() {
		return "blog.sample.example";
	}

	@Override
	public int getUrlGetVer() {
		return URL_GET_VER;
	}

	@Override
	public int getUrlLoginRtnpass() {
		return URL_LOGIN_RTNPASS;
	}

	@Override
	public int getApiGetAddress() {
		return -1;
	}

	@Override
	public int getAppName() {
		return APP_NAME;
	}

	@Override
	public int getAppIcon() {
		return APP_ICON;
	}

	@Override
	public int getSeqletKey1() {
		return SEQLET_KEY1;
	}

	@Override
	public int getSeqletKey2() {
		return SEQLET_KEY2;
	}

	@Override
	public int getUrlAppapiPart() {
		return URL_APPAPI_PART;
	}

	@Override
	public int getUserAgent() {
		return USER_AGENT;
	}

	/* (non-Javadoc)
	 * @see jp.co.torrevia.android.activity.AppConstant#getCookieName()
	 */
	@Override
	public int getCookieName() {
		return -1;
	}

    /* (非 Javadoc)
     * @see jp.co.torrevia.android.activity.AppConstant#getAddrPartsId()
     */
    @Override
    public List<Integer> getAddrPartsId() {
        return ADDR_PARTS_ID;
    }

	@Override
	public String getUrlHostProf() {
		return "prof.sample.example";
	}

	@Override
	public String getAddrHost() {
		return null;
	}

	// BlogEditConstant methods
	/**
	 * 新規ラインコード
	 */
	public static final String NEW_LINE_CHARACTER = System.getProperty("line.separator");

	public static final int HTML_DISPLAY = 250;

	/**
	 * SDカードパス
	 */
	public static final String SDCARD_PATH = Environment.getExternalStorageDirectory().getPath();


	/**
	 * The folder path.
	 */

	public static final String TORREVIA_FOLDER_PATH = SDCARD_PATH + File.separator + "SampleBlog";

	public final static String ALBUM_FOLDER_NAME = "ALBUM";

	public final static String BLOG_FOLDER_NAME = "BLOG";

	/**
	 * EDIT is the single working copy: opening a saved article empties it and refills it from that
	 * article's folder under BLOG, Post.json included.
	 */
	public final static String EDIT_FOLDER_NAME = "EDIT";


	/**
	 * ブログ保存先パス
	 */
	public static final String BLOG_SAVE_DIR_PATH = "/data/data/jp.co.torrevia.android.appcroozblogeditor/save";
	/**
	 * ブログID名前
	 */
	public static final String BLOG_ID_NAME = "BLOG_ID";
	/**
	 * SAVEファイル名前
	 */
	public static final String BLOG_ID_SAVE_FILE = "blogid";
	/**
	 * SharedPreferences名前
	 */
	public static final String BLOG_EDITOR_PREFS = "blog_editor_prefs";
	/**
	 * JSONファイル名前
	 */
	public static final String POST_JSON = "Post.json";
	/**
	 * 画像フォルダパス
	 */
	public static final String IMAGE_FOLDER = "file:/" + TORREVIA_FOLDER_PATH + File.separator;
	/**
	 * Post success
	 */
	public static final String POST_SUCCESSED = "POST_SUCCESSED";

	/**
	 * Post faled
	 */
	public static final String POST_FAILED = "POST_FAILED";
	/**
	 * ポストデータエラー
	 */
	public static final String POST_DATA_ERROR = "POST_DATA_ERROR";

	/**
	 * Short aliases for the layout sizes; FILL_PARENT is the older name of MATCH_PARENT and has
	 * the same value.
	 */
	public static final int FP = LayoutParams.FILL_PARENT;
	public static final int WC = LayoutParams.WRAP_CONTENT;

	public static final int MORE_TRUE = 1;

	/**
	 * blogをからブログストに切り替え
	 */
	public static final int REQUEST_BLOG_SELECT = 1;

	/**
	 * ブログリストからblogtopに切り替え
	 */
	public static final int REQUEST_BLOG_MENU = 2;
	/**
	 * Request codes 1 to 6 are distinct so onActivityResult can tell which started activity
	 * returned.
	 */
	public static final int REQUEST_WEB_VIEW = 3;

	public static final int REQUEST_POST = 4;
	/**
	 * blogtopから投稿に切り替え
	 */
	public static final int REQUEST_POST_PHOTO = 5;

	/**
	 * regist from blog editer.
	 */
	public static final int REQUEST_REGIST = 6;


	/**
	 * Constants for upload failure results.
	 *
	 */
	public static final int FOMAT_ERR = 1;

	/**
	 * A constant representing total image size over result.
	 *
	 */
	public static final int TOTALIMAGESIZE_OVER = 3;

	/**
	 * A constant representing gif image size over result.
	 *
	 */
	public static final int GIFIMAGESIZE_OVER = 2;

	/**
	 * constant result after succeeding in upload.
	 *
	 */
	public static final int IMAGE_SUCCESS = 0;

	/**
	 * constant file destruction result.
	 *
	 */
	public static final int FILE_DESTRUCTION = 4;


	// カラーコードの定義
	public static final String COLOR_TRANSPARENT 	= "#00000000";

	/**
	 * arrayID and arrayLayout are parallel: the button at index i goes with the layout at index i,
	 * so btnImage pairs with layout_image; both arrays must keep the same length and order.
	 */
	public static final int[] arrayID = {R.id.btnImage,
					R.id.btnDecoration,
					R.id.btnDecome, R.id.btnMiniDeco, R.id.btnDecoEmoji
								};

	public static final int[] arrayLayout = { R.layout.layout_image,
						R.layout.layout_decoration, R.layout.layout_decome,
						R.layout.layout_mini_deco, R.layout.layout_deco_emoji
							};




	// Miniデコファイルタイプ
	public static final int CATEGORY_MINI_DECO 		= 1;
	/**
	 * Category numbers 1 to 4; the first three pair with the folder name declared next to each.
	 */
	public static final String MINI_DECO_FOLDER_NAME 	= "MINI_DECO";
	public static final int CATEGORY_DECO_EMOJI		= 2;
	public static final String DECO_EMOJI_FOLDER_NAME 	= "DECO_EMOJI";
	public static final int CATEGORY_DECOME			= 3;
	public static final String DECOME_FOLDER_NAME 	= "DECOME";
	public static final int CATEGORY_ALBUM			= 4;
	public static final String EMOJI_FOLDER_NAME 	= "EMOJI";

	/**
	 * The TYPE strings are the text forms of the first three category numbers, so TYPE_DECOME "3"
	 * matches CATEGORY_DECOME 3.
	 */
	public static final String TYPE_MINI_DECO = "1";
	public static final String TYPE_DECO_EMOJI = "2";
	public static final String TYPE_DECOME = "3";

	/**
	 * Six palettes of fifteen "#rrggbb" strings each, in the form Color.parseColor accepts;
	 * COLOR_TRANSPARENT uses the eight-digit "#aarrggbb" form with zero alpha.
	 */
	public static final String [] colorArray1 =
	{"#ffffff", "#dddddd", "#e7cfaf", "#c0c0c0", "#cdbca9", "#c7ac8c", "#cc9966",
		"#a38b6e", "#808080", "#666666", "#996633", "#786042", "#333333", "#800000", "#000000" };
	public static final String [] colorArray2 =
	{"#fbecf7", "#fddded", "#fdc1df", "#ffcccc", "#ff99cc", "#ff66cc", "#ff9999",
		"#ff00ff", "#ff6699", "#ff7c80", "#ff00cc", "#ff1493", "#ff3366", "#ff0066", "#cc0066"};
	public static final String [] colorArray3 =
	{ "#efe0fe", "#cc99ff", "#dda0dd", "#cc66ff", "#cc66cc", "#9966ff",
		"#9966cc", "#cc00ff", "#9900ff", "#cc00cc", "#993399", "#9900cc", "#6600cc", "#800080", "#660099" };
	public static final String [] colorArray4 =
	{ "#fde6c2", "#ffff99", "#ffff66", "#ffff00", "#fa8072", "#ffd700", "#ff6666",
		"#ffa500", "#fe7b24", "#ff6633", "#ff6600", "#ff3300", "#dc143c", "#ff0000", "#cc0000"};
	public static final String [] colorArray5 =
	{ "#e0ffff", "#cdebff", "#99ccff", "#87ceeb", "#9999ff",
		"#00ffff", "#6699cc", "#6699cc", "#00ced1", "#0099ff", "#0066ff", "#0066cc", "#336699", "#0000ff", "#000080" };
	public static final String [] colorArray6 =
	{ "#ccffcc", "#ccff66", "#98fb98", "#66ff99", "#cccc66", "#9acd32",
		"#99ff00", "#33cc33", "#008080", "#808000","#669900", "#00ff00", "#336600", "#008000", "#003333"};

	/**
	 * The default size is one of the selectable sizes, at fontSizeArray[1].
	 */
	public static final int defaultTextSize = 14;
	public static final int[] fontSizeArray = {12, 14, 20, 24, 28, 32, 36, 40, 44, 48};

}
