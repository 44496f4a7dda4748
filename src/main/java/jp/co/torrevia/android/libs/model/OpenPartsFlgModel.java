/*
 * Reads the login screen's per-account on/off flags from a JSON object into int fields. Each key
 * read here is required, so the first missing or non-int key stops parsing, and the exception is
 * printed and swallowed.
 */
package jp.co.torrevia.android.libs.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ログイン画面のアカウント利用のOn/Off状態を保持する
 */
public class OpenPartsFlgModel {

    public int result_status;
    public int LoginFacebookFlg;
    public int LoginYahooFlg;
    public int LoginTwitterFlg;
    public int LoginLineViewerFlg;
    public int LoginLineEditorFlg;

    public OpenPartsFlgModel(JSONObject json) {
        try {
            // On failure here or below, the flags not yet read stay 0.
            result_status = json.getInt("result_status");
            LoginFacebookFlg = json.getInt("LoginFacebookFlg");
            LoginYahooFlg = json.getInt("LoginYahooFlg");
            LoginTwitterFlg = json.getInt("LoginTwitterFlg");
            LoginLineViewerFlg = json.getInt("LoginLineViewerFlg");

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
