package com.taltator.flitrack.vts;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.taltator.aryagps.vts.R;
import com.taltator.flitrack.vts.adapters.DrawerAdapter;
import com.taltator.flitrack.vts.extra.AppConstants;
import com.taltator.flitrack.vts.extra.AppPreferences;
import com.taltator.flitrack.vts.main.Activation;
import com.taltator.flitrack.vts.main.LoginActivity;
import com.taltator.flitrack.vts.main.MainActivity;
import com.taltator.flitrack.vts.network.ApiClient;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.List;
import java.util.function.BooleanSupplier;

import server.FleetServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the job tests: the app runs under Robolectric against the in-process server of stubs/server,
 * and is entered the way its users enter it (the launcher, a server name, a log-in).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class FleetTest {

    public static final String SERVER = "FLEETDEMO";

    @BeforeClass
    public static void startServer() {
        FleetServer.start();
    }

    @Before
    public void grantPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /** AppPreferences.getInstance keeps the preferences of the test that first asked: each test starts with its own. */
    @Before
    public void freshPreferences() throws ReflectiveOperationException {
        Field instance = AppPreferences.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /**
     * Answers still on their way belong to this test: they arrive before the next test starts (a late
     * session re-check would otherwise log the next test out). Idling also runs ButterKnife's post
     * that re-arms its clicks (one flag for all views).
     */
    @After
    public void settle() {
        if (ApiClient.retrofit != null) {
            Dispatcher calls = ((OkHttpClient) ApiClient.retrofit.callFactory()).dispatcher();
            waitFor(() -> calls.runningCallsCount() == 0);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds: answers arrive on background threads, then post to it. */
    public static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 1200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out waiting");
    }

    /** Runs the action with spinners that tell their listener once, from their layout, as on a device (Robolectric's own would also tell it at once). */
    public static void withDeviceSpinners(Runnable action) {
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        try {
            action.run();
        } finally {
            System.clearProperty("robolectric.useRealSpinnerSelection");
        }
    }

    /** Selects a spinner entry as on a device. */
    public static void select(Spinner spinner, int position) {
        withDeviceSpinners(() -> {
            spinner.setSelection(position);
            shadowOf(Looper.getMainLooper()).idle();
        });
    }

    /** Waits for the activity to start another one, checks which, and hands its intent on. */
    public static Intent waitForStart(Activity from, Class<? extends Activity> expected) {
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Waits until a toast other than the latest one shows, and returns its text. */
    public static String waitForToast(Runnable action) {
        int count = ShadowToast.shownToastCount();
        action.run();
        waitFor(() -> ShadowToast.shownToastCount() > count);
        return ShadowToast.getTextOfLatestToast();
    }

    /** Waits for an alert dialog to show (the progress dialogs are not alerts) and returns it. */
    public static AlertDialog waitForAlert() {
        waitFor(() -> shownAlert() != null);
        return shownAlert();
    }

    private static AlertDialog shownAlert() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i) instanceof AlertDialog && shown.get(i).isShowing()) return (AlertDialog) shown.get(i);
        }
        return null;
    }

    /** The launcher: looks the server name up and returns the login screen it opens. */
    public static LoginActivity activate(String serverName) {
        Activation activation = Robolectric.buildActivity(Activation.class).setup().get();
        ((EditText) activation.findViewById(R.id.edActivationKey)).setText(serverName);
        activation.findViewById(R.id.btnActive).performClick();
        return Robolectric.buildActivity(LoginActivity.class, waitForStart(activation, LoginActivity.class)).setup().get();
    }

    /** Logs in on the login screen and returns the controller of the MainActivity it opens. */
    public static ActivityController<MainActivity> logIn(LoginActivity login, String user, String password) {
        ((EditText) login.findViewById(R.id.edUsername)).setText(user);
        ((EditText) login.findViewById(R.id.edPassword)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                waitForStart(login, MainActivity.class)).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** From the launcher to MainActivity as the demo account. */
    public static ActivityController<MainActivity> start() {
        return logIn(activate(SERVER), "demo", "demo@123");
    }

    /** Opens the drawer entry with this title. */
    public static void openDrawerEntry(MainActivity main, String title) {
        DrawerAdapter drawer = (DrawerAdapter) ((RecyclerView) main.findViewById(R.id.rv_drawer)).getAdapter();
        for (int i = 1; i < drawer.getItemCount(); i++) {
            if (title.equals(drawer.getItem(i))) main.onDrawerItemClick(i);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks a moment on the app's date picker that the button opens: its date dialog, then its time dialog. */
    public static void pickDate(View button, Calendar when) {
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.getDatePicker().updateDate(when.get(Calendar.YEAR), when.get(Calendar.MONTH), when.get(Calendar.DAY_OF_MONTH));
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(when.get(Calendar.HOUR_OF_DAY), when.get(Calendar.MINUTE));
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The text of the view with this id in a list's row, as its adapter draws the row. */
    public static String rowText(ListView list, int row, int id) {
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
    }

    /** The first row whose view with this id shows the text; fails when there is none. */
    public static int rowOf(ListView list, int id, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (text.equals(rowText(list, i, id))) return i;
        }
        throw new AssertionError("no row shows " + text);
    }

    /** Taps a filter button of the screen and waits for the list it shows with its rows. */
    public static ListView openList(View screen, int button, int list) {
        screen.findViewById(button).performClick();
        ListView rows = screen.findViewById(list);
        waitFor(() -> rows.getVisibility() == View.VISIBLE && rows.getCount() > 0);
        return rows;
    }

    /**
     * In a report's filter panel with its company list open: ticks the company, a branch of it and a
     * group of that branch, then ticks another branch; returns the group list, opened again.
     */
    public static ListView groupsAfterAnotherBranch(View screen, String company, String branch, String group, String otherBranch) {
        ListView companies = screen.findViewById(R.id.lvCompany);
        clickRow(companies, rowOf(companies, android.R.id.text1, company));
        ListView branches = openList(screen, R.id.btn_branch, R.id.lv_branch);
        clickRow(branches, rowOf(branches, android.R.id.text1, branch));
        ListView groups = openList(screen, R.id.btnGroup, R.id.lvGroup);
        clickRow(groups, rowOf(groups, android.R.id.text1, group));
        openList(screen, R.id.btn_branch, R.id.lv_branch);
        clickRow(branches, rowOf(branches, android.R.id.text1, otherBranch));
        return openList(screen, R.id.btnGroup, R.id.lvGroup);
    }

    /** Taps a list's row. */
    public static void clickRow(ListView list, int row) {
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Opens live tracking, taps the first vehicle marker and waits for its tooltip; returns the live
     * tracking fragment. Needs a screen on which the vehicles are not all one cluster, e.g.
     * {@code @Config(qualifiers = "w411dp-h891dp-xxhdpi")}.
     */
    public static Fragment liveTooltip(MainActivity main) {
        main.openScreen(AppConstants.liveTrackingTitle, null, false);
        shadowOf(Looper.getMainLooper()).idle();
        Fragment live = main.getSupportFragmentManager().findFragmentById(R.id.frame_container);
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) live.getChildFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        waitFor(() -> map[0] != null && map[0].getMarkers().size() > 1);
        TextView shown = live.getView().findViewById(R.id.tv_vehicle_no);
        shown.setText("");
        map[0].clickMarker(map[0].getMarkers().get(0));
        waitFor(() -> shown.getText().length() > 0);
        return live;
    }
}
