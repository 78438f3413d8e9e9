package com.taltator.flitrack.vts.model;

/** A received alert; the timestamp is epoch milliseconds as text, or "" when undated. */
public class NotificationItem {

    private String timestamp;
    private String vehicleNo;
    private String comment;
    private String alertType;

    public String getTimestamp() { return timestamp; }

    public String getVehicleNo() { return vehicleNo; }

    public String getComment() { return comment; }

    public String getAlertType() { return alertType; }
}
