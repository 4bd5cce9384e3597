/*
 * Handles push messages that a wakeful broadcast receiver hands over. For a regular message whose
 * "pub_method" is 1 or 2, it copies the link, deep link and text into static fields and posts a
 * notification through sendNotification and doIntent. A short-lived thread then asks
 * messageHandler to show the widget number. Send errors, deleted-message notices and method 0 are
 * only logged, and the wake lock is released at the end of every intent.
 */
package com.dornetor.sdk.base.gcm;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.dornetor.sdk.base.toolbar.DornetorWidgetService;
import com.dornetor.sdk.pgbase.utils.LogUtils;
import com.dornetor.sdk.pgbase.utils.SDKUtils;

public class GcmIntentService extends IntentService {

    public static final String TAG = GcmIntentService.class.getSimpleName();

    /**
     * All notifications here use this ID, so each new one replaces the one before rather than
     * stacking.
     */
    public static final int NOTIFICATION_ID = 1;

    private NotificationManager mNotificationManager;

    NotificationCompat.Builder builder;

    public static int type;
    /**
     * Overwritten by each incoming message; doIntent and the handler thread read msg from here
     * rather than from a parameter, so they show whatever message arrived last.
     */
    public static String url;
    public static String deeplink;
    public static String title;
    public static String msg;

    public GcmIntentService() {
        super("GcmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        String messageType = gcm.getMessageType(intent);

        LogUtils.d(TAG, "" + this);
        LogUtils.d(TAG, "gcm - > " + messageType);
        LogUtils.d(TAG, "msg - > " + extras.toString());


        if (!extras.isEmpty()) { // has effect of unparcelling Bundle
            /**
             * Filter messages based on message type; only regular GCM
             * messages are handled, send errors and deleted messages are ignored.
             */
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {

                String msgType = extras.getString("pub_method");

                // A missing or empty method counts as 0, which the switch ignores; any number
                // other than 1 or 2 also falls through with no action.
                if (msgType == null || msgType.isEmpty()) {
                    msgType = "0";
                }

                LogUtils.d(TAG, msgType);

                int type = Integer.parseInt(msgType);

                switch (type) {
                    case 0: {

                        break;
                    }
                    case 1: {
                        url = extras.getString("pg_url");
                        deeplink = extras.getString("pg_deeplinkURL");
                        msg = extras.getString("pg_message");
                        sendNotification(url, deeplink, msg);
                        Log.i(TAG, "Received: " + extras.toString());

                        // publish event to application
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // messageHandler was created along with the service on the main
                                // thread, so sending to it moves the widget update off this worker
                                // thread onto the main one.
                                Message hanMsg = new Message();
                                hanMsg.what = MSG_SHOW_WIDGET_NUMBER;
                                Bundle b = new Bundle();
                                // Reads the static msg when the thread runs, not when it was
                                // started.
                                b.putString("msg", msg);
                                hanMsg.setData(b);
                                messageHandler.sendMessage(hanMsg);
                            }
                        }).start();

                        break;
                    }
                    // Same steps as case 1.
                    case 2: {
                        url = extras.getString("pg_url");
                        deeplink = extras.getString("pg_deeplinkURL");
                        msg = extras.getString("pg_message");
                        sendNotification(url, deeplink, msg);
                        Log.i(TAG, "Received: " + extras.toString());

                        // publish event to application
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                Message hanMsg = new Message();
                                hanMsg.what = MSG_SHOW_WIDGET_NUMBER;
                                Bundle b = new Bundle();
                                b.putString("msg", msg);
                                hanMsg.setData(b);
                                messageHandler.sendMessage(hanMsg);
                            }
                        }).start();

                        break;
                    }
                }
            }
        }
        // Release the wake lock provided by the WakefulBroadcastReceiver.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

    private static final int MSG_SHOW_WIDGET_NUMBER = 0;
    private static final int DO_TASK2 = 1;

    /**
     * Bound to the Looper of the thread that built the service, so handleMessage runs there; only
     * MSG_SHOW_WIDGET_NUMBER does anything, and DO_TASK2 is accepted and ignored.
     */
    private Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message hanMsg) {
            super.handleMessage(hanMsg);
            switch (hanMsg.what) {
                case MSG_SHOW_WIDGET_NUMBER: {
                    DornetorWidgetService.showWidgetNumber(getApplicationContext());
                    SDKUtils.saveIsShowWidget(getApplicationContext(), true);
                }
                break;
                case DO_TASK2: {

                }
                break;
            }
        }
    };

    /**
     * Builds one view intent per non-empty link, URL first and then deep link. With both set, the
     * second notification replaces the first because doIntent always uses NOTIFICATION_ID; with
     * neither set, nothing is posted. For example, an empty url and a set deep link give one
     * notification that opens the deep link.
     */
    private void sendNotification(String url, String deeplink, String msg) {
        mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = null;


        if (url == null || url.isEmpty()) {

        } else {
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            doIntent(intent);
        }

        if (deeplink == null || deeplink.isEmpty()) {
        } else {
            Uri location = Uri.parse(deeplink);
            intent = new Intent(Intent.ACTION_VIEW, location);
            doIntent(intent);
        }
    }

    private void doIntent(Intent intent) {
        // Request code 0 and no flags; intents that differ only in data still give separate
        // PendingIntents, since data is part of intent matching.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, 0);

        // The small icon is looked up by name among the host app's drawables at run time, and
        // getIdentifier gives 0 if none named dornetor_icon exists; title and expanded text are
        // both the static msg.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(getResources().getIdentifier("dornetor_icon", "drawable", getPackageName()))
                .setContentTitle(msg)
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(msg));
        notificationBuilder.setContentIntent(contentIntent);
        mNotificationManager.notify(NOTIFICATION_ID, notificationBuilder.build());
    }
}
