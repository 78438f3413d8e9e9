/*
 * Shows live vehicle positions on a Google map. RefreshTimer ticks call fetchLiveTrackingData, and
 * handleVehicleResponse refills vehicleById, from which filterVehicles and ClusterTask build the
 * clustered markers in view. Tapping a vehicle runs selectVehicle: its loadTooltip reply flows
 * through updateVehicleInfo into populateTooltip and the bottom sheet. followVehicle adds a follow
 * marker, which schedulePlayback walks along interpolated legs taken from followedVehicles and
 * vehicleJsonList when smoothing is on. A filter panel loads company, branch, group and vehicle
 * lists as parallel name and id lists and applies them on Done, and CommandTask sends immobilize
 * and security commands over SOAP.
 */
package com.taltator.flitrack.vts.fragments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDialog;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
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
import android.widget.Toast;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;
import com.github.pengrad.mapscaleview.MapScaleView;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.gson.JsonObject;
import com.google.maps.android.SphericalUtil;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.kyleduo.switchbutton.SwitchButton;
import com.taltator.aryagps.vts.R;
import com.taltator.flitrack.vts.adapters.ClusterRenderer;
import com.taltator.flitrack.vts.adapters.LiveTrackVehicleListAdapter;
import com.taltator.flitrack.vts.adapters.MapTypeAdapter;
import com.taltator.flitrack.vts.adapters.TemperatureAdapter;
import com.taltator.flitrack.vts.data.ApiResponse;
import com.taltator.flitrack.vts.extra.AppConstants;
import com.taltator.flitrack.vts.extra.AppPreferences;
import com.taltator.flitrack.vts.extra.AppUtils;
import com.taltator.flitrack.vts.extra.DataHelper;
import com.taltator.flitrack.vts.extra.MarkerIconHelper;
import com.taltator.flitrack.vts.main.AdvancePlayBack;
import com.taltator.flitrack.vts.main.DriverActivity;
import com.taltator.flitrack.vts.main.ImmobilizeActivity;
import com.taltator.flitrack.vts.main.MainActivity;
import com.taltator.flitrack.vts.main.RoutInfoReportsActivity;
import com.taltator.flitrack.vts.model.DeviceInfo;
import com.taltator.flitrack.vts.model.Vehicle2;
import com.taltator.flitrack.vts.network.AppConfigResponse;
import com.taltator.flitrack.vts.reports.AlertReport;
import com.taltator.flitrack.vts.slideDatePicker.DatePickerListener;
import com.taltator.flitrack.vts.slideDatePicker.DateTimeListener;
import com.taltator.flitrack.vts.slideDatePicker.SlideDateTimePicker;
import com.taltator.flitrack.vts.widgets.BaseFragment;
import com.taltator.flitrack.vts.widgets.ImageTransformer;
import com.taltator.flitrack.vts.widgets.LoadingDialog2;
import com.taltator.flitrack.vts.widgets.TooltipPortView;
import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The fragment registers itself for button clicks, list rows, the map type spinner, the command
 * switches, camera moves, map and marker taps and cluster taps. onCreateView wires the view
 * listeners, and onMapReady wires the map and cluster ones, so every callback below is reached
 * through one of those two setups.
 */
