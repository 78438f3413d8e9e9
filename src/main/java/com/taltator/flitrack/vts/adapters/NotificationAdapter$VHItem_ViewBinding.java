/*
 * Binds a notification row holder to its views. The constructor looks up ten required child views
 * of the row by id, checks each against its expected type, and writes them into the holder's
 * fields. unbind later sets those fields back to null, and the binding keeps the holder only
 * between these two calls.
 */
package com.taltator.flitrack.vts.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.taltator.aryagps.vts.R;

public class NotificationAdapter$VHItem_ViewBinding implements Unbinder {
  private NotificationAdapter.VHItem target;

  public NotificationAdapter$VHItem_ViewBinding(NotificationAdapter.VHItem target, View source) {
    this.target = target;

    // If the id is missing from the row, or the view found has another type, the lookup fails with
    // an exception whose message includes the quoted field name.
    target.tvHeader = Utils.findRequiredViewAsType(source, R.id.tv_header, "field 'tvHeader'", TextView.class);
    target.tvAlertType = Utils.findRequiredViewAsType(source, R.id.tv_alert_type, "field 'tvAlertType'", TextView.class);
    target.tvVehicleNo = Utils.findRequiredViewAsType(source, R.id.tv_vehicle_no, "field 'tvVehicleNo'", TextView.class);
    target.imgDelete = Utils.findRequiredViewAsType(source, R.id.img_delete, "field 'imgDelete'", ImageView.class);
    target.imgDeleteOld = Utils.findRequiredViewAsType(source, R.id.img_delete_old, "field 'imgDeleteOld'", ImageView.class);
    target.tvComment = Utils.findRequiredViewAsType(source, R.id.tv_cmt, "field 'tvComment'", TextView.class);
    target.tvTime = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'tvTime'", TextView.class);
    target.tvDate = Utils.findRequiredViewAsType(source, R.id.tv_date, "field 'tvDate'", TextView.class);
    target.panelTop = Utils.findRequiredViewAsType(source, R.id.panel_top, "field 'panelTop'", ViewGroup.class);
    target.panelBottom = Utils.findRequiredViewAsType(source, R.id.panel_bottom, "field 'panelBottom'", ViewGroup.class);
  }

  @Override
  public void unbind() {
    NotificationAdapter.VHItem target = this.target;
    // target is cleared before the fields are nulled, so a second unbind throws instead of running
    // again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvHeader = null;
    target.tvAlertType = null;
    target.tvVehicleNo = null;
    target.imgDelete = null;
    target.imgDeleteOld = null;
    target.tvComment = null;
    target.tvTime = null;
    target.tvDate = null;
    target.panelTop = null;
    target.panelBottom = null;
  }
}
