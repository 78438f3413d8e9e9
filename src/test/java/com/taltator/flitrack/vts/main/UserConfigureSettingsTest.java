package com.taltator.flitrack.vts.main;

import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

import com.taltator.aryagps.vts.R;
import com.taltator.flitrack.vts.FleetTest;
import com.taltator.flitrack.vts.model.Device;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 26: the device configurator sends its commands over SOAP (port 81) and checks them over the
 * socket (2129). MainActivity's drawer opens it from its "Device Settings" entry with a plain
 * intent, but no screen right of this build puts that entry in the drawer, so the test builds the
 * activity from that same intent.
 */
public class UserConfigureSettingsTest extends FleetTest {

    private static UserConfigureSettings open() {
        MainActivity main = start().get();
        UserConfigureSettings screen = Robolectric.buildActivity(UserConfigureSettings.class,
                new Intent(main, UserConfigureSettings.class)).setup().get();
        Spinner devices = screen.findViewById(R.id.spinner_deviceid);
        waitFor(() -> devices.getAdapter().getCount() == 2);
        return screen;
    }

    /** Picks a device and waits for its settings. */
    private static void pickDevice(UserConfigureSettings screen, int position, String centralNumber) {
        select(screen.findViewById(R.id.spinner_deviceid), position);
        EditText central = screen.findViewById(R.id.ed_centerNumberSetting);
        waitFor(() -> central.getText().toString().equals(centralNumber));
    }

    @Test
    public void configurationCommandReachesTheDevice() {
        UserConfigureSettings screen = open();
        Spinner devices = screen.findViewById(R.id.spinner_deviceid);
        assertEquals("Rahul Mehta", ((Device) devices.getAdapter().getItem(1)).getName());
        pickDevice(screen, 1, "9812000201");

        ((EditText) screen.findViewById(R.id.ed_centerNumberSetting)).setText("9812000299");
        int shown = ShadowToast.shownToastCount();
        screen.findViewById(R.id.btnCentralno).performClick();
        waitFor(() -> ShadowToast.shownToastCount() == shown + 2);
        assertTrue(ShadowToast.showedToast("CENTRAL NUMBER command sent to Rahul Mehta's device"));
        assertTrue(ShadowToast.showedToast("SOS1 NUMBER command sent to Rahul Mehta's device"));
        assertEquals("Central number 9812000299 is set on the device",
                waitForToast(() -> screen.findViewById(R.id.btn_check_parent1).performClick()));

        // the device keeps it: a refresh reads it back, with the leading 0 a 10-digit number is sent with
        shadowOf(screen).clickMenuItem(R.id.optionRefresh);
        waitFor(() -> ((EditText) screen.findViewById(R.id.ed_centerNumberSetting)).getText().toString().equals("09812000299"));
    }

    @Test
    public void shortOrEmptyValuesAreRefusedAndAWrongValueIsReported() {
        UserConfigureSettings screen = open();
        pickDevice(screen, 0, "9812000101");
        EditText central = screen.findViewById(R.id.ed_centerNumberSetting);
        central.setText("");
        assertEquals("Please Enter Central Number", waitForToast(() -> screen.findViewById(R.id.btnCentralno).performClick()));
        central.setText("981200");
        assertEquals("Enter 10 Digit Central Number", waitForToast(() -> screen.findViewById(R.id.btnCentralno).performClick()));
        ((EditText) screen.findViewById(R.id.ed_ChangeDevicePwd)).setText("1234");
        assertEquals("Enter 6 Digit Change Password", waitForToast(() -> screen.findViewById(R.id.btnChangePwd).performClick()));
        // a check asks for its own field, whatever the central number holds
        central.setText("9812000101");
        ((EditText) screen.findViewById(R.id.ed_ChangeDevicePwd)).setText("");
        assertEquals("Enter demotrack_password first", waitForToast(() -> screen.findViewById(R.id.btn_check_password).performClick()));

        // Priya's watch sends every 60 s: checking "Quick Mode" (30 s) says so
        select(screen.findViewById(R.id.spinner_data_interval), 0);
        assertEquals("Data interval on the device is 60, not 30",
                waitForToast(() -> screen.findViewById(R.id.btn_check_data_interval).performClick()));
    }
}
