package com.taltator.flitrack.vts.reports;

import android.os.Looper;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.taltator.aryagps.vts.R;
import com.taltator.flitrack.vts.FleetTest;
import com.taltator.flitrack.vts.extra.AppConstants;
import com.taltator.flitrack.vts.main.MainActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Job 21: the system log of a device, over the socket. */
public class SystemLogTest extends FleetTest {

    private MainActivity main;
    private AutoCompleteTextView imei;
    private View progress;

    /** The screen as this build opens it, with the account's IMEIs loaded as suggestions. */
    private void openLog() {
        main = start().get();
        main.openScreen(AppConstants.systemLogTitle, null, false);
        shadowOf(Looper.getMainLooper()).idle();
        imei = main.findViewById(R.id.autoCompleteTextView);
        progress = main.findViewById(R.id.pb_system);
        waitFor(() -> imei.getAdapter() != null);
    }

    /** Types into the IMEI box, picks the one suggestion left and waits for the reply. */
    private void choose(String typed) {
        imei.requestFocus();
        shadowOf(main).setCurrentFocus(imei);
        imei.setText(typed);
        waitFor(() -> imei.getAdapter().getCount() == 1);
        imei.showDropDown();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestListPopupWindow().performItemClick(0);
        waitFor(() -> progress.getVisibility() != View.VISIBLE);
    }

    private String shown(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void chosenDeviceShowsItsLatestReport() {
        openLog();
        // the reply "IMEI,<imei>,..." is offered whole, its leading token first
        assertEquals("IMEI", imei.getAdapter().getItem(0));
        assertEquals("359710000000501", imei.getAdapter().getItem(1));
        choose("359710000000501");
        assertEquals(View.VISIBLE, main.findViewById(R.id.scrollView).getVisibility());
        assertEquals(": DL01LT1234", shown(R.id.txtVehicle));
        assertEquals(": 359710000000501", shown(R.id.txtImei));
        assertEquals(": 8991000000501", shown(R.id.txtSimno));
        assertEquals(": ON", shown(R.id.txtIgnition));
        assertEquals(": RUNNING", shown(R.id.txtStatus));
    }

    @Test
    public void shortOrEmptyReplyKeepsTheLastReport() {
        openLog();
        choose("359710000000501");
        // the list's leading token is offered too: the server knows no such device and answers "[]"
        choose("IME");
        assertEquals(": DL01LT1234", shown(R.id.txtVehicle));
        // the server cannot be reached: no reply at all
        main.getSharedPreferences("spFlitrackFCM", 0).edit().putString("IPADDRESS", "no-such-server.example").commit();
        choose("359710000000503");
        assertEquals(": DL01LT1234", shown(R.id.txtVehicle));
    }
}
