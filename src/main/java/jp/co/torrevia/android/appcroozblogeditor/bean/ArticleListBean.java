/*
 * Holds one locally saved draft for the draft list: its title, display date, folder name and a
 * deletion-selection flag. The text fields start as empty strings, so they are null only if a
 * setter passes null.
 */
package jp.co.torrevia.android.appcroozblogeditor.bean;

/**
 * 端末内の下書き一覧の1件
 */
public class ArticleListBean {

	/** タイトル */
	private String title = "";

	/** 作成日(表示用) */
	private String date = "";

	/** 下書きフォルダ名 (Draft_<millis>) */
	private String folderName = "";

	/** 削除選択 */
	private boolean removeSelector;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getFolderName() {
		return folderName;
	}

	public void setFolderName(String folderName) {
		this.folderName = folderName;
	}

	public boolean isRemoveSelector() {
		return removeSelector;
	}

	public void setRemoveSelector(boolean removeSelector) {
		this.removeSelector = removeSelector;
	}
}
