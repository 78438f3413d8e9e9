/*
 * Connects DigitalPortDetailActivity's six view fields to the views with matching ids in a given
 * root view, and later releases them. The constructor assigns each field through a required,
 * type-checked lookup. unbind nulls the same fields and drops the activity reference, so the
 * binding cannot be reused.
 */
package com.taltator.flitrack.vts.reports.DigitalPort;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.taltator.aryagps.vts.R;

public class DigitalPortDetailActivity_ViewBinding implements Unbinder {
    private DigitalPortDetailActivity target;

    public DigitalPortDetailActivity_ViewBinding(DigitalPortDetailActivity target, View source) {
        this.target = target;

        // findRequiredViewAsType throws an exception naming the field if the id is absent or the
        // view has another type, so a layout mismatch shows up at bind time.
        target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tab_layout, "field 'tabLayout'", TabLayout.class);
        target.viewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'viewPager'", ViewPager.class);
        target.tvFromDate = Utils.findRequiredViewAsType(source, R.id.tv_from_date, "field 'tvFromDate'", TextView.class);
        target.tvToDate = Utils.findRequiredViewAsType(source, R.id.tv_to_date, "field 'tvToDate'", TextView.class);
        target.tvPortName = Utils.findRequiredViewAsType(source, R.id.tv_port_name, "field 'tvPortName'", TextView.class);
        target.tvTotalPortAlert = Utils.findRequiredViewAsType(source, R.id.tv_total_port_alert, "field 'tvTotalPortAlert'", TextView.class);
    }

    @Override
    public void unbind() {
        DigitalPortDetailActivity target = this.target;
        // A second unbind throws, because the first one set target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tabLayout = null;
        target.viewPager = null;
        target.tvFromDate = null;
        target.tvToDate = null;
        target.tvPortName = null;
        target.tvTotalPortAlert = null;
    }
}
