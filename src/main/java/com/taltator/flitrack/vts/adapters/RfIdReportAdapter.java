/*
 * Binds RfIdRecord entries to RecyclerView rows of five texts. setItems swaps in the caller's list
 * and notifies. onBindViewHolder reads the record at the row's position and joins company and
 * branch into one text.
 */
package com.taltator.flitrack.vts.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taltator.aryagps.vts.R;
import com.taltator.flitrack.vts.model.RfIdRecord;

import java.util.ArrayList;

/**
 * RFID reads of the report: tag, vehicle, weapon type, company and branch, date-time. It keeps the
 * caller's list, so a caller that changes that list only has to notify.
 */
public class RfIdReportAdapter extends RecyclerView.Adapter<RfIdReportAdapter.RecordHolder> {
    private Context context;
    private ArrayList<RfIdRecord> records = new ArrayList<>();

    public RfIdReportAdapter(Context context) {
        this.context = context;
    }

    public void setItems(ArrayList<RfIdRecord> records) {
        this.records = records;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return records.size();
    }

    @Override
    public RecordHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Rows are inflated with the adapter's context.
        return new RecordHolder(LayoutInflater.from(context).inflate(R.layout.lay_rf_id_report, parent, false));
    }

    @Override
    public void onBindViewHolder(RecordHolder holder, int position) {
        RfIdRecord record = records.get(position);
        holder.rfid.setText(record.getRfid());
        holder.vehicle.setText(record.getVehicleId());
        holder.weaponType.setText(record.getWeaponType());
        // Company and branch share one view as "company / branch", e.g. "Central / East Wing".
        holder.company.setText(record.getCompanyName() + " / " + record.getBranchName());
        holder.dateTime.setText(record.getDateTime());
    }

    static class RecordHolder extends RecyclerView.ViewHolder {
        TextView rfid, vehicle, weaponType, company, dateTime;

        RecordHolder(View itemView) {
            super(itemView);
            rfid = itemView.findViewById(R.id.tv_rfid);
            vehicle = itemView.findViewById(R.id.tv_vehicle_no);
            weaponType = itemView.findViewById(R.id.tv_weapon_type);
            company = itemView.findViewById(R.id.tv_company_name);
            dateTime = itemView.findViewById(R.id.tv_date_time);
        }
    }
}
