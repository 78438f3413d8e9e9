/*
 * Drives the app's start flow under Robolectric: the server lookup (Activation), LoginActivity,
 * MainActivity with its drawer, and SettingActivity. Screens are followed one by one by building
 * each next activity from the intent the previous one started, as returned by waitForStart. The
 * app's preferences carry the state between screens and tests: the server IP, the logged-in flag,
 * the activation key and the stored password. Clicks that post dialogs or finishes are followed by
 * idling the main looper before the result is checked.
 */
package com.taltator.flitrack.vts.main;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.taltator.aryagps.vts.R;
import com.taltator.flitrack.vts.FleetTest;
import com.taltator.flitrack.vts.adapters.DrawerAdapter;
import com.taltator.flitrack.vts.extra.AppPreferences;
import com.taltator.flitrack.vts.fragments.DashboardDetailFragment;
import com.taltator.flitrack.vts.fragments.DashboardFragment;
import com.taltator.flitrack.vts.fragments.GpsDeviceOverview;
import com.taltator.flitrack.vts.fragments.LiveTracking;
import com.taltator.flitrack.vts.reports.AlertReport;
import com.taltator.flitrack.vts.reports.DigitalPort.DigitalPortSummary;
import com.taltator.flitrack.vts.reports.StoppageSummaryReport;
import com.taltator.flitrack.vts.reports.TravelSummaryReport;
import com.taltator.flitrack.vts.reports.VehicleListFragment;
import com.taltator.flitrack.vts.reports.fuel.FuelGraphReport;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 1-5: server lookup, log in, change server, drawer, session re-check and log out. */
public class StartTest extends FleetTest {

    /**
     * A new AppPreferences over the application is built for each check, so no instance is kept
     * between assertions or tests.
     */
    private static AppPreferences prefs() {
        return new AppPreferences(RuntimeEnvironment.getApplication());
    }

    @Test
    public void serverLookupOpensLoginConnectedToTheServer() {
        // activate(SERVER) returns a LoginActivity, so the name lookup succeeded. The label must
        // end with the name as typed, and the lookup leaves the resolved IP in preferences.
        LoginActivity login = activate(SERVER);
        TextView connectedTo = login.findViewById(R.id.tvConnectedTo);
        assertTrue(connectedTo.getText().toString().endsWith(SERVER));
        assertEquals("127.0.0.1", prefs().getServerIp());
    }

    @Test
    public void emptyOrUnknownServerNameIsRefused() {
        // setup() takes the lookup screen through create, start and resume, so its views and click
        // handlers are ready.
        Activation activation = Robolectric.buildActivity(Activation.class).setup().get();
        EditText name = activation.findViewById(R.id.edActivationKey);
        // A single space gets the "enter a name" message, not the "invalid name" one, so a blank
        // name counts as empty.
        name.setText(" ");
        assertEquals(activation.getString(R.string.please_enter_server_name),
                waitForToast(() -> activation.findViewById(R.id.btnActive).performClick()));
        name.setText("NOSUCHSERVER");
        assertEquals(activation.getString(R.string.invalid_server_name),
                waitForToast(() -> activation.findViewById(R.id.btnActive).performClick()));
        // Neither refusal may start the next screen.
        assertNull(shadowOf(activation).getNextStartedActivity());
    }

