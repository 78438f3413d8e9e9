/*
 * Connects the ReportsHome layout to the fragment. The constructor looks up each of the six report
 * cards by id, stores it in the fragment's field and attaches a click listener that forwards to
 * onViewClicked. It also keeps its own reference to every card view, so unbind can later clear the
 * fragment's fields and detach the listeners. unbind can run once, and a second call finds target
 * null and throws.
 */
package com.taltator.flitrack.vts.reports;

import android.support.v7.widget.CardView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.taltator.aryagps.vts.R;

public class ReportsHome_ViewBinding implements Unbinder {
    /**
     * Non-null from construction until unbind, where setting it to null marks the bindings as
     * cleared.
     */
    private ReportsHome target;

    private View distanceSummaryView;
    private View stoppageSummaryView;
    private View vehicleInfoView;
    private View driverInfoView;
    private View alertReportView;
    private View playbackReportView;

    /**
     * Each card goes through the same steps. findRequiredView throws with the given description if
     * the id is missing from the layout, castView checks that the view is a CardView, and the view
     * is stored and given a listener. One missing card aborts the whole binding.
     */
    public ReportsHome_ViewBinding(final ReportsHome target, View source) {
        this.target = target;

        View view;
        view = Utils.findRequiredView(source, R.id.cv_distance_summary, "field 'cvDistanceSummary' and method 'onViewClicked'");
        target.cvDistanceSummary = Utils.castView(view, R.id.cv_distance_summary, "field 'cvDistanceSummary'", CardView.class);
        // Each card view is kept in its own field so unbind() can detach its listener after target has
        // been cleared.
        distanceSummaryView = view;
        // The listener captures target. unbind() removes it so the card views no longer hold the
        // fragment.
        view.setOnClickListener(new DebouncingOnClickListener() {
            // DebouncingOnClickListener ignores further clicks until the first has been handled,
            // so a quick double tap starts one report screen.
            @Override
            public void doClick(View clickedView) {
                target.onViewClicked(clickedView);
            }
        });
        // The remaining cards repeat the same lookup, cast, store and listener steps, each
        // forwarding to the same onViewClicked.
        view = Utils.findRequiredView(source, R.id.cv_stoppage_summary, "field 'cvStoppageSummary' and method 'onViewClicked'");
        target.cvStoppageSummary = Utils.castView(view, R.id.cv_stoppage_summary, "field 'cvStoppageSummary'", CardView.class);
        stoppageSummaryView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onViewClicked(clickedView);
            }
        });
        view = Utils.findRequiredView(source, R.id.cv_vehicle_info, "field 'cvVehicleInfo' and method 'onViewClicked'");
        target.cvVehicleInfo = Utils.castView(view, R.id.cv_vehicle_info, "field 'cvVehicleInfo'", CardView.class);
        vehicleInfoView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onViewClicked(clickedView);
            }
        });
        view = Utils.findRequiredView(source, R.id.cv_driver_info, "field 'cvDriverInfo' and method 'onViewClicked'");
        target.cvDriverInfo = Utils.castView(view, R.id.cv_driver_info, "field 'cvDriverInfo'", CardView.class);
        driverInfoView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onViewClicked(clickedView);
            }
        });
        view = Utils.findRequiredView(source, R.id.cv_alert_report, "field 'cvAlertReport' and method 'onViewClicked'");
        target.cvAlertReport = Utils.castView(view, R.id.cv_alert_report, "field 'cvAlertReport'", CardView.class);
        alertReportView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onViewClicked(clickedView);
            }
        });
        view = Utils.findRequiredView(source, R.id.cv_playback_report, "field 'cvPlaybackReport' and method 'onViewClicked'");
        target.cvPlaybackReport = Utils.castView(view, R.id.cv_playback_report, "field 'cvPlaybackReport'", CardView.class);
        playbackReportView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onViewClicked(clickedView);
            }
        });
    }

    @Override
    public void unbind() {
        // Read into a local before the field is cleared, so the null check and the clearing below
        // work on one value.
        ReportsHome target = this.target;
        if (target == null) {
            // Reached by a second unbind, since the first one nulled target.
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        // From here on, the fragment's card fields are null, so ReportsHome code touching them
        // after onDestroyView would fail.
        target.cvDistanceSummary = null;
        target.cvStoppageSummary = null;
        target.cvVehicleInfo = null;
        target.cvDriverInfo = null;
        target.cvAlertReport = null;
        target.cvPlaybackReport = null;

        // Detaching each listener drops the anonymous object that holds target, and nulling the
        // field drops this binding's hold on the view.
        distanceSummaryView.setOnClickListener(null);
        distanceSummaryView = null;
        stoppageSummaryView.setOnClickListener(null);
        stoppageSummaryView = null;
        vehicleInfoView.setOnClickListener(null);
        vehicleInfoView = null;
        driverInfoView.setOnClickListener(null);
        driverInfoView = null;
        alertReportView.setOnClickListener(null);
        alertReportView = null;
        playbackReportView.setOnClickListener(null);
        playbackReportView = null;
    }
}
