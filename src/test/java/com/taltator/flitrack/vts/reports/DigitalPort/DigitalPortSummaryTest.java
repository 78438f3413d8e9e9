/*
 * Drives the digital port summary under Robolectric. openSummary opens it from the drawer and
 * waits out the first load. applyFrom sets a from date and waits for rows, and vehicles reads the
 * adapter's vehicle numbers. The first test taps a port and rebuilds the launched
 * DigitalPortDetailActivity from the captured intent, then checks that the summary's open count
 * matches the first tab label and the trip list size. It also builds a second detail only through
 * create, to show its list still fills when the reply comes before the screen shows. main and rows
 * are set by openSummary, or main by start, and every helper reads them, so that step comes first.
 */
package com.taltator.flitrack.vts.reports.DigitalPort;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.taltator.aryagps.vts.R;
import com.taltator.flitrack.vts.FleetTest;
import com.taltator.flitrack.vts.adapters.DigitalPortSummaryAdapter;
import com.taltator.flitrack.vts.extra.AppConstants;
import com.taltator.flitrack.vts.extra.AppUtils;
import com.taltator.flitrack.vts.main.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 18: port open/close counts per vehicle, then the trips of one port on the detail's tabs. */
public class DigitalPortSummaryTest extends FleetTest {

    /**
     * Set at the start of each test; daysAgo needs it for AppUtils.getCalendar, so it cannot run
     * before.
     */
    private MainActivity main;
    private RecyclerView rows;

    /** The summary from the drawer, its first load (today) done. */
    private void openSummary() {
        main = start().get();
        openDrawerEntry(main, "Digital Port Summary");
        rows = main.findViewById(R.id.rv_digital_port);
        // Keeps the dialog shown during the first load; waiting for it to hide means today's load
        // is done, so later adapter reads do not see the list before it fills.
        Dialog loading = ShadowDialog.getLatestDialog();
        waitFor(() -> !loading.isShowing());
    }

    /** Picks a from date and applies it. */
    private void applyFrom(Calendar from) {
        pickDate(main.findViewById(R.id.btnFromDate), from);
        main.findViewById(R.id.btnApply).performClick();
        // Waits on a nonempty adapter, not on a dialog, so it returns only for ranges that have
        // reports; the empty-range test clicks Apply itself for that reason.
        waitFor(() -> rows.getAdapter().getItemCount() > 0);
    }

