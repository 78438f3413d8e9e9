/*
 * Shows the stoppages of one vehicle over a date range passed in the launching Intent, fetched
 * once through an RxJava request and fed into StopDetailAdapter. setupViews reads the extras
 * before it calls loadStopDetails, which sends the vehicle id and dates to the server. The
 * progress bar, no-data text and error messages reflect how that single request ends. Tapping a
 * row opens StoppageMap at that stop's coordinates.
 */
package com.taltator.flitrack.vts.reports;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.taltator.aryagps.vts.R;
import com.taltator.flitrack.vts.adapters.StopDetailAdapter;
import com.taltator.flitrack.vts.model.StopDetailItem;
import com.taltator.flitrack.vts.main.StoppageMap;
import com.taltator.flitrack.vts.network.ApiResponse;
import com.taltator.flitrack.vts.widgets.BaseActivity;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

public class StopDetail extends BaseActivity implements AdapterView.OnItemClickListener {

    private String fromDate = "";
    private String toDate = "";
    private ProgressBar progressBar;
    private TextView noDataView;
    private StopDetailAdapter adapter;
    private String vehicleNo;
    private int vehicleId;

    /**
     * Loading All Views Here
     */
    private void setupViews() {
        setupToolbar();
        initToolbar();

        // Getting Listview
        ListView listView = findViewById(R.id.lv_StopDetailList);
        adapter = new StopDetailAdapter(this);
        listView.setAdapter(adapter);

        // Getting ProgressBar
        progressBar = findViewById(R.id.pb_stopDetail);
        progressBar.setVisibility(View.VISIBLE);

        noDataView = findViewById(R.id.txtNoDataAvalable);

        // Get Values from Previous Screen
        fromDate = getIntent().getStringExtra("fromdate");
        toDate = getIntent().getStringExtra("todate");
        // A missing "vehicle_id" extra falls back to 1, so the request then asks for vehicle 1
        // instead of failing.
        vehicleId = getIntent().getIntExtra("vehicle_id",1);
        vehicleNo   = getIntent().getStringExtra("vehicleNo");

        setActionBarTitle(vehicleNo);
        listView.setOnItemClickListener(this);

        // Without a connection only the message is shown, and the progress bar made visible above
        // is hidden again.
        if (isNetworkAvailable()) {
            loadStopDetails();
        }else {
            progressBar.setVisibility(View.INVISIBLE);
            showNoInternet();
        }
    }

    /**
     * Here we are Loading Stop Details
     */
    private void loadStopDetails() {
        // Repeats the connection check made by setupViews; without a connection it only shows the
        // no-internet message.
        if (isNetworkAvailable()) {
            progressBar.setVisibility(View.VISIBLE);

            try {
                // The call runs on a new thread and its result is observed on the main thread,
                // which the callbacks below need because each of them changes views; arguments are
                // the action name, user id, vehicle id and the two date strings.
                getApiService().getStopDetailSummary("getStopPageDetailSummary", getAppPreferences().getUserId(), vehicleId, fromDate, toDate)
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new SingleObserver<ApiResponse<ArrayList<StopDetailItem>>>() {
                            @Override
                            public void onSubscribe(Disposable disposable) {

                            }

                            @Override
                            public void onSuccess(ApiResponse<ArrayList<StopDetailItem>> response) {
                                progressBar.setVisibility(View.INVISIBLE);
                                // The result is compared ignoring case, so "success" also counts;
                                // any other result shows the server error and leaves the list
                                // empty.
                                if(response.getResult().equalsIgnoreCase("SUCCESS")){
                                    // A non-empty list hides the no-data text and goes to the
                                    // adapter; an empty one only shows that text.
                                    if(response.getData().size() > 0) {
                                        noDataView.setVisibility(View.GONE);
                                        adapter.setData(response.getData());
                                    }
                                    else
                                        noDataView.setVisibility(View.VISIBLE);
                                }else
                                    showServerError();
                            }

                            @Override
                            public void onError(Throwable e) {
                                progressBar.setVisibility(View.INVISIBLE);
                                showServerError();
                            }

                        });
            }catch (Exception ex){
                // Exceptions while building or subscribing are only printed, and the progress bar
                // shown above stays visible.
                ex.printStackTrace();
            }
        }else
            showNoInternet();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stop_detail_fragment);

        setupViews();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        try {
            StopDetailItem stop = (StopDetailItem) adapter.getItem(position);
            Intent intent = new Intent(this, StoppageMap.class);
            // Coordinates arrive as strings; a null or non-numeric value makes parseDouble throw,
            // which lands in the catch and shows a toast instead of opening the map.
            intent.putExtra("latitude",  Double.parseDouble(stop.getLatitude()));
            intent.putExtra("longitude", Double.parseDouble(stop.getLongitude()));
            intent.putExtra("vehicleNo",vehicleNo);
            startActivity(intent);
        }catch (Exception ex){
            ex.printStackTrace();
            showToast("No address found.");
        }
    }
}
