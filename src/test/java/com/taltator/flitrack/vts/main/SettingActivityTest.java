/*
 * Drives the settings screen opened from the main drawer. It covers the password dialog against
 * the test server, the port order and start-up screen saved for an account and restored at its
 * next login, the account language, alert and map preferences kept across reopening, and the
 * permissions screen. Each dialog is opened through dialogOf and confirmed through apply, which
 * returns the text of the toast the positive button raises. Stored values are checked through a
 * fresh AppPreferences built over the application on every prefs call.
 */
package com.taltator.flitrack.vts.main;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;

import com.taltator.aryagps.vts.R;
import com.taltator.flitrack.vts.FleetTest;
import com.taltator.flitrack.vts.adapters.PortSettingAdapter;
import com.taltator.flitrack.vts.extra.AppPreferences;
import com.taltator.flitrack.vts.fragments.DashboardDetailFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 28: the settings screen, opened from the drawer. Its language row is always hidden (onCreate
 * hides it, and nothing shows it again), so the language a user can have is the account's, which the
 * login applies; the disconnect path is StartTest's.
 */
public class SettingActivityTest extends FleetTest {

    private static AppPreferences prefs() {
        // Built over the application so it reads the values the activities stored.
        return new AppPreferences(RuntimeEnvironment.getApplication());
    }

    private static void idle() {
        // Runs every task already posted to the main looper, so clicks' dialogs and list bindings
        // take effect.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static SettingActivity openSettings(MainActivity main) {
        openDrawerEntry(main, main.getString(R.string.SETTINGS));
        return Robolectric.buildActivity(SettingActivity.class, waitForStart(main, SettingActivity.class)).setup().get();
    }

    /** Opens a row's dialog. */
    private static AlertDialog dialogOf(SettingActivity settings, int row) {
        settings.findViewById(row).performClick();
        // Idling first lets the click's posted work run before waitForAlert looks for the dialog.
        idle();
        return waitForAlert();
    }

    private static void fillPasswords(AlertDialog dialog, String old, String next, String retyped) {
        ((EditText) dialog.findViewById(R.id.txtOldPass)).setText(old);
        ((EditText) dialog.findViewById(R.id.txtNewPass)).setText(next);
        ((EditText) dialog.findViewById(R.id.reyTypeNewPass)).setText(retyped);
    }

    private static String apply(AlertDialog dialog) {
        // The click runs inside waitForToast so the toast it raises is captured and returned as
        // text.
        return waitForToast(() -> dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick());
    }

