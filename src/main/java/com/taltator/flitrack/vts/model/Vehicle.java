/*
 * Two constructors build list rows by hand, while Gson fills the same fields from status rows by
 * key. Coordinates stay as text until getLatLng parses them, falling back to (0, 0) on failure.
 * Any field a source does not provide stays null.
 */
package com.taltator.flitrack.vts.model;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.SerializedName;

/**
 * A vehicle row of a list: plate, type, status and its last position or location. The detail
 * values (date-time, speed, duration, port states, battery, temperature) are those of a status row,
 * which Gson reads under the keys below.
 */
public class Vehicle {

    @SerializedName("VEHICLE_ID") private int id;
    @SerializedName("VEHICLE_NUMBER") private String number;
    @SerializedName("VEHICLETYPE") private String type;
    @SerializedName("VEHICLESTATUS") private String status;
    /**
     * Coordinates are stored as text and parsed on each getLatLng call.
     */
    @SerializedName("LAT") private String latitude;
    @SerializedName("LON") private String longitude;
    @SerializedName("LOCATION") private String location;
    @SerializedName("DATETIME") private String dateTime;
    @SerializedName("SPEED") private String speed;
    @SerializedName("DURATION") private String duration;
    @SerializedName("IGNITION") private String ignition;
    @SerializedName("AC") private String ac;
    @SerializedName("FUEL") private String fuel;
    @SerializedName("POWER") private String power;
    @SerializedName("DOOR") private String door;
    @SerializedName("GPS") private String gps;
    @SerializedName("BATTERYPERCENT") private String batteryPercent;
    @SerializedName("TEMPERATURE") private String temperature;
    @SerializedName("TEMPERATUREUNIT") private String temperatureUnit;

    /**
     * Position-row constructor: type comes before status and location stays null.
     */
    public Vehicle(int id, String number, String type, String status, String latitude, String longitude) {
        this.id = id;
        this.number = number;
        this.type = type;
        this.status = status;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    /**
     * Location-row constructor: status comes before location and type is last; latitude and
     * longitude stay null, so getLatLng returns (0, 0).
     */
    public Vehicle(int id, String number, String status, String location, String type) {
        this.id = id;
        this.number = number;
        this.status = status;
        this.location = location;
        this.type = type;
    }

    public int getId() { return id; }

    public String getNumber() { return number; }

    public String getType() { return type; }

    public String getStatus() { return status; }

    /** The position, or (0, 0) when it is unknown. */
    public LatLng getLatLng() {
        // Double.parseDouble throws NullPointerException on null and NumberFormatException on bad
        // text; for example "12.5" and "" fail on the longitude, and the catch returns (0, 0).
        try {
            return new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude));
        } catch (Exception e) {
            // A real fix at (0, 0) cannot be told apart from this fallback.
            return new LatLng(0, 0);
        }
    }

    public String getLocation() { return location; }

    public String getDateTime() { return dateTime; }

    public String getSpeed() { return speed; }

    public String getDuration() { return duration; }

    public String getIgnition() { return ignition; }

    public String getAc() { return ac; }

    public String getFuel() { return fuel; }

    public String getPower() { return power; }

    public String getDoor() { return door; }

    public String getGps() { return gps; }

    /**
     * Battery, temperature and unit are text as received, null unless a status row supplied them.
     */
    public String getBatteryPercent() { return batteryPercent; }

    public String getTemperature() { return temperature; }

    public String getTemperatureUnit() { return temperatureUnit; }
}
