package com.dornetor.sdk.pgbase.data;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * One game server of the server list answer.
 */
public class ServerVO implements Serializable {

    private static final long serialVersionUID = 1L;

    private String code;
    private String code2;
    private String name;
    private String character;

    public String getCode() {
        return code;
    }

    public String getCode2() {
        return code2;
    }

    public String getName() {
        return name;
    }

    public String getCharacter() {
        return character;
    }

    public static ServerVO fromJson(JSONObject json) {
        ServerVO vo = new ServerVO();
        if (json != null) {
            vo.code = json.optString("code");
            vo.code2 = json.optString("code2");
            vo.name = json.optString("name");
            vo.character = json.optString("character");
        }
        return vo;
    }
}
