/*
 * Shows a digital-port summary report for a chosen time range and lets the user narrow and open
 * its rows. onCreateView binds the views and calls setupViews, which prepares the range, formats,
 * pickers and adapter and then runs loadSummary. loadSummary sends the range to the API and, on
 * the main thread, either fills the adapter or shows a no-data message. Typing in the search box
 * filters the adapter through filterRows, and tapping a port event opens
 * DigitalPortDetailActivity. The fromDate and toDate calendars are shared by the pickers, the
 * request and the item click, and tvNoData is written by both the load and the filter.
 */
package com.taltator.flitrack.vts.reports.DigitalPort;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;


import com.taltator.aryagps.vts.R;
import com.taltator.flitrack.vts.adapters.DigitalPortSummaryAdapter;
import com.taltator.flitrack.vts.extra.AppConstants;
import com.taltator.flitrack.vts.extra.AppPreferences;
import com.taltator.flitrack.vts.extra.AppUtils;
import com.taltator.flitrack.vts.listener.ItemClickListener;
import com.taltator.flitrack.vts.model.PortTripData;
import com.taltator.flitrack.vts.network.ApiResponse;
import com.taltator.flitrack.vts.slideDatePicker.DatePickerListener;
import com.taltator.flitrack.vts.slideDatePicker.SlideDatePicker;
import com.taltator.flitrack.vts.widgets.BaseFragment;
import com.taltator.flitrack.vts.widgets.LoadingDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * The fragment is its own listener for the search text, for the date, apply and overlay clicks,
 * and for port-event clicks in the adapter.
 */
public class DigitalPortSummary extends BaseFragment implements TextWatcher, View.OnClickListener, ItemClickListener {

    @BindView(R.id.btnFromDate)
    Button btnFromDate;
    @BindView(R.id.btnToDate)
    Button btnToDate;
    @BindView(R.id.btnApply)
    Button btnApply;
    @BindView(R.id.edSearch)
    EditText edSearch;
    @BindView(R.id.tv_no_data)
    TextView tvNoData;
    @BindView(R.id.rv_digital_port)
    RecyclerView rvDigitalPort;
    @BindView(R.id.iv_overlay)
    ImageView ivOverlay;
    @BindView(R.id.filter_panel)
    ViewGroup filterPanel;
    /**
     * Returned by ButterKnife.bind in onCreateView and released in onDestroyView, after which the
     * bound view fields are null.
     */
    Unbinder unbinder;
    /**
     * dateTimeFormat includes seconds and formats the range sent to the API; dateTimeShortFormat
     * puts a line break before the time and is used for the two date buttons.
     */
    private SimpleDateFormat dateTimeShortFormat, dateTimeFormat;
    /**
     * Both calendars are changed in place by the picker listeners as soon as a date is set, and
     * are read by loadSummary, the Apply check and onItemClick.
     */
    private Calendar fromDate, toDate;
    private DigitalPortSummaryAdapter adapter;
    private DatePickerListener fromDatePicker;
    private DatePickerListener toDatePicker;
    /**
     * Each new request replaces this in onSubscribe, so onDestroyView can cancel only the most
     * recent one.
     */
    private Disposable disposable;
    /**
     * Read as a string from preferences and turned into an Integer at every load; a value that is
     * not a number makes Integer.valueOf throw NumberFormatException.
     */
    private String userId;
    private LoadingDialog loadingDialog;

    private void hideKeyboard() {
        AppUtils.hideKeyboard(getHostActivity(), edSearch);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.digital_port_summary_fragment, container, false);
        // Binding has to come before setupViews, which uses the bound fields right away.
        unbinder = ButterKnife.bind(this, view);

        ((android.support.v7.app.AppCompatActivity) getHostActivity()).getSupportActionBar().setTitle(R.string.DIGITAL_PORT_SUMMARY);

