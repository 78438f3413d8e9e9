/*
 * Opens the reports home fragment through MainActivity.openScreen and checks its cards. For the
 * default login all six cards show; four of them start RoutInfoReportsActivity with their own
 * fragment in report_container, and the distance and alert cards start their own activities.
 * openReportsHome, openReport and texts are public static so other tests can reuse them; texts
 * flattens a view tree into lines that the assertions search. The second test logs in with an
 * account lacking one right, then cuts the network to show that a card only toasts.
 */
package com.taltator.flitrack.vts.reports;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.taltator.aryagps.vts.R;
import com.taltator.flitrack.vts.FleetTest;
import com.taltator.flitrack.vts.fragments.DriverInfoFragment;
import com.taltator.flitrack.vts.main.DistanceSummary;
import com.taltator.flitrack.vts.main.MainActivity;
import com.taltator.flitrack.vts.main.RoutInfoReportsActivity;
import com.taltator.flitrack.vts.model.Vehicle;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 23: the reports home's cards and the four reports of RoutInfoReportsActivity. */
public class ReportsHomeTest extends FleetTest {

    /** The reports entry of MainActivity's drawer code (this build lists it in no drawer). */
    public static ReportsHome openReportsHome(MainActivity main) {
        // Idling the main looper runs the pending fragment transaction, so the lookup after it
        // finds the new fragment; the cast fails if another fragment sits in frame_container.
        main.openScreen(main.getString(R.string.reports), null, false);
        shadowOf(Looper.getMainLooper()).idle();
        return (ReportsHome) main.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    /** Taps a card that opens RoutInfoReportsActivity and returns that activity as it starts. */
    public static RoutInfoReportsActivity openReport(MainActivity main, ReportsHome home, int card) {
        // Taps the card, then builds a fresh activity from the intent it started, taking it
        // through setup to resumed.
        home.getView().findViewById(card).performClick();
        return Robolectric.buildActivity(RoutInfoReportsActivity.class,
                waitForStart(main, RoutInfoReportsActivity.class)).setup().get();
    }

    /** Every text shown under the view, one per line. */
    public static String texts(View view) {
        // A TextView ends the recursion with its text and a newline; a group appends its children
        // depth first in order; any other view adds nothing. A row reads as "a\nb\n", which is why
        // the contains checks span neighbouring fields.
        if (view instanceof TextView) return ((TextView) view).getText() + "\n";
        StringBuilder all = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) all.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return all.toString();
    }

    private static Fragment report(RoutInfoReportsActivity activity) {
        // The fragment in report_container, or null when none is there.
        return activity.getSupportFragmentManager().findFragmentById(R.id.report_container);
    }

    @Test
    public void cardsOpenTheirReports() {
        MainActivity main = start().get();
        ReportsHome home = openReportsHome(main);
        for (int card : new int[]{R.id.cv_distance_summary, R.id.cv_stoppage_summary, R.id.cv_vehicle_info,
                R.id.cv_driver_info, R.id.cv_alert_report, R.id.cv_playback_report}) {
            assertEquals(View.VISIBLE, home.getView().findViewById(card).getVisibility());
        }

        RoutInfoReportsActivity stoppage = openReport(main, home, R.id.cv_stoppage_summary);
        assertTrue(report(stoppage) instanceof StoppageSummaryReport);
        waitFor(() -> texts(report(stoppage).getView()).contains("DL01LT1234\nDemo Logistics"));

        RoutInfoReportsActivity vehicleInfo = openReport(main, home, R.id.cv_vehicle_info);
        assertTrue(report(vehicleInfo) instanceof VehicleServiceInfo);
        waitFor(() -> texts(report(vehicleInfo).getView()).contains("DL01LT1234\nEngine oil change\n"));

        RoutInfoReportsActivity drivers = openReport(main, home, R.id.cv_driver_info);
        assertTrue(report(drivers) instanceof DriverInfoFragment);
        waitFor(() -> texts(report(drivers).getView()).contains("Ramesh Kumar\nDL01LT1234\n9811000601\n"));

        RoutInfoReportsActivity playback = openReport(main, home, R.id.cv_playback_report);
        assertTrue(report(playback) instanceof VehicleStatusFragment);
        ListView vehicles = playback.findViewById(R.id.lvDashboardDetail);
        // The playback list holds six vehicles for this account, with the first one's number
        // checked next.
        waitFor(() -> vehicles.getAdapter().getCount() == 6);
        assertEquals("DL01LT1234", ((Vehicle) vehicles.getAdapter().getItem(0)).getNumber());
        // pulled again before the answer came: two answers, each vehicle still once
        ((VehicleStatusFragment) report(playback)).onRefresh();
        ((VehicleStatusFragment) report(playback)).onRefresh();
        // Both refresh answers have now been handled; the count staying at six means the second
        // answer adds no duplicates.
        settle();
        assertEquals(6, vehicles.getAdapter().getCount());

        // These two cards are checked only for the activity they start; nothing is built from
        // their intents.
        home.getView().findViewById(R.id.cv_distance_summary).performClick();
        waitForStart(main, DistanceSummary.class);
        home.getView().findViewById(R.id.cv_alert_report).performClick();
        waitForStart(main, AlertReport.class);
    }

    @Test
    public void cardsFollowTheRightsAndNeedAConnection() {
        // north has no alert right (1212): its card is hidden, the others stay
        MainActivity north = logIn(activate(SERVER), "north", "north@123").get();
        ReportsHome home = openReportsHome(north);
        assertEquals(View.GONE, home.getView().findViewById(R.id.cv_alert_report).getVisibility());
        assertEquals(View.VISIBLE, home.getView().findViewById(R.id.cv_playback_report).getVisibility());
        assertEquals(View.VISIBLE, home.getView().findViewById(R.id.cv_driver_info).getVisibility());

        // offline, a card tells so and opens nothing
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the app sees itself offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertEquals(north.getString(R.string.no_internet),
                waitForToast(() -> home.getView().findViewById(R.id.cv_stoppage_summary).performClick()));
        // No started activity after the toast shows the card opened nothing.
        assertNull(shadowOf(north).getNextStartedActivity());
    }
}
