package com.dornetor.sdk.pgbase.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Facebook Graph /me user.
 */
public class FacebookProfileVO {

    private String id;
    private String email;
    private String name;
    private String gender;

    public String getId() {
        return id;
    }

    public String getEmail() {
        return email;
    }

    public String getName() {
        return name;
    }

    public String getGender() {
        return gender;
    }

    public static FacebookProfileVO fromJson(String jsonStr) throws JSONException {
        JSONObject json = new JSONObject(jsonStr);
        FacebookProfileVO vo = new FacebookProfileVO();
        vo.id = json.optString("id");
        vo.email = json.optString("email");
        vo.name = json.optString("name");
        vo.gender = json.optString("gender");
        return vo;
    }
}
