/*
 * Connects a DriverActivity to its layout. The constructor finds the picture, spinner, name label,
 * list and back button as required views of the expected types, and stores them in the activity.
 * It also wires the back button's clicks to onViewClicked. unbind clears those fields, detaches
 * the click listener, and may run only once.
 */
package com.taltator.flitrack.vts.main;

import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.taltator.aryagps.vts.R;

public class DriverActivity_ViewBinding implements Unbinder {
  private DriverActivity target;

  /**
   * Kept so unbind can detach the listener after the activity's fabBack field has been cleared.
   */
  private View fabBackView;

  public DriverActivity_ViewBinding(final DriverActivity target, View source) {
    this.target = target;

    View view;
    target.imgDriver = Utils.findRequiredViewAsType(source, R.id.imgDriver, "field 'imgDriver'", ImageView.class);
    target.pbProgress = Utils.findRequiredViewAsType(source, R.id.pb_progress, "field 'pbProgress'", ProgressBar.class);
    target.tvDriverName = Utils.findRequiredViewAsType(source, R.id.tv_driver_name, "field 'tvDriverName'", TextView.class);
    target.rvDriver = Utils.findRequiredViewAsType(source, R.id.rv_driver, "field 'rvDriver'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.fab_back, "field 'fabBack' and method 'onViewClicked'");
    target.fabBack = Utils.castView(view, R.id.fab_back, "field 'fabBack'", FloatingActionButton.class);
    fabBackView = view;
    // DebouncingOnClickListener ignores repeated taps that arrive before the first one is handled,
    // so a quick double tap calls onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked();
      }
    });
  }

  @Override
  public void unbind() {
    DriverActivity target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    target.imgDriver = null;
    target.pbProgress = null;
    target.tvDriverName = null;
    target.rvDriver = null;
    target.fabBack = null;

    fabBackView.setOnClickListener(null);
    fabBackView = null;
  }
}
