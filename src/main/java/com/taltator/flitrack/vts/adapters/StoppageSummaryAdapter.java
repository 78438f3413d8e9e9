/*
 * Renders one vehicle's stoppage summary per row on top of VehicleSummaryAdapter, which holds the
 * context and the items list this class reads. getVehicleNo gives the superclass each item's
 * vehicle number. getView fills ten text views through a Holder kept as the row's tag.
 */
package com.taltator.flitrack.vts.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taltator.aryagps.vts.R;
import com.taltator.flitrack.vts.model.StoppageSummaryItem;


/** Stoppage summary rows, one per vehicle (see VehicleSummaryAdapter). */
public class StoppageSummaryAdapter extends VehicleSummaryAdapter<StoppageSummaryItem> {

    public StoppageSummaryAdapter(Context context) {
        super(context);
    }

    @Override
    protected String getVehicleNo(StoppageSummaryItem item) {
        return item.getVehicleNo();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        Holder holder;
        // A new row is inflated and tagged with a Holder holding all ten views; a recycled row
        // reuses the Holder from its tag, so lookups happen once per row view.
        if (v == null) {
            v = LayoutInflater.from(context).inflate(R.layout.lay_stoppage_summary, parent, false);
            holder = new Holder();
            holder.vehicleNo = v.findViewById(R.id.tv_vehicle_no);
            holder.companyName = v.findViewById(R.id.tv_company_name);
            holder.totalStoppage = v.findViewById(R.id.tv_total_stop);
            holder.stopTime = v.findViewById(R.id.tv_stop_time);
            holder.distance = v.findViewById(R.id.tv_distance);
            holder.runningTime = v.findViewById(R.id.tv_running_time);
            holder.idleTime = v.findViewById(R.id.tv_idle_time);
            holder.avgSpeed = v.findViewById(R.id.tv_avg_speed);
            holder.maxSpeed = v.findViewById(R.id.tv_max_speed);
            holder.alert = v.findViewById(R.id.tv_alert);
            v.setTag(holder);
        } else {
            holder = (Holder) v.getTag();
        }
        // items and context are inherited from VehicleSummaryAdapter; none are declared here.
        StoppageSummaryItem item = items.get(position);
        holder.vehicleNo.setText(item.getVehicleNo());
        holder.companyName.setText(item.getCompanyName());
        holder.totalStoppage.setText(item.getTotalStoppage());
        holder.stopTime.setText(item.getStopTime());
        // The distance view shows the running distance.
        holder.distance.setText(item.getRunningDistance());
        holder.runningTime.setText(item.getRunningTime());
        holder.idleTime.setText(item.getIdleTime());
        holder.avgSpeed.setText(item.getAvgSpeed());
        holder.maxSpeed.setText(item.getMaxSpeed());
        holder.alert.setText(item.getAlert());
        return v;
    }

    private class Holder {
        TextView vehicleNo, companyName, totalStoppage, stopTime, distance, runningTime, idleTime, avgSpeed, maxSpeed, alert;
    }
}
