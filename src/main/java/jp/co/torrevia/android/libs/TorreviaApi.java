/*
 * Uploads pictures with mail-style fields to a server API in a single POST and returns the
 * response body. postPhoto first shows an ongoing upload notification with ID 0 and encrypts the
 * login ID and password with the app's key. It then writes the form fields, followed by each
 * picture's bytes passed through CryptUtils.asHex, into the request stream and reads the reply.
 * Both the send phase and the response phase call cancelAll before returning or throwing, and
 * failures reach the caller as a plain Exception carrying a localized message.
 */
package jp.co.torrevia.android.libs;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;

import jp.co.torrevia.android.activity.AppConstant;

public class TorreviaApi {

    /** debug flag */
    private static final boolean debug = false;

    /** TAG */
    private static final String TAG = "TorreviaApi";

    /** 写真をサーバーへアップロードします。 */
    public synchronized static String postPhoto(String loginId,
            String loginPw, Context context, AppConstant appConstant,
            String postAddr, String subject, String body, String api,
            ArrayList<Uri> pictureList) throws Exception {

        // synchronized static holds the class lock, so only one upload runs at a time across all
        // callers and the ID-0 notification belongs to a single upload.
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        // 通知情報セット
        CharSequence tickerText = context.getText(R.string.msg_post_img);
        long when = System.currentTimeMillis();
        Notification notification = new Notification(
                android.R.drawable.stat_sys_upload, tickerText, when);
        // FLAG_ONGOING_EVENT and FLAG_NO_CLEAR stop the user from dismissing it, so only the
        // cancelAll calls remove it.
        notification.flags = Notification.FLAG_ONGOING_EVENT
                | Notification.FLAG_NO_CLEAR;
        CharSequence contentTitle = context.getString(appConstant.getAppName());
        CharSequence contentText = tickerText;
        // The empty Intent gives the notification a content PendingIntent without naming any
        // activity to open.
        Intent notificationIntent = new Intent();
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
                notificationIntent, 0);
        notification.setLatestEventInfo(context, contentTitle, contentText,
                contentIntent);
        notificationManager.notify(0, notification);

        StringBuilder requestLog = new StringBuilder();

        // Caps each read chunk at 1024 bytes in the picture loops.
        int maxBufferSize = 1024;

        // 暗号化した値をPOSTする。
        String encrLoginId = CryptUtils.encrypt(loginId,
                context.getString(appConstant.getSeqletKey2()));
        // Both credentials use the same key resource; these calls sit outside the send-phase try,
        // so an exception from CryptUtils.encrypt goes straight to the caller without passing
        // through cancelAll.
        String encrLoginPw = CryptUtils.encrypt(loginPw,
                context.getString(appConstant.getSeqletKey2()));

        // UA作成
        String strUA = ProtocolUtils.makeStrUserAgent(context,
                appConstant.getUserAgent());

