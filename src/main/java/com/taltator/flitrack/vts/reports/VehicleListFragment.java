/*
 * Lists the user's vehicles, lets the user narrow the list by typing, and opens DailyTravelDetail
 * for a tapped vehicle. onAttach stores the host activity, and onCreateView builds the adapter and
 * views from it. loadVehicles then asks the API service for the list and fills the adapter through
 * an asynchronous Retrofit callback. Each change to the search box runs the adapter's filter, and
 * when nothing matches it shows a highlighted message in emptyView, which also carries the no-data
 * text. The first load and every swipe call loadVehicles only when a network is present, and
 * showNoInternet otherwise.
 */
package com.taltator.flitrack.vts.reports;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import com.google.gson.JsonObject;
import com.taltator.aryagps.vts.R;
import com.taltator.flitrack.vts.adapters.VehicleListAdapter;
import com.taltator.flitrack.vts.model.TravelRecord;
import com.taltator.flitrack.vts.extra.AppUtils;
import com.taltator.flitrack.vts.network.AppConfigResponse;
import com.taltator.flitrack.vts.widgets.BaseFragment;

import java.util.ArrayList;

public class VehicleListFragment extends BaseFragment implements
        SwipeRefreshLayout.OnRefreshListener, TextWatcher, AdapterView.OnItemClickListener {
    private ProgressBar progressBar;
    private SwipeRefreshLayout refreshLayout;
    private VehicleListAdapter vehicleAdapter;
    private EditText searchEdit;
    private TextView emptyView;
    /**
     * Set in onAttach and used for strings, the adapter and intents, so it must be set before
     * onCreateView runs.
     */
    private FragmentActivity activity;

    /**
     * Colours the range [start, end) red and bold and puts the result in emptyView. end must not
     * exceed fullText.length(), or setSpan throws.
     */
    private void highlightText(String fullText, int start, int end) {
        Spannable spannable = Spannable.Factory.getInstance().newSpannable(fullText);
        StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
        spannable.setSpan(new ForegroundColorSpan(Color.RED), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(boldSpan, start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        emptyView.setText(spannable, TextView.BufferType.SPANNABLE);
    }

    private void loadVehicles() {
        // Resets any search before reloading. Clearing the text fires onTextChanged with an empty
        // query, which hides emptyView.
        AppUtils.hideKeyboard(getContext(), searchEdit);
        vehicleAdapter.clearFilter();
        searchEdit.setText(null);
        progressBar.setVisibility(View.VISIBLE);
        try {
            // The callback runs later on the main thread, and this try only catches errors raised
            // while building or queuing the call.
            getApiService().getVehicleList("getVehicleList", getAppPreferences().getUserId())
                    .enqueue(new Callback<AppConfigResponse>() {
                @Override
                public void onResponse(Call<AppConfigResponse> call, Response<AppConfigResponse> callResponse) {
                    try {
                        // Hidden before parsing so the bar goes away even if parsing throws below.
                        progressBar.setVisibility(View.INVISIBLE);
                        AppConfigResponse response  = callResponse.body();
                        if(response != null) {
                            // Any result other than "SUCCESS" shows the same server-error toast as
                            // a missing body.
                            if(response.result.equals("SUCCESS")) {
                                // With SUCCESS but no rows, the list is emptied and emptyView
                                // tells so.
                                if(response.data.size() > 0) {
                                    emptyView.setVisibility(View.GONE);
                                    ArrayList<TravelRecord> records = new ArrayList<>();
                                    for(int i = 0; i < response.data.size(); i++) {
                                        JsonObject jsonObject = response.data.get(i);
                                        // A missing key makes get return null and this call throw.
                                        // The catch below then drops the whole reply, and the
                                        // adapter keeps its old rows.
                                        int vehicleId = jsonObject.get("VEHICLEID").getAsInt();
                                        String vehicleNo = jsonObject.get("VEHICLENO").getAsString();
                                        String vehicleType = jsonObject.get("VEHICLETYPE").getAsString();
                                        // The constructor takes the id, then the type, then the
                                        // number.
                                        records.add(new TravelRecord(vehicleId, vehicleType, vehicleNo));
                                    }
                                    vehicleAdapter.setItems(records);
                                } else {
                                    vehicleAdapter.setItems(new ArrayList<>());
                                    emptyView.setText(activity.getString(R.string.no_data));
                                    emptyView.setVisibility(View.VISIBLE);
                                }
                            } else {
                                showToast(activity.getString(R.string.oops_something_wrong_server));
                            }
                        } else {
                            showToast(activity.getString(R.string.oops_something_wrong_server));
                        }
                    } catch(Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<AppConfigResponse> call, Throwable t) {
                    // Network and conversion failures land here, and the adapter keeps what it
                    // held.
                    progressBar.setVisibility(View.INVISIBLE);
                    showToast(activity.getString(R.string.oops_something_wrong_server));
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view  = inflater.inflate(R.layout.dashboard_detail, container, false);
        // Uses the activity field stored in onAttach(Context).
        vehicleAdapter = new VehicleListAdapter(activity, true);
        ListView listDashboardDetail = view.findViewById(R.id.lvDashboardDetail);
        listDashboardDetail.setAdapter(vehicleAdapter);
        listDashboardDetail.setOnItemClickListener(this);
        progressBar = view.findViewById(R.id.pbDD);
        searchEdit = view.findViewById(R.id.edSearch);
        emptyView = view.findViewById(R.id.txtNoDataAvalable);

        // Every keystroke in the box goes to onTextChanged.
        searchEdit.addTextChangedListener(this);
        refreshLayout = view.findViewById(R.id.swipeRefresh);

        // Pull-to-refresh is wired only if the layout has a swipe container.
        if(refreshLayout != null) {
            refreshLayout.setColorSchemeColors(
                    android.support.v4.content.res.ResourcesCompat.getColor(getResources(), R.color.mapBlue, null),
                    android.support.v4.content.res.ResourcesCompat.getColor(getResources(), R.color.mapGreen, null),
                    android.support.v4.content.res.ResourcesCompat.getColor(getResources(), R.color.mapYellow, null));

            refreshLayout.setOnRefreshListener(this);
        }
        // Without a network the list starts empty and only showNoInternet runs.
        if(isNetworkAvailable()) {
            loadVehicles();
        } else {
            showNoInternet();
        }

        ((android.support.v7.app.AppCompatActivity) getActivity()).getSupportActionBar().setTitle(activity.getString(R.string.DAILY_TRAVEL_DETAIL));
        return view;
    }

    @Override
    public void onAttach(Context context) {
        // The context must be a FragmentActivity, or this cast throws ClassCastException. Later code takes
        // strings and the adapter's context from this field.
        this.activity = (FragmentActivity) context;
        super.onAttach(context);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The filter runs asynchronously and the listener gets the match count afterwards. The
        // message therefore reflects the query at the time the filter finishes.
        vehicleAdapter.getFilter().filter(s.toString(), new Filter.FilterListener() {
            @Override
            public void onFilterComplete(int count) {
                // An empty query never shows the message, even when there are no rows.
                if (count == 0 && !s.toString().equals("")) {
                    String noMatchFound = activity.getString(R.string.no_match_found_for);
                    // Suppose the message string has 10 characters and the box holds "ab". The
                    // text is those 10 characters, a space, then "ab", and the span covers indices
                    // 10 to 13, which is the space and the query.
                    int start = noMatchFound.length();
                    String text = noMatchFound + " " + searchEdit.getText().toString();
                    highlightText(text, start,
                            searchEdit.getText().length() + start + 1);
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void onRefresh() {
        if(isNetworkAvailable()) {
            loadVehicles();
        } else {
            showNoInternet();
        }

        // Stops the swipe spinner at once, and from then on only progressBar shows that the
        // request is in flight.
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (isNetworkAvailable()) {
            // The position comes from the list view, so the adapter's getItem must index the same
            // rows that are shown.
            TravelRecord travelRecord = (TravelRecord) vehicleAdapter.getItem(position);
            int vehicleId = travelRecord.getVehicleId();
            String vehicleNo = travelRecord.getVehicleNumber();
            // Passes the id as an int extra and the number as a string extra under these two keys.
            Intent dailyTravel = new Intent(activity, DailyTravelDetail.class);
            dailyTravel.putExtra("vehicleId", vehicleId);
            dailyTravel.putExtra("vehicleNo", vehicleNo);
            startActivity(dailyTravel);
        } else {
          showNoInternet();
        }
    }
}
