/*
 * Shows a fleet dashboard of vehicle counts by status and lets the user open a status list or the
 * alert report. Each onResume or pull-to-refresh calls loadDashboard. That method hides the count
 * labels and queues a getDashboardData request. On success it copies the first data object's
 * counts into the string fields, and updateViews then shows them again. onClick reads those same
 * fields through checkHasData, so a status whose count is "0" shows a snackbar instead of opening
 * MainActivity's vehicle-status screen with a "status" argument. applyAccessRights must run after
 * the panel listeners are set, because it removes them when the rights list lacks a code.
 */
package com.taltator.flitrack.vts.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import retrofit2.Callback;
import retrofit2.Response;

import com.google.gson.JsonObject;
import com.taltator.aryagps.vts.R;
import com.taltator.flitrack.vts.extra.AppConstants;
import com.taltator.flitrack.vts.extra.AppUtils;
import com.taltator.flitrack.vts.extra.NetworkUtil;
import com.taltator.flitrack.vts.main.MainActivity;
import com.taltator.flitrack.vts.network.AppConfigResponse;
import com.taltator.flitrack.vts.reports.AlertReport;
import com.taltator.flitrack.vts.widgets.BaseFragment;

public class DashboardFragment3 extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener{
    /**
     * Counts are kept as the strings the server sends. Each starts at "0", so every status panel
     * except Total refuses to open until a load fills it.
     */
    private String stopCount = "0";
    private String runningCount = "0";
    private String inactiveCount = "0";
    private String idleCount = "0";
    private String nodataCount = "0";
    private String totalCount = "0";
    private String alertCount = "0";
    private TextView txtIdle;
    private TextView txtStop;
    private TextView txtNodata;
    private TextView txtInactive;
    private TextView txtDasAlert;
    private TextView lblAlert;
    private RelativeLayout imgAlert;
    private TextView totalText;
    private TextView runningText;
    private SwipeRefreshLayout swipeRefresh;
    private ViewGroup totalPanel;
    private ViewGroup runningPanel;
    private ViewGroup stopPanel;
    private ViewGroup inactivePanel;
    private ViewGroup idlePanel;
    private ViewGroup nodataPanel;
    private FragmentActivity hostActivity;

    @Override
    public void onAttach(Context context) {
        // The cast throws ClassCastException if the host context is not a FragmentActivity. It is stored before
        // super.onAttach runs.
        hostActivity = (FragmentActivity) context;
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.lay_dashboard_sigvtsngt, container, false);

        // getActivity is null while the fragment is detached. The cast assumes the host is an
        // AppCompatActivity and throws otherwise.
        if (getActivity() != null) {
            android.support.v7.app.ActionBar actionbar = ((android.support.v7.app.AppCompatActivity) getActivity()).getSupportActionBar();
            if (actionbar != null) {
                actionbar.setTitle(R.string.DASHBOARD);
            }
        }

        // Only the session's mark waits for a connection at creation: loadDashboard, updateViews
        // and onRefresh use the views and listeners below, also when the connection comes back
        // later.
        if(NetworkUtil.isNetworkAvailable(getActivity())){
            getAppPreferences().setLiveTrackingOpen(false);
        }

            imgAlert = rootView.findViewById(R.id.imgAlert);
            totalText = rootView.findViewById(R.id.txtTotal);
            runningText = rootView.findViewById(R.id.txtRunning);
            txtIdle = rootView.findViewById(R.id.txtIdle);
            txtInactive = rootView.findViewById(R.id.txtInactive);
            txtNodata = rootView.findViewById(R.id.txtNodata);
            txtStop = rootView.findViewById(R.id.txtStop);
            txtDasAlert = rootView.findViewById(R.id.txtDasAlert);
            lblAlert = rootView.findViewById(R.id.lblAlert);

            totalPanel= rootView.findViewById(R.id.rl_Total);
            runningPanel= rootView.findViewById(R.id.rl_running);
            stopPanel= rootView.findViewById(R.id.rl_stop);
            inactivePanel= rootView.findViewById(R.id.rl_inactive);
            idlePanel= rootView.findViewById(R.id.rl_idle);
            nodataPanel= rootView.findViewById(R.id.rl_nodata);


            // Every panel and the alert icon share this fragment as listener, and onClick tells
            // them apart by view id.
            totalPanel.setOnClickListener(this);
            runningPanel.setOnClickListener(this);
            idlePanel.setOnClickListener(this);
            inactivePanel.setOnClickListener(this);
            nodataPanel.setOnClickListener(this);
            stopPanel.setOnClickListener(this);
            imgAlert.setOnClickListener(this);

