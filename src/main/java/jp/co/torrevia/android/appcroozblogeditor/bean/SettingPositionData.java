package jp.co.torrevia.android.appcroozblogeditor.bean;

/**
 * 選択部分がどのタイプの文字列かを判断するためのクラス.
 */
public class SettingPositionData {

	/** 普通の文字列. */
	public static final int TYPE_NORMAL = 0;

	/** 絵文字. */
	public static final int TYPE_EMOJI = 1;

	/** 画像. */
	public static final int TYPE_IMAGE_TAG = 2;

	/** 開始位置. */
	public int start;

	/** 文字数. */
	public int count;

	/** 選択部分の文字列種類. */
	public int type;

	/**
	 * コンストラクタ.
	 * @param start 開始位置
	 * @param count 文字数
	 * @param type 種類
	 */
	public SettingPositionData(int start, int count, int type) {
		// The range runs from start for count characters. For example, start 4 and count 3 cover
		// positions 4 to 6. type is expected to be one of the TYPE_ constants but is not checked.
		this.start = start;
		this.count = count;
		this.type = type;
	}
}
