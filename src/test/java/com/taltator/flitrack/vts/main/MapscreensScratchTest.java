package com.taltator.flitrack.vts.main;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.taltator.aryagps.vts.R;
import com.taltator.flitrack.vts.extra.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class MapscreensScratchTest {

    private static void waitFor(java.util.function.BooleanSupplier ok) throws Exception {
        for (int i = 0; i < 100 && !ok.getAsBoolean(); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void playback() throws Exception {
        try { server.FleetServer.start(); } catch (IllegalStateException e) { System.out.println("server already up"); }
        Context ctx = RuntimeEnvironment.getApplication();
        AppPreferences prefs = new AppPreferences(ctx);
        prefs.setBaseUrl("http://127.0.0.1/");
        prefs.saveLoginSession("101", 2, "demo", "Admin", 1, "demo@123", "Asia/Kolkata", 0L, "24");
        Intent intent = new Intent(ctx, AdvancePlayBack.class);
        intent.putExtra("vehicletype", "Truck");
        intent.putExtra(" ", "km/h");
        intent.putExtra("vehicleId", 1001);
        ActivityController<AdvancePlayBack> c = Robolectric.buildActivity(AdvancePlayBack.class, intent).setup();
        AdvancePlayBack a = c.get();
        waitFor(() -> a.googleMap != null && a.googleMap.getPolylines().size() > 0);
        GoogleMap map = a.googleMap;
        System.out.println("title=" + a.getSupportActionBar().getTitle() + " polylines=" + map.getPolylines().size() + " markers=" + map.getMarkers().size() + " toast=" + ShadowToast.getTextOfLatestToast());
        assertTrue(map.getPolylines().size() > 0);
        // tap a stop marker
        map.clickMarker(map.getMarkers().get(0));
        ShadowLooper.idleMainLooper();
        System.out.println("loc=" + ((TextView) a.findViewById(R.id.tv_location)).getText() + " arr=" + ((TextView) a.findViewById(R.id.tv_arr_time)).getText());
        // play
        a.findViewById(R.id.tg_play).performClick();
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        System.out.println("time=" + ((TextView) a.findViewById(R.id.tv_date_time)).getText() + " speed=" + ((TextView) a.findViewById(R.id.tv_speed)).getText() + " markers=" + map.getMarkers().size());
        // pause
        a.findViewById(R.id.tg_play).performClick();
        // settings
        a.findViewById(R.id.img_setting).performClick();
        ShadowLooper.idleMainLooper();
        System.out.println("dialogShown");
    }
}