        HttpURLConnection con;
        PrintStream ps;
        try {
            // HttpURLConnectionを利用してPOSTを実行
            URL url = new URL(api);
            con = (HttpURLConnection) url.openConnection();
            con.setDoInput(true);
            con.setDoOutput(true);
            con.setUseCaches(false);
            con.setRequestMethod("POST");
            con.setRequestProperty("http.protocol.cookie-policy", "compatibility");

            con.setRequestProperty("User-Agent", strUA);
            con.setRequestProperty("Connection", "Keep-Alive");

            // サーバーとはUTF-8で通信する
            con.setRequestProperty("Content-Encoding", "text/plain; charset="
                    + "UTF-8");

            // The body is written through one PrintStream as fields joined by &, in the order
            // shown, followed by one img_N field per picture.
            ps = new PrintStream(con.getOutputStream());
            ps.print("_encr_login_id=" + encrLoginId);
            ps.print("&_encr_login_pw=" + encrLoginPw);
            ps.print("&postaddr=" + postAddr);
            ps.print("&subject=" + subject);
            ps.print("&body=" + body);
            // imgnum equals the number of img_N fields the loop writes.
            ps.print("&imgnum=" + pictureList.size());

            if (debug)
                Log.d(TAG, "postaddr=" + postAddr);
            if (debug)
                Log.d(TAG, "subject=" + subject);
            if (debug)
                Log.d(TAG, "body=" + body);
            if (debug)
                Log.d(TAG, "imgnum=" + pictureList.size());

            requestLog.append("&_encr_login_id=" + encrLoginId);
            requestLog.append("&_encr_login_pw=" + encrLoginPw);
            requestLog.append("&postaddr=" + postAddr);
            requestLog.append("&subject=" + subject);
            requestLog.append("&body=" + body);
            requestLog.append("&imgnum=" + pictureList.size());

            int imgNo = 0;
            for (Uri picture : pictureList) {
                // The first picture is img_1 and each next one takes the next number, even when
                // the same Uri appears twice.
                imgNo++;
                ps.print("&img_" + imgNo + "=");
                requestLog.append("&img_" + imgNo + "=" + "...skip");
                // getPath must yield a file path for the URI; the picture is then read directly
                // from that file.
                String strPicture = FileUtils.getPath(context, picture);
                File file = new File(strPicture);

                // 特定のアプリではJPEG以外の画像をJPEGに変換して送る
                if (context.getPackageName().equals(
                        "jp.co.torrevia.android.applogincode")
                        || context.getPackageName().equals(
                                "jp.co.torrevia.android.apploginmake")
                        || context.getPackageName().equals(
                                "jp.co.torrevia.android.apploginyourmusic")) {
                    // For the three listed package names, a picture whose ImageUtils.getMimeType
                    // is image/jpeg is streamed unchanged, and any other type is decoded and
                    // re-encoded as JPEG at quality 100. Other apps always send the raw file
                    // bytes.
                    String strFileType = ImageUtils.getMimeType(context,
                            picture);
                    if (strFileType.equals("image/jpeg")) {
                        FileInputStream fileInputStream = new FileInputStream(
                                file);

                        // create a buffer of maximum size
                        int bytesAvailable = fileInputStream.available();
                        // available() sizes the buffer: a 3000-byte file gives min(3000, 1024) =
                        // 1024, reads of 1024, 1024 and 952 bytes, and Arrays.copyOf trims the
                        // last chunk so stale bytes are not written. If available() reports 0, the
                        // buffer is empty and nothing is written for that picture.
                        int bufferSize = Math.min(bytesAvailable, maxBufferSize);
                        byte[] buffer = new byte[bufferSize];

                        // read file and write it into form...
                        int bytesRead = fileInputStream.read(buffer, 0,
                                bufferSize);

                        while (bytesRead > 0) {
                            ps.print(CryptUtils.asHex(Arrays.copyOf(buffer, bytesRead)));
                            bytesRead = fileInputStream.read(buffer, 0,
                                    bufferSize);
                        }
                        fileInputStream.close();
                    } else {
                        Bitmap bitmap = BitmapFactory.decodeFile(file
                                .getAbsolutePath());
                        ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100,
                                bytestream);
                        // The whole re-encoded image is held in memory and written in one call,
                        // unlike the chunked path.
                        byte[] image = bytestream.toByteArray();
                        ps.print(CryptUtils.asHex(image));
                    }
                }
                // それ以外はファイルをそのまま送る
                else {
                    FileInputStream fileInputStream = new FileInputStream(file);

                    // create a buffer of maximum size
                    int bytesAvailable = fileInputStream.available();
                    // Same chunking as the JPEG branch: at most 1024 bytes per read, trimmed to
                    // bytesRead before writing.
                    int bufferSize = Math.min(bytesAvailable, maxBufferSize);
                    byte[] buffer = new byte[bufferSize];

                    // read file and write it into form...
                    int bytesRead = fileInputStream.read(buffer, 0, bufferSize);

                    while (bytesRead > 0) {
                        ps.print(CryptUtils.asHex(Arrays.copyOf(buffer, bytesRead)));
                        bytesRead = fileInputStream.read(buffer, 0, bufferSize);
                    }
                    fileInputStream.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure while opening, writing or reading the pictures removes the notification
            // and is reported with the msg_disconnect_network message; the original exception is
            // only printed.
            notificationManager.cancelAll();
            throw new Exception(
                    context.getString(R.string.msg_disconnect_network));
        }

        // 処理結果を受け取る準備です .
        try {
            // getResponseCode sends the buffered body and waits for the reply, so network problems
            // after writing surface here.
            if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
                String result = "";
                BufferedReader br_response = new BufferedReader(
                        new InputStreamReader(con.getInputStream(), "UTF-8"));
                String str = null;
                while ((str = br_response.readLine()) != null) {
                    // Each line is appended with "\n", so a non-empty result always ends with a
                    // newline.
                    result += str + "\n";
                }

                if (debug)
                    Log.d(TAG, "API Request: \n" + api
                            + "\nAPI Response: \n" + result);
                notificationManager.cancelAll();
                return result;
            } else {
                Log.v(TAG, "API error is occured");
                try {
                    ps.close();
                    con.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // This exception is caught by the enclosing catch, which closes again and rethrows
                // with the msg_timeout message, so the caller sees that message for a non-200
                // status as well.
                throw new Exception(String.format(
                        context.getString(R.string.msg_failed_connect_to_server),
                        con.getResponseCode()));
            }
        } catch (Exception e) {
            // Handles both read failures and the non-200 case; the stream is closed and the
            // connection disconnected before the new exception is thrown.
            notificationManager.cancelAll();
            e.printStackTrace();
            try {
                ps.close();
                con.disconnect();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            throw new Exception(context.getString(R.string.msg_timeout));
        }
    }
}
