/*
 * Shows daily travel rows for one vehicle over a date range from the launching Intent. onCreate
 * creates travelList and installs the toolbar before setupViews runs, because setupViews reads the
 * extras, sets the title and at once calls loadTravelDetails, whose Retrofit callback fills
 * travelList. Rows arrive as generic JSON objects in AppConfigResponse.data and are copied key by
 * key into TravelDetailItem objects, then handed to TravelDetailAdapter. Errors surface as toasts,
 * and the no-data text appears when the server returns an empty list.
 */
package com.taltator.flitrack.vts.reports;

import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.taltator.aryagps.vts.R;
import com.taltator.flitrack.vts.adapters.TravelDetailAdapter;
import com.taltator.flitrack.vts.model.TravelDetailItem;
import com.taltator.flitrack.vts.extra.SocketClient;
import com.taltator.flitrack.vts.network.AppConfigResponse;
import com.taltator.flitrack.vts.widgets.BaseActivity;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TravelDetail extends BaseActivity implements AdapterView.OnItemClickListener {

    private SocketClient socketClient;
    private TravelDetailAdapter adapter;
    private ProgressBar progressBar;
    private TextView noDataView;

    private int vehicleId;
    private String fromDate = "";
    private String toDate = "";

    /**
     * Rows of the current load; created in onCreate, emptied at the start of each successful
     * response and passed to the adapter once parsing ends.
     */
    private ArrayList<TravelDetailItem> travelList;

    private void setupViews() {
        ListView listView = findViewById(R.id.lv_TravelDetailList);
        progressBar = findViewById(R.id.pb_travelDetail);
        noDataView  = findViewById(R.id.tv_no_data);

        assert progressBar != null;
        // Show progressBar
        progressBar.setVisibility(View.VISIBLE);
        // Stating Adapter
        adapter = new TravelDetailAdapter(this);
        listView.setAdapter(adapter);
        // Adding Item click on ItemClick
        listView.setOnItemClickListener(this);
        // A missing "vehicle_id" extra falls back to 1.
        vehicleId   = getIntent().getIntExtra("vehicle_id",1);
        fromDate    = getIntent().getStringExtra("fromdate");
        toDate      = getIntent().getStringExtra("todate");

        String vehicleNo   = getIntent().getStringExtra("vehicleNo");
        // getSupportActionBar returns the toolbar here only because onCreate sets it as the action
        // bar before calling setupViews.
        getSupportActionBar().setTitle(vehicleNo);

        // Loading Details
        loadTravelDetails();
    }

    /**
     * Loading Travel Details
     */
    private void loadTravelDetails() {
        if (isNetworkAvailable()) {
            progressBar.setVisibility(View.VISIBLE);

            try {
                // enqueue sends the request in the background, and Retrofit on Android delivers
                // onResponse and onFailure on the main thread, so the callbacks can change views
                // directly.
                getApiService().getTravelDetailSummary("getTravelDetailSummary", getAppPreferences().getUserId(), vehicleId, fromDate, toDate).enqueue(new Callback<AppConfigResponse>() {
                    @Override
                    public void onResponse(Call<AppConfigResponse> call, Response<AppConfigResponse> response) {
                        try {
                            progressBar.setVisibility(View.INVISIBLE);
                            // body() is null for non-2xx responses, which then take the same toast
                            // path as a failed result.
                            final AppConfigResponse body = response.body();

                            if (body != null) {
                                // The result must equal "SUCCESS" exactly, case included; anything
                                // else shows the server toast and leaves the current rows in
                                // place.
                                if (body.result.equals("SUCCESS")) {
                                    // Clearing both the list and the adapter first keeps a
                                    // repeated load from appending new rows after old ones.
                                    if(travelList.size() > 0) {
                                        travelList.clear();
                                        adapter.clearData();
                                    }
                                    noDataView.setVisibility(View.GONE);
                                    if(body.data.size() > 0) {
                                        for (int i = 0; i < body.data.size(); i++) {
                                            JsonObject item = body.data.get(i);

                                            // A missing key makes get return null and this call
                                            // throw, and a JSON null value also throws; either
                                            // aborts the loop into the catch below, which shows
                                            // "error", while rows already added stay in travelList
                                            // but never reach the adapter.
                                            String date = item.get("DATE").getAsString();
                                            String distance = item.get("RUNNINGDISTANCE").getAsString();
                                            String runningTime = item.get("RUNNINGTIME").getAsString();
                                            String idleTime = item.get("IDELTIME").getAsString();
                                            String stopTime = item.get("STOPTIME").getAsString();
                                            String inActiveTime = item.get("INACTIVETIME").getAsString();
                                            String avgSpeed = item.get("AVGSPEED").getAsString();
                                            String maxSpeed = item.get("MAXSPEED").getAsString();
                                            String alert = item.get("ALERT").getAsString();
                                            String vehicleNumber = item.get("VEHICLE_NUMBER").getAsString();
                                            String companyName = item.get("COMPANY").getAsString();
                                            String vehicleType = item.get("VEHICLE_TYPE").getAsString();
                                            // Constructor arguments follow the reads above: date,
                                            // distance, running, idle, stop and inactive times,
                                            // average and maximum speed, alert, vehicle number,
                                            // company and type.
                                            travelList.add(new TravelDetailItem(date, distance, runningTime, idleTime, stopTime, inActiveTime, avgSpeed, maxSpeed, alert,vehicleNumber,companyName,vehicleType));
                                        }
                                        // The adapter is updated once, after every row has parsed,
                                        // not per row.
                                        adapter.setData(travelList);
                                    }else
                                        noDataView.setVisibility(View.VISIBLE);
                                } else
                                    showToast(getString(R.string.oops_something_wrong_server));
                            } else
                                showToast(getString(R.string.oops_something_wrong_server));

                        } catch (Exception ex) {
                            showToast("error");
                            ex.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Call<AppConfigResponse> call, Throwable t) {
                        // Network errors and failures while handling the response both hide the
                        // progress bar and show the server toast.
                        progressBar.setVisibility(View.INVISIBLE);
                        showToast(getString(R.string.oops_something_wrong_server));
                    }
                });
            } catch (Exception ex) {
                // Exceptions while building or enqueuing the call are only printed; the progress
                // bar stays visible then.
                ex.printStackTrace();
            }
        }else
            showNoInternet();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_travel_detail);
        socketClient = new SocketClient(this);
        travelList = new ArrayList<>();
        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Load UIs
        setupViews();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return super.onCreateOptionsMenu(menu);
    }
}
