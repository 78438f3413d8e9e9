/*
 * Plots one vehicle's fuel readings over a chosen range as a line chart with a detail marker.
 * onCreate binds the layout and calls initViews, which reads the vehicle from the intent, sets
 * today's default range, installs the marker and runs fetchChartData; Apply reruns the fetch once
 * validateDates accepts the range. A successful, non-empty response goes to drawChart, which
 * builds one x label per reading, sets up the axes and hands the readings to setChartData. Each
 * chart entry carries its FuelRecord, which FuelMarkerView reads when a point is selected.
 * fromCalendar and toCalendar are shared by the pickers, the check and the request.
 */
package com.taltator.flitrack.vts.reports.fuel;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.MPPointF;
import com.taltator.aryagps.vts.R;
import com.taltator.flitrack.vts.extra.AppUtils;
import com.taltator.flitrack.vts.model.FuelRecord;
import com.taltator.flitrack.vts.network.ApiResponse;
import com.taltator.flitrack.vts.slideDatePicker.DatePickerListener;
import com.taltator.flitrack.vts.slideDatePicker.SlideDatePicker;
import com.taltator.flitrack.vts.widgets.BaseActivity;
import com.taltator.flitrack.vts.widgets.MarkerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class FuelGraphActivity extends BaseActivity implements View.OnClickListener {

    @BindView(R.id.mChart)
    LineChart mChart;

    /**
     * Found with findViewById in initViews rather than bound by ButterKnife, so they are null
     * until initViews runs.
     */
    private Button fromDateButton;
    private Button toDateButton;
    /**
     * 0 when the intent has no vehicleId extra.
     */
    private int vehicleId;
    private FromDateListener fromDateListener;
    private ToDateListener toDateListener;

    /**
     * requestDateFormat holds only the day, so the time parts of the two calendars are not sent
     * with the request.
     */
    private SimpleDateFormat requestDateFormat;
    private SimpleDateFormat dateTimeFormat;
    /**
     * dateFormat and timeFormat build the x-axis labels and are set in initViews, before any chart
     * is drawn.
     */
    private SimpleDateFormat dateFormat;
    private SimpleDateFormat timeFormat;
    private Calendar fromCalendar;
    private Calendar toCalendar;
    /**
     * Shown after each speed in the marker, and its part before the slash is used as the distance
     * unit. initViews overwrites it from the intent whenever an intent is present.
     */
    private String speedUnit = "km/h";

    /**
     * Returns only the time when the reading falls on the same calendar day as the previous one,
     * and the short date otherwise; both arguments are epoch-millisecond strings. For readings at
     * 23:50 and 00:10 the next day the label is that next day's date, and for 10:00 and 10:05 on
     * one day it is 10:05.
     */
    private String formatDateLabel(String previousTimestamp, String timestamp) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);
        Calendar previousCalendar = Calendar.getInstance();
        previousCalendar.setTimeInMillis(Long.parseLong(previousTimestamp));
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(Long.parseLong(timestamp));
        String previousDay = simpleDateFormat.format(previousCalendar.getTime());
        String day = simpleDateFormat.format(calendar.getTime());

        return previousDay.equals(day) ? timeFormat.format(calendar.getTime()) : dateFormat.format(calendar.getTime());
    }

    /**
     * Rebuilds the chart for a non-empty list: clears the old data and zoom, makes one label per
     * reading, configures the axes and then sets the data. Labels and entries share their index,
     * so label i belongs to reading i.
     */
    private void drawChart(ArrayList<FuelRecord> fuelRecords) {
        mChart.clear();
        mChart.removeAllViews();
        mChart.invalidate();
        mChart.fitScreen();

        ArrayList<String> xLabels = new ArrayList<>();
        for (int i = 0; i < fuelRecords.size(); i++) {
            String xLabel;

            // The first reading has no predecessor, so its label is always the date.
            if (i == 0) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(Long.parseLong(fuelRecords.get(i).getTimestamp()));
                xLabel = dateFormat.format(calendar.getTimeInMillis());
            } else
                xLabel = formatDateLabel(fuelRecords.get(i - 1).getTimestamp(), fuelRecords.get(i).getTimestamp());
            xLabels.add(xLabel);
        }
        XAxis xAxis = mChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setGranularity(1f);
        // With granularity 1 the axis steps in whole indexes, so each step maps to one label in
        // the list.
        xAxis.setValueFormatter(new IndexAxisValueFormatter(xLabels));
        YAxis leftAxis = mChart.getAxisLeft();
        leftAxis.removeAllLimitLines();
        // Left-axis values are rounded to whole litres, so 12.6 is shown as 13 L.
        leftAxis.setValueFormatter((value, yAxis) -> Math.round(value) + " L");
        leftAxis.setDrawLimitLinesBehindData(true);
        // The axis top is set to the largest reading, so the highest point touches the top of the
        // chart.
        leftAxis.setAxisMaximum(maxValue(fuelRecords));
        leftAxis.setGranularity(1.0f);
        leftAxis.setGranularityEnabled(true);

        mChart.getAxisRight().setEnabled(false);

        setChartData(fuelRecords);
        mChart.animateX(2500);
        mChart.animateY(2500);
        mChart.setVisibleXRangeMinimum(3);
        mChart.setDescription(null);

    }

    /**
     * Scans all readings and returns the largest fuel value; readings 12.5, 40.2 and 33 give 40.2.
     * Each value is parsed from its string, so text that is not a number throws
     * NumberFormatException.
     */
    private float maxValue(ArrayList<FuelRecord> fuelRecords) {
        float fuelMax = Float.MIN_VALUE;
        for (int i = 0; i < fuelRecords.size(); i++) {
            if (Float.parseFloat(fuelRecords.get(i).getFuel()) > fuelMax) {
                fuelMax = Float.parseFloat(fuelRecords.get(i).getFuel());
            }
        }
        Log.e("MAX", fuelMax + "");
        return fuelMax;
    }

    /**
     * Creates one entry per reading with x set to its index, y to its fuel value and the
     * FuelRecord as the entry's data for the marker.
     */
    private void setChartData(ArrayList<FuelRecord> fuelRecords) {
        ArrayList<Entry> entries = new ArrayList<>();

        for (int i = 0; i < fuelRecords.size(); i++) {
            float value = Float.parseFloat(fuelRecords.get(i).getFuel());
            entries.add(new Entry(i, value, fuelRecords.get(i)));
        }

        // If the chart already holds a data set its values are replaced in place; after
        // drawChart's clear() the chart has no data, so a new styled set is built in the branch
        // below.
        if (mChart.getData() != null && mChart.getData().getDataSetCount() > 0) {
            ((LineDataSet) mChart.getData().getDataSetByIndex(0)).setValues(entries);
            mChart.getData().notifyDataChanged();
            mChart.notifyDataSetChanged();
        } else {
            // The empty label is never shown because initViews disables the legend.
            LineDataSet set = new LineDataSet(entries, "");
            set.setDrawIcons(false);
            set.setDrawValues(false);
            set.enableDashedLine(10f, 5f, 0f);
            set.enableDashedHighlightLine(10f, 5f, 0f);
            set.setColor(Color.parseColor("#54A1DA"));
            set.setCircleColor(Color.parseColor("#54A1DA"));
            set.setLineWidth(1f);
            set.setCircleRadius(3f);
            set.setDrawCircleHole(false);
            set.setValueTextSize(9f);
            set.setDrawFilled(true);
            set.setFormLineWidth(1.0f);

            // Drawable fills need API 18 or newer, older devices get a plain fill colour
            if (com.github.mikephil.charting.utils.Utils.getSDKInt() >= Build.VERSION_CODES.JELLY_BEAN_MR2)
                set.setFillDrawable(android.support.v4.content.ContextCompat.getDrawable(this, R.drawable.bg_fuel_graph));
            else
                set.setFillColor(Color.BLACK);
            ArrayList<ILineDataSet> dataSets = new ArrayList<>();
            dataSets.add(set);
            LineData data = new LineData(dataSets);
            mChart.setData(data);
        }
    }


    /**
     * Draws the drawable at its intrinsic size onto a new ARGB_8888 bitmap. A drawable without an
     * intrinsic size reports -1, which Bitmap.createBitmap rejects with IllegalArgumentException.
     */
    public static Bitmap drawableToBitmap(Context context, int drawableId) {
        Drawable drawable = android.support.v4.content.ContextCompat.getDrawable(context, drawableId);

        // Before Lollipop the drawable is wrapped by DrawableCompat and mutated so its state is
        // not shared with other copies of the resource.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            drawable = android.support.v4.graphics.drawable.DrawableCompat.wrap(drawable).mutate();

        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);

        return bitmap;
    }

    /**
     * Runs once from onCreate after binding; the chart, its marker and the default range must be
     * ready before the first fetch at the end.
     */
    private void initViews() {

        Intent intent = getIntent();
        if (intent != null) {
            vehicleId = intent.getIntExtra("vehicleId", 0);
            speedUnit = intent.getStringExtra(" ");
            setActionBarTitle(intent.getStringExtra("vehicleNo"));
        }

        requestDateFormat = AppUtils.getDateFormat(this, "dd-MM-yyyy");
        dateTimeFormat = AppUtils.getDateFormat(this, "dd-MM-yyyy \n HH:mm");
        dateFormat = new SimpleDateFormat("dd-MM-yy", Locale.ENGLISH);
        timeFormat = new SimpleDateFormat("HH:mm", Locale.ENGLISH);

        fromDateButton = findViewById(R.id.btnFromDate);
        toDateButton = findViewById(R.id.btnToDate);
        Button applyButton = findViewById(R.id.btnApply);

        applyButton.setOnClickListener(this);
        toDateButton.setOnClickListener(this);
        fromDateButton.setOnClickListener(this);

        // The default range is today from 00:00:00 to 23:59:00. Since only the day is sent, both
        // ends request the same date.
        toCalendar = AppUtils.getCalendar(this);
        toCalendar.set(Calendar.HOUR_OF_DAY, 23);
        toCalendar.set(Calendar.MINUTE, 59);
        toCalendar.set(Calendar.SECOND, 0);

        fromCalendar = AppUtils.getCalendar(this);
        fromCalendar.set(Calendar.HOUR_OF_DAY, 0);
        fromCalendar.set(Calendar.MINUTE, 0);
        fromCalendar.set(Calendar.SECOND, 0);

        toDateButton.setText(dateTimeFormat.format(toCalendar.getTime()));
        fromDateButton.setText(dateTimeFormat.format(fromCalendar.getTime()));

        fromDateListener = new FromDateListener();
        toDateListener = new ToDateListener();

        // The marker background is rendered to a bitmap once and reused for every selected point.
        Bitmap markerBackground = drawableToBitmap(this, R.drawable.bg_graph_bottom);

        FuelMarkerView markerView = new FuelMarkerView(this, R.layout.custom_marker_view, markerBackground);
        markerView.setChartView(mChart); // For bounds control
        mChart.setMarker(markerView); // Set the marker to the chart
        mChart.getLegend().setEnabled(false);
        fetchChartData();
    }


    /**
     * Requests the readings for the current range and redraws or clears the chart on the main
     * thread. The request runs on a new thread and the observer is untyped, so onNext casts each
     * item before handling it.
     */
    public void fetchChartData() {
        if (isNetworkAvailable()) {
            showProgress(true);
            String from = requestDateFormat.format(fromCalendar.getTime());
            String to = requestDateFormat.format(toCalendar.getTime());
            getApiService().getChartData("getChartData", vehicleId, getAppPreferences().getUserId(), from, to).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer() {
                @Override
                public void onSubscribe(Disposable disposable) {
                }

                // Not an Observer method; onNext calls it. On success an empty list clears the
                // chart in the same way as the start of drawChart, so no earlier readings stay on
                // screen.
                public void handleResponse(ApiResponse<ArrayList<FuelRecord>> response) {
                    showProgress(false);
                    Log.e("res", response + "");
                    if (response.isSuccess()) {
                        if (response.getData().size() > 0)
                            drawChart(response.getData());
                        else {
                            mChart.clear();
                            mChart.removeAllViews();
                            mChart.invalidate();
                            mChart.fitScreen();
                        }
                    } else
                        showServerError();
                }

                @Override
                public void onError(Throwable e) {
                    Log.e("res", e + "");
                    showProgress(false);
                    showServerError();
                }

                @Override
                @SuppressWarnings("unchecked")
                public void onNext(Object o) {
                    handleResponse((ApiResponse<ArrayList<FuelRecord>>) o);
                }

                @Override
                public void onComplete() {
                }
            });
        } else {
            showNoInternet();
        }
    }

    // The to-date must not be before the from-date and the range must not exceed seven days
    public boolean validateDates() {
        // Works on the raw millisecond difference, cut down by integer division. A range from
        // 00:00 to 23:59 on one day gives 0 days, 7 days 23 hours gives 7 days and passes, and 8
        // days gives 8 and is rejected.
        long diff = toCalendar.getTimeInMillis() - fromCalendar.getTimeInMillis();
        long seconds = diff / 1000;
        long minutes = diff / 60 / 1000;
        long hours = diff / 60 / 60 / 1000;
        long days = diff / 24 / 60 / 60 / 1000;

        if (minutes < 0) {
            AppUtils.showToast(getApplicationContext(), getString(R.string.to_date_must_be_grater_then_from_date));
            return false;
        } else if (hours < 0) {
            AppUtils.showToast(getApplicationContext(), getString(R.string.to_date_must_be_grater_then_from_date));
            return false;
        } else if (days > 7) {
            AppUtils.showToast(getApplicationContext(), getString(R.string.date_difference_not_allow_more_then_seven_day));
            return false;
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        switch (id) {
            case R.id.btnToDate: {
                // Both pickers show date and time, use the 24-hour clock and stop at the current
                // moment; only the listener and starting date differ.
                new SlideDatePicker.DatePickerBuilder(getSupportFragmentManager())
                        .setListener(toDateListener)
                        .setInitialDate(toCalendar.getTime())
                        .setTheme(SlideDatePicker.HOLO_DARK)
                        .setIs24HourTime(true)
                        .setMaxDate(new Date())
                        .setShowTime(true)
                        .setIndicatorColor(Color.parseColor("#1B9FCF"))
                        .build().show();
                break;
            }
            case R.id.btnFromDate: {
                new SlideDatePicker.DatePickerBuilder(getSupportFragmentManager())
                        .setListener(fromDateListener)
                        .setInitialDate(fromCalendar.getTime())
                        .setTheme(SlideDatePicker.HOLO_DARK)
                        .setIs24HourTime(true)
                        .setMaxDate(new Date())
                        .setShowTime(true)
                        .setIndicatorColor(Color.parseColor("#1B9FCF"))
                        .build().show();
                break;
            }

            case R.id.btnApply: {
                // A rejected range leaves the chart as it is; the toast comes from validateDates.
                if (validateDates()) {
                    fetchChartData();
                }
                break;
            }
        }
    }

    /**
     * The layout must be set before ButterKnife binds mChart, and initViews needs the bound chart.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fuel_graph);
        ButterKnife.bind(this);

        initToolbar();
        enableHomeButton();
        initViews();
    }

    /**
     * Picked dates are stored in the shared calendar and the button text at once; the chart
     * changes only after Apply.
     */
    private class ToDateListener extends DatePickerListener {

        @Override
        public void onDateSet(Date date) {
            toCalendar.setTime(date);
            toDateButton.setText(dateTimeFormat.format(toCalendar.getTime()));
        }
    }

    private class FromDateListener extends DatePickerListener {

        @Override
        public void onDateSet(Date date) {
            fromCalendar.setTime(date);
            fromDateButton.setText(dateTimeFormat.format(fromCalendar.getTime()));
        }
    }

    /**
     * Marker shown over a selected point, filled from the FuelRecord that setChartData attached to
     * the entry.
     */
    private class FuelMarkerView extends MarkerView {

        private TextView timeView;
        private TextView voltageView, fuelView;
        private TextView distanceView, speedView;
        private TextView ignView;

        public FuelMarkerView(Context context, int layoutResource, Bitmap background) {
            super(context, layoutResource, background);
            timeView = findViewById(R.id.tv_time);
            voltageView = findViewById(R.id.tv_voltage);
            fuelView = findViewById(R.id.tv_fuel);
            distanceView = findViewById(R.id.tv_distance);
            speedView = findViewById(R.id.tv_speed);
            ignView = findViewById(R.id.tv_ign);

        }

        @SuppressLint("SetTextI18n")
        @Override
        public void refreshContent(Entry e, Highlight highlight) {
            // The cast relies on each entry carrying a FuelRecord, as setChartData creates them.
            FuelRecord fuelRecord = (FuelRecord) e.getData();

            timeView.setText(fuelRecord.getTimeText());

            voltageView.setText(fuelRecord.getVoltage() + " V");
            fuelView.setText(fuelRecord.getFuel() + " " + getString(R.string.liter) + "(" + fuelRecord.getFuelPercent() + "%)");
            // The distance unit is the part of speedUnit before the slash, so km/h gives km.
            distanceView.setText(fuelRecord.getDistance() + " " + speedUnit.split("/")[0]);
            speedView.setText(fuelRecord.getSpeed() + " " + speedUnit);

            // An ignition state of 0 reads as off and any other value as on; the row is hidden
            // when the record says ignition is not shown.
            ignView.setText(fuelRecord.getIgnitionState() == 0 ? getString(R.string.off) : getString(R.string.on));
            if (fuelRecord.isIgnitionVisible())
                ignView.setVisibility(View.VISIBLE);
            else
                ignView.setVisibility(View.GONE);

            super.refreshContent(e, highlight);
        }


        // Places the marker centred above the selected point
        @Override
        public MPPointF getOffset() {
            // Integer division halves the width, so a marker 121 pixels wide is moved 60 to the
            // left, and moving it up by its full height puts it over the point.
            return new MPPointF(-(getWidth() / 2), -getHeight());
        }
    }

}
