package com.taltator.flitrack.vts.slideDatePicker;

import java.util.Date;

/**
 * The picker's listener under the name of the date-and-time picker: the picked moment arrives in
 * onDateTimeSet.
 */
public abstract class DateTimeListener extends DatePickerListener {

    public abstract void onDateTimeSet(Date date);

    @Override
    public void onDateSet(Date date) {
        onDateTimeSet(date);
    }
}
