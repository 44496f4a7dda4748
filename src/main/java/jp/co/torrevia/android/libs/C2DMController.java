/*
 * Keeps C2DM push registration data in a private SharedPreferences file named "Pref" plus the app
 * name, and starts registration and unregistration requests. The sender account, the encrypted
 * registration ID and a registration state (0 idle, 1 registering, 2 unregistering) each have
 * their own key, so every reader and writer must be given the same app name to share one file. The
 * register and unregister methods record state 1 or 2 before starting the service, so C2DMReceiver
 * can retry the pending request after a SERVICE_NOT_AVAILABLE reply and reset the state
 * afterwards.
 */
package jp.co.torrevia.android.libs;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import jp.co.torrevia.android.activity.AppConstant;

/**
 * C2DMの為のコントローラクラス。
 */
public class C2DMController {
    /** ログ用TAG */
    private static final String TAG = "C2DMController";

    /**
     * Googleアカウントを保存
     * 
     * @param context
     * @param strGglAccount
     * @param appName
     */
    public static void writeGglAccount(Context context,
            String strGglAccount, String appName) {
        // The file name is "Pref" plus appName, so appName "Demo" gives "PrefDemo"; every method
        // here builds the name the same way.
        SharedPreferences pref = context.getSharedPreferences("Pref" + appName,
                Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("Ggl_Account", strGglAccount);
        // commit() writes synchronously before returning; its boolean result is not checked.
        editor.commit();
    }

    /**
     * リストレーションIDを保存
     * 
     * @param context
     * @param strRegistId
     * @param appName
     */
    public static void writeRegistId(Context context,
            String strRegistId, String appName, String seqletKey2) {
        SharedPreferences pref = context.getSharedPreferences("Pref" + appName,
                Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        // An empty registration ID is stored as an empty string without encryption, and if
        // CryptUtils.encrypt throws, the empty string is stored too, so a stored "" can mean
        // either case.
        String strEncrRegId = "";
        if (!"".equals(strRegistId)) {
            try {
                strEncrRegId = CryptUtils.encrypt(strRegistId, seqletKey2);
            } catch (Exception e1) {
                // There's nothing to do if the failure encryption.
                e1.printStackTrace();
            }
        }
        editor.putString("Regist_Id", strEncrRegId);
        editor.commit();
    }

    /**
     * リストレーション状態を保存する
     * 
     * @param context
     * @param state
     * @param appName
     */
    public static void writeRegistState(Context context,
            int state, String appName) {
        SharedPreferences pref = context.getSharedPreferences("Pref" + appName,
                Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        // No range check is made; handleRegistration retries only for 1 and 2 and does nothing
        // extra for other values.
        editor.putInt("Regist_State", state);
        editor.commit();
    }

    /**
     * Googleアカウントを返す。
     * 
     * @param context
     * @param appName
     * @return strGglAccount
     */
    public static String getGglAccount(Context context, String appName) {
        String strGglAccount = "";
        SharedPreferences pref = context.getSharedPreferences("Pref" + appName,
                Activity.MODE_PRIVATE);
        // Returns "" when no account has been written, and registPushNotification then sends that
        // empty value as the sender.
        strGglAccount = pref.getString("Ggl_Account", "");
        return strGglAccount;
    }

    /**
     * リストレーションIDを返す。 帰ってくるリストレーションIDは暗号化されているので、 その都度、復号してから使用すること。
     * 
     * @param context
     * @param appName
     * @return strRegistId
     */
    public static String getRegistId(Context context, String appName) {
        String strRegistId = "";
        SharedPreferences pref = context.getSharedPreferences("Pref" + appName,
                Activity.MODE_PRIVATE);
        // Returns "" when nothing is stored or when the last stored ID was empty or failed to
        // encrypt.
        strRegistId = pref.getString("Regist_Id", "");
        return strRegistId;
    }

    /**
     * リストレーション状態を返す
     * 
     * @param context
     * @param appName
     * @return state
     */
    public static int getRegistState(Context context, String appName) {
        int state = 0;
        SharedPreferences pref = context.getSharedPreferences("Pref" + appName,
                Activity.MODE_PRIVATE);
        state = pref.getInt("Regist_State", 0);
        return state;
    }

    /**
     * プッシュ通知登録
     * 
     * @param context
     * @param appName
     */
    public static void registPushNotification(Context context,
            String appName) {
        // 登録Intentを発行
        Intent registrationIntent = new Intent(
                "com.google.android.c2dm.intent.REGISTER");
        // The C2DM service uses the "app" PendingIntent to identify the requesting application;
        // both requests build it from an empty Intent with request code 0.
        registrationIntent.putExtra("app",
                PendingIntent.getBroadcast(context, 0, new Intent(), 0));
        // The sender is read from preferences at call time, so writeGglAccount must have run
        // first; pushPermission does this on first start.
        registrationIntent.putExtra("sender", getGglAccount(context, appName));

        // リストレーション状態を「登録中」にする(リトライに備えて)
        writeRegistState(context, 1, appName);

        // The request runs asynchronously; its outcome arrives later as a REGISTRATION broadcast
        // handled by C2DMReceiver.handleRegistration.
        context.startService(registrationIntent);
    }

    /**
     * プッシュ通知登録抹消
     * 
     * @param context
     * @param appName
     */
    public static void unRegistPushNotification(Context context,
            String appName) {
        // 登録抹消Intentを発行
        Intent unregIntent = new Intent(
                "com.google.android.c2dm.intent.UNREGISTER");
        unregIntent.putExtra("app",
                PendingIntent.getBroadcast(context, 0, new Intent(), 0));

        // リストレーション状態を「抹消中」にする(リトライに備えて)
        writeRegistState(context, 2, appName);

        // The reply is also a REGISTRATION broadcast, and its "unregistered" extra makes
        // handleRegistration reset the state to 0.
        context.startService(unregIntent);
    }

    /**
     * プッシュ通知をONにする 初回起動時のみ処理する
     * 
     * @param context
     * @param appConstant
     */
    public static void pushPermission(Context context,
            AppConstant appConstant, String gmailAc) {

        // 初回起動時にプッシュ通知をONにする
        // アプリに対するプッシュ通知の設定を呼び出す
        SharedPreferences pref = context.getSharedPreferences("Pref"
                + context.getString(appConstant.getAppName()),
                Activity.MODE_PRIVATE);
        // The flag defaults to true, so an install that has never written it takes the first-start
        // branch once.
        boolean isFirstStart = pref.getBoolean("firststart", true);

        // 初回起動時のみ発動
        if (isFirstStart) {
            // GmailAccountを固定値で保存
            C2DMController.writeGglAccount(context, "sender@mail.example",
                    context.getString(appConstant.getAppName()));

            // 標準のプリファレンスを利用する設定にする
            SharedPreferences myPrefs = PreferenceManager
                    .getDefaultSharedPreferences(context);
            // push_preference goes to the default shared preferences file, not to the per-app Pref
            // file used by the other keys here.
            SharedPreferences.Editor myPrefsEditor = myPrefs.edit();
            // プッシュ通知ONにする
            myPrefsEditor.putBoolean("push_preference", true);
            myPrefsEditor.commit();

            // 初期設定の値を表示にしてからフラグを降ろす
            SharedPreferences.Editor prefEditor = pref.edit();
            // falseに再設定
            prefEditor.putBoolean("firststart", false);
            // Once this commit succeeds, later calls skip the whole block; the Ggl_Account key
            // then ends up holding gmailAc, replacing the fixed value written at the start of the
            // block.
            prefEditor.commit();

            // GMAILアカウント（プッシュ通知用）を設定/保存
            C2DMController.writeGglAccount(context, gmailAc,
                    context.getString(appConstant.getAppName()));
        }
    }
}
