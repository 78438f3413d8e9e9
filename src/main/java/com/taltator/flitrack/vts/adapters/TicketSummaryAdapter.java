/*
 * Feeds a list view with support ticket rows built from TicketSummaryItem objects. setData adopts
 * the caller's list and notifies, and the list view then calls getCount, getItemId and getView by
 * position, each reading that same list.
 */
package com.taltator.flitrack.vts.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.taltator.aryagps.vts.R;
import com.taltator.flitrack.vts.model.TicketSummaryItem;

import java.util.ArrayList;

/**
 * Support ticket rows: subject, open or closed, who updated it and when, and the message count.
 * The caller's list is kept as given, so the caller can index it by row position.
 */
public class TicketSummaryAdapter extends BaseAdapter {

    Context context;
    ArrayList<TicketSummaryItem> tickets;

    public TicketSummaryAdapter(Context context) {
        this.context = context;
        // Starts empty so getCount returns 0 until setData is first called.
        tickets = new ArrayList<>();
    }

    public void setData(ArrayList<TicketSummaryItem> tickets) {
        this.tickets = tickets;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return tickets.size();
    }

    @Override
    public Object getItem(int position) {
        return tickets.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids come from the ticket itself rather than from its position in the list.
        return tickets.get(position).getTicketId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.lay_ticket_summary, parent, false);
        // Below, the status reads open only when getIsOpen is exactly the string "true", case
        // included; any other value shows closed. The updater and the date are joined with two
        // spaces.
        TicketSummaryItem ticket = tickets.get(position);
        ((TextView) view.findViewById(R.id.tv_subject)).setText(ticket.getSubject());
        ((TextView) view.findViewById(R.id.tv_ticket_status)).setText(context.getString(ticket.getIsOpen().equals("true") ? R.string.open : R.string.closed));
        ((TextView) view.findViewById(R.id.tv_updated_by)).setText(ticket.getUpdatedBy() + "  " + ticket.getUpdatedDate());
        ((TextView) view.findViewById(R.id.tv_conversation)).setText(ticket.getTotalConversation());
        return view;
    }
}
