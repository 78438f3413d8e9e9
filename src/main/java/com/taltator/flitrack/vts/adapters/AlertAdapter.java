/*
 * Shows alerts in a list with a text filter. setItems and clearItems point both the full list and
 * the shown list at one list. AlertFilter reads the full list and publishes either that list
 * itself, for empty text, or a new list of matches, which becomes the shown list. getView reuses
 * recycled rows through a Holder tag, so the five text views are looked up once per row view.
 */
package com.taltator.flitrack.vts.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.taltator.aryagps.vts.R;
import com.taltator.flitrack.vts.model.AlertItem;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Alert rows (vehicle, date-time, alert type, location, category). The filter keeps the alerts
 * whose vehicle number or alert type holds the search text, ignoring case.
 */
public class AlertAdapter extends BaseAdapter implements Filterable {
    private Context context;
    /**
     * Both fields start as the same empty list. allItems stays the unfiltered set that every
     * filter pass starts from.
     */
    private ArrayList<AlertItem> items, allItems;

    public AlertAdapter(Context context) {
        this.context = context;
        items = new ArrayList<>();
        allItems = items;
    }

    /**
     * Assigns a new empty list instead of clearing the current one, so a list passed earlier to
     * setItems is left as it was.
     */
    public void clearItems() {
        allItems = new ArrayList<>();
        items = allItems;
        notifyDataSetChanged();
    }

    public void setItems(ArrayList<AlertItem> items) {
        allItems = items;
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
        return position;
    }

    @Override
    public Filter getFilter() {
        return new AlertFilter();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        Holder holder;
        // A new row is inflated and gets its Holder as the tag; a recycled row gives back the
        // Holder it was tagged with.
        if (v == null) {
            v = LayoutInflater.from(context).inflate(R.layout.lay_alert, parent, false);
            holder = new Holder();
            holder.vehicleNo = v.findViewById(R.id.tv_vehicle_no);
            holder.alertDate = v.findViewById(R.id.tv_date_time);
            holder.alertType = v.findViewById(R.id.tv_alert_type);
            holder.location = v.findViewById(R.id.tv_location);
            holder.category = v.findViewById(R.id.tv_category);
            v.setTag(holder);
        } else {
            holder = (Holder) v.getTag();
        }
        AlertItem item = items.get(position);
        holder.vehicleNo.setText(item.getVehicleNo());
        holder.alertDate.setText(item.getAlertDate());
        holder.alertType.setText(item.getAlertType());
        holder.location.setText(item.getLocation());
        holder.category.setText(item.getCategory());
        return v;
    }

    private class AlertFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Lower-casing with Locale.ENGLISH makes the match independent of the device locale.
            // The constraint must not be null here, since toString is called on it directly.
            String text = constraint.toString().toLowerCase(Locale.ENGLISH);
            ArrayList<AlertItem> result = allItems;
            // Empty text shows everything by publishing allItems itself, not a copy. Otherwise
            // both fields are checked with contains: "mh12" keeps vehicle "MH12AB1234", and
            // "speed" keeps alert type "Overspeed".
            if (text.length() > 0) {
                result = new ArrayList<>();
                for (AlertItem item : allItems) {
                    if (item.getVehicleNo().toLowerCase(Locale.ENGLISH).contains(text)
                            || item.getAlertType().toLowerCase(Locale.ENGLISH).contains(text)) {
                        result.add(item);
                    }
                }
            }
            FilterResults results = new FilterResults();
            results.count = result.size();
            results.values = result;
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the UI thread, and the result replaces only the shown list.
            items = (ArrayList<AlertItem>) results.values;
            notifyDataSetChanged();
        }
    }

    private class Holder {
        TextView vehicleNo, alertDate, alertType, location, category;
    }
}
