/*
 * Shows the user's vehicles with their status and location for one status filter, lets the user
 * search them, and opens AdvancePlayBack for a tapped vehicle that has data. onCreateView binds
 * the views, reads statusFilter from the arguments, makes the adapter and calls loadDashboard.
 * loadDashboard asks the API service for dashboard rows, refills the shared vehicles list and
 * passes it to the adapter. emptyFilter also reads the vehicles list, so typing in the search box
 * works only while the list holds rows. Search text runs the adapter's filter and puts a
 * highlighted no-match message in emptyView, and a swipe reloads the list.
 */
package com.taltator.flitrack.vts.reports;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import retrofit2.Response;

import com.google.gson.JsonObject;
import com.taltator.aryagps.vts.R;
import com.taltator.flitrack.vts.adapters.VehicleStatusAdapter;
import com.taltator.flitrack.vts.model.Vehicle;
import com.taltator.flitrack.vts.extra.AppConstants;
import com.taltator.flitrack.vts.extra.AppUtils;
import com.taltator.flitrack.vts.main.AdvancePlayBack;
import com.taltator.flitrack.vts.network.AppConfigResponse;
import com.taltator.flitrack.vts.widgets.BaseFragment;

import java.util.ArrayList;

public class VehicleStatusFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, TextWatcher, AdapterView.OnItemClickListener {

    private VehicleStatusAdapter vehicleAdapter;

    private ProgressBar progressBar;
    private TextView emptyView;
    private EditText searchEdit;
    private ListView listView;
    private SwipeRefreshLayout refreshLayout;

    /**
     * Created in onCreateView before the input filter can run. It is emptied at the start of a
     * reload when it has rows, and refilled from each successful non-empty reply.
     */
    private ArrayList<Vehicle> vehicles;

    /**
     * Sent with every dashboard request. It is "TOTAL" when getArguments() gives null.
     */
    private String statusFilter;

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

    /**
     * Errors from the input service are printed and otherwise ignored.
     */
    private void hideKeyboard() {
        try {
            InputMethodManager inputManager = (InputMethodManager)
                    activity.getSystemService(Context.INPUT_METHOD_SERVICE);

            inputManager.hideSoftInputFromWindow(searchEdit.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }


    // Blocks typing in the search box while there are no vehicles to filter.
    private InputFilter emptyFilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // Returning "" drops the typed characters, and returning null keeps the edit as typed.
            // With an empty list even a paste is dropped.
            if(vehicles.size() == 0) {
                return "";
            } else {
                return null;
            }
        }
    };

