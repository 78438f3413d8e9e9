package com.taltator.flitrack.vts.model;

import java.util.ArrayList;

/**
 * A property of a device model (ignition, AC ...) with the ports it may be wired to. When a device
 * is edited it also holds the device's current wiring: whether the property is allocated, its
 * device port specification id and the name of the port it is wired to.
 */
public class PortSpec {

    private boolean allocated;
    private String devicePortSpecificationId;
    private int modelPortSpecificationId;
    private String propertyName;
    private String propertyCategory;
    private ArrayList<PortAllocation> portAllocations;
    private String selectedPortName;

    public PortSpec(int modelPortSpecificationId, String propertyName, String propertyCategory, ArrayList<PortAllocation> portAllocations) {
        this(false, "", modelPortSpecificationId, propertyName, propertyCategory, portAllocations, "");
    }

    public PortSpec(boolean allocated, String devicePortSpecificationId, int modelPortSpecificationId, String propertyName,
                    String propertyCategory, ArrayList<PortAllocation> portAllocations, String selectedPortName) {
        this.allocated = allocated;
        this.devicePortSpecificationId = devicePortSpecificationId;
        this.modelPortSpecificationId = modelPortSpecificationId;
        this.propertyName = propertyName;
        this.propertyCategory = propertyCategory;
        this.portAllocations = portAllocations;
        this.selectedPortName = selectedPortName;
    }

    public boolean isAllocated() { return allocated; }

    public String getDevicePortSpecificationId() { return devicePortSpecificationId; }

    public int getModelPortSpecificationId() { return modelPortSpecificationId; }

    public String getPropertyName() { return propertyName; }

    public String getPropertyCategory() { return propertyCategory; }

    public ArrayList<PortAllocation> getPortAllocations() { return portAllocations; }

    public String getSelectedPortName() { return selectedPortName; }
}
