/*
 * Retargets each incoming push intent at GcmIntentService and starts that service while a wake
 * lock is held.
 */
package com.dornetor.sdk.base.gcm;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * Receives GCM messages and hands them to GcmIntentService, holding a wake lock until it is done.
 */
public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The component is built from the app's own package name, so the explicit intent can only
        // reach this app's service.
        ComponentName comp = new ComponentName(context.getPackageName(), GcmIntentService.class.getName());
        startWakefulService(context, intent.setComponent(comp));
        // Reports success to the ordered-broadcast sender once the service start has been
        // requested.
        setResultCode(Activity.RESULT_OK);
    }
}