    /**
     * Starts from the app's calendar, steps back whole days, sets the hour and zeroes the minutes,
     * leaving the seconds as they are; daysAgo(1, 0) is midnight yesterday and daysAgo(9, 12) noon
     * nine days back.
     */
    private Calendar daysAgo(int days, int hour) {
        Calendar c = AppUtils.getCalendar(main);
        c.add(Calendar.DATE, -days);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, 0);
        return c;
    }

    /**
     * Reads the adapter rather than the laid-out children, so rows off screen still count and the
     * order is the adapter's.
     */
    private List<String> vehicles() {
        DigitalPortSummaryAdapter adapter = (DigitalPortSummaryAdapter) rows.getAdapter();
        List<String> numbers = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) numbers.add(adapter.getItem(i).getVehicleNo());
        return numbers;
    }

    /**
     * Casts the found view to TextView, so the id must name a text view under parent.
     */
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void portCountsPerVehicleAndTheTripsOfOnePort() {
        openSummary();
        applyFrom(daysAgo(1, 0));
        // the vehicles that reported in the range, each with its digital ports
        assertEquals(Arrays.asList("DL01LT1234", "DL01LV5678", "DL03BS4321", "HR55RF3333"), vehicles());
        // The first laid-out child, tied to the adapter's first vehicle by the assertion that
        // follows.
        View first = rows.getChildAt(0);
        assertEquals("DL01LT1234", text(first, R.id.tv_vehicle_no));
        ViewGroup ports = first.findViewById(R.id.ll_ports);
        assertEquals(3, ports.getChildCount());
        View ignition = ports.getChildAt(0);
        assertEquals("IGNITION", text(ignition, R.id.tv_port_name));
        String open = text(ignition, R.id.tv_open);
        assertTrue(open, open.matches("Open \\(\\d+\\)"));
        // Removes every non-digit, so "Open (5)" gives 5; the regex check before guarantees
        // exactly one run of digits.
        int opened = Integer.parseInt(open.replaceAll("\\D", ""));
        assertTrue(opened > 0);

        ignition.performClick();
        // The intent the tap launched; building the detail from it gives it the same extras the
        // summary sent.
        Intent intent = waitForStart(main, DigitalPortDetailActivity.class);
        DigitalPortDetailActivity detail = Robolectric.buildActivity(DigitalPortDetailActivity.class, intent).setup().get();
        TabLayout tabs = detail.findViewById(R.id.tab_layout);
        waitFor(() -> tabs.getTabCount() > 0);
        assertEquals("IGNITION", text(detail.getWindow().getDecorView(), R.id.tv_port_name));
        // The tab label is the port name, a newline, then the count, which must equal the
        // summary's open count.
        assertEquals("IGNITION\n" + opened, tabs.getTabAt(0).getText().toString());
        RecyclerView trips = detail.findViewById(R.id.rv_digital_port_detail);
        waitFor(() -> trips.getChildCount() > 0);
        assertEquals(opened, trips.getAdapter().getItemCount());
        assertTrue(text(trips.getChildAt(0), R.id.tv_open_time).matches("\\d\\d-\\d\\d-\\d{4} \\d\\d:\\d\\d:\\d\\d"));

        // page 0 is filled by a posted call: it still finds its page when the reply comes before the screen shows
        ActivityController<DigitalPortDetailActivity> early = Robolectric.buildActivity(DigitalPortDetailActivity.class, intent).create();
        TabLayout earlyTabs = early.get().findViewById(R.id.tab_layout);
        waitFor(() -> earlyTabs.getTabCount() > 0);
        // Only after the tabs exist, and so after the reply came, is the activity started, resumed
        // and made visible; the wait then needs page 0's list to appear and hold the same number
        // of trips.
        early.start().resume().visible();
        waitFor(() -> early.get().findViewById(R.id.rv_digital_port_detail) != null
                && ((RecyclerView) early.get().findViewById(R.id.rv_digital_port_detail)).getAdapter().getItemCount() == opened);
    }

    @Test
    public void searchKeepsMatchingVehiclesAndTellsOfNoMatch() {
        openSummary();
        applyFrom(daysAgo(1, 0));
        EditText search = main.findViewById(R.id.edSearch);
        TextView noData = main.findViewById(R.id.tv_no_data);
        // Lower-case "dl01" must match upper-case numbers, so the filter ignores case; the matches
        // keep adapter order.
        search.setText("dl01");
        waitFor(() -> vehicles().equals(Arrays.asList("DL01LT1234", "DL01LV5678")));
        assertEquals(View.GONE, noData.getVisibility());
        search.setText("zz9");
        waitFor(() -> vehicles().isEmpty());
        assertEquals(View.VISIBLE, noData.getVisibility());
        // The no-match text is the string resource, a space, then the query.
        assertEquals(main.getString(R.string.no_match_found_for) + " zz9", noData.getText().toString());
    }

    @Test
    public void tooLongARangeIsRefusedAndOneWithoutReportsShowsNoData() {
        openSummary();
        List<String> before = vehicles();
        TextView noData = main.findViewById(R.id.tv_no_data);
        // Nine days back against the default to date breaks the seven-day limit, so Apply only
        // toasts and the rows of the first load stay.
        pickDate(main.findViewById(R.id.btnFromDate), daysAgo(9, 0));
        assertEquals(main.getString(R.string.date_difference_not_allow_more_then_seven_day),
                waitForToast(() -> main.findViewById(R.id.btnApply).performClick()));
        assertEquals(before, vehicles());

        // The to date at noon on the from day makes a twelve-hour range inside the limit, for
        // which the server returns no reports.
        pickDate(main.findViewById(R.id.btnToDate), daysAgo(9, 12));
        main.findViewById(R.id.btnApply).performClick();
        waitFor(() -> noData.getVisibility() == View.VISIBLE);
        assertEquals(main.getString(R.string.no_data), noData.getText().toString());
        assertEquals(0, rows.getAdapter().getItemCount());
    }

    @Test
    public void openedOfflineItTellsSoAndLeavesNoLoadingDialog() {
        main = start().get();
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing the active network makes the app see no connection; the screen is then opened
        // directly by its title constant.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertEquals(main.getString(R.string.no_internet),
                waitForToast(() -> main.openScreen(AppConstants.digitalPortSummaryTitle, null, false)));
        // Requires that a loading dialog was created and is no longer showing after the offline
        // refusal.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
