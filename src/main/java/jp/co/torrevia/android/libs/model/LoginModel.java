/*
 * Parses a login response JSON object into public fields that hold the ID authentication result.
 * result_status is a required int, and every other key is optional: getJsonString turns an absent
 * key into null. A JSONException is printed and swallowed, so fields after the failing read keep
 * their defaults.
 */
package jp.co.torrevia.android.libs.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * id認証情報を保持する
 */
public class LoginModel implements Serializable {

    /**
     * Fixed version id, so serialized instances stay readable while the field layout is unchanged.
     */
    private static final long serialVersionUID = 8663413679188778367L;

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

    /**
     * If result_status is missing or not an int, parsing stops at once, so every string field
     * stays null and result_status stays 0.
     */
    public LoginModel(JSONObject json) {
        try {
            result_status = json.getInt("result_status");
            error_code = this.getJsonString(json, "error_code");
            error_msg = this.getJsonString(json, "error_msg");
            success_code = this.getJsonString(json, "success_code");
            redirect_url = this.getJsonString(json, "redirect_url");
            // Read from the JSON key "key", not "key_string".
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
     * Leaves every field at its default: 0 for result_status and null for each string.
     */
    public LoginModel() {

    }

    /**
     * Checking has() first means an absent key yields null rather than an exception.
     */
    private String getJsonString(JSONObject json, String name) throws JSONException {
        if (json.has(name)) {
            return json.getString(name);
        }
        return null;
    }

}
