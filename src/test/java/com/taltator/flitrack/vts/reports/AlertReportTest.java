/*
 * Tests the alert report reached from the demo account's "Alert" drawer entry. The report is built
 * from the intent MainActivity starts, and a date range is set through the date and then time
 * dialogs behind each date button, then applied. Results are awaited as list rows or the no-data
 * text, which the search field also drives. A tapped row opens AlertMap with a marker at the
 * alert's place. Whether GPS is on when the report starts decides whether it fetches at once or
 * first sends the user to the location settings.
 */
package com.taltator.flitrack.vts.reports;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.taltator.aryagps.vts.R;
import com.taltator.flitrack.vts.FleetTest;
import com.taltator.flitrack.vts.adapters.DrawerAdapter;
import com.taltator.flitrack.vts.extra.AppUtils;
import com.taltator.flitrack.vts.main.AlertMap;
import com.taltator.flitrack.vts.main.MainActivity;
import com.taltator.flitrack.vts.model.AlertItem;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 17: the alerts of a date range, searchable, a row opening AlertMap at the alert's place. */
public class AlertReportTest extends FleetTest {

    private static void setGps(boolean on) {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // Sets the GPS provider of the shadow LocationManager, which is what the report sees as
        // location on or off.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
    }

    /** The demo account's drawer entry "Alert", with the GPS provider on or off: the AlertReport it starts (answered if on). */
    private static ActivityController<AlertReport> openAlerts(boolean gps) {
        // GPS is set before MainActivity starts, so the report sees that state from its first
        // lifecycle callbacks.
        setGps(gps);
        MainActivity main = start().get();
        DrawerAdapter drawer = (DrawerAdapter) ((RecyclerView) main.findViewById(R.id.rv_drawer)).getAdapter();
        // Drawer position 0 is not an entry, so the search for "Alert" starts at 1, matching
        // onDrawerItemClick's positions.
        int entry = 1;
        while (!drawer.getItem(entry).equals("Alert")) entry++;
        main.onDrawerItemClick(entry);
        ActivityController<AlertReport> report = Robolectric.buildActivity(AlertReport.class, waitForStart(main, AlertReport.class)).setup();
        // Only with GPS on is a fetch sent at once; with it off the report waits for the settings
        // round trip instead.
        if (gps) waitForAnswer(report.get());
        return report;
    }

    /** Waits for the alerts of the range: rows, or the no-data text. */
    private static void waitForAnswer(AlertReport report) {
        TextView noData = report.findViewById(R.id.txtNodata);
        // Either outcome ends the wait, so an empty range does not hang the test.
        waitFor(() -> rows(report).getCount() > 0 || noData.getVisibility() == View.VISIBLE);
    }

