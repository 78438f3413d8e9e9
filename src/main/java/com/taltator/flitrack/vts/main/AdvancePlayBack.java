/*
 * Plays back a vehicle's recorded track for a chosen time range on a Google map. Once the map is
 * ready, stored geofences are drawn and the track is requested from the API. The response fills
 * pathPoints and stoppages, and drawPlayBackPath draws the route in red and blue by speed, with
 * stop markers. The play toggle starts a repeating CountDownTimer that moves one vehicle marker
 * along pathPoints, tick by tick, using the shared pathIndex and lastLatLng. Picking new dates
 * only sets dateChanged, so the next press of play reloads the track, and once the camera settles
 * the toggle is checked again and playback starts.
 */
package com.taltator.flitrack.vts.main;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.AppCompatCheckBox;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import retrofit2.Callback;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.taltator.aryagps.vts.R;
import com.taltator.flitrack.vts.adapters.MapTypeAdapter;
import com.taltator.flitrack.vts.network.AppConfigResponse;
import com.taltator.flitrack.vts.model.TrackPoint;
import com.taltator.flitrack.vts.model.TripSummary;
import com.taltator.flitrack.vts.extra.IconFactory;
import com.taltator.flitrack.vts.extra.AppUtils;
import com.taltator.flitrack.vts.slideDatePicker.DatePickerListener;
import com.taltator.flitrack.vts.slideDatePicker.SlideDatePicker;
import com.taltator.flitrack.vts.widgets.BaseActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdvancePlayBack extends BaseActivity
        implements Spinner.OnItemSelectedListener,
        AppCompatCheckBox.OnCheckedChangeListener,
        com.google.android.gms.maps.GoogleMap.OnMapClickListener, com.google.android.gms.maps.GoogleMap.OnMarkerClickListener,
        com.google.android.gms.maps.GoogleMap.OnPolylineClickListener, OnMapReadyCallback {
    @BindView(R.id.panel_tooltip)
    ViewGroup panelTooltip;
    @BindView(R.id.tv_alert)
    TextView tvAlert;
    @BindView(R.id.tv_parking)
    TextView tvParking;
    @BindView(R.id.tv_date_time)
    TextView tvDateTime;
    @BindView(R.id.tv_km)
    TextView tvKm;
    @BindView(R.id.tv_speed)
    TextView tvSpeed;
    @BindView(R.id.tv_from_date)
    TextView tvFromDate;
    @BindView(R.id.tv_to_date)
    TextView tvToDate;
    @BindView(R.id.sb_speed)
    Spinner sbSpeed;
    @BindView(R.id.tg_play)
    AppCompatCheckBox tgPlay;
    @BindView(R.id.sp_map_type)
    Spinner spMapType;
    @BindView(R.id.img_stop)
    ImageView imgStop;
    @BindView(R.id.tv_location)
    TextView tvLocation;
    @BindView(R.id.tv_arr_time)
    TextView tvArrTime;
    @BindView(R.id.tv_dep_time)
    TextView tvDepTime;
    @BindView(R.id.tv_duration)
    TextView tvDuration;
    @BindView(R.id.tv_distance)
    TextView tvDistance;
    @BindView(R.id.tv_avg_speed)
    TextView tvAvgSpeed;
    @BindView(R.id.tv_total_distance)
    TextView tvTotalDistance;
    @BindView(R.id.tv_total_duration)
    TextView tvTotalDuration;
    @BindView(R.id.img_from_date)
    ViewGroup imgFromDate;
    @BindView(R.id.img_to_date)
    ViewGroup imgToDate;
    @BindView(R.id.panel_topToolTip)
    ViewGroup panelTopToolTip;
    @BindView(R.id.img_route)
    ImageView imgRoute;
    @BindView(R.id.nsv_tooltip)
    NestedScrollView nsvTooltip;
    @BindView(R.id.img_setting)
    ImageView imgSetting;
    /**
     * Read from the launching intent in onCreate, defaulting to 0 when the extra is absent, and
     * sent with every playback request.
     */
    private int vehicleId;
    /**
     * Index in pathPoints of the next point the timer will show. It rises by one per tick, and 0
     * means playback starts from the beginning with a fresh marker. fetchPlayBackData, the end of
     * the path and saving settings set it back to 0.
     */
    private int pathIndex = 0;
    private float markerAnchor;
    /**
     * Milliseconds between timer ticks, indexed by the position selected in sbSpeed. Position 0
     * moves the marker once per second and position 5 every 50 ms.
     */
    private Integer[] speedIntervals;
    private BottomSheetBehavior bottomSheet;
    private IconFactory iconFactory;
    private ArrayList<TrackPoint> pathPoints;
    private CountDownTimer playTimer;
    /**
     * Previous point, shared by drawSpeedSegment during drawing and by the timer during playback.
     * Each resets it to null at the last point, so the next pass starts without a previous point.
     */
    private LatLng lastLatLng;
    private String vehicleType, dialogHint="";
    private float markerRotation = 0;
    private SimpleDateFormat displayDateFormat, apiDateFormat;
    private Calendar fromCalendar, toCalendar;
    private ToDateListener toDateListener;
    private FromDateListener fromDateListener;
    /**
     * Points of the run being drawn whose colour is not yet fixed; segmentBlue tells whether that
     * run is at or under the over-speed limit (true) or above it (false).
     */
    private ArrayList<LatLng> segmentPoints = new ArrayList<>();
    private boolean segmentBlue = false;
    private Marker selectedMarker, playbackMarker;
    private ArrayList<Marker> markers;
    private ArrayList<Polyline> polylines;
    ArrayList<Polyline> geofenceBoxes;
    ArrayList<com.google.android.gms.maps.model.Circle> circles;
    ArrayList<com.google.android.gms.maps.model.Polygon> polygons;
    private android.support.v7.app.AppCompatDialog settingsDialog;
    private EditText etStoppage, etOverSpeed;
    private AppCompatCheckBox geofenceCheckBox;
    private TextView tvOverSpeedMin;
    /**
     * Set by the date listeners. While true, checking the play toggle reloads the track instead of
     * playing, and the camera callback in drawPlayBackPath then checks the toggle again.
     */
    private boolean dateChanged;
    private Gson gson;
    /**
     * Stops keyed by getMillis. LinkedHashMap keeps arrival order for drawing. A second stop with
     * the same key replaces the first one's value but keeps its place.
     */
    private LinkedHashMap<String, TripSummary> stoppages;
    protected com.google.android.gms.maps.GoogleMap googleMap;
    private SupportMapFragment mapFragment;

    /**
     * Shows value at 20 dp and unit at the default size. For example ("12.5", "km") shows "12.5km"
     * with only the number enlarged. The span takes pixels, so the size is converted from dp
     * first.
     */
    private void setSizedText(TextView tv, String value, String unit) {
        Spannable spannable = new SpannableString(value + unit);
        spannable.setSpan(
                new AbsoluteSizeSpan(AppUtils.dpToPx(getApplicationContext(), 20)), 0,
                value.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv.setText(spannable, TextView.BufferType.SPANNABLE);
    }

    /**
     * Adds one point to the speed-coloured path. The caller must set lastLatLng to this point
     * after each call, and must clear segmentPoints and segmentBlue before a new pass. A speed that
     * is not an integer throws from parseInt, which ends drawing at the caller's catch.
     */
    private void drawSpeedSegment(TrackPoint trackPoint) {
        LatLng latLng = new LatLng(trackPoint.lat, trackPoint.lon);
        Polyline polyline;
        Log.e("SPEED_POLYLINE", trackPoint.speed);

        // The first point of a pass only seeds the run, and the returns below skip the add at the
        // end, so the point is added once.
        if (lastLatLng == null) {
            segmentPoints.add(latLng);
        }

        // Worked example with a limit of 80 and speeds 40, 90, 90, 40 at points A, B, C, D. A
        // seeds the run. B and C are over the limit, and segmentBlue is still false, so they
        // extend it to A, B, C. At D the speed drops, so A to C is drawn red and the run restarts
        // as C, D with segmentBlue true. The caller's final flush then draws C to D blue.
        if (Integer.parseInt(trackPoint.speed) > getAppPreferences().getOverSpeed()) {
            if (lastLatLng == null) return;
            // A run at or under the limit has just ended, so it is drawn blue before the
            // over-speed run begins.
            if (segmentBlue) {
                polyline = googleMap.addPolyline(
                        new PolylineOptions().addAll(segmentPoints)
                                .width(5.0F)
                                .color(Color.BLUE));
                polylines.add(polyline);
                Log.e("red", trackPoint.speed);

                segmentPoints.clear();
                // The new run starts from the previous point so the two coloured lines meet with
                // no gap.
                segmentPoints.add(0, lastLatLng);
            }
            segmentBlue = false;
        } else {
            if (lastLatLng == null) return;
            // An over-speed run has just ended, so it is drawn red.
            if (!segmentBlue) {
                polyline = googleMap.addPolyline(
                        new PolylineOptions().addAll(segmentPoints)
                                .width(5.0F)
                                .color(Color.RED));
                polylines.add(polyline);

                segmentPoints.clear();
                segmentPoints.add(0, lastLatLng);
            }
            segmentBlue = true;
        }
        // The current point extends whichever run is now open.
        segmentPoints.add(latLng);
    }

    /**
     * Adds one stop marker and tags it with its TripSummary so onMarkerClick can fill the bottom
     * sheet. Any exception, such as a null stop number, skips only this stop.
     */
    private void addStoppageMarker(TripSummary trip) {
        try {
            int parking = AppUtils.toInt(trip.getParking());
            String stopNumber = trip.getStopNumber();
            Marker marker;
            // Start, Continue and End markers are drawn whatever their parking time, anchored near
            // their left edge so the icon's foot sits on the point.
            if (stopNumber.equalsIgnoreCase("Start") || stopNumber.equalsIgnoreCase("Continue") || stopNumber.equalsIgnoreCase("End")) {
                MarkerOptions opt = new MarkerOptions();
                opt.zIndex(1.0F);
                opt.anchor(0.1f, 1.0F);
                opt.icon(com.google.android.gms.maps.model.BitmapDescriptorFactory.fromBitmap(iconFactory.getStopIcon(stopNumber, true)));
                opt.position(new LatLng(trip.getLat(), trip.getLon()));

                marker = googleMap.addMarker(opt);
                marker.setTag(trip);
            } else {
                // Other stops are shown only if parked at least the configured duration. With a
                // threshold of 10, a stop whose parking is 5 is skipped.
                if (parking < getAppPreferences().getStoppagePointDuration()) {
                    return;
                }
                MarkerOptions opt = new MarkerOptions();
                opt.zIndex(1.0F);
                opt.icon(com.google.android.gms.maps.model.BitmapDescriptorFactory.fromBitmap(iconFactory.getStopIcon(stopNumber, true)));
                opt.position(new LatLng(trip.getLat(), trip.getLon()));

                marker = googleMap.addMarker(opt);
                marker.setTag(trip);
            }
            markers.add(marker);
        } catch (Exception e) {
            Log.e("e", "error in place marker");
        }
    }

    /**
     * Expects a JSON array of objects with GEOTYPE, REGION and GEOPOINT, where GEOPOINT is itself
     * a string holding a JSON array of LAT and LON objects. A parse error ends the loop, and
     * shapes already drawn stay on the map.
     */
    private void drawGeofencesFromJson(String result) {
        try {
            JSONArray geofences = new JSONArray(result);
            for (int i = 0; i < geofences.length(); i++) {
                JSONObject object = geofences.getJSONObject(i);
                int geoType = object.getInt("GEOTYPE");
                Double region = object.getDouble("REGION");
                String geoPoints = object.getString("GEOPOINT");
                JSONArray pointArray = new JSONArray(geoPoints);

                ArrayList<LatLng> latlngList = new ArrayList<>();
                for (int j = 0; j < pointArray.length(); j++) {
                    JSONObject point = pointArray.getJSONObject(j);
                    Double lat = point.getDouble("LAT");
                    Double lon = point.getDouble("LON");
                    LatLng latLng = new LatLng(lat, lon);
                    latlngList.add(latLng);
                }
                drawGeofenceShape(latlngList, region, geoType);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each shape type goes into its own list so setGeofencesVisible can show or hide it later
     * without redrawing. Types other than 1, 2 and 3 draw nothing.
     */
    private void drawGeofenceShape(ArrayList<LatLng> latLngArrayList, Double radius, int geoType) {
        try {
            switch (geoType) {
                case 1:// circle
                    com.google.android.gms.maps.model.Circle circle = googleMap.addCircle(new com.google.android.gms.maps.model.CircleOptions()
                            .center(latLngArrayList.get(0))
                            .radius(radius * 1000)
                            .fillColor(Color.TRANSPARENT)
                            .strokeColor(Color.RED)
                            .strokeWidth(5.0F));
                    circles.add(circle);
                    break;
                case 2://box
                    // The box is drawn as a polyline through the four corners from
                    // AppUtils.getBoxPoints, with the first corner repeated at the end to close
                    // it.
                    ArrayList<LatLng> latlng = AppUtils.getBoxPoints(latLngArrayList.get(0), radius);
                    if (latlng != null) {
                        PolylineOptions rect = new PolylineOptions();
                        rect.add(latlng.get(0));
                        rect.add(latlng.get(1));
                        rect.add(latlng.get(2));
                        rect.add(latlng.get(3));
                        rect.add(latlng.get(0));
                        rect.color(Color.RED);
                        rect.width(5.0F);

                        Polyline poly = googleMap.addPolyline(rect);
                        geofenceBoxes.add(poly);
                    }
                    break;
                case 3://polygon
                    PolygonOptions polyOptions = new PolygonOptions();
                    polyOptions.fillColor(Color.TRANSPARENT).strokeColor(Color.RED).strokeWidth(5.0F);
                    polyOptions.addAll(latLngArrayList);
                    com.google.android.gms.maps.model.Polygon polygon = googleMap.addPolygon(polyOptions);
                    polygons.add(polygon);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only changes visibility; the shapes stay on the map and in their lists.
     */
    private void setGeofencesVisible(boolean setVisible) {
        try {
            for (com.google.android.gms.maps.model.Circle circle : circles) {
                if (circle != null) circle.setVisible(setVisible);
            }
            for (Polyline box : geofenceBoxes) {
                if (box != null) box.setVisible(setVisible);
            }
            for (com.google.android.gms.maps.model.Polygon polygon : polygons) {
                if (polygon != null) polygon.setVisible(setVisible);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reuses a map fragment already attached to map_container, such as one restored after
     * recreation, and adds a new one only when there is none.
     */
    private void initMapFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        mapFragment = (SupportMapFragment) fragmentManager.findFragmentById(R.id.map_container);

        if (mapFragment == null) {
            mapFragment = createMapFragment();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(R.id.map_container, mapFragment);
            fragmentTransaction.commit();
        }
    }

    /**
     * The map is requested only once; onMapReady sets googleMap, so later resumes skip the call.
     */
    private void requestMap() {
        if (googleMap == null) {
            mapFragment.getMapAsync(this);
        }
    }

    /**
     * Removes the playback marker, stop markers and route lines from the map. Geofence shapes are
     * left in place.
     */
    private void clearOverlays() {
        if (playbackMarker != null) playbackMarker.remove();
        if (markers.size() > 0) {
            for (Marker marker : markers) {
                if (marker != null) marker.remove();
            }
            markers.clear();
        }

        if (polylines.size() > 0) {
            for (Polyline polyline : polylines) {
                if (polyline != null) polyline.remove();
            }
        }
    }

    /**
     * Loads the track for the chosen range and redraws it. pathIndex, lastLatLng, playbackMarker,
     * pathPoints and stoppages are reset before the request so nothing from the previous track is
     * reused.
     */
    private void fetchPlayBackData() {
        // Both bounds are formatted before clearing anything, in the API's dd-MM-yyyy HH:mm:ss
        // pattern.
        final String fromDate = apiDateFormat.format(fromCalendar.getTime());
        final String toDate = apiDateFormat.format(toCalendar.getTime());
        clearOverlays();
        showProgress(true);
        pathIndex = 0;
        panelTopToolTip.setVisibility(View.INVISIBLE);
        lastLatLng = null;
        playbackMarker = null;
        pathPoints.clear();
        stoppages.clear();
        // Runs asynchronously, and Retrofit delivers the callbacks on the main thread, where the
        // map and views are touched.
        getApiService().getPlayBackData("getPlayBackData", getAppPreferences().getUserId(), vehicleId, fromDate, toDate).enqueue(new Callback<AppConfigResponse>() {
            @Override
            public void onResponse(retrofit2.Call<AppConfigResponse> call, retrofit2.Response<AppConfigResponse> response) {
                try {
                showProgress(false);
                AppConfigResponse resp = response.body();
                String message;
                if (resp != null) {
                    message = resp.result;
                    if (message.equals("SUCCESS")) {
                        // Clears anything loaded since the request was sent so the new track is
                        // not added onto an older one.
                        if (pathPoints.size() > 0) {
                            pathPoints.clear();
                            stoppages.clear();
                            playbackMarker = null;
                            clearOverlays();
                        }
                        if (resp.data.size() > 0) {
                            JsonObject playBack = resp.data.get(0);
                            com.google.gson.JsonArray path = playBack.getAsJsonArray("PATH");
                            com.google.gson.JsonArray stops = playBack.getAsJsonArray("STOPPAGE");
                            // Only the first entry of VECHICLEINFO is read, for the toolbar title.
                            // A missing key throws and is caught below as a generic error.
                            JsonObject vehicleInfo = playBack.getAsJsonArray("VECHICLEINFO").get(0).getAsJsonObject();
                            String vehicleNumber = vehicleInfo.get("VehicleNumber").getAsString();
                            setActionBarTitle(vehicleNumber);

                            // A path with a single point counts as no data, as does an empty data
                            // list, and both show the same message.
                            if (path.size() > 1) {
                                for (int i = 0; i < path.size(); i++) {
                                    TrackPoint trackPoint = gson.fromJson(path.get(i).toString(), TrackPoint.class);
                                    pathPoints.add(trackPoint);
                                }

                                if (stops.size() > 0) {
                                    for (int i = 0; i < stops.size(); i++) {
                                        TripSummary trip = gson.fromJson(stops.get(i).toString(), TripSummary.class);
                                        stoppages.put(trip.getMillis(), trip);
                                    }
                                }
                                // Returns so the fallback toast below is shown only on failure or
                                // empty data.
                                drawPlayBackPath();
                                return;
                            } else {
                                message = getString(R.string.playback_data_is_not_available);
                            }
                        } else {
                            message = getString(R.string.playback_data_is_not_available);
                        }
                    } else {
                        message = getString(R.string.oops_something_wrong_server);
                    }
                } else {
                    message = getString(R.string.oops_something_wrong_server);
                }
                showToast(message);
            } catch (Exception e) {
                e.printStackTrace();
                showToast("error");
                Log.e("e", "error in get playback data " + e.getLocalizedMessage(), e);
            }
        }

        @Override
        public void onFailure(retrofit2.Call<AppConfigResponse> call, Throwable t) {
            showProgress(false);
            showToast(getString(R.string.oops_something_wrong_server));
        }
    });
}

    /**
     * Cancelling only stops further ticks; pathIndex is kept, so playing again resumes where it
     * stopped.
     */
    private void stopPlayTimer() {
        if (playTimer != null) playTimer.cancel();
    }

    private void setupBottomSheet() {
        try {
            ViewGroup bottomSheetView = findViewById(R.id.bottomsheet_playback);
            bottomSheet = BottomSheetBehavior.from(bottomSheetView);
            bottomSheet.setBottomSheetCallback(new SheetStateListener());
            // A peek height of 0 hides the sheet fully while collapsed; it opens only when a stop
            // marker is tapped.
            bottomSheet.setPeekHeight(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Redraws the whole track from pathPoints and stoppages with the current over-speed and
     * stoppage settings, which is why saving settings calls it again. It unchecks play and clears
     * the shared drawing state first so a new pass starts clean.
     */
    private void drawPlayBackPath() {
        try {
            segmentPoints.clear();
            segmentBlue = false;
            showProgress(true);
            clearOverlays();
            LatLngBounds.Builder bounds = new LatLngBounds.Builder();
            tgPlay.setChecked(false);
            lastLatLng = null;
            playbackMarker = null;
            try {
                for (int i = 0; i < pathPoints.size(); i++) {
                    TrackPoint trackPoint = pathPoints.get(i);
                    LatLng latLng = new LatLng(trackPoint.lat, trackPoint.lon);
                    Log.e("lat", trackPoint.lat + "\t lng" + trackPoint.lon + "\t" + pathPoints.size());
                    bounds.include(latLng);
                    drawSpeedSegment(trackPoint);
                    lastLatLng = latLng;
                    // At the last point, the open run still holds undrawn points, so it is flushed
                    // in its current colour. lastLatLng is cleared for the next pass.
                    if (pathPoints.size() - 1 == i) {
                        lastLatLng = null;
                        Polyline polyline = googleMap.addPolyline(
                                new PolylineOptions().addAll(segmentPoints)
                                        .width(5.0F)
                                        .color(segmentBlue ? Color.BLUE : Color.RED));
                        polylines.add(polyline);
                        segmentPoints.clear();
                    }
                }
            } catch (Exception e) {
                Log.e("e", "error in draw polyline", e);
            }
            ArrayList<TripSummary> stopListValues = new ArrayList<>(stoppages.values());
            for (int i = 0; i < stopListValues.size(); i++) {
                addStoppageMarker(stopListValues.get(i));
            }
            showProgress(false);

            try {
                // Fits all path points with 100 px padding. Both camera outcomes restart playback
                // when a date change caused the reload, so a reload after new dates plays without
                // a second tap.
                googleMap.animateCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngBounds(bounds.build(), 100), new com.google.android.gms.maps.GoogleMap.CancelableCallback() {
                    @Override
                    public void onFinish() {
                        if (dateChanged) {
                            dateChanged = false;
                            tgPlay.setChecked(true);
                        }
                    }

                    @Override
                    public void onCancel() {
                        if (dateChanged) {
                            dateChanged = false;
                            tgPlay.setChecked(true);
                        }
                    }
                });
            } catch (Exception e) {
                showProgress(false);
                e.printStackTrace();
            }
        } catch (Exception e) {
            showProgress(false);
            showToast("error");
            e.printStackTrace();
            Log.e("e", "error in set playback data" + e.getLocalizedMessage(), e);
        }
    }

    /**
     * Creates a new timer from the current pathIndex, so it both starts and resumes. The timer's
     * length is the current epoch time in milliseconds, so it does not finish on its own and ends
     * only through stopPlayTimer.
     */
    private void startPlayback() {
        if (pathPoints.size() > 0) {
            bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
            // Starting from the beginning removes the old marker and clears lastLatLng so the
            // first bearing is not taken from the previous run's end.
            if (pathIndex == 0) {
                if (playbackMarker != null) {
                    playbackMarker.remove();
                }
                lastLatLng = null;
            }
            if (panelTopToolTip.getVisibility() != View.VISIBLE) {
                panelTopToolTip.setVisibility(View.VISIBLE);
            }

            try {
                // A spinner position with no entry in speedIntervals throws here and is caught
                // below with an error toast.
                playTimer = new CountDownTimer(System.currentTimeMillis(), speedIntervals[sbSpeed.getSelectedItemPosition()]) {
                    public void onTick(long millisUntilFinished) {
                        if (!(pathIndex == pathPoints.size())) {
                            TrackPoint trackPoint = pathPoints.get(pathIndex);
                            LatLng newPosition = new LatLng(trackPoint.lat, trackPoint.lon);
                            // Fixed icon types are never rotated. Others use the point's angle and
                            // fall back to the bearing from the previous point when the angle is 0
                            // and a previous point exists.
                            if (AppUtils.isFixedIconType(vehicleType)) {
                                markerRotation = 0;
                            } else {
                                markerRotation = Float.parseFloat(trackPoint.angle);
                                if (markerRotation == 0 && lastLatLng != null && lastLatLng != newPosition) {

                                    float newAngle = AppUtils.getBearing(lastLatLng, newPosition);

                                    Log.e("new Angle", "" + newAngle);

                                    markerRotation = newAngle;
                                }
                            }
                            markerAnchor = (float) (0.5);
                            lastLatLng = newPosition;
                            // After the last point, lastLatLng is cleared so a replay does not
                            // take a bearing from the track's end to its start.
                            if (pathPoints.size() - 1 == pathIndex) {
                                lastLatLng = null;
                            }

                            tvDateTime.setText(trackPoint.time);

                            // The distance unit is the part of the speed unit before the slash.
                            setSizedText(tvKm, trackPoint.distanceKm, trackPoint.speedUnit.split("/")[0]);
                            setSizedText(tvSpeed, trackPoint.speed, trackPoint.speedUnit);

                            // Three cases: with no marker yet or a hidden one, a new marker is
                            // added; a visible marker is moved, rotated and given the icon for
                            // this point's status. Each case advances pathIndex and centres the
                            // camera at the current zoom.
                            if (playbackMarker == null) {
                                playbackMarker = googleMap.addMarker(new MarkerOptions()
                                        .position(newPosition)
                                        .rotation(markerRotation)
                                        .anchor(markerAnchor, markerAnchor)
                                        .zIndex(2.0F)
                                        .icon(com.google.android.gms.maps.model.BitmapDescriptorFactory.fromResource(getIconHelper().getVehicleIcon(vehicleType, trackPoint.status))));
                                pathIndex++;
                                googleMap.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newCameraPosition(CameraPosition.fromLatLngZoom(newPosition, googleMap.getCameraPosition().zoom)));
                            } else if (playbackMarker.isVisible()) {
                                playbackMarker.setIcon(com.google.android.gms.maps.model.BitmapDescriptorFactory.fromResource(getIconHelper().getVehicleIcon(vehicleType, trackPoint.status)));
                                playbackMarker.setPosition(newPosition);
                                playbackMarker.setRotation(markerRotation);
                                pathIndex++;

                                googleMap.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newCameraPosition(CameraPosition.fromLatLngZoom(newPosition, googleMap.getCameraPosition().zoom)));
                            } else {
                                playbackMarker = googleMap.addMarker(new MarkerOptions()
                                        .position(newPosition)
                                        .rotation(markerRotation)
                                        .anchor(markerAnchor, markerAnchor)
                                        .zIndex(2.0F)
                                        .icon(com.google.android.gms.maps.model.BitmapDescriptorFactory.fromResource(getIconHelper().getVehicleIcon(vehicleType, trackPoint.status))));
                                pathIndex++;
                                googleMap.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newCameraPosition(CameraPosition.fromLatLngZoom(newPosition, googleMap.getCameraPosition().zoom)));
                            }
                        } else {
                            if (playbackMarker != null) {
                                playbackMarker.remove();
                            }
                            playbackMarker = null;
                            pathIndex = 0;
                            tgPlay.setChecked(false);
                            panelTopToolTip.setVisibility(View.INVISIBLE);
                            stopPlayTimer();
                        }
                    }

                    public void onFinish() {
                    }
                }.start();
            } catch (Exception e) {
                showToast("error in play ");
                Log.e("e", "error in play", e);
                e.printStackTrace();
            }
        } else {
            // With no points loaded, play only resets the controls.
            playbackMarker = null;
            pathIndex = 0;
            tgPlay.setChecked(false);
            panelTopToolTip.setVisibility(View.INVISIBLE);
            stopPlayTimer();
        }
    }

    /**
     * Setting the spinner selection runs onItemSelected, which stores the position and applies the
     * map type. It is done only once the map exists because that handler ignores selections until
     * then.
     */
    private void applyMapType() {
        if (googleMap != null) {
            spMapType.setSelection(getAppPreferences().getMapTypePosition());
        }
    }

    /**
     * toHours rounds toward zero, so the range is refused as reversed only once the to-date is at
     * least a full hour before the from-date. toDays rounds the same way, so 7 days and 23 hours
     * still passes the seven-day limit.
     */
    private Boolean isDateRangeValid() {
        long startTime = fromCalendar.getTimeInMillis();
        long endTime = toCalendar.getTimeInMillis();
        long diffInMS = (endTime - startTime);

        long diffInSec = TimeUnit.MILLISECONDS.toSeconds(diffInMS);
        long diffInMinutes = TimeUnit.MILLISECONDS.toMinutes(diffInMS);
        long diffInHours = TimeUnit.MILLISECONDS.toHours(diffInMS);
        long diffInDays = TimeUnit.MILLISECONDS.toDays(diffInMS);
        if (diffInHours < 0) {
            showToast(getString(R.string.to_date_must_be_grater_then_from_date));
            return false;
        } else if (diffInDays <= 7) {
            return true;
        } else {
            showToast(getString(R.string.date_difference_not_allow_more_then_seven_day));
            return false;
        }
    }
    private void hideKeyboard() {
        try {
            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // The keyboard was opened from the settings dialog's fields, so the stoppage field's
            // window token is used to close it.
            inputManager.hideSoftInputFromWindow(etStoppage.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Entry point for everything drawn on the map. Geofences are drawn first with their saved
     * visibility, then the track is requested.
     */
    @Override
    public void onMapReady(com.google.android.gms.maps.GoogleMap googleMap) {
        this.googleMap = googleMap;
        AppUtils.setupMap(this, googleMap);
        applyMapType();

        googleMap.setOnMarkerClickListener(this);
        googleMap.setOnMapClickListener(this);
        googleMap.setOnPolylineClickListener(this);

        googleMap.getUiSettings().setZoomControlsEnabled(true);
        googleMap.getUiSettings().setMapToolbarEnabled(false);

        drawGeofencesFromJson(getAppPreferences().getGeofenceData());
        setGeofencesVisible(getAppPreferences().isGeofenceVisible());
        fetchPlayBackData();

        // The my-location layer is enabled only when fine location is granted, because the Maps
        // API throws without it.
        if (android.support.v4.app.ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            googleMap.setMyLocationEnabled(true);
        }
    }

    @Override
    public void onMapClick(LatLng latLng) {
        if (bottomSheet.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
    }

    @Override
    public void onPolylineClick(Polyline polyline) {

    }

    /**
     * Only stop markers carry a TripSummary tag. The moving vehicle marker has none and is
     * ignored. Returning false keeps the map's default marker behaviour.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        if (marker.getTag() != null) {
            // Kept so the sheet listener can centre the camera on this stop once the sheet has
            // opened.
            selectedMarker = marker;
            TripSummary tripSummary = (TripSummary) marker.getTag();
            if (bottomSheet.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
                bottomSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
            }
            imgStop.setImageBitmap(iconFactory.getStopIcon(tripSummary.getStopNumber(), false));
            tvLocation.setText(tripSummary.getLocation());
            tvArrTime.setText(tripSummary.getArrival());
            tvDepTime.setText(tripSummary.getDeparture());
            tvDuration.setText(tripSummary.getDuration());
            tvDistance.setText(tripSummary.getDistance().concat(" ").concat(tripSummary.getSpeedUnit().split("/")[0]));
            tvAvgSpeed.setText(tripSummary.getAverageSpeed().concat(" ").concat(tripSummary.getSpeedUnit()));
            tvAlert.setText(tripSummary.getAlertCount());
            tvParking.setText(tripSummary.getParking());
            tvTotalDistance.setText(tripSummary.getTotalDistance().concat(" ").concat(tripSummary.getSpeedUnit().split("/")[0]));
            tvTotalDuration.setText(tripSummary.getTotalDuration());
        }
        return false;
    }

    /**
     * Built once in onCreate and reused. onSettingClick fills the fields from the preferences each
     * time it is shown.
     */
    public void initSettingsDialog(){
        settingsDialog = new android.support.v7.app.AppCompatDialog(this);
        settingsDialog.setContentView(R.layout.dialog_live_tracking_playback_setting);
        Window window = settingsDialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.CENTER;
        window.setAttributes(wlp);
        settingsDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        settingsDialog.setCancelable(false);

        etStoppage = settingsDialog.findViewById(R.id.et_stoppage);
        etOverSpeed = settingsDialog.findViewById(R.id.et_over_speed);
        geofenceCheckBox = settingsDialog.findViewById(R.id.ch_geofence);
        tvOverSpeedMin = settingsDialog.findViewById(R.id.tv_over_speed_min);



        settingsDialog.findViewById(R.id.btn_positive).setOnClickListener(view -> {
            // Only an empty or over-long number is refused before parsing. Accepted values are a
            // stoppage of at most 300 and a speed of at most 199.
            if (!etStoppage.getText().toString().trim().matches("\\d{1,9}")) {
                showToast(getString(R.string.please_enter_valid_stoppage));
            } else {
                int stoppage = Integer.parseInt(etStoppage.getText().toString().trim());
                if (stoppage > 300) {
                    showToast(getString(R.string.stoppage_time_toast));
                } else {
                    if (!etOverSpeed.getText().toString().trim().matches("\\d{1,9}")) {
                        showToast(getString(R.string.please_enter_valid_speed));
                    } else {
                        int speed = Integer.parseInt(etOverSpeed.getText().toString().trim());
                        if (speed > 199) {
                            showToast(getString(R.string.over_speed_time_toast));
                        } else {
                            // Saving rewinds playback and redraws the route, because the line
                            // colours and the stop markers shown both depend on the two limits
                            // just saved.
                            pathIndex = 0;
                            getAppPreferences().setStoppagePointDuration(stoppage);
                            getAppPreferences().setOverSpeed(speed);
                            getAppPreferences().setGeofenceVisible(geofenceCheckBox.isChecked());
                            setGeofencesVisible(geofenceCheckBox.isChecked());
                            if(settingsDialog.isShowing()) settingsDialog.dismiss();
                            hideKeyboard();
                            clearOverlays();
                            drawPlayBackPath();
                        }
                    }
                }
            }
        });

        // Cancel closes the dialog without saving, and the fields are filled again from the
        // preferences the next time it opens.
        settingsDialog.findViewById(R.id.btn_negative).setOnClickListener(view -> {
            settingsDialog.dismiss();
        });
    }

    protected SupportMapFragment createMapFragment() {
        return SupportMapFragment.newInstance();
    }

    /**
     * Runs both for user taps and for setChecked calls in this class. Unchecking the toggle from
     * code also comes here and stops the timer.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        if (isChecked) {
            if (!dateChanged) {
                startPlayback();
                return;
            } else {
                // After a date change, checking play loads the new range instead of playing. The
                // toggle is unchecked first, and drawPlayBackPath checks it again when the camera
                // settles.
                if (isDateRangeValid()) {
                    if (isNetworkAvailable()) {
                        tgPlay.setChecked(false);
                        stopPlayTimer();
                        fetchPlayBackData();
                    } else {
                        showNoInternet();
                    }
                    return;
                } else {
                    tgPlay.setChecked(false);
                }
            }
        }
        stopPlayTimer();
    }

    /**
     * The date buttons only open pickers; the route button reloads right away and clears
     * dateChanged so no autoplay follows. Every button then unchecks play and stops the timer.
     */
    @OnClick({R.id.img_from_date, R.id.img_route, R.id.img_to_date})
    public void onClickPlayBackPanel(View view) {
        switch (view.getId()) {
            case R.id.img_from_date:
                new SlideDatePicker.DatePickerBuilder(getSupportFragmentManager())
                        .setListener(fromDateListener)
                        .setInitialDate(fromCalendar.getTime())
                        .setTheme(SlideDatePicker.HOLO_DARK)
                        .setIs24HourTime(true)
                        .setMaxDate(AppUtils.getCalendar(this).getTime())
                        .setIndicatorColor(Color.parseColor("#1B9FCF"))
                        .build()
                        .show();
                break;
            case R.id.img_route:
                if (isDateRangeValid()) {
                    if (isNetworkAvailable()) {
                        dateChanged = false;
                        fetchPlayBackData();
                    }
                }
                break;
            case R.id.img_to_date:
                new SlideDatePicker.DatePickerBuilder(getSupportFragmentManager())
                        .setListener(toDateListener)
                        .setInitialDate(toCalendar.getTime())
                        .setTheme(SlideDatePicker.HOLO_DARK)
                        .setIs24HourTime(true)
                        .setMaxDate(AppUtils.getCalendar(this).getTime())
                        .setIndicatorColor(Color.parseColor("#1B9FCF"))
                        .build()
                        .show();
                break;
        }
        tgPlay.setChecked(false);
        stopPlayTimer();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.advance_playback);
        ButterKnife.bind(this);
        setupToolbar();
        enableHomeButton();
        setActionBarTitle(getString(R.string.playback));

        gson = new Gson();
        pathPoints = new ArrayList<>();
        stoppages = new LinkedHashMap<>();

        circles = new ArrayList<>();
        geofenceBoxes = new ArrayList<>();
        polygons = new ArrayList<>();
        polylines = new ArrayList<>();
        markers = new ArrayList<>();
        speedIntervals = new Integer[]{1000, 800, 600, 250, 150, 50};
        iconFactory = new IconFactory(this);

        tgPlay.setOnCheckedChangeListener(this);
        spMapType.setAdapter(new MapTypeAdapter(this));
        spMapType.setOnItemSelectedListener(this);

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.lay_playback_spin, getResources().getStringArray(R.array.spinner_item));
        sbSpeed.setAdapter(adapter);
        sbSpeed.setOnItemSelectedListener(this);
        // calender
        fromCalendar = AppUtils.getCalendar(this);
        toCalendar = AppUtils.getCalendar(this);
        apiDateFormat = AppUtils.getDateFormat(this, "dd-MM-yyyy HH:mm:ss");
        displayDateFormat = AppUtils.getDateFormat(this, "dd-MM-yyyy \n HH:mm");
        fromCalendar.set(Calendar.SECOND, 0);
        fromCalendar.set(Calendar.MINUTE, 0);
        fromCalendar.set(Calendar.HOUR_OF_DAY, 0);

        //set calender text
        tvFromDate.setText(displayDateFormat.format(fromCalendar.getTime()));
        tvToDate.setText(displayDateFormat.format(toCalendar.getTime()));
        // calender listeners
        fromDateListener = new FromDateListener();
        toDateListener = new ToDateListener();

        // The vehicle id and type drive the request and the choice of marker icon.
        vehicleId = getIntent().getIntExtra("vehicleId", 0);
        vehicleType = getIntent().getStringExtra("vehicletype");
        dialogHint = getIntent().getStringExtra(" ");

        setupBottomSheet();

        initSettingsDialog();
        initMapFragment();
        // On screens with density below 2 the scrolling tooltip is given a fixed height of 250 px.
        try {

            float screenDensity = getResources().getDisplayMetrics().density;
            if (screenDensity < 2) {
                nsvTooltip.getLayoutParams().height = 250;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The speed spinner restarts a running timer so the new interval takes effect from the current
     * pathIndex.
     */
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        switch (adapterView.getId()) {
            case R.id.sb_speed:
                if (tgPlay.isChecked()) {
                    stopPlayTimer();
                    startPlayback();
                }
                break;
            case R.id.sp_map_type:
                if (googleMap != null) {
                    getAppPreferences().setMapTypePosition(position);
                    // Spinner positions map to GoogleMap types: 0 normal, 1 hybrid, 2 satellite
                    // and 3 terrain. Other positions are stored but change nothing.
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
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // On the first resume googleMap may still be null, because requestMap only asks for it
        // here.
        AppUtils.setupMap(this, googleMap);
        requestMap();
    }

    /**
     * Opening settings pauses playback. The dialog is filled from the saved preferences so unsaved
     * edits from a cancelled visit are discarded.
     */
    @OnClick(R.id.img_setting)
    void onSettingClick(View view) {
        geofenceCheckBox.setChecked(getAppPreferences().isGeofenceVisible());
        etStoppage.setText(String.valueOf(getAppPreferences().getStoppagePointDuration()));
        etOverSpeed.setText(String.valueOf(getAppPreferences().getOverSpeed()));
        if (!settingsDialog.isShowing()) {
            settingsDialog.show();
            tvOverSpeedMin.setText(dialogHint);
        }
        tgPlay.setChecked(false);
        stopPlayTimer();
        settingsDialog.show();
        tvOverSpeedMin.setText(dialogHint);
    }

    /**
     * Adjusts the map while the stop details sheet opens and closes.
     */
    private class SheetStateListener extends BottomSheetBehavior.BottomSheetCallback {
        @Override
        public void onSlide(View bottomSheet, float slideOffset) {
        }

        @Override
        public void onStateChanged(View bottomSheet, int newState) {
            switch (newState) {
                case BottomSheetBehavior.STATE_EXPANDED:
                    // Posting waits until layout so the tooltip panel's height is measured. The
                    // map's bottom padding then keeps the camera centre and controls clear of the
                    // sheet.
                    new Handler().post(() -> {
                        int pad = panelTooltip.getHeight();
                        googleMap.setPadding(0, 0, 0, pad);
                    });

                    // The map type spinner gets the same padding, and the camera then pans to the
                    // tapped stop so it sits above the sheet.
                    spMapType.post(() -> {
                        int pad = panelTooltip.getHeight();
                        spMapType.setPadding(0, 0, 0, pad);
                        if (selectedMarker != null) {
                            googleMap.animateCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLng(selectedMarker.getPosition()));
                        }
                    });

                    if (googleMap != null) googleMap.getUiSettings().setZoomControlsEnabled(false);

                    break;

                case BottomSheetBehavior.STATE_COLLAPSED:
                    // Collapsing removes the padding and brings the zoom controls back.
                    new Handler().post(() -> googleMap.setPadding(0, 0, 0, 0));

                    spMapType.post(() -> spMapType.setPadding(0, 0, 0, 0));

                    if (googleMap != null) googleMap.getUiSettings().setZoomControlsEnabled(true);

                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Stores the picked end date and marks the range as changed. The track is not loaded until
     * play or the route button is pressed.
     */
    private class ToDateListener extends DatePickerListener {

        @Override
        public void onDateSet(Date date) {
            toCalendar.setTime(date);
            tvToDate.setText(displayDateFormat.format(toCalendar.getTime()));
            dateChanged = true;
        }
    }

    /**
     * Same as ToDateListener but for the start of the range.
     */
    private class FromDateListener extends DatePickerListener {
        @Override
        public void onDateSet(Date date) {
            fromCalendar.setTime(date);
            tvFromDate.setText(displayDateFormat.format(fromCalendar.getTime()));
            dateChanged = true;
        }
    }
}
