/*
 * Parses the response to an order request: fromJson_2 fills the base fields, then reads orderNo,
 * and returns the concrete type. fromJson returns the same object typed as BaseResultVO. Malformed
 * JSON is logged and leaves orderNo null.
 */
package com.dornetor.sdk.pgbase.data;

import com.dornetor.sdk.pgbase.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class GooglePreOrderResultVO extends BaseResultVO {
    private String orderNo;

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public static GooglePreOrderResultVO fromJson_2(String jsonStr) {
        GooglePreOrderResultVO vo = new GooglePreOrderResultVO();
        try {
            JSONObject json = new JSONObject(jsonStr);
            vo.fromJSON(json);
            vo.orderNo = json.optString("orderNo");
        } catch (JSONException e) {
            LogUtils.e("", "", e);
        }
        return vo;
    }

    public static BaseResultVO fromJson(String s) {
        return fromJson_2(s);
    }
}
