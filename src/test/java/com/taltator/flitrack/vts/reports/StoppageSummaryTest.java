/*
 * Covers the stoppage summary fragment, StopDetail and StoppageMap. openLastThreeDays opens the
 * drawer entry, waits for the first rows, then applies a from date two days back, checking that
 * the list empties before the new rows come. openStops taps a vehicle's row and rebuilds the
 * StopDetail it started. The first test follows one vehicle from its summary stop count through
 * the detail list to a single map marker at the stop's coordinates. Others cover a vehicle with no
 * stops, refused ranges, the company, branch and group filter, and opening offline. main, screen
 * and rows are set by the opening steps and read by the helpers.
 */
package com.taltator.flitrack.vts.reports;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.taltator.aryagps.vts.R;
import com.taltator.flitrack.vts.FleetTest;
import com.taltator.flitrack.vts.extra.AppConstants;
import com.taltator.flitrack.vts.extra.AppUtils;
import com.taltator.flitrack.vts.main.MainActivity;
import com.taltator.flitrack.vts.main.StoppageMap;
import com.taltator.flitrack.vts.model.StopDetailItem;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 14: the stoppage summary of a range, a vehicle's stops in StopDetail, and a stop on StoppageMap. */
public class StoppageSummaryTest extends FleetTest {

    private MainActivity main;
    /**
     * Root view of the fragment in frame_container; the date buttons, lists and filter panel are
     * looked up under it.
     */
    private View screen;
    private ListView rows;

    /** Opens the drawer entry, waits for the first report, then asks for the last three days. */
    private void openLastThreeDays() {
        main = start().get();
        openDrawerEntry(main, "Stoppage Summary");
        screen = main.getSupportFragmentManager().findFragmentById(R.id.frame_container).getView();
        rows = screen.findViewById(R.id.lv_Stopreportlist);
        waitFor(() -> rows.getCount() > 0);
        pickDate(screen.findViewById(R.id.btnFromDate), daysAgo(2));
        screen.findViewById(R.id.btnApply).performClick();
        // Right after Apply the list is empty, so the old rows are cleared before the reply;
        // without that the next wait could pass on stale rows.
        assertEquals(0, rows.getCount());
        waitFor(() -> rows.getCount() > 0);
    }

    /**
     * Always midnight, so daysAgo(2) through today spans three calendar days; daysAgo(0) is
     * midnight today.
     */
    private Calendar daysAgo(int days) {
        Calendar c = AppUtils.getCalendar(main);
        c.add(Calendar.DAY_OF_MONTH, -days);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        return c;
    }

    private StopDetail openStops(String vehicleNo) {
        // Finds the row whose vehicle number field holds the text and clicks it.
        clickRow(rows, rowOf(rows, R.id.tv_vehicle_no, vehicleNo));
        StopDetail stops = Robolectric.buildActivity(StopDetail.class, waitForStart(main, StopDetail.class)).setup().get();
        // The action bar title carries the vehicle number the row passed on.
        assertEquals(vehicleNo, stops.getSupportActionBar().getTitle());
        waitFor(() -> stops.findViewById(R.id.pb_stopDetail).getVisibility() != View.VISIBLE);
        return stops;
    }

    @Test
    public void rangeGivesEachVehiclesStopsAndAStopShowsOnTheMap() {
        openLastThreeDays();
        int row = rowOf(rows, R.id.tv_vehicle_no, "DL01LT1234");
        // The summary's stop count, which the detail list's length must equal.
        int total = Integer.parseInt(rowText(rows, row, R.id.tv_total_stop));
        assertTrue(total > 0);

        StopDetail stops = openStops("DL01LT1234");
        ListView list = stops.findViewById(R.id.lv_StopDetailList);
        assertEquals(total, list.getCount());
        StopDetailItem stop = (StopDetailItem) list.getAdapter().getItem(0);
        assertEquals(stop.getLocation(), rowText(list, 0, R.id.tv_location));
        // how long it stood: its parking minutes as hh:mm
        int parked = Integer.parseInt(stop.getParking());
        // Parking minutes as hours and minutes: 135 gives "02:15"; %02d only pads, so 6000 minutes
        // or more show three hour digits.
        assertEquals(String.format("%02d:%02d", parked / 60, parked % 60), rowText(list, 0, R.id.tv_duration));

        clickRow(list, 0);
        StoppageMap map = Robolectric.buildActivity(StoppageMap.class, waitForStart(stops, StoppageMap.class)).setup().get();
        assertEquals("DL01LT1234", map.getSupportActionBar().getTitle());
        // A one-element array lets the callback store the map, since a lambda can only capture
        // effectively final locals.
        GoogleMap[] ready = new GoogleMap[1];
        ((SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.map_container)).getMapAsync(m -> ready[0] = m);
        waitFor(() -> ready[0] != null && ready[0].getMarkers().size() == 1);
        Marker marker = ready[0].getMarkers().get(0);
        assertEquals("DL01LT1234", marker.getTitle());
        // The marker must sit at the stop's parsed coordinates within 1e-9 degrees.
        assertEquals(Double.parseDouble(stop.getLatitude()), marker.getPosition().latitude, 1e-9);
        assertEquals(Double.parseDouble(stop.getLongitude()), marker.getPosition().longitude, 1e-9);
    }

