/*
 * Checks DashboardFragment's per-status vehicle counts and what a tap on a status tile does, for
 * three accounts with different vehicles and rights. The static helpers read state only from the
 * views: the fragment in the main container, a TextView's text, the plates in a list adapter, and
 * the last snackbar text in the window. The first test checks that the tiles add up to the total
 * and that the running tile opens a detail list filtered by status. The second test checks empty
 * tiles, a refresh that fails on the network, and a refresh with no connection. The third test
 * checks that taps are ignored without the vehicle status right.
 */
package com.taltator.flitrack.vts.fragments;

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
import com.taltator.flitrack.vts.main.MainActivity;
import com.taltator.flitrack.vts.model.Vehicle;
import com.taltator.flitrack.vts.network.ApiClient;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

/** Job 8: the dashboard's vehicle counts per status; a tile opens the vehicles of its status. */
public class DashboardTest extends FleetTest {

    /**
     * Returns the fragment currently in frame_container, or null when none is attached; screens
     * replace one another in this container.
     */
    static Fragment shown(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The plates of the list's rows. */
    static List<String> plates(ListView list) {
        List<String> plates = new ArrayList<>();
        // Plates come in adapter order, so a comparison with a fixed list also checks the order.
        for (int i = 0; i < list.getAdapter().getCount(); i++) plates.add(((Vehicle) list.getAdapter().getItem(i)).getNumber());
        return plates;
    }

    /** The text of the snackbar shown last, or null. */
    static String snackbar(View view) {
        // The walk is depth-first and keeps overwriting found, so the last matching view in child
        // order wins; with no snackbar it returns null.
        if (view instanceof TextView && view.getId() == android.support.design.R.id.snackbar_text) return ((TextView) view).getText().toString();
        if (!(view instanceof ViewGroup)) return null;
        String found = null;
        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            String text = snackbar(((ViewGroup) view).getChildAt(i));
            if (text != null) found = text;
        }
        return found;
    }

    @Test
    public void countsPerStatusAndATileOpensTheVehiclesOfItsStatus() {
        MainActivity main = start().get();
        // Both conditions are needed because the fragment is attached before its counts arrive;
        // "2" running marks the first answer as shown.
        waitFor(() -> shown(main) instanceof DashboardFragment && text(shown(main).getView(), R.id.tvRunning).equals("2"));
        View dashboard = shown(main).getView();
        assertEquals("1", text(dashboard, R.id.tvIdle));
        assertEquals("1", text(dashboard, R.id.tvStop));
        assertEquals("1", text(dashboard, R.id.tvInactive));
        int sum = 0;
        // The five status tiles must add up to the total tile; with 2, 1, 1, 1 and 0 shown, the
        // total must read 5.
        for (int id : new int[]{R.id.tvRunning, R.id.tvIdle, R.id.tvStop, R.id.tvInactive, R.id.tvNoData}) sum += Integer.parseInt(text(dashboard, id));
        assertEquals(String.valueOf(sum), text(dashboard, R.id.tvTotal));

        dashboard.findViewById(R.id.vgRunning).performClick();
        // Idling runs the fragment transaction the tap posted, so shown(main) returns the new
        // screen.
        shadowOf(Looper.getMainLooper()).idle();
        // The detail screen learns which status to list from its "status" argument.
        assertEquals("RUNNING", shown(main).getArguments().getString("status"));
        ListView list = shown(main).getView().findViewById(R.id.lvDashboardDetail);
        waitFor(() -> list.getAdapter().getCount() > 0);
        assertEquals(Arrays.asList("DL01LT1234", "HR55RF3333"), plates(list));
    }

    @Test
    public void emptyAndNoDataTilesOnlyTellAndOfflineCountsStay() {
        // north sees company 10 only: nothing inactive, nothing without data
        MainActivity main = logIn(activate(SERVER), "north", "north@123").get();
        main.onDrawerItemClick(1);
        shadowOf(Looper.getMainLooper()).idle();
        Fragment dashboard = shown(main);
        View view = dashboard.getView();
        waitFor(() -> text(view, R.id.tvRunning).equals("1"));
        assertEquals("0", text(view, R.id.tvInactive));

        view.findViewById(R.id.vgInactive).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(main.getString(R.string.nodata_available), snackbar(main.getWindow().getDecorView()));
        view.findViewById(R.id.vgNoData).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(main.getString(R.string.no_data), snackbar(main.getWindow().getDecorView()));
        assertSame(dashboard, shown(main));

        // a request lost on the way: the server message, the progress bar goes and the counts stay
        Retrofit served = ApiClient.retrofit;
        ApiClient.retrofit = served.newBuilder().client(((OkHttpClient) served.callFactory()).newBuilder()
                .addInterceptor(chain -> { throw new IOException("lost"); }).build()).build();
        assertEquals(main.getString(R.string.oops_something_wrong_server), waitForToast(() -> ((DashboardFragment) dashboard).onRefresh()));
        ApiClient.retrofit = served;
        // After the failure the progress bar is hidden again and the last counts remain.
        assertEquals(View.INVISIBLE, view.findViewById(R.id.pbDashboard).getVisibility());
        assertEquals("1", text(view, R.id.tvRunning));

        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info, refresh stops at the no-internet toast before any request
        // is made, and the counts still read "1".
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertEquals(main.getString(R.string.no_internet), waitForToast(() -> ((DashboardFragment) dashboard).onRefresh()));
        assertEquals("1", text(view, R.id.tvRunning));
    }

    @Test
    public void withoutTheVehicleStatusRightTheTilesIgnoreTaps() {
        // viewer may open the dashboard (1258) only
        MainActivity main = logIn(activate(SERVER), "viewer", "viewer@123").get();
        waitFor(() -> shown(main) instanceof DashboardFragment && text(shown(main).getView(), R.id.tvRunning).equals("1"));
        Fragment dashboard = shown(main);
        View view = dashboard.getView();
        view.findViewById(R.id.vgRunning).performClick();
        view.findViewById(R.id.vgTotal).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The same fragment and no snackbar show that neither tap had any effect.
        assertSame(dashboard, shown(main));
        assertEquals(null, snackbar(main.getWindow().getDecorView()));
    }
}
