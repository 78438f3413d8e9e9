/*
 * Robolectric tests for the live-tracking map screen. Each test signs in or starts the app, waits
 * for the LiveTracking fragment and its GoogleMap, then checks the markers, circles and polylines
 * on the map and the views in the tooltip. Small helpers find the fragment, the map, a marker by
 * its exact position or by having a title, the last blue polyline, and a port's value. The follow
 * test makes two swaps: Rx's computation scheduler becomes a TestScheduler, so the followed marker
 * moves only when the test advances it, and ApiClient.retrofit gets clients whose interceptors
 * drop or rewrite tooltip replies. The After method resets RxJavaPlugins so those scheduler
 * handlers do not carry into the next test.
 */
package com.taltator.flitrack.vts.fragments;

import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.taltator.aryagps.vts.R;
import com.taltator.flitrack.vts.FleetTest;
import com.taltator.flitrack.vts.main.DriverActivity;
import com.taltator.flitrack.vts.main.ImmobilizeActivity;
import com.taltator.flitrack.vts.main.MainActivity;
import com.taltator.flitrack.vts.network.ApiClient;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.schedulers.TestScheduler;

import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import retrofit2.Retrofit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 11: live tracking. A phone-sized screen, so that the vehicles are not all one cluster.
 */
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class LiveTrackingTest extends FleetTest {

    /** Vehicles standing still in the fleet data: the idle car (1002) and the stopped bus (1003). */
    private static final LatLng IDLE_CAR = new LatLng(28.6315, 77.2167);
    private static final LatLng STOPPED_BUS = new LatLng(28.5355, 77.271);

    @After
    public void realSchedulers() {
        // This clears both the computation and the IO scheduler handlers set in the follow test,
        // even when that test fails partway through.
        RxJavaPlugins.reset();
    }

    private static LiveTracking liveTracking(MainActivity main) {
        // The fragment can be committed after login returns, so this waits for the container to
        // hold a LiveTracking before casting; without the wait the lookup could find another
        // fragment or none.
        waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof LiveTracking);
        return (LiveTracking) main.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    private static GoogleMap map(LiveTracking live) {
        // getMapAsync delivers the map through a callback, so a one-element array serves as a slot
        // the lambda can write to; the wait ends once the slot is filled.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) live.getChildFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        waitFor(() -> map[0] != null);
        return map[0];
    }

    private static Marker markerAt(GoogleMap map, LatLng at) {
        for (Marker marker : map.getMarkers()) {
            // This compares LatLng exactly, so it only finds markers standing on a fleet-data
            // position, never one caught partway along a walk.
            if (marker.getPosition().equals(at)) return marker;
        }
        return null;
    }

    /** The marker live tracking puts on the followed vehicle: titled with its id. */
    private static Marker followMarker(GoogleMap map) {
        for (Marker marker : map.getMarkers()) {
            // This returns the first marker with any title, or null. It relies on the fleet
            // markers having no title and the follow marker being the only titled one.
            if (marker.getTitle() != null) return marker;
        }
        return null;
    }

    /** The newest blue line (the geofences are red). */
    private static Polyline trail(GoogleMap map) {
        Polyline trail = null;
        for (Polyline line : map.getPolylines()) {
            // Each blue line overwrites the last, so the final blue polyline in the map's list
            // wins. The result is null when there is none, which the tests read as no trail.
            if (line.getColor() == Color.BLUE) trail = line;
        }
        return trail;
    }

    private static String text(LiveTracking live, int id) {
        return ((TextView) live.getView().findViewById(id)).getText().toString();
    }

    private static void tap(LiveTracking live, GoogleMap map, Marker marker, String vehicleNumber) {
        map.clickMarker(marker);
        waitFor(() -> vehicleNumber.equals(text(live, R.id.tv_vehicle_no)));
    }

    /** The value the tooltip shows under a port's icon. */
    private static String port(LiveTracking live, String name) {
        ViewGroup ports = live.getView().findViewById(R.id.panel_ports);
        for (int i = 0; i < ports.getChildCount(); i++) {
            ViewGroup port = (ViewGroup) ports.getChildAt(i);
            // Each child of the ports panel is a group: its first child is the icon, whose content
            // description is the port name, and its second is the value text. The method returns
            // null when no port has that name.
            if (name.contentEquals(port.getChildAt(0).getContentDescription())) return ((TextView) port.getChildAt(1)).getText().toString();
        }
        return null;
    }

    private static void check(ListView list, String row) {
        for (int i = 0; i < list.getCount(); i++) {
            if (row.equals(list.getItemAtPosition(i))) {
                // performItemClick needs a row view, so a fresh one is built from the adapter; the
                // position is passed as both position and id.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                return;
            }
        }
        // Failing here makes a missing filter row fail the test at the selection, not later at a
        // marker count.
        throw new AssertionError("no row " + row);
    }

    private static String getString(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static Intent started(MainActivity main) {
        // This runs pending main-looper work first, so the startActivity from a click has happened
        // before the shadow is asked for the next started intent.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(main).getNextStartedActivity();
    }

    /** With no refresh the followed marker's walk reaches the last polled position and stands there; the next refreshes start it again. */
    private static void walkStandsStillThenGoesOn(GoogleMap map, TestScheduler walk) {
        LatLng[] shown = {null};
        int[] still = {0};
        // In the first phase, each check advances the walk 30 s and counts how many readings in a
        // row found the marker unmoved. For example, positions A, B, B, B, B give counts 0, 0, 1,
        // 2, 3; reaching 3 means the walk has stopped.
        waitFor(() -> {
            walk.advanceTimeBy(30, TimeUnit.SECONDS);
            still[0] = followMarker(map).getPosition().equals(shown[0]) ? still[0] + 1 : 0;
            shown[0] = followMarker(map).getPosition();
            return still[0] == 3;
        });
        waitFor(() -> {
            // In the second phase, idling the looper 30 s lets the refresh timer poll again, and
            // advancing the walk lets the marker move. The phase ends when the marker leaves its
            // stopped position.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
            walk.advanceTimeBy(30, TimeUnit.SECONDS);
            return !shown[0].equals(followMarker(map).getPosition());
        });
    }

    @Test
    public void startScreenShowsTheAccountsVehiclesAndATappedVehiclesTooltip() throws JSONException {
        // north's start screen: the three vehicles and the two geofences of its company
        MainActivity main = logIn(activate(SERVER), "north", "north@123").get();
        LiveTracking live = liveTracking(main);
        GoogleMap map = map(live);
        // This account sees three markers; the default account used by start() sees five.
        waitFor(() -> map.getMarkers().size() == 3);
        assertNotNull(markerAt(map, IDLE_CAR));
        assertNotNull(markerAt(map, STOPPED_BUS));
        // Of the two geofences, one is a circle; its centre and 500 m radius are checked here. The
        // other shows as the first polyline, with five points.
        assertEquals(1, map.getCircles().size());
        assertEquals(new LatLng(28.7158, 77.1757), map.getCircles().get(0).getCenter());
        assertEquals(500, map.getCircles().get(0).getRadius(), 0.1);
        assertEquals(5, map.getPolylines().get(0).getPoints().size());

        // tap waits until the tooltip shows this vehicle number, so the reads that follow see the
        // tapped car's details and not a previous one's.
        tap(live, map, markerAt(map, IDLE_CAR), "DL01LV5678");
        assertEquals("Connaught Place, New Delhi", text(live, R.id.ttLocation));
        assertEquals("0 km/h", text(live, R.id.ttSpeed));
        assertEquals(getString(R.string.on), port(live, "IGNITION"));
        // This car's door port shows the text na, and the temperature row is hidden because it
        // reports no temperature.
        assertEquals("na", port(live, "DOOR"));
        assertEquals(View.GONE, live.getView().findViewById(R.id.lay_temperature).getVisibility());
        // the tapped vehicle is followed: its own marker, with the icon of its status, and its number as the title
        waitFor(() -> followMarker(map) != null);
        assertEquals("1002", followMarker(map).getTitle());
        // A Robolectric shadow bitmap records the drawable it was decoded from, so the name's
        // suffix shows which status icon was used.
        assertTrue(shadowOf(followMarker(map).getIcon().getBitmap()).getDescription().endsWith("drawable/vehicle_idle"));
        assertEquals("DL01LV5678", main.getSupportActionBar().getTitle());

        live.getView().findViewById(R.id.ttDriver).performClick();
        // Tapping the driver field starts DriverActivity. The driver's details go in the
        // DRIVER_INFO string extra, which includes the driver's name.
        Intent driver = started(main);
        assertEquals(DriverActivity.class.getName(), driver.getComponent().getClassName());
        assertTrue(driver.getStringExtra("DRIVER_INFO").contains("Suresh Yadav"));

        // the reply's time is on the 24-hour clock, the tooltip's on the 12-hour one
        live.updateVehicleInfo(new JSONObject().put("VEHICLE_ID", 1002).put("VEHICLE_NUMBER", "DL01LV5678").put("LAT", IDLE_CAR.latitude)
                .put("LON", IDLE_CAR.longitude).put("SPEED", "0").put("SPEEDUNIT", "km/h").put("VEHICLETYPE", "Car")
                .put("DATA_RECEIVED_TIME", "16-12-2026 12:36:52"));
        // The seconds are dropped and noon counts as PM, so 12:36:52 is shown as 12:36 PM.
        assertEquals("12:36 PM", text(live, R.id.tv_time));
    }

    @Test
    public void filtersNarrowTheMapAndAFilterThatLeavesNothingEmptiesIt() {
        // start() signs in with an account that sees five reporting vehicles across companies, not
        // north's three.
        MainActivity main = start().get();
        openDrawerEntry(main, "Live Tracking");
        LiveTracking live = liveTracking(main);
        GoogleMap map = map(live);
        waitFor(() -> map.getMarkers().size() == 5);
        View filterPanel = live.getView().findViewById(R.id.filterPanel);
        shadowOf(main).clickMenuItem(R.id.menu_filter);
        // The test waits for both the panel and the end of its progress bar, so the company list
        // is loaded before any row is picked.
        waitFor(() -> filterPanel.getVisibility() == View.VISIBLE
                && live.getView().findViewById(R.id.pbFilter).getVisibility() != View.VISIBLE);
        // the lists below the company need a company first
        assertEquals(getString(R.string.please_select_company),
                waitForToast(() -> live.getView().findViewById(R.id.btnVehicle).performClick()));

        // a company alone: its two vehicles that report (the third never has)
        check(openList(live.getView(), R.id.btnCompany, R.id.lvCompany), "Metro Cold Chain");
        // Done applies the selection, closes the panel and redraws only the matching vehicles.
        live.getView().findViewById(R.id.btnDone).performClick();
        waitFor(() -> map.getMarkers().size() == 2);
        assertNotNull(markerAt(map, new LatLng(28.5708, 77.3261)));
        assertNull(markerAt(map, IDLE_CAR));
        assertEquals(View.GONE, filterPanel.getVisibility());

        // down to the one vehicle that has never reported: nothing is left on the map
        shadowOf(main).clickMenuItem(R.id.menu_filter);
        // The branch and group narrow the list further, within the company already chosen.
        check(openList(live.getView(), R.id.btnBranch, R.id.lvBranch), "Noida Hub");
        check(openList(live.getView(), R.id.btnGroup, R.id.lvGroup), "Reefers");
        ListView vehicles = openList(live.getView(), R.id.btnVehicle, R.id.lvVehicle);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < vehicles.getCount(); i++) rows.add(String.valueOf(vehicles.getItemAtPosition(i)));
        // The vehicle list holds only vehicles of the chosen group, so DL01LT1234, which belongs
        // to another company, is absent.
        assertTrue(rows.containsAll(Arrays.asList("HR26CT1111", "UP16CT2222", "HR55RF3333")));
        assertFalse(rows.contains("DL01LT1234"));
        check(vehicles, "UP16CT2222");
        // With only the never-reported vehicle chosen, Done shows the no-data toast, clears every
        // marker and leaves the panel open.
        assertEquals(getString(R.string.nodata_available),
                waitForToast(() -> live.getView().findViewById(R.id.btnDone).performClick()));
        assertEquals(0, map.getMarkers().size());
        assertEquals(View.VISIBLE, filterPanel.getVisibility());

        // the reefer truck alone, with its temperature in the tooltip
        check(vehicles, "UP16CT2222");
        check(vehicles, "HR55RF3333");
        live.getView().findViewById(R.id.btnDone).performClick();
        waitFor(() -> map.getMarkers().size() == 1);
        tap(live, map, map.getMarkers().get(0), "HR55RF3333");
        assertEquals(View.VISIBLE, live.getView().findViewById(R.id.lay_temperature).getVisibility());
        RecyclerView temperatures = live.getView().findViewById(R.id.rv_temperature);
        // The reefer reports one temperature sensor, so the tooltip's temperature list has a
        // single row.
        assertEquals(1, temperatures.getAdapter().getItemCount());
    }

    @Test
    public void followingARunningVehicleDrawsItsTrailAndBackEndsIt() throws InterruptedException {
        MainActivity main = logIn(activate(SERVER), "north", "north@123").get();
        LiveTracking live = liveTracking(main);
        GoogleMap map = map(live);
        waitFor(() -> map.getMarkers().size() == 3);
        Marker truck = null;
        // The truck is the one marker standing on neither of the two still positions.
        for (Marker marker : map.getMarkers()) {
            if (!marker.getPosition().equals(IDLE_CAR) && !marker.getPosition().equals(STOPPED_BUS)) truck = marker;
        }
        // the followed marker's walk between the polled positions runs on Rx's clock
        TestScheduler walk = new TestScheduler();
        // The handler is set before the tap, so the walk created when following starts is
        // scheduled on the TestScheduler.
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> walk);
        tap(live, map, truck, "DL01LT1234");
        waitFor(() -> followMarker(map) != null);
        View collecting = live.getView().findViewById(R.id.tvCollectData);
        // Right after the tap, the collecting notice is shown and no trail is drawn yet.
        assertEquals(View.VISIBLE, collecting.getVisibility());
        assertNull(trail(map));

        // every refresh adds a position; from the third on the marker walks along them, leaving a blue trail
        waitFor(() -> {
            // Idling the looper 30 s lets the refresh fire; advancing the walk then moves the
            // marker along the positions collected so far.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
            walk.advanceTimeBy(30, TimeUnit.SECONDS);
            return trail(map) != null;
        });
        List<LatLng> points = trail(map).getPoints();
        // The trail's last point is the follow marker's current position.
        assertEquals(followMarker(map).getPosition(), points.get(points.size() - 1));
        assertEquals(View.GONE, collecting.getVisibility());
        assertEquals(View.VISIBLE, live.getView().findViewById(R.id.panel_window).getVisibility());

        walkStandsStillThenGoesOn(map, walk);

        // the tooltip's answers get lost while the positions still come: the walk goes on past the positions without details
        Retrofit served = ApiClient.retrofit;
        OkHttpClient client = (OkHttpClient) served.callFactory();
        // OkHttp's newBuilder shares the dispatcher with the original client, so waits on
        // client.dispatcher() also cover calls made through this client. The form body is copied
        // into a buffer to read which method a request calls.
        ApiClient.retrofit = served.newBuilder().client(client.newBuilder().addInterceptor(chain -> {
            Buffer form = new Buffer();
            chain.request().body().writeTo(form);
            if (form.readUtf8().contains("method=getToolTipData")) throw new IOException("lost");
            return chain.proceed(chain.request());
        }).build()).build();
        for (int i = 0; i < 4; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
            // Each round waits until no call is running, so every poll has been answered before
            // the next one.
            waitFor(() -> client.dispatcher().runningCallsCount() == 0);
            // the truck moves on before the next poll
            Thread.sleep(100);
        }
        walkStandsStillThenGoesOn(map, walk);

        // one answer of four is lost: each leg ends on its own position's details (the lost one's keeps
        // the earlier ones), never on a later position's. Each answer tells by its speed which poll
        // it followed, and the answers are asked for at once.
        waitFor(() -> client.dispatcher().runningCallsCount() == 0);
        // IO work now runs on the subscribing thread through the trampoline scheduler.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        String truckId = followMarker(map).getTitle();
        List<LatLng> polled = new ArrayList<>();
        int[] answers = {0};
        ApiClient.retrofit = served.newBuilder().client(client.newBuilder().addInterceptor(chain -> {
            Buffer form = new Buffer();
            chain.request().body().writeTo(form);
            String request = form.readUtf8();
            boolean poll = request.contains("method=getLiveTrackingData"), tooltip = request.contains("method=getToolTipData");
            // The second tooltip request counted is the one lost. Requests are counted before they
            // proceed, so the lost one still counts as asked.
            if (tooltip && ++answers[0] == 2) throw new IOException("lost");
            Response response = chain.proceed(chain.request());
            if (!poll && !tooltip) return response;
            JsonObject body = new JsonParser().parse(response.body().string()).getAsJsonObject();
            for (JsonElement row : body.getAsJsonArray("DATA")) {
                JsonObject vehicle = row.getAsJsonObject();
                // Only the followed truck's polled position is recorded, in poll order, so
                // polled's indexes number the positions.
                if (poll && truckId.equals(vehicle.get("VEHICLE_ID").getAsString())) {
                    polled.add(new LatLng(vehicle.get("LAT").getAsDouble(), vehicle.get("LON").getAsDouble()));
                }
                // The tooltip's SPEED becomes the index of the latest recorded position. For
                // example, after the first poll polled has one entry, so the answer says 0.
                if (tooltip) vehicle.addProperty("SPEED", String.valueOf(polled.size() - 1));
            }
            // Reading the body consumed it, so a new body is built from the edited JSON, keeping
            // the content type.
            return response.newBuilder().body(ResponseBody.create(response.body().contentType(), body.toString())).build();
        }).build()).build();
        for (int i = 0; i < 4; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
            // asked is a final copy of the round number for the lambda. Each round waits until
            // that many tooltip requests have been made and none are running.
            int asked = i + 1;
            waitFor(() -> answers[0] == asked && client.dispatcher().runningCallsCount() == 0);
            Thread.sleep(100);
        }
        Map<Integer, String> shownAt = new TreeMap<>();
        // The walk advances in 100 ms steps, at most 6000 of them (600 s), or until position 3 is
        // reached. At each step where the marker is within 1e-9 (sum of absolute differences) of a
        // polled position, the shown speed is recorded against that position's index.
        for (int step = 0; step < 6000 && !shownAt.containsKey(3); step++) {
            walk.advanceTimeBy(100, TimeUnit.MILLISECONDS);
            shadowOf(Looper.getMainLooper()).idle();
            LatLng at = followMarker(map).getPosition();
            for (int m = 0; m < polled.size(); m++) {
                if (Math.abs(at.latitude - polled.get(m).latitude) + Math.abs(at.longitude - polled.get(m).longitude) < 1e-9) {
                    shownAt.put(m, text(live, R.id.ttSpeed).split(" ")[0]);
                }
            }
        }
        // The answers carried speeds 0, lost, 2 and 3. Position 1's answer was lost, so it keeps
        // position 0's details; positions 2 and 3 show their own.
        assertEquals("{0=0, 1=0, 2=2, 3=3}", shownAt.toString());
        // The original Retrofit is restored so the back step below is answered normally.
        ApiClient.retrofit = served;

        // back ends the follow: the trail and the follow marker go, the company's vehicles come back
        main.onBackPressed();
        // Back removes the follow marker and brings the company's three markers back.
        waitFor(() -> map.getMarkers().size() == 3 && followMarker(map) == null);
        assertNull(trail(map));
        assertEquals(View.GONE, live.getView().findViewById(R.id.panel_window).getVisibility());
    }

    @Test
    public void immobilizerCommandsFromTheTooltipReachTheServerOverSoap() {
        MainActivity main = logIn(activate(SERVER), "north", "north@123").get();
        LiveTracking live = liveTracking(main);
        GoogleMap map = map(live);
        waitFor(() -> map.getMarkers().size() == 3);
        View setting = live.getView().findViewById(R.id.ttSetting);

        // the bus has neither immobilizer nor security: its tooltip offers no commands
        tap(live, map, markerAt(map, STOPPED_BUS), "DL03BS4321");
        // The settings button is hidden when the vehicle has no immobilizer and no security.
        assertEquals(View.GONE, setting.getVisibility());
        // Back ends the bus follow, and the test waits for the car's marker to return before
        // tapping it.
        main.onBackPressed();
        waitFor(() -> markerAt(map, IDLE_CAR) != null);

        // the car has an immobilizer only
        tap(live, map, markerAt(map, IDLE_CAR), "DL01LV5678");
        assertEquals(View.VISIBLE, setting.getVisibility());
        setting.performClick();
        Intent intent = started(main);
        assertEquals(ImmobilizeActivity.class.getName(), intent.getComponent().getClassName());
        // The flags travel as the strings TRUE and FALSE, not as booleans.
        assertEquals("1002", intent.getStringExtra("vehicleId"));
        assertEquals("TRUE", intent.getStringExtra("isImmobilize"));
        assertEquals("FALSE", intent.getStringExtra("isSecurity"));
        // The activity is built from the captured intent, so it receives the same extras the
        // tooltip sent.
        ImmobilizeActivity commands = Robolectric.buildActivity(ImmobilizeActivity.class, intent).setup().get();
        assertEquals("DL01LV5678", commands.getSupportActionBar().getTitle());
        assertEquals(View.GONE, commands.findViewById(R.id.panel_SEC).getVisibility());
        CompoundButton immobilizer = commands.findViewById(R.id.swImmobilize);
        // Each switch change sends a command, and the toast names the command and the plate.
        assertEquals("Immobilizer On command sent to DL01LV5678", waitForToast(() -> immobilizer.setChecked(true)));
        assertEquals("Immobilizer Off command sent to DL01LV5678", waitForToast(() -> immobilizer.setChecked(false)));
    }
}
