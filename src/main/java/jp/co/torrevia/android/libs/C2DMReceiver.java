/*
 * Receives C2DM broadcasts and dispatches them. Registration replies update the state and
 * registration ID kept by C2DMController. Push messages wake the screen, vibrate and post a
 * status-bar notification that opens a configured activity. The setters must run before a
 * broadcast is handled: handleRegistration needs appName and seqletKey2, and showNotification
 * needs the icon, package, class name, title and page URI. onReceive stores the
 * NotificationManager in a static field that showNotification and cancelNotification share across
 * instances.
 */
package jp.co.torrevia.android.libs;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.PowerManager;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.Log;

/**
 * プッシュ通知受信用のレシーバクラス。 適宜、プッシュ通知処理を追加すること。
 */
public class C2DMReceiver extends BroadcastReceiver {

    /** ログ用TAG */
    private String TAG = "C2DMReceiver";

    /** アプリ名を格納 */
    protected String appName;

    /**
     * Key passed to CryptUtils.encrypt when handleRegistration stores a new registration ID.
     */
    protected String seqletKey2;

    /**
     * アプリ名を設定
     * 
     * @param appName
     */
    public void setAppName(String appName) {
        this.appName = appName;
    }

    /**
     * レジストレーションID暗号化用のキーを設定
     * 
     * @param seqletKey2
     */
    public void setSeqletKey2(String seqletKey2) {
        this.seqletKey2 = seqletKey2;
    }

    /** プッシュ通知用のアイコンリソースID */
    protected int notificationIcon;

    /**
     * 通知アイコンを設定
     * 
     * @param notificationIcon
     */
    public void setNotificationIcon(int notificationIcon) {
        this.notificationIcon = notificationIcon;
    }

    /** プッシュ通知用のURLを記憶 */
    protected Uri pageUrl;

    /**
     * プッシュ通知用のURLを設定
     * 
     * @param pageUrl
     */
    public void setPageUrl(Uri pageUrl) {
        // A push carrying a url extra overwrites this value.
        this.pageUrl = pageUrl;
    }

    /** プッシュ通知用のパッケージ名を記憶 */
    protected String pkName;

    /**
     * プッシュ通知用のパッケージ名を設定
     * 
     * @param pkName
     */
    public void setPkName(String pkName) {
        this.pkName = pkName;
    }

    /** プッシュ通知用のクラス名を記憶 */
    protected String clsName;

    /**
     * プッシュ通知用のクラス名を設定
     * 
     * @param clsName
     */
    public void setClsName(String clsName) {
        this.clsName = clsName;
    }

    /** プッシュ通知発行時のタイトルを格納 */
    protected String notificationTitle;

    /**
     * プッシュ通知発行時のタイトルを設定
     * 
     * @param notificationTitle
     */
    public void setNotificationTitle(String notificationTitle) {
        this.notificationTitle = notificationTitle;
    }

    /** 通知マネージャーを格納 */
    private static NotificationManager mNm;

    /**
     * Intentを受け取った際の処理。
     * 
     * @param context
     * @param intent
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // mNm is refreshed on every broadcast before dispatch, so showNotification always uses the
        // manager from the current Context.
        Log.i(TAG, "onReceive()");

        // 通知マネージャからNotificationManagerを取得
        mNm = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        // リストレーション時のレスポンス処理
        if (intent.getAction().equals("com.google.android.c2dm.intent.REGISTRATION")) {
            handleRegistration(context, intent);
            // プッシュ通知をサーバより受け取った時の処理
        } else if (intent.getAction().equals("com.google.android.c2dm.intent.RECEIVE")) {
            // Any action other than REGISTRATION and RECEIVE is ignored once the
            // NotificationManager has been refreshed.
            handlePushNotification(context, intent);
        }
    }

    /**
     * プッシュ通知登録時のサーバのレターンを処理(override可能) 成功時: レジストレーションIDを保存
     * 登録解除時: リストレーション状態を戻す エラー時: SERVICE_NOT_AVAILABLEなら登録・抹消を再試行
     * 
     * @param context
     * @param intent
     */
    public void handleRegistration(final Context context, Intent intent) {

        Log.i(TAG, "handleRegistration!!");

        // A reply is checked for error, then unregistered, then registration_id, so an error takes
        // precedence over the other two.
        String registrationId = intent.getStringExtra("registration_id");
        String unregistered = intent.getStringExtra("unregistered");
        String error = intent.getStringExtra("error");

        Log.d(TAG, "unregistered = " + unregistered);
        Log.d(TAG, "error = " + error);

        if (error != null) {
            // SERVICE_NOT_AVAILABLEの場合は実行中だった登録・抹消を再試行する
            Log.i(TAG, "Registration error!! " + error);
            // The stored state shows which request was in flight; for errors other than
            // SERVICE_NOT_AVAILABLE it is left unchanged.
            int state = C2DMController.getRegistState(context, appName);
            if ("SERVICE_NOT_AVAILABLE".equals(error)) {
                if (state == 1) {
                    // Retrying calls registPushNotification again, which rewrites state 1 and
                    // starts a new request, so each further SERVICE_NOT_AVAILABLE reply starts
                    // another attempt.
                    C2DMController.registPushNotification(context, appName);
                } else if (state == 2) {
                    C2DMController.unRegistPushNotification(context, appName);
                }
            }
        } else if (unregistered != null) {
            // 登録解除の場合はエラーとして処理しない。
            Log.i(TAG, "unregistered　Success!!");
            // リストレーション状態を「してない」にする
            C2DMController.writeRegistState(context, 0, appName);
        } else {
            // サーバーからのレターン : プッシュ通知登録成功レターン
            if (registrationId != null) {
                // A reply with none of the three extras reaches this branch with a null ID and
                // changes nothing.
                Log.i(TAG, "Registration Success!!");
                // レジストレーションＩＤを暗号化して保存する
                C2DMController.writeRegistId(context,
                        registrationId, appName, seqletKey2);
                // The state returns to 0 after the ID is stored, so a later SERVICE_NOT_AVAILABLE
                // error does not repeat a registration that already succeeded.
                C2DMController.writeRegistState(context, 0, appName);
            }
        }
    }

