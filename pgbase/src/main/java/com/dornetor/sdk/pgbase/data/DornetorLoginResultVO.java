/*
 * Turns a login response string into a result holding only the inherited base and auth fields.
 */
package com.dornetor.sdk.pgbase.data;

import com.dornetor.sdk.pgbase.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class DornetorLoginResultVO extends BaseAuthResultVO {
    public DornetorLoginResultVO() {
        super();
    }

    public static DornetorLoginResultVO fromJson(String jsonStr) {

        DornetorLoginResultVO vo = new DornetorLoginResultVO();
        try {
            JSONObject json = new JSONObject(jsonStr);
            vo.fromJSON(json);
        } catch (JSONException e) {
            // Malformed JSON is logged only; the caller still gets a non-null default.
            LogUtils.e("", "", e);
        }
        return vo;
    }
}
