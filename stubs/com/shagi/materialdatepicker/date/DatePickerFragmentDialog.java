// Stand-in for shagi material-datepicker's DatePickerFragmentDialog (com.shagi.materialdatepicker.date, not served
// here): a DialogFragment that hands on to the platform DatePickerDialog, limited to the year range, with the
// given button colours (the accent colour for a button whose own colour is not set).
package com.shagi.materialdatepicker.date;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

public class DatePickerFragmentDialog extends DialogFragment {

    public interface OnDateSetListener {
        void onDateSet(DatePickerFragmentDialog view, int year, int monthOfYear, int dayOfMonth);
    }

    private OnDateSetListener listener;
    private int year;
    private int monthOfYear;
    private int dayOfMonth;
    private int minYear = 1900;
    private int maxYear = 2100;
    private Integer okColor;
    private Integer cancelColor;
    private Integer accentColor;

    public static DatePickerFragmentDialog newInstance(OnDateSetListener listener, int year, int monthOfYear,
                                                       int dayOfMonth) {
        DatePickerFragmentDialog dialog = new DatePickerFragmentDialog();
        dialog.listener = listener;
        dialog.year = year;
        dialog.monthOfYear = monthOfYear;
        dialog.dayOfMonth = dayOfMonth;
        return dialog;
    }

    public void setYearRange(int startYear, int endYear) {
        minYear = startYear;
        maxYear = endYear;
    }

    public void setOkColor(int color) {
        okColor = color;
    }

    public void setCancelColor(int color) {
        cancelColor = color;
    }

    public void setAccentColor(int color) {
        // Here only the buttons use it, and only those without their own colour; the library tints
        // the whole picker with it.
        accentColor = color;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        DatePickerDialog dialog = new DatePickerDialog(requireContext(),
                (picker, y, m, d) -> listener.onDateSet(this, y, m, d), year, monthOfYear, dayOfMonth);
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(minYear, Calendar.JANUARY, 1);
        dialog.getDatePicker().setMinDate(calendar.getTimeInMillis());
        calendar.set(maxYear, Calendar.DECEMBER, 31);
        dialog.getDatePicker().setMaxDate(calendar.getTimeInMillis());
        dialog.setOnShowListener(shown -> {
            colour(dialog.getButton(DialogInterface.BUTTON_POSITIVE), okColor);
            colour(dialog.getButton(DialogInterface.BUTTON_NEGATIVE), cancelColor);
        });
        return dialog;
    }

    private void colour(Button button, Integer color) {
        Integer chosen = color != null ? color : accentColor;
        if (button != null && chosen != null) {
            button.setTextColor(chosen);
        }
    }
}
