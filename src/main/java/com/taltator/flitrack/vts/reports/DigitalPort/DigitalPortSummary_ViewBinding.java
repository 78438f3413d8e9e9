package com.taltator.flitrack.vts.reports.DigitalPort;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.a.b_2;

import com.taltator.aryagps.vts.R;

/**
 * Fills the fragment's bound view fields from the inflated layout and clears them again in a().
 */
public class DigitalPortSummary_ViewBinding implements Unbinder {
  private DigitalPortSummary target;

  public DigitalPortSummary_ViewBinding(DigitalPortSummary target, View source) {
    this.target = target;

    target.btnFromDate = b_2.b(source, R.id.btnFromDate, "field 'btnFromDate'", Button.class);
    target.btnToDate = b_2.b(source, R.id.btnToDate, "field 'btnToDate'", Button.class);
    target.btnApply = b_2.b(source, R.id.btnApply, "field 'btnApply'", Button.class);
    target.edSearch = b_2.b(source, R.id.edSearch, "field 'edSearch'", EditText.class);
    target.tvNoData = b_2.b(source, R.id.tv_no_data, "field 'tvNoData'", TextView.class);
    target.rvDigitalPort = b_2.b(source, R.id.rv_digital_port, "field 'rvDigitalPort'", RecyclerView.class);
    target.ivOverlay = b_2.b(source, R.id.iv_overlay, "field 'ivOverlay'", ImageView.class);
    target.filterPanel = b_2.b(source, R.id.filter_panel, "field 'filterPanel'", ViewGroup.class);
  }

  @Override
  public void a() {
    DigitalPortSummary target = this.target;
    // a() works only once. A second call throws IllegalStateException because target is already
    // null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this every bound field is null, so a callback that arrives later and touches one of
    // these views fails.
    target.btnFromDate = null;
    target.btnToDate = null;
    target.btnApply = null;
    target.edSearch = null;
    target.tvNoData = null;
    target.rvDigitalPort = null;
    target.ivOverlay = null;
    target.filterPanel = null;
  }
}
