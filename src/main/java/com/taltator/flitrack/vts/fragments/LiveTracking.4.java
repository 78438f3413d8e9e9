package com.taltator.flitrack.vts.fragments;

import a.a.e_2;
import a.a.g_2;
import android.graphics.Color;
import android.os.Handler;
import android.support.design.widget.BottomSheetBehavior;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import com.google.android.gms.maps.e;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.g;
import com.google.android.gms.maps.model.l;
import com.google.b.o;
import com.taltator.flitrack.vts.network.AppConfigResponse;
import com.taltator.flitrack.vts.extra.AppUtils;
import com.taltator.flitrack.vts.model.Vehicle2;
import com.taltator.flitrack.vts.widgets.BaseFragment;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fragment for the live tracking map: shows vehicles, branch filters and tooltip details, and
 * plays back moves between successive positions with a moving marker.
 */
public class LiveTracking extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener,
        AdapterView.OnItemSelectedListener, CompoundButton.OnCheckedChangeListener,
        com.google.android.gms.maps.c_2.d, com.google.android.gms.maps.c_2.g, com.google.android.gms.maps.c_2.h,
        e,
        com.google.maps.android.a.c_2.b_2<Vehicle2>, com.google.maps.android.a.c_2.d<Vehicle2> {
    private int mapZoomLevel;
    private int vehicleId;
    private ViewGroup locationPanel;
    public ArrayList<String> selectedValues;
    private ArrayList<String> branchLabels;
    private ArrayList<String> branchIds2;
    private ProgressBar progressBar;
    private ProgressBar branchProgress;
    private ViewGroup bottomSheetParent;
    private ListView companyListView;
    @BindView(com.taltator.aryagps.vts.R.id.btnBranch)
    Button btnBranch;
    private ListView groupListView;
    public boolean vehicleSelected;
    private ArrayAdapter adapterRaw;
    private android.support.v4.a.j activity;
    private boolean showBuildings;
    public boolean detailsShown;
    private Hashtable<Integer, Vehicle2> vehicleById;
    private Spinner filterSpinner;
    private BottomSheetBehavior bottomSheetBehavior;
    private boolean hasDriverInfo;
    public Vehicle2 selectedVehicle;
    private a.a.b.b_2 disposable;
    private g followMarker;
    /**
     * Holds tooltip replies kept for playback; entries line up by index with followedVehicles
     * through currentVehicleIndex.
     */
    private ArrayList<JSONObject> vehicleJsonList;
    private ArrayList<Vehicle2> followedVehicles;
    private LatLng currentLatLng;
    private LatLng endPoint;
    /**
     * Interpolated points of the leg being played now; emptied once the leg has been played.
     */
    private ArrayList<LatLng> routePoints2;
    private a.a.b.b_2 disposable2;
    private l currentSegment;
    private int routeIndex;
    private boolean hasPendingSelection;
    private boolean isFilterEnabled;
    public boolean liveMode;
    public boolean isActive;
    @BindView(com.taltator.aryagps.vts.R.id.lvBranch)
    ListView lvBranch;
    @BindView(com.taltator.aryagps.vts.R.id.tvCollectData)
    TextView tvCollectData;
    public String selectedVehicleId = "0";
    public int selectedIndex = 0;
    ArrayList<l> routePolylines = new ArrayList<>();
    ArrayList<l> tripPolylines = new ArrayList<>();
    ArrayList<LatLng> routePoints = new ArrayList<>();
    private com.google.android.gms.maps.c_2 googleMap = null;
    private ViewGroup mapContainer = null;
    private String fromTime = "";
    private String acPort = "";
    private String lastTimeText = "";
    private String gpsPort = "";
    private String doorPort = "";
    private String fuelPort = "";
    private String lastLiveData = "";
    private String imei = "";
    private boolean hasTooltipLoaded = false;
    private String companyFilter = "";
    private String savedBranchName = "";
    private double currentLatitude = 0d;
    private double currentLongitude = 0d;
    private double segmentDistance = 0d;
    private int lastIndex = 0;
    private int currentVehicleIndex = 0;
    private int playbackIntervalMs = 0;
    private boolean isStopped = true;
    private LatLng previousPoint = null;
    private LatLng currentPoint = null;

    // Bearing in degrees from the first point to the second
    private float calculateBearing(double fromLat, double fromLng, double toLat, double toLng) {
        double angle;
        try {
            // The differences are narrowed to float through text; any parse error makes the
            // bearing 0.
            angle = Math.atan2(Float.parseFloat(String.valueOf(fromLat - toLat)),
                    Float.parseFloat(String.valueOf(fromLng - toLng)));
        } catch (Exception e) {
            com.google.a.a.a.a.a.a_2.a(e);
            return 0.0F;
        }
        // 57.29577951308232 is 180 divided by pi, turning radians into degrees; the result lies in
        // the range (90, 450] and is not folded back into 0 to 360, e.g. from (0, 1) to (0, 0)
        // gives 450.
        return 360.0F - ((float) ((float) angle * 57.29577951308232) + 360.0F) % 360.0F + 90.0F;
    }

    private void toggleBottomSheet() {
        // 4: collapsed, 3: expanded
        if (bottomSheetBehavior.b() == 4) {
            googleMap.d().a(false);
            bottomSheetBehavior.b(3);
            // Posting runs the padding update after the current message, so heights are read after
            // the sheet state change has been handled.
            new Handler().post(() -> {
                googleMap.a(0, 30, 0, locationPanel.getHeight());
            });
            filterSpinner.post(() -> {
                // When expanded, the spinner is padded by the whole sheet's height; when
                // collapsed, only by the location panel's height.
                filterSpinner.setPadding(0, 0, 0, bottomSheetParent.getHeight());
            });
        } else {
            bottomSheetBehavior.b(4);
            googleMap.d().a(true);
            new Handler().post(() -> {
                googleMap.a(0, 30, 0, locationPanel.getHeight());
            });
            filterSpinner.post(() -> {
                filterSpinner.setPadding(0, 0, 0, locationPanel.getHeight());
            });
        }
    }

    /**
     * Steps the followed marker through routePoints2, drawing one blue segment per step and
     * chaining into the next leg when one remains.
     */
    private void schedulePlayback(int delayMs) {
        e_2.a(0L, delayMs, TimeUnit.MILLISECONDS)
                .b(a.a.g.a_2.b())
                .a(a.a.a.b.a_2.a())
                .b(new g_2<Long>() {
                    @Override
                    public void a(a.a.b.b_2 d) {
                        disposable2 = d;
                    }

                    @Override
                    public void a_(Long aLong) {
                        Log.e("TIME","Call : " + aLong);

                        if (routePoints2.size()>0 && selectedIndex < routePoints2.size() && followMarker != null) {
                            tvCollectData.setVisibility(View.GONE);

                            Log.e("TIME", "Marker");

                            // The points shift by one each step; on the first step after a start
                            // previousPoint is still null, so no segment is drawn.
                            previousPoint = currentPoint;
                            currentPoint = routePoints2.get(selectedIndex);

                            if (currentPoint != null && previousPoint != null) {
                                if (currentSegment != null) {
                                    currentSegment.a();
                                    currentSegment = null;
                                    drawTripPolyline();
                                }
                                // Once more than 50 single-step segments have built up, the trip
                                // polyline is drawn again.
                                if(routePolylines.size() > 50){
                                    drawTripPolyline();
                                }
                                l segment = googleMap.a(new com.google.android.gms.maps.model.m()
                                        .a(previousPoint, currentPoint).a(3.0F).a(Color.BLUE));

                                routePolylines.add(segment);
                                // Both ends of every segment are stored, so routePoints grows by
                                // two per step and shared endpoints appear twice.
                                routePoints.add(previousPoint);
                                routePoints.add(currentPoint);
                                if (!previousPoint.equals(currentPoint)) {
                                    segmentDistance = com.google.maps.android.e.a(previousPoint, currentPoint);
                                    // A vehicle with a blank direction gets 0 instead of the
                                    // computed value; equal points leave the marker's value as it
                                    // was.
                                    if (selectedVehicle != null && AppUtils.isBlank(selectedVehicle.getDirection()))
                                        segmentDistance = 0d;
                                    followMarker.a((float) segmentDistance);
                                }
                            }

                            routeIndex++;
                            // The camera follows the marker only every 20th step, not on every
                            // step.
                            if (routeIndex == 20){
                                routeIndex=0;
                                // Routes with more than 400 points use the other camera call.
                                if (routePoints2.size() > 400)
                                    googleMap.a(com.google.android.gms.maps.b_2.a(routePoints2.get(selectedIndex)));
                                else
                                googleMap.b(com.google.android.gms.maps.b_2.a(routePoints2.get(selectedIndex)));
                            }

                            followMarker.a(true);
                            followMarker.a(routePoints2.get(selectedIndex));
                            // selectedIndex counts steps within the current leg and is reset to 0
                            // when a new leg starts.
                            selectedIndex++;
                            Log.d("start","listsize Timer"+routePoints2.size() + " "+selectedIndex);
                            // Reaching the end of the leg shows the status and details stored for
                            // the same index, which is why vehicleJsonList is read at
                            // currentVehicleIndex.
                            if (selectedIndex == routePoints2.size()) {
                                if(followedVehicles.get(currentVehicleIndex)!=null)
                                    updateMarkerIcon(followedVehicles.get(currentVehicleIndex).getStatus());
                                if((followedVehicles.size() >= vehicleJsonList.size() ||
                                followedVehicles.size() < vehicleJsonList.size()) &&
                                        vehicleJsonList.get(currentVehicleIndex) != null ){
                                    updateVehicleInfo(vehicleJsonList.get(currentVehicleIndex));
                                }
                                // The finished leg is emptied before the next one is built, so the
                                // guard above stops further steps if no leg follows.
                                routePoints2.clear();

                                if(followedVehicles.size() > currentVehicleIndex + 1) {
                                    Log.d("start", "listsize Timer" + followedVehicles.size());
                                    lastIndex = currentVehicleIndex;
                                    currentVehicleIndex++;
                                    // The marker always gets the running icon while it moves
                                    // between positions, whatever status the next entry reports.
                                    String currentStatus = !followedVehicles.get(currentVehicleIndex).getStatus().equalsIgnoreCase("RUNNING")? "RUNNING" : followedVehicles.get(currentVehicleIndex).getStatus();
                                    updateMarkerIcon(currentStatus);

                                    // The next leg is built between the last shown and the next
                                    // stored position, so the marker walks through the gap instead
                                    // of jumping.
                                    routePoints2=AppUtils.interpolatePoints(followedVehicles.get(lastIndex).getLatLng(), followedVehicles.get(currentVehicleIndex).getLatLng());

                                    handleLiveData();
                                    selectedIndex = 0;
                                    // Each leg is spread over 30000 ms, so 60 interpolated points
                                    // give a 500 ms step and 300 points give 100 ms; the new leg
                                    // must not be empty here.
                                    playbackIntervalMs = 30000 / routePoints2.size();
                                    schedulePlayback(playbackIntervalMs);
                                }else {
                                    Log.d("start", "isStop" + isStopped);
                                    // Playback ends at the last stored position;
                                    // currentVehicleIndex still advances, so it now points one
                                    // past the end of followedVehicles.
                                    isStopped = true;
                                    lastIndex = currentVehicleIndex;
                                    currentVehicleIndex++;
                                    updateMarkerIcon(followedVehicles.get(followedVehicles.size() - 1).getStatus());
                                    handleLiveData();
                                }
                            }
                        }
                    }

                    @Override
                    public void a(Throwable e) {
                        Log.d("start","listsize "+e.getMessage());
                    }

                    @Override
                    public void g_() {
                        Log.e("TIME","Call : onComplete");
                    }
                });
    }

    /**
     * The vehicle must already be in vehicleById, since its position is looked up by the numeric
     * id.
     */
    private void selectVehicle(Vehicle2 vehicle) {
        vehicleSelected = true;
        detailsShown = true;
        // Stored coordinates reset to 0 so that the new vehicle's values start fresh.
        currentLatitude = 0d;
        currentLongitude = 0d;
        setActivityFlag(true);
        selectedVehicle = vehicle;
        selectedVehicleId = "" + selectedVehicle.getVehicleId();
        if (hasValidSession()) {
            final String IMEI = "" + vehicle.getVehicleId();
            loadTooltip(IMEI);
        } else clearTooltip();

        if (hasPendingSelection) {
            setLoading(true);
            // With a selection pending, the camera zooms to 15.6 a second later instead of moving
            // at once.
            new Handler().postDelayed(() -> googleMap.a(com.google.android.gms.maps.b_2.a(vehicleById.get(Integer.valueOf(selectedVehicleId)).getLatLng(), 15.6f)), 1000);

        } else {
            moveCamera(vehicleById.get(Integer.valueOf(selectedVehicleId)).getLatLng(), false);
        }
    }

    private void parseGeofences(String liveLocation) {
        try {
            JSONArray jsonArray = new JSONArray(liveLocation);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                int geoType = jsonObject.getInt("GEOTYPE");
                Double region = jsonObject.getDouble("REGION");
                String geoPoints = jsonObject.getString("GEOPOINT");
                String geoName = jsonObject.getString("GEONAME");
                // GEOPOINT holds a JSON array inside a string, so it is parsed a second time.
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
            com.google.a.a.a.a.a.a_2.a(e);
        }
    }

    /**
     * Fills lvBranch with the company's branches for multiple choice and restores the saved
     * checked branches.
     */
    private void loadBranches(String companyID) {
        branchProgress.setVisibility(View.VISIBLE);
        try {
            getApiService().getBranches("getBranch", getUserSession().getUserId(), companyID)
                    .a(new c.d<AppConfigResponse>() {

                        @Override
                        public void a(c.b_2<AppConfigResponse> call, c.l<AppConfigResponse> response) {
                            try {
                                branchProgress.setVisibility(View.INVISIBLE);
                                AppConfigResponse data = response.d();
                                if (data != null) {
                                    if (data.result.equals("SUCCESS")) {
                                        if (data.data.size() > 0) {
                                            String branchID, branchName;
                                            branchIds2.clear();
                                            branchLabels.clear();
                                            // Index 0 is always the "All" entry with id "0", so
                                            // labels and ids keep the same positions.
                                            branchIds2.add("0");
                                            branchLabels.add("All");
                                            for (int i = 0; i < data.data.size(); i++) {
                                                o json = data.data.get(i);
                                                branchID = json.b("branch_id").c();
                                                branchName = json.b("branch_name").c();
                                                companyListView.setVisibility(View.GONE);
                                                groupListView.setVisibility(View.GONE);
                                                // keep labels of branches with the same name apart
                                                if (branchLabels.contains(branchName))
                                                    branchName = branchName + " ";
                                                branchLabels.add(branchName);
                                                branchIds2.add(branchID);
                                                lvBranch.setVisibility(View.VISIBLE);
                                                btnBranch.setCompoundDrawablesWithIntrinsicBounds(0, 0, com.taltator.aryagps.vts.R.drawable.rotatedrawable, 0);

                                            }
                                            adapterRaw = new ArrayAdapter<>(activity, com.taltator.aryagps.vts.R.layout.lay_live_track_filter, android.R.id.text1, branchLabels);
                                            lvBranch.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
                                            lvBranch.setAdapter(adapterRaw);
                                            if (companyFilter != null) {
                                                String group = savedBranchName;
                                                restoreCheckedGroups(group, lvBranch);
                                            }
                                            // "All" is checked only when every other branch is
                                            // checked.
                                            lvBranch.setItemChecked(0, areAllItemsChecked(lvBranch, branchLabels));
                                        } else {
                                            Toast t = Toast.makeText(activity, activity.getString(com.taltator.aryagps.vts.R.string.no_branch_available), Toast.LENGTH_SHORT);
                                            t.setGravity(Gravity.END | Gravity.RIGHT, 50, 0);
                                            t.show();
                                            // With no branches both lists are emptied, but the
                                            // adapter already set on lvBranch is left as it was.
                                            branchIds2.clear();
                                            branchLabels.clear();
                                            btnBranch.setCompoundDrawablesWithIntrinsicBounds(0, 0, com.taltator.aryagps.vts.R.drawable.down_arrow, 0);
                                        }
                                    } else {
                                        showErrorMessage(activity.getString(com.taltator.aryagps.vts.R.string.oops_something_wrong_server));
                                    }
                                } else showErrorMessage(activity.getString(com.taltator.aryagps.vts.R.string.oops_something_wrong_server));
                            } catch (Exception e) {
                                com.google.a.a.a.a.a.a_2.a(e);
                                showErrorMessage("error");
                            }
                        }

                        @Override
                        public void a(c.b_2<AppConfigResponse> call, Throwable t) {
                            // Hides the spinner on failure as well, so it does not stay visible.
                            branchProgress.setVisibility(View.INVISIBLE);
                            showErrorMessage(activity.getString(com.taltator.aryagps.vts.R.string.oops_something_wrong_server));
                        }
                    });
        } catch (Exception e) {
            com.google.a.a.a.a.a.a_2.a(e);
        }
    }

    /**
     * Fetches tooltip data for one vehicle and routes the reply to the details panel or the
     * playback queue.
     */
    private void loadTooltip(String selectedVehicleId) {
        if (hasValidSession()) {
            try {
                // The spinner shows on the first load, or once more when showBuildings is set; the
                // flag is cleared so it shows a single time.
                if (!hasTooltipLoaded)
                    progressBar.setVisibility(View.VISIBLE);
                else if (showBuildings) {
                    showBuildings = false;
                    progressBar.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                Log.e("TOOTLTIP", "", e);
            }
            try {
                getApiService().getToolTipData("getToolTipData", getUserSession().getUserId(), selectedVehicleId, "VTS")
                        .b(a.a.g.a_2.b())
                        .a(a.a.a.b.a_2.a())
                        .a(new a.a.j<AppConfigResponse>() {

                            @Override
                            public void a(a.a.b.b_2 d) {
                                disposable = d;
                            }

                            @Override
                            public void a(AppConfigResponse data) {
                                try {
                                    if (progressBar.getVisibility() == View.VISIBLE)
                                        progressBar.setVisibility(View.INVISIBLE);

                                    setLoading(false);
                                    hasTooltipLoaded = true;

                                    if (data != null) {
                                        if (data.result.equals("SUCCESS")) {
                                            if (data.data.size() > 0) {
                                                JSONObject json = new JSONObject(data.data.get(0).toString());
                                                // detailsShown is set by a selection and cleared
                                                // here, so only the first reply after a selection
                                                // fills the details this way.
                                                if (detailsShown) {
                                                    hasDriverInfo = true;
                                                    detailsShown = false;
                                                    updateVehicleInfo(json);
                                                }
                                                // While tracking is active with the filter on, each
                                                // reply is queued for playback, except when endPoint
                                                // equals currentLatLng, where it is shown at once
                                                // only for fewer than two followed vehicles.
                                                if (isActive && isFilterEnabled){
                                                    if(endPoint == null){
                                                        vehicleJsonList.add(json);
                                                    }else if(endPoint.equals(currentLatLng)){
                                                        if(followedVehicles.size() < 2)
                                                            updateVehicleInfo(json);
                                                    }else
                                                        vehicleJsonList.add(json);
                                                }else if (vehicleSelected) {
                                                    updateVehicleInfo(json);
                                                }else {
                                                    // Outside playback, details are shown only when no
                                                    // further leg is waiting, so a reply does not
                                                    // overwrite what the running playback will show.
                                                    if(followedVehicles.size() > currentVehicleIndex + 1)
                                                        Log.e("","");
                                                    else
                                                        updateVehicleInfo(json);
                                                }
                                            }
                                        } else {
                                            showErrorMessage(activity.getString(com.taltator.aryagps.vts.R.string.oops_something_wrong_server));
                                        }
                                    } else showErrorMessage(activity.getString(com.taltator.aryagps.vts.R.string.oops_something_wrong_server));
                                } catch (Exception e) {
                                    Log.e("error", "", e);
                                    showErrorMessage("error");
                                    com.google.a.a.a.a.a.a_2.a(e);
                                }
                            }

                            @Override
                            public void a(Throwable e) {
                                showErrorMessage(activity.getString(com.taltator.aryagps.vts.R.string.oops_something_wrong_server));
                            }
                        });
            } catch (Exception e) {
                com.google.a.a.a.a.a.a_2.a(e);
            }
        }
    }

    /**
     * The key is matched case-insensitively and must not be null; any other key gives "na".
     */
    private String getStatusByKey(String key) {
        switch (key.toLowerCase()) {
            case "ignition":
                return fromTime;
            case "ac":
                return acPort;
            case "fuel":
                return fuelPort;
            case "power":
                return lastTimeText;
            case "door":
                return doorPort;
            case "gps":
                return gpsPort;
        }
        return "na";
    }

    private void loadLiveTrackingData(String vehicle_no) {
        try {
            // The null arguments leave the other filters unset; tracking starts only when a
            // successful reply holds data.
            getApiService().getLiveTrackingData("getLiveTrackingData", getUserSession().getUserId(), null, null, vehicle_no, null)
                    .a(new c.d<AppConfigResponse>() {
                        @Override
                        public void a(c.b_2<AppConfigResponse> call, c.l<AppConfigResponse> response) {
                            try {
                                setLoading(false);
                                AppConfigResponse data = response.d();
                                if (data != null) {
                                    if (data.result.equals("SUCCESS")) {
                                        if (data.data.size() != 0) {
                                            startLiveTracking();
                                        } else
                                            showErrorMessage(activity.getString(com.taltator.aryagps.vts.R.string.nodata_available));
                                    } else
                                        showErrorMessage(activity.getString(com.taltator.aryagps.vts.R.string.oops_something_wrong_server));
                                } else
                                    showErrorMessage(activity.getString(com.taltator.aryagps.vts.R.string.oops_something_wrong_server));
                            } catch (Exception e) {
                                com.google.a.a.a.a.a.a_2.a(e);
                            }
                        }

                        @Override
                        public void a(c.b_2<AppConfigResponse> call, Throwable t) {
                            showErrorMessage(activity.getString(com.taltator.aryagps.vts.R.string.oops_something_wrong_server));
                        }
                    });
        } catch (Exception e) {
            com.google.a.a.a.a.a.a_2.a(e);
        }
    }

}
