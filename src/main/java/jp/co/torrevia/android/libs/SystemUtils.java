/*
 * Gathers app and device facts (version name, an id built from the device id and the version,
 * dp-to-pixel conversion) and reads or writes the stored login record through DBHelper.
 * getLoginInfo and writeLoginInfo each open their own database handle and close it in finally, and
 * both use the id from createUniqueId rather than a stored one.
 */
package jp.co.torrevia.android.libs;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.provider.Settings;

public class SystemUtils {

    /**
     * Returns versionName, or "0" when the package lookup fails; versionName itself can be null if
     * the manifest declares none.
     */
    public static String getMyVer(Context context) {
        PackageManager pm = context.getPackageManager();
        String myVer = "0";
        try {
            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            myVer = packageInfo.versionName;
        } catch(PackageManager.NameNotFoundException e) {
        }

        return myVer;
    }

    public static String createUniqueId(Context context) {
        // Format is ANDROID_ID,versionName, so the id changes whenever the app version changes.
        String uniqueId = String.format("%s,%s",
                Settings.Secure.getString(context.getContentResolver(),
                        Settings.Secure.ANDROID_ID),
                        getMyVer(context));

        return uniqueId;
    }

    /**
     * The cast truncates toward zero: 15 dip at density 1.5 gives 22.5, returned as 22.
     */
    public static int dipToPixel(Context context, int dip) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dip * scale);
    }

    /**
     * ログイン情報を取得して返す
     *
     * @param Context context
     * @return LoginInfo loginInfo
     */
    public static LoginInfo getLoginInfo(Context context) {
        LoginInfo loginInfo = new LoginInfo();
        DBHelper dbHelper = new DBHelper(context);
        SQLiteDatabase sdb = null;

        try {
            if (null == sdb || !sdb.isOpen()) {
                sdb = dbHelper.getReadableDatabase();
            }
            // ログイン情報を読み取る.
            String dbVal[] = dbHelper.readDB(sdb);
            // readDB's result is read by position: 0 is the login id, 1 the password and 3 the
            // mail address, while the unique id is recomputed instead of taken from position 2.
            loginInfo.setLoginId(dbVal[0]);
            loginInfo.setPassword(dbVal[1]);
            loginInfo.setUniqueId(createUniqueId(context));
            loginInfo.setMailAddress(dbVal[3]);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (sdb != null) sdb.close();
        }

        return loginInfo;
    }

    /**
     * ログイン情報を書き込む
     *
     * @param Context context
     * @param String userId
     * @param String password
     * @param String mailAddress
     * @return boolean
     */
    public static boolean writeLoginInfo(Context context, String userId, String password, String mailAddress) {
        // Returns false when opening or writing throws, and true otherwise.
        DBHelper dbHelper = new DBHelper(context);
        SQLiteDatabase sdb = null;

        try {
            if (null == sdb || !sdb.isOpen()) {
                sdb = dbHelper.getWritableDatabase();
            }
            dbHelper.writeDB(sdb, userId, password, createUniqueId(context), mailAddress);
            sdb.close();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (sdb != null) sdb.close();
        }

        return true;
    }

    /**
     * Plain holder whose fields stay null until set.
     */
    public static class LoginInfo {
        private String loginId;
        private String password;
        private String uniqueId;
        private String mailAddress;

        public String getLoginId() {
            return loginId;
        }
        public void setLoginId(String loginId) {
            this.loginId = loginId;
        }
        public String getPassword() {
            return password;
        }
        public void setPassword(String password) {
            this.password = password;
        }
        public String getUniqueId() {
            return uniqueId;
        }
        public void setUniqueId(String uniqueId) {
            this.uniqueId = uniqueId;
        }
        public String getMailAddress() {
            return mailAddress;
        }
        public void setMailAddress(String mailAddress) {
            this.mailAddress = mailAddress;
        }
    }
}
