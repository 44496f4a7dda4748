/*
 * Keeps user and session data in static fields behind one eagerly created instance, so every
 * caller going through getInstance sees the same login state, blog selection, credentials and blog
 * list. Each accessor is an instance method, but its this.field writes resolve to the static
 * fields, so values stay shared even through an instance swapped in by setuInfoSingleton. Until
 * set, strings read as "", flags as false and the blog list as an empty ArrayList.
 */
package jp.co.torrevia.android.appcroozblogeditor.bean;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * ユーザー情報をアプリ内で共通で管理する
 *
 */
public class UInfoSingleton {

	//UInfoSingleton
    private static UInfoSingleton uInfoSingleton = new UInfoSingleton();

    /**
     * private constructor
     */
    private UInfoSingleton() {
    }

    /**
     * get instance
     * @return singleton instance
     */
    public static UInfoSingleton getInstance() { return uInfoSingleton; }

    // Flag for process cancel
    private static boolean cancelFlg = false;
    public boolean isCancelFlg() {
        return cancelFlg;
    }
    public void setCancelFlg(boolean cancelFlg) {
        // Assigns the static field through this, so the new value is seen by every reader, not
        // only this instance.
        this.cancelFlg = cancelFlg;
    }

	//LoginFlg
	private static boolean loginStatus = false;
	public boolean isLoginStatus() {
		return loginStatus;
	}
	public void setLoginStatus(boolean loginStatus) {
		// Logs each change with an empty tag before storing it, so login transitions show up in
		// the debug log.
		Log.d("","@@@ set loginstatus : " + loginStatus);
		this.loginStatus = loginStatus;
	}
	public UInfoSingleton getuInfoSingleton() {
		return uInfoSingleton;
	}
	public void setuInfoSingleton(UInfoSingleton uInfoSingleton) {
		// Replaces the instance that getInstance returns from then on; the data fields are static
		// and are not reset by the swap.
		this.uInfoSingleton = uInfoSingleton;
	}

	//Blog_id
	public String getBlogId() {
		return blogId;
	}
	public void setBlogId(String blogId) {
		this.blogId = blogId;
	}
	private static String blogId = "";

	//BlogName
	public String getBlogName() {
		return blogName;
	}
	public void setBlogName(String blogName) {
		this.blogName = blogName;
	}
	private static String blogName = "";

	//BlogTitle
	public String getBlogTitle() {
		return blogTitle;
	}
	public void setBlogTitle(String blogTitle) {
		this.blogTitle = blogTitle;
	}
	private static String blogTitle = "";

	//BlogSortNo
	public String getBlogSortNo() {
		return blogSortNo;
	}
	public void setBlogSortNo(String blogSortNo) {
		this.blogSortNo = blogSortNo;
	}
	private static String blogSortNo = "";

	//AppConecFlg
	public boolean isConect() {
		return conect;
	}
	//UserAgent
	public String getUseragent() {
		return useragent;
	}
	public void setUseragent(String useragent) {
		this.useragent = useragent;
	}

	//AppVersionNumber
	public String getAppVersion() {
		return appVersion;
	}
	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}
	public void setConect(boolean conect) {
		this.conect = conect;
	}
	private static String useragent = "";
	private static String appVersion = "";
	private static boolean conect = false;

	//PostSuccess Flag
	public boolean isPostSuccessFlg() {
		return postSuccessFlg;
	}
	public void setPostSuccessFlg(boolean postSuccessFlg) {
		this.postSuccessFlg = postSuccessFlg;
	}
	private static boolean postSuccessFlg = false;

	//Blog Only One Flag
	public boolean isBlogOnlyOne() {
		return blogOnlyOne;
	}
	public void setBlogOnlyOne(boolean blogOnlyOne) {
		this.blogOnlyOne = blogOnlyOne;
	}
	private static boolean blogOnlyOne = false;

	//Save ID
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	private static String userId = "";

	//Save Password
	public String getPassWard() {
		return passWard;
	}
	public void setPassWard(String passWard) {
		this.passWard = passWard;
	}
	private static String passWard = "";

	//Save UniqueId
	public String getUniqueId() {
		return uniqueId;
	}
	public void setUniqueId(String uniqueId) {
		this.uniqueId = uniqueId;
	}
	private static String uniqueId = "";

	//Blog information
	public List<BlogData> getBlogDataList() {
		return blogDataList;
	}
	public void setBlogDataList(List<BlogData> blogDataList) {
		// Stores the caller's list object itself, and getBlogDataList hands that same object back,
		// so edits made through either side change the shared blog list.
		this.blogDataList = blogDataList;
	}
	private static List<BlogData> blogDataList = new ArrayList<BlogData>();

}
