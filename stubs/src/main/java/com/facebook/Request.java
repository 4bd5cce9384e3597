// Stand-in for the Facebook SDK 3 Graph request (sign-in service, not rebuilt). The /me request of
// an open session answers, later on the main thread, with the stand-in's one Facebook player.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

import org.json.JSONException;
import org.json.JSONObject;

public class Request {

    public interface GraphUserCallback {
        void onCompleted(GraphUser user, Response response);
    }

    private final Session session;
    private final GraphUserCallback callback;
    private String version;

    private Request(Session session, GraphUserCallback callback) {
        this.session = session;
        this.callback = callback;
    }

    public static Request newMeRequest(Session session, GraphUserCallback callback) {
        return new Request(session, callback);
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getVersion() {
        return version;
    }

    public void executeAsync() {
        // Asks no server, unlike the SDK's Graph call: the user is built locally, and a session
        // that is not open gives a null user.
        final GraphUser user = session.isOpened() ? me() : null;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCompleted(user, new Response());
            }
        });
    }

    private static GraphUser me() {
        final JSONObject json = new JSONObject();
        try {
            json.put("id", "1000010001");
            json.put("name", "Stand-in Player");
            json.put("email", "player@facebook.example");
            json.put("gender", "female");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return new GraphUser() {
            @Override
            public JSONObject getInnerJSONObject() {
                return json;
            }
        };
    }
}
