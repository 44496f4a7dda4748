package jp.co.torrevia.android.appcroozblogeditor.bean;

/**
 * APIで本文を送ったときの戻り値を受けるClass.
 */
public class ApiMemberBlogCommitHtmlBodyBean {

	/** レスポンス. */
	private int result_status;

	/** エラーコード. */
	private String error_code;

	/**
	 * コンストラクタ.
	 */
	public ApiMemberBlogCommitHtmlBodyBean() {
	}

	/**
	 * レスポンスを取得.
	 * @return レスポンス
	 */
	public int getResult_status() {
		// Until populated, result_status is 0 and error_code is null. The bean carries no payload
		// besides these two fields.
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
}
