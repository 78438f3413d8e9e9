/*
 * Finds FuelGraphActivity's chart in the given view and stores it in mChart, then sets it back to
 * null on unbind. Because the target reference is dropped after the first unbind, a second unbind
 * throws.
 */
package com.taltator.flitrack.vts.reports.fuel;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.github.mikephil.charting.charts.LineChart;
import com.taltator.aryagps.vts.R;

public class FuelGraphActivity_ViewBinding implements Unbinder {
    private FuelGraphActivity target;

    public FuelGraphActivity_ViewBinding(FuelGraphActivity target, View source) {
        this.target = target;

        // findRequiredViewAsType throws when the layout has no view with this id or the view is
        // not a LineChart.
        target.mChart = Utils.findRequiredViewAsType(source, R.id.mChart, "field 'mChart'", LineChart.class);
    }

    @Override
    public void unbind() {
        FuelGraphActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mChart = null;
    }
}
