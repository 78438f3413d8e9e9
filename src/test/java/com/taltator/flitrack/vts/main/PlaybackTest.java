/*
 * Exercises the route playback screen, reached from the reports home's playback list or from live
 * tracking's tooltip. It covers picking a range and playing, pausing and finishing the route, the
 * checks made before a range is fetched, and the settings dialog that recolours the drawn route.
 * Playback timing is driven by advancing the Robolectric main looper, not by real waiting. The
 * moving vehicle marker is found as the only untagged marker, because stop markers carry a
 * TripSummary. openPlayback must get a list from playbackList, since it casts that list's context
 * to the activity that starts the playback.
 */
package com.taltator.flitrack.vts.main;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.taltator.aryagps.vts.R;
import com.taltator.flitrack.vts.FleetTest;
import com.taltator.flitrack.vts.extra.AppUtils;
import com.taltator.flitrack.vts.model.TripSummary;
import com.taltator.flitrack.vts.reports.ReportsHomeTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 22: AdvancePlayBack draws a vehicle's route for a range and plays it. */
public class PlaybackTest extends FleetTest {

    /** The playback list of the reports home (RoutInfoReportsActivity's "playback"). */
    private static ListView playbackList(MainActivity main) {
        RoutInfoReportsActivity list = ReportsHomeTest.openReport(main, ReportsHomeTest.openReportsHome(main), R.id.cv_playback_report);
        ListView vehicles = list.findViewById(R.id.lvDashboardDetail);
        // The list fills asynchronously, so rows are only searched once the adapter holds some.
        waitFor(() -> vehicles.getAdapter().getCount() > 0);
        return vehicles;
    }

    /** Taps the vehicle's row and returns the playback it opens, once its first load is answered. */
    private static AdvancePlayBack openPlayback(ListView vehicles, String vehicleNumber) {
        clickRow(vehicles, rowOf(vehicles, R.id.tv_vehicle_no, vehicleNumber));
        // waitForStart gives the intent the list's screen started, so the playback is built with
        // the same extras.
        AdvancePlayBack playback = Robolectric.buildActivity(AdvancePlayBack.class,
                waitForStart((Activity) vehicles.getContext(), AdvancePlayBack.class)).setup().get();
        // String.valueOf turns a missing title into "null", so the wait keeps polling instead of
        // throwing.
        waitFor(() -> vehicleNumber.equals(String.valueOf(playback.getSupportActionBar().getTitle())));
        return playback;
    }

    /** The moving vehicle's marker (the stop markers carry their stop). */
    private static Marker vehicleMarker(AdvancePlayBack playback) {
        for (Marker marker : playback.googleMap.getMarkers()) {
            // Returns null once the vehicle marker is gone, as after the route has finished
            // playing.
            if (marker.getTag() == null) return marker;
        }
        return null;
    }

    private static Calendar ago(AdvancePlayBack playback, int field, int amount) {
        Calendar when = AppUtils.getCalendar(playback);
        // The playback's own calendar is moved back by amount units of field; e.g. HOUR_OF_DAY and
        // 2 give two hours before now.
        when.add(field, -amount);
        return when;
    }

