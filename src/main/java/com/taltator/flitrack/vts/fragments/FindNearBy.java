/*
 * Lets the user pick one of their vehicles from a search box, then shows on a Google map either
 * the other vehicles or the points of interest within a chosen radius of it, with radius circles
 * and, on a marker tap, a driving route from the picked vehicle to that marker. onCreateView fills
 * the search adapter from the dashboard request and attaches a map fragment; onMapReady then
 * creates the map, cluster manager and renderer, which every later load depends on. Picking a
 * vehicle (onItemClick) stores its id and position, and the seek bar, plus/minus buttons and
 * segment control feed loadSelectedData. That method clears the map and loads vehicles or POIs
 * into the cluster manager, then draws the circles. Tapped items fetch a Directions response, and
 * drawRoute keeps the polyline in routePolylines and tags the marker with its own info window.
 */
package com.taltator.flitrack.vts.fragments;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatSeekBar;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import retrofit2.Call;
import retrofit2.Callback;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.maps.android.PolyUtil;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.google.gson.JsonObject;
import com.taltator.aryagps.vts.R;
import com.taltator.flitrack.vts.adapters.VehicleListAdapter2;
import com.taltator.flitrack.vts.model.Poi;
import com.taltator.flitrack.vts.model.MapItem;
import com.taltator.flitrack.vts.model.Vehicle;
import com.taltator.flitrack.vts.model.Vehicle2;
import com.taltator.flitrack.vts.extra.AppUtils;
import com.taltator.flitrack.vts.extra.ClusterRenderer;
import com.taltator.flitrack.vts.main.MainActivity;
import com.taltator.flitrack.vts.network.ApiResponse;
import com.taltator.flitrack.vts.network.AppConfigResponse;
import com.taltator.flitrack.vts.widgets.BaseFragment;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The fragment is itself the listener for list clicks, segment changes, seek bar moves, map
 * readiness and cluster clicks, so every event lands on the shared fields below.
 */
