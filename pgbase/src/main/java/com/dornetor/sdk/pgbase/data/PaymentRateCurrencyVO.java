/*
 * Parses a payment rate response: after the base fields it reads a message, a currency and a rate,
 * all as strings. fromJson_2 returns the concrete type, and fromJson returns the same object typed
 * as BaseResultVO.
 */
package com.dornetor.sdk.pgbase.data;

import com.dornetor.sdk.pgbase.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentRateCurrencyVO extends BaseResultVO {
    private String currency;
    private String msg;
    private String rate;

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getRate() {
        return rate;
    }

    public void setRate(String rate) {
        this.rate = rate;
    }


    public static PaymentRateCurrencyVO fromJson_2(String jsonStr) {
        PaymentRateCurrencyVO vo = new PaymentRateCurrencyVO();
        try {
            JSONObject json = new JSONObject(jsonStr);
            vo.fromJSON(json);
            vo.msg = json.optString("message");
            vo.currency = json.optString("currency");
            // optString turns a numeric rate into its text, so 1.5 in the JSON is stored as "1.5";
            // converting it back to a number is up to the caller.
            vo.rate = json.optString("rate");
        } catch (JSONException e) {
            LogUtils.e("", "", e);
        }
        return vo;
    }

    public static BaseResultVO fromJson(String s) {
        return fromJson_2(s);
    }
}
