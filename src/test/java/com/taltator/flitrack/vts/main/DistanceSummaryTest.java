/*
 * Opens the distance summary screen from the main drawer and visits its three tabs in order. For
 * each tab it checks the title, the range start shown (and, for the second tab only, the range
 * end), and the distances two vehicles show in that tab's list. newPage tells the tab just filled
 * apart from earlier ones by skipping lists already collected, so each found list must be recorded
 * before the next tab is selected. One vehicle's distances are kept per tab so the seven-day
 * figure can be compared with the two shorter ranges at the end.
 */
package com.taltator.flitrack.vts.main;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import com.taltator.aryagps.vts.R;
import com.taltator.flitrack.vts.FleetTest;
import com.taltator.flitrack.vts.extra.AppUtils;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 16: each vehicle's distance for today, yesterday and the last seven days, one tab each. */
public class DistanceSummaryTest extends FleetTest {

    /** The page list that shows rows and is not among those seen before (each tab has its own). */
    private static ListView newPage(ViewPager pager, List<ListView> seen) {
        // Child order need not follow tab order, so every page the pager holds is inspected rather
        // than indexed by tab.
        for (int i = 0; i < pager.getChildCount(); i++) {
            ListView list = pager.getChildAt(i).findViewById(R.id.lv_distance);
            // An empty list may be a tab whose rows have not arrived yet, and a list already seen
            // belongs to an earlier tab.
            if (list.getCount() > 0 && !seen.contains(list)) return list;
        }
        // null means the selected tab has not loaded yet, which keeps the caller's waitFor
        // polling.
        return null;
    }

    @Test
    public void eachTabShowsTheDistanceOfItsRange() {
        MainActivity main = start().get();
        openDrawerEntry(main, "Distance Summary");
        DistanceSummary screen = Robolectric.buildActivity(DistanceSummary.class,
                waitForStart(main, DistanceSummary.class)).setup().get();
        TabLayout tabs = screen.findViewById(R.id.tab_layout);
        ViewPager pager = screen.findViewById(R.id.view_pager);
        SimpleDateFormat shown = AppUtils.getDateFormat(main, "dd-MM-yyyy \n HH:mm");
        String[] titles = {"Today", "Yesterday", "Last Seven Days"};
        // Days subtracted from today for each tab's start: 0, 1 and 6, so the seven-day range
        // counts today as its seventh day.
        int[] daysBack = {0, 1, 6};
        List<ListView> pages = new ArrayList<>();
        double[] km = new double[3];
        for (int tab = 0; tab < 3; tab++) {
            tabs.getTabAt(tab).select();
            waitFor(() -> newPage(pager, pages) != null);
            // Looked up again because the lambda's result cannot be returned; pages is unchanged
            // since the wait, so the same list is found.
            ListView rows = newPage(pager, pages);
            pages.add(rows);
            assertEquals(titles[tab], tabs.getTabAt(tab).getText().toString());
            Calendar from = AppUtils.getCalendar(main);
            from.add(Calendar.DAY_OF_MONTH, -daysBack[tab]);
            // Only hour and minute are reset, because the shown pattern has no seconds; e.g. tab 2
            // viewed on the 10th at 15:42 expects the 4th at 00:00.
            from.set(Calendar.HOUR_OF_DAY, 0);
            from.set(Calendar.MINUTE, 0);
            assertEquals(shown.format(from.getTime()), ((TextView) screen.findViewById(R.id.tv_from_date)).getText().toString());
            if (tab == 1) {
                from.set(Calendar.HOUR_OF_DAY, 23);
                from.set(Calendar.MINUTE, 59);
                assertEquals(shown.format(from.getTime()), ((TextView) screen.findViewById(R.id.tv_to_date)).getText().toString());
            }
            km[tab] = Double.parseDouble(rowText(rows, rowOf(rows, R.id.tv_vehicle_no, "DL01LT1234"), R.id.tv_distance));
            assertEquals("0.00", rowText(rows, rowOf(rows, R.id.tv_vehicle_no, "UP16CT2222"), R.id.tv_distance));
        }
        // The sum of the two shorter ranges may exceed the seven-day value by up to 0.02, allowing
        // for each shown distance being rounded to two decimals.
        assertTrue(km[2] > 0);
        // the seven days hold today and yesterday
        assertTrue(km[2] >= km[0] + km[1] - 0.02);
    }
}
