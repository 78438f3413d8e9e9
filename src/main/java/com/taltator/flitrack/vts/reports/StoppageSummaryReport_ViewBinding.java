package com.taltator.flitrack.vts.reports;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.taltator.aryagps.vts.R;

/**
 * Binds the branch list and button. A missing id or wrong view type throws during binding.
 */
public class StoppageSummaryReport_ViewBinding implements Unbinder {
  private StoppageSummaryReport target;

  public StoppageSummaryReport_ViewBinding(StoppageSummaryReport target, View source) {
    this.target = target;

    target.lvBranch = Utils.findRequiredViewAsType(source, R.id.lv_branch, "field 'lvBranch'", ListView.class);
    target.btnBranch = Utils.findRequiredViewAsType(source, R.id.btn_branch, "field 'btnBranch'", Button.class);
  }

  @Override
  public void unbind() {
    StoppageSummaryReport target = this.target;
    // Unbinding twice throws, because the first call clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.lvBranch = null;
    target.btnBranch = null;
  }
}
