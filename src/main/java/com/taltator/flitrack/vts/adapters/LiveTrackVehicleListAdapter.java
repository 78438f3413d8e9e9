/*
 * Binds vehicles to rows showing number and status, and forwards taps to an optional listener.
 * setData keeps the caller's list and notifies. The click handler looks the vehicle up in the
 * current list when the tap happens, so a list swapped in after binding still yields the vehicle
 * in that row.
 */
package com.taltator.flitrack.vts.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taltator.aryagps.vts.R;
import com.taltator.flitrack.vts.model.Vehicle2;

import java.util.ArrayList;

/**
 * Lists the vehicles of live tracking's vehicle sheet and reports the tapped vehicle.
 */
public class LiveTrackVehicleListAdapter extends RecyclerView.Adapter<LiveTrackVehicleListAdapter.VehicleHolder> {
    private Context context;
    private ArrayList<Vehicle2> vehicles = new ArrayList<>();
    private OnVehicleSelectedListener listener;

    public interface OnVehicleSelectedListener {
        void onVehicleSelected(Vehicle2 vehicle);
    }

    public LiveTrackVehicleListAdapter(Context context) {
        this.context = context;
    }

    public class VehicleHolder extends RecyclerView.ViewHolder {
        TextView numberView;
        TextView statusView;

        public VehicleHolder(View itemView) {
            super(itemView);
            numberView = itemView.findViewById(R.id.tv_vehicle_number);
            statusView = itemView.findViewById(R.id.tv_vehicle_status);
        }
    }

    @Override
    public VehicleHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.lay_live_track_vehicle, parent, false);
        return new VehicleHolder(view);
    }

    @Override
    public void onBindViewHolder(final VehicleHolder holder, int position) {
        Vehicle2 vehicle = vehicles.get(position);
        holder.numberView.setText(vehicle.getNumber());
        holder.statusView.setText(vehicle.getStatus());
        holder.itemView.setOnClickListener(v -> {
            // Without a listener, taps are ignored.
            if (listener != null) {
                // The holder's adapter position at tap time is used instead of the bound position,
                // which can be out of date after the list changes.
                listener.onVehicleSelected(vehicles.get(holder.getAdapterPosition()));
            }
        });
    }

    @Override
    public int getItemCount() {
        return vehicles.size();
    }

    public void setOnVehicleSelectedListener(OnVehicleSelectedListener listener) {
        this.listener = listener;
    }

    public void setData(ArrayList<Vehicle2> vehicles) {
        // The list is kept by reference, not copied.
        this.vehicles = vehicles;
        notifyDataSetChanged();
    }
}
