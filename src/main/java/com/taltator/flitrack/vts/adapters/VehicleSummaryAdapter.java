package com.taltator.flitrack.vts.adapters;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Summary rows, one per vehicle, for the travel and stoppage summaries. setData keeps the caller's
 * list, so clearing that list and notifying empties the rows. filter() narrows them at once to the
 * vehicles whose number holds the (lower-cased) text, so getCount() is right just after it.
 */
public abstract class VehicleSummaryAdapter<T> extends BaseAdapter {
    protected Context context;
    protected ArrayList<T> items, allItems;

    public VehicleSummaryAdapter(Context context) {
        this.context = context;
        items = new ArrayList<>();
        allItems = items;
    }

    protected abstract String getVehicleNo(T item);

    public void clearData() {
        allItems = new ArrayList<>();
        items = allItems;
        notifyDataSetChanged();
    }

    public void setData(ArrayList<T> data) {
        allItems = data;
        items = data;
        notifyDataSetChanged();
    }

    public void filter(String text) {
        if (text.length() == 0) {
            items = allItems;
        } else {
            items = new ArrayList<>();
            for (T item : allItems) {
                if (getVehicleNo(item).toLowerCase(Locale.ENGLISH).contains(text)) {
                    items.add(item);
                }
            }
        }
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
}
