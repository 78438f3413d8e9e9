package com.taltator.flitrack.vts.fragments;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v7.widget.AppCompatCheckBox;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;
import com.google.android.gms.maps.e;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.l;
import com.taltator.aryagps.vts.R;
import com.taltator.flitrack.vts.adapters.ClusterRenderer;
import com.taltator.flitrack.vts.extra.AppUtils;
import com.taltator.flitrack.vts.main.MainActivity;
import com.taltator.flitrack.vts.model.Vehicle2;
import com.taltator.flitrack.vts.widgets.BaseFragment;
import com.taltator.flitrack.vts.widgets.LoadingDialog2;
import java.util.ArrayList;
import java.util.Hashtable;

public class LiveTracking extends BaseFragment implements
        View.OnClickListener, com.google.maps.android.a.c_2.b_2<Vehicle2>, com.google.maps.android.a.c_2.d<Vehicle2>, com.google.android.gms.maps.c_2.h, com.google.android.gms.maps.c_2.d, com.google.android.gms.maps.c_2.g, AdapterView.OnItemSelectedListener, AdapterView.OnItemClickListener, e, CompoundButton.OnCheckedChangeListener {

    public int selectedIndex = 0;

    private String accountId, packageName;
    public String selectedVehicleId = "0";

    ArrayList<l> routePolylines = new ArrayList<>();

    public boolean isMapReady;

    private com.google.maps.android.a.c_2<Vehicle2> clusterManager;
    private ClusterRenderer clusterRenderer;
    private com.google.android.gms.maps.c_2 googleMap = null;
    private ViewGroup mapContainer = null;
    private ViewGroup locationPanel, bottomSheetParent;
    private BottomSheetBehavior bottomSheetBehavior;
    private boolean hasDriverInfo;
    private View geofenceLine;
    private ViewGroup overSpeedPanel;
    @BindView(R.id.driver_data_panel)
    ViewGroup driverDataPanel;
    private LoadingDialog2 infoWindowAdapter;
    private Spinner filterSpinner;
    private TextView overSpeedMinText;
    private String vehicleNumber = "", fromTime = "";
    private ListView vehicleListView, groupListView, companyListView;
    @BindView(R.id.lv_branch)
    ListView lvBranch;
    public ArrayList<String> filterItems;
    private ArrayList<String> vehicleNames, groupIds, companyNames, companyIds, branchIds, branchLabels;
    private String selectedDriver, selectedBranch, selectedCompany2;
    private String acPort = "", selectedTripType = "";
    private Dialog dialog;

    private String fuel = "", doorPort = "";
    public Vehicle2 selectedVehicle;
    private MainActivity mainActivity;
    private Hashtable<Integer, Vehicle2> vehicleById;
    private ArrayList<Vehicle2> filteredVehicles;
    private int loadState = 0, vehicleId;
    private android.support.v7.app.l settingsDialog;
    private AppCompatCheckBox checkBoxSelected;
    private EditText editTrip;
    private String companyFilter = "", selectedGroupNames = "", selectedBranchId = "", savedBranchName = "";
    private SparseBooleanArray checkedStatus, checkedType, checkedDriver;
    private SparseBooleanArray branchChecked;
    private int checkedCount = 0;
    private boolean firstLoad = true;
    private boolean hasPendingSelection;
    private String pendingVehicleId = "0";
    private boolean autoOpened;
    public boolean detailsShown;
    private android.support.v4.a.j activity;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {
            case R.id.lvGroup: {
                this.selectedBranchId = "";
                this.selectedCompany2 = null;
                this.selectedDriver = null;
                this.vehicleNames.clear();
                this.branchIds.clear();
                if (position == 0 && !this.groupListView.isItemChecked(0)) {
                    this.groupListView.clearChoices();
                    this.groupListView.requestLayout();
                } else if (position == 0) {
                    for (int i = 0; i < companyIds.size(); i++) {
                        groupListView.setItemChecked(i, true);
                    }
                } else {
                    this.groupListView.setItemChecked(0, false);
                }
                this.checkedType = this.groupListView.getCheckedItemPositions();
                if (this.checkedType != null) {
                    this.selectedGroupNames = AppUtils.getCheckedIds(this.groupListView);
                }
                this.groupListView.setItemChecked(0, areAllItemsChecked(this.groupListView, this.companyIds));
                break;
            }
            case R.id.lvVehicle: {
                this.selectedDriver = null;
                this.checkedCount = 0;
                if (position == 0 && !this.vehicleListView.isItemChecked(0)) {
                    this.vehicleListView.clearChoices();
                    this.vehicleListView.requestLayout();
                    this.vehicleListView.requestLayout();
                } else if (position == 0) {
                    for (int i = 0; i < vehicleNames.size(); i++) {
                        vehicleListView.setItemChecked(i, true);
                    }
                } else {
                    this.vehicleListView.setItemChecked(0, false);
                }
                this.checkedDriver = this.vehicleListView.getCheckedItemPositions();
                if (this.checkedDriver != null) {
                    this.selectedBranchId = AppUtils.getCheckedIds(this.vehicleListView);
                }
                this.vehicleListView.setItemChecked(0, areAllItemsChecked(this.vehicleListView, this.vehicleNames));
                break;
            }
            case R.id.lvCompany:
                resetFilterSelection();

                if (position == 0 && !this.companyListView.isItemChecked(0)) {
                    this.companyListView.clearChoices();
                    this.companyListView.requestLayout();
                } else if (position == 0) {
                    for (int i = 0; i < companyNames.size(); i++) {
                        companyListView.setItemChecked(i, true);
                    }
                } else {
                    this.companyListView.setItemChecked(0, false);
                }
                this.checkedStatus = this.companyListView.getCheckedItemPositions();
                if (this.checkedStatus != null) {
                    this.companyFilter = AppUtils.getCheckedIds(this.companyListView);
                }
                this.companyListView.setItemChecked(0, areAllItemsChecked(this.companyListView, this.companyNames));
                break;
            case R.id.lv_branch: {
                this.selectedBranchId = "";
                this.selectedCompany2 = null;
                this.selectedDriver = null;
                this.selectedBranch = null;
                this.vehicleNames.clear();
                this.branchIds.clear();
                this.selectedBranch = null;
                this.selectedGroupNames = "";
                this.groupIds.clear();
                this.companyIds.clear();
                if (position == 0 && !this.lvBranch.isItemChecked(0)) {
                    this.lvBranch.clearChoices();
                    this.lvBranch.requestLayout();
                } else if (position == 0) {
                    for (int i = 0; i < branchLabels.size(); i++) {
                        this.lvBranch.setItemChecked(i, true);
                    }
                } else {
                    this.lvBranch.setItemChecked(0, false);
                }
                this.branchChecked = this.lvBranch.getCheckedItemPositions();
                if (this.branchChecked != null) {
                    this.savedBranchName = AppUtils.getCheckedIds(this.lvBranch);
                }
                this.lvBranch.setItemChecked(0, areAllItemsChecked(this.lvBranch, this.branchLabels));
                break;
            }
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

        if (googleMap != null) {
            getPreferences().saveMapType(i);
            mainActivity.setMapType();
            // spinner position to map type code
            switch (i) {
                case 0:
                    googleMap.a(1);
                    break;
                case 1:
                    googleMap.a(4);
                    break;
                case 2:
                    googleMap.a(2);
                    break;
                case 3:
                    googleMap.a(3);
                    break;
            }

        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @OnClick
    void onSettingClick(View view) {
        checkBoxSelected.setChecked(getPreferences().isMarkersVisible());
        editTrip.setText(String.valueOf(getPreferences().getTripValue()));
        overSpeedPanel.setVisibility(View.GONE);
        geofenceLine.setVisibility(View.GONE);
        if (!settingsDialog.isShowing()) {
            settingsDialog.show();
            overSpeedMinText.setText(selectedTripType);
        }

        settingsDialog.show();
        overSpeedMinText.setText(selectedTripType);

    }

    @Override
    public void x() {
        super.x();
        syncFilterSelection();
        AppUtils.setupMap(m(), googleMap);
        startTimer();
        setMarkersVisible(getPreferences().isMarkersVisible());
    }

    @Override
    public void z() {
        super.z();
        b(false);
        Log.e("onDestroy", "onDestroy");
        cancelDisposable();
        cancelTimer();
    }

    private class SheetCallback extends BottomSheetBehavior.a_2 {

        @Override
        public void a(View bottomSheet, float slideOffset) {
        }

        @Override
        public void a(View bottomSheet, int newState) {

            if (newState == 1) {
                // in this flavor the sheet stays expanded while the driver panel is shown
                if ("org.example.fleetapp".contains("fleetsig") && driverDataPanel.getVisibility() == View.VISIBLE) {
                    bottomSheetBehavior.b(3);
                    return;
                }
                googleMap.d().a(true);
                new Handler().post(() -> googleMap.a(0, 30, 0, locationPanel.getHeight()));

                filterSpinner.post(new Runnable() {
                    @Override
                    public void run() {
                        filterSpinner.setPadding(0, 0, 0, locationPanel.getHeight());
                    }
                });

            } else {
                switch (newState) {
                    case 3: {
                        googleMap.a(0, 30, 0, bottomSheetParent.getHeight());
                        googleMap.d().a(false);
                        bottomSheetBehavior.b(3);
                        filterSpinner.post(() -> filterSpinner.setPadding(0, 0, 0, bottomSheetParent.getHeight()));

                        if (getFocusCameraUpdate() != null) {
                            googleMap.b(getFocusCameraUpdate());
                            return;
                        }
                        return;

                    }
                    case 4: {
                        hasDriverInfo = false;
                        if (getFocusCameraUpdate() != null) {
                            googleMap.b(getFocusCameraUpdate());
                            return;
                        }
                        return;
                    }
                }

            }
        }
    }

    private class CommandTask extends AsyncTask<String, Integer, Object> {
        Object object;

        @Override
        protected Object doInBackground(String... strArr) {
            try {

                if (strArr[2].equals("SECURITY")) {
                    org.b.a.j SoapObject2 = new org.b.a.j("http://tempuri.org/", "SubmitSecurityCommand");
                    SoapObject2.b("imeino", strArr[0]);
                    SoapObject2.b("action", strArr[1]);
                    SoapObject2.b("vehicleid", strArr[3]);
                    SoapObject2.b("actionby", accountId);
                    SoapObject2.b("commandfrom", "Mobile");
                    org.b.a.l soapEnvelope = new org.b.a.l(110);
                    soapEnvelope.o = true;
                    soapEnvelope.a(SoapObject2);
                    String myUrl = getPreferences().getServerAddress();
                    myUrl = (packageName.equals("org.example.fleetpartner")) ? "http://" + myUrl + "/WebService.asmx" : "http://" + myUrl + ":81/WebService.asmx";
                    new org.b.b.b_2(myUrl).a("http://tempuri.org/SubmitSecurityCommand", soapEnvelope);
                    object = soapEnvelope.a();
                } else {
                    org.b.a.j SoapObject3 = new org.b.a.j("http://tempuri.org/", "SubmitImmobilizeCommand");
                    SoapObject3.b("imeino", strArr[0]);
                    SoapObject3.b("action", strArr[1]);
                    SoapObject3.b("vehicleid", strArr[3]);
                    SoapObject3.b("actionby", accountId);
                    SoapObject3.b("commandfrom", "Mobile");
                    org.b.a.l soapEnvelope2 = new org.b.a.l(110);
                    soapEnvelope2.o = true;
                    soapEnvelope2.a(SoapObject3);
                    String myUrl2 = getPreferences().getServerAddress();
                    if (packageName.equals("org.example.fleetpartner")) {
                        myUrl2 = "http://" + myUrl2 + "/WebService.asmx";
                    } else {
                        myUrl2 = "http://" + myUrl2 + ":81/WebService.asmx";
                    }
                    new org.b.b.b_2(myUrl2).a("http://tempuri.org/SubmitImmobilizeCommand", soapEnvelope2);
                    object = soapEnvelope2.a();

                }

            } catch (Exception e) {
                this.object = "Error";
            }
            return object;
        }

        @Override
        protected void onPostExecute(Object result) {
            if (!getPreferences().isKeepLoadingShown() && infoWindowAdapter.isShowing()) {
                infoWindowAdapter.dismiss();
            }
            if (!result.toString().contains("anyType")) {
                Toast.makeText(activity, object.toString(), Toast.LENGTH_SHORT).show();
            }
            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            infoWindowAdapter.setMessage(a(R.string.please_wait));
            infoWindowAdapter.show();
        }
    }

    /**
     * Timer Task to Decide to Refresh or Not
     */
    private class RefreshTimer extends CountDownTimer {
        RefreshTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            Log.e("Live_Timer", "timer");
            try {
                loadState = loadState + 1;
                StringBuilder sb = new StringBuilder();
                sb.append("");
                sb.append(loadState);
                Log.e("IS_ZOOM_IN_TIME :", sb.toString());
                if (m() != null) {
                    if (isInternetAvailable()) {
                        refreshLiveData();
                        firstLoad = false;
                    } else {
                        showMessage(activity.getString(R.string.no_internet));
                    }
                }
                Log.d("Refresh", "Refresh");
            } catch (Exception e) {
                try {
                    Log.e("TRACKING_RESUME", e.getMessage());
                } catch (Exception e2) {
                    com.google.a.a.a.a.a.a_2.a(e2);
                }
            }
        }

        @Override
        public void onFinish() {
        }
    }

    /**
     * Class to Cluster the Vehicle markers on Fragment
     */
    @SuppressLint("StaticFieldLeak")
    private class ClusterTask extends AsyncTask<LatLngBounds, Integer, Void> {
        protected Void doInBackground(LatLngBounds... bounds) {
            try {
                clusterManager.e();
                if (bounds.length > 0) {
                    for (Vehicle2 vehicle : filteredVehicles) {
                        if (bounds[0].a(vehicle.a())) {
                            clusterManager.a(vehicle);
                        }
                    }
                }
            } catch (Exception e) {
                com.google.a.a.a.a.a.a_2.a(e);
            }
            return null;
        }


        @Override
        protected void onPostExecute(Void arg) {
            super.onPostExecute(arg);
            if (googleMap.a().b > 14.6d) {
                clusterRenderer.setClusteringEnabled(false);
            } else {
                clusterRenderer.setClusteringEnabled(true);
            }
            clusterManager.f();
            if (hasPendingSelection) {
                if (pendingVehicleId != null) {
                    Vehicle2 vehicle = vehicleById.get(Integer.valueOf(pendingVehicleId));
                    if (vehicle != null && pendingVehicleId.equalsIgnoreCase("" + vehicle.getId())) {
                        selectedVehicle = vehicle;
                        selectedVehicleId = "" + vehicle.getId();
                        new Handler().post(
                                () -> addVehicleData(mainActivity.getSelectedVehicle(), Integer.valueOf(mainActivity.getVehicleId()), mainActivity.getVehicleHistory(), mainActivity.getSpeedHistory()));
                        hasDriverInfo = true;
                        pendingVehicleId = "0";
                        hasPendingSelection = false;
                        return;
                    }
                    return;
                }
                return;
            } else if (autoOpened) {
                b(true);
                selectVehicle(selectedVehicle);
                if ((mainActivity.getVehicleId()
                        .equalsIgnoreCase("0") || !mainActivity.getVehicleId()
                        .equalsIgnoreCase(selectedVehicleId)) && selectedVehicle != null) {
                    followVehicle(selectedVehicle);
                }
                autoOpened = false;
            }
        }
    }

}
