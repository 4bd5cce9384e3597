/*
 * Parses a signup response into a result whose fields all come from BaseAuthResultVO's parsing,
 * the same keys the login result reads.
 */
package com.dornetor.sdk.pgbase.data;

import com.dornetor.sdk.pgbase.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class DornetorSignupResultVO extends BaseAuthResultVO {
    public DornetorSignupResultVO() {
        super();
    }

    public static DornetorSignupResultVO fromJson(String jsonStr) {

        DornetorSignupResultVO vo = new DornetorSignupResultVO();
        try {
            JSONObject json = new JSONObject(jsonStr);
            // accessKey ends up in sessionKey through the inherited override.
            vo.fromJSON(json);
        } catch (JSONException e) {
            LogUtils.e("", "", e);
        }
        return vo;
    }
}
