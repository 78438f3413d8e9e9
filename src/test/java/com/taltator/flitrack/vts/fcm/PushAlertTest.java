/*
 * Delivers a simulated push message to FirebaseMessegingReceiver and reads back what the app posts
 * to the shadowed NotificationManager. push puts the title and body into a messaging-event intent,
 * starts the service with it, and returns every notification posted so far. The first test reads
 * the notification's own layout, then starts MainActivity with the intent behind the notification
 * and follows it to AlertReport. The second test follows the same intent for an account that lands
 * on LiveTracking instead. The third test expects nothing to be posted when the notification
 * switch is off or the session is gone.
 */
package com.taltator.flitrack.vts.fcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.taltator.aryagps.vts.R;
import com.taltator.flitrack.vts.FleetTest;
import com.taltator.flitrack.vts.extra.AppPreferences;
import com.taltator.flitrack.vts.fragments.DashboardFragment;
import com.taltator.flitrack.vts.fragments.LiveTracking;
import com.taltator.flitrack.vts.main.MainActivity;
import com.taltator.flitrack.vts.main.SettingActivity;
import com.taltator.flitrack.vts.reports.AlertReport;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 7: a pushed alert, handed to the receiver as the push service does, shown as a notification that opens the app. */
public class PushAlertTest extends FleetTest {

    /**
     * The list holds every notification posted since the test began, not only the one from this
     * call, so an empty result means none was ever posted.
     */
    private static List<Notification> push(String title, String body) {
        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT");
        event.putExtra("from", "1234567890");
        event.putExtra("title", title);
        event.putExtra("body", body);
        // create() and startCommand hand the event intent to the service as its start intent, with
        // no flags and start id 1, so the receiver's handling runs synchronously here.
        Robolectric.buildService(FirebaseMessegingReceiver.class, event).create().startCommand(0, 1);
        Context app = RuntimeEnvironment.getApplication();
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void pushedAlertIsShownAndOpensTheAlerts() {
        start();
        List<Notification> shown = push("Overspeed", "DL01LT1234 ran at 92 km/h");
        assertEquals(1, shown.size());
        Notification alert = shown.get(0);
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        // contentView is a RemoteViews, so it is inflated into a real view before its text views
        // can be read; the FrameLayout only serves as the parent for inflation.
        View content = alert.contentView.apply(RuntimeEnvironment.getApplication(), parent);
        assertEquals("Overspeed", ((TextView) content.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("DL01LT1234 ran at 92 km/h", ((TextView) content.findViewById(R.id.tv_msg)).getText().toString());

        // The intent the PendingIntent wraps is read out and used to build MainActivity directly,
        // rather than firing the PendingIntent.
        Intent open = shadowOf(alert.contentIntent).getSavedIntent();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, open).setup().get();
        waitForStart(main, AlertReport.class);
        // under the alerts the app's drawer and start screen come from the account's rights, fetched again
        waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof DashboardFragment);
        // The drawer is rebuilt from the rights fetched again, so its item count matches the
        // account that start() logs into.
        assertEquals(15, ((RecyclerView) main.findViewById(R.id.rv_drawer)).getAdapter().getItemCount());
    }

    @Test
    public void accountWithoutTheAlertScreenIsTakenToItsStartScreen() {
        // This test does not call start(); it logs in straight away with an account whose rights
        // differ.
        logIn(activate(SERVER), "north", "north@123");
        Intent open = shadowOf(push("Overspeed", "DL03 ran at 85 km/h").get(0).contentIntent).getSavedIntent();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, open).setup().get();
        waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof LiveTracking);
        // No activity was started, so this account never opens the alerts screen.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void alertIsDroppedWhenNotificationsAreOffOrNobodyIsLoggedIn() {
        start();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // The alert entry opens a dialog; unchecking its notification switch turns pushed alerts
        // off.
        settings.findViewById(R.id.tvAlert).performClick();
        ((CompoundButton) waitForAlert().findViewById(R.id.swNotification)).setChecked(false);
        assertTrue(push("Overspeed", "DL01LT1234 ran at 92 km/h").isEmpty());

        // The switch is turned back on through the preferences first, so the empty result after
        // the logout is caused only by the missing session; the server setting is kept.
        new AppPreferences(RuntimeEnvironment.getApplication()).setSwState(true);
        new AppPreferences(RuntimeEnvironment.getApplication()).clearSessionKeepServer();
        assertTrue(push("Overspeed", "DL01LT1234 ran at 92 km/h").isEmpty());
    }
}
