/*
 * Holds one vehicle's totals for a period, set once by the constructor and then only read; apart
 * from the numeric vehicle id, every figure is kept as preformatted text, so sorting or summing
 * them needs parsing first.
 */
package com.taltator.flitrack.vts.model;

/** One vehicle row of the stoppage summary. */
public class StoppageSummaryItem {

    /**
     * The only numeric field; it identifies the vehicle for follow-up requests, while vehicleNo is
     * the plate text.
     */
    private int vehicleId;
    private String companyName;
    private String vehicleNo;
    private String runningDistance;
    private String runningTime;
    private String idleTime;
    private String stopTime;
    private String avgSpeed;
    private String maxSpeed;
    /**
     * Alert and stoppage totals are text like every other figure.
     */
    private String alert;
    private String totalStoppage;

    /**
     * Callers pass values positionally; many adjacent String parameters mean a swapped argument
     * compiles unnoticed, so keep the declared order.
     */
    public StoppageSummaryItem(int vehicleId, String companyName, String vehicleNo, String runningDistance,
                               String runningTime, String idleTime, String stopTime, String avgSpeed,
                               String maxSpeed, String alert, String totalStoppage, String inactiveTime,
                               String vehicleType) {
        this.vehicleId = vehicleId;
        this.companyName = companyName;
        this.vehicleNo = vehicleNo;
        this.runningDistance = runningDistance;
        this.runningTime = runningTime;
        this.idleTime = idleTime;
        this.stopTime = stopTime;
        this.avgSpeed = avgSpeed;
        this.maxSpeed = maxSpeed;
        this.alert = alert;
        this.totalStoppage = totalStoppage;
    }

    public int getVehicleId() { return vehicleId; }

    public String getCompanyName() { return companyName; }

    public String getVehicleNo() { return vehicleNo; }

    public String getRunningDistance() { return runningDistance; }

    public String getRunningTime() { return runningTime; }

    public String getIdleTime() { return idleTime; }

    public String getStopTime() { return stopTime; }

    public String getAvgSpeed() { return avgSpeed; }

    public String getMaxSpeed() { return maxSpeed; }

    public String getAlert() { return alert; }

    public String getTotalStoppage() { return totalStoppage; }
}
