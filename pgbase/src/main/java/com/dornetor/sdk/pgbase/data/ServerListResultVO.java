/*
 * Parses a server list response into the base result fields, a list of ServerVO built in array
 * order from "gameServers", and an optional last login server. Absent keys leave the list empty
 * and lastLoginServer null.
 */
package com.dornetor.sdk.pgbase.data;

import com.dornetor.sdk.pgbase.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServerListResultVO extends BaseResultVO {

    /**
     * Starts as an empty list that fromJson appends to, so getGameServers returns null only after
     * setGameServers has stored null.
     */
    private List<ServerVO> gameServers = new ArrayList<ServerVO>();
    private ServerVO lastLoginServer = null;

    public List<ServerVO> getGameServers() {
        return gameServers;
    }

    public void setGameServers(List<ServerVO> gameServers) {
        this.gameServers = gameServers;
    }

    public ServerVO getLastLoginServer() {
        return lastLoginServer;
    }

    public void setLastLoginServer(ServerVO lastLoginServer) {
        this.lastLoginServer = lastLoginServer;
    }

    public static ServerListResultVO fromJson(String jsonStr) {

        ServerListResultVO vo = new ServerListResultVO();
        try {
            JSONObject json = new JSONObject(jsonStr);
            vo.fromJSON(json);

            // optJSONArray returns null when the key is missing or its value isn't an array, and
            // the null check below skips that case.
            JSONArray array = json.optJSONArray("gameServers");

            if (array != null) {
                int len = array.length();
                for (int i = 0; i < len; i++) {
                    JSONObject j = array.optJSONObject(i);
                    ServerVO sVo = ServerVO.fromJson(j);
                    vo.gameServers.add(sVo);
                }
            }

            JSONObject obj = json.optJSONObject("lastLoginServer");
            if (obj != null) {
                vo.lastLoginServer = ServerVO.fromJson(obj);
            }
        } catch (JSONException e) {
            LogUtils.e("", "", e);
        }
        return vo;
    }
}
