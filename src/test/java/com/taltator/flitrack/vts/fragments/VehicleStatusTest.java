/*
 * Robolectric tests for the vehicle status list, with package-private static helpers that
 * TemperatureReportTest reuses. open finds a drawer entry by its title string, clicks it, and
 * waits until the list has rows or the empty text shows. rows reads one text view from every
 * adapter row. search types into the search box, waits for the row count to drop and checks each
 * remaining row. The tests cover search by plate and by place, the no-match text, pull-down
 * reload, and reload without a network.
 */
package com.taltator.flitrack.vts.fragments;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.taltator.aryagps.vts.R;
import com.taltator.flitrack.vts.FleetTest;
import com.taltator.flitrack.vts.adapters.DrawerAdapter;
import com.taltator.flitrack.vts.main.MainActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 9: the vehicle status list, searched by plate or place and reloaded by pulling down. */
public class VehicleStatusTest extends FleetTest {

    /** The plates the list's rows show. */
    static List<String> rows(ListView list) {
        return rows(list, R.id.txtV_No);
    }

    /** The texts the list's rows show in the view of this id. */
    static List<String> rows(ListView list, int id) {
        List<String> texts = new ArrayList<>();
        // Each row is built from the adapter with no convertView, so rows scrolled off screen are
        // read too.
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            texts.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString());
        return texts;
    }

    /** Searches, waits for the list to narrow, and checks that each row left has the text in its plate or its place. */
    static List<String> search(View screen, String text) {
        ListView list = screen.findViewById(R.id.lvDashboardDetail);
        int before = list.getAdapter().getCount();
        ((EditText) screen.findViewById(R.id.edSearch)).setText(text);
        // The wait ends only once the count falls below the count before typing, so a search text
        // must remove at least one row.
        waitFor(() -> list.getAdapter().getCount() < before);
        List<String> plates = rows(list), places = rows(list, R.id.txtLocation);
        for (int i = 0; i < plates.size(); i++)
            assertTrue(plates.get(i) + ", " + places.get(i), (plates.get(i) + "\n" + places.get(i)).toLowerCase().contains(text.toLowerCase()));
        return plates;
    }

    /** Opens the drawer entry of this title and waits for its first rows. */
    static DashboardDetailFragment open(MainActivity main, int title) {
        DrawerAdapter drawer = (DrawerAdapter) ((RecyclerView) main.findViewById(R.id.rv_drawer)).getAdapter();
        // The search starts at index 1, skipping entry 0. It has no upper bound, so a title
        // missing from the drawer runs past the end.
        int entry = 1;
        while (!drawer.getItem(entry).equals(main.getString(title))) entry++;
        main.onDrawerItemClick(entry);
        // The fragment swap is committed on the main looper, so the looper is idled before the
        // container is read.
        shadowOf(Looper.getMainLooper()).idle();
        DashboardDetailFragment screen = (DashboardDetailFragment) main.getSupportFragmentManager().findFragmentById(R.id.frame_container);
        ListView list = screen.getView().findViewById(R.id.lvDashboardDetail);
        View empty = screen.getView().findViewById(R.id.txtNoDataAvalable);
        waitFor(() -> list.getAdapter().getCount() > 0 || empty.getVisibility() == View.VISIBLE);
        return screen;
    }

    @Test
    public void listsEveryVehicleAndSearchFindsByPlateOrPlace() {
        MainActivity main = start().get();
        View screen = open(main, R.string.VEHICLE_STATUS).getView();
        ListView list = screen.findViewById(R.id.lvDashboardDetail);
        assertEquals(main.getString(R.string.VEHICLE_STATUS), main.getSupportActionBar().getTitle());
        assertTrue(rows(list).containsAll(Arrays.asList("DL01LT1234", "DL01LV5678", "DL03BS4321", "HR26CT1111", "UP16CT2222", "HR55RF3333")));

        assertTrue(search(screen, "dl0").containsAll(Arrays.asList("DL01LT1234", "DL01LV5678", "DL03BS4321")));
        ((EditText) screen.findViewById(R.id.edSearch)).setText("");
        // The full list has to come back before the next search, because search waits for the
        // count to drop.
        waitFor(() -> list.getAdapter().getCount() >= 6);
        List<String> found = search(screen, "OKHLA");
        assertTrue(found.contains("DL03BS4321"));
        assertFalse(found.contains("DL01LV5678"));
    }

    @Test
    public void noMatchIsToldAndPullingDownReloadsTheWholeList() {
        MainActivity main = start().get();
        DashboardDetailFragment fragment = open(main, R.string.VEHICLE_STATUS);
        View screen = fragment.getView();
        ListView list = screen.findViewById(R.id.lvDashboardDetail);
        TextView told = screen.findViewById(R.id.txtNoDataAvalable);
        int all = list.getAdapter().getCount();

        // With zero rows left, search's per-row check has nothing to test, and the empty text is
        // checked instead.
        assertEquals(0, search(screen, "zz9").size());
        assertEquals(View.VISIBLE, told.getVisibility());
        assertEquals(main.getString(R.string.no_match_found_for) + " zz9", told.getText().toString());

        // the pull-down gesture calls the fragment's listener: the list is asked for again
        View loading = screen.findViewById(R.id.pbDD);
        // onRefresh is called directly, since the pull-down gesture is not simulated.
        fragment.onRefresh();
        assertEquals(View.VISIBLE, loading.getVisibility());
        waitFor(() -> loading.getVisibility() != View.VISIBLE && list.getAdapter().getCount() == all);
        // A reload also clears the search box and hides the no-match text.
        assertEquals("", ((EditText) screen.findViewById(R.id.edSearch)).getText().toString());
        assertEquals(View.GONE, told.getVisibility());

        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, refresh shows the no-internet toast and leaves the current rows
        // in place.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertEquals(main.getString(R.string.no_internet), waitForToast(fragment::onRefresh));
        assertEquals(all, list.getAdapter().getCount());
    }
}
