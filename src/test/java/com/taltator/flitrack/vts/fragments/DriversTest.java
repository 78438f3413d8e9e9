package com.taltator.flitrack.vts.fragments;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.taltator.aryagps.vts.R;
import com.taltator.flitrack.vts.FleetTest;
import com.taltator.flitrack.vts.main.DriverActivity;
import com.taltator.flitrack.vts.main.MainActivity;
import com.taltator.flitrack.vts.main.RoutInfoReportsActivity;
import com.taltator.flitrack.vts.reports.ReportsHomeTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 24: the driver list with each driver's photo from the server, and DriverActivity. (The app has
 * no way to add or edit a driver: DriverActivity shows the driver the live tooltip hands it.)
 */
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class DriversTest extends FleetTest {

    /** Photos Picasso has downloaded so far (it counts them on its own thread). */
    private static int downloads() {
        return Picasso.with(RuntimeEnvironment.getApplication()).getSnapshot().downloadCount;
    }

    /** Runs the clock until the photos are drawn (Picasso waits for the next frame's layout). */
    private static void waitForPhotos(BooleanSupplier drawn) {
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return drawn.getAsBoolean();
        });
    }

    private static RoutInfoReportsActivity driverList(MainActivity main) {
        RoutInfoReportsActivity drivers = ReportsHomeTest.openReport(main, ReportsHomeTest.openReportsHome(main), R.id.cv_driver_info);
        RecyclerView rows = drivers.findViewById(R.id.rv_list);
        waitFor(() -> rows.getChildCount() == 4);
        return drivers;
    }

    @Test
    public void driverListShowsEachDriverWithThePhotoFromTheServer() {
        int before = downloads();
        RoutInfoReportsActivity drivers = driverList(start().get());
        RecyclerView rows = drivers.findViewById(R.id.rv_list);
        String shown = ReportsHomeTest.texts(rows);
        assertTrue(shown.contains("Ramesh Kumar\nDL01LT1234\n9811000601\n"));
        assertTrue(shown.contains("Suresh Yadav\nDL01LV5678\n9811000602\n"));
        assertTrue(shown.contains("Anil Singh\nDL03BS4321\n9811000603\n"));
        assertTrue(shown.contains("Imran Khan\nHR55RF3333\n9811000604\n"));
        waitForPhotos(() -> {
            for (int i = 0; i < rows.getChildCount(); i++) {
                if (rows.getChildAt(i).findViewById(R.id.pb_image).getVisibility() == View.VISIBLE) return false;
            }
            return true;
        });
        for (int i = 0; i < rows.getChildCount(); i++) {
            assertNotNull(((ImageView) rows.getChildAt(i).findViewById(R.id.img_latter)).getDrawable());
        }
        // three drivers have a photo on the server (Anil Singh has none: the bundled picture)
        waitFor(() -> downloads() - before == 3);
    }

    @Test
    public void searchFiltersTheDriversAndTheCallButtonAsksForThePermission() {
        MainActivity main = start().get();
        RoutInfoReportsActivity drivers = driverList(main);
        RecyclerView rows = drivers.findViewById(R.id.rv_list);
        EditText search = drivers.findViewById(R.id.edSearch);
        TextView noMatch = drivers.findViewById(R.id.tv_no_data);

        search.setText("lv56");
        waitFor(() -> rows.getAdapter().getItemCount() == 1);
        assertTrue(ReportsHomeTest.texts(rows).contains("Suresh Yadav"));
        search.setText("zz");
        waitFor(() -> noMatch.getVisibility() == View.VISIBLE);
        assertEquals("No match found for zz", noMatch.getText().toString());
        assertEquals(0, rows.getAdapter().getItemCount());
        search.setText("");
        waitFor(() -> rows.getAdapter().getItemCount() == 4 && noMatch.getVisibility() != View.VISIBLE);

        // without the call permission it is asked for, and the call follows once it is granted
        Application app = RuntimeEnvironment.getApplication();
        rows.getChildAt(0).findViewById(R.id.img_call).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(drivers).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(drivers).getNextStartedActivity().getAction());
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        drivers.onRequestPermissionsResult(shadowOf(drivers).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.CALL_PHONE}, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent call = shadowOf(drivers).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:9811000601", call.getDataString());
    }

    @Test
    public void liveTooltipOpensTheDriverWithHisPhotoAndNumbers() {
        MainActivity main = start().get();
        View tooltip = liveTooltip(main).getView();
        // the vehicle of the first marker, and its driver in the server's data
        assertEquals("HR55RF3333", ((TextView) tooltip.findViewById(R.id.tv_vehicle_no)).getText().toString());
        int before = downloads();
        tooltip.findViewById(R.id.ttDriver).performClick();
        DriverActivity driver = Robolectric.buildActivity(DriverActivity.class, waitForStart(main, DriverActivity.class)).setup().get();
        assertEquals("Imran Khan", ((TextView) driver.findViewById(R.id.tv_driver_name)).getText().toString());
        RecyclerView numbers = driver.findViewById(R.id.rv_driver);
        shadowOf(Looper.getMainLooper()).idle();
        // the second number is missing ("NONUMBER"): one row
        assertEquals("9811000604\n", ReportsHomeTest.texts(numbers));
        waitForPhotos(() -> driver.findViewById(R.id.pb_progress).getVisibility() != View.VISIBLE);
        waitFor(() -> downloads() - before == 1);

        // a tap on a number calls it, once the permission is granted
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        numbers.getChildAt(0).performClick();
        Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("tel:9811000604", call.getDataString());
        driver.findViewById(R.id.fab_back).performClick();
        assertTrue(driver.isFinishing());
        // ButterKnife's click debouncing is shared by every view and re-armed by a post
        shadowOf(Looper.getMainLooper()).idle();
    }
}
