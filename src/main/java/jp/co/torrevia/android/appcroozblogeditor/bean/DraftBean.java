package jp.co.torrevia.android.appcroozblogeditor.bean;

/**
 * 下書きのJavaBean.
 */
public class DraftBean {

	/** 下書きのタイトル. */
	private String title = "";

	/** 下書きの本文. */
	private String body = "";

	/** 下書きの作成日付. */
	private String createdDate = "";

	/** 下書きのカテゴリーNo. */
	private int category_id = 0;

	/** 友達のみ投稿かどうか. */
	private int is_friend_only = 0;

	/** 下書きのキーNo. */
	private int key_no = 0;

	/** API側で使う記事番号. */
	private int article_no = 0;

	/** アプリで作られた下書きかどうか. */
	private boolean app_ok;

	/** プレビュー用. */
	private boolean fromSmartPhone = false;

	/**
	 * コンストラクタ.
	 */
	public DraftBean() {
	}

	/**
	 * 下書きタイトルを取得.
	 * @return 下書きタイトル
	 */
	public String getTitle() {
		// Strings default to "", and ints to 0. app_ok and fromSmartPhone both default to false.
		return title;
	}

	/**
	 * 下書きタイトルを登録.
	 * @param title 下書きタイトル
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * 下書き本文を取得.
	 * @return 下書き本文
	 */
	public String getBody() {
		return body;
	}

	/**
	 * 下書き本文を登録.
	 * @param body 下書き本文
	 */
	public void setBody(String body) {
		this.body = body;
	}

	/**
	 * 作成日付を取得.
	 * @return 作成日付
	 */
	public String getCreatedDate() {
		return createdDate;
	}

	/**
	 * 作成日付を登録.
	 * @param createdDate 作成日付
	 */
	public void setCreatedDate(String createdDate) {
		this.createdDate = createdDate;
	}

	/**
	 * カテゴリーIDを取得.
	 * @return カテゴリーID
	 */
	public int getCategory_id() {
		return category_id;
	}

	/**
	 * カテゴリーIDを登録.
	 * @param category_id カテゴリーID
	 */
	public void setCategory_id(int category_id) {
		this.category_id = category_id;
	}

	/**
	 * 友達のみの情報を取得.
	 * @return 友達のみの情報
	 */
	public int getIs_friend_only() {
		return is_friend_only;
	}

	/**
	 * 友達のみの情報を登録.
	 * @param is_friend_only 友達のみの情報
	 */
	public void setIs_friend_only(int is_friend_only) {
		this.is_friend_only = is_friend_only;
	}

	/**
	 * 下書きNoを取得.
	 * @return 下書きNo
	 */
	public int getKey_no() {
		// key_no and article_no are separate values, and each is 0 until set.
		return key_no;
	}

	/**
	 * 下書きNoを登録.
	 * @param key_no 下書きNo
	 */
	public void setKey_no(int key_no) {
		this.key_no = key_no;
	}

	/**
	 * 記事番号を取得.
	 * @return 記事番号
	 */
	public int getArticle_no() {
		// The article number the API side uses. 0 is the value before any setter runs.
		return article_no;
	}

	/**
	 * 記事番号を登録.
	 * @param article_no 記事番号
	 */
	public void setArticle_no(int article_no) {
		this.article_no = article_no;
	}

	/**
	 * 下書き作成場所を確認.
	 * @return アプリで作られた下書きか
	 */
	public boolean isApp_ok() {
		return app_ok;
	}

	/**
	 * 下書き作成場所を登録.
	 * @param app_ok アプリでつくられた下書きであるかの情報
	 */
	public void setApp_ok(boolean app_ok) {
		this.app_ok = app_ok;
	}

	/**
	 * プレビュー場所を取得.
	 * @return プレビュー場所
	 */
	public boolean isFromSmartPhone() {
		// False unless set, so a draft counts as not from a smartphone by default.
		return fromSmartPhone;
	}

	/**
	 * プレビュー場所を登録.
	 * @param fromSmartPhone プレビュー場所
	 */
	public void setFromSmartPhone(boolean fromSmartPhone) {
		// Unlike BlogData, this bean is not Serializable, so it cannot be put in an Intent as a
		// Serializable extra.
		this.fromSmartPhone = fromSmartPhone;
	}

}
