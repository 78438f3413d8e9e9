package com.taltator.flitrack.vts.model;

/** An id/name spinner item; as a device port, the id is PORTALLOCATIONID and the name PORTNAME. */
public class PortAllocation extends IdNamePair {

    public PortAllocation(int id, String name) {
        super(id, name);
    }
}
