/*
 * Parses a version check response: the base result fields plus a flag read from "hasNewVersion".
 * optBoolean reads either a boolean or the text true. It gives false when the key is missing or
 * unreadable, and the flag also stays false when the JSON is malformed.
 */
package com.dornetor.sdk.pgbase.data;

import com.dornetor.sdk.pgbase.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class VersionResultVO extends BaseResultVO {

    private boolean hasNewVersion = false;

    public boolean isHasNewVersion() {
        return hasNewVersion;
    }

    public static VersionResultVO fromJson(String jsonStr) {

        VersionResultVO vo = new VersionResultVO();
        try {
            JSONObject json = new JSONObject(jsonStr);
            vo.fromJSON(json);
            vo.hasNewVersion = json.optBoolean("hasNewVersion");
        } catch (JSONException e) {
            LogUtils.e("", "", e);
        }
        return vo;
    }

}
