/*
 * Lays out in code a vertical, horizontally centred column with a 24dp square icon above a 12sp
 * value label and 4dp padding on every side. setPortData maps the port name and value to an icon
 * through DataHelper and shows the value as text. Each view creates its own DataHelper.
 */
package com.taltator.flitrack.vts.widgets;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taltator.flitrack.vts.extra.AppUtils;
import com.taltator.flitrack.vts.extra.DataHelper;

/**
 * One port of the live-tracking tooltip: the port's icon in its state, with the value under it.
 */
public class TooltipPortView extends LinearLayout {

    private final ImageView iconView;
    private final TextView valueView;
    private final DataHelper dataHelper;

    public TooltipPortView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        int padding = AppUtils.dpToPx(context, 4);
        setPadding(padding, padding, padding, padding);
        iconView = new ImageView(context);
        int size = AppUtils.dpToPx(context, 24);
        addView(iconView, new LayoutParams(size, size));
        valueView = new TextView(context);
        // The single-argument setTextSize is in scaled pixels, so the label follows the user's
        // font size.
        valueView.setTextSize(12);
        addView(valueView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        dataHelper = new DataHelper(context);
    }

    public void setPortData(String port, String value) {
        // The icon depends on both port and value, so one port shows different icons as its value
        // changes.
        iconView.setImageResource(dataHelper.getPortIcon(port, value));
        // The port name becomes the icon's content description, because the icon alone carries the
        // port's state.
        iconView.setContentDescription(port);
        valueView.setText(value);
    }
}
