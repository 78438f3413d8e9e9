/*
 * Presents the reports menu as a set of cards, hides each card the user lacks the right for, and
 * opens the matching report screen when one is tapped. ButterKnife.bind resolves the binding for
 * this fragment, which fills the card fields and routes every card click to onViewClicked. The
 * unbinder it returns releases all of that in onDestroyView. Four of the cards open the same
 * RoutInfoReportsActivity and are told apart only by the "ScreenName" extra.
 */
package com.taltator.flitrack.vts.reports;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.taltator.aryagps.vts.R;
import com.taltator.flitrack.vts.extra.AppConstants;
import com.taltator.flitrack.vts.main.DistanceSummary;
import com.taltator.flitrack.vts.main.RoutInfoReportsActivity;
import com.taltator.flitrack.vts.widgets.BaseFragment;

public class ReportsHome extends BaseFragment {
    /**
     * Held from onCreateView until onDestroyView, and it is the only handle here that can release
     * the bindings.
     */
    Unbinder unbinder;
    @BindView(R.id.cv_distance_summary)
    CardView cvDistanceSummary;
    @BindView(R.id.cv_stoppage_summary)
    CardView cvStoppageSummary;
    @BindView(R.id.cv_vehicle_info)
    CardView cvVehicleInfo;
    @BindView(R.id.cv_driver_info)
    CardView cvDriverInfo;
    @BindView(R.id.cv_alert_report)
    CardView cvAlertReport;
    @BindView(R.id.cv_playback_report)
    CardView cvPlaybackReport;

    public ReportsHome() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootview = inflater.inflate(R.layout.reports_home, container, false);
        // Must run before hideUnpermittedCards, which dereferences the card fields this call
        // assigns.
        unbinder = ButterKnife.bind(this, rootview);
        setActionBarTitle(getContext().getString(R.string.reports));
        hideUnpermittedCards();
        return rootview;
    }

    /**
     * A card stays visible only if its code is in AppConstants.screenRights. Vehicle info and
     * driver info check the same code, so they show or hide together.
     */
    public void hideUnpermittedCards() {
        if (!AppConstants.screenRights.contains("1228")) {
            cvDistanceSummary.setVisibility(View.GONE);
        }
        if (!AppConstants.screenRights.contains("1217")) {
            cvStoppageSummary.setVisibility(View.GONE);
        }
        if (!AppConstants.screenRights.contains("1475")) {
            cvPlaybackReport.setVisibility(View.GONE);
        }
        if (!AppConstants.screenRights.contains("1212")) {
            cvAlertReport.setVisibility(View.GONE);
        }
        if (!AppConstants.screenRights.contains("1243")) {
            cvVehicleInfo.setVisibility(View.GONE);
        }
        if (!AppConstants.screenRights.contains("1243")) {
            cvDriverInfo.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroyView() {
        // unbinder is assigned in onCreateView(...), so this assumes onCreateView(...) has run.
        super.onDestroyView();
        unbinder.unbind();
    }

    /**
     * One handler serves all six cards; the binding forwards each card's click here.
     */
    @OnClick({R.id.cv_distance_summary, R.id.cv_stoppage_summary, R.id.cv_vehicle_info, R.id.cv_driver_info, R.id.cv_alert_report, R.id.cv_playback_report})
    public void onViewClicked(View view) {
        // Connectivity is checked before any screen opens; without it no intent is built and the
        // no-internet notice is shown instead.
        if (isNetworkAvailable()) {
            Intent intent = null;
            switch (view.getId()) {
                case R.id.cv_distance_summary:
                    // Distance summary and alert report have their own activities and need no
                    // extra.
                    intent = new Intent(getContext(), DistanceSummary.class);
                    break;
                case R.id.cv_stoppage_summary:
                    intent = new Intent(getContext(), RoutInfoReportsActivity.class);
                    // Because the activity is reused, this string is what separates the stoppage
                    // summary from the vehicle, driver and playback entries.
                    intent.putExtra("ScreenName", "stoppageSummary");
                    break;
                case R.id.cv_vehicle_info:
                    intent = new Intent(getContext(), RoutInfoReportsActivity.class);
                    intent.putExtra("ScreenName", "vehicleInfo");
                    break;
                case R.id.cv_driver_info:
                    intent = new Intent(getContext(), RoutInfoReportsActivity.class);
                    intent.putExtra("ScreenName", "driverInfo");
                    break;
                case R.id.cv_alert_report:
                    intent = new Intent(getContext(), AlertReport.class);
                    break;
                case R.id.cv_playback_report:
                    intent = new Intent(getContext(), RoutInfoReportsActivity.class);
                    intent.putExtra("ScreenName", "playback");
                    break;
                // Unknown ids return here, so startActivity(intent) never receives null.
                default:
                    return;
            }
            startActivity(intent);
        } else {
            showNoInternet();
        }
    }
}
