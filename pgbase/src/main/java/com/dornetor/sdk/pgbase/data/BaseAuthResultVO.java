/*
 * Holds the result of an authentication call: the base result fields plus an internal id, an ad
 * URL, a new-user flag and a session key. Subclasses inherit the fromJSON override, so each of
 * their fromJson factories fills these same fields.
 */
package com.dornetor.sdk.pgbase.data;

import com.dornetor.sdk.pgbase.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseAuthResultVO extends BaseResultVO {

    private String adUrl;
    private String internalId;
    private boolean isNewUser;

    private String sessionKey;

    public BaseAuthResultVO() {
        super();
    }

    public String getAdUrl() {
        return this.adUrl;
    }

    public void setAdUrl(String adUrl) {
        this.adUrl = adUrl;
    }

    public String getInternalId() {
        return this.internalId;
    }

    public void setInternalId(String internalId) {
        this.internalId = internalId;
    }

    public boolean getNewUser() {
        return this.isNewUser;
    }

    public void setNewUser(boolean newUser) {
        this.isNewUser = newUser;
    }

    public String getSessionKey() {
        return sessionKey;
    }

    public void setSessionKey(String sessionKey) {
        this.sessionKey = sessionKey;
    }

    @Override
    protected void fromJSON(JSONObject json) {
        super.fromJSON(json);
        internalId = json.optString("internalId");
        adUrl = json.optString("adUrl");
        isNewUser = json.optBoolean("newRegister");
        sessionKey = json.optString("accessKey");
    }

    public static BaseAuthResultVO fromJson(String jsonStr) {
        BaseAuthResultVO vo = new BaseAuthResultVO();
        try {
            JSONObject json = new JSONObject(jsonStr);
            vo.fromJSON(json);
        } catch (JSONException e) {
            LogUtils.e("", "", e);
        }
        return vo;
    }
}
