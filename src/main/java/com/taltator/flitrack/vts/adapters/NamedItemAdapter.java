/*
 * Backs a filterable list or dropdown of port allocations, showing each name in a one-line row. It
 * keeps two lists: allItems holds the full set from setItems, and items holds what is shown. The
 * filter searches allItems, and its publishResults replaces items and redraws.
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

import com.taltator.flitrack.vts.model.PortAllocation;

import java.util.ArrayList;

public class NamedItemAdapter extends BaseAdapter implements Filterable {
    private ArrayList<PortAllocation> items, allItems;
    private Context context;

    public NamedItemAdapter(Context context) {
        this.context = context;
        items = new ArrayList<>();
        allItems = new ArrayList<>();
    }

    public PortAllocation getItemAt(int index) {
        return items.get(index);
    }

    public void clear() {
        allItems.clear();
        items.clear();
        notifyDataSetChanged();
    }

    /**
     * Both fields point at the same list object until a filter publishes a different one, so
     * clear() at that point empties the caller's list.
     */
    public void setItems(ArrayList<PortAllocation> items) {
        allItems = items;
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Filter getFilter() {
        // A new filter object is made on each call; each one only reads allItems and writes items.
        return new NamedItemFilter();
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
        TextView label = v.findViewById(android.R.id.text1);
        String lbl = items.get(position).getName();
        label.setText(lbl);
        return v;
    }

    private class NamedItemFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            // A null constraint returns the full list unfiltered, the same as an empty one.
            if (constraint == null) {
                results.count = allItems.size();
                results.values = allItems;
                return results;
            }
            String filterString = constraint.toString().toLowerCase();
            ArrayList<PortAllocation> filterList;
            // Matching is a case-insensitive substring test on the name; for example "ab" keeps
            // "Cab" and "ABC" but drops "Bay".
            if (constraint.length() > 0) {
                filterList = new ArrayList<>();
                for (int index = 0; index < allItems.size(); index++) {
                    String filterableString = allItems.get(index).getName().toLowerCase();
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
            // Runs after filtering finishes; the shown list becomes either allItems itself or a
            // new filtered list.
            items = (ArrayList<PortAllocation>) results.values;
            notifyDataSetChanged();
        }
    }
}
