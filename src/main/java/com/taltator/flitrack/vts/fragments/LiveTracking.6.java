package com.taltator.flitrack.vts.fragments;

import android.graphics.Color;
import android.os.Handler;
import android.support.v7.widget.AppCompatCheckBox;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.BindView;
import com.github.pengrad.mapscaleview.MapScaleView;
import com.google.android.gms.maps.e;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.j;
import com.google.android.gms.maps.model.l;
import com.taltator.aryagps.vts.R;
import com.taltator.flitrack.vts.adapters.ClusterRenderer;
import com.taltator.flitrack.vts.adapters.LiveTrackVehicleListAdapter;
import com.taltator.flitrack.vts.adapters.TemperatureAdapter;
import com.taltator.flitrack.vts.model.DeviceInfo;
import com.taltator.flitrack.vts.model.Vehicle2;
import com.taltator.flitrack.vts.extra.AppConstants;
import com.taltator.flitrack.vts.extra.AppUtils;
import com.taltator.flitrack.vts.main.MainActivity;
import com.taltator.flitrack.vts.widgets.BaseFragment;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

public class LiveTracking extends BaseFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener,
        CompoundButton.OnCheckedChangeListener, com.google.android.gms.maps.c_2.d,
        com.google.android.gms.maps.c_2.g, com.google.android.gms.maps.c_2.h,
        e,
        com.google.maps.android.a.c_2.b_2<Vehicle2>, com.google.maps.android.a.c_2.d<Vehicle2> {

    @BindView(R.id.indoor_data_panel)
    ViewGroup driverDataPanel;

    @BindView(R.id.mapScaleView)
    MapScaleView mapScaleView;

    @BindView(R.id.panel_tool_tip)
    ViewGroup toolTipDataPanel;

    /**
     * Text form of the id passed to addVehicleData. It starts at "0".
     */
    public String selectedVehicleId = "0";


    public int selectedIndex = 0;
    private TextView alertText;
    private ImageView alertIcon;
    private ViewGroup panelTrip;
    private ViewGroup overSpeedPanel;
    private View geofenceLine;
    private ViewGroup portsPanel;
    private ViewGroup contentPanel;
    private ViewGroup locationPanel;
    private ViewGroup odometerPanel;
    private ViewGroup fuelPanel;
    private ViewGroup distancePanel;
    private ViewGroup speedPanel;
    private ViewGroup durationPanel;
    private EditText editTrip;
    private TextView overSpeedMinText;
    private ViewGroup lastTimeDurationPanel;
    private ViewGroup lastTimeParkingPanel;
    private ViewGroup temperaturePanel;

    private AppCompatCheckBox checkBoxSelected;
    private android.support.v7.app.l settingsDialog;

    public boolean dataLoaded;
    public boolean isActive;

    private android.support.design.widget.c_2 bottomSheetDialog;
    private TemperatureAdapter temperatureAdapter;
    private TextView textDialogTitle;
    private LiveTrackVehicleListAdapter vehicleListAdapter;

    private ProgressBar progressBar;



    private l currentSegment;


    ArrayList<LatLng> routePoints = new ArrayList<>();
    private ArrayList<Vehicle2> vehicleList;
    private Spinner filterSpinner;

    private String packageName;


    private LatLng lastLatLng;



    private String locationUrl;

    private boolean hasDriverInfo;

    private ImageView arrowImage;

    private RelativeLayout filterPanel = null;

    public boolean detailsShown;


    public boolean isMapReady;


    public ArrayList<String> filterItems;

    public Vehicle2 selectedVehicle;

    private ArrayList<JSONObject> vehicleJsonList;
    private ArrayList<Vehicle2> followedVehicles;

    private boolean detailsPending;

    ArrayList<com.google.android.gms.maps.model.e> circles;
    ArrayList<l> polylines;
    ArrayList<j> polygons;
    private android.support.v4.a.j activity;
    ArrayList<l> routePolylines = new ArrayList<>();
    ArrayList<l> inactivePolylines = new ArrayList<>();

    private com.google.maps.android.a.c_2<Vehicle2> clusterManager;
    private com.google.android.gms.maps.c_2 googleMap = null;
    private ViewGroup mapContainer = null;
    private int vehicleId;
    private String vehicleNumber = "";
    private String location = "";
    private String branchFilter = "";
    private String dataReceivedTime = "";
    private String alert = "";
    private String fromTime = "";
    private String acPort = "";
    private String lastTimeText = "";
    private String gpsPort = "";

    private String travelDistance = "";

    private String speed = "0";
    private String selectedTripId = "";
    private String selectedTripType = "";
    private String addressText = "";
    private String fuel = "";
    private String doorPort = "";
    private String fuelPort = "";
    private String lastUpdateTime = "";
    private String lastLiveData = "";

    private String displayType = "";

    private ClusterRenderer clusterRenderer;
    private String deviceModel;
    private String directionsUrl;

    private ArrayList<DeviceInfo> deviceList;


    private String imei = "";
    private String batteryPercent;
    /**
     * These defaults hold until a payload carries the matching key.
     */
    private String immobilizeState = "FALSE";
    private String isSecurity = "FALSE";
    private String securityStatus = "FAIL";
    private String immobilizeStatus = "FAIL";
    private String immobilizeState2 = "Off";
    private String securityState = "Off";

    private String stopDuration = "";


    private String lastVehicleId = "";

    /**
     * Incremented on every marker tap.
     */
    private int loadState = 0;

    private String logTag = "LiveTracking";
    private String lastRunningDistance = "";
    private String lastParkDuration = "";
    private String lastRunningDuration = "";



    private String licenceExpiry = "";

    private double currentLatitude = 0.0;
    private double currentLongitude = 0.0;

    private String averageSpeed = "0";
    private String maxSpeed = "0";



    private LatLng endPoint;
    private LatLng initialLocation;

    private boolean isFilterEnabled;


    private a.a.b.b_2 disposable2;

    private int lastIndex = 0;
    private int currentVehicleIndex = 0;

    /**
     * Appends the followed positions to the trail and selects the vehicle. With 3 followed
     * vehicles lastIndex is 2 and currentVehicleIndex is 3. With none, lastIndex is 0 and
     * currentVehicleIndex is 1.
     */
    public void addVehicleData(Vehicle2 vehicle, int fromTime,
                               ArrayList<Vehicle2> followedVehicles,
                               ArrayList<JSONObject> vehicleJsonList) {


        if (isActive) {
            stopFollowing();
        }


        // Appends rather than replaces, so entries from earlier calls stay in both lists.
        this.followedVehicles.addAll(followedVehicles);
        this.vehicleJsonList.addAll(vehicleJsonList);

        if (followedVehicles.size() > 0) {
            for (Vehicle2 u1 : followedVehicles) {
                // routePoints is only appended to here, so repeated calls extend one trail.
                // endPoint ends as the last followed position.
                routePoints.add(u1.a());
                this.endPoint = u1.a();
            }
            this.lastIndex = followedVehicles.size() - 1;
        } else {
            this.lastIndex = 0;
        }

        this.currentVehicleIndex = this.lastIndex + 1;

        // Without a map nothing is drawn, but the points stay in routePoints.
        if (googleMap != null) {
            if (isFilterEnabled) {
                currentSegment = googleMap
                        .a(new com.google.android.gms.maps.model.m()
                                .a(routePoints)
                                .a(Color.BLUE)
                                .a(3.0F));
            } else {
                currentSegment = googleMap
                        .a(new com.google.android.gms.maps.model.m()
                                .a(routePoints)
                                .a(Color.BLUE)
                                .a(3.0F));
            }
        }
        this.selectedVehicle = vehicle;
        // The stored id is the text of the int argument, for example 42 becomes "42".
        this.selectedVehicleId = String.valueOf(fromTime);
        ((MainActivity) getParentActivity()).onVehicleListUpdated();

        if (hasSelectedVehicle()) {
            showLoading(true);

            selectVehicle(selectedVehicle);
            // followVehicle runs only with a non-null selection after selectVehicle.
            if (this.selectedVehicle != null) {

                followVehicle(selectedVehicle);
            }
            moveCamera(vehicle.a(), false);
        } else {
            showNoVehicleMessage();
        }
    }

    /**
     * The list is cleared first, so null data leaves it empty and every check mark as it was.
     */
    public void setSelectedItems(String data, ListView lv) {
        filterItems.clear();

        if (data != null) {
            // Splits on bare commas without trimming. "a, b" yields "a" and " b", and " b" will
            // not match an item "b".
            filterItems.addAll(Arrays.asList(data.split(",")));
            int count = lv.getAdapter().getCount();

            for (int i = 0; i < count; i++) {
                String item = (String) lv.getAdapter().getItem(i);
                if (filterItems.contains(item)) {
                    lv.setItemChecked(i, true);
                } else {
                    lv.setItemChecked(i, false);
                }

            }
        }
    }

    /**
     * Applies one live payload to the fields and panels. Everything runs in one try block, so the
     * first missing required key (VEHICLE_ID, VEHICLE_NUMBER, LAT, LON, SPEED, SPEEDUNIT,
     * VEHICLETYPE) stops the update part way, leaving earlier fields new and later ones old.
     */
    public void updateVehicleInfo(JSONObject vehicleInfo) {

        try {

            // The temperature panel needs both access right "1611" and the key. Either one missing
            // hides it.
            if (AppConstants.accessRights.contains("1611") && vehicleInfo.has("TEMPERATURE_DATA")) {

                JSONArray arrayTemp = vehicleInfo.getJSONArray("TEMPERATURE_DATA");
                 deviceList = new ArrayList<>();
                 // An empty TEMPERATURE_DATA array replaces deviceList but leaves the panel
                 // visibility and the adapter data as they were.
                 if (arrayTemp.length()>0) {
                     temperaturePanel.setVisibility(View.VISIBLE);
                     for (int i = 0; i < arrayTemp.length(); i++) {
                         // Each temperature entry must have TEMPERATURE, TEMPERATURE_PORT and
                         // UNIT, or the whole update stops.
                         DeviceInfo deviceInfo = new DeviceInfo(arrayTemp.getJSONObject(i).getString("TEMPERATURE"),
                                 arrayTemp.getJSONObject(i).getString("TEMPERATURE_PORT"),
                                 arrayTemp.getJSONObject(i).getString("UNIT"));
                         deviceList.add(deviceInfo);
                     }
                     temperatureAdapter.setData(deviceList);
                 }

            }else {
                temperaturePanel.setVisibility(View.GONE);
            }

            vehicleId = vehicleInfo.getInt("VEHICLE_ID");
            vehicleNumber = vehicleInfo.getString("VEHICLE_NUMBER");
            currentLatitude = vehicleInfo.getDouble("LAT");
            currentLongitude = vehicleInfo.getDouble("LON");
            speed = vehicleInfo.getString("SPEED");
            selectedTripType = vehicleInfo.getString("SPEEDUNIT");
            if (vehicleInfo.has("isSpeed") && vehicleInfo.getBoolean("isSpeed")) {
                speedPanel.setVisibility(View.VISIBLE);
            }else {
                speedPanel.setVisibility(View.GONE);
            }


            lastVehicleId = String.valueOf(vehicleId);


            if (vehicleInfo.has("IGNITIONPORT") || vehicleInfo.has("ACPORT")
                    || vehicleInfo.has("POWERPORT") || vehicleInfo.has("POWERPORT")
                    || vehicleInfo.has("GPSPORT") || vehicleInfo.has("DOORPORT")
                    || vehicleInfo.has("FUELPORT")) {
                portsPanel.setVisibility(View.VISIBLE);
            }else {
                portsPanel.setVisibility(View.GONE);
            }

            // Field names do not match the keys. fromTime holds IGNITIONPORT and lastTimeText
            // holds POWERPORT. Any absent port becomes "na".
            this.fromTime = (vehicleInfo.has("IGNITIONPORT")) ? vehicleInfo.getString("IGNITIONPORT") : "na";
            this.acPort = (vehicleInfo.has("ACPORT")) ? vehicleInfo.getString("ACPORT") : "na";
            this.lastTimeText = (vehicleInfo.has("POWERPORT")) ? vehicleInfo.getString("POWERPORT") : "na";
            this.gpsPort =(vehicleInfo.has("GPSPORT")) ? vehicleInfo.getString("GPSPORT") : "na";
            this.doorPort = (vehicleInfo.has("DOORPORT")) ? vehicleInfo.getString("DOORPORT") : "na";

            // For this package name the fuel, last-running and odometer values are left untouched,
            // and their panels keep whatever visibility they had.
            if (!this.packageName.equals("com.taltator.examplefleet.vts")) {
                if (vehicleInfo.has("FUELPORT")) {
                    this.fuelPort = vehicleInfo.getString("FUELPORT");
                    this.fuel = vehicleInfo.getString("FUEL");
                    fuelPanel.setVisibility(View.VISIBLE);
                } else {
                    this.fuelPort = "na";
                    this.fuel = "0";
                    fuelPanel.setVisibility(View.GONE);
                }
            }

            // MAX_SPEED and AVG_SPEED keep their previous values when absent. Unlike LOCATION or
            // TRAVELDISTANCE, they are not reset, so a payload without them shows the last
            // vehicle's figures.
            if (vehicleInfo.has("MAX_SPEED")) maxSpeed = vehicleInfo.getString("MAX_SPEED");
            if (vehicleInfo.has("AVG_SPEED"))
                averageSpeed = vehicleInfo.getString("AVG_SPEED");

            if (vehicleInfo.has("LOCATION")) {
                this.location = vehicleInfo.getString("LOCATION");
                locationPanel.setVisibility(View.VISIBLE);
            } else {
                this.location = "";
                locationPanel.setVisibility(View.GONE);
            }

            if (vehicleInfo.has("TRAVELDURATION")) {
                durationPanel.setVisibility(View.VISIBLE);
                selectedTripId = vehicleInfo.getString("TRAVELDURATION");
            } else {
                selectedTripId = "";
                durationPanel.setVisibility(View.GONE);
            }

            if (!packageName.equals("com.taltator.examplefleet.vts")) {
                if (vehicleInfo.has("LASTRUNNINGDISTANCE")) {
                    contentPanel.setVisibility(View.VISIBLE);
                    lastRunningDistance = vehicleInfo.getString("LASTRUNNINGDISTANCE");
                } else {
                    lastRunningDistance = "";
                    contentPanel.setVisibility(View.GONE);
                }

                if (vehicleInfo.has("LASTRUNNINGDURATION")) {
                    lastTimeDurationPanel.setVisibility(View.VISIBLE);
                    lastRunningDuration = vehicleInfo.getString("LASTRUNNINGDURATION");
                } else {
                    lastRunningDuration = "";
                    lastTimeDurationPanel.setVisibility(View.GONE);
                }


                if (vehicleInfo.has("LASTPARKDURATION")) {
                    lastTimeParkingPanel.setVisibility(View.VISIBLE);
                    lastParkDuration = vehicleInfo.getString("LASTPARKDURATION");
                } else {
                    lastParkDuration = "";
                    lastTimeParkingPanel.setVisibility(View.GONE);
                }
            }

            branchFilter = vehicleInfo.has("DRIVER_INFO") ? vehicleInfo.getString("DRIVER_INFO") : "NONUMBER";
            dataReceivedTime = vehicleInfo.has("DATA_RECEIVED_TIME") ? vehicleInfo.getString("DATA_RECEIVED_TIME") : "";

            // The title is set once here and again after the details refresh, so it reflects the
            // fields read so far.
            updateActionBarTitle((isActive || dataLoaded));

            if (vehicleInfo.has("ALERT")) {
                this.alert = vehicleInfo.getString("ALERT");
                alertIcon.setVisibility(View.VISIBLE);
                alertText.setVisibility(View.VISIBLE);
            } else {
                this.alert = "";
                alertIcon.setVisibility(View.GONE);
                alertText.setVisibility(View.GONE);
            }

            if (vehicleInfo.has("TRAVELDISTANCE")) {
                distancePanel.setVisibility(View.VISIBLE);
                travelDistance = vehicleInfo.getString("TRAVELDISTANCE");
            } else {
                travelDistance = "";
                distancePanel.setVisibility(View.GONE);
            }

            if (!packageName.equals("com.taltator.examplefleet.vts")) {
                if (vehicleInfo.has("ODOMETER")) {
                    this.addressText = vehicleInfo.getString("ODOMETER");
                    odometerPanel.setVisibility(View.VISIBLE);
                } else {
                    this.addressText = "";
                    odometerPanel.setVisibility(View.GONE);
                }
            }

            if (vehicleInfo.has("STOPDURATION")) {
                stopDuration = vehicleInfo.getString("STOPDURATION");
                panelTrip.setVisibility(View.VISIBLE);
            } else {
                stopDuration = "";
                panelTrip.setVisibility(View.GONE);
            }
            // Status, type, IMEI and the immobilize and security keys also keep their previous
            // values when absent. The field defaults only hold until the first payload that has
            // them.
            if (vehicleInfo.has("VEHICLESTATUS")) {
                lastUpdateTime = vehicleInfo.getString("VEHICLESTATUS");
            }

            if (vehicleInfo.has("VEHICLETYPE")) {
                lastLiveData = vehicleInfo.getString("VEHICLETYPE");
            }

            if (vehicleInfo.has("IMEINO")) {
                imei = vehicleInfo.getString("IMEINO");
            }

            if (vehicleInfo.has("ISIMMOBILIZE")) {
                immobilizeState = vehicleInfo.getString("ISIMMOBILIZE");
            }

            if (vehicleInfo.has("ISSECURITY")) {
                isSecurity = vehicleInfo.getString("ISSECURITY");
            }

            if (vehicleInfo.has("IMMOBILIZESTATUS")) {
                immobilizeStatus = vehicleInfo.getString("IMMOBILIZESTATUS");
            }

            if (vehicleInfo.has("SECURITYSTATUS")) {
                securityStatus = vehicleInfo.getString("SECURITYSTATUS");
            }

            if (vehicleInfo.has("IMMOBILIZE")) {
                immobilizeState2 = vehicleInfo.getString("IMMOBILIZE");
            }

            if (vehicleInfo.has("SECURITY")) {
                securityState = vehicleInfo.getString("SECURITY");
            }

            batteryPercent = vehicleInfo.has("BATTERYPERCENT") ?
                    vehicleInfo.getString("BATTERYPERCENT") : "--";
            licenceExpiry = vehicleInfo.has("VEHICLE_LICENCE_EXPIRE") ?
                    vehicleInfo.getString("VEHICLE_LICENCE_EXPIRE") : "---";
            deviceModel = vehicleInfo.has("DEVICEMODEL") ?
                    vehicleInfo.getString("DEVICEMODEL") : "NODATA";

            // Runs only after all status fields are read, so it sees this payload's values.
            updateTripStatus();
            displayType = (lastLiveData);

            // VEHICLETYPE is read with getString, not has, so a payload without it throws here and
            // skips the URLs, the details refresh and the bottom sheet update. A "Personal
            // Tracker" payload must also carry GENDER.
            if (vehicleInfo.getString("VEHICLETYPE").equals("Personal Tracker")) {
                displayType = (vehicleInfo.getString("GENDER"));
            }


            // Built from the parsed doubles. LAT 23.0 and LON 72.5 give "...daddr=23.0,72.5".
            directionsUrl = "http://maps.google.com/maps?daddr=" + currentLatitude + "," + currentLongitude;
            locationUrl = "http://maps.google.com/maps?q=loc:" + currentLatitude + "," + currentLongitude;

            // The angle is only parsed; an invalid value aborts the rest of the update
            if (vehicleInfo.has("ANGLE")) {
                Float.parseFloat(vehicleInfo.getString("ANGLE"));
            }

            // While details are pending the panel is not redrawn, but the bottom sheet below still
            // updates.
            if (!detailsPending) {
                refreshDetailsPanel();
                updateActionBarTitle((isActive || dataLoaded));
            }

            updateBottomSheet(true);
        } catch (Exception e) {
            // Exceptions are reported and swallowed, so callers never see a failed update.
            com.google.a.a.a.a.a.a_2.a(e);

        }
    }

    public void setActivityFlag(boolean isTripDetails) {
        ((MainActivity) getParentActivity()).setBackArrow(isTripDetails);
    }


    /**
     * Home goes back and filter resets the layout. Both still fall through to the superclass
     * handler.
     */
    @Override
    public boolean a(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                m().onBackPressed();
                break;
            case R.id.menu_filter:
                resetLayout();
                break;
        }
        return super.a(item);
    }


    /**
     * Returns false for an empty list and for a single item, since the loop starts at 1. The bound
     * is the filter list size, not the list view count. With 4 items and positions 1 to 3 checked
     * the result is true.
     */
    public boolean areAllItemsChecked(ListView listView, ArrayList<String> filterItems) {
        boolean flag = false;
        if (filterItems.size() > 0) {
            // position 0 is skipped
            for (int i = 1; i < filterItems.size(); i++) {
                // Stops at the first unchecked position.
                flag = listView.isItemChecked(i);
                if (!flag) {
                    break;
                }
            }
        }
        return flag;
    }


    /**
     * Map-ready setup. The cluster manager and renderer exist only after this, so anything using
     * them must wait for it.
     */
    @Override
    public void a(com.google.android.gms.maps.c_2 googleMap) {
        this.googleMap = googleMap;
        AppUtils.setupMap(m(), this.googleMap);
        syncFilterSelection();


        this.googleMap.a(0, 30, 0, 0);
        googleMap.d().a(true);
        googleMap.a((com.google.android.gms.maps.c_2.g) this);

        // The location layer is turned on only when the setting allows it.
        if (getSettings().isLocationEnabled()) {
            googleMap.a(true);
        }

        googleMap.d().c(false);


        clusterManager = new com.google.maps.android.a.c_2<>(m(), this.googleMap);
        clusterRenderer = new ClusterRenderer(m(), this.googleMap, clusterManager);
        clusterRenderer.setClusteringEnabled(true);
        this.googleMap.a((com.google.android.gms.maps.c_2.h) clusterManager);
        googleMap.a((com.google.android.gms.maps.c_2.h) this);

        this.googleMap.a((com.google.android.gms.maps.c_2.c_3) clusterManager);

        clusterManager.a((com.google.maps.android.a.c_2.d<Vehicle2>) this);
        clusterManager.a((com.google.maps.android.a.c_2.b_2<Vehicle2>) this);
        clusterRenderer.a((com.google.maps.android.a.c_2.b_2<Vehicle2>) this);

        this.googleMap.a((com.google.android.gms.maps.c_2.d) this);
        googleMap.a((com.google.android.gms.maps.c_2.g) this);
        CameraPosition cameraPosition = this.googleMap.a();

        // Seeds the scale bar with the starting camera before the idle listener takes over.
        mapScaleView.a(cameraPosition.b, cameraPosition.a.a);
        // When the camera stops, update the scale bar and re-cluster the vehicles in view
        this.googleMap.a((com.google.android.gms.maps.c_2.c_3) () -> {
            mapScaleView.a(googleMap.a().b, googleMap.a().a.a);
            // Clustering is skipped while there are no vehicles.
            if (vehicleList.size() > 0) {
                new ClusterTask().execute(new LatLngBounds[]{this.googleMap.e().a().e});
            }

        });
        this.googleMap.a(new com.google.android.gms.maps.c_2.e() {
            @Override
            public void a(com.google.android.gms.maps.model.e e) {

            }
        });

    }

    @Override
    public void a(LatLng latLng) {
        resetMapView();
    }

    /**
     * Restores the default map view. lastVehicleId is cleared only when not following, so the next
     * marker tap counts as a new vehicle.
     */
    public void resetMapView() {

        if (!isActive) {
            lastVehicleId = "";
        }


        // Posted so the padding change runs after the current layout pass.
        filterSpinner.post(() -> filterSpinner.setPadding(0, 0, 0, 0));

        googleMap.d().a(true);
        (new Handler()).post(() -> googleMap.a(0, 30, 0, 0));
        // filterPanel starts as null. Any failure here is logged and the remaining steps are
        // skipped.
        try {
            hasDriverInfo = false;
            updateBottomSheet(false);
            // The timer restarts only when the filter panel was open.
            if (filterPanel.getVisibility() == View.VISIBLE) {
                filterPanel.setVisibility(View.INVISIBLE);
                arrowImage.setVisibility(View.GONE);
                startTimer();
            }

            setPanelTranslationX(0);


        } catch (Exception e) {
            Log.e("e", "e", e);
        }
    }


    /**
     * Builds a new settings dialog each call, replacing the previous reference.
     */
    public void showPlaybackSettingDialog() {
        this.settingsDialog = new android.support.v7.app.l(m());
        settingsDialog.setContentView(R.layout.dialog_live_tracking_playback_setting);
        Window window = settingsDialog.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.gravity = Gravity.CENTER;
        window.setAttributes(layoutParams);
        settingsDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Not cancelable, so only the two buttons close it.
        settingsDialog.setCancelable(false);
        editTrip = (EditText) settingsDialog.findViewById(R.id.et_over_speed);
        overSpeedMinText = (TextView) settingsDialog.findViewById(R.id.tv_over_speed_min);
        checkBoxSelected = (AppCompatCheckBox) settingsDialog.findViewById(R.id.ch_geofence);
        this.settingsDialog.findViewById(R.id.panel_stoppage).setVisibility(View.GONE);
        overSpeedPanel = (ViewGroup) this.settingsDialog.findViewById(R.id.panel_over_speed);
        geofenceLine = this.settingsDialog.findViewById(R.id.line_geofence);


        settingsDialog.findViewById(R.id.btn_positive).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Speed is validated and saved only while following. An empty field is rejected.
                if (isActive) {
                    if (editTrip.getText().toString().trim().equals("")) {
                        LiveTracking.this.showMessage(activity.getString(R.string.please_enter_valid_speed));
                        return;
                    }
                    int speed = Integer.parseInt(editTrip.getText().toString().trim());

                    // Values up to 200 pass and 201 is rejected.
                    if (speed > 200) {
                        LiveTracking.this.showMessage(activity.getString(R.string.overspeed_must_be_smaller_than_200));
                        return;
                    }
                    getSettings().setOverSpeed(speed);
                }


                // The geofence choice is saved whether or not a vehicle is followed.
                getSettings().setGeofenceAlert(checkBoxSelected.isChecked());
                setMarkersVisible(checkBoxSelected.isChecked());

                try {
                    AppUtils.hideKeyboard(LiveTracking.this.m(), editTrip);
                } catch (Exception e) {
                    com.google.a.a.a.a.a.a_2.a(e);
                }
                if (settingsDialog.isShowing()) {
                    settingsDialog.dismiss();
                }

            }
        });
        settingsDialog.findViewById(R.id.btn_negative).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    AppUtils.hideKeyboard(LiveTracking.this.m(), editTrip);
                } catch (Exception e) {
                    com.google.a.a.a.a.a.a_2.a(e);
                }
                if (settingsDialog.isShowing()) {
                    settingsDialog.dismiss();
                }
            }
        });
    }


    /**
     * Draws one segment from the last drawn point to the selected vehicle, then advances the start
     * point so the next call continues from there. Nothing is drawn until initialLocation is set.
     */
    public void drawTrail() {
        l segment = null;
        if (this.selectedVehicle != null && initialLocation != null) {
            segment = this.googleMap.a(new com.google.android.gms.maps.model.m()
                    .a(initialLocation, this.selectedVehicle.a())
                    .a(3.0F).a(Color.BLUE));
            initialLocation = this.selectedVehicle.a();
        }

        if (segment != null) {
            // Segments are kept so they can be found again later.
            inactivePolylines.add(segment);
        }
    }


    /**
     * Safe to call before anything is subscribed.
     */
    public void cancelDisposable() {
        if (disposable2 != null) {
            disposable2.a();
        }
    }

    /**
     * Cluster tap. Returning true consumes the event.
     */
    @Override
    public boolean a(com.google.maps.android.a.a_2<Vehicle2> cluster) {
        if ("com.taltator.exampletrack.vts".contains("eyesline")) {
            ArrayList<Vehicle2> list = new ArrayList<>(cluster.b());
            textDialogTitle.setText(a(R.string.total).concat(" - ").concat(String.valueOf(list.size())));
            vehicleListAdapter.setData(list);
            bottomSheetDialog.show();
        } else {
            LatLngBounds.a_2 builder = new LatLngBounds.a_2();
            for (Vehicle2 item : cluster.b()) {
                builder.a(item.a());
            }
            final LatLngBounds bounds = builder.a();
            // Padding in pixels around the bounds of the cluster's vehicles.
            final int padding = 150;
            com.google.android.gms.maps.a_2 cu = com.google.android.gms.maps.b_2.a(bounds, padding);
            googleMap.b(cu);
        }
        return true;
    }

    /**
     * Marker tap. It always returns true, so the map's default marker handling never runs.
     */
    @Override
    public boolean a(final Vehicle2 marker) {
        // Counts marker taps, including those that end in the no-vehicle message.
        loadState +=1;
        try {
            if (hasSelectedVehicle()) {
                if (lastVehicleId != null && !lastVehicleId.equalsIgnoreCase(marker.getVehicleId()+"")) {
                    if ("com.taltator.exampletrack.vts".contains("sigvts")) {
                        if (driverDataPanel.getVisibility() == View.VISIBLE) {
                            toolTipDataPanel.setVisibility(View.VISIBLE);
                            driverDataPanel.setVisibility(View.GONE);
                        }
                    }
                }

                progressBar.setVisibility(View.VISIBLE);

                // Cleared so the next live payload refreshes the details panel.
                detailsPending = false;
                lastLatLng = marker.a();
                this.lastVehicleId = String.valueOf(marker.getVehicleId());
                Log.e(logTag, "call getttoolltip from Marker click");
                showLoading(true);
                selectVehicle(marker);
                return true;
            } else {
                showNoVehicleMessage();
            }
        } catch (Exception e) {
            com.google.a.a.a.a.a.a_2.a(e);
        }
        return true;
    }
}