    private void loadDashboard() {
        // Only a filled list is reset. Once vehicles is cleared, emptyFilter blocks typing until
        // new rows arrive.
        if(vehicles.size() > 0) {
            vehicles.clear();
            vehicleAdapter.clearFilter();
            searchEdit.setText("");
        }
        progressBar.setVisibility(View.VISIBLE);

        try {
            // statusFilter goes out exactly as it was read in onCreateView.
            getApiService().getDashboardData("getDashboardData", getAppPreferences().getUserId(), statusFilter, false).enqueue(new retrofit2.Callback<AppConfigResponse>() {
                @Override
                public void onResponse(retrofit2.Call<AppConfigResponse> call, Response<AppConfigResponse> callResponse) {
                    try {
                        // Hidden before parsing so the bar goes away even when parsing throws.
                        progressBar.setVisibility(View.INVISIBLE);
                        AppConfigResponse response = callResponse.body();
                        if(response != null) {
                            if(response.result.equals("SUCCESS")) {
                                // emptyView is hidden for any SUCCESS, and it is shown again below
                                // if the reply has no rows.
                                emptyView.setVisibility(View.GONE);
                                if(response.data.size() > 0) {
                                    // Emptied here too, as each answer refills the list when two
                                    // requests were in flight.
                                    vehicles.clear();
                                    for(int i = 0; i < response.data.size(); i++) {
                                        JsonObject jsonObject = response.data.get(i);
                                        // A missing key throws here. The catch shows an "error"
                                        // toast, and vehicles keeps only the rows added so far,
                                        // without being handed to the adapter.
                                        int vehicleId = jsonObject.get("VEHICLE_ID").getAsInt();

                                        String vehicleLicence = jsonObject.get("VEHICLE_NUMBER").getAsString();
                                        String status = jsonObject.get("VEHICLESTATUS").getAsString();
                                        String location = jsonObject.get("LOCATION").getAsString();
                                        String vehicleType = jsonObject.get("VEHICLETYPE").getAsString();

                                        Vehicle vehicle = new Vehicle(vehicleId, vehicleLicence, status, location, vehicleType);
                                        vehicles.add(vehicle);
                                    }
                                    // The same list object is handed to the adapter on every
                                    // reply.
                                    vehicleAdapter.setItems(vehicles);
                                } else {
                                    // On an empty reply, vehicles keeps whatever it held, and
                                    // loadDashboard has already emptied it if it had rows.
                                    emptyView.setText(getContext().getString(R.string.no_data));
                                    emptyView.setVisibility(View.VISIBLE);
                                }
                            } else {
                                showToast(getContext().getString(R.string.oops_something_wrong_server));
                            }
                        } else {
                            showToast(getContext().getString(R.string.oops_something_wrong_server));
                        }
                    } catch(Exception e) {
                        e.printStackTrace();
                        showToast("error");
                    }
                }

                @Override
                public void onFailure(retrofit2.Call<AppConfigResponse> call, Throwable t) {
                    Log.e("ERROR", "Error in dd", t);
                    progressBar.setVisibility(View.INVISIBLE);
                    // Only the progress bar and a toast change here, and the list keeps its rows.
                    showToast(getContext().getString(R.string.oops_something_wrong_server));
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dashboard_detail, container, false);

        searchEdit = rootView.findViewById(R.id.edSearch);
        progressBar = rootView.findViewById(R.id.pbDD);

        // Must exist before the input filter is set and before loadDashboard reads its size.
        vehicles = new ArrayList<>();

        searchEdit.addTextChangedListener(this);
        // This replaces any filters the box already had.
        searchEdit.setFilters(new InputFilter[]{emptyFilter});

        emptyView = rootView.findViewById(R.id.txtNoDataAvalable);
        emptyView.setVisibility(View.GONE);
        listView = rootView.findViewById(R.id.lvDashboardDetail);

        refreshLayout = rootView.findViewById(R.id.swipeRefresh);

        if(refreshLayout != null) {
            refreshLayout.setColorSchemeColors(
                    android.support.v4.content.res.ResourcesCompat.getColor(getResources(), R.color.mapBlue, null),
                    android.support.v4.content.res.ResourcesCompat.getColor(getResources(), R.color.mapGreen, null),
                    android.support.v4.content.res.ResourcesCompat.getColor(getResources(), R.color.mapYellow, null));

            refreshLayout.setOnRefreshListener(this);
        }

        // Called after listView is found, since it registers the listener on it.
        enableItemClicks();

        try {
            if(getArguments() != null) {
                // A bundle without a "status" key yields null here, not "TOTAL".
                statusFilter =  getArguments().getString("status");
            } else {
                statusFilter = "TOTAL";
            }
            Log.d("Status", "" + statusFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Made before loadDashboard, so the reply has an adapter to fill.
        vehicleAdapter = new VehicleStatusAdapter(activity);
        listView.setAdapter(vehicleAdapter);
        setActionBarTitle(getContext().getString(R.string.playback));
        if(isNetworkAvailable()) {
            loadDashboard();
        } else {
            showNoInternet();
        }
        return rootView;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        vehicleAdapter.getFilter().filter(s.toString(), new Filter.FilterListener() {
            @Override
            public void onFilterComplete(int count) {
                // An empty query never shows the message.
                if (count == 0 && !s.toString().equals("")) {
                    String noMatchFound =getContext().getString(R.string.no_match_found_for) + " ";
                    emptyView.setText(noMatchFound);
                    // noMatchFound already ends in a space, so the span starts at the query
                    // itself. With a 10-character message, the space and the query "ab", the span
                    // covers indices 11 to 13.
                    highlightText(noMatchFound + s.toString(), noMatchFound.length(),
                            s.length() + noMatchFound.length());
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

    public void enableItemClicks() {
        // Row taps are wired only when screenRights contains one of these two ids. Otherwise
        // onItemClick is never registered.
        if (AppConstants.screenRights.contains("1475") || AppConstants.screenRights.contains("2032"))
            listView.setOnItemClickListener(this);
    }

    @Override
    public void onRefresh() {
        // Hides the keyboard before reloading, because loadDashboard clears the search box only
        // when the list had rows.
        AppUtils.hideKeyboard(getActivity(), searchEdit);
        if(isNetworkAvailable()) {
            loadDashboard();
        } else {
            showNoInternet();
        }

        // Stops the swipe spinner at once, and progressBar shows the request while it is in
        // flight.
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Without a network the tap does nothing and shows no message.
        if (isNetworkAvailable()) {
            Vehicle vehicle = (Vehicle) vehicleAdapter.getItem(position);
            // Any status that contains NODATA anywhere in it gives the no-data toast instead of
            // playback.
            if (!vehicle.getStatus().contains("NODATA")) {
                hideKeyboard();
                Intent playBackIntent = new Intent(activity, AdvancePlayBack.class);
                playBackIntent.putExtra("vehicletype", vehicle.getType());
                playBackIntent.putExtra(" ", "km/h");
                // The intent carries the vehicle type, a speed unit under a one-space key, and the
                // vehicle id.
                playBackIntent.putExtra("vehicleId", vehicle.getId());
                startActivity(playBackIntent);
            } else {
                showToast(getContext().getString(R.string.no_data));
            }
        }

    }
}
