/*
 * Binds the fragment's RecyclerView field to the view with id rv_digital_port_detail in the
 * inflated root, failing if that view is missing or is not a RecyclerView. unbind clears the field
 * and the fragment reference, and a second unbind throws IllegalStateException.
 */
package com.taltator.flitrack.vts.reports.DigitalPort;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.taltator.aryagps.vts.R;

public class DigitalPortDetailFragment_ViewBinding implements Unbinder {
    private DigitalPortDetailFragment target;

    public DigitalPortDetailFragment_ViewBinding(DigitalPortDetailFragment target, View source) {
        this.target = target;

        target.rvDigitalPortDetail = Utils.findRequiredViewAsType(source, R.id.rv_digital_port_detail, "field 'rvDigitalPortDetail'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        DigitalPortDetailFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.rvDigitalPortDetail = null;
    }
}
