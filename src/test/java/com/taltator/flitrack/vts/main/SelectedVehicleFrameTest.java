package com.taltator.flitrack.vts.main;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.taltator.aryagps.vts.R;
import com.taltator.flitrack.vts.FleetTest;
import com.taltator.flitrack.vts.extra.AppConstants;
import com.taltator.flitrack.vts.fragments.LiveTracking;
import com.taltator.flitrack.vts.model.Vehicle2;

import org.json.JSONException;
import org.junit.After;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.schedulers.TestScheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 6: MainActivity's floating frame follows one vehicle, handed to it by live tracking's tooltip. */
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class SelectedVehicleFrameTest extends FleetTest {

    /** The frame's polling and marker steps run on Rx timers: this clock drives them. */
    private final TestScheduler clock = new TestScheduler();

    @After
    public void resetClock() {
        RxJavaPlugins.reset();
    }

    private static GoogleMap map(SupportMapFragment fragment) {
        GoogleMap[] map = new GoogleMap[1];
        fragment.getMapAsync(m -> map[0] = m);
        waitFor(() -> map[0] != null);
        return map[0];
    }

    /** Where the vehicles that stand still (1002, 1003, 1004) stand, in fleet.json. */
    private static final List<LatLng> STANDING = Arrays.asList(new LatLng(28.6315, 77.2167), new LatLng(28.5355, 77.271),
            new LatLng(28.5708, 77.3261));

    /** Live tracking: taps a running vehicle (DL01LT1234 or HR55RF3333) and hands it to the frame with the tooltip's button. */
    private MainActivity followFromLiveTracking(MainActivity main) {
        main.openScreen(AppConstants.liveTrackingTitle, null, false);
        shadowOf(Looper.getMainLooper()).idle();
        LiveTracking live = (LiveTracking) main.getSupportFragmentManager().findFragmentById(R.id.frame_container);
        GoogleMap liveMap = map((SupportMapFragment) live.getChildFragmentManager().findFragmentById(R.id.map));
        waitFor(() -> liveMap.getMarkers().size() >= 4);
        Marker running = null;
        for (Marker m : liveMap.getMarkers()) if (!STANDING.contains(m.getPosition())) running = m;
        liveMap.clickMarker(running);
        TextView tooltipNo = live.getView().findViewById(R.id.tv_vehicle_no);
        waitFor(() -> tooltipNo.getText().length() > 0);
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        // subscribed at once, so that a new timer starts at the clock's present time
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        live.getView().findViewById(R.id.panel_window).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** One poll of the frame: the live position, then the vehicle's speed, both answered. */
    private void poll(MainActivity main, long seconds) {
        int before = main.getSpeedHistory().size();
        if (seconds == 0) clock.triggerActions();
        else clock.advanceTimeBy(seconds, TimeUnit.SECONDS);
        waitFor(() -> main.getSpeedHistory().size() > before && main.getVehicleHistory().size() == main.getSpeedHistory().size());
    }

    /** Runs the clock a second at a time, for at most the given seconds, until the marker stands at the position. */
    private void walkTo(Marker marker, LatLng to, int seconds) {
        for (int second = 1; second <= seconds && !marker.getPosition().equals(to); second++) {
            clock.advanceTimeBy(1, TimeUnit.SECONDS);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(to, marker.getPosition());
    }

    @Test
    public void frameFollowsTheVehicleAndStepsItsMarkerAlong() throws Exception {
        ActivityController<MainActivity> controller = start();
        MainActivity main = followFromLiveTracking(controller.get());
        View frame = main.findViewById(R.id.frame_left);
        TextView speed = frame.findViewById(R.id.tv_vehicle_speed);
        assertEquals(View.VISIBLE, frame.getVisibility());
        assertTrue(Arrays.asList("DL01LT1234", "HR55RF3333").contains(((TextView) frame.findViewById(R.id.tv_vehicle_no)).getText().toString()));
        assertTrue(speed.getText().toString().endsWith(" km/h"));
        GoogleMap map = map((SupportMapFragment) main.getSupportFragmentManager().findFragmentById(R.id.map_main));
        assertEquals(1, map.getMarkers().size());
        Marker marker = map.getMarkers().get(0);
        LatLng start = marker.getPosition();

        // two polls give two new positions; the marker then walks, step by step over the poll
        // period, from where it was to the first of them, drawing its trail
        poll(main, 0);
        poll(main, 30);
        LatLng first = main.getVehicleHistory().get(1).getPosition();
        for (int second = 1; second <= 30 && !marker.getPosition().equals(first); second++) {
            clock.advanceTimeBy(1, TimeUnit.SECONDS);
            shadowOf(Looper.getMainLooper()).idle();
            LatLng at = marker.getPosition();
            assertTrue(at + " between " + start + " and " + first, Math.abs(at.latitude - start.latitude) <= Math.abs(first.latitude - start.latitude)
                    && Math.abs(at.longitude - start.longitude) <= Math.abs(first.longitude - start.longitude));
        }
        assertEquals(first, marker.getPosition());
        assertFalse(map.getPolylines().isEmpty());
        assertEquals(main.getSpeedHistory().get(1).getString("SPEED") + " km/h", speed.getText().toString());

        // once the activity is gone, the frame polls no more
        int polled = main.getVehicleHistory().size();
        controller.pause().stop().destroy();
        clock.advanceTimeBy(30, TimeUnit.SECONDS);
        settle();
        assertEquals(polled, main.getVehicleHistory().size());
    }

    @Test
    public void markerWalksOnWhenTheSpeedsComeLate() throws JSONException, InterruptedException {
        MainActivity main = followFromLiveTracking(start().get());
        // a slow network: the positions come, the speed replies (the frame's only Single) not yet
        RxJavaPlugins.setOnSingleSubscribe((single, observer) -> new SingleObserver<Object>() {
            @Override public void onSubscribe(Disposable d) { observer.onSubscribe(d); }
            @Override public void onSuccess(Object value) { }
            @Override public void onError(Throwable e) { }
        });
        clock.triggerActions();
        waitFor(() -> main.getVehicleHistory().size() == 2);
        clock.advanceTimeBy(30, TimeUnit.SECONDS);
        waitFor(() -> main.getVehicleHistory().size() == 3);
        Marker marker = map((SupportMapFragment) main.getSupportFragmentManager().findFragmentById(R.id.map_main)).getMarkers().get(0);
        LatLng last = main.getVehicleHistory().get(2).getPosition();
        walkTo(marker, last, 90);

        // the speeds come again: each is kept beside its own position, past the lost ones, and shows when the marker gets there
        RxJavaPlugins.setOnSingleSubscribe(null);
        for (int i = 0; i < 2; i++) {
            // the vehicle moves on before the next poll
            Thread.sleep(100);
            poll(main, 30);
        }
        int newest = main.getVehicleHistory().size() - 1;
        LatLng next = main.getVehicleHistory().get(newest).getPosition();
        walkTo(marker, next, 180);
        assertEquals(main.getSpeedHistory().get(newest).getString("SPEED") + " km/h",
                ((TextView) main.findViewById(R.id.tv_vehicle_speed)).getText().toString());
    }

    @Test
    public void closingTheFrameDropsTheVehicleAndTappingItOpensLiveTrackingOnIt() {
        MainActivity main = followFromLiveTracking(start().get());
        poll(main, 0);
        // the same vehicle handed over again, through live tracking's unfollow question: still one marker
        Vehicle2 first = main.getSelectedVehicle();
        followFromLiveTracking(main);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(first.getId(), main.getSelectedVehicle().getId());
        View frame = main.findViewById(R.id.frame_left);
        GoogleMap map = map((SupportMapFragment) main.getSupportFragmentManager().findFragmentById(R.id.map_main));
        assertEquals(1, map.getMarkers().size());
        main.findViewById(R.id.iv_close).performClick();
        assertEquals(View.GONE, frame.getVisibility());
        assertTrue(map.getMarkers().isEmpty());
        assertEquals("0", main.getVehicleId());
        // and no polling is left running
        clock.advanceTimeBy(30, TimeUnit.SECONDS);
        settle();
        assertTrue(main.getVehicleHistory().isEmpty());

        // followed again, then the frame is tapped from another screen
        followFromLiveTracking(main);
        Vehicle2 followed = main.getSelectedVehicle();
        main.onDrawerItemClick(1);
        // the dashboard loaded and still: a tap is a press released within 100 ms
        waitFor(() -> main.findViewById(R.id.pbDashboard).getVisibility() != View.VISIBLE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View handle = main.findViewById(R.id.iv_move_frame);
        long now = SystemClock.uptimeMillis();
        handle.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        handle.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, main.findViewById(R.id.frame_left).getVisibility());
        LiveTracking live = (LiveTracking) main.getSupportFragmentManager().findFragmentById(R.id.frame_container);
        assertEquals(String.valueOf(followed.getId()), live.getArguments().getString("windowId"));
        TextView tooltipNo = live.getView().findViewById(R.id.tv_vehicle_no);
        waitFor(() -> tooltipNo.getText().toString().equals(followed.getNumber()));
    }
}
