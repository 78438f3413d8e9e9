/*
 * Binds temperature readings to RecyclerView rows. setData keeps the caller's list and notifies.
 * Each bind joins the reading and its unit with a space into one text and puts the port name in a
 * second view.
 */
package com.taltator.flitrack.vts.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taltator.aryagps.vts.R;
import com.taltator.flitrack.vts.model.DeviceInfo;

import java.util.ArrayList;

/**
 * Shows each temperature sensor of the live tooltip: the reading with its unit over the port name.
 */
public class TemperatureAdapter extends RecyclerView.Adapter<TemperatureAdapter.TemperatureHolder> {
    private Context context;
    private ArrayList<DeviceInfo> devices = new ArrayList<>();

    public TemperatureAdapter(Context context) {
        this.context = context;
    }

    public class TemperatureHolder extends RecyclerView.ViewHolder {
        TextView temperatureView;
        TextView portView;

        public TemperatureHolder(View itemView) {
            super(itemView);
            temperatureView = itemView.findViewById(R.id.tv_temperature);
            portView = itemView.findViewById(R.id.tv_temperature_port);
        }
    }

    @Override
    public TemperatureHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.lay_temperature, parent, false);
        return new TemperatureHolder(view);
    }

    @Override
    public void onBindViewHolder(TemperatureHolder holder, int position) {
        DeviceInfo device = devices.get(position);
        // A reading of 24.5 with unit "C" shows as "24.5 C".
        holder.temperatureView.setText(device.getTemperature() + " " + device.getUnit());
        holder.portView.setText(device.getTemperaturePort());
    }

    @Override
    public int getItemCount() {
        return devices.size();
    }

    public void setData(ArrayList<DeviceInfo> devices) {
        // The list is kept by reference, not copied, and the whole list is redrawn.
        this.devices = devices;
        notifyDataSetChanged();
    }
}
