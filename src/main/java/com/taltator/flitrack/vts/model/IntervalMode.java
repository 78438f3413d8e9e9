package com.taltator.flitrack.vts.model;

/** A data upload interval preset of the device configurator; the interval is in seconds. */
public class IntervalMode extends IdNamePair {

    private int interval;

    public IntervalMode(int id, String name, int interval) {
        super(id, name);
        this.interval = interval;
    }

    public int getInterval() { return interval; }
}
