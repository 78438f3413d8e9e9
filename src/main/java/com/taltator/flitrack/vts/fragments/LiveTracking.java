package com.taltator.flitrack.vts.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.CountDownTimer;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.AppCompatCheckBox;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.Unbinder;
import com.github.pengrad.mapscaleview.MapScaleView;
import com.google.android.gms.maps.e;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.g;
import com.google.android.gms.maps.model.j;
import com.google.android.gms.maps.model.l;
import com.google.b.o;
import com.kyleduo.switchbutton.SwitchButton;
import com.taltator.aryagps.vts.R;
import com.taltator.flitrack.vts.adapters.ClusterRenderer;
import com.taltator.flitrack.vts.adapters.LiveTrackVehicleListAdapter;
import com.taltator.flitrack.vts.adapters.TemperatureAdapter;
import com.taltator.flitrack.vts.model.DeviceInfo;
import com.taltator.flitrack.vts.model.Vehicle2;
import com.taltator.flitrack.vts.extra.AppUtils;
import com.taltator.flitrack.vts.extra.DataHelper;
import com.taltator.flitrack.vts.main.MainActivity;
import com.taltator.flitrack.vts.network.AppConfigResponse;
import com.taltator.flitrack.vts.slideDatePicker.DatePickerListener;
import com.taltator.flitrack.vts.widgets.BaseFragment;
import com.taltator.flitrack.vts.widgets.LoadingDialog2;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;
import org.json.JSONObject;

/**
 * Fragment that places vehicles from a list response on a map, keeps a heading per vehicle, and
 * for the selected vehicle either animates between followed positions or draws a trail.
 */
