/*
 * An authentication result with no fields of its own. fromJson creates this subtype, and the
 * fromJSON override inherited from BaseAuthResultVO fills the base and auth fields. Malformed JSON
 * is logged and leaves them unset.
 */
package com.dornetor.sdk.pgbase.data;

import com.dornetor.sdk.pgbase.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookAuthResultVO extends BaseAuthResultVO {
    public FacebookAuthResultVO() {
        super();
    }

    public static FacebookAuthResultVO fromJson(String jsonStr) {

        FacebookAuthResultVO vo = new FacebookAuthResultVO();
        try {
            JSONObject json = new JSONObject(jsonStr);
            vo.fromJSON(json);
        } catch (JSONException e) {
            LogUtils.e("", "", e);
        }
        return vo;
    }
}
