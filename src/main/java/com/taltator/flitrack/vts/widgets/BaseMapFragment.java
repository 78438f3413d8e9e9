/*
 * Base fragment that hosts a Google map in a child SupportMapFragment and hands the ready map to
 * subclasses. Lifecycle order drives it: onAttach stores the host and preferences, onViewCreated
 * finds or adds the map fragment in R.id.map_container, and onResume asks for the map while none
 * is held. When the map arrives, zoom controls are turned on, the camera moves to a fixed start
 * view and onMapSetup lets the subclass add its content. The layout of a subclass must contain
 * R.id.map_container.
 */
package com.taltator.flitrack.vts.widgets;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.taltator.aryagps.vts.R;
import com.taltator.flitrack.vts.extra.AppPreferences;
import com.taltator.flitrack.vts.extra.AppUtils;
import com.taltator.flitrack.vts.extra.DataHelper;
import com.taltator.flitrack.vts.extra.NetworkUtil;
import com.taltator.flitrack.vts.network.ApiClient;
import com.taltator.flitrack.vts.network.MobileApi;

public abstract class BaseMapFragment extends Fragment implements OnMapReadyCallback {
    protected FragmentActivity activity;
    /**
     * Stays null until onMapReady, so subclasses should only use it from onMapSetup onward.
     */
    protected GoogleMap map;
    private SupportMapFragment mapFragment;
    private AppPreferences appPreferences ;
    private DataHelper iconHelper;



    private void setupMapFragment(){
        FragmentManager fragmentManager = getChildFragmentManager();
        // Reuses a map fragment that the child manager already holds, for example one restored
        // after a configuration change, so a second map is not added.
        mapFragment = (SupportMapFragment) fragmentManager.findFragmentById(R.id.map_container);
        if (mapFragment == null) {
            mapFragment = createMapFragment();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(R.id.map_container, mapFragment);
            fragmentTransaction.commit();
        }
    }

    private void initMap(){
        // Only requests the map while none is held; it relies on onViewCreated having set
        // mapFragment before onResume runs.
        if (map == null){
            mapFragment.getMapAsync(this);
        }
    }

    @Override
    public void onAttach(Context context) {
        activity = (FragmentActivity) context;
        super.onAttach(context);
        appPreferences=new AppPreferences(getActivity());
    }


    @Override
    public void onResume() {
        super.onResume();
        initMap();
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupMapFragment();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.map = googleMap;
        map.getUiSettings().setZoomControlsEnabled(true);
        // Starts at latitude 21, longitude 78 and zoom level 4 before the subclass runs its own
        // setup.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(21,78),4));
        onMapSetup();
    }

    protected abstract void onMapSetup();

    /**
     * Subclasses can override this to supply a map fragment with their own options.
     */
    protected SupportMapFragment createMapFragment(){
        return SupportMapFragment.newInstance();
    }

    public void showToast(String msg){
        AppUtils.showToast(getActivity(),msg);
    }

    public FragmentActivity getHostActivity(){
        return this.activity;
    }

    public DataHelper getIconHelper() {
        // Builds the helper on first use from the current activity and keeps it after that.
        if (iconHelper == null)
            iconHelper = new DataHelper(getActivity());
        return iconHelper;
    }

    public MobileApi getApiService(){
        return ApiClient.getClient(getActivity()).create(MobileApi.class);
    }


    public boolean isLocationEnabled(){
        return NetworkUtil.isLocationEnabled(getActivity());
    }

    public AppPreferences getAppPreferences(){
        return this.appPreferences;
    }

}
