/*
 * Shows any list of IdNamePair subtypes by name in a spinner, and reports each pair's own id as
 * the item id. BaseAdapter's drop-down view falls back to getView, so the closed spinner and its
 * open list use the same row layout.
 */
package com.taltator.flitrack.vts.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.taltator.aryagps.vts.R;
import com.taltator.flitrack.vts.model.IdNamePair;

import java.util.ArrayList;

/**
 * Spinner of id/name pairs (the device languages, the data interval modes), showing each name.
 */
public class IdNamePairAdapter extends BaseAdapter {
    Context context;
    ArrayList<? extends IdNamePair> items;

    public IdNamePairAdapter(Context context) {
        this.context = context;
        items = new ArrayList<>();
    }

    /**
     * Keeps the given list by reference. The wildcard type lets one adapter hold lists of
     * different IdNamePair subclasses.
     */
    public void setItems(ArrayList<? extends IdNamePair> items) {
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
        // Because the pair's id is returned, AdapterView's selected item id is that id rather than
        // the position.
        return items.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = LayoutInflater.from(context).inflate(R.layout.lay_device_confige_spinner, parent, false);
        TextView label = v.findViewById(R.id.tv_label);
        label.setText(items.get(position).getName());
        return v;
    }
}
