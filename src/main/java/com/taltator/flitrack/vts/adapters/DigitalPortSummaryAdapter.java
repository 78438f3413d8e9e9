/*
 * Shows vehicles and their ports in a filterable RecyclerView. setData and clearData point both
 * the shown list and the full list at one list. The filter builds a new list of matches from the
 * full list and makes it the shown list, and getItem reads the shown list. Each bind rebuilds the
 * row's port views from the vehicle's ports and wires each one to the click listener, together
 * with the port it stands for.
 */
package com.taltator.flitrack.vts.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taltator.aryagps.vts.R;
import com.taltator.flitrack.vts.listener.ItemClickListener;
import com.taltator.flitrack.vts.model.PortTripData;
import com.taltator.flitrack.vts.reports.DigitalPort.DigitalPortListView;

import java.util.ArrayList;

/**
 * One block per vehicle: its number over one DigitalPortListView per port. A tap on a port reports
 * the block's position and that port. The filter matches the query in the vehicle number.
 */
public class DigitalPortSummaryAdapter extends RecyclerView.Adapter<DigitalPortSummaryAdapter.VehicleHolder> implements Filterable {
    private Context context;
    /**
     * allItems starts as the same list as items. The filter always reads allItems, so shortening
     * the query can widen the result again.
     */
    private ArrayList<PortTripData> items = new ArrayList<>(), allItems = items;
    private ItemClickListener listener;

    public DigitalPortSummaryAdapter(Context context) {
        this.context = context;
    }

    public void setItemClickListener(ItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Reads the shown list, so a position reported by a tap maps to the same vehicle while a
     * filter is active.
     */
    public PortTripData getItem(int position) {
        return items.get(position);
    }

    public void clearData() {
        items = allItems = new ArrayList<>();
        notifyDataSetChanged();
    }

    public void setData(ArrayList<PortTripData> data) {
        items = allItems = data;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public VehicleHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new VehicleHolder(LayoutInflater.from(context).inflate(R.layout.lay_digital_port_vehicle, parent, false));
    }

    @Override
    public void onBindViewHolder(final VehicleHolder holder, int position) {
        PortTripData item = items.get(position);
        holder.vehicleNo.setText(item.getVehicleNo());
        // The holder may be a recycled row that still holds another vehicle's port views. Removing
        // them first keeps ports from piling up across binds.
        holder.ports.removeAllViews();
        // A vehicle with a null port list shows only its number.
        if (item.getPorts() == null) return;
        for (final PortTripData.PortEvent port : item.getPorts()) {
            // A new DigitalPortListView is built for each port on every bind.
            DigitalPortListView portView = new DigitalPortListView(context);
            portView.setTripData(port);
            portView.setOnClickListener(v -> {
                // The position is read from the holder at tap time. With no listener set, the tap
                // does nothing.
                if (listener != null) listener.onItemClick(holder.getAdapterPosition(), port);
            });
            holder.ports.addView(portView);
        }
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // A null constraint becomes empty text, which every vehicle number contains, so
                // all vehicles match. "12ab" keeps "MH12AB1234", since both sides are lower-cased.
                String query = constraint == null ? "" : constraint.toString().toLowerCase();
                ArrayList<PortTripData> found = new ArrayList<>();
                for (PortTripData item : allItems) {
                    if (item.getVehicleNo().toLowerCase().contains(query)) {
                        found.add(item);
                    }
                }
                FilterResults results = new FilterResults();
                results.values = found;
                results.count = found.size();
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Only the shown list changes; allItems keeps every vehicle.
                items = (ArrayList<PortTripData>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    static class VehicleHolder extends RecyclerView.ViewHolder {
        TextView vehicleNo;
        LinearLayout ports;

        VehicleHolder(View itemView) {
            super(itemView);
            vehicleNo = itemView.findViewById(R.id.tv_vehicle_no);
            ports = itemView.findViewById(R.id.ll_ports);
        }
    }
}
