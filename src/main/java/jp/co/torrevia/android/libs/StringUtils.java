package jp.co.torrevia.android.libs;

/**
 * 文字列ユーティリティ
 */
public class StringUtils {

	/**
	 * null または "" なら true
	 * @param str
	 * @return boolean
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}
}
