/*
 * Robolectric tests for the temperature report. They open the report through VehicleStatusTest's
 * drawer helper and read its rows with VehicleStatusTest's rows helper. One account lists a single
 * sensor vehicle with a negative Celsius reading and the green icon; north has no sensor vehicles
 * and gets the no-data text with an empty list.
 */
package com.taltator.flitrack.vts.fragments;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.taltator.aryagps.vts.R;
import com.taltator.flitrack.vts.FleetTest;
import com.taltator.flitrack.vts.main.MainActivity;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 10: the temperature report, the vehicle status list of the vehicles with a temperature sensor. */
public class TemperatureReportTest extends FleetTest {

    @Test
    public void listsTheSensorVehiclesWithTheirReading() {
        MainActivity main = start().get();
        View screen = VehicleStatusTest.open(main, R.string.TEMPERATURE_REPORT).getView();
        ListView list = screen.findViewById(R.id.lvDashboardDetail);
        assertEquals(main.getString(R.string.TEMPERATURE_REPORT), main.getSupportActionBar().getTitle());
        assertEquals(Arrays.asList("HR55RF3333"), VehicleStatusTest.rows(list));

        // a frozen-goods truck: below zero, in Celsius, under the cold (green) icon
        TextView reading = list.getAdapter().getView(0, null, list).findViewById(R.id.tv_temperature);
        assertEquals(View.VISIBLE, reading.getVisibility());
        // The text is passed as the failure message; the pattern wants a minus sign, digits, one
        // decimal place and the Celsius sign.
        assertTrue(reading.getText().toString(), reading.getText().toString().matches("-\\d+\\.\\d ℃"));
        // Index 1 of getCompoundDrawables is the top drawable, and the shadow tells which resource
        // created it.
        assertEquals(R.drawable.temperature_green, shadowOf(reading.getCompoundDrawables()[1]).getCreatedFromResId());
    }

    @Test
    public void accountWithoutSensorsIsToldThereIsNoData() {
        MainActivity main = logIn(activate(SERVER), "north", "north@123").get();
        View screen = VehicleStatusTest.open(main, R.string.TEMPERATURE_REPORT).getView();
        TextView told = screen.findViewById(R.id.txtNoDataAvalable);
        assertEquals(View.VISIBLE, told.getVisibility());
        assertEquals(main.getString(R.string.no_data), told.getText().toString());
        // The no-data text is shown while the list adapter stays empty.
        assertEquals(0, ((ListView) screen.findViewById(R.id.lvDashboardDetail)).getAdapter().getCount());
    }
}
