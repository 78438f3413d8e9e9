/*
 * Gson maps one vehicle's travel totals from upper-case keys; apart from the int id, figures stay
 * as server text.
 */
package com.taltator.flitrack.vts.model;

import com.google.gson.annotations.SerializedName;

// JSON row of getTravelSummary
public class TravelSummaryItem {

    /**
     * A missing VEHICLE_ID reads as 0.
     */
    @SerializedName("VEHICLE_ID") private int vehicleId;
    @SerializedName("VEHICLE_NUMBER") private String vehicleNo;
    @SerializedName("COMPANY") private String companyName;
    @SerializedName("RUNNINGDISTANCE") private String runningDistance;
    @SerializedName("RUNNINGTIME") private String runningTime;
    /**
     * The key is IDELTIME; Gson matches keys exactly, so respelling it here would leave idleTime
     * null.
     */
    @SerializedName("IDELTIME") private String idleTime;
    @SerializedName("STOPTIME") private String stopTime;
    @SerializedName("INACTIVETIME") private String inactiveTime;
    @SerializedName("AVGSPEED") private String avgSpeed;
    @SerializedName("MAXSPEED") private String maxSpeed;
    @SerializedName("ALERT") private String alert;

    public int getVehicleId() { return vehicleId; }

    public String getVehicleNo() { return vehicleNo; }

    public String getCompanyName() { return companyName; }

    public String getRunningDistance() { return runningDistance; }

    public String getRunningTime() { return runningTime; }

    public String getIdleTime() { return idleTime; }

    public String getStopTime() { return stopTime; }

    public String getInactiveTime() { return inactiveTime; }

    public String getAvgSpeed() { return avgSpeed; }

    public String getMaxSpeed() { return maxSpeed; }

    public String getAlert() { return alert; }
}
