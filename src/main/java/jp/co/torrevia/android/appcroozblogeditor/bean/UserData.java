/*
 * Carries the logged-in ID, password and unique ID between screens as the Serializable "dataList"
 * intent extra, with each field starting as an empty string rather than null.
 */
package jp.co.torrevia.android.appcroozblogeditor.bean;

import java.io.Serializable;

/**
 * ログインユーザー情報(画面間で受け渡す)
 */
public class UserData implements Serializable {

	/** serialVersionUID */
	private static final long serialVersionUID = 1L;

	/** ログインID */
	private String strId = "";

	/** パスワード */
	private String strPass = "";

	/** ユニークID */
	private String strUniqueId = "";

	public String getStrId() {
		return strId;
	}

	public void setStrId(String strId) {
		this.strId = strId;
	}

	public String getStrPass() {
		return strPass;
	}

	public void setStrPass(String strPass) {
		this.strPass = strPass;
	}

	public String getStrUniqueId() {
		return strUniqueId;
	}

	public void setStrUniqueId(String strUniqueId) {
		this.strUniqueId = strUniqueId;
	}
}