    private static void tick(long ms) {
        // Advances the main looper's clock by ms and runs every task that falls due in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void rowOfThePlaybackListPlaysTheRouteOfTheRange() throws Exception {
        AdvancePlayBack playback = openPlayback(playbackList(start().get()), "DL01LT1234");

        // the last two hours: play fetches the range, draws it, frames it and plays it
        Calendar from = ago(playback, Calendar.HOUR_OF_DAY, 2);
        pickDate(playback.findViewById(R.id.img_from_date), from);
        // One click fetches the range and starts playing; the wait ends when the vehicle marker
        // first appears.
        playback.tgPlay.performClick();
        waitFor(() -> vehicleMarker(playback) != null);
        assertTrue(playback.tgPlay.isChecked());
        assertFalse(playback.googleMap.getPolylines().isEmpty());
        Marker start = null;
        for (Marker marker : playback.googleMap.getMarkers()) {
            if (marker.getTag() != null && ((TripSummary) marker.getTag()).getStopNumber().equals("Start")) start = marker;
        }
        // Playback must begin with the vehicle marker on the stop whose number is "Start".
        assertEquals(start.getPosition(), vehicleMarker(playback).getPosition());

        // each tick steps the marker to the next point and shows its time, speed and distance
        SimpleDateFormat format = AppUtils.getDateFormat(playback, "dd-MM-yyyy HH:mm:ss");
        Date first = format.parse(playback.tvDateTime.getText().toString());
        // The first shown time may lie up to one minute before the picked start, but no earlier.
        assertFalse(first.before(new Date(from.getTimeInMillis() - 60000)));
        // Three seconds of looper time must both advance the shown time and move the marker off
        // the start.
        tick(3000);
        Date later = format.parse(playback.tvDateTime.getText().toString());
        assertTrue(later.after(first));
        assertNotEquals(start.getPosition(), vehicleMarker(playback).getPosition());
        // Speed is a whole number and distance a decimal, each followed directly by its unit with
        // no space.
        assertTrue(playback.tvSpeed.getText().toString().matches("\\d+km/h"));
        assertTrue(playback.tvKm.getText().toString().matches("[\\d.]+km"));

        // pause holds the marker where it is; play goes on from there
        playback.tgPlay.performClick();
        // The second click paused playback; time and position are captured so five idle seconds
        // can be shown to change neither.
        String paused = playback.tvDateTime.getText().toString();
        LatLng at = vehicleMarker(playback).getPosition();
        tick(5000);
        assertEquals(paused, playback.tvDateTime.getText().toString());
        assertEquals(at, vehicleMarker(playback).getPosition());
        playback.tgPlay.performClick();
        tick(1000);
        // A time later than the paused one shows that playback went on from the pause, since a
        // restart would show the earlier first time.
        assertTrue(format.parse(playback.tvDateTime.getText().toString()).after(format.parse(paused)));

        // past the last point the marker goes and play stops
        for (int i = 0; i < 200 && playback.tgPlay.isChecked(); i++) tick(1000);
        // The loop allowed up to 200 looper seconds and stopped as soon as the toggle unchecked.
        assertFalse(playback.tgPlay.isChecked());
        assertNull(vehicleMarker(playback));
        // The tooltip panel is expected to be INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, playback.panelTopToolTip.getVisibility());
    }

    @Test
    public void rowsAndRangesAreCheckedBeforePlaying() {
        MainActivity main = start().get();
        ListView vehicles = playbackList(main);

        // a vehicle that never sent data has no playback
        int noData = rowOf(vehicles, R.id.tv_vehicle_no, "UP16CT2222");
        // The row of a vehicle that has no data only raises a toast, so the list's screen must
        // have started no activity.
        assertEquals(main.getString(R.string.no_data), waitForToast(() -> clickRow(vehicles, noData)));
        assertNull(shadowOf((Activity) vehicles.getContext()).getNextStartedActivity());

        // The same list is reused: the vehicle with data opens from the screen that refused the
        // other one.
        AdvancePlayBack playback = openPlayback(vehicles, "DL01LT1234");
        View from = playback.findViewById(R.id.img_from_date), to = playback.findViewById(R.id.img_to_date);
        // more than seven days
        pickDate(from, ago(playback, Calendar.DAY_OF_MONTH, 8));
        // Eight days back exceeds the seven-day limit; the toggle must stay unchecked after the
        // refusal.
        assertEquals(playback.getString(R.string.date_difference_not_allow_more_then_seven_day),
                waitForToast(() -> playback.tgPlay.performClick()));
        assertFalse(playback.tgPlay.isChecked());
        // "to" before "from"
        pickDate(from, ago(playback, Calendar.HOUR_OF_DAY, 1));
        // A start one hour ago and an end three hours ago put the end before the start.
        pickDate(to, ago(playback, Calendar.HOUR_OF_DAY, 3));
        assertEquals(playback.getString(R.string.to_date_must_be_grater_then_from_date),
                waitForToast(() -> playback.tgPlay.performClick()));
        // a range in which the vehicle sent nothing (it stood from 13 hours ago to 75 minutes ago)
        pickDate(from, ago(playback, Calendar.HOUR_OF_DAY, 10));
        // Ten to nine hours ago falls inside the period the vehicle stood, so nothing is drawn and
        // the toggle stays off.
        pickDate(to, ago(playback, Calendar.HOUR_OF_DAY, 9));
        assertEquals(playback.getString(R.string.playback_data_is_not_available),
                waitForToast(() -> playback.tgPlay.performClick()));
        assertTrue(playback.googleMap.getPolylines().isEmpty());
        assertTrue(playback.googleMap.getMarkers().isEmpty());
        assertFalse(playback.tgPlay.isChecked());
    }

