/*
 * Shows one vehicle's daily travel records for a chosen date range, and opens a stoppage map for a
 * tapped row. onCreate reads the vehicle id and number from the launching intent, sets the range
 * to today from midnight to now, and loads once. After that, the two date buttons only change the
 * fromDate and toDate calendars through their picker listeners, and nothing is fetched again until
 * Apply passes validateDateRange. loadTravelDetails formats both calendars into the request, turns
 * each returned JSON row into a TravelRecord and hands the list to the adapter, which onItemClick
 * later reads by position.
 */
package com.taltator.flitrack.vts.reports;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonObject;
import com.taltator.aryagps.vts.R;
import com.taltator.flitrack.vts.adapters.VehicleListAdapter;
import com.taltator.flitrack.vts.model.TravelRecord;
import com.taltator.flitrack.vts.extra.AppUtils;
import com.taltator.flitrack.vts.main.StoppageMap;
import com.taltator.flitrack.vts.network.AppConfigResponse;
import com.taltator.flitrack.vts.slideDatePicker.DatePickerListener;
import com.taltator.flitrack.vts.slideDatePicker.SlideDatePicker;
import com.taltator.flitrack.vts.slideDatePicker.SlideDatePicker.DatePickerBuilder;
import com.taltator.flitrack.vts.widgets.BaseActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class DailyTravelDetail extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Built in onCreate with false as its second argument, filled by setItems in the response
     * callback, and read back by position in onItemClick.
     */
    private VehicleListAdapter adapter;
    private ProgressBar progressBar;
    private TextView noDataView;
    /**
     * Shared state: the two picker listeners write these, while validateDateRange and
     * loadTravelDetails read them, so a picked date takes effect only on the next Apply.
     */
    private Calendar fromDate, toDate;
    private Button fromDateButton, toDateButton;
    private SimpleDateFormat dateTimeFormat;
    private SimpleDateFormat displayFormat;
    private DailyTravelDetail.ToDateListener toDateListener;
    private DailyTravelDetail.FromDateListener fromDateListener;
    /**
     * Set to this activity so validateDateRange can pass it to AppUtils.showToast.
     */
    private Context context;
    /**
     * Falls back to 0 when the intent carries no "vehicleId" extra, and that 0 is then sent in the
     * request as is.
     */
    private int vehicleId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.daily_travel_detail);
        context = this;
        adapter = new VehicleListAdapter(this,false);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setupToolbar();
        enableHomeButton();
        noDataView = findViewById(R.id.tv_no_data);
        progressBar = findViewById(R.id.pb_report_detail);
        ListView listView = findViewById(R.id.lv_report);
        listView.setOnItemClickListener(this);
        listView.setAdapter(adapter);
        Intent intent = getIntent();
        vehicleId = intent.getIntExtra("vehicleId", 0);
        String vehicleNo = intent.getStringExtra("vehicleNo");
        fromDateButton = findViewById(R.id.btnFromDate);
        toDateButton = findViewById(R.id.btnToDate);
        findViewById(R.id.btnApply).setOnClickListener(this);
        toDateButton.setOnClickListener(this);
        fromDateButton.setOnClickListener(this);
        setActionBarTitle(vehicleNo);
        fromDate = AppUtils.getCalendar(this);
        toDate = AppUtils.getCalendar(this);
        // dateTimeFormat builds the request strings down to seconds, while displayFormat splits
        // date and time over two lines of a button label.
        dateTimeFormat = AppUtils.getDateFormat(this, "dd-MM-yyyy HH:mm:ss");
        displayFormat = AppUtils.getDateFormat(this, "dd-MM-yyyy \n HH:mm");
        // Only the from side is moved to 00:00:00 of today, so the first load covers midnight up
        // to the moment the screen opened.
        fromDate.set(Calendar.HOUR_OF_DAY, 0);
        fromDate.set(Calendar.MINUTE, 0);
        fromDate.set(Calendar.SECOND, 0);
        toDateButton.setText(displayFormat.format(toDate.getTime()));
        fromDateButton.setText(displayFormat.format(fromDate.getTime()));
        // Created here, before any button can be tapped, because onClick hands these same
        // instances to the picker builder.
        fromDateListener = new FromDateListener();
        toDateListener = new ToDateListener();
        // Runs once on open with the default range; every later load comes only from Apply.
        loadTravelDetails();
    }

    private void loadTravelDetails() {
        adapter.clearFilter();
        String fromDateText = dateTimeFormat.format(fromDate.getTime());
        String toDateText = dateTimeFormat.format(toDate.getTime());
        progressBar.setVisibility(View.VISIBLE);
        // The user id comes from the stored preferences and the vehicle id from the launching
        // intent, and the reply arrives asynchronously in the callback below.
        Call<AppConfigResponse> call = getApiService().getTravelDetail("getDailyTravelDetail", getAppPreferences().getUserId(), vehicleId, fromDateText, toDateText);
        call.enqueue(new Callback<AppConfigResponse>() {
            @Override
            public void onResponse(Call<AppConfigResponse> call, Response<AppConfigResponse> response) {
                // Any exception while reading the reply ends in the "error" toast, and none of
                // that reply's rows reach the adapter. This includes a row missing one of the
                // expected keys, where Gson's get returns null and the next getter throws.
                try {
                    // Hidden first so the spinner stops whichever branch follows.
                    progressBar.setVisibility(View.INVISIBLE);
                    AppConfigResponse appConfigResponse = response.body();
                    // A null body, as Retrofit gives for an unsuccessful status, and a result
                    // other than "SUCCESS" both end in the same server-error toast.
                    if (appConfigResponse != null) {
                        if (appConfigResponse.result.equals("SUCCESS")) {
                            int size = appConfigResponse.data.size();
                            // setItems is called only when rows came back; on an empty list only
                            // the no-data label is changed.
                            if (size > 0) {
                                noDataView.setVisibility(View.GONE);
                                ArrayList<TravelRecord> travelRecords = new ArrayList<>();
                                int count = appConfigResponse.data.size();
                                for (int i = 0; i < count; i++) {
                                    JsonObject jsonObject = appConfigResponse.data.get(i);
                                    // Every key read below must be present. LAT and LON must be
                                    // numeric, since they become the LatLng that onItemClick
                                    // passes to the map.
                                    int vehicleId = (jsonObject.get("VEHICLE_ID").getAsInt());
                                    String company = (jsonObject.get("COMPANY").getAsString());
                                    String vehicleType = (jsonObject.get("VEHICLETYPE").getAsString());
                                    String vehicleNumber = (jsonObject.get("VEHICLE_NUMBER").getAsString());
                                    String ignition = (jsonObject.get("IGNITION").getAsString());
                                    String dateTime = (jsonObject.get("DATETIME").getAsString());
                                    String totalDistance = (jsonObject.get("DISTANCE").getAsString());
                                    String avgSpeed = (jsonObject.get("AVGSPEED").getAsString());
                                    String location = (jsonObject.get("LOCATION").getAsString());
                                    LatLng latLng = new LatLng(jsonObject.get("LAT").getAsDouble(), jsonObject.get("LON").getAsDouble());
                                    TravelRecord travelRecord = new TravelRecord(vehicleId, vehicleType, vehicleNumber, dateTime, totalDistance, avgSpeed, ignition, location, latLng, company);
                                    travelRecords.add(travelRecord);
                                }
                                adapter.setItems(travelRecords);
                            } else {
                                noDataView.setVisibility(View.VISIBLE);
                            }
                        } else {
                            showToast(getString(R.string.oops_something_wrong_server));
                        }
                    } else {
                        showToast(getString(R.string.oops_something_wrong_server));
                    }
                } catch (Exception e) {
                    showToast("error");
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(Call<AppConfigResponse> call, Throwable t) {
                progressBar.setVisibility(View.INVISIBLE);
                showToast(getString(R.string.oops_something_wrong_server));
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes the adapter's current items, so the cast relies on setItems having
        // received TravelRecord objects, as loadTravelDetails supplies.
        TravelRecord travelRecord = (TravelRecord) adapter.getItem(position);
        // Only the vehicle number and the coordinates are passed to StoppageMap; the record's
        // other fields stay here.
        Intent intent = new Intent(this, StoppageMap.class);
        intent.putExtra("vehicleNo", travelRecord.getVehicleNumber());
        intent.putExtra("latitude", travelRecord.getLatLng().latitude);
        intent.putExtra("longitude", travelRecord.getLatLng().longitude);
        startActivity(intent);
    }

    /**
     * Returns false with a toast when the range ends before it starts or spans more than seven
     * whole days. Integer division truncates toward zero, so 00:00 to 10:00 seven days later gives
     * days = 7 and passes, while 00:00 eight days later gives 8 and fails. A to-date 30 seconds
     * before the from-date gives minutes = 0 and also passes.
     */
    public boolean validateDateRange() {
        long diff = toDate.getTimeInMillis() - fromDate.getTimeInMillis();
        long seconds = diff / 1000;
        long minutes = diff / (60 * 1000);
        long hours = diff / (60 * 60 * 1000);
        long days = diff / (24 * 60 * 60 * 1000);

        // Checked before the length rule, so a reversed range of a minute or more gets this
        // message and never the seven-day one.
        if (minutes < 0) {
            AppUtils.showToast(context, getString(R.string.to_date_must_be_grater_then_from_date));
            return false;
        }

        if (days > 7) {
            AppUtils.showToast(context, getString(R.string.date_difference_not_allow_more_then_seven_day));
            return false;
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        DatePickerBuilder builder;
        switch (v.getId()) {
            case R.id.btnFromDate:
                // The date buttons only prepare a builder here; the shared setup after the switch
                // configures and shows it.
                builder = new DatePickerBuilder(getSupportFragmentManager()).setListener(fromDateListener);
                builder.setInitialDate(fromDate.getTime());
                break;
            case R.id.btnToDate:
                builder = new DatePickerBuilder(getSupportFragmentManager()).setListener(toDateListener);
                builder.setInitialDate(toDate.getTime());
                break;
            case R.id.btnApply:
                // Apply fetches only when the range passes validation; otherwise the current list
                // stays on screen and no request is made.
                if (validateDateRange()) {
                    loadTravelDetails();
                }
                return;
            default:
                return;
        }

        // The upper limit is the current time at the moment the picker opens, so neither end can
        // be set in the future.
        builder.setTheme(SlideDatePicker.HOLO_DARK).setIs24HourTime(true)
                .setMaxDate(AppUtils.getCalendar(this).getTime())
                .setIndicatorColor(Color.parseColor("#1B9FCF")).build().show();
    }

    /**
     * Writes the picked date into fromDate and its button label without reloading; the next Apply
     * sends it.
     */
    private class FromDateListener extends DatePickerListener {
        @Override
        public void onDateSet(Date date) {
            fromDate.setTime(date);
            fromDateButton.setText(displayFormat.format(fromDate.getTime()));
        }
    }

    /**
     * Writes the picked date into toDate and its label only; validateDateRange compares it with
     * fromDate when Apply is pressed.
     */
    private class ToDateListener extends DatePickerListener {
        @Override
        public void onDateSet(Date date) {
            toDate.setTime(date);
            toDateButton.setText(displayFormat.format(toDate.getTime()));
        }
    }
}
