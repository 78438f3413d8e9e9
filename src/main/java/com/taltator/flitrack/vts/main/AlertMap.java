/*
 * onCreate reads the alert's data from the starting Intent, fills the three text views and the
 * title, then adds a new map fragment into map_container and asks it for the map. onMapReady runs
 * later and uses the position and alertType fields stored in onCreate. Those fields must be set
 * before getMapAsync is called.
 */
package com.taltator.flitrack.vts.main;

import android.os.Bundle;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.taltator.aryagps.vts.R;
import com.taltator.flitrack.vts.widgets.BaseActivity;

/**
 * Shows one alert on the map: a marker at the "Lat"/"Lon" extras titled with the alert type, the
 * vehicle number as the screen's title, and the alert's type, time and place below the map.
 */
public class AlertMap extends BaseActivity implements OnMapReadyCallback {
    /**
     * Set in onCreate before the map is requested, because onMapReady reads it.
     */
    private LatLng position;
    private String alertType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alert_map);
        setupToolbar();
        enableHomeButton();
        // A missing "Lat" or "Lon" extra defaults to 0, which places the marker at latitude 0,
        // longitude 0.
        position = new LatLng(getIntent().getDoubleExtra("Lat", 0), getIntent().getDoubleExtra("Lon", 0));
        alertType = getIntent().getStringExtra("alerttype");
        setActionBarTitle(getIntent().getStringExtra("VehicleNo"));
        ((TextView) findViewById(R.id.tv_alert_type)).setText(alertType);
        ((TextView) findViewById(R.id.tv_date_time)).setText(getIntent().getStringExtra("alertdatetime"));
        ((TextView) findViewById(R.id.tv_location)).setText(getIntent().getStringExtra("Location"));
        SupportMapFragment mapFragment = SupportMapFragment.newInstance();
        getSupportFragmentManager().beginTransaction().add(R.id.map_container, mapFragment).commit();
        // The map arrives asynchronously through onMapReady. Nothing can be drawn on it here.
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        googleMap.addMarker(new MarkerOptions().position(position).title(alertType));
        // moveCamera jumps with no animation. Zoom level 15 frames the streets around the alert
        // point.
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(position, 15));
    }
}