    @Test
    public void passwordChangedOnTheServerRefusesTheOldOne() {
        SettingActivity settings = openSettings(logIn(activate(SERVER), "changer", "changer@123").get());
        AlertDialog dialog = dialogOf(settings, R.id.tvChangePass);
        fillPasswords(dialog, "changer@123", "changer@456", "changer@456");
        assertEquals(settings.getString(R.string.password_change_successfully), apply(dialog));
        // A successful change ends the session, and the login screen it starts is awaited next.
        assertFalse(prefs().isLoggedIn());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, waitForStart(settings, LoginActivity.class)).setup().get();
        ((EditText) login.findViewById(R.id.edUsername)).setText("changer");
        ((EditText) login.findViewById(R.id.edPassword)).setText("changer@123");
        // The old password is now refused with the server's message, while the new one logs in.
        assertEquals("Invalid user name or password", waitForToast(() -> login.findViewById(R.id.btnLogin).performClick()));
        logIn(login, "changer", "changer@456");
        assertTrue(prefs().isLoggedIn());
    }

    @Test
    public void passwordMistakesAreRefused() {
        SettingActivity settings = openSettings(start().get());
        AlertDialog dialog = dialogOf(settings, R.id.tvChangePass);
        // Each mistake has its own toast, checked in turn: a blank old password, a retype that
        // differs, then a space inside the new password.
        fillPasswords(dialog, " ", "demo@456", "demo@456");
        assertEquals(settings.getString(R.string.please_enter_old_password), apply(dialog));
        fillPasswords(dialog, "demo@123", "demo@456", "demo@789");
        assertEquals(settings.getString(R.string.retype_password_doesn_match), apply(dialog));
        fillPasswords(dialog, "demo@123", "demo 456", "demo 456");
        assertEquals(settings.getString(R.string.space_not_allowed_in_password), apply(dialog));
        // the server refuses a wrong old password; the dialog stays and so does the session
        fillPasswords(dialog, "demo@000", "demo@456", "demo@456");
        assertEquals("Old password is incorrect", apply(dialog));
        assertTrue(dialog.isShowing());
        assertTrue(prefs().isLoggedIn());
    }

    private static PortSettingAdapter ports(AlertDialog dialog) {
        // buildOrderString joins the port names in their current order with commas.
        return (PortSettingAdapter) ((RecyclerView) dialog.findViewById(R.id.rv_ports)).getAdapter();
    }

    @Test
    public void portOrderAndStartUpScreenAreKeptForTheNextLogin() {
        SettingActivity settings = openSettings(logIn(activate(SERVER), "keeper", "keeper@123").get());
        AlertDialog portDialog = dialogOf(settings, R.id.tvPort);
        PortSettingAdapter ports = ports(portDialog);
        // This account's starting order, on which the moves below depend.
        assertEquals("IGNITION,AC,POWER,DOOR,GPS", ports.buildOrderString());
        // GPS dragged to the top, row by row as the drag passes them; DOOR (now last) unticked
        for (int row = 4; row > 0; row--) ports.onItemMove(row, row - 1);
        // Moving row 4 to 3, then 3 to 2, 2 to 1 and 1 to 0 carries GPS to the top:
        // GPS,IGNITION,AC,POWER,DOOR.
        idle();
        RecyclerView rows = portDialog.findViewById(R.id.rv_ports);
        // Row 4 now holds DOOR; unticking it leaves it out of the saved order, as
        // GPS,IGNITION,AC,POWER later shows.
        rows.findViewHolderForAdapterPosition(4).itemView.findViewById(R.id.checkbox).performClick();
        assertEquals(settings.getString(R.string.port_save_successfully), apply(portDialog));
        assertFalse(portDialog.isShowing());

        AlertDialog startUp = dialogOf(settings, R.id.tvStartUp);
        ((CompoundButton) startUp.findViewById(R.id.rbStatus)).performClick();
        // This choice is what makes the later login land on DashboardDetailFragment.
        assertEquals(settings.getString(R.string.startup_screen_changed_successfully), apply(startUp));

        // the server keeps both: the next login opens the vehicle status and lists the ports in that order
        prefs().clearSessionKeepServer();
        // The session is cleared but the server kept, so a fresh login screen shows the settings
        // came back from the account.
        MainActivity main = logIn(Robolectric.buildActivity(LoginActivity.class).setup().get(), "keeper", "keeper@123").get();
        waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof DashboardDetailFragment);
        // Both the stored port info and the reopened dialog must give the saved order, without
        // DOOR.
        assertEquals("GPS,IGNITION,AC,POWER", prefs().getPortInfo());
        assertEquals("GPS,IGNITION,AC,POWER", ports(dialogOf(openSettings(main), R.id.tvPort)).buildOrderString());
    }

    @Test
    public void accountLanguageIsAppliedAndKept() {
        // keeper's account language is Spanish: the login applies it and every screen after keeps it
        SettingActivity settings = openSettings(logIn(activate(SERVER), "keeper", "keeper@123").get());
        // The language is checked both in the stored preferences and in the settings screen's
        // resource configuration.
        assertEquals("es", prefs().getAppLanguage());
        assertEquals("es", settings.getResources().getConfiguration().locale.getLanguage());
    }

    @Test
    public void alertAndMapPreferencesAreKept() {
        MainActivity main = start().get();
        SettingActivity settings = openSettings(main);
        AlertDialog alerts = dialogOf(settings, R.id.tvAlert);
        CompoundButton sound = alerts.findViewById(R.id.swSound);
        // Sound is on before any change is made.
        assertTrue(sound.isChecked());
        // notifications off silence sound and vibration too
        ((CompoundButton) alerts.findViewById(R.id.swNotification)).performClick();
        // Turning notifications off must uncheck and also disable the sound switch.
        assertFalse(sound.isChecked() || sound.isEnabled());
        alerts.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AlertDialog map = dialogOf(settings, R.id.vg_map_Setting);
        ((CompoundButton) map.findViewById(R.id.chk_traffic)).performClick();
        map.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Reopening from the same main activity shows that the switches are reloaded from storage
        // and not from the closed screen.
        settings.finish();

        SettingActivity again = openSettings(main);
        alerts = dialogOf(again, R.id.tvAlert);
        assertFalse(((CompoundButton) alerts.findViewById(R.id.swNotification)).isChecked());
        // Vibration is off as well, although it was never touched directly.
        assertFalse(((CompoundButton) alerts.findViewById(R.id.swVibrate)).isChecked());
        alerts.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(((CompoundButton) dialogOf(again, R.id.vg_map_Setting).findViewById(R.id.chk_traffic)).isChecked());
        assertTrue(prefs().isTrafficLayer());
    }

    private static int iconOf(RecyclerView list, int row) {
        ImageView icon = list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.iv_permission);
        // The icon is identified by the drawable resource Robolectric records it was created from.
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void permissionsScreenAsksForAMissingOne() {
        // Denying fine location before start makes it the one missing entry, shown as the cross at
        // row 1.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        SettingActivity settings = openSettings(start().get());
        settings.findViewById(R.id.panelPermission).performClick();
        PermissionActivity screen = Robolectric.buildActivity(PermissionActivity.class,
                waitForStart(settings, PermissionActivity.class)).setup().get();
        RecyclerView list = screen.findViewById(R.id.rv_permission);
        idle();
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(R.drawable.ic_permission_true, iconOf(list, 0));
        assertEquals(R.drawable.ic_cancel, iconOf(list, 1));

        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        // Tapping the denied row requests exactly that permission.
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The grant is set first and the result callback called by hand with request code 1,
        // because Robolectric does not answer the request itself; the row's icon then turns to the
        // tick.
        screen.onRequestPermissionsResult(1, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED});
        idle();
        assertEquals(R.drawable.ic_permission_true, iconOf(list, 1));

        // a granted one can only be changed in the system's page for the app
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent appSettings = shadowOf(screen).getNextStartedActivity();
        // The tap on the granted row opens the app's details settings instead of requesting again.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, appSettings.getAction());
    }
}
