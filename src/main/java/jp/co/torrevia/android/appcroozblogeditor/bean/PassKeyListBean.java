/*
 * Holds one pass key entry as a number and a key word, exposed as the bean properties key_no and
 * key_word, which stay 0 and null until set.
 */
package jp.co.torrevia.android.appcroozblogeditor.bean;

/**
 * パスキー一覧の1件 (JSONIC で変換).
 */
public class PassKeyListBean {

	/** パスキー番号. */
	private int key_no;

	/** パスキー. */
	private String key_word;

	/**
	 * コンストラクタ.
	 */
	public PassKeyListBean() {
	}

	public int getKey_no() {
		return key_no;
	}

	public void setKey_no(int key_no) {
		this.key_no = key_no;
	}

	public String getKey_word() {
		return key_word;
	}

	public void setKey_word(String key_word) {
		this.key_word = key_word;
	}
}
