/*
 * Binds a port setting row holder. The constructor looks up the name label, drag handle image,
 * checkbox and port icon by id, checks them against their types, and assigns them to the holder's
 * fields. unbind sets the four fields to null, and a second unbind throws because target is
 * cleared first.
 */
package com.taltator.flitrack.vts.adapters;

import android.support.v7.widget.AppCompatCheckBox;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.taltator.aryagps.vts.R;

public class PortSettingAdapter$ItemViewHolder_ViewBinding implements Unbinder {
  private PortSettingAdapter.ItemViewHolder target;

  public PortSettingAdapter$ItemViewHolder_ViewBinding(PortSettingAdapter.ItemViewHolder target,
      View source) {
    this.target = target;

    // When a view is missing or has the wrong type, the failure message includes the quoted field
    // name.
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_port_name, "field 'tvName'", TextView.class);
    target.handleView = Utils.findRequiredViewAsType(source, R.id.handleView, "field 'handleView'", ImageView.class);
    target.checkbox = Utils.findRequiredViewAsType(source, R.id.checkbox, "field 'checkbox'", AppCompatCheckBox.class);
    target.imgPort = Utils.findRequiredViewAsType(source, R.id.imgPort, "field 'imgPort'", ImageView.class);
  }

  @Override
  public void unbind() {
    PortSettingAdapter.ItemViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvName = null;
    target.handleView = null;
    target.checkbox = null;
    target.imgPort = null;
  }
}