public class FindNearBy extends BaseFragment implements AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener,
        SeekBar.OnSeekBarChangeListener, OnMapReadyCallback, ClusterManager.OnClusterClickListener<MapItem>,
        ClusterManager.OnClusterItemClickListener<MapItem> {

    private static String logTag = "FindNearBy";
    @BindView(R.id.search_view)
    SearchView searchViewToolbar;
    @BindView(R.id.img_minus)
    ImageView imgMinus;
    @BindView(R.id.img_plus)
    ImageView imgPlus;

    @BindView(R.id.sg)
    SegmentedGroup sg;
    @BindView(R.id.sb_radius)
    AppCompatSeekBar sbRadius;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.tv_radius)
    TextView tvRadius;
    /**
     * Set by ButterKnife.bind in onCreateView and released in onDestroyView.
     */
    Unbinder unbinder;
    /**
     * Created in onMapReady and null until then, so resetMap, loadVehicles and loadPoisInRange can
     * only run after the map is ready.
     */
    ClusterManager<MapItem> clusterManager;
    /**
     * Its clustering flag is switched on each load by item count, and getMarker is used to find
     * the marker of an item for routes and info windows.
     */
    ClusterRenderer clusterRenderer;
    private SearchView.SearchAutoComplete searchAutoComplete;
    private VehicleListAdapter2 searchAdapter;
    /**
     * Set true by onItemClick and false by the search close button; while false, loadSelectedData
     * only shows the "select vehicle first" toast.
     */
    private boolean searchItemSelected;
    private GoogleMap googleMap;
    /**
     * Created once in onMapReady; each vehicle or POI load adds the item positions to it.
     */
    private LatLngBounds.Builder boundsBuilder;
    /**
     * Circles drawn by drawRadiusCircles are appended here.
     */
    private ArrayList<Circle> radiusCircles;
    /**
     * Mirrors the seek bar progress in kilometres; 0 makes loadSelectedData just clear the map,
     * and the label shows it times 1000 as metres.
     */
    private int radiusKm = 0;
    /**
     * 0 until a vehicle is picked; the seek bar, button and segment callbacks return early while
     * it is 0, and it is sent to getFindNearByData.
     */
    private int vehicleId = 0;
    /**
     * Position of the picked vehicle: centre of the circles, centre of the POI query and origin of
     * every route. A latitude of 0 is treated as no known position.
     */
    private LatLng currentLocation;
    /**
     * Built from the picked search entry; in POI mode it is added back to the cluster manager so
     * the centre vehicle is drawn among the POIs.
     */
    private Vehicle2 selectedVehicle;
    /**
     * A route drawn for an item is stored under that item; a later tap on the same item toggles
     * this polyline instead of requesting the route again.
     */
    private Hashtable<MapItem, Polyline> routePolylines;
    /**
     * Subscription of the latest POI request, disposed in onDestroyView.
     */
    private Disposable disposable;

    /**
     * Builds a Directions API GET URL from (lat1, lon1) to (lat2, lon2) in driving mode with
     * alternatives; coordinates are written with Double.toString, so 12.5 and 77.25 give
     * "origin=12.5,77.25". drawRoute later reads only the first route of the answer.
     */
    private String buildDirectionsUrl(double lat1, double lon1, double lat2, double lon2) {
        String mode = "mode=driving";
        String origin = "origin=" + Double.toString(lat1) + "," +
                Double.toString(lon1);
        String dest = "destination=" + Double.toString(lat2) + "," +
                Double.toString(lon2);
        String parameters = "sensor=true" + "&" + mode + "&" +
                "alternatives=true";
        String key = "key=YOUR_API_KEY";

        String url = "https://maps.googleapis.com/maps/api/directions/json?"
                + origin + "&" + dest + "&" + parameters + "&" + key;

        return url;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.find_near_by, container, false);
        unbinder = ButterKnife.bind(this, view);
        // The fragment has its own toolbar, so the activity's action bar is hidden here and shown
        // again in onDestroy.
        MainActivity.getInstance().setActionBarHidden(true);
        sg.setTintColor(ContextCompat.getColor(getHostActivity(), R.color.white), ContextCompat.getColor(getHostActivity(), R.color.ActionBar));
        // The navigation icon hides the keyboard before opening the drawer so it does not stay
        // over the drawer.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.hideKeyboard(getHostActivity(), searchViewToolbar);
                MainActivity.getInstance().drawerLayout.openDrawer(Gravity.START);
            }
        });
        setActionBarTitle(getHostActivity().getString(R.string.near_by_vehicle));
        // Both collections are created before any listener is attached, since the callbacks below
        // may use them.
        radiusCircles = new ArrayList<>();
        routePolylines = new Hashtable<>();
        sbRadius.setOnSeekBarChangeListener(this);
        sg.setOnCheckedChangeListener(this);
        searchAdapter = new VehicleListAdapter2(getHostActivity());

        // Reads the layout's initial progress so radiusKm and the label agree with the bar before
        // the user touches it.
        radiusKm = sbRadius.getProgress();
        updateRadiusLabel();
        // The map arrives later in onMapReady and the vehicle list later in the dashboard
        // callback; nothing on the map can be loaded before a search item is picked.
        addMapFragment();
        loadDashboardData();
        setupSearchView();
        return view;
    }

    /**
     * getMapAsync registers this fragment so onMapReady gets the map once the new map fragment has
     * been placed into R.id.map_container through the host activity's fragment manager.
     */
    private void addMapFragment() {
        SupportMapFragment mapFragment = new SupportMapFragment();
        mapFragment.getMapAsync(this);
        getHostActivity().getSupportFragmentManager().beginTransaction().replace(R.id.map_container, mapFragment).commit();
    }

    /**
     * Looks up the SearchView's inner auto-complete text view to give it the vehicle adapter, hint
     * and item click listener. Any exception inside the try block is swallowed, so the close
     * button below is still wired even if the reflective cursor change fails.
     */
    private void setupSearchView() {
        try {
            searchAutoComplete = searchViewToolbar.findViewById(R.id.search_src_text);
            searchAutoComplete.setAdapter(searchAdapter);
            searchAutoComplete.setHint(getHostActivity().getString(R.string.search_target));
            searchAutoComplete.setHintTextColor(ResourcesCompat.getColor(getHostActivity().getResources(), android.R.color.white, null));
            searchAutoComplete.setOnItemClickListener(this);
            // Swap in a custom cursor drawable through the hidden TextView field
            Field mCursorDrawableRes = TextView.class.getDeclaredField("mCursorDrawableRes");
            mCursorDrawableRes.setAccessible(true);
            mCursorDrawableRes.set(searchAutoComplete, R.drawable.search_cursor);
        } catch (Exception e) {
        }
        // The close button clears the query and the selection flag and removes every map overlay;
        // vehicleId and currentLocation keep their values.
        ImageView icon = searchViewToolbar.findViewById(R.id.search_close_btn);
        icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchViewToolbar.setQuery(null, false);
                Log.e(logTag, "OnClose click");
                searchItemSelected = false;
                googleMap.clear();
            }
        });
    }

    /**
     * Requests the user's "TOTAL" dashboard list through Retrofit and turns each JSON row into a
     * Vehicle for the search adapter. A row missing any of the read fields throws inside the loop,
     * which is caught, so the adapter keeps its old items and an "error" toast appears. Without
     * network only the no-internet notice is shown.
     */
    private void loadDashboardData() {
        if (isNetworkAvailable()) {
            try {
                getApiService().getDashboardData("getDashboardData", getAppPreferences().getUserId(),
                        "TOTAL", false).enqueue(new Callback<AppConfigResponse>() {
                    @Override
                    public void onResponse(Call<AppConfigResponse> call, retrofit2.Response<AppConfigResponse> response) {
                        try {
                            AppConfigResponse appConfigResponse = response.body();
                            if (appConfigResponse != null) {
                                // Only a "SUCCESS" result with at least one row replaces the
                                // adapter items; an empty list shows the no-data toast and any
                                // other result the server error toast.
                                if (appConfigResponse.result.equals("SUCCESS")) {
                                    if (appConfigResponse.data.size() > 0) {
                                        ArrayList<Vehicle> locationDataList = new ArrayList<>();
                                        for (int i = 0; i < appConfigResponse.data.size(); i++) {

                                            JsonObject jsonObject = appConfigResponse.data.get(i);
                                            // LAT and LON are passed to Vehicle as strings.
                                            int id = jsonObject.get("VEHICLE_ID").getAsInt();
                                            String vehicleNumber = jsonObject.get("VEHICLE_NUMBER").getAsString();
                                            String vehicleStatus = jsonObject.get("VEHICLESTATUS").getAsString();
                                            String vehicleType = jsonObject.get("VEHICLETYPE").getAsString();
                                            String latitude = jsonObject.get("LAT").getAsString();
                                            String longitude = jsonObject.get("LON").getAsString();
                                            Vehicle vehicle = new Vehicle(id, vehicleNumber, vehicleType, vehicleStatus, latitude, longitude);

                                            locationDataList.add(vehicle);
                                        }
                                        searchAdapter.setItems(locationDataList);
                                    } else {
                                        showToast(getHostActivity().getString(R.string.nodata_available));
                                    }
                                } else {
                                    showToast(getHostActivity().getString(R.string.oops_something_wrong_server));
                                }
                            } else {
                                showToast(getHostActivity().getString(R.string.oops_something_wrong_server));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            showToast("error");
                        }
                    }

                    @Override
                    public void onFailure(Call<AppConfigResponse> call, Throwable t) {
                        Log.e("ERROR", "Error in dd", t);
                        showToast(getHostActivity().getString(R.string.oops_something_wrong_server));
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            showNoInternet();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Runs the search setup again when the options menu is created, attaching the adapter and
        // listeners once more.
        setupSearchView();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // From here on googleMap, boundsBuilder, clusterManager and clusterRenderer are set, which
        // every load, reset and click handler needs.
        this.googleMap = googleMap;
        boundsBuilder = new LatLngBounds.Builder();
        clusterManager = new ClusterManager<>(getHostActivity(), googleMap);
        clusterRenderer = new ClusterRenderer(getHostActivity(), googleMap, clusterManager);
        // The cluster manager receives marker clicks and camera-idle events, so it re-clusters
        // after zoom changes and forwards item and cluster clicks to this fragment.
        googleMap.setOnMarkerClickListener(clusterManager);
        googleMap.setOnCameraIdleListener(clusterManager);
        clusterManager.setOnClusterItemClickListener(this);
        clusterManager.setOnClusterClickListener(this);
        // A plain map tap only hides the keyboard.
        googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                AppUtils.hideKeyboard(getHostActivity(), searchViewToolbar);
            }
        });
        // A marker with a route shows the info window of its own route (drawRoute), any other
        // marker the default one.
        googleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
            @Override
            public View getInfoWindow(Marker marker) {
                return null;
            }

            @Override
            public View getInfoContents(Marker marker) {
                return marker.getTag() == null ? null : ((GoogleMap.InfoWindowAdapter) marker.getTag()).getInfoContents(marker);
            }
        });
    }

    /**
     * A fresh Volley queue is made for each route request. On success the body goes to drawRoute
     * and the progress indicator is hidden; on error the progress is hidden and a retry toast
     * shown.
     */
    public void requestDirections(String url, MapItem item) {
        RequestQueue queue = Volley.newRequestQueue(getHostActivity());
        // the queue serves this one request: its threads stop once it is answered
        final StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        queue.stop();
                        Log.e("Volley", response);

                        if (response != null) {
                            drawRoute(response, item);
                            showProgress(false);
                        }
                    }
                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        queue.stop();
                        Log.e("Volley", String.valueOf(error.getMessage()));
                        showProgress(false);
                        Toast.makeText(getHostActivity(), "Please try again later.", Toast.LENGTH_SHORT).show();

                    }
                });

        // 30,000 ms timeout and one retry with the default backoff multiplier, so at most two
        // attempts are made.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                30 * 1000,
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(stringRequest);

    }

    /**
     * Zooms in by one whole level around the cluster centre, for example zoom 11.6 gives
     * floor(12.6) = 12, over 300 ms; returning true stops the default cluster handling.
     */
    @Override
    public boolean onClusterClick(Cluster<MapItem> cluster) {

        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
                cluster.getPosition(), (float) Math.floor(googleMap
                        .getCameraPosition().zoom + 1)), 300,
                null);

        return true;
    }

    @Override
    public boolean onClusterItemClick(MapItem mapItem) {

        Log.e("MODEL", mapItem.getType() + "");
        int zoom = (int) googleMap.getCameraPosition().zoom;
        // Shift the camera north of the item, scaled to the current zoom
        double factor = 90d / Math.pow(2, zoom);

        // The zoom is truncated to an int first: at zoom 10 the offset is 90 / 1024, about 0.088
        // degrees of latitude north of the item.
        CameraUpdate update = CameraUpdateFactory.newLatLngZoom(new LatLng(mapItem.getPosition().latitude + factor, mapItem.getPosition().longitude), zoom);

        googleMap.animateCamera(update);

        // An item that already has a route only toggles its line; when the line becomes visible
        // again rotateMarker reopens its info window.
        if (routePolylines.containsKey(mapItem)) {
            Polyline currentPolyline = routePolylines.get(mapItem);

            boolean status = !currentPolyline.isVisible();
            currentPolyline.setVisible(status);
            if (currentPolyline.isVisible()) {
                rotateMarker(mapItem);
            }
        } else {
            // For vehicles, tapping the picked vehicle itself, or tapping while there is no known
            // position or radius, does nothing; POIs skip these checks.
            if (mapItem.getType() == MapItem.TYPE_VEHICLE) {
                Vehicle2 vehicle = (Vehicle2) mapItem.getData();
                if (vehicleId == vehicle.getId())
                    return true;
                if (currentLocation.latitude == 0 || radiusKm <= 0)
                    return true;
            }
            // Requests a route from the picked vehicle to the tapped item; returning false leaves
            // the click unconsumed, so the default marker handling runs as well.
            String url = buildDirectionsUrl(currentLocation.latitude, currentLocation.longitude, mapItem.getPosition().latitude, mapItem.getPosition().longitude);
            showProgress(true);
            requestDirections(url, mapItem);
            return false;
        }

        return true;
    }

    /**
     * Shows progress, clears the map and cluster items, then asks the server for vehicles within
     * radiusKm of vehicleId. Each row becomes a Vehicle2 and a vehicle MapItem carrying its
     * heading, added to the cluster manager and the bounds. A non-"SUCCESS" result only hides the
     * progress.
     */
    public void loadVehicles() {
        showProgress(true);
        AppUtils.hideKeyboard(getHostActivity(), searchViewToolbar);
        resetMap();
        getApiService().getFindNearByData("getFindNearByData", getAppPreferences().getUserId(),
                vehicleId, radiusKm).enqueue(new Callback<AppConfigResponse>() {
            @Override
            public void onResponse(Call<AppConfigResponse> call, retrofit2.Response<AppConfigResponse> response) {
                AppConfigResponse appConfigResponse = response.body();
                if (appConfigResponse != null) {
                    showProgress(false);
                    try {
                        if (appConfigResponse.result.equals("SUCCESS")) {
                            if (appConfigResponse.data.size() > 0) {
                                for (int i = 0; i < appConfigResponse.data.size(); i++) {
                                    JsonObject jsonObject = appConfigResponse.data.get(i);
                                    int id = jsonObject.get("VEHICLE_ID").getAsInt();
                                    // LAT and LON arrive as strings; a malformed value throws
                                    // NumberFormatException, caught below with an "error" toast,
                                    // and the items added before it stay in the cluster manager.
                                    Double latitude = Double.valueOf(jsonObject.get("LAT").getAsString());
                                    Double longitude = Double.valueOf(jsonObject.get("LON").getAsString());
                                    String status = jsonObject.get("VEHICLESTATUS").getAsString();
                                    String type = jsonObject.get("VEHICLE_TYPE").getAsString();
                                    String number = jsonObject.get("VEHICLE_NUMBER").getAsString();
                                    // ANGLE becomes the item's rotation, which rotateMarker uses
                                    // to place the info window anchor.
                                    float angle = jsonObject.get("ANGLE").getAsFloat();

                                    Vehicle2 vehicle = new Vehicle2(id, number, status, type, new LatLng(latitude, longitude), angle);

                                    clusterManager.addItem(new MapItem(vehicle.getPosition(), MapItem.TYPE_VEHICLE, vehicle, angle));
                                    boundsBuilder.include(vehicle.getPosition());
                                }
                                // Fewer than 100 vehicles are drawn as single markers, and 100 or
                                // more are clustered. The renderer is set again after that choice
                                // and before clusterManager.cluster().
                                if (appConfigResponse.data.size() < 100)
                                    clusterRenderer.setClusteringEnabled(false);
                                else
                                    clusterRenderer.setClusteringEnabled(true);
                                clusterManager.setRenderer(clusterRenderer);
                                clusterManager.cluster();
                                // Circles are drawn after clustering; drawRadiusCircles also moves
                                // the camera to the radius.
                                drawRadiusCircles();
                            } else {
                                Toast.makeText(getHostActivity(), "No data available", Toast.LENGTH_SHORT).show();
                            }

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        showToast("error");
                    }
                } else {
                    showProgress(false);
                    showToast(getString(R.string.oops_something_wrong_server_internet));
                }
            }

            @Override
            public void onFailure(Call<AppConfigResponse> call, Throwable t) {
                showProgress(false);
                showToast(getString(R.string.oops_something_wrong_server_internet));
            }
        });

    }

    /**
     * Parses a Directions response: the first route's overview polyline is decoded by PolyUtil
     * into points, and the first leg's distance and duration texts are kept for the info window.
     * An empty "routes" array makes getJSONObject(0) throw, which is logged and nothing is drawn.
     */
    public void drawRoute(String result, MapItem mapItem) {

        try {
            JSONObject directions = new JSONObject(result);
            JSONArray array = directions.getJSONArray("routes");

            JSONObject routes = array.getJSONObject(0);
            JSONObject overviewPolylines = routes.getJSONObject("overview_polyline");
            String legs = array.getJSONObject(0).getString("legs");
            JSONObject firstLeg = new JSONArray(legs).getJSONObject(0);
            // The distance and duration objects are read as strings and parsed again into
            // JSONObjects before their "text" values are taken.
            String distanceJson = firstLeg.getString("distance");
            String durationJson = firstLeg.getString("duration");
            JSONObject distanceObject = new JSONObject(distanceJson);
            JSONObject durationObject = new JSONObject(durationJson);
            String distanceString = distanceObject.getString("text");
            final String durationString = durationObject.getString("text");
            firstLeg.getString("start_address");
            Log.e("legs1", "" + legs);
            String encodedString = overviewPolylines.getString("points");
            List<LatLng> list = PolyUtil.decode(encodedString);

            // The tapped item's position is appended so the line ends exactly at its marker.
            list.add(mapItem.getPosition());
            Polyline line = googleMap.addPolyline(new PolylineOptions()
                    .addAll(list)
                    .width(10f)
                    .color(Color.parseColor("#05b1fb"))
                    .geodesic(true));
            // Stored under the item so the next tap on it toggles this line instead of fetching
            // again.
            routePolylines.put(mapItem, line);

            // The route's marker keeps the info window adapter of its own target name and
            // distance/duration text; the map's adapter (onMapReady) hands each marker to its own.
            clusterRenderer.getMarker(mapItem).setTag(new GoogleMap.InfoWindowAdapter() {
                @Override
                public View getInfoWindow(Marker marker) {
                    return null;
                }

                @Override
                public View getInfoContents(Marker marker) {
                    View v = LayoutInflater.from(getHostActivity()).inflate(R.layout.info_loading, null);

                    TextView tvdetail = v.findViewById(R.id.tv_detail);
                    TextView tvTarget = v.findViewById(R.id.tv_target);
                    try {
                        tvTarget.setText(
                                mapItem.getType() == MapItem.TYPE_VEHICLE ? ((Vehicle2) mapItem.getData()).getNumber()
                                        : ((Poi) mapItem.getData()).getName());
                        tvdetail.setText(distanceString + " - " + durationString + " " + getHostActivity().getString(R.string.away_from_target));

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return v;
                }
            });
            // Opens the new info window with its anchor set from the item's rotation.
            rotateMarker(mapItem);

        } catch (Exception e) {
            Log.e("Json exception", e.getMessage(), e);
        }

    }

    @Override
    public void onDestroyView() {
        // Views are unbound and the pending POI subscription is disposed, so its observer no
        // longer runs against the released views.
        super.onDestroyView();
        unbinder.unbind();
        if (disposable != null)
            disposable.dispose();
    }

    /**
     * Asks the server for POIs within radiusKm of currentLocation through RxJava, sending the
     * request on a new thread and handling the result on the main thread. Each POI becomes a POI
     * MapItem in the cluster manager and the bounds, and the picked vehicle is added as one more
     * item. Any failure shows the server error and hides the progress.
     */
    private void loadPoisInRange() {
        showProgress(true);
        AppUtils.hideKeyboard(getHostActivity(), searchViewToolbar);
        resetMap();
        getApiService().getPoiInRange("getPOIInRange", getAppPreferences().getUserId(),
                currentLocation.latitude, currentLocation.longitude, radiusKm)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ApiResponse<ArrayList<Poi>>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposable = d;
                    }

                    @Override
                    public void onNext(ApiResponse<ArrayList<Poi>> result) {
                        showProgress(false);
                        if (result.getResult().equals("SUCCESS")) {
                            for (Poi poi : result.getData()) {
                                clusterManager.addItem(new MapItem(poi.getLatLng(), MapItem.TYPE_POI, poi));
                                boundsBuilder.include(poi.getLatLng());
                            }
                            // An empty POI list leaves the clustering flag as the previous load
                            // set it.
                            if (result.getData().size() > 0) {
                                if (result.getData().size() < 100)
                                    clusterRenderer.setClusteringEnabled(false);
                                else
                                    clusterRenderer.setClusteringEnabled(true);
                            }
                            if (selectedVehicle != null)
                                clusterManager.addItem(new MapItem(selectedVehicle.getPosition(), MapItem.TYPE_VEHICLE, selectedVehicle));
                            clusterManager.setRenderer(clusterRenderer);
                            clusterManager.cluster();
                            drawRadiusCircles();
                        } else {
                            showServerError();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        showServerError();
                        showProgress(false);
                    }

                    @Override
                    public void onComplete() {

                    }

                });

    }

    /**
     * Radius in metres is radiusKm * 1000, so 25 km gives 25,000 m, and the camera bounds are
     * computed by AppUtils.getBounds around currentLocation. At the bar's maximum, five rings of
     * 100, 200, 300, 400 and 500 km are drawn in the first five circle_color entries; otherwise
     * one red ring with a translucent grey fill marks the radius. The camera then fits the bounds
     * with 10 px padding; any exception here is printed and the camera stays put.
     */
    private void drawRadiusCircles() {
        Double radiusMtr = Double.valueOf(radiusKm * 1000);
        LatLngBounds latLngBounds = AppUtils.getBounds(currentLocation, radiusMtr);
        int[] colors = getHostActivity().getResources().getIntArray(R.array.circle_color);
        try {
            if (radiusKm == sbRadius.getMax()) {

                for (int i = 1; i < 6; i++) {
                    CircleOptions circleOptions = new CircleOptions()
                            .center(currentLocation)
                            .radius(i * 100 * 1000)
                            .strokeColor(colors[i - 1])
                            .strokeWidth(4f);
                    Circle circle = googleMap.addCircle(circleOptions);
                    radiusCircles.add(circle);
                }
            } else {
                CircleOptions circleOptions = new CircleOptions()
                        .center(currentLocation)
                        .radius(radiusMtr)
                        .fillColor(Color.argb(70, 61, 61, 61))
                        .strokeColor(Color.RED)
                        .strokeWidth(4f);
                Circle circle = googleMap.addCircle(circleOptions);
                radiusCircles.add(circle);
            }

            googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(latLngBounds, 10));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * googleMap.clear removes all markers, circles and route lines; clearing the cluster items and
     * re-clustering then keeps the renderer in step with the empty map. Needs onMapReady to have
     * run.
     */
    private void resetMap() {
        googleMap.clear();
        clusterManager.clearItems();
        clusterManager.cluster();
    }

    /**
     * Radius 0 only clears the map. Otherwise, with network and a picked vehicle, the checked
     * segment chooses the load: rb_vehicle loads vehicles, rb_poi loads POIs, and any other id
     * loads nothing.
     */
    private void loadSelectedData() {
        if (radiusKm == 0) {
            googleMap.clear();
            return;
        }
        if (isNetworkAvailable()) {
            if (searchItemSelected) {
                if (sg.getCheckedRadioButtonId() == R.id.rb_vehicle) {
                    loadVehicles();
                } else if (sg.getCheckedRadioButtonId() == R.id.rb_poi) {
                    loadPoisInRange();
                }
            } else {
                showToast(getHostActivity().getString(R.string.select_vehicle_first));
            }
        } else {
            showToast(getHostActivity().getString(R.string.no_internet));
        }
    }

    // Places the marker's info window anchor according to the item's rotation
    private void rotateMarker(MapItem item) {
        // At rotation 0 the anchor is (0.5, 0), the top centre; at rotation 90 it is sin(-90°) *
        // 0.5 + 0.5 = 0 and -(cos(-90°) * 0.5 - 0.5) = 0.5, the middle of the left edge.
        double angleX = Math.sin(-item.getRotation() * Math.PI / 180) * 0.5 + 0.5;
        double angleY = -(Math.cos(-item.getRotation() * Math.PI / 180) * 0.5 - 0.5);
        clusterRenderer.getMarker(item).setInfoWindowAnchor((float) angleX, (float) angleY);
        clusterRenderer.getMarker(item).showInfoWindow();

    }

    /**
     * The dialog cannot be cancelled by back or an outside tap; only the OK button dismisses it.
     */
    private void showNoDataDialog(String name) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getHostActivity());
        builder.setCancelable(false);
        builder.setMessage(getHostActivity().getString(R.string.no_data_available) + " " + name);
        builder.setPositiveButton(getHostActivity().getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();

    }

    private void updateRadiusLabel() {
        // Shows the radius in metres, for example 3 km gives "3000" followed by the meter string.
        tvRadius.setText(String.valueOf(radiusKm * 1000) + " " + getHostActivity().getString(R.string.meter));
    }

    /**
     * Steps the seek bar by one; setProgress keeps the value within the bar's range and, when the
     * value changes, calls onProgressChanged, which updates radiusKm before the checks below read
     * it. A load then needs a picked vehicle, a known position and a positive radius.
     */
    @OnClick({R.id.img_plus, R.id.img_minus})
    void onCLickPlusMinus(View view) {
        int progress = (view.getId() == R.id.img_plus) ? sbRadius.getProgress() + 1 : sbRadius.getProgress() - 1;
        sbRadius.setProgress(progress);

        if (isNetworkAvailable()) {
            if (vehicleId == 0)
                return;
            if (currentLocation.latitude == 0)
                return;
            if (radiusKm <= 0)
                return;
            loadSelectedData();
        } else {
            showToast(getString(R.string.no_internet));
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (vehicleId == 0)
            return;
        if (currentLocation.latitude == 0)
            return;
        if (radiusKm <= 0)
            return;
        loadSelectedData();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        AppUtils.hideKeyboard(getHostActivity(), searchViewToolbar);
        searchItemSelected = true;
        Log.e(logTag, position + "itemSelcted");
        Vehicle vehicle = searchAdapter.getVehicle(position);
        vehicleId = vehicle.getId();
        currentLocation = vehicle.getLatLng();
        selectedVehicle = new Vehicle2(vehicle.getId(), vehicle.getNumber(), vehicle.getType(), vehicle.getStatus(), vehicle.getLatLng());
        if (searchAutoComplete != null)
            searchAutoComplete.setText(vehicle.getNumber());
        if (currentLocation.latitude == 0) {
            searchViewToolbar.setQuery(null, false);
            showNoDataDialog(vehicle.getNumber());
            return;
        }
        if (isNetworkAvailable())
            loadSelectedData();
        else {
            showNoInternet();
            searchViewToolbar.setQuery(null, false);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        Log.e(logTag, progress + " : value");
        if (isNetworkAvailable()) {
            radiusKm = progress;
            updateRadiusLabel();
        } else {
            sbRadius.setProgress(radiusKm);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (isNetworkAvailable()) {

            if (vehicleId == 0)
                return;
            if (currentLocation.latitude == 0)
                return;
            if (radiusKm <= 0)
                return;
            loadSelectedData();
        } else {
            showToast(getString(R.string.no_internet));
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Shows the activity's action bar again, the one hidden in onCreateView.
        MainActivity.getInstance().setActionBarHidden(false);
    }

}
