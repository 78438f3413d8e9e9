/*
 * onCreateView reads the arguments, wires the views and starts loadVehicles, which posts one
 * getDashboardData call. Its callback turns each JSON row into a Vehicle with Gson, refills the
 * shared list and hands it to the adapter. Typing in the search box runs the adapter's filter,
 * whose match count decides the empty message. A pull-down clears the search and reloads. The load
 * and the filter both write the same empty view.
 */
package com.taltator.flitrack.vts.fragments;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.taltator.aryagps.vts.R;
import com.taltator.flitrack.vts.adapters.VehicleDetailAdapter;
import com.taltator.flitrack.vts.model.Vehicle;
import com.taltator.flitrack.vts.network.AppConfigResponse;
import com.taltator.flitrack.vts.widgets.BaseFragment;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The vehicle status list: the account's vehicles of the "status" argument (TOTAL when absent),
 * searched by plate or location, reloaded by pulling down. With "isTempReport" it is the
 * temperature report: the vehicles that have a temperature sensor, each with its reading.
 */
public class DashboardDetailFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, TextWatcher {

    /**
     * Built in onCreateView; onTextChanged filters through it, so text changes are only handled
     * after the view exists.
     */
    private VehicleDetailAdapter adapter;
    /** One list, refilled on each load, so that a search reset still running sees the new rows. */
    private final ArrayList<Vehicle> vehicles = new ArrayList<>();
    private EditText searchEdit;
    private TextView emptyView;
    private ProgressBar progressBar;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Default when there are no arguments, and also when the arguments lack "status".
     */
    private String status = "TOTAL";
    private boolean isTempReport;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dashboard_detail, container, false);
        // Without arguments, status stays TOTAL and isTempReport stays false.
        if (getArguments() != null) {
            status = getArguments().getString("status", "TOTAL");
            isTempReport = getArguments().getBoolean("isTempReport");
        }
        searchEdit = rootView.findViewById(R.id.edSearch);
        emptyView = rootView.findViewById(R.id.txtNoDataAvalable);
        progressBar = rootView.findViewById(R.id.pbDD);
        refreshLayout = rootView.findViewById(R.id.swipeRefresh);
        refreshLayout.setOnRefreshListener(this);

        // Compact rows show the temperature instead of the port icons.
        adapter = new VehicleDetailAdapter(getActivity(), isTempReport);
        ((ListView) rootView.findViewById(R.id.lvDashboardDetail)).setAdapter(adapter);
        searchEdit.addTextChangedListener(this);

        setActionBarTitle(getString(isTempReport ? R.string.TEMPERATURE_REPORT : R.string.VEHICLE_STATUS));
        loadVehicles();
        return rootView;
    }

    /**
     * Without a network it only shows the notice: the list keeps its rows and no progress is
     * shown.
     */
    private void loadVehicles() {
        if (!isNetworkAvailable()) {
            showNoInternet();
            return;
        }
        // Clearing the box fires onTextChanged with empty text, which resets the filter and hides
        // the empty message. The length check skips a needless filter pass when the box is already
        // empty.
        if (searchEdit.length() > 0)
            searchEdit.setText("");
        emptyView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        // The user id, the status and the temperature flag go with the request; Retrofit delivers
        // both callbacks on the main thread, so views are touched directly.
        getApiService().getDashboardData("getDashboardData", getAppPreferences().getUserId(), status, isTempReport).enqueue(new Callback<AppConfigResponse>() {
            @Override
            public void onResponse(Call<AppConfigResponse> call, Response<AppConfigResponse> response) {
                progressBar.setVisibility(View.INVISIBLE);
                AppConfigResponse body = response.body();
                // A null body (an error status or unreadable reply) or any result other than
                // "SUCCESS" counts as a server error, and the old rows stay.
                if (body == null || !"SUCCESS".equals(body.result)) {
                    showServerError();
                    return;
                }
                vehicles.clear();
                Gson gson = new Gson();
                // When the result is SUCCESS, data is read without a null check; each row maps
                // onto Vehicle's fields through Gson.
                for (JsonObject row : body.data)
                    vehicles.add(gson.fromJson(row, Vehicle.class));
                // Even an empty result is passed on, so the previous rows go away.
                adapter.setItems(vehicles);
                // The no-data text shows only for an empty result; otherwise the view stays hidden
                // from the start of the load.
                if (vehicles.isEmpty()) {
                    emptyView.setText(R.string.no_data);
                    emptyView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(Call<AppConfigResponse> call, Throwable t) {
                // Network or parse failure: same error notice, list unchanged.
                progressBar.setVisibility(View.INVISIBLE);
                showServerError();
            }
        });
    }

    @Override
    public void onRefresh() {
        // The progress bar shows the reload, so the swipe spinner stops at once.
        refreshLayout.setRefreshing(false);
        loadVehicles();
    }

    @Override
    public void onTextChanged(final CharSequence s, int start, int before, int count) {
        // Filtering is asynchronous; the callback gets the number of matching rows and runs after
        // the adapter has applied them.
        adapter.getFilter().filter(s.toString(), found -> {
            // The no-match text needs a non-empty query with zero hits; an empty query always
            // hides the message.
            if (found == 0 && s.length() > 0) {
                emptyView.setText(getString(R.string.no_match_found_for) + " " + s);
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Required by TextWatcher; only onTextChanged acts.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    /**
     * Required by TextWatcher; nothing happens after the edit.
     */
    @Override
    public void afterTextChanged(Editable s) {
    }
}