        setupViews();
        return view;
    }

    /**
     * position selects the vehicle row in the adapter and data is the clicked port event within
     * it; the detail screen receives the vehicle, the port and its events together with the range.
     */
    @Override
    public void onItemClick(int position, PortTripData.PortEvent data) {
        if (isNetworkAvailable()) {
            PortTripData tripData = adapter.getItem(position);
            Intent intent = new Intent(getActivity(), DigitalPortDetailActivity.class);
            // The range is passed as epoch milliseconds taken from the calendars as they are now,
            // which may include picker changes that Apply has not yet loaded.
            intent.putExtra(AppConstants.FROM_DATE, fromDate.getTimeInMillis());
            intent.putExtra(AppConstants.TO_DATE, toDate.getTimeInMillis());
            intent.putExtra("vehicleId", tripData.getVehicleId());
            intent.putExtra("vehicleNo", tripData.getVehicleNo());
            intent.putExtra("name", data.getPortName());
            intent.putExtra("portNo", data.getPortNo());
            intent.putExtra("events", data.getEvents());
            startActivity(intent);
        } else {
            showNoInternet();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * Runs once per view creation. The loading dialog is created and shown here, and is dismissed
     * by loadSummary's callbacks or by its offline branch.
     */
    public void setupViews() {
        loadingDialog = new LoadingDialog(getHostActivity(), R.style.CustomDialogTheme);
        loadingDialog.show();
        userId = AppPreferences.getInstance(getActivity()).getUserId();
        fromDate = AppUtils.getCalendar(getHostActivity());
        toDate = AppUtils.getCalendar(getHostActivity());
        dateTimeFormat = AppUtils.getDateFormat(getHostActivity(), "dd-MM-yyyy HH:mm:ss");
        dateTimeShortFormat = AppUtils.getDateFormat(getHostActivity(), "dd-MM-yyyy \n HH:mm");
        // Only the from-date is moved to midnight; the to-date stays at the current time. Opened
        // at 14:37:20, the range becomes 00:00:00 to 14:37:20, and loadSummary later drops the
        // seconds to give 14:37:00.
        fromDate.set(Calendar.SECOND, 0);
        fromDate.set(Calendar.MINUTE, 0);
        fromDate.set(Calendar.HOUR_OF_DAY, 0);
        btnFromDate.setText(dateTimeShortFormat.format(fromDate.getTime()));
        btnToDate.setText(dateTimeShortFormat.format(toDate.getTime()));
        // Each edit of the search box reaches onTextChanged and so filterRows.
        edSearch.addTextChangedListener(this);
        btnApply.setOnClickListener(this);
        ivOverlay.setOnClickListener(this);
        btnFromDate.setOnClickListener(this);
        btnToDate.setOnClickListener(this);

        // A picked date is stored in its calendar and shown on its button at once, but no request
        // is made until Apply.
        toDatePicker = new DatePickerListener() {
            @Override
            public void onDateSet(Date date) {
                toDate.setTime(date);
                btnToDate.setText(dateTimeShortFormat.format(date));
            }
        };

        fromDatePicker = new DatePickerListener() {
            @Override
            public void onDateSet(Date date) {
                fromDate.setTime(date);
                btnFromDate.setText(dateTimeShortFormat.format(date));
            }
        };

        // The adapter must exist before the first load and before any text change, because
        // onItemClick and filterRows use it without a null check.
        adapter = new DigitalPortSummaryAdapter(getHostActivity());
        rvDigitalPort.setLayoutManager(new LinearLayoutManager(getHostActivity()));
        rvDigitalPort.setAdapter(adapter);
        adapter.setItemClickListener(this);
        loadSummary();
    }

    /**
     * Clears the search box and the current rows, then asks the API for the summary of the current
     * range. Results are observed on the main thread because the callbacks update views.
     */
    private void loadSummary() {
        if (isNetworkAvailable()) {
            loadingDialog.show();
            // Clearing the search also fires onTextChanged; it keeps an old query from hiding the
            // new rows.
            edSearch.setText(null);
            // Both ends are cut to whole minutes before being formatted with seconds, so the
            // request always carries :00 seconds.
            fromDate.set(Calendar.SECOND, 0);
            toDate.set(Calendar.SECOND, 0);

            // A message is still shown from an earlier search or load
            if (tvNoData.length() > 0) {
                edSearch.setText("");
                edSearch.clearFocus();
                tvNoData.setVisibility(View.GONE);
            }

            if (adapter != null)
                adapter.clearData();

            // The user id and the two formatted times go in as request arguments; the network work
            // runs on the io scheduler.
            getApiService().getDigitalPortSummary("getDigitalPortSummary", Integer.valueOf(userId), dateTimeFormat.format(fromDate.getTime()),
                    dateTimeFormat.format(toDate.getTime()), null, "16").subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SingleObserver<ApiResponse<ArrayList<PortTripData>>>() {

                        @Override
                        public void onSubscribe(Disposable d) {
                            disposable = d;
                        }

                        @Override
                        public void onSuccess(ApiResponse<ArrayList<PortTripData>> response) {
                            // The dialog is closed on success, on an unsuccessful response and on
                            // error alike.
                            loadingDialog.dismiss();
                            if (response.isSuccess()) {
                                // The text is reset because filterRows may have left a no-match
                                // message in it. It is shown only for an empty result, and then
                                // the list stays cleared.
                                tvNoData.setText(getHostActivity().getString(R.string.no_data));
                                tvNoData.setVisibility(response.getData().size() > 0 ? View.GONE : View.VISIBLE);
                                if (response.getData().size() > 0)
                                    adapter.setData(response.getData());
                            } else
                                showServerError();
                        }

                        @Override
                        public void onError(Throwable e) {
                            loadingDialog.dismiss();
                            showServerError();
                        }
                    });
        } else {
            // No request is made here, so the dialog shown by setupViews has to be closed
            // directly.
            loadingDialog.dismiss();
            showNoInternet();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Disposing before unbinding keeps a late onSuccess or onError from touching views that
        // unbind() sets to null.
        if (disposable != null)
            disposable.dispose();
        // The disposed request can no longer dismiss its dialog.
        loadingDialog.dismiss();
        unbinder.unbind();
    }

    /**
     * Both date buttons open the same picker, differing only in listener and starting date; the
     * latest date allowed is the current time.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnToDate: {
                new SlideDatePicker.DatePickerBuilder(getActivity().getSupportFragmentManager())
                        .setListener(toDatePicker)
                        .setInitialDate(toDate.getTime())
                        .setTheme(SlideDatePicker.HOLO_DARK)
                        .setIs24HourTime(true)
                        .setMaxDate(AppUtils.getCalendar(getHostActivity()).getTime())
                        .setIndicatorColor(Color.parseColor("#1B9FCF"))
                        .build().show();
                break;
            }
            case R.id.btnFromDate: {
                new SlideDatePicker.DatePickerBuilder(getActivity().getSupportFragmentManager())
                        .setListener(fromDatePicker)
                        .setInitialDate(fromDate.getTime())
                        .setTheme(SlideDatePicker.HOLO_DARK)
                        .setIs24HourTime(true)
                        .setMaxDate(AppUtils.getCalendar(getHostActivity()).getTime())
                        .setIndicatorColor(Color.parseColor("#1B9FCF"))
                        .build().show();
                break;
            }
            // Tapping the overlay hides the filter panel and the overlay itself.
            case R.id.iv_overlay: {
                filterPanel.setVisibility(View.INVISIBLE);
                ivOverlay.setVisibility(View.GONE);
                break;
            }
            case R.id.btnApply: {
                // A new load runs only when AppUtils.isValidDateRange accepts the two calendars;
                // otherwise nothing changes.
                if (AppUtils.isValidDateRange(getHostActivity(), fromDate, toDate)) {
                    hideKeyboard();
                    loadSummary();
                }
                break;
            }
        }

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Any exception from filtering is caught here and printed with printStackTrace, so it never leaves the
        // text callback.
        try {
            filterRows(s, count);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs the adapter's filter with the current text and sets tvNoData from the number of rows
     * left. count is the number of characters the edit just inserted, so a non-zero count means
     * text was typed and zero means text was only removed.
     */
    private void filterRows(CharSequence s, int count) {
        adapter.getFilter().filter(s, resultCount -> {
            // The message appears only when the filter leaves no rows and the text is not equal to
            // the empty string; in every other case it is hidden.
            if (resultCount == 0 && !s.equals("")) {
                String noMatchFoundFor = getHostActivity().getString(R.string.no_match_found_for);
                // After typing, the message names the query; after a deletion the plain no-data
                // text is shown instead.
                if (count > 0) {
                    tvNoData.setText(noMatchFoundFor);
                    // The highlight spans from the end of the prefix to the end of the combined
                    // text, covering the space and the query. With a 14-character prefix and the
                    // query AB, start is 14 and end is 14 + 2 + 1 = 17.
                    int start = noMatchFoundFor.length();
                    int end = (noMatchFoundFor.length() + s.length()) + 1;
                    AppUtils.highlightText(noMatchFoundFor + " " + s.toString(), start, end, tvNoData);
                } else {
                    tvNoData.setText(getHostActivity().getString(R.string.no_data));
                }
                tvNoData.setVisibility(View.VISIBLE);
            } else {
                tvNoData.setVisibility(View.GONE);
            }
        });
    }

}
