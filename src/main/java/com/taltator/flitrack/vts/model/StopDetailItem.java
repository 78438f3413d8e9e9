package com.taltator.flitrack.vts.model;

// JSON row of getStopPageDetailSummary (a stop, with the keys of TripSummary)
public class StopDetailItem extends TripSummary {

    public String getLatitude() { return String.valueOf(getLat()); }

    public String getLongitude() { return String.valueOf(getLon()); }
}
