/*
 * Shows six status counts (total, running, stop, inactive, idle, no data) fetched from the server,
 * and opens DashboardDetailFragment for a tapped status. onCreateView binds the views and tile
 * listeners, then applyClickLock may remove those listeners again. onResume and onRefresh call
 * loadDashboard, whose Retrofit callback stores the counts in the string fields and then writes
 * them to the text views. onClick reads those text views back to decide whether a tile has
 * anything to open. The count fields outlive each request, so a later load that returns no rows
 * shows the earlier counts again.
 */
package com.taltator.flitrack.vts.fragments;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import com.google.gson.JsonObject;
import com.taltator.aryagps.vts.R;
import com.taltator.flitrack.vts.extra.AppConstants;
import com.taltator.flitrack.vts.extra.AppUtils;
import com.taltator.flitrack.vts.network.AppConfigResponse;
import com.taltator.flitrack.vts.widgets.BaseFragment;

public class DashboardFragment2 extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    private ProgressBar progressBar;
    private SwipeRefreshLayout refreshLayout;
    private TextView totalView;
    private TextView runningView;
    private TextView inactiveView;
    private TextView stopView;
    private TextView idleView;

    private TextView noDataView;

    /**
     * Each count starts at "0" and changes only when a SUCCESS response has at least one data row;
     * otherwise the last stored value is shown again.
     */
    private String runningCount="0";
    private String stopCount="0";
    private String inactiveCount="0";
    private String idleCount="0";
    private String noDataCount="0";
    private String totalCount="0";

    private View rootView;

    private FragmentManager fragmentManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The root view is kept in a field because applyClickLock looks the tiles up by id after
        // onCreateView has set their listeners.
        rootView = inflater.inflate(R.layout.matro_dashaboard, container, false);

        if (getActivity() != null) {
            ActionBar supportActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            if (supportActionBar != null) {
                supportActionBar.setTitle(R.string.DASHBOARD);

            }
        }

        // onClick uses this manager to replace frame_container with the detail fragment.
        fragmentManager=getActivity().getSupportFragmentManager();
        totalView=rootView.findViewById(R.id.tvTotal);
        progressBar=rootView.findViewById(R.id.pbDashboard);

        runningView=rootView.findViewById(R.id.tvRunning);
        inactiveView=rootView.findViewById(R.id.tvInactive);
        stopView=rootView.findViewById(R.id.tvStop);
        idleView=rootView.findViewById(R.id.tvIdle);
        noDataView=rootView.findViewById(R.id.tvNoData);


        // All six tile containers send taps to the same onClick, which tells them apart by view
        // id.
        rootView.findViewById(R.id.vgTotal).setOnClickListener(this);
        rootView.findViewById(R.id.vgRunning).setOnClickListener(this);
        rootView.findViewById(R.id.vgStop).setOnClickListener(this);
        rootView.findViewById(R.id.vgInactive).setOnClickListener(this);
        rootView.findViewById(R.id.vgIdle).setOnClickListener(this);
        rootView.findViewById(R.id.vgNoData).setOnClickListener(this);

        refreshLayout = rootView.findViewById(R.id.swipeRefresh);
        if (refreshLayout != null) {
            // Three color resources are resolved into ints with a null theme and used for the
            // spinner animation.
            refreshLayout.setColorSchemeColors(ResourcesCompat.getColor(getResources(), R.color.mapBlue, null),
                    ResourcesCompat.getColor(getResources(), R.color.mapGreen, null), ResourcesCompat.getColor(getResources(), R.color.mapYellow, null));
            refreshLayout.setOnRefreshListener(this);
        }

        // Must run after the listeners above are set, because it works by clearing them; run
        // earlier, the later calls would set them again.
        applyClickLock();

        return rootView;
    }

    public void applyClickLock(){
        // If screenRights lacks "1243", every tile ignores taps, including TOTAL and NODATA.
        if(!AppConstants.screenRights.contains("1243")){
            // Passing null drops the listener set in onCreateView, and nothing in this class sets
            // it again for this view.
            rootView.findViewById(R.id.vgTotal).setOnClickListener(null);
            rootView.findViewById(R.id.vgRunning).setOnClickListener(null);
            rootView.findViewById(R.id.vgStop).setOnClickListener(null);
            rootView.findViewById(R.id.vgInactive).setOnClickListener(null);
            rootView.findViewById(R.id.vgIdle).setOnClickListener(null);
            rootView.findViewById(R.id.vgNoData).setOnClickListener(null);

        }
    }

    @Override
    public void onRefresh() {

        if(isNetworkAvailable())
            loadDashboard();
        else{
            showNoInternet();

        }

        // The spinner stops right after the request is queued, not when it finishes; progressBar
        // shows the request's progress instead.
        refreshLayout.setRefreshing(false);


    }

    @Override
    public void onClick(View view) {

        // A new detail fragment is made on every tap, even when the tap only ends in a snackbar.
        DashboardDetailFragment dashboardDetail=new DashboardDetailFragment();
        Bundle args;
        switch (view.getId()){

            case R.id.vgTotal:

                // TOTAL opens the detail view without checking its count, unlike the other tiles.
                fragmentManager.beginTransaction().replace(R.id.frame_container, dashboardDetail).addToBackStack("11").commit();
                args = new Bundle();
                args.putBoolean(AppConstants.FROM_DASHBOARD, true);
                args.putString("status", "TOTAL");
                dashboardDetail.setArguments(args);

                break;

            case R.id.vgIdle:

                // The check compares the shown text as a string: "" or "0" gives the snackbar,
                // while "3" opens the detail view with status "IDLE".
                if(!idleView.getText().toString().equals("") && !idleView.getText().toString().equals("0")) {
                    fragmentManager.beginTransaction().replace(R.id.frame_container, dashboardDetail).addToBackStack("11").commit();
                    args = new Bundle();
                    args.putBoolean(AppConstants.FROM_DASHBOARD, true);
                    args.putString("status", "IDLE");
                    dashboardDetail.setArguments(args);
                }else
                    AppUtils.showSnackbar(view,getHostActivity().getString(R.string.nodata_available));

                break;

            case R.id.vgInactive:

                if(!inactiveView.getText().toString().equals("") && !inactiveView.getText().toString().equals("0")) {
                    fragmentManager.beginTransaction().replace(R.id.frame_container, dashboardDetail).addToBackStack("12").commit();
                    args = new Bundle();
                    args.putBoolean(AppConstants.FROM_DASHBOARD, true);
                    args.putString("status", "INACTIVE");
                    dashboardDetail.setArguments(args);
                }else
                    AppUtils.showSnackbar(view,getHostActivity().getString(R.string.nodata_available));

                break;

            // The no-data tile never opens the detail view; it only shows a message.
            case R.id.vgNoData:
                AppUtils.showSnackbar(view,getHostActivity().getString(R.string.no_data));
                break;
            case R.id.vgRunning:

                if(!runningView.getText().toString().equals("") && !runningView.getText().toString().equals("0")) {
                    fragmentManager.beginTransaction().replace(R.id.frame_container, dashboardDetail).addToBackStack("11").commit();
                    args = new Bundle();
                    args.putBoolean(AppConstants.FROM_DASHBOARD, true);
                    args.putString("status", "RUNNING");
                    dashboardDetail.setArguments(args);
                }else
                    AppUtils.showSnackbar(view,getHostActivity().getString(R.string.nodata_available));

                break;


            case R.id.vgStop:

                if(!stopView.getText().toString().equals("") && !stopView.getText().toString().equals("0")) {
                    fragmentManager.beginTransaction().replace(R.id.frame_container, dashboardDetail).addToBackStack("14").commit();
                    args = new Bundle();
                    args.putBoolean(AppConstants.FROM_DASHBOARD, true);
                    args.putString("status", "STOP");
                    dashboardDetail.setArguments(args);
                }else
                    AppUtils.showSnackbar(view,getHostActivity().getString(R.string.nodata_available));

                break;


        }
    }

    /**
     * Loads the dashboard counts.
     */
    private void loadDashboard(){


        // Stays visible until onResponse or onFailure hides it.
        progressBar.setVisibility(View.VISIBLE);

        try {
            // The request is queued asynchronously with the user id from preferences; on Android,
            // Retrofit runs the callback on the main thread, so the views can be updated directly.
            getApiService().getDashboardData("getDashboardData", getAppPreferences().getUserId(), null, false).enqueue(new Callback<AppConfigResponse>() {
            @Override
            public void onResponse(Call<AppConfigResponse> call, Response<AppConfigResponse> response) {
                progressBar.setVisibility(View.INVISIBLE);
                Log.e("getDashboardData", "" +  response.body());

                try {

                    AppConfigResponse responseObj = response.body();

                    if (responseObj != null) {

                        // Any other result value, or a null body below, shows the same
                        // server-error toast and leaves the views as they were.
                        if (responseObj.result.equals("SUCCESS")) {

                            if (responseObj.data.size() > 0) {

                                // Only the first row is read. If a key such as "IDLE" is missing,
                                // get returns null and getAsString throws: the counts before it
                                // are already stored, but no view is updated.
                                JsonObject countObject = responseObj.data.get(0);

                                runningCount = countObject.get("RUNNING").getAsString();
                                stopCount = countObject.get("STOP").getAsString();
                                inactiveCount = countObject.get("INACTIVE").getAsString();
                                idleCount = countObject.get("IDLE").getAsString();
                                noDataCount = countObject.get("NODATA").getAsString();
                                totalCount = countObject.get("TOTAL").getAsString();

                            }

                            // Runs even when data is empty, so the views show the counts already
                            // stored.
                            totalView.setText(totalCount);
                            runningView.setText(runningCount);
                            stopView.setText(stopCount);
                            idleView.setText(idleCount);
                            inactiveView.setText(inactiveCount);
                            noDataView.setText(noDataCount);

                        } else {
                            showToast(getHostActivity().getString(R.string.oops_something_wrong_server));
                        }
                    } else {
                        showToast(getHostActivity().getString(R.string.oops_something_wrong_server));
                    }

                } catch (Exception e) {
                    // Any exception while parsing is only printed, and the views keep their
                    // previous text.
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(Call<AppConfigResponse> call, Throwable t) {
                progressBar.setVisibility(View.INVISIBLE);
                // Adding "" keeps a null message from being passed to the logger.
                Log.e("getDashboardData",t.getMessage()+"");
                showToast(getHostActivity().getString(R.string.oops_something_wrong_server));

            }
        });

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onResume() {
        super.onResume();

        try{

            // A load runs on every resume, so going back from the detail view through the back
            // stack fetches fresh counts.
            if(isNetworkAvailable())
                loadDashboard();
            else
                showNoInternet();
        }catch (Exception e){
            e.printStackTrace();
        }


    }
}
