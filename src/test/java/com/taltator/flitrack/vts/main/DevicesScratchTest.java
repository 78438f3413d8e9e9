package com.taltator.flitrack.vts.main;

import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.taltator.aryagps.vts.R;
import com.taltator.flitrack.vts.extra.AppPreferences;
import com.taltator.flitrack.vts.fragments.GpsDeviceOverview;
import com.taltator.flitrack.vts.model.GpsDeviceItem;
import com.taltator.flitrack.vts.reports.ChatActivity;
import com.taltator.flitrack.vts.reports.TicketSummaryFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class DevicesScratchTest {

    private static void waitFor(java.util.function.BooleanSupplier ok) throws Exception {
        for (int i = 0; i < 80 && !ok.getAsBoolean(); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
    }

    private Context login() {
        try { server.FleetServer.start(); } catch (IllegalStateException e) { System.out.println("server already up"); }
        Context ctx = RuntimeEnvironment.getApplication();
        AppPreferences prefs = new AppPreferences(ctx);
        prefs.setBaseUrl("http://127.0.0.1/");
        prefs.saveServerInfo("demo", "demo", "127.0.0.1", "");
        prefs.saveLoginSession("101", 2, "demo", "admin", 1, "demo@123", "Asia/Kolkata", 0L, "24");
        return ctx;
    }

    @Test
    public void all() throws Exception {
        Context ctx = login();
        // device list
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        GpsDeviceOverview overview = new GpsDeviceOverview();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, overview).commitNow();
        ListView lv = (ListView) overview.getView().findViewById(R.id.lv_gps_device);
        waitFor(() -> lv.getAdapter().getCount() > 0);
        System.out.println("DEV rows=" + lv.getAdapter().getCount() + " toast=" + ShadowToast.getTextOfLatestToast());
        lv.performItemClick(null, 0, 0);
        Intent edit = Shadows.shadowOf(host).getNextStartedActivity();
        System.out.println("DEV edit intent=" + edit);
        GpsDeviceItem item = (GpsDeviceItem) edit.getSerializableExtra("GpsDeviceItem");
        ActivityController<EditGpsDevice> ec = Robolectric.buildActivity(EditGpsDevice.class, edit).setup();
        EditGpsDevice e = ec.get();
        waitFor(() -> false);
        ((EditText) e.findViewById(R.id.ed_device_name)).setText("Renamed tracker");
        e.findViewById(R.id.btn_save).performClick();
        waitFor(e::isFinishing);
        System.out.println("DEV edit finishing=" + e.isFinishing() + " toast=" + ShadowToast.getTextOfLatestToast());
        overview.onResume();
        waitFor(() -> false);
        System.out.println("DEV first row now=" + ((GpsDeviceItem) lv.getAdapter().getItem(0)).getDeviceName() + " ports=" + ((GpsDeviceItem) lv.getAdapter().getItem(0)).getPortSpecificationJson());
        overview.getView().findViewById(R.id.fab_add_device).performClick();
        System.out.println("DEV add intent=" + Shadows.shadowOf(host).getNextStartedActivity());

        // add device
        AddDeviceActivity a = Robolectric.buildActivity(AddDeviceActivity.class).setup().get();
        waitFor(() -> false);
        Spinner sr = (Spinner) a.findViewById(R.id.sp_reseller);
        System.out.println("ADD resellers=" + sr.getAdapter().getCount() + " vis=" + a.findViewById(R.id.panel_reseller).getVisibility() + " toast=" + ShadowToast.getTextOfLatestToast());
        sr.setSelection(1);
        waitFor(() -> false);
        Spinner sc = (Spinner) a.findViewById(R.id.sp_company);
        System.out.println("ADD companies=" + sc.getAdapter().getCount());
        sc.setSelection(2);
        waitFor(() -> false);
        Spinner sb = (Spinner) a.findViewById(R.id.sp_branch);
        System.out.println("ADD branches=" + sb.getAdapter().getCount());
        sb.setSelection(2);
        ((EditText) a.findViewById(R.id.ed_vehicle_number)).setText("MH12ZZ9999");
        Spinner sv = (Spinner) a.findViewById(R.id.sp_vehicle_model);
        sv.setSelection(1);
        ((EditText) a.findViewById(R.id.ed_sim_number)).setText("8991000000999");
        ((EditText) a.findViewById(R.id.ed_imei)).setText("359710000000999");
        android.widget.AutoCompleteTextView act = (android.widget.AutoCompleteTextView) a.findViewById(R.id.act_device_model);
        waitFor(() -> false);
        System.out.println("ADD models=" + act.getAdapter().getCount());
        a.onItemClick(null, null, 0, 0);
        waitFor(() -> false);
        a.findViewById(R.id.img_select_port).performClick();
        a.findViewById(R.id.btn_save).performClick();
        waitFor(a::isFinishing);
        System.out.println("ADD finishing=" + a.isFinishing() + " toast=" + ShadowToast.getTextOfLatestToast());
        overview.onResume();
        waitFor(() -> false);
        System.out.println("DEV rows now=" + lv.getAdapter().getCount());

        // configurator
        UserConfigureSettings u = Robolectric.buildActivity(UserConfigureSettings.class).setup().get();
        waitFor(() -> ((Spinner) u.findViewById(R.id.spinner_deviceid)).getAdapter().getCount() > 0);
        waitFor(() -> false);
        System.out.println("CFG devices=" + ((Spinner) u.findViewById(R.id.spinner_deviceid)).getAdapter().getCount() + " central=" + ((EditText) u.findViewById(R.id.ed_centerNumberSetting)).getText());
        u.findViewById(R.id.btnDataInterval).performClick();
        waitFor(() -> false);
        System.out.println("CFG toast=" + ShadowToast.getTextOfLatestToast());

        // immobilize
        Intent im = new Intent(ctx, ImmobilizeActivity.class);
        im.putExtra("vehicleNumber", "MH12AB1234");
        im.putExtra("imeiNo", "359710000000501");
        im.putExtra("isImmobilize", "TRUE");
        im.putExtra("isSecurity", "TRUE");
        im.putExtra("vehicleId", "1001");
        ImmobilizeActivity ia = Robolectric.buildActivity(ImmobilizeActivity.class, im).setup().get();
        ia.findViewById(R.id.swImmobilize).performClick();
        waitFor(() -> false);
        System.out.println("IMB title=" + ia.getSupportActionBar().getTitle() + " toast=" + ShadowToast.getTextOfLatestToast());
        ia.findViewById(R.id.swSecurity).performClick();
        waitFor(() -> false);
        System.out.println("SEC toast=" + ShadowToast.getTextOfLatestToast());

        // tickets
        AppCompatActivity host2 = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        TicketSummaryFragment ts = new TicketSummaryFragment();
        host2.getSupportFragmentManager().beginTransaction().add(android.R.id.content, ts).commitNow();
        ListView tl = (ListView) ts.getView().findViewById(R.id.lvTicketSummary);
        waitFor(() -> tl.getAdapter().getCount() > 0);
        int before = tl.getAdapter().getCount();
        System.out.println("TKT rows=" + before);
        SupportTicket st = Robolectric.buildActivity(SupportTicket.class).setup().get();
        waitFor(() -> false);
        System.out.println("TKT projects=" + ((Spinner) st.findViewById(R.id.spinner_Project)).getAdapter().getCount() + " modules=" + ((Spinner) st.findViewById(R.id.spiner_Modul)).getAdapter().getCount() + " screens=" + ((Spinner) st.findViewById(R.id.spinner_Screen)).getAdapter().getCount());
        ((EditText) st.findViewById(R.id.ed_Subject)).setText("Map is slow");
        ((EditText) st.findViewById(R.id.edMessage)).setText("The map takes long to load");
        st.findViewById(R.id.btn_Submit).performClick();
        waitFor(st::isFinishing);
        System.out.println("TKT submit finishing=" + st.isFinishing());
        ts.onResume();
        waitFor(() -> tl.getAdapter().getCount() > before);
        System.out.println("TKT rows now=" + tl.getAdapter().getCount());
        tl.performItemClick(null, 0, 0);
        Intent chat = Shadows.shadowOf(host2).getNextStartedActivity();
        System.out.println("CHAT intent=" + chat + " id=" + chat.getIntExtra("TICKETID", -1));
        ChatActivity ca = Robolectric.buildActivity(ChatActivity.class, chat).setup().get();
        ListView ml = (ListView) ca.findViewById(R.id.msgview);
        waitFor(() -> ml.getAdapter().getCount() > 0);
        System.out.println("CHAT msgs=" + ml.getAdapter().getCount() + " title=" + ca.getSupportActionBar().getTitle());
        ((EditText) ca.findViewById(R.id.edMessage)).setText("Any news?");
        ca.findViewById(R.id.btnSendMessage).performClick();
        waitFor(ca::isFinishing);
        ChatActivity cb = Robolectric.buildActivity(ChatActivity.class, chat).setup().get();
        ListView ml2 = (ListView) cb.findViewById(R.id.msgview);
        waitFor(() -> ml2.getAdapter().getCount() > 0);
        System.out.println("CHAT after send msgs=" + ml2.getAdapter().getCount());
    }
}
