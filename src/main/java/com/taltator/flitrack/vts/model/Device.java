package com.taltator.flitrack.vts.model;

/** A configurable tracker: its IMEI and the name of the employee carrying it. */
public class Device {

    private long imei;
    private String name;

    public Device(long imei, String name) {
        this.imei = imei;
        this.name = name;
    }

    public long getImei() { return imei; }

    public String getName() { return name; }
}
