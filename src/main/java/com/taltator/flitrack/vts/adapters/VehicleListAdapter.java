/*
 * Lists travel records in one of two row styles fixed at construction. Compact rows show the
 * vehicle number and icon with the search text highlighted; other rows show company, location,
 * time, distance, average speed and an ignition icon. allItems keeps the full set from setItems
 * while items holds what is shown. The filter matches vehicle numbers and stores the lowercase
 * query in filterText for getView to highlight.
 */
package com.taltator.flitrack.vts.adapters;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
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
import com.taltator.flitrack.vts.model.TravelRecord;

import java.util.ArrayList;
import java.util.Locale;

public class VehicleListAdapter extends BaseAdapter implements Filterable {
    /**
     * Lowercase query from the last filtering pass; only compact rows use it for highlighting.
     */
    private String filterText = "";
    /**
     * Scratch state for the highlight of the row being drawn; each getView call overwrites it
     * before use.
     */
    private Spannable highlightText;
    private int matchStart;
    private int matchEnd;
    private boolean compact;

    private Context context;
    private ArrayList<TravelRecord> items, allItems;

    private DataHelper resolver;

    public VehicleListAdapter(Context context, boolean compact) {
        this.compact = compact;
        this.context = context;
        items = new ArrayList<>();
        allItems = new ArrayList<>();
        resolver = new DataHelper(context);
    }

    /**
     * Marks start to end red and bold, then writes the styled text back to the label.
     */
    private void highlight(Spannable text, int start, int end, TextView label) {
        StyleSpan boldSpan = new StyleSpan(android.graphics.Typeface.BOLD);
        text.setSpan(new ForegroundColorSpan(Color.RED), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        text.setSpan(boldSpan, start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        label.setText(text, TextView.BufferType.SPANNABLE);
    }

    /**
     * Empties the shown list and the query; after setItems with no filter published, items and
     * allItems are one list, so this also empties the full set.
     */
    public void clearFilter() {
        filterText = "";
        items.clear();
        notifyDataSetChanged();
    }

    /**
     * Both fields share the caller's list until a filter publishes a different one.
     */
    public void setItems(ArrayList<TravelRecord> items) {
        this.items = items;
        allItems = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Filter getFilter() {
        // Each call makes a new filter, and all of them read allItems and write items and
        // filterText.
        return new VehicleFilter();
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
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        try {
            // compact never changes after construction, so a recycled view always carries the
            // holder type cast here.
            if (compact) {
                VehicleNoHolder holder;
                if (v == null) {
                    v = LayoutInflater.from(context).inflate(R.layout.lay_vehicle, parent, false);
                    holder = new VehicleNoHolder();
                    holder.nameText = v.findViewById(R.id.tv_vehicle_no);
                    holder.vehicleIcon = v.findViewById(R.id.img_vehicle);
                    v.setTag(holder);
                } else {
                    holder = (VehicleNoHolder) v.getTag();
                }
                TravelRecord item = items.get(position);
                holder.nameText.setText(item.getVehicleNumber());
                // The icon always uses the "running" status, whatever the record's state.
                holder.vehicleIcon.setImageResource(resolver.getVehicleIcon(item.getVehicleType(), "running"));

                String name = item.getVehicleNumber().toLowerCase(Locale.ENGLISH);
                // Example: query "12" in "KA12" gives start 2 and end 4, highlighting "12".
                if (name.contains(filterText)) {
                    matchStart = name.indexOf(filterText);
                    matchEnd = matchStart + filterText.length();
                    highlightText = Spannable.Factory.getInstance().newSpannable(holder.nameText.getText());
                    highlight(highlightText, matchStart, matchEnd, holder.nameText);
                }
            } else {
                VehicleHolder holder;
                if (v == null) {
                    v = LayoutInflater.from(context).inflate(R.layout.lay_travel_daily, parent, false);
                    holder = new VehicleHolder();
                    holder.companyName = v.findViewById(R.id.tv_company_name);
                    holder.location = v.findViewById(R.id.tv_location);
                    holder.dateTime = v.findViewById(R.id.tv_date_time);
                    holder.distance = v.findViewById(R.id.tv_distance);
                    holder.avgSpeed = v.findViewById(R.id.tv_avg_speed);
                    holder.ignitionIcon = v.findViewById(R.id.img_ignition);
                    holder.vehicleIcon = v.findViewById(R.id.img_vehicle);
                    v.setTag(holder);
                } else {
                    holder = (VehicleHolder) v.getTag();
                }
                TravelRecord item = items.get(position);
                holder.companyName.setText(item.getCompanyName());
                holder.location.setText(item.getLocation());
                holder.dateTime.setText(item.getDateTime());
                holder.distance.setText(item.getDistance());
                holder.avgSpeed.setText(item.getAvgSpeed());
                // The ignition icon comes from the record's ignition reading under the port key
                // "IGNITION".
                holder.ignitionIcon.setImageResource(resolver.getPortIcon("IGNITION", item.getIgnition()));
                holder.vehicleIcon.setImageResource(resolver.getVehicleIcon(item.getVehicleType(), "running"));
            }
        } catch (Exception e) {
            // A failure is printed, and the row is returned as far as it was filled.
            e.printStackTrace();
        }
        return v;
    }

    private class VehicleFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Runs on the filter's worker thread; filterText is updated here so rows drawn after
            // publishResults highlight the new query.
            String filterString = constraint.toString().toLowerCase();
            filterText = filterString;

            FilterResults results = new FilterResults();

            // Only vehicle numbers are searched, ignoring case; an empty query restores the full
            // list.
            if (constraint.length() > 0) {
                int count = allItems.size();
                ArrayList<TravelRecord> filterList = new ArrayList<>();
                for (int index = 0; index < count; index++) {
                    String filterableString = allItems.get(index).getVehicleNumber().toLowerCase();
                    if (filterableString.contains(filterString)) {
                        filterList.add(allItems.get(index));
                    }
                }
                results.count = filterList.size();
                results.values = filterList;
            } else {
                results.count = allItems.size();
                results.values = allItems;
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // The shown list becomes either allItems itself or a new filtered list.
            items = (ArrayList<TravelRecord>) results.values;
            notifyDataSetChanged();
        }
    }

    /**
     * Cached views of one daily travel row.
     */
    private class VehicleHolder {
        TextView companyName, location, dateTime, distance, avgSpeed;
        ImageView ignitionIcon, vehicleIcon;
    }

    /**
     * Cached views of one compact row.
     */
    private class VehicleNoHolder {
        TextView nameText;
        ImageView vehicleIcon;
    }
}
