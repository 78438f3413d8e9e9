package com.taltator.flitrack.vts.slideDatePicker.picker;

import android.support.v4.app.FragmentManager;

import com.taltator.flitrack.vts.slideDatePicker.DatePickerListener;
import com.taltator.flitrack.vts.slideDatePicker.SlideDatePicker;

/**
 * SlideDatePicker's builder under the name this package gives it; setListener keeps this type so
 * the screens can hold the builder in a variable of it.
 */
public class DatePickerBuilder extends SlideDatePicker.DatePickerBuilder {

    public DatePickerBuilder(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    @Override
    public DatePickerBuilder setListener(DatePickerListener listener) {
        super.setListener(listener);
        return this;
    }
}
