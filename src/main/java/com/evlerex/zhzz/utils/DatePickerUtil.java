/*
 * Chains two dialogs: the date picker opens at today, and choosing a date opens a 24-hour time
 * picker at the current time. The listener gets all five values only after both have been set.
 */
package com.evlerex.zhzz.utils;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.widget.DatePicker;
import android.widget.TimePicker;

import java.util.Calendar;

/**
 * Picks a date and then a time of day, starting at now.
 */
public class DatePickerUtil {

    public interface OnDateSetListener {
        /**
         * @param month 0-based, as in Calendar.MONTH
         */
        void onDateSet(int year, int month, int day, int hour, int minute);
    }

    public static void showDatePicker(final Activity activity, final OnDateSetListener listener) {
        final Calendar now = Calendar.getInstance();
        new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, final int year, final int month, final int day) {
                // The time dialog starts at the hour and minute captured when the date dialog
                // opened, not at the moment the date was chosen.
                new TimePickerDialog(activity, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hour, int minute) {
                        // Cancelling either dialog skips this call, so the listener is never told
                        // about a cancel.
                        listener.onDateSet(year, month, day, hour, minute);
                    }
                }, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), true).show();
            }
        }, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH)).show();
    }
}
