/*
 * Holds one image from the image list API: its numeric ID, its URL and the tag inserted into the
 * article body, exposed as the bean properties img_id, img_url and img_original_tag, which stay 0
 * or null until set.
 */
package jp.co.torrevia.android.appcroozblogeditor.bean;

/**
 * APIの画像一覧の1件 (JSONIC で変換).
 */
public class ImageListBean {

	/** 画像ID. */
	private int img_id;

	/** 画像URL. */
	private String img_url;

	/** 本文に入れるタグ. */
	private String img_original_tag;

	/**
	 * コンストラクタ.
	 */
	public ImageListBean() {
	}

	public int getImg_id() {
		return img_id;
	}

	public void setImg_id(int img_id) {
		this.img_id = img_id;
	}

	public String getImg_url() {
		return img_url;
	}

	public void setImg_url(String img_url) {
		this.img_url = img_url;
	}

	public String getImg_original_tag() {
		return img_original_tag;
	}

	public void setImg_original_tag(String img_original_tag) {
		this.img_original_tag = img_original_tag;
	}
}
