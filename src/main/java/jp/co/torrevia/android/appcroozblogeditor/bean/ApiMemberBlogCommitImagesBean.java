package jp.co.torrevia.android.appcroozblogeditor.bean;

/**
 * 画像を送信するときのAPIの戻り値を受けるJavaBean.
 */
public class ApiMemberBlogCommitImagesBean {

	/** レスポンス. */
	private int result_status;

	/** エラーコード. */
	private String error_code;

	/** 画像のID. */
	private int img_id;

	/** 画像のタグ. */
	private String img_original_tag;

	/**
	 * コンストラクタ.
	 */
	public ApiMemberBlogCommitImagesBean() {
	}

	/**
	 * レスポンスを取得.
	 * @return レスポンス
	 */
	public int getResult_status() {
		// Until populated, result_status and img_id are 0, and error_code and img_original_tag are
		// null.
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
	 * 画像IDを取得.
	 * @return 画像ID
	 */
	public int getImg_id() {
		// 0 is both the unset value and a possible id, so it alone does not show whether an id was
		// received.
		return img_id;
	}

	/**
	 * 画像IDを登録.
	 * @param img_id 画像ID
	 */
	public void setImg_id(int img_id) {
		this.img_id = img_id;
	}

	/**
	 * 画像タグを取得.
	 * @return 画像タグ
	 */
	public String getImg_original_tag() {
		// Null until set. No empty-string default is applied.
		return img_original_tag;
	}

	/**
	 * 画像タグを登録.
	 * @param img_original_tag 画像タグ
	 */
	public void setImg_original_tag(String img_original_tag) {
		this.img_original_tag = img_original_tag;
	}
}
