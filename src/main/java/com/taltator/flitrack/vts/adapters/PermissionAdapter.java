/*
 * Shows app permissions as RecyclerView rows with a name, a description and a granted or denied
 * icon, and reports row taps by position to a PermissionClickListener. setPermissions swaps in the
 * list and redraws it, and the listener can then read the tapped item back with getPermission.
 */
package com.taltator.flitrack.vts.adapters;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltator.aryagps.vts.R;
import com.taltator.flitrack.vts.main.PermissionActivity;
import com.taltator.flitrack.vts.model.PermissionItem;

import java.util.ArrayList;

public class PermissionAdapter extends RecyclerView.Adapter {
    ArrayList<PermissionItem> permissions;
    Context context;
    private PermissionClickListener listener;

    public interface PermissionClickListener {
        void onItemClick(int position);
    }

    /**
     * The PermissionActivity is stored only as a Context; row inflation uses the parent's context
     * instead.
     */
    public PermissionAdapter(PermissionActivity context, PermissionClickListener listener) {
        this.context = context;
        permissions = new ArrayList<>();
        this.listener = listener;
    }

    public class PermissionViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        ImageView statusIcon;
        TextView descriptionView;

        public PermissionViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_permission_name);
            statusIcon = itemView.findViewById(R.id.iv_permission);
            descriptionView = itemView.findViewById(R.id.tv_permission_description);
        }
    }

    @Override
    public int getItemCount() {
        return permissions.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createPermissionHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindPermission((PermissionViewHolder) holder, position);
    }

    public void bindPermission(final PermissionViewHolder holder, int position) {

        PermissionItem item = permissions.get(position);
        holder.nameView.setText(item.getName());
        holder.descriptionView.setText(item.getDescription());
        Log.e("adapter", item.getStatus() + "");
        // A granted status shows the granted icon; every other value shows the cancel icon.
        if (item.getStatus() == PackageManager.PERMISSION_GRANTED) {
            holder.statusIcon.setImageResource(R.drawable.ic_permission_true);
        } else {
            holder.statusIcon.setImageResource(R.drawable.ic_cancel);
        }

        // The listener is attached on each bind, and getAdapterPosition is read at click time, so
        // the reported position stays correct after items move.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(holder.getAdapterPosition());
                }
            }
        });

    }

    public void setPermissions(ArrayList<PermissionItem> items) {
        // The passed list itself is kept, so later changes to it appear on the next redraw.
        permissions = items;
        notifyDataSetChanged();
    }

    public PermissionViewHolder createPermissionHolder(ViewGroup parent, int viewType) {
        View permissionView = LayoutInflater.from(parent.getContext()).inflate(R.layout.lay_permission_list, parent, false);
        return new PermissionViewHolder(permissionView);
    }

    public PermissionItem getPermission(int pos) {
        // Indexes the current list; a position outside it throws.
        return permissions.get(pos);
    }

}