    @Test
    public void vehicleWithoutStopsShowsNoData() {
        openLastThreeDays();
        assertEquals("0", rowText(rows, rowOf(rows, R.id.tv_vehicle_no, "UP16CT2222"), R.id.tv_total_stop));
        StopDetail stops = openStops("UP16CT2222");
        assertEquals(0, ((ListView) stops.findViewById(R.id.lv_StopDetailList)).getCount());
        // A vehicle with a zero total gets an empty detail list and the no-data text.
        assertEquals(View.VISIBLE, stops.findViewById(R.id.txtNoDataAvalable).getVisibility());
    }

    @Test
    public void refusedRangeIsNotSentAndItsRowsDoNotOpen() {
        openLastThreeDays();
        int shown = rows.getCount();
        // Nine days back breaks the seven-day limit; the toast comes, and the row count stays as
        // before.
        pickDate(screen.findViewById(R.id.btnFromDate), daysAgo(9));
        assertEquals(main.getString(R.string.date_difference_not_allow_more_then_seven_day),
                waitForToast(() -> screen.findViewById(R.id.btnApply).performClick()));
        assertEquals(shown, rows.getCount());
        // After a refused range, tapping a row starts nothing.
        clickRow(rows, 0);
        assertNull(shadowOf(main).getNextStartedActivity());

        // From midnight today, to midnight yesterday: the to date is before the from date.
        pickDate(screen.findViewById(R.id.btnFromDate), daysAgo(0));
        pickDate(screen.findViewById(R.id.btnToDate), daysAgo(1));
        assertEquals(main.getString(R.string.to_date_must_be_grater_then_from_date),
                waitForToast(() -> screen.findViewById(R.id.btnApply).performClick()));
        assertEquals(shown, rows.getCount());
    }

    @Test
    public void filterPanelNarrowsByCompanyBranchAndGroup() {
        main = start().get();
        openDrawerEntry(main, "Stoppage Summary");
        screen = main.getSupportFragmentManager().findFragmentById(R.id.frame_container).getView();
        rows = screen.findViewById(R.id.lv_Stopreportlist);
        waitFor(() -> rows.getCount() > 0);

        // Opens the filter panel from the menu; its company, branch and group lists live in the
        // fragment's view.
        shadowOf(main).clickMenuItem(R.id.menu_filter);
        ListView companies = screen.findViewById(R.id.lvCompany);
        waitFor(() -> companies.getAdapter() != null && companies.getCount() > 0);
        screen.findViewById(R.id.btnCompany).performClick();
        // android.R.id.text1 is the label of the platform's simple list rows, which these lists
        // use.
        clickRow(companies, rowOf(companies, android.R.id.text1, "Demo Logistics"));
        screen.findViewById(R.id.btn_branch).performClick();
        ListView branches = screen.findViewById(R.id.lv_branch);
        waitFor(() -> branches.getAdapter() != null && branches.getCount() > 0);
        clickRow(branches, rowOf(branches, android.R.id.text1, "South Depot"));
        screen.findViewById(R.id.btnGroup).performClick();
        ListView groups = screen.findViewById(R.id.lvGroup);
        waitFor(() -> groups.getAdapter() != null && groups.getCount() > 0);
        assertEquals(2, groups.getCount()); // "All" and the South Depot's one group
        clickRow(groups, rowOf(groups, android.R.id.text1, "City Runs"));
        // Applying the filter reloads; the wait ends once the narrowed rows arrive.
        screen.findViewById(R.id.btnFilterApply).performClick();
        waitFor(() -> rows.getCount() > 0);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < rows.getCount(); i++) shown.add(rowText(rows, i, R.id.tv_vehicle_no));
        assertTrue(shown.contains("DL03BS4321"));
        // None of the other five vehicles may remain after the filter.
        for (String other : new String[]{"DL01LT1234", "DL01LV5678", "HR26CT1111", "UP16CT2222", "HR55RF3333"}) {
            assertFalse(shown.contains(other));
        }
    }

    @Test
    public void anotherCompanyOrBranchUnchecksWhatWasPickedUnderTheOldOne() {
        main = start().get();
        openDrawerEntry(main, "Stoppage Summary");
        screen = main.getSupportFragmentManager().findFragmentById(R.id.frame_container).getView();
        shadowOf(main).clickMenuItem(R.id.menu_filter);
        ListView companies = screen.findViewById(R.id.lvCompany);
        waitFor(() -> companies.getAdapter() != null && companies.getCount() > 0);
        screen.findViewById(R.id.btnCompany).performClick();
        // After the helper's pick of a company, branch and group and then a switch to another
        // branch, the group list has three entries with none checked.
        ListView groups = groupsAfterAnotherBranch(screen, "Demo Logistics", "North Depot", "Long Haul", "South Depot");
        assertEquals(3, groups.getCount());
        assertEquals(0, groups.getCheckedItemCount());

        screen.findViewById(R.id.btnCompany).performClick();
        clickRow(companies, rowOf(companies, android.R.id.text1, "Metro Cold Chain"));
        // Switching company leaves four branches with none checked.
        ListView branches = openList(screen, R.id.btn_branch, R.id.lv_branch);
        assertEquals(4, branches.getCount());
        assertEquals(0, branches.getCheckedItemCount());
    }

    @Test
    public void openedOfflineLeavesNoLoadingDialog() {
        main = start().get();
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // Opened offline, the fragment is still placed; the check after it requires the loading
        // dialog to be hidden.
        main.openScreen(AppConstants.stoppageSummaryTitle, null, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof StoppageSummaryReport);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
