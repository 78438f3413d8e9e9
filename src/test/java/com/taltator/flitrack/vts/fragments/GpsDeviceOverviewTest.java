/*
 * Walks the GPS device list in MainActivity and the two device forms, AddDeviceActivity and
 * EditGpsDevice, only through their views. Spinner, port-sheet and autocomplete helpers wait for
 * server data to load before they act. An activity that a screen starts is taken from waitForStart
 * and built by hand with Robolectric. After a form closes, reload pauses and resumes MainActivity
 * and opens the list again. The first test adds a device with a new company and branch and two
 * wired ports, edits it to wire a third, and checks that each change was stored. The second test
 * steps through the add form's checks in the order they fire and checks that both forms refuse an
 * IMEI that is already registered.
 */
package com.taltator.flitrack.vts.fragments;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.taltator.aryagps.vts.R;
import com.taltator.flitrack.vts.FleetTest;
import com.taltator.flitrack.vts.main.AddDeviceActivity;
import com.taltator.flitrack.vts.main.EditGpsDevice;
import com.taltator.flitrack.vts.main.MainActivity;
import com.taltator.flitrack.vts.model.GpsDeviceItem;
import com.taltator.flitrack.vts.model.PortAllocation;

import org.json.JSONArray;
import org.json.JSONException;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayDeque;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 25: the GPS device list, a device added in AddDeviceActivity and edited in EditGpsDevice. */
public class GpsDeviceOverviewTest extends FleetTest {

    /**
     * Runs every task now queued on the main looper, without moving the clock.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks the entry of that name in a spinner of the device forms, as on a device. */
    private static void pick(Spinner spinner, String name) {
        // Spinner contents arrive from the server, so the entry is waited for before select, a
        // FleetTest helper, picks it by index.
        waitFor(() -> indexOf(spinner, name) >= 0);
        select(spinner, indexOf(spinner, name));
    }

