/*
 * Shows one vehicle's daily travel figures (date, distance, running, idle, stop and inactive time,
 * speeds and alerts) in a list view. setData adopts the caller's list, and clearData swaps in a
 * new empty one; each then calls notifyDataSetChanged so the list redraws. getView reuses recycled
 * rows and keeps their text views in a Holder tag, so each view is looked up only once per
 * inflated row.
 */
package com.taltator.flitrack.vts.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.taltator.aryagps.vts.R;
import com.taltator.flitrack.vts.model.TravelDetailItem;

import java.util.ArrayList;

/**
 * One vehicle's travel rows, one per day.
 */
public class TravelDetailAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<TravelDetailItem> items;

    public TravelDetailAdapter(Context context) {
        this.context = context;
        items = new ArrayList<>();
    }

    public void clearData() {
        // A fresh list is used rather than clear(), so a list handed in earlier through setData is
        // left untouched for its owner.
        items = new ArrayList<>();
        notifyDataSetChanged();
    }

    public void setData(ArrayList<TravelDetailItem> items) {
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
        // Ids are plain positions, so the same id can point to a different day after setData.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        Holder holder;
        // convertView is null on first use; a recycled view already carries the Holder that setTag
        // stored below.
        if (v == null) {
            v = LayoutInflater.from(context).inflate(R.layout.lay_travel_detail, parent, false);
            holder = new Holder();
            holder.date = v.findViewById(R.id.tv_date);
            holder.distance = v.findViewById(R.id.tv_distance);
            holder.runningTime = v.findViewById(R.id.tv_running_time);
            holder.idleTime = v.findViewById(R.id.tv_idle_time);
            holder.stopTime = v.findViewById(R.id.tv_stop_time);
            holder.inactiveTime = v.findViewById(R.id.tv_inactive_time);
            holder.avgSpeed = v.findViewById(R.id.tv_avg_speed);
            holder.maxSpeed = v.findViewById(R.id.tv_max_speed);
            holder.alert = v.findViewById(R.id.tv_alert);
            v.setTag(holder);
        } else {
            holder = (Holder) v.getTag();
        }
        // Every field is set on each bind, so no text from a recycled row's previous item stays
        // visible.
        TravelDetailItem item = items.get(position);
        holder.date.setText(item.getDate());
        holder.distance.setText(item.getDistance());
        holder.runningTime.setText(item.getRunningTime());
        holder.idleTime.setText(item.getIdleTime());
        holder.stopTime.setText(item.getStopTime());
        holder.inactiveTime.setText(item.getInactiveTime());
        holder.avgSpeed.setText(item.getAvgSpeed());
        holder.maxSpeed.setText(item.getMaxSpeed());
        holder.alert.setText(item.getAlert());
        return v;
    }

    private class Holder {
        TextView date, distance, runningTime, idleTime, stopTime, inactiveTime, avgSpeed, maxSpeed, alert;
    }
}