    @Test
    public void goodPairOpensMainBadPairShowsServersMessage() {
        LoginActivity login = activate(SERVER);
        ((EditText) login.findViewById(R.id.edUsername)).setText("demo");
        ((EditText) login.findViewById(R.id.edPassword)).setText("wrong");
        // This message is a literal, not a string resource as in emptyFieldsAreRefused, because
        // the text comes from the server's answer.
        assertEquals("Invalid user name or password", waitForToast(() -> login.findViewById(R.id.btnLogin).performClick()));
        assertNull(shadowOf(login).getNextStartedActivity());

        // The same LoginActivity is reused after the refused attempt, so a wrong pair leaves the
        // screen usable.
        MainActivity main = logIn(login, "demo", "demo@123").get();
        assertTrue(prefs().isLoggedIn());
        // For this account the first screen is the dashboard; the "north" account in
        // accountWithFewerRightsGetsFewerEntries lands on LiveTracking instead.
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof DashboardFragment);
    }

    @Test
    public void emptyFieldsAreRefused() {
        LoginActivity login = activate(SERVER);
        // With both fields empty only the user-name message appears, so the user name is checked
        // before the password.
        assertEquals(login.getString(R.string.enter_user_name), waitForToast(() -> login.findViewById(R.id.btnLogin).performClick()));
        ((EditText) login.findViewById(R.id.edUsername)).setText("demo");
        assertEquals(login.getString(R.string.enter_password), waitForToast(() -> login.findViewById(R.id.btnLogin).performClick()));
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void accountWhoseValidityEndedIsBlocked() {
        LoginActivity login = activate(SERVER);
        ((EditText) login.findViewById(R.id.edUsername)).setText("lapsed");
        ((EditText) login.findViewById(R.id.edPassword)).setText("lapsed@123");
        login.findViewById(R.id.btnLogin).performClick();
        // The expired account gets a blocking dialog rather than a toast.
        AlertDialog blocked = waitForAlert();
        assertTrue(((TextView) blocked.findViewById(android.R.id.message)).getText().toString().contains("validity ended"));
        blocked.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The confirm click's effect is posted, so the looper is idled before checking that login
        // finishes without opening anything.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void rememberedAccountIsOfferedAndLoggedInUserIsLetInAgain() {
        LoginActivity login = activate(SERVER);
        ((CheckBox) login.findViewById(R.id.checkbox_remember)).setChecked(true);
        // The box is checked before logging in, so this account is kept for the suggestions read
        // at the end of the test.
        logIn(login, "north", "north@123");

        // next start: the launcher skips the lookup, login lets the logged-in user in at once
        Activation activation = Robolectric.buildActivity(Activation.class).setup().get();
        // On a second start the lookup forwards to login, and login forwards to MainActivity at
        // once because the session is still marked logged in.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class,
                waitForStart(activation, LoginActivity.class)).setup().get();
        waitForStart(again, MainActivity.class);

        // The session is ended but the server is kept, so a fresh LoginActivity stays on its form.
        // Its user field then offers exactly the one remembered account.
        prefs().clearSessionKeepServer();
        AutoCompleteTextView user = Robolectric.buildActivity(LoginActivity.class).setup().get().findViewById(R.id.edUsername);
        assertEquals(1, user.getAdapter().getCount());
        assertTrue(user.getAdapter().getItem(0).toString().contains("north"));
    }

    @Test
    public void changeServerFromLoginAndDisconnectFromSettingsGoBackToTheLookup() {
        LoginActivity login = activate(SERVER);
        login.findViewById(R.id.tv_change_server).performClick();
        waitForStart(login, Activation.class);
        // "Change server" drops the activation key, which is why the lookup screen comes back.
        assertFalse(prefs().hasActivationKey());

        ActivityController<MainActivity> main = start();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        ((CompoundButton) settings.findViewById(R.id.swDeactivate)).setChecked(true);
        shadowOf(Looper.getMainLooper()).idle();
        waitForAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForStart(settings, Activation.class);
        assertFalse(prefs().hasActivationKey());
        // The already running MainActivity is finished too, so back navigation cannot return to a
        // disconnected session.
        assertTrue(main.get().isFinishing());
    }

    private static List<String> drawer(MainActivity main) {
        DrawerAdapter adapter = (DrawerAdapter) ((RecyclerView) main.findViewById(R.id.rv_drawer)).getAdapter();
        List<String> titles = new ArrayList<>();
        // Position 0 is left out and titles start at 1, the same positions onDrawerItemClick
        // takes. For example, titles.get(0) is adapter position 1.
        for (int i = 1; i < adapter.getItemCount(); i++) titles.add(adapter.getItem(i));
        return titles;
    }

    @Test
    public void drawerFollowsScreenRightsAndEachEntryOpensItsScreen() {
        // LinkedHashMap keeps insertion order, so keySet can be compared with the drawer's order.
        // Vehicle Status and Temperature Report both map to DashboardDetailFragment.
        Map<String, Class<?>> screens = new LinkedHashMap<>();
        screens.put("Dashboard", DashboardFragment.class);
        screens.put("Live Tracking", LiveTracking.class);
        screens.put("Vehicle Status", DashboardDetailFragment.class);
        screens.put("Travel Summary", TravelSummaryReport.class);
        screens.put("Daily Travel Detail", VehicleListFragment.class);
        screens.put("Stoppage Summary", StoppageSummaryReport.class);
        screens.put("Digital Port Summary", DigitalPortSummary.class);
        screens.put("Alert", AlertReport.class);
        screens.put("Temperature Report", DashboardDetailFragment.class);
        screens.put("Fuel Graph", FuelGraphReport.class);
        screens.put("GPS Device", GpsDeviceOverview.class);
        screens.put("Distance Summary", DistanceSummary.class);
        screens.put("Settings", SettingActivity.class);
        screens.put("Privacy Policy", PrivacyPolicy.class);

        MainActivity main = start().get();
        assertEquals(new ArrayList<>(screens.keySet()), drawer(main));
        for (int i = 1; i <= screens.size(); i++) {
            main.onDrawerItemClick(i);
            shadowOf(Looper.getMainLooper()).idle();
            Class<?> expected = screens.get(drawer(main).get(i - 1));
            // An entry either starts an activity or swaps the fragment in frame_container.
            // getNextStartedActivity consumes the intent, so each round sees only its own start;
            // with none, the shown fragment is compared.
            Intent started = shadowOf(main).getNextStartedActivity();
            Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.frame_container);
            assertEquals(expected.getName(), started != null ? started.getComponent().getClassName() : shown.getClass().getName());
        }

    }

    @Test
    public void accountWithFewerRightsGetsFewerEntries() {
        // a company admin without the alert, digital port, fuel and device rights
        MainActivity north = logIn(activate(SERVER), "north", "north@123").get();
        assertEquals(Arrays.asList("Dashboard", "Live Tracking", "Vehicle Status", "Travel Summary", "Daily Travel Detail",
                "Stoppage Summary", "Temperature Report", "Distance Summary", "Settings", "Privacy Policy"), drawer(north));
        // This account's first screen is LiveTracking, shown once it replaces the initial
        // fragment.
        waitFor(() -> north.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof LiveTracking);
    }

    @Test
    public void refusedRecheckLogsOut() {
        ActivityController<MainActivity> main = start();
        // the password was changed elsewhere: the stored one is refused now
        RuntimeEnvironment.getApplication().getSharedPreferences("spFlitrackFCM", 0).edit().putString("Password", "old").commit();
        // Pause then resume triggers the session re-check.
        main.pause().resume();
        waitForStart(main.get(), LoginActivity.class);
        assertFalse(prefs().isLoggedIn());
        assertNotNull(waitForAlert());
    }

    @Test
    public void drawerLogOutEndsTheSessionAndReturnsToLogin() {
        MainActivity main = start().get();
        main.findViewById(R.id.txtLogout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        waitForAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForStart(main, LoginActivity.class);
        assertFalse(prefs().isLoggedIn());
        // Logging out keeps the activation key, unlike "change server", so login comes back
        // without a new lookup.
        assertTrue(prefs().hasActivationKey());
    }
}
