/*
 * Fetches the user's vehicles with the getVehicleList call and turns each JSON row into a
 * TravelRecord for the list adapter. In the same pass it stores each row's speed unit in
 * speedUnits, keyed by vehicle id. On a tap, the record comes back from the adapter by position,
 * and its id, unit and number travel to the graph screen as intent extras. The adapter and
 * speedUnits are filled together, so every listed vehicle has a unit to pass on.
 */
package com.taltator.flitrack.vts.reports.fuel;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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
import com.taltator.flitrack.vts.network.AppConfigResponse;
import com.taltator.flitrack.vts.widgets.BaseFragment;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The fuel graph's entry screen: the account's vehicles. Tapping one opens FuelGraphActivity for it.
 */
public class FuelGraphReport extends BaseFragment implements AdapterView.OnItemClickListener {
    private VehicleListAdapter vehicleAdapter;
    private ProgressBar progressBar;
    private TextView emptyView;
    /** Each vehicle's speed unit by vehicle id; the graph's marker shows it. */
    private HashMap<Integer, String> speedUnits = new HashMap<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_fuel_graph_report, container, false);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.FUEL_GRAPH);
        vehicleAdapter = new VehicleListAdapter(getActivity(), true);
        ListView vehicleList = view.findViewById(R.id.lv_vehicles);
        vehicleList.setAdapter(vehicleAdapter);
        vehicleList.setOnItemClickListener(this);
        progressBar = view.findViewById(R.id.pb_vehicles);
        emptyView = view.findViewById(R.id.tv_no_data);
        // Without a network no request is made, and only the no-internet message is shown.
        if (isNetworkAvailable()) {
            loadVehicles();
        } else {
            showNoInternet();
        }
        return view;
    }

    private void loadVehicles() {
        // The progress bar shows before the call and is hidden in both callbacks, so it disappears
        // on success, server error and failure alike.
        progressBar.setVisibility(View.VISIBLE);
        getApiService().getVehicleList("getVehicleList", getAppPreferences().getUserId()).enqueue(new Callback<AppConfigResponse>() {
            @Override
            public void onResponse(Call<AppConfigResponse> call, Response<AppConfigResponse> callResponse) {
                progressBar.setVisibility(View.GONE);
                AppConfigResponse response = callResponse.body();
                // A missing body, such as from a non-2xx status, or any result other than SUCCESS
                // counts as a server error, and the list keeps whatever items it had.
                if (response == null || !"SUCCESS".equals(response.result)) {
                    showServerError();
                    return;
                }
                ArrayList<TravelRecord> records = new ArrayList<>();
                // Each row must carry VEHICLEID, VEHICLETYPE, VEHICLENO and SPEEDUNIT; for a
                // missing key, get returns null and the chained call throws inside the callback.
                for (JsonObject row : response.data) {
                    int vehicleId = row.get("VEHICLEID").getAsInt();
                    records.add(new TravelRecord(vehicleId, row.get("VEHICLETYPE").getAsString(), row.get("VEHICLENO").getAsString()));
                    // A repeated VEHICLEID adds a second record, but its unit overwrites the first
                    // one's, so both rows pass the later unit.
                    speedUnits.put(vehicleId, row.get("SPEEDUNIT").getAsString());
                }
                // The empty view shows only when the server answered SUCCESS with no rows.
                emptyView.setVisibility(records.isEmpty() ? View.VISIBLE : View.GONE);
                vehicleAdapter.setItems(records);
            }

            @Override
            public void onFailure(Call<AppConfigResponse> call, Throwable t) {
                progressBar.setVisibility(View.GONE);
                showServerError();
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The click position is used directly as the adapter index, which holds only while the
        // list has no header rows.
        TravelRecord vehicle = (TravelRecord) vehicleAdapter.getItem(position);
        Intent intent = new Intent(getActivity(), FuelGraphActivity.class);
        intent.putExtra("vehicleId", vehicle.getVehicleId());
        // FuelGraphActivity reads the speed unit under the key " ".
        intent.putExtra(" ", speedUnits.get(vehicle.getVehicleId()));
        intent.putExtra("vehicleNo", vehicle.getVehicleNumber());
        startActivity(intent);
    }
}
