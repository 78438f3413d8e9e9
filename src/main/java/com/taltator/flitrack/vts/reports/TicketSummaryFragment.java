/*
 * Lists the user's support tickets and opens either a ticket's chat or a new-ticket screen. On
 * each onResume with the network up, it runs FetchTicketsTask. That task sends a TICKETSUMMARY
 * request with the user id through SocketClient on a background thread. Back on the main thread,
 * it parses the JSON array reply into TicketSummaryItem objects held in ticketItems and shown by
 * TicketSummaryAdapter. Tapping a row passes that item's fields to ChatActivity, the floating
 * button starts SupportTicket, and both taps use the activity cached in onAttach.
 */
package com.taltator.flitrack.vts.reports;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.taltator.aryagps.vts.R;
import com.taltator.flitrack.vts.adapters.TicketSummaryAdapter;
import com.taltator.flitrack.vts.extra.AppPreferences;
import com.taltator.flitrack.vts.extra.NetworkUtil;
import com.taltator.flitrack.vts.extra.SocketClient;
import com.taltator.flitrack.vts.main.SupportTicket;
import com.taltator.flitrack.vts.model.TicketSummaryItem;
import com.taltator.flitrack.vts.widgets.BaseFragment;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TicketSummaryFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener {

    AppPreferences session;
    TextView noDataText;
    FloatingActionButton fab;
    ProgressBar progressBar;
    TicketSummaryAdapter adapter;
    ArrayList<TicketSummaryItem> ticketItems;
    private FragmentActivity activity;
    /**
     * Scratch values for the parse loop in onPostExecute; after a load they hold the last parsed
     * ticket.
     */
    int ticketId;
    String subject, updatedDate, updatedBy, isOpen, totalConversation;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_ticket_summary, container, false);
        if (getActivity() != null) {
            // Casting to AppCompatActivity throws ClassCastException if the host is any other
            // activity type.
            ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            if (actionBar != null) {
                actionBar.setTitle(R.string.ticket_summary);
                ColorDrawable colorDrawable
                        = new ColorDrawable(Color.parseColor("#00aff0"));
                actionBar.setBackgroundDrawable(colorDrawable);
            }
        }
        session = new AppPreferences(getActivity());
        ListView ticketListView = rootView.findViewById(R.id.lvTicketSummary);
        noDataText = rootView.findViewById(R.id.tvNoDataAvailable);
        progressBar = rootView.findViewById(R.id.pbTicketSummary);
        fab = rootView.findViewById(R.id.fab);
        fab.setOnClickListener(this);
        ticketListView.setOnItemClickListener(this);
        // The same list instance is later filled by FetchTicketsTask and read by onItemClick,
        // where row positions index into it.
        ticketItems = new ArrayList<>();
        adapter = new TicketSummaryAdapter(getActivity());
        ticketListView.setAdapter(adapter);
        return rootView;
    }

    // fetches tickets summary Type: AsyncTask
    public class FetchTicketsTask extends AsyncTask {
        String response;

        @Override
        protected String doInBackground(Object[] params) {
            SocketClient socketClient = new SocketClient(getActivity());
            // The request is the TICKETSUMMARY keyword and the user id, each followed by a pipe.
            String request = "TICKETSUMMARY|" + session.getUserId() + "|";
            // If sendRequest throws, the exception is only printed and response stays null, which
            // onPostExecute treats as no data.
            try {
                response = socketClient.sendRequest(request);
                Log.d("error", response);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return response;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            progressBar.setVisibility(View.INVISIBLE);
            // The old list is emptied before parsing, so a failed or empty reply leaves the list
            // empty rather than stale.
            if (adapter != null) {
                noDataText.setVisibility(View.INVISIBLE);
                ticketItems.clear();
                adapter.notifyDataSetChanged();
            }
            if (result != null) {
                //JSON processing here
                try {
                    // Every element needs TICKETID as an int plus the other five keys. A missing
                    // key throws JSONException and stops the loop while keeping the tickets added
                    // so far; a 3-element array whose third item lacks SUBJECT yields 2 rows.
                    JSONArray tickets = new JSONArray(result.toString());
                    for (int i = 0; i < tickets.length(); i++) {
                        JSONObject ticket = tickets.getJSONObject(i);
                        ticketId = ticket.getInt("TICKETID");
                        subject = ticket.getString("SUBJECT");
                        isOpen = ticket.getString("ISOPEN");
                        updatedDate = ticket.getString("UPDATEDDATE");
                        updatedBy = ticket.getString("UPDATEDBY");
                        totalConversation = ticket.getString("TOTALCONVERSATION");
                        ticketItems.add(new TicketSummaryItem(ticketId, subject, updatedDate, updatedBy, isOpen, totalConversation));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // setData runs even after a parse failure, so partial results are still displayed.
                adapter.setData(ticketItems);
            }
            // Shown whenever nothing was parsed, including when the reply was null.
            if (ticketItems.isEmpty())
                noDataText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAttach(Context context) {
        // Cached before super so that onClick and onItemClick can start activities; the cast
        // throws if the context is not a FragmentActivity.
        activity = (FragmentActivity) context;
        super.onAttach(context);
    }


    @Override
    public void onClick(View view) {
        if (NetworkUtil.isNetworkAvailable(activity)) {
            Intent intent = new Intent(activity, SupportTicket.class);
            activity.startActivity(intent);
        } else {
            NetworkUtil.showNoInternet(activity);
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * position is used as an index into ticketItems, the list last passed to adapter.setData.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        if (NetworkUtil.isNetworkAvailable(activity)) {
            Intent intent = new Intent(activity, ChatActivity.class);
            // The extra keys reuse the JSON field names from the ticket summary reply.
            intent.putExtra("SUBJECT", ticketItems.get(position).getSubject());
            intent.putExtra("UPDATEDBY", ticketItems.get(position).getUpdatedBy());
            intent.putExtra("ISOPEN", ticketItems.get(position).getIsOpen());
            intent.putExtra("TICKETID", ticketItems.get(position).getTicketId());
            startActivity(intent);
        } else {
            NetworkUtil.showNoInternet(activity);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so the list refreshes after returning from ChatActivity or
        // SupportTicket; doInBackground ignores the empty array argument.
        if (NetworkUtil.isNetworkAvailable(getActivity())) {
            new FetchTicketsTask().execute(new String[0]);
        } else {
            NetworkUtil.showNoInternet(getActivity());
        }
    }
}
