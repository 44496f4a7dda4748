package jp.co.torrevia.android.appcroozblogeditor.bean;

import android.text.Layout;

/**
 * エディタから設定された文字列のプロパティを取得するJavaBean.
 */
public class SpanBean {
	/* 赤 */
	/** ブリンクの色. */
	public static final String COLOR_BLINK = "#33ff0000";

	/* 緑 */
	/** マーキー(左)の色. */
	public static final String COLOR_MARQUEE_LEFT = "#3300ff00";

	/* 青 */
	/** マーキー(往復)の色. */
	public static final String COLOR_MARQUEE_ALTERNATE = "#330000ff";

	/* 色なし */
	/** 色なし. */
	public static final String COLOR_NONE = "#00000000";

	/** 文字色. */
	private String textColor = COLOR_NONE;

	/** 文字サイズ. */
	private int textSize = 0;

	/** 位置. */
	private Layout.Alignment textAlignment = Layout.Alignment.ALIGN_NORMAL;

	/** ハイライトの色. */
	private String textBackgroundColor = COLOR_NONE;

	/** URL． */
	private String url = "";

	/** 画像. */
	private boolean flgImageSpan = false;

	/**
	 * テキスト色を取得.
	 * @return 色
	 */
	public String getTextColor() {
		// Colors are #AARRGGBB strings. COLOR_NONE has alpha 00, fully transparent, and the effect
		// colors use alpha 33, which is 51 of 255, about 20%.
		return textColor;
	}

	/**
	 * テキスト色を登録.
	 * @param textColor 色
	 */
	public void setTextColor(String textColor) {
		this.textColor = textColor;
	}

	/**
	 * テキストサイズを取得.
	 * @return テキストサイズ
	 */
	public int getTextSize() {
		// 0 until set, which is the unchanged size.
		return textSize;
	}

	/**
	 * テキストサイズを登録.
	 * @param textSize テキストのどれくらい大きくするかのnumber
	 */
	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}

	/**
	 * 選択部分の位置を取得.
	 * @return 選択部分の位置
	 */
	public Layout.Alignment getTextAlignment() {
		// ALIGN_NORMAL until set.
		return textAlignment;
	}

	/**
	 * 選択部分の位置を変更.
	 * @param textAlignment 位置
	 */
	public void setTextAlignment(Layout.Alignment textAlignment) {
		this.textAlignment = textAlignment;
	}

	/**
	 * 選択部分のハイライト色を取得.
	 * @return 選択部分のハイライト色
	 */
	public String getTextBackgroundColor() {
		return textBackgroundColor;
	}

	/**
	 * 選択部分のハイライト色を登録.
	 * @param textBackgroundColor 色
	 */
	public void setTextBackgroundColor(String textBackgroundColor) {
		// COLOR_NONE until set, which means no highlight.
		this.textBackgroundColor = textBackgroundColor;
	}

	/**
	 * 選択部分が持っているURLを取得.
	 * @return 選択部分が持っているURL
	 */
	public String getUrl() {
		// "" when the selection carries no URL, never null unless set to null.
		return url;
	}

	/**
	 * 選択部分に設定されるURLを登録.
	 * @param url URL
	 */
	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * 選択部分が画像かどうかを取得.
	 * @return 選択部分が画像かどうか
	 */
	public boolean isFlgImageSpan() {
		// False unless the selection is marked as an image.
		return flgImageSpan;
	}

	/**
	 * 選択部分が画像に設定されるかどうかを登録.
	 * @param flgImageSpan 画像に設定される部分かどうか
	 */
	public void setFlgImageSpan(boolean flgImageSpan) {
		this.flgImageSpan = flgImageSpan;
	}

}
