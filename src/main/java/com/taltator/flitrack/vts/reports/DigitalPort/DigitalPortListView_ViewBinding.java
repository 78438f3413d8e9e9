/*
 * Attaches DigitalPortListView's seven view fields to the views with matching ids inside the
 * inflated row, and detaches them again. Each lookup is required and type-checked, so a missing id
 * or a view of another class fails at construction with the field's name. unbind sets all seven
 * fields and the stored target to null.
 */
package com.taltator.flitrack.vts.reports.DigitalPort;

import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.taltator.aryagps.vts.R;

public class DigitalPortListView_ViewBinding implements Unbinder {
    private DigitalPortListView target;

    public DigitalPortListView_ViewBinding(DigitalPortListView target, View source) {
        this.target = target;

        // tvPortName is looked up as AppCompatTextView, so the layout must declare that id with
        // that class or a subclass of it.
        target.tvPortName = Utils.findRequiredViewAsType(source, R.id.tv_port_name, "field 'tvPortName'", AppCompatTextView.class);
        target.imgArrow = Utils.findRequiredViewAsType(source, R.id.img_arrow, "field 'imgArrow'", ImageView.class);
        target.tvOpen = Utils.findRequiredViewAsType(source, R.id.tv_open, "field 'tvOpen'", TextView.class);
        target.tvClose = Utils.findRequiredViewAsType(source, R.id.tv_close, "field 'tvClose'", TextView.class);
        target.tvOpenDuration = Utils.findRequiredViewAsType(source, R.id.tv_open_duration, "field 'tvOpenDuration'", TextView.class);
        target.tvCloseDuration = Utils.findRequiredViewAsType(source, R.id.tv_close_duration, "field 'tvCloseDuration'", TextView.class);
        target.ivPort = Utils.findRequiredViewAsType(source, R.id.iv_port, "field 'ivPort'", ImageView.class);
    }

    @Override
    public void unbind() {
        DigitalPortListView target = this.target;
        // Calling unbind again after the first call throws IllegalStateException, because the
        // first call cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvPortName = null;
        target.imgArrow = null;
        target.tvOpen = null;
        target.tvClose = null;
        target.tvOpenDuration = null;
        target.tvCloseDuration = null;
        target.ivPort = null;
    }
}
