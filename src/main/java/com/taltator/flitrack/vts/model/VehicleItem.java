/*
 * Holds one vehicle as a numeric code and its display text, passed to CodeTextPair's constructor
 * unchanged.
 */
package com.taltator.flitrack.vts.model;

public class VehicleItem extends CodeTextPair {

    public VehicleItem(int code, String text) {
        super(code, text);
    }
}
