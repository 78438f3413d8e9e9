package com.taltator.flitrack.vts.fragments;

import android.graphics.Color;
import android.os.CountDownTimer;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.b.o;
import com.taltator.aryagps.vts.R;
import com.taltator.flitrack.vts.adapters.LiveTrackVehicleListAdapter;
import com.taltator.flitrack.vts.extra.AppConstants;
import com.taltator.flitrack.vts.extra.AppUtils;
import com.taltator.flitrack.vts.model.Vehicle2;
import com.taltator.flitrack.vts.network.AppConfigResponse;
import com.taltator.flitrack.vts.widgets.BaseFragment;
import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Live tracking screen: a map with geofence overlays, a filter panel of company, group, branch and
 * vehicle lists, a vehicle list sheet and a timer that refreshes while the filter panel is closed.
 */
public class LiveTracking extends BaseFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener, CompoundButton.OnCheckedChangeListener,
        GoogleMap.d, GoogleMap.g, GoogleMap.h, OnMapReadyCallback,
        com.google.maps.android.a.c_2.b_2<Vehicle2>, com.google.maps.android.a.c_2.d<Vehicle2> {

    private ViewGroup rootLayout;
    private int mapZoomLevel;
    private int vehicleId;
    ArrayList<Circle> circles;
    ArrayList<Polyline> polylines;
    ArrayList<Polygon> polygons;
    public ArrayList<String> filterItems;
    private ArrayList<String> branchIds;
    private ArrayList<String> companyIds;
    private ArrayList<String> groupIds;
    private ProgressBar progressBar;
    private ProgressBar branchProgress;
    private String packageName;
    private Button companyButton;
    private Button vehicleButton;
    private Button doneButton;
    private Button groupButton;
    private ListView companyListView;
    private ListView vehicleListView;
    @BindView(R.id.btnBranch)
    Button btnBranch;
    private ListView groupListView;
    private ArrayList<String> companyNames;
    private ArrayList<String> companyIds2;
    private ArrayList<String> vehicleNames;
    public boolean dataLoaded;
    private ArrayAdapter<String> adapterVehicles;
    private ArrayAdapter<String> adapterDrivers;
    private ArrayAdapter<String> adapterAlerts;
    private CountDownTimer playbackTimer;
    private android.support.v4.a.j activity;
    public boolean isMapReady;
    private BottomSheetDialog bottomSheetDialog;
    private LiveTrackVehicleListAdapter vehicleListAdapter;
    private TextView textDialogTitle;
    private Spinner filterSpinner;
    private ImageView arrowImage;
    private View geofenceLine;
    private BottomSheetBehavior bottomSheetBehavior;
    public boolean detailsShown;
    @BindView(R.id.lv_Branch)
    ListView lvBranch;
    @BindView(R.id.panelAlert)
    RelativeLayout panelAlert;
    public String selectedVehicleId = "0";
    public int selectedIndex = 0;
    private GoogleMap googleMap = null;
    private ViewGroup mapContainer = null;
    private String vehicleNumber = "";
    private String location = "";
    private String branchFilter = "";
    private String dataReceivedTime = "";
    private String alert = "";
    private String fromTime = "";
    private String acPort = "";
    private String lastTimeText = "";
    private String gpsPort = "";
    private String sortOrder = "";
    private String fuelPort = "";
    private RelativeLayout filterPanel = null;
    private String companyFilter = "";
    private String selectedGroupNames = "";
    private String selectedBranchId = "";
    private String savedBranchName = "";
    private String LOGTAG = "LiveTracking";

    /**
     * Fetches the user's groups into two parallel lists: companyIds holds the shown names and
     * groupIds the matching ids.
     */
    private void loadGroups(String companyFilterText, String groupFilterText) {
        branchProgress.setVisibility(View.VISIBLE);
        try {
            (getApiService().getGroups("getGroup", getSessionHelper().getUserId(), companyFilterText, groupFilterText)).enqueue(new Callback<AppConfigResponse>() {
                @Override
                public void onResponse(Call<AppConfigResponse> call, Response<AppConfigResponse> response) {
                    try {
                        branchProgress.setVisibility(View.INVISIBLE);
                        AppConfigResponse res = response.body();
                        if (res != null) {
                            if (res.result.equals("SUCCESS")) {
                                if (res.data.size() > 0) {
                                    // Both lists are cleared before refilling so repeated loads do
                                    // not stack entries.
                                    groupIds.clear();
                                    companyIds.clear();
                                    // Slot 0 is always the "All" row with id "0"; real groups
                                    // start at index 1.
                                    groupIds.add("0");
                                    companyIds.add("All");
                                    for (int i = 0; i < res.data.size(); i++) {
                                        o groupSingle = res.data.get(i);
                                        String groupName = groupSingle.b("GROUPNAME").c();
                                        String groupId = groupSingle.b("GROUPID").c();
                                        companyListView.setVisibility(View.GONE);
                                        // Keep duplicate group names distinct in the list
                                        if (companyIds.contains(groupName)) {
                                            groupName = groupName + " ";
                                        }
                                        // Name and id are added together so index i of companyIds
                                        // always matches index i of groupIds.
                                        companyIds.add(groupName);
                                        groupIds.add(groupId);
                                        groupListView.setVisibility(View.VISIBLE);
                                        groupButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.rotatedrawable, 0);

                                    }


                                    // The adapter is built directly over companyIds, so clearing
                                    // that list changes what this adapter holds.
                                    adapterVehicles = new ArrayAdapter<>(activity, R.layout.lay_live_track_filter, android.R.id.text1, companyIds);
                                    // Multiple choice is set before the saved checks are restored,
                                    // because setItemChecked has no effect while a list has no
                                    // choice mode.
                                    groupListView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
                                    groupListView.setAdapter(adapterVehicles);
                                    if (companyFilter != null && savedBranchName != null) {
                                        restoreCheckedStatuses(selectedGroupNames, groupListView);
                                    } else if (companyFilter != null) {
                                        restoreCheckedStatuses(selectedGroupNames, groupListView);
                                    }

                                    // Row 0, "All", is checked or unchecked from
                                    // areAllItemsChecked after the saved checks are restored.
                                    groupListView.setItemChecked(0, areAllItemsChecked(groupListView, companyIds));
                                } else {
                                    // With no groups both lists end up empty and the group arrow
                                    // is reset to point down.
                                    Toast msgToast = Toast.makeText(activity, activity.getString(R.string.no_group_available), Toast.LENGTH_SHORT);
                                    msgToast.setGravity(Gravity.END, 50, 0);
                                    msgToast.show();
                                    groupIds.clear();
                                    companyIds.clear();
                                    groupButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.down_arrow, 0);
                                }
                            } else {
                                showError(activity.getString(R.string.oops_something_wrong_server));
                            }

                        } else {
                            showError(activity.getString(R.string.oops_something_wrong_server));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        showError("error");
                    }
                }

                @Override
                public void onFailure(Call<AppConfigResponse> call, Throwable t) {
                    branchProgress.setVisibility(View.INVISIBLE);
                    showError(activity.getString(R.string.oops_something_wrong_server));
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches vehicles for the given report type and filters into parallel lists: vehicleNames
     * holds the numbers and branchIds the vehicle ids.
     */
    private void loadVehicles(String reportType, String groupFilterText, String statusFilterText) {
        branchProgress.setVisibility(View.VISIBLE);
        try {
            (getApiService().getAllVehicles("getAllVehicle", getSessionHelper().getUserId(), reportType, groupFilterText, statusFilterText)).enqueue(new Callback<AppConfigResponse>() {
                @Override
                public void onResponse(Call<AppConfigResponse> call, Response<AppConfigResponse> response) {
                    try {
                        branchProgress.setVisibility(View.INVISIBLE);
                        // Any response re-enables the filter buttons and shows the panel, even
                        // when it carries no usable data.
                        progressBar.setVisibility(View.INVISIBLE);
                        companyButton.setClickable(true);
                        groupButton.setClickable(true);
                        btnBranch.setClickable(true);
                        vehicleButton.setClickable(true);
                        // The done button is re-enabled only in the retail build.
                        if (getSessionHelper().getAppPackageName().equals("com.taltator.gpsdeskretail.vts")) {
                            doneButton.setClickable(true);
                        }
                        filterPanel.setVisibility(View.VISIBLE);
                        arrowImage.setVisibility(View.VISIBLE);
                        AppConfigResponse res = response.body();
                        if (res != null) {
                            // Both lists are emptied whenever a body arrives, so a non-SUCCESS
                            // result leaves them empty.
                            vehicleNames.clear();
                            branchIds.clear();
                            if (res.result.equals("SUCCESS")) {
                                if (res.data.size() > 0) {
                                    // Slot 0 is the "All" row with id "0", so vehicleNames[i] and
                                    // branchIds[i] describe the same vehicle from index 1 on.
                                    branchIds.add("0");
                                    vehicleNames.add("All");
                                    for (int i = 0; i < res.data.size(); i++) {
                                        o vehicleSingle = res.data.get(i);
                                        String vehicleId = vehicleSingle.b("VEHICLEID").c();
                                        String vehicleNumber = vehicleSingle.b("VEHICLENO").c();
                                        vehicleNames.add(vehicleNumber);
                                        branchIds.add(vehicleId);
                                    }
                                    // Only the vehicle list is left open; the group and branch
                                    // lists are closed and their arrows reset.
                                    groupListView.setVisibility(View.GONE);
                                    groupButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.down_arrow, 0);
                                    lvBranch.setVisibility(View.GONE);
                                    btnBranch.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.down_arrow, 0);

                                    vehicleListView.setVisibility(View.VISIBLE);
                                    vehicleButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.rotatedrawable, 0);
                                    adapterAlerts = new ArrayAdapter<>(activity, R.layout.lay_live_track_filter, android.R.id.text1, vehicleNames);
                                    // Multiple choice is set before the saved vehicle checks are
                                    // restored, for the same reason as the group list.
                                    vehicleListView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
                                    vehicleListView.setAdapter(adapterAlerts);
                                    if (companyFilter != null && selectedGroupNames != null && savedBranchName != null) {
                                        restoreCheckedTypes(selectedBranchId, vehicleListView);
                                        return;
                                    } else if (companyFilter != null && selectedGroupNames != null) {
                                        restoreCheckedTypes(selectedBranchId, vehicleListView);
                                    } else if (companyFilter != null) {
                                        restoreCheckedTypes(selectedBranchId, vehicleListView);
                                    }

                                    vehicleListView.setItemChecked(0, areAllItemsChecked(vehicleListView, vehicleNames));
                                } else {
                                    showError(activity.getString(R.string.no_data));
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
                public void onFailure(Call<AppConfigResponse> call, Throwable t) {
                    branchProgress.setVisibility(View.INVISIBLE);
                    showError(activity.getString(R.string.oops_something_wrong_server));
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * typeController 1 draws a circle, 2 a square outline and 3 a polygon. Any other value draws
     * nothing.
     */
    private void drawOverlay(ArrayList<LatLng> coordinates, Double radius, int typeController, String fenceName) {
        try {
            switch (typeController) {
                case 1:
                    // Circle and square use only the first point, so an empty list throws, the
                    // catch below swallows it, and nothing is drawn.
                    CircleOptions circleOptions = new CircleOptions()
                            .center(coordinates.get(0))
                            .radius(radius * 1000d)
                            .b(0)
                            .a(Color.RED)
                            .a(true)
                            .a(5.0F);
                    Circle geofenceCircle = googleMap.addCircle(circleOptions);
                    circles.add(geofenceCircle);
                    break;
                case 2:
                    ArrayList<LatLng> squareCoordinates = AppUtils.getSquareCorners(coordinates.get(0), radius);
                    // No corners means no square; nothing is drawn or recorded.
                    if (squareCoordinates == null) return;
                    PolylineOptions polylineOptions = new PolylineOptions();
                    polylineOptions.add(squareCoordinates.get(0));
                    polylineOptions.add(squareCoordinates.get(1));
                    polylineOptions.add(squareCoordinates.get(2));
                    polylineOptions.add(squareCoordinates.get(3));
                    // The first corner is added again because a polyline is open, and this closes
                    // the fourth side.
                    polylineOptions.add(squareCoordinates.get(0));
                    polylineOptions.a(Color.RED);
                    polylineOptions.a(5.0F);
                    Polyline polyline = googleMap.addPolyline(polylineOptions);
                    polylines.add(polyline);

                    break;
                case 3:
                    PolygonOptions polygonOptions = new PolygonOptions();
                    polygonOptions.b(0);
                    polygonOptions.a(Color.RED);
                    polygonOptions.a(5.0F);
                    // The polygon uses the points exactly as given; the map closes a polygon's
                    // outline itself.
                    polygonOptions.a(coordinates);
                    Polygon polygon = googleMap.addPolygon(polygonOptions);

                    polygons.add(polygon);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The spinner takes the stored map type as its position, and only once the map exists.
     */
    private void syncFilterSelection() {
        if (googleMap != null) {
            filterSpinner.setSelection(getSessionHelper().getMapType());
        }
    }

    /**
     * Builds the bottom sheet that lists vehicles; picking one opens that vehicle and closes the
     * sheet.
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
            openVehicle(data);
            bottomSheetDialog.dismiss();
        });


        // The sheet's view is looked up in the show listener, once the dialog's content is in
        // place.
        bottomSheetDialog.setOnShowListener(dialog -> {
            FrameLayout bottomSheet = ((BottomSheetDialog) dialog).findViewById(R.id.design_bottom_sheet);
            BottomSheetBehavior.from(bottomSheet).b(BottomSheetBehavior.STATE_EXPANDED);
        });
    }

    private void hideAlertPanel() {
        try {
            // The alert panel stays only when the user rights include "1212". If the check throws,
            // the panel keeps its current visibility.
            if (!AppConstants.userRights.contains("1212")) {
                panelAlert.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setupTooltipSheet() {
        try {
            View sheetView = mapContainer.findViewById(R.id.sheet_tootltip);
            bottomSheetBehavior = BottomSheetBehavior.from(sheetView);
            bottomSheetBehavior.setBottomSheetCallback(new SheetCallback());
            bottomSheetBehavior.a(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initializeMap() {
        try {
            if (googleMap == null) {
                // The map is requested only while none is held; onMapReady on this fragment
                // receives it.
                SupportMapFragment mapFragment = (SupportMapFragment) p().a(R.id.map);
                mapFragment.getMapAsync(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(LOGTAG, "initializeMap" + e.getLocalizedMessage());
        }
    }

    /**
     * Nulling the timer lets startTimer create a new one. A null timer throws here and is caught,
     * so calling this twice does nothing more.
     */
    private void cancelTimer() {
        try {
            playbackTimer.cancel();
            playbackTimer = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void startTimer() {
        progressBar.setVisibility(View.VISIBLE);
        try {
            // At most one timer runs at a time. The progress bar is still shown when a timer
            // already exists.
            if (playbackTimer == null) {
                playbackTimer = new LiveTracking.RefreshTimer(System.currentTimeMillis(), getSessionHelper().getRefreshInterval());
                playbackTimer.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the user's geofences, draws them and stores the raw data in the session.
     */
    private void loadGeofences() {
        try {
            (getApiService().getGeofenceData("getGeofenceData", getSessionHelper().getUserId())).enqueue(new Callback<AppConfigResponse>() {
                @Override
                public void onResponse(Call<AppConfigResponse> call, Response<AppConfigResponse> response) {
                    try {
                        AppConfigResponse geofenceResponse = response.body();
                        // A missing body is reported as a server error and nothing on the map
                        // changes.
                        if (geofenceResponse == null) {
                            showError(activity.getString(R.string.oops_something_wrong_server));
                            return;
                        }
                        if (geofenceResponse.result.equals("SUCCESS")) {
                            // An empty result keeps the earlier overlay lists and stored geofence
                            // data as they are.
                            if (geofenceResponse.data.size() > 0) {
                                // Only the tracking lists are emptied here; parseGeofences refills
                                // them from the new data.
                                circles.clear();
                                polylines.clear();
                                polygons.clear();
                                parseGeofences(geofenceResponse.data.toString());
                                // Visibility follows the stored geofence setting, applied after
                                // parsing so it reaches the new overlays.
                                setMarkersVisible(getSessionHelper().isShowGeofence());
                                getSessionHelper().setGeofenceData(geofenceResponse.data.toString());
                            }
                        }
                    } catch (Exception e) {
                        showError("error geofence");
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<AppConfigResponse> call, Throwable t) {
                    showError(activity.getString(R.string.oops_something_wrong_server));
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Toggles the filter panel. The timer is always cancelled first, so it runs only while the
     * panel is closed: closing restarts it, opening leaves it stopped.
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
                    if (isInternetAvailable()) {
                        // The retail build asks for every vehicle: report type "0" and no group or
                        // status filter.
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
                setPanelTranslationX(-filterPanel.getWidth());
                try {
                    if (isInternetAvailable()) {
                        // Vehicles are fetched only while companyIds2 is empty, so reopening the
                        // panel reuses the earlier result.
                        if (companyIds2.size() == 0) {
                            loadAllVehicles();
                        }
                    } else {
                        showNoInternet();
                    }
                } catch (Exception ignored) {
                }
            }
            // The company adapter is rebuilt over companyNames each time the panel opens.
            adapterDrivers = new ArrayAdapter<>(activity, R.layout.lay_live_track_filter, companyNames);
            companyListView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
            companyListView.setAdapter(adapterDrivers);
        }
    }

    private void applyMapPadding() {
        googleMap.d().a(true);
        if (bottomSheetBehavior.b() == BottomSheetBehavior.STATE_EXPANDED || bottomSheetBehavior.b() == BottomSheetBehavior.STATE_COLLAPSED) {
            bottomSheetBehavior.b(BottomSheetBehavior.STATE_COLLAPSED);
            bottomSheetBehavior.a(0);
        }
        googleMap.setPadding(0, 30, 0, 0);
        filterSpinner.setPadding(0, 0, 0, 0);
    }
}
