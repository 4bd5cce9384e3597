// Stand-in for the AppsFlyer tracking SDK (tracking service, not rebuilt): logs what it receives.
package com.appsflyer;

import android.content.Context;
import android.util.Log;

public class AppsFlyerLib {
    private static final String TAG = "AppsFlyerLib";

    public static void setAppsFlyerKey(String key) {
        Log.i(TAG, "key " + key);
    }

    public static void sendTracking(Context context) {
        Log.i(TAG, "sendTracking");
    }

    public static void setCurrencyCode(String currencyCode) {
        Log.i(TAG, "currency " + currencyCode);
    }

    public static void sendTrackingWithEvent(Context context, String event, String value) {
        Log.i(TAG, "event " + event + " " + value);
    }
}
