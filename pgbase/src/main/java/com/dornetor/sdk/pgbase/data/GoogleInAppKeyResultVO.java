/*
 * Parses a response carrying a key read from "googlePlayKey", which is exposed through
 * getGoogleAppId and setGoogleAppId. fromJson fills the base fields first. On malformed JSON the
 * key stays null; on a valid response without the key it is an empty string.
 */
package com.dornetor.sdk.pgbase.data;

import com.dornetor.sdk.pgbase.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class GoogleInAppKeyResultVO extends BaseResultVO {

    private String googleInAppId;

    public String getGoogleAppId() {
        return googleInAppId;
    }

    public void setGoogleAppId(String googleInAppId) {
        this.googleInAppId = googleInAppId;
    }

    public static GoogleInAppKeyResultVO fromJson(String jsonStr) {
        GoogleInAppKeyResultVO vo = new GoogleInAppKeyResultVO();
        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            vo.fromJSON(jsonObj);
            vo.googleInAppId = jsonObj.optString("googlePlayKey");
        } catch (JSONException e) {
            LogUtils.e("", "", e);
        }
        return vo;
    }

}
