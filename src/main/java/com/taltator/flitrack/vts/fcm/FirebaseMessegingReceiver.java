/*
 * Receives Firebase Cloud Messaging data messages and, only when the stored preferences report a
 * logged-in user and an enabled switch state, posts a notification built by NotificationHelper and
 * then sends a "notificationData" broadcast. onCreate must run before any message arrives, because
 * it creates the settings and notificationHelper fields that onMessageReceived and
 * showNotification dereference. The id of the most recently posted notification is kept in a
 * public static field.
 */
package com.taltator.flitrack.vts.fcm;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.taltator.flitrack.vts.extra.AppPreferences;

public class FirebaseMessegingReceiver extends FirebaseMessagingService {

    private AppPreferences settings;

    private NotificationHelper notificationHelper;

    /**
     * Holds the current time in milliseconds cast to int, so only the low 32 bits survive and the
     * value can be negative.
     */
    public static int lastNotificationId;

    /**
     * The intent carries only the action "notificationData" and no extras, so receivers learn that
     * a message arrived but must fetch any details themselves.
     */
    static void sendDataBroadcast(Context context) {
        Intent notificationDataIntent = new Intent("notificationData");
        context.sendBroadcast(notificationDataIntent);
    }

    @Override
    public void onMessageReceived(com.google.firebase.messaging.RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        Log.e("FCM","Call onMessageReceived\n"+remoteMessage);

        // Both values come from the data payload, so a message without these keys yields null,
        // which is passed on unchanged.
        String title = remoteMessage.getData().get("title");
        String body = remoteMessage.getData().get("body");

        // If either check fails, the message is dropped with no notification and no broadcast.
        if (settings.isLoggedIn() && settings.isSwStateOn()){
            showNotification(title, body);

            sendDataBroadcast(getApplicationContext());
        }
    }


    /**
     * Create and show a simple notification containing the received FCM message.
     */
    public void showNotification(String title, String body) {
        try {
            NotificationCompat.Builder builder = notificationHelper.buildNotification(settings, title, body);
            // A fresh time-based id gives each notification its own slot rather than replacing the
            // last one, unless two are posted in the same millisecond and share an id.
            lastNotificationId = (int) System.currentTimeMillis();
            notificationHelper.getManager().notify(lastNotificationId, builder.build());
        } catch (Exception e) {
            // Any failure while building or posting is only printed, so the caller continues and
            // no notification appears.
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        settings = new AppPreferences(FirebaseMessegingReceiver.this);
        notificationHelper = new NotificationHelper(this);
    }
}
