package jp.co.torrevia.android.appcroozblogeditor.bean;

import java.util.ArrayList;

/**
 * ブログのカテゴリをAPIの戻り値から受け取るClass.
 */
public class ApiMemberBlogCategoryBean {

	/** レスポンス. */
	private int result_status;

	/** エラーコード. */
	private String error_code;

	/** ブログカテゴリー一覧. */
	private ArrayList<CategoryListBean> category_list;

	/**
	 * コンストラクタ.
	 */
	public ApiMemberBlogCategoryBean() {
	}

	/**
	 * レスポンスを取得.
	 * @return レスポンス
	 */
	public int getResult_status() {
		// Until populated, result_status is 0, and error_code and category_list are null.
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
	 * ブログカテゴリー一覧を取得.
	 * @return ブログカテゴリー一覧
	 */
	public ArrayList<CategoryListBean> getCategory_list() {
		// Returns the held list itself. It is null until setCategory_list runs.
		return category_list;
	}

	/**
	 * ブログカテゴリー一覧を登録.
	 * @param category_list ブログカテゴリー一覧
	 */
	public void setCategory_list(ArrayList<CategoryListBean> category_list) {
		// Stores the given list reference, so later changes by the caller are visible here.
		this.category_list = category_list;
	}
}
