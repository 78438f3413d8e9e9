package com.taltator.flitrack.vts.fragments;

import android.os.CountDownTimer;
import android.os.Handler;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.widget.NestedScrollView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import com.c.a.p;
import com.c.a.q;
import com.c.a.t;
import com.google.android.gms.maps.model.LatLng;
import com.google.b.o;
import com.kyleduo.switchbutton.SwitchButton;
import com.taltator.aryagps.vts.R;
import com.taltator.flitrack.vts.extra.AppConstants;
import com.taltator.flitrack.vts.extra.AppPreferences;
import com.taltator.flitrack.vts.extra.AppUtils;
import com.taltator.flitrack.vts.extra.DataHelper;
import com.taltator.flitrack.vts.model.Vehicle2;
import com.taltator.flitrack.vts.network.AppConfigResponse;
import com.taltator.flitrack.vts.widgets.BaseFragment;
import com.taltator.flitrack.vts.widgets.ImageTransformer;
import com.taltator.flitrack.vts.widgets.TooltipPortView;
import com.taltator.flitrack.vts.widgets.LoadingDialog2;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fragment for live vehicle tracking: a map with filter panels, a vehicle tooltip and immobilize
 * and security switches. Most state is held in strings that the tooltip methods copy into views.
 */
public class LiveTracking extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener, CompoundButton.OnCheckedChangeListener,
        com.google.android.gms.maps.c_2.d, com.google.android.gms.maps.c_2.g, com.google.android.gms.maps.c_2.h, com.google.android.gms.maps.e,
        com.google.maps.android.a.c_2.b_2<Vehicle2>, com.google.maps.android.a.c_2.d<Vehicle2> {
    public int selectedIndex = 0;
    public boolean isMapReady;

    public boolean isActive;
    public boolean dataLoaded;
    public ArrayList<String> filterItems;
    public boolean detailsShown;

    private boolean detailsPending;
    private int vehicleId;
    private String packageName;
    private com.google.android.gms.maps.c_2 googleMap = null;
    private String vehicleNumber = "";
    private String location = "";
    private String branchFilter = "";
    private String dataReceivedTime = "";
    private String alert = "";
    private String acPort = "";
    private String sortOrder = "";
    private String travelDistance = "";
    private String selectedTripId = "0";
    private String selectedTripType = "";
    private String addressText = "";
    private String fuel = "";
    private String doorPort = "";
    private String fuelPort = "";
    private String lastUpdateTime = "";
    private String lastLiveData = "";
    private String displayType = "";
    private String imei = "";
    private String batteryPercent;
    private String deviceModel;
    /**
     * Feature flags are "TRUE"/"FALSE" strings, compared ignoring case. The statuses below hold
     * "SUCCESS"/"FAIL" and the states hold "On"/"Off".
     */
    private String immobilizeState = "FALSE";
    private String isSecurity = "FALSE";
    private String securityStatus = "FAIL";
    private String immobilizeStatus = "FAIL";
    private String immobilizeState2 = "Off";
    private String securityState = "Off";
    private String stopDuration = "";
    private ArrayList<String> companyIds, companyNames, vehicleNames;
    private ArrayList<String> branchIds, branchLabels, branchIds2, groupIds;
    private RelativeLayout filterPanel = null;
    private String lastVehicleId = "";
    private LatLng lastLatLng;
    private boolean showBuildings;
    private TextView textFrom;
    private TextView dateText;
    private TextView textTripCount;
    private TextView maxValueText;
    private LoadingDialog2 infoWindowAdapter;
    private ImageView imgVehicleTop;
    private ImageView imgTop1, imgTop2, imgTop3, imgTop4;
    private TextView avgValueText, textTop1, textTop2, textTop3;
    private TextView textTop4;
    private ImageView arrowImage;
    private ImageView imgVehicleBottom;
    private Spinner filterSpinner;
    private ArrayAdapter<String> adapterDrivers;
    private ArrayAdapter<String> adapterVehicles, adapterAlerts;
    private ArrayAdapter adapterRaw;
    private String companyFilter = "";
    private String selectedCompany, selectedCompany2, selectedBranch, selectedDriver;
    private String selectedGroupNames = "";
    private String selectedBranchId = "";
    private String savedBranchName = "";
    private ArrayList<String> companyIds2;
    private ProgressBar branchProgress, progressBar;
    private SwitchButton immobilizeSwitch;
    private ImageView imgPlay;
    private TextView textTop5;
    private TextView textTop6;
    private TextView textTop7;
    private TextView alertText;
    private String logTag = "LiveTracking";
    private TextView textStatusLabel;
    private TextView textVehicleLabel;
    private TextView textTypeLabel;
    private TextView immobilizeStatusText;
    private String lastRunningDistance = "";
    private String lastParkDuration = "";
    private String lastRunningDuration = "";
    private RelativeLayout panelSpinner;
    private TextView securityText;
    private android.support.v4.a.j activity;
    private ViewGroup headerPanel;
    private ViewGroup portsPanel;
    private LinearLayout bottomTooltipLayout;
    private String licenceExpiry = "";
    private BottomSheetBehavior bottomSheetBehavior;
    private float panelOffset = 0f;
    private ViewGroup locationPanel;
    private ViewGroup fuelPanel;
    private ViewGroup panelTooltip;
    private ViewGroup immobilizePanel;
    private ViewGroup mapContainer = null;
    private String averageSpeed = "0";
    private String maxSpeed = "0";
    private TextView dialogNumberText;
    private boolean hasDriverInfo;
    private TextView immobilizeText;

    private DataHelper dataHelper;
    private SwitchButton securitySwitch;
    private int mapZoomLevel;

    @BindView
    ViewGroup driverDataPanel;
    @BindView
    ImageView imgDriver;
    @BindView
    NestedScrollView nsvTooltip;
    @BindView
    TextView tvBatteryPercentPersonal;
    @BindView
    TextView tvDeviceTypePersonal;
    @BindView
    TextView tvDriverName;
    @BindView
    TextView tvDriverNo1;
    @BindView
    TextView tvDriverNo2;
    @BindView
    TextView tvVehicleLicenceExpire;
    @BindView
    ViewGroup viewPersonalTooltip;
    @BindView
    ViewGroup viewVtsTooltip;

    /**
     * Maps each command's status and requested state to a switch position and an icon. Red is
     * FAIL, green or black is SUCCESS, yellow is any other status.
     */
    private void updateStatusIcons() {
        // Upper-casing makes the status match ignoring case. Any other text, including an empty
        // string, takes the yellow default branch.
        switch (immobilizeStatus.toUpperCase()) {

            // On FAIL the switch shows the opposite of the requested state. For example, state
            // "On" leaves the switch unchecked with the red "off" icon.
            case "FAIL":
                if (immobilizeState2.equals("On")) {
                    // The NoEvent setter is used so that showing server state does not fire the
                    // check-change listener and send the command again.
                    immobilizeSwitch.setCheckedNoEvent(false);
                    immobilizeStatusText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.imz_red_off, 0, 0);
                } else {
                    immobilizeSwitch.setCheckedNoEvent(true);
                    immobilizeStatusText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.imz_red_on, 0, 0);
                }
                break;
            case "SUCCESS":
                if (immobilizeState2.equals("On")) {
                    immobilizeSwitch.setCheckedNoEvent(true);
                    immobilizeStatusText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.imz_green_on, 0, 0);
                } else {
                    immobilizeSwitch.setCheckedNoEvent(false);
                    immobilizeStatusText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.imz_black, 0, 0);


                }
                break;
            default:
                if (immobilizeState2.equals("On")) {
                    immobilizeSwitch.setCheckedNoEvent(true);
                    immobilizeStatusText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.imz_yellow_on, 0, 0);
                } else {
                    immobilizeSwitch.setCheckedNoEvent(false);
                    immobilizeStatusText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.imz_yellow_off, 0, 0);

                }
                break;
        }

        // Same mapping as immobilize, with the SUCCESS and FAIL cases in the other order. The
        // state is compared case-sensitively against "On", so "on" counts as off.
        switch (securityStatus.toUpperCase()) {
            case "SUCCESS":
                if (securityState.equals("On")) {
                    securitySwitch.setCheckedNoEvent(true);
                    securityText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.sec_green_on, 0, 0);
                } else {
                    securitySwitch.setCheckedNoEvent(false);
                    securityText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.security, 0, 0);
                }
                break;
            case "FAIL":
                if (securityState.equals("On")) {
                    securitySwitch.setCheckedNoEvent(false);
                    securityText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.sec_red_off, 0, 0);
                } else {
                    securitySwitch.setCheckedNoEvent(true);
                    securityText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.sec_red_on, 0, 0);
                }
                break;
            default:
                if (securityState.equals("On")) {
                    securitySwitch.setCheckedNoEvent(true);
                    securityText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.sec_yellow_on, 0, 0);
                } else {
                    securitySwitch.setCheckedNoEvent(false);
                    securityText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.sec_yellow_off, 0, 0);

                }
                break;
        }
    }

    /**
     * Must run before populateTooltip, which reads imgPlay's enabled state to size the bottom bar.
     */
    private void refreshControls() {

        dialogNumberText.setText(vehicleNumber);

        try {

            // Disabled first, so the control is enabled only when one of the checks below allows
            // it.
            imgPlay.setEnabled(false);
            // Either feature flag alone enables the control.
            if (immobilizeState.equalsIgnoreCase("TRUE") | isSecurity.equalsIgnoreCase("TRUE")) {
                imgPlay.setEnabled(true);
            }
            if (immobilizeState.equalsIgnoreCase("TRUE")) {
                // These panels are only ever made visible here; turning a flag off later does not
                // hide them.
                immobilizePanel.setVisibility(View.VISIBLE);
            }
            if (isSecurity.equalsIgnoreCase("TRUE")) {
                panelTooltip.setVisibility(View.VISIBLE);
            }
            // This check comes last so that in restricted mode an INACTIVE vehicle stays disabled
            // even when a feature flag is on.
            if (appPreferences().isRestrictedMode() && lastUpdateTime.equalsIgnoreCase("INACTIVE")) {
                imgPlay.setEnabled(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dismisses the info dialog after 60 seconds (60000 ms). The 1000 ms ticks do nothing.
     */
    private void startDismissTimer() {
        CountDownTimer timer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                if (infoWindowAdapter.isShowing()) {
                    infoWindowAdapter.dismiss();
                }
            }
        };
        // No reference is kept, so each call starts its own countdown, and none can be cancelled.
        timer.start();
    }

    /**
     * mapContainer starts null, so this may run only after it has been assigned the tooltip
     * layout.
     */
    private void findTooltipViews() {

        imgVehicleTop = (ImageView) mapContainer.findViewById(R.id.ttPWR);
        imgVehicleBottom = (ImageView) mapContainer.findViewById(R.id.ttGPS);
        imgTop1 = (ImageView) mapContainer.findViewById(R.id.ttAC);
        imgTop2 = (ImageView) mapContainer.findViewById(R.id.ttIGN);
        imgTop3 = (ImageView) mapContainer.findViewById(R.id.ttDoor);
        imgTop4 = (ImageView) mapContainer.findViewById(R.id.ttFual);
        textTop1 = (TextView) mapContainer.findViewById(R.id.ttParking);
        textTop2 = (TextView) mapContainer.findViewById(R.id.ttDuration);
        textTop3 = (TextView) mapContainer.findViewById(R.id.ttDistance);
        textTop4 = (TextView) mapContainer.findViewById(R.id.ttLocation);
        textTop5 = (TextView) mapContainer.findViewById(R.id.ttSpeed);
        textTop6 = (TextView) mapContainer.findViewById(R.id.ttOdometer);
        textTop7 = (TextView) mapContainer.findViewById(R.id.txtFual);
        alertText = (TextView) mapContainer.findViewById(R.id.badge);

        fuelPanel = (ViewGroup) mapContainer.findViewById(R.id.panelFuel);
        textStatusLabel = (TextView) mapContainer.findViewById(R.id.tv_last_duration);
        textVehicleLabel = (TextView) mapContainer.findViewById(R.id.tv_last_parking);
        textTypeLabel = (TextView) mapContainer.findViewById(R.id.tv_last_distance);
    }

    /**
     * Resets every filter selection. The lists are cleared in place, so adapters built on them see
     * the change after notifyDataSetChanged.
     */
    private void clearFilters() {
        companyFilter = "";
        selectedGroupNames = "";
        selectedBranchId = "";
        savedBranchName = "";

        // Clear all selected values
        selectedCompany = null;
        Log.e("clearfilter", "comapyid " + selectedCompany);
        selectedCompany2 = null;
        selectedDriver = null;
        selectedBranch = null;
        branchIds2.clear();
        branchLabels.clear();
        groupIds.clear();
        // The company lists filled by loadCompanies are not cleared, so the company choices remain
        // after a reset.
        companyIds.clear();
        vehicleNames.clear();
        branchIds.clear();
        // Adapters may not exist yet if the filter dialog was never opened.
        if (adapterDrivers != null)
            adapterDrivers.notifyDataSetChanged();
        if (adapterVehicles != null)
            adapterVehicles.notifyDataSetChanged();
        if (adapterAlerts != null)
            adapterAlerts.notifyDataSetChanged();
        if (adapterRaw != null)
            adapterRaw.notifyDataSetChanged();
    }

    private void fetchLiveTrackingData() {
        try {
            // Returns silently when offline, so no error is shown and no call is made.
            if (!isConnected())
                return;


            c.b_2<AppConfigResponse> call = apiService().getLiveTrackingData("getLiveTrackingData", appPreferences().getUserId(), selectedCompany, selectedCompany2, selectedDriver, selectedBranch);
            call.a(new c.d<AppConfigResponse>() {
                @Override
                public void a(c.b_2<AppConfigResponse> call, c.l<AppConfigResponse> response) {
                    handleVehicleResponse(response.d());
                    // Reset only in the response callback. After a network failure, detailsPending
                    // keeps its previous value.
                    detailsPending = false;
                }

                @Override
                public void a(c.b_2<AppConfigResponse> call, Throwable t) {
                    showError(activity.getString(R.string.oops_something_wrong_server));
                }

            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills companyNames and companyIds2 as parallel lists. Index 0 is "All" with id "0", and each
     * later index pairs a name with its id.
     */
    private void loadCompanies() {
        branchProgress.setVisibility(View.VISIBLE);
        try {
            c.b_2<AppConfigResponse> call = apiService().getCompany("getCompany", appPreferences().getUserId(), null);
            call.a(new c.d<AppConfigResponse>() {
                @Override
                public void a(c.b_2<AppConfigResponse> call, c.l<AppConfigResponse> response) {
                    try {
                        // The spinner is hidden and the filter panel shown before parsing, so the
                        // panel appears even when the response turns out to be an error.
                        branchProgress.setVisibility(View.INVISIBLE);
                        filterPanel.setVisibility(View.VISIBLE);
                        arrowImage.setVisibility(View.VISIBLE);
                        AppConfigResponse baseResponse = response.d();
                        o jsonObject;
                        if (baseResponse != null) {
                            if (baseResponse.result.equals("SUCCESS")) {
                                // The lists are cleared only when data is non-empty. An empty
                                // SUCCESS response keeps the previous entries.
                                if (baseResponse.data.size() > 0) {
                                    companyNames.clear();
                                    companyIds2.clear();
                                    companyIds2.add("0");
                                    companyNames.add("All");
                                    for (int i = 0; i < baseResponse.data.size(); i++) {
                                        jsonObject = baseResponse.data.get(i);
                                        String COMPANY_ID = jsonObject.b("COMPANYID").c();
                                        String COMPANYNAME = jsonObject.b("COMPANYNAME").c();
                                        // A repeated name gets a trailing space so that the two
                                        // entries differ. For example, two "Acme" rows become
                                        // "Acme" and "Acme ".
                                        if (companyNames.contains(COMPANYNAME)) {
                                            COMPANYNAME = COMPANYNAME + " ";
                                        }
                                        companyNames.add(COMPANYNAME);
                                        // The id is added in the same step as its name to keep
                                        // both lists aligned by index.
                                        companyIds2.add(COMPANY_ID);
                                    }

                                }
                            } else {
                                showError(activity.getString(R.string.oops_something_wrong_server));
                            }
                        } else {
                            showError(activity.getString(R.string.oops_something_wrong_server));
                        }

                    } catch (Exception e) {
                        showError("error");
                        e.printStackTrace();
                    }
                }

                @Override
                public void a(c.b_2<AppConfigResponse> call, Throwable t) {
                    // On failure only the spinner is hidden; the filter panel stays as it was.
                    branchProgress.setVisibility(View.INVISIBLE);
                    showError(activity.getString(R.string.oops_something_wrong_server));
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the stored vehicle fields into the tooltip views. The port icons are built in a
     * separate try, so an error in the first part does not stop them.
     */
    private void populateTooltip() {
        try {
            textTop4.setText(location);

            // These three display types use the personal-tracker layout; every other type uses the
            // vehicle layout.
            if (displayType.equalsIgnoreCase("Personal Tracker") || displayType.equalsIgnoreCase("Male") || displayType.equalsIgnoreCase("Female")) {
                viewPersonalTooltip.setVisibility(View.VISIBLE);
                viewVtsTooltip.setVisibility(View.GONE);
                tvBatteryPercentPersonal.setText(batteryPercent);
                tvDeviceTypePersonal.setText(deviceModel);

                // Switches the scroll area to wrap content only while the panel offset is below 2.
                if (panelOffset < 2) {
                    nsvTooltip.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                }

            } else {
                viewPersonalTooltip.setVisibility(View.GONE);
                viewVtsTooltip.setVisibility(View.VISIBLE);

            }
            // With the control visible the bottom bar uses five weight units; without it, four, so
            // the remaining items fill the width.
            if (imgPlay.isEnabled()) {
                imgPlay.setVisibility(View.VISIBLE);
                immobilizeText.setVisibility(View.VISIBLE);
                panelSpinner.setVisibility(View.VISIBLE);
                bottomTooltipLayout.setWeightSum(5);
            } else {
                imgPlay.setVisibility(View.GONE);
                immobilizeText.setVisibility(View.GONE);
                panelSpinner.setVisibility(View.GONE);
                bottomTooltipLayout.setWeightSum(4);

            }
            // Icons and switches are refreshed on every tooltip update from the current status
            // strings.
            updateStatusIcons();
            progressBar.setVisibility(View.INVISIBLE);
            textTop6.setText(addressText);
            textTop5.setText(selectedTripId + " " + selectedTripType);
            textTop2.setText(travelDistance);
            textTop3.setText(sortOrder);
            textTop1.setText(stopDuration);
            textFrom.setText(vehicleNumber);
            // A date that cannot be parsed only shows a toast; the fields after this block are
            // still filled.
            try {
                dateText.setText(AppUtils.formatDate("dd-MM-yyyy", dataReceivedTime));
                textTripCount.setText(AppUtils.formatDate("dd-MM-yyyy hh:mm:ss", dataReceivedTime, "hh:mm a"));

            } catch (Exception e) {
                Toast.makeText(activity, "Improper date formate", Toast.LENGTH_SHORT).show();

            }
            avgValueText.setText(averageSpeed + " " + selectedTripType);
            maxValueText.setText(maxSpeed + " " + selectedTripType);
            alertText.setText(alert);
            textTop7.setText(fuel);
            textStatusLabel.setText(lastRunningDuration);
            textVehicleLabel.setText(lastParkDuration);
            textTypeLabel.setText(lastRunningDistance);
            // For these package names the fuel icon and panel are hidden. The null checks cover
            // layouts that lack those views.
            if (packageName.contains("balin") || packageName.contains("routeinfotechtrackingsolution")) {
                if (imgTop4 != null)
                    imgTop4.setVisibility(View.GONE);
                if (fuelPanel != null)
                    fuelPanel.setVisibility(View.GONE);
            }
            tvVehicleLicenceExpire.setText(" : " + licenceExpiry);

            if ("com.taltator.aryagps.vts".contains("sigvts")) {
                if (driverDataPanel.getVisibility() == View.VISIBLE) {

                    try {
                        JSONArray array = new JSONArray(branchFilter);
                        String driverImage = "0", driverNo1 = "", driverNo2 = "", driverName = "";
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject driverDetails = array.getJSONObject(i);
                            driverName = driverDetails.getString("DRIVER_NAME");
                            driverNo1 = driverDetails.getString("DRIVER_NO");
                            if (driverDetails.has("DRIVER_NO2"))
                                driverNo2 = driverDetails.getString("DRIVER_NO2");
                            if (driverDetails.has("DRIVER_IMG"))
                                driverImage = driverDetails.getString("DRIVER_IMG");
                        }

                        tvDriverNo1.setVisibility(View.VISIBLE);
                        tvDriverNo2.setVisibility(View.VISIBLE);
                        //Adding driver details
                        tvDriverName.setText(driverName);
                        tvDriverNo1.setText(driverNo1);
                        tvDriverNo2.setText(driverNo2);
                        if (driverNo1.equalsIgnoreCase("") || driverNo1.equalsIgnoreCase("NONUMBER"))
                            tvDriverNo1.setVisibility(View.GONE);
                        if (driverNo2.equalsIgnoreCase("") || driverNo2.equalsIgnoreCase("NONUMBER"))
                            tvDriverNo2.setVisibility(View.GONE);
                        if (driverImage.equals("0")) {
                            imgDriver.setImageResource(R.drawable.delivery_man);
                        } else {

                            String baseUrl = AppPreferences.getInstance(activity).getBaseUrl();
                            String subString = String.valueOf(baseUrl.charAt(baseUrl.length() - 1));
                            if (!subString.equals("/")) {
                                baseUrl = baseUrl + "/";
                            }
                            t.a(getAppContext()).a(baseUrl + "jsp/showimage.jsp?imageId=" + driverImage).a(p.NO_CACHE).a().a(q.NO_CACHE).a(200, 200).a(new ImageTransformer()).a(imgDriver, new com.c.a.e() {
                                @Override
                                public void a() {
                                    Log.e("dsds", "dsd");
                                }

                                @Override
                                public void b() {
                                    Log.e("dsds", "dsd");
                                }
                            });
                        }

                        if (isActive)
                            bottomSheetBehavior.a(locationPanel.getHeight());
                    } catch (Exception e) {

                        e.printStackTrace();
                        Log.e(logTag, "error_in_Driver : " + e.getMessage());
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        //Add Icons below vehicle speed and extra details

        try {
            String portInfo = AppPreferences.getInstance(activity).getPortInfo();
            // An empty port list leaves the previously added port views in place.
            if (!portInfo.equals("")) {
                String[] portArray = portInfo.split(",");
                // Cleared before adding, so repeated calls do not stack duplicate port views.
                portsPanel.removeAllViews();
                for (final String port : portArray) {
                    // The FUEL port is dropped unless screenRights contains that entry.
                    if (port.equalsIgnoreCase("FUEL") && !AppConstants.screenRights.contains("1449")) {
                        continue;
                    }
                    TooltipPortView portView = new TooltipPortView(activity);
                    // The raw status for the key passes through dataHelper before it is displayed.
                    String value = getStatusByKey(port);
                    value = dataHelper.getPortValue(port, value);
                    portView.setPortData(port, value);
                    portsPanel.addView(portView);
                }
            }
        } catch (Exception e) {
            Log.e(logTag, "Ex_In_Tooltip_icon : " + e.getMessage(), e);
        }
    }

    /**
     * Prepares for following the selected vehicle. The old position is cleared and the selection
     * recorded before the follow check and startTimer, so both start from the new selection.
     */
    private void resetVehicleView() {
        lastLatLng = null;
        showBuildings = true;
        hasDriverInfo = true;
        lastVehicleId = selectedDriver;
        setPanelTranslationX(0);
        appPreferences().clearSpToken();
        filterPanel.setVisibility(View.GONE);
        arrowImage.setVisibility(View.GONE);
        // The filter panel and arrow are hidden above, before this check runs.
        checkFollowedVehicleVisible(selectedDriver);
        startTimer();
    }

    private void expandBottomSheet() {
        boolean isDriverActive = "com.taltator.aryagps.vts".contains("sigvts") && driverDataPanel.getVisibility() == View.VISIBLE;

        if (isDriverActive) {
            bottomSheetBehavior.a(0);
            bottomSheetBehavior.b(BottomSheetBehavior.STATE_COLLAPSED);
            bottomSheetBehavior.a(true);
            filterSpinner.setPadding(0, 0, 0, 0);
            return;
        }

        // From the collapsed state, the padding reset is posted so that it runs after the current
        // layout pass; the map call is also deferred to a later pass of the message loop.
        if (bottomSheetBehavior.b() == BottomSheetBehavior.STATE_COLLAPSED) {
            bottomSheetBehavior.a(0);
            filterSpinner.post(() -> filterSpinner.setPadding(0, 0, 0, 0));
            new Handler().post(() -> googleMap.a(0, 30, 0, 0));
        } else {
            // Any other state is handled by toggleBottomSheet.
            toggleBottomSheet();
        }
    }
}