    private static Dialog settingsDialog() {
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            // The settings dialog is told apart from other shown dialogs by its stoppage field;
            // throwing makes a missing dialog fail at once rather than later on null.
            if (shown.isShowing() && shown.findViewById(R.id.et_stoppage) != null) return shown;
        }
        throw new AssertionError("the settings dialog is not shown");
    }

    private static boolean hasLine(AdvancePlayBack playback, int color) {
        for (Polyline line : playback.googleMap.getPolylines()) {
            // A line counts only if visible, of exactly that colour and with at least two points.
            if (line.isVisible() && line.getColor() == color && line.getPoints().size() > 1) return true;
        }
        return false;
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp-xxhdpi")
    public void liveTrackingTooltipOpensThePlaybackWhoseSettingsRecolourTheRoute() {
        MainActivity main = start().get();
        View tooltip = liveTooltip(main).getView();
        String vehicle = ((TextView) tooltip.findViewById(R.id.tv_vehicle_no)).getText().toString();
        tooltip.findViewById(R.id.ttPlayback).performClick();
        AdvancePlayBack playback = Robolectric.buildActivity(AdvancePlayBack.class, waitForStart(main, AdvancePlayBack.class)).setup().get();
        waitFor(() -> vehicle.equals(String.valueOf(playback.getSupportActionBar().getTitle())));
        pickDate(playback.findViewById(R.id.img_from_date), ago(playback, Calendar.HOUR_OF_DAY, 2));
        // img_route draws the range without playing it, which is why the toggle is still unchecked
        // once lines appear.
        playback.findViewById(R.id.img_route).performClick();
        waitFor(() -> !playback.googleMap.getPolylines().isEmpty());
        assertFalse(playback.tgPlay.isChecked());

        // the settings: limits out of range are refused; a lower over-speed limit draws the faster runs
        // red (the geofences, red too, are hidden)
        playback.imgSetting.performClick();
        // Idling lets the dialog show before settingsDialog looks for it.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog settings = settingsDialog();
        EditText stoppage = settings.findViewById(R.id.et_stoppage), overSpeed = settings.findViewById(R.id.et_over_speed);
        // 301 is refused for stoppage and 200 for over-speed, while 0 and 199 are accepted, which
        // sets the bounds the checks enforce.
        stoppage.setText("301");
        assertEquals(playback.getString(R.string.stoppage_time_toast), waitForToast(() -> settings.findViewById(R.id.btn_positive).performClick()));
        stoppage.setText("0");
        overSpeed.setText("200");
        assertEquals(playback.getString(R.string.over_speed_time_toast), waitForToast(() -> settings.findViewById(R.id.btn_positive).performClick()));
        overSpeed.setText("199");
        ((CompoundButton) settings.findViewById(R.id.ch_geofence)).setChecked(false);
        settings.findViewById(R.id.btn_positive).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(settings.isShowing());
        // At 199 no run is fast enough to be red, and with geofences unticked none of their red
        // outlines remain.
        assertFalse(hasLine(playback, Color.RED));
        playback.imgSetting.performClick();
        // The fields found earlier are reused, since the dialog shown again is expected to be the
        // same one.
        overSpeed.setText("32");
        settings.findViewById(R.id.btn_positive).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // At 32 km/h some runs exceed the limit and turn red while the rest stay blue.
        assertTrue(hasLine(playback, Color.RED));
        assertTrue(hasLine(playback, Color.BLUE));
    }
}
