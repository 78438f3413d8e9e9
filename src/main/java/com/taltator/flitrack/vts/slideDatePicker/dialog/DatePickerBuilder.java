package com.taltator.flitrack.vts.slideDatePicker.dialog;

import android.support.v4.app.FragmentManager;

import com.taltator.flitrack.vts.slideDatePicker.SlideDatePicker;

/**
 * SlideDatePicker's builder under the name this package gives it.
 */
public class DatePickerBuilder extends SlideDatePicker.DatePickerBuilder {

    public DatePickerBuilder(FragmentManager fragmentManager) {
        super(fragmentManager);
    }
}
