/*
 * Feeds a list of devices to a spinner-style view, one label row per device showing its name. The
 * list starts empty, and setItems swaps in a new one and triggers a redraw.
 */
package com.taltator.flitrack.vts.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.taltator.aryagps.vts.R;
import com.taltator.flitrack.vts.model.Device;

import java.util.ArrayList;

/**
 * Adapter class used for loading devices to configure
 */
public class DeviceConfigSpinnerAdapter extends BaseAdapter {
    Context context;
    ArrayList<Device> items;

    /**
     * @param context context used to inflate the rows
     */
    public DeviceConfigSpinnerAdapter(Context context) {
        this.context = context;
        items = new ArrayList<>();
    }

    public void setItems(ArrayList<Device> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every item reports id 0, so ids can't tell devices apart; use the position with getItem
        // instead.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on each call; convertView is not reused.
        View v = LayoutInflater.from(context).inflate(R.layout.lay_device_confige_spinner, parent, false);
        TextView label = v.findViewById(R.id.tv_label);
        label.setText(items.get(position).getName());
        return v;
    }
}
