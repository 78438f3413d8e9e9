/*
 * Lists vehicles with their number, their location and an icon that DataHelper picks from the
 * vehicle type and status, and filters them by text. allItems holds the list from setItems, while
 * items is what the rows show; clearFilter points items back at allItems. The filter scans
 * allItems off the UI thread, and publishResults swaps items on the UI thread and then notifies.
 */
package com.taltator.flitrack.vts.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltator.aryagps.vts.R;
import com.taltator.flitrack.vts.extra.DataHelper;
import com.taltator.flitrack.vts.model.Vehicle;

import java.util.ArrayList;

/**
 * Vehicle rows with plate, status icon and location. setItems keeps the caller's list; the filter
 * matches the query in the plate or the location.
 */
public class VehicleStatusAdapter extends BaseAdapter implements Filterable {
    private Context context;
    private ArrayList<Vehicle> items, allItems;
    /**
     * Created once in the constructor and asked for the icon resource on each bind.
     */
    private DataHelper resolver;

    public VehicleStatusAdapter(Context context) {
        this.context = context;
        items = new ArrayList<>();
        allItems = items;
        resolver = new DataHelper(context);
    }

    public void clearFilter() {
        // Drops the filtered view without rerunning the filter, so the list again shows every
        // vehicle from setItems.
        items = allItems;
        notifyDataSetChanged();
    }

    public void setItems(ArrayList<Vehicle> items) {
        this.items = items;
        allItems = items;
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
        // Ids are positions, so they shift whenever the filter changes the shown list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        Holder holder;
        if (v == null) {
            v = LayoutInflater.from(context).inflate(R.layout.lay_vehicle_status, parent, false);
            holder = new Holder();
            holder.icon = v.findViewById(R.id.img_vehicle);
            holder.vehicleNo = v.findViewById(R.id.tv_vehicle_no);
            holder.location = v.findViewById(R.id.tv_location);
            v.setTag(holder);
        } else {
            holder = (Holder) v.getTag();
        }
        Vehicle vehicle = items.get(position);
        holder.vehicleNo.setText(vehicle.getNumber());
        holder.location.setText(vehicle.getLocation());
        // The icon depends on both type and status, so a recycled row always gets its image
        // resource set again.
        holder.icon.setImageResource(resolver.getVehicleIcon(vehicle.getType(), vehicle.getStatus()));
        return v;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // The constraint must not be null, since toString is called on it directly.
                // Lower-casing uses the default locale.
                String query = constraint.toString().toLowerCase();
                ArrayList<Vehicle> found = new ArrayList<>();
                // For example, the query "road" keeps a vehicle whose location is "Station Road".
                for (Vehicle vehicle : allItems) {
                    if (vehicle.getNumber().toLowerCase().contains(query)
                            || vehicle.getLocation().toLowerCase().contains(query)) {
                        found.add(vehicle);
                    }
                }
                FilterResults results = new FilterResults();
                // An empty query gives the full list itself back.
                results.values = query.isEmpty() ? allItems : found;
                results.count = query.isEmpty() ? allItems.size() : found.size();
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // An empty query returns allItems itself, so items and allItems are once more the
                // same list, as they are after setItems.
                items = (ArrayList<Vehicle>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    private static class Holder {
        ImageView icon;
        TextView vehicleNo, location;
    }
}
