/*
 * Wraps a DatePickerDialog in a DialogFragment. The dialog opens on the stored date, which is the
 * current time unless setDate was called. A pick replaces that date and hands it to the listener
 * as text. The dialog is built only in onCreateDialog, so setDate and setTitle must come before it
 * is shown.
 */
package com.galrarel.honeybot.honeybotapplication.View.Popup;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Picks a date in a dialog. getDate() gives the picked date as yyyy-MM-dd.
 */
public class DatePicker extends DialogFragment {

    public interface OnDateSetListener {
        void onDateSet(String date);
    }

    private OnDateSetListener listener;
    private Date date = new Date();
    private String title;

    public void setOnDateSetListener(OnDateSetListener listener) {
        this.listener = listener;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDate() {
        // Locale.US keeps the digits ASCII whatever the device locale, and month and day are
        // zero-padded to two digits.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // The dialog's month is zero-based like Calendar's, so it goes straight into set().
        // clear() drops the time fields, so the picked date falls at midnight local time.
        DatePickerDialog dialog = new DatePickerDialog(getActivity(), (view, year, month, dayOfMonth) -> {
            Calendar picked = Calendar.getInstance();
            picked.clear();
            picked.set(year, month, dayOfMonth);
            date = picked.getTime();
            if (listener != null) listener.onDateSet(getDate());
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        dialog.setTitle(title);
        return dialog;
    }
}
