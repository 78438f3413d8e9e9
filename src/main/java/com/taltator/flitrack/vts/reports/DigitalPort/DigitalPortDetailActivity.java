/*
 * Shows one vehicle's digital-port report for a date range as swipeable tabs, with one tab per
 * port the server returns. onCreate reads the vehicle, port and range from the launching Intent,
 * fills the header and date labels, and then calls fetchPortDetails. On a successful response,
 * setupTabs builds one fragment and one title per port in two parallel lists, and these lists back
 * TabPagerAdapter. When a page is selected, the matching port's trip details are handed to that
 * page's fragment. The network check, API service and error messages come from inherited methods.
 */
package com.taltator.flitrack.vts.reports.DigitalPort;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.taltator.aryagps.vts.R;
import com.taltator.flitrack.vts.extra.AppConstants;
import com.taltator.flitrack.vts.extra.AppUtils;
import com.taltator.flitrack.vts.model.PortDetails;
import com.taltator.flitrack.vts.network.ApiResponse;
import com.taltator.flitrack.vts.widgets.BaseActivity;
import com.taltator.flitrack.vts.widgets.LoadingDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class DigitalPortDetailActivity extends BaseActivity implements ViewPager.OnPageChangeListener {
    @BindView(R.id.tab_layout)
    TabLayout tabLayout;
    @BindView(R.id.view_pager)
    ViewPager viewPager;
    @BindView(R.id.tv_from_date)
    TextView tvFromDate;
    @BindView(R.id.tv_to_date)
    TextView tvToDate;
    @BindView(R.id.tv_port_name)
    TextView tvPortName;
    @BindView(R.id.tv_total_port_alert)
    TextView tvTotalPortAlert;
    /**
     * Formats the request's range bounds with the pattern dd-MM-yyyy HH:mm:ss; obtained from
     * AppUtils in onCreate.
     */
    private SimpleDateFormat dateFormat;
    private String vehicleId, portName, events, portNo,vehicleNo;
    private LoadingDialog loadingDialog;
    private ArrayList<PortDetails> ports;
    private ArrayList<String> tabTitles;
    /**
     * Parallel to tabTitles and ports: index i in each list refers to the same port, as built in
     * setupTabs.
     */
    private ArrayList<DigitalPortDetailFragment> fragments;
    /**
     * Stays -1 until the first onPageSelected, then holds the TabLayout's selected position, which
     * is used as the index into ports.
     */
    private int selectedTab = -1;
    private Calendar fromDate, toDate;
    private int lastSelectedTab = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_digital_port_detail);
        ButterKnife.bind(this);
        dateFormat = AppUtils.getDateFormat(this, "dd-MM-yyyy HH:mm:ss");
        ports = new ArrayList<>();
        loadingDialog = new LoadingDialog(this, R.style.CustomDialogTheme);
        setupToolbar();
        enableHomeButton();
        tabTitles = new ArrayList<>();
        fragments = new ArrayList<>();
        fromDate = Calendar.getInstance();
        toDate = Calendar.getInstance();
        Intent intent = getIntent();
        if (intent != null) {
            vehicleId = getIntent().getStringExtra("vehicleId");
            vehicleNo = getIntent().getStringExtra("vehicleNo");
            portName = getIntent().getStringExtra("name");
            events = getIntent().getStringExtra("events");
            portNo = getIntent().getStringExtra("portNo");
            // A missing extra gives 0 ms, so the calendar falls back to the epoch instant rather
            // than keeping the current time.
            fromDate.setTimeInMillis(intent.getLongExtra(AppConstants.FROM_DATE, 0L));
            toDate.setTimeInMillis(intent.getLongExtra(AppConstants.TO_DATE, 0L));
        }

        setTitle(vehicleNo);
        tvPortName.setText(portName);
        // Requires the events extra, because String.concat throws NullPointerException on a null
        // argument.
        tvTotalPortAlert.setText(" - ".concat(events));
        updateDateRange();
        fetchPortDetails();
    }

    /**
     * The fragment's view must already exist, because setPortDetails uses the list and adapter
     * that the fragment creates in its onCreateView.
     */
    private void populateFragment(DigitalPortDetailFragment fragmentTab, ArrayList<PortDetails.TripDetail> tripDetails) {
        fragmentTab.setPortDetails(tripDetails);
    }

    private void setupTabs(ArrayList<PortDetails> ports) {
        for (int i = 0; i < ports.size(); i++) {
            fragments.add(DigitalPortDetailFragment.newInstance());
            // The title is the port name and its trip count on two lines; a port named A with 3
            // trips shows A with 3 beneath it.
            String title =  ports.get(i).getName() +"\n"+ ports.get(i).getTripDetails().size();
            tabTitles.add(title);
        }
        // The adapter, tab strip and listener are attached only after both lists are complete, so
        // getCount and getPageTitle never see a partial list.
        viewPager.setAdapter(new TabPagerAdapter(getSupportFragmentManager()));
        tabLayout.setupWithViewPager(viewPager);
        viewPager.addOnPageChangeListener(this);
        // Page 0 is filled by calling onPageSelected(0) directly. The call is posted so it runs after this
        // setup has finished, not inside it.
        if (fragments.size() > 0) {
            viewPager.post(() -> onPageSelected(0));
        }
    }

    /**
     * Clears ports, then requests the report for the user, vehicle, port and formatted range. The
     * call runs on an IO thread and its result arrives on the main thread, where the dialog is
     * dismissed on both success and error. Without a network it shows the no-internet message and
     * sends nothing.
     */
    private void fetchPortDetails() {
        ports.clear();
        if (isNetworkAvailable()) {
            loadingDialog.show();
            // Integer.valueOf throws NumberFormatException if the stored user id is not numeric.
            getApiService().getDigitalPortDetails("getDigitalPortDetailsData", Integer.valueOf(getAppPreferences().getUserId()), vehicleId, portNo, dateFormat.format(fromDate.getTime()), dateFormat.format(toDate.getTime()),"16")
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SingleObserver<ApiResponse<ArrayList<PortDetails>>>() {
                        @Override
                        public void onSubscribe(Disposable disposable) {
                        }

                        @Override
                        public void onSuccess(ApiResponse<ArrayList<PortDetails>> response) {
                            loadingDialog.dismiss();
                            if (response.isSuccess()) {
                                // Replaced before the null check. onPageSelected() later reads each tab's trip
                                // details from this list by index.
                                ports = response.getData();
                                if (response.getData() != null) {
                                    // An empty list builds no tabs and shows no error, leaving the
                                    // pager empty.
                                    if (ports.size() > 0) {
                                        setupTabs(ports);
                                    }
                                } else {
                                    showServerError();
                                }
                            } else showServerError();

                        }

                        @Override
                        public void onError(Throwable e) {
                            loadingDialog.dismiss();
                            showServerError();
                        }
                    });
        } else {
            showNoInternet();
        }
    }

    /**
     * Both bounds are printed at day precision, so two instants on the same calendar day give
     * equal strings and only the from label is shown. Otherwise the to label shows " - " followed
     * by the end day.
     */
    private void updateDateRange() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
        String fDate = dateFormat.format(fromDate.getTime());
        String tDate = dateFormat.format(toDate.getTime());
        if (fDate.equals(tDate)) {
            tvFromDate.setText(fDate);
            tvToDate.setVisibility(View.GONE);
        } else {
            tvFromDate.setVisibility(View.VISIBLE);
            tvToDate.setVisibility(View.VISIBLE);
            tvFromDate.setText(fDate);
            tvToDate.setText(" - ".concat(tDate));
        }

    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        lastSelectedTab = selectedTab;
    }

    @Override
    public void onPageSelected(int position) {
        // The fragment comes from the pager position and its trip details from the TabLayout's
        // selected position, so this relies on the tab strip being linked to the pager in
        // setupTabs.
        selectedTab = tabLayout.getSelectedTabPosition();
        populateFragment(fragments.get(position), ports.get(selectedTab).getTripDetails());
    }

    /**
     * Pages and titles are read straight from the activity's fragments and tabTitles lists, so the
     * adapter must only be set after setupTabs has filled them.
     */
    private class TabPagerAdapter extends FragmentPagerAdapter {
        TabPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles.get(position);
        }
    }
}
