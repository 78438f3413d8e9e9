package com.taltator.flitrack.vts;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import com.taltator.aryagps.vts.R;
import com.taltator.flitrack.vts.main.Activation;
import com.taltator.flitrack.vts.main.LoginActivity;
import com.taltator.flitrack.vts.main.MainActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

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

    /** Runs the main looper until the condition holds: answers arrive on background threads, then post to it. */
    public static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 400; i++) {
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
}
