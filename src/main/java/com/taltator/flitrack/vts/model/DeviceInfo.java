/*
 * Every value is kept as text, with the unit separate from the reading, so a caller pairs them
 * when showing a port's temperature.
 */
package com.taltator.flitrack.vts.model;

/** One temperature sensor reading of the live tooltip. */
public class DeviceInfo {

    private String temperature;
    private String temperaturePort;
    private String unit;

    /**
     * Arguments are reading, port and unit, in that order.
     */
    public DeviceInfo(String temperature, String temperaturePort, String unit) {
        this.temperature = temperature;
        this.temperaturePort = temperaturePort;
        this.unit = unit;
    }

    public String getTemperature() { return temperature; }

    public String getTemperaturePort() { return temperaturePort; }

    public String getUnit() { return unit; }
}
