/*
 * Gson fills the four fields from the upper-case keys; there is no constructor or setter, so a key
 * absent from the JSON leaves its field null.
 */
package com.taltator.flitrack.vts.model;

import com.google.gson.annotations.SerializedName;

// JSON row of getDriverInfoFleetGraud
public class DriverInfo {

    @SerializedName("VEHICLE_NUMBER") private String vehicleNumber;
    @SerializedName("DRIVER_NAME") private String driverName;
    @SerializedName("DRIVER_NO") private String driverNumber;
    /**
     * DRIVER_IMG is kept as text, unparsed.
     */
    @SerializedName("DRIVER_IMG") private String imageId;

    public String getVehicleNumber() { return vehicleNumber; }

    public String getDriverName() { return driverName; }

    public String getDriverNumber() { return driverNumber; }

    public String getImageId() { return imageId; }
}
