/*
 * Lists RFID log records for the signed-in user over a chosen date range in a RecyclerView.
 * onAttach stores the host activity. onCreateView then binds the views, builds the adapter over
 * that activity, sets the range to today from midnight to now, and loads once. After that, the
 * date buttons only change fromDate and toDate, and loadRfIdData runs again only when Apply passes
 * validateDateRange. Each successful load clears rfIdList, refills it from the JSON rows of the
 * reply and hands it to the adapter, or shows the no-data label when the reply has no rows.
 */
package com.taltator.flitrack.vts.reports;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.DividerItemDecoration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import com.google.gson.JsonObject;
import com.taltator.aryagps.vts.R;
import com.taltator.flitrack.vts.adapters.RfIdReportAdapter;
import com.taltator.flitrack.vts.model.RfIdRecord;
import com.taltator.flitrack.vts.extra.AppUtils;
import com.taltator.flitrack.vts.network.AppConfigResponse;
import com.taltator.flitrack.vts.slideDatePicker.DatePickerListener;
import com.taltator.flitrack.vts.slideDatePicker.SlideDatePicker;
import com.taltator.flitrack.vts.slideDatePicker.SlideDatePicker.DatePickerBuilder;
import com.taltator.flitrack.vts.widgets.BaseFragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class RfIdReport extends BaseFragment implements View.OnClickListener {
    /**
     * Filled by ButterKnife.bind in onCreateView, before any of them is used.
     */
    @BindView(R.id.rv_report)
    RecyclerView rvRfId;
    @BindView(R.id.btnFromDate)
    Button btnFromDate;
    @BindView(R.id.btnToDate)
    Button btnToDate;
    @BindView(R.id.btnApply)
    Button btnApply;
    @BindView(R.id.pb_report)
    ProgressBar pbReport;
    @BindView(R.id.tv_no_data)
    TextView tvNoData;
    /**
     * Assigned in onAttach(Context) and used for strings and the adapter, including inside the network
     * callbacks.
     */
    private FragmentActivity activity;

    /**
     * Written by the two picker listeners and read by validateDateRange and loadRfIdData, so a
     * picked date takes effect only on the next Apply.
     */
    private Calendar fromDate, toDate;
    private SimpleDateFormat dateTimeFormat;
    private SimpleDateFormat displayFormat;
    private DatePickerListener toDateListener;
    private DatePickerListener fromDateListener;
    private RfIdReportAdapter adapter;
    /**
     * The single list that every successful load clears and refills; it is created in onCreateView
     * and passed to the adapter by setItems.
     */
    private ArrayList<RfIdRecord> rfIdList;

    public RfIdReport() {
        // Required empty public constructor
    }

    private void loadRfIdData() {
        // Without a connection, nothing is requested, the no-internet notice is shown and the
        // spinner is left as it is.
        if (isNetworkAvailable()) {
            String fromDateText = dateTimeFormat.format(fromDate.getTime());
            String toDateText = dateTimeFormat.format(toDate.getTime());
            String tag = "RFIDLOGREPORT|" + getAppPreferences().getUserId() + "|" + fromDateText + "|" + toDateText + "|";
            pbReport.setVisibility(View.VISIBLE);
            try {
                // The user id comes from the stored preferences. The surrounding try covers only
                // building and queuing the call, and reply handling has its own try inside the
                // callback.
                Call<AppConfigResponse> call = getApiService().getRfIdData("getRFIDData", getAppPreferences().getUserId(), fromDateText, toDateText);
                call.enqueue(new Callback<AppConfigResponse>() {
                    @Override
                    public void onResponse(Call<AppConfigResponse> call, Response<AppConfigResponse> response) {
                        try {
                            // Hidden before the branches so the spinner stops on success, empty
                            // and error replies alike.
                            pbReport.setVisibility(View.INVISIBLE);
                            AppConfigResponse rfIdResponse = response.body();
                            // A null body and a result other than "SUCCESS" show the same
                            // server-error toast and leave rfIdList and the shown rows untouched.
                            if (rfIdResponse != null) {
                                if (rfIdResponse.result.equals("SUCCESS")) {
                                    // Old rows are dropped only once a successful reply has
                                    // arrived, and the adapter is told at once, so an empty result
                                    // leaves rfIdList empty.
                                    if (rfIdList.size() > 0) {
                                        rfIdList.clear();
                                        adapter.notifyDataSetChanged();
                                    }
                                    if (rfIdResponse.data.size() > 0) {
                                        int count = rfIdResponse.data.size();
                                        for (int i = 0; i < count; i++) {
                                            JsonObject jsonObject = rfIdResponse.data.get(i);
                                            // Every row must carry all six keys. A missing one
                                            // makes Gson's get return null and the next call
                                            // throw, so the catch below shows "error" with the
                                            // rows read so far already in rfIdList but setItems
                                            // never called.
                                            String vehicleId = jsonObject.get("VEHICLE_ID").getAsString();
                                            String companyName = jsonObject.get("COMPANYNAME").getAsString();
                                            String branchName = jsonObject.get("BRANCHNAME").getAsString();
                                            String rfid = jsonObject.get("RFID").getAsString();
                                            String weaponType = jsonObject.get("WEAPONTYPE").getAsString();
                                            String dateTime = jsonObject.get("DATETIME").getAsString();

                                            RfIdRecord record = new RfIdRecord(vehicleId, rfid, weaponType, companyName, branchName, dateTime);
                                            rfIdList.add(record);
                                        }
                                        // The label is hidden and the list handed over only after
                                        // every row has parsed.
                                        tvNoData.setVisibility(View.GONE);
                                        adapter.setItems(rfIdList);
                                    } else {
                                        // In this branch rfIdList has already been cleared above,
                                        // so only the no-data label is left to show.
                                        tvNoData.setText(activity.getString(R.string.no_data));
                                        tvNoData.setVisibility(View.VISIBLE);
                                    }

                                } else {
                                    showToast(activity.getString(R.string.oops_something_wrong_server));
                                }
                            } else {
                                showToast(activity.getString(R.string.oops_something_wrong_server));
                            }
                        } catch (Exception e) {
                            showToast("error");
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Call<AppConfigResponse> call, Throwable t) {
                        pbReport.setVisibility(View.INVISIBLE);
                        // Reached when no response arrives at all; the server-error toast is shown
                        // and the rows already displayed stay.
                        showToast(activity.getString(R.string.oops_something_wrong_server));

                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            showNoInternet();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View rfIdView = inflater.inflate(R.layout.fragment_rf_id_report, container, false);

        // Must come before the setup below, which uses the bound views.
        ButterKnife.bind(this, rfIdView);

        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.RF_ID_REPORT);
        // activity is already set here, because onAttach runs before onCreateView.
        adapter = new RfIdReportAdapter(activity);
        rfIdList = new ArrayList<>();
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        rvRfId.setLayoutManager(layoutManager);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(rvRfId.getContext(), layoutManager.getOrientation());
        rvRfId.addItemDecoration(dividerItemDecoration);
        rvRfId.setAdapter(adapter);

        // Both calendars start at the current time from AppUtils.getCalendar, and only fromDate is
        // then moved back to 00:00:00, giving a first range of midnight to now.
        fromDate = AppUtils.getCalendar(getContext());
        toDate = AppUtils.getCalendar(getContext());
        dateTimeFormat = AppUtils.getDateFormat(getContext(), "dd-MM-yyyy HH:mm:ss");
        displayFormat = AppUtils.getDateFormat(getContext(), "dd-MM-yyyy \n HH:mm");

        fromDate.set(Calendar.SECOND, 0);
        fromDate.set(Calendar.MINUTE, 0);
        fromDate.set(Calendar.HOUR_OF_DAY, 0);

        btnFromDate.setText(displayFormat.format(fromDate.getTime()));
        btnToDate.setText(displayFormat.format(toDate.getTime()));

        // Each listener writes the picked date into its calendar and its button label; neither one
        // triggers a reload.
        toDateListener = new DatePickerListener() {
            @Override
            public void onDateSet(Date date) {
                toDate.setTime(date);
                btnToDate.setText(displayFormat.format(date));
            }
        };

        fromDateListener = new DatePickerListener() {
            @Override
            public void onDateSet(Date date) {
                fromDate.setTime(date);
                btnFromDate.setText(displayFormat.format(date));
            }
        };
        btnFromDate.setOnClickListener(this);
        btnToDate.setOnClickListener(this);
        btnApply.setOnClickListener(this);
        // Runs last, once the formats, calendars, list and adapter it reads all exist.
        loadRfIdData();
        return rfIdView;
    }

    @Override
    public void onAttach(Context context) {
        // The cast requires the host to be a FragmentActivity; any other context throws ClassCastException here.
        this.activity = (FragmentActivity) context;
        super.onAttach(context);
    }

    /**
     * Returns false with a long toast when the range ends before it starts or spans more than
     * seven whole days. Division truncates toward zero, so 7 days 23 hours gives days = 7 and
     * passes, while a to-date 45 seconds before the from-date gives minutes = 0 and also passes.
     */
    public boolean validateDateRange() {
        long diff = toDate.getTimeInMillis() - fromDate.getTimeInMillis();
        long seconds = diff / 1000;
        long minutes = diff / (60 * 1000);
        long hours = diff / (60 * 60 * 1000);
        long days = diff / (24 * 60 * 60 * 1000);
        if (minutes < 0) {
            Toast.makeText(getActivity(), activity.getString(R.string.to_date_must_be_grater_then_from_date), Toast.LENGTH_LONG).show();
            return false;
        } else if (days > 7) {
            Toast.makeText(getActivity(), activity.getString(R.string.date_difference_not_allow_more_then_seven_day), Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        DatePickerBuilder builder;
        switch (v.getId()) {
            case R.id.btnFromDate:
                // The date buttons only prepare the builder; the shared setup after the switch
                // shows the picker through the activity's fragment manager.
                builder = new DatePickerBuilder(getActivity().getSupportFragmentManager()).setListener(fromDateListener);
                builder.setInitialDate(fromDate.getTime());
                break;
            case R.id.btnToDate:
                builder = new DatePickerBuilder(getActivity().getSupportFragmentManager()).setListener(toDateListener);
                builder.setInitialDate(toDate.getTime());
                break;
            case R.id.btnApply:
                // A failing range keeps the current rows and makes no request.
                if (validateDateRange()) {
                    loadRfIdData();
                }
                return;
            default:
                return;
        }

        // The maximum is the time at which the picker opens, so neither end can be set later than
        // now.
        builder.setTheme(SlideDatePicker.HOLO_DARK).setIs24HourTime(true)
                .setMaxDate(AppUtils.getCalendar(getContext()).getTime())
                .setIndicatorColor(Color.parseColor("#1B9FCF")).build().show();

    }
}
