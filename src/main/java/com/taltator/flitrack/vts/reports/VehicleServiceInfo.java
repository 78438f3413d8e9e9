/*
 * Lists the logged-in user's vehicle service entries in a RecyclerView, with a search box that
 * filters the adapter and pull-to-refresh that reloads. onCreateView binds the views through
 * ButterKnife, sets up the adapter and starts the first load; loadVehicleServices resets the
 * search box and adapter, then fetches through RxJava and fills the adapter on the main thread.
 * The subscription's Disposable and the Unbinder are kept in fields so onDestroyView can release
 * both.
 */
package com.taltator.flitrack.vts.reports;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnTextChanged;
import butterknife.Unbinder;

import com.taltator.aryagps.vts.R;
import com.taltator.flitrack.vts.adapters.VehicleServiceAdapter;
import com.taltator.flitrack.vts.model.VehicleServiceItem;
import com.taltator.flitrack.vts.extra.AppUtils;
import com.taltator.flitrack.vts.network.ApiResponse;
import com.taltator.flitrack.vts.widgets.BaseFragment;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

public class VehicleServiceInfo extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    @BindView(R.id.edSearch)
    EditText edSearch;
    @BindView(R.id.progress_bar)
    ProgressBar progressBar;
    @BindView(R.id.rv_view)
    RecyclerView rvView;
    @BindView(R.id.swipe_refresh)
    SwipeRefreshLayout swipeRefresh;
    @BindView(R.id.tv_no_data)
    TextView tvNoData;
    /**
     * Returned by ButterKnife.bind; its unbind nulls the bound view fields, so nothing may touch
     * them after onDestroyView.
     */
    Unbinder unbinder;

    /**
     * Replaced in onSubscribe by every load, so a refresh leaves only the latest subscription to
     * be disposed in onDestroyView.
     */
    private Disposable disposable;
    private VehicleServiceAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.vehicle_service_info, container, false);
        // Binding must come first, since every annotated view field stays null until then.
        this.unbinder = ButterKnife.bind(this, view);

        adapter = new VehicleServiceAdapter(getHostActivity());
        rvView.setLayoutManager(new LinearLayoutManager(getHostActivity()));
        rvView.setAdapter(adapter);
        setActionBarTitle(getHostActivity().getString(R.string.vehicle_info));
        swipeRefresh.setOnRefreshListener(this);
        loadVehicleServices();

        return view;
    }

    private void loadVehicleServices() {
        if (isNetworkAvailable()) {
            // Clearing the text reaches onSearch through the text watcher, resetting any filter
            // before clearData empties the adapter.
            edSearch.setText(null);
            adapter.clearData();

            progressBar.setVisibility(View.VISIBLE);
            getApiService().getVehicleService("getVehicleService", getAppPreferences().getUserId())
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<ApiResponse<ArrayList<VehicleServiceItem>>>() {
                        @Override
                        public void onSubscribe(Disposable disposable) {
                            VehicleServiceInfo.this.disposable = disposable;
                        }

                        @Override
                        public void onNext(ApiResponse<ArrayList<VehicleServiceItem>> response) {
                            try {
                                VehicleServiceInfo.this.progressBar.setVisibility(View.INVISIBLE);
                                // Needs an exact "SUCCESS"; otherwise, or if handling the response
                                // throws, for example on a null result or data, the server error
                                // is shown.
                                if (response.getResult().equals("SUCCESS")) {
                                    ArrayList<VehicleServiceItem> data = response.getData();
                                    // The adapter was already emptied before the request, so an
                                    // empty list leaves only the no-data text visible.
                                    if (data.size() > 0) {
                                        VehicleServiceInfo.this.tvNoData.setVisibility(View.GONE);
                                        adapter.setData(data);
                                    } else {
                                        VehicleServiceInfo.this.tvNoData.setVisibility(View.VISIBLE);
                                    }

                                } else {
                                    showServerError();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                showServerError();
                            }
                        }

                        @Override
                        public void onError(Throwable throwable) {
                            VehicleServiceInfo.this.progressBar.setVisibility(View.INVISIBLE);
                            showServerError();
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        } else {
            showNoInternet();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.unbinder.unbind();
        // Still null when no load ever subscribed, for example when the device was offline at
        // creation.
        if (this.disposable != null) {
            // Disposing keeps a late response from reaching onNext after the view fields were
            // nulled by unbind.
            this.disposable.dispose();
        }
    }

    @Override
    public void onRefresh() {
        AppUtils.hideKeyboard(getHostActivity(), edSearch);
        // The swipe spinner stops at once; the fragment's own progress bar shows the reload
        // instead.
        swipeRefresh.setRefreshing(false);
        loadVehicleServices();
    }

    @OnTextChanged(R.id.edSearch)
    void onSearch(CharSequence s) {
        Log.e("Search", s + "");
        // Filtering is asynchronous; the listener gets the number of matches once results are
        // published, showing the no-data text for zero and otherwise scrolling back to the first
        // match.
        adapter.getFilter().filter(s, new Filter.FilterListener() {
            @Override
            public void onFilterComplete(int count) {
                if (count == 0) {
                    VehicleServiceInfo.this.tvNoData.setVisibility(View.VISIBLE);
                } else {
                    VehicleServiceInfo.this.tvNoData.setVisibility(View.GONE);
                    VehicleServiceInfo.this.rvView.scrollToPosition(0);
                }
            }
        });
    }
}
