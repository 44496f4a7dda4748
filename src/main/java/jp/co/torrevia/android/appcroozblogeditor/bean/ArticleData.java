/*
 * Holds one article from the server list: its title, creation date, article number and a flag that
 * marks it for deletion. The title and date start as empty strings, and the flag is false until
 * setRemove(true).
 */
package jp.co.torrevia.android.appcroozblogeditor.bean;

/**
 * サーバーの記事一覧の1件
 */
public class ArticleData {

	/** タイトル */
	private String title = "";

	/** 作成日 */
	private String createDate = "";

	/** 記事番号 */
	private int articleNo;

	/** 削除選択 */
	private boolean remove;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public int getArticleNo() {
		return articleNo;
	}

	public void setArticleNo(int articleNo) {
		this.articleNo = articleNo;
	}

	public boolean isRemove() {
		return remove;
	}

	public void setRemove(boolean remove) {
		this.remove = remove;
	}
}
