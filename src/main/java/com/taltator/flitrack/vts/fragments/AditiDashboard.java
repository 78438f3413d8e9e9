/*
 * Dashboard fragment that shows per-status vehicle counts and an alert count in tiles, loaded from
 * the API on every resume and on swipe-to-refresh. loadDashboardData fills the string count fields
 * from the first element of the response data and copies them into the text views. A tile click
 * either opens DashboardDetailFragment with a "status" argument, opens the AlertReport activity,
 * or shows a snackbar. onCreateView must find the views and attach listeners before
 * applyClickRestrictions removes the listeners the user's screen rights do not allow.
 */
package com.taltator.flitrack.vts.fragments;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import retrofit2.Callback;
import retrofit2.Response;

import com.google.gson.JsonObject;
import com.taltator.aryagps.vts.R;
import com.taltator.flitrack.vts.extra.AppConstants;
import com.taltator.flitrack.vts.network.AppConfigResponse;
import com.taltator.flitrack.vts.reports.AlertReport;
import com.taltator.flitrack.vts.widgets.BaseFragment;

public class AditiDashboard extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    Unbinder unbinder;

    /**
     * Counts stay as the server's strings and start at "0"; a successful response with an empty
     * data list leaves the previous values in place.
     */
    private String runningCount = "0";
    private String stopCount = "0";
    private String inactiveCount = "0";
    private String idleCount = "0";
    private String noDataCount = "0";
    private String totalCount = "0";
    private String alertCount = "0";
    private TextView runningText;
    private TextView stopText;
    private TextView inactiveText;
    private TextView idleText;
    private TextView noDataText;
    private TextView totalText;
    private TextView alertText;
    /**
     * Kept so that applyClickRestrictions can look the tiles up again after onCreateView.
     */
    private View rootView;
    private SwipeRefreshLayout swipeRefresh;

    /**
     * Taken from the host activity and used by onClick to swap the detail fragment into
     * R.id.frame_container.
     */
    private FragmentManager fragmentManager;

    private ProgressBar progressBar;

    /**
     * Assigned by ButterKnife.bind at the end of onCreateView and cleared when onDestroyView
     * unbinds.
     */
    @BindView(R.id.vg_dashboard)
    ViewGroup vgDashboard;

    /**
     * Gives the count text views a filled oval of the given status color.
     */
    private void applyCircleBackground(View view, int color) {
        GradientDrawable gdDefault = new GradientDrawable();
        gdDefault.setShape(GradientDrawable.OVAL);
        gdDefault.setColor(color);
        view.setBackground(gdDefault);
    }

    /**
     * The corner radius is in pixels, so the alert tile gets 8px rounded corners filled with
     * cAlert.
     */
    private void applyAlertBackground(View view) {
        GradientDrawable gdDefault = new GradientDrawable();
        float roundRadius = 8f;
        gdDefault.setCornerRadius(roundRadius);
        gdDefault.setColor(ActivityCompat.getColor(getActivity(), R.color.cAlert));
        view.setBackground(gdDefault);
    }

    /**
     * Sends the request asynchronously; the progress bar is hidden when a response or a failure arrives.
     */
    private void loadDashboardData() {
        // Shown before the request and hidden again in both onResponse and onFailure.
        progressBar.setVisibility(View.VISIBLE);

        try {
            retrofit2.Call<AppConfigResponse> call = getApiService().getDashboardData("getDashboardData", getAppPreferences().getUserId(), null, false);

            call.enqueue(new Callback<AppConfigResponse>() {
                @Override
                public void onResponse(retrofit2.Call<AppConfigResponse> call, Response<AppConfigResponse> response) {
                    // Retrofit delivers these callbacks on the Android main thread, so the views
                    // are touched directly.
                    progressBar.setVisibility(View.INVISIBLE);

                    Log.e("getDashboardData", "" + response.body());

                    try {
                        AppConfigResponse dashboardListModel = response.body();
                        if (dashboardListModel != null) {
                            // Only a "SUCCESS" result updates the tiles; any other result and a
                            // null body both show the same server-error toast.
                            if (dashboardListModel.result.equals("SUCCESS")) {
                                // Only the first element is read; with an empty list the text
                                // views are still set, but from the old counts, for example "0"
                                // everywhere on the first load.
                                if (dashboardListModel.data.size() > 0) {
                                    JsonObject dataObject = dashboardListModel.data.get(0);
                                    // A missing key makes getAsString fail and jumps to the catch
                                    // below, so fields read earlier change but no text view
                                    // updates; if "IDLE" were absent, the running, stop and
                                    // inactive fields would change while the screen kept its old
                                    // numbers.
                                    runningCount = dataObject.get("RUNNING").getAsString();
                                    stopCount = dataObject.get("STOP").getAsString();
                                    inactiveCount = dataObject.get("INACTIVE").getAsString();
                                    idleCount = dataObject.get("IDLE").getAsString();
                                    noDataCount = dataObject.get("NODATA").getAsString();
                                    totalCount = dataObject.get("TOTAL").getAsString();
                                    alertCount = dataObject.get("ALERTS").getAsString();
                                }
                                totalText.setText(totalCount);
                                runningText.setText(runningCount);
                                stopText.setText(stopCount);
                                idleText.setText(idleCount);
                                inactiveText.setText(inactiveCount);
                                noDataText.setText(noDataCount);
                                alertText.setText(alertCount);
                            } else {

                                showToast(getHostActivity().getString(R.string.oops_something_wrong_server));
                            }
                        } else {

                            showToast(getHostActivity().getString(R.string.oops_something_wrong_server));
                        }
                    } catch (Exception e) {
                        // Parse errors are only printed and no toast is shown.
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(retrofit2.Call<AppConfigResponse> call, Throwable t) {
                    progressBar.setVisibility(View.INVISIBLE);
                    Log.e("getDashboardData", "" + t.getMessage());
                    showToast(getHostActivity().getString(R.string.oops_something_wrong_server));
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }


    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.aditi_dashboard, container, false);
        // Kept for onClick, which swaps the detail fragment through it.
        fragmentManager = getActivity().getSupportFragmentManager();
        if (getActivity() != null) {
            android.support.v7.app.AppCompatActivity appCompatActivity = ((android.support.v7.app.AppCompatActivity) getActivity());
            if (appCompatActivity.getSupportActionBar() != null) {
                appCompatActivity.getSupportActionBar().setTitle(R.string.DASHBOARD);
            }
        }

        totalText = rootView.findViewById(R.id.tvTotal);
        progressBar = rootView.findViewById(R.id.pbDashboard);
        runningText = rootView.findViewById(R.id.tvRunning);
        inactiveText = rootView.findViewById(R.id.tvInactive);
        stopText = rootView.findViewById(R.id.tvStop);
        idleText = rootView.findViewById(R.id.tvIdle);
        noDataText = rootView.findViewById(R.id.tvNoData);
        alertText = rootView.findViewById(R.id.tvAlert);
        rootView.findViewById(R.id.vgTotal).setOnClickListener(this);
        rootView.findViewById(R.id.vgRunning).setOnClickListener(this);
        rootView.findViewById(R.id.vgStop).setOnClickListener(this);
        rootView.findViewById(R.id.vgInactive).setOnClickListener(this);
        rootView.findViewById(R.id.vgIdle).setOnClickListener(this);
        rootView.findViewById(R.id.vgNoData).setOnClickListener(this);
        rootView.findViewById(R.id.vgAlert).setOnClickListener(this);


        // The refresh listener is attached only when the layout has this view, so onRefresh runs
        // only when swipeRefresh is non-null.
        swipeRefresh = rootView.findViewById(R.id.swipeRefresh);
        if (swipeRefresh != null) {
            swipeRefresh.setColorSchemeColors(
                    android.support.v4.content.res.ResourcesCompat.getColor(getResources(), R.color.mapBlue, null),
                    android.support.v4.content.res.ResourcesCompat.getColor(getResources(), R.color.mapGreen, null),
                    android.support.v4.content.res.ResourcesCompat.getColor(getResources(), R.color.mapYellow, null));
            swipeRefresh.setOnRefreshListener(this);
        }

        // Must come after the listeners above are attached, because it works by clearing them.
        applyClickRestrictions();
        applyCircleBackground(runningText, ActivityCompat.getColor(getActivity(), R.color.cMoving));
        applyCircleBackground(stopText, ActivityCompat.getColor(getActivity(), R.color.cStop));
        applyCircleBackground(idleText, ActivityCompat.getColor(getActivity(), R.color.cIdle));
        applyCircleBackground(inactiveText, ActivityCompat.getColor(getActivity(), R.color.cInActive));
        applyCircleBackground(noDataText, ActivityCompat.getColor(getActivity(), R.color.cNoData));
        applyCircleBackground(totalText, ActivityCompat.getColor(getActivity(), R.color.cTotal));

        // The cast requires vgAlert to be a LinearLayout in aditi_dashboard.
        applyAlertBackground((LinearLayout) rootView.findViewById(R.id.vgAlert));

        // Bound after the manual lookups; the returned Unbinder is released in onDestroyView.
        unbinder = ButterKnife.bind(this, rootView);

        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(false);
    }

    /**
     * Without "1243" in AppConstants.screenRights the six count tiles lose their click listener; without
     * "1212" the alert tile does.
     */
    public void applyClickRestrictions() {
        // Rights are checked only when onCreateView runs, so a change takes effect the next time
        // the view is created; a tile without a listener shows no snackbar either.
        if (!AppConstants.screenRights.contains("1243")) {
            rootView.findViewById(R.id.vgTotal).setOnClickListener(null);
            rootView.findViewById(R.id.vgRunning).setOnClickListener(null);
            rootView.findViewById(R.id.vgStop).setOnClickListener(null);
            rootView.findViewById(R.id.vgInactive).setOnClickListener(null);
            rootView.findViewById(R.id.vgIdle).setOnClickListener(null);
            rootView.findViewById(R.id.vgNoData).setOnClickListener(null);
        }

        if (!AppConstants.screenRights.contains("1212")) {
            rootView.findViewById(R.id.vgAlert).setOnClickListener(null);
        }
    }

    @Override
    public void onRefresh() {
        // The spinner is stopped at once rather than when the response arrives; progressBar shows
        // the request's progress instead.
        if (isNetworkAvailable())
            loadDashboardData();
        else showNoInternet();
        swipeRefresh.setRefreshing(false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // This clears vgDashboard through the generated binding, which throws if unbind is called
        // a second time.
        unbinder.unbind();
    }

    @Override
    public void onClick(View v) {
        // Each branch commits before setting arguments; commit only schedules the transaction, so
        // the arguments are in place before the detail fragment is created.
        Bundle args;
        // A new detail fragment is created on every click, even when only a snackbar is shown.
        DashboardDetailFragment dashboardDetailFragment = new DashboardDetailFragment();
        switch (v.getId()) {
            // Unlike the other status tiles, Total opens the detail screen without checking its
            // count.
            case R.id.vgTotal:
                fragmentManager.beginTransaction()
                        .replace(R.id.frame_container, dashboardDetailFragment)
                        .addToBackStack("11")
                        .commit();
                args = new Bundle();
                args.putString("status", "TOTAL");
                args.putBoolean(AppConstants.FROM_DASHBOARD, true);
                dashboardDetailFragment.setArguments(args);
                break;
            case R.id.vgRunning:
                // The text is compared as a string, so only "" and "0" count as empty; any other
                // text opens the detail screen.
                if (runningText.getText().toString().equals("") || runningText.getText().toString().equals("0")) {
                    Snackbar.make(v, getHostActivity().getString(R.string.nodata_available), Snackbar.LENGTH_SHORT).show();
                } else {
                    fragmentManager.beginTransaction()
                            .replace(R.id.frame_container, dashboardDetailFragment)
                            .addToBackStack("11")
                            .commit();
                    args = new Bundle();
                    args.putBoolean(AppConstants.FROM_DASHBOARD, true);
                    args.putString("status", "RUNNING");
                    dashboardDetailFragment.setArguments(args);
                }
                break;
            case R.id.vgStop:
                if (stopText.getText().toString().equals("") || stopText.getText().toString().equals("0")) {
                    Snackbar.make(v, getHostActivity().getString(R.string.nodata_available), Snackbar.LENGTH_SHORT).show();
                } else {
                    fragmentManager.beginTransaction()
                            .replace(R.id.frame_container, dashboardDetailFragment)
                            .addToBackStack("14")
                            .commit();
                    args = new Bundle();
                    args.putBoolean(AppConstants.FROM_DASHBOARD, true);
                    args.putString("status", "STOP");
                    dashboardDetailFragment.setArguments(args);
                }
                break;
            case R.id.vgInactive:
                if (inactiveText.getText().toString().equals("") || inactiveText.getText().toString().equals("0")) {
                    Snackbar.make(v, getHostActivity().getString(R.string.nodata_available), Snackbar.LENGTH_SHORT).show();
                } else {
                    fragmentManager.beginTransaction()
                            .replace(R.id.frame_container, dashboardDetailFragment)
                            .addToBackStack("12")
                            .commit();
                    args = new Bundle();
                    args.putBoolean(AppConstants.FROM_DASHBOARD, true);
                    args.putString("status", "INACTIVE");
                    dashboardDetailFragment.setArguments(args);
                }
                break;
            case R.id.vgIdle:
                if (idleText.getText().toString().equals("") || idleText.getText().toString().equals("0")) {
                    Snackbar.make(v, getHostActivity().getString(R.string.nodata_available), Snackbar.LENGTH_SHORT).show();
                } else {
                    fragmentManager.beginTransaction()
                            .replace(R.id.frame_container, dashboardDetailFragment)
                            .addToBackStack("11")
                            .commit();
                    args = new Bundle();
                    args.putBoolean(AppConstants.FROM_DASHBOARD, true);
                    args.putString("status", "IDLE");
                    dashboardDetailFragment.setArguments(args);
                }
                break;
            case R.id.vgNoData:
                // The no-data tile never opens a detail screen and always shows a snackbar.
                Snackbar.make(v, getHostActivity().getString(R.string.no_data), Snackbar.LENGTH_SHORT).show();
                break;
            case R.id.vgAlert:
                // Only the trimmed text "0" blocks the alert tile; empty text passes through to
                // the network check and opens AlertReport.
                if (alertText.getText().toString().trim().equals("0"))
                    Snackbar.make(v, getHostActivity().getString(R.string.nodata_available), Snackbar.LENGTH_SHORT).show();
                else
                if (isNetworkAvailable())
                    startActivity(new Intent(getActivity(), AlertReport.class));
                else showNoInternet();

                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, so returning to the dashboard, including via the back stack from
        // the detail fragment, refetches the counts.
        if (isNetworkAvailable())
        loadDashboardData();
        else showNoInternet();
    }
}
