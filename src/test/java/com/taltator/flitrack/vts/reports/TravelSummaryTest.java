/*
 * Robolectric tests of the travel summary screen, which is opened from MainActivity's drawer and
 * read through the fragment in frame_container. Each test calls open() first, because main, screen
 * and rows are set there and daysAgo needs main for the app's calendar. Dates go in through
 * pickDate and Apply, and results are read from the list rows. A tapped row is followed into
 * TravelDetail by building the activity from the intent the tap started, and refused ranges are
 * checked through the toast text and an unchanged row count.
 */
package com.taltator.flitrack.vts.reports;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.taltator.aryagps.vts.R;
import com.taltator.flitrack.vts.FleetTest;
import com.taltator.flitrack.vts.extra.AppUtils;
import com.taltator.flitrack.vts.main.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 13: the travel summary of a range, one row per vehicle, and a vehicle's days in TravelDetail. */
public class TravelSummaryTest extends FleetTest {

    private MainActivity main;
    private View screen;
    private ListView rows;

    /** Opens the drawer entry and waits for the first report (today so far). */
    private void open() {
        main = start().get();
        openDrawerEntry(main, "Travel Summary");
        // Later views are looked up on the fragment's view rather than the activity, so every
        // other lookup in these tests goes through screen.
        screen = main.getSupportFragmentManager().findFragmentById(R.id.frame_container).getView();
        rows = screen.findViewById(R.id.travelList);
        // Returns only once the first report, today so far, has rows, so a test starts from the
        // default range.
        waitFor(() -> rows.getCount() > 0);
    }

    /**
     * Gives midnight of the day that is the given number of days before today, in the app's
     * calendar; for example, on the 10th, daysAgo(2) is the 8th at 00:00. Seconds are left as the
     * calendar gave them.
     */
    private Calendar daysAgo(int days) {
        Calendar c = AppUtils.getCalendar(main);
        c.add(Calendar.DAY_OF_MONTH, -days);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        return c;
    }

    @Test
    public void rangeGivesEachVehiclesTravelAndARowOpensItsDays() {
        open();
        Calendar from = daysAgo(2);
        pickDate(screen.findViewById(R.id.btnFromDate), from);
        screen.findViewById(R.id.btnApply).performClick();
        // Apply empties the list at once, before the reply arrives, so the wait below sees the new
        // range's rows and not the old ones.
        assertEquals(0, rows.getCount());
        waitFor(() -> rows.getCount() > 0);

        int row = rowOf(rows, R.id.tv_vehicle_no, "DL01LT1234");
        assertEquals("Demo Logistics", rowText(rows, row, R.id.tv_company_name));
        double total = Double.parseDouble(rowText(rows, row, R.id.tv_distance));
        assertTrue(total > 0);
        // A vehicle that did not move still gets a row, shown with two decimals.
        assertEquals("0.00", rowText(rows, rowOf(rows, R.id.tv_vehicle_no, "UP16CT2222"), R.id.tv_distance));

        clickRow(rows, row);
        // The tap only records an intent, so TravelDetail is built and set up from that intent
        // here.
        TravelDetail detail = Robolectric.buildActivity(TravelDetail.class, waitForStart(main, TravelDetail.class)).setup().get();
        assertEquals("DL01LT1234", detail.getSupportActionBar().getTitle());
        ListView days = detail.findViewById(R.id.lv_TravelDetailList);
        waitFor(() -> days.getCount() > 0);
        // From two days ago up to today is three days, for example the 8th, 9th and 10th, so row i
        // carries the date of daysAgo(2 - i), oldest first.
        assertEquals(3, days.getCount());
        double sum = 0;
        for (int i = 0; i < 3; i++) {
            assertEquals(AppUtils.getDateFormat(main, "dd-MM-yyyy").format(daysAgo(2 - i).getTime()), rowText(days, i, R.id.tv_date));
            sum += Double.parseDouble(rowText(days, i, R.id.tv_distance));
        }
        // Each of the three day figures and the total are rounded to two decimals, so each can be
        // off by up to 0.005; together that is 0.02, within 0.03.
        assertEquals(total, sum, 0.03);
    }

    @Test
    public void refusedRangeIsNotSentAndItsRowsDoNotOpen() {
        open();
        int shown = rows.getCount();
        // The From date is still today, so a To date of yesterday comes before it and Apply must
        // refuse the range.
        pickDate(screen.findViewById(R.id.btnToDate), daysAgo(1));
        assertEquals(main.getString(R.string.to_date_must_be_grater_then_from_date),
                waitForToast(() -> screen.findViewById(R.id.btnApply).performClick()));
        assertEquals(shown, rows.getCount());
        // While the range is refused, tapping a row must start nothing.
        clickRow(rows, 0);
        assertNull(shadowOf(main).getNextStartedActivity());

        // From ten days ago to yesterday spans nine days, which is more than the seven allowed.
        pickDate(screen.findViewById(R.id.btnFromDate), daysAgo(10));
        assertEquals(main.getString(R.string.date_difference_not_allow_more_then_seven_day),
                waitForToast(() -> screen.findViewById(R.id.btnApply).performClick()));
        assertEquals(shown, rows.getCount());
    }

    @Test
    public void searchAndCompanyFilterNarrowTheRows() {
        open();
        EditText search = screen.findViewById(R.id.edSearch);
        // The vehicle numbers are upper case, so the search must ignore case for "hr" to keep the
        // HR rows.
        search.setText("hr");
        rowOf(rows, R.id.tv_vehicle_no, "HR26CT1111");
        rowOf(rows, R.id.tv_vehicle_no, "HR55RF3333");
        for (int i = 0; i < rows.getCount(); i++) {
            assertTrue(rowText(rows, i, R.id.tv_vehicle_no).toLowerCase().contains("hr"));
        }
        search.setText("zz9");
        assertEquals(0, rows.getCount());
        TextView noData = screen.findViewById(R.id.txtNoDataAvalable);
        assertEquals(View.VISIBLE, noData.getVisibility());
        // The message is the string resource, then a space, then the text that was searched for.
        assertEquals(main.getString(R.string.no_match_found_for) + " zz9", noData.getText().toString());
        search.setText("");

        // the filter panel: companies from the server, the one picked narrows the report
        shadowOf(main).clickMenuItem(R.id.menu_filter);
        ListView companies = screen.findViewById(R.id.lvCompany);
        waitFor(() -> companies.getAdapter() != null && companies.getCount() > 0);
        screen.findViewById(R.id.btnCompany).performClick();
        // what was picked under another company or branch is dropped with it
        assertEquals(0, groupsAfterAnotherBranch(screen, "Demo Logistics", "South Depot", "City Runs", "North Depot").getCheckedItemCount());
        screen.findViewById(R.id.btnCompany).performClick();
        // Two companies are tapped in turn, and only the second one's rows come back, so a later
        // pick replaces the earlier one.
        clickRow(companies, rowOf(companies, android.R.id.text1, "Demo Logistics"));
        clickRow(companies, rowOf(companies, android.R.id.text1, "Metro Cold Chain"));
        screen.findViewById(R.id.btnFilterApply).performClick();
        waitFor(() -> rows.getCount() > 0);
        rowOf(rows, R.id.tv_vehicle_no, "UP16CT2222");
        for (int i = 0; i < rows.getCount(); i++) {
            assertEquals("Metro Cold Chain", rowText(rows, i, R.id.tv_company_name));
        }
        assertFalse(screen.findViewById(R.id.filterPanel).getVisibility() == View.VISIBLE);
    }
}
