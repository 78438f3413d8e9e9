package com.taltator.flitrack.vts.fragments;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.AppCompatCheckBox;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.github.pengrad.mapscaleview.MapScaleView;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.e;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.gson.JsonObject;
import com.google.maps.android.clustering.ClusterManager;
import com.taltator.flitrack.vts.data.ApiResponse;
import com.taltator.flitrack.vts.extra.AppPreferences;
import com.taltator.flitrack.vts.extra.AppUtils;
import com.taltator.flitrack.vts.extra.MarkerIconHelper;
import com.taltator.flitrack.vts.main.MainActivity;
import com.taltator.flitrack.vts.model.Vehicle2;
import com.taltator.flitrack.vts.slideDatePicker.DateTimeListener;
import com.taltator.flitrack.vts.slideDatePicker.SlideDateTimePicker;
import com.taltator.flitrack.vts.widgets.BaseFragment;

import io.reactivex.disposables.Disposable;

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
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Live map screen that lists and clusters vehicles, follows a single selected vehicle with its own
 * marker, and handles trip entry and unfollow dialogs.
 */
public class LiveTracking extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener,
        CompoundButton.OnCheckedChangeListener, GoogleMap.d, GoogleMap.g, GoogleMap.h, e,
        ClusterManager.b_2<Vehicle2>, ClusterManager.d<Vehicle2> {

    public static boolean sFirstRun;
    private ViewGroup overlayPanel;
    private int listPosition;
    private int tripVehicleId;
    ViewGroup followControls;
    Unbinder unbinder;
    private AppCompatCheckBox filterCheckBox;
    private Dialog dialog;
    private ViewGroup followPanel;
    public ArrayList<String> filterItems;
    private ProgressBar progressBar;
    private boolean initialZoomDone;
    public boolean dataLoaded;
    private ArrayList<String> checkedStatusList;
    private ArrayList<String> checkedTypeList;
    private ArrayList<String> checkedGroupList;
    private boolean followStopped;
    private FragmentActivity activity;
    public boolean panelShown;
    private EditText edDescription;
    private Calendar tripCalendar;
    private SimpleDateFormat tripDateFormat;
    private DateTimeListener dateTimeListener;
    private AlertDialog addTripDialog;
    private Hashtable<Integer, Vehicle2> vehicleById;
    private ArrayList<Vehicle2> vehicleList;
    private ArrayList<Vehicle2> filteredVehicles;
    private View rootView;
    @BindView(com.taltator.aryagps.vts.R.id.driver_data)
    ViewGroup driverDataPanel;
    private boolean hasDriverInfo;
    private ClusterManager<Vehicle2> clusterManager;
    private MarkerIconHelper markerIconHelper;
    public Vehicle2 selectedVehicle;
    private Disposable disposable;
    private Marker followMarker;
    private ArrayList<JSONObject> vehicleJsonList;
    private ArrayList<Vehicle2> followedVehicles;
    private MainActivity mainActivity;
    private AlertDialog unfollowDialog;
    private ActionBar actionBar;
    private boolean isFilterEnabled;
    private LatLng selectedStartPosition;
    public boolean isMapReady;
    public boolean isActive;
    @BindView(com.taltator.aryagps.vts.R.id.map_scale_view)
    MapScaleView mapScaleView;
    @BindView(com.taltator.aryagps.vts.R.id.tooltip_data)
    ViewGroup toolTipDataPanel;
    @BindView(com.taltator.aryagps.vts.R.id.tv_collect_data)
    TextView tvCollectData;
    public String selectedVehicleId = "0";
    public int selectedIndex = 0;
    ArrayList<Polyline> routePolylines = new ArrayList<>();
    ArrayList<Polyline> inactivePolylines = new ArrayList<>();
    ArrayList<LatLng> routePoints = new ArrayList<>();
    private float zoomLevel = 15.6F;
    private GoogleMap googleMap = null;
    private ViewGroup infoPanel = null;
    private String addressText = "";
    private String tripDistance = "0";
    private String tripStartTime = "";
    private String statusText = "";
    private String durationText = "";
    private String speedText = "";
    private boolean hasTooltipLoaded = false;
    private int checkedCount = 0;
    private double currentLatitude = 0.0;
    private double currentLongitude = 0.0;
    private String tripDateTime = "";
    private String tripInformation = "";
    private String dateFormatPattern = "dd-MM-yyyy";
    private String timeFormatType = "";
    private boolean is24HourTime = true;
    private String lastSelectedVehicleId = "0";
    private double markerBearing = 0.0;
    private int updateCounter = 0;
    private LatLng followStartPosition = null;

    /**
     * Draws all collected routePoints as one polyline of width 3 in blue. The new line is kept in
     * inactivePolylines, not in routePolylines, so the loop above does not reach it on the next
     * call.
     */
    public void drawTripPolyline() {
        for (Polyline polyline : routePolylines)
            polyline.a();

        routePolylines.clear();

        Polyline route = googleMap.addPolyline(new PolylineOptions()
                .addAll(routePoints)
                .a(3.0F)
                .a(Color.BLUE));
        // Points are cleared once drawn, so each call draws only the points gathered since the
        // previous call.
        routePoints.clear();
        inactivePolylines.add(route);
    }

    /**
     * Rebuilds vehicleList from vehicleById and fits the camera to it. While following, the
     * followed vehicle is left out of the list.
     */
    public void filterVehicles() {
        Log.d("FollowStop", "Filter");
        try {
            LatLngBounds.Builder vehicleBounds = new LatLngBounds.Builder();
            Set<Integer> vehicleIds = vehicleById.keySet();
            vehicleList.clear();
            for (int vid : vehicleIds) {
                Vehicle2 vehicle = vehicleById.get(vid);

                // the followed vehicle is left out while following
                if (isActive && selectedVehicleId.equalsIgnoreCase("" + vehicle.getId())) {
                    Log.e("", "");
                    continue;
                }
                vehicleList.add(vehicle);
                vehicleBounds.include(vehicle.getPosition());
            }

            // Integer.valueOf throws if selectedVehicleId is not numeric, and the lookup gives
            // null when no vehicle has that id. Either way the catch at the end only prints the
            // trace, so the camera move, clustering and initial zoom below are all skipped for
            // this call.
            Vehicle2 selectedVehicle = vehicleById.get(Integer.valueOf(selectedVehicleId));
            if (!isActive && dataLoaded) {
                // If not following but data is loaded, the selected vehicle is added back after
                // the loop and the camera is centred on it.
                vehicleList.add(selectedVehicle);
                vehicleBounds.include(selectedVehicle.getPosition());
                googleMap.b(CameraUpdateFactory.newLatLng(selectedVehicle.getPosition()));
            } else if (isActive && !isFilterEnabled) {
                googleMap.b(CameraUpdateFactory.newLatLng(selectedVehicle.getPosition()));
            }

            // An empty list skips ClusterTask and calls clusterManager.e() and f() instead.
            if (vehicleList.size() > 0) {
                // filteredVehicles is refilled only if it was already created. It is never created
                // here.
                if (filteredVehicles != null) {
                    filteredVehicles.clear();
                    filteredVehicles.addAll(vehicleList);
                }

                new ClusterTask().execute(new LatLngBounds[]{googleMap.e().a().e});
            } else {
                clusterManager.e();
                clusterManager.f();
            }

            // Zoom vehicles ------------------
            if (!initialZoomDone) {
                initialZoomDone = true;
                if (vehicleList.size() == 1)
                    moveCamera(vehicleList.get(0).getPosition(), false);
                else if (vehicleList.size() > 0) {
                    Log.d("FollowStop", "Zoom");
                    // 200 px of padding keeps edge markers inside the view.
                    googleMap.a(CameraUpdateFactory.newLatLngBounds(vehicleBounds.build(), 200));
                } else if (vehicleList.size() == 0) {
                    initialZoomDone = false;
                    // set default zoom
                    googleMap.a(CameraUpdateFactory.a(googleMap.b()));
                }
            }
            if ("com.sample.alpha.app".equalsIgnoreCase("com.sample.beta.app")) {
                googleMap.a(CameraUpdateFactory.a(3.6F));
                return;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void showAddTripDialog() {
        is24HourTime = true;
        // A TIMEFORMAT of "12" gives a 12-hour pattern with an AM/PM marker. Any other value,
        // including an empty one, gives 24-hour. With the default "dd-MM-yyyy" the full pattern is
        // "dd-MM-yyyy hh:mm a" or "dd-MM-yyyy HH:mm".
        String timePattern;
        if (timeFormatType.equalsIgnoreCase("12")) {
            is24HourTime = false;
            timePattern = "hh:mm a";
        } else {
            is24HourTime = true;
            timePattern = "HH:mm";
        }
        tripDateFormat = new SimpleDateFormat(dateFormatPattern + " " + timePattern, Locale.ENGLISH);
        // Times are shown in the zone from the app preferences, not the device zone. tripCalendar
        // itself still holds plain epoch milliseconds.
        tripDateFormat.setTimeZone(TimeZone.getTimeZone(AppPreferences.getInstance(activity).getTimeZone()));
        AlertDialog.Builder builder = new AlertDialog.Builder(m(), com.taltator.aryagps.vts.R.style.MyDialogStyle);
        View view = LayoutInflater.from(m()).inflate(com.taltator.aryagps.vts.R.layout.dailog_add_trip, null);
        builder.setView(view);
        builder.setCancelable(false);
        TextView tvDateTime = (TextView) view.findViewById(com.taltator.aryagps.vts.R.id.tv_date_time);
        edDescription = (EditText) view.findViewById(com.taltator.aryagps.vts.R.id.ed_description);
        Drawable drawable = ContextCompat.a(m(), com.taltator.aryagps.vts.R.drawable.from_date);
        drawable.setColorFilter(new PorterDuffColorFilter(Color.BLACK, PorterDuff.Mode.MULTIPLY));
        tvDateTime.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        edDescription.setText(tripInformation);
        tvDateTime.setText(tripDateFormat.format(Long.valueOf(tripCalendar.getTimeInMillis())));
        dateTimeListener = new DateTimeListener() {
            @Override
            public void onDateTimeSet(Date date) {
                // tripCalendar is the value addTrip sends, so a picked date is saved only through
                // this listener.
                LiveTracking.this.tripCalendar.setTime(date);
                tvDateTime.setText(LiveTracking.this.tripDateFormat.format(date));
            }
        };
        tvDateTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new SlideDateTimePicker.Builder(LiveTracking.this.p())
                        .setListener(LiveTracking.this.dateTimeListener)
                        .setInitialDate(LiveTracking.this.tripCalendar.getTime())
                        .setTheme(2)
                        .setIs24HourTime(LiveTracking.this.is24HourTime)
                        .setMaxDate(AppUtils.getCurrentCalendar(LiveTracking.this.aB()).getTime())
                        .setIndicatorColor(Color.parseColor("#1B9FCF"))
                        .build()
                        .show();
            }
        });
        builder.setNegativeButton(a(com.taltator.aryagps.vts.R.string.cancel), null);
        builder.setPositiveButton(a(com.taltator.aryagps.vts.R.string.save), null);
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
                        // Without a network the dialog stays open and the entered description is
                        // kept.
                        if (LiveTracking.this.isNetworkAvailable()) {
                            LiveTracking.this.addTrip();
                            return;
                        }
                        LiveTracking.this.showNoInternetDialog();
                    }
                });
                btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AppUtils.hideKeyboard(LiveTracking.this.m(), LiveTracking.this.edDescription);
                        LiveTracking.this.addTripDialog.dismiss();
                    }
                });
            }
        });
        addTripDialog.show();
    }

    /**
     * Sends the trip time in epoch milliseconds plus the description for tripVehicleId. Only on
     * "SUCCESS" are the fields reset to empty text and the current time and the dialog closed.
     * Other outcomes leave the dialog open for another try.
     */
    public void addTrip() {
        showProgress(true);
        String description = edDescription.getText().toString();
        getApiService().addTrip("addTrip", getSession().getUserId(), tripVehicleId, tripCalendar.getTimeInMillis(), description).enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                try {
                    ApiResponse result = response.d();
                    if (result != null) {
                        LiveTracking.this.showProgress(false);
                        if (result.result.equals("SUCCESS")) {
                            LiveTracking.this.edDescription.setText("");
                            LiveTracking.this.tripCalendar.setTime(new Date(System.currentTimeMillis()));
                            LiveTracking.this.showMessage(LiveTracking.this.a(com.taltator.aryagps.vts.R.string.success));
                            AppUtils.hideKeyboard(LiveTracking.this.m(), LiveTracking.this.edDescription);
                            LiveTracking.this.addTripDialog.dismiss();
                            return;
                        }
                        LiveTracking.this.showMessage(LiveTracking.this.a(com.taltator.aryagps.vts.R.string.try_again));
                        return;
                    }
                } catch (Exception ex) {
                    LiveTracking.this.showProgress(false);
                    LiveTracking.this.showMessage("error");
                }
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                LiveTracking.this.showProgress(false);
                LiveTracking.this.showMessage(LiveTracking.this.a(com.taltator.aryagps.vts.R.string.oops_something_wrong_server_internet));
            }
        });
    }

    public void loadTripDetails() {
        // A single space stands in until the server answers, which sets both fields.
        tripInformation = " ";
        tripDateTime = " ";
        showProgress(true);
        getApiService().getTrip("getTracknovateTrip", getSession().getUserId(), tripVehicleId).enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                try {
                    ApiResponse result = response.d();
                    if (result != null) {
                        LiveTracking.this.showProgress(false);
                        if (result.result.equals("SUCCESS")) {
                            Calendar calendar;
                            Date date;
                            // An empty data list is not an error; the dialog opens with the
                            // current time.
                            if (result.data.size() > 0) {
                                JsonObject trip = result.data.get(0);
                                LiveTracking.this.tripDateTime = trip.b("DATETIME").c();
                                LiveTracking.this.tripInformation = trip.b("INFORMATION").c();
                                // These two values set the date and time pattern used by
                                // showAddTripDialog, so they must be read before that dialog is
                                // built.
                                LiveTracking.this.dateFormatPattern = trip.b("DATEFORMAT").c();
                                LiveTracking.this.timeFormatType = trip.b("TIMEFORMAT").c();
                                // DATETIME is expected to hold epoch milliseconds. An empty value
                                // or "--" falls back to now, and any other non-numeric text throws
                                // and is reported as "error".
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
                            // The dialog opens only after the server answers "SUCCESS", so the
                            // formats and previous values are loaded first.
                            LiveTracking.this.showAddTripDialog();
                            return;
                        }
                        LiveTracking.this.showMessage(LiveTracking.this.a(com.taltator.aryagps.vts.R.string.try_again));
                        return;
                    }
                } catch (Exception ex) {
                    LiveTracking.this.showProgress(false);
                    LiveTracking.this.showMessage("error");
                }
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                LiveTracking.this.showProgress(false);
                LiveTracking.this.showMessage(LiveTracking.this.a(com.taltator.aryagps.vts.R.string.oops_something_wrong_server_internet));
            }
        });
    }

    /**
     * Returns null when no vehicle is being followed and no data is loaded, so callers must check
     * before moving the camera.
     */
    public CameraUpdate getFollowCameraUpdate() {
        LatLng position;
        if (followMarker != null && isActive) {
            position = followMarker.b();
        } else {
            if (!dataLoaded) {
                return null;
            }
            position = new LatLng(currentLatitude, currentLongitude);
        }
        return CameraUpdateFactory.newLatLng(position);
    }

    /**
     * Joins the checked entries in adapter order with commas and returns null when none are
     * checked. items must have at least as many entries as the adapter. For example, items [A, B,
     * C] with rows 0 and 2 checked gives "A,C" and checkedCount 2.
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
     * With isMapReady set, leaving goes through back navigation and a tracking restart. Otherwise
     * the follow panels are hidden and the zoom flags are reset, so the next filterVehicles fits
     * all vehicles again.
     */
    public void stopFollowing() {
        tvCollectData.setVisibility(View.GONE);
        if (isMapReady) {
            mainActivity.onBackPressed();
            cancelTimer();
            restartTracking();
            return;
        }
        if (isActive || dataLoaded) {
            followPanel.setVisibility(View.GONE);
            followControls.setVisibility(View.GONE);
            followStopped = true;
            googleMap.a(CameraUpdateFactory.a(googleMap.b()));
            dataLoaded = false;
            initialZoomDone = false;
            resumeLiveTracking();
        }
    }

    public void selectVehicle(Vehicle2 vehicle) {
        String vehicleId = String.valueOf(vehicle.getId());
        // Vehicles are refreshed only when a different vehicle is chosen than last time.
        if (!lastSelectedVehicleId.equalsIgnoreCase(vehicleId)) {
            refreshVehicles(false);
        }
        // Selecting only takes effect while no follow marker exists. A second selection during an
        // active follow changes nothing here except the refresh above.
        if (followMarker == null) {
            if (isFilterEnabled) {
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
            // Id "0" means no vehicle, so no follow marker or start position is set.
            if (!vehicleId.equalsIgnoreCase("0")) {
                // The coordinates are read from selectedVehicle, not from the vehicle argument, so
                // the two must be the same vehicle when this runs.
                currentLatitude = selectedVehicle.getPosition().a;
                currentLongitude = selectedVehicle.getPosition().b;
                followedVehicles.add(vehicle);
                markerBearing = vehicleById.get(Integer.valueOf(vehicleId)).getBearing();
                // Vehicles without a type are drawn unrotated.
                if (AppUtils.isEmpty(vehicleById.get(Integer.valueOf(vehicleId)).getVehicleType())) {
                    markerBearing = 0.0;
                }
                // the follow marker is added a little later, after the camera has moved
                new Handler()
                        .postDelayed(() -> followMarker = googleMap.addMarker(new MarkerOptions().position(vehicle.getPosition()).a(0.5F, 0.5F)
                                .a(vehicleId).a(100.0F).b((float) markerBearing)
                                .icon(BitmapDescriptorFactory.a(markerIconHelper.getMarkerIcon(vehicle.getVehicleType(), vehicle.getStatus())))),
                                200L);
                // Only the first followed position is kept. Later selections do not move the start
                // point until it is cleared elsewhere.
                if (followStartPosition == null) {
                    followStartPosition = vehicle.getPosition();
                }
            }
            // The selected start position is recorded only when filtering is off, and only once.
            if (!isFilterEnabled && selectedVehicle != null && selectedStartPosition == null) {
                selectedStartPosition = selectedVehicle.getPosition();
            }
        }
    }

    public void updateMarkerIcon(String status) {
        if (followMarker != null) {
            followMarker.setIcon(BitmapDescriptorFactory.a(markerIconHelper.getMarkerIcon(selectedVehicle.getVehicleType(), status)));
        }
    }

    /**
     * A null string clears the stored list but leaves the ListView checks as they were. Entries
     * must match adapter items exactly, including case and spacing, since contains uses equals.
     */
    public void setCheckedStatuses(String statuses, ListView listView) {
        checkedStatusList.clear();
        if (statuses != null) {
            checkedStatusList.addAll(Arrays.asList(statuses.split(",")));
            int count = listView.getAdapter().getCount();
            for (int i = 0; i < count; i++) {
                String item = (String) listView.getAdapter().getItem(i);
                if (checkedStatusList.contains(item)) {
                    listView.setItemChecked(i, true);
                } else {
                    listView.setItemChecked(i, false);
                }
            }
        }
    }

    /**
     * The selection is cleared only when isMapReady and dataLoaded are both false. Otherwise the
     * selected vehicle survives the refresh.
     */
    public void resumeLiveTracking() {
        progressBar.setVisibility(View.VISIBLE);
        stopLiveUpdates();
        isActive = false;
        if (!isMapReady && !dataLoaded) {
            selectedVehicle = null;
            selectedVehicleId = "0";
        }
        if (!isMapReady && !dataLoaded) {
            showFilter(false);
            a(false);
            updateBottomSheet(false);
        }
        refreshVehicles(true);
    }

    /**
     * vehicleIds is a comma-separated id list. If the followed id is missing from it, following
     * ends and the camera zoom is reset. For example, "12,15" keeps vehicle "15" followed but ends
     * following for "7".
     */
    public void checkFollowedVehicleVisible(String vehicleIds) {
        List list = Arrays.asList(vehicleIds.split(","));
        if (isActive) {
            if (!list.contains(selectedVehicleId)) {
                tvCollectData.setVisibility(View.GONE);
                googleMap.a(CameraUpdateFactory.a(googleMap.b()));
                dataLoaded = false;
                initialZoomDone = false;
                resumeLiveTracking();
                return;
            }
        } else if (!dataLoaded) {
            initialZoomDone = false;
            // With no vehicles listed, the camera is only zoomed, not moved.
            if (vehicleList.size() == 0) {
                googleMap.a(CameraUpdateFactory.a(googleMap.b()));
            }
        }
    }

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

    @Override
    public boolean c(Marker marker) {
        // A marker with a non-empty c() value opens the driver sheet. Any other marker is passed
        // to the cluster manager.
        if (marker.c() != null && !marker.c().equalsIgnoreCase("")) {
            hasDriverInfo = true;
            updateBottomSheet(true);
        } else {
            clusterManager.d().c(marker);
        }
        // Re-selects when the activity has no vehicle chosen or a different one than this
        // fragment. Returning true here means the default marker handling is not also applied.
        if ((((MainActivity) aB()).getVehicleId().equalsIgnoreCase("0") || !((MainActivity) aB()).getVehicleId().equalsIgnoreCase(selectedVehicleId))
                && selectedVehicle != null) {
            selectVehicle(selectedVehicle);
        }
        return true;
    }

    public void confirmUnfollow() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(aB(), com.taltator.aryagps.vts.R.style.MyDialogStyle);
            builder.setTitle(mainActivity.getSelectedVehicle().getName());
            builder.setMessage(aB().getString(com.taltator.aryagps.vts.R.string.are_you_sure_want_to_unfollow)
                    .concat(" " + mainActivity.getSelectedVehicle().getName()).concat(" " + aB().getString(com.taltator.aryagps.vts.R.string.vehicle))
                    .concat(" ?"));
            // Without a network the unfollow dialog stays open and following continues.
            builder.setPositiveButton(aB().getString(com.taltator.aryagps.vts.R.string.yes), (dialogInterface, which) -> {
                if (isNetworkAvailable()) {
                    tvCollectData.setVisibility(View.GONE);
                    mainActivity.unfollowVehicle(selectedVehicle, tripStartTime, tripDistance, followedVehicles, vehicleJsonList);
                    resumeLiveTracking();
                    unfollowDialog.dismiss();
                    return;
                }
                showMessage(aB().getString(com.taltator.aryagps.vts.R.string.no_internet));
            });
            builder.setNegativeButton(aB().getString(com.taltator.aryagps.vts.R.string.no), (dialogInterface, which) -> dialogInterface.dismiss());
            unfollowDialog = builder.create();
            unfollowDialog.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void setCheckedTypes(String types, ListView listView) {
        checkedTypeList.clear();
        if (types != null) {
            checkedTypeList.addAll(Arrays.asList(types.split(",")));
            int count = listView.getAdapter().getCount();
            for (int i = 0; i < count; i++) {
                String item = (String) listView.getAdapter().getItem(i);
                if (checkedTypeList.contains(item)) {
                    listView.setItemChecked(i, true);
                } else {
                    listView.setItemChecked(i, false);
                }
            }
        }
    }

    @Override
    public void e_() {
        // While sFirstRun is set, route state is cleared on every camera event, not just the
        // first.
        if (sFirstRun)
            clearRouteState();
        // Scale view errors are caught so a failed update cannot break later camera callbacks.
        try {
            CameraPosition cameraPosition = googleMap.a();
            mapScaleView.update(cameraPosition.b, cameraPosition.a.a);
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.e("E", "On camera move sacale view", ex);
        }
    }

    @Override
    public void f() {
        super.f();
        // The tooltip is marked as not loaded again each time this runs. Traffic follows the
        // current session setting.
        hasTooltipLoaded = false;
        if (googleMap != null) {
            if (getSession().isTrafficEnabled()) googleMap.a(true);
            else googleMap.a(false);
        }
    }

    @Override
    public void g() {
        super.g();
        cancelTimer();
    }

    @Override
    public void h() {
        super.h();
        showProgress(false);
        // The timer is cancelled before the map fragment is removed, so no timer tick reaches a
        // removed map.
        cancelTimer();
        SupportMapFragment mapFragment = (SupportMapFragment) activity.f().a(com.taltator.aryagps.vts.R.id.map);
        if (mapFragment != null) {
            activity.f().a().a(mapFragment).c();
        }
        // ButterKnife's unbind throws IllegalStateException if called twice, so a repeated call
        // here is caught.
        try {
            unbinder.unbind();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (disposable != null)
            disposable.a();

        if (this.actionBar != null)
            actionBar.b(null);
        if (isMapReady)
            ((MainActivity) aB()).showBackButton(false);
    }

    @OnClick
    void onCLicCloseDriverTooltip(View view) {
        // Closing the driver panel returns to the tooltip panel and resets its state before the
        // sheet is updated.
        driverDataPanel.setVisibility(View.GONE);
        toolTipDataPanel.setVisibility(View.VISIBLE);
        resetTooltipState();

        updateBottomSheet(true);
    }
}
