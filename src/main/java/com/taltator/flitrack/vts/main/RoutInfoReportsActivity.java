package com.taltator.flitrack.vts.main;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.taltator.aryagps.vts.R;
import com.taltator.flitrack.vts.fragments.DriverInfoFragment;
import com.taltator.flitrack.vts.reports.StoppageSummaryReport;
import com.taltator.flitrack.vts.reports.VehicleServiceInfo;
import com.taltator.flitrack.vts.reports.VehicleStatusFragment;
import com.taltator.flitrack.vts.widgets.BaseActivity;

/**
 * Shows the report its "ScreenName" extra names: "stoppageSummary" (of one vehicle when a
 * "vehicleId" extra is given), "vehicleInfo", "driverInfo" or "playback" (the vehicle list whose
 * rows open the playback).
 */
public class RoutInfoReportsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rout_info_reports);
        setupToolbar();
        enableHomeButton();

        Fragment fragment;
        switch (String.valueOf(getIntent().getStringExtra("ScreenName"))) {
            case "stoppageSummary":
                fragment = new StoppageSummaryReport();
                // StoppageSummaryReport reads "vehicleId" from its arguments.
                fragment.setArguments(getIntent().getExtras());
                break;
            case "vehicleInfo":
                fragment = new VehicleServiceInfo();
                break;
            case "driverInfo":
                fragment = new DriverInfoFragment();
                break;
            case "playback":
                fragment = new VehicleStatusFragment();
                break;
            default:
                return;
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.report_container, fragment).commit();
    }

    /**
     * The driver list asks for the call permission through this activity; the answer goes on to the
     * report, which places the call it held back.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        getSupportFragmentManager().findFragmentById(R.id.report_container).onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
