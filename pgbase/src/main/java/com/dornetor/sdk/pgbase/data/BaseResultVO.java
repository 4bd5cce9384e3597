package com.dornetor.sdk.pgbase.data;

import com.dornetor.sdk.pgbase.utils.LogUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseResultVO implements Serializable {

    private static final long serialVersionUID = 1L;

    private int code;
    private String message;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Only code 1 counts as success.
     */
    public boolean isSuccess() {
        return code == 1;
    }

    protected void fromJSON(JSONObject json) {
        code = json.optInt("code");
        message = json.optString("message");
    }

    public static BaseResultVO fromJson(String jsonStr) {
        BaseResultVO vo = new BaseResultVO();
        try {
            vo.fromJSON(new JSONObject(jsonStr));
        } catch (JSONException e) {
            LogUtils.e("", "", e);
        }
        return vo;
    }
}
