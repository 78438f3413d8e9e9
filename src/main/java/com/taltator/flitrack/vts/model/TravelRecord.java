/*
 * Serves two uses: the three-argument constructor builds a plain vehicle entry, and the full
 * constructor adds one detail row's time, distance, speed, ignition, location, position and
 * company. A reader must know which form it holds, since the detail getters return null on a plain
 * entry.
 */
package com.taltator.flitrack.vts.model;

import com.google.android.gms.maps.model.LatLng;

/** A vehicle of the vehicle list (id, type, number), or one row of its daily travel detail. */
public class TravelRecord {

    private int vehicleId;
    private String vehicleType;
    private String vehicleNumber;
    private String dateTime;
    private String distance;
    private String avgSpeed;
    private String ignition;
    private String location;
    /**
     * Kept as a ready LatLng, unlike text coordinates elsewhere; null for a plain entry.
     */
    private LatLng latLng;
    private String companyName;

    /**
     * Detail fields, including latLng, are all null here.
     */
    public TravelRecord(int vehicleId, String vehicleType, String vehicleNumber) {
        this(vehicleId, vehicleType, vehicleNumber, null, null, null, null, null, null, null);
    }

    public TravelRecord(int vehicleId, String vehicleType, String vehicleNumber, String dateTime, String distance,
                        String avgSpeed, String ignition, String location, LatLng latLng, String companyName) {
        this.vehicleId = vehicleId;
        this.vehicleType = vehicleType;
        this.vehicleNumber = vehicleNumber;
        this.dateTime = dateTime;
        this.distance = distance;
        this.avgSpeed = avgSpeed;
        this.ignition = ignition;
        this.location = location;
        this.latLng = latLng;
        this.companyName = companyName;
    }

    public int getVehicleId() { return vehicleId; }

    public String getVehicleType() { return vehicleType; }

    public String getVehicleNumber() { return vehicleNumber; }

    public String getDateTime() { return dateTime; }

    public String getDistance() { return distance; }

    public String getAvgSpeed() { return avgSpeed; }

    public String getIgnition() { return ignition; }

    public String getLocation() { return location; }

    public LatLng getLatLng() { return latLng; }

    public String getCompanyName() { return companyName; }
}
