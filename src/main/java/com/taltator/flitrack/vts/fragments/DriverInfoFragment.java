/*
 * Lists the drivers for the signed-in user, filters the list as the user types, and calls a chosen
 * driver's phone number. onCreateView sets up the adapter and calls reloadList, which clears the
 * rows and starts loadDriverInfo, an RxJava Single whose results reach the main thread. Typing
 * runs the adapter's filter, and a highlighted no-match message appears when nothing matches.
 * Picking a driver either calls the number or asks for CALL_PHONE, saving the driver in
 * pendingDriver so that onRequestPermissionsResult can try the call again. The request's
 * Disposable is kept so onDestroyView can dispose of it.
 */
package com.taltator.flitrack.vts.fragments;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.taltator.aryagps.vts.R;
import com.taltator.flitrack.vts.adapters.DriverListAdapter;
import com.taltator.flitrack.vts.model.DriverInfo;
import com.taltator.flitrack.vts.extra.AppUtils;
import com.taltator.flitrack.vts.network.ApiResponse;
import com.taltator.flitrack.vts.widgets.BaseFragment;

import java.util.ArrayList;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class DriverInfoFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, TextWatcher,DriverListAdapter.DriverSelectListener {

    private Disposable disposable;
    private FragmentActivity hostActivity;

    /**
     * Parsed from the stored user id in onCreateView; a non-numeric id throws
     * NumberFormatException there.
     */
    private int fleetId;
    /**
     * Set when a permission request is made and replayed once the permission is granted; it is not
     * cleared afterwards.
     */
    private DriverInfo pendingDriver;
    private SwipeRefreshLayout refreshLayout;
    private ProgressBar progressBar;
    private EditText searchField;
    private TextView noDataView;
    /**
     * Requested with code 1, which onRequestPermissionsResult checks.
     */
    private String[] callPermissions = { Manifest.permission.CALL_PHONE};

    private DriverListAdapter driverAdapter;

    /**
     * start and end are character offsets into the message. For "No match found for ab" they are
     * 19 and 21, so only "ab" turns red and bold.
     */
    private void highlightText(String noMatchString, int start, int end) {
        Spannable spannable = Spannable.Factory.getInstance().newSpannable(noMatchString);
        StyleSpan span = new StyleSpan(Typeface.BOLD);
        ForegroundColorSpan fcs=new ForegroundColorSpan(Color.RED);
        spannable.setSpan(fcs,start, end , Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        spannable.setSpan(span, start,end,Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        noDataView.setText(spannable, TextView.BufferType.SPANNABLE);
    }

    private void reloadList(){
        if(isNetworkAvailable()){
            // The old rows are removed before the load, so a failed or empty response leaves the
            // list empty rather than stale.
            driverAdapter.clearDrivers();
            AppUtils.hideKeyboard(hostActivity, searchField);
            loadDriverInfo();
        }else
            showNoInternet();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view =  inflater.inflate(R.layout.driver_info_fragment, container, false);

        driverAdapter=new DriverListAdapter(getActivity(),this);
        RecyclerView driverList = view.findViewById(R.id.rv_list);
        driverList.setLayoutManager(new LinearLayoutManager(getActivity()));
        driverList.setAdapter(driverAdapter);

        fleetId=Integer.parseInt(getAppPreferences().getUserId());

        progressBar = view.findViewById(R.id.pbList);
        refreshLayout = view.findViewById(R.id.swipe_refresh);
        refreshLayout.setColorSchemeResources(R.color.blue, R.color.green,
                R.color.yellow, R.color.red);
        refreshLayout.setOnRefreshListener(this);

        searchField = view.findViewById(R.id.edSearch);
        noDataView = view.findViewById(R.id.tv_no_data);
        searchField.addTextChangedListener(this);

        setActionBarTitle(getString(R.string.driver_info));
        // The first load starts as soon as the view is created.
        reloadList();

        return view;

    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode== 1) {

            // An empty grantResults array, as happens when the request is cancelled, counts as a
            // denial.
            if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                showToast(getHostActivity().getString(R.string.permission_application));

            } else if(pendingDriver!=null) {
                // The permission is now granted, so this second pass goes straight to placing the
                // call.
                onDriverSelected(pendingDriver);

            }
        }
    }

    @Override
    public void onAttach(Context context) {
        // Stored before super.onAttach; the cast needs a FragmentActivity host, and the field is
        // used for the keyboard, permissions and calls.
        hostActivity = (FragmentActivity) context;
        super.onAttach(context);
    }

    @Override
    public void onDriverSelected(DriverInfo driverInfo) {
        hostActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        String number = driverInfo.getDriverNumber();
        // "" and "--" both count as no number.
        if (number.equals("") || number.equals("--")) {

            showToast(getString(R.string.no_number_found));
        } else if (!AppUtils.hasPermissions(hostActivity, callPermissions)) {
            pendingDriver = driverInfo;
            ActivityCompat.requestPermissions(hostActivity, callPermissions, 1);

        } else {

            AppUtils.callNumber(hostActivity,driverInfo.getDriverNumber());
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    public void loadDriverInfo() {

        if (searchField.getText().length() > 0) {

            // The search is cleared so the filter cannot hide the new rows; setText("") calls
            // onTextChanged, which resets the filter with an empty query.
            searchField.setText("");
            searchField.clearFocus();
            noDataView.setVisibility(View.INVISIBLE);
        }

        // The bar is shown only for loads that were not started by a swipe, so two progress
        // indicators never appear together.
        if (!refreshLayout.isRefreshing())
            progressBar.setVisibility(View.VISIBLE);
        Log.e("driver", "getDriverInfoFleetGraud" + "\t" + fleetId + "true");
        // The request runs on a new thread, and results come back on the main thread so the
        // callbacks can touch views.
        getApiService().getDriverInfo("getDriverInfoFleetGraud", fleetId, true)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<ApiResponse<ArrayList<DriverInfo>>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                        // Kept so the request can be disposed in onDestroyView().
                        disposable = d;
                    }

                    @Override
                    public void onSuccess(ApiResponse<ArrayList<DriverInfo>> driverInfoResponse) {
                        if (refreshLayout.isRefreshing())
                            refreshLayout.setRefreshing(false);
                        progressBar.setVisibility(View.INVISIBLE);
                        if (driverInfoResponse.getResult().equals("SUCCESS")) {
                            ArrayList<DriverInfo> drivers = driverInfoResponse.getData();
                            // An empty list leaves the adapter as reloadList cleared it, with no
                            // message shown.
                            if (drivers.size() > 0) {
                                driverAdapter.setDrivers(drivers);
                            }
                        } else {
                            showServerError();

                        }

                    }

                    @Override
                    public void onError(Throwable e) {

                        if (refreshLayout.isRefreshing())
                            refreshLayout.setRefreshing(false);
                        progressBar.setVisibility(View.INVISIBLE);
                    }

                });
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }


    @Override
    public void onRefresh() {
        // Hides any no-match message left over from an earlier search.
        if (noDataView.getVisibility() == View.VISIBLE)
            noDataView.setVisibility(View.INVISIBLE);
        // reloadList needs hostActivity to hide the keyboard, so nothing happens before onAttach.
        if (hostActivity != null) {
            reloadList();

        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Disposing stops a late result from reaching views that no longer exist.
        if (disposable != null)
            disposable.dispose();
    }


    @Override
    public void onTextChanged(final CharSequence s, int start, int before, int count) {

        // Filtering runs asynchronously; count is the number of rows left after filtering.
        driverAdapter.getFilter().filter(s.toString(), new Filter.FilterListener() {
            @Override
            public void onFilterComplete(int count) {

                // A non-empty query with no matches shows the message; an empty query always hides
                // it.
                if (count == 0 && !s.toString().equals(""))
                {
                    highlightText("No match found for "+searchField.getText().toString(), "No match found for ".length(), "No match found for ".length() + searchField.getText().length());
                    noDataView.setVisibility(View.VISIBLE);
                }
                else
                    noDataView.setVisibility(View.INVISIBLE);
            }
        });

    }
}
