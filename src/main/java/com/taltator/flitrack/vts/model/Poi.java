/*
 * Gson fills name and coordinates from the POINAME, LAT and LON keys.
 */
package com.taltator.flitrack.vts.model;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.SerializedName;

// JSON row of getPOIInRange
public class Poi {

    @SerializedName("POINAME") private String name;
    @SerializedName("LAT") private double lat;
    @SerializedName("LON") private double lon;

    public String getName() { return name; }

    /**
     * A new LatLng per call; missing LAT or LON keys read as 0.
     */
    public LatLng getLatLng() { return new LatLng(lat, lon); }
}
