/*
 * ButterKnife binding for AditiDashboard: the constructor looks up vg_dashboard in the source view
 * and stores it in the fragment, throwing if the view is missing. unbind clears that field and the
 * stored target, so a second call throws IllegalStateException.
 */
package com.taltator.flitrack.vts.fragments;

import android.view.View;
import android.view.ViewGroup;

import butterknife.Unbinder;

import com.taltator.aryagps.vts.R;

public class AditiDashboard_ViewBinding implements Unbinder {
    private AditiDashboard target;

    public AditiDashboard_ViewBinding(AditiDashboard target, View source) {
        this.target = target;

        target.vgDashboard = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.vg_dashboard, "field 'vgDashboard'", ViewGroup.class);
    }

    @Override
    public void unbind() {
        AditiDashboard target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.vgDashboard = null;
    }
}
