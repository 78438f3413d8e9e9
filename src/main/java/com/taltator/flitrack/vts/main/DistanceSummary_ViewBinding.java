/*
 * Connects a DistanceSummary to its layout. The constructor looks up the tab layout, the two date
 * labels, the arrow view and the view pager inside source, and stores each one in the target's
 * fields. unbind later clears them. Each lookup is required, so a missing id or a view of the
 * wrong type fails during construction rather than leaving a null field.
 */
package com.taltator.flitrack.vts.main;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.taltator.aryagps.vts.R;

public class DistanceSummary_ViewBinding implements Unbinder {
  private DistanceSummary target;

  public DistanceSummary_ViewBinding(DistanceSummary target, View source) {
    this.target = target;

    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tab_layout, "field 'tabLayout'", TabLayout.class);
    target.tvFromDate = Utils.findRequiredViewAsType(source, R.id.tv_from_date, "field 'tvFromDate'", TextView.class);
    target.tvToDate = Utils.findRequiredViewAsType(source, R.id.tv_to_date, "field 'tvToDate'", TextView.class);
    target.arrow = Utils.findRequiredView(source, R.id.arrow, "field 'arrow'");
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'viewPager'", ViewPager.class);
  }

  @Override
  public void unbind() {
    DistanceSummary target = this.target;
    // unbind may run only once; a second call finds target already null and throws.
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    target.tabLayout = null;
    target.tvFromDate = null;
    target.tvToDate = null;
    target.arrow = null;
    target.viewPager = null;
  }
}
