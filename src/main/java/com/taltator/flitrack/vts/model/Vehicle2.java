package com.taltator.flitrack.vts.model;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;
import com.taltator.flitrack.vts.extra.AppUtils;

/** One vehicle on the live map at one moment; every update makes a new one. */
public class Vehicle2 implements ClusterItem {

    private int id;
    private String number;
    private String status;
    private String type;
    private LatLng position;
    private float bearing;

    public Vehicle2(int id, String number, String status, String type, LatLng position, float bearing) {
        this.id = id;
        this.number = number;
        this.status = status;
        this.type = type;
        this.position = position;
        this.bearing = bearing;
    }

    /** Takes the type before the status, as Vehicle's constructor does; the bearing is 0. */
    public Vehicle2(int id, String number, String type, String status, LatLng position) {
        this(id, number, status, type, position, 0f);
    }

    public int getId() { return id; }

    public String getNumber() { return number; }

    public String getStatus() { return status; }

    public String getType() { return type; }

    /** The heading as text, blank when the vehicle's type shows no heading. */
    public String getDirection() { return AppUtils.isFixedIconType(type) ? "" : String.valueOf(bearing); }

    @Override
    public LatLng getPosition() { return position; }

    public float getBearing() { return bearing; }
}
