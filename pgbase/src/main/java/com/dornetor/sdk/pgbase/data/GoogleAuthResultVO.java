package com.dornetor.sdk.pgbase.data;

import com.dornetor.sdk.pgbase.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class GoogleAuthResultVO extends BaseAuthResultVO {

    public GoogleAuthResultVO() {
        super();
    }

    /**
     * Returns the concrete type. vo.fromJSON also fills the auth fields through the inherited
     * override.
     */
    public static GoogleAuthResultVO fromJson(String jsonStr) {

        GoogleAuthResultVO vo = new GoogleAuthResultVO();
        try {
            JSONObject json = new JSONObject(jsonStr);
            vo.fromJSON(json);
        } catch (JSONException e) {
            LogUtils.e("", "", e);
        }
        return vo;
    }
}
