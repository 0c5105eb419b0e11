/*
 * Wraps the platform date dialog so callers pass the app's own OnDateSetListener interface. An
 * anonymous platform listener forwards each picked date to it unchanged, with the month still
 * 0-based.
 */
package com.dorvilia.android.widgets;

import android.content.Context;
import android.widget.DatePicker;

/**
 * The platform date dialog with the app's own listener; the month is 0-based.
 */
public class DatePickerDialog extends android.app.DatePickerDialog {

    public DatePickerDialog(Context context, int theme, final OnDateSetListener listener,
                            int year, int monthOfYear, int dayOfMonth) {
        super(context, theme, new android.app.DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // The listener is dereferenced only here, when the user sets a date, so it must be
                // non-null by then.
                listener.onDateSet(view, year, monthOfYear, dayOfMonth);
            }
        }, year, monthOfYear, dayOfMonth);
    }

    public interface OnDateSetListener {
        void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth);
    }
}
