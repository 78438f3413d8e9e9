/*
 * Carries one alert as set once by its constructor: the vehicle, the alert's date, type, category
 * and location text, and its coordinates.
 */
package com.taltator.flitrack.vts.model;

public class AlertItem {

    private String vehicleNo;
    private String alertDate;
    private String alertType;
    private String location;
    private String category;
    /**
     * Coordinates are kept as raw doubles; no LatLng is built here.
     */
    private double lat;
    private double lon;

    public AlertItem(String vehicleNo, String alertDate, String alertType, String location, String category, double lat, double lon) {
        this.vehicleNo = vehicleNo;
        this.alertDate = alertDate;
        this.alertType = alertType;
        this.location = location;
        this.category = category;
        this.lat = lat;
        this.lon = lon;
    }

    public String getVehicleNo() { return vehicleNo; }

    public String getAlertDate() { return alertDate; }

    public String getAlertType() { return alertType; }

    public String getLocation() { return location; }

    public String getCategory() { return category; }

    public double getLat() { return lat; }

    public double getLon() { return lon; }
}
