/*
 * Gson target for a trip summary whose JSON uses upper-case keys for most values and lower-case
 * keys for the speed unit and millis. Only the coordinates parse as numbers. Distances, durations,
 * times, counts and speeds are kept as the strings the server sends, so any arithmetic must parse
 * them first. There are no setters, so instances are filled only by deserialization.
 */
package com.taltator.flitrack.vts.model;

import com.google.gson.annotations.SerializedName;

public class TripSummary {

    /**
     * As primitive doubles, these stay 0.0 when LAT or LON is missing from the JSON, so a missing
     * position reads as 0,0 rather than null.
     */
    @SerializedName("LAT") private double lat;
    @SerializedName("LON") private double lon;
    @SerializedName("LOCATION") private String location;
    @SerializedName("DISTANCE") private String distance;
    @SerializedName("TOTALDISTANCE") private String totalDistance;
    @SerializedName("DURATION") private String duration;
    @SerializedName("TOTALDURATION") private String totalDuration;
    @SerializedName("PARKING") private String parking;
    @SerializedName("DEPARTURE") private String departure;
    @SerializedName("ARRIVAL") private String arrival;
    /**
     * These are counts in name but strings in type, so a non-numeric value from the server still
     * deserializes without error.
     */
    @SerializedName("NOOFALERT") private String alertCount;
    @SerializedName("STOPNO") private String stopNumber;
    @SerializedName("AVGSPEED") private String averageSpeed;
    @SerializedName("spdUnit") private String speedUnit;
    @SerializedName("millis") private String millis;

    public String getTotalDistance() { return totalDistance; }

    public String getTotalDuration() { return totalDuration; }

    public String getMillis() { return millis; }

    public String getSpeedUnit() { return speedUnit; }

    public String getAverageSpeed() { return averageSpeed; }

    public double getLat() { return lat; }

    public double getLon() { return lon; }

    public String getLocation() { return location; }

    public String getDistance() { return distance; }

    public String getDuration() { return duration; }

    public String getParking() { return parking; }

    public String getDeparture() { return departure; }

    public String getArrival() { return arrival; }

    public String getAlertCount() { return alertCount; }

    public String getStopNumber() { return stopNumber; }
}
