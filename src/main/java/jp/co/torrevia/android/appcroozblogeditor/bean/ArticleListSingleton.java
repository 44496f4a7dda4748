package jp.co.torrevia.android.appcroozblogeditor.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * レスポンスを受け取ったら保存しつづけるためのシングルトン.
 */
public class ArticleListSingleton {

	/**
	 * シングルトン.
	 */
	static private ArticleListSingleton articleListSingleton = new ArticleListSingleton();

	/**
	 * レスポンス.
	 */
	private static int resultStatus = -1;

	/**
	 * エラーコード.
	 */
	private static String errorCode = "";

	/**
	 * 下書きの数.
	 */
	private static int draft = -1;

	/**
	 * これ以上あるかどうか.
	 */
	private static int more = -1;

	/**
	 * ページの番号.
	 */
	private static int pageNo = 0;

	/**
	 * ブログのリスト.
	 */
	private static List<ArticleData> articleList = new ArrayList<ArticleData>();

	/**
	 * 下書きリスト.
	 */
	private static List<ArticleData> draftList = new ArrayList<ArticleData>();

	/**
	 * コンストラクタ.
	 */
	private ArticleListSingleton() {
	}

	/**
	 * シングルトン設定.
	 * @return シングルトン
	 */
	static public ArticleListSingleton getInstance() {
		// All state lives in static fields, so this instance is only a handle. Every caller shares
		// one state for the life of the process.
		return articleListSingleton;
	}

	/**
	 * レスポンスを取得.
	 * @return レスポンス
	 */
	public int getResultStatus() {
		// -1 is the value before any setter runs and again after clear(). The same holds for draft
		// and more.
		return resultStatus;
	}

	/**
	 * レスポンスを登録.
	 * @param resultStatus レスポンス
	 */
	public void setResultStatus(int resultStatus) {
		ArticleListSingleton.resultStatus = resultStatus;
	}

	/**
	 * エラーコードを取得.
	 * @return エラーコード
	 */
	public String getErrorCode() {
		return errorCode;
	}

	/**
	 * エラーコードを登録.
	 * @param errorCode エラーコード
	 */
	public void setErrorCode(String errorCode) {
		ArticleListSingleton.errorCode = errorCode;
	}

	/**
	 * 下書きの数を取得.
	 * @return 下書きの数
	 */
	public int getDraft() {
		return draft;
	}

	/**
	 * 下書きの数を登録.
	 * @param draft 下書きの数
	 */
	public void setDraft(int draft) {
		ArticleListSingleton.draft = draft;
	}

	/**
	 * これ以上あるかどうかを取得.
	 * @return これ以上あるかどうか
	 */
	public int getMore() {
		return more;
	}

	/**
	 * これ以上あるかどうかを登録.
	 * @param more これ以上あるかどうか
	 */
	public void setMore(int more) {
		ArticleListSingleton.more = more;
	}

	/**
	 * ページ番号を取得.
	 * @return ページ番号
	 */
	public int getPageNo() {
		return pageNo;
	}

	/**
	 * ページ番号を登録.
	 * @param pageNo ページ番号
	 */
	public void setPageNo(int pageNo) {
		ArticleListSingleton.pageNo = pageNo;
	}

	/**
	 * ブログリストを取得.
	 * @return ブログリスト
	 */
	public List<ArticleData> getArticleList() {
		// Returns the live list. Callers that add or remove items change the shared state.
		return articleList;
	}

	/**
	 * ブログリストを登録.
	 * @param articleList ブログリスト
	 */
	public void setArticleList(List<ArticleData> articleList) {
		// Replaces the reference. A later clear() then empties the list that was passed in here.
		ArticleListSingleton.articleList = articleList;
	}

	/**
	 * 下書きリストを取得.
	 * @return 下書きリスト
	 */
	public List<ArticleData> getDraftList() {
		return draftList;
	}

	/**
	 * 下書きリストを登録.
	 * @param draftList 下書きリスト
	 */
	public void setDraftList(List<ArticleData> draftList) {
		ArticleListSingleton.draftList = draftList;
	}

	/**
	 * 記事リストをクリア.
	 */
	public void clear() {
		// The lists are emptied in place rather than replaced, so lists handed out earlier by the
		// getters become empty too.
		articleList.clear();
		draftList.clear();
		// Puts every value back to its initial state: -1, "", -1, -1 and 0.
		resultStatus = -1;
		errorCode = "";
		draft = -1;
		more = -1;
		pageNo = 0;
	}

}
