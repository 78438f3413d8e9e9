package com.taltator.flitrack.vts.slideDatePicker;

import java.util.Date;

/**
 * Receives the moment picked in a SlideDatePicker.
 */
public abstract class DatePickerListener {

    public abstract void onDateSet(Date date);
}
