/*
 * Each value is held as text and fixed by the constructor, so a report row is built in one call
 * and never changed.
 */
package com.taltator.flitrack.vts.model;

/** One RFID read of the RFID report. */
public class RfIdRecord {

    private String vehicleId;
    private String rfid;
    private String weaponType;
    private String companyName;
    private String branchName;
    private String dateTime;

    /**
     * Six String parameters in field order; swapped arguments compile silently, so callers must
     * keep vehicle, RFID, weapon type, company, branch, date-time.
     */
    public RfIdRecord(String vehicleId, String rfid, String weaponType, String companyName, String branchName, String dateTime) {
        this.vehicleId = vehicleId;
        this.rfid = rfid;
        this.weaponType = weaponType;
        this.companyName = companyName;
        this.branchName = branchName;
        this.dateTime = dateTime;
    }

    public String getVehicleId() { return vehicleId; }

    public String getRfid() { return rfid; }

    public String getWeaponType() { return weaponType; }

    public String getCompanyName() { return companyName; }

    public String getBranchName() { return branchName; }

    public String getDateTime() { return dateTime; }
}
