package jp.co.torrevia.android.appcroozblogeditor.bean;

import java.util.ArrayList;

/**
 * デコメ画像一覧のAPIの戻り値を受けるClass.
 */
public class ApiMemberBlogDecomeBean {

	/** レスポンス. */
	private int result_status;

	/** エラーコード. */
	private String error_code;

	/** 画像一覧. */
	private ArrayList<ImageListBean> img_list;

	/**
	 * コンストラクタ.
	 */
	public ApiMemberBlogDecomeBean() {
	}

	/**
	 * レスポンスを取得.
	 * @return レスポンス
	 */
	public int getResult_status() {
		// Until populated, result_status is 0, and error_code and img_list are null.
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
	 * 画像一覧を取得.
	 * @return 画像一覧
	 */
	public ArrayList<ImageListBean> getImg_list() {
		// Returns the held list itself, so callers must allow for null before the setter runs.
		return img_list;
	}

	/**
	 * 画像一覧を登録.
	 * @param img_list 画像一覧
	 */
	public void setImg_list(ArrayList<ImageListBean> img_list) {
		this.img_list = img_list;
	}

}
