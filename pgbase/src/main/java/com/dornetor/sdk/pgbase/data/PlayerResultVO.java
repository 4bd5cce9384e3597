/*
 * Parses a player response: the base result fields, then a player id from "playerId" and a login
 * token from "token". Malformed JSON is logged and leaves both null, while a valid response
 * missing a key gives an empty string for it.
 */
package com.dornetor.sdk.pgbase.data;

import com.dornetor.sdk.pgbase.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayerResultVO extends BaseResultVO {
    private String playerId;
    private String loginToken;

    public String getPlayerId() {
        return playerId;
    }

    public void setPlayerId(String playerId) {
        this.playerId = playerId;
    }

    public String getLoginToken() {
        return loginToken;
    }

    public void setLoginToken(String loginToken) {
        this.loginToken = loginToken;
    }

    public static PlayerResultVO fromJson(String jsonStr) {
        PlayerResultVO vo = new PlayerResultVO();
        try {
            JSONObject json = new JSONObject(jsonStr);
            vo.fromJSON(json);
            vo.playerId = json.optString("playerId");
            vo.loginToken = json.optString("token");
        } catch (JSONException e) {
            LogUtils.e("", "", e);
        }
        return vo;
    }
}
