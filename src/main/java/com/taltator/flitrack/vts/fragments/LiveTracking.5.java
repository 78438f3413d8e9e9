package com.taltator.flitrack.vts.fragments;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.google.android.gms.maps.e;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.g;
import com.google.android.gms.maps.model.j;
import com.google.android.gms.maps.model.l;
import com.kyleduo.switchbutton.SwitchButton;
import com.taltator.aryagps.vts.R;
import com.taltator.flitrack.vts.adapters.TemperatureAdapter;
import com.taltator.flitrack.vts.adapters.MapTypeAdapter;
import com.taltator.flitrack.vts.model.Vehicle2;
import com.taltator.flitrack.vts.extra.AppUtils;
import com.taltator.flitrack.vts.extra.DataHelper;
import com.taltator.flitrack.vts.main.MainActivity;
import com.taltator.flitrack.vts.widgets.BaseFragment;
import com.taltator.flitrack.vts.widgets.LoadingDialog2;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;
import org.json.JSONObject;

/**
 * Live tracking screen: map of vehicles with a filter panel (company, group, vehicle, branch), a
 * bottom sheet of vehicle details and an immobilizer dialog. Most setup is in onCreateView, and
 * failures there are caught, so any field bound after a failing step stays null.
 */
public class LiveTracking extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener,
        AdapterView.OnItemSelectedListener, CompoundButton.OnCheckedChangeListener,
        com.google.android.gms.maps.c_2.d, com.google.android.gms.maps.c_2.g, com.google.android.gms.maps.c_2.h, e,
        com.google.maps.android.a.c_2.b_2<Vehicle2>, com.google.maps.android.a.c_2.d<Vehicle2> {

    @BindView(R.id.ivAddTrip)
    ImageView ivAddTrip;

    @BindView(R.id.lvBranch)
    ListView lvBranch;
    @BindView(R.id.btnBranch)
    Button btnBranch;

    /**
     * Set from the "openFromVehicleStatus" argument. When true the screen is for one vehicle: the
     * filter menu item is hidden and the generic title is not restored.
     */
    public boolean isMapReady;
    public int selectedIndex = 0;
    public ArrayList<String> filterItems;
    ArrayList<l> routePolylines = new ArrayList<>();
    ArrayList<l> inactivePolylines = new ArrayList<>();
    ArrayList<LatLng> routePoints = new ArrayList<>();
    private boolean isFilterEnabled;
    public boolean detailsShown;
    private android.support.v4.a.j activity;
    ViewGroup panelTop;
    Unbinder unbinder;
    ArrayList<com.google.android.gms.maps.model.e> circles;
    ArrayList<l> polylines;
    ArrayList<j> polygons;
    private LoadingDialog2 infoWindowAdapter;
    /**
     * Starting zoom level, overridden only by the build-specific check in onCreateView.
     */
    private float defaultZoom = 15.6f;
    private l currentSegment;
    private LatLng endPoint, targetPoint, currentLatLng;
    private LatLng previousPoint = null;
    private LatLng currentPoint = null;
    private boolean hasPendingSelection;
    private boolean singleVehicleMode;
    private com.google.android.gms.maps.c_2 googleMap = null;
    private ViewGroup mapContainer = null;
    private ProgressBar progressBar, branchProgress;
    private FrameLayout layoutMapPanel;
    private ViewGroup panelTrip;
    private String vehicleNumber = "";
    private String branchId = "";
    private String selectedDriver;
    private String location = "", branchFilter = "";
    private String packageName;
    private String dataReceivedTime = "";
    private String alert = "";
    private MainActivity mainActivity;
    private String accountId;
    private String addressText = "";
    private ViewGroup mapToolbarPanel;
    private View viewMap;
    private TemperatureAdapter temperatureAdapter;
    private ViewGroup temperaturePanel;
    private Button groupButton, companyButton, vehicleButton, doneButton;
    private ArrayList<String> groupIds, companyIds, branchIds2, branchLabels;
    private ArrayList<String> companyNames, companyIds2, vehicleNames, branchIds, checkedStatusList,
            checkedTypeList, checkedGroupList;
    private g followMarker;
    private LinearLayout bottomTooltipLayout;
    private ListView groupListView, companyListView, vehicleListView;
    private boolean detailsPending;
    private RelativeLayout filterPanel = null;
    private ArrayList<JSONObject> vehicleJsonList;
    private DataHelper dataHelper;
    private Calendar calendar;
    /**
     * Reset to true whenever following stops, so the next follow starts as a first update.
     */
    private boolean isFirstUpdate = true;
    private String lastVehicleId = "";
    private ViewGroup lastTimeDurationPanel, lastTimeParkingPanel, contentPanel;
    private ArrayList<l> cachedPolylines;
    /**
     * Hashtable rejects null keys and values, so entries must be stored under non-null vehicle
     * keys.
     */
    private Hashtable markersByVehicle = null, polylinesByVehicle = null, pathsByVehicle = null;
    private String logTag = "LiveTracking";
    private ArrayList<Vehicle2> vehicleList, filteredVehicles, followedVehicles;
    private ArrayList<LatLng> routePoints2;
    private Hashtable<Integer, Vehicle2> vehicleById;
    private Spinner filterSpinner;
    private BottomSheetBehavior bottomSheetBehavior;
    private ViewGroup bottomSheetParent, fuelPanel, distancePanel, speedPanel, durationPanel, odometerPanel, portsPanel, locationPanel;
    private int vehicleId;
    private Dialog dialog;
    private ViewGroup immobilizePanel, panelTooltip;
    private TextView dialogNumber, imgImmmobilizerText, imgSecurityText, textTripCount, textFrom, dateText, maxValueText, avgValueText;

    private RelativeLayout panelDate;

    private ImageView arrowImage, imgCalendar;

    private int currentVehicleIndex = 0;
    private RelativeLayout panelSpinner;
    private SwitchButton immobilizeSwitch, securitySwitch;
    private boolean hasDriverInfo;
    private ImageView imgPlay;

    @BindView(R.id.driverDataPanel)
    ViewGroup driverDataPanel;
    private ViewGroup driverPanel;
    private ImageView alertIcon;
    private TextView immobilizeText;
    private int lastIndex = 0;
    /**
     * Stays "0" only when the fragment has no arguments; with arguments but no "windowId",
     * Bundle.getString gives null.
     */
    private String pendingVehicleId = "0";
    /**
     * Kept current by the pre-draw listener on bottomSheetParent; it is 0 until that view is first
     * drawn.
     */
    private int tooltipHeight = 0;
    private MenuItem filterMenuItem;
    private android.support.v7.app.a_2 actionBar;

    /**
     * Applies the same visibility flag to every circle, polyline and polygon. Null entries are
     * skipped, and any exception stops the loops and goes to the shared handler.
     */
    private void setMarkersVisible(boolean visible) {
        try {
            for (com.google.android.gms.maps.model.e circle : circles) {
                if (circle != null) circle.a(visible);
            }
            for (l polyline : polylines) {
                if (polyline != null) polyline.a(visible);
            }
            for (j polygon : polygons) {
                if (polygon != null) polygon.a(visible);
            }
        } catch (Exception e) {
            com.google.a.a.a.a.a.a_2.a(e);
        }
    }

    /**
     * With show true, the title becomes the vehicle number. With show false, the generic tracking
     * title is restored only when not in single-vehicle mode, so that title is not overwritten.
     */
    private void updateActionBarTitle(boolean show) {
        try {
            actionBar = ((android.support.v7.app.c_2) getContext()).g();
            if (show) {
                actionBar.a(vehicleNumber);
                // An empty dataReceivedTime is passed as null rather than as an empty string.
                actionBar.b(dataReceivedTime.equals("") ? null : dataReceivedTime);
            } else {
                if (isMapReady) return;
                actionBar.a(R.string.tracking);
                actionBar.b((String) null);
            }
        } catch (Exception e) {
            com.google.a.a.a.a.a.a_2.a(e);
        }
    }

    /**
     * With apply true, expands the sheet, but only when driver info is present. With apply false,
     * collapses it or, if not expanded, passes 0 to the behavior, and then lines the map and
     * spinner up with whatever the sheet keeps visible.
     */
    private void updateBottomSheet(boolean apply) {
        try {
            if (apply) {
                if (!hasDriverInfo) return;
                if (bottomSheetBehavior.b() != BottomSheetBehavior.STATE_EXPANDED) {
                    bottomSheetBehavior.b(BottomSheetBehavior.STATE_EXPANDED);
                }
                // Posted so tooltipHeight is read after the pending layout pass, giving the
                // spinner a bottom padding equal to the sheet's measured height.
                filterSpinner.post(() -> filterSpinner.setPadding(0, 0, 0, tooltipHeight));
                // Passes locationPanel's height, so the part left showing is the location row.
                bottomSheetBehavior.a(locationPanel.getHeight());
                googleMap.d().a(false);
            } else {
                if (bottomSheetBehavior.b() == BottomSheetBehavior.STATE_EXPANDED) {
                    bottomSheetBehavior.a(locationPanel.getHeight());
                    bottomSheetBehavior.b(BottomSheetBehavior.STATE_COLLAPSED);
                    // Build-specific: hide the sheet while the driver panel is shown
                    if ("com.example.fleetone.app".contains("fleetthree") && driverDataPanel.getVisibility() == View.VISIBLE) {
                        bottomSheetBehavior.a(0);
                        bottomSheetBehavior.a(true);
                        bottomSheetBehavior.b(BottomSheetBehavior.STATE_HIDDEN);
                    }
                } else {
                    bottomSheetBehavior.a(0);
                }
                // When details are pending, the sheet is hidden outright and the map and spinner
                // offsets drop back to 0 (30 for the map's second value).
                if (detailsPending) {
                    googleMap.a(0, 30, 0, 0);
                    filterSpinner.setPadding(0, 0, 0, 0);
                    googleMap.d().a(true);
                    bottomSheetBehavior.a(0);
                    bottomSheetBehavior.a(true);
                    bottomSheetBehavior.b(BottomSheetBehavior.STATE_HIDDEN);
                }
                // Only when the behavior reports locationPanel's height are the map and spinner
                // offset by it. Both are posted so the height they read comes after layout.
                if (bottomSheetBehavior.a() == locationPanel.getHeight()) {
                    googleMap.d().a(true);
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            googleMap.a(0, 30, 0, locationPanel.getHeight());
                        }
                    });
                    filterSpinner.post(new Runnable() {
                        @Override
                        public void run() {
                            filterSpinner.setPadding(0, 0, 0, locationPanel.getHeight());
                        }
                    });
                }
            }
        } catch (Exception e) {
            com.google.a.a.a.a.a.a_2.a(e);
        }
    }

    /**
     * Clears follow state only if a vehicle is being followed: removes its marker, cancels the
     * running subscription, and empties every path list and segment so the next follow starts
     * clean. With reset true the vehicle list is filtered again, whether or not anything was being
     * followed.
     */
    private void stopFollowing(boolean reset) {
        if (followMarker != null) {
            Log.d("FollowStop", "followstop");
            followMarker.a();
            isFirstUpdate = true;
            followMarker = null;
            // Cancelled before the lists are cleared, so no late update adds points to a trail
            // that is being torn down.
            cancelDisposable();
            followedVehicles.clear();
            vehicleJsonList.clear();
            currentLatLng = null;
            if (currentSegment != null) currentSegment.a();
            routePoints2.clear();
            routePoints.clear();
            for (l polyline : routePolylines) polyline.a();
            for (l polyline : inactivePolylines) polyline.a();
            previousPoint = null;
            currentPoint = null;
            followedVehicles.clear();
            endPoint = null;
            targetPoint = null;
            // Both indexes go back to 0 to match the emptied point lists.
            currentVehicleIndex = 0;
            lastIndex = 0;
        }
        if (reset) filterVehicles();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view can have only one parent, so any root left from an earlier onCreateView is
        // detached from its old container.
        if (mapContainer != null) {
            ViewGroup parent = (ViewGroup) mapContainer.getParent();
            if (parent != null) parent.removeView(mapContainer);
        }
        try {
            // Build-specific default zoom
            if ("com.example.fleetone.app".contains("fleettwo")) {
                defaultZoom = 17.0f;
            }
            mainActivity = (MainActivity) getActivity();
            mapContainer = (ViewGroup) inflater.inflate(R.layout.live_tracking, container, false);
            unbinder = ButterKnife.a(this, mapContainer);
            // Relies on onAttach having stored activity, which the fragment lifecycle runs before
            // onCreateView.
            dataHelper = new DataHelper(activity);
            calendar = AppUtils.getCalendar(getActivity());
            showPlaybackSettingDialog();
            initializeMap();
            // At this point isMapReady still holds any earlier value (false on first creation); it
            // is read from arguments further down.
            updateActionBarTitle(false);
            infoWindowAdapter = new LoadingDialog2(getContext());
            packageName = getSession().getAppPackage();
            progressBar = mapContainer.findViewById(R.id.pb_liveTracking);
            branchProgress = mapContainer.findViewById(R.id.pbFilter);
            layoutMapPanel = mapContainer.findViewById(R.id.map_container);
            temperatureAdapter = new TemperatureAdapter(getActivity());
            markersByVehicle = new Hashtable<>();
            polylinesByVehicle = new Hashtable<>();
            pathsByVehicle = new Hashtable<>();
            circles = new ArrayList<>();
            polylines = new ArrayList<>();
            polygons = new ArrayList<>();
            vehicleById = new Hashtable<>();
            vehicleList = new ArrayList<>();
            filteredVehicles = new ArrayList<>();
            vehicleJsonList = new ArrayList<>();
            followedVehicles = new ArrayList<>();
            routePoints2 = new ArrayList<>();
            filterSpinner = mapContainer.findViewById(R.id.spinnerMapType);
            filterSpinner.setAdapter(new MapTypeAdapter(getContext()));
            filterSpinner.setOnItemSelectedListener(this);
            portsPanel = (ViewGroup) mapContainer.findViewById(R.id.panel_ports);
            odometerPanel = (ViewGroup) mapContainer.findViewById(R.id.panelOdometer);
            fuelPanel = (ViewGroup) mapContainer.findViewById(R.id.panelFuel);
            locationPanel = (ViewGroup) mapContainer.findViewById(R.id.panelLocation);
            distancePanel = (ViewGroup) mapContainer.findViewById(R.id.panelDistance);
            speedPanel = (ViewGroup) mapContainer.findViewById(R.id.panelSpeed);
            durationPanel = (ViewGroup) mapContainer.findViewById(R.id.panelDuration);
            panelTrip = (ViewGroup) mapContainer.findViewById(R.id.panelParking);
            mapToolbarPanel = (ViewGroup) mapContainer.findViewById(R.id.panel_map_toolbar);
            mapToolbarPanel.setVisibility(View.GONE);
            panelTop = (ViewGroup) mapContainer.findViewById(R.id.cd_imgSetting);
            viewMap = mapContainer.findViewById(R.id.panel_window);
            viewMap.setOnClickListener(this);
            viewMap.setVisibility(View.GONE);
            temperaturePanel = (ViewGroup) mapContainer.findViewById(R.id.lay_temperature);
            RecyclerView temperatureList = (RecyclerView) mapContainer.findViewById(R.id.rv_temperature);
            temperatureList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
            temperatureList.setAdapter(temperatureAdapter);
            lastTimeDurationPanel = (ViewGroup) mapContainer.findViewById(R.id.panal_last_time_duration);
            lastTimeParkingPanel = (ViewGroup) mapContainer.findViewById(R.id.panal_last_time_parking);
            contentPanel = (ViewGroup) mapContainer.findViewById(R.id.panal_last_km);
            accountId = getSession().getAccountId();
            bottomSheetParent = mapContainer.findViewById(R.id.tooltip_panel);
            filterPanel = (RelativeLayout) mapContainer.findViewById(R.id.filterPanel);
            companyButton = (Button) mapContainer.findViewById(R.id.btnCompany);
            companyButton.setClickable(false);
            vehicleButton = (Button) mapContainer.findViewById(R.id.btnVehicle);
            vehicleButton.setClickable(false);
            groupButton = (Button) mapContainer.findViewById(R.id.btnGroup);
            groupButton.setClickable(false);
            btnBranch.setOnClickListener(this);
            btnBranch.setClickable(true);
            doneButton = (Button) mapContainer.findViewById(R.id.btnDone);
            arrowImage = (ImageView) mapContainer.findViewById(R.id.img_back);
            companyButton.setOnClickListener(this);
            vehicleButton.setOnClickListener(this);
            groupButton.setOnClickListener(this);
            doneButton.setOnClickListener(this);
            arrowImage.setOnClickListener(this);
            isFilterEnabled = getSession().isFilterEnabled();
            companyListView = (ListView) mapContainer.findViewById(R.id.lvCompany);
            groupListView = (ListView) mapContainer.findViewById(R.id.lvGroup);
            vehicleListView = (ListView) mapContainer.findViewById(R.id.lvVehicle);
            companyListView.setOnItemClickListener(this);
            groupListView.setOnItemClickListener(this);
            vehicleListView.setOnItemClickListener(this);
            lvBranch.setOnItemClickListener(this);

            driverPanel = (ViewGroup) mapContainer.findViewById(R.id.ttDriver);
            imgPlay = (ImageView) mapContainer.findViewById(R.id.ttSetting);
            panelSpinner = (RelativeLayout) mapContainer.findViewById(R.id.linear_ttSetting);
            panelDate = (RelativeLayout) mapContainer.findViewById(R.id.panel_share);
            imgCalendar = (ImageView) mapContainer.findViewById(R.id.ttShare);
            panelDate.setOnClickListener(this);
            textFrom = (TextView) mapContainer.findViewById(R.id.tv_vehicle_no);
            dateText = (TextView) mapContainer.findViewById(R.id.tv_date);
            textTripCount = (TextView) mapContainer.findViewById(R.id.tv_time);
            maxValueText = (TextView) mapContainer.findViewById(R.id.tv_max_value);
            avgValueText = (TextView) mapContainer.findViewById(R.id.tv_avg_value);
            alertIcon = (ImageView) mapContainer.findViewById(R.id.ttAlert);
            immobilizeText = (TextView) mapContainer.findViewById(R.id.text_immobilize);
            bottomTooltipLayout = (LinearLayout) mapContainer.findViewById(R.id.ll_bottom_tooltip);

            ImageView playbackButton = (ImageView) mapContainer.findViewById(R.id.ttPlayback);
            imgPlay.setOnClickListener(this);
            hideAlertPanel();
            playbackButton.setOnClickListener(this);
            alertIcon.setOnClickListener(this);
            driverPanel.setOnClickListener(this);
            ivAddTrip.setOnClickListener(this);

            companyNames = new ArrayList<>();
            companyIds2 = new ArrayList<>();
            vehicleNames = new ArrayList<>();
            branchIds = new ArrayList<>();
            companyIds = new ArrayList<>();
            groupIds = new ArrayList<>();
            branchIds2 = new ArrayList<>();
            branchLabels = new ArrayList<>();
            filterItems = new ArrayList<>();
            checkedStatusList = new ArrayList<>();
            checkedTypeList = new ArrayList<>();
            checkedGroupList = new ArrayList<>();
            cachedPolylines = new ArrayList<>();
            setupCompanyLists();
            setupVehicleSheet();
            // 0 means no vehicle was passed, and the single-vehicle block below checks for it.
            vehicleId = getArguments() != null ? getArguments().getInt("vehicleId") : 0;
            isMapReady = (getArguments() != null && getArguments().getBoolean("openFromVehicleStatus", false));
            if (isMapReady) {
                singleVehicleMode = true;
                ((MainActivity) getActivity()).setBackEnabled(true);
            }
            // A non-null vehicle id that came from the window screen, used together with
            // hasPendingSelection.
            pendingVehicleId = getArguments() != null ? getArguments().getString("windowId") : "0";
            hasPendingSelection = getArguments() != null && getArguments().getBoolean("openFromWindow", false);
            dialog = new Dialog(getContext());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_immobilizer);
            // The dialog cannot be dismissed with back or an outside touch. dialogExit, wired to
            // this fragment's click handler, is the way out.
            dialog.setCancelable(false);
            immobilizeSwitch = (SwitchButton) dialog.findViewById(R.id.swImmobilize);
            securitySwitch = (SwitchButton) dialog.findViewById(R.id.swSecurity);
            immobilizeSwitch.setOnCheckedChangeListener(this);
            securitySwitch.setOnCheckedChangeListener(this);

            dialogNumber = dialog.findViewById(R.id.dialogNumber);
            imgImmmobilizerText = dialog.findViewById(R.id.imgImmbilizer);
            imgSecurityText = dialog.findViewById(R.id.imgSecurity);
            Button back = dialog.findViewById(R.id.dialogExit);
            back.setOnClickListener(this);
            immobilizePanel = (ViewGroup) dialog.findViewById(R.id.panel_IMB);
            panelTooltip = (ViewGroup) dialog.findViewById(R.id.panel_SEC);
            // Starts disabled.
            imgPlay.setEnabled(false);
            setupTooltipSheet();
            // Runs before every draw and returns true so drawing goes ahead, keeping tooltipHeight
            // in step with the sheet's size.
            bottomSheetParent.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    tooltipHeight = bottomSheetParent.getHeight();
                    return true;
                }
            });
            loadGeofences();
            mapContainer.findViewById(R.id.btn_google_map).setOnClickListener(this);
            mapContainer.findViewById(R.id.btn_google_map_route).setOnClickListener(this);

            // For that package, user type 100 does not get the group filter button.
            if (getSession().getAppPackage().equalsIgnoreCase("com.example.fleetfour.app") && getSession().getUserType() == 100) {
                if (groupButton != null) {
                    groupButton.setVisibility(View.GONE);
                }
            }
            if (isMapReady) {
                if (vehicleId != 0) {
                    lastVehicleId = String.valueOf(vehicleId);
                    selectedDriver = String.valueOf(vehicleId);
                }
                Log.e(logTag, "call getttoolltip from Single vehicle from vehicle status");
            }

            if (getSession().getAppPackage().equalsIgnoreCase("com.example.fleetfour.app")) {
                ivAddTrip.setVisibility(View.VISIBLE);
            }
            // Called last because it reads bottomSheetBehavior, filterSpinner, locationPanel and
            // googleMap, which are all set up above. It returns at once when there is no driver
            // info.
            updateBottomSheet(true);
        } catch (Exception e) {
            com.google.a.a.a.a.a.a_2.a(e);
            Log.e(logTag, "Inflating ::" + e.getMessage());
        }
        return mapContainer;
    }

    @Override
    public void onAttach(Context context) {
        // Stored before super so the activity is available to the view setup that follows.
        activity = (android.support.v4.a.j) context;
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Required for onCreateOptionsMenu to be called for this fragment.
        setHasOptionsMenu(true);
    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // packageName is set in onCreateView. If that failed before setting it, the exception is
        // caught here and only logged, and the menu items are not added.
        try {
            if (!packageName.contains("fleetfive")) {
                inflater.inflate(R.menu.menu_livetracking, menu);
                // The notification item is always hidden on this screen.
                menu.findItem(R.id.action_notification).setVisible(false);
                filterMenuItem = menu.findItem(R.id.menu_filter);
                // A single vehicle opened from vehicle status has nothing to filter, so the filter
                // item is hidden.
                if (isMapReady) {
                    filterMenuItem.setVisible(false);
                }
            }
            super.onCreateOptionsMenu(menu, inflater);
        } catch (Exception ex) {
            Log.d("create option menu ", "" + ex.getMessage());
        }
    }
}
