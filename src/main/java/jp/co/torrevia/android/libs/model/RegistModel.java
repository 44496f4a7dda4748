/*
 * Parses a registration response JSON object into public fields, using the same key-to-field
 * mapping as the login model but without Serializable or a no-arg constructor. result_status is
 * required, and every other key becomes null when absent. A JSONException is printed and
 * swallowed, leaving unread fields at their defaults.
 */
package jp.co.torrevia.android.libs.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * id認証情報を保持する
 */
public class RegistModel {

    public int result_status;
    public String error_code;
    public String error_msg;
    public String success_code;
    public String redirect_url;
    public String key_string;
    public String torrevia_user_id;
    public String fbid;
    public String site_id;
    public String lineIdKey;
    public String conf_code;
    public String res_code;
    public String twitterIdKey;
    public String yahooIdKey;


    public RegistModel(JSONObject json) {
        try {
            result_status = json.getInt("result_status");
            error_code = this.getJsonString(json, "error_code");
            error_msg = this.getJsonString(json, "error_msg");
            success_code = this.getJsonString(json, "success_code");
            redirect_url = this.getJsonString(json, "redirect_url");
            // Filled from the JSON key "key".
            key_string = this.getJsonString(json, "key");
            torrevia_user_id = this.getJsonString(json, "torrevia_user_id");
            fbid = this.getJsonString(json, "fbid");
            site_id = this.getJsonString(json, "site_id");
            lineIdKey = this.getJsonString(json, "lineIdKey");
            conf_code = this.getJsonString(json, "conf_code");
            res_code = this.getJsonString(json, "res_code");
            twitterIdKey = this.getJsonString(json, "twitterIdKey");
            yahooIdKey = this.getJsonString(json, "yahooIdKey");

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Checking has() first turns an absent key into null instead of a JSONException.
     */
    private String getJsonString(JSONObject json, String name) throws JSONException {
        if (json.has(name)) {
            return json.getString(name);
        }
        return null;
    }

}
