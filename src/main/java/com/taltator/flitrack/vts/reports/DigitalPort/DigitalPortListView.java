/*
 * Compound row view that shows one port's summary: its name, a type icon, and the open and close
 * counts with their durations. The constructor inflates the row layout into this LinearLayout and
 * then binds the views. Callers only create the view and pass a PortTripData.PortItem to
 * setTripData.
 */
package com.taltator.flitrack.vts.reports.DigitalPort;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.taltator.aryagps.vts.R;
import com.taltator.flitrack.vts.extra.DataHelper;
import com.taltator.flitrack.vts.model.PortTripData;

public class DigitalPortListView extends LinearLayout {
    @BindView(R.id.img_arrow)
    ImageView imgArrow;
    @BindView(R.id.tv_port_name)
    AppCompatTextView tvPortName;
    @BindView(R.id.tv_open)
    TextView tvOpen;
    @BindView(R.id.tv_close)
    TextView tvClose;
    @BindView(R.id.tv_open_duration)
    TextView tvOpenDuration;
    @BindView(R.id.tv_close_duration)
    TextView tvCloseDuration;
    @BindView(R.id.iv_port)
    ImageView ivPort;
    private Context context;
    private DataHelper iconProvider;

    public DigitalPortListView(Context context) {
        super(context);
        this.context = context;
        // Inflating into this must come before ButterKnife.bind, because binding looks the views
        // up inside the inflated layout.
        View view = View.inflate(context, R.layout.lay_digital_port_summry_item, this);
        iconProvider = new DataHelper(this.context);
        ButterKnife.bind(this,view);
    }

    public void setTripData(PortTripData.PortItem tripData) {
        tvPortName.setText(tripData.getPortName());
        // Each count is appended in parentheses to the localized label; a close count of 4 yields
        // the close string followed by " (4)".
        tvClose.setText(context.getString(R.string.close).concat(" ("+tripData.getCloseCount()+")"));
        tvOpen.setText( context.getString(R.string.open).concat(" ("+tripData.getOpenCount()+")"));
        // The icon resource id is chosen by DataHelper from the port type.
        ivPort.setImageResource(iconProvider.getPortIcon(tripData.getPortType()));
        tvCloseDuration.setText(tripData.getCloseDuration());
        tvOpenDuration.setText(tripData.getOpenDuration());
    }
}
