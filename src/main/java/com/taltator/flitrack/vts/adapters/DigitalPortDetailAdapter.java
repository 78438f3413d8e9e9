/*
 * Binds a list of TripDetail records to RecyclerView rows of four texts. setData keeps the
 * caller's list as is, and clearData swaps in a new empty one. Both notify, so the whole list is
 * redrawn. Each bind reads the trip at its position from whichever list is current.
 */
package com.taltator.flitrack.vts.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taltator.aryagps.vts.R;
import com.taltator.flitrack.vts.model.PortDetails;

import java.util.ArrayList;

/**
 * One port's trips on a tab of the port detail screen: open and close time, duration and location.
 */
public class DigitalPortDetailAdapter extends RecyclerView.Adapter<DigitalPortDetailAdapter.TripHolder> {
    private Context context;
    private ArrayList<PortDetails.TripDetail> trips = new ArrayList<>();

    public DigitalPortDetailAdapter(Context context) {
        this.context = context;
    }

    public void clearData() {
        // A new list is assigned rather than clearing the current one, so a list handed in through
        // setData is not emptied.
        trips = new ArrayList<>();
        notifyDataSetChanged();
    }

    public void setData(ArrayList<PortDetails.TripDetail> trips) {
        // The list is kept by reference, so changes the caller makes later show up only after
        // another notify.
        this.trips = trips;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return trips.size();
    }

    @Override
    public TripHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Rows are inflated with the adapter's context rather than the parent's.
        return new TripHolder(LayoutInflater.from(context).inflate(R.layout.lay_digital_port_detail, parent, false));
    }

    @Override
    public void onBindViewHolder(TripHolder holder, int position) {
        PortDetails.TripDetail trip = trips.get(position);
        holder.openTime.setText(trip.getOpenTime());
        holder.closeTime.setText(trip.getCloseTime());
        holder.duration.setText(trip.getDuration());
        holder.location.setText(trip.getLocation());
    }

    static class TripHolder extends RecyclerView.ViewHolder {
        TextView openTime, closeTime, duration, location;

        TripHolder(View itemView) {
            super(itemView);
            openTime = itemView.findViewById(R.id.tv_open_time);
            closeTime = itemView.findViewById(R.id.tv_close_time);
            duration = itemView.findViewById(R.id.tv_duration);
            location = itemView.findViewById(R.id.tv_location);
        }
    }
}
