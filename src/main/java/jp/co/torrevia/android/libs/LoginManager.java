/*
 * Keeps the signed-in account's login type, tokens, user id, name and related strings in the app's
 * default SharedPreferences, each under its own key, through static getter/setter pairs that all
 * go through getPrefValue and setPrefValue. Values are plain strings, and a getter returns null
 * when its key was never written or has been removed, because setting null deletes the key rather
 * than storing it. clearAll resets the login type and removes the keys it lists, while
 * closeFacebookSessionIfNeed tears down an open Facebook SDK session; neither calls the other, so
 * a sign-out that needs both must call both.
 */
package jp.co.torrevia.android.libs;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.facebook.Session;

public class LoginManager {
    /**
     * String values for the login type saved through setLoginType; clearAll writes MAIL.
     */
    public static final String MAIL = "mail";
    public static final String FACEBOOK = "facebook";
    public static final String TWITTER = "twitter";
    public static final String LINE = "line";
    public static final String YAHOO = "yahoo";

    /**
     * Mirrors the five string constants, but the stored login type is the String form, since
     * setLoginType takes a String.
     */
    public static enum LoginType {
        kMail,
        kFacebook,
        kTwitter,
        kLine,
        kYahoo
    }

    /**
     * Every key carries the LoginManager_ prefix, which keeps it apart from other keys in the same
     * default preferences file.
     */
    private final static String LOGIN_TYPE = "LoginManager_LoginType";
    public static String getLoginType(Context context) {
        return getPrefValue(context, LOGIN_TYPE);
    }
    public static void setLoginType(Context context, String loginType) {
        setPrefValue(context, LOGIN_TYPE, loginType);
    }

    private final static String ACCSESS_TOKEN = "LoginManager_AccsessToken";
    public static String getAccessToken(Context context) {
        return getPrefValue(context, ACCSESS_TOKEN);
    }
    public static void setAccessToken(Context context, String accessToken) {
        setPrefValue(context, ACCSESS_TOKEN, accessToken);
    }

    private final static String USER_ID = "LoginManager_UserId";
    public static String getUserId(Context context) {
        return getPrefValue(context, USER_ID);
    }
    public static void setUserId(Context context, String userId) {
        setPrefValue(context, USER_ID, userId);
    }

    private final static String USER_NAME = "LoginManager_UserName";
    public static String getUserName(Context context) {
        return getPrefValue(context, USER_NAME);
    }
    public static void setUserName(Context context, String userName) {
        setPrefValue(context, USER_NAME, userName);
    }

    private final static String AUTH_TOKEN = "LoginManager_AuthToken";
    public static String getAuthToken(Context context) {
        return getPrefValue(context, AUTH_TOKEN);
    }
    public static void setAuthToken(Context context, String authToken) {
        setPrefValue(context, AUTH_TOKEN, authToken);
    }

    private final static String AUTH_TOKEN_SECRET = "LoginManager_AuthTokenSecret";
    public static String getAuthTokenSecret(Context context) {
        return getPrefValue(context, AUTH_TOKEN_SECRET);
    }
    public static void setAuthTokenSecret(Context context, String authTokenSecret) {
        setPrefValue(context, AUTH_TOKEN_SECRET, authTokenSecret);
    }

    private final static String MID = "LoginManager_Mid";
    public static String getMid(Context context) {
        return getPrefValue(context, MID);
    }
    public static void setMid(Context context, String mid) {
        setPrefValue(context, MID, mid);
    }

    private final static String REFRESH_TOKEN = "LoginManager_RefreshToken";
    public static String getRefreshToken(Context context) {
        return getPrefValue(context, REFRESH_TOKEN);
    }
    public static void setRefreshToken(Context context, String refreshToken) {
        setPrefValue(context, REFRESH_TOKEN, refreshToken);
    }

    /**
     * The key text differs from the constant name; changing the string would leave values already
     * saved under the old key unread.
     */
    private final static String REFRESH_EXPIRE = "LoginManager_Expire";
    public static String getExpire(Context context) {
        return getPrefValue(context, REFRESH_EXPIRE);
    }
    public static void setExpire(Context context, String expire) {
        setPrefValue(context, REFRESH_EXPIRE, expire);
    }

    private final static String DISABLE_FLG = "LoginManager_DisableFlg";

    /**
     * Reads the default SharedPreferences for the context's package and returns null when the key
     * is absent; a non-string value stored under the same key makes getString throw
     * ClassCastException.
     */
    public static String getPrefValue(Context context, String key) {
        SharedPreferences sp =
                PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getString(key, null);
    }

    public static void setPrefValue(Context context, String key, String value) {
        SharedPreferences sp =
            PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = sp.edit();
        // A null value removes the key, so a later getPrefValue returns null rather than an empty
        // string.
        if (null == value) {
            edit.remove(key);
            // apply() updates memory at once and writes to disk in the background, so readers in
            // this process see the change immediately.
            edit.apply();
        } else {
            edit.putString(key, value);
            edit.apply();
        }
    }

    /**
     * Acts only on a session that is open, leaving created or already closed sessions alone; after
     * closing it clears the cached token and drops the active-session reference, so
     * getActiveSession returns null afterwards.
     */
    public static void closeFacebookSessionIfNeed() {
        if (null != Session.getActiveSession()
                && Session.getActiveSession().isOpened()) {
            Session.getActiveSession().close();
            Session.getActiveSession().closeAndClearTokenInformation();
            Session.setActiveSession(null);
        }
    }

    /**
     * The login type is set back to MAIL rather than removed, so getLoginType returns MAIL, not
     * null, after this call.
     */
    public static void clearAll(Context context) {
        setLoginType(context, MAIL);
        setAccessToken(context, null);
        setUserId(context, null);
        setUserName(context, null);
        setAuthToken(context, null);
        setAuthTokenSecret(context, null);
        setMid(context, null);
        setRefreshToken(context, null);
    }
}
