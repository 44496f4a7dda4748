package jp.co.torrevia.android.appcroozblogeditor.bean;

import java.util.ArrayList;

/**
 * パスキー一覧を取得するAPIの戻り値を受けるClass.
 */
public class ApiMemberBlogPassKeyBean {

	/** レスポンス. */
	private int result_status;

	/** エラーコード. */
	private String error_code;

	/** パスキー一覧. */
	private ArrayList<PassKeyListBean> passKey_list;

	/**
	 * コンストラクタ.
	 */
	public ApiMemberBlogPassKeyBean() {
	}

	/**
	 * レスポンスを取得.
	 * @return レスポンス
	 */
	public int getResult_status() {
		// Until populated, result_status is 0, and error_code and passKey_list are null.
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
	 * パスキー一覧を取得.
	 * @return パスキー一覧
	 */
	public ArrayList<PassKeyListBean> getPassKey_list() {
		// Returns the held list itself. It is null until setPassKey_list runs.
		return passKey_list;
	}

	/**
	 * パスキー一覧を登録.
	 * @param passKey_list パスキー一覧
	 */
	public void setPassKey_list(ArrayList<PassKeyListBean> passKey_list) {
		// Stores the given reference without copying it.
		this.passKey_list = passKey_list;
	}

}