public class LiveTracking extends BaseFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener , AdapterView.OnItemSelectedListener, CompoundButton.OnCheckedChangeListener,
        com.google.android.gms.maps.c_2.d, com.google.android.gms.maps.c_2.g, com.google.android.gms.maps.c_2.h, e,
        com.google.maps.android.a.c_2.b_2<Vehicle2>, com.google.maps.android.a.c_2.d<Vehicle2> {

    /**
     * Static, so one value is shared by every instance of this fragment.
     */
    public static boolean sFirstRun;

    private ViewGroup odometerPanel;
    private ViewGroup fuelPanel;
    private int expandableListViewWidth;
    private int checkedCount;

    ViewGroup panelTop;

    Unbinder unbinder;

    public ArrayList<com.google.android.gms.maps.model.e> circles;
    public ArrayList<l> polylines;
    public ArrayList<j> polygons;

    private AppCompatCheckBox checkBoxSelected;

    private Dialog dialog;

    private ViewGroup locationPanel;
    private ViewGroup distancePanel;
    private ViewGroup speedPanel;
    private ViewGroup bgPanel;
    private ViewGroup mapToolbarPanel;
    private ViewGroup layoutDetailsWholePanel;
    private ViewGroup personalPanel;
    private ViewGroup overSpeedPanel;
    private ViewGroup layoutPayment;
    private ViewGroup layoutAnalysis;

    public ArrayList<String> filterItems;

    private ArrayList<String> groupIds;
    private ArrayList<String> branchIds;
    private ArrayList<String> companyIds;
    private ArrayList<String> companyIds2;
    private ArrayList<String> branchIds2;
    private ProgressBar progressBar;
    private ProgressBar pbCompany;

    private SwitchButton switchImmobilizer;
    private SwitchButton switchSecurity;
    private ViewGroup panelLeft;
    private ViewGroup panelImMob;
    private TextView leftImId;
    private TextView leftImStatus;
    private TextView leftSafeStatus;
    private LoadingDialog2 loadingDialog;
    private String password;
    private FrameLayout layoutMapPanel;
    private boolean dataPopupVisible;
    private ImageView imgImMob;
    private ImageView imgSafe;
    private ViewGroup imeiDataLayout;

    private Button vehicleButton;
    private Button groupButton;
    private Button companyButton;
    private Button doneButton;
    private ViewGroup driverDataLayout;
    private ImageView arrowImage;
    private ImageView finishImage;
    private ListView vehicleListView;
    private ListView groupListView;

    @BindView(R.id.btnBranch)
    Button btnBranch;

    private ListView companyListView;
    private String lastVehicleIdText;
    private ArrayList<String> companyNames;
    private ArrayList<String> branchLabels;
    private ArrayList<String> selectedGroupNames;
    public boolean dataLoaded;

    private ArrayList<String> checkedStatusList;
    private ArrayList<String> checkedTypeList;
    private ArrayList<String> checkedGroupList;
    private String selectedDriver;
    private String companyFilter;
    private String selectedCompany;
    private String branchFilter;
    private TextView alertText;
    private LatLng lastLatLng;
    private ArrayList<l> cachedPolylines;
    private ArrayAdapter<String> adapterVehicles;
    private ArrayAdapter<String> adapterDrivers;
    private ArrayAdapter<String> adapterAlerts;
    private ArrayAdapter adapterRaw;
    private TemperatureAdapter temperatureAdapter;
    private ArrayList<DeviceInfo> deviceList;
    private ViewGroup temperaturePanel;
    private boolean immobilizeCheck;

    private CountDownTimer playbackTimer;

    private ImageView imgTop1;
    private ImageView imgTop2;
    private ImageView imgTop3;
    private ImageView imgTop4;
    private TextView textTop1;
    private TextView textTop2;
    private TextView textTop3;
    private TextView textTop4;
    private TextView textTop5;
    private TextView textTop6;
    private TextView textTop7;
    private TextView textTop8;
    private String lastTimeText;
    private String batteryPercent;
    private android.support.v4.a.j activity;
    private String acPort;
    private String lastCommand;
    private String deviceModel;
    private boolean isRefreshing;
    private boolean isTracking;
    private boolean hasTooltipLoaded;

    private SparseBooleanArray checkedStatus;
    private SparseBooleanArray checkedType;
    private SparseBooleanArray branchChecked;
    private SparseBooleanArray checkedDriver;
    public boolean detailsOpen;

    private android.support.design.widget.c_2 bottomSheetDialog;
    private LiveTrackVehicleListAdapter vehicleListAdapter;
    private TextView textDialogTitle;
    private EditText descriptionInput;
    private Calendar calendar;
    private SimpleDateFormat dateFormat;
    private DatePickerListener dateChangeListener;
    private AlertDialog dialogPayment;
    private RelativeLayout panelDate;
    private ImageView imgCalendar;
    private TextView dateText;
    private TextView timeText;
    private TextView textPlayTime;
    private TextView textTripCount;
    private TextView selectTimeText;

    private Hashtable<Integer, Vehicle2> vehicleById;
    private ArrayList<Vehicle2> vehicleList;
    private ArrayList<Vehicle2> filteredVehicles;

    private Spinner filterSpinner;
    private ImageView imgAlert;
    private RelativeLayout filterPanel;
    private LinearLayout tripsLayout;
    private EditText editVehicleNumber;
    private android.support.v7.app.l supportDialog;
    private ViewGroup panelTooltip;
    private View bottomSheet;
    private BottomSheetBehavior bottomSheetBehavior;
    private TextView followText;
    private TextView updateText;
    private TextView distText;

    @BindView(R.id.driverDataPanel)
    ViewGroup driverDataPanel;

    private TextView speedText;
    private boolean showBuildings;
    private MenuItem filterMenuItem;

    private com.google.maps.android.a.c_2<Vehicle2> clusterManager;

    private ClusterRenderer clusterRenderer;

    private DataHelper dataHelper;

    public Vehicle2 selectedVehicle;

    private a.a.b.b_2 updateDisposable;
    private g followMarker;
    private ArrayList<JSONObject> vehicleJsonList;

    private ArrayList<Vehicle2> followedVehicles;

    private LatLng currentLatLng;
    private LatLng endPoint;
    private ArrayList<LatLng> routePoints2;
    private a.a.b.b_2 routeDisposable;
    private l currentSegment;
    private int routeIndex;
    private boolean detailsPending;
    private boolean autoOpened;
    private MainActivity mainActivity;
    private View viewMap;
    private AlertDialog alertDialog;

    private android.support.v7.app.a_2 actionBar;
    private boolean isFilterEnabled;
    private LatLng lastLocation;
    public boolean isMapReady;
    public boolean isActive;

    @BindView(R.id.imgDriver)
    ImageView imgDriver;
    @BindView(R.id.imgSetting)
    ImageView imgSetting;
    @BindView(R.id.ivAddTrip)
    ImageView ivAddTrip;
    @BindView(R.id.lvBranch)
    ListView lvBranch;
    @BindView(R.id.mapScaleView)
    MapScaleView mapScaleView;
    @BindView(R.id.nsvTooltip)
    NestedScrollView nsvTooltip;
    @BindView(R.id.panelAlert)
    RelativeLayout panelAlert;
    @BindView(R.id.panelMainMap)
    ViewGroup panelMainMap;
    @BindView(R.id.panelPlayBack)
    RelativeLayout panelPlayBack;
    @BindView(R.id.toolTipDataPanel)
    ViewGroup toolTipDataPanel;
    @BindView(R.id.tvBatteryPercentPersonal)
    TextView tvBatteryPercentPersonal;
    @BindView(R.id.tvCollectData)
    TextView tvCollectData;
    @BindView(R.id.tvDeviceTypePersonal)
    TextView tvDeviceTypePersonal;
    @BindView(R.id.tvDriverName)
    TextView tvDriverName;
    @BindView(R.id.tvDriverNo1)
    TextView tvDriverNo1;
    @BindView(R.id.tvDriverNo2)
    TextView tvDriverNo2;
    @BindView(R.id.tvVehicleLicenceExpire)
    TextView tvVehicleLicenceExpire;
    @BindView(R.id.viewPersonalTooltip)
    ViewGroup viewPersonalTooltip;
    @BindView(R.id.viewVtsTooltip)
    ViewGroup viewVtsTooltip;

    /**
     * Kept as text because it is matched against the raw VEHICLE_ID string of each response entry.
     */
    public String selectedVehicleId = "0";
    public int selectedIndex = 0;

    ArrayList<l> polylineList = new ArrayList<>();
    ArrayList<l> polylineList_copy1 = new ArrayList<>();
    ArrayList<LatLng> routePoints = new ArrayList<>();

    private float defaultZoom = 15.6F;
    private com.google.android.gms.maps.c_2 googleMap = null;
    private ViewGroup infoPanel = null;

    private String startDate = "";
    private String endDate = "";
    private String gpsPort = "";
    private String travelDistance = "";
    private String sortOrder = "";
    private String fixedLocation = "";
    private String locationDetails = "";
    private String fixedTime = "";
    private String fuel = "";
    private String doorPort = "";
    private String fuelPort = "";
    private String lastUpdateTime = "0";
    private String lastLiveData = "";
    private String displayType = "";
    private String mobileImei = "";
    private String immobilizeState = "";
    private String securityStatus = "";
    private String immobilizeStatus = "";
    private String securityState = "";
    private String vtsExpiry = "";
    private String stopDuration = "";
    private String isSecurity = "FALSE";
    private String isImmobilize = "FALSE";
    private String immobilizeResult = "FAIL";
    private String securityResult = "FAIL";
    private String immobilizeSwitch = "Off";
    private String securitySwitch = "Off";
    private String licenceExpiry = "";
    private boolean hasDriverInfo = false;
    private RelativeLayout bottomPanel = null;
    private String fromTime = "";
    private int panelIndex = 0;
    private double currentLatitude = 0.0;
    private double currentLongitude = 0.0;

    // Last known latitude, longitude and heading per vehicle id
    private Hashtable markersByVehicle = null;
    /**
     * Holds the last longitude per vehicle id; markersByVehicle holds the matching latitude.
     */
    private Hashtable polylinesByVehicle = null;
    /**
     * Holds the last bearing per vehicle id, boxed as a Float.
     */
    private Hashtable pathsByVehicle = null;

    private String doorState = "";
    private String doorValue = "";
    private String fuelAlert = "";
    private String speedAlert = "";
    private int stoppageCount = 0;
    private int tripCount = 0;
    private String logTag = "LiveTracking";
    private boolean firstLoad = true;
    private int notificationPosition = 0;
    private String tripDateTime = "";
    private String tripInformation = "";
    private String selectedTripType = "";
    private String selectedTripId = "";
    private double currentPlaybackLat = 0.0;
    private double currentPlaybackLon = 0.0;
    private float mapBearing = 0.0F;
    private String fromDate = "";
    private String toDate = "";
    private String dateFormatPattern = "dd-MM-yyyy";
    private String selectedDate = "";
    private boolean showVehicleInfoWindow = true;
    private String pendingVehicleId = "0";
    private String lastVehicleId = "0";
    private String lastVehicleId2 = "0";
    private double segmentDistance = 0.0;

    private int lastIndex = 0;
    private int currentVehicleIndex = 0;
    /**
     * Counts follow-mode updates of the selected vehicle; from the second one on, the
     * collecting-data notice is hidden.
     */
    private int updateCounter = 0;
    /**
     * Milliseconds per animation step: 30000 divided by the number of route points.
     */
    private int playbackIntervalMs = 0;

    /**
     * Stays true until a follow animation has been scheduled in handleVehicleResponse.
     */
    private boolean isFirstUpdate = true;
    private LatLng fromLatLng = null;
    private LatLng toLatLng = null;
    private String currentTripId = "0";

    // Haversine distance in meters between two coordinates
    private double distanceMeters(double lat1, double lat2, double lon1, double lon2) {
        // Arguments run lat1, lat2, lon1, lon2 rather than as lat/lon pairs. The radius is 6371
        // km, so 0.001 degrees of latitude gives about 111 m.
        Double dLat = Math.toRadians(lat2 - lat1);
        Double dLon = Math.toRadians(lon2 - lon1);
        Double a = Math.sin(dLat / 2.0) * Math.sin(dLat / 2.0)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2.0) * Math.sin(dLon / 2.0);
        // Squaring and then taking the root leaves a non-negative distance unchanged; identical
        // points give 0.
        return Math.sqrt(Math.pow(Double.valueOf(Math.atan2(Math.sqrt(a.doubleValue()),
                Math.sqrt(1.0 - a.doubleValue())) * 2.0) * 6371.0 * 1000.0, 2.0));
    }

    private void setPanelTranslationX(float translationX) {
        layoutMapPanel.setTranslationX(translationX);
    }

    private void moveCamera(LatLng latLng, boolean animate) {
        // Zoom is fixed at 15.6, the same value defaultZoom starts with.
        googleMap.a(com.google.android.gms.maps.b_2.a(latLng, 15.6F));
    }

    /**
     * Applies one vehicle-list response. It updates the per-vehicle headings, refills vehicleById
     * and drives the follow or trail view for the selected vehicle. Failures are reported through
     * showMessage and never thrown.
     */
    private void handleVehicleResponse(AppConfigResponse response) {

        // Hidden first so that every exit path, including the error messages below, leaves the
        // progress bar hidden.
        progressBar.setVisibility(View.INVISIBLE);

        try {

            if(response!=null) {

                // A null result throws here and ends in the outer catch, which shows "error"
                // rather than the server message.
                if(response.result.equals("SUCCESS")) {

                    ArrayList<Vehicle2> vehicles=new ArrayList<>();

                    LatLngBounds.a_2 builder = new LatLngBounds.a_2();

                    // An empty data list shows no_data and leaves the vehicle count and the
                    // filtered list untouched.
                    if (response.data.size() > 0) {
                        int size = response.data.size();
                        // The counter gets the raw entry count, including entries the inner catch
                        // later skips.
                        getVehicleCounter().setCount(size);

                        for (int i = 0; i < size; i++) {
                            o object = response.data.get(i);

                            String id = object.b("VEHICLE_ID").c();
                            String mStatus = object.b("VEHICLESTATUS").c();
                            String mName = object.b("VEHICLETYPE").c();
                            String vNo = object.b("VEHICLE_NUMBER").c().trim();
                            float mAngle = object.b("ANGLE").e();

                            double lat = object.b("LAT").d();
                            double lon = object.b("LON").d();

                            try {
                                Log.d("Angle", "" + mAngle);
                                // A vehicle that moved since the last response gets a bearing from
                                // its old and new positions. One that did not move and reports 0
                                // keeps its stored bearing, so a parked vehicle's icon does not
                                // snap back to 0.
                                if(markersByVehicle.containsKey(id)){
                                    double dif_lat=Double.parseDouble(String.valueOf(markersByVehicle.get(id)));
                                    double dif_lon=Double.parseDouble(String.valueOf(polylinesByVehicle.get(id)));
                                    double difLoc=distanceMeters(dif_lat,lat,dif_lon,lon);

                                    if(difLoc>0){
                                        mAngle=calculateBearing(lat,lon,Double.parseDouble(String.valueOf(markersByVehicle.get(id))),Double.parseDouble(String.valueOf(polylinesByVehicle.get(id))));
                                        pathsByVehicle.put(id,mAngle);
                                    }else{
                                        if(mAngle==0){
                                            // The cast holds because both puts box a float, and
                                            // every id already in markersByVehicle received a
                                            // bearing on its first sighting.
                                            mAngle=(Float) pathsByVehicle.get(id);
                                        }
                                    }

                                }else{
                                    pathsByVehicle.put(id,mAngle);
                                }

                                // The previous position must be read above before it is
                                // overwritten here. Reversing the order would make every distance
                                // 0 and freeze the heading.
                                markersByVehicle.put(id, lat);
                                polylinesByVehicle.put(id,lon);
                                Log.d("Angle1","" + mAngle);

                            } catch (Exception e) {
                                // Heading failures are only logged; the vehicle is still built
                                // below with whatever angle it holds at that point.
                                Log.e("AngleProblem", e.getMessage());
                            }

                            // Male and Female types are drawn unrotated, but the bearing stored
                            // above is still kept for them.
                            if(mName.equalsIgnoreCase("Male")||mName.equalsIgnoreCase("Female")){
                                mAngle=0f;
                            }

                            try {
                                // A non-numeric VEHICLE_ID throws here. The inner catch shows
                                // "error" and skips only this vehicle, so the list and the bounds
                                // can hold fewer entries than the count set above.
                                Vehicle2 vehicle = new Vehicle2(Integer.parseInt(id), vNo, mStatus, mName, new LatLng(lat, lon),mAngle);

                                vehicles.add(vehicle);

                                LatLng mLatLng = vehicle.getLatLng();
                                builder.a(mLatLng);

                                vehicleById.put(vehicle.getId(), vehicle);
                                // While isMapReady is true, each vehicle in turn becomes the
                                // selection. The block below then runs for every vehicle, and the
                                // last one in the response stays selected.
                                if(isMapReady){
                                    selectedVehicle=vehicle;
                                    selectedVehicleId="" + vehicle.getId();
                                }
                                // Compared as text: a selection set above from the parsed int
                                // reads "7", which does not match an id sent as "007".
                                if (selectedVehicleId.equalsIgnoreCase(id)) {
                                    selectedVehicle = vehicle;
                                    loadTooltip(selectedVehicleId);
                                    if(isActive){
                                        if(isFilterEnabled){
                                            this.updateCounter++;
                                            if(this.updateCounter>1) {
                                                tvCollectData.setVisibility(View.GONE);
                                            }
                                            // endPoint takes the previous position and
                                            // currentLatLng the new one, so the comparison below
                                            // detects movement between two responses.
                                            this.endPoint=this.currentLatLng;
                                            this.currentLatLng=vehicle.getLatLng();
                                            // The first update seeds one point and each moved
                                            // update appends one. An unmoved update only refreshes
                                            // the icon while fewer than three points exist.
                                            if(this.endPoint==null) {
                                                if(this.followedVehicles.size()==0){
                                                    this.followedVehicles.add(vehicle);
                                                }
                                            }else if(!this.endPoint.equals(this.currentLatLng))
                                                this.followedVehicles.add(vehicle);
                                            else{
                                                if(this.followedVehicles.size()<3) {
                                                    updateMarkerIcon(selectedVehicle.getStatus());
                                                }
                                            }
                                            // The animation starts only once three points exist,
                                            // and only while isFirstUpdate is set; later updates
                                            // just append points.
                                            if(this.followedVehicles.size()>2&&isFirstUpdate){

                                                if(this.followedVehicles.size()>currentVehicleIndex+1){
                                                    selectedIndex=0;
                                                    // Index 0 is bumped to 1 on first use so that the
                                                    // segment runs from followedVehicles[lastIndex] to
                                                    // the next point.
                                                    if(currentVehicleIndex==0)
                                                        currentVehicleIndex++;

                                                    // The interval below is 30000 divided by the route
                                                    // size, so 120 points give 250 ms per step. An empty
                                                    // route divides by zero, lands in the inner catch
                                                    // and shows "error".
                                                    routePoints2 = AppUtils.getRoutePoints(followedVehicles.get(lastIndex).getLatLng(),
                                                            followedVehicles.get(currentVehicleIndex).getLatLng());

                                                    // Spread the animation over 30 seconds
                                                    playbackIntervalMs = 30000 / routePoints2.size();

                                                    // A value below 15000 ms means the route has at
                                                    // least three points, since 30000 / 2 = 15000. The
                                                    // status passed always reads as running: a
                                                    // non-running vehicle passes "RUNNING" and a running
                                                    // one passes its own status.
                                                    if(playbackIntervalMs<15000)
                                                        updateMarkerIcon(!followedVehicles.get(currentVehicleIndex).getStatus().equalsIgnoreCase("RUNNING") ? "RUNNING"
                                                                : followedVehicles.get(currentVehicleIndex).getStatus());
                                                    // Routes of more than 15000 points give 1 ms or less
                                                    // and are not scheduled. isFirstUpdate then stays
                                                    // true, so the next update tries again.
                                                    if(playbackIntervalMs>1) {
                                                        isFirstUpdate = false;
                                                        schedulePlayback(playbackIntervalMs);
                                                    }
                                                }else{
                                                    updateMarkerIcon(selectedVehicle.getStatus());
                                                }

                                            }

                                        }else if(isActive) {
                                            // Outside follow mode every update is appended and the
                                            // trail redrawn, even when the position has not
                                            // changed.
                                            this.followedVehicles.add(vehicle);
                                            if (selectedVehicle != null && followMarker != null) {
                                                followMarker.a(selectedVehicle.getLatLng());
                                                followMarker.a(selectedVehicle.getVehicleNumber());
                                            }

                                            updateMarkerIcon(selectedVehicle.getStatus());
                                            drawTrail();
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                showMessage("error");
                                com.google.a.a.a.a.a.a_2.a(e);
                            }
                        }

                        clusterManager.a(clusterRenderer);
                        filterVehicles();

                        // The bottom sheet list is replaced only while the sheet is showing and at
                        // least one vehicle parsed; otherwise it keeps its previous content.
                        if(bottomSheetDialog.isShowing() && vehicles.size()>0) {
                            vehicleListAdapter.setVehicles(vehicles);
                        }
                        if(progressBar.getVisibility()==View.VISIBLE)
                            progressBar.setVisibility(View.INVISIBLE);
                        firstLoad=true;
                    } else {
                        showMessage(activity.getString(R.string.no_data));
                    }
                } else {
                    showMessage(activity.getString(R.string.oops_something_wrong_server));
                }
            } else {
                showMessage(activity.getString(R.string.oops_something_wrong_server));
            }

        } catch (Exception e) {
            showMessage("error");
            com.google.a.a.a.a.a.a_2.a(e);
        }
    }

}
