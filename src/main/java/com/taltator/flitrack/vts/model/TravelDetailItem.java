/*
 * Keeps one day's figures for a vehicle as preformatted text, set once by the constructor and then
 * only read.
 */
package com.taltator.flitrack.vts.model;

/** One day of one vehicle's travel detail. */
public class TravelDetailItem {

    /**
     * Date is text; ordering rows by it depends on its format.
     */
    private String date;
    private String distance;
    private String runningTime;
    private String idleTime;
    private String stopTime;
    private String inactiveTime;
    private String avgSpeed;
    private String maxSpeed;
    private String alert;

    /**
     * Positional String parameters: date, distance, running, idle, stop and inactive times,
     * average and max speed, then alert; swapped arguments compile without error.
     */
    public TravelDetailItem(String date, String distance, String runningTime, String idleTime, String stopTime,
                            String inactiveTime, String avgSpeed, String maxSpeed, String alert,
                            String vehicleNumber, String companyName, String vehicleType) {
        this.date = date;
        this.distance = distance;
        this.runningTime = runningTime;
        this.idleTime = idleTime;
        this.stopTime = stopTime;
        this.inactiveTime = inactiveTime;
        this.avgSpeed = avgSpeed;
        this.maxSpeed = maxSpeed;
        this.alert = alert;
    }

    public String getDate() { return date; }

    public String getDistance() { return distance; }

    public String getRunningTime() { return runningTime; }

    public String getIdleTime() { return idleTime; }

    public String getStopTime() { return stopTime; }

    public String getInactiveTime() { return inactiveTime; }

    public String getAvgSpeed() { return avgSpeed; }

    public String getMaxSpeed() { return maxSpeed; }

    public String getAlert() { return alert; }
}
