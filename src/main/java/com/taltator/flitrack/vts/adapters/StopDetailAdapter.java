/*
 * Lists StopDetailItem rows, recycling row views through a Holder tag so each row's four text
 * views are found once. setData keeps the given list and notifies. The stand time is the only
 * value converted: it is parsed to an int and formatted as hours and minutes.
 */
package com.taltator.flitrack.vts.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.taltator.aryagps.vts.R;
import com.taltator.flitrack.vts.extra.AppUtils;
import com.taltator.flitrack.vts.model.StopDetailItem;

import java.util.ArrayList;
import java.util.Locale;

/**
 * One vehicle's stops: place, arrival, departure and how long it stood.
 */
public class StopDetailAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<StopDetailItem> items;

    public StopDetailAdapter(Context context) {
        this.context = context;
        items = new ArrayList<>();
    }

    public void setData(ArrayList<StopDetailItem> items) {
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
        // Ids are plain positions in the current list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        Holder holder;
        // A null convertView means a new row, which is inflated and tagged with its Holder;
        // otherwise the Holder comes back from the tag.
        if (v == null) {
            v = LayoutInflater.from(context).inflate(R.layout.lay_stop_detail, parent, false);
            holder = new Holder();
            holder.location = v.findViewById(R.id.tv_location);
            holder.arrival = v.findViewById(R.id.tv_arrival);
            holder.departure = v.findViewById(R.id.tv_departure);
            holder.duration = v.findViewById(R.id.tv_duration);
            v.setTag(holder);
        } else {
            holder = (Holder) v.getTag();
        }
        StopDetailItem item = items.get(position);
        holder.location.setText(item.getLocation());
        holder.arrival.setText(item.getArrival());
        holder.departure.setText(item.getDeparture());
        // PARKING is the minutes the vehicle stood, shown as hh:mm
        int parked = AppUtils.toInt(item.getParking());
        // 135 minutes gives 135 / 60 = 2 and 135 % 60 = 15, shown as "02:15". Hours do not wrap at
        // a day, so 1500 minutes shows "25:00".
        holder.duration.setText(String.format(Locale.US, "%02d:%02d", parked / 60, parked % 60));
        return v;
    }

    private class Holder {
        TextView location, arrival, departure, duration;
    }
}
