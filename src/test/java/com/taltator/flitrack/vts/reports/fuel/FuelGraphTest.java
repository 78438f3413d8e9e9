/*
 * Robolectric tests of the fuel graph, reached from the "Fuel Graph" drawer entry's vehicle list.
 * openGraphOf opens the list once per test, taps a vehicle and returns the intent it started; the
 * test then builds FuelGraphActivity from that intent. The chart's first data set is checked point
 * by point against the same readings fetched straight through MobileApi. Refusals and failures are
 * checked through the server-error toast and the loading dialog.
 */
package com.taltator.flitrack.vts.reports.fuel;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.taltator.aryagps.vts.R;
import com.taltator.flitrack.vts.FleetTest;
import com.taltator.flitrack.vts.extra.AppPreferences;
import com.taltator.flitrack.vts.extra.AppUtils;
import com.taltator.flitrack.vts.main.MainActivity;
import com.taltator.flitrack.vts.model.FuelRecord;
import com.taltator.flitrack.vts.model.TravelRecord;
import com.taltator.flitrack.vts.network.ApiClient;
import com.taltator.flitrack.vts.network.ApiResponse;
import com.taltator.flitrack.vts.network.MobileApi;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Job 20: the fuel graph of one vehicle. */
public class FuelGraphTest extends FleetTest {

    private MainActivity main;

    /** The vehicle list from the drawer (opened once); a tap on the vehicle opens its graph and hands on the intent. */
    private Intent openGraphOf(String vehicleNo) {
        // JUnit makes a new instance for each test, so main is null only on the first call in a
        // test; later calls reuse the open list.
        if (main == null) {
            main = start().get();
            openDrawerEntry(main, "Fuel Graph");
        }
        ListView vehicles = main.findViewById(R.id.lv_vehicles);
        waitFor(() -> vehicles.getAdapter().getCount() > 0);
        for (int i = 0; i < vehicles.getAdapter().getCount(); i++) {
            // Each item is a TravelRecord, and any row whose vehicle number matches is tapped.
            if (((TravelRecord) vehicles.getAdapter().getItem(i)).getVehicleNumber().equals(vehicleNo)) {
                vehicles.performItemClick(vehicles.getChildAt(i), i, i);
            }
        }
        return waitForStart(main, FuelGraphActivity.class);
    }

    /**
     * Gives the given hour of the day that is that many days back; for example, daysAgo(5, 23) is
     * five days ago at 23:00.
     */
    private Calendar daysAgo(int days, int hour) {
        Calendar c = AppUtils.getCalendar(main);
        c.add(Calendar.DATE, -days);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, 0);
        return c;
    }

    private static int points(LineChart chart) {
        // Counts 0 when the chart has no data, as after it is cleared; otherwise it counts the
        // entries of the first data set.
        return chart.getData() == null ? 0 : chart.getData().getDataSetByIndex(0).getEntryCount();
    }

    @Test
    public void chartHoldsTheServersReadingsOfTheRange() {
        FuelGraphActivity graph = Robolectric.buildActivity(FuelGraphActivity.class, openGraphOf("DL01LT1234")).setup().get();
        LineChart chart = graph.findViewById(R.id.mChart);
        Calendar from = daysAgo(5, 0);
        pickDate(graph.findViewById(R.id.btnFromDate), from);
        graph.findViewById(R.id.btnApply).performClick();
        // The chart already holds the first load, so the wait is for the first point to read 180
        // and not just for any data.
        waitFor(() -> points(chart) > 0 && chart.getData().getDataSetByIndex(0).getEntryForIndex(0).getY() == 180f);

        SimpleDateFormat day = AppUtils.getDateFormat(main, "dd-MM-yyyy");
        // Fetches the same range as dd-MM-yyyy day strings, from the From date to today, and
        // blocks for the first reply.
        ApiResponse<ArrayList<FuelRecord>> readings = ApiClient.getClient(main).create(MobileApi.class).getChartData("getChartData",
                1001, "101", day.format(from.getTime()), day.format(AppUtils.getCalendar(main).getTime())).blockingFirst();
        ILineDataSet set = chart.getData().getDataSetByIndex(0);
        assertTrue(readings.getData().size() > 50);
        assertEquals(readings.getData().size(), set.getEntryCount());
        for (int i = 0; i < set.getEntryCount(); i++) {
            Entry entry = set.getEntryForIndex(i);
            FuelRecord reading = readings.getData().get(i);
            // Point i sits at x = i, its y is the reading's fuel string parsed as a float, and it
            // carries the reading itself.
            assertEquals(i, entry.getX(), 0f);
            assertEquals(Float.parseFloat(reading.getFuel()), entry.getY(), 0f);
            assertEquals(reading.getTimestamp(), ((FuelRecord) entry.getData()).getTimestamp());
        }
    }

    @Test
    public void vehicleWithoutSensorIsRefusedAndAnEmptyRangeClearsTheChart() {
        Intent noSensor = openGraphOf("DL01LV5678");
        // Setting up the graph for this vehicle alone must raise the server-error toast.
        assertEquals(main.getString(R.string.oops_something_wrong_server),
                waitForToast(() -> Robolectric.buildActivity(FuelGraphActivity.class, noSensor).setup()));

        FuelGraphActivity graph = Robolectric.buildActivity(FuelGraphActivity.class, openGraphOf("DL01LT1234")).setup().get();
        LineChart chart = graph.findViewById(R.id.mChart);
        pickDate(graph.findViewById(R.id.btnFromDate), daysAgo(5, 0));
        graph.findViewById(R.id.btnApply).performClick();
        waitFor(() -> points(chart) > 0);
        // From 00:00 to 23:00 of the same day five days back gives no readings, and the chart's
        // data must go to null rather than keep the earlier points.
        pickDate(graph.findViewById(R.id.btnToDate), daysAgo(5, 23));
        graph.findViewById(R.id.btnApply).performClick();
        waitFor(() -> chart.getData() == null);
        assertNull(chart.getData());
    }

    @Test
    public void serverThatCannotBeReachedIsToldAndTheLoadingEnds() {
        FuelGraphActivity graph = Robolectric.buildActivity(FuelGraphActivity.class, openGraphOf("DL01LT1234")).setup().get();
        // This is the loading dialog shown for the first fetch; the test waits for it to close
        // before changing the address.
        Dialog loading = ShadowDialog.getLatestDialog();
        waitFor(() -> !loading.isShowing());
        // the server's address now leads to a port where nothing listens
        new AppPreferences(graph).setBaseUrl("http://127.0.0.1:1/");
        // ApiClient.retrofit is cleared along with the address, so the next request does not reuse
        // the client built for the old one.
        ApiClient.retrofit = null;
        assertEquals(graph.getString(R.string.oops_something_wrong_server),
                waitForToast(() -> graph.findViewById(R.id.btnApply).performClick()));
        // A failed request must still close the loading dialog.
        assertFalse(loading.isShowing());
    }
}