public class LiveTracking extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener,
        AdapterView.OnItemSelectedListener, CompoundButton.OnCheckedChangeListener,
        GoogleMap.OnCameraMoveListener, GoogleMap.OnMapClickListener, GoogleMap.OnMarkerClickListener, OnMapReadyCallback,
        ClusterManager.OnClusterClickListener<Vehicle2>, ClusterManager.OnClusterItemClickListener<Vehicle2> {

    /**
     * Read only by onCameraMove in this class. While it is true, every camera movement calls
     * clearRouteState(false), which removes the follow marker, stops the animation and drops the
     * drawn route if a follow marker exists.
     */
    public static boolean sFirstRun;

    private ViewGroup odometerPanel;
    private ViewGroup fuelPanel;
    private int expandableListViewWidth;
    /**
     * Number of checked rows counted by the last getCheckedItemsAsString call, the "All" row at
     * position 0 included. A vehicle row click resets it to 0, and Done sends a single-vehicle
     * check only when it equals 1. Example: checking "All" over three vehicles leaves it at 4.
     */
    private int checkedCount = 0;

    Unbinder unbinder;

    /**
     * Geofence overlays drawn by drawOverlay, one list per shape type. loadGeofences empties them
     * before parsing a new reply, and setMarkersVisible walks all three lists to show or hide
     * every fence.
     */
    ArrayList<Circle> circles;
    ArrayList<Polyline> polylines;
    ArrayList<Polygon> polygons;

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

    /**
     * Scratch list for setSelectedItems: it holds the comma-split names whose rows should be
     * checked, and it is cleared at the start of every call.
     */
    public ArrayList<String> filterItems;

    /**
     * Id lists for the filter panel, each parallel to a name list (groupNames, vehicleNames,
     * companyNames, branchLabels). Index 0 holds "0" for the "All" row, and every later index
     * matches the name at the same index, which lets AppUtils.getCheckedIds map checked positions
     * to ids.
     */
    private ArrayList<String> groupIds;
    private ArrayList<String> vehicleIdList;
    private ArrayList<String> groupNames;
    private ArrayList<String> companyIds;
    private ArrayList<String> branchIds;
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
    /**
     * Comma-joined names of the checked group rows, written by onItemClick and reapplied by
     * setCheckedGroups when the group list is reloaded. clearFilters and any branch row click
     * reset it to empty.
     */
    private String selectedGroupNames = "";
    public boolean dataLoaded;

    /**
     * Scratch lists for setCheckedGroups, setCheckedBranches and setCheckedVehicles, each refilled
     * from a comma-split name string on every call before the rows are checked against it.
     */
    private ArrayList<String> checkedGroupList;
    private ArrayList<String> checkedVehicleList;
    private ArrayList<String> checkedBranchList;
    /**
     * Comma-joined vehicle ids sent as the vehicle filter of getLiveTrackingData, or null when no
     * vehicle row is checked. Done sets it from getCheckedItemsAsString; list clicks and
     * clearFilters null it.
     */
    private String selectedVehicleIds;
    /**
     * Comma-joined names of the checked company rows. setSelectedItems uses it to restore the
     * company checks each time the company list is opened.
     */
    private String companyFilter = "";
    /**
     * Comma-joined checked company ids from AppUtils.getCheckedIds. Once set, Done and the branch,
     * group and vehicle buttons reuse it instead of reading the company list again, until
     * clearFilters sets it back to null.
     */
    private String selectedCompany;
    /**
     * DRIVER_INFO text of the last tooltip reply, or "NONUMBER" when the reply lacks that key;
     * populateTooltip parses it as a JSON array of drivers.
     */
    private String currentDriverInfo = "";
    private TextView alertText;
    private LatLng lastLatLng;
    private ArrayList<Polyline> cachedPolylines;
    private ArrayAdapter<String> groupAdapter;
    private ArrayAdapter<String> companyAdapter;
    private ArrayAdapter<String> vehicleAdapter;
    private ArrayAdapter branchAdapter;
    private TemperatureAdapter temperatureAdapter;
    private ArrayList<DeviceInfo> deviceList;
    private ViewGroup temperaturePanel;
    private boolean immobilizeCheck;

    /**
     * The RefreshTimer that drives periodic fetches. startTimer creates one only while this is
     * null, and cancelTimer stops it and sets it to null, so the two never stack a second timer on
     * the first.
     */
    private CountDownTimer playbackTimer;

    private ImageView acIcon;
    private ImageView ignitionIcon;
    private ImageView doorIcon;
    private ImageView fuelIcon;
    private TextView parkingText;
    private TextView travelDurationText;
    private TextView travelDistanceText;
    private TextView locationText;
    private TextView speedValueText;
    private TextView odometerText;
    private TextView fuelText;
    private TextView textTop8;
    /**
     * Port readings from the last tooltip reply. getStatusByKey returns them for the port views,
     * and updateVehicleInfo sets each port to "na" when its key is missing from the reply.
     */
    private String powerPort = "";
    private String batteryPercent;
    private FragmentActivity activity;
    private String acPort = "";
    private String lastCommand;
    private String deviceModel;
    private boolean isRefreshing;
    private boolean isTracking;
    /**
     * False until a tooltip reply succeeds, and again after each onStart. While it is false,
     * loadTooltip shows the progress bar on every request.
     */
    private boolean hasTooltipLoaded = false;

    /**
     * Checked-position snapshots taken in onItemClick for the company, group, branch and vehicle
     * lists. Only their null check decides whether the checked names are captured.
     */
    private SparseBooleanArray checkedStatus;
    private SparseBooleanArray checkedType;
    private SparseBooleanArray branchChecked;
    private SparseBooleanArray checkedDriver;
    public boolean detailsOpen;

    /**
     * Sheet listing the vehicles of a cluster. It is built once in setupVehicleSheet, and
     * handleVehicleResponse refills it with the latest vehicles only while it is showing.
     */
    private BottomSheetDialog bottomSheetDialog;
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
    private TextView receivedTimeText;
    private TextView selectTimeText;

    /**
     * Vehicles keyed by their integer id; cleared together with vehicleList and filteredVehicles when a
     * new selection is applied.
     */
    private Hashtable<Integer, Vehicle2> vehicleById;
    /**
     * Vehicles that filterVehicles puts on the map, rebuilt from vehicleById on every call. The
     * followed or selected vehicle is left out of it under the rules in filterVehicles.
     */
    private ArrayList<Vehicle2> vehicleList;
    /**
     * Copy of vehicleList that ClusterTask reads on its background thread when adding cluster
     * items. filterVehicles refills it only when vehicleList is non-empty, and Done empties it.
     */
    private ArrayList<Vehicle2> filteredVehicles;

    private Spinner filterSpinner;
    private ImageView imgAlert;
    private RelativeLayout filterPanel = null;
    private LinearLayout tripsLayout;
    private EditText editVehicleNumber;
    private AppCompatDialog supportDialog;
    private ViewGroup panelTooltip;
    private View bottomSheet;
    /**
     * Behavior of the tooltip sheet, set up in setupTooltipSheet. A peek height of 0 keeps the
     * sheet out of view until updateBottomSheet(true) expands it for a selected vehicle.
     */
    private BottomSheetBehavior bottomSheetBehavior;
    private TextView followText;
    private TextView updateText;
    private TextView distText;

    @BindView(R.id.driverDataPanel)
    ViewGroup driverDataPanel;

    private TextView speedText;
    /**
     * Set by startLiveTracking so that the next loadTooltip shows the progress bar once, even
     * after the first tooltip has loaded.
     */
    private boolean showProgressOnce;
    private MenuItem filterMenuItem;

    /**
     * Created in onMapReady. It holds the vehicle markers other than the follow marker;
     * ClusterTask and filterVehicles replace its items on every refresh.
     */
    private ClusterManager<Vehicle2> clusterManager;

    private ClusterRenderer clusterRenderer;

    /**
     * Turns a raw port reading into the text that populateTooltip shows in each TooltipPortView.
     */
    private DataHelper dataHelper;

    /**
     * Vehicle whose details are shown or followed. On every refresh handleVehicleResponse swaps in
     * the fresh object whose id matches selectedVehicleId.
     */
    public Vehicle2 selectedVehicle;

    private Disposable updateDisposable;
    /**
     * Marker that tracks the followed vehicle. followVehicle adds it 200 ms after following
     * starts, and clearRouteState removes it; the animation steps and updateMarkerIcon do nothing
     * while it is null.
     */
    private Marker followMarker;
    /**
     * Tooltip JSON per followed position. Slot i holds the reply that arrived while
     * followedVehicles had i+1 entries, and schedulePlayback shows it when the marker reaches
     * entry i, so the panel text keeps pace with the marker.
     */
    private ArrayList<JSONObject> vehicleJsonList;

    /**
     * Ordered positions of the followed vehicle. followVehicle adds the first one; each later
     * response adds one when the vehicle moved (with smoothing) or every time (without). Each
     * animation leg runs from entry lastIndex to entry currentVehicleIndex.
     */
    private ArrayList<Vehicle2> followedVehicles;

    /**
     * Position of the selected vehicle in the latest and in the previous response while smooth
     * following. Equal values mean the vehicle did not move between two refreshes, so no new leg
     * is added.
     */
    private LatLng currentLatLng;
    private LatLng endPoint;
    /**
     * Interpolated points of the leg being animated, from AppUtils.interpolatePoints.
     * schedulePlayback moves the marker one point per tick and clears the list when the leg ends.
     */
    private ArrayList<LatLng> legPoints;
    private Disposable routeDisposable;
    /**
     * Polyline of the earlier route handed in through addVehicleData. The first animation step
     * that has a previous point removes it and merges routePoints into one polyline.
     */
    private Polyline currentSegment;
    /**
     * Step counter for camera recentring: every 20th animation step moves the camera to the marker
     * and resets the counter to 0.
     */
    private int routeIndex;
    /**
     * While true, updateVehicleInfo skips populateTooltip and the title refresh, and
     * updateBottomSheet(false) hides the sheet completely. Fetch replies and marker clicks set it
     * back to false.
     */
    private boolean detailsPending;
    /**
     * Set when the fragment is opened from the vehicle status screen. The next ClusterTask then
     * selects and follows selectedVehicle once and clears the flag.
     */
    private boolean autoOpened;
    private MainActivity mainActivity;
    private AlertDialog alertDialog;

    private ActionBar actionBar;
    /**
     * The smoothing preference, read once in onCreateView. When true, following animates between
     * positions with schedulePlayback; when false, each refresh jumps the marker and drawTrail
     * extends a straight-line trail.
     */
    private boolean isFilterEnabled;
    private LatLng lastLocation;
    /**
     * Read from the "openFromVehicleStatus" argument. While true, every vehicle in a response
     * becomes selected in turn, the filter menu item is hidden and stopFollowing navigates back
     * instead of resuming the full map.
     */
    public boolean openedFromVehicleStatus;
    /**
     * True from followVehicle until resumeLiveTracking. It gates the follow branches of
     * handleVehicleResponse, loadTooltip and filterVehicles and keeps lastVehicleId across map
     * taps.
     */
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
     * String form of the selected vehicle's id, "0" when none is selected. It is compared
     * case-insensitively with response and marker ids.
     */
    public String selectedVehicleId = "0";
    /**
     * Position in legPoints of the next animation step. It is reset to 0 at the start of each leg.
     */
    public int selectedIndex = 0;

    ArrayList<Polyline> polylineList = new ArrayList<>();
    ArrayList<Polyline> polylineList_copy1 = new ArrayList<>();
    /**
     * Endpoints of the blue step segments drawn since the last merge. drawTripPolyline redraws
     * them as one polyline and clears the list, and addVehicleData seeds it with the earlier
     * route.
     */
    ArrayList<LatLng> routePoints = new ArrayList<>();

    private float defaultZoom = 15.6F;
    private GoogleMap googleMap = null;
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
    private String vehicleStatus = "";
    private String currentVehicleType = "";
    private String displayType = "";
    private String mobileImei = "";
    /**
     * Command state strings from the tooltip reply, kept until the next reply that carries each
     * key. updateStatusIcons pairs immobilizeStatus with immobilizeState2 and securityStatus with
     * securityState to set the switches and icons; the defaults show a failed, off state.
     */
    private String immobilizeState = "FALSE";
    private String securityStatus = "FAIL";
    private String immobilizeStatus = "FAIL";
    private String securityState = "Off";
    private String vtsExpiry = "";
    private String stopDuration = "";
    private String isSecurity = "FALSE";
    private String isImmobilize = "FALSE";
    private String immobilizeResult = "FAIL";
    private String securityResult = "FAIL";
    private SwitchButton immobilizeSwitch;
    private SwitchButton securitySwitch;
    private String licenceExpiry = "";
    private boolean hasDriverInfo;
    private RelativeLayout bottomPanel = null;
    private String ignitionPort = "";
    private int panelIndex = 0;
    /**
     * Last position reported by a tooltip reply. getFollowCameraUpdate uses it when no follow
     * marker is active, and the two map links are built from it.
     */
    private double currentLatitude = 0.0;
    private double currentLongitude = 0.0;

    // Last known latitude, longitude and heading per vehicle id
    private Hashtable latitudeByVehicle = null;
    /**
     * Holds the last longitude per vehicle id; latitudeByVehicle holds the matching latitude.
     */
    private Hashtable longitudeByVehicle = null;
    /**
     * Last heading per vehicle id, stored as a boxed Float. handleVehicleResponse reuses it when a
     * vehicle has not moved and reports an angle of 0.
     */
    private Hashtable bearingByVehicle = null;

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
    private String speedUnit = "";
    private String travelDuration = "";
    private double currentPlaybackLat = 0.0;
    private double currentPlaybackLon = 0.0;
    private float mapBearing = 0.0F;
    private String fromDate = "";
    private String toDate = "";
    /**
     * Date part of the trip dialog's format. loadTripDetails replaces it with the server's
     * DATEFORMAT before the dialog opens.
     */
    private String dateFormatPattern = "dd-MM-yyyy";
    private String selectedDate = "";
    private boolean showVehicleInfoWindow = true;
    /**
     * Vehicle id from the "windowId" argument. While hasPendingSelection is set, each ClusterTask
     * waits for this vehicle to appear in vehicleById and then hands over to addVehicleData.
     */
    private String pendingVehicleId = "0";
    /**
     * Id of the vehicle whose details were last requested or shown. It is sent as the vehicle id
     * to the alert, playback, immobilize and stoppage screens, and resetMapView clears it unless
     * following.
     */
    private String lastVehicleId = "";
    private String lastVehicleId2 = "0";
    /**
     * Heading in degrees of the last drawn animation step, used to rotate the follow marker.
     */
    private double segmentDistance = 0.0;

    /**
     * Indexes into followedVehicles of the start and the end of the leg being animated. When a
     * walk ends, lastIndex takes the end and currentVehicleIndex moves one further.
     */
    private int lastIndex = 0;
    private int currentVehicleIndex = 0;
    /**
     * Counts responses handled while smooth following since followVehicle reset it. From the
     * second response on, the collecting-data label is hidden.
     */
    private int updateCounter = 0;
    /**
     * Tick period of the current leg: 30000 divided by the number of interpolated points, so each
     * leg takes about 30 seconds. Example: 150 points give 200 ms per step.
     */
    private int playbackIntervalMs = 0;

    /**
     * Stays true until a follow animation has been scheduled in handleVehicleResponse, and is set
     * again when that animation reaches the last stored position.
     */
    private boolean isFirstUpdate = true;
    private LatLng fromLatLng = null;
    private LatLng toLatLng = null;
    private String currentTripId = "0";

    private ViewGroup rootLayout;
    private int mapZoomLevel;
    /**
     * Vehicle id from the "vehicleId" argument. Each tooltip reply overwrites it with VEHICLE_ID,
     * and it is sent with immobilize and security commands.
     */
    private int vehicleId;
    private ProgressBar branchProgress;
    private String packageName;
    private ArrayList<String> vehicleNames;
    private View geofenceLine;
    /**
     * Set by selectVehicle so that the next loadTooltip reply is applied immediately, even during
     * smooth following; that reply clears it again.
     */
    public boolean detailsShown;
    private ViewGroup mapContainer = null;
    private String vehicleNumber = "";
    private String location = "";
    private String dataReceivedTime = "";
    private String alert = "";
    /**
     * Comma-joined names of the checked vehicle rows and branch rows, reapplied when those lists
     * are reloaded and reset whenever a higher filter level changes.
     */
    private String savedVehicleNames = "";
    private String savedBranchNames = "";
    private String LOGTAG = "LiveTracking";
    private String odometer = "";
    private String imei = "";
    private String immobilizeState2 = "Off";
    private TextView vehicleNumberText;
    private TextView maxValueText;
    /**
     * Progress dialog shown while a CommandTask runs. It closes when the result arrives unless the
     * keep-loading preference is set, in which case startDismissTimer closes it after a minute.
     */
    private LoadingDialog2 waitDialog;
    private ImageView powerIcon;
    private TextView avgValueText;
    private ImageView gpsIcon;
    private String selectedGroupIds;
    private String selectedBranch;
    private ImageView immobilizeButton;
    private TextView lastRunningDurationText;
    private TextView lastParkDurationText;
    private TextView lastRunningDistanceText;
    private TextView immobilizeStatusText;
    private String lastRunningDistance = "";
    private String lastParkDuration = "";
    private String lastRunningDuration = "";
    private RelativeLayout panelSpinner;
    private TextView securityText;
    private ViewGroup headerPanel;
    private ViewGroup portsPanel;
    private LinearLayout bottomTooltipLayout;
    private float panelOffset = 0f;
    private ViewGroup immobilizePanel;
    private String averageSpeed = "0";
    private String maxSpeed = "0";
    private TextView dialogNumberText;
    private TextView immobilizeText;
    public ArrayList<String> selectedValues;
    private ViewGroup bottomSheetParent;
    /**
     * Set by selectVehicle. Outside smooth following, a tooltip reply is then applied on arrival.
     */
    public boolean vehicleSelected;
    /**
     * Subscription of the latest tooltip request, disposed in onDestroyView.
     */
    private Disposable disposable;
    /**
     * Subscription of the running animation interval. cancelDisposable disposes it before a new
     * leg starts and when following ends.
     */
    private Disposable playbackDisposable;
    /**
     * Set from the "openFromWindow" argument; it is cleared once ClusterTask finds
     * pendingVehicleId in a response.
     */
    private boolean hasPendingSelection;
    public boolean liveMode;
    /**
     * Step segments drawn by schedulePlayback. Once more than 50 exist, drawTripPolyline merges
     * them into one polyline.
     */
    ArrayList<Polyline> routePolylines = new ArrayList<>();
    ArrayList<Polyline> tripPolylines = new ArrayList<>();
    private LatLng previousPoint = null;
    private LatLng currentPoint = null;
    /**
     * Merged route polylines and drawTrail segments, kept so that clearRouteState can remove them
     * from the map.
     */
    ArrayList<Polyline> inactivePolylines = new ArrayList<>();
    private LatLng targetPoint;
    private boolean singleVehicleMode;
    private ViewGroup panelTrip;
    private String branchId = "";
    private String accountId;
    private ViewGroup lastTimeDurationPanel;
    private ViewGroup lastTimeParkingPanel;
    private ViewGroup contentPanel;
    private ViewGroup durationPanel;
    private ViewGroup driverPanel;
    private ImageView alertIcon;
    /**
     * Height of the tooltip panel, refreshed before every frame by the pre-draw listener and used
     * to pad the map type spinner above the expanded sheet.
     */
    private int tooltipHeight = 0;
    private EditText editTrip;
    private TextView overSpeedMinText;
    private AppCompatDialog settingsDialog;


    /**
     * Map links for the current tooltip position, built in updateVehicleInfo and opened by the two
     * map buttons.
     */
    private String locationUrl;

    private String speed = "0";
    private String directionsUrl;

    /**
     * Counter raised on each timer tick and marker click and set by Done; in this class it is only
     * logged.
     */
    private int loadState = 0;
    /**
     * Start of the next drawTrail segment. drawTrail moves it to the vehicle's newest position
     * after each segment, so the segments join end to end.
     */
    private LatLng initialLocation;
    private ViewGroup overlayPanel;
    private int listPosition;
    private int tripVehicleId;
    ViewGroup followControls;
    private AppCompatCheckBox filterCheckBox;
    private ViewGroup followPanel;
    /**
     * Once true, filterVehicles no longer fits the camera to all vehicles. Stopping following,
     * leaving the followed vehicle out of a filter or finding no vehicles resets it.
     */
    private boolean initialZoomDone;
    private boolean followStopped;
    public boolean panelShown;
    private EditText edDescription;
    private Calendar tripCalendar;
    private SimpleDateFormat tripDateFormat;
    private DateTimeListener dateTimeListener;
    private AlertDialog addTripDialog;
    private View rootView;
    private MarkerIconHelper markerIconHelper;
    private AlertDialog unfollowDialog;
    /**
     * First position recorded when following without smoothing. It is set only while null, so a
     * later follow keeps the earlier start.
     */
    private LatLng selectedStartPosition;
    private float zoomLevel = 15.6F;
    private String lastSpeed = "0";
    private String lastSpeedUnit = "";
    private String statusText = "";
    private String durationText = "";
    /**
     * Server TIMEFORMAT from loadTripDetails. "12" selects a 12-hour picker and pattern; any other
     * value selects 24 hours.
     */
    private String timeFormatType = "";
    private boolean is24HourTime = true;
    /**
     * Id passed to the last followVehicle call that created a marker. Following a different id
     * first clears the old route.
     */
    private String lastSelectedVehicleId = "0";
    /**
     * Rotation for a newly added follow marker: the vehicle's stored bearing, or 0 when its type
     * is empty.
     */
    private double markerBearing = 0.0;
    private LatLng followStartPosition = null;
    private int trackedVehicleId;
    ArrayList<Circle> circle;
    private AppCompatCheckBox optionCheckBox;
    public ArrayList<String> arrayList;
    private ArrayList<String> vehicleIds;
    public boolean mapReady;
    private String selectedGroup;
    private String selectedVehicles;
    private LatLng oldLatLng;
    public boolean loadData;
    private ClusterManager<Vehicle2> mClusterManager;
    private ArrayList<JSONObject> vehicleObjectsArray;
    private String vehicleAddress = "";
    private String driverInfo = "";
    private String plate = "";
    private String vehicleDate = "";
    private String trackFromTime = "";
    private String trackToTime = "";
    private String vehicleType = "";
    private String companySelection = "";
    private int count = 0;

    // Haversine distance in meters between two coordinates
    private double distanceMeters(double lat1, double lat2, double lon1, double lon2) {
        // The parameters come as both latitudes, then both longitudes. Example: points 0.001
        // degree of latitude apart give dLat ≈ 1.745e-5 rad, a ≈ 7.6e-11, an angle of about
        // 1.745e-5 rad and about 111 m.
        Double dLat = Math.toRadians(lat2 - lat1);
        Double dLon = Math.toRadians(lon2 - lon1);
        Double a = Math.sin(dLat / 2.0) * Math.sin(dLat / 2.0)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2.0) * Math.sin(dLon / 2.0);
        // The mean earth radius of 6371 km is scaled to metres. Taking the square root of the
        // square returns the same non-negative value, so identical points give exactly 0, which
        // handleVehicleResponse reads as "not moved".
        return Math.sqrt(Math.pow(Double.valueOf(Math.atan2(Math.sqrt(a.doubleValue()),
                Math.sqrt(1.0 - a.doubleValue())) * 2.0) * 6371.0 * 1000.0, 2.0));
    }

    /**
     * Shifts the map container sideways. resetLayout slides it left by the filter panel's width
     * while the panel is open; other paths put it back to 0.
     */
    private void setPanelTranslationX(float translationX) {
        layoutMapPanel.setTranslationX(translationX);
    }

    /**
     * Jumps the camera to latLng at a fixed zoom of 15.6, without animation.
     */
    private void moveCamera(LatLng latLng, boolean animate) {
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15.6F));
    }

    /**
     * Applies one vehicle-list response. It updates the per-vehicle headings, refills vehicleById
     * and drives the follow or trail view for the selected vehicle. Failures are reported through
     * showToast and never thrown.
     */
    private void handleVehicleResponse(AppConfigResponse response) {

        // The refresh spinner is hidden before any parsing, so it also disappears on error replies
        // and on failures.
        progressBar.setVisibility(View.INVISIBLE);

        try {

            if(response!=null) {

                // A null body and any result other than SUCCESS end with the server-error toast; a
                // SUCCESS reply without rows shows the no-data toast and leaves the markers as
                // they were.
                if(response.result.equals("SUCCESS")) {

                    ArrayList<Vehicle2> vehicles=new ArrayList<>();

                    LatLngBounds.Builder builder = new LatLngBounds.Builder();

                    if (response.data.size() > 0) {
                        int size = response.data.size();
                        // Every non-empty response stores its row count in the preferences as the
                        // total number of vehicles.
                        getAppPreferences().setTotalVehicles(size);

                        for (int i = 0; i < size; i++) {
                            JsonObject object = response.data.get(i);

                            // A row missing any of these keys throws here, outside the inner try
                            // blocks, so the outer catch drops the rest of the response after an
                            // error toast.
                            String id = object.get("VEHICLE_ID").getAsString();
                            String mStatus = object.get("VEHICLESTATUS").getAsString();
                            String type = object.get("VEHICLETYPE").getAsString();
                            String vNo = object.get("VEHICLE_NUMBER").getAsString().trim();
                            float mAngle = object.get("ANGLE").getAsFloat();

                            double lat = object.get("LAT").getAsDouble();
                            double lon = object.get("LON").getAsDouble();

                            try {
                                Log.d("Angle", "" + mAngle);
                                // A vehicle seen before gets its heading from its stored and new
                                // positions whenever it moved; a first sighting stores the server
                                // ANGLE. Example: stored (10.0, 20.0) and new (10.001, 20.0) lie
                                // about 111 m apart, due north, so calculateBearing returns 360.
                                if(latitudeByVehicle.containsKey(id)){
                                    double lastLat=Double.parseDouble(String.valueOf(latitudeByVehicle.get(id)));
                                    double lastLon=Double.parseDouble(String.valueOf(longitudeByVehicle.get(id)));
                                    double movedMeters=distanceMeters(lastLat,lat,lastLon,lon);

                                    if(movedMeters>0){
                                        mAngle=calculateBearing(lat,lon,Double.parseDouble(String.valueOf(latitudeByVehicle.get(id))),Double.parseDouble(String.valueOf(longitudeByVehicle.get(id))));
                                        bearingByVehicle.put(id,mAngle);
                                    }else{
                                        // A vehicle that did not move keeps the reported angle
                                        // unless that is 0; then the last stored heading is
                                        // reused, so a parked vehicle reporting 0 is not redrawn
                                        // facing 0 degrees.
                                        if(mAngle==0){
                                            // The cast holds because both puts box a float, and
                                            // every id already in latitudeByVehicle received a
                                            // bearing on its first sighting.
                                            mAngle=(Float) bearingByVehicle.get(id);
                                        }
                                    }

                                }else{
                                    bearingByVehicle.put(id,mAngle);
                                }

                                // The new position is stored only after the heading is computed,
                                // so the next response compares against this one.
                                latitudeByVehicle.put(id, lat);
                                longitudeByVehicle.put(id,lon);
                                Log.d("Angle1","" + mAngle);

                            } catch (Exception e) {
                                Log.e("AngleProblem", e.getMessage());
                            }

                            // Personal trackers typed Male or Female are drawn unrotated, whatever
                            // heading was computed.
                            if(type.equalsIgnoreCase("Male")||type.equalsIgnoreCase("Female")){
                                mAngle=0f;
                            }

                            try {
                                // An id that does not parse as an integer throws here; the inner
                                // catch shows an error toast and the loop continues with the next
                                // row.
                                Vehicle2 vehicle = new Vehicle2(Integer.parseInt(id), vNo, mStatus, type, new LatLng(lat, lon),mAngle);

                                vehicles.add(vehicle);

                                LatLng mLatLng = vehicle.getPosition();
                                builder.include(mLatLng);

                                // A later row with the same id replaces the earlier one.
                                // vehicleById is not cleared here, so vehicles missing from this
                                // response keep their last entry until Done clears the map.
                                vehicleById.put(vehicle.getId(), vehicle);
                                // While openedFromVehicleStatus is true, each vehicle in turn becomes the
                                // selection. The block below then runs for every vehicle, and the
                                // last one in the response stays selected.
                                if(openedFromVehicleStatus){
                                    selectedVehicle=vehicle;
                                    selectedVehicleId="" + vehicle.getId();
                                }
                                // For the selected vehicle the tooltip is reloaded on every
                                // refresh; while following, the marker is also advanced by one of
                                // the two branches below.
                                if (selectedVehicleId.equalsIgnoreCase(id)) {
                                    selectedVehicle = vehicle;
                                    loadTooltip(selectedVehicleId);
                                    if(isActive){
                                        // Smooth following: endPoint and currentLatLng shift by
                                        // one response, and the vehicle is appended to
                                        // followedVehicles only when its position changed, or as
                                        // the very first entry, so parked periods add no legs.
                                        if(isFilterEnabled){
                                            this.updateCounter++;
                                            if(this.updateCounter>1) {
                                                tvCollectData.setVisibility(View.GONE);
                                            }
                                            this.endPoint=this.currentLatLng;
                                            this.currentLatLng=vehicle.getPosition();
                                            if(this.endPoint==null) {
                                                if(this.followedVehicles.size()==0){
                                                    this.followedVehicles.add(vehicle);
                                                }
                                            }else if(!this.endPoint.equals(this.currentLatLng))
                                                this.followedVehicles.add(vehicle);
                                            else{
                                                // With no movement and fewer than three points no
                                                // walk exists yet, so the icon is refreshed straight
                                                // from the status.
                                                if(this.followedVehicles.size()<3) {
                                                    updateMarkerIcon(selectedVehicle.getStatus());
                                                }
                                            }
                                            // The animation starts only once three points exist,
                                            // and only while isFirstUpdate is set; a running walk
                                            // takes up the points appended meanwhile.
                                            if(this.followedVehicles.size()>2&&isFirstUpdate){

                                                // A leg needs an entry after currentVehicleIndex. On
                                                // the first walk currentVehicleIndex rises from 0 to
                                                // 1, so the first leg runs from entry 0 to entry 1;
                                                // later walks resume from where the last one
                                                // stopped.
                                                if(this.followedVehicles.size()>currentVehicleIndex+1){
                                                    selectedIndex=0;
                                                    if(currentVehicleIndex==0)
                                                        currentVehicleIndex++;

                                                    legPoints = AppUtils.interpolatePoints(followedVehicles.get(lastIndex).getPosition(),
                                                            followedVehicles.get(currentVehicleIndex).getPosition());

                                                    // Spread the animation over 30 seconds
                                                    playbackIntervalMs = 30000 / legPoints.size();

                                                    // Example: 100 interpolated points give 300 ms per
                                                    // step, below 15000, so the icon is updated; only a
                                                    // leg of two points (15000 ms) or one point keeps
                                                    // its current icon. The ternary yields RUNNING in
                                                    // either branch.
                                                    if(playbackIntervalMs<15000)
                                                        updateMarkerIcon(!followedVehicles.get(currentVehicleIndex).getStatus().equalsIgnoreCase("RUNNING") ? "RUNNING"
                                                                : followedVehicles.get(currentVehicleIndex).getStatus());
                                                    // The walk starts only when the period exceeds 1 ms,
                                                    // which holds for at most 15000 points.
                                                    // isFirstUpdate turns false, so later responses only
                                                    // append positions that the running walk takes up.
                                                    if(playbackIntervalMs>1) {
                                                        isFirstUpdate = false;
                                                        schedulePlayback(playbackIntervalMs);
                                                    }
                                                }else{
                                                    updateMarkerIcon(selectedVehicle.getStatus());
                                                }

                                            }

                                        }else if(isActive) {
                                            // Without smoothing every response is appended, the
                                            // follow marker jumps to the new position and
                                            // drawTrail adds a straight segment from the previous
                                            // position.
                                            this.followedVehicles.add(vehicle);
                                            if (selectedVehicle != null && followMarker != null) {
                                                followMarker.setPosition(selectedVehicle.getPosition());
                                                followMarker.setTitle(selectedVehicle.getNumber());
                                            }

                                            updateMarkerIcon(selectedVehicle.getStatus());
                                            drawTrail();
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                showToast("error");
                                e.printStackTrace();
                            }
                        }

                        // After all rows, the renderer is attached again and filterVehicles
                        // redraws the markers and adjusts the camera.
                        clusterManager.setRenderer(clusterRenderer);
                        filterVehicles();

                        // The vehicle sheet is refreshed only while it is open, and then with
                        // every vehicle of this response.
                        if(bottomSheetDialog.isShowing() && vehicles.size()>0) {
                            vehicleListAdapter.setData(vehicles);
                        }
                        if(progressBar.getVisibility()==View.VISIBLE)
                            progressBar.setVisibility(View.INVISIBLE);
                        firstLoad=true;
                    } else {
                        showToast(activity.getString(R.string.no_data));
                    }
                } else {
                    showToast(activity.getString(R.string.oops_something_wrong_server));
                }
            } else {
                showToast(activity.getString(R.string.oops_something_wrong_server));
            }

        } catch (Exception e) {
            showToast("error");
            e.printStackTrace();
        }
    }


    /**
     * Fetches the user's groups into two parallel lists: groupNames holds the shown names and
     * groupIds the matching ids.
     */
    private void loadGroups(String companyFilterText, String groupFilterText) {
        branchProgress.setVisibility(View.VISIBLE);
        try {
            (getApiService().getGroups("getGroup", getAppPreferences().getUserId(), companyFilterText, groupFilterText)).enqueue(new Callback<AppConfigResponse>() {
                @Override
                public void onResponse(Call<AppConfigResponse> call, Response<AppConfigResponse> response) {
                    try {
                        branchProgress.setVisibility(View.INVISIBLE);
                        AppConfigResponse res = response.body();
                        if (res != null) {
                            if (res.result.equals("SUCCESS")) {
                                if (res.data.size() > 0) {
                                    // The lists are rebuilt only on a SUCCESS reply with at least
                                    // one group; both callbacks hide the small filter spinner
                                    // first.
                                    groupIds.clear();
                                    groupNames.clear();
                                    groupIds.add("0");
                                    groupNames.add("All");
                                    for (int i = 0; i < res.data.size(); i++) {
                                        JsonObject groupSingle = res.data.get(i);
                                        String groupName = groupSingle.get("GROUPNAME").getAsString();
                                        String groupId = groupSingle.get("GROUPID").getAsString();
                                        companyListView.setVisibility(View.GONE);
                                        // Keep duplicate group names distinct in the list
                                        if (groupNames.contains(groupName)) {
                                            groupName = groupName + " ";
                                        }
                                        // Name and id are added together so index i of groupNames
                                        // always matches index i of groupIds.
                                        groupNames.add(groupName);
                                        groupIds.add(groupId);
                                        groupListView.setVisibility(View.VISIBLE);
                                        groupButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.rotatedrawable, 0);

                                    }


                                    // The adapter is built directly over groupNames, so clearing
                                    // that list changes what this adapter holds.
                                    groupAdapter = new ArrayAdapter<>(activity, R.layout.lay_live_track_filter, android.R.id.text1, groupNames);
                                    groupListView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
                                    groupListView.setAdapter(groupAdapter);
                                    // Both branches restore the same saved names, so the earlier
                                    // group checks survive a reload whenever companyFilter is
                                    // non-null.
                                    if (companyFilter != null && savedBranchNames != null) {
                                        setCheckedGroups(selectedGroupNames, groupListView);
                                    } else if (companyFilter != null) {
                                        setCheckedGroups(selectedGroupNames, groupListView);
                                    }

                                    // Row 0 ends checked only when every other row is checked,
                                    // keeping the "All" row in line with the restored selection.
                                    groupListView.setItemChecked(0, areAllItemsChecked(groupListView, groupNames));
                                } else {
                                    // An empty group list shows a toast near the end edge of the
                                    // screen and empties both lists.
                                    Toast msgToast = Toast.makeText(activity, activity.getString(R.string.no_group_available), Toast.LENGTH_SHORT);
                                    msgToast.setGravity(Gravity.END, 50, 0);
                                    msgToast.show();
                                    groupIds.clear();
                                    groupNames.clear();
                                    groupButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.down_arrow, 0);
                                }
                            } else {
                                showToast(activity.getString(R.string.oops_something_wrong_server));
                            }

                        } else {
                            showToast(activity.getString(R.string.oops_something_wrong_server));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        showToast("error");
                    }
                }

                @Override
                public void onFailure(Call<AppConfigResponse> call, Throwable t) {
                    branchProgress.setVisibility(View.INVISIBLE);
                    showToast(activity.getString(R.string.oops_something_wrong_server));
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches vehicles for the given report type and filters into parallel lists: vehicleNames
     * holds the numbers and vehicleIdList the vehicle ids.
     */
    private void loadVehicles(String reportType, String groupFilterText, String statusFilterText) {
        // onClick passes the checked company, group and branch ids in that order; the retail path
        // of resetLayout passes "0" with no other filter.
        branchProgress.setVisibility(View.VISIBLE);
        try {
            (getApiService().getAllVehicles("getAllVehicle", getAppPreferences().getUserId(), reportType, groupFilterText, statusFilterText)).enqueue(new Callback<AppConfigResponse>() {
                @Override
                public void onResponse(Call<AppConfigResponse> call, Response<AppConfigResponse> response) {
                    try {
                        branchProgress.setVisibility(View.INVISIBLE);
                        progressBar.setVisibility(View.INVISIBLE);
                        // Whatever the reply, the filter buttons become clickable and the filter
                        // panel is shown again.
                        companyButton.setClickable(true);
                        groupButton.setClickable(true);
                        btnBranch.setClickable(true);
                        vehicleButton.setClickable(true);
                        // Done is made clickable here only for the package name compared below.
                        if (getAppPreferences().getPackageName().equals("com.taltator.gpsdeskretail.vts")) {
                            doneButton.setClickable(true);
                        }
                        filterPanel.setVisibility(View.VISIBLE);
                        arrowImage.setVisibility(View.VISIBLE);
                        AppConfigResponse res = response.body();
                        if (res != null) {
                            // Old entries are dropped before the result check, so a reply that is
                            // not SUCCESS leaves the vehicle lists empty.
                            vehicleNames.clear();
                            vehicleIdList.clear();
                            if (res.result.equals("SUCCESS")) {
                                if (res.data.size() > 0) {
                                    // Slot 0 is the "All" row with id "0", so vehicleNames[i] and
                                    // vehicleIdList[i] describe the same vehicle from index 1 on.
                                    vehicleIdList.add("0");
                                    vehicleNames.add("All");
                                    for (int i = 0; i < res.data.size(); i++) {
                                        JsonObject vehicleSingle = res.data.get(i);
                                        String vehicleId = vehicleSingle.get("VEHICLEID").getAsString();
                                        String vehicleNumber = vehicleSingle.get("VEHICLENO").getAsString();
                                        vehicleNames.add(vehicleNumber);
                                        vehicleIdList.add(vehicleId);
                                    }
                                    // Only one list is open at a time: the group and branch lists
                                    // close, and the vehicle list opens with its arrow rotated.
                                    groupListView.setVisibility(View.GONE);
                                    groupButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.down_arrow, 0);
                                    lvBranch.setVisibility(View.GONE);
                                    btnBranch.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.down_arrow, 0);

                                    vehicleListView.setVisibility(View.VISIBLE);
                                    vehicleButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.rotatedrawable, 0);
                                    vehicleAdapter = new ArrayAdapter<>(activity, R.layout.lay_live_track_filter, android.R.id.text1, vehicleNames);
                                    vehicleListView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
                                    vehicleListView.setAdapter(vehicleAdapter);
                                    // All three branches restore savedVehicleNames, so the
                                    // vehicles chosen before the reload are checked again.
                                    if (companyFilter != null && selectedGroupNames != null && savedBranchNames != null) {
                                        setCheckedVehicles(savedVehicleNames, vehicleListView);
                                    } else if (companyFilter != null && selectedGroupNames != null) {
                                        setCheckedVehicles(savedVehicleNames, vehicleListView);
                                    } else if (companyFilter != null) {
                                        setCheckedVehicles(savedVehicleNames, vehicleListView);
                                    }

                                    vehicleListView.setItemChecked(0, areAllItemsChecked(vehicleListView, vehicleNames));
                                } else {
                                    showToast(activity.getString(R.string.no_data));
                                }

                            } else {
                                showToast(activity.getString(R.string.oops_something_wrong_server));
                            }

                        } else {
                            showToast(activity.getString(R.string.oops_something_wrong_server));
                        }
                    } catch (Exception e) {
                        showToast("error");
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<AppConfigResponse> call, Throwable t) {
                    branchProgress.setVisibility(View.INVISIBLE);
                    showToast(activity.getString(R.string.oops_something_wrong_server));
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Draws one geofence by GEOTYPE. Type 1 is a circle whose radius is given in kilometres (2.5
     * becomes 2500 m), type 2 a closed box from AppUtils.getBoxPoints around the first point, type
     * 3 a polygon through every point; other types draw nothing. An empty point list throws and is
     * only logged.
     */
    private void drawOverlay(ArrayList<LatLng> coordinates, Double radius, int typeController, String fenceName) {
        try {
            switch (typeController) {
                case 1:
                    // Fill colour 0 is fully transparent, so only the red outline shows, and the
                    // circle still reports clicks.
                    CircleOptions circleOptions = new CircleOptions()
                            .center(coordinates.get(0))
                            .radius(radius * 1000d)
                            .fillColor(0)
                            .strokeColor(Color.RED)
                            .clickable(true)
                            .strokeWidth(5.0F);
                    Circle geofenceCircle = googleMap.addCircle(circleOptions);
                    circles.add(geofenceCircle);
                    break;
                case 2:
                    ArrayList<LatLng> squareCoordinates = AppUtils.getBoxPoints(coordinates.get(0), radius);
                    // A null box from AppUtils.getBoxPoints skips the fence. The fifth point
                    // repeats the first to close the outline.
                    if (squareCoordinates == null) return;
                    PolylineOptions polylineOptions = new PolylineOptions();
                    polylineOptions.add(squareCoordinates.get(0));
                    polylineOptions.add(squareCoordinates.get(1));
                    polylineOptions.add(squareCoordinates.get(2));
                    polylineOptions.add(squareCoordinates.get(3));
                    polylineOptions.add(squareCoordinates.get(0));
                    polylineOptions.color(Color.RED);
                    polylineOptions.width(5.0F);
                    Polyline polyline = googleMap.addPolyline(polylineOptions);
                    polylines.add(polyline);

                    break;
                case 3:
                    PolygonOptions polygonOptions = new PolygonOptions();
                    polygonOptions.fillColor(0);
                    polygonOptions.strokeColor(Color.RED);
                    polygonOptions.strokeWidth(5.0F);
                    polygonOptions.addAll(coordinates);
                    Polygon polygon = googleMap.addPolygon(polygonOptions);

                    polygons.add(polygon);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Restores the saved map type position in the spinner. The selection can fire onItemSelected,
     * which applies the type only once googleMap exists.
     */
    private void syncFilterSelection() {
        if (googleMap != null) {
            filterSpinner.setSelection(getAppPreferences().getMapTypePosition());
        }
    }

    /**
     * Builds the cluster vehicle list once. Picking a row runs onClusterItemClick, the same path
     * as tapping that vehicle's marker, then closes the sheet; every showing opens fully expanded.
     */
    private void setupVehicleSheet() {
        bottomSheetDialog = new BottomSheetDialog(getHostActivity());
        View view = LayoutInflater.from(getHostActivity()).inflate(R.layout.sheet_live_track_vehicle, null);
        bottomSheetDialog.setContentView(view);
        ImageView imageClose = view.findViewById(R.id.img_close_vehicle_list);
        textDialogTitle = view.findViewById(R.id.tv_vehicle_list_title);
        imageClose.setOnClickListener(view1 -> bottomSheetDialog.dismiss());

        RecyclerView vehiclesRecycler = view.findViewById(R.id.rv_vehicle_list);
        vehiclesRecycler.setLayoutManager(new LinearLayoutManager(getHostActivity()));
        vehicleListAdapter = new LiveTrackVehicleListAdapter(getHostActivity());
        vehiclesRecycler.setAdapter(vehicleListAdapter);

        vehicleListAdapter.setOnVehicleSelectedListener(data -> {
            onClusterItemClick(data);
            bottomSheetDialog.dismiss();
        });


        bottomSheetDialog.setOnShowListener(dialog -> {
            FrameLayout bottomSheet = ((BottomSheetDialog) dialog).findViewById(R.id.design_bottom_sheet);
            BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_EXPANDED);
        });
    }

    /**
     * Hides the alert panel unless the user's screen rights contain the required code; any
     * exception from that lookup is only logged.
     */
    private void hideAlertPanel() {
        try {
            if (!AppConstants.screenRights.contains("1212")) {
                panelAlert.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Attaches SheetCallback and starts with peek height 0, so the sheet stays hidden until
     * updateBottomSheet(true) runs for a selected vehicle.
     */
    private void setupTooltipSheet() {
        try {
            View sheetView = mapContainer.findViewById(R.id.sheet_tootltip);
            bottomSheetBehavior = BottomSheetBehavior.from(sheetView);
            bottomSheetBehavior.setBottomSheetCallback(new SheetCallback());
            bottomSheetBehavior.setPeekHeight(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests the map only once; onMapReady later stores it in googleMap and installs the map
     * listeners.
     */
    private void initializeMap() {
        try {
            if (googleMap == null) {
                SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
                mapFragment.getMapAsync(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(LOGTAG, "initializeMap" + e.getLocalizedMessage());
        }
    }

    /**
     * Stops and drops the refresh timer. With no timer the null access is caught and logged, so
     * onStop, onDestroyView and onDestroy can each call it.
     */
    private void cancelTimer() {
        try {
            playbackTimer.cancel();
            playbackTimer = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the spinner and starts a RefreshTimer unless one already runs.
     */
    private void startTimer() {
        progressBar.setVisibility(View.VISIBLE);
        try {
            if (playbackTimer == null) {
                // The duration given is the current epoch time in milliseconds, which keeps the
                // countdown ticking every refresh interval for far longer than any session;
                // CountDownTimer delivers its first tick right after start().
                playbackTimer = new LiveTracking.RefreshTimer(System.currentTimeMillis(), getAppPreferences().getRefreshInterval());
                playbackTimer.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches every geofence of the user. A non-empty SUCCESS reply empties the overlay lists,
     * parses the JSON text into overlays, applies the saved visibility and saves the raw JSON in
     * the preferences.
     */
    private void loadGeofences() {
        try {
            (getApiService().getGeofenceData("getGeofenceData", getAppPreferences().getUserId())).enqueue(new Callback<AppConfigResponse>() {
                @Override
                public void onResponse(Call<AppConfigResponse> call, Response<AppConfigResponse> response) {
                    try {
                        AppConfigResponse geofenceResponse = response.body();
                        if (geofenceResponse == null) {
                            showToast(activity.getString(R.string.oops_something_wrong_server));
                            return;
                        }
                        if (geofenceResponse.result.equals("SUCCESS")) {
                            if (geofenceResponse.data.size() > 0) {
                                circles.clear();
                                polylines.clear();
                                polygons.clear();
                                parseGeofences(geofenceResponse.data.toString());
                                setMarkersVisible(getAppPreferences().isGeofenceVisible());
                                getAppPreferences().setGeofenceData(geofenceResponse.data.toString());
                            }
                        }
                    } catch (Exception e) {
                        showToast("error geofence");
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<AppConfigResponse> call, Throwable t) {
                    showToast(activity.getString(R.string.oops_something_wrong_server));
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens or closes the filter panel from the menu. Refreshing pauses while the panel is open:
     * cancelTimer runs first, and startTimer runs only when the panel closes.
     */
    private void resetLayout() {
        cancelTimer();
        applyMapPadding();
        companyListView.setVisibility(View.GONE);
        companyButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.down_arrow, 0);
        groupListView.setVisibility(View.GONE);
        groupButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.down_arrow, 0);
        lvBranch.setVisibility(View.GONE);
        btnBranch.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.down_arrow, 0);
        // Closing the panel resumes refreshing and slides the map back into place.
        if (filterPanel.getVisibility() == View.VISIBLE) {
            startTimer();
            setPanelTranslationX(0);
            filterPanel.setVisibility(View.INVISIBLE);
            arrowImage.setVisibility(View.GONE);

        } else {

            // The retail build shows only the vehicle filter
            if (packageName.equals("com.taltator.gpsdeskretail.vts")) {
                companyButton.setVisibility(View.GONE);
                vehicleButton.setVisibility(View.GONE);
                groupButton.setVisibility(View.GONE);
                btnBranch.setVisibility(View.GONE);
                try {
                    if (isNetworkAvailable()) {
                        loadVehicles("0", null, null);
                    } else {
                        showNoInternet();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                filterPanel.setVisibility(View.VISIBLE);
                arrowImage.setVisibility(View.VISIBLE);
            } else {
                filterPanel.setVisibility(View.VISIBLE);
                arrowImage.setVisibility(View.VISIBLE);
                // The map slides left by the panel width, so the panel sits beside it.
                setPanelTranslationX(-filterPanel.getWidth());
                try {
                    if (isNetworkAvailable()) {
                        // Vehicles are fetched only while companyIds is empty, so reopening the
                        // panel reuses the earlier result.
                        if (companyIds.size() == 0) {
                            // loadCompanies fills companyNames and companyIds asynchronously; the
                            // adapter built below wraps that same companyNames list.
                            loadCompanies();
                        }
                    } else {
                        showNoInternet();
                    }
                } catch (Exception ignored) {
                }
            }
            // The company adapter is rebuilt on each opening over the current companyNames.
            companyAdapter = new ArrayAdapter<>(activity, R.layout.lay_live_track_filter, companyNames);
            companyListView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
            companyListView.setAdapter(companyAdapter);
        }
    }

    /**
     * Collapses the tooltip sheet to zero height when it is expanded or collapsed, and restores
     * the default 30 px top map padding with zoom controls on.
     */
    private void applyMapPadding() {
        googleMap.getUiSettings().setZoomControlsEnabled(true);
        if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED || bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            bottomSheetBehavior.setPeekHeight(0);
        }
        googleMap.setPadding(0, 30, 0, 0);
        filterSpinner.setPadding(0, 0, 0, 0);
    }

    /**
     * Maps each command result and requested state to a switch position and icon. SUCCESS shows
     * the requested state, FAIL shows the opposite position with a red icon, and any other status
     * shows a yellow icon. Example: immobilizeStatus "FAIL" with immobilizeState2 "On" unchecks
     * the switch and shows the red off icon.
     */
    private void updateStatusIcons() {
        switch (immobilizeStatus.toUpperCase()) {

            case "FAIL":
                if (immobilizeState2.equals("On")) {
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
     * Must run before populateTooltip, which reads immobilizeButton's enabled state to size the bottom bar.
     */
    private void refreshControls() {

        dialogNumberText.setText(vehicleNumber);

        try {

            immobilizeButton.setEnabled(false);
            // Either ISIMMOBILIZE or ISSECURITY being TRUE, in any case, enables the command
            // button; the partner-build check below can disable it again for an inactive vehicle.
            if (immobilizeState.equalsIgnoreCase("TRUE") | isSecurity.equalsIgnoreCase("TRUE")) {
                immobilizeButton.setEnabled(true);
            }
            if (immobilizeState.equalsIgnoreCase("TRUE")) {
                immobilizePanel.setVisibility(View.VISIBLE);
            }
            if (isSecurity.equalsIgnoreCase("TRUE")) {
                panelTooltip.setVisibility(View.VISIBLE);
            }
            if (getAppPreferences().isPartnerBuild() && vehicleStatus.equalsIgnoreCase("INACTIVE")) {
                immobilizeButton.setEnabled(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes the wait dialog after 60 seconds if it is still showing. Each immobilize toggle
     * starts its own separate timer.
     */
    private void startDismissTimer() {
        CountDownTimer timer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                if (waitDialog.isShowing()) {
                    waitDialog.dismiss();
                }
            }
        };
        timer.start();
    }

    /**
     * Looks up the tooltip views in the inflated layout; updateVehicleInfo and populateTooltip
     * write into them.
     */
    private void findTooltipViews() {

        powerIcon = mapContainer.findViewById(R.id.ttPWR);
        gpsIcon = mapContainer.findViewById(R.id.ttGPS);
        acIcon = mapContainer.findViewById(R.id.ttAC);
        ignitionIcon = mapContainer.findViewById(R.id.ttIGN);
        doorIcon = mapContainer.findViewById(R.id.ttDoor);
        fuelIcon = mapContainer.findViewById(R.id.ttFual);
        parkingText = mapContainer.findViewById(R.id.ttParking);
        travelDurationText = mapContainer.findViewById(R.id.ttDuration);
        travelDistanceText = mapContainer.findViewById(R.id.ttDistance);
        locationText = mapContainer.findViewById(R.id.ttLocation);
        speedValueText = mapContainer.findViewById(R.id.ttSpeed);
        odometerText = mapContainer.findViewById(R.id.ttOdometer);
        fuelText = mapContainer.findViewById(R.id.txtFual);
        alertText = mapContainer.findViewById(R.id.badge);

        fuelPanel = mapContainer.findViewById(R.id.panelFuel);
        lastRunningDurationText = mapContainer.findViewById(R.id.tv_last_duration);
        lastParkDurationText = mapContainer.findViewById(R.id.tv_last_parking);
        lastRunningDistanceText = mapContainer.findViewById(R.id.tv_last_distance);
    }

    /**
     * Resets every saved and applied filter and empties the lists behind the group, vehicle and
     * branch adapters. Company names and ids are kept, so the company list stays usable; each
     * company row click runs this first.
     */
    private void clearFilters() {
        companyFilter = "";
        selectedGroupNames = "";
        savedVehicleNames = "";
        savedBranchNames = "";

        // Clear all selected values
        selectedCompany = null;
        Log.e("clearfilter", "comapyid " + selectedCompany);
        selectedGroupIds = null;
        selectedVehicleIds = null;
        selectedBranch = null;
        branchIds.clear();
        branchLabels.clear();
        groupIds.clear();
        groupNames.clear();
        vehicleNames.clear();
        vehicleIdList.clear();
        // The adapters wrap these same lists, so notifying them makes the emptied lists show.
        if (companyAdapter != null)
            companyAdapter.notifyDataSetChanged();
        if (groupAdapter != null)
            groupAdapter.notifyDataSetChanged();
        if (vehicleAdapter != null)
            vehicleAdapter.notifyDataSetChanged();
        if (branchAdapter != null)
            branchAdapter.notifyDataSetChanged();
    }

    /**
     * One refresh: requests positions for the applied filters and hands the body to
     * handleVehicleResponse. Without a network it returns at once, and RefreshTimer shows the
     * toast instead.
     */
    private void fetchLiveTrackingData() {
        try {
            if (!isNetworkAvailable())
                return;


            // The filter fields are the applied ones from Done, not the current checks, so checks
            // changed after Done have no effect here.
            Call<AppConfigResponse> call = getApiService().getLiveTrackingData("getLiveTrackingData", getAppPreferences().getUserId(), selectedCompany, selectedGroupIds, selectedVehicleIds, selectedBranch);
            call.enqueue(new Callback<AppConfigResponse>() {
                @Override
                public void onResponse(Call<AppConfigResponse> call, Response<AppConfigResponse> response) {
                    handleVehicleResponse(response.body());
                    detailsPending = false;
                }

                @Override
                public void onFailure(Call<AppConfigResponse> call, Throwable t) {
                    showToast(activity.getString(R.string.oops_something_wrong_server));
                }

            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills companyNames and companyIds as parallel lists. Index 0 is "All" with id "0", and each
     * later index pairs a name with its id.
     */
    private void loadCompanies() {
        branchProgress.setVisibility(View.VISIBLE);
        try {
            Call<AppConfigResponse> call = getApiService().getCompany("getCompany", getAppPreferences().getUserId(), null);
            call.enqueue(new Callback<AppConfigResponse>() {
                @Override
                public void onResponse(Call<AppConfigResponse> call, Response<AppConfigResponse> response) {
                    try {
                        branchProgress.setVisibility(View.INVISIBLE);
                        filterPanel.setVisibility(View.VISIBLE);
                        arrowImage.setVisibility(View.VISIBLE);
                        AppConfigResponse baseResponse = response.body();
                        JsonObject jsonObject;
                        if (baseResponse != null) {
                            if (baseResponse.result.equals("SUCCESS")) {
                                // An empty company list leaves the earlier names in place with no
                                // message.
                                if (baseResponse.data.size() > 0) {
                                    companyNames.clear();
                                    companyIds.clear();
                                    companyIds.add("0");
                                    companyNames.add("All");
                                    for (int i = 0; i < baseResponse.data.size(); i++) {
                                        jsonObject = baseResponse.data.get(i);
                                        String COMPANY_ID = jsonObject.get("COMPANYID").getAsString();
                                        String COMPANYNAME = jsonObject.get("COMPANYNAME").getAsString();
                                        // A repeated name gets a trailing space, so the two
                                        // entries differ when checks are restored by name.
                                        if (companyNames.contains(COMPANYNAME)) {
                                            COMPANYNAME = COMPANYNAME + " ";
                                        }
                                        companyNames.add(COMPANYNAME);
                                        companyIds.add(COMPANY_ID);
                                    }

                                }
                            } else {
                                showToast(activity.getString(R.string.oops_something_wrong_server));
                            }
                        } else {
                            showToast(activity.getString(R.string.oops_something_wrong_server));
                        }

                    } catch (Exception e) {
                        showToast("error");
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<AppConfigResponse> call, Throwable t) {
                    branchProgress.setVisibility(View.INVISIBLE);
                    showToast(activity.getString(R.string.oops_something_wrong_server));
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the values stored by updateVehicleInfo into the tooltip views and rebuilds the port
     * icon row. refreshControls must have run first, since the bottom bar layout follows
     * immobilizeButton's enabled state.
     */
    private void populateTooltip() {
        try {
            locationText.setText(location);

            // Personal trackers, by type or by the GENDER that replaces a "Personal Tracker" type,
            // get the compact personal layout; everything else uses the vehicle layout.
            if (displayType.equalsIgnoreCase("Personal Tracker") || displayType.equalsIgnoreCase("Male") || displayType.equalsIgnoreCase("Female")) {
                viewPersonalTooltip.setVisibility(View.VISIBLE);
                viewVtsTooltip.setVisibility(View.GONE);
                tvBatteryPercentPersonal.setText(batteryPercent);
                tvDeviceTypePersonal.setText(deviceModel);

                if (panelOffset < 2) {
                    nsvTooltip.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                }

            } else {
                viewPersonalTooltip.setVisibility(View.GONE);
                viewVtsTooltip.setVisibility(View.VISIBLE);

            }
            // The bottom bar uses 5 weight slots with the command button and 4 without it.
            if (immobilizeButton.isEnabled()) {
                immobilizeButton.setVisibility(View.VISIBLE);
                immobilizeText.setVisibility(View.VISIBLE);
                panelSpinner.setVisibility(View.VISIBLE);
                bottomTooltipLayout.setWeightSum(5);
            } else {
                immobilizeButton.setVisibility(View.GONE);
                immobilizeText.setVisibility(View.GONE);
                panelSpinner.setVisibility(View.GONE);
                bottomTooltipLayout.setWeightSum(4);

            }
            updateStatusIcons();
            progressBar.setVisibility(View.INVISIBLE);
            odometerText.setText(odometer);
            speedValueText.setText(speed + " " + speedUnit);
            travelDurationText.setText(travelDuration);
            travelDistanceText.setText(travelDistance);
            parkingText.setText(stopDuration);
            vehicleNumberText.setText(vehicleNumber);
            try {
                // The received time is formatted by AppUtils into the date and time texts; a
                // failure shows a short toast and leaves the earlier texts in place.
                dateText.setText(AppUtils.formatDate("dd-MM-yyyy", dataReceivedTime));
                receivedTimeText.setText(AppUtils.formatDate("dd-MM-yyyy HH:mm:ss", dataReceivedTime, "hh:mm a"));

            } catch (Exception e) {
                Toast.makeText(activity, "Improper date formate", Toast.LENGTH_SHORT).show();

            }
            avgValueText.setText(averageSpeed + " " + speedUnit);
            maxValueText.setText(maxSpeed + " " + speedUnit);
            alertText.setText(alert);
            fuelText.setText(fuel);
            lastRunningDurationText.setText(lastRunningDuration);
            lastParkDurationText.setText(lastParkDuration);
            lastRunningDistanceText.setText(lastRunningDistance);
            // For two package name families the fuel icon and fuel panel are hidden.
            if (packageName.contains("balin") || packageName.contains("routeinfotechtrackingsolution")) {
                if (fuelIcon != null)
                    fuelIcon.setVisibility(View.GONE);
                if (fuelPanel != null)
                    fuelPanel.setVisibility(View.GONE);
            }
            tvVehicleLicenceExpire.setText(" : " + licenceExpiry);

            if ("com.taltator.aryagps.vts".contains("sigvts")) {
                if (driverDataPanel.getVisibility() == View.VISIBLE) {

                    try {
                        JSONArray array = new JSONArray(currentDriverInfo);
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
                            Picasso.with(getHostActivity()).load(baseUrl + "jsp/showimage.jsp?imageId=" + driverImage).memoryPolicy(MemoryPolicy.NO_CACHE).noPlaceholder().networkPolicy(NetworkPolicy.NO_CACHE).resize(200, 200).transform(new ImageTransformer()).into(imgDriver, new com.squareup.picasso.Callback() {
                                @Override
                                public void onSuccess() {
                                    Log.e("dsds", "dsd");
                                }

                                @Override
                                public void onError() {
                                    Log.e("dsds", "dsd");
                                }
                            });
                        }

                        if (isActive)
                            bottomSheetBehavior.setPeekHeight(locationPanel.getHeight());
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
            // Each port in the comma-separated PortInfo preference gets a TooltipPortView with its
            // value from getStatusByKey, formatted by dataHelper. FUEL is skipped without the
            // matching screen right, and unknown ports start as "na". An empty preference leaves
            // the old views in place.
            String portInfo = AppPreferences.getInstance(activity).getPortInfo();
            if (!portInfo.equals("")) {
                String[] portArray = portInfo.split(",");
                portsPanel.removeAllViews();
                for (final String port : portArray) {
                    if (port.equalsIgnoreCase("FUEL") && !AppConstants.screenRights.contains("1449")) {
                        continue;
                    }
                    TooltipPortView portView = new TooltipPortView(activity);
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
     * Applies Done's filter after the single-vehicle check succeeded: closes the panel, clears the
     * token held in the preferences, ends following if the followed vehicle is no longer included
     * and restarts refreshing.
     */
    private void startLiveTracking() {
        lastLatLng = null;
        showProgressOnce = true;
        hasDriverInfo = true;
        lastVehicleId = selectedVehicleIds;
        setPanelTranslationX(0);
        getAppPreferences().clearSpToken();
        filterPanel.setVisibility(View.GONE);
        arrowImage.setVisibility(View.GONE);
        checkFollowedVehicleVisible(selectedVehicleIds);
        startTimer();
    }

    /**
     * Called when the driver panel closes. A collapsed sheet drops to zero peek height and the
     * paddings are reset after layout; any other state is flipped by toggleBottomSheet.
     */
    private void resetTooltipState() {
        boolean isDriverActive = "com.taltator.aryagps.vts".contains("sigvts") && driverDataPanel.getVisibility() == View.VISIBLE;

        if (isDriverActive) {
            bottomSheetBehavior.setPeekHeight(0);
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            bottomSheetBehavior.setHideable(true);
            filterSpinner.setPadding(0, 0, 0, 0);
            return;
        }

        if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
            bottomSheetBehavior.setPeekHeight(0);
            filterSpinner.post(() -> filterSpinner.setPadding(0, 0, 0, 0));
            new Handler().post(() -> googleMap.setPadding(0, 30, 0, 0));
        } else {
            toggleBottomSheet();
        }
    }

    // Bearing in degrees from the first point to the second
    private float calculateBearing(double fromLat, double fromLng, double toLat, double toLng) {
        double angle;
        try {
            // atan2 takes the latitude difference as y and the longitude difference as x, so 0 rad
            // points east and π/2 north. The values pass through float by string parsing, and a
            // parse failure returns 0.
            angle = Math.atan2(Float.parseFloat(String.valueOf(fromLat - toLat)),
                    Float.parseFloat(String.valueOf(fromLng - toLng)));
        } catch (Exception e) {
            e.printStackTrace();
            return 0.0F;
        }
        // Degrees are turned clockwise from north: north gives 360 - 90 + 90 = 360, east 360 - 0 +
        // 90 = 450, south 360 - 270 + 90 = 180, west 360 - 180 + 90 = 270. Results lie in (90,
        // 450]; handleVehicleResponse passes the new fix first, so a vehicle whose latitude grew
        // gets 360.
        return 360.0F - ((float) ((float) angle * 57.29577951308232) + 360.0F) % 360.0F + 90.0F;
    }

    /**
     * Expands a collapsed sheet (zoom controls off, map padded by the location panel, spinner
     * padded by the whole sheet) or collapses any other state with zoom controls back on. The
     * paddings are posted so they read measured heights.
     */
    private void toggleBottomSheet() {
        if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
            googleMap.getUiSettings().setZoomControlsEnabled(false);
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            new Handler().post(() -> {
                googleMap.setPadding(0, 30, 0, locationPanel.getHeight());
            });
            filterSpinner.post(() -> {
                filterSpinner.setPadding(0, 0, 0, bottomSheetParent.getHeight());
            });
        } else {
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            googleMap.getUiSettings().setZoomControlsEnabled(true);
            new Handler().post(() -> {
                googleMap.setPadding(0, 30, 0, locationPanel.getHeight());
            });
            filterSpinner.post(() -> {
                filterSpinner.setPadding(0, 0, 0, locationPanel.getHeight());
            });
        }
    }

    /**
     * Steps the followed marker through legPoints, drawing one blue segment per step and
     * chaining into the next leg when one remains.
     */
    private void schedulePlayback(int delayMs) {
        // Ticks start at once and repeat every delayMs on the main thread. Each call makes a new
        // subscription, so callers dispose the previous one through cancelDisposable first.
        Observable.interval(0L, delayMs, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Long>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        playbackDisposable = d;
                    }

                    @Override
                    public void onNext(Long aLong) {
                        Log.e("TIME","Call : " + aLong);

                        // A tick does nothing once the leg is used up or the marker is gone; the
                        // interval keeps running until it is disposed.
                        if (legPoints.size()>0 && selectedIndex < legPoints.size() && followMarker != null) {
                            tvCollectData.setVisibility(View.GONE);

                            Log.e("TIME", "Marker");

                            previousPoint = currentPoint;
                            currentPoint = legPoints.get(selectedIndex);

                            // Only the first tick after clearRouteState lacks a previous point; it
                            // just places the marker.
                            if (currentPoint != null && previousPoint != null) {
                                // The earlier route passed to addVehicleData is replaced on the
                                // first step by one merged polyline of routePoints.
                                if (currentSegment != null) {
                                    currentSegment.remove();
                                    currentSegment = null;
                                    drawTripPolyline();
                                }
                                // Past 50 step segments they are merged into a single polyline,
                                // keeping the number of map overlays small.
                                if(routePolylines.size() > 50){
                                    drawTripPolyline();
                                }
                                Polyline segment = googleMap.addPolyline(new PolylineOptions()
                                        .add(previousPoint, currentPoint).width(3.0F).color(Color.BLUE));

                                routePolylines.add(segment);
                                routePoints.add(previousPoint);
                                routePoints.add(currentPoint);
                                // The rotation changes only when the point moved. computeHeading
                                // returns degrees in [-180, 180), and a vehicle with a blank
                                // direction stays at 0.
                                if (!previousPoint.equals(currentPoint)) {
                                    segmentDistance = SphericalUtil.computeHeading(previousPoint, currentPoint);
                                    if (selectedVehicle != null && AppUtils.isBlank(selectedVehicle.getDirection()))
                                        segmentDistance = 0d;
                                    followMarker.setRotation((float) segmentDistance);
                                }
                            }

                            routeIndex++;
                            // Every 20 steps the camera follows the marker, jumping instead of
                            // animating on legs longer than 400 points. Example: at 300 ms per
                            // step this happens every 6 seconds.
                            if (routeIndex == 20){
                                routeIndex=0;
                                if (legPoints.size() > 400)
                                    googleMap.moveCamera(CameraUpdateFactory.newLatLng(legPoints.get(selectedIndex)));
                                else
                                googleMap.animateCamera(CameraUpdateFactory.newLatLng(legPoints.get(selectedIndex)));
                            }

                            followMarker.setVisible(true);
                            followMarker.setPosition(legPoints.get(selectedIndex));
                            selectedIndex++;
                            Log.d("start","listsize Timer"+legPoints.size() + " "+selectedIndex);
                            // Leg finished: the icon shows the destination's status, its stored
                            // tooltip JSON fills the panels if that reply arrived, and either the
                            // next leg starts at once or the walk stops and isFirstUpdate lets the
                            // next response start a new one.
                            if (selectedIndex == legPoints.size()) {
                                if(followedVehicles.get(currentVehicleIndex)!=null)
                                    updateMarkerIcon(followedVehicles.get(currentVehicleIndex).getStatus());
                                if(vehicleJsonList.size() > currentVehicleIndex &&
                                        vehicleJsonList.get(currentVehicleIndex) != null ){
                                    updateVehicleInfo(vehicleJsonList.get(currentVehicleIndex));
                                }
                                legPoints.clear();

                                if(followedVehicles.size() > currentVehicleIndex + 1) {
                                    Log.d("start", "listsize Timer" + followedVehicles.size());
                                    lastIndex = currentVehicleIndex;
                                    currentVehicleIndex++;
                                    String currentStatus = !followedVehicles.get(currentVehicleIndex).getStatus().equalsIgnoreCase("RUNNING")? "RUNNING" : followedVehicles.get(currentVehicleIndex).getStatus();
                                    updateMarkerIcon(currentStatus);

                                    legPoints=AppUtils.interpolatePoints(followedVehicles.get(lastIndex).getPosition(), followedVehicles.get(currentVehicleIndex).getPosition());

                                    // The running interval is disposed before the next one starts,
                                    // because schedulePlayback does not stop it itself.
                                    cancelDisposable();
                                    selectedIndex = 0;
                                    playbackIntervalMs = 30000 / legPoints.size();
                                    schedulePlayback(playbackIntervalMs);
                                }else {
                                    Log.d("start", "isStop" + isFirstUpdate);
                                    // Example: a walk ending at entry 3 leaves lastIndex 3 and
                                    // currentVehicleIndex 4, so the next walk starts once a sixth
                                    // entry exists and animates from entry 3 to entry 4.
                                    isFirstUpdate = true;
                                    lastIndex = currentVehicleIndex;
                                    currentVehicleIndex++;
                                    updateMarkerIcon(followedVehicles.get(followedVehicles.size() - 1).getStatus());
                                    cancelDisposable();
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.d("start","listsize "+e.getMessage());
                    }

                    @Override
                    public void onComplete() {
                        Log.e("TIME","Call : onComplete");
                    }
                });
    }

    /**
     * Marks vehicle as selected, shows the back arrow, requests its tooltip and centres the camera
     * on it. Its id must be in vehicleById, because the camera position is read from there rather
     * than from vehicle.
     */
    private void selectVehicle(Vehicle2 vehicle) {
        vehicleSelected = true;
        detailsShown = true;
        currentLatitude = 0d;
        currentLongitude = 0d;
        setBackArrow(true);
        selectedVehicle = vehicle;
        selectedVehicleId = "" + selectedVehicle.getId();
        if (isNetworkAvailable()) {
            final String vehicleIdText = "" + vehicle.getId();
            loadTooltip(vehicleIdText);
        } else showNoInternet();

        // After a hand-over from another screen the camera move waits one second while the
        // progress indicator shows.
        if (hasPendingSelection) {
            showProgress(true);
            new Handler().postDelayed(() -> googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(vehicleById.get(Integer.valueOf(selectedVehicleId)).getPosition(), 15.6f)), 1000);

        } else {
            moveCamera(vehicleById.get(Integer.valueOf(selectedVehicleId)).getPosition(), false);
        }
    }

    /**
     * Parses the geofence JSON text. Each entry's GEOPOINT is itself JSON array text of LAT/LON
     * objects, passed with REGION and GEOTYPE to drawOverlay; a malformed entry stops parsing and
     * leaves the earlier fences drawn.
     */
    private void parseGeofences(String liveLocation) {
        try {
            JSONArray jsonArray = new JSONArray(liveLocation);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                int geoType = jsonObject.getInt("GEOTYPE");
                Double region = jsonObject.getDouble("REGION");
                String geoPoints = jsonObject.getString("GEOPOINT");
                String geoName = jsonObject.getString("GEONAME");
                JSONArray geoArray = new JSONArray(geoPoints);
                ArrayList<LatLng> latLngList = new ArrayList<>();
                for (int j = 0; j < geoArray.length(); j++) {
                    JSONObject geoJson = geoArray.getJSONObject(j);
                    Double GEO_LAT = geoJson.getDouble("LAT");
                    Double GEO_LON = geoJson.getDouble("LON");
                    LatLng latLng = new LatLng(GEO_LAT, GEO_LON);
                    latLngList.add(latLng);
                }
                drawOverlay(latLngList, region, geoType, geoName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the branches of the given comma-joined company ids into branchLabels and branchIds,
     * index 0 being "All" with id "0", then restores the checks from savedBranchNames.
     */
    private void loadBranches(String companyID) {
        branchProgress.setVisibility(View.VISIBLE);
        try {
            getApiService().getBranches("getBranch", getAppPreferences().getUserId(), companyID)
                    .enqueue(new Callback<AppConfigResponse>() {

                        @Override
                        public void onResponse(Call<AppConfigResponse> call, Response<AppConfigResponse> response) {
                            try {
                                branchProgress.setVisibility(View.INVISIBLE);
                                AppConfigResponse data = response.body();
                                if (data != null) {
                                    if (data.result.equals("SUCCESS")) {
                                        if (data.data.size() > 0) {
                                            String branchID, branchName;
                                            branchIds.clear();
                                            branchLabels.clear();
                                            branchIds.add("0");
                                            branchLabels.add("All");
                                            for (int i = 0; i < data.data.size(); i++) {
                                                JsonObject json = data.data.get(i);
                                                // The branch keys are lower case, unlike the other
                                                // filter replies.
                                                branchID = json.get("branch_id").getAsString();
                                                branchName = json.get("branch_name").getAsString();
                                                companyListView.setVisibility(View.GONE);
                                                groupListView.setVisibility(View.GONE);
                                                // keep labels of branches with the same name apart
                                                if (branchLabels.contains(branchName))
                                                    branchName = branchName + " ";
                                                branchLabels.add(branchName);
                                                branchIds.add(branchID);
                                                lvBranch.setVisibility(View.VISIBLE);
                                                btnBranch.setCompoundDrawablesWithIntrinsicBounds(0, 0, com.taltator.aryagps.vts.R.drawable.rotatedrawable, 0);

                                            }
                                            branchAdapter = new ArrayAdapter<>(activity, com.taltator.aryagps.vts.R.layout.lay_live_track_filter, android.R.id.text1, branchLabels);
                                            lvBranch.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
                                            lvBranch.setAdapter(branchAdapter);
                                            if (companyFilter != null) {
                                                setCheckedBranches(savedBranchNames, lvBranch);
                                            }
                                            lvBranch.setItemChecked(0, areAllItemsChecked(lvBranch, branchLabels));
                                        } else {
                                            Toast t = Toast.makeText(activity, activity.getString(com.taltator.aryagps.vts.R.string.no_branch_available), Toast.LENGTH_SHORT);
                                            t.setGravity(Gravity.END | Gravity.RIGHT, 50, 0);
                                            t.show();
                                            // With no branches both lists are emptied, and the
                                            // adapter already set on lvBranch is told so.
                                            branchIds.clear();
                                            branchLabels.clear();
                                            if (branchAdapter != null)
                                                branchAdapter.notifyDataSetChanged();
                                            btnBranch.setCompoundDrawablesWithIntrinsicBounds(0, 0, com.taltator.aryagps.vts.R.drawable.down_arrow, 0);
                                        }
                                    } else {
                                        showToast(activity.getString(com.taltator.aryagps.vts.R.string.oops_something_wrong_server));
                                    }
                                } else showToast(activity.getString(com.taltator.aryagps.vts.R.string.oops_something_wrong_server));
                            } catch (Exception e) {
                                e.printStackTrace();
                                showToast("error");
                            }
                        }

                        @Override
                        public void onFailure(Call<AppConfigResponse> call, Throwable t) {
                            branchProgress.setVisibility(View.INVISIBLE);
                            showToast(activity.getString(com.taltator.aryagps.vts.R.string.oops_something_wrong_server));
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests one vehicle's details with RxJava and routes the first row either straight to
     * updateVehicleInfo or into vehicleJsonList for the animation. Nothing happens without a
     * network.
     */
    private void loadTooltip(String selectedVehicleId) {
        if (isNetworkAvailable()) {
            try {
                // The spinner shows on the first load, or once more when showProgressOnce is set; the
                // flag is cleared so it shows a single time.
                if (!hasTooltipLoaded)
                    progressBar.setVisibility(View.VISIBLE);
                else if (showProgressOnce) {
                    showProgressOnce = false;
                    progressBar.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                Log.e("TOOTLTIP", "", e);
            }
            try {
                getApiService().getToolTipData("getToolTipData", getAppPreferences().getUserId(), selectedVehicleId, "VTS")
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new SingleObserver<AppConfigResponse>() {

                            @Override
                            public void onSubscribe(Disposable d) {
                                disposable = d;
                            }

                            @Override
                            public void onSuccess(AppConfigResponse data) {
                                try {
                                    if (progressBar.getVisibility() == View.VISIBLE)
                                        progressBar.setVisibility(View.INVISIBLE);

                                    showProgress(false);
                                    hasTooltipLoaded = true;

                                    if (data != null) {
                                        if (data.result.equals("SUCCESS")) {
                                            if (data.data.size() > 0) {
                                                JSONObject json = new JSONObject(data.data.get(0).toString());
                                                if (detailsShown) {
                                                    hasDriverInfo = true;
                                                    detailsShown = false;
                                                    updateVehicleInfo(json);
                                                }
                                                // While tracking is active with the filter on, each
                                                // reply is kept for playback at the index of the
                                                // latest followed position (a lost reply leaves its
                                                // slot empty), except when endPoint equals
                                                // currentLatLng, where it is shown at once only for
                                                // fewer than two followed vehicles.
                                                if (isActive && isFilterEnabled){
                                                    if(endPoint == null){
                                                        AppUtils.setAt(vehicleJsonList, followedVehicles.size() - 1, json);
                                                    }else if(endPoint.equals(currentLatLng)){
                                                        if(followedVehicles.size() < 2)
                                                            updateVehicleInfo(json);
                                                    }else
                                                        AppUtils.setAt(vehicleJsonList, followedVehicles.size() - 1, json);
                                                }else if (vehicleSelected) {
                                                    updateVehicleInfo(json);
                                                }else {
                                                    // Outside following and with no vehicle selected,
                                                    // the reply is shown only when no animation leg lies
                                                    // ahead.
                                                    if(followedVehicles.size() > currentVehicleIndex + 1)
                                                        Log.e("","");
                                                    else
                                                        updateVehicleInfo(json);
                                                }
                                            }
                                        } else {
                                            showToast(activity.getString(com.taltator.aryagps.vts.R.string.oops_something_wrong_server));
                                        }
                                    } else showToast(activity.getString(com.taltator.aryagps.vts.R.string.oops_something_wrong_server));
                                } catch (Exception e) {
                                    Log.e("error", "", e);
                                    showToast("error");
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                showToast(activity.getString(com.taltator.aryagps.vts.R.string.oops_something_wrong_server));
                            }
                        });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Case-insensitive lookup of the stored port reading for a PortInfo key; any other key returns
     * "na".
     */
    private String getStatusByKey(String key) {
        switch (key.toLowerCase()) {
            case "ignition":
                return ignitionPort;
            case "ac":
                return acPort;
            case "fuel":
                return fuelPort;
            case "power":
                return powerPort;
            case "door":
                return doorPort;
            case "gps":
                return gpsPort;
        }
        return "na";
    }

    /**
     * Checks a single vehicle before Done's filter applies. Only a SUCCESS reply with rows calls
     * startLiveTracking, so a vehicle without live data leaves the filter panel open with a toast;
     * the rows are not drawn here, since the refresh started by startLiveTracking fetches them
     * again.
     */
    private void loadLiveTrackingData(String vehicle_no) {
        try {
            getApiService().getLiveTrackingData("getLiveTrackingData", getAppPreferences().getUserId(), null, null, vehicle_no, null)
                    .enqueue(new Callback<AppConfigResponse>() {
                        @Override
                        public void onResponse(Call<AppConfigResponse> call, Response<AppConfigResponse> response) {
                            try {
                                showProgress(false);
                                AppConfigResponse data = response.body();
                                if (data != null) {
                                    if (data.result.equals("SUCCESS")) {
                                        if (data.data.size() != 0) {
                                            startLiveTracking();
                                        } else
                                            showToast(activity.getString(com.taltator.aryagps.vts.R.string.nodata_available));
                                    } else
                                        showToast(activity.getString(com.taltator.aryagps.vts.R.string.oops_something_wrong_server));
                                } else
                                    showToast(activity.getString(com.taltator.aryagps.vts.R.string.oops_something_wrong_server));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(Call<AppConfigResponse> call, Throwable t) {
                            showToast(activity.getString(com.taltator.aryagps.vts.R.string.oops_something_wrong_server));
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Shows or hides every geofence overlay, skipping null entries.
     */
    private void setMarkersVisible(boolean visible) {
        try {
            for (Circle circle : circles) {
                if (circle != null) circle.setVisible(visible);
            }
            for (Polyline polyline : polylines) {
                if (polyline != null) polyline.setVisible(visible);
            }
            for (Polygon polygon : polygons) {
                if (polygon != null) polygon.setVisible(visible);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With show, the title becomes the vehicle number and the subtitle the received time, or none
     * when it is empty. Otherwise the default tracking title returns, except when opened from
     * vehicle status. The action bar is fetched from the host each time.
     */
    private void updateActionBarTitle(boolean show) {
        try {
            actionBar = ((AppCompatActivity) getContext()).getSupportActionBar();
            if (show) {
                actionBar.setTitle(vehicleNumber);
                actionBar.setSubtitle(dataReceivedTime.equals("") ? null : dataReceivedTime);
            } else {
                if (openedFromVehicleStatus) return;
                actionBar.setTitle(R.string.tracking);
                actionBar.setSubtitle((String) null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * apply=true expands the tooltip sheet, but only while hasDriverInfo is set. apply=false
     * collapses it to the location panel height, or to nothing when it was not expanded, and hides
     * it fully while detailsPending is set.
     */
    private void updateBottomSheet(boolean apply) {
        try {
            if (apply) {
                if (!hasDriverInfo) return;
                if (bottomSheetBehavior.getState() != BottomSheetBehavior.STATE_EXPANDED) {
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                }
                filterSpinner.post(() -> filterSpinner.setPadding(0, 0, 0, tooltipHeight));
                bottomSheetBehavior.setPeekHeight(locationPanel.getHeight());
                googleMap.getUiSettings().setZoomControlsEnabled(false);
            } else {
                if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                    bottomSheetBehavior.setPeekHeight(locationPanel.getHeight());
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                    // Build-specific: hide the sheet while the driver panel is shown
                    if ("com.example.fleetone.app".contains("fleetthree") && driverDataPanel.getVisibility() == View.VISIBLE) {
                        bottomSheetBehavior.setPeekHeight(0);
                        bottomSheetBehavior.setHideable(true);
                        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                    }
                } else {
                    bottomSheetBehavior.setPeekHeight(0);
                }
                if (detailsPending) {
                    googleMap.setPadding(0, 30, 0, 0);
                    filterSpinner.setPadding(0, 0, 0, 0);
                    googleMap.getUiSettings().setZoomControlsEnabled(true);
                    bottomSheetBehavior.setPeekHeight(0);
                    bottomSheetBehavior.setHideable(true);
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                }
                // When the sheet now peeks exactly the location panel, the map and spinner are
                // padded to leave room for that strip.
                if (bottomSheetBehavior.getPeekHeight() == locationPanel.getHeight()) {
                    googleMap.getUiSettings().setZoomControlsEnabled(true);
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            googleMap.setPadding(0, 30, 0, locationPanel.getHeight());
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
            e.printStackTrace();
        }
    }

    /**
     * Tears down following when a follow marker exists: stops the animation, removes the marker
     * and all route overlays and resets every index and point. With reset true the vehicle markers
     * are redrawn afterwards, which brings the followed vehicle back among them.
     */
    private void clearRouteState(boolean reset) {
        if (followMarker != null) {
            Log.d("FollowStop", "followstop");
            followMarker.remove();
            isFirstUpdate = true;
            followMarker = null;
            cancelDisposable();
            followedVehicles.clear();
            vehicleJsonList.clear();
            currentLatLng = null;
            if (currentSegment != null) currentSegment.remove();
            legPoints.clear();
            routePoints.clear();
            for (Polyline polyline : routePolylines) polyline.remove();
            for (Polyline polyline : inactivePolylines) polyline.remove();
            previousPoint = null;
            currentPoint = null;
            followedVehicles.clear();
            endPoint = null;
            targetPoint = null;
            currentVehicleIndex = 0;
            lastIndex = 0;
        }
        if (reset) filterVehicles();
    }

    /**
     * Inflates the layout on every call, first detaching a kept mapContainer from its old parent.
     * ButterKnife binds before any bound view is used, the lists exist before setupVehicleSheet
     * and the listeners, and updateBottomSheet(true) runs last.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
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
            unbinder = ButterKnife.bind(this, mapContainer);
            // activity was already set by onAttach, which runs before onCreateView.
            dataHelper = new DataHelper(activity);
            calendar = AppUtils.getCalendar(getActivity());
            // The trip dialog keeps its time in this calendar.
            tripCalendar = calendar;
            markerIconHelper = new MarkerIconHelper(activity);
            // Builds the settings dialog once; onSettingClick only fills and shows it.
            showPlaybackSettingDialog();
            initializeMap();
            // At this point openedFromVehicleStatus still holds any earlier value (false on first creation); it
            // is read from arguments further down.
            updateActionBarTitle(false);
            waitDialog = new LoadingDialog2(getContext());
            packageName = getAppPreferences().getPackageName();
            progressBar = mapContainer.findViewById(R.id.pb_liveTracking);
            branchProgress = mapContainer.findViewById(R.id.pbFilter);
            layoutMapPanel = mapContainer.findViewById(R.id.map_container);
            temperatureAdapter = new TemperatureAdapter(getActivity());
            // The per-vehicle maps and follow lists start empty on each view creation, so headings
            // and follow history do not carry over to a new view.
            latitudeByVehicle = new Hashtable<>();
            longitudeByVehicle = new Hashtable<>();
            bearingByVehicle = new Hashtable<>();
            circles = new ArrayList<>();
            polylines = new ArrayList<>();
            polygons = new ArrayList<>();
            vehicleById = new Hashtable<>();
            vehicleList = new ArrayList<>();
            filteredVehicles = new ArrayList<>();
            vehicleJsonList = new ArrayList<>();
            followedVehicles = new ArrayList<>();
            legPoints = new ArrayList<>();
            filterSpinner = mapContainer.findViewById(R.id.spinnerMapType);
            filterSpinner.setAdapter(new MapTypeAdapter(getContext()));
            filterSpinner.setOnItemSelectedListener(this);
            portsPanel = mapContainer.findViewById(R.id.panel_ports);
            odometerPanel = mapContainer.findViewById(R.id.panelOdometer);
            fuelPanel = mapContainer.findViewById(R.id.panelFuel);
            locationPanel = mapContainer.findViewById(R.id.panelLocation);
            distancePanel = mapContainer.findViewById(R.id.panelDistance);
            speedPanel = mapContainer.findViewById(R.id.panelSpeed);
            durationPanel = mapContainer.findViewById(R.id.panelDuration);
            panelTrip = mapContainer.findViewById(R.id.panelParking);
            mapToolbarPanel = mapContainer.findViewById(R.id.panel_map_toolbar);
            mapToolbarPanel.setVisibility(View.GONE);
            followControls = mapContainer.findViewById(R.id.cd_imgSetting);
            // The follow panel acts as the unfollow button; it starts hidden and followVehicle
            // shows it.
            followPanel = mapContainer.findViewById(R.id.panel_window);
            followPanel.setOnClickListener(this);
            followPanel.setVisibility(View.GONE);
            temperaturePanel = mapContainer.findViewById(R.id.lay_temperature);
            RecyclerView temperatureList = mapContainer.findViewById(R.id.rv_temperature);
            temperatureList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
            temperatureList.setAdapter(temperatureAdapter);
            lastTimeDurationPanel = mapContainer.findViewById(R.id.panal_last_time_duration);
            lastTimeParkingPanel = mapContainer.findViewById(R.id.panal_last_time_parking);
            contentPanel = mapContainer.findViewById(R.id.panal_last_km);
            accountId = getAppPreferences().getUserId();
            bottomSheetParent = mapContainer.findViewById(R.id.tooltip_panel);
            filterPanel = mapContainer.findViewById(R.id.filterPanel);
            companyButton = mapContainer.findViewById(R.id.btnCompany);
            companyButton.setClickable(false);
            vehicleButton = mapContainer.findViewById(R.id.btnVehicle);
            vehicleButton.setClickable(false);
            groupButton = mapContainer.findViewById(R.id.btnGroup);
            groupButton.setClickable(false);
            btnBranch.setOnClickListener(this);
            btnBranch.setClickable(true);
            doneButton = mapContainer.findViewById(R.id.btnDone);
            arrowImage = mapContainer.findViewById(R.id.img_back);
            companyButton.setOnClickListener(this);
            vehicleButton.setOnClickListener(this);
            groupButton.setOnClickListener(this);
            doneButton.setOnClickListener(this);
            arrowImage.setOnClickListener(this);
            // Smoothing is read once here; a changed preference applies from the next view
            // creation.
            isFilterEnabled = getAppPreferences().isSmoothEnabled();
            companyListView = mapContainer.findViewById(R.id.lvCompany);
            groupListView = mapContainer.findViewById(R.id.lvGroup);
            vehicleListView = mapContainer.findViewById(R.id.lvVehicle);
            companyListView.setOnItemClickListener(this);
            groupListView.setOnItemClickListener(this);
            vehicleListView.setOnItemClickListener(this);
            lvBranch.setOnItemClickListener(this);

            driverPanel = mapContainer.findViewById(R.id.ttDriver);
            immobilizeButton = mapContainer.findViewById(R.id.ttSetting);
            panelSpinner = mapContainer.findViewById(R.id.linear_ttSetting);
            panelDate = mapContainer.findViewById(R.id.panel_share);
            imgCalendar = mapContainer.findViewById(R.id.ttShare);
            panelDate.setOnClickListener(this);
            vehicleNumberText = mapContainer.findViewById(R.id.tv_vehicle_no);
            dateText = mapContainer.findViewById(R.id.tv_date);
            receivedTimeText = mapContainer.findViewById(R.id.tv_time);
            maxValueText = mapContainer.findViewById(R.id.tv_max_value);
            avgValueText = mapContainer.findViewById(R.id.tv_avg_value);
            alertIcon = mapContainer.findViewById(R.id.ttAlert);
            immobilizeText = mapContainer.findViewById(R.id.text_immobilize);
            bottomTooltipLayout = mapContainer.findViewById(R.id.ll_bottom_tooltip);

            ImageView playbackButton = mapContainer.findViewById(R.id.ttPlayback);
            immobilizeButton.setOnClickListener(this);
            hideAlertPanel();
            playbackButton.setOnClickListener(this);
            alertIcon.setOnClickListener(this);
            driverPanel.setOnClickListener(this);
            ivAddTrip.setOnClickListener(this);

            companyNames = new ArrayList<>();
            companyIds = new ArrayList<>();
            vehicleNames = new ArrayList<>();
            vehicleIdList = new ArrayList<>();
            groupNames = new ArrayList<>();
            groupIds = new ArrayList<>();
            branchIds = new ArrayList<>();
            branchLabels = new ArrayList<>();
            filterItems = new ArrayList<>();
            checkedGroupList = new ArrayList<>();
            checkedVehicleList = new ArrayList<>();
            checkedBranchList = new ArrayList<>();
            cachedPolylines = new ArrayList<>();
            findTooltipViews();
            setupVehicleSheet();
            // Launch arguments choose between the normal map, a single-vehicle view
            // (openFromVehicleStatus with vehicleId) and a hand-over from another screen
            // (openFromWindow with windowId).
            vehicleId = getArguments() != null ? getArguments().getInt("vehicleId") : 0;
            openedFromVehicleStatus = (getArguments() != null && getArguments().getBoolean("openFromVehicleStatus", false));
            if (openedFromVehicleStatus) {
                singleVehicleMode = true;
                autoOpened = true;
                ((MainActivity) getActivity()).setBackArrow(true);
            }
            // An absent windowId leaves null here, which ClusterTask checks before using it.
            pendingVehicleId = getArguments() != null ? getArguments().getString("windowId") : "0";
            hasPendingSelection = getArguments() != null && getArguments().getBoolean("openFromWindow", false);
            // The immobilizer dialog is built once here, and its two switches report to
            // onCheckedChanged.
            dialog = new Dialog(getContext());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_immobilizer);
            dialog.setCancelable(false);
            immobilizeSwitch = dialog.findViewById(R.id.swImmobilize);
            securitySwitch = dialog.findViewById(R.id.swSecurity);
            immobilizeSwitch.setOnCheckedChangeListener(this);
            securitySwitch.setOnCheckedChangeListener(this);

            dialogNumberText = dialog.findViewById(R.id.dialogNumber);
            immobilizeStatusText = dialog.findViewById(R.id.imgImmbilizer);
            securityText = dialog.findViewById(R.id.imgSecurity);
            Button back = dialog.findViewById(R.id.dialogExit);
            back.setOnClickListener(this);
            immobilizePanel = dialog.findViewById(R.id.panel_IMB);
            panelTooltip = dialog.findViewById(R.id.panel_SEC);
            immobilizeButton.setEnabled(false);
            setupTooltipSheet();
            // The pre-draw listener stays registered and refreshes tooltipHeight before every
            // frame.
            bottomSheetParent.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    tooltipHeight = bottomSheetParent.getHeight();
                    return true;
                }
            });
            // loadGeofences runs asynchronously; its reply draws through googleMap.
            loadGeofences();
            mapContainer.findViewById(R.id.btn_google_map).setOnClickListener(this);
            mapContainer.findViewById(R.id.btn_google_map_route).setOnClickListener(this);

            if (getAppPreferences().getPackageName().equalsIgnoreCase("com.example.fleetfour.app") && getAppPreferences().getUserGroupId() == 100) {
                if (groupButton != null) {
                    groupButton.setVisibility(View.GONE);
                }
            }
            // In single-vehicle mode the passed id becomes the vehicle filter of every refresh.
            if (openedFromVehicleStatus) {
                if (vehicleId != 0) {
                    lastVehicleId = String.valueOf(vehicleId);
                    selectedVehicleIds = String.valueOf(vehicleId);
                }
                Log.e(logTag, "call getttoolltip from Single vehicle from vehicle status");
            }

            if (getAppPreferences().getPackageName().equalsIgnoreCase("com.example.fleetfour.app")) {
                ivAddTrip.setVisibility(View.VISIBLE);
            }
            updateBottomSheet(true);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(logTag, "Inflating ::" + e.getMessage());
        }
        return mapContainer;
    }

    /**
     * activity is captured before super so that onCreateView and later callbacks can use it.
     */
    @Override
    public void onAttach(Context context) {
        activity = (FragmentActivity) context;
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }
    /**
     * Adds the filter menu unless the package name contains the excluded fragment. The
     * notification item is hidden, and the filter item is hidden in single-vehicle mode.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        try {
            if (!packageName.contains("fleetfive")) {
                inflater.inflate(R.menu.menu_livetracking, menu);
                menu.findItem(R.id.action_notification).setVisible(false);
                filterMenuItem = menu.findItem(R.id.menu_filter);
                if (openedFromVehicleStatus) {
                    filterMenuItem.setVisible(false);
                }
            }
            super.onCreateOptionsMenu(menu, inflater);
        } catch (Exception ex) {
            Log.d("create option menu ", "" + ex.getMessage());
        }
    }

    /**
     * Takes over a follow session from MainActivity: stops any current following, appends the
     * passed positions and tooltip JSON, draws the earlier route as one blue polyline and sets the
     * indexes so the walk continues from the last passed position. Example: three passed positions
     * give lastIndex 2 and currentVehicleIndex 3.
     */
    public void addVehicleData(Vehicle2 vehicle, int vehicleId,
                               ArrayList<Vehicle2> followedVehicles,
                               ArrayList<JSONObject> vehicleJsonList) {


        // Following stops first, so its teardown does not clear the history appended below.
        if (isActive) {
            stopFollowing();
        }


        this.followedVehicles.addAll(followedVehicles);
        this.vehicleJsonList.addAll(vehicleJsonList);

        if (followedVehicles.size() > 0) {
            for (Vehicle2 followed : followedVehicles) {
                routePoints.add(followed.getPosition());
                this.endPoint = followed.getPosition();
            }
            this.lastIndex = followedVehicles.size() - 1;
        } else {
            this.lastIndex = 0;
        }

        this.currentVehicleIndex = this.lastIndex + 1;

        if (googleMap != null) {
            if (isFilterEnabled) {
                currentSegment = googleMap
                        .addPolyline(new PolylineOptions()
                                .addAll(routePoints)
                                .color(Color.BLUE)
                                .width(3.0F));
            } else {
                currentSegment = googleMap
                        .addPolyline(new PolylineOptions()
                                .addAll(routePoints)
                                .color(Color.BLUE)
                                .width(3.0F));
            }
        }
        this.selectedVehicle = vehicle;
        this.selectedVehicleId = String.valueOf(vehicleId);
        ((MainActivity) getHostActivity()).clearVehicleTracking();

        if (isNetworkAvailable()) {
            showProgress(true);

            // selectVehicle requests the tooltip and centres the camera; followVehicle then
            // creates the follow marker.
            selectVehicle(selectedVehicle);
            if (this.selectedVehicle != null) {

                followVehicle(selectedVehicle);
            }
            moveCamera(vehicle.getPosition(), false);
        } else {
            showNoInternet();
        }
    }

    /**
     * Checks exactly the rows whose text appears in the comma-separated data and unchecks the
     * rest; null data leaves all checks as they are. Example: "A,B" over rows All, A, B, C checks
     * rows 1 and 2.
     */
    public void setSelectedItems(String data, ListView lv) {
        filterItems.clear();

        if (data != null) {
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
     * Stores one tooltip reply in fields and panel visibilities, then runs refreshControls,
     * populateTooltip and the bottom sheet. Missing optional keys hide their panel and clear their
     * value; a missing VEHICLE_ID, VEHICLE_NUMBER, LAT, LON, SPEED, SPEEDUNIT or VEHICLETYPE
     * throws, and the catch ends the update with earlier fields already replaced.
     */
    public void updateVehicleInfo(JSONObject vehicleInfo) {

        try {

            // Temperatures appear only with the matching screen right and a TEMPERATURE_DATA key;
            // an empty array leaves the panel as it was.
            if (AppConstants.screenRights.contains("1611") && vehicleInfo.has("TEMPERATURE_DATA")) {

                JSONArray arrayTemp = vehicleInfo.getJSONArray("TEMPERATURE_DATA");
                 deviceList = new ArrayList<>();
                 if (arrayTemp.length()>0) {
                     temperaturePanel.setVisibility(View.VISIBLE);
                     for (int i = 0; i < arrayTemp.length(); i++) {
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

            // These keys are required; a missing one throws before any panel below changes.
            vehicleId = vehicleInfo.getInt("VEHICLE_ID");
            vehicleNumber = vehicleInfo.getString("VEHICLE_NUMBER");
            currentLatitude = vehicleInfo.getDouble("LAT");
            currentLongitude = vehicleInfo.getDouble("LON");
            speed = vehicleInfo.getString("SPEED");
            speedUnit = vehicleInfo.getString("SPEEDUNIT");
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

            // Any absent port becomes "na".
            this.ignitionPort = (vehicleInfo.has("IGNITIONPORT")) ? vehicleInfo.getString("IGNITIONPORT") : "na";
            this.acPort = (vehicleInfo.has("ACPORT")) ? vehicleInfo.getString("ACPORT") : "na";
            this.powerPort = (vehicleInfo.has("POWERPORT")) ? vehicleInfo.getString("POWERPORT") : "na";
            this.gpsPort =(vehicleInfo.has("GPSPORT")) ? vehicleInfo.getString("GPSPORT") : "na";
            this.doorPort = (vehicleInfo.has("DOORPORT")) ? vehicleInfo.getString("DOORPORT") : "na";

            // For the package name compared below, the fuel, last-run and odometer values are left
            // untouched.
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

            if (vehicleInfo.has("MAX_SPEED")) maxSpeed = vehicleInfo.getString("MAX_SPEED");
            if (vehicleInfo.has("AVG_SPEED"))
                averageSpeed = vehicleInfo.getString("AVG_SPEED");

            // Each optional block sets its value and shows its panel, or clears the value to empty
            // and hides the panel.
            if (vehicleInfo.has("LOCATION")) {
                this.location = vehicleInfo.getString("LOCATION");
                locationPanel.setVisibility(View.VISIBLE);
            } else {
                this.location = "";
                locationPanel.setVisibility(View.GONE);
            }

            if (vehicleInfo.has("TRAVELDURATION")) {
                durationPanel.setVisibility(View.VISIBLE);
                travelDuration = vehicleInfo.getString("TRAVELDURATION");
            } else {
                travelDuration = "";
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

            // "NONUMBER" marks missing driver info; the driver click handler treats it as no
            // driver.
            currentDriverInfo = vehicleInfo.has("DRIVER_INFO") ? vehicleInfo.getString("DRIVER_INFO") : "NONUMBER";
            dataReceivedTime = vehicleInfo.has("DATA_RECEIVED_TIME") ? vehicleInfo.getString("DATA_RECEIVED_TIME") : "";

            // The title shows the vehicle while following or while dataLoaded is set.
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
                    this.odometer = vehicleInfo.getString("ODOMETER");
                    odometerPanel.setVisibility(View.VISIBLE);
                } else {
                    this.odometer = "";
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
            if (vehicleInfo.has("VEHICLESTATUS")) {
                vehicleStatus = vehicleInfo.getString("VEHICLESTATUS");
            }

            if (vehicleInfo.has("VEHICLETYPE")) {
                currentVehicleType = vehicleInfo.getString("VEHICLETYPE");
            }

            if (vehicleInfo.has("IMEINO")) {
                imei = vehicleInfo.getString("IMEINO");
            }

            // Command flags and states keep their previous value when a key is missing, unlike the
            // panel values above.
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

            refreshControls();
            // displayType chooses the tooltip layout; personal trackers use their GENDER instead
            // of the type.
            displayType = (currentVehicleType);

            if (vehicleInfo.getString("VEHICLETYPE").equals("Personal Tracker")) {
                displayType = (vehicleInfo.getString("GENDER"));
            }


            // Both links carry the latest tooltip coordinates: one asks the maps app for
            // directions, the other shows the point.
            directionsUrl = "http://maps.google.com/maps?daddr=" + currentLatitude + "," + currentLongitude;
            locationUrl = "http://maps.google.com/maps?q=loc:" + currentLatitude + "," + currentLongitude;
            // The action panel and the trip dialogs read these values under their own names.
            vehicleAddress = location;
            driverInfo = currentDriverInfo;
            vehicleType = currentVehicleType;
            isImmobilize = immobilizeState;
            lastSpeedUnit = speedUnit;
            lastSpeed = speed;
            tripVehicleId = vehicleId;

            // The angle is only parsed; an invalid value aborts the rest of the update
            if (vehicleInfo.has("ANGLE")) {
                Float.parseFloat(vehicleInfo.getString("ANGLE"));
            }

            // detailsPending holds back only the tooltip texts and the title; the bottom sheet is
            // still expanded below.
            if (!detailsPending) {
                populateTooltip();
                updateActionBarTitle((isActive || dataLoaded));
            }

            updateBottomSheet(true);
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    public void setBackArrow(boolean show) {
        ((MainActivity) getHostActivity()).setBackArrow(show);
    }


    /**
     * Home goes back; the filter item opens or closes the filter panel through resetLayout.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                getActivity().onBackPressed();
                break;
            case R.id.menu_filter:
                resetLayout();
                break;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * True when every row from position 1 to the end of filterItems is checked. A list holding
     * only the "All" row, or an empty list, returns false. Example: rows All, A, B with A and B
     * checked give true.
     */
    public boolean areAllItemsChecked(ListView listView, ArrayList<String> filterItems) {
        boolean flag = false;
        if (filterItems.size() > 0) {
            // position 0 is skipped
            for (int i = 1; i < filterItems.size(); i++) {
                flag = listView.isItemChecked(i);
                if (!flag) {
                    break;
                }
            }
        }
        return flag;
    }


    /**
     * Stores the map, sets padding, zoom controls and my-location, and wires the cluster manager
     * and renderer to the map.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        AppUtils.setupMap(getActivity(), this.googleMap);
        syncFilterSelection();


        this.googleMap.setPadding(0, 30, 0, 0);
        googleMap.getUiSettings().setZoomControlsEnabled(true);
        googleMap.setOnMapClickListener(this);

        // My-location is enabled only when isLocationEnabled reports true.
        if (isLocationEnabled()) {
            googleMap.setMyLocationEnabled(true);
        }

        googleMap.getUiSettings().setMapToolbarEnabled(false);


        clusterManager = new ClusterManager<>(getActivity(), this.googleMap);
        clusterRenderer = new ClusterRenderer(getActivity(), this.googleMap, clusterManager);
        clusterRenderer.setClusteringEnabled(true);
        // A later registration replaces an earlier one: marker taps end at onMarkerClick, which
        // forwards non-follow markers to the cluster manager, and camera idle ends at the lambda
        // below, which reclusters itself.
        this.googleMap.setOnMarkerClickListener(clusterManager);
        googleMap.setOnMarkerClickListener(this);

        this.googleMap.setOnCameraIdleListener(clusterManager);

        clusterManager.setOnClusterItemClickListener(this);
        clusterManager.setOnClusterClickListener(this);
        clusterRenderer.setOnClusterClickListener(this);

        this.googleMap.setOnCameraMoveListener(this);
        googleMap.setOnMapClickListener(this);
        CameraPosition cameraPosition = this.googleMap.getCameraPosition();

        mapScaleView.update(cameraPosition.zoom, cameraPosition.target.latitude);
        // When the camera stops, update the scale bar and re-cluster the vehicles in view
        this.googleMap.setOnCameraIdleListener(() -> {
            mapScaleView.update(googleMap.getCameraPosition().zoom, googleMap.getCameraPosition().target.latitude);
            if (vehicleList.size() > 0) {
                new ClusterTask().execute(this.googleMap.getProjection().getVisibleRegion().latLngBounds);
            }

        });
        this.googleMap.setOnCircleClickListener(new GoogleMap.OnCircleClickListener() {
            @Override
            public void onCircleClick(Circle circle) {

            }
        });

    }

    @Override
    public void onMapClick(LatLng latLng) {
        resetMapView();
    }

    /**
     * Handles map taps and the filter back arrow: drops the sheet and paddings, closes an open
     * filter panel and resumes refreshing, and forgets lastVehicleId unless following. Following
     * itself continues.
     */
    public void resetMapView() {

        if (!isActive) {
            lastVehicleId = "";
        }


        filterSpinner.post(() -> filterSpinner.setPadding(0, 0, 0, 0));

        googleMap.getUiSettings().setZoomControlsEnabled(true);
        (new Handler()).post(() -> googleMap.setPadding(0, 30, 0, 0));
        try {
            hasDriverInfo = false;
            updateBottomSheet(false);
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
     * Builds the settings dialog once. Save validates and stores the over-speed limit only while
     * following, rejecting empty input and values above 200, then saves the geofence visibility
     * and applies it at once.
     */
    public void showPlaybackSettingDialog() {
        this.settingsDialog = new AppCompatDialog(getActivity());
        settingsDialog.setContentView(R.layout.dialog_live_tracking_playback_setting);
        Window window = settingsDialog.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.gravity = Gravity.CENTER;
        window.setAttributes(layoutParams);
        settingsDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        settingsDialog.setCancelable(false);
        editTrip = settingsDialog.findViewById(R.id.et_over_speed);
        overSpeedMinText = settingsDialog.findViewById(R.id.tv_over_speed_min);
        checkBoxSelected = settingsDialog.findViewById(R.id.ch_geofence);
        this.settingsDialog.findViewById(R.id.panel_stoppage).setVisibility(View.GONE);
        overSpeedPanel = this.settingsDialog.findViewById(R.id.panel_over_speed);
        geofenceLine = this.settingsDialog.findViewById(R.id.line_geofence);


        settingsDialog.findViewById(R.id.btn_positive).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Outside following the speed field is ignored and only the geofence choice is
                // saved.
                if (isActive) {
                    if (editTrip.getText().toString().trim().equals("")) {
                        LiveTracking.this.showToast(activity.getString(R.string.please_enter_valid_speed));
                        return;
                    }
                    int speed = Integer.parseInt(editTrip.getText().toString().trim());

                    if (speed > 200) {
                        LiveTracking.this.showToast(activity.getString(R.string.overspeed_must_be_smaller_than_200));
                        return;
                    }
                    getAppPreferences().setOverSpeed(speed);
                }


                getAppPreferences().setGeofenceVisible(checkBoxSelected.isChecked());
                setMarkersVisible(checkBoxSelected.isChecked());

                try {
                    AppUtils.hideKeyboard(LiveTracking.this.getActivity(), editTrip);
                } catch (Exception e) {
                    e.printStackTrace();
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
                    AppUtils.hideKeyboard(LiveTracking.this.getActivity(), editTrip);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (settingsDialog.isShowing()) {
                    settingsDialog.dismiss();
                }
            }
        });
    }


    /**
     * Adds a straight blue segment from initialLocation to the selected vehicle's current position
     * and moves initialLocation there, so consecutive refreshes chain into a trail. Nothing is
     * drawn until followVehicle has set initialLocation.
     */
    public void drawTrail() {
        Polyline segment = null;
        if (this.selectedVehicle != null && initialLocation != null) {
            segment = this.googleMap.addPolyline(new PolylineOptions()
                    .add(initialLocation, this.selectedVehicle.getPosition())
                    .width(3.0F).color(Color.BLUE));
            initialLocation = this.selectedVehicle.getPosition();
        }

        if (segment != null) {
            inactivePolylines.add(segment);
        }
    }


    /**
     * Stops the animation interval. Disposing twice does nothing further in RxJava, so repeated
     * calls are harmless.
     */
    public void cancelDisposable() {
        if (playbackDisposable != null) {
            playbackDisposable.dispose();
        }
    }

    @Override
    public boolean onClusterClick(Cluster<Vehicle2> cluster) {
        if ("com.taltator.exampletrack.vts".contains("eyesline")) {
            ArrayList<Vehicle2> list = new ArrayList<>(cluster.getItems());
            textDialogTitle.setText(getString(R.string.total).concat(" - ").concat(String.valueOf(list.size())));
            vehicleListAdapter.setData(list);
            bottomSheetDialog.show();
        } else {
            // Fits the camera to every vehicle in the tapped cluster with 150 px padding.
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            for (Vehicle2 item : cluster.getItems()) {
                builder.include(item.getPosition());
            }
            final LatLngBounds bounds = builder.build();
            final int padding = 150;
            CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, padding);
            googleMap.animateCamera(cu);
        }
        // Returning true consumes the tap, so no default marker behaviour follows.
        return true;
    }

    /**
     * Selects a single vehicle marker: remembers it as lastVehicleId and runs selectVehicle, which
     * loads its tooltip and centres on it. The tap is consumed in every case.
     */
    @Override
    public boolean onClusterItemClick(final Vehicle2 marker) {
        loadState +=1;
        try {
            if (isNetworkAvailable()) {
                if (lastVehicleId != null && !lastVehicleId.equalsIgnoreCase(marker.getId()+"")) {
                    if ("com.taltator.exampletrack.vts".contains("sigvts")) {
                        if (driverDataPanel.getVisibility() == View.VISIBLE) {
                            toolTipDataPanel.setVisibility(View.VISIBLE);
                            driverDataPanel.setVisibility(View.GONE);
                        }
                    }
                }

                progressBar.setVisibility(View.VISIBLE);

                detailsPending = false;
                lastLatLng = marker.getPosition();
                this.lastVehicleId = String.valueOf(marker.getId());
                Log.e(logTag, "call getttoolltip from Marker click");
                showProgress(true);
                selectVehicle(marker);
                return true;
            } else {
                showNoInternet();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Replaces all step segments with one polyline through routePoints, keeps it in
     * inactivePolylines and clears routePoints. Consecutive steps share an endpoint, so points
     * repeat in pairs, which leaves the drawn line unchanged.
     */
    public void drawTripPolyline() {
        for (Polyline polyline : routePolylines)
            polyline.remove();

        routePolylines.clear();

        Polyline route = googleMap.addPolyline(new PolylineOptions()
                .addAll(routePoints)
                .width(3.0F)
                .color(Color.BLUE));
        routePoints.clear();
        inactivePolylines.add(route);
    }

    /**
     * Rebuilds vehicleList from vehicleById, moves the camera for the selected vehicle and
     * clusters the vehicles in view. The first call after initialZoomDone is reset fits the camera
     * to all vehicles. Requires googleMap and clusterManager.
     */
    public void filterVehicles() {
        Log.d("FollowStop", "Filter");
        try {
            LatLngBounds.Builder vehicleBounds = new LatLngBounds.Builder();
            Set<Integer> vehicleIds = vehicleById.keySet();
            vehicleList.clear();
            for (int vid : vehicleIds) {
                Vehicle2 vehicle = vehicleById.get(vid);

                // the followed vehicle is left out while following, the selected one while it is
                // added back below
                if ((isActive || dataLoaded) && selectedVehicleId.equalsIgnoreCase("" + vehicle.getId())) {
                    Log.e("", "");
                    continue;
                }
                vehicleList.add(vehicle);
                vehicleBounds.include(vehicle.getPosition());
            }

            Vehicle2 selectedVehicle = vehicleById.get(Integer.valueOf(selectedVehicleId));
            // Outside following with dataLoaded set, the selected vehicle is added back and
            // centred; while following without smoothing, the camera tracks it on every refresh.
            if (!isActive && dataLoaded) {
                vehicleList.add(selectedVehicle);
                vehicleBounds.include(selectedVehicle.getPosition());
                googleMap.animateCamera(CameraUpdateFactory.newLatLng(selectedVehicle.getPosition()));
            } else if (isActive && !isFilterEnabled) {
                googleMap.animateCamera(CameraUpdateFactory.newLatLng(selectedVehicle.getPosition()));
            }

            // An empty list skips ClusterTask and calls clusterManager.clearItems() and cluster() instead.
            if (vehicleList.size() > 0) {
                if (filteredVehicles != null) {
                    filteredVehicles.clear();
                    filteredVehicles.addAll(vehicleList);
                }

                new ClusterTask().execute(googleMap.getProjection().getVisibleRegion().latLngBounds);
            } else {
                clusterManager.clearItems();
                clusterManager.cluster();
            }

            // Zoom vehicles ------------------
            if (!initialZoomDone) {
                initialZoomDone = true;
                if (vehicleList.size() == 1)
                    moveCamera(vehicleList.get(0).getPosition(), false);
                else if (vehicleList.size() > 0) {
                    Log.d("FollowStop", "Zoom");
                    googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(vehicleBounds.build(), 200));
                } else if (vehicleList.size() == 0) {
                    initialZoomDone = false;
                    // set default zoom
                    googleMap.moveCamera(CameraUpdateFactory.zoomTo(googleMap.getMinZoomLevel()));
                }
            }
            if ("com.sample.alpha.app".equalsIgnoreCase("com.sample.beta.app")) {
                googleMap.moveCamera(CameraUpdateFactory.zoomTo(3.6F));
                return;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Builds the add-trip dialog: tripCalendar's time is shown in the saved time zone, and the
     * picker is capped at now. Saving goes through addTrip and leaves the dialog open on failure.
     */
    public void showAddTripDialog() {
        is24HourTime = true;
        String timePattern;
        if (timeFormatType.equalsIgnoreCase("12")) {
            is24HourTime = false;
            timePattern = "hh:mm a";
        } else {
            is24HourTime = true;
            timePattern = "HH:mm";
        }
        // Example: dateFormatPattern dd-MM-yyyy with timeFormatType "12" gives the pattern
        // "dd-MM-yyyy hh:mm a".
        tripDateFormat = new SimpleDateFormat(dateFormatPattern + " " + timePattern, Locale.ENGLISH);
        tripDateFormat.setTimeZone(TimeZone.getTimeZone(AppPreferences.getInstance(activity).getTimeZone()));
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), com.taltator.aryagps.vts.R.style.MyDialogStyle);
        View view = LayoutInflater.from(getActivity()).inflate(com.taltator.aryagps.vts.R.layout.dailog_add_trip, null);
        builder.setView(view);
        builder.setCancelable(false);
        TextView tvDateTime = view.findViewById(com.taltator.aryagps.vts.R.id.tv_date_time);
        edDescription = view.findViewById(com.taltator.aryagps.vts.R.id.ed_description);
        Drawable drawable = ContextCompat.getDrawable(getActivity(), com.taltator.aryagps.vts.R.drawable.from_date);
        drawable.setColorFilter(new PorterDuffColorFilter(Color.BLACK, PorterDuff.Mode.MULTIPLY));
        tvDateTime.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        edDescription.setText(tripInformation);
        tvDateTime.setText(tripDateFormat.format(Long.valueOf(tripCalendar.getTimeInMillis())));
        dateTimeListener = new DateTimeListener() {
            @Override
            public void onDateTimeSet(Date date) {
                LiveTracking.this.tripCalendar.setTime(date);
                tvDateTime.setText(LiveTracking.this.tripDateFormat.format(date));
            }
        };
        tvDateTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new SlideDateTimePicker.Builder(LiveTracking.this.getChildFragmentManager())
                        .setListener(LiveTracking.this.dateTimeListener)
                        .setInitialDate(LiveTracking.this.tripCalendar.getTime())
                        .setTheme(2)
                        .setIs24HourTime(LiveTracking.this.is24HourTime)
                        .setMaxDate(AppUtils.getCalendar(LiveTracking.this.getActivity()).getTime())
                        .setIndicatorColor(Color.parseColor("#1B9FCF"))
                        .build()
                        .show();
            }
        });
        builder.setNegativeButton(getString(com.taltator.aryagps.vts.R.string.cancel), null);
        builder.setPositiveButton(getString(com.taltator.aryagps.vts.R.string.save), null);
        addTripDialog = builder.create();
        // buttons get their own listeners so that the dialog stays open on a failed save
        addTripDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                Button btnSave = LiveTracking.this.addTripDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                Button btnCancel = LiveTracking.this.addTripDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                btnSave.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (LiveTracking.this.isNetworkAvailable()) {
                            LiveTracking.this.addTrip();
                            return;
                        }
                        LiveTracking.this.showNoInternet();
                    }
                });
                btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AppUtils.hideKeyboard(LiveTracking.this.getActivity(), LiveTracking.this.edDescription);
                        LiveTracking.this.addTripDialog.dismiss();
                    }
                });
            }
        });
        addTripDialog.show();
    }

    /**
     * Sends the description with tripCalendar's time for tripVehicleId. Success clears the text,
     * resets the calendar to now and closes the dialog; any other outcome keeps the dialog open
     * with a toast.
     */
    public void addTrip() {
        showProgress(true);
        String description = edDescription.getText().toString();
        getApiService().addTrip("addTrip", getAppPreferences().getUserId(), tripVehicleId, tripCalendar.getTimeInMillis(), description).enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                try {
                    ApiResponse result = response.body();
                    if (result != null) {
                        LiveTracking.this.showProgress(false);
                        if (result.result.equals("SUCCESS")) {
                            LiveTracking.this.edDescription.setText("");
                            LiveTracking.this.tripCalendar.setTime(new Date(System.currentTimeMillis()));
                            LiveTracking.this.showToast(LiveTracking.this.getString(com.taltator.aryagps.vts.R.string.success));
                            AppUtils.hideKeyboard(LiveTracking.this.getActivity(), LiveTracking.this.edDescription);
                            LiveTracking.this.addTripDialog.dismiss();
                            return;
                        }
                        LiveTracking.this.showToast(LiveTracking.this.getString(com.taltator.aryagps.vts.R.string.try_again));
                        return;
                    }
                    // an error status comes without a body
                    LiveTracking.this.showProgress(false);
                    LiveTracking.this.showToast(LiveTracking.this.getString(com.taltator.aryagps.vts.R.string.oops_something_wrong_server));
                } catch (Exception ex) {
                    LiveTracking.this.showProgress(false);
                    LiveTracking.this.showToast("error");
                }
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                LiveTracking.this.showProgress(false);
                LiveTracking.this.showToast(LiveTracking.this.getString(com.taltator.aryagps.vts.R.string.oops_something_wrong_server_internet));
            }
        });
    }

    /**
     * Loads the stored trip before showing the dialog. The reply's INFORMATION prefills the
     * description, and DATETIME, unless empty or "--", is epoch milliseconds for tripCalendar;
     * otherwise the calendar is set to now. A non-numeric DATETIME throws and only an error toast
     * shows.
     */
    public void loadTripDetails() {
        tripInformation = " ";
        tripDateTime = " ";
        showProgress(true);
        getApiService().getTrip("getTracknovateTrip", getAppPreferences().getUserId(), tripVehicleId).enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                try {
                    ApiResponse result = response.body();
                    if (result != null) {
                        LiveTracking.this.showProgress(false);
                        if (result.result.equals("SUCCESS")) {
                            Calendar calendar;
                            Date date;
                            if (result.data.size() > 0) {
                                JsonObject trip = result.data.get(0);
                                LiveTracking.this.tripDateTime = trip.get("DATETIME").getAsString();
                                LiveTracking.this.tripInformation = trip.get("INFORMATION").getAsString();
                                LiveTracking.this.dateFormatPattern = trip.get("DATEFORMAT").getAsString();
                                LiveTracking.this.timeFormatType = trip.get("TIMEFORMAT").getAsString();
                                if (!LiveTracking.this.tripDateTime.equalsIgnoreCase("")
                                        && !LiveTracking.this.tripDateTime.equalsIgnoreCase("--")) {
                                    calendar = LiveTracking.this.tripCalendar;
                                    date = new Date(Long.valueOf(LiveTracking.this.tripDateTime).longValue());
                                } else {
                                    calendar = LiveTracking.this.tripCalendar;
                                    date = new Date(System.currentTimeMillis());
                                }
                            } else {
                                calendar = LiveTracking.this.tripCalendar;
                                date = new Date(System.currentTimeMillis());
                            }
                            calendar.setTime(date);
                            LiveTracking.this.showAddTripDialog();
                            return;
                        }
                        LiveTracking.this.showToast(LiveTracking.this.getString(com.taltator.aryagps.vts.R.string.try_again));
                        return;
                    }
                    // an error status comes without a body
                    LiveTracking.this.showProgress(false);
                    LiveTracking.this.showToast(LiveTracking.this.getString(com.taltator.aryagps.vts.R.string.oops_something_wrong_server));
                } catch (Exception ex) {
                    LiveTracking.this.showProgress(false);
                    LiveTracking.this.showToast("error");
                }
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                LiveTracking.this.showProgress(false);
                LiveTracking.this.showToast(LiveTracking.this.getString(com.taltator.aryagps.vts.R.string.oops_something_wrong_server_internet));
            }
        });
    }

    /**
     * Camera target after a sheet state change: the follow marker while following, else the last
     * tooltip position when dataLoaded is set, else null for no move.
     */
    public CameraUpdate getFollowCameraUpdate() {
        LatLng position;
        if (followMarker != null && isActive) {
            position = followMarker.getPosition();
        } else {
            if (!dataLoaded) {
                return null;
            }
            position = new LatLng(currentLatitude, currentLongitude);
        }
        return CameraUpdateFactory.newLatLng(position);
    }

    /**
     * Joins the items at checked positions with commas and updates checkedCount; items must be at
     * least as long as the adapter. Example: rows All, A, B over ids "0", "7", "9" with only B
     * checked return "9" and checkedCount 1. Nothing checked returns null.
     */
    public String getCheckedItemsAsString(ListView listView, ArrayList<String> items) {
        String checkedItems = "";
        int count = listView.getAdapter() != null ? listView.getAdapter().getCount() : 0;
        for (int i = 0; i < count; i++) {
            if (listView.isItemChecked(i)) {
                if (checkedItems.length() > 0) {
                    checkedItems = checkedItems + "," + (String) items.get(i);
                    checkedCount++;
                } else {
                    checkedItems = items.get(i);
                    checkedCount = 1;
                }
            }
        }
        if (checkedItems.equals("")) {
            return null;
        }
        return checkedItems;
    }

    /**
     * With openedFromVehicleStatus set, leaving goes through back navigation and a tracking restart. Otherwise
     * the follow panels are hidden and the zoom flags are reset, so the next filterVehicles fits
     * all vehicles again.
     */
    public void stopFollowing() {
        tvCollectData.setVisibility(View.GONE);
        if (openedFromVehicleStatus) {
            mainActivity.onBackPressed();
            cancelTimer();
            startTimer();
            return;
        }
        if (isActive || dataLoaded) {
            followPanel.setVisibility(View.GONE);
            followControls.setVisibility(View.GONE);
            followStopped = true;
            // The camera first zooms fully out; the fit to all vehicles comes with the next
            // filterVehicles.
            googleMap.moveCamera(CameraUpdateFactory.zoomTo(googleMap.getMinZoomLevel()));
            dataLoaded = false;
            initialZoomDone = false;
            resumeLiveTracking();
        }
    }

    /**
     * Starts following vehicle unless a follow marker already exists; switching to a different id
     * first tears down the old route. It sets isActive, shows the follow controls, redraws the
     * markers without this vehicle, records the first position and adds the rotated follow marker
     * 200 ms later.
     */
    public void followVehicle(Vehicle2 vehicle) {
        String vehicleId = String.valueOf(vehicle.getId());
        if (!lastSelectedVehicleId.equalsIgnoreCase(vehicleId)) {
            clearRouteState(false);
        }
        if (followMarker == null) {
            if (isFilterEnabled) {
                // With smoothing, a running vehicle shows the collecting-data label until enough
                // positions exist for a walk.
                if (vehicle.getStatus().equalsIgnoreCase("running")) {
                    tvCollectData.setVisibility(View.VISIBLE);
                } else {
                    tvCollectData.setVisibility(View.GONE);
                }
            }
            lastSelectedVehicleId = vehicleId;
            isActive = true;
            updateCounter = 0;
            followPanel.setVisibility(View.VISIBLE);
            followControls.setVisibility(View.VISIBLE);
            filterVehicles();
            // An id of "0" skips the position, the first followed entry and the follow marker.
            if (!vehicleId.equalsIgnoreCase("0")) {
                currentLatitude = selectedVehicle.getPosition().latitude;
                currentLongitude = selectedVehicle.getPosition().longitude;
                followedVehicles.add(vehicle);
                markerBearing = vehicleById.get(Integer.valueOf(vehicleId)).getBearing();
                if (AppUtils.isEmpty(vehicleById.get(Integer.valueOf(vehicleId)).getType())) {
                    markerBearing = 0.0;
                }
                // the follow marker is added a little later, after the camera has moved
                new Handler()
                        .postDelayed(() -> followMarker = googleMap.addMarker(new MarkerOptions().position(vehicle.getPosition()).anchor(0.5F, 0.5F)
                                .title(vehicleId).zIndex(100.0F).rotation((float) markerBearing)
                                .icon(BitmapDescriptorFactory.fromBitmap(markerIconHelper.getMarkerIcon(vehicle.getType(), vehicle.getStatus())))),
                                200L);
                if (followStartPosition == null) {
                    followStartPosition = vehicle.getPosition();
                }
            }
            // Without smoothing the first selected position becomes the start of the drawTrail
            // segments.
            if (!isFilterEnabled && selectedVehicle != null && selectedStartPosition == null) {
                selectedStartPosition = selectedVehicle.getPosition();
                // drawTrail reads this start point as initialLocation
                initialLocation = selectedStartPosition;
            }
        }
    }

    /**
     * Redraws the follow marker icon for the selected vehicle's type and the given status. Nothing
     * happens without a follow marker; selectedVehicle must be non-null.
     */
    public void updateMarkerIcon(String status) {
        if (followMarker != null) {
            followMarker.setIcon(BitmapDescriptorFactory.fromBitmap(markerIconHelper.getMarkerIcon(selectedVehicle.getType(), status)));
        }
    }

    /**
     * Checks the rows whose text appears in the comma-separated groups and unchecks the others;
     * null leaves the checks as they are.
     */
    public void setCheckedGroups(String groups, ListView listView) {
        checkedGroupList.clear();
        if (groups != null) {
            checkedGroupList.addAll(Arrays.asList(groups.split(",")));
            int count = listView.getAdapter().getCount();
            for (int i = 0; i < count; i++) {
                String item = (String) listView.getAdapter().getItem(i);
                if (checkedGroupList.contains(item)) {
                    listView.setItemChecked(i, true);
                } else {
                    listView.setItemChecked(i, false);
                }
            }
        }
    }

    /**
     * The selection is cleared only when openedFromVehicleStatus and dataLoaded are both false. Otherwise the
     * selected vehicle survives the refresh.
     */
    public void resumeLiveTracking() {
        // Leaves follow mode: stops the animation, clears isActive and, through
        // clearRouteState(true), removes the route overlays and redraws all vehicle markers.
        progressBar.setVisibility(View.VISIBLE);
        cancelDisposable();
        isActive = false;
        if (!openedFromVehicleStatus && !dataLoaded) {
            selectedVehicle = null;
            selectedVehicleId = "0";
        }
        if (!openedFromVehicleStatus && !dataLoaded) {
            setBackArrow(false);
            updateActionBarTitle(false);
            updateBottomSheet(false);
        }
        clearRouteState(true);
    }

    /**
     * Ends following when the followed vehicle is missing from the new filter, zooming fully out.
     * When not following and no data is loaded, the next filterVehicles fits the camera again.
     * Example: following "12" with filter "5,9" ends following; "0,12,15" keeps it.
     */
    public void checkFollowedVehicleVisible(String vehicleIds) {
        // Done passes null when no vehicle is checked (the filter stops at company, branch or group).
        if (vehicleIds == null) vehicleIds = "";
        List list = Arrays.asList(vehicleIds.split(","));
        if (isActive) {
            if (!list.contains(selectedVehicleId)) {
                tvCollectData.setVisibility(View.GONE);
                googleMap.moveCamera(CameraUpdateFactory.zoomTo(googleMap.getMinZoomLevel()));
                dataLoaded = false;
                initialZoomDone = false;
                resumeLiveTracking();
                return;
            }
        } else if (!dataLoaded) {
            initialZoomDone = false;
            if (vehicleList.size() == 0) {
                googleMap.moveCamera(CameraUpdateFactory.zoomTo(googleMap.getMinZoomLevel()));
            }
        }
    }

    /**
     * Checks the rows whose text appears in the comma-separated branches and unchecks the others;
     * null leaves the checks as they are.
     */
    public void setCheckedBranches(String branches, ListView listView) {
        checkedBranchList.clear();
        if (branches != null) {
            checkedBranchList.addAll(Arrays.asList(branches.split(",")));
            int count = listView.getAdapter().getCount();
            for (int i = 0; i < count; i++) {
                String item = (String) listView.getAdapter().getItem(i);
                if (checkedBranchList.contains(item)) {
                    listView.setItemChecked(i, true);
                } else {
                    listView.setItemChecked(i, false);
                }
            }
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // A marker with a non-empty title opens the driver sheet. Any other marker is passed
        // to the cluster manager.
        if (marker.getTitle() != null && !marker.getTitle().equalsIgnoreCase("")) {
            hasDriverInfo = true;
            updateBottomSheet(true);
        } else {
            clusterManager.getMarkerManager().onMarkerClick(marker);
        }
        // The selected vehicle is then followed when MainActivity's vehicle id is "0" or differs
        // from selectedVehicleId.
        if ((((MainActivity) getActivity()).getVehicleId().equalsIgnoreCase("0") || !((MainActivity) getActivity()).getVehicleId().equalsIgnoreCase(selectedVehicleId))
                && selectedVehicle != null) {
            followVehicle(selectedVehicle);
        }
        return true;
    }

    /**
     * Asks before unfollowing. Yes hands the vehicle and its history to MainActivity.showVehicle
     * and resumes the full map; without a network the dialog stays with a toast.
     */
    public void confirmUnfollow() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), com.taltator.aryagps.vts.R.style.MyDialogStyle);
            builder.setTitle(mainActivity.getSelectedVehicle().getNumber());
            builder.setMessage(getActivity().getString(com.taltator.aryagps.vts.R.string.are_you_sure_want_to_unfollow)
                    .concat(" " + mainActivity.getSelectedVehicle().getNumber()).concat(" " + getActivity().getString(com.taltator.aryagps.vts.R.string.vehicle))
                    .concat(" ?"));
            builder.setPositiveButton(getActivity().getString(com.taltator.aryagps.vts.R.string.yes), (dialogInterface, which) -> {
                if (isNetworkAvailable()) {
                    tvCollectData.setVisibility(View.GONE);
                    mainActivity.showVehicle(selectedVehicle, lastSpeedUnit, lastSpeed, followedVehicles, vehicleJsonList);
                    resumeLiveTracking();
                    unfollowDialog.dismiss();
                    return;
                }
                showToast(getActivity().getString(com.taltator.aryagps.vts.R.string.no_internet));
            });
            builder.setNegativeButton(getActivity().getString(com.taltator.aryagps.vts.R.string.no), (dialogInterface, which) -> dialogInterface.dismiss());
            unfollowDialog = builder.create();
            unfollowDialog.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Checks the rows whose text appears in the comma-separated vehicles and unchecks the others;
     * null leaves the checks as they are.
     */
    public void setCheckedVehicles(String vehicles, ListView listView) {
        checkedVehicleList.clear();
        if (vehicles != null) {
            checkedVehicleList.addAll(Arrays.asList(vehicles.split(",")));
            int count = listView.getAdapter().getCount();
            for (int i = 0; i < count; i++) {
                String item = (String) listView.getAdapter().getItem(i);
                if (checkedVehicleList.contains(item)) {
                    listView.setItemChecked(i, true);
                } else {
                    listView.setItemChecked(i, false);
                }
            }
        }
    }

    /**
     * Keeps the scale bar in step with zoom and latitude while the camera moves.
     */
    @Override
    public void onCameraMove() {
        if (sFirstRun)
            clearRouteState(false);
        try {
            CameraPosition cameraPosition = googleMap.getCameraPosition();
            mapScaleView.update(cameraPosition.zoom, cameraPosition.target.latitude);
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.e("E", "On camera move sacale view", ex);
        }
    }

    /**
     * Resets hasTooltipLoaded so the next tooltip request shows the progress bar, and applies the
     * saved traffic layer choice.
     */
    @Override
    public void onStart() {
        super.onStart();
        hasTooltipLoaded = false;
        if (googleMap != null) {
            if (getAppPreferences().isTrafficLayer()) googleMap.setTrafficEnabled(true);
            else googleMap.setTrafficEnabled(false);
        }
    }

    /**
     * Refreshing stops while the fragment is not visible; onResume starts it again.
     */
    @Override
    public void onStop() {
        super.onStop();
        cancelTimer();
    }

    /**
     * Stops refreshing, removes the map fragment if the activity's fragment manager finds it,
     * unbinds the views and disposes the tooltip request.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        showProgress(false);
        cancelTimer();
        SupportMapFragment mapFragment = (SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(com.taltator.aryagps.vts.R.id.map);
        if (mapFragment != null) {
            activity.getSupportFragmentManager().beginTransaction().remove(mapFragment).commit();
        }
        try {
            unbinder.unbind();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (disposable != null)
            disposable.dispose();

        if (this.actionBar != null)
            actionBar.setSubtitle(null);
        if (openedFromVehicleStatus)
            ((MainActivity) getActivity()).setBackArrow(false);
    }

    @OnClick(R.id.imgCloseDriverData)
    void onCLicCloseDriverTooltip(View view) {
        driverDataPanel.setVisibility(View.GONE);
        toolTipDataPanel.setVisibility(View.VISIBLE);
        resetTooltipState();

        updateBottomSheet(true);
    }

    /**
     * A user toggle sends the matching command at once through CommandTask with the IMEI, On or
     * Off, the command type and the vehicle id. The immobilize icon turns yellow until a tooltip
     * reply reports the result; updateStatusIcons uses setCheckedNoEvent, so its changes do not
     * arrive here.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        if (buttonView.getId() == R.id.swImmobilize) {

            if (isChecked) {
                immobilizeStatusText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.imz_yellow_on, 0, 0);

                lastCommand = "immobilize on";
                CommandTask commandTask = new CommandTask();
                commandTask.execute(imei, "On", "IMMOBILIZE", vehicleId + "");

            } else {
                immobilizeStatusText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.imz_yellow_off, 0, 0);

                lastCommand = "immobilize off";
                CommandTask commandTask = new CommandTask();
                commandTask.execute(imei, "Off", "IMMOBILIZE", vehicleId + "");
            }

            // The wait dialog closes by itself after a minute only when the preferences ask for it; the
            // security switch never starts that timer.
            if (getAppPreferences().isKeepLoadingShown())
                startDismissTimer();
        } else if (buttonView.getId() == R.id.swSecurity) {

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

    /**
     * Single dispatcher for the panel and button clicks registered with this fragment.
     */
    @Override
    public void onClick(View v) {


        switch (v.getId()) {


            case R.id.img_back:

                resetMapView();
                break;

            // Done clears the markers and applies the checked filters. A single checked vehicle
            // row is checked first with loadLiveTrackingData; any other selection starts
            // refreshing directly.
            case R.id.btnDone:

                vehicleList.clear();
                filteredVehicles.clear();
                vehicleById.clear();
                clusterManager.clearItems();
                clusterManager.cluster();
                // A company applied earlier is kept; the other levels are read from the current
                // checks.
                if (selectedCompany == null)
                    selectedCompany = AppUtils.getCheckedIds(companyListView, companyIds);
                selectedBranch = AppUtils.getCheckedIds(lvBranch, branchIds);
                selectedGroupIds = AppUtils.getCheckedIds(groupListView, groupIds);
                selectedVehicleIds = getCheckedItemsAsString(vehicleListView, vehicleIdList);

                try {

                    loadState = 1;

                    // checkedCount comes from the getCheckedItemsAsString call just above; with no
                    // vehicle checked it keeps its earlier value, which a vehicle row click had
                    // set to 0.
                    if (checkedCount == 1) {

                        loadLiveTrackingData(selectedVehicleIds);

                    } else {

                        oldLatLng = null;
                        isTracking = true;
                        isRefreshing = true;
                        loadState = 0;
                        getAppPreferences().clearSpToken();
                        checkFollowedVehicleVisible(selectedVehicleIds);
                        setPanelTranslationX(0);
                        filterPanel.setVisibility(View.GONE);
                        arrowImage.setVisibility(View.GONE);
                        startTimer();

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;


            // Toggles the branch list. Opening it needs a company, applied or checked, and loads
            // that company's branches; without one a toast asks for a company.
            case R.id.btnBranch:

                String company = null;

                if (selectedCompany != null)
                    company = selectedCompany;

                else {
                    company = AppUtils.getCheckedIds(companyListView, companyIds);
                }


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

                    doneButton.setEnabled(true);


                    try {

                        loadBranches(company);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                } else {
                    lvBranch.setVisibility(View.GONE);
                    btnBranch.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.down_arrow, 0);

                    AppUtils.showToast(activity, activity.getString(R.string.please_select_company));

                }
                break;


            // Each filter level uses the applied value, or the current checks when none is
            // applied.
            case R.id.btnVehicle:

                String vgrp = null, vcom = null, vbrh = null;
                if (selectedCompany != null)
                    vcom = selectedCompany;
                else {
                    vcom = AppUtils.getCheckedIds(companyListView, companyIds);
                }
                if (selectedBranch != null)
                    vbrh = selectedBranch;
                else {
                    vbrh = AppUtils.getCheckedIds(lvBranch, branchIds);
                }
                if (selectedGroupIds != null)
                    vgrp = selectedGroupIds;
                else {
                    vgrp = AppUtils.getCheckedIds(groupListView, groupIds);
                }

                companyListView.setVisibility(View.GONE);
                companyButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.down_arrow, 0);

                // The long condition reduces to the vehicle list being closed and a company being
                // known; the list then loads for those filters.
                if (vehicleListView.getVisibility() == View.VISIBLE) {
                    vehicleListView.setVisibility(View.GONE);
                    vehicleButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.down_arrow, 0);

                } else if (vehicleListView.getVisibility() == View.GONE && vgrp != null && vcom != null && vbrh != null || vehicleListView.getVisibility() == View.GONE && vgrp != null && vcom != null || vehicleListView.getVisibility() == View.GONE && vcom != null) {

                    loadVehicles(vcom, vgrp, vbrh);


                } else {
                    vehicleListView.setVisibility(View.GONE);
                    vehicleButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.down_arrow, 0);

                    AppUtils.showToast(activity, activity.getString(R.string.please_select_company));

                }

                break;

            // Both opening branches call loadGroups the same way; a known company is enough, and
            // the branch may be null.
            case R.id.btnGroup:

                String company2 = null, branch2 = null;
                if (selectedCompany != null)
                    company2 = selectedCompany;

                else {
                    company2 = AppUtils.getCheckedIds(companyListView, companyIds);
                }
                if (selectedBranch != null)
                    branch2 = selectedBranch;

                else {
                    branch2 = AppUtils.getCheckedIds(lvBranch, branchIds);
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
                        e.printStackTrace();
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
                        e.printStackTrace();
                    }


                } else {
                    groupListView.setVisibility(View.GONE);
                    groupButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.down_arrow, 0);

                    AppUtils.showToast(activity, activity.getString(R.string.please_select_company));
                }
                break;

            // Toggles the company list, restoring the checks from companyFilter and the "All" row
            // state; it does not fetch companies.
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
                    setSelectedItems(companyFilter, companyListView);


                    companyListView.setItemChecked(0, areAllItemsChecked(companyListView, companyNames));


                } else {

                    companyListView.setVisibility(View.GONE);

                    companyButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.down_arrow, 0);
                }


                break;

            // Shares plain text with the vehicle number, the current device time and the address;
            // it needs an address other than empty or "--".
            case R.id.panel_share:
                if (vehicleAddress.equals("") || vehicleAddress.trim().equalsIgnoreCase("--")) {
                    Toast toast = Toast.makeText(activity, activity.getString(R.string.location_not_available), Toast.LENGTH_SHORT);
                    toast.show();
                } else {
                    String shareBody = getString(R.string.vehicle_number).concat(" : ").concat(vehicleNumber).concat("\n")
                            .concat(getString(R.string.date_time).concat(" : ")
                                    .concat(new SimpleDateFormat("dd-MM-yyyy HH:mm", Locale.getDefault()).format(new Date())).concat("\n")
                                    .concat(getString(R.string.location)).concat(" : ").concat(vehicleAddress));
                    Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                    sharingIntent.setType("text/plain");
                    sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                    try {
                        startActivity(Intent.createChooser(sharingIntent, "Select an action"));
                    } catch (ActivityNotFoundException anfe) {
                        Log.e("error", "try again");

                    }
                }
                break;

            // When MainActivity's vehicle id is "0", the history is handed over and following
            // stops at once; otherwise confirmUnfollow asks first.
            case R.id.panel_window:
                Intent intent;
                if (mainActivity.getVehicleId().equalsIgnoreCase("0")) {
                    tvCollectData.setVisibility(View.GONE);
                    mainActivity.showVehicle(selectedVehicle, speedUnit, speed, followedVehicles, vehicleJsonList);
                    stopFollowing();
                } else
                    confirmUnfollow();
                break;
            // Alerts open the report for lastVehicleId unless the stored ALERT value is "0".
            case R.id.ttAlert:
                if (alert.equals("0")) {
                    Toast toast = Toast.makeText(activity, activity.getString(R.string.no_alert_is_available), Toast.LENGTH_LONG);
                    toast.show();
                } else {
                    intent = new Intent(activity, AlertReport.class);
                    intent.putExtra("vehicleId", lastVehicleId != null ? lastVehicleId + "" : trackedVehicleId + "");
                    startActivity(intent);
                }


                break;
            // Playback pauses refreshing and opens the playback screen; lastVehicleId must be
            // numeric here.
            case R.id.ttPlayback:
                cancelTimer();
                intent = new Intent(activity, AdvancePlayBack.class);
                intent.putExtra("vehicletype", vehicleType);
                intent.putExtra(" ", speedUnit);
                intent.putExtra("vehicleId", lastVehicleId != null ? Integer.parseInt(lastVehicleId) : trackedVehicleId);
                startActivity(intent);

                break;
            case R.id.ivAddTrip:
                loadTripDetails();

                break;
            case R.id.btn_google_map_route:
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(directionsUrl)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.btn_google_map:
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(locationUrl)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.ttDriver: {
                if ("com.example.tracker.vts".contains("sigvts")) {
                    driverDataPanel.setVisibility(View.VISIBLE);
                    toolTipDataPanel.setVisibility(View.GONE);

                    driverDataPanel.post(new Runnable() {
                        @Override
                        public void run() {
                            filterSpinner.setPadding(0, 0, 0, driverDataPanel.getHeight());
                        }
                    });

                    populateTooltip();


                } else {

                    // Without any driver number a toast shows; otherwise DriverActivity receives
                    // the raw DRIVER_INFO JSON.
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
                            e.printStackTrace();
                        }
                    }
                    if (driverNo1.equalsIgnoreCase("NONUMBER") && driverNo2.equalsIgnoreCase("NONUMBER")) {
                        showToast(getHostActivity().getString(R.string.driver_number_not_available));
                    } else {
                        intent = new Intent(activity, DriverActivity.class);
                        intent.putExtra("DRIVER_INFO", driverInfo);
                        startActivity(intent);
                    }
                }
                break;
            }
            // Opens the command screen with the vehicle number, IMEI, both feature flags and the
            // vehicle id.
            case R.id.ttSetting:

                if (isNetworkAvailable()) {
                    intent = new Intent(getHostActivity(), ImmobilizeActivity.class);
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
                    showNoInternet();
                }
                break;
            case R.id.dialogExit:
                dialog.dismiss();
                break;
        }
    }

    /**
     * Tapping the location strip expands or collapses the tooltip sheet.
     */
    @OnClick(R.id.panelLocation)
    void onClickPanelLocation() {
        toggleBottomSheet();
    }

    @OnClick({R.id.tvDriverNo1, R.id.tvDriverNo2})
    void onClickMobile(View view) {
        // Calls the number shown in the tapped driver number view.
        String driverNo = "";
        switch (view.getId()) {
            case R.id.tvDriverNo1:
                driverNo = tvDriverNo1.getText().toString();
                break;
            case R.id.tvDriverNo2:
                driverNo = tvDriverNo2.getText().toString();
                break;
        }

        Intent intent = new Intent(Intent.ACTION_CALL);
        intent.setData(Uri.parse("tel:" + driverNo));
        // Without it the permission is asked for, and the number is called on the next tap.
        if (!AppUtils.hasPermissions(activity, new String[]{Manifest.permission.CALL_PHONE})) {
            requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, 1);
            return;
        }
        startActivity(intent);

    }

    /**
     * Opens the stoppage summary for lastVehicleId when online and the right is granted;
     * refreshing is paused first.
     */
    @OnClick(R.id.panelParking)
    void onClickStoppage(View view) {
        if (isNetworkAvailable()) {
            if (AppConstants.screenRights.contains("1217")) {
                cancelTimer();
                try {
                    // A failure to clear the vehicle tracking is logged and does not stop the report
                    // from opening.
                    MainActivity.getInstance().clearVehicleTracking();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                String vehicleId = lastVehicleId != null ? lastVehicleId : String.valueOf(trackedVehicleId);
                startActivity(new Intent(getHostActivity(), RoutInfoReportsActivity.class).putExtra("ScreenName", "stoppageSummary").putExtra("vehicleId", vehicleId));
            }
        }
    }


    /**
     * Keeps the "All" row at position 0 consistent with the others and records the checked names.
     * Unchecking All clears every row, checking it checks them all, and any other click unchecks
     * it until the final recompute. Changing a higher level discards the lower levels' selections
     * and lists.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {
            case R.id.lvGroup: {
                this.savedVehicleNames = "";
                this.selectedGroupIds = null;
                this.selectedVehicleIds = null;
                this.vehicleNames.clear();
                this.vehicleIdList.clear();
                // Example: rows All, A, B with A checked; clicking B unchecks All, then
                // areAllItemsChecked finds A and B checked and checks All again.
                if (position == 0 && !this.groupListView.isItemChecked(0)) {
                    this.groupListView.clearChoices();
                    this.groupListView.requestLayout();
                } else if (position == 0) {
                    for (int i = 0; i < groupNames.size(); i++) {
                        groupListView.setItemChecked(i, true);
                    }
                } else {
                    this.groupListView.setItemChecked(0, false);
                }
                this.checkedType = this.groupListView.getCheckedItemPositions();
                if (this.checkedType != null) {
                    this.selectedGroupNames = AppUtils.getCheckedNames(this.groupListView);
                }
                this.groupListView.setItemChecked(0, areAllItemsChecked(this.groupListView, this.groupNames));
                break;
            }
            case R.id.lvVehicle: {
                this.selectedVehicleIds = null;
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
                    this.savedVehicleNames = AppUtils.getCheckedNames(this.vehicleListView);
                }
                this.vehicleListView.setItemChecked(0, areAllItemsChecked(this.vehicleListView, this.vehicleNames));
                break;
            }
            // A company click clears all filters first, selectedCompany included, so Done reads
            // the company list again.
            case R.id.lvCompany:
                clearFilters();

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
                    this.companyFilter = AppUtils.getCheckedNames(this.companyListView);
                }
                this.companyListView.setItemChecked(0, areAllItemsChecked(this.companyListView, this.companyNames));
                break;
            // A branch click discards the group and vehicle selections and their lists, so those
            // lists must be loaded again.
            case R.id.lvBranch: {
                this.savedVehicleNames = "";
                this.selectedGroupIds = null;
                this.selectedVehicleIds = null;
                this.selectedBranch = null;
                this.vehicleNames.clear();
                this.vehicleIdList.clear();
                this.selectedBranch = null;
                this.selectedGroupNames = "";
                this.groupIds.clear();
                this.groupNames.clear();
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
                    this.savedBranchNames = AppUtils.getCheckedNames(this.lvBranch);
                }
                this.lvBranch.setItemChecked(0, areAllItemsChecked(this.lvBranch, this.branchLabels));
                break;
            }
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {

        // Saves the choice and applies GoogleMap types: position 0 normal (1), 1 hybrid (4), 2
        // satellite (2), 3 terrain (3); MainActivity.setMapType is called as well. Ignored until
        // the map is ready.
        if (googleMap != null) {
            getAppPreferences().setMapTypePosition(position);
            mainActivity.setMapType();
            // spinner position to map type code
            switch (position) {
                case 0:
                    googleMap.setMapType(1);
                    break;
                case 1:
                    googleMap.setMapType(4);
                    break;
                case 2:
                    googleMap.setMapType(2);
                    break;
                case 3:
                    googleMap.setMapType(3);
                    break;
            }

        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    /**
     * Fills the settings dialog from the preferences and shows it with the speed unit; the
     * over-speed panel and geofence line are hidden here.
     */
    @OnClick(R.id.imgSetting)
    void onSettingClick(View view) {
        checkBoxSelected.setChecked(getAppPreferences().isGeofenceVisible());
        editTrip.setText(String.valueOf(getAppPreferences().getOverSpeed()));
        overSpeedPanel.setVisibility(View.GONE);
        geofenceLine.setVisibility(View.GONE);
        if (!settingsDialog.isShowing()) {
            settingsDialog.show();
            overSpeedMinText.setText(speedUnit);
        }

        settingsDialog.show();
        overSpeedMinText.setText(speedUnit);

    }

    /**
     * Each return to the fragment reapplies the map type and setup, restarts refreshing and
     * reapplies geofence visibility.
     */
    @Override
    public void onResume() {
        super.onResume();
        syncFilterSelection();
        AppUtils.setupMap(getActivity(), googleMap);
        startTimer();
        setMarkersVisible(getAppPreferences().isGeofenceVisible());
    }

    /**
     * Final cleanup: back arrow off, animation disposed, timer stopped.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        setBackArrow(false);
        Log.e("onDestroy", "onDestroy");
        cancelDisposable();
        cancelTimer();
    }

    /**
     * Keeps map padding, zoom controls and spinner padding in step with the tooltip sheet.
     * Dragging pads for the location strip; expanding pads for the whole sheet and recentres;
     * collapsing clears hasDriverInfo, so updateBottomSheet(true) will not reopen the sheet until
     * a new selection, and recentres too.
     */
    private class SheetCallback extends BottomSheetBehavior.BottomSheetCallback {

        @Override
        public void onSlide(View bottomSheet, float slideOffset) {
        }

        @Override
        public void onStateChanged(View bottomSheet, int newState) {

            if (newState == BottomSheetBehavior.STATE_DRAGGING) {
                // in this flavor the sheet stays expanded while the driver panel is shown
                if ("org.example.fleetapp".contains("fleetsig") && driverDataPanel.getVisibility() == View.VISIBLE) {
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                    return;
                }
                googleMap.getUiSettings().setZoomControlsEnabled(true);
                new Handler().post(() -> googleMap.setPadding(0, 30, 0, locationPanel.getHeight()));

                filterSpinner.post(new Runnable() {
                    @Override
                    public void run() {
                        filterSpinner.setPadding(0, 0, 0, locationPanel.getHeight());
                    }
                });

            } else {
                switch (newState) {
                    // Expanded: zoom controls are hidden under the sheet and the camera moves to
                    // the followed or shown vehicle when getFollowCameraUpdate has a target.
                    case BottomSheetBehavior.STATE_EXPANDED: {
                        googleMap.setPadding(0, 30, 0, bottomSheetParent.getHeight());
                        googleMap.getUiSettings().setZoomControlsEnabled(false);
                        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                        filterSpinner.post(() -> filterSpinner.setPadding(0, 0, 0, bottomSheetParent.getHeight()));

                        if (getFollowCameraUpdate() != null) {
                            googleMap.animateCamera(getFollowCameraUpdate());
                            return;
                        }
                        return;

                    }
                    // Collapsed: hasDriverInfo is cleared, and the camera recentres when a target
                    // exists.
                    case BottomSheetBehavior.STATE_COLLAPSED: {
                        hasDriverInfo = false;
                        if (getFollowCameraUpdate() != null) {
                            googleMap.animateCamera(getFollowCameraUpdate());
                            return;
                        }
                        return;
                    }
                }

            }
        }
    }

    /**
     * Sends one immobilize or security command over SOAP 1.1 in the background. params are IMEI,
     * action On or Off, command type and vehicle id; any type other than SECURITY sends an
     * immobilize command. A failure returns the text "Error", which is shown as a toast.
     */
    private class CommandTask extends AsyncTask<String, Integer, Object> {
        Object object;

        @Override
        protected Object doInBackground(String... params) {
            try {

                if (params[2].equals("SECURITY")) {
                    SoapObject request = new SoapObject("http://tempuri.org/", "SubmitSecurityCommand");
                    request.addProperty("imeino", params[0]);
                    request.addProperty("action", params[1]);
                    request.addProperty("vehicleid", params[3]);
                    request.addProperty("actionby", accountId);
                    request.addProperty("commandfrom", "Mobile");
                    // dotNet makes ksoap2 encode the request as ASMX web services expect.
                    SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                    soapEnvelope.dotNet = true;
                    soapEnvelope.setOutputSoapObject(request);
                    String myUrl = getAppPreferences().getServerIp();
                    // The service runs on port 81 of the saved server address, except for one
                    // package name that uses the default HTTPS port.
                    myUrl = (packageName.equals("org.example.fleetpartner")) ? "https://" + myUrl + "/WebService.asmx" : "https://" + myUrl + ":81/WebService.asmx";
                    new HttpTransportSE(myUrl).call("http://tempuri.org/SubmitSecurityCommand", soapEnvelope);
                    object = soapEnvelope.getResponse();
                } else {
                    SoapObject request = new SoapObject("http://tempuri.org/", "SubmitImmobilizeCommand");
                    request.addProperty("imeino", params[0]);
                    request.addProperty("action", params[1]);
                    request.addProperty("vehicleid", params[3]);
                    request.addProperty("actionby", accountId);
                    request.addProperty("commandfrom", "Mobile");
                    SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                    soapEnvelope.dotNet = true;
                    soapEnvelope.setOutputSoapObject(request);
                    String myUrl = getAppPreferences().getServerIp();
                    if (packageName.equals("org.example.fleetpartner")) {
                        myUrl = "https://" + myUrl + "/WebService.asmx";
                    } else {
                        myUrl = "https://" + myUrl + ":81/WebService.asmx";
                    }
                    new HttpTransportSE(myUrl).call("http://tempuri.org/SubmitImmobilizeCommand", soapEnvelope);
                    object = soapEnvelope.getResponse();

                }

            } catch (Exception e) {
                this.object = "Error";
            }
            return object;
        }

        @Override
        protected void onPostExecute(Object result) {
            // Without the keep-loading preference the wait dialog closes when the reply arrives;
            // with it, startDismissTimer closes it later. Replies whose text contains "anyType"
            // show no toast.
            if (!getAppPreferences().isKeepLoadingShown() && waitDialog.isShowing()) {
                waitDialog.dismiss();
            }
            if (result != null && !result.toString().contains("anyType")) {
                Toast.makeText(activity, object.toString(), Toast.LENGTH_SHORT).show();
            }
            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            waitDialog.setMessage(getString(R.string.please_wait));
            waitDialog.show();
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
                if (getActivity() != null) {
                    if (isNetworkAvailable()) {
                        fetchLiveTrackingData();
                        firstLoad = false;
                    } else {
                        showToast(activity.getString(R.string.no_internet));
                    }
                }
                Log.d("Refresh", "Refresh");
            } catch (Exception e) {
                try {
                    Log.e("TRACKING_RESUME", e.getMessage());
                } catch (Exception e2) {
                    e2.printStackTrace();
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
        /**
         * Refills the cluster manager with the filtered vehicles inside the visible bounds; items
         * outside the view are left out until the camera settles elsewhere.
         */
        protected Void doInBackground(LatLngBounds... bounds) {
            try {
                clusterManager.clearItems();
                if (bounds.length > 0) {
                    for (Vehicle2 vehicle : filteredVehicles) {
                        if (bounds[0].contains(vehicle.getPosition())) {
                            clusterManager.addItem(vehicle);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }


        @Override
        protected void onPostExecute(Void arg) {
            super.onPostExecute(arg);
            // Above zoom 14.6 every vehicle gets its own marker; at or below it nearby vehicles
            // merge into clusters.
            if (googleMap.getCameraPosition().zoom > 14.6d) {
                clusterRenderer.setClusteringEnabled(false);
            } else {
                clusterRenderer.setClusteringEnabled(true);
            }
            clusterManager.cluster();
            // A pending hand-over completes once the awaited vehicle is in vehicleById: it becomes
            // selected and addVehicleData takes over MainActivity's history on the next
            // main-thread turn. Until then each ClusterTask returns here.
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
                setBackArrow(true);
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
