package com.taltator.flitrack.vts.fragments;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.AppCompatCheckBox;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;
import com.google.android.gms.maps.e;
import com.google.android.gms.maps.model.LatLng;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.taltator.aryagps.vts.R;
import com.taltator.flitrack.vts.extra.AppConstants;
import com.taltator.flitrack.vts.extra.AppUtils;
import com.taltator.flitrack.vts.main.AdvancePlayBack;
import com.taltator.flitrack.vts.main.DriverActivity;
import com.taltator.flitrack.vts.main.ImmobilizeActivity;
import com.taltator.flitrack.vts.main.MainActivity;
import com.taltator.flitrack.vts.main.RoutInfoReportsActivity;
import com.taltator.flitrack.vts.model.Vehicle2;
import com.taltator.flitrack.vts.reports.AlertReport;
import com.taltator.flitrack.vts.widgets.BaseFragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Live tracking screen with company, branch, group and vehicle pickers that filter the map, plus
 * the action panel for the selected vehicle. The fragment is itself the listener for clicks, list
 * items, spinner selection and switch changes.
 */
public class LiveTracking extends BaseFragment
        implements View.OnClickListener, AdapterView.OnItemClickListener,
        AdapterView.OnItemSelectedListener, CompoundButton.OnCheckedChangeListener,
        com.google.android.gms.maps.c_2.d, com.google.android.gms.maps.c_2.g, com.google.android.gms.maps.c_2.h, e,
        com.google.maps.android.a.c_2.b_2<Vehicle2>, com.google.maps.android.a.c_2.d<Vehicle2> {

    private ViewGroup rootLayout;
    private int trackedVehicleId;
    private int vehicleId;
    ArrayList<com.google.android.gms.maps.model.e> circle;
    private AppCompatCheckBox optionCheckBox;
    private Dialog dialog;
    public ArrayList<String> arrayList;
    private ArrayList<String> vehicleIds;
    private ArrayList<String> groupIds;
    private ArrayList<String> branchIds2;
    private TextView immobilizeStatusText;
    private Button companyButton;
    private Button vehicleButton;
    private Button doneButton;
    private Button groupButton;
    private ListView companyListView;
    private ListView vehicleListView;
    @BindView
    Button btnBranch;
    private ListView groupListView;
    private ArrayList<String> companyNames;
    private ArrayList<String> companyIds2;
    public boolean mapReady;
    private String selectedCompany;
    private String selectedGroup;
    private String selectedVehicles;
    private String selectedBranch;
    private LatLng oldLatLng;
    private android.support.v4.a.j activity;
    private String lastCommand;
    private String DIRECTION_LINK;
    private String MAP_LINK;
    private boolean isTracking;
    private boolean isRefreshing;
    public boolean loadData;
    /**
     * Vehicles keyed by their integer id; cleared together with vehicleList and filterList when a
     * new selection is applied.
     */
    private Hashtable<Integer, Vehicle2> vehicleTable;
    private ArrayList<Vehicle2> vehicleList;
    private ArrayList<Vehicle2> filterList;
    private Spinner filterSpinner;
    private ImageView arrowImage;
    @BindView
    ViewGroup driverDataPanel;
    private com.google.maps.android.a.c_2<Vehicle2> mClusterManager;
    public Vehicle2 selectedVehicle;
    private ArrayList<JSONObject> vehicleObjectsArray;
    private ArrayList<Vehicle2> followedVehicles;
    private MainActivity mainActivity;
    public boolean detailsShown;
    @BindView
    ListView lvBranch;
    @BindView
    ViewGroup toolTipDataPanel;
    @BindView
    TextView tvCollectData;
    @BindView
    TextView tvDriverNo1;
    @BindView
    TextView tvDriverNo2;
    public int selectedIndex = 0;
    private com.google.android.gms.maps.c_2 googleMap = null;
    private ViewGroup mapContainer = null;
    private String vehicleNumber = "";
    private String vehicleAddress = "";
    private String driverInfo = "";
    private String alert = "";
    private String plate = "";
    private String vehicleDate = "";
    private String selectedTripId = "0";
    private String selectedTripType = "";
    private String trackFromTime = "";
    private String trackToTime = "";
    private String vehicleType = "";
    private String imei = "";
    /**
     * Kept as the strings "TRUE"/"FALSE" and passed unchanged to ImmobilizeActivity.
     */
    private String isImmobilize = "FALSE";
    private String isSecurity = "FALSE";
    private RelativeLayout contentPanel = null;
    /**
     * When not null, this is used in preference to trackedVehicleId by the alert, playback,
     * settings and stoppage actions.
     */
    private String lastVehicleId = "";
    /**
     * Set to 1 while a selection from the Done button is loading, and back to 0 on the
     * timer-driven path.
     */
    private int loadState = 0;
    private String companySelection = "";
    private int count = 0;

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        // Each switch change sends one command at once. The command is not sent again when the
        // switch is set to the same state it already had.
        if (buttonView.getId() == R.id.swImmobilize) {

            if (isChecked) {
                // The icon changes before the command result is known, so it shows the requested
                // state rather than a confirmed one.
                immobilizeStatusText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.imz_yellow_on, 0, 0);

                // Record the command before starting the task so it names this request when the
                // result comes back.
                lastCommand = "immobilize on";
                CommandTask commandTask = new CommandTask();
                // Argument order is imei, "On"/"Off", command type, vehicle id as a string.
                commandTask.execute(imei, "On", "IMMOBILIZE", vehicleId + "");

            } else {
                immobilizeStatusText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.imz_yellow_off, 0, 0);

                lastCommand = "immobilize off";
                CommandTask commandTask = new CommandTask();
                commandTask.execute(imei, "Off", "IMMOBILIZE", vehicleId + "");
            }

            // The immobilize state is re-read only when the access checker asks for it; the
            // security switch never triggers a refresh.
            if (getAccessChecker().shouldRefresh())
                refreshImmobilizeState();
        } else if (buttonView.getId() == R.id.swSecurity) {

            // The security switch only sends a command; unlike the immobilize switch, it has no
            // icon to update.
            if (isChecked) {

                lastCommand = "security on";
                CommandTask commandTask = new CommandTask();
                commandTask.execute(imei, "On", "SECURITY", vehicleId + "");

            } else {

                lastCommand = "security off";
                CommandTask commandTask = new CommandTask();
                commandTask.execute(imei, "Off", "SECURITY", vehicleId + "");

            }
        }


    }

    @Override
    public void onClick(View v) {


        switch (v.getId()) {


            case R.id.img_back:

                resetMapView();
                break;

            case R.id.btnDone:

                // Old vehicles are dropped before the new filter is read, so the map never mixes
                // vehicles from two selections.
                vehicleList.clear();
                filterList.clear();
                vehicleTable.clear();
                mClusterManager.e();
                // A company chosen earlier is kept; branch, group and vehicles are always re-read
                // from their lists.
                if (selectedCompany == null)
                    selectedCompany = AppUtils.getCheckedIds(companyListView, companyIds2);
                selectedBranch = AppUtils.getCheckedIds(lvBranch, branchIds2);
                selectedGroup = AppUtils.getCheckedIds(groupListView, groupIds);
                selectedVehicles = getCheckedItemsAsString(vehicleListView, vehicleIds);

                try {

                    loadState = 1;

                    // With count == 1 the data is loaded directly. Otherwise tracking state is
                    // reset and the refresh timer starts.
                    if (count == 1) {

                        loadLiveTrackingData(selectedVehicles);

                    } else {

                        // Cleared so that no position from the previous selection carries over to
                        // the new one.
                        oldLatLng = null;
                        isTracking = true;
                        isRefreshing = true;
                        loadState = 0;
                        resetTripState();
                        checkFollowedVehicleVisible(selectedVehicles);
                        setPanelTranslationX(0);
                        contentPanel.setVisibility(View.GONE);
                        arrowImage.setVisibility(View.GONE);
                        startTimer();

                    }

                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
                break;


            case R.id.btn_branch:

                // Prefer the stored company selection and fall back to whatever is checked in the
                // company list.
                String company = null;

                if (selectedCompany != null)
                    company = selectedCompany;

                else {
                    company = AppUtils.getCheckedIds(companyListView, companyIds2);
                }


                // A second tap on an open branch list only closes it.
                if (lvBranch.getVisibility() == View.VISIBLE) {
                    lvBranch.setVisibility(View.GONE);
                    btnBranch.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.down_arrow, 0);


                } else if (company != null) {
                    companyListView.setVisibility(View.GONE);
                    companyButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.down_arrow, 0);

                    vehicleListView.setVisibility(View.GONE);
                    vehicleButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.down_arrow, 0);

                    groupListView.setVisibility(View.GONE);
                    groupButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.down_arrow, 0);

                    // Opening a dependent list enables Done, so a selection can be applied without
                    // choosing every level.
                    doneButton.setEnabled(true);


                    try {

                        loadBranches(company);

                    } catch (Exception e) {
                        ThrowableExtension.printStackTrace(e);
                    }


                } else {
                    // Branches cannot be loaded without a company, so the list stays closed and
                    // the user is prompted.
                    lvBranch.setVisibility(View.GONE);
                    btnBranch.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.down_arrow, 0);

                    AppUtils.showMessage(activity, activity.getString(R.string.please_select_company));

                }
                break;


            case R.id.btnVehicle:

                // Each level uses its stored selection if there is one, otherwise the checked
                // items of its list.
                String vgrp = null, vcom = null, vbrh = null;
                if (selectedCompany != null)
                    vcom = selectedCompany;
                else {
                    vcom = AppUtils.getCheckedIds(companyListView, companyIds2);
                }
                if (selectedBranch != null)
                    vbrh = selectedBranch;
                else {
                    vbrh = AppUtils.getCheckedIds(lvBranch, branchIds2);
                }
                if (selectedGroup != null)
                    vgrp = selectedGroup;
                else {
                    vgrp = AppUtils.getCheckedIds(groupListView, groupIds);
                }

                companyListView.setVisibility(View.GONE);
                companyButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.down_arrow, 0);

                if (vehicleListView.getVisibility() == View.VISIBLE) {
                    vehicleListView.setVisibility(View.GONE);
                    vehicleButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.down_arrow, 0);

                } else if (vehicleListView.getVisibility() == View.GONE && vgrp != null && vcom != null && vbrh != null || vehicleListView.getVisibility() == View.GONE && vgrp != null && vcom != null || vehicleListView.getVisibility() == View.GONE && vcom != null) {

                    // The condition above needs only a hidden list and a company. Group and branch
                    // may still be null here, because the last alternative covers the first two.
                    loadVehicles(vcom, vgrp, vbrh);


                } else {
                    vehicleListView.setVisibility(View.GONE);
                    vehicleButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.down_arrow, 0);

                    AppUtils.showMessage(activity, activity.getString(R.string.please_select_company));

                }

                break;

            case R.id.btnGroup:

                // Branch is optional for groups: the two load paths below differ only in whether
                // branch2 is known, and both pass it through to loadGroups.
                String company2 = null, branch2 = null;
                if (selectedCompany != null)
                    company2 = selectedCompany;

                else {
                    company2 = AppUtils.getCheckedIds(companyListView, companyIds2);
                }
                if (selectedBranch != null)
                    branch2 = selectedBranch;

                else {
                    branch2 = AppUtils.getCheckedIds(lvBranch, branchIds2);
                }

                if (groupListView.getVisibility() == View.VISIBLE) {
                    groupListView.setVisibility(View.GONE);
                    groupButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.down_arrow, 0);

                } else if (company2 != null && branch2 != null && groupListView.getVisibility() == View.GONE) {
                    companyListView.setVisibility(View.GONE);
                    companyButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.down_arrow, 0);

                    vehicleListView.setVisibility(View.GONE);
                    vehicleButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.down_arrow, 0);

                    lvBranch.setVisibility(View.GONE);
                    btnBranch.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.down_arrow, 0);

                    doneButton.setEnabled(true);

                    try {

                        loadGroups(company2, branch2);

                    } catch (Exception e) {
                        ThrowableExtension.printStackTrace(e);
                    }


                }
                else if (company2 != null && groupListView.getVisibility() == View.GONE) {
                    companyListView.setVisibility(View.GONE);
                    companyButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.down_arrow, 0);

                    vehicleListView.setVisibility(View.GONE);
                    vehicleButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.down_arrow, 0);

                    lvBranch.setVisibility(View.GONE);
                    btnBranch.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.down_arrow, 0);

                    doneButton.setEnabled(true);

                    try {

                        loadGroups(company2, branch2);

                    } catch (Exception e) {
                        ThrowableExtension.printStackTrace(e);
                    }


                } else {
                    groupListView.setVisibility(View.GONE);
                    groupButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.down_arrow, 0);

                    AppUtils.showMessage(activity, activity.getString(R.string.please_select_company));
                }
                break;

            case R.id.btnCompany:

                if (companyListView.getVisibility() == View.GONE) {

                    companyListView.setVisibility(View.VISIBLE);
                    groupListView.setVisibility(View.GONE);
                    vehicleListView.setVisibility(View.GONE);

                    lvBranch.setVisibility(View.GONE);

                    companyButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.rotatedrawable, 0);
                    groupButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.down_arrow, 0);
                    vehicleButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.down_arrow, 0);
                    btnBranch.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.down_arrow, 0);
                    // Restore the previous checks before the list is shown again.
                    setSelectedItems(companySelection, companyListView);


                    // Row 0 is checked exactly when areAllItemsChecked reports that every company
                    // is checked.
                    companyListView.setItemChecked(0, areAllItemsChecked(companyListView, companyNames));



                } else {

                    companyListView.setVisibility(View.GONE);

                    companyButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.down_arrow, 0);
                }


                break;

            case R.id.panel_share:
                // An empty address or "--" counts as no location, so nothing is shared.
                if (vehicleAddress.equals("") || vehicleAddress.trim().equalsIgnoreCase("--")) {
                    Toast toast = Toast.makeText(activity, activity.getString(R.string.location_not_available), Toast.LENGTH_SHORT);
                    toast.show();
                } else {
                    // The shared text has three lines: vehicle number, the time of sharing (not
                    // the vehicle's last fix) in dd-MM-yyyy HH:mm, and the address.
                    String shareBody = getString(R.string.vehicle_number).concat(" : ").concat(vehicleNumber).concat("\n")
                            .concat(getString(R.string.date_time).concat(" : ")
                                    .concat(new SimpleDateFormat("dd-MM-yyyy HH:mm", Locale.getDefault()).format(new Date())).concat("\n")
                                    .concat(getString(R.string.location)).concat(" : ").concat(vehicleAddress));
                    Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                    sharingIntent.setType("text/plain");
                    sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                    try {
                        // If no activity handles the intent, the failure is only logged.
                        startActivity(Intent.createChooser(sharingIntent, "Select an action"));
                    } catch (ActivityNotFoundException anfe) {
                        Log.e("error", "try again");

                    }
                }
                break;

            case R.id.panel_window:
                Intent intent;
                // A vehicle id of "0" from the main activity means no single vehicle is set there,
                // so details open directly. Any other id first asks whether to stop following it.
                if (mainActivity.getVehicleId().equalsIgnoreCase("0")) {
                    tvCollectData.setVisibility(View.GONE);
                    mainActivity.showVehicleInfo(selectedVehicle, selectedTripType, selectedTripId, followedVehicles, vehicleObjectsArray);
                    stopFollowing();
                } else
                    showUnfollowDialog();
                break;
            case R.id.ttAlert:
                // An alert value of "0" means there is nothing to report.
                if (alert.equals("0")) {
                    Toast toast = Toast.makeText(activity, activity.getString(R.string.no_alert_is_available), Toast.LENGTH_LONG);
                    toast.show();
                } else {
                    intent = new Intent(activity, AlertReport.class);
                    intent.putExtra("vehicleId", lastVehicleId != null ? lastVehicleId + "" : trackedVehicleId + "");
                    startActivity(intent);
                }


                break;
            case R.id.ttPlayback:
                // Stop the refresh timer before leaving for playback.
                cancelTimer();
                intent = new Intent(activity, AdvancePlayBack.class);
                intent.putExtra("vehicletype", vehicleType);
                intent.putExtra(" ", selectedTripType);
                // Here the id travels as an int extra, so lastVehicleId must parse as an int. The
                // other screens receive it as a String.
                intent.putExtra("vehicleId", lastVehicleId != null ? Integer.parseInt(lastVehicleId) : trackedVehicleId);
                startActivity(intent);

                break;
            case R.id.iv_add_trip:
                showAddTrip();

                break;
            case R.id.btn_google_map_route:
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(DIRECTION_LINK)));
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
                break;
            case R.id.btn_google_map:
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(MAP_LINK)));
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
                break;
            case R.id.ttDriver: {
                if ("com.example.tracker.vts".contains("sigvts")) {
                    driverDataPanel.setVisibility(View.VISIBLE);
                    toolTipDataPanel.setVisibility(View.GONE);

                    // Posted so the panel has been laid out and getHeight() returns its measured
                    // height when the spinner padding is set.
                    driverDataPanel.post(new Runnable() {
                        @Override
                        public void run() {
                            filterSpinner.setPadding(0, 0, 0, driverDataPanel.getHeight());
                        }
                    });

                    updateDriverPanel();


                } else {

                    // "NONUMBER" marks a missing number. If parsing fails part way, the values
                    // read up to that point are kept.
                    String driverNo1 = "NONUMBER";
                    String driverNo2 = "NONUMBER";
                    if (!driverInfo.equalsIgnoreCase("NONUMBER")) {
                        // driver info is a JSON array; the numbers of its last entry are kept
                        try {
                            JSONArray driverArray = new JSONArray(driverInfo);
                            for (int i = 0; i < driverArray.length(); i++) {
                                JSONObject driverData = driverArray.getJSONObject(i);
                                driverNo1 = driverData.getString("DRIVER_NO");

                                if (driverData.has("DRIVER_NO2")) {

                                    driverNo2 = driverData.getString("DRIVER_NO2");

                                }
                            }
                        } catch (Exception e) {
                            ThrowableExtension.printStackTrace(e);
                        }
                    }
                    // The driver screen opens when at least one number is known.
                    if (driverNo1.equalsIgnoreCase("NONUMBER") && driverNo2.equalsIgnoreCase("NONUMBER")) {
                        showToast(getHostContext().getString(R.string.driver_number_not_available));
                    } else {
                        intent = new Intent(activity, DriverActivity.class);
                        // The raw driver JSON is forwarded, not the parsed numbers.
                        intent.putExtra("DRIVER_INFO", driverInfo);
                        startActivity(intent);
                    }
                }
                break;
            }
            case R.id.ttSetting:

                // Without immobilize access, only a message is shown.
                if (hasImmobilizeAccess()) {
                    intent = new Intent(getHostContext(), ImmobilizeActivity.class);
                    intent.putExtra("vehicleNumber", vehicleNumber);
                    intent.putExtra("imeiNo", imei);
                    intent.putExtra("isImmobilize", isImmobilize);
                    intent.putExtra("isSecurity", isSecurity);

                    if (lastVehicleId != null)
                        intent.putExtra("vehicleId", lastVehicleId);
                    else
                        intent.putExtra("vehicleId", String.valueOf(trackedVehicleId));
                    startActivity(intent);
                } else {
                    showNoAccessMessage();
                }
                break;
            case R.id.dialogExit:
                dialog.dismiss();
                break;
        }
    }

    @OnClick
    void onClickPanelLocation() {
        toggleBottomSheet();
    }

    @OnClick
    void onClickMobile(View view) {
        String driverNo = "";
        switch (view.getId()) {
            case R.id.tv_driver_no_1:
                driverNo = tvDriverNo1.getText().toString();
                break;
            case R.id.tv_driver_no_2:
                driverNo = tvDriverNo2.getText().toString();
                break;
        }

        // ACTION_CALL dials directly and needs the CALL_PHONE permission at run time.
        Intent intent = new Intent(Intent.ACTION_CALL);
        intent.setData(Uri.parse("tel:" + driverNo));
        startActivity(intent);

    }

    @OnClick
    void onClickStoppage(View view) {
        if (hasImmobilizeAccess()) {
            // Both immobilize access and this allowed code are required; otherwise the tap does
            // nothing.
            if (AppConstants.allowedCodes.contains("1217")) {
                cancelTimer();
                try {
                    // A failure to clear the service filter is logged and does not stop the report
                    // from opening.
                    MainActivity.getInstance().getService().clearFilter("");
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
                // Same fallback as the other actions: lastVehicleId if set, else the tracked id as
                // a string.
                String vehicleId = lastVehicleId != null ? lastVehicleId : String.valueOf(trackedVehicleId);
                startActivity(new Intent(getHostContext(), RoutInfoReportsActivity.class).putExtra("ScreenName", "stoppageSummary").putExtra("vehicleId", vehicleId));
            }
        }
    }

}
