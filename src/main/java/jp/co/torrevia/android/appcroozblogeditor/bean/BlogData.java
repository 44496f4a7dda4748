package jp.co.torrevia.android.appcroozblogeditor.bean;

import java.io.Serializable;

/**
 * ブログの詳細格納用
 *
 */
public class BlogData implements Serializable {

	/** serialVersionUID */
	private static final long serialVersionUID = 653937676521876358L;

	/** ブログジャンルID */
	private int blog_genre_id = -1;
	
	/** ブログ名 */
	private String blogName = "";
	
	/** ブログID */
	private String blogId = "";
	
	/** ブログ作成時間 */
	private String createTime = "";
	
	/** ブログタイトル */
	private String blogTitle = "";
	
	/** 画像コピーフラグ */
	private String imageCopyFlg = "";
	
	/** Unix作成時間 */
	private int createUnixtime = -1;
	
	/** サブプロフィール表示非表示フラグ */
	private int visibleFlg = -1;
	
	/** サブプロフィール表示順 */
	private String blogSortNo = "";
	
	/** シェアブログメンバーフラグ */
	private int shareBlogMemberFlg = -1;
	
	/** シェアブログID */
	private int shareBlogId = -1;

	
	
	/**
	 * ブログジャンルIDを取得
	 * @return blog_genre_id ブログジャンルID
	 */
	public int getBlog_genre_id() {
		// Int fields start at -1 and String fields at "". A -1 or "" is therefore the value before
		// any setter runs.
		return blog_genre_id;
	}

	/**
	 * ブログジャンルIDをセット
	 * @param blog_genre_id ブログジャンルID
	 */
	public void setBlog_genre_id(int blog_genre_id) {
		this.blog_genre_id = blog_genre_id;
	}

	/**
	 * ブログ名を取得
	 * @return blogName ブログ名
	 */
	public String getBlogName() {
		return blogName;
	}

	/**
	 * ブログ名をセット
	 * @param blogName ブログ名
	 */
	public void setBlogName(String blogName) {
		this.blogName = blogName;
	}

	/**
	 * ブログIDを取得
	 * @return blogId ブログID
	 */
	public String getBlogId() {
		// The blog id is held as a String, while shareBlogId is an int, so the two are not
		// directly comparable.
		return blogId;
	}

	/**
	 * ブログIDをセット
	 * @param blogId ブログID
	 */
	public void setBlogId(String blogId) {
		this.blogId = blogId;
	}

	/**
	 * ブログ作成時間を取得
	 * @return createTime ブログ作成時間
	 */
	public String getCreateTime() {
		return createTime;
	}

	/**
	 * ブログ作成時間をセット
	 * @param createTime ブログ作成時間
	 */
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	/**
	 * ブログタイトルを取得
	 * @return blogTitle ブログタイトル
	 */
	public String getBlogTitle() {
		return blogTitle;
	}

	/**
	 * ブログタイトルをセット
	 * @param blogTitle ブログタイトル
	 */
	public void setBlogTitle(String blogTitle) {
		this.blogTitle = blogTitle;
	}

	/**
	 * 画像コピーフラグを取得
	 * @return imageCopyFlg 画像コピーフラグ
	 */
	public String getImageCopyFlg() {
		return imageCopyFlg;
	}

	/**
	 * 画像コピーフラグをセット
	 * @param imageCopyFlg 画像コピーフラグ
	 */
	public void setImageCopyFlg(String imageCopyFlg) {
		this.imageCopyFlg = imageCopyFlg;
	}

	/**
	 * Unix作成時間を取得
	 * @return createUnixtime Unix作成時間
	 */
	public int getCreateUnixtime() {
		// -1 until set. It is stored as an int, so values above 2147483647 cannot be held.
		return createUnixtime;
	}

	/**
	 * Unix作成時間をセット
	 * @param createUnixtime Unix作成時間
	 */
	public void setCreateUnixtime(int createUnixtime) {
		this.createUnixtime = createUnixtime;
	}

	/**
	 * サブプロフィール表示非表示フラグを取得
	 * @return visibleFlg サブプロフィール表示非表示フラグ
	 */
	public int getVisibleFlg() {
		return visibleFlg;
	}

	/**
	 * サブプロフィール表示非表示フラグをセット
	 * @param visibleFlg サブプロフィール表示非表示フラグ
	 */
	public void setVisibleFlg(int visibleFlg) {
		this.visibleFlg = visibleFlg;
	}

	/**
	 * サブプロフィール表示順を取得
	 * @return blogSortNo サブプロフィール表示順
	 */
	public String getBlogSortNo() {
		// Held as text. Under String ordering, "10" sorts before "9".
		return blogSortNo;
	}

	/**
	 * サブプロフィール表示順をセット
	 * @param blogSortNo サブプロフィール表示順
	 */
	public void setBlogSortNo(String blogSortNo) {
		this.blogSortNo = blogSortNo;
	}

	/**
	 * シェアブログメンバーフラグを取得
	 * @return shareBlogMemberFlg シェアブログメンバーフラグ
	 */
	public int getShareBlogMemberFlg() {
		return shareBlogMemberFlg;
	}

	/**
	 * シェアブログメンバーフラグをセット
	 * @param shareBlogMemberFlg シェアブログメンバーフラグ
	 */
	public void setShareBlogMemberFlg(int shareBlogMemberFlg) {
		this.shareBlogMemberFlg = shareBlogMemberFlg;
	}

	/**
	 * シェアブログIDを取得
	 * @return shareBlogId シェアブログID
	 */
	public int getShareBlogId() {
		return shareBlogId;
	}

	/**
	 * シェアブログIDをセット
	 * @param shareBlogId シェアブログID
	 */
	public void setShareBlogId(int shareBlogId) {
		// Every field is a String or an int, so default Java serialization covers the whole
		// object.
		this.shareBlogId = shareBlogId;
	}
}
