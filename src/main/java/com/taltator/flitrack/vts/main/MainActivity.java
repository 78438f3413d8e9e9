/*
 * Runs the main screen of a vehicle-tracking app: a navigation drawer, a fragment container
 * switched by title tags, and a map with a floating left frame for one selected vehicle. Screen
 * access comes from server screen ids in the static AppConstants.screenRights. configureScreens
 * maps those ids to localized titles in AppConstants.screenNames, and the drawer and the first
 * screen are built from both, so screenRights must be set before configureScreens runs and the
 * titles must be loaded before openScreen. showVehicle places a marker and seeds the vehicle's
 * history, then a 30-second RxJava poll (fetchLiveTracking and fetchTooltipData) appends positions
 * and speeds to two index-aligned lists. In live mode startMoveTimer steps the marker along
 * interpolated points between consecutive history entries and draws blue polylines, chaining one
 * leg after another. A CountDownTimer and onResume repeat the login call and log the user out once
 * the server stops accepting it.
 */
package com.taltator.flitrack.vts.main;

import io.reactivex.Observable;
import io.reactivex.Observer;

import android.Manifest;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.DragEvent;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.gson.JsonObject;
import com.taltator.aryagps.vts.R;
import com.taltator.flitrack.vts.adapters.DrawerAdapter;
import com.taltator.flitrack.vts.extra.AppConstants;
import com.taltator.flitrack.vts.extra.AppUtils;
import com.taltator.flitrack.vts.extra.DataHelper;
import com.taltator.flitrack.vts.extra.LanguageHelper;
import com.taltator.flitrack.vts.fragments.AditiDashboard;
import com.taltator.flitrack.vts.fragments.AmbicaDashboard;
import com.taltator.flitrack.vts.fragments.AnsDashboard;
import com.taltator.flitrack.vts.fragments.DashboardDetailFragment;
import com.taltator.flitrack.vts.fragments.DashboardFragment;
import com.taltator.flitrack.vts.fragments.DashboardFragment2;
import com.taltator.flitrack.vts.fragments.DashboardFragment3;
import com.taltator.flitrack.vts.fragments.EasySecureDashboard;
import com.taltator.flitrack.vts.fragments.EyeslineDashboard;
import com.taltator.flitrack.vts.fragments.FindNearBy;
import com.taltator.flitrack.vts.fragments.GpsDeviceOverview;
import com.taltator.flitrack.vts.fragments.IndianDashboard;
import com.taltator.flitrack.vts.fragments.LiveTracking;
import com.taltator.flitrack.vts.fragments.MarutiDashboard;
import com.taltator.flitrack.vts.reports.ReportsHome;
import com.taltator.flitrack.vts.fragments.RoutInfoDashboard;
import com.taltator.flitrack.vts.fragments.WeaponTracking;
import com.taltator.flitrack.vts.model.DrawerItem;
import com.taltator.flitrack.vts.model.Vehicle2;
import com.taltator.flitrack.vts.network.AppConfigResponse;
import com.taltator.flitrack.vts.reports.AlertReport;
import com.taltator.flitrack.vts.reports.DigitalPort.DigitalPortSummary;
import com.taltator.flitrack.vts.reports.RfIdReport;
import com.taltator.flitrack.vts.reports.StoppageSummaryReport;
import com.taltator.flitrack.vts.reports.TicketSummaryFragment;
import com.taltator.flitrack.vts.reports.TravelSummaryReport;
import com.taltator.flitrack.vts.reports.SystemLogFragment;
import com.taltator.flitrack.vts.reports.VehicleListFragment;
import com.taltator.flitrack.vts.reports.fuel.FuelGraphReport;
import com.taltator.flitrack.vts.widgets.BaseActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the listener for its own views: clicks, drops, touches on the move handle, map taps, map
 * readiness and drawer item clicks all come back to methods of this activity.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener, View.OnDragListener, View.OnTouchListener
        , GoogleMap.OnMapClickListener, OnMapReadyCallback, DrawerAdapter.DrawerItemClickListener {

    /**
     * Localized titles bound by ButterKnife in onCreate. Drawer entries, their icons and their
     * routing are all matched against these with String.equals, so a drawer title only does
     * something when it equals one of them.
     */
    @BindString(R.string.DASHBOARD)
    String DASHBOARD;
    @BindString(R.string.LIVE_TRACKING)
    String LIVE_TRACKING;
    @BindString(R.string.VEHICLE_STATUS)
    String VEHICLE_STATUS;
    @BindString(R.string.TRAVEL_SUMMARY)
    String TRAVEL_SUMMARY;
    @BindString(R.string.STOPPAGE_SUMMARY)
    String STOPPAGE_SUMMARY;
    @BindString(R.string.DAILY_TRAVEL_DETAIL)
    String DAILY_TRAVEL_DETAIL;
    @BindString(R.string.SETTINGS)
    String SETTINGS;
    @BindString(R.string.DEVICE_SETTINGS)
    String DEVICE_SETTINGS;
    @BindString(R.string.DISTANCE_SUMMARY)
    String DISTANCE_SUMMARY;
    @BindString(R.string.ALERT)
    String ALERT;
    @BindString(R.string.SUPPORT)
    String SUPPORT;
    @BindString(R.string.GPS_DEVICE)
    String GPS_DEVICE;
    @BindString(R.string.log_out)
    String LOG_OUT;
    @BindString(R.string.SYSTEM_LOG)
    String SYSTEM_LOG;
    @BindString(R.string.PRIVACY_POLICY)
    String PRIVACY_POLICY;
    @BindString(R.string.WEAPON_TRACKING)
    String WEAPON_TRACKING;
    @BindString(R.string.RF_ID_REPORT)
    String RF_ID_REPORT;
    @BindString(R.string.FUEL_GRAPH)
    String FUEL_GRAPH;
    @BindString(R.string.TEMPERATURE_REPORT)
    String TEMPERATURE_REPORT;
    @BindString(R.string.DIGITAL_PORT_SUMMARY)
    String DIGITAL_PORT_SUMMARY;
    @BindString(R.string.reports)
    String REPORT_HOME;
    @BindString(R.string.near_by_vehicle)
    String NEAR_BY_VEHICLE;


    /**
     * View fields stay null until ButterKnife.bind runs in onCreate, so nothing that touches them
     * may run earlier.
     */
    @BindView(R.id.container_main)
    ViewGroup containerMain;
    @BindView(R.id.frame_left)
    FrameLayout frameLeft;
    @BindView(R.id.iv_close)
    ImageView ivClose;
    @BindView(R.id.iv_move_frame) ImageView ivMoveFrame;
    @BindView(R.id.tv_collect_data)
    TextView tvCollectData;
    @BindView(R.id.tv_vehicle_no) TextView tvVehicleNo;
    @BindView(R.id.tv_vehicle_speed) TextView tvVehicleSpeed;
    @BindView(R.id.layout_drawer)
    RelativeLayout layoutDrawer;
    /**
     * Set in onCreate and handed out by getInstance; it refers to the most recently created
     * instance.
     */
    public static MainActivity instance;

    public DrawerLayout drawerLayout;
    private Context context;
    /**
     * routePoints holds the interpolated points of the leg being animated. pathPoints holds the
     * positions drawn so far, which flushTrail folds into one stored polyline.
     */
    private ArrayList<LatLng> routePoints, pathPoints;
    private DrawerAdapter drawerAdapter;
    private GoogleMap googleMap;
    private RecyclerView drawerRecycler;

    private Marker vehicleMarker;
    private Polyline activePolyline;
    /**
     * polylines holds the short segments from move steps and addTrailSegment, which flushTrail
     * replaces with a single polyline. trailPolylines keeps those merged polylines until
     * clearVehicleTracking removes them.
     */
    private ArrayList<Polyline> polylines, trailPolylines;
    /**
     * Resolves a vehicle type and a status to a drawable id for scaledIcon.
     */
    private DataHelper drawableResolver;
    /**
     * fromPoint and toPoint are the two ends of the segment drawn by the latest move step.
     */
    private LatLng fromPoint, toPoint;
    private String packageName, currentScreen;
    /**
     * animationDone is true while no leg is playing, and fetchLiveTracking starts a new leg only
     * then. liveMode mirrors the smooth-movement preference read in onCreate and chooses animated
     * legs over direct marker jumps. backPressedOnce marks the first press of the double-back
     * exit.
     */
    private boolean animationDone, isBackArrow, backPressedOnce, openFromNotification, liveMode;
    /**
     * currentIndex and previousIndex point into vehicleHistory at the end and the start of the
     * current leg, and pointIndex at the next routePoints entry. moveDelay is milliseconds per
     * step, updateCount counts polls that returned the selected vehicle, and frameCounter counts
     * steps between camera moves.
     */
    private int currentIndex, previousIndex, pointIndex, screenWidth, screenHeight, moveDelay, updateCount, frameCounter;
    /**
     * Marker rotation in degrees, forced to 0 for vehicle types with fixed icons.
     */
    private double rotation;
    private FragmentManager fragmentManager;
    private Fragment currentFragment;
    /**
     * The vehicle shown in the left frame. scaledIcon reads its type, so every icon update needs
     * it to be non-null.
     */
    private Vehicle2 selectedVehicle;
    /**
     * vehicleHistory and speedHistory are kept index-aligned: speed entry i is the tooltip JSON
     * for position entry i, and startMoveTimer reads both lists with the same index.
     */
    private ArrayList<Vehicle2> vehicleHistory;
    private ArrayList<JSONObject> speedHistory;
    private Intent callIntent;
    private String phoneNumber;
    private float dragOffsetX, dragOffsetY;
    /**
     * speedTimerSubscription belongs to the 30-second poll and moveTimerSubscription to the marker
     * step timer. Each is replaced whenever its timer restarts.
     */
    private io.reactivex.disposables.Disposable speedTimerSubscription, moveTimerSubscription;
    /**
     * lastVehicleId is the id last passed to showVehicle and decides whether the old track is
     * cleared. vehicleId is the id being polled, "0" while none is selected. speedUnit is appended
     * to every speed text. language stays "en" until a login reply carries a languageCode.
     */
    private String lastVehicleId, speedUnit, vehicleId, language;
    /**
     * currentLatLng and previousLatLng are the last two polled positions, used to drop unchanged
     * ones. lastMarkerPosition is where the next non-animated trail segment starts.
     */
    private LatLng currentLatLng, previousLatLng, lastMarkerPosition;
    private View frameLeftView;
    /**
     * Repeats checkLogin every 30 minutes; it is cancelled on logout, on a rejected login and in
     * onDestroy.
     */
    private CountDownTimer loginTimer;
    private DragTouchListener dragTouchListener;
    /**
     * Kept so that a successful logout can dismiss the confirmation dialog.
     */
    private android.support.v7.app.AlertDialog logoutDialog;

    private Toolbar toolbar;
    private LinearLayout mainLayout;
    private FrameLayout frameMain;
    private android.support.v7.app.ActionBar actionBar;

    private TextView tvWelcome;

    /**
     * Starts with no vehicle selected (vehicleId "0", empty lastVehicleId), no leg running, and
     * every counter, size and drag offset at zero.
     */
    public MainActivity() {
        lastVehicleId = "";
        animationDone = true;
        moveDelay = 0;
        rotation = 0;
        vehicleId = "0";
        fromPoint = null;
        toPoint = null;
        currentIndex = 0;
        previousIndex = 0;
        frameCounter = 0;
        language = "en";

        pointIndex = 0;
        screenHeight = 0;
        screenWidth = 0;
        updateCount = 0;
        dragOffsetX = 0;
        dragOffsetY = 0;
        speedUnit = "";
    }

    // maps the server's screen ids to their drawer titles
    private void configureScreens() {

        // Cleared first so ids from an earlier configuration do not linger. The result depends on
        // packageName and AppConstants.screenRights, which must be set before this runs.
        AppConstants.screenNames.clear();

        // Each branch maps a fixed set of screen ids to titles for the current packageName. An id
        // mapped here only reaches the drawer when screenRights also holds it.
        switch (packageName) {
            case "com.taltator.fleetsecure.vts":
                AppConstants.screenNames.put("1258", getString(R.string.DASHBOARD));

                // At most one live tracking id is mapped here: 2032 is preferred, and 1475 is used
                // only when 2032 is not granted.
                if (AppConstants.screenRights.contains("2032"))
                    AppConstants.screenNames.put("2032", getString(R.string.LIVE_TRACKING));
                else if (AppConstants.screenRights.contains("1475"))
                    AppConstants.screenNames.put("1475", getString(R.string.LIVE_TRACKING));

                AppConstants.screenNames.put("1243", getString(R.string.VEHICLE_STATUS));
                AppConstants.screenNames.put("1228", getString(R.string.TRAVEL_SUMMARY));
                AppConstants.screenNames.put("1279", getString(R.string.DAILY_TRAVEL_DETAIL));
                AppConstants.screenNames.put("1217", getString(R.string.STOPPAGE_SUMMARY));
                AppConstants.screenNames.put("1285", getString(R.string.DIGITAL_PORT_SUMMARY));
                break;

            case "com.taltator.aditi.vts":
            case "com.taltator.uctracking.vts":
            case "com.taltator.ambica.vts":
                AppConstants.screenNames.put("1697", getString(R.string.DASHBOARD));

                if (AppConstants.screenRights.contains("2032"))
                    AppConstants.screenNames.put("2032", getString(R.string.LIVE_TRACKING));
                else if (AppConstants.screenRights.contains("1475"))
                    AppConstants.screenNames.put("1475", getString(R.string.LIVE_TRACKING));

                AppConstants.screenNames.put("1243", getString(R.string.VEHICLE_STATUS));
                AppConstants.screenNames.put("1228", getString(R.string.TRAVEL_SUMMARY));
                AppConstants.screenNames.put("1279", getString(R.string.DAILY_TRAVEL_DETAIL));
                AppConstants.screenNames.put("1217", getString(R.string.STOPPAGE_SUMMARY));
                break;

            case "com.taltator.findlotracker.vts":
                AppConstants.screenNames.put("1475", getString(R.string.LIVE_TRACKING));
                // Both live tracking ids map to the same title here; getDrawerMenuItems collects
                // titles into a set, so the title is listed once even when both ids are granted.
                AppConstants.screenNames.put("2032", getString(R.string.LIVE_TRACKING));

                AppConstants.screenNames.put("1243", getString(R.string.VEHICLE_STATUS));
                AppConstants.screenNames.put("1228", getString(R.string.TRAVEL_SUMMARY));
                AppConstants.screenNames.put("1279", getString(R.string.DAILY_TRAVEL_DETAIL));
                AppConstants.screenNames.put("1217", getString(R.string.STOPPAGE_SUMMARY));
                break;

            case "com.taltator.routeinfotechtrackingsolution.vts":
                // The dashboard title goes to the first granted id in the order 1258, 1694, 1697,
                // 1749, and to none of them if none is granted.
                if (AppConstants.screenRights.contains("1258"))
                    AppConstants.screenNames.put("1258", getString(R.string.DASHBOARD));
                else if (AppConstants.screenRights.contains("1694"))
                    AppConstants.screenNames.put("1694", getString(R.string.DASHBOARD));
                else if (AppConstants.screenRights.contains("1697"))
                    AppConstants.screenNames.put("1697", getString(R.string.DASHBOARD));
                else if (AppConstants.screenRights.contains("1749"))
                    AppConstants.screenNames.put("1749", getString(R.string.DASHBOARD));

                if (AppConstants.screenRights.contains("2032"))
                    AppConstants.screenNames.put("2032", getString(R.string.LIVE_TRACKING));
                else if (AppConstants.screenRights.contains("1475"))
                    AppConstants.screenNames.put("1475", getString(R.string.LIVE_TRACKING));

                AppConstants.screenNames.put("1243", getString(R.string.VEHICLE_STATUS));
                AppConstants.screenNames.put("1780", getString(R.string.GPS_DEVICE));
                // return instead of break skips the shared entries after the switch, which is why
                // 1780 is put here explicitly. This case never gets the alert, temperature or fuel
                // entries.
                return;

            // These application ids get exactly the same entries as the default branch.
            case "com.taltator.vts360.vts":
            case "com.taltator.trackbook.vts":
            case "com.taltator.sanagps.vts":
            case "com.taltator.skgps.vts":
                if (AppConstants.screenRights.contains("1258"))
                    AppConstants.screenNames.put("1258", getString(R.string.DASHBOARD));
                else if (AppConstants.screenRights.contains("1694"))
                    AppConstants.screenNames.put("1694", getString(R.string.DASHBOARD));
                else if (AppConstants.screenRights.contains("1697"))
                    AppConstants.screenNames.put("1697", getString(R.string.DASHBOARD));
                else if (AppConstants.screenRights.contains("1749"))
                    AppConstants.screenNames.put("1749", getString(R.string.DASHBOARD));

                if (AppConstants.screenRights.contains("2032"))
                    AppConstants.screenNames.put("2032", getString(R.string.LIVE_TRACKING));
                else if (AppConstants.screenRights.contains("1475"))
                    AppConstants.screenNames.put("1475", getString(R.string.LIVE_TRACKING));

                AppConstants.screenNames.put("1243", getString(R.string.VEHICLE_STATUS));
                AppConstants.screenNames.put("1228", getString(R.string.TRAVEL_SUMMARY));
                AppConstants.screenNames.put("1279", getString(R.string.DAILY_TRAVEL_DETAIL));
                AppConstants.screenNames.put("1217", getString(R.string.STOPPAGE_SUMMARY));
                AppConstants.screenNames.put("1285", getString(R.string.DIGITAL_PORT_SUMMARY));
                break;

            // Any packageName not listed above takes this list.
            default:
                if (AppConstants.screenRights.contains("1258"))
                    AppConstants.screenNames.put("1258", getString(R.string.DASHBOARD));
                else if (AppConstants.screenRights.contains("1694"))
                    AppConstants.screenNames.put("1694", getString(R.string.DASHBOARD));
                else if (AppConstants.screenRights.contains("1697"))
                    AppConstants.screenNames.put("1697", getString(R.string.DASHBOARD));
                else if (AppConstants.screenRights.contains("1749"))
                    AppConstants.screenNames.put("1749", getString(R.string.DASHBOARD));

                if (AppConstants.screenRights.contains("2032"))
                    AppConstants.screenNames.put("2032", getString(R.string.LIVE_TRACKING));
                else if (AppConstants.screenRights.contains("1475"))
                    AppConstants.screenNames.put("1475", getString(R.string.LIVE_TRACKING));

                AppConstants.screenNames.put("1243", getString(R.string.VEHICLE_STATUS));
                AppConstants.screenNames.put("1228", getString(R.string.TRAVEL_SUMMARY));
                AppConstants.screenNames.put("1279", getString(R.string.DAILY_TRAVEL_DETAIL));
                AppConstants.screenNames.put("1217", getString(R.string.STOPPAGE_SUMMARY));
                AppConstants.screenNames.put("1285", getString(R.string.DIGITAL_PORT_SUMMARY));
                break;

        }

        // These are added for every case that breaks. They reach the drawer only when their id is
        // also in screenRights.
        AppConstants.screenNames.put("1212", getString(R.string.ALERT));

        AppConstants.screenNames.put("1611", getString(R.string.TEMPERATURE_REPORT));
        AppConstants.screenNames.put("1453", getString(R.string.FUEL_GRAPH));

        AppConstants.screenNames.put("1780", getString(R.string.GPS_DEVICE));
    }

    /**
     * The CountDownTimer's total is the current epoch time in milliseconds, so in practice it
     * never finishes. With an interval of 30 * 60 * 1000 ms, onTick fires right after start and
     * then every 30 minutes, checking the login only while online; onFinish is empty.
     */
    private void startRefreshTimer() {
        loginTimer = new CountDownTimer(System.currentTimeMillis(), 30 * 60 * 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                if (isNetworkAvailable())
                    checkLogin();
            }

            @Override
            public void onFinish() {

            }
        };
        loginTimer.start();
    }

    /**
     * Repeats the login with the stored credentials. A reply whose result is not SUCCESS ends the
     * session, while a network failure or an empty body only shows a toast and keeps the user
     * signed in.
     */
    private void checkLogin() {
        try {

            // Passes the stored user name, password, push token and IMEI; the remaining arguments
            // are fixed literals.
            getApiService().login("doLogin", getAppPreferences().getUserName(), getAppPreferences().getPassword(),
                    getAppPreferences().getFcmToken(), getAppPreferences().getImei(),
                    "2.6.1", "com.taltator.aryagps.vts", "android",
                    false, true, "16"
            ).enqueue(new Callback<AppConfigResponse>() {
                @Override
                public void onResponse(Call<AppConfigResponse> call, Response<AppConfigResponse> response) {
                    try {
                        AppConfigResponse configResponse = response.body();
                        if (configResponse != null) {
                            if (!configResponse.result.equals("SUCCESS")) {
                                String msg = configResponse.message;
                                // A languageCode in the reply replaces the language field for the
                                // rest of the activity's life.
                                if (configResponse.languageCode != null)
                                    language = configResponse.languageCode;

                                // For a language other than "en", the alert is shown only when
                                // AppUtils supports that language, and then uses languageMessage
                                // when present. For an unsupported language no alert appears, but
                                // the logout below still runs.
                                if (!language.equals("en")) {
                                    if (AppUtils.isLanguageSupported(language)) {
                                        if (configResponse.languageMessage != null)
                                            msg = configResponse.languageMessage;
                                        showAlert(msg);
                                    }
                                } else {
                                    showAlert(msg);
                                }
                                // The timer is stopped first so that a later tick cannot start
                                // another login check during the logout.
                                if (loginTimer != null)
                                    loginTimer.cancel();
                                // When online, logout asks the server and clears the session only
                                // on its SUCCESS reply. When offline, the session is cleared
                                // locally and the login screen is opened without a server call.
                                if (isNetworkAvailable())
                                    logout();
                                else {
                                    getAppPreferences().clearSessionKeepServer();
                                    openActivity(LoginActivity.class);
                                }
                            }
                        } else {
                            showToast(getString(R.string.oops_something_wrong_server));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e("e", "e", e);
                        showToast("error");
                    }
                }

                @Override
                public void onFailure(Call<AppConfigResponse> call, Throwable t) {
                    showToast(getString(R.string.oops_something_wrong_server));
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Called when the drawer slides and after the toolbar navigation button is tapped; it does
     * nothing when no view has focus.
     */
    private void hideKeyboard() {

        InputMethodManager inputMethodManager =
                (InputMethodManager) getSystemService(
                        Context.INPUT_METHOD_SERVICE);

        View currentView = getCurrentFocus();

        if (currentView != null) {
            inputMethodManager.hideSoftInputFromWindow(
                    currentView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Chooses the drawer entries for packageName. One application id gets the list from
     * buildDrawerMenu, three get fixed string arrays from resources, and all others get
     * getDrawerMenuItems.
     */
    private void setupDrawerMenu() {
        String[] items;

        switch (packageName) {
            case "com.taltator.routeinfotechtrackingsolution.vts":
                items = buildDrawerMenu();
                break;

            case "com.taltator.tracknovate.vts":
                // User group 100 gets its own fixed array instead of the rights-based list.
                if (getAppPreferences().getUserGroupId() == 100)
                    items = getResources().getStringArray(R.array.drawer_vender_special_group);
                else items = getDrawerMenuItems();

                break;
            case "com.taltator.findme.vts":
                items = getResources().getStringArray(R.array.drawer_findme);
                break;
            case "com.taltator.weapon.vts":
                items = getResources().getStringArray(R.array.drawer_weapon);
                break;
            case "com.taltator.gpsdeskretail.vts":
                items = getResources().getStringArray(R.array.drawer_gps_desk_retail);
                break;
            default:
                items = getDrawerMenuItems();
                setDrawerItems(items);
                break;
        }


        setDrawerItems(items);
    }


    /**
     * Shows progress and calls doLogout with the IMEI and push token. Only a SUCCESS reply tears
     * the session down; any other reply leaves the user signed in and shows a toast.
     */
    private void logout() {
        try {
            showProgress(true);
            getApiService().doLogout("doLogout",
                    getAppPreferences().getImei(), "VTS", getAppPreferences().getFcmToken()
            ).enqueue(new Callback<AppConfigResponse>() {
                @Override
                public void onResponse(Call<AppConfigResponse> call, Response<AppConfigResponse> response) {
                    // Progress is hidden before the body is checked, so every outcome clears it.
                    showProgress(false);
                    Log.e("Logout", "" + response.body());
                    try {
                        AppConfigResponse configResponse = response.body();
                        if (configResponse != null) {
                            if (configResponse.result.equals("SUCCESS")) {

                                if (logoutDialog != null)
                                    logoutDialog.dismiss();
                                // The stored session is cleared before the login screen starts.
                                getAppPreferences().clearSessionKeepServer();
                                // Cancels every notification this app has posted.
                                NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                                nm.cancelAll();
                                try {
                                    if (loginTimer != null)
                                        loginTimer.cancel();
                                    // Applies the device's system language through LanguageHelper.
                                    // A failure here is printed, and the logout still finishes.
                                    Locale locale = Resources.getSystem().getConfiguration().locale;
                                    String language = locale.getLanguage();
                                    LanguageHelper languageHelper = new LanguageHelper();
                                    languageHelper.setLocale(context, language);

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                // finish and startActivity both take effect, leaving only the
                                // login screen.
                                finish();
                                Intent intent = new Intent(context, LoginActivity.class);
                                startActivity(intent);
                            } else {
                                showToast(getString(R.string.try_again));
                            }
                        } else {
                            showToast(getString(R.string.oops_something_wrong_server));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onFailure(Call<AppConfigResponse> call, Throwable t) {
                    showProgress(false);
                    showToast(getString(R.string.oops_something_wrong_server));
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Fetches the account's enabled screens and rebuilds titles, drawer and first screen from
     * them. The order matters: screenRights is set before configureScreens reads it, and
     * screenNames exists before setupDrawerMenu and openDefaultScreen use it.
     */
    private void loadUserConfig() {

        getApiService().login("doLogin", getAppPreferences().getUserName(), getAppPreferences().getPassword(),
                getAppPreferences().getFcmToken(), getAppPreferences().getImei(),
                "2.6.1", "com.taltator.aryagps.vts", "android",
                false, false, "16"
        ).enqueue(new Callback<AppConfigResponse>() {
            @Override
            public void onResponse(Call<AppConfigResponse> call, Response<AppConfigResponse> response) {
                try {
                    AppConfigResponse configResponse = response.body();
                    if (configResponse != null) {
                        // A SUCCESS reply with no data shows the message and starts a logout, but
                        // the method carries on: titles are still loaded and the data block below
                        // is skipped.
                        if (configResponse.result.equals("SUCCESS") && configResponse.data.size() == 0) {
                            String msg = configResponse.message;
                            showAlert(msg);
                            if (isNetworkAvailable())
                                logout();
                        }
                        // Titles are refreshed before openDefaultScreen compares any tags.
                        loadScreenTitles();

                        if (configResponse.data.size() > 0) {
                            // Only the first data element is read. SCREENINFO holds a JSON array
                            // as a string and each entry becomes a string, so [1258, 2032] gives
                            // "1258" and "2032".
                            JSONObject jObject = new JSONObject(configResponse.data.get(0).toString());
                            ArrayList<String> enabledScreens = new ArrayList<>();
                            if (jObject.has("SCREENINFO")) {
                                String screenInfo = jObject.getString("SCREENINFO");
                                JSONArray jsonArray;
                                // If the array cannot be parsed, the ids read so far, possibly
                                // none, still replace the rights below.
                                try {
                                    jsonArray = new JSONArray(screenInfo);
                                    for (int j = 0; j < jsonArray.length(); j++) {
                                        enabledScreens.add(jsonArray.get(j).toString());
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            // Both the stored preference and the static copy are replaced, so a
                            // later onCreate without the notification extra starts from these
                            // rights.
                            getAppPreferences().setScreenRights(enabledScreens);
                            AppConstants.screenRights = enabledScreens;
                            // configureScreens, setupDrawerMenu and openDefaultScreen run in this
                            // order because each one reads what the one before it set.
                            configureScreens();
                            setupDrawerMenu();

                            openDefaultScreen();
                        }

                    } else {
                        showToast(getString(R.string.oops_something_wrong_server));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showToast("error");
                    Log.e("e", "e", e);
                }
            }

            @Override
            public void onFailure(Call<AppConfigResponse> call, Throwable t) {
                showToast(getString(R.string.oops_something_wrong_server));
            }
        });
    }

    /**
     * Disposing an already disposed Disposable has no effect in RxJava, so this may be called
     * repeatedly. The field keeps the old reference.
     */
    private void cancelMoveTimer() {
        if (moveTimerSubscription != null)
            moveTimerSubscription.dispose();

    }

    /**
     * Stops the 30-second poll only if it is still running.
     */
    private void disposeSpeedTimer() {
        if (speedTimerSubscription != null && !speedTimerSubscription.isDisposed())
            speedTimerSubscription.dispose();
    }


    /**
     * Polls live data at once and then every 30 seconds, skipping ticks while offline or before
     * googleMap is set. The disposable is kept so disposeSpeedTimer can stop it; a polling
     * already running is stopped first.
     */
    private void startLiveDataPolling() {
        try {
            // Any earlier poll is stopped first so that two timers never fetch side by side.
            disposeSpeedTimer();
            // The first emission comes at once. Emissions are delivered on the main thread, so the
            // first fetch runs after the calling method returns and can rely on the state it set.
            Observable.interval(0L, 30L, TimeUnit.SECONDS)
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new Observer() {
                        @Override
                        public void onSubscribe(io.reactivex.disposables.Disposable disposable) {
                            // The disposable arrives in onSubscribe before any emission, so
                            // disposeSpeedTimer can stop even the first tick.
                            speedTimerSubscription = disposable;
                        }

                        public void onTick(Long tick) {
                            Log.e("TIME", "CALL_TIME");
                            if (isNetworkAvailable()) {
                                // Ticks before onMapReady skip the fetch, because handling the
                                // reply draws on the map.
                                if (googleMap != null) {
                                    fetchLiveTracking();
                                }

                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            Log.e("TIME", "Call : " + e.getMessage());
                        }

                        @Override
                        public void onNext(Object value) {
                            // The raw Observer receives Object; each value is the Long tick count
                            // from interval and is passed on to onTick.
                            onTick((Long) value);
                        }

                        @Override
                        public void onComplete() {
                            Log.e("TIME", "Call : onComplete");
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the current record for vehicleId and folds it into the track. A record for the
     * selected vehicle updates the speed and, in live mode, the history and the leg animation. Any
     * other record moves the marker straight to its position.
     */
    private void fetchLiveTracking() {
        try {
            if (isNetworkAvailable())
                getApiService().getLiveTrackingData("getLiveTrackingData", getAppPreferences().getUserId(), null, null, vehicleId, null).enqueue(
                        new Callback<AppConfigResponse>() {
                            @Override
                            public void onResponse(Call<AppConfigResponse> call, Response<AppConfigResponse> response) {
                                try {
                                    AppConfigResponse configResponse = response.body();
                                    if (configResponse != null) {
                                        if (configResponse.result.equals("SUCCESS")) {
                                            if (configResponse.data.size() > 0) {

                                                Vehicle2 vehicle;

                                                for (int i = 0; i < configResponse.data.size(); i++) {
                                                    JsonObject jVehicle = configResponse.data.get(i);

                                                    // This local vehicleId shadows the field, so the
                                                    // comparison below uses MainActivity.this.vehicleId
                                                    // to reach the field.
                                                    String vehicleId = jVehicle.get("VEHICLE_ID").getAsString();
                                                    String vStatus = jVehicle.get("VEHICLESTATUS").getAsString();
                                                    String vType = jVehicle.get("VEHICLETYPE").getAsString();
                                                    String vehicleNumber = jVehicle.get("VEHICLE_NUMBER").getAsString().trim();
                                                    float angle = jVehicle.get("ANGLE").getAsFloat();
                                                    double lat = jVehicle.get("LAT").getAsDouble();
                                                    double lon = jVehicle.get("LON").getAsDouble();

                                                    vehicle = new Vehicle2(Integer.parseInt(vehicleId), vehicleNumber, vStatus, vType, new LatLng(lat, lon), angle);
                                                    if (MainActivity.this.vehicleId.equalsIgnoreCase("" + vehicle.getId())) {
                                                        // The collecting-data hint disappears from the
                                                        // second matching reply onward.
                                                        updateCount++;
                                                        if (updateCount > 1)
                                                            tvCollectData.setVisibility(View.GONE);

                                                        // Each matching reply also requests the tooltip,
                                                        // which stores the speed for the entry added here.
                                                        fetchTooltipData("" + vehicle.getId());
                                                        selectedVehicle = vehicle;

                                                        if (liveMode) {

                                                            // previousLatLng and currentLatLng shift by one.
                                                            // showVehicle seeds currentLatLng, so the first poll
                                                            // already compares against the position that was
                                                            // shown.
                                                            previousLatLng = currentLatLng;
                                                            currentLatLng = vehicle.getPosition();

                                                            // previousLatLng is null only when currentLatLng was
                                                            // null before this poll; that record is always
                                                            // appended.
                                                            if (previousLatLng != null) {
                                                                // An unchanged position is not added to the history.
                                                                // While the history has fewer than 3 entries, the
                                                                // icon is refreshed to the latest status instead.
                                                                if (previousLatLng.equals(currentLatLng)) {
                                                                    if (vehicleHistory.size() < 3) {
                                                                        setVehicleIcon(selectedVehicle.getStatus());
                                                                    }
                                                                } else {
                                                                    vehicleHistory.add(vehicle);

                                                                }
                                                            } else {
                                                                vehicleHistory.add(vehicle);

                                                            }


                                                            // Legs are played only once the history holds at
                                                            // least 3 entries and no leg is running.
                                                            if (vehicleHistory.size() > 2) {
                                                                if (animationDone) {
                                                                    // A new leg needs an entry after currentIndex.
                                                                    // Without one, the icon simply follows the latest
                                                                    // status.
                                                                    if (vehicleHistory.size() > currentIndex + 1) {
                                                                        pointIndex = 0;
                                                                        // After clearVehicleTracking both indices are 0, so
                                                                        // currentIndex is moved to 1 and the leg runs from
                                                                        // entry 0 to entry 1.
                                                                        if (currentIndex == 0)
                                                                            currentIndex = currentIndex + 1;

                                                                        // routePoints is replaced by AppUtils' points
                                                                        // between the leg's start and end positions, and
                                                                        // pointIndex was reset so stepping begins at the
                                                                        // first of them.
                                                                        routePoints = AppUtils.interpolatePoints(vehicleHistory.get(previousIndex).getPosition(), vehicleHistory.get(currentIndex).getPosition());

                                                                        // Spreading the points over 30 seconds, the poll
                                                                        // interval, makes each leg last about one poll. For
                                                                        // example, 300 points give 100 ms per step and 2
                                                                        // points give 15000 ms; integer division gives 0 for
                                                                        // more than 30000 points.
                                                                        moveDelay = 30_000 / routePoints.size();

                                                                        // Below 15000 ms, that is with 3 or more points, the
                                                                        // running icon is shown: both branches yield a
                                                                        // status equal to "RUNNING" ignoring case.
                                                                        if (moveDelay < 15_000) {
                                                                            String status;

                                                                            if (!vehicleHistory.get(currentIndex).getStatus().equalsIgnoreCase("RUNNING")) {
                                                                                status = "RUNNING";

                                                                            } else {
                                                                                status = vehicleHistory.get(currentIndex).getStatus();

                                                                            }
                                                                            setVehicleIcon(status);
                                                                        }

                                                                        // A delay of 0 or 1 ms starts no leg; animationDone
                                                                        // stays true, and the next poll tries again with the
                                                                        // same indices.
                                                                        if (moveDelay > 1) {
                                                                            animationDone = false;
                                                                            startMoveTimer(moveDelay);
                                                                        }
                                                                    } else {
                                                                        setVehicleIcon(selectedVehicle.getStatus());
                                                                    }

                                                                }
                                                            }
                                                        }

                                                    } else {
                                                        // Records with a different id are also appended to
                                                        // the history, and the marker jumps to them without
                                                        // animation.
                                                        vehicleHistory.add(vehicle);

                                                        if (vehicleMarker != null) {
                                                            vehicleMarker.setPosition(vehicle.getPosition());
                                                            vehicleMarker.setRotation(vehicle.getBearing());

                                                        }
                                                        setVehicleIcon(vehicle.getStatus());

                                                        // addTrailSegment draws from the previous
                                                        // lastMarkerPosition and advances it. The next line
                                                        // also sets it when it was still null and no segment
                                                        // was drawn.
                                                        addTrailSegment();
                                                        // googleMap is non-null here because polling only
                                                        // fetches after onMapReady.
                                                        googleMap.animateCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLng(vehicle.getPosition()));
                                                        lastMarkerPosition = vehicle.getPosition();

                                                    }
                                                }


                                            }
                                        }

                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                    MainActivity.this.showAlert("error");
                                }

                            }

                            @Override
                            public void onFailure(Call<AppConfigResponse> call, Throwable t) {
                                showToast(context.getString(R.string.oops_something_wrong_server));
                            }
                        });

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Moves the marker one interpolated point per tick, draws a segment from the previous point
     * and turns the marker to the heading. At the end of the leg it either chains the next leg
     * with a fresh timer or marks the animation done.
     */
    private void startMoveTimer(int moveDelay) {

        // The interval starts at 0, so the first step is taken at once and the rest every
        // moveDelay milliseconds.
        Observable.interval(0L, moveDelay, TimeUnit.MILLISECONDS)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Observer() {
                    @Override
                    public void onSubscribe(io.reactivex.disposables.Disposable disposable) {
                        // The field always holds the newest timer. The chaining branch cancels the
                        // running timer before calling startMoveTimer, so the new disposable is
                        // never the one disposed.
                        moveTimerSubscription = disposable;
                    }

                    public void onTick(Long tick) {

                        Log.e("mainActivity", "timer start: " + tick);


                        // After routePoints is cleared at the end of a leg, any remaining ticks of
                        // the old timer fall through here and do nothing.
                        if (routePoints.size() > 0 && pointIndex < routePoints.size()) {
                            if (vehicleMarker != null) {
                                tvCollectData.setVisibility(View.GONE);
                                Log.e("mainActivity", "marker :  " + tick);

                                // fromPoint takes the previous toPoint. showVehicle seeds toPoint
                                // with the vehicle's position, so the first segment starts there.
                                fromPoint = toPoint;
                                toPoint = routePoints.get(pointIndex);

                                if (toPoint != null && fromPoint != null) {
                                    // On the first drawn step, the full path polyline from
                                    // showVehicle is removed and flushTrail redraws pathPoints as
                                    // one stored polyline.
                                    if (activePolyline != null) {
                                        activePolyline.remove();
                                        activePolyline = null;
                                        flushTrail();

                                    }
                                    // Past 50 short segments, they are merged into one polyline so
                                    // the number of segments stays bounded.
                                    if (polylines.size() > 50) {
                                        flushTrail();
                                    }

                                    Polyline polyline = googleMap.addPolyline(new PolylineOptions()
                                            .add(fromPoint, toPoint).width(3f).color(Color.BLUE));
                                    polylines.add(polyline);

                                    // Both ends are stored so that a later flushTrail redraws this
                                    // segment as part of the merged line.
                                    pathPoints.add(fromPoint);
                                    pathPoints.add(toPoint);

                                    // The heading is recomputed only when the two points differ;
                                    // otherwise the marker keeps its last rotation. computeHeading
                                    // gives degrees clockwise from north.
                                    if (!fromPoint.equals(toPoint)) {
                                        rotation = com.google.maps.android.SphericalUtil.computeHeading(fromPoint, toPoint);

                                        // Vehicle types with fixed icons are never rotated.
                                        if (selectedVehicle != null)
                                            if (AppUtils.isFixedIconType(selectedVehicle.getType())) {
                                                rotation = 0;

                                            }
                                        vehicleMarker.setRotation((float) rotation);

                                    }
                                }


                                frameCounter++;

                                // The camera follows every 10th step. Legs with more than 400
                                // points (under 75 ms per step) move the camera without animation,
                                // and shorter legs animate it.
                                if (frameCounter == 10) {
                                    frameCounter = 0;
                                    if (routePoints.size() > 400) {
                                        googleMap.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLng(routePoints.get(pointIndex)));
                                    } else {
                                        googleMap.animateCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLng(routePoints.get(pointIndex)));
                                    }

                                }

                                // The marker is made visible and placed on the current point, and
                                // then pointIndex advances.
                                vehicleMarker.setVisible(true);
                                vehicleMarker.setPosition(routePoints.get(pointIndex));


                                pointIndex++;


                                Log.e("mainActivity", "listsize Timer" + routePoints.size() + " " + pointIndex);

                                // At the end of a leg, the marker takes the status of the entry
                                // just reached and the speed text shows that entry's stored speed,
                                // when speedHistory has one there.
                                if (pointIndex == routePoints.size()) {
                                    if (vehicleHistory.get(currentIndex) != null)
                                        setVehicleIcon(vehicleHistory.get(currentIndex).getStatus());
                                    if (speedHistory.size() > currentIndex) {
                                        if (speedHistory.get(currentIndex) != null) {
                                            try {
                                                tvVehicleSpeed.setText(speedHistory.get(currentIndex).getString("SPEED")
                                                        .concat(" ").concat(speedUnit));
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                    // Clearing routePoints makes the guard above ignore any ticks
                                    // of this timer that are still queued.
                                    routePoints.clear();

                                    // If another entry is waiting, the next leg runs from the
                                    // entry just reached to the next one: the current timer is
                                    // disposed, pointIndex is reset, and a new timer starts with a
                                    // delay taken from the new point count.
                                    if (vehicleHistory.size() > currentIndex + 1) {
                                        Log.d("start", "listsize Timer" + vehicleHistory.size());

                                        previousIndex = currentIndex;
                                        currentIndex = currentIndex + 1;
                                        String status;

                                        if (!vehicleHistory.get(currentIndex).getStatus().equalsIgnoreCase("RUNNING")) {
                                            status = "RUNNING";

                                        } else {
                                            status = vehicleHistory.get(currentIndex).getStatus();

                                        }
                                        setVehicleIcon(status);

                                        routePoints = AppUtils.interpolatePoints(vehicleHistory.get(previousIndex).getPosition(), vehicleHistory.get(currentIndex).getPosition());
                                        cancelMoveTimer();

                                        pointIndex = 0;
                                        MainActivity.this.moveDelay = 30_000 / routePoints.size();

                                        startMoveTimer(MainActivity.this.moveDelay);
                                    } else {
                                        Log.d("start", "isStop" + animationDone);
                                        // With nothing queued, the animation is marked done and
                                        // both indices move one past the entry just reached, so
                                        // the marker plays one entry behind the polls. For
                                        // example, after ending at entry 3, the leg from 3 to 4
                                        // starts once the history holds 6 entries.
                                        animationDone = true;

                                        previousIndex = currentIndex;
                                        currentIndex = currentIndex + 1;
                                        // The icon shows the status of the newest entry.
                                        setVehicleIcon(vehicleHistory.get(vehicleHistory.size() - 1).getStatus());

                                        cancelMoveTimer();
                                    }

                                }
                            }

                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.d("start", "listsize " + e.getMessage());

                    }

                    @Override
                    public void onNext(Object value) {
                        onTick((Long) value);
                    }

                    @Override
                    public void onComplete() {
                        Log.e("TIME", "Call : onComplete");
                    }
                });

    }

    /**
     * Maps a drawer title to its icon by comparing it with the bound titles in order. An unknown
     * title keeps the dashboard icon.
     */
    private int getDrawerIcon(String title) {

        int id = R.drawable.dashboard;
        if (title.equals(DASHBOARD))
            id = R.drawable.dashboard;
        else if (title.equals(LIVE_TRACKING))
            id = R.drawable.live_tracking;
        else if (title.equals(VEHICLE_STATUS))
            id = R.drawable.status;
        else if (title.equals(TRAVEL_SUMMARY))
            id = R.drawable.travel_summary;
        else if (title.equals(DAILY_TRAVEL_DETAIL))
            id = R.drawable.daily_travel_detail;
        else if (title.equals(STOPPAGE_SUMMARY))
            id = R.drawable.stopage_summary;
        else if (title.equals(ALERT))
            id = R.drawable.drawer_alert;
        else if (title.equals(DISTANCE_SUMMARY))
            id = R.drawable.distance_summary;
        else if (title.equals(SUPPORT))
            id = R.drawable.support;
        else if (title.equals(GPS_DEVICE))
            id = R.drawable.gps_device;
        else if (title.equals(SYSTEM_LOG))
            id = R.drawable.system_log;
        else if (title.equals(SETTINGS))
            id = R.drawable.setting_drawer;
        else if (title.equals(DEVICE_SETTINGS))
            id = R.drawable.device_config;
        else if (title.equals(PRIVACY_POLICY))
            id = R.drawable.privacy_policy;
        else if (title.equals(WEAPON_TRACKING))
            id = R.drawable.live_tracking;
        else if (title.equals(RF_ID_REPORT))
            id = R.drawable.report;
        else if (title.equals(TEMPERATURE_REPORT))
            id = R.drawable.temprature_report;
        else if (title.equals(FUEL_GRAPH))
            id = R.drawable.fuel_drawer;
        else if (title.equals(LOG_OUT))
            id = R.drawable.logout;
        else if (title.equals(NEAR_BY_VEHICLE))
            id = R.drawable.nearby_vehicles;
        else if (title.equals(REPORT_HOME))
            id = R.drawable.reports;
        else if (title.equals(DIGITAL_PORT_SUMMARY))
            id = R.drawable.digital_port;

        return id;
    }

    /**
     * Fetches the selected vehicle's tooltip and takes its SPEED value. Outside live mode the
     * speed text is set at once; in live mode the value is also stored for the history entry added
     * by the latest poll.
     */
    private void fetchTooltipData(String vehicleId) {
        if (isNetworkAvailable()) {
            try {
                // The returned Single runs the request on an io thread and delivers the result on
                // the main thread.
                getApiService().getToolTipData("getToolTipData", getAppPreferences().getUserId(), vehicleId, "VTS")
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(new io.reactivex.SingleObserver<AppConfigResponse>() {
                            @Override
                            public void onSubscribe(io.reactivex.disposables.Disposable disposable) {

                            }

                            @Override
                            public void onSuccess(AppConfigResponse configResponse) {
                                try {

                                    // A reply whose result is not SUCCESS shows a toast; a SUCCESS
                                    // reply with no data changes nothing.
                                    if (configResponse != null) {
                                        if (configResponse.result.equals("SUCCESS")) {
                                            if (configResponse.data.size() > 0) {

                                                // Only the first data element is read. A missing
                                                // SPEED key throws and ends in the catch below with
                                                // an "error" toast.
                                                JSONObject jObject = new JSONObject(configResponse.data.get(0).toString());

                                                String speed = jObject.getString("SPEED");

                                                if (liveMode) {

                                                    // Uses the same position-change test as
                                                    // fetchLiveTracking. The speed is kept at the index
                                                    // of the latest history entry, so a lost answer
                                                    // leaves its slot empty and the two stay aligned.
                                                    if (previousLatLng != null) {
                                                        if (previousLatLng.equals(currentLatLng)) {
                                                            if (vehicleHistory.size() < 3) {
                                                                tvVehicleSpeed.setText(speed.concat(" ").concat(speedUnit));
                                                            }
                                                        } else {
                                                            AppUtils.setAt(speedHistory, vehicleHistory.size() - 1, jObject);

                                                        }

                                                    } else {
                                                        AppUtils.setAt(speedHistory, vehicleHistory.size() - 1, jObject);


                                                    }

                                                    // While a leg is still queued the text is left
                                                    // alone; startMoveTimer sets it from speedHistory
                                                    // when the marker reaches that entry.
                                                    if (vehicleHistory.size() > currentIndex + 1) {
                                                        Log.e("", "");
                                                    } else {
                                                        tvVehicleSpeed.setText(speed.concat(" ").concat(speedUnit));
                                                    }

                                                } else {

                                                    tvVehicleSpeed.setText(speed.concat(" ").concat(speedUnit));

                                                }


                                            }
                                        } else {
                                            showToast(context.getString(R.string.oops_something_wrong_server));
                                        }
                                    } else {
                                        showToast(context.getString(R.string.oops_something_wrong_server));
                                    }

                                } catch (Exception e) {
                                    Log.e("error", "", e);
                                    showToast("error");

                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                showToast(context.getString(R.string.oops_something_wrong_server));
                            }

                        });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Returns the static reference set in onCreate, or null if no instance has been created yet.
     */
    public static MainActivity getInstance() {
        return instance;
    }

    /**
     * Loads the icon for the selected vehicle's type and the given status and scales it to fit in
     * 70 by 70 pixels, keeping the aspect ratio. A 140 by 100 icon gives ratios 0.5 and 0.7; the
     * smaller wins, giving 70 by 50. A 35 by 35 icon is enlarged to 70 by 70. selectedVehicle must
     * be set and the drawable must be a BitmapDrawable.
     */
    public Bitmap scaledIcon(String status) {
        BitmapDrawable bitmapDrawable = (BitmapDrawable) getResources().getDrawable(drawableResolver.getVehicleIcon(selectedVehicle.getType(), status));
        Bitmap bitmap = bitmapDrawable.getBitmap();

        float maxSize = 70;

        float ratioX = maxSize / bitmap.getWidth();
        float ratioY = maxSize / bitmap.getHeight();

        float ratio = Math.min(ratioX, ratioY);

        int width = Math.round(bitmap.getWidth() * ratio);
        int height = Math.round(ratio * bitmap.getHeight());

        Bitmap finalBitmap = Bitmap.createScaledBitmap(bitmap, width,
                height, true);

        return finalBitmap;
    }

    /**
     * Routes a drawer click by its title text. Most titles open a tagged screen through
     * openScreen, some start activities, and a few replace the container directly.
     */
    @Override
    public void onDrawerItemClick(int position) {
        // When offline nothing opens, but the subtitle is still cleared and the drawer closed
        // below.
        if (isNetworkAvailable()) {
            Intent intent;
            Fragment fragment;
            FragmentTransaction transaction;
            String title = drawerAdapter.getItem(position);

            if (title.equals(DASHBOARD)) {
                openScreen(AppConstants.dashboardTitle, null, false);
            } else if (title.equals(LIVE_TRACKING)) {
                openScreen(AppConstants.liveTrackingTitle, null, false);
            } else if (title.equals(VEHICLE_STATUS)) {
                openScreen(AppConstants.vehicleStatusTitle, null, false);
            } else if (title.equals(TRAVEL_SUMMARY)) {
                openScreen(AppConstants.travelSummaryTitle, null, false);
            } else if (title.equals(DAILY_TRAVEL_DETAIL)) {
                openScreen(AppConstants.dailyTravelDetailTitle, null, false);
            } else if (title.equals(STOPPAGE_SUMMARY)) {
                openScreen(AppConstants.stoppageSummaryTitle, null, false);
            } else if (title.equals(DISTANCE_SUMMARY)) {
                openScreen(AppConstants.distanceSummaryTitle, null, false);
            } else if (title.equals(ALERT)) {
                openActivity(AlertReport.class);
            } else if (title.equals(SUPPORT)) {
                openScreen(AppConstants.supportTitle, null, false);
            } else if (title.equals(SYSTEM_LOG)) {
                openScreen(AppConstants.systemLogTitle, null, false);
            } else if (title.equals(GPS_DEVICE)) {
                openScreen(AppConstants.gpsDeviceTitle, null, false);
            } else if (title.equals(FUEL_GRAPH)) {
                openScreen(AppConstants.fuelGraphTitle, null, false);
            } else if (title.equals(SETTINGS)) {
                intent = new Intent(context, SettingActivity.class);
                startActivity(intent);
            } else if (title.equals(DEVICE_SETTINGS)) {
                intent = new Intent(context, UserConfigureSettings.class);
                startActivity(intent);
            } else if (title.equals(PRIVACY_POLICY)) {
                intent = new Intent(context, PrivacyPolicy.class);
                startActivity(intent);
            } else if (title.equals(WEAPON_TRACKING)) {
                // These branches commit without a tag, so openScreen's lookup by title never finds
                // them.
                fragment = new WeaponTracking();
                currentFragment = fragment;
                transaction = fragmentManager.beginTransaction().replace(
                        R.id.frame_container, currentFragment);
                transaction.commit();
            } else if (title.equals(RF_ID_REPORT)) {
                fragment = new RfIdReport();
                currentFragment = fragment;
                transaction = fragmentManager.beginTransaction().replace(
                        R.id.frame_container, currentFragment);
                transaction.commit();
            } else if (title.equals(TEMPERATURE_REPORT)) {
                // Temperature reports reuse the vehicle status fragment with these two arguments.
                Bundle b = new Bundle();
                b.putBoolean("isTempReport", true);
                b.putString("status", "TOTAL");
                openScreen(AppConstants.temperatureReportTitle, b, false);
            } else if (title.equals(REPORT_HOME)) {
                fragment = new ReportsHome();
                transaction = fragmentManager.beginTransaction().replace(
                        R.id.frame_container, fragment);
                transaction.commit();
            } else if (title.equals(NEAR_BY_VEHICLE)) {
                fragment = new FindNearBy();
                transaction = fragmentManager.beginTransaction().replace(
                        R.id.frame_container, fragment);
                transaction.commit();
            } else if (title.equals(DIGITAL_PORT_SUMMARY)) {
                fragment = new DigitalPortSummary();
                transaction = fragmentManager.beginTransaction().replace(
                        R.id.frame_container, fragment);
                transaction.commit();
            } else if (title.equals(LOG_OUT)) {
                showLogoutDialog();
            }
        }
        if (actionBar.getSubtitle() != null) {
            actionBar.setSubtitle(null);
        }
        drawerLayout.closeDrawers();
    }

    /**
     * Stores the map for every later draw. Until this runs, googleMap is null and polling fetches
     * nothing.
     */
    @Override
    public void onMapReady(GoogleMap map) {
        googleMap = map;
        googleMap.getUiSettings().setCompassEnabled(false);
        googleMap.getUiSettings().setMapToolbarEnabled(false);

        // setMapType posts its work, so the map type is applied after this callback returns.
        setMapType();

        googleMap.setOnMapClickListener(this);
    }


    /**
     * Tapping the map opens live tracking, restores the drawer icon and hides the left frame,
     * which also stops polling.
     */
    @Override
    public void onMapClick(LatLng latLng) {
        openScreen(AppConstants.liveTrackingTitle, null, false);
        setBackArrow(false);
        setLeftFrameVisible(false);
    }

    /**
     * Shows history and speeds as the selected vehicle's known track, puts a marker on it and
     * zooms to it. Picking the same vehicle again keeps the earlier track and appends both.
     */
    public void showVehicle(Vehicle2 vehicle, String speedUnit, String speed, ArrayList<Vehicle2> history, ArrayList<JSONObject> speeds) {

        // A different vehicle first stops both timers and clears the old marker, lines and
        // history; the same vehicle keeps them.
        if (!lastVehicleId.equalsIgnoreCase("" + vehicle.getId())) {
            cancelMoveTimer();
            disposeSpeedTimer();
            clearVehicleTracking();
        }
        // Showing the frame starts polling, and its first fetch runs after this method returns.
        setLeftFrameVisible(true);

        // Resetting updateCount keeps the hint set below visible until the second matching poll.
        updateCount = 0;

        selectedVehicle = vehicle;
        this.speedUnit = speedUnit;
        // In live mode the collecting-data hint shows only for a running vehicle.
        if (liveMode) {
            if (vehicle.getStatus().equalsIgnoreCase("running"))
                tvCollectData.setVisibility(View.VISIBLE);
            else tvCollectData.setVisibility(View.GONE);
        }
        vehicleId = "" + selectedVehicle.getId();
        lastVehicleId = vehicleId;

        vehicleHistory.addAll(history);
        speedHistory.addAll(speeds);

        // With more than one history entry, its positions become the path to draw and
        // previousIndex becomes the last entry, so the first leg starts from the newest known
        // point. For example, 5 new entries on an empty history give previousIndex 4 and
        // currentIndex 5.
        if (history.size() > 1) {

            for (int i = 0; i < history.size(); i++) {
                pathPoints.add(history.get(i).getPosition());

            }
            previousIndex = vehicleHistory.size() - 1;
        } else {
            // With one entry or none, the indices start at 0 and 1.
            previousIndex = 0;
        }

        // currentIndex points one past previousIndex, at an entry that does not exist yet; the
        // first leg waits for polls to add it.
        currentIndex = previousIndex + 1;


        tvVehicleNo.setText(selectedVehicle.getNumber());
        tvVehicleSpeed.setText(speed.concat(" ").concat(speedUnit));


        // fromPoint and rotation start from the vehicle's own position and bearing.
        fromPoint = selectedVehicle.getPosition();
        rotation = selectedVehicle.getBearing();

        if (selectedVehicle != null)
            if (AppUtils.isFixedIconType(selectedVehicle.getType())) {
                rotation = 0;

            }
        // The old marker is removed before a new one is added, so only one vehicle marker exists.
        if (vehicleMarker != null)
            vehicleMarker.remove();
        // scaledIcon reads selectedVehicle, which was set above.
        vehicleMarker = googleMap.addMarker(new com.google.android.gms.maps.model.MarkerOptions()
                .position(selectedVehicle.getPosition())
                .anchor(0.5f, 0.5f)
                .rotation((float) rotation)
                .icon(com.google.android.gms.maps.model.BitmapDescriptorFactory.fromBitmap(scaledIcon(selectedVehicle.getStatus()))));

        // toPoint is seeded only when empty, so for a re-selected vehicle the next segment
        // continues from the previous animated point.
        if (toPoint == null)
            toPoint = selectedVehicle.getPosition();
        // currentLatLng seeds the unchanged-position check in fetchLiveTracking.
        currentLatLng = selectedVehicle.getPosition();

        pointIndex = 0;

        if (pathPoints.size() > 0)

            if (liveMode) {
                activePolyline = googleMap.addPolyline(new PolylineOptions()
                        .addAll(pathPoints).width(3f).color(Color.BLUE));
            } else {
                activePolyline = googleMap.addPolyline(new PolylineOptions().addAll(pathPoints).width(3f)
                        .color(Color.BLUE));
                // Outside live mode, lastMarkerPosition ends at the last history position, so
                // addTrailSegment continues the line from there.
                for (Vehicle2 entry : vehicleHistory) {
                    lastMarkerPosition = entry.getPosition();
                }
            }
        if (pathPoints.size() > 0) {
            activePolyline = googleMap.addPolyline(new PolylineOptions()
                    .addAll(pathPoints).width(3f).color(Color.BLUE));

        }

        // Zooms to level 15.7 on the vehicle without animation.
        googleMap.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom(selectedVehicle.getPosition(), 15.7f));
    }

    /**
     * Opens the screen whose fragment tag is the given title. If that screen is already visible it
     * is reloaded; otherwise any hidden copy is removed and a new fragment replaces the container
     * under that tag.
     */
    public void openScreen(String tag, Bundle bundle, boolean addToBackStack) {
        // Tags are the localized titles from loadScreenTitles, so lookups only match once those
        // are loaded in the current language.
        Fragment fragment = fragmentManager.findFragmentByTag(tag);

        FragmentTransaction transaction;
        // For a visible screen, live tracking and vehicle status get new instances, and every
        // other screen is detached and reattached to rebuild its view.
        if (fragment != null && fragment.isVisible()) {

            // Resets the live-tracking-open preference before live tracking is recreated.
            if (tag.equals(AppConstants.liveTrackingTitle))
                getAppPreferences().setLiveTrackingOpen(false);

            if (tag.equals(AppConstants.vehicleStatusTitle)) {
                currentFragment = new DashboardDetailFragment();
                if (addToBackStack)
                    transaction = fragmentManager.beginTransaction().replace(
                            R.id.frame_container, currentFragment, tag).addToBackStack(null);
                else transaction = fragmentManager.beginTransaction().replace(
                        R.id.frame_container, currentFragment, tag);
            } else if (tag.equals(AppConstants.liveTrackingTitle)) {
                // This replace ignores addToBackStack.
                currentFragment = new LiveTracking();
                if (bundle != null)
                    currentFragment.setArguments(bundle);

                transaction = fragmentManager.beginTransaction().replace(
                        R.id.frame_container, currentFragment, tag);
            } else {
                transaction = fragmentManager.beginTransaction().detach(fragment).attach(fragment);

            }

            transaction.commit();
        } else {
            // A copy that is added but not visible is removed first, so only one fragment carries
            // the tag.
            if (fragment != null && fragment.isAdded())
                fragmentManager.beginTransaction().remove(fragment).commit();

            // Non-dashboard titles pick a fragment, some of them with arguments. Distance summary
            // and alerts start activities and return before the drawer is closed.
            if (!tag.equals(AppConstants.dashboardTitle)) {
                if (tag.equals(AppConstants.liveTrackingTitle)) {
                    getAppPreferences().setLiveTrackingOpen(false);
                    currentFragment = new LiveTracking();
                    if (bundle != null)
                        currentFragment.setArguments(bundle);
                } else if (tag.equals(AppConstants.vehicleStatusTitle)) {
                    currentFragment = new DashboardDetailFragment();
                    if (bundle != null)
                        currentFragment.setArguments(bundle);
                } else if (tag.equals(AppConstants.travelSummaryTitle)) {
                    currentFragment = new TravelSummaryReport();
                } else if (tag.equals(AppConstants.dailyTravelDetailTitle)) {
                    currentFragment = new VehicleListFragment();
                } else if (tag.equals(AppConstants.stoppageSummaryTitle)) {
                    currentFragment = new StoppageSummaryReport();
                    if (bundle != null)
                        currentFragment.setArguments(bundle);

                } else if (tag.equals(AppConstants.weaponTrackingTitle)) {
                    currentFragment = new WeaponTracking();
                } else if (tag.equals(AppConstants.systemLogTitle)) {
                    currentFragment = new SystemLogFragment();
                } else if (tag.equals(AppConstants.distanceSummaryTitle)) {
                    openActivity(DistanceSummary.class);
                    return;
                } else if (tag.equals(AppConstants.alertTitle)) {
                    openActivity(AlertReport.class);
                    return;
                } else if (tag.equals(AppConstants.supportTitle)) {
                    currentFragment = new TicketSummaryFragment();
                } else if (tag.equals(AppConstants.rfIdReportTitle)) {
                    currentFragment = new RfIdReport();
                } else if (tag.equals(AppConstants.gpsDeviceTitle)) {
                    currentFragment = new GpsDeviceOverview();
                } else if (tag.equals(AppConstants.fuelGraphTitle)) {
                    currentFragment = new FuelGraphReport();
                } else if (tag.equals(AppConstants.liveTrackingTitle)) {
                    currentFragment = new LiveTracking();
                } else if (tag.equals(AppConstants.temperatureReportTitle)) {
                    currentFragment = new DashboardDetailFragment();
                    if (bundle != null)
                        currentFragment.setArguments(bundle);
                } else if (tag.equals(AppConstants.digitalPortSummaryTitle)) {
                    currentFragment = new DigitalPortSummary();
                } else if (tag.equals(REPORT_HOME)) {
                    currentFragment = new ReportsHome();
                } else if (tag.equals(NEAR_BY_VEHICLE)) {
                    currentFragment = new FindNearBy();
                }
            } else {
                // the dashboard depends on the application id of the build
                switch ("com.taltator.aryagps.vts") {

                    case "com.taltator.fleetsecure.vts":
                        currentFragment = new DashboardFragment2();
                        break;

                    case "com.taltator.aditi.vts":
                    case "com.taltator.uctracking.vts":
                    case "com.taltator.demyto1.vts":
                        currentFragment = new AditiDashboard();
                        break;

                    case "com.taltator.indiantrucker.vts":
                        currentFragment = new IndianDashboard();
                        break;

                    case "com.taltator.ambica.vts":
                        currentFragment = new AmbicaDashboard();
                        break;

                    case "com.taltator.sigvtsngt.vts":
                        currentFragment = new DashboardFragment3();
                        break;

                    case "com.taltator.eyesline.vts":
                        currentFragment = new EyeslineDashboard();
                        break;

                    case "com.taltator.maruti.vts":
                        currentFragment = new MarutiDashboard();
                        break;

                    case "com.taltator.ans.vts":
                    case "com.taltator.godeye.vts":
                    case "com.taltator.sarvam.vts":
                    case "com.taltator.afh.vts":
                    case "com.taltator.roadtrack.vts":
                    case "com.taltator.gandhi.vts":
                    case "com.taltator.marveltechsoft.vts":
                    case "com.taltator.iot.vts":
                    case "com.taltator.shivgps.vts":
                    case "com.taltator.mappingvts.vts":
                    case "com.taltator.nexusa.vts":
                    case "com.taltator.sktracker.vts":
                    case "com.taltator.libigpspro.vts":
                    case "com.taltator.consistrack.vts":
                    case "com.taltator.luomeravts.vts":
                    case "com.taltator.navicon.vts":
                    case "com.taltator.gomygps.vts":
                    case "com.taltator.iwaytrackgps.vts":
                    case "com.taltator.assiantrack.vts":
                    case "com.taltator.actrack.vts":
                    case "com.taltator.dynamictrack.vts":
                    case "com.taltator.ensgpstracker.vts":
                    case "com.taltator.nactracking.vts":
                    case "com.taltator.hbgadget.vts":
                    case "com.taltator.prioschautomation.vts":
                    case "com.taltator.mtrack.vts":
                    case "com.taltator.sevendztrack.vts":
                    case "com.taltator.autokraft.vts":
                    case "com.taltator.grishaenterprises.vts":
                    case "com.taltator.mtrackers.vts":
                    case "com.taltator.anupamsecurity.vts":
                    case "com.taltator.dsntracking.vts":
                        currentFragment = new AnsDashboard();
                        break;

                    case "com.taltator.routeinfotechtrackingsolution.vts":
                        currentFragment = new RoutInfoDashboard();
                        break;

                    case "com.taltator.easysecuregpsindia.vts":
                        currentFragment = new EasySecureDashboard();
                        break;

                    // The literal switched on above matches none of the listed cases, so this
                    // branch is the one that runs.
                    default:
                        currentFragment = new DashboardFragment();
                        break;

                }
            }

            // commitAllowingStateLoss lets the change go through even after the activity has saved
            // its state, for example from a network callback, at the cost of the change not being
            // restored.
            if (currentFragment != null) {
                if (addToBackStack)
                    transaction = fragmentManager.beginTransaction().replace(
                            R.id.frame_container, currentFragment, tag).addToBackStack(null);
                else transaction = fragmentManager.beginTransaction().replace(
                        R.id.frame_container, currentFragment, tag);

                transaction.commitAllowingStateLoss();
            }
        }
        // The drawer is closed after every screen change made here.
        drawerLayout.closeDrawers();
    }

    /**
     * Rebuilds the drawer list in the given order, pairing each title with its icon, and replaces
     * the adapter's items.
     */
    public void setDrawerItems(String[] drawerItems) {
        ArrayList<DrawerItem> items = new ArrayList<>();
        for (String item : drawerItems) {
            DrawerItem drawerItem = new DrawerItem(item, getDrawerIcon(item));
            items.add(drawerItem);
        }
        drawerAdapter.setItems(items);
    }

    /**
     * Skipped when there is no marker or no selected vehicle, since scaledIcon reads the vehicle's
     * type.
     */
    public void setVehicleIcon(String status) {
        if (vehicleMarker != null && selectedVehicle != null) {
            vehicleMarker.setIcon(com.google.android.gms.maps.model.BitmapDescriptorFactory.fromBitmap(scaledIcon(status)));
        }
    }

    /**
     * The toolbar navigation listener in onCreate reads isBackArrow: true calls onBackPressed and
     * false opens the drawer.
     */
    public void setBackArrow(boolean isBack) {
        isBackArrow = isBack;
        if (isBack)
            toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        else toolbar.setNavigationIcon(R.drawable.ic_navigation);
    }

    public void setActionBarHidden(boolean hidden) {
        if (hidden)
            actionBar.hide();
        else actionBar.show();
    }

    /**
     * Poll lifetime follows the frame: showing it restarts the 30-second poll and hiding it stops
     * the poll. The move timer is left running either way.
     */
    public void setLeftFrameVisible(boolean visible) {
        if (visible) {
            frameLeft.setVisibility(View.VISIBLE);

            startLiveDataPolling();
        } else {
            disposeSpeedTimer();
            frameLeft.setVisibility(View.GONE);
        }
    }

    /**
     * Sets the static titles that openScreen uses as fragment tags and that the screen switches
     * compare against, taken from the current locale; this must run before openScreen.
     */
    public void loadScreenTitles() {
        AppConstants.dashboardTitle = getString(R.string.DASHBOARD);
        AppConstants.liveTrackingTitle = getString(R.string.LIVE_TRACKING);
        AppConstants.alertTitle = getString(R.string.ALERT);
        AppConstants.vehicleStatusTitle = getString(R.string.VEHICLE_STATUS);
        AppConstants.travelSummaryTitle = getString(R.string.TRAVEL_SUMMARY);
        AppConstants.dailyTravelDetailTitle = getString(R.string.DAILY_TRAVEL_DETAIL);
        AppConstants.stoppageSummaryTitle = getString(R.string.STOPPAGE_SUMMARY);
        AppConstants.gpsDeviceTitle = getString(R.string.GPS_DEVICE);
        AppConstants.distanceSummaryTitle = getString(R.string.DISTANCE_SUMMARY);
        AppConstants.supportTitle = getString(R.string.SUPPORT);
        AppConstants.weaponTrackingTitle = getString(R.string.WEAPON_TRACKING);
        AppConstants.rfIdReportTitle = getString(R.string.RF_ID_REPORT);
        AppConstants.temperatureReportTitle = getString(R.string.TEMPERATURE_REPORT);
        AppConstants.fuelGraphTitle = getString(R.string.FUEL_GRAPH);
        AppConstants.digitalPortSummaryTitle = getString(R.string.DIGITAL_PORT_SUMMARY);
        AppConstants.systemLogTitle = getString(R.string.SYSTEM_LOG);
    }

    /**
     * Chooses the first screen. Three application ids open a fixed fragment, and one opens its
     * stored start-up screen or falls back to live tracking. All others open the stored start-up
     * screen when it is granted, else the first granted id in screenNames; with none, a background
     * and a welcome text are shown.
     */
    public void openDefaultScreen() {
        Fragment fragment;
        // These direct commits carry no tag, so openScreen will not find them.
        if (packageName.equals("com.taltator.gpsdeskretail.vts")) {
            fragment = new LiveTracking();
            currentFragment = fragment;
            fragmentManager.beginTransaction().replace(
                    R.id.frame_container, currentFragment).commit();
            return;
        } else if (packageName.equalsIgnoreCase("com.taltator.weapon.vts")) {
            fragment = new WeaponTracking();
            currentFragment = fragment;
            fragmentManager.beginTransaction().replace(
                    R.id.frame_container, currentFragment).commit();
            return;
        } else if (packageName.contains("findme")) {
            fragment = new LiveTracking();
            currentFragment = fragment;
            fragmentManager.beginTransaction().replace(
                    R.id.frame_container, currentFragment).commit();
            return;
        } else if (packageName.equalsIgnoreCase("com.taltator.findlotracker.vts") && AppConstants.screenRights.contains("1475")) {
            if (AppConstants.screenRights.contains("" + getAppPreferences().getStartUpPosition())) {
                currentScreen = AppConstants.screenNames.get("" + getAppPreferences().getStartUpPosition());
                openScreen(currentScreen, null, false);
            } else {
                getAppPreferences().setStartUpPosition("1475");
                currentFragment = new LiveTracking();
                fragmentManager.beginTransaction().replace(
                        R.id.frame_container, currentFragment).commit();
            }
            return;
        }

        Set<String> set = AppConstants.screenNames.keySet();

        // A stored start-up id that is not granted falls back to the first key of screenNames, in
        // the map's iteration order, that screenRights holds.
        if (!AppConstants.screenRights.contains("" + getAppPreferences().getStartUpPosition())) {

            for (String key : set) {
                if (AppConstants.screenRights.contains(key)) {
                    currentScreen = AppConstants.screenNames.get(key);
                    break;
                }
            }
        } else currentScreen = AppConstants.screenNames.get("" + getAppPreferences().getStartUpPosition());
        // currentScreen stays unset when no granted id is mapped, or when the granted start-up id
        // has no title in screenNames.
        if (currentScreen == null) {
            frameMain.setBackgroundResource(R.drawable.background);
            tvWelcome.setVisibility(View.VISIBLE);
        } else {

            // The temperature report needs the same arguments as its drawer entry.
            if (currentScreen.equals(TEMPERATURE_REPORT)) {
                Bundle b = new Bundle();
                b.putBoolean("isTempReport", true);
                b.putString("status", "TOTAL");
                openScreen(AppConstants.temperatureReportTitle, b, false);
            } else {
                openScreen(currentScreen, null, false);
            }
        }
    }

    /**
     * Collects the titles of granted ids in the map's key order, then distance summary when 1228
     * is granted, then settings and privacy policy. The LinkedHashSet keeps that order and drops
     * repeated titles, so two ids mapped to one title give one entry.
     */
    public String[] getDrawerMenuItems() {
        Set<String> items = new LinkedHashSet<>();

        try {
            Set<String> set = AppConstants.screenNames.keySet();
            for (String key : set) {
                if (AppConstants.screenRights.contains(key)) {
                    items.add(AppConstants.screenNames.get(key));
                }
            }
            if (AppConstants.screenRights.contains("1228")) {
                items.add(getString(R.string.DISTANCE_SUMMARY));
            }

            items.add(getString(R.string.SETTINGS));
            items.add(getString(R.string.PRIVACY_POLICY));
        } catch (Exception e) {
            // On an exception, the titles gathered so far are still returned.
            e.printStackTrace();
        }

        return items.toArray(new String[items.size()]);
    }

    /**
     * Asks for confirmation: Yes logs out only when online, and No just closes the dialog. The
     * dialog is stored so that a successful logout dismisses it, and errors while building it are
     * ignored.
     */
    public void showLogoutDialog() {
        try {
            android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this, R.style.MyDialogStyle);
            builder.setTitle(getString(R.string.log_out));
            builder.setMessage(getString(R.string.are_you_sure_want_to_log_out));
            builder.setPositiveButton(getString(R.string.yes), (dialog, which) -> {
                if (isNetworkAvailable()) {
                    logout();
                } else {
                    showToast(getString(R.string.no_internet));
                }
            });
            builder.setNegativeButton(getString(R.string.no), (dialog, which) -> dialog.dismiss());
            logoutDialog = builder.create();
            logoutDialog.show();
        } catch (Exception e) {
        }
    }

    /**
     * Back is handled in order: live tracking may take it, then an open drawer is closed, then the
     * fragment back stack is popped, and only then does a second press within 2 seconds leave the
     * activity.
     */
    @Override
    public void onBackPressed() {
        // The action bar is shown again on every back press.
        setActionBarHidden(false);
        try {
            if (currentFragment instanceof LiveTracking) {

                LiveTracking liveTracking = (LiveTracking) fragmentManager.findFragmentByTag(AppConstants.liveTrackingTitle);
                if (liveTracking != null) {
                    // Live tracking takes back only when it was not opened from vehicle status and it is active or
                    // has loaded data.
                    if (!liveTracking.openedFromVehicleStatus && (liveTracking.isActive || liveTracking.dataLoaded)) {
                        liveTracking.stopFollowing();
                        return;
                    }
                }

            }
            if (drawerLayout.isDrawerOpen(Gravity.START)) {
                drawerLayout.closeDrawer(Gravity.START);
            } else {
                actionBar.setSubtitle(null);
                // With back stack entries present, the default handling pops the latest one.
                if (fragmentManager.getBackStackEntryCount() > 0) {
                    super.onBackPressed();
                } else if (backPressedOnce) {
                    super.onBackPressed();
                } else {
                    // The first press without a back stack shows a toast and opens a 2000 ms
                    // window. A second press at 1.5 s exits, while one at 2.5 s shows the toast
                    // again.
                    backPressedOnce = true;
                    Toast.makeText(this, getString(R.string.back_again_exit), Toast.LENGTH_SHORT).show();
                    new Handler().postDelayed(() -> backPressedOnce = false, 2000);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The close button ends tracking: the hint is hidden, the animation stopped, the marker, lines
     * and history cleared, and the frame hidden, which stops polling. The logout label asks for
     * confirmation only when online.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                tvCollectData.setVisibility(View.GONE);
                cancelMoveTimer();
                clearVehicleTracking();
                setLeftFrameVisible(false);
                break;
            case R.id.txtLogout:
                if (isNetworkAvailable()) {
                    showLogoutDialog();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceBundle) {
        super.onCreate(savedInstanceBundle);
        setContentView(R.layout.activity_main);
        Log.e("savedInstanceBundle", "" + savedInstanceBundle);

        // Views are bound first because everything below uses them.
        ButterKnife.bind(this);

        // instance is set before DataHelper receives it a few lines below.
        instance = this;
        context = this;
        // packageName drives the screen map, the drawer, the default screen and the toll-free
        // line, so it is read before any of them.
        packageName = getAppPreferences().getPackageName();

        fragmentManager = getSupportFragmentManager();
        // Read once here, so a change to the preference takes effect on the next onCreate.
        liveMode = getAppPreferences().isSmoothEnabled();


        frameMain = findViewById(R.id.frame_container);
        tvWelcome = findViewById(R.id.tv_welcome);
        mainLayout = findViewById(R.id.lvMain);

        TextView tvLogout = findViewById(R.id.txtLogout);
        String logout = getString(R.string.log_out);
        tvLogout.setText(logout + " " + getAppPreferences().getUserName());
        tvLogout.setOnClickListener(this);

        drawerRecycler = findViewById(R.id.rv_drawer);
        // Drops on the main container reach onDrag.
        containerMain.setOnDragListener(this);

        ivClose.setOnClickListener(this);

        dragTouchListener = new DragTouchListener();

        initMap();

        // Only hides the frame here; there is no poll to dispose yet, and the history lists are
        // created just after, before anything can fill them.
        setLeftFrameVisible(false);
        routePoints = new ArrayList<>();
        pathPoints = new ArrayList<>();
        polylines = new ArrayList<>();
        drawableResolver = new DataHelper(instance);

        trailPolylines = new ArrayList<>();
        vehicleHistory = new ArrayList<>();
        speedHistory = new ArrayList<>();

        // The screen size in pixels bounds the frame dragging and the drop fallback.
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenHeight = metrics.heightPixels;
        screenWidth = metrics.widthPixels;

        frameLeftView = findViewById(R.id.frame_left);
        View ivMoveFrame = findViewById(R.id.iv_move_frame);
        ivClose.setOnClickListener(this);
        // Touches on the move handle drag the whole left frame through onTouch.
        ivMoveFrame.setOnTouchListener(this);

        // The literal does not contain "eyesline", so the drawer is a linear list.
        if ("com.taltator.aryagps.vts".contains("eyesline"))
            drawerRecycler.setLayoutManager(new GridLayoutManager(this, 3));
        else drawerRecycler.setLayoutManager(new LinearLayoutManager(this));

        drawerAdapter = new DrawerAdapter(getAppPreferences().getUserName(), this, this);

        drawerRecycler.setAdapter(drawerAdapter);

        TextView tvTollFree = findViewById(R.id.txttollfree);
        // Only for this application id is the toll-free line shown and, further below, made
        // callable.
        if (packageName.equals("com.taltator.trackindia.vts")) {
            tvTollFree.setText(getString(R.string.toll_free) + " : 1800-555-0100");
            tvTollFree.setVisibility(View.VISIBLE);
        }

        // Takes a copy of the stored screen ids. configureScreens and the drawer read
        // AppConstants.screenRights.
        AppConstants.screenRights = new ArrayList<>(getAppPreferences().getScreenRights());
        toolbar = findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);

        actionBar = getSupportActionBar();

        toolbar.setTitleTextColor(Color.WHITE);
        drawerLayout = findViewById(R.id.drawer);

        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerStateChanged(int newState) {

            }

            @Override
            public void onDrawerOpened(View view) {

            }

            @Override
            public void onDrawerSlide(View view, float slideOffset) {
                hideKeyboard();
            }

            @Override
            public void onDrawerClosed(View view) {

            }
        });

        if (packageName.equals("com.taltator.trackindia.vts")) {
            tvTollFree.setOnClickListener((View v) -> {
                phoneNumber = "1800-555-0100";
                callIntent = new Intent(Intent.ACTION_CALL);
                callIntent.setData(Uri.parse("tel:" + phoneNumber));
                // Without CALL_PHONE, the permission is requested with code 2 and no call is
                // placed on this tap.
                if (android.support.v4.app.ActivityCompat.checkSelfPermission(context,
                        Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    android.support.v4.app.ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.CALL_PHONE}, 2);
                } else {
                    startActivity(callIntent);
                }
            });
        }

        // The navigation button goes back when a back arrow is set and otherwise opens the drawer;
        // the keyboard is hidden either way.
        toolbar.setNavigationOnClickListener(v -> {
            if (isBackArrow) {
                onBackPressed();
            } else {
                drawerLayout.openDrawer(Gravity.START);
            }
            hideKeyboard();
        });

        openFromNotification = getIntent().getBooleanExtra("openFromNotificationBar", false);

        // The refresh timer's first tick checks the login straight away.
        startRefreshTimer();
        // When opened from a notification, rights and screens come from the server, and when
        // offline the activity closes with a toast. Otherwise they come from the stored rights.
        if (openFromNotification) {
            if (isNetworkAvailable()) {

                loadUserConfig();

                // Alerts open from the stored rights without waiting for the server reply.
                if (getAppPreferences().getScreenRights().contains("1212"))
                    openActivity(AlertReport.class);
            } else {
                showToast(getString(R.string.no_internet));
                finish();
                return;
            }
        } else {


            // Stored-rights path: screen map, titles, drawer and first screen run in the order
            // each needs from the previous one.
            configureScreens();
            loadScreenTitles();
            setupDrawerMenu();

            openDefaultScreen();
        }
    }

    /**
     * Stops the refresh timer, the move timer and the poll so that none of them calls back into
     * the destroyed activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (loginTimer != null)
            loginTimer.cancel();
        cancelMoveTimer();
        disposeSpeedTimer();
    }

    /**
     * Places a dropped view, taken from the drag's local state, centred on the drop point. Each
     * axis that is off the screen or too close to the top (under 100 px) or left (under 20 px)
     * falls back to the screen centre, so a drop at y 50 on a 1920 px screen lands at y 960.
     * Returning true keeps drag events coming.
     */
    @Override
    public boolean onDrag(View v, DragEvent event) {
        float x, y;
        if (event.getAction() == DragEvent.ACTION_DROP) {
            x = event.getX();
            y = event.getY();

            if (y > screenHeight || y < 100) {
                y = screenHeight / 2;
            }
            if (x > screenWidth || x < 20) {
                x = screenWidth / 2;
            }

            View draggedView = (View) event.getLocalState();
            draggedView.setX(x - draggedView.getWidth() / 2);
            draggedView.setY(y - draggedView.getHeight() / 2);
            draggedView.setVisibility(View.VISIBLE);
        }
        return true;
    }

    /**
     * A notification tap while the activity exists opens alerts if the stored rights include 1212.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        openFromNotification = intent.getBooleanExtra("openFromNotificationBar", false);

        if (openFromNotification && getAppPreferences().getScreenRights().contains("1212"))
            openActivity(AlertReport.class);
    }

    /**
     * Every return to the screen repeats the login check when online.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (isNetworkAvailable())
            checkLogin();
    }

    /**
     * Touches on the move handle are applied to frameLeftView, so the whole frame moves, not just
     * the handle.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return dragTouchListener.onTouch(frameLeftView, event);
    }

    /**
     * Drags the left frame within the screen, and treats a release less than 100 ms after the
     * press as a tap that hands the vehicle over to live tracking.
     */
    private class DragTouchListener implements View.OnTouchListener {

        /**
         * downTime is the press time, compared with clickTimeout on release.
         */
        private long downTime;
        private int clickTimeout = 100;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // These are layout-param sizes; for MATCH_PARENT or WRAP_CONTENT they are negative
            // constants, not pixels.
            int width = v.getLayoutParams().width;
            int height = v.getLayoutParams().height;
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:

                    downTime = System.currentTimeMillis();

                    // The offset keeps the grab point under the finger: a frame at x 200 pressed
                    // at raw x 250 gives an offset of -50, and a move to raw x 400 places the
                    // frame at 350.
                    dragOffsetX = v.getX() - event.getRawX();
                    dragOffsetY = v.getY() - event.getRawY();
                    // This pressed colour is replaced by the shadow background once a release
                    // reaches the code below the switch.
                    frameLeft.setBackgroundColor(android.support.v4.content.ContextCompat.getColor(MainActivity.this, R.color.dialog_color));

                    return true;

                // A release leaves the switch to restore the background and test for a tap.
                case MotionEvent.ACTION_UP:
                    break;

                case MotionEvent.ACTION_MOVE:
                    if (width == screenWidth && height == screenHeight) {
                        // a full-screen frame is not dragged; it is handled like a release
                        Log.e("if", "if");
                        break;
                    }

                    // The frame first follows the finger, then each edge check snaps it back
                    // inside the screen.
                    v.animate()
                            .x(event.getRawX() + dragOffsetX)
                            .y(event.getRawY() + dragOffsetY)
                            .setDuration(0)
                            .start();
                    // Right edge: on a 1080 px screen, a 400 px frame aimed at x 800 is set to
                    // 680.
                    if (event.getRawX() + dragOffsetX + width > screenWidth) {
                        v.animate()
                                .x(screenWidth - width)
                                .setDuration(0)
                                .start();
                    }
                    if (event.getRawX() + dragOffsetX < 0) {
                        v.animate()
                                .x(0)
                                .setDuration(0)
                                .start();
                    }

                    // The same check for the bottom edge, using the height.
                    if (event.getRawY() + dragOffsetY + height > screenHeight) {
                        v.animate()
                                .y(screenHeight - height)
                                .setDuration(0)
                                .start();

                    }
                    if (event.getRawY() + dragOffsetY < 0) {
                        v.animate()
                                .y(0)
                                .setDuration(0)
                                .start();

                    }

                    // Move events return here, so only a release or a full-screen move reaches the
                    // code below the switch.
                    return true;

                // Other actions are not consumed.
                default:
                    return false;
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                frameLeft.setBackground(android.support.v4.content.ContextCompat.getDrawable(MainActivity.this, R.drawable.shadow_layout));
            else
                frameLeft.setBackgroundDrawable(android.support.v4.content.ContextCompat.getDrawable(MainActivity.this, R.drawable.shadow_layout));

            // Only a press released within 100 ms counts as a tap; a longer drag does nothing
            // more.
            if ((System.currentTimeMillis() - downTime) < clickTimeout) {
                LiveTracking liveTracking = (LiveTracking) fragmentManager.findFragmentByTag(AppConstants.liveTrackingTitle);
                tvCollectData.setVisibility(View.GONE);
                // An existing live tracking screen receives the vehicle and both histories
                // directly. Otherwise live tracking opens with the vehicle id and a flag saying it
                // came from the window.
                if (liveTracking != null) {
                    liveTracking.addVehicleData(selectedVehicle, selectedVehicle.getId(),
                            vehicleHistory, speedHistory);
                } else {
                    Bundle b = new Bundle();
                    b.putString("windowId", "" + selectedVehicle.getId());
                    b.putBoolean("openFromWindow", true);
                    openScreen(AppConstants.liveTrackingTitle, b, false);
                }
                // The frame is hidden, which stops the poll, and the animation is stopped.
                setLeftFrameVisible(false);
                cancelMoveTimer();
            }
            return false;
        }
    }

    /**
     * Requests the map asynchronously only while googleMap is null, and onMapReady stores it. A
     * missing map fragment is printed, not thrown.
     */
    public void initMap() {
        try {
            if (googleMap == null) {
                SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map_main);
                mapFragment.getMapAsync(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the drawer for one application id. It lists granted titles in the map's key order,
     * adds a reports entry when any of several ids is granted, optionally adds the nearby entry,
     * and ends with settings, privacy policy and log out. As an ArrayList it keeps repeated
     * titles.
     */
    public String[] buildDrawerMenu() {

        ArrayList<String> items = new ArrayList<>();

        try {
            Set<String> set = AppConstants.screenNames.keySet();
            int gpsDeviceIndex = -1;

            for (String key : set) {
                if (AppConstants.screenRights.contains(key)) {
                    items.add(AppConstants.screenNames.get(key));
                    // gpsDeviceIndex is the list size after adding, which is one past the GPS
                    // device entry.
                    if (key.equals("1780"))
                        gpsDeviceIndex = items.size();
                }
            }

            if (AppConstants.screenRights.contains("1228")
                    || AppConstants.screenRights.contains("1217") ||
                    AppConstants.screenRights.contains("1217") ||
                    AppConstants.screenRights.contains("1475") ||
                    AppConstants.screenRights.contains("1212") ||
                    AppConstants.screenRights.contains("1243")) {
                items.add(getString(R.string.reports));
            }

            // moves the GPS device entry one place down
            if (gpsDeviceIndex != -1 && gpsDeviceIndex < items.size()) {
                // Swapping with the entry before the index exchanges the GPS entry with the one
                // after it. For example, with the GPS entry at position 3 and reports added at 4,
                // the index is 4 and reports ends up before the GPS entry. The swap happens only
                // when something follows the GPS entry.
                Collections.swap(items, gpsDeviceIndex, gpsDeviceIndex - 1);
            }
            // Nearby vehicles is listed only when 1292 is granted, and it is added after the swap.
            if (AppConstants.screenRights.contains("1292")) {
                items.add(getString(R.string.near_by_vehicle));
            }

            // These three entries are always last.
            items.add(getString(R.string.SETTINGS));
            items.add(getString(R.string.PRIVACY_POLICY));
            items.add(getString(R.string.log_out));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return items.toArray(new String[items.size()]);
    }

    /**
     * Applies the stored map type in a task posted to the current thread's Handler. Positions 0 to
     * 3 map to GoogleMap's normal (1), hybrid (4), satellite (2) and terrain (3) types, and any
     * other value leaves the type unchanged.
     */
    public void setMapType() {
        new Handler().post(() -> {
            if (googleMap != null) {
                // stored preference index to the map's type value
                switch (getAppPreferences().getMapTypePosition()) {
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
        });
    }

    /**
     * Resets all tracking state, but only when a marker exists; with no marker the call does
     * nothing.
     */
    public void clearVehicleTracking() {
        if (vehicleMarker != null) {
            vehicleMarker.remove();
            animationDone = true;
            vehicleMarker = null;
            cancelMoveTimer();
            vehicleHistory.clear();
            speedHistory.clear();
            routePoints.clear();
            pathPoints.clear();
            // Every drawn segment and merged line is removed before the map itself is cleared.
            for (Polyline xPolyline : polylines) {
                xPolyline.remove();
            }
            for (Polyline xPolyline : trailPolylines) {
                xPolyline.remove();
            }
            toPoint = null;
            fromPoint = null;
            // vehicleId "0" marks no selection. lastVehicleId is kept, so showing the same vehicle
            // again does not clear a second time.
            vehicleId = "0";
            selectedVehicle = null;

            currentLatLng = null;
            previousLatLng = null;
            currentIndex = 0;
            previousIndex = 0;

            // googleMap.clear removes every marker and line on the map, including the path
            // polyline drawn by showVehicle.
            if (googleMap != null)
                googleMap.clear();
        }
    }

    /**
     * Draws one blue segment from lastMarkerPosition to the selected vehicle's position and moves
     * lastMarkerPosition there. If either is missing, nothing is drawn.
     */
    public void addTrailSegment() {

        Polyline polyline = null;
        if (selectedVehicle != null && lastMarkerPosition != null) {
            polyline = googleMap.addPolyline(new PolylineOptions()
                    .add(lastMarkerPosition,
                            selectedVehicle.getPosition()).width(3f).color(Color.BLUE));
            lastMarkerPosition = selectedVehicle.getPosition();
        }
        if (polyline != null)
            polylines.add(polyline);

    }

    /**
     * Replaces the short segments with one polyline over pathPoints, then empties pathPoints so
     * the next merge starts fresh. The merged line stays in trailPolylines until
     * clearVehicleTracking.
     */
    public void flushTrail() {
        for (Polyline xPolyline : polylines) {
            xPolyline.remove();
        }
        polylines.clear();
        Polyline storedPolyline = googleMap.addPolyline(new PolylineOptions()
                .addAll(pathPoints).width(3f).color(Color.BLUE));
        pathPoints.clear();
        trailPolylines.add(storedPolyline);
    }

    /**
     * Returns "0" while no vehicle is selected.
     */
    public String getVehicleId() {
        return vehicleId;
    }

    /**
     * Returns the activity's own list, so a caller that changes it changes the speeds
     * startMoveTimer reads.
     */
    public ArrayList<JSONObject> getSpeedHistory() {
        return speedHistory;
    }

    /**
     * Returns the activity's own list, so a caller that changes it changes the track being
     * animated.
     */
    public ArrayList<Vehicle2> getVehicleHistory() {
        return vehicleHistory;
    }

    /**
     * Null before showVehicle and after clearVehicleTracking.
     */
    public Vehicle2 getSelectedVehicle() {
        return selectedVehicle;
    }
}
