/*
 * Shows notification items in a RecyclerView with date headers and per-row delete icons. The
 * constructor copies the values of a TreeMap into a list, largest key first, and each bind fills
 * one row from that list. A row with a timestamp gets time and date text and a header. The header
 * shows on the first row ("Today" if it falls on today), wherever the day changes within the last
 * week, and as "Older" on one row past a week. A row with an empty timestamp hides its panels and
 * header and shows the second delete icon. All binds share the item list, one reused Date, and
 * olderHeaderPosition.
 */
package com.taltator.flitrack.vts.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.taltator.aryagps.vts.R;
import com.taltator.flitrack.vts.extra.AppUtils;
import com.taltator.flitrack.vts.model.NotificationItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

public class NotificationAdapter extends RecyclerView.Adapter{

    private Context context;
    private ArrayList<NotificationItem> items;
    /**
     * The patterns give, for example, "09:30" for timeFormat and weekday, day and month name for
     * headerDateFormat. All three use the default locale and time zone.
     */
    private SimpleDateFormat timeFormat, dateFormat, headerDateFormat;
    /**
     * A single Date is reset by setTime on every bind, so its value only holds during the current
     * bind.
     */
    private Date date;
    /**
     * Adapter position of the first row that claimed the "Older" header, or -1 until one does.
     * Deleting a row above it moves it up with its row.
     */
    private int olderHeaderPosition = -1;
    /**
     * Receives the row's adapter position before the item is removed from this adapter's list.
     */
    public interface OnItemDeleteListener{
        void onItemDelete(int position);
    }
    private OnItemDeleteListener deleteListener;

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return createItemHolder(viewGroup, viewType);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int position) {
        bindItem((NotificationAdapter.VHItem)viewHolder, position);
    }

    static class VHItem extends RecyclerView.ViewHolder {

        @BindView(R.id.tv_alert_type)
        TextView tvAlertType;
        @BindView(R.id.tv_date)
        TextView tvDate;
        @BindView(R.id.tv_vehicle_no)
        TextView tvVehicleNo;
        @BindView(R.id.tv_time)
        TextView tvTime;
        @BindView(R.id.tv_cmt)
        TextView tvComment;
        @BindView(R.id.tv_header)
        TextView tvHeader;

        @BindView(R.id.img_delete)
        ImageView imgDelete;
        @BindView(R.id.img_delete_old)
        ImageView imgDeleteOld;

        @BindView(R.id.panel_top)
        ViewGroup panelTop;
        @BindView(R.id.panel_bottom)
        ViewGroup panelBottom;

        VHItem(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * Only the map's values are kept, in descending key order. For example, keys 1, 2, 3 give the
     * list order 3, 2, 1. Later changes to the map do not reach this list.
     */
    public NotificationAdapter(Context context, TreeMap<Integer,NotificationItem> notificationList, NotificationAdapter.OnItemDeleteListener deleteListener)
    {
        this.context = context;
        this.deleteListener = deleteListener;
        this.date=new Date();
        this.timeFormat=new SimpleDateFormat("HH:mm");
        this.dateFormat=new SimpleDateFormat("dd-MM-yyyy");
        this.headerDateFormat = new SimpleDateFormat(("EEEE dd MMMM"));
        this.items = new ArrayList<>();
        this.items.clear();

        for(Map.Entry<Integer,NotificationItem> entry:notificationList.descendingMap().entrySet())
        {
            this.items.add(entry.getValue());
        }
    }

        public void bindItem(final NotificationAdapter.VHItem holder, int position)
        {
            // Lookups use the holder's adapter position. The previous row is read at that position
            // minus one.
            NotificationItem notificationItem =items.get(holder.getAdapterPosition());
            String dateStr = "",timeStr = "";
            if(!notificationItem.getTimestamp().equals("")){

                holder.panelTop.setVisibility(View.VISIBLE);
                holder.panelBottom.setVisibility(View.VISIBLE);
                holder.imgDeleteOld.setVisibility(View.INVISIBLE);
                // The timestamp string is parsed as epoch milliseconds. A non-numeric string
                // throws NumberFormatException.
                date.setTime(Long.parseLong(notificationItem.getTimestamp()));
                timeStr = timeFormat.format(date);
                dateStr = dateFormat.format(date);

                // The header starts hidden and carries the full date text. The branches below
                // decide whether it shows and may replace the text.
                holder.tvHeader.setVisibility(View.GONE);
                holder.tvHeader.setText(headerDateFormat.format(date));

                if (AppUtils.getDayDifference(date)<7) {
                    // Past the first row, the header shows only when this row's day differs from
                    // the previous item's. The first row always shows one.
                    if(position>0)
                    {
                        // An empty timestamp on the previous item counts as a day change, so the
                        // header shows.
                        String previous = items.get(holder.getAdapterPosition()-1).getTimestamp();
                        if(!previous.equals("") && dateStr.equals(dateFormat.format(new Date(Long.parseLong(previous)))))
                            holder.tvHeader.setVisibility(View.GONE);
                        else
                            holder.tvHeader.setVisibility(View.VISIBLE);
                    }else {
                        // Formatted dates are compared, so "Today" means the same calendar day in
                        // the default time zone.
                        if (dateStr.equalsIgnoreCase(dateFormat.format(new Date())))
                            holder.tvHeader.setText("Today");
                        holder.tvHeader.setVisibility(View.VISIBLE);
                    }
                }else {
                      // only the first item older than a week shows the "Older" header
                      holder.tvHeader.setText("Older");
                      holder.tvHeader.setVisibility(View.VISIBLE);
                      // The first row past a week that is bound claims the header. Later binds of
                      // any other such row hide it.
                      if(olderHeaderPosition == -1)
                          olderHeaderPosition = holder.getAdapterPosition();
                      if(olderHeaderPosition != holder.getAdapterPosition())
                          holder.tvHeader.setVisibility(View.GONE);
                }
                Log.e("Date_Difrence : ",""+(AppUtils.getDayDifference(date)));

            }else {

                // dateStr and timeStr stay "", so the date and time views are cleared further
                // down. setPadding takes pixels.
                holder.tvHeader.setVisibility(View.GONE);
                holder.panelTop.setVisibility(View.GONE);
                holder.panelBottom.setVisibility(View.GONE);
                holder.imgDeleteOld.setVisibility(View.VISIBLE);
                holder.tvComment.setPadding(20,20,20,20);

            }

            holder.tvVehicleNo.setText(notificationItem.getVehicleNo());
            holder.tvDate.setText(dateStr);
            holder.tvTime.setText(timeStr);
            holder.tvComment.setText(notificationItem.getComment());
            holder.tvAlertType.setText(notificationItem.getAlertType());


            // The order of steps matters: notify the listener, move olderHeaderPosition down if
            // the deleted row was above it (for example 5 becomes 4 when row 2 goes), then remove
            // the item. The holder's position is read again after the removal, but no change has
            // been announced yet, so it is still the removed index. A row with a visible header
            // triggers a full refresh so that the next row can take over the header. Any other row
            // gets a single removal animation.
            holder.imgDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(deleteListener!=null)
                    {
                        deleteListener.onItemDelete(holder.getAdapterPosition());
                        if(holder.getAdapterPosition() < olderHeaderPosition) olderHeaderPosition--;
                        items.remove(holder.getAdapterPosition());
                        if(holder.tvHeader.getVisibility() == View.VISIBLE)
                            notifyDataSetChanged();
                        else
                            notifyItemRemoved(holder.getAdapterPosition());
                    }
                }
            });
            // Does the same as the other delete icon. This icon is the one shown on rows with an
            // empty timestamp.
            holder.imgDeleteOld.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(deleteListener!=null)
                    {
                        deleteListener.onItemDelete(holder.getAdapterPosition());
                        if(holder.getAdapterPosition() < olderHeaderPosition) olderHeaderPosition--;
                        items.remove(holder.getAdapterPosition());
                        if(holder.tvHeader.getVisibility() == View.VISIBLE)
                            notifyDataSetChanged();
                        else
                            notifyItemRemoved(holder.getAdapterPosition());
                    }
                }
            });
        }



    /**
     * The layout is inflated without attaching it, since the RecyclerView adds the row itself.
     * viewType is not used.
     */
    public NotificationAdapter.VHItem createItemHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.lay_notification, parent, false);
        return new NotificationAdapter.VHItem(view);
    }
}
