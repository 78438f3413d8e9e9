/*
 * The builder copies its settings into a SlideDatePicker, and show() hands that picker to a new
 * PickerDialog fragment, which builds the date dialog from it. One Calendar, held by the fragment,
 * carries the picked date into the time dialog, so both steps edit the same moment. With the time
 * turned off, the date is reported as soon as it is set. With the time on, the moment is reported
 * after the time is set, with seconds and milliseconds zeroed.
 */
package com.taltator.flitrack.vts.slideDatePicker;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.taltator.flitrack.vts.extra.AppUtils;

import java.util.Calendar;
import java.util.Date;

/**
 * The app's date and time picker: a date dialog, then (unless the time is turned off) a time
 * dialog, both opening on the initial date in the user's time zone. The picked moment goes to the
 * listener. Made with DatePickerBuilder.
 */
public class SlideDatePicker {

    /**
     * Any theme value other than HOLO_LIGHT, 0 included, falls back to the dark holo theme in
     * getDialogTheme.
     */
    public static final int HOLO_DARK = 1;
    public static final int HOLO_LIGHT = 2;

    private final FragmentManager fragmentManager;
    /**
     * The listener must be set on the builder; it is called without a null check once a moment is
     * picked.
     */
    private final DatePickerListener listener;
    private final Date initialDate, maxDate;
    private final int theme, indicatorColor;
    private final boolean is24HourTime, showTime;

    private SlideDatePicker(DatePickerBuilder builder) {
        fragmentManager = builder.fragmentManager;
        listener = builder.listener;
        initialDate = builder.initialDate;
        maxDate = builder.maxDate;
        theme = builder.theme;
        indicatorColor = builder.indicatorColor;
        is24HourTime = builder.is24HourTime;
        showTime = builder.showTime;
    }

    public void show() {
        PickerDialog dialog = new PickerDialog();
        // The fragment reads every setting through this reference when it builds its dialogs.
        dialog.picker = this;
        dialog.show(fragmentManager, PickerDialog.class.getName());
    }

    private int getDialogTheme() {
        return theme == HOLO_LIGHT ? AlertDialog.THEME_HOLO_LIGHT : AlertDialog.THEME_HOLO_DARK;
    }

    /** Colours the dialog's buttons with the indicator colour once it shows. */
    private void tint(final AlertDialog dialog) {
        // 0, the builder's default, keeps the buttons' own colours. The buttons only exist once
        // the dialog shows, hence the show listener.
        if (indicatorColor != 0) {
            dialog.setOnShowListener(shown -> {
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(indicatorColor);
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(indicatorColor);
            });
        }
    }

    /** Holds the date dialog; kept over a rotation so the picker and its listener stay. */
    public static class PickerDialog extends DialogFragment implements DatePickerDialog.OnDateSetListener,
            TimePickerDialog.OnTimeSetListener {

        private SlideDatePicker picker;
        private Calendar calendar;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            setRetainInstance(true);
            // The initial date only sets the calendar's instant, so the year, month and day read
            // below are in the calendar's own zone.
            calendar = AppUtils.getCalendar(getActivity());
            if (picker.initialDate != null) {
                calendar.setTime(picker.initialDate);
            }
            // Calendar.MONTH is zero-based, as DatePickerDialog expects, so June passes as 5 with
            // no adjustment.
            DatePickerDialog dialog = new DatePickerDialog(getActivity(), picker.getDialogTheme(), this,
                    calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
            if (picker.maxDate != null) {
                // maxDate is taken in epoch milliseconds; only the date dialog applies it, and the
                // time step accepts any hour and minute.
                dialog.getDatePicker().setMaxDate(picker.maxDate.getTime());
            }
            picker.tint(dialog);
            return dialog;
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
            // Only year, month and day change; the hour and minute stay. For example, an initial
            // date of 3 May 14:30 with 10 June picked gives 10 June 14:30, which is where the time
            // dialog opens.
            calendar.set(year, month, dayOfMonth);
            if (picker.showTime) {
                TimePickerDialog timeDialog = new TimePickerDialog(getActivity(), picker.getDialogTheme(), this,
                        calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), picker.is24HourTime);
                picker.tint(timeDialog);
                timeDialog.show();
            } else {
                // With the time off, the reported moment keeps the time of day, seconds included,
                // from the initial date or from the calendar AppUtils returned.
                picker.listener.onDateSet(calendar.getTime());
            }
        }

        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
            calendar.set(Calendar.MINUTE, minute);
            // Zeroing lands the moment on the picked minute: picking 09:05 gives 09:05:00.000
            // whatever seconds the calendar held before.
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            picker.listener.onDateSet(calendar.getTime());
        }
    }

    /** Builds a SlideDatePicker. */
    public static class DatePickerBuilder {

        private final FragmentManager fragmentManager;
        private DatePickerListener listener;
        private Date initialDate, maxDate;
        /**
         * The defaults are the dark theme, no button tint (0), a 12-hour clock and a time step
         * after the date.
         */
        private int theme = HOLO_DARK, indicatorColor;
        private boolean is24HourTime, showTime = true;

        public DatePickerBuilder(FragmentManager fragmentManager) {
            this.fragmentManager = fragmentManager;
        }

        public DatePickerBuilder setListener(DatePickerListener listener) {
            this.listener = listener;
            return this;
        }

        public DatePickerBuilder setInitialDate(Date initialDate) {
            this.initialDate = initialDate;
            return this;
        }

        public DatePickerBuilder setMaxDate(Date maxDate) {
            this.maxDate = maxDate;
            return this;
        }

        /** HOLO_DARK or HOLO_LIGHT. */
        public DatePickerBuilder setTheme(int theme) {
            this.theme = theme;
            return this;
        }

        public DatePickerBuilder setIs24HourTime(boolean is24HourTime) {
            this.is24HourTime = is24HourTime;
            return this;
        }

        /** Whether the time dialog follows the date dialog (it does unless turned off). */
        public DatePickerBuilder setShowTime(boolean showTime) {
            this.showTime = showTime;
            return this;
        }

        public DatePickerBuilder setIndicatorColor(int indicatorColor) {
            this.indicatorColor = indicatorColor;
            return this;
        }


        /**
         * Nothing is checked here; a missing listener or fragment manager surfaces only when the
         * picker is shown or reports a moment.
         */
        public SlideDatePicker build() {
            return new SlideDatePicker(this);
        }
    }
}