    private static void idle() {
        // Dialogs opened by clicks are posted, so idling is needed before getLatestDialog can
        // return them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks a day (days from today, in the account's zone) and a time on one of the date buttons. */
    private static void pick(AlertReport report, int buttonId, int days, int hour, int minute) {
        // The day is taken in the account's time zone from AppUtils, so "days from today" matches
        // the report's own dates. For example, days = -1 with 0:00 gives yesterday's midnight.
        Calendar day = AppUtils.getCalendar(report);
        day.add(Calendar.DAY_OF_MONTH, days);
        report.findViewById(buttonId).performClick();
        idle();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        // Confirming the date opens the time dialog, so the time can only be set after this click
        // and an idle.
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(hour, minute);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static ListView rows(AlertReport report) {
        return report.findViewById(R.id.alertListview);
    }

    private static AlertItem row(AlertReport report, int i) {
        return (AlertItem) rows(report).getAdapter().getItem(i);
    }

    private static void search(AlertReport report, String text) {
        ((EditText) report.findViewById(R.id.edSearch)).setText(text);
    }

    @Test
    public void alertsOfTheRangeAreListedSearchedAndARowOpensTheMap() {
        AlertReport report = openAlerts(true).get();
        TextView noData = report.findViewById(R.id.txtNodata);
        // From yesterday 00:00 up to the default to-date, which stays untouched.
        pick(report, R.id.btnFromDate, -1, 0, 0);
        report.findViewById(R.id.btnApply).performClick();
        waitFor(() -> rows(report).getCount() > 0);
        // latest first: 1002's ignition on of 12 minutes ago
        assertEquals("DL01LV5678", row(report, 0).getVehicleNo());
        assertEquals("Ignition On", row(report, 0).getAlertType());

        // A query matching nothing empties the list and shows the no-match text followed by the
        // query.
        search(report, "zzz");
        waitFor(() -> rows(report).getCount() == 0);
        assertEquals(View.VISIBLE, noData.getVisibility());
        assertEquals(report.getString(R.string.no_match_found_for) + " zzz", noData.getText().toString());
        search(report, "harsh");
        waitFor(() -> rows(report).getCount() == 1);
        assertEquals(View.GONE, noData.getVisibility());
        AlertItem harsh = row(report, 0);
        assertEquals("DL01LT1234", harsh.getVehicleNo());
        // The row is rendered through the adapter to check what the user sees, not only the
        // model's field.
        View shown = rows(report).getAdapter().getView(0, null, rows(report));
        assertEquals("Harsh Braking", ((TextView) shown.findViewById(R.id.tv_alert_type)).getText().toString());

        // The same rendered view is passed to the click, which starts AlertMap for that alert.
        rows(report).performItemClick(shown, 0, 0);
        AlertMap alertMap = Robolectric.buildActivity(AlertMap.class, waitForStart(report, AlertMap.class)).setup().get();
        assertEquals(harsh.getLocation(), ((TextView) alertMap.findViewById(R.id.tv_location)).getText().toString());
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) alertMap.getSupportFragmentManager().findFragmentById(R.id.map_container)).getMapAsync(m -> map[0] = m);
        waitFor(() -> map[0] != null && !map[0].getMarkers().isEmpty());
        Marker marker = map[0].getMarkers().get(0);
        assertEquals("Harsh Braking", marker.getTitle());
        assertEquals(new LatLng(harsh.getLat(), harsh.getLon()), marker.getPosition());
        // A non-zero latitude keeps the position check from being met by an unset location.
        assertTrue(harsh.getLat() != 0);
    }

    @Test
    public void emptyRangeShowsNoDataAndWrongRangesAreRefused() {
        AlertReport report = openAlerts(true).get();
        // from ten days ago to now is more than seven days
        pick(report, R.id.btnFromDate, -10, 0, 0);
        assertEquals(report.getString(R.string.date_difference_not_allow_more_then_seven_day),
                waitForToast(() -> report.findViewById(R.id.btnApply).performClick()));

        // six hours ten days ago, before the fleet's first alert
        pick(report, R.id.btnToDate, -10, 6, 0);
        report.findViewById(R.id.btnApply).performClick();
        TextView noData = report.findViewById(R.id.txtNodata);
        waitFor(() -> noData.getVisibility() == View.VISIBLE);
        assertEquals(0, rows(report).getCount());
        assertEquals(report.getString(R.string.no_data), noData.getText().toString());

        // The from date is moved to nine days back, after the 06:00 to-date ten days back, so the
        // range is reversed and refused.
        pick(report, R.id.btnFromDate, -9, 0, 0);
        assertEquals(report.getString(R.string.to_date_must_be_grater_then_from_date),
                waitForToast(() -> report.findViewById(R.id.btnApply).performClick()));
    }

    @Test
    public void withLocationOffTheReportAsksToTurnItOnAndFetchesOnReturn() {
        ActivityController<AlertReport> report = openAlerts(false);
        // With GPS off, the report's first action is to open the location settings screen.
        Intent settings = shadowOf(report.get()).getNextStartedActivity();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.getAction());
        // back from the settings with location on: today's alerts are asked for, and answered
        assertEquals(View.GONE, report.get().findViewById(R.id.txtNodata).getVisibility());
        setGps(true);
        // Pause then resume stands in for the return from settings, and the fetch happens on
        // resume now that GPS is on.
        report.pause().resume();
        waitForAnswer(report.get());
    }
}
