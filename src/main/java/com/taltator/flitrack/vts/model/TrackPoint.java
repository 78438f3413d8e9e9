/*
 * Gson target for one track point under short JSON keys. Only the coordinates parse as numbers;
 * speed, time, distance, angle and status stay as the server's strings.
 */
package com.taltator.flitrack.vts.model;

import com.google.gson.annotations.SerializedName;

public class TrackPoint {

    @SerializedName("lat") public double lat;
    @SerializedName("lon") public double lon;
    @SerializedName("spd") public String speed;
    @SerializedName("spdUnit") public String speedUnit;
    @SerializedName("tm") public String time;
    @SerializedName("km") public String distanceKm;
    @SerializedName("agl") public String angle;
    @SerializedName("sts") public String status;
}
