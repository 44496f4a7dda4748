package jp.co.torrevia.android.appcroozblogeditor.bean;

import java.util.Map;

/**
 * 記事を取得するAPIの戻り値を受け取るClass.
 */
public class BlogArticleGetJsonBean {

	/** タイトル. */
	private String title = "";

	/** 本文. */
	private String body = "";

	/** 登録時間. */
	private String createdDate = "";

	/** カテゴリNo. */
	private int category_id = 0;

	/** 友達のみのフラグ. */
	private int is_friend_only = 0;

	/**　キーNo. */
	private int key_no = 0;

	/** レスポンス. */
	private int result_status = 0;

	/** エラーコード. */
	private String error_code = "";

	/** 画像リスト. */
	private Map<String, Map<String, String>> img_list;

	/** アプリの情報. */
	private boolean app_ok;

	/**
	 * コンストラクタ.
	 */
	public BlogArticleGetJsonBean() {
		// img_list is the only field left null. getImg_list returns null until a map is set.
		setImg_list(null);
	}

	/**
	 * タイトルを取得.
	 * @return タイトル
	 */
	public String getTitle() {
		// Strings default to "" and ints to 0, so an unpopulated bean reads as empty rather than
		// null. app_ok defaults to false.
		return title;
	}

	/**
	 * タイトルを登録.
	 * @param title タイトル
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * 本文を取得.
	 * @return 本文
	 */
	public String getBody() {
		return body;
	}

	/**
	 * 本文を登録.
	 * @param body 本文
	 */
	public void setBody(String body) {
		this.body = body;
	}

	/**
	 * 登録時間を取得.
	 * @return 登録時間
	 */
	public String getCreatedDate() {
		return createdDate;
	}

	/**
	 * 登録時間を登録.
	 * @param createdDate 登録時間
	 */
	public void setCreatedDate(String createdDate) {
		this.createdDate = createdDate;
	}

	/**
	 * カテゴリーNoを取得.
	 * @return カテゴリーNo
	 */
	public int getCategory_id() {
		return category_id;
	}

	/**
	 * カテゴリーNoを登録.
	 * @param category_id カテゴリーNo
	 */
	public void setCategory_id(int category_id) {
		this.category_id = category_id;
	}

	/**
	 * 友達のみのフラグを取得.
	 * @return 友達のみのフラグ
	 */
	public int getIs_friend_only() {
		return is_friend_only;
	}

	/**
	 * 友達のみのフラグを登録.
	 * @param is_friend_only 友達のみのフラグ
	 */
	public void setIs_friend_only(int is_friend_only) {
		this.is_friend_only = is_friend_only;
	}

	/**
	 * キーNoを取得.
	 * @return キーNo
	 */
	public int getKey_no() {
		return key_no;
	}

	/**
	 * キーNoを登録.
	 * @param key_no キーNo
	 */
	public void setKey_no(int key_no) {
		this.key_no = key_no;
	}

	/**
	 * レスポンスを取得.
	 * @return レスポンス
	 */
	public int getResult_status() {
		// 0 until set, whereas ArticleListSingleton uses -1 as its unset status.
		return result_status;
	}

	/**
	 * レスポンスを登録.
	 * @param result_status レスポンス
	 */
	public void setResult_status(int result_status) {
		this.result_status = result_status;
	}

	/**
	 * エラーコードを取得.
	 * @return エラーコード
	 */
	public String getError_code() {
		return error_code;
	}

	/**
	 * エラーコードを登録.
	 * @param error_code エラーコード
	 */
	public void setError_code(String error_code) {
		this.error_code = error_code;
	}

	/**
	 * 画像リストを取得.
	 * @return 画像リスト
	 */
	public Map<String, Map<String, String>> getImg_list() {
		// Returns the held map itself, or null if none was set.
		return img_list;
	}

	/**
	 * 画像リストを登録.
	 * @param img_list 画像リスト
	 */
	public void setImg_list(Map<String, Map<String, String>> img_list) {
		this.img_list = img_list;
	}

	/**
	 * アプリ情報を取得.
	 * @return アプリ情報
	 */
	public boolean isApp_ok() {
		return app_ok;
	}

	/**
	 * アプリ情報を登録.
	 * @param app_ok アプリ情報
	 */
	public void setApp_ok(boolean app_ok) {
		// A field-name style setter, matching the JSON key app_ok and the isApp_ok getter.
		this.app_ok = app_ok;
	}

}