    /**
     * Every item is cast to PortAllocation, so this works only on spinners whose adapters hold
     * that type; it returns the first index whose name matches exactly, or -1.
     */
    private static int indexOf(Spinner spinner, String name) {
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            if (((PortAllocation) spinner.getAdapter().getItem(i)).getName().equals(name)) return i;
        }
        return -1;
    }

    /** Checks a row of the port sheet and picks its port; returns the row. */
    private static View wire(Activity form, int row, String property, String port) {
        RecyclerView ports = form.findViewById(R.id.rv_port_allocation);
        // A view holder exists only once the row has been bound and laid out, so the row is waited
        // for before use.
        waitFor(() -> ports.findViewHolderForAdapterPosition(row) != null);
        View view = ports.findViewHolderForAdapterPosition(row).itemView;
        // The label check confirms that the row index maps to the expected property before it is
        // ticked; the same view serves as label and check box.
        assertEquals(property, ((TextView) view.findViewById(R.id.ch_property_name)).getText().toString());
        ((CompoundButton) view.findViewById(R.id.ch_property_name)).setChecked(true);
        pick(view.findViewById(R.id.sp_port), port);
        return view;
    }

    /** Types into the device model field, opens its list as a tap on it does, and picks the first suggestion. */
    private static void pickDeviceModel(AddDeviceActivity add, String typed) {
        AutoCompleteTextView model = add.findViewById(R.id.act_device_model);
        // The model field gets focus and its suggestion list is opened, then the first suggestion
        // is completed as a tap would; idling after each step lets the filter results and the
        // selection's work run.
        model.requestFocus();
        model.setText(typed);
        model.showDropDown();
        idle();
        model.setListSelection(0);
        model.performCompletion();
        idle();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Opens the drawer's "GPS Device" entry and waits for the list. */
    private static ListView openDeviceList(MainActivity main) {
        openDrawerEntry(main, main.getString(R.string.GPS_DEVICE));
        // A hidden progress bar means the load has ended, whether it succeeded or failed.
        waitFor(() -> main.findViewById(R.id.pb_gps_device).getVisibility() != View.VISIBLE);
        return main.findViewById(R.id.lv_gps_device);
    }

    /** Back on the list after a screen it opened has closed: it loads again. */
    private static ListView reload(ActivityController<MainActivity> main) {
        // Pausing and resuming makes MainActivity behave as though the user came back from the
        // form.
        main.pause().resume();
        idle();
        return openDeviceList(main.get());
    }

    @Test
    public void deviceAddedAndEditedIsKeptAndListed() throws JSONException {
        // "keeper" has no company yet: the device comes with a new company and branch
        ActivityController<MainActivity> main = logIn(activate(SERVER), "keeper", "keeper@123");
        ListView list = openDeviceList(main.get());
        // A fresh account lists nothing and shows the no-device message.
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, main.get().findViewById(R.id.tv_no_device).getVisibility());

        main.get().findViewById(R.id.fab_add_device).performClick();
        // Robolectric does not launch started activities, so the intent from waitForStart is used
        // to build and set up the form.
        AddDeviceActivity add = Robolectric.buildActivity(AddDeviceActivity.class,
                waitForStart(main.get(), AddDeviceActivity.class)).setup().get();
        pick(add.findViewById(R.id.sp_reseller), "Demo Telematics");
        // Choosing "Add New" switches the company, and then the branch, to a typed name, which the
        // save uses to create them.
        pick(add.findViewById(R.id.sp_company), "Add New");
        type(add, R.id.ed_company, "Keeper Freight");
        pick(add.findViewById(R.id.sp_branch), "Add New");
        type(add, R.id.ed_branch, "Keeper Yard");
        type(add, R.id.ed_vehicle_number, "KA 19 KP 1919");
        pick(add.findViewById(R.id.sp_vehicle_model), "Truck");
        type(add, R.id.ed_sim_number, "8991000001919");
        type(add, R.id.ed_imei, "359710000001919");
        pickDeviceModel(add, "TK");
        // the model's ports open in a sheet: wire the ignition to DIN1 and the AC to DIN2
        wire(add, 0, "IGNITION", "DIN1");
        wire(add, 1, "AC", "DIN2");
        add.findViewById(R.id.img_select_port).performClick();
        idle();
        // The button text ends with the number of wired ports in parentheses: two ticked rows give
        // "(2)".
        assertTrue(((TextView) add.findViewById(R.id.btn_port_allocation)).getText().toString().endsWith("(2)"));
        assertEquals(add.getString(R.string.success), waitForToast(() -> add.findViewById(R.id.btn_save).performClick()));
        assertTrue(add.isFinishing());

        list = reload(main);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("KA 19 KP 1919 tracker", rowText(list, 0, R.id.tv_device_name));
        assertEquals("KA 19 KP 1919", rowText(list, 0, R.id.tv_vehicle_number));
        assertEquals("359710000001919", rowText(list, 0, R.id.tv_imei));
        JSONArray wired = new JSONArray(((GpsDeviceItem) list.getAdapter().getItem(0)).getPortSpecificationJson());
        // The two wired ports are stored as separate specification entries with different ids.
        assertNotEquals(wired.getJSONObject(0).get("DEVICEPORTSPECIFICATIONID"), wired.getJSONObject(1).get("DEVICEPORTSPECIFICATIONID"));

        clickRow(list, 0);
        EditGpsDevice edit = Robolectric.buildActivity(EditGpsDevice.class,
                waitForStart(main.get(), EditGpsDevice.class)).setup().get();
        // the sheet opens only once the model's ports have loaded
        waitFor(() -> ((RecyclerView) edit.findViewById(R.id.rv_port_allocation)).getAdapter().getItemCount() > 2);
        // The location line shows the branch name typed when the device was added.
        assertEquals("Keeper Yard", ((TextView) edit.findViewById(R.id.tv_location)).getText().toString());
        assertTrue(((TextView) edit.findViewById(R.id.btn_port_allocation)).getText().toString().endsWith("(2)"));
        // the fuel wired to AIN1 in the sheet is still wired once the sheet has closed and reloaded
        edit.findViewById(R.id.btn_port_allocation).performClick();
        wire(edit, 2, "FUEL", "AIN1");
        // Closing the sheet triggers a reload; settle runs before and after the clock moves one
        // second, so work posted during that second also finishes.
        withDeviceSpinners(() -> {
            edit.findViewById(R.id.img_select_port).performClick();
            settle();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            settle();
        });
        View fuel = ((RecyclerView) edit.findViewById(R.id.rv_port_allocation)).findViewHolderForAdapterPosition(2).itemView;
        // The fuel row's spinner still shows AIN1 after the sheet has been reloaded.
        assertEquals("AIN1", ((PortAllocation) ((Spinner) fuel.findViewById(R.id.sp_port)).getSelectedItem()).getName());
        type(edit, R.id.ed_device_name, "Yard truck");
        type(edit, R.id.ed_sim_number, "8991000009191");
        assertEquals(edit.getString(R.string.device_data_updated_successfully),
                waitForToast(() -> edit.findViewById(R.id.btn_save).performClick()));
        assertTrue(edit.isFinishing());

        list = reload(main);
        assertEquals("Yard truck", rowText(list, 0, R.id.tv_device_name));
        clickRow(list, 0);
        EditGpsDevice again = Robolectric.buildActivity(EditGpsDevice.class,
                waitForStart(main.get(), EditGpsDevice.class)).setup().get();
        assertEquals("8991000009191", ((TextView) again.findViewById(R.id.ed_sim_number)).getText().toString());
        // The count grew from "(2)" to "(3)": the two ports from the add plus the fuel port wired
        // in the edit.
        assertTrue(((TextView) again.findViewById(R.id.btn_port_allocation)).getText().toString().endsWith("(3)"));
    }

    /** Whether a snackbar with this text shows on the activity. */
    private static boolean snackbarShows(Activity activity, String text) {
        // A breadth-first walk of the window that stops at the first snackbar text view whose text
        // matches exactly, so any snackbar still attached with that text counts.
        ArrayDeque<View> views = new ArrayDeque<>();
        views.add(activity.getWindow().getDecorView());
        while (!views.isEmpty()) {
            View view = views.poll();
            // The id is checked before the cast, so only snackbar text views are read as TextView.
            if (view.getId() == android.support.design.R.id.snackbar_text && ((TextView) view).getText().toString().equals(text)) return true;
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) views.add(((ViewGroup) view).getChildAt(i));
            }
        }
        return false;
    }

    private static void save(Activity activity) {
        // Each save is followed by idling, so the snackbar or toast it causes is in place before
        // the assertion.
        activity.findViewById(R.id.btn_save).performClick();
        idle();
    }

    @Test
    public void formsRefuseEmptyFieldsAndATakenImei() {
        MainActivity main = start().get();
        ListView list = openDeviceList(main);
        main.findViewById(R.id.fab_add_device).performClick();
        AddDeviceActivity add = Robolectric.buildActivity(AddDeviceActivity.class,
                waitForStart(main, AddDeviceActivity.class)).setup().get();
        // More than one entry means the resellers have arrived from the server and the form's
        // checks can be reached.
        waitFor(() -> ((Spinner) add.findViewById(R.id.sp_reseller)).getAdapter().getCount() > 1);
        // With nothing filled in, only the first missing field is reported, here the reseller.
        save(add);
        assertTrue(snackbarShows(add, add.getString(R.string.select_reseller)));
        pick(add.findViewById(R.id.sp_reseller), "Demo Telematics");
        pick(add.findViewById(R.id.sp_company), "Add New");
        save(add);
        assertTrue(snackbarShows(add, add.getString(R.string.enter_company_name)));
        pick(add.findViewById(R.id.sp_company), "Demo Logistics");
        pick(add.findViewById(R.id.sp_branch), "North Depot");
        // its users' answer is in before another company is picked, as a person's pace gives
        settle();
        // another company lists its own users, whatever branch was picked before
        pick(add.findViewById(R.id.sp_company), "Metro Cold Chain");
        // Picking a user and a branch from the newly chosen company leads to the password fields,
        // where a mismatch is the next refusal.
        pick(add.findViewById(R.id.sp_user), "lapsed");
        pick(add.findViewById(R.id.sp_branch), "Noida Hub");
        type(add, R.id.ed_password, "lapsed@1");
        type(add, R.id.ed_re_enterPassword, "lapsed@2");
        save(add);
        assertTrue(snackbarShows(add, add.getString(R.string.retype_password_doesn_match)));
        type(add, R.id.ed_re_enterPassword, "lapsed@1");
        type(add, R.id.ed_vehicle_number, "DL 1 ZZ 0501");
        pick(add.findViewById(R.id.sp_vehicle_model), "Truck");
        type(add, R.id.ed_sim_number, "8991000000599");
        save(add);
        // Every earlier field now passes, so the missing IMEI is the check that fires.
        assertTrue(snackbarShows(add, add.getString(R.string.enter_imei_number)));
        type(add, R.id.ed_imei, "359710000000501");
        // a model typed but not picked from the suggestions
        type(add, R.id.act_device_model, "TK-103");
        // A model name that is typed but not chosen from the suggestions is refused with a toast
        // rather than a snackbar.
        assertEquals(add.getString(R.string.select_device_model), waitForToast(() -> save(add)));
        pickDeviceModel(add, "TK");
        wire(add, 0, "IGNITION", "DIN1");
        add.findViewById(R.id.img_select_port).performClick();
        idle();
        // a model without ports, picked after one whose ports were wired: it says so, and those ports go
        assertEquals(add.getString(R.string.device_model_data_not_available), waitForToast(() -> pickDeviceModel(add, "GT")));
        assertTrue(((TextView) add.findViewById(R.id.btn_port_allocation)).getText().toString().endsWith("(0)"));
        // Every field passes locally, so the server's refusal of the IMEI comes back as a toast
        // and the form stays open.
        assertEquals("IMEI 359710000000501 is already registered", waitForToast(() -> save(add)));
        assertFalse(add.isFinishing());

        // rowOf finds the row whose device name matches, so the test does not depend on the list
        // order.
        clickRow(list, rowOf(list, R.id.tv_device_name, "Truck 1 tracker"));
        EditGpsDevice edit = Robolectric.buildActivity(EditGpsDevice.class,
                waitForStart(main, EditGpsDevice.class)).setup().get();
        // A single space counts as an empty IMEI, so the edit form refuses it before sending
        // anything.
        type(edit, R.id.ed_imei, " ");
        save(edit);
        assertTrue(snackbarShows(edit, edit.getString(R.string.enter_imei_number)));
        type(edit, R.id.ed_imei, "359710000000502");
        // This IMEI belongs to another device on the account, so the server refuses the update and
        // the form stays open.
        assertEquals("IMEI 359710000000502 is already registered", waitForToast(() -> save(edit)));
        assertFalse(edit.isFinishing());
    }
}
