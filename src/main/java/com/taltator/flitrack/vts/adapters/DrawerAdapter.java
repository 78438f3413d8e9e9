/*
 * Fills the drawer RecyclerView with one header row followed by the entry rows. Adapter positions
 * are offset by one from the items list: getItemViewType makes position 0 the header, getItemCount
 * adds one for it, and both binding and getItem subtract one to reach an entry. Taps hand the
 * listener the adapter position, which the caller can pass straight to getItem.
 */
package com.taltator.flitrack.vts.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltator.aryagps.vts.R;
import com.taltator.flitrack.vts.model.DrawerItem;

import java.util.ArrayList;

/**
 * The navigation drawer: a header row with the user name, then one row (icon and title) per
 * entry. A tap on an entry reports its adapter position, and getItem gives back that entry's
 * title.
 */
public class DrawerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface DrawerItemClickListener {
        void onDrawerItemClick(int position);
    }

    /**
     * Only position 0 gets TYPE_HEADER. onBindViewHolder tells the two row kinds apart by holder
     * class.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;

    private String userName;
    private Context context;
    private DrawerItemClickListener listener;
    private ArrayList<DrawerItem> items = new ArrayList<>();

    public DrawerAdapter(String userName, Context context, DrawerItemClickListener listener) {
        this.userName = userName;
        this.context = context;
        this.listener = listener;
    }

    public void setItems(ArrayList<DrawerItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * The title of the entry at an adapter position (the header takes position 0).
     */
    public String getItem(int position) {
        // Valid for positions 1 through items.size(); for example, position 3 reads items.get(2).
        // Position 0 is the header and has no entry.
        return items.get(position - 1).getTitle();
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? TYPE_HEADER : TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        // With no entries the count is 1, and only the header shows.
        return items.size() + 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        if (viewType == TYPE_HEADER) {
            return new HeaderHolder(inflater.inflate(R.layout.lay_drawer_header, parent, false));
        }
        return new ItemHolder(inflater.inflate(R.layout.lay_drawer_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof HeaderHolder) {
            ((HeaderHolder) holder).tvUserName.setText(userName);
            return;
        }
        final ItemHolder itemHolder = (ItemHolder) holder;
        DrawerItem item = items.get(position - 1);
        itemHolder.tvTitle.setText(item.getTitle());
        itemHolder.ivIcon.setImageResource(item.getIcon());
        // The listener is called without a null check, so the constructor must be given one. The
        // position is read at tap time and still includes the header offset.
        itemHolder.itemView.setOnClickListener(v -> listener.onDrawerItemClick(itemHolder.getAdapterPosition()));
    }

    static class HeaderHolder extends RecyclerView.ViewHolder {
        TextView tvUserName;

        HeaderHolder(View itemView) {
            super(itemView);
            tvUserName = itemView.findViewById(R.id.tv_drawer_user);
        }
    }

    static class ItemHolder extends RecyclerView.ViewHolder {
        ImageView ivIcon;
        TextView tvTitle;

        ItemHolder(View itemView) {
            super(itemView);
            ivIcon = itemView.findViewById(R.id.iv_drawer_icon);
            tvTitle = itemView.findViewById(R.id.tv_drawer_title);
        }
    }
}