            // The layout may lack swipeRefresh. When it is null no refresh listener is registered,
            // so onRefresh only runs when the view exists.
            swipeRefresh = rootView.findViewById(R.id.swipeRefresh);
            if (swipeRefresh != null) {
                swipeRefresh.setColorSchemeColors(android.support.v4.content.res.ResourcesCompat.getColor(getResources(),R.color.mapBlue,null),
                        android.support.v4.content.res.ResourcesCompat.getColor(getResources(),R.color.mapGreen,null),
                        android.support.v4.content.res.ResourcesCompat.getColor(getResources(),R.color.mapYellow,null));   // Blue,Green,Yellow
                swipeRefresh.setOnRefreshListener(this);
            }

            // Must follow the setOnClickListener calls above. Called earlier, those calls would
            // restore the listeners that the rights check removes.
            applyAccessRights();

        return rootView;
    }

   /**
    * Clears the click listeners of the six status panels when AppConstants.screenRights lacks the
    * first code, and of the alert icon when it lacks the second. The views stay visible but stop
    * responding. The rights are read at call time, so a later change to screenRights needs another
    * call.
    */
   public void  applyAccessRights(){

       if(!AppConstants.screenRights.contains("1243")){
           totalPanel.setOnClickListener(null);
           runningPanel.setOnClickListener(null);
           idlePanel.setOnClickListener(null);
           inactivePanel.setOnClickListener(null);
           nodataPanel.setOnClickListener(null);
           stopPanel.setOnClickListener(null);
       }

       if(!AppConstants.screenRights.contains("1212")){
           imgAlert.setOnClickListener(null);
       }

   }

    @Override
    public void onRefresh() {
        try {
            // Same branch as onResume: load when online, otherwise the no-internet message.
            if (isNetworkAvailable()) {
                loadDashboard();
            } else {
                showNoInternet();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Stops the swipe spinner as soon as the request is queued, not when it answers. The
        // showProgress call in loadDashboard covers the wait.
        swipeRefresh.setRefreshing(false);
    }

    @Override
    public void onClick(View v) {
        // Stays empty only on paths that return early; every path that reaches openScreen sets it
        // first.
        String status = "";

        Bundle args = new Bundle();
        args.putBoolean(AppConstants.FROM_DASHBOARD, true);

        switch (v.getId()) {


            // Total opens even when its count is "0", unlike the other panels.
            case R.id.rl_Total:
                status = "TOTAL";
               break;

            case R.id.rl_running:
                if (checkHasData(runningText, runningCount)) {
                    status = "RUNNING";
                } else {
                    return;
                }
                 break;

            case R.id.rl_stop:
                if (checkHasData(txtStop, stopCount)) {
                    status = "STOP";
                } else {
                    return;
                }
               break;

            case R.id.rl_idle:
                if (checkHasData(txtIdle, idleCount)) {
                    status = "IDLE";
                } else {
                    return;
                }
                break;

            case R.id.rl_inactive:
                if (checkHasData(txtInactive, inactiveCount)) {
                    status = "INACTIVE";
                } else {
                    return;
                }
                break;

            case R.id.rl_nodata:
                if (checkHasData(txtNodata, nodataCount)) {
                    status = "NODATA";
                } else {
                    return;
                }
               break;

            // Checks the trimmed text shown in txtDasAlert rather than alertCount, so a displayed
            // " 0 " becomes "0" and gives the no-data snackbar. This case always returns and never
            // reaches openScreen.
            case R.id.imgAlert:
            case R.id.txtDasAlert:
                if(checkHasData(imgAlert, txtDasAlert.getText().toString().trim())){
                    if(NetworkUtil.isNetworkAvailable(getActivity())){
                   Intent intent=new Intent(getActivity(), AlertReport.class);
                    startActivity(intent);
                    }
                    else{
                     NetworkUtil.showNoInternet(getActivity());
                    }

                }
                return;

            default:
                return;
        }


        // The status string and the FROM_DASHBOARD flag travel together in args to the screen that
        // MainActivity's singleton opens.
        args.putString("status", status);
        MainActivity.getInstance().openScreen(
                AppConstants.vehicleStatusTitle,
                args,
                true
        );
    }

    /**
     * Only the exact string "0" counts as no data. For "0" it shows a snackbar anchored on the
     * given view and returns false; "5" returns true, and so do "00" and "".
     */
    private boolean checkHasData(View view, String count) {
        if (count.equals("0")) {
            AppUtils.showSnackbar(view, getHostActivity().getString(R.string.nodata_available));
            return false;
        } else {
            return true;
        }
    }

    /**
     * Hides every count label and shows progress before queueing the request. Retrofit delivers
     * the callback on the main thread, so it can touch views directly. The labels reappear only
     * through updateViews, so a failed or rejected response leaves them hidden until the next
     * successful load.
     */
    private void loadDashboard() {
        totalText.setVisibility(View.INVISIBLE);
        runningText.setVisibility(View.INVISIBLE);
        txtIdle.setVisibility(View.INVISIBLE);
        txtInactive.setVisibility(View.INVISIBLE);
        txtNodata.setVisibility(View.INVISIBLE);
        txtStop.setVisibility(View.INVISIBLE);
        txtDasAlert.setVisibility(View.INVISIBLE);
        lblAlert.setVisibility(View.INVISIBLE);
        showProgress(true);
        try {
            getApiService().getDashboardData("getDashboardData", getAppPreferences().getUserId(), null, false).enqueue(new Callback<AppConfigResponse>() {
                @Override
                public void onResponse(retrofit2.Call<AppConfigResponse> call, Response<AppConfigResponse> response) {
                    Log.e("getDashboardData", "" + String.valueOf(response.body()));
                    try {
                        AppConfigResponse item = response.body();
                        if (item != null) {
                            if (item.result.equals("SUCCESS")) {
                                showProgress(false);
                                // An empty data list skips the copy, so updateViews shows the
                                // counts from the previous load, or the "0" defaults.
                                if (item.data.size() > 0) {
                                    JsonObject result_obj = item.data.get(0);
                                    // get returns null for a missing key, so getAsString throws
                                    // and the catch below shows the "error" toast. Counts read
                                    // before the missing key keep their new values.
                                    runningCount = result_obj.get("RUNNING").getAsString();
                                    stopCount = result_obj.get("STOP").getAsString();
                                    inactiveCount = result_obj.get("INACTIVE").getAsString();
                                    idleCount = result_obj.get("IDLE").getAsString();
                                    nodataCount = result_obj.get("NODATA").getAsString();
                                    totalCount = result_obj.get("TOTAL").getAsString();
                                    alertCount = result_obj.get("ALERTS").getAsString();
                                }
                                // updateViews parses totalCount, so a non-numeric total throws
                                // here and also lands in the catch below.
                                updateViews();
                            } else {
                                showToast(getHostActivity().getString(R.string.oops_something_wrong_server));
                                showProgress(false);
                            }
                        } else {
                            showToast(getHostActivity().getString(R.string.oops_something_wrong_server));
                            showProgress(false);
                        }
                    } catch (Exception e) {
                        Log.e("dashboard", "msg", e);
                        showToast("error");
                        showProgress(false);
                    }
                }

                @Override
                public void onFailure(retrofit2.Call<AppConfigResponse> call, Throwable t) {
                    Log.e("getDashboardData", "" + t.getMessage());
                    showToast(getHostActivity().getString(R.string.oops_something_wrong_server));
                    showProgress(false);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Makes the labels visible again and writes each count followed by its localized word. For
     * example, totalCount "12" gives "12 " plus the total string, while the alert text shows only
     * the bare number.
     */
    private void updateViews() {
        totalText.setVisibility(View.VISIBLE);
        runningText.setVisibility(View.VISIBLE);
        txtIdle.setVisibility(View.VISIBLE);
        txtInactive.setVisibility(View.VISIBLE);
        txtNodata.setVisibility(View.VISIBLE);
        txtStop.setVisibility(View.VISIBLE);
        txtDasAlert.setVisibility(View.VISIBLE);
        lblAlert.setVisibility(View.VISIBLE);

        // Integer.parseInt throws NumberFormatException for a total such as "" or "12.0". It runs
        // before any setText, so on failure the labels are visible but keep their earlier text.
        getAppPreferences().setTotalVehicles(Integer.parseInt(totalCount));

        totalText.setText(totalCount + " " + getHostActivity().getString(R.string.total));
        runningText.setText(runningCount + " " + getHostActivity().getString(R.string.running));
        txtIdle.setText(idleCount + " " + getHostActivity().getString(R.string.idle));
        txtInactive.setText(inactiveCount + " " + getHostActivity().getString(R.string.inactive));
        txtNodata.setText(nodataCount + " " + getHostActivity().getString(R.string.no_data));
        txtStop.setText(stopCount + " " + getHostActivity().getString(R.string.stop));
        txtDasAlert.setText(alertCount);
    }

    /**
     * Reloads the counts every time onResume runs, or shows the no-internet message when offline.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            if (isNetworkAvailable()) {
                loadDashboard();
            } else {
                showNoInternet();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
