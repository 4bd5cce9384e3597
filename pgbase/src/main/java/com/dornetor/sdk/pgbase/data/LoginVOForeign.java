/*
 * Parses a login response into a numeric code, a login URL and a login provider, on its own rather
 * than through BaseResultVO. isSuccess treats code 1 as success and every other value as failure.
 */
package com.dornetor.sdk.pgbase.data;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginVOForeign {

    private int code;
    private String loginURL;
    private String loginProvider;

    public void setCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public String getLoginURL() {
        return loginURL;
    }

    public void setLoginURL(String loginURL) {
        this.loginURL = loginURL;
    }

    public String getLoginProvider() {
        return loginProvider;
    }

    public void setLoginProviders(String loginProvider) {
        this.loginProvider = loginProvider;
    }

    /**
     * A missing or non-numeric code reads as 0 through optInt, so a response without it counts as
     * failure, and so does input that failed to parse.
     */
    public boolean isSuccess() {

        if (this.code == 1) {
            return true;
        }
        return false;
    }

    protected void fromJSON(JSONObject json) {

        this.code = json.optInt("code");
        // optString gives empty strings for absent keys, while malformed input leaves these fields
        // null.
        this.loginURL = json.optString("loginURL");
        this.loginProvider = json.optString("loginProvider");

    }

    public static LoginVOForeign fromJson(String jsonStr) {

        LoginVOForeign vo = new LoginVOForeign();

        try {
            JSONObject json = new JSONObject(jsonStr);
            vo.fromJSON(json);
        } catch (JSONException e) {
            // malformed input leaves the defaults in place
        }

        return vo;
    }
}
