/*
 * Parses a payment access response, reading the "redirectUrl" key into url. fromJson_2 returns the
 * concrete type, while fromJson returns the same object typed as BaseResultVO, so getUrl needs a
 * cast there. Malformed JSON is logged and leaves url null.
 */
package com.dornetor.sdk.pgbase.data;

import com.dornetor.sdk.pgbase.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentAccessResultVO extends BaseResultVO {
    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public static PaymentAccessResultVO fromJson_2(String jsonStr) {
        PaymentAccessResultVO vo = new PaymentAccessResultVO();
        try {
            JSONObject json = new JSONObject(jsonStr);
            vo.fromJSON(json);
            vo.url = json.optString("redirectUrl");
        } catch (JSONException e) {
            LogUtils.e("", "", e);
        }
        return vo;
    }

    public static BaseResultVO fromJson(String s) {
        return fromJson_2(s);
    }
}
