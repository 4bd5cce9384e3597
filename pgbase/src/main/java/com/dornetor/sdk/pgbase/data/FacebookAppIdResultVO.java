/*
 * Parses a response carrying a Facebook app id on top of the base result fields. The id is read
 * from "fbAppId" after the base fields. If the JSON can't be parsed it stays null, while a valid
 * response without the key yields an empty string.
 */
package com.dornetor.sdk.pgbase.data;

import com.dornetor.sdk.pgbase.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookAppIdResultVO extends BaseResultVO {

    private String fbAppId;

    public String getFbAppId() {
        return fbAppId;
    }

    public void setFbAppId(String fbAppId) {
        this.fbAppId = fbAppId;
    }

    public static FacebookAppIdResultVO fromJson(String jsonStr) {
        FacebookAppIdResultVO vo = new FacebookAppIdResultVO();
        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            vo.fromJSON(jsonObj);
            vo.fbAppId = jsonObj.optString("fbAppId");
        } catch (JSONException e) {
            LogUtils.e("", "", e);
        }
        return vo;
    }

}
