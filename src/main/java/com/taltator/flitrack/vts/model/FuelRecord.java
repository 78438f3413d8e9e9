/*
 * Gson maps one chart point from its upper-case keys; numeric values such as fuel, voltage,
 * distance and speed stay as text, so a reader must parse them and expect null when a key is
 * missing.
 */
package com.taltator.flitrack.vts.model;

import com.google.gson.annotations.SerializedName;

// JSON row of getChartData
public class FuelRecord {

    @SerializedName("TIMESTAMP") private String timestamp;
    /**
     * TIME is a separate ready-made text, unrelated in code to the parsed timestamp.
     */
    @SerializedName("TIME") private String timeText;
    @SerializedName("FUEL") private String fuel;
    @SerializedName("FUELPERCENT") private String fuelPercent;
    @SerializedName("VOLTAGE") private String voltage;
    @SerializedName("DISTANCE") private String distance;
    @SerializedName("SPEED") private String speed;
    /**
     * IGNITION and ISIGNITION are distinct keys: an int state and a boolean flag; when absent they
     * read as 0 (off) and false.
     */
    @SerializedName("IGNITION") private int ignitionState;
    @SerializedName("ISIGNITION") private boolean ignitionVisible;

    /** Epoch milliseconds as text. */
    public String getTimestamp() { return timestamp; }

    public String getTimeText() { return timeText; }

    public String getFuel() { return fuel; }

    public String getFuelPercent() { return fuelPercent; }

    public String getVoltage() { return voltage; }

    public String getDistance() { return distance; }

    public String getSpeed() { return speed; }

    /** 0 is off. */
    public int getIgnitionState() { return ignitionState; }

    public boolean isIgnitionVisible() { return ignitionVisible; }
}
