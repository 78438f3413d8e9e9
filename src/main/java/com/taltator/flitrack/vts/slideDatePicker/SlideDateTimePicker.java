package com.taltator.flitrack.vts.slideDatePicker;

import android.support.v4.app.FragmentManager;

/**
 * The date-and-time picker's name for SlideDatePicker; its Builder is SlideDatePicker's builder.
 */
public final class SlideDateTimePicker {

    private SlideDateTimePicker() {
    }

    public static class Builder extends SlideDatePicker.DatePickerBuilder {

        public Builder(FragmentManager fragmentManager) {
            super(fragmentManager);
        }
    }
}
