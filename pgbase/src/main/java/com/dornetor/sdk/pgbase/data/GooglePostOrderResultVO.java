/*
 * Wraps the response to an order post. fromJson_2 returns the concrete type and fills its fields
 * through the inherited fromJSON. fromJson delegates to it but is typed as BaseResultVO, so
 * callers need a cast to reach getOrderNo.
 */
package com.dornetor.sdk.pgbase.data;

import com.dornetor.sdk.pgbase.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class GooglePostOrderResultVO extends BaseResultVO {

    private String orderNo;

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String string) {
        this.orderNo = string;
    }

    public static GooglePostOrderResultVO fromJson_2(String jsonStr) {

        GooglePostOrderResultVO vo = new GooglePostOrderResultVO();
        try {
            JSONObject json = new JSONObject(jsonStr);
            vo.fromJSON(json);
        } catch (JSONException e) {
            LogUtils.e("", "", e);
        }
        return vo;
    }

    public static BaseResultVO fromJson(String s) {
        return fromJson_2(s);
    }
}
