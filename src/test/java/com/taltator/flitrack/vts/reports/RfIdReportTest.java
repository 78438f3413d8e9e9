/*
 * Opens the RFID report through openScreen and waits for its progress bar to leave. It then sets
 * dates with pickDate and presses Apply to check the listed reads and the date checks. main, rows
 * and progress are set in openReport and used by apply and daysAgo. The first test runs on a tall
 * screen so that every row is laid out and readable through getChildAt.
 */
package com.taltator.flitrack.vts.reports;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.taltator.aryagps.vts.R;
import com.taltator.flitrack.vts.FleetTest;
import com.taltator.flitrack.vts.extra.AppConstants;
import com.taltator.flitrack.vts.extra.AppUtils;
import com.taltator.flitrack.vts.main.MainActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Job 19: the RFID reads of a range. */
public class RfIdReportTest extends FleetTest {

    private MainActivity main;
    private RecyclerView rows;
    /**
     * The report's progress bar; its leaving VISIBLE marks a finished load for both openReport and
     * apply.
     */
    private View progress;

    /** The report as this build opens it, its first load done. */
    private void openReport() {
        main = start().get();
        main.openScreen(AppConstants.rfIdReportTitle, null, false);
        shadowOf(Looper.getMainLooper()).idle();
        rows = main.findViewById(R.id.rv_report);
        progress = main.findViewById(R.id.pb_report);
        // Any state but VISIBLE passes, so GONE and INVISIBLE both count as done.
        waitFor(() -> progress.getVisibility() != View.VISIBLE);
    }

    private Calendar daysAgo(int days, int hour) {
        Calendar c = AppUtils.getCalendar(main);
        c.add(Calendar.DATE, -days);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, 0);
        return c;
    }

    private void apply() {
        main.findViewById(R.id.btnApply).performClick();
        waitFor(() -> progress.getVisibility() != View.VISIBLE);
    }

    @Test
    @Config(qualifiers = "h1000dp")
    public void readsOfTheRangeAreListed() {
        openReport();
        pickDate(main.findViewById(R.id.btnFromDate), daysAgo(1, 0));
        apply();
        List<String> shown = new ArrayList<>();
        // Reads laid-out children only, so the 1000dp height is what lets all four rows exist.
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            shown.add(((TextView) row.findViewById(R.id.tv_rfid)).getText() + " " + ((TextView) row.findViewById(R.id.tv_vehicle_no)).getText()
                    + " " + ((TextView) row.findViewById(R.id.tv_weapon_type)).getText());
        }
        // The same tag and vehicle appear twice, so each read is a row of its own, not merged.
        assertEquals(Arrays.asList("RF-00A1B2 DL01LT1234 Pistol", "RF-00A1B2 DL01LT1234 Pistol", "RF-00C3D4 DL03BS4321 Rifle",
                "RF-00E5F6 HR55RF3333 Shotgun"), shown);
    }

    @Test
    public void toBeforeFromIsRefusedAndAnEmptyRangeShowsNoData() {
        openReport();
        // Moving only the to date nine days back puts it before the from date, and Apply toasts
        // instead of loading.
        pickDate(main.findViewById(R.id.btnToDate), daysAgo(9, 12));
        assertEquals(main.getString(R.string.to_date_must_be_grater_then_from_date),
                waitForToast(() -> main.findViewById(R.id.btnApply).performClick()));

        // A from date of midnight that day makes a valid twelve-hour range with no reads.
        pickDate(main.findViewById(R.id.btnFromDate), daysAgo(9, 0));
        apply();
        TextView noData = main.findViewById(R.id.tv_no_data);
        assertEquals(View.VISIBLE, noData.getVisibility());
        assertEquals(main.getString(R.string.no_data), noData.getText().toString());
        assertEquals(0, rows.getAdapter().getItemCount());
    }
}
