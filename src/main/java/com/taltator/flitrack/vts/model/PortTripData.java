package com.taltator.flitrack.vts.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

// JSON row of getDigitalPortSummary
public class PortTripData {

    @SerializedName("VEHICLE_ID") private String vehicleId;
    @SerializedName("VEHICLE_NUMBER") private String vehicleNo;
    @SerializedName("PORTS") private ArrayList<PortEvent> ports;

    public String getVehicleId() { return vehicleId; }

    public String getVehicleNo() { return vehicleNo; }

    public ArrayList<PortEvent> getPorts() { return ports; }

    /** What a port row shows: name, type, open/close counts and durations. */
    public static class PortItem {

        @SerializedName("PORTNAME") private String portName;
        @SerializedName("PORTTYPE") private String portType;
        @SerializedName("OPENCOUNT") private String openCount;
        @SerializedName("CLOSECOUNT") private String closeCount;
        @SerializedName("OPENDURATION") private String openDuration;
        @SerializedName("CLOSEDURATION") private String closeDuration;

        public String getPortName() { return portName; }

        public String getPortType() { return portType; }

        public String getOpenCount() { return openCount; }

        public String getCloseCount() { return closeCount; }

        public String getOpenDuration() { return openDuration; }

        public String getCloseDuration() { return closeDuration; }
    }

    /** A port of the vehicle, as shown and as reported when tapped (its number is the detail's PropertyId). */
    public static class PortEvent extends PortItem {

        @SerializedName("PORTNO") private String portNo;
        @SerializedName("EVENTS") private String events;

        public String getPortNo() { return portNo; }

        public String getEvents() { return events; }
    }
}
