/*
 * Lists driver phone numbers in a RecyclerView and turns each row into a call button. The
 * framework calls onCreateViewHolder and onBindViewHolder, which hand off to createDriverHolder
 * and bindDriver. The click listener set during binding reads the number again when the row is
 * tapped and starts a phone call only if the call permission is held.
 */
package com.taltator.flitrack.vts.adapters;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taltator.aryagps.vts.R;

import java.util.ArrayList;

public class DriverAdapter extends RecyclerView.Adapter {
	private final ArrayList<String> phoneNumbers;
    private Context context;

	public DriverAdapter(Context context, ArrayList<String> driverPhoneNumbers) {
        this.context = context;
        // The list is kept by reference, so the rows reflect changes made to it only after the
        // adapter is notified.
        this.phoneNumbers = driverPhoneNumbers;
    }

    public class DriverHolder extends RecyclerView.ViewHolder {
        TextView phoneText;

        public DriverHolder(final View itemView) {
            super(itemView);
            this.phoneText = itemView.findViewById(R.id.tvDriverNo);
        }
    }

    @Override
    public int getItemCount() {
        return phoneNumbers .size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createDriverHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because every holder comes from createDriverHolder.
        bindDriver((DriverHolder) holder, position);
    }

    public void bindDriver(DriverHolder holder, int position) {
        holder.phoneText.setText(phoneNumbers.get(position));
        // tapping a row calls the driver, only when the call permission is granted
        holder.itemView.setOnClickListener(v -> {
            Intent callIntent = new Intent(Intent.ACTION_CALL);
            // getAdapterPosition is read when the row is tapped, not when it was bound, so the
            // dialled number matches the row's current place in the list.
            callIntent.setData(Uri.parse("tel:" + phoneNumbers.get(holder.getAdapterPosition())));
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED)
                return;
            // Starting an activity from a context that is not an Activity requires a new task, and
            // the adapter's context may be of any kind.
            callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(callIntent);
        });
    }

    public DriverHolder createDriverHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.lay_driver, parent, false);
        DriverHolder holder = new DriverHolder(v);
        return holder;
    }
}
