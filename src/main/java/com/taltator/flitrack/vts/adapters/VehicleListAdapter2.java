/*
 * Shows vehicle numbers in a one-line list and narrows them with a substring filter that ignores
 * case. items is the list shown and read by position, while filteredItems is the full source the
 * filter searches; setItems points both at the same list. VehicleFilter builds a match list from
 * filteredItems and publishes it into items.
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

import com.taltator.flitrack.vts.model.Vehicle;

import java.util.ArrayList;

public class VehicleListAdapter2 extends BaseAdapter implements Filterable{

    private Context context;
    /**
     * The shown list: getCount, getView and getVehicle all read it, so a clicked position indexes
     * the filtered rows.
     */
    private ArrayList<Vehicle> items;
    /**
     * The full source list the filter searches; only setItems replaces it.
     */
    private ArrayList<Vehicle> filteredItems;

    public VehicleListAdapter2(Context context) {
        this.context = context;
        items = new ArrayList<>();
        filteredItems = new ArrayList<>();
    }

    public Vehicle getVehicle(int pos) {
        return items.get(pos);
    }

    public void setItems(ArrayList<Vehicle> items) {
        this.items = items;
        filteredItems = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Filter getFilter() {
        return new VehicleFilter();
    }

    @Override
    public Object getItem(int position) {
        return getVehicle(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates a new simple_list_item_1 row on every call, ignoring convertView.
        View view = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
        TextView textView = view.findViewById(android.R.id.text1);
        String vehicleNo = items.get(position).getNumber();
        textView.setText(vehicleNo);
        return view;
    }

    private class VehicleFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults oReturn = new FilterResults();
            // A null constraint leaves values null, which publishResults ignores, so the shown
            // list stays as it was.
            if (constraint != null) {
                if (constraint.length() > 0) {
                    String filterString = constraint.toString().toLowerCase();
                    int fullListSize = filteredItems.size();
                    ArrayList<Vehicle> nlist = new ArrayList<>();
                    for (int i = 0; i < fullListSize; i++) {
                        // The query is lowercased, so "Ab" becomes "ab" and matches a number
                        // containing "AB" or "ab".
                        if (filteredItems.get(i).getNumber().toLowerCase().contains(filterString)) {
                            nlist.add(filteredItems.get(i));
                        }
                    }
                    oReturn.count = nlist.size();
                    oReturn.values = nlist;

                } else {
                    // An empty query returns the whole source, which restores every vehicle.
                    oReturn.count = filteredItems.size();
                    oReturn.values = filteredItems;
                }
            }
            return oReturn;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // A query that matches nothing shows an empty list.
            if (results != null && results.values != null) {
                items = (ArrayList<Vehicle>) results.values;
                notifyDataSetChanged();
            }
        }
    }
}
