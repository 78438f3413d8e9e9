package com.taltator.flitrack.vts.fragments;

import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.AutoCompleteTextView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.android.volley.CacheDispatcher;
import com.android.volley.NetworkDispatcher;
import com.taltator.aryagps.vts.R;
import com.taltator.flitrack.vts.FleetTest;
import com.taltator.flitrack.vts.main.MainActivity;
import com.taltator.flitrack.vts.model.Vehicle;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 12: the vehicles within the radius of the chosen one, listed and on the map, with the route to one. */
public class FindNearByTest extends FleetTest {

    private MainActivity main;
    private FindNearBy nearBy;
    private GoogleMap map;

    /** MainActivity opens the screen by its title (this build has no drawer entry for it). */
    private void open() {
        main = start().get();
        main.openScreen(main.getString(R.string.near_by_vehicle), null, false);
        shadowOf(Looper.getMainLooper()).idle();
        nearBy = (FindNearBy) main.getSupportFragmentManager().findFragmentById(R.id.frame_container);
        ((SupportMapFragment) main.getSupportFragmentManager().findFragmentById(R.id.map_container)).getMapAsync(m -> map = m);
        waitFor(() -> map != null);
        // the account's vehicles arrive before anything is typed
        AutoCompleteTextView search = nearBy.getView().findViewById(R.id.search_src_text);
        waitFor(() -> search.getAdapter() != null && search.getAdapter().getCount() > 1);
    }

    /** Types the vehicle number in the search box and taps the one row it leaves. */
    private void choose(String number) {
        AutoCompleteTextView search = nearBy.getView().findViewById(R.id.search_src_text);
        search.requestFocus();
        search.setText(number);
        waitFor(() -> search.getAdapter().getCount() == 1
                && ((Vehicle) search.getAdapter().getItem(0)).getNumber().equals(number));
        search.showDropDown();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestListPopupWindow().performItemClick(0);
    }

    private Marker marker(String title) {
        for (Marker m : map.getMarkers()) if (title.equals(m.getTitle())) return m;
        throw new AssertionError("no marker " + title);
    }

    /** The text of a view in the info window the map shows. */
    private String infoText(int id) {
        return ((TextView) map.getInfoWindow().findViewById(id)).getText().toString();
    }

    /** Volley's dispatcher threads alive now. */
    private static long volleyThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof CacheDispatcher || t instanceof NetworkDispatcher).count();
    }

    private List<String> titles() {
        List<String> titles = new ArrayList<>();
        for (Marker m : map.getMarkers()) titles.add(m.getTitle());
        titles.sort(null);
        return titles;
    }

    @Test
    public void vehiclesWithinTheRadiusAreMappedAndOneIsRoutedTo() {
        open();
        choose("DL01LT1234");
        assertEquals("DL01LT1234", ((TextView) nearBy.getView().findViewById(R.id.search_src_text)).getText().toString());
        waitFor(() -> !map.getMarkers().isEmpty());
        // within 20 km of the chosen truck (itself among them): the STOP and the INACTIVE vehicle
        assertEquals(Arrays.asList("DL01LT1234", "DL03BS4321", "HR26CT1111"), titles());
        assertEquals("20000 meter", ((TextView) nearBy.getView().findViewById(R.id.tv_radius)).getText().toString());
        Circle circle = map.getCircles().get(0);
        assertEquals(20000, circle.getRadius(), 0);

        Marker target = marker("HR26CT1111");
        long threads = volleyThreads();
        map.clickMarker(target);
        waitFor(() -> !map.getPolylines().isEmpty());
        List<LatLng> route = map.getPolylines().get(0).getPoints();
        assertEquals(circle.getCenter().latitude, route.get(0).latitude, 1e-4);
        assertEquals(circle.getCenter().longitude, route.get(0).longitude, 1e-4);
        assertEquals(target.getPosition(), route.get(route.size() - 1));
        assertEquals("HR26CT1111", map.getInfoWindowMarker().getTitle());
        String detail = infoText(R.id.tv_detail);
        assertTrue(detail, detail.matches("[0-9.]+ km - .*min.* away from target"));
        // the directions request's threads end with its answer
        waitFor(() -> volleyThreads() == threads);

        // after a route to another vehicle, the first route's marker still tells its own target and distance
        map.clickMarker(marker("DL03BS4321"));
        waitFor(() -> map.getPolylines().size() == 2);
        assertEquals("DL03BS4321", infoText(R.id.tv_target));
        map.clickMarker(marker("HR26CT1111"));
        map.clickMarker(marker("HR26CT1111"));
        assertEquals("HR26CT1111", map.getInfoWindowMarker().getTitle());
        assertEquals("HR26CT1111", infoText(R.id.tv_target));
        assertEquals(detail, infoText(R.id.tv_detail));
    }

    @Test
    public void noRouteToItselfAndASecondTapHidesTheRoute() {
        open();
        choose("DL01LT1234");
        waitFor(() -> !map.getMarkers().isEmpty());
        map.clickMarker(marker("DL01LT1234"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(map.getPolylines().isEmpty());

        map.clickMarker(marker("DL03BS4321"));
        waitFor(() -> !map.getPolylines().isEmpty());
        Polyline route = map.getPolylines().get(0);
        map.clickMarker(marker("DL03BS4321"));
        assertFalse(route.isVisible());
        map.clickMarker(marker("DL03BS4321"));
        assertTrue(route.isVisible());
        assertEquals(1, map.getPolylines().size());
    }

    @Test
    public void nothingElseWithinASmallRadiusAndAVehicleWithoutPosition() {
        open();
        choose("DL01LT1234");
        waitFor(() -> map.getMarkers().size() > 1);
        // dragged down to 5 km: the truck is alone in its circle
        SeekBar radius = nearBy.getView().findViewById(R.id.sb_radius);
        radius.setProgress(5);
        nearBy.onStopTrackingTouch(radius);
        waitFor(() -> map.getMarkers().size() == 1);
        assertEquals(Arrays.asList("DL01LT1234"), titles());
        assertEquals(5000, map.getCircles().get(0).getRadius(), 0);

        // a vehicle that never reported has no point to search around
        choose("UP16CT2222");
        AlertDialog noData = waitForAlert();
        assertEquals(main.getString(R.string.no_data_available) + " UP16CT2222",
                ((TextView) noData.findViewById(android.R.id.message)).getText().toString());
        assertEquals(Arrays.asList("DL01LT1234"), titles());
    }
}