    /**
     * プッシュ通知をサーバより受け取った時の処理
     * 
     * @param context
     * @param intent
     */
    private void handlePushNotification(Context context, Intent intent) {

        Log.i(TAG, "handlePushNotification!!");

        // 画面を点灯させる
        PowerManager pm = (PowerManager) context
                .getSystemService(Context.POWER_SERVICE);
        // ACQUIRE_CAUSES_WAKEUP turns the dim screen on when the lock is acquired, and
        // ON_AFTER_RELEASE keeps it lit briefly after release; "disableLock" is only the lock's
        // tag.
        PowerManager.WakeLock wa = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK
                | PowerManager.ACQUIRE_CAUSES_WAKEUP
                | PowerManager.ON_AFTER_RELEASE, "disableLock");
        wa.acquire();

        // バイブレーション
        Vibrator vib = (Vibrator) context
                .getSystemService(Context.VIBRATOR_SERVICE);
        vib.vibrate(1000);

        // The lock is released as soon as the vibrate call returns, so ON_AFTER_RELEASE is what
        // keeps the screen on afterwards.
        wa.release();

        // 通知
        String message = intent.getExtras().getString("message");

        // Without a url extra, the notification opens the URI set earlier by setPageUrl or by a
        // previous push, which may be null.
        if (intent.getExtras().getString("url") != null) {
            String url = intent.getExtras().getString("url");
            pageUrl = Uri.parse(url);
        }

        Log.d(TAG, "mesage: " + message);

        // テキスト
        String ticker = String.format(context.getString(
                R.string.msg_receive_message_from, appName));

        // ステータスバーへの表示・管理
        showNotification(context, ticker, notificationTitle, message);
    }

    /**
     * プッシュ通知の表示(override可能)
     * 
     * @param context
     * @param ticker
     * @param title
     * @param message
     */
    public void showNotification(Context context, String ticker,
            String title, String message) {

        // The notification is built first but posted only for a non-empty message; a null or ""
        // message posts nothing and leaves existing notifications in place.
        Notification notification = new Notification(notificationIcon, ticker,
                System.currentTimeMillis());

        // 音を設定
        notification.sound = Settings.System.DEFAULT_NOTIFICATION_URI;

        // セットするメッセージがある場合のみステータスバーへの通知を行う。
        if (message != null && !"".equals(message)) {
            // スタートアクティビティ情報の登録(ステータスバーからのIntent)
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // clsName is appended directly to pkName, so it must include the separator:
            // "com.example.app" with ".MainActivity" gives "com.example.app.MainActivity".
            intent.setClassName(pkName, pkName + clsName);
            // If the target activity is already in the task, the activities above it are finished
            // and it comes to the front.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The started activity receives pushAction=true and nid, which is the same value used
            // as the notification ID in notify.
            intent.putExtra("pushAction", true);
            intent.putExtra("nid",
                    android.os.Process.myUid());
            intent.setData(pageUrl);

            // With request code 0 and no flags, Android returns an existing PendingIntent that
            // matches by action, data and component (extras are not compared), so pushes with the
            // same URI share one.
            PendingIntent pIntent = PendingIntent.getActivity(context, 0,
                    intent, 0);

            // ステータスバーにNotificationを登録(ステータスバーへの通知)
            notification.setLatestEventInfo(context, title, message, pIntent);

            // Only one push notification is shown at a time; cancelAll also removes this app's
            // other notifications, including the upload notification from TorreviaApi.
            mNm.cancelAll();
            // The process UID is the same for every push from this app, so each new notification
            // takes the same ID as the previous one.
            mNm.notify(android.os.Process.myUid(), notification);
        }

    }

    /**
     * 全ての通知をキャンセルする
     */
    public static void cancelNotification() {
        // mNm is assigned only in onReceive, so this must not be called before a broadcast has
        // reached this receiver class in the process.
        mNm.cancelAll();
    }
}
