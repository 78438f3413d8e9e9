/*
 * Binds per-vehicle travel summary rows to a list view on top of VehicleSummaryAdapter, which owns
 * the items and allItems lists and the setData, clearData and filter methods. getVehicleNo gives
 * the base filter the plate it matches against. getView reads items, the filtered view, so the
 * rows shown follow the latest filter call.
 */
package com.taltator.flitrack.vts.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taltator.aryagps.vts.R;
import com.taltator.flitrack.vts.model.TravelSummaryItem;

/** Travel summary rows, one per vehicle (see VehicleSummaryAdapter). */
public class TravelSummaryAdapter extends VehicleSummaryAdapter<TravelSummaryItem> {

    public TravelSummaryAdapter(Context context) {
        super(context);
    }

    @Override
    protected String getVehicleNo(TravelSummaryItem item) {
        // filter lower-cases this value with Locale.ENGLISH and checks whether it contains the
        // given text; for example, "KA01" becomes "ka01", which matches "a01".
        return item.getVehicleNo();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        Holder holder;
        // A row is inflated only when there is no recycled view, and its ten text views are cached
        // in the Holder.
        if (v == null) {
            v = LayoutInflater.from(context).inflate(R.layout.lay_travel_summary, parent, false);
            holder = new Holder();
            holder.vehicleNo = v.findViewById(R.id.tv_vehicle_no);
            holder.companyName = v.findViewById(R.id.tv_company_name);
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
        // Reads from items, not allItems, so the position counts rows in the filtered list.
        TravelSummaryItem item = items.get(position);
        holder.vehicleNo.setText(item.getVehicleNo());
        holder.companyName.setText(item.getCompanyName());
        // The distance column shows the item's running distance.
        holder.distance.setText(item.getRunningDistance());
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
        TextView vehicleNo, companyName, distance, runningTime, idleTime, stopTime, inactiveTime, avgSpeed, maxSpeed, alert;
    }
}
