package com.taltator.flitrack.vts.slideDatePicker;

import java.util.Date;

/**
 * Receives the moment picked in a SlideDatePicker. Screens override onDateSelected or onDateSet;
 * the picker calls onDateSelected, which hands on to onDateSet.
 */
public abstract class DatePickerListener {

    public void onDateSelected(Date date) {
        onDateSet(date);
    }

    public void onDateSet(Date date) {
    }
}
