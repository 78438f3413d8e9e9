/*
 * Bundles a device's identifiers, vehicle, location, model and dates as strings so the whole
 * record can travel as one Serializable object. All fields are String, which is itself
 * Serializable, so Java serialization needs no extra handling. The port wiring stays as one
 * unparsed JSON text that a reader must decode. No serialVersionUID is declared, so the default
 * one is computed from the class shape and changes when fields change.
 */
package com.taltator.flitrack.vts.model;

import java.io.Serializable;

/**
 * A GPS device of the device list, handed to the edit screen. The port specification is a JSON array
 * text of {PROPERTYNAME, PORTALLOCATION (the port name), DEVICEPORTSPECIFICATIONID}; the expire
 * date is "" when the device has none.
 */
public class GpsDeviceItem implements Serializable {

    /**
     * Ids, IMEI and SIM number are kept as text, so no numeric range or leading-zero loss applies.
     */
    private String deviceId;
    private String deviceName;
    private String imei;
    private String simNumber;
    private String vehicleId;
    private String vehicleNumber;
    private String companyId;
    private String locationId;
    private String locationName;
    private String deviceModelId;
    private String deviceModel;
    private String createdDate;
    private String expireDate;
    /**
     * Raw JSON array text; nothing here validates or parses it.
     */
    private String portSpecificationJson;

    /**
     * Fourteen String parameters in field order; the compiler cannot catch two swapped arguments,
     * so callers must keep this exact order.
     */
    public GpsDeviceItem(String deviceId, String deviceName, String imei, String simNumber, String vehicleId,
                         String vehicleNumber, String companyId, String locationId, String locationName,
                         String deviceModelId, String deviceModel, String createdDate, String expireDate,
                         String portSpecificationJson) {
        this.deviceId = deviceId;
        this.deviceName = deviceName;
        this.imei = imei;
        this.simNumber = simNumber;
        this.vehicleId = vehicleId;
        this.vehicleNumber = vehicleNumber;
        this.companyId = companyId;
        this.locationId = locationId;
        this.locationName = locationName;
        this.deviceModelId = deviceModelId;
        this.deviceModel = deviceModel;
        this.createdDate = createdDate;
        this.expireDate = expireDate;
        this.portSpecificationJson = portSpecificationJson;
    }

    public String getDeviceId() { return deviceId; }

    public String getDeviceName() { return deviceName; }

    public String getImei() { return imei; }

    public String getSimNumber() { return simNumber; }

    public String getVehicleId() { return vehicleId; }

    public String getVehicleNumber() { return vehicleNumber; }

    public String getCompanyId() { return companyId; }

    public String getLocationId() { return locationId; }

    public String getLocationName() { return locationName; }

    public String getDeviceModelId() { return deviceModelId; }

    public String getDeviceModel() { return deviceModel; }

    public String getCreatedDate() { return createdDate; }

    public String getExpireDate() { return expireDate; }

    public String getPortSpecificationJson() { return portSpecificationJson; }
}
