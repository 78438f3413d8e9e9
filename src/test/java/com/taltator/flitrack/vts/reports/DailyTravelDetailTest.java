/*
 * Tests the daily travel report: the "Daily Travel Detail" drawer entry shows a vehicle list
 * fragment, a tapped row opens DailyTravelDetail, and a tapped day opens StoppageMap. open() fills
 * the two fields that openDays, daysAgo and the search test read, so every test calls it first.
 * Dates are built with AppUtils in the account's time zone, so picked days and the formatted row
 * dates agree with the app's own.
 */
package com.taltator.flitrack.vts.reports;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.taltator.aryagps.vts.R;
import com.taltator.flitrack.vts.FleetTest;
import com.taltator.flitrack.vts.extra.AppUtils;
import com.taltator.flitrack.vts.main.MainActivity;
import com.taltator.flitrack.vts.main.StoppageMap;
import com.taltator.flitrack.vts.model.TravelRecord;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.stream.IntStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 15: the vehicle list, a vehicle's days in DailyTravelDetail, and a day's last place on StoppageMap. */
public class DailyTravelDetailTest extends FleetTest {

    /**
     * Set only by open(). The list is the ListView inside the fragment shown in frame_container,
     * not a view of the activity.
     */
    private MainActivity main;
    private ListView vehicles;

    private void open() {
        main = start().get();
        openDrawerEntry(main, "Daily Travel Detail");
        vehicles = main.getSupportFragmentManager().findFragmentById(R.id.frame_container).getView().findViewById(R.id.lvDashboardDetail);
        waitFor(() -> vehicles.getCount() > 0);
    }

    /** Taps the vehicle and waits for its first report (today so far). */
    private DailyTravelDetail openDays(String vehicleNo) {
        clickRow(vehicles, rowOf(vehicles, R.id.tv_vehicle_no, vehicleNo));
        DailyTravelDetail days = Robolectric.buildActivity(DailyTravelDetail.class,
                waitForStart(main, DailyTravelDetail.class)).setup().get();
        assertEquals(vehicleNo, days.getSupportActionBar().getTitle());
        // The progress bar leaving VISIBLE marks that the first report (today so far) has been
        // answered.
        waitFor(() -> days.findViewById(R.id.pb_report_detail).getVisibility() != View.VISIBLE);
        return days;
    }

    /**
     * Goes back the given number of days and sets hour and minute to 0; seconds and milliseconds
     * are left as they are. For example, daysAgo(2) is two days back at 00:mm:ss with the current
     * seconds.
     */
    private Calendar daysAgo(int days) {
        Calendar c = AppUtils.getCalendar(main);
        c.add(Calendar.DAY_OF_MONTH, -days);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        return c;
    }

    @Test
    public void vehiclesDaysForARangeAndADayOnTheMap() {
        open();
        DailyTravelDetail days = openDays("DL01LT1234");
        ListView list = days.findViewById(R.id.lv_report);
        // Before a range is picked only today's row is shown.
        assertEquals(1, list.getCount());

        pickDate(days.findViewById(R.id.btnFromDate), daysAgo(2));
        days.findViewById(R.id.btnApply).performClick();
        // From two days ago up to the default to-date gives one row per day, so three rows.
        waitFor(() -> list.getCount() == 3);
        SimpleDateFormat date = AppUtils.getDateFormat(main, "dd-MM-yyyy");
        for (int i = 0; i < 3; i++) {
            // Rows run oldest first: i = 0 is daysAgo(2), and i = 2 is daysAgo(0), today.
            assertTrue(rowText(list, i, R.id.tv_date_time).startsWith(date.format(daysAgo(2 - i).getTime())));
            assertEquals("Demo Logistics", rowText(list, i, R.id.tv_company_name));
        }

        // The item is kept before the click so the marker can be compared with that day's own
        // position.
        TravelRecord day = (TravelRecord) list.getAdapter().getItem(1);
        clickRow(list, 1);
        StoppageMap map = Robolectric.buildActivity(StoppageMap.class, waitForStart(days, StoppageMap.class)).setup().get();
        assertEquals("DL01LT1234", map.getSupportActionBar().getTitle());
        GoogleMap[] ready = new GoogleMap[1];
        ((SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.map_container)).getMapAsync(m -> ready[0] = m);
        // Exactly one marker, the day's last place.
        waitFor(() -> ready[0] != null && ready[0].getMarkers().size() == 1);
        Marker marker = ready[0].getMarkers().get(0);
        assertEquals("DL01LT1234", marker.getTitle());
        assertEquals(day.getLatLng(), marker.getPosition());
    }

    @Test
    public void vehicleWithoutPositionsShowsNoDataAndAReversedRangeIsRefused() {
        open();
        // A vehicle with no positions answers with zero rows and the no-data text.
        DailyTravelDetail days = openDays("UP16CT2222");
        assertEquals(0, ((ListView) days.findViewById(R.id.lv_report)).getCount());
        assertEquals(View.VISIBLE, days.findViewById(R.id.tv_no_data).getVisibility());

        // The to-date becomes yesterday's midnight while the from-date is untouched, which gives a
        // reversed range.
        pickDate(days.findViewById(R.id.btnToDate), daysAgo(1));
        assertEquals(main.getString(R.string.to_date_must_be_grater_then_from_date),
                waitForToast(() -> days.findViewById(R.id.btnApply).performClick()));
        // INVISIBLE rather than GONE, the state the bar is left in when no request is started.
        assertEquals(View.INVISIBLE, days.findViewById(R.id.pb_report_detail).getVisibility());
    }

    @Test
    public void searchNarrowsTheVehicleList() {
        open();
        EditText search = main.findViewById(R.id.edSearch);
        search.setText("dl01");
        // the filter runs off the main thread: wait until only matching vehicles are left
        waitFor(() -> IntStream.range(0, vehicles.getCount()).allMatch(i -> rowText(vehicles, i, R.id.tv_vehicle_no).contains("DL01")));
        // Both DL01 vehicles must still be found in the narrowed list.
        rowOf(vehicles, R.id.tv_vehicle_no, "DL01LT1234");
        rowOf(vehicles, R.id.tv_vehicle_no, "DL01LV5678");

        search.setText("zz9");
        // A query with no match empties the list and shows the no-match text with the query
        // appended.
        waitFor(() -> vehicles.getCount() == 0);
        TextView noMatch = main.findViewById(R.id.txtNoDataAvalable);
        assertEquals(View.VISIBLE, noMatch.getVisibility());
        assertEquals(main.getString(R.string.no_match_found_for) + " zz9", noMatch.getText().toString());
    }
}
