package com.taltator.flitrack.vts.fcm;

import android.content.Context;
import android.content.Intent;
import android.support.v4.a.ab;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.taltator.flitrack.vts.extra.AppPreferences;

/**
 * Shows incoming messages as notifications and sends a "notificationData" broadcast, but only when
 * logged in with the switch on.
 */
public class FirebaseMessegingReceiver extends FirebaseMessagingService {

    private AppPreferences settings;

    private NotificationHelper notificationHelper;

    public static int lastNotificationId;

    /**
     * The broadcast carries no extras, so receivers learn only that something arrived.
     */
    static void sendDataBroadcast(Context context) {
        Intent notificationDataIntent = new Intent("notificationData");
        context.sendBroadcast(notificationDataIntent);
    }

    @Override
    public void a(com.google.firebase.messaging.a_2 remoteMessage) {
        super.a(remoteMessage);

        Log.e("FCM","Call onMessageReceived\n"+remoteMessage);

        String title = remoteMessage.a().get("title");
        String body = remoteMessage.a().get("body");

        // Otherwise the message is dropped: no notification and no broadcast.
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
            ab.c_2 NB = notificationHelper.buildNotification(settings, title, body);
            // The cast keeps the low 32 bits, so ids can be negative; a new id each millisecond
            // keeps older notifications from being replaced.
            lastNotificationId = (int) System.currentTimeMillis();
            notificationHelper.getManager().notify(lastNotificationId, NB.a());
        } catch (Exception e) {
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
