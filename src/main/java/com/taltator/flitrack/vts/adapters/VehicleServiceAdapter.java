/*
 * Backs a RecyclerView of vehicle service entries and lets them be filtered. allItems holds the
 * full list from setData or clearData, while items is the list that is counted and bound; both
 * start as the same empty list. The filter's background step collects matches from allItems into a
 * new list, and publishResults makes that the shown list and notifies. After setData, the whole
 * new list shows until the filter runs again.
 */
package com.taltator.flitrack.vts.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.taltator.aryagps.vts.R;
import com.taltator.flitrack.vts.model.VehicleServiceItem;

import java.util.ArrayList;

/**
 * Vehicle info rows: plate, service, due date and remark. The filter matches the query in the
 * plate or the service.
 */
public class VehicleServiceAdapter extends RecyclerView.Adapter<VehicleServiceAdapter.ServiceHolder> implements Filterable {
    private Context context;
    /**
     * allItems = items makes both fields refer to one empty list, so counting and filtering agree
     * before any data arrives.
     */
    private ArrayList<VehicleServiceItem> items = new ArrayList<>(), allItems = items;

    public VehicleServiceAdapter(Context context) {
        this.context = context;
    }

    public void clearData() {
        items = allItems = new ArrayList<>();
        notifyDataSetChanged();
    }

    public void setData(ArrayList<VehicleServiceItem> data) {
        // Both fields take the caller's list; the filter never changes it and only builds new
        // lists of matches.
        items = allItems = data;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public ServiceHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each holder looks up its four text views once, and RecyclerView then rebinds it for
        // other positions.
        return new ServiceHolder(LayoutInflater.from(context).inflate(R.layout.lay_vehicle_service, parent, false));
    }

    @Override
    public void onBindViewHolder(ServiceHolder holder, int position) {
        VehicleServiceItem item = items.get(position);
        holder.vehicleNo.setText(item.getVehicleNumber());
        holder.service.setText(item.getService());
        holder.dueDate.setText(item.getDueDate());
        holder.remark.setText(item.getRemark());
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // A null constraint becomes the empty query, which every string contains, so all
                // items match. Lower-casing uses the default locale; for example, "ka" matches the
                // plate "KA01AB".
                String query = constraint == null ? "" : constraint.toString().toLowerCase();
                ArrayList<VehicleServiceItem> found = new ArrayList<>();
                for (VehicleServiceItem item : allItems) {
                    if (item.getVehicleNumber().toLowerCase().contains(query)
                            || item.getService().toLowerCase().contains(query)) {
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
                // An empty query shows the list as it is now: the reset the screen sends before a
                // reload may finish after the new rows came in. The listener gets this count.
                if (constraint == null || constraint.length() == 0) {
                    results.values = allItems;
                    results.count = allItems.size();
                }
                // The cast holds because both paths store an ArrayList of VehicleServiceItem in
                // values.
                items = (ArrayList<VehicleServiceItem>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    static class ServiceHolder extends RecyclerView.ViewHolder {
        TextView vehicleNo, service, dueDate, remark;

        ServiceHolder(View itemView) {
            super(itemView);
            vehicleNo = itemView.findViewById(R.id.tv_vehicle_no);
            service = itemView.findViewById(R.id.tv_service);
            dueDate = itemView.findViewById(R.id.tv_due_date);
            remark = itemView.findViewById(R.id.tv_remark);
        }
    }
}
