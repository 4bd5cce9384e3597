// Stand-in for the Facebook SDK 3 Graph user (sign-in service, not rebuilt).
package com.facebook.model;

import org.json.JSONObject;

public interface GraphUser {
    /**
     * Sole accessor; the SDK's getters are absent.
     */
    JSONObject getInnerJSONObject();
}
