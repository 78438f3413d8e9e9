/*
 * Builds the app's notifications and supplies the NotificationManager used to post them. On API 26
 * and later, the constructor creates a channel whose id matches the one buildNotification gives
 * its builder, so notifications posted through getManager() land in that channel.
 * buildNotification returns an unposted builder; the caller assigns the id and calls notify. Sound
 * and vibration come from AppPreferences, and the visible content comes from a custom RemoteViews
 * layout.
 */
package com.taltator.flitrack.vts.fcm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.taltator.aryagps.vts.R;
import com.taltator.flitrack.vts.extra.AppPreferences;
import com.taltator.flitrack.vts.main.MainActivity;

public class NotificationHelper extends ContextWrapper {

    /**
     * Filled lazily by getManager(); createChannel already triggers that during construction on
     * API 26 and later.
     */
    private NotificationManager manager;

    public NotificationHelper(Context base) {
        super(base);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createChannel();
        }
    }

    /**
     * The title argument reaches only the custom layout, while the standard content title is
     * always the app name; msg fills both the standard content text and the layout's message view.
     */
    public NotificationCompat.Builder buildNotification(AppPreferences settings, String title, String msg) {


        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), "com.taltator.flitrack.vts.ANDROID");
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("openFromNotificationBar", true);

        // Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one PendingIntent
        // whose extras are refreshed, and a tap opens MainActivity with openFromNotificationBar
        // set to true.
        PendingIntent notificationIntent =
                PendingIntent.getActivity(this, 0, intent, 0 | PendingIntent.FLAG_UPDATE_CURRENT);
        // Values alternate between wait and vibrate durations in milliseconds, starting with a
        // wait: 500 off, 500 on, 500 off, 500 on, 500 off.
        long[] vibratePattern = {500, 500, 500, 500, 500};
        notificationBuilder.setSmallIcon(R.mipmap.ic_launcher);
        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        notificationBuilder.setTicker("" + getApplicationContext().getString(R.string.app_name));
        notificationBuilder.setWhen(System.currentTimeMillis());
        notificationBuilder.setContentText(msg);
        notificationBuilder.setContentTitle(getString(R.string.app_name));
        // Priority governs heads-up display only below API 26; from API 26 the channel importance
        // decides.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            notificationBuilder.setPriority(Notification.PRIORITY_HIGH);
        }
        // From API 26, the channel's settings decide sound and vibration, so these two preference
        // checks only take effect on older versions.
        if (settings.isSoundEnabled()) {
            notificationBuilder.setSound(alarmSound);
        }
        if (settings.isVibrateEnabled()) {
            notificationBuilder.setVibrate(vibratePattern);
        }


        // setContent below makes this layout replace the standard notification view, so the three
        // view ids must exist in lay_notify_view.
        RemoteViews notificationContent = new RemoteViews(getPackageName(), R.layout.lay_notify_view);
        notificationContent.setImageViewResource(R.id.iv_appicon, R.mipmap.ic_launcher);
        notificationContent.setTextViewText(R.id.tv_title, title);
        notificationContent.setTextViewText(R.id.tv_msg, msg);
        notificationBuilder.setContentIntent(notificationIntent);
        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setContent(notificationContent);
        notificationBuilder.setShowWhen(true);

        return notificationBuilder;
    }

    /**
     * Only the constructor calls this, and only on API 26 or later, where NotificationChannel
     * exists; the id here must stay equal to the builder's channel id in buildNotification.
     */
    public void createChannel() {
        NotificationChannel mChannel = new NotificationChannel("com.taltator.flitrack.vts.ANDROID", "ANDROID CHANNEL", NotificationManager.IMPORTANCE_DEFAULT);
        mChannel.enableLights(true);
        mChannel.enableVibration(true);
        mChannel.setLightColor(Color.GREEN);
        mChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        getManager().createNotificationChannel(mChannel);
    }

    /**
     * Fetches the system service on first use and then reuses the cached instance.
     */
    public NotificationManager getManager() {
        if (manager == null) {
            manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return manager;
    }
}
