/*
 * Holds one blog category as an ID and a name; the underscored accessors make category_id and
 * category_name its bean properties, which stay 0 and null until set.
 */
package jp.co.torrevia.android.appcroozblogeditor.bean;

/**
 * ブログカテゴリー一覧の1件 (JSONIC で変換).
 */
public class CategoryListBean {

	/** カテゴリーID. */
	private int category_id;

	/** カテゴリー名. */
	private String category_name;

	/**
	 * コンストラクタ.
	 */
	public CategoryListBean() {
	}

	public int getCategory_id() {
		return category_id;
	}

	public void setCategory_id(int category_id) {
		this.category_id = category_id;
	}

	public String getCategory_name() {
		return category_name;
	}

	public void setCategory_name(String category_name) {
		this.category_name = category_name;
	}
}
