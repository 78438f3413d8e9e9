/*
 * Gson maps a port's name and its list of open/close periods; each nested TripDetail is a row of
 * the TRIPDETAILS array.
 */
package com.taltator.flitrack.vts.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

// JSON row of getDigitalPortDetailsData
public class PortDetails {

    @SerializedName("PORTNAME") private String name;
    /**
     * Null when TRIPDETAILS is absent, so iterate only after a null check.
     */
    @SerializedName("TRIPDETAILS") private ArrayList<TripDetail> tripDetails;

    public String getName() { return name; }

    public ArrayList<TripDetail> getTripDetails() { return tripDetails; }

    /** One open-to-close period of the port. */
    public static class TripDetail {

        /**
         * Times and duration stay as server text; nothing here parses or checks their order.
         */
        @SerializedName("OPENTIME") private String openTime;
        @SerializedName("CLOSETIME") private String closeTime;
        @SerializedName("DURATION") private String duration;
        @SerializedName("LOCATION") private String location;

        public String getOpenTime() { return openTime; }

        public String getCloseTime() { return closeTime; }

        public String getDuration() { return duration; }

        public String getLocation() { return location; }
    }
}
