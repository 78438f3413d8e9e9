/*
 * Builds the map screen in onCreate: the vehicle number and coordinates are read from the
 * launching Intent, and a SupportMapFragment is added in code. The map is requested
 * asynchronously, and onMapReady then draws the marker from the fields filled before that request.
 */
package com.taltator.flitrack.vts.main;

import android.os.Bundle;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.taltator.aryagps.vts.R;
import com.taltator.flitrack.vts.widgets.BaseActivity;

/**
 * Shows one stop on the map: a marker at the "latitude"/"longitude" extras, titled with the
 * "vehicleNo" extra, which is also the screen's title.
 */
public class StoppageMap extends BaseActivity implements OnMapReadyCallback {
    private LatLng position;
    private String vehicleNo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stoppage_map);
        setupToolbar();
        enableHomeButton();
        vehicleNo = getIntent().getStringExtra("vehicleNo");
        // A missing coordinate extra defaults to 0, so an Intent without both values puts the
        // marker and camera at (0, 0).
        position = new LatLng(getIntent().getDoubleExtra("latitude", 0), getIntent().getDoubleExtra("longitude", 0));
        setActionBarTitle(vehicleNo);
        SupportMapFragment mapFragment = SupportMapFragment.newInstance();
        getSupportFragmentManager().beginTransaction().add(R.id.map_container, mapFragment).commit();
        // Called only after position and vehicleNo are assigned, because onMapReady reads both
        // fields.
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        googleMap.addMarker(new MarkerOptions().position(position).title(vehicleNo));
        // Zoom level 15 centres on the marker; moveCamera jumps without animation.
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(position, 15));
    }
}
