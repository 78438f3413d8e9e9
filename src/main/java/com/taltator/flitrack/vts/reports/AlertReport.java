/*
 * Shows vehicle alerts for a date range, fetched from the report API and narrowed live by a search
 * box. onCreate binds the views, builds the adapter, and sets the range from 00:00 of the day
 * AppUtils.getCalendar gives up to that calendar's time. It also wires the pickers, swipe refresh
 * and Apply; onResume reads the launching intent and starts a fetch. Every fetch goes through
 * fetchData, which requests only when location is enabled. requestAlerts shows the loading dialog
 * and clears the list and search box, and ReportCallback turns the JSON rows into AlertItem
 * objects for the adapter. Tapping a row opens AlertMap for that alert.
 */
package com.taltator.flitrack.vts.reports;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import com.google.gson.JsonObject;
import com.taltator.aryagps.vts.R;
import com.taltator.flitrack.vts.adapters.AlertAdapter;
import com.taltator.flitrack.vts.extra.AppUtils;
import com.taltator.flitrack.vts.main.AlertMap;
import com.taltator.flitrack.vts.main.MainActivity;
import com.taltator.flitrack.vts.model.AlertItem;
import com.taltator.flitrack.vts.network.AppConfigResponse;
import com.taltator.flitrack.vts.slideDatePicker.DatePickerListener;
import com.taltator.flitrack.vts.slideDatePicker.SlideDatePicker;
import com.taltator.flitrack.vts.slideDatePicker.SlideDatePicker.DatePickerBuilder;
import com.taltator.flitrack.vts.widgets.BaseActivity;
import com.taltator.flitrack.vts.widgets.LoadingDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class AlertReport extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, TextWatcher, View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * These five fields are scratch values, overwritten for each row parsed in ReportCallback;
     * after a response they hold whatever the last row reached before parsing stopped.
     */
    private String vehicleNo;
    private String alertDate;
    private String alertType, category;
    private String location;

    private ListView alertListView;
    private AlertAdapter alertAdapter;
    private TextView noDataText;

    private LoadingDialog loadingDialog;
    /**
     * Both formats are created in resetDates. fullDateFormat builds the from/to strings sent to
     * the server, and shortDateFormat builds the button labels, where its embedded newline puts
     * the time under the date.
     */
    private SimpleDateFormat fullDateFormat, shortDateFormat;

    /**
     * The selected range. Only resetDates and the two picker listeners change it, and resetDates
     * moves the start to midnight.
     */
    private Calendar fromCalendar;
    private Calendar toCalendar;
    private DatePickerListener fromDatePickerListener;
    private DatePickerListener toDatePickerListener;
    private Button fromDateButton;
    private Button toDateButton;

    @BindView(R.id.edSearch)
    EditText edSearch;
    @BindView(R.id.panel_date_from_to)
    LinearLayout panelDateFromTo;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * Read from the launching intent in onResume. When true, Up starts MainActivity with the same
     * extra, and each resume resets the date range.
     */
    private boolean openedFromNotification;
    /**
     * Optional vehicle filter from the intent, passed as the last request argument. It is null
     * when the extra is absent; a non-null value hides the date panel.
     */
    private String vehicleId;

    /**
     * Shows text in noDataText with the characters from start (inclusive) to end (exclusive) in
     * bold red. onTextChanged passes the prompt length as start and prompt plus query length as
     * end, so only the query is marked: a 19-character prompt and the query "abc" give the span
     * 19..22.
     */
    private void highlightText(String text, int start, int end) {
        Spannable spans = Spannable.Factory.getInstance().newSpannable(text);
        StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.RED);
        spans.setSpan(colorSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spans.setSpan(boldSpan, start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        noDataText.setText(spans, TextView.BufferType.SPANNABLE);
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    /**
     * Pull-to-refresh handler. A keyboard-hiding failure is only logged, so the fetch still runs.
     * The swipe spinner is stopped right away because the request is asynchronous; when location
     * is on, requestAlerts shows its own loading dialog until the callback.
     */
    @Override
    public void onRefresh() {
        try {
            AppUtils.hideKeyboard(getApplicationContext(), edSearch);
        } catch (Exception e) {
            e.printStackTrace();
        }
        fetchData();
        swipeRefresh.setRefreshing(false);
    }

    /**
     * Finishes the screen when the user has a non-empty screen-rights list that lacks the code
     * "1212"; a null or empty list leaves it open. When openedFromNotification is set,
     * MainActivity is started in its place.
     */
    private void closeIfAlertsNotPermitted() {
        if (getAppPreferences().getScreenRights() != null) {
            if (getAppPreferences().getScreenRights().size() > 0 && !getAppPreferences().getScreenRights().contains("1212")) {
                finish();
                if (openedFromNotification) {
                    startActivity(new Intent(getApplicationContext(), MainActivity.class).putExtra("openFromNotificationBar", true));
                }
            }
        }
    }

    /**
     * Resets the range: fromCalendar goes to 00:00:00 of its day (milliseconds are untouched)
     * while toCalendar keeps the time getCalendar gave, so a calendar at 14:37:12 gives 00:00:00
     * to 14:37:12. The formats are rebuilt here too, so this must run before any fetch or picker
     * callback uses them.
     */
    private void resetDates() {
        fromCalendar = AppUtils.getCalendar(this);
        toCalendar = AppUtils.getCalendar(this);
        fullDateFormat = AppUtils.getDateFormat(this, "dd-MM-yyyy HH:mm:ss");
        shortDateFormat = AppUtils.getDateFormat(this, "dd-MM-yyyy \n HH:mm");
        fromCalendar.set(Calendar.SECOND, 0);
        fromCalendar.set(Calendar.MINUTE, 0);
        fromCalendar.set(Calendar.HOUR_OF_DAY, 0);
        fromDateButton.setText(shortDateFormat.format(fromCalendar.getTime()));
        toDateButton.setText(shortDateFormat.format(toCalendar.getTime()));
    }

    /**
     * Finds the list, date buttons and empty-state text and attaches the adapter; it must run
     * before resetDates, which writes to the buttons. The loading dialog is shown at once and is
     * dismissed only in ReportCallback.
     */
    private void initViews() {
        fromDateButton = findViewById(R.id.btnFromDate);
        toDateButton = findViewById(R.id.btnToDate);
        alertListView = findViewById(R.id.alertListview);
        alertAdapter = new AlertAdapter(this);
        alertListView.setOnItemClickListener(this);
        noDataText = findViewById(R.id.txtNodata);
        noDataText.setVisibility(View.GONE);
        alertListView.setAdapter(alertAdapter);
        Button btnApply = findViewById(R.id.btnApply);
        btnApply.setOnClickListener(view -> {
            // Apply fetches only for a valid range with location enabled. An invalid range has
            // already shown its toast in validateDateRange; a disabled location does nothing on
            // this path.
            if (validateDateRange() && isLocationEnabled()) {
                try {
                    fetchData();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        loadingDialog = new LoadingDialog(this, R.style.CustomDialogTheme);
        loadingDialog.show();
    }

    /**
     * Every fetch goes through here. With location off it asks for it through enableLocation
     * instead of requesting, and the list is left as it was.
     */
    private void fetchData() {
        if (isLocationEnabled()) {
            requestAlerts();
        } else {
            enableLocation();
        }
    }

    /**
     * Items are cleared before the call, so a failed request leaves an empty list behind its error
     * toast.
     */
    private void requestAlerts() {
        loadingDialog.show();
        if (alertAdapter != null) {
            alertAdapter.clearItems();
        }
        String fromDate = fullDateFormat.format(fromCalendar.getTime());
        String toDate = fullDateFormat.format(toCalendar.getTime());
        // Emptying the search box fires onTextChanged with an empty string, which runs the adapter
        // filter with "" and hides noDataText.
        edSearch.setText("");
        // vehicleId may be null here. The same dd-MM-yyyy HH:mm:ss range is sent whether or not
        // the date panel is visible.
        getApiService()
                .getReportData("getAlertDashBoardData", getAppPreferences().getUserId(), fromDate, toDate, vehicleId)
                .enqueue(new ReportCallback());
    }

    /**
     * Handles the alert report reply; Retrofit's enqueue delivers it on the main thread on
     * Android. Both callbacks dismiss the loading dialog.
     */
    private class ReportCallback implements Callback<AppConfigResponse> {

        @Override
        public void onResponse(Call<AppConfigResponse> call, Response<AppConfigResponse> response) {
            try {
                loadingDialog.dismiss();
                // body() is null for a non-2xx response, which falls through to the server-error
                // toast below.
                AppConfigResponse data = response.body();
                // Resets the empty-state text before it may be shown for an empty result,
                // replacing any no-match prompt set by onTextChanged.
                noDataText.setText(getString(R.string.no_data));
                try {
                    AppUtils.hideKeyboard(getApplicationContext(), edSearch);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (data != null) {
                    // A row missing any of these keys, or holding null in one, is left out; the
                    // other rows are shown.
                    if (data.result.equals("SUCCESS")) {
                        alertAdapter.clearItems();
                        // An empty data list shows the no-data text. A non-empty list whose rows
                        // all fail parsing yields an empty adapter while the text stays hidden.
                        if (data.data.size() > 0) {
                            noDataText.setVisibility(View.GONE);
                            ArrayList<AlertItem> itemArrayList = new ArrayList<>();
                            for (int i = 0; i < data.data.size(); i++) {
                                JsonObject row = data.data.get(i);
                                try {
                                vehicleNo = row.get("VEHICLENO").getAsString();
                                alertDate = row.get("ALERTDATE").getAsString();
                                alertType = row.get("ALERT").getAsString();
                                location = row.get("LOCATION").getAsString();
                                category = row.get("CATEGORY").getAsString();
                                double lat = row.get("LAT").getAsDouble();
                                double lon = row.get("LON").getAsDouble();
                                itemArrayList.add(new AlertItem(vehicleNo, alertDate, alertType, location, category, lat, lon));
                                } catch (RuntimeException e) {
                                    e.printStackTrace();
                                }
                            }
                            alertAdapter.setItems(itemArrayList);
                        } else {
                            noDataText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        showToast(getString(R.string.oops_something_wrong_server));
                    }
                } else {
                    showToast(getString(R.string.oops_something_wrong_server));
                }
            } catch (Exception e) {
                // Reached for anything else thrown, such as a null result or data field, and
                // reported as a server error.
                e.printStackTrace();
                showToast(getString(R.string.oops_something_wrong_server));
            }
        }

        /**
         * Network or conversion failure. requestAlerts already cleared the list, so it stays
         * empty.
         */
        @Override
        public void onFailure(Call<AppConfigResponse> call, Throwable t) {
            loadingDialog.dismiss();
            showToast(getString(R.string.oops_something_wrong_server));
        }
    }

    /**
     * Order matters: ButterKnife.bind fills edSearch and panelDateFromTo, initViews finds the
     * buttons that resetDates labels, and resetDates creates the calendars and format the picker
     * listeners use. The first fetch is triggered by onResume, not here.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alert_report);
        ButterKnife.bind(this);
        setupToolbar();
        enableHomeButton();
        setActionBarTitle(getString(R.string.alerts));
        initViews();
        resetDates();
        edSearch.addTextChangedListener(this);
        // Picker results are stored without checks; the range is validated only when Apply is
        // pressed.
        toDatePickerListener = new DatePickerListener() {
            @Override
            public void onDateSet(Date date) {
                toCalendar.setTime(date);
                toDateButton.setText(shortDateFormat.format(date));
            }
        };
        fromDatePickerListener = new DatePickerListener() {
            @Override
            public void onDateSet(Date date) {
                fromCalendar.setTime(date);
                fromDateButton.setText(shortDateFormat.format(date));
            }
        };
        fromDateButton.setOnClickListener(this);
        toDateButton.setOnClickListener(this);
        swipeRefresh = findViewById(R.id.swipeRefresh);

        // Swipe refresh is wired only if the layout contains it.
        if (swipeRefresh != null) {
            swipeRefresh.setColorSchemeColors(ResourcesCompat.getColor(getResources(), R.color.mapBlue, null),
                    ResourcesCompat.getColor(getResources(), R.color.mapGreen, null),
                    ResourcesCompat.getColor(getResources(), R.color.mapYellow, null));
            swipeRefresh.setOnRefreshListener(this);
        }
        // Runs after all wiring and may finish the activity immediately.
        closeIfAlertsNotPermitted();
    }

    /**
     * Up from a notification-opened screen starts MainActivity with the notification extra. The
     * item is passed to the superclass in every case.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            if (openedFromNotification) {
                startActivity(new Intent(getApplicationContext(), MainActivity.class).putExtra("openFromNotificationBar", true));
                AppUtils.hideKeyboard(this, edSearch);
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Rereads the intent on every resume, so the vehicle filter and notification flag apply each
     * time, and starts a fresh fetch. A vehicleId hides the date panel, but the request still
     * carries the current range.
     */
    @Override
    protected void onResume() {
        super.onResume();
        openedFromNotification = getIntent().getBooleanExtra("openFromNotificationBar", false);
        vehicleId = getIntent().getStringExtra("vehicleId");
        if (vehicleId != null) {
            panelDateFromTo.setVisibility(View.GONE);
        }
        if (openedFromNotification) {
            resetDates();
        }
        if (isLocationEnabled()) {
            fetchData();
        } else {
            enableLocation();
        }
        try {
            // cancelAll removes every notification this app has posted; a failure is only logged.
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancelAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rejects the range when toCalendar is a full minute or more before fromCalendar, or when it
     * spans more than 7 whole days. The division truncates, so a span of 7 days 23 hours gives
     * diffDays 7 and passes, while exactly 8 days gives 8 and fails. Each rejection shows its own
     * long toast.
     */
    public boolean validateDateRange() {
        long from = fromCalendar.getTimeInMillis();
        long to = toCalendar.getTimeInMillis();
        long diff = to - from;
        long diffSeconds = diff / 1000;
        long diffMinutes = diff / (60 * 1000);
        long diffHours = diff / (60 * 60 * 1000);
        long diffDays = diff / (24 * 60 * 60 * 1000);
        if (diffMinutes < 0) {
            showLongToast(getString(R.string.to_date_must_be_grater_then_from_date));
            return false;
        }
        if (diffDays > 7) {
            showLongToast(getString(R.string.date_difference_not_allow_more_then_seven_day));
            return false;
        }
        return true;
    }

    /**
     * Both date buttons share this handler: the view id picks the listener and the calendar that
     * seeds the picker, and any other view returns without opening one. The latest selectable date
     * is the time AppUtils.getCalendar gives at the moment of the click.
     */
    @Override
    public void onClick(View view) {
        DatePickerBuilder builder;
        Calendar calendarToUse;
        switch (view.getId()) {
            case R.id.btnFromDate:
                builder = new DatePickerBuilder(getSupportFragmentManager()).setListener(fromDatePickerListener);
                calendarToUse = fromCalendar;
                break;
            case R.id.btnToDate:
                builder = new DatePickerBuilder(getSupportFragmentManager()).setListener(toDatePickerListener);
                calendarToUse = toCalendar;
                break;
            default:
                return;
        }
        builder.setInitialDate(calendarToUse.getTime())
                .setTheme(SlideDatePicker.HOLO_DARK)
                .setIs24HourTime(true)
                .setMaxDate(AppUtils.getCalendar(this).getTime())
                .setIndicatorColor(Color.parseColor("#1B9FCF"))
                .build().show();
    }

    /**
     * Opens AlertMap for the tapped row with its coordinates, vehicle number, alert type, location
     * and date as extras; the category is not passed.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        AlertItem item = (AlertItem) alertAdapter.getItem(position);
        Intent alertMap = new Intent(getApplicationContext(), AlertMap.class);
        alertMap.putExtra("Lat", item.getLat());
        alertMap.putExtra("Lon", item.getLon());
        alertMap.putExtra("VehicleNo", item.getVehicleNo());
        alertMap.putExtra("alerttype", item.getAlertType());
        alertMap.putExtra("Location", item.getLocation());
        alertMap.putExtra("alertdatetime", item.getAlertDate());
        startActivity(alertMap);
    }

    /**
     * Filters the adapter on every keystroke. When filtering ends, a non-empty query with no
     * matches shows the no-match prompt with the query highlighted. Otherwise noDataText is
     * hidden, so clearing the box also hides a no-data message.
     */
    @Override
    public void onTextChanged(CharSequence text, int start, int before, int count) {
        alertAdapter.getFilter().filter(text.toString(), new Filter.FilterListener() {
            public void onFilterComplete(int count) {
                if (count == 0 && !text.toString().equals("")) {
                    String message = getString(R.string.no_match_found_for) + " ";
                    noDataText.setText(message);
                    highlightText(message + text.toString(), message.length(), text.length() + message.length());
                    noDataText.setVisibility(View.VISIBLE);
                } else {
                    noDataText.setVisibility(View.GONE);
                }
            }
        });
    }
}
