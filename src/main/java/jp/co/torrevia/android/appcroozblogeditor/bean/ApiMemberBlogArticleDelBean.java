package jp.co.torrevia.android.appcroozblogeditor.bean;

import java.util.Map;

/**
 * 記事を削除するAPIの戻り値を受ける.
 */
public class ApiMemberBlogArticleDelBean {

	/** レスポンス. */
	private int result_status;

	/** エラーコード. */
	private String error_code;

	/** 記事での情報一覧. */
	private Map<String, Map<String, String>> article_list;

	/**
	 * コンストラクタ.
	 */
	public ApiMemberBlogArticleDelBean() {
	}

	/**
	 * レスポンスを取得.
	 * @return レスポンス
	 */
	public int getResult_status() {
		// No field has an initializer. Until populated, result_status is 0, and error_code and
		// article_list are null.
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
	 * 記事での情報一覧を取得.
	 * @return 記事での情報一覧
	 */
	public Map<String, Map<String, String>> getArticle_list() {
		// Returns the held map itself, so changes made through it show up in this bean.
		return article_list;
	}

	/**
	 * 記事での情報一覧を登録.
	 * @param article_list 記事での情報一覧
	 */
	public void setArticle_list(Map<String, Map<String, String>> article_list) {
		// Stores the given reference without copying it.
		this.article_list = article_list;
	}

}
