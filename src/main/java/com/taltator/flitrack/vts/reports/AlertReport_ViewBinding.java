/*
 * Fills AlertReport's panelDateFromTo and edSearch fields from the view tree when ButterKnife.bind
 * runs, and clears them again on unbind.
 */
package com.taltator.flitrack.vts.reports;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.taltator.aryagps.vts.R;

public class AlertReport_ViewBinding implements Unbinder {
  private AlertReport target;

  /**
   * findRequiredViewAsType throws if either id is missing or has another view type, so a layout
   * mismatch fails at bind time.
   */
  public AlertReport_ViewBinding(AlertReport target, View source) {
    this.target = target;

    target.panelDateFromTo = Utils.findRequiredViewAsType(source, R.id.panel_date_from_to, "field 'panelDateFromTo'", LinearLayout.class);
    target.edSearch = Utils.findRequiredViewAsType(source, R.id.edSearch, "field 'edSearch'", EditText.class);
  }

  @Override
  public void unbind() {
    AlertReport target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.panelDateFromTo = null;
    target.edSearch = null;
  }
}
