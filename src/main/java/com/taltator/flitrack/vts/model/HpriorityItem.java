package com.taltator.flitrack.vts.model;

public class HpriorityItem extends IdNamePair {

    public HpriorityItem(int id, String name) {
        super(id, name);
    }
}
