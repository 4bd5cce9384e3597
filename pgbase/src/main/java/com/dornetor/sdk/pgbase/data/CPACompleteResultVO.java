/*
 * Wraps a response that carries only the base result fields. fromJson still returns an object when
 * the JSON is malformed: the exception is logged and the fields keep their defaults.
 */
package com.dornetor.sdk.pgbase.data;

import com.dornetor.sdk.pgbase.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class CPACompleteResultVO extends BaseResultVO {

    public static CPACompleteResultVO fromJson(String jsonStr) {

        CPACompleteResultVO vo = new CPACompleteResultVO();
        try {
            JSONObject json = new JSONObject(jsonStr);
            vo.fromJSON(json);
        } catch (JSONException e) {
            LogUtils.e("", "", e);
        }
        return vo;
    }
}
