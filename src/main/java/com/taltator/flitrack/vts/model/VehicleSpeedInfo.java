package com.taltator.flitrack.vts.model;

// JSON DATA object of MobileApi.fetchVehicleSpeedInfo, which nothing calls; no member is read
public class VehicleSpeedInfo {
}
