// Stand-in for the Pubtrace tracking SDK (tracking service, not rebuilt): logs what it receives.
package com.netpub.pubtracesdk;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

public class PubtraceAPI {
    private static final String TAG = "PubtraceAPI";

    public static PubtraceAPI getIntance(Context context, String token) {
        Log.i(TAG, "token " + token);
        return new PubtraceAPI();
    }

    public void track(String event) {
        Log.i(TAG, "track " + event);
    }

    public void track(String event, JSONObject properties) {
        Log.i(TAG, "track " + event + " " + properties);
    }
}
