/*
 * Read-only holder of one vehicle service row, filled by Gson from the JSON keys named in the
 * annotations. No setters exist, so the four strings stay as parsed.
 */
package com.taltator.flitrack.vts.model;

import com.google.gson.annotations.SerializedName;

// JSON row of getVehicleService
public class VehicleServiceItem {

    @SerializedName("VEHICLE_NUMBER") private String vehicleNumber;
    @SerializedName("SERVICE") private String service;
    /**
     * The due date stays the server's raw string; nothing here parses or checks its format.
     */
    @SerializedName("DUEDATE") private String dueDate;
    @SerializedName("REMARK") private String remark;

    public String getVehicleNumber() { return vehicleNumber; }

    public String getService() { return service; }

    public String getDueDate() { return dueDate; }

    public String getRemark() { return remark; }
}
